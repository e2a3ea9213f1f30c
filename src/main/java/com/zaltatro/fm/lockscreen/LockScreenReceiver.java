/*
 * Reacts to screen-off and screen-on broadcasts. On screen off it notifies the optional listener.
 * It then starts LockScreenActivity only while either playback service reports playing or
 * buffering, and afterwards re-enables the keyguard. On screen on it only notifies the listener.
 */
package com.zaltatro.fm.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;

public class LockScreenReceiver extends BroadcastReceiver {
	public static interface ScreenStateListener {
		void whenScreenOffToDo();

		void whenScreenOnToDo();
	}

	private ScreenStateListener listener = null;

	public LockScreenReceiver() {

	}

	public LockScreenReceiver(ScreenStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		try {
			// Both players' states are read before the action is checked. Any exception thrown
			// here or in the later steps is caught and dropped, so the broadcast ends silently.
			boolean playing = InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying(); 
			boolean buffering = InternalPlaybackServiceUtil.isBuffering() || PlaybackServiceManager.isBuffering(); 
			
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				VoiceLog.error("-----------ACT_SCREEN_OFF----");
				if (listener != null) {
					listener.whenScreenOffToDo();
				}
				
				// 仅在播放时候启用锁屏
				if(playing || buffering){
					VoiceLog.error("-----------startActivity----");
					// NEW_TASK is needed because this start comes from a receiver's context, not
					// from an activity.
					context.startActivity(new Intent(context,
							LockScreenActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				}
				// 锁屏后需要restore当前键盘锁
				KeyguardHelper.restoreKeyguard(context);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (listener != null) {
					listener.whenScreenOnToDo();
				}
			}
		} catch (Exception e) {

		}

	}
}
