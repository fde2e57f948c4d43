/*
 * Lists the saved contact pickup preferences from the database in a grid, where tapping an entry
 * opens a menu dialog to notify, edit, delete or cancel. Edit and delete go through the
 * three-argument openAlert, which writes the change to the database and updates the grid's
 * ArrayAdapter so the grid shows it. Notify geocodes the saved address and stores a new
 * LocationHandler in MainActivity.locationHandler. It then finishes the host activity and starts
 * Tracking, which reads that static field. onCreateView must run before any dialog callback,
 * because it creates the db handle they all use.
 */
package com.talbeno.travify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.travify_database.ContactPreference;
import com.talbeno.travify_database.DatabaseHandler;
import com.talbeno.travify_utils.LocationHandler;

import java.util.List;

public class SavedPickupFragment extends Fragment {

	/**
	 * Created in onCreateView and shared by the save and delete callbacks; this class never closes
	 * it.
	 */
	private DatabaseHandler db;
	private GridView gridView;
	private Location mPickupPoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.saved_pickup_layout, container, false);

		// Creating database handler instance
		db = new DatabaseHandler(this.getActivity());

		// Any exception while reading contacts or building the grid is swallowed, so the layout is
		// returned without a working grid and with no message to the user.
		try {
			// Reading all saved contacts
			List<ContactPreference> contacts = db.getAllContacts();

			// Instantiate the grid view
			gridView = (GridView) rootView.findViewById(R.id.grid);

			// Creating adapter for grid view
			final ArrayAdapter<ContactPreference> adapter = new ArrayAdapter<ContactPreference>(getActivity(),
					R.layout.grid_layout, contacts);
			// ArrayAdapter shows each ContactPreference by its toString(), and wraps the same list
			// object that the edit and delete paths later change.
			gridView.setAdapter(adapter);

			// Attach a click listener to the grid view
			gridView.setOnItemClickListener(new OnItemClickListener() {
				// The clicked item is cast back to ContactPreference and passed with the adapter,
				// so the follow-up dialogs can refresh this grid.
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
					// Get the contact preference
					ContactPreference contact = (ContactPreference) gridView.getItemAtPosition(position);

					// Show alert dialog
					openAlert(contact, adapter);
				}
			});
		}catch (Exception e){}
		return rootView;
	}

	/**
	 * Opens the menu dialog for one saved contact; edit and delete open their own dialog before
	 * dismissing this one.
	 */
	private void openAlert(final ContactPreference contact, final ArrayAdapter<ContactPreference> adapter) {

		final Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.profile_update_dialog_layout);	

		final Button edit = (Button) dialog.findViewById(R.id.edit_button);
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "Edit" string picks the edit branch of the three-argument overload below.
				openAlert(contact, adapter, "Edit");
				dialog.dismiss();
			}
		});
		final Button delete = (Button) dialog.findViewById(R.id.delete_button);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlert(contact, adapter, "Delete");
				dialog.dismiss();
			}
		});
		final Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final Button notify = (Button) dialog.findViewById(R.id.notify_button);
		notify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrieve the location in latitudes and longitudes
				Geocoder geocoder = new Geocoder(getActivity());
				try {
					// Asks for at most one match; if none is found, nothing happens and the menu
					// dialog stays open with no message.
					List<Address> addresses= geocoder.getFromLocationName(contact.getLocation(), 1);
					if(addresses.size() > 0) {
						// Retrieve latitude and longitude
						double latitude = addresses.get(0).getLatitude();
						double longitude = addresses.get(0).getLongitude();

						// Create a location object with latitude and longitude found above
						mPickupPoint = new Location("pickup");
						mPickupPoint.setLatitude(latitude);
						mPickupPoint.setLongitude(longitude);

						// Store the location handler in MainActivity
						MainActivity.locationHandler = new LocationHandler(getActivity(), mPickupPoint, true, contact.getDistance(), contact.getPhoneNumber(), contact.getMessage(), contact.getLocation());

						//  Kill the current activity and start the Tracking activity
						getActivity().finish();
						// Tracking reads MainActivity.locationHandler in its onCreate, so the
						// handler must be assigned before this intent is started.
						Intent intent = new Intent(getActivity(), Tracking.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Every exception thrown in this block, including one from building the
					// handler, is reported as a connectivity problem.
					Toast.makeText(getActivity(), "An error occurred. Please ensure that there is an internet connection.", Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show();
	}
	/**
	 * Any dbState other than "Edit" or "Delete" falls through both branches and does nothing.
	 */
	private void openAlert(final ContactPreference contact, final ArrayAdapter<ContactPreference> adapter, String dbState) {
		if(dbState.equals("Edit")){
			final Dialog dialog = new Dialog(this.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.edit_dialog_layout);	

			// Instantiate Views for showing in dialog box
			final TextView contacts = (TextView) dialog.findViewById(R.id.contact);
			// Name, number and address are shown as plain TextViews; only the message and distance
			// can be changed in this dialog.
			final TextView number = (TextView) dialog.findViewById(R.id.number);
			final TextView address = (TextView) dialog.findViewById(R.id.address);
			final EditText message = (EditText) dialog.findViewById(R.id.message);
			final Spinner distance = (Spinner) dialog.findViewById(R.id.distance);

			// Populate the distance spinner
			String[] distArray = this.getResources().getStringArray(R.array.distance_array);

			// Creating adapter for spinner
			final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.message_dist_item, R.id.message_dist, distArray);

			// Attaching data adapter to spinner
			distance.setAdapter(dataAdapter);

			// Fill with contacts information in the dialog box
			contacts.setText(contact.getName());
			number.setText(contact.getPhoneNumber());
			address.setText(contact.getLocation());
			message.setText(contact.getMessage());
			// If the stored distance is not one of the distance_array strings, getPosition returns
			// -1.
			int pos = dataAdapter.getPosition(contact.getDistance());
			distance.setSelection(pos);

			final Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			final Button save = (Button) dialog.findViewById(R.id.save_button);
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Update the contact preference object
					contact.setMessage(message.getText().toString());
					// The new values are written onto the same ContactPreference object the grid
					// adapter holds, so the grid and the database change together; an empty
					// message is accepted.
					contact.setDistance(distance.getSelectedItem().toString());

					// Update contact in DB
					db.updateContact(contact);

					// Update the grid view
					Toast.makeText(getActivity(), "Updated", Toast.LENGTH_SHORT).show();
					// No items were added or removed, so notifyDataSetChanged is enough to redraw
					// the edited cell.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(dbState.equals("Delete")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setMessage(R.string.dialog_delete_contact)				
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Delete single contact from database
					db.deleteContact(contact);

					// Update the grid view
					Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
					// Removing the object from the adapter also takes it out of the contacts list
					// the grid was built from.
					adapter.remove(contact);
					adapter.notifyDataSetChanged();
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
}
