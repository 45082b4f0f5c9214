/*
 * Fetches a per-language update.xml from the server, parses it into groups of template items,
 * marks which items are already on disk, and lists the groups with a count of new items. Tapping a
 * group opens a multi-select gallery of that group's icons. The picked icons are mapped back to
 * items, and their zip files are queued on the shared static downloader, which unzips each
 * finished zip. Downloader callbacks are turned into MainHandler messages (1001 label text, 1002
 * parse the XML, 1003 progress), so view updates run on the thread that built the activity. The
 * downloader, the row list and the parsed update info are static and outlive the activity; a new
 * instance that finds a download running shows the current list instead of fetching again.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.photo.CustomGalleryActivity;
import com.ralroren.share.DownloadHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadActivity extends Activity {
	/**
	 * Backing rows for the adapter, keyed "group" and "rem". Row k is created in the same branch
	 * as updateinfo.glist entry k, and refreshList and doSelect rely on the two lists having the
	 * same indexes.
	 */
	static List<Map<String, Object>> glist = new ArrayList<Map<String, Object>>();
	/**
	 * Shared by every instance; each onCreate replaces its listener with one bound to the newest
	 * activity.
	 */
	public static DownloadHttp m_download = new DownloadHttp();

	/**
	 * One downloadable template; group points back to the UpdateGroup whose savedir decides where
	 * it is saved.
	 */
	static class DownloadItem {
		UpdateGroup group = null;
		String src;
		String icon;
		boolean exist;
		int download;
	}

	static class UpdateGroup {
		public String name;
		public String rem;
		public String savedir;
		public List<DownloadItem> mblist = new ArrayList<DownloadItem>();

		/**
		 * Counts the items whose exist flag is false; a group of 5 items with 2 already present
		 * gives 3.
		 */
		public int GetNewCount() {
			int count = 0;
			for (int i = 0; i < mblist.size(); i++) {
				if (!mblist.get(i).exist)
					count++;
			}
			return count;
		}
	}

	/**
	 * Holds the attributes of the update element: a tag of 2 stops parsing early and empties the
	 * list, and a non-empty msgbox is shown as a dialog.
	 */
	static class UpdateInfo {
		public int tag = 0;
		public String msgbox = "";
		List<UpdateGroup> glist = new ArrayList<UpdateGroup>();

		public void clear() {
			tag = 0;
			msgbox = "";
			glist.clear();
		}
	}

	static UpdateInfo updateinfo = new UpdateInfo();
	SimpleAdapter data1 = null;
	ListView glist1 = null;
	TextView lblmess = null;
	String m_urlRoot = Global.WEB + "mb_downloads";
	String m_url = "";
	public boolean m_isInitDownload = false;

	ProgressBar progressBar1;
	// 0: idle, 1: fetching update.xml, 2: downloading selected templates
	int m_tag = 0;
	/**
	 * Set when any unzip in a batch throws; reset only when a new batch starts while the
	 * downloader is idle, and it selects the end-of-batch message.
	 */
	boolean m_unzipFailed = false;
	/**
	 * Static so that ReadInt and ReadString can read attributes of the tag the parser currently
	 * stands on.
	 */
	static XmlPullParser m_parser = null;
	MainHandler handler = new MainHandler();
	
	String m_updatexml = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);

		// The trailing slash lets update.xml, icon names and src names be appended directly.
		this.m_url = this.m_urlRoot + "/" + Global.m_lang + "/";

		glist1 = (ListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.INVISIBLE);
		lblmess = (TextView) findViewById(R.id.lblmess);

		m_download.setDownloadListener(new DownloadHttp.DownloadListener() {

			public boolean onDownloadFinish(String url, String savefile) {
				return DownloadActivity.this.onDownloadFinish(url, savefile);
			}

			@Override
			public boolean onDownloadFailed(String url, String savefile) {
				return DownloadActivity.this.onDownloadFailed(url, savefile);
			}

			@Override
			public void onDownloadEnd(boolean bok) {
				// The end message is reported only for template batches; the update.xml fetch
				// reports through onDownloadFinish and onDownloadFailed instead.
				if (DownloadActivity.this.m_tag != 1
						&& DownloadActivity.this.m_tag != 0) {
					if (bok) {
						if (DownloadActivity.this.m_tag == 2) {
							DownloadActivity.this.HandlerMsg(Global.ss(DownloadActivity.this.m_unzipFailed
									? R.string.xiazaiyouyichang : R.string.xzwbkszzzxmbtyyx));
						} else {
							DownloadActivity.this.HandlerMsg(Global.ss(R.string.xiazaiwanbi));
						}
					} else {
						DownloadActivity.this.HandlerMsg(Global.ss(R.string.xiazaizhongzhi));
					}
				}
			}

			@Override
			public void onProgress(float fk, int index, int count) {
				// The arguments are ignored; the handler reads the progress back from the
				// downloader when message 1003 arrives.
				DownloadActivity.this.HandlerMsg(1003);
			}
		});

		Button btnHome = (Button) this.findViewById(R.id.btnReturn);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadActivity.this.finish();
			}
		});

		data1 = new SimpleAdapter(this, glist, R.layout.item_download,
				new String[] { "group", "rem" }, new int[] { R.id.text1,
						R.id.text2 });

		glist1.setAdapter(data1);
		glist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				DownloadActivity.this.doSelect(position);
			}
		});
		
		if (m_download.IsRunning() && !glist.isEmpty()) {
			// Template downloads started from an earlier screen keep running and are shown here.
			m_isInitDownload = true;
			m_tag = 2;
			progressBar1.setVisibility(View.VISIBLE);
		}
		if (!m_isInitDownload) {
			getDownloadInfo();
		} else {
			refreshList();
		}
	}

	/**
	 * In state 1 the fetched file is update.xml, so the state returns to idle and parsing is
	 * posted as message 1002, because parsing ends in adapter and dialog updates. In state 2 only
	 * files ending in "zip" are unzipped, into the path McFileUtils.GetFileMain derives from the
	 * zip path.
	 */
	boolean onDownloadFinish(String url, String savefile) {
		if (m_tag == 1) {
			m_tag = 0;
			HandlerMsg(1002);
		} else if (m_tag == 2 && savefile.endsWith("zip")) {
			String mbpath = McFileUtils.GetFileMain(savefile);
			try {
				McFileUtils.unZip(savefile, mbpath, true);
				
				String src = McFileUtils.GetFileName(savefile);
				// Matches only an item whose src equals the name GetFileName returns for the saved
				// file. The zip is deleted only after such a match, so an unmatched zip stays on
				// disk.
				DownloadItem item = FindItemByFile(src, null);
				if (item != null) {
					item.exist = true;
					McFileUtils.delFile(savefile);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				m_unzipFailed = true;
			}
		}
		
		return true;
	}

	/**
	 * A failed update.xml fetch returns to idle with a connection message; any other failure
	 * reports an interrupted download.
	 */
	boolean onDownloadFailed(String url, String savefile) {
		if (m_tag == 1) {
			m_tag = 0;
			HandlerMsg(Global.ss(R.string.wfljxzfwq));
		} else {
			HandlerMsg(Global.ss(R.string.xiazaizhongduan));
		}
		return false;
	}

	public void ShowMsgBox(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1001: {
				String mess = msg.getData().getString("mess");
				showMess(mess);
			}
				break;
			case 1002:
				if (loadUpdateXml(m_updatexml)) {
					refreshList();
				} else {
					DownloadActivity.this.ShowMsgBox(Global.ss(R.string.xiazaiyouyichang));
				}
				break;
			case 1003: {
				// Overall progress counts finished files plus the fraction of the current one:
				// index 1, current 0.5 and count 4 give (1 + 0.5) / 4 = 0.375, which sets the bar
				// to 37 when its maximum is 100.
				float fk = m_download.getProgress();
				float fk1 = (m_download.getDownloadIndex() + fk)
						/ m_download.getDownloadCount();
				progressBar1.setProgress((int) (fk1 * progressBar1.getMax()));
			}
				break;
			}
		}
	};

	/**
	 * Wraps the text in a 1001 message so any caller can update the label without touching the
	 * view directly.
	 */
	public void HandlerMsg(String mess) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("mess", mess);
		msg.setData(b);
		msg.what = 1001;
		handler.sendMessage(msg);
	}

	public void HandlerMsg(int msgid) {
		Message msg = new Message();
		msg.what = msgid;
		handler.sendMessage(msg);
	}

	/**
	 * Empties both lists, enters state 1 and replaces the download queue with the single
	 * update.xml fetch. The save path is kept in m_updatexml for message 1002.
	 */
	void getDownloadInfo() {
		this.glist.clear();
		this.updateinfo.clear();
		this.m_tag = 1;
		String url = this.m_url + "update.xml";
		String savefile = Global.mcpath + "mbu.xml";
		m_updatexml = savefile;
		
		this.m_download.clearDownload();
		this.m_download.AddDownload(url, savefile);
		this.m_download.startDownload();
	}

	void showMess(String mess) {
		this.lblmess.setText(mess);
	}
	
	/**
	 * Returns defValue when there is no parser, when the attribute is missing, or when it is not a
	 * valid integer.
	 */
	static int ReadInt(String key, int defValue) {
		int ret = defValue;
		try {
			if (m_parser==null)return ret;
			String s = m_parser.getAttributeValue(null, key);
			if (s != null) {
				ret = Integer.parseInt(s);
			}
		} catch (Exception e) {
			ret = defValue;
		}
		return ret;
	}

	/**
	 * Returns an empty string instead of null for a missing attribute, so callers can call
	 * length() and equals() safely.
	 */
	static String ReadString(String key) {
		String ret = "";
		try {
			if (m_parser==null)return ret;
			String s = m_parser.getAttributeValue(null, key);
			if (s != null) {
				ret = s;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * For example, savedir "a" and mbname "b" give mcpath + "mb/a/b".
	 */
	String getSaveMb(String savedir, String mbname)
	{
		return Global.mcpath + "mb/" + savedir + "/" + mbname;
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The separator appended to base
	 * keeps a sibling such as "mbx" from matching, and an IOException makes the item be skipped.
	 */
	private boolean isUnderMbDir(String path) {
		try {
			String base = new File(Global.mcpath + "mb").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	boolean loadUpdateXml(String file) {
		boolean isok = false;
		if (McFileUtils.IsExists(file) == false)
			return false;
		 
		glist.clear();

		FileInputStream in;
		try {
			in = new FileInputStream(file);
			if (in == null)
				return false;

			XmlPullParser parser = Xml.newPullParser();
			m_parser = parser;
			UpdateGroup g = null;
			try {
				parser.setInput(in, "UTF-8");

				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// An mb tag attaches to the most recent group, and mb tags that come
						// before any group are ignored.
						if ("update".equals(parser.getName())) {
							this.updateinfo.tag = ReadInt("tag", 0);
							this.updateinfo.msgbox = ReadString("msgbox");
						}
						if ("group".equals(parser.getName())) {
							g = new UpdateGroup();
							g.name = ReadString("name");
							g.rem = ReadString("rem");
							g.savedir = ReadString("savedir");
							this.updateinfo.glist.add(g);

							Map<String, Object> item = new HashMap<String, Object>();
							item.put("group", g.name);
							item.put("rem", g.rem);
							this.glist.add(item);
						}
						if ("mb".equals(parser.getName()) && g != null) {
							DownloadItem item = new DownloadItem();
							item.group = g;
							item.src = ReadString("src");
							item.icon = ReadString("icon");
							g.mblist.add(item);
						}

						break;
					case XmlPullParser.END_TAG:

						break;
					}

					// An update tag of 2 stops reading right after that tag, so no groups are
					// loaded.
					if (this.updateinfo.tag == 2)
						break;
					try {
						event = parser.next();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Reached even when parsing stopped on an XmlPullParserException, so a partly read
			// file still counts as loaded.
			isok = true;

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		if (isok) {
			m_isInitDownload = true;
			for (int k = 0; k < this.updateinfo.glist.size(); k++)
			{
				UpdateGroup g = this.updateinfo.glist.get(k);
				for (int i = 0; i < g.mblist.size(); i++)
				{
					// An item counts as present when its extracted directory exists under the
					// group's savedir; this path must agree with the one onDownloadFinish unzips
					// to.
					String mbname = McFileUtils.GetFileName(g.mblist.get(i).src);
					mbname = McFileUtils.GetFileMain(mbname);
					String mb = getSaveMb(g.savedir, mbname);
					g.mblist.get(i).exist = McFileUtils.IsExists(mb);
				}
			}
		}
		
		return isok;
	}

	void refreshList() {

		// The dialog appears on every call while msgbox is non-empty, including when a later
		// onCreate reuses the static info.
		if (this.updateinfo.msgbox.length() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(this.updateinfo.msgbox)
					.setPositiveButton(Global.ss(R.string.queding),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
		}
		if (this.updateinfo.tag != 2) {
			for (int k = 0; k < this.updateinfo.glist.size(); k++) {
				UpdateGroup g = this.updateinfo.glist.get(k);
				int newCount = g.GetNewCount();
				// Rewrites row k's label with the group name and its new-item count, which relies
				// on glist and updateinfo.glist having the same indexes.
				String group = String.format(Global.ss(R.string.sdg), g.name, newCount);
				glist.get(k).put("group", group);
			}
			
			data1.notifyDataSetChanged();
		} 
		else
		{
			
			glist.clear();
			
			data1.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one icon URL per item, prefixing items already on disk with a localized marker, and
	 * opens the gallery with request code 200 so that onActivityResult picks up the chosen icons.
	 */
	void doSelect(int idx) {
		UpdateGroup g = this.updateinfo.glist.get(idx);
		
		ArrayList<String> imglist = new ArrayList<String>();
		
		for (int i = 0; i < g.mblist.size(); i++)
		{
			String img = this.m_url + g.mblist.get(i).icon;
			
			String stag = "";
			if (g.mblist.get(i).exist)
				stag = Global.ss(R.string.remyxz);
			imglist.add(stag + img);
		}
		
		Intent i = new Intent(this, CustomGalleryActivity.class);
		i.putExtra("ismult", true);
		// A height factor of 4/3 relative to the width.
		i.putExtra("scaleHeight", 1.3333334f);
		i.putStringArrayListExtra("imglist", imglist);
		i.putExtra("iscustom", 2);
		i.putExtra("columncount", 3);
		i.putExtra("title", Global.ss(R.string.xuanzexinmoban));
		i.putExtra("btnok", Global.ss(R.string.kaishixiazai));
		startActivityForResult(i, 200);
	}
	
	/**
	 * For each item the icon is checked before src, and the first match across all groups wins. A
	 * null or empty value is not compared, so passing both empty returns null.
	 */
	DownloadItem FindItemByFile(String src, String icon) {
		
		for (int k = 0; k < this.updateinfo.glist.size(); k++) {
			UpdateGroup g = this.updateinfo.glist.get(k);

			for (int j = 0; j < g.mblist.size(); j++) {
				if (icon != null && icon.length() > 0
						&& g.mblist.get(j).icon.equals(icon)) {
					return g.mblist.get(j);
				}
				if (src != null && src.length() > 0
						&& g.mblist.get(j).src.equals(src)) {
					return g.mblist.get(j);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			String[] flist = intent.getStringArrayExtra("list");
			if (flist != null && flist.length > 0) {
				int count = 0;
				for (int i = 0; i < flist.length; i++)
				{
					// Picks are mapped back by icon file name, so an icon value in the XML that
					// differs from the name GetFileName returns is silently dropped.
					String icon = McFileUtils.GetFileName(flist[i]);	
					DownloadItem item = FindItemByFile(null,  icon);
					if (item != null)
					{
						String url = this.m_url + item.src;
						String savefile = getSaveMb(item.group.savedir, item.src);
						if (isUnderMbDir(savefile)) {
							this.m_download.AddDownload(url, savefile);
							count++;
						}
					}
				}
				
				// State 2 is set even when no item was queued, so the end callback still reports
				// the batch.
				this.m_tag = 2;
				
				showMess(String.format(Global.ss(R.string.xzdgxz), count));
				// When the downloader is already running, the new files join its queue and
				// m_unzipFailed keeps its value from the running batch.
				if (!this.m_download.IsRunning()) {
					this.m_unzipFailed = false;
					this.m_download.startDownload();
				}
				
				progressBar1.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
}
