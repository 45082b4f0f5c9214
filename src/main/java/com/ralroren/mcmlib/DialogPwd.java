/*
 * Dialog that sets the screen's password. OK sends the first field through the upload activity's
 * client only when both fields match, and Clear empties both fields and sends an empty password.
 * The reply arrives through onSetPwd, which saves the new password to the config and reports the
 * result.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 设置LED屏的密码
 *
 */
public class DialogPwd extends Dialog{
	Context context;
	Button btnSearchIP=null;
	Button btnShowIP=null;
	Button btnClear=null;
	EditText txtPwd=null;
	EditText txtPwd2=null;
	TextView lblmess=null;
	public DialogPwd(Context context) {
		super(context);
		this.context=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pwd);
        lblmess=(TextView)findViewById(R.id.lblmess);
        txtPwd=(EditText)findViewById(R.id.txtPwd);
        txtPwd2=(EditText)findViewById(R.id.txtPwd2);
        txtPwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Each time the confirm field gains focus it is emptied and switched to hidden
				// password input.
				if(arg1){
					txtPwd2.setText("");
					txtPwd2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
        Button btn=(Button)findViewById(R.id.btnOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd=txtPwd.getText().toString();
				String pwd2=txtPwd2.getText().toString();
				if(!pwd2.equals(pwd)){
					lblmess.setText(Global.ss(R.string.lcmmbyz));
					return ;
				}
				UploadActivity.m_uploadActivity.client.SendLedPwd(2,0,pwd);
			}
		});
		btn=(Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		btn=(Button)findViewById(R.id.btnClear);
		btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				txtPwd.setText("");
				txtPwd2.setText("");
				UploadActivity.m_uploadActivity.client.SendLedPwd(2,0,"");
			}
		});
	}
	/**
	 * r==0 means the screen accepted the password. The password is saved and LedSetActivity's
	 * label updated only when it differs from the stored one. Any other r keeps the dialog open
	 * with an error message.
	 */
	public void onSetPwd(int r){
		if(r==0){
			hide();
			String pwd=txtPwd.getText().toString();
			if(!pwd.equals(Global.m_config.pwd)){
				Global.m_config.pwd=pwd;
				Global.SaveSet();
				if(LedSetActivity.m_this!=null){
					if(pwd.length()==0)
						LedSetActivity.m_this.txtLedPwd.setText(Global.ss(R.string.weishezhi));
					else LedSetActivity.m_this.txtLedPwd.setText(Global.ss(R.string.yishezhi));				
				}
			}
			hide();
			if(pwd.length()>0)Toast.makeText(context,Global.ss(R.string.mimashezhichenggong),Toast.LENGTH_SHORT).show();
			else Toast.makeText(context,Global.ss(R.string.shezhichenggong),Toast.LENGTH_SHORT).show();
		}else lblmess.setText(Global.ss(R.string.bunengshezhi));
	}
}
