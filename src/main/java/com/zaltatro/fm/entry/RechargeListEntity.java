/*
 * Holds one page of RechargeEntity items and the next page URL, and parcels both. The URL goes
 * first, then the list through writeList. createFromParcel reads them in that order and rebuilds
 * the list with readArrayList. It resolves each element's recorded class against RechargeEntity's
 * class loader.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class RechargeListEntity implements Parcelable {
	public static Parcelable.Creator<RechargeListEntity> getCreator() {
		return CREATOR;
	}

	public String next_page_url;
	public List<RechargeEntity> rechargeEntity;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(next_page_url);
		dest.writeList(rechargeEntity);
	}

	public static final Parcelable.Creator<RechargeListEntity> CREATOR = new Parcelable.Creator<RechargeListEntity>() {
		public RechargeListEntity createFromParcel(Parcel source) {
			RechargeListEntity mParcelableDTO = new RechargeListEntity();
			mParcelableDTO.next_page_url = source.readString();
			mParcelableDTO.rechargeEntity = source
					.readArrayList(RechargeEntity.class.getClassLoader());
			return mParcelableDTO;
		}

		public RechargeListEntity[] newArray(int size) {
			return new RechargeListEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
