/*
 * Stand-in for Play services' ConnectionResult, which no registry here serves: only the code that
 * this app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
