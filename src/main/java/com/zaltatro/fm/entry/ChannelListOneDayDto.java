/*
 * Serializable group of one date's programs inside a channel schedule, with a flag marking the
 * current day.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;
import java.util.List;

/** 按天的子列表 */
public class ChannelListOneDayDto implements Serializable {
    private static final long serialVersionUID = 9121950655863966123L;
    public String date;
    public int state_code;
    /** 是否今天 */
    public boolean isToday;
    public List<ChannelListItemDto> programs;
}
