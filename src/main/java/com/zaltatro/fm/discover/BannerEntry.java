package com.zaltatro.fm.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Discover banner entry. The three URL and title fields start as "", but type starts as
 * null.
 */
public class BannerEntry implements Parcelable {


	private String imageUrl = "";
	private String linkUrl = "";
	private String title = "";
	private int recordPlayKey;
	private String type;
	private int channelKey;

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is String, String, String, int, String, int. readFromParcel must match it. A
		// null type survives the round trip as null.
		dest.writeString(imageUrl);
		dest.writeString(linkUrl);
		dest.writeString(title);
		dest.writeInt(recordPlayKey);
		dest.writeString(type);
		dest.writeInt(channelKey);
	}

	public static final Creator<BannerEntry> CREATOR = new Creator<BannerEntry>() {
		@Override
		public BannerEntry[] newArray(int size) {
			return new BannerEntry[size];
		}

		@Override
		public BannerEntry createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		// Field reads mirror writeToParcel one to one. Adding a field requires changing both
		// methods.
		public BannerEntry readFromParcel(Parcel in) {
			BannerEntry category = new BannerEntry();
			category.imageUrl = in.readString();
			category.linkUrl = in.readString();
			category.title = in.readString();
			category.recordPlayKey = in.readInt();
			category.type = in.readString();
			category.channelKey = in.readInt();
			return category;
		}

	};

	/**
	 * Two banners are equal when their recordPlayKey matches, whatever their URLs or text.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BannerEntry)) {
			return false;
		}
		BannerEntry c = (BannerEntry) o;
		if (this.recordPlayKey == c.getRecordPlayKey()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return recordPlayKey;
	}
	

	public int getRecordPlayKey() {
		return recordPlayKey;
	}

	public void setRecordPlayKey(int recordPlayKey) {
		this.recordPlayKey = recordPlayKey;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(int channelKey) {
		this.channelKey = channelKey;
	}

}
