package com.zaltatro.framework.device;

import org.apache.commons.httpclient.Header;

/**
 * Receives what RequestExecutor reads: the status, the headers and the body bytes, error bodies
 * included. The executor never calls parseResult; the caller does, to fill its result object.
 */
public interface ResponseListener<T> {

	void setHeaders(Header[] headers);

	void setResultCode(int code);

	void setResponseData(byte[] data);

	void parseResult(T result);
}
