/*
 * Parcelable description of a live room: title, prices, charge flag, stream URL array, listener
 * count, tags, status, times, the Anchor, mic status and message server addresses. writeToParcel
 * and createFromParcel walk the fields in one shared order. The Anchor goes as a Serializable, the
 * tags as a typed list, and the servers as a hand-written count followed by ip and port pairs.
 */
package com.zaltatro.fm.entry.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.djspace.entity.djtag.Tags;
import com.zaltatro.fm.entry.danmaku.SocketConnection;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo implements Parcelable {

    public String title;
    public double price ;
    public double ticket_price  ;
    public int is_charge ;
    public String [] rtmp_url  ;
    public int listener_cnt  ;
    public String topic  ;
    public int tag  ;
    public int status  ;
    public String tag_name  ;
    public String create_time  ;
    public String end_time  ;
    public String begin_time  ;
    public int room_id  ;
    public String img_url  ;
    public Anchor anchor;
    public int mic_status;
    
    public List<SocketConnection> msgsvr_url;
    
    /**标签列表*/
    public List<Tags> tags;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write below must be matched by a read in the same position in createFromParcel.
        // Parcel carries no field names, so one swapped or missing entry shifts all later values.
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeDouble(ticket_price);
        dest.writeInt(is_charge);
        // writeStringArray accepts null and createStringArray then returns null, so a room without
        // stream URLs survives the round trip.
        dest.writeStringArray(rtmp_url);
        dest.writeInt(listener_cnt);
        dest.writeString(topic);
        dest.writeInt(tag);
        dest.writeInt(status);
        dest.writeString(tag_name);
        dest.writeString(create_time);
        dest.writeString(end_time);
        dest.writeString(begin_time);
        dest.writeInt(room_id);
        dest.writeString(img_url);
        // Sent with Java serialization rather than Anchor's own writeToParcel, so Anchor must stay
        // Serializable. A null anchor reads back as null.
        dest.writeSerializable(anchor);
        dest.writeInt(mic_status);
        
        // writeTypedList writes -1 for a null list, and readTypedList then leaves the fresh list
        // empty, so null tags read back as an empty list.
        dest.writeTypedList(tags);
        
        // SocketConnection is not Parcelable, so each server goes as its ip and port after the
        // count, and -1 stands for a null list.
        dest.writeInt(msgsvr_url == null ? -1 : msgsvr_url.size());
        if (msgsvr_url != null) {
            for (SocketConnection connection : msgsvr_url) {
                dest.writeString(connection.ip);
                dest.writeInt(connection.port);
            }
        }
    }

    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }

        @Override
        public RoomInfo createFromParcel(Parcel source) {
            RoomInfo result = new RoomInfo();
            result.title = source.readString();
            result.price = source.readDouble();
            result.ticket_price = source.readDouble();
            result.is_charge = source.readInt();
            result.rtmp_url = source.createStringArray();
            result.listener_cnt = source.readInt();
            result.topic = source.readString();
            result.tag = source.readInt();
            result.status = source.readInt();
            result.tag_name = source.readString();
            result.create_time = source.readString();
            result.end_time = source.readString();
            result.begin_time = source.readString();
            result.room_id = source.readInt();
            result.img_url = source.readString();
            result.anchor = (Anchor) source.readSerializable();
            result.mic_status = source.readInt();
            
            // A new list is supplied because readTypedList fills an existing list instead of
            // returning one, so result.tags is never null after unparceling.
            List<Tags> tags = new ArrayList<Tags>();
            source.readTypedList(tags, Tags.CREATOR);
            result.tags = tags;
            
            // For example, two servers were written as 2, ip, port, ip, port, so the loop runs
            // twice. A count of 0 gives an empty list, and -1 leaves msgsvr_url null, matching
            // what was written.
            int servers = source.readInt();
            if (servers >= 0) {
                result.msgsvr_url = new ArrayList<SocketConnection>();
                for (int i = 0; i < servers; i++) {
                    SocketConnection connection = new SocketConnection();
                    connection.ip = source.readString();
                    connection.port = source.readInt();
                    result.msgsvr_url.add(connection);
                }
            }
            
            return result;
        }
    };
}
