/*
 * Dialog offering three reset buttons that share one click handler. Each button hides the dialog
 * and passes its type, parsed from the button's tag, to the listener's onExecOk along with
 * mUserTag. Close calls onExecCancel instead.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * LED屏复位弹出的对话框
 *
 */

public class DialogReset extends  MyDialog {
	ColorView colorView=null;
	View color1=null;
	int curcolor=Color.BLACK;
	TextView   lblTitle=null;
	public View btnAddBack=null;
	View.OnClickListener onclick = null;
	public DialogReset(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reset);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if(mExecuteListener!=null)
					mExecuteListener.onExecCancel(mUserTag);
			}
		});
		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// the button's tag holds the reset type
				int type = Integer.parseInt((String)v.getTag());
				if(mExecuteListener!=null)
					mExecuteListener.onExecOk(mUserTag,type,0,null);
			}
		};
		findViewById(R.id.btn1).setOnClickListener(onclick);
		findViewById(R.id.btn2).setOnClickListener(onclick);
		findViewById(R.id.btn3).setOnClickListener(onclick);
	}
	public void Execute(){
		show();
	}
}
