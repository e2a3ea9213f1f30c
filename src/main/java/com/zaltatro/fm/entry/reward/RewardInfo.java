package com.zaltatro.fm.entry.reward;

import com.zaltatro.fm.entry.chat.Present;

import java.util.List;

/** What RewardActivity shows before a tip: the balance, preset amounts and the tippers so far. */
public class RewardInfo {
	public double existing_ku_coin;
	/** The preset amounts, five of them (the grid's sixth cell is "other"). */
	public double[] ku_coin_config;
	/** The tippers so far, newest first: img_url is the tipper's picture. */
	public List<Present> dj_gift;
	/** Who is tipped: the DJ, or the program of the record. */
	public Target info;
	/** How many people have tipped. */
	public int gift_num;

	public static class Target {
		public String image_url;
		public String name;
	}
}
