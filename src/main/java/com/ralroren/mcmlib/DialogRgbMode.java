/*
 * Dialog with one toggle for the screen's RGB mode. Excute sets the toggle to the current mode and
 * shows the dialog. OK passes the toggle's state to LedSetActivity.m_this.setRgbMode and hides the
 * dialog, and Close hides it without applying anything.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 设置LED屏的RGB模式
 *
 */
public class DialogRgbMode extends Dialog {
	SeekBar seekBar1;
	Context context;
	Button btnSearchIP = null;
	Button btnShowIP = null;
	TextView txtBright = null;
	TextView txtBright2 = null;
	int m_bright = 75;
	ToggleButton switch1;

	public DialogRgbMode(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rgbmode);
		Button btn = (Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setrgbmode();
				hide();
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
					}
				});
		switch1 = (ToggleButton) findViewById(R.id.switch1);
	}

	void Excute(boolean isRgb) {
		switch1.setChecked(isRgb);
		show();
	}

	void setrgbmode() {
		boolean israge = switch1.isChecked();
		// Needs LedSetActivity.m_this to be set, since it is used without a null check.
		LedSetActivity.m_this.setRgbMode(israge);
	}

}
