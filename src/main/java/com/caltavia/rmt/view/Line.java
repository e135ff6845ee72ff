/*
 * Holds one series for LineGraph: its points in the order added, and a fixed colour.
 */
package com.caltavia.rmt.view;

import java.util.ArrayList;

/**
 * The points of one LineGraph series.
 */
public class Line {

	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color = 0xFF8DC63F;
	/**
	 * LineGraph makes touch regions only for shown points, so this starts true.
	 */
	private boolean showPoints = true;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	/**
	 * Returns the list itself, so points added through it join the line.
	 */
	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public boolean isShowingPoints() {
		return showPoints;
	}
}
