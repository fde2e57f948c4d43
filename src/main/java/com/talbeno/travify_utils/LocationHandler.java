package com.talbeno.travify_utils;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talbeno.travify.R;
import com.talbeno.travify.Tracking;

import java.text.NumberFormat;
import java.util.Locale;

// Tracks location updates and notifies the contact once within the set distance
public class LocationHandler implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private Location mLocation;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;

	private TextView textView;
	private TextView notification;
	private TextView gps;
	private boolean track = false;
	private String mDistance;
	private String mPhoneNumber;
	private String mAddress;
	private String mMessage;
	private NotificationCompat.Builder builder;

	public LocationHandler(Context context, Location location, boolean track,
			String distance, String phoneNumber, String message, String address) {

		// The target point; every update is measured against this location.
		this.mLocation = location;
		// Create a new global location parameters object
		mLocationRequest = LocationRequest.create();

		// Set the update interval
		mLocationRequest.setInterval(8);

		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// connect clients
		mLocationClient = new LocationClient(context, this, this);
		// The connection completes asynchronously, and updates are only requested in onConnected,
		// so none arrive before then.
		mLocationClient.connect();

		// tracking related
		this.track = track;
		this.mDistance = distance;
		this.mPhoneNumber = phoneNumber;
		this.mMessage = message;
		this.mAddress = address;

		// notification related
		builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle("Travify")
				.setContentText("The contact has been notified.")
				.setLights(Color.BLUE, 1000, 5000);
	}

	// Called when the request to connect the client fails
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	// Called when the request to connect the client succeeds
	@Override
	public void onConnected(Bundle connectionHint) {
		// request updates
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	// Called when the client disconnects
	@Override
	public void onDisconnected() {
		mLocationClient.removeLocationUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Before any update arrives, the "distance", "gps" and "notification" views must be set
		// through setTextView. mDistance must be a whole-number string of meters, because
		// Integer.valueOf throws on anything else. The display rounds and uses US grouping, so
		// 1234.6 m shows as "1,235".
		if (track) {
			// Set text in distance textbox
			textView.setText(NumberFormat.getNumberInstance(Locale.US).format(
					Math.round(location.distanceTo(mLocation))));

			// Check distance between two points
			if (location.distanceTo(mLocation) <= Integer.valueOf(mDistance)) {
				LocationUtils.smsContact(mPhoneNumber, mMessage, mAddress);

				// vibrate
				Tracking.vibrator.vibrate(500);
				// show notification
				Tracking.notificationManager.notify(1, builder.build());

				// Clearing track stops any update delivered after this one from sending a second
				// SMS.
				mLocationClient.disconnect();
				track = false;

				// Change UI elements
				gps.setVisibility(View.GONE);
				notification.setVisibility(View.VISIBLE);
			}
		}

	}

	public void clientDisconnect() {
		mLocationClient.disconnect();
	}

	/**
	 * Only "distance", "notification" and "gps" are recognised; any other type is ignored, and a
	 * null type throws.
	 */
	public void setTextView(String type, TextView tView) {
		if (type.equals("distance")) {
			this.textView = tView;
		} else if (type.equals("notification")) {
			this.notification = tView;
		} else if (type.equals("gps")) {
			this.gps = tView;
		}
	}

}
