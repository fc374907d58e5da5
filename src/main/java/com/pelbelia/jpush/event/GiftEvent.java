/*
 * An event-bus wrapper that carries one received gift to subscribers.
 */
package com.pelbelia.jpush.event;

import com.pelbelia.common.bean.LiveReceiveGiftBean;

public class GiftEvent {
    private final LiveReceiveGiftBean mBean;

    public GiftEvent(LiveReceiveGiftBean bean) {
        mBean = bean;
    }

    public LiveReceiveGiftBean getBean() {
        return mBean;
    }
}
