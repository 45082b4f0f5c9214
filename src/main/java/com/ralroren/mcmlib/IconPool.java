/*
 * Caches decoded icon bitmaps by name in a HashMap. recvIconData takes received data of type 4,
 * decodes its bytes as an image and stores the result through addIcon. A failed decode only marks
 * an existing entry with load state 3.
 */
package com.ralroren.mcmlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

//图标缓存池，按key保存Bitmap
public class IconPool{
	public class IconInfo {
		String skey;
		Bitmap bmp=null;
		/**
		 * Set to 2 when addIcon gives an existing entry a non-null bitmap and to 3 on a decode
		 * failure; new entries stay 0.
		 */
		int loadstate=0;
		int imgw,imgh;
		
		public IconInfo(){
			
		}
	};
	
	public Map<String, IconInfo> iconlist = new HashMap();
	
    public IconPool() {
    	
    }
    
    IconInfo findIcon(String iconname) {
    	IconInfo ii = iconlist.get(iconname);
    	return ii;
    }

	Bitmap loadJpgFromBuf(byte[] jpgdata, int pos, int len) {
		Bitmap bmpRet=null;
		try {
			bmpRet = BitmapFactory.decodeByteArray(jpgdata, pos, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpRet;
	}
	
	void recvIconData(pt.TSM_Data head, ClientThread.TRecvSmData p) {
		
		if( head.datatype!=4 ) {//只处理图标数据
			return ; 
		}
		IconInfo ico;
		ico = findIcon(p.s1);
		
		int pos=0,len=0;
		pt.TSM_Data smData = head;
		pos = 0;
		len = smData.datalen;
		Bitmap bmp=null;
		// Decodes the first datalen bytes of p.data, starting at offset 0; BitmapFactory returns
		// null for undecodable data.
		if( (bmp=loadJpgFromBuf(p.data,pos, len)) != null) {
			ico = addIcon(p.s1, bmp);
		}
		else if(ico!=null){
			ico.loadstate=3; //解码失败
		}
	}

	/**
	 * A null name is not stored. An existing entry keeps its object but gets the new bitmap.
	 */
	public IconInfo addIcon(String iconName, Bitmap bmp) {
		if(iconName==null) return null;
		IconInfo ico = findIcon(iconName);
		if(ico==null) {
			ico = new IconInfo();
			ico.skey = iconName;
			ico.bmp = bmp;
			iconlist.put(iconName, ico);
		}
		else {
			if( ico.bmp!=null) {
				ico.bmp = null;
			}
			ico.bmp = bmp;
			if( bmp!=null ) ico.loadstate=2;
		}
			
		return ico;
	}
	
}
