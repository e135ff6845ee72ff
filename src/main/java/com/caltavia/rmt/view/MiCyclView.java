/*
 * Turns touches on a round control into direction presses and rotation steps. The touch angle
 * around the view centre picks one of four quadrants and a matching pressed background from
 * mBgResId. While the finger stays in its starting quadrant, a Timer repeats onItemLongClick for
 * that quadrant every 200 ms. Moving into another quadrant stops the repeat and starts rotation
 * mode, where the summed angle changes fire OnRoundListener. The centre is taken in onDraw, and
 * setBgList must supply at least five ids before any touch.
 */
package com.caltavia.rmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class MiCyclView extends ViewGroup implements View.OnTouchListener {

	private int[] mBgResId;
	private int mPointX = 0;
	private int mPointY = 0;
	/**
	 * Touch angle in whole degrees from -180 to 180: 0 is right, 90 below the centre, -90 above
	 * it, and ±180 left, since screen y grows downward.
	 */
	private int mLastDegree;
	private int mPrevDegree = 0;
	private Timer timer = null;
	private boolean inRound  = false;
	private int mTurnDegree;
	/**点击的位置，0为 up,1为right，2为down,3为 left*/
	private int mClickPostion = 0;
	/**0:up; 1:right; 2:down; 3:left;*/
	public static final int POSITION_UP = 0;
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_DOWN = 2;
	public static final int POSITION_LEFT = 3;
	
	private OnItemLongClickListener mOnItemLongListener;
	private OnRoundListener mOnRoundListener;
	

	public MiCyclView(Context context) {
		super(context);
	}

	public MiCyclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing is laid out here; the view works from its background and touch handling alone.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * 
	 * @param resIds 图片的ID数组，其中0为默认背景，1-4依次为按下上、右、下、左时的背景
	 */
	public void setBgList(int[] resIds){
		mBgResId = resIds;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			inRound = false;
			mLastDegree = computeTouchAngle(event.getX(), event.getY());
			// A new gesture turns from where it touches down, with nothing summed yet.
			mPrevDegree = mLastDegree;
			mTurnDegree = 0;
			// The bounds are exclusive, so an angle of exactly ±45 or ±135 matches no quadrant and
			// leaves the position and background from before.
			if (mLastDegree > -135 && mLastDegree < -45) {
				mClickPostion = POSITION_UP;
				this.setBackgroundResource(mBgResId[1]);
			} else if (-45 < mLastDegree && mLastDegree < 45) {
				mClickPostion = POSITION_RIGHT;
				this.setBackgroundResource(mBgResId[2]);
			} else if (45 < mLastDegree && mLastDegree < 135) {
				mClickPostion = POSITION_DOWN;
				this.setBackgroundResource(mBgResId[3]);
			} else if (135 < mLastDegree || mLastDegree < -135) {
				mClickPostion = POSITION_LEFT;
				this.setBackgroundResource(mBgResId[4]);
			}
			// With no delay and a 200 ms period, the first long-click fires at once on touch-down;
			// the callback runs on the Timer's own thread, not the UI thread.
			if(timer == null){
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if(mOnItemLongListener != null) mOnItemLongListener.onItemLongClick(mClickPostion);
					}
				}, 0, 200);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int movePosition = mClickPostion;
			int degree = computeTouchAngle(event.getX(), event.getY());
			if (degree > -135 && degree < -45) {
				movePosition = POSITION_UP;
				this.setBackgroundResource(mBgResId[1]);
			} else if (-45 < degree && degree < 45) {
				movePosition = POSITION_RIGHT;
				this.setBackgroundResource(mBgResId[2]);
			} else if (45 < degree && degree < 135) {
				movePosition = POSITION_DOWN;
				this.setBackgroundResource(mBgResId[3]);
			} else if (135 < degree || degree < -135) {
				movePosition = POSITION_LEFT;
				this.setBackgroundResource(mBgResId[4]);
			}
			// The start quadrant in mClickPostion is never updated here, so once rotation begins
			// it stays on until the finger lifts, even back in the start quadrant.
			if(movePosition != mClickPostion && timer != null){
				inRound = true;
				timer.cancel();
				timer = null;
				
			}
			if(inRound&& mOnRoundListener != null) {
				// Sums the angle change since the last move or the touch-down. Each net 80 degrees
				// gives one step, e.g. +30, +30, +25 = 85 reports clockwise and resets to 0.
				int diff = getDegreeDiff();
				mTurnDegree += diff;
				if(mTurnDegree > 80){
					mOnRoundListener.onRoundListener(true);
					 mTurnDegree = 0;
				}else if(mTurnDegree < -80){
					mOnRoundListener.onRoundListener(false);
					mTurnDegree = 0;
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inRound = false;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			// Every gesture ends by restoring the default background at index 0.
			this.setBackgroundResource(mBgResId[0]);
			break;
		}
		// Returning true consumes every event, so nothing is passed on to child views.
		return true;
	}

	public void setOnItemLongListener(OnItemLongClickListener onItemListener) {
		mOnItemLongListener = onItemListener;
	}
	
	public void setOnRoundListener(OnRoundListener onRoundListener){
		mOnRoundListener = onRoundListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {	
		
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPointX = this.getWidth() / 2;
		mPointY = this.getHeight() / 2;
	}

	/**
	 * acos gives 0 to 180 from the horizontal offset, and the sign is flipped above the centre;
	 * e.g. a touch 50 px straight above the centre gives acos(0) = 90, so -90 (up). A touch
	 * exactly on the centre divides by zero, and the NaN casts to 0. The result is also stored in
	 * mLastDegree.
	 */
	private int computeTouchAngle(float x, float y) {
		float distance = (float) Math.sqrt((x - mPointX)*(x - mPointX) + (y - mPointY)*(y - mPointY));
		mLastDegree = (int) (Math.acos((x - mPointX)/distance) * 180.0f / Math.PI);
		if (y < mPointY) {
			mLastDegree = -mLastDegree;
		}
		return mLastDegree;
	}
	
	/**
	 * e.g. moving from 170 to -170 gives -340, which becomes +20, a short clockwise step.
	 */
	private int getDegreeDiff(){
		int diff = mLastDegree - mPrevDegree;
		mPrevDegree = mLastDegree;
		// Across the left side the angle jumps between 180 and -180; the turn is the short way round.
		if (diff > 180) {
			diff -= 360;
		} else if (diff < -180) {
			diff += 360;
		}
		return diff;
	}
	
	public interface OnItemLongClickListener{
		public void onItemLongClick(int clickedPostion);
	}
	
	public interface OnRoundListener{
		public void onRoundListener(boolean clockwise);
	}
}
