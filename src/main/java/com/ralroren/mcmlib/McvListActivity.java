/*
 * Lists the project folders found under Global.mcpath, newest first, and lets the user open one or
 * delete several. Every folder holding an mcv.xml becomes one map in mListData, which feeds both
 * the plain browse adapter of initMode1 and the checkbox adapter of initMode2. Tapping a row, or
 * unpacking a zip or mcv file picked through OpenDialogActivity, passes the folder to
 * Global.g.m_OnMainListener and closes this activity. Deletion reads the "select" flags that the
 * checkboxes write into the maps, then removes the folders, their icons and their rows together.
 */
package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.McvInfo;
import com.ralroren.share.OpenDialogActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McvListActivity extends BaseActivity{
	
	ListView mListView;
	Button btnMgr;
    View btnOpen;
    /**
     * True while the checkbox management list is shown; the Return button reads it to go back to
     * the browse list instead of closing.
     */
    boolean mInDel = false;
    /**
     * Set by the first row tap and not cleared here, so any later tap is ignored while the editor
     * is being started.
     */
    boolean m_IsStarting = false;
	/**
	 * One map per project with the keys icon, date, select, mcvdir and name; both adapters, the
	 * delete code and onDestroy index into this same list.
	 */
	List<HashMap<String,Object>> mListData;
	View mView;
	boolean supressEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		WindowManager.LayoutParams winParams = getWindow().getAttributes();
	    int bitFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    winParams.flags |= bitFullscreen ;//:全屏  
	    getWindow().setAttributes(winParams);
		
		setContentView(R.layout.activity_mcv );
		
		btnMgr = (Button)findViewById(R.id.btnMgr);
        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the value onActivityResult checks to send the chosen path to
                // doOpenMcvZip.
                OpenDialogActivity.Execute(McvListActivity.this, 101,
                        Global.sdcard, false, "zip;mcv;", false);
            }
        });
        btnOpen.setVisibility(View.VISIBLE);
		
		((Button)findViewById(R.id.btnReturn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In management mode with projects left, Return switches back to the browse list;
				// with an empty list it simply closes.
				if(mInDel && mListData.size() > 0){
					initMode1();
					return;
				}
				finish();
			}
		});
		
		// Loaded before initMode1, because the adapter built there wraps this list.
		mListData = getListData();
		mView = LayoutInflater.from(this).inflate(R.layout.item_mcv, null);
		mListView = (ListView)findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index,long arg3) {
                if(m_IsStarting) return;
                m_IsStarting = true;
				System.out.println("select " + index);
				// Row positions match mListData indices, since both adapters report items in list
				// order.
				String sMcvDir = (String)mListData.get(index).get("mcvdir");
				onSelectMcv(sMcvDir);
		}});

		initMode1();

		btnMgr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initMode2();
			}
		});
		(findViewById(R.id.btnDel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delMcv();
			}
		});
		final CheckBox chkAll = (CheckBox)findViewById(R.id.chkAll);
		chkAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				selectAll(chkAll.isChecked());
			}
		});
	}

    public void onSelectMcv(String sMcvDir){
        // Disables the list so no other row can be tapped while the editor is launched.
        mListView.setEnabled(false);
        {
            Global.g.m_OnMainListener.startEdit(McvListActivity.this, sMcvDir);
            finish();
            Global.g.m_OnMainListener.finishMain();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 101){
            // 0 is RESULT_CANCELED and -1 is RESULT_OK; any other result is ignored.
            if(resultCode==0) return;
            if(resultCode==-1){
                doOpenMcvZip(data.getStringExtra("path"));
            }
        }
    }
	
	SimpleAdapter adapter = null;
	MyListAdapter adapter2 = null;
	public void initMode1(){//列表
		mInDel = false;
        // A new adapter is built on each entry, so rows deleted in management mode are gone from
        // the browse list.
        adapter = new SimpleAdapter(this, mListData,
                R.layout.item_mcv, new String[] { "icon", "date", "name" },
                new int[] { R.id.imageView1, R.id.date1, R.id.name1 });

        // SimpleAdapter cannot bind a Bitmap to an ImageView by itself; returning false leaves the
        // date and name text to the default binding.
        adapter.setViewBinder(new ViewBinder() {//绑定Bitmap图片
            @Override
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {

                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    return true;
                } else
                    return false;
            }
        });
        
		mListView.setAdapter(adapter);
		
		(findViewById(R.id.pnlMgr)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.lblrem)).setText(Global.ss(R.string.zlsyqbcdjmdjygjxxg));
		btnMgr.setVisibility(View.VISIBLE);
		btnOpen.setVisibility(View.VISIBLE);
	}
	public void initMode2(){//管理
		mInDel = true;
        // Rebuilt on each entry so it reads the current mListData.
        adapter2 = new MyListAdapter(this);
		mListView.setAdapter(adapter2);
		(findViewById(R.id.pnlMgr)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.lblrem)).setText(Global.ss(R.string.xzbscwydjm));
		btnMgr.setVisibility(View.INVISIBLE);
        btnOpen.setVisibility(View.INVISIBLE);
	}
	
	public List<HashMap<String,Object>> getListData() {
		List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
		List<McvItem> data2 = new ArrayList<McvItem>();
		
		String sMcPath = Global.mcpath;
		File dir = new File(sMcPath);
		// A missing folder or a failed listing yields an empty list rather than an error.
		if(!dir.exists())
			return data;
		File [] fv = dir.listFiles();
		if(fv == null)
			return data;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		{
			for (int i = 0; i < fv.length; i++) {
				// Only subfolders count, and the tmp_upload folder is always skipped.
				if(!fv[i].isDirectory() || fv[i].getName().equals("tmp_upload"))
					continue;
				String sMcvDir = fv[i].getPath();
				String filname1 = McFileUtils.GetFileName(sMcvDir);
				String sMcvXml = sMcvDir + "/mcv.xml";
				
				File fxml = new File(sMcvXml);

				if(fxml.exists()){
					McvInfo info = Mcv.LoadMcvInfo(sMcvXml);
					McvItem item = new McvItem();
					item.mcvdir = sMcvDir;
					// The modification time of mcv.xml, not of the folder, is both the sort key
					// and the date shown.
					item.lastdate = fxml.lastModified();
					// Falls back to the folder name when the info could not be read or its name is
					// blank.
					if(info != null && info.Name.length() != 0)
						item.name = info.Name;
					else
						item.name = filname1;
					data2.add(item);
				}else{
					// A folder without mcv.xml is deleted only when it is empty or cannot be
					// listed; folders that still hold files are left on disk.
					if(fv[i].listFiles() == null || fv[i].listFiles().length == 0){
						McFileUtils.delDir(sMcvDir);
					}
				}
			}
		}
        int mdjCount = data2.size();
        // Above 50 projects a warning is shown, with the count filled into the message.
        if(mdjCount > 50)
            AppUtil.ShowMsgBox(this, String.format(Global.ss(R.string.jmydglqdjysjql), mdjCount), true);
		
		// Sorted by McvItem.compareTo, so a project saved at time 2000 comes before one saved at
		// 1000.
		Collections.sort(data2);//降序排序
		for (int i = 0; i < data2.size(); i++) {
		    String filedate1 = dateFormat.format(new Date(data2.get(i).lastdate));
		    
			Bitmap icon1 = BmpUtils.LoadBmp(data2.get(i).mcvdir + "/icon.jpg");
			
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("icon", icon1);
			map.put("date", filedate1);
			// Every row starts unselected; the value must stay a Boolean because delMcv and
			// getView cast it.
			map.put("select", false);
			map.put("mcvdir", data2.get(i).mcvdir);
			map.put("name", data2.get(i).name);
			data.add(map);
		}

		return data;
	}
	
	public class McvItem implements Comparable<McvItem>{
		public long lastdate;
		public String mcvdir;
		public String name;
		
		@Override
		public int compareTo(McvItem another) {
			if(this.lastdate > another.lastdate)
				return -1;
			else if(this.lastdate < another.lastdate)
				return 1;
			return 0;
		}
		
	}
	
	//释放资源
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Covers the case where the list was never built.
		if (mListData == null) {
			return;
		}
		// Recycles every icon still held; recycled bitmaps can no longer be drawn, so this happens
		// only at teardown.
		for (int i = 0; i < mListData.size(); i++) {
			Bitmap mMcvBitmap = (Bitmap) mListData.get(i).get("icon");
			if (mMcvBitmap != null) { 
				if (!mMcvBitmap.isRecycled()) {
					mMcvBitmap.recycle();
				}
			}
		}
		
	}

	void delMcv(){
		int count = 0;
		for (int i = 0; i < mListData.size(); i++) {
			if((Boolean)mListData.get(i).get("select"))
				count++;
		}
		// With nothing selected, a short toast (duration 0 is LENGTH_SHORT) replaces the
		// confirmation dialog.
		if(count == 0){
			Toast.makeText(this, Global.ss(R.string.qingxianxuanzejiemu), 0).show();
			return;
		}

		// Folders are deleted only after confirmation; the negative button does nothing.
		new AlertDialog.Builder(this).setMessage(Global.ss(R.string.scsxjm))
		.setPositiveButton(Global.ss(R.string.shi), new DialogInterface.OnClickListener() {                                        
        	@Override
        	public void onClick(DialogInterface dialog, int which)        
        	{        
        		delMcv1();
        	}        
        })          
        .setNegativeButton(Global.ss(R.string.fou), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which)        
        	{        
            
        	}        
        }).show();
	}
	void delMcv1(){
		// Walks backwards so remove(i) never shifts entries not yet visited; with rows 1 and 2 of
		// [0,1,2] selected, 2 is removed and then 1, leaving 0.
		for (int i = mListData.size() - 1; i >= 0; i--) {
			HashMap<String,Object> item = mListData.get(i);
			if(!((Boolean)item.get("select")))
                continue;
			// The folder on disk goes first, then its icon is recycled and its row is dropped,
			// keeping the list in step with disk.
			McFileUtils.delDir((String)item.get("mcvdir"));
			Bitmap mMcvBitmap = (Bitmap) item.get("icon");
			if (mMcvBitmap != null) { 
				if (!mMcvBitmap.isRecycled()) {
					mMcvBitmap.recycle();
				}
			}
			mListData.remove(i);
		}
		// Refreshes the management list, which is the one showing when deletion runs.
		adapter2.notifyDataSetChanged();
	}
	void selectAll(boolean b){
		// Writes the flag into every map and redraws, so each visible checkbox follows the
		// select-all box.
		for (int i = 0; i < mListData.size(); i++)
			mListData.get(i).put("select", b);
		adapter2.notifyDataSetChanged();
	}

    void doOpenMcvZip(String zippath)
    {
        // Returns the unpacked project folder, or null when unpacking fails.
        String sMcvDir = Global.unzipMcv(zippath);
        if(sMcvDir==null){
            AppUtil.ShowMsgBox(this, Global.ss(R.string.wufadakai));
            return;
        }
        // Opened the same way as a tapped row.
        onSelectMcv(sMcvDir);
    }

	
	/**
	 * Management-mode adapter that reads mListData directly and adds a checkbox per row.
	 */
	public class MyListAdapter extends BaseAdapter {
		Context mContext;
        LayoutInflater mInflater;
        OnClickListener mOnClickCheckBox;
        
        public MyListAdapter(Context context){
            mContext = context;

            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One listener serves all rows: it takes the row position from the checkbox tag and
            // stores the checked state in that row's map, where delMcv reads it.
            mOnClickCheckBox = new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox v2 = (CheckBox)v;
					int iPos = (Integer)v2.getTag();
					mListData.get(iPos).put("select", v2.isChecked());
				}
			};
        }
        @Override
        public int getCount() {
            return mListData.size();
        }
        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	// convertView is ignored and a new row is inflated on every call, so each row gets a
        	// fresh tag and listener for its own position.
        	convertView = mInflater.inflate(R.layout.item_mcv2, null);
    		holder = new ViewHolder();
        	holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
        	holder.date1 = (TextView)convertView.findViewById(R.id.date1);
        	holder.name1 = (TextView)convertView.findViewById(R.id.name1);
        	holder.checkBox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
        	// Gives the shared checkbox listener the row position.
        	holder.checkBox1.setTag(position);
        	holder.checkBox1.setOnClickListener(mOnClickCheckBox);

        	HashMap<String,Object> map = mListData.get(position);
        	holder.imageView1.setImageBitmap((Bitmap)map.get("icon"));
        	// The checked state comes from the map, so a redrawn or scrolled row keeps its
        	// selection.
        	holder.checkBox1.setChecked((Boolean)map.get("select"));
        	holder.date1.setText((String)map.get("date"));
        	holder.name1.setText((String)map.get("name"));

            return convertView;
        }
        
        /**
         * Holds the row's child views; here it is used only within one getView call.
         */
        public class ViewHolder {
    		public ImageView imageView1;
    		public CheckBox checkBox1;
    		public TextView date1;
    		public TextView name1;
    	}
    }
	
}
