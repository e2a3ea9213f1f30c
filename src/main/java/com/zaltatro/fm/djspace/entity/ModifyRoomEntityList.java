/*
 * Carries a status code, a message and a list of ModifyRoomEntity items, and moves them through an
 * Android Parcel. writeToParcel writes the three fields in a fixed order and CREATOR reads them
 * back in that same order; toString renders the object through JsonUtil.
 */
package com.zaltatro.fm.djspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class ModifyRoomEntityList implements Parcelable {

    public int status;
    public String msg;
    public List<ModifyRoomEntity> mrEntity;
    
    
    public static final Parcelable.Creator<ModifyRoomEntityList> CREATOR = new Parcelable.Creator<ModifyRoomEntityList>() {

        @Override
        public ModifyRoomEntityList createFromParcel(Parcel source) {
            ModifyRoomEntityList mrEntityList = new ModifyRoomEntityList();
            mrEntityList.status = source.readInt();
            mrEntityList.msg = source.readString();
            // Must stay third to match writeList in writeToParcel; each list element is rebuilt
            // with ModifyRoomEntity's class loader.
            mrEntityList.mrEntity = source.readArrayList(ModifyRoomEntity.class.getClassLoader());
            return mrEntityList;
        }

        @Override
        public ModifyRoomEntityList[] newArray(int size) {
            return new ModifyRoomEntityList[size];
        }
    };

    public static Parcelable.Creator<ModifyRoomEntityList> getCreator() {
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
        dest.writeList(mrEntity);

    }
    
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
