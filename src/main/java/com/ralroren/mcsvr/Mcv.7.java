package com.ralroren.mcsvr;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {

    public static final int FIT_XY = 1;
    
    public static IMcSvrActivity mcsvr = null; 
    
    public static int mAutoNameMaxIdx = 0;	//自动命名最大编号
	
	public int id = 0;
	public String Name = null;
	
	public int ScreenWidth = 0;
	public int ScreenHeight = 0;
	
	public int ShowWidth = 0;
	public int ShowHeight = 0;
	public int ShowLeft = 0;
	public int ShowTop = 0;
	public float ScaleX = 1.0f;
	public float ScaleY = 1.0f;
	
	public List<McvPage> PageList = new ArrayList<McvPage>();
	public McvTime ts = new McvTime();
	
	public int timerBeginSec = 0;
	public long timerBeginTick = 0;
	public boolean IsTmpPlay = false;			//0点补播启动
	public boolean IsDelayStart = false;		//0点延迟启动
	public long timerOffset = 0;				//当前时间差
	public int timeMode = 0;					//0 normal 1 time start
	
	public int CurPageNo = -1;
	
	private Context mainContext = null;
	private AbsoluteLayout mainLayout = null;
	public AbsoluteLayout globalLayout = null;
	
	private String mcvDir = "";
	private String mcvXml = "";
	
	public McvTextBox m_tmpTxtObj = null;	//临时字幕对象 
	public int m_tmpTxtPlayTime = 5 * 60;	//临时字幕播放时间
	
	//全局参数
	protected static TPlayParam m_params = new TPlayParam();
	
	public String m_fontDir = "";
	
	boolean isHideVideo = false;
	
    public enum TSrcType {
    	src_txt,	//文本
    	src_word,	//WORD
    	src_ppt,	//PPT
    	src_excel,
    	src_img,    //图片
    	src_video,  //视频
    	src_web,    //网页
    	src_sound,  //音频  
    };

	public enum TPlayTimeMode {  
		pmNormal,	//正常模式，按正常页之间的切换
		pmTimeLen,	//按预设时间长度，超时就会切换
		pmGlobal,	//独立窗口模式，不参与正常页之间的切换
		pmPopup,    //弹出效果，默认不显示，除非根据规则触发 
	}

	
	/**
	 * Global defaults shared by every Mcv through the static m_params; each PlayMcv and NewMcv
	 * copies them in via SetParams.
	 */
	public static class TPlayParam {
		public IMcSvrActivity mcsvr = null; 
		public IMcnetMgr mcnetMgr = null;
		public Context mainContext = null;
		public AbsoluteLayout mainLayout = null;
		public AbsoluteLayout globalLayout = null;
		public int clientScreenWidth = 0;
		public int clientScreenHeight = 0;
		
		public String fontDir = "";
		
        public int mc100type;
        
        public int rgbmode = 1;
        public float fkVolume = 1.0f;
        public boolean IsInEdit = false;
        public float moveSpeedScale = 1.0f;		//移动速度的缩放因子
        public int wrapMode = 0;				
        public int wrapWidth = 0;
        public int runmode = 0; //运行模式
	}
	
	static class TTmpText {
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		int bordercolor = 0;
		int borderwidth = 0;
		float fontsize = 0;
		int fontcolor = 0;
		int backmode = 0;
		int backcolor = 0;
		int alignx = 0;
		int aligny = 0;
		float playtime = 0;
		int playtimeAll = 0;
		int playCountAll = 0;
		int wrap = 0;
		int speedLevel = 0;
		int drawmode = 0;
		int tag = 0;
		String txt;
		int[] res;
		String aniMode;
	}
	
	/**
	 * Returns the first object with this id in page order, or null.
	 */
	McvObj FindObj(int objId)
	{
		for (int i = 0; i < PageList.size(); i++) {	
			McvPage page = PageList.get(i);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).id == objId ) {
					return  page.objlist.get(io);
				}				
			}
		}					    			   
		return null;
	}
	
	
	McvObj FindObj(String objName)
	{
		if (objName == null || objName.length() == 0) return null;
		
		//优先在当前页查找
		if (CurPageNo >= 0 && CurPageNo < PageList.size()) {
			McvPage page = PageList.get(CurPageNo);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).Name.equals(objName) ) {
					return  page.objlist.get(io);
				}				
			}	
		}
		
		for (int i = 0; i < PageList.size(); i++) {	
			McvPage page = PageList.get(i);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).Name.equals(objName) ) {
					return  page.objlist.get(io);
				}				
			}
		}					    			   
		return null;
	}
	
    public boolean SetMcvText(int objId, String objName, String txt, int mode)
    {
    	McvObj obj = null;
    	// A positive id takes precedence; the name is only tried when no id is given or the id is
    	// not found.
    	if (objId > 0) obj = FindObj(objId);
    	if (obj == null && objName != null) obj = FindObj(objName);
	    if (obj == null) return false;
	   
	    McvTextBox txtBox = (McvTextBox)obj;
	    if (txtBox == null) return false;
	    
	    txtBox.ChangeText(txt, mode);
		    
	    return true;
    }
    
    public void clearTmpMcvText() {
		if (m_tmpTxtObj == null) return;

		m_tmpTxtObj.Stop();

		if (m_tmpTxtObj.view != null) {
			globalLayout.removeView((View)m_tmpTxtObj.view);
		    m_tmpTxtObj.view = null;
		    if (globalLayout.getChildCount() == 0) {
				globalLayout.setVisibility(View.INVISIBLE);	//空就隐藏
		    }
		}
		
		m_tmpTxtObj = null;
    }
    
    public boolean AddTmpMcvText(McvTextBox txtObj)
    {
    	// At most one temporary text exists; the previous one is stopped and removed from
    	// globalLayout before the new one is added.
    	if (m_tmpTxtObj != null) {	//删除重叠的
    		m_tmpTxtObj.Stop();
    		globalLayout.removeView((View)m_tmpTxtObj.view);
    		m_tmpTxtObj = null;
    	}
    	m_tmpTxtObj = txtObj;
    	
    	AddMcvTextObj(m_tmpTxtObj, this.mainContext, globalLayout);

		// globalLayout is shown when a temporary text is added, and hidden again in
		// clearTmpMcvText once it has no children left.
		globalLayout.setVisibility(View.VISIBLE);	//显示出来
		
    	m_tmpTxtObj.Start(0L);
    	return true;
    	
    }
    
    public boolean AddTmpMcvText(TTmpText txtObj) {
    	if (txtObj == null) return false;
    	
    	// The play time is stored on the Mcv, not on the text object, so each new temporary text
    	// overwrites it.
    	m_tmpTxtPlayTime = txtObj.playtimeAll;	//播放时间  设置的全局
    	
    	System.out.println("add tmp text :" + txtObj.txt);
    	
    	McvTextBox obj = new McvTextBox();
    	obj.objtype = "McTextBox";
    	obj.left = txtObj.left;
    	obj.top = txtObj.top;
    	obj.width = txtObj.width;
    	obj.height = txtObj.height;
    	if (obj.height == 0) obj.height = (int)(obj.fontsize * 2.5f);
    	// Only the low three bits select placement (0..7); 0, 3 and 4..7 keep the given position.
    	int tag = txtObj.tag & 0x07;
    	switch (tag) {
    		case 0:
    			break;
    		case 1://在顶部显示
    			obj.top = 0;
    			obj.left = 0;
    			obj.width = this.ScreenWidth;
    			break;
    		case 2://在底部显示
    			// Bottom placement uses the height already settled above, so the box ends flush
    			// with the design screen's bottom edge.
    			obj.top = this.ScreenHeight - obj.height - 0;
    			obj.left = 0;    			
    			obj.width = this.ScreenWidth;
    			break;
    		case 3:
    			break;
    	}
    	//颜色按 BGR 顺序存储
    	obj.borderColor = Color.rgb((txtObj.bordercolor & 0x000000ff), 
    			(txtObj.bordercolor >> 8) & 0xff ,(txtObj.bordercolor >> 16) & 0xff);
    	obj.borderWidth = txtObj.borderwidth;
    	obj.fontsize = txtObj.fontsize;
    	obj.fontcolor = Color.rgb((txtObj.fontcolor & 0x000000ff), 
    			(txtObj.fontcolor >> 8) & 0xff ,(txtObj.fontcolor >> 16) & 0xff);
    	obj.backmode = txtObj.backmode;
    	obj.backcolor = Color.rgb((txtObj.backcolor & 0x000000ff), 
    			(txtObj.backcolor >> 8) & 0xff ,(txtObj.backcolor >> 16) & 0xff);
    	obj.alignx = txtObj.alignx;
    	obj.aligny = txtObj.aligny;
    	obj.playtime = txtObj.playtime;
    	obj.wrap = txtObj.wrap;
    	obj.speedLevel = txtObj.speedLevel;

    	obj.drawmode = 0;
    	obj.animode = TextAni.getAniModeByNameCN(txtObj.aniMode);
    	obj.resetTxtList(txtObj.txt);
    	
    	return AddTmpMcvText(obj);
    }
    
    public void AddMcvTextObj(McvTextBox obj, Context mainContext, AbsoluteLayout mainLayout)
    {
	    // Only McTextBox and McInfoBox are handled. drawmode 0 builds a text view and drawmode 1
	    // builds an image view; any other drawmode creates no view.
	    if ( "McTextBox".equals(obj.objtype) 
	    		|| "McInfoBox".equals(obj.objtype)
	    		) 
	    {
	    	if (obj.drawmode == 0) {
	        	MyTextView view = new MyTextView(obj);
	        	obj.textView = view;
	        	obj.view = null;
	        	obj.resetView();
	           
        		view.setBorderWidth(obj.borderWidth);
            	view.setBorderColor(obj.borderColor);
            	
            	view.setTextColor(obj.fontcolor);		//设置字体颜色
            	view.setTextSize(obj.getTrueSize());
            	
            	if (obj.wrap != 0) {
            		view.setWrap(true);
            	}
            	else {
            		view.setWrap(false);
            	}
            	
            	// backmode 0 forces a transparent background. A non-zero backmode with backcolor 0
            	// leaves the view's default background untouched.
            	if (obj.backmode == 0) {	//透明
            		view.setBackgroundColor(0);
            	}
            	else if (obj.backmode == 0 || obj.backcolor == 0) {

            	}
            	else {
            		view.setBackgroundColor(obj.backcolor);	//设置背景
            	}

        		newAbsLayout(obj.width, obj.height, obj.left, obj.top);
        		view.setPos(obj.left, obj.top, obj.width, obj.height);
        		view.setTag(obj.parentPage);
	    	}
	    	
	    	if (obj.drawmode == 1) {	
	    		MyImageView imgView =  new MyImageView(obj);
	    		obj.view = null;
	    		obj.imgview = imgView;
	    		obj.resetView();
	           
            	if (obj.backmode == 0) {	//透明
            		imgView.setBackgroundColor(0);
            	}
            	else if (obj.backmode == 0 || obj.backcolor == 0) {

            	}
            	else {
            		imgView.setBackgroundColor(obj.backcolor);	//设置背景
            		int color = obj.borderColor;
            		// The border takes the background's alpha while keeping its own RGB.
            		obj.borderColor= Color.argb(Color.alpha(obj.backcolor), 
        				Color.red(color),Color.green(color), Color.blue(color));
            	}
        		
        		imgView.setBorderWidth(obj.borderWidth);
            	imgView.setBorderColor(obj.borderColor);
        		
        		imgView.setPos(obj.left, obj.top, obj.width, obj.height);
        		imgView.setScaleType(ImageView.ScaleType.FIT_XY);  
        		imgView.setTag(obj.parentPage);
	    	}

	    	
	    }
    } 
     
    void refreshVolume()//根据给定的音量刷新界面
    {
        for (int i = 0; i < PageList.size(); i++) {
        	McvPage page = PageList.get(i);
            for (int io = 0; io < page.objlist.size(); io++) {            
                McvObj it =  page.objlist.get(io);
                it.refreshVolume();
            }
        }
    }
    
    //初始化定时播放的起始时间，未到开始时间时按前一天补播
    void InitMcvTimer()
    {
    	Date TheTime = new Date();
    	// timerBeginSec packs the start time as decimal HHMMSS, e.g. 83015 gives hour 83015/10000
    	// = 8, minute 3015/100 = 30, second 15, applied to today's date.
    	TheTime.setHours(timerBeginSec / (100 * 100));
    	TheTime.setMinutes(timerBeginSec % (100 * 100) / 100);
    	TheTime.setSeconds(timerBeginSec % 100);
    	
    	long tick = TheTime.getTime();
    	// Drop the milliseconds so the start tick falls on a whole second.
    	tick = (tick / 1000) * 1000;			//归档到秒
    	timerBeginTick = tick;
    	long curTick = mcsvr.getCurTick();			//当前时间
    	timerOffset = curTick - tick;
    	// Start time already passed today: the offset is positive, and a start under 10 s late is
    	// flagged as a delayed start.
    	if (curTick > tick) {
    		IsTmpPlay = false;
    		if (timerOffset < 10 * 1000) {
    			IsDelayStart = true;
    		}
    	}
    	else {
	    	// Start time not reached yet: a schedule shorter than one day is moved back 24 h and
	    	// catch-up play begins mid-way; a schedule of a day or longer starts now with zero
	    	// offset.
	    	if (ts.timelen < 24 * 3600 *1000){
		    	IsTmpPlay = true;
		    	timerBeginTick = tick - 24 * 3600 * 1000;       //向前移动一天
		    	timerOffset = curTick - timerBeginTick;     
	    	}
	    	else {
	    		IsTmpPlay = false;
	    		timerBeginTick = curTick;
	    		timerOffset = 0;
	    	}
    	}
    }
    
    boolean InTimeMode()	//判断是否处于定时模式 
    {
    	// Timed mode needs both timeMode 1 and a positive schedule length; timeMode 1 with a zero
    	// length plays as normal.
    	return (timeMode == 1 && ts.timelen > 0);
    }
    
    //静态函数 播放
    public static Mcv PlayMcv(String xmlFile) {
    	return PlayMcv(xmlFile, 0, 0, true);
    }
    
    public static Mcv PlayMcv(String xmlFile, int startSec, int 
    		timeMode, boolean autoStart) 
    {
    	if (m_params == null) return null;
    	//check file
    	if (McFileUtils.IsExists(xmlFile) == false) return null;
    	
    	String dir = McFileUtils.GetFilePath(xmlFile);
    	InputStream is = null;
    	Mcv tmpMcv = null;
    	try {
        	is = new FileInputStream(xmlFile);
            tmpMcv = LoadMcvFromXml(is);
            tmpMcv.setMcvXml(xmlFile);
            is.close();

        	if (tmpMcv != null && tmpMcv.PageList != null ) {

	    		if (m_params.mcsvr != null && m_params.mcnetMgr != null) {
	            	if (m_params.mcnetMgr.IsInitOk() && 
	            			m_params.mcnetMgr.get_mcnetMode() != 0) {
	
	        	    	int sw = tmpMcv.ScreenWidth;
	        	    	int sh = tmpMcv.ScreenHeight;
	        	    	// Multicast uses the client screen size when it is configured and falls
	        	    	// back to the design size. It is not started if either dimension is 0.
	        	    	if (m_params.clientScreenWidth > 0) {
	        	    		sw = m_params.clientScreenWidth;
	        	    	}
	        	    	if (m_params.clientScreenHeight > 0) {
	        	    		sh = m_params.clientScreenHeight;
	        	    	}
	        	    	if ( sw != 0 && sh != 0) {
	        	    		//启动多播服务
	        	    		m_params.mcnetMgr.mcnet_start(sw, sh, 0, -1);
	        	    	}           			
	            	}            
	        		// Network mode 0 stops any running multicast.
	        		if ( m_params.mcnetMgr.IsInitOk() && m_params.mcnetMgr.get_mcnetMode() == 0) {
	        			m_params.mcnetMgr.mcnet_stop();
	        		}
	    		}        		
	
	        	tmpMcv.ShowWidth = tmpMcv.ScreenWidth;	//设置为默认大小
	        	tmpMcv.ShowHeight = tmpMcv.ScreenHeight;
	        	
	        	// When wrapMode is 1, a design wider than 1920 shown on a client wider than 960 is
	        	// displayed at the client's size. Otherwise it is shown at design size.
	        	if (m_params.wrapMode == 1)
	        	{
	        		if (tmpMcv.ScreenWidth > 1920 && m_params.clientScreenWidth > 960) {
	        			tmpMcv.ShowWidth = m_params.clientScreenWidth;
	        			tmpMcv.ShowHeight = m_params.clientScreenHeight;
	        		}
	        	}
	        	
	        	// Scale is reset to 1 here whatever the show size, so this path draws at design
	        	// coordinates.
	        	tmpMcv.ScaleX = 1;
	        	tmpMcv.ScaleY = 1;
	        	
	           	System.out.println("-------start mcv ! " + xmlFile + " auto=" + autoStart);
	        	tmpMcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
	        			m_params.globalLayout, dir, m_params.fontDir, timeMode, m_params.mcnetMgr);
	        	if (autoStart) {
	        		tmpMcv.Start(startSec);		
	        	}
        	}
    		
        } catch (Exception e) {
    		// On any load or start failure the stream is closed, a partly built Mcv is released
    		// and null is returned.
    		if (is != null) {
    			try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
    		}
    		e.printStackTrace();
    		System.out.println("-------Load xml error !" + xmlFile);
    		if (tmpMcv != null) {
    			tmpMcv.release();
    		}

    		return null;
		}
        if (tmpMcv != null) {
        	System.out.println("-------play mcv :" + xmlFile);
        }else {
        	System.out.println("-------play mcv Failed! :" + xmlFile);
        }
        
    	return tmpMcv;
    }
    
    public static boolean PlayMcv(Mcv tmpMcv, int screenWidth, int screenHeight, int 
    		startSec, int timeMode, boolean autoStart) 
    {
    	if (m_params == null) return false;
    	
    	tmpMcv.ShowWidth = screenWidth;	//设置为默认大小
    	tmpMcv.ShowHeight = screenHeight;
    	tmpMcv.checkSize();	//检查大小
    	// A zero width or height falls back to the design size. checkSize runs before this
    	// fallback.
    	if (screenWidth == 0 || screenHeight == 0 ) {
    		tmpMcv.ShowWidth = tmpMcv.ScreenWidth;
    		tmpMcv.ShowHeight = tmpMcv.ScreenHeight;
    	}
    	
    	// Scale is show size over design size, e.g. 1920x1080 shown at 960x540 gives 0.5 on both
    	// axes.
    	tmpMcv.ScaleX = (float)tmpMcv.ShowWidth / (float)tmpMcv.ScreenWidth;
    	tmpMcv.ScaleY = (float)tmpMcv.ShowHeight / (float)tmpMcv.ScreenHeight;
    	if (tmpMcv != null && tmpMcv.PageList != null ) {
    		if (m_params.mcsvr != null && m_params.mcnetMgr != null) {
            	if (m_params.mcnetMgr.IsInitOk() && 
            			m_params.mcnetMgr.get_mcnetMode() != 0) {

        	    	int sw = tmpMcv.ShowWidth;
        	    	int sh = tmpMcv.ShowHeight;
        	    	if (m_params.clientScreenWidth > 0) {
        	    		sw = m_params.clientScreenWidth;
        	    	}
        	    	if (m_params.clientScreenHeight > 0) {
        	    		sh = m_params.clientScreenHeight;
        	    	}
        	    	if ( sw != 0 && sh != 0) {
        	    		//启动多播服务
        	    		m_params.mcnetMgr.mcnet_start(sw, sh, 0, -1);
        	    	}           			
            	}            
        		if ( m_params.mcnetMgr.IsInitOk() && m_params.mcnetMgr.get_mcnetMode() == 0) {
        			m_params.mcnetMgr.mcnet_stop();
        		}
    		}
        	
        	System.out.println("-------start mcv ! sw=" + screenWidth + "sh=" + screenHeight + " auto=" + autoStart);
        	tmpMcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
        			m_params.globalLayout, tmpMcv.getDir(), m_params.fontDir, timeMode, m_params.mcnetMgr);
        	if (autoStart) {
        		tmpMcv.Start(startSec);		
        	}
    	}
        
    	return true;
    	
    }
    
    public static Mcv NewMcv(int screenWidth, int screenHeight) {
    	Mcv mcv = new Mcv();
    	mcv.Name = "";
    	mcv.ScreenWidth = screenWidth;
    	mcv.ScreenHeight = screenHeight; 
        if (m_params != null)
        	mcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
    			m_params.globalLayout,"", m_params.fontDir, 0, m_params.mcnetMgr);
        return mcv;
    }
    
    public static boolean NewMcvXml(String xmlFile, int mcvWidth, int mcvHeight) {
        Mcv mcv = NewMcv(mcvWidth, mcvHeight);
        if (mcv == null) return false;

        return mcv.Save(xmlFile, false);
    }

    
    public McvObj FindObjAt(int x, int y) {
        return FindObjAt(x, y, true);
    }
    public McvObj FindObjAt(int x, int y, boolean IsReg)
    {
    	McvObj obj = null;
    	
    	for (int i = 0; i < PageList.size(); i++) {
    		
    		// Global pages are tested before the current page, so their objects win hit tests.
    		// With CurPageNo -1 only global pages are searched.
    		if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmGlobal) {
    			obj = PageList.get(i).FindObjAt(x, y, IsReg);
    			if (obj != null) return obj;
    		}
		}
        
    	if (CurPageNo >= 0)
    		obj = PageList.get(CurPageNo).FindObjAt(x, y, IsReg);
    	
    	return obj;
    }
    
    public String newObjName(String head)
    {
    	// Tries head1 to head999 and returns the first unused name. After that it falls back to a
    	// counter that is static and shared by all Mcv instances, and that name is not checked
    	// against existing objects.
    	for (int i = 1; i < 1000; i++)
    	{
    		String txt = head + i;
    		if (FindObj(txt) == null) return txt;
    	}
    	mAutoNameMaxIdx ++;
    	return "未命名" + mAutoNameMaxIdx;
    }
   
    public String getDir() 
    {
    	return mcvDir;
    }
    
    public String getMcvXml()
    {
    	return mcvXml;
    }
    
    public void setMcvXml(String mcvXml) {
    	this.mcvXml = mcvXml;
    	// The directory is derived from the xml path, so it always follows the last file set here.
    	this.mcvDir = McFileUtils.pather(McFileUtils.GetFilePath(mcvXml));
    }
    
	public String getFontDir()
	{
		return m_fontDir;
	}
	
    public synchronized void setScale(float scaleX, float scaleY)
    {
    	this.ScaleX =scaleX;
    	this.ScaleY = scaleY;
    }
    
    public synchronized void setShowSize(int w, int h)
    {
    	ShowWidth = w;
    	ShowHeight = h;
    	this.checkSize();
    	if (w == 0 || h == 0) {
    		ShowWidth = ScreenWidth;
    		ShowHeight = ScreenHeight;
    	}
    	// Same rule as PlayMcv: a zero w or h means design size, e.g. 1280x720 shown at 1920x1080
    	// gives 1.5.
    	ScaleX = (float)ShowWidth / (float)ScreenWidth;
    	ScaleY = (float)ShowHeight / (float)ScreenHeight;
    }
    
    public synchronized void setShowPos(int left, int top)
    {
    	ShowLeft = left;
    	ShowTop = top;
    }
    public float getScaleX() { return ScaleX; }
    public float getScaleY() { return ScaleY; }
    
    /**
     * Coordinates are scaled first and then offset, e.g. left 100, ScaleX 0.5, ShowLeft 20 gives
     * 70.
     */
    public float getScaleLeft(float left) { return ShowLeft + left * ScaleX; }
    public float getScaleTop(float top) { return ShowTop + top * ScaleY; }
    public float getScaleWidth(float width) { return width * ScaleX; }
    public float getScaleHeight(float height) { return height * ScaleY; }       
    
    /**
     * Use this where both axes must shrink or grow by the same factor.
     */
    public float getMinScale() {
    	return ScaleX < ScaleY? ScaleX : ScaleY;
    }
   
    /**
     * The cast truncates toward zero, e.g. 101 * 0.5 = 50.5 gives 50.
     */
    public int getScaleIntX(float width) {
    	return (int)(width * ScaleX); 
    }
    public int getScaleIntY(float height) {
    	return (int)(height * ScaleY);
    }  
    public int getScaleIntLeft(float left) {
    	return (int)(ShowLeft + left * ScaleX);
    }
    public int getScaleIntTop(float top) {
    	return (int)(ShowTop + top * ScaleY);
    }     
    
    public Rect getScaleRect(Rect r)
    {
    	// The rect is changed in place and returned. With both scales exactly 1 it is returned as
    	// is, so ShowLeft and ShowTop are not added either.
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	r.left = (int)(r.left * ScaleX); 
    	r.top = (int)(r.top * ScaleY);
    	r.right = (int)(r.right * ScaleX);
    	r.bottom = (int)(r.bottom * ScaleY);
    	r.left += ShowLeft; 
    	r.top += ShowTop;
    	r.right += ShowLeft;
    	r.bottom += ShowTop;
    	return r;
    }
    
    public RectF getScaleRect(RectF r)
    {
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	r.left *= ScaleX; 
    	r.top *= ScaleY;
    	r.right *= ScaleX;
    	r.bottom *= ScaleY; 
    	r.left += ShowLeft;
    	r.top += ShowTop;
    	r.right += ShowLeft;
    	r.bottom += ShowTop;
    	return r;
    }
    
    public Rect newScaleRect(Rect r)
    {
    	// Returns a copy when scaling, but the same object when both scales are 1, so callers must
    	// not assume they get a fresh rect.
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	Rect r2 = new Rect(r);
    	r2.left = (int) (r2.left * ScaleX); 
    	r2.top = (int) (r2.top * ScaleY);
    	r2.right = (int) (r2.right * ScaleX);
    	r2.bottom = (int) (r2.bottom * ScaleY);
    	r2.left += ShowLeft;
    	r2.top += ShowTop;
    	r2.right += ShowLeft;
    	r2.bottom += ShowTop;
    	return r2;
    }
    
    public RectF newScaleRect(RectF r)
    {
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	RectF r2 = new RectF(r);
    	r2.left *= ScaleX; 
    	r2.top *= ScaleY;
    	r2.right *= ScaleX;
    	r2.bottom *= ScaleY;
    	r2.left += ShowLeft;
    	r2.top += ShowTop;
    	r2.right += ShowLeft;
    	r2.bottom += ShowTop;
    	return r2;
    }
    
    
     public AbsoluteLayout.LayoutParams newAbsLayout(int width, int height, int left, int top)
    {
    	return new AbsoluteLayout.LayoutParams(getScaleIntX(width), getScaleIntY(height), getScaleIntLeft(left), getScaleIntTop(top));
    }
     
     
     public void HideVideo()
     {
    	 // The flag stays set after this call. Videos in plain video boxes and notice boxes
    	 // currently showing video are paused and made invisible.
    	 isHideVideo = true;
         for (int i = 0; i < PageList.size(); i++) {
         	McvPage page = PageList.get(i);
             for (int io = 0; io < page.objlist.size(); io++) {            
                 McvObj obj =  page.objlist.get(io);
                 if (obj.objtype.equals("McVideoBox")) {
                	 McvVideoBox vb = (McvVideoBox)obj;
                	 if (vb.view != null) {
                		McVideoView videoView = (McVideoView)vb.view;
	    				videoView.pause();
	    				videoView.setVisibility(View.INVISIBLE);
                	 }
                 }
                 if (obj.objtype.equals("McNoticeBox")) {
                	 McvNoticeBox nb = (McvNoticeBox)obj;
                	 if (nb.getCurSrc() != null && nb.getCurSrc().getSrcType() == TSrcType.src_video 
                			 && nb.videoView != null) {
                		 nb.videoView.pause();
                		 nb.videoView.setVisibility(View.INVISIBLE);
                	 }
                 }
             }
         }    	 
     }
     
     public boolean IsHideVideo() {
    	 return this.isHideVideo;
     }
     public boolean IsHasGlobal() {
     	for (int i = 0; i < PageList.size(); i++) {
     		// True as soon as any page reports itself as global.
     		if (PageList.get(i).IsGlobalPage())
     			return true;
 		}
     	return false;
     }
     
     
     public boolean IsHasVideo() {
    	 return IsHasVideo(false);
     }
}
