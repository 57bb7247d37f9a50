package com.solrotro.am;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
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
		for (int i = 0; i < list.getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			int logo = shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
					+ "  [logo: " + stations.getResources().getResourceEntryName(logo) + "]");
		}
		TextView empty = (TextView) stations.findViewById(R.id.empty);
		if (empty.getVisibility() == android.view.View.VISIBLE)
			System.out.println("  " + empty.getText());
	}
}
