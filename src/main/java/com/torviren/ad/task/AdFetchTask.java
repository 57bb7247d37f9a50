/*
 * Fetches an ad on a background thread and hands the outcome to an InterstitialListener on the
 * main thread. doInBackground downloads and parses the reply into an AdFetchResult holding either
 * an ad or an error code, and onPostExecute turns that into exactly one listener call.
 */
package com.torviren.ad.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.http.APIManager;
import com.torviren.ad.http.AdFetchResult;
import com.torviren.ad.http.ParseUtils;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.utils.Utils;

public class AdFetchTask extends AsyncTask<String, Void, AdFetchResult> {

	BFIOInterstitial.InterstitialListener listener;
	Context context;
	String url;

	public AdFetchTask(BFIOInterstitial.InterstitialListener listener, Context context,
			String url) {
		this.listener = listener;
		this.context = context;
		this.url = url;
	}

	@Override
	protected AdFetchResult doInBackground(String... arg0) {
		// The URL given to the constructor is used; arguments passed to execute are ignored.
		AdFetchResult result = new AdFetchResult();
		try { 
			if (Utils.isOnline(context)) {
				String response = APIManager.fetchFromUrl(url);
				BFIOInterstitalAd ad = ParseUtils.parseJSON(response, context.getResources().getDisplayMetrics().densityDpi);
				result.setAdResponse(ad);
			} else {
				result.setError(BFIOErrorCode.SERVER_ERROR);
			}
		} catch (Exception e) {
			// Any exception from fetching or parsing ends here as INTERNAL_ERROR, while being
			// offline yields SERVER_ERROR instead.
			result.setError(BFIOErrorCode.INTERNAL_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AdFetchResult result) {
		// A null error means doInBackground set the ad.
		if (result.getError() == null) {
			switch (result.getAdResponse().getResult()) {
			case FAIL:
				listener.onInterstitialFailed(BFIOErrorCode.NO_FILL);
				break;
			case OK:
				listener.onReceiveInterstitial(result.getAdResponse());
				break;
			}
		} else {
			listener.onInterstitialFailed(result.getError());
		}
	}
}
