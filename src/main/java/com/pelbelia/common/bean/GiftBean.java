/*
 * Wraps one gift's JSON entry and reads its fields on demand. The opt getters give an empty string
 * or 0 when a field is missing.
 */
package com.pelbelia.common.bean;

import org.json.JSONObject;

/** A gift of the backend's list: type 2 is sent with a count, multiplier and extra count. */
public class GiftBean {
    private final JSONObject mJson;

    public GiftBean(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public int getType() {
        return mJson.optInt("type");
    }

    public String getGiftName() {
        return mJson.optString("giftname");
    }
}
