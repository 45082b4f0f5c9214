package com.ralroren.mcsvr;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.widget.MediaController;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Mcv 
{
	public static IMcSvrActivity mcsvr = null;

	public static enum TSrcType 
	{
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound,
	}
		
	//播放状态标记
	enum tps
	{
		Null,
		Playing,
		Stop,
		Error,
	}
	
	public class McvTime
	{
		public tps playstate = tps.Null;
		public long timelen = 0;
		public long timebegin = 0;
		public long passcount = 0;
		public long begintick = 0;
		
		public McvTime()
		{
			
		}
		
		/**
		 * playstate is not copied.
		 */
		public void CopyFrom(McvTime src)
		{
			this.timelen = src.timelen;
			this.timebegin = src.timebegin;
			this.passcount = src.passcount;
			this.begintick = src.begintick;
		}
		
	}
	
	public class McvSrc
	{
		public float zoom;
		
		public McvSrc()
		{
		}
		
		public float getzoom()
		{
			return zoom;
		}
		
		public String getSrcFile()
		{
			return "";
		}
		public void setSrcFile(String file)
		{
		}
		
		public int getSubCount()
		{
			return getSubCount(0);
		}
		
		public int getSubCount(int level)
		{
			return 0;
		}

		public McvSrc getSubItem(int idx)
		{
			return getSubItem(idx, 0);
		}
		
		public McvSrc getSubItem(int idx, int level)
		{
			return null;
		}
		
		public TSrcType getSrcType()
		{
			return TSrcType.src_txt;
		}
		
		public boolean CopyFrom(McvSrc src, int copyFlag)
		{
			return false;
		}
	}

	//视频状态
	public enum TVideoState
	{
		videoNull,
		videoOpened,
		videoOpenFail,
		videoOpenTest,
	}
	
	public class McvSrcVideo extends McvSrc
	{
		public String file = null;
		public float volume = 1.0f;
		public TVideoState openstate = TVideoState.videoNull;
		public String file2 = null;
		
		//视频原始大小
		public int		videowidth		= 0;
		public int		videoheight 	= 0;
		
		public long		lastopentime	= 0;
		public int		testfailcount	= 0;
		
		public boolean	isOpening 		= false;
		
		public McvTime	ts		= new McvTime();
		
		public McvSrcVideo()
		{
			
		}
		
		@Override
		public String getSrcFile()
		{
			return file;
		}
		
		@Override
		public void setSrcFile(String file)
		{
			this.file = file;
		}
		
		@Override
		public TSrcType getSrcType()
		{
			return TSrcType.src_video;
		}
	}
	
	////////////////////////////////////////////
	public String			Name 		= null;
	
	//保存展示时缩放比例
	public float				ScaleX = 1.0f, ScaleY = 1.0f;
		
	public McvTime				ts	= new McvTime();
	
	private Context			mainContext = null;
	
	private String			mcvDir		= "";
	
	//播放参数
	protected static TPlayParam		m_params = new TPlayParam();
	
	public long				m_lastOpenVideoTick = 0;
	
	public IMcnetMgr		m_mcnetMgr = null;
	
	public boolean			m_IsStopCastMode = false;
	
	////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	
	//视频元素
	public class McvVideoBox extends McvObj 
	{
		List<McvSrcVideo>	videolist;
		
		//循环播放次数
		public int			playcount = 1;
		
		//播放指定时长, 0表示播完, 其他表示按秒, 单位秒s
		public float		playtime = 0;
		
		MediaController		videoCtrl = null;
		
		//是否播完
		private boolean		isPlayEnd = false;
		
		//当前视频号
		private int			curVideoNo = -1;
		
		private boolean		isFinish = false;
		
		private int			ErrorNo = 0;
		
		private long		beginTimeTick= 0;
		private int			passcount= 0;
		
		private int			WaitPlayVideoNo = -1;
		
		private boolean		isInitEvent = false;
		
		//视频时间
		private int			videotime = 0;
		
		//音量
		private float		curVolume = 1.0f;
		
		//视频片子的时间信息
		public McvTime		curts = null;
		
		private boolean		MayTimeMode = true;
		
		//播放器播放卡住检测
		int				m_seekDeltaTime = 0;
		int				m_lastSeekPos = 0;
		int				m_lastPosition = -1;
		long			m_lastCheckPosTick = 0;
		int				m_checkPosState = 0;
		long			m_lastStopTick = 0;
		String			m_lastfile="";
		
		public long	startOffset = 0;
		
		//最后错误
		private int		lasterror = 0;
		
		private long	lastStartVideoTick = 0;
		private int		lastVideoNo = -1;
		
		@Override
		public int getSrcCount()
		{
			return videolist == null ? 0 : videolist.size();
		}
		
		@Override
		public McvSrc getSrcItem(int idx)
		{
			return videolist.get(idx);
		}		
		
		@Override
		public int getCurSrcIndex()
		{
			return curVideoNo;
		}
		
		@Override
		public void release()
		{
			this.view = null;
		}
		
		@Override
		public void refreshVolume()
		{
			if (this.view == null)
				return;
			
			McVideoView videoview = (McVideoView) this.view;
			videoview.SetVolume2(curVolume * m_params.fkVolume);
		}
				
		public McvSrcVideo getCurSrc()
		{
			// Returns null when no clip is current.
			if (curVideoNo < 0 || curVideoNo >= videolist.size())
				return null;
			return videolist.get(curVideoNo);
		}

		/**
		 * Time mode keeps two clocks. The box clock, ts, restarts the whole list from clip 0 each
		 * time ts.timelen passes. The clip clock, curts, moves to the next clip when that clip's
		 * timelen passes. For example, with ts.begintick 1000, ts.timelen 60000 and curtick 61500,
		 * the box loops and begintick becomes 61000. Needs mcsvr to be set.
		 */
		public void UpdateTime()
		{
			long curtick = mcsvr.getCurTick();
			if (curtick < 0)
				return;
			
			//检查子项目是否到时间了
			boolean switchFlag = false;
			
			if (curts != null)
			{
				//正常播放中，检查子页是否到时间了
				if (curts.playstate == tps.Playing)
				{
					//检测视频超时
					checkVideoDown(curtick);
					
					//page循环播放
					if (curtick - ts.begintick >= ts.timelen) 
					{
						ts.passcount++;
						ts.begintick += ts.timelen;
						if (StartVideo(0))
							curVideoNo = 0;
						else
						{
							// If clip 0 could not be started, the loop counters are rolled back so
							// the same boundary is tried again on the next tick.
							ts.passcount--;
							ts.begintick -= ts.timelen;
						}
					}
					else if (curtick - curts.begintick >= curts.timelen) 
					{
						switchFlag = true;
					}
				}
				
				if (curts.playstate == tps.Error) 
				{
					switchFlag = true;
				}
				
				if (switchFlag) 
				{				
					//播完一轮
					if (curVideoNo == videolist.size() - 1) {
						passcount ++;
						if (passcount >= playcount)
							isPlayEnd = true;
					}
					
					// The last clip does not wrap here; wrapping back to 0 happens only at the box
					// cycle boundary above.
					if (curVideoNo + 1 < videolist.size())
					{
						StartVideo(curVideoNo + 1);
					}
				}
			}
			
		}
		
		public void seek(long t) {
			if (null == view) {
				return;
			}
			
			McVideoView mcVideoView = (McVideoView) this.view;
			if (t > curts.timelen) {
				t = t + 1;
			}
			mcVideoView.seekTo((int) t);
			m_lastSeekPos = (int) t;
			System.out.println("seek "+t); 
		}
		
		@Override
		public void Update()
		{
			//检查暂停状态
			if (IsPause)
				return;
			
			//时间模式播放
			if (Mcv.this.InTimeMode() && MayTimeMode)
			{
				UpdateTime();
				return;
			}
			
			if (this.view == null)
				return;
			if (videolist.size() == 0)
				return;
			
			McVideoView videoview = (McVideoView) this.view;
			
			if (WaitPlayVideoNo >= 0)
			{
				if (StartVideo(WaitPlayVideoNo))
				{
					System.out.println("play next ok"+WaitPlayVideoNo);
					WaitPlayVideoNo = -1;
				}
				// StartVideo leaves curVideoNo at -1 on failure. Restoring it to the queued index
				// lets the block below advance past the failing clip instead of retrying it
				// forever.
				if (ErrorNo != 0)
					curVideoNo = WaitPlayVideoNo;
			}
			
			long curtick = new Date().getTime();
			
			//视频循环播放卡住检测
			if (WaitPlayVideoNo == -1)
				checkVideoDown(curtick);
			
			if (playtime != 0) {
		    	// Whole seconds are compared by integer division. With playtime 5 the end is
		    	// flagged once 6000 ms have elapsed.
		    	if ((curtick - beginTimeTick) / 1000 > playtime)
		    	{
		    		isPlayEnd = true;
		    	}
			}
			
			if (isFinish || ErrorNo != 0) {
				if (curVideoNo == videolist.size() - 1) {
					passcount ++;
					if (passcount >= playcount)
						isPlayEnd = true;
				}
				// Sequential mode wraps back to clip 0; whether playback ends is decided only by
				// passcount and playcount.
				WaitPlayVideoNo = curVideoNo + 1;
				if (WaitPlayVideoNo >= videolist.size())
					WaitPlayVideoNo = 0;
			}
			
		}
		
		public McvVideoBox()
		{
			super();
		}

		public void setBorderColor(int c)
		{
			borderColor = c;
		}
		
		public void setBorderWidth(int c)
		{
			borderWidth = c;
		}
		
		public void setVolume(float vol) {
			for(int i = 0; i < videolist.size(); i++) {
				setVolume(i, vol);
			}
		}
		
		public void setVolume(int i, float vol) {
			if (i < 0 || i >= videolist.size())
				return;
			videolist.get(i).volume = vol;
			// Only the current clip's live player is adjusted; the others use the stored volume
			// when they start.
			if (i == curVideoNo)
			{
				if (view != null)
				{
					McVideoView videoview = (McVideoView) this.view;
					videoview.SetVolume(vol, vol);
					videoview.SetVolume2(vol);
				}
			}
		}

		public void Clear()
		{
			Stop();
			if ((McVideoView) this.view == null)
				return;
			
			curVideoNo = -1;
			if (videolist != null)
			{
				System.out.println("d9: pic Clear!");
				videolist.clear();
			}
		}
		
		public void Add(String file)
		{
			McvSrcVideo map = new McvSrcVideo();
			map.file = file;
			map.file2 = "";
			map.videowidth = 0;
			map.videoheight = 0;
			map.zoom = 1;
			videolist.add(map);
		}
		
		
		/**
		 * Stall check that runs at most once every 3 s. If the reported position stays the same
		 * for longer than 10 s plus m_seekDeltaTime, the whole server is restarted.
		 */
		void checkVideoDown(long curtime)
		{
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return;
			
			//3秒一检测
			if (curtime - m_lastCheckPosTick < 3000)
				return;
			
			new Date().getTime();
			
			m_lastCheckPosTick = curtime;
			
			int curpos = videoview.getCurrentPosition();
			// After a seek, the distance the player actually landed past the requested point
			// widens the stall allowance. For example, a seek to 5000 that reads 8000 gives a
			// delta of 3000 and a 13000 ms limit.
			if (curpos != 0 && m_lastSeekPos != 0)
			{
				m_seekDeltaTime = curpos - m_lastSeekPos;
				if (m_seekDeltaTime < 0)
					m_seekDeltaTime = 0;
				m_lastSeekPos = 0;
			}
			
			// While no file has been opened (m_lastfile empty), the position is only recorded and
			// never counted as a stall.
			if (curpos != m_lastPosition || m_lastfile.length() == 0) 
			{
				if (curpos != m_lastPosition)
				{
					m_checkPosState = 0;
				}
				m_lastPosition = curpos;
			}
			else
			{
				//开启了，但没上去
				if (curpos != -1)
				{
					if (m_checkPosState == 0)
					{
						m_checkPosState = 1;
						m_lastStopTick = curtime;
					}
					else
					{
						//10秒没播上
						if (curtime - m_lastStopTick > 10000+m_seekDeltaTime)
						{
							System.out.println(Name+":find video down 0--"+m_lastfile);
							onVideoDown();
						}
					}
				}
				
				
			}
		}
		
		void onVideoDown()
		{
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Find Video Down");

			Mcv.mcsvr.RestartMcSvr();
		}
		
		public Bitmap getVideoShot()
		{
			if (view == null)
				return null;
			
			return ((McVideoView)view).getShot();
		}
		
		@Override
		public boolean IsPlayEnd()
		{
			return isPlayEnd;
		}

		@Override
		public void Start(long start_abs_offset_ms)
		{
			m_lastPosition = -1;
			m_checkPosState = 0;
			
			isPlayEnd = false;
			passcount = 0;
			beginTimeTick = 0;
			m_lastfile = "";
			curVideoNo = -1;
			
			if (null == videolist || videolist.isEmpty()) 
			{
				isPlayEnd = true;
				ts.playstate = tps.Stop;
				return;
			}
			
			startOffset = 0;
			
			System.out.println("startvideo:Start");
			
			if (Mcv.this.InTimeMode()) {
				ts.playstate = tps.Playing;
				ts.begintick = this.parentPage.ts.begintick + ts.timebegin;
				
				int showno = 0;
				// Finds the clip that covers the offset within one box cycle. For example, timelen
				// 60000 and offset 130000 give checktime 10000. With clips beginning at 0, 8000
				// and 20000, clip 1 starts with startOffset 2000. Scanning backwards picks the
				// last clip whose timebegin is at most checktime.
				if (start_abs_offset_ms > 0 && this.ts.timelen > 0)
				{
					long checktime = start_abs_offset_ms %  this.ts.timelen;
					for(int i = videolist.size() - 1;i >= 0;i--)
					{
						if (checktime >= videolist.get(i).ts.timebegin)
						{
							showno = i;
							this.startOffset = checktime - videolist.get(i).ts.timebegin;
							break;
						}
					}
				}
				
				StartVideo(showno);
			}
			else {
				// In sequential mode the first clip is only queued; Update starts it.
				WaitPlayVideoNo = 0;
			}
		}
		
		@Override
		public void Stop()
		{
			isFinish = false;
			
			if (this.view == null) {
				return;
			}
			
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return;
			videoview.stopPlayback();
			// Background music is resumed once the video stops.
			if (m_musicbox != null)
				m_musicbox.Resume();
		}

		@Override
		public void Pause()
		{
			IsPause = true;
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView)this.view;
				videoview.pause();
			}
		}

		@Override
		public void Resume()
		{
			IsPause = false;
			// Stall tracking is reset so that time spent paused is not counted as a stall.
			m_lastPosition = -1;
			m_checkPosState = 0;
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView)this.view;
				videoview.resume();
			}
		}

		@Override
		public void resetView() {
			isInitEvent = false;
			System.out.println("d9:need reset view event: "+Name);
		}
		
		void debugmem()
		{
			ActivityManager activityManager =  (ActivityManager)mainContext.getSystemService(Context.ACTIVITY_SERVICE);         
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();       
            
            activityManager.getMemoryInfo(outInfo);          
            System.out.println("**** mem "+ outInfo.availMem);
		}
		
		public boolean StartVideo(int idx) {
			// curVideoNo is -1 while the start is attempted and stays -1 if it fails.
			curVideoNo = -1;
			if (null == videolist)
				return false;
			if (idx < 0 || idx >= videolist.size())
				return false;
			
		 	boolean r = StartVideoA(idx);
		 	if (r)
		 		curVideoNo = idx;
		 	
		 	return r;
			}
		
		//删除视频
		public void delvideo(int idx)
		{
			if (idx < 0 || idx >= videolist.size())
				return;
			if (idx == curVideoNo)
			{
				this.Stop();
				curVideoNo = -1;
			}
			videolist.remove(idx);
		}
		
		public McvSrcVideo addSrc()
		{
			McvSrcVideo vi = new McvSrcVideo();
			videolist.add(vi);
			return vi;
		}

		
		
		/**
		 * A clip that fails on its first open is marked as failed for good. A clip that had opened
		 * before goes into the retry state. Either way isFinish lets Update move on.
		 */
		void onVideoError(McvSrcVideo vi, int errno)
		{
			if (vi == null)
				return;
			
			vi.isOpening = false;
			
			lasterror = errno;
			System.out.println("video error ! "+errno);
			
			if (vi.openstate == TVideoState.videoNull)
			{
				vi.openstate = TVideoState.videoOpenFail;
				curts.playstate = tps.Error;
			}
			else if (vi.openstate == TVideoState.videoOpened)
			{
				vi.openstate = TVideoState.videoOpenTest;
			}
			else if (vi.openstate == TVideoState.videoOpenTest)
			{
				
			}
			isFinish = true;
		}
		
		//*****************************************
		boolean StartVideoA(int idx) {
			
			isFinish = false;
			ErrorNo = 0;
			
			videotime = 0;
			if (this.view == null) {
				return false;
			}	
			
			long curtick = new Date().getTime();
			//防止抖动
			int mode = m_params.rgbmode;
			// A repeated start of the same index within 2100 ms of the last recorded start is
			// refused.
			if (lastVideoNo == idx)
			{
				if (curtick - lastStartVideoTick < 2100)
					return false;
				lastStartVideoTick = curtick;
			}
			lastVideoNo = idx;
			
			System.out.println("open video "+idx);
			
			McvSrcVideo	that = (McvSrcVideo)videolist.get(idx);
			
			//正在打开中,并且打开时间超过3秒,需要强制修改
			if (that.isOpening && new Date().getTime() - that.lastopentime > 3000)
			{
				that.isOpening = false;
				if (that.openstate == TVideoState.videoNull 
						||that.openstate == TVideoState.videoOpened
						||that.openstate == TVideoState.videoOpenTest)
				{
					if (that.openstate == TVideoState.videoOpenTest)
					{
					}
					that.openstate = TVideoState.videoOpened;
					that.testfailcount = 0;
				}
			}
			
			//打不开，不用再试了
			if (that.openstate == TVideoState.videoOpenFail)
			{
				isFinish = true;
				ErrorNo = -1;
				return false;
			}
			
			//测试状态, 隔3秒重试, 超过10次算打开失败
			if (that.openstate == TVideoState.videoOpenTest)
			{
				if (new Date().getTime() - that.lastopentime < 3000)
				{
					return false;
				}
				that.testfailcount++;
				if (that.testfailcount > 10)
					that.openstate = TVideoState.videoOpenFail;
			}
			
			System.out.println("[a] -----start video");
			
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return false;
			
			//第一次播放视频记录时间戳
			if (beginTimeTick == 0)
				beginTimeTick = new Date().getTime();

			{
				String file = that.file;
				// file2, when not empty, takes precedence over file.
				if (that.file2 != null && that.file2.length() > 0)
					file = that.file2;
				
	            String videoFile = McFileUtils.getMediaFile(file, mcvDir);
	            
	            File fp = new File(videoFile);
	            if (!fp.exists())
	            {
	            	System.out.println("-----file not exists:"+videoFile);
	            	
	            	ErrorNo = 107;
	            	that.openstate = TVideoState.videoOpenFail;
	            	
	            	//打开失败,退出时间模式
	            	if (ErrorNo != 0)
	            	{
		            	if (Mcv.this.InTimeMode() && MayTimeMode)
		            	{
		            		WaitPlayVideoNo = idx;
		            		MayTimeMode = false;
		            		System.out.println("Change Time mode !"+WaitPlayVideoNo);
		            	}
	            	}
	            	
	            	return false;
	            }
	            
	            videoview.isPlaying();
	            System.out.println("-----start video 0:"+videoFile);
				
				// Listeners are attached once per view; resetView clears the flag so that a new
				// view gets them again.
				if (!isInitEvent)
				{	
					isInitEvent = true;
					
		       		videoview.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
		       			@Override
		       			public void onCompletion(MediaPlayer mp) {
		       				System.out.println("d9: VIDEO COMPLETE!");
		       				m_lastPosition = videotime;
		       				isFinish = true;
		       			}
		       		});
		       		
		       		videoview.setOnErrorListener( new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							
							
							// curVideoNo is -1 while a start is in progress, so the queued index
							// is used instead.
							int videono = curVideoNo;
							if (videono < 0 && WaitPlayVideoNo >= 0)
								videono = WaitPlayVideoNo;
							
							if (videono >= 0)
							{
								McvSrcVideo that = (McvSrcVideo)videolist.get(videono);
								onVideoError(that, ErrorNo);
							}
							
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener.
							return true;
						}
					});
					
		       		videoview.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
		       			@Override
		       			public void onPrepared(MediaPlayer mp) {
		       				
		       				McVideoView videoview = (McVideoView) McvVideoBox.this.view;
		           			videoview.onPrepared(mp);
		           			
		           			//获取到视频的真实宽高
		           			if (lastVideoNo >= 0 && lastVideoNo < videolist.size())
		           			{
		           				McvSrcVideo that = (McvSrcVideo)videolist.get(lastVideoNo);
		           				that.videowidth = mp.getVideoWidth();
		           				that.videoheight = mp.getVideoHeight();
		           			}
		           			
		           			videotime = videoview.getDuration();
		           			
		           			if (m_mcnetMgr != null && m_mcnetMgr.IsInitOk() && m_params.rgbmode == 0 && m_IsStopCastMode == false)
		           			{
		           				m_mcnetMgr.mcnet_setcastmode(1);
		           			}
		           			else
		           			{
		           				if (m_mcnetMgr == null)
		           					System.out.println("d9:==== mcnet is null ");
		           				else if (!m_mcnetMgr.IsInitOk())
		           					System.out.println("d9:==== mcnet not init ");
		           				else
		           					System.out.println("d9:=========> not cast!! ");
		           			}
		           			
		           			//下面是设置播放时间
		           			m_lastSeekPos = 0;
		           			m_seekDeltaTime = 0;
		           			if (getOuter().InTimeMode() && MayTimeMode)
		           			{
    		           			curts.playstate = tps.Playing;
    		           			curts.begintick = ts.begintick + curts.timebegin;
    		           			
    		           			// A clip with no set length takes the length of the video.
    		           			if (curts.timelen == 0)
    		           				curts.timelen = videotime;
    		           			
    		           			//时间模式播放,计算时间
    		           			{
    		           				// Seeks to where the schedule says the clip should be, 200 ms
    		           				// early, and only if more than 1000 ms in. For example, now
    		           				// 15500 and begintick 10000 seek to 5300.
    		           				long pos = mcsvr.getCurTick() - curts.begintick;
    		           				pos -= 200;
    		           				if (pos > 1000)
    		           					videoview.seekTo((int) pos);
    		           			}
		           			}
		           			else if (startOffset != 0)
		           			{
		           				long pos = startOffset % videotime;
    		           			if (pos > 1000)
    		           				videoview.seekTo((int) pos);
    		           			
    		           			startOffset = 0;
		           			}
		       			}
		           		
		       		});

				}
	       		
				debugmem();
				try {
					curts = that.ts;
					m_lastOpenVideoTick = new Date().getTime();
					m_lastPosition = 0;
					m_checkPosState = 0;
					
					// isOpening stays set until an error occurs or the 3 s stale check in
					// StartVideoA clears it.
					that.isOpening = true;
					that.lastopentime = new Date().getTime();
					
					videoview.setVideoPath(videoFile);
					videoview.setVideo(videoFile);
					
					m_lastfile = videoFile;
					
					// The player gets the item volume times the global factor, for example 0.5 ×
					// 0.8 = 0.4. Only the item volume is kept, so refreshVolume can reapply a
					// changed factor.
					float vol = that.volume * m_params.fkVolume;
					
					videoview.SetVolume(vol, vol);
					curVolume = that.volume;
					
					videoview.start();
					
					m_lastSeekPos = 0;
					m_seekDeltaTime = 0;
				}
				catch (Exception e)
				{
					
					curts.playstate = tps.Error;
					
					System.out.println("++++++++++++++  start video error ! +++++++++++++");
					e.printStackTrace();
					
					onVideoError(that, 101);

					return false;
				}						
				
				System.out.println("-----start video :"+videoFile);
			}	
			
			return true;
		}
		
		
		@Override
		public void OnDrawThread(Canvas x, float xscale, float yscale)
		{
			if (this.IsPause)
				return;
		}
		
		@Override
		public void onResize()
		{
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView) this.view;
				
				videoview.setLayoutParams(Mcv.this.newAbsLayout(this.width, this.height, 
						this.left, this.top));
			}
			
		}
		
		final Mcv getOuter()
		{
			return Mcv.this;
		}
	};

	private static McvSoundBox m_musicbox = null;
}
