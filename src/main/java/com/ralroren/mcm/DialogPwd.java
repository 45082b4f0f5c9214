/*
 * Sets or clears the device password. OK sends the new password only when both fields match, and
 * Clear sends an empty one. The device's answer comes back through onSetPwd, which stores the
 * result in the global config, refreshes the LED settings screen if it exists and shows a toast.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogPwd extends Dialog {


	Button btnSearchIP = null;
	Button btnShowIP = null;
	Button btnClear = null;
	EditText txtPwd= null;
	EditText txtPwd2= null;

	
	Context  context = null;
	

	TextView lblmess = null;
	public DialogPwd(Context _context) {
		super(_context);
		this.context = _context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pwd);


		lblmess = (TextView) findViewById(R.id.lblmess);

		txtPwd = (EditText) findViewById(R.id.txtPwd);

		txtPwd2 = (EditText) findViewById(R.id.txtPwd2);

		// Gaining focus on the confirm field wipes it and switches it to masked password input.
		txtPwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					txtPwd2.setText("");
					txtPwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
			

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String pwd = txtPwd.getText().toString();
				String pwd2 = txtPwd2.getText().toString();
				// On a mismatch nothing is sent, and the dialog stays open with the warning.
				if (!pwd2.equals(pwd)) {
					lblmess.setText(Global.ss(R.string.lcmmbyz));
				} else {
					UploadActivity.m_uploadActivity.client.SendLedPwd(2, 0, pwd);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});


		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the first field here makes onSetPwd read an empty password, which
				// selects the unset label and the shorter success toast.
				txtPwd.setText("");
				UploadActivity.m_uploadActivity.client.SendLedPwd(2,0,"");
			}
		});
	}

	public void onSetPwd(int res)
	{
		if(res==0) {
			hide();
			// The password is read back from the field when the reply arrives. It is saved with
			// Global.SaveSet only if it differs from the stored one, so a repeated value skips
			// both the save and the label update.
			String pwd = txtPwd.getText().toString();
			if (!pwd.equals(Global.m_config.pwd)) {
				Global.m_config.pwd = pwd;
				Global.SaveSet();

				if (LedSetActivity.m_this!=null) {
					if (pwd.length()==0)
						LedSetActivity.m_this.txtLedPwd.setText(Global.ss(R.string.weishezhi));
					else
						LedSetActivity.m_this.txtLedPwd.setText(Global.ss(R.string.yishezhi));
				}
			}
			hide();

			if(pwd.length()>0)
				Toast.makeText(context,Global.ss(R.string.mimashezhichenggong), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context,Global.ss(R.string.shezhichenggong), Toast.LENGTH_SHORT).show();
		}
		else
		{
			lblmess.setText(Global.ss(R.string.bunengshezhi));
		}
	}
}
