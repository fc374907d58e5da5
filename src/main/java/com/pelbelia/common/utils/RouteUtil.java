/*
 * Opens screens of the host app by implicit intent action, restricted to this app's package.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.Intent;

/** Opens screens of the larger app by their actions. */
public class RouteUtil {
    public static void forwardLogin(Context context) {
        forward(context, new Intent("teddy.shop.intent.action.LOGIN"));
    }

    public static void forwardUserHome(Context context, String toUid) {
        forward(context, new Intent("teddy.shop.intent.action.USER_HOME").putExtra("toUid", toUid));
    }

    private static void forward(Context context, Intent intent) {
        // setPackage keeps the implicit intent from resolving to other apps' activities.
        intent.setPackage(context.getPackageName());
        // NEW_TASK lets a non-Activity context, such as the application, start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
