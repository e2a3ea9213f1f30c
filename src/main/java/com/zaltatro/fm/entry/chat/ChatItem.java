/*
 * One chat list row: a type code, message texts, sender details, a gift count and Present, plus a
 * status field and three declared status constants.
 */
package com.zaltatro.fm.entry.chat;

public class ChatItem {
    /**加载中*/
    public static final int LOADING = 0;
    /**礼物发送成功*/
    public static final int SUCCESS = 1;
    /**礼物发送失败*/
    public static final int FAIL = 2;
    
	public int type;   //1是聊天，2是送礼物成功，3是提示消息
	public String hintmsg; //2/3类型显示的消息
	public String msg;
	public String userImg;
	public int count;//礼物个数
	public Present present;
	public boolean isGrab;  //或麦圈
	public boolean isSelf;//是否自己的消息
	public String userId;
	public int userStatus;
	public String userName;
	
	public int status;
}
