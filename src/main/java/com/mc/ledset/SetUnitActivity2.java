/*
 * Lets the user pick an LED board type and sends its parameters to the controller. onCreate opens
 * ledmod.db3 through AssetsDatabaseManager and then hands off at once to SetUnitActivity through
 * showMore, finishing itself without closing the database. When a row is chosen, doNext runs
 * applySet, which copies the chosen TModInfo and its tblModFile blob into the shared TUserLedSet,
 * lays out hub 0 and sends the settings on a worker thread. The worker posts MSG_WRITESET_OK to
 * MainHandler, whose doTestSet2 re-enables the button and, on success, opens SetHubNumActivity.
 * getListData builds one row per modlist entry in the same order, so a list position also indexes
 * modlist.
 */
package com.mc.ledset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaza.txcdriver.TxSendParam;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetUnitActivity2 extends Activity {
	Button btnNext = null;//确定
	Button btnMore = null;//更多
	
	MyListAdapter adapter = null;
	ListView mListView = null;
	List<HashMap<String, Object>> mListData;
	
	/**
	 * One board type read from a "mod" XML element; dataid is the tblModFile row id looked up in
	 * applySet1, and row and col are copied into unit_row and unit_col.
	 */
	class TModInfo
	{
		String rem;
		int row = 0;
		int col = 0;
		int scan = 0;
		int dataid = 0;
	}
	ArrayList<TModInfo> modlist = new ArrayList<TModInfo>();
	
	/**
	 * Attributes of the "modlist" root element, filled by LoadModFromFile.
	 */
	class TModHead {
		String title = "";
		int showmore = 1;
	}
	TModHead modhead = new TModHead();
	
	/**
	 * Position of the chosen row in both modlist and mListData; -1 means nothing is chosen, which
	 * doNext and applySet1 both reject.
	 */
	int m_selectIndex = -1;
	/**
	 * Cleared by showMore so that onDestroy leaves ledmod.db3 open.
	 */
	boolean m_IsNeedCloseDB = true;
	
	SQLiteDatabase db = null;
	
	/**
	 * Written by the sender thread in doTestSet and read on the main thread by doTestSet2 once
	 * MSG_WRITESET_OK arrives.
	 */
	boolean m_isTestSetOk = false;
	public static SetUnitActivity2 m_this = null;
	/**
	 * Set to true by doTestSet2 just before it opens SetHubNumActivity after a successful send.
	 */
	public static boolean m_IsUnit2 = false;//是否要设置单元板状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView(R.layout.activity_ledunit1);
		
		Button btn1 = (Button)findViewById(R.id.btnPrev);
		btn1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doPrev();
			}
		});
		
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doNext();
			}
		});
		
		// The database is opened before showMore finishes this activity; showMore then marks it to
		// be left open rather than closed in onDestroy.
		this.initdb();
		
		AssetsDatabaseManager mgr = AssetsDatabaseManager.getManager();
		mgr.getModXmlFile();
		// showMore starts SetUnitActivity and finishes this one right away, so the create path
		// ends here.
		showMore();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_this = null;
		hideWaiting();
		// The database is closed only while this activity still owns it; after showMore the flag
		// is false and the connection stays open.
		if (db != null && m_IsNeedCloseDB) {
			AssetsDatabaseManager.getManager().closeDatabase("ledmod.db3");
			db = null;
		}
	}
	
	//返回上一页
	void doPrev() {
		finish();
	}
	
	//执行点击按钮，确定事件
	void doNext() {
		if (m_selectIndex < 0 ) {
			Toast.makeText(getApplicationContext(), "请选择一个板型", Toast.LENGTH_SHORT).show();
			return ;
		}
			
		// The button stays disabled while the send runs, and doTestSet2 re-enables it; it is
		// re-enabled here only when applySet fails before any send starts.
		btnNext.setEnabled(false);
		
		if (!applySet()) {
			btnNext.setEnabled(true);
			return ;
		}
	}
	
	//显示更多可选的型号
	void showMore() {
		Intent intent = new Intent(this, SetUnitActivity.class);
        startActivity(intent);  
        // Set before finish so that the onDestroy that follows skips closing ledmod.db3.
        m_IsNeedCloseDB = false;
        finish();
	}
	
	//进行db打开
	void initdb() {
		AssetsDatabaseManager.initManager(getApplication());// 初始化数据库管理类
		db = AssetsDatabaseManager.getManager().getDatabase("ledmod.db3"); 
	}
	
	//应用设置
	boolean applySet() {
		if (!doTestSet()) { //测试设置
			return false;
		}
		
		return true;
	}
	
	//应用到程序内
	boolean applySet1() {
		if (db == null)
			return false;

		TUserLedSet setting = SearchActivity.getSetting();
		// Hub 0 is reset to uniform sizing, with no width or height lists, before the selection is
		// checked, so the reset happens even when false is returned.
		setting.hubset[0].sizetype = 0;
		setting.hubset[0].wlist = null;
		setting.hubset[0].hlist = null;
				
		if (m_selectIndex < 0)
			return false;
		if (m_selectIndex >= 0) {
			TModInfo mod = modlist.get(m_selectIndex);
			// Copy the chosen board's id and size into the shared setting; unit_desc is
			// overwritten below by the database's desc column when the row is found.
			setting.unit_fileid = mod.dataid;
			setting.unit_row = mod.row;
			setting.unit_col = mod.col;
			setting.unit_desc = mod.rem;
			
			int fileid = setting.unit_fileid;
			//根据id查询文件数据
			Cursor cursor = db.rawQuery("SELECT hubdata,desc,size FROM tblModFile WHERE id=?",
					new String[] { fileid + "" });
			// Only the first matching row is used. With no row the method returns false, but the
			// id and size copied above stay in the setting.
			if (cursor == null)
				return false;
			boolean isnext = false;
			if (cursor.moveToNext()) {
				byte[] hubdata = cursor.getBlob(cursor
						.getColumnIndex("hubdata"));
				setting.unit_desc = cursor.getString(cursor.getColumnIndex("desc"));
				setting.hubdata = hubdata;
				isnext = true;
			}
			cursor.close();
			if (!isnext)
				return false;
			//进行数据处理
			setting.initParamByHubData();

			return true;
		}
		return false;	
	}
	
	
	/**
	 * 测试设置
	 */
	boolean doTestSet() {
		if (!applySet1()) {
			CommonUtils.ShowMsgBox(this, "型号参数有异常");
			return false;
		}
		// Port positions are sent only the first time, as tracked by McSet.m_isInitPort; the flag
		// is set first, and all four ports get the same 768 by 768 window at the origin.
		if ((McSet.isV1() || McSet.isV4()) && !McSet.m_isInitPort) {//可能需要初始化
			McSet.m_isInitPort = true;
			TxSendParam.TPortPos portpos = new TxSendParam.TPortPos();
			portpos.x = 0;
			portpos.y = 0;
			portpos.w = 768;
			portpos.h = 768;
			McSet.getSetting().sendParam.setPortPos(0, portpos);
			McSet.getSetting().sendParam.setPortPos(1, portpos);
			McSet.getSetting().sendParam.setPortPos(2, portpos);
			McSet.getSetting().sendParam.setPortPos(3, portpos);
			McSet.get().sendSetSendParam();
		}
		
		final TUserLedSet setting = SearchActivity.getSetting();
		
		setting.hubset[0].numx = 1;
		setting.hubset[0].numy = 1;
		// Hub 0 is one tile scaled to fill a 256-wide by 768-high area: with unit_col 64 and
		// unit_row 32, unitx is 4 and unity is 24. Integer division truncates, and both dimensions
		// must be nonzero.
		setting.hubset[0].unitx = 256 / setting.unit_col;
		setting.hubset[0].unity = 768 / setting.unit_row;
		setting.hubset[0].vpwm = 2;
		
		// unit_w is the tile width rounded down to a multiple of unit_col; 64 columns times 4
		// gives 256.
		int unit_w = setting.hubset[0].unitx * setting.unit_col;
		
		//写参数
		setting.recvParam.set(32, unit_w % 256);
		setting.recvParam.set(33, unit_w / 256);
		
		
		System.out.println(String.format("unit_w=%d,unit_h=%d,lw=%d ldq=%d",setting.recvParam.x5_dataCols(),setting.recvParam.x4_dataRows(),
				setting.recvParam.x32() + setting.recvParam.x33() * 8,
				setting.recvParam.x(28) + setting.recvParam.x(29) * 8));
		
		// The dialog stays up until doTestSet2 hides it on the main thread.
		showWaiting(this, "请稍候...");//显示等待窗口
		m_isTestSetOk = false;
		
		// Sending runs off the main thread. The result comes back only through m_isTestSetOk and
		// the handler message, which is posted whether or not the send succeeded; on success the
		// total LED size, summed over hubs whose use flag is nonzero, is also sent.
		new Thread(new Runnable() {
			public void run() {
				if (McSet.get().doSendSet(SetUnitActivity2.this) ) {
					m_isTestSetOk = true;

					McSet.get().SendLedSize(setting.getLedWidth(), setting.getLedHeight(), -1);
				}
				handler.sendEmptyMessage(MainHandler.MSG_WRITESET_OK);
			}
		}).start();
		
		// True means only that the send was started; the outcome arrives later in doTestSet2.
		return true;
	}
	
	//发送设置完成后的处理
	void doTestSet2() {
		// Runs on the main thread through MainHandler; doTestPic1 is called whether the send
		// succeeded or not.
		McSet.get().doTestPic1();
		hideWaiting();
		
		btnNext.setEnabled(true);
		
		if (m_isTestSetOk) {//进行跳转
			m_IsUnit2 = true;
			Intent intent = new Intent(this, SetHubNumActivity.class);
	        startActivity(intent);  
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it binds to that
	 * thread's looper and handleMessage can touch views in doTestSet2.
	 */
	class MainHandler extends Handler {
		public static final int MSG_WRITESET_OK = 2002;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("handler msg! " + msg);
			
			if (msg.what == MSG_WRITESET_OK) {//设置数据已发送到控制板
				doTestSet2();
			}
		}
	}
	MainHandler handler = new MainHandler();
	
	ProgressDialog m_pWaiting = null;
	public void showWaiting(Context context, String message) {
		// Replaces m_pWaiting with a new spinner dialog; hideWaiting dismisses only the most
		// recent one.
		m_pWaiting = new ProgressDialog(context);
		m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pWaiting.setMessage(message);
		m_pWaiting.setIndeterminate(false);
		m_pWaiting.show();
	}
	
	public void hideWaiting() {
		// Does nothing when no dialog is showing, so onDestroy can call it without checking.
		if (m_pWaiting != null) {
			m_pWaiting.dismiss();
			m_pWaiting = null;
		}
	}
	
	//打开资源文件中的配置文件（未解析到列表）
	public boolean LoadModFromAssert(String fileName) {
		try {
			this.getResources().getAssets().open(fileName);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	//从文件中读取配置到列表
	public boolean LoadModFromFile(String filename) {
		// Returns false only when the file is missing or cannot be opened; a parse error still
		// returns true, keeping whatever mod entries were read before it.
		if (!McFileUtils.IsExists(filename)) { //文件不存在
			return false;
		}
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filename);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		// ReadInt and ReadString below are called with only a name, so they work through the
		// parser registered here.
		XmlUtils.setParser(parser);

		// The previous list is dropped before parsing, so a failed parse leaves modlist empty or
		// partly filled.
		modlist.clear();
		try {
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType(); // 返回当前的事件类型
			while (event != XmlPullParser.END_DOCUMENT) // 循环直到文档结束
			{
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否为标签元素开始事件
					if ("modlist".equals(parser.getName())) { // 判断开始标签元素是否是modlist
						modhead.showmore = XmlUtils.ReadInt("showmore");
						modhead.title = XmlUtils.ReadString("title");
					}
					if ("mod".equals(parser.getName())) { // 判断开始标签元素是否是mod
						TModInfo minfo = new TModInfo();
						minfo.rem = XmlUtils.ReadString("rem");
						minfo.dataid = XmlUtils.ReadInt("dataid");
						minfo.row = XmlUtils.ReadInt("row");
						minfo.col = XmlUtils.ReadInt("col");
						minfo.scan = XmlUtils.ReadInt("scan");
						// Entries whose dataid is zero or negative are skipped, so list positions
						// count only the kept entries.
						if (minfo.dataid > 0) {
							modlist.add(minfo);
						}
					}
					break;
				case XmlPullParser.END_TAG:// 判断当前事件是否为标签元素结束事件
					break;
				}
				try {
					event = parser.next(); // 进入下一个元素并触发相应事件
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
        try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public List<HashMap<String, Object>> getListData() {
		// Each row map carries "rem" for display and "select" set to false. getView unboxes
		// "select", so every row must have it.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < modlist.size(); i++) { // 每个型号一行数据
			TModInfo mod = modlist.get(i);

			HashMap<String, Object> map = new HashMap<String, Object>(); // 设置每行存储数据

			map.put("rem", mod.rem);
			map.put("select", false);

			list.add(map);
		}
		return list;
	}
	//列表适配器,继承BaseAdapter
	public class MyListAdapter extends BaseAdapter {
		View.OnClickListener mOnClickCheckBox;
		Context mContext = null;
		LayoutInflater mInflater = null;
		public MyListAdapter(Context context) {      //定义构造器
			mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return mListData.size();
		}
		public Object getItem(int position) {
			return mListData.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Each call inflates a fresh row view and fills it from mListData at the same
			// position.
			convertView = mInflater.inflate(R.layout.item_mod, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
			
				
			HashMap<String, Object> node = mListData.get(position);
			holder.textView1.setText((String)node.get("rem"));
			// "select" must be a non-null Boolean or unboxing throws; getListData and
			// ItemSelectListener only store true or false.
			boolean isselect = (Boolean)node.get("select");
			
			View obj = convertView.findViewById(R.id.pnlmod);
			// The chosen row gets a teal-tinted panel and every other row a near-black one, so a
			// redraw after a selection change moves the highlight.
			if (isselect) {
				obj.setBackgroundColor(Color.rgb(20, 60, 60));
			}
			else {
				obj.setBackgroundColor(Color.rgb(20, 20, 20));
			}
			
			return convertView;
		}

		public class ViewHolder {
			public TextView textView1;
			public TextView textView2;
		}
	}
	
	TextView lblmess;
}
