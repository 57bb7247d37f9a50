package com.solrotro.am;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

/**
 * Splash Activity, shows the splash image for a short delay and then opens the station list
 */
public class SplashActivity extends Activity {

	/**
	 * Sleep delay for image display only
	 */
	public static final long SLEEP_TIME = 2500;
	private AutoNextActivity sleepThread;

	Intent launchContent;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		sleepThread = new AutoNextActivity();
		// From API 11 a plain execute() runs tasks one at a time on a shared thread. The
		// thread-pool executor keeps this delay from waiting behind other queued tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sleepThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sleepThread.execute();
		}
	}

	/**
	 * Starts content Activity
	 */
	public void goToContentActivity() {
		launchContent = new Intent(SplashActivity.this, StationList.class);
		// Both flags are set before the list opens, so the next screens may show ads.
		StationList.canShowAds = true;
		MainActivity.showVideoAds = true;
		startActivity(launchContent);
		// Finishing removes the splash from the back stack, so Back from the station list does not
		// return to it.
		finish();
	}

	/**
	 * AsyncTask that will just delay for some time in background
	 */
	public class AutoNextActivity extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// An interrupted sleep only cuts the delay short; the station list still opens
				// afterwards.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			goToContentActivity();
		}
	}
}
