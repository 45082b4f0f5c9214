/*
 * First hub step: the user enters the number of receiving-card columns and rows, sees the total
 * update live, and on Next stores the counts in the first hub set and opens SetHubAreaActivity.
 * Next stays grey and disabled for two seconds after creation. A Timer then posts message 2001 to
 * MainHandler, which re-enables the button on the main thread because the Timer's own thread
 * cannot touch views. onCreate starts test picture 1, and applySet switches to test picture 2.
 */
package com.mc.ledset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SetHubNumActivity extends Activity 
{
	public static SetHubNumActivity m_this;

	Button btnNext;
	EditText txtNumX, txtNumY;
	
	/**
	 * Created during construction on the main thread, so its messages are handled on that thread.
	 */
	MainHandler handler = new MainHandler();
	
    class MainHandler extends Handler
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
        	
    		System.out.println("handler msg! "+msg);
			switch(msg.what)
			{
			// 2001 is the message posted by the two-second timer in onCreate.
			case 2001:
				SetHubNumActivity.this.btnNext.setTextColor(Color.rgb(255,255,255));
				btnNext.setEnabled(true);
				break;
			}
    	}
    };	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this = this;
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_hubnum);
		
		((Button) this.findViewById(R.id.btnPrev)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPrev();
			}});
	
		btnNext = ((Button) this.findViewById(R.id.btnNext));
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}});
		
		this.btnNext.setTextColor(Color.rgb(128,128,128));
		this.btnNext.setEnabled(false);
		
		
		TextWatcher re_watcher = new TextWatcher()
		{	
			public void afterTextChanged(Editable arg0) 
			{
				RefreshValue();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3){}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){}
		};
		
		txtNumX = (EditText)this.findViewById(R.id.txtNumX);
		txtNumX.addTextChangedListener(re_watcher);
		txtNumY = (EditText)this.findViewById(R.id.txtNumY);
		txtNumY.addTextChangedListener(re_watcher);

		McSet.get().doTestPic1();
		// enable the next button after 2 seconds
		Timer timer = new Timer();
		timer.schedule(new TimerTask() 
		{              
		     public void run() 
		     {
		    	 handler.sendEmptyMessage(2001);
		    	 timer.cancel();
		     }
		}, 2000);   
		this.findViewById(R.id.btnrgb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showrgb();
			}});
	}
	
	protected void onDestroy() 
	{
    	super.onDestroy();
    	m_this = null;
    }
	
	
	void doPrev()
	{
		finish();
	}
	
	void showrgb()
	{
		Intent it = new Intent(SetHubNumActivity.this,SetRgbActivity.class);
		startActivity(it);
	}
	
	
	void doNext()
	{
		if(!applySet())return;
		
		Intent it = new Intent(SetHubNumActivity.this,SetHubAreaActivity.class);
		startActivity(it);
	}
	
	/**
	 * Shows the grid as nx x ny and its product; for example, 4 and 3 show 4x3 = 12.
	 */
	void RefreshValue()
	{
		int nx=CommonUtils.getInt(txtNumX.getText().toString());
		int ny=CommonUtils.getInt(txtNumY.getText().toString());
		int k=nx*ny;
		TextView lbl = (TextView)this.findViewById(R.id.lblrem);
		String s = String.format("共 %dx%d = %d 块",nx,ny,k);
		lbl.setText(s);
	}
	
	/**
	 * Rejects counts of zero or less with a message. Otherwise it marks the first hub set as used
	 * with uniform size (sizetype 0), stores the counts, and switches to test picture 2.
	 */
	boolean applySet()
	{
		int nx=CommonUtils.getInt(txtNumX.getText().toString());
		int ny=CommonUtils.getInt(txtNumY.getText().toString());
		if(nx<=0||ny<=0) 
		{
			CommonUtils.ShowMsgBox(this, "非法数据");
			return false;
		}
		
		TUserLedSet.THubSet set = SearchActivity.getSetting().hubset[0];
		set.use = 1;
		set.sizetype = 0;
		set.numx = nx;
		set.numy = ny;
		McSet.get().doTestPic2();
		return true;
	}

}
