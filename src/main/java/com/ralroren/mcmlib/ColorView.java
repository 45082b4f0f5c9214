/*
 * Draws the color2 palette as a grid of square swatches, ten per row, and reports the swatch under
 * a finger when it lifts. onDraw computes the cell pitch mw and column count mcol each time it
 * runs. The touch listener then uses those values to turn a position into a palette index, passed
 * to any registered ColorPickListener.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorView extends View {
	public int[] color1 = new int[] {0xffffffff, 0xff000000};
	public int[] color2 = new int[] {
			0xffffffff, 0xffc0c0c0, 0xff808080, 0xff404040, 0xff000000, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffe4c4, 0xffcdcdb4,
			0xffffc1c1, 0xffc1ffc1, 0xffc6e2ff, 0xff8b4513, 0xffbdb76b, 0xff4a708b, 0xffa00012, 0xffeb6100, 0xfff39800, 0xfffcc800,
			0xfffff100, 0xffcfdb00, 0xff8fc31f, 0xff22ac38, 0xff009944, 0xff009b6b, 0xff009e96, 0xff00a0c1, 0xff00a0e9, 0xff0086d1,
			0xff0068b7, 0xff00479d, 0xff1d2088, 0xff601986, 0xff920783, 0xffbe0081, 0xffe4007f, 0xffe5006a, 0xffe5004f, 0xffe60033,
			0xff002858, 0xff800000, 0xff400000, 0xff206000, 0xff000040, 0xff004080, 0xff482c1c, 0xff3c327b, 0xffc03c00, 0xff480098
	};

	public ColorView(Context context) {
		super(context);
		init();
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		this.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){  
                m_mousex = event.getX();  
                m_mousey = event.getY();

                if(event.getAction() == MotionEvent.ACTION_UP) {
                	// mw stays 0 until the first draw, so a touch before then is ignored rather
                	// than dividing by zero.
                	if(mw > 0) {
                		int dx = (int)(m_mousex - mx1)/mw;
                		int dy = (int)(m_mousey - my1)/mw;
                		int index = dy * mcol + dx;
                		// The dx < mcol check stops a touch right of the last column from wrapping
                		// into the next row's index.
                		if(dx < mcol && index >= 0 && index < color2.length){
                			onSelectColor(color2[index]);
                		}
                	}
                }
                
                // Returning true consumes ACTION_DOWN; without that the view would not receive the
                // ACTION_UP that triggers selection.
                return true;  
    		}  
        });
	}
	
	float m_mousex = 0,  m_mousey = 0;

	public interface ColorPickListener {
		void onColorPickListener(int color);
	}

	ColorPickListener mColorPickListener = null;
	public void setOnColorPickListener(ColorPickListener l){
		mColorPickListener = l;
	}

	void onSelectColor(int c) {
		if(mColorPickListener != null) {
			mColorPickListener.onColorPickListener(c);
		}
	}

	Paint paint = new Paint();
	int mx1 = 0, my1 = 0;
	int mw = 0, mcol = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		mx1 = 0;
		my1 = 0;
		
		int mm = 1;
		// Worked example: a 500×250 view with 50 colors gives wc = 50, rows = 5 and hc = 50. Each
		// square is then 48 (1 px margin each side) and mw is 50. A lift at (120, 75) gives dx =
		// 2, dy = 1 and index 12.
		int wc = (getWidth() - mx1 * 2)/10;
		int columnsCnt = 10;
		int rows = color2.length / columnsCnt;
		if(color2.length % columnsCnt > 0)
			rows ++;
		int hc = (getHeight() - my1 * 2)/rows;
		
		int ww = wc - mm * 2;
		int mh = hc - mm * 2;
		// Swatches are kept square by using the smaller of the cell's width and height.
		if(ww > mh) {
			ww = mh;
		}
		else {
			mh = ww;
		}
		
		mcol = columnsCnt;
		mw = ww+mm*2;

		Rect rect = new Rect();
		int col = 0, row = 0;
		for(int i = 0 ; i < color2.length; i ++) {
			rect.left = col * mw + mx1;
			rect.top = row * mw + my1;
			rect.right = rect.left + ww;
			rect.bottom = rect.top + mh;

			paint.setColor(color2[i]);
			canvas.drawRect(rect, paint);
			
			col ++;
			
			if(col == columnsCnt) {
				row ++;
				col = 0;
			}			
			
		}
	}
	
}
