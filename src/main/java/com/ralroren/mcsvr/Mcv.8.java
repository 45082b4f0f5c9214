package com.ralroren.mcsvr;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {
	protected static TPlayParam m_params = new TPlayParam();		 		//播放参数
	public static  String 		mcpath = "";								//mc所在文件路径
	private static McvBmpPool   m_bmppool = null;							//原始图片资源池
	private static McvFontPool  m_fontpool = null;							//字库池
	private static McvTagPool   m_tagpool = new McvTagPool();				//标签池

	public static IMcSvrActivity  mcsvr = null;							//主地址
	private static McvSoundBox	m_musicbox = null;							//背景音乐盒子
	public static MySurfaceView   m_baseSurface = null;					//基础层
	public static MySurfaceView   m_topSurface  = null;					//顶层
	private static Bitmap 		m_txtbmp = null;
	private static Canvas		m_txtcanvas = null;

	public static Resources m_res = null;  								//语言资源
	public static String  m_lang="";                                     //语言设置
	
	public static int m_lxShow = 0; //0为不显示lx,1为显示lx
	public static int m_lxmode = 0; //0为全屏,1为半屏,2为叠加
	private static int m_lxHide = 0;//0为正常,1为需要清屏

	public enum TSrcType {  //数据源类型
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound
	}
	
	//检查各页中是否有视频
	public boolean IsHasVideo(boolean isplaying)
	{
		for (int i=0; i<PageList.size(); i++)
		{
			if (PageList.get(i).IsHasVideo(isplaying))
				return true;
		}
		return false;
	}
	
		
	//继续当前MCV（Page）中的所有视频播放
	public void ShowVideo()
	{
		isHideVideo = false;
		for (int i=0; i<PageList.size(); i++)
		{
			McvPage p = PageList.get(i);
			for (int j=0; j<p.objlist.size(); j++)
			{
				McvObj obj = p.objlist.get(j);
				if (obj.objtype.equals("McVideoBox"))
				{
					McvVideoBox box = (McvVideoBox)obj;
					if (box.view != null)
					{
						McVideoView view = (McVideoView)box.view;
						view.setVisibility(View.VISIBLE);
						view.start();
					}
				}
				if (obj.objtype.equals("McNoticeBox"))
				{
					McvNoticeBox box = (McvNoticeBox)obj;
					
					// Only notice boxes whose current source is a video have their video view
					// resumed.
					if (box.getCurSrc() != null && box.getCurSrc().getSrcType() == TSrcType.src_video && box.videoView != null)
					{
				
						box.videoView.setVisibility(View.VISIBLE);
						box.videoView.start();
					}
				}
			}
		}
	}
	

	
	//所有Mcv中静态数据初始化
	public static void Init(Context mainContext,AbsoluteLayout mainLayout,AbsoluteLayout globalLayout,String fontDir, IMcSvrActivity mcsvr,IMcnetMgr mcnetMgr,int mc100type,int rgbmode,boolean isInEdit){

		m_params.mainContext = mainContext;
		m_params.mcsvr   = mcsvr;
		m_params.mcnetMgr = mcnetMgr;
		m_params.mainLayout = mainLayout;
		m_params.globalLayout = globalLayout;
		m_params.fontDir = fontDir;
		m_params.mc100type = mc100type;
		m_params.rgbmode = rgbmode;
		m_params.IsInEdit = isInEdit;
	}
	
	//所有Mcv中静态数据重置
	public static void Uninit(){ 
		
		if (m_musicbox != null){
			m_musicbox.Clear();
			m_musicbox = null;
		}
		
		if (m_baseSurface != null){
			m_baseSurface.release();
			m_baseSurface = null;
		}

		if (m_topSurface != null){
			m_topSurface.release();
			m_topSurface = null;
		}
		
		if (m_bmppool != null){
			m_bmppool.Clear();
			m_bmppool = null;
		}
		if (m_fontpool != null){
			m_fontpool.Clear();
			m_fontpool = null;
		}
		// The tag pool is nulled here, but getTagPool recreates it on demand. m_params is not
		// reset by Uninit.
		if (m_tagpool != null){
			m_tagpool.Clear();
			m_tagpool = null;
		}
		if (m_txtbmp != null){
			m_txtbmp.recycle();
			m_txtbmp = null;
		}
		m_txtcanvas = null;
	}
	
	
	public static void Init(Context mainContext,AbsoluteLayout mainLayout,AbsoluteLayout globalLayout){

		// The defaults are an empty font directory, no activity or net manager, type 0, rgbmode 1,
		// and not in edit mode.
		Init(mainContext,mainLayout,globalLayout,"",null,null,0,1,false);
	}
	public static void setInEdit(boolean IsInEdit) {
		m_params.IsInEdit = IsInEdit;
	}
	public static boolean IsInEdit() {
		return m_params.IsInEdit;
	}
	//设置字库目录
	public static void setFontDir(String m_homePath){
		m_params.fontDir = m_homePath;
	}
	
	public static TPlayParam getParams()  {
		return m_params;
	}
	
	public static McvBmpPool getBmpPool(){
		return m_bmppool;
	}
	public static void InitBmpPool(){
		// The old pool is cleared before it is replaced.
		if (m_bmppool != null)
			m_bmppool.Clear();
		
		m_bmppool = new McvBmpPool();   //图像池
	}
	
	
	public static McvFontPool getFontPool(){
		return m_fontpool;
	}
	
	public static void InitFontPool(String fontdir){
		if (m_fontpool != null)
			m_fontpool.Clear();
		
		m_fontpool = new McvFontPool();   //字库池
		m_fontpool.setFontDir(fontdir);
	}
	
	public static void setMoveSpeedScale(float v) {
		m_params.moveSpeedScale = v;
	}
	
	public static ImageView.ScaleType getScaleType(int scalemode){
		ImageView.ScaleType ret = ImageView.ScaleType.FIT_XY;
		switch(scalemode){
		// 0 maps to CENTER_INSIDE, 1 to FIT_XY, and 2 or any other value to CENTER_CROP.
		case 0:ret = ImageView.ScaleType.CENTER_INSIDE;
		break;
		case 1:ret = ImageView.ScaleType.FIT_XY;
		break;
		case 2:ret = ImageView.ScaleType.CENTER_CROP;
		break;
		default:ret = ImageView.ScaleType.CENTER_CROP;
		}
		return ret;
	}
	
	public static McvTagPool getTagPool(){
		if (m_tagpool == null)
			m_tagpool = new McvTagPool();   //标签池
		
		return m_tagpool;
	}
	
	public static McvSoundBox getMusicBox(){
		return m_musicbox ;
	}


	private int calcSample1(int w,int h,int reqWidth,int  reqHeight) {
	    int sampleSize = w/reqWidth;
	    if ( h / reqHeight < sampleSize )
	    	sampleSize = h / reqHeight;

		if (sampleSize > 1)
			sampleSize /=2;

	    if (sampleSize < 1)
	    	sampleSize = 1;
	    
	    return sampleSize;
	}
	private static int calcSample2(int w,int h,int reqWidth,int reqHeight) {
		float s1 = (float)w/(float)reqWidth;
		float s2 = (float)h/(float)reqHeight;
		float sample0 = s1;
		if (s2 < s1) sample0 = s2;

		// Adding 0.2 lets ratios just under a whole number round up, so 1.85 becomes 2. Results
		// from 2 to 10 snap down to 1, 2, 4 or 8. Values above 10 are returned unchanged. A zero
		// view size gives an infinite ratio, which casts to Integer.MAX_VALUE and is later clamped
		// to 16.
		int sample = (int)(sample0+0.2f);
		if (sample == 0)
			sample = 1;
		else if (sample == 1)
			sample = 1;
		else if (sample == 2 || sample == 3)
			sample = 2;
		else if (sample == 4 || sample == 5 || sample == 6)
			sample = 4;
		else if (sample == 7 || sample == 8 || sample == 9|| sample == 10)
			sample = 8;
		
		return sample;
	}
	
	
	//按比例裁减加载图片
	public static Bitmap LoadImage(String picpath,int ImageScaleMode,int vw,int vh, boolean ImageScaleSelf){
		
		Bitmap bmp = null;
		
		// A pool hit is tagged and returned without touching the file. The pool may be null before
		// InitBmpPool or after Uninit.
		if (getBmpPool() != null) {
			bmp = getBmpPool().GetBmp(picpath);
			if (bmp != null){
				getTagPool().AddTag(bmp,new Integer(1));
				return bmp;
			}
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //只解析边界
		BitmapFactory.decodeFile(picpath, options);

		// A zero width from the bounds-only pass is treated as no image, and null is returned.
		if (options.outWidth == 0)
			return null;

		
		int sampleSize = 1;
		
		if (ImageScaleMode == 0)
		{
			if ( ImageScaleSelf == false )
				sampleSize = calcSample2(options.outWidth, options.outHeight,vw, vh);
			else 
				sampleSize = 1;
		}
		else if (ImageScaleMode == -1) //平铺
			sampleSize = calcSample2(options.outWidth, options.outHeight,vw, vh);
		else
			sampleSize = 1;
		
		// calcSample2 already picks a power of two, and halving it here decodes at twice the
		// view's resolution. Example: a 1920x1080 file in a 480x270 view gives 4, halved to 2, so
		// it decodes at 960x540. The result is then held between 1 and 16.
		sampleSize /= 2;
		if (sampleSize < 1)
			sampleSize = 1;
		if (sampleSize > 16) sampleSize = 16;

		options.inSampleSize = sampleSize;
	    options.inJustDecodeBounds = false;
	    
		Bitmap bitmap = null;
		
		try{
			int red   = Color.argb (255,255,0,0);
			bitmap = BitmapFactory.decodeFile(picpath,options);
		}
		catch(OutOfMemoryError ex)
		{
			System.out.println("Out of Memory !!!!!!!!");
			System.gc();
			return null;
		}	
		
		return bitmap;
	}


	public static boolean IsDefaultFont(String fontfile){
		// A null or empty name, or one of the listed names, counts as the default font.
		if (fontfile == null)
			return true;
		if (fontfile.length() == 0)
			return true;
		
		if (fontfile.equals("黑体"))
			return true;
		
		if (fontfile.equals("微软雅黑"))
			return true;
		if (fontfile.equals("DroidSansFallback"))
			return true;

		return false;
	}

	public static String getMcvNameByPath(String mcpath){
		// A null path yields an empty name.
		if (mcpath == null)
			return "";
		String mcname = "";
		if (mcpath.endsWith(".xml"))
			mcname = McFileUtils.GetFileName(McFileUtils.GetFilePath(mcpath));
		else
			mcname = McFileUtils.GetFileName(McFileUtils.unpather(mcpath));

		return mcname;
	}

	public static void SetLanguage(Resources res, String lang) {
		m_res = res;
		m_lang = lang;
	}

	public static String GetLanguage() {
		return m_lang;
	}

	public synchronized void setGridView(byte[] pt,int objID){
		
	}
	
	public synchronized void setGridData(int itemID, int ItemIndexID, String SourceText){
		// Every page holding a grid with this id is updated, not just the first one found.
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null){
				grid.setGridData(ItemIndexID, SourceText);
			}
		}
	}
	
	public synchronized void setGridClear(int itemID){
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null)
				grid.GridClear();
		}
	}
	
	public synchronized void GridAddRow(int itemID,int count,String stringBuffer){
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null)
				grid.GridAddRow(itemID,count,stringBuffer);
		}
	}

	public void refreshTopLayer() {
		if (m_topSurface != null) {
			// Removing and re-adding the top surface puts it last among mainLayout's children, so
			// it is drawn above the others.
			mainLayout.removeView(m_topSurface);
			mainLayout.addView(m_topSurface);
			System.out.println("d9:-------refresh view");
		}
	}
	public static class TMessageBox {
		public int 		 state = 0;
		public long 	 beginTick = 0;
		public int		 timeout = 5000;
		public int       width = 400;
		public int		 height= 200;
		public String 	 title = "";
		public int 		 fontsize = 20;	
		public int       fontcolor = Color.WHITE;
		
		public String 	 title2 = null;
		public int 		 fontsize2 = 16;	
		public int       fontcolor2 = Color.WHITE;
		
		public int 		 backcolor = Color.rgb(220, 128, 00);
		public String 	 backimg   = null;
		public Bitmap 	 backbmp   = null;
	}
	public TMessageBox msgbox = null;
	
	public synchronized void ShowMessageBox(String title,int timeout, int width,int height, int fontsize,int fontcolor,int backcolor,String backimg){
		if (msgbox == null)
			msgbox = new TMessageBox();
		
		// The previous background bitmap is recycled before it is replaced, so its memory is not
		// held across messages.
		if (msgbox.backbmp != null){
			msgbox.backbmp.recycle();
			msgbox.backbmp = null;
		}

		msgbox.title = title;
		msgbox.width = width;
		msgbox.height= height;
		msgbox.fontsize = fontsize;
		msgbox.fontcolor = fontcolor;
		msgbox.backcolor = backcolor;
		msgbox.backimg   = backimg;
		
		String path = "";
		if (backimg != null && backimg.length() > 0){
			
			// A bare file name is looked up under mcpath/user/. A name with a slash is appended
			// straight to mcpath, so it needs its own leading slash. If neither path exists,
			// getMediaFile is tried. An empty path leaves backbmp null, and the box falls back to
			// backcolor.
			if (backimg.indexOf('/') < 0)
				path = mcpath+"/user/"+backimg;
			else
				path = mcpath+backimg;
			
			if (!McFileUtils.IsExists(path)){
				path = McFileUtils.getMediaFile(backimg, "");
				if (!McFileUtils.IsExists(path))
					path = "";
			}
			
			if (path.length() > 0)
				msgbox.backbmp = BmpUtils.LoadBmp(path);
		}
		
		refreshTopLayer();
		
		msgbox.timeout = timeout;
		msgbox.beginTick = new Date().getTime();
		msgbox.state = 1;
	}
	
	
	public void ShowMessageBox(TMessageBox box){
		if (msgbox == null)
			msgbox = new TMessageBox();
		
		if (msgbox.backbmp != null){
			msgbox.backbmp.recycle();
			msgbox.backbmp = null;
		}
		
		msgbox.backcolor = DrawUtils.Rgb2Color(box.backcolor);
		msgbox.fontcolor = DrawUtils.Rgb2Color(box.fontcolor);
		msgbox.fontcolor2 = DrawUtils.Rgb2Color(box.fontcolor2);
		msgbox.title = box.title;
		msgbox.title2 = box.title2;
		msgbox.backimg = box.backimg;
		msgbox.fontsize = box.fontsize;
		msgbox.fontsize2 = box.fontsize2;
		msgbox.height = box.height;
		msgbox.width = box.width;
		msgbox.timeout = box.timeout;
		
		String path = "";
		if (msgbox.backimg != null && msgbox.backimg.length() > 0){
			
			if (msgbox.backimg.indexOf('/') < 0)
				path = mcpath+"/user/"+msgbox.backimg;
			else
				path = mcpath+msgbox.backimg;
			
			if (!McFileUtils.IsExists(path)){
				path = McFileUtils.getMediaFile(msgbox.backimg, "");
				if (!McFileUtils.IsExists(path))
					path = "";
			}
			
			if (path.length() > 0)
				msgbox.backbmp = BmpUtils.LoadBmp(path);
		}
		
		// A zero timeout from the caller falls back to 5 seconds. Colours are converted with
		// Rgb2Color, unlike in the other overload.
		if (msgbox.timeout == 0)
			msgbox.timeout = 5000;

		refreshTopLayer();
		
		// beginTick and state are set last, so the box starts drawing only after every field and
		// the background are in place.
		msgbox.beginTick = new Date().getTime();
		msgbox.state = 1;
	}
	
	private void DrawMessageBox(Canvas canvas) {
		if (msgbox == null || msgbox.state != 1)
			return;
		long curtick = new Date().getTime();
		if (msgbox.beginTick==0){
			msgbox.beginTick = curtick;
		}
		Rect rect = new Rect();

		//计算窗口坐标
		int sw = msgbox.width,sh = msgbox.height;
		int scrw = (int)(ScreenWidth*ScaleX), scrh = (int) (ScreenHeight*ScaleY);
		
		// The box is centred on the scaled screen. Example: 1920 wide with a 400 wide box gives x0
		// = 760.
		int x0 = (scrw - sw)/2, y0 = (scrh - sh)/2;
		
		rect.set(x0, y0, x0+sw, y0+sh);
		Paint p = new Paint();
		
		//超时则清除消息框区域
		if (curtick-msgbox.beginTick > (long)msgbox.timeout){
			msgbox.state = 2;
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(rect, p);
			return;
		}
			
		if (msgbox.backbmp != null){
			canvas.drawBitmap(msgbox.backbmp, null,rect,null);
		}else {
			p.setColor(msgbox.backcolor);
			canvas.drawRect(rect, p);
		}
		
		//绘制标题
		p.setTextSize(msgbox.fontsize*1.33f);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);
		
		float fonth;
		float title1w = 0,title2w = 0;
		
		// title must not be null, because its length is read here.
		if (msgbox.title.length() == 0)
			title1w = 0;
		else
			title1w = p.measureText(msgbox.title);
		
		fonth = DrawUtils.getTextHeight(p);
		
		if (msgbox.title2 == null || msgbox.title2.length() == 0){
			float h_base = DrawUtils.getTextBaseHeight(p);
			float y_off  = (sh - fonth)/2;
			p.setColor(msgbox.fontcolor);
			
			canvas.drawText(msgbox.title,x0 + (sw - title1w)/2,y0 + y_off+fonth-h_base, p);			

		}else{
			p.setTextSize(msgbox.fontsize2*1.33f);
			p.setAntiAlias(true);

			if (msgbox.title2.length() == 0)
				title2w = 0;
			else
				title2w = p.measureText(msgbox.title2);

			float fonth2 = DrawUtils.getTextHeight(p);
			// The gap between the two lines is one sixth of their combined height. Example:
			// heights 30 and 24 give a gap of 9, a block of 63, and an offset of 68.5 in a 200
			// high box.
			float sp = (fonth + fonth2)/6;		
			
			float y_off = (sh - (fonth+sp+fonth2))/2;

			p.setTextSize(msgbox.fontsize*1.33f);
			p.setColor(msgbox.fontcolor);
			float h_base = DrawUtils.getTextOffsetY(p);			
			
			canvas.drawText(msgbox.title,x0 + (sw - title1w)/2,y0 + y_off+h_base, p);
					
			p.setTextSize(msgbox.fontsize2*1.33f);
			p.setColor(msgbox.fontcolor2);
			h_base = DrawUtils.getTextOffsetY(p);

			canvas.drawText(msgbox.title2,x0 + (sw - title2w)/2,y0 + y_off + fonth + sp+h_base, p);
			
		}
	}

	//设置图层
	public synchronized boolean setImageBox(String ImageID,String SourceID,String SrcList){
		System.out.println("d9: do set imagebox!!");
		McvObj obj = FindObj(ImageID);
		
		if (obj == null){
			System.out.println("d9: not found img :"+ImageID);
			return false;
		}
		if (!obj.objtype.equals("McImageBox"))
			return false;

		McvImageBox imagebox = (McvImageBox)obj;
		
		// The box is emptied first, so the new list replaces the old one rather than extending it.
		imagebox.Clear();
		
		// An empty SourceID defaults to the user folder. SourceID and SrcList must not be null.
		if (SourceID.length() == 0)
			SourceID = "user";  //默认user
		System.out.println("d9: do set imagebox!! 1b");
		String path = "";
		// split takes a regex, so the bar is escaped. Missing files are skipped silently. Start(0)
		// runs even when no picture was added.
		String[] slist = SrcList.split("\\|");

		for (int i = 0 ; i<slist.length ; i++){
			
			path = Mcv.mcpath +"/"+ SourceID +"/"+slist[i];
			if (McFileUtils.IsExists(path))
				imagebox.AddPic(path);
		}
		
		imagebox.Start(0);
		System.out.println("d9: do set imagebox!! 2");
		return true;
	}
	
	//设置影像框
	public synchronized boolean setVideoBox(String BoxID,String SourceID,String SrcList){
		System.out.println("d9: do set Videobox!!");
		McvObj obj = FindObj(BoxID);
		
		if (obj == null){
			System.out.println("d9: not found img :"+BoxID);
			return false;
		}
		if (!obj.objtype.equals("McVideoBox"))
			return false;

		McvVideoBox videobox = (McvVideoBox)obj;
		
		videobox.Clear();
		
		if (SourceID.length() == 0)
			SourceID = "user";  //默认user
		System.out.println("d9: do set Videobox!! 1b");
		String path = "";
		String[] slist = SrcList.split("\\|");

		for (int i = 0 ; i<slist.length ; i++){
			
			path = Mcv.mcpath +"/"+ SourceID +"/"+slist[i];
			if (McFileUtils.IsExists(path))
				videobox.Add(path);
		}
		
		videobox.Start(0);
		System.out.println("d9: do set Videobox!! 2");
		return true;
	}

	
	//修改参数对应的文本区域内容
	public synchronized boolean SetTexts(int txtmode,String sources){
		
		System.out.println("d9: do set texts!!");
		String[] slist = sources.split("\\|");
		
		for (int i = 0 ; i<slist.length ; i++){
			// Each entry is id:value. An entry with no colon, or with the colon first, is skipped.
			// The value keeps any later colons.
			int pos = slist[i].indexOf(':');
			if (pos > 0){
				String objid = slist[i].substring(0,pos);
				String value = slist[i].substring(pos+1);
				
				McvObj obj = FindObj(objid);
				// Ids that are missing or not text boxes are ignored, and the method still returns
				// true.
				if (obj != null && obj.objtype.equals("McTextBox")){
					McvTextBox textbox = (McvTextBox) obj;
					textbox.ChangeText(value, txtmode);
				}
			}
		}
		System.out.println("d9: do set texts 2!!");
		return true;
	}
	
	public static void setMcPath(String path2){
		
		mcpath = path2;
	}
	
	//设置是否显示lx
	public static void setShowLx(int showLx){
		// Repeating the current setting does nothing. Switching to 0 only sets m_lxHide, which
		// marks that a clear is needed.
		if (m_lxShow == showLx)
			return;
		m_lxShow = showLx;
		
		if (m_lxShow == 0) //0为不显示lx,1为显示lx
		{
			m_lxHide = 1;
		}
		if (m_lxShow == 1) //0为不显示lx,1为显示lx
		{
			//如果上层没有启动，则启动
			if (m_topSurface != null)
			{
				// The top layer is shown only if it exists and is currently hidden.
				if (m_topSurface.getVisibility() != View.VISIBLE)
				{
					Mcv p = getCurPlayMcv();
					if (p != null)
					{
						p.m_isNeedTopLayer = true;
						p.refreshTopLayer();
					}
					m_topSurface.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	//设置Lx显示模式（0为全屏,1为半屏,2为叠加）
	public static void setLxMode(int mode){
		m_lxmode = mode;
	}	
	
	public void setNeedStart(boolean isNeedStart){
		mIsNeedStart = isNeedStart;
	}
	
	//通知各页已缩放
	public void onZoomed(){
		for (int i = 0; i<PageList.size(); i++){
			PageList.get(i).onZoomed();
		}
	}
		
	class MainHandler extends Handler {    
         @Override 
         public void handleMessage(Message msg) {   
             super.handleMessage(msg);    
             // Only message 1001 carrying an Mcv is handled. Once m_IsError is set on this
             // handler's owner, all later updates are skipped until the flag is cleared.
             if (msg.what == 1001 && msg.obj != null && !m_IsError){
     			Mcv mcv = (Mcv)msg.obj;
     			if (mcv != null){
     				try {
     					mcv.Update();
     				} catch (Exception e) {
     					e.printStackTrace();
     					System.out.println("mcv update err !");
     					// Mcv.mcsvr must be set before an update can throw. A false return from
     					// onMcvError latches the error flag.
     					if( !Mcv.mcsvr.onMcvError(-1) )
     						m_IsError = true;
     				}
     			}
            	 
             }
         }
	 }
	
	public int ScreenWidth = 0;  		//屏幕宽度
	public int ScreenHeight= 0;			//屏幕高度
	public float 	ScaleX = 1.0f;			//X缩放系数
	public float 	ScaleY = 1.0f;			//y缩放系数
	
	public List<McvPage> PageList = new ArrayList<McvPage>();  		//page数据池链表

	private Context mainContext = null;									//上下文
	private AbsoluteLayout mainLayout = null;							//播放区域布局
	public AbsoluteLayout globalLayout = null;							//用于3D动画等
	public boolean m_IsError = false;									//播放过程中出现错误标志	
	
	//判断绘制页面是否有前页
	public boolean m_isNeedTopLayer = false;
	
	private boolean mIsNeedStart = false;
	boolean isHideVideo = false;
	
	public static class TPlayParam {
		
		public IMcSvrActivity mcsvr = null;					  		//主函数
		public IMcnetMgr mcnetMgr = null;	
		public Context mainContext = null;							//上下文
		public AbsoluteLayout mainLayout = null;					//播放区域布局
		public AbsoluteLayout globalLayout = null;					//用于3D动画等
		public int clientScreenWidth  = 0;  						//播放器界面宽度
		public int clientScreenHeight = 0;							//播放器界面高度
		public String fontDir = "";		 		//字库目录
		public int  mc100type 	 = 0; 		//player type
		public int  rgbmode 	 = 1; 		//1565,8888,565/8888
		public float fkVolume = 1;			//防空来了音量
		public boolean IsInEdit = false; 	//设置性能的标志,需要将MC的播放器设置在Activity中心
		public float moveSpeedScale = 1;   //skin play速度控制条
		public int wrapMode = 0; 							 		//换行模式
		public int wrapWidth = 0;							 		//重排宽度
		public int runmode = 0; //0表示正常,1表示特殊
	}
	
}
