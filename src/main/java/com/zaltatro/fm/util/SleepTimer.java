package com.zaltatro.fm.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The sleep-timer countdown in the program player's timing label (ProgramPlayActivity): shows the
 * time left each tick and at the end closes playback (com.zaltatro.fm.music.click_action_close).
 */
public class SleepTimer extends CountDownTimer {
	private Context context;
	private TextView label;

	public SleepTimer(Context context, long millisInFuture, long countDownInterval, TextView label) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.label = label;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		label.setText(DateFormatUtils.formatSeconds((int) (millisUntilFinished / 1000)));
	}

	@Override
	public void onFinish() {
		label.setText("定时");
		context.sendBroadcast(new Intent("com.zaltatro.fm.music.click_action_close"));
	}
}
