package com.zaltatro.framework.component.user;

import com.zaltatro.framework.device.StateBean;

import org.json.JSONObject;

/**
 * Answer of the sign-in service: success, and on failure error_code (1 no network, 2 server
 * error, else the service's own code, such as 252 phone already registered).
 */
public class UserResult extends StateBean {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** Reads the answer; subclasses add their own fields. */
	void read(JSONObject answer) {
		setSuccess(answer.optBoolean("success"));
		errorCode = answer.optInt("error_code");
	}
}
