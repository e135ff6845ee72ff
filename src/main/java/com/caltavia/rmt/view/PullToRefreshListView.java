/*
 * The header hides and shows through its top padding alone: -headerHeight hides it, 0 shows it
 * whole, and larger values add space above it. onTouchEvent turns the finger's travel into a state
 * and a padding through setState, which also sets the arrow, spinner and text to match. Every
 * event still goes on to ListView. The state runs DONE, PULL, RELEASE, REFRESHING, and returns to
 * DONE from REFRESHING only through onRefreshComplete.
 */
package com.caltavia.rmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltavia.rmt.R;

/**
 * A ListView with a hidden header row (ptr_header). Pulling down at the top of the list shows
 * it; letting go once it is fully shown calls OnRefreshListener.onRefresh, and the header stays
 * until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View header;
	private ImageView headerImage;
	private ProgressBar headerSpinner;
	private TextView headerText;
	private int headerHeight;
	private int state = STATE_DONE;
	/**
	 * Set while a pull is tracked from startY, and cleared on every up or cancel.
	 */
	private boolean isRecording = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.ptr_id_image);
		headerSpinner = (ProgressBar) header.findViewById(R.id.ptr_id_spinner);
		headerText = (TextView) header.findViewById(R.id.ptr_id_text);
		// Measured without limits because the header has not been laid out yet, so this gives its
		// natural height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Hidden by a negative top padding as tall as the header itself.
		header.setPadding(header.getPaddingLeft(), -headerHeight, header.getPaddingRight(), header.getPaddingBottom());
		// Not selectable, so the header never acts as a list item. It is added in the constructor,
		// ahead of any setAdapter call, as older ListView versions require.
		addHeaderView(header, null, false);
	}

	/**
	 * @param headerColor header background
	 * @param textColor header text color
	 */
	public void setOnRefreshListener(OnRefreshListener listener, int headerColor, int textColor) {
		refreshListener = listener;
		header.setBackgroundColor(headerColor);
		headerText.setTextColor(textColor);
	}

	/**
	 * The callers index their own lists with the position, so the header row is not counted.
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 1, the first data row, reaches the listener as 0; the id passes unchanged.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void onRefreshComplete() {
		setState(STATE_DONE, -headerHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so multi-touch pointer events match no case and go straight to
		// ListView.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The pull starts where the finger is when the list's first row is at the top.
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				startY = event.getY();
			}
			if (isRecording && state != STATE_REFRESHING) {
				// Half the finger distance, so the header follows with some resistance.
				int pull = (int) ((event.getY() - startY) / 2);
				if (pull > 0) {
					// With headerHeight 100, a 150 px drag gives a pull of 75, so PULL with
					// padding -25; a 240 px drag gives 120, so RELEASE with padding 20.
					setState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL, pull - headerHeight);
				} else if (state != STATE_DONE) {
					setState(STATE_DONE, -headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			if (state == STATE_RELEASE) {
				// Padding 0 shows the header exactly, undoing any over-pull, and onRefresh then
				// runs on the UI thread inside this touch event.
				setState(STATE_REFRESHING, 0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == STATE_PULL) {
				// A release short of the full height snaps the header back out of sight.
				setState(STATE_DONE, -headerHeight);
			}
			break;
		}
		// Always passed on, so while a pull is under way the list still gets the moves.
		return super.onTouchEvent(event);
	}

	private void setState(int newState, int topPadding) {
		state = newState;
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		headerSpinner.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns over once letting go would refresh.
		headerImage.setRotation(state == STATE_RELEASE ? 180 : 0);
		if (state == STATE_REFRESHING) {
			headerText.setText(R.string.ptr_refreshing);
		} else if (state == STATE_RELEASE) {
			headerText.setText(R.string.ptr_release_to_refresh);
		} else {
			headerText.setText(R.string.ptr_pull_to_refresh);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
