/*
 * Each setting has a key constant and a get/put pair on one SharedPreferences, and every put opens
 * an editor, writes one value and commits synchronously. The tariff is stored twice, as a float
 * for arithmetic and as the text the user typed. Because the two puts are separate, a caller must
 * write both to keep them in step.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, in their own private preferences file. Defaults: tariff 0.8 per kWh,
 * carbon 0.5 kg per kWh, language "en", notifications on, firmware version 0 (none announced).
 */
public class SettingUnit {

	private static final String CURRENCY = "currency";
	private static final String TARIFF_RATE = "tariff_rate";
	private static final String TARIFF_RATE_STRING = "tariff_rate_string";
	private static final String CARBON_RATIO = "carbon_ratio";
	private static final String LANGUAGE = "language";
	private static final String NOTIFICATIONS = "notifications";
	private static final String DEVICE_REMOTE_VERSION = "device_remote_version";
	private SharedPreferences mSetting;

	public SettingUnit(Context context) {
		mSetting = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
	}

	public String getCurrencyValue() {
		// Defaults to the euro sign.
		return mSetting.getString(CURRENCY, "\u20ac");
	}

	public void putCurrencyValue(String currency) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putString(CURRENCY, currency);
		editor.commit();
	}

	public float getTariffRate() {
		// A value stored under this key as another type makes getFloat throw ClassCastException.
		return mSetting.getFloat(TARIFF_RATE, 0.8f);
	}

	public void putTariffRate(float tariffRate) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putFloat(TARIFF_RATE, tariffRate);
		editor.commit();
	}

	/**
	 * The tariff as the user typed it, e.g. "0,8".
	 */
	public String getTariffRateString() {
		// Default matches the float default, in text form.
		return mSetting.getString(TARIFF_RATE_STRING, "0.8");
	}

	public void putTariffRateString(String tariffRate) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putString(TARIFF_RATE_STRING, tariffRate);
		editor.commit();
	}

	public float getCarbonRatio() {
		// kWh times this gives kg of carbon, e.g. 10 kWh gives 5 kg with the default.
		return mSetting.getFloat(CARBON_RATIO, 0.5f);
	}

	public void putCarbonRatio(float carbonRatio) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putFloat(CARBON_RATIO, carbonRatio);
		editor.commit();
	}

	/**
	 * Never null: en, de, es, it, fr, pt, el, zh, zh_TW or iw.
	 */
	public String getLanguageValue() {
		return mSetting.getString(LANGUAGE, "en");
	}

	public void putLanguageValue(String language) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putString(LANGUAGE, language);
		editor.commit();
	}

	public boolean getNotificationsValue() {
		return mSetting.getBoolean(NOTIFICATIONS, true);
	}

	public void putNotificationsValue(boolean notifications) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putBoolean(NOTIFICATIONS, notifications);
		editor.commit();
	}

	/**
	 * The newest plug firmware number the user has been told about.
	 */
	public int getDeviceRemoteVersion() {
		// 0 until a version has been stored.
		return mSetting.getInt(DEVICE_REMOTE_VERSION, 0);
	}

	public void putDeviceRemoteVersion(int version) {
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putInt(DEVICE_REMOTE_VERSION, version);
		editor.commit();
	}
}
