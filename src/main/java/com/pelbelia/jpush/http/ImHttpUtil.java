/*
 * Call-specific backend requests built on CommonHttpUtil.request: reporting a hang-up, and
 * fetching the details needed to start a video call.
 */
package com.pelbelia.jpush.http;

import cn.jpush.im.android.api.model.UserInfo;

import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.jpush.bean.RTCInfo;

import org.json.JSONObject;

public class ImHttpUtil {
    /** Tells the backend that the call of roomId ended; status "2": answered, "1": not. */
    public static void hangUp(String reason, String status, boolean isInviter, String roomId) {
        // There is no callback, so success is ignored and only a failure shows, as a toast.
        // isInviter is sent as "1" or "0".
        CommonHttpUtil.request("hangUp", null, "reason", reason, "status", status, "inviter", isInviter ? "1" : "0", "roomid", roomId);
    }

    /** Asks the backend for the call's info with that user. */
    public static void turnVideo(UserInfo touInfo, final CommonCallback<RTCInfo> callback) {
        // The backend identifies the peer by the messaging account's user name.
        CommonHttpUtil.request("turnVideo", new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject info) {
                // The reply's info object is wrapped unchanged.
                callback.callback(new RTCInfo(info));
            }
        }, "touid", touInfo.getUserName());
    }
}
