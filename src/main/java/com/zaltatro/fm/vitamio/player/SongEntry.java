/*
 * Parcelable holder for one song's id, name, file size, duration in milliseconds, URL and hash.
 * writeToParcel and readSong handle the same six fields in the same order, and toString renders
 * the object through JsonUtil.
 */
package com.zaltatro.fm.vitamio.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class SongEntry implements Parcelable {
	private String songId;
	private String songName;
	private long fileSize;
	/**
	 * Has a setter but no getter; it is still parceled.
	 */
	private long durationMillis;
	private String url;
	private String hash;

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(songId);
		out.writeString(songName);
		out.writeLong(fileSize);
		out.writeLong(durationMillis);
		out.writeString(url);
		out.writeString(hash);
	}

	public static final Parcelable.Creator<SongEntry> CREATOR = new Parcelable.Creator<SongEntry>() {
		public SongEntry createFromParcel(Parcel in) {
			return readSong(in);
		}

		public SongEntry[] newArray(int size) {
			return new SongEntry[size];
		}

		public SongEntry readSong(Parcel parcel) {
			SongEntry entry = new SongEntry();
			entry.setSongId(parcel.readString());
			entry.setSongName(parcel.readString());
			entry.setFileSize(parcel.readLong());
			entry.setDurationMillis(parcel.readLong());
			// Assigned directly because url has no setter.
			entry.url = parcel.readString();
			entry.setHash(parcel.readString());
			return entry;
		}
	};

	public String toString() {
		return JsonUtil.toJson(this);
	}
}
