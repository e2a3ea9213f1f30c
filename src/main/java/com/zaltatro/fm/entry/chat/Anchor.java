/*
 * Anchor details (nick name, heartbeat time, image URL and user id) that can travel both as a
 * Parcelable and as a Serializable. RoomInfo writes it with writeSerializable, so both paths must
 * keep working when fields change.
 */
package com.zaltatro.fm.entry.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Anchor implements Parcelable, Serializable {
    public String nick_name;
    public long last_hbt;
    public String img_url;
	public String user_id;
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as string, long, string, string, and createFromParcel reads in exactly this
        // order.
        dest.writeString(nick_name);
        dest.writeLong(last_hbt);
        dest.writeString(img_url);
        dest.writeString(user_id);
    }
    
    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        
        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
        
        @Override
        public Anchor createFromParcel(Parcel source) {
            Anchor result = new Anchor();
            result.nick_name = source.readString();
            result.last_hbt = source.readLong();
            result.img_url = source.readString();
            result.user_id = source.readString();
            return result;
        }
    };
}
