/*
 * Lets a message-server address (ip and port) travel in a Parcel, for example inside an Intent or
 * Bundle. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.zaltatro.fm.djspace.entity.creatdjl;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat-message server of a newly created live room, as createRoom answers it. */
public class MsgSvrUrl implements Parcelable {
	public String ip;
	public int port;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ip);
		dest.writeInt(port);
	}

	public static final Creator<MsgSvrUrl> CREATOR = new Creator<MsgSvrUrl>() {
		@Override
		public MsgSvrUrl createFromParcel(Parcel source) {
			MsgSvrUrl url = new MsgSvrUrl();
			// Reads in the order writeToParcel wrote: the string first, then the int.
			url.ip = source.readString();
			url.port = source.readInt();
			return url;
		}

		@Override
		public MsgSvrUrl[] newArray(int size) {
			return new MsgSvrUrl[size];
		}
	};
}
