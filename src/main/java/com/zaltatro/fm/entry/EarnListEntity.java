/*
 * Wraps one page of EarnEntity records together with the URL of the next page, and parcels both.
 * The URL is written and read first, then the list. writeList tags each element with its class,
 * and readArrayList uses EarnEntity's class loader so those elements can be rebuilt.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class EarnListEntity implements Parcelable {
	public static Parcelable.Creator<EarnListEntity> getCreator() {
		return CREATOR;
	}

	public String next_page_url;
	public List<EarnEntity> earn;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(next_page_url);
		dest.writeList(earn);
	}

	public static final Parcelable.Creator<EarnListEntity> CREATOR = new Parcelable.Creator<EarnListEntity>() {
		public EarnListEntity createFromParcel(Parcel source) {
			EarnListEntity mParcelableDTO = new EarnListEntity();
			mParcelableDTO.next_page_url = source.readString();
			mParcelableDTO.earn = source.readArrayList(EarnEntity.class
					.getClassLoader());
			return mParcelableDTO;
		}

		public EarnListEntity[] newArray(int size) {
			return new EarnListEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
