/*
 * A process-wide holder of at most one MediaPlayer. stopPlay releases it and clears the reference,
 * so a second call does nothing.
 */
package com.pelbelia.jpush.rtc;

import android.media.MediaPlayer;

/** The module's player of short clips; the call screen stops it before the call takes the audio. */
public class AudioPlayManager {
    private static final AudioPlayManager sInstance = new AudioPlayManager();
    private MediaPlayer mMediaPlayer;

    public static AudioPlayManager getInstance() {
        return sInstance;
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
