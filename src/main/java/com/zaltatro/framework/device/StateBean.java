package com.zaltatro.framework.device;

/**
 * Base of the result objects that a response handler fills: success stays false until the
 * handler sets it.
 */
public class StateBean {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
