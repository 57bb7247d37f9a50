/*
 * Wraps one integer position, pos, set only by the constructor.
 */
package com.solrotro.am.model;

public class LikedRadio {

	public int pos;
	
	public LikedRadio (int pos) {
		this.pos = pos;
	}
	
}
