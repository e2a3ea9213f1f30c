/*
 * Holds one recharge price option: pay_rmb_config as a double, plus two integer values,
 * pay_ku_coin_config and pay_free_ku_icon_config. The Parcel layout is a double and then two ints,
 * and createFromParcel reads them in that order, so both methods must change together. toString
 * returns the JSON form through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class Rechargephonebill implements Parcelable {
    public static Parcelable.Creator<Rechargephonebill> getCreator() {
        return CREATOR;
    }

    public double pay_rmb_config;
    public int pay_ku_coin_config;
    public int pay_free_ku_icon_config;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeDouble must be matched by readDouble. Reading this value with any other type would
        // misalign the two ints that follow.
        dest.writeDouble(pay_rmb_config);
        dest.writeInt(pay_ku_coin_config);
        dest.writeInt(pay_free_ku_icon_config);
    }

    public static final Parcelable.Creator<Rechargephonebill> CREATOR = new Parcelable.Creator<Rechargephonebill>() {

        public Rechargephonebill createFromParcel(Parcel source) {
            Rechargephonebill mParcelableDTO = new Rechargephonebill();
            mParcelableDTO.pay_rmb_config = source.readDouble();
            mParcelableDTO.pay_ku_coin_config = source.readInt();
            mParcelableDTO.pay_free_ku_icon_config = source.readInt();
            return mParcelableDTO;
        }

        public Rechargephonebill[] newArray(int size) {
            return new Rechargephonebill[size];
        }
    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
