/*
 * Shows a menu of object kinds to add and reports the choice through the inherited execute
 * listener as a number and a type name, hiding itself first. Most buttons answer at once. The
 * info-time button instead opens a nested DialogInfoTime and forwards the format picked there.
 * Close reports onExecCancel with the user tag.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogAddObj extends MyDialog {
	ColorView colorView = null;
	View color1 = null;
	int curcolor = 0xFF000000;
	TextView lblTitle = null;
	public View btnAddBack = null;
	public View  btnBackColor=null;
	DialogInfoTime dialog_infotime = null;

	public DialogAddObj(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_addobj);
		init();

	}

	public DialogAddObj(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_addobj);
		init();

	}

	public void init() {

		View btnCancel = findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});
		btnAddBack = findViewById(R.id.btnAddBack);
		btnAddBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					// Both add-back and add-image report McImageBox; the second argument tells
					// them apart, 2 here and 1 for add-image.
					mExecuteListener.onExecOk(mUserTag, 2, 0,"McImageBox");
				}				
			}
		});

		btnBackColor = findViewById(R.id.btnBackColor);
		btnBackColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					// BackColor goes through the same callback as the object kinds, with 1 as its
					// number.
					mExecuteListener.onExecOk(mUserTag, 1, 0,"BackColor");
				}				
			}
		});		
		View btnAddTxt1 = findViewById(R.id.btnAddTxt1);
		btnAddTxt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					// Both text buttons report McTextBox, one with 1 and the other with 2 as the
					// second argument.
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McTextBox");
				}				
			}
		});
		View btnAddTxt2 = findViewById(R.id.btnAddTxt2);
		btnAddTxt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 2, 0,"McTextBox");
				}				
			}
		});	
		View btnAddImage = findViewById(R.id.btnAddImage);
		btnAddImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McImageBox");
				}				
			}
		});			
		View btnAddNotice = findViewById(R.id.btnAddNotice);
		btnAddNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null) {
					mExecuteListener.onExecOk(mUserTag, 1, 0,"McNoticeBox");
				}				
			}
		});		
		// The nested dialog is built only once, so a repeated init call reuses it and its
		// listener.
		if(dialog_infotime==null){
			dialog_infotime=new DialogInfoTime(context);
			dialog_infotime.setOnExecuteListener(new ExecuteListener(){

				@Override
				public void onExecOk(int tag, int r1, int r2,String objtype) {
					hide();
					if (mExecuteListener != null) {
						// The format chosen in the nested dialog arrives as r1 and is passed on as
						// the third argument, with 1 as the second; for example, format 3 gives
						// (tag, 1, 3, McInfoBox).
						mExecuteListener.onExecOk(mUserTag, 1, r1,"McInfoBox");
					}					
				}

				// Cancelling the nested dialog forwards nothing, so no result is reported from it.
				@Override
				public void onExecCancel(int tag) {
					
				}});
		}
		View btnAddInfoTime = findViewById(R.id.btnAddInfoTime);
		btnAddInfoTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				dialog_infotime.Execute();	
			}
		});				
	}

	/**
	 * Only shows the dialog; the chosen action comes back through the execute listener.
	 */
	public void Execute() {
		show();
	}
}
