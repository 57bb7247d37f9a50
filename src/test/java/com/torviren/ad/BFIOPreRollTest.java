package com.torviren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrotro.am.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class BFIOPreRollTest {

	private AdStandIn server;
	private Activity host;
	private Recorder listener;
	/**
	 * Container the host plays into; its child 0 is the VideoView that both ad and episode use,
	 * and child 2 is the countdown label.
	 */
	private VideoViewIO videoViewIO;
	/**
	 * Shadow of child 0, giving its current URI, state and the listeners set on it.
	 */
	private ShadowVideoView video;
	/**
	 * Records the host's own callbacks; it must stay empty while the ad owns the view.
	 */
	private final List<String> hostEvents = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = AdStandIn.start();
		host = Robolectric.setupActivity(Activity.class);
		listener = new Recorder();
		videoViewIO = new VideoViewIO(host);
		host.setContentView(videoViewIO);
		videoViewIO.setMediaController(new MediaController(host));
		videoViewIO.setVideoURI(Uri.parse(server.url + "/media/episode.mp4"));
		videoViewIO.setOnPreparedListener((MediaPlayer mp) -> hostEvents.add("prepared"));
		videoViewIO.setOnCompletionListener((MediaPlayer mp) -> hostEvents.add("completed"));
		videoViewIO.setOnTouchListener((View v, MotionEvent event) -> hostEvents.add("touched"));
		video = shadowOf((VideoView) videoViewIO.getChildAt(0));
	}

	@Test
	public void theAdPlaysFirstThenTheHostsVideo() throws Exception {
		new BFIOPreRoll(host, listener).playWithPreRoll("solrotro-am", "solrotro-am-video", videoViewIO);
		// The ad's media replaces the episode URI on the inner view and is started before the
		// prepared callback.
		Host.waitUntil(() -> (server.url + "/media/video-ad.mp4").equals(video.getVideoURIString()));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Calling the captured prepared listener stands for the player becoming ready, which
		// should fire impression and start tracking and the started event.
		video.getOnPreparedListener().onPrepared(null);
		server.waitFor("GET /track/impression");
		server.waitFor("GET /track/start");
		Host.waitUntil(() -> listener.events.contains("started"));
		final TextView countdown = (TextView) videoViewIO.getChildAt(2);
		// The label counts the seconds left; waiting for the value 7 shows it ticks while the ad
		// plays.
		Host.waitUntil(() -> countdown.getText().toString().equals("Closing in 7 seconds"));
		assertTrue(hostEvents.isEmpty());

		// Pause and seek on the container do not reach the ad: the inner view stays started and at
		// position 0.
		videoViewIO.pause();
		videoViewIO.seekTo(5000);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(0, ((VideoView) videoViewIO.getChildAt(0)).getCurrentPosition());
		((VideoView) videoViewIO.getChildAt(0)).seekTo(2000);
		// Seeking the inner view itself to 2 s, a quarter of the ad's 8 s, fires firstQuartile,
		// while the container still reports 0 for position and duration during the ad.
		server.waitFor("GET /track/firstQuartile");
		assertEquals(0, videoViewIO.getCurrentPosition());
		assertEquals(0, videoViewIO.getDuration());

		// Completion fires complete tracking, restores and starts the episode and hides the
		// countdown, all without reaching the host's listeners.
		video.getOnCompletionListener().onCompletion(null);
		server.waitFor("GET /track/complete");
		Host.waitUntil(() -> listener.events.contains("completed"));
		assertEquals(server.url + "/media/episode.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, countdown.getVisibility());
		assertTrue(hostEvents.isEmpty());

		// After the hand-back the same captured listeners reach the host's callbacks, and the ad
		// listener saw exactly started then completed.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("prepared", "completed"), hostEvents);
		assertEquals(Arrays.asList("started", "completed"), listener.events);
	}

	@Test
	public void withNoAdTheHostsVideoStarts() throws Exception {
		// An unknown ad unit gets NO_FILL and the episode starts at once.
		new BFIOPreRoll(host, listener).playWithPreRoll("solrotro-am", "unknown-unit", videoViewIO);
		Host.waitUntil(() -> !listener.events.isEmpty());
		assertEquals(Arrays.asList("failed NO_FILL"), listener.events);
		assertEquals(server.url + "/media/episode.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		((VideoView) videoViewIO.getChildAt(0)).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		// With no ad playing, a touch on the inner view reaches the host's touch listener.
		assertEquals(Arrays.asList("touched"), hostEvents);
	}

	@Test
	public void anAdThatCannotPlayFailsAndTheHostsVideoStarts() throws Exception {
		new BFIOPreRoll(host, listener).playWithPreRoll("solrotro-am", "solrotro-am-video", videoViewIO);
		Host.waitUntil(() -> (server.url + "/media/video-ad.mp4").equals(video.getVideoURIString()));
		video.getOnPreparedListener().onPrepared(null);
		Host.waitUntil(() -> listener.events.contains("started"));

		// A player error after the ad started is reported as NO_FILL, the countdown is hidden and
		// the episode takes over.
		video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Host.waitUntil(() -> listener.events.contains("failed NO_FILL"));
		assertEquals(View.GONE, videoViewIO.getChildAt(2).getVisibility());
		assertEquals(server.url + "/media/episode.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void aTouchOnTheAdOpensItAndEndsItsTracking() throws Exception {
		new BFIOPreRoll(host, listener).playWithPreRoll("solrotro-am", "solrotro-am-video", videoViewIO);
		Host.waitUntil(() -> (server.url + "/media/video-ad.mp4").equals(video.getVideoURIString()));
		video.getOnPreparedListener().onPrepared(null);
		server.waitFor("GET /track/start");

		VideoView view = (VideoView) videoViewIO.getChildAt(0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch during the ad launches an activity viewing the click-through address, fires
		// click tracking, reports clicked and restores the episode.
		assertEquals(server.url + "/click/landing", shadowOf(host).getNextStartedActivity().getDataString());
		server.waitFor("GET /track/click");
		Host.waitUntil(() -> listener.events.contains("clicked"));
		assertEquals(server.url + "/media/episode.mp4", video.getVideoURIString());

		// the host's video passes the ad's first quartile (2 s) while the tracker would still poll
		view.seekTo(2000);
		// Waiting 2.5 s gives the tracker time to poll; no firstQuartile request may arrive,
		// showing the click ended the ad's tracking.
		final long end = System.currentTimeMillis() + 2500;
		Host.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(0, server.count("GET /track/firstQuartile"));
	}
}
