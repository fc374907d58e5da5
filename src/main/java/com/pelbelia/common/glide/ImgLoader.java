/*
 * Loads a url into an ImageView with Glide, showing defaultRes both while loading and when the
 * load fails.
 */
package com.pelbelia.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImgLoader {
    public static void loadPortrait(Context context, String url, int defaultRes, ImageView imageView) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }
}
