/*
 * Holds the module's process-wide static state: storage paths, the LED settings in m_config,
 * update URLs, the asset install status and the language code. Init stores the caller's flags,
 * URLs, listener and context, and picks a default output size. It then derives the storage paths,
 * loads the settings XML and checks whether the unpacked template folder is present and current.
 * InstallAssets unpacks the bundled archive when that check fails, and SaveSet writes back the
 * same "main" element that LoadSet reads. readLanguage sets m_lang, which en2 consults; ss, getRes
 * and getResString return empty results until Init has supplied a context.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Global {
	/**
	 * Shared instance whose only instance field is the listener, reached through the static setter
	 * and getter below.
	 */
	public static Global g=new Global();
	public static final int MBMODE=1;
	public static String sdcard="/sdcard/";
	public static String mcpath="/sdcard/mcdata/";
	public static String m_fontDir ="";
	public static LmsConfig m_config=new LmsConfig();
	public static boolean m_IsChangedConfig=false;
	public static String WEB="http://www.ledmaker.example/";
	public static String McvNameHead="mcv_";
	public static String m_configxml="mcm_cfg.xml";
	public static String m_DownloadUrl="http://www.ledmaker.example/mcm/update.htm";
	public static String m_UpgradeLedUrl="http://www.ledmaker.example/mcm/lms_led.htm";
	 public static boolean m_IsEditAll=true; 
	 public static boolean m_IsLP=false;
	 /**
	  * Asset status: 0 means not ready or the last install failed, 3 means an unzip is in
	  * progress, and 1 means ready.
	  */
	 public static int m_assets=0;
	 public static int VER_MB=23;
	 public static int VER_FONT=23;
	 /**
	  * Version read from the ver value of the mb tag in mbconfig.xml; CheckAssets compares it with
	  * VER_MB.
	  */
	 public static int m_assetver=0;
	 public static int m_assetdelold=1;
	 public static int m_assetdeloldver=21;
	 
	 public static String m_lang="";
	 
	public static void setOnMainListener(OnMainListener l){
		g.m_OnMainListener=l;
	}
	public static OnMainListener getMainListener(){
		return g.m_OnMainListener;
	}
	OnMainListener m_OnMainListener=null;
	public interface OnMainListener {
	    /**
	     * 程序完成编辑，回到主程序
	     */
		void finishEdit();
		/**
		 * 返回主程序
		 */
		void finishMain();
		/**
		 * 进入编辑界面，将数据文件名和类型传过去
		 * @param context 调用主程序的conext，可通过它来获取resources资源
		 * @param mcdFile
		 */
		void startEdit(Context context, String mcdFile);
		/**
		 * 直接从主程序进入主界面
		 */
		void startMain();
		void doMcset(Context context, String cfgName, String extfile, int flag);
		void sendtoLP(Context context, String filename, String pid);
	}
	/**
	 * 初始化模块，总入口
	 * @param isEditAll 是否完整的编辑界面，即是否是编辑所有用户类型，字体选择的
	 * @param isLP 是否是联屏程序，调用了编辑模块
	 * @param cfgxml 初始的配置内容，由使用模块传了
	 * @param mainlistener 调用者的接口，可以回调该接口的方法 
	 * @param web
	 * @param DownloadUrl
	 * @param UpgradeLedUrl
	 * @param mcvNameHead MCV格式默认文件名开头标志
	 */
	public static void Init(boolean isEditAll, boolean isLP, String cfgxml, OnMainListener mainlistener,
			String web, String DownloadUrl, String UpgradeLedUrl, String mcvNameHead, Context maincontext){
		m_IsEditAll=isEditAll;
		m_IsLP=isLP;
		McvNameHead=mcvNameHead;
		WEB=web;
		m_DownloadUrl=DownloadUrl;
		m_UpgradeLedUrl=UpgradeLedUrl;
		Global.setOnMainListener(mainlistener);
		m_maincontext=maincontext;
		// The full editor defaults to 640x360 and the reduced one to 192x256; LoadSet, called
		// next, replaces these when the settings file holds a positive ledwidth.
		if(m_IsEditAll){
			UploadActivity.MCV_STDWIDTH=640;
			UploadActivity.MCV_STDHEIGHT=360;
		}else{
			UploadActivity.MCV_STDWIDTH=192;
			UploadActivity.MCV_STDHEIGHT=256;
		}
		// InitPath must run first, because LoadSet resolves a bare file name against mcpath and
		// CheckAssets looks under mcpath.
		InitPath();
		LoadSet(cfgxml);
		// CheckAssets can only raise the status to 1, so it is skipped when the status is already
		// non-zero.
		if(m_assets==0)
			CheckAssets();
	}
	public static void setMbVer(int ver){
		VER_MB=ver;
	}
	public static void setFontsVer(int ver){
		VER_FONT=ver;
	}
	public static boolean isAssertOk(){return m_assets==1;}
	
	public static void InitPath(){
		sdcard=Environment.getExternalStorageDirectory().toString();
		// The storage root is passed through McFileUtils.pather before "mcdata/" is appended, so
		// mcpath is built on the normalised form.
		sdcard=McFileUtils.pather(sdcard);
		mcpath=sdcard+"mcdata/";
		String wordPath = mcpath + "mb/word.xml";
		File f = new File(wordPath);
		if (f != null) {
			if (f.exists()) {

			}
		}
	}
	
	/**
	 * 检查媒板文件是否完毕
	 * @return
	 */
	public static boolean IsMbOk(){
		// Reports the templates present when either of two sample icons exists, trying m1/m1002
		// first and then m3/m3001.
		String sdir = mcpath+"mb";
		String sfile=sdir+"/m1/m1002/icon.jpg";
		if(McFileUtils.IsExists(sfile)) return true;
		sfile=sdir+"/m3/m3001/icon.jpg";
		return McFileUtils.IsExists(sfile);
	}
	/**
	 * 检查媒板文件是否完毕
	 * @return
	 */
	public static boolean CheckAssets(){
		boolean ok=false;
		String sdir = mcpath+"mb";
		if(McFileUtils.IsExists(sdir)){
			if(IsMbOk()){
				// LoadMbConfig runs before the comparison so m_assetver is fresh; with ver 22 and
				// VER_MB 23 the status stays unchanged and false is returned, leaving the caller
				// to install.
				if(LoadMbConfig()&&m_assetver>=VER_MB){
					m_assets=1;
					ok=true;
				}
			}
		}
		return ok;
	}
	
	public static boolean InstallAssets(Context context, int delold){
		String assetName="mb.zip";
		String outputDirectory= mcpath;
		// Bit 0 of delold deletes the existing mb folder before unpacking: 1 wipes it, while 2
		// leaves the old files in place to be overwritten.
		if((delold&1)!=0){
			String mbpath = mcpath+"mb";
			McFileUtils.delDir(mbpath);
		}
		try {
			// 加入.nomedia,禁止媒体扫描
			File nomedia = new File(mcpath + ".nomedia");
			// A .nomedia file keeps the media scanner out of mcpath; if creating it fails, the
			// failure is printed and installation continues.
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			// Status 3 marks the unzip as running, so isAssertOk reports false until it finishes.
			m_assets=3;
			boolean ok=AssetsUtils.unZip(context,assetName, outputDirectory, true);
			if(ok){
				// Reloading mbconfig.xml after a successful unzip refreshes m_assetver to the
				// newly installed version.
				LoadMbConfig();
				m_assets=1;
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after a failed unzip or an IOException, resetting the status to not ready.
		m_assets=0;
		return false;
	}
	
	public static boolean LoadMbConfig(){
		boolean isok=true;
		String tipfile=mcpath+"mb/mbconfig.xml";
		
		// False is returned only when the file is missing or cannot be opened; parse errors are
		// printed and still yield true, with m_assetver keeping its previous value.
		if(!McFileUtils.IsExists( tipfile)) return false;
		
		try {
			FileInputStream in=new FileInputStream(  tipfile);	

			if (in == null) return false;

			XmlPullParser parser= Xml.newPullParser();
			// Registers the parser with XmlUtils so that ReadInt reads from the tag the parser is
			// currently on.
			XmlUtils.setParser(parser);
	        
			try {
				parser.setInput(in, "UTF-8");
		        int event = parser.getEventType();
		        
		        //循环进行数据解析，直到结束
		        while (event != XmlPullParser.END_DOCUMENT)
		        {
		            switch (event)
		            {
		                // 文档开始标志，可以初始化一些资源
		                case XmlPullParser.START_DOCUMENT:
		                	break;
		                // tag开始标志，开始解析某个tag
		                case XmlPullParser.START_TAG:
		                	if ( "mb".equals(parser.getName())) {
		                		// If several mb tags appear, the last one's version wins.
		                		m_assetver=XmlUtils.ReadInt("ver");
		                			}
		                	break;
		                // tag结束标志
		                case XmlPullParser.END_TAG:
		                	break;
		                // 文档结束标志，完成解析收尾工作
		                case XmlPullParser.END_DOCUMENT:
		                	break;
		            }
		            try
		            {
		            	// 进入下一次循环
		                event = parser.next();
		            }
		            catch (IOException e)
		            {
		                e.printStackTrace();
		                // A read error ends the loop early, and whatever was parsed so far is
		                // kept.
		                break;
		            }
		        }
			
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
	        
	        try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}	
		return isok;
	}
	
	public static boolean LoadSet(String configxml){
		boolean isok=true;
		m_configxml=configxml;
		// A name without '/' is taken as relative, so "mcm_cfg.xml" becomes mcpath +
		// "mcm_cfg.xml"; the resolved path is stored so SaveSet writes to the same file.
		if(configxml.indexOf('/')<0){
			m_configxml=mcpath+configxml;
		}
		String tipfile=m_configxml;
		
		// A missing file returns false and leaves m_config and the default output size untouched.
		if(!McFileUtils.IsExists( tipfile)) return false;
		
		try {
			FileInputStream in=new FileInputStream(  tipfile);	

			if (in == null) return false;

			XmlPullParser parser= Xml.newPullParser();
			XmlUtils.setParser(parser);
	        
			try {
				parser.setInput(in, "UTF-8");
		        int event = parser.getEventType();
		        
		        //循环进行数据解析，直到结束
		        while (event != XmlPullParser.END_DOCUMENT)
		        {
		            switch (event)
		            {
		                // 文档开始标志，可以初始化一些资源
		                case XmlPullParser.START_DOCUMENT:
		                	break;
		                // tag开始标志，开始解析某个tag
		                case XmlPullParser.START_TAG:
		                	if ( "main".equals(parser.getName())) {
		                		m_config.pwd=XmlUtils.ReadString("pwd");
		                		m_config.lastWifi=XmlUtils.ReadString("lastWifi");
		                		m_config.ledwidth=XmlUtils.ReadInt("ledwidth");
		                		m_config.ledheight=XmlUtils.ReadInt("ledheight");
		                		// Only a positive width overrides the size Init chose, and the
		                		// height is then copied as stored, even if it is zero.
		                		if(m_config.ledwidth>0){
		                			UploadActivity.MCV_STDWIDTH=m_config.ledwidth;
		                			UploadActivity.MCV_STDHEIGHT=m_config.ledheight;
		                		}
		                			}
		                	break;
		                // tag结束标志
		                case XmlPullParser.END_TAG:
		                	break;
		                // 文档结束标志，完成解析收尾工作
		                case XmlPullParser.END_DOCUMENT:
		                	break;
		            }
		            try
		            {
		            	// 进入下一次循环
		                event = parser.next();
		            }
		            catch (IOException e)
		            {
		                e.printStackTrace();
		                break;
		            }
		        }
			
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
	        
	        try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}	
		return isok;
	}
	public static boolean SaveSet(){
		String sfile=m_configxml;
		// Covers the case where LoadSet never ran and m_configxml still holds a bare name.
		if(sfile.indexOf('/')<0)
			sfile=mcpath+sfile;
		System.out.println("Save Set:"+sfile);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(sfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		// The serializer comes from XmlUtils, and the Write and tag helpers below emit to it.
		XmlSerializer serializer = XmlUtils.getXmlWriter();

		try {
			serializer.setOutput(outStream,"UTF-8");
			// Setup errors are only printed, and writing continues regardless.
			serializer.startDocument("UTF-8", true);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Writes the four values LoadSet reads from the same "main" element, so the two methods
		// must be changed together.
		XmlUtils.beginTag("main");
		XmlUtils.WriteString("pwd",m_config.pwd);
		XmlUtils.WriteString("lastWifi",m_config.lastWifi);	
		XmlUtils.WriteInt("ledwidth",m_config.ledwidth);	
		XmlUtils.WriteInt("ledheight",m_config.ledheight);					
		XmlUtils.endTag("main");
		
		try {
			serializer.endDocument();
			outStream.flush();
			outStream.close();
			// True only when ending the document, flushing and closing all succeed; any failure
			// falls through to a second close and returns false.
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	// /读取保存状态的函数
	public static void readLanguage(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
			      "language_choice", Context.MODE_PRIVATE);
		String language = settings.getString("language", "");
		m_lang=language;
		Resources resource = ctx.getResources();
		Configuration config = resource.getConfiguration();
		DisplayMetrics dm = resource.getDisplayMetrics();
		// With no stored choice the device locale is used only when its country is CN, mapped to
		// "cn"; every other country switches to English and "en".
		if(language.length()==0){
			config.locale = Locale.getDefault();
			if (config.locale.getCountry().equals("CN")) {
				m_lang = "cn";
			} else {
				config.locale = Locale.ENGLISH;
				m_lang="en";
			}
		}
		else {
			if (language.equals("cn")) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			} else if (language.equals("en")) {
				config.locale = Locale.ENGLISH;
			}
			else {
				// An unrecognised stored value keeps that value in m_lang, which en2 treats as
				// English, while the resources use the device locale.
				config.locale = Locale.getDefault();
			}
		}
		// Flags the editor to reload its template info under the new locale.
		EditActivity.m_IsNeedReloadMbinfo=true;
		// Applies the chosen locale to the resources of ctx.
		resource.updateConfiguration(config, dm);
	}

	public void saveLanguage(Context ctx,String news) {
	}
	
	static Context m_maincontext=null;
	public static String ss(int resid){
		// Returns an empty string until Init has stored a context.
		if(m_maincontext==null) return "";
		return m_maincontext.getResources().getString(resid);
	}
	public static Resources getRes(){
		if(m_maincontext==null) return null;
		return m_maincontext.getResources();
	}
	public static String en2(String cn, String en){
		// Any value other than "cn", including the empty string before readLanguage runs, selects
		// the English text.
		return (!m_lang.equals("cn"))?en:cn;
	}
	
	/**
	 * Shared field that keeps the last identifier looked up by getResString.
	 */
	static int resid=0;
	public static String getResString(String resname){
		ss(R.string.aniTxtNull);
		if(m_maincontext==null) return "";
		// Looks up a string resource by name in the main context's package; an identifier of 0
		// means no such name, and an empty string is returned.
		resid = m_maincontext.getResources().getIdentifier(resname, "string", m_maincontext.getPackageName());
		if(resid == 0) return ""; 
		return m_maincontext.getResources().getString(resid);
	}
	
}
