/*
 * Dialog base that keeps its context and calls an overridable onCreate() hook from every
 * constructor; subclasses report results through ExecuteListener, tagged with mUserTag.
 */
package com.mc.ledset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog extends Dialog {

	protected Context        context=null;
	protected int            mUserTag=0;

	public interface ExecuteListener {
		void onExecOk(int usertag,int retcode1,int retcode,String text);
		void onExecCancel(int usertag);
	}
	protected ExecuteListener mExecuteListener=null;
	public MyDialog(Context context) {
		super(context);
		this.context=context;
		onCreate();
	}
    public MyDialog(Context context, int theme) {
        super(context, theme);
		this.context=context;
		onCreate();
	}

	protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
		onCreate();
	}
	public void setOnExecuteListener(ExecuteListener l){
			mExecuteListener=l;
	}
	/**
	 * Runs from the constructor, before a subclass's own field initialisers have run, so overrides
	 * must not rely on them.
	 */
	public void onCreate(){

	}
}
