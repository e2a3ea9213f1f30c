/*
 * Counts whole calendar days between a date and today and maps small counts to Chinese labels.
 * Both dates are cut to midnight by formatting and then re-parsing them with the shared yyyy-MM-dd
 * formatter before they are subtracted, and the label methods switch on that count. The static
 * formatters are single mutable instances shared by every caller.
 */
package com.zaltatro.fm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**天数计算
 *
 */
public class DayUtils {

	public static long MILLIS_PER_DAY = 1000*60*60*24;

	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 距离今天天数
	 */
	public static int daysFromToday(Date date){
		if(date==null){
			// -1000 stands for a null date; no case in the label switches matches it, so they
			// return null.
			return -1000;
		}
		Date day = parseDate(formatDate(date));
		Date today = parseDate(formatDate(new Date()));
		long dagValue = day.getTime() - today.getTime();
		// Rounding instead of truncating absorbs days of 23 or 25 hours around daylight-saving
		// changes, so yesterday still gives -1.
		return (int) Math.round((double) dagValue / MILLIS_PER_DAY);
	}
	
	public static String formatDate(Date date){
		if(date==null){
			return null;
		}
		return DATE_FORMAT.format(date);
	}
	
	public static Date parseDate(String dateString){
		Date date = null;
		if(dateString!=null){
			try{
				date = DATE_FORMAT.parse(dateString);
			}catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * 相对日期显示（今天、昨天、前天）
	 */
	public static String relativeDayName(Date date){
		int days = daysFromToday(date);
		String dayName = null;
		switch (days) {
		case 0:
			dayName = "今天";
			break;
		case -1:
			dayName = "昨天";
			break;
		case -2:
			dayName = "前天";
			break;
		}
		return dayName;
	}

	public static String daysAgoLabel(Date date){
		int days = daysFromToday(date);
		String dayName = null;
		switch (days) {
		case 0:
			dayName = "今天";
			break;
		case -1:
		case -2:
		case -3:
		case -4:
		case -5:
		case -6:
		case -7:
		case -8:
		case -9:
		case -10:
		case -11:
		case -12:
		case -13:
		case -14:
			// Counts from -1 to -14 become "N天前", for example -3 gives 3天前. Future dates and dates
			// older than 14 days return null.
			dayName = days*-1 + "天前";
			break;

		}
		return dayName;
	}
	
	
	
}
