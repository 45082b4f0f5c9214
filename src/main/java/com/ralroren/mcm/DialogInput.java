/*
 * A reusable single-line text prompt: Execute fills the label and text box and shows the dialog,
 * and the OK or Cancel button hides it and reports the outcome through one InputEndListener. The
 * integer tag given to Execute is echoed back, so one listener can serve several prompts. The
 * listener must be set with setOnInputEndListener before OK does anything.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogInput extends Dialog {


	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txt = null;
	
	/**
	 * Caller-supplied tag from the latest Execute call, returned unchanged in every callback.
	 */
	int m_usertag = 0;

	Context  context = null;
	
	
	public interface InputEndListener{
		void onInputEndListener(String sText,boolean IsOk,int UserTag);
	}
		
	
	public DialogInput(Context _context) {
		super(_context);
		this.context = _context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);

		txt = (EditText) findViewById(R.id.editText1);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no listener set, OK neither hides the dialog nor reports, so the prompt
				// stays open.
				if (m_InputEndListener != null)
				{
					String sText=txt.getText().toString().trim();
					hide();
					m_InputEndListener.onInputEndListener(sText, true, m_usertag);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (m_InputEndListener!=null)
				   m_InputEndListener.onInputEndListener("",false,m_usertag);
			}
		});
		
	}

	InputEndListener m_InputEndListener = null; 
	

	public void setOnInputEndListener(InputEndListener _InputEndListener)
	{
		m_InputEndListener =  _InputEndListener;
	}
	
	public void Execute(String sText,String title,int UserTag)
	{
		m_usertag = UserTag;
		TextView lblmess = (TextView) findViewById(R.id.lblmess);
		lblmess.setText(title);
		
		txt.setText(sText);
		
		show();
	}
	

}
