/*
 * Turns each local broadcast about a shown interstitial into one call on the subclass, chosen by
 * the intent's action.
 */
package com.torviren.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the interstitial's lifecycle broadcasts sent by BFIOActivity and calls the method that
 * matches the action.
 */
public abstract class BFIOBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An action other than the four is ignored. The callbacks are package-private, so only
		// classes in this package can implement them.
		if (BFIOActivity.ACTION_INTERSTITIAL_SHOW.equals(action))
			onInterstitialStarted();
		else if (BFIOActivity.ACTION_INTERSTITIAL_DISMISS.equals(action))
			onInterstitialDismissed();
		else if (BFIOActivity.ACTION_INTERSTITIAL_COMPLETED.equals(action))
			onInterstitialCompleted();
		else if (BFIOActivity.ACTION_INTERSTITIAL_CLICKED.equals(action))
			onInterstitialClicked();
	}

	abstract void onInterstitialStarted();

	abstract void onInterstitialDismissed();

	abstract void onInterstitialCompleted();

	abstract void onInterstitialClicked();
}
