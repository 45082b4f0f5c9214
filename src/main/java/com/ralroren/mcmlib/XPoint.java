/*
 * Draws a row of pointCount filled dots, centred in the view, with the dot at position in
 * pointColor and the others in disableColor. Each setter stores its value and invalidates; writing
 * the public fields directly does not trigger a redraw.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class XPoint extends View{
	public int pointCount=6;
	public int position=0;
	public int pointColor=Color.WHITE;
	public int disableColor=Color.GRAY;
	public int pointSize=8;
	
	Paint paint=new Paint();
	
	public XPoint(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public XPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XPoint(Context context) {
		super(context);
	}

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * If the current position falls outside the new count, it becomes -1, so no dot is
	 * highlighted.
	 */
	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
		if(position<0||position>=pointCount){
			position=-1;
		}
		this.invalidate();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		// An out-of-range position is stored as -1, which matches no dot index, so every dot uses
		// disableColor.
		if(position<0||position>=pointCount){
			this.position = -1;
		}else{
			this.position = position;
		}
		this.invalidate();
	}

	public int getPointColor() {
		return pointColor;
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
		this.invalidate();
	}

	public int getDisableColor() {
		return disableColor;
	}

	public void setDisableColor(int disableColor) {
		this.disableColor = disableColor;
		this.invalidate();
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
		this.invalidate();
	}

	protected void onDraw(Canvas canvas) {
		int w=this.getWidth();
		int h=this.getHeight();
		
		int cx=w/2;
		int cy=h/2;		
		
		// Dots are 3*pointSize apart. With count=6 and size=8 the step is 24 and the start is
		// cx-60, so the last dot sits at cx+60.
		int startx=cx-(pointCount-1)*pointSize*3/2;		
		int x=startx;
		// drawCircle takes y as the centre, so each dot sits pointSize/2 above the view's vertical
		// middle.
		int y=cy-pointSize/2;
		canvas.drawColor(Color.TRANSPARENT);
		// pointSize/2 is integer division, so a size of 9 gives radius 4.
		float radius=pointSize/2;		
		
		paint.setStyle(Style.FILL);		
		for(int i=0;i<pointCount;i++){
			x=startx+i*pointSize*3;
			paint.setColor(Color.WHITE);
			if(i==position){
				paint.setColor(pointColor);		
			}else{
				paint.setColor(disableColor);
			}
			canvas.drawCircle((float)x,(float)y,(float)radius,paint);
		}
	}
}
