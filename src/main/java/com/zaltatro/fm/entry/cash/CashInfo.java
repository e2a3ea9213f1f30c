/*
 * Holds coin and money config arrays, a gold balance and tip strings.
 */
package com.zaltatro.fm.entry.cash;

import java.util.ArrayList;

public class CashInfo {
	public int[] gold_coin_config;
	public int[] rmb_config;
	public double existing_gold_coin;
	public ArrayList<String> tips;
}
