package com.solrotro.am;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part for the launcher and the tests: starts activities as the system would and lets
 * the main looper run while the app works on its own threads.
 */
public class Host {

	/**
	 * Polls every 20 ms and idles the main looper between polls, so posted work and callbacks from
	 * app threads run. Gives up after 10 s.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not get there in 10 s");
			Thread.sleep(20);
			// Here the main looper runs queued tasks only when idled, so without this nothing
			// posted to it would ever run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Starts the activity that the given one started last, as the system would.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so following the same start twice fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		// setup runs create, start and resume, as the system would when showing the activity.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Starts the manifest's launcher activity, waits out the splash and returns the station list
	 * it opens, once loaded.
	 */
	public static StationList launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// peek leaves the intent in place for follow to consume.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return loaded(follow(splash, StationList.class));
	}

	/**
	 * Waits until the list has loaded its stations and shows them.
	 */
	public static <T extends Activity> T loaded(final T list) throws Exception {
		// Before the layout is set, list_show may not be found at all, hence the null check.
		waitUntil(() -> list.findViewById(R.id.list_show) != null
				&& list.findViewById(R.id.list_show).getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Each row the list shows, as its station name and the name of the logo drawn beside it.
	 */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null builds a fresh row, apart from whatever is on screen.
			View row = list.getAdapter().getView(i, null, list);
			// This is the resource the logo was created from, such as station_default for a
			// station with no drawable of its own.
			int logo = shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
					+ list.getResources().getResourceEntryName(logo));
		}
		return rows;
	}
}
