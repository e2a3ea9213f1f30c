/*
 * Public-field record of one advertisement: time window, image and link URLs, and type.
 */
package com.zaltatro.fm.entry;

public class Advertise {
	public int key;
	public long start_time;
	public long end_time;
	public String image_url;
	public String link_url;
	public int type;
}
