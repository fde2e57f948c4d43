/*
 * Builds the entry screen as a two-page pager: its adapter creates the new-pickup page at position
 * 0 and the saved-pickups page at position 1, and titles the tabs to match.
 */
package com.talbeno.travify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talbeno.travify_utils.LocationHandler;

/**
 * The start: shows NewPickupFragment and SavedPickupFragment as two pages. Both fragments store
 * the LocationHandler here before starting Tracking, which reads it.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Static, so the value is held by the class rather than by this instance and is still set
	 * after this activity finishes and another one starts.
	 */
	public static LocationHandler locationHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new NewPickupFragment() : new SavedPickupFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "New Pickup" : "Saved Pickups";
			}
		});
	}
}
