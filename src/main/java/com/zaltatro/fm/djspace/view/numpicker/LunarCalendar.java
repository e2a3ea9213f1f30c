package com.zaltatro.fm.djspace.view.numpicker;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A solar date that also answers its Chinese lunar date: get(LUNAR_YEAR), get(LUNAR_MONTH)
 * (negative for a leap month) and get(LUNAR_DAY).
 */
public class LunarCalendar extends GregorianCalendar {

	public static final int LUNAR_YEAR = 801;
	public static final int LUNAR_MONTH = 802;
	public static final int LUNAR_DAY = 803;

	public LunarCalendar(Calendar calendar) {
		setTimeInMillis(calendar.getTimeInMillis());
	}

	/** A solar date (month from 0), like GregorianCalendar's. */
	public LunarCalendar(int year, int month, int day) {
		super(year, month, day);
	}

	/** The solar date of a lunar one when lunar is set; else a solar date with month from 1. */
	public LunarCalendar(boolean lunar, int year, int month, int day) {
		if (lunar) {
			setTimeInMillis(LunarUtil.lunarDay(year, month, day).getTimeInMillis());
		} else {
			clear();
			set(year, month - 1, day);
		}
	}

	@Override
	public int get(int field) {
		if (field < LUNAR_YEAR || field > LUNAR_DAY) {
			return super.get(field);
		}
		ChineseCalendar chinese = new ChineseCalendar();
		chinese.setTimeInMillis(getTimeInMillis());
		switch (field) {
		case LUNAR_YEAR:
			return chinese.get(ChineseCalendar.EXTENDED_YEAR) - LunarUtil.EXTENDED_YEAR_OFFSET;
		case LUNAR_MONTH:
			int month = chinese.get(ChineseCalendar.MONTH) + 1;
			return chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
		default:
			return chinese.get(ChineseCalendar.DAY_OF_MONTH);
		}
	}
}
