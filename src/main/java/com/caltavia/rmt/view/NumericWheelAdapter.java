/*
 * Computes each label from its index on demand, so no list is built.
 */
package com.caltavia.rmt.view;

/**
 * Numbers from minValue to maxValue, each shown through format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// With minValue 0 and "%02d", index 5 becomes "05".
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Measures only the first and last labels; -5 to 10 with "%d" gives 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
