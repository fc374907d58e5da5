/*
 * Base class for call screens. onCreate sets mContext, sets the subclass's layout and then calls
 * main(), so views exist before main() runs. Screens that can shrink to a floating box override
 * onSaveFloatBoxState.
 */
package com.pelbelia.jpush.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** Sets getLayoutId() as the content, then hands on to main(). */
public abstract class BaseCallActivity extends FragmentActivity {
    /**
     * The simple name of the runtime subclass, so that logs name the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final String mTag = TAG;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main(savedInstanceState);
    }

    protected abstract int getLayoutId();

    /**
     * An optional hook with an empty default.
     */
    protected void main(Bundle savedInstanceState) {
    }

    /** Saves what a floating box needs to reopen this screen, and answers the action that reopens it; null: nothing. */
    public String onSaveFloatBoxState(Bundle bundle) {
        return null;
    }
}
