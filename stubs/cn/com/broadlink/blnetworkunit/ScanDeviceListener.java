// Stand-in for the plug SDK (written from how the app calls it): discovery callback.
package cn.com.broadlink.blnetworkunit;

public interface ScanDeviceListener {
	void deviceInfoCallBack(ScanDevice scanDevice);
}
