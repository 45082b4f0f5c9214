/*
 * Lists the program folders stored locally under Global.mcpath and lets the user open one for
 * editing, or tick several and delete them. getListData scans the directory once in onCreate and
 * turns each folder that holds an mcv.xml into a row map in mListData, which both list modes
 * share. initMode1 shows a plain list where a tap passes the folder to the main listener.
 * initMode2 swaps in a checkbox list whose "select" flags are written by row clicks and selectAll
 * and read by delMcv and delMcv1. Icon bitmaps are recycled when their row is deleted and in
 * onDestroy.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McvListActivity extends Activity {
	ListView mListView;
	/**
	 * One map per folder with keys "icon", "date", "name", "select" and "mcvdir"; list positions
	 * index it directly, so both adapters and the delete code must see the same list.
	 */
	List<HashMap<String, Object>> mListData;
	Button btnMgr;
	View mView;
	boolean supressEvent;
	/**
	 * True while the checkbox list is shown; the return button reads it to decide between going
	 * back to the plain list and closing.
	 */
	boolean mInDel = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mcv);
		btnMgr = (Button)findViewById(R.id.btnMgr);

		Button btnHome = (Button) findViewById(R.id.btnReturn);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With rows still present in delete mode, return leaves delete mode; in plain
				// mode, or once every row has been deleted, it finishes the activity.
				if(mInDel&&mListData.size()>0)
				{
					initMode1();
				}else
					finish();
			}
		});		
		
		// Must be filled before initMode1, because that method builds its adapter over this list.
		mListData = getListData();
		mView = LayoutInflater.from(this).inflate(R.layout.item_mcv, null);

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Blocks a second tap from starting the editor twice; the flag is never reset here
				// because onSelectMcv finishes the activity.
				if(!m_IsStarting)
				{
					m_IsStarting=true;
					System.out.println("select " + position);
					String mcvdir = (String) mListData.get(position).get("mcvdir");
					onSelectMcv(mcvdir);
				}
			}
		});
		initMode1();

		btnMgr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initMode2();
					}
				});
		
		Button btnDel = (Button) findViewById(R.id.btnDel);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delMcv();
			}
		});		
		
		final CheckBox chkAll = (CheckBox) findViewById(R.id.chkAll);
		// Every change of the box, checked or not, overwrites the "select" flag of all rows, and
		// selectAll then refreshes the checkbox list.
		chkAll.setOnCheckedChangeListener( new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAll(chkAll.isChecked());
			}
		});		
	}

	/**
	 * The list is disabled first so no further tap can arrive; then the editor is started for the
	 * folder, this activity finishes and the main listener is asked to finish the main screen.
	 */
	public void onSelectMcv(String mcvdir) {
		mListView.setEnabled(false);
		Global.g.m_OnMainListener.startEdit(this,mcvdir);
		this.finish();
		Global.g.m_OnMainListener.finishMain();
	}

	SimpleAdapter adapter = null;
	MyListAdapter adapter2 = null;

	public void initMode1(){
		mInDel = false;

		// The three keys map in order to the three views; "select" and "mcvdir" are not bound in
		// this mode.
		adapter = new SimpleAdapter(this, mListData, R.layout.item_mcv,
		new String[] { "icon", "date", "name" }, new int[] { R.id.imageView1, R.id.date1,R.id.name1 });
		// SimpleAdapter does not bind a Bitmap to an ImageView itself, so the binder sets it and
		// returns true; returning false leaves the date and name strings to the default text
		// binding.
		adapter.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}
				return false;
			}
		});
	
		mListView.setAdapter(adapter);
		findViewById(R.id.pnlMgr).setVisibility(View.GONE);
		TextView lblrem = (TextView) findViewById(R.id.lblrem);
		lblrem.setText(Global.ss(R.string.zlsyqbcdjmdjygjxxg));
		btnMgr.setVisibility(View.VISIBLE);
	}
	
	public void initMode2(){
		mInDel = true;
		// A fresh adapter over the same mListData, so "select" flags ticked earlier survive a
		// switch back and forth.
		adapter2 = new MyListAdapter(this);
		mListView.setAdapter(adapter2);
		findViewById(R.id.pnlMgr).setVisibility(View.VISIBLE);
		TextView lblrem = (TextView) findViewById(R.id.lblrem);
		lblrem.setText(Global.ss(R.string.xzbscwydjm));		
		btnMgr.setVisibility(View.INVISIBLE);
	}		
	
	/**
	 * Scans once per call and builds new maps, loading each row's icon, so calling it again would
	 * create a second set of bitmaps to recycle.
	 */
	public List<HashMap<String, Object>> getListData() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		List<McvItem> mcvlist = new ArrayList<McvItem>();

		String sdir=Global.mcpath;

		File fdir=new File(sdir);
		// A missing folder or a failed listing yields an empty list rather than an error.
		if(!fdir.exists() || fdir.listFiles()==null) return list;
		
		File[] flist=fdir.listFiles();	
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(int i=0;i<flist.length;i++)
		{
			// Plain files and folders whose name lacks Global.McvNameHead are ignored.
			if(!flist[i].isDirectory() || !flist[i].getName().startsWith(Global.McvNameHead)) continue;
			
			String mcvdir=flist[i].getPath();
			String smcv=mcvdir+"/mcv.xml";
			File fmcv=new File(smcv);
			
			if(fmcv.exists()){
				McvInfo fi=Mcv.LoadMcvInfo(smcv);
				McvItem item=new McvItem();
				item.mcvdir=mcvdir;
				item.lastdate=fmcv.lastModified();
				// A failed info load still lists the folder, only with an empty name.
				item.name=(fi==null)?"":fi.Name;
				mcvlist.add(item);
			}else
			{
				// A folder without mcv.xml is deleted only when it is empty; one with other files
				// is skipped and left on disk.
				if(flist[i].listFiles()==null||flist[i].listFiles().length==0)
					McFileUtils.delDir(mcvdir);
			}
		}
		
		int count=mcvlist.size();
		if(count>50)
		{
			String msg=String.format(Global.ss(R.string.jmydglqdjysjql),count);
			sa.ShowMsgBox(this, msg, true);
		}
		// McvItem.compareTo sorts by modification time descending, so with times 1000 and 2000 the
		// item at 2000 comes first.
		Collections.sort(mcvlist);
		
		for(int i=0;i<mcvlist.size();i++) {		
			Date date=new Date(mcvlist.get(i).lastdate);
			String sdate=df.format(date);
			// The bitmap is owned by this row from here on and is recycled by delMcv1 or
			// onDestroy.
			Bitmap bmp=BmpUtils.LoadBmp(mcvlist.get(i).mcvdir+"/icon.jpg");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", bmp);
			map.put("date", sdate);
			// Every row must carry this flag, because the checkbox list and delete code cast it to
			// Boolean.
			map.put("select", false);
			map.put("mcvdir", mcvlist.get(i).mcvdir);
			map.put("name", mcvlist.get(i).name);
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mListData!=null)
		{
			for(int i=0;i<mListData.size();i++){
				Bitmap bmp=(Bitmap) mListData.get(i).get("icon");
				// The isRecycled check keeps a bitmap from being recycled twice.
				if(bmp!=null && !bmp.isRecycled())
					bmp.recycle();
			}	
		}
	}

	boolean m_IsStarting = false;

	/**
	 * Checkbox rows for delete mode; each checkbox carries its row position as a tag so the shared
	 * click listener can write the tick back into the matching map.
	 */
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		View.OnClickListener mOnClickCheckBox;
		
		public MyListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			mOnClickCheckBox=new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v;
					// The tag is the Integer set in getView.
					int position=(Integer) cb.getTag();
					HashMap<String, Object> map =mListData.get(position);
					map.put("select", cb.isChecked());					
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
			return position;
		}
		
        public final class ViewHolder {
            public ImageView imageView1;
            public TextView date1;
            public TextView name1;
            public CheckBox checkBox1;
        }
		
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored and a new row is inflated on every call, so the ViewHolder is
			// not kept between calls.
			convertView = mInflater.inflate(R.layout.item_mcv2, null);


			ViewHolder holder0 = new ViewHolder();
			holder0.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
			holder0.date1 = (TextView)convertView.findViewById(R.id.date1);
			holder0.name1 = (TextView)convertView.findViewById(R.id.name1);
			holder0.checkBox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
			holder0.checkBox1.setTag(Integer.valueOf(position));
			holder0.checkBox1.setOnClickListener(mOnClickCheckBox);
			
			HashMap<String, Object> map=mListData.get(position);
			
			holder0.imageView1.setImageBitmap((Bitmap)map.get("icon"));
			// Reloading the tick from the map keeps rows consistent after scrolling or
			// notifyDataSetChanged.
			holder0.checkBox1.setChecked((Boolean)map.get("select"));
			holder0.date1.setText((String)map.get("date"));
			holder0.name1.setText((String)map.get("name"));
            return convertView;
		}
	}

	/**
	 * With nothing ticked only a toast is shown; otherwise a confirmation dialog appears and only
	 * its positive button deletes.
	 */
	void delMcv() {
		int count=0;
		for (int i = 0; i < mListData.size(); i++) {
			Boolean sel = (Boolean) mListData.get(i).get("select");
            if(sel)
            	count++;
		}
		if(count==0)
		{
			Toast.makeText(this, Global.ss(R.string.qingxianxuanzejiemu), Toast.LENGTH_SHORT).show();
			return;
		}
		
		new AlertDialog.Builder(this)
				.setMessage(Global.ss(R.string.scsxjm))
				.setPositiveButton(Global.ss(R.string.shi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						delMcv1();
					}
				})
				.setNegativeButton(Global.ss(R.string.fou),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	void delMcv1() {
		// Walking backwards keeps the indices still to visit valid while rows are removed; e.g.
		// with rows 1 and 2 ticked in three rows, removing 2 first leaves row 1 where the loop
		// expects it.
		for (int i = mListData.size()-1; i >=0 ; i--) {
			HashMap<String, Object> map =mListData.get(i);
			Boolean sel = (Boolean) map.get("select");
			if(sel)
			{
				String mcvdir= (String) map.get("mcvdir");
				// The folder on disk goes first, then the icon, then the row itself.
				McFileUtils.delDir(mcvdir);
				Bitmap bmp = (Bitmap) map.get("icon");
				if(bmp!=null && !bmp.isRecycled())
					bmp.recycle();
				mListData.remove(i);
			}
		}
        adapter2.notifyDataSetChanged();
	}

	void selectAll(boolean isok) {
		for (int i = 0; i < mListData.size(); i++) {
			HashMap<String, Object> map =mListData.get(i);
			map.put("select", isok);
		}
        adapter2.notifyDataSetChanged();
	}	
	
	/**
	 * Newest-first ordering for getListData: -1 when this item's time is later, 1 when earlier, 0
	 * when equal.
	 */
	public class McvItem implements java.lang.Comparable<McvItem>{
		public String mcvdir;
		public long lastdate;
		public String name;

		@Override
		public int compareTo(McvItem another) {
			return lastdate > another.lastdate ? -1 : (lastdate < another.lastdate ? 1 : 0);  
		}
	}
}
