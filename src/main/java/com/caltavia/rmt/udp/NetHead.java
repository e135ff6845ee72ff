/*
 * Holds the fields of a packet header as hex-digit strings, each set to its default when the
 * object is created. getNetHeadString joins them in a fixed order, and ParseDataUnit reads the
 * same fields back at the matching character offsets.
 */
package com.caltavia.rmt.udp;

public class NetHead {
	
	public String magic = DEFAULT_MAGIC;

	public String client = DEFAULT_CLIENT;

	public String localIp = DEFAULT_IP;

	public String localPort = DEFAULT_PORT;

	public String portUnUser = DEFAULT_PORT_UN_USERRD;

	public String checksum = DEFAULT_CHECKSUM;

	public String status = DEFAULT_STATUS;

	public String device_type = DEFAULT_DEVICE_TYPE;

	public String msg_type = DEFAULT_MSG_TYPE;

	public String sub_device = DEFAULT_SUB_DEVICE;

	public String mac = DEFAULT_MAC;

	/**
	 * The width of each default sets the width its field must keep. A field of any other width
	 * shifts every later offset that ParseDataUnit reads.
	 */
	public static final String DEFAULT_MAGIC = "0000000000000000";
	public static final String DEFAULT_CLIENT = "00000000000000000000000000000000";
	public static final String DEFAULT_IP = "00000000";
	public static final String DEFAULT_PORT = "0000";
	public static final String DEFAULT_PORT_UN_USERRD = "0000";
	public static final String DEFAULT_CHECKSUM = "0000";
	public static final String DEFAULT_STATUS = "0000";
	public static final String DEFAULT_DEVICE_TYPE = "0000";
	public static final String DEFAULT_MSG_TYPE = "0000";
	public static final String DEFAULT_SUB_DEVICE = "0000";
	public static final String DEFAULT_MAC = "000000000000";

	/**
	 * Offsets: magic 0-16, client 16-48, ip 48-56, port 56-64, checksum 64-68, status 68-72,
	 * device type 72-76, message type 76-80, sub device 80-84, mac 84-96. That makes 96 characters
	 * in all.
	 */
	public String getNetHeadString() {
		return "" + magic + client + localIp + localPort + portUnUser
				+ checksum + status + device_type + msg_type + sub_device + mac;
	}
}
