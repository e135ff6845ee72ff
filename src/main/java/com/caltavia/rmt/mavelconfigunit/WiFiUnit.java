/*
 * Holds the system WifiManager for the app and turns a plug's security number into its name.
 */
package com.caltavia.rmt.mavelconfigunit;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi, and the names of the security types a plug reports for a network.
 */
public class WiFiUnit {

	/**
	 * Indexed by WlanInfo.security: 0 open. Other values have no name.
	 */
	private static final String[] SECURITY_NAME = {"NONE", "WEP", "WPA", "WPA2", "WPA/WPA2"};

	private WifiManager mWifiManager;

	public WiFiUnit(Context context) {
		// Uses the application context so the manager holds no reference to an Activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	public String getSecurityName(int security) {
		// Out-of-range values such as -1 or 5 give "" rather than an exception.
		if (security >= 0 && security < SECURITY_NAME.length) {
			return SECURITY_NAME[security];
		}
		return "";
	}
}
