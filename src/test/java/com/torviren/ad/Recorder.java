/*
 * Listener used by the ad tests for both the interstitial and the pre-roll. Each callback appends
 * a short word to events, and each failure appends "failed" plus the error code, so a test can
 * compare the exact sequence. Both interfaces share one list, and their start, completion and
 * click callbacks write the same words.
 */
package com.torviren.ad;

import com.torviren.ad.model.BFIOInterstitalAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A host's listener for the interstitial and the pre-roll that writes down what it is told.
 */
public class Recorder implements BFIOInterstitial.InterstitialListener, BFIOPreRoll.PreRollAdListener {

	public final List<String> events = new ArrayList<String>();
	/**
	 * Last ad received; null until onReceiveInterstitial runs.
	 */
	public BFIOInterstitalAd ad;

	public void onInterstitialStarted() {
		events.add("started");
	}

	public void onInterstitialDismissed() {
		events.add("dismissed");
	}

	public void onInterstitialCompleted() {
		events.add("completed");
	}

	public void onInterstitialClicked() {
		events.add("clicked");
	}

	public void onReceiveInterstitial(BFIOInterstitalAd ad) {
		this.ad = ad;
		events.add("received");
	}

	public void onInterstitialFailed(BFIOErrorCode code) {
		events.add("failed " + code);
	}

	public void onPreRollStarted() {
		events.add("started");
	}

	public void onPreRollCompleted() {
		events.add("completed");
	}

	public void onPreRollClicked() {
		events.add("clicked");
	}

	public void onFailed(BFIOErrorCode code) {
		events.add("failed " + code);
	}
}
