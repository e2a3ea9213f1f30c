/*
 * Passes download callbacks to a DownloadingFragment that it holds only through a weak reference,
 * so this listener does not keep the fragment alive. Progress updates and state changes are both
 * sent to postSongUpdate in the same way.
 */
package com.zaltatro.fm.mycenter.download;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.DownloadStateListener;

import java.lang.ref.WeakReference;

public class DownloadStatusListener extends DownloadStateListener.Stub {

    private final WeakReference<DownloadingFragment> fragmentRef;

    public DownloadStatusListener(DownloadingFragment fragment) {
        super();
        this.fragmentRef = new WeakReference<DownloadingFragment>(fragment);
    }

    @Override
    public void onProgress(Song song, int state) {
        // The reference is null once the fragment has been garbage-collected, and the event is
        // then dropped.
        DownloadingFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.postSongUpdate(song, state);
        }
    }

    @Override
    public void onStateChanged(Song song, int newState) {
        DownloadingFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.postSongUpdate(song, newState);
        }
    }
}
