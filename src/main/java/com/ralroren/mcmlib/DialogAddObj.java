/*
 * Offers a menu of object types to add. Each button hides the dialog and calls the inherited
 * mExecuteListener.onExecOk with mUserTag, a number and a type name. The number tells apart
 * buttons that share a name: for example, McTextBox comes with 1, 2 or 5. The close button reports
 * onExecCancel instead. The info-time button opens a nested DialogInfoTime, and its result is
 * forwarded as "McInfoBox" with the chosen value as the third argument.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogAddObj extends MyDialog {
	ColorView colorView = null;
	View color1 = null;

	int curcolor = Color.BLACK;
	TextView lblTitle = null;

	public DialogAddObj(Context context) {
		super(context);
		
		// Window features must be requested before setContentView, and the buttons looked up in
		// init only exist after the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_addobj);
		init();
	}

	public DialogAddObj(Context context, int theme) {
		super(context, theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_addobj);

		init();
	}

	public View btnAddBack = null;
	public View btnBackColor = null;
	DialogInfoTime dialog_infotime = null;
	
	public void init() {
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				// The listener is checked at click time, so it can be assigned after the dialog is
				// built; with none set, the dialog just hides.
				if(mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});
		
		btnAddBack = (View)this.findViewById(R.id.btnAddBack);
		btnAddBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 2, 0,"McImageBox");
				}
			}
		});
		
		btnBackColor = (View)this.findViewById(R.id.btnBackColor);
		btnBackColor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"BackColor");
				}
			}		
		});

		findViewById(R.id.btnAddTxt1).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McTextBox");
				}
			}
		});

		findViewById(R.id.btnAddTxtV).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 5, 0,"McTextBox");
				}
			}
		});

		findViewById(R.id.btnAddTxt2).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 2, 0,"McTextBox");
				}
			}
		});

		findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McImageBox");
				}
			}
		});

		findViewById(R.id.btnAddNotice).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				hide();
				if(mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McNoticeBox");
				}
			}
		});
		
		// init is public, so this guard keeps a single nested dialog even if init is called again.
		if(dialog_infotime == null) {
			dialog_infotime = new DialogInfoTime(context);            
			dialog_infotime.setOnExecuteListener(new ExecuteListener(){
				@Override
				public void onExecOk(int userTag, int value, int tag, String s)
				{
					// This dialog hides as well, so choosing an info box closes both dialogs
					// before the result is forwarded.
					hide();
					if(mExecuteListener != null)
						mExecuteListener.onExecOk(mUserTag, 1, value, "McInfoBox");

				}
				@Override
				public void onExecCancel(int userTag) {}
			});	
		}
		findViewById(R.id.btnAddInfoTime).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				dialog_infotime.Execute();
			}
		});
	}

	/**
	 * Only shows the dialog; the buttons were bound once at construction.
	 */
	public void Execute(){
		show();
	}

	

}
