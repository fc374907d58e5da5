/*
 * Inflates one layout, attaches it to the given parent, and routes both opening and closing
 * through one private setter. Because of that setter, the view's visibility and the listener's
 * callback always change together. show() makes the panel visible, and a click on the close
 * control, which this object listens to, hides it.
 */
package com.pelbelia.beauty.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.beauty.R;
import com.pelbelia.beauty.interfaces.IBeautyViewHolder;

/** The beauty panel, added hidden to the parent: show() opens it, its close control hides it. */
public class SimpleBeautyViewHolder implements IBeautyViewHolder, View.OnClickListener {
    /**
     * Protected so that subclasses can find and change child views after the super constructor
     * returns.
     */
    protected final View mContentView;
    private VisibleListener mVisibleListener;

    public SimpleBeautyViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false, so inflation only borrows the parent's layout params, and the
        // explicit addView below does the attaching.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_beauty, parent, false);
        mContentView.findViewById(R.id.btn_beauty_close).setOnClickListener(this);
        parent.addView(mContentView);
    }

    @Override
    public void setVisibleListener(VisibleListener visibleListener) {
        mVisibleListener = visibleListener;
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void onClick(View v) {
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a closed panel takes no space in the parent's layout.
        mContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is optional; with none set, only the view changes.
        if (mVisibleListener != null) {
            mVisibleListener.onVisibleChanged(visible);
        }
    }
}
