/*
 * Shows a page that appears over the lock screen with the wallpaper behind it. A tap on its page
 * layout closes it, as does a broadcast with the close action. The receiver for that broadcast is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zaltatro.fm.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.fm.R;

public class LockScreenActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout pageLayout = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Clearing the dismiss flag keeps the keyguard in place beneath this window instead of
		// dismissing it.
		w.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// The title feature must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lock_screen_activity);
		
		
		pageLayout = (LinearLayout)findViewById(R.id.pagell);
		if(pageLayout != null){
			pageLayout.setOnClickListener(this);
		}
		// This registration is paired with the unregisterReceiver call in onDestroy for each
		// instance.
		registerCloseReceiver();
	}
	
	private BroadcastReceiver closeReceiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.zaltatro.fm.close_screen_activity")) {
				finish();	
			}

		}
	};
	
	private void registerCloseReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.fm.close_screen_activity");
		
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		if(!isFinishing())
			finish();		
	}
	
}
