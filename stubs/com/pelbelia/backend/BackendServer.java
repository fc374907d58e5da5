// Stand-in for the app's own backend (its server can't be had): the HTTP API on one port and the
// chat relay on the next, both on loopback, with its state in memory and its users and gifts from
// users.json and gifts.json beside it. Run: main(port), or new BackendServer(port) from a test.
package com.pelbelia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** Each hang-up request: "roomid status inviter uid". */
    public final List<String> hangUps = new CopyOnWriteArrayList<>();
    /** "uid>touid" for each follow in force. */
    public final Set<String> follows = ConcurrentHashMap.newKeySet();
    private final Map<String, String> rooms = new HashMap<>();
    private final Map<String, String> lastGift = new HashMap<>();
    private final Map<String, Integer> streaks = new HashMap<>();
    private final Map<String, Integer> sent = new HashMap<>();
    private final Map<String, List<Writer>> chatRooms = new ConcurrentHashMap<>();
    private final JSONObject users;
    private final JSONArray gifts;
    private final HttpServer http;
    private final ServerSocket relay;
    private int roomCount;

    public static void main(String[] args) throws Exception {
        new BackendServer(Integer.parseInt(args[0]));
    }

    public BackendServer(int port) throws IOException, JSONException {
        users = new JSONObject(read("users.json"));
        gifts = new JSONArray(read("gifts.json"));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        relay = new ServerSocket(port + 1, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        new Thread(this::acceptChat).start();
    }

    private String read(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (method.startsWith("files/")) {
            InputStream file = getClass().getResourceAsStream(method);
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = file.readAllBytes();
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            JSONObject reply = new JSONObject();
            try {
                JSONObject info;
                synchronized (this) {
                    info = answer(method, query, exchange.getLocalAddress().getHostString());
                }
                reply.put("code", 0).put("msg", "").put("info", info);
            } catch (IllegalArgumentException | JSONException e) {
                reply = new JSONObject(Map.of("code", 1, "msg", String.valueOf(e.getMessage())));
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String method, Map<String, String> query, String host) throws JSONException {
        String uid = query.getOrDefault("uid", ""), touid = query.getOrDefault("touid", "");
        if (!method.equals("getGiftList") && uid.isEmpty()) {
            throw new IllegalArgumentException("please sign in");
        }
        String key = uid + ">" + touid;
        switch (method) {
            case "getGiftList":
                return new JSONObject().put("list", gifts);
            case "setAttent":
                user(touid);
                boolean follow = follows.add(key);
                if (!follow) {
                    follows.remove(key);
                }
                return new JSONObject().put("isattent", follow ? 1 : 0);
            case "turnVideo":
                JSONObject peer = user(touid);
                String pair = uid.compareTo(touid) < 0 ? uid + "&" + touid : touid + "&" + uid;
                String room = rooms.computeIfAbsent(pair, k -> String.valueOf(++roomCount));
                return new JSONObject().put("roomid", room).put("dialid", uid + "-" + room)
                        .put("chatserver", "http://" + host + ":" + relay.getLocalPort())
                        .put("isattent", follows.contains(key) ? "1" : "0")
                        .put("pinfo", new JSONObject().put("id", touid).put("user_nicename", peer.getString("user_nicename")).put("avatar", peer.optString("avatar")));
            case "hangUp":
                String roomId = query.get("roomid");
                rooms.values().remove(roomId);
                hangUps.add(roomId + " " + query.get("status") + " " + query.get("inviter") + " " + uid);
                return new JSONObject();
            case "sendGift":
                String giftId = query.get("giftid");
                int count = Integer.parseInt(query.get("giftcount"));
                boolean known = false;
                for (int i = 0; i < gifts.length(); i++) {
                    known |= gifts.getJSONObject(i).getString("id").equals(giftId);
                }
                if (count < 1 || !known) {
                    throw new IllegalArgumentException("no such gift");
                }
                user(touid);
                // The multiplier is the run of the same gift to the same peer; the extra count what it added up to.
                int streak = giftId.equals(lastGift.put(key, giftId)) ? streaks.get(key) + 1 : 1;
                streaks.put(key, streak);
                sent.merge(key + ">" + giftId, count, Integer::sum);
                return new JSONObject().put("beishu", streak).put("ecount", sent.get(key + ">" + giftId));
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    private JSONObject user(String id) throws JSONException {
        if (!users.has(id)) {
            throw new IllegalArgumentException("no user " + id);
        }
        return users.getJSONObject(id);
    }

    private void acceptChat() {
        while (true) {
            try {
                Socket socket = relay.accept();
                new Thread(() -> relay(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The first line joins a room; each line after it goes to every socket in that room. */
    private void relay(Socket socket) {
        Writer out = null;
        List<Writer> room = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String roomId = in.readLine();
            if (roomId == null) {
                return;
            }
            room = chatRooms.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>());
            room.add(out);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                for (Writer member : room) {
                    try {
                        synchronized (member) {
                            member.write(line + "\n");
                            member.flush();
                        }
                    } catch (IOException e) {
                        room.remove(member);
                    }
                }
            }
        } catch (IOException e) {
            // the member left
        } finally {
            if (room != null) {
                room.remove(out);
            }
        }
    }

    public void stop() throws IOException {
        http.stop(0);
        relay.close();
    }
}
