// Stand-in for the JMessage IM client (a sign-in and messaging service that is not served): the
// host signs its user in with login(), and every name looked up gets one record in a local
// directory.
package cn.jpush.im.android.api;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public class JMessageClient {
    private static final Map<String, UserInfo> sUsers = new HashMap<>();
    private static Context sContext;
    private static UserInfo sMyInfo;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.gotResult(801003, "invalid user name or password");
            return;
        }
        // Any non-empty password succeeds, and the user is created on demand, unlike the JMessage
        // service, which checks the account on its server.
        sMyInfo = user(userName);
        callback.gotResult(0, "success");
    }

    public static UserInfo getMyInfo() {
        return sMyInfo;
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.gotResult(898002, "user not exist", null);
        } else {
            callback.gotResult(0, "success", user(userName));
        }
    }

    private static UserInfo user(String userName) {
        UserInfo info = sUsers.get(userName);
        if (info == null) {
            info = new UserInfo(sUsers.size() + 1, userName, userName, new HashMap<String, String>());
            sUsers.put(userName, info);
        }
        return info;
    }
}
