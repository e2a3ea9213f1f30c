/*
 * A Serializable record for one banner at the top of the radio list. It holds the banner's type,
 * text, link, image and price, plus the DJ, room, channel and record keys it points at.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;

/**
 * 电台列表页顶部banner
 * 
 */
public class RadioBannerDto implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved or sent instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3847358387702210506L;
	public int banner_type;
	public String banner_dj_id;
	public int banner_room_key;
	public String banner_text;
	public String banner_link_url;
	public String banner_image_url;
	public long banner_channel_key;
	public String banner_record_play_key;
	public String banner_record_play_name;
	public double banner_room_ticket_price;
}
