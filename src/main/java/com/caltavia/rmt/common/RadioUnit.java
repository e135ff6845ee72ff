/*
 * Each radio group has its own int key in "radio_selected_file", and each get/put pair uses the
 * same literal key. Every put goes through putInt, so a single write path commits all changes.
 * Appliance and group screens keep separate "now" and "history" choices, so changing one screen
 * does not change the other.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The radio choices last made on the energy screens, each 0 until chosen. Units: 0 power, 1 cost,
 * 2 carbon. Periods: 0 yesterday, then week/daily, month/weekly, year/monthly.
 */
public class RadioUnit {

	private SharedPreferences mRadio;

	public RadioUnit(Context context) {
		mRadio = context.getSharedPreferences("radio_selected_file", Context.MODE_PRIVATE);
	}

	/**
	 * A new editor per value, committed synchronously on the calling thread before the method
	 * returns.
	 */
	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = mRadio.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getApplianceNowUnitSelected() {
		// Values are not range-checked; whatever was last put is returned.
		return mRadio.getInt("appliance_now_unit", 0);
	}

	public void putApplianceNowUnitSelected(int selected) {
		putInt("appliance_now_unit", selected);
	}

	public int getApplianceNowConsumptionSelected() {
		return mRadio.getInt("appliance_now_consumption", 0);
	}

	public void putApplianceNowConsumptionSelected(int selected) {
		putInt("appliance_now_consumption", selected);
	}

	public int getApplianceHistoryUnitSelected() {
		// History choices use their own keys, separate from the now choices above.
		return mRadio.getInt("appliance_history_unit", 0);
	}

	public void putApplianceHistoryUnitSelected(int selected) {
		putInt("appliance_history_unit", selected);
	}

	public int getApplianceHistoryConsumptionSelected() {
		return mRadio.getInt("appliance_history_consumption", 0);
	}

	public void putApplianceHistoryConsumptionSelected(int selected) {
		putInt("appliance_history_consumption", selected);
	}

	public int getGroupNowUnitSelected() {
		// Group screens keep keys apart from the appliance screens, so the two remember different
		// choices.
		return mRadio.getInt("group_now_unit", 0);
	}

	public void putGroupNowUnitSelected(int selected) {
		putInt("group_now_unit", selected);
	}

	public int getGroupNowConsumptionSelected() {
		return mRadio.getInt("group_now_consumption", 0);
	}

	public void putGroupNowConsumptionSelected(int selected) {
		putInt("group_now_consumption", selected);
	}

	public int getGroupHistoryUnitSelected() {
		return mRadio.getInt("group_history_unit", 0);
	}

	public void putGroupHistoryUnitSelected(int selected) {
		putInt("group_history_unit", selected);
	}

	public int getGroupHistoryConsumptionSelected() {
		return mRadio.getInt("group_history_consumption", 0);
	}

	public void putGroupHistoryConsumptionSelected(int selected) {
		putInt("group_history_consumption", selected);
	}

	public int getCompareUnitSelected() {
		// The compare screen stores a unit and a period, indexed as in the class comment.
		return mRadio.getInt("compare_unit", 0);
	}

	public void putCompareUnitSelected(int selected) {
		putInt("compare_unit", selected);
	}

	public int getComparePeriodSelected() {
		return mRadio.getInt("compare_period", 0);
	}

	public void putComparePeriodSelected(int selected) {
		putInt("compare_period", selected);
	}
}
