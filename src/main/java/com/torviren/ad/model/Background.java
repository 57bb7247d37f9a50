package com.torviren.ad.model;

import java.io.Serializable;

/**
 * Background image of an interactive ad's exit screen for one orientation.
 */
public class Background implements Serializable {

	/**
	 * Serializable because the ad is passed to its screen as a serializable intent extra.
	 */
	private static final long serialVersionUID = 1L;
	private int width;
	private int height;
	private String src;

	public Background(int width, int height, String src) {
		this.width = width;
		this.height = height;
		this.src = src;
	}

	public String getSrc() {
		return src;
	}
}
