/*
 * Holds one audio track's metadata, such as its id, names, URLs, local file path, sizes, quality
 * and download progress, and moves it between components via Android Parcel or Java serialization.
 * writeToParcel and CREATOR.createFromParcel form a matched pair that must write and read the
 * fields in exactly the same sequence. Equality and hashing depend only on the id and toneQuality,
 * so one track in two qualities gives two distinct entries in sets and maps. The string constants
 * at the end are key names that differ from the field names in places, for example "_id" and
 * "record_number".
 */
package com.zaltatro.fm.internalplayer.player;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fm.util.JsonUtil;

import java.io.Serializable;

@SuppressLint("ParcelCreator")
public class Song implements Parcelable, Serializable {

    /**
     * Fixing the version at 1 lets previously serialized instances still deserialize after
     * compatible field additions; a change to an existing field's type would break them instead.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private int status;
    private String name;
    private String url;

    /**
     * The singer and image URL start as empty strings, but a null written through setSinger or
     * setSong_img_url survives parceling, because the Parcel stores the raw value.
     */
    private String singer = "";
    private int duration;
    private String filePath;
    private int bitRate;
    private String creatTime;
    private String song_img_url = "";

    private String showId;
    private String showName;
    private String extName;
    /**
     * toneQuality takes part in equals and hashCode, so changing it on an object already stored in
     * a HashSet or HashMap key makes that entry unreachable.
     */
    private int toneQuality = 0;
    private String showImg;

    private int type = 0;
    private long fileSize = 0;
    private long haveRead = 0;
    private String otherQualityUrl = "";
    private long otherQualityFileSize = 0;

    // 显示下载进度
    public String downloadStr;
    /**
     * downloadStr and isChecked are not written to the Parcel, so a parceled copy comes back with
     * null and false; Java serialization does keep them, since they are not transient.
     */
    public boolean isChecked;

    // 录音编号
    private String recordNumber;

    /**
     * An object's lastDownloadTime time is the millisecond data of the last
     * download operate to this object
     */
    private long lastDownloadTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getSong_img_url() {
        return song_img_url;
    }

    public void setSong_img_url(String song_img_url) {
        this.song_img_url = song_img_url;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    // 后缀名为空时默认返回 aac
    public String getExtName() {
        // Only the getter applies the fallback. For example, a null or "" extName returns "aac"
        // and "mp3" returns "mp3", while writeToParcel still sends the raw null.
        return !TextUtils.isEmpty(extName) ? extName : "aac";
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public int getToneQuality() {
        return toneQuality;
    }

    public void setToneQuality(int toneQuality) {
        this.toneQuality = toneQuality;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fize) {
        this.fileSize = fize;
    }

    public long getHaveRead() {
        return haveRead;
    }

    public void setHaveRead(long haveRead) {
        this.haveRead = haveRead;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public String getOtherQualityUrl() {
        return otherQualityUrl;
    }

    public void setOtherQualityUrl(String otherQualityUrl) {
        this.otherQualityUrl = otherQualityUrl;
    }

    public long getOtherQualityFileSize() {
        return otherQualityFileSize;
    }

    public void setOtherQualityFileSize(long otherQualityFileSize) {
        this.otherQualityFileSize = otherQualityFileSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence, with song_img_url right after singer rather than in declaration order, is
        // the wire format; any new field must go in the same position here and in
        // createFromParcel, or every later read shifts onto the wrong value.
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(singer);
        dest.writeString(song_img_url);
        dest.writeInt(duration);
        dest.writeString(filePath);
        dest.writeInt(bitRate);
        dest.writeString(creatTime);

        dest.writeString(showName);
        dest.writeString(extName);
        dest.writeString(showId);
        dest.writeInt(toneQuality);
        dest.writeString(showImg);
        dest.writeInt(type);
        dest.writeLong(fileSize);
        dest.writeLong(haveRead);
        dest.writeLong(lastDownloadTime);
        dest.writeString(otherQualityUrl);
        dest.writeLong(otherQualityFileSize);
        dest.writeString(recordNumber);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }

        @Override
        public Song createFromParcel(Parcel source) {
            // Starting from the no-arg constructor, each assignment consumes the next value in the
            // write order; fields the Parcel does not carry keep their constructor defaults.
            Song s = new Song();
            s.id = source.readString();
            s.status = source.readInt();
            s.name = source.readString();
            s.url = source.readString();
            s.singer = source.readString();
            s.song_img_url = source.readString();
            s.duration = source.readInt();
            s.filePath = source.readString();
            s.bitRate = source.readInt();
            s.creatTime = source.readString();

            s.showName = source.readString();
            s.extName = source.readString();
            s.showId = source.readString();
            s.toneQuality = source.readInt();
            s.showImg = source.readString();
            s.type = source.readInt();
            s.fileSize = source.readLong();
            s.haveRead = source.readLong();
            s.lastDownloadTime = source.readLong();
            s.otherQualityUrl = source.readString();
            s.otherQualityFileSize = source.readLong();
            s.recordNumber = source.readString();
            return s;
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof Song)) {
            return false;
        }

        Song other = (Song) o;
        // TextUtils.equals treats two null ids as equal. For example, id "42" with quality 0 and
        // id "42" with quality 1 are not equal, while two songs with null ids and the same quality
        // are.
        return TextUtils.equals(getId(), other.getId())
                && getToneQuality() == other.getToneQuality();
    }

    @Override
    public int hashCode() {
        String songId = getId();
        // This mirrors equals so equal songs hash alike. For example, a null id with quality 2
        // gives 2, and id "a" (hash 97) with quality 1 gives 31*97+1 = 3008.
        return 31 * (songId == null ? 0 : songId.hashCode()) + getToneQuality();
    }

    @Override
    public String toString() {
        // The textual form is whatever JsonUtil.toJson produces for this object, so it follows
        // that utility's field handling, not a format defined here.
        return JsonUtil.toJson(this);
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    /**
     * These are plain key strings; ID and RECORD_NUMBER differ from their field names, so code
     * that pairs keys with fields cannot derive one from the other.
     */
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String SINGER = "singer";
    public static final String DURATION = "duration";
    public static final String FILEPATH = "filePath";
    public static final String BITRATE = "bitRate";
    public static final String CT = "creatTime";
    public static final String SHOW_NAME = "showName";
    public static final String EXT_NAME = "extName";
    public static final String SHOW_ID = "showId";
    public static final String TONE_QUALITY = "toneQuality";
    public static final String SHOW_IMG = "showImg";
    public static final String HAVEREAD = "haveRead";
    public static final String FILESIZE = "fileSize";
    public static final String STATUS = "status";
    public static final String LAST_DOWNLOAD_TIME = "lastDownloadTime";
    public static final String TYPE = "type";
    public static final String OTHER_QUALITY_URL = "otherQualityUrl";
    public static final String OTHER_QUALITY_FILESIZE = "otherQualityFileSize";
    public static final String OTHER_QUALITY_DURATION = "otherQualityDuration";
    public static final String RECORD_NUMBER = "record_number";
    public static final String SONG_IMG_URL = "song_img_url";
}
