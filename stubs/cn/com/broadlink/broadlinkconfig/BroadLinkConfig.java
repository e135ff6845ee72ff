// Stand-in for the plug SDK (written from how the app calls it): Wi-Fi configuration. A
// configuration with an SSID adds a new simulated plug (SimPlug, relay off, 60 W load) and answers
// 0 about 1.5 s later on the main thread; without an SSID it answers 1. The nearby networks are
// those the phone's WifiManager reports; security 0 open, 1 WEP, 2 WPA, 3 WPA2,
// 4 WPA/WPA2 (the order of WiFiUnit's names).
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import cn.com.broadlink.blnetworkdataparse.SimPlug;

public class BroadLinkConfig {
	private Context mContext;
	private BroadLinkConfigResultListener mConfigListener;
	private BroadLinkAPScanResultListener mScanListener;

	public BroadLinkConfig(Context context) {
		mContext = context;
	}

	public void setSmartConfgiCallbackListener(BroadLinkConfigResultListener listener) {
		mConfigListener = listener;
	}

	public void setAPScanResultListener(BroadLinkAPScanResultListener listener) {
		mScanListener = listener;
	}

	/**
	 * Only the SSID is used in this stub: the password and timeout are ignored, and any non-empty
	 * SSID adds a plug. The SDK's smart configuration instead hands the Wi-Fi password to the plug
	 * so it can join the network.
	 */
	public void BroadLinkSmartconfigV2(byte[] ssid, byte[] password, int timeout) {
		join(ssid);
	}

	public void BroadLinkAPConfig(byte[] ssid, byte[] password, int encryptionType, int p4, byte[] p5, byte[] p6, byte[] p7, byte[] p8, byte[] p9, int p10, int p11) {
		join(ssid);
	}

	private void join(final byte[] ssid) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				int result = 1;
				if (ssid != null && ssid.length > 0) {
					SimPlug.add(mContext, "Plug", 60, 0);
					result = 0;
				}
				if (mConfigListener != null) {
					mConfigListener.configResultCallBack(result);
				}
			}
		}, 1500);
	}

	public void getNearbyAPList(int count, int timeout) {
		final APScanResult result = new APScanResult();
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		for (ScanResult scanResult : wifiManager.getScanResults()) {
			String capabilities = String.valueOf(scanResult.capabilities);
			WlanInfo wlanInfo = new WlanInfo();
			wlanInfo.ssid = scanResult.SSID;
			boolean wpa = capabilities.contains("WPA-"), wpa2 = capabilities.contains("WPA2") || capabilities.contains("RSN");
			wlanInfo.security = wpa && wpa2 ? 4 : wpa2 ? 3 : wpa ? 2 : capabilities.contains("WEP") ? 1 : 0;
			wlanInfo.rssi = -scanResult.level;
			result.wlanList.add(wlanInfo);
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (mScanListener != null) {
					mScanListener.apScanResultCallback(result);
				}
			}
		}, 1000);
	}
}
