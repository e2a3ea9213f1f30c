/*
 * Base activity that runs without a title bar, routes messages from a main-thread Handler to the
 * overridable onHandleMessage, and reuses one Toast. While resumed, it marks itself as
 * StateComponent's current activity, reports to Umeng analytics, and listens for the timer-off tip
 * broadcast; onPause undoes each of these. That broadcast shows a timer-off dialog whose button
 * clears the timer preferences and broadcasts a cancel action. onDestroy dismisses the dialog and
 * the static popup window.
 */
package com.zaltatro.framework.component.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zaltatro.fm.component.StateComponent;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.framework.component.debug.VoiceLog;

/**
 * FragmentActivity的基类，增加了对Handler消息的抽象处理
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private Toast toast;
	private Dialog timerDialog;
	/**
	 * Static, so one popup is shared by all activity instances, and any activity's onDestroy
	 * dismisses and clears it.
	 */
	public static PopupWindow popupWindow;
	private TimerOffReceiver timerOffReceiver;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandleMessage(msg);
		}
	};

	protected void onHandleMessage(Message msg) {

	}
	
	protected void sendMessage(Message msg) {
		if (handler != null)
			handler.sendMessage(msg);
	}
	
	protected void sendEmptyMessage(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
	
	/**
	 * toast提示文字
	 * @param msg
	 */
	public void showToast(String msg){
		// Built once with the application context and empty text, after which only its text
		// changes, so quick repeated calls replace the shown message instead of stacking toasts.
		if (toast == null)
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		toast.setText(msg);
		toast.show();
	}

	/**
	 * toast提示文字
	 * @param res
	 */
	public void showToast(int res){
		if (toast == null)
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		toast.setText(res);
		toast.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any subclass runs setContentView, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		VoiceLog.debug("life", "onCreate" + getClass().getName());

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StateComponent.setCurrentActivity(this);
		com.umeng.analytics.MobclickAgent.onPageStart(getClass().getName());
	    com.umeng.analytics.MobclickAgent.onResume(this);
		registerTimerReceiver();
	}

	/**
	 * Called on every onResume and undone on every onPause, so the dialog appears only over the
	 * activity in the foreground; the receiver object is created once and reused.
	 */
	private void registerTimerReceiver(){
		if (timerOffReceiver == null) {
			timerOffReceiver = new TimerOffReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.fm.timer.off.tip");
		registerReceiver(timerOffReceiver, filter);
	}
	
	private void unregisterTimerReceiver() {
		if (timerOffReceiver != null) {
			// unregisterReceiver throws when the receiver is not registered, and that exception is
			// swallowed here.
			try {
				unregisterReceiver(timerOffReceiver);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StateComponent.setCurrentActivity(null);
	    com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getName());
	    com.umeng.analytics.MobclickAgent.onPause(this);
		unregisterTimerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoiceLog.debug("life", "onDestroy" + getClass().getName());
		if(timerDialog != null){
			timerDialog.dismiss();
			timerDialog = null;
		}
		// The window is dismissed and cleared whether or not it is above its anchor.
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	class TimerOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.zaltatro.fm.timer.off.tip".equals(action)) {
				// Countdown length in seconds; it stays 10 when the broadcast has no "second"
				// extra.
				int mInterval = 10; // second
				if (intent.hasExtra("second")) {
					mInterval = intent.getIntExtra("second", 10);
				}
				try {
					timerDialog = DialogHelper.showTimerOffDialog(context,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sets the three timer preferences to zero before broadcasting
									// the cancel action.
									AppPreferences.getInstance()
											.setChannelPlayColockSec(0);
									AppPreferences.getInstance()
											.setSetTimingTime(0L);
									AppPreferences.getInstance()
											.setIsSetPlayFinish(0);
									Intent intentTimerOffCancel = new Intent(
											"com.zaltatro.fm.timer.off.cancel");
									sendBroadcast(intentTimerOffCancel);
								}
							}, mInterval);
					timerDialog.show();
				} catch (Exception ex) {
				}
			}
		}
	}
}
