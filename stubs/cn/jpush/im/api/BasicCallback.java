// Stand-in for the IM client's result callback (the real SDK is not served): code 0 is success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int code, String desc);
}
