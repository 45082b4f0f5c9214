/*
 * Choice dialog with two command buttons that share one click handler. Each button's view tag is
 * parsed as an integer and passed as the second argument of onExecOk, together with the tag stored
 * by Execute. The close button reports cancellation instead.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogNewPage extends MyDialog {
	public DialogNewPage(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_newpage);
		setCanceledOnTouchOutside(false);

		// 定义取消按钮事件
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
				// Each button's tag must be a String of digits, or the cast or parse throws after
				// the dialog is already hidden.
				String stag = (String)v.getTag();
				int tag = Integer.parseInt(stag);
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, tag, 0, null);
				}
			}
		};



		View btncmd1 = findViewById(R.id.btncmd1);
		btncmd1.setOnClickListener(onclick);
		View btncmd2 = findViewById(R.id.btncmd2);
		btncmd2.setOnClickListener(onclick);


	}

	View.OnClickListener onclick = null;

	public void Execute(int tag) {
		mUserTag = tag;
		show();
	}
}
