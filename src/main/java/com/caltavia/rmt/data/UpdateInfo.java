/*
 * Plain holder that Gson fills through its private fields. It has only getters, so every value
 * comes from the parsed JSON, and a missing key leaves 0 or null.
 */
package com.caltavia.rmt.data;

/**
 * The app update notice, read by Gson from the update file: {"version":..,"updates":..,"url":..}.
 */
public class UpdateInfo {

	/** Version code of the app on offer. */
	private int version;

	/** Text shown to the user. */
	private String updates;

	/** Where the APK is downloaded from. */
	private String url;

	public int getVersion() {
		return version;
	}

	public String getUpdates() {
		return updates;
	}

	public String getUrl() {
		return url;
	}
}
