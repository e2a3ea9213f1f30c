/*
 * Download-state listener that turns the next state change into a single empty message 21 on its
 * Handler. A caller arms it with setNotifyPending(true). The first onStateChanged with a state
 * from 1 to 6 sends the message and disarms it, so later changes send nothing until it is armed
 * again. Progress callbacks are ignored.
 */
package com.zaltatro.fm.programinfo;

import android.os.Handler;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.DownloadStateListener;

public class SongDownloadMessageListener extends
		DownloadStateListener.Stub{
		
	private boolean notifyPending;
	private Handler handler;
	/**
	 * 构造函数
	 * */
	public SongDownloadMessageListener(Handler handler) {
		this.handler=handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	@Override
	public void onStateChanged(Song song, int state) {
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Any other state leaves the flag armed for a later change.
			if (notifyPending) {
				handler.sendEmptyMessage(21);
				notifyPending =false;
			}
			break;
		}
	}

	@Override
	public void onProgress(Song song, int percent) {
		
	}
	
	public void setNotifyPending(boolean notifyPending) {
		this.notifyPending = notifyPending;
	}
	
}
