package com.zaltatro.fm.util;

import com.zaltatro.fm.vitamio.player.RadioEntry;

import java.util.Comparator;

/**
 * Orders channels by their index letter (the summary, A to Z), with "#" and empty letters last.
 */
public class RadioEntryComparator implements Comparator<RadioEntry> {

	@Override
	public int compare(RadioEntry left, RadioEntry right) {
		return rank(left.getSummary()).compareTo(rank(right.getSummary()));
	}

	private static String rank(String letter) {
		return letter == null || letter.length() == 0 || "#".equals(letter) ? "\uffff" : letter;
	}
}
