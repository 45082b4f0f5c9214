package com.ralroren.mcsvr;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Mcv {
	public String Name=null;
	public int ScreenWidth=0;
	public int ScreenHeight=0;
	public int ShowWidth=0;
	public int ShowHeight=0;
	public float ScaleX=1;
	public float ScaleY=1;
	public List<McvPage> PageList=new ArrayList<McvPage>();
	
	public static enum TPlayTimeMode{
		pmNormal,
		pmTimeLen,
		pmGlobal,
		pmPopup,
	};
	public long beginPlayTick=0;
	
	public McvTime ts=new McvTime();
	public long timerBeginTick=0;
	public boolean IsTmpPlay=false;
	public boolean IsDelayStart=false;
	public long timerTmpBeginTick=0;
	public long timerOffset=0;
	
	public int CurPageNo=-1;
	private Context mainContext=null;
	private AbsoluteLayout mainLayout=null;
	public AbsoluteLayout globalLayout=null;
	
	protected static MainHandler mainHandler=null;
	private String mcvDir="";
	
	private DrawThread drawThread=null;
	private static McvSoundBox m_musicbox=null;
	private static Mcv m_curplaymcv=null;
	public static MySurfaceView m_baseSurface=null;
	public static IMcSvrActivity mcsvr=null;
	public static MySurfaceView m_topSurface=null;
	
	private List<FontInfo> fontlist=new ArrayList<FontInfo>();
	protected static TPlayParam m_params=new TPlayParam();
	public boolean m_IsPause=false;
	public boolean m_IsVideoGlobal=false;
	public long m_lastOpenVideoTick=0;
	public McvTextBox m_tmpTxtObj=null;
	public String m_fontDir="";
	public IMcnetMgr m_mcnetMgr=null;
	public int m_backcolor=0xff000000;
	public boolean m_isNeedTopLayer=false;
	public boolean isMcvEnd=false;
	public boolean m_IsStopCastMode=false;
	public long m_totalPlayTimeMs=0;
	private boolean IsGlobalPage=false;
	boolean isHideVideo=false;
	
	class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// 1001: periodic update request carrying the Mcv to refresh
			if(msg.what==1001 && msg.obj!=null && !m_IsError){
				Mcv mcv=(Mcv)msg.obj;
				if(mcv!=null){
					try{
						mcv.Update();
					}catch(Exception ex){
						ex.printStackTrace();
						System.out.println("mcv update err !");
						// If onMcvError returns false, updates stop for good; returning true lets
						// the next message try Update again.
						if(!mcsvr.onMcvError(-1)) m_IsError=true;
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites resource file names from the directory part of mcvDir to newresdir. Returns false
	 * without changing anything when that directory part is null or empty.
	 */
	public boolean ChangeResPath(String newresdir){
		int count1,i,j,k,ii,kk;
		McvPage pg;
		McvObj obj;
		String oldsubname,newsubname;
		String mcvdir=McFileUtils.pather(mcvDir);
		if(mcvdir==null || mcvdir.length()==0) return false;
		
		HashMap<String,String> map=new HashMap<String,String>();
		
		for(i=0;i<PageList.size();i++){
			pg=PageList.get(i);
			if(pg.borderWidth>0 && pg.borderImg.length()>0){
				pg.borderImg=ChangeResFile(pg.borderImg,mcvdir,newresdir);
			}
			for(j=0;j<pg.objlist.size();j++){
				obj=pg.objlist.get(j);
				
				oldsubname=obj.Name;
				
				count1=obj.getSrcCount();
				for(k=0;k<count1;k++){
					// Items that have sub-items only get their image sub-items rewritten. Items
					// without sub-items get their own file rewritten whatever their type.
					if(obj.getSrcItem(k).getSubCount()>0){
						for(ii=0;ii<obj.getSrcItem(k).getSubCount();ii++){
							if(obj.getSrcItem(k).getSubItem(ii).getSrcType()==TSrcType.src_img){
								oldsubname=obj.getSrcItem(k).getSubItem(ii).getSrcFile();
								
								newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
								obj.getSrcItem(k).getSubItem(ii).setSrcFile(newsubname);
							}
						}
					}else{
						oldsubname=obj.getSrcItem(k).getSrcFile();
						newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
						obj.getSrcItem(k).setSrcFile(newsubname);
					}
				}
				
				if(obj.objtype.equals("McClockBox")){
					McvClockBox box=(McvClockBox)obj;
					box.imgback=ChangeResFile(box.imgback,mcvdir,newresdir);
					box.imghour=ChangeResFile(box.imghour,mcvdir,newresdir);
					box.imgmin=ChangeResFile(box.imgmin,mcvdir,newresdir);
					box.imgsec=ChangeResFile(box.imgsec,mcvdir,newresdir);
				}
				
				if(obj.ani!=null){
					
					for(kk=0;kk<obj.ani.getFrameCount();kk++){
						oldsubname=obj.ani.getFrame(kk).imgfile;	
						
				    	// Frames with an empty image name are left empty rather than given a
				    	// directory prefix.
				    	if(oldsubname.length()!=0)
					    {
				    		newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
				    		obj.ani.getFrame(kk).imgfile=newsubname;
					    }
					}
					
				}
			}
		}
		if(getMusicBox()!=null && getMusicBox().getSrcCount()>0){
			for(i=0;i<getMusicBox().getSrcCount();i++){
				oldsubname=getMusicBox().getSrcItem(i).getSrcFile();
				newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
			}
		}
		
	return true;}
	
	static boolean m_IsNeedResetSuface=false;
	public static int m_lxmode=0;
	
	static int trueScreenWidth,trueScreenHeight;

	/**
	 * ShowWidth and ShowHeight are set only while ShowWidth is 0, so a size set earlier is kept.
	 * The base surface must be built before the top surface, because only initTopSurface clears
	 * m_IsNeedResetSuface.
	 */
	public synchronized void initSurface()
	{
		if(ShowWidth==0){
			// Wrap mode with content wider than 1920 shows at the client screen size instead of
			// the content size.
			if(isScreenWrapMode() && ScreenWidth>1920){
				ShowWidth = m_params.clientScreenWidth;
				ShowHeight = m_params.clientScreenHeight;
			}else{
				ShowWidth = ScreenWidth;
				ShowHeight = ScreenHeight;
			}
			
			ScaleX=1;
			ScaleY=1;
		}
		// The real display size is read once per process, since trueScreenWidth is static.
		if(m_params.mainContext!=null && trueScreenWidth==0) {
			final DisplayMetrics dm = m_params.mainContext.getResources().getDisplayMetrics();
			trueScreenWidth=dm.widthPixels;
			trueScreenHeight=dm.heightPixels;
		}
		
		initBaseSurface();
		initTopSurface();
	}
	
	public synchronized void initBaseSurface()
	{
		if(m_baseSurface!=null) {
			// An existing surface is reused only if no reset was requested and its size already
			// matches the show size.
			if(m_IsNeedResetSuface==false && m_baseSurface.getWidth()==ShowWidth && m_baseSurface.getHeight()==ShowHeight) {
				return;
			}
			else{
				m_baseSurface.release();
				m_baseSurface.setVisibility(View.GONE);
				m_baseSurface=null;
			}
		}
		
		m_baseSurface =new MySurfaceView(mainContext);
		
		int w1 = ShowWidth;
		int h1 = ShowHeight;
		// In lxmode 1 each side is raised to at least the client screen size and never shrunk. For
		// example, a 1280x720 show on a 1920x1080 client gives a 1920x1080 surface.
		if(m_lxmode==1){
			if(w1<m_params.clientScreenWidth) w1 = m_params.clientScreenWidth;
			if(h1<m_params.clientScreenHeight) h1 = m_params.clientScreenHeight;
		}
		
		AbsoluteLayout.LayoutParams lpb = new AbsoluteLayout.LayoutParams(w1,h1,0,0);		
		m_baseSurface.setLayoutParams(lpb);
		mainLayout.addView(m_baseSurface);
	}
	
	public synchronized void initTopSurface(){
		if(m_topSurface!=null){
			if(m_IsNeedResetSuface==false && m_topSurface.getWidth()==ShowWidth && m_topSurface.getHeight()==ShowHeight){
				return;
			}
			m_topSurface.release();
			m_topSurface.setVisibility(View.GONE);
			m_topSurface=null;
		}
		m_IsNeedResetSuface=false;
		
		m_topSurface =new MySurfaceView(mainContext);
		
		int w1 = ShowWidth;
		int h1 = ShowHeight;
		if(m_lxmode==1){
			if(w1<m_params.clientScreenWidth) w1 = m_params.clientScreenWidth;
			if(h1<m_params.clientScreenHeight) h1 = m_params.clientScreenHeight;
		}
		AbsoluteLayout.LayoutParams lpt = new AbsoluteLayout.LayoutParams(w1,h1,0,0);
		m_topSurface.setLayoutParams(lpt);
		m_topSurface.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(m_topSurface);
	}
	
	
	public void clearSurface(SurfaceView sv,int tick){
		Canvas canvas = sv.getHolder().lockCanvas();
		// lockCanvas returns null while the surface is not ready, so nothing is drawn. The finally
		// block makes sure a locked canvas is always posted back.
		if(canvas==null) return;
		try{
			canvas.drawColor(m_backcolor);
		}
		finally{
			sv.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	public static void SetNeedResetSurface(boolean isNeed){
		m_IsNeedResetSuface=isNeed;
	}
	
	public void releaseSurface(){
		// While editing, both surfaces are kept.
		boolean isrelease = !IsInEdit();
		if(m_baseSurface!=null && isrelease){
			mainLayout.removeView(m_baseSurface);
			m_baseSurface.release();
			m_baseSurface=null;
		}
		
		if(m_topSurface!=null && isrelease){
			mainLayout.removeView(m_topSurface);
			m_topSurface.release();
			m_topSurface=null;
		}
	}
	
	public void setBackColor(int colorval){
		m_backcolor = colorval;
	}
	
	/**
	 * Sizes are tried in order: page content extents, then the client screen, then 640x360. The
	 * client size is applied per axis, so if only one axis is positive, the last check still
	 * replaces both with 640x360.
	 */
	public void checkSize(){
		if(ScreenWidth==0 || ScreenHeight==0){
			ScreenHeight=getMaxBottom();
			ScreenWidth=getMaxRight();
		}
		if (ScreenWidth==0 || ScreenHeight==0) {
			if (m_params.clientScreenWidth > 0)
				ScreenWidth = m_params.clientScreenWidth;
			if (m_params.clientScreenHeight > 0)
				ScreenHeight = m_params.clientScreenHeight;
		}
		if (ScreenWidth == 0 || ScreenHeight == 0) {
			ScreenWidth=640;
			ScreenHeight=360;
		}
	}

	public boolean Start(){
		System.out.println("-----Mcv Start ! -------");
		int i,pageindex,tmpno;
		McvPage pg;
		long begintime,tmpoffset;
		
		// An empty page list cannot start, so no surfaces or draw thread are created.
		if(PageList.isEmpty()) return false;
		isHideVideo=false;
		
		initSurface();
		
		m_isNeedTopLayer=false;
		for(pageindex = 0 ; pageindex < PageList.size(); pageindex++)
        {
            pg=PageList.get(pageindex);
            pg.RefreshLayer();
        }

        IsDelayStart=false;
		
		m_lastOpenVideoTick=0;
		m_IsPause=false;
		isMcvEnd=false;
		
	 	if(InTimeMode()==true && ts.timelen>0){
	 		InitMcvTimer();
	 		
	 		// InitMcvTimer may set IsDelayStart. In that case Start returns true with no page,
	 		// draw thread or music started.
	 		if(IsDelayStart) {
	 			return true;
	 		}
	 		
	 		// The offset is split into whole cycles and the remainder. For example, timelen 60000
	 		// and offset 150000 give passcount 2 and remainder 30000, and begintick is the base
	 		// tick plus 120000.
	 		begintime=timerOffset;
	    	ts.passcount=begintime/ts.timelen;
	    	tmpoffset=begintime%ts.timelen;
	    	if(IsTmpPlay){
		    	ts.begintick=timerTmpBeginTick+ts.passcount*ts.timelen;
		    }else{
		    	ts.begintick=timerBeginTick+ts.passcount*ts.timelen;
		    }
	    }else{
		    tmpoffset=0;
	   	}
		m_curplaymcv=this;
		
		beginPlayTick = new Date().getTime();
		if(InTimeMode()==true){
	    	CurPageNo=-1;
	    	if(tmpoffset!=0 && ts.timelen!=0){
	    		// find the last standard page whose start time has already passed
	        	for(i=PageList.size()-1;i>=0;i--){
	                tmpno=i%PageList.size();
	                pg=PageList.get(tmpno);
	                if(pg.objlist!=null && pg.IsStdPage() && tmpoffset>=pg.ts.timebegin){
	                	CurPageNo=tmpno;
	                	tmpoffset-=pg.ts.timebegin;
	                	break;
	                }
	            }
	        }else{
	        	CurPageNo=FindStdPage(0,true);
	        }
	        if(CurPageNo>=0){
	        	CreatePage(mainContext,mainLayout,CurPageNo);
	        	PageList.get(CurPageNo).Start(tmpoffset);
	        }
	    }else{
			if(IsInEdit()){
				for(i=0;i<PageList.size();i++){
					if(PageList.get(i).PlayTimeMode!=TPlayTimeMode.pmGlobal){
						CurPageNo=i;
						break;
					}
				}
			}else{
				CurPageNo=FindStdPage(0,true);
			}
	        
	        if(CurPageNo>=0){
	        	CreatePage(mainContext,mainLayout,CurPageNo);
	        	PageList.get(CurPageNo).Start(tmpoffset);
	        }
	    }
	    
	    m_IsVideoGlobal=false;
	    for(pageindex = 0 ; pageindex < PageList.size(); pageindex++)
	    {
	        pg=PageList.get(pageindex);

	        if(pg.PlayTimeMode==TPlayTimeMode.pmGlobal)
	        {
	        	IsGlobalPage =true;
	        	// Global pages with video go on globalLayout; the others go on mainLayout.
	        	if(pg.IsHasVideo()){
	        		CreatePage(mainContext,globalLayout,pageindex);
	        	}else{
	        		CreatePage(mainContext,mainLayout,pageindex);
	        	}
	            if(pg.IsHasVideo())
	            {
	                m_IsVideoGlobal=true;
	                // Cast mode 1 is requested only when mcnet is initialised, rgbmode is 0, and
	                // cast mode has not been stopped.
	                if(m_mcnetMgr!=null && m_mcnetMgr.IsInitOk() && m_params.rgbmode==0 && m_IsStopCastMode==false){
	                	m_mcnetMgr.mcnet_setcastmode(1);
	                }
	            }
	            
	             pg.Start(tmpoffset);
	             
	        }
	    }
	    
	    if(CurPageNo<0 && mcsvr.onSetBackColor(Color.BLACK)==false) mainLayout.setBackgroundColor(Color.BLACK);
	    
	    // draw interval in ms
	    int mytimeout=15;
		// The interval is 15 ms when bit 0 of mc100type is set. Otherwise it is 25 ms, or 30 ms
		// for an active mcnet mode above 0. Mcnet mode 0 overrides this back to 15 ms. Editing
		// always uses 25 ms.
		if((m_params.mc100type & 1)==0){
	    	mytimeout=25;
		    if(m_mcnetMgr!=null && m_mcnetMgr.get_mcnetMode()>0 && m_mcnetMgr.IsInitOk() && m_mcnetMgr.IsActive()){
		    	mytimeout=30;
		    }
		    if(m_mcnetMgr!=null && m_mcnetMgr.get_mcnetMode()==0) mytimeout=15;
	    }
	    if(m_params.IsInEdit) mytimeout=25;
	    
		drawThread=new DrawThread(this,mytimeout);
		drawThread.setPriority(Thread.MAX_PRIORITY);
		drawThread.setInterval(mytimeout);
		
		drawThread.start();
		
		m_totalPlayTimeMs=0;
		
		if(m_musicbox!=null && m_musicbox.soundlist.size()>0){
			m_musicbox.Start(0);
		}
		
		return true;
	}

	public void Stop(){
		System.out.println("----Mcv Stop! ------");		
		UnlockScreen();
		
		// Playback is paused before the draw thread is stopped.
		Pause();
		
		if(drawThread!=null){
			drawThread.Stop();
			drawThread=null;
		}
		// Pending 1001 messages are dropped so the handler cannot call Update after stopping.
		if(mainHandler!=null) mainHandler.removeMessages(1001);
		int i;
		if(PageList.isEmpty()) return;
		
		if(m_tmpTxtObj!=null) m_tmpTxtObj.Stop();

		for(i = 0 ; i < PageList.size(); i++){
			if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmGlobal){
				PageList.get(i).Stop();
			}
		}
	    if(CurPageNo>=0){
	    	PageList.get(CurPageNo).Stop();
	    	CurPageNo=-1;
	    }
	    if(m_musicbox!=null) m_musicbox.Stop(); 
	}

	public void release()
	{
		Stop();
		release1();
	}
	
	protected synchronized void release1()
	{
		System.out.println("d9: mcv release 2 !!");
		clear(true);
	}

	/**
	 * After this the page list and font cache are empty, so Start returns false until pages are
	 * loaded again. LoadFont rebuilds the font list on demand.
	 */
	public void clear(boolean isremove)
	{
		int i;
		if(fontlist !=null) fontlist.clear();
		fontlist =null;
		if(PageList ==null) return ;
		Stop();
		for(i = 0 ; i < PageList.size(); i++)
		{
			PageList.get(i).release();
		}
		PageList.clear();
		if(isremove){
			if(mainLayout!=null) removeAllViews(mainLayout);
			if(globalLayout!=null) {
				globalLayout.removeAllViews();
				m_tmpTxtObj = null;
			}
		}
		closeMusicBox();
		releaseSurface();
	}
	
	/**
	 * The pages are released but stay in PageList. Surfaces and the music box are kept.
	 */
	public void StopAndClear()
	{
		int i;
		if(fontlist !=null) fontlist.clear();
		fontlist =null;
		if(PageList ==null) return ;
		Stop();
		for(i = 0 ; i < PageList.size(); i++)
		{
			PageList.get(i).release();
		}
		if(mainLayout!=null){
			removeAllViews(mainLayout);
			System.out.println("d9:REMOVE ALL");
		}
		if(globalLayout!=null) {
			globalLayout.removeAllViews();
			m_tmpTxtObj = null;
		}
	}
	
	/**
	 * With isSameobj the scan wraps around from pageindex: index 2 of 4 pages checks 2, 3, 0, 1.
	 * Otherwise it only scans up to the last page. Pages with a null objlist are skipped, and -1
	 * means no standard page was found.
	 */
	int FindStdPage(int pageindex,boolean isSameobj){
	    int tmpno;
	    int tmpindex;
	    McvPage pg;
	    tmpindex=pageindex;
	    if(isSameobj){
	        for(tmpno=tmpindex;tmpno<PageList.size()+tmpindex;tmpno++){
	        	int k=tmpno%PageList.size();
	            pg=PageList.get(k);
	            if(pg.objlist==null) continue;
	            if(pg.IsStdPage()) return k;
	        }
	    }else{
	        for(tmpno=tmpindex;tmpno<PageList.size();tmpno++){
	            pg=PageList.get(tmpno);
	            if(pg.objlist==null) continue;
	            if(pg.IsStdPage()) return tmpno;
	        }
	    }
	    return -1;
	}
	public static class FontInfo{
		public String fontname,fontfile;
		public Typeface font;
	    public FontInfo(){ 	
	    	fontname=null;fontfile=null;
	    	font=null;
	    }
	}
	
	public Typeface LoadFont(String fontname,String fontfile){
		if(getFontPool()!=null){
			Typeface ft = getFontPool().LoadFont(fontname,fontfile);
			if(ft!=null) return ft;
		}
		// Without a file name the font is looked up as fontname plus ".ttf". Names containing ':'
		// or '\\' after the first character are cut down to the bare file name under m_fontDir.
		if(fontfile==null || fontfile.length()==0) fontfile=fontname+".ttf";
		if(fontfile.indexOf(':')>0 || fontfile.indexOf('\\')>0) fontfile=McFileUtils.GetFileName(fontfile);
		fontfile=m_fontDir+fontfile;
		
		if(fontlist==null) fontlist=new ArrayList<FontInfo>();
		for(int i=0;i<fontlist.size();i++){
			FontInfo info=fontlist.get(i);
			if(info.fontfile.equals(fontfile)){
				return info.font;
			}
		}
		
		if(McFileUtils.IsExists(fontfile)==false) return null;
		FontInfo info =new FontInfo();
		info.fontname=fontname;
		info.fontfile=fontfile;
		info.font=null;
		
		try{
			info.font=Typeface.createFromFile(fontfile);
		}catch(Exception ex){}
		
		// Missing or unloadable fonts return null and are not cached, so each later call tries to
		// load them again.
		if(info.font==null) return null;
		
		fontlist.add(info);
		
		return info.font;
	}
	
	public int getMaxRight(){
		int ret=0,wd;
		for(int i=0;i<PageList.size();i++){
			wd=PageList.get(i).getMaxRight();
			if(wd>ret) ret=wd;
		}
		return ret;
	}
	public int getMaxBottom(){
		int ret=0,hi;
		for(int i=0;i<PageList.size();i++){
			hi=PageList.get(i).getMaxBottom();
			if(hi>ret) ret=hi;
		}
		return ret;
	}
	public void onAfterLoaded(){
		for(int i=0;i<PageList.size();i++){
			PageList.get(i).onAfterLoaded();
		}
	}

	public static enum TPopState{ppClosed,ppOpened,ppNeedOpen,ppNeedClose};
	public int timertag=0;
	public TPopState CheckTimer(){
		McvPage pg;
		McvSrcTv tv;
		if(PageList==null || PageList.size()==0) return TPopState.ppClosed;
		
		pg=(McvPage)PageList.get(0);
		// Only the first page is checked, and only if it is a popup page.
		if(pg.PlayTimeMode!=TPlayTimeMode.pmPopup) return TPopState.ppClosed;
		
		pg.checkPlayState();
		TPopState ret = pg.playstate;
		
		// NeedOpen and NeedClose are turned into Opened and Closed here, so each transition is
		// reported to the caller only once.
		if(pg.playstate == TPopState.ppNeedOpen)
		{
			tv=pg.timelist.get(pg.chktimeIndex);
			
			// A null time entry gives timertag -1.
			if(tv==null) timertag=-1;
			else{
				timertag = tv.tag;
			}
			
			pg.playstate = TPopState.ppOpened;
		}
		if(pg.playstate == TPopState.ppNeedClose)
		{
			pg.playstate = TPopState.ppClosed;
		}
		
		return ret;
	}
	static class TMcvTimer{
		String mcv;
		int state;
	}
	/**
	 * Returns the first popup page that needs opening or closing, with its timerMcv in tm.
	 * Otherwise it returns the state of the last popup page checked, or ppClosed if there are no
	 * popup pages.
	 */
	public TPopState CheckTimerMcv(TMcvTimer tm){
		McvPage pg;
		tm.state=0;
		tm.mcv=null;
		if(PageList==null || PageList.size()==0) return TPopState.ppClosed;
		TPopState ret = TPopState.ppClosed;
		for(int i = 0 ; i<PageList.size();i++){
			pg=(McvPage)PageList.get(i);
			if(pg.PlayTimeMode==TPlayTimeMode.pmPopup){
				pg.checkPlayState();
				ret = pg.playstate;
				if(ret == TPopState.ppNeedOpen)
				{
					tm.mcv=pg.timerMcv;
					pg.playstate = TPopState.ppOpened;
					return ret;
				}
				if(ret == TPopState.ppNeedClose)
				{
					tm.mcv=pg.timerMcv;
					pg.playstate = TPopState.ppClosed;
					return ret;
				}
			}
		}
		return ret;
	}
	
	public class McvTime{
		public tps playstate=tps.Null;
		public long timelen=0;
		public long timebegin=0;
		public long passcount=0;
		public long begintick=0;
		
		/**
		 * playstate is left as it is.
		 */
		public void CopyFrom(McvTime src){
			timelen=src.timelen;
			timebegin=src.timebegin;
			passcount=src.passcount;
			begintick=src.begintick;
		}
	}
	
	public static enum TSrcType{src_txt,src_word,src_ppt,src_excel,src_img,src_video,src_web,src_sound};
	/**
	 * Base defaults: no sub-items, an empty file name, setSrcFile does nothing, and CopyFrom
	 * reports failure.
	 */
	public class McvSrc{
		public float zoom;
		public float getzoom(){ return zoom;}
		public int getSubCount(){ return getSubCount(0);}
		public McvSrc getSubItem(int index){ return getSubItem(index,0);}

		public TSrcType getSrcType(){ return TSrcType.src_txt;}
		public boolean CopyFrom(McvSrc fromSrc,int zipLevel){return false;}
		
		public int getSubCount(int zipLevel){ return  0; }
		public McvSrc getSubItem(int index,int zipLevel){ return null;}
		public String getSrcFile(){return "";}
		public void setSrcFile(String srcfile){}
	}
	
}
