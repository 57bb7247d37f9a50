/*
 * Runs the station list, player and favourites screens together under Robolectric, where shadow
 * MediaPlayers play each station URL as known media. Each test picks stations through the list,
 * advances the main looper so preparation can finish, and checks the status text, the shadow
 * player's state and the favourites list. The tests share MainActivity's static fields, so setUp
 * resets the picked station.
 */
package com.solrotro.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotro.am.model.Radio;
import com.torviren.ad.AdStandIn;
import com.torviren.ad.BFIOActivity;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dalteto.util.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Holds every MediaPlayer shadow created during a test, in creation order; index 0 is the
	 * first stream prepared.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<StationList> stations;

	@Before
	public void setUp() throws Exception {
		// The host's part: the streams are known media that take a second to prepare.
		for (Radio radio : DatabaseUtil.getAllRadios(RuntimeEnvironment.getApplication()))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getUrl()),
					new ShadowMediaPlayer.MediaInfo(3600000, 1000));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// MainActivity's statics live on across tests, so the station picked by an earlier test is
		// cleared before the list is built.
		MainActivity.currentRadio = null;
		stations = Robolectric.buildActivity(StationList.class).setup();
		Host.loaded(stations.get());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MainActivity pick(int position) {
		ListView list = (ListView) stations.get().findViewById(R.id.list);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		// Pauses and stops the list as the system does when the player covers it, so
		// backToStations can restart it.
		stations.pause().stop();
		return Host.follow(stations.get(), MainActivity.class);
	}

	private void backToStations(MainActivity player) {
		player.onBackPressed();
		assertTrue(player.isFinishing());
		stations.restart().resume();
	}

	@Test
	public void pickingAStationPlaysItsStream() {
		MainActivity player = pick(1);
		assertEquals("Classic Hits", text(player, R.id.titleTextView));
		// Preparation takes one second, so the status still reads connecting before the looper is
		// advanced.
		assertEquals("Connecting…", text(player, R.id.statusTextView));

		// Advancing the clock by that second fires onPrepared, which starts the player and shows
		// Playing. Row 1 was Classic Hits, so the first player's source is its URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Playing", text(player, R.id.statusTextView));
		assertEquals(DataSource.toDataSource("http://stream.example.org/classichits"), players.get(0).getDataSource());
		assertEquals(State.STARTED, players.get(0).getState());
	}

	@Test
	public void pauseAndPlayFollowTheStream() {
		MainActivity player = pick(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		player.findViewById(R.id.PauseButton).performClick();
		assertEquals(State.PAUSED, players.get(0).getState());
		assertEquals("Paused", text(player, R.id.statusTextView));

		player.findViewById(R.id.PlayButton).performClick();
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals("Playing", text(player, R.id.statusTextView));
	}

	@Test
	public void nowPlayingReturnsToTheStationStillPlaying() {
		View nowPlaying = stations.get().findViewById(R.id.btnNowPlaying);
		assertEquals(View.GONE, nowPlaying.getVisibility());
		MainActivity player = pick(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		backToStations(player);

		assertEquals(View.VISIBLE, nowPlaying.getVisibility());
		nowPlaying.performClick();
		MainActivity again = Host.follow(stations.get(), MainActivity.class);
		assertEquals("Coastal Talk", text(again, R.id.titleTextView));
		assertEquals("Playing", text(again, R.id.statusTextView));
		// Returning through Now Playing reuses the static player: isStationChanged was cleared in
		// the first onCreate, so no second MediaPlayer is made and the stored status still reads
		// Playing.
		assertEquals(1, players.size());
		assertEquals(State.STARTED, players.get(0).getState());
	}

	@Test
	public void aMarkedStationIsInFavouritesAndPlaysFromThere() {
		// Checking the box on the next line stores the picked station through setLiked at once,
		// with no separate save step.
		MainActivity player = pick(1);
		((CheckBox) player.findViewById(R.id.cbFavorite)).setChecked(true);
		backToStations(player);

		stations.get().findViewById(R.id.favStnButton).performClick();
		FavoritesActivity favorites = Host.follow(stations.get(), FavoritesActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("Classic Hits", list.getItemAtPosition(0).toString());

		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		MainActivity fromFavorites = Host.follow(favorites, MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Classic Hits", text(fromFavorites, R.id.titleTextView));
		assertEquals("Playing", text(fromFavorites, R.id.statusTextView));
		// Coming from favourites sets isStationChanged, so a second player is created and started
		// for the same stream; index 1 is that new player.
		assertEquals(State.STARTED, players.get(1).getState());
		assertTrue(((CheckBox) fromFavorites.findViewById(R.id.cbFavorite)).isChecked());
	}

	@Test
	public void unmarkingEmptiesFavourites() {
		MainActivity player = pick(0);
		((CheckBox) player.findViewById(R.id.cbFavorite)).setChecked(true);
		ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
		assertEquals(1, ((ListView) favorites.get().findViewById(R.id.list)).getCount());
		assertEquals(View.GONE, favorites.get().findViewById(R.id.empty).getVisibility());

		// The pause and resume around the unmark make onResume reload the list from the
		// preferences.
		favorites.pause();
		((CheckBox) player.findViewById(R.id.cbFavorite)).setChecked(false);
		favorites.resume();
		assertEquals(0, ((ListView) favorites.get().findViewById(R.id.list)).getCount());
		// With no liked radio left, the list has zero rows and the empty view becomes visible.
		assertEquals(View.VISIBLE, favorites.get().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void pickingAStationShowsTheAppsVideoAd() throws Exception {
		// Saved so the finally block can write it back, since AdStandIn.start points the property
		// at the local server.
		String noServer = System.getProperty("com.torviren.ad.url");
		AdStandIn server = AdStandIn.start();
		try {
			final MainActivity player = pick(0);
			// The ad request takes time to answer, so the test idles the looper until the player
			// has started the ad screen.
			Host.waitUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
			BFIOActivity ad = Host.follow(player, BFIOActivity.class);
			assertEquals(server.url + "/media/video-ad.mp4", ((BFIOInterstitalAd) ad.getIntent()
					.getSerializableExtra(BFIOInterstitial.AD_INTENT)).getMediaFiles().get(0));
			// onCreate cleared the flag when it requested the ad, so recreating the player would
			// not request another.
			assertFalse(MainActivity.showVideoAds);
		} finally {
			System.setProperty("com.torviren.ad.url", noServer);
		}
	}
}
