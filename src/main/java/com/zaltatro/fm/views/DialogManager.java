/*
 * Shows a non-cancelable CommonDialog and pairs it with a PlayCountdownTimer that runs for 30
 * seconds and ticks every second. The singleton's timer field holds the newest timer, and showing
 * another dialog cancels the previous one first. When a dialog is dismissed it cancels its own
 * timer, and it clears the shared field only if the field still points to that timer.
 */
package com.zaltatro.fm.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.fm.util.Callback;
import com.zaltatro.fm.util.PlayCountdownTimer;

public class DialogManager {
	private static volatile DialogManager instance;
	private PlayCountdownTimer timer;

	private DialogManager() {

	}

	/**
	 * Double-checked locking on the volatile field, so two threads racing on the first call still
	 * end up with one instance.
	 */
	public static DialogManager getInstance() {
		if (instance == null) {
			synchronized (DialogManager.class) {
				if (instance == null) {
					instance = new DialogManager();
				}
			}
		}
		return instance;
	}
	
	public CommonDialog showDialog (Activity activity, View.OnClickListener listener, String leftText,
			String explain, String rightText, Callback callback) {

		CommonDialog dialog = new CommonDialog(activity);

		dialog.setSureListener(listener);
		dialog.setCancelable(false);
		dialog.setTitleText(leftText);
		dialog.setSureText(rightText);
		dialog.setContentText(explain);
		// One-element array so the anonymous dismiss listener, which can only capture finals, sees
		// the timer that is assigned later, after show().
		final PlayCountdownTimer[] ownTimer = new PlayCountdownTimer[1];
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Dismissal cancels the timer started for this dialog and clears the field if it is still current.
				if (ownTimer[0] != null) {
					ownTimer[0].cancel();
					if (timer == ownTimer[0]) {
						timer = null;
					}
				}
			}
		});

		// Any exception from show or from timer setup is swallowed and the dialog is still
		// returned; if show throws, no timer is created.
		try {
			dialog.show();

			// Cancels the timer of an earlier dialog before replacing it, so only the newest
			// dialog keeps counting down.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// 30 * 1000 = 30000 ms in total with a 1000 ms interval, which gives 30 ticks.
			timer = new PlayCountdownTimer(30 * 1000, 1000, dialog.getContentText(), activity, explain,
					dialog, callback);
			ownTimer[0] = timer;
			timer.start();
		} catch (Exception e) {
		}
		return dialog;
	}
}
