/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served). It hands on to
 * android.location: LocationManager gives the fix (GPS when the option opens it, else the network
 * provider, else the passive one) and Geocoder the address (province = admin area, city =
 * locality, district = sub-locality, street and number = thoroughfare and sub-thoroughfare).
 * Without location permission or a provider no fix arrives.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** With a scan span of a second or more, fixes keep coming at that pace until stop(). */
	public void start() {
		started = true;
		String provider = provider();
		if (provider != null && option.scanSpan >= 1000) {
			try {
				locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
			} catch (SecurityException e) {
				started = false;
			}
		}
	}

	/** One fix: the provider's last known one, or the next that it gives. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		String provider = provider();
		if (provider == null) {
			return;
		}
		try {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				deliver(last);
			} else {
				locationManager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(updates);
	}

	private String provider() {
		if (locationManager == null) {
			return null;
		}
		List<String> enabled = locationManager.getProviders(true);
		if (option.openGps && enabled.contains(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		return enabled.contains(LocationManager.PASSIVE_PROVIDER) ? LocationManager.PASSIVE_PROVIDER : null;
	}

	private void deliver(Location fix) {
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault())
						.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					location.hasAddr = true;
					location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
					location.province = address.getAdminArea();
					location.city = address.getLocality();
					location.district = address.getSubLocality();
					location.street = address.getThoroughfare();
					location.streetNumber = address.getSubThoroughfare();
				}
			} catch (IOException e) {
				// no geocoder service: the fix goes out without an address
			}
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
