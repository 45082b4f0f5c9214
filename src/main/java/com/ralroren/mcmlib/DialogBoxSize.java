/*
 * Edits an object's left, top, width and height. Excute fills the four fields with current values
 * and shows the dialog. OK parses and checks them, then passes them to an ExecuteListener2 and
 * hides. Invalid input shows an error box and leaves the dialog open for correction. Cancel hides
 * and reports through the inherited mExecuteListener.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class DialogBoxSize extends MyDialog {
	DialogInfoTime dialog_infotime = null;
	EditText txtWidth = null;
	EditText txtHeight = null;
	EditText txtLeft = null;
	EditText txtTop = null;
	
	Context m_context = null;
	
	public DialogBoxSize(Context context) {
		super(context);
		m_context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_boxsize);
		
		// Outside taps won't dismiss the dialog, so it closes only through OK or Cancel.
		this.setCanceledOnTouchOutside(false);
		
		txtWidth = (EditText)this.findViewById(R.id.txtWidth);
		txtHeight = (EditText)this.findViewById(R.id.txtHeight);
		txtLeft = (EditText)this.findViewById(R.id.txtLeft);
		txtTop = (EditText)this.findViewById(R.id.txtTop);
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null)
					mExecuteListener.onExecCancel(mUserTag);
			}			
		});
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// With no ExecuteListener2 set, OK does nothing and the dialog stays open.
				if(mExecuteListener2 != null) {
					int left, top, width, height;
					try {
						left = Integer.parseInt(txtLeft.getText().toString());
						top = Integer.parseInt(txtTop.getText().toString());
						width = Integer.parseInt(txtWidth.getText().toString());
						height = Integer.parseInt(txtHeight.getText().toString());
						// The product is taken in long so large inputs can't overflow int. For
						// example, 100000×100000 would wrap. 1920×1081 = 2075520 exceeds 2073600
						// and is rejected; left and top get no range check.
						if((long)width * height > 1920 * 1080 || width < 0 || height < 0) {
							AppUtil.ShowMsgBox(m_context, Global.getString2(R.string.sizeerror));
							return;
						}
					} catch (Exception e) {
						AppUtil.ShowMsgBox(m_context, Global.getString2(R.string.sizeerror));
						return;
					}
					// The listener is called before hide, so the dialog is still showing while the
					// new values are applied.
					mExecuteListener2.onExecOk(mUserTag, left, top, width, height);
					hide();
				}
			}			
		});

	}
	
    protected ExecuteListener2 mExecuteListener2 = null;
    
    public void setOnExecuteListener(ExecuteListener2 l){
    	mExecuteListener2 = l;
    }
    
    public interface ExecuteListener2 {
    	void onExecOk(int userTag, int left, int top, int width, int height);
    }
	
    void Excute(int left, int top, int width, int height){
    	txtLeft.setText(String.valueOf(left));
    	txtTop.setText(String.valueOf(top));
    	txtWidth.setText(String.valueOf(width));
    	txtHeight.setText(String.valueOf(height));
    	show();
	}

}
