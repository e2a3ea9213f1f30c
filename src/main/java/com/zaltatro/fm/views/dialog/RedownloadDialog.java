/*
 * Asks whether to download again a song whose file is missing. On confirm it deletes the song's
 * database row by URL, then starts a new download of the same song. setSong must be called before
 * confirm is clicked, because the handler dereferences song.
 */
package com.zaltatro.fm.views.dialog;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongDownloadUtils;

public class RedownloadDialog extends MessageDialog {
    private Activity activity;
    private Song song;

    public RedownloadDialog(Activity activity) {
        super(activity);

        this.activity = activity;

        setContent("文件不存在，是否重新下载？");
        setSureButton("是", new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Removes the existing row for this URL before the new download starts.
                SongDao.deleteSongByUrl(RedownloadDialog.this.activity, song.getUrl());
                SongDownloadUtils.startDownload(song);
            }
        });
        setCancelButton("否", new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
