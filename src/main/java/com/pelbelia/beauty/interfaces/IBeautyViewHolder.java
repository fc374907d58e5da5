/*
 * A beauty panel contract: show() opens the panel, and the VisibleListener hears every change of
 * its visibility.
 */
package com.pelbelia.beauty.interfaces;

public interface IBeautyViewHolder {
    void setVisibleListener(VisibleListener visibleListener);

    void show();

    interface VisibleListener {
        void onVisibleChanged(boolean visible);
    }
}
