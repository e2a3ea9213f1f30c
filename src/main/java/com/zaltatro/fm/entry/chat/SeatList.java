package com.zaltatro.fm.entry.chat;

public class SeatList {

	public String user_id;
	public String nick_name;
	public String img_url;
	public int seat_id;  //麦位id
	/**
	 * status only says whether the seat is taken. The user fields describe the occupant when it is
	 * 1.
	 */
	public int status;  //状态(0空 1有人)
	public int is_anchor;  //1 是主播 0不是
}
