/*
 * For each received gift, adds a text line to mGiftGroup. It then either shows the gift's icon in
 * the SVGA view (type 1) or downloads and plays its GIF. After SHOW_TIME, it removes that line and
 * hides both animation views. Each gift schedules its own removal, so overlapping gifts stack
 * their lines but share the two animation views, which the first timer to fire hides.
 */
package com.pelbelia.jpush.persenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.pelbelia.common.bean.LiveReceiveGiftBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.CommonUtils;
import com.pelbelia.common.utils.L;
import com.pelbelia.jpush.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** Shows a received gift for a few seconds: a line of who sent what, and its GIF or SVGA view. */
public class LiveGiftAnimPresenter {
    /**
     * How long each gift stays on screen, in milliseconds.
     */
    private static final long SHOW_TIME = 4000;
    private final Context mContext;
    private final GifImageView mGifImageView;
    private final SVGAImageView mSvgaImageView;
    private final ViewGroup mGiftGroup;

    public LiveGiftAnimPresenter(Context context, ViewGroup parent, GifImageView gifImageView, SVGAImageView svgaImageView, ViewGroup giftGroup) {
        mContext = context;
        mGifImageView = gifImageView;
        mSvgaImageView = svgaImageView;
        mGiftGroup = giftGroup;
    }

    public void showGiftAnim(LiveReceiveGiftBean bean) {
        final TextView line = new TextView(mContext);
        // An empty count is shown as "1".
        String count = bean.getGiftCount();
        line.setText(mContext.getString(R.string.gift_line, bean.getUserNiceName(), bean.getGiftName(), CommonUtils.isEmpty(count) ? "1" : count));
        mGiftGroup.addView(line);
        // Type 1 shows the icon at once. Any other type with a swf url fetches the GIF
        // asynchronously. A gift with neither shows only its text line.
        if (bean.getSwfType() == 1) {
            // A relative icon path is first resolved against api_url; default_ico stands in while
            // loading or on failure.
            ImgLoader.loadPortrait(mContext, CommonUtils.getImgUrl(bean.getGiftIcon()), R.mipmap.default_ico, mSvgaImageView);
            mSvgaImageView.setVisibility(View.VISIBLE);
        } else if (!CommonUtils.isEmpty(bean.getSwf())) {
            playGif(CommonUtils.getImgUrl(bean.getSwf()));
        }
        // Posted on the group's handler, so removal runs on the main thread.
        mGiftGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes only this gift's own line, which the closure captured.
                mGiftGroup.removeView(line);
                mGifImageView.setVisibility(View.GONE);
                mSvgaImageView.setVisibility(View.GONE);
            }
        }, SHOW_TIME);
    }

    private void playGif(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Download and decoding run on a new thread, keeping network I/O off the main
                // thread.
                try (InputStream in = new BufferedInputStream(new URL(url).openStream())) {
                    final GifDrawable drawable = new GifDrawable(in);
                    // Returns to the main thread through the view's post, since views may only be
                    // changed there.
                    mGifImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mGifImageView.setImageDrawable(drawable);
                            mGifImageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IOException e) {
                    // A failed download is only logged; the text line still shows and is removed
                    // on time.
                    L.e("LiveGiftAnimPresenter", e.toString());
                }
            }
        }).start();
    }
}
