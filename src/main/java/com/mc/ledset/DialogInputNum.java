/*
 * Asks the user for one whole number in a dialog with no title bar. Execute sets the message,
 * pre-fills the field with a default and shows the dialog. OK reports the parsed number with true,
 * and Cancel reports 0 with false. A listener must be registered through setOnInputEndListener
 * first, or OK does nothing.
 */
package com.mc.ledset;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogInputNum extends Dialog {
	Context context;
	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txt = null;
	InputEndListener m_InputEndListener = null;
	
	public interface InputEndListener {
		  public void onInputEndListener(int no, boolean isOk);
	}
   
	public DialogInputNum(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_inputnum);
		txt = (EditText)findViewById(R.id.editText1);
		Button btn = (Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// With no listener, OK leaves the dialog open and reports nothing.
				if(m_InputEndListener != null){
					int no= 0;
					try{
						no = Integer.parseInt(txt.getText().toString().trim());
					}catch(Exception ex){
						// Text that is empty or not an integer, such as "12a", keeps the dialog
						// open with no callback, so the user can correct it.
						return;  
					}
					// hide() rather than dismiss() keeps the same instance, so a later Execute can
					// show it again.
					hide();  
					m_InputEndListener.onInputEndListener(no, true);
				}
			}
		});
		btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				hide();
				if(m_InputEndListener != null){
					m_InputEndListener.onInputEndListener(0, false);
				}    			
			}
		});    		
		
	}

	public void setOnInputEndListener(InputEndListener listener){
		m_InputEndListener = listener;
	}
	public void Execute(int defVal, String mess){
		TextView lbl = (TextView) findViewById(R.id.lblmess);
		lbl.setText(mess);
		// The default appears as decimal text, e.g. -5 becomes "-5".
		txt.setText(defVal +"");
		show();   
	}
}
