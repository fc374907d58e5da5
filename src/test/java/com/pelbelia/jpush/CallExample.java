/*
 * Runs one whole connected call through CallTestBase's helpers and prints what the screen shows
 * instead of asserting it, which leaves user 10001 (Amy) signed in and the backend running. Each
 * waitFor gates the next step, because the backend answer, the manager's socket, the gift dialog's
 * entries and the gift line all arrive asynchronously. The JMRtc engine plays the answering peer
 * through remoteAccept.
 */
package com.pelbelia.jpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.jmrtc.api.JMRtcClient;

import com.pelbelia.jpush.activity.SingleCallActivity;
import com.pelbelia.jpush.utils.JMRtcManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example (not one of the tests): Amy, signed in, calls Bob of the backend's users,
 * Bob answers, Amy sends the first gift of the panel; it prints the screen and saves a picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallExample extends CallTestBase {
    @Test
    public void run() throws Exception {
        SingleCallActivity activity = dial("10002");
        // remoteAccept makes the engine fire onCallConnected and onCallMemberJoin, so the screen
        // switches to its connected layout.
        JMRtcClient.getInstance().remoteAccept();
        // The manager's socket is set asynchronously after the answer, and the gift step needs it.
        waitFor(() -> JMRtcManager.getInstance().getSocket() != null);
        activity.findViewById(R.id.iv_calling_gift).performClick();
        // Idling runs the click's posted work, so the gift dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The panel's entries load asynchronously; a view with id 1 marks that the first entry is
        // there to be sent.
        waitFor(() -> dialog.findViewById(1) != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup gifts = activity.findViewById(R.id.gift_group_1);
        // The line for the sent gift appears in gift_group_1 only after the round trip.
        waitFor(() -> gifts.getChildCount() > 0);

        System.out.println("peer: " + text(activity, R.id.tv_top_user_name) + ", " + text(activity, R.id.tv_userid));
        StringBuilder visible = new StringBuilder("visible:");
        // Only the panels that are visible go into the printed list, by resource entry name.
        for (int id : new int[]{R.id.rv_calling_topbar, R.id.calling_below_view, R.id.rv_user_info, R.id.tv_call_waitting, R.id.rv_incomeing_call}) {
            if (visibility(activity, id) == View.VISIBLE) {
                visible.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(visible);
        System.out.println("gift: " + ((android.widget.TextView) gifts.getChildAt(0)).getText());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and the NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/call-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/call-screen.png");
    }
}
