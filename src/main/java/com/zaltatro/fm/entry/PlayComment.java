/*
 * A plain field holder for one comment with its author, text, key and time.
 */
package com.zaltatro.fm.entry;

public class PlayComment {
	public String user_id;
	public String user_name;
	public String image;
	public String comment;
	public int comment_key;
	public String time;
	public int dj_status;

}
