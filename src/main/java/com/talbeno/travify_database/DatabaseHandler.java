/*
 * Keeps the saved pickups in one SQLite table whose id is the integer primary key and whose other
 * five fields are text, the distance included. getAllContacts returns each row with its id, and
 * updateContact and deleteContact find their row only by that id, so the object passed to them
 * must carry an id read back from the table. Raising the version makes onUpgrade drop the table
 * and recreate it empty, losing every saved pickup.
 */
package com.talbeno.travify_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// Stores the saved pickups, one ContactPreference a row
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "travify";
	private static final String TABLE_CONTACTS = "contacts";

	// Column names
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PH_NO = "phone_number";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_MESSAGE = "message";
	/**
	 * This order fixes the cursor indexes 0 to 5 that getAllContacts reads by position; reordering
	 * it would put values into the wrong fields.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_NAME, KEY_PH_NO, KEY_LOCATION, KEY_DISTANCE, KEY_MESSAGE };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, "
				+ KEY_PH_NO + " TEXT, " + KEY_LOCATION + " TEXT, " + KEY_DISTANCE + " TEXT, " + KEY_MESSAGE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	// Inserts a row; the database gives its id
	public void addContact(ContactPreference contact) {
		this.getWritableDatabase().insert(TABLE_CONTACTS, null, values(contact));
	}

	public List<ContactPreference> getAllContacts() {
		List<ContactPreference> contacts = new ArrayList<ContactPreference>();
		// Ordered by ascending id; the null selection returns every row.
		Cursor cursor = this.getReadableDatabase().query(TABLE_CONTACTS, COLUMNS, null, null, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			contacts.add(new ContactPreference(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
		}
		// Closed only after every row has been copied into the list.
		cursor.close();
		return contacts;
	}

	public void updateContact(ContactPreference contact) {
		// An id that matches no row changes nothing, and the affected-row count that update
		// returns is dropped.
		this.getWritableDatabase().update(TABLE_CONTACTS, values(contact), KEY_ID + " = ?", idArgs(contact));
	}

	public void deleteContact(ContactPreference contact) {
		this.getWritableDatabase().delete(TABLE_CONTACTS, KEY_ID + " = ?", idArgs(contact));
	}

	private static ContentValues values(ContactPreference contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PH_NO, contact.getPhoneNumber());
		values.put(KEY_LOCATION, contact.getLocation());
		values.put(KEY_DISTANCE, contact.getDistance());
		values.put(KEY_MESSAGE, contact.getMessage());
		return values;
	}

	private static String[] idArgs(ContactPreference contact) {
		// The id is bound to the ? placeholder as text.
		return new String[] { String.valueOf(contact.getID()) };
	}
}
