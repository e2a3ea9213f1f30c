/*
 * Stand-in for the radio's web API, My-tab part (see RadioApiServer): the episode list that the
 * recent-listening screen fetches to play a program on from the episode last heard.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyArea implements RadioApiServer.Area {

    private final RadioApiServer server;

    public MyArea(RadioApiServer server) {
        this.server = server;
    }

    @Override
    public Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) {
        // /v3/playback/record_play/recent/{program}/record/list_info?list_key={record}
        if (p.length == 8 && path.startsWith("/v3/playback/record_play/recent/") && path.endsWith("/record/list_info")) {
            return recentRecords(Integer.parseInt(p[5]));
        }
        return null;
    }

    /** All episodes of the program, newest first, with the program's name on each; null (404) for an unknown one. */
    private JsonObject recentRecords(int key) {
        for (JsonElement program : server.data.getAsJsonArray("programs")) {
            if (RadioApiServer.key(program) != key) {
                continue;
            }
            List<JsonElement> all = new ArrayList<>();
            program.getAsJsonObject().getAsJsonArray("records").forEach(all::add);
            all.sort(Comparator.comparing((JsonElement r) -> RadioApiServer.str(r, "created")).reversed());
            JsonArray records = new JsonArray();
            for (JsonElement r : all) {
                int record = RadioApiServer.key(r);
                JsonObject x = new JsonObject();
                x.addProperty("record_key", record);
                x.addProperty("record_title", RadioApiServer.str(r, "title"));
                x.addProperty("record_name", RadioApiServer.str(program, "name"));
                x.addProperty("record_created_at", RadioApiServer.str(r, "created"));
                x.addProperty("record_image_url", server.url("/img/record/" + record + ".png"));
                x.addProperty("record_file_url", server.url("/audio/" + record + ".mp3"));
                x.addProperty("file_low_url", server.url("/audio/" + record + "_low.mp3"));
                x.addProperty("record_file_bitrate", "128");
                x.addProperty("record_file_type", "mp3");
                x.addProperty("record_file_duration", String.format("00:%02d", r.getAsJsonObject().get("duration").getAsInt()));
                records.add(x);
            }
            JsonObject answer = new JsonObject();
            answer.add("records", records);
            return answer;
        }
        return null;
    }
}
