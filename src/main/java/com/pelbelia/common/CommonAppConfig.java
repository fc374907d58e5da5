/*
 * Holds one process-wide instance that rereads the preferences on every call instead of caching
 * values. It needs CommonAppContext for its Context.
 */
package com.pelbelia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelbelia.common.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what the host app stores in the "config" preferences: the signed-in "uid", "token" and
 * "userInfo" (the user's JSON), and the "mh_beauty_enable" switch.
 */
public class CommonAppConfig {
    private static final CommonAppConfig sInstance = new CommonAppConfig();

    public static CommonAppConfig getInstance() {
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        // Depends on CommonAppContext.onCreate having run; before that, getInstance() there
        // returns null.
        return CommonAppContext.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getUid() {
        return getPrefs().getString("uid", "");
    }

    public String getToken() {
        return getPrefs().getString("token", "");
    }

    /**
     * Both the uid and the token must be non-empty; if either is missing, the user counts as
     * signed out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getUid()) && !TextUtils.isEmpty(getToken());
    }

    public UserBean getUserBean() {
        // The null default marks a missing entry. Both a missing entry and unparseable JSON end in
        // a null result, so callers must check for it.
        String json = getPrefs().getString("userInfo", null);
        try {
            return json == null ? null : new UserBean(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isMhBeautyEnable() {
        // Reads false when the switch was never stored.
        return getPrefs().getBoolean("mh_beauty_enable", false);
    }
}
