/*
 * Shows the downloadable template groups for the current language and downloads the templates the
 * user picks. On entry it fetches update.xml through the shared static DownloadHttp, and the
 * finish callback, while m_tag is 1, posts message 1002; MainHandler then parses the file with
 * loadUpdateXml and relabels the list with refreshList. Tapping a group opens a gallery of its
 * icons; the chosen icons come back in onActivityResult, are mapped to their template sources, and
 * are queued with m_tag set to 2. Finished zips are unpacked in onDownloadFinish. Callbacks report
 * to the screen only through HandlerMsg and MainHandler.
 */
package com.ralroren.mcmlib;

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

public class DownloadActivity extends BaseActivity {
	/**
	 * Static, so the rows and the download queue outlive one activity instance; onCreate relies on
	 * this to redisplay a run that is still going.
	 */
	static List<Map<String, Object>> glist = new ArrayList<Map<String, Object>>();
    public static DownloadHttp m_download = new DownloadHttp();

    /**
     * Holds the parsed groups; each group's position matches the row at the same index in glist.
     */
    static UpdateInfo updateinfo = new UpdateInfo();
	/**
	 * Shared with ReadInt and ReadString, which read attributes of whatever tag this parser is
	 * positioned on; loadUpdateXml must set it first.
	 */
	static XmlPullParser m_parser = null;
	SimpleAdapter data1 = null;
	ProgressBar progressBar1;
    ListView glist1 = null;
    TextView lblmess = null;

    String m_urlRoot=Global.WEB+"mb_downloads";
    String m_url="";

    public boolean m_isInitDownload=false;
    int m_tag=0;//0默认，1系统正在检测更新，2处于下载可使用的模板阶段
    /**
     * Set when any unzip throws; reset only when a new run is started, and read in onDownloadEnd
     * to pick the final message.
     */
    boolean m_unzipFailed=false;
    MainHandler handler=new MainHandler();

    String m_updatexml="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);

		m_url=m_urlRoot+"/"+Global.m_lang+"/";

		glist1 = (ListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar1.setVisibility(View.INVISIBLE);
        lblmess = (TextView)findViewById(R.id.lblmess);

        m_download.setDownloadListener(new DownloadHttp.DownloadListener() {
            @Override
            public boolean onDownloadFinish(String url, String filename) {
                return DownloadActivity.this.onDownloadFinish(url,filename);
            }

            @Override
            public boolean onDownloadFailed(String url, String filename) {
                return DownloadActivity.this.onDownloadFailed(url,filename);
            }

            @Override
            public void onDownloadEnd(boolean isOK) {
                // Nothing is reported for the update.xml fetch, because the finish and fail
                // handlers have already reset m_tag to 0 and shown their own result.
                if(m_tag==1 || m_tag==0) {
                }else {
                    if(isOK){
                        if(m_tag==2){
                            HandlerMsg(Global.ss(m_unzipFailed ? R.string.xiazaiyouyichang : R.string.xzwbkszzzxmbtyyx));
                        }else {
                            HandlerMsg(Global.ss(R.string.xiazaiwanbi));
                        }
                    }else {
                        HandlerMsg(Global.ss(R.string.xiazaizhongzhi));
                    }
                }
            }

            @Override
            public void onProgress(float percentage, int now, int all) {
                // Only a message id is sent; MainHandler reads the current counts from m_download
                // itself.
                HandlerMsg(1003);
            }
        });

		// 绑定Click事件
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		//绑定数据至SimpleAdapter
		data1 = new SimpleAdapter(this, glist,
				R.layout.item_download,
				new String[]{"group","rem"},
				new int[]{R.id.text1,R.id.text2});
		glist1.setAdapter(data1);
		//添加项目选中监听器
		glist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                doSelect(pos);
            }
        });

        if(m_download.IsRunning() && !glist.isEmpty()){
            // Template downloads started from an earlier screen keep running and are shown here.
            m_isInitDownload=true;
            m_tag=2;
            progressBar1.setVisibility(View.VISIBLE);
        }
        if(!m_isInitDownload){
            getDownloadInfo();
        }else{
            refreshList();
        }

	}

    boolean onDownloadFinish(String url, String filename){
        // While update.xml is fetched, finishing just returns to state 0 and asks the handler
        // (1002) to parse and display it.
        if (m_tag == 1) {
            m_tag = 0;
            HandlerMsg(1002);
            return true;
        }
        // Only zip files are unpacked, into the path GetFileMain derives from the file. The zip is
        // deleted only when a list item's src equals the file name, and that item is then marked
        // present.
        if (m_tag == 2 && filename.endsWith("zip")) {
            String path = McFileUtils.GetFileMain(filename);
            try {
                McFileUtils.unZip(filename, path, true);
                DownloadItem dlitem = FindItemByFile(McFileUtils.GetFileName(filename), null);
                if(dlitem!=null){
                    dlitem.exist=true;
                    McFileUtils.delFile(filename);
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_unzipFailed=true;
            }
        }
        return true;
    }
    /**
     * Both branches return false; in state 1 the message is the one for failing to reach the
     * server, otherwise the one for an interrupted download.
     */
    boolean onDownloadFailed(String url,String filename){
	    if(m_tag == 1){
            m_tag=0;
            HandlerMsg(Global.ss(R.string.wfljxzfwq));
            return false;
        }else{
            HandlerMsg(Global.ss(R.string.xiazaizhongduan));
            return false;
        }
    }

	public void ShowMsgBox(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

    /**
     * Text goes through message 1001 with the key "mess" so that MainHandler sets the label.
     */
    public void HandlerMsg(String mess){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("mess", mess);
        msg.setData(data);
        msg.what=1001;
        handler.sendMessage(msg);
    }
    public void HandlerMsg(int msgid){
        Message msg = new Message();
        msg.what=msgid;
        handler.sendMessage(msg);
    }

	static class UpdateInfo{
		public int tag =0;
		public String msgbox="";
		List<UpdateGroup> glist =new ArrayList<UpdateGroup>();
		public void clear(){
			tag=0;
			msgbox="";
			glist.clear();
		}
	}
	static class UpdateGroup{
		public String name;
		public String rem;
		public String savedir;
		public List<DownloadItem> mblist=new ArrayList<DownloadItem>();
		/**
		 * Counts the items not yet on disk; for example, five items with two present give 3.
		 */
		public int GetNewCount(){
			int ncount=0;
			for(int i=0;i<mblist.size();i++){
				if(!mblist.get(i).exist)
					ncount+=1;
			}
			return ncount;
		}
	}
	static class DownloadItem{
		int download;
		boolean exist;
		String src;
		String icon;
		UpdateGroup group=null;
	}
    /**
     * Starts a one-file queue that saves update.xml as mbu.xml under Global.mcpath, clearing any
     * earlier queue and both lists first.
     */
    void getDownloadInfo(){
        glist.clear();
        updateinfo.clear();
        m_tag=1;
        String url=m_url+"update.xml";
        String localfile=Global.mcpath+"mbu.xml";
        m_updatexml=localfile;
        m_download.clearDownload();
        m_download.AddDownload(url, localfile);
        m_download.startDownload();
    }

    void showMess(String mes){
	    lblmess.setText(mes);
    }


	//获取指定属性的int值
	static int ReadInt(String name,int def){
		String temp="";
		int ret=def;
		try {
			if(m_parser!=null){
				temp = m_parser.getAttributeValue(null, name);
				if(temp!=null)
					ret=Integer.parseInt(temp);
			}
		}catch (Exception e){

		}
		return ret;
	}
	//获取指定属性值
	static String ReadString(String name){
		String temp="";
		String ret="";
		try {
			if(m_parser!=null){
				temp = m_parser.getAttributeValue(null, name);
				if(temp!=null)
					ret=temp;
			}
		}catch (Exception e){

		}
		return ret;
	}
	/**
	 * For example, savedir "a" and name "b" give Global.mcpath + "mb/a/b".
	 */
	String getSaveMb(String savedir,String name){
		String temp=Global.mcpath+"mb/"+savedir+"/"+name;
		return temp;
	}
	/**
	 * Both paths are made canonical, and path must lie strictly below base; for example, base
	 * "/m/mb" and path "/m/mb/../x" resolve to "/m/x" and give false, and base itself also gives
	 * false.
	 */
	private static boolean isUnderDir(String base,String path){
		try {
			String b=new File(base).getCanonicalPath();
			String p=new File(path).getCanonicalPath();
			return p.startsWith(b+File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	//读取任务列表xml
	boolean loadUpdateXml(String filename){
		boolean ret=false;
		if(McFileUtils.IsExists(filename)==false){
			ret=false;
			return ret;
		}
		glist.clear();
		FileInputStream fs;
		try {
			fs = new FileInputStream(filename);
			XmlPullParser parser = Xml.newPullParser();
			m_parser=parser;
			try {
				parser.setInput(fs, "UTF-8");
				int event = parser.getEventType();
				UpdateGroup utemp=null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// The update tag may carry tag and msgbox; a tag of 2 stops parsing
							// after this element.
							if("update".equals(parser.getName())){
								updateinfo.tag=ReadInt("tag",0);
								updateinfo.msgbox=ReadString("msgbox");
							}
							// Each group goes both into updateinfo and into glist, so that list
							// positions line up with groups.
							if ("group".equals(parser.getName())) {
									utemp = new UpdateGroup();
									utemp.name = ReadString("name");
									utemp.rem = ReadString("rem");
									utemp.savedir = ReadString("savedir");
									updateinfo.glist.add(utemp);

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("group", utemp.name);
									map.put("rem", utemp.rem);
									glist.add(map);
							}
							if ("mb".equals(parser.getName())) {
								// An mb element that appears before any group is dropped.
								if(utemp!=null) {
									DownloadItem itemd = new DownloadItem();
									itemd.group=utemp;

									itemd.src = ReadString("src");
									itemd.icon = ReadString("icon");

									utemp.mblist.add(itemd);
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
					}
					if(updateinfo.tag==2)//强制中断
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

			try {
				fs.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret=false;
			return ret;
		}

		//更新状态
        m_isInitDownload=true;
		for(int i=0;i< updateinfo.glist.size();i++){
			UpdateGroup utemp=updateinfo.glist.get(i);
			for(int k=0;k< utemp.mblist.size();k++){
				String name= McFileUtils.GetFileMain(McFileUtils.GetFileName(utemp.mblist.get(k).src));
				String mbfilename= getSaveMb(utemp.savedir,name);
				boolean isok=McFileUtils.IsExists(mbfilename);
				updateinfo.glist.get(i).mblist.get(k).exist=isok;
			}
		}

		return ret;
	}
    void refreshList(){
        // Any msgbox text from update.xml is shown once per refresh, in a dialog with only an OK
        // button.
        if(updateinfo.msgbox.length()>0){
            new AlertDialog.Builder(DownloadActivity.this)
                    .setMessage(updateinfo.msgbox)
                    .setPositiveButton(Global.ss(R.string.queding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }

        // A tag of 2 empties the list, so no group can be chosen.
        if(updateinfo.tag==2){
            glist.clear();
            data1.notifyDataSetChanged();
        }else{
            //更新GrouList
            for(int i = 0; i< updateinfo.glist.size(); i++){
                UpdateGroup utemp= updateinfo.glist.get(i);
                // The label shows the group name and its number of new items. This assumes glist
                // has a row for every group, which holds after loadUpdateXml.
                String group=String.format(Global.ss(R.string.sdg),utemp.name,utemp.GetNewCount());
                glist.get(i).put("group",group);
            }
            data1.notifyDataSetChanged();
        }
    }

    /**
     * idx is the row position, which equals the group's index in updateinfo.glist.
     */
    void doSelect(int idx){
        UpdateGroup utemp= updateinfo.glist.get(idx);
        //读取这一项的目录列表
        List<String> names=new ArrayList<String>();
        for(int i=0;i<utemp.mblist.size();i++){
            String url=m_url+ utemp.mblist.get(i).icon;
            // Items already on disk get the remyxz prefix before their icon URL.
            String prefix=utemp.mblist.get(i).exist?Global.ss(R.string.remyxz):"";

            names.add(prefix+url);
        }

        Intent intent=new Intent(DownloadActivity.this, CustomGalleryActivity.class);
        intent.putExtra("ismult",true);
        intent.putExtra("scaleHeight",1.3333334f);
        intent.putStringArrayListExtra("imglist",(ArrayList<String>)names);
        intent.putExtra("iscustom",2);
        intent.putExtra("columncount",3);
        intent.putExtra("title",Global.ss(R.string.xuanzexinmoban));
        intent.putExtra("btnok",Global.ss(R.string.kaishixiazai));
        // Request code 200 is handled in onActivityResult.
        startActivityForResult(intent,200);
    }

	//通过文件查找mb项
	DownloadItem FindItemByFile(String mbfile,String iconfile){
		DownloadItem ret=null;
		for(int i=0;i< updateinfo.glist.size();i++){
			UpdateGroup ug=updateinfo.glist.get(i);
			for(int k=0;k<ug.mblist.size();k++){
				if(iconfile!=null && iconfile.length()>0){
					if(ug.mblist.get(k).icon.equals(iconfile)){
						ret=ug.mblist.get(k);
						break;
					}
				}
				if(mbfile!=null && mbfile.length()>0){
					if(ug.mblist.get(k).src.equals(mbfile)){
						ret=ug.mblist.get(k);
						break;
					}
				}
			}
			if(ret!=null){break;}
		}
		return ret;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==200){
                String[] files=data.getStringArrayExtra("list");
                if(files!=null && files.length>0){
                    int count=0;
                    for(int i=0;i<files.length;i++){
                        // Returned paths are reduced to file names and matched against icon names.
                        DownloadItem item=FindItemByFile(null,McFileUtils.GetFileName(files[i]));
                        if(item!=null) {
                            String url=m_url+item.src;
                            String savedir= item.group.savedir;
                            String localfile=getSaveMb(savedir,item.src);
                            // Only targets that resolve inside Global.mcpath + "mb/" are queued,
                            // so a src containing ".." segments cannot write elsewhere.
                            if(isUnderDir(Global.mcpath+"mb/",localfile)) {
                                m_download.AddDownload(url,localfile);
                                count++;
                            }
                        }
                    }

                    //开始下载
                    m_tag=2;
                    // The count is the number queued.
                    String mess=String.format(Global.ss(R.string.xzdgxz),count);
                    showMess(mess);
                    // If a run is already active, the new items are only appended to its queue.
                    if(!m_download.IsRunning()) {
                        m_unzipFailed=false;
                        m_download.startDownload();
                    }
                    progressBar1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class MainHandler extends  Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1001:
                    String mess = msg.getData().getString("mess");
    				showMess(mess);
                    break;
                case 1002://刷新UI
                    // Unparseable or missing update.xml shows a toast instead of a list.
                    if(loadUpdateXml(m_updatexml)){
    					refreshList();
                    }else{
                        ShowMsgBox(Global.ss(R.string.xiazaiyouyichang));
                    }
                    break;
                case 1003:
                    // The sum of getProgress and getDownloadIndex, divided by getDownloadCount, is
                    // scaled to the bar maximum; for example, a value of 0.375 with a maximum of
                    // 100 sets 37.
                    float cd= (m_download.getProgress()+m_download.getDownloadIndex())/m_download.getDownloadCount();
                    progressBar1.setProgress((int) (cd * progressBar1.getMax()));
                    break;
            }
        }
    }
}
