/*
 * Menu of three option buttons that share one click handler. The handler hides the dialog and
 * reports the button's integer view tag through onExecOk, while the close button reports
 * cancellation instead.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogOther extends MyDialog {

	ColorView colorView = null;
	View color1 = null;
	int curcolor = Color.BLACK;

	TextView lblTitle=null;

	public View btnAddBack = null;
	public DialogOther(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_other);

		// 定义返回按钮事件
		View btnCancel = findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null)
					mExecuteListener.onExecCancel(mUserTag);

			}
		});

		// The field's own null initializer runs before this constructor body, so this assignment
		// is the value the field keeps.
		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				String stag = (String)v.getTag();
				int tag = Integer.parseInt(stag);
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, tag, 0, null);
				}
			}
		};

		View btnfmt1 = findViewById(R.id.btnMute);
		btnfmt1.setOnClickListener(onclick);

		View btnfmt2 = findViewById(R.id.btnLedSize);
		btnfmt2.setOnClickListener(onclick);

		View btnfmt3 = findViewById(R.id.btnMcvName);
		btnfmt3.setOnClickListener(onclick);
	}

	View.OnClickListener onclick = null;


	/**
	 * mUserTag is not set here, so callbacks carry whatever value it already holds.
	 */
	public void Execute() {

		show();
	}

}
