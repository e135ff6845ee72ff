/*
 * Keeps a single first-launch flag in the private preferences file "app_start_file"; every
 * instance reads and writes the same key, so one putLoadFirst call is seen app-wide.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has been started before. The application and the screens read the
 * same file.
 */
public class AppStartUnit {

	private static final String LOAD_FIRST = "load_first";
	private SharedPreferences mAppStart;

	public AppStartUnit(Context context) {
		mAppStart = context.getSharedPreferences("app_start_file", Context.MODE_PRIVATE);
	}

	/**
	 * True until putLoadFirst has been called.
	 */
	public boolean loadFirst() {
		return mAppStart.getBoolean(LOAD_FIRST, true);
	}

	public void putLoadFirst() {
		SharedPreferences.Editor editor = mAppStart.edit();
		editor.putBoolean(LOAD_FIRST, false);
		// commit writes to disk before returning, so the flag survives an immediate process exit.
		editor.commit();
	}
}
