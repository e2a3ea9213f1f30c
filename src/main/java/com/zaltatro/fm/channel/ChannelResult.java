/*
 * Carries the outcome of one channel load: the success flag inherited from StateBean, an entry
 * list that starts empty, and an id-keyed entry map that stays null unless setEntryMap is called.
 */
package com.zaltatro.fm.channel;

import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.device.StateBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelResult extends StateBean {
	private ArrayList<RadioEntry>entries=new ArrayList<RadioEntry>();	
	private HashMap<Long, RadioEntry> entryMap;
	public ChannelResult() {
		super();	
	}
	public ArrayList<RadioEntry> getEntries() {
		return entries;
	}
	public void setEntries(ArrayList<RadioEntry> entries) {
		this.entries = entries;
	}
	public HashMap<Long, RadioEntry> getEntryMap() {
		return entryMap;
	}
	public void setEntryMap(HashMap<Long, RadioEntry> entryMap) {
		this.entryMap = entryMap;
	}
	
	
}
