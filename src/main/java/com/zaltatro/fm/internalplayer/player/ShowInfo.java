/*
 * Holds a program's metadata as a mutable bean usable as a Parcelable and through Java
 * serialization: show and channel names, host, location, category, image and site URLs, tags,
 * broadcast weeks, live flag, collect and sync state, and add time. Two objects are equal when
 * their keys match, so sets and list lookups treat shows with the same key as one. writeToParcel
 * and CREATOR must keep the same field order, and only the seventeen fields they list survive a
 * parcel round trip.
 */
package com.zaltatro.fm.internalplayer.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowInfo implements Parcelable, Serializable {

    /**
     * tagNames, siteUrl, playStartTime, lastUpdateTime, brocastWeeks and viewType are not written
     * to the parcel, so an object rebuilt by createFromParcel has them as null or 0.
     */
    private List<String> tagNames;
    /**
     * Serves as the identity for equals and hashCode, so changing it on an object already held in
     * a HashSet or used as a HashMap key leaves that entry in the wrong bucket.
     */
    private int key;
    private String imgUrl;
    private String channelName;
    private String categoryName;
    private String showDj;
    private String locationName;
    private int channelKey;
    private int recordAmount;
    private String showName;
    private String showDescrible;
    private int isCollect;
    private String showModifyAt;
    private int isLive;
    private String siteUrl;
    private String playStartTime;


    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getVersionName() {
        return versionName;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    private String lastUpdateTime;

    /**
     * Declared after its accessors; it is the last value written to and read from the parcel.
     */
    private String versionName;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }


    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    private ArrayList<Integer> brocastWeeks;


    public int getKey() {
        return key;
    }


    public void setKey(int key) {
        this.key = key;
    }


    public String getImgUrl() {
        return imgUrl;
    }


    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }


    public String getChannelName() {
        return channelName;
    }


    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }


    public String getCategoryName() {
        return categoryName;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public String getShowDj() {
        return showDj;
    }


    public void setShowDj(String showDj) {
        this.showDj = showDj;
    }


    public String getLocationName() {
        return locationName;
    }


    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


    public int getChannelKey() {
        return channelKey;
    }


    public void setChannelKey(int channelKey) {
        this.channelKey = channelKey;
    }


    public int getRecordAmount() {
        return recordAmount;
    }


    public void setRecordAmount(int recordAmount) {
        this.recordAmount = recordAmount;
    }


    public String getShowName() {
        return showName;
    }


    public void setShowName(String showName) {
        this.showName = showName;
    }


    public String getShowDescrible() {
        return showDescrible;
    }


    public void setShowDescrible(String showDescrible) {
        this.showDescrible = showDescrible;
    }


    public int getIsCollect() {
        return isCollect;
    }


    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }


    public String getShowModifyAt() {
        return showModifyAt;
    }


    public void setShowModifyAt(String showModifyAt) {
        this.showModifyAt = showModifyAt;
    }


    public int getIsLive() {
        return isLive;
    }


    public ArrayList<Integer> getBrocastWeeks() {
        return brocastWeeks;
    }

    public String getPlayStartTime() {
        return playStartTime;
    }


    public void setPlayStartTime(String playStartTime) {
        this.playStartTime = playStartTime;
    }

    public void setBrocastWeeks(ArrayList<Integer> brocastWeeks) {
        this.brocastWeeks = brocastWeeks;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }


    /**
     * Defaults to TYPE_SYNC_NO and is parceled, so its value survives a parcel round trip.
     */
    private int syncType = 0; //0未添加为同步队列,1为添加为同步队列

    public static final int TYPE_SYNC_NO = 0;

    public static final int TYPE_SYNC_YES = 1;


    /**
     * Its default of 0 equals TYPE_COLLECT_YES, so a new object's collectType already matches that
     * constant until it is set to TYPE_COLLECT_CANCEL.
     */
    private int collectType = 0;   //收藏类型

    public static final int TYPE_COLLECT_CANCEL = 1;  //取消收藏

    public static final int TYPE_COLLECT_YES = 0;      //收藏


    /**
     * A long carried with writeLong; its unit is whatever callers of setAddTime pass.
     */
    private long addTime;   //添加时间


    public int getSyncType() {
        return syncType;
    }


    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


    public int getCollectType() {
        return collectType;
    }


    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }


    public long getAddTime() {
        return addTime;
    }


    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public boolean equals(Object o) {

        // Equality rests on key alone: two shows with different names but the same key are equal,
        // and a subclass instance with the same key also matches.
        return (o != null) && (o instanceof ShowInfo) && (key == ((ShowInfo) o).getKey());

    }

    @Override
    public int hashCode() {
        // The key itself is the hash, which matches equals: equal keys give equal hashes.
        return key;
    }


    /**
     * Set and read directly by callers; equals and hashCode ignore it.
     */
    public int viewType; //View显示类型


    public static final Parcelable.Creator<ShowInfo> CREATOR = new Parcelable.Creator<ShowInfo>() {
        // Returns an array of nulls of the requested size.
        public ShowInfo[] newArray(int size) {
            return new ShowInfo[size];
        }

        // Reads back in writeToParcel's order: int key, two strings, two ints, two strings, an
        // int, a string, an int, three strings, two ints, a long, then a string. A read out of
        // step shifts every later value into the wrong field.
        @Override
        public ShowInfo createFromParcel(Parcel in) {
            ShowInfo info = new ShowInfo();
            info.key = in.readInt();
            info.showDj = in.readString();
            info.locationName = in.readString();
            info.channelKey = in.readInt();
            info.recordAmount = in.readInt();
            info.showName = in.readString();
            info.showDescrible = in.readString();
            info.isCollect = in.readInt();
            info.showModifyAt = in.readString();
            info.isLive = in.readInt();
            info.categoryName = in.readString();
            info.channelName = in.readString();
            info.imgUrl = in.readString();
            info.syncType = in.readInt();
            info.collectType = in.readInt();
            info.addTime = in.readLong();
            info.versionName = in.readString();
            return info;
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The flags argument arg1 is not read; each write here needs a read at the same position in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(key);
        out.writeString(showDj);
        out.writeString(locationName);
        out.writeInt(channelKey);
        out.writeInt(recordAmount);
        out.writeString(showName);
        out.writeString(showDescrible);
        out.writeInt(isCollect);
        out.writeString(showModifyAt);
        out.writeInt(isLive);
        out.writeString(categoryName);
        out.writeString(channelName);
        out.writeString(imgUrl);
        out.writeInt(syncType);
        out.writeInt(collectType);
        out.writeLong(addTime);
        out.writeString(versionName);
    }
}
