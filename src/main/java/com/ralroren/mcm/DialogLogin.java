/*
 * Password prompt whose OK button sends the entered text to the device through the upload
 * activity's client and keeps the dialog open. The reply arrives later through onLogin, which
 * either closes the dialog and records the password or shows an error in the label.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogLogin extends Dialog {


	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txtPwd= null;

	
	Context  context = null;
	
	public DialogLogin(Context _context) {
		super(_context);
		this.context = _context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);

		txtPwd = (EditText) findViewById(R.id.txtPwd);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String pwd = txtPwd.getText().toString();
				UploadActivity.m_uploadActivity.client.SendLogin(pwd);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
	}

	
	/**
	 * A result of 0 means accepted, and any other value leaves the dialog open with the error
	 * text. The password is read again from the field, so it is whatever the field holds when the
	 * reply arrives, and the config is flagged as changed only if that differs from the stored
	 * one.
	 */
	public void onLogin(int res)
	{
		if(res==0)
		{
			hide();
			String pwd = txtPwd.getText().toString();
			if(!pwd.equals(Global.m_config.pwd))
			{
				Global.m_config.pwd = pwd;
				Global.m_IsChangedConfig = true;
			}
			Toast.makeText(context,Global.ss(R.string.mimayanzhengtongguo), Toast.LENGTH_SHORT).show();
		}
		else
		{
			TextView lblmess = (TextView) findViewById(R.id.lblmess);
			lblmess.setText(Global.ss(R.string.mimayouwu));
		}
	}
}
