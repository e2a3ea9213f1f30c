/*
 * Holds one page of NNAppEntity items and the URL of the next page, and parcels both.
 * createFromParcel reads the URL first and then rebuilds the list with readArrayList and
 * NNAppEntity's class loader. This mirrors the write order, and writeList records each element's
 * class so it can be rebuilt.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class NNAppEntityList implements Parcelable {
	public static Parcelable.Creator<NNAppEntityList> getCreator() {
		return CREATOR;
	}

	public String next_page_url;
	public List<NNAppEntity> nnAppEntity;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(next_page_url);
		// A null list is written as a null marker, and readArrayList returns null for it.
		dest.writeList(nnAppEntity);
	}

	public static final Parcelable.Creator<NNAppEntityList> CREATOR = new Parcelable.Creator<NNAppEntityList>() {
		public NNAppEntityList createFromParcel(Parcel source) {
			NNAppEntityList mParcelableDTO = new NNAppEntityList();
			mParcelableDTO.next_page_url = source.readString();
			mParcelableDTO.nnAppEntity = source.readArrayList(NNAppEntity.class
					.getClassLoader());
			return mParcelableDTO;
		}

		public NNAppEntityList[] newArray(int size) {
			return new NNAppEntityList[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
