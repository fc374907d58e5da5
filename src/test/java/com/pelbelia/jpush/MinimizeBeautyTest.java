package com.pelbelia.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.jmrtc.api.JMRtcClient;

import com.pelbelia.jpush.activity.SingleCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Tests minimizing a connected call into a floating window and back, the path taken when the app
 * may not draw overlays, and the choice of beauty panel through the mh_beauty_enable pref.
 * connected dials 10002 and lets the engine answer. floatingWindow looks for the window among the
 * views that Robolectric's window manager holds.
 */
public class MinimizeBeautyTest extends CallTestBase {
    private SingleCallActivity connected() throws Exception {
        SingleCallActivity activity = dial("10002");
        JMRtcClient.getInstance().remoteAccept();
        return activity;
    }

    private View floatingWindow() {
        // Scans the views added to the window manager and gives null when none has id
        // btn_floating, which is how the tests check that the window is gone.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.getId() == R.id.btn_floating) {
                return view;
            }
        }
        return null;
    }

    private static View child(Activity activity, int id) {
        // The first child of a preview container is the video surface placed in it.
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    @Test
    public void minimizeFloatsTheCallAndTappingTheWindowResumesBothVideos() throws Exception {
        // With overlays allowed, minimize floats the call instead of asking for permission.
        ShadowSettings.setCanDrawOverlays(true);
        SingleCallActivity activity = connected();
        // The exact surfaces are kept, to prove that the resumed screen reuses them rather than
        // creating new ones.
        View local = child(activity, R.id.rc_voip_call_small_preview), remote = child(activity, R.id.rc_voip_call_large_preview);
        activity.findViewById(R.id.rc_voip_call_minimize).performClick();
        assertTrue(activity.isFinishing());
        // Tapping the window starts the call screen again, and openStarted builds the new screen
        // from that intent.
        floatingWindow().performClick();
        SingleCallActivity resumed = openStarted();
        assertSame(remote, child(resumed, R.id.rc_voip_call_large_preview));
        assertSame(local, child(resumed, R.id.rc_voip_call_small_preview));
        assertEquals(View.VISIBLE, visibility(resumed, R.id.calling_below_view));
        // Once the call screen is back, the floating window has been removed.
        assertNull(floatingWindow());
    }

    @Test
    public void withoutOverlayPermissionItIsAskedForAndTheScreenStays() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SingleCallActivity activity = connected();
        activity.findViewById(R.id.rc_voip_call_minimize).performClick();
        // Without the permission, minimize starts the overlay settings screen for a result and
        // does not finish.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // A cancelled result gives the toast below, and the screen stays open with no window.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("悬浮窗可能无法正常显示", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(floatingWindow());
    }

    @Test
    public void beautyShowsTheSimplePanelOrTheFullOneWhenTheConfigEnablesIt() throws Exception {
        SingleCallActivity activity = connected();
        activity.findViewById(R.id.iv_calling_meiyan).performClick();
        View close = activity.findViewById(R.id.btn_beauty_close);
        // The close button's parent is the panel itself, so its visibility is the panel's.
        assertEquals(View.VISIBLE, ((View) close.getParent()).getVisibility());
        assertEquals("美颜", text(activity, R.id.beauty_title));
        close.performClick();
        assertEquals(View.GONE, ((View) close.getParent()).getVisibility());

        // The pref is set after the first screen was built, so the test builds a second screen
        // from the same intent to see the full panel.
        app.getSharedPreferences("config", 0).edit().putBoolean("mh_beauty_enable", true).commit();
        SingleCallActivity full = Robolectric.buildActivity(SingleCallActivity.class, activity.getIntent()).setup().get();
        full.findViewById(R.id.iv_calling_meiyan).performClick();
        assertEquals("高级美颜", text(full, R.id.beauty_title));
    }
}
