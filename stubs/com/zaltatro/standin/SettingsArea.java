/*
 * Stand-in for the app's own services (part of the radio web API stand-in): the update package
 * that the update check names, the channel-catalogue resource pack, and the statistics receivers,
 * which keep each report they get. Data: settings-data.json beside this file.
 */
package com.zaltatro.standin;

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
            RadioApiServer.sendBytes(ex, 200, apk());
            return RadioApiServer.SENT;
        }
        if (path.equals("/resource2/ANDROID")) {
            return resourcePack(ex);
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

    /** An archive laid out as an Android package of the update's version. */
    private byte[] apk() throws IOException {
        JsonElement update = server.data.get("update");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.zaltatro.fm\" android:versionCode=\""
                    + update.getAsJsonObject().get("version_code").getAsInt() + "\" android:versionName=\""
                    + RadioApiServer.str(update, "version_name") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[4096]);
        }
        return bytes.toByteArray();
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
