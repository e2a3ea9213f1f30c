/*
 * Holds a tag's numeric id and name and parcels them: writeToParcel writes id then name, and
 * CREATOR reads them back in that order. toString renders the object through JsonUtil.
 */
package com.zaltatro.fm.djspace.entity.djtag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class Tags implements Parcelable {

	public int id;
	public String name;

	public static final Parcelable.Creator<Tags> CREATOR = new Parcelable.Creator<Tags>() {

		@Override
		public Tags createFromParcel(Parcel source) {
			Tags tags = new Tags();
			// Read order must match writeToParcel: the int first, then the string.
			tags.id = source.readInt();
			tags.name = source.readString();
			return tags;
		}

		@Override
		public Tags[] newArray(int size) {
			return new Tags[size];
		}
	};

	public static Parcelable.Creator<Tags> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}

}
