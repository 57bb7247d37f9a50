package com.solrotro.am.model;

/**
 * One station as Gson reads it from the database asset: its name, the drawable name of its logo
 * and the stream URL that the player plays.
 */
public class Radio {

	/**
	 * Gson fills these by field name, so they must keep the names of the asset's JSON keys.
	 */
	private String name;
	private String logo;
	private String url;
	private int image;

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	public void setImage(int image) {
		this.image = image;
	}

	/**
	 * The name, which the list's search filter matches against.
	 */
	@Override
	public String toString() {
		return name;
	}
}
