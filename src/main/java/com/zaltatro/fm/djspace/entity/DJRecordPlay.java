/*
 * Element type of DJDetail.record_plays: a numeric record_play_key plus text fields for name,
 * counts, image and description, with no logic.
 */
package com.zaltatro.fm.djspace.entity;

public class DJRecordPlay {
    /**
     * record_play_key: //直播的唯一key
     * 
     * record_play_name:直播的标题 record_play_image:直播图片
     * record_play_describe:直播描述
     */
    public int record_play_key;
    public String record_play_name;
    public String record_play_nums;
    public String record_play_image;
    public String record_play_describe;
    public String record_play_playnum;

}
