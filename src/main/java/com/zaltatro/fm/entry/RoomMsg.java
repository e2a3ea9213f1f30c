/*
 * Holds a room's image URL, title and name, and parcels them as three strings in declaration order
 * that createFromParcel reads back in the same order. EarnEntity nests it through writeParcelable
 * and readParcelable, which rely on this CREATOR to rebuild it. toString returns JSON through
 * JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class RoomMsg implements Parcelable {
	public static Parcelable.Creator<RoomMsg> getCreator() {
		return CREATOR;
	}

	public String room_img_url;
	public String room_title;
	public String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(room_img_url);
		dest.writeString(room_title);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<RoomMsg> CREATOR = new Parcelable.Creator<RoomMsg>() {
		public RoomMsg createFromParcel(Parcel source) {
			RoomMsg mParcelableDTO = new RoomMsg();
			mParcelableDTO.room_img_url = source.readString();
			mParcelableDTO.room_title = source.readString();
			mParcelableDTO.name = source.readString();
			return mParcelableDTO;
		}

		public RoomMsg[] newArray(int size) {
			return new RoomMsg[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
