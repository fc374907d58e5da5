/*
 * Runs the screen for a one-to-one audio or video call on the JMRtc client. The static launchers
 * start it through an implicit intent that carries a callAction extra: an outgoing call also
 * carries an RTCInfo parcel, and an incoming call does not. main() reads that action, takes the
 * peer's details from the RTCInfo or from JMRtcManager's call info, and chooses which panels to
 * show. jmRtcListener, registered with JMRtcManager, receives session events: the local
 * SurfaceView goes into the small container, the remote one goes full-size into the large
 * container, and a disconnect or a peer leaving closes the activity. The call status lives in a
 * static field that viewStateChanged() reads, and EventBus delivers gift and follow events on the
 * main thread between registration in main() and unregistration in onDestroy().
 */
package com.pelbelia.jpush.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import cn.jiguang.jmrtc.api.JMRtcClient;
import cn.jiguang.jmrtc.api.JMRtcListener;
import cn.jiguang.jmrtc.api.JMRtcSession;
import cn.jiguang.jmrtc.api.JMSignalingMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.opensource.svgaplayer.SVGAImageView;
import com.pelbelia.beauty.interfaces.IBeautyViewHolder;
import com.pelbelia.beauty.views.BeautyViewHolder;
import com.pelbelia.beauty.views.SimpleBeautyViewHolder;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.bean.GiftBean;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.CommonUtils;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.XPopUtil;
import com.pelbelia.jpush.R;
import com.pelbelia.jpush.bean.RTCInfo;
import com.pelbelia.jpush.event.GiftEvent;
import com.pelbelia.jpush.gift.LiveGiftDialogFragment;
import com.pelbelia.jpush.persenter.LiveGiftAnimPresenter;
import com.pelbelia.jpush.rtc.AudioPlayManager;
import com.pelbelia.jpush.rtc.CallKitUtils;
import com.pelbelia.jpush.rtc.PushNotificationMessage;
import com.pelbelia.jpush.rtc.RongCallAction;
import com.pelbelia.jpush.socket.SocketChatUtil;
import com.pelbelia.jpush.utils.ImMessageUtil;
import com.pelbelia.jpush.utils.JMRtcManager;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

public class SingleCallActivity extends BaseCallActivity implements View.OnClickListener {
    /**
     * Status codes are only compared for equality, in viewStateChanged() and where listener
     * callbacks assign them.
     */
    private static final int CALL_WAITING = 1;
    private static final int CALLING = 2;
    private static final int HANG_UP = 3;
    /**
     * Static, so the value outlives an activity instance. main() assigns it only on the resume
     * path, so a new incoming or outgoing screen starts with whatever value the previous call left
     * until onCallConnected sets CALLING.
     */
    private static int mCurrentStatus = CALL_WAITING;
    /**
     * Maps a user ID to that user's video surface. onCallConnected adds the own surface under the
     * own ID, onCallMemberJoin adds each remote surface, and handUp looks up the leaving user here
     * to decide whether to clear the containers.
     */
    LongSparseArray<SurfaceView> surfaceViewCache = new LongSparseArray<>();
    /**
     * Full-size params used whenever a surface is placed in the large container, on the resume
     * path and when the previews are swapped.
     */
    RelativeLayout.LayoutParams mLargeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private FrameLayout mSPreviewContainer;
    private RelativeLayout mLPreviewContainer;
    private View rcHandup;//接通后的挂断按钮
    private LinearLayoutCompat mCallingBelowView;//接通后的页面
    private View mRvIncomeCall;
    private TextView tvWaitting;
    private View mRvUserInfo;
    private ImageView ivPortrait;
    private TextView tvUserName;
    private ImageView ivTopPortrait;
    private TextView tvTopUserName;
    private ImageView btnFollow;
    private RelativeLayout mRvCallingTobpar;
    private TextView mTvUserID;
    private RongCallAction callAction;
    private String uid;
    private String touid;
    private String username, portrait;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    private RelativeLayout mRootView;
    private ViewGroup mGiftGroup;
    private LiveGiftAnimPresenter mLiveGiftAnimPresenter;
    private String mGiftListJson;
    private IBeautyViewHolder mLiveBeautyViewHolder;
    private ValueAnimator mFollowAnimator;
    /**
     * Set and cleared by the follow animator's listener. clickFollow() returns early while it is
     * true, so taps during the one-second animation send no further follow request.
     */
    private boolean mFollowAnimatorPlaying;
    /**
     * mFollowDrawable replaces the button image just before the follow animation starts.
     */
    private Drawable mFollowDrawable, mUnFollowDrawable;

    // 当前是否处于静音状态
    private final boolean muted = false;
    // 当前是否开启免提模式
    private final boolean handFree = false;

    /**
     * 判断环境是否正常
     */
    private static boolean checkEnvironment(Context context, JMSignalingMessage.MediaType mediaType) {
        // Both launchers stop if this returns false. As written it returns true for every context
        // and media type, so they always go on to start the activity.
        return true;
    }

    /**
     * Returns true and shows a toast when JMRtcClient already holds a session. The toast text is
     * the audio or video variant, picked from that session's media type. Returns false with no
     * toast when there is no session.
     */
    public static boolean isInVoipCall(Context context) {
        JMRtcSession session = JMRtcClient.getInstance().getSession();
        if (session != null) {
            Toast.makeText(context, session.getMediaType() == JMSignalingMessage.MediaType.AUDIO ? context.getResources().getString(R.string.rc_voip_call_audio_start_fail) : context.getResources().getString(R.string.rc_voip_call_video_start_fail), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * 接听来电
     */
    public static void incomeCall(Context context, JMSignalingMessage.MediaType mediaType) {
        if (!checkEnvironment(context, mediaType)) {
            return;
        }

        // setPackage limits resolution of the implicit action to this app. FLAG_ACTIVITY_NEW_TASK
        // is required by Android when the context passed in is not an Activity.
        Intent intent = new Intent("teddy.shop.intent.action.voip.SINGLEVIDEO");
        // No rtcinfo extra is sent here, so main() falls back to JMRtcManager's call info for the
        // caller's name, portrait and ID.
        intent.putExtra("callAction", RongCallAction.ACTION_INCOMING_CALL.getName());
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
    开启音视频通话
     */
    public static void startSingleCall(final Context context, RTCInfo rtcInfo, JMSignalingMessage.MediaType mediaType) {
        if (!checkEnvironment(context, mediaType)) {
            return;
        }

        Intent intent = new Intent("teddy.shop.intent.action.voip.SINGLEVIDEO");
        // The RTCInfo parcel carries the callee's profile. main() reads it back with
        // getParcelableExtra and prefers it over JMRtcManager's call info.
        intent.putExtra("conversationType", PushNotificationMessage.ConversationType.PRIVATE.getName().toLowerCase());
        intent.putExtra("rtcinfo", rtcInfo);
        // main() parses this string with RongCallAction.valueOf. That throws
        // IllegalArgumentException unless the string equals a constant's name exactly, and
        // NullPointerException when the extra is absent.
        intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    //---------------------UI界面相关--------------------------------使用加载的UI-------------------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_activity_single_call;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        super.main(savedInstanceState);
        // Must stay paired with the unregister call in onDestroy(), or EventBus keeps a reference
        // to the finished activity and goes on delivering events to it.
        EventBus.getDefault().register(this);
        mRvCallingTobpar = findViewById(R.id.rv_calling_topbar);
        // The status bar becomes transparent with light icons. titleBarMarginTop pushes the
        // in-call top bar down by the status bar height so the bar is not drawn under it.
        ImmersionBar.with(this).statusBarDarkFont(false)
                .titleBarMarginTop(mRvCallingTobpar)
                .transparentStatusBar()
                .init();

        // Stops whatever AudioPlayManager is playing before the call screen takes over audio.
        AudioPlayManager.getInstance().stopPlay();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
            // Requests transient focus on the music stream. The listener ignores focus changes,
            // but the same instance is kept in a field because onDestroy() needs it to abandon
            // this request.
            audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        L.e("initUserView ---main ");
        mFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_video_follow_1);
        mUnFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_video_follow_0);

        // Kept false while this screen is in front. onCallConnected sets it true and
        // onCallDisconnected resets it to false.
        CallKitUtils.shouldShowFloat = false;
        // Registers before any call event can arrive. jmRtcListener is a field initializer, so it
        // is already constructed when main() runs.
        JMRtcManager.getInstance().setJmRtcListener(jmRtcListener);
        Intent intent = getIntent();
        callAction = RongCallAction.valueOf(intent.getStringExtra("callAction"));
        RTCInfo rtcInfo = intent.getParcelableExtra("rtcinfo");

        // touid is filled only when the RTCInfo has a dial ID. Both this line and the later block
        // assume getpInfo() is non-null whenever rtcInfo is.
        if (rtcInfo != null && rtcInfo.getDialId() != null) {
            touid = rtcInfo.getpInfo().getId();
        }

        mRootView = findViewById(R.id.root_view);
        mGiftGroup = findViewById(R.id.gift_group_1);
        rcHandup = findViewById(R.id.rc_voip_call_hang_up);//直接挂断按钮
        mLPreviewContainer = findViewById(R.id.rc_voip_call_large_preview);
        mSPreviewContainer = findViewById(R.id.rc_voip_call_small_preview);
        findViewById(R.id.iv_calling_switch_caramel).setOnClickListener(this);
        findViewById(R.id.btn_calling_hang_up).setOnClickListener(this);
        findViewById(R.id.rc_voip_call_minimize).setOnClickListener(this);
        findViewById(R.id.rc_voip_call_hang_up2).setOnClickListener(this);//接听中挂断
        findViewById(R.id.rc_voip_call_hang_answer).setOnClickListener(this);

        mCallingBelowView = findViewById(R.id.calling_below_view);
        findViewById(R.id.rv_avatar).setOnClickListener(this);
        mRvIncomeCall = findViewById(R.id.rv_incomeing_call);

        tvWaitting = findViewById(R.id.tv_call_waitting);
        RelativeLayout mRvCallOutgoing = findViewById(R.id.rv_call_outgoing);
        mRvUserInfo = findViewById(R.id.rv_user_info);
        ivPortrait = findViewById(R.id.iv_portrait);
        tvUserName = findViewById(R.id.tv_user_name);

        ivTopPortrait = findViewById(R.id.iv_top_portrait);
        tvTopUserName = findViewById(R.id.tv_top_user_name);
        ivPortrait = findViewById(R.id.iv_portrait);
        tvUserName = findViewById(R.id.tv_user_name);
        mTvUserID = findViewById(R.id.tv_userid);//对方rtcid
        btnFollow = findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);
        findViewById(R.id.iv_calling_gift).setOnClickListener(this);
        findViewById(R.id.iv_calling_meiyan).setOnClickListener(this);

        // If neither source is present, username, portrait and uid stay null. initUserView() reads
        // its display values from JMRtcManager, not from these fields.
        if (rtcInfo != null) {//主动呼叫用rtcinfo
            username = rtcInfo.getpInfo().getUserNicename();
            portrait = rtcInfo.getpInfo().getAvatar();
            uid = rtcInfo.getpInfo().getId();
        } else if (JMRtcManager.getInstance().getCallInfo() != null) {//被动呼叫
            username = JMRtcManager.getInstance().getCallInfo().getNickname();
            portrait = JMRtcManager.getInstance().getCallInfo().getExtra(ImMessageUtil.PORTRAIT);
            uid = JMRtcManager.getInstance().getCallInfo().getUserName();
        }

        // Resuming an already-connected call: the status is forced to CALLING so the in-call
        // controls show at once. The large and small surfaces kept by JMRtcManager are then
        // re-attached. A missing surface only produces a toast and leaves that container empty.
        if (RongCallAction.ACTION_RESUME_CALL.equals(callAction)) {
            mCurrentStatus = CALLING;
            viewStateChanged();
            if (JMRtcManager.getInstance().getLargerView() != null) {
                mLPreviewContainer.setLayoutParams(mLargeLayoutParams);
                mLPreviewContainer.addView(JMRtcManager.getInstance().getLargerView(), mLargeLayoutParams);
            } else {
                ToastUtil.show("获取摄像头视图失败");
            }
            if (JMRtcManager.getInstance().getMiniView() != null) {
                mSPreviewContainer.addView(JMRtcManager.getInstance().getMiniView());
            } else {
                ToastUtil.show("获取摄像头视图失败");
            }
        } else {
            // Outgoing shows the peer card with the waiting text. Incoming hides the waiting text
            // and the outgoing controls and shows the answer panel. Any other action changes
            // nothing here.
            if (RongCallAction.ACTION_OUTGOING_CALL.equals(callAction)) {
                mRvUserInfo.setVisibility(View.VISIBLE);
            } else if (RongCallAction.ACTION_INCOMING_CALL.equals(callAction)) {
                tvWaitting.setVisibility(View.GONE);
                mRvCallOutgoing.setVisibility(View.GONE);
                mRvIncomeCall.setVisibility(View.VISIBLE);
            }
        }
        initUserView(username, portrait);
        // Tapping the small preview swaps the two video surfaces. Each container is expected to
        // hold one SurfaceView child. With either container empty nothing is swapped. Any
        // exception is caught and only printed.
        mSPreviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SurfaceView mS = (SurfaceView) mSPreviewContainer.getChildAt(0);
                    SurfaceView mL = (SurfaceView) mLPreviewContainer.getChildAt(0);
                    if (mS == null || mL == null) {
                        return;
                    }
                    // Both containers are emptied before re-adding, because a view that still has
                    // a parent cannot be added to another container without an
                    // IllegalStateException.
                    mLPreviewContainer.removeAllViews();
                    mSPreviewContainer.removeAllViews();
                    // The surface moving to full size has both z-order flags cleared so it draws
                    // underneath. The one moving into the small box has them set so it stays
                    // visible above the full-screen surface.
                    mS.setZOrderOnTop(false);
                    mS.setZOrderMediaOverlay(false);
                    mLPreviewContainer.addView(mS, mLargeLayoutParams);
                    mL.setZOrderOnTop(true);
                    mL.setZOrderMediaOverlay(true);
                    mSPreviewContainer.addView(mL);
                    // Tells JMRtcManager that the previews were swapped.
                    JMRtcManager.getInstance().setMiniClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rcHandup.setOnClickListener(this);
    }


    //---------------------------------------音视频相关--------------监听类---记录类--------------------------
    /*
    通话状态监听
     */
    JMRtcListener jmRtcListener = new JMRtcListener() {
        // Shadows the activity's field of the same name. It is used only for the remote surface in
        // onCallMemberJoin.
        final RelativeLayout.LayoutParams mLargeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void onEngineInitComplete(int errCode, String desc) {
            super.onEngineInitComplete(errCode, desc);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onCallOutgoing(JMRtcSession callSession) {
            super.onCallOutgoing(callSession);
            L.e(TAG, "onCallOutgoing invoked!. session = " + callSession + "通话已播出");
        }

        @Override
        public void onCallInviteReceived(JMRtcSession session) {
            super.onCallInviteReceived(session);
            L.e(TAG, "onCallInviteReceived invoked!. session = " + session + "收到通话邀请");
        }

        @Override
        public void onCallOtherUserInvited(UserInfo fromUserInfo, List<UserInfo> invited, JMRtcSession session) {
            super.onCallOtherUserInvited(fromUserInfo, invited, session);
            L.e(TAG, "onCallOtherUserInvited invoked!. session = " + session + " from user = " + fromUserInfo + " invited user = " + invited + "通话中有其他人被邀请");
        }

        @Override
        public void onCallConnected(JMRtcSession session, SurfaceView localSerfaceView) {
            super.onCallConnected(session, localSerfaceView);
            // On connect the floating window is allowed and CallKitUtils marks the call as dialled
            // and connected. onCallDisconnected later resets callConnected and shouldShowFloat but
            // leaves isDial as it is.
            CallKitUtils.shouldShowFloat = true;
            CallKitUtils.isDial = true;
            CallKitUtils.callConnected = true;
            mCurrentStatus = CALLING;
            Log.d(TAG, "onCallConnected invoked!. session = " + session + " localSerfaceView = " + localSerfaceView + "通话连接已建立");
            UserInfo myInfo = JMessageClient.getMyInfo();
            // Caches the local surface under the logged-in user's ID. JMessageClient.getMyInfo()
            // must be non-null here, or this line throws.
            surfaceViewCache.append(myInfo.getUserID(), localSerfaceView);
            // Both flags are set so the small local preview draws over the full-screen remote
            // surface.
            localSerfaceView.setZOrderMediaOverlay(true);
            localSerfaceView.setZOrderOnTop(true);
            mSPreviewContainer.addView(localSerfaceView);
            // With status CALLING, viewStateChanged() hides the waiting, peer card and answer
            // panels and shows the top bar and bottom controls.
            viewStateChanged();
        }

        @Override
        public void onCallMemberJoin(UserInfo joinedUserInfo, SurfaceView remoteSerfaceView) {
            super.onCallMemberJoin(joinedUserInfo, remoteSerfaceView);

            Log.e(TAG, "onCallMemberJoin invoked!. joined user  = " + joinedUserInfo + " remoteSerfaceView = " + remoteSerfaceView + "有其他人加入通话");
            // Only the surface is placed here. The status is set afterwards and viewStateChanged()
            // is not called, so the panels change only through onCallConnected.
            surfaceViewCache.append(joinedUserInfo.getUserID(), remoteSerfaceView);
            mLPreviewContainer.setLayoutParams(mLargeLayoutParams);
            mLPreviewContainer.addView(remoteSerfaceView, mLargeLayoutParams);
            mCurrentStatus = CALLING;
        }

        @Override
        public void onPermissionNotGranted(String[] permission) {
            // Logs only the number of permissions denied. The call is not ended from here.
            Log.e(TAG, "[onPermissionNotGranted] permission = " + permission.length);
        }

        @Override
        public void onCallMemberOffline(UserInfo leaveUserInfo, JMRtcClient.DisconnectReason reason) {
            super.onCallMemberOffline(leaveUserInfo, reason);
            // Any member going offline ends the whole call. The toast shows first, then handUp()
            // receives that user so its cached surface is removed and the containers are cleared.
            mCurrentStatus = HANG_UP;
            L.e(TAG, "onCallMemberOffline invoked!. leave user = " + leaveUserInfo + " reason = " + reason + "有人退出通话");
            ToastUtils.show(getString(R.string.rtc_disconnect_reason1));
            handUp(leaveUserInfo);


        }

        @Override
        public void onCallDisconnected(JMRtcClient.DisconnectReason reason) {
            super.onCallDisconnected(reason);
            // Does not call hangup or JMRtcManager.callHangUp(). It only marks HANG_UP, resets the
            // CallKitUtils flags and finishes the activity.
            mCurrentStatus = HANG_UP;

            CallKitUtils.callConnected = false;
            CallKitUtils.shouldShowFloat = false;
            L.e(TAG, "onCallDisconnected invoked!. reason = " + reason + "本地通话连接断开");
            finish();
        }

        @Override
        public void onCallError(int errCode, String desc) {
            super.onCallError(errCode, desc);
            L.e(TAG, "onCallError invoked!. errCode = " + errCode + " desc = " + desc + "通话发生错误");
            // The error code goes to processError(), which decides whether the call is ended.
            processError(errCode, desc);
        }

        @Override
        public void onRemoteVideoMuted(UserInfo user, boolean isMuted) {
            super.onRemoteVideoMuted(user, isMuted);
            L.e(TAG, "onRemoteVideoMuted invoked!. remote user = " + user + " isMuted = " + isMuted);
        }
    };

    /**
     * Order: minimize is turned off, an asynchronous hangup is sent whose callback only logs, then
     * the activity is finished and JMRtcManager is told. A null user (the hang-up buttons, error
     * 872002) stops there. Otherwise surface cleanup is posted for later.
     */
    private void handUp(UserInfo leaveUserInfo) {
        JMRtcManager.shouldMinimize = false;
        JMRtcClient.getInstance().hangup(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                Log.d(TAG, "挂断电话 code = " + status + " msg = " + desc);
            }
        });
        // finish() only schedules destruction, so callHangUp() and the cleanup below still run in
        // this same call.
        finish();
        JMRtcManager.getInstance().callHangUp();

        if (leaveUserInfo == null) {
            return;
        }
        // Runs on the UI thread after the current callback returns. Example: a peer with ID 42
        // leaves, surfaceViewCache.get(42) returns its surface, the entry is removed and both
        // containers are emptied. An ID that was never cached leaves the views untouched.
        mLPreviewContainer.post(new Runnable() {
            @Override
            public void run() {
                SurfaceView remoteSerfaceView = surfaceViewCache.get(leaveUserInfo.getUserID());
                if (remoteSerfaceView != null) {
                    surfaceViewCache.remove(leaveUserInfo.getUserID());
                    if (mSPreviewContainer != null) {
                        mSPreviewContainer.removeAllViews();
                    }
                    if (mLPreviewContainer != null) {
                        mLPreviewContainer.removeAllViews();
                    }
                }
            }
        });
    }

    private JMRtcSession callSession;

    /**
     * 视频的旋转角度
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // A front camera image is mirrored, so the angle is reversed. Example: mounted at 270
            // with the screen at 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
            result = (360 - result) % 360; // compensate the mirror.
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        // camera and isPreview belong to this callback object only. isPreview becomes true only
        // after startPreview() returns.
        private Camera camera;
        private boolean isPreview;

        //开始预览
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open() with no argument opens the first back-facing camera, while the
                // orientation below is computed for camera ID 0.
                camera = Camera.open();
                setCameraDisplayOrientation(SingleCallActivity.this, 0, camera);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                isPreview = true;
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                // Stop and release happen only when a preview was started, so a camera whose setup
                // threw before startPreview is not touched here.
                if (isPreview) {//如果播放中
                    camera.stopPreview();//停止播放
                    camera.release();//解锁照相机给后面用
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

    @Override
    public String onSaveFloatBoxState(Bundle bundle) {
        super.onSaveFloatBoxState(bundle);
        callSession = JMRtcClient.getInstance().getSession();
        if (this.callSession == null) {
            return null;
        } else {
            bundle.putBoolean("muted", muted);
            bundle.putBoolean("handFree", handFree);
            bundle.putInt("mediaType", this.callSession.getMediaType().getCode());

            return getIntent().getAction();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(GiftEvent e) {
        if (mLiveGiftAnimPresenter == null) {
            mLiveGiftAnimPresenter = new LiveGiftAnimPresenter(mContext, mRootView, (GifImageView) findViewById(R.id.gift_gif), (SVGAImageView) findViewById(R.id.gift_svga), mGiftGroup);
        }
        mLiveGiftAnimPresenter.showGiftAnim(e.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent e) {
        if (!CommonUtils.isEmpty(e.getToUid()) && e.getToUid().equals(JMRtcManager.getInstance().getPid())) {
            int isAttention = e.getIsAttention();
            JMRtcManager.getInstance().getRtcInfo().setIsattent(String.valueOf(isAttention));
            if (isAttention == 1) {
                btnFollow.setImageResource(0);
                btnFollow.setVisibility(View.GONE);
            } else {
                btnFollow.setImageResource(R.mipmap.icon_video_follow_0);
                btnFollow.setVisibility(View.VISIBLE);
            }
        }
        L.e("onFollowEvent --" + e.getIsAttention());
    }

    //----------------------------------事件处理---------------------------------------------------------------------------
    // 接听电话
    private void acceptCall() {
        // Only forwards the accept. The UI switches later, when onCallConnected arrives through
        // jmRtcListener.
        JMRtcManager.getInstance().acceptCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void openGiftWindow() {
        // The dialog gets the current peer's pid under the key "pid".
        LiveGiftDialogFragment fragment = new LiveGiftDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pid", JMRtcManager.getInstance().getPid());
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "LiveGiftDialogFragment");
    }

    /**
     * Type 2 gifts are sent with count, multiplier and eCount. Every other type goes through the
     * shorter overload with an empty last argument. Both are sent over JMRtcManager's socket.
     */
    public void sendGiftMessage(GiftBean bean, String giftID, String giftNum, int beishu, int eCount) {
        int type = bean.getType();

        if (type == 2) {
            SocketChatUtil.sendGiftMessage(JMRtcManager.getInstance().getSocket(), type, giftID, giftNum, beishu, eCount);
        } else {
            SocketChatUtil.sendGiftMessage(JMRtcManager.getInstance().getSocket(), type, giftID, "");
        }
        if (CommonAppConfig.getInstance().getUserBean() == null) {
        }

    }

    /**
     * A gift list JSON string is kept here. Within this class only the setter below writes it.
     */
    public String getGiftListJson() {
        return mGiftListJson;
    }

    public void setGiftListJson(String giftListJson) {
        mGiftListJson = giftListJson;
    }

    // 打开美颜弹窗
    public void beauty() {
        if (mLiveBeautyViewHolder == null) {
            if (CommonAppConfig.getInstance().isMhBeautyEnable()) {
                mLiveBeautyViewHolder = new BeautyViewHolder(mContext, mRootView);
            } else {
                mLiveBeautyViewHolder = new SimpleBeautyViewHolder(mContext, mRootView);
            }
            mLiveBeautyViewHolder.setVisibleListener(new IBeautyViewHolder.VisibleListener() {
                @Override
                public void onVisibleChanged(boolean visible) {
                }
            });
        }
        mLiveBeautyViewHolder.show();
    }

    /**
     * Display values come from JMRtcManager, not from the two parameters. On resume the large peer
     * card stays hidden, but the ID line, the top bar name, the portrait and the follow button are
     * always filled. When already following, the image is cleared and the visibility is left
     * unchanged.
     */
    private void initUserView(String username, String portrait) {
        L.e("initUserView ---initUserView  rv =" + mRvUserInfo);
        if (RongCallAction.ACTION_RESUME_CALL.equals(callAction)) {
            mRvUserInfo.setVisibility(View.GONE);
        } else {
            mRvUserInfo.setVisibility(View.VISIBLE);
            tvUserName.setText(JMRtcManager.getInstance().getUserName());
            ImgLoader.loadPortrait(CommonAppContext.getInstance(), CommonUtils.getImgUrl(JMRtcManager.getInstance().getPortrait()), R.mipmap.default_ico, ivPortrait);
        }
        mTvUserID.setText("ID:" + JMRtcManager.getInstance().getID());

        tvTopUserName.setText(JMRtcManager.getInstance().getUserName());
        if (JMRtcManager.getInstance().isFollow()) {
            btnFollow.setImageResource(0);
        } else {
            btnFollow.setImageResource(R.mipmap.icon_video_follow_0);
            btnFollow.setVisibility(View.VISIBLE);
        }
        ImgLoader.loadPortrait(CommonAppContext.getInstance(), CommonUtils.getImgUrl(JMRtcManager.getInstance().getPortrait()), R.mipmap.default_ico, ivTopPortrait);
    }

    /**
     * Only error code 872002 ends the call, via handUp(null). Any other code goes no further than
     * the listener's log line.
     */
    private void processError(int type, String description) {
        if (type == 872002) {
            handUp(null);
        }
    }

    /**
     * HANG_UP hides only the waiting text and the hang-up button, and leaves every other panel as
     * it was.
     */
    private void viewStateChanged() {
        if (mCurrentStatus == CALL_WAITING) {
            mCallingBelowView.setVisibility(View.GONE);
            mRvCallingTobpar.setVisibility(View.GONE);
            tvWaitting.setVisibility(View.VISIBLE);
            rcHandup.setVisibility(View.VISIBLE);
        } else if (mCurrentStatus == CALLING) {
            mCallingBelowView.setVisibility(View.VISIBLE);
            mRvCallingTobpar.setVisibility(View.VISIBLE);
            tvWaitting.setVisibility(View.GONE);
            mRvUserInfo.setVisibility(View.GONE);
            rcHandup.setVisibility(View.GONE);
            mRvIncomeCall.setVisibility(View.GONE);
        } else if (mCurrentStatus == HANG_UP) {
            tvWaitting.setVisibility(View.GONE);
            rcHandup.setVisibility(View.GONE);
        }
    }

    /**
     * 点击关注
     */
    private void clickFollow() {
        if (!CommonAppConfig.getInstance().isLogin()) {
            RouteUtil.forwardLogin(mContext);
            return;
        }
        if (mFollowAnimatorPlaying) {
            return;
        }
        if (CommonUtils.isEmpty(JMRtcManager.getInstance().getPid())) {
            ToastUtil.show("getPid empty");
            return;
        }
        CommonHttpUtil.setAttention(mTag, JMRtcManager.getInstance().getPid(), new CommonCallback<Integer>() {
            @Override
            public void callback(Integer isAttention) {
                JMRtcManager.getInstance().getRtcInfo().setIsattent(isAttention.toString());
                if (mFollowAnimator == null) {
                    initFollowAnimation();
                }
                btnFollow.setImageDrawable(mFollowDrawable);
                mFollowAnimator.start();
            }
        });
    }


    private void initFollowAnimation() {
        // Scale runs 1 to 1.4 to 0.2 over 1000 ms with ease-in-out. When it ends, a visible button
        // becomes INVISIBLE, keeping its layout space, and its scale is reset to 1 so a later show
        // appears at normal size.
        mFollowAnimator = ValueAnimator.ofFloat(1, 1.4f, 0.2f);
        mFollowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                btnFollow.setScaleX(fraction);
                btnFollow.setScaleY(fraction);
            }
        });
        mFollowAnimator.setDuration(1000);
        mFollowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mFollowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFollowAnimatorPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFollowAnimatorPlaying = false;
                if (btnFollow != null) {
                    if (btnFollow.getVisibility() == View.VISIBLE) {
                        btnFollow.setVisibility(View.INVISIBLE);
                    }
                    btnFollow.setScaleX(1f);
                    btnFollow.setScaleY(1f);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The audio focus request from main() is released with the same listener instance that was
        // used to request it.
        EventBus.getDefault().unregister(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through hang-up, a call event or
     * minimize.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // All three hang-up buttons share one confirmation dialog. Confirming calls handUp(null),
        // which ends the call without the per-user surface cleanup.
        if (v.getId() == R.id.rc_voip_call_hang_up || v.getId() == R.id.btn_calling_hang_up || v.getId() == R.id.rc_voip_call_hang_up2) {
            XPopUtil.showCommonPop(this, "是否结束视频", "是否结束本次一对一视频?", "取消", "确认结束", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    handUp(null);
                }
            });
        } else if (v.getId() == R.id.iv_calling_switch_caramel) {
            JMRtcClient.getInstance().switchCamera();
        } else if (v.getId() == R.id.rc_voip_call_minimize) {
            JMRtcManager.getInstance().showCallMinimize(this);
        } else if (v.getId() == R.id.rc_voip_call_hang_answer) {
            acceptCall();
        } else if (v.getId() == R.id.rv_avatar) {
            RouteUtil.forwardUserHome(this, JMRtcManager.getInstance().getPid());
        } else if (v.getId() == R.id.iv_calling_meiyan) {
            beauty();
        } else if (v.getId() == R.id.iv_calling_gift) {
            openGiftWindow();
        } else if (v.getId() == R.id.btn_follow) {
            clickFollow();
        }


    }

}
