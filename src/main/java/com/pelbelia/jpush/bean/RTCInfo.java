/*
 * Keeps the whole backend JSON object and reads fields on demand, so unknown fields are carried
 * along. It is parcelled as its JSON text and rebuilt by parsing that text, which lets it travel
 * in Intents and Bundles. setIsattent writes into the same object, so the change survives
 * parcelling.
 */
package com.pelbelia.jpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbelia.common.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/** The backend's answer for a call: roomid, chatserver, dialid, isattent and the peer as pinfo. */
public class RTCInfo implements Parcelable {
    private final JSONObject mJson;

    /**
     * Wraps an empty object, so every getter returns null.
     */
    public RTCInfo() {
        this(new JSONObject());
    }

    public RTCInfo(JSONObject json) {
        mJson = json;
    }

    public String getRoomId() {
        // The null fallback makes a missing roomid give null rather than an empty string; the
        // other getters do the same.
        return mJson.optString("roomid", null);
    }

    public String getChatserver() {
        return mJson.optString("chatserver", null);
    }

    public String getDialId() {
        return mJson.optString("dialid", null);
    }

    public String getIsattent() {
        return mJson.optString("isattent", null);
    }

    public void setIsattent(String isattent) {
        try {
            // Any JSONException is rethrown unchecked, so callers need no try block.
            mJson.put("isattent", isattent);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UserBean getpInfo() {
        JSONObject pInfo = mJson.optJSONObject("pinfo");
        // A missing or non-object pinfo gives null, so callers must check.
        return pInfo == null ? null : new UserBean(pInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one string; createFromParcel reads that single string back.
        dest.writeString(mJson.toString());
    }

    public static final Creator<RTCInfo> CREATOR = new Creator<RTCInfo>() {
        @Override
        public RTCInfo createFromParcel(Parcel in) {
            try {
                // A parse failure is rethrown unchecked, which aborts the unparcelling.
                return new RTCInfo(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public RTCInfo[] newArray(int size) {
            return new RTCInfo[size];
        }
    };
}
