// Stand-in for XToast (not served): a floating window of its own through WindowManager.
package com.hjq.xtoast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hjq.xtoast.draggable.SpringDraggable;

@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {
    public interface OnClickListener<V extends View> {
        void onClick(XToast<?> toast, V view);
    }

    private final Context mContext;
    private final WindowManager mWindowManager;
    /**
     * The window type is always an app overlay, even for an Activity context, unlike XToast, which
     * uses the Activity's own window.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    private View mView;
    private SpringDraggable mDraggable;
    private boolean mShowing;

    public XToast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public X setContentView(int layoutId) {
        mView = LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
        return (X) this;
    }

    public X setGravity(int gravity) {
        mParams.gravity = gravity;
        return (X) this;
    }

    public X setYOffset(int y) {
        mParams.y = y;
        return (X) this;
    }

    public X setDraggable(SpringDraggable draggable) {
        mDraggable = draggable;
        return (X) this;
    }

    public <V extends View> X setOnClickListener(int id, final OnClickListener<V> listener) {
        mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(XToast.this, (V) v);
            }
        });
        return (X) this;
    }

    public View getView() {
        return mView;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mParams;
    }

    /**
     * Adds the view again even when it is already showing, which makes WindowManager throw; XToast
     * updates the shown window instead.
     */
    public void show() {
        if (mDraggable != null) {
            mDraggable.start(this);
        }
        mWindowManager.addView(mView, mParams);
        mShowing = true;
    }

    public void update() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mView, mParams);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void recycle() {
        if (mShowing) {
            mWindowManager.removeViewImmediate(mView);
            mShowing = false;
        }
    }

    public void startActivity(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
