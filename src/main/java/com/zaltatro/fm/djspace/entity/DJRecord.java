/*
 * Parcelable holder for one recorded programme: key, creation time, file URLs in several forms,
 * duration, sizes, title, name, image and number, as public fields.
 */
package com.zaltatro.fm.djspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Title/简述:一期录制节目
 * </p>
 */
public class DJRecord implements Parcelable {
    /**
     * record_key : //一期录制节目的唯一标示key
     * record_created_at : //节目的创建时间
     * record_file_duration://节目时长
     * record_title://节目的title
     */
    public String record_key;
    public String record_created_at;
    public String record_file_url;
    public String record_file_duration;
    /**
     * file_size is a float, while file_size_low is a String.
     */
    public float file_size;
    public int user_acount;
    public String record_name;
    public String record_image_url;
    public String record_title;
    public String record_number;

    public String file_size_low;
    public String file_low_url;
    public String file_m4a_url;

    /**
     * Returns 0 because no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {

    }

}
