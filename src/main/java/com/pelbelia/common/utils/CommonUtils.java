/*
 * Small string helpers. getImgUrl turns backend-relative paths into full addresses using the
 * api_url resource.
 */
package com.pelbelia.common.utils;

import android.text.TextUtils;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.R;

public class CommonUtils {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** A path of the backend's is made a whole address; a whole address or nothing stays. */
    public static String getImgUrl(String url) {
        // For example, "/gift/a.png" becomes api_url followed by "/gift/a.png", while null, empty,
        // or anything starting with http is returned unchanged.
        if (isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        return CommonAppContext.getInstance().getString(R.string.api_url) + url;
    }
}
