/*
 * On/off switch for RGB mode. Excute sets the toggle to the current state and shows the dialog. OK
 * applies the toggle's state to the LED settings screen and closes, while Close discards the
 * change.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class DialogRgbMode extends Dialog {


	Button btnSearchIP = null;
	Button btnShowIP = null;
	TextView txtBright = null;
	TextView txtBright2 = null;
	
	ToggleButton switch1=null;
	SeekBar seekBar1 = null;
	int m_bright = 75;
	Context  context = null;
	
	public DialogRgbMode(Context _context) {
		super(_context);
		this.context = _context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rgbmode);
		
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				      setrgbmode();

				      hide();
			}
		});
		
		View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	    switch1 = (ToggleButton)findViewById(R.id.switch1);
	}

	void Excute(boolean onoff)
	{
		// The toggle is overwritten on each call, so a change left behind by Close is not kept.
		switch1.setChecked(onoff);
		show();
	}

	
	/**
	 * Reads the toggle at click time and needs LedSetActivity.m_this to be non-null, since it is
	 * dereferenced directly.
	 */
	void setrgbmode()
	{
		boolean onoff = switch1.isChecked();
		LedSetActivity.m_this.setRgbMode(onoff);
	}
}
