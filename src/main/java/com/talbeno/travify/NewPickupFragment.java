package com.talbeno.travify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talbeno.travify_database.ContactPreference;
import com.talbeno.travify_database.DatabaseHandler;
import com.talbeno.travify_utils.LocationHandler;
import com.talbeno.travify_utils.LocationUtils.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a contact, a pickup address, a trigger distance and an SMS text. It geocodes the
 * address and hands a LocationHandler to Tracking through MainActivity's static field.
 */
public class NewPickupFragment extends Fragment implements OnClickListener {

	private DatabaseHandler db;
	private Button mNewButton;
	private ArrayList<Map<String, String>> mContactList = new ArrayList<Map<String, String>>();
	private AutoCompleteTextView mContact;
	private AutoCompleteTextView mLocation;
	private Spinner mDistance;
	private AutoCompleteTextView mMessage;
	private String mPickup;
	private Location mPickupPoint;
	private String mDistancePref;
	private String mName;
	private String mPhoneNumber;
	private String mSmsMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_pickup_layout, container, false);

		// Creating an instance of database handler
		db = new DatabaseHandler(getActivity());

		// Populate the phone list
		populateContactList();

		// Instantiate the contact field
		mContact = (AutoCompleteTextView) rootView.findViewById(R.id.contact_list);
		mContact.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View view, int index, long id){
				// Each item is a map built by populateContactList; the keys "Name" and "Phone"
				// must match that method and the "from" array below.
				Map<String, String> map = (Map<String, String>) av.getItemAtPosition(index);
				// mName and mPhoneNumber are set only here, so startTracking rejects contact text
				// typed without picking a suggestion, or typed over the picked one.
				mName = map.get("Name");
				mPhoneNumber = map.get("Phone");
				mContact.setText(mName + " (" + mPhoneNumber + ")");
			}
		});	
		// AutoCompleteTextView applies a threshold of 1 when given 0 or less.
		mContact.setThreshold(0);
		
		// Instantiate the pickup location
		mLocation = (AutoCompleteTextView) rootView.findViewById(R.id.set_location);
		mLocation.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.location_item));

		// Instantiate the notification distance
		mDistance = (Spinner) rootView.findViewById(R.id.distance_list);

		// Instantiate the notification message
		mMessage = (AutoCompleteTextView) rootView.findViewById(R.id.notification_sms);

		// Instantiate the new pickup button
		mNewButton = (Button) rootView.findViewById(R.id.new_pickup_submit_button);
		mNewButton.setOnClickListener(this);

		// Populate the distance spinner
		String[] distArray = this.getResources().getStringArray(R.array.distance_array);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.message_dist_item, R.id.message_dist, distArray);

		// Attaching data adapter to spinner
		mDistance.setAdapter(dataAdapter);

		// Populate the message text box
		String[] messageArray = this.getResources().getStringArray(R.array.template_messages_array);

		// Creating adapter for text box
		ArrayAdapter<String> messageAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.message_dist_item, R.id.message_dist, messageArray);

		// Attaching data adapter to text box
		mMessage.setThreshold(0);
		mMessage.setAdapter(messageAdapter);

		// Defining the mapping between phone data and contact list item
		String[] from = { "Name", "Phone" };
		// Parallel to "from": the value under key i is shown in view i.
		int[] to = { R.id.name, R.id.phone_number };

		// Creating adapter for contact list
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mContactList, R.layout.contact_list_item, from, to);

		// Attaching data adapter to contact list
		mContact.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// startTracking reports geocoding failures itself; an IOException reaching here is dropped
		// with no feedback.
		try {
			this.startTracking(v);
		} catch (IOException e) {}	
	}

	/**
	 * The list is cleared rather than replaced, so the SimpleAdapter holding this same list object
	 * keeps seeing the current rows. There is one row per phone number, so a contact with several
	 * numbers appears once for each.
	 */
	private void populateContactList() {
		// Clear any existing items in the list
		mContactList.clear();

		// Query the phone contacts sorted by name
		Cursor phones = this.getActivity().getContentResolver().query(Phone.CONTENT_URI,new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		HashMap<String, String> map;

		while (phones.moveToNext()) {
			String name=phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			map = new HashMap<String, String>();
			map.put("Name", name);
			map.put("Phone", phoneNumber);
			mContactList.add(map);			
		}
		phones.close();
	}

	/**
	 * The checks run in order: contact, then location, then message. The first empty field shows
	 * its toast and stops. If Play services is unavailable, only its error dialog appears.
	 */
	public void startTracking(View view) throws IOException{
		if (this.servicesConnected()) {
			// Retrieve the contact name and phone number
			if (mName != null && !mName.isEmpty() && mContact.getText().toString().equals(mName + " (" + mPhoneNumber + ")")) {

				// Retrieve the pickup location
				mPickup = mLocation.getText().toString();		
				if (mPickup != null && !mPickup.isEmpty()) {

					// Retrieve the notification message
					mSmsMessage = mMessage.getText().toString();
					if(mSmsMessage != null && !mSmsMessage.isEmpty()){

						// Retrieve the location in latitudes and longitudes
						try {

							Geocoder geocoder = new Geocoder(getActivity());
							// Asks for at most one match, and only the first is used.
							List<Address> addresses= geocoder.getFromLocationName(mPickup, 1);
							// An empty result means the address text did not resolve. It is
							// reported as an invalid address rather than a connection problem.
							if(addresses.size() > 0) {

								// Retrieve the latitude and longitude
								double latitude = addresses.get(0).getLatitude();
								double longitude = addresses.get(0).getLongitude();

								// Create a location object with latitude and longitude found above
								mPickupPoint = new Location("pickup");
								mPickupPoint.setLatitude(latitude);
								mPickupPoint.setLongitude(longitude);

								// Retrieve the radius to trigger notification
								mDistancePref = mDistance.getSelectedItem().toString();

								// Show a dialog asking the user if this pickup should be saved for future use
								this.openAlert();

							} else {
								Toast.makeText(getActivity(), "An error occurred. Please ensure that a valid address has been entered.", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Any exception in this block, including an IOException from the
							// geocoder, shows the connection message.
							Toast.makeText(getActivity(), "An error occurred. Please ensure that there is an internet connection.", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), "Please enter a message", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "Please enter a location", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "Please enter a contact", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true only on SUCCESS. Otherwise it shows the Play services error dialog with request
	 * code 9000 and returns false.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;

		} else {

			// Google Play services was not available for some reason.
			// resultCode holds the error code.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this.getActivity(), 9000);

			// Show the error dialog.
			errorDialog.show();
			return false;
		}
	}

	/**
	 * Yes saves the preference, then starts tracking. No starts tracking without saving. Cancel
	 * leaves the form unchanged.
	 */
	private void openAlert() {
		String message = this.getString(R.string.dialog_save_preference);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog shows the values captured by startTracking, not whatever the fields hold now.
		builder.setMessage(message + "\n\n" + mName + "\n" + mPickup + "\n" + mDistancePref + " meters\n" + mSmsMessage)			
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//  Inserting a contact into the database
				db.addContact(new ContactPreference(mName, mPhoneNumber, mPickup, mDistancePref, mSmsMessage));

				//  Closing the database
				db.close();

				// Store the location handler in MainActivity
				MainActivity.locationHandler = new LocationHandler(getActivity(), mPickupPoint, true, mDistancePref, mPhoneNumber, mSmsMessage, mPickup);

				//  Kill the current activity and start the Tracking activity
				getActivity().finish();
				// finish() only schedules the close, so getActivity() still serves as the context
				// for the Tracking intent.
				Intent intent = new Intent(getActivity(), Tracking.class);
				startActivity(intent);

			}
		})
		.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			// Same as Yes, but nothing is written to the database.
			public void onClick(DialogInterface dialog, int id) {

				// Store the location handler in MainActivity
				MainActivity.locationHandler = new LocationHandler(getActivity(), mPickupPoint, true, mDistancePref, mPhoneNumber, mSmsMessage, mPickup);

				//  Kill the current activity and start the Tracking activity
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Tracking.class);
				startActivity(intent);

			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Do nothing

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
	}

}
