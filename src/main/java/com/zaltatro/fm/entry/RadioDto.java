/*
 * A plain field holder for one radio channel entry with its category, channel, program, DJ,
 * location and listener count, and the RadioBannerDto banners that go with it.
 */
package com.zaltatro.fm.entry;

import java.util.List;

public class RadioDto {
	public long category_key;
	public String category_name;
	public long channel_key;
	public String channel_name;
	//频率
	public String channel_hz;
	public long program_key;
	public String program_name;
	public String dj;
	
	public String program_dj;
	public String channel_image_url;
	//台审哪地方
	public String location_name;
	public double listener_count;
	
	public List<RadioBannerDto> banners;
	public int location_key;
}
