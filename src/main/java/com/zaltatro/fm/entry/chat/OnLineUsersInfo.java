/*
 * Holds online user totals and a list of OnlineUserlist entries.
 */
package com.zaltatro.fm.entry.chat;

import java.util.List;

public class OnLineUsersInfo {
	
	public int total;  //总数
	public int user_cnt;  //麦圈总数
	public List<OnlineUserlist> user_list; //用户列表
	
}
