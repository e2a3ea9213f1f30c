/*
 * Holds one page of comments as a list plus an int length, with no logic.
 */
package com.zaltatro.fm.djspace.entity;

import com.zaltatro.fm.entry.Comment;

import java.util.ArrayList;

/**
 * dj空间评论分页
 */
public class CommentPage {
    public ArrayList<Comment> commentlist;
    public int length;
}
