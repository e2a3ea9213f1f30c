package com.zaltatro.fm.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to and from objects, by their fields (Gson).
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
