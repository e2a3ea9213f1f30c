/*
 * Reads an LRC file as UTF-8 into a time-sorted map of line texts plus a map of header tags, then
 * turns each line into a single-word LyricData line. The file is read in one pass; the arrays are
 * built only once all lines are known, because each line's duration needs the next line's start.
 * An unreadable file, or one without any timed line, gives null.
 */
package com.zaltatro.android.lyric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain LRC: "[mm:ss.xx]text" lines (a line may carry several time tags) and "[key:value]" tags
 * (ti, ar, al, offset...) kept as extras. Each line is one word lasting until the next line; the
 * last line gets lineTimes' extra end entry LAST_LINE_MS after its start.
 */
public class LrcLyricParser implements LyricParser {

    private static final long LAST_LINE_MS = 5000;
    /**
     * Group 3 is the optional fraction after '.' or ':' and is null when it is absent, as in
     * "[01:02]".
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    /**
     * The match must cover the whole line with a letters-only key, so a timed line such as
     * "[00:12.00]text" never counts as a header tag.
     */
    private static final Pattern INFO_TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");

    @Override
    public LyricData parse(String filePath) {
        TreeMap<Long, String> lines = new TreeMap<Long, String>();
        Map<String, String> extras = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // This runs after trim because trim keeps U+FEFF, which would otherwise stop a tag
                // at the file's start from matching.
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                Matcher info = INFO_TAG.matcher(line);
                if (info.matches()) {
                    // Keys are lower-cased and a repeated key keeps its last value.
                    extras.put(info.group(1).toLowerCase(), info.group(2).trim());
                    continue;
                }
                Matcher time = TIME_TAG.matcher(line);
                List<Long> times = new ArrayList<Long>();
                int end = 0;
                // Only tags that follow each other from the line's start count: "[00:01]a[00:02]b"
                // gives one time with the text "a[00:02]b", and a line with no leading tag gives
                // no time and is dropped.
                while (time.find() && time.start() == end) {
                    times.add(toMillis(time));
                    end = time.end();
                }
                String text = line.substring(end).trim();
                for (Long t : times) {
                    // Two lines with the same time keep only the later text.
                    lines.put(t, text);
                }
            }
        } catch (IOException e) {
            // Lines read before the failure are discarded.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        if (lines.isEmpty()) {
            return null;
        }
        long offset = 0;
        try {
            if (extras.containsKey("offset")) {
                // An unparsable offset leaves 0; a positive one moves lines earlier, so 500 turns
                // a 1000 ms tag into 500 ms.
                offset = Long.parseLong(extras.get("offset"));
            }
        } catch (NumberFormatException e) {
        }
        int n = lines.size();
        String[][] words = new String[n][];
        long[] lineTimes = new long[n + 1];
        long[][] starts = new long[n][];
        long[][] durations = new long[n][];
        int i = 0;
        for (Map.Entry<Long, String> e : lines.entrySet()) {
            words[i] = new String[] {e.getValue()};
            // Clamping keeps times at 0 or above and still in order, although several early lines
            // may all start at 0.
            lineTimes[i] = Math.max(0, e.getKey() - offset);
            i++;
        }
        lineTimes[n] = lineTimes[n - 1] + LAST_LINE_MS;
        for (i = 0; i < n; i++) {
            starts[i] = new long[] {0};
            // For starts of 1000 and 3500 ms, the durations are 2500 ms and then LAST_LINE_MS.
            durations[i] = new long[] {lineTimes[i + 1] - lineTimes[i]};
        }
        LyricData data = new LyricData();
        data.setWords(words);
        data.setLineTimes(lineTimes);
        data.setWordStartOffsets(starts);
        data.setWordDurations(durations);
        data.setExtras(extras);
        return data;
    }

    private static long toMillis(Matcher m) {
        // For "[01:02.5]" this gives 60000 + 2000, and the fraction then adds 500, so 62500 ms;
        // fraction digits past the third are dropped.
        long millis = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
        String fraction = m.group(3);
        if (fraction != null) {
            // "5" is 500 ms, "05" 50 ms, "050" 50 ms.
            millis += Long.parseLong((fraction + "00").substring(0, 3));
        }
        return millis;
    }
}
