/*
 * Lazily created singleton that wraps the Baidu LocationClient. setListener stores one callback
 * and starts a request; onReceiveLocation turns the BDLocation into a LocationInfo for that
 * callback, then stops the client. Only one callback is held, so a later setListener replaces the
 * earlier one.
 */
package com.zaltatro.framework.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService implements BDLocationListener {

	private LocationClient locationClient = null;
	private static LocationService instance;

	private LocationService(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(this); // 注册监听函数
		configureLocationOption();
	}

	/**
	 * Only the first call's context builds the client; later calls return the same instance and
	 * ignore their context.
	 */
	public static LocationService getInstance(Context context) {
		if (instance == null) {
			instance = new LocationService(context);
		}
		return instance;
	}

	/**
	 * This only removes the listener and does not stop the client; setListener registers it again.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this); // 注销掉监听
		}
	}

	private LocationCallback listener;

	public void setListener(LocationCallback listener) {
		this.listener = listener;
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.registerLocationListener(this);
			// start followed by requestLocation asks for a fix, and the reply arrives through
			// onReceiveLocation.
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	private void configureLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		// This sets 3000 ms between scans, but onReceiveLocation stops the client after the first
		// result.
		option.setScanSpan(3000);
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	@Override
	public void onReceiveLocation(BDLocation result) {
		if (this.listener != null) {
			LocationInfo locationInfo = new LocationInfo();
			locationInfo.setLatitude(result.getLatitude());
			locationInfo.setLongitude(result.getLongitude());
			locationInfo.setAddressValid(result.hasAddr());
			// Address fields are copied only when result.hasAddr() is true, which is also stored as
			// addressValid.
			if (result.hasAddr()) {
				locationInfo.setAddress(result.getAddrStr());
				locationInfo.setCity(result.getCity());
				locationInfo.setProvince(result.getProvince());
				locationInfo.setDistrict(result.getDistrict());
				locationInfo.setStreet(result.getStreet());
				locationInfo.setStreetNumber(result.getStreetNumber());
			}

			this.listener.onLocationReceived(locationInfo);
		}
		// The client is stopped after every result, even when no listener is set.
		locationClient.stop();
	}

	@Override
	public void onReceivePoi(BDLocation result) {
	}

}
