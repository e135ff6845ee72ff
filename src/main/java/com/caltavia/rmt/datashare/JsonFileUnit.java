/*
 * Holds the JSON key names and the screen-size keys that JsonAndDBUnit uses both to write and to
 * read the shared files. A key must stay the same on both sides, because import reads each field
 * with get calls that throw when the key is missing.
 */
package com.caltavia.rmt.datashare;

public class JsonFileUnit {
	/**
	 * Key names inside the one-object array written to the phone_dpi file.
	 */
	public static final String WINDOW_HEIGHT="window_h";//屏幕的高
	public static final String WINDOW_WIDTH="window_w";//屏幕的宽
	/**
	 * Read back with getLong, so the group id must be written as a number.
	 */
	public static String ID = "id";
	// ---------------ManageDevice---------------
	public static String MAC="mac";
	public static String TYPE="type";
	public static String NAME="name";
	public static String PASSWORD="password";
	public static String LOCK="lock";
	public static String NEW="new";
	public static String PUBLIC_KEY="publicKey";
	public static String LONGITUDE="longitude";
	public static String LATITUDE="latitude";
	public static String SUB_DEVICE="subDevice";
	public static String TERMINAL_ID="terminalId";
	public static String DATAONE="dataOne";
	public static String DATATWO="dataTwo";
	public static String DATATHREE="dataThree";
	public static String VERSIONS="versions";
	public static String BACK_GROUND="background";
	public static String ORDER="order";
	public static String FOLDER_ID="folderId";
	//--------------GroupContent---------------
	public static String GROUP_ID="groupId";		
	public static String DEVICE_MAC="deviceMac";		
	public static String ACTION="action";	
	public static String DELAY="delay";
	public static String ICON="icon";
	
}
