/*
 * Parcelable holder of a host count and a list of DJInfoEntity, with JSON as its string form.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

/**
 * dj主持实体
 */
public class DJEntity implements android.os.Parcelable {
	/** 主持数量 */
	public int dj_nums;
	/** 主持信息 */
	public List<DJInfoEntity> dj_info;
	public int length;
	public static Parcelable.Creator<DJEntity> getCreator() {
		return CREATOR;
	}
	/**
	 * Only dj_nums and dj_info pass through the parcel, in that order; length keeps its default of
	 * 0 in a copy read back. The list is read with DJInfoEntity's class loader.
	 */
	public static final Parcelable.Creator<DJEntity> CREATOR = new Parcelable.Creator<DJEntity>() {
		public DJEntity createFromParcel(Parcel arg0) {
			DJEntity dJEntity = new DJEntity();
			dJEntity.dj_nums = arg0.readInt();
			dJEntity.dj_info = arg0.readArrayList(DJInfoEntity.class
					.getClassLoader());
			return dJEntity;
		}

		public DJEntity[] newArray(int arg0) {
			return new DJEntity[arg0];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.dj_nums);
		// writeList stores each element as a generic Parcel value, so each DJInfoEntity is written
		// through its own writeToParcel.
		dest.writeList(dj_info);
	}
	public String toString() {
        return JsonUtil.toJson(this);
    }
}
