/*
 * A plain holder of the three values; nothing here checks them.
 */
package com.caltavia.rmt.mavelconfigunit;

/**
 * The network a plug is to join: name, password and security type (WlanInfo.security).
 */
public class ConfigWiFiInfo {

	private String SSID;
	private String password;
	/**
	 * Uses the same numbering as WiFiUnit.getSecurityName: 3 names "WPA2" and 0 an open network.
	 */
	private int encryptionType;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(int encryptionType) {
		this.encryptionType = encryptionType;
	}
}
