/*
 * Gift id, name, price, type and image, plus a mutable isSelect flag.
 */
package com.zaltatro.fm.entry.chat;

public class Present {
	
	public int gift_id;  //礼物id
	public String gift_name; //礼物名字
	public int price;
	public int type; //礼物类型0：道具1：礼品
	public String img_url;
	
	public boolean isSelect;

}
