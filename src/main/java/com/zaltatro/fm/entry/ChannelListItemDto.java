/*
 * Serializable record of one program or recording in a channel schedule. It holds timing as
 * strings and milliseconds, file URLs and sizes at normal and low bitrate, host details, and UI
 * state such as whether its sub-list is expanded.
 */
package com.zaltatro.fm.entry;

import com.zaltatro.fm.util.JsonUtil;

import java.io.Serializable;

/** 正文数据，内容包括一个节目 */
public class ChannelListItemDto implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = -7163690654933365708L;
    /** 大小 */
    public long file_size;
    public long program_key;
    public long channel_key;
    public String broadcast_time;
    /** 开始时间 */
    public String start_time;
    public String end_time;
    public String start_date_time;
	/** 开始时间:毫秒 */
	public long start_time_millis;
	/** 结束时间:毫秒 */
	public long end_time_millis;
	/** 节目录音名称 */
	public String record_name;
	/** 节目录音ID */
	public long record_key;
	public String record_file_url;
	/** 节目主持人名称 */
	public String dj;
	/** 主持人ID */
	public long dj_id;
	/** 主持人头像 */
	public String dj_image;
	/** 节目介绍 */
	public String schedule;
	/** 节目海报 */
	public String bg_image_url;
	/**是否展开二级列表*/
	public boolean  isPannelOpen;
	public int record_file_bitrate;
	public String record_file_duration;
	public String record_number;
	public String record_play_description;
	public String record_play_image_url;
	public long record_play_key;
	public String record_title;
    /** 节目录音图片url */
    public String record_image_url;
	public String radio_name;
	/** 主持人状态 */
	public int dj_status;
	/** 下载状态 */
	public int download_state;
	/** 音质 */
	public int tone_quality;
	public int channel_state;
	public long key;
    /** 低码率文件大小 */
	public long file_size_low;
	/** 文件类型 */
	public String file_type;
    /** 低码率文件url */
	public String file_low_url;

    /**
     * The string form is the JSON produced by JsonUtil rather than the default identity text.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
