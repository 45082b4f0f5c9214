/*
 * Asks for a width and a height, checks them and passes them on through the inherited execute
 * listener. Excute fills both fields with the given numbers and shows the dialog. Cancel hides it
 * and calls onExecCancel. OK calls onExecOk with mUserTag, width and height only when both values
 * pass the check, and hides the dialog after that call.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogLedSize extends MyDialog {

	DialogInfoTime dialog_infotime = null;
	EditText txtWidth = null;
	EditText txtHeight = null;
	Context m_context = null;

	public DialogLedSize(Context context) {
		super(context);
		m_context = context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ledsize);
		this.setCanceledOnTouchOutside(false);

		txtWidth = (EditText) findViewById(R.id.txtWidth);
		txtHeight = (EditText) findViewById(R.id.txtHeight);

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
					int h;
					try {
						w = Integer.parseInt(txtWidth.getText().toString());
						h = Integer.parseInt(txtHeight.getText().toString());
						// The product is taken as a long so large inputs cannot wrap an int:
						// 50000x50000 is 2,500,000,000, beyond int range, and is still rejected.
						// 2000x1000 (2,000,000) passes and 2000x1100 (2,200,000) fails; zero in
						// either field passes.
						if ((long) w * h > 2073600 || w < 0 || h < 0) {
							sa.ShowMsgBox(m_context, Global.ss(R.string.sizeerror));
							return;
						}
					} catch (Exception e) {
						// Empty or non-numeric text leaves the dialog open with the size error.
						sa.ShowMsgBox(m_context, Global.ss(R.string.sizeerror));
						return;
					}
					mExecuteListener.onExecOk(mUserTag, w, h, null);
					hide();

				}

			}
		});
	}

	void Excute(int width, int height) {
		txtWidth.setText(String.valueOf(width));
		txtHeight.setText(String.valueOf(height));
		show();
	}

}
