/*
 * Draws the color2 palette as a grid of square swatches, ten per row, and reports the swatch under
 * the finger when it lifts. onDraw computes the swatch size and stores the grid origin, cell pitch
 * and column count in fields that the touch listener reads. Picks therefore only work after a
 * first draw.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorView extends View {
	public interface ColorPickListener {
		void onColorPickListener(int cor);
	}

	public int[] color1 = { 0xFFFFFFFF, 0xFF000000 };
	public int[] color2 = { 0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF404040,
			0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFE4C4,
			0xFFCDCDB4, 0xFFFFC1C1, 0xFFC1FFC1, 0xFFC6E2FF, 0xFF8B4513,
			0xFFBDB76B, 0xFF4A708B, 0xFFA00012, 0xFFEB6100, 0xFFF39800,
			0xFFFCC800, 0xFFFFF100, 0xFFCFDB00, 0xFF8FC31F, 0xFF22AC38,
			0xFF009944, 0xFF009B6B, 0xFF009E96, 0xFF00A0C1, 0xFF00A0E9,
			0xFF0086D1, 0xFF0068B7, 0xFF00479D, 0xFF1D2088, 0xFF601986,
			0xFF920783, 0xFFBE0081, 0xFFE4007F, 0xFFE5006A, 0xFFE5004F,
			0xFFE60033, 0xFF002858, 0xFF800000, 0xFF400000, 0xFF206000,
			0xFF000040, 0xFF004080, 0xFF482C1C, 0xFF3C327B, 0xFFC03C00,
			0xFF480098 };
	float m_mousex = 0;
	float m_mousey = 0;
	ColorPickListener mColorPickListener = null;
	Paint paint = new Paint();
	/**
	 * Grid geometry saved by onDraw for hit testing: the origin, the cell pitch including the
	 * 2-pixel gap, and the columns per row.
	 */
	int mx1 = 0;
	int my1 = 0;
	int mw = 0;
	int mcol = 0;

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorView(Context context) {
		super(context);
		init();
	}

	void init() {
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_mousex = event.getX();
				m_mousey = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mw > 0) {
						// Worked case: a 500x300 view gives a pitch of 50, so a lift at (125, 60)
						// hits column 2, row 1, index 1*10+2 = 12. The cx < mcol check rejects
						// touches to the right of the last column.
						int cx = (int) (m_mousex - mx1) / mw;
						int cy = (int) (m_mousey - my1) / mw;
						int cidx = cy * mcol + cx;
						if (cx < mcol && cidx >= 0 && cidx < color2.length) {
							onSelectColor(color2[cidx]);
						}
					}
				}
				return true;
			}
		});

	}

	public void setOnColorPickListener(ColorPickListener l) {
		mColorPickListener = l;
	}

	void onSelectColor(int color) {
		if (mColorPickListener != null) {
			mColorPickListener.onColorPickListener(color);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int col = 10;
		int x1 = (0);
		int y1 = (0);
		int w1 = (getWidth()) / col;
		// one row per col colours, plus one for a partial last row
		int h1 = (getHeight() - y1) / ((color2.length / col) + (color2.length % col > 0 ? 1 : 0));
		int w = w1 - 2;
		int h = h1 - 2;
		
		// Cells are kept square by using the smaller side. With 50 colors in 5 rows, a 500x300
		// view gives 48x58 cells, so both sides become 48.
		w = w < h ? w : h;
		h = w;
		int co = 0;
		int ro = 0;
		mx1 = x1;
		my1 = y1;
		mw = w+2;
		mcol = col;
		Rect rt = new Rect();
		for (int i = 0; i < color2.length; i++) {
			int x2 = co * (w + 2) + x1;
			int y2 = ro * (h + 2) + y1;
			rt.set(x2, y2, x2 + w, y2 + h);
			paint.setColor(color2[i]);
			canvas.drawRect(rt, paint);
			co++;
			if (co == col) {
				ro++;
				co = 0;
			}
		}
	}
}
