package com.torviren.ad.model;

import java.io.Serializable;
import java.util.List;

/**
 * One action of an interactive ad: its type ("CA" for a call), label, target, icon and the
 * tracking URLs sent when it is tapped.
 */
public class InteractiveElement implements Serializable {

	/**
	 * The ad model goes into an intent extra whole, so every field has to serialize.
	 */
	private static final long serialVersionUID = 1L;
	private String type;
	private String text;
	private String actionUrl;
	private String iconUrl;
	/**
	 * The declared type is List, but the list held at run time must be Serializable, such as an
	 * ArrayList, or serializing the ad fails.
	 */
	private List<String> tracking;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<String> getTracking() {
		return tracking;
	}

	public void setTracking(List<String> tracking) {
		this.tracking = tracking;
	}
}
