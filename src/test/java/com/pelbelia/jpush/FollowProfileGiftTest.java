package com.pelbelia.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiguang.jmrtc.api.JMRtcClient;

import com.pelbelia.common.bean.LiveReceiveGiftBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.jpush.activity.SingleCallActivity;
import com.pelbelia.jpush.socket.SimpleSocketListener;
import com.pelbelia.jpush.socket.SocketClient;
import com.pelbelia.jpush.utils.JMRtcManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Covers the call screen's links to the rest of the app. Following the peer goes through the
 * backend, and the screen reacts to a follow change made elsewhere. Signed out, follow starts the
 * login intent, and the avatar starts the user-home intent. A gift travels over the chat relay to
 * a second SocketClient that plays the peer's app. Each test dials through CallTestBase, so the
 * caller is 10001, and the backend records a follow as a "follower>followed" string.
 */
public class FollowProfileGiftTest extends CallTestBase {
    @Test
    public void followTogglesOnTheBackendAndTheFollowEventUpdatesTheButton() throws Exception {
        View follow = dial("10002").findViewById(R.id.btn_follow);
        // The click sends the follow to the backend, and the button hides only once the answer
        // arrives, hence the wait.
        follow.performClick();
        waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(backend.follows.contains("10001>10002"));
        // Unfollowed elsewhere in the app: the open call screen shows the button again.
        CommonHttpUtil.setAttention("profile", "10002", new CommonCallback<Integer>() {
            @Override
            public void callback(Integer isAttention) {
            }
        });
        // setAttention toggles, so with the follow already on this call removes it, and the
        // backend's follows no longer holds "10001>10002".
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertFalse(backend.follows.contains("10001>10002"));
    }

    @Test
    public void signedOutFollowAsksForLoginAndAvatarOpensThePeersHome() throws Exception {
        SingleCallActivity activity = dial("10003");
        // Clearing the config prefs drops uid and token, so follow now asks for login instead of
        // calling the backend.
        app.getSharedPreferences("config", 0).edit().clear().commit();
        activity.findViewById(R.id.btn_follow).performClick();
        assertEquals("teddy.shop.intent.action.LOGIN", shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(R.id.rv_avatar).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        // The peer's home is reached by an implicit action whose toUid extra carries the dialed
        // id.
        assertEquals("teddy.shop.intent.action.USER_HOME", home.getAction());
        assertEquals("10003", home.getStringExtra("toUid"));
    }

    @Test
    public void aGiftCrossesTheRelayToBothSides() throws Exception {
        SingleCallActivity activity = dial("10002");
        JMRtcClient.getInstance().remoteAccept();
        // The answer connects the call, and the manager's socket, set asynchronously, must exist
        // before gifts can be sent.
        waitFor(() -> JMRtcManager.getInstance().getSocket() != null);
        // The peer's app joins the call's room.
        List<LiveReceiveGiftBean> peerGifts = new ArrayList<>();
        boolean[] joined = new boolean[1];
        // A second client on the same chat server plays the peer's app; onConnect records whether
        // joining worked and onSendGift collects the gifts it receives.
        SocketClient peer = new SocketClient(JMRtcManager.getInstance().getRtcInfo().getChatserver(), new SimpleSocketListener() {
            @Override
            public void onConnect(boolean successConn) {
                joined[0] = successConn;
            }

            @Override
            public void onSendGift(LiveReceiveGiftBean giftBean) {
                peerGifts.add(giftBean);
            }
        });
        // Joining the room that the manager holds puts both clients in the same room.
        peer.connect(JMRtcManager.getInstance().getRoomId());
        waitFor(() -> joined[0]);

        activity.findViewById(R.id.iv_calling_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(2) != null);
        // Picks the entry with id 2 once it is loaded. The next line finds the count field as
        // child 1 of that entry's grandparent and types 3, so it depends on that layout nesting.
        dialog.findViewById(2).performClick();
        ((EditText) ((ViewGroup) dialog.findViewById(2).getParent().getParent()).getChildAt(1)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup giftGroup = activity.findViewById(R.id.gift_group_1);
        // Both sides must have the gift: the peer gets exactly one, and the local screen shows
        // exactly one line.
        waitFor(() -> peerGifts.size() == 1 && giftGroup.getChildCount() == 1);
        // The local line joins the sender Amy, the gift name and "x3" for the count of 3 typed
        // above.
        assertEquals("Amy 送出 幸运星 x3", ((TextView) giftGroup.getChildAt(0)).getText().toString());
        assertEquals("幸运星", peerGifts.get(0).getGiftName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_svga).getVisibility());
        // Disconnecting stops the peer's socket from lingering into later tests.
        peer.disConnect();
    }
}
