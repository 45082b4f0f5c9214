/*
 * A numeric stepper drawn on a TextView: a rounded "-" box on the left, a "+" box on the right and
 * the value centred between them. onDraw works out the box size from the height and stores it in
 * btnsize. onTouchEvent uses btnsize to decide whether a lifted finger is on the minus or the plus
 * box. setValue clamps to mMin..mMax only when mMax is above mMin, then invalidates and notifies
 * the listener.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralroren.mcsvr.DrawUtils;

public class XSteper extends TextView {
	private int mValue=0;
	private int mMax=0;
	private int mMin=0;
	private int mStep=1;
	SteperListener mSteperListener;
	Paint paint=new Paint();
	private int btnsize=0;

	public XSteper(Context context) {
		super(context);
	}

	public XSteper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XSteper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected void onDraw(Canvas canvas) {
		// The TextView's own text is blanked so that super.onDraw paints none; the value is drawn
		// by hand below.
		setText("");
		super.onDraw(canvas);
		
		int w=this.getWidth();
		int h=this.getHeight();		
		paint.setTextSize(getTextSize());
		paint.setColor(this.getTextColors().getDefaultColor());
		
		FontMetrics fm=paint.getFontMetrics();
		float testHeight =fm.bottom-fm.top;
		float textBaseY = testHeight-DrawUtils.getTextBaseHeight(paint)-2;		
		
		// Boxes are square with a 10 percent margin. For h=50, hp is 5, btnsize is 40 and the
		// corner radius is 13.
		int hp=(int)(h*0.1f);
		btnsize=h-hp-hp;
		int rndsize=btnsize/3;
		paint.setColor(this.getCurrentHintTextColor());
		paint.setStyle(Style.STROKE);
		RectF rect=new RectF();
		rect.set(hp, hp, hp+btnsize, hp+btnsize);
		canvas.drawRoundRect(rect, rndsize, rndsize,paint);
		
		paint.setStyle(Paint.Style.FILL);
		
		float btnw=paint.measureText("-");
		float btnh=btnsize;
		// Centres the glyph's width and its font line height inside the box.
		float tx=(btnh-btnw)/2f;
		float ty=(btnh-testHeight)/2f;		
		paint.setColor(this.getCurrentTextColor());
		canvas.drawText("-", hp+tx, hp+ty+textBaseY, paint);
		
		// The plus box mirrors the minus box from the right edge, with the same margin.
		int x2=w-btnsize-hp;
		paint.setColor(this.getCurrentHintTextColor());
		rect.set(x2, hp, x2+btnsize, hp+btnsize);
		paint.setStyle(Style.STROKE);
		canvas.drawRoundRect(rect, rndsize, rndsize,paint);		
		
		paint.setStyle(Paint.Style.FILL);
		btnw=paint.measureText("+");
		btnh=btnsize;
		tx=(btnh-btnw)/2f;
		ty=(btnsize-testHeight)/2f;		
		paint.setColor(this.getCurrentTextColor());
		canvas.drawText("+", x2+tx, hp+ty+textBaseY, paint);
		
		String txt=String.valueOf(mValue);
		float len=paint.measureText(txt);
		
		
		tx=(w-len)/2;
		ty=(h-testHeight)/2f;
		canvas.drawText(txt, tx, ty+textBaseY, paint);
		
	}
	
	public boolean onTouchEvent(MotionEvent event) { 
		switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				// The margin is not counted, so the minus zone is x from 0 to btnsize and the plus
				// zone starts at width minus btnsize.
				if(event.getX()<btnsize){
					setValue(mValue-mStep);
				}else if(event.getX()>this.getWidth()-btnsize){
					setValue(mValue+mStep);
				}
		}
		// Returning true for every action, including the down event, keeps the following up event
		// coming to this view.
		return true;
	}
	
	public interface SteperListener{
		void onChanged();
	}
	
	public int getValue() {
		return mValue;
	}

	/**
	 * Example with min 0 and max 10: setValue(12) stores 10 and setValue(-3) stores 0. With max
	 * not above min, as in the default 0 and 0, any value is stored as given. The equality check
	 * runs before clamping, so a value that clamps to the current one still invalidates and
	 * notifies.
	 */
	public void setValue(int mValue) {
		if(this.mValue==mValue){
			return ;
		}
		if(this.mMax>this.mMin){
			if(mValue<mMin){
				mValue=mMin;
			}
			if(mValue>mMax){
				mValue=mMax;
			}			
		}
		
		this.mValue = mValue;
		this.invalidate();
		if(mSteperListener!=null){
			mSteperListener.onChanged();
		}
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * The current value is not re-clamped here; new bounds take effect on the next setValue.
	 */
	public void setMax(int mMax) {
		this.mMax = mMax;
	}

	public int getMin() {
		return mMin;
	}

	public void setMin(int mMin) {
		this.mMin = mMin;
	}

	public int getStep() {
		return mStep;
	}

	public void setStep(int mStep) {
		this.mStep = mStep;
	}

	public void setSteperListener(SteperListener steperListener) {
		this.mSteperListener = steperListener;
	}
	
}
