/*
 * Carries the details for a DJ registration: names, head image URL, radio name, introduction,
 * email, qq, ID card number and its image URL, phone number and a channel key. Ten strings are
 * parcelled in declaration order, followed by the int channel_key, and createFromParcel reads them
 * back in that exact order. The class has no static getCreator, so callers reach the CREATOR field
 * directly. toString returns the JSON form of the public fields through JsonUtil.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.JsonUtil;

public class RegisterDjEntity implements Parcelable {
	public String dj_name;
	public String head_url;
	public String radio_name;
	public String dj_nickname;
	public String introduction;
	public String email;
	public String qq;
	public String id_card;
	public String id_card_image_url;
	public String cell_phone;
	public int channel_key;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dj_name);
		dest.writeString(head_url);
		dest.writeString(radio_name);
		dest.writeString(dj_nickname);
		dest.writeString(introduction);
		dest.writeString(email);
		dest.writeString(qq);
		dest.writeString(id_card);
		dest.writeString(id_card_image_url);
		dest.writeString(cell_phone);
		// channel_key is the only int and comes last, so reading must take it after all ten
		// strings.
		dest.writeInt(channel_key);
	}

	public static final Parcelable.Creator<RegisterDjEntity> CREATOR = new Parcelable.Creator<RegisterDjEntity>() {
		public RegisterDjEntity createFromParcel(Parcel source) {
			RegisterDjEntity mParcelableDTO = new RegisterDjEntity();
			mParcelableDTO.dj_name = source.readString();
			mParcelableDTO.head_url = source.readString();
			mParcelableDTO.radio_name = source.readString();
			mParcelableDTO.dj_nickname = source.readString();
			mParcelableDTO.introduction = source.readString();
			mParcelableDTO.email = source.readString();
			mParcelableDTO.qq = source.readString();
			mParcelableDTO.id_card = source.readString();
			mParcelableDTO.id_card_image_url = source.readString();
			mParcelableDTO.cell_phone = source.readString();
			mParcelableDTO.channel_key = source.readInt();
			return mParcelableDTO;
		}

		public RegisterDjEntity[] newArray(int size) {
			return new RegisterDjEntity[size];
		}
	};

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
