// Stand-in for the JMRtc engine's event listener (the real SDK is not served): every event has an
// empty default.
package cn.jiguang.jmrtc.api;

import android.view.SurfaceView;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public abstract class JMRtcListener {
    public void onEngineInitComplete(int code, String desc) {
    }

    public void onCallOutgoing(JMRtcSession session) {
    }

    public void onCallInviteReceived(JMRtcSession session) {
    }

    public void onCallOtherUserInvited(UserInfo from, List<UserInfo> invited, JMRtcSession session) {
    }

    public void onCallConnected(JMRtcSession session, SurfaceView localSurfaceView) {
    }

    public void onCallMemberJoin(UserInfo joined, SurfaceView remoteSurfaceView) {
    }

    public void onPermissionNotGranted(String[] permissions) {
    }

    public void onCallMemberOffline(UserInfo leave, JMRtcClient.DisconnectReason reason) {
    }

    public void onCallDisconnected(JMRtcClient.DisconnectReason reason) {
    }

    public void onCallError(int errorCode, String desc) {
    }

    public void onRemoteVideoMuted(UserInfo user, boolean isMuted) {
    }
}
