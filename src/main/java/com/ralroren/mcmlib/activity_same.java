/*
 * Shows the IP-connected LED boxes from UploadActivity's shared list and lets the user form
 * synchronized-playback groups: one head box plus slave boxes that store the head's MAC.
 * refreshLedList rebuilds boxlist from the shared maps and labels each grouped box with the last
 * IP part of its head. The buttons pick a group from the selected row, or from the first grouped
 * row if none is selected, and then dissolve it, add boxes through activity_selectled, or turn on
 * autosame. Each changed box is sent its state as a cmd=4005 UDP message, and creating, adding and
 * dissolving also broadcast cmd=4003.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class activity_same extends Activity {
	/**
	 * Holds the running instance while the screen is open; the return button and onDestroy set it
	 * back to null.
	 */
	static activity_same m_this = null;
	
	ListView ledlist1 = null;
	/**
	 * The same list object as UploadActivity's ledlist, not a copy; each map describes one box
	 * with keys such as iptype, ip, name, mac, samemode, autosame and headmac.
	 */
	List<Map<String, Object>> ledlist = null;
	MyListAdapter mListAdapter = null;
	
	/**
	 * Index into boxlist of the tapped row, or -1 when none; getView highlights this row.
	 */
	int mSelectIdx = -1;
	
	/**
	 * One IP-connected box read from a ledlist map; mac 0 means the MAC is not known yet, and on a
	 * head headmac equals its own mac.
	 */
	class BoxInfo {
		String name;
		String ip;
		long mac;
		int sametype;	//0: none, 1: head, 2: slave
		long headmac;
		int autosame;	
		String samegroup;
		/**
		 * For example "a.b.c.23" gives "23"; a null IP or one without a dot gives an empty string.
		 */
		String getEndIP(){
			if ( ip == null ) return "";
			int pos = ip.lastIndexOf('.');
			if ( pos >= 0 ) {
				return ip.substring(pos+1);
			}
			return "";
		}
	}
	/**
	 * Rebuilt by refreshLedList; mSelectIdx, the adapter and showIndex all refer to positions in
	 * this list.
	 */
	ArrayList<BoxInfo> boxlist = new ArrayList<BoxInfo>();
	
	View btnNewSame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_same);
		
		m_this = this;
		ledlist1 = (ListView)findViewById(R.id.listView1);
		
		mSelectIdx = -1;
		// A tap only records the row and redraws it highlighted; no group action happens until a
		// button is pressed.
		ledlist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mSelectIdx = position;
				mListAdapter.notifyDataSetChanged();
			}
		});
		
		Button btn = (Button)findViewById(R.id.btnReturn);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_this = null;
				finish();
			}}); 
		
		btnNewSame = findViewById(R.id.btnNewSame);
		btnNewSame.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				doNewSame();
			}}); 
		
		btn = (Button)findViewById(R.id.btnStopSame);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no row selected, the first box that belongs to any group is used instead.
				int idx = mSelectIdx;
				if ( idx < 0 ) {
					for (int i=0;i<boxlist.size();i++) {
						if ( boxlist.get(i).sametype != 0 ) {
							idx = i;
							break;
						}
					}
				}
				if ( idx < 0 || idx >= boxlist.size() ) return;
				long headmac = boxlist.get(idx).headmac;
				// headmac 0 means the box has no head, so there is no group to dissolve.
				if ( headmac == 0 ) {
					return;
				} else {
					// Every box with this head, the head included, is set to sametype 0 and told
					// so; headmac is kept so that sendSameSet, which skips headmac 0, still sends
					// the message.
					for (int i=0;i<boxlist.size();i++) {
						if ( boxlist.get(i).headmac == headmac ) {
							BoxInfo box = boxlist.get(i);
							box.sametype = 0;
							sendSameSet(box);
						}
					}
					dorefresh();
				}
			}}); 
		
		btn = (Button)findViewById(R.id.btnAddSame);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				int idx = mSelectIdx;
				if ( idx < 0 ) {
					for (int i=0;i<boxlist.size();i++) {
						if ( boxlist.get(i).sametype != 0 ) {
							idx = i;
							break;
						}
					}
				}
				if ( idx < 0 || idx >= boxlist.size() ) return;
				long headmac = boxlist.get(idx).headmac;
				// A box that still has a headmac but has sametype 0, as a dissolve leaves it,
				// counts as not grouped.
				if ( headmac == 0 || boxlist.get(idx).sametype == 0 ) {
					sa.ShowMsgBox(activity_same.this, Global.en2("请先选择同播分组", "select a syncplay group"));
					return;
				}
				// Only the head MAC is passed on; the boxes are picked in activity_selectled and
				// applied in onActivityResult under request 102.
				doAddSame(headmac);
			}}); 
		
		btn = (Button)findViewById(R.id.btnAutoSame);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				int idx = mSelectIdx;
				if ( idx < 0 ) {
					for (int i=0;i<boxlist.size();i++) {
						if ( boxlist.get(i).sametype != 0 ) {
							idx = i;
							break;
						}
					}
				}
				if ( idx < 0 || idx >= boxlist.size() ) return;
				long headmac = boxlist.get(idx).headmac;
				if ( headmac == 0 || boxlist.get(idx).sametype == 0 ) {
					sa.ShowMsgBox(activity_same.this, Global.en2("请先选择同播分组", "select a syncplay group"));
					return;
				}
				doAutoSame(headmac);
			}}); 
	
		// Needs UploadActivity.m_uploadActivity to be set already; ledlist is shared with it by
		// reference.
		ledlist = UploadActivity.m_uploadActivity.ledlist;
		
		sa.ps("d9:a1");
		refreshLedList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_this = null;
	}
	
	/**
	 * Linear search by MAC; 0 returns null because it marks an unknown MAC, so boxes without a MAC
	 * never match.
	 */
	BoxInfo findBox(long mac ) {
		if (mac==0 ) return null;
		for (int i=0;i<boxlist.size();i++) {
			if ( boxlist.get(i).mac == mac )
				return boxlist.get(i);
		}
		return null;
	}
	
	
	
	/**
	 * Returns null when iptype is not "IP". The label is looked up in boxlist as it stands, so a
	 * head that appears later in ledlist gives "[?]" here, which is why refreshLedList relabels
	 * all boxes in a second pass.
	 */
	BoxInfo getBoxInfo(Map<String, Object> map) {
		String iptype = (String)map.get("iptype");
		if ( !iptype.equals("IP") ) return null;
		
		BoxInfo out = new BoxInfo();
		
		out.name = (String)map.get("name");
		out.ip = (String)map.get("ip");
		if ( map.get("mac") != null ) {
			sa.ps("d9: set mac! " + out.name);
			out.mac = (Long)map.get("mac");
		} else {
			out.mac = 0;
		}
		// samemode, autosame and headmac are read together; without samemode, sametype and headmac
		// stay 0 and samegroup stays null.
		if ( map.get("samemode") != null ) {
			out.sametype = (Integer)map.get("samemode");
			out.autosame = (Integer)map.get("autosame");
			out.headmac = (Long)map.get("headmac");
			if ( out.sametype != 0 ) {
				BoxInfo head = findBox(out.headmac);
				if ( head == null ) {
					out.samegroup = "[?]";
				} else {
					out.samegroup = String.format("[%s]", head.getEndIP());
					if ( out.headmac == out.mac ) {
						out.samegroup += "*";
					}
				}
			} else {
				out.samegroup = "";
			}
		}
		return out;
	}
	
	public void refreshLedList() {
		System.out.println("refresh boxinfo a");
		// First collect all boxes, then label them, so every head is in boxlist before findBox
		// looks for it.
		boxlist.clear();
		for (int i=0;i<ledlist.size();i++) {
			BoxInfo box = getBoxInfo(ledlist.get(i));
			if ( box != null ) {
				boxlist.add(box);
			}
		}
		
		System.out.println("refresh boxinfo b");
		int scount = 0;
		for (int i=0;i<boxlist.size();i++) {
			if ( boxlist.get(i).sametype == 0 ) {
				boxlist.get(i).samegroup = "";
			} else {
				scount ++;
				BoxInfo box = boxlist.get(i);
				BoxInfo head = findBox(box.headmac);
				if ( head == null ) {
					box.samegroup = "[?]";
				} else {
					// A slave whose head's IP ends in 23 shows "[23]"; the head itself shows
					// "[23]*".
					box.samegroup = String.format("[%s]", head.getEndIP());
					if ( box.headmac == box.mac ) {
						box.samegroup += "*";
					}
				}
			}
		}
		sa.ps("refresh boxinfo c same=%d", scount);
		// The adapter reads boxlist directly, so it is created once and later calls only notify
		// it.
		if ( mListAdapter == null ) {
			mListAdapter = new MyListAdapter(this);
			ledlist1.setAdapter(mListAdapter);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	public class MyListAdapter extends BaseAdapter {
		View.OnClickListener mOnClickCheckBox;
		Context mContext;
		LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if ( boxlist == null ) return 0;
			return boxlist.size();
		}

		@Override
		public Object getItem(int position) {
			return boxlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = mInflater.inflate(R.layout.item_same, null);
			
			ViewHolder holder = new ViewHolder();
			holder.group1 = (TextView) v.findViewById(R.id.text1);
			holder.name1 = (TextView) v.findViewById(R.id.text2);
			
			BoxInfo item = (BoxInfo) boxlist.get(position);

			// The selected row gets a dark red-brown background; all others are black.
			if ( position == mSelectIdx ) {
				v.setBackgroundColor(Color.rgb(80, 20, 0));
			} else {
				v.setBackgroundColor(Color.BLACK);
			}
			
			holder.group1.setText(item.samegroup);
			holder.name1.setText(item.ip + "  " + item.name);
			
			return v;
		}

		public class ViewHolder {
			public TextView group1;
			public TextView name1;
		}
	}
	
	int[] showIndex = null;
	String[] showList = null;
	/**
	 * Builds the picker data for boxes with sametype 0: showList holds "ip name" labels and
	 * showIndex maps each label back to its boxlist index, e.g. sametypes [1,0,2,0] give showIndex
	 * [1,3]. Returns false and leaves both null when no box is ungrouped.
	 */
	boolean refreshUnsamelist() {
		showList = null;
		showIndex = null;
		int count = 0;
		for (int i=0;i<boxlist.size();i++) {
			if ( boxlist.get(i).sametype == 0 ) {
				count++;
			}
		}
		if ( count == 0 ) {
			return false;
		}
		showList = new String[count];
		showIndex = new int[count];
		count = 0;
		for (int i=0;i<boxlist.size();i++) {
			if ( boxlist.get(i).sametype == 0 ) {
				showIndex[count] = i;
				showList[count] = String.format("%s %s", boxlist.get(i).ip, boxlist.get(i).name);
				count++;
				if ( count >= showList.length ) break;
			}
		}
		
		return true;
	}
	
	/**
	 * Opens the picker with all ungrouped boxes, with the result arriving as request 101; if none
	 * are free, the tongbo1 message is shown instead.
	 */
	void doNewSame() {
		refreshUnsamelist();
		if ( showList == null ) {
			sa.MsgBox(this, Global.ss(R.string.tongbo1));
			return;
		}
		Intent intent=new Intent(this, activity_selectled.class);
		intent.putExtra("ledlist", showList);
		startActivityForResult(intent, 101);
	}
	
	/**
	 * Carries the head MAC from doAddSame to the request 102 result, because the picker returns
	 * only positions.
	 */
	private long mAddHeadMac = 0;
	void doAddSame(long headmac) {
		refreshUnsamelist();
		if ( showList == null ) {
			sa.MsgBox(this, Global.ss(R.string.tongbo1));
			return;
		}
		Intent intent=new Intent(this, activity_selectled.class);
		intent.putExtra("ledlist", showList);
		mAddHeadMac = headmac;
		startActivityForResult(intent, 102);
	}
	
	/**
	 * Sets autosame to 1 on every box with this headmac and sends each one at once, without the
	 * picker; it still stops with the tongbo1 message when no box is ungrouped, because it checks
	 * showList first.
	 */
	void doAutoSame(long headmac) {
		refreshUnsamelist();
		if ( showList == null ) {
			sa.MsgBox(this, Global.ss(R.string.tongbo1));
			return;
		}
		for (int i=0;i<boxlist.size();i++) {
			if ( boxlist.get(i).headmac == headmac ) {
				BoxInfo head = boxlist.get(i);
				head.autosame = 1;
				sendSameSet(head);
			}
		}
		
		sa.ShowMsgBox(this, Global.en2("已设置", "Ok"));
	}

	
	/**
	 * A slave, for example, gets "cmd=4005;samemode=2;headmac=<head MAC in decimal>;autosame=0;";
	 * a box with headmac 0 is sent nothing.
	 */
	public void sendSameSet(BoxInfo box) {
		if ( box.headmac == 0 ) return;
		String s = String.format("cmd=4005;samemode=%d;headmac=%d;autosame=%d;", box.sametype, box.headmac, box.autosame);
		UploadActivity.m_uploadActivity.sendUDP(box.ip, UploadActivity.m_udpPort, s);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The first entry of select is the earliest row still ticked in the picker, and that box
		// becomes the head.
		if ( requestCode == 101 ) {//new
			if ( resultCode != RESULT_OK ){
				return;
			}
			
			ArrayList<Integer> select = data.getIntegerArrayListExtra("select");
			if ( select == null ) return;
			// Fewer than two picks are ignored, since a group needs a head and at least one slave.
			if ( select.size() < 2 ) return;
			
			int headidx = select.get(0);
			sa.ps("headidx=%d boxsize=%d", headidx, boxlist.size());
			// Picker positions map back through showIndex, which must still match boxlist as it
			// was when the picker opened.
			BoxInfo head = boxlist.get(showIndex[headidx]);
			// A head without a known MAC cannot be referenced by slaves, so the user is asked to
			// connect it first.
			if ( head.mac == 0 ) {
				String s = String.format(Global.en2("需要先连接%s", "Need connect %s"), head.ip);
				sa.ShowMsgBox(this, s);
				sa.ps(s);
				return;
			}
			head.sametype = 1;
			sa.ps("d9: set %s same=%d", head.ip, head.sametype);
			
			// The head is in select too; it gets its own MAC as headmac but is skipped here and
			// sent once after the loop.
			for (int j=0;j<select.size();j++) {
				int i = select.get(j);
				if ( i >= showIndex.length ) continue;
				int p = showIndex[i];
				BoxInfo box = boxlist.get(p);
				box.headmac = head.mac;
				if ( box.mac == head.mac ) {
				} else {
					box.sametype = 2;
					sa.ps("d9: set %s same=%d", box.ip, box.sametype);
					sendSameSet(box);
				}
			}
			sendSameSet(head);
			
			UploadActivity.m_uploadActivity.udp.broad(UploadActivity.m_udpPort, "cmd=4003;");
			
			// Scrolls the list to the new head.
			ledlist1.setSelection(showIndex[headidx]);
		}
		
		if ( requestCode == 102 ) {//add
			if ( resultCode != RESULT_OK ){
				return;
			}
			
			// activity_selectled returns the selection as an Integer list
			ArrayList<Integer> select = data.getIntegerArrayListExtra("select");
			if ( select == null ) return;
			// mAddHeadMac 0 means no head was stored by doAddSame for this result.
			if ( mAddHeadMac == 0 ) return;
			
			for (int j=0;j<select.size();j++) {
				int i = select.get(j);
				if ( i >= showIndex.length ) continue;
				int p = showIndex[i];
				BoxInfo box = boxlist.get(p);
				box.headmac = mAddHeadMac;
				if ( box.mac == mAddHeadMac ) {
					//head
				} else {
					box.sametype = 2;
					sendSameSet(box);
				}
			}
			
			dorefresh();
		}
	}
	
	boolean mIsRefreshing = false;
	/**
	 * Calls within the 1 s window collapse into one list update.
	 */
	public void refreshList() {
		// The flag is cleared inside the posted runnable, so the first call after a redraw
		// schedules a new one; only the view is redrawn, and boxlist is not rebuilt.
		if ( mIsRefreshing ) return;
		mIsRefreshing = true;
		ledlist1.postDelayed(new Runnable(){
			@Override
			public void run() {
				mIsRefreshing = false;
				mListAdapter.notifyDataSetChanged();
			}}, 1000);
	}

	//type:1 macaddr
	public void onRecvSameData(int type, long mac) {
		// A MAC not yet in boxlist has its ledlist entry converted and appended, and a MAC absent
		// from ledlist is ignored; other types do nothing.
		if ( type == 1 ) {
			if ( findBox(mac) == null ) {
				int idx = -1;
				for (int i=0;i<ledlist.size();i++) {
					Object m = ledlist.get(i).get("mac");
					if ( m != null && ((Long)m).longValue() == mac ) {
						idx = i;
						break;
					}
				}
				if ( idx < 0 ) {
					return;
				}
				BoxInfo box = getBoxInfo(ledlist.get(idx));
				boxlist.add(box);
			}
			refreshList();
		}
	}
	
	private boolean mIsNeedRefresh = false;
	/**
	 * While one rebuild is pending, further calls return at once; the runnable runs on the UI
	 * thread and waits 300 ms there before calling refreshLedList.
	 */
	public void setNeedRefresh() {
		if ( mIsNeedRefresh ) return;
		mIsNeedRefresh = true;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mIsNeedRefresh = false;
				refreshLedList();
			}});
	}
	
	/**
	 * Broadcasts cmd=4003 on the UDP port after a 120 ms pause, from a new thread.
	 */
	public void dorefresh() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sa.ps("d9:4003!!");
				UploadActivity.m_uploadActivity.udp.broad(UploadActivity.m_udpPort, "cmd=4003;");
			}}).start();
	}
	
	
}
