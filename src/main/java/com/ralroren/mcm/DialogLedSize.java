/*
 * Width and height editor for the LED size. Excute pre-fills both fields and shows the dialog. OK
 * validates the numbers and passes them to the listener inherited from MyDialog. Cancel hides the
 * dialog and reports cancellation with the stored tag.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class DialogLedSize extends MyDialog {
	DialogInfoTime dialog_infotime = null;
	
	EditText txtWidth = null;
	EditText txtHeight = null;
	
	Context m_context = null;

	public DialogLedSize(Context context) {
		super(context);
		this.m_context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_ledsize);
		
		setCanceledOnTouchOutside(false);
		
		txtWidth = (EditText)findViewById(R.id.txtWidth);
		txtHeight = (EditText)findViewById(R.id.txtHeight);
		

		// 定义返回按钮事件
		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null)
					mExecuteListener.onExecCancel(mUserTag);
			}
		});

		// 定义确定事件
		View btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExecuteListener != null) {
					int width,height;
					Object obj=null;
					try {
						width = Integer.parseInt(txtWidth.getText().toString());
						height = Integer.parseInt(txtHeight.getText().toString());
						// The product is taken as long so large entries cannot wrap around int.
						// The limit is 1920*1080 = 2,073,600 cells, so 2000x1000 passes, 2000x1100
						// fails, and zero is allowed.
						if ((long)width*height > 1920*1080 || width < 0 || height < 0){
							sa.ShowMsgBox(m_context, Global.ss(R.string.sizeerror));
							return;
						}
					} catch (Exception ex) {
						return;
					}
					mExecuteListener.onExecOk(mUserTag, width, height,obj);
					hide();
				} 
			}
		});


	}

	
	void Excute(int _width,int _height)
	{
		txtWidth.setText(String.valueOf(_width));
		txtHeight.setText(String.valueOf(_height));
		show();
	}
}
