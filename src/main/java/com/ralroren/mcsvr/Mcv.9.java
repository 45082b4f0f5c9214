package com.ralroren.mcsvr;
import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.hisilicon.android.mediaplayer.HiMediaPlayer;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Mcv {
	public class McvTime {
		public tps playstate;
		public long timelen;
		public long timebegin;
		public long passcount;
		public long begintick;

		public McvTime() {
			playstate = tps.Null;
			timelen = 0;
			timebegin = 0;
			passcount = 0;
			begintick = 0;
		}

		/**
		 * playstate is not copied and keeps its current value.
		 */
		public void CopyFrom(McvTime t) {
			timelen = t.timelen;
			timebegin = t.timebegin;
			passcount = t.passcount;
			begintick = t.begintick;
		}
	}

	static class TTmpText {
		int top, left, width, height;
		int fontcolor, backcolor, bordercolor, borderwidth;
		String aniMode;
		float playtime;
		int drawmode, backmode;
		String txt;
		int alignx, aligny, wrap;
		int[] res;
		int tag;
		float fontsize;
		int speedLevel;

		int playCountAll;
		int playtimeAll;
	};

	static class TMcvTimer {
		String mcv;
		int state;
	};

	public enum TSrcType {
		src_txt, src_word, src_ppt, src_excel, src_img, src_video, src_web, src_sound
	}

	/**
	 * Base source with empty defaults: type text, no file, no sub items; subclasses override what
	 * they support.
	 */
	public class McvSrc {
		public float getzoom() {
			return zoom;
		}

		public float zoom;

		public int getSubCount() {
			return getSubCount(0);
		}

		public McvSrc getSubItem(int index) {
			return getSubItem(index, 0);
		}

		public TSrcType getSrcType() {
			return TSrcType.src_txt;
		}

		public boolean CopyFrom(McvSrc src, int mode) {
			return false;
		}

		public String getSrcFile() {
			return "";
		}

		public void setSrcFile(String s) {

		}

		public int getSubCount(int mode) {
			return 0;
		}

		public McvSrc getSubItem(int index, int mode) {
			return null;
		}
	}

	public interface OnUpdateListener {
		public abstract void onMcvUpdate(Mcv m, long begintick);
	}

	protected static TPlayParam m_params = new TPlayParam();
	private String mcvDir = "";

	public class McvSrcTv {
		public String datetype = null;
		public String begindate = null;
		public String begintime = null;
		public String endtime = null;
		public String enddate = null;
		public McvDateType datetype1 = McvDateType.dtNull;
		public java.util.Date begindate1 = null;
		public java.util.Date begintime1 = null;
		public java.util.Date enddate1 = null;
		public java.util.Date endtime1 = null;
		public java.util.Date checkDay = null;

		public int tag = 0;
		public boolean isUseDateType1 = false;

		public void RefreshDay() {
			if (this.datetype == null)
				return;
			java.util.Date today = new java.util.Date();
			if (this.checkDay != null) {
				// getDay() is the day of the week, so the parsed times are rebuilt once the
				// weekday changes, not on every call.
				if (today.getDay() == this.checkDay.getDay()) {
					return;
				}
			}
			this.checkDay = today;
			java.util.Calendar d = java.util.Calendar.getInstance();

			if (!isUseDateType1) {
				this.datetype1 = McvDateType.dtNull;
				if (this.datetype.equals("每天"))
					this.datetype1 = McvDateType.dtEveryday;
				else if (this.datetype.equals("周一至周五"))
					this.datetype1 = McvDateType.dtWeek15;
				else if (this.datetype.equals("周六"))
					this.datetype1 = McvDateType.dtWeek6;
				else if (this.datetype.equals("周日"))
					this.datetype1 = McvDateType.dtWeek7;
				else if (this.datetype.equals("周一"))
					this.datetype1 = McvDateType.dtWeek1;
				else if (this.datetype.equals("周二"))
					this.datetype1 = McvDateType.dtWeek2;
				else if (this.datetype.equals("周三"))
					this.datetype1 = McvDateType.dtWeek3;
				else if (this.datetype.equals("周四"))
					this.datetype1 = McvDateType.dtWeek4;
				else if (this.datetype.equals("周五"))
					this.datetype1 = McvDateType.dtWeek5;
				else if (this.datetype.equals("指定日期"))
					this.datetype1 = McvDateType.dtDate;
				else if (this.datetype.equals("起止日期")
						|| this.datetype.equals("指定日期段"))
					this.datetype1 = McvDateType.dtDateRange;
				else if (this.datetype.equals("起止时间"))
					this.datetype1 = McvDateType.dtTimeRange;
			}
			if (this.datetype1 == McvDateType.dtNull)
				return;

			try {
				if (this.datetype1 == McvDateType.dtDate) {
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
					this.begindate1 = simpl.parse(this.begindate);
				}
				if (this.datetype1 == McvDateType.dtDateRange) {
					if (this.enddate == null || this.enddate.length()==0)
						this.enddate = this.begindate;
					// The range is parsed only the first time; later refreshes keep these values
					// even if begindate or enddate change.
					if (this.begindate1 == null) {
						SimpleDateFormat simpl = new SimpleDateFormat(
								"yyyy-MM-dd");
						this.begindate1 = simpl.parse(this.begindate);
						this.enddate1 = simpl.parse(this.enddate);
						// One day is added so the end date counts in full: an end date D accepts
						// times up to midnight after D.
						this.enddate1 = new java.util.Date(this.enddate1.getTime() + 24 * 60 * 60* 1000);
					}
				}
				if (this.datetype1 == McvDateType.dtTimeRange) {
					if (this.enddate == null || this.enddate.length()==0)
						this.enddate = this.begindate;
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					this.begintime1 = simpl.parse(this.begindate + " "+ this.begintime);
					this.endtime1 = simpl.parse(this.enddate + " "+ this.endtime);
				} else {
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Fields are not zero-padded (month 3, day 5 gives "-3-5"), which the lenient
					// default parse still accepts.
					String sdate = String.format("%d-%d-%d", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1,d.get(Calendar.DAY_OF_MONTH));
					this.begintime1 = simpl.parse(sdate + " " + this.begintime);
					this.endtime1 = simpl.parse(sdate + " " + this.endtime);
				}
				// An end at or before the start is taken to mean the next day: begin 22:00:00 and
				// end 06:00:00 gives a window ending at 06:00 the following morning.
				if (this.endtime1.getTime() <= this.begintime1.getTime()) {
					this.endtime1 = new java.util.Date(this.endtime1.getTime()+ 24 * 60 * 60 * 1000);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// checkDay is already set, so a source that failed to parse stays off until the
				// weekday changes and a new parse is tried.
				this.datetype1 = McvDateType.dtNull;
			}
		}

		/**
		 * time and d are expected to describe the same instant; the date checks use one and the
		 * weekday check uses the other.
		 */
		public boolean checkTime(java.util.Date time, java.util.Calendar d) {
			this.RefreshDay();
			if (this.datetype1 == McvDateType.dtNull)
				return false;
			// Calendar numbers Sunday as 1 and Saturday as 7, so dtWeek1 (Monday) is 2 and
			// dtWeek15 rejects 1 and 7.
			int Day_Of_Week = d.get(Calendar.DAY_OF_WEEK);
			switch (this.datetype1) {
			case dtNull:
				return false;
			case dtDate:
				if (time.getYear() == this.begindate1.getYear()
						&& time.getMonth() == this.begindate1.getMonth()
						&& time.getDate() == this.begindate1.getDate()) {
				} else {
					return false;
				}
				break;
			case dtDateRange:
				if (time.getTime() >= this.begindate1.getTime()
						&& time.getTime() <= this.enddate1.getTime()) {
				} else {
					return false;
				}
				break;
			case dtTimeRange:
				break;
			case dtEveryday:
				break;
			case dtWeek1:
				if (Day_Of_Week != 2)
					return false;
				break;
			case dtWeek2:
				if (Day_Of_Week != 3)
					return false;
				break;
			case dtWeek3:
				if (Day_Of_Week != 4)
					return false;
				break;
			case dtWeek4:
				if (Day_Of_Week != 5)
					return false;
				break;
			case dtWeek5:
				if (Day_Of_Week != 6)
					return false;
				break;
			case dtWeek6:
				if (Day_Of_Week != 7)
					return false;
				break;
			case dtWeek7:
				if (Day_Of_Week != 1)
					return false;
				break;
			case dtWeek15:
				if (Day_Of_Week == 1 || Day_Of_Week == 7)
					return false;
				break;
			}
			// Every date type also has to fall inside the begintime1..endtime1 window; dtTimeRange
			// and dtEveryday are checked by this alone.
			if (time.getTime() < this.begintime1.getTime()
					|| time.getTime() > this.endtime1.getTime()) {
				return false;
			}
			return true;
		}

		public McvSrcTv() {

		}
	}

	class McvTvBox extends McvObj {
		List<McvSrcTv> srclist;

		public int id;
		public String Name;
		public String source;
		public int playmode;
		public boolean IsPlayEnd;
		public int playstate;
		private Context parent_context;
		private AbsoluteLayout parent_layout;
		private boolean isAddParent;
		private int bleft,bright,btop,bbottom;

		McvTvBox() {
			super();
			id = 0;
			Name = null;
			source = null;
			playmode = 1;
			IsPlayEnd = false;
			playstate = 0;
			parent_context = null;
			parent_layout = null;
			isAddParent = false;
			bleft=bright=btop=bbottom=0;
		}

		public void setParent(Context c, AbsoluteLayout l) {
			parent_context = c;
			parent_layout = l;
		}

		@Override
		public void release() {
			if (view == null)
				return;
			MyTvView v = (MyTvView) view;
			v.release();
			view=null;
		}

		@Override
		public void Update() {
			// In playmode 1 the schedule drives playback: it starts as soon as any source matches
			// the current time and stops as soon as none does. An empty srclist never starts it.
			if (this.playmode == 1) {
				java.util.Date time = new java.util.Date();
				java.util.Calendar d = java.util.Calendar.getInstance();

				boolean done = false;
				for (int j = 0; j < srclist.size(); j++) {
					if (srclist.get(j).checkTime(time, d)) {
						done = true;
						break;
					}
				}
				if (this.playstate == 0) {
					if (done) {
						DoStart();
					}
					return;
				} else if (this.playstate == 1) {
					if (!done) {
						Stop();
						MyTvView v = (MyTvView) view;
						return;
					}
				}
			}
			if (view == null)
				return;
			MyTvView v = (MyTvView) view;
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		@Override
		public void Start(long begintick) {
			// Only playmode 0 starts here; playmode 1 is started from Update.
			if (this.playmode == 0)
				DoStart();
		}

		/**
		 * playstate becomes 1 even if the view cannot be created; on failure view is reset to null
		 * so the next call tries again.
		 */
		public void DoStart() {
			this.IsPlayEnd = false;
			this.playstate = 1;
			MyTvView v = (MyTvView) this.view;
			// The view is created only once and only after setParent has supplied a layout.
			if (this.view == null && this.parent_layout != null) {
				try {
					v = new MyTvView(parent_context);
					this.view = v;
					v.setLayoutParams(newAbsLayout(width, height, left, top));
					v.setTag(parentPage);
					parent_layout.addView(v);
					this.setNeedRefeshOrder(true);
				} catch (Exception ex) {
					System.out.println("----------no TV !");
					ex.printStackTrace();
					this.view = null;
				}
			}
		}

		@Override
		public void Stop() {
			this.playstate = 0;
			MyTvView v = (MyTvView) this.view;
			if (v != null)
				v.Stop();
			this.IsPlayEnd = true;
		}

		@Override
		public void OnDrawThread(Canvas canvas, float fx, float fy) {
		}
	}

	public class McvSoundBox extends McvObj {
		public int id = 0;
		public String Name = null;
		public float playtime = 0;
		public List<McvSrcSound> soundlist = new ArrayList<McvSrcSound>();
		public float volume = 1.f;
		public int playmode = 0;
		public int steptime = 0;
		private long beginTick = 0;
		private int CurNo = -1;
		private boolean IsPlayEnd = false;
		public MediaPlayer mp0 = null;
		public HiMediaPlayer mp1 = null;
		private boolean isFinish = false;
		public int ErrorNo = 0;
		public boolean isInitEvent = false;
		public long finishBeginTick = 0;

		public McvSoundBox() {
			super();
		}

		@Override
		public int getSrcCount() {
			if (null == soundlist)
				return 0;
			return soundlist.size();
		}

		@Override
		public McvSrc getSrcItem(int index) {
			return soundlist.get(index);
		}

		@Override
		public int getCurSrcIndex() {
			return CurNo;
		}

		@Override
		public void release() {
			if (mp0 != null) {
				mp0.stop();
				mp0.release();
				mp0 = null;
			}
			if (mp1 != null) {
				mp1.stop();
				mp1.release();
				mp1 = null;
			}
			isInitEvent = false;
		}

		@Override
		public void Update() {
			// Any error stops the sequence from advancing until a later PlaySound resets ErrorNo.
			if (ErrorNo != 0)
				return;
			long now = new Date().getTime();
			boolean next = false;
			if (isFinish) {
				// wait the pause between two sounds before playing the next one
				if (steptime > 0 && now - finishBeginTick < steptime * 1000)
					return;
				isFinish = false;
				next = true;
			}
			if (next) {
				// IsPlayEnd is reported after the last item finishes, but the index wraps to 0 and
				// the list keeps looping.
				if (CurNo >= soundlist.size() - 1)
					IsPlayEnd = true;
				CurNo++;
				if (CurNo >= soundlist.size())
					CurNo = 0;
				PlaySound(CurNo);
			}
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		@Override
		public void Start(long begintick) {
			// A player has to be assigned to mp0 or mp1 before Start does anything.
			if (mp0 == null && mp1 == null)
				return;
			IsPlayEnd = false;
			CurNo = 0;
			PlaySound(CurNo);
		}

		@Override
		public void Stop() {
			if (mp0 != null)
				mp0.stop();
			if (mp1 != null)
				mp1.stop();
			IsPlayEnd = true;
		}

		@Override
		public void refreshVolume() {
			if (mp0 != null)
				mp0.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
			if (mp1 != null)
				mp1.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
		}

		void setFinish() {
			isFinish = true;
			finishBeginTick = new Date().getTime();
		}

		public void PlaySound(int index) {
			if (index >= 0 && index < soundlist.size()) {
				if (mp0 != null)
					PlaySound0(index);
				if (mp1 != null)
					PlaySound1(index);
			}
		}

		void PlaySound0(int index) {
			if (mp0 == null)
				return;
			String file = soundlist.get(index).file;
			if (file == null)
				return;
			// Error codes: 2 for a missing file, 1 for an exception thrown here, otherwise the
			// player's own error code.
			ErrorNo = 0;
			String mediaFile = McFileUtils.getMediaFile(file, Mcv.this.mcvDir);
			if (!McFileUtils.IsExists(mediaFile)) {
				ErrorNo = 2;
				return;
			}
			// The flag is shared with PlaySound1 and cleared only by release, so listeners are
			// attached once to whichever player gets here first.
			if (!isInitEvent) {
				isInitEvent = true;
				mp0.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						System.out.println("mp3 end");
						McvSoundBox.this.setFinish();
					}
				});
				mp0.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						McvSoundBox.this.ErrorNo = what;
						// Returning true tells MediaPlayer the error is handled, so the completion
						// listener is not called and the list does not advance.
						return true;
					}
				});
			}
			try {
				// reset returns the player to the idle state, which setDataSource requires when
				// the player is reused.
				mp0.reset();
				mp0.setDataSource(mediaFile);
				mp0.prepare();
				mp0.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
				mp0.start();
				// CurNo changes only on success here; PlaySound1 leaves it as the caller set it.
				CurNo = index;
			} catch (IllegalArgumentException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (SecurityException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IOException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			}
			if (ErrorNo != 0) {
				System.out.println("sound error! " + ErrorNo);
				IsPlayEnd = true;
			}
			// Stamped even when starting failed.
			beginTick = new Date().getTime();
		}

		void PlaySound1(int index) {
			if (mp1 == null)
				return;
			String file = soundlist.get(index).file;
			if (file == null)
				return;
			ErrorNo = 0;
			String mediaFile = McFileUtils.getMediaFile(file, Mcv.this.mcvDir);
			if (!McFileUtils.IsExists(mediaFile)) {
				ErrorNo = 2;
				return;
			}
			if (!isInitEvent) {
				isInitEvent = true;
				mp1.setOnCompletionListener(new HiMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(HiMediaPlayer player) {
						System.out.println("mp3 end");
						McvSoundBox.this.setFinish();
					}
				});
				mp1.setOnErrorListener(new HiMediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(HiMediaPlayer player, int what, int extra) {
						McvSoundBox.this.ErrorNo = what;
						return true;
					}
				});
			}
			try {
				mp1.reset();
				mp1.setDataSource(mediaFile);
				mp1.prepare();
				mp1.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
				mp1.start();
			} catch (IllegalArgumentException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (SecurityException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IOException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			}
			if (ErrorNo != 0) {
				System.out.println("sound error! " + ErrorNo);
				IsPlayEnd = true;
			}
			beginTick = new Date().getTime();
		}

		@Override
		public void Pause() {
			// A negative CurNo means nothing has been started since construction, Clear or removal
			// of the playing item.
			if (CurNo < 0)
				return;
			if (mp0 != null)
				mp0.pause();
			if (mp1 != null)
				mp1.pause();
		}

		@Override
		public void Resume() {
			if (CurNo < 0)
				return;
			if (mp0 != null)
				mp0.start();
			if (mp1 != null)
				mp1.start();
		}

		public void Clear() {
			Stop();
			if (soundlist != null)
				soundlist.clear();
			CurNo = -1;
		}

		public McvSrcSound AddMusic(String file) {
			McvSrcSound sound = new McvSrcSound();
			sound.file = file;
			if (soundlist == null)
				soundlist = new ArrayList<McvSrcSound>();
			soundlist.add(sound);
			return sound;
		}

		public void delMusic(int index) {
			if (index >= 0 && index < soundlist.size()) {
				// Removing the item that is playing stops playback and leaves no current item.
				if (index == CurNo) {
					Stop();
					CurNo = -1;
				}
				soundlist.remove(index);
			}
		}
	}

	class McvSrcSound extends McvSrc {
		String file = "";

		McvSrcSound() {
			super();
		}

		@Override
		public String getSrcFile() {
			return file;
		}

		@Override
		public void setSrcFile(String s) {
			this.file = s;
		}

		@Override
		public TSrcType getSrcType() {
			return TSrcType.src_sound;
		}
	}

	class McvCameraBox extends McvObj {
		public int id;
		public String Name;

		McvCameraBox() {
			super();
			id = 0;
			Name = null;
		}

		@Override
		public void Update() {
		}

		@Override
		public void Start(long begintick) {
			MyCameraView v = (MyCameraView) this.view;
			if (v != null) {
				v.startPreview();
			}
		}

		@Override
		public void Stop() {
			MyCameraView v = (MyCameraView) this.view;
			if (v != null) {
				v.stopPreview();
			}
		}
	}

	public enum McvDateType {
		dtNull, dtEveryday, dtWeek15, dtWeek6, dtWeek7, dtWeek1, dtWeek2, dtWeek3, dtWeek4, dtWeek5, dtDate, dtDateRange, dtTimeRange
	};

	public class McvNoticeBox extends McvImageBox {
		List<McvSrcNotice> noticelist;
		int curNoticeNo;
		boolean IsNoticePlayEnd;
		float movespeed;
		McVideoView videoView;
		private Context parent_context;
		private AbsoluteLayout parent_layout;
		WebView webview;
		long beginWebTick;
		McvTime imgts;
		
		
		public boolean m_hasChangePic;
		public boolean IsChangedSize;
		int m_lastPosition;
		long m_lastCheckPosTick;
		int m_checkPosState;
		
		long m_lastStopTick;
		
		private int videotime;
		private float curVolume;
		String m_lastfile;
		int m_startNoticeNo;
		boolean isFinishVideo;
		
		int ErrorNo;
		boolean isInitEvent;
		int m_lastSeekPos;
		int m_seekDeltaTime;
		
		public long startOffset;

		public McvNoticeBox() {
			super();
			noticelist = null;
			curNoticeNo = -1;
			IsNoticePlayEnd = false;
			movespeed = 1.f;
			videoView = null;
			parent_context = null;
			parent_layout = null;
			webview = null;
			beginWebTick = 0;
			imgts = new McvTime();
			m_hasChangePic=false;
			IsChangedSize=false;
			m_lastPosition=-1;
			m_lastCheckPosTick = 0;	
			m_checkPosState=0;
			
			m_lastStopTick=0;
			
			videotime=0;
			curVolume=1.0f;
			m_lastfile="";
			m_startNoticeNo=-1;
			isFinishVideo=false;
			ErrorNo = 0;
			isInitEvent=false;
			m_lastSeekPos = 0;
			m_seekDeltaTime = 0;	
			startOffset=0;
			
		}
		
		public void setParent(Context c, AbsoluteLayout l) {
			parent_context = c;
			parent_layout = l;
		}
        
		@Override
		public boolean CopyFrom(McvObj obj, int mode) {
			// Only boxes of the same objtype are copied; each source is copied into a new object,
			// so the lists share no items. noticelist must already exist, as the constructor
			// leaves it null.
			if (!obj.objtype.equals(objtype))
				return false;
			McvNoticeBox box = (McvNoticeBox)obj;
			noticelist.clear();
			for (int i = 0; i < box.noticelist.size(); i++) {
				McvSrcNotice t = box.noticelist.get(i);
				McvSrcNotice d = new McvSrcNotice();
				d.CopyFrom(t, mode);
				noticelist.add(d);
			}
			return true;
		}

		
		@Override
		public int getSrcCount() {
			if (null == noticelist)
				return 0;
			return noticelist.size();
		}

		@Override
		public McvSrc getSrcItem(int index) {
			if (index >= 0 && index < noticelist.size())
				return noticelist.get(index);
			return null;
		}

		@Override
		public int getCurSrcIndex() {
			return curNoticeNo;
		}
		public McvSrcNotice getCurSrc() {
			if (curNoticeNo >= 0 && curNoticeNo < noticelist.size())
				return noticelist.get(curNoticeNo);
			return null;
		}

		/**
		 * Returns -1 unless the current source is an image shown in an existing imageView; when
		 * the box is not played by itself, the inherited CurNo is returned instead of the view's
		 * picture number.
		 */
		public int getCurSubSrcIndex() {
			McvSrcNotice src = getCurSrc();
			if (null == src)
				return -1;
			if (src.srctype != TSrcType.src_img)
				return -1;
			if (null == imageView)
				return -1;
			if (this.IsPlayBySelf==false) return CurNo;
			return imageView.GetCurPicNo();
		}
	}
}
