/*
 * Parcelable pair of channel key and channel name, whose toString produces JSON through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class ChannelsEntity implements Parcelable {
    /** 频道key */
    public int channel_key;
    /** 频道名 */
    public String channel_name;
    /**
     * Reads the int key and then the string name, the same order writeToParcel writes them.
     * getCreator returns this same instance.
     */
    public static final Parcelable.Creator<ChannelsEntity> CREATOR = new Creator<ChannelsEntity>() {

        public ChannelsEntity[] newArray(int arg0) {
            return new ChannelsEntity[arg0];
        }

        @Override
        public ChannelsEntity createFromParcel(Parcel source) {
            ChannelsEntity c = new ChannelsEntity();
            c.channel_key = source.readInt();
            c.channel_name = source.readString();
            return c;
        }
    };
    public static Parcelable.Creator<ChannelsEntity> getCreator() {
        return CREATOR;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channel_key);
        dest.writeString(this.channel_name);
    }
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
