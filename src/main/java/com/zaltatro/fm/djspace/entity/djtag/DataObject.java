/*
 * Pairs a list of Tags with one ChatRoomObject; fields only.
 */
package com.zaltatro.fm.djspace.entity.djtag;

import java.util.ArrayList;

public class DataObject {
	public ArrayList<Tags> tags;
	public ChatRoomObject chat_room;
}
