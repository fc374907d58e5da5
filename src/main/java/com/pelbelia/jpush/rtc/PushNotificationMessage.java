/*
 * Holds a one-value conversation type whose getName() returns the constant's name.
 */
package com.pelbelia.jpush.rtc;

public class PushNotificationMessage {
    public enum ConversationType {
        PRIVATE;

        public String getName() {
            return name();
        }
    }
}
