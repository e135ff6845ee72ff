/*
 * setBaseBars copies bars into the view's own list. onDraw scales every bar against the largest
 * value and lays them out in equal slots. onTouchEvent maps a finger's x back to a slot of the
 * same width, so drawing and hit testing agree. The highlighted bar is the last one tapped, kept
 * until removeAllBar. A two-finger pinch is measured from its first to its last spread and
 * reported as a zoom step when a finger lifts.
 */
package com.caltavia.rmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars scaled to the largest value, each with its name underneath. Bar i takes the slot
 * [i * w, (i + 1) * w): on a daily page (period 0) w is the width over
 * currentDailyBarSizeOnScreen, otherwise the width over the bar count (the callers make the strip
 * count * P_WIDTH / bars-per-screen wide). A tap reports the bar; a pinch outside period 0 reports
 * a zoom step.
 */
public class BarGraph extends View {

	/**
	 * Filled by setBaseBars with addAll, so later changes to the caller's list are not seen,
	 * though the Bar objects themselves are shared.
	 */
	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float scale;
	private int textSize;
	private int topPadding;
	private float barWidth = 20;
	private int barBaseColor = 0x808DC63F;
	private int barClickedColor = 0xFF8DC63F;
	private int period = 1;
	private int currentDailyBarSizeOnScreen = 7;
	/**
	 * Bars per screen of the period strip; kept for the callers, as the strip width they set
	 * already gives each bar its slot.
	 */
	private int currentMaxBarScreen = 7;
	private int indexClicked = -1;
	private int indexDown = -1;
	private boolean isZooming = false;
	private float baseDistance;
	private float lastDistance;

	private OnBarClickedListener clickedListener;
	private OnBarZoomListener zoomListener;

	public BarGraph(Context context) {
		super(context);
		init(context);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 2, 12 dp gives 24 px of text and 10 dp gives
		// 20 px of top padding.
		textSize = (int) (12 * scale + 0.5f);
		topPadding = (int) (10 * scale + 0.5f);
	}

	public void setBaseBars(List<Bar> baseBars) {
		bars.clear();
		// indexClicked is left as it is, so the same position stays highlighted over the new bars.
		bars.addAll(baseBars);
		postInvalidate();
	}

	public void removeAllBar() {
		bars.clear();
		indexClicked = -1;
		postInvalidate();
	}

	/**
	 * @param width bar width in dp
	 */
	public void setBarWidth(float width) {
		barWidth = width;
		postInvalidate();
	}

	/**
	 * @param period 0 for a daily page, 1 for the weekly/monthly strip
	 */
	public void setPeriod(int period) {
		this.period = period;
		postInvalidate();
	}

	public void setCurrentDailyBarSizeOnScreen(int size) {
		currentDailyBarSizeOnScreen = size;
		postInvalidate();
	}

	public void setCurrentMaxBarScreen(int size) {
		currentMaxBarScreen = size;
	}

	public void setBarBaseColor(int color) {
		barBaseColor = color;
		postInvalidate();
	}

	public void setBarClickedColor(int color) {
		barClickedColor = color;
		postInvalidate();
	}

	private float getSlotWidth() {
		// A 700 px daily view with 7 bars per screen gives 100 px slots. With no bars the width
		// over 0 is infinite; onDraw never gets that far, and getBarIndex turns it into -1.
		return getWidth() / (float) (period == 0 ? currentDailyBarSizeOnScreen : bars.size());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars.isEmpty()) {
			return;
		}
		// With all values at 0, max stays 0 and the top calculation below draws every bar flat on
		// the baseline instead of dividing by zero.
		float max = 0;
		for (Bar bar : bars) {
			if (bar.getValue() > max) max = bar.getValue();
		}
		float slot = getSlotWidth();
		float halfBar = barWidth * scale / 2;
		// The names take two text heights at the bottom.
		float bottom = getHeight() - 2 * textSize;
		float usableHeight = bottom - topPadding;
		paint.setTextSize(textSize);
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			float center = (i + 0.5f) * slot;
			// With usableHeight 300, a value of 5 and a max of 10 put the top 150 px above the
			// baseline.
			float top = max > 0 ? bottom - usableHeight * bar.getValue() / max : bottom;
			paint.setColor(i == indexClicked ? barClickedColor : barBaseColor);
			canvas.drawRect(center - halfBar, top, center + halfBar, bottom, paint);
			paint.setColor(0xFF717375);
			canvas.drawText(bar.getName(), center - paint.measureText(bar.getName()) / 2, bottom + 1.5f * textSize, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isZooming = false;
			indexDown = getBarIndex(event.getX());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only a second finger starts a pinch, and daily pages take no zoom.
			if (period != 0 && event.getPointerCount() == 2) {
				isZooming = true;
				baseDistance = getDistance(event);
				lastDistance = baseDistance;
				// Keeps the scroll view around the strip from taking the pinch.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isZooming && event.getPointerCount() == 2) {
				lastDistance = getDistance(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// During ACTION_POINTER_UP the lifting finger is still counted, so 2 means the pinch
			// is ending. isZooming stays set until the next down, which keeps the coming ACTION_UP
			// from counting as a tap.
			if (isZooming && event.getPointerCount() == 2) {
				// Spreading the fingers zooms in: more than 400 px fully, more than 40 px one step.
				float spread = lastDistance - baseDistance;
				// A spread of -100 px gives -1, and one of 20 px gives 0, which reports nothing.
				int mode = spread > 400 ? 2 : spread > 40 ? 1 : spread < -400 ? -2 : spread < -40 ? -1 : 0;
				if (mode != 0 && zoomListener != null) {
					zoomListener.zoom(mode);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int index = getBarIndex(event.getX());
			// A tap needs the same bar under the finger at down and at up; going down in slot 2
			// and up in slot 3 selects nothing.
			if (!isZooming && index >= 0 && index == indexDown) {
				indexClicked = index;
				invalidate();
				if (clickedListener != null) {
					// lineIndex is always 0 from this view.
					clickedListener.onClick(0, index, bars.get(index).getName());
				}
			}
			break;
		}
		// Returning true keeps this view receiving the whole gesture after ACTION_DOWN.
		return true;
	}

	/**
	 * @return the index of the bar whose slot holds x, or -1 past the last bar
	 */
	private int getBarIndex(float x) {
		// The cast truncates toward zero, so an x between -slot and 0 would give 0, and the x >= 0
		// test turns that into -1. With slot 100, x 250 gives 2.
		int index = (int) (x / getSlotWidth());
		return x >= 0 && index < bars.size() ? index : -1;
	}

	private float getDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
		clickedListener = listener;
	}

	public void setOnBarZoomListener(OnBarZoomListener listener) {
		zoomListener = listener;
	}

	public interface OnBarClickedListener {
		public void onClick(int lineIndex, int barIndex, String name);
	}

	/**
	 * mode: 1 zoom in one step, 2 zoom fully in, -1 zoom out one step, -2 zoom fully out.
	 */
	public interface OnBarZoomListener {
		public void zoom(int mode);
	}
}
