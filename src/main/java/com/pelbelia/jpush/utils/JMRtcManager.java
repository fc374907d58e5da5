/*
 * Runs one video call through the JMRtc engine and keeps its state in a single shared object. init
 * hands the inner jmRtcListener to the engine, and each engine callback updates the shared fields
 * (peer user, inviter and accepted flags, surface views) before passing the event to the optional
 * listener set through setJmRtcListener. When a member joins, call info is fetched over HTTP and a
 * chat socket is opened; gifts from that socket are posted on EventBus. A disconnect or error runs
 * callHangUp, which reports the hang-up and clears the call state. The getters prefer the server's
 * RTCInfo for display data, but getRoomId and getPid prefer the peer's IM user info.
 */
package com.pelbelia.jpush.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMRtcListener;
import cn.jiguang.jmrtc.api.JMRtcSession;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.xtoast.XToast;
import com.hjq.xtoast.draggable.SpringDraggable;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.bean.LiveReceiveGiftBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.CommonUtils;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.jpush.R;
import com.pelbelia.jpush.activity.SingleCallActivity;
import com.pelbelia.jpush.bean.RTCInfo;
import com.pelbelia.jpush.event.GiftEvent;
import com.pelbelia.jpush.http.ImHttpUtil;
import com.pelbelia.jpush.rtc.RongCallAction;
import com.pelbelia.jpush.rtc.common.CallRingingUtil;
import com.pelbelia.jpush.socket.SimpleSocketListener;
import com.pelbelia.jpush.socket.SocketClient;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JMRtcManager implements View.OnClickListener {

    /**
     * Peer of the current call. call, onCallInviteReceived and setCallInfo set it, and callHangUp
     * clears it. Its ROOMID extra wins over rtcInfo in getRoomId.
     */
    private UserInfo mTouInfo;
    /**
     * Signed-in user's info, fetched again on connect and on disconnect.
     */
    private UserInfo mMYInfo;
    public static String TAG = "极光IM";
    /**
     * False puts the remote view large and the local view mini; setMiniClick flips it and
     * handIpRelease resets it.
     */
    private boolean miniClick = false;
    private SurfaceView mLocalSurfaceView;
    private SurfaceView mRemoteSurfaceView;
    /**
     * Set true in onCallConnected; cleared by showCallMinimize, onCallError and callHangUp.
     */
    public static boolean shouldMinimize = false;
    /**
     * Set true when showCallMinimize starts and cleared only in callHangUp.
     */
    public static boolean checkingOverlaysPermission = false;
    /**
     * Only decides whether onEngineInitComplete shows its ready toast.
     */
    private boolean hasCall;
    /**
     * Optional outside listener; a later setJmRtcListener replaces it, and each engine callback
     * forwards to it only when it is non-null.
     */
    private JMRtcListener mJmrtcListener;
    private XToast<?> mMinimizeWindow;
    /// 开始时为呼叫者 否则无效
    private boolean mIsInviter;
    /**
     * Set by a successful acceptCall or by a member joining; callHangUp reports "2" when true and
     * "1" when false, then resets it.
     */
    private boolean isAcceptCall;
    /// rtc 相关信息集合
    private RTCInfo rtcInfo;
    private SocketClient mSocketClient;

    private static JMRtcManager instance;

    public UserInfo getCallInfo() {
        return mTouInfo;
    }

    public void setCallInfo(UserInfo callInfo) {
        mTouInfo = callInfo;
    }

    /**
     * Maps known engine codes to a message and returns "" for any other code. 872002 also hangs up
     * the call and shows its message.
     */
    public String processError(int code, String desc) {
        String message = "";
        switch (code) {
            case 872002:
                //timeout 没有人接电话
                handUp();
                message = "通话请求超时！";
                ToastUtil.show(message);
                break;
            case 7100002:
                message = "对方目前不在线，请稍后再试";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Tears down all per-call state. It is reached from onCallDisconnected and onCallError. The
     * hang-up request goes out for every call whose room id resolves: "2" answered, "1" not.
     */
    public void callHangUp() {
        CallRingingUtil.getInstance().stopRinging();
        hasCall = false;
        checkingOverlaysPermission = false;
        if (!CommonUtils.isEmpty(getRoomId())) {
            ImHttpUtil.hangUp("", isAcceptCall?"2":"1", mIsInviter, getRoomId());
        }
        if (mSocketClient != null) {
            mSocketClient.disConnect();
        }
        mSocketClient = null;
        shouldMinimize = false;
        isAcceptCall = false;
        handIpRelease();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMinimizeWindow != null && mMinimizeWindow.isShowing()) {
                    mMinimizeWindow.recycle();
                }
                mMinimizeWindow = null;
            }
        });
        mTouInfo = null;
        rtcInfo = null;
    }

    /**
     * Creates the one shared manager on first use; every call's state lives in this object.
     */
    public static JMRtcManager getInstance() {
        if (instance == null) {
            instance = new JMRtcManager();
        }
        return instance;
    }

    /**
     * Never returns null; with no saved info it returns a new empty RTCInfo, which is not stored,
     * so changes made to it are lost.
     */
    public RTCInfo getRtcInfo() {
        return rtcInfo == null ? new RTCInfo() : rtcInfo;
    }

    public void setJmRtcListener(JMRtcListener jmRtcListener) {
        mJmrtcListener = jmRtcListener;
    }

    /**
     * Sets 720P video, audio and speakerphone on the engine, then starts it with jmRtcListener, so
     * the engine's events only reach this class after this runs.
     */
    public void init(boolean hasCall) {
        this.hasCall = hasCall;
        JMRtcClient.getInstance().setVideoProfile(JMRtcClient.VideoProfile.Profile_720P);
        JMRtcClient.getInstance().enableAudio(true);
        JMRtcClient.getInstance().enableSpeakerphone(true);
        JMRtcClient.getInstance().initEngine(jmRtcListener);
    }

    /**
     * Starts a video call to that one user, who becomes the call info. If the lookup returns no
     * user, nothing is sent and only the log shows it.
     */
    public void call(String userId) {
        JMessageClient.getUserInfo(userId, new GetUserInfoCallback() {
            @Override
            public void gotResult(int i, String s, UserInfo userInfo) {
                Log.d(TAG, "get user info complete. code = " + i + " msg = " + s);
                if (userInfo != null) {
                    mTouInfo = userInfo;
                    JMRtcClient.getInstance().call(Collections.singletonList(userInfo), JMSignalingMessage.MediaType.VIDEO, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            L.e(TAG, "call send complete . code = " + i + " msg = " + s);
                        }
                    });
                }
            }
        });
    }

    /**
     * With miniClick false this gives the remote view and getMiniView the local one; after one
     * setMiniClick the two are swapped.
     */
    public SurfaceView getLargerView() {
        if(miniClick) {
            return mLocalSurfaceView;
        }
        return mRemoteSurfaceView;
    }

    public SurfaceView getMiniView() {
        if(miniClick) {
            return mRemoteSurfaceView;
        }
        return mLocalSurfaceView;
    }

    @Override
    public void onClick(View view) {
        // Asks the engine to hang up and drops the surface references at once; the rest of the
        // teardown runs in callHangUp when the engine reports onCallDisconnected or onCallError.
        if(view.getId() == R.id.rc_voip_call_hang_up) {
            handUp();
            handIpRelease();
        }
    }

    /**
     * Asynchronous; the engine's result is only logged.
     */
    private void handUp() {
        JMRtcClient.getInstance().hangup(new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                Log.d(TAG, "hangup call!. code = " + i + " msg = " + s);
            }
        });
    }

    /**
     * Engine callbacks. Each one first calls super, then updates this manager's state, then
     * forwards to mJmrtcListener.
     */
    JMRtcListener jmRtcListener = new JMRtcListener() {

        @Override
        public void onEngineInitComplete(int code, String desc) {
            super.onEngineInitComplete(code, desc);
            // hasCall from init only controls this toast; the outside listener is told either way.
            if(hasCall) {
                ToastUtil.show("语音通话已能正常使用");
            }
            if (mJmrtcListener != null) {
                mJmrtcListener.onEngineInitComplete(code, desc);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // The returned message is dropped here. Only code 872002 has an effect: it hangs up
            // and shows the timeout toast.
            processError(code, desc);
        }

        @Override
        public void onCallOutgoing(JMRtcSession jmRtcSession) {
            super.onCallOutgoing(jmRtcSession);
            // Read by callHangUp when it sends the hang-up request.
            mIsInviter = true;
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallOutgoing(jmRtcSession);
            }
            L.e(TAG, "onCallOutgoing invoked!. session = " + jmRtcSession + "通话已播出");
        }

        @Override
        public void onCallInviteReceived(JMRtcSession jmRtcSession) {
            super.onCallInviteReceived(jmRtcSession);
            mIsInviter = false;
            // The inviter becomes the peer, so getRoomId, getUserName and the other getters
            // resolve from it until an RTCInfo is saved.
            mTouInfo = jmRtcSession.getInviter();
            // Ringing uses the application context and goes on until onCallConnected,
            // onPermissionNotGranted, onCallDisconnected, onCallError or callHangUp stops it.
            CallRingingUtil.getInstance().startRinging(CommonAppContext.getInstance());
            SingleCallActivity.incomeCall(CommonAppContext.getInstance(), jmRtcSession.getMediaType());
            L.e(TAG, "收到通话请求");
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallInviteReceived(jmRtcSession);
            }
        }

        @Override
        public void onCallOtherUserInvited(UserInfo fromUserInfo, List<UserInfo> invited, JMRtcSession jmRtcSession) {
            super.onCallOtherUserInvited(fromUserInfo, invited, jmRtcSession);
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallOtherUserInvited(fromUserInfo, invited, jmRtcSession);
            }
            L.e(TAG, "onCallOtherUserInvited invoked!. session = " + jmRtcSession + " from user = " + fromUserInfo + " invited user = " + invited + "通话中有其他人被邀请");
        }

        @Override
        public void onCallConnected(JMRtcSession jmRtcSession, SurfaceView surfaceView) {
            super.onCallConnected(jmRtcSession, surfaceView);
            mMYInfo = JMessageClient.getMyInfo();
            // The surface given on connect is the local camera view; the remote one only arrives
            // in onCallMemberJoin.
            mLocalSurfaceView = surfaceView;
            shouldMinimize = true;
            CallRingingUtil.getInstance().stopRinging();
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallConnected(jmRtcSession, surfaceView);
            }
            Log.d(TAG, "onCallConnected invoked!. session = " + jmRtcSession + " localSerfaceView = " + surfaceView + "通话连接已建立");
        }

        @Override
        public void onCallMemberJoin(UserInfo joinedUserInfo, SurfaceView remoteSerfaceView) {
            super.onCallMemberJoin(joinedUserInfo, remoteSerfaceView);
            // A joining member counts as an answered call, also on the caller's side, where
            // acceptCall never runs.
            isAcceptCall = true;
            mRemoteSurfaceView = remoteSerfaceView;
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallMemberJoin(joinedUserInfo, remoteSerfaceView);
            }
            Log.d(TAG, "onCallMemberJoin invoked!. joined user  = " + joinedUserInfo + " remoteSerfaceView = " + remoteSerfaceView + "有其他人加入通话");
            // The chat socket goes to the chat server and room of the call's info, so it is opened
            // once the answer is saved.
            ImHttpUtil.turnVideo(mTouInfo, new CommonCallback<RTCInfo>() {
                @Override
                public void callback(RTCInfo rtcInfo) {
                    JMRtcManager.this.rtcInfo = rtcInfo;
                    // An existing socket is reused, so a second join calls connect again on the
                    // same client. The fixed address is used when turnVideo gives null.
                    if (mSocketClient == null) {
                        mSocketClient = new SocketClient(rtcInfo==null?"https://chat.example:19969":rtcInfo.getChatserver(), simpleSocketListener);
                    }
                    mSocketClient.connect(getRoomId());
                }
            });
        }

        @Override
        public void onPermissionNotGranted(String[] permissions) {
            if (mJmrtcListener != null) {
                mJmrtcListener.onPermissionNotGranted(permissions);
            }
            // Logs only the number of denied permissions.
            Log.d(TAG, "[onPermissionNotGranted] permission = " + permissions.length);
            // Stops ringing but does not hang up the call.
            CallRingingUtil.getInstance().stopRinging();
        }

        @Override
        public void onCallMemberOffline(UserInfo leaveUserInfo, JMRtcClient.DisconnectReason disconnectReason) {
            super.onCallMemberOffline(leaveUserInfo, disconnectReason);
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallMemberOffline(leaveUserInfo, disconnectReason);
            }
        }

        @Override
        public void onCallDisconnected(JMRtcClient.DisconnectReason reason) {
            super.onCallDisconnected(reason);
            mMYInfo = JMessageClient.getMyInfo();
            CallRingingUtil.getInstance().stopRinging();
            // callHangUp clears the peer, rtcInfo and the socket before the outside listener is
            // told. The floating window is removed later on the UI thread, so it may still be
            // showing at that point.
            callHangUp();
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallDisconnected(reason);
            }
            L.e(TAG, "本地通话连接断开" + reason);
        }

        @Override
        public void onCallError(int errorCode, String desc) {
            super.onCallError(errorCode, desc);
            shouldMinimize = false;
            CallRingingUtil.getInstance().stopRinging();
            callHangUp();
            if (mJmrtcListener != null) {
                mJmrtcListener.onCallError(errorCode, desc);
            }
            L.e(TAG, "onCallError invoked!. errCode = " + errorCode + " desc = " + desc + "通话发生错误");
        }

        @Override
        public void onRemoteVideoMuted(UserInfo user, boolean isMuted) {
            super.onRemoteVideoMuted(user, isMuted);
            if (mJmrtcListener != null) {
                mJmrtcListener.onRemoteVideoMuted(user, isMuted);
            }
            L.e(TAG, "onRemoteVideoMuted invoked!. remote user = " + user + " isMuted = " + isMuted);
        }
    };

    /**
     * With overlay permission already granted, this shows the floating window and finishes the
     * activity. Otherwise it only requests the permission and toasts the result; the window is not
     * shown and the activity stays open.
     */
    public void showCallMinimize(Activity activity) {
        // Cleared before the permission check, so it is false whichever branch runs.
        JMRtcManager.shouldMinimize = false;
        JMRtcManager.checkingOverlaysPermission = true;
        if (XXPermissions.isGranted(activity, "android.permission.SYSTEM_ALERT_WINDOW")) {
            showCallMinimizeV2();
            activity.finish();
            return;
        }
        XXPermissions.with(activity)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        ToastUtil.show("现在可以正常显示悬浮窗了");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtil.show("悬浮窗可能无法正常显示");
                    }
                });
    }

    /**
     * Both surfaces are first detached by clearing every child of their parents, which also
     * removes any sibling views there. The surfaces themselves are kept so the call screen can
     * attach them again on resume.
     */
    private void showCallMinimizeV2() {
        if (mLocalSurfaceView != null && mLocalSurfaceView.getParent() != null) {
            ((ViewGroup) mLocalSurfaceView.getParent()).removeAllViews();
        }
        if (mRemoteSurfaceView != null && mRemoteSurfaceView.getParent() != null) {
            ((ViewGroup) mRemoteSurfaceView.getParent()).removeAllViews();
        }
        // 初始化小窗口应有权限
        mMinimizeWindow = new XToast<>(CommonAppContext.getInstance())
                .setContentView(R.layout.rc_voip_float_box)
                .setGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                .setYOffset(200)
                .setDraggable(new SpringDraggable())
                .setOnClickListener(R.id.btn_floating, new XToast.OnClickListener<View>() {
                    @Override
                    public void onClick(XToast<?> toast, View view) {
                        Context context = CommonAppContext.getInstance();
                        Intent intent = new Intent(context, SingleCallActivity.class);
                        intent.putExtra("callAction", RongCallAction.ACTION_RESUME_CALL.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        toast.startActivity(intent);
                        toast.recycle();
                    }
                });
        mMinimizeWindow.show();
    }

    /**
     * Swaps which surface getLargerView and getMiniView return.
     */
    public void setMiniClick() {
        miniClick = !miniClick;
    }

    /**
     * Drops only the surface references and the swap flag; the engine and the socket are left
     * alone.
     */
    public void handIpRelease() {
        miniClick = false;
        mLocalSurfaceView = null;
        mRemoteSurfaceView = null;
    }

    /**
     * Works like tapping the floating button, and does so only while the window is showing; with
     * no window it does nothing.
     */
    public void processMinimize() {
        if (mMinimizeWindow != null && mMinimizeWindow.isShowing()) {
            Context context = CommonAppContext.getInstance();
            Intent intent = new Intent(context, SingleCallActivity.class);
            intent.putExtra("callAction", RongCallAction.ACTION_RESUME_CALL.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mMinimizeWindow.startActivity(intent);
            mMinimizeWindow.recycle();
        }
    }

    /**
     * Chat socket events. Connect and disconnect are only logged; each gift is posted again as a
     * GiftEvent on the default EventBus.
     */
    SimpleSocketListener simpleSocketListener = new SimpleSocketListener() {
        @Override
        public void onConnect(boolean b) {
            super.onConnect(b);
            L.e(TAG, "Socket -- onConnect"+b);
        }

        @Override
        public void onDisConnect() {
            super.onDisConnect();
            L.e(TAG, "Socket -- onDisConnect");
        }

        @Override
        public void onSendGift(LiveReceiveGiftBean giftBean) {
            L.e(TAG, "Socket -- onDisConnect"+giftBean);
            EventBus.getDefault().post(new GiftEvent(giftBean));
        }
    };

    //接受通话
    public void acceptCall() {
        // Asynchronous; isAcceptCall is set only when the engine answers with code 0.
        JMRtcClient.getInstance().accept(new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                Log.e(TAG, "接听通话 code = " + code + " msg = " + message);
                if (code == 0) {
                    isAcceptCall = true;
                }
            }
        });
    }

    /**
     * True only when saved info exists and its isattent equals "1"; any other value, or no info,
     * gives false.
     */
    public boolean isFollow() {
        if (rtcInfo == null) {
            return false;
        }
        return "1".equals(rtcInfo.getIsattent());
    }

    /**
     * A member join overwrites this with the turnVideo result, and callHangUp sets it to null.
     */
    public void saveRtcInfo(RTCInfo rtcInfo) {
        this.rtcInfo = rtcInfo;
    }

    /**
     * If the peer's ROOMID extra is "r1", the result is "r1" even when rtcInfo has another room.
     * If the extra is empty, rtcInfo's room is used; with neither present the result is null.
     */
    public String getRoomId() {
        if (mTouInfo != null && !CommonUtils.isEmpty(mTouInfo.getExtra(ImMessageUtil.ROOMID))) {
            return mTouInfo.getExtra(ImMessageUtil.ROOMID);
        }
        if (rtcInfo != null) {
            return rtcInfo.getRoomId();
        }
        return null;
    }

    /**
     * Prefers the profile nickname from rtcInfo, then the peer's IM nickname, and returns "" when
     * neither exists.
     */
    public String getUserName() {
        if (rtcInfo != null && rtcInfo.getpInfo() != null) {
            return rtcInfo.getpInfo().getUserNicename();
        }
        if (mTouInfo != null) {
            return mTouInfo.getNickname();
        }
        return "";
    }

    /**
     * Same order as getUserName: the rtcInfo avatar, then the peer's PORTRAIT extra, then "".
     */
    public String getPortrait() {
        if (rtcInfo != null && rtcInfo.getpInfo() != null) {
            return rtcInfo.getpInfo().getAvatar();
        }
        if (mTouInfo != null) {
            return mTouInfo.getExtra(ImMessageUtil.PORTRAIT);
        }
        return "";
    }

    /**
     * rtcInfo comes first here, unlike getPid; the fallback is the peer's IM user name, then "".
     */
    public String getID() {
        if (rtcInfo != null && rtcInfo.getpInfo() != null) {
            return rtcInfo.getpInfo().getId();
        }
        if (mTouInfo != null) {
            return mTouInfo.getUserName();
        }
        return "";
    }

    /**
     * Opposite order to getID: a non-empty IM user name wins over rtcInfo's profile id, and the
     * result is null rather than "" when neither exists.
     */
    public String getPid() {
        if (mTouInfo != null && !CommonUtils.isEmpty(mTouInfo.getUserName())) {
            return mTouInfo.getUserName();
        }
        if (rtcInfo != null && rtcInfo.getpInfo() != null) {
            return rtcInfo.getpInfo().getId();
        }
        return null;
    }

    /**
     * Null until a member joins and the call info has been fetched, and again after callHangUp.
     */
    public SocketClient getSocket() {
        return mSocketClient;
    }
}
