package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.TranslateAnimation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv
{
	/**
	 * This must be set before time-mode updates run, since the tick is read from it.
	 */
	public static IMcSvrActivity mcsvr;

	private String mcvDir = "";

	enum tps {
		Null,
		Playing,
		Stop,
		Error,
	}

	/**
	 * This base source has no sub items and is a text source. CopyFrom always fails here.
	 */
	public class McvSrc
	{
		public float zoom;
		public int getSubCount() { return getSubCount(0); }
		public McvSrc getSubItem(int subno) { return getSubItem(subno,0); }
		public TSrcType getSrcType() { return TSrcType.src_txt; }
		public float getzoom(){ return zoom;}
		public boolean CopyFrom(McvSrc pSrcItem, int nMax){
			return false;
		}
		public int getSubCount(int type){
			return 0;
		}
		public McvSrc getSubItem(int subno,int type){
			return null;
		}

		public String getSrcFile(){
			return "";
		}

		public void setSrcFile(String fname){

		}
	}

	public class McvTime
	{
		public tps playstate = tps.Null;
		public long timelen = 0;
		public long timebegin = 0;

		public long passcount = 0;			//当前MC已经开始播放的次数
		public long begintick = 0;

		/**
		 * playstate is not copied, so the target keeps its own state.
		 */
		public void CopyFrom(McvTime src){
			timelen = src.timelen;
			timebegin = src.timebegin;
			passcount = src.passcount;
			begintick = src.begintick;
		}
	}

	public enum TSrcType
	{
		src_txt, src_word, src_ppt, src_excel, src_img, src_video, src_web, src_sound
	}

	public enum FE
	{
		feNull, feLunKuo, feShadow, feLight, fe3D, feFadeY, feFadeX,
		feEmpty,
		feFadeY_LunKuo,		//复合特效-渐变+轮廓
		feFadeY_3D,			//复合特效-渐变+立体
		feGold,				//黄金文字
		feFillImg,          //图片填充文字
	}

	//------------------------------------------------------------
	// Image
	//------------------------------------------------------------
	public class McvImageBox extends McvObj
	{
		public List<McvSrcImage> piclist;
		public int id = 0;
		public String Name = null;
		public float playtime = 5.0f;
		public ImageAni.AniMode animode = ImageAni.AniMode.aniNull;
		public float fadetime = 0.5f;
		public int scaletype = 1;
		public boolean IsPlayBySelf = false;
		protected long beginTick = 0;
		protected int CurNo = -1;
		protected boolean IsPlayEnd = false;
		protected int speedLevel = 2;
		public boolean IsTransparent = false;
		public List<McvTextBox> bindTextBox = new ArrayList<>();
		public int blendmode = 0;
		public String imgborder = "";
		public String imgmask = "";
		public int repeatMode = 0;
		public int repeatPlayCount = 1;
		public int repeatDelayTime = 0;
		public boolean repeatInvisible = true;
		public int alpha = 255;
		public float angle = 0.0f;
		public float m_srcdx = 0.0f;
		public float m_srcdy = 0.0f;
		public float m_srcscale = 1.0f;
		public int packcount = 0;
		MyImageView imageView = null;
		boolean IsNeedStartBind = false;
		boolean IsDisableAni = false;
		boolean isAutoRepeat = true;
		protected int beginImgNo = 0;

		public McvImageBox() {
		}

		@Override
		public boolean CopyFrom(McvObj src, int nMax) {
			if (!src.objtype.equals(objtype)) {
				return false;
			}
			if (editmode.indexOf("enable") < 0) {
				return false;
			}
			McvImageBox srcBox = (McvImageBox) src;
			piclist.clear();
			for (int k = 0; k < srcBox.piclist.size(); k++) {
				McvSrcImage image = new McvSrcImage();
				image.CopyFrom(srcBox.piclist.get(k), nMax);
				piclist.add(image);
			}
			return true;
		}

		public void AddBindTextBox(McvTextBox box) {
			bindTextBox.add(box);
		}

		public void setDisableAni(boolean disable) {
			IsDisableAni = disable;
			if (imageView != null) {
				imageView.setDisableAni(disable);
			}
		}

		@Override
		public int getSrcCount() {
			return piclist == null ? 0 : piclist.size();
		}

		@Override
		public McvSrc getSrcItem(int no) {
			return piclist.get(no);
		}

		@Override
		public int getCurSrcIndex() {
			return CurNo;
		}

		public int getScaletype() {
			return scaletype;
		}

		public void setScaletype(int scaletype) {
			this.scaletype = scaletype;
			if (imageView != null) {
				imageView.setScaleType(Mcv.getScaleType(scaletype));
			}
		}

		public void setBorderColor(int borderColor) {
			this.borderColor = borderColor;
			if (imageView != null) {
				imageView.setBorderColor(borderColor);
			}
		}

		public void setBorderWidth(int borderWidth) {
			this.borderWidth = borderWidth;
			if (imageView != null) {
				imageView.setBorderWidth(borderWidth);
			}
		}

		/**
		 * Start(0L) skips the time-offset search, so playback restarts from picture 0.
		 */
		public void setAni(ImageAni.AniMode animode) {
			this.animode = animode;
			Start(0L);
		}

		public void setPlayTime(float playtime) {
			this.playtime = playtime;
			if (imageView != null) {
				imageView.setPlayTime(playtime);
			}
		}

		public void setImgMask(String imgmask) {
			this.imgmask = imgmask;
			if (imageView != null) {
				String mediaFile = McFileUtils.getMediaFile(this.imgmask, Mcv.this.mcvDir);
				imageView.setImageMask(mediaFile);
			}
		}

		/**
		 * Drives the picture switching from the shared clock when the page runs in time mode. Each
		 * call moves at most one picture forward and never wraps within a period. Wrapping happens
		 * only when the whole box period ends.
		 */
		public void UpdateTime() {
			if (CurNo < 0 && ShowImage(beginImgNo)) {
				CurNo = beginImgNo;
			}
			long curTick = Mcv.mcsvr.getCurTick();
			// Once the box period is over, the play counts as ended. A new period starts only when
			// the tick is more than 30 past the end. Until then, the box stays on its last
			// picture.
			if (curTick - ts.begintick > ts.timelen) {
				IsPlayEnd = true;
				// the whole period is over: restart from the first picture
				if (curTick - ts.begintick > ts.timelen + 30L) {
					ts.passcount += 1;
					// The period advances by exactly one timelen, not up to the current tick. For
					// example, begintick 1000, timelen 5000 and curTick 6040 give begintick 6000
					// and passcount + 1.
					ts.begintick += ts.timelen;
					if (ShowImage(0)) {
						CurNo = 0;
					}
				}
			} else if (!IsPlayBySelf && curts != null && curTick - curts.begintick > curts.timelen
					&& CurNo + 1 < piclist.size()) {
				int nextNo = CurNo + 1;
				if (ShowImage(nextNo)) {
					CurNo = nextNo;
					curts.passcount += 1;
				}
			}
		}

		@Override
		public void Update() {
			if (IsPause) {
				return;
			}
			if (IsNeedStartBind) {
				IsNeedStartBind = false;
				ShowBindText(CurNo);
			}
			if (Mcv.this.InTimeMode()) {
				UpdateTime();
			}
			if (imageView == null) {
				return;
			}
			if (CurNo < 0) {
				if (ShowImage(0)) {
					CurNo = 0;
				} else {
					IsPlayEnd = true;
				}
			} else if (IsPlayBySelf) {
				if (imageView.IsPlayEnd()) {
					IsPlayEnd = true;
				}
			} else {
				long elapsed = new Date().getTime() - beginTick;
				boolean isTimeUp;
				// A gif switches only after both its own duration and playtime have passed. A
				// playtime of 0 or less never switches.
				if (imageView.IsGif()) {
					// a gif is played through at least once before switching
					isTimeUp = playtime > 0.0f && elapsed > imageView.getGifTimeMs() && elapsed > playtime * 1000.0f;
				} else {
					isTimeUp = playtime > 0.0f && elapsed > playtime * 1000.0f;
				}
				// Reaching the last picture marks the play as ended. With isAutoRepeat off, the
				// box then stays on the last picture. With it on, the index wraps to 0.
				if (isTimeUp) {
					if (CurNo >= piclist.size() - 1) {
						IsPlayEnd = true;
					}
					if (isAutoRepeat || CurNo + 1 < piclist.size()) {
						CurNo++;
						if (CurNo >= piclist.size()) {
							CurNo = 0;
						}
						System.out.println("d9: show next image");
						if (!ShowImage(CurNo)) {
							IsPlayEnd = true;
						}
					}
				}
			}
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		void test() {
			imageView.setImageBorder("/sdcard/border.png");
			imageView.setImageMask("/sdcard/border_mask.png");
			ani = new FrameAni();
			McvImageFrame frame = new McvImageFrame();
			frame.imgfile = "/sdcard/r.bmp";
			frame.left = 0;
			frame.top = 0;
			frame.tick = 0;
			ani.addFrame(frame);
			McvImageFrame frame1 = new McvImageFrame();
			frame1.imgfile = "/sdcard/g.bmp";
			frame1.left = 0;
			frame1.top = 0;
			frame1.tick = 2000;
			frame1.visible = true;
			ani.addFrame(frame1);
			McvImageFrame frame2 = new McvImageFrame();
			frame2.imgfile = "/sdcard/r.bmp";
			frame2.left = 0;
			frame2.top = 0;
			frame2.tick = 4000;
			ani.addFrame(frame2);
			ani.setStarttime(3000);
			ani.setRepeat(true);
		}

		@Override
		public void Start(long begintick) {
			if (imageView == null) {
				return;
			}
			CurNo = -1;
			int startNo = 0;
			IsPlayEnd = false;
			IsPlayBySelf = false;
			CheckAni();
			beginImgNo = 0;
			if (IsTransparent) {
				imageView.setBackgroundColor(0);
			}
			if (imgborder.length() > 0) {
				String mediaFile = McFileUtils.getMediaFile(imgborder, Mcv.this.mcvDir);
				imageView.setImageBorder(mediaFile);
			}
			if (imgmask.length() > 0) {
				String mediaFile = McFileUtils.getMediaFile(imgmask, Mcv.this.mcvDir);
				imageView.setImageMask(mediaFile);
			}
			if (ani != null) {
				imageView.setFrameAni(ani, Mcv.this.mcvDir);
			}
			imageView.setAngle(angle);
			imageView.setAlpha(alpha);
			imageView.setRepeatMode(repeatMode);
			imageView.setRepeatPlayCount(repeatPlayCount);
			imageView.setRepeatDelayTime(repeatDelayTime);
			imageView.setRepeatInvisible(repeatInvisible);
			refreshMove();
			if (Mcv.this.InTimeMode() && ts.timelen > 0) {
				onSetTimeBegin();
				// find the picture that should be shown at the given time offset
				if (!IsPlayBySelf && begintick > 0 && ts.timelen > 0) {
					long offset = begintick % ts.timelen;
					for (int k = piclist.size() - 1; k >= 0; k--) {
						if (offset >= piclist.get(k).ts.timebegin) {
							startNo = k;
							break;
						}
					}
				}
				beginImgNo = startNo;
				if (ShowImage(startNo)) {
					CurNo = startNo;
				}
			} else if (ShowImage(0)) {
				CurNo = 0;
			}
			// Bound texts are shown again on the next Update, after the start has settled.
			IsNeedStartBind = true;
		}

		@Override
		public void Stop() {
			IsPlayEnd = true;
		}

		@Override
		public void Refresh() {
			int no = CurNo;
			Stop();
			CurNo = -1;
			if (ShowImage(no)) {
				CurNo = no;
			}
		}

		/**
		 * The absolute start is the page start plus this box's offset. onSetChildTimeBegin does
		 * the same for a picture relative to this box.
		 */
		void onSetTimeBegin() {
			ts.playstate = tps.Playing;
			ts.begintick = parentPage.ts.begintick + ts.timebegin;
		}

		void onSetChildTimeBegin(McvSrcImage image) {
			curts = image.ts;
			curts.playstate = tps.Playing;
			curts.begintick = ts.begintick + curts.timebegin;
			Mcv.mcsvr.getCurTick();
		}

		public boolean StartImage(int no) {
			if (!ShowImage(no)) {
				return false;
			}
			CurNo = no;
			return true;
		}

		/**
		 * Returns false, and leaves CurNo alone, when there is no list, no view, a view error or a
		 * file that resolves to an empty path. An empty list or a view error also marks the play
		 * as ended.
		 */
		boolean ShowImage(int no) {
			if (piclist == null || piclist.isEmpty()) {
				IsPlayEnd = true;
				return false;
			}
			if (imageView == null) {
				return false;
			}
			imageView.setTimeMode(Mcv.this.InTimeMode() && ts.timelen > 0);
			imageView.setFpsMs(Mcv.this.getFpsMs());
			imageView.setSpeedLevel(speedLevel);
			imageView.setBlendmode(blendmode);
			if (!Mcv.IsInEdit() && editmode.indexOf("crop;") > 0) {
				imageView.setHighSample(true);
			} else {
				imageView.setHighSample(false);
			}
			if (imageView.IsError()) {
				IsPlayEnd = true;
				return false;
			}
			String mediaFile = McFileUtils.getMediaFile(piclist.get(no).file, Mcv.this.mcvDir);
			if (mediaFile.length() == 0) {
				return false;
			}
			// This makes the picture's time window current before it is shown, which UpdateTime
			// relies on.
			onSetChildTimeBegin(piclist.get(no));
			if (!IsPlayBySelf) {
				System.out.println("show pic:" + mediaFile);
				imageView.setImageBitmap(mediaFile, piclist.get(no).getzoom());
			}
			imageView.startAni(animode, fadetime);
			ShowBindText(no);
			beginTick = new Date().getTime();
			return true;
		}

		/**
		 * Bound text boxes show the text at the same index as the picture. A negative index means
		 * no picture yet.
		 */
		void ShowBindText(int no) {
			if (no < 0) {
				return;
			}
			for (int k = 0; k < bindTextBox.size(); k++) {
				bindTextBox.get(k).ShowTextNo(no);
			}
		}

		// scrolling animations play the whole picture list inside the view
		void CheckAni() {
			boolean isScroll = false;
			if (animode == ImageAni.AniMode.aniXiangShangYiDong || animode == ImageAni.AniMode.aniXiangXiaYiDong) {
				IsPlayBySelf = true;
				isScroll = true;
			}
			if (animode == ImageAni.AniMode.aniXiangZuoYiDong || animode == ImageAni.AniMode.aniXiangYouYiDong) {
				IsPlayBySelf = true;
				isScroll = true;
			}
			if (isScroll && imageView != null) {
				List<ImageItem> list = new ArrayList<>();
				for (int k = 0; k < piclist.size(); k++) {
					String mediaFile = McFileUtils.getMediaFile(piclist.get(k).file, Mcv.this.mcvDir);
					if (mediaFile.length() > 0) {
						list.add(new ImageItem(mediaFile, piclist.get(k).getzoom()));
					}
				}
				imageView.SetPicList(list);
				imageView.setRepeat(true);
			}
		}

		@Override
		public void release() {
			super.release();
			if (imageView != null) {
				imageView.release();
				imageView = null;
			}
		}

		@Override
		public void OnDrawThread(Canvas canvas, float dx, float dy) {
			if (IsPause) {
				return;
			}
			if (imageView == null) {
				return;
			}
			imageView.updateMove(dx);
			imageView.draw(canvas);
		}

		@Override
		public void onResize() {
			if (imageView != null) {
				imageView.setPos(left, top, width, height);
			}
		}

		/**
		 * Empties the picture list and resets pan and zoom to scale 1.0 with no offset.
		 */
		public void Clear() {
			Stop();
			if (imageView != null) {
				imageView.release();
			}
			CurNo = -1;
			if (piclist != null) {
				System.out.println("d9: pic Clear!");
				piclist.clear();
			}
			clearMove();
		}

		/**
		 * Each bound text box gets a placeholder text for the new picture, for example Name "t"
		 * with 3 pictures gives "t3". This keeps text and picture indexes aligned.
		 */
		public McvSrcImage AddPic(String file) {
			System.out.println("d9: add pic :" + file);
			McvSrcImage image = new McvSrcImage();
			image.file = file;
			piclist.add(image);
			if (bindTextBox.size() > 0) {
				for (int k = 0; k < bindTextBox.size(); k++) {
					String txt = bindTextBox.get(k).Name + piclist.size();
					bindTextBox.get(k).AddTxt(txt);
				}
			}
			return image;
		}

		public void AddPic(String file, long timebegin, long timelen) {
			McvSrcImage image = new McvSrcImage();
			image.file = file;
			image.ts.timebegin = timebegin;
			image.ts.timelen = timelen;
			piclist.add(image);
		}

		/**
		 * Indexes out of range are ignored. Removing the current picture sets CurNo to -1, so the
		 * next Update shows picture 0 again. Bound texts lose the same index.
		 */
		public void DelPic(int no) {
			if (no >= 0 && no < piclist.size()) {
				piclist.remove(no);
				if (imageView != null) {
					imageView.DelPic(no);
					if (no == CurNo) {
						if (!imageView.IsPlayBySelf()) {
							imageView.release();
						}
						CurNo = -1;
					}
				}
				if (bindTextBox.size() > 0) {
					for (int k = 0; k < bindTextBox.size(); k++) {
						bindTextBox.get(k).DelTxt(no);
					}
				}
			}
		}

		/**
		 * Drag deltas are subtracted from the source offset before the view rectangle is rebuilt.
		 */
		public void moveImage(float dx, float dy) {
			if (imageView != null) {
				m_srcdx -= dx;
				m_srcdy -= dy;
				refreshMove();
			}
		}

		/**
		 * The scale is kept within 0.4 to 3.0. At or below 1.0 a step counts a quarter, so scale
		 * 1.0 with delta -0.4 becomes 0.9.
		 */
		public void scaleImage(float delta) {
			if (imageView != null) {
				// zoom out more slowly below the original size
				if (m_srcscale > 1.0f) {
					m_srcscale = m_srcscale + delta;
				} else {
					m_srcscale = m_srcscale + delta * 0.25f;
				}
				if (m_srcscale < 0.4f) {
					m_srcscale = 0.4f;
				}
				if (m_srcscale > 3.0f) {
					m_srcscale = 3.0f;
				}
				refreshMove();
			}
		}

		public void clearMove() {
			m_srcdx = 0.0f;
			m_srcdy = 0.0f;
			m_srcscale = 1.0f;
			refreshMove();
		}

		public void refreshMove() {
			if (imageView != null) {
				imageView.m_srcdx = m_srcdx;
				imageView.m_srcdy = m_srcdy;
				imageView.m_srcscale = m_srcscale;
				imageView.refreshRect();
			}
		}

		public boolean getCropSrcRect(int imgWidth, int imgHeight, Rect rect) {
			// This always reports success. The rectangle comes from the box size and the current
			// pan and zoom.
			Mcv.getCropSrcRect(imgWidth, imgHeight, rect, width, height, m_srcdx, m_srcdy, m_srcscale);
			return true;
		}
	}

	public class McvSrcImage extends McvSrc
	{
		String file;
		McvTime ts = new McvTime();

		public McvSrcImage() {
		}

		@Override
		public String getSrcFile() {
			return file;
		}

		@Override
		public void setSrcFile(String fname) {
			file = fname;
		}

		@Override
		public TSrcType getSrcType() {
			return TSrcType.src_img;
		}

		/**
		 * The item must be an McvSrcImage. Only the file is copied. The time settings and zoom
		 * stay as they were.
		 */
		@Override
		public boolean CopyFrom(McvSrc pSrcItem, int nMax) {
			file = ((McvSrcImage) pSrcItem).file;
			return true;
		}
	}

	//------------------------------------------------------------
	// Text
	//------------------------------------------------------------
	public class McvTextBox extends McvObj
	{
		public static final String Mc_MaskType_DGN = "dgn";
		public static final String Mc_MaskType_countdown = "countdown";
		public static final String Mc_MaskType_countup = "countup";
		public static final String Mc_MaskType_exinfo = "exinfo";
		public static final String Mc_MaskType_time = "time";
		public static final String Mc_MaskType_weather = "weather";
		public static final String Mc_Mask_city = "[city]";
		public static final String Mc_Mask_day = "[day]";
		public static final String Mc_Mask_day1 = "[day1]";
		public static final String Mc_Mask_day2 = "[day2]";
		public static final String Mc_Mask_day3 = "[day3]";
		public static final String Mc_Mask_dayname = "[dayname]";
		public static final String Mc_Mask_dd = "[dd]";
		public static final String Mc_Mask_dgnld = "[ld]";
		public static final String Mc_Mask_dgnsd = "[sd]";
		public static final String Mc_Mask_dgnwd = "[wd]";
		public static final String Mc_Mask_dgnzy = "[zy]";
		public static final String Mc_Mask_hour = "[hour]";
		public static final String Mc_Mask_lunar = "[lunar]";
		public static final String Mc_Mask_min = "[min]";
		public static final String Mc_Mask_mm = "[mm]";
		public static final String Mc_Mask_month = "[month]";
		public static final String Mc_Mask_sec = "[sec]";
		public static final String Mc_Mask_temp = "[temp]";
		public static final String Mc_Mask_term = "[term]";
		public static final String Mc_Mask_theday = "[theday]";
		public static final String Mc_Mask_today = "[today]";
		public static final String Mc_Mask_wea = "[wea]";
		public static final String Mc_Mask_week = "[week]";
		public static final String Mc_Mask_year = "[year]";
		public float playtime;
		public MyImageView imgview = null;
		public int id = 0;
		public float fontsize = 16.0f;
		public int fontcolor = -1;
		public String fontname = "";
		public String fontfile = null;
		public boolean fontvertical = false;
		public int backmode = 0;
		public int backcolor = 0;
		public int alignx = 0;
		public int aligny = 0;
		public int wrap = 0;
		public TextAni.AniMode animode = TextAni.AniMode.aniTxtNull;
		public int speedLevel = 2;
		public List<McvSrcText> txtlist = null;
		public int drawmode = 0;
		public int padleft = 0;
		public String infotype = "";
		public String infomask = "";
		public String infopara1 = "";
		public String infopara2 = "";
		public String infopara3 = "";
		public int playTimeAll = 0;
		public FE fontEffect = FE.feNull;
		public int fepara1 = 0;
		public int fepara2 = 0;
		public int fepara3 = 0;
		public int fepara4 = 0;
		public int fepara5 = 0;
		public float angle = 0.0f;
		public float scaleX = 0.0f;
		public boolean italic = false;
		public int blendmode = 0;
		public int numcolor = 0;
		public float numsize = 0.0f;
		public String tipword = "";
		public String tiptag = "";
		public String charimg = "";
		public String backimg = "";
		public int antialias = 1;
		public int isTxtPageUp = 0;
		public String txtimg1 = "";
		public String txtimg2 = "";
		public long beginPlayTick = 0;
		private long beginTick = 0;
		private int CurNo = -1;
		private boolean IsPlayEnd = false;
		private boolean IsLineTime = true;
		private boolean IsSetAni = false;
		private int txtCount = 0;
		private boolean IsNeedStart = false;
		private Bitmap imgback = null;
		private TranslateAnimation anim = null;
		public String bindImageBox = "";
		public McvImageBox bindImageObj = null;
		public String bindImageAni = "";
		public McvImageBox bindImageAniObj = null;
		private MyTextView textView = null;
		public int textmask = 0;
		public TextAni.AniMode animode0 = TextAni.AniMode.aniTxtNull;
		private int width0 = 0;
		private int left0 = 0;
		private int height0 = 0;
		private int top0 = 0;
		private int isInRefresh = 0;
		private int[] timeMskTag = null;
		private Lunar lunar = null;
		private Date date_countdown = null;
		private int infostate = 0;
		private long lastGetWeatherTime = 0;
		public String changetxt = null;
		public int changetxtmode = 0;
		private McvCharImg cfont = null;
	}


	public String Name = null;

	public McvTime ts = new McvTime();

}
