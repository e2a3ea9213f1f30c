/*
 * Stand-in for the cloud channel favourites of the radio's web API (part of RadioApiServer).
 * /cloud/v1 (accounts signed in through a partner) and /cloud/v2 (the app's own accounts) keep one
 * list of favourite channels per signed-in user: get_channel_list, add_channel, delete_channel.
 * The session comes from X-SESSION-ID (or session_id); without a valid one, or when X-USER-ID names
 * another user, the answer is HTTP 401 {error_msg, error_code} as the app reads it. An add or delete
 * from a client whose IF-MODIFIED-SINCE is older than the list's last change answers status 1 with
 * the whole list, which the client then takes in place of its own.
 * Also the collected programs of each signed-in user: /v3/playback/{add|delete|get}/record_play/collect
 * (401 with the API's error object without a valid session).
 * browse-data.json beside it adds a category whose programs fill more than one page, channels that
 * only search finds (no category or province of the data), and a banner with a web link.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class CloudArea implements RadioApiServer.Area {

    private final RadioApiServer server;
    /** user id -> channel key -> add time */
    private final Map<Long, Map<Long, Long>> favourites = new LinkedHashMap<>();
    private final Map<Long, Long> modified = new LinkedHashMap<>();
    /** user id -> program key -> collect time */
    private final Map<Long, Map<Integer, Long>> collected = new LinkedHashMap<>();
    private long lastTime;

    public CloudArea(RadioApiServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                CloudArea.class.getResourceAsStream("browse-data.json"), StandardCharsets.UTF_8)) {
            JsonObject more = JsonParser.parseReader(in).getAsJsonObject();
            server.data.getAsJsonArray("categories").addAll(more.getAsJsonArray("categories"));
            server.data.getAsJsonArray("programs").addAll(more.getAsJsonArray("programs"));
            server.data.getAsJsonArray("channels").addAll(more.getAsJsonArray("channels"));
            server.data.getAsJsonArray("banners").addAll(more.getAsJsonArray("banners"));
        }
    }

    @Override
    public synchronized Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body)
            throws IOException {
        if (p.length == 6 && path.startsWith("/v3/playback/") && path.endsWith("/record_play/collect")) {
            return programs(ex, p[3], q);
        }
        if (p.length != 4 || !p[1].equals("cloud") || !(p[2].equals("v1") || p[2].equals("v2"))) {
            return null;
        }
        JsonObject user = server.sessionUser(q);
        String userHeader = ex.getRequestHeaders().getFirst("X-USER-ID");
        if (user == null || userHeader != null && !userHeader.equals(user.get("user_id").getAsString())) {
            JsonObject r = new JsonObject();
            r.addProperty("error_msg", user == null ? "session已过期，请重新登录" : "用户信息不可用，请重新登录");
            r.addProperty("error_code", user == null ? 0 : 1);
            RadioApiServer.send(ex, 401, r);
            return RadioApiServer.SENT;
        }
        long userId = user.get("user_id").getAsLong();
        Map<Long, Long> list = favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        long since = Long.parseLong(ex.getRequestHeaders().getFirst("IF-MODIFIED-SINCE") == null ? "0"
                : ex.getRequestHeaders().getFirst("IF-MODIFIED-SINCE"));
        boolean stale = modified.getOrDefault(userId, 0L) > since;
        JsonObject r = new JsonObject();
        switch (p[3]) {
            case "get_channel_list":
                r.addProperty("status", stale ? 1 : 0);
                r.add("data", channels(list));
                break;
            case "add_channel":
            case "delete_channel":
                long now = Math.max(System.currentTimeMillis(), lastTime + 1);
                for (JsonElement key : JsonParser.parseString(q.getOrDefault("Channel_List", "[]")).getAsJsonArray()) {
                    if (p[3].equals("delete_channel")) {
                        list.remove(key.getAsLong());
                    } else if (known(key.getAsLong())) {
                        list.put(key.getAsLong(), now);
                    }
                }
                lastTime = now;
                modified.put(userId, now);
                r.addProperty("status", stale ? 1 : 0);
                if (stale) {
                    r.add("user_channel_list", channels(list));
                }
                break;
            default:
                return null;
        }
        r.addProperty("modify_time", modified.getOrDefault(userId, 0L));
        return r;
    }

    /** add and delete take {"program_keys":[keys]}; get answers the user's programs, newest first. */
    private Object programs(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        JsonObject user = server.sessionUser(q);
        if (user == null) {
            RadioApiServer.send(ex, 401, RadioApiServer.error(401, "session已过期，请重新登录"));
            return RadioApiServer.SENT;
        }
        Map<Integer, Long> list = collected.computeIfAbsent(user.get("user_id").getAsLong(), k -> new LinkedHashMap<>());
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        if (action.equals("get")) {
            JsonArray data = new JsonArray();
            list.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
                for (JsonElement program : server.data.getAsJsonArray("programs")) {
                    if (RadioApiServer.key(program) == e.getKey()) {
                        JsonObject x = new JsonObject();
                        x.addProperty("program_key", e.getKey());
                        x.addProperty("program_name", RadioApiServer.str(program, "name"));
                        x.addProperty("image_url", server.url("/img/program/" + e.getKey() + ".png"));
                        data.add(x);
                    }
                }
            });
            r.add("data", data);
            return r;
        }
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        for (JsonElement key : JsonParser.parseString(q.getOrDefault("program_keys", "[]")).getAsJsonArray()) {
            if (action.equals("delete")) {
                list.remove(key.getAsInt());
            } else {
                list.put(key.getAsInt(), lastTime);
            }
        }
        return r;
    }

    private boolean known(long key) {
        for (JsonElement c : server.data.getAsJsonArray("channels")) {
            if (RadioApiServer.key(c) == key) {
                return true;
            }
        }
        return false;
    }

    /** The user's favourites, newest first, with the channel's name, frequency and picture. */
    private JsonArray channels(Map<Long, Long> list) {
        JsonArray r = new JsonArray();
        list.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
            for (JsonElement c : server.data.getAsJsonArray("channels")) {
                if (RadioApiServer.key(c) == e.getKey()) {
                    JsonObject x = new JsonObject();
                    x.addProperty("channel_key", e.getKey());
                    x.addProperty("add_time", e.getValue());
                    x.addProperty("image_url", server.url("/img/channel/" + e.getKey() + ".png"));
                    x.addProperty("hz", RadioApiServer.str(c, "hz"));
                    x.addProperty("channel_name", RadioApiServer.str(c, "name"));
                    r.add(x);
                }
            }
        });
        return r;
    }
}
