/*
 * A base class whose no-op methods let subclasses override only the socket events they need.
 */
package com.pelbelia.jpush.socket;

import com.pelbelia.common.bean.LiveReceiveGiftBean;

/** The chat socket's events, on the main thread; each is empty here. */
public class SimpleSocketListener {
    public void onConnect(boolean successConn) {
    }

    public void onDisConnect() {
    }

    public void onSendGift(LiveReceiveGiftBean giftBean) {
    }
}
