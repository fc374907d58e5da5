package com.pelbelia.jpush;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.model.UserInfo;

import com.pelbelia.jpush.activity.SingleCallActivity;
import com.pelbelia.jpush.bean.RTCInfo;
import com.pelbelia.jpush.utils.JMRtcManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Checks the call screen's first layout in both directions without answering. The outgoing case
 * starts it from an RTCInfo saved on the manager. The incoming case starts it from call info set
 * on the manager by hand. Both open the started intent through openStarted.
 */
public class CallScreenTest extends CallTestBase {
    @Test
    public void outgoingScreenShowsPeerAndWaits() throws Exception {
        // Android's org.json accepts single quotes and unquoted keys; pinfo carries the peer whose
        // nickname and id the screen shows.
        RTCInfo info = new RTCInfo(new JSONObject("{dialid:'7',roomid:'3',pinfo:{id:'10002',user_nicename:'Bob'}}"));
        // The info is saved on the manager before the start, in the same order that dial uses.
        JMRtcManager.getInstance().saveRtcInfo(info);
        SingleCallActivity.startSingleCall(app, info, JMSignalingMessage.MediaType.VIDEO);
        SingleCallActivity activity = openStarted();
        assertEquals("Bob", text(activity, R.id.tv_user_name));
        assertEquals("ID:10002", text(activity, R.id.tv_userid));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_call_waitting));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rc_voip_call_hang_up));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_follow));
        assertEquals(View.GONE, visibility(activity, R.id.rv_incomeing_call));
    }

    @Test
    public void incomingScreenShowsCallerAndAnswerPanel() {
        // The second constructor argument shows on the screen as "ID:10003" and the third as the
        // name; the extras map stays empty.
        JMRtcManager.getInstance().setCallInfo(new UserInfo(5, "10003", "Cici", Map.of()));
        // incomeCall takes no user, so the caller shown comes only from the call info set just
        // above.
        SingleCallActivity.incomeCall(app, JMSignalingMessage.MediaType.VIDEO);
        SingleCallActivity activity = openStarted();
        assertEquals("Cici", text(activity, R.id.tv_user_name));
        assertEquals("ID:10003", text(activity, R.id.tv_userid));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rv_incomeing_call));
        assertEquals(View.GONE, visibility(activity, R.id.rv_call_outgoing));
        assertEquals(View.GONE, visibility(activity, R.id.tv_call_waitting));
    }
}
