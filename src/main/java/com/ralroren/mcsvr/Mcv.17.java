package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Rect;
import java.util.Calendar;

public class Mcv {

	private String mcvDir = "";

	public class McvSrc {
		public float zoom;
		public float getzoom(){
			return zoom;
		}
		public int getSubCount(){
			return getSubCount(0);
		}
		public McvSrc getSubItem(int idx){
			return getSubItem(idx, 0);
		}
		public TSrcType getSrcType(){
			return TSrcType.src_txt;
		}
		public boolean CopyFrom(McvSrc s, int mode){
			return false;
		}
		public String getSrcFile(){
			return "";
		}
		public void setSrcFile(String file){

		}
		public int getSubCount(int txtLayout){
			return 0;
		}
		public McvSrc getSubItem(int idx,int txtLayout){
			return null;
		}
	}

	public class McvSrcText extends McvSrc {
		public String txt = "";
		public String img = null;
		public int zoommode = 0;

		public String timeTag = "";

		public TSrcType getSrcType(){
			return TSrcType.src_txt;
		}
		public String getSrcFile(){
			return img;
		}
		public void setSrcFile(String selFile){
			img = selFile;
		}
		public boolean CopyFrom(McvSrc s, int mode){
			if ( s == null )
				return false;
			// Any other subclass throws ClassCastException. timeTag is not copied, and mode is
			// unused.
			McvSrcText st = (McvSrcText)s;
			img = st.img;
			txt = st.txt;
			zoom = st.zoom;
			zoommode = st.zoommode;
			return true;
		}
		public boolean CheckTime(){
			// No tag matches every day.
			if ( timeTag == null || timeTag.length() == 0 )
				return true;
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK is 1 for Sunday, so nd is 0..6 with Sunday first, matching all three
			// tables.
			int nd = c.get(Calendar.DAY_OF_WEEK)-1;
			if ( timeTag.equalsIgnoreCase(wday[nd]) ){}
			else if ( timeTag.equalsIgnoreCase(wday2[nd]) ){}
			else if ( timeTag.equalsIgnoreCase(wday3[nd]) ){}
			else
				return false;
			return true;
		}
	}

	public static final String[] wday = {"\u661f\u671f\u65E5","\u661f\u671f\u4E00","\u661f\u671f\u4E8C","\u661f\u671f\u4E09"
			,"\u661f\u671f\u56DB","\u661f\u671f\u4E94","\u661f\u671f\u516D"};
	public static final String[] wday2 = {"\u5468\u65E5","\u5468\u4E00","\u5468\u4E8C","\u5468\u4E09","\u5468\u56DB","\u5468\u4E94","\u5468\u516D"};
	public static final String[] wday3 = {"sun","mon","tues","wed","thur","fri","sat"};

	// 文字图片的使用
	public class McvCharImg {
		public String charimg = "";
		/*
		[12x4] ==row=4, col=12
		T - 字符集	（'09Aa)
		*/
		public Bitmap bmpchar = null;
		public String chars = "";
		public int row=0,col=0;

		boolean init(String charimg_){
			String[] p;
			charimg = charimg_;
			// Reset so a repeated init does not append to the old set.
			chars = "";
			p = charimg.split("\\[");
			if ( p == null || p.length == 0 )
				return false;
			try {
				for ( int i = 0 ; i < p.length ; ++ i ){
					int j = p[i].indexOf(']');
					if ( j >= 0 ){
						String s = p[i].substring(0, j);
						if ( s.indexOf('x') >= 0 ){
							j = s.indexOf('x');
							// Size tag reads columns first: "[12x4]" gives col=12, row=4. A
							// non-numeric part throws, and init returns false.
							col = Integer.parseInt(s.substring(0, j));
							row = Integer.parseInt(s.substring(j+1));
						}
						if ( s.startsWith("T") ){
							// Each letter after T appends its set in order, and that order must
							// match the cell order in the bitmap. "T0A" gives 36 chars, digits
							// first. Unknown letters add nothing.
							for ( j = 1 ; j < s.length() ; ++ j ){
								switch(s.charAt(j)){
								case '0':	//all numbers
									chars += "0123456789";
									break;
								case '9':	//all numbers, 0 last
									chars += "1234567890";
									break;
								case 'A':	//all upper
									chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
									break;
								case 'a':	//all lower
									chars += "abcdefghijklmnopqrstuvwxyz";
									break;
								case '\'':	//dot
									chars += ".";
									break;
								}
							}
						}
					}
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				return false;
			}
			{
				// The whole string, tags included, is handed over as the media name.
				String sb = McFileUtils.getMediaFile(charimg,mcvDir);
				if ( sb.length() == 0 )
					return false;
				bmpchar = BmpUtils.LoadBmp(sb);
				if ( bmpchar == null )
					return false;
			}

			return true;
		}
		void release(){
			if ( bmpchar != null ){
				bmpchar.recycle();
				// Nulled so release can run twice and getCharRect then returns false.
				bmpchar = null;
			}
		}
		boolean getCharRect(char sc, Rect r){
			int i = chars.indexOf(sc);
			if ( i < 0 )
				return false;
			if  ( bmpchar == null )
				return false;
			// Cells run left to right, then down; with col=12, char index 14 gives column 2 of row
			// 1. Needs col and row set by a size tag first.
			int j= i / col; i=i%col;
			int iw = bmpchar.getWidth()/col;
			int ih = bmpchar.getHeight()/row;
			DrawUtils.setWH(r, i*iw, j*ih, iw, ih);
			return true;
		}
	}
	
	public enum FE{
		feNull,			// 0
		feLunKuo,		// 轮廓
		feShadow,
		feLight,		// 发光
		fe3D,
		feFadeY,
		feFadeX,
		feEmpty,
		feFadeY_LunKuo,	// 带轮廓的渐变
		feFadeY_3D,
		feGold,
		feFillImg,
	}
	public enum TSrcType{
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound,
	}
}
