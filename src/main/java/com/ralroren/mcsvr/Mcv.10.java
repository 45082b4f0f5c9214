package com.ralroren.mcsvr;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import java.util.Date;
import java.util.List;

public class Mcv {	
	public static final int CENTER_INSIDE = 0;
	public static final int FIT_XY = 1;
	public static final int CENTER_CROP = 2;
	public static IMcSvrActivity mcsvr;
	protected static TPlayParam m_params = new TPlayParam();
	private static boolean m_isDisableMusicBox;
	public float ScaleX = 1;//缩放率
	public float ScaleY = 1;
	private static McvSoundBox m_musicbox;
	public McvTime ts = new McvTime();
	public IMcnetMgr m_mcnetMgr = null;
	public boolean m_IsStopCastMode = false;
	public static enum TSrcType
	{
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound
	}
	 enum tps
	{
		Null,//尚未初始化时间
		Playing,
		Stop,
		Error
	}
	public class McvTime
	{
		public  tps playstate = tps.Null;

		public long timelen = 0;
		public long timebegin = 0;
		public long passcount = 0;//播放完成次数
		public long begintick= 0;
		/**
		 * playstate is not copied; only the timing fields are.
		 */
		public void CopyFrom(McvTime t)
		{
			this.timelen=t.timelen;
			this.timebegin=t.timebegin;
			this.passcount=t.passcount;
			this.begintick=t.begintick;
		}
	}
	//===========Image
	public class McvSrcImage extends McvSrc
	{
		String file;
		McvTime ts=new McvTime();
		public McvSrcImage()
		{
			super();
		}
		@Override
		public String getSrcFile()
		{
			return this.file;
			
		}
		@Override
		public void  setSrcFile(String df)
		{
			this.file=df;
			
		}
		@Override
		public TSrcType  getSrcType()
		{
			return TSrcType.src_img;
			
		}
		@Override
		public boolean CopyFrom(McvSrc mc,int pic_mode)
		{
			
			// Throws ClassCastException unless mc is a McvSrcImage. Only the file is copied;
			// timing and pic_mode are ignored.
			McvSrcImage mm = (McvSrcImage)mc;
			this.file=mm.file;
			return true;
			
		}
	}
	public class McvNoticeBox extends McvImageBox
	{
		List<McvSrcNotice> noticelist=null;
		int curNoticeNo=-1;
		boolean IsNoticePlayEnd=false;
		McVideoView videoView=null;
		
		private AbsoluteLayout parent_layout = null;//添加video控件==
		WebView webview=null;
		long beginWebTick = 0;
		McvTime imgts = new McvTime();
		public boolean IsChangedSize=false;
		int m_lastPosition=-1;
		long m_lastCheckPosTick=0;
		int m_checkPosState=0;
		long m_lastStopTick = 0;
		private float curVolume = 1.0f;
		public int getCurSubSrcCount()
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return 0;
			if(mn.srctype != TSrcType.src_img) return 0;
			if(this.imageView == null) return 0;
			// Without self-play the box steps through piclist itself; otherwise the image view
			// holds the pictures.
			if(!this.IsPlayBySelf)
			{
				return this.piclist.size();
			}
			else return this.imageView.GetPicCount();
		}
		public void ShowSubSrc(int index)
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return ;
			if(mn.srctype != TSrcType.src_img) return ;
			if(this.imageView == null) return ;
			if(!this.IsPlayBySelf)
			{
				if(this.ShowImage(index))
				{
					this.CurNo = index;
				}
			}
			else this.imageView.ShowImage(index);
		}
		public boolean delSubSrc(int index)
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return false;
			if(mn.srctype != TSrcType.src_img) return false;
			if(this.imageView == null) return false;
			if(index < 0 || index >= mn.imglist.size())
			{
				return false;
			}
			// imglist, imgcount and piclist are changed together at the same index, so they must
			// stay in the same order.
			mn.imglist.remove(index);
			mn.imgcount  =mn.imglist.size();
			this.piclist.remove(index);
			return true;
		}
		public McvSrcNotice addSrc(TSrcType type)
		{
			this.m_chkvideotype = -1;
			McvSrcNotice mn = new McvSrcNotice();
			mn.srctype = type;
			noticelist.add(mn);
			return mn;
		}	
		public void delSrc(int index)
		{
			if(index >=0 && index < noticelist.size())
			{
				m_chkvideotype = -1;
				noticelist.remove(index);
				// Removing the current item stops playback; later indexes are left as they are.
				if(index == this.curNoticeNo)
				{
					curNoticeNo = -1;
					Stop();
				}
				if(noticelist.size() == 0)
				{
					if(this.videoView != null)
					{
						this.videoView.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		}
		int m_lastSeekPos = 0;
		int m_seekDeltaTime= 0;
		/**
		 * Stall watchdog: runs at most once every 3000 ms, and only while m_lastPosition is not
		 * -1; Start, Resume, ShowNotice and closeVideo set it to -1.
		 */
		void checkVideoDown(long curtick)
		{
			if(this.videoView == null) return ;
			if(m_lastPosition == -1) return ;
			if(curtick - m_lastCheckPosTick < 3000) return ;
			m_lastCheckPosTick = curtick;
			int m_currPos = this.videoView.getCurrentPosition();
			// After a seek, the first nonzero position gives the seek delta, floored at 0. Seek to
			// 5000 and read 8000: delta 3000, so the stall limit becomes 13000 ms.
			if(m_currPos != 0 && m_lastSeekPos != 0)
			{
				m_seekDeltaTime = m_currPos- m_lastSeekPos;
				if(m_seekDeltaTime < 0) m_seekDeltaTime = 0;
				m_lastSeekPos = 0;
			}			
			if(m_currPos == m_lastPosition && m_lastfile.length() > 0)
			{
				if(m_currPos == -1)//尚未开始播放
				{
					
				}
				else
				{
					// The first unchanged reading only starts the stall timer; the video counts as
					// down once the position stays frozen past 10000 ms plus the seek delta.
					if(m_checkPosState == 0)
					{
						m_checkPosState = 1;
						m_lastStopTick = curtick;
					}
					else if(curtick - m_lastStopTick > 10000 + m_seekDeltaTime)
					{
						System.out.println("find video down --"  +this.m_lastfile);
						this.onVideoDown();
					}
				}
			}
			else
			{
				// Any movement clears the stall state so the timer starts again on the next
				// freeze.
				if(m_currPos != m_lastPosition)
				{
					m_checkPosState = 0;
				}
				m_lastPosition = m_currPos;
			}
		}
		void onVideoDown()
		{
			
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Find Video Down");
			// In edit mode the item is marked finished before the server restart.
			if(IsInEdit())
			{
				this.isFinishVideo = true;
				this.IsPlayEnd = true;
			}
			Mcv.mcsvr.RestartMcSvr();
		}
		@Override
		public void resetView() {
	
			  if (videoView != null) 
			  {
		            videoView.stopPlayback();
		            videoView.setVisibility(View.GONE);
		            videoView=null;
			  }
			  if(webview!=null)
			  {
		        	webview.removeAllViews();
		        	webview.clearCache(true);
					webview.destroy();
					webview=null;
			  }
		}
		@Override
		public void release() {
			
			super.release();
			  if (videoView != null) 
			  {
		            videoView.stopPlayback();
		            videoView.setVisibility(View.GONE);
		            videoView=null;
			  }
			  if(webview!=null)
			  {
		        	webview.removeAllViews();
		        	webview.clearCache(true);
					webview.destroy();
					webview=null;
			  }
			  
		}
		@Override
		public void onResize()
		{
				if(imageView!=null) 
				{
					imageView.setPos(this.left,this.top,this.width,this.height);
				}
	     		if(videoView != null) 
	        	{
	            this.IsChangedSize = true;
	          AbsoluteLayout.LayoutParams lp1 = Mcv.this.newAbsLayout(this.width,this.height,
	       				this.left,this.top);
	       		  videoView.setLayoutParams(lp1);
	        	} 
	     		if(webview != null) 
	        	{
	            this.IsChangedSize = true;
	            // The web view is laid out in screen pixels: left 100, width 200, ScaleX 1.5 gives
	            // 150 to 450.
	            webview.layout((int)(this.left * Mcv.this.ScaleX),(int)(this.top * Mcv.this.ScaleY),(int)((this.left + this.width) * Mcv.this.ScaleX),(int)((this.top + this.height)* Mcv.this.ScaleY));
	        	} 
		}
		@Override
		public void refreshVolume() {
			if(this.videoView!=null)
			{
				// Effective volume is the global volume times this box's own factor.
				this.videoView.SetVolume2(Mcv.m_params.fkVolume * this.curVolume);
			}
			
			
		}
		@Override
		public void Start(long beginoffset)
		{
		
			if(noticelist.size()==0)
			{
				this.IsNoticePlayEnd=true;
				return;
			}
			// A single item repeats on its own; with several, Update moves through them.
			if(noticelist.size()==1) this.isAutoRepeat = true;
			else this.isAutoRepeat = false;
			this.m_lastPosition = -1;
			this.IsNoticePlayEnd=false;
			this.IsPlayEnd=false;
			curNoticeNo=-1;
			this.m_lastfile = "";
			startOffset = 0;
			if(Mcv.this.InTimeMode() && this.ts.timelen > 0)//计算时间============
			{
				 long curtick = Mcv.mcsvr.getCurTick();
				this.ts.playstate = tps.Playing;
				this.ts.begintick = this.parentPage.ts.begintick + this.ts.timebegin;
				int show_no = 0;
				// Offset is taken modulo the box period. Scanning from the end picks the last item
				// starting at or before it: timelen 60000, offset 130000 gives 10000, and starts
				// 0, 8000, 20000 give item 1.
				if(beginoffset > 0 && this.ts.timelen > 0)
				{
					long temp2 = beginoffset % this.ts.timelen;
					for(int i = noticelist.size() - 1; i >=0; --i)
					{
						if(temp2 >= noticelist.get(i).ts.timebegin)
						{
							show_no = i;
							startOffset = 0;
							break;
						}
					}
						
				}
				this.ShowNotice(show_no);
				McvTime mcs=this.curts;
			}
			else if(beginoffset > 0 && this.ts.timelen > 0)
			{
				
				int show_no = 0;
				if(beginoffset > 0 && this.ts.timelen > 0)
				{
					long temp2 = beginoffset % this.ts.timelen;
					for(int i = noticelist.size() - 1; i >=0; --i)
					{
						if(temp2 >= noticelist.get(i).ts.timebegin)
						{
							show_no = i;
							// Outside time mode the remainder into the item is kept: with the
							// numbers above, 10000 - 8000 = 2000.
							startOffset = temp2 - noticelist.get(i).ts.timebegin;
							break;
						}
					}
						
				}
				this.ShowNotice(show_no);
			}
			else
			{
				// A start item set by setStartNotice is used once, then cleared.
				int show_no = this.m_startNoticeNo;
				if(show_no == -1) 
				{
					show_no = 0;
				}
				else
				{
					this.m_startNoticeNo = -1;
				}
				this.ShowNotice(show_no);
				
			}
		}
		@Override
		public void Stop()
		{
			
			if(videoView != null)
			{
				
				videoView.stopPlayback();
				
			}
			if (webview != null)
			{
				closeWeb();
			}
		}
		@Override
		public void Pause()
		{
			this.IsPause = true;
			
			if(videoView!=null)videoView.pause();
			
		}
		@Override
		public void Resume()
		{
			
			this.IsPause = false;
			this.m_lastPosition = -1;
			this.m_checkPosState = 0;
			if(videoView!=null)videoView.resume();
		}
		@Override
		public void Refresh()
		{
			if(curNoticeNo<0) return;
			Stop();
			McvSrcNotice mcb = noticelist.get(curNoticeNo);
			ShowNotice(curNoticeNo);
		}
		@Override
		public boolean IsPlayEnd()
		{
			return this.IsNoticePlayEnd;
		}
		public boolean ShowNotice(int no)
		{
			
			 this.ErrorNo = 0;
			// Timers are cleared before the index check, so a negative index also leaves none
			// active.
			this.imgts = null;
			this.curts = null;
			if(no < 0) return false;
			this.curNoticeNo = no;
			McvSrcNotice mcb=noticelist.get(curNoticeNo);
			if(mcb == null) return false;
			if(mcb.srctype== TSrcType.src_video)
			{ 
				if(this.webview != null) this.closeWeb();
				if(videoView !=null && videoView.getVisibility() != View.VISIBLE)
				{
					videoView.setVisibility(View.VISIBLE);
				}
				this.m_lastPosition = -1;
				this.curts = mcb.ts;
				this.curts.playstate = tps.Playing;
				this.curts.begintick = this.ts.begintick + this.curts.timebegin;
				this.StartVideo(mcb);
				if(this.imageView !=null)
				{
					this.imageView.stop();
				}
				return true;
			}
			else
			{
				this.closeVideo();
				if(mcb.srctype == TSrcType.src_web)
				{
					if(this.imageView != null) this.imageView.stop();
					this.StartWeb(mcb);
					this.setNeedRefeshOrder(true);
					return true;
				}
				else this.closeWeb();
				// An empty item ends at once and leaves curts null, so its timer does not run.
				if(mcb.imgcount == 0)
				{
					this.IsPlayEnd=true;
					return true;
				}
				{
					this.curts = mcb.ts;
					this.curts.playstate = tps.Playing;
					this.curts.begintick = this.ts.begintick + this.curts.timebegin;
				}
				// With a single item whose pictures are already loaded, the list is reused rather
				// than rebuilt.
				if(this.noticelist.size() == 1 && this.piclist != null && this.piclist.size() > 0)
				{
					
				}
				else
				{
					this.Clear();
					if(mcb.srctype == TSrcType.src_img)
					{
						for(int i = 0; i < mcb.imglist.size(); ++i)
						{
							McvSrcImage img = mcb.imglist.get(i);
							String src = img.file;
							if(src.indexOf(':') > 0) src = McFileUtils.GetFileName(src);
							// A png turns off the background fill so its transparency shows.
							if(src.endsWith(".png"))//背景设置,png必须为透明
							{
								mcb.backmode = 0;
							}
							this.AddPic(src, img.ts.timebegin,img.ts.timelen);
						}
					}
					else
					{
					 String file = mcb.file;
					 String smain = file;
					if(file.indexOf(':') > 0) file = McFileUtils.GetFileName(file);
					smain = McFileUtils.GetFileMain(file);
					// Integer division spreads the item time over its pages: timelen 10000 with 3
					// pages gives 3333 ms each, starting at 0, 3333 and 6666, named main_001 to
					// main_003.
					long tick = mcb.ts.timelen/mcb.imgcount;
					long ibegin = 0;
					for(int i =0;i < mcb.imgcount; ++i)
					{
						this.AddPic(String.format("%s_%03d.%s", smain, i + 1,mcb.fmt),ibegin, tick);
						ibegin += tick;
					}
					}
				}

				MyImageView image=imageView;
				image.setFpsMs(Mcv.this.getFpsMs());
				this.speedLevel = mcb.speedLevel;
				image.setSpeedLevel(mcb.speedLevel);
				image.setPicScale(0);
				if(mcb.srctype == TSrcType.src_img)
				{
					if(this.scaletype == FIT_XY)
					{
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					else if(this.scaletype == CENTER_CROP)
					{
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					else
					{
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				else if(mcb.srctype == TSrcType.src_ppt){
					image.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else
				{
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				if(mcb.srctype == TSrcType.src_excel || mcb.srctype == TSrcType.src_word||
						mcb.srctype == TSrcType.src_txt||mcb.srctype == TSrcType.src_ppt){
					image.setTextImg(true);
				}
				if(mcb.backmode == 0)
				{
					image.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}
				else if(mcb.backmode != 0)
				{
					// A back colour of 0 leaves the current background as it is.
					if(mcb.backcolor != 0)
					{
						image.setBackgroundColor(mcb.backcolor);
					}
				}
				this.playtime = mcb.playtime;
				this.animode = mcb.animode;
				super.Start(0);

				return true;
				
			}
				
			
						
		}
		void closeVideo()
		{
			if(videoView !=null)
			{
				this.m_lastPosition = -1;
				this.isInitEvent = false;
				// The view is taken out of the layout before playback stops; the field is then
				// nulled so the next video item creates a fresh one.
				this.parent_layout.removeView(this.videoView.getView());
				this.videoView.stopPlayback();
				videoView = null;
				 if(m_isDisableMusicBox)
     			{
     				m_musicbox.Resume();
     			}
				 // Cast mode is set to 0 only when nothing else on the page or globally still
				 // plays video and the net manager is ready.
				 if(this.parentPage != null && this.parentPage.IsHasVideo() == false &&
						 Mcv.this.IsVideoGlobal() == false &&
				Mcv.this.m_mcnetMgr != null &&
				 m_params.rgbmode == 0 &&
				Mcv.this.m_IsStopCastMode == false && 
				 Mcv.this.m_mcnetMgr.IsInitOk())
				 {
					 Mcv.this.m_mcnetMgr.mcnet_setcastmode(0);
				 }
			}
		}
		@Override
		void CheckAni() {
			if(imageView == null) return ;
			super.CheckAni();
			// Only a single item outside time mode repeats its pictures.
			if(this.noticelist.size() == 1 && imageView != null)
			{
				if(!Mcv.this.InTimeMode())
				{
					imageView.setRepeat(true);
				}
			}
			else imageView.setRepeat(false);
		}
		public void setVolume(float vol)
		{
			for(int i = 0; i < this.noticelist.size(); ++i)
			{
				this.setVolume(i, vol);
			}
		}
		public void setVolume(int no,float vol)
		{
			if(no >= 0 && no < noticelist.size())
			{
				McvSrcNotice mn = noticelist.get(no);
				mn.volume = vol;
				// The value is always stored; it is applied at once only to the video now playing.
				if(no == this.curNoticeNo && mn.srctype == TSrcType.src_video)
				{
					if(this.videoView != null)
					{
						this.videoView.SetVolume(vol, vol);
						this.videoView.SetVolume2(vol);
					}
				}
			}
		}
		int m_startNoticeNo = -1;
		public void setStartNotice(int no)
		{
			this.m_startNoticeNo = no;
		}
		boolean isFinishVideo = false;
		int ErrorNo = 0;
		@Override
		public void OnDrawThread(Canvas canvas, float iScaleX, float iScaleY) {
			if(this.IsPause) return ;
			if(this.borderWidth > 0)
			{
				if(this.imageView != null)
				{
					// The border is drawn once by DrawObjBorder, so the image view's own border is
					// set to 0.
					this.imageView.setBorderWidth(0);
				}
				Mcv.DrawObjBorder(this, canvas, this.borderWidth, this.borderColor, this.borderWidth);
			}
			if(this.getSrcCount() == 0)
			{
				// In edit mode an empty box is filled black so it stays visible.
				if(Mcv.IsInEdit())//编辑状态下无内容时填充黑色
				{
					Paint paint = new Paint();
					paint.setColor(0xFF000000);
					canvas.drawRect(this.clientRect, paint);
				}
				return ;
			}
			super.OnDrawThread(canvas, iScaleX, iScaleY);
			
		}
		@Override
		public void Update() {
			if(Mcv.this.InTimeMode())
			{
				this.UpdateTime();
			}else
			{
				long curtick = new Date().getTime();
				if(this.noticelist.size() == 0) return ;
				if(this.curNoticeNo < 0) return ;
				this.checkVideoDown(curtick);
				McvSrcNotice mn = this.noticelist.get(this.curNoticeNo);
				if(mn.srctype == TSrcType.src_web)//判断是否需要播放结束
				{
					// Web items end after playtime seconds, counted from beginWebTick; a playtime
					// of 0 keeps them open.
					long reach_time = curtick - this.beginWebTick;
					if(mn.playtime > 0 && reach_time > mn.playtime * 1000)
					{
						this.IsPlayEnd = true;
					}
				}
				else if(mn.srctype == TSrcType.src_video)
				{
					// Video items end here only on an error; otherwise the end is set from
					// outside.
					if(mn.srctype == TSrcType.src_video && this.ErrorNo != 0)
					{
						this.IsPlayEnd = true;
					}
				}
				else
				{
					super.Update();
				}
				if(this.IsPlayEnd)//切换到下一个==
				{
					// The box counts as finished once its last item has ended, even though it
					// wraps back to item 0.
					if(this.curNoticeNo >= this.noticelist.size() - 1)//改播放结束标志
					{
						this.IsNoticePlayEnd = true;
					}
					
					if(this.noticelist.size() > 1)
					{
						++ this.curNoticeNo;
						if(this.curNoticeNo >= this.noticelist.size())
						{
							this.curNoticeNo = 0;
						}
						this.ShowNotice(this.curNoticeNo);
					}
					else if(this.noticelist.get(0).srctype == TSrcType.src_video){//只有一个视频时
						this.curNoticeNo = 0;
						this.ShowNotice(this.curNoticeNo);
					}
				}
			}
		}
		
		@Override
		public void UpdateTime()
		{
			if(this.noticelist.size() == 0) return ;
			if(this.curNoticeNo < 0) return ;
			// The stall check uses the wall clock; the schedule below uses the server tick from
			// mcsvr.
			long curtick = new Date().getTime();
			this.checkVideoDown(curtick);
			McvSrcNotice mn = this.noticelist.get(this.curNoticeNo);
			curtick = mcsvr.getCurTick();
			// The whole-box period wins over the item period. Adding timelen to begintick keeps
			// the schedule in phase with the server tick instead of restarting from now.
			if(curtick - this.ts.begintick > this.ts.timelen)//自身时间到,回到开头
			{
				this.ts.passcount += 1;//完成一个循环播放
				{
					this.ts.begintick += this.ts.timelen;
					this.IsNoticePlayEnd = true;
					this.curNoticeNo = 0;//需要回到最开头==
					this.CurNo = -1;
					this.beginImgNo = 0;
					this.ShowNotice(0);
				}
			}
			else if(this.curts != null && curtick - this.curts.begintick > this.curts.timelen)
			{
				this.curts.passcount += 1;//完成一个循环播放
				{
					this.curts.begintick += this.curts.timelen;
					this.IsPlayEnd = true;
					// The last item does not wrap here; it waits for the box period above to
					// restart at item 0.
					if(this.curNoticeNo + 1 < this.noticelist.size())
					{
						this.ShowNotice(++this.curNoticeNo);
					}
				}
			}
			else if(mn.srctype == TSrcType.src_video ||mn.srctype == TSrcType.src_web)
			{
				
			}
			else//图像更新
			{
				if(this.CurNo < 0)
				{
					if(this.ShowImage(this.beginImgNo))
					{
						this.CurNo = this.beginImgNo;
					}
				}
				if(!this.IsPlayBySelf && this.imgts != null && curtick -this.imgts.begintick > this.imgts.timelen)
				{
					this.imgts.passcount += 1;//完成一个循环播放
					{
						this.imgts.begintick += this.imgts.timelen;
						if(this.CurNo + 1 < this.piclist.size())
						{
							this.ShowImage(++this.CurNo);
						}
					}
				}
				
			}
			
		}
		String m_lastfile = "";
		public long startOffset = 0;
		@Override
		void onSetChildTimeBegin(McvSrcImage msi)
		{
			// curts must already be set by ShowNotice, since the child start is relative to it.
			this.imgts = msi.ts;
			this.imgts.playstate =  tps.Playing;
			this.imgts.begintick = this.curts.begintick + this.imgts.timebegin;
		}
		 boolean isInitEvent = false;
	}

}
