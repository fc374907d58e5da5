/*
 * Three ways into the call screen: dialling out, answering an incoming call, and returning to a
 * call already in progress.
 */
package com.pelbelia.jpush.rtc;

/** How the call screen is opened; getName() is the constant's name, for valueOf. */
public enum RongCallAction {
    ACTION_OUTGOING_CALL, ACTION_INCOMING_CALL, ACTION_RESUME_CALL;

    public String getName() {
        return name();
    }
}
