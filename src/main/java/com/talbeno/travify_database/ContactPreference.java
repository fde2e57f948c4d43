/*
 * Holds one contact's name, phone number, location, distance and message as a plain data record
 * with a getter and setter per field, plus a numeric id. Nothing is checked or converted, so
 * values go in and come back out exactly as given.
 */
package com.talbeno.travify_database;

// The record for the table
public class ContactPreference {
	
	// Private variables
	int    _id;
	String _name;
	String _phone_number;
	String _location;
	/**
	 * Distance is stored as text; toString appends the unit rather than any parsing here.
	 */
	String _distance;
	String _message;	
	

	/**
	 * Leaves every String field null and _id at 0 until the setters fill them.
	 */
	public ContactPreference() {		
	}
	
	public ContactPreference(int id, String name, String phone_number, String location, String distance, String message) {
		this._id            = id;
		this._name          = name;
		this._phone_number  = phone_number;
		this._location      = location;
		this._distance      = distance;
		this._message 	    = message;
	}
	
	/**
	 * Leaves _id at its default 0, so setID must be called once the real id is known.
	 */
	public ContactPreference(String name, String phone_number, String location, String distance, String message) {
		this._name          = name;
		this._phone_number  = phone_number;
		this._location      = location;
		this._distance      = distance;
		this._message       = message;
	}

	// Custom toString: name, location, distance and message on separate lines
	@Override
	public String toString() {
		// Omits the id and phone number; a distance of "500" prints as "500 meters", and a null
		// field prints as "null".
		return this._name + "\n" + this._location + "\n" + this._distance + " meters\n" + this._message;
	}

	// Getters and Setters
	public int getID() {
		return this._id;
	}

	public void setID(int id) {
		this._id = id;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getPhoneNumber() {
		return this._phone_number;
	}

	public void setPhoneNumber(String phone_number) {
		this._phone_number = phone_number;
	}
	
	public String getLocation() {
		return this._location;
	}
	
	public void setLocation(String location) {
		this._location = location;
	}

	public String getDistance() {
		return this._distance;
	}

	public void setDistance(String distance) {
		this._distance = distance;
	}
	
	public String getMessage() {
		return this._message;
	}
	
	public void setMessage(String message) {
		this._message = message;
	}
}
