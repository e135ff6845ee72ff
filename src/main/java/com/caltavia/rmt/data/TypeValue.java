/*
 * A mutable pair holding a resource id and an int value, with no behaviour of its own.
 */
package com.caltavia.rmt.data;

public class TypeValue {
	public int resId;
	public int typeVale;
}
