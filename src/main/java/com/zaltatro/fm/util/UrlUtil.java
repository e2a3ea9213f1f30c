/*
 * Percent-encodes query-string values as UTF-8, and a null value becomes an empty string.
 */
package com.zaltatro.fm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

	/** Encodes a query-string value as UTF-8. */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as a plus sign.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
