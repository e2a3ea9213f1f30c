package com.zaltatro.fm.entry.chat;

public class OnlineUserlist {

	public String user_id;   //用户id
	public String nick_name; //用户昵称
	public int is_anchor;  //是否主播0:否 1:是
	public int is_grabbed;  //是否麦圈0:否 1:是
	/**
	 * This timestamp is kept as a String. Parse it before comparing it with Anchor.last_hbt, which
	 * is a long.
	 */
	public String last_hbt;  //最后心跳（网络时间，时间戳）
	public String img_url;  //用户头像
	public int is_timeout; //是否超时（1超时，0未超时）
	public float consume; //消费（直播间拥有花币）
	public int is_group_owner;  //是否圈主0:否 1:是

}
