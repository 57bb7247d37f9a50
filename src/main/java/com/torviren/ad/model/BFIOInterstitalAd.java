/*
 * Holds one parsed interstitial ad: the result and timing values, lists of media and tracking URLs
 * for each playback event, and optional interactive elements with portrait and landscape
 * backgrounds. The getters hand out the stored lists themselves, and ParseUtils uses this to
 * append interactive elements after construction.
 */
package com.torviren.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BFIOInterstitalAd implements Serializable{

	private static final long serialVersionUID = 1L;
	private ResultType result;
	private int duration;
	/**
	 * Each list starts empty, so the three-argument constructor yields an ad whose list getters
	 * return empty lists rather than null.
	 */
	private List<String> mediaFiles = new ArrayList<>();
    private List<String> impression = new ArrayList<>();
    private List<String> clickThrough = new ArrayList<>();
    private List<String> clickTracking = new ArrayList<>();
    private List<String> start = new ArrayList<>();
    private List<String> firstQuartile = new ArrayList<>();
    private List<String> midPoint = new ArrayList<>();
    private List<String> thirdQuartile = new ArrayList<>();
    private List<String> complete = new ArrayList<>();
    private boolean isInteractive;
    private List<InteractiveElement> interactiveElements = new ArrayList<>();
    /**
     * Both backgrounds stay null unless set after construction; ParseUtils sets them only for
     * interactive ads.
     */
    private Background backgroundPortrait;
    private Background backgroundLandscape;
    
	public int getDelay() {
		return delay;
	}

	/**
	 * Filled from CloseDelay by ParseUtils, which uses 5 when that field is missing.
	 */
	private int delay;
	public BFIOInterstitalAd(ResultType result, int duration, int delay) {
		this.result = result;
		this.duration = duration;
		this.delay = delay;
	}
	
	/**
	 * Stores the given lists as they are in place of the empty defaults; the interactive flag, the
	 * elements and the backgrounds are not taken here and are set through their setters.
	 */
	public BFIOInterstitalAd(ResultType result, int duration, int delay, List<String> mediaFiles,
			List<String> impressionTracking, List<String> clickThrough,
			List<String> clickTracking, List<String> start,
			List<String> firstQuartile, List<String> midPoint,
			List<String> thirdQuartile, List<String> complete) {
		this.result = result;
		this.delay = delay;
		this.duration = duration;
		this.mediaFiles = mediaFiles;
		this.impression = impressionTracking;
		this.clickThrough = clickThrough;
		this.clickTracking = clickTracking;
		this.start = start;
		this.firstQuartile = firstQuartile;
		this.midPoint = midPoint;
		this.thirdQuartile = thirdQuartile;
		this.complete = complete;
	}

	public List<String> getMediaFiles() {
		return mediaFiles;
	}

	public List<String> getClickThrough() {
		return clickThrough;
	}

	public List<String> getClickTracking() {
		return clickTracking;
	}

	public List<String> getStart() {
		return start;
	}

	public List<String> getFirstQuartile() {
		return firstQuartile;
	}

	public List<String> getMidPoint() {
		return midPoint;
	}

	public List<String> getThirdQuartile() {
		return thirdQuartile;
	}

	public List<String> getComplete() {
		return complete;
	}

	public ResultType getResult() {
		return result;
	}

	public int getDuration() {
		return duration;
	}
	
	/**
	 * A missing or unknown Result string maps to FAIL in ParseUtils.getResultType, and AdFetchTask
	 * reports FAIL as NO_FILL.
	 */
	public enum ResultType {
		FAIL,
		OK
	}
	
	public List<String> getImpression() {
		return impression;
	}

	public boolean isInteractive() {
		return isInteractive;
	}

	public void setInteractive(boolean isInteractive) {
		this.isInteractive = isInteractive;
	}

	/**
	 * Returns the live list, so adding to it changes this ad; ParseUtils fills it this way.
	 */
	public List<InteractiveElement> getInteractiveElements() {
		return interactiveElements;
	}

	public Background getBackgroundPortrait() {
		return backgroundPortrait;
	}

	public void setBackgroundPortrait(Background backgroundPortrait) {
		this.backgroundPortrait = backgroundPortrait;
	}

	public Background getBackgroundLandscape() {
		return backgroundLandscape;
	}

	public void setBackgroundLandscape(Background backgroundLandscape) {
		this.backgroundLandscape = backgroundLandscape;
	}
}
