/*
 * Runs the screen that finds LED controllers, connects to one and sends it the current program,
 * its settings or a firmware update. Controllers are found two ways: UDP broadcasts (replies
 * handled in onRecv) and Wi-Fi scan results whose SSID starts with "MC100AP". Both feed ledlist,
 * the list behind the spinner, through addLed1 on MainHandler. Selecting an entry and pressing a
 * button goes through DoTask, which connects with a ClientThread (DoConnect for LAN addresses,
 * DoConnectAP for hotspots) and parks the task in m_delayTask until the status message 315 runs
 * it. Uploads chain file by file through onFileSendEnd. A one-second timer drives repeated
 * searching and the progress bar, and background threads only post messages to MainHandler for UI
 * work.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.UDPHelper;
import com.ralroren.mcsvr.XmlUtils;
import com.ralroren.mcsvr.ZipUtils;
import com.ralroren.share.ActionSheet;
import com.ralroren.share.DownloadHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;


/**
 * Receives UDP datagrams as UDPHelper.IUDPRecvFunc and transfer, login and status callbacks as
 * ClientThread.IMainCallBack. Callbacks that change the list or the views post a message rather
 * than acting directly.
 */
public class UploadActivity extends Activity implements UDPHelper.IUDPRecvFunc,ClientThread.IMainCallBack {
	TextView lblMess=null;
	TextView lblMess2=null;
	UDPHelper udp=null;
	ClientThread client=null;
	Spinner ledlist1=null;
	/**
	 * Each entry holds "name", "ip", "ap", "iptype" ("IP" or "AP") and "mc100type". For an AP
	 * entry "ip" holds the SSID, so lookups by IP also match hotspot names.
	 */
	List<Map<String,Object>>ledlist=new ArrayList<Map<String,Object>>();
	SimpleAdapter data1=null;
	/**
	 * Index into ledlist set by the spinner listener; -1 means nothing is selected, and DoTask
	 * returns at once in that case.
	 */
	int m_selectLedIndex=-1;
	/**
	 * TASK_ code to run once the connection's status arrives (handler case 315 or DoConnect); -1
	 * when nothing is pending.
	 */
	int m_delayTask=-1;
	public ClientThread testclient=null;
	/**
	 * Connection progress: 1 while connecting, 2 after onConnectOk, 3 after a failure, 0 after
	 * DoTask drops a half-open attempt.
	 */
	int m_connectState=0;
	String m_curMcvDir="";
	/**
	 * Files of the prepared program in send order; uploadsize is their total byte count and is the
	 * denominator for every progress figure, including firmware sends.
	 */
	List<TUploadFile>uploadlist=new ArrayList<TUploadFile>();
	long uploadsize=0;
	/**
	 * Index in uploadlist of the file being sent, or -1 when no upload runs; IsUploading simply
	 * tests it.
	 */
	int m_fileno=-1;
	Timer m_timer=new Timer();
	Button btnUpload=null;
	Button btnUpdateLed=null;
	ProgressBar progressBar1=null;
	TextView lblrem=null;
	ProgressDialog m_pWaiting=null;
	Button btnStopUpload=null;
	Button btnHello=null;
	Button btnWifi=null;
	Button btnSetting=null;
	Button btnLedMgr=null;
	boolean m_isWifiOk=false;
	/**
	 * Set when the phone is found on an MC100AP network or a hotspot connection succeeds;
	 * InitUpdateLed then asks to switch Wi-Fi instead of downloading.
	 */
	boolean m_InMC100AP=false;
	/**
	 * Read from the "ledset" extra; true turns the screen into settings and firmware-update mode
	 * and hides the upload button.
	 */
	boolean m_isSetUI=false;
	Button btnSendLP=null;
	Button btnHome=null;
	/**
	 * Written by the local-export thread in StartUpload and read by the Msg_SaveProgress case,
	 * which copies them into the label and progress bar.
	 */
	String m_SaveProgressMess="";
	float m_SaveProgress=0.0f;
	MainHandler handler=new MainHandler();
	public int searchCount=0;
	boolean m_IsNoClearMess=false;
	/**
	 * Firmware send state: 0 idle, 1 sending, 2 finished (set in onFileSendEnd), 3 failed (set in
	 * onFileSendError).
	 */
	int m_InSendMcu=0;
	TextView lblver=null;
	TextView lblver0=null;
	/**
	 * Ends the one-second loop thread started by startUpdate; set by onTimerUpdateLed when a
	 * firmware send ends and by onDestroy.
	 */
	boolean m_IsStop=false;
	private boolean m_InShowLed=false;
	/**
	 * Set by the spinner's touch listener so that the next selection event is passed to
	 * RefreshCurItem as a manual choice.
	 */
	private boolean m_IsSelectByHand=false;
	
	
	/**
	 * Message codes for MainHandler; several handler cases use bare numbers instead (3001 timer,
	 * 7003/7004 connection result, 7005 list refresh, 310/312/315/322 client messages).
	 */
	final static int MSG_ShowMess=101;
	final static int Msg_DownloadUpdateXml=1002;
	final static int Msg_DownloadProgress=1003;
	final static int Msg_DownloadUpdateMcu_Ok=1006;
	final static int Msg_DownloadUpdateMcu_Fail=1007;
	final static int Msg_Login=2002;
	final static int Msg_SetPwd=2003;
	final static int Msg_SaveProgress=2004;
	final static int Msg_SaveEnd=2005;
	final static int MSG_HelloStop=2011;
	final static int MSG_AddLed=2016;
	public static final int MSG_UploadEnd=3002;
	public static final int ACTION_SETLED=1001;
	public static final String TEST_NAME="测试盒1";
    public static final String TEST_IP="192.168.0.3";	
     
    /**
     * Program size used when resizing for export or when the connected LED reports width 0.
     */
    public static int MCV_STDWIDTH=640;
    public static int MCV_STDHEIGHT=360;
    
    /**
     * Last created instance; getLedConfig reads the client through it, and onDestroy clears it
     * only if it still points to the closing instance.
     */
    public static UploadActivity m_uploadActivity=null;
    public static boolean m_isTestMode=false;
    public static String m_lastConnectAP="";
    public static String m_OldWifiAP="";
    public static String m_curSSID="";
    public static boolean m_IsNeedScanWifi=false;
    public static String m_lastConnectIP="";
    public static int createCount=0;
    /**
     * Placeholder name for hotspots with no known name; case 315 replaces it with the name the
     * controller reports.
     */
    static final String S_UNKNOWN=Global.ss(R.string.weizhiguanggaoping);
    /**
     * Shared downloader for the update description and firmware; its listener is set in
     * InitUpdateLed and removed in onDestroy.
     */
    public static DownloadHttp m_download=new DownloadHttp();
    public static boolean m_IsNeedReset=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		setContentView(R.layout.activity_upload);

		// Start time used by onTimer to enable the Home button only after two seconds.
		m_beginTick=(new Date()).getTime();
		m_uploadActivity=this;
		Intent intent=getIntent();
		// Directory of the program to upload; StartUpload refuses to run when it is null or empty.
		m_curMcvDir=intent.getStringExtra("mcv");
		String mess=intent.getStringExtra("mess");
		m_isSetUI=intent.getBooleanExtra("ledset", false);
		createCount++;
		System.out.println("On Create  UploadActivity!!!!!!!!!   "+createCount);
	  
		
	   udp=new UDPHelper(this);
	   // A failed UDP start is only logged; the screen still opens and direct IP connections still
	   // work.
	   if(!udp.StartAsClient()){
		    System.out.println("NET ERROR 1!");
	   }	
	   
	   // Loads the SSID-to-name map so hotspots found by scanning show a remembered name.
	   m_aplistFile=Global.mcpath+"aplist.xml";
	   LoadApList(m_aplistFile);
		
		m_OldWifiAP=Global.m_config.lastWifi;
		
		
		btnHome = (Button) findViewById(R.id.btnHome);	
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goHome();
				
			}
		});

		Button btnReturn = (Button) findViewById(R.id.btnReturn);	
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				goEditor();
				
			}
		});
		
		
		btnUpload = (Button) findViewById(R.id.btnUpload);	
		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				DoTask(TASK_UPLOAD);
				
			}
		});
		
		btnUpdateLed = (Button) findViewById(R.id.btnUpdateLed);	
		btnUpdateLed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startUpdateLed();
			}
		});
		
		btnSendLP=(Button)findViewById(R.id.btnSendLP);
		// The send button only appears when Global.m_IsLP is set and the screen is not in settings
		// mode; confirming the dialog runs doSendLP, which exports the program as a zip.
		if(Global.m_IsLP && !m_isSetUI){
			btnSendLP.setVisibility(View.VISIBLE);
			btnSendLP.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// While the dialog is open, m_InLP keeps onTimer from popping up the
					// search-wait dialog over it.
					m_InLP=true;
					stopSearch();
	                m_pWaiting.hide();
					new AlertDialog.Builder(UploadActivity.this)
					.setMessage(Global.ss(R.string.jbndjmycfbdzddpsnshjqdlpggpt))
					   .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  m_InLP=false;
							  doSendLP();
	                          
						  }
					  })
					  .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  m_InLP=false;
						  }
					  }).show();
			   
				}
			});
		}
		else{
			btnSendLP.setVisibility(View.GONE);
		}
		
		  Button btnSearch = (Button) findViewById(R.id.btnSearch);	
		  btnSearch.setOnClickListener(new OnClickListener() {
			  @Override
			 public void onClick(View arg0) {
				  showSearch();
			  }
		  });		
		  
		  btnSetting = (Button) findViewById(R.id.btnSetting);
		  btnSetting.setOnClickListener(new OnClickListener() {
			  @Override
			 public void onClick(View arg0) {
				 doSetLed();
			  }
		  });		  
		  
		  btnLedMgr = (Button) findViewById(R.id.btnLedMgr);
		  // The lookup result is checked for null before use; without Global.m_IsEditAll the
		  // manager button is hidden.
		  if(btnLedMgr!=null){
			  if(Global.m_IsEditAll){
				  btnLedMgr.setOnClickListener(new OnClickListener() {
					  @Override
					 public void onClick(View arg0) {
						 showLedMgr();
					  }
				  });	
			  }
			  else{
				  btnLedMgr.setVisibility(View.GONE);
			  }
		  }

		  btnStopUpload=(Button) findViewById(R.id.btnStopUpload);
		  btnStopUpload.setOnClickListener(new OnClickListener() {
			  @Override
			 public void onClick(View arg0) {
				 stopUpload();
			  }
		  });		  
		  
		  btnHello=(Button) findViewById(R.id.btnHello1);
		  btnHello.setOnClickListener(new OnClickListener() {
			  @Override
			 public void onClick(View arg0) {
				 doHello();
			  }
		  });
		  
		  btnWifi=(Button)findViewById(R.id.btnWifi);
		  btnWifi.setOnClickListener(new OnClickListener() {
			  @Override
			 public void onClick(View arg0) {
				  startActivity(new Intent("android.settings.WIFI_SETTINGS"));
			  }
		  });
		
		  btnStopUpload.setVisibility(View.GONE);
		  btnHello.setVisibility(View.GONE);
		  btnWifi.setVisibility(View.VISIBLE);
		  btnWifi.setText(Global.ss(R.string.xzwifi));

		  progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		  lblMess=(TextView)findViewById(R.id.lblMess);
		  lblMess2=(TextView)findViewById(R.id.lblmess2);
		  lblrem  =(TextView)findViewById(R.id.lblrem);
		  if(mess!=null){
			  lblrem.setText(mess);
		  }
		  lblver=(TextView)findViewById(R.id.lblver);
		  lblver0=(TextView)findViewById(R.id.lblver0);
		  // Settings mode shows version labels and the update button, hides upload and Home, and
		  // relabels the return and stop buttons.
		  if(m_isSetUI){
			  lblver.setVisibility(View.VISIBLE);
			  lblver0.setVisibility(View.VISIBLE);
			  btnUpload.setVisibility(View.GONE);
			  btnUpdateLed.setVisibility(View.VISIBLE);
			  TextView lblTitle=(TextView)findViewById(R.id.lblTitle);
			  lblTitle.setText(Global.ss(R.string.shezhiledping));
			  btnHome.setVisibility(View.INVISIBLE);
			  btnReturn.setText(Global.ss(R.string.fanhui));
			  btnUpdateLed.setText(Global.ss(R.string.jianchagengxin));
			  btnStopUpload.setText(Global.ss(R.string.zhongzhigengxin));
			  
			  lblMess2.setVisibility(View.VISIBLE);
			  
		  }
		  else{
			  btnUpdateLed.setVisibility(View.GONE);
			  // In normal mode Home stays disabled until onTimer enables it two seconds after
			  // creation.
			  btnHome.setEnabled(false);
		  }
		ledlist1=(Spinner) findViewById(R.id.ledlist1);
		
		// Binds the "name" and "ip" keys of each ledlist entry to the two text views; every change
		// to ledlist must be followed by notifyDataSetChanged, usually via message 7005.
		data1 = new SimpleAdapter(this, ledlist,
				R.layout.item_led,
				new String[] {"name", "ip" },
				new int[] { R.id.text1, R.id.text2 });
	    ledlist1.setAdapter(data1);
	    
	    AdapterView.OnItemSelectedListener content_item_listener = new AdapterView.OnItemSelectedListener(){  
	    	@Override  
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
	            // The selection also comes from selectLed calls made by code, so m_IsSelectByHand
	            // is reset after each event to keep only the next touch-driven change marked as
	            // manual.
	            m_selectLedIndex=position;
	           
	            RefreshCurItem(m_IsSelectByHand);
	            m_IsSelectByHand=false;
	        }
	    	  
	      @Override  
	      public void onNothingSelected(AdapterView<?> arg0) {   
	      }  
	    }; 
	    ledlist1.setOnItemSelectedListener(content_item_listener);
	    
	    ledlist1.setOnTouchListener(new View.OnTouchListener(){
	    	@Override  
	    	public boolean onTouch(View v, MotionEvent event) {
	    		m_IsSelectByHand=true;
	    		// Returning false lets the spinner still handle the touch and open its list.
	    		return false;
	    	}
	    });

	    clearLedList();
	    
	    
	    m_isTestMode=false;
	    // A testmcm.xml file in the program folder switches to test mode, adding a fixed test
	    // entry backed by a ClientThread in test mode instead of a real device.
	    if(McFileUtils.IsExists(Global.mcpath+"/testmcm.xml")){
	    	m_isTestMode=true;
	    }
        if(m_isTestMode){
		   addLed(UploadActivity.TEST_NAME,UploadActivity.TEST_IP,"","");
		   AddTestClient();
	    }
        
        m_pWaiting = new ProgressDialog(this);
        m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // isWifiOk also records the current SSID and may show the hotspot warning before the
        // search starts.
        if(!isWifiOk()){
        	showMess(Global.ss(R.string.sjmyljwifiwxw));
        }
        m_pWaiting.setMessage(Global.ss(R.string.zczledp));
        m_pWaiting.setIndeterminate(false);
        m_pWaiting.setCancelable(true);
        // Makes the first doSearchLed call also start a Wi-Fi scan.
        m_IsNeedScanWifi=true;
	    
	     // one-second tick, handled by onTimer() on the UI thread
	     m_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(3001);
			}
		}, 1000, 1000);
	}
	
	/**
	 * Returns true only when Wi-Fi is enabled, in state 3 (WifiManager's enabled state) and
	 * connected. On the way it sets m_curSSID and m_isWifiOk. A non-MC100AP network is stored as
	 * m_OldWifiAP and saved to the config; an MC100AP network sets m_InMC100AP and shows a notice.
	 */
	boolean isWifiOk(){
		boolean isok=false;
		
		m_isWifiOk=false;
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wm != null) {
			if(wm.isWifiEnabled()){
				int wstate=wm.getWifiState();
				if(wstate==3) {
					ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					m_curSSID="";
				    if (wifiNetworkInfo.isConnected()) {
				        isok=true;
				        m_isWifiOk=true;
						WifiInfo info = wm.getConnectionInfo();
				        if (info != null) {
				        	String ssid=McFileUtils.makeSSID(info.getSSID());
				            m_curSSID=ssid;
				            if(ssid.indexOf("MC100AP")<0) {
				            	m_OldWifiAP=ssid;
				            	// The config is written only when the saved name does not already
				            	// end with this SSID, so reconnecting to the same network does not
				            	// save again.
				            	if(!Global.m_config.lastWifi.endsWith(ssid)){
					            	Global.m_config.lastWifi=m_OldWifiAP;
					            	Global.SaveSet();
					            }
				            }
				            else{
				            	m_InMC100AP=true;
				            	new AlertDialog.Builder(this)
				            	   .setMessage(Global.ss(R.string.dqsjldslswxwn)+ssid+Global.ss(R.string.nbsndwifi))
				            	   .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
				            		  public void onClick(DialogInterface dialog, int id) {
				            		  }
				            	  }).show();
				            }
				        }
				    }
				}
			}
		}
		return isok;
	}
	void removeAllIP(){
		for(int i=ledlist.size()-1;i>=0;i--){
			Map<String,Object> m=ledlist.get(i);
			if(!m.get("iptype").equals("IP")) continue;
			if(m.get("ip").equals("192.168.43.1")) continue;
			ledlist.remove(i);
		}
		HandlerMsg(7005);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The AP list is written only when AddApList recorded a change, and never when the map is
		// empty.
		if(aplist.size()>0 && m_IsAplistChange){
			SaveApList(m_aplistFile);
		}
		if(m_timer!=null){
		    m_timer.cancel();
		    m_timer=null;
		}
	    if(IsUploading()){
	    	StopUpload();
	    }
	    if(udp!=null){
	    	udp.Stop();
	    	udp=null;
	    }
	    if(client!=null){
	    	client.Close();
	    }
	    if(m_pWaiting!=null){
	    	m_pWaiting.dismiss();
	    }
	    // Stops the firmware progress thread, which otherwise keeps posting to a handler of a
	    // destroyed screen.
	    m_IsStop=true;
	    System.out.println("UploadActivity Destroy!!");
	    if(Global.m_IsChangedConfig){
	    	Global.m_IsChangedConfig=false;
	    	Global.SaveSet();
	    }
	    // Another instance may have been created since, so the static reference and download
	    // listener are cleared only if they still belong to this one.
	    if(m_uploadActivity==this){
	    	m_uploadActivity=null;
	    	m_download.setDownloadListener(null);
	    }
	}
	
	/**
	 * Leaves the editor entirely, but not while a program upload or a firmware send (state 1) is
	 * running.
	 */
	void goHome(){
		if(IsUploading()){
			ShowMsgBox(Global.ss(R.string.zhengzaishangchuanjiemu));
		}
		else if(m_InSendMcu==1){
			ShowMsgBox(Global.ss(R.string.zhengzaigengxindaping));
		}
		else{
		    Global.g.m_OnMainListener.startMain();
		    Global.g.m_OnMainListener.finishEdit();
		    finish();
		}
	}
	
	/**
	 * Returns to the editor; only a running program upload blocks this, not a firmware send.
	 */
	void goEditor(){
		if(IsUploading()){
			ShowMsgBox(Global.ss(R.string.zhengzaishangchuanjiemu));
		}
		else{
		    finish();
		}
	}

	   
      /**
       * Adds hotspots from the latest scan results, then broadcasts discovery on port 6900. Only
       * the first call after m_IsNeedScanWifi is set starts a new Wi-Fi scan, whose results are
       * picked up by a later call. Replies arrive in onRecv as cmd 1002, or 4002 for the extra
       * query sent when Global.m_IsEditAll is set.
       */
      void doSearchLed(){
    	  if(m_IsNeedScanWifi){
    		  addMC100AP();
    		  m_IsNeedScanWifi=false;
              ScanWifi();
    	  }
    	  else{
    		  addMC100AP();
    	  }

          lastSearchTick=(new Date()).getTime();
   		  System.out.println("Search LED ...");
          udp.broad(6900,"cmd=1001");
          if(Global.m_IsEditAll){
        	  udp.broad(6900,"cmd=4001");
          }

          
      }
      
	  void clearLedList(){
		  m_selectLedIndex=-1;
	      ledlist.clear();
	  }
	   
      /**
       * Linear search returning the first entry whose "ip" equals the argument, or null; AP
       * entries match by SSID because their "ip" holds it.
       */
      Map<String,Object> FindLedByIP(String IP){
  	   Map<String,Object> r=null;
  	   for(int i=0;i<ledlist.size();i++){
  		   Map<String,Object> m=ledlist.get(i);
  		   if(m.get("ip").equals(IP)){
  			   r=m;
  			   break;
  		   }
  	   }
  	   return r;
      }
      
      int FindLedIndexByIP(String IP){
    	   int idx=-1;
    	   for(int i=0;i<ledlist.size();i++){
    		   Map<String,Object> m=ledlist.get(i);
    		   if(m.get("ip").equals(IP)){
    			   idx=i;
    			   break;
    		   }
    	   }
    	   return idx;
      }
      
      /**
       * Index of the first entry whose "ap" equals the argument, or -1.
       */
      int FindLedIndexByAP(String AP){
   	   int idx=-1;
   	   for(int i=0;i<ledlist.size();i++){
   		   Map<String,Object> m=ledlist.get(i);
   		   if(m.get("ap").equals(AP)){
   			   idx=i;
   			   break;
   		   }
   	   }
   	   return idx;
     }      

      /**
       * Packs the arguments into a Bundle and posts MSG_AddLed, so the list is changed by addLed1
       * on the handler's thread even when the caller is the UDP receiver.
       */
      void addLed(String ledname,String IP,String openAP,String mc100type){
    	  Message msg=new Message();
    	  Bundle bd=new Bundle();
    	  bd.putString("ledname",ledname);
    	  bd.putString("IP",IP);
    	  bd.putString("openAP",openAP);
    	  bd.putString("mc100type",mc100type);
    	  msg.setData(bd);
    	  msg.what=MSG_AddLed;
    	  handler.sendMessage(msg);
      }
      
      void addLed1(String ledname,String IP,String openAP,String mc100type) {
    	  Map<String,Object> m=FindLedByIP(IP);
    	  if(m==null){
    		  if(IP.equals("192.168.43.1") && m_lastConnectAP.length()>0){
    			  for(int i=0;i<ledlist.size();i++){
    				  Map<String,Object> m1=ledlist.get(i);
    				  if(m_lastConnectAP.length()>0 && m1.get("ap").equals(m_lastConnectAP)){
    					  ledlist.remove(i);
    					  break;
    				  }
    			  }
    		  }
    		  if(IP.equals("192.168.43.1") && openAP.length()==0){
    			  openAP=m_curSSID;
    		  }
    		  for(int i=0;i<ledlist.size();i++){
				  Map<String,Object> m1=ledlist.get(i);
				  if(openAP.length()>0 && m1.get("ap").equals(openAP)){
					  ledlist.remove(i);
					  break;
				  }
			  }
    		  
    		  m=new HashMap<String,Object>();
    		  m.put("name", ledname);
    		  if(IP.equals("192.168.43.1") && openAP.length()>0){
    			  m.put("ip", openAP);
    			  m.put("ap", openAP);
    			  m.put("iptype","AP");
    		  }
    		  else{
        		  m.put("ip", IP);
        		  m.put("ap", openAP);
        		  m.put("iptype","IP");
    		  }
    		  m.put("mc100type",mc100type);
    		  ledlist.add(m);
    		  HandlerMsg(7005);
    		  // 105 is Msg_SelLastLed, which selects the last list entry, here the one just added,
    		  // when it matches the last AP or IP connected to.
    		  if(m_lastConnectAP.length()>0 && openAP.equals(m_lastConnectAP)){
    			  HandlerMsg(105);
    		  }
    		  
    		  else if(m_lastConnectIP.length()>0 && IP.equals(m_lastConnectIP)){
    			  HandlerMsg(105);
    		  }

    	  }
    	  else{
    		 if(m_selectLedIndex<0) {
    			 int idx=FindLedIndexByIP(IP);
    			 if(idx>=0){
    				 selectLed(idx);
    			 }
    		 }
   		     if(!m.get("name").equals(ledname)){
   			    m.put("name", ledname);
   			    HandlerMsg(7005);
   		     }
    	  }
      }
      
      /**
       * Lists every scan result whose SSID starts with "MC100AP" as an AP entry. The results come
       * from the most recent scan started by ScanWifi, so a fresh scan shows up only on a later
       * call.
       */
      void addMC100AP(){
    	  String ssid="MC100AP";
    	  String _ssid=ssid+"-";
  		  WifiManager wifiManager   = (WifiManager)getSystemService(Context.WIFI_SERVICE);
  		  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          List<ScanResult> scanResults = wifiManager.getScanResults();
          for (ScanResult scanResult : scanResults) {
          	if (scanResult.SSID.startsWith(ssid)) {
          		addLedMC100(scanResult.SSID);
          	  }
           }
          if(m_curSSID.length()>0 && m_curSSID.startsWith("MC100AP")){
          }
      }
      
      /**
       * Adds a hotspot entry unless one with the same AP already exists. The name comes from the
       * saved AP list, else a fixed resource string when it is the network the phone is on, else
       * S_UNKNOWN.
       */
      void addLedMC100(String AP){
    	  for(int i=0;i<ledlist.size();i++){
    		  Map<String,Object> m1=ledlist.get(i);
    		  if(AP.length()>0&&m1.get("ap").equals(AP)){
    				  return;
    		  }
    	  }
  		  String ledname=FindNameInApList(AP);
  		  if(ledname.length()==0 && AP.equals(m_curSSID)){
  			  ledname=Global.ss(R.string.dangqianredian);
  		  }
  		  if(ledname.length()==0) ledname=S_UNKNOWN;
  		  
          Map<String,Object> m1=new HashMap<String,Object>();
          m1.put("name",ledname);
          m1.put("ip", AP);
          m1.put("ap", AP);
          m1.put("iptype","AP");
          ledlist.add(m1);
          HandlerMsg(7005);
      }
      
     @Override
	 public void onRecv(UDPHelper fromObj, String fromIP, int port, byte[] buf, int len) {
		 // The payload is text of key=value fields; UDPHelper.getInt and getValue pull out single
		 // fields.
		 String s=new String(buf,0,len);
		 System.out.println("recv UDP: "+s);
		 int cmd=UDPHelper.getInt(s, "cmd");
		 switch(cmd){
		 // Replies to cmd=1001 get type "lms", and replies to cmd=4002 get "mc100_1986", which
		 // later makes doHello use the red-screen path. Other commands are ignored, and an empty
		 // name is replaced by a resource string.
		 case 1002:{
			 String ledname=UDPHelper.getValue(s, "name");
			 String openAP=UDPHelper.getValue(s,"ap");
			 if(ledname.length()==0) ledname=Global.ss(R.string.weimingming);
			 String mc100type="lms";
		     addLed(ledname,fromIP,openAP,mc100type);
			 break;
		 }
		 case 4002:{
			 String ledname=UDPHelper.getValue(s, "name");
			 String openAP=UDPHelper.getValue(s,"ap");
			 if(ledname.length()==0) ledname=Global.ss(R.string.weimingming);
			 String mc100type="mc100_1986";
		     addLed(ledname,fromIP,openAP,mc100type);			 
			 break;
		 }
		 }
	 }
	 
    

	
    final static int MSG_SaveConfig=102;
    final static int MSG_SetReboot=104;
    final static int Msg_SelLastLed=105;
    /**
     * Task codes passed through DoTask, m_delayTask and m_afterLogin to DoTask2.
     */
    public final static int TASK_UPLOAD=1;
    public final static int TASK_SET_UPLOAD=2;
    public final static int TASK_SET=3;
    public final static int TASK_HELLO=4;
    public final static int TASK_UPDATELED=5;
    public final static int TASK_MGR=6;
    final static int Msg_UpdateLed_Timer=2000;
    
	   
	   /**
	    * Created as a field during activity construction, so it uses the main looper. Every UI
	    * change requested by timers, downloads, the UDP receiver and the client thread runs here.
	    */
	   class MainHandler extends Handler{
	       @Override 
	       public void handleMessage(Message msg) { 
	    	   super.handleMessage(msg);
	    	   // The once-per-second timer message goes straight to onTimer and returns early,
	    	   // skipping the log lines printed for every other message.
	    	   if(msg.what==3001){
	    		   onTimer();
	    		   return;
	    	   }
	    	   System.out.println("handler msg!");
	           switch(msg.what) 
	           { 
	           case MSG_ShowMess:{
	   	    	   Bundle b=msg.getData();
	        	   showMess(b.getString("mess"));
	    		   break;
	    	   }
	           case MSG_SetReboot:
	        	 CheckReboot();
	        	 break;
	           case Msg_SelLastLed:{
	        	  selectLed(ledlist.size()-1);
	        	  break;
	           }
	           // Forwards a message string to the program-manager screen when it is open.
	           case 310:{
	        	   Bundle b=msg.getData();
	        	   if(McvMgrActivity.m_this!=null){
	        	       McvMgrActivity.m_this.refreshMcvList(b.getString("mess"));
	        	   }
	        	   break;
	           }
		       case 312:{
			     if(McvMgrActivity.m_this!=null){
			        McvMgrActivity.m_this.setCurMcv(client.ledinfo.szMcv, client.ledinfo.szMcvName);
			     }
			     break;
	           }
	           // Sent after the client reports its status. Fills in a placeholder name, and adds
	           // or refreshes the entry for the client's address. For the gateway address this
	           // happens only when nothing is selected. The selection is moved to that entry if it
	           // points elsewhere. The AP name is remembered, the version shown in settings mode,
	           // a login started when tag bit 0 is set and the password is not yet accepted, and a
	           // pending task run once a non-zero version is known.
	           case 315:{
	        	   if(client!=null){
	        		   if(m_selectLedIndex>=0 && m_selectLedIndex<ledlist.size()){
			        	   Map<String,Object> m=ledlist.get(m_selectLedIndex);
			        	   String ledname=m.get("name").toString();
			        	   if(ledname.equals(S_UNKNOWN) && client.ledinfo.szName.length()>0){
			        		   m.put("name", client.ledinfo.szName);
		    			       data1.notifyDataSetChanged();
			        	   }
		        	   }
	        		   if(!client.getIP().equals("192.168.43.1") || m_selectLedIndex<0){
	        		      addLed(client.ledinfo.szName.length()==0?Global.ss(R.string.weimingming):client.ledinfo.szName,client.getIP(),client.getAP(),"");
	        		      if(m_selectLedIndex>=0 && m_selectLedIndex<ledlist.size()
	        		    	 && !ledlist.get(m_selectLedIndex).get("ip").toString().equals(client.getIP()))
	        		      {
	        		    	  int idx=FindLedIndexByIP(client.getIP());
	        		    	  if(idx>=0){
	        		    		  m_selectLedIndex=idx;
	        		    		  selectLed(m_selectLedIndex);
	        		    	  }
	        		      }
	        		   }
	        		   if(client.getAP().length()>0){
	        			   AddApList(client.getAP(),client.ledinfo.szName);
	        		   }
	        		   if(m_isSetUI){
	        			   lblver0.setText(Global.ss(R.string.dqdpbb)+client.ledinfo.ver);
	        		   }
	        		   if((client.ledinfo.tag&1)!=0 && !client.IsPwdOk()) {
	        			   doLogin();
	        		   }
	        		   if(McvMgrActivity.m_this!=null){
		        			 McvMgrActivity.m_this.setCurMcv(client.ledinfo.szMcv, client.ledinfo.szMcvName);
	        		   }
	        	   }
	        	   if(m_delayTask>0){
	        		   if(client!=null && client.ledinfo.ver!=0) DoTaskDelay();
	        	   }
	        	   break;
	           }
               // Arrives after a settings query; when doSetLed set m_nextaction to 1 because no
               // config was cached, it re-enters doSetLed unless the settings screen is already
               // open.
               case 322:{
            	   if(m_nextaction==1){
            		   m_nextaction=0;
            		   if(!m_InSetting){
            		       doSetLed();
            		   }
            	   }
            	   break;
	           }
	           // The update description has finished downloading to m_updatexml; parsing it also
	           // sets m_checkState.
	           case Msg_DownloadUpdateXml:
	    	 	   if(loadUpdateXml(m_updatexml)){
	    	 		   showUpdateMess();
	    	 	   }
	    	 	   else{
	    	 		   ShowMsgBox(Global.ss(R.string.xiazaiyouyichang));
	    	 	   }
	    	 	   break;
	           case Msg_DownloadProgress:{
	        	   float fk=m_download.getProgress();
	        	   progressBar1.setProgress((int)(fk*progressBar1.getMax()));
	        	   break;
	           }
	           case Msg_DownloadUpdateMcu_Ok:{
	        	   startUpdate();
	        	   break;
	           }
	           case Msg_DownloadUpdateMcu_Fail:{
	        	   onDownloadMcuFail();
	        	   break;
	           }
		       case Msg_UpdateLed_Timer:
		      	     onTimerUpdateLed();
		      	     break;	          
               // arg1 is the login result forwarded by onSmLedPwd. 2 shows a notice. A non-zero
               // result during an automatic login falls back to the manual dialog and keeps the
               // pending task for the next try. Any other non-zero result cancels it. A zero
               // result runs the task queued in m_afterLogin (settings, manager or upload) and
               // then clears it.
               case Msg_Login:{
            	   if(msg.arg1==2){
            		  ShowMsgBox(Global.ss(R.string.xuyaomimayanzheng));
            	   }
            	   else if(msg.arg1!=0 && m_InAutoLogin){
            		   m_InAutoLogin=false;
            		   doLogin(false);
            		   break;
            	   }
            	   else if(frmLogin!=null) {
            		   frmLogin.onLogin(msg.arg1);
            	   }
            	   m_InAutoLogin=false;
            	   if(msg.arg1!=0) m_afterLogin=-1;
            	   if(m_afterLogin==TASK_SET){
            		   doSetLed();
            	   }
            	   if(m_afterLogin==TASK_MGR){
            		   doLedMgr();
            	   }
            	   if(m_afterLogin==TASK_UPLOAD){
            		   StartUpload();
            	   }
            	   m_afterLogin=-1;
            	   break;
               }
               // Result of a set-password request; 2 shows a notice and is not forwarded to the
               // password dialog.
               case Msg_SetPwd:{
            	   if(msg.arg1==2){
             		  ShowMsgBox(Global.ss(R.string.wqxwfsz));
            		  break;
            	   }
            	   if(frmPwd!=null) frmPwd.onSetPwd(msg.arg1);
            	   break;
               }
		       case Msg_SaveProgress:{
		    	    if(m_SaveProgressMess!=null){
		    	        lblrem.setText(m_SaveProgressMess);
		    	    }
                    progressBar1.setProgress((int)(m_SaveProgress*progressBar1.getMax()));
                    break;
                } 
		       // End of a local export; arg1 0 means success, and only an export started by
		       // doSendLP goes on to sendtoLP.
		       case Msg_SaveEnd:
		       	   showMess("");
		       	   if(m_InSendLP){
		       		   m_InSendLP=false;
		       		   if(msg.arg1==0){
		       			   sendtoLP();
		       		   }
		       	   }
		      	   break;
               case MSG_AddLed:{
	    	      Bundle bd=msg.getData();
	    	      String ledname=bd.getString("ledname");
	    	      String IP=bd.getString("IP");
	    	      String openAP=bd.getString("openAP");
	    	      String mc100type=bd.getString("mc100type");
	    	      addLed1(ledname,IP,openAP,mc100type);
	    	      break;
	    	   }
	           case MSG_UploadEnd:{
	        	 Bundle b=msg.getData();
	    		 onUploadEnd(b.getString("mess"));	   
	    		 break;
	           }
	           // Connection result codes; both are ignored when the client was closed and cleared
	           // in the meantime.
	           case 7003:{
	        	   if(client==null) break;
	        	   onConnectOk();
	        	   break;  
	           }
	           case 7004:{
	        	   if(client==null) break;
	        	   onConnectFail();
	        	   break;
	           }
	           // Common refresh after any list change: hides the search wait dialog, redraws the
	           // spinner and shows how many screens are listed.
	           case 7005:{
	        	   m_pWaiting.hide();
	        	   data1.notifyDataSetChanged();
	        	   lblrem.setText(Global.ss(R.string.faxian)+" "+ledlist.size()+" "+Global.ss(R.string.kuaiping));
	        	   break;
	           }
           } 
          System.out.println("handler msg end!");
	       } 
	   } 
	   
    /**
     * The overloads below all post to MainHandler so any thread can request UI work; the string
     * forms put text under the "mess" key.
     */
    public void HandlerMsg(String mess){
    	 Message msg=new Message();
		 Bundle b=new Bundle();
		 b.putString("mess",mess);
		 msg.setData(b);
		 msg.what=MSG_ShowMess;
		 handler.sendMessage(msg);
    }
    public void HandlerMsg(int msgid) {
		 Message msg=new Message();
		 msg.what=msgid;
		 handler.sendMessage(msg);
    }
    public void HandlerMsg(int msgid,int tag) {
		 Message msg=new Message();
		 msg.what=msgid;
		 msg.arg1=tag;
		 handler.sendMessage(msg);
    }
	public void HandlerMsg(int msgid,String mess) {
		 Message msg=new Message();
		 Bundle b=new Bundle();
		 b.putString("mess",mess);
		 msg.setData(b);
		 msg.what=msgid;
		 handler.sendMessage(msg);
	}
	public void ShowMsgBox(String msg){
		 Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 1 and 0 are the values of Toast.LENGTH_LONG and LENGTH_SHORT; the toast is anchored to the
	 * top at the given offset.
	 */
	public void ShowMsgBox(String msg,int top,boolean islong){
		 Toast toast=Toast.makeText(this,msg, islong?1:0);
		 toast.setGravity(Gravity.TOP, 0, top);
		 toast.show();
	}
	public void ShowMsg(String msg){
		 HandlerMsg(msg);
	}

	/**
	 * Called after each completed file. A firmware send just moves to state 2. A program upload
	 * advances m_fileno and starts the next file, so with 3 files the index goes 0, 1, 2 and the
	 * end of file 2 posts MSG_UploadEnd. If the next file cannot start, the upload stops and the
	 * failure is shown via handler.post, because this callback may not run on the main thread.
	 */
	@Override
	public void onFileSendEnd() {
		System.out.println("File Send End !!");
	    if(m_InSendMcu==1){
	    	m_InSendMcu=2;
	    }
	    else if(m_fileno>=0){
	        if(m_fileno>=uploadlist.size()-1){
	    	    m_fileno=-1;
	    	    System.out.println("upload end.");
	    	    HandlerMsg(MSG_UploadEnd,Global.ss(R.string.shangchuanwanbi));
	        }
	        else{
		    	m_fileno++;
		    	TUploadFile f=uploadlist.get(m_fileno);
		    	if(!client.StartSendFile(f.sfile,f.newname,f.destDir)){
		    		m_fileno=-1;
		    		handler.post(new Runnable(){
		    			@Override
		    			public void run(){
		    				showMess(Global.ss(R.string.fxyyczzsc));
		    				setBtnUpload(true);
		    			}
		    		});
		    	}
	        }
		    
	    }
		
	}

	@Override
	public void onFileSendError(int errorno, String msg) {
		if(m_InSendMcu==1) m_InSendMcu=3;
		System.out.println("File Send ERROR :"+msg);
	}
	
	void showMess(String msg){
		System.out.println(msg);
		if(lblMess!=null) lblMess.setText(msg);
	}
	
	/**
	 * True only when a client exists, targets this exact address and reports itself connected.
	 */
	boolean IsConnectOk(String IP){
		return (client!=null && client.getIP().equals(IP) && client.IsConnected());
	}
	
    /**
     * Connects to a LAN address on port 8100 with a new ClientThread. An existing connection to
     * the same address is reused: a test-mode client runs the pending task at once, and a real one
     * is sent SendTestLed while the task is left for the 315 handler. A connection elsewhere is
     * closed, with a 100 ms pause before the new attempt.
     */
    void DoConnect(String IP){
    	if(client!=null){
 		  if(IsConnectOk(IP)){
			  System.out.println("Has alread connect "+IP);
		      showMess(Global.ss(R.string.yilianjie));
		      if(m_delayTask>0 && client!=null 
		    		  && client.ledinfo.ver!=0
		    		  && client.IsTestMode()){ 
		      DoTaskDelay();
		      }
		      else{
		         client.SendTestLed();
		      }
		      return;
		  }
		  else{
		      client.Close();
		      try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		  }
	   }
       client=new ClientThread(this);	
       
       m_connectState=1;
	   client.connect(IP, 8100);
    }
    
    
    String m_WifiSSID="";
    void DoConnectAP(String AP){
    	showMess(Global.ss(R.string.zzlj));
        m_WifiSSID=AP;
    	if(client!=null){
  		  if(client.IsConnected() && client.getAP().equals(AP)){
  			  System.out.println("Has alread connect "+AP);
  		      showMess(Global.ss(R.string.yilianjie));
  		      client.SendTestLed();
  		      return;
  		  }
  		  else{
  		      client.Close();
  		      client=null;
  		      try {
  				Thread.sleep(100);
  			} catch (InterruptedException e) {
  				e.printStackTrace();
  			}
  		  }
  	   }
         new Thread(new Runnable() {  
        	  public void run() {              
        		  m_connectState=1;
        		  m_lastConnectAP="";
        	      if(StartWifiConnect(m_WifiSSID,"","")){
      	 		      System.out.println("get IP ......");
      	 		      String IP="";
      	 		      int count=0;
      	 		      // wait up to about 20 s for an address in the hotspot subnet
      	 		      while(true){
      		 		   try {  
      	 		           Thread.currentThread();  
      	 		           Thread.sleep(1000);  
      	 		       } catch (InterruptedException e) {  
      	 		           e.printStackTrace();  
      	 		       }  
      	 		      if(++count>20) break;
      	 			  IP=GetWifiIP();
      	 			  // Both checks are needed: an address in 192.168.43.x alone could still
      	 			  // belong to a different network than the one requested.
      	 			  if(IP.indexOf("192.168.43.")<0) continue;
      				  String ssid=WifiConnect.getCurWifiSSID(UploadActivity.this);
      				  if(!ssid.equals(m_WifiSSID)) continue;
      				  break;
      	 		      }
      	 			  System.out.println("IP="+IP);
      	 			  if(IP.indexOf("192.168.43.")>=0){
      	 			     client=new ClientThread(UploadActivity.this);
      	 			     client.setAP(m_WifiSSID);
      	 			     m_lastConnectAP=m_WifiSSID;
      	 			     client.connect("192.168.43.1", 8100);
      	 			     return;
      	 			  }
        	      }
        	      m_WifiSSID="";
        	      m_connectState=3;
        	      HandlerMsg(Global.ss(R.string.wufalianjie)+AP);
        	  }  
         }).start();

    }
    
    /**
     * For a hotspot connection it remembers the AP, clears the remembered IP and drops all LAN
     * entries via removeAllIP. For a plain LAN address it remembers the IP instead. The gateway
     * address without an AP name updates neither.
     */
    void onConnectOk(){
    	 m_connectState=2;
		 showMess(Global.ss(R.string.lianjiedao)+client.getName());
		 if(client!=null && client.getAP().length()>0){
			 m_lastConnectAP=client.getAP();
			 m_lastConnectIP="";
			 m_InMC100AP=true;
			 removeAllIP();
		 }
		 if(client!=null && client.getAP().length()==0 && !client.getIP().equals("192.168.43.1")){
			 m_lastConnectIP=client.getIP();
			 m_lastConnectAP="";
			 m_InMC100AP=false;
		 }
    }
    
    /**
     * Re-enables the setting buttons and marks state 3. When a LAN address fails while the phone
     * sits on an MC100AP network, a message naming both the device and that network is shown
     * instead of the generic one.
     */
    void onConnectFail(){
	     btnSetting.setEnabled(true);
	     if(btnLedMgr!=null){
	        	btnLedMgr.setEnabled(true);
	         }
    	 m_connectState=3;
		 if(client!=null && client.getAP().length()==0 && !client.getIP().equals("192.168.43.1")){
			 String ssid=WifiConnect.getCurWifiSSID(this);
			 if(ssid.startsWith("MC100AP")){
				 String s=String.format(Global.ss(R.string.wufalianjie2), client.getName(),ssid);
				 showMess(s);
				 return;
			 }
		 }
		 showMess(Global.ss(R.string.wufalianjie1)+client.getName());
   }
   
   public String GetWifiIP()
   {
	     WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	      WifiInfo info = wifiMan.getConnectionInfo();
	      String macAddress = info.getMacAddress();
	      String SSID = info.getSSID();
	      int ipAddress = info.getIpAddress();
	      String ip="";
	      if(ipAddress != 0) {
	    	  m_WifiConnected=true;
	          ip = (ipAddress & 0xFF )+ "." + ((ipAddress >>8 ) & 0xFF) + "."  
	                    + ((ipAddress >>16 ) & 0xFF) + "."  
	                    + ( ipAddress >>24 & 0xFF) ;
	          System.out.println("WIFI:"+SSID+" IP:"+ip);
	      }
	      return ip;
	   }
   
   /**
    * Same conversion, but only when the SSID reported by WifiInfo equals the argument exactly.
    */
   public String GetWifiIP(String AP)
   {
	     WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	      WifiInfo info = wifiMan.getConnectionInfo();
	      String macAddress = info.getMacAddress();
	      String SSID = info.getSSID();
	      int ipAddress = info.getIpAddress();
	      String ip="";
	      if(SSID.equals(AP) && ipAddress != 0) {
	          m_WifiConnected=true;
	          ip = (ipAddress & 0xFF )+ "." + ((ipAddress >>8 ) & 0xFF) + "."  
	                    + ((ipAddress >>16 ) & 0xFF) + "."  
	                    + ( ipAddress >>24 & 0xFF) ;
	          System.out.println("WIFI:"+SSID+" IP:"+ip);
	      }
	      return ip;
	   }
   
   
   boolean m_WifiConnected=false;
   long m_WifiConnectBeginTime=0;
   
   /**
    * Switches Wi-Fi to the named network; returns false for a null or empty name. With Wi-Fi
    * enabled, the name must appear in the latest scan results (case-insensitive), and an existing
    * connection to it returns true at once. Otherwise WifiConnect joins it using the cipher type
    * named by wifitype, where an invalid type fails. After a successful join the call blocks 2 s
    * and then reads the address, so it must run off the main thread.
    */
   public boolean StartWifiConnect(String ssid,String wifitype,String pwd) 
   { 
   	  m_WifiConnected=false;
      m_WifiSSID=ssid;
   	  boolean isok=false;
      if(ssid==null || ssid.length()==0) return false;

	  WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	  if(wifiMan.isWifiEnabled()) {
	      int idx=-1;
		  List<ScanResult> wlist=wifiMan.getScanResults();
	      for(int i=0;i<wlist.size();i++){
	        ScanResult sr=wlist.get(i);
	        if(ssid.equalsIgnoreCase(sr.SSID)) {
	          idx=i;
	          break;
	        }
		  }
	      if(idx<0){
	    	 System.out.println("not find ssid:"+ssid);
	    	 return false;
	      }
	      WifiInfo wf=wifiMan.getConnectionInfo();
	      if(wf!=null){
	    	 String ssid2=wf.getSSID();
	    	 // WifiInfo.getSSID reports names in double quotes, so the target is wrapped in quotes
	    	 // before comparing.
	    	 if(ssid2.equals("\""+ssid+"\"")){
	    		 return true;
	    	 }
	      }
	   } 
   
	   WifiConnect wc=new WifiConnect(wifiMan);
	   WifiConnect.WifiCipherType wt=wc.GetWifiType(wifitype);
	   if(wt==WifiConnect.WifiCipherType.WIFICIPHER_INVALID){
		  isok=false;
	   }
	   else{
	      isok=wc.Connect(ssid, pwd, wt);
		  if(isok){
			  Date date = new Date();
			  m_WifiConnectBeginTime=date.getTime();
	          try {  
	              Thread.currentThread();  
	              Thread.sleep(2000);  
	           } catch (InterruptedException e) {  
	              e.printStackTrace();  
	          }  
	          GetWifiIP();
		  }
		  System.out.println("connect wifi "+isok+" "+ssid);
	   }
	   
	   return isok; 
   } 

  /**
   * Decides whether the connected client is the selected entry. An entry with an AP name matches
   * by the client's AP. An entry without one matches by IP, except the gateway address. A client
   * that is no longer connected never matches.
   */
  boolean CheckCurClient(){
	  boolean IsCurClient=false;
	  if(client!=null && m_selectLedIndex!=-1 && m_selectLedIndex<ledlist.size()){
		  Map<String,Object> m=ledlist.get(m_selectLedIndex);
		  String ip=m.get("ip").toString();
		  String ap=m.get("ap").toString();
		  if(ap.length()>0 && client!=null && client.getAP().equals(ap) && client.IsConnected()){
			  IsCurClient=true;
		  }
		  else if(!ip.equals("192.168.43.1") && !ip.equals(ap) && client.getIP().equals(ip) && client.IsConnected()){
			  IsCurClient=true;
		  }
	  }
	  return IsCurClient;
  }
  
  

  
  /**
   * Firmware check state shared across instances: 0 not checked, 1 update description valid, 2
   * description loaded but no version or file named.
   */
  public static int m_checkState=0;
  public static long m_lastCheckTime=0;
  
  String m_lastip="";
  /**
   * Runs a task against the selected entry, connecting first when needed. The task waits in
   * m_delayTask for the connection: AP entries go through DoConnectAP, LAN entries through
   * DoConnect. A second request for the same address while a connection is in progress only shows
   * a message, so the attempt is not restarted. The fixed test entry reuses testclient.
   */
  void DoTask(int task){
	  if(m_selectLedIndex==-1) return;
	  if(CheckCurClient()){
		  DoTask2(task);
		  return;
	  }
	  Map<String,Object> m=ledlist.get(m_selectLedIndex);
	  String ledname=m.get("name").toString();
	  String ip=m.get("ip").toString();
	  String ap=m.get("ap").toString();
	  
	  if(m.get("iptype").toString().equals("AP") && ap.length()>0){
	      m_lastip="";
	      m_delayTask=task;
		  DoConnectAP(ap);
		  return;
	  }

	  if(m_connectState==1){
		  if(m_lastip.equals(ip)){
			  if(client!=null) showMess(Global.ss(R.string.zzlj)+client.getIP());
			  return;
		  }
		  m_connectState=0;
		   if(client!=null){
		      client.Close();
		      try {
		   	     Thread.currentThread();
				 Thread.sleep(100);
			  } catch (InterruptedException e) {
				 e.printStackTrace();
		       }
		    }
	  }
	  m_lastip=ip;
	  m_delayTask=task;
	  if(ip.equals(TEST_IP) && ledname.equals(TEST_NAME)){
		  client=testclient;
	  }
	  DoConnect(ip);
  }
    
  static boolean m_IsWarnWifi=false;
  /**
   * Asks before joining a controller's hotspot. Yes queues TASK_SET_UPLOAD; no shows a second
   * notice and then joins anyway, leaving m_delayTask unchanged.
   */
  void CheckOldWifi1(final String ap){
		m_IsWarnWifi=true;
		m_WifiSSID=ap;
		new AlertDialog.Builder(this)
		   .setMessage(Global.ss(R.string.sfyxdpsyndwifiwxwjysy))
		   .setPositiveButton(Global.ss(R.string.shi), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
	 			  m_delayTask=TASK_SET_UPLOAD;
		 		  DoConnectAP(m_WifiSSID);
			  }
		  })
		  .setNegativeButton(Global.ss(R.string.fou), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				 CheckOldWifi2();
			  }
		  }).show();
  }
  
  void CheckOldWifi2(){
		new AlertDialog.Builder(this)
		   .setMessage(Global.ss(R.string.jyydpjllsljsysjknzswfsw))
		   .setPositiveButton(Global.ss(R.string.queding), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
		 		  DoConnectAP(m_WifiSSID);
			  }
		  }).show();
  }
  
	 /**
	  * Clears the pending task before dispatching, so a task that has to reconnect can queue
	  * itself again through DoTask.
	  */
	 void DoTaskDelay(){
		  if(m_delayTask==-1) return;
		  int task=m_delayTask;
		  m_delayTask=-1;
		  DoTask2(task);
	 }
  
  /**
   * TASK_HELLO and TASK_UPDATELED run only when the selected entry is the connected client;
   * TASK_SET_UPLOAD opens the settings screen.
   */
  void DoTask2(int task){
	  switch(task){
	  case TASK_UPLOAD:
		  StartUpload();
		  break;
	  case TASK_SET_UPLOAD:
		  doSetLed();
		  break;
	  case TASK_SET:
		  if(client!=null) doSetLed();
		  break;
	  case TASK_HELLO:
		  if(CheckCurClient()){
			  showMess(Global.ss(R.string.kzcdjsb));
			  doHello();
		  }
		  break;
	  case TASK_MGR:
	      if(client!=null) doLedMgr();
	      break;
	  case TASK_UPDATELED:
		  if(CheckCurClient()){
	      	startUpdateLed(m_savemcufile);
		  }
	      break;
	  }
  }
	 
   void StartUpload(){
	   StartUpload(null,false);
   }
   /**
    * Prepares the program and either sends it to the connected LED (localDir null) or exports it
    * to localDir, as a folder or, when iszip is true, as a zip at that path. The first call builds
    * uploadlist in tmp_upload. Once m_uploadSrcMcv is set, later calls reuse that list and only
    * retarget its destination.
    */
   void StartUpload(String localDir,boolean iszip){
	   String mcvdir=m_curMcvDir;
	   if(mcvdir==null || mcvdir.length()==0) {
		   showMess(Global.ss(R.string.myxyscdjm));
		   return;
	   }
	   
	   if(!McFileUtils.IsExists(mcvdir)) {
		   showMess(Global.ss(R.string.sgjmwjjff));
		   return;
	   }
	   
	   m_uploadMcv=mcvdir;
	   // A test-mode client is not sent anything; the bar is just shown full.
	   if(client!=null && client.IsTestMode()){
		    progressBar1.setVisibility(View.VISIBLE);
		    progressBar1.setProgress(progressBar1.getMax());
			return;
	   }
	   // The upload is retried by the Msg_Login handler once the password is accepted.
	   if(client!=null && !client.IsPwdOk()) {
		   m_afterLogin=TASK_UPLOAD;
		   doLogin();
		   return;
	   }
	   
	   String destDir=Mcv.getMcvNameByPath(mcvdir);
	   if(!Global.m_IsEditAll){
		   // rotate through the slots mcv1..mcv5, after the one currently playing
		   int mcvno=1;
		   String curmcv="";
		   if(client!=null) curmcv=client.ledinfo.szMcv;
		   if(curmcv.length()>0){
			   // The slot after the one playing is used, wrapping after 5. For example "mcv3"
			   // gives 4, "mcv5" gives 6 and wraps to 1, and a last character below '0' gives 0
			   // and then 1.
			   mcvno=curmcv.charAt(curmcv.length()-1)-'0';
			   if(mcvno<0) mcvno=0;
			   mcvno++;
			   if(mcvno>5) mcvno=1;
		   }
		   destDir="mcv"+mcvno;
	   }
	   
	   // The target slot on the LED is emptied before new files are sent to it.
	   if(client!=null && !Global.m_IsEditAll) client.SendDelMcv(destDir);
	   int newwidth=0;
	   int newheight=0;
	   
	   if(m_uploadSrcMcv.length()!=0){
		   for(int i=0;i<uploadlist.size();i++){
			   if(uploadlist.get(i).destDir.equals(m_uploadDestMcv)){
				   uploadlist.get(i).destDir=destDir;
			   }
		   }
		   m_uploadDestMcv=destDir;
		   if(uploadsize==0){
			   showMess(Global.ss(R.string.mzdxscdnr));
		       return;
		   }
	   }
	   else{
		   m_uploadDestMcv=destDir;
	       String uploadDir=Global.mcpath+"tmp_upload";
	       if(McFileUtils.IsExists(uploadDir)){
	    	  McFileUtils.delDir(uploadDir);
	       }
	       if(!McFileUtils.CheckDir(uploadDir)) return;
		   mcvdir=McFileUtils.pather(mcvdir);
		   uploadDir=McFileUtils.pather(uploadDir);
		   newwidth=MCV_STDWIDTH;
		   newheight=MCV_STDHEIGHT;
		   // Only a send to a LED that reports its width uses the LED's size; exports and unknown
		   // sizes use 640x360.
		   if(localDir==null && client!=null && client.ledinfo!=null && client.ledinfo.width!=0) {
			   newwidth=client.ledinfo.width;
			   newheight=client.ledinfo.height;
		   }
		   if(!getUploadList(mcvdir,uploadDir,destDir,newwidth,newheight)){
			   showMess(Global.ss(R.string.zbscscxyc));
			   return;
		   }
		   if(uploadsize==0){
			   showMess(Global.ss(R.string.mzdxscdnr));
		       return;
		   }
		   m_uploadSrcMcv=uploadDir;
	   }
	   
	   
	   
	   // If the LED is playing the slot being replaced, playback is cleared first.
	   if(localDir==null && client!=null && client.ledinfo.szMcv.equals(destDir)){
		   client.SendMcv("");
	   }
	   lblrem.setText("");
	   if(localDir==null){
		   progressBar1.setVisibility(View.VISIBLE);
		   setBtnUpload(false);
		   showMess(Global.ss(R.string.kaishishangchuan));
		   // Only the first file is started here; onFileSendEnd chains the rest. uploadlist cannot
		   // be empty at this point because uploadsize was checked above.
		   m_fileno=0;
		   TUploadFile f=uploadlist.get(m_fileno);
		   System.out.println("START UPLOAD :"+f.destDir);
		   if(!client.StartSendFile(f.sfile,f.newname,f.destDir)){
			   m_fileno=-1;
			   setBtnUpload(true);
			   showMess(Global.ss(R.string.scfxyyc));
		   }
	   }
	   else{
		   String dir1=localDir;
		   // A folder export deletes and recreates localDir; a zip export passes localDir through
		   // unchanged as the zip path.
		   if(!iszip){
	  	       if(McFileUtils.IsExists(localDir)){
	  	    	 McFileUtils.delDir(localDir);
	           }
	           if(!McFileUtils.CheckDir(localDir)){
	 	    	 showMess(Global.ss(R.string.wufadaochujiemu));
	    		 return;
	           }	   
	           dir1=McFileUtils.pather(localDir);
		   }
		   showMess(Global.ss(R.string.qingshaohou));
		   m_SaveProgressMess="";
		   final boolean fiszip=iszip;
		   final String s=dir1;
		   new Thread(new Runnable(){
			 @Override
	         public void run(){
				boolean isok=false;
				long sendlen=0;
				if(fiszip){
					String zipfile=McFileUtils.unpather(s);
					File fzip=new File(zipfile);
					if(fzip.exists()) fzip.delete();
			        Map<String,String>rlist=new HashMap<String,String>();
			        List<File> resFileList=new ArrayList<File>();
			        for(int i=0;i<uploadlist.size();i++){
			        	TUploadFile tf=uploadlist.get(i);
			        	File f=new File(tf.sfile);
			        	rlist.put(f.getPath(), tf.newname);
		        		resFileList.add(f);
			        }
			        try {
			        	// The rename map makes each source file appear in the zip under its upload
			        	// name; it is reset to null afterwards so later zips are not renamed.
			        	ZipUtils.setZipRename(rlist);
						ZipUtils.zipFiles(resFileList, fzip);
					    ZipUtils.setZipRename(null);
					    isok=true;
					} catch (IOException e) {
						e.printStackTrace();
					}
			        
				}
				else{
					for(int i=0;i<uploadlist.size();i++){
			        	TUploadFile tf=uploadlist.get(i);
			        	String dfile=s+tf.newname;
			        	McFileUtils.copyFile(tf.sfile,dfile);
			        	long size=McFileUtils.getFileSize(tf.sfile);
			        	sendlen+=size;
			        	// Percent of bytes copied, truncated to a whole number. For example
			        	// 500,000 of 2,000,000 bytes gives 25 and a progress of 0.25.
			        	m_SaveProgress=0.01f*(int)(sendlen*100/uploadsize);
			        	if(fiszip) m_SaveProgress=m_SaveProgress*0.7f;
			        	handler.sendEmptyMessage(Msg_SaveProgress);
			        }
					isok=true;
				}
				// Posts 0 for success and 1 for failure; Msg_SaveEnd continues to sendtoLP only on
				// 0.
				HandlerMsg(Msg_SaveEnd,isok?0:1);
			 }
		   }).start();
	   }
	   
	   
   }
   
   
   
   /**
    * Adds one media file and returns the name the program must use for it. slist maps upload names
    * to their sources. A repeat of the same file returns the existing name without adding it
    * again. A different file with the same name gets a numbered name, so a second "a.jpg" from
    * another folder becomes "a_1.jpg". A null slist (music files) skips both checks.
    */
   private String addUploadList(String sfile,String mcvdir,String destDir,Mcv.McvObj obj,Map<String,String>slist){
 	   String sname=McFileUtils.GetFileName(sfile);
 	   String s1=null;
 	   if(slist!=null) s1=slist.get(sname);
 	   if(s1!=null){
 		   if(s1.equals(sfile)) return sname;
 		   // same file name from another source: give it a numbered name
 		   String ext=McFileUtils.GetFileExt(sname);
 		   String main=McFileUtils.GetFileMain(sname);
 		   sname=String.format("%s_%d.%s", main,(++fid),ext);
 	   }
 	   sfile=McFileUtils.getMediaFile(sfile, mcvdir);
 	   String s2=mcvdir+sname;
  	   addUploadFile(sfile,sname,destDir,obj);
  	   if(slist!=null) slist.put(sname, sfile);
  	   return sname;
  }
   
   String m_uploadMcv="";
   String m_uploadDestMcv="";
   String m_uploadSrcMcv="";
   private int fid=0;
   /**
    * Builds uploadlist for a program. It loads mcv.xml, resizes it into uploadDir when a width is
    * given, and walks the page borders, object sources, clock images and animation frames, plus
    * the music box sources. Each reference is rewritten to its upload name, and the rewritten
    * mcv.xml is saved into uploadDir and queued. Oversized images are then shrunk, and missing
    * files dropped while uploadsize is totalled. Returns false only when mcv.xml cannot be loaded.
    */
   boolean getUploadList(String mcvdir,String uploadDir,String destDir,int newwidth,int newheight){
	   mcvdir=McFileUtils.pather(mcvdir);
	   String mcvxml=mcvdir+"mcv.xml"; 
       uploadlist.clear();
       uploadsize=0;
       
       uploadDir=McFileUtils.pather(uploadDir);
       Mcv mcv=Mcv.LoadMcvFromXml(mcvxml);
       if(mcv==null) return false;
       
       if(newwidth!=0) mcv.Resize(newwidth,newheight,uploadDir);
        
        fid=0;
	    Map<String,String>slist=new HashMap<String,String>();
        for(int pageno=0;pageno<mcv.PageList.size();pageno++){
          Mcv.McvPage page=mcv.PageList.get(pageno);
          if(page.borderWidth>0 && page.borderImg.length()>0){
        	  String sfile=page.borderImg;
        	  String sname=addUploadList(sfile,mcvdir,destDir,null,slist);
        	  page.borderImg=sname;
          }
          for(int objno=0;objno<page.objlist.size();objno++){
        	Mcv.McvObj obj=page.objlist.get(objno);
        	String s2=obj.Name;
        	int srccount=obj.getSrcCount();
        	for(int i=0;i<srccount;i++){
        		Mcv.McvSrc src=obj.getSrcItem(i);
        		// Sources with sub-items contribute only their image sub-items; sources without
        		// sub-items contribute their own file.
        		if(src.getSubCount()>0){
          		   for(int j=0;j<src.getSubCount();j++){
          			   Mcv.McvSrc src1=src.getSubItem(j);
          			   if(src1.getSrcType()==Mcv.TSrcType.src_img){
          			       String sfile=src1.getSrcFile();
          			       if(sfile!=null){
          				      String sname=addUploadList(sfile,mcvdir,destDir,obj,slist);
          				      src1.setSrcFile(sname);
          			       }
          			   }
          		   }
        		}
        		else{
               		 String sfile=src.getSrcFile();
               		 if(sfile!=null){
               			 String sname=addUploadList(sfile,mcvdir,destDir,obj,slist);
               			 src.setSrcFile(sname);
               		 }
        		}
        	}
        	if(obj.objtype.equals("McClockBox")){
        		Mcv.McvClockBox cbox=(Mcv.McvClockBox)obj;
        		cbox.imgback=addUploadList(cbox.imgback,mcvdir,destDir,obj,slist);
        		cbox.imghour=addUploadList(cbox.imghour,mcvdir,destDir,obj,slist);
        		cbox.imgmin=addUploadList(cbox.imgmin,mcvdir,destDir,obj,slist);
        		cbox.imgsec=addUploadList(cbox.imgsec,mcvdir,destDir,obj,slist);
        	}
            if(obj.ani!=null){
            	for(int i=0;i<obj.ani.getFrameCount();i++){
        		   String sfile=obj.ani.getFrame(i).imgfile;
        		   if(sfile==null || sfile.length()==0) continue;
 				   String sname=addUploadList(sfile,mcvdir,destDir,obj,slist);
 				   obj.ani.getFrame(i).imgfile=sname;
            	}
            }            
          }
        }
        // The music box comes from Mcv's static state and its files are added without name
        // de-duplication.
        if(Mcv.getMusicBox()!=null && Mcv.getMusicBox().getSrcCount()>0){
        	 for(int i=0;i<Mcv.getMusicBox().getSrcCount();i++){
        		 String sfile=Mcv.getMusicBox().getSrcItem(i).getSrcFile();
          	     if(sfile==null) continue;
         	     addUploadList(sfile,mcvdir,destDir,Mcv.getMusicBox(),null);
        	 }
        }
        String mcvxml2=uploadDir+"mcv.xml";
        mcv.Save(mcvxml2,true);
        // mcv.xml goes into the list after all media files, under its own name.
        addUploadFile(mcvxml2,null,destDir,null);
        boolean ischangemcv=false;
        int tno=0;
        // shrink images that are more than twice the size of their box
        for(int i=0;i<uploadlist.size();i++){
           Mcv.McvObj obj=uploadlist.get(i).obj;
           if(obj==null) continue;
           if(obj.objtype.equals("McTextBox")) continue;
           String sfile=uploadlist.get(i).sfile;
           String sfile2=sfile;
           String ext=McFileUtils.GetFileExt(sfile);
           // Only bmp, jpg and dat files attached to non-text objects are considered, and only
           // when both sides exceed twice the box.
           if(ext.equals("bmp") || ext.equals("jpg") || ext.equals("dat")) {
               BitmapFactory.Options opts=BmpUtils.getBmpInfo(sfile);
               if(opts==null) continue;
               if(opts.outWidth>obj.width*2 && opts.outHeight>obj.height*2){
            	   int w2,h2;
            	   // Keeps the aspect ratio while fitting twice the box on the tighter side. For
            	   // example a 4000x1000 image in a 400x200 box has 4000*200 > 1000*400, so w2 =
            	   // 800 and h2 = 1000*800/4000 = 200.
            	   if(opts.outWidth*obj.height>opts.outHeight*obj.width){
            		   w2=obj.width*2;
            		   h2=opts.outHeight*w2/opts.outWidth;
            	   }else{
            		   h2=obj.height*2;
            		   w2=opts.outWidth*h2/opts.outHeight;
            	   }
            	   
            	   Bitmap bmp=null;
            	   // An image box shown cropped and scaled is cut to its visible part instead. The
            	   // crop rectangle is computed on a bitmap loaded to box size. When the
            	   // rectangle, scaled back to the original, stays under 2048 pixels per side, the
            	   // full image is reloaded and the rectangle scaled by fkx and fky (for example
            	   // 4000 original over 1000 loaded gives 4). The box's offset and scale are then
            	   // reset so the cut image displays as is, and the program is marked for
            	   // re-saving.
            	   if(obj.editmode.indexOf("crop;")>=0 && obj.editmode.indexOf("resize;")>=0){
            		   Mcv.McvImageBox box=(Mcv.McvImageBox)obj;
            		   Rect rt=new Rect();
            		   int outw=obj.width;int outh=obj.height;
            		   int bmpw0=opts.outWidth;
            		   int bmph0=opts.outHeight;
           			   Bitmap bmp1=Mcv.LoadImage(sfile,0,outw,outh,false);
           			   if(bmp1==null) continue;
           			   int bmpw=bmp1.getWidth();
           			   int bmph=bmp1.getHeight();

            		   Mcv.getCropSrcRect(bmpw,bmph,rt,outw,outh,box.m_srcdx,box.m_srcdy,box.m_srcscale);
            		   if(bmp1==null) continue;
            		   float fkx=(float)bmpw0/bmpw;
       			       float fky=(float)bmph0/bmph;
       			       if(rt.width()*fkx<2048 && rt.height()*fky<2048){
            		       bmp1.recycle();
            		       bmp1=BmpUtils.LoadBmp(sfile);
            		       rt.left=(int)(rt.left*fkx);
            		       rt.top=(int)(rt.top*fky);
            		       rt.right=(int)(rt.right*fkx);
            		       rt.bottom=(int)(rt.bottom*fky);
       			       }
           			   System.out.println("rt="+rt.toString()+" fkx="+fkx+" fky="+fky);
            		   bmp=BmpUtils.cutBitmap(bmp1,rt);
            		   bmp1.recycle();
            		   if(bmp!=null){
                    	   box.m_srcscale=1.0f;
                    	   box.m_srcdx=0.0f;
                    	   box.m_srcdy=0.0f;
                    	   box.scaletype=0;
                		   ischangemcv=true;
            		   }
            	   }
            	   // Without a cut, the image is loaded scaled to the w2 by h2 size computed
            	   // above.
            	   if(bmp==null) bmp=BmpUtils.LoadBmpScale(sfile, w2, h2);
            	   if(bmp!=null){
            		   String spath=McFileUtils.GetFilePath(sfile);
            		   // Files outside uploadDir are written to a new tmp_mcv_N name so the user's
            		   // original media is not overwritten; files already in uploadDir are
            		   // replaced in place.
            		   if(!spath.equals(uploadDir)){
            			   tno++;
   					       String sname=String.format("tmp_mcv_%d.%s",tno,ext);
   					       sfile2=uploadDir+sname;
            		   }
            		   Bitmap.CompressFormat fmt=Bitmap.CompressFormat.PNG;
            		   if(ext.equals("png")){
            			   fmt=Bitmap.CompressFormat.PNG;
            		   }
            		   else{
            			   fmt=Bitmap.CompressFormat.JPEG;
            		   }
            		   if(BmpUtils.saveBitmap(bmp, sfile2, fmt)){
                		   // Only a successful save redirects the entry; its newname stays the
                		   // same, so the LED receives the smaller file under the original upload
                		   // name.
                		   uploadlist.get(i).sfile=sfile2;
            		   }
       			   bmp.recycle();
            		   
            	   }
               }
           }
        }
        System.gc();
        if(ischangemcv){
            mcv.Save(mcvxml2,true);
        }
        // Recomputed after shrinking so progress uses the real byte count; i is stepped back after
        // each removal so the next entry is not skipped.
        uploadsize=0;
        for(int i=0;i<uploadlist.size();i++){
        	String sfile=uploadlist.get(i).sfile;
        	File f=new File(sfile);
        	if(!f.exists() || !f.isFile()){
        		System.out.println("Found Bad File ! "+sfile);
        		uploadlist.remove(i);
        		i--;
        	    continue;
        	}
        	uploadsize+=f.length();
        }
        return true;
   }


   /**
    * Nonexistent files are silently skipped; a null newname keeps the file's own name.
    */
   void addUploadFile(String sfile,String newname,String destDir,Mcv.McvObj obj){
     if(McFileUtils.IsExists(sfile)){
       TUploadFile tf=new TUploadFile();
       tf.sfile=sfile;
       tf.destDir=destDir;
       tf.newname=(newname==null?McFileUtils.GetFileName(sfile):newname);
       tf.obj=obj;
       uploadlist.add(tf);
     }
   }
   
   /**
    * Only marks that no upload runs; unlike stopUpload it neither clears the client's current send
    * nor updates the buttons.
    */
   void StopUpload(){
	   m_fileno=-1;
   }
   
   boolean IsUploading(){
     return (m_fileno>=0);
   }
   
  private long lastSearchTick=0;
  /**
   * Called every second. Home is enabled after two seconds in normal mode. Searching stops once
   * two rounds have run and something was found. Otherwise a round runs every 5 s: round 2 also
   * adds hotspots and shows the wait dialog if the list is empty. Round 4 only hides it, warns and
   * returns without searching. stopSearch sets the count to 10, which ends searching.
   */
  void onTimer(){
	  long tick=(new Date()).getTime();
	  final long dt=tick-m_beginTick;
	  if(!m_isSetUI){
	      if(!btnHome.isEnabled() && dt>2000){
	    	  btnHome.setEnabled(true);
	      }
	  }
	  if(searchCount>=2 && ledlist.size()>0){
	  }
	  else{
		  if(tick-lastSearchTick>5000 && searchCount<4){
			  searchCount++;
			  if(searchCount==2){
				  addMC100AP();
			  	  if(ledlist.size()==0 && !m_InSendLP && !m_InLP){
					  m_pWaiting.show();
				  }
			  }
			  if(searchCount==4){
			 	  m_InShowLed=false;
			 	  m_pWaiting.hide();
				  ShowMsgBox(Global.ss(R.string.mzdledpqqrtykjbynztygwlz));
				  return;
			  }

			 if(searchCount<=4){
			  doSearchLed();
			 }
		  }
	  }
	  
	  if(m_fileno<0) return;
	  if(uploadsize<=0) return;
	  long sendlen=client.getSendLen();
	  // Truncated percent of uploadsize, scaled to the bar. For example 750,000 of 3,000,000 bytes
	  // gives 25, then 0.25 of the bar's maximum.
	  int jd2=(int)(0.01f*(int)(sendlen*100/uploadsize)*progressBar1.getMax());
	  progressBar1.setProgress(jd2);
      if(client.getSendFile().length()==0){
    	 lblrem.setText("");
      }
      else{
        // Once a million bytes have been sent, the label shows the count in millions alongside the
        // file name.
        int sm=(int)(sendlen/1000000);
        if(sm==0){
	     lblrem.setText(Global.ss(R.string.zhengzaishangchuan)+McFileUtils.GetFileName(client.getSendFile()));
        }
        else{
    	 lblrem.setText(String.format(Global.ss(R.string.zzscsdm),McFileUtils.GetFileName(client.getSendFile()),sm));
        }
      }
  }
  
     /**
      * Tells the LED to play the new slot, clearing playback first when that slot was already
      * playing so it reloads. A hint is shown when the upload went over an MC100AP hotspot and a
      * previous Wi-Fi network is known.
      */
     void onUploadEnd(String mess){
   	    if(m_uploadDestMcv.length()>0){
        	if(client.ledinfo.szMcv.equals(m_uploadDestMcv)){
        		client.SendMcv("");
        	}
			client.SendMcv(m_uploadDestMcv);
        }

		lblMess.setText(mess);
		progressBar1.setVisibility(View.INVISIBLE);
		lblrem.setText("");
		if(client!=null && client.getAP().indexOf("MC100AP")==0 && m_OldWifiAP.length()>0){
			lblrem.setText(Global.ss(R.string.zhdgpjxszrtsyndwifiw));
		}
		setBtnUpload(true);
    }
    
  /**
   * The stop button is shown only while sending, and the upload and send buttons are disabled for
   * that time.
   */
  void setBtnUpload(boolean enable){
	  if(enable){
		  btnStopUpload.setVisibility(View.GONE);
	  }
	  else{
		  btnStopUpload.setVisibility(View.VISIBLE);
	  }
	  btnUpload.setEnabled(enable);
      if(btnSendLP!=null) btnSendLP.setEnabled(enable);
  }
  
    /**
     * Loads a program XML, resizes it and saves it to a second path; returns false when the file
     * cannot be opened or parsed.
     */
    boolean resizeMcvXml(String mcvxml,String mcvxml1,int newwidth,int newheight){
       FileInputStream in;
	  try {
		in = new FileInputStream(mcvxml);
	    } catch (FileNotFoundException e1) {
		   e1.printStackTrace();
		   return false;
	    }
       Mcv mcv;
       try{
          mcv=Mcv.LoadMcvFromXml(in);
          in.close();
       }catch(Exception e){
    	   e.printStackTrace();
    	   try{
    		   in.close();
    	   }catch(IOException e2){
    		   e2.printStackTrace();
    	   }
    	   showMess(Global.ss(R.string.wenjiancaozuoyichang));
    	   return false;
       }
       mcv.Resize(newwidth,newheight);
       mcv.Save(mcvxml1,true);
       return true;
    }
    
    /**
     * User cancel: drops any pending task, clears the client's current send and resets the upload
     * index and buttons.
     */
    void stopUpload(){
		if(m_delayTask!=0){
		 m_delayTask=-1;
		}
		if(client!=null) client.clearSendFile();
		m_fileno=-1;
		ShowMsgBox(Global.ss(R.string.yiquxiaoshangchuan));
		setBtnUpload(true);
    }
    
    private boolean isNeedReboot=false;
 

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A settings result is applied only when LedSetActivity returns RESULT_OK; m_InSetting is
        // cleared either way so 322 can reopen it.
        if (requestCode == ACTION_SETLED) {
        	m_InSetting=false;
    		if (resultCode == RESULT_OK) {
    			uploadSetting(intent);
    		}
        }
        if(requestCode == 2000){
        	if (resultCode == RESULT_OK) {
        		new AlertDialog.Builder(this)
        		   .setMessage(Global.ss(R.string.gxbyxzqxzggpjxsj))
        		   .setPositiveButton(Global.ss(R.string.queding), new DialogInterface.OnClickListener() {
        			  public void onClick(DialogInterface dialog, int id) {
        			  }
        		  }).show();
        	}
        }
    }
	
	boolean m_InSetting=false;
	/**
	 * Opens LedSetActivity for the connected controller. It refuses while a connection is in
	 * progress, connects first through DoTask(TASK_SET) when the selection is not the current
	 * client, and logs in first when the password is not accepted. Time and USB-play settings are
	 * requested on every call.
	 */
	void doSetLed(){
		if(m_connectState==1){
			showMess(Global.ss(R.string.zzljsh));
			return;
		}
		if(!CheckCurClient()){
		    DoTask(TASK_SET);
		    return;
		}
		if(client!=null){
			if(client!=null && !client.IsPwdOk()) {
				m_afterLogin=TASK_SET;
				doLogin();
				return;
			}
			    client.SendGetTime();
			    client.sendGetPlayUSB();
			    if(client.m_LedConfig == null){
			    	// settings open once the config arrives (message 322)
			    	m_nextaction=1;
			    	client.SendGetLedConfig();
					client.sendGetCardSet();
				    return;
			    }
					Intent intent = new Intent(UploadActivity.this, LedSetActivity.class);
					intent.putExtra("ledname", client.ledinfo.szName); 
					intent.putExtra("ver", client.ledinfo.ver); 
					intent.putExtra("ssid", m_OldWifiAP); 
					intent.putExtra("size", client.ledinfo.diskspace); 
					// The AP name is passed only when the client was reached through an MC100AP
					// hotspot.
					if(client.getAP().length()>0 && client.getAP().indexOf("MC100AP")==0){
						intent.putExtra("ap", client.getAP()); 
					}
					isNeedReboot=false;
					m_InSetting=true;
					UploadActivity.this
							.startActivityForResult(intent, ACTION_SETLED);
					btnSetting.setEnabled(true);
					btnLedMgr.setEnabled(true);
			}
		}

   /**
    * Runs the action picked in showLedMgr, after the same connection and login checks as doSetLed.
    * Position 0 opens McvMgrActivity, 1 reboots, and 2 to 4 send sendHDMI_IN with 101, 103 and
    * 102, each only when the client reports HDMI input.
    */
   void doLedMgr(){
		if(m_connectState==1){
			showMess(Global.ss(R.string.zzljsh));
			return;
		}
		if(!CheckCurClient()){
		    DoTask(TASK_MGR);
		    return;
		}
		if(client!=null){
			if(client!=null && !client.IsPwdOk()) {
				m_afterLogin=TASK_MGR;
				doLogin();
				return;
			}
			if(m_ledMgrAction==0){
				Intent intent = new Intent(UploadActivity.this, McvMgrActivity.class);
				startActivity(intent);
				btnSetting.setEnabled(true);
				btnLedMgr.setEnabled(true);
			}
			else if(m_ledMgrAction==1){
				client.Reboot();
			}
			else if(m_ledMgrAction==2){
				if(!client.HasHdmiIn()){
                    sa.ShowMsgBox(this, Global.ss(R.string.bzchdmiin));			
                    return;
				}
				client.sendHDMI_IN(101);
			}
			else if(m_ledMgrAction==3){
				if(!client.HasHdmiIn()){
                    sa.ShowMsgBox(this, Global.ss(R.string.bzchdmiin));			
                    return;
				}
				client.sendHDMI_IN(103);
			}
			else if(m_ledMgrAction==4){
				if(!client.HasHdmiIn()){
                    sa.ShowMsgBox(this, Global.ss(R.string.bzchdmiin));			
                    return;
				}
				client.sendHDMI_IN(102);
			}
		}
    }
	
   /**
    * Sends a new name only when it differs from the reported one, then updates the saved AP list
    * and the selected list entry to match.
    */
   void setLedName(String ledname){
	   if(!ledname.equals(client.ledinfo.szName)){
		   client.setWaitSmMsg(316);
		   client.SendSetLedName(ledname);
		   AddApList(client.getAP(),ledname);
		   if(m_selectLedIndex>=0){
			   ledlist.get(m_selectLedIndex).put("name", ledname);
		       data1.notifyDataSetChanged();
		   }
	   }
   }
   
   /**
    * Only for controllers reached through an AP, and only when the requested AP name differs;
    * marks that a reboot prompt is needed.
    */
   void setWifiAP(String ap){
	   if(ap!=null && ap.length()>0){
 		   if(client.getAP().length()>0 && !ap.equals(client.getAP())){
	           client.setWaitSmMsg(355);
	           client.SendWifiAP(ap,"");
	           isNeedReboot=true;
		   }
	   }
   }
   
   /**
    * Any Wi-Fi change marks that a reboot prompt is needed.
    */
   void setWifi(String ssid,String pwd,String type){
       isNeedReboot=true;
       client.setWaitSmMsg(306);
	   client.SendWifiSet(ssid,pwd,type);
   }
   
   void setPlayUSB(){
	   client.setWaitSmMsg(356);
	   client.SendPlayUSB(LedSetActivity.m_usbmode,LedSetActivity.m_usbstyle,LedSetActivity.m_usbtext,LedSetActivity.m_usbCheckFile);
   }
   
   /**
    * The formatted time is only used in the toast; the controller is sent the Date itself.
    */
   void setTime(){
        	    Date date = new Date(); 
        	    SimpleDateFormat dateFormat;
        	    
        	    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	    String stime=dateFormat.format(date);
				client.SendSetTime(date);
				Toast.makeText(this, Global.ss(R.string.yifasong)+stime, Toast.LENGTH_LONG).show();
   }
   
   /**
    * Applies the settings screen's result. A time change sends the current time and flags the
    * client to reconnect. Otherwise a pending reboot prompt is posted (MSG_SetReboot leads to
    * CheckReboot) and the config is requested again to refresh the cached copy.
    */
   void uploadSetting(Intent intent){
			if (client != null) {
				if (LedSetActivity.tag_time == 1) {
					setTime();
					try {
						Thread.currentThread();
						Thread.sleep(100);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
		           client.IsNeedReconnect=true;
		           HandlerMsg(Global.ss(R.string.gpljydk));
				} else {
					if(isNeedReboot){
						 isNeedReboot=false;
					     HandlerMsg(MSG_SetReboot,Global.ss(R.string.szfscgxyzq));
					}
					client.SendGetLedConfig();
					client.sendGetCardSet();
				}
			}
	}
   
    /**
     * Starts an asynchronous scan; results are read later through getScanResults in addMC100AP.
     */
    void ScanWifi() {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    	wifiManager.startScan();
    
    }	
    
    /**
     * On confirmation it removes the selected entry, clamping the index (removing index 2 of 3
     * leaves index 1; an empty list gives -1), and flags a new Wi-Fi scan. It then reboots and
     * closes the client after 200 ms, and closes the screen if no entries remain.
     */
    void CheckReboot(){
  	  new AlertDialog.Builder(this)
   	   .setMessage(Global.ss(R.string.szcgxyzqgpcnsxsfzq))
   	   .setPositiveButton(Global.ss(R.string.zhongqi), new DialogInterface.OnClickListener() {
   		  public void onClick(DialogInterface dialog, int id) {
   		    if(m_selectLedIndex>=0){
			   Map<String,Object> m=ledlist.get(m_selectLedIndex);
			   ledlist.remove(m_selectLedIndex);
			   if(m_selectLedIndex>=ledlist.size()) m_selectLedIndex=ledlist.size()-1;
			   data1.notifyDataSetChanged();
		    }
   		    m_IsNeedScanWifi=true;
   		    if(client!=null){
   		    	client.Reboot();
				try {
					Thread.currentThread();
	 				Thread.sleep(200);
 			    } catch (InterruptedException e) {
				    e.printStackTrace();
			    }
   		    	client.Close();
   		    	client=null;
   		        ShowMsgBox(Global.ss(R.string.yzqshqzxcz));
   		    }
   		    if(ledlist.size()==0){
       		  try {
				Thread.currentThread();
 				Thread.sleep(200);
		      } catch (InterruptedException e) {
			   e.printStackTrace();
		      }
       		  finish();
   		    }
   		  }
   		  })
   	      .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
   		     public void onClick(DialogInterface dialog, int which) {
   		     }
   	      }).show();
    }
	
   /**
    * Makes the selected screen identify itself. An AP entry that is not the current client is
    * connected first through DoTask(TASK_HELLO), which calls back here. A connected client
    * supplies name, IP, mcid and version. A version of 1986 or lower (but not 0) or the
    * "mc100_1986" type uses doHelloRed. Otherwise a cmd=1007 message is broadcast on port 6900.
    */
   void doHello(){
	   if(udp!=null){
		   String name="";
		   String mcid="";
		   String ip="";
		   String mc100type="";
		   int ver=0;
		   if(m_selectLedIndex>=0){
			   Map<String,Object> m=ledlist.get(m_selectLedIndex);
			   name=m.get("name").toString();
			   ip=m.get("ip").toString();
			   String iptype=m.get("iptype").toString();
			   String ap=m.get("ap").toString();
			   if(m.get("mc100type")!=null){
				   mc100type=m.get("mc100type").toString();
			   }
			   if(iptype.equals("AP") && ap.length()>0 ){
				   if(!CheckCurClient()){
					   DoTask(TASK_HELLO);
					   return;
				   }
			   }
		   }
		   if(client!=null && CheckCurClient()){
			   StringBuilder sb=new StringBuilder();
			   sb.append(client.ledinfo.mcid);
			   name=client.ledinfo.szName;
			   ip=client.getIP();
			   mcid=sb.toString();
			   ver=client.ledinfo.ver;
		   }
		   // older firmware is identified by painting the screen red
		   if(ip!=null && ip.length()>0 && (mc100type.equals("mc100_1986") || (ver!=0 && ver<=1986))){
			   doHelloRed(ip);
		   }
		   else{
		       String msg=String.format("cmd=1007;name=%s;ip=%s;mcid=%s", name,ip,mcid);
			   udp.broad(6900,msg);
		   }
	   }
   }
   
   public void sendUDP(String ip,String scmd){
	   sendUDP(ip, 9900,scmd.getBytes(),scmd.getBytes().length,0);
   }
   
   /**
    * Sends one datagram, then optionally blocks in 20 ms steps until timeout ms pass; the loop is
    * capped at 1000 steps. The short form uses port 9900 and does not wait.
    */
   public void sendUDP(String IP,int port,byte []buf,int len,int timeout){
	   if(udp==null) return;
	   if(IP.length()==0) return;
	   udp.send(IP, port, buf, len);
	   if(timeout>0){
	   long t1=(new Date()).getTime();
	   for(int i=0;i<1000;i++){
	      long t2=(new Date()).getTime();
	      if(t2-t1>timeout) break;
	      try{
     	  	Thread.currentThread();
     	    Thread.sleep(20);
  		  }catch(InterruptedException e){
     	      e.printStackTrace();
  		  } 
	   }
	   }
   }
   
   /**
    * Posts an empty message after the given delay from a throwaway thread.
    */
   void delaymsg(final int time,final int msg){
	   new Thread(new Runnable(){
	      @Override
	      public void run(){
		     try{
		       Thread.currentThread();
		       Thread.sleep(time);
		     }catch(InterruptedException e){
		       e.printStackTrace();
		     } 
		     handler.sendEmptyMessage(msg);
	      }
	    }).start();
   }
   
   
   /**
    * Sends "HardStart", waits 150 ms, sends "Paint,Red", and schedules "HardEnd" on the handler 3
    * s later.
    */
   void doHelloRed(final String ip){
	   sendUDP(ip,"HardStart");
	   try{
	     Thread.currentThread();
		 Thread.sleep(150);
	   }catch(InterruptedException e){
		 e.printStackTrace();
	   } 
	   sendUDP(ip,"Paint,Red");
	   delaymsg(3500,MSG_HelloStop);
	   sa.ShowMsgBox(this, "你应该看到此屏变红色");
	   if(handler!=null){
	      handler.postDelayed(new Runnable(){
	    	  @Override 
	          public void run() { 
	    		  sendUDP(ip, "HardEnd");
	          }
	      }, 3000);
	   }
   }
   
   void doHelloAll(){
	   if(udp!=null){
		   String msg=String.format("cmd=1007;mode=1");
		   udp.broad(6900,msg);
	   }
   }
   
   /**
    * Refreshes labels for the selected entry. The version is shown only if it is the connected
    * client. AP entries get a hint when they have no name or a previous Wi-Fi is known. LAN
    * entries clear the message unless searchIP asked to keep it once.
    */
   void RefreshCurItem(boolean isByHand){
	   if(m_selectLedIndex<0 || m_selectLedIndex>=ledlist.size()){
		   return;
	   }
	 	Map<String,Object> m=ledlist.get(m_selectLedIndex);
	 	String ledname=m.get("name").toString();
	 	String ip=m.get("ip").toString();
	 	String ap=m.get("ap").toString();
	 	String iptype=m.get("iptype").toString();
	 	
	 	String msg2="";
	 	System.out.println("select "+ip);
      showUpdateMess("");
	  if(isByHand){
		  if(ap.length()>0){
		  }
	  }
	  if(CheckCurClient()){
		  lblver0.setText(Global.ss(R.string.dqdpbb)+client.ledinfo.ver);
	  }
	  else{
		  lblver0.setText("");
	  }
	   if(iptype.equals("AP") && ap.length()>0 ){
			 if(ledname.length()==0){
			     msg2=Global.ss(R.string.gpknsxpxyzcssz);
			 }
			 else if(m_OldWifiAP.length()>0) {
			     msg2=Global.ss(R.string.zhrzkpsynwifiqdjsz);
			 }
			 showMess(msg2);
			
	    	btnHello.setVisibility(View.VISIBLE);
	   }
	   else{
		   btnHello.setVisibility(View.VISIBLE);
		   if(!m_IsNoClearMess){
		       showMess(msg2);
		   }
		   else{
			   m_IsNoClearMess=false;
		   }
	   }

   }
   
   /**
    * A count of 10 is beyond the limit of 4 that onTimer checks, so no more search rounds run
    * until startSearch resets it.
    */
   void stopSearch(){
		m_InShowLed=false;
	    searchCount=10;
   		m_pWaiting.hide();
   }
   
   /**
    * Drops the client and switches the phone to a saved network through WifiConnect.ConnectExists,
    * searching again on success.
    */
   void DoConnectWifi(String ssid){
	   if(client!=null){
		   client.Close();
		   client=null;
	   }
	   stopSearch();
	   WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	   WifiConnect wc=new WifiConnect(wifiMan);
	   if(!wc.ConnectExists(ssid)){
		   ShowMsgBox(Global.ss(R.string.wfljqsdzandroidszzqh));
	   }
	   else{
		   ShowMsgBox(Global.ss(R.string.yiqiehuandao)+ssid);
		   doSearchLed();
	   }
   }
   
   /**
    * Sends a firmware file to the connected controller's "update" directory. When the selection is
    * not the current client, it queues TASK_UPDATELED and returns true. It returns false when the
    * controller already has m_newver or newer, the file is empty or missing, or the send cannot
    * start. uploadsize is reused as the firmware size for progress.
    */
   boolean startUpdateLed(String mcu){
	   if(!CheckCurClient()){
		   DoTask(TASK_UPDATELED);
		   return true;
	   }
	   if(client.ledinfo.ver>=m_newver){
		   lblrem.setText("");
		   showUpdateMess(Global.ss(R.string.dqdpyszxbwxsj));
		   return false;
	   }
	   long size=McFileUtils.getFileSize(mcu);
	   if(size==0) return false;
	   if(!client.StartSendFile(mcu,"","update")) return false;
	   uploadsize=size;
	   m_InSendMcu=1;
	   return true;
   }
   
   public int getUpdateLedState(){
	   return m_InSendMcu;
   }
   
   /**
    * 1.0 once finished; while sending, bytes sent over the file size, so 1,500,000 of 6,000,000
    * gives 0.25; 0 otherwise.
    */
   public float getUpdateLedProgress(){
	   float fk=0.0f;
	   if(m_InSendMcu==2){
		   fk=1.0f;
	   }
	   else if(m_InSendMcu==1 && client!=null){
		   long sendlen=client.getSendLen();
		   fk=(float)sendlen/uploadsize;
	   }
	   return fk;
   }
   
   public String getCurClientName(){
	   return client==null?"":client.getName();
   }
    
  /**
   * Checks or continues a firmware update. A valid check older than 12 hours is discarded and
   * redone through InitUpdateLed. A valid one shows its result and starts the download when
   * m_updatetag is 1.
   */
  void startUpdateLed() {
	stopSearch();
  	if(m_checkState==1){
	    long tick=(new Date()).getTime();
	    // re-check the update server after 12 hours
	    if(tick-m_lastCheckTime>12*3600000){
		    m_checkState=0;
	    }
  	}
  	if(m_checkState!=1){
	    InitUpdateLed();
  	}
  	else{
  		showUpdateMess();
	  	if(m_updatetag==1) startDownload();
  	}
  	return;
  }
  
  
  /**
   * On a controller hotspot it only asks to switch back to the previous Wi-Fi. Otherwise it routes
   * the downloader's callbacks to this instance and fetches the update description. Progress
   * callbacks only post Msg_DownloadProgress. The end callback posts a message only for the
   * firmware download (m_tag 2).
   */
  public void InitUpdateLed(){
  	   if(m_InMC100AP){
  		   new AlertDialog.Builder(UploadActivity.this)
  		   .setMessage(Global.ss(R.string.dqsjwfswhqgxqzswifi))
  		   .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
  			  public void onClick(DialogInterface dialog, int id) {
  				 DoConnectWifi(m_OldWifiAP);
  			  }
  		   }).show();
  	   }
  	   else{
  		   m_download.setDownloadListener(new DownloadHttp.DownloadListener() { 
  		    	   @Override
  		    	   public boolean onDownloadFinish(String url, String savefile){
  		    		   return OnDownloadFinish(url,savefile);
  		    	   }
  		    	   @Override
  		    	   public boolean onDownloadFailed(String url, String savefile){
  		    		   return OnDownloadFailed(url,savefile);
  		    	   }
  		    	   @Override
  		    	   public void onDownloadEnd(boolean bok){
  		    		   if(m_tag==1 || m_tag==0) return;
  		    		   if(bok){
  		    			   HandlerMsg(Global.ss(R.string.xiazaiwanbi));
  		    		   }
  		    	   }
  		    	   
  		    	   @Override
  		    	   public void onProgress(float fk,int index,int count){
  		    		   HandlerMsg(Msg_DownloadProgress);
  		    	   }
  		   });
  	  
  	       if(m_checkState!=1)
  	          getUpdateInfo();
  	       else
  	          showUpdateMess();
  		
  	   }
  }
  
  /**
   * Sets m_tag 1 before starting, so the finish and failure callbacks treat the file as the update
   * description.
   */
  void getUpdateInfo() {
  	final int _tag=1;
  	m_tag=_tag;
  	String url=Global.m_UpgradeLedUrl;
  	String savefile=Global.mcpath+"lms_led.xml";
  	m_updatexml=savefile;
  	m_download.clearDownload();
  	m_download.AddDownload(url, savefile);
  	m_download.startDownload();
  	return;
  }
  
  // 1: downloading the update description, 2: downloading the firmware
  private int m_tag=0;
  private String m_updatexml="";
  
  /**
   * Runs on the downloader's callback. The description (m_tag 1) resets the tag and is parsed on
   * the handler. The firmware (m_tag 2) is renamed from the temporary file to the versioned one,
   * and success or failure is posted.
   */
  boolean OnDownloadFinish(String url,String savefile){
	  boolean isok=true;
	if(m_tag==1){
		  m_tag=0;
		  HandlerMsg(Msg_DownloadUpdateXml);
		  return true;
	  }
	  else if(m_tag==2){
		  if(!McFileUtils.rename(savefile,m_savemcufile)){
			  HandlerMsg(Msg_DownloadUpdateMcu_Fail);
			  isok=false;
		  }
		  else{
			  HandlerMsg(Msg_DownloadUpdateMcu_Ok);
		  }
	  }
	return isok;
  }
  
  /**
   * The description failing posts a message and resets the tag; a firmware failure posts
   * Msg_DownloadUpdateMcu_Fail; any other state posts a generic message.
   */
  boolean OnDownloadFailed(String url,String savefile){
	  boolean isok=false;
	  if(m_tag==1){
		  m_tag=0;
		  HandlerMsg(Global.ss(R.string.wfljxzfwq));
		  return isok;
	  }
	  else if(m_tag==2){
		  HandlerMsg(Msg_DownloadUpdateMcu_Fail);
		  return isok;
	  }
	  else{
		  HandlerMsg(Global.ss(R.string.xiazaizhongduan));
	  }
	  
	  return isok;
  }
  
  /**
   * Values from the update description; showUpdateMess treats tag 2 as nothing to update, and
   * startUpdateLed() downloads only when it is 1.
   */
  public static int m_updatetag=0;
  public static int m_newver=0;
  public static String m_updatemcu="";
  
  
  /**
   * Parses the update description with a pull parser shared with XmlUtils through setParser. On
   * each start tag inside <led> it reads "tag", "ver" and "mcu". A version of 0 or no file name
   * sets m_checkState to 2; otherwise 1 with the check time. Returns false when the file is
   * missing or malformed; an IOException while reading just stops the loop and still counts as
   * success.
   */
  boolean loadUpdateXml(String file){
	  boolean isok;
      if(!McFileUtils.IsExists(file)) return false;
      FileInputStream in;
	  try {
  	      in = new FileInputStream(file);
  	      if(in==null) return false;
      } catch (FileNotFoundException e) { 
    	  XmlUtils.setParser(null);
  	      e.printStackTrace();
  	      return false; 
      }
      XmlPullParser parser=Xml.newPullParser();
      
      XmlUtils.setParser(parser);
      try {
          boolean inled=false;
		  parser.setInput(in, "UTF-8"); 
		  int event=parser.getEventType();
		  while(event != XmlPullParser.END_DOCUMENT) {
			  switch (event) {
        	  case XmlPullParser.START_TAG:
        	     if("led".equals(parser.getName())){
        	    	 inled=true;
        	     }
        	     if(inled){
        	    	 m_updatetag=XmlUtils.ReadInt("tag",0);
        	    	 m_newver=XmlUtils.ReadInt("ver",0);
        	    	 m_updatemcu=XmlUtils.ReadString("mcu");
        	     }
        	     break;
        	  case XmlPullParser.END_TAG:
        	     if("led".equals(parser.getName())){
        	    	 inled=false;
        	     }
        	     break;
              }
        	  try {
				  event=parser.next();
  			  } catch (IOException e) {
				  e.printStackTrace();
				  break;
  			   }
		    }
      
		  isok=true;
		} catch (XmlPullParserException e) {
		  e.printStackTrace();
		  isok=false;
		}
		try {
		  in.close();
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
		XmlUtils.setParser(null);
		if(isok){
			if(m_newver==0 || m_updatemcu.length()==0){
				m_checkState=2;
			}
			else{
				m_checkState=1;
		        m_lastCheckTime=(new Date()).getTime();
			}
		}
	  return isok;
  }
  
  /**
   * Skips the work when the state is unchanged; otherwise swaps the button's top icon and text
   * colour along with its enabled state.
   */
  void setUpdateEnabled(boolean bok){
	  if(btnUpdateLed.isEnabled()==bok) return;
	  Resources res=getResources();
	  final Drawable img_off = res.getDrawable(R.drawable.icon_update_dis);
	  img_off.setBounds(0, 0,  
	  img_off.getMinimumWidth(), img_off.getMinimumHeight());
	  final Drawable img_on = res.getDrawable(R.drawable.icon_update);
	  img_on.setBounds(0, 0,  
			  img_on.getMinimumWidth(), img_on.getMinimumHeight());
	  
	  btnUpdateLed.setEnabled(bok);
	  btnUpdateLed.setCompoundDrawables(null, bok?img_on:img_off, null, null);
	  btnUpdateLed.setTextColor(bok?Color.WHITE:Color.GRAY);
  }
  
  void showUpdateMess(String mess){
	  lblMess2.setText(mess);
	  return;
  }
  
  /**
   * Three outcomes: no valid check disables the button, tag 2 shows no update and disables it, and
   * anything else shows the new version and enables it.
   */
  void showUpdateMess(){
  	if(m_checkState!=1){
	  showUpdateMess(Global.ss(R.string.wfljgxfwq));
	  setUpdateEnabled(false);
	}
	else if(m_updatetag==2){
		showUpdateMess(Global.ss(R.string.zanwugengxin));
		setUpdateEnabled(false);
	}
    else{
      lblver.setText(Global.ss(R.string.zuixinbanben)+m_newver);
      lblver.setVisibility(View.VISIBLE);
      btnUpdateLed.setText(Global.ss(R.string.shengjidaping));
      showUpdateMess(Global.ss(R.string.rxygxqdjsjdp));
      
      setUpdateEnabled(true);
    }
  }
  
  public static String m_savemcufile="";
  
  /**
   * The firmware URL is the update URL's directory plus the file named in the description. It
   * downloads to a temporary file that OnDownloadFinish renames to a name holding the version, for
   * example lms_led2001.mcu for version 2001. An existing file under that name skips the download.
   */
  void startDownload() {
  	int _tag=2;
  	m_tag=_tag;
  	String url=Global.m_UpgradeLedUrl;
  	url=McFileUtils.GetFilePath(url)+"/"+m_updatemcu;
  	
  	String savefile=Global.mcpath+"lms_led~.mcu";
  	m_savemcufile=Global.mcpath+"lms_led"+m_newver+".mcu";
  	if(McFileUtils.IsExists(m_savemcufile)){
  		startUpdate();
  	}
  	else{
  	  lblrem.setText(Global.ss(R.string.zzxzgxb));
  	  progressBar1.setVisibility(View.VISIBLE);
  	  m_download.clearDownload();
  	  m_download.AddDownload(url, savefile);
  	  m_download.startDownload();
  	}
  	return;
  }
  
  void onDownloadMcuFail(){
	  lblrem.setText("");
	  showUpdateMess(Global.ss(R.string.bqxzgxbsb));
	  setUpdateEnabled(false);
  }
  
  /**
   * Starts the firmware send, then a thread posts Msg_UpdateLed_Timer every second until m_IsStop
   * is set, so onTimerUpdateLed can follow the send state.
   */
  void startUpdate(){
    if(!startUpdateLed(m_savemcufile)){
    	showUpdateMess(Global.ss(R.string.scyycwfgx));
    	return;
    }
	lblrem.setText(Global.ss(R.string.zzgxdp));
    m_IsStop=false;
    
    new Thread(new Runnable(){
         @Override
         public void run() {
            while(!m_IsStop){
            	handler.sendEmptyMessage(Msg_UpdateLed_Timer);
			   
            	try {
          	      Thread.currentThread();
			      Thread.sleep(1000);
		        } catch (InterruptedException e) {
			      e.printStackTrace();
		        }
            }
         }
         
    }).start();
   }
  
/**
 * States 0, 2 and 3 end the polling loop, re-enable the spinner and show the outcome; state 1 only
 * moves the bar.
 */
void onTimerUpdateLed(){
 	int state=this.getUpdateLedState();
 	if(state==2){
 		ledlist1.setEnabled(true);
 		m_IsStop=true;
 		lblrem.setText("");
 		this.showUpdateMess(Global.ss(R.string.gxwbdpknzq));
 	}
 	else if(state==0){
 		ledlist1.setEnabled(true);
 		m_IsStop=true;
 		lblrem.setText("");
 		this.showUpdateMess(Global.ss(R.string.gengxintingzhi));
 	}
 	else if(state==3){
 		ledlist1.setEnabled(true);
 		m_IsStop=true;
 		lblrem.setText("");
 		 this.showUpdateMess(Global.ss(R.string.gengxinyouyichang));
 	}
 	else if(state==1){
 		float fk=getUpdateLedProgress();
       progressBar1.setProgress((int)(fk*progressBar1.getMax()));
 	}
 }
    
    int getCheckState(){
        return m_checkState;
    }
    
    long m_beginTick=0;
    
    
    DialogSearch frmSearch=null;
    boolean m_InSearchByUser=false;
    
	void showSearch(){
		if(frmSearch==null){
        	frmSearch=new DialogSearch(this);
        }			
		frmSearch.show();
	}
	
	/**
	 * Resets the count to 1 and searches at once; the next timer round, five seconds later,
	 * becomes round 2.
	 */
	public void startSearch(){
		m_InShowLed=true;
		searchCount=1;
	    m_pWaiting.show();
	    m_IsNeedScanWifi=true;
	    doSearchLed();
	}
	
	/**
	 * Connects to an address typed by the user; an existing matching connection is kept. The
	 * selection is cleared so case 315 adds and selects the new entry, and the next selection does
	 * not erase the message.
	 */
	public void searchIP(String ip){
	    if(client!=null){
	    	if(CheckCurClient() && client.getIP().equals(ip)){
		    	showMess(Global.ss(R.string.yilianjie)); 
		    	return;
		    }
	        client.Close();
	        client=null;
	    }
	    m_IsNoClearMess=true;
	    m_selectLedIndex=-1;
	    DoConnect(ip);
	}
	
	
    /**
     * Writes the map as <aplist> with one <item> per entry holding "ap" and "name". Returns true
     * only if closing the document and the stream succeeds; errors when starting are printed and
     * writing continues.
     */
    public boolean SaveApList(String sfile){
        	FileOutputStream outStream;
	  	    try {
		      	outStream = new FileOutputStream(sfile);  
	  	    } catch (FileNotFoundException e) {  
		        e.printStackTrace();
		        return false;
	  	    }
            boolean isok=false;
        	XmlSerializer serializer=XmlUtils.getXmlWriter();
        	try {  
   		       serializer.setOutput(outStream, "UTF-8");  
   		       serializer.startDocument("UTF-8", true);  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (IllegalStateException e) {  
      		    e.printStackTrace();  
            } catch (IOException e) {  
      		    e.printStackTrace();  
            }
            XmlUtils.beginTag("aplist");
            Iterator<Map.Entry<String,String>> iter = aplist.entrySet().iterator(); 
            while (iter.hasNext()) { 
                Map.Entry<String,String> entry = iter.next(); 
                String ap = entry.getKey().toString();
                String name = entry.getValue().toString();
                XmlUtils.beginTag("item");
                XmlUtils.WriteString("ap", ap);
                XmlUtils.WriteString("name", name);
                XmlUtils.endTag("item");
            } 

            XmlUtils.endTag("aplist");

            try {  
  				serializer.endDocument();
  				outStream.flush();  
  		     	outStream.close();  
  		     	isok=true;
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();
            } catch (IllegalStateException e) {  
                e.printStackTrace();
            } catch (IOException e) {  
                e.printStackTrace();
            }
  			return isok;            	
    }

    /**
     * SSID to display name, loaded at start, updated by AddApList and saved in onDestroy.
     */
    Map<String,String>aplist=new HashMap<String,String>();
    String m_aplistFile="";
    boolean m_InLP=false;
    
    /**
     * Fills aplist from <item> elements inside <aplist>. Returns false only when the file is
     * missing or cannot be opened; a parse error keeps whatever was read and still returns true.
     */
    boolean LoadApList(String file){
        aplist.clear();
        if(!McFileUtils.IsExists(file)) return false;
        FileInputStream in;
	    try {
  	         in = new FileInputStream(file);
  	         if(in==null) return false;
        } catch (FileNotFoundException e) { 
    	     XmlUtils.setParser(null);
  	         e.printStackTrace();
  	         return false; 
        }
        boolean isok;
        XmlPullParser parser=Xml.newPullParser();
        XmlUtils.setParser(parser);
        String name0="aplist";
        try {
            boolean inled=false;
    		parser.setInput(in, "UTF-8"); 
    		int event=parser.getEventType();
    		while(event != XmlPullParser.END_DOCUMENT) {
   			    switch (event) {
        	    case XmlPullParser.START_TAG:
                    if(name0.equals(parser.getName())){
           	         inled=true;
           	        }
           	        if(inled && parser.getName().equals("item")){
           	    	   String ap=XmlUtils.ReadString("ap");
           	    	   String name2=XmlUtils.ReadString("name");
           	           aplist.put(ap, name2);
           	        }
           	        break;
        	    case XmlPullParser.END_TAG:
        	        if(name0.equals(parser.getName())){
        	    	   inled=false;
        	        }
        	        break;
                }
    			try {
				    event=parser.next();
  			    } catch (IOException e) {
				  e.printStackTrace();
				  break;
  			    }
		    }
    
		} catch (XmlPullParserException e) {
		    e.printStackTrace();
		}
		isok=true;
		try {
		    in.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		XmlUtils.setParser(null);
		
		return isok;
    }
    
    /**
     * Returns "" for a null or empty SSID or one not in the map.
     */
    String FindNameInApList(String ap){
    	String name="";
    	if(ap==null || ap.length()==0) return name;
    	name=aplist.get(ap);
    	if(name==null) name="";
    	return name;
    }    
    
    /**
     * Ignores empty SSIDs and marks the map changed only when the name is new or different, so
     * unchanged lists are not rewritten on exit.
     */
    void AddApList(String ap,String name){
    	if(ap==null || ap.length()==0) return;
    	String name1=aplist.get(ap);
    	if(name1==null || !name1.equals(name)){
    		aplist.put(ap, name);
    		m_IsAplistChange=true;
    	}
    }
    
    public boolean m_IsAplistChange=false;
    
    /**
     * Position picked in the manager sheet, read by doLedMgr.
     */
    public int m_ledMgrAction=0;
    
    /**
     * 1 means doSetLed is waiting for the config; case 322 resets it to 0 and reopens settings.
     */
    int m_nextaction=-1;
    
    DialogLogin frmLogin=null;
    boolean m_InAutoLogin=false;
    
    /**
     * tag 0 is a login result and tag 2 a set-password result; both are posted with ret as arg1,
     * and other tags are ignored.
     */
    @Override
    public void onSmLedPwd(int tag,int ret){
    	if(tag==0){
    		HandlerMsg(Msg_Login,ret);
    	}
    	if(tag==2){
    		HandlerMsg(Msg_SetPwd,ret);
    	}	
    }
    
    DialogPwd frmPwd=null;
    
    void doSetPwd(Context ctx){
    	frmPwd=new DialogPwd(ctx);
 	    frmPwd.show();
    }
    
    /**
     * Task to resume after a successful login; any login failure resets it to -1.
     */
    int m_afterLogin=-1;
    boolean m_InSendLP=false;
    
    void dosetCard(){
  	  if(client!=null){
			
    		String rem=client.getName()+" ("+client.getIP()+")";
	        // The last argument is 1 for a test-mode client and 0 otherwise.
	        Global.g.m_OnMainListener.doMcset(this,client.getIP(),rem,client.IsTestMode()?1:0);
  	  }
   }
    
  /**
   * Returns the config cached by the connected client, or null when there is no client or it has
   * not arrived yet.
   */
  public static pt.TLedConfig getLedConfig(){
	  return (m_uploadActivity.client!=null && m_uploadActivity.client.m_LedConfig!=null)
			  ?m_uploadActivity.client.m_LedConfig:null;
  }
    
  /**
   * Exports the program as a zip to tmp1.zip; when Msg_SaveEnd reports success, sendtoLP passes
   * that zip and the program's icon.jpg on.
   */
  void doSendLP(){
  	m_InSendLP=true;
	m_mcvzip=Global.mcpath+"tmp1.zip";
	StartUpload(m_mcvzip,true);
  }

  String m_mcvzip="";
  void sendtoLP(){
	  m_InSendLP=false;
	  String icon=m_curMcvDir+"/icon.jpg";
	  Global.g.m_OnMainListener.sendtoLP(this,m_mcvzip,icon);
  }
    
  /**
   * Item positions 0 to 4 become m_ledMgrAction, so the order of addItems must match the branches
   * in doLedMgr.
   */
  void showLedMgr(){
  	 ActionSheet menuView = new ActionSheet(this);
     menuView.setButtonColor(0xff0000ff,0xffffffff);
	 menuView.setButtonBackground(getResources().getDrawable(R.drawable.button1));
     menuView.setCancelButtonTitle(Global.getResString("quxiao"));
     menuView.addItems(Global.getResString("jiemuguanli"),Global.getResString("chongqigaiping"),Global.getResString("qiehuandaohdmiin"),
    		                          Global.getResString("qiehuandaoavin"),Global.getResString("tinzhihdmiin") );
     menuView.setCancelableOnTouchMenuOutside(true);
     menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

        public void onItemClick(int itemPosition) {
    	    m_ledMgrAction=itemPosition;
    	    doLedMgr();
        }
     });

     menuView.showMenu();   	  
  }
  
  /**
   * Creates the test client once, fixed to the test name and address; DoTask switches to it for
   * the test entry.
   */
  void AddTestClient(){
	 if(testclient==null) {
	     testclient=new ClientThread(this);
	     testclient.initTestMode(UploadActivity.TEST_NAME,UploadActivity.TEST_IP);
	 }  
  }
  
  /**
   * Changes the spinner only when needed; the listener then updates m_selectLedIndex.
   */
  void selectLed(int idx){
	  if(ledlist1.getSelectedItemPosition()!=idx){
		  ledlist1.setSelection(idx);
	  }
  }
  
  void doLogin(){
	  doLogin(true);
  }
  
  /**
   * With a stored password it first logs in automatically, and a failed attempt reaches the manual
   * dialog through the Msg_Login handler. Without one, or when asked, the dialog is shown
   * directly. Nothing happens without a client.
   */
  void doLogin(boolean isAutoLogin){
	  if(client!=null){
		  if(isAutoLogin && Global.m_config.pwd.length()>0){
			  m_InAutoLogin=true;
			  showMess(Global.ss(R.string.zidongdenglu));
			  client.SendLogin(Global.m_config.pwd);
		  }
		  else{
	          if(frmLogin==null){
		          frmLogin=new DialogLogin(this);
	          }
	          frmLogin.show();
		  }
	  }
  }

  /**
   * One queued file: sfile is the local path (replaced by a shrunk copy when resized), newname the
   * name on the LED, destDir the target slot, and obj the owning object used for the size check,
   * null for borders and mcv.xml.
   */
  class TUploadFile {
	  String sfile="";
	  String newname="";
	  String destDir="";
	  Mcv.McvObj obj=null;
  }
}
