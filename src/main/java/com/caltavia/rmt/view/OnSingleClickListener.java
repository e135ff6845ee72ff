/*
 * Subclasses put their action in doOnClick; onClick filters clicks by elapsedRealtime, which
 * wall-clock changes do not move.
 */
package com.caltavia.rmt.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click and ignores further clicks on it within
 * MIN_CLICK_INTERVAL ms, e.g. a double tap on a back button acts once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 500;
	/**
	 * Starting at minus the interval lets the first click pass even just after boot, when
	 * elapsedRealtime is near 0.
	 */
	private long lastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void doOnClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Measured from the last click that passed: clicks at 1000, 1300 and 1600 ms run the first
		// and the third.
		if (now - lastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		lastClickTime = now;
		doOnClick(v);
	}
}
