package com.zaltatro.fm.djspace.view.numpicker;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month lengths and names of the solar and the Chinese lunar calendar. A lunar year is named by the
 * solar year it starts in; a lunar month is 1..12, and a leap month is the negative of the month it
 * follows. On a month wheel with a leap month the leap month takes the place after its month, so
 * the wheel runs 1..13 ("value").
 */
public class LunarUtil {

	/** ChineseCalendar's extended year of the lunar year that starts in solar year 0. */
	static final int EXTENDED_YEAR_OFFSET = 2637;

	private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public static int getSolarMonthDays(int year, int month) {
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The first day of a lunar month (negative: the leap month after it). */
	static ChineseCalendar lunarDay(int year, int month, int day) {
		ChineseCalendar calendar = new ChineseCalendar();
		calendar.clear();
		calendar.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
		calendar.set(ChineseCalendar.MONTH, Math.abs(month) - 1);
		calendar.set(ChineseCalendar.IS_LEAP_MONTH, month < 0 ? 1 : 0);
		calendar.set(ChineseCalendar.DAY_OF_MONTH, day);
		return calendar;
	}

	public static int getLunarMonthDays(int year, int month) {
		return lunarDay(year, month, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	/** Days of the month on the wheel: a solar month, or the lunar month at that wheel value. */
	public static int getMonthDays(int year, int value, boolean isSolar) {
		return isSolar ? getSolarMonthDays(year, value)
				: getLunarMonthDays(year, convertValueToMonth(value, getLeapMonth(year)));
	}

	/** The month a leap month follows in the lunar year, or 0 when it has none. */
	public static int getLeapMonth(int year) {
		for (int month = 1; month <= 12; month++) {
			ChineseCalendar leap = lunarDay(year, -month, 1);
			leap.getTimeInMillis();
			if (leap.get(ChineseCalendar.IS_LEAP_MONTH) == 1 && leap.get(ChineseCalendar.MONTH) == month - 1) {
				return month;
			}
		}
		return 0;
	}

	public static int convertMonthToValue(int month, int leapMonth) {
		if (leapMonth == 0 || (month > 0 && month <= leapMonth)) {
			return month;
		}
		return month < 0 ? -month + 1 : month + 1;
	}

	public static int convertValueToMonth(int value, int leapMonth) {
		if (leapMonth == 0 || value <= leapMonth) {
			return value;
		}
		return value == leapMonth + 1 ? -leapMonth : value - 1;
	}

	public static int convertValueToLunarMonth(int value, int year) {
		return convertValueToMonth(value, getLeapMonth(year));
	}

	/** The year's sexagenary name, e.g. 2024 → 甲辰年. */
	public static String getLunarYearName(int year) {
		int cycle = ((year - 4) % 60 + 60) % 60;
		return STEMS[cycle % 10] + BRANCHES[cycle % 12] + "年";
	}

	public static String getLunarMonthName(int month) {
		return (month < 0 ? "闰" : "") + MONTHS[Math.abs(month) - 1] + "月";
	}

	public static String getLunarDayName(int day) {
		if (day <= 10) {
			return "初" + DIGITS[day - 1];
		}
		if (day < 20) {
			return "十" + DIGITS[day - 11];
		}
		if (day == 20) {
			return "二十";
		}
		if (day < 30) {
			return "廿" + DIGITS[day - 21];
		}
		return "三十";
	}

	/** The 13 names of a year whose leap month follows leapMonth (12 when it has none). */
	public static String[] getLunarMonthNamesWithLeap(int leapMonth) {
		String[] names = new String[leapMonth == 0 ? 12 : 13];
		for (int value = 1; value <= names.length; value++) {
			names[value - 1] = getLunarMonthName(convertValueToMonth(value, leapMonth));
		}
		return names;
	}
}
