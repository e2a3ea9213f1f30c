/*
 * Extends the base download listener so that, after the base handling, a file's key is removed
 * from DownloadServiceUtil's downloading set when its progress state is 4 or 5 or it reports an
 * error. Byte counts are ignored.
 */
package com.zaltatro.framework.download;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DownloadListener;

public class KGProgressListener extends DownloadListener {
    @Override
    public void onProgressChanged(CachedSongEntry file, int state) {
        super.onProgressChanged(file, state);
        // Other states keep the key in the set.
        if (state == 5 || state == 4) {
            removeFromDownloadingSet(file);
        }
    }

    @Override
    public void onError(CachedSongEntry file, int state) {
        super.onError(file, state);
        // Every error removes the key, whatever its state.
        removeFromDownloadingSet(file);
    }

    @Override
    public void onBytesReceived(long bytes) {
    }

    private void removeFromDownloadingSet(CachedSongEntry file) {
        DownloadServiceUtil.removeFromDownloadingSet(file.getKey());
    }

}
