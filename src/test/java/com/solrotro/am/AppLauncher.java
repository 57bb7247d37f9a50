package com.solrotro.am;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would and prints the station list it shows. Not a test: the README
 * runs it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StationList stations = Host.launch();
		ListView list = (ListView) stations.findViewById(R.id.list);
		System.out.println("Station list (" + list.getCount() + " stations):");
		for (String row : Host.rows(list))
			System.out.println("  " + row);
		TextView empty = (TextView) stations.findViewById(R.id.empty);
		// The empty text is shown when the list has no rows.
		if (empty.getVisibility() == android.view.View.VISIBLE)
			System.out.println("  " + empty.getText());
	}
}
