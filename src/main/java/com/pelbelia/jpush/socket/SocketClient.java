/*
 * Runs a plain TCP connection to the host and port of the url's URI form. connect, send and
 * disConnect queue work on one single-thread executor, so writes go out in call order, and a send
 * queued after connect follows the room line. A separate thread reads newline-separated JSON until
 * the stream ends, pairing each SendGift message with its gift entry. Gifts, connect results and
 * the final disconnect all reach the listener on the main thread. After disConnect the client
 * cannot be reused.
 */
package com.pelbelia.jpush.socket;

import android.os.Handler;
import android.os.Looper;

import com.pelbelia.common.bean.LiveReceiveGiftBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The call's chat connection to the host and port of its url: a line of JSON a message, the first
 * line names the room to join.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private final String mUrl;
    private final SimpleSocketListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker runs connect, writes and close one at a time, in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Socket mSocket;
    /**
     * The cached gift list, filled on first lookup and touched only by the reader thread.
     */
    private JSONArray mGifts;

    public SocketClient(String url, SimpleSocketListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public void connect(final String roomId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed url throws IllegalArgumentException, as does a url without a
                    // port (-1) when passed to Socket; both are caught below like an I/O failure.
                    URI uri = URI.create(mUrl);
                    mSocket = new Socket(uri.getHost(), uri.getPort());
                    // The room id is the first line on the wire, ahead of any queued send.
                    write(roomId);
                    // Reading gets its own thread because readLine blocks and would otherwise hold
                    // up the executor's queued writes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read();
                        }
                    }).start();
                    // Posted after the reader starts, so onConnect may arrive after the first
                    // received message.
                    postConnect(true);
                } catch (IOException | IllegalArgumentException e) {
                    L.e(TAG, e.toString());
                    postConnect(false);
                }
            }
        });
    }

    /** Writes one message, after the connection is made. */
    public void send(final String message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(message);
                } catch (IOException e) {
                    L.e(TAG, e.toString());
                }
            }
        });
    }

    public void disConnect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSocket != null) {
                        mSocket.close();
                    }
                } catch (IOException e) {
                    L.e(TAG, e.toString());
                }
            }
        });
        // shutdown still runs the close queued above, but any later connect or send throws
        // RejectedExecutionException.
        mExecutor.shutdown();
    }

    private void write(String line) throws IOException {
        OutputStream out = mSocket.getOutputStream();
        // Each message ends with a newline to match the reader's line framing; for example, "abc"
        // goes out as "abc\n" in UTF-8.
        out.write((line + "\n").getBytes("UTF-8"));
        // Flushed so that each message leaves at once rather than waiting in a buffer.
        out.flush();
    }

    private void postConnect(final boolean successConn) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onConnect(successConn);
            }
        });
    }

    private void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
            String line;
            // The loop ends when the peer closes, making readLine return null, or when an I/O
            // error throws to the outer catch.
            while ((line = in.readLine()) != null) {
                // The per-line catch means a bad line or a failed gift lookup is logged and
                // skipped without ending the loop.
                try {
                    JSONObject message = new JSONObject(line);
                    // Only SendGift messages are handled; any other _method_ is ignored.
                    if ("SendGift".equals(message.optString("_method_"))) {
                        // findGift may block on a network fetch, which only holds up this reader
                        // thread.
                        final LiveReceiveGiftBean bean = new LiveReceiveGiftBean(message, findGift(message.optString("giftid")));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSendGift(bean);
                            }
                        });
                    }
                } catch (JSONException | IOException e) {
                    L.e(TAG, e.toString());
                }
            }
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
        // Runs on every exit from the loop, whether by end of stream or by error, so the listener
        // hears one disconnect for each reader.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDisConnect();
            }
        });
    }

    /** The gift's entry of the backend's list, which is fetched once. */
    private JSONObject findGift(String giftId) throws IOException, JSONException {
        // The first call fetches synchronously; a failure leaves mGifts null, so the next gift
        // message retries.
        if (mGifts == null) {
            mGifts = CommonHttpUtil.fetch("getGiftList").getJSONObject("info").getJSONArray("list");
        }
        for (int i = 0; i < mGifts.length(); i++) {
            // giftId comes from optString, so a missing id arrives as an empty string and matches
            // only an entry with an empty id.
            if (giftId.equals(mGifts.getJSONObject(i).optString("id"))) {
                return mGifts.getJSONObject(i);
            }
        }
        // An unknown id gives an empty object, so the bean's gift getters yield empty text and
        // type 0.
        return new JSONObject();
    }
}
