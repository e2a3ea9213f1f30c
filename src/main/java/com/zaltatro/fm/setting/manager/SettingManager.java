package com.zaltatro.fm.setting.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.zaltatro.fm.R;

/**
 * Plays the alarm clock's ring (R.raw.alarmclock, looping) in the player process: startRing() starts
 * it, stopRing() stops it; live playback starting clears it too.
 */
public class SettingManager {

	private static SettingManager instance;
	private static MediaPlayer ringPlayer;
	private final Context context;

	private SettingManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SettingManager getInstance(Context context, Object listener) {
		if (instance == null) {
			instance = new SettingManager(context);
		}
		return instance;
	}

	public synchronized void startRing() {
		stopRing();
		ringPlayer = MediaPlayer.create(context, R.raw.alarmclock);
		if (ringPlayer != null) {
			ringPlayer.setLooping(true);
			ringPlayer.start();
		}
	}

	public static synchronized void stopRing() {
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
	}
}
