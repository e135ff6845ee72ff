/*
 * Integer codes for two plug device types, plus a separate value named UN_ACTIVATE.
 */
package com.caltavia.rmt.data;

public class DeviceType {

	public static final int CALTAVIA_SP2 = 10013;
	public static final int SP2 = 10001;
	
	public static final int UN_ACTIVATE = 2;
}
