/*
 * Global static values with no initial values here: the ints read 0 and the paths null until they
 * are assigned.
 */
package com.caltavia.rmt.common;

/**
 * Screen sizes in pixels and the app's folders. CaltaviaApplication.start() fills them, except
 * TITLE_HEIGHT, which TitleActivity.saveTitleHeight() sets.
 */
public class Settings {

	public static int P_HEIGHT;
	public static int P_WIDTH;
	public static int STATUS_HEIGHT;
	public static int TITLE_HEIGHT;

	public static String BASE_PATH;
	public static String TEMP_PATH;
	public static String CACHE_PATH;
	public static String SHARED_PATH;
	public static String DEVICE_ICON_PATH;
	public static String GROUP_ICON_PATH;
}
