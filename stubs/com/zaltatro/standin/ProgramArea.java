/*
 * Stand-in server, programs area: the episode audio files (with HTTP Range, as the app's
 * download-while-play and resumed downloads ask for them), the play count of an episode, the
 * recent-play list that holds a given episode. The
 * program detail and episode pages themselves are served by RadioApiServer; program-data.json
 * beside it adds a program of more episodes than one page holds.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ProgramArea implements RadioApiServer.Area {

    private final RadioApiServer server;

    public ProgramArea(RadioApiServer server) throws IOException {
        this.server = server;
        // a program of more episodes than one page holds
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(
                ProgramArea.class.getResourceAsStream("program-data.json"), java.nio.charset.StandardCharsets.UTF_8)) {
            server.data.getAsJsonArray("programs").addAll(
                    com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("programs"));
        }
    }

    @Override
    public Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) throws IOException {
        if (path.startsWith("/audio/")) {
            audio(ex, p[2]);
            return RadioApiServer.SENT;
        }
        // E5: one more play of the episode, counted on its program's listeners
        if (path.startsWith("/v3/playback/record_play/record/") && path.endsWith("/detail_info") && p.length == 7) {
            JsonObject program = programOf(Integer.parseInt(p[5]));
            if (program == null) {
                return RadioApiServer.error(404, "no such record");
            }
            synchronized (program) {
                program.addProperty("listen", program.get("listen").getAsInt() + 1);
            }
            JsonObject r = new JsonObject();
            r.addProperty("record_key", Integer.parseInt(p[5]));
            r.addProperty("record_play_key", RadioApiServer.key(program));
            r.addProperty("user_acount", program.get("listen").getAsInt());
            return r;
        }
        // E4: the program's episodes, newest first, in pages of 20: the page holding list_key
        if (path.startsWith("/v3/playback/record_play/recent/") && path.endsWith("/record/list_info")) {
            return recent(Integer.parseInt(p[5]), Integer.parseInt(q.getOrDefault("list_key", "0")));
        }
        return null;
    }

    private JsonObject programOf(int recordKey) {
        for (JsonElement program : server.data.getAsJsonArray("programs")) {
            for (JsonElement r : program.getAsJsonObject().getAsJsonArray("records")) {
                if (RadioApiServer.key(r) == recordKey) {
                    return program.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject recent(int programKey, int recordKey) {
        List<JsonElement> all = new ArrayList<>();
        JsonObject program = programOf(recordKey);
        if (program != null && RadioApiServer.key(program) == programKey) {
            program.getAsJsonArray("records").forEach(all::add);
        }
        all.sort(Comparator.comparing(r -> RadioApiServer.str(r, "created")));
        Collections.reverse(all);
        int at = 0;
        for (int i = 0; i < all.size(); i++) {
            if (RadioApiServer.key(all.get(i)) == recordKey) {
                at = i;
            }
        }
        JsonArray records = new JsonArray();
        for (int i = at / 20 * 20; i < all.size() && i < at / 20 * 20 + 20; i++) {
            JsonElement r = all.get(i);
            JsonObject x = new JsonObject();
            x.addProperty("record_key", RadioApiServer.key(r));
            x.addProperty("record_title", RadioApiServer.str(r, "title"));
            x.addProperty("record_name", RadioApiServer.str(r, "title"));
            x.addProperty("record_created_at", RadioApiServer.str(r, "created"));
            x.addProperty("record_image_url", server.url("/img/record/" + RadioApiServer.key(r) + ".png"));
            x.addProperty("record_file_url", server.url("/audio/" + RadioApiServer.key(r) + ".mp3"));
            x.addProperty("file_low_url", server.url("/audio/" + RadioApiServer.key(r) + "_low.mp3"));
            x.addProperty("record_file_bitrate", "128");
            x.addProperty("record_file_type", "mp3");
            x.addProperty("record_file_duration", String.format("00:%02d", r.getAsJsonObject().get("duration").getAsInt()));
            x.addProperty("file_size", audioLength(r, false));
            x.addProperty("file_size_low", audioLength(r, true));
            records.add(x);
        }
        JsonObject list = new JsonObject();
        list.add("records", records);
        return list;
    }

    /** MPEG-1 layer III, 44.1 kHz: 128 kbit/s frames of 417 bytes, 64 kbit/s (low) of 208. */
    private static int frameLength(boolean low) {
        return low ? 208 : 417;
    }

    /** Whole frames for the episode's duration in seconds (38.28 frames a second). */
    private static int audioLength(JsonElement record, boolean low) {
        int frames = (int) Math.ceil(record.getAsJsonObject().get("duration").getAsInt() * 44100 / 1152.0);
        return frames * frameLength(low);
    }

    /**
     * The episode as silent MP3 frames of its duration; "Range: bytes=first-[last]" answers 206
     * with that part (416 past the end), anything else 200 with the whole file.
     */
    private void audio(HttpExchange ex, String name) throws IOException {
        boolean low = name.contains("_low");
        String key = name.replaceAll("[^0-9].*$", "");
        JsonObject program = key.isEmpty() ? null : programOf(Integer.parseInt(key));
        if (program == null) {
            RadioApiServer.send(ex, 404, RadioApiServer.error(404, "no such record"));
            return;
        }
        JsonElement record = null;
        for (JsonElement r : program.getAsJsonArray("records")) {
            if (RadioApiServer.key(r) == Integer.parseInt(key)) {
                record = r;
            }
        }
        int total = audioLength(record, low);
        long first = 0;
        long last = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] r = range.substring(6).split("-", -1);
            first = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) {
                last = Math.min(last, Long.parseLong(r[1]));
            }
            if (first >= total || first > last) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int frame = frameLength(low);
        byte[] header = {(byte) 0xFF, (byte) 0xFB, (byte) (low ? 0x50 : 0x90), (byte) 0x00};
        ex.sendResponseHeaders(partial ? 206 : 200, last - first + 1);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] chunk = new byte[8192];
            long at = first;
            while (at <= last) {
                int n = (int) Math.min(chunk.length, last - at + 1);
                for (int i = 0; i < n; i++) {
                    long offset = (at + i) % frame;
                    chunk[i] = offset < 4 ? header[(int) offset] : 0;
                }
                out.write(chunk, 0, n);
                at += n;
            }
        } catch (IOException closedByClient) {
            // the app stops reading when it pauses or cancels a download
        }
    }
}
