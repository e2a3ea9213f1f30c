/*
 * Confirmation dialog for deleting one downloaded song. Callers set the song and a source code
 * with setSongAndSource before showing it. On confirm it deletes the song's record, then
 * broadcasts a refresh intent and shows a toast if at least one record was removed, then reports
 * an analytics event chosen by the source.
 */
package com.zaltatro.fm.views.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongRecordDeleter;
import com.zaltatro.fm.util.UmengEventReporter;

public class DeleteDialog extends MessageDialog {
    private Activity activity;
    private Intent refreshIntent;
    private Song song;

    /**
     * 100 and 101 each select an analytics event; any other value, including the default 0,
     * reports nothing.
     */
    private int source;

    public DeleteDialog(Activity activity) {
        super(activity);

        this.activity = activity;
        // Built once and reused for every broadcast; receivers match on this action string.
        refreshIntent = new Intent("com.zaltatro.fm.refresh_download");

        setContent("是否确定删除？");
        setSureButton("是", new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first, so the dialog closes even when song is null or nothing gets
                // deleted.
                dismiss();
                if (song != null) {
                    // A count above zero counts as success; zero or less sends no broadcast and no
                    // toast.
                    if (SongRecordDeleter.deleteSong(DeleteDialog.this.activity, song) > 0) {
                        DeleteDialog.this.activity.sendBroadcast(refreshIntent);
                        Toast.makeText(DeleteDialog.this.activity, song.getName() + " 删除成功", Toast.LENGTH_SHORT).show();
                    }
                }
                // 100: download list, 101: downloaded program list
                if(source == 100){
                	UmengEventReporter.getInstance().onEvent(DeleteDialog.this.activity, "download_list_long_click_delete");
                	
                }else if(source == 101){
                	UmengEventReporter.getInstance().onEvent(DeleteDialog.this.activity, "download_program_list_long_click_delete");
                	
                }
            }
        });
        setCancelButton("否", new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A non-null song replaces the generic prompt with one that names it. A null song keeps the
     * generic prompt and makes confirm skip the deletion.
     */
    public void setSongAndSource(Song song, int source) {
        this.song = song;
        this.source = source;

        if (song != null)
            setContent("是否确定删除 " + song.getName() + " ？");
    }
}
