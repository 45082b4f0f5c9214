/*
 * Lists the LED screens found on the network and lets the user pick one to configure. At start it
 * either queries one IP passed in the intent or begins periodic UDP broadcasts driven by a
 * one-second timer. Replies come back through the McSet listener into addLed, which edits ledlist
 * directly. Every UI update (list refresh, labels, message boxes, timer ticks) is posted to
 * MainHandler so it runs on the main thread. Selecting an entry hands its IP and type to McSet,
 * and the settings button then opens SetUnitActivity2.
 */
package com.mc.ledset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaza.txcdriver.TxcCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity {

  /**
   * Set in onCreate and cleared in onDestroy; the McSet listener calls addLed through it, so
   * replies arriving after destruction have no activity to reach.
   */
  public static SearchActivity m_this = null;
  public static McSet mcset = null;
  Spinner ledlist1 = null;
  /**
   * Backing data for the spinner adapter; each entry holds the keys "name", "ip", "ap", "iptype"
   * and "txctype", and the adapter shows only "ip" and "ap".
   */
  List<Map<String, Object>> ledlist = new ArrayList<Map<String, Object>>();
  SimpleAdapter data1 = null;

  /**
   * Spinner position of the chosen screen; -1 means nothing is selected, which doSelectLed
   * rejects.
   */
  int m_selectLedIndex = -1;
  Button btnHello = null;
  Button btnSetting = null;
  ProgressDialog m_pWaiting = null;
  TextView lblMess = null;
  TextView lblMess2;
  TextView lblrem;

  Timer m_timer = new Timer();
  /**
   * Set after a failed selection in doSetLed so that a second press in a row opens the settings
   * screen anyway.
   */
  boolean m_IsWaring = false;
  final static String S_UNKNOWN = "未知LED屏";
  /**
   * Number of broadcast rounds in the current search; onTimer stops broadcasting once it reaches
   * 4, and startSearch resets it to 1.
   */
  public int searchCount = 0;
  DialogSearch frmSearch = null;
  boolean m_InShowLed = false;
  /**
   * Time in milliseconds of the last broadcast; onTimer waits more than 5 seconds after it before
   * the next one.
   */
  private long lastSearchTick = 0; // 上次搜索时间

  String m_lastConnectAP = "";
  // 窗口消息
  static final int MSG_ShowMess = 101;
  static final int MSG_RefreshLedList = 1001;
  static final int MSG_MsgBox = 107; // 弹出窗口消息

  static final int MSG_Timer = 3001; // 计时器消息

  /**
   * Created while the activity is constructed on the main thread, so it is bound to the main
   * looper and handleMessage runs there.
   */
  MainHandler handler = new MainHandler();
  /** The box's own address in hotspot mode. */
  public static String m_hotspotIP = "192.168.43.1";

  Context m_msgbox_ctx = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    m_this = this;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_search);

    // Each reply McSet reports is added with an empty name and AP, so later replies from the same
    // IP match the stored empty name and are ignored.
    mcset = new McSet(this, this.handler);
    mcset.setMcSetListener(new McSet.McSetListener() {

      @Override
      public void addLed(String ip, String txcType) {
        SearchActivity.m_this.addLed("", ip, "", txcType);
      }
    });

    Intent ii = getIntent();
    String ip1 = null;
    if (ii != null) {
      ip1 = ii.getStringExtra("IP");
    }

    initLedList(ip1);
    initUI();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    System.out.println("-------sa destory!");

    // Cancelling the timer stops MSG_Timer ticks, so onTimer does not run on a destroyed activity.
    m_timer.cancel();
    mcset.onDestroy();
    m_this = null;
  }

  public static TUserLedSet getSetting() {
    return McSet.getSetting();
  }

  void initUI() {
    btnHello = (Button) findViewById(R.id.btnHello1);
    btnHello.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mcset.doHello();

      }
    });
    // Stays hidden until RefreshCurItem sees a valid selection.
    btnHello.setVisibility(View.GONE);

    Button btnSearch = (Button) findViewById(R.id.btnSearch);
    btnSearch.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showSearch();
      }
    });

    btnSetting = (Button) findViewById(R.id.btnSetting);
    btnSetting.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        doSetLed();
      }
    });

    lblMess = (TextView) findViewById(R.id.lblMess);
    lblMess2 = (TextView) findViewById(R.id.lblmess2);
    lblrem = (TextView) findViewById(R.id.lblrem);

    Button btnReturn = (Button) findViewById(R.id.btnReturn);
    btnReturn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        goHome();
      }
    });

  };

  void goHome() {
    finish();
    // Ends the whole process, not just this activity.
    System.exit(0);
  }

  void initLedList(String ip1) {
    ledlist1 = (Spinner) findViewById(R.id.ledlist1);

    // The adapter keeps a reference to ledlist itself, so changes to the list appear after
    // notifyDataSetChanged.
    data1 = new SimpleAdapter(this,
        ledlist, R.layout.item_ledset, new String[] { // Map中的key
        "ip", "ap" }, new int[] { R.id.txtIP, R.id.txtAP });// TextView的id

    ledlist1.setAdapter(data1);

    ledlist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view,
          int position, long id) {
        m_selectLedIndex = position;
        RefreshCurItem();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    clearLedList();

    // Without an IP extra the progress dialog is only built here; onTimer shows it on the second
    // round if nothing has been found yet.
    if (ip1 == null || ip1.length() == 0) {
      m_pWaiting = new ProgressDialog(this);
      m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      m_pWaiting.setMessage("正查找LED屏...");
      m_pWaiting.setIndeterminate(false);
      m_pWaiting.setCancelable(true);

      startTimer();

    } else {
      mcset.searchIP(ip1);
    }

  }

  void startTimer() {
    String s1 = getWifiAP();
    // 开始定时
    if (s1 != null && s1.indexOf("MC100AP") >= 0) {
      CommonUtils.ShowMsgBox(this, "当前处于临时WIFI中，只能找到一个屏.", true);
    }

    TimerTask task;
    task = new TimerTask() {
      public void run() {

        // 发一个消息出去
        handler.sendEmptyMessage(MSG_Timer);
      }
    };
    // 1秒定时
    m_timer.schedule(task, 1000, 1000);

  }

  public void searchIP(String ip) {
    mcset.searchIP(ip);
  }

  void RefreshCurItem() {
    int i = m_selectLedIndex;

    // Shows the hello button even when doSelectLed rejects the entry.
    if (i >= 0 && i < ledlist.size()) {
      Map<String, Object> ma = ledlist.get(m_selectLedIndex);
      doSelectLed();
      btnHello.setVisibility(View.VISIBLE);
    }
  }

  void onTimer() {
    long tt = new Date().getTime();
    // Broadcasts continue while fewer than 2 rounds have run or while the list is empty. Example
    // from launch: lastSearchTick is 0, so the first tick (about 1 s) gives round 1; about 6 s
    // later round 2 shows the dialog if the list is empty; round 3 follows; at round 4 the dialog
    // is hidden, a not-found toast is shown and no broadcast is sent. The count then stays at 4,
    // so no more rounds run.
    if (searchCount < 2 || ledlist.size() == 0) {
      // 超过5秒搜索一次
      if (tt - lastSearchTick > 5 * 1000) {
        if (searchCount < 4) {
          searchCount++;

          if (searchCount == 2) {
            if (ledlist.size() == 0) {
              m_pWaiting.show();
            }
          }
          if (searchCount == 4) {
            m_InShowLed = false;
            m_pWaiting.hide();
            ShowMsgBox("没找到LED屏。请确认它已开机，并与您在同一个网络中");
            return;
          }
          if (searchCount <= 4) {
            this.doSearchLed();
          }
        }
      }
    }
  }

  void showSearch() {
    if (frmSearch == null) {
      frmSearch = new DialogSearch(this);
    }

    frmSearch.show();

  }

  public void startSearch() {
    // Restarts counting at round 1, which lets onTimer run further rounds after a finished search;
    // the timer is started here only when initLedList did not create the dialog.
    m_InShowLed = true;
    searchCount = 1;
    if (m_pWaiting == null) {
      m_pWaiting = new ProgressDialog(this);
      m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      m_pWaiting.setMessage("正查找LED屏...");
      m_pWaiting.setIndeterminate(false);
      m_pWaiting.setCancelable(true);
      startTimer();
    }
    m_pWaiting.show();
    this.doSearchLed();
  }

  void doSearchLed() {
    lastSearchTick = new Date().getTime();
    System.out.println("Search LED ...");
    // Replies come back asynchronously through the McSet listener into addLed.
    mcset.udp.broad(TxcCommands.UDP_PORT, "ARM-Status");
  }

  /**
   * 清除列表
   */
  void clearLedList() {
    m_selectLedIndex = -1;
    ledlist.clear();
  }

  Map<String, Object> FindLedByIP(String ip) {

    for (int i = 0; i < ledlist.size(); i++) {
      Map<String, Object> map = ledlist.get(i);
      // Every entry is built with an "ip" key by addLed, so get("ip") is never null here.
      if (map.get("ip").equals(ip)) {
        return map;
      }
    }
    return null;
  }

  int FindLedIndexByIP(String ip) {

    for (int i = 0; i < ledlist.size(); i++) {
      Map<String, Object> map = ledlist.get(i);
      if (map.get("ip").equals(ip)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A known IP only updates the name (refreshing the list if it changed); a new IP replaces an
   * existing entry with the same non-empty AP, so each AP appears at most once after repeated
   * hotspot discoveries.
   */
  void addLed(String name, String ip, String sap, String sttype) {
    // 如果IP已经存在，名字变了就要求刷新列表
    Map<String, Object> map0 = FindLedByIP(ip);
    if (map0 != null) {
      if (map0.get("name").equals(name)) {
        return;
      } else {
        // 找到,改变名字
        map0.put("name", name);
        HandlerMsg(MSG_RefreshLedList);

        return;
      }

    }

    // 新搜索到的，去除相同ap的列表
    if (ip.equals(m_hotspotIP)) {
      // A reply from the hotspot address is labelled with the Wi-Fi SSID the phone is currently
      // on.
      sap = this.getWifiAP();
    }

    for (int i = 0; i < ledlist.size(); i++) {
      Map<String, Object> map1 = ledlist.get(i);
      if (sap.length() > 0) {
        if (map1.get("ap").equals(sap)) {
          // Removes only the first match; the break also keeps the index loop from skipping an
          // element after removal.
          ledlist.remove(i);
          break;
        }
      }
    }

    // 这里开始重新添加
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("name", name);

    // An entry counts as hotspot ("AP") only when the IP is the hotspot address and an SSID was
    // found; otherwise it is stored as "IP".
    if (ip.equals(m_hotspotIP) && sap.length() > 0) {
      // 热点模式
      map.put("ip", ip);
      map.put("ap", sap);
      map.put("iptype", "AP");
      map.put("txctype", sttype);
    } else {
      // 非热点模式
      map.put("ip", ip);
      map.put("ap", sap);
      map.put("iptype", "IP");
      map.put("txctype", sttype);
    }

    ledlist.add(map);

    // 通知刷新
    HandlerMsg(MSG_RefreshLedList);
  }

  void selectLed(int index) {
    // Calling setSelection makes the spinner fire onItemSelected, which updates m_selectLedIndex
    // and reselects the screen in McSet.
    if (ledlist1.getSelectedItemPosition() != index) {
      ledlist1.setSelection(index);
    }
  }

  // 选择屏幕
  boolean doSelectLed() {
    if (m_selectLedIndex < 0) {
      ShowMsgBox("先选择大屏");
      return false;
    }

    Map<String, Object> ma = ledlist.get(m_selectLedIndex);

    String lastLedName = ma.get("name").toString();
    String ip = ma.get("ip").toString();
    String ap = ma.get("ap").toString();
    String iptype = ma.get("iptype").toString();
    String txctype = ma.get("txctype").toString();

    // 如果类型不正确就取消
    if (ip.length() == 0 || txctype.length() == 0) {
      ShowMsgBox("不明屏");
      return false;
    }

    mcset.selectLED(ip, txctype);

    return true;
  }

  void doSetLed() {
    // First failure only sets the warning flag; if the next press also fails, the settings screen
    // opens anyway. A successful open clears the flag.
    boolean f = doSelectLed();
    if (!f) {
      if (!m_IsWaring) {
        m_IsWaring = true;
        return;
      }
    }

    Intent it = new Intent(SearchActivity.this, SetUnitActivity2.class);
    startActivity(it);

    m_IsWaring = false;
  };

  // 在窗口打印信息
  public void HandlerMsg(String mess) {
    // Posts the text as MSG_ShowMess so showMess updates the label on the main thread from any
    // caller thread.
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putString("mess", mess);
    msg.setData(bundle);
    msg.what = MSG_ShowMess;
    handler.sendMessage(msg);
  }

  // 发送消息
  public void HandlerMsg(int id) {
    Message msg = new Message();
    msg.what = id;
    handler.sendMessage(msg);
  }

  public void HandlerMsg(int id, int p1) {
    Message msg = new Message();
    msg.what = id;
    msg.arg1 = p1;
    handler.sendMessage(msg);
  }

  public void HandlerMsg(int id, String mess) {
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putString("mess", mess);
    msg.setData(bundle);
    msg.what = id;
    handler.sendMessage(msg);
  }

  public void ShowMsgBox(String s) {
    Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
  }

  public void HandlerMsgBox(android.content.Context ctx, String mess) {

    // The context is kept in a field and read only when the message is handled, so a second call
    // before then replaces it.
    this.m_msgbox_ctx = ctx;
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putString("mess", mess);
    msg.setData(bundle);
    msg.what = MSG_MsgBox;
    handler.sendMessage(msg);
  }

  public void ShowMsg(String mess) {
    this.HandlerMsg(mess);
  }

  /**
   * 在信息栏显示
   */
  void showMess(String msg) {
    System.out.println(msg);
    if (lblMess != null) {
      lblMess.setText(msg);
    }
  }

  /**
   * 获取当前AP
   */
  String getWifiAP() {

    // Returns "" when the Wi-Fi service is missing, Wi-Fi is off, or no Wi-Fi network is
    // connected; otherwise returns the SSID after McFileUtils.makeSSID.
    WifiManager wifiManager = (WifiManager) this
        .getSystemService(Context.WIFI_SERVICE);

    String connectAP = "";
    if (wifiManager != null) {

      boolean bwifi = wifiManager.isWifiEnabled();
      if (bwifi) {
        ConnectivityManager manager = (ConnectivityManager) this
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.isConnected()) {
          // 获取当前连接
          WifiInfo ff = wifiManager.getConnectionInfo();
          if (ff != null) {
            connectAP = McFileUtils.makeSSID(ff.getSSID());
          }

        }
      }
    }

    return connectAP;
  }

  void showSendMess(String mess) {
    this.HandlerMsgBox(SearchActivity.this, mess);
  }

  /**
   * 处理消息
   *
   */
  class MainHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Timer ticks are handled first and return early, so the debug print below runs only for
      // other messages.
      if (msg.what == MSG_Timer) {
        onTimer();
        return;
      }

      System.out.println("handler msg!");
      switch (msg.what) {

        case MSG_ShowMess: {

          Bundle d = msg.getData();
          // 打印消息
          showMess(d.getString("mess"));
          break;
        }

        case MSG_RefreshLedList: {
          // The dialog is null when the activity was started with an IP and no manual search has
          // run.
          if (m_pWaiting != null) {
            m_pWaiting.hide();
          }
          data1.notifyDataSetChanged();
          lblrem.setText("发现" + ledlist.size() + "块屏");
          break;
        }

        case MSG_MsgBox: {
          Bundle d = msg.getData();
          Context ctx = m_msgbox_ctx;
          CommonUtils.ShowMsgBox(ctx, d.getString("mess"));
          break;
        }

        // This message id makes McSet send "HardEnd" by UDP.
        case 10002:
          mcset.sendUDP("HardEnd");
          break;

      }
    }

  }
}
