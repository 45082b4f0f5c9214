/*
 * Offers four command buttons and a close button, all reporting through the inherited execute
 * listener. Execute only shows the dialog, so callbacks carry whatever mUserTag already holds. A
 * command click hides the dialog and calls onExecOk with its parsed tag, and close calls
 * onExecCancel.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogOther extends MyDialog {

	ColorView colorView = null;
	View color1 = null;
	int curcolor = 0xff000000;
	TextView lblTitle = null;

	public View btnAddBack = null;

	public DialogOther(Context context) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_other);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});

		// Tag rule for btnMute, btnLedSize, btnLxSize and btnMcvName: each tag must be a String of digits,
		// and it is passed as the first int.
		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// A tag that is null or holds non-digit text throws here, after the dialog has
				// already been hidden.
				int cmd = Integer.parseInt((String) v.getTag());
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, cmd, 0, null);
				}
			}
		};
		findViewById(R.id.btnMute).setOnClickListener(onclick);
		findViewById(R.id.btnLedSize).setOnClickListener(onclick);
		findViewById(R.id.btnLxSize).setOnClickListener(onclick);
		findViewById(R.id.btnMcvName).setOnClickListener(onclick);
	}

	View.OnClickListener onclick = null;

	public void Execute() {
		show();
	}

}
