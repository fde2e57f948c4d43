/*
 * Stand-in for Play services' LocationRequest, which no registry here serves. LocationClient
 * reads the interval; every request goes to the GPS provider, the most accurate one.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long mInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
