/*
 * Shows and edits the settings of a connected LED screen. It reads the current configuration from
 * the shared client held by UploadActivity.m_uploadActivity and sends changes back through that
 * same client. onCreate takes version, size and access point from the launching intent, builds a
 * status prefix from the rotation, wrap and sync settings, seeds the brightness, volume and RGB
 * state, wires the buttons, then calls showConfig to fill the labels. The bright, volume and RGB
 * dialogs call back into setBright, setVolume and setRgbMode. Static fields carry the password
 * flag, the time-sync flag and the USB play settings beyond this instance.
 */
package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * Size and card edits are guarded by a password, and changes are sent right away instead of on
 * close.
 */
public class LedSetActivity extends BaseActivity {
	View btnOk, btnCancel;
	TextView txtLedName,txtLedSize,txtLedCard,txtLedWifi,txtLedVer,txtLedPwd,txtPlayUSB,txtLedBright,txtLedVolume,txtRgbMode;
	int m_ver=0, m_size=0;
	DialogSetBright frmSetBright = null;
    DialogSetVolume frmSetVolume = null;
    DialogRgbMode frmSetRgbMode = null;
    /**
     * Same object as the client's m_LedConfig, so setCard and setCardEx change the client's copy
     * directly.
     */
    pt.TLedConfig cfg=null;
    DialogInput m_dialoginput=null;
    boolean m_ischanged=false;
    /**
     * m_bindstate is a prefix for the size label, built once in onCreate from the rotation, wrap
     * and sync flags.
     */
    String m_ap="", m_bindstate="";
    TextView lblmess=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_setting);
		m_this = this;
		
		Intent intent=getIntent();
		intent.getExtras().getString("ledname");
		m_ver=intent.getExtras().getInt("ver");
		m_size=intent.getExtras().getInt("size");
		m_ap=intent.getExtras().getString("ap");
		m_bindstate="";
		
		// Without an upload activity or client, cfg stays null and showConfig returns at once,
		// leaving the labels as the layout defines them.
		if (UploadActivity.m_uploadActivity!=null && UploadActivity.m_uploadActivity.client!=null){
			cfg=UploadActivity.m_uploadActivity.client.m_LedConfig;
			if (UploadActivity.m_uploadActivity.client.m_rotset.rotmode!=0) m_bindstate+=Global.getString2(R.string.xz);
			if (cfg.getWrapMode()>0) m_bindstate+=Global.getString2(R.string.dazhe);

			// For example, SyncMode 2 with SyncBoxNo 3 appends the pj string followed by "[3]".
			if (UploadActivity.m_uploadActivity.client.m_bindset.SyncMode==2) m_bindstate+=Global.getString2(R.string.pj)+ String.format("[%d]",UploadActivity.m_uploadActivity.client.m_bindset.SyncBoxNo);
			// synctype 1 gets a trailing "*" so it can be told apart from synctype 2, which
			// appends the same text without it.
			if (UploadActivity.m_uploadActivity.client.m_sameset.synctype==1) m_bindstate+=Global.getString2(R.string.tb)+"*";
			if (UploadActivity.m_uploadActivity.client.m_sameset.synctype==2) m_bindstate+=Global.getString2(R.string.tb);
            
            // The client reports -1 when a value is unknown, and then the defaults of 70 and 100
            // are kept.
            int curbright=UploadActivity.m_uploadActivity.client.curBright;
            if (curbright!=-1) m_curbright=curbright;
            int curvolume=UploadActivity.m_uploadActivity.client.curVolume;
            if (curvolume!=-1) m_curvolume=curvolume;
            
            m_curRgbMode=UploadActivity.m_uploadActivity.client.IsRgbMode();
		}
		
		// Clears the static flags each time the screen opens, so values from an earlier visit do
		// not carry over.
		tag_playusb=0; tag_time=0;
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose(true);				
			}
		});
		
		findViewById(R.id.btnLedName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetLedName();
			}
		});

		findViewById(R.id.btnWifi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetWifi();
			}
		});

		View btnLedSize=findViewById(R.id.btnLedSize);
		btnLedSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no password has been entered yet, checkpwd opens the password dialog and
				// returns false; after a correct entry, pwdListener runs dosetLedSize through tag
				// 101.
				if (!checkpwd(101)) return;
				dosetLedSize();				
			}
		});
		// These two buttons exist only in full-edit mode; otherwise they are removed from the
		// layout.
		if (!Global.m_IsEditAll) btnLedSize.setVisibility(View.GONE);

		final View btnSetCard=findViewById(R.id.btnSetCard);
		btnSetCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkpwd(102)) return;
				dosetCard();				
			}
		});		
		if (!Global.m_IsEditAll) btnSetCard.setVisibility(View.GONE);
		
		findViewById(R.id.btnSetPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UploadActivity.m_uploadActivity!=null){
					UploadActivity.m_uploadActivity.doSetPwd(LedSetActivity.this);
				}
			}
		});
		
		findViewById(R.id.btnSetTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetTime();				
			}
		});
		
		findViewById(R.id.btnPlayUSB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LedSetActivity.this, SetPlayUSBActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnSetBright).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetBright();				
			}
		});
		
		findViewById(R.id.btnSetVolume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetVolume();				
			}
		});
		
		findViewById(R.id.btnSetRgbMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosetRgbMode();				
			}
		});
		
		showConfig();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();
		// Clears the static reference only if it still points here, because a newer instance may
		// already have replaced it.
		if (m_this==this) m_this=null;
	}
	
	/**
	 * Dismisses any dialogs still shown, so none outlives the destroyed activity's window.
	 */
	protected void closeDialog() {
        if (frmSetBright != null) frmSetBright.dismiss();
        if (frmSetVolume != null) frmSetVolume.dismiss();
        if (frmSetRgbMode != null) frmSetRgbMode.dismiss();
		if(m_dialoginput!=null) m_dialoginput.dismiss();
    }
	
	void showMess(final String mess){
		// Looks up the label lazily and does nothing if the layout has no such view.
		if (lblmess==null) lblmess=(TextView) findViewById(R.id.lblmess);
		if (lblmess==null) return;
		lblmess.setText(mess);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity. Code
	 * 1001 closes with RESULT_OK, and code 1002 shows the fsszsb message.
	 */
	class MainHandler extends Handler
    {	
    	 @Override
         public void handleMessage(Message msg) {
              super.handleMessage(msg);
              final int what = msg.what;
              switch (what) {
              	case 1001:
                  {
              		doClose(true);
                  	break;
                  }
                  case 1002:
                  {
                  	showMess(Global.getString2(R.string.fsszsb));
                  	break;
                  }
              }
         }
    }
	
	/**
	 * Static, so once a password has been accepted, later size and card edits skip the prompt for
	 * as long as the class stays loaded.
	 */
	public static boolean ispwd=false;
	public static int tag_playusb=0;
	/**
	 * Stays 0 unless the time dialog is confirmed; the sync itself is not sent from this screen.
	 */
	public static int tag_time=0;//1:已对时，要发送更新		
	static LedSetActivity m_this=null;
	
	/**
	 * The tag passed to checkpwd selects the action that runs after the password is accepted: 101
	 * for size, 102 for card.
	 */
	DialogGetPwd.PwdListener pwdListener=new DialogGetPwd.PwdListener() {
		
		@Override
		public void onPwdOk(int tag) {
			ispwd=true;
			switch(tag){
			case 101:
				dosetLedSize(); break;
			case 102:
				dosetCard(); break;
			}					
		}
	};
	
	MainHandler mainHandler = new MainHandler();
	
	public static String m_usbCheckFile="";
	public static int m_usbmode=0,m_usbstyle=0;
	public static String m_usbtext="";
	int m_curbright=70;
	int m_curvolume=100;
	boolean m_curRgbMode=false;
	
	/**
	 * Needs a connected client; otherwise it shows a no-connection box. Confirming sets tag_time
	 * to 1 and closes with RESULT_OK, and cancelling does nothing.
	 */
	void dosetTime(){
		if (UploadActivity.m_uploadActivity==null) return;		
		ClientThread client=UploadActivity.m_uploadActivity.client;
		if (client==null || !client.IsConnected()) { 
			AppUtil.ShowMsgBox(this, Global.getString2(R.string.meiyoudapinglianjie)); 
			return; 
		}
		
		new Date();
		String mess=Global.getString2(R.string.jyndsjwzdzsjhzqgpsfjx);
		new AlertDialog.Builder(this).setMessage(mess)
        .setPositiveButton(Global.getString2(R.string.queding), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				tag_time=1;
				doClose(true);
			}
		}) 
        .setNegativeButton(Global.getString2(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		}).show();
	}
	
	/**
	 * ischange chooses between RESULT_OK with an empty intent and RESULT_CANCELED; every close
	 * action in this class passes true.
	 */
	void doClose(boolean ischange){
		if (ischange) {
			Intent intent=new Intent();
			setResult(RESULT_OK, intent);
			finish();	
		}else{
			setResult(RESULT_CANCELED);
			finish();	
		}		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns RESULT_OK for request code 2000 also closes this screen.
        if (requestCode == 2000 && resultCode ==RESULT_OK)  finish();
	}
	
	void dosetCard(){
		Intent intent=new Intent(this, activity_setcard.class);
		startActivity(intent);				
	}
	
	
	void dosetLedName(){
		// txtLedName is null when showConfig returned early, so the name cannot be edited without
		// a configuration.
		if (txtLedName==null) return;
		// The input dialog is created once and reused, and its listener is registered only on that
		// first creation.
		if(m_dialoginput==null) {
			m_dialoginput=new DialogInput(this);
			m_dialoginput.setOnInputEndListener(new DialogInput.InputEndListener() {				
				@Override
				public void onInputEndListener(String value, boolean isHit,int tag) {
					if (!isHit) return;
					// Tag 101 marks the name edit. The label and the screen name change only when
					// the dialog ends with isHit.
					if (tag==101) {
						txtLedName.setText(value);
						UploadActivity.m_uploadActivity.setLedName(value);						
					}
				}
			});
		}
		
		String p1=txtLedName.getText().toString();
		
		m_dialoginput.Execute(p1,Global.getString2(R.string.gledpqgmz), 101);
	}
	
	boolean checkpwd(int tag){
		if (ispwd) return true;
		DialogGetPwd.showGetPwd(this, pwdListener, tag);
		return false;
	}
	
	void dosetWifi(){
		Intent intent=new Intent(this, activity_setwifi.class);
		startActivity(intent);		
	}
	
	void dosetLedSize(){
		Intent intent=new Intent(this, activity_setsize.class);
		startActivity(intent);
	}
	
	/**
	 * Sends the new size, then a test command, then a request for a fresh configuration, in that
	 * order, and then updates the label.
	 */
	void setLedSize(int ledw,int ledh){
		if (UploadActivity.m_uploadActivity.client==null) return;
		
		UploadActivity.m_uploadActivity.client.SendLedSize(ledw,ledh);
    	UploadActivity.m_uploadActivity.client.SendTestLed();
    	UploadActivity.m_uploadActivity.client.SendGetLedConfig();
    	
    	showsize(ledw,ledh);
	}
	
	/**
	 * Uses the static USB fields that showConfig loaded or another screen set, and registers 356
	 * with the client before sending.
	 */
	public void setPlayUSB(){		
		txtPlayUSB.setVisibility(View.VISIBLE);
		if (m_usbmode==0)
			txtPlayUSB.setText(Global.getString2(R.string.weishezhi));
		else 
			txtPlayUSB.setText(Global.getString2(R.string.yishezhi));
		
		UploadActivity.m_uploadActivity.client.setWaitSmMsg(356);
		UploadActivity.m_uploadActivity.client.SendPlayUSB(m_usbmode,m_usbstyle, m_usbtext,m_usbCheckFile);
	}
	
	void showsize(int w,int h){		
		// For example, an empty prefix with 128 by 64 gives " 128x64", with a leading space from
		// the format.
		txtLedSize.setText(String.format("%s %dx%d", m_bindstate,w,h));		
	}
	
	void setCard(pt.TCardSet cm){
		if (UploadActivity.m_uploadActivity.client==null) return;
		
		// The mask is reset before 4 is set, so no mask bits from an earlier send go out with the
		// card type.
		cfg.mask=0;
        cfg.mask|=4;
        cfg.mcnetMode=cm.cardtype;
        UploadActivity.m_uploadActivity.client.sendLedConfig(cfg);
        
        String s=activity_setcard.getCardDesc(cm.cardtype);
        txtLedCard.setText(s);
	}
	
	/**
	 * Sends the same masked configuration as setCard, then the full card settings as a second
	 * message.
	 */
	void setCardEx(pt.TCardSet cm){
		if (UploadActivity.m_uploadActivity.client==null) return;
		
			cfg.mask=0;
	        cfg.mask|=4;
	        cfg.mcnetMode=cm.cardtype;
	        UploadActivity.m_uploadActivity.client.sendLedConfig(cfg);
		
		UploadActivity.m_uploadActivity.client.sendCardSet(cm);
        
        String s=activity_setcard.getCardDesc(cm.cardtype);
        txtLedCard.setText(s);
	}
	
	/**
	 * Requires cfg; past that check it also dereferences UploadActivity.m_uploadActivity.client,
	 * which is non-null whenever onCreate set cfg.
	 */
	void showConfig(){
		if (cfg==null) return;
		txtLedName=(TextView) findViewById(R.id.txtLedName);
		txtLedName.setText(cfg.LedName);
		
		
		txtLedSize=(TextView) findViewById(R.id.txtLedSize);
		int ledw=cfg.getScreenWidth();
        int ledh=cfg.getScreenHeight();
        // A width of 0 means the size was never set, so the height is ignored.
        if (ledw==0) txtLedSize.setText(Global.getString2(R.string.weishezhi));
        else showsize(ledw, ledh);
        
		txtLedCard=(TextView) findViewById(R.id.txtLedCard);
		String s=activity_setcard.getCardDesc(cfg.mcnetMode);
		txtLedCard.setText(s);
		
		txtLedWifi=(TextView) findViewById(R.id.txtLedWifi);
		if (m_ap!=null && m_ap.length()>0) 	txtLedWifi.setText(m_ap);
		else 	txtLedWifi.setText(Global.getString2(R.string.weishezhi));
		
		txtLedVer=(TextView) findViewById(R.id.txtLedVer);
		String ver=String.format(Global.getString2(R.string.dpbbssykjdm),m_ver,m_size);
		String models=UploadActivity.m_uploadActivity.client.ledinfo.model;
		if (models!=null && models.length()>0) ver+=" ["+models+"]";
		txtLedVer.setText(ver);
		
		txtLedBright=(TextView) findViewById(R.id.txtLedBright);
		txtLedBright.setText(m_curbright+"%");
		
		txtLedVolume=(TextView) findViewById(R.id.txtLedVolume);
		txtLedVolume.setText(m_curvolume+"%");
		
		TextView txtTime=(TextView) findViewById(R.id.txtLedTime);
		txtTime.setText(Global.getString2(R.string.daping)+UploadActivity.m_uploadActivity.client.svrtime+Global.getString2(R.string.nbenji)+UploadActivity.m_uploadActivity.client.localtime);
	
		int tag=UploadActivity.m_uploadActivity.client.ledinfo.tag;		
		// Bit 0 of ledinfo.tag tells whether a password is set; for example, tag 3 shows as set
		// and tag 2 as not set.
		boolean isset=(tag&1)==0 ? false:true;
		txtLedPwd=(TextView) findViewById(R.id.txtLedPwd);
		txtLedPwd.setText(Global.getString2(isset ? R.string.yishezhi : R.string.weishezhi));
		
		txtPlayUSB=(TextView) findViewById(R.id.txtPlayUSB);		
		txtPlayUSB.setText("");
		// USB play data is shown only once the client has received it; it is copied into the
		// static fields that setPlayUSB later sends, with the check file cleared.
		if (UploadActivity.m_uploadActivity!=null && UploadActivity.m_uploadActivity.client!=null && UploadActivity.m_uploadActivity.client.playusb!=null){
			
			pt.TSM_GetPlayUSB play=UploadActivity.m_uploadActivity.client.playusb;
			
			m_usbCheckFile="";
			m_usbmode=play.usbmode;
			m_usbstyle=play.usbstyle;
			m_usbtext=play.usbtext;
			
			txtPlayUSB.setVisibility(View.VISIBLE);
			if (m_usbmode==0)
				txtPlayUSB.setText(Global.getString2(R.string.weishezhi));
			else 
				txtPlayUSB.setText(Global.getString2(R.string.yishezhi));
		}
		
		txtRgbMode=(TextView) findViewById(R.id.txtRgbMode);
		txtRgbMode.setText(Global.getString2(m_curRgbMode ? R.string.yishezhi : R.string.weishezhi));
	}
	
	/**
	 * With no connected client it shows a toast and returns false. The stored value and label
	 * change only when the send succeeds, so the dialog reopens at the last value sent.
	 */
	boolean setBright(int v){		
		ClientThread client=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
        if (client!=null && client.IsConnected()) {            
            boolean b= client.SendSetBright(v);
            if (b) {
                m_curbright =v;                
                txtLedBright.setText(m_curbright+"%");
            }
            return b;
        }
        Toast.makeText(this, Global.getString2(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
        return false;
	}
	
	void dosetBright(){
        // Created once and reused; each open starts from the current brightness.
        if (frmSetBright == null)  frmSetBright = new DialogSetBright(this);                
        frmSetBright.Excute(m_curbright);
    }
	
	boolean setVolume(int v){		
		ClientThread client=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
        if (client!=null && client.IsConnected()) {            
            boolean b= client.SendSetVolume(v);
            if (b) {
                m_curvolume =v;                
                txtLedVolume.setText(m_curvolume+"%");
            }
            return b;
        }
        Toast.makeText(this, Global.getString2(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
        return false;
	}
	
	void dosetVolume(){
        if (frmSetVolume == null)  frmSetVolume = new DialogSetVolume(this);                
        frmSetVolume.Excute(m_curvolume);
    }
	
	/**
	 * On success it also shows a message box after updating the label. As in setBright, a failed
	 * send leaves the state unchanged.
	 */
	boolean setRgbMode(boolean isRgb){		
		ClientThread client=UploadActivity.m_uploadActivity==null ? null : UploadActivity.m_uploadActivity.client;
        if (client!=null && client.IsConnected()) {            
            boolean b= client.SendSetRgbMode(isRgb);
            if (b) {
                m_curRgbMode =isRgb;                
                txtRgbMode.setText(Global.getString2(m_curRgbMode ? R.string.yishezhi : R.string.weishezhi));
                AppUtil.ShowMsgBox(this, Global.getString2(R.string.yzqshqzxcz));
            }
            return b;
        }
        Toast.makeText(this, Global.getString2(R.string.meiyoudapinglianjie), Toast.LENGTH_SHORT).show();
        return false;
	}
	
	void dosetRgbMode(){
        if (frmSetRgbMode == null)  frmSetRgbMode = new DialogRgbMode(this);                
        frmSetRgbMode.Excute(m_curRgbMode);
    }

}
