/*
 * A process-wide singleton that holds at most one Ringtone at a time.
 */
package com.pelbelia.jpush.rtc.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Rings the default ringtone for an incoming call. */
public class CallRingingUtil {
    private static final CallRingingUtil sInstance = new CallRingingUtil();
    private Ringtone mRingtone;

    public static CallRingingUtil getInstance() {
        return sInstance;
    }

    public void startRinging(Context context) {
        // Stops any current ring first, so repeated starts never leave two ringtones playing.
        stopRinging();
        mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone may return null; then nothing plays, and stopRinging stays a no-op.
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void stopRinging() {
        if (mRingtone != null) {
            mRingtone.stop();
            // Cleared, so that a second stop does nothing.
            mRingtone = null;
        }
    }
}
