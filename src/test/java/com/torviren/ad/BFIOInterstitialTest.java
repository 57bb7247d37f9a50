package com.torviren.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.solrotro.am.Host;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BFIOInterstitialTest {

	private AdStandIn server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = AdStandIn.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	/**
	 * Sends one request through either the plain or the Unity entry point and blocks until the
	 * listener holds at least one event; the Recorder is new for each call, so its events come
	 * from this request alone.
	 */
	private Recorder request(String appKey, String adUnit, boolean fromUnity) throws Exception {
		final Recorder listener = new Recorder();
		BFIOInterstitial interstitial = new BFIOInterstitial(activity, listener);
		if (fromUnity)
			interstitial.requestInterstitialUnity(appKey, adUnit);
		else
			interstitial.requestInterstitial(appKey, adUnit);
		Host.waitUntil(() -> !listener.events.isEmpty());
		return listener;
	}

	@Test
	public void aKnownAdUnitGivesItsAd() throws Exception {
		Recorder listener = request("solrotro-am", "solrotro-am-video", false);
		assertEquals(Arrays.asList("received"), listener.events);
		assertEquals(Arrays.asList(server.url + "/media/video-ad.mp4"), listener.ad.getMediaFiles());
		assertEquals(Arrays.asList(server.url + "/track/complete"), listener.ad.getComplete());
		assertEquals(8, listener.ad.getDuration());
		assertEquals(2, listener.ad.getDelay());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void anInteractiveAdOnADenseScreenGetsTheHighBackgrounds() throws Exception {
		// Under the xxhdpi qualifier the interactive ad must resolve both of its backgrounds to
		// the high-density images.
		Recorder listener = request("solrotro-am", "solrotro-am-interactive", false);
		assertEquals(server.url + "/images/high-portrait.png", listener.ad.getBackgroundPortrait().getSrc());
		assertEquals(server.url + "/images/high-landscape.png", listener.ad.getBackgroundLandscape().getSrc());
	}

	@Test
	public void theUnityRequestDoesTheSameFromTheUiThread() throws Exception {
		assertEquals(Arrays.asList("received"), request("solrotro-am", "solrotro-am-video", true).events);
		// A null ad unit fails with ID_NOT_FOUND on the Unity path as well.
		assertEquals(Arrays.asList("failed ID_NOT_FOUND"), request("solrotro-am", null, true).events);
	}

	@Test
	public void eachFailureGivesItsCode() throws Exception {
		assertEquals(Arrays.asList("failed NO_FILL"), request("solrotro-am", "unknown-unit", false).events);
		assertEquals(Arrays.asList("failed ID_NOT_FOUND"), request(null, "solrotro-am-video", false).events);

		String serverUrl = System.getProperty("com.torviren.ad.url");
		System.setProperty("com.torviren.ad.url", "http://127.0.0.1:9/getAd?aid=%s&uid=%s");
		try {
			assertEquals(Arrays.asList("failed INTERNAL_ERROR"), request("solrotro-am", "solrotro-am-video", false).events);
		} finally {
			System.setProperty("com.torviren.ad.url", serverUrl);
		}

		// Clearing the active network makes the same request fail with SERVER_ERROR instead.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("failed SERVER_ERROR"), request("solrotro-am", "solrotro-am-video", false).events);
	}
}
