/*
 * One value and name pair. name starts as "" so BarGraph can measure and draw a bar that has no
 * name.
 */
package com.caltavia.rmt.view;

/**
 * One bar of a BarGraph: the label drawn under it and its value (kWh).
 */
public class Bar {

	private String name = "";
	private float value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
