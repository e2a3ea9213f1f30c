package com.zaltatro.fm.entry.ProgramInfo;

/*
轮播图
 */
public class BannerTemp {
    public int banner_channel_key; // banner_type 为2 表示频道key 默认为0
    public String banner_dj_id; // banner_type 为3 表示djid 默认为0
    public String banner_image_url;// banner图链接 默认为空
    public String banner_link_url;// banner连接 默认为空
    public String banner_record_play_key;// banner_type 为1 表示节目key 默认为0
    public String banner_record_play_name;// banner_type 为1 表示节目名称 默认为空
    public int banner_room_key;// 直播间号
    public double banner_room_ticket_price;// 门票
    public String banner_text;// Banner文字说明
    /**
     * Only the fields that belong to this banner_type carry data. The others keep their defaults
     * of 0 or empty.
     */
    public int banner_type;// banner类型 banner_type = 0链接，banner_type = 1节目，banner_type = 2频道，banner_type = 3电台,banner_type = 4直播
}
