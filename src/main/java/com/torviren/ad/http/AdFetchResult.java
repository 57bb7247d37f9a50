package com.torviren.ad.http;

import com.torviren.ad.BFIOErrorCode;
import com.torviren.ad.model.BFIOInterstitalAd;

/**
 * Outcome of one ad fetch: the parsed ad, or the error that stopped it.
 */
public class AdFetchResult {

	/**
	 * A plain holder: nothing here stops both fields from being set, or both from being null.
	 */
	private BFIOErrorCode error;
	private BFIOInterstitalAd adResponse;

	public BFIOErrorCode getError() {
		return error;
	}

	public void setError(BFIOErrorCode error) {
		this.error = error;
	}

	public BFIOInterstitalAd getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(BFIOInterstitalAd adResponse) {
		this.adResponse = adResponse;
	}
}
