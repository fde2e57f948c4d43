/*
 * Shows live tracking by handing three TextViews to the LocationHandler in
 * MainActivity.locationHandler, which must be set before this activity starts. onCreate also
 * stores the vibrator and notification services in static fields. Back presses are ignored, and
 * stopTracking disconnects the handler and returns to MainActivity.
 */
package com.talbeno.travify;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

public class Tracking extends Activity{

	/**
	 * Static and null until the first Tracking onCreate runs; other code reads it from here.
	 */
	public static NotificationManager notificationManager;
	public static Vibrator vibrator;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_layout);		
		//Get the action bar
		actionBar = getActionBar();
		actionBar.setSubtitle("Tracking In Progress...");
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		TextView tView = (TextView) findViewById(R.id.dist_to_dest);
		TextView notification = (TextView) findViewById(R.id.notification_message);
		TextView gps = (TextView) findViewById(R.id.gps_message);
		// The keys "distance", "notification" and "gps" tell the handler which view each status
		// text goes to.
		MainActivity.locationHandler.setTextView("distance", tView);
		MainActivity.locationHandler.setTextView("notification", notification);
		MainActivity.locationHandler.setTextView("gps", gps);
	}
	
	/**
	 * Overridden with an empty body so Back does nothing; stopTracking is this activity's own way
	 * back to MainActivity.
	 */
	@Override
	public void onBackPressed() {
	}
	
	public void stopTracking(View view){
		// If clientDisconnect throws, the exception is swallowed before finish runs, so the
		// activity stays open.
		try {
			MainActivity.locationHandler.clientDisconnect();
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);			
		} catch (Exception e) {}
	}
}
