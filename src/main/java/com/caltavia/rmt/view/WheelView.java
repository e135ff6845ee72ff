/*
 * Draws a vertical, optionally cyclic picker over a WheelAdapter and turns it by touch. Drags
 * reach doScroll through the GestureDetector. Flings and the settle animation reach it through the
 * shared Scroller, which computeScroll polls on each redraw. doScroll folds whole items of
 * movement into currentItem and keeps the rest in scrollingOffset, which onDraw adds to every row.
 * When the scroller stops and no finger is down, justify animates the leftover offset back to
 * zero. setAdapter must be called first, since touches, scrolls and drawing do nothing without an
 * adapter.
 */
package com.caltavia.rmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.caltavia.rmt.R;

import java.util.ArrayList;

/**
 * A vertical wheel of adapter items. The current item sits in the middle with the label beside
 * it; dragging or flinging turns the wheel, and it settles on the nearest item.
 */
public class WheelView extends View {

	/**
	 * Rows that fit the measured height; onDraw paints this many plus one above and one below, so
	 * 5 gives rows -3 to 3 around the current item.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	/**
	 * Notified in the order added on every change of currentItem, whether set directly or by
	 * scrolling; adding the same listener twice notifies it twice.
	 */
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int valueTextColor;
	private int textColor = 0xFF717375;
	private int textSize;
	private int valueTextSize;
	private int labelTextSize;
	/**
	 * Distance between row centers and the unit of scrolling: one item height of movement changes
	 * the current item by one.
	 */
	private int itemHeight;
	/**
	 * Gap between the right edge of the current value's text and the label.
	 */
	private int itemSpace;

	/** How far (px) the items are moved from their rest places; under half an item either way. */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller y already passed to doScroll; fling and justify both start the scroller at 0, so
	 * this is reset to 0 before each.
	 */
	private int lastScrollY;
	/**
	 * True from a down until an up or cancel; while set, computeScroll does not settle the wheel
	 * under the finger.
	 */
	private boolean isTouching = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are given in dp and rounded to pixels: at density 2, 18 dp gives (int) 36.5 =
		// 36 px.
		float scale = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel_atter);
		valueTextColor = a.getColor(R.styleable.wheel_atter_value_text_color, 0xFF8DC63F);
		textSize = a.getDimensionPixelSize(R.styleable.wheel_atter_text_size, (int) (18 * scale + 0.5f));
		valueTextSize = a.getDimensionPixelSize(R.styleable.wheel_atter_value_text_size, (int) (24 * scale + 0.5f));
		labelTextSize = a.getDimensionPixelSize(R.styleable.wheel_atter_label_text_size, (int) (14 * scale + 0.5f));
		itemHeight = a.getDimensionPixelSize(R.styleable.wheel_atter_item_height, (int) (40 * scale + 0.5f));
		itemSpace = a.getDimensionPixelSize(R.styleable.wheel_atter_item_space, (int) (6 * scale + 0.5f));
		// The TypedArray goes back to the framework once every value is read.
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle at once, so the finger takes over from the
				// current offset.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old y minus new y, so a finger moving down gives a positive delta,
				// which brings earlier items to the middle.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from y 0, so the consumed position is reset to match; with such
				// wide bounds only the ends of a non-cyclic wheel stop it, in doScroll.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		// With long press on, the detector stops reporting scrolls once a finger rests; with it
		// off, a slow, held drag keeps turning the wheel.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves straight to index (wrapped when cyclic, ignored when out of range otherwise) and
	 * tells the changing listeners when it differs from the current item.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null) {
			return;
		}
		// With 10 items, -1 becomes 9 when cyclic; when not cyclic, -1 or 10 becomes -1 and is
		// ignored.
		index = getIndex(index);
		if (index < 0 || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * @return the adapter index shown at position, or -1 outside a non-cyclic wheel
	 */
	private int getIndex(int position) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (isCyclic) {
			// Java's % keeps the sign of the dividend, so it is shifted into range: with count 10,
			// position -3 gives (-3 + 10) % 10 = 7.
			return (position % count + count) % count;
		}
		return position >= 0 && position < count ? position : -1;
	}

	/**
	 * Moves the items by delta px; each half item passed makes the next item the current one.
	 */
	private void doScroll(int delta) {
		if (adapter == null) {
			return;
		}
		scrollingOffset += delta;
		// Counts whole items passed, rounding at half an item. With itemHeight 40 and offset 0, a
		// delta of 25 gives steps 1: the previous item becomes current and the offset becomes -15,
		// so the rows go on smoothly from the new center. Math.round takes exactly half upward, so
		// the offset left lies in [-itemHeight/2, itemHeight/2).
		int steps = Math.round((float) scrollingOffset / itemHeight);
		// A downward move (positive offset) shows earlier items, hence the minus.
		int position = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// Stops at the ends, with no offset past the first or last item.
			int last = adapter.getItemsCount() - 1;
			// With count 0, last is -1 and the clamp gives 0, which setCurrentItem then ignores.
			if (position < 0 || position == 0 && scrollingOffset > 0 || position > last || position == last && scrollingOffset < 0) {
				position = Math.max(0, Math.min(position, last));
				scrollingOffset = 0;
				// Ends a fling at the wall; computeScroll then finds the scroller finished and
				// justify finds no offset left.
				scroller.forceFinished(true);
			}
		}
		// Listeners fire here whenever the center item changes mid-drag, not only when the wheel
		// settles.
		setCurrentItem(position);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Advances the scroller by elapsed time and passes on only the change since the last
		// frame, because doScroll adds deltas.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
		}
		// justify starts a new scroll only while an offset is left, so the settle runs once and
		// the redraws stop when the offset reaches 0.
		if (scroller.isFinished()) {
			if (!isTouching) {
				justify();
			}
		} else {
			// Keeps frames coming until the scroller ends.
			postInvalidate();
		}
	}

	/**
	 * Starts moving the items back to rest on the current item.
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolls by minus the offset: an offset of -15 is carried 15 px down to 0 with no
			// step change, because it stays under half an item.
			scroller.startScroll(0, 0, 0, -scrollingOffset);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, touches are consumed but ignored.
		if (adapter == null) {
			return true;
		}
		// Keeps a surrounding scroll view from taking the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		int action = event.getAction();
		isTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		// The detector sees every event, including the up on which a fast release starts the
		// fling.
		gestureDetector.onTouchEvent(event);
		if (!isTouching) {
			// computeScroll then settles the wheel, once a fling has run out.
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for VISIBLE_ITEMS rows (40 px rows give 200 px) unless the parent's spec
		// limits or fixes it; width takes the default from the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		// Every row is moved by the same offset, so the rows slide together between their rest
		// places.
		float centerY = getHeight() / 2f + scrollingOffset;
		// One more item each side than fits, so items slide in rather than appear.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = getIndex(currentItem + i);
			if (index < 0) {
				continue;
			}
			// Only the center row, i == 0, gets the value size and color, even while it is offset.
			paint.setTextSize(i == 0 ? valueTextSize : textSize);
			paint.setColor(i == 0 ? valueTextColor : textColor);
			// ascent is negative, so subtracting half of ascent + descent lowers the baseline
			// until the middle of the text lies on the row center.
			float baseline = centerY + i * itemHeight - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), centerX, baseline, paint);
		}
		if (label != null) {
			paint.setTextSize(valueTextSize);
			// The label follows the current value's width at the value size, so it sits just right
			// of the value whatever its length.
			float valueWidth = paint.measureText(adapter.getItem(currentItem));
			paint.setTextSize(labelTextSize);
			paint.setColor(valueTextColor);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label's y leaves out scrollingOffset, so it stays fixed while the rows move.
			canvas.drawText(label, centerX + valueWidth / 2 + itemSpace,
					getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
			// The rows are drawn centered, so the shared paint is set back for the next frame.
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
