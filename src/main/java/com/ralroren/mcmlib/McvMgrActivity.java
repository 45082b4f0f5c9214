/*
 * Shows a full-screen list of the items ("mcv" entries) held by a remote device, reached through
 * the ClientThread that UploadActivity owns, and lets the user play, stop, delete or download the
 * selected one. onCreate wires the buttons and ends with doGetMcvList, which binds mClient,
 * installs a receive listener, shows the current item and sends the list request. The public
 * refreshMcvList parses a reply string, sorts it by date descending and refills mListData, which
 * MyListAdapter draws. Row clicks set the m_select* fields that every button action reads. Play,
 * stop, delete and download quietly do nothing once UploadActivity's current client is no longer
 * mClient.
 */
package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mcsvr.McFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class McvMgrActivity  extends BaseActivity {
    /**
     * The running instance, or null. onCreate sets it; Return, onSelectMcv and onDestroy clear it.
     */
    static public McvMgrActivity m_this = null;
	public McvMgrActivity() {
	}
	ListView mListView;
	boolean supressEvent;
	/**
	 * Each row is a map with the keys "rem", "name", "date" and "size". getView later caches a
	 * Bitmap under "icon", and the checkbox listener adds "select".
	 */
	List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	boolean mInDel = false; // 是否已处于删除状态
	View mView;
	TextView m_lblcurmcv=null;
	TextView m_lblrem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        m_this = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mcvmgr);
		Button btn=(Button)findViewById(R.id.btnReturn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_this = null;
				finish();
			}
		});
		mView = LayoutInflater.from(this).inflate(R.layout.item_mcv3, null);
		mListView=(ListView)findViewById(R.id.listView1);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				System.out.println("select "+position);
				// "name" is the identifier sent to the device, while "rem" is only the text shown
				// for the row.
				m_selectmcv=(String)mListData.get(position).get("name");
				m_selectmcvname =(String)mListData.get(position).get("rem");
				String ststr=(String)mListData.get(position).get("size");
				m_selectmcvSize = 0;
				// Sizes come from refreshMcvList as text such as "12.3M". The code strips the "M",
				// parses 12.3 and casts it to 12, so the value is whole megabytes. Any other text
				// leaves the size at 0.
				if(ststr.endsWith("M"))
				{
					String endstr=ststr.substring(0, ststr.length()-1);
					try {
						m_selectmcvSize = (long) Float.parseFloat(endstr);
					} catch (NumberFormatException e) {
						m_selectmcvSize = 0;
					}

				}
				// The list is redrawn only when the selection moves, because the selected row's
				// background depends on m_selectidx.
				if(m_selectidx!=position)
				{
					m_selectidx=position;
					adapter2.notifyDataSetChanged();
				}
				
			}

		});
		
       // This must run before doGetMcvList, because that method and its listener callbacks use
       // adapter2.
       initMode2(); 
       Button btnDel=(Button)findViewById(R.id.btnDel);
       btnDel.setOnClickListener(new OnClickListener() {
           
			public void onClick(View v) {
               delMcv();
           };
       });
       
       Button btnPlay=(Button)findViewById(R.id.btnPlay);
       btnPlay.setOnClickListener(new OnClickListener() {
           
			public void onClick(View v) {
				playMcv();
           };
       });
       
       Button btnStop=(Button)findViewById(R.id.btnStop);
       btnStop.setOnClickListener(new OnClickListener() {
           
			public void onClick(View v) {
				stopMcv();
           };
       });
       
       Button btnDown=(Button)findViewById(R.id.btnDownload);
       btnDown.setOnClickListener(new OnClickListener() {
           
			public void onClick(View v) {
				downloadMcv();
              
           };
       });
       m_lblrem=(TextView)findViewById(R.id.lblrem);
       m_lblcurmcv=(TextView)findViewById(R.id.lblcurmcv);
       
       // This runs last because it writes to m_lblrem and to m_lblcurmcv (through setCurMcv),
       // which are looked up just above.
       doGetMcvList();
	}
	
	/**
	 * Hands the name to the global main listener's startEdit, then finishes this screen and
	 * finishes the main screen through the same listener.
	 */
	public void onSelectMcv(String mcvname)
	{
		Global.g.m_OnMainListener.startEdit(this, mcvname);
        m_this = null;
        finish();
		Global.g.m_OnMainListener.finishMain();
	}
	
	/**
	 * Sorting a list of these puts the greater date string first. The comparison is on strings, so
	 * "9" sorts ahead of "10".
	 */
	public class McvItem implements Comparable<McvItem>
	{
		public String date;
		public String size;
		public String name;
		public String rem;
		@Override
		public int compareTo(McvItem o) {
			return -date.compareTo(o.date);
		}
	}

	// 初始化模式2
	public void initMode2()
	{
		mInDel = true;
		adapter2 = new MyListAdapter(this);
		mListView.setAdapter(adapter2);
		// Shows the panel that holds the management buttons.
		findViewById(R.id.pnlMgr).setVisibility(View.VISIBLE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static is cleared only if it still points here, so a newer instance keeps its
		// reference.
		if (m_this == this) m_this = null;
     	// The listeners are detached so that later download-end or icon events do not post work to
     	// this destroyed activity.
     	if (mClient != null) {
			mClient.setDownloadEndListener(null);
			mClient.setRecvListener(null);
		}
	}

	
	/**
	 * Only asks for confirmation; the deletion itself happens in delMcv1 when the positive button
	 * is pressed. The message changes when the selected item is the one currently playing.
	 */
	void delMcv()
	{
		if(m_selectmcv.length()==0)
		{
	           Toast.makeText(McvMgrActivity.this, 
	                   Global.getString2(R.string.qingxianxuanzejiemu), Toast.LENGTH_SHORT).show();
	        return;
	    }
		String msg=Global.getString2(R.string.scsxjm1)+m_selectmcv;
		if(m_selectmcv.equals(m_curmcv))
		{
			msg=Global.getString2(R.string.gjmzzbfqzscn)+m_selectmcv;
		}
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(Global.getString2(R.string.shi), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delMcv1();
			}
		})
		.setNegativeButton(Global.getString2(R.string.fou), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return ;
			}
		}).show();

		return;
	}
	
	void delMcv1()
	{
		if(m_selectmcv.length()==0)return;
		// Stops if the connection has changed since this screen bound mClient.
		if (UploadActivity.m_uploadActivity.client != mClient) return;
		if(m_selectmcv.length()==0)return;
		// Deleting the playing item first sends an empty name, the same command stopMcv uses. The
		// UI thread then sleeps 50 ms before the delete command goes out.
		if(m_curmcv.equals(m_selectmcv))
		{
			mClient.SendMcv("");
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mClient.SendDelMcv(m_selectmcv);
		// The row is removed locally without asking for a new list. The bounds check covers an
		// index of -1 or one that is out of range.
		if (m_selectidx >= 0 && m_selectidx < mListData.size())
			mListData.remove(m_selectidx);
		m_selectidx=-1;		
		m_selectmcv="";
		adapter2.notifyDataSetChanged();
	}
	
	void playMcv()
	{
		// Nothing happens when no row is selected. Otherwise the command is sent, the label is
		// updated, and the redraw moves the yellow highlight to the new item.
		if (UploadActivity.m_uploadActivity.client != mClient) return;
		if(m_selectmcv.length()==0)return;
		mClient.SendMcv(m_selectmcv);
		Toast.makeText(McvMgrActivity.this, 
	                   Global.getString2(R.string.okbofang)+m_selectmcv, Toast.LENGTH_SHORT).show();
		setCurMcv(m_selectmcv,m_selectmcvname);
		adapter2.notifyDataSetChanged();
	}
	
	void stopMcv()
	{
		if (mClient == null || UploadActivity.m_uploadActivity.client != mClient) return;
		// An empty name is the stop command.
		mClient.SendMcv("");
		setCurMcv("","");
		adapter2.notifyDataSetChanged();
	}
	// 选中节目的大小（M）
	long m_selectmcvSize = 0;
	// 下载节目
	void downloadMcv()
	{
		//单击[下载]按钮事件，首先要判断当前连接是否仍是本页面的连接
		if (UploadActivity.m_uploadActivity.client != mClient)
			return;
		//其次要求列表中已选中一个节目，否则提示
		if (m_selectmcv.length()==0)
		{
	           Toast.makeText(McvMgrActivity.this,
	                   Global.getString2(R.string.qingxianxuanzejiemu), Toast.LENGTH_SHORT).show();
	        return;
	    }

		// 当前是否正在下载？
		if (mClient.isDownloadMcv())
		{
			// 当前正在下载，先询问用户是否继续
			new AlertDialog.Builder(this)
			.setMessage(Global.getString2(R.string.zzxzjm))
			.setPositiveButton(Global.getString2(R.string.shi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadMcv1();
				}
			})
			.setNegativeButton(Global.getString2(R.string.fou), new DialogInterface.OnClickListener()
			{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						return;
					}
			}).show();
		}
		else
			downloadMcv1();
	}

	void downloadMcv1()
	{
		String msg = Global.getString2(R.string.xzgjm);
		// 首先判断文件是否在目标目录存在
		if (McFileUtils.IsExists(Global.mcpath + m_selectmcv))
			msg = Global.getString2(R.string.jmycz);
		else if (m_selectmcvSize > 200)
		{
			msg = Global.getString2(R.string.gjmjd);
		}

		msg += "\n" + m_selectmcv;
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(Global.getString2(R.string.shi), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						downloadMcv3(m_selectmcv);
					}
				})
				.setNegativeButton(Global.getString2(R.string.fou), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						return;
					}
				}).show();
	}

	void downloadMcv3(String mcvname)
	{
		// The end listener is installed before the request is sent. runOnUiThread moves the
		// handling onto the UI thread, where the views can be touched.
		mClient.setDownloadEndListener(new ClientThread.DownloadEndListener()
		{
			@Override
			public void onDownloadEnd(final int tag)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						McvMgrActivity.this.onDownloadEnd(tag);
					}
				});
			}
		});
		// The name is kept for the end message, because the selection can change while the
		// download runs.
		m_downloadmcv = mcvname;
		mClient.SendDownloadMcv(mcvname);
	}
	
	void onDownloadEnd(int tag)
	{
		adapter2.notifyDataSetChanged();

		// A tag of 0 shows the message that includes the name; any other tag shows the other
		// message.
		if (tag == 0)
			AppUtil.ShowMsgBox(this, m_downloadmcv+"\n"+Global.getString2(R.string.xzjsck));
		else
			AppUtil.ShowMsgBox(this, Global.getString2(R.string.xzzz));
	}
	/**
	 * This is UploadActivity's client at the time doGetMcvList ran. The actions compare it with
	 * the current client to detect a reconnect.
	 */
	public ClientThread mClient = null;
	String m_selectmcv="";
	String m_selectmcvname="";
	String m_downloadmcv="";
	/**
	 * -1 means no row is selected.
	 */
	public int m_selectidx=-1;
	public int m_curmcvidx=-1;
	/**
	 * The item the device is playing, or an empty string. Rows with this name are drawn in yellow.
	 */
	String m_curmcv="";
	String m_curmcvname="";
	public void clearList() {
		mListData.clear();
	}

    public void doGetMcvList()
    {
    	// Without an UploadActivity or a client, mClient stays null and the list stays empty.
    	if (UploadActivity.m_uploadActivity == null)return;
		if (UploadActivity.m_uploadActivity.client == null)return;
		clearList();
		mClient = UploadActivity.m_uploadActivity.client;

		// 设置接收回调
		mClient.setRecvListener(new ClientThread.RecvListener() {
			
			@Override
			public void onRecvIconData(String respond)
			{
				// Icon replies are coalesced. The first one arms a single delayed redraw, and any
				// that arrive before it runs are ignored. On redraw, getView finds the new icons
				// in g_iconpool.
				if (mIsRefreshing) return;
				mIsRefreshing = true;
				
				// 2秒钟之后刷新一次
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsRefreshing = false;
						adapter2.notifyDataSetChanged();
					}
				}, 2000);
			}
		});

        // The initial current item comes from the client's ledinfo, not from the list reply.
        setCurMcv(mClient.ledinfo.szMcv,mClient.ledinfo.szMcvName);

        // This only sends the request and does not wait for the reply.
        mClient.SendGetMcv();
		TextView txtRemain = (TextView)findViewById(R.id.txtRemain);
		txtRemain.setVisibility(View.INVISIBLE);
		// Free space is shown only when ledinfo.ver is nonzero. A value below 200 also shows a
		// long toast.
		if (mClient.ledinfo.ver != 0)
		{
			String mcvremain = String.format(Global.getString2(R.string.dqpssykjdm),mClient.getName(),mClient.ledinfo.diskspace);
			m_lblrem.setText(mcvremain);
			if (mClient.ledinfo.diskspace < 200)
			Toast.makeText(getApplicationContext(),Global.getString2(R.string.gpsycpkjhslqscwyjm) , Toast.LENGTH_LONG).show();
		}
    }
	public boolean mIsRefreshing = false;
    public void refreshMcvList(String respond)
    {
        McvItem mcv;
        List<McvItem> templist = new ArrayList<McvItem>();
    	// Records are separated by "|", and fields within a record by "?". The fields are [0]
    	// name, [1] size in bytes, [2] date and an optional [3] display text. Empty records, and
    	// records with fewer than three fields, are skipped.
    	String arr[] = respond.split("\\|");
    	if (arr != null) {
			AppUtil.printFormatted("refreshMcvList count=%d",arr.length);
    		for (int i=0; i<arr.length; i++)
			{
    			String v = arr[i];
    			if (v == null || v.length() == 0)
    				continue;

    			String arr2[] = v.split("\\?");
    			if (arr2 == null || arr2.length < 3) continue;

    			String rem = arr2[0];

    			// 如果名称以McvNameHead开头，则显示为空
    			if (rem.startsWith(Global.McvNameHead)) rem = "";

				// A nonempty fourth field replaces the display text, even after the prefix rule
				// above.
				if (arr2.length >= 4 && arr2[3].length() > 0)
					rem = arr2[3];

    			mcv = new McvItem();
    			mcv.rem = rem;
    			mcv.name = arr2[0];
        		mcv.date = arr2[2];
        		int tsize=0;
        		try {
        			tsize=Integer.parseInt(arr2[1]);
				} catch (Exception e) {}
        		
        		// Bytes are converted with decimal megabytes: 12345678 gives 12.345678, formatted
        		// as "12.3M". A size that fails to parse becomes "0.0M".
        		float msize=tsize*0.001f*0.001f;
        		mcv.size = String.format("%.1fM",msize);

        		templist.add(mcv);
			}
    	}
        //对其进行排序
        Collections.sort(templist);
        // 重新复制一遍数据
        mListData.clear();
        // The maps are rebuilt from scratch, so cached "icon" and "select" entries are dropped and
        // icons are fetched again from the pool in getView.
        for (int i=0; i<templist.size(); i++)
        {
    		HashMap<String, Object> map = new HashMap<String, Object>();
        	mcv = templist.get(i);
    		map.put("rem", mcv.rem);
    		map.put("name", mcv.name);
    		map.put("date", mcv.date);
    		map.put("size", mcv.size);
    		
    		mListData.add(map);
        }
        adapter2.notifyDataSetChanged();
    }

	/**
	 * Reads the outer mListData directly. Icons are looked up in the row map first, then in
	 * g_iconpool, and are requested from the device only when both miss.
	 */
	public class MyListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		public class ViewHolder {
			public TextView name1;
			public TextView size1;
			public TextView date1;
			public ImageView imageView1;
			public CheckBox checkBox1;
		}

		OnClickListener mOnClickCheckBox = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox) v;
				// The position is read from the checkbox's Integer tag, and the checked state is
				// stored in that row's map.
				int position = (Integer) chk.getTag();
				HashMap<String, Object> map = mListData.get(position);
				map.put("select", chk.isChecked());

			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated on every call, so convertView is not reused. Each row
			// therefore starts from the layout's default colors.
			convertView=mInflater.inflate(R.layout.item_mcv3, null);
			ViewHolder holder=new ViewHolder();
			holder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
			holder.date1=(TextView)convertView.findViewById(R.id.date1);
			holder.name1=(TextView)convertView.findViewById(R.id.name1);
			holder.size1=(TextView)convertView.findViewById(R.id.size1);
			
        	HashMap<String, Object> map = mListData.get(position);
        	String mcvname = (String) map.get("name");
        	Bitmap bmp = (Bitmap)map.get("icon");
			if (bmp == null)
			{
				IconPool.IconInfo ii = ClientThread.g_iconpool.findIcon(mcvname);
				// On a miss, the icon is requested and the image stays empty. The receive
				// listener's delayed redraw shows it once it is in the pool.
				if (ii == null)
				{
					mClient.sendGetMcvIcon(mcvname);
				}
				else
				{
					bmp = ii.bmp;
					map.put("icon", bmp);
				}
			}
			holder.imageView1.setImageBitmap(bmp);
			String rem = (String)map.get("rem");
        	holder.date1.setText((String) map.get("date"));
        	holder.name1.setText(rem);
        	holder.size1.setText((String) map.get("size"));
        	
        	// Only the current item's row is recolored; every other row keeps the layout defaults.
        	if (map.get("name").toString().equals(m_curmcv))
        	{
        		{
        			holder.date1.setTextColor(Color.rgb(220, 220, 40));
        			holder.name1.setTextColor(Color.YELLOW);
				}
        	}
			if(position==m_selectidx)
				convertView.setBackgroundColor(Color.rgb(0, 50, 60));
			else
				convertView.setBackgroundColor(Color.BLACK);



			return convertView;
		}

	}

	MyListAdapter adapter2 = null;
	
	/**
	 * Stores both values. The label shows the name when it is nonempty and falls back to the
	 * identifier otherwise.
	 */
	void setCurMcv(String mcv,String name)
	{
		this.m_curmcv=mcv;
		m_curmcvname =name;
		if((name!=null)&&(name.length()>0))name=m_curmcvname;
		else
			name=mcv;
		String lblnote=Global.getString2(R.string.gpzzbf)+name;
		m_lblcurmcv.setText(lblnote);
	}
}
