/*
 * Dialog base class that reports results to an optional ExecuteListener. Each constructor stores
 * the context and then calls onCreate, an empty hook that subclasses can override. Because the
 * hook runs inside the base constructor, subclass field initialisers have not run yet when it is
 * called.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog extends Dialog {
	
	public interface ExecuteListener {
		//nFunc:功能ID，nErrCode：错误代码 0表示成功； bkObj:存储的自定义其它执行结果数据
		public void onExecOk(int nFunc, int nErrCode, int nUserTag, String bkObj);
		public void onExecCancel(int nFunc);
	}
	protected Context context = null;
	protected ExecuteListener mExecuteListener = null;
	protected int mUserTag = 0;	//自定义的数据
	
    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        onCreate();
    }
    protected MyDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        onCreate();
    }

    public MyDialog(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }
    
    public void onCreate() {
    	
    }
    public void setOnExecuteListener(ExecuteListener listener) {
    	mExecuteListener = listener;
    }
    /**
     * The listener hears of the cancel only after the default back handling has run, and it
     * receives mUserTag as its argument.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();    	
		if (mExecuteListener != null) {
			mExecuteListener.onExecCancel(mUserTag);
		}
    }
}
