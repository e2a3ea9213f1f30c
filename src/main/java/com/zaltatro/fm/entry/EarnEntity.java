/*
 * Holds one earnings record with its user, amount, time, category, type and room details, and
 * moves it between Android components through a Parcel. writeToParcel and CREATOR.createFromParcel
 * must visit the fields in the same order and with the same types, because a Parcel carries no
 * field names. The nested RoomMsg is written as a Parcelable and read back with RoomMsg's class
 * loader. toString renders the object as JSON through JsonUtil, and equals treats two records with
 * the same user_id as equal.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class EarnEntity implements Parcelable {
	public static Parcelable.Creator<EarnEntity> getCreator() {
		return CREATOR;
	}

	public long user_id;
	public String user_name;
	public String user_image_url;
	public String content;
	public float money;
	public String time;
	public int category;
	public int type;
	public RoomMsg room_info;
	public String source;
	public int dj_status;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(user_id);
		dest.writeString(user_name);
		dest.writeString(user_image_url);
		dest.writeString(content);
		dest.writeFloat(money);
		dest.writeString(time);
		dest.writeInt(category);
		dest.writeInt(type);
		// writeParcelable also accepts a null room_info, and readParcelable then gives back null.
		dest.writeParcelable(room_info, flags);
		dest.writeString(source);
		dest.writeInt(dj_status);
	}

	public static final Parcelable.Creator<EarnEntity> CREATOR = new Parcelable.Creator<EarnEntity>() {
		public EarnEntity createFromParcel(Parcel source) {
			EarnEntity mParcelableDTO = new EarnEntity();
			mParcelableDTO.user_id = source.readLong();
			mParcelableDTO.user_name = source.readString();
			mParcelableDTO.user_image_url = source.readString();
			mParcelableDTO.content = source.readString();
			mParcelableDTO.money = source.readFloat();
			mParcelableDTO.time = source.readString();
			mParcelableDTO.category = source.readInt();
			mParcelableDTO.type = source.readInt();
			mParcelableDTO.room_info = source.readParcelable(RoomMsg.class
					.getClassLoader());
			mParcelableDTO.source = source.readString();
			mParcelableDTO.dj_status = source.readInt();
			return mParcelableDTO;
		}

		public EarnEntity[] newArray(int size) {
			return new EarnEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}

	@Override
	public boolean equals(Object o) {
		// Identity is checked first. Otherwise any other EarnEntity with the same user_id counts
		// as equal, whatever its money, time or content, so two earnings from one user compare
		// equal.
		boolean result = super.equals(o);
		if (!result && o != null && o instanceof EarnEntity) {
			result = user_id == ((EarnEntity) o).user_id;
		}
		return result;
	}
}
