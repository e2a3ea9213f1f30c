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
	 * Stays null until onActivityCreated() runs. Until then the send methods drop messages without error.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = getView();
		hostActivity = getActivity();
		
        // Created in onActivityCreated() with no looper argument, so it runs on the thread that calls it.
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
	 * thread. The call is skipped when getActivity() is null.
	 */
	public void showToast(final String msg){
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {          
			     public void run()                
			           {         
					if (toast == null)
						toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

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
		if (getActivity() != null)
		{
			if (toast == null)
				toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			toast.setText(res);
			toast.show();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle outState) {
		super.onCreate(outState);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "onLowMemory", getClass().getName());
	}
}
