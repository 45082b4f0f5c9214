/*
 * Shows a title-less volume dialog with a 0–100 seek bar and a number label that hold m_Volume.
 * Excute loads a value and shows the dialog. Every change to the bar goes to setVolume, which asks
 * LedSetActivity.m_this to apply it before the label follows.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogSetVolume extends Dialog{
	Context context;
	
	Button btnSearchIP = null;
	Button btnShowIP = null;
	TextView txtVolume = null;
	SeekBar  seekBar1;
	/**
	 * This starting value of 100 lasts only until showVolume or a successful setVolume replaces
	 * it.
	 */
	int m_Volume = 100;
	
	public DialogSetVolume(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_setvolume);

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
				// Goes through the bar listener, so the default of 100 is sent to the device as a
				// drag would send it.
				seekBar1.setProgress(100);
			}
		});
		
		txtVolume=(TextView)findViewById(R.id.txtVolume); 
		
		seekBar1=(SeekBar)findViewById(R.id.seekBar1); 
		seekBar1.setMax(100);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser)
            {   
            	setVolume(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            	
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
		
	}
	
	
	void Excute(int _Volume){
		showVolume(_Volume);
		show();
	}
	
	void showVolume(int _Volume){
		m_Volume = _Volume;
		
		// When Excute passes a value that differs from the bar's, this fires the listener, so the
		// value is also sent through setVolume.
		seekBar1.setProgress(m_Volume);
		txtVolume.setText(""+_Volume);
	}
	boolean m_reverting=false;
	void setVolume(int _Volume){
		// The label and m_Volume update only when the device call returns true; otherwise the bar
		// goes back to m_Volume without sending it again.
		if(m_reverting) return;
		if(LedSetActivity.m_this.setVolume(_Volume)){
			showVolume(_Volume);
		}else{
			m_reverting=true;
			seekBar1.setProgress(m_Volume);
			m_reverting=false;
		}
	}
	

}
