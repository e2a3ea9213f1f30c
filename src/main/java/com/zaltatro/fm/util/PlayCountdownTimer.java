package com.zaltatro.fm.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down in a dialog's text ("<explain> (N秒)"); when the time is up the dialog closes and
 * the callback runs, as if the user had confirmed.
 */
public class PlayCountdownTimer extends CountDownTimer {

	private final TextView textView;
	private final Activity activity;
	private final String explain;
	private final Dialog dialog;
	private final Callback callback;

	public PlayCountdownTimer(long millisInFuture, long countDownInterval, TextView textView, Activity activity,
			String explain, Dialog dialog, Callback callback) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.activity = activity;
		this.explain = explain;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (textView != null) {
			textView.setText(explain + " (" + ((millisUntilFinished + 999) / 1000) + "秒)");
		}
	}

	@Override
	public void onFinish() {
		if (activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.call();
		}
	}
}
