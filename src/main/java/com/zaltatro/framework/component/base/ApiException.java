package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

/**
 * Unchecked failure of a server call. The code is NO_NETWORK, NETWORK_ERROR, PARSE_ERROR or
 * UNSUPPORTED, or the HTTP status a server answered with (403: session expired). Callers hand it
 * to the UI thread in Message.obj with the code in arg1.
 */
public class ApiException extends RuntimeException {

	public static final int NO_NETWORK = 0;
	public static final int NETWORK_ERROR = 1;
	public static final int PARSE_ERROR = 2;
	public static final int UNSUPPORTED = 3;

	private final int errorCode;
	private final String errorMessage;

	public ApiException(int errorCode, String errorMessage) {
		this(errorCode, errorMessage, null);
	}

	public ApiException(int errorCode, String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public static ApiException noNetwork() {
		return new ApiException(NO_NETWORK, "网络不可用，请检查网络设置");
	}

	/** The request could not be sent or its answer not read. */
	public static ApiException networkError(Throwable cause) {
		return new ApiException(NETWORK_ERROR, "网络连接失败，请稍后重试", cause);
	}

	public static ApiException createParseError() {
		return createParseError(null);
	}

	/** The server answered with data that could not be read. */
	public static ApiException createParseError(Throwable cause) {
		return new ApiException(PARSE_ERROR, "数据解析错误", cause);
	}

	public static ApiException createUnsupportedError() {
		return new ApiException(UNSUPPORTED, "当前设备不支持此功能");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Shows the message as a toast when there is one. */
	public void showError(Context context) {
		if (context != null && errorMessage != null && errorMessage.length() > 0) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the error that a worker put in msg.obj; other messages are left alone. */
	public static void handleError(Activity activity, Message msg) {
		if (msg != null && msg.obj instanceof ApiException) {
			((ApiException) msg.obj).showError(activity);
		}
	}
}
