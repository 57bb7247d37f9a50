/*
 * Fetches a pre-roll ad for a VideoViewIO: playWithPreRoll builds the request URL, cancels any
 * earlier PreRollAdFetchTask, and runs a new one that passes the result and the listener to the
 * video view.
 */
package com.torviren.ad;

import android.app.Activity;

import com.torviren.ad.utils.Utils;

public class BFIOPreRoll {
	private static String URL = "http://203.0.113.10:3000/getAd?aid=%s&uid=%s&p=ANDR_PHONE";

	public static interface PreRollAdListener {
		public void onPreRollStarted();

		public void onPreRollCompleted();

		public void onPreRollClicked();

		public void onFailed(final BFIOErrorCode code);
	}

	Activity activity;
	PreRollAdFetchTask task;
	/**
	 * Stays null when the one-argument constructor is used, until onOrientationChange sets it;
	 * each task keeps the value current when playWithPreRoll runs.
	 */
	PreRollAdListener listener;

	public void onOrientationChange(PreRollAdListener preRollAdListener) {
		this.listener = preRollAdListener;
	}

	public BFIOPreRoll(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Context should not be null");
		this.activity = activity;
	}

	public BFIOPreRoll(Activity activity, PreRollAdListener preRollAdListener) {
		if (activity == null || preRollAdListener == null)
			throw new IllegalArgumentException(
					"Context & Listener should not be null");
		this.activity = activity;
		this.listener = preRollAdListener;
	}

	/**
	 * The system property com.torviren.ad.url, when set, replaces the server's URL pattern.
	 */
	private String generateURL(String appKey, String adUnit) {
		return String.format(System.getProperty("com.torviren.ad.url", URL), appKey, adUnit);
	}

	public void playWithPreRoll(String appKey, String adUnit, VideoViewIO videoView) {
		if (appKey != null && adUnit != null) {
			final String url = generateURL(appKey, adUnit);
			if (task == null) {
				task = new PreRollAdFetchTask(listener,
						activity.getApplicationContext(), url, videoView);
			} else {
				// Cancelling keeps the old fetch from calling the video view, because a cancelled
				// AsyncTask skips onPostExecute.
				task.cancel(true);
				task = null;
				task = new PreRollAdFetchTask(listener,
						activity.getApplicationContext(), url, videoView);
			}
			Utils.execute(task);
		} else if (listener != null) {
			listener.onFailed(BFIOErrorCode.ID_NOT_FOUND);
		}
	}
}
