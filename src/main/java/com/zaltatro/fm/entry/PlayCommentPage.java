/*
 * Groups a list of PlayComment objects with a length that is stored as its own field.
 */
package com.zaltatro.fm.entry;

import java.util.ArrayList;

public class PlayCommentPage {
	public int length;
	public ArrayList<PlayComment> commentlist;

}
