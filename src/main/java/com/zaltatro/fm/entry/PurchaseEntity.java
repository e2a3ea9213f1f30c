/*
 * Holds one page of ConsumeEntity records with the next page URL, and parcels both. The URL is
 * written and read first, then the list through writeList and readArrayList. readArrayList
 * rebuilds each element with the class loader passed to it in createFromParcel. toString returns
 * JSON through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class PurchaseEntity implements Parcelable {
	public static Parcelable.Creator<PurchaseEntity> getCreator() {
		return CREATOR;
	}

	public String next_page_url;
	public List<ConsumeEntity> consume;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(next_page_url);
		dest.writeList(consume);
	}

	public static final Parcelable.Creator<PurchaseEntity> CREATOR = new Parcelable.Creator<PurchaseEntity>() {
		public PurchaseEntity createFromParcel(Parcel source) {
			PurchaseEntity mParcelableDTO = new PurchaseEntity();
			mParcelableDTO.next_page_url = source.readString();
			mParcelableDTO.consume = source.readArrayList(DJInfoEntity.class
					.getClassLoader());
			return mParcelableDTO;
		}

		public PurchaseEntity[] newArray(int size) {
			return new PurchaseEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
