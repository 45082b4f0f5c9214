/*
 * Asks the user for two whole numbers together in a dialog with no title bar. Execute fills the
 * message, both fields and the two hint labels rem1 and rem2, then shows the dialog. OK parses
 * both trimmed fields and reports them with true only when both parse. Cancel hides the dialog and
 * reports 0 and 0 with false. The listener set through setOnInputEndListener receives either
 * result.
 */
package com.mc.ledset;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogInputNum2 extends Dialog {
	Context context;
	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txt1 = null;
	EditText txt2 = null;
	InputEndListener m_InputEndListener = null;
	
	public interface InputEndListener {
		  public void onInputEndListener(int no, int m, boolean isOk);
	}
   
	public DialogInputNum2(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_inputnum2);
		txt1 = (EditText)findViewById(R.id.editText1);
		txt2 = (EditText)findViewById(R.id.editText2);
		Button btn = (Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if(m_InputEndListener != null){
					int no= 0;
					int m= 0;
					try{
						no = Integer.parseInt(txt1.getText().toString().trim());
						// Both values must parse. If the first field holds "3" and the second is
						// empty, the exception skips the callback and the dialog stays open.
						m = Integer.parseInt(txt2.getText().toString().trim());
					}catch(Exception ex){
						return;  
					}
					// The dialog is hidden before the callback, so the listener may call Execute
					// again on the same instance.
					hide();  
					m_InputEndListener.onInputEndListener(no, m, true);
				}
			}
		});
		btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				hide();
				if(m_InputEndListener != null){
					// Zeros here are placeholders that isOk=false marks as meaningless.
					m_InputEndListener.onInputEndListener(0, 0, false);
				}    			
			}
		});    		
		
	}

	public void setOnInputEndListener(InputEndListener listener){
		m_InputEndListener = listener;
	}
	/**
	 * defVal goes to the first field and defVal2 to the second. rem1 and rem2 are shown beside
	 * them in the rem1 and rem2 labels.
	 */
	public void Execute(int defVal, int defVal2, String mess, String rem1, String rem2){
		TextView lbl = (TextView) findViewById(R.id.lblmess);
		lbl.setText(mess);
		txt1.setText(defVal +"");
		txt2.setText(defVal2 +"");  
		TextView rem = (TextView) findViewById(R.id.rem1);
		rem.setText(rem1);  
		rem = (TextView) findViewById(R.id.rem2);
		rem.setText(rem2);  
		
		show();  
		
	}
    
}
