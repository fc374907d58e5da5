/*
 * An immutable message posted on the event bus after a follow toggle. It carries the other user's
 * id and the backend's isattent value.
 */
package com.pelbelia.common.event;

public class FollowEvent {
    private final String mToUid;
    private final int mIsAttention;

    public FollowEvent(String toUid, int isAttention) {
        mToUid = toUid;
        mIsAttention = isAttention;
    }

    public String getToUid() {
        return mToUid;
    }

    public int getIsAttention() {
        return mIsAttention;
    }
}
