/*
 * Finds a device by MAC in the application's shared device list, returning the first match or null
 * when nothing matches.
 */
package com.caltavia.rmt.udp;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.db.data.ManageDevice;

public class DeviceUit {

	public synchronized static ManageDevice getDeviceByMac(String mac) {
		int i = 0;
	
		for (i = 0; i < CaltaviaApplication.allDeviceList.size(); i++) {
			if (CaltaviaApplication.allDeviceList.get(i).getDeviceMac()
					.equals(mac)) {
				return CaltaviaApplication.allDeviceList.get(i);
			}
		}
		return null;

	}

}
