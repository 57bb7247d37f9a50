/*
 * Requests an interstitial ad from a server on a background fetch task and shows it by starting
 * BFIOActivity with the ad as an Intent extra. The constructor registers a local broadcast
 * receiver that passes start, dismiss, complete and click events from the ad activity on to the
 * current listener, and onDestroy unregisters it. onOrientationChange swaps that listener, which
 * changes where broadcasts go and which listener later fetch tasks get, while a fetch already
 * running keeps the listener it was built with. Each new request cancels the previous fetch task
 * before starting a fresh one.
 */
package com.torviren.ad;

import android.app.Activity;
import android.content.Intent;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.task.AdFetchTask;
import com.torviren.ad.utils.Utils;
import com.torviren.android.LocalBroadcastManager;

public class BFIOInterstitial {

	/**
	 * Pattern with two placeholders that generateURL fills in order, appKey first and adUnit
	 * second.
	 */
	private static String URL = "http://203.0.113.10:3000/getAd?aid=%s&uid=%s&p=ANDR_PHONE";

	public static final String AD_INTENT = "com.torviren.ad.intent";

	public static interface InterstitialListener {
		public void onInterstitialStarted();

		public void onInterstitialDismissed();

		public void onInterstitialCompleted();

		public void onInterstitialClicked();

		public void onReceiveInterstitial(final BFIOInterstitalAd ad);

		public void onInterstitialFailed(final BFIOErrorCode code);

	}

	BFIOInterstitalAd ad;
	AdFetchTask task;
	Activity activity;
	/**
	 * The receiver below reads this field at each event, so a listener set later through
	 * onOrientationChange still gets the broadcasts.
	 */
	private InterstitialListener listener;
	private BFIOBroadcast customBroadCast;

	public void onOrientationChange(InterstitialListener interstitialListener) {
		this.listener = interstitialListener;
	}

	public BFIOInterstitial(Activity activity,
			InterstitialListener interstitialListener) {
		if (activity == null || interstitialListener == null)
			throw new IllegalArgumentException(
					"No argument should be null");
		this.activity = activity;
		this.listener = interstitialListener;
		this.customBroadCast = new BFIOBroadcast() {

			@Override
			void onInterstitialStarted() {
				if (listener != null)
					listener.onInterstitialStarted();
			}

			@Override
			void onInterstitialDismissed() {
				if (listener != null)
					listener.onInterstitialDismissed();
			}

			@Override
			void onInterstitialCompleted() {
				if (listener != null)
					listener.onInterstitialCompleted();
			}

			@Override
			void onInterstitialClicked() {
				if (listener != null)
					listener.onInterstitialClicked();
			}
		};

		// Pairs with unregisterReceiver in onDestroy, which must run with the same customBroadCast
		// instance.
		LocalBroadcastManager.getInstance(activity).registerReceiver(customBroadCast,
				BFIOActivity.INTERSTITIAL_INTENT_FILTER);
	}

	/**
	 * The system property com.torviren.ad.url, when set, replaces the server's URL pattern.
	 */
	private String generateURL(String appKey, String adUnit) {
		// For example, appKey "A" and adUnit "U" give a query of aid=A&uid=U with the default
		// pattern.
		return String.format(System.getProperty("com.torviren.ad.url", URL), appKey, adUnit);
	}

	public void onDestroy() {
		LocalBroadcastManager.getInstance(activity).
		unregisterReceiver(customBroadCast);
	}

	public void requestInterstitial(String appKey, String adUnit) {
		if (appKey != null && adUnit != null) {
			final String url = generateURL(appKey, adUnit);
			// A new AsyncTask is built every time because an AsyncTask can be executed only once.
			if (task == null)
				task = new AdFetchTask(listener, activity.getApplicationContext(), url);
			else {
				// cancel(true) interrupts the old fetch, and a cancelled AsyncTask runs
				// onCancelled instead of onPostExecute, so the old result is not delivered.
				task.cancel(true);
				task = null;
				task = new AdFetchTask(listener, activity.getApplicationContext(), url);
			}
			Utils.execute(task);
		} else {
			// Reported right away on the caller's thread, with no fetch started.
			listener.onInterstitialFailed(BFIOErrorCode.ID_NOT_FOUND);
		}

	}

	/**
	 * Does the same work as requestInterstitial, but posts it to the UI thread so callers on other
	 * threads can use it; the null check happens when the Runnable runs.
	 */
	public void requestInterstitialUnity(final String appKey, final String adUnit) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (appKey != null && adUnit != null) {
					final String url = generateURL(appKey, adUnit);
					if (task == null)
						task = new AdFetchTask(listener, activity.getApplicationContext(), url);
					else {
						task.cancel(true);
						task = null;
						task = new AdFetchTask(listener, activity.getApplicationContext(), url);
					}
					Utils.execute(task);
				} else {
					listener.onInterstitialFailed(BFIOErrorCode.ID_NOT_FOUND);
				}

			}
		});
	}

	public void showInterstitial(BFIOInterstitalAd ad) {
		try {
			Intent i = new Intent(activity,
					BFIOActivity.class);
			// BaseAdActivity reads the ad back with getSerializableExtra under this same key.
			i.putExtra(AD_INTENT, ad);
			activity.startActivity(i);
		} catch (Exception e) {
			// Any failure to start the activity, such as an activity that cannot be resolved,
			// reaches the listener as INTERNAL_ERROR.
			listener.onInterstitialFailed(BFIOErrorCode.INTERNAL_ERROR);
		}

	}
}
