/*
 * Serializable record of one channel and its program schedule, grouped into per-day
 * ChannelListOneDayDto lists, along with listener count, display details and current play index.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;
import java.util.List;

public class ChannelListDto implements Serializable {
    private static final long serialVersionUID = -7528297503301301217L;
    public long channel_key;
    /** 记录的更新时间 */
    public String update_time;
    /** 按天的子列表 */
    public List<ChannelListOneDayDto> program_list;
    public int playback_flag;
    /** 当前播放序号 */
    public int curPlayIndex;
	/**
	 * 听众人数
	 */
	public long listener_count;
	public int state_code;
	public String channel_name;
	public String category;
	public String hz;
	public String channel_image_url;
	public String location;
	public String date_time;
	public String time_zone;
}
