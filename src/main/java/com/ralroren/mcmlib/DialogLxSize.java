/*
 * Edits one width value plus a mode check box, with a label that previews a derived square size.
 * Excute loads the width and mode, refreshes the label and shows the dialog. OK sends onExecOk
 * with mUserTag, the width and the box state as 1 or 0; Cancel sends onExecCancel.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class DialogLxSize extends MyDialog {

	DialogInfoTime dialog_infotime = null;
	EditText txtWidth = null;
	TextView lblrect = null;
	CheckBox chkLxMode = null;
	Context m_context = null;

	public DialogLxSize(Context context) {
		super(context);
		m_context = context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lxsize);
		this.setCanceledOnTouchOutside(false);

		txtWidth = (EditText) findViewById(R.id.txtWidth);
		lblrect = (TextView) findViewById(R.id.lbllxsize);
		chkLxMode = (CheckBox) findViewById(R.id.chkLxMode);

		// 取消键执行的动作
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});

		// 确定键执行的动作
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (mExecuteListener != null) {
					int w;
					try {
						w = Integer.parseInt(txtWidth.getText().toString());
						// Accepted widths run from 0 to 1080 inclusive. Anything else, or text
						// that fails to parse, keeps the dialog open.
						if (w > 1080 || w < 0) {
							sa.ShowMsgBox(m_context, Global.ss(R.string.sizeerror));
							return;
						}
					} catch (Exception e) {
						sa.ShowMsgBox(m_context, Global.ss(R.string.sizeerror));
						return;
					}
					int chk = 0;
					if (chkLxMode.isChecked()) {
						chk = 1;
					}
					mExecuteListener.onExecOk(mUserTag, w, chk, null);
					hide();

				}

			}
		});

		txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Confirming any non-empty width other than the exact text "0" ticks the mode
					// box, so "00" still ticks it.
					if (txtWidth.getText().length() > 0 && !txtWidth.getText().toString().equals("0")) {
						chkLxMode.setChecked(true);
					}
					// Text that does not parse leaves the label unchanged instead of failing.
					try {
						refreshRectSize();
					} catch (NumberFormatException e) {
					}
				}
				// Returning false lets the default handling of the Done action run.
				return false;
			}
		});
	}

	void refreshRectSize() {
		// Scales the width by 1.414213 and adds 0.5 before truncating, so it rounds to the nearest
		// value: 100 gives 141.92, shown as 141x141. Non-numeric text throws NumberFormatException
		// to the caller.
		int sz = (int) (Integer.parseInt(txtWidth.getText().toString()) * 1.414213f + 0.5f);
		String s = String.format("%dx%d", sz, sz);
		lblrect.setText(s);
	}

	void Excute(int width, int mode) {
		txtWidth.setText(String.valueOf(width));
		chkLxMode.setChecked(mode == 1);
		refreshRectSize();
		show();
	}

}
