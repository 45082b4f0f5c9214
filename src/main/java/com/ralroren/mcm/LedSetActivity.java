/*
 * Settings screen for a connected LED display. It reads the display config and the current
 * brightness, volume and RGB mode from the client of the shared UploadActivity, shows them in
 * labels, and wires each button to a dialog, a sub-activity or a direct send. The set* methods
 * push one value through that client and update their label only when the send reports success.
 * Time sync is not sent here: confirming it sets the static tag_time to 1 and finishes with
 * RESULT_OK. Static fields hold the USB-play settings and the live instance at class level.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class LedSetActivity extends Activity {

	/**
	 * Reset to 0 in each onCreate and never set to anything else in this class.
	 */
	public static int tag_playusb = 0;
	
	/**
	 * Becomes 1 only when the user confirms time sync in dosetTime, just before the activity
	 * finishes with RESULT_OK; onCreate resets it to 0.
	 */
	public static int tag_time = 0;
	/**
	 * USB-play settings shared at class level: showConfig loads them from the client's playusb,
	 * and setPlayUSB sends all four. A mode of 0 is shown as not set, and any other value as set.
	 */
	public static int m_usbmode = 0;
	public static int m_usbstyle = 0;
	public static String m_usbtext = "";
	public static String m_usbCheckFile = "";
	
	/**
	 * Latest created instance; onDestroy clears it only while it still points to the instance
	 * being destroyed, so an older instance cannot unset a newer one.
	 */
	static LedSetActivity m_this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setting);
		m_this=this;
		Intent intent=this.getIntent();
		// The starting intent must carry extras, since getExtras() returns null otherwise and
		// these lines would throw.
		intent.getExtras().getString("ledname");
		m_ver=intent.getExtras().getInt("ver");
		m_size=intent.getExtras().getInt("size");
		m_ap=intent.getExtras().getString("ap");
		// Only when both the upload activity and its client exist are these values read; otherwise
		// cfg stays null, showConfig draws nothing, and brightness and volume keep their defaults
		// of 70 and 100.
		if(UploadActivity.m_uploadActivity!=null && UploadActivity.m_uploadActivity.client!=null)
		{
			cfg=UploadActivity.m_uploadActivity.client.m_LedConfig;
		    int x=UploadActivity.m_uploadActivity.client.curBright;
		    // A value of -1 is skipped, so the default stays in place.
		    if(x!=-1) m_curbright=x;
		    x=UploadActivity.m_uploadActivity.client.curVolume;
		    if(x!=-1) m_curvolume=x;
		    m_curRgbMode= UploadActivity.m_uploadActivity.client.IsRgbMode();
		}
		// Both flags start at 0 on every visit, so a value left over from an earlier visit is not
		// carried into this one.
		tag_playusb=0;
		tag_time=0;
		View v=findViewById(R.id.btnClose);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose(true);
				
			}
		});
		v=findViewById(R.id.btnLedName);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetLedName();
				
			}
		});
		v=findViewById(R.id.btnWifi);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetWifi();
				
			}
		});
		 v=findViewById(R.id.btnLedSize);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetLedSize();
				
			}
		});
        // The size and card buttons are hidden unless Global.m_IsEditAll is set.
        if(!Global.m_IsEditAll){
        	v.setVisibility(View.GONE);
        }
        v=findViewById(R.id.btnSetCard);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetCard();
				
			}
		});
        if(!Global.m_IsEditAll){
        	v.setVisibility(View.GONE);
        }
        v=findViewById(R.id.btnSetPwd);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UploadActivity.m_uploadActivity!=null)
					UploadActivity.m_uploadActivity.doSetPwd(LedSetActivity.this);
			}
		});
        
        v=findViewById(R.id.btnSetTime);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetTime();
			}
		});
        
        v=findViewById(R.id.btnPlayUSB);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LedSetActivity.this,SetPlayUSBActivity.class);
				LedSetActivity.this.startActivity(intent);
			}
		});
        v=findViewById(R.id.btnSetBright);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetBright();
			}
		});
          v=findViewById(R.id.btnSetVolume);
        v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetVolume();
			}
		});
          
   v=findViewById(R.id.btnSetRgbMode);
   v.setOnClickListener(new OnClickListener() {
   	@Override
   	public void onClick(View v) {
   		dosetRgbMode();
   	}
   });
        // Must run after the client values above are read, because it renders cfg and the
        // brightness, volume and RGB fields.
        showConfig();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_this==this) m_this=null;
	}
	

	int m_ver=0;
	int m_size=0;
	DialogSetBright frmSetBright=null;
	DialogSetVolume frmSetVolume=null;
	
	
	pt.TLedConfig cfg=null;
	DialogInput m_dialoginput=null;
	boolean m_ischanged=false;
	String m_ap="";
	/**
	 * Created along with the activity, so it is bound to the main thread's looper. It handles
	 * message 1001 by closing with OK and 1002 by showing a failure text; any other code is
	 * ignored.
	 */
	MainHandler mainHandler = new MainHandler();
	
	TextView lblmess=null;
	/**
	 * Finds the message label on the first call and caches it; if the layout has no such view, the
	 * call does nothing.
	 */
	void showMess(String s)
	{
		if(lblmess==null)
		{
			lblmess=(TextView)findViewById(R.id.lblmess);
		}
		if(lblmess!=null)
		   lblmess.setText(s);
	}
	
	
	/**
	 * True finishes with RESULT_OK and an empty intent, false with RESULT_CANCELED. Every caller
	 * in this class passes true.
	 */
	void doClose(boolean bok)
	{
		if(bok)
		{
			Intent intent=new Intent();
			setResult(Activity.RESULT_OK,intent);
			finish();
		}else
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 2000 closes this screen as well; every other result is
		// ignored.
		if(requestCode==2000 && resultCode==RESULT_OK)
		{
			finish();
		}
	}

	
	
	int m_curbright=70;
	int m_curvolume=100;
	
	/**
	 * The dialog is created once and reused, and each opening is seeded with the current
	 * brightness.
	 */
	void dosetBright()
	{
		if(frmSetBright==null)
		{
			frmSetBright=new DialogSetBright(this);
		}
		frmSetBright.Excute(m_curbright);
	}
	void dosetTime()
	{
		// Returns silently with no upload activity; shows a message box when the client is missing
		// or disconnected.
		if(UploadActivity.m_uploadActivity==null) return;
		ClientThread c=UploadActivity.m_uploadActivity.client;
		if(c==null || c.IsConnected()==false) {
			sa.ShowMsgBox(this, Global.ss(R.string.meiyoudapinglianjie));
			return;
		}
		new Date();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage(Global.ss(R.string.jyndsjwzdzsjhzqgpsfjx));
		  builder.setPositiveButton(Global.ss(R.string.queding),
				  new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	// Nothing is sent here: the flag plus RESULT_OK hand the time sync to
                    	// whatever receives this result.
                    	tag_time=1;
                       doClose(true);
                    	
                    	
                    }
                });

		  builder.setNegativeButton(Global.ss(R.string.quxiao),
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        
                    }
                });
		  builder.show();
		
	}
	void dosetCard()
	{
		Intent intent=new Intent(this,activity_setcard.class);
		startActivity(intent);
	}
	void dosetLedName()
	{
		// The dialog and its listener are built once. The listener acts only on confirmed input
		// carrying tag 101, the tag passed to Execute below.
		if(m_dialoginput==null)
		{
			m_dialoginput=new DialogInput(this);
			m_dialoginput.setOnInputEndListener(new DialogInput.InputEndListener() {
				
				@Override
				public void onInputEndListener(String value, boolean isok,final int usertag) {
					if(isok==false || usertag!=101) return;
					String name=value;
					txtLedName.setText(name);
					UploadActivity.m_uploadActivity.setLedName(name);
				}
			});
		}
		// txtLedName is null when showConfig returned early for a null cfg, so in that case no
		// dialog opens.
		if(txtLedName==null) return;
		String name=txtLedName.getText().toString();
		m_dialoginput.Execute(name, Global.ss(R.string.gledpqgmz), 101);
		
	}
	void dosetWifi()
	{
		Intent intent=new Intent(this,activity_setwifi.class);
		startActivity(intent);
	}
	void dosetLedSize()
	{
		Intent intent=new Intent(this,activity_setsize.class);
		startActivity(intent);
	}
	/**
	 * Requires UploadActivity.m_uploadActivity to be non-null. The label changes only when a
	 * client exists; for example, w=128 and h=32 shows "128x32".
	 */
	void setLedSize(int w,int h)
	{
		if(UploadActivity.m_uploadActivity.client!=null)
		{
			UploadActivity.m_uploadActivity.client.SendLedSize(w, h);
			txtLedSize.setText(String.format("%dx%d",w,h));
		}
		
	}
	/**
	 * Needs a client and a prior showConfig run so that txtPlayUSB is set. It registers 0x164
	 * through setWaitSmMsg before sending the four static USB values.
	 */
	public void setPlayUSB()
	{
		txtPlayUSB.setVisibility(View.VISIBLE);
		if(m_usbmode==0)
			txtPlayUSB.setText(Global.ss(R.string.weishezhi));
		else
			txtPlayUSB.setText(Global.ss(R.string.yishezhi));
		
		UploadActivity.m_uploadActivity.client.setWaitSmMsg(0x164);
		UploadActivity.m_uploadActivity.client.SendPlayUSB(m_usbmode,m_usbstyle,m_usbtext,m_usbCheckFile);
	}
	TextView txtLedName;
	TextView txtLedSize;
	TextView txtLedCard;
	TextView txtLedWifi;
	TextView txtLedVer;
	TextView txtLedBright;
	
	TextView txtLedVolume;
	
	TextView txtLedPwd;
	TextView txtPlayUSB;
	TextView txtRgbMode;
	
	void showConfig()
	{
		
		// Starts true and is cleared when bit 0 of ledinfo.tag is 0: a tag of 5 shows set, and a
		// tag of 4 shows not set.
		boolean ispwd=true;
		if(cfg==null) return;
		txtLedName=(TextView)findViewById(R.id.txtLedName);
		txtLedName.setText(cfg.LedName);
		
		txtLedSize=(TextView)findViewById(R.id.txtLedSize);
		// A width of 0 means the size is treated as not set; the height is not checked.
		if(cfg.screenwidth==0){
			   txtLedSize.setText(Global.ss(R.string.weishezhi));
		}else{
			txtLedSize.setText(String.format("%dx%d",cfg.screenwidth,cfg.screenheight));
		}
		
		txtLedCard=(TextView)findViewById(R.id.txtLedCard);
		String card=activity_setcard.getCardDesc(cfg.mcnetMode);
		txtLedCard.setText(card);
		
		
		txtLedWifi=(TextView)findViewById(R.id.txtLedWifi);
		if(m_ap!=null && m_ap.length()>0)
			txtLedWifi.setText(m_ap);
		else
			txtLedWifi.setText(Global.ss(R.string.weishezhi));
		
		txtLedVer=(TextView)findViewById(R.id.txtLedVer);
	    // The format string receives the version and the size; a non-empty model is appended in
	    // brackets.
	    String sver=String.format(Global.ss(R.string.dpbbssykjdm), m_ver,  m_size);
	    String model=UploadActivity.m_uploadActivity.client.ledinfo.model;
	    if(model!=null && model.length()>0)
	    	sver+=" ["+model+"]";
		txtLedVer.setText(sver);
		
		txtLedBright=(TextView)findViewById(R.id.txtLedBright);
		txtLedBright.setText(m_curbright+"%");
		
		
		txtLedVolume=(TextView)findViewById(R.id.txtLedVolume);
		txtLedVolume.setText(m_curvolume+"%");
		
		TextView txtLedTime=(TextView)findViewById(R.id.txtLedTime);
		txtLedTime.setText(Global.ss(R.string.daping)+UploadActivity.m_uploadActivity.client.svrtime
				           +Global.ss(R.string.nbenji)+UploadActivity.m_uploadActivity.client.localtime);
		
		
		if((UploadActivity.m_uploadActivity.client.ledinfo.tag&1)==0)
		{
			ispwd=false;
		}
		txtLedPwd=(TextView)findViewById(R.id.txtLedPwd);
		txtLedPwd.setText(ispwd?Global.ss(R.string.yishezhi):Global.ss(R.string.weishezhi));
		
		txtPlayUSB=(TextView)findViewById(R.id.txtPlayUSB);
	  	txtPlayUSB.setText("");
		if(UploadActivity.m_uploadActivity!=null && UploadActivity.m_uploadActivity.client!=null
		   && UploadActivity.m_uploadActivity.client.playusb!=null)
		{
			pt.TSM_GetPlayUSB set=UploadActivity.m_uploadActivity.client.playusb;
			// The check file is cleared on each load, while mode, style and text are copied from
			// the client's playusb.
			m_usbCheckFile="";
			m_usbmode=set.usbmode;
			m_usbstyle=set.usbstyle;
			m_usbtext=set.usbtext;
			
		  	txtPlayUSB.setVisibility(View.VISIBLE);
		  	if(m_usbmode==0)
		  		txtPlayUSB.setText(Global.ss(R.string.weishezhi));
		  	else
		  		txtPlayUSB.setText(Global.ss(R.string.yishezhi));
		}
		txtRgbMode=(TextView)findViewById(R.id.txtRgbMode);
		txtRgbMode.setText(m_curRgbMode?Global.ss(R.string.yishezhi):Global.ss(R.string.weishezhi));
	}
	/**
	 * Requires cfg to be non-null. The mask is cleared and then set to 4, so only that bit
	 * accompanies the new mcnetMode sent to the client.
	 */
	void setCard(pt.TCardSet cardset)
	{
		if(UploadActivity.m_uploadActivity.client!=null)
		{
			cfg.mask=0;
			cfg.mask|=4;
			cfg.mcnetMode=cardset.cardtype;
			UploadActivity.m_uploadActivity.client.sendLedConfig(cfg);
			String card=activity_setcard.getCardDesc(cardset.cardtype);
			txtLedCard.setText(card);
		}
	}
	/**
	 * With no connection or a failed send, the stored brightness and its label stay unchanged. The
	 * return value tells the caller whether the send succeeded.
	 */
	boolean setBright(int bright)
	{
		boolean isok=false;
		ClientThread c=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
		if(c==null || c.IsConnected()==false) 
		{
			Toast.makeText(this, Global.ss(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
			return false;
		}
		isok=c.SendSetBright(bright);
		if(isok){
			m_curbright=bright;
			txtLedBright.setText(m_curbright+"%");
		}
		return isok;
	}
	


	void dosetVolume()
	{
		if(frmSetVolume==null)
		{
			frmSetVolume=new DialogSetVolume(this);
		}
		frmSetVolume.Excute(m_curvolume);
	}
	/**
	 * Follows the same pattern as setBright: only a successful send changes m_curvolume and its
	 * label.
	 */
	boolean setVolume(int volume)
	{
		boolean isok=false;
		ClientThread c=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
		if(c==null || c.IsConnected()==false) 
		{
			Toast.makeText(this, Global.ss(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
			return false;
		}
		isok=c.SendSetVolume(volume);
		if(isok){
			m_curvolume=volume;
			txtLedVolume.setText(m_curvolume+"%");
		}
		return isok;
	}
	boolean m_curRgbMode=false;
	DialogRgbMode frmSetRgbMode=null;
	/**
	 * Follows the same pattern as setBright; on success it also shows a message box after updating
	 * the label.
	 */
	boolean setRgbMode(boolean onoff)
	{
		boolean isok=false;
		ClientThread c=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
		if(c==null || c.IsConnected()==false) 
		{
			Toast.makeText(this, Global.ss(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
			return false;
		}
		isok=c.SendSetRgbMode(onoff);
		if(isok){
			m_curRgbMode=onoff;
			txtRgbMode.setText(m_curRgbMode?Global.ss(R.string.yishezhi):Global.ss(R.string.weishezhi));
			sa.ShowMsgBox(this, Global.ss(R.string.yzqshqzxcz));
		}
		return isok;
	}
	/**
	 * The dialog is created once and reused, and each opening is seeded with the current RGB mode.
	 */
	void dosetRgbMode()
	{
		if(frmSetRgbMode==null)
		{
			frmSetRgbMode=new DialogRgbMode(this);
		}
		frmSetRgbMode.Excute(m_curRgbMode);
	}
	class MainHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1001:
				doClose(true);
				break;
			case 1002:
				 showMess(Global.ss(R.string.fsszsb));
				 break;
			}

		}

	}
}
