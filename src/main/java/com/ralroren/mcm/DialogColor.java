/*
 * Wraps ColorView in a dialog with a preview swatch. Touching a color only updates curcolor and
 * the preview. OK hides the dialog and hands curcolor to the SelectColorListener, while Close
 * hides it without reporting. Execute sets the starting color and an optional title before each
 * showing.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralroren.mcm.ColorView.ColorPickListener;

public class DialogColor extends Dialog {
	Context context = null;
	ColorView colorView = null;
	View color1 = null;
	int curcolor = 0xFF000000;
	TextView lblTitle = null;
	SelectColorListener mSelectColorListener = null;
	/**
	 * An opaque integer kept for callers through getTag and setTag; the dialog itself never reads
	 * it.
	 */
	int mTag = 0;

	public DialogColor(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color);
		colorView = (ColorView) findViewById(R.id.colorView1);
		color1 = (View) findViewById(R.id.imgColor);
		lblTitle = (TextView) findViewById(R.id.txtTitle);
		colorView.setOnColorPickListener(new ColorPickListener() {

			@Override
			public void onColorPickListener(int cor) {
				curcolor = cor;
				color1.setBackgroundColor(cor);
			}
		});
		View btnOk = findViewById(R.id.btnSelectok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogColor.this.hide();
				if (mSelectColorListener != null) {
					mSelectColorListener.onSelectColorListener(curcolor);
				}
			}
		});
		View btnCancel = findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogColor.this.hide();
			}
		});
	}

	public void setOnSelectColorListener(SelectColorListener l) {
		mSelectColorListener = l;
	}

	public int getTag() {
		return mTag;
	}

	public void setTag(int t) {
		mTag = t;
	}

	public void Execute(int cor, String title) {
		// A null title keeps whatever title text was shown last.
		if (title != null) {
			lblTitle.setText(title);
		}
		// Resetting curcolor here means that pressing OK without a new pick returns the color
		// passed in.
		curcolor = cor;
		color1.setBackgroundColor(curcolor);
		show();
	}

	public interface SelectColorListener {
		void onSelectColorListener(int color);
	}
}
