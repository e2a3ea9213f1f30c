/*
 * Extends the base listener so that a task which ends, through a terminal state or an error, is
 * removed from the bound download service by its key.
 */
package com.zaltatro.framework.download;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DownloadListener;

public class DownloadStateListener extends DownloadListener {

	/**
     * 进度发生变化。
     */
    @Override
    public void onProgressChanged(CachedSongEntry e,int iState) {
        super.onProgressChanged(e,iState);

        // States 5 and 4 trigger removal. Any other state only runs the base handling.
        if (iState == 5 || iState == 4) {
			removeFromDownloadingSet(e);
		}
    }

    /**
     * 错误；
     */
    @Override
    public void onError(CachedSongEntry e, int code) {
        super.onError(e, code);
        removeFromDownloadingSet(e);
    }

    @Override
    public void onBytesReceived(long bytesReceived) {
    }

    private void removeFromDownloadingSet(CachedSongEntry e) {
        DownloadServiceClient.removeTask(e.getKey());
    }

}
