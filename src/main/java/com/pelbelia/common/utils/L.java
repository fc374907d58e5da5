/*
 * Logs at error level; the one-argument form uses the tag "L".
 */
package com.pelbelia.common.utils;

import android.util.Log;

public class L {
    public static void e(String msg) {
        e("L", msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
