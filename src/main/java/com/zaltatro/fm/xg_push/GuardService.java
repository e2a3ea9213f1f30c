/*
 * Watches for a push process from a dedicated background thread and restarts the push client when
 * it is missing. onCreate starts a HandlerThread and binds guardHandler to its looper; each start
 * command queues one check message. The check scans running processes on that thread and, if none
 * matches, sends a restart message to restartHandler, which calls PushHelper.init on the main
 * thread. A check runs once per start command and is not rescheduled; onDestroy quits the
 * background looper.
 */
package com.zaltatro.fm.xg_push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.Iterator;
import java.util.List;

public class GuardService extends Service {
	/**
	 * Bound to guardThread's looper, so the process scan runs off the main thread.
	 */
	protected GuardHandler guardHandler;
	protected HandlerThread guardThread;
	/**
	 * guardHandler acts only on checkMessageId and restartHandler only on restartMessageId.
	 */
	private final int checkMessageId = 1;
	private final int restartMessageId = 2;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
    	guardThread = new HandlerThread("guard thread");
    	guardThread.start();
    	// getLooper waits until the thread has prepared its looper, so start() has to come first.
    	guardHandler = new GuardHandler(guardThread.getLooper());
        return;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	// Dropping any pending check first collapses repeated start commands into one queued
    	// check.
    	guardHandler.removeMessages(checkMessageId);
    	guardHandler.sendEmptyMessage(checkMessageId);
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();

    	if ( guardHandler != null ){
    		// Quitting the looper ends guardThread and discards checks still queued.
    		guardHandler.getLooper().quit();
    	}
    }

    // Checks on a background thread whether the XG push process is still alive
    public class GuardHandler extends Handler {

    	public GuardHandler(Looper looper){
    		super(looper);
    	}
 
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

			Boolean xgRunning = false;
			
			switch(msg.what){
    		case checkMessageId:
    			Message rstMsg = null;
    			// Uses the application context from KugouFMApplication rather than the service's
    			// own context.
    			ActivityManager mAtyManager = (ActivityManager) KugouFMApplication.getInstance2().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  

    			List<ActivityManager.RunningAppProcessInfo> procList = mAtyManager.getRunningAppProcesses();
    			Iterator<RunningAppProcessInfo> iter = procList.iterator();
    			while (iter.hasNext()) { 
    				RunningAppProcessInfo procInfo = iter.next(); 
    				// TextUtils.indexOf gives -1 when the text is absent, so any process whose
    				// name contains ":xg_service_v2", such as "pkg:xg_service_v2", counts as
    				// running; the first match stops the scan.
    				if (0 <= TextUtils.indexOf(procInfo.processName,":xg_service_v2")){
    					xgRunning = true;
    					VoiceLog.debug("TPushReceiver", "XG Process is Running return") ;
    					break;
    				}
    			} 
    			if ( !xgRunning ){
					rstMsg = restartHandler.obtainMessage();
					rstMsg.what = restartMessageId;
					restartHandler.sendMessage(rstMsg);
    				VoiceLog.debug("TPushReceiver", "XG Process is stoped;reset XG");
    			}
    			break;
    		}
    	}
    }

	/**
	 * Created by the no-argument Handler constructor during service construction, which Android
	 * performs on the main thread, so PushHelper.init runs there.
	 */
	private Handler restartHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case restartMessageId:
				PushHelper.init(KugouFMApplication.getInstance2().getApplicationContext());
				break;
			// Other message codes are ignored.
			default:
				break;				
			}
		}
	};    
}
