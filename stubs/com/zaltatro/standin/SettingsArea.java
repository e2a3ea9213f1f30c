/*
 * Stand-in for the app's own services (part of the radio web API stand-in): the update package
 * that the update check names, the channel-catalogue resource pack, the statistics receivers,
 * which keep each report they get, and the featured-apps store: its page, its paged list with
 * click counts, and each app's package. Data: settings-data.json beside this file.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingsArea implements RadioApiServer.Area {

    private static final String APK_PATH = "/update/kugoufm.apk";
    /** A 1x1 transparent GIF, the answer of a beacon. */
    private static final byte[] GIF = java.util.Base64.getDecoder().decode(
            "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private final RadioApiServer server;
    private final JsonObject settings;
    /** Each statistics report received: its path and query, in arrival order. */
    final List<String> reports = new CopyOnWriteArrayList<>();
    /** Clicks reported per featured app. */
    private final Map<Integer, Integer> clicks = new java.util.concurrent.ConcurrentHashMap<>();

    public SettingsArea(RadioApiServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                SettingsArea.class.getResourceAsStream("settings-data.json"), StandardCharsets.UTF_8)) {
            settings = JsonParser.parseReader(in).getAsJsonObject();
        }
        // the update entry names no package of its own: it is the one served here
        JsonObject update = server.data.getAsJsonObject("update");
        if (RadioApiServer.str(update, "apk").isEmpty()) {
            update.addProperty("apk", server.url(APK_PATH));
        }
    }

    @Override
    public Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) throws IOException {
        if (path.equals(APK_PATH)) {
            JsonObject update = server.data.getAsJsonObject("update");
            RadioApiServer.sendBytes(ex, 200, apk("com.zaltatro.fm", update.get("version_code").getAsInt(),
                    RadioApiServer.str(update, "version_name")));
            return RadioApiServer.SENT;
        }
        if (path.equals("/resource2/ANDROID")) {
            return resourcePack(ex);
        }
        if (path.equals("/fm_jingpin/front/html/index.html")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            RadioApiServer.sendBytes(ex, 200, storePage().getBytes(StandardCharsets.UTF_8));
            return RadioApiServer.SENT;
        }
        if (path.equals("/fm_jingpin/apps")) {
            int index = Integer.parseInt(q.getOrDefault("page_index", "0"));
            JsonObject page = server.page(apps(), index, "nnAppEntity", server.url("/fm_jingpin/apps?page_index="));
            return page;
        }
        if (p.length == 5 && path.startsWith("/fm_jingpin/apps/") && p[4].equals("click")) {
            JsonObject app = app(Integer.parseInt(p[3]));
            clicks.merge(app.get("app_key").getAsInt(), 1, Integer::sum);
            JsonObject r = new JsonObject();
            r.addProperty("app_key", app.get("app_key").getAsInt());
            r.addProperty("clicks", clicks.get(app.get("app_key").getAsInt()));
            return r;
        }
        if (p.length == 4 && path.startsWith("/fm_jingpin/apk/")) {
            for (JsonElement app : settings.getAsJsonArray("featured_apps")) {
                if (RadioApiServer.str(app, "file_name").equals(p[3])) {
                    RadioApiServer.sendBytes(ex, 200, apk(RadioApiServer.str(app, "package"), 1, RadioApiServer.str(app, "version")));
                    return RadioApiServer.SENT;
                }
            }
            return null;
        }
        if (path.equals("/v.gif") || path.startsWith("/fm/") || path.equals("/stat")) {
            reports.add(path + "?" + ex.getRequestURI().getRawQuery());
            RadioApiServer.sendBytes(ex, 200, GIF);
            return RadioApiServer.SENT;
        }
        return null;
    }

    /** The pack when the app's version (If-None-Match) is another one, else 304 Not Modified. */
    private Object resourcePack(HttpExchange ex) throws IOException {
        JsonObject pack = settings.getAsJsonObject("resource_pack");
        String version = RadioApiServer.str(pack, "version");
        if (version.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return RadioApiServer.SENT;
        }
        byte[] zip = Files.readAllBytes(Paths.get(RadioApiServer.str(pack, "file")));
        ex.getResponseHeaders().set("ETag", version);
        ex.getResponseHeaders().set("Content-MD5", md5(zip));
        String session = ex.getRequestHeaders().getFirst("X-Session-Key");
        ex.getResponseHeaders().set("X-Session-Key", session != null ? session : "rs" + Long.toHexString(System.nanoTime()));
        RadioApiServer.sendBytes(ex, 200, zip);
        return RadioApiServer.SENT;
    }

    /** An archive laid out as an Android package. */
    private static byte[] apk(String pkg, int versionCode, String versionName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Unlike a real Android package, the manifest written here is plain-text XML rather
            // than Android's compiled binary XML, and classes.dex is 4096 zero bytes with no dex
            // header, so the archive has a real package's entry names but holds no installable
            // code.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\" android:versionCode=\"" + versionCode
                    + "\" android:versionName=\"" + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[4096]);
        }
        return bytes.toByteArray();
    }

    /** The featured apps as the list gives them, each with its package's address. */
    private JsonArray apps() {
        JsonArray list = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray("featured_apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("download_url", server.url("/fm_jingpin/apk/" + RadioApiServer.str(app, "file_name")));
            app.addProperty("image_url", server.url("/img/app/" + app.get("app_key").getAsInt() + ".png"));
            list.add(app);
        }
        return list;
    }

    private JsonObject app(int key) {
        for (JsonElement app : apps()) {
            if (app.getAsJsonObject().get("app_key").getAsInt() == key) {
                return app.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no app " + key);
    }

    /** The store page: one row per app whose button hands the app to the page's host. */
    private String storePage() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>精品推荐</title></head><body>");
        for (JsonElement app : apps()) {
            String item = "[{&quot;url&quot;:&quot;" + RadioApiServer.str(app, "download_url") + "&quot;,&quot;title&quot;:&quot;"
                    + RadioApiServer.str(app, "name") + "&quot;}]";
            html.append("<p>").append(RadioApiServer.str(app, "name")).append(" ").append(RadioApiServer.str(app, "summary"))
                    .append(" <button onclick=\"android.startDownload('").append(item).append("')\">下载</button></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
