/*
 * Serializable record pairing a radio key and update time with stored JSON text.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;

public class ChannelListPojo implements Serializable {
    private static final long serialVersionUID = 4590753832506607049L;

    public long radio_key;

    /** 记录的更新时间 */
    public String update_time;

    /** json 串 */
    public String json_string;
}
