/*
 * Parcelable entry for one record play: key, name, listener count, status, image URL, DJ name and
 * description. writeToParcel and createEntry move the seven fields in matching order (int, string,
 * int, int, string, string, string). A field added to one must be added to the other at the same
 * position. Identity is the integer key alone, used by both equals and hashCode.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordPlayEntry implements Parcelable {

	/** key */
	private int recordPlayKey;
	/** 名称 */
	private String name;
	/** 收听量 */
	private int listenerCount;
	/** 状态 */
	private int status;
	/** 图片路径 */
	private String imageUrl;
	/** DJ */
	private String djName;
	//描述
	private String description; 
	
	public static final Parcelable.Creator<RecordPlayEntry> CREATOR = new Parcelable.Creator<RecordPlayEntry>() {
		public RecordPlayEntry createFromParcel(Parcel in) {
			return createEntry(in);
		}

		public RecordPlayEntry[] newArray(int size) {
			return createArray(size);
		}

		public RecordPlayEntry createEntry(Parcel parcel) {
			RecordPlayEntry entry = new RecordPlayEntry();
			entry.recordPlayKey = parcel.readInt();
			entry.name = parcel.readString();
			entry.listenerCount = parcel.readInt();
			entry.status = parcel.readInt();
			entry.imageUrl = parcel.readString();
			entry.djName = parcel.readString();
			entry.description = parcel.readString();
			return entry;
		}

		public RecordPlayEntry[] createArray(int capacity) {
			return new RecordPlayEntry[capacity];
		}
	};

	{
		// Name, image URL and DJ name start empty; description is not initialized here and stays
		// null until set.
		name = "";
		imageUrl = "";
		djName = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(recordPlayKey);
		dest.writeString(name);
		dest.writeInt(listenerCount);
		dest.writeInt(status);
		dest.writeString(imageUrl);
		dest.writeString(djName);
		dest.writeString(description);
	}

	@Override
	public boolean equals(Object o) {
		// Returns false for null or any other type, then compares keys only; two entries with the
		// same key but different names are equal.
		if(o != null && o instanceof RecordPlayEntry){
			return recordPlayKey == ((RecordPlayEntry) o).getRecordPlayKey();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returning the key keeps hashCode consistent with equals, so entries work in hash-based
		// collections; for example, key 42 hashes to 42.
		return recordPlayKey;
	}

	public int getRecordPlayKey() {
		return recordPlayKey;
	}

	public void setRecordPlayKey(int recordPlayKey) {
		this.recordPlayKey = recordPlayKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 收听次数
	 */
	public int getListenerCount() {
		return listenerCount;
	}

	public void setListenerCount(int listenerCount) {
		this.listenerCount = listenerCount;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDjName(String djName) {
		this.djName = djName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
