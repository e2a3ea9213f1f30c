/*
 * Carries one scheduled live item (id, title, anchor name, cover URL and a long time value) as
 * both a Parcelable and a framework Model. writeToParcel and the CREATOR's readFromParcel use the
 * same field order so that an instance round-trips through a Parcel. toString hands the whole
 * object to the JSON helper.
 */
package com.zaltatro.fm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.Model;

public class LiveAppointment implements Parcelable,Model {

    private int appointmentId;

    private String title;

    private String anchorName;

    private String coverUrl;

    /**
     * Kept as a raw long. The class applies no unit or conversion to it.
     */
    private long appointmentTime;
    
    public long getAppointmentTime()
    {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime)
    {
        this.appointmentTime = appointmentTime;
    }

    public int getAppointmentId()
    {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId)
    {
        this.appointmentId = appointmentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAnchorName()
    {
        return anchorName;
    }

    public void setAnchorName(String anchorName)
    {
        this.anchorName = anchorName;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, three Strings, then long. The reader must mirror it, or every
        // later field is read from the wrong offset.
        dest.writeInt(appointmentId);
        dest.writeString(title);
        dest.writeString(anchorName);
        dest.writeString(coverUrl);
        dest.writeLong(appointmentTime);
    }

    /**
     * Parcel finds this creator through the required public static final CREATOR field.
     */
    public static final Creator<LiveAppointment> CREATOR = new Creator<LiveAppointment>() {
        @Override
        public LiveAppointment[] newArray(int size) {
            return new LiveAppointment[size];
        }

        @Override
        public LiveAppointment createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LiveAppointment readFromParcel(Parcel in) {
            // Each readString returns null where null was written, so null title, anchor or cover
            // values survive the round trip.
            LiveAppointment appointment = new LiveAppointment();
            appointment.appointmentId = in.readInt();
            appointment.title = in.readString();
            appointment.anchorName = in.readString();
            appointment.coverUrl = in.readString();
            appointment.appointmentTime = in.readLong();
            return appointment;
        }
    };
    
    @Override
    public String toString() {
        // Output comes from JsonUtil.toJson, so log text changes with that serializer rather than
        // with this class.
        return JsonUtil.toJson(this);
    }

}
