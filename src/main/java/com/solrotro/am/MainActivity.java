/*
 * Plays one station's stream and keeps the player and its status in static fields, so a new
 * instance of the screen picks up the stream already running. Callers set currentRadio, stationID
 * and the flags before starting it. onCreate then either starts a new stream or rebinds the
 * listeners of the running one, and shows the stored status. The buttons and the MediaPlayer
 * callbacks move status between connecting, playing, paused and error, and a video ad is requested
 * once per pick.
 */
package com.solrotro.am;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrotro.am.model.Radio;
import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;

/**
 * The player: plays the picked station's stream, with pause, play and the favourite mark. The
 * stream outlives the screen, so Now Playing comes back to it.
 */
public class MainActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, BFIOInterstitial.InterstitialListener {

	public static Radio currentRadio;
	/**
	 * The station's index in DatabaseUtil.getAllRadios, which favourites store.
	 */
	public static int stationID;
	public static boolean fromFavorite;
	/**
	 * Set by the caller to ask for one interstitial; onCreate clears it, so a recreated screen
	 * asks for no second ad.
	 */
	public static boolean showVideoAds;
	/**
	 * When false, onCreate keeps the running player instead of preparing the stream again.
	 */
	public static boolean isStationChanged;

	private static MediaPlayer player;
	private static int status = R.string.status_connecting;

	private TextView statusTextView;
	private BFIOInterstitial interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		((TextView) findViewById(R.id.titleTextView)).setText(currentRadio.getName());

		if (isStationChanged) {
			play(currentRadio.getUrl());
			isStationChanged = false;
		} else if (player != null) {
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
		}
		showStatus(status);

		findViewById(R.id.PlayButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only from paused, so a tap while connecting or after an error leaves the
				// player alone.
				if (status == R.string.status_paused) {
					player.start();
					showStatus(R.string.status_playing);
				}
			}
		});
		findViewById(R.id.PauseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == R.string.status_playing) {
					player.pause();
					showStatus(R.string.status_paused);
				}
			}
		});

		CheckBox cbFavorite = (CheckBox) findViewById(R.id.cbFavorite);
		// Checked before the listener is set, so loading the saved mark does not write it back.
		cbFavorite.setChecked(isLiked(stationID));
		cbFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setLiked(stationID, isChecked);
			}
		});

		if (showVideoAds) {
			showVideoAds = false;
			interstitial = new BFIOInterstitial(this, this);
			interstitial.requestInterstitial(getString(R.string.beachfront_app_id), getString(R.string.beachfront_ad_unit_id));
		}
	}

	/**
	 * Stops the stream that played before and prepares the new one without blocking the screen.
	 */
	private void play(String url) {
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		// Set directly, not through showStatus; onCreate shows it right after play returns.
		status = R.string.status_connecting;
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("MainActivity", "Cannot play " + url, e);
			status = R.string.status_error;
		}
	}

	private void showStatus(int status) {
		MainActivity.status = status;
		statusTextView.setText(status);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		showStatus(R.string.status_playing);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showStatus(R.string.status_error);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	@Override
	protected void onDestroy() {
		if (interstitial != null)
			interstitial.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onReceiveInterstitial(BFIOInterstitalAd ad) {
		interstitial.showInterstitial(ad);
	}

	@Override
	public void onInterstitialFailed(BFIOErrorCode code) {
		Log.d("MainActivity", "No video ad: " + code);
	}

	@Override
	public void onInterstitialStarted() {
	}

	@Override
	public void onInterstitialDismissed() {
	}

	@Override
	public void onInterstitialCompleted() {
	}

	@Override
	public void onInterstitialClicked() {
	}
}
