// Stand-in for the plug SDK (written from how the app calls it): nearby networks.
package cn.com.broadlink.broadlinkconfig;

import java.util.ArrayList;

public class APScanResult {
	public ArrayList<WlanInfo> wlanList = new ArrayList<WlanInfo>();
}
