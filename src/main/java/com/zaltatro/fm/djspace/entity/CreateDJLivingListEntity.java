/*
 * Wraps a status code, a message and a list of live sessions as a Parcelable. They are written in
 * the order status, msg, list and read back in that same order, and toString gives the JsonUtil
 * JSON form.
 */
package com.zaltatro.fm.djspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class CreateDJLivingListEntity implements Parcelable {

    public List<CreateDJLivingEntity> CDJLEntity;

    public int status;

    public String msg;

    public static Creator<CreateDJLivingListEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(msg);
        // writeList stores each element through writeValue, so each CreateDJLivingEntity goes out
        // as a Parcelable with its class name; a null list is written as a null marker.
        dest.writeList(CDJLEntity);
    }

    public static final Creator<CreateDJLivingListEntity> CREATOR = new Creator<CreateDJLivingListEntity>() {

        @Override
        public CreateDJLivingListEntity createFromParcel(Parcel source) {
            CreateDJLivingListEntity cSec = new CreateDJLivingListEntity();
            cSec.status = source.readInt();
            cSec.msg = source.readString();
            // The entity's class loader is passed so that the element class can be found when each
            // element is recreated; a list written as null reads back as null.
            cSec.CDJLEntity = source.readArrayList(CreateDJLivingEntity.class.getClassLoader());

            return cSec;
        }

        @Override
        public CreateDJLivingListEntity[] newArray(int size) {
            return new CreateDJLivingListEntity[size];
        }

    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
