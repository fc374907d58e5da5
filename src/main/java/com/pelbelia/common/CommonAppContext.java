/*
 * Acts as the application object. It publishes itself as a static instance for code without a
 * Context, then initialises ToastUtils, JMessageClient and JMRtcManager in that order.
 */
package com.pelbelia.common;

import android.app.Application;

import cn.jpush.im.android.api.JMessageClient;

import com.hjq.toast.ToastUtils;
import com.pelbelia.jpush.utils.JMRtcManager;

public class CommonAppContext extends Application {
    private static CommonAppContext sInstance;

    public static CommonAppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the inits below, so anything they trigger that calls getInstance() gets this
        // object.
        sInstance = this;
        ToastUtils.init(this);
        JMessageClient.init(this);
        JMRtcManager.getInstance().init(false);
    }
}
