/*
 * Describes one downloadable app by its name, file name, download URL, summary, version, image URL
 * and an integer app_key, and carries it across a Parcel. The six strings and then the int are
 * written and read in one fixed order, so both methods must change together. toString gives the
 * JSON form through JsonUtil. Equality rests on download_url alone, so two entries with the same
 * URL match even when their other fields differ.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class NNAppEntity implements Parcelable {
	public static Parcelable.Creator<NNAppEntity> getCreator() {
		return CREATOR;
	}

	public String name;
	public String file_name;
	public String download_url;
	public String summary;
	public String version;
	public String image_url;
	public int app_key;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(file_name);
		dest.writeString(download_url);
		dest.writeString(summary);
		dest.writeString(version);
		dest.writeString(image_url);
		dest.writeInt(app_key);
	}

	public static final Parcelable.Creator<NNAppEntity> CREATOR = new Parcelable.Creator<NNAppEntity>() {
		public NNAppEntity createFromParcel(Parcel source) {
			NNAppEntity mParcelableDTO = new NNAppEntity();
			mParcelableDTO.name = source.readString();
			mParcelableDTO.file_name = source.readString();
			mParcelableDTO.download_url = source.readString();
			mParcelableDTO.summary = source.readString();
			mParcelableDTO.version = source.readString();
			mParcelableDTO.image_url = source.readString();
			mParcelableDTO.app_key = source.readInt();
			return mParcelableDTO;
		}

		public NNAppEntity[] newArray(int size) {
			return new NNAppEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);
		if (!result && o != null && o instanceof NNAppEntity) {
			String otherUrl = ((NNAppEntity) o).download_url;
			// The comparison allows null: two entries whose URLs are both null are equal, and a
			// null URL never matches a non-null one, so null against "x" gives false.
			result = download_url == null ? otherUrl == null : download_url.equals(otherUrl);
		}
		return result;
	}
}
