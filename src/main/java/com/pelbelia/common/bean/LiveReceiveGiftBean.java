/*
 * Pairs a received socket message with the gift entry it names. Sender and count come from the
 * message; name, icon and animation come from the entry. Every getter uses opt reads, so an empty
 * entry yields empty strings and a type of 0.
 */
package com.pelbelia.common.bean;

import org.json.JSONObject;

/** A gift message from the chat socket, with the gift's entry of the backend's list. */
public class LiveReceiveGiftBean {
    private final JSONObject mMessage;
    private final JSONObject mGift;

    public LiveReceiveGiftBean(JSONObject message, JSONObject gift) {
        mMessage = message;
        mGift = gift;
    }

    public String getUserNiceName() {
        return mMessage.optString("nickname");
    }

    /**
     * Kept as the text that was sent. It may be empty, which LiveGiftAnimPresenter shows as 1.
     */
    public String getGiftCount() {
        return mMessage.optString("giftcount");
    }

    public String getGiftName() {
        return mGift.optString("giftname");
    }

    public String getGiftIcon() {
        return mGift.optString("gifticon");
    }

    /** 0: a GIF in getSwf(), 1: an SVGA animation, shown by its icon. */
    public int getSwfType() {
        return mGift.optInt("swftype");
    }

    public String getSwf() {
        return mGift.optString("swf");
    }
}
