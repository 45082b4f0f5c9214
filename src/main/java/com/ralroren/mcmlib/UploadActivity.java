/*
 * Finds LED display boxes, connects to one and sends it a program package, exports that package as
 * a folder or archive, changes box settings and pushes firmware files. Boxes are found two ways:
 * UDP broadcasts answered by boxes on the same network, and Wi-Fi scan results whose SSID starts
 * with "MC100AP". A selected box is reached over TCP through ClientThread, after first joining its
 * hotspot when the row is an AP row. UDP callbacks, client callbacks, worker threads and the
 * one-second Timer post Messages to MainHandler, which updates ledlist, the spinner and the labels
 * on the main thread. A request made before a connection exists is parked in m_delayTask and run
 * by DoTaskDelay once the client has reported its box info; an upload sends uploadlist one file at
 * a time, with onFileSendEnd advancing m_fileno.
 */
package com.ralroren.mcmlib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.ralroren.mcsvr.McvInfo;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UploadActivity extends BaseActivity implements UDPHelper.IUDPRecvFunc, ClientThread.IMainCallBack {

    /**
     * Display name for AP rows whose SSID has no saved name; the handler case 315 compares row
     * names against it so it can put the name the box reports in its place.
     */
    final static String S_UNKNOWN = Global.ss(R.string.weizhiguanggaoping);

    /**
     * Message codes for the firmware check and download; they are Message.what values handled in
     * MainHandler.
     */
    static final int Msg_UpdateLed_Timer = 2000;
    static final int Msg_DownloadUpdateXml = 1002;
    static final int Msg_DownloadProgress = 1003;
    static final int Msg_DownloadUpdateMcu_Ok = 1006;// download mcu ok
    static final int Msg_DownloadUpdateMcu_Fail = 1007;

    /**
     * Login, set-password and export progress codes; Msg_Login and Msg_SetPwd carry the box's
     * reply code in arg1, and Msg_SaveEnd carries 0 for success or 1 for failure.
     */
    static final int Msg_Login = 2002;
    static final int Msg_SetPwd = 2003;
    static final int Msg_SaveProgress = 2004;
    static final int Msg_SaveEnd = 2005;

    /**
     * Msg_SelEndLed selects the last row of ledlist; Msg_SelLastLed selects the row of
     * m_lastConnectIP and falls back to the last row when no IP is remembered.
     */
    static final int Msg_SelEndLed = 105;
    static final int Msg_SelLastLed = 106;

    /**
     * Request codes for startActivityForResult; onActivityResult acts on ACTION_SETLED.
     */
    public static final int ACTION_SETLED = 1001;
    public static final int ACTION_SETSAME = 1002;

    // 任务类型
    public static final int TASK_UPLOAD = 1;
    /**
     * Task codes handed to DoTask and DoTask2 and stored in m_delayTask and m_afterLogin until a
     * connection or login completes.
     */
    public static final int TASK_SET_UPLOAD = 2;
    public static final int TASK_SET = 3;
    public static final int TASK_HELLO = 4;
    public static final int TASK_UPDATELED = 5;
    public static final int TASK_MGR = 6;

    /**
     * Set by CheckOldWifi1 before it shows its dialog.
     */
    static boolean m_IsWarnWifi = false;

    //升级
    public static long m_lastCheckTime = 0;
    public static int m_checkState = 0;     //0=check 1=check ok 2=check fail
    /**
     * m_updatetag comes from the "tag" attribute of the update info: showUpdateMess treats 2 as
     * nothing to update, and startUpdateLed starts a download only when it is 1.
     */
    public static int m_updatetag = 0;
    public static int m_newver = 0;
    public static String m_updatemcu = "";
    public static String m_savemcufile = "";
    /**
     * Static so a download in progress and the last check result outlive this activity; onDestroy
     * detaches the listener because the listener calls into the instance that installed it.
     */
    public static DownloadHttp m_download;

    static{
        m_download = new DownloadHttp();
    }

    public static boolean m_IsNeedReset = false;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the closing instance,
     * so a newer instance that already registered itself is kept; getLedConfig reads the client
     * through it.
     */
    public static UploadActivity m_uploadActivity = null;
    //测试模式
    public static boolean m_isTestMode = false;
    //测试盒
    public static final String TEST_NAME = "测试盒1";
    /**
     * The row with both this name and this IP is the test entry; DoTask swaps testclient in when
     * that row is chosen.
     */
    public static final String TEST_IP = "192.168.0.3";
    // the box's hotspot address and ports; runs and tests on one machine point them at it
    public static String m_hotspotIP = "192.168.43.1";
    public static int m_udpPort = 6900, m_tcpPort = 8100, m_redPort = 9900;

    // 当前连接好的AP
    public static String m_lastConnectIP = "";
    /**
     * After onConnectOk at most one of these is non-empty: the SSID for a connection over a box
     * hotspot, or the IP for a LAN connection.
     */
    public static String m_lastConnectAP = "";
    /**
     * When true, the next doSearchLed also starts a Wi-Fi scan and clears the flag; the scan
     * result only shows up in later calls to addMC100AP.
     */
    public static boolean m_IsNeedScanWifi;
    //原来连接的wifi账号
    public static String m_OldWifiAP = "";
    /**
     * Holds the SSID after McFileUtils.makeSSID; addLed1 and addLedMC100 compare hotspot entries
     * against it.
     */
    public static String m_curSSID = ""; //当前连接的wifi账号

    /**
     * onTimer starts another search only when more than 5000 ms have passed since this tick.
     */
    private  long lastSearchTick = 0;	//最后一次搜索时间

    /**
     * Default size the program is resized to when the box's own screen size is not used; see
     * StartUpload.
     */
    public static int MCV_STDWIDTH = 640;
    public static int MCV_STDHEIGHT = 360;

    /**
     * Counts instances created in this process; only printed.
     */
    public static int createCount = 0;

    /**
     * Owned by this activity; stopped in onDestroy. Replies arrive in onRecv.
     */
    UDPHelper udp = null;	//udp在此负责接收，发送
    ClientThread client = null;
    Spinner ledlist1 = null;	//led列表框
    /**
     * Backing list of the spinner. Each row has the keys name, ip, ap, iptype ("IP" or "AP") and,
     * for rows made by addLed1, mc100type; 4004 replies add samemode, headmac, mac and autosame.
     * For AP rows "ip" holds the SSID.
     */
    List<Map<String, Object>> ledlist = new ArrayList<Map<String, Object>>();
    SimpleAdapter data1 = null;
    /**
     * -1 means no row selected; DoTask and CheckCurClient do nothing useful until a row is chosen.
     */
    int m_selectLedIndex = -1;	//当前选择的LED
    /**
     * -1 means no parked task; otherwise a TASK_ value to run once the connection is ready.
     */
    int m_delayTask = -1;

    /**
     * Created once by AddTestClient when test mode is on.
     */
    public ClientThread testclient = null;	//测试联接

    /**
     * Non-zero lets addLed1 select a newly added row automatically; the handler clears it on the
     * first automatic selection.
     */
    public int mAutoSelectIP = 0;

    int m_connectState = 0; // 0-none 1-connecting 2-connect ok 3- connect fail
    String m_curMcvDir = "";
    String m_curMcvName = "";
    TextView lblMess, lblMess2;
    TextView lblrem;
    /**
     * Files of the current transfer in send order, rebuilt by getUploadList; mcv.xml and icon.jpg
     * come last.
     */
    List<TUploadFile> uploadlist = new ArrayList<TUploadFile>();
    /**
     * Sum of the sizes in bytes of the files in uploadlist; startUpdateLed reuses it for the
     * firmware file size.
     */
    long uploadsize = 0;// 传输总长度
    /**
     * Index of the file being sent; -1 means no upload, which is what IsUploading tests.
     */
    int m_fileno = -1;
    /**
     * Started in onCreate and cancelled in onDestroy; its task runs off the main thread, so it
     * only posts message 3001.
     */
    Timer m_timer = new Timer();
    Button btnUpload = null;
    Button btnUpdateLed = null; //手动升级
    ProgressBar progressBar1 = null;

    ProgressDialog m_pWaiting = null;

    Button btnStopUpload = null, btnHello, btnWifi, btnSetting, btnLedMgr;
    boolean m_isWifiOk = false;
    /**
     * True when the phone is on a network whose SSID contains "MC100AP"; InitUpdateLed then asks
     * to switch Wi-Fi instead of downloading.
     */
    boolean m_InMC100AP = false;
    boolean m_isSetUI = false;

    Button btnSendLP = null;
    Button btnHome = null;
    Button btnShare = null;

    /**
     * Export progress as a fraction 0 to 1, written by the export thread and read when
     * Msg_SaveProgress is handled.
     */
    String m_SaveProgressMess = "";
    float m_SaveProgress = 0;
    /**
     * m_InSendLP and m_InShare decide what Msg_SaveEnd does once an export finishes.
     */
    boolean m_InSendLP = false;
    /**
     * SSID to display name, read from and written to aplist.xml; m_IsAplistChange makes onDestroy
     * write it back.
     */
    Map<String, String> aplist = new HashMap<String, String>();
    String m_aplistFile = "";
    /**
     * True while the LP confirmation dialog is open, so onTimer does not show the waiting spinner
     * over it.
     */
    boolean m_InLP = false;

    /**
     * The order matters: showLedMgr maps menu item i to values()[i + 1], so actionnull takes index
     * 0 and the nine menu entries must follow it in the same order; the last two values are not
     * offered by the menu.
     */
    enum TMgrAction{
        actionnull,
        jiemuguanli,
        zantingbofang,
        jixubofang,
        duopingtongbo,
        qiehuandaohdmiin,
        tinzhihdmiin,
        guanbigaiping,
        dakaigaiping,
        chongqigaiping,
        tingzhilunbo,
        quanbulunbo
    }
    /**
     * Action picked in the management menu; kept so doLedMgr can run it again after a login or a
     * connection completes.
     */
    public TMgrAction m_ledMgrAction = TMgrAction.actionnull;
    /**
     * Time of onCreate; onTimer enables the home button once 2000 ms have passed.
     */
    long m_beginTick = 0;

    boolean m_InShare = false;
    String m_shareMcv = "";
    public boolean m_IsAplistChange = false;

    /**
     * Makes the "no scan results" dialog in addMC100AP appear at most once per instance.
     */
    boolean isWarningWifi = false;

    //------------------------------
    // 消息模块
    //------------------------------
    MainHandler handler = new MainHandler();
    //------------------------------
    TextView lblver = null;
    TextView lblver0 = null;

    /**
     * One file to send or export: source path, name used on the box or in the archive, target
     * folder on the box, and the program object that uses it.
     */
    class TUploadFile {
        String sfile = "";
        String newname = "";
        String destDir = "";
        /**
         * Null for mcv.xml, icon.jpg and page border images, which keeps them out of the
         * downscaling pass in getUploadList.
         */
        Mcv.McvObj obj = null;
    }

    /**
     * Message codes handled in MainHandler; MSG_AddLed carries the row data in its Bundle.
     */
    static final int MSG_ShowMess = 101;
    static final int MSG_SaveConfig = 102;
    static final int MSG_SetReboot = 104;
    static final int MSG_HelloStop = 2011;

    static final int MSG_AddLed = 2016;

    public static final int MSG_UploadEnd = 3002;

    /**
     * m_WifiConnected is set by GetWifiIP when an address is present; m_WifiSSID is the SSID being
     * joined.
     */
    boolean m_WifiConnected = false;
    String m_WifiSSID = "";
    long m_WifiConnectBeginTime = 0;

    /**
     * IP of the last LAN connection attempt; DoTask ignores a repeat request for the same IP while
     * m_connectState is 1.
     */
    String m_lastip = "";
    private int m_tag = 0;
    /**
     * Routes download callbacks: 1 while fetching the update info, 2 while fetching the firmware,
     * 0 otherwise.
     */
    private String m_updatexml = "";
    /**
     * Stops the polling thread started by startUpdate; also set in onDestroy.
     */
    boolean m_IsStop = false;

    DialogSearch frmSearch = null;
    /**
     * Stage counter of the automatic search in onTimer; stopSearch sets it to 10 so no further
     * rounds start.
     */
    public int searchCount = 0;
    boolean m_InSearchByUser = false;
    private boolean m_InShowLed = false;
    /**
     * Set by a touch on the spinner and consumed by the next selection event.
     */
    private boolean m_IsSelectByHand = false;

    DialogLogin frmLogin = null;
    /**
     * True while a login with the saved password is waiting for its reply; a failure then opens
     * the login dialog instead of reporting.
     */
    boolean m_InAutoLogin = false;

    DialogPwd frmPwd = null;

    String m_uploadMcv = "";    //上传这个MCV包
    String m_uploadDestMcv = ""; //要发送给屏的mcv名字
    /**
     * Empty until the first packaging; once set, StartUpload reuses uploadlist and only changes
     * its target folder.
     */
    String m_uploadSrcMcv = "";    //正在上传的这个mcv包

    String m_mcvzip = "";   //导出的MCV包文件名

    /**
     * Suffix counter for renaming different files with the same name; reset at each getUploadList.
     */
    private int fid = 0;
    /**
     * m_afterLogin holds a TASK_ value to resume after a successful login, -1 for none;
     * m_nextaction 1 asks case 322 to open the settings screen once the LED config arrives.
     */
    int m_afterLogin = -1;
    int m_nextaction = -1;
    boolean m_InSetting = false;
    /**
     * Set by setWifiAP and setWifi; uploadSetting turns it into a reboot prompt.
     */
    private boolean isNeedReboot = false;
    /**
     * Set by searchIP so the next RefreshCurItem keeps the status text once instead of clearing
     * it.
     */
    boolean m_IsNoClearMess = false;
    // 0-none 1-sending 2-end 3-has error
    int m_InSendMcu = 0;

    /**
     * Reads the extras "mcv" (program folder), "name", "mess" and "ledset" (settings mode, which
     * hides upload and share and shows firmware update), starts the UDP client, loads the saved AP
     * names, wires the buttons, adds the test box if test mode is on, then starts the one-second
     * timer after a one-second delay. m_pWaiting is created before the timer is scheduled because
     * onTimer shows and hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_upload);
        m_beginTick = new Date().getTime();
        m_uploadActivity = this;

        Intent intent = getIntent();
        m_curMcvDir = intent.getStringExtra("mcv");
        m_curMcvName = intent.getStringExtra("name");
        String rem = intent.getStringExtra("mess");
        m_isSetUI = intent.getBooleanExtra("ledset", false);

        createCount++;
        System.out.println("On Create  UploadActivity!!!!!!!!!   " + createCount);

        // This activity is the receiver, so replies to the broadcasts come back through onRecv.
        udp = new UDPHelper(this);
        if(!udp.StartAsClient()){
            System.out.println("NET ERROR 1!");
        }

        // Loaded before any row is added so addLedMC100 can give known SSIDs their saved names.
        m_aplistFile = Global.mcpath + "aplist.xml";
        LoadApList(m_aplistFile);

        //保存原来的AP账号
        m_OldWifiAP = Global.m_config.lastWifi;

        btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditor();
            }
        });

        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_InSendLP = false;
                m_InShare = false;
                DoTask(TASK_UPLOAD);
            }
        });

        btnUpdateLed = (Button) findViewById(R.id.btnUpdateLed);
        btnUpdateLed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startUpdateLed();
            }
        });

        btnSendLP = (Button) findViewById(R.id.btnSendLP);
        btnShare = (Button) findViewById(R.id.btnShareMcv);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoShare();
            }
        });

        // The LP button stops the search and hides the spinner before the dialog so onTimer does
        // not cover it; m_InLP is cleared on either answer.
        if (Global.m_IsLP && !m_isSetUI) {
            btnSendLP.setVisibility(View.VISIBLE);
            btnSendLP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_InLP = true;
                    stopSearch();
                    m_pWaiting.hide();
                    new AlertDialog.Builder(UploadActivity.this)
                            .setMessage(Global.ss(R.string.jbndjmycfbdzddpsnshjqdlpggpt))
                            .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    m_InLP = false;
                                    doSendLP();
                                }
                            })
                            .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    m_InLP = false;
                                }
                            })
                            .show();
                }
            });
        } else {
            btnSendLP.setVisibility(View.GONE);
        }

        Button btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSearch();
            }
        });

        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doSetLed();
            }
        });

        btnLedMgr = (Button) findViewById(R.id.btnLedMgr);
        // The layout may have no management button, hence the null checks here and in the other
        // places that touch it.
        if (btnLedMgr != null) {
            if(Global.m_IsEditAll) {
                btnLedMgr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLedMgr();
                    }
                });
            }else{
                btnLedMgr.setVisibility(View.GONE);
            }
        }

        btnStopUpload = (Button) findViewById(R.id.btnStopUpload);
        btnStopUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stopUpload();
            }
        });

        btnHello = (Button) findViewById(R.id.btnHello1);
        btnHello.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doHello();
            }
        });

        btnWifi = (Button) findViewById(R.id.btnWifi);
        btnWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Initial state: no upload running and no box chosen, so only the Wi-Fi settings button is
        // shown.
        btnStopUpload.setVisibility(View.GONE);
        btnHello.setVisibility(View.GONE);
        btnWifi.setVisibility(View.VISIBLE);
        btnWifi.setText(Global.ss(R.string.xzwifi));

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        lblMess = (TextView) findViewById(R.id.lblMess);
        lblMess2 = (TextView) findViewById(R.id.lblmess2);
        lblrem = (TextView) findViewById(R.id.lblrem);
        if (rem != null)
            lblrem.setText(rem);

        lblver = (TextView) findViewById(R.id.lblver);
        lblver0 = (TextView) findViewById(R.id.lblver0);

        // Settings mode: firmware update replaces upload and share, and the version labels are
        // shown.
        if (m_isSetUI) {
            //set ui
            lblver.setVisibility(View.VISIBLE);
            lblver0.setVisibility(View.VISIBLE);
            btnUpload.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnUpdateLed.setVisibility(View.VISIBLE);
            TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
            lblTitle.setText(Global.ss(R.string.shezhiledping));
            btnHome.setVisibility(View.INVISIBLE);
            btnReturn.setText(Global.ss(R.string.fanhui));
            btnUpdateLed.setText(Global.ss(R.string.jianchagengxin));
            btnStopUpload.setText(Global.ss(R.string.zhongzhigengxin));

            lblMess2.setVisibility(View.VISIBLE);
        } else {
            // Home stays disabled until onTimer enables it 2000 ms after onCreate.
            btnUpdateLed.setVisibility(View.GONE);
            btnHome.setEnabled(false);

        }

        ledlist1 = (Spinner) findViewById(R.id.ledlist1);
        // Binds the row keys "name" and "ip" to the two text views; ledlist is the live data, so
        // every change to it needs notifyDataSetChanged, which message 7005 does.
        data1 = new SimpleAdapter(this, ledlist, R.layout.item_led, new String[] { "name", "ip" },
                new int[] { R.id.text1, R.id.text2 });
        ledlist1.setAdapter(data1);

        AdapterView.OnItemSelectedListener spLister1;
        // Fires both for user choices and for selectLed; it records the index and refreshes the
        // status text, then clears the hand-selection flag.
        spLister1 = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                m_selectLedIndex = arg2;
                RefreshCurItem(m_IsSelectByHand);
                m_IsSelectByHand = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        ledlist1.setOnItemSelectedListener(spLister1);

        // Returns false so the spinner still handles the touch itself; it only marks the next
        // selection as made by hand.
        ledlist1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                m_IsSelectByHand = true;
                return false;
            }
        });

        clearLedList();

        // Test mode turns on when testmcm.xml exists; the flag is static, so it stays on for later
        // instances in the process.
        String testmcm = Global.mcpath + "/testmcm.xml";
        if (McFileUtils.IsExists(testmcm)) {
            m_isTestMode = true;
        }

        if (m_isTestMode) {
            addLed(TEST_NAME, TEST_IP, "", "");
            AddTestClient();
        }
        m_pWaiting = new ProgressDialog(this);
        m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // isWifiOk also updates m_curSSID, m_InMC100AP and the saved last Wi-Fi name.
        if (!isWifiOk()) {
            showMess(Global.ss(R.string.sjmyljwifiwxw));
        }

        //自动选择搜到的屏
        mAutoSelectIP = 1;
        m_pWaiting.setMessage(Global.ss(R.string.zczledp));
        m_pWaiting.setIndeterminate(false);
        m_pWaiting.setCancelable(true);
        m_IsNeedScanWifi = true;
        // Message 3001 is the tick; MainHandler runs onTimer for it on the main thread.
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3001);
            }
        }, 1000, 1000);

    }

    //判断wifi是否连接好
    boolean isWifiOk() {
        // Returns true only when Wi-Fi is on, in the ENABLED state and the Wi-Fi network is
        // connected. On a connection whose SSID contains "MC100AP" it sets m_InMC100AP; on any
        // other SSID it records it as the home network and saves it to the config when the stored
        // name does not already end with it. m_InMC100AP is never cleared here.
        m_isWifiOk = false;

        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    return false;
                }

                ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                m_curSSID = "";
                if (networkInfo.isConnected()) {
                    m_isWifiOk = true;
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        m_curSSID = wifiInfo.getSSID();
                        m_curSSID = McFileUtils.makeSSID(m_curSSID);
                        if (m_curSSID.indexOf("MC100AP") >= 0) {
                            m_InMC100AP = true;
                        } else {
                            m_OldWifiAP = m_curSSID;
                            if (!Global.m_config.lastWifi.endsWith(m_curSSID)) {
                                Global.m_config.lastWifi = m_OldWifiAP;
                                Global.SaveSet();
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called from onConnectOk once the client is bound to a box hotspot: removes LAN rows except
     * one at the hotspot address and keeps AP rows. It walks backwards so removing a row does not
     * skip the next one.
     */
    void removeAllIP() {
        for (int i = ledlist.size() - 1; i >= 0; i--) {
            Map<String, Object> map = ledlist.get(i);
            if (map.get("iptype").equals("IP")) {
                if (!map.get("ip").equals(m_hotspotIP))
                    ledlist.remove(i);
            }
        }
        HandlerMsg(7005);
    }

    /**
     * Cleanup order: save the AP names if changed, cancel the timer so no more ticks arrive,
     * detach the shared download listener, stop the firmware polling thread, end an upload, then
     * close the TCP client and the UDP socket.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (aplist.size() > 0 && m_IsAplistChange)
            SaveApList(m_aplistFile);

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        m_download.setDownloadListener(null);
        m_IsStop = true;
        if(IsUploading()){
            StopUpload();
        }
        if (client != null) {
            client.Close();
            client = null;
        }
        if(udp != null) {
            udp.Stop();
            udp = null;
        }
        if (m_pWaiting != null)
            m_pWaiting.dismiss();

        System.out.println("UploadActivity Destroy!!");

        if (Global.m_IsChangedConfig) {
            Global.m_IsChangedConfig = false;
            Global.SaveSet();
        }

        // Only clears the static reference if no newer instance has already replaced it.
        if(m_uploadActivity == this) m_uploadActivity = null;
    }

    void closeDialog() {
        if (frmSearch != null)
            frmSearch.dismiss();
        if (frmLogin != null)
            frmLogin.dismiss();
        if (frmPwd != null)
            frmPwd.dismiss();
    }

    /**
     * Refuses to leave while a program upload or a firmware send (m_InSendMcu 1) is running;
     * otherwise asks the main listener to show the main screen and close the editor before
     * finishing.
     */
    void goHome() {
        if (IsUploading()) {
            ShowMsgBox(Global.ss(R.string.zhengzaishangchuanjiemu));
            return;
        }
        if(m_InSendMcu == 1){
            ShowMsgBox(Global.ss(R.string.zhengzaigengxindaping));
            return;
        }

        Global.g.m_OnMainListener.startMain();
        Global.g.m_OnMainListener.finishEdit();
        finish();
    }

    void goEditor() {
        if (IsUploading()) {
            ShowMsgBox(Global.ss(R.string.zhengzaishangchuanjiemu));
        } else {
            finish();
        }
    }

    /**
     * Adds hotspot rows from the latest scan results before broadcasting; a new scan is started
     * only when m_IsNeedScanWifi is set, and its results are picked up by later calls.
     */
    void doSearchLed() {
        if(m_IsNeedScanWifi){
            addMC100AP();
            m_IsNeedScanWifi = false;
            ScanWifi();
        }else{
            addMC100AP();
        }
        // onTimer measures its 5000 ms gap from this tick.
        lastSearchTick = new Date().getTime();

        //udp发送 1001
        System.out.println("Search LED ...");
        String info;
        info = String.format(
                "cmd=1001;clienttype=2;clientver=%d",
                sa.getVersionCode(this));
        // Boxes answer this broadcast with cmd 1002, handled in onRecv.
        udp.broad(m_udpPort, "cmd=1001");

        // In edit-all mode a second broadcast asks for cmd 4002 replies as well.
        if(Global.m_IsEditAll) {
            udp.broad(m_udpPort, "cmd=4001");
        }
    }

    void clearLedList() {
        m_selectLedIndex = -1;
        ledlist.clear();
    }

    //通过IP找列表项
    Map<String, Object> FindLedByIP(String ip) {
        // Returns the first row whose "ip" equals the argument; AP rows keep the SSID there, so an
        // SSID also matches.
        for (int i = 0; i < ledlist.size(); i++) {
            Map<String, Object> map = ledlist.get(i);
            if (map.get("ip").equals(ip))
                return map;
        }
        return null;
    }

    /**
     * Same search as FindLedByIP but returns the row index, or -1.
     */
    int FindLedIndexByIP(String ip) {
        for (int i = 0; i < ledlist.size(); i++) {
            Map<String, Object> map = ledlist.get(i);
            if (map.get("ip").equals(ip))
                return i;
        }
        return -1;
    }

    /**
     * Index of the first row whose "ap" equals the argument, or -1; an empty argument can match
     * LAN rows, whose "ap" may be empty.
     */
    int FindLedIndexByAP(String ap) {
        for (int i = 0; i < ledlist.size(); i++) {
            Map<String, Object> map = ledlist.get(i);
            if (map.get("ap").equals(ap))
                return i;
        }
        return -1;
    }

    /**
     * 异步添加屏，在主线程里调用addLed1
     */
    void addLed(String ledname, String IP, String openAP, String mc100type) {
        // Callers on any thread can use this; the row is added by addLed1 when MainHandler handles
        // MSG_AddLed.
        Message msg;
        msg = new Message();
        Bundle data = new Bundle();

        data.putString("ledname", ledname);
        data.putString("IP", IP);
        data.putString("openAP", openAP);
        data.putString("mc100type", mc100type);

        msg.setData(data);
        msg.what = MSG_AddLed;
        handler.sendMessage(msg);
    }

    /**
     * 同步添加屏
     */
    void addLed1(String ledname, String IP, String openAP, String mc100type) {
        // Known IP: select it if nothing is selected, and rename the row if the name changed. New
        // IP: a reply from the hotspot address replaces the row of the last connected AP and any
        // row with the same AP. Example: the phone is on "MC100AP-x" and a box at the hotspot
        // address answers with no ap; openAP becomes "MC100AP-x", the scanned row for that SSID is
        // removed and a new row with ip and ap "MC100AP-x" and iptype "AP" is added.
        boolean IsOld;
        if(IP.equals(m_hotspotIP)){
            IsOld = true;
        }else{
            IsOld = false;
        }

        Map<String, Object> map = FindLedByIP(IP);
        if (map != null) {
            if(m_selectLedIndex < 0) {
                int idx = FindLedIndexByIP(IP);
                if(idx >= 0) selectLed(idx);
            }
            if (map.get("name").equals(ledname))
                return;
            map.put("name", ledname);
            IsOld = false;
            HandlerMsg(7005);
            return;
        }

        // A hotspot reply supersedes the row of the AP connected last, since both stand for the
        // box behind the same address.
        if (IsOld && m_lastConnectAP.length() > 0) {
            for (int i = 0; i < ledlist.size(); i++) {
                Map<String, Object> map0 = ledlist.get(i);
                if (m_lastConnectAP.length() > 0 && map0.get("ap").equals(m_lastConnectAP)) {
                    ledlist.remove(i);
                    break;
                }
            }
        }

        // A box on the hotspot address that sent no AP name is taken to be the network the phone
        // is on now.
        if(IP.equals(m_hotspotIP) && openAP.length() == 0){
            openAP = this.m_curSSID;
        }

        for (int i = 0; i < ledlist.size(); i++) {
            Map<String, Object> map0 = ledlist.get(i);
            if (openAP.length() > 0 && map0.get("ap").equals(openAP)) {
                ledlist.remove(i);
                break;
            }
        }

        map = new HashMap<String, Object>();

        map.put("name", ledname);
        // Hotspot rows are keyed by SSID rather than the shared hotspot address, so several box
        // hotspots can appear as separate rows.
        if(IP.equals(m_hotspotIP) && openAP.length() > 0){
            map.put("ip", openAP);
        }else{
            map.put("ip", IP);
        }
        map.put("ap", openAP);
        map.put("iptype", "IP");
        if(IP.equals(m_hotspotIP) && openAP.length() > 0){
            map.put("iptype", "AP");
        }
        map.put("mc100type", mc100type);
        ledlist.add(map);
        HandlerMsg(7005);

        // Auto-selection prefers the row of the last connected IP; otherwise a row that arrived
        // with an AP name selects the newest row.
        if (mAutoSelectIP != 0) {
            if (m_lastConnectIP.length() > 0 && IP.equals(m_lastConnectIP)) {
                this.HandlerMsg(Msg_SelLastLed);
            } else {
                if (openAP.length() > 0 && map.get("ap").equals(openAP)) {
                    HandlerMsg(Msg_SelEndLed);
                }
            }
        }
    }

    /**
     * Adds a row for each scan result whose SSID starts with "MC100AP"; addLedMC100 skips SSIDs
     * already listed. With no results, the warning dialog is shown once; after that the method
     * only loops over the results.
     */
    void addMC100AP() {
        String apd;
        apd = "MC100AP" + "-";

        final WifiManager wifiManager = getWifiManager();
        wifiManager.getConnectionInfo();

        List<ScanResult> lst = wifiManager.getScanResults();
        //没有扫描结果时只提示一次
        if ((lst != null && lst.size() != 0) || isWarningWifi) {
            for (ScanResult scanResult : lst) {
                if (scanResult.SSID.startsWith("MC100AP")) {
                    addLedMC100(scanResult.SSID);
                }
            }
            return;
        }

        isWarningWifi = true;
        new AlertDialog.Builder(this)
                .setMessage(Global.ss(R.string.nowifi))
                .setPositiveButton(Global.ss(R.string.queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * Skips an SSID that already has an AP row. The name comes from the saved AP list, then the
     * label for the current hotspot if the phone is on it, then S_UNKNOWN. These rows have no
     * "mc100type" key, which doHello handles.
     */
    void addLedMC100(String ssid) {
        for (int i = 0; i < ledlist.size(); i++) {
            Map<String, Object> map0 = ledlist.get(i);
            if (ssid.length() > 0 && map0.get("ap").equals(ssid)) {
                return;
            }
        }

        // Empty when the SSID has never been saved.
        String ledName = FindNameInApList(ssid);
        if(ledName.length() <= 0) {
            if (ssid.equals(this.m_curSSID)) {
                ledName = Global.ss(R.string.dangqianredian);
            }else {
                ledName = S_UNKNOWN;
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("name", ledName);
        map.put("ip", ssid);
        map.put("ap", ssid);
        map.put("iptype", "AP");
        ledlist.add(map);
        HandlerMsg(7005);
    }

    //接收UDP消息
    @Override
    public void onRecv(UDPHelper udp, String remoteip, int port, byte[] data, int len) {
        // Replies are text of key=value pairs parsed by UDPHelper. Codes 4002 and 1002 answer the
        // broadcasts in doSearchLed; both add a row tagged with the mc100type that doHello uses to
        // choose how to identify the box. Code 4004 stores sync settings in the existing row for
        // the sender and hands them to activity_same when it is open.
        String msg = new String(data, 0, len);
        System.out.println("recv UDP: " + msg);
        int cmd = UDPHelper.getInt(msg, "cmd");
        String name = "";
        String ap = "";
        String openAP = "";

        switch (cmd) {
            case 4002:
                name = UDPHelper.getValue(msg, "name");
                ap = UDPHelper.getValue(msg, "ap");
                openAP = ap;
                if (name.length() == 0)
                    name = Global.ss(R.string.weimingming);
                addLed(name, remoteip, openAP, "mc100_1986");
                break;

            case 1002:
                name = UDPHelper.getValue(msg, "name");
                ap = UDPHelper.getValue(msg, "ap");
                openAP = ap;
                if (name.length() == 0)
                    name = Global.ss(R.string.weimingming);

                addLed(name, remoteip, openAP, "lms");

                break;
            // Ignored when no row has the sender's IP.
            case 4004:
                Map<String,Object> map = FindLedByIP(remoteip);
                sa.ps(msg);
                if(map != null) {
                    sa.ps("d9:found map");
                    long mac = UDPHelper.getLong(msg,"mac");
                    map.put("samemode", UDPHelper.getInt(msg, "samemode"));
                    map.put("headmac", UDPHelper.getLong(msg, "headmac"));
                    map.put("mac", UDPHelper.getLong(msg,"mac"));
                    map.put("autosame", UDPHelper.getInt(msg,"autosame"));
                    if(activity_same.m_this != null){
                        activity_same.m_this.getBoxInfo(map);
                        activity_same.m_this.setNeedRefresh();
                    }
                }else{
                    sa.ps("d9:not found map");
                }
                break;
        }
    }

    // ------------------------------------
    // 消息发送到主线程处理
    // ------------------------------------
    @Override
    public void HandlerMsg(String mess) {
        // Sends text to lblMess on the main thread; this and the other HandlerMsg overloads let
        // client callbacks and worker threads reach the UI.
        Message msg;
        msg = new Message();
        Bundle data = new Bundle();
        data.putString("mess", mess);
        msg.setData(data);
        msg.what = MSG_ShowMess;
        handler.sendMessage(msg);
    }

    @Override
    public void HandlerMsg(int what) {
        // Empty message with only a code, for cases that need no data.
        Message msg;
        msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void HandlerMsg(int what, int value) {
        Message msg;
        msg = new Message();
        msg.what = what;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    @Override
    public void HandlerMsg(int what, String mess){
        Message msg;
        msg = new Message();
        Bundle data = new Bundle();
        data.putString("mess", mess);
        msg.setData(data);
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Short toast; it is shown directly, so callers must be on the main thread.
     */
    @Override
    public void ShowMsgBox(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long toast when isbigfont is true, anchored at the top with the given vertical offset.
     */
    public void ShowMsgBox(String mess, int top, boolean isbigfont) {
        Toast toast = Toast.makeText(this, mess,isbigfont?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, top);
        toast.show();
    }

    /**
     * Posts through the handler instead of setting the label, so the client thread can call it.
     */
    @Override
    public void ShowMsg(String mess) {
        HandlerMsg(mess);
    }

    @Override
    public void onFileSendEnd() {
        // A firmware send takes precedence: state 1 becomes 2 and uploadlist is not touched.
        // Otherwise the next file is started. Example with three files: m_fileno goes 0 → 1 → 2,
        // and at 2 (size - 1) it becomes -1 and MSG_UploadEnd is posted. If the next file cannot
        // start, the upload ends and the UI is reset through handler.post so it runs on the main
        // thread.
        System.out.println("File Send End !!");
        if (m_InSendMcu == 1) {
            m_InSendMcu = 2;
            return;
        }
        if (m_fileno < 0)
            return;
        if (m_fileno >= uploadlist.size() - 1) {
            //upload end
            m_fileno = -1;
            System.out.println("upload end.");
            HandlerMsg(MSG_UploadEnd, Global.ss(R.string.shangchuanwanbi));
            return;
        }
        m_fileno++;
        TUploadFile ufile = uploadlist.get(m_fileno);
        if (!client.StartSendFile(ufile.sfile, ufile.newname, ufile.destDir)) {
            m_fileno = -1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMess(Global.ss(R.string.fxyyczzsc));
                    setBtnUpload(true);
                }
            });
        }
    }

    @Override
    public void onFileSendError(int code, String mess) {
        // Only a firmware send records the error (state 3, picked up by onTimerUpdateLed); for a
        // program upload it is only logged and m_fileno stays as it is.
        if (m_InSendMcu == 1) {
            m_InSendMcu = 3;
        }
        System.out.println("File Send ERROR :" + mess);
    }

    void showMess(String mess) {
        System.out.println(mess);
        if (lblMess != null) {
            lblMess.setText(mess);
        }
    }

    /**
     * Every background event lands here on the main thread. The timer tick 3001 is handled first
     * and returns before the log lines below.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3001) {
                onTimer();
                return;
            }
            Bundle data;
            String mess;
            System.out.println("handler msg!");
            switch (msg.what) {
                case MSG_ShowMess:
                    data = msg.getData();
                    mess = data.getString("mess");
                    showMess(mess);
                    break;
                case MSG_AddLed:
                    data = msg.getData();
                    String ledname = data.getString("ledname");
                    String IP = data.getString("IP");
                    String openAP = data.getString("openAP");
                    String mc100type = data.getString("mc100type");
                    addLed1(ledname, IP, openAP, mc100type);
                    break;

                // Picking a row clears mAutoSelectIP, so only the first matching arrival is
                // selected automatically; an IP no longer in the list gives -1 and selects
                // nothing.
                case Msg_SelLastLed: {
                    int n = ledlist.size() - 1;
                    if (m_lastConnectIP.length() > 0) {
                        n = FindLedIndexByIP(m_lastConnectIP);
                    }
                    if (n >= 0) {
                        mAutoSelectIP = 0;
                        selectLed(n);
                    }
                    break;
                }

                // Selects the newest row, which is the one addLed1 has just appended.
                case Msg_SelEndLed: {
                    int n = ledlist.size() - 1;
                    if (n >= 0) {
                        mAutoSelectIP = 0;
                        selectLed(n);
                    }
                    break;
                }

                // The client has reported the box's info. A row still named S_UNKNOWN takes the
                // box name; a LAN box (or any box when nothing is selected) is added or renamed
                // through addLed, and the selection moves to the client's row; the AP name is
                // remembered.
                case 315:
                    // 刷新当前屏的信息
                    if(client != null) {
                        if (m_selectLedIndex >= 0 && m_selectLedIndex < ledlist.size()) {
                            Map<String, Object> map = ledlist.get(m_selectLedIndex);

                            String s = map.get("name").toString();
                            if (s.equals(S_UNKNOWN) && client.ledinfo.szName.length() > 0) {
                                map.put("name", client.ledinfo.szName);
                                AddApList(client.getAP(), s);
                                data1.notifyDataSetChanged();
                            }
                        }

                        // LAN boxes and a first connection with nothing selected get a row via
                        // addLed, and the selection then follows the client's IP.
                        if (!client.getIP().equals(m_hotspotIP) || m_selectLedIndex < 0) {
                            addLed(client.ledinfo.szName.length() == 0 ? Global.ss(R.string.weimingming) : client.ledinfo.szName, client.getIP(), client.getAP(), "");
                            if (m_selectLedIndex >= 0 && m_selectLedIndex < ledlist.size()) {
                                if (!ledlist.get(m_selectLedIndex).get("ip").toString().equals(client.getIP())) {
                                    int idx = FindLedIndexByIP(client.getIP());
                                    if (idx >= 0) {
                                        m_selectLedIndex = idx;
                                        selectLed(m_selectLedIndex);
                                    }
                                }
                            }
                        }

                        // Remembers the SSID-to-name pair for later scans; AddApList ignores an
                        // empty SSID.
                        if (client.getAP().length() > 0)
                            AddApList(client.getAP(), client.ledinfo.szName);

                        if (m_isSetUI) {
                            lblver0.setText(Global.ss(R.string.dqdpbb) + client.ledinfo.ver);
                        }

                        // With bit 0 of the box tag set and no accepted password yet, a login
                        // starts before any further work.
                        if ((client.ledinfo.tag & 1) != 0) {
                            if (!client.IsPwdOk()) {
                                doLogin();
                            }
                        }
                        //update the selected Mcv
                        if (McvMgrActivity.m_this != null) {
                            McvMgrActivity.m_this.setCurMcv(client.ledinfo.szMcv,client.ledinfo.szMcvName);
                        }
                    }
                    // A parked task runs only after the box version is known, which is why
                    // DoConnect and DoTask leave it to this case.
                    if(m_delayTask > 0 && client != null && client.ledinfo.ver != 0) {
                        DoTaskDelay();
                    }
                    break;

                case MSG_SetReboot:
                    CheckReboot();
                    break;

                case Msg_DownloadUpdateXml:
                    if (loadUpdateXml(m_updatexml)) {
                        showUpdateMess();
                    } else {
                        ShowMsgBox(Global.ss(R.string.xiazaiyouyichang));
                    }
                    break;
                case Msg_DownloadUpdateMcu_Ok:
                    startUpdate();
                    break;
                case Msg_DownloadUpdateMcu_Fail:
                    onDownloadMcuFail();
                    break;
                // Fraction from the shared downloader scaled to the bar maximum, e.g. 0.4 of 100
                // gives 40.
                case Msg_DownloadProgress:
                    float f = m_download.getProgress();
                    progressBar1.setProgress((int) (f * progressBar1.getMax()));
                    break;
                case Msg_UpdateLed_Timer:
                    onTimerUpdateLed();
                    break;
                case MSG_UploadEnd:
                    data = msg.getData();
                    mess = data.getString("mess");
                    onUploadEnd(mess);
                    break;

                // arg1 0 is success, 2 shows the needs-password message, any other failure during
                // an auto-login reopens the login as a dialog. On success the parked m_afterLogin
                // task runs; e.g. StartUpload sets TASK_UPLOAD before doLogin, and a reply of 0
                // calls StartUpload again.
                case Msg_Login:
                    if (msg.arg1 == 2) {
                        ShowMsgBox(Global.ss(R.string.xuyaomimayanzheng));
                    } else if (msg.arg1 != 0 && m_InAutoLogin) {
                        m_InAutoLogin = false;
                        doLogin(false);
                    } else {
                        if (frmLogin != null)
                            frmLogin.onLogin(msg.arg1);
                    }
                    m_InAutoLogin = false;
                    if (msg.arg1 != 0)
                        break;
                    // The checks are separate ifs, but m_afterLogin holds one value, so at most
                    // one of them runs before it is reset.
                    if(m_afterLogin == TASK_SET){
                        doSetLed();
                    }
                    if(m_afterLogin == TASK_MGR){
                        doLedMgr();
                    }
                    if(m_afterLogin == TASK_UPLOAD){
                        StartUpload();
                    }
                    m_afterLogin = -1;
                    break;
                case Msg_SetPwd:
                    if (msg.arg1 == 2) {
                        ShowMsgBox(Global.ss(R.string.wqxwfsz));
                    } else {
                        if (frmPwd != null)
                            frmPwd.onSetPwd(msg.arg1);
                    }
                    break;


                // Mirrors the export thread's progress; the thread writes the fields and this case
                // reads them.
                case Msg_SaveProgress:
                    if (m_SaveProgressMess != null) {
                        lblrem.setText(m_SaveProgressMess);
                    }
                    progressBar1.setProgress((int)(m_SaveProgress * progressBar1.getMax()));
                    break;

                // arg1 0 means the export succeeded; an LP send goes on only then, while sharing
                // goes on either way and DoShare2 checks that the file exists.
                case Msg_SaveEnd:
                    showMess("");
                    if(m_InSendLP){
                        m_InSendLP = false;
                        if(msg.arg1 == 0) {
                            sendtoLP();
                        }
                    }
                    if (m_InShare){
                        m_InShare = false;
                        DoShare2();
                    }
                    break;

                // 7003 and 7004 report the connect result; they are ignored when the client has
                // been dropped in the meantime.
                case 7003:
                    if(client != null) {
                        onConnectOk();
                    }
                    break;

                case 7004:
                    if(client != null) {
                        onConnectFail();
                    }
                    break;

                // Sent after every ledlist change: hides the search spinner, refreshes the spinner
                // and shows how many boxes are listed.
                case 7005:
                    m_pWaiting.hide();
                    data1.notifyDataSetChanged();
                    lblrem.setText(Global.ss(R.string.faxian) + " " + ledlist.size() + " " + Global.ss(R.string.kuaiping));
                    break;

                // 310 passes program list text to the program manager screen if it is open; 312
                // updates its current program.
                case 310:
                    if(McvMgrActivity.m_this != null){
                        McvMgrActivity.m_this.refreshMcvList(msg.getData().getString("mess"));
                    }
                    break;

                case 312:
                    if(McvMgrActivity.m_this != null){
                        McvMgrActivity.m_this.setCurMcv(client.ledinfo.szMcv,client.ledinfo.szMcvName);
                    }
                    break;

                // Set by doSetLed when it had to fetch the LED config first; the settings screen
                // opens once, and not while it is already open.
                case 322:
                    if(m_nextaction == 1){
                        m_nextaction = 0;
                        if(!m_InSetting) doSetLed();
                    }
                    break;
            }
            System.out.println("handler msg end!");
        }

    }


    /**
     * State 2. A client bound to a box hotspot records the SSID, marks the phone as on a hotspot
     * and removes LAN rows; a LAN client not at the hotspot address records its IP. A client at
     * the hotspot address with no AP leaves both values as they were.
     */
    void onConnectOk() {
        m_connectState = 2;

        showMess(Global.ss(R.string.lianjiedao) + client.getName());

        if (client != null && client.getAP().length() > 0) {
            //mc100 ap
            m_lastConnectAP = client.getAP();
            m_lastConnectIP = "";
            m_InMC100AP = true;
            sa.ps("d9:last ap=%s", m_lastConnectAP);
            removeAllIP();
        }
        if (client != null && (client.getAP().length() == 0 )){
            if(!client.getIP().equals(m_hotspotIP)) {
                //局域网连接
                m_lastConnectIP = client.getIP();
                m_lastConnectAP = "";
                m_InMC100AP = false;
                sa.ps("d9:last ip=%s", m_lastConnectIP);
            }
        }
    }

    /**
     * State 3, and the settings and management buttons are enabled again. When a LAN connection
     * fails while the phone is on a "MC100AP" network, the message names both the box and that
     * network.
     */
    void onConnectFail() {
        btnSetting.setEnabled(true);
        if (btnLedMgr != null) {
            btnLedMgr.setEnabled(true);
        }
        m_connectState = 3;
        if(client != null && client.getAP().length() == 0 && !client.getIP().equals(m_hotspotIP)) {
            //局域网连接失败
            String curAP = WifiConnect.getCurWifiSSID(this);
            if(curAP.startsWith("MC100AP")){
                showMess(String.format(Global.ss(R.string.wufalianjie2), client.getName(),curAP));
                return;
            }
        }
        showMess(Global.ss(R.string.wufalianjie1) + client.getName());
    }

    /**
     * WifiInfo keeps the address with the first octet in the low byte. Example: 0x0100A8C0 gives
     * 192.168.0.1. An address of 0 means none and returns "".
     */
    public String GetWifiIP(){
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        String ssid = wifiInfo.getSSID();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = "";
        if(ipAddress != 0){
            m_WifiConnected = true;
            ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
            System.out.println("WIFI:" + ssid + " IP:" + ip);
        }

        return ip;
    }

    /**
     * Uses the application context for the Wi-Fi service.
     */
    public WifiManager getWifiManager() {
        WifiManager result = null;
        result = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return result;
    }

    /**
     * Returns "" unless the current SSID equals the argument exactly; getSSID usually returns the
     * name in double quotes, as StartWifiConnect expects.
     */
    public String GetWifiIP(String CheckConnected){
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        String ssid = wifiInfo.getSSID();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = "";
        if(!ssid.equals(CheckConnected)) return "";
        if(ipAddress != 0){
            m_WifiConnected = true;
            ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
            System.out.println("WIFI:" + ssid + " IP:" + ip);
        }

        return ip;
    }

    /**
     * From Android 6 on, asks for ACCESS_COARSE_LOCATION first and returns;
     * onRequestPermissionsResult with code 100 continues with doConnectWifi1 whether or not the
     * permission was granted.
     */
    private void doConnectWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                return;
            }
        }
        doConnectWifi1();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 100){
            doConnectWifi1();
        }
    }

    /**
     * Runs on its own thread because it sleeps: joins m_WifiSSID, then polls once a second, at
     * most 20 times, for an address starting "192.168.43." while on that SSID. It then connects a
     * new client tagged with the AP to the hotspot TCP port; the result comes back as 7003 or
     * 7004.
     */
    void doConnectWifi1(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            m_connectState = 1;
            m_lastConnectAP = "";
            if (StartWifiConnect(m_WifiSSID,"","")){
                String WifiIP = "";
                System.out.println("get IP ......");
                int count = 0;
                // Stops early only when both the address prefix and the SSID match; an address
                // alone keeps it polling until the count runs out.
                while(true){
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(++count > 20) break;
                    WifiIP = GetWifiIP();
                    if(WifiIP.indexOf("192.168.43.") >= 0){
                        String ssid = WifiConnect.getCurWifiSSID(UploadActivity.this);
                        if(ssid.equals(m_WifiSSID)){
                            break;
                        }
                    }
                }
                System.out.println("IP="+WifiIP);
                // The final test checks only the address prefix, so an address taken from another
                // hotspot network with that prefix also goes ahead.
                if(WifiIP.indexOf("192.168.43.") >= 0){
                    //取到IP
                    client = new ClientThread(UploadActivity.this);
                    client.setAP(m_WifiSSID);
                    m_lastConnectAP = m_WifiSSID;

                    client.connect(m_hotspotIP, m_tcpPort);
                    return;
                }
            }
            // Any failure clears the SSID, sets state 3 and reports the name.
            String failSSID = m_WifiSSID;
            m_WifiSSID = "";
            m_connectState = 3;
            HandlerMsg(Global.ss(R.string.wufalianjie) + failSSID);
            }
        }).start();
    }

    /**
     * Already connected to this IP: a test-mode client resumes the parked task at once, while a
     * real box gets SendTestLed and the task waits for case 315. Otherwise the old client is
     * closed, 100 ms pass, and a new client connects; the result arrives as 7003 or 7004.
     */
    void DoConnect(String IP) {
        if (client != null) {
            if (this.IsConnectOk(IP)) {
                System.out.println("Has alread connect " + IP);
                showMess(Global.ss(R.string.yilianjie));
                if(m_delayTask > 0 && client != null && client.ledinfo.ver != 0 && client.IsTestMode()){
                    DoTaskDelay();
                    return;
                }
                client.SendTestLed();
                return;
            }
            client.Close();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        client = new ClientThread(this);
        m_connectState = 1;
        client.connect(IP, m_tcpPort);
    }

    /**
     * Reuses a client already connected through this AP; otherwise drops it and joins the hotspot
     * through doConnectWifi.
     */
    void DoConnectAP(String APName) {
        showMess(Global.ss(R.string.zzlj));
        m_WifiSSID = APName;
        if (client != null) {
            if(client.IsConnected() && client.getAP().equals(APName)){
                System.out.println("Has alread connect " + APName);
                showMess(Global.ss(R.string.yilianjie));
                client.SendTestLed();
                return;
            }
            client.Close();
            client = null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        doConnectWifi();
    }

    boolean IsConnectOk(String ip) {
        if (this.client == null)
            return false;
        if (client.getIP().equals(ip) && client.IsConnected())
            return true;
        return false;
    }

    /**
     * Returns true at once when already on the SSID (compared in its quoted form). Otherwise
     * connects with the cipher type chosen from type and sleeps 2 s before reading the address, so
     * it blocks; in this class it is called only from the thread in doConnectWifi1.
     */
    public boolean StartWifiConnect(
            String ssid,
            String type,
            String Pwd){
        m_WifiConnected = false;
        this.m_WifiSSID = ssid;
        if(ssid == null || ssid.length() == 0) return false;
        WifiManager wm = getWifiManager();
        if (wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID().equals("\"" + ssid + "\"")) {
                return true;
            }
        }

        WifiConnect wc = new WifiConnect(wm);
        WifiConnect.WifiCipherType ct = wc.GetWifiType(type);

        if (ct == WifiConnect.WifiCipherType.WIFICIPHER_INVALID)
            return false;

        // Pwd is passed through as given; doConnectWifi1 passes an empty one.
        boolean ret = wc.Connect(ssid, Pwd, ct);
        if (ret){
            m_WifiConnectBeginTime = new Date().getTime();
            try {
                Thread.currentThread().sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GetWifiIP();
        }

        System.out.println("connect wifi " + ret + " " + ssid);
        return ret;
    }

    /**
     * True only when the client is connected to the selected row. An AP row matches on the
     * client's AP. Otherwise a row whose ip is the hotspot address or its SSID never matches, and
     * a LAN row needs the client's IP. Example: row ip and ap "MC100AP-x", client AP "" → false,
     * so DoTask connects first.
     */
    boolean CheckCurClient() {
        if (client == null)
            return false;
        if (m_selectLedIndex == -1 || m_selectLedIndex >= ledlist.size())
            return false;

        Map<String, Object> map = ledlist.get(m_selectLedIndex);
        String ip = map.get("ip").toString();
        String ap = map.get("ap").toString();
        if(ap.length() > 0) {
            if (client != null && client.getAP().equals(ap) && client.IsConnected()) {
                return true;
            }
        }
        // Reached for LAN rows, or for AP rows not matched above; those never count as connected
        // by IP.
        if(ip.equals(m_hotspotIP) || ip.equals(ap))return false;

        if (client.getIP().equals(ip) && client.IsConnected()) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param t 任务类型见 TASK_XXX
     */
    void DoTask(int t) {
        // Runs the task at once if the selected box is connected. Otherwise the task is parked in
        // m_delayTask: AP rows join the hotspot, LAN rows open a TCP connection, and case 315 or
        // DoConnect runs it later through DoTaskDelay.
        if (m_selectLedIndex == -1)
            return;

        if (CheckCurClient()) {
            DoTask2(t);
            return;
        }
        Map<String, Object> map = ledlist.get(m_selectLedIndex);
        String name = map.get("name").toString();
        String ip = map.get("ip").toString();
        String ap = map.get("ap").toString();
        String iptype = map.get("iptype").toString();

        if (iptype.equals("AP") && ap.length() > 0) {
            m_lastip = "";
            m_delayTask = t;
            DoConnectAP(ap);
        } else {
            // A connect in progress to the same IP only reports it; a connect to another IP is
            // abandoned first.
            if (m_connectState == 1) {
                if (m_lastip.equals(ip)) {
                    if (client != null) {
                        showMess(Global.ss(R.string.zzlj) + client.getIP());
                    }
                    return;
                }
                m_connectState = 0;
                if (client != null) {
                    client.Close();
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            m_lastip = ip;
            m_delayTask = t;

            // The test entry uses the test client instead of a new socket.
            if(ip.equals(TEST_IP) && name.equals(TEST_NAME)){
                client = testclient;
            }
            DoConnect(ip);
        }
    }

    /**
     * The positive answer reconnects through the AP and opens settings afterwards; the negative
     * answer shows a second notice whose only button also reconnects.
     */
    void CheckOldWifi1(String ResetSSID) {
        m_IsWarnWifi = true;
        m_WifiSSID = ResetSSID;
        new AlertDialog.Builder(this)
                .setMessage(Global.ss(R.string.sfyxdpsyndwifiwxwjysy))
                .setPositiveButton(Global.ss(R.string.shi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        m_delayTask = TASK_SET_UPLOAD;
                        DoConnectAP(m_WifiSSID);
                    }
                })
                .setNegativeButton(Global.ss(R.string.fou), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CheckOldWifi2();
                    }
                })
                .show();
    }

    void CheckOldWifi2(){
        new AlertDialog.Builder(this)
                .setMessage(Global.ss(R.string.jyydpjllsljsysjknzswfsw))
                .setPositiveButton(Global.ss(R.string.queding),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DoConnectAP(m_WifiSSID);
                    }
                })
                .show();
    }

    /**
     * Clears the slot before running so a task that has to park itself again can do so, and a
     * later 315 does not run it twice.
     */
    void DoTaskDelay() {
        if (m_delayTask != -1) {
            int t = m_delayTask;
            m_delayTask = -1;
            DoTask2(t);
        }
    }

    void DoTask2(int t) {
        switch (t) {
            case TASK_UPLOAD:
                StartUpload();
                break;
            // TASK_SET_UPLOAD opens the settings screen, the same as TASK_SET but without the
            // client check.
            case TASK_SET_UPLOAD:
                doSetLed();
                break;
            case TASK_SET:
                if (client != null)
                    doSetLed();
                break;
            case TASK_MGR:
                if (client != null)
                    doLedMgr();
                break;
            case TASK_HELLO:
                if (CheckCurClient()) {
                    showMess(Global.ss(R.string.kzcdjsb));
                    doHello();
                }
                break;
            case TASK_UPDATELED:
                if(CheckCurClient()){
                    startUpdate();
                }
                break;
        }
    }

    // start upload
    void StartUpload() {
        // Sends to the connected box.
        StartUpload(null,false);
    }

    //destdir为null时上传到屏，否则导出到destdir；iszip = true时打包成一个文件
    void StartUpload(String destdir, boolean iszip) {
        // Needs an existing program folder. The first call builds uploadlist in a fresh tmp_upload
        // folder; later calls reuse it and only retarget the box folder. A box upload then sends
        // the first file and onFileSendEnd chains the rest; an export copies or zips the list on a
        // worker thread and finishes with Msg_SaveEnd.
        String outdir = destdir;
        String srcDir = "";
        if (m_curMcvDir == null || m_curMcvDir.length() == 0) {
            showMess(Global.ss(R.string.myxyscdjm));
            return;
        }
        srcDir = m_curMcvDir;
        if (!McFileUtils.IsExists(srcDir)) {
            showMess(Global.ss(R.string.sgjmwjjff));
            return;
        }
        m_uploadMcv = srcDir;

        // A test-mode client only fills the progress bar; nothing is sent.
        if (client != null && client.IsTestMode()) {
            progressBar1.setVisibility(View.VISIBLE);
            progressBar1.setProgress(progressBar1.getMax());
            return;
        }
        // Without an accepted password the upload is parked in m_afterLogin and resumed by
        // Msg_Login.
        if (client != null && !client.IsPwdOk()) {// 需要密码登录
            m_afterLogin = TASK_UPLOAD;
            doLogin();
            return;
        }
        String mcvDestName = Mcv.getMcvNameByPath(srcDir);

        // Outside edit-all mode the box slot rotates through mcv1 to mcv5 from the last digit of
        // the box's current program. Example: "mcv3" gives mcv4, "mcv5" wraps to mcv1, and an
        // empty name gives mcv1; any character that does not give 0 to 4 ends up as mcv1.
        if(!Global.m_IsEditAll) {
            String oldmcv = "";
            if (client != null)
                oldmcv = client.ledinfo.szMcv;
            int no = 0;
            if (oldmcv.length() > 0) {
                no = oldmcv.charAt(oldmcv.length() - 1) - '0';
            }
            if (no < 0)
                no = 0;
            no += 1;
            if (no > 5)
                no = 1;
            StringBuffer sm = new StringBuffer();
            sm.append("mcv");
            sm.append(no);

            mcvDestName = sm.toString();
        }

        // Clears the target slot on the box before new files arrive.
        if(client != null && !Global.m_IsEditAll) {
            client.SendDelMcv(mcvDestName);
        }

        if(m_uploadSrcMcv.length() == 0){
            //第一次打包清空临时目录
            m_uploadDestMcv = mcvDestName;
            String tmpdir = Global.mcpath + "tmp_upload";
            if(McFileUtils.IsExists(tmpdir)) McFileUtils.delDir(tmpdir);
            if(!McFileUtils.CheckDir(tmpdir)) return;

            srcDir = McFileUtils.pather(srcDir);
            tmpdir = McFileUtils.pather(tmpdir);

            int tw = MCV_STDWIDTH;
            int th = MCV_STDHEIGHT;

            // While the box config is still loading (state 1), waits up to five times 30 ms for it
            // to reach state 3.
            if(client != null && client.m_ledconfigState == 1){
                //配置未完成，等会
                sa.ps("d9:wait config.");
                for(int i=0;i<5;i++) {
                    try {
                        Thread.currentThread().sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (client.m_ledconfigState == 3){
                        sa.ps("d9:wait conifg ok.");
                        break;
                    }
                }
            }

            // Boxes above version 2500 that use automatic size 0 or 2, rotation or sync keep the
            // program's own screen size from mcv.xml. Other box uploads take the box's size from
            // its LED config or its info. Exports without such a client keep 640x360.
            if(client != null && client.ledinfo.ver > 2500 &&
                    (client.getAutoSize() == 0 || client.getAutoSize() == 2
                    || client.m_rotset.rotmode != 0 || client.m_bindset.SyncMode != 0)) {
                String mcvxml = srcDir + "/mcv.xml";
                McvInfo mcinfo = Mcv.LoadMcvInfo(mcvxml);
                if(mcinfo != null){
                   tw = mcinfo.ScreenWidth;
                   th = mcinfo.ScreenHeight;
                }
                sa.ps("d9a: size=%d,%d", tw,th);
            }else if (destdir == null && client != null && client.ledinfo != null && client.ledinfo.width != 0) {
                if(client.m_LedConfig != null) {
                    tw = client.m_LedConfig.getScreenWidth();
                    th = client.m_LedConfig.getScreenHeight();
                }else{
                    tw = client.ledinfo.width;
                    th = client.ledinfo.height;
                }
            }

            if (!getUploadList(srcDir, tmpdir, mcvDestName, tw,th)) {
                showMess(Global.ss(R.string.zbscscxyc));
                return;
            }

            // Nothing left to send, for example when none of the listed files exist.
            if(uploadsize == 0){
                showMess(Global.ss(R.string.mzdxscdnr));
                return;
            }

            // Shares above 314572800 bytes (300 × 1048576) ask first; e.g. 400 MB shows 400.
            // Confirming stores the temp folder and calls this again, which takes the reuse branch
            // below.
            if(m_InShare && uploadsize > 314572800){
                long sz = (uploadsize / 1048576);
                String mess = String.format(Global.ss(R.string.jiemutaida),sz);
                final String uploaddir = tmpdir;
                new AlertDialog.Builder(this)
                        .setMessage(mess)
                        .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                m_uploadSrcMcv = uploaddir;
                                StartUpload(destdir, iszip);
                            }
                        })
                        .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                return;
            }

            m_uploadSrcMcv = tmpdir;
        }else{
            // Reuse branch: entries aimed at the old slot name move to the new one.
            for(int i=0;i<uploadlist.size();i++){
                if(uploadlist.get(i).destDir.equals(m_uploadDestMcv)){
                    uploadlist.get(i).destDir = mcvDestName;
                }
            }
            m_uploadDestMcv = mcvDestName;
            if(uploadsize == 0) {
                showMess(Global.ss(R.string.mzdxscdnr));
                return;
            }
        }

        // If the box is playing the target slot, it is told to play nothing first; onUploadEnd
        // switches it back once the files are in.
        if(destdir == null && client != null && client.ledinfo.szMcv.equals(mcvDestName)){
            client.SendMcv("");
        }

        lblrem.setText("");
        // Only the first file starts here; onFileSendEnd sends the rest and onTimer draws the
        // progress.
        if(destdir == null) {
            progressBar1.setVisibility(View.VISIBLE);
            setBtnUpload(false);
            showMess(Global.ss(R.string.kaishishangchuan));
            m_fileno = 0;
            TUploadFile ufile = uploadlist.get(m_fileno);
            System.out.println("START UPLOAD :" + ufile.destDir);
            if (!client.StartSendFile(ufile.sfile, ufile.newname, ufile.destDir)) {
                m_fileno = -1;
                setBtnUpload(true);
                showMess(Global.ss(R.string.scfxyyc));
                return;
            }
        }else{
            // A folder export recreates the target folder empty; a zip export writes straight to
            // the file path.
            if(!iszip) {
                if (McFileUtils.IsExists(destdir)) McFileUtils.delDir(destdir);
                if(!McFileUtils.CheckDir(destdir)){
                    showMess(Global.ss(R.string.wufadaochujiemu));
                    return;
                }
                outdir = McFileUtils.pather(destdir);
            }

            showMess(Global.ss(R.string.qingshaohou));
            m_SaveProgressMess = "";

            final String dir = outdir;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean IsOk = true;
                    // The archive uses the box names from uploadlist, given to ZipUtils as a
                    // path-to-name map; the map is static in ZipUtils, so it is cleared again
                    // after zipping. An existing archive is deleted first.
                    if(iszip){
                        String f0 = McFileUtils.unpather(dir);
                        File file0 = new File(f0);
                        if(file0.exists())file0.delete();
                        try {
                            Map<String,String> map = new HashMap<String,String>();
                            List<File> flist = new ArrayList<File>();
                            for(int i=0;i<uploadlist.size();i++){
                                TUploadFile ufile = uploadlist.get(i);
                                File file1 = new File(ufile.sfile);
                                map.put(file1.getPath(), ufile.newname);
                                flist.add(file1);
                            }

                            ZipUtils.setZipRename(map);
                            ZipUtils.zipFiles(flist, file0);
                            ZipUtils.setZipRename(null);
                        } catch (IOException e) {
                            IsOk = false;
                            e.printStackTrace();
                        }
                    }else{
                        // Progress is an integer percent of uploadsize; e.g. 30 MB of 120 MB gives
                        // 25, then 0.25.
                        long sendlen = 0;
                        for (int i = 0; i < uploadlist.size(); i++) {
                            TUploadFile ufile = uploadlist.get(i);
                            String dir0 = dir + ufile.newname;
                            McFileUtils.copyFile(ufile.sfile, dir0);
                            sendlen += McFileUtils.getFileSize(ufile.sfile);
                            m_SaveProgress = (float)(sendlen * 100 / uploadsize) * 0.01f;
                            if(iszip) m_SaveProgress = m_SaveProgress * 0.7f;
                            HandlerMsg(Msg_SaveProgress);
                        }
                    }
                    // arg1 0 tells Msg_SaveEnd the export succeeded, 1 that zipping failed.
                    HandlerMsg(Msg_SaveEnd, IsOk ? 0 : 1);
                }
            }).start();
        }
    }

    /**
     * Queues one media file and returns the name to write back into the program. With a rename
     * map, the same name from the same source is queued once, and the same name from another
     * source gets a counter; e.g. a second "a.jpg" becomes "a_1.jpg". A null map (used for music)
     * skips both checks. The path is resolved against srcDir, and addUploadFile drops files that
     * do not exist.
     */
    private String addUploadList(String filename, String srcDir,String destDir,Mcv.McvObj obj,Map<String,String> map){
        String newName = McFileUtils.GetFileName(filename);
        String oldfile = null;
        if(map != null) oldfile = map.get(newName);
        if(oldfile != null){
            if(oldfile.equals(filename)){
                return newName;
            }else{
                //同名不同文件时改名
                String ext = McFileUtils.GetFileExt(newName);
                fid++;
                newName = String.format("%s_%d.%s", McFileUtils.GetFileMain(newName),fid,ext);
            }
        }
        filename = McFileUtils.getMediaFile(filename, srcDir);
        String destfile = srcDir + newName;
        addUploadFile(filename,newName,destDir,obj);
        if(map != null) map.put(newName,filename);
        return newName;
    }

    /**
     * Loads mcv.xml, resizes it to the target size and walks every page: border images, object
     * sources (one level of sub-items, images only), clock images and animation frames, then the
     * music box. File names in the program are replaced by their box names, the program is saved
     * to the temp folder, mcv.xml and icon.jpg are queued last, oversized images are shrunk, and
     * uploadsize is summed. Returns false only if mcv.xml cannot be loaded.
     */
    boolean getUploadList(String srcDir, String destDir, String mcvDestName, int stdwidth, int stdheight) {
        srcDir = McFileUtils.pather(srcDir);
        String mcv1 = srcDir + "mcv.xml";

        sa.ps("d9c: size=%d,%d", stdwidth,stdheight);

        // m_curMcvName is reset here and set from the loaded program, so DoShare and others see
        // the name of the package just built.
        uploadlist.clear();
        uploadsize = 0;
        m_curMcvName = "";
        destDir = McFileUtils.pather(destDir);

        Mcv mcv = Mcv.LoadMcvFromXml(mcv1);
        if (mcv == null)
            return false;

        m_curMcvName = mcv.Name;

        // A width of 0 skips both the resize and the downscaling pass below.
        if(stdwidth != 0) mcv.Resize(stdwidth, stdheight, destDir);
        fid = 0;
        // One map per package, so the same file used by several objects is sent once.
        Map<String,String> aplist_rename = new HashMap<String,String>();
        for (int i = 0; i < mcv.PageList.size(); i++) {
            Mcv.McvPage page = mcv.PageList.get(i);
            if(page.borderWidth > 0 && page.borderImg.length() > 0){
                page.borderImg = addUploadList(page.borderImg, srcDir, mcvDestName, null, aplist_rename);
            }
            for (int j = 0; j < page.objlist.size(); j++) {
                Mcv.McvObj obj = page.objlist.get(j);
                String name = obj.Name;
                int tc = obj.getSrcCount();
                for(int k=0;k<tc;k++){
                    Mcv.McvSrc src = obj.getSrcItem(k);
                    // Sub-items are queued only when their type is image; other sub-item types
                    // keep their file names.
                    if(src.getSubCount() > 0){
                        for(int m=0;m<src.getSubCount();m++){
                            Mcv.McvSrc src2 = src.getSubItem(m);
                            Mcv.TSrcType tp = src2.getSrcType();
                            if(tp == Mcv.TSrcType.src_img){
                                String fn = src2.getSrcFile();
                                if(fn != null) src2.setSrcFile(addUploadList(fn, srcDir, mcvDestName, obj, aplist_rename));
                            }
                        }
                    }else{
                        String fn = src.getSrcFile();
                        if(fn != null) src.setSrcFile(addUploadList(fn, srcDir, mcvDestName, obj, aplist_rename));
                    }
                }

                // Clock boxes keep four image files outside their source list.
                if (obj.objtype.equals("McClockBox")) {
                    Mcv.McvClockBox box = (Mcv.McvClockBox) obj;
                    box.imgback = addUploadList(box.imgback, srcDir, mcvDestName, obj, aplist_rename);
                    box.imghour = addUploadList(box.imghour, srcDir, mcvDestName, obj, aplist_rename);
                    box.imgmin = addUploadList(box.imgmin, srcDir, mcvDestName, obj, aplist_rename);
                    box.imgsec = addUploadList(box.imgsec, srcDir, mcvDestName, obj, aplist_rename);
                }
                if(obj.ani != null){
                    for(int k=0;k<obj.ani.getFrameCount();k++){
                        String img = obj.ani.getFrame(k).imgfile;
                        if(img == null || img.length() == 0) continue;
                        img = addUploadList(img, srcDir, mcvDestName, obj, aplist_rename);
                        obj.ani.getFrame(k).imgfile = img;
                    }
                }
            }
        }

        //处理音乐
        if(Mcv.getMusicBox() != null && Mcv.getMusicBox().getSrcCount() > 0){
            // Music files are queued without the rename map, so their names are not checked
            // against the images.
            for(int i=0;i<Mcv.getMusicBox().getSrcCount();i++){
                String fn = Mcv.getMusicBox().getSrcItem(i).getSrcFile();
                if(fn != null) addUploadList(fn, srcDir, mcvDestName, Mcv.getMusicBox(), null);
            }
        }

        // Saved with the rewritten names; the two files queued here have no object, so the pass
        // below skips them.
        String mcv2 = destDir + "mcv.xml";
        mcv.Save(mcv2, true);
        addUploadFile(mcv2, null, mcvDestName, null);
        addUploadFile(srcDir + "icon.jpg", null, mcvDestName, null);

        //缩小比显示区域大很多的图片
        int k;
        boolean changed = false;
        k = 0;
        String sfile;
        // Shrinks images of non-text objects whose width and height are both more than twice the
        // object's, to twice the object size on the limiting side. Example: a 4000x3000 image in a
        // 400x200 box: 4000·200 is not above 3000·400, so the height rules: hs = 400 and ws =
        // 400·4000/3000 = 533.
        if(stdwidth != 0) {
            for (int i = 0; i < uploadlist.size(); i++) {
                Mcv.McvObj obj = uploadlist.get(i).obj;
                int ws, hs;
                ws = 0;
                hs = 0;
                if (obj == null)
                    continue;
                if (obj.objtype.equals("McTextBox"))
                    continue;

                sfile = uploadlist.get(i).sfile;
                String ext = McFileUtils.GetFileExt(sfile);
                // Only these three extensions are handled, so the save below always takes the JPEG
                // branch.
                if (ext.equals("bmp") || ext.equals("jpg") || ext.equals("dat")) {
                    BitmapFactory.Options bo = BmpUtils.getBmpInfo(sfile);
                    //只处理宽高都超过显示区域两倍的图片
                    if (bo != null && bo.outWidth > obj.width * 2 && bo.outHeight > obj.height * 2) {
                        if (bo.outWidth * obj.height > bo.outHeight * obj.width) {
                            //按宽度
                            ws = obj.width * 2;
                            hs = obj.width * 2 * bo.outHeight / bo.outWidth;
                        } else {
                            //按高度
                            hs = obj.height * 2;
                            ws = obj.height * 2 * bo.outWidth / bo.outHeight;
                        }
                        Bitmap bmp = null;

                        //有裁剪的图片，用原图来裁剪
                        if (obj.editmode.indexOf("crop;") >= 0 && obj.editmode.indexOf("resize;") >= 0) {
                            Mcv.McvImageBox box = (Mcv.McvImageBox) obj;
                            Rect rt = new Rect();
                            int dx = obj.width;
                            int dy = obj.height;
                            int sw = bo.outWidth;
                            int sh = bo.outHeight;
                            Bitmap bittmp = null;
                            bittmp = Mcv.LoadImage(sfile, 0, dx, dy, false);
                            if(bittmp == null) continue;
                            int nbw = bittmp.getWidth();
                            int nbh = bittmp.getHeight();
                            Mcv.getCropSrcRect(nbw,nbh, rt, dx, dy, box.m_srcdx, box.m_srcdy, box.m_srcscale);
                            if(bittmp == null) continue;

                            // Scale from the fitted preview back to the original; when the crop is
                            // under 2048 pixels both ways in original pixels, the original is
                            // loaded and the rectangle scaled up, otherwise the cut comes from the
                            // preview.
                            float fkx1 = (float) sw / nbw;
                            float fky1 = (float) sh / nbh;
                            //裁剪区域不太大时从原图裁剪
                            if(rt.width() * fkx1 < 2048 && rt.height() * fky1 < 2048){
                                bittmp.recycle();
                                bittmp = BmpUtils.LoadBmp(sfile);
                                rt.left *= fkx1;
                                rt.top *= fky1;
                                rt.right *= fkx1;
                                rt.bottom *= fky1;
                            }

                            System.out.println("rt=" + rt.toString() + " fkx=" + fkx1 + " fky=" + fky1);
                            bmp = BmpUtils.cutBitmap(bittmp, rt);
                            bittmp.recycle();

                            // A successful cut marks the program as changed, so mcv.xml is saved
                            // again further down.
                            if (bmp != null) {
                                changed = true;
                                box.m_srcscale = 1.0f;
                                box.m_srcdx = 0.0f;
                                box.m_srcdy = 0.0f;
                                box.scaletype = 0;
                            }
                        }

                        // No crop cut: load the file already scaled to the target size.
                        if (bmp == null) {
                            bmp = BmpUtils.LoadBmpScale(sfile, ws, hs);
                        }

                        if(bmp != null){
                            // Files outside the temp folder get a new name tmp_mcv_k there, so the
                            // user's source is left as it is; newname is unchanged, so the name on
                            // the box stays the same.
                            if(!McFileUtils.GetFilePath(sfile).equals(destDir)){
                                k++;
                                sfile = destDir + String.format("tmp_mcv_%d.%s",k,ext);
                            }
                            // The entry is pointed at the new file only if saving worked.
                            if(BmpUtils.saveBitmap(bmp,sfile,ext.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)){
                                uploadlist.get(i).sfile = sfile;
                            }
                            bmp.recycle();
                        }
                    }
                }
            }
        }
        System.gc();

        long fsize;
        // Saves the crop resets made above into the same mcv.xml, which is already in uploadlist.
        if(changed){
            mcv.Save(mcv2, true);
        }

        //获取文件长度
        uploadsize = 0;
        // uploadsize is the byte total that the progress bars and the 300 MB share limit work
        // from.
        for(int i=0;i<uploadlist.size();i++){
            sfile = uploadlist.get(i).sfile;
            File f1 = new File(sfile);
            if(!f1.exists() || !f1.isFile()){
                System.out.println("Found Bad File ! " + sfile);
                uploadlist.remove(i);
            }
            fsize = f1.length();
            uploadsize += fsize;
        }

        return true;
    }

    /**
     * A missing source is dropped silently; a null newname keeps the source file name.
     */
    void addUploadFile(String sfile, String newname, String destDir, Mcv.McvObj obj) {
        if(!McFileUtils.IsExists(sfile)) {
            return;
        }
        TUploadFile ufile = new TUploadFile();
        ufile.sfile = sfile;
        ufile.destDir = destDir;
        if(newname == null){
            newname = McFileUtils.GetFileName(sfile);
        }
        ufile.newname = newname;
        ufile.obj = obj;
        uploadlist.add(ufile);
    }

    /**
     * Only resets the index; the next onFileSendEnd then returns at once, and the client is not
     * told to stop.
     */
    void StopUpload() {
        m_fileno = -1;
    }

    // 是否正在上传
    boolean IsUploading() {
        // True while m_fileno points at a file.
        if (m_fileno >= 0)
            return true;
        return false;
    }

    /**
     * Runs on the main thread for each tick: enables home after 2 s, drives the automatic search,
     * broadcasts cmd 4003 in later rounds, and draws upload progress.
     */
    void onTimer() {
        long now = new Date().getTime();
        long d = now - m_beginTick;

        // Home stays disabled for the first 2000 ms after onCreate, outside settings mode.
        if(!m_isSetUI) {
            if (!btnHome.isEnabled() && d > 2000) {
                btnHome.setEnabled(true);
            }
        }

        //搜索屏
        if((searchCount < 2 || ledlist.size() == 0) && now - this.lastSearchTick > 5000){
            // Reached at most every 5 s while fewer than two rounds ran or the list is empty.
            // Round 1 runs on the first tick, since lastSearchTick starts at 0; round 2 also adds
            // scanned hotspots and shows the spinner if the list is still empty; round 3 searches
            // again; round 4 gives up with a message. stopSearch sets 10, so no round starts.
            if(searchCount < 4){
                searchCount++;
                if(searchCount == 2) {
                    addMC100AP();
                    if (ledlist.size() == 0 && !m_InSendLP && !m_InLP) {
                        m_pWaiting.show();
                    }
                }

                if(searchCount == 4){
                    m_InShowLed = false;
                    m_pWaiting.hide();
                    ShowMsgBox(Global.ss(R.string.mzdledpqqrtykjbynztygwlz));
                    return;
                }
                if(searchCount <= 4){
                    doSearchLed();
                }
            }
        }

        // From round 3 on, including the value 10 set by stopSearch, cmd 4003 is broadcast on
        // every tick.
        if(this.searchCount >= 3){
            sa.ps("d9:4003 a!!");
            udp.broad(m_udpPort, "cmd=4003");
        }


        // Percent of bytes sent, scaled to the bar. The label shows the file name, and once a
        // million bytes have gone it also shows whole millions, e.g. 2500000 sent shows 2.
        if (m_fileno >= 0 && uploadsize > 0) {
            long sendlen = client.getSendLen();
            long v = sendlen * 100 / uploadsize; // 百分比

            int m = (int) (0.01f * (float) v * progressBar1.getMax());
            progressBar1.setProgress(m);
            if (client.getSendFile().length() == 0) {
                this.lblrem.setText("");
            } else {
                int sm = (int) (sendlen / 1000000);

                if (sm == 0) {
                    StringBuilder mess = new StringBuilder();
                    mess.append(Global.ss(R.string.zhengzaishangchuan));
                    mess.append(McFileUtils.GetFileName(client.getSendFile()));
                    this.lblrem.setText(mess.toString());
                } else {
                    String sz = String.format(Global.ss(R.string.zzscsdm), McFileUtils.GetFileName(client.getSendFile()), sm);

                    this.lblrem.setText(sz);
                }
            }
        }
    }

    /**
     * If the box is playing the target slot, it is told to play nothing and then the new package;
     * in every case it is told to play the slot just filled. A client joined through a box
     * hotspot, with a home network known, gets an extra hint.
     */
    void onUploadEnd(String mess) {
        if(this.m_uploadDestMcv.length() > 0){
            if(this.client.ledinfo.szMcv.equals(this.m_uploadDestMcv)){
                this.client.SendMcv("");
            }
            this.client.SendMcv(this.m_uploadDestMcv);
        }
        lblMess.setText(mess);
        progressBar1.setVisibility(View.INVISIBLE);
        lblrem.setText("");

        if (client != null && client.getAP().indexOf("MC100AP") == 0 && m_OldWifiAP.length() > 0) {
            lblrem.setText(Global.ss(R.string.zhdgpjxszrtsyndwifiw));
        }

        setBtnUpload(true);
    }

    /**
     * true restores the idle state: upload and LP enabled, stop hidden; false is the uploading
     * state.
     */
    void setBtnUpload(boolean isupload) {
        if (isupload) {
            btnStopUpload.setVisibility(View.GONE);
        } else {
            btnStopUpload.setVisibility(View.VISIBLE);
        }
        btnUpload.setEnabled(isupload);
        if(this.btnSendLP != null) btnSendLP.setEnabled(isupload);
    }

    /**
     * Loads a program from src, resizes it and saves it to dest; false when the file cannot be
     * opened or parsed.
     */
    boolean resizeMcvXml(String src, String dest, int width, int height) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(src);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        Mcv mcv;
        try {
            mcv = Mcv.LoadMcvFromXml(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            showMess(Global.ss(R.string.wenjiancaozuoyichang));
            return false;
        }

        mcv.Resize(width, height);
        mcv.Save(dest, true);
        return true;
    }

    /**
     * Drops any parked task, tells the client to clear its current send and resets m_fileno so
     * onFileSendEnd stops chaining.
     */
    void stopUpload() {
        if (m_delayTask != 0) {
            m_delayTask = -1;
        }
        if (client != null)
            client.clearSendFile();
        m_fileno = -1;
        this.ShowMsgBox(Global.ss(R.string.yiquxiaoshangchuan));
        setBtnUpload(true);
    }

    /**
     * Refuses while a connection is in progress; connects first through DoTask(TASK_SET), which
     * calls back here; asks for login through m_afterLogin. Then requests time, USB play and card
     * settings; without an LED config it requests one and lets case 322 reopen this. Otherwise it
     * opens LedSetActivity, whose result is handled in onActivityResult.
     */
    void doSetLed() {
        if (m_connectState == 1) {
            showMess(Global.ss(R.string.zzljsh));
            return;
        }
        if (!CheckCurClient()) {
            DoTask(TASK_SET);
            return;
        }
        if (client == null)
            return;

        if (client != null && !client.IsPwdOk()) {// 需要密码登录
            m_afterLogin = TASK_SET;
            doLogin();
            return;
        }

        // These requests go out on every call, also when the method stops to wait for the LED
        // config.
        client.SendGetTime();
        client.sendGetPlayUSB();
        client.sendGetCardSet();

        if (client.m_LedConfig == null) {
            m_nextaction = 1;
            client.SendGetLedConfig();
            return;
        }

        // The AP extra is added only for a client joined through a "MC100AP" network.
        Intent intent = new Intent(this, LedSetActivity.class);
        intent.putExtra("ledname", client.ledinfo.szName);
        intent.putExtra("ver",client.ledinfo.ver);
        intent.putExtra("ssid", m_OldWifiAP);
        intent.putExtra("size", client.ledinfo.diskspace);

        if (client.getAP().length() > 0) {
            if (client.getAP().indexOf("MC100AP") == 0) {
                intent.putExtra("ap", client.getAP());
            }
        }
        isNeedReboot = false;
        m_InSetting = true;
        this.startActivityForResult(intent, ACTION_SETLED);

        btnSetting.setEnabled(true);
        if (btnLedMgr != null) {
            btnLedMgr.setEnabled(true);
        }
    }

    /**
     * Same gating as doSetLed with TASK_MGR, then runs the action chosen in showLedMgr: the
     * program manager screen, a raw command through SendCmd, sync setup, reboot, or HDMI input.
     * The two HDMI actions first check that the box has an HDMI input.
     */
    void doLedMgr(){
        if (m_connectState == 1) {
            showMess(Global.ss(R.string.zzljsh));
            return;
        }
        if (!CheckCurClient()) {
            DoTask(TASK_MGR);
            return;
        }

        if (client == null)
            return;

        if (client != null && !client.IsPwdOk()) {// 需要密码登录
            m_afterLogin = TASK_MGR;
            doLogin();
            return;
        }

        if(this.m_ledMgrAction == TMgrAction.jiemuguanli) {
            Intent mainIntent = new Intent(this, McvMgrActivity.class);
            startActivity(mainIntent);
            btnSetting.setEnabled(true);
            btnLedMgr.setEnabled(true);
        }else if(this.m_ledMgrAction == TMgrAction.zantingbofang){
            client.SendCmd(131,0,0,0,0);
        }else if(this.m_ledMgrAction == TMgrAction.jixubofang){
            client.SendCmd(132,0,0,0,0);
        }else if(this.m_ledMgrAction == TMgrAction.guanbigaiping){
            client.SendCmd(121,0,0,0,0);
        }else if(this.m_ledMgrAction == TMgrAction.dakaigaiping){
            client.SendCmd(120,0,0,0,0);
        }else if(this.m_ledMgrAction == TMgrAction.duopingtongbo){
            dosetSame();
        }else if(this.m_ledMgrAction == TMgrAction.chongqigaiping){
            client.Reboot();
        }else if(this.m_ledMgrAction == TMgrAction.qiehuandaohdmiin){
            if(!client.HasHdmiIn()){
                sa.ShowMsgBox(this,Global.ss(R.string.bzchdmiin));
                return;
            }
            client.sendHDMI_IN(101);
        }else if(this.m_ledMgrAction == TMgrAction.tinzhihdmiin){
            if(!client.HasHdmiIn()){
                sa.ShowMsgBox(this,Global.ss(R.string.bzchdmiin));
                return;
            }
            client.sendHDMI_IN(102);
        }
    }

    /**
     * Only acts when the name changed: tells the client which reply to wait for, sends the name,
     * remembers it for the box's AP and renames the selected row.
     */
    void setLedName(String ledname){
        if (!ledname.equals(client.ledinfo.szName)) {
            client.setWaitSmMsg(316);
            client.SendSetLedName(ledname);
            this.AddApList(client.getAP(), ledname);
            if (m_selectLedIndex >= 0) {
                ledlist.get(m_selectLedIndex).put("name", ledname);
                data1.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only for a client joined through an AP, and only when the new SSID differs; the change needs
     * a reboot, which uploadSetting offers.
     */
    void setWifiAP(String ssid){
        //update ap
        if(ssid != null && ssid.length() > 0){
            if(client.getAP().length() > 0){
                if(!ssid.equals(client.getAP())){
                    client.setWaitSmMsg(355);
                    client.SendWifiAP(ssid,"");
                    isNeedReboot = true;
                }
            }
        }
    }

    /**
     * Sends Wi-Fi settings to the box and always marks a reboot as needed.
     */
    void setWifi(String ssid, String pwd, String type){
        isNeedReboot = true;
        client.setWaitSmMsg(306);
        client.SendWifiSet(ssid,pwd,type);
    }

    /**
     * Sends the USB play settings kept in LedSetActivity's static fields.
     */
    void setPlayUSB(){
        client.setWaitSmMsg(356);
        client.SendPlayUSB(
                LedSetActivity.m_usbmode,
                LedSetActivity.m_usbstyle,
                LedSetActivity.m_usbtext,
                LedSetActivity.m_usbCheckFile);

    }

    /**
     * Sends the phone's current time; the toast shows it as yyyy-MM-dd HH:mm:ss.
     */
    void setTime() {
        Date now = new Date(); //获取当前时间
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String snow = format1.format(now);
        client.SendSetTime(now);

        Toast.makeText(this, Global.ss(R.string.yifasong) + snow, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after the settings screen returns OK. A time change is sent on its own: the client is
     * marked to reconnect and nothing else is done. Otherwise a needed reboot is offered and
     * config and card settings are fetched again.
     */
    void uploadSetting(Intent data) {
        if (client == null)
            return;

        if (LedSetActivity.tag_time == 1) {
            setTime();
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            client.IsNeedReconnect = true;
            HandlerMsg(Global.ss(R.string.gpljydk));
            return;
        }

        if (isNeedReboot) {
            isNeedReboot = false;
            HandlerMsg(MSG_SetReboot, Global.ss(R.string.szfscgxyzq));       //设置成功，需要重启屏
        }

        client.SendGetLedConfig();       // 再取一次配置，查看设置是否成功
        client.sendGetCardSet();
    }

    /**
     * The scan runs in the background; its results are read by the next addMC100AP.
     */
    void ScanWifi(){
        boolean ret = getWifiManager().startScan();
        if(!ret){
            System.out.println("not scan wifi!");
        }
    }

    /**
     * On confirm, the selected row is removed and the selection clamped, a rescan is requested,
     * the box is told to reboot and the client closed after 200 ms; with no rows left the activity
     * finishes.
     */
    void CheckReboot() {
        new AlertDialog.Builder(this)
                .setMessage(Global.ss(R.string.szcgxyzqgpcnsxsfzq))
                .setPositiveButton(Global.ss(R.string.zhongqi), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (m_selectLedIndex >= 0) {
                            ledlist.remove(m_selectLedIndex);
                            if (m_selectLedIndex >= ledlist.size()) m_selectLedIndex = ledlist.size() - 1;
                            data1.notifyDataSetChanged();
                        }

                        m_IsNeedScanWifi = true;

                        if (client != null) {
                            client.Reboot();
                            try {
                                Thread.currentThread().sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            client.Close();
                            client = null;
                            ShowMsgBox(Global.ss(R.string.yzqshqzxcz));
                        }
                        if (ledlist.size() == 0) {
                            try {
                                Thread.currentThread().sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }
                })
                .setNegativeButton(Global.ss(R.string.quxiao),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
    }

    /**
     * The settings result clears m_InSetting whatever the result code, so case 322 may open
     * settings again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACTION_SETLED) {
            m_InSetting = false;
            if (resultCode == RESULT_OK) {
                uploadSetting(data);
            }
        }

        // An OK result for request 2000 only shows a notice.
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                new AlertDialog.Builder(this)
                        .setMessage(Global.ss(R.string.gxbyxzqxzggpjxsj))
                        .setPositiveButton(Global.ss(R.string.queding), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * searchCount 10 is past every threshold in onTimer, so no further rounds start; the cmd 4003
     * broadcast there still goes on.
     */
    void stopSearch() {
        m_InShowLed = false;
        searchCount = 10;
        m_pWaiting.hide();
    }

    /**
     * Identifies the selected box. An AP row without a matching connection connects first with
     * TASK_HELLO. A matching connection supplies name, IP, id and version. Boxes tagged
     * "mc100_1986", or with versions 1 to 1986, are sent direct UDP through doHelloRed; others get
     * a cmd 1007 broadcast with name, ip and mcid.
     */
    void doHello() {
        if (udp != null) {
            String ip = "", name = "";
            String mcid = "";
            String mc100 = "";
            if (m_selectLedIndex >= 0) {
                Map<String, Object> map = ledlist.get(m_selectLedIndex);
                name = map.get("name").toString();
                ip = map.get("ip").toString();
                String iptype = map.get("iptype").toString();
                String ap = map.get("ap").toString();
                if(map.get("mc100type") != null) mc100 = map.get("mc100type").toString();
                if (iptype.equals("AP") && ap.length() > 0) {
                    if (!CheckCurClient()) {
                        DoTask(TASK_HELLO);
                        return;
                    }
                }
            }
            //如果有连接，以此为准
            int ver = 0;
            if (client != null) {
                if(CheckCurClient()) {
                    mcid = String.valueOf(client.ledinfo.mcid).trim();
                    name = client.ledinfo.szName;
                    ip = client.getIP();
                    ver = client.ledinfo.ver;
                }
            }
            // && binds tighter than ||, so this is: tagged "mc100_1986", or version non-zero and
            // at most 1986.
            if(ip != null && ip.length() > 0 && (mc100.equals("mc100_1986") || ver != 0 && ver <= 1986)) {
                doHelloRed(ip);
                return;
            }
            String cmd = String
                    .format("cmd=1007;name=%s;ip=%s;mcid=%s",
                            name, ip, mcid);
            udp.broad(m_udpPort, cmd);
        }
    }
    /**
     * 发送UDP信息
     */
    public void sendUDP(String ip, String s){
        // Sends to m_redPort, the port doHelloRed uses.
        sendUDP(ip, m_redPort, s.getBytes(), s.getBytes().length, 0);
    }
    /**
     * 发送UDP信息
     */
    public void sendUDP(String ip,int port,String s){
        sendUDP(ip, port, s.getBytes(), s.getBytes().length, 0);
    }
    /**
     * 发送UDP信息
     * @param buff 要发送数据
     * @param len 长度
     * @param wait 停顿毫秒
     */
    public void sendUDP(String ip,int port,byte[] buff,int len,int wait){
        // Does nothing without a socket or address. With wait > 0 it then blocks the caller,
        // checking the clock every 20 ms for at most 1000 rounds, until wait ms have passed.
        long beg;
        if(udp == null || ip.length() == 0) return;
        udp.send(ip, port, buff, len);
        if(wait <= 0) return;
        beg = new Date().getTime();
        for(int i=0;i<1000;i++){
            if(new Date().getTime() - beg > wait)break;
            try {
                Thread.currentThread().sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps on a new thread, then posts the empty message msg.
     */
    void delaymsg(int mtime, final int msg){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(mtime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(msg);
            }
        }).start();
    }
    /**
     * 让指定的屏显示红色
     */
    void doHelloRed(final String ip){
        // Sends "HardStart", waits 150 ms on the calling thread, sends "Paint,Red", and sends
        // "HardEnd" 3000 ms later through the handler.
        sendUDP(ip, "HardStart");
        try {
            Thread.currentThread().sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendUDP(ip, "Paint,Red");
        delaymsg(3500, MSG_HelloStop);
        sa.ShowMsgBox(this, "你应该看到此屏变红色");
        if(handler != null){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    sendUDP(ip, "HardEnd");
                }
            }, 3000);
        }
    }
    /**
     * 广播识别所有屏
     */
    void doHelloAll(){
        // Broadcast with mode=1, without naming a box.
        if (udp != null) {
            String cmd = String.format(
                    "cmd=1007;mode=1");
            udp.broad(m_udpPort, cmd);
        }
    }

    /**
     * Called on each selection: clears the update message, shows the box version only when the
     * selection is the connected box, and sets the status text for the row type; LAN rows clear it
     * unless searchIP asked to keep it once.
     */
    void RefreshCurItem(boolean isSelByHand) {
        if (m_selectLedIndex < 0 || m_selectLedIndex >= ledlist.size())
            return;
        Map<String, Object> map = ledlist.get(m_selectLedIndex);
        String name = map.get("name").toString();
        String ip = map.get("ip").toString();
        String ap = map.get("ap").toString();
        String iptype = map.get("iptype").toString();
        System.out.println("select " + ip);

        this.showUpdateMess("");

        if (CheckCurClient()) {
            lblver0.setText(Global.ss(R.string.dqdpbb) + client.ledinfo.ver);
        }else{
            this.lblver0.setText("");
        }

        // Rows with a socket address: LAN rows, or AP rows without an SSID.
        if (!iptype.equals("AP") || ap.length() == 0) {// 是建立SOCKET的设备
            btnHello.setVisibility(View.VISIBLE);
            if(!this.m_IsNoClearMess) showMess("");
            else this.m_IsNoClearMess = false;
        }else{
            if (name.length() == 0) {
                showMess(Global.ss(R.string.gpknsxpxyzcssz));
            } else {
                if(m_OldWifiAP.length() > 0){
                    showMess(Global.ss(R.string.zhrzkpsynwifiqdjsz));
                }else{
                    showMess("");
                }
            }
            btnHello.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the client, stops the search and switches the phone to a saved network with the given
     * SSID; if none exists it only shows a message. Success starts a search on the new network.
     */
    void DoConnectWifi(String APName){
        if (client != null) {
            client.Close();
            client = null;
        }
        this.stopSearch();

        WifiManager wifiManager = getWifiManager();
        WifiConnect cw = new WifiConnect(wifiManager);
        if(!cw.ConnectExists(APName)){
            ShowMsgBox(Global.ss(R.string.wfljqsdzandroidszzqh));
            return;
        }
        ShowMsgBox(Global.ss(R.string.yiqiehuandao) + APName);
        doSearchLed();
    }

    //发送升级文件到屏
    boolean startUpdateLed(String mcufile){
        // Returns true without sending while a connection is being made: the task is parked, and
        // startUpdate runs again after connecting. Returns false when the box already has m_newver
        // or newer, the file is empty or the send cannot start; otherwise m_InSendMcu becomes 1,
        // which makes onFileSendEnd report the firmware.
        if (!CheckCurClient()) {
            DoTask(TASK_UPDATELED);
            return true;
        }

        if(client.ledinfo.ver >= m_newver){
            lblrem.setText("");
            showUpdateMess(Global.ss(R.string.dqdpyszxbwxsj));
            return false;
        }

        long sz = McFileUtils.getFileSize(mcufile);
        if(sz == 0){
            return false;
        }
        if(!client.StartSendFile(mcufile,"","update")){
            return false;
        }

        // uploadsize is reused as the firmware size so getUpdateLedProgress can divide by it.
        uploadsize = sz;

        m_InSendMcu = 1;
        return true;
    }

    /**
     * 0 none, 1 sending, 2 finished, 3 error.
     */
    public int getUpdateLedState(){
        return m_InSendMcu;
    }

    public float getUpdateLedProgress(){
        // 2 reports 1.0, anything but 1 reports 0; while sending it is bytes sent over the file
        // size, e.g. 3 MB of 12 MB gives 0.25.
        if(m_InSendMcu == 2) return 1.0f;
        if(m_InSendMcu != 1) return 0.0f;
        if(this.client == null) return 0.0f;
        float v = client.getSendLen();
        v = v / uploadsize;
        return v;
    }

    /**
     * Empty when no client exists.
     */
    public String getCurClientName(){
        if (client == null) return "";
        return client.getName();
    }

    /**
     * 检查并开始升级大屏
     */
    void startUpdateLed() {
        //更新时停止搜索
        this.stopSearch();

        // A successful check is kept for 12 hours (12·3600·1000 = 43200000 ms); after that it is
        // fetched again. With a current result the message is shown, and the firmware download
        // starts only when the tag is 1.
        if (m_checkState == 1) {
            // 半天检查一次
            if (new Date().getTime() - m_lastCheckTime > 1 * 12 * 3600 * 1000) {
                m_checkState = 0;
            }
        }

        if (m_checkState != 1) {
            InitUpdateLed();
        } else {
            showUpdateMess();

            if (m_updatetag == 1) {
                // 可以升级
                startDownload();
            }
        }
    }

    /**
     * 升级初始化
     */
    public void InitUpdateLed() {
        // On a box hotspot it offers to go back to the home network and stops there. Otherwise it
        // points the shared downloader at this instance's handlers, then fetches the update info
        // or shows the kept result.
        if (m_InMC100AP) {
            // 用WIFI来升级比较好
            new AlertDialog.Builder(this)
                    .setMessage(Global.ss(R.string.dqsjwfswhqgxqzswifi))
                    .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DoConnectWifi(m_OldWifiAP);
                        }
                    })
                    .show();
            return;
        }
        // The listener calls may come from the downloader's thread, so they only post messages or
        // return values.
        m_download.setDownloadListener(new DownloadHttp.DownloadListener() {
            @Override
            public boolean onDownloadFinish(String url, String localfile) {
                return OnDownloadFinish(url, localfile);
            }

            @Override
            public boolean onDownloadFailed(String url, String localfile) {
                return OnDownloadFailed(url, localfile);
            }

            @Override
            public void onDownloadEnd(boolean isAllOk) {
                // m_tag is reset to 0 after the info download but left at 2 after the firmware, so
                // this toast follows the firmware download.
                if (m_tag != 1 && m_tag != 0) {
                    if (isAllOk) {
                        HandlerMsg(Global.ss(R.string.xiazaiwanbi));
                    }
                }
            }

            @Override
            public void onProgress(float f, int n1, int n2) {
                HandlerMsg(Msg_DownloadProgress);
            }
        });

        if (m_checkState != 1) {
            // 取得主服务器配置文件
            getUpdateInfo();
        } else {
            showUpdateMess();
        }
    }

    /**
     * 取得在线升级信息
     */
    void getUpdateInfo() {
        // Tag 1 routes the callbacks to the update-info handling; clearDownload drops anything
        // queued before.
        m_tag = 1;
        String url = Global.m_UpgradeLedUrl;
        String savefile = Global.mcpath + "lms_led.xml";
        m_updatexml = savefile;
        m_download.clearDownload();
        m_download.AddDownload(url, savefile);
        m_download.startDownload();
    }

    /**
     * Tag 1: posts Msg_DownloadUpdateXml so the file is parsed on the main thread. Tag 2: renames
     * the temporary firmware file to its versioned name and posts success, or posts failure if the
     * rename fails.
     */
    boolean OnDownloadFinish(String url, String localfile) {
        switch (m_tag) {
            case 1:
                m_tag = 0;
                HandlerMsg(Msg_DownloadUpdateXml);
                break;
            case 2:
                if (!McFileUtils.rename(localfile, m_savemcufile)) {
                    HandlerMsg(Msg_DownloadUpdateMcu_Fail);
                    return false;
                } else {
                    HandlerMsg(Msg_DownloadUpdateMcu_Ok);
                }
                break;
        }
        return true;
    }

    /**
     * Tag 1 reports that the server could not be reached; tag 2 posts Msg_DownloadUpdateMcu_Fail;
     * any other value reports that the download was interrupted.
     */
    boolean OnDownloadFailed(String url, String localfile) {
        switch (m_tag) {
            case 1:
                m_tag = 0;
                HandlerMsg(Global.ss(R.string.wfljxzfwq));
                return false;
            case 2:
                HandlerMsg(Msg_DownloadUpdateMcu_Fail);
                return false;
            default:
                HandlerMsg(Global.ss(R.string.xiazaizhongduan));
                break;
        }
        return false;
    }

    boolean loadUpdateXml(String fname) {
        // Pull-parses the file; on each start tag from <led> to its end, tag, ver and mcu are read
        // through XmlUtils, which was given this parser, so the last tag read wins. ver 0 or an
        // empty mcu gives state 2; anything else gives state 1 and the check time. False on a
        // missing file or a parse error; a read error only ends the loop.
        if (!McFileUtils.IsExists(fname))
            return false;
        FileInputStream is = null;
        boolean isok = true;
        try {
            is = new FileInputStream(fname);
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            XmlUtils.setParser(parser);
            try {
                parser.setInput(is, "UTF-8");              //设置输入流 并指明编码方式

            int eventType = parser.getEventType();
            boolean IsLed = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("led".equals(parser.getName())) {
                            IsLed = true;
                        }

                        if(IsLed){
                            m_updatetag = XmlUtils.ReadInt("tag", 0);
                            m_newver = XmlUtils.ReadInt("ver", 0);
                            m_updatemcu = XmlUtils.ReadString("mcu");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("led".equals(parser.getName())) {
                            IsLed = false;
                        }
                        break;
                }
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                isok = false;
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            XmlUtils.setParser(null);
        } catch (FileNotFoundException e1) {
            XmlUtils.setParser(null);
            e1.printStackTrace();
            return false;
        }
        if (!isok)
            return false;

        if(m_newver == 0 || m_updatemcu.length() == 0){
            m_checkState = 2;
        }else{
            m_checkState = 1;
            m_lastCheckTime = new Date().getTime();
        }

        return true;
    }

    void setUpdateEnabled(boolean enable){
        // Does nothing when already in the wanted state; otherwise swaps the top icon and sets
        // white or grey text.
        if(btnUpdateLed.isEnabled() == enable) return;
        // setCompoundDrawables draws only with bounds set, hence setBounds on both icons.
        Resources resources = this.getResources();
        Drawable dis = resources.getDrawable(R.drawable.icon_update_dis);
        dis.setBounds(0, 0, dis.getMinimumWidth(), dis.getMinimumHeight());
        Drawable eb = resources.getDrawable(R.drawable.icon_update);
        eb.setBounds(0, 0, eb.getMinimumWidth(), eb.getMinimumHeight());
        btnUpdateLed.setEnabled(enable);
        btnUpdateLed.setCompoundDrawables(null, enable ? eb : dis, null, null);
        btnUpdateLed.setTextColor(enable ? 0xffffffff : 0xff888888);
    }

    void showUpdateMess(String mess){
        this.lblMess2.setText(mess);
    }
    void showUpdateMess() {
        // State other than 1 disables update with the "no server" text; tag 2 disables it with the
        // "no update" text; otherwise the new version is shown and update enabled.
        if (m_checkState != 1) {
            showUpdateMess(Global.ss(R.string.wfljgxfwq));
            setUpdateEnabled(false);
            return;
        }
        if (m_updatetag == 2) {
            showUpdateMess(Global.ss(R.string.zanwugengxin));
            setUpdateEnabled(false);
            return;
        }
        lblver.setText(Global.ss(R.string.zuixinbanben) + m_newver);
        lblver.setVisibility(View.VISIBLE);
        btnUpdateLed.setText(Global.ss(R.string.shengjidaping));
        showUpdateMess(Global.ss(R.string.rxygxqdjsjdp));
        setUpdateEnabled(true);
    }

    // 开始下载包
    void startDownload() {
        // Tag 2 routes the callbacks to the firmware handling. The URL is the folder of the
        // update-info URL joined with the mcu name, and the file is saved as lms_led<ver>.mcu,
        // e.g. version 3105 gives lms_led3105.mcu; an existing file skips the download and starts
        // the update.
        m_tag = 2;
        String url = Global.m_UpgradeLedUrl;
        url = McFileUtils.GetFilePath(url) + "/" + this.m_updatemcu;
        String savefile = Global.mcpath + "lms_led~.mcu";
        m_savemcufile = Global.mcpath + "lms_led" + m_newver + ".mcu";
        // The download goes to lms_led~.mcu and is renamed only on success, so a partial file
        // never has the versioned name.
        if (McFileUtils.IsExists(m_savemcufile)) {
            startUpdate();
            return;
        }
        lblrem.setText(Global.ss(R.string.zzxzgxb));
        progressBar1.setVisibility(View.VISIBLE);
        m_download.clearDownload();
        m_download.AddDownload(url, savefile);
        m_download.startDownload();
    }

    /**
     * Clears the progress text and disables update after a failed download or rename.
     */
    void onDownloadMcuFail() {
        lblrem.setText("");
        showUpdateMess(Global.ss(R.string.bqxzgxbsb));
        setUpdateEnabled(false);
    }

    // 开始升级
    void startUpdate() {
        // Connection is checked before startUpdateLed because that call parks the task when not
        // connected. Once sending, a thread posts Msg_UpdateLed_Timer every second until m_IsStop,
        // set by onTimerUpdateLed at a final state or by onDestroy.
        boolean connected = CheckCurClient();
        if (!startUpdateLed(m_savemcufile)) {
            showUpdateMess(Global.ss(R.string.scyycwfgx));
            return;
        }
        lblrem.setText(Global.ss(R.string.zzgxdp));
        // Not connected yet: startUpdateLed queued the task, which calls this again once connected.
        if (!connected)
            return;
        m_IsStop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!m_IsStop) {
                    handler.sendEmptyMessage(Msg_UpdateLed_Timer);
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    int getCheckState() {
        return m_checkState;
    }

    void onTimerUpdateLed() {
        int n;
        // States 2, 0 and 3 each stop the polling, enable the spinner and show a final message; 1
        // only moves the progress bar.
        n = getUpdateLedState();
        if (n == 2) {
            ledlist1.setEnabled(true);
            m_IsStop = true;
            lblrem.setText("");
            showUpdateMess(Global.ss(R.string.gxwbdpknzq));
            return;
        }
        if (n == 0) {
            ledlist1.setEnabled(true);
            m_IsStop = true;
            lblrem.setText("");
            showUpdateMess(Global.ss(R.string.gengxintingzhi));
            return;
        }
        if (n == 3) {
            ledlist1.setEnabled(true);
            m_IsStop = true;
            lblrem.setText("");
            showUpdateMess(Global.ss(R.string.gengxinyouyichang));
            return;
        }
        if (n == 1) {
            float f = getUpdateLedProgress();
            progressBar1.setProgress((int) (f * progressBar1.getMax()));
        }
    }

    void showSearch() {
        // The dialog is created once and reused.
        if (frmSearch == null)
            frmSearch = new DialogSearch(this);
        frmSearch.show();
    }

    /**
     * 搜索屏
     */
    public void startSearch() {
        // searchCount 1 means the next onTimer round is round 2, which adds the scanned hotspots
        // and may show the spinner; a new Wi-Fi scan is forced.
        m_InShowLed = true;
        searchCount = 1;
        m_pWaiting.show();

        m_IsNeedScanWifi = true;
        doSearchLed();
    }

    public void searchIP(String ip){
        // Connects to an IP typed by the user. The selection is cleared so case 315 adds a row for
        // the box and selects it; the status text is kept for the next selection.
        if (client != null) {
            if(CheckCurClient() && client.getIP().equals(ip)){
                showMess(Global.ss(R.string.yilianjie));
                return;
            }
            client.Close();
            client = null;
        }
        this.m_IsNoClearMess = true;
        this.m_selectLedIndex = -1;
        this.DoConnect(ip);
    }

    public boolean SaveApList(String f){
        // Writes <aplist> with one <item ap name> per entry through the serializer from XmlUtils.
        // Errors while starting the document are only logged; false only when opening the file or
        // finishing the document fails.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        XmlSerializer ser = XmlUtils.getXmlWriter();
        try {
            ser.setOutput(fos, "UTF-8");
            ser.startDocument("UTF-8", true);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String key;
        String value;
        XmlUtils.beginTag("aplist");
        for(Map.Entry<String, String> entry : aplist.entrySet()){
            key = entry.getKey().toString();
            value = entry.getValue().toString();
            XmlUtils.beginTag("item");
            XmlUtils.WriteString("ap",key);
            XmlUtils.WriteString("name",value);
            XmlUtils.endTag("item");
        }

        XmlUtils.endTag( "aplist");

        try {
            ser.endDocument();
            fos.flush();
            fos.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    boolean LoadApList(String fname) {
        // The map is cleared first, so a missing or broken file leaves it empty. Items are read
        // only inside <aplist>; a repeated SSID keeps the later name.
        aplist.clear();
        if (!McFileUtils.IsExists(fname)) return false;
        FileInputStream is;
        try {
            is = new FileInputStream(fname);
            XmlPullParser parser = Xml.newPullParser();
            XmlUtils.setParser(parser);
            try {
                parser.setInput(is, "UTF-8");              //设置输入流 并指明编码方式

            int eventType = parser.getEventType();
            boolean IsLms = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("aplist".equals(parser.getName())) {
                            IsLms = true;
                        }

                        if(IsLms){
                            if(parser.getName().equals("item")){
                                String ap = XmlUtils.ReadString("ap");
                                String name = XmlUtils.ReadString("name");
                                aplist.put(ap, name);
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("aplist".equals(parser.getName())) {
                            IsLms = false;
                        }
                        break;
                }
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            XmlUtils.setParser(null);

        } catch (FileNotFoundException e1) {
            XmlUtils.setParser(null);
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    String FindNameInApList(String ap){
        // "" for a null, empty or unknown SSID.
        if(ap == null || ap.length() == 0) return "";
        String ss = aplist.get(ap);
        if(ss == null) return "";
        return ss;
    }

    void AddApList(String ap, String name){
        // Empty SSIDs are ignored; the change flag is set only when the name actually differs, so
        // onDestroy does not rewrite an unchanged file.
        if(ap == null || ap.length() == 0) return;
        String s = aplist.get(ap);
        if(s == null || !s.equals(name)){
            aplist.put(ap, name);
            this.m_IsAplistChange = true;
        }
    }

    void selectLed(int indx){
        // setSelection triggers onItemSelected, which refreshes the status; the check avoids doing
        // that for the row already selected.
        if(ledlist1.getSelectedItemPosition() != indx)
            ledlist1.setSelection(indx);
    }

    // login dialog
    void doLogin(){
        // Tries the saved password first.
        this.doLogin(true);
    }

    // autologin 自动登录
    void doLogin(boolean autologin) {
        // With a saved password and autologin, the login is sent and the reply handled in
        // Msg_Login; otherwise the dialog, created once, is shown.
        if (client == null)
            return;

        if (autologin && Global.m_config.pwd.length() > 0) {
            m_InAutoLogin = true;
            showMess(Global.ss(R.string.zidongdenglu));
            client.SendLogin(Global.m_config.pwd);
            return;
        }
        if (frmLogin == null) {
            frmLogin = new DialogLogin(this);
        }
        frmLogin.show();
    }

    @Override
    public void onSmLedPwd(int cmd, int ret) {
        // cmd 0 is the login reply and cmd 2 the set-password reply; ret goes to the main thread
        // in arg1.
        if (cmd == 0)
            HandlerMsg(Msg_Login, ret);
        if(cmd == 2){
            HandlerMsg(Msg_SetPwd, ret);
        }
    }

    void doSetPwd(Context context){
        // Takes a context so the dialog can be shown over another screen; a new dialog is made
        // each time.
        frmPwd = new DialogPwd(context);
        frmPwd.show();
    }

    void dosetCard(){
        // The label is "name (ip)"; test mode is passed as 1 or 0.
        if(client == null) return;
        String ledName = client.getName() + " (" + client.getIP() + ")";
        Global.g.m_OnMainListener.doMcset(this, client.getIP(), ledName, client.IsTestMode() ? 1:0);
    }

    public static pt.TLedConfig getLedConfig(){
        // Static, so it reads the client through the current instance; m_uploadActivity must be
        // non-null when this is called.
        ClientThread clt = m_uploadActivity.client;
        if(clt == null || clt.m_LedConfig == null){
            return null;
        }
        return m_uploadActivity.client.m_LedConfig;
    }

    void doSendLP(){
        // Zips the package to tmp1.zip; Msg_SaveEnd calls sendtoLP if that worked.
        m_InShare = false;
        m_InSendLP = true;
        m_mcvzip = Global.mcpath + "tmp1.zip";
        this.StartUpload(m_mcvzip, true);
    }

    void sendtoLP(){
        // Hands over the archive and the program folder's icon.jpg.
        m_InSendLP = false;
        String iconfile = m_curMcvDir + "/icon.jpg";

        Global.g.m_OnMainListener.sendtoLP(this,m_mcvzip,iconfile);
    }

    void showLedMgr(){
        // Nine entries in the same order as TMgrAction after actionnull; a tap stores the action
        // and runs doLedMgr.
        ActionSheet as = null;
        as = new ActionSheet(this);
        as.setButtonColor(0xff0000ff,0xffffffff);
        as.setButtonBackground(getResources().getDrawable(R.drawable.button1));
        as.setCancelButtonTitle(Global.getResString("quxiao"));
        as.addItems(
                Global.getResString("jiemuguanli"),
                Global.getResString("zantingbofang"),
                Global.getResString("jixubofang"),
                Global.getResString("duopingtongbo"),
                Global.getResString("qiehuandaohdmiin"),
                Global.getResString("tinzhihdmiin"),
                Global.getResString("guanbigaiping"),
                Global.getResString("dakaigaiping"),
                Global.getResString("chongqigaiping")
        );
        as.setCancelableOnTouchMenuOutside(true);
        as.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // Menu index 0 maps to jiemuguanli, index 1 maps to zantingbofang, and so on.
                m_ledMgrAction = TMgrAction.values()[item + 1];
                doLedMgr();
            }
        });
        as.showMenu();
    }

    void AddTestClient() {
        // Created once; later calls keep the existing test client.
        if (testclient != null) {
            return;
        }
        testclient = new ClientThread(this);
        testclient.initTestMode(TEST_NAME, TEST_IP);
    }

    void DoShare(){
        // The share file is <mcpath><program name>.mcv when the name is known, otherwise the
        // program folder with ".mcv" added; the package is zipped there and Msg_SaveEnd then calls
        // DoShare2.
        this.m_InSendLP = false;
        m_InShare = true;

        String sdir = m_curMcvDir;
        if(m_curMcvName.length() > 0){
            sdir = Global.mcpath + m_curMcvName;
        }

        if(sdir.endsWith("/")){
            sdir = this.m_curMcvDir.substring(0, m_curMcvDir.length() - 1);
        }

        m_shareMcv = sdir + ".mcv";
        sa.ps("do share mcv :" + m_shareMcv);
        StartUpload(m_shareMcv,true);
    }

    void DoShare2(){
        if(!McFileUtils.IsExists(m_shareMcv))return;
        sa.ps("d9:Share 2!!");

        try{
            if(Build.VERSION.SDK_INT >= 24) {
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File shareFile = new File(m_shareMcv);
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.ralroren.mcm.fileprovider", shareFile);
                shareIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM,fileUri);
                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent, Global.getResString("shared")));
            }else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(m_shareMcv)));
                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent, Global.getResString("shared")));
            }
            sa.ps("d9:Share 2b!!");
        }catch(Exception e){
            sa.ps("d9:Share 2c!!");
            e.printStackTrace();
        }
    }

    void dosetSame(){
        //设置多屏同步
        sa.ps("d9:4003 b");
        // Boxes answer with cmd 4004, which onRecv stores in their rows and passes to
        // activity_same once it is open.
        udp.broad(m_udpPort, "cmd=4003");
        Intent intent = new Intent(this,activity_same.class);
        startActivityForResult(intent,ACTION_SETSAME);
    }

}
