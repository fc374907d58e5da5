// Stand-in for SVGAPlayer's view (not served; its renderer is not rebuilt): an ImageView that shows
// the gift's still image.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays no SVGA animation, unlike SVGAPlayer's view.
 */
public class SVGAImageView extends ImageView {
    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
