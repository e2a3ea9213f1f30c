/*
 * Holds one playable item's metadata as a mutable bean: names, keys, file URLs for several
 * qualities, sizes, duration, type, recent-play time and resume position. It can be passed between
 * Android components as a Parcelable and stored through Java serialization. Fields are filled
 * through plain setters. writeToParcel and CREATOR.createFromParcel must list the fields in
 * exactly the same order and with the same value types, because a Parcel holds values by position,
 * not by name. toString renders the current state as JSON.
 */
package com.zaltatro.fm.internalplayer.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

import java.io.Serializable;

/**
 * 播放器播放的实体信息。
 *
 */
public class PeriodicalInfo implements Parcelable, Serializable {

    /**
     * Fixed identifier for Java serialization; while it stays unchanged, objects serialized
     * earlier can still be read after compatible field changes, and a mismatch makes
     * deserialization fail.
     */
    private static final long serialVersionUID = 3048824515349807151L;
    /**
     * These type values are ordinary mutable statics, not final, and nothing in this class ties
     * mType to them, so callers decide what mType holds.
     */
    public static int TYPE_COLLECT = 1;
    //最近播放
    public static int TYPE_RECENT_LISTEN = 2;
    /**
     * The int fields are carried with writeInt and readInt; the String fields may be null, which
     * writeString and readString carry through unchanged.
     */
    private int recordKey;
    private String recordName;
    private String recordFileUrl;
    private String recordCreatedAt;
    private String recordImageUrl;
    private int isCollect;
    private int isNew;
    private int recordPlayKey;
    private String recordPlayName;
    private int bitrate; //比特率
    private String fileType; //文件类型
    // 文件时长
    private String fileDuration;
    private long mRecentTime; //最近播放时间
    private int mType; //实体类型
    private String showDj; //电台主播
    private String fileLowUrl; //低品质
    private String fileM4aUrl;
    /**
     * Sizes are longs, so values beyond the int range of about 2 GB still fit.
     */
    private long highFileSize; //高品质文件大小
    private long lowFileSize; //低品质文件大小
    private String showImgUrl; //电台图片
    private String userCount; //参加人数
    /**
     * Starts at 0 for a new object; createFromParcel overwrites it with the parceled value.
     */
    private int lastPlayPos = 0; //上次播放的位置

    /**
     * Public and set or read directly by callers, yet still parceled, as the last value written
     * and read.
     */
    public String record_number;


    public String getRecordName() {
        return recordName;
    }


    public String getUserCount() {
        return userCount;
    }


    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }


    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }


    public String getRecordPlayName() {
        return recordPlayName;
    }


    public void setRecordPlayName(String recordPlayName) {
        this.recordPlayName = recordPlayName;
    }


    public String getFileDuration() {
        return fileDuration;
    }


    public void setFileDuration(String fileDuration) {
        this.fileDuration = fileDuration;
    }


    public String getFileLowUrl() {
        return fileLowUrl;
    }


    public void setFileLowUrl(String fileLowUrl) {
        this.fileLowUrl = fileLowUrl;
    }


    public int getIsNew() {
        return isNew;
    }


    public String getFileM4aUrl() {
        return fileM4aUrl;
    }


    public void setFileM4aUrl(String fileM4aUrl) {
        this.fileM4aUrl = fileM4aUrl;
    }


    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }


    public String getRecordImageUrl() {
        return recordImageUrl;
    }


    public void setRecordImageUrl(String recordImageUrl) {
        this.recordImageUrl = recordImageUrl;
    }


    public int getRecordKey() {
        return recordKey;
    }


    public void setRecordKey(int recordKey) {
        this.recordKey = recordKey;
    }


    public String getRecordFileUrl() {
        return recordFileUrl;
    }


    public void setRecordFileUrl(String recordFileUrl) {
        this.recordFileUrl = recordFileUrl;
    }


    public String getRecordCreatedAt() {
        return recordCreatedAt;
    }


    public void setRecordCreatedAt(String recordCreatedAt) {
        this.recordCreatedAt = recordCreatedAt;
    }


    public int getIsCollect() {
        return isCollect;
    }


    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }


    public int getRecordPlayKey() {
        return recordPlayKey;
    }


    public void setRecordPlayKey(int recordPlayKey) {
        this.recordPlayKey = recordPlayKey;
    }


    public int getBitrate() {
        return bitrate;
    }


    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }


    public String getFileType() {
        return fileType;
    }


    public void setFileType(String fileType) {
        this.fileType = fileType;
    }


    public long getmRecentTime() {
        return mRecentTime;
    }


    public void setmRecentTime(long mRecentTime) {
        this.mRecentTime = mRecentTime;
    }


    public int getmType() {
        return mType;
    }


    public void setmType(int mType) {
        this.mType = mType;
    }


    public String getShowDj() {
        return showDj;
    }


    public void setShowDj(String showDj) {
        this.showDj = showDj;
    }


    public long getHighFileSize() {
        return highFileSize;
    }


    public void setHighFileSize(long highFileSize) {
        this.highFileSize = highFileSize;
    }


    public long getLowFileSize() {
        return lowFileSize;
    }


    public void setLowFileSize(long lowFileSize) {
        this.lowFileSize = lowFileSize;
    }


    public String getShowImgUrl() {
        return showImgUrl;
    }


    public void setShowImgUrl(String showImgUrl) {
        this.showImgUrl = showImgUrl;
    }


    public int getLastPlayPos() {
        return lastPlayPos;
    }


    public void setLastPlayPos(int lastPlayPos) {
        this.lastPlayPos = lastPlayPos;
    }


    /**
     * Reads the fields back in the same order writeToParcel writes them. Adding a field needs a
     * matching read at the same position as its write; one read out of step shifts every later
     * value into the wrong field, for example reading a string where an int was written.
     */
    public static final Parcelable.Creator<PeriodicalInfo> CREATOR = new Parcelable.Creator<PeriodicalInfo>() {
        public PeriodicalInfo createFromParcel(Parcel in) {
            PeriodicalInfo per = new PeriodicalInfo();
            per.recordKey = in.readInt();
            per.recordName = in.readString();
            per.recordFileUrl = in.readString();
            per.recordCreatedAt = in.readString();
            per.recordImageUrl = in.readString();
            per.isCollect = in.readInt();
            per.isNew = in.readInt();
            per.recordPlayKey = in.readInt();
            per.recordPlayName = in.readString();
            per.bitrate = in.readInt();
            per.fileType = in.readString();
            per.fileDuration = in.readString();
            per.mRecentTime = in.readLong();
            per.mType = in.readInt();
            per.showDj = in.readString();
            per.fileLowUrl = in.readString();
            per.fileM4aUrl = in.readString();
            per.highFileSize = in.readLong();
            per.lowFileSize = in.readLong();
            per.showImgUrl = in.readString();
            per.userCount = in.readString();
            per.lastPlayPos = in.readInt();
            per.record_number = in.readString();
            return per;
        }

        // Returns an array of nulls of the requested size, as the Parcelable contract expects.
        public PeriodicalInfo[] newArray(int size) {
            return new PeriodicalInfo[size];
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
     * Writes all 23 instance fields, leaving out the statics; flags is not read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordKey);
        dest.writeString(recordName);
        dest.writeString(recordFileUrl);
        dest.writeString(recordCreatedAt);
        dest.writeString(recordImageUrl);
        dest.writeInt(isCollect);
        dest.writeInt(isNew);
        dest.writeInt(recordPlayKey);
        dest.writeString(recordPlayName);
        dest.writeInt(bitrate);
        dest.writeString(fileType);
        dest.writeString(fileDuration);
        dest.writeLong(mRecentTime);
        dest.writeInt(mType);
        dest.writeString(showDj);
        dest.writeString(fileLowUrl);
        dest.writeString(fileM4aUrl);
        dest.writeLong(highFileSize);
        dest.writeLong(lowFileSize);
        dest.writeString(showImgUrl);
        dest.writeString(userCount);
        dest.writeInt(lastPlayPos);
        dest.writeString(record_number);
    }

    /**
     * The text is built by JsonUtil.toJsonString on each call, so it reflects the current field
     * values.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
