/*
 * Static fields, so every reader and writer in the process shares one value.
 */
package com.pelbelia.jpush.rtc;

/** Call flags shared by the call screen and the floating window. */
public class CallKitUtils {
    public static boolean shouldShowFloat;
    public static boolean isDial;
    public static boolean callConnected;
}
