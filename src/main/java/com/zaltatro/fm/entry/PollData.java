/*
 * Parcelable poll record carrying an id, a type, a title and an update time. The id starts at -1,
 * the type and update time at 0, and the title at an empty string. writeToParcel and createEntry
 * handle the fields in one order: long id, int type, string title, long update time. A change must
 * be made in both.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投票信息
 */

public class PollData implements Parcelable {

	/**
	 * 投票ID
	 */
	private long pollId = -1;
	/**
	 * 投票类型
	 */
	private int pollType = 0;
	
	private long updateTime = 0;
	/**
	 * 投票名
	 */
	private String pollTitle = "";

	public static final Creator<PollData> CREATOR = new Creator<PollData>() {
		public PollData createFromParcel(Parcel in) {
			return createEntry(in);
		}

		public PollData[] newArray(int size) {
			return createArray(size);
		}

		// Reads the values back in exactly the order writeToParcel wrote them, overwriting the
		// field defaults.
		public PollData createEntry(Parcel parcel) {
			PollData entry = new PollData();
			entry.pollId = parcel.readLong();
			entry.pollType = parcel.readInt();
			entry.pollTitle = parcel.readString();
			entry.updateTime = parcel.readLong();
			return entry;
		}

		public PollData[] createArray(int capacity) {
			return new PollData[capacity];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Equality compares only pollId; the argument is cast directly, so it must be a non-null
		// PollData.
		return pollId == ((PollData) o).pollId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(pollId);
		dest.writeInt(pollType);
		dest.writeString(pollTitle);
		dest.writeLong(updateTime);
	}

	public long getPollId() {
		return pollId;

	}

	public void setPollId(long id) {
		this.pollId = id;
	}

	public int getPollType() {
		return pollType;
	}

	public void setPollType(int type) {
		this.pollType = type;
	}

	public String getPollTitle() {
		return pollTitle;
	}

	public void setPollTitle(String title) {
		this.pollTitle = title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
