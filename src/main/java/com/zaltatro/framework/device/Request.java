package com.zaltatro.framework.device;

import org.apache.commons.httpclient.methods.RequestEntity;

import java.util.Hashtable;

/**
 * One request for RequestExecutor. A GET goes to getUrl() + buildPath(); a POST goes to getUrl()
 * and sends getBody().
 */
public interface Request {

	String getUrl();

	String buildPath();

	/** GET (1) or POST (2). */
	int getMethod();

	RequestEntity getBody();

	Hashtable<String, String> getHeaders();

	/** Milliseconds under the keys "conn-timeout" and "socket-timeout". */
	Hashtable<String, Object> getTimeouts();
}
