package com.zaltatro.fm.vitamio.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A live channel as the playback service plays it: its id, name, current program (description),
 * logo and the stream URL the service appends "/48" or "/24" to. ChannelRecordFile extends it
 * with a time slot.
 */
public class ChannelFile implements Parcelable {

	private long id;
	private String name;
	private String description;
	private String imageUrl;
	private String url;
	private String backupUrl;
	/** Parceled after the fields above; ChannelRecordFile reads it back in the same place. */
	protected HashMap<String, Object> extras = new HashMap<String, Object>();

	public ChannelFile() {
	}

	public ChannelFile(long id, String name, String description, String url, String imageUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	/**
	 * A channel for the entry, without a URL: the caller sets the stream it wants. The entry's
	 * extra holds the channel image URL.
	 */
	public static ChannelFile from(RadioEntry entry) {
		ChannelFile file = new ChannelFile();
		file.setId(entry.getId());
		file.setName(entry.getTitle());
		file.setDescription(entry.getDescription());
		file.setImageUrl(entry.getExtra());
		return file;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(description);
		out.writeString(imageUrl);
		out.writeString(url);
		out.writeMap(extras);
	}

	public static final Parcelable.Creator<ChannelFile> CREATOR = new Parcelable.Creator<ChannelFile>() {
		public ChannelFile createFromParcel(Parcel in) {
			ChannelFile file = new ChannelFile();
			file.setId(in.readLong());
			file.setName(in.readString());
			file.setDescription(in.readString());
			file.setImageUrl(in.readString());
			file.setUrl(in.readString());
			in.readMap(file.extras, HashMap.class.getClassLoader());
			return file;
		}

		public ChannelFile[] newArray(int size) {
			return new ChannelFile[size];
		}
	};
}
