/*
 * Builds SendGift messages as one JSON object carrying the sender's id, name and avatar from
 * stored preferences, and hands the text to SocketClient.send. The short overload sends an empty
 * beishu and ecount.
 */
package com.pelbelia.jpush.socket;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/** Writes chat messages, signed by the signed-in user, through the call's socket. */
public class SocketChatUtil {
    public static void sendGiftMessage(SocketClient client, int type, String giftID, String giftNum, int beishu, int eCount) {
        // The numbers become strings, so both overloads send the same field types.
        sendGift(client, type, giftID, giftNum, String.valueOf(beishu), String.valueOf(eCount));
    }

    public static void sendGiftMessage(SocketClient client, int type, String giftID, String giftNum) {
        sendGift(client, type, giftID, giftNum, "", "");
    }

    private static void sendGift(SocketClient client, int type, String giftID, String giftNum, String beishu, String eCount) {
        // With no client, the gift message is dropped silently.
        if (client == null) {
            return;
        }
        // Read on every send, so the message follows the currently stored profile.
        UserBean user = CommonAppConfig.getInstance().getUserBean();
        try {
            // _method_ is the key that SocketClient's reader matches, with "SendGift" as the value
            // on both sides.
            client.send(new JSONObject().put("_method_", "SendGift").put("uid", user.getId())
                    .put("nickname", user.getUserNicename()).put("avatar", user.getAvatar()).put("type", type)
                    .put("giftid", giftID).put("giftcount", giftNum).put("beishu", beishu).put("ecount", eCount).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
