package com.zaltatro.fm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Pattern;

/**
 * Screen units, view sizes and checks of text that the user types.
 */
public class DisplayUtil {

	/** A text holding a character other than letters, digits, Chinese characters or "_". */
	public static final Pattern invalidCharPattern = Pattern.compile(".*[^a-zA-Z0-9_\\u4e00-\\u9fa5].*");

	private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");

	private static final Pattern ID_CARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");

	/** dp to pixels by the system's display density. */
	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** Sets the view's height to the given dp. */
	public static void resizeView(Activity activity, View view, int heightDp) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = (int) (heightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
		view.setLayoutParams(params);
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static long parseLongOrDefault(String text, long defaultValue) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE_NUMBER.matcher(text).matches();
	}

	/** A resident id number: 15 digits, or 17 digits and a digit or X. */
	public static boolean isValidIdCard(String text) {
		return text != null && ID_CARD.matcher(text).matches();
	}

	/** The key sent as X-API-Key: the manifest's API_KEY meta-data. */
	public static String getApiKey(Context context) {
		return StorageUtils.getMetaData(context, "API_KEY");
	}
}
