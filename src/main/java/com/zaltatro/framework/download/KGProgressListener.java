package com.zaltatro.framework.download;

import com.zaltatro.download.BaseProgressListener;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.ProgressListener;

public class KGProgressListener extends BaseProgressListener implements ProgressListener {
    @Override
    public void onProgressChanged(DownloadFile file, int state) {
        // Base handling runs first.
        super.onProgressChanged(file, state);
        // States 5 and 4 take the task out of the downloading set; any other state leaves it
        // there.
        if (state == 5 || state == 4) {
            removeFromDownloadingSet(file);
        }
    }

    @Override
    public void onError(DownloadFile file, int state) {
        // Any error also drops the task from the set, after the base class has handled it.
        super.onError(file, state);
        removeFromDownloadingSet(file);
    }

    @Override
    public void onBytesReceived(long bytes) {
    }

    private void removeFromDownloadingSet(DownloadFile file) {
        DownloadServiceUtil.removeFromDownloadingSet(file.getKey());
    }

}
