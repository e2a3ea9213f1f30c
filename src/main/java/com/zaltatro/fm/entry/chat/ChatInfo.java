/*
 * Plain description of a live chat room: its times, title, status, listener count, pricing and
 * charge flags, and its Anchor, filled from outside.
 */
package com.zaltatro.fm.entry.chat;

public class ChatInfo {
    public int room_id;
    public String img_url ;
    public String topic ;
    public String tag_name ;
    public String app_agent ;
    public String begin_time  ;
    public String end_time  ;
    public String anchor_id  ;
    public String title  ;
    public String create_time  ;
    public int status ;


	public int listener_cnt;
	public int forecast;

	
	public double price;
	public double ticket_price;
	public int is_charge;
	public int check_passwd;
	public Anchor anchor;
}
