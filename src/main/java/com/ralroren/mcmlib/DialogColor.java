/*
 * A colour picker: each pick in ColorView updates curcolor and the preview swatch. Select hides
 * the dialog and hands curcolor to the listener, while Close only hides it. Execute seeds the
 * colour and an optional title before showing. The integer tag lets one listener tell apart the
 * callers that share it.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogColor extends Dialog {
	Context context = null;
	ColorView colorView = null;
	View color1 = null;
	/**
	 * Returned on Select even if the user picked nothing, in which case it holds the default
	 * passed to Execute.
	 */
	int curcolor = Color.BLACK;
	TextView lblTitle = null;
	SelectColorListener mSelectColorListener = null;
	int mTag=0;

	public DialogColor(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_color);
		colorView = (ColorView) findViewById(R.id.colorView1);
		color1 = findViewById(R.id.imgColor);
		lblTitle = (TextView) findViewById(R.id.txtTitle);
		colorView.setOnColorPickListener(new ColorView.ColorPickListener() {
			@Override
			public void onColorPickListener(int color) {
				curcolor = color;
				color1.setBackgroundColor(color);
			}
		});

		findViewById(R.id.btnSelectok).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
						if (mSelectColorListener != null) {
							mSelectColorListener
									.onSelectColorListener(curcolor);
						}
					}
				});

		findViewById(R.id.btnClose).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
					}
				});
	}

	public void setOnSelectColorListener(SelectColorListener scl) {
		mSelectColorListener = scl;
	}

	/**
	 * A caller-defined value, kept apart from any View tag.
	 */
	public int getTag() {
		return mTag;
	}

	public void setTag(int t) {
		this.mTag = t;
	}

	public interface SelectColorListener {
		public void onSelectColorListener(int color);
	}

	public void Execute(int defaultcolor, String title) {
		// A null title keeps whatever title was shown last.
		if (title != null) {
			lblTitle.setText(title);
		}
		curcolor = defaultcolor;
		color1.setBackgroundColor(defaultcolor);
		show();
	}

}
