package com.zaltatro.framework.component.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment {

	/**
	 * Stays null until e() runs. Until then the send methods drop messages without error.
	 */
	protected Handler handler;
	protected View rootView;
	protected Activity hostActivity;
	private boolean ready = true;
	private Toast toast;

	protected void onHandleMessage(Message msg) {
	}
	
	@Override
	@SuppressLint("HandlerLeak") 
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
		rootView = l();
		hostActivity = d();
		
        // Created in e() with no looper argument, so it runs on the thread that calls e().
        handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onHandleMessage(msg);
			}
		};
	}
	
	protected void sendMessage(Message msg) {
		if (handler != null)
			handler.sendMessage(msg);
	}

	protected void sendMessageDelayed(Message msg, long l) {
		if (handler != null)
			handler.sendMessageDelayed(msg, l);
	}
	
	protected void sendEmptyMessage(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
	
	protected void sendEmptyMessageDelayed(int what, int delay) {
		if (handler != null)
			handler.sendEmptyMessageDelayed(what, delay);
	}
	
	/**
	 * The work is posted through runOnUiThread, so this overload may be called from a worker
	 * thread. The call is skipped when d() is null.
	 */
	public void showToast(final String msg){
		if (d() != null)
		{
			d().runOnUiThread(new Runnable() {          
			     public void run()                
			           {         
					if (toast == null)
						toast = Toast.makeText(d(), "", Toast.LENGTH_SHORT);

					toast.setText(msg);
					toast.show();
			           }
			       });
		}
	}

	/**
	 * toast提示文字
	 * @param res
	 */
	public void showToast(int res){
		if (d() != null)
		{
			if (toast == null)
				toast = Toast.makeText(d(), "", Toast.LENGTH_SHORT);
			toast.setText(res);
			toast.show();
		}
	}
	
	@Override
	public void a(Intent intent) {
		super.a(intent);
	}

	@Override
	public void n() {
		super.n();
	}
	
	@Override
	public void o() {
		super.o();
	}
	
	@Override
	public void d(Bundle outState) {
		super.d(outState);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		com.umeng.a.c.a(d(), "onLowMemory", getClass().getName());
	}
}
