/*
 * Two constant string keys; CallFlowTest puts ROOMID, mapped to a room id, into a caller's extras.
 */
package com.pelbelia.jpush.utils;

/** Keys of the IM user's extras. */
public class ImMessageUtil {
    public static final String PORTRAIT = "portrait";
    public static final String ROOMID = "roomid";
}
