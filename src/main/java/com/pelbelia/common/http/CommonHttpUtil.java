/*
 * Builds GET requests to the backend and parses their JSON replies. fetch() is the blocking core
 * and is also called directly from background threads. request() runs fetch() on a new thread,
 * then moves the outcome to the main thread through a handler on the main looper, either to the
 * callback or to a toast. setAttention() builds the follow toggle on request() and broadcasts the
 * result.
 */
package com.pelbelia.common.http;

import android.os.Handler;
import android.os.Looper;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.R;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/** Requests to the backend at the app's api_url, with the signed-in uid and token. */
public class CommonHttpUtil {
    /**
     * Bound to the main looper, so posted callbacks and toasts run on the UI thread whichever
     * thread posts them.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Answers the reply: code 0 and its info, or another code and msg. */
    public static JSONObject fetch(String method, String... params) throws IOException, JSONException {
        CommonAppConfig config = CommonAppConfig.getInstance();
        // Every request carries the stored uid and token, URL-encoded; when signed out, both are
        // sent as empty values.
        StringBuilder url = new StringBuilder(CommonAppContext.getInstance().getString(R.string.api_url))
                .append(method).append("?uid=").append(URLEncoder.encode(config.getUid(), "UTF-8"))
                .append("&token=").append(URLEncoder.encode(config.getToken(), "UTF-8"));
        // params must alternate name and value, so their count must be even. For example,
        // ("touid", "7") appends &touid=7. Names are appended as given and only values are
        // encoded.
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Reads the whole body as UTF-8. An HTTP error status surfaces here as an IOException from
        // getInputStream.
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } finally {
            // Runs after the stream is closed, whether parsing succeeded or threw.
            conn.disconnect();
        }
    }

    /** Fetches off the main thread; the info of a good reply goes to callback on the main thread, a failure to a toast. */
    public static void request(final String method, final CommonCallback<JSONObject> callback, final String... params) {
        // Each call starts its own thread, because fetch() blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    final JSONObject reply = fetch(method, params);
                    // getInt throws JSONException when code is missing, which takes the same toast
                    // path as any other failure.
                    if (reply.getInt("code") == 0) {
                        // callback may be null for fire-and-forget requests such as
                        // ImHttpUtil.hangUp.
                        if (callback != null) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes info as it is; if the reply has no info object, the
                                    // callback receives null.
                                    callback.callback(reply.optJSONObject("info"));
                                }
                            });
                        }
                        // Returning here skips the error toast, so a good reply with no callback
                        // ends silently.
                        return;
                    }
                    msg = reply.optString("msg");
                } catch (IOException | JSONException e) {
                    msg = e.toString();
                }
                // Reached by both a nonzero code and an exception. For example, code 1 with msg
                // "busy" logs and toasts "busy".
                L.e(method, msg);
                // A final copy, so that the anonymous Runnable can capture it.
                final String toast = msg;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(toast);
                    }
                });
            }
        }).start();
    }

    /** Toggles following touid; the new state goes to callback and, as a FollowEvent, to every screen. */
    public static void setAttention(String tag, final String touid, final CommonCallback<Integer> callback) {
        request("setAttent", new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject info) {
                // Runs on the main thread; a missing isattent reads as 0.
                int isAttention = info.optInt("isattent");
                // Unlike request(), this callback is called without a null check, so it must not
                // be null.
                callback.callback(isAttention);
                // Posted after the callback, so the caller's own view updates first and other
                // subscribers hear it next.
                EventBus.getDefault().post(new FollowEvent(touid, isAttention));
            }
        }, "touid", touid);
    }
}
