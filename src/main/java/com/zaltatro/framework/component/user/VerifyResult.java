package com.zaltatro.framework.component.user;

import com.zaltatro.framework.device.StateBean;

/**
 * Result of an account call: success, and on failure its error code (1 no network, 2 server
 * error, any other value the server's own code).
 */
public class VerifyResult extends StateBean {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
