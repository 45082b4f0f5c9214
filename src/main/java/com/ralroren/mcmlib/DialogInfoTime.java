/*
 * Lets the user choose one of four time formats. Each format button hides the dialog and reports
 * its tag, parsed as an integer, as the second argument of onExecOk along with the type name
 * "McInfoBox". Close hides the dialog and reports a cancel, and Execute only shows it.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogInfoTime extends MyDialog {
	ColorView colorView = null;
	View color1 = null;
	int curcolor = Color.BLACK;
	TextView lblTitle = null;

	public View btnAddBack = null;
	View.OnClickListener onclick = null;
	public DialogInfoTime(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_infotime);


		findViewById(R.id.btnClose).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
						if (mExecuteListener != null) {
							mExecuteListener.onExecCancel(mUserTag);
						}
					}
				});
		
		onclick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// Each format button's tag must be a String holding an integer; anything else
				// makes parseInt throw.
				int i=Integer.parseInt((String)v.getTag());
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag,i,0,"McInfoBox");
				}
			}
		};
		findViewById(R.id.btnfmt1).setOnClickListener(onclick);
		findViewById(R.id.btnfmt2).setOnClickListener(onclick);
		findViewById(R.id.btnfmt3).setOnClickListener(onclick);
		findViewById(R.id.btnfmt4).setOnClickListener(onclick);
	}

	public void Execute() {
		show();
	}
}
