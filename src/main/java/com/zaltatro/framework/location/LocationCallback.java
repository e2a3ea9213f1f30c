/*
 * Receives each LocationInfo that LocationService builds from a fix.
 */
package com.zaltatro.framework.location;

public interface LocationCallback {
	void onLocationReceived(LocationInfo locationInfo);
}
