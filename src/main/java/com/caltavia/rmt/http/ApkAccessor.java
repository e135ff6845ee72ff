/*
 * Adds nothing to DownloadAccessor; downloads run through its execute and stop.
 */
package com.caltavia.rmt.http;

import android.content.Context;

/**
 * Downloads the app's update APK; see DownloadAccessor.
 */
public class ApkAccessor extends DownloadAccessor {

	public ApkAccessor(Context context) {
		super();
	}
}
