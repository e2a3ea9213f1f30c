/*
 * Parcelable program record with an id, name, cover image URL, play count and sort order, plus
 * channel key, start time and duration fields set through plain accessors. Only the first five go
 * through writeToParcel and createEntry, in the order long, string, string, int, int. An entry
 * rebuilt from a Parcel therefore keeps channelKey and duration at 0 and startTime at null.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramEntry implements Parcelable {
	/** 节目key */
	private long programId;
	/** 节目名称 */
	private String name;
	/** 封面图片地址 */
	private String imageUrl;
	/** 播放次数 */
	private int playCount;
	/** 排序 */
	private int sortOrder;
	
	public static final Parcelable.Creator<ProgramEntry> CREATOR = new Parcelable.Creator<ProgramEntry>() {
		public ProgramEntry createFromParcel(Parcel in) {
			return createEntry(in);
		}

		public ProgramEntry[] newArray(int size) {
			return createArray(size);
		}

		// Reads the fields in the same order writeToParcel wrote them; changing one side alone
		// shifts every later value.
		public ProgramEntry createEntry(Parcel parcel) {
			ProgramEntry entry = new ProgramEntry();
			entry.programId = parcel.readLong();
			entry.name = parcel.readString();
			entry.imageUrl = parcel.readString();
			entry.playCount = parcel.readInt();
			entry.sortOrder = parcel.readInt();
			return entry;
		}

		public ProgramEntry[] createArray(int capacity) {
			return new ProgramEntry[capacity];
		}
	};

	{
		// Gives name and imageUrl an empty string, so a freshly constructed entry has no null
		// strings before its setters run.
		name = "";
		imageUrl = "";
		sortOrder = 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(programId);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeInt(playCount);
		dest.writeInt(sortOrder);
	}

	@Override
	public boolean equals(Object o) {
		// Two entries are equal when their program ids match, whatever their name or schedule. The
		// argument is cast without a type check, so it must be a non-null ProgramEntry.
		return programId == ((ProgramEntry) o).getProgramId();
	}

	public long getProgramId() {
		return programId;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	// Schedule fields of the play page's program list: the channel, "yyyyMMdd HH:mm" and seconds.
	private long channelKey;

	private String startTime;

	private int duration;

	public long getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(long channelKey) {
		this.channelKey = channelKey;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
