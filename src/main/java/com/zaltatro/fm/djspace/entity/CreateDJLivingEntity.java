/*
 * Carries the fields of a created live session between components as a Parcelable, and gives its
 * JsonUtil JSON form from toString. writeToParcel and CREATOR.createFromParcel walk the fields in
 * the same order and with the same types. A Parcel stores no field names, so that shared order is
 * the only thing that pairs each written value with its field.
 */
package com.zaltatro.fm.djspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

/**
 * <p>
 * Title/简述: 创建直播
 * </p>
 */
public class CreateDJLivingEntity implements Parcelable {

    public int anchor_id;

    public String title;

    public String img_url;

    public String topic;

    public String tag;

    public int price;

    public String begin_time;

    public String end_time;

    public int room_id;

    public int status;
    
    public int subscribe_cnt;
    
    public String create_time;
    
    public String play_url;
    public String msgsvr_url;

    /**
     * Getters and setters cover only some fields. begin_time, room_id, status, subscribe_cnt,
     * create_time, play_url and msgsvr_url are reached directly as public fields.
     */
    public int getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(int anchor_id) {
        this.anchor_id = anchor_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Static accessor returning the same CREATOR instance that the Parcelable machinery uses.
     */
    public static Creator<CreateDJLivingEntity> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<CreateDJLivingEntity> CREATOR = new Creator<CreateDJLivingEntity>() {
        @Override
        public CreateDJLivingEntity createFromParcel(Parcel source) {
            CreateDJLivingEntity object = new CreateDJLivingEntity();
            object.anchor_id = source.readInt();
            object.title = source.readString();
            object.img_url = source.readString();
            object.topic = source.readString();
            object.tag = source.readString();
            object.price = source.readInt();
            object.begin_time = source.readString();
            object.end_time = source.readString();
            
            object.room_id = source.readInt();
            object.status = source.readInt();
            object.subscribe_cnt = source.readInt();
            object.create_time = source.readString();
            
            object.play_url = source.readString();
            object.msgsvr_url = source.readString();
            
            return object;
        }

        @Override
        public CreateDJLivingEntity[] newArray(int size) {
            return new CreateDJLivingEntity[size];
        }
    };

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anchor_id);
        dest.writeString(title);
        dest.writeString(img_url);
        dest.writeString(topic);
        dest.writeString(tag);
        dest.writeInt(price);
        dest.writeString(begin_time);
        dest.writeString(end_time);
        
        dest.writeInt(room_id);
        dest.writeInt(status);
        dest.writeInt(subscribe_cnt);
        dest.writeString(create_time);
        
        dest.writeString(play_url);
        dest.writeString(msgsvr_url);
        
    }

    @Override
    public String toString() {
        // Returns the JsonUtil JSON form of this object instead of the default class-and-hash
        // text.
        return JsonUtil.toJson(this);
    }
}
