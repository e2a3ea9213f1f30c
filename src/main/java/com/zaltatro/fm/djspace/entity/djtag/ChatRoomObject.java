/*
 * Holds one chat room's status, times, prices, tag, topic and related flags as public fields, with
 * no behavior and no parceling.
 */
package com.zaltatro.fm.djspace.entity.djtag;

public class ChatRoomObject {
    public int status;
    public String server_time;
    public int room_id;
    public String img_url;
    public String title;
    public String anchor_id;
    public String ip;
    public double price;
    public double ticket_price;
    public int tag;
    public int forecast;
    public String topic;
    public int forbidden;
    public String begin_time;
    public String end_time;
    public int is_charge;
    
}
