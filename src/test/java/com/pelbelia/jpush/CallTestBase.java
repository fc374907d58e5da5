/*
 * Robolectric base for the call tests, playing the host app. Before each test it creates the
 * backend server on the port of the api_url resource if none exists yet, and it signs in 10001 as
 * Amy. After each test it hangs up in both the engine and the manager. The helpers wait by polling
 * while idling the main looper, read views, confirm dialogs, look users up in JMessageClient and
 * perform the host's outgoing dial. openStarted consumes the next started intent, so it must
 * follow the call that started the screen.
 */
package com.pelbelia.jpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.pelbelia.backend.BackendServer;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.jpush.activity.SingleCallActivity;
import com.pelbelia.jpush.bean.RTCInfo;
import com.pelbelia.jpush.http.ImHttpUtil;
import com.pelbelia.jpush.utils.JMRtcManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plays the host app: the backend stand-in on loopback, a signed-in user, the host's dial. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {
    /**
     * Ignores every result, for calls whose outcome the tests do not check, such as hanging up
     * when there is no session.
     */
    public static final BasicCallback NONE = new BasicCallback() {
        @Override
        public void gotResult(int code, String desc) {
        }
    };
    /**
     * Static and created only while null, so the tests that run in this class loader share one
     * server and its recorded follows and hangUps.
     */
    protected static BackendServer backend;
    protected Application app;
    /** The call screen last opened, to drive its lifecycle. */
    protected ActivityController<SingleCallActivity> screen;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (backend == null) {
            // The port is taken from the api_url resource, so the app's HTTP calls reach this
            // server.
            backend = new BackendServer(Uri.parse(app.getString(R.string.api_url)).getPort());
        }
        signIn("10001", "Amy");
    }

    @After
    public void endCall() {
        // The engine hangs up first and the manager is cleared after, so the next test starts with
        // no session; a "no session" result is dropped through NONE.
        JMRtcClient.getInstance().hangup(NONE);
        JMRtcManager.getInstance().callHangUp();
    }

    protected void signIn(String uid, String name) {
        // Writes the prefs that the app reads for its signed-in user; signIn("10001", "Amy")
        // stores token "token-10001" and userInfo {"id":"10001","user_nicename":"Amy"}. The name
        // must hold no quote or backslash, because it is pasted into the JSON unescaped. commit
        // writes before returning, so the prefs are in place for the next step.
        app.getSharedPreferences("config", 0).edit().putString("uid", uid).putString("token", "token-" + uid)
                .putString("userInfo", "{\"id\":\"" + uid + "\",\"user_nicename\":\"" + name + "\"}").commit();
        // In JMessageClient, login also makes this user the one that getMyInfo returns.
        JMessageClient.login(uid, "password", NONE);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds in all, and idles the main looper
        // each time so that posted callbacks run; the final assert fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected static String text(SingleCallActivity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int visibility(SingleCallActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Confirms the dialog last shown. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static UserInfo user(String name) {
        // The one-element array lets the callback hand out its result. It is read right after the
        // call, so this needs getUserInfo to answer synchronously, as JMessageClient does. An
        // empty name gives null.
        UserInfo[] found = new UserInfo[1];
        JMessageClient.getUserInfo(name, new GetUserInfoCallback() {
            @Override
            public void gotResult(int code, String desc, UserInfo userInfo) {
                found[0] = userInfo;
            }
        });
        return found[0];
    }

    /** The host's outgoing call: the call's info from the backend, the dial, then the call screen. */
    protected SingleCallActivity dial(String peer) throws InterruptedException {
        RTCInfo[] info = new RTCInfo[1];
        // turnVideo asks the backend for the call's info asynchronously; the callback fills the
        // array and waitFor polls it.
        ImHttpUtil.turnVideo(user(peer), new CommonCallback<RTCInfo>() {
            @Override
            public void callback(RTCInfo rtcInfo) {
                info[0] = rtcInfo;
            }
        });
        waitFor(() -> info[0] != null);
        // The order is fixed: save the info on the manager, place the call in the engine, then
        // start the screen whose intent openStarted picks up.
        JMRtcManager.getInstance().saveRtcInfo(info[0]);
        JMRtcManager.getInstance().call(peer);
        SingleCallActivity.startSingleCall(app, info[0], JMSignalingMessage.MediaType.VIDEO);
        return openStarted();
    }

    /** Opens the call screen from the intent last started. */
    protected SingleCallActivity openStarted() {
        // Consumes the next started intent; it is null if no start is pending.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs the screen through create, start and resume, and the controller is kept in
        // screen so that a test can destroy it later.
        screen = Robolectric.buildActivity(SingleCallActivity.class, intent).setup();
        return screen.get();
    }
}
