/*
 * Holds the library's process-wide state in static fields: storage paths, the loaded settings, the
 * asset status, the main Context and the host listener. Init copies the host's options, sets the
 * default screen size, computes mcpath, loads the settings XML and then checks the unpacked mb
 * asset folder; this order matters because LoadSet and CheckAssets build their paths from mcpath.
 * SaveSet writes the same main-tag fields that LoadSet reads back. Language selection, string
 * lookup and opening of mcv packages go through m_lang, the stored Context and the listener.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.XmlUtils;
import com.ralroren.mcsvr.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/* 全局对象 */
public class Global {
    /**
     * Bit tested against InstallAssets' dwflag; when it is set, the existing mb directory is
     * deleted before the archive is unzipped.
     */
    public final static int MBMODE = 1; //InstallAssets中删除旧mb目录的标志位
	/**
	 * Single instance, used only to hold the non-static listener field behind the static
	 * accessors.
	 */
	public static Global g = new Global();
	public static String sdcard = "/sdcard/";
    public static String mcpath = "/sdcard/mcdata/";
	public static String m_fontDir = "";
	public static LmsConfig m_config = new LmsConfig();
	public static boolean m_IsChangedConfig = false; 
	public static String WEB="http://www.vendor.example/";
	public static String McvNameHead = "mcv_";
	public static String m_configxml="mcm_cfg.xml";//默认mcm_cfg.xml. 不含路径时放在mcpath下
    public static String m_DownloadUrl = "http://www.vendor.example/mcm/update.htm"; //检测当前版本的URL
    public static String m_UpgradeLedUrl = "http://www.vendor.example/mcm/lms_led.htm";
    public static boolean m_IsEditAll = true; //普通版和简易版
    public static boolean m_IsLP = false;     //是否支持LP协议
    /**
     * A value of 0 means not ready; Init runs CheckAssets only while it is 0.
     */
    public static int m_assets=0; //1=素材已就绪，3=正在解压中
    /**
     * CheckAssets accepts mb only when mbconfig.xml's ver is at least this value; for example ver
     * 22 against VER_MB 23 leaves m_assets at 0.
     */
    public static int VER_MB=23;//MB子目录版本号
    public static int VER_FONT = 23;   
    public static int VER_BORDER = 100;
    public static int m_assetver = 0;//m_assets=1时，记录当前的素材版本
    public static int m_assetdelold = 1;
    public static int m_assetdeloldver = 21;
    public static String m_lang ="";  //cn,en
    /**
     * Set by Init; until then ss and getResString return "" and getRes returns null.
     */
    static Context m_maincontext=null;
    private static int mVersionCode = 0;  //安卓的 versionCode

    OnMainListener m_OnMainListener = null;

    public static void setOnMainListener(OnMainListener listener) {
        g.m_OnMainListener = listener;
    }

    public static OnMainListener getMainListener() {
        return g.m_OnMainListener;
    }

    /**
     * Writes the eight m_config settings as children of a main tag into m_configxml, prefixing
     * mcpath when the name has no slash, so LoadSet can read them back under the same names.
     * Returns true only when the document was ended, flushed and closed without an exception.
     */
    public static boolean SaveSet(){
    	String file = m_configxml;
		if(file.indexOf('/') < 0) file = mcpath + file;
    	System.out.println("Save Set:"+file);
    	FileOutputStream f=null;
		try {
			f = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
        XmlSerializer ser=XmlUtils.getXmlWriter();

        boolean bres=false;	
        try {
			// Failures while writing the header are only printed; the settings are still written
			// after them.
			ser.setOutput(f,"UTF-8");				
        	ser.startDocument("UTF-8", true);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}        
       
        XmlUtils.beginTag("main");
        XmlUtils.WriteString("pwd", m_config.pwd);
        XmlUtils.WriteString("lastWifi", m_config.lastWifi);
        XmlUtils.WriteInt("ledwidth", m_config.ledwidth);
        XmlUtils.WriteInt("ledheight", m_config.ledheight);
        XmlUtils.WriteInt("update_showcount", m_config.update_showcount);
        XmlUtils.WriteString("update_stag", m_config.update_stag);
        XmlUtils.WriteInt("isCheckPrivacy", m_config.isCheckPrivacy ? 1 : 0);
        XmlUtils.WriteInt("versionCodePrivacy", m_config.versionCodePrivacy);
        XmlUtils.endTag("main");
    
		try {
			ser.endDocument();
			f.flush();
			f.close();
			bres=true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The success path has already closed the stream, so it is closed again here only when
			// an earlier step threw.
			if(!bres) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bres;
    }
        
    /**
     * Sets the default screen size before LoadSet so that a saved positive ledwidth can override
     * it. InitPath must run before LoadSet and CheckAssets because both use mcpath, and the
     * listener should be set before openMcvPack is used.
     */
    public static void Init(boolean bEdit,boolean bLP,String file, Global.OnMainListener onMainListener, String web,String downloadUrl, String upgradeLed, String mcvHead, Context c) {
    	m_IsEditAll = bEdit;
    	m_IsLP = bLP;
    	McvNameHead = mcvHead;
    	WEB = web;
    	m_DownloadUrl = downloadUrl;
    	m_UpgradeLedUrl = upgradeLed;
    	setOnMainListener(onMainListener);
    	m_maincontext = c;
    	
    	if(m_IsEditAll) {
    		UploadActivity.MCV_STDWIDTH = 640;
    		UploadActivity.MCV_STDHEIGHT = 360;
    	}
    	else {
    		UploadActivity.MCV_STDWIDTH = 192;   //简易版，缺省的屏像素大小.在LoadSet之前
    		UploadActivity.MCV_STDHEIGHT = 256;
    	}
    	
    	InitPath();
    	LoadSet(file);
    	
    	// Skips the check when assets are already ready (1) or unzipping (3), for example on a
    	// repeated Init.
    	if(Global.m_assets==0) {
    		CheckAssets();    		
    	}
    }
    
    public static void setMbVer(int v) {
    	VER_MB = v;
    }
    
    public static void setFontsVer(int v) {
    	VER_FONT = v;
    }
    
    public static boolean isAssertOk() {
    	return Global.m_assets==1;
    }
    
    /**
     * mcpath becomes the external storage root, as returned by McFileUtils.pather, followed by
     * "mcdata/".
     */
    public static void InitPath(){
		sdcard = Environment.getExternalStorageDirectory().toString();
		sdcard = McFileUtils.pather(sdcard);
    	 	
		mcpath = sdcard + "mcdata/";
    	String fnsimg = mcpath + "mb/word.xml"; //测试有没有素材
    	File f = new File(fnsimg);
    	f.exists();
    }

    /**
     * The mb folder counts as installed if either of two sample icon files exists.
     */
    public static boolean IsMbOk() {
    	String path = mcpath + "mb";
    	return McFileUtils.IsExists(path+"/m1/m1002/icon.jpg") || McFileUtils.IsExists(path+"/m3/m3001/icon.jpg");
    }    
    
    /**
     * Sets m_assets to 1 only when the mb folder exists, a sample icon exists, mbconfig.xml loads,
     * and its version is at least VER_MB. Otherwise m_assets keeps its value and the method
     * returns false.
     */
    public static boolean CheckAssets() { //检查mb素材目录是否有效，并不安装素材
    	boolean res=false;
    	if( McFileUtils.IsExists(mcpath+"mb") ) {
    		if( IsMbOk() ){
    			if(Global.LoadMbConfig() && m_assetver >= VER_MB) {
            		m_assets = 1;
            		res = true;
            	}	    		
    		}
    	}
    	return res;
    }

    public static boolean InstallAssets(Context con, int dwflag) { //从assets中的mb.zip解压素材
    	String to = mcpath;    	
    	if( (dwflag & MBMODE)!=0 ) {
    		String fpath = mcpath + "mb";
    		McFileUtils.delDir(fpath);
    	}
    	try {
    		// A .nomedia file is placed in mcpath; if creating it fails, the error is only printed
    		// and the install continues.
    		File f = new File(mcpath+".nomedia");
    		if(!f.exists()) {
    			try {
    				f.createNewFile();
    			}
    			catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
			// m_assets reads 3 during unzipping and becomes 1 only on success. On failure it is
			// set back to 0, and the method returns false.
			m_assets = 3; //3是解压中
			// LoadMbConfig refreshes m_assetver from the unzipped files, and its result is not
			// checked before m_assets is set to 1.
			if(AssetsUtils.unZip(con, "mb.zip", to, true) ) {    			
				LoadMbConfig();
				m_assets = 1; //1是装载好了
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	m_assets = 0;
    	return false;
    }
    
    /**
     * Stores into m_assetver the value XmlUtils.ReadInt gives for ver on each mb tag, so the last
     * mb tag wins. Returns false only when the file is missing or cannot be opened. Parse errors
     * are printed and the method still returns true, and m_assetver keeps whatever was last read.
     */
    public static boolean LoadMbConfig() { //mb/mbconfig
    	String fpath = mcpath + "mb/mbconfig.xml";

    	if( !McFileUtils.IsExists(fpath)) return false;
    	    	
		FileInputStream fis;
		try {
			fis = new FileInputStream(fpath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		XmlPullParser parser = Xml.newPullParser(); //pull解析器 
		// XmlUtils reads values from the parser registered here, so setParser must come before any
		// ReadInt call.
		XmlUtils.setParser(parser);
		String name="";
		try {			
			parser.setInput(fis, "UTF-8");
			int event=parser.getEventType();
			while( event !=XmlPullParser.END_DOCUMENT ) {
				switch(event){
				case XmlPullParser.START_DOCUMENT: 
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if( "mb".equals(name) ) { 
						m_assetver = XmlUtils.ReadInt("ver");;
					}
					break;
				}	//EndSwitch
				
				try {
					// An IOException while advancing ends the loop; the method still closes the
					// file and returns true.
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			} //endwhile
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
    }
    
    /**
     * Stores the resolved path in m_configxml even when the file does not exist yet, so a later
     * SaveSet creates it there. Returns false for a missing or unopenable file. Each main tag
     * copies its values into m_config.
     */
    public static boolean LoadSet(String file){ //加载配置文件 
		if(file.indexOf('/') < 0) file = mcpath + file; //文件名不含路径时放到mcpath下
    	Global.m_configxml = file;

		if( !McFileUtils.IsExists(file)) return false;
    	    	
		FileInputStream fis;
		try {
			fis = new FileInputStream(file); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		XmlPullParser parser = Xml.newPullParser(); //pull解析器 
		XmlUtils.setParser(parser);
		String name="";
		try {			
			parser.setInput(fis, "UTF-8");
			int event=parser.getEventType();
			while( event !=XmlPullParser.END_DOCUMENT ) {
				switch(event){
				case XmlPullParser.START_DOCUMENT: 
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if( "main".equals(name) ) {
						m_config.pwd = XmlUtils.ReadString("pwd");;
						m_config.lastWifi = XmlUtils.ReadString("lastWifi");;
						m_config.ledwidth = XmlUtils.ReadInt("ledwidth");
						m_config.ledheight = XmlUtils.ReadInt("ledheight");
						// 把LED像素宽度读进来，供UploadActivity.MCV_STDWIDTH和MCV_STDHEIGHT用。
						if(m_config.ledwidth>0) {
						UploadActivity.MCV_STDWIDTH = m_config.ledwidth;
						UploadActivity.MCV_STDHEIGHT = m_config.ledheight;
						}
						m_config.update_showcount = XmlUtils.ReadInt("update_showcount");
						m_config.update_stag = XmlUtils.ReadString("update_stag");
						// Only a stored 1 counts as checked, matching the 1/0 that SaveSet writes.
						m_config.isCheckPrivacy = XmlUtils.ReadInt("isCheckPrivacy") == 1;
						m_config.versionCodePrivacy = XmlUtils.ReadInt("versionCodePrivacy");
					}
					break;
				}	//EndSwitch
				
				try {
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			} //endwhile
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
    }
    
    /**
     * Callbacks supplied by the host app through Init. openMcvPack calls startEdit and then
     * finishMain on it.
     */
    public interface OnMainListener {
        void startMain();
        void finishMain();
        void startEdit(Context con, String path);
		void finishEdit();
        void sendtoLP(Context con, String key, String value);
        void showPrivacy();
        void doMcset(Context con, String name, String value, int key);
    }
    
    /**
     * Reads the saved "language" value from the language_choice preferences and maps it to a
     * locale: cn gives simplified Chinese, and en or any other non-empty value gives English. The
     * result is stored in m_lang and BaseActivity.curLocale and applied with updateConfiguration.
     * API 24 and later use setLocale, while older versions assign config.locale directly.
     */
    public static void readLanguage(Context c) { 
		if (Build.VERSION.SDK_INT >= 24) {
			SharedPreferences sharedPreferences = c.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
			Global.m_lang = sharedPreferences.getString("language", "");
			Resources resources = c.getResources();// 获得res资源对象
			Configuration config = resources.getConfiguration();// 获得设置对象
			DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数
	    	System.out.println("d9: cur Lang "+config.locale);

			// With no saved choice, this branch keeps the system locale even when m_lang becomes
			// "en". The older branch switches non-CN systems to English. For example, a fr-FR
			// system gets m_lang "en" in both branches, but the locale stays fr_FR here and
			// becomes English below.
			if (Global.m_lang.length()==0) {
				Locale locale = Locale.getDefault();
				config.setLocale(Locale.getDefault());
				// 未保存语言选择时按系统语言
				if (locale.getCountry().equals("CN")) {
					Global.m_lang = "cn";
				} else {
					Global.m_lang = "en";
				}
			} else if (Global.m_lang.equals("cn")) {
				config.setLocale(Locale.SIMPLIFIED_CHINESE);
			} else if (Global.m_lang.equals("en")) {
				config.setLocale(Locale.ENGLISH);
			} else {
				Global.m_lang = "en";
				config.setLocale(Locale.ENGLISH);
			}
			BaseActivity.curLocale = config.locale;
			resources.updateConfiguration(config, dm);
	    	System.out.println("d9: set Lang "+config.locale);
		}
		else {
			SharedPreferences sharedPreferences = c.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
			Global.m_lang = sharedPreferences.getString("language", "");
			Resources resources = c.getResources();// 获得res资源对象
			Configuration config = resources.getConfiguration();// 获得设置对象
			DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数
			
	    	System.out.println("d9: cur Lang "+config.locale);
	    	
			if (Global.m_lang.length()==0) {
				// 未保存语言选择时按系统语言
				config.locale = Locale.getDefault();
				if (config.locale.getCountry().equals("CN")) {
					Global.m_lang = "cn";
				} else {
					config.locale = Locale.ENGLISH; 	
					Global.m_lang = "en";
				}
				
			} else if (Global.m_lang.equals("cn")) {
				Global.m_lang = "cn";
				config.locale = Locale.SIMPLIFIED_CHINESE;
				
			} else if (Global.m_lang.equals("en")) {
				Global.m_lang = "en";
				config.locale = Locale.ENGLISH; 	
				
			} else {
				Global.m_lang = "en";
				config.locale = Locale.ENGLISH; 
			}
			BaseActivity.curLocale = config.locale;
			resources.updateConfiguration(config, dm);
        
	    	System.out.println("d9: set Lang "+config.locale);

		}
	}
    
    public void saveLanguage(Context c, String language) { 
    }


	/**
	 * Returns "" rather than failing when Init has not yet stored a Context.
	 */
	public static String ss(int resid){
		Context con = m_maincontext;
		if( con==null ) return "";
		else
			return con.getResources().getString(resid);
	}

	public static String getString2(int resid){
		return ss(resid);
	}

	public static Resources getRes() { //获取主Context的资源
		Context con = m_maincontext;
		if(con==null) return null;
		else return con.getResources();
	}

	/**
	 * Picks the Chinese text only when m_lang is exactly "cn"; an empty m_lang gives the English
	 * text, unlike isCN.
	 */
	public static String en2(String cns, String eng) {
		if( m_lang.equals("cn") )
			return cns;
		else return eng;
	}
	
    static int resid;
	/**
	 * Looks up a string resource by name in the main Context's package. getIdentifier returns 0
	 * for an unknown name, which yields "".
	 */
	public static String getResString(String resname) { //按资源名取字符串，找不到返回""
		String unfind = ss(R.string.aniTxtNull);
		Context con = m_maincontext;
		if( con==null ) return "";
		resid = con.getResources().getIdentifier(resname, "string", m_maincontext.getPackageName());
		if(resid==0) return ""; 
		else {
			 return  m_maincontext.getResources().getString(resid);
		}
	}

    //可以是.zip或.mcv(都是zip)，也可以是已解压的目录
    public static String unzipMcv(String szPack) {        //解压到mcpath下
        // Returns the directory that holds mcv.xml, or null. A path ending in .zip or .mcv is
        // unzipped with GBK entry names into mcpath plus the file name without its extension,
        // replacing any existing directory; for example "/x/show.mcv" goes to mcpath+"show". Any
        // other path must already be a directory containing mcv.xml.
        if( szPack==null || szPack.length()==0 ) return null;
        if( !McFileUtils.IsExists(szPack)) {
            return null;
        }

        String szFile=szPack;//可以不是mcv格式
        ZipUtils.setEncodeType("GBK");
        if( szPack.endsWith(".zip") || szPack.endsWith(".mcv") ) { //xxxx.mcv解压到mcdata下
            String name = McFileUtils.GetFileName(szPack);
            name = McFileUtils.GetFileMain(name);
            szPack = mcpath + name;
            if( McFileUtils.IsExists(szPack)) {
                McFileUtils.delDir(szPack);
            }

            if (!ZipUtils.unZipFile(szFile, szPack))   return null;
            szFile = szPack + "/mcv.xml";
        }
        else{
            szFile = szPack + "/mcv.xml";
            if (!McFileUtils.IsExists(szFile)) return null;
        }

        boolean bExist=true;
        szFile = szPack + "/mcv.xml";
        // When the archive wrapped everything in one folder, mcv.xml sits in the first listed
        // child. That child is renamed to szPack_tmp, the outer directory is deleted, and the
        // child is renamed to szPack, so callers always get mcv.xml at the top level. Only the
        // first entry from listFiles is checked.
        if( !McFileUtils.IsExists(szFile)) {
            bExist=false;
            File f = new File(szPack);
            int nFile= f.listFiles().length;
            if( nFile>0 ) {
                File[] lstChild=f.listFiles();
                File f2 = lstChild[0];
                if( f2.isDirectory() ){
                    String szDir = f2.getPath();
                    szFile = szDir + "/mcv.xml";
                    if(McFileUtils.IsExists(szFile)) { //mcv.xml在第一个子目录里，把子目录提上来
                        String szDir2 = szPack+"_tmp";
                        if( McFileUtils.IsExists(szDir2)) McFileUtils.delDir(szDir2);
                        McFileUtils.rename(szDir, szDir2);
                        McFileUtils.delDir(szPack);
                        McFileUtils.rename(szDir2,szPack);
                        szFile = szPack + "/mcv.xml";
                        if( McFileUtils.IsExists(szFile)) bExist=true;
                    }
                }
            }
        }
        if( !bExist ) return null;
        return szPack;
    }
    
    /**
     * On failure, shows a message box and returns false. On success, hands the unpacked directory
     * to the listener's startEdit and then calls finishMain, so Init must have set a listener
     * first.
     */
    public static boolean openMcvPack(Context con, String path) {
    	AppUtil.printLine("open mcvpack "+path);

        path = unzipMcv(path);
        if( path==null ) {
            AppUtil.ShowMsgBox(con, ss(R.string.wufadakai));
            return false;
        }

        g.m_OnMainListener.startEdit(con, path);
        g.m_OnMainListener.finishMain();
        return true;
    }

    public static boolean IsEditing() {
    	// Editing is taken to be in progress while EditActivity.m_editor is non-null.
    	return EditActivity.m_editor != null;
    }
    public static int getVersionCode() {
        return mVersionCode;
    }
    public static void setVersionCode(int versionCode) {
        Global.mVersionCode = versionCode;
    }

    /**
     * Treats a null or empty language as Chinese, so this returns true before readLanguage has set
     * m_lang.
     */
    public static boolean isCN() {
    	String lang = Global.m_lang;
    	return lang == null || lang.length() == 0 || Global.m_lang.equals("cn");
	}
}
