/*
 * Stand-in for the radio's web API, which cannot be had here. A small plain-JDK HTTP server that
 * answers the endpoints the app calls from the readable data file radio-data.json beside it:
 * lists, paging, search by keyword, images. It computes every answer from that data. It is also
 * the sign-in service: it checks phone and MD5 password against the "users" section, keeps
 * sessions, and sends no SMS: a check code is logged and readable through getCheckCode.
 * Start: new RadioApiServer(port).start(); the app's URL settings point at http://127.0.0.1:port.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class RadioApiServer {

    /** The port the app's URL resources name. */
    public static final int DEFAULT_PORT = 18080;
    private static final int PAGE = 10;

    final JsonObject data;
    private final HttpServer server;

    public RadioApiServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                RadioApiServer.class.getResourceAsStream("radio-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // clients are served side by side, so a long body being written holds up no other request
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // each area of the API that has its own file joins here; one not yet written is skipped
        for (String name : new String[] {"CloudArea", "LiveArea", "ProgramArea", "MyArea", "SettingsArea", "DjArea", "WealthArea"}) {
            try {
                areas.add((Area) Class.forName("com.zaltatro.standin." + name).getConstructor(RadioApiServer.class).newInstance(this));
            } catch (ClassNotFoundException e) {
                // not written
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    /** One area's endpoints, in its own file beside this one (constructor taking the server). */
    interface Area {
        /** Null when the path is not this area's; a JsonElement is sent as JSON; SENT when written to ex. */
        Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) throws IOException;
    }

    static final Object SENT = new Object();
    private final java.util.List<Area> areas = new java.util.ArrayList<>();

    public RadioApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        RadioApiServer s = new RadioApiServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Radio API stand-in on " + s.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replace("/test/v3.0/", "/v3/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] requestBody = ex.getRequestBody().readAllBytes();
        String session = ex.getRequestHeaders().getFirst("X-SESSION-ID");
        if (session != null) {
            q.put("session_id", session);
        }
        String[] p = path.split("/");
        try {
            if (path.startsWith("/img/")) {
                image(ex, p[p.length - 1]);
                return;
            }
            if (path.equals("/v2/user/upload/image")) {
                uploadImage(ex, requestBody);
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                JsonElement posted = JsonParser.parseString(new String(requestBody, StandardCharsets.UTF_8));
                if (posted.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : posted.getAsJsonObject().entrySet()) {
                        q.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            }
            for (Area area : areas) {
                Object answer = area.serve(ex, path, p, q, requestBody);
                if (answer instanceof JsonElement) {
                    send(ex, 200, (JsonElement) answer);
                }
                if (answer != null) {
                    return;
                }
            }
            JsonElement body = route(path, p, q);
            if (body == null) {
                send(ex, 404, error(404, "not found"));
            } else {
                send(ex, 200, body);
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private JsonElement route(String path, String[] p, Map<String, String> q) {
        if (path.startsWith("/v1/login/") || path.startsWith("/v1/kugou/") || path.startsWith("/v2/user/")) {
            return routeUser(path, p, q);
        }
        if (path.startsWith("/v3/playback/record_play/") && (path.endsWith("/detail_info") && p.length == 6
                || path.endsWith("/record/list_info"))) {
            return programRecords(Integer.parseInt(p[4]), q, path.endsWith("/detail_info"));
        }
        if (path.equals("/v3/playback/get/newly_one_play/collect")) {
            return newlyPlays(JsonParser.parseString(q.getOrDefault("program_keys_and_time", "[]")).getAsJsonArray());
        }
        if (path.equals("/v3/playback/category/list_info")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("categories")) {
                JsonObject o = new JsonObject();
                o.addProperty("category_key", key(c));
                o.addProperty("category_name", str(c, "name"));
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("categorys", list);
            r.addProperty("length", list.size());
            return r;
        }
        if (path.equals("/v3/playback/recommend/page_info")) {
            return pageInfo(0);
        }
        if (path.startsWith("/v3/playback/category/") && path.endsWith("/page_info")) {
            return pageInfo(Integer.parseInt(p[4]));
        }
        if (path.startsWith("/v3/playback/category/") && path.endsWith("/top")) {
            int category = Integer.parseInt(p[4]);
            int index = Integer.parseInt(q.getOrDefault("page_index", "0"));
            JsonArray all = programs(o -> o.get("category").getAsInt() == category);
            JsonObject r = page(all, index, "record_plays", url("/v3/playback/category/" + category + "/top?page_index="));
            return r;
        }
        if (path.equals("/v3/playback/search/first_page")) {
            String kw = q.getOrDefault("content", "");
            JsonObject r = new JsonObject();
            JsonArray progs = programs(o -> str(o, "name").contains(kw));
            JsonArray chans = channels(o -> str(o, "name").contains(kw));
            if (progs.size() > 0) {
                JsonObject info = page(progs, 0, "record_plays", null);
                info.remove("next_page_url");
                info.addProperty("record_play_amount", progs.size());
                r.add("record_play_info", info);
            }
            if (chans.size() > 0) {
                JsonObject info = page(chans, 0, "channels", null);
                info.remove("next_page_url");
                info.addProperty("channel_amount", chans.size());
                r.add("channel_info", info);
            }
            return r;
        }
        if (path.equals("/v3/playback/record_play/search")) {
            String kw = q.getOrDefault("content", "");
            return page(programs(o -> str(o, "name").contains(kw)), Integer.parseInt(q.getOrDefault("page_index", "0")),
                    "record_plays", url("/v3/playback/record_play/search?page_size=" + PAGE + "&page_index="));
        }
        if (path.equals("/v3/playback/channel/search")) {
            String kw = q.getOrDefault("content", "");
            // page 0 came with the first page of the search; load-more asks for page 1 on
            return page(channels(o -> str(o, "name").contains(kw)), Integer.parseInt(q.getOrDefault("page_index", "0")),
                    "channels", url("/v3/playback/channel/search?page_size=" + PAGE + "&page_index="));
        }
        if (p.length == 4 && p[1].equals("hot_list")) {
            JsonObject r = new JsonObject();
            r.add("hot_list", channelList(o -> o.get("hot").getAsInt() == 1));
            return r;
        }
        if (p.length == 6 && p[1].equals("program_info_list")) {
            int type = Integer.parseInt(p[3]);
            int typeKey = Integer.parseInt(p[5]);
            JsonObject r = new JsonObject();
            r.add("program_info_list", channelList(o -> type == 2
                    ? o.get("category").getAsInt() == typeKey
                    : o.get("province").getAsInt() == typeKey));
            return r;
        }
        if (p.length == 5 && p[1].equals("update")) {
            // new_version when the data's version code is above the asking app's
            JsonObject u = data.getAsJsonObject("update");
            int code = u.get("version_code").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("new_version", code > Integer.parseInt(p[4]));
            r.addProperty("version_info", str(u, "version_info"));
            r.addProperty("version_url", str(u, "apk"));
            r.addProperty("version_code", code);
            r.addProperty("version_name", str(u, "version_name"));
            return r;
        }
        if (path.equals("/recommend")) {
            String province = q.getOrDefault("province", "");
            int key = -1;
            for (JsonElement e : data.getAsJsonArray("provinces")) {
                if (province.startsWith(str(e, "name"))) {
                    key = key(e);
                }
            }
            int pk = key;
            return channelList(o -> o.get("province").getAsInt() == pk || o.get("province").getAsInt() == 0);
        }
        return null;
    }

    /** E2/E3: banners, then one "top" block per category (only the given category when not 0). */
    private JsonObject pageInfo(int category) {
        JsonObject r = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = new JsonObject();
            int program = e.getAsJsonObject().get("program").getAsInt();
            int channel = e.getAsJsonObject().get("channel").getAsInt();
            b.addProperty("banner_text", str(e, "text"));
            b.addProperty("banner_type", str(e, "type"));
            b.addProperty("banner_record_play_key", program == 0 ? "" : String.valueOf(program));
            b.addProperty("banner_channel_key", channel);
            b.addProperty("banner_link_url", e.getAsJsonObject().has("link") ? str(e, "link") : "");
            b.addProperty("banner_image_url", url("/img/banner/" + (program + channel) + ".png"));
            banners.add(b);
        }
        r.add("banner", banners);
        JsonArray tops = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            int key = key(c);
            JsonArray all = programs(o -> o.get("category").getAsInt() == key);
            if ((category != 0 && key != category) || all.size() == 0) {
                continue;
            }
            JsonObject top = new JsonObject();
            top.addProperty("top_name", str(c, "name"));
            JsonObject first = page(all, 0, "record_plays", url("/v3/playback/category/" + key + "/top?page_index="));
            top.add("top_info", first.get("record_plays"));
            top.add("top_next_page_url", first.get("next_page_url"));
            tops.add(top);
        }
        r.add("top", tops);
        return r;
    }

    /**
     * A program's episodes, newest first unless order=asc, paged by page_size/page_index; with the
     * program's own head for detail_info. Null (404) for an unknown program.
     */
    private JsonObject programRecords(int key, Map<String, String> q, boolean withHead) {
        JsonObject program = null;
        for (JsonElement e : data.getAsJsonArray("programs")) {
            if (key(e) == key) {
                program = e.getAsJsonObject();
            }
        }
        if (program == null) {
            return null;
        }
        String order = q.getOrDefault("order", "desc");
        int size = Integer.parseInt(q.getOrDefault("page_size", String.valueOf(PAGE)));
        int index = Integer.parseInt(q.getOrDefault("page_index", "0"));
        java.util.List<JsonElement> all = new java.util.ArrayList<>();
        program.getAsJsonArray("records").forEach(all::add);
        all.sort(java.util.Comparator.comparing(r -> str(r, "created")));
        if (!order.equals("asc")) {
            java.util.Collections.reverse(all);
        }
        JsonArray records = new JsonArray();
        for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
            JsonElement r = all.get(i);
            JsonObject x = new JsonObject();
            x.addProperty("record_key", key(r));
            x.addProperty("record_title", str(r, "title"));
            x.addProperty("record_created_at", str(r, "created"));
            x.addProperty("record_image_url", url("/img/record/" + key(r) + ".png"));
            x.addProperty("record_file_url", url("/audio/" + key(r) + ".mp3"));
            x.addProperty("file_low_url", url("/audio/" + key(r) + "_low.mp3"));
            x.addProperty("record_file_bitrate", 128);
            x.addProperty("record_file_type", "mp3");
            x.addProperty("record_file_duration", String.format("00:%02d", r.getAsJsonObject().get("duration").getAsInt()));
            x.addProperty("user_acount", program.get("listen").getAsInt());
            x.addProperty("is_new", i == 0 && !order.equals("asc") ? 1 : 0);
            x.addProperty("record_number", String.valueOf(order.equals("asc") ? i + 1 : all.size() - i));
            records.add(x);
        }
        JsonObject list = new JsonObject();
        list.add("records", records);
        boolean more = (index + 1) * size < all.size();
        list.addProperty("next_page_url", more ? url("/v3/playback/record_play/" + key + "/record/list_info?page_size="
                + size + "&page_index=" + (index + 1) + "&order=" + order) : null);
        if (!withHead) {
            return list;
        }
        JsonObject head = new JsonObject();
        head.addProperty("record_play_name", str(program, "name"));
        head.addProperty("record_play_dj", str(program, "dj"));
        head.addProperty("record_play_decription", str(program, "summary"));
        head.addProperty("record_play_image_url", url("/img/program/" + key + ".png"));
        head.addProperty("record_amount", all.size());
        head.addProperty("is_live", program.get("live").getAsInt());
        head.addProperty("is_collect", 0);
        head.addProperty("record_play_modify_at", str(all.get(0), "created"));
        int channel = program.has("channel") ? program.get("channel").getAsInt() : 0;
        JsonArray named = channels(o -> key(o) == channel);
        head.addProperty("channel_key", channel);
        head.addProperty("channel_name", named.size() > 0 ? str(named.get(0), "channel_name") : "");
        head.addProperty("location_name", "");
        head.addProperty("site_name", "");
        head.addProperty("site_url", "");
        JsonArray tags = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (key(c) == program.get("category").getAsInt()) {
                head.addProperty("category_name", str(c, "name"));
                tags.add(str(c, "name"));
            }
        }
        head.add("record_play_tag_names", tags);
        JsonObject r = new JsonObject();
        r.add("record_play_info", head);
        r.add("records_info", list);
        return r;
    }

    /**
     * For each collected program {key, time}: its episodes created after time (the count, the
     * newest title and number), keyed by the program key; null (404) when none has news.
     */
    private JsonObject newlyPlays(JsonArray keysAndTimes) {
        JsonObject r = new JsonObject();
        for (JsonElement kt : keysAndTimes) {
            String since = str(kt, "time");
            for (JsonElement program : data.getAsJsonArray("programs")) {
                if (key(program) != key(kt)) {
                    continue;
                }
                int count = 0;
                JsonElement newest = null;
                for (JsonElement rec : program.getAsJsonObject().getAsJsonArray("records")) {
                    if (str(rec, "created").compareTo(since) > 0) {
                        count++;
                        if (newest == null || str(rec, "created").compareTo(str(newest, "created")) > 0) {
                            newest = rec;
                        }
                    }
                }
                if (count > 0) {
                    JsonObject news = new JsonObject();
                    news.addProperty("play_update_num", count);
                    news.addProperty("newly_play_title", str(newest, "title"));
                    news.addProperty("newly_play_num", String.valueOf(program.getAsJsonObject().getAsJsonArray("records").size()));
                    r.add(String.valueOf(key(program)), news);
                }
            }
        }
        return r.size() > 0 ? r : null;
    }

    /**
     * Phone login: the MD5 of the user's password (or of the one set at register or reset) must
     * match; each login opens a new session, which user info then asks for.
     */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject page(JsonArray all, int index, String name, String nextBase) {
        return page(all, index, name, nextBase, 0);
    }

    /** One page of PAGE items and the absolute URL of the next page, or null at the end. */
    JsonObject page(JsonArray all, int index, String name, String nextBase, int firstIndex) {
        JsonArray items = new JsonArray();
        for (int i = index * PAGE; i < all.size() && i < (index + 1) * PAGE; i++) {
            items.add(all.get(i));
        }
        JsonObject r = new JsonObject();
        r.add(name, items);
        boolean more = (index + 1) * PAGE < all.size();
        r.addProperty("next_page_url", more && nextBase != null ? nextBase + (index + 1 + firstIndex) : null);
        return r;
    }

    JsonArray programs(Predicate<JsonObject> filter) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("programs")) {
            JsonObject o = e.getAsJsonObject();
            if (!filter.test(o)) {
                continue;
            }
            JsonObject x = new JsonObject();
            x.addProperty("record_play_key", key(o));
            x.addProperty("record_play_name", str(o, "name"));
            x.addProperty("record_play_dj", str(o, "dj"));
            x.addProperty("record_play_listen_amount", o.get("listen").getAsInt());
            x.addProperty("record_play_is_live", o.get("live").getAsInt());
            x.addProperty("record_play_summarize", str(o, "summary"));
            x.addProperty("record_play_image_url", url("/img/program/" + key(o) + ".png"));
            r.add(x);
        }
        return r;
    }

    /** Search results name channels with the keys of the search entity. */
    JsonArray channels(Predicate<JsonObject> filter) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            if (filter.test(o)) {
                JsonObject x = new JsonObject();
                x.addProperty("channel_key", key(o));
                x.addProperty("channel_name", str(o, "name"));
                x.addProperty("channel_hz", str(o, "hz"));
                x.addProperty("channel_image_url", url("/img/channel/" + key(o) + ".png"));
                r.add(x);
            }
        }
        return r;
    }

    /** Channel lists of the Radio tab (hot list, category and province lists, recommendations). */
    JsonArray channelList(Predicate<JsonObject> filter) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            if (filter.test(o)) {
                JsonObject program = o.getAsJsonObject("program");
                JsonObject x = new JsonObject();
                x.addProperty("channel_key", key(o));
                x.addProperty("channel_name", str(o, "name"));
                x.addProperty("hz", str(o, "hz"));
                x.addProperty("listener_count", o.get("listeners").getAsInt());
                x.addProperty("hot_channel", o.get("hot").getAsInt());
                x.addProperty("program_key", key(program));
                x.addProperty("program_name", str(program, "name"));
                x.addProperty("type", o.get("type").getAsInt());
                x.addProperty("category_key", o.get("category").getAsInt());
                x.addProperty("location_key", o.get("province").getAsInt());
                x.addProperty("channel_image_url", url("/img/channel/" + key(o) + ".png"));
                r.add(x);
            }
        }
        return r;
    }

    /** A small solid PNG whose colour follows the key, so that pictures tell items apart. */
    private void image(HttpExchange ex, String name) throws IOException {
        byte[] uploaded = uploads.get(name);
        if (uploaded != null) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            sendBytes(ex, 200, uploaded);
            return;
        }
        BufferedImage img = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 90; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        sendBytes(ex, 200, out.toByteArray());
    }

    // ---- Sign-in service: accounts from the "users" section, sessions, texted check codes ----

    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /** The check code last "texted" to a phone (no SMS is sent; it is also logged), or null. */
    public String getCheckCode(String phone) {
        return checkCodes.get(phone);
    }

    private synchronized JsonElement routeUser(String path, String[] p, Map<String, String> q) {
        JsonObject r = new JsonObject();
        String phone = q.getOrDefault("mobile", "");
        if (path.equals("/v2/user/login") || path.equals("/v1/login/local")) {
            String name = q.getOrDefault("username", phone);
            JsonObject user = findUser(u -> str(u, "phone").equals(name) || str(u, "nickname").equals(name));
            String stored = user == null ? null : user.has("password_md5") ? str(user, "password_md5") : md5(str(user, "password"));
            if (stored == null || !stored.equalsIgnoreCase(q.getOrDefault("password", ""))) {
                return fail(r, 3);
            }
            return startSession(r, user);
        }
        if (path.equals("/v1/login/oauth")) {
            String openId = q.getOrDefault("partner", "") + ":" + q.getOrDefault("openid", "");
            if (q.getOrDefault("token", "").isEmpty() || q.getOrDefault("openid", "").isEmpty()) {
                return fail(r, 3);
            }
            JsonObject user = findUser(u -> u.has("open_id") && str(u, "open_id").equals(openId));
            boolean first = user == null;
            if (first) {
                user = newUser("", "", "");
                user.addProperty("open_id", openId);
            }
            startSession(r, user);
            r.addProperty("ticket", first ? "True" : "False");
            return r;
        }
        if (p.length >= 7 && (path.startsWith("/v2/user/get_user_info/user_id/") || path.startsWith("/v1/kugou/user_info/kugou_id/"))) {
            JsonObject user = sessionUser(q);
            if (user == null || !String.valueOf(user.get("user_id").getAsLong()).equals(p[5])) {
                return fail(r, 403);
            }
            r.addProperty("success", true);
            r.addProperty("error_code", 0);
            r.addProperty("app_id", user.get("user_id").getAsString());
            r.addProperty("kugou_id", user.get("user_id").getAsString());
            r.addProperty("nickname", str(user, "nickname"));
            r.addProperty("logo_url", user.has("logo_url") ? str(user, "logo_url") : url("/img/user/" + p[5] + ".png"));
            r.addProperty("sex", user.has("sex") ? str(user, "sex") : "");
            r.addProperty("mail", "");
            r.addProperty("mobile", str(user, "phone"));
            r.addProperty("reg_time", user.has("reg_time") ? str(user, "reg_time") : "");
            return r;
        }
        if (path.equals("/v1/kugou/user_info") || path.equals("/v2/user/modify")) {
            JsonObject user = sessionUser(q);
            if (user == null) {
                return fail(r, 403);
            }
            if (q.containsKey("value")) {
                q.put("logo_url", q.get("value"));
            }
            for (String field : new String[] {"nickname", "logo_url", "sex"}) {
                if (q.containsKey(field)) {
                    user.addProperty(field, q.get(field));
                }
            }
            r.addProperty("success", true);
            return r;
        }
        if (!phone.matches("1\\d{10}")) {
            return fail(r, 103);
        }
        JsonObject owner = findUser(u -> str(u, "phone").equals(phone));
        String type = q.getOrDefault("type", "1");
        if (path.equals("/v2/user/send_check_code")) {
            if ((type.equals("1") || type.equals("6")) && owner != null) {
                return fail(r, 252);
            }
            if (type.equals("5") && owner == null) {
                return fail(r, 3);
            }
            String code = String.valueOf(10000 + random.nextInt(90000));
            checkCodes.put(phone, code);
            System.out.println("RadioApiServer: check code for " + phone + " is " + code);
            r.addProperty("success", true);
            return r;
        }
        if (!q.getOrDefault("check_code", "").equals(checkCodes.get(phone))) {
            return fail(r, 4);
        }
        if (path.equals("/v2/user/verify_check_code")) {
            r.addProperty("success", true);
            return r;
        }
        if (path.equals("/v2/user/reset/passwd") && owner != null) {
            owner.addProperty("password_md5", q.getOrDefault("password", ""));
            checkCodes.remove(phone);
            r.addProperty("success", true);
            return r;
        }
        if (path.equals("/v2/user/register") && owner == null) {
            JsonObject user = newUser(phone, q.getOrDefault("nickname", ""), q.getOrDefault("password", ""));
            checkCodes.remove(phone);
            startSession(r, user);
            r.addProperty("status", 0);
            r.addProperty("token", str(r, "session_id"));
            r.addProperty("nickname", str(user, "nickname"));
            r.addProperty("avatar", "");
            r.addProperty("email", "");
            return r;
        }
        return fail(r, 252);
    }

    JsonObject findUser(Predicate<JsonObject> filter) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (filter.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject newUser(String phone, String nickname, String md5Password) {
        long id = 90001;
        for (JsonElement e : data.getAsJsonArray("users")) {
            id = Math.max(id, e.getAsJsonObject().get("user_id").getAsLong() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("phone", phone);
        user.addProperty("password_md5", md5Password);
        user.addProperty("nickname", nickname.isEmpty() ? "听友" + id : nickname);
        user.addProperty("reg_time", java.time.LocalDate.now().toString());
        data.getAsJsonArray("users").add(user);
        return user;
    }

    private JsonObject startSession(JsonObject r, JsonObject user) {
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(session, user);
        r.addProperty("success", true);
        r.addProperty("error_code", 0);
        r.addProperty("user_id", user.get("user_id").getAsString());
        r.addProperty("session_id", session);
        return r;
    }

    JsonObject sessionUser(Map<String, String> q) {
        return sessions.get(q.getOrDefault("session_id", ""));
    }

    static JsonObject fail(JsonObject r, int code) {
        r.addProperty("success", false);
        r.addProperty("error_code", code);
        r.addProperty("status", code);
        return r;
    }

    /** Keeps the "file" part of a multipart upload and answers the URL it is served under. */
    private void uploadImage(HttpExchange ex, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        if (start < 0 || end <= start) {
            send(ex, 400, error(400, "no file"));
            return;
        }
        String name = "head" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, java.util.Arrays.copyOfRange(body, start + 4, end));
        JsonObject r = new JsonObject();
        r.addProperty("url", url("/img/head/" + name));
        send(ex, 200, r);
    }

    String url(String path) {
        return getBaseUrl() + path;
    }

    static int key(JsonElement e) {
        return e.getAsJsonObject().get("key").getAsInt();
    }

    static String str(JsonElement e, String name) {
        return e.getAsJsonObject().get(name).getAsString();
    }

    static JsonObject error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject r = new JsonObject();
        r.add("error", err);
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
