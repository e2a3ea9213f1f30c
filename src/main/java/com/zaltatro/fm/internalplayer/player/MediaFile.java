/*
 * Decides whether a path names an audio file by comparing its lowercased extension against a fixed
 * set.
 */
package com.zaltatro.fm.internalplayer.player;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Tells audio files by their extension (Android's own MediaFile is hidden).
 */
public class MediaFile {

    private static final HashSet<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "amr", "awb", "wma", "ogg", "oga", "flac", "mid", "midi", "ape", "mka"));

    public static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, e.g. "/a.b/song" has no extension
        // and gives false.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        return AUDIO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
