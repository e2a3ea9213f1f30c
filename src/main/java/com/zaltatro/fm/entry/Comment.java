/*
 * Public-field record of one comment: who wrote it and to whom, when, its text, reply position,
 * and the nested CommentReply list.
 */
package com.zaltatro.fm.entry;

import com.zaltatro.fm.djspace.entity.CommentReply;

import java.util.ArrayList;

/**
 * 评论实体类
 * */
public class Comment {
	/**评论标识key */
	public int comment_key;
	/**评论类别*/
	public int comment_type;
	public int reply_position;//回复位置
	/**评论时间*/
	public String comment_create_at;
	/**评论用户id */
	public String comment_from_user_id;
	/**被评论用户名 */
	public String comment_to_user_name;
	/**回复列表 */
	public ArrayList<CommentReply> reply;
	/**评论内容*/
	public String comment_content;
	/**被回复用户名*/
	public String comment_comment_to_user_name;
	/**评论用户昵称 */
	public String comment_from_user_name;
	/**评论用户头像url */
	public String comment_user_image_url;
	public int comment_from_user_dj_status;//评论者的dj状态
}
