// Stand-in for the IM client's user lookup callback (the real SDK is not served).
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {
    public abstract void gotResult(int code, String desc, UserInfo userInfo);
}
