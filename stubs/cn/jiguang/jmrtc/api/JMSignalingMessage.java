// Stand-in for the JMRtc engine's signaling types (the real SDK is not served).
package cn.jiguang.jmrtc.api;

public class JMSignalingMessage {
    public enum MediaType {
        AUDIO(0), VIDEO(1);

        private final int code;

        MediaType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
