/*
 * Offers info-time format buttons that share one click listener. A press hides the dialog and
 * reports the button's format number with type McInfoBox through the inherited execute listener.
 * Close reports a cancel instead.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogInfoTime extends MyDialog {
	ColorView colorView = null;
	View color1 = null;
	int curcolor = 0xFF000000;
	TextView lblTitle = null;
	public View btnAddBack = null;
	View.OnClickListener onclick = null;

	public DialogInfoTime(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_infotime);

		View btnCancel = findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});

		// each format button carries its format number as a string tag
		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// A tag that is not a String throws ClassCastException, and one that is not an
				// integer throws NumberFormatException, before the listener runs.
				String stag = (String) v.getTag();
				int tag = Integer.parseInt(stag);
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, tag, 0,"McInfoBox");
				}
			}
		};
		View btnfmt1 = findViewById(R.id.btnfmt1);
		btnfmt1.setOnClickListener(onclick);
		View btnfmt2 = findViewById(R.id.btnfmt2);
		btnfmt2.setOnClickListener(onclick);
		View btnfmt3 = findViewById(R.id.btnfmt3);
		btnfmt3.setOnClickListener(onclick);
		View btnfmt4 = findViewById(R.id.btnfmt4);
		btnfmt4.setOnClickListener(onclick);
	}


	/**
	 * Just shows the dialog; results arrive only through the listener.
	 */
	public void Execute( ) {

		show();
	}
}
