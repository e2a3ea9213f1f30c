/*
 * Parcelable tab label holding a name, a color string and a bold flag. writeToParcel and the
 * CREATOR move these three fields in one fixed order, and toString renders the object as JSON.
 */
package com.zaltatro.fm.entry.ProgramInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class TabEntity implements Parcelable {
	public static Creator<TabEntity> getCreator() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel (name, color, bold), because a mismatch
		// shifts every later read.
		dest.writeString(name);
		dest.writeString(color);
		dest.writeInt(bold);
	}

    public String name;
    public String color;
    public int bold;


	public static final Creator<TabEntity> CREATOR = new Creator<TabEntity>() {

		@Override
		public TabEntity[] newArray(int size) {
			return new TabEntity[size];
		}

		@Override
		public TabEntity createFromParcel(Parcel in) {
			TabEntity mResult = new TabEntity();

			mResult.name = in.readString();
			mResult.color = in.readString();
			mResult.bold = in.readInt();
			
			
			return mResult;
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
