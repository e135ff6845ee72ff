/*
 * CommonUnit's year, month and elapsed-days helpers all go through at, which adds one static
 * offset to the time they are given, so they answer as if the clock had been moved to the chosen
 * day and kept running. set computes that offset once against the current time, and the resetter
 * zeroes it after each test so a shifted day never carries into the next one.
 */
package com.caltavia.rmt;

import com.caltavia.rmt.common.CommonUnit;

import java.util.Calendar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Moves the date that the app reads through CommonUnit (this year, this month and the days of it
 * already over) to the day a test sets; the clock runs on from there. A test names it in
 * {@code @Config(shadows = ShadowToday.class)}.
 */
@Implements(value = CommonUnit.class, isInAndroidSdk = false)
public class ShadowToday {
	private static long offset;

	/** From now on the app's today is this day (month 0-11, as Calendar counts), from noon on. */
	public static void set(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(year, month, day, 12, 0, 0);
		offset = c.getTimeInMillis() - now;
	}

	private static Calendar at(long mill) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mill + offset);
		return c;
	}

	@Implementation
	protected static int getYearByMill(long mill) {
		return at(mill).get(Calendar.YEAR);
	}

	@Implementation
	protected static int getMonthByMill(long mill) {
		return at(mill).get(Calendar.MONTH) + 1;
	}

	@Implementation
	protected static int getThisMonthClearDays() {
		// A set day of 15 gives 14, and the first of a month gives 0.
		return at(System.currentTimeMillis()).get(Calendar.DAY_OF_MONTH) - 1;
	}

	@Resetter
	public static void reset() {
		offset = 0;
	}
}
