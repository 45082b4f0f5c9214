/*
 * Downloads a per-language version XML file, reads its "ver" element into a TMcmUpdate and tells
 * an UpdateListener whether an update applies. start() queues the download to a fixed local path;
 * the download listener's onDownloadEnd then runs checkUpdateInfo, which parses the file through
 * readUpdateInfo. The static m_parser is shared with ReadInt and ReadString, so they read
 * attributes of whatever element the parser currently sits on.
 */
package com.ralroren.mcm;

import android.util.Xml;

import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.sa;
import com.ralroren.share.DownloadHttp;
import com.ralroren.share.McFileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckUpdate {
	String m_url = "";
	DownloadHttp m_download = new DownloadHttp();
	String m_updatexml = "";

	public CheckUpdate(){
		String lang = Global.m_lang;
		// An empty language falls back to "cn", giving the URL Global.WEB + "mcm/cn/mcm_ver.xml".
		if (lang.length() == 0) lang = "cn";
		m_url = Global.WEB+ "mcm/"+lang+"/mcm_ver.xml";

		m_download.setDownloadListener(new DownloadHttp.DownloadListener() {
			@Override
			public boolean onDownloadFailed(String url, String fn) {
				return false;
			}
			@Override
			public boolean onDownloadFinish(String url, String fn) {
				return true;
			}
			@Override
			public void onDownloadEnd(boolean result) {
				// After a failed download, checkUpdateInfo is not reached, so the UpdateListener
				// gets no onCheckEnd call.
				if (result==false){
					sa.ps("check mcm update failed! download failed.");
					return;
				}
				// m_updatexml is the local path set in start(), so start() must run before this
				// callback fires.
				checkUpdateInfo(m_updatexml);
			}
			@Override
			public void onProgress(float percent, int filesize, int totalsize) {
			}
		});
	}
	/**
	 * 检查Mcm更新是否存在
	 */

	public static interface UpdateListener{
		public void onCheckEnd(boolean hasupdate,TMcmUpdate update);
	}
	private UpdateListener mUpdateListener=null;
	void setUpdateListener(UpdateListener l){ mUpdateListener=l; }

	void start(){//开始下载ver
		m_download.clearDownload();
		m_updatexml = Global.mcpath + "mcm_ver.xml";
		m_download.clearDownload();
		m_download.AddDownload(m_url,m_updatexml);
		m_download.startDownload();
	}
	static XmlPullParser m_parser=null;
	/**
	 * Returns 0 when no parser exists, the attribute is absent, or it is not an integer; for
	 * example, vercode="abc" makes parseInt throw, and the swallowed exception leaves 0.
	 */
	static int ReadInt(String strName){
		int ret=0;
		try{
			if (m_parser==null) return 0;
			String s = m_parser.getAttributeValue(null, strName);
			if (s==null) return 0;
			ret = Integer.parseInt(s);
		}
		catch (Exception ex){}
		return ret;
	}
	/**
	 * Returns "" for a missing attribute, so callers can test length() instead of null.
	 */
	static String ReadString(String strName){
		String defstr="";
		String ret=defstr;
		try{
			if (m_parser==null) return defstr;
			String s = m_parser.getAttributeValue(null, strName);
			if (s==null) return defstr;
			ret = s;
		}
		catch (Exception ex){}
		return ret;
	}
	static class TMcmUpdate{
		int vercode;
		String vername="";
		int tag;
		String msg="";
		String title="";
		String url="";
		String stag="";
		String url_title="";
	}
	TMcmUpdate mUpdate=new TMcmUpdate();
	boolean checkUpdateInfo(String fn){
		boolean bNeedUpdate=false;
		sa.ps("d9:read "+fn);
		boolean ur = readUpdateInfo(fn);
		// An update needs a parsed "ver" element and either a newer remote code (installed 10,
		// file 12 gives true) or tag 2, which forces true even when the file holds 9.
		if (ur && ((Global.getVersionCode()<mUpdate.vercode) || (mUpdate.tag==2)) ){
			bNeedUpdate=true;
		}
		sa.ps("d9:c2 ");
		// The listener receives mUpdate even when no update is needed, so the dialog can still
		// show tag-2 notices.
		if (mUpdateListener!=null) mUpdateListener.onCheckEnd(bNeedUpdate,mUpdate);
		return bNeedUpdate;
	}
	boolean readUpdateInfo(String ffnfn){
		boolean ret=false;
		if (McFileUtils.IsExists(ffnfn)==false) return ret;
		try {
			FileInputStream fs = new FileInputStream(ffnfn);
			m_parser = Xml.newPullParser();
			try {
				m_parser.setInput(fs, "UTF-8");
				int eventType = m_parser.getEventType();

				while (eventType!=XmlPullParser.END_DOCUMENT){
					switch(eventType){
						case  XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String strName = m_parser.getName();
							// Each "ver" element overwrites mUpdate, so the last one in the file
							// wins, and attributes it lacks become 0 or "".
							if ("ver".equals(strName)){
								ret=true;
								mUpdate.vercode=ReadInt("vercode");
								mUpdate.vername=ReadString("vername");
								mUpdate.msg=ReadString("msg");
								mUpdate.title=ReadString("title");
								mUpdate.tag=ReadInt("tag");
								mUpdate.url=ReadString("url");
								mUpdate.url_title=ReadString("url_title");
								mUpdate.stag=ReadString("stag");
								// An empty stag takes the vername, and this value becomes the key
								// the dialog uses to count how often it is shown.
								if (mUpdate.stag.length()==0) mUpdate.stag=mUpdate.vername;
								ret=true;
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					try {
						eventType = m_parser.next();
					} catch (IOException e) {
						e.printStackTrace();
						// An I/O error stops the loop, but fields already read stay in mUpdate,
						// and ret may still be true.
						break;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
