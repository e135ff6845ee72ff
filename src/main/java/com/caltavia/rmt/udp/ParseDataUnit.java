/*
 * Pulls fields out of hex-string replies. Header fields are read at the fixed character offsets
 * that NetHead builds, and a server time and timer entries are read from the payload after the
 * 96-character header.
 */
package com.caltavia.rmt.udp;

public class ParseDataUnit {

	/**
	 * Returns an empty string when the low 7 bits are all set, as with 0xFF. Otherwise the low
	 * byte prints as a signed value: 25 with 3 gives "25.3°C", and 0xF6 with 5 gives "-10.5°C".
	 */
	private static String parseTem(int intValue, int pointValue) {

		byte intValueByte = (byte) intValue;

		if ((intValue & 0x7f) == 0x7f) {
			return "";
		} else {

			return String.format("%d.%d°C", intValueByte, pointValue);

		}
	}

	/**
	 * Skips the 96-character header. Year takes 4 characters passed through Other.Hexbackrow, then
	 * second, minute, hour, weekday, day and month take 2 hex characters each. The object is
	 * created before parsing starts, so a failure returns it partly filled, never null.
	 */
	public static SettingTime paserSerTime(String data) {

		SettingTime settingTime = null;
		try {

			settingTime = new SettingTime();
			String mydata = data.substring(96);
			settingTime.setYear(Integer.parseInt(
					Other.Hexbackrow(mydata.substring(0, 4)), 16));
			settingTime.setSecond(Integer.parseInt(mydata.substring(4, 6), 16));
			settingTime.setMinute(Integer.parseInt(mydata.substring(6, 8), 16));
			settingTime.setHour(Integer.parseInt(mydata.substring(8, 10), 16));
			settingTime
					.setWeekday(Integer.parseInt(mydata.substring(10, 12), 16));
			settingTime.setDay(Integer.parseInt(mydata.substring(12, 14), 16));
			settingTime
					.setMonth(Integer.parseInt(mydata.substring(14, 16), 16));

		} catch (Exception e) {

		}
		return settingTime;
	}

	public static String[] gettimerStr(String data) {
		String str[] = new String[10];
		// Index 1 gives str[0]. The payload from index 8 is cut into eight 16-character entries,
		// str[1] to str[8], and str[9] stays null. Input shorter than 136 characters throws
		// StringIndexOutOfBoundsException.
		str[0] = data.substring(1, 2);
		String msg = data.substring(8, data.length());
		str[1] = msg.substring(0, 16);
		str[2] = msg.substring(16, 32);
		str[3] = msg.substring(32, 48);
		str[4] = msg.substring(48, 64);
		str[5] = msg.substring(64, 80);
		str[6] = msg.substring(80, 96);
		str[7] = msg.substring(96, 112);
		str[8] = msg.substring(112, 128);
		return str;
	}

	public static int getStatus(String data) {
		// Reads the status field at 68-72. The short cast makes values from 0x8000 up negative, so
		// a parsed 0xFFF9 becomes -7.
		int status_int = Integer.parseInt(
				Other.Hexbackrow(data.substring(68, 72)), 16);
		short status = (short) status_int;
		return status;
	}

	public static int getResultRM(String data) {
		// Reads the message-type position at 76-80. There is no short cast, so the result stays
		// between 0 and 65535.
		return Integer.parseInt(
				Other.Hexbackrow(data.substring(76, 80)), 16);
	}

	public static String getMacByResult(String data) {
		// Reads the mac field at 84-96.
		return Other.Hexbackrow(data.substring(84, 96));
	}
}
