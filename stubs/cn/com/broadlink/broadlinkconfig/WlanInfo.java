// Stand-in for the plug SDK (written from how the app calls it): a network; security 0 = open, rssi positive (-dBm).
package cn.com.broadlink.broadlinkconfig;

public class WlanInfo {
	public String ssid;
	public int security;
	public int rssi;
}
