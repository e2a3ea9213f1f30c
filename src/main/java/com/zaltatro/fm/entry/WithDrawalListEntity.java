/*
 * Parcelable page of withdrawal records with a string holding the next page's URL. The list is
 * written with writeList and rebuilt with readArrayList using the WithDrawEntity class loader, and
 * toString renders JSON.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class WithDrawalListEntity implements Parcelable {
    public String next_page_url;
    public List<WithDrawEntity> withDrawEntity;

    public static Creator<WithDrawalListEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(next_page_url);
        dest.writeList(withDrawEntity);
    }

    public static final Creator<WithDrawalListEntity> CREATOR = new Creator<WithDrawalListEntity>() {

        @Override
        public WithDrawalListEntity[] newArray(int size) {
            return new WithDrawalListEntity[size];
        }

        @Override
        public WithDrawalListEntity createFromParcel(Parcel in) {
            WithDrawalListEntity mResult = new WithDrawalListEntity();
            mResult.next_page_url = in.readString();
            // Each element travels through WithDrawEntity's own parcel methods as a Parcelable
            // value. A null list comes back null, and an empty one comes back as an empty
            // ArrayList.
            mResult.withDrawEntity = in.readArrayList(WithDrawEntity.class.getClassLoader());
            return mResult;
        }
    };

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
