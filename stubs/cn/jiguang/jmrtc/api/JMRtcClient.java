// Stand-in for the JMRtc engine (a service and a camera device that are not served): one session
// at a time, events answered on the caller's thread, local and remote video as plain SurfaceViews.
// remoteInvite, remoteAccept and remoteLeave play the remote party, for the example and the tests.
package cn.jiguang.jmrtc.api;

import android.view.SurfaceView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class JMRtcClient {
    public enum VideoProfile {Profile_720P}

    public enum DisconnectReason {hangup, offline}

    private static final JMRtcClient instance = new JMRtcClient();
    private JMRtcListener listener;
    private JMRtcSession session;
    private UserInfo peer;
    private boolean invitePending;
    private boolean frontCamera = true;
    private SurfaceView localView;

    public static JMRtcClient getInstance() {
        return instance;
    }

    /**
     * setVideoProfile, enableAudio and enableSpeakerphone have empty bodies in this stub, so
     * profile, microphone and speaker settings change nothing, unlike the JMRtc SDK, which applies
     * them.
     */
    public void setVideoProfile(VideoProfile profile) {
    }

    public void enableAudio(boolean enable) {
    }

    public void enableSpeakerphone(boolean enable) {
    }

    public void initEngine(JMRtcListener listener) {
        this.listener = listener;
        listener.onEngineInitComplete(0, "success");
    }

    public JMRtcSession getSession() {
        return session;
    }

    public void call(List<UserInfo> users, JMSignalingMessage.MediaType mediaType, BasicCallback callback) {
        if (session != null) {
            callback.gotResult(7100001, "already in a call");
            return;
        }
        peer = users.get(0);
        session = new JMRtcSession(mediaType, JMessageClient.getMyInfo());
        callback.gotResult(0, "success");
        listener.onCallOutgoing(session);
    }

    public void accept(BasicCallback callback) {
        if (!invitePending) {
            callback.gotResult(7100003, "no pending invite");
            return;
        }
        invitePending = false;
        callback.gotResult(0, "success");
        connect();
    }

    public void hangup(BasicCallback callback) {
        if (session == null) {
            callback.gotResult(7100004, "no session");
            return;
        }
        session = null;
        invitePending = false;
        callback.gotResult(0, "success");
        listener.onCallDisconnected(DisconnectReason.hangup);
    }

    /** The front camera's preview is mirrored, the back camera's is not. */
    public void switchCamera() {
        frontCamera = !frontCamera;
        if (localView != null) {
            localView.setScaleX(frontCamera ? -1 : 1);
        }
    }

    /** The remote party calls us. */
    public void remoteInvite(UserInfo caller, JMSignalingMessage.MediaType mediaType) {
        peer = caller;
        session = new JMRtcSession(mediaType, caller);
        invitePending = true;
        listener.onCallInviteReceived(session);
    }

    /** The remote party answers our call. */
    public void remoteAccept() {
        connect();
    }

    /** The remote party leaves the call. */
    public void remoteLeave() {
        listener.onCallMemberOffline(peer, DisconnectReason.hangup);
    }

    private void connect() {
        localView = new SurfaceView(JMessageClient.getContext());
        localView.setScaleX(frontCamera ? -1 : 1);
        listener.onCallConnected(session, localView);
        listener.onCallMemberJoin(peer, new SurfaceView(JMessageClient.getContext()));
    }
}
