/*
 * Stand-in for the live-radio part of the radio's web API (see RadioApiServer): the channels'
 * streams (live, backup and replay), the channel program schedules, the song recognised on a
 * channel now and in a past range, lyric files, and the statistics reports. It computes each
 * answer from live-data.json beside it and the clock: every channel follows its schedule each
 * day, and a music channel plays its songs in turn from midnight. A stream is a short WAV file
 * (a tone whose pitch follows the channel, at the stream's bit rate); a replay is one as long as
 * the asked range.
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LiveArea implements RadioApiServer.Area {

    /** Seconds of the live stream file. */
    private static final int LIVE_SECONDS = 20;
    /** The players' compact time form, e.g. 26M12D16h08m30s00 (year, month, day, time). */
    private static final Pattern COMPACT = Pattern.compile("(\\d\\d)M(\\d\\d)D(\\d\\d)h(\\d\\d)m(\\d\\d)s(\\d\\d)");

    private final RadioApiServer server;
    private final JsonObject live;

    public LiveArea(RadioApiServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                LiveArea.class.getResourceAsStream("live-data.json"), StandardCharsets.UTF_8)) {
            live = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Override
    public Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body) throws IOException {
        if (p.length == 5 && (p[1].equals("play") || p[1].equals("backup")) && p[2].equals("channel2")) {
            JsonObject channel = channel(Long.parseLong(p[3]));
            if (channel == null) {
                return RadioApiServer.error(404, "no such channel");
            }
            sendWav(ex, Integer.parseInt(p[4]), LIVE_SECONDS, RadioApiServer.key(channel));
            return RadioApiServer.SENT;
        }
        if (p.length == 4 && path.startsWith("/vod/m3u8/")) {
            long id = Long.parseLong(p[3]);
            Date start = compact(q.get("start"));
            Date end = compact(q.get("end"));
            if (channel(id) == null || !replayable(id) || start == null || end == null || !start.before(end)
                    || end.after(new Date())) {
                return RadioApiServer.error(404, "no such record");
            }
            sendWav(ex, 24, (int) ((end.getTime() - start.getTime()) / 1000), (int) id);
            return RadioApiServer.SENT;
        }
        if (p.length == 4 && path.startsWith("/program/channel_date_list2/")) {
            return schedule(Long.parseLong(p[3]), Integer.parseInt(q.getOrDefault("days", "7")));
        }
        if (p.length == 3 && p[1].equals("program_list")) {
            return currentPrograms(p[2]);
        }
        if (p.length == 3 && p[1].equals("song_info")) {
            return songInfo(Long.parseLong(p[2]));
        }
        if (p.length == 4 && p[1].equals("lyric") && p[3].endsWith(".lrc")) {
            JsonArray songs = songs(Long.parseLong(p[2]));
            int index = Integer.parseInt(p[3].substring(0, p[3].length() - 4));
            if (index < 0 || index >= songs.size()) {
                return RadioApiServer.error(404, "no such lyric");
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            RadioApiServer.sendBytes(ex, 200, lrc(songs.get(index).getAsJsonObject()).getBytes(StandardCharsets.UTF_8));
            return RadioApiServer.SENT;
        }
        if (p.length == 3 && p[1].equals("intelli")) {
            return recognisedSongs(Long.parseLong(p[2]), compact(q.get("start")), compact(q.get("end")));
        }
        if (p.length == 2 && p[1].equals("stat")) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 1);
            return r;
        }
        return null;
    }

    private JsonObject channel(long id) {
        for (JsonElement e : server.data.getAsJsonArray("channels")) {
            if (RadioApiServer.key(e) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean replayable(long id) {
        for (JsonElement e : live.getAsJsonArray("replay_channels")) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private JsonArray programsOf(long id) {
        JsonObject schedules = live.getAsJsonObject("schedules");
        return schedules.has(String.valueOf(id)) ? schedules.getAsJsonArray(String.valueOf(id))
                : schedules.getAsJsonArray("default");
    }

    private JsonArray songs(long id) {
        JsonObject songs = live.getAsJsonObject("songs");
        return songs.has(String.valueOf(id)) ? songs.getAsJsonArray(String.valueOf(id)) : new JsonArray();
    }

    /** The schedule of the days around today (today in the middle: index 3 of 7). */
    private JsonObject schedule(long id, int days) {
        JsonObject r = new JsonObject();
        r.addProperty("channel_key", id);
        JsonArray list = new JsonArray();
        if (channel(id) != null) {
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            for (int i = 0; i < days; i++) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, i - days / 2);
                JsonObject d = new JsonObject();
                d.addProperty("date", day.format(c.getTime()));
                d.addProperty("state_code", 1);
                JsonArray programs = new JsonArray();
                for (JsonElement e : programsOf(id)) {
                    JsonObject x = new JsonObject();
                    x.addProperty("program_key", RadioApiServer.key(e));
                    x.addProperty("start_time", RadioApiServer.str(e, "start"));
                    x.addProperty("program_name", RadioApiServer.str(e, "name"));
                    x.addProperty("duration", e.getAsJsonObject().get("duration").getAsInt());
                    programs.add(x);
                }
                d.add("programs", programs);
                list.add(d);
            }
        }
        r.addProperty("state_code", list.size() > 0 ? 1 : 0);
        r.addProperty("playback_flag", replayable(id) ? 1 : 0);
        r.add("program_list", list);
        return r;
    }

    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** The program of a channel's schedule on air now. */
    private JsonObject programNow(long id) {
        int now = secondsOfDay(Calendar.getInstance());
        JsonObject current = null;
        for (JsonElement e : programsOf(id)) {
            String[] hm = RadioApiServer.str(e, "start").split(":");
            if (Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60 <= now) {
                current = e.getAsJsonObject();
            }
        }
        return current;
    }

    /** The poll service's program list: each asked channel with its program on air now. */
    private JsonObject currentPrograms(String keys) {
        JsonArray list = new JsonArray();
        for (String k : keys.split("\\*")) {
            JsonObject channel = k.isEmpty() ? null : channel(Long.parseLong(k));
            if (channel == null) {
                continue;
            }
            JsonObject program = programNow(RadioApiServer.key(channel));
            JsonObject x = new JsonObject();
            x.addProperty("category_key", channel.get("category").getAsInt());
            x.addProperty("channel_key", RadioApiServer.key(channel));
            x.addProperty("channel_name", RadioApiServer.str(channel, "name"));
            x.addProperty("program_key", program == null ? 0 : RadioApiServer.key(program));
            x.addProperty("program_name", program == null ? "" : RadioApiServer.str(program, "name"));
            x.addProperty("channel_image_url", server.url("/img/channel/" + RadioApiServer.key(channel) + ".png"));
            x.addProperty("listener_count", channel.get("listeners").getAsInt());
            list.add(x);
        }
        JsonObject r = new JsonObject();
        r.add("program_list", list);
        return r;
    }

    /** The song a channel plays at a moment: {index, start of the song in ms}, or null. */
    private long[] songAt(long id, long millis) {
        JsonArray songs = songs(id);
        long cycle = 0;
        for (JsonElement s : songs) {
            cycle += s.getAsJsonObject().get("duration").getAsLong() * 1000;
        }
        if (cycle == 0) {
            return null;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(millis);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long sinceMidnight = millis - midnight.getTimeInMillis();
        long songStart = millis - sinceMidnight % cycle;
        long inCycle = sinceMidnight % cycle;
        for (int i = 0; i < songs.size(); i++) {
            long length = songs.get(i).getAsJsonObject().get("duration").getAsLong() * 1000;
            if (inCycle < length) {
                return new long[] {i, songStart};
            }
            inCycle -= length;
            songStart += length;
        }
        return null;
    }

    /** flag 2 with the song playing now; flag 1 on a channel that plays no songs; 0 unknown. */
    private JsonObject songInfo(long id) {
        JsonObject r = new JsonObject();
        long now = System.currentTimeMillis();
        long[] song = channel(id) == null ? null : songAt(id, now);
        r.addProperty("flag", channel(id) == null ? 0 : song == null ? 1 : 2);
        if (song != null) {
            JsonObject s = songs(id).get((int) song[0]).getAsJsonObject();
            r.addProperty("songname", RadioApiServer.str(s, "title"));
            r.addProperty("singer", RadioApiServer.str(s, "artist"));
            r.addProperty("timelength", s.get("duration").getAsLong() * 1000);
            r.addProperty("timeoffset", now - song[1]);
            r.addProperty("lyric_url", server.url("/lyric/" + id + "/" + song[0] + ".lrc"));
        }
        return r;
    }

    /** An LRC file: the song's lines spread evenly over its length. */
    private static String lrc(JsonObject song) {
        StringBuilder b = new StringBuilder();
        b.append("[ti:").append(RadioApiServer.str(song, "title")).append("]\n");
        b.append("[ar:").append(RadioApiServer.str(song, "artist")).append("]\n");
        JsonArray lines = song.getAsJsonArray("lines");
        long step = song.get("duration").getAsLong() * 1000 / Math.max(lines.size(), 1);
        for (int i = 0; i < lines.size(); i++) {
            long t = i * step;
            b.append(String.format("[%02d:%02d.%02d]", t / 60000, t / 1000 % 60, t % 1000 / 10))
                    .append(lines.get(i).getAsString()).append('\n');
        }
        return b.toString();
    }

    /**
     * The songs recognised on a channel within a past range: each song heard in it, with the
     * moment it was first heard there and how far into the song that was.
     */
    private JsonObject recognisedSongs(long id, Date start, Date end) {
        JsonObject r = new JsonObject();
        if (channel(id) == null || start == null || end == null || !start.before(end)) {
            r.addProperty("status", 0);
            r.addProperty("error", 1);
            return r;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray data = new JsonArray();
        long t = start.getTime();
        while (t < end.getTime()) {
            long[] song = songAt(id, t);
            if (song == null) {
                break;
            }
            JsonObject s = songs(id).get((int) song[0]).getAsJsonObject();
            long length = s.get("duration").getAsLong() * 1000;
            JsonObject x = new JsonObject();
            x.addProperty("date", format.format(new Date(t)));
            x.addProperty("offset", t - song[1]);
            x.addProperty("duration", length);
            x.addProperty("artist", RadioApiServer.str(s, "artist"));
            x.addProperty("title", RadioApiServer.str(s, "title"));
            data.add(x);
            t = song[1] + length;
        }
        r.addProperty("status", 1);
        r.addProperty("error", 0);
        r.add("data", data);
        return r;
    }

    private static Date compact(String text) {
        Matcher m = text == null ? null : COMPACT.matcher(text);
        if (m == null || !m.matches()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyMMddHHmmss").parse(m.group(1) + m.group(2) + m.group(3) + m.group(4)
                    + m.group(5) + m.group(6));
        } catch (ParseException e) {
            return null;
        }
    }

    /** A mono 8-bit WAV at the stream's kilobits per second, a tone whose pitch follows the channel. */
    private static void sendWav(HttpExchange ex, int kbps, int seconds, int channel) throws IOException {
        int rate = kbps * 1000 / 8;
        int samples = rate * Math.max(seconds, 1);
        byte[] header = new byte[44];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        h.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double pitch = 220 + channel % 12 * 30;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, header.length + samples);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(header);
            byte[] chunk = new byte[rate];
            for (int done = 0; done < samples; done += chunk.length) {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * pitch * (done + i) / rate));
                }
                out.write(chunk, 0, Math.min(chunk.length, samples - done));
            }
        } catch (IOException e) {
            // the player closed the stream before its end, as players do
        }
    }
}
