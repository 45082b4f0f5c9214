/*
 * Takes a password, sends it with SendLogin on the client of UploadActivity.m_uploadActivity, and
 * stays open until a reply reaches onLogin. On success onLogin hides the dialog, stores the
 * password in Global.m_config and shows a toast. On failure it writes an error message into
 * lblmess and leaves the dialog open for another try.
 */
package com.ralroren.mcmlib;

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
	EditText txtPwd = null;
	Context context = null;

	public DialogLogin(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);
		
		txtPwd = (EditText) findViewById(R.id.txtPwd);

		Button buttonOK = (Button)findViewById(R.id.btnOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mm=txtPwd.getText().toString();

				UploadActivity.m_uploadActivity.client.SendLogin(mm);
			}
		});

		Button buttonCancel = (Button)findViewById(R.id.btnCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
	}

	public void onLogin(int err) {
		if(err==0){
			hide();
			String s = txtPwd.getText().toString();
			// The field is read again at reply time, not taken from what was sent. The config is
			// flagged as changed only when this text differs from the stored pwd.
			if (!s.equals(Global.m_config.pwd)) {
				Global.m_config.pwd = s;
				Global.m_IsChangedConfig = true;
			}
			Toast.makeText(context, Global.ss(R.string.mimayanzhengtongguo), Toast.LENGTH_SHORT).show();
		}
		else{
			TextView lblmess=(TextView)findViewById(R.id.lblmess);
			lblmess.setText(Global.ss(R.string.mimayouwu));
		}

	}

}
