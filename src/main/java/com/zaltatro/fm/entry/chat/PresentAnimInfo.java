/*
 * Holds a key, an image URL, a count and a position, with no behaviour.
 */
package com.zaltatro.fm.entry.chat;

public class PresentAnimInfo {
	
	public int key;
	public String imgUrl;
	public int count;
	public int position;

}
