package com.ralroren.mcsvr;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {
	public static IMcSvrActivity mcsvr = null;
	public int id = 0;
	public enum TVideoState {
		videoNull, videoOpened, videoOpenFail,videoOpenTest
	}
	public enum TSrcType {
		src_txt, src_word, src_ppt, src_excel, src_img, src_video, src_web,src_sound
	};
	public static int m_lxmode;
	protected static TPlayParam m_params = new TPlayParam();

	private String mcvDir = "";
	public IMcnetMgr m_mcnetMgr = null;
	public boolean m_IsStopCastMode = false;

	enum tps {
		Null, Playing, Stop, Error
	}
	public class McvTime {
		public tps playstate = tps.Null;
		public long timelen = 0;
		public long timebegin = 0;
		public long passcount = 0;
		public long begintick = 0;
		/**
		 * Copies timing only; playstate stays as it was.
		 */
		public void CopyFrom(McvTime src)
		{
			this.timelen = src.timelen;
			this.timebegin = src.timebegin;
			this.passcount = src.passcount;
			this.begintick = src.begintick;
		}
	}

	public McvTime ts = new McvTime();

	public class McvSrc {
		public float zoom;

		public int getSubCount() {
			return getSubCount(0);
		}

		public int getSubCount(int no) {
			return 0;
		}

		public McvSrc getSubItem(int n) {
			return getSubItem(n, 0);
		}

		public McvSrc getSubItem(int index, int no) {
			return null;
		}

		public float getzoom()
		{
			return zoom;
		}
		public TSrcType getSrcType() {
			return TSrcType.src_txt;
		}

		public boolean CopyFrom(McvSrc src, int player) {
			return false;
		}

		public String getSrcFile() {
			return "";
		}

		public void setSrcFile(String file) {
		}
	}

	public class McvSrcImage extends McvSrc {
		String file;
		McvTime ts = new McvTime();

		public String getSrcFile() {
			return this.file;
		}

		public void setSrcFile(String file) {
			this.file = file;
		}

		public TSrcType getSrcType() {
			return TSrcType.src_img;
		}

		/**
		 * Throws ClassCastException unless given an McvSrcImage.
		 */
		public boolean CopyFrom(McvSrc mcvSrc, int parent_id) {
			file = ((McvSrcImage) mcvSrc).file;
			return true;
		}
	}

	public class McvSrcNotice extends McvSrc {
		public String file = null;
		public int imgcount = 0;
		public String fmt = "png";
		public ImageAni.AniMode animode = ImageAni.AniMode.aniNull;
		public float playtime = 5;
		public int backcolor = 0xff000000;
		public int backmode = 2;
		public TSrcType srctype = TSrcType.src_txt;
		public int speedLevel = 2;
		public TVideoState openstate = TVideoState.videoNull;
		public String file2 = null;
		public float volume = 1.0f;
		public int type2 = 0;
		public List<McvSrcImage> imglist;
		public McvTime ts = new McvTime();
		public int packcount = 0;
		public int srcw = 0;
		public int srch = 0;

		public String getSrcFile() {
			return this.file;
		}

		public void setSrcFile(String file) {
			this.file = file;
		}

		/**
		 * Only sub-list 0 exists; any other number yields 0.
		 */
		public int getSubCount(int no) {
			if(no==0) {
				if (this.imglist == null)
					return 0;
				return this.imglist.size();
			}
			return 0;
		}

		public McvSrc getSubItem(int n,int no) {
			if(no==0) {
				if (this.imglist == null)
					return null;
				return this.imglist.get(n);
			}
			return null;
		}

		public TSrcType getSrcType() {
			return this.srctype;
		}

		/**
		 * Creates the list lazily and resets imgcount, but does not add the returned image; the
		 * caller must.
		 */
		public McvSrcImage newSrcImage() {
			if (this.imglist == null) {
				this.imglist = new ArrayList<McvSrcImage>();
				this.imgcount = 0;
			}
			return new McvSrcImage();
		}

		/**
		 * Deep-copies the image list; a null source list leaves the current list unchanged.
		 * packcount, srcw, srch and openstate are not copied, and the result is always false.
		 * Throws ClassCastException unless given an McvSrcNotice.
		 */
		public boolean CopyFrom(McvSrc mcvSrc, int parent_id) {
			McvSrcNotice mcvsrc = (McvSrcNotice) mcvSrc;
			this.file = mcvsrc.file;
			this.fmt = mcvsrc.fmt;
			this.animode = mcvsrc.animode;
			this.playtime = mcvsrc.playtime;
			this.backcolor = mcvsrc.backcolor;
			this.backmode = mcvsrc.backmode;
			this.srctype = mcvsrc.srctype;
			this.speedLevel = mcvsrc.speedLevel;
			this.file2 = mcvsrc.file2;
			this.volume = mcvsrc.volume;
			this.imgcount = mcvsrc.imgcount;
			if (mcvsrc.imglist != null) {
				imglist = new ArrayList<McvSrcImage>();
				imglist.clear();
				for (int i = 0; i < mcvsrc.imglist.size(); i++) {
					McvSrcImage pic = new McvSrcImage();
					pic.CopyFrom(mcvsrc.imglist.get(i), parent_id);
					imglist.add(pic);
				}
			}
			this.type2 = mcvsrc.type2;
			this.ts.CopyFrom(mcvsrc.ts);
			return false;
		}

	}

	public class McvNoticeBox extends McvImageBox {
		List<McvSrcNotice> noticelist = null;

		int curNoticeNo = -1;
		McVideoView videoView = null;
		private Context parent_context = null;
		private AbsoluteLayout parent_layout = null;
		WebView webview = null;
		long beginWebTick = 0;
		int m_lastPosition = -1;
		int m_checkPosState = 0;
		private int videotime = 0;
		private float curVolume = 1.0f;
		String m_lastfile = "";
		boolean isFinishVideo = false;
		int ErrorNo = 0;
		boolean isInitEvent = false;
		int m_lastSeekPos = 0;
		int m_seekDeltaTime = 0;
		public long startOffset=0; //记录开始偏移值

		/**
		 * Hides and pauses the view but keeps it for reuse by StartWeb, which resumes timers.
		 * pauseTimers affects every WebView in the process.
		 */
		void closeWeb() {
			if (webview == null)
				return;
			webview.setVisibility(4);
			webview.pauseTimers();
			webview.removeAllViews();
		}

		public Bitmap getVideoShot()
		{
			if(videoView==null) return null;
			return videoView.getShot();
		}

		boolean StartVideo(McvSrcNotice src) {
			if (src.srctype != TSrcType.src_video)
				return false;
			if (videoView == null) {
				if (parent_context == null)
					return false;
				McVideoView view = null;
				if(Mcv.m_lxmode==1)
				{
					view = new McVideoView_Texture(parent_context);
				}else {
					view = new McVideoView_Default(parent_context);
				}
				isInitEvent = false;
				videoView = view;
				view.setId(id);
				view.SetAutoFit(false); //不要自动调整视频大小
				// Mode 1 uses a texture view rotated by -45 degrees, so its position is converted
				// first.
				if(Mcv.m_lxmode==1){
					int l = (int)getLxModeLeft(left,top);
					int t = (int)getLxModeTop(left,top);

					view.setLayoutParams(newAbsLayout(width, height, l, t));
					view.setRotation(-45);
				}else {
					view.setLayoutParams(newAbsLayout(width, height, left, top));
				}
				view.setTag(parentPage);
				parent_layout.addView(view.getView());
				view.setMinimumWidth(width);
				view.setMinimumHeight(height);
				view.setVisibility(View.VISIBLE);
			}
			isFinishVideo = false;
			ErrorNo = 0;
			// A source that failed once is never reopened; ErrorNo -1 marks this skip and the item
			// counts as finished.
			if (src.openstate == TVideoState.videoOpenFail) // 如果上次打开失败了,这次就不再打开了
			{
				isFinishVideo=true;
				ErrorNo = -1;
				return false;
			}
			System.out.println("[a] -----start video");
			if (videoView == null)
				return false;
			beginTick = new Date().getTime();
			// A non-empty file2 takes precedence over file.
			String srcfile = ((src.file2 != null)&&(src.file2.length()>0))?src.file2:src.file;
			String file = McFileUtils.getMediaFile(srcfile, mcvDir);
			File fs = new File (file);
			if(!fs.exists())
			{
				System.out.println("-----file not exists:"+file);
				// 107 marks a missing file, distinct from 101 set when opening throws.
				ErrorNo = 107;
				return false;
			}
							
			
			videoView.isPlaying();
			System.out.println("-----start video 0:" + file);
			// Listeners are attached once per view; isInitEvent is reset only when a new view is
			// created.
			if (!isInitEvent) {
				isInitEvent = true;
				setNeedRefeshOrder(true);
				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								m_lastPosition = videotime;
								isFinishVideo = true;
								IsPlayEnd = true;
								System.out
										.println("========================= video complete =======================");
							}
						});

				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						ErrorNo = what;
						// Marks the current notice failed so the next StartVideo skips it.
						McvSrcNotice curnotice = noticelist.get(curNoticeNo);
						if (curnotice != null)
							curnotice.openstate = TVideoState.videoOpenFail;
						System.out.println("video error ! " + ErrorNo);
						return true;
					}
				});

				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer arg0) {
								videoView.onPrepared(arg0);
								McvSrcNotice curNotice = getCurSrc();
								if(curNotice!=null)
								{
									curNotice.srcw = arg0.getVideoWidth();
									curNotice.srch = arg0.getVideoHeight();
								}
								videotime = videoView.getDuration();
								if(m_mcnetMgr!=null && m_mcnetMgr.IsInitOk()&& m_params.rgbmode==0 && !m_IsStopCastMode)
								{
									m_mcnetMgr.mcnet_setcastmode(1);
								}
								if(Mcv.this.InTimeMode())
								{
									curts.playstate = tps.Playing;
									// Item start is the start tick plus this item's timebegin
									// offset.
									curts.begintick = ts.begintick + curts.timebegin;
									// A timelen of 0 means the item runs for the full video
									// duration.
									if(curts.timelen==0) {
										curts.timelen =  videotime;
									}
									// Lateness against the shared clock, less 200 ms of lead; e.g.
									// begintick 10000 at tick 13500 gives 3300, so playback seeks
									// to 3300. Seeking happens only when more than 1000 ms late.
									long pass = mcsvr.getCurTick()-curts.begintick-200;
									if (pass > 1000) { //从中间开始执行(往前偏移一些)
										videoView.seekTo((int)pass );
									}
								}else{
									if(startOffset!=0){ //事先定好一个时间,播放时跳过去
										// Wraps a preset offset into the clip length, e.g.
										// startOffset 125000 with videotime 60000 jumps to 5000;
										// offsets of 1000 ms or less are not sought, and the
										// offset is cleared so it applies once.
										long jumpto = startOffset%videotime; //避免越过时间
										if (jumpto > 1000) {
											videoView.seekTo((int)jumpto );
										}
										startOffset=0; //复位
									}
								}
							}
						});
			}
			try {
				m_lastPosition = 0;
				m_checkPosState = 0;
				IsPlayEnd = false;
				m_lastfile = file;
				videoView.setVideoPath(file);
				videoView.setVideo(file);

				curVolume = src.volume;
				// Effective volume is the global level times the source level, e.g. 0.8 * 0.5 =
				// 0.4.
				videoView.SetVolume(m_params.fkVolume*src.volume, m_params.fkVolume*src.volume);

				videoView.start();
				// The duration may not be known yet; onPrepared reads it again.
				videotime = videoView.getDuration();
				m_lastSeekPos = 0;
				m_seekDeltaTime = 0;
			} catch (Exception e) {
				if (src != null)
					src.openstate = TVideoState.videoOpenFail;
				System.out.println("++++++++++++++  start video error ! +++++++++++++");
				e.printStackTrace();
				ErrorNo = 101;
				return false;
			}
			System.out.println("-----start video :" + file);

			return true;
		}

		boolean StartWeb(McvSrcNotice src) {
			if (src.srctype != TSrcType.src_web)
				return false;
			if (webview == null) {
				if (parent_context == null)
					return false;
				WebView view = new WebView(parent_context);

				webview = view;
				view.setId(id);
				view.setLayoutParams(newAbsLayout(width, height, left, top));
				view.setTag(parentPage);
				parent_layout.addView(view);
				view.setMinimumWidth(width);
				view.setMinimumHeight(height);
				
				WebViewClient wvc = new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Keeps followed links inside this WebView.
						view.loadUrl(url);
						return true;  
					}
					
				};
				webview.setWebViewClient(wvc);
			}
			IsPlayEnd = false;
			beginWebTick = new Date().getTime();
			webview.setVisibility(View.VISIBLE);

				webview.resumeTimers();
				WebSettings settings = webview.getSettings();
				webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			settings.setJavaScriptEnabled(true);
			// File access is enabled only for local page directories (type2 1) and is switched off
			// again for remote URLs.
			settings.setAllowFileAccess(src.type2 == 1);

			if (src.type2 == 1) // 本地网页目录
			{
				String file = McFileUtils.getMediaFile(src.file, mcvDir);
				if (McFileUtils.IsExists(file)) {
					webview.loadUrl("file://" + file);
				} else
					webview.clearView();
			} else {
				String url = src.file;
				// 没有协议头时补上http://
				int pos = url.indexOf(':');
				if ((pos < 0) || (pos > 10)) {
					url = "http://"+url;
				}
				webview.loadUrl(url);
			}
			return true;
		}

		@Override
		void onSetTimeBegin() {

		}
	}
}
