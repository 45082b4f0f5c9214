/*
 * Screen for choosing the LED module that a receiving card will drive, either from a bundled
 * SQLite catalogue or from a hub file loaded from storage. Three cascading spinners (brand, pixel
 * pitch, module) are filled from the database, and each selection refills the lists below it and
 * the description label. Pressing Next writes the chosen module into the shared settings from
 * SearchActivity.getSetting(), sends them on a worker thread, and continues on the main thread
 * through MainHandler. A download button replaces the catalogue files and rebuilds the lists.
 */
package com.mc.ledset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtaza.txcdriver.TxcProject;
import com.ralroren.share.DownloadHttp;
import com.ralroren.share.DownloadHttp.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetUnitActivity extends Activity {

	/**
	 * Points at the live instance; asynchronous callbacks compare it with this so that they stop
	 * once the activity is destroyed or replaced.
	 */
	public static SetUnitActivity m_this;
	
	/**
	 * Path of the loaded hub file; empty means the database selection is used, and any non-empty
	 * value switches doTestSet to the hub-file path.
	 */
	public String m_hubfile="";
	
	Spinner list1=null;
	List<Map<String, Object>> data1=new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter1=null;
	
	Spinner list2=null;
	List<Map<String, Object>> data2=new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter2=null;
	
	Spinner list3=null;
	List<Map<String, Object>> data3=new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter3=null;
	
	Button btnNext=null;
	TextView lbldesc=null;
	
	DownloadHttp m_download=null;
	Button btnDownload=null;
	
	TextView lblUnit;
	EditText txtUnitW;
	EditText txtUnitH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this=this;
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏蔽锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 显示布局
		setContentView(R.layout.activity_ledunit);

		// The database must be open before the lists are built, because each list init runs
		// queries and does nothing when db is null.
		initdb();
		
		initlist1();
		initlist2();
		initlist3();
		
		Button btnPrev = (Button) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doPrev();				
			}
		});

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doNext();
			}
		});

		// Clears the flag on SetUnitActivity2 each time this screen is created.
		SetUnitActivity2.m_IsUnit2=false;
		
		btnDownload = (Button)findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				downloadHubData();				
			}
		});
		
		lblUnit = (TextView)findViewById(R.id.lblUnit);
		txtUnitW = (EditText)findViewById(R.id.txtUnitW);
		txtUnitH = (EditText)findViewById(R.id.txtUnitH);
		// The manual width and height fields stay hidden until a hub file is loaded, because only
		// the hub path reads them.
		lblUnit.setVisibility(View.INVISIBLE);
		txtUnitW.setVisibility(View.INVISIBLE);
		txtUnitH.setVisibility(View.INVISIBLE);
		View btnLoadHub = findViewById(R.id.btnLoadHub);
		btnLoadHub.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {				
				loadHubFile();				
			}
		});
	}

		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing m_this makes pending download and handler callbacks skip UI work for this
		// instance.
		m_this=null;
		hideWaiting();
		if (db != null) {
			AssetsDatabaseManager.getManager().closeDatabase("ledmod.db3");
			db=null;
		}
			
	}
	
	void doPrev()
	{
		finish();
	}
	
	  
	void doNext()
	{
		// Next stays disabled while a send is in progress; it is re-enabled here only when
		// validation fails synchronously, and otherwise by doTestSet2 once the worker thread
		// reports back.
		btnNext.setEnabled(false);
		if (!applySet())
			btnNext.setEnabled(true);		
	}
	
	boolean applySet()
	{		
		if (!doTestSet())
			return false;		
		return true;		
	}

	boolean applySetHub()
	{
		// Succeeds only after loadHubFile(String) has stored a path and loaded hubdata.
		if (m_hubfile==null || m_hubfile.length()==0)
			return false;
		
		TUserLedSet set=SearchActivity.getSetting();
		TUserLedSet.THubSet hubset=set.hubset[0];
		
		if (set.hubdata==null)
			return false;
		
		// Takes the module size typed by the user, which loadHubFile prefilled; zero in either
		// field is rejected because doTestSet divides by these values.
		set.unit_col=CommonUtils.getInt(txtUnitW.getText().toString());
		set.unit_row=CommonUtils.getInt(txtUnitH.getText().toString());
		if (set.unit_col==0 || set.unit_row==0)
			return false;
		// The description becomes the hub file's name.
		set.unit_desc=McFileUtils.GetFileName(m_hubfile);
		
		return true;
	}
	
	boolean applySet1()
	{
		if (db==null)
			return false;
		TUserLedSet set=SearchActivity.getSetting();
		
		TUserLedSet.THubSet hubset=set.hubset[0];
		// Resets the hub size mode and clears the width and height lists before a catalogue module
		// is applied.
		hubset.sizetype=0;
		hubset.wlist=null;
		hubset.hlist=null;
		
		// Takes the id, rows and cols stored with the selected module entry in data3 by
		// refreshData3.
		int pid=list3.getSelectedItemPosition();
		if (pid>=0 && pid>=0)
		{
			Map<String, Object> item=data3.get(pid);
			set.unit_fileid=(Integer)item.get("id");
			set.unit_row=(Integer)item.get("rows");
			set.unit_col=(Integer)item.get("cols");
		}		
		else
		{
			return false;
		}
		
		boolean isok=false;
		String sql="SELECT hubdata,desc,size FROM tblModFile WHERE id=?";
		// Loads the module's description and parameter blob; when no row matches, the settings
		// keep the values already written above and false is returned.
		Cursor cursor = db.rawQuery(sql,new String[]{""+set.unit_fileid});
		if (cursor==null)
			return false;
		if (cursor.moveToNext()!=false)
		{
			set.unit_desc=cursor.getString(cursor.getColumnIndex("desc"));
			set.hubdata = cursor.getBlob(cursor.getColumnIndex("hubdata"));
			isok=true;
		}
		cursor.close();
		if (!isok)
			return false;
		// Derives the receiving-card parameters from the blob just stored in hubdata.
		set.initParamByHubData();
		return true;
	}
	
	/**
	 * Prints the module description, chip type, output clock, refresh rate and the maximum width
	 * reported by TxcProject.
	 */
	void testwidth()
	{
		TUserLedSet set=SearchActivity.getSetting();
		System.out.println(set.unit_desc);		
		String msg = String.format("chip=%d clock=%d fps=%d",set.chiptype,set.recvParam.x19_outClockFre(),set.recvParam.flushFreq());
		System.out.println(msg);
		
		int maxw=TxcProject.getTxcProject().GetcurMaxW(set.recvParam);
		System.out.println("maxw="+maxw);
	}
	
	/**
	 * Prints the same settings, then asks TxcProject to build a gray table into a 2048-byte buffer
	 * and prints its return value.
	 */
	void testGrayTable()
	{
		TUserLedSet set=SearchActivity.getSetting();
		System.out.println(set.unit_desc);
		
		String msg = String.format("chip=%d clock=%d fps=%d",set.chiptype,set.recvParam.x19_outClockFre(),set.recvParam.flushFreq());
		System.out.println(msg);
		
		byte[] buff=new byte[2048];
		int ret=TxcProject.getTxcProject().genGrayTable(buff, set.recvParam, null);
		System.out.println("buff="+ret);
	}
	
	void initlist1()
	{
		list1 = (Spinner) findViewById(R.id.spinner1);		
		adapter1 = new SimpleAdapter(
				this, 
				data1, 
				R.layout.item_unit, new String[]{"name"}, 
				new int[]{R.id.textView1});
		list1.setAdapter(adapter1);
		
		// Picking a brand refreshes the pitch list, the module list and the description in that
		// order, since each step reads the selection made by the one before.
		list1.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				refreshData2();
				refreshData3();
				refreshData4();
			}			

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});	
		
		if (db!=null)
		{
			data1.clear();
			String sql="SELECT * FROM tblBrand ";
			Cursor cursor = db.rawQuery(sql,null);		
			if (cursor!=null)			
			{
				while (cursor.moveToNext()!=false)
				{
					int id=cursor.getInt(cursor.getColumnIndex("id"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					// A brand stored under the placeholder name is shown with a display label
					// instead.
					if (name.equals("无"))
						name="(标准通用)";
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("id", id);
					item.put("name", name);			
					data1.add(item);
				}
				cursor.close();	
				// Selects the first brand when it has modules and the second otherwise;
				// getBrandModCount also empties data3, which refreshData3 refills afterwards.
				if (data1.size()>0) 
				{	
					if (getBrandModCount((Integer)data1.get(0).get("id"))>0)
					{
						list1.setSelection(0);	
					}
					else
					{
						list1.setSelection(1);
					}
				}								
			}
			adapter1.notifyDataSetChanged();			
		}		
	}
	
	void initlist2()
	{
		list2 = (Spinner) this.findViewById(R.id.spinner2);		
		adapter2 = new SimpleAdapter(
				this, 
				data2, 
				R.layout.item_unit, new String[]{"name"}, 
				new int[]{R.id.textView1});
		list2.setAdapter(adapter2);
		
		list2.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				refreshData3();
				refreshData4();
			}			

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// Fills the pitch list with brand 0 before any brand has been chosen; the brand listener
		// refills it with the real brand later.
		refreshData2(0);
	}
	
	void initlist3()
	{
		list3 = (Spinner) this.findViewById(R.id.spinner3);		
		adapter3 = new SimpleAdapter(
				this, 
				data3, 
				R.layout.item_unit, new String[]{"name"}, 
				new int[]{R.id.textView1});
		list3.setAdapter(adapter3);
		
		// Only the description depends on the module choice, so only refreshData4 runs here.
		list3.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				refreshData4();
			}			

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		lbldesc = (TextView)findViewById(R.id.lbldesc);
		refreshData3();
	}
	
	SQLiteDatabase db=null;
	void initdb()
	{
		// The manager opens the catalogue file held in the app's database directory by name.
		AssetsDatabaseManager.initManager(getApplication());
		db=AssetsDatabaseManager.getManager().getDatabase("ledmod.db3");		
	}
	
	void refreshData2()
	{		
		int brand=0;
		
		int pid = list1.getSelectedItemPosition();
		if (pid>=0)
		{
			Map<String, Object> item=data1.get(pid);
			Integer bandid=(Integer)item.get("id");
			brand=bandid;
			refreshData2(brand);
		}
	}

	void refreshData2(int brand)
	{		
		if (adapter2==null)
			return ;
		if (db==null)
			return ;
		
		// The first entry has px 0 and means no pitch filter, so it is always present even when
		// the brand has no modules.
		data2.clear();
		Map<String, Object> item ;
		item = new HashMap<String, Object>();
		item.put("px", (float)0);
		item.put("name", "不限");
		data2.add(item);

		// GROUP BY gives one row per distinct pitch for the brand.
		String sql="SELECT pixsize FROM tblLedMod WHERE  brand=? GROUP BY pixsize";
		Cursor cursor = db.rawQuery(sql,new String[]{Integer.toString(brand)});		
		if (cursor!=null)
		{
			while (cursor.moveToNext()!=false)
			{
				float px=cursor.getFloat(cursor.getColumnIndex("pixsize"));
				String pxname;
				int ipx = (int)px;
				// Whole pitches drop the decimal: 4.0 becomes "P4" and 2.5 becomes "P2.5".
				if (ipx==px)
					pxname = "P" + ipx;
				else 
					pxname = String.format("P%.1f", px);
				item=new HashMap<String, Object>();
				item.put("px", px);
				item.put("name", pxname);
				data2.add(item);
			}
			cursor.close();
			// Resets the spinner to the first entry, which is the unfiltered choice.
			if (data2.size()>0)
				list2.setSelection(0);
		}
		adapter2.notifyDataSetChanged();
	}
	
	void refreshData3()
	{
		int pid1=list1.getSelectedItemPosition();
		int pid2=list2.getSelectedItemPosition();
		if (pid1>=0 && pid2>=0)
		{
			Map<String,Object> m1 = data1.get(pid1);
			Map<String,Object> m2 = data2.get(pid2);
			Integer brand=(Integer)m1.get("id");
			// Pitch 0 comes from the unfiltered first entry and makes refreshData3 list all of the
			// brand's modules.
			Float pxsize=(Float)m2.get("px");			
			refreshData3(brand,pxsize);
		}
		
	}
	
	void refreshData3(int brand,float pxsize)
	{		
		if (adapter3==null)
			return ;
		if (db==null)
			return ;
		
		data3.clear();
		Cursor cursor;
		if (pxsize==0)
		{
			// The data column holds the id of the row in tblModFile that has this module's
			// parameters.
			String sql="SELECT modname,data,scan,cols,rows FROM tblLedMod WHERE  brand=?";
			cursor = db.rawQuery(sql,new String[]{
					Integer.toString(brand)
				});
		}
		else
		{
			String sql="SELECT modname,data,scan,cols,rows FROM tblLedMod WHERE  brand=? and pixsize=?";
			cursor = db.rawQuery(sql,new String[]{
					Integer.toString(brand),
					Float.toString(pxsize)
				});
		}
		if (cursor!=null)
		{
			while (cursor.moveToNext()!=false)
			{
				int dataid=cursor.getInt(cursor.getColumnIndex("data"));
				String modname=cursor.getString(cursor.getColumnIndex("modname"));
				String scan=cursor.getString(cursor.getColumnIndex("scan"));
				// Adds the scan suffix character to the scan text when it is missing.
				if (scan.indexOf("扫")<0)
					scan+="扫";
				
				String name = modname + "  " + scan;
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("id", dataid);
				item.put("name", name);
				// Rows and cols are kept with each entry so that applySet1 can set the unit size
				// without another query.
				item.put("rows", cursor.getInt(cursor.getColumnIndex("rows")));
				item.put("cols", cursor.getInt(cursor.getColumnIndex("cols")));
				data3.add(item);
			}
			cursor.close();
			if (data3.size()>0)
				list3.setSelection(0);
		}
		adapter3.notifyDataSetChanged();		
	}
	
	int getBrandModCount(int brand)
	{
		if (data3==null)
			return 0;
		if (db==null)
			return 0;
		
		// Empties the module list as a side effect while only the row count is used.
		data3.clear();
		Cursor cursor;

		String sql="SELECT modname,data,scan,cols,rows FROM tblLedMod WHERE  brand=?";
		cursor = db.rawQuery(sql,new String[]{
					Integer.toString(brand)
				});		
		if (cursor!=null)
		{
			int ret=cursor.getCount();
			cursor.close();
			return ret;
		}
		
		return 0;
	}
	
	void refreshData4()
	{
		int pid=list3.getSelectedItemPosition();
		if (pid>=0 && pid>=0)
		{
			Map<String,Object> item = data3.get(pid);
			Integer dataid=(Integer)item.get("id");
			
			String desc="";
			String sql="SELECT desc from tblModFile WHERE id=?";
			Cursor cursor = db.rawQuery(sql,new String[]{Integer.toString(dataid)});
			if (cursor!=null) {
				// If several rows matched, the last description read is the one shown.
				while (cursor.moveToNext()!=false)
				{
					desc=cursor.getString(cursor.getColumnIndex("desc"));				
				}
				cursor.close();
			}			
			lbldesc.setText(desc);
		}
	}
	
	boolean doTestSet()
	{
		boolean isok;
		// An empty hub path means the catalogue selection is used; otherwise the loaded hub file
		// is.
		if(m_hubfile==null || m_hubfile.length()==0) {
			isok = applySet1();
			if (!isok) {
				CommonUtils.ShowMsgBox(this, "型号参数有异常");
				return false;
			}
		} else {
			isok = applySetHub();
			if (!isok) {
				CommonUtils.ShowMsgBox(this, "型号参数有异常.");
				return false;
			}
		}
		
		TUserLedSet set=SearchActivity.getSetting();
		TUserLedSet.THubSet hubset=set.hubset[0];		
		// The hub is treated as a single grid of 1 by 1.
		hubset.numx=1;
		hubset.numy=1;
		
		// Integer division fits as many units as possible into 256 columns and 384 rows; for a
		// 64-column module unitx is 4, and for an 80-column module it is 3.
		hubset.unitx = 256 / set.unit_col;
		hubset.unity = 384 / set.unit_row;
		hubset.vpwm=2;
		
		System.out.println( String.format("unit_w=%d,unit_h=%d,lw=%d ldq=%d", 
			set.recvParam.x5_dataCols(),set.recvParam.x4_dataRows(), 
			set.recvParam.x32()+set.recvParam.x33()*8,
			set.recvParam.x(28)+set.recvParam.x(29)*8
		));
		
		// Total width is unit count times unit width: 64 columns by 4 gives 256, stored as low
		// byte 0 in slot 32 and high byte 1 in slot 33; 80 by 3 gives 240, stored as 240 and 0.
		int ledw=set.unit_col*hubset.unitx;

		set.recvParam.set(32,ledw%256);
		set.recvParam.set(33,ledw/256);
		
		showWaiting(this,"请稍候...");

		// The flag is reset before the thread starts so that doTestSet2 cannot read a result left
		// from an earlier run.
		m_isTestSetOk = false;
		new Thread( new Runnable(){
			@Override
			public void run() {				
				// The settings are sent off the main thread; the LED size follows only when the
				// send succeeded, and the handler message is posted in both cases so that the
				// dialog is always closed.
				if (McSet.get().doSendSet(SetUnitActivity.this)) {
					m_isTestSetOk= true;
					McSet.get().SendLedSize(set.getLedWidth(), set.getLedHeight(),-1);
				}
				handler.sendEmptyMessage(msg_doTestSet);
			}}).start();
		return true;
	}
	
	void doTestSet2()
	{		
		// Runs on the main thread after the worker thread finishes, and calls doTestPic1 whether
		// or not the send succeeded.
		McSet.get().doTestPic1();
		
		hideWaiting();
		btnNext.setEnabled(true);
		
		if (m_isTestSetOk)
		{
			// The next setup screen opens only when the settings were sent.
			startActivity(new Intent(this,SetHubNumActivity.class));
		}		
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages sent from
	 * worker or download threads are handled there.
	 */
	MainHandler handler = new MainHandler();
	final static int msg_doTestSet   = 2002;
	public static final int msg_download_ok = 2003;
	public static final int msg_download_fail = 2004;
	
	class MainHandler extends Handler
	{
		 @Override
		    public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      System.out.println("handler msg! " + msg);
		      switch (msg.what)
		      {
		      case msg_doTestSet:
		    	  doTestSet2();
		    	  break;
		      case msg_download_ok:
		    	  onDownloadHubData();
		    	  break;
		      case msg_download_fail:
		    	  // Skips the message when this instance is no longer the live activity.
		    	  if (m_this != SetUnitActivity.this)
		    		  break;
		    	  CommonUtils.ShowMsgBox(m_this,"下载失败");
		    	  btnDownload.setEnabled(true);
		    	  break;
		      }
			}
	}

	// 检测成功测试接收卡
	boolean m_isTestSetOk = false;
	boolean IsTestSetOk() {
		return m_isTestSetOk;
	}
	
	ProgressDialog m_pWaiting=null;
	public void showWaiting(Context ctx,String sMsg)
	{
		// A new dialog replaces the reference each time; hideWaiting dismisses only the latest
		// one.
		m_pWaiting = new ProgressDialog(ctx);
		m_pWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的样式
		m_pWaiting.setMessage(sMsg);
		m_pWaiting.setIndeterminate(false);//设置进度条是否是不明确
		m_pWaiting.show();		
	}
	public void hideWaiting()
	{
		if (m_pWaiting!=null)
		{
			m_pWaiting.dismiss();
			m_pWaiting=null;
		}
	}
	
	/** Where the model database is downloaded from. */
	public static String m_modUrl="https://update.example/ledmod/";
	String m_sdat="";
	String m_sxml="";

	void downloadHubData()
	{
		// Both files are first downloaded to temporary names in the database directory and copied
		// over the live files only after both downloads finish.
		m_sxml=AssetsDatabaseManager.getManager().getDatabaseFilepath() + "/ledxml.tmp";
		m_sdat=AssetsDatabaseManager.getManager().getDatabaseFilepath() + "/ledmod.bin";
		if (m_download == null) {
			m_download = new DownloadHttp();
		}
		
		m_download.setDownloadListener(new DownloadListener() {
			@Override
			public boolean onDownloadFailed(String fileUrl, String filepath) {
				return true;				
			}

			@Override
			public void onProgress(float present, int future, int progress) {
				
			}

			@Override
			public boolean onDownloadFinish(String m, String path) {
				return true;	
			}

			@Override
			public void onDownloadEnd(boolean success) {
				// Only the end callback reports the outcome, through the handler, so the UI is
				// touched on the main thread.
				if (success)
					handler.sendEmptyMessage(msg_download_ok);
				else				
					handler.sendEmptyMessage(msg_download_fail);
			}
		});
		
		// The button is re-enabled only by the handler after success or failure.
		btnDownload.setEnabled(false);
		m_download.clearDownload();
		m_download.AddDownload(m_modUrl+"ledmod.xml", m_sxml);
		m_download.AddDownload(m_modUrl+"ledmod.bin", m_sdat);
		m_download.startDownload();
	}
	
	void onDownloadHubData()
	{
		// The database is closed before its file is deleted and replaced by the downloaded copy.
		if (db != null)
			db.close();
		AssetsDatabaseManager.getManager().closeDatabase("ledmod.db3");
		db=null;
		String strDstFile=AssetsDatabaseManager.getManager().getDatabaseFile("ledmod.db3");
		McFileUtils.delFile(strDstFile);
		McFileUtils.copyFile(m_sdat, strDstFile);
		
		strDstFile=AssetsDatabaseManager.getManager().getModXmlFile();
		McFileUtils.delFile(strDstFile);
		McFileUtils.copyFile(m_sxml, strDstFile);
		// Files are replaced even when this instance is no longer live, but the lists are rebuilt
		// only for the live one.
		if (m_this != this)
			return;
	
		// Reopens the new database and rebuilds all three lists, because the adapters were bound
		// to the old data.
		initdb();
		initlist1();
		initlist2();
		initlist3();		

		CommonUtils.ShowMsgBox(m_this,"下载完毕");
		btnDownload.setEnabled(true);
	}

	
	void loadHubFile()
	{
		// The file chooser starts in the folder of the last hub file, or at /sdcard/ when none has
		// been loaded.
		String path = "/sdcard/";
		if (m_hubfile!=null && m_hubfile.length()>0)
			path =McFileUtils.GetFilePath(m_hubfile);
		OpenDialogActivity.Execute(this,107, path, false,"hub");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 107:
			// A cancelled chooser leaves the current selection unchanged.
			if (resultCode != RESULT_OK) return;      
			String path=data.getStringExtra("path");  
			loadHubFile(path);			
			break;
		}
	}
		
	byte[] loadFile(String path, int maxsize) {
		File file = new File(path);
		long size = file.length();
		// A maxsize of 0 or less disables the size limit; larger files return null.
		if (maxsize > 0 && size > maxsize) {
			return null;
		}
		if (size > 2147483647) {
			System.out.println("file too big...");
			return null;
		}
		try {
			FileInputStream inStream = new FileInputStream(file);
			byte[] bt = new byte[(int) size];
			int bytesRead = 0;
			int offset = 0;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends.
			while (offset < bt.length
					&& (bytesRead = inStream.read(bt, offset, bt.length
							- offset)) >= 0) {
				offset += bytesRead;
			}
			inStream.close();
			return bt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	void loadHubFile(String path)
	{
		if (!McFileUtils.IsExists(path))
			return ;
		
		TUserLedSet set=SearchActivity.getSetting();
		// Hub files larger than 10000 bytes are refused.
		byte[] data=loadFile(path, 10000);
		if (data==null) {
			CommonUtils.ShowMsgBox(this, "非法文件");
			return ;
		}
		// A valid file has at least 7 bytes and starts with 'T' 'X'; the parameter length is read
		// from offsets 5 and 6.
		if (data.length<7 || data[0]!='T' || data[1]!='X')
		{
			CommonUtils.ShowMsgBox(this, "非法格式");
			return ;
		}
		short paralen=CommonUtils.buf2short(data,5);
		
		System.out.println("paralen = " + paralen);
		// The parameter block must fit into recvParam.X and be fully present after the 7-byte
		// header; otherwise nothing is changed.
		if (paralen>set.recvParam.X.length || data.length<7+paralen)
		{
			CommonUtils.ShowMsgBox(this, "不能加载参数");
			return ;
		}

		// Setting m_hubfile here makes doTestSet use applySetHub from now on.
		m_hubfile=path;
		set.hubdata=data;
		set.initParamByHubData();
		CommonUtils.ShowMsgBox(this,"打开成功!");
		
		
		String desc=String.format("对应模组 %d扫 每区%dx%d"
				,set.recvParam.x6_scanMode()
				,set.recvParam.x5_dataCols()
				,set.recvParam.x4_dataRows()
			);

		set.unit_col = set.recvParam.x5_dataCols();
		// The height is prefilled as twice the data rows read from the parameters, and both values
		// stay editable in the fields.
		set.unit_row = set.recvParam.x4_dataRows() * 2;
		txtUnitW.setText(String.valueOf(set.unit_col));
		txtUnitH.setText(String.valueOf(set.unit_row));
		lblUnit.setVisibility(View.VISIBLE);
		txtUnitW.setVisibility(View.VISIBLE);
		txtUnitH.setVisibility(View.VISIBLE);
		lbldesc.setText(desc);
		
		// Switches the screen to hub mode by showing the file path and hiding the catalogue labels
		// and spinners.
		TextView lblh = (TextView)this.findViewById(R.id.textView1);
		lblh.setText("来自hub文件: " + m_hubfile);
		findViewById(R.id.textView2).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView3).setVisibility(View.INVISIBLE);
		list1.setVisibility(View.INVISIBLE);
		list2.setVisibility(View.INVISIBLE);
		list3.setVisibility(View.INVISIBLE);
	}
	
}
