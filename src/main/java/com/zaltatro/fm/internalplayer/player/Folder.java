package com.zaltatro.fm.internalplayer.player;

import java.util.ArrayList;

/**
 * A folder that holds audio files, with the media store ids of those files.
 */
public class Folder {

    private final String path;
    private final ArrayList<Integer> mediaIds;

    public Folder(String path, ArrayList<Integer> mediaIds) {
        this.path = path;
        this.mediaIds = mediaIds;
    }

    public String getPath() {
        return path;
    }
}
