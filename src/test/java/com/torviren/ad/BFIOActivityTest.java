/*
 * Drives the interstitial from request to finish against the local ad server that AdStandIn runs.
 * show() fetches an ad and displays it from a plain host activity. Each test then plays the video
 * by calling its shadow's listeners, advances the main looper, and checks the server's logged
 * tracking requests, the listener's recorded events and the ad screen's views. The video unit
 * covers tracking, countdown, close and click-through. The interactive unit covers its action
 * buttons and an exit screen laid out for each orientation.
 */
package com.torviren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotro.am.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class BFIOActivityTest {

	private AdStandIn server;
	private Activity host;
	private Recorder listener;

	@Before
	public void setUp() throws Exception {
		// Started once per run; start clears the lines logged so far, so waitFor and count see
		// only this test's requests.
		server = AdStandIn.start();
		host = Robolectric.setupActivity(Activity.class);
		listener = new Recorder();
	}

	/**
	 * Fetches the ad of that unit and shows it as a host app does.
	 */
	private BFIOActivity show(String adUnit) throws Exception {
		BFIOInterstitial interstitial = new BFIOInterstitial(host, listener);
		interstitial.requestInterstitial("solrotro-am", adUnit);
		// Waits until the listener receives the fetched ad, then clears its events so that only
		// what happens while showing is asserted.
		Host.waitUntil(() -> listener.ad != null);
		listener.events.clear();
		interstitial.showInterstitial(listener.ad);
		return Host.follow(host, BFIOActivity.class);
	}

	/**
	 * Collects the view and all its descendants of the type, depth first in child order, so index
	 * 0 is the outermost or earliest match.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/**
	 * Moves the main looper's clock forward, running posts delayed up to then, such as the
	 * countdown ticks.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theAdPlaysWithTrackingCountdownAndClose() throws Exception {
		final BFIOActivity ad = show("solrotro-am-video");
		ShadowVideoView video = shadowOf(ad.videoView);
		assertEquals(server.url + "/media/video-ad.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Calling the shadow's prepared listener by hand plays the part of the video becoming
		// ready, which sends the impression and start tracking.
		video.getOnPreparedListener().onPrepared(null);
		server.waitFor("GET /track/impression");
		server.waitFor("GET /track/start");
		Host.waitUntil(() -> listener.events.contains("started"));
		Host.waitUntil(() -> find(ad.mLayout, TextView.class).get(0).getText().toString().equals("Closing in 8 seconds"));

		// Two seconds in, the close button is still hidden; after three it shows.
		idle(2);
		assertEquals(View.GONE, ad.closeButton.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, ad.closeButton.getVisibility());

		// The seeks land at a quarter, a half and three quarters of the 8 s the countdown began
		// from, and each fires its quartile beacon. At 6000 ms the text reads 2 seconds left.
		ad.videoView.seekTo(2000);
		server.waitFor("GET /track/firstQuartile");
		ad.videoView.seekTo(4000);
		server.waitFor("GET /track/midPoint");
		ad.videoView.seekTo(6000);
		server.waitFor("GET /track/thirdQuartile");
		Host.waitUntil(() -> find(ad.mLayout, TextView.class).get(0).getText().toString().equals("Closing in 2 seconds"));

		// Completion of a plain video ad sends the complete beacon and finishes the screen.
		video.getOnCompletionListener().onCompletion(null);
		server.waitFor("GET /track/complete");
		Host.waitUntil(() -> listener.events.contains("completed"));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void closeDismissesAndATouchOpensTheClickThrough() throws Exception {
		BFIOActivity closed = show("solrotro-am-video");
		shadowOf(closed.videoView).getOnPreparedListener().onPrepared(null);
		idle(3);
		closed.closeButton.performClick();
		assertTrue(closed.isFinishing());
		Host.waitUntil(() -> listener.events.contains("dismissed"));

		BFIOActivity touched = show("solrotro-am-video");
		shadowOf(touched.videoView).getOnPreparedListener().onPrepared(null);
		// A touch down on the video opens the click-through URL in a VIEW intent and finishes the
		// ad.
		touched.videoView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent opened = shadowOf(touched).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url + "/click/landing", opened.getDataString());
		server.waitFor("GET /track/click");
		Host.waitUntil(() -> listener.events.contains("clicked"));
		assertTrue(touched.isFinishing());
	}

	@Test
	public void anInteractiveAdShowsItsActionsThenStaysOnThePortraitExitScreen() throws Exception {
		BFIOActivity ad = show("solrotro-am-interactive");
		LinearLayout actions = find(ad.mLayout, LinearLayout.class).get(0);
		assertEquals(2, actions.getChildCount());
		// The two actions stay hidden until the video is prepared.
		assertEquals(View.GONE, actions.getVisibility());
		shadowOf(ad.videoView).getOnPreparedListener().onPrepared(null);
		assertEquals(View.VISIBLE, actions.getVisibility());

		shadowOf(ad.videoView).getOnCompletionListener().onCompletion(null);
		server.waitFor("GET /track/complete");
		// An interactive ad does not finish on completion; it attaches its exit screen instead.
		assertFalse(ad.isFinishing());
		assertTrue(ad.secondLayout.isAttachedToWindow());

		// Items 1 and 2 are the two actions' rows; in portrait the second is laid out below the
		// first.
		List<RelativeLayout> items = find(ad.secondLayout, RelativeLayout.class);
		RelativeLayout second = items.get(2);
		assertEquals(items.get(1).getId(), ((RelativeLayout.LayoutParams) second.getLayoutParams()).getRule(RelativeLayout.BELOW));
		assertEquals(Arrays.asList("Visit the site", "Get the app"),
				Arrays.asList(find(items.get(1), TextView.class).get(0).getText().toString(),
						find(second, TextView.class).get(0).getText().toString()));

		// Tapping the second action's icon opens its own URL and sends only its own tracking, as
		// the zero count for the site action shows.
		find(second, ImageView.class).get(0).performClick();
		Intent opened = shadowOf(ad).getNextStartedActivity();
		assertEquals(server.url + "/action/app", opened.getDataString());
		server.waitFor("GET /track/action/app");
		Host.waitUntil(() -> listener.events.contains("clicked"));
		assertEquals(0, server.count("GET /track/action/site"));
		assertTrue(ad.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void theExitScreenIsAGridInLandscape() throws Exception {
		BFIOActivity ad = show("solrotro-am-interactive");
		List<RelativeLayout> items = find(ad.secondLayout, RelativeLayout.class);
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) items.get(1).getLayoutParams();
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) items.get(2).getLayoutParams();
		// In landscape the two actions sit side by side, aligned left and right, with no BELOW
		// rule.
		assertNotEquals(0, first.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
		assertNotEquals(0, second.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(0, second.getRule(RelativeLayout.BELOW));
	}
}
