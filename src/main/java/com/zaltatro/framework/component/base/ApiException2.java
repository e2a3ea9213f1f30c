/*
 * Carries a numeric error code and a user-facing message for API failures. The constructor picks
 * the message from the code: 0, 205 and 403 read string resources through the application context,
 * 400 gets a fixed text, and any other code leaves the message null. Static factories build the
 * common codes. showError shows a toast only when the message is non-empty and the given context
 * is an Activity.
 */
package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zaltatro.fm.R;

public class ApiException2 extends Exception {

	private int errorCode;

	private String message;
	private Context context;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return message;
	}

	public ApiException2(int errorCode) {
		this.errorCode = errorCode;
		// BaseApplication.getInstance() throws IllegalStateException before the application's
		// onCreate has run, so no instance can be built that early.
		this.context = BaseApplication.getInstance()
				.getApplicationContext();
		switch (errorCode) {
		case 0:
			this.message = context.getResources().getString(
					R.string.no_network);
			break;
		case 205:
			this.message = context.getResources().getString(
					R.string.ok_no_data);
			break;
		case 400:
			this.message = "请求参数错误";
			break;
		case 403:
			this.message = context.getResources().getString(
					R.string.session_time_out);
			break;

		default:
			break;
		}
	}

	public static ApiException2 noNetwork() {
		return new ApiException2(0);
	}

	public static ApiException2 withMessage(String message) {
		// Code 6 falls to the default branch, so the message stays null until it is assigned on
		// the next line.
		ApiException2 ex = new ApiException2(6);
		ex.message = message;
		return ex;
	}

	public static ApiException2 noData() {
		return new ApiException2(205);
	}

	public static ApiException2 generalError() {
		return new ApiException2(1);
	}

	public static ApiException2 badRequest() {
		return new ApiException2(400);
	}

	public void showError(Context context) {
		if (message != null && message.length() > 0
				&& context instanceof Activity) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

}
