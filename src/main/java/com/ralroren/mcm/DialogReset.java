/*
 * Three-choice dialog: each of the three buttons hides the dialog and hands its integer view tag
 * to onExecOk along with the stored mUserTag. The close button calls onExecCancel instead.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogReset extends MyDialog {

	ColorView colorView = null;
	View color1 = null;
	int curcolor = Color.BLACK;

	TextView lblTitle=null;

	public View btnAddBack = null;
	public DialogReset(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reset);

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

		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				String stag = (String)v.getTag();
				// The view tag must be a digit string, since the cast and parse run after hide and
				// would throw on anything else.
				int tag = Integer.parseInt(stag);
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, tag, 0, null);
				}
			}
		};

		View btnfmt1 = findViewById(R.id.btn1);
		btnfmt1.setOnClickListener(onclick);

		View btnfmt2 = findViewById(R.id.btn2);
		btnfmt2.setOnClickListener(onclick);

		View btnfmt3 = findViewById(R.id.btn3);
		btnfmt3.setOnClickListener(onclick);
	}

	View.OnClickListener onclick = null;

	/**
	 * Shows the dialog without changing mUserTag.
	 */
	public void Execute() {

		show();
	}

}
