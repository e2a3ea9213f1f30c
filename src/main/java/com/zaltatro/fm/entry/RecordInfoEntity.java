/*
 * Holds a record's DJ name, record name, image URL and integer id, and parcels them. writeToParcel
 * writes the two names, then record_id, then record_image_url, which is not the declaration order.
 * createFromParcel reads them in that same write order, so the two methods must be kept in step
 * with each other, not with the field list. toString returns JSON through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class RecordInfoEntity implements Parcelable {
	public static Parcelable.Creator<RecordInfoEntity> getCreator() {
		return CREATOR;
	}

	public String record_dj_name;
	public String record_name;
	public String record_image_url;
	public int record_id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(record_dj_name);
		dest.writeString(record_name);
		dest.writeInt(record_id);
		dest.writeString(record_image_url);
	}

	public static final Parcelable.Creator<RecordInfoEntity> CREATOR = new Parcelable.Creator<RecordInfoEntity>() {
		public RecordInfoEntity createFromParcel(Parcel source) {
			RecordInfoEntity mParcelableDTO = new RecordInfoEntity();
			mParcelableDTO.record_dj_name = source.readString();
			mParcelableDTO.record_name = source.readString();
			mParcelableDTO.record_id = source.readInt();
			mParcelableDTO.record_image_url = source.readString();
			return mParcelableDTO;
		}

		public RecordInfoEntity[] newArray(int size) {
			return new RecordInfoEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
