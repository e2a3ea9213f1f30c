/*
 * Parcelable holder for a room's details (room_id, title, img_url, topic, tag, price, status,
 * create_time, end_time), with toString giving the JsonUtil JSON form.
 */
package com.zaltatro.fm.djspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class ModifyRoomEntity implements Parcelable {

    /**
     * All fields are private and have no getters or setters, so within this class they are set
     * only in createFromParcel.
     */
    private int room_id;
    private String title;
    private String img_url;
    private String topic;
    private String tag;
    private int price;
    private int status;
    private String create_time;
    private String end_time;

    public static Creator<ModifyRoomEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(room_id);
        dest.writeString(title);
        dest.writeString(img_url);
        dest.writeString(topic);
        dest.writeString(tag);
        dest.writeInt(price);
        dest.writeInt(status);
        dest.writeString(create_time);
        dest.writeString(end_time);
    }

    public static final Creator<ModifyRoomEntity> CREATOR = new Creator<ModifyRoomEntity>() {

        @Override
        public ModifyRoomEntity createFromParcel(Parcel source) {
            ModifyRoomEntity cSec = new ModifyRoomEntity();
            cSec.room_id = source.readInt();
            cSec.title = source.readString();
            cSec.img_url = source.readString();
            cSec.topic = source.readString();
            cSec.tag = source.readString();
            cSec.price = source.readInt();
            cSec.status = source.readInt();
            cSec.create_time = source.readString();
            cSec.end_time = source.readString();
            return cSec;
        }

        @Override
        public ModifyRoomEntity[] newArray(int size) {
            return new ModifyRoomEntity[size];
        }

    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
