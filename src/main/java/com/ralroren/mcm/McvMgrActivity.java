/*
 * Shows the programs stored on a connected remote client and sends it play, stop and delete
 * commands. doGetMcvList takes the client from UploadActivity, shows its current program and disk
 * space, empties the list and sends a list request; refreshMcvList parses a list string, sorts it
 * newest first and appends rows to mListData. A row tap records one selection in m_selectidx,
 * m_selectmcv and m_selectmcvname, which delMcv, playMcv and stopMcv act on after checking that
 * UploadActivity's client is still mClient. The static m_this gives other code the live instance
 * and is cleared when it closes.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class McvMgrActivity extends Activity {
	ListView mListView;
	/**
	 * Row maps with keys "rem", "name", "date" and "size"; refreshMcvList puts no "icon", so the
	 * recycle loop in onDestroy finds null there.
	 */
	List<HashMap<String, Object>> mListData=new ArrayList<HashMap<String, Object>>();
	View mView;
	boolean supressEvent;
	boolean mInDel = false;
	TextView m_lblcurmcv = null;
	TextView m_lblrem = null;
	/**
	 * Captured in doGetMcvList; each command checks that UploadActivity still holds this same
	 * client.
	 */
	public ClientThread mClient=null;
	String m_selectmcv="";
	String m_selectmcvname="";
	/**
	 * Index of the highlighted row, or -1 when nothing is selected.
	 */
	public int m_selectidx=-1;
	public int m_curmcvidx=-1;

	/**
	 * Set in onCreate and cleared on return, on onSelectMcv and in onDestroy.
	 */
	public static McvMgrActivity m_this;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mcvmgr);

		Button btnHome = (Button) findViewById(R.id.btnReturn);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_this=null;
				finish();
			}
		});		
		
		mView = LayoutInflater.from(this).inflate(R.layout.item_mcv3, null);

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				System.out.println("select " + position);
				// "name" is the identifier sent in commands; "rem" is the label shown in the row.
				m_selectmcv = (String) mListData.get(position).get("name");
				m_selectmcvname = (String) mListData.get(position).get("rem");
				// The list is repainted only when the selection moves, so the highlight follows
				// it.
				if(m_selectidx!=position)
				{
					m_selectidx=position;
					adapter2.notifyDataSetChanged();
				}
			}
		});
		// The adapter must exist before doGetMcvList, because refreshMcvList notifies adapter2.
		initMode2();
		
		Button btnDel = (Button) findViewById(R.id.btnDel);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delMcv();
			}
		});		
		
		Button btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMcv();
			}
		});	
	
		Button btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopMcv();
			}
		});
		
		m_lblrem = (TextView) findViewById(R.id.lblrem);
		m_lblcurmcv = (TextView) findViewById(R.id.lblcurmcv);
		
		doGetMcvList();
	}

	public void onSelectMcv(String mcvdir) {
		Global.g.m_OnMainListener.startEdit(this,mcvdir);
		m_this=null;
		this.finish();
		Global.g.m_OnMainListener.finishMain();
	}

	MyListAdapter adapter2 =null;

	public void initMode2(){
		mInDel = true;
		adapter2 = new MyListAdapter(this);
		mListView.setAdapter(adapter2);
		findViewById(R.id.pnlMgr).setVisibility(View.VISIBLE);
	}		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer instance is not cleared.
		if(m_this==this)
			m_this=null;
		if(mListData!=null)
		{
			for(int i=0;i<mListData.size();i++){
				Bitmap bmp=(Bitmap) mListData.get(i).get("icon");
				if(bmp!=null && !bmp.isRecycled())
					bmp.recycle();
			}	
		}
	}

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
            public TextView name1;			// 备注
            public CheckBox checkBox1;
            public TextView size1;			// 节目大小
        }
		
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated each call, so text colours start from the layout defaults and
			// only the current program needs recolouring.
			convertView = mInflater.inflate(R.layout.item_mcv3, null);

			ViewHolder holder0 = new ViewHolder();
			holder0.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
			holder0.date1 = (TextView)convertView.findViewById(R.id.date1);
			holder0.name1 = (TextView)convertView.findViewById(R.id.name1);
			holder0.size1 = (TextView)convertView.findViewById(R.id.size1);
			
			HashMap<String, Object> map=mListData.get(position);
			
			holder0.imageView1.setImageBitmap((Bitmap)map.get("icon"));
			String name=(String)map.get("rem");
			holder0.date1.setText((String)map.get("date"));
			holder0.name1.setText(name);
			holder0.size1.setText((String)map.get("size"));
			
			// The identifier is compared with m_curmcv, which setCurMcv sets.
			if(map.get("name").toString().equals(m_curmcv)){
				holder0.date1.setTextColor(Color.rgb(220,220,40));
				holder0.name1.setTextColor(Color.YELLOW);	
			}
			// Only the selected position gets the lighter background; every other row is set back
			// to black.
			if(position==m_selectidx)
			{
				convertView.setBackgroundColor(Color.rgb(0,50,60));
			}else
			{
				convertView.setBackgroundColor(Color.BLACK);
			}
            return convertView;
		}
			
	}

	void delMcv() {
		if(m_selectmcv.length()==0)
		{
			Toast.makeText(this, Global.ss(R.string.qingxianxuanzejiemu), Toast.LENGTH_SHORT).show();
			return;
		}
		String msg = Global.ss(R.string.scsxjm1)+m_selectmcv;
		// A different warning is shown when the selected program is the one playing.
		if(m_selectmcv.equals(m_curmcv))
			msg = Global.ss(R.string.gjmzzbfqzscn)+m_selectmcv;
			
		new AlertDialog.Builder(this)
			.setMessage(msg)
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
	
	/**
	 * If the selected program is playing, playback is stopped first with an empty name, then the
	 * delete is sent, the row removed and the selection cleared.
	 */
	void delMcv1() {
		if(m_selectmcv.length()==0)
			return;
		// Nothing is sent if the upload screen's client is no longer the one this list came from.
		if(UploadActivity.m_uploadActivity.client!=mClient)
			return;
		if(m_selectmcv.length()==0)
			return;
		if(m_curmcv.equals(m_selectmcv))
		{
			mClient.SendMcv("");
			try {
				Thread t = Thread.currentThread();
				// Blocks the UI thread for 50 ms so the stop and delete commands go out with a gap
				// between them.
				t.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mClient.SendDelMcv(m_selectmcv);
		// Removes by m_selectidx, which the row tap set together with m_selectmcv, so both refer
		// to the same row.
		mListData.remove(m_selectidx);
		m_selectidx=-1;
		m_selectmcv="";
		m_selectmcvname="";
        adapter2.notifyDataSetChanged();
	}
	
	/**
	 * After sending play, the selection becomes the current program and the repaint turns that row
	 * yellow.
	 */
	void playMcv(){
		if(UploadActivity.m_uploadActivity.client!=mClient)
			return;
		if(m_selectmcv.length()==0)
			return;
		mClient.SendMcv(m_selectmcv);
		Toast.makeText(this, Global.ss(R.string.okbofang)+m_selectmcv, Toast.LENGTH_SHORT).show();
		setCurMcv(m_selectmcv,m_selectmcvname);
		adapter2.notifyDataSetChanged();
	}
	
	void stopMcv(){
		if(UploadActivity.m_uploadActivity.client!=mClient)
			return;
		if(mClient==null)
			return;
		// An empty name means stop; setCurMcv then clears the current program and the label.
		mClient.SendMcv("");
		setCurMcv("","");
		adapter2.notifyDataSetChanged();
	}
	
	public void clearList(){
		mListData.clear();
	}
		
	public void doGetMcvList()
	{	
		// Without an upload screen or client the list and labels keep their old contents.
		if(UploadActivity.m_uploadActivity==null) return;
		if(UploadActivity.m_uploadActivity.client==null) return;

		clearList();
		mClient= UploadActivity.m_uploadActivity.client;
		setCurMcv(mClient.ledinfo.szMcv,mClient.ledinfo.szMcvName);
		
		mClient.SendGetMcv();
		
		TextView txtRemain=(TextView)findViewById(R.id.txtRemain);
		txtRemain.setVisibility(View.INVISIBLE);											
		
		// The disk-space text and low-space warning appear only when ledinfo.ver is nonzero; the
		// warning fires below 200 in the units the client reports.
		if(mClient.ledinfo.ver!=0){
			String s1 = String.format(Global.ss(R.string.dqpssykjdm), mClient.getName(),mClient.ledinfo.diskspace);
			m_lblrem.setText(s1);										
			
			if(mClient.ledinfo.diskspace < 200){
				Toast.makeText(getApplicationContext(), Global.ss(R.string.gpsycpkjhslqscwyjm ),Toast.LENGTH_LONG).show();
			}
		}
	}

	
	public class McvItem implements java.lang.Comparable<McvItem>{
		public String name;
		public String rem;
		public String size;
		public String date;

		@Override
		public int compareTo(McvItem another) {
			// Negated string order puts later dates first only if the date strings sort lexically
			// in time order.
			return -date.compareTo(another.date);
		} 
	}
	
	/**
	 * Entries are separated by '|' and fields by '?', in the order name, size, date, remark; blank
	 * entries and entries with fewer than three fields are skipped. Rows are appended, so the list
	 * is only emptied by doGetMcvList.
	 */
	public void refreshMcvList(String slist){
		List<McvItem> list=new ArrayList<McvItem>();
		String[] mlist=slist.split("\\|");
		if(mlist!=null)
		{
			for(int i=0;i<mlist.length;i++)
			{
				String entry=mlist[i];
				if(entry==null||entry.length()==0)continue;
				
				//名称？大小？日期？备注
				String[] tlist=entry.split("\\?");
				if(tlist==null||tlist.length<3)continue;

				String name = tlist[0];
				// The label defaults to the name, is blank for names starting with
				// Global.McvNameHead, and a non-empty fourth field overrides both; "X?10?d" gives
				// label "X".
				String rem=name;
				if(name.startsWith(Global.McvNameHead))
					rem="";
				if(tlist.length>=4&&tlist[3].length()>0)
					rem=tlist[3];				

				McvItem item=new McvItem();
				item.rem=rem;
				item.name=name;
				item.date=tlist[2];
				
				int sizeValue=0;
				// A size that fails to parse counts as 0 and shows as "0.0M".
				try{ sizeValue=Integer.parseInt(tlist[1]); } catch (Exception e) {}
				// Bytes divided by a million: 2500000 gives 2.5, shown as "2.5M".
				float sizeM = 0.001f*sizeValue*0.001f;
				String sn = String.format("%.1fM", sizeM);
				
				item.size=sn;
						
				list.add(item);
			}
		}

		Collections.sort(list);	

		for(int i=0;i<list.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			McvItem item=list.get(i);				
			map.put("rem", item.rem);
			map.put("name", item.name);
			map.put("date", item.date);
			map.put("size", item.size);
			mListData.add(map);
		}
		adapter2.notifyDataSetChanged();
	}	
	
	
	
	String m_curmcv = "";
	String m_curmcvname = "";
	
	/**
	 * The label shows the program's name, or its identifier when the name is null or empty.
	 */
	void setCurMcv(String mcv,String mcvname){
		m_curmcv = mcv;
		m_curmcvname = mcvname;
		String s = mcvname;
		if(s == null || s.length()<=0){
			s = mcv;
		}
		m_lblcurmcv.setText(Global.ss(R.string.gpzzbf)+s);
	}
}
