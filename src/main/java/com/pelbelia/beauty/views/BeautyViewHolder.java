/*
 * Builds the same panel as SimpleBeautyViewHolder and changes only its title text, so opening,
 * closing and listener calls are all inherited.
 */
package com.pelbelia.beauty.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.beauty.R;

/** The panel of the full beauty kit, for when the stored config enables it. */
public class BeautyViewHolder extends SimpleBeautyViewHolder {
    public BeautyViewHolder(Context context, ViewGroup parent) {
        // The super constructor has already inflated and attached mContentView, so the title view
        // can be found right after this call.
        super(context, parent);
        ((TextView) mContentView.findViewById(R.id.beauty_title)).setText(R.string.beauty_full);
    }
}
