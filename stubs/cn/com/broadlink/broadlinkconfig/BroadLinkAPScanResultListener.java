// Stand-in for the plug SDK (written from how the app calls it): nearby networks callback.
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkAPScanResultListener {
	void apScanResultCallback(APScanResult result);
}
