package com.zaltatro.fm.mycenter.download;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.DownloadStateListener;

import java.lang.ref.WeakReference;

/**
 * Forwards every progress and state callback to the fragment as a UI message, with the state as
 * arg1.
 */
public class DownloadStatusListener extends DownloadStateListener.Stub {

    private DownloadingFragment fragment;

    public DownloadStatusListener(DownloadingFragment fragment) {
        super();
        this.fragment = new WeakReference<DownloadingFragment>(fragment).get();
    }

    @Override
    public void onProgress(Song song, int state) {
        fragment.postSongUpdate(song, state);
    }

    @Override
    public void onStateChanged(Song song, int newState) {
        fragment.postSongUpdate(song, newState);
    }
}
