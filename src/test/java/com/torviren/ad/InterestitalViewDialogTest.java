/*
 * Tests InterestitalViewDialog, which plays a received ad: it tracks on start, shows Continue
 * after five seconds, closes on completion, error or click, and keeps its quartile tracking
 * through brief stalls. setUp fetches a real ad through BFIOInterstitial and clears the Recorder,
 * so each test sees only the dialog's callbacks. The layout is the first child of the content
 * view; its child 0 is the VideoView and child 2 the Continue button.
 */
package com.torviren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.solrotro.am.Host;
import com.torviren.ad.view.InterestitalViewDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterestitalViewDialogTest {

	private AdStandIn server;
	private Activity host;
	private Recorder listener;

	@Before
	public void setUp() throws Exception {
		server = AdStandIn.start();
		host = Robolectric.setupActivity(Activity.class);
		listener = new Recorder();
		new BFIOInterstitial(host, listener).requestInterstitial("solrotro-am", "solrotro-am-video");
		// The dialog needs a parsed ad, so setUp waits for the request's callback before any test
		// runs.
		Host.waitUntil(() -> listener.ad != null);
		// Drops the received event so that each test's list holds only dialog callbacks.
		listener.events.clear();
	}

	private InterestitalViewDialog show() {
		// Plays the ad's first media file; the Recorder is both the dialog's listener and the
		// source of the ad.
		InterestitalViewDialog dialog = new InterestitalViewDialog(host, listener.ad.getMediaFiles().get(0), listener, listener.ad);
		dialog.show();
		return dialog;
	}

	private static ViewGroup layout(InterestitalViewDialog dialog) {
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theDialogPlaysAndContinueShowsAfterFiveSeconds() throws Exception {
		InterestitalViewDialog dialog = show();
		VideoView video = (VideoView) layout(dialog).getChildAt(0);
		Button next = (Button) layout(dialog).getChildAt(2);
		assertEquals(server.url + "/media/video-ad.mp4", shadowOf(video).getVideoURIString());

		shadowOf(video).getOnPreparedListener().onPrepared(null);
		server.waitFor("GET /track/impression");
		server.waitFor("GET /track/start");
		// Advancing the main looper 4 s leaves the button hidden; one more second, 5 s in all,
		// makes it visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, next.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals("Continue", next.getText().toString());
		// Continue closes the dialog and reports dismissed, the first entry of the list checked
		// below.
		next.performClick();
		assertFalse(dialog.isShowing());

		InterestitalViewDialog completed = show();
		video = (VideoView) layout(completed).getChildAt(0);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Completion fires complete tracking and closes the dialog, reporting completed with no
		// second dismissed.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		server.waitFor("GET /track/complete");
		assertFalse(completed.isShowing());
		assertEquals(Arrays.asList("dismissed", "completed"), listener.events);
	}

	@Test
	public void aTouchOpensTheClickThrough() throws Exception {
		InterestitalViewDialog dialog = show();
		VideoView video = (VideoView) layout(dialog).getChildAt(0);
		// A touch on the video opens the click-through in a new activity, fires click tracking,
		// reports only clicked and closes the dialog.
		video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent opened = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(server.url + "/click/landing", opened.getDataString());
		server.waitFor("GET /track/click");
		assertEquals(Arrays.asList("clicked"), listener.events);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aVideoErrorDismissesTheDialog() throws Exception {
		InterestitalViewDialog dialog = show();
		VideoView video = (VideoView) layout(dialog).getChildAt(0);
		// The error listener returns true, so the error counts as handled, and the dialog closes
		// with dismissed.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("dismissed"), listener.events);
	}

	@Test
	public void briefStallsDoNotEndTheQuartileTracking() throws Exception {
		InterestitalViewDialog dialog = show();
		VideoView video = (VideoView) layout(dialog).getChildAt(0);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// six repeated readings in all, never more than five in a row, before the first quartile
		readings(6);
		// The seek changes the reading, so the run of equal readings restarts; two more readings
		// at 1 s follow before the jump to 2 s.
		video.seekTo(1000);
		readings(8);
		video.seekTo(2000);
		// 2 s is a quarter of the ad's 8 s, so firstQuartile must still fire after the stalls.
		server.waitFor("GET /track/firstQuartile");
		dialog.dismiss();
	}

	/**
	 * Waits until the dialog's tracker has logged that many readings of the position.
	 */
	private static void readings(final int count) throws Exception {
		// Counts INFO logs under the BFIO tag whose message is only digits, the position readings
		// the tracker logs; the count is a running total, so each call waits for that many in all.
		Host.waitUntil(() -> ShadowLog.getLogsForTag("BFIO").stream()
				.filter(log -> log.type == Log.INFO && log.msg.matches("\\d+")).count() >= count);
	}
}
