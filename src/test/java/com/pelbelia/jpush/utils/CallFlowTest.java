package com.pelbelia.jpush.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.model.UserInfo;

import com.pelbelia.jpush.CallTestBase;
import com.pelbelia.jpush.R;
import com.pelbelia.jpush.activity.SingleCallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives call flows against the JMRtc engine: an outgoing dial and hang-up, an incoming invite
 * that rings and is declined or answered, the video swap and camera switch, the peer leaving,
 * error codes and the busy check. The peer is played by the engine's remote methods or by calling
 * the manager's jmRtcListener directly. Hang-ups are checked against the backend's records: an
 * unanswered dial gives "room 1 1 10001", a declined invite "r9 1 0 10001" and an answered one
 * "room 2 0 10001".
 */
public class CallFlowTest extends CallTestBase {
    /**
     * Both are singletons, shared with the screen and with CallTestBase's teardown.
     */
    private final JMRtcClient engine = JMRtcClient.getInstance();
    private final JMRtcManager manager = JMRtcManager.getInstance();

    /**
     * remoteInvite fires onCallInviteReceived, which leads the manager to start the incoming
     * screen that openStarted then opens.
     */
    private SingleCallActivity invitedBy(UserInfo caller) {
        engine.remoteInvite(caller, JMSignalingMessage.MediaType.VIDEO);
        return openStarted();
    }

    @Test
    public void dialInvitesAsInviterAndUnansweredHangUpIsReported() throws Exception {
        // A call to an empty peer name must not leave a session behind.
        manager.call("");
        assertNull(engine.getSession());
        SingleCallActivity activity = dial("10002");
        assertEquals("10002", manager.getCallInfo().getUserName());
        // The room is read now because the report is checked after the call has ended.
        String room = manager.getRoomId();
        activity.findViewById(R.id.rc_voip_call_hang_up).performClick();
        // Hanging up asks first; only confirming the dialog finishes the screen and ends the
        // session.
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
        assertNull(engine.getSession());
        waitFor(() -> backend.hangUps.contains(room + " 1 1 10001"));
        // Destroying the screen must also unregister it from EventBus.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void inviteRingsAndOpensIncomingScreenThenDeclineIsReported() throws Exception {
        // The device has a default ringtone and the ring volume up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every player created is collected so the test can check that the ringtone started;
        // MediaInfo(1000, 0) above registers a 1000 ms clip with no preparation delay for the
        // default ringtone URI.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The ROOMID extra "r9" is the room under which the decline is reported.
        SingleCallActivity activity = invitedBy(new UserInfo(9, "10003", "Cici", Map.of(ImMessageUtil.ROOMID, "r9")));
        assertEquals("Cici", text(activity, R.id.tv_user_name));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rv_incomeing_call));
        assertTrue(players.get(0).isPlaying());
        activity.findViewById(R.id.rc_voip_call_hang_up2).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        waitFor(() -> backend.hangUps.contains("r9 1 0 10001"));
    }

    @Test
    public void answerConnectsVideosSwapsSwitchesCameraAndAnsweredHangUpIsReported() throws Exception {
        SingleCallActivity activity = invitedBy(new UserInfo(9, "10003", "Cici", Map.of()));
        // Answering makes the engine accept and connect, which places the local surface in the
        // small preview and the remote one in the large preview.
        activity.findViewById(R.id.rc_voip_call_hang_answer).performClick();
        ViewGroup small = activity.findViewById(R.id.rc_voip_call_small_preview);
        ViewGroup large = activity.findViewById(R.id.rc_voip_call_large_preview);
        SurfaceView local = (SurfaceView) small.getChildAt(0), remote = (SurfaceView) large.getChildAt(0);
        assertNotNull(remote);
        assertEquals(View.VISIBLE, visibility(activity, R.id.calling_below_view));
        assertEquals(View.GONE, visibility(activity, R.id.tv_call_waitting));
        assertEquals(View.GONE, visibility(activity, R.id.rv_incomeing_call));
        // The room id and the socket come asynchronously after the connect.
        waitFor(() -> manager.getRoomId() != null && manager.getSocket() != null);

        // Tapping the small preview swaps the two surfaces between the containers.
        small.performClick();
        assertSame(local, large.getChildAt(0));
        assertSame(remote, small.getChildAt(0));
        // The front camera's preview starts mirrored at scaleX -1; switching flips it to 1, so the
        // assert expects the negated value.
        float mirror = local.getScaleX();
        activity.findViewById(R.id.iv_calling_switch_caramel).performClick();
        assertEquals(-mirror, local.getScaleX(), 0);

        String room = manager.getRoomId();
        activity.findViewById(R.id.btn_calling_hang_up).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        assertNull(engine.getSession());
        waitFor(() -> backend.hangUps.contains(room + " 2 0 10001"));
    }

    @Test
    public void swapWithAnEmptySmallPreviewKeepsTheRemoteVideo() throws Exception {
        SingleCallActivity activity = dial("10002");
        // No call is connected, so the small preview is empty; a swap then must leave the remote
        // surface in the large preview.
        SurfaceView remote = new SurfaceView(activity);
        // Calls the manager's listener directly, as the engine would on a join.
        manager.jmRtcListener.onCallMemberJoin(user("10002"), remote);
        activity.findViewById(R.id.rc_voip_call_small_preview).performClick();
        assertSame(remote, ((ViewGroup) activity.findViewById(R.id.rc_voip_call_large_preview)).getChildAt(0));
    }

    @Test
    public void peerLeavingEndsTheCall() throws Exception {
        SingleCallActivity activity = dial("10002");
        engine.remoteAccept();
        engine.remoteLeave();
        assertEquals(activity.getString(R.string.rtc_disconnect_reason1), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(engine.getSession());
    }

    @Test
    public void onlyTheTimeoutErrorEndsTheCallAndKnownCodesHaveMessages() throws Exception {
        SingleCallActivity activity = dial("10002");
        // 7100002 only gets a message, while 872002 ends the call, and any other code maps to an
        // empty string.
        manager.jmRtcListener.onCallError(7100002, "offline");
        assertFalse(activity.isFinishing());
        manager.jmRtcListener.onCallError(872002, "timeout");
        assertTrue(activity.isFinishing());
        assertNull(engine.getSession());
        assertEquals("对方目前不在线，请稍后再试", manager.processError(7100002, ""));
        assertEquals("通话请求超时！", manager.processError(872002, ""));
        assertEquals("", manager.processError(1, ""));
    }

    @Test
    public void busyOnlyWithASessionEngineStartAndFloatBoxState() throws Exception {
        // Busy holds only while the engine has a session.
        assertFalse(SingleCallActivity.isInVoipCall(app));
        SingleCallActivity activity = dial("10002");
        assertTrue(SingleCallActivity.isInVoipCall(app));
        Bundle bundle = new Bundle();
        // Gives the action that reopens the screen and stores the media type's code, 1 for VIDEO,
        // under mediaType.
        assertEquals("teddy.shop.intent.action.voip.SINGLEVIDEO", activity.onSaveFloatBoxState(bundle));
        assertEquals(JMSignalingMessage.MediaType.VIDEO.getCode(), bundle.getInt("mediaType"));
        // initEngine answers onEngineInitComplete(0, ...) at once, so the toast is already shown
        // when the assert runs.
        manager.init(true);
        assertEquals("语音通话已能正常使用", ShadowToast.getTextOfLatestToast());
    }
}
