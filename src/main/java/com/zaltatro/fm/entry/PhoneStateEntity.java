/*
 * Carries a result made of an integer status, an integer data value, an error code, an error
 * message and a refusal reason, and parcels them. The three ints are written first and the two
 * strings after. createFromParcel reads them back in exactly that order and must stay in step with
 * writeToParcel. toString gives the JSON form through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class PhoneStateEntity implements Parcelable {
	public static Parcelable.Creator<PhoneStateEntity> getCreator() {
		return CREATOR;
	}

	public int status;
	public int data;
	public int error_code;
	public String error_msg;
	public String refuse_reason;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeInt(data);
		dest.writeInt(error_code);
		dest.writeString(error_msg);
		dest.writeString(refuse_reason);
	}

	public static final Parcelable.Creator<PhoneStateEntity> CREATOR = new Parcelable.Creator<PhoneStateEntity>() {
		public PhoneStateEntity createFromParcel(Parcel source) {
			PhoneStateEntity mParcelableDTO = new PhoneStateEntity();
			mParcelableDTO.status = source.readInt();
			mParcelableDTO.data = source.readInt();
			mParcelableDTO.error_code = source.readInt();
			mParcelableDTO.error_msg = source.readString();
			mParcelableDTO.refuse_reason = source.readString();
			return mParcelableDTO;
		}

		public PhoneStateEntity[] newArray(int size) {
			return new PhoneStateEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
