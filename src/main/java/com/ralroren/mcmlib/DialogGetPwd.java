/*
 * A password prompt: OK goes ahead only when the typed text equals pwd0. It then dismisses the
 * dialog and calls onPwdOk with the action code stored by setAction. The static showGetPwd creates
 * a new instance on each call and remembers it in dialogGetPwd.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogGetPwd extends Dialog {
	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txtPwd = null;
	String pwd0 = "168";
	PwdListener mPwdListener = null;
	/**
	 * An opaque code handed back unchanged in onPwdOk, so one listener can tell which operation
	 * asked for the password.
	 */
	int mAction = 0;
	Context context;

	/**
	 * Holds the last dialog created by showGetPwd, together with its context, for the next call.
	 */
	private static DialogGetPwd dialogGetPwd=null;
	public DialogGetPwd(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_getpwd);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		((Button) findViewById(R.id.btnOk))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A wrong password returns silently and leaves the dialog open with the
						// text still entered.
						if (!txtPwd.getText().toString().equals(pwd0))
							return;
						// With no listener set, even the right password neither closes the dialog
						// nor does anything else.
						if (mPwdListener != null) {
							dismiss();
							mPwdListener.onPwdOk(mAction);
						}
					}
				});
		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

	}

	void setPwdListener(PwdListener pl) {
		mPwdListener = pl;
	}

	public interface PwdListener {
		public void onPwdOk(int action);
	}

	/**
	 * 始终只有一个密码框提示对话框
	 * @param ctx
	 * @param pl
	 * @param action
	 */
	public static void showGetPwd(Context ctx, PwdListener pl, int action){
		// The previous prompt is dismissed before being replaced, so only the newest one stays on
		// screen; one of a screen that has gone went with it.
		if(dialogGetPwd!=null && dialogGetPwd.context==ctx){
			dialogGetPwd.dismiss();
		}
		// A new dialog is built on every call, even for the same context.
		dialogGetPwd = new DialogGetPwd(ctx);
		dialogGetPwd.setPwdListener(pl);
		dialogGetPwd.setAction(action);
		dialogGetPwd.show();
	}

	public void setAction(int action) {
		mAction = action;
	}
}
