/*
 * The off and on values, 0 and 1, for a device's switch state.
 */
package com.caltavia.rmt.udp;

public class SwitchState {
	public static final int OFF = 0;
	public static final int ON = 1;
}
