// Stand-in for the JMRtc engine's call session (the real SDK is not served).
package cn.jiguang.jmrtc.api;

import cn.jpush.im.android.api.model.UserInfo;

public class JMRtcSession {
    private final JMSignalingMessage.MediaType mediaType;
    private final UserInfo inviter;

    JMRtcSession(JMSignalingMessage.MediaType mediaType, UserInfo inviter) {
        this.mediaType = mediaType;
        this.inviter = inviter;
    }

    public JMSignalingMessage.MediaType getMediaType() {
        return mediaType;
    }

    public UserInfo getInviter() {
        return inviter;
    }
}
