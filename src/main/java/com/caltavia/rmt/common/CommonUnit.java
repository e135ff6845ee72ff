/*
 * Stateless helpers used across the screens: toasts, network checks, version and pixel conversion,
 * number formatting, and date arithmetic on java.util.Calendar. Each date method builds its own
 * Calendar from Calendar.getInstance(), clears it before setting fields, and shifts months by one
 * on the way in and out. The week-of-year methods all go through firstWeekOffset, so getWeek and
 * the first-day and last-day methods agree on where each week starts.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers. Dates are in the phone's time zone and months run 1-12. Weekdays run 0 Sunday
 * to 6 Saturday; weeks of the year start on Monday, and the week holding 1 January is week 1.
 * A device weeks array runs Monday to Sunday, a phone one Sunday to Saturday.
 */
public class CommonUnit {

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Equal content; two nulls are equal.
	 */
	public static boolean checkByteArrayEqual(byte[] one, byte[] two) {
		return java.util.Arrays.equals(one, two);
	}

	/**
	 * Whether any network is connected.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no active network.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo(TYPE_WIFI) is null on a device without wifi.
		return info != null && info.isConnected();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get an empty string rather than null when the lookup fails.
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 3 dp at density
		// 1.5 is 4.5, which gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Rounded half up to 3 decimals, e.g. 1.23456 gives 1.235.
	 */
	public static float formatFloatDec3(float value) {
		// Float.toString gives the shortest decimal form, so rounding works on the printed digits
		// rather than the binary value; the result is a float again.
		return new BigDecimal(Float.toString(value)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String formatStringDec2(float value) {
		// Uses the default locale, so the decimal separator can be a comma, e.g. "1,50".
		return String.format("%.2f", value);
	}

	public static String formatStringDec0(float value) {
		// Formatter rounds half up, so 2.5 gives "3".
		return String.format("%.0f", value);
	}

	/**
	 * "HH:MM", e.g. 7, 5 gives "07:05".
	 */
	public static String toTime(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	private static Calendar calendar(long mill) {
		// A new instance per call, because Calendar is mutable and shared use would leak fields
		// between calls.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mill);
		return calendar;
	}

	public static int getYearByMill(long mill) {
		return calendar(mill).get(Calendar.YEAR);
	}

	public static int getMonthByMill(long mill) {
		// Calendar months run 0-11, so the +1 gives 1-12.
		return calendar(mill).get(Calendar.MONTH) + 1;
	}

	public static int getDayByMill(long mill) {
		return calendar(mill).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourByMill(long mill) {
		return calendar(mill).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinByMill(long mill) {
		return calendar(mill).get(Calendar.MINUTE);
	}

	public static int getSecByMill(long mill) {
		return calendar(mill).get(Calendar.SECOND);
	}

	/**
	 * Today at hour:min:00.
	 */
	public static long changeDataToMill(int hour, int min) {
		Calendar calendar = Calendar.getInstance();
		return changeDataToMill(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), hour, min, 0);
	}

	public static long changeDataToMill(int year, int month, int day, int hour, int min) {
		return changeDataToMill(year, month, day, hour, min, 0);
	}

	public static long changeDataToMill(int year, int month, int day, int hour, int min, int sec) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets the milliseconds, which set() would leave at the current value. Fields
		// are lenient, so month 13 rolls into January of the next year.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, min, sec);
		return calendar.getTimeInMillis();
	}

	/**
	 * Today's weekday, 0 Sunday to 6 Saturday.
	 */
	public static int getWeekByDate() {
		// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, hence the -1.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Weekday of that date, 0 Sunday to 6 Saturday.
	 */
	public static int getWeekDayByDate(int year, int month, int day) {
		return changeToCalendar(year, month, day).get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static Calendar changeToCalendar(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar;
	}

	/**
	 * Days from the Monday starting week 1 to 1 January: 0 when 1 January is a Monday, 6 when it
	 * is a Sunday.
	 */
	private static int firstWeekOffset(int year) {
		// E.g. a Wednesday is DAY_OF_WEEK 4, and (4 + 5) % 7 = 2, so week 1 starts two days before
		// 1 January, on a Monday in December.
		return (changeToCalendar(year, 1, 1).get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/**
	 * Week of the year, counted within that year: the last days of December stay in the old
	 * year's numbering (52 or 53) even when their week runs into January.
	 */
	public static int getWeek(int year, int month, int day) {
		int dayOfYear = changeToCalendar(year, month, day).get(Calendar.DAY_OF_YEAR);
		// E.g. in a year starting on a Wednesday (offset 2), 2 January gives (1 + 2) / 7 + 1 = 1,
		// and 6 January, a Monday, gives (5 + 2) / 7 + 1 = 2.
		return (dayOfYear - 1 + firstWeekOffset(year)) / 7 + 1;
	}

	public static int getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getWeek(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The Monday (dayOffset 0) to Sunday (6) of a week of the year.
	 */
	private static Calendar getDayOfTheWeek(int year, int week, int dayOffset) {
		Calendar calendar = changeToCalendar(year, 1, 1);
		// Steps back from 1 January to week 1's Monday, then forward by whole weeks. add rolls
		// across years, e.g. week 1, offset 0, in a year starting on a Wednesday gives 30
		// December.
		calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 - firstWeekOffset(year) + dayOffset);
		return calendar;
	}

	public static int getFirstDayOfTheWeekByYearAndWeek(int year, int week) {
		// Day of month only; it can belong to the previous month or year.
		return getDayOfTheWeek(year, week, 0).get(Calendar.DAY_OF_MONTH);
	}

	public static int getLastDayOfTheWeekByYearAndWeek(int year, int week) {
		return getDayOfTheWeek(year, week, 6).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Month (1-12) of the week's Sunday.
	 */
	public static int getLastDayMonthOfTheWeekByYearAndWeek(int year, int week) {
		// Lets a caller tell when a week's Sunday falls in the next month.
		return getDayOfTheWeek(year, week, 6).get(Calendar.MONTH) + 1;
	}

	/**
	 * Days of this month already over, 0 on the 1st.
	 */
	public static int getThisMonthClearDays() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	}

	/**
	 * Days of this year already over, 0 on 1 January.
	 */
	public static int getThisYearDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
	}

	/**
	 * Number of days in that month.
	 */
	public static int getMonthClearDays(int year, int month) {
		// Accounts for leap years: February gives 29 or 28.
		return changeToCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Today plus days as "yyyy-M-d".
	 */
	public static String dateAdd(int days) {
		// Month and day are not zero-padded, so the third of a month reads as 3, not 03.
		return new SimpleDateFormat("yyyy-M-d", Locale.US).format(dateAddTwo(days));
	}

	public static Date dateAddTwo(int days) {
		Calendar calendar = Calendar.getInstance();
		// days may be negative; add rolls across months and years.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Device order Monday..Sunday to phone order Sunday..Saturday.
	 */
	public static int[] getNewWeeksFromDeviceToPhone(int[] deviceWeeks) {
		int[] phoneWeeks = new int[7];
		// Device Sunday (index 6) moves to phone index 0, and device Monday to Saturday (0-5)
		// shift up one; the input needs at least 7 entries.
		phoneWeeks[0] = deviceWeeks[6];
		for (int i = 1; i < 7; i++) {
			phoneWeeks[i] = deviceWeeks[i - 1];
		}
		return phoneWeeks;
	}

	public static int[] getNewWeeksFromPhoneToDevice(int[] phoneWeeks) {
		int[] deviceWeeks = new int[7];
		// Inverse of getNewWeeksFromDeviceToPhone: phone Monday to Saturday (1-6) move down to
		// 0-5, and phone Sunday goes last.
		for (int i = 0; i < 6; i++) {
			deviceWeeks[i] = phoneWeeks[i + 1];
		}
		deviceWeeks[6] = phoneWeeks[0];
		return deviceWeeks;
	}
}
