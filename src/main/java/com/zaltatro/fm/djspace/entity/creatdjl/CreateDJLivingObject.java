/*
 * Holds room fields (anchor_id, title, ip, prices, rtmp_url, counts, times, room_id, img_url,
 * topic) plus msgsvr_url entries, and parcels them. writeToParcel writes the sixteen scalar and
 * array fields and then msgsvr_url, and createFromParcel reads them in exactly that order, so
 * adding, removing or moving a field means changing both methods together. toString renders the
 * object through JsonUtil.
 */
package com.zaltatro.fm.djspace.entity.creatdjl;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateDJLivingObject implements Parcelable{
    public int status;
    public String anchor_id;
    public String title;
    public String ip;
    public double price;
    public double ticket_price;
    public String[] rtmp_url;
    public int listener_cnt;
    public int tag;
    public String create_time;
    public String end_time;
    public String begin_time;
    public int room_id;
    public String img_url;
    public String topic;
    public int forbidden;
    /**
     * Starts as an empty ArrayList, so writeToParcel can call size() on a freshly built object;
     * unparceling replaces it with a fixed-size list.
     */
    public List<MsgSvrUrl>msgsvr_url = new ArrayList<MsgSvrUrl>();
    
    public static final Parcelable.Creator<CreateDJLivingObject> CREATOR = new Parcelable.Creator<CreateDJLivingObject>() {

        @Override
        public CreateDJLivingObject createFromParcel(Parcel source) {
            CreateDJLivingObject createDJLivingObject = new CreateDJLivingObject();
            createDJLivingObject.status = source.readInt();
            createDJLivingObject.anchor_id = source.readString();
            createDJLivingObject.title = source.readString();
            createDJLivingObject.ip = source.readString();
            createDJLivingObject.price = source.readDouble();
            createDJLivingObject.ticket_price = source.readDouble();
            // createStringArray pairs with writeStringArray and gives back null when a null array
            // was written.
            createDJLivingObject.rtmp_url = source.createStringArray();
            createDJLivingObject.listener_cnt = source.readInt();
            createDJLivingObject.tag = source.readInt();
            createDJLivingObject.create_time = source.readString();
            createDJLivingObject.end_time = source.readString();
            createDJLivingObject.begin_time = source.readString();
            createDJLivingObject.room_id = source.readInt();
            createDJLivingObject.img_url = source.readString();
            createDJLivingObject.topic = source.readString();
            createDJLivingObject.forbidden = source.readInt();
            
            
            // readParcelableArray returns a Parcelable[], which can't be cast to MsgSvrUrl[], so
            // the elements are copied through toArray into a MsgSvrUrl[] of the same length and
            // then wrapped. Arrays.asList gives a fixed-size list backed by that array, so add or
            // remove on msgsvr_url after unparceling throws UnsupportedOperationException.
            Parcelable[] array = source.readParcelableArray(MsgSvrUrl.class.getClassLoader());
            MsgSvrUrl[] t_array = new MsgSvrUrl[array.length];
            
            List<MsgSvrUrl> list = Arrays.asList(Arrays.asList(array).toArray(t_array));
            createDJLivingObject.msgsvr_url = list;
            
            return createDJLivingObject;
        }

        @Override
        public CreateDJLivingObject[] newArray(int size) {
            return new CreateDJLivingObject[size];
        }
    };

    public static Parcelable.Creator<CreateDJLivingObject> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(anchor_id);
        dest.writeString(title);
        dest.writeString(ip);
        dest.writeDouble(price);
        dest.writeDouble(ticket_price);
        dest.writeStringArray(rtmp_url);
        dest.writeInt(listener_cnt);
        dest.writeInt(tag);
        dest.writeString(create_time);
        dest.writeString(end_time);
        dest.writeString(begin_time);
        dest.writeInt(room_id);
        dest.writeString(img_url);
        dest.writeString(topic);
        dest.writeInt(forbidden);
        
        // Written as a typed MsgSvrUrl array so readParcelableArray can rebuild each element with
        // MsgSvrUrl's class loader; an empty list writes a zero-length array.
        dest.writeParcelableArray(msgsvr_url.toArray(new MsgSvrUrl[msgsvr_url.size()]), flags);

    }
    
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
