/*
 * Builds a one-part multipart body by hand: the boundary line, the part headers naming the file,
 * the raw file bytes, then the closing boundary. Success needs status 200 and a non-empty "url" in
 * the JSON answer. Other statuses give an unsuccessful result with that status, and I/O or JSON
 * failures become ApiException.
 */
package com.zaltatro.framework.device;

import com.zaltatro.framework.component.base.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads an image file as the "file" part of a multipart/form-data POST, with the signed-in
 * user's headers. The server answers 200 with {"url": stored image URL}.
 */
public class ImageUploader {

	/**
	 * Opens the part and, with a trailing "--", closes the body.
	 */
	private static final String BOUNDARY = "----ZaltatroFmImageBoundary";

	public static UploadResult uploadImage(String path, String url) throws ApiException {
		HttpURLConnection connection = null;
		try {
			File file = new File(path);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// All three header groups are sent; the cast holds because every value RequestHeaders
			// adds is a String.
			Map<String, Object> headers = RequestHeaders.buildHeaders(true, true, true);
			for (Map.Entry<String, Object> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), (String) header.getValue());
			}
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = connection.getOutputStream();
			// The part is labelled image/jpeg whatever the file holds.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			// For 400 and above the answer comes from getErrorStream, which can be null; that body
			// is only closed, not read.
			InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String imageUrl = null;
			if (status == 200 && answer != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(answer, body);
				// A null default leaves imageUrl null when the key is absent, and a non-JSON 200
				// body throws a JSONException, which becomes a parse error.
				imageUrl = new JSONObject(body.toString("UTF-8")).optString("url", null);
			}
			if (answer != null) {
				answer.close();
			}
			return new UploadResult(imageUrl != null && imageUrl.length() > 0, status, imageUrl);
		} catch (IOException e) {
			throw ApiException.networkError(e);
		} catch (JSONException e) {
			throw ApiException.createParseError(e);
		} finally {
			// Runs on every path, thrown exceptions included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream and closes neither stream.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
