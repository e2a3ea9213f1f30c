package com.zaltatro.fm.vitamio.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song recognised in a replayed program: the server gives date ("yyyy-MM-dd HH:mm:ss"),
 * offset and duration in ms, artist and title; RecordIntelliLoader computes startTime and endTime.
 */
public class RecordIntelliEntity implements Parcelable {

	public String date;
	public long offset;
	public long duration;
	public long startTime;
	public long endTime;
	public String artist;
	public String title;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(date);
		out.writeLong(offset);
		out.writeLong(duration);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeString(artist);
		out.writeString(title);
	}

	public static final Parcelable.Creator<RecordIntelliEntity> CREATOR = new Parcelable.Creator<RecordIntelliEntity>() {
		public RecordIntelliEntity createFromParcel(Parcel in) {
			RecordIntelliEntity entity = new RecordIntelliEntity();
			entity.date = in.readString();
			entity.offset = in.readLong();
			entity.duration = in.readLong();
			entity.startTime = in.readLong();
			entity.endTime = in.readLong();
			entity.artist = in.readString();
			entity.title = in.readString();
			return entity;
		}

		public RecordIntelliEntity[] newArray(int size) {
			return new RecordIntelliEntity[size];
		}
	};
}
