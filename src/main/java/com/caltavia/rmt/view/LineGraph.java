/*
 * Draws LinePoint series as a line chart with horizontal gutter lines, a vertical guide at each
 * point, point markers with name labels, and a bitmap over a touched point. Values are scaled
 * between the min and max getters into the area left inside the paddings, with y growing upward
 * from the bottom padding. While drawing markers, onDraw stores each point's hit path and region,
 * and onTouchEvent tests touches against them, so points can be hit only after a draw that showed
 * them. The data mutators flag shouldUpdate and call postInvalidate to request a fresh draw.
 */
package com.caltavia.rmt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LineGraph extends View{

	private ArrayList<Line> lines = new ArrayList<Line>();
	private Paint paint = new Paint();
	private float minY = 0;
	private float minX = 0;
	private float maxY = 0;
	private float maxX = 0;
	/**
	 * Pixel sizes set in init from dp values; e.g. 30 dp at density 2.0 gives a padding of 60 px.
	 */
	private int padding;
	private float topPadding;
	private boolean isMaxYUserSet = false;
	private int lineWidth;
	private int pointRadius;
	private int textSize;
	private int lineToFill = -1;
	private int selectRadius;
	private int selectPointOffset;//when click ,the custom bitmap should draw at the center of the region,so reduce the radius & set fixed width and height
	/**
	 * Running index of the selected point across all lines in draw order, or -1 when none is
	 * selected.
	 */
	private int indexSelected = -1;
	private Bitmap fullImage;
	private DecimalFormat df;
	private boolean shouldUpdate = false;
	/**
	 * Integer.MAX_VALUE keeps the index comparisons in onDraw from ever matching until setSubValue
	 * is called.
	 */
	private int mSubValue = Integer.MAX_VALUE;
	private int mLineColor = 0xFF8DC63F; //default;
	/**
	 * Drawable resource id drawn over the selected point; it must be set to a real drawable before
	 * a point is selected while a listener is attached, because onDraw loads it at that point.
	 */
	private int mClickedPointBitMap = 0;
	
	private OnPointClickedListener listener;

	public LineGraph(Context context) {
		super(context);
		init(context);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Each size is dp times density plus 0.5, truncated, which rounds to the nearest pixel.
	 */
	private void init(Context context){
		float scale = context.getResources().getDisplayMetrics().density;
		padding = (int) (30 * scale + 0.5f);
		lineWidth = (int)(7 * scale + 0.5f);
		pointRadius = (int)(3 * scale + 0.5f);
		textSize =(int) (12 * scale + 0.5f);
		selectRadius = (int)(15 * scale + 0.5f);
		selectPointOffset = (int)(15 * scale + 0.5f);
		df = new DecimalFormat("#0.0");
		topPadding = (float) (70 * scale + 0.5f);
	}

	public void setMinY(float min){
		
	}
	
	public void setLineColor(int color){
		mLineColor = color;
	}
	
	public void setClickedPointBitMap(int id){
		mClickedPointBitMap = id;
	}
	
	/**
	 * The selection is cleared as well, because its index would otherwise point into points that
	 * are gone.
	 */
	public void removeAllLines(){
		indexSelected = -1;
		while(lines.size() > 0 ){
			lines.remove(0);
		}
		shouldUpdate = true;
		postInvalidate();
	}

	/**
	 * Clears the existing lines first, so after this call the graph holds only this one line.
	 */
	public void addLine(Line line){
		removeAllLines();
		lines.add(line);
		shouldUpdate = true;
		postInvalidate();
	}
	
	/**
	 * Returns the live list; changes made through it do not set shouldUpdate or request a redraw.
	 */
	public ArrayList<Line> getLines(){
		return this.lines;
	}
	
	public void setLineToFill(int indexOfLine){
		this.lineToFill = indexOfLine;
		shouldUpdate = true;
		postInvalidate();
	}
	
	public int getLineToFill(){
		return this.lineToFill;
	}

	/**
	 * Keeps the caller's list itself and requests no redraw.
	 */
	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}
	
	public Line getLine(int index){
		return this.lines.get(index);
	}
	
	public int getSize(){
		return this.lines.size();
	}
	
	/**
	 * Clears the point selection and asks for a redraw.
	 */
	public void init(){
		indexSelected = -1;
		postInvalidate();
	}


	/**
	 * Fixes both bounds; the flag is named for max but makes both getMaxY and getMinY return these
	 * stored values.
	 */
	public void setRangeY(float min, float max){
		this.minY = min;
		this.maxY = max;
		isMaxYUserSet = true;
	}
	
	/**
	 * Without setRangeY, maxY is recomputed from 0 on each call, so all-negative data leaves it
	 * at 0.
	 */
	public synchronized float getMaxY(){
 		if(!isMaxYUserSet){
			maxY = 0;
			for(Line l : lines){
				for(LinePoint p : l.getPoints()){
					if(p.getY() > maxY) maxY = p.getY();
				}
			}
			return maxY; 
		} else {
			return maxY;
		}
	}
	
	/**
	 * Without setRangeY, minY is recomputed from 0 on each call, so all-positive data keeps the
	 * baseline at zero.
	 */
	public synchronized float getMinY(){
 		if(!isMaxYUserSet){
			minY = 0;
			for(Line l : lines){
				for(LinePoint p : l.getPoints()){
					if(p.getY() < minY) minY = p.getY();
				}
			}
			return minY; 
		} else {
			return minY;
		}
	}
	
	public float getMaxX(){
		for(Line l : lines){
			for(LinePoint p : l.getPoints()){
				if(p.getX() > maxX) maxX = p.getX();
			}
		}
		return maxX; 
	}
	
	public float getMinX(){
		for(Line l : lines){
			for(LinePoint p : l.getPoints()){
				if(p.getX() < maxX) maxX = p.getX();
			}
		}
		return maxX; 
	}
	
	/**
	 * @param subValue 分段的点索引，超过该索引的线段使用 mLineColor 绘制
	 */
	public void setSubValue(int subValue){
		this.mSubValue = subValue;
	}

	
	
	@Override
	public void onDraw(Canvas canvas) {
		if(fullImage == null || shouldUpdate){
			super.onDraw(canvas);
			paint.reset();

			float bPadding = padding;
			float lrPadding = padding;
			// Space left for plotting; e.g. a height of 400 px, padding 60 and topPadding 140
			// leave 200 px.
			float usableHeight = getHeight() - bPadding - topPadding;
			float usableWidth = getWidth() - (2 * lrPadding);
			for (Line l : lines) {
				int count = 0;
				float lastX = 0;
				float lastY = 0;
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();
				
				//draw gutter
				paint.setColor(this.getResources().getColor(R.color.separate));
				paint.setStrokeWidth(1);
				// Six lines for i = 0 to 5, one fifth of usableHeight apart, running upward from
				// the bottom padding.
				for(int i = 0; i <= 5; i++){
					float liney = getHeight() - lrPadding - (i / (float)5 * usableHeight);
					canvas.drawLine(0, liney, getWidth(), liney, paint);
				}
				
				for(int i = 0; i < l.getPoints().size(); i++){
					LinePoint p = l.getPoints().get(i);
					// Normalizes the value to 0..1; e.g. minY 0, maxY 50 and y 25 give 0.5, drawn
					// halfway up the usable height. When max equals min the division is 0/0, so
					// NaN becomes 0 and the point sits on the baseline.
					float valueY = (p.getY() - minY) / (maxY - minY);
					float valueX = (p.getX() - minX) / (maxX - minX);
					if (Float.isNaN(valueY))
						valueY = 0;

					if (count == 0) {
						lastX = lrPadding + (valueX * usableWidth) ;
						lastY = getHeight() - bPadding - (usableHeight * valueY);
					} else {
						float x = lrPadding+ (valueX * usableWidth);
						float y = getHeight() - bPadding - (usableHeight * (valueY));
						lastX = x;
						lastY = y;
					}
					// Vertical guide through the point's x, from above the top edge down to the
					// bottom padding, using the gutter colour.
					canvas.drawLine(lastX, -bPadding, lastX, getHeight() - bPadding,paint);
				}
				
				paint.setColor(mLineColor);
				//绘制graph
				paint.setStrokeWidth(lineWidth);
				for (int i = 0; i < l.getPoints().size(); i++) {
					LinePoint p = l.getPoints().get(i);
					float valueY = (p.getY() - minY) / (maxY - minY);
					float valueX = (p.getX() - minX) / (maxX - minX);
					if (Float.isNaN(valueY))
						valueY = 0;
					
					if(i> mSubValue){
						paint.setColor(mLineColor);
					}
					

					// count is 0 only for a line's first point, which sets the start; each later
					// point draws a segment from the previous one.
					if (count == 0) {
					  
						lastX = lrPadding + (valueX * usableWidth) ;
						lastY = getHeight() - bPadding - (usableHeight * valueY);
					} else {
						float x = lrPadding+ (valueX * usableWidth);
						float y = getHeight() - bPadding - (usableHeight * (valueY));
						canvas.drawLine(lastX, lastY, x, y, paint);
						lastX = x;
						lastY = y;
					}
					count++;
				}
			}
			
			// Numbers the markers line by line in the same order that onTouchEvent counts points,
			// so indexSelected can be matched here.
			int indexSelectedPoint = 0;
			//draw points
			for(Line l : lines){
				//get max and min values
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();
				
				paint.setColor(l.getColor());
				paint.setStrokeWidth(lineWidth);
				paint.setStrokeCap(Paint.Cap.ROUND);
				//draw points
				if(l.isShowingPoints()){
					for (int i = 0; i < l.getPoints().size(); i++) {
						LinePoint p = l.getPoints().get(i);
						float valueY = (p.getY() - minY) / (maxY - minY);
						float valueX = (p.getX() - minX) / (maxX - minX);
						// If every x is equal, valueX is 0/0; 0.5 then places the points
						// mid-width.
						if(Float.isNaN(valueX)) valueX = 0.5f;
						if(Float.isNaN(valueY)) valueY = 0;
						float  x = lrPadding + (valueX * usableWidth);
						float y = getHeight() - bPadding - (usableHeight * valueY);
						if(i>= mSubValue){
							paint.setColor(Color.WHITE);
						}else{
							paint.setColor(Color.WHITE);
						}
						
						canvas.drawCircle(x, y, pointRadius, paint);
						// Region.setPath keeps only the part of the circle inside the clip square;
						// since selectRadius and selectPointOffset both come from 15 dp, the hit
						// area is the circle.
						Path circle = new Path();
						circle.addCircle(x, y, selectRadius, Path.Direction.CW);
						p.setPath(circle);
						p.setRegion(new Region((int)(x-selectPointOffset), (int)(y-selectPointOffset), (int)(selectPointOffset+x),(int)(y+selectPointOffset)));
						paint.setTextSize(textSize);
						paint.setColor(0xFF717375);
						// The label is centred under the point's x, 5 px above the view's bottom.
						canvas.drawText(p.getName(), x - (paint.measureText(p.getName())/ 2),getHeight() - 5, paint);
						// The selection bitmap is drawn only while a click listener is attached.
						if(indexSelected == indexSelectedPoint && listener != null){
							Bitmap resizePic = BitmapUtil.drawableToBitmap(this.getResources().getDrawable(mClickedPointBitMap));
							canvas.drawBitmap(resizePic, x-selectPointOffset, y-selectPointOffset, paint);
						}
						indexSelectedPoint++;
					}
				}
				
			}	
			shouldUpdate = false;
		}
	}
	
	/**
	 * ACTION_DOWN inside a point's area selects it by its running index. ACTION_UP inside an area
	 * reports the line index j, the per-line index k and the name. A press elsewhere keeps the old
	 * selection. Returning true consumes the whole gesture so the UP event arrives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		Point point = new Point();
		point.x = (int)event.getX();
		point.y = (int)event.getY();
		int i = 0;
		int j = 0;
		Region r = new Region();
		for(Line line : lines){
			int k = 0;
			for(LinePoint p : line.getPoints()){
				if(p.getPath() != null && p.getRegion() != null){
					r.setPath(p.getPath(), p.getRegion());
					if(r.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN){
						indexSelected = i;
					}else if(event.getAction() == MotionEvent.ACTION_UP && r.contains(point.x, point.y) && listener != null){
						listener.onClick(j, k, p.getName());
					}
				}
				i++;
				k++;
			
			}
			j++;
			
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
			shouldUpdate = true;
			postInvalidate();
		}

		return true;
	}
	
	public void setOnPointClickedListener(OnPointClickedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Receives the line index, the point's index within that line, and its name.
	 */
	public interface OnPointClickedListener {
		public void onClick(int lineIndex, int pointIndex, String name);
	}
}
