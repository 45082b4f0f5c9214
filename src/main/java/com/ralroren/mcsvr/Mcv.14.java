package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import com.ralroren.mcsvr.TextAni.AniMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Mcv {
	public static IMcSvrActivity mcsvr;

	static public class TDgnInfo {
		public TDgnInfo() {
			liangdu = "";
			shidu = "";
			wendu = "";
			zaosheng = "";
		}
		public String liangdu;
		public String shidu;
		public String wendu;
		public String zaosheng;
	}
	
	public int timeMode = 0;
	
	private String mcvDir = "";
	private DrawThread drawThread = null;
	public static final String[] wday = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public class McvTextBox extends McvObj
	{
		public float playtime;
		public MyImageView imgview = null;
		public float fontsize = 16.0f;
		public int fontcolor = Color.WHITE;
		public String fontname = "";
    	public int alignx = 0;	// 0左 1中 2右
    	public int aligny = 0; // 0上 1中 2下
    	public TextAni.AniMode animode = AniMode.aniTxtNull;
		public int speedLevel = 2;
		public List<McvSrcText> txtlist = null;
		public int drawmode = 0;//显示模式，0：文本模式 1：图片模式
    	public String infopara1 = "";//信息参数1
    	public String infopara2 = "";//信息参数2
    	public float angle = 0;
		public int blendmode = 0;
		//文本混排
		public int numcolor = 0;
    	public float numsize = 0;
    	public String charimg = ""; // 非空时启用字符图片模式
    	public String txtimg1 = "";
    	public String txtimg2 = "";
		private long beginTick = 0;
		private int CurNo = -1;				//当前播放的节目
    	private boolean IsPlayEnd = false;
    	private boolean IsSetAni = false;
    	private int txtCount = 0;
    	private boolean IsNeedStart = false;
        private Bitmap imgback = null;
		private TranslateAnimation anim = null;	// 移动动画
		public McvImageBox bindImageObj = null;
		public McvImageBox bindImageAniObj = null;

    	private MyTextView textView = null;
    	public int textmask = 0; // 0 无遮罩 1 有遮罩
    	private int isInRefresh = 0; // 是否处于Refresh内部
    	
    	private int[] timeMskTag = null; // 预编译
    	private Lunar lunar = null;
    	private Date date_countdown = null;
    	
    	private McvCharImg cfont = null;
		
		public void setFont(String name, float size, boolean refresh) {
			boolean needRefresh = false;
			
			if (fontsize != size) {
				// numsize keeps its proportion to fontsize, e.g. 16 to 24 gives a ratio of 1.5, so
				// a numsize of 20 becomes 30.
				float ratio = size /fontsize;
				fontsize = size;
				numsize *= ratio;
				if (textView != null)
					textView.setTextSize(getTrueSize());
				if (textView != null && numsize != 0)
					textView.setNumsize(numsize);
				needRefresh = true;
			}
			if (fontname != null && !fontname.equals(name)) {
				fontname = name;
				refreshTypeface();
				needRefresh = true;
			}
			if (needRefresh) {
				refreshTxtImg(refresh);
			}
		}
		
		public int getTextWidth(String txt) {
			if (textView == null) return 0;
			return (int)textView.getTextWidth(txt);
		}
		
		public void RefreshAlign() {
			if (textView == null) return;
			int gravity = 0;
			switch (alignx) { 	// 左右
			// Align values outside 0 to 2 add no gravity bit on that axis.
			case 0: gravity |= Gravity.LEFT; break;
			case 1: gravity |= Gravity.CENTER_HORIZONTAL; break;
			case 2: gravity |= Gravity.RIGHT; break;
			}
			switch (aligny) {	// 上下
			case 0: gravity |= Gravity.TOP; break;
			case 1: gravity |= Gravity.CENTER_VERTICAL; break;
			case 2: gravity |= Gravity.BOTTOM; break;
			}
			
			textView.setGravity(gravity);
		}
    	
		/**
		 * Precondition: no is a valid index and txtlist is non-empty. An entry with an empty
		 * timeTag always plays. Otherwise the search wraps once around the list, e.g. size 4, no 2
		 * checks 2, then 3, 0, 1, and returns -1 if none is inside its play time.
		 */
		int CheckShowNo(int no)
		{
			//检查当前节目是否在播放时间内，否则找下一个可播放的节目
			if (txtlist.get(no).timeTag.length() > 0) {
				if (txtlist.get(no).CheckTime()) {
					return no;
				}
				for (int i = no + 1; i < txtlist.size() + no; i++) {
					if (txtlist.get(i % txtlist.size()).CheckTime())
						return (i % txtlist.size());
				}
				return -1;
			} else {
				return no;
			}
		}
		
		//显示节目某条文本
		void ShowText(int no)
		{
			// beginTick is reset before the range check, so even a rejected index restarts the
			// timer.
			beginTick = new Date().getTime();
			if (no < 0 || no >= txtlist.size())
				return;
			if (textView == null) return;
			if (txtlist == null || txtlist.isEmpty()) return;
			String txt = txtlist.get(no).txt;
			// If a later entry stands in for no, CurNo moves to it only when no is the current
			// entry, so playback continues from the substitute. When nothing is playable, a single
			// space is shown.
			int no2 = CheckShowNo(no);
			if (no2 == -1)
				txt = " ";
			else if (no2 != no) {
				if (CurNo == no) CurNo = no2;
				
				txt = txtlist.get(no2).txt;
			}
			if (txt == null) return;
			this.txtCount = txt.length();		 // 文本字符数
			
			// Mixed digit styling is applied only when numcolor or numsize is set. Each falls back
			// to the main font, and an explicit numsize is scaled by 1.33, e.g. 12 becomes about
			// 16.
			if (this.numcolor != 0 || this.numsize != 0) {
				textView.setNumcolor(this.numcolor == 0 ? fontcolor : this.numcolor);
				textView.setNumsize(this.numsize == 0 ? getTrueSize() : numsize * 1.33f);
			}
			textView.setText(txt);
			
			//移动动画
			setTextViewAni();
		}
		
		public void ShowTextNo(int no)				//显示文本框的第no条节目
		{
			if (drawmode == 0) {
				if (no < 0 || no >= txtlist.size())
					return;
				this.CurNo = no;
				ShowText(no);
			} else {
				if (this.imgview != null)
					this.imgview.ShowImage(no);
			}
		}
		
		//Ani
		public boolean IsAniMoveX() {
			return animode == AniMode.aniTxtMoveLeft || animode == AniMode.aniTxtMoveRight;
		}
		public boolean IsAniStatic() {
			return animode == AniMode.aniTxtNull;
		}
		
		void StartImg() {
			beginTick = new Date().getTime();
			if (imgview == null) {
				IsPlayEnd = true;
				return;
			}
			imgview.setTextImg(true);
			IsNeedStart = false;

			// Entries whose image cannot be resolved to a media file are skipped. If none remain,
			// play is marked as ended.
			List<ImageItem> list = new ArrayList<ImageItem>();
			for (int i = 0; i < txtlist.size(); i++) {
				McvSrcText src = txtlist.get(i);
				String img = McFileUtils.getMediaFile(src.img, mcvDir);
				if (img.length() > 0) {
					ImageItem item = new ImageItem();
					item.file = img;
					item.zoom = src.getzoom();
					list.add(item);
				}
			}
			if (list.size() == 0) {
				IsPlayEnd = true;
				return;
			}
			imgview.SetPicList(list);

			imgview.setFrameAni(ani, mcvDir);
			if (bindImageAniObj != null)
				imgview.setBindAni(bindImageAniObj.ani);
			imgview.setTextMask(textmask == 1);
			imgview.setRepeat(true);
			imgview.setBlendmode(blendmode);
			IsPlayEnd = false;
			ImageAni.AniMode mode;
			imgview.txtimgmode = 0;
			// Light-flow modes use no image transition. They use the two text images instead, with
			// txtimgmode 1 to 3 matching the mode.
			if (animode == AniMode.aniTxtLiuGuang1 || animode == AniMode.aniTxtLiuGuang2 || animode == AniMode.aniTxtLiuGuang3) {
				mode = ImageAni.AniMode.aniNull;
				String strImg = McFileUtils.getMediaFile(txtimg1, mcvDir);
				imgview.setTxtImg1(strImg);
				strImg = McFileUtils.getMediaFile(txtimg2, mcvDir);
				imgview.setTxtImg2(strImg);
				
				if (animode == AniMode.aniTxtLiuGuang1)
					imgview.txtimgmode = 1;
				if (animode == AniMode.aniTxtLiuGuang2)
					imgview.txtimgmode = 2;
				if (animode == AniMode.aniTxtLiuGuang3)
					imgview.txtimgmode = 3;
				
				imgview.txtimgAniTime = 5000;
				imgview.txtimgspeed = 1;
			} else {
				mode = ImageAni.TxtAni2ImageAni(animode);
			}
			if (!IsAniMoveX())
				imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgview.setAngle(angle);
			imgview.setSpeedLevel(speedLevel);
			imgview.setPlayTime(playtime);
			// In a group, playback is driven from outside. Only members other than the head start
			// their animation here.
			if (group != null) {
				imgview.setRepeat(false);
				imgview.setPlayBySelf(false);
				if (group.head != this) {
					imgview.startAni(mode, 0.5f);
				}
			}
			// This runs after the group block, so an unbound box always repeats and plays by
			// itself, overriding the group settings.
			if (bindImageObj == null) {
				imgview.setRepeat(true);
				imgview.setPlayBySelf(true);
				imgview.startAni(mode, 0.5f);
			}
		}
		
		
		@Override
		public void release()
		{
			anim = null;
			
			if (imgview != null) {
				imgview.release();
				imgview = null;
			}
			if (textView != null) {
				textView = null;
			}
			if (cfont != null) {
				cfont.release();
				cfont = null;
			}
			super.release();
		}

		@Override
		public void OnDrawThread(Canvas canvas, float S, float preverpareS) {
			if (IsPause)
				return;
			if (this.imgback != null) {
				canvas.drawBitmap(imgback, null, clientRect, null);
			}
			if (drawmode == 0) {
			    if (textView != null) {
					// Horizontal scrolling forces the draw interval down to 10.
					if (IsAniMoveX() && drawThread.interval > 10) {
						drawThread.setInterval(10);
					}
					// Updating and drawing hold this object's lock.
					synchronized(this) {
						textView.updateMove(S);
						// Character-image mode draws only the first entry's text.
						if (charimg.length() > 0) {
							if (txtlist.size() > 0) {
								DrawTxtCharImg(canvas, txtlist.get(0).txt, clientRect);
							}
						} else {
							textView.draw(canvas);
						}
					}
				}
			} 
			if (drawmode == 1) {
				if (this.imgview != null) {
					imgview.updateMove(S);
					imgview.draw(canvas);
				}
			}
		}
		
		/**
		 * Replaces every non-overlapping occurrence from left to right, e.g. "a[x]b[x]" becomes
		 * "a1b1". It returns null if any argument is null and returns str unchanged when there is
		 * no match.
		 */
		public String replace(String str, String strRaw, String strNew) {
		    if (str == null || strRaw == null || strNew == null)
		        return null;

		    if (str.indexOf(strRaw) < 0)
		    	return str;
		    
		    StringBuffer sb= new StringBuffer("");
		    int iPos = 0;
		    while (true) {
		        iPos = str.indexOf(strRaw);
		        if (iPos == -1)
		            break;

		        sb.append(str.substring(0, iPos) + strNew);      
		        str = str.substring(iPos + strRaw.length());

		        iPos = str.indexOf(strRaw);
		        if (iPos == -1)
		            break;
		    }

		         sb.append(str);

		         return sb.toString();
		}
		
		//信息-时间
		String RefreshInfoTime(String encode) {
			String newStr = null;
			// Tag positions are computed once from the first encode and cached. Only whether each
			// tag is present is used, so later calls must pass text with the same set of tags.
			if (timeMskTag == null) {
				timeMskTag = new int[16];
				timeMskTag[0] = encode.indexOf("[year]"); 
				timeMskTag[1] = encode.indexOf("[month]");
				timeMskTag[2] = encode.indexOf("[day]");
				timeMskTag[3] = encode.indexOf("[hour]");
				timeMskTag[4] = encode.indexOf("[min]");
				timeMskTag[5] = encode.indexOf("[sec]");
				timeMskTag[6] = encode.indexOf("[week]");
				
			    timeMskTag[7] = encode.indexOf("[lunar]");
			    timeMskTag[8] = encode.indexOf("[term]");
			    timeMskTag[9] = encode.indexOf("[today]");
			    timeMskTag[10] = encode.indexOf("[day1]");
			    timeMskTag[11] = encode.indexOf("[day2]");
			    timeMskTag[12] = encode.indexOf("[day3]");
				
			    timeMskTag[13] = encode.indexOf("[mm]");
			    timeMskTag[14] = encode.indexOf("[dd]");
			}
			
	        Calendar cal = Calendar.getInstance();
	        // In mode 1 the clock is shifted by get_deltaTick() milliseconds. [today] and [day1]
	        // to [day3] below still read the unshifted device clock.
	        if (timeMode == 1)
	        { // 后台时间
	        	if (mcsvr.get_deltaTick() != 0) {
	        		Date dt = new Date();
		        	cal.setTime(new Date(dt.getTime() + mcsvr.get_deltaTick()));
	        	}
	        }
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;// month 是从0-11的，所以要加1
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			// Zero-based with Sunday as 0, which matches the order of wday.
			int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (timeMskTag[0] >= 0) {
				newStr = replace(encode, "[year]", String.valueOf(year));
			}
			if (timeMskTag[1] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[month]", String.valueOf(month));
			}
			if (timeMskTag[2] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[day]", String.valueOf(day));
			}
			// Hour, minute and second are padded to two digits. Month and day are not, unless
			// written as [mm] and [dd].
			if (timeMskTag[3] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[hour]", String.format("%02d", hour));
			}
			if (timeMskTag[4] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[min]", String.format("%02d", minute));
			}
			if (timeMskTag[5] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[sec]", String.format("%02d", second));
			}
			if (timeMskTag[13] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[mm]", String.format("%02d", month));
			}
			if (timeMskTag[14] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[dd]", String.format("%02d", day));
			}
		    
			if (timeMskTag[6] >= 0) {
			    newStr = replace(newStr == null ? encode : newStr, "[week]", wday[week]);
			}
			
			if (timeMskTag[7] >= 0) {
				if (lunar == null) {
					lunar = new Lunar(cal);				
				} else {
					lunar.setCal(cal);
				}
				newStr = replace(newStr == null ? encode : newStr, "[lunar]", lunar.toString());
			}
			if (timeMskTag[8] >= 0) {
				if (lunar == null) {
					lunar = new Lunar(cal);				
				} else {
					lunar.setCal(cal);
				}
				// [term] always becomes an empty string.
				newStr = replace(newStr == null ? encode : newStr, "[term]", "");
			}
			if (timeMskTag[9] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				newStr = replace(newStr == null ? encode : newStr, "[today]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[10] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 1);
				newStr = replace(newStr == null ? encode : newStr, "[day1]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[11] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 2);
				newStr = replace(newStr == null ? encode : newStr, "[day2]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[12] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 3);
				newStr = replace(newStr == null ? encode : newStr, "[day3]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			return newStr == null ? encode : newStr;
		}

		public void resetInfo() {
			date_countdown = null;
		}
		
		//信息-倒计时
		String RefreshInfoCountdown(String encode, String randomDstr) {
			// Returns an empty string when no target time is given or when it fails to parse.
			// After a parse failure, parsing is tried again on the next call.
			if (randomDstr.length() == 0) return "";
			String newStr = null;
			if (timeMskTag == null) {
				timeMskTag = new int[4];
				timeMskTag[0] = encode.indexOf("[day]"); 
				timeMskTag[1] = encode.indexOf("[hour]");
				timeMskTag[2] = encode.indexOf("[min]");
				timeMskTag[3] = encode.indexOf("[sec]");
			}
			
			// The parsed target is cached until resetInfo() clears it.
			if (date_countdown == null)
			{
				java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date_countdown = df.parse(randomDstr);
				} catch (ParseException e) {
					e.printStackTrace();
					return "";
				}
			}
			Date date2 = new Date();
			long dif = date_countdown.getTime() - date2.getTime();
			dif /= 1000;
			// The absolute difference is used, so once the target has passed the display counts up
			// instead of down. Example: 90061 s gives 1 day 01:01:01.
			if (dif < 0) dif = -dif;
			int day = (int)(dif / (24 * 3600));
			int hour = (int)(dif % (24 * 3600) / 3600);
			int min = (int)(dif % 3600 / 60);
			int sec = (int)(dif % 60);

			// Without a [day] tag, whole days are folded into the hours, e.g. 1 day 01 h is shown
			// as 25 h.
			if (encode.indexOf("[day]") < 0) {
				hour += day * 24;
			}

			if (timeMskTag[0] >= 0) {
				newStr = replace(encode, "[day]", String.valueOf(day));
			}
			if (timeMskTag[1] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[hour]", String.format("%02d", hour));
			}
			if (timeMskTag[2] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[min]", String.format("%02d", min));
			}
			if (timeMskTag[3] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[sec]", String.format("%02d", sec));
			}
			return newStr == null ? encode : newStr;
		}
		
		//信息-天气
		String RefreshInfoWeather(String encode, Weather.WeatherInfo[] ff) {
			if (ff == null) return null;
			String newStr = null;
			// This branch reads ff[0] to ff[2], so it needs at least three entries. A '|' in
			// encode selects the variant that has separators.
			if (infopara2.equals("三日内")) {
				if (encode.indexOf('|') >= 0)
					newStr = String.format("今天 %s %s |明天 %s %s |后天 %s %s", 
							ff[0].wea, ff[0].temp, ff[1].wea, ff[1].temp, ff[2].wea, ff[2].temp);
				else
					newStr = String.format("今天 %s %s 明天 %s %s 后天 %s %s", 
							ff[0].wea, ff[0].temp, ff[1].wea, ff[1].temp, ff[2].wea, ff[2].temp);
			} else {
				// A requested day that ff does not cover falls back to today.
				int day = 0;
				String timestr = "[today]";
				if (infopara2.equals("明天") && ff.length >= 2) {
					day = 1;
					timestr = "[day1]";
				} else if (infopara2.equals("后天") && ff.length >= 3) {
					day = 2;
					timestr = "[day2]";
				} else if (infopara2.equals("大后天") && ff.length >= 4) {
					day = 3;
					timestr = "[day3]";
				}
				
				newStr = encode;
				newStr = replace(newStr, "[city]", infopara1);
				newStr = replace(newStr, "[wea]", ff[day].wea);
				newStr = replace(newStr, "[temp]", ff[day].temp);
				// [theday] becomes a date tag such as [day1], in the form RefreshInfoTime
				// understands.
				newStr = replace(newStr, "[theday]", timestr);
				newStr = replace(newStr, "[dayname]", infopara2);
			}
			
			return newStr;
		}
		
		//信息-dgn
		public String RefreshInfoDGN(String encode, String randomDstr) {
			if (mcsvr == null)
				return "";
			// A null info or a null mcsvr yields an empty string instead of the raw tags.
			TDgnInfo info = mcsvr.getDgnInfo();
			if (info == null)
				return ""; // 无法取到数据
			
			String newStr = null;
			if (true) {
				newStr = encode;
				newStr = replace(newStr, "[ld]", info.liangdu);
				newStr = replace(newStr, "[sd]", info.shidu);
				newStr = replace(newStr, "[zy]", info.zaosheng);
				newStr = replace(newStr, "[wd]", info.wendu);
			}
			return newStr;
		}
		
		public String RefreshInfoEx(String name, String para) {
			if (mcsvr == null)
				return "";
			String newStr = mcsvr.getExInfo(name, para);
			if (newStr == null)
				return ""; // 无法取到数据
			
			// Only the first [c=...] marker is handled. It is removed from the text and its value
			// becomes the text colour. Example: "[c=#FF0000]Hi" shows "Hi" in red.
			// Color.parseColor throws on a value it cannot parse.
			int pos1 = newStr.indexOf("[c=");
			if (pos1 >= 0) {
				int pos2  = newStr.indexOf(']', pos1);
				if (pos2 >= 0) {
					String strnew = newStr.substring(0, pos1);
					strnew += newStr.substring(pos2 + 1);
					int color = Color.parseColor(newStr.substring(pos1 + 3, pos2));
					newStr = strnew;
					if (textView != null)
						textView.setTextColor(color);
				}
			}
			return newStr;
		}
		
		/**
		 * Static text is never reported as paused. Animated text counts as paused until its
		 * animation has been set.
		 */
		public boolean IsPauseAni() {
			if (animode == AniMode.aniTxtNull) return false;
			return !IsSetAni;
		}
		
		@Override
		public void Refresh() {
			Refresh(1);
		}
		
	    public void Refresh(int flag) {
	    	int curno = getCurSrcIndex();
	    	if (curno < 0) return;
	    	// isInRefresh marks that Stop and ShowTextNo run inside a refresh. It is cleared again
	    	// afterwards.
	    	isInRefresh = flag;
	    	Stop();
	    	// The image view is released and its frame animation is applied again before the
	    	// current entry is shown anew.
	    	if (this.imgview != null) {
	    		this.imgview.release();
		    	if (ani != null)
		    		this.imgview.setFrameAni(ani, mcvDir);
	    	}
			if (curno >= 0)
		    	ShowTextNo(curno);
	    	isInRefresh = 0;
	    }
		
	}
}
