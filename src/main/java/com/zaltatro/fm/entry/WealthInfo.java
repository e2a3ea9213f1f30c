/*
 * Parcelable snapshot of a DJ status code, gold and ku coin balances, an exchange rate and a list
 * of phone recharge plans. writeToParcel and the CREATOR send the five fields in one fixed order,
 * and toString gives JSON.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class WealthInfo implements Parcelable {
    public int dj_status;// dj状态 0-非dj 1-申请dj 2-签约电台 3-独立dj 4-签约电台下dj
    // 5-独立dj下dj 6-停止dj 7-停录
    public double existing_gold_coin;// 金币个数
    public double existing_ku_coin;// 酷币个数
    public double proportion_for_rmb_2_kucoin;// 当前汇率
    public List<Rechargephonebill> rechargephonebill;// 话费充值方案信息



    public static Creator<WealthInfo> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay one int, three doubles, then the list, matching createFromParcel. A
        // new field has to be added at the same spot on both sides.
        dest.writeInt(dj_status);
        dest.writeDouble(existing_gold_coin);
        dest.writeDouble(existing_ku_coin);
        dest.writeDouble(proportion_for_rmb_2_kucoin);
        dest.writeList(rechargephonebill);
    }
    public static final Creator<WealthInfo> CREATOR = new Creator<WealthInfo>() {

        @Override
        public WealthInfo[] newArray(int size) {
            return new WealthInfo[size];
        }

        @Override
        public WealthInfo createFromParcel(Parcel in) {
            WealthInfo mResult = new WealthInfo();
            mResult.dj_status = in.readInt();
            mResult.existing_gold_coin = in.readDouble();
            mResult.existing_ku_coin = in.readDouble();
            mResult.proportion_for_rmb_2_kucoin = in.readDouble();
            // readArrayList returns null when writeList wrote a null list. It uses the
            // Rechargephonebill class loader to rebuild the elements that writeList sent through
            // writeValue.
            mResult.rechargephonebill = in.readArrayList(Rechargephonebill.class.getClassLoader());
            return mResult;
        }
    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
