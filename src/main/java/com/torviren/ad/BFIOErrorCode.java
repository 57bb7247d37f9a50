package com.torviren.ad;

/**
 * Why an ad request failed: a missing app key or ad unit, a failure while fetching or parsing, no
 * network, or a server answer without an ad.
 */
public enum BFIOErrorCode {
	ID_NOT_FOUND,
	INTERNAL_ERROR,
	SERVER_ERROR,
	/**
	 * The player only logs these codes; no code here acts on a particular value.
	 */
	NO_FILL
}
