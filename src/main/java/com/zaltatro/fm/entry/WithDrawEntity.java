/*
 * Parcelable record of one withdrawal: amount, gold coins, creation time, and the audit and
 * settlement status codes. writeToParcel and the CREATOR copy the five fields in one fixed order,
 * and toString renders JSON.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class WithDrawEntity implements Parcelable {
    public float moeny;// 金额
    public float gold_coin;// 金币
    public String create_time;// 创建时间
    public int audit_status;// 审核状态 1-审核通过, 2-审核不通过
    public int settlement_status;// 审核状态 1-打款成功,
    // 2-打款失败 3-等待打款

    public static Creator<WithDrawEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two floats go first, then the string and the two ints. createFromParcel reads in
        // this same order, so reordering either side garbles every field after the change.
        dest.writeFloat(moeny);
        dest.writeFloat(gold_coin);
        dest.writeString(create_time);
        dest.writeInt(audit_status);
        dest.writeInt(settlement_status);
    }

    public static final Creator<WithDrawEntity> CREATOR = new Creator<WithDrawEntity>() {

        @Override
        public WithDrawEntity[] newArray(int size) {
            return new WithDrawEntity[size];
        }

        @Override
        public WithDrawEntity createFromParcel(Parcel in) {
            // Fields not read here keep their Java defaults, so a new field needs a read here as
            // well.
            WithDrawEntity mResult = new WithDrawEntity();
            mResult.moeny = in.readFloat();
            mResult.gold_coin = in.readFloat();
            mResult.create_time = in.readString();
            mResult.audit_status = in.readInt();
            mResult.settlement_status = in.readInt();
            return mResult;
        }
    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
