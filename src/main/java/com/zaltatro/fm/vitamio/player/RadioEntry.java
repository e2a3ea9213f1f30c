/*
 * Parcelable data object for a radio entry: an id, text fields, counters, status values and an
 * optional nested SongEntry. Equality and hash code depend only on id. writeToParcel and the
 * CREATOR's readEntry must handle the same fields in the same order. selected is not parceled, so
 * it arrives as false on the receiving side.
 */
package com.zaltatro.fm.vitamio.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class RadioEntry implements Parcelable {

    /**
     * The only field used by equals and hashCode.
     */
    private long id;

    private String title = "";

    private String description = "";

    private int type = 0;

    private String coverUrl = "";

    private String label = "";

    private long updateTime = 0; // 更新时间

    private String extra = ""; // 额外字段

    private int sort;

    private long playTime;

    private int count;

    private int level; // 等级

    private int status;// 状态

    /**
     * Not written to the parcel, so it is lost when the entry crosses a Parcel.
     */
    private boolean selected; // 是否选中

    private String tag;// 标签

    private SongEntry song;

    private String summary;
    private int pos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(description);
        out.writeInt(type);
        out.writeString(coverUrl);
        out.writeLong(updateTime);
        out.writeString(extra);
        out.writeInt(sort);
        out.writeLong(playTime);
        out.writeInt(count);
        out.writeInt(level);
        out.writeInt(status);
        // label is written after status rather than next to coverUrl, and readEntry reads it at
        // the same position.
        out.writeString(label);
        out.writeString(tag);
        out.writeString(summary);
        out.writeInt(pos);
        // Writes the class name and then the contents, so a null song comes back as null.
        out.writeParcelable(song, flags);
    }

    public static final Parcelable.Creator<RadioEntry> CREATOR = new Parcelable.Creator<RadioEntry>() {
        public RadioEntry createFromParcel(Parcel in) {
            return readEntry(in);
        }

        public RadioEntry[] newArray(int size) {
            return new RadioEntry[size];
        }

        public RadioEntry readEntry(Parcel parcel) {
            RadioEntry entry = new RadioEntry();
            entry.setId(parcel.readLong());
            entry.setTitle(parcel.readString());
            entry.setDescription(parcel.readString());
            entry.setType(parcel.readInt());
            // coverUrl and label are assigned directly because they have no setters.
            entry.coverUrl = parcel.readString();
            entry.setUpdateTime(parcel.readLong());
            entry.setExtra(parcel.readString());
            entry.setSort(parcel.readInt());
            entry.setPlayTime(parcel.readLong());
            entry.setCount(parcel.readInt());
            entry.setLevel(parcel.readInt());
            entry.setStatus(parcel.readInt());
            entry.label = parcel.readString();
            entry.setTag(parcel.readString());
            entry.setSummary(parcel.readString());
            entry.setPos(parcel.readInt());
            // Uses SongEntry's class loader to resolve the class name written by writeParcelable.
            entry.setSong((SongEntry) parcel.readParcelable(SongEntry.class.getClassLoader()));
            return entry;
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two entries with the same id are equal whatever their other fields hold, which matches
        // hashCode.
        return o != null && o instanceof RadioEntry && id == ((RadioEntry)o).getId();
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32-bit halves of id. For example, id 4294967297 (both halves 1)
        // hashes to 0, the same as id 0.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SongEntry getSong() {
        return song;
    }

    public void setSong(SongEntry song) {
        this.song = song;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String toString() {
        return JsonUtil.toJson(this);
    }
}
