/*
 * Each button hides the dialog and hands the caller one code through the listener. Close calls
 * onExecCancel. Every other button calls onExecOk with the code bound to it by choice. A null
 * listener makes any button only close the dialog.
 */
package com.mc.ledset;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Asks how the receiving cards differ: onExecOk reports 102 for a regular screen, 0 for the
 * per-column page, or the SetHubAreaActivity.HUBPOS_ value of the edge whose cards differ.
 */
public class DialogHubMore extends MyDialog {

	public DialogHubMore(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_hub1);
		choice(R.id.btnOk, 102);
		choice(R.id.btnMore, 0);
		choice(R.id.btnUp, SetHubAreaActivity.HUBPOS_UP);
		choice(R.id.btnDown, SetHubAreaActivity.HUBPOS_DOWN);
		choice(R.id.btnLeft, SetHubAreaActivity.HUBPOS_LEFT);
		choice(R.id.btnRight, SetHubAreaActivity.HUBPOS_RIGHT);
		choice(R.id.btnLR, SetHubAreaActivity.HUBPOS_LR);
		choice(R.id.btnUD, SetHubAreaActivity.HUBPOS_UD);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
				// Cancel passes only the caller's tag back, so the caller can tell which dialog
				// was dismissed.
				if (mExecuteListener != null)
					mExecuteListener.onExecCancel(mUserTag);
			}
		});
	}

	/**
	 * The final id is captured by the click handler. onExecOk always gets 0 and null as its last
	 * two arguments.
	 */
	private void choice(int viewId, final int id) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
				if (mExecuteListener != null)
					mExecuteListener.onExecOk(mUserTag, id, 0, null);
			}
		});
	}

	public void Execute() {
		show();
	}
}
