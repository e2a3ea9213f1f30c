/*
 * Carries one program list entry as public fields with no logic of its own: carousel banners,
 * channel and station details, the DJ list, period info, play times and counters. Every field
 * starts null or 0 until something outside assigns it, so each list may still be null and callers
 * should check before iterating.
 */
package com.zaltatro.fm.entry.ProgramInfo;

import com.zaltatro.fm.entry.DJInfoEntity;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;

import java.util.ArrayList;
import java.util.List;

/*
节目单：本地推荐+列表数据
 */
public class ProgramListItem {
    public List<BannerTemp> banners;// 轮播图数据信息
    public String bg_image_url;// 电台背景图地址
    public int channel_key;// 频道key
    public String channel_name;// 频道名称
    public int dj_status;// dj状态(0是非dj，1是申请dj，3是独立dj，5是独立dj下的dj)
    public int is_collect;// 是否被收藏,1是被收藏了,0是没有收藏
    public String record_name;// 电台名称
    public List<DJInfoEntity> record_dj_info;// 电台下的dj信息列表
    public PeriodicalInfo records;// 节目期期数信息
    public String play_time_start;// 播出开始时间,06:00之类的
    /**
     * Declared as the concrete ArrayList of boxed Integer, so an element can be null and unboxing
     * it would throw.
     */
    public ArrayList<Integer> play_time_week;
    public int play_update_num;// 更新期数
    public int record_play_is_live;// 播放的节目是否有直播,1是有，0是没有
    public int record_play_key;// 电台节目key
    public int record_play_listen_amount;// 电台听众量
    public String record_play_name;// 电台节目名称
    public int record_play_nums;// 电台节目期数
    public int record_play_user_acount;// 节目互动人数
    public String record_play_dj;// 电台节目dj名称
    public String record_play_image_url;// 电台背景图
    public String record_play_decription;// 电台介绍
    public String record_play_description; // 电台简介
    public String record_play_hz;// 电台赫兹
    public String record_play_image;// 首页电台图片
    public String site_name;// 电台使用地区
    public int top_status;// 是否已经上榜，0是没有上榜，1是上榜
    public String update_time;// 更新时间
    public String user_acount;
}
