package com.ralroren.mcsvr;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.hisilicon.android.mediaplayer.HiMediaPlayer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {
	protected static TPlayParam m_params = new TPlayParam();

	public static IMcSvrActivity mcsvr;
	public int ScreenWidth  = 0;
	public int ScreenHeight = 0;
	public List<McvPage> PageList = new ArrayList<McvPage>();

	public long beginPlayTick = 0;
	public enum TPlayTimeMode {pmNormal, pmTimeLen, pmGlobal,pmPopup};//四种模式 
	public enum TPopState     {ppClosed, ppOpened,  ppNeedOpen ,ppNeedClose}; 

	public McvTime ts = new McvTime();
	public long timerBeginTick=0;//时间模式下,开始播放时间
	public boolean IsTmpPlay=false;//是不是临时播放
	public boolean IsDelayStart=false;//是不是延迟播放
	public int     CurPageNo = -1;
	public int     BeforePopupNo = -1;//弹出前播放的页面
	
	private Context mainContext=null;
	private AbsoluteLayout mainLayout = null;
	public AbsoluteLayout globalLayout = null;
	
	public static MySurfaceView m_topSurface;
	private DrawThread drawThread=null;
	public boolean m_IsPause =false;//是否暂停播放
	public boolean m_isDelayPause=false;//是否一条节目播放结束后才暂停播放
	
	private static McvSoundBox m_musicbox = null;

	public McvTextBox m_tmpTxtObj = null;
	public int m_tmpTxtPlayTime = 300; //显示5分钟
	
	OnUpdateListener m_OnUpdateListener = null;
	public IMcnetMgr m_mcnetMgr = null;
	private int		 m_checkSettingState = 0;
	public boolean   m_isNeedTopLayer = false;
	private int		 m_isNeedRefreshOrder = 0;
	private long 	 m_isNeedRefreshOrderTick = 0;
	public static   int     m_lxmode=0; //led专用演示
	int debug =0 ;
	public boolean m_IsStopCastMode = false;
	public String m_checkSettingError = "";
	private boolean IsGlobalPage = false;
	
	public interface OnUpdateListener {
		public void onMcvUpdate(Mcv mcv, long passTimeMs);
	}

	class McvCameraBox extends McvObj {
		public int id = 0;
		public String Name = null;

		@Override
		public void Start(long tick) {
			MyCameraView cameraview = (MyCameraView) this.view;
			if (cameraview != null) {
				cameraview.startPreview();
			}
		}

		@Override
		public void Stop() {
			MyCameraView cameraview = (MyCameraView) this.view;
			if (cameraview != null) {
				cameraview.stopPreview();
			}
		}

		@Override
		public void Update() {
		}
	}

	public void setOnUpdateListener(OnUpdateListener l) {
		m_OnUpdateListener = l;
	}
	public static String m_lang="";//系统语言
	public static String en2(String zh,String en){
		// A null, empty or "cn" language selects the Chinese text.
		if(m_lang==null||m_lang.length()==0||m_lang.equals("cn"))
			return zh;
			else return en;
	}
	public 	boolean checkSetting() {
		m_checkSettingState = 1;
		// 900*1024 = 921,600 pixels. For example, 1920x1080 = 2,073,600 exceeds the limit, while
		// 1280x720 = 921,600 does not. The error applies only with rgbmode 0, video present and a
		// nonzero mcnet mode.
		if (ScreenWidth * ScreenHeight > 900*1024
				|| m_params.clientScreenWidth * m_params.clientScreenHeight > 900*1024) {
			if (m_params.rgbmode == 0) { // 是不是DVI模式
				if (IsHasVideo()) {
					if(m_mcnetMgr != null && m_mcnetMgr.get_mcnetMode() != 0) { //千兆模式
						int width=ScreenWidth;
						int height=ScreenHeight;
						// The reported size is this screen's when it is over the limit, otherwise
						// the client screen's.
						if(ScreenWidth * ScreenHeight <= 900*1024){
							width=m_params.clientScreenWidth  ;
							height=m_params.clientScreenHeight;
						}
						m_checkSettingError = String.format(en2("画面太大,千兆模式不支持[%dx%d]\n请修改设置为DVI模式!","Screen too big,[%dx%d],\nchange setting to DVI Mode!"), width,height);
						m_checkSettingState = -1;
						m_IsStopCastMode = true;
						return false;
					}
				}
			}
		}
		m_checkSettingError = "";
		return true;
	}
	public String getCheckSettingError() {
		return m_checkSettingError;
	}
	public void Update() {
        CheckUnlockScreen(500);
		// State 1 waits 800 ms from m_isNeedRefreshOrderTick before the top surface is re-added.
		// RefreshOrder sets the state back to 0.
		if(m_isNeedRefreshOrder==1&&((new Date()).getTime()-m_isNeedRefreshOrderTick)>800)
		{	m_isNeedRefreshOrder=2;
			RefreshOrder();
		}
		if (InTimeMode()) //定时播放
        {	
         	long t = mcsvr.getCurTick();
		     // A delayed start does nothing else until the tick passes timerBeginTick.
		     if(IsDelayStart){//是不是延时播，定点播放
		    	if (t > timerBeginTick) {
		    		Start();
		    	}
		    	return;
		     }
        	if(IsTmpPlay){//是不是临时播，如果有到开始播放时间，就换成定时播放
        		// A temporary play is replaced by the schedule once within 1000 ms of
        		// timerBeginTick.
        		if(t+1000>timerBeginTick){
        			Stop();
        			Start();
        			return;
        		}
        	}
        	// 3600*1000*24 + 10000 = 86,410,000 ms, one day plus ten seconds. After that long
        	// since timerBeginTick, the whole schedule is restarted.
        	if (t - timerBeginTick > 3600*1000*24 + 10000) {
				Stop();
				Start();
				return;
			}
		}
 
		
		if(m_IsPause)return ;
		
		if (m_OnUpdateListener != null) {
			long curTick = (new Date()).getTime();
			// The listener fires only after more than 500 ms have passed, so passTimeMs is
			// normally 501 to 1000. A gap of over 1000 ms either way is counted as 0. The first
			// call only records the tick and resets m_totalPlayTimeMs.
			long passms=0;
			if(m_OnUpdateLastTick==0)
			{
				m_totalPlayTimeMs=0;
				m_OnUpdateLastTick=curTick;
			}else{
				passms=curTick-m_OnUpdateLastTick;
				if(passms>1000||passms<-1000)
					passms=0;
			}
			if(passms>500)
			{
				m_OnUpdateListener.onMcvUpdate(this,passms);
				m_OnUpdateLastTick=curTick;
			}

		}
		if (m_musicbox != null) {
			m_musicbox.Update();
		}
		//Global
		if(globalLayout.getVisibility()==View.VISIBLE)
		for (int i=0;i<PageList.size();i++) {
			if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmGlobal) {
				PageList.get(i).Update();
			}
		}
		
		if (m_tmpTxtObj != null) {
			m_tmpTxtObj.Update();
			// m_tmpTxtPlayTime is in seconds, so 300 means 300,000 ms. Zero or less disables the
			// expiry. beginPlayTick 0 means the text has not started yet.
			if (m_tmpTxtPlayTime > 0 && m_tmpTxtObj.beginPlayTick != 0 && (((new Date()).getTime() - m_tmpTxtObj.beginPlayTick) > m_tmpTxtPlayTime * 1000)) {
				clearTmpMcvText();
			}
		}
		
		// Stays true only when no opaque popup is open and none was opened on this pass. Otherwise
		// the standard page below is not updated or advanced.
		boolean isOpenPopup = true;
		//POPUP Page
		for (int i=0;i<PageList.size();i++) {
			if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmPopup) {
				McvPage pop=PageList.get(i);
				if(pop.playstate==TPopState.ppOpened&&pop.transparent==false)
					isOpenPopup=false;
				pop.Update();
				if(pop.playstate==TPopState.ppNeedOpen){	
					popupPage(pop,i);
					isOpenPopup=false;
					
				}
				if(pop.playstate==TPopState.ppNeedClose){
					popdownPage(pop);
				}
				
				
			}
		}
		
		if(isOpenPopup==false)
		return;
		
		McvPage curpage;
		boolean needtoNext = false;		
		
        if (CurPageNo >= 0) {
			curpage = PageList.get(CurPageNo);
			if (curpage.IsStdPage()) {
				curpage.Update();
				needtoNext = curpage.IsPlayEnd();
			} else
				needtoNext = false;
		} else
			needtoNext = true;
	
        if(m_isNeedRefreshOrder==2){
         RefreshOrder();
        }
	
	    //mcvTime
        boolean timeInterrupt = false;
        if (InTimeMode()) {
			// begintick moves forward by exactly timelen instead of jumping to now, so the slots
			// stay on a fixed grid. For example, with begintick 0 and timelen 60000, a check at
			// 60300 sets begintick to 60000, not 60300.
			if (mcsvr.getCurTick() - ts.begintick >= ts.timelen) {
				ts.passcount += 1;
				ts.begintick += ts.timelen;
				needtoNext = true;
				timeInterrupt = true;
			}
		}
    	if (IsInEdit())
			needtoNext = false;
	
		if (!needtoNext)
			return;
		int oldPageNo = CurPageNo;

		int pgcnt = PageList.size();
	
		if (pgcnt == 0)
			return;
		
		// With a single standard page in time mode, the page keeps playing until its slot expires.
		// Otherwise each pass counts as a program end. onMcvEnd may empty PageList, which is why
		// the size is checked again.
		if (pgcnt == 1 && PageList.get(0).IsStdPage()) {
			if (InTimeMode() && (CurPageNo >= 0) && !timeInterrupt) { return; }
			CurPageNo = 0; 
			onMcvEnd();
			if (PageList.size()==0)
				return;
		} else {
			int pageno = FindStdPage(CurPageNo + 1, false);
			// A negative result is treated as the end of the list. onMcvEnd runs only outside time
			// mode or after a slot expiry, and only if a search from index 0 still finds a page.
			if (pageno < 0) { //没有多余页面
				if (InTimeMode() && !timeInterrupt)
					return;
				else //如果有多于页面
					if (FindStdPage(0, false) >= 0)//有非全局页面 
						onMcvEnd();
				if (PageList.size()==0)
					return;
			}

			pageno = FindStdPage(CurPageNo + 1, true);
			if (pageno != CurPageNo) {
				if (CurPageNo >= 0) {
					curpage = PageList.get(CurPageNo);
					if (curpage.IsStdPage()) {
						// The screen is locked while the old page is torn down.
						// CheckUnlockScreen(500) at the top of a later Update releases it once 500
						// ms have passed.
						LockScreen();
						curpage.Stop();
						curpage.release();
					}
				}
				CurPageNo = pageno;
				pageno=CurPageNo;
				if(pageno>=0)
				{ 
				CreatePage(mainContext, mainLayout, pageno); //创建新页
				
				}
			} else if (CurPageNo == -1)
				return;
			else
				curpage = PageList.get(CurPageNo);
		}//end那一个else
		
		int newpageno=CurPageNo;
		
		// A page is started only when the page number changed. When the same page is chosen again,
		// as with a single page, it is not restarted here.
		if (newpageno >= 0 && newpageno != oldPageNo) {
			curpage = PageList.get(newpageno);
		    curpage.Start(0);
		    if(IsGlobalPage)
		    RefreshGobalPage();
		    RefreshPopupOrder();
		}
	}
	
	
	public long m_OnUpdateLastTick = 0;
	public long m_totalPlayTimeMs = 0;


	 public void removeAllView(AbsoluteLayout layout)
	 {
	  if(layout==globalLayout)
		  debug=1;
	  if(layout==mainLayout)
		  debug=2;
	  synchronized(this) {
		boolean	isPopPage=false;
		 for (int i=0;i< PageList.size();i++) 
		  {
		   McvPage page=PageList.get(i);
		   if(page.PlayTimeMode==TPlayTimeMode.pmPopup&&page.playstate==TPopState.ppOpened)
		   {
		    isPopPage=true;
		    break;
		   }
		  }
		 // With no popup open, the whole layout is cleared. Otherwise only views of pages that are
		 // neither global nor open popups are removed, so open popups stay visible.
		 if(isPopPage==false){
			  removeAllViews(layout);  
			  return;
		 }
		 
		 for (int i=0;i< PageList.size();i++) 
		  {
		   McvPage page=PageList.get(i);
		   if(page.PlayTimeMode==TPlayTimeMode.pmGlobal||
		    (page.PlayTimeMode==TPlayTimeMode.pmPopup&&page.playstate==TPopState.ppOpened))
		    continue;
		   else
		    page.removeCurPageView();
		  }
		 
	  }
	 }

	public void CreatePage(Context context, AbsoluteLayout layout, int pageno) {
		if(PageList.isEmpty())
			return;
		// An index past the end wraps to page 0. A negative index creates nothing.
		if(pageno>= PageList.size())
			pageno=0;
		if (pageno < 0) {
			return;
		}
		McvPage page = PageList.get(pageno);
		page.parent_context = context;
		page.parent_layout = layout;
		// The layout is not cleared for the global layout, for global pages, or for transparent
		// popups, so their views are drawn over what is already shown.
		if (layout != globalLayout)
		{
			if(page.PlayTimeMode==TPlayTimeMode.pmPopup)
			{
				if(page.transparent==false)
				  removeAllView(layout);
			}
			else
			    if(page.PlayTimeMode!=TPlayTimeMode.pmGlobal)
				  removeAllView(layout);
		}
		
		if (page.objlist == null) {
			return;
		}

		for (int i = 0; i < page.objlist.size(); i++) {
			McvObj obj = page.objlist.get(i);
			if ("McVideoBox".equals(obj.objtype)) {
				McvVideoBox vbox = (McvVideoBox) obj;
				McVideoView vw;
				if(m_lxmode==1)
					vw = new McVideoView_Texture(context);
				else
					vw = new McVideoView_Default(context);
				obj.view = vw;

				obj.resetView();
		
				vw.SetAutoFit(false);
                // In mode 1 the video position is recomputed and the view is rotated by -45
                // degrees.
                if(m_lxmode==1)//led专用
                {
                	int lf=(int)getLxModeLeft(vbox.left, vbox.top);
                	int tp=(int)getLxModeTop (vbox.left, vbox.top);
             	    vw.setLayoutParams(newAbsLayout(vbox.width, vbox.height,lf,tp));
                    vw.setRotation(-45f);
                }
          	    else
          	      vw.setLayoutParams(newAbsLayout(vbox.width, vbox.height,vbox.left, vbox.top));
                  vw.setTag(page);
				 
				 layout.addView(vw.getView());
			     vw.setMinimumWidth(vbox.width);
			  	 vw.setMinimumHeight(vbox.height);
				 
		        
			} else if ("McTextBox".equals(obj.objtype) || "McInfoBox".equals(obj.objtype) ) {
				McvTextBox mcTxt = (McvTextBox) obj;
				initTextBox(page,mcTxt);
				
			}else if ("McImageBox".equals(obj.objtype) ) { 
				initImageBox(page,(McvImageBox)obj);
				
			}else if ("McNoticeBox".equals(obj.objtype) ) { 
				initNoticeBox(page,(McvNoticeBox)obj);
			}else if ("McCameraBox".equals(obj.objtype) ) {
				McvCameraBox camerabox = (McvCameraBox) obj;
				MyCameraView cameraview = new MyCameraView(context);
				obj.view = cameraview;
				obj.resetView();
				
				cameraview.setBorderWidth(obj.borderWidth);
				cameraview.setBorderColor(obj.borderColor);
			    AbsoluteLayout.LayoutParams params = newAbsLayout(camerabox.width, camerabox.height,camerabox.left, camerabox.top);
			  
			    cameraview.setLayoutParams(params);
				cameraview.setLayoutParams(params);
				cameraview.setTag(page);
			    layout.addView(cameraview);
			} else if ("McSoundBox".equals(obj.objtype)) {
				McvSoundBox sbox = (McvSoundBox) obj;
                obj.view = null;
				obj.resetView();
				// HiMediaPlayer is used only when mc100type is 0 and not in edit mode. In every
				// other case a standard MediaPlayer is created.
				if((m_params.mc100type == 0) && (m_params.IsInEdit == false))
                   sbox.mp1  = new HiMediaPlayer();
				else 
					sbox.mp0=new MediaPlayer();
			} else if ("McTvBox".equals(obj.objtype)) {
				McvTvBox sbox = (McvTvBox) obj;
				obj.view = null;
				obj.resetView();
				sbox.setParent(context, layout);
			}
			

		}
		// Runs after every object's view exists, so the ordering covers all of them.
		page.refreshViewOrder(null);
	}

	public static void initTextBox(McvPage page,McvTextBox mcTxt) {
		if (mcTxt.drawmode == 0) {
			MyTextView view = new MyTextView(mcTxt);
			mcTxt.textView = view;
			mcTxt.view = null;
			mcTxt.resetView();
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setTextColor(mcTxt.fontcolor);
			view.setTextSize(mcTxt.getTrueSize());
			view.setWrap(mcTxt.wrap == 1);
			mcTxt.RefreshAlign();
			if (mcTxt.backmode == 0) {
				view.setBackgroundColor(0);
			} else if (mcTxt.backmode == 0 || mcTxt.backcolor == 0) {

			} else {
				view.setBackgroundColor(mcTxt.backcolor);
			}

			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
			view.setTag(page);

		}
		if (mcTxt.drawmode == 1) { // 图片模式
			
			MyImageView view = new MyImageView(mcTxt);
			mcTxt.view = null;
			mcTxt.imgview = view;
			mcTxt.resetView();
			// Background modes 0 and 3 or above are transparent. A nonzero backcolor is used as
			// the fill, and the border takes its alpha. For example, backcolor 0x80FFFFFF with
			// border 0xFF0000FF gives border 0x800000FF.
			if (mcTxt.backmode == 0 || mcTxt.backmode >= 3) {
				view.setBackgroundColor(0);
			} else {
				if (mcTxt.backmode == 0 || mcTxt.backcolor == 0) {

				} else {
					view.setBackgroundColor(mcTxt.backcolor);
					mcTxt.borderColor=Color.argb(Color.alpha(mcTxt.backcolor),
							Color.red(mcTxt.borderColor),
							Color.green(mcTxt.borderColor), 
							Color.blue(mcTxt.borderColor));
				}
			}
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);

			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(page);
		}
	}
	public static void initImageBox(McvPage page,McvImageBox mcTxt) {
			MyImageView view = new MyImageView(mcTxt);
			mcTxt.imageView= view;
			mcTxt.view = null;
			mcTxt.resetView();
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setBackgroundColor(page.backcolor);
			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
			view.setScaleType(getScaleType(mcTxt.scaletype));
			view.setTag(page);
	}
	

	public static final int CENTER_INSIDE = 0;//缩放宽与高等比例居中显示
	public static final int FIT_XY = 1;//full
	public static void initNoticeBox(McvPage page,McvNoticeBox mcTxt) {
		MyImageView view = new MyImageView(mcTxt);
		mcTxt.imageView= view;
		mcTxt.view = null;
		mcTxt.resetView();
		view.setBorderWidth(mcTxt.borderWidth);
		view.setBorderColor(mcTxt.borderColor);
		view.setBackgroundColor(page.backcolor);
		view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
		mcTxt.setParent(page.parent_context, page.parent_layout);
		if(mcTxt.scaletype==1)
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		else view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
		view.setTag(page);
}

	
	public McvPage GetCurPage() {
		if (CurPageNo >= 0 && CurPageNo < PageList.size()) {
		   return PageList.get(CurPageNo);
		} else
		   return null;
	}

	public McvPage NewPage() {
		McvPage m = null;
		m = new McvPage();
		m.backcolor=0xff000000;
		m.parent_context = mainContext;
		m.parent_layout = mainLayout;
		PageList.add(m);
		return m;
	}

	public int GetPageCount() {
		if (PageList != null)
			return PageList.size();
		else
			return 0;
	}

 /**
 * 获取期望帧率
 * @return 帧间隔时间(毫秒)
 */
 public int getFpsMs()
 {
 	if (drawThread == null) {
 		// Without a draw thread the interval defaults to 50 ms, which is 20 frames per second.
 		return 50;
	}
 	return drawThread.getInterval();
 }
	public  synchronized void  RefreshOrder()
	{
		   m_isNeedRefreshOrder=0;

		   if(m_topSurface!=null)
		   {
			   // Removing and re-adding makes the surface the last child, so it is drawn above the
			   // other views in mainLayout.
			   mainLayout.removeView(m_topSurface);
			   mainLayout.addView(m_topSurface);
		   }
	}
	public boolean ShowPage(int pgno) {
		if (PageList == null)
			return false;

		// An out-of-range number returns false and leaves CurPageNo unchanged.
		if (pgno >= 0 && pgno < PageList.size()) {
			CurPageNo = pgno;
			if (CurPageNo >= 0) {
				CreatePage(mainContext, mainLayout, CurPageNo);

				if (CurPageNo >= 0) {
					McvPage page = PageList.get(CurPageNo);
					page.Start(0);
					if(IsGlobalPage)
					RefreshGobalPage();
					RefreshPopupOrder();
				}
			}
			return true;
		} else
			return false;
	}

	public synchronized boolean DelPage(int pgno) {
		if (PageList == null)
			return false;

		if (pgno >= 0 && pgno < PageList.size()) {
			// Only the page being played is stopped and released before removal. CurPageNo becomes
			// -1.
			if (pgno == CurPageNo) {
				McvPage page = PageList.get(pgno);
				page.Stop();
				page.release();
				CurPageNo = -1;
			}

			PageList.remove(pgno);

			return true;
		} else
			return false;
	}

	private long m_lockScreenTick = 0;
	private boolean m_isLockScreen = false;
	
	public void LockScreen() {
        if(m_mcnetMgr==null)return;
		m_isLockScreen = true;
		m_lockScreenTick = (new Date()).getTime();
		this.m_mcnetMgr.mcnet_cmd(141, 0, 0, 0);
		
	}

	public void CheckUnlockScreen(int overtime) {
		if (m_isLockScreen == false)
			return;

		if ((new Date()).getTime() - m_lockScreenTick > overtime) {
			UnlockScreen();
		}

	}

	public void UnlockScreen() {
		m_isLockScreen = false;
		   if(m_mcnetMgr==null)return;
		m_mcnetMgr.mcnet_cmd(142, 0, 0, 0);
	}

	public boolean IsOverCurPage(McvPage page,int GlobalRange) {
		if (CurPageNo >= 0) {if(page.IsOverPage(PageList.get(CurPageNo), GlobalRange))return true;}
		for(int i=0;i<PageList.size();i++){
			if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(i).playstate==TPopState.ppOpened){	
				if(page.IsOverPage(PageList.get(i), GlobalRange))return true;
			}
		}		
		return false;
	}


	public boolean  IsHasTopLayer() {
		return m_isNeedTopLayer;
	}

	public void HideTopLayer() {
		m_topSurface.setVisibility(View.INVISIBLE);
	}

	public void ShowTopLayer() {
		m_topSurface.setVisibility(View.VISIBLE);
	}
	public void ResetTopLayer() {
		  initBaseSurface() ;
	}
	public void popupPage(McvPage page,int pageno) {
		// The popup counts as transparent when it overlaps neither the current page nor any open
		// popup (range 8). Only an opaque popup stops the current page and the other open popups.
		page.transparent = !IsOverCurPage(page,8);
		if(page.transparent==false)
		if(CurPageNo>=0)
		{McvPage tpage = PageList.get(CurPageNo);
	    if(tpage.IsStdPage()){
	    	tpage.Stop();
	    	tpage.IsEnd=true;
	    	tpage.release();
	    	// Remembered so that popdownPage can recreate and restart this page when the popup
	    	// closes.
	    	BeforePopupNo=CurPageNo;//临时保存当前播放的节目
	    	CurPageNo=-1;
	    }
		}
	    if(page.transparent==false)
		//全屏弹出停止其它弹出
		for(int j=0;j<PageList.size();j++){
			if(PageList.get(j).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(j).playstate==TPopState.ppOpened){	
				PageList.get(j).IsStopCheckPop=true;
				PageList.get(j).Stop();
				PageList.get(j).IsEnd=true;
				PageList.get(j).release();
		    }
		}
		CreatePage(mainContext, mainLayout, pageno);
		page.playstate=TPopState.ppOpened;
		page.Start(0);
	}
	
	public void popdownPage(McvPage page) {
		if(page!=null){//关闭
		 page.Stop();
		 page.release();
		 page.playstate=TPopState.ppClosed;
		}
		if(page.transparent==false)
		{
			boolean timeInterrupt=false;
			// If the current page's time slot ran out while the popup covered it, the whole
			// schedule restarts instead of resuming the page.
			if (InTimeMode()&& CurPageNo>=0) {//定时播放时，
			   McvPage curpage = PageList.get(CurPageNo);
			   long t = mcsvr.getCurTick();
			    if(t-curpage.ts.begintick>curpage.ts.timelen){
			    	timeInterrupt=true;
			    }
	        } 
			 if(timeInterrupt){//如有到定时播放时间,全局重来
			    	Stop();
			    	Start();
			    	return ;
			  }
			if(BeforePopupNo>=0)
			{	
				CurPageNo=BeforePopupNo;//查找弹出前播放的节目			
				BeforePopupNo=-1;
			}
			if(CurPageNo>=0)//查找弹出打开之前的节目
			{	
			   CreatePage(mainContext, mainLayout, CurPageNo);//重新打开				
		       (PageList.get(CurPageNo)).Start(0);
			}else
			{	
			  // With no page to resume, clearing IsStopCheckPop lets popups that were held back by
			  // the opaque popup open again.
			  for(int i=0;i<PageList.size();i++){//播放其它等待的弹出窗口
				if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup){
					PageList.get(i).IsStopCheckPop=false;
				}
			  }
			return;
			}
		}
	
	}
	 // 暂停播放；DelayPause允许一条节目播完再暂停
	public void Pause() {
		m_IsPause=true;
	}
	public void DelayPause() {//延迟到下一条播完再暂停
		m_isDelayPause=true;
	}
	public boolean IsPause() {
		return m_IsPause;
	}
}
