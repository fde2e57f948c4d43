/*
 * Stand-in for Play services' LocationClient, which no registry here serves. It hands the
 * requests on to the platform's LocationManager (GPS provider), so the positions come from the
 * phone's location service.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mCallbacks;
	// The platform listener that forwards to each listener given to requestLocationUpdates
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	// The location service is on the phone itself, so the connection succeeds at once
	public void connect() {
		mCallbacks.onConnected(null);
	}

	// Stops every update that this client requested
	public void disconnect() {
		for (android.location.LocationListener forwarder : mListeners.values()) {
			mLocationManager.removeUpdates(forwarder);
		}
		mListeners.clear();
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, forwarder);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0, forwarder,
				Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forwarder = mListeners.remove(listener);
		if (forwarder != null) {
			mLocationManager.removeUpdates(forwarder);
		}
	}
}
