package com.talbeno.travify_utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.SmsManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationUtils {

	// How many places are offered for the typed text
	private static final int MAX_SUGGESTIONS = 5;

	// Texts the contact: the message followed by the pickup address
	public static void smsContact(String phoneNumber, String message, String address) {
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message + "\n" + address, null, null);
	}

	// Suggests the first address line of each place that the geocoder finds for the typed text
	public static class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

		public PlacesAutoCompleteAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				// Runs on the filter's own thread, so the geocoder may block here
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> places = new ArrayList<String>();
					if (constraint != null) {
						try {
							for (Address address : new Geocoder(getContext()).getFromLocationName(constraint.toString(), MAX_SUGGESTIONS)) {
								places.add(address.getAddressLine(0));
							}
						} catch (IOException e) {}
					}
					FilterResults results = new FilterResults();
					results.values = places;
					results.count = places.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					clear();
					addAll((List<String>) results.values);
				}
			};
		}
	}
}
