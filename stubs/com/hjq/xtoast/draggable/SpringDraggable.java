// Stand-in for XToast's SpringDraggable (not served): the window follows the finger and springs
// back to its edge when let go; a touch that does not move stays a click.
package com.hjq.xtoast.draggable;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.hjq.xtoast.XToast;

public class SpringDraggable implements View.OnTouchListener {
    private XToast<?> mToast;
    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean mMoving;

    public void start(XToast<?> toast) {
        mToast = toast;
        toast.getView().setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = mToast.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = params.x;
                mStartY = params.y;
                mMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                mMoving |= Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (mMoving) {
                    // Gravity END: x grows towards the left.
                    params.x = mStartX - (int) dx;
                    params.y = mStartY + (int) dy;
                    mToast.update();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMoving) {
                    // Always springs back to x 0, the END edge here, while XToast's
                    // SpringDraggable moves to whichever side is nearer.
                    ValueAnimator animator = ValueAnimator.ofInt(params.x, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            params.x = (int) animation.getAnimatedValue();
                            mToast.update();
                        }
                    });
                    animator.start();
                    view.setPressed(false);
                    return true;
                }
                break;
            default:
                break;
        }
        return mMoving;
    }
}
