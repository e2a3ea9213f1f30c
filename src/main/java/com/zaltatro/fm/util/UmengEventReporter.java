/*
 * Sends analytics events through MobclickAgent and logs each event id, plus its label when one is
 * given, under the umengEvent tag.
 */
package com.zaltatro.fm.util;

import android.content.Context;

import com.zaltatro.framework.component.debug.VoiceLog;
import com.umeng.analytics.MobclickAgent;

public class UmengEventReporter {

	private static UmengEventReporter instance;
	
	public UmengEventReporter() {
		
	}
	
	/**
	 * The public constructor also allows separate instances; they behave the same because the
	 * class keeps no state.
	 */
	public static UmengEventReporter getInstance() {
		if (instance == null) {
			instance = new UmengEventReporter();
		}
		return instance;
	}
	
	public void onEvent(Context context,String eventId) {
		MobclickAgent.onEvent(context, eventId);
		VoiceLog.debug("umengEvent", eventId+"");
		
	}


	public void onEventWithLabel(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
		VoiceLog.debug("umengEvent", eventId+" "+label);
	}
}
