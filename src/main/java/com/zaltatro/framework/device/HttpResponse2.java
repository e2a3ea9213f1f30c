package com.zaltatro.framework.device;

/**
 * What HttpHelper reads from one answer: the HTTP status, the body of a 200, and for an error
 * status the server's error code and message.
 */
public class HttpResponse2 {

	private int statusCode;
	private String body;
	private int code;
	private String message;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "HttpResponse2 status=" + statusCode + " code=" + code + " message=" + message
				+ " body=" + body;
	}
}
