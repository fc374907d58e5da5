// Stand-in for the IM client's user record (the real SDK is not served): a plain record made by
// the IM and RTC stand-ins and by the remote party's entries.
package cn.jpush.im.android.api.model;

import java.util.Map;

public class UserInfo {
    private final long userID;
    private final String userName;
    private final String nickname;
    private final Map<String, String> extras;

    public UserInfo(long userID, String userName, String nickname, Map<String, String> extras) {
        this.userID = userID;
        this.userName = userName;
        this.nickname = nickname;
        this.extras = extras;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return userName;
    }
}
