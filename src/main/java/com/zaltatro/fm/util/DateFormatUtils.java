/*
 * Static helpers that turn Date objects, epoch milliseconds and second counts into display
 * strings: fixed-pattern timestamps, relative day labels, an H:mm:ss duration, a compact
 * letter-separated date code and a minutes'seconds" song length. Each formatter builds a fresh
 * SimpleDateFormat on every call, using the default locale and time zone, so the methods share no
 * formatting state. The zodiac tables are public constants kept alongside these helpers.
 */
package com.zaltatro.fm.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

	/** 星座*/
	public static final String zodiacSigns[] = {"水瓶座","双鱼座","白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","魔羯座"};
	/** 每个星座的起始日*/
	public static final int zodiacDays[] = {20,19,21,21,21,22,23,23,23,23,22,22};
	/** 生肖*/
	public static final String zodiacAnimals[] = {"猴","鸡","狗","猪","鼠","牛","虎","兔","龙","蛇","马","羊"};

	/**
	 * 去掉日期字段前面的0
	 * @param str
	 * @return
	 */
	public static String stripLeadingZero(String str) {
		// The input needs at least two characters, or charAt throws. "05" becomes "5". For a "00"
		// prefix, a string of three or more characters loses its first three, so "0030" gives "0"
		// and "001" gives "", while a bare "00" becomes "0". A string that does not start with '0'
		// comes back unchanged.
		if (str.charAt(0) == '0' && str.charAt(1) > '0') {
			str = str.substring(1);
		} else if (str.charAt(0) == '0' && str.charAt(1) == '0') {
			str = str.length() >= 3 ? str.substring(3) : str.substring(1);
		}
		return str;
	}
	
	/**
	 * 按照特定格式输出时间
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDateWith(Date date, String format) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException; unlike formatTimeWith, this method lets that exception
		// propagate.
		SimpleDateFormat sd = new SimpleDateFormat(format);
		return sd.format(date);
	}
	
	/**
	 * 返回mysql通用时分秒格式的当前的系统时间 
	 * @return
	 */
	public static String formatNow() {
		return formatDateWith(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 格式化时间
	 * @param format
	 * @param date
	 * @return
	 */
	public static String formatTimeWith(String format, long date) {
		String str = "";
		// Any failure, such as a bad pattern, is swallowed, and the empty string set above is
		// returned.
		try {
			SimpleDateFormat l = new SimpleDateFormat(format);
			str = l.format(new Date(date));
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * 格式化 yyyy-MM-dd HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String formatDateTime(long date) {
		return formatTimeWith("yyyy-MM-dd HH:mm:ss", date);
	}
	
	/**
	 * 格式化时间，空格编码为%20
	 * @param date
	 * @return
	 */
	public static String formatDateTimeEncoded(long date) {
		// '%', '2' and '0' are not pattern letters, so they pass through literally and the output
		// has its space already URL-encoded.
		return formatTimeWith("yyyy-MM-dd%20HH:mm:ss", date);
	}
	
	/**
	 * 格式化日期
	 * @param date
	 * @return
	 */
	public static String formatRelativeDay(Date date) {
		String dest = "今天";
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(date);
		Date prevDay = new Date();
		Calendar prevCalendar = Calendar.getInstance();
		prevCalendar.setTime(prevDay);
		prevCalendar.set(Calendar.HOUR_OF_DAY, 0);
		prevCalendar.set(Calendar.MINUTE, 0);

		// The cutoff is the current day with hour and minute set to zero. Anything after it,
		// including future times, stays 今天. Times in the 24 hours before the cutoff become 昨天, and
		// older times are printed as yy-MM-dd.
		if (!currentCalendar.after(prevCalendar)) {
			prevCalendar.add(Calendar.DAY_OF_MONTH, -1);
			if (currentCalendar.after(prevCalendar)) {
				dest = "昨天";
			} else {
				SimpleDateFormat l = new SimpleDateFormat("yy-MM-dd");
				dest = l.format(date);
			}
		}
		return dest;
	}
	
	/**
	 * 格式化
	 * @param date
	 * @return
	 */
	public static String formatMinuteTime(long date) {
		Calendar startSaleDate = Calendar.getInstance();
		startSaleDate.setTimeInMillis(date);
		Date nowDate = new Date();
		Calendar today = Calendar.getInstance();
		today.setTime(nowDate);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.add(Calendar.DATE, 1);
		// The returned text is date formatted with the pattern yyyyMMdd HH:mm, or an empty string
		// if formatting fails.
		return formatTimeWith("yyyyMMdd HH:mm", date);
	}
	
	public static String formatTodayTomorrow(long date) {
		StringBuilder sb = new StringBuilder();
		Calendar startSaleDate = Calendar.getInstance();
		startSaleDate.setTimeInMillis(date);
		Calendar begin = startSaleDate;
		Date nowDate = new Date();
		Calendar today = Calendar.getInstance();
		today.setTime(nowDate);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.add(Calendar.DATE, 1);
		
		// today now holds tomorrow's midnight. The equality test catches exactly midnight, because
		// after() is strict. Any later time is labelled 明天, and every earlier time, including past
		// days, is labelled 今天. HH:mm is appended with no separator.
		if (date == today.getTimeInMillis()) {
			sb.append("明天");
		} else if (begin.after(today)) {
			sb.append("明天");
		} else {
			sb.append("今天");
		}
		sb.append(formatTimeWith("HH:mm", date));
		return sb.toString();
	}
	
	/**
	 * 秒数格式化为 H:mm:ss
	 * @param second
	 * @return
	 */
	public static String formatSeconds(int second) {
		// Hours are not wrapped at 24. For example, 3725 gives 1:02:05: 3725/3600 = 1 hour, 125/60
		// = 2 minutes, remainder 5 seconds.
		int hh = second / 60 / 60;
		int mm = (second % (60 * 60)) / 60;
		int ss = (second % (60 * 60)) % 60;
		
		String m = mm < 10 ? "0" + mm : "" + mm;
		String s = ss < 10 ? "0" + ss : "" + ss;
		return hh + ":" + m + ":" + s;
	}
	
	/**
	 * 获取格式化音乐的时间
	 * @param timeLine
	 * @return
	 */
	public static String formatCompactDate(String timeLine) {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		try {
			// A null or empty input, or a parse failure (the exception is caught before anything
			// is appended), returns an empty string. Otherwise each two-digit field is followed by
			// a letter in the order year%2000 M month D day h hour m minute s second, with the
			// seconds last and unlettered.
			if (!TextUtils.isEmpty(timeLine)) {
				Date zodiacDate = null;
				zodiacDate = sdf.parse(timeLine);
				int year = zodiacDate.getYear() + 1900;

				sb.append(String.format("%02d", year % 2000) + "M");
				sb.append(String.format("%02d", zodiacDate.getMonth() + 1)
						+ "D");
				sb.append(String.format("%02d", zodiacDate.getDate()) + "h");

				sb.append(String.format("%02d", zodiacDate.getHours()) + "m");
				sb.append(String.format("%02d", zodiacDate.getMinutes()) + "s");
				sb.append(String.format("%02d", zodiacDate.getSeconds()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 转换歌曲时长
	 * 
	 * @param time
	 * @return
	 */
	public static String formatSongLength(long time) {
		// time is in milliseconds. Minutes are not capped and seconds are not zero-padded, so
		// 125000 gives 2'5".
		String min = (time / 60000) + "";
		String se = (time % 60000) / 1000 + "";
		return min + "'" + se + "\"";
	}
	
	
	
}
