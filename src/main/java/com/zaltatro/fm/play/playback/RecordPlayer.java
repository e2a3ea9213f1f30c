package com.zaltatro.fm.play.playback;

import android.content.Context;

import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

/**
 * 点击频道记录条目，播放录音
 */
public class RecordPlayer {

	private RecordPlayer() {
	}

	public static RecordPlayer getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 点击频道记录条目，播放录音
	 */
	public void playRecord(Context context, ChannelRecordFile record) {
		// Stop only a stream that is playing or buffering. An idle player is left untouched
		// before switching to the record.
		if (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
			PlaybackServiceManager.stop();
		}
		// The record flag and the current record are both set before startPlayback is called.
		PlayDataPreference.getInstance().setChannelRecordPlay(true);
		PlaybackServiceManager.setCurrentRecord(record);
		PlaybackServiceManager.startPlayback();
	}

	/**
	 * The instance is created when getInstance first loads this holder class.
	 */
	private static class InstanceHolder {
		private static final RecordPlayer INSTANCE = new RecordPlayer();
	}

}
