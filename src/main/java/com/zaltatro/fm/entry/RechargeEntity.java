/*
 * Holds one recharge record made of a float coin amount, a creation time string and an integer
 * status. writeToParcel writes a float, a string and an int, and createFromParcel reads them back
 * in that same order. Reordering only one side would shift every later value. toString gives the
 * JSON form through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class RechargeEntity implements Parcelable {
	public static Parcelable.Creator<RechargeEntity> getCreator() {
		return CREATOR;
	}

	public float ku_coin;
	public String create_time;
	public int status;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(ku_coin);
		dest.writeString(create_time);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<RechargeEntity> CREATOR = new Parcelable.Creator<RechargeEntity>() {
		public RechargeEntity createFromParcel(Parcel source) {
			RechargeEntity mParcelableDTO = new RechargeEntity();
			mParcelableDTO.ku_coin = source.readFloat();
			mParcelableDTO.create_time = source.readString();
			mParcelableDTO.status = source.readInt();
			return mParcelableDTO;
		}

		public RechargeEntity[] newArray(int size) {
			return new RechargeEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
