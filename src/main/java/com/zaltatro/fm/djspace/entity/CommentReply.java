/*
 * Holds one reply to a comment: sender and addressee ids, names and DJ statuses, image URL, type,
 * key, content and creation time, as public fields with no logic.
 */
package com.zaltatro.fm.djspace.entity;

/**
 * dj空间评论的回复
 */
public class CommentReply {
    public String reply_comment_to_user_name;
    public String reply_from_user_id;
    public int reply_from_user_dj_status;
    public int reply_comment_to_user_dj_status;
    public String reply_to_user_name;
    public String reply_create_at;
    public String reply_user_image_url;
    public String reply_from_user_name;
    public int reply_type;
    public int reply_key;
    public String reply_content;
    public String reply_comment_to_user_id;
    
}
