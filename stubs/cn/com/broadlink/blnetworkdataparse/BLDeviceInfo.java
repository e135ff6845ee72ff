// Stand-in for the plug SDK (written from how the app calls it): rename and lock; deviceName is UTF-8 "name/location".
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLDeviceInfo implements Serializable {
	public int deviceLock;
	public byte[] deviceName;
}
