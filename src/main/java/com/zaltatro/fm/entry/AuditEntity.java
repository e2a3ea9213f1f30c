/*
 * Carries phone, password pair, verification code, tip and image URL between Android components as
 * a Parcelable; toString renders it as JSON via JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class AuditEntity implements android.os.Parcelable{
    public String phone ;
    public String password ;
    public String repassword ;
    public int verify_code ;
    public String tip ;
    public String image_url ;
    /**
     * createFromParcel reads fields in exactly the order writeToParcel writes them: three strings,
     * one int, then two strings. Changing either side alone shifts every later field.
     */
    public static final android.os.Parcelable.Creator<AuditEntity> CREATOR = new Creator<AuditEntity>() {
        @Override
        public AuditEntity[] newArray(int size) {
            return new AuditEntity[size];
        }

        @Override
        public AuditEntity createFromParcel(Parcel source) {
            AuditEntity entity = new AuditEntity();
            entity.phone = source.readString();
            entity.password = source.readString();
            entity.repassword = source.readString();
            entity.verify_code = source.readInt();
            entity.tip = source.readString();
            entity.image_url = source.readString();
            return entity;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(this.phone);
         dest.writeString(this.password);
         dest.writeString(this.repassword);
         dest.writeInt(this.verify_code);
         dest.writeString(this.tip);
         dest.writeString(this.image_url);
    }

    /**
     * The string form is the JSON produced by JsonUtil rather than the default identity text.
     */
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
