/*
 * Fetches and parses an ad off the main thread and stores either the parsed ad or an error code in
 * an AdFetchResult. onPostExecute then runs on the main thread and tells the video view to start
 * the pre-roll for an OK result, or to fail with NO_FILL. The URL comes from the constructor; the
 * execute arguments are not read.
 */
package com.torviren.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.torviren.ad.BFIOPreRoll.PreRollAdListener;
import com.torviren.ad.http.APIManager;
import com.torviren.ad.http.AdFetchResult;
import com.torviren.ad.http.ParseUtils;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.utils.Utils;

public class PreRollAdFetchTask extends AsyncTask<String, Void, AdFetchResult> {

	PreRollAdListener listener;
	String url;
	Context context;

	VideoViewIO preRoll;

	public PreRollAdFetchTask(PreRollAdListener listener, Context context,
			String url, VideoViewIO videoView) {
		super();
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.preRoll = videoView;
	}

	@Override
	protected AdFetchResult doInBackground(String... urls) {
		AdFetchResult result = new AdFetchResult();
		try {
			// With no network the request is skipped and SERVER_ERROR is recorded.
			if (Utils.isOnline(context)) {
				String response = APIManager.fetchFromUrl(url);
				BFIOInterstitalAd ad = ParseUtils.parseJSON(response,
						context.getResources().getDisplayMetrics().densityDpi);
				result.setAdResponse(ad);
			} else {
				result.setError(BFIOErrorCode.SERVER_ERROR);
			}
		} catch (Exception e) {
			// Any network or parse exception is recorded as INTERNAL_ERROR instead of being
			// thrown.
			result.setError(BFIOErrorCode.INTERNAL_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AdFetchResult result) {
			if (result.getError() == null) {
				// Only FAIL and OK lead to a call; any other result type leaves the video view
				// untouched.
				switch (result.getAdResponse().getResult()) {
				case FAIL:
					preRoll.failed(BFIOErrorCode.NO_FILL, listener);
					break;
				case OK:
					preRoll.startPreRoll(result.getAdResponse(), listener);
					break;
				}
			} else {
				// Every error code is passed on to the video view as NO_FILL.
				preRoll.failed(BFIOErrorCode.NO_FILL, listener);
			}
		
	}
}
