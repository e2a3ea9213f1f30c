package com.zaltatro.android.lyric;

/**
 * Told by LyricManager when the lyric or its position changed.
 */
public interface LyricListener {
    void onLyricChanged();
}
