/*
 * Loads the list of page border styles from an XML config under Global.mcpath and answers lookups
 * on it. InitBorder unpacks the bundled border.zip if the config is missing and parses it with
 * LoadBorderInfo. When the file's version is older than Global.VER_BORDER, it unpacks and parses
 * again. LoadBorderInfo fills m_borderlist, which the lookup methods search by type number or by
 * image name. getBorderAni and getBorderAniName convert between animation names and numbers.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.util.Xml;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageBorder {
	Context mContext = null;
	
	static class TBorderInfo
	{
		public int borderType;
		public String borderImg;
		public String borderAni;
		public int borderWidth;
		public int borderRepeatCount;
		public int borderMoveSpeed;
		public int borderDuration;
		public int borderBlendmode;
		
		/**
		 * Not read from the config and not copied by copyFrom, so each entry keeps its own
		 * selection.
		 */
		public boolean m_isselected;
		
		public void copyFrom(TBorderInfo v) {
			borderType = v.borderType;
			borderImg = v.borderImg;
			borderAni = v.borderAni;
			borderWidth = v.borderWidth;
			borderRepeatCount = v.borderRepeatCount;
			borderMoveSpeed = v.borderMoveSpeed;
			borderDuration = v.borderDuration;
			borderBlendmode = v.borderBlendmode;
		}
	}	
	ArrayList<TBorderInfo> m_borderlist = new ArrayList<TBorderInfo>();
	/**
	 * Version from the ver attribute of the last border tag parsed; it stays 0 until such a tag is
	 * read.
	 */
	int m_curBorderVer = 0;
	
	public PageBorder(Context context){
		mContext = context;
	}
	public String getBorderPath() {
		return Global.mcpath + "mb/" + "border";
	}
	/**
	 * 用于初始化边框数据
	 * 
	 * @return 是否初始化成功
	 */
	public boolean InitBorder() {
		String borderfile = getBorderPath() + "/ani_border.xml";//边框配置文件
		if(!McFileUtils.IsExists(borderfile))
			this.InstallAssets_Border();
		// Checked again because InstallAssets_Border only prints its errors, so this check is how
		// a failed unpack shows up.
		if(!McFileUtils.IsExists(borderfile))
			return false;
		this.LoadBorderInfo(borderfile);
		// A version of 0 skips the upgrade check.
		if(m_curBorderVer != 0) {
			if(m_curBorderVer < Global.VER_BORDER) {
				this.InstallAssets_Border();
				this.LoadBorderInfo(borderfile);
			}
		}
		// Success means at least one border entry was loaded.
		if(m_borderlist.size() > 0)
			return true;
		else {
			return false;
		}
	}
	/**
	 * Unzips the border.zip asset under Global.mcpath + "mb/". IO errors are printed and not
	 * passed on to the caller.
	 */
	void InstallAssets_Border() {	
		System.out.println("init border res !");
		String destPath = Global.mcpath + "mb/";
		try {
			File file = new File(Global.mcpath + ".nomedia");	//指示sd卡目录不显示多媒体信息
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AssetsUtils.unZip(mContext, "border.zip", destPath, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears m_borderlist first, so a missing or unreadable file leaves it empty. Returns true
	 * once the file opens, even if parsing stops early on an error, so callers judge success by
	 * the list size.
	 */
	public boolean LoadBorderInfo(String borderfile) {
		m_borderlist.clear();
		if(!McFileUtils.IsExists(borderfile))
			return false;
		FileInputStream istream = null;
		try {
			istream = new FileInputStream(borderfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	    XmlPullParser xmlParser= Xml.newPullParser(); 
	    // Registered with XmlUtils so that its Read helpers read the attributes of the tag the
	    // parser is on.
	    XmlUtils.setParser(xmlParser);
	    int event;
	    int ntype = 0;
	    // Counts border entries within this call, so types are numbered 1, 2, 3 in file order.
	    int lasttype = 0;
		try {
			xmlParser.setInput(istream,"UTF-8");
			event = xmlParser.getEventType();
			while( event!=XmlPullParser.END_DOCUMENT ){
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否为标签元素开始事件
					// 处理开始标签
					if("border".equals(xmlParser.getName())) {
						m_curBorderVer = XmlUtils.ReadInt("ver");
						ntype = 1;
					}else if(ntype == 1) {
						if(xmlParser.getName().startsWith("border")) {
							TBorderInfo bdinfo = new TBorderInfo();
							lasttype = lasttype + 1;
							bdinfo.borderType = lasttype;
							bdinfo.borderAni = XmlUtils.ReadString("borderAni");
							bdinfo.borderImg = XmlUtils.ReadString("borderImg");
							bdinfo.borderBlendmode = XmlUtils.ReadInt("borderBlendmode");
							bdinfo.borderMoveSpeed = XmlUtils.ReadInt("borderMoveSpeed");
							bdinfo.borderRepeatCount = XmlUtils.ReadInt("borderRepeatCount");
							bdinfo.borderWidth = XmlUtils.ReadInt("borderWidth");
							
							m_borderlist.add(bdinfo);
						}
					}
					break;
				case XmlPullParser.END_TAG:// 判断当前事件是否为标签元素结束事件
					// 处理结束标签
					String nName = xmlParser.getName();
					if("border".equals(nName)) {
						ntype = 0;
					}
					break;
				}
				try {
					event = xmlParser.next();// 进入下一个元素并触发相应事件
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
	    try {
			istream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public int getBorderTypeCount() {
		return m_borderlist.size();
	}

	/**
	 * Compares img exactly with each entry's borderImg and returns the type of the first match, or
	 * -1 if none matches.
	 */
	public int findBorderTypeByImg(String img) {
		McFileUtils.GetFileName(img);
		for (int i = 0; i < m_borderlist.size(); i++) {
			if (m_borderlist.get(i).borderImg.equals(img))
				return m_borderlist.get(i).borderType;
		}
		return -1;
	}
	/**
	 * Returns the entry with that type number, or null when none matches.
	 */
	public TBorderInfo getBorderInfo(int nfindtype) {
		for (int i = 0; i < m_borderlist.size(); i++) {
			if (m_borderlist.get(i).borderType==nfindtype)
				return m_borderlist.get(i);
		}
		return null;
	}
	/**
	 * Accepts either the Chinese or the English animation name. Any unknown name falls back to
	 * clockwise (baCW).
	 */
	public int getBorderAni(String aniType) {
		int nAni = Mcv.BorderAniType.baCW.ordinal();
		if(aniType.equals("静止") || aniType.equals("static")) nAni = Mcv.BorderAniType.baNull.ordinal();
		if(aniType.equals("顺时针") || aniType.equals("cw")) nAni = Mcv.BorderAniType.baCW.ordinal();
		if(aniType.equals("逆时针") || aniType.equals("ccw")) nAni = Mcv.BorderAniType.baCCW.ordinal();
		if(aniType.equals("震荡") || aniType.equals("zhendang")) nAni = Mcv.BorderAniType.baZhenDang.ordinal();
		if(aniType.equals("闪烁") || aniType.equals("shanshuo")) nAni = Mcv.BorderAniType.baShanShuo.ordinal();
		return nAni;
	}
	/**
	 * Maps 0 to 4 to the English names that getBorderAni accepts; any other number gives "static".
	 */
	public String getBorderAniName(int nAni) {
		String sAni = "static";
		if(nAni == 0) sAni = "static";
		if(nAni == 1) sAni = "cw";
		if(nAni == 2) sAni = "ccw";
		if(nAni == 3) sAni = "zhendang";
		if(nAni == 4) sAni = "shanshuo";
		return sAni;
	}

}
