/*
 * Edits the border width, border colour and volume of whichever video box and notice box Execute
 * receives, writing each change straight into the box objects and then calling refreshmcv. Execute
 * loads the current values into the labels, colour swatch and seek bar, clears ischanged and shows
 * the dialog; later edits set ischanged, which callers read through IsChanged. Border colours come
 * from a DialogColor, whose callback is routed by colortag. Close hides the dialog, runs onEnd,
 * then calls onExecCancel on mExecuteListener with mUserTag.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralroren.mcsvr.Mcv;

public class DialogVideoStyle extends MyDialog {
	/**
	 * Set by every edit that is applied and cleared by Execute, so it reports only changes made
	 * since the dialog last opened.
	 */
	boolean ischanged  = false ;  
	public static final int COLOR_BORDER = 3;
	View bordercolor1 = null;

	DialogColor dialogcolor = null;
	int colortag = 0;
	int bordercolor = 0xFFFFFFFF;
	TextView txtborder = null;

 

	Mcv.McvNoticeBox mNoticeBox = null;
	Mcv.McvVideoBox mVideoBox =null;
	
	Mcv.McvObj mCurObj = null;

	TextView lblVolume = null;
	SeekBar seekBar1;
	int mSrcIdx = -1;
	/**
	 * True while Execute is loading values, so that the bar's programmatic setProgress does not
	 * write the volume back.
	 */
	boolean m_InShowValue = false;
	public DialogVideoStyle(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_videostyle);
		txtborder = (TextView)this.findViewById(R.id.txtborder);
		bordercolor1 = (View)this.findViewById(R.id.bordercolor1);

		dialogcolor = new DialogColor(context);
		dialogcolor.setOnSelectColorListener(new DialogColor.SelectColorListener() {
			@Override
			public void onSelectColorListener(int color) {
				onSelectColor(color);
			}
		});
		View btn;

		btn=this.findViewById(R.id.btnClose);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				onEnd();
				if( mExecuteListener!=null )mExecuteListener.onExecCancel(mUserTag );
			}
		});
		btn=this.findViewById(R.id.btnBorderInc);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ischanged= true;
				if(mNoticeBox != null) {
					// There is no upper bound. When both boxes are set, both grow, and the label
					// ends up showing the video box's width because it is written last.
					mNoticeBox.setBorderWidth(mNoticeBox.borderWidth + 1);
					txtborder.setText(Integer.toString(mNoticeBox.borderWidth));
				}
				if(mVideoBox != null) {
					mVideoBox.setBorderWidth(mVideoBox.borderWidth + 1);
					txtborder.setText(Integer.toString(mVideoBox.borderWidth));
				}
				refreshmcv();
			}
		});
		btn = this.findViewById(R.id.btnBorderDec);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mNoticeBox != null) {
					// Decrements only above 0, so the width never drops below zero here; ischanged
					// and the refresh happen only when a step is actually taken.
					if (mNoticeBox.borderWidth > 0) {
						ischanged = true;
						mNoticeBox.setBorderWidth(mNoticeBox.borderWidth - 1);
						txtborder.setText(Integer.toString(mNoticeBox.borderWidth));
						refreshmcv();
					}
				}
				if(mVideoBox != null) {
					if (mVideoBox.borderWidth > 0) {
						ischanged = true;
						mVideoBox.setBorderWidth(mVideoBox.borderWidth - 1);
						txtborder.setText(Integer.toString(mVideoBox.borderWidth));
						refreshmcv();
					}
				}
			}

		});

		btn=this.findViewById(R.id.btnBorderColor);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// colortag tells onSelectColor that the next pick is for the border, and
				// bordercolor is the colour the picker starts from.
				colortag = COLOR_BORDER;
				dialogcolor.Execute(bordercolor, Global.ss(R.string.xuanzebiankuangse));
			}
		});


		lblVolume= (TextView)findViewById(R.id.lblVolume);
		seekBar1 = (SeekBar) findViewById(R.id.txtVolume) ;
		seekBar1.setMax(100);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser)
			{
				if(!m_InShowValue) setVolume( progress ) ;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});





	}

	public void refreshmcv(){
		// Redraws only while the current player is paused; while it is playing, nothing is called
		// here.
		if(Mcv.getCurPlayMcv().IsPause()){
			Mcv.getCurPlayMcv().Refresh();
		}

	}

	public void onSelectColor(int _color) {

        // Picks made under any other colortag are ignored; COLOR_BORDER is the only tag this class
        // sets.
        if (colortag == COLOR_BORDER) {
			ischanged = true;
			bordercolor = _color;
			if(mNoticeBox != null){

				// bordercolor keeps the picked color as the starting color for the next pick.
				mNoticeBox.setBorderColor(bordercolor);
				// The swatch reads the colour back from the box rather than using _color, so it
				// shows what the box actually stored.
				bordercolor1.setBackgroundColor(mNoticeBox.borderColor);
			}
			if(mVideoBox != null){
				mVideoBox.setBorderColor(bordercolor);
				bordercolor1.setBackgroundColor(mVideoBox.borderColor);
			}
			refreshmcv();
		}
	}

	public void setVolume(int volume) {
		// Maps the 0–100 bar to a 0.0–1.0 float, e.g. 75 becomes 0.75; this runs even when Execute
		// was given a negative source index.
		if(mNoticeBox!=null)mNoticeBox.setVolume(volume / 100f);
		if(mVideoBox!=null)mVideoBox.setVolume(volume / 100f);
		lblVolume.setText(String.valueOf(volume));
	}



	public void Execute(Mcv.McvVideoBox _video, Mcv.McvNoticeBox _notice, int _srcIdx) {
		mNoticeBox = _notice;
		mVideoBox = _video;
		mSrcIdx = _srcIdx;
		m_InShowValue = true;
		if(mNoticeBox != null) {
			txtborder.setText(Integer.toString(mNoticeBox.borderWidth));
			bordercolor = mNoticeBox.borderColor;
			bordercolor1.setBackgroundColor(mNoticeBox.borderColor);
			// With a negative index, the volume label and bar keep whatever they showed the last
			// time the dialog was used.
			if(_srcIdx >= 0) {
				// The cast requires the item at this index to be a McvSrcNotice; any other type
				// throws ClassCastException.
				Mcv.McvSrcNotice src = (Mcv.McvSrcNotice) mNoticeBox.getSrcItem(_srcIdx);
				// Converting the float back truncates toward zero, e.g. 0.257 × 100 = 25.7 becomes
				// 25.
				int vv = (int) (src.volume * 100);
				lblVolume.setText(String.valueOf(vv));
				// setProgress fires the listener, which skips setVolume while m_InShowValue is true.
				seekBar1.setProgress(vv);
			}

		}
		if(mVideoBox!=null){
			txtborder.setText(Integer.toString(mVideoBox.borderWidth));
			bordercolor = mVideoBox.borderColor;
			bordercolor1.setBackgroundColor(mVideoBox.borderColor);
			if(_srcIdx >= 0) {
				Mcv.McvSrcVideo src = (Mcv.McvSrcVideo) mVideoBox.getSrcItem(_srcIdx);
				int vv = (int) (src.volume * 100);
				lblVolume.setText(String.valueOf(vv));
				seekBar1.setProgress(vv);
			}
		}
		// Cleared after loading, so that values set while loading are not counted as edits.
		ischanged= false;
		show();
		// The guard is dropped only after show(), so the bar's listener can write again only once
		// the dialog is up.
		m_InShowValue=false;
	}

	public boolean IsChanged() {
		return ischanged;
	}

	/**
	 * Runs on Close between hide() and the cancel notification; its body is empty, so it adds
	 * nothing to closing.
	 */
	void onEnd(){



	}

}
