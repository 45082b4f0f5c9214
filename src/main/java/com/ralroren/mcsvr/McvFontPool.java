/*
 * Loads Typeface objects from font files and caches them in a static list shared by every
 * instance, so each file is created once and several font names can point at it. LoadFont resolves
 * the file from a registered override, the given file name or the font directory. It then either
 * adds the name to the cached entry for that file or creates a new entry. getFont and GetFontInfo
 * find an entry by name inside its fontname string, which holds aliases that each end in "||".
 */
package com.ralroren.mcsvr;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class McvFontPool {
	
	
	protected static String m_fontDir = ""; // 资源字体目录

	protected static List<Mcv.FontInfo> fontlist  = new ArrayList<Mcv.FontInfo>(); // 已经创建的字体列表
	protected static Map<String, String> reglist  = new HashMap<String, String>(); // 注册字体列表

    // 概述 : 设置字体目录
    public void setFontDir(String fontdir){
    	m_fontDir = fontdir;
    	m_fontDir = McFileUtils.pather(m_fontDir);
    }
	
    public String getFontDir(){
    	return m_fontDir;
    }
    
    // 清空资源池中的所有信息
	public void Clear(){
		// Entries lose their Typeface before the list is emptied, while the registrations in
		// reglist and the font directory are kept.
		for (int i = 0; i < fontlist.size(); i++) {
			Mcv.FontInfo fontInfo = fontlist.get(i);
			fontInfo.font =null;
		}
		fontlist.clear();
	}
        
    public int getFontCount(){
    	return fontlist.size();
    }
	
	// 概述 : 加载字体文件
    // 返回 : 字体对象
	public Typeface LoadFont(String fontName,String filename){
		Typeface font = null;
		
		// 判断字体是否已经加载,直接返回
		font = getFont(fontName);
		if ( font != null )
			return font;

		// 获得替换文件
		String regfile = reglist.get(fontName);
		if (regfile != null ) {
			filename = regfile;
		}
		

		// 获得文件名
		if ( filename  == null || filename.length() == 0 ){
			// With no file name the font name is used, e.g. name Arial gives m_fontDir +
			// "Arial.ttf"; a bare file name with no '/' is also placed under the directory.
			filename = m_fontDir + fontName + ".ttf";
		}else{
			if ( filename.indexOf('/') < 0 )
				filename = m_fontDir + filename;
		}
		
		// 如果文件不存在则返回空
		if ( !McFileUtils.IsExists(filename) )
			return null;
		
		// 打开文件
		final String fontname = fontName + "||"; // 每个别名以||结尾
		
		for (int i = 0; i < fontlist.size(); i++) {
			Mcv.FontInfo fontInfo = fontlist.get(i);
			if ( fontInfo.fontfile.equals(filename) ){
				// 重复加载同一个字体文件
				if ( ("||" + fontInfo.fontname).indexOf("||" + fontname) < 0 ){
					// 新的引用
					fontInfo.fontname += fontname;
				}
				// 成功返回
				return fontInfo.font;
			}
		}
		
		// 尝试加载此文件
		Mcv.FontInfo fontInfo = new Mcv.FontInfo();
		fontInfo.fontname = fontname;
		fontInfo.fontfile = filename;
		fontInfo.font = null;
		
		try {  
			fontInfo.font = Typeface.createFromFile(filename);
		}catch (Exception ex){
		}

		if ( fontInfo.font == null )
			return null; // 没有字体对象就不做缓存,下次再试试

		// 加入已创建的字体列表
		fontlist.add(fontInfo);

		return fontInfo.font;
	}
	
	public Typeface getFont(String fontName){
		if ( fontlist == null )
			fontlist = new ArrayList<Mcv.FontInfo>();
		
		final String fontname = fontName + "||";
		for (int i = 0; i < fontlist.size(); i++) {
			Mcv.FontInfo fontInfo = fontlist.get(i);
			if ( ("||" + fontInfo.fontname).indexOf("||" + fontname) >= 0 ){
				return fontInfo.font;
			}
		}
		return null;
	}

	// 注册字体文件
	public void RegFont(String fontName,String filename){
		// 这个列表会不断增长,但不过量就没事
		reglist.put(fontName, filename);
	}
	
	public Mcv.FontInfo GetFontInfo(String fontName){
		if ( fontlist == null )
			return null;
		
		final String fontname = fontName + "||";
		for (int i = 0; i < fontlist.size(); i++) {
			Mcv.FontInfo fontInfo = fontlist.get(i);
			if ( ("||" + fontInfo.fontname).indexOf("||" + fontname) >= 0 ){
				return fontInfo;
			}
		}
		return null;
	}

    public boolean Init(String pathFile4PoorType){
		return false;
    }	
}
