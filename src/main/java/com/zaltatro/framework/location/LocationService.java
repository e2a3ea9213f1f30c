package com.zaltatro.framework.location;

import android.content.Context;

import com.baidu.location.a_2;
import com.baidu.location.b;
import com.baidu.location.d;
import com.baidu.location.g;

/**
 * Lazily created singleton that turns each location result into a LocationInfo for one listener.
 */
public class LocationService implements b {

	private d locationClient = null;
	private static LocationService instance;

	private LocationService(Context context) {
		locationClient = new d(context);
		locationClient.b(this); // 注册监听函数
		configureLocationOption();
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static LocationService getInstance(Context context) {
		if (instance == null) {
			instance = new LocationService(context);
		}
		return instance;
	}

	/**
	 * Only unregisters this object from the client; the current listener is kept.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.c(this); // 注销掉监听
		}
	}

	private LocationCallback listener;

	/**
	 * Replaces any earlier listener, because only one is held.
	 */
	public void setListener(LocationCallback listener) {
		this.listener = listener;
		if (locationClient != null) {
			locationClient.c();
			locationClient.b();
		}
	}

	private void configureLocationOption() {
		g option = new g();
		option.a(true);
		option.b("all");
		option.a(3000);
		option.a("bd09ll");
		option.c(true);
		option.b(true);
		locationClient.a(option);
	}

	@Override
	public void a(a_2 result) {
		if (this.listener != null) {
			LocationInfo locationInfo = new LocationInfo();
			locationInfo.setLatitude(result.a());
			locationInfo.setLongitude(result.b());
			locationInfo.setAddressValid(result.e());
			// Address fields are copied only when result.e() is true, which is also stored as
			// addressValid.
			if (result.e()) {
				locationInfo.setAddress(result.f());
				locationInfo.setCity(result.h());
				locationInfo.setProvince(result.g());
				locationInfo.setDistrict(result.i());
				locationInfo.setStreet(result.j());
				locationInfo.setStreetNumber(result.k());
			}

			this.listener.onLocationReceived(locationInfo);
		}
		locationClient.d();
	}

	@Override
	public void b(a_2 result) {
	}

}
