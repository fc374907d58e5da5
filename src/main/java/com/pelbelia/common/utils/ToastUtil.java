/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package com.pelbelia.common.utils;

import android.widget.Toast;

import com.pelbelia.common.CommonAppContext;

public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(CommonAppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
