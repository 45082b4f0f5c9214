/*
 * Offers two command buttons and a close button; Execute stores the caller's tag and shows the
 * dialog. Each command button hides it and calls onExecOk with its tag text parsed as an int,
 * while close calls onExecCancel.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogNewPage extends MyDialog {

	public DialogNewPage(Context context) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_newpage);
		this.setCanceledOnTouchOutside(false);

		// 取消键执行的动作
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});

		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				int cmd = Integer.parseInt((String) v.getTag());
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, cmd, 0, null);
				}
			}
		};
		findViewById(R.id.btncmd1).setOnClickListener(onclick);
		findViewById(R.id.btncmd2).setOnClickListener(onclick);
	}

	/**
	 * This null initializer runs before the constructor body, so the listener assigned there is
	 * not overwritten.
	 */
	View.OnClickListener onclick = null;

	public void Execute(int usertag) {
		mUserTag = usertag;
		show();
	}

}
