/*
 * Two int constants that mark a custom button as shown or hidden.
 */
package com.caltavia.rmt.data;

public class CustomButtonType {

	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 1;

}
