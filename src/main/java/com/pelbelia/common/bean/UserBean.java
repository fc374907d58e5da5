/*
 * Wraps a user's JSON. Each getter passes null as its fallback, so a missing field gives null
 * rather than an empty string.
 */
package com.pelbelia.common.bean;

import org.json.JSONObject;

public class UserBean {
    private final JSONObject mJson;

    public UserBean(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id", null);
    }

    public String getUserNicename() {
        return mJson.optString("user_nicename", null);
    }

    public String getAvatar() {
        return mJson.optString("avatar", null);
    }
}
