package com.zaltatro.fm.pay.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a pay SDK's answer to the screen that paid: a message of what PAY_RESULT with the raw
 * Alipay result in obj, sent to getHandler(), ends in one of the callback's methods on the UI
 * thread.
 */
public class PayManager {
	public static final int PAY_RESULT = 208897;

	public interface PayCallback {
		void onPaySuccess(PayResult data);

		void onPayFailed(PayResult data);

		void onPayError(PayResult data);
	}

	private final Activity activity;
	private PayCallback payCallback;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != PAY_RESULT || payCallback == null || activity.isFinishing()) {
				return;
			}
			PayResult result = new PayResult((String) msg.obj);
			if ("9000".equals(result.getResultStatus())) {
				payCallback.onPaySuccess(result);
			} else if ("6001".equals(result.getResultStatus())) {
				payCallback.onPayFailed(result);
			} else {
				payCallback.onPayError(result);
			}
		}
	};

	public PayManager(Activity activity) {
		this.activity = activity;
	}

	public void setPayCallback(PayCallback payCallback) {
		this.payCallback = payCallback;
	}

	public Handler getHandler() {
		return handler;
	}
}
