/*
 * Stand-in for the radio API's DJ and chat-room endpoints (part of RadioApiServer, which cannot
 * be had here), served from dj-data.json beside it: DJ applications and their review state, the
 * sign-up page's banner, room tags, live rooms with their listeners, creating, scheduling and
 * changing a DJ's room, and reports. It works out every answer from that data and what the app
 * sends; a room's chat server (msgsvr_url) is never given, as no chat server can be had.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Holds all DJ state in the one JsonObject read from dj-data.json and changes it in place, so
 * applications, rooms and their states last only while the server runs; serve is synchronized and
 * tries each path in turn, answering null for any path that no branch serves.
 */
public class DjArea implements RadioApiServer.Area {

    private final RadioApiServer server;
    private final JsonObject dj;
    /** Reports received, newest last; tests read them. */
    public final JsonArray reports = new JsonArray();

    public DjArea(RadioApiServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                DjArea.class.getResourceAsStream("dj-data.json"), StandardCharsets.UTF_8)) {
            dj = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Override
    public synchronized Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) {
        JsonObject user = server.sessionUser(q);
        String userId = user == null ? null : user.get("user_id").getAsString();
        if (path.equals("/v2/user/register/check")) {
            String mobile = q.getOrDefault("mobile", "");
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("error_code", server.findUser(u -> RadioApiServer.str(u, "phone").equals(mobile)) != null ? 252 : 0);
            return r;
        }
        if (path.equals("/v3/dj/phone_state")) {
            String phone = q.getOrDefault("phone", "");
            JsonObject app = application(phone);
            JsonObject r = new JsonObject();
            r.addProperty("status", app == null ? 0 : app.get("status").getAsInt());
            r.addProperty("data", 0);
            r.addProperty("error_code", 0);
            r.addProperty("error_msg", "");
            r.addProperty("refuse_reason", app != null && app.has("refuse_reason") ? RadioApiServer.str(app, "refuse_reason") : "");
            return r;
        }
        if (path.equals("/v3/dj/audit_info")) {
            JsonObject info = dj.getAsJsonObject("audit_info");
            JsonObject r = new JsonObject();
            r.addProperty("tip", RadioApiServer.str(info, "tip"));
            r.addProperty("image_url", server.url(RadioApiServer.str(info, "image")));
            return r;
        }
        if (path.equals("/v3/dj/channel/search")) {
            String keyword = q.getOrDefault("keyword", "");
            return server.channels(o -> !keyword.isEmpty() && RadioApiServer.str(o, "name").contains(keyword));
        }
        if (path.equals("/v3/dj/register")) {
            String phone = q.getOrDefault("cell_phone", "");
            if (phone.isEmpty() || q.getOrDefault("dj_name", "").isEmpty() || q.getOrDefault("id_card", "").isEmpty()) {
                return error(ex, 400, "资料不完整");
            }
            JsonObject app = application(phone);
            if (app == null) {
                app = new JsonObject();
                app.addProperty("phone", phone);
                dj.getAsJsonArray("applications").add(app);
            }
            app.addProperty("status", -2);
            app.remove("refuse_reason");
            for (String field : new String[] {"dj_name", "dj_nickname", "channel_key", "introduction", "head_url", "id_card_image_url"}) {
                app.addProperty(field, q.getOrDefault(field, ""));
            }
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            return r;
        }
        // These paths need a session, while the register, phone-state, audit-info and
        // channel-search paths above answer without one; this check is why userId is not null in
        // the room create and modify branches below.
        if (path.startsWith("/v3/dj/room/") || path.equals("/v3/dj/tags") || path.equals("/v3/chat/report")) {
            if (user == null) {
                return error(ex, 403, "session expired");
            }
        }
        if (path.equals("/v3/dj/tags")) {
            JsonObject data = new JsonObject();
            data.add("tags", dj.getAsJsonArray("tags"));
            JsonObject room = roomOf(userId);
            data.add("chat_room", room == null ? null : chatRoom(room));
            return wrap(data);
        }
        if (path.equals("/v3/dj/room/create")) {
            if (q.getOrDefault("title", "").isEmpty() || tagName(Integer.parseInt(q.getOrDefault("tag", "0"))) == null
                    || Double.parseDouble(q.getOrDefault("price", "0")) < 2) {
                return error(ex, 400, "房间信息不完整");
            }
            JsonObject room = roomOf(userId);
            if (room == null) {
                // New room ids start at 301 and go one past the highest existing id, so rooms 301
                // and 305 give 306.
                int id = 301;
                for (JsonElement e : dj.getAsJsonArray("rooms")) {
                    id = Math.max(id, e.getAsJsonObject().get("room_id").getAsInt() + 1);
                }
                room = new JsonObject();
                room.addProperty("room_id", id);
                room.addProperty("anchor_id", userId);
                room.addProperty("anchor_name", RadioApiServer.str(user, "nickname"));
                room.addProperty("listeners", 0);
                dj.getAsJsonArray("rooms").add(room);
            }
            setRoom(room, q);
            // forecast=1 makes a scheduled room (status 2) and anything else a live one (0); close
            // later sets status 1.
            room.addProperty("status", "1".equals(q.get("forecast")) ? 2 : 0);
            JsonObject created = chatRoom(room);
            created.add("rtmp_url", new JsonArray());
            created.add("msgsvr_url", new JsonArray());
            return wrap(created);
        }
        if (path.equals("/v3/dj/room/modify")) {
            JsonObject room = room(Integer.parseInt(q.getOrDefault("room_id", "0")));
            if (room == null || !userId.equals(RadioApiServer.str(room, "anchor_id"))) {
                return error(ex, 403, "not your room");
            }
            setRoom(room, q);
            JsonObject r = new JsonObject();
            r.add("chat_room", chatRoom(room));
            r.add("tags", dj.getAsJsonArray("tags"));
            return r;
        }
        if (path.equals("/v3/chat/rooms")) {
            int size = Integer.parseInt(q.getOrDefault("page_size", "30"));
            int index = Integer.parseInt(q.getOrDefault("page_index", "0"));
            JsonArray all = dj.getAsJsonArray("rooms");
            JsonArray list = new JsonArray();
            // page_index counts from zero, so with page_size 30, index 1 covers rooms 30 to 59.
            for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
                JsonObject room = roomInfo(all.get(i).getAsJsonObject());
                room.remove("tags");
                room.remove("msgsvr_url");
                list.add(room);
            }
            return list;
        }
        if (p.length >= 5 && path.startsWith("/v3/chat/room/")) {
            JsonObject room = room(Integer.parseInt(p[4]));
            if (room == null) {
                return error(ex, 404, "no such room");
            }
            if (p.length == 5) {
                return roomInfo(room);
            }
            if (p[5].equals("online_users")) {
                return onlineUsers(room, Integer.parseInt(q.getOrDefault("page_size", "20")),
                        Integer.parseInt(q.getOrDefault("page_index", "0")));
            }
            if (p[5].equals("close") || p[5].equals("leave")) {
                if (user == null) {
                    return error(ex, 403, "session expired");
                }
                if (p[5].equals("close") && userId.equals(RadioApiServer.str(room, "anchor_id"))) {
                    room.addProperty("status", 1);
                }
                JsonObject r = new JsonObject();
                r.addProperty("success", true);
                return r;
            }
        }
        if (path.equals("/v3/chat/report")) {
            if (q.getOrDefault("content", "").length() > 100 || room(Integer.parseInt(q.getOrDefault("room_id", "0"))) == null) {
                return error(ex, 400, "bad report");
            }
            JsonObject report = new JsonObject();
            for (Map.Entry<String, String> e : q.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
            report.addProperty("reporter", userId);
            reports.add(report);
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            return r;
        }
        return null;
    }

    private JsonObject application(String phoneOrUser) {
        for (JsonElement e : dj.getAsJsonArray("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (RadioApiServer.str(a, "phone").equals(phoneOrUser)
                    || a.has("user_id") && RadioApiServer.str(a, "user_id").equals(phoneOrUser)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject room(int id) {
        for (JsonElement e : dj.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("room_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject roomOf(String anchorId) {
        for (JsonElement e : dj.getAsJsonArray("rooms")) {
            if (RadioApiServer.str(e, "anchor_id").equals(anchorId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String tagName(int id) {
        for (JsonElement e : dj.getAsJsonArray("tags")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return RadioApiServer.str(e, "name");
            }
        }
        return null;
    }

    private static void setRoom(JsonObject room, Map<String, String> q) {
        for (String field : new String[] {"title", "img_url", "topic", "begin_time", "end_time"}) {
            room.addProperty(field, q.getOrDefault(field, ""));
        }
        room.addProperty("tag", Integer.parseInt(q.getOrDefault("tag", "0")));
        room.addProperty("price", Double.parseDouble(q.getOrDefault("price", "0")));
        room.addProperty("ticket_price", Double.parseDouble(q.getOrDefault("ticket_price", "0")));
    }

    /** The room as getDjTags, createRoom and modifyRoom answer it, with the server's clock. */
    private JsonObject chatRoom(JsonObject room) {
        JsonObject r = new JsonObject();
        for (String field : new String[] {"room_id", "anchor_id", "title", "img_url", "topic", "tag", "status", "price", "ticket_price", "begin_time", "end_time"}) {
            if (room.has(field)) {
                r.add(field, room.get(field));
            }
        }
        // forecast and is_charge are worked out rather than stored: status 2 gives forecast 1, and
        // a ticket price above 0 gives is_charge 1.
        r.addProperty("forecast", room.get("status").getAsInt() == 2 ? 1 : 0);
        r.addProperty("is_charge", room.get("ticket_price").getAsDouble() > 0 ? 1 : 0);
        r.addProperty("forbidden", room.has("forbidden") ? room.get("forbidden").getAsInt() : 0);
        r.addProperty("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return r;
    }

    private JsonObject roomInfo(JsonObject room) {
        JsonObject r = chatRoom(room);
        r.addProperty("tag_name", tagName(room.get("tag").getAsInt()));
        r.addProperty("listener_cnt", room.get("listeners").getAsInt());
        if (!r.has("img_url") || r.get("img_url").getAsString().isEmpty()) {
            r.addProperty("img_url", server.url("/img/room/" + room.get("room_id").getAsInt() + ".png"));
        }
        JsonObject anchor = new JsonObject();
        anchor.addProperty("user_id", RadioApiServer.str(room, "anchor_id"));
        anchor.addProperty("nick_name", RadioApiServer.str(room, "anchor_name"));
        anchor.addProperty("img_url", server.url("/img/user/" + RadioApiServer.str(room, "anchor_id") + ".png"));
        r.add("anchor", anchor);
        r.add("tags", dj.getAsJsonArray("tags"));
        r.add("msgsvr_url", new JsonArray());
        return r;
    }

    /** The anchor first, then the room's listeners, page_size a page. */
    private JsonObject onlineUsers(JsonObject room, int size, int index) {
        // total counts the anchor, so 5 listeners give 6 entries with the anchor at index 0; the
        // other users are made up from their index and are not real listeners.
        int total = room.get("listeners").getAsInt() + 1;
        JsonArray list = new JsonArray();
        for (int i = index * size; i < total && i < (index + 1) * size; i++) {
            JsonObject u = new JsonObject();
            boolean anchor = i == 0;
            u.addProperty("user_id", anchor ? RadioApiServer.str(room, "anchor_id") : String.valueOf(70000 + i));
            u.addProperty("nick_name", anchor ? RadioApiServer.str(room, "anchor_name") : "听众" + i);
            u.addProperty("is_anchor", anchor ? 1 : 0);
            u.addProperty("is_grabbed", 0);
            u.addProperty("img_url", server.url("/img/user/" + (anchor ? RadioApiServer.str(room, "anchor_id") : String.valueOf(70000 + i)) + ".png"));
            u.addProperty("is_timeout", 0);
            u.addProperty("consume", 0);
            u.addProperty("is_group_owner", 0);
            list.add(u);
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", total);
        r.addProperty("user_cnt", 0);
        r.add("user_list", list);
        return r;
    }

    private static JsonObject wrap(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", "");
        r.add("data", data);
        return r;
    }

    /**
     * A failed send becomes an unchecked exception, because serve declares no IOException.
     */
    private static Object error(HttpExchange ex, int status, String message) {
        try {
            RadioApiServer.send(ex, status, RadioApiServer.error(status, message));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return RadioApiServer.SENT;
    }
}
