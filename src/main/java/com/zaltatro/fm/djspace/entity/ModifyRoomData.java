/*
 * Pairs one ChatRoomObject with a list of Tags, as public fields with no logic.
 */
package com.zaltatro.fm.djspace.entity;

import com.zaltatro.fm.djspace.entity.djtag.ChatRoomObject;
import com.zaltatro.fm.djspace.entity.djtag.Tags;

import java.util.List;

public class ModifyRoomData {

    public ChatRoomObject chat_room;
    public List<Tags> tags;
}
