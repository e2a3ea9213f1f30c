/*
 * Groups a DJInfo, a play-count string, recorded periodicals and record plays; both lists start
 * empty rather than null.
 */
package com.zaltatro.fm.djspace.entity;

import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;

import java.util.ArrayList;

public class DJDetail {
    public DJInfo dj_info;
    public String dj_play_nums;
    public ArrayList<PeriodicalInfo> records = new ArrayList<PeriodicalInfo>();
    public ArrayList<DJRecordPlay> record_plays = new ArrayList<DJRecordPlay>();
}
