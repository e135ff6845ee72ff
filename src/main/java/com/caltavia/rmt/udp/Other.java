/*
 * One static hex-string helper.
 */
package com.caltavia.rmt.udp;

public class Other {

	/**
	 * Reverses the byte order of a hex string, two characters a byte: "E007" gives "07E0".
	 */
	public static String Hexbackrow(String hex) {
		StringBuilder sb = new StringBuilder();
		// Starts at the last full pair, so an odd length drops the first character ("ABC" gives
		// "BC"), and "" gives "".
		for (int i = hex.length() - 2; i >= 0; i -= 2) {
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
