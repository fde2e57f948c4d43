/*
 * Runs the app under Robolectric and checks each user path: starting, entering a new pickup,
 * listing, editing and deleting saved ones, and tracking until the text is sent or tracking is
 * stopped. A shadow Geocoder knows just two Main Street places, and a content provider registered
 * for the contacts authority serves two phone contacts, so every test sees the same data. Helpers
 * drive the screens and then drain the main looper so that posted work has run before any
 * assertion. Tests that check what was stored start a fresh MainActivity, whose list is read back
 * from the database.
 */
package com.talbeno.travify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbeno.travify_database.ContactPreference;
import com.talbeno.travify_database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TravifyTest.HostGeocoder.class)
public class TravifyTest {

	/**
	 * The two addresses the shadow geocoder knows; pickups are typed and saved with them so that
	 * they geocode.
	 */
	private static final String MAIN_10 = "10 Main Street, Springfield";
	private static final String MAIN_12 = "12 Main Street, Springfield";

	/** The phone's geocoder: two places on Main Street, 0.001 degrees of latitude apart. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Returns, in array order, each known place whose text contains the query
		 * case-insensitively, at most maxResults of them: "main st" gives both places, while "Oak
		 * Road" and "Nowhere" give an empty list.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			String[] places = { MAIN_10, MAIN_12 };
			for (int i = 0; i < places.length && found.size() < maxResults; i++) {
				if (places[i].toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
					Address address = new Address(Locale.US);
					address.setAddressLine(0, places[i]);
					// The first place sits at latitude 40 and the second at 40.001, about 111 m
					// further north, both at longitude -75.
					address.setLatitude(40 + i * 0.001);
					address.setLongitude(-75);
					found.add(address);
				}
			}
			return found;
		}
	}

	/** The phone's contacts: one row a phone number. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor takes the caller's projection and each row below has three values, so a
			// query must ask for exactly three columns, in id, name, number order, or addRow
			// throws; selection and sort are ignored, so every query returns both rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "Alice", "555-0100" });
			cursor.addRow(new Object[] { 2, "Bob", "555-0200" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Registers the provider under the contacts authority before each test, so
		// content-resolver queries on contacts URIs reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	private static void idle() {
		// Runs every task queued on the main looper; the UI actions below post work there, and an
		// assertion made before this call would not see that work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start() {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// pager's pages and their views exist.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static List<String> grid(MainActivity main) {
		GridView grid = main.findViewById(R.id.grid);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			items.add(grid.getItemAtPosition(i).toString());
		}
		return items;
	}

	private void save(String name, String number, String address, String distance, String message) {
		DatabaseHandler db = new DatabaseHandler(app);
		// Writes straight to the database and closes the helper, so the pickup is stored before
		// the next activity starts and reads it.
		db.addContact(new ContactPreference(name, number, address, distance, message));
		db.close();
	}

	private static void pickContact(MainActivity main, int index) {
		AutoCompleteTextView contact = main.findViewById(R.id.contact_list);
		ListView list = new ListView(main);
		list.setAdapter(contact.getAdapter());
		// Calls the field's own item-click listener with a ListView that wraps the field's
		// adapter, so a listener that reads the item through its parent view gets the adapter's
		// row at index; index 1 fills the field with the second contact's name and number.
		contact.getOnItemClickListener().onItemClick(list, null, index, index);
	}

	private static void pressStart(MainActivity main) {
		main.findViewById(R.id.new_pickup_submit_button).performClick();
		idle();
	}

	/**
	 * The distance argument is a spinner position, not meters: position 1 is shown as 250 meters
	 * in the confirmation.
	 */
	private static void fill(MainActivity main, String address, int distance, String message) {
		((TextView) main.findViewById(R.id.set_location)).setText(address);
		((Spinner) main.findViewById(R.id.distance_list)).setSelection(distance);
		((TextView) main.findViewById(R.id.notification_sms)).setText(message);
	}

	private static String started(MainActivity main) {
		// Takes the next recorded started intent off the shadow's queue, or returns null when the
		// activity started none.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Taps the saved pickup at index and then the given button of its dialog. */
	private static void tapSaved(MainActivity main, int index, int button) {
		GridView grid = main.findViewById(R.id.grid);
		// Clicks the grid row at index, passing its laid-out child view; the dialog that this
		// click opens becomes the latest dialog.
		grid.performItemClick(grid.getChildAt(index), index, index);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void startShowsBothPickupScreens() {
		MainActivity main = start();
		assertTrue(main.findViewById(R.id.contact_list).isShown());
		assertNotNull(main.findViewById(R.id.grid));
	}

	@Test
	public void newPickupYesSavesItAndStartsTracking() {
		MainActivity main = start();
		pickContact(main, 0);
		fill(main, MAIN_10, 1, "On my way");
		pressStart(main);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation lists the name, address, distance label and message on separate lines.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Alice\n" + MAIN_10 + "\n250 meters\nOn my way"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Yes finishes the start screen and starts Tracking, and a fresh start screen then shows
		// the pickup read back from the database.
		assertTrue(main.isFinishing());
		assertEquals(Tracking.class.getName(), started(main));
		assertEquals(Arrays.asList("Alice\n" + MAIN_10 + "\n250 meters\nOn my way"), grid(start()));
	}

	@Test
	public void newPickupNeedsEachFieldAndAGeocodedAddress() {
		MainActivity main = start();
		pressStart(main);
		assertEquals("Please enter a contact", ShadowToast.getTextOfLatestToast());
		pickContact(main, 1);
		assertEquals("Bob (555-0200)", ((TextView) main.findViewById(R.id.contact_list)).getText().toString());
		// A name typed over the picked one is no contact
		((TextView) main.findViewById(R.id.contact_list)).setText("Alice");
		pressStart(main);
		assertEquals("Please enter a contact", ShadowToast.getTextOfLatestToast());
		pickContact(main, 0);
		pressStart(main);
		assertEquals("Please enter a location", ShadowToast.getTextOfLatestToast());
		// A non-empty address passes the location check before any geocoding happens, so the empty
		// message is reported first.
		fill(main, "Nowhere", 0, "");
		pressStart(main);
		assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
		fill(main, "Nowhere", 0, "Hi");
		pressStart(main);
		// The shadow geocoder finds nothing for "Nowhere", so pressing start gives the error toast
		// and no confirmation opens.
		assertEquals("An error occurred. Please ensure that a valid address has been entered.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Cancel leaves the form; No tracks without saving
		fill(main, MAIN_12, 0, "Hi");
		pressStart(main);
		// BUTTON_NEGATIVE is Cancel here, and BUTTON_NEUTRAL below is No.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		pressStart(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Tracking.class.getName(), started(main));
		assertEquals(0, grid(start()).size());
	}

	@Test
	public void addressFieldSuggestsGeocodedPlaces() throws InterruptedException {
		AutoCompleteTextView location = start().findViewById(R.id.set_location);
		// "main st" is a substring of both places, which come back in array order; "Oak Road"
		// matches neither.
		assertEquals(Arrays.asList(MAIN_10, MAIN_12), suggest(location, "main st"));
		assertEquals(0, suggest(location, "Oak Road").size());
	}

	private static List<String> suggest(AutoCompleteTextView field, String text) throws InterruptedException {
		ListAdapter adapter = field.getAdapter();
		// Stays at -1 until the listener runs; filtering runs on a worker thread and its result is
		// delivered through the main looper.
		final int[] count = { -1 };
		((Filterable) adapter).getFilter().filter(text, new Filter.FilterListener() {
			public void onFilterComplete(int filtered) {
				count[0] = filtered;
			}
		});
		// Polls at most 500 times, sleeping 10 ms and draining the main looper each time, so a
		// filter that never completes gives up after about 5 seconds and the adapter is read as it
		// stands.
		for (int i = 0; i < 500 && count[0] < 0; i++) {
			Thread.sleep(10);
			idle();
		}
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	@Test
	public void savedPickupsAreListed() {
		save("Alice", "555-0100", MAIN_10, "100", "Hi");
		save("Bob", "555-0200", MAIN_12, "500", "Here");
		// Rows come back in save order, each shown as name, address, distance in meters and
		// message.
		assertEquals(Arrays.asList("Alice\n" + MAIN_10 + "\n100 meters\nHi", "Bob\n" + MAIN_12 + "\n500 meters\nHere"),
				grid(start()));
	}

	@Test
	public void editShowsThePickupAndSavesMessageAndDistance() {
		save("Alice", "555-0100", MAIN_10, "500", "Hi");
		MainActivity main = start();
		tapSaved(main, 0, R.id.edit_button);

		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Alice", ((TextView) edit.findViewById(R.id.contact)).getText().toString());
		assertEquals("555-0100", ((TextView) edit.findViewById(R.id.number)).getText().toString());
		assertEquals(MAIN_10, ((TextView) edit.findViewById(R.id.address)).getText().toString());
		assertEquals("Hi", ((TextView) edit.findViewById(R.id.message)).getText().toString());
		Spinner distance = edit.findViewById(R.id.distance);
		assertEquals("500", distance.getSelectedItem());

		((TextView) edit.findViewById(R.id.message)).setText("Come out");
		// Position 3 is shown as 1000 meters below.
		distance.setSelection(3);
		edit.findViewById(R.id.save_button).performClick();
		idle();

		String edited = "Alice\n" + MAIN_10 + "\n1000 meters\nCome out";
		assertEquals(Arrays.asList(edited), grid(main));
		// The open list updates at once, and a fresh start screen reads the same edit back from
		// the database.
		assertEquals(Arrays.asList(edited), grid(start()));
	}

	@Test
	public void deleteRemovesThePickupOnlyOnYes() {
		save("Alice", "555-0100", MAIN_10, "100", "Hi");
		save("Bob", "555-0200", MAIN_12, "500", "Here");
		MainActivity main = start();
		tapSaved(main, 0, R.id.delete_button);
		// Declining the confirmation keeps both rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, grid(main).size());

		tapSaved(main, 0, R.id.delete_button);
		// Confirming removes the first row, leaving only the second pickup, both in the open list
		// and in the database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String bob = "Bob\n" + MAIN_12 + "\n500 meters\nHere";
		assertEquals(Arrays.asList(bob), grid(main));
		assertEquals(Arrays.asList(bob), grid(start()));
	}

	/** Starts Tracking for the one saved pickup (100 meters, at 40, -75) from its dialog. */
	private Tracking startSavedTracking() {
		save("Alice", "555-0100", MAIN_10, "100", "On my way");
		MainActivity main = start();
		tapSaved(main, 0, R.id.notify_button);
		assertTrue(main.isFinishing());
		// Tracking is built from the intent the start screen sent, and the looper is drained so
		// that its start-up work has run.
		Tracking tracking = Robolectric.buildActivity(Tracking.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return tracking;
	}

	/** The phone reports a GPS fix this many degrees of latitude north of the pickup. */
	private void fix(double north) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40 + north);
		location.setLongitude(-75);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow LocationManager hands the fix to the listeners registered for the GPS
		// provider, which is the provider LocationClient forwards its requests to.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	@Test
	public void trackingTextsTheContactOnceWithinTheDistance() {
		Tracking tracking = startSavedTracking();
		assertEquals("Tracking In Progress...", tracking.getActionBar().getSubtitle());
		TextView distance = tracking.findViewById(R.id.dist_to_dest);

		fix(0.01);
		// Near latitude 40, 0.01 degrees of latitude is about 1,110 m, which is past the saved 100
		// m, so no text is sent yet and the GPS message still shows.
		assertEquals("1,110", distance.getText().toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.gps_message).getVisibility());

		fix(0.0005);
		// 0.0005 degrees is about 56 m, inside 100 m: the contact is texted the message and the
		// address, the phone vibrates for 500 ms, and one notification is posted.
		assertEquals("56", distance.getText().toString());
		assertEquals("555-0100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way\n" + MAIN_10, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(View.GONE, tracking.findViewById(R.id.gps_message).getVisibility());
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.notification_message).getVisibility());

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A fix right at the pickup sends no second text and leaves the shown distance at 56, so
		// the display is not updated after the text.
		fix(0);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("56", distance.getText().toString());
	}

	@Test
	public void stopEndsTrackingAndGoesBackToTheStart() {
		Tracking tracking = startSavedTracking();
		tracking.onBackPressed();
		// Back is ignored while tracking.
		assertFalse(tracking.isFinishing());

		TextView distance = tracking.findViewById(R.id.dist_to_dest);
		ViewGroup layout = (ViewGroup) distance.getParent();
		// The stop button is taken to be the last child of the distance view's parent.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertTrue(tracking.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());

		// A fix after stopping neither shows a distance nor sends a text, so the location updates
		// were removed.
		fix(0);
		assertEquals("", distance.getText().toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
