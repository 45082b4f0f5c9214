/*
 * Shows a title-less brightness dialog with a 0–100 seek bar, a number label and a grey swatch,
 * all of which follow m_bright. Excute loads a value and shows the dialog. Every change to the
 * bar, whether made by the user or by code, goes to setBright, which asks LedSetActivity.m_this to
 * apply it.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogSetBright extends Dialog{
	Context context;
	
	Button btnSearchIP = null;
	Button btnShowIP = null;
	TextView txtBright = null;
	TextView txtBright2 = null;
	SeekBar  seekBar1;
	int m_bright = 75;
	
	public DialogSetBright(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_setbright);

		Button btn=(Button) this.findViewById(R.id.btnOk);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				hide();
			}
		});
		
		btn=(Button) this.findViewById(R.id.btnDefault);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				// setProgress fires the bar listener, so Default sends 70 to the device exactly as
				// a drag to 70 would.
				seekBar1.setProgress(70);
			}
		});
		
		txtBright=(TextView)findViewById(R.id.txtBright)	; 
		txtBright2=(TextView)findViewById(R.id.txtBright2); 
		
		seekBar1=(SeekBar)findViewById(R.id.seekBar1); 
		seekBar1.setMax(100);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser)
            {   
            	setBright(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            	
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
		
	}
	
	
	/**
	 * Loads the value before show(), so the dialog opens already showing it.
	 */
	void Excute(int bright){
		showBright(bright);
		show();
	}
	
	void showBright(int bright){
		m_bright = bright;
		// Scales 0–100 to a 0–255 grey level using integer division, e.g. 75*255/100 = 19125/100 =
		// 191, and 100 gives 255.
		int bright2=bright*255/100;
		
		// When called from Excute with a value that differs from the bar's, this fires the
		// listener, so showing a value also sends it through setBright.
		seekBar1.setProgress(bright);
		txtBright.setText(""+bright);
		txtBright2.setBackgroundColor(Color.rgb(bright2, bright2, bright2));		
	}
	boolean m_reverting=false;
	void setBright(int bright){
		// m_bright and the labels follow only when the device call returns true; otherwise the bar
		// goes back to m_bright without sending it again.
		if(m_reverting) return;
		if(LedSetActivity.m_this.setBright(bright)){
			showBright(bright);
		}else{
			m_reverting=true;
			seekBar1.setProgress(m_bright);
			m_reverting=false;
		}
	}
	

}
