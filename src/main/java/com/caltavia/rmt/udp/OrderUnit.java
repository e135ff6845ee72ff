/*
 * Command codes and strings, plus the values for a device's net state and lock flag.
 */
package com.caltavia.rmt.udp;

public class OrderUnit {

	public static final String GET_HTTP_SERVER = "1200";

	public static final String GET_HTTP_SERVER_RES = "1300";

	public static final short OLD_EDIT_NAME = 0x08;

	public static final short RM1_SEND_CODE = 0x65;

	public static final short GET_V1_VERSION = 0x74;
	
	public static final short RM1_INTO_STUDY = 0x66;

	public static final short RM1_QUERY_STUDY_CODE = 0x67;

	public static final String DEVICE_TYPE_REMOTE = "01000000";

	/**
	 * Compared with getDeviceNetState; LoginUnit polls a resetting device only when it is
	 * MODULE_LOCAL.
	 */
	public static final int MODULE_LOCAL = 1;
	public static final int MODULE_REMOTE = 2;
	public static final int MODULE_OFFLINE = 3;

	public static final int DEVICE_LOCK_ON = 1;
	public static final int DEVICE_LOCK_OFF = 0;

}
