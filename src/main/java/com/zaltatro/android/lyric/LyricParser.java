package com.zaltatro.android.lyric;

/**
 * Reads a lyric file into LyricData; null when the file cannot be read or holds no timed line.
 */
public interface LyricParser {
    LyricData parse(String filePath);
}
