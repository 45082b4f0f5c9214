/*
 * Draws a horizontal row of pointCount filled circles centred in the view, painting the circle at
 * index position in pointColor and every other one in disableColor. Each setter stores its value
 * and calls invalidate so onDraw repaints. A position of -1 means no circle is highlighted.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class XPoint extends View {

	public XPoint(Context context) {
		super(context);
	}

	public XPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int pointCount = 6;
	public int position = 0;
	public int pointColor = 0xFFFFFFFF;
	public int disableColor = 0xFF888888;
	public int pointSize = 8;
	
	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
		// Shrinking the count can leave the current position outside the range, so it falls back
		// to -1; for example, position 5 with a new count of 4 becomes -1.
		if (position < 0 || position >= this.pointCount) {
			position = -1;
		}
		invalidate();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		// Storing -1 for any out-of-range index means the i == position test in onDraw never
		// matches.
		if (position < 0 || position >= pointCount) {
			this.position = -1;
		} else {
			this.position = position;
		}
		invalidate();
	}

	public int getPointColor() {
		return pointColor;
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
		invalidate();
	}
	
	public int getDisableColor() {
		return disableColor;
	}

	public void setDisableColor(int disableColor) {
		this.disableColor = disableColor;
		invalidate();
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(true) {
			int w = getWidth(), h = getHeight();
			int x = w / 2, y = h / 2, step = pointSize * 3;
			// For example, width 200, pointSize 8 and 6 points give step 24 and a first centre at
			// 100 - 60 = 40, so the last centre is 160, symmetric about 100.
			x -= (pointCount - 1) * step / 2;
			y -= pointSize / 2;
			
			canvas.drawColor(0);
			// The division is done in integers before the float conversion, so a pointSize of 9
			// gives a radius of 4.0, not 4.5.
			float r = pointSize / 2;
			
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < pointCount; ++i, x += step) {
				paint.setColor(0xFFFFFFFF);
				if (i == position) {
					paint.setColor(pointColor);
				}
				else {
					paint.setColor(disableColor);
				}
				canvas.drawCircle(x, y, r, paint);
			} // for
		} // end draw point
	}

	/**
	 * Shared by every onDraw call; its colour is set again for each circle.
	 */
	Paint paint = new Paint();
}
