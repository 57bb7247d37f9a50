/*
 * Checks the station list from launch: logos with the default fallback, search filtering, the
 * favourites button and an empty database. Two shadows change the app for single tests. One fails
 * whenever the lists are filled off the main thread, and the other makes the database yield no
 * categories.
 */
package com.solrotro.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrotro.am.model.Category;
import com.solrotro.am.model.Radio;

import java.util.ArrayList;
import java.util.List;

import net.dalteto.util.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	/**
	 * As on a phone, the lists may only be changed on the main thread.
	 */
	@Implements(StationList.class)
	public static class MainThreadLists extends ShadowActivity {
		/**
		 * The real StationList behind this shadow, needed to call its own method.
		 */
		@RealObject
		private StationList stations;

		@Implementation
		public void generateDataForRadio(List<Radio> radios) {
			// Fails the test instead of letting a background thread change the list data.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("the lists changed off the main thread");
			// Calls the real generateDataForRadio through the @Direct reflector, so the call
			// bypasses this shadow and does not loop back into it.
			reflector(StationListReflector.class, stations).generateDataForRadio(radios);
		}
	}

	@ForType(StationList.class)
	interface StationListReflector {
		@Direct
		void generateDataForRadio(List<Radio> radios);
	}

	@Test
	@Config(instrumentedPackages = "com.solrotro.am.StationList", shadows = MainThreadLists.class)
	public void splashOpensTheFirstCategoryWithEachLogoOrTheDefault() throws Exception {
		// Cleared because a station picked in an earlier test would survive in this static field.
		MainActivity.currentRadio = null;
		StationList stations = Host.launch();

		ListView list = (ListView) stations.findViewById(R.id.list);
		// The third station's row shows station_default rather than a logo of its own.
		assertEquals("[City News icon1, Classic Hits icon2, Coastal Talk station_default]", Host.rows(list).toString());
		assertEquals(View.GONE, stations.findViewById(R.id.load).getVisibility());
		assertEquals(View.GONE, stations.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, stations.findViewById(R.id.btnNowPlaying).getVisibility());
	}

	@Test
	public void typingLeavesOnlyTheMatchingStations() throws Exception {
		StationList stations = Host.loaded(Robolectric.setupActivity(StationList.class));
		final ListView list = (ListView) stations.findViewById(R.id.list);

		((EditText) stations.findViewById(R.id.tfSearch)).setText("cl");
		// ArrayAdapter filters on a worker thread, so the test waits. 'cl' matches only Classic
		// Hits, because City News and Coastal Talk begin with other letters.
		Host.waitUntil(() -> list.getCount() == 1);
		assertEquals("[Classic Hits icon2]", Host.rows(list).toString());

		((EditText) stations.findViewById(R.id.tfSearch)).setText("");
		Host.waitUntil(() -> list.getCount() == 3);
	}

	@Test
	public void favouritesButtonOpensFavourites() throws Exception {
		StationList stations = Host.loaded(Robolectric.setupActivity(StationList.class));
		stations.findViewById(R.id.favStnButton).performClick();
		Host.follow(stations, FavoritesActivity.class);
	}

	@Implements(DatabaseUtil.class)
	public static class NoCategories {
		/**
		 * Replaces the database read with an empty category list, so the list has nothing to show.
		 */
		@Implementation
		protected static List<Category> openDatabase(Context context) {
			return new ArrayList<Category>();
		}
	}

	/**
	 * The util package is instrumented so the static call reaches the NoCategories shadow.
	 */
	@Test
	@Config(instrumentedPackages = "net.dalteto.util", shadows = NoCategories.class)
	public void emptyDatabaseShowsTheEmptyTextAndSearchStillWorks() throws Exception {
		StationList stations = Host.loaded(Robolectric.setupActivity(StationList.class));
		assertEquals(View.VISIBLE, stations.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, stations.findViewById(R.id.load).getVisibility());

		((EditText) stations.findViewById(R.id.tfSearch)).setText("cl");
		Host.waitUntil(() -> true);
		// Filtering an empty list still leaves zero rows and does not fail.
		assertEquals(0, ((ListView) stations.findViewById(R.id.list)).getCount());
	}
}
