/*
 * Parcelable account consumption record with amount, text, time and type fields, plus nested host,
 * recording and chat room details, each carried as its own Parcelable.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

/**
 * 帐户消费记录的实体类
 */
public class ConsumeEntity implements android.os.Parcelable{
	/** 金额 */
	public float money;
	/** 说明 */
	public String content;
	/** 时间 */
	public String time;
	/** 消费类别 */
	public int consumption_type;
	
	/** 使用平台 */
	public int where;
	public DJInfoEntity dj_info;//广播
	public RecordInfoEntity record_info;//录音
	public RoomMsg room_info;//聊天室
	public int category;
	public static Parcelable.Creator<ConsumeEntity> getCreator() {
		return CREATOR;
	}
	/**
	 * Reads in the order writeToParcel writes: a float, two strings, two ints, three nested
	 * Parcelables, then category. Each nested object is read with its own class's loader.
	 */
	public static final Parcelable.Creator<ConsumeEntity> CREATOR =
	new Parcelable.Creator<ConsumeEntity>() {
		public ConsumeEntity createFromParcel(Parcel in) {
			ConsumeEntity consumeEntity = new ConsumeEntity();
			consumeEntity.money = in.readFloat();
			consumeEntity.content = in.readString();
			consumeEntity.time = in.readString();
			consumeEntity.consumption_type = in.readInt();
			consumeEntity.where = in.readInt();
			consumeEntity.dj_info=in.readParcelable(DJInfoEntity.class.getClassLoader());
			consumeEntity.record_info=in.readParcelable(RecordInfoEntity.class.getClassLoader());
			consumeEntity.room_info=in.readParcelable(RoomMsg.class.getClassLoader());
			consumeEntity.category=in.readInt();
			return consumeEntity;
		}
		@Override
		public ConsumeEntity[] newArray(int size) {
			return new ConsumeEntity[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.money);
		dest.writeString(this.content);
		dest.writeString(this.time);
		dest.writeInt(this.consumption_type);
		dest.writeInt(this.where);
		// writeParcelable accepts a null nested object, and readParcelable then returns null for
		// that slot.
		dest.writeParcelable(this.dj_info, flags);
		dest.writeParcelable(this.record_info, flags);
		dest.writeParcelable(this.room_info, flags);
		dest.writeInt(this.category);
	}
	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
