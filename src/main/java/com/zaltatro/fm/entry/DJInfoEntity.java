/*
 * Parcelable profile of one host: identity, status, popularity and fan counts, summary and image,
 * follow state, and details of the newest program and recording files. createFromParcel reads the
 * same sequence writeToParcel writes, with the boolean carried as a byte. banners, chatList and
 * dj_popularity do not pass through the parcel, so a copy read back holds null lists and 0
 * popularity. equals treats two instances as equal when they are the same object or share dj_id.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.entry.ProgramInfo.BannerTemp;
import com.zaltatro.fm.entry.chat.ChatInfo;
import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class DJInfoEntity implements android.os.Parcelable{
	public int dj_key;
	/** dj状态 */
	public int dj_status;
	public int dj_notice_status;
	public long dj_id;
	public long dj_popularity;
	public long dj_listen_num;
	
	public String dj_name;
	/**dj粉丝 */
	public long dj_fans;
	public String dj_summary;
	/** dj图片 */
	public String dj_image_url;
	/** 是否关注 */
	public boolean is_noticed;
	public String dj_newly_play_id;
	public String dj_newly_play_name;
	public String dj_newly_record_image_id;
	public String dj_newly_record_file_duration;
	public String dj_newly_record_file_id_m4a;
	public String dj_newly_record_file_id;
	public String dj_newly_record_file_id_low;
	public String dj_newly_record_file_size;
	public String dj_newly_record_file_size_low;
	public String nick_name;
	public List<BannerTemp> banners;
	public List<ChatInfo> chatList;
	public static Parcelable.Creator<DJInfoEntity> getCreator() {
		return CREATOR;
	}
	public static final Parcelable.Creator<DJInfoEntity> CREATOR =
	new Parcelable.Creator<DJInfoEntity>() {
		public DJInfoEntity createFromParcel(Parcel arg0) {
			DJInfoEntity dJInfoEntity = new DJInfoEntity();
			dJInfoEntity.dj_key = arg0.readInt();
			dJInfoEntity.dj_status = arg0.readInt();
			dJInfoEntity.dj_notice_status = arg0.readInt();
			dJInfoEntity.dj_id = arg0.readLong();
			dJInfoEntity.dj_listen_num = arg0.readLong();
			dJInfoEntity.dj_name = arg0.readString();
			dJInfoEntity.dj_fans = arg0.readLong();
			dJInfoEntity.dj_summary = arg0.readString();
			dJInfoEntity.dj_image_url = arg0.readString();
			// Any non-zero byte reads as true; writeToParcel writes 1 for true and 0 for false.
			dJInfoEntity.is_noticed = arg0.readByte() != 0;
			dJInfoEntity.dj_newly_play_id = arg0.readString();
			dJInfoEntity.dj_newly_play_name = arg0.readString();
			dJInfoEntity.dj_newly_record_image_id = arg0.readString();
			dJInfoEntity.dj_newly_record_file_duration = arg0.readString();
			dJInfoEntity.dj_newly_record_file_id_m4a = arg0.readString();
			dJInfoEntity.dj_newly_record_file_id = arg0.readString();
			dJInfoEntity.dj_newly_record_file_id_low = arg0.readString();
			dJInfoEntity.dj_newly_record_file_size = arg0.readString();
			dJInfoEntity.dj_newly_record_file_size_low = arg0.readString();
			dJInfoEntity.nick_name = arg0.readString();
			return dJInfoEntity;
		}

		public DJInfoEntity[] newArray(int arg0) {
			return new DJInfoEntity[arg0];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序与 createFromParcel 的读取顺序一致
		dest.writeInt(this.dj_key);
		dest.writeInt(this.dj_status);
		dest.writeInt(this.dj_notice_status);
		dest.writeLong(this.dj_id);
		dest.writeLong(this.dj_listen_num);
		dest.writeString(this.dj_name);
		dest.writeLong(this.dj_fans);
		dest.writeString(this.dj_summary);
		dest.writeString(this.dj_image_url);
		dest.writeByte((byte) (this.is_noticed ? 1 : 0));
		dest.writeString(this.dj_newly_play_id);
		dest.writeString(this.dj_newly_play_name);
		dest.writeString(this.dj_newly_record_image_id);
		dest.writeString(this.dj_newly_record_file_duration);
		dest.writeString(this.dj_newly_record_file_id_m4a);
		dest.writeString(this.dj_newly_record_file_id);
		dest.writeString(this.dj_newly_record_file_id_low);
		dest.writeString(this.dj_newly_record_file_size);
		dest.writeString(this.dj_newly_record_file_size_low);
		dest.writeString(this.nick_name);
	}
	public String toString() {
        return JsonUtil.toJson(this);
    }
	/**
	 * After the identity check, any other DJInfoEntity with the same dj_id counts as equal
	 * whatever its other fields, so list lookups such as contains or indexOf match by dj_id.
	 */
	@Override
	public boolean equals(Object object) {
		boolean isEquals= super.equals(object);
		if(!isEquals){
			if(object!=null&&object instanceof DJInfoEntity&&this.dj_id==((DJInfoEntity)object).dj_id)
				isEquals=true;
		}
		return isEquals;
	}
}
