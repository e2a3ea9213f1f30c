package com.zaltatro.android.lyric;

/**
 * Stand-in for the parser of the maker's encrypted KRC lyric format, which is not recalled here.
 * It reads no KRC file: every parse answers "no lyric" (null), and the lyric page shows its
 * no-lyric text. The stand-in server serves plain LRC, which LrcLyricParser reads.
 */
public class KrcLyricParser implements LyricParser {

    @Override
    public LyricData parse(String filePath) {
        return null;
    }
}
