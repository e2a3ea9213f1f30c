package com.zaltatro.framework.device;

import com.zaltatro.framework.component.base.ApiException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.RequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Runs a Request over HttpURLConnection on the calling thread. A GET goes to getUrl() +
 * buildPath(); a POST goes to getUrl() alone with getBody() as its body. Headers and timeouts
 * come from the request. Every answer the server gives, error statuses included, is handed to
 * the listener; ApiException is thrown only when the request cannot be sent or read.
 */
public class RequestExecutor {

	/** Streaming receiver of a download. */
	public interface Callback {
		/**
		 * Content-Length, and the Content-MD5 (32 hex digits), ETag and X-Session-Key headers (null
		 * if absent).
		 */
		void onStart(long size, String md5, String version, String sessionKey);

		/** total: bytes received so far, this chunk included. */
		void onData(byte[] content, int offset, int length, int total);

		void onComplete();
	}

	public static void execute(Request request, ResponseListener listener) throws ApiException {
		HttpURLConnection connection = null;
		try {
			connection = open(request, true);
			int code = connection.getResponseCode();
			listener.setResultCode(code);
			listener.setHeaders(readHeaders(connection));
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			listener.setResponseData(body.toByteArray());
		} catch (IOException e) {
			throw ApiException.networkError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Streams the body of a 2xx answer to the callback. withHeaders says whether the request's own
	 * headers go out (a file on another host needs none). Any other status throws ApiException with
	 * that status as its code, before onStart.
	 */
	public static void execute(Request request, Callback callback, boolean withHeaders)
			throws ApiException {
		HttpURLConnection connection = null;
		try {
			connection = open(request, withHeaders);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new ApiException(code, connection.getResponseMessage());
			}
			callback.onStart(connection.getContentLengthLong(), connection.getHeaderField("Content-MD5"),
					connection.getHeaderField("ETag"), connection.getHeaderField("X-Session-Key"));
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int total = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				total += n;
				callback.onData(buffer, 0, n, total);
			}
			in.close();
			callback.onComplete();
		} catch (IOException e) {
			throw ApiException.networkError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(Request request, boolean withHeaders) throws IOException {
		boolean post = request.getMethod() == 2;
		String url = post ? request.getUrl() : request.getUrl() + request.buildPath();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(post ? "POST" : "GET");
		Hashtable<String, Object> timeouts = request.getTimeouts();
		if (timeouts != null) {
			if (timeouts.get("conn-timeout") instanceof Number) {
				connection.setConnectTimeout(((Number) timeouts.get("conn-timeout")).intValue());
			}
			if (timeouts.get("socket-timeout") instanceof Number) {
				connection.setReadTimeout(((Number) timeouts.get("socket-timeout")).intValue());
			}
		}
		Hashtable<String, String> headers = withHeaders ? request.getHeaders() : null;
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (post) {
			RequestEntity body = request.getBody();
			connection.setDoOutput(true);
			if (body != null && body.getContentType() != null) {
				connection.setRequestProperty("Content-Type", body.getContentType());
			}
			OutputStream out = connection.getOutputStream();
			if (body != null) {
				body.writeRequest(out);
			}
			out.close();
		}
		return connection;
	}

	private static Header[] readHeaders(HttpURLConnection connection) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			if (field.getKey() == null) {
				continue; // the status line
			}
			for (String value : field.getValue()) {
				headers.add(new Header(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
