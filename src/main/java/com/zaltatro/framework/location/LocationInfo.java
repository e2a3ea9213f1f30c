/*
 * Holds one location fix: coordinates, optional address parts, and a flag saying whether those
 * parts are valid. getAddressText joins the parts into one comma-separated string that starts with
 * the country word and skips empty parts. It returns an empty string when the flag is false.
 */
package com.zaltatro.framework.location;

import android.text.TextUtils;

public class LocationInfo {

	private double latitude;
	private double longitude;
	private String address;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;
	private boolean addressValid; // 地址信息是否有效

	public boolean isAddressValid() {
		return addressValid;
	}

	public void setAddressValid(boolean addressValid) {
		this.addressValid = addressValid;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * With province P, city C and empty district, street and street number, this gives the country
	 * word followed by ",P,C".
	 */
	public String getAddressText() {
		if (addressValid) {
			StringBuilder address = new StringBuilder();
			address.append("中国");
			// TextUtils.isEmpty treats null and empty alike, so unset parts add no stray comma.
			if (!TextUtils.isEmpty(province)) {
				address.append(",").append(province);
			}
			if (!TextUtils.isEmpty(city)) {
				address.append(",").append(city);
			}
			if (!TextUtils.isEmpty(district)) {
				address.append(",").append(district);
			}
			if (!TextUtils.isEmpty(street)) {
				address.append(",").append(street);
			}
			if (!TextUtils.isEmpty(streetNumber)) {
				address.append(",").append(streetNumber);
			}
			return address.toString();
		}
		return "";
	}
}
