package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsoluteLayout;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Mcv{
	
	
	public int ScreenWidth=0;
	public int ScreenHeight=0;
	public static MySurfaceView m_baseSurface;
	public static MySurfaceView m_topSurface;
	
	public static IMcSvrActivity mcsvr;

	public static enum TPopState{
		ppClosed,ppOpened,ppNeedOpen,ppNeedClose
	}
	
	public static enum TPlayTimeMode{
	   pmNormal,pmTimeLen,pmGlobal,pmPopup};
	   
	public List<McvPage> PageList=new ArrayList<McvPage>();
	
	public  void Resume()
	{
		m_IsPause=false;
	}
	
	public int timerBeginSec=0;
public AbsoluteLayout globalLayout=null;


private String mcvDir="";
public static int m_lxmode;//0 正常模式 1 罗厵镜模式
public static int m_lxShow=0;
private static int m_lxHide=0;
private DrawThread drawThread=null;
public boolean m_IsPause=false;
public boolean m_isDelayPause=false;
public McvTextBox m_tmpTxtObj=null;
public int m_backcolor=Color.BLACK;
public boolean m_isNeedTopLayer=false;
public boolean isMcvEnd=false;
private int m_rotOffsetX=0;
private boolean isInitfilter=false;
/**
 * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, so bitmaps and edges are smoothed.
 */
DrawFilter pfdf=new PaintFlagsDrawFilter(0,3);
private boolean IsGlobalPage=false;
public TMessageBox msgbox=null;
public void onMcvEnd()
{
	// Guarded so the activity is told only once.
	if(!isMcvEnd)
	{
		isMcvEnd=true;
	    mcsvr.onMcvEnd(this);
	}
}

//set global pages' visibility;
public void HideGlobal(boolean hide)
{	
	if(hide)
	{
	   for(int i=0;i<PageList.size();i++)
	   {
		   McvPage page=PageList.get(i);
		   if(page.IsGlobalPage())			   
		       page.Stop();
	   }
	}
	else //hide==false
	{
	  for(int i=0;i<PageList.size();i++)
	  {
		  McvPage page=PageList.get(i);
		  if(page.IsGlobalPage())		   
		      page.Start(0L);
	  }
	}
	// Needs globalLayout to be set. Visibility is only changed when it differs.
	int newVisible=hide?View.INVISIBLE:View.VISIBLE;
	if(globalLayout.getVisibility()!=newVisible)
	   globalLayout.setVisibility(newVisible);
}

public void HideSelObjAll()
{
	for(int i=0;i<PageList.size();i++)
		   PageList.get(i).HideSelObjAll();
}

private void test1(Canvas canvas)
{
	Paint paint=new Paint();
	Rect rect=new Rect(40,60,400,200);
	paint.setColor(Color.RED);
	paint.setStyle(Paint.Style.STROKE);
	canvas.drawRect(rect,paint);
	
	paint.setColor(Color.WHITE);
	paint.setTypeface(Typeface.DEFAULT);
	paint.setTextSize(60);
	paint.setAntiAlias(true);
	DrawUtils.DrawTxtH(canvas, paint, "新年快乐", rect, false, Color.BLUE);
	paint.setColor(Color.YELLOW);
	paint.setStyle(Paint.Style.STROKE);
	canvas.drawRect(rect,paint);
}

static Bitmap testbmp=null;
static int testpos=0;
static Bitmap[] b4=null;
private void test2(Canvas canvas)
{
	if(testbmp==null){
		testbmp=BmpUtils.LoadBmp("/sdcard/testborder.png");
		b4=DrawUtils.InitBorderBmp(testbmp, false);
	}
	if(testbmp!=null)
	{
		if(testpos>100000)
		{
			testpos=testpos%(ScreenWidth*2+ScreenHeight*2);
		}
	}
}

/**
 * Maps a point into the view turned 45 degrees; 1.414213*0.5 is about cos 45. Example: width 1000
 * and (0,0) give left -500*0.7071 = -353.6.
 */
public float getLxModeLeft(float x1,float y1)
{
	float left=-ScreenWidth/2+x1+y1;
	return left*1.414213f*((float)0.5);
}

/**
 * Same mapping for the top. Example: width 1000 and (0,0) give top 353.6.
 */
public float getLxModeTop(float x1,float y1)
{
	float top=ScreenWidth/2-x1+y1;
	return top*1.414213f*((float)0.5);
}


/**
 * Draws a diamond whose corners are the edge midpoints of a square of side 2r. Each pair of points
 * is one line.
 */
public void drawLxRange(Canvas canvas)
{
	float r=getScaleX()*ScreenWidth/2;
	float ptlist[]={	
	                    r,0f,   2*r,r,
						2*r,r, r,2*r,
						r,2*r,  0,r,
						0,r, r,0f};
	Paint paint=new Paint();
	paint.setStrokeWidth(4);
	paint.setColor(Color.rgb(128, 0, 255));
	canvas.drawLines(ptlist, paint);
}

/**
 * Renders one frame on the draw thread: layer 0 goes to the base surface, and layer 2, the message
 * box and the lx range go to the top surface only when something needs it. Returns false when a
 * surface is missing or can't be locked yet.
 */
public synchronized boolean OnDrawThread(float x,float y)
{
	  if(m_baseSurface==null)
	  {
          return false;
	  }
	  boolean needRefreshMsgBox=false;
	  if(msgbox!= null && msgbox.state==1)
	       needRefreshMsgBox=true;
	  
	  // m_lxHide alone still forces one top-layer pass, so the clear below wipes range lines left
	  // from the last frame.
	  boolean needTopLayer=m_isNeedTopLayer||needRefreshMsgBox 
			  ||(m_lxShow==1)||(m_lxHide==1);
	  
	  Canvas cavas=m_baseSurface.lockCanvas();
	  // A null canvas only counts as a failure once the surface reports isLockFailed; otherwise
	  // the frame is skipped and retried.
	  if(cavas==null)
	  {
		  if (m_baseSurface.isLockFailed()){
			  System.out.println("Found Base surface error");
			  drawThread.setDrawFailed(true);
		  }
		  return false;
	  }
	  try{
		  if(!isInitfilter){
		       cavas.setDrawFilter(pfdf);
		  }
          if(m_lxmode==1)
          {
        	     // Lx mode draws the page turned 45 degrees. The shift is half the shorter scaled
        	     // side, computed once and cached. Example: 1080x1920 at scale 1 gives size 1080
        	     // and an offset of -(int)(540.5) = -540. A result of 0 means it is recomputed
        	     // every frame.
        	     cavas.rotate(-45);
        	     if(m_rotOffsetX==0)
        	     {
        	    	
	        	     float size=ScreenWidth<ScreenHeight?ScreenWidth*getScaleX():ScreenHeight*getScaleY();        	     
	  			     m_rotOffsetX=-(int)(0.5f*size+0.5f);
        	     }
  			     cavas.translate(m_rotOffsetX, 0.0f);
          }
		  cavas.drawColor(m_backcolor);
		  DrawThreadLayer(0,cavas,x,y);
		  // When the top layer is drawn, the range goes there instead, so it stays above layer 2.
		  if(m_lxShow==1&&needTopLayer==false)
		      drawLxRange(cavas);
	      m_baseSurface.unlockCanvas(cavas);
	  }
	  catch(Exception e)
	  {
		  if(m_baseSurface!=null){
			  e.printStackTrace();
			  // Unlocks even after a failure so the surface is not left locked for the next frame.
			  m_baseSurface.unlockCanvas(cavas);
		  }
	  }
	  
	  if(needTopLayer)
	  {
		  if(m_topSurface==null)
		  {
	           return false;
		  }
		  cavas=m_topSurface.lockCanvas();
		  if(cavas==null)
		  {
			  if (m_topSurface.isLockFailed()){
				  System.out.println("Found top surface error");			  
				  drawThread.setDrawFailed(true);
			  }
			  return false;
		  }
		  
		  try
		  {
	          if(m_lxmode==1)
	          {
	        	     cavas.rotate(-45);
	        	     if(m_rotOffsetX==0)
	        	     {
		        	     float size=ScreenWidth<ScreenHeight?ScreenWidth*getScaleX():ScreenHeight*getScaleY();        	     
		  			     m_rotOffsetX=-(int)(0.5f*size+0.5f);
	        	     }
	  			     cavas.translate(m_rotOffsetX, 0.0f);
	          }   
			  m_topSurface.clearSurface(cavas);
			  
			  if(m_isNeedTopLayer){   
				  DrawThreadLayer(2,cavas,x,y);
			  }
			  if(needRefreshMsgBox)
				   DrawMessageBox(cavas);
			  
			  if(m_lxShow==1)	  
			      drawLxRange(cavas);
			  
			  // One pass is enough to clear the range, so the flag is reset here.
			  if(m_lxHide==1)
				  m_lxHide=0;
			  
			  m_topSurface.unlockCanvas(cavas);
	      }
		  catch(Exception e)
		  {
			  if(m_topSurface!=null){
				  e.printStackTrace();
			      m_topSurface.unlockCanvas(cavas);
			  }
		  }
	  }
	  // The delayed pause runs only after both layers have been drawn, so the last frame is
	  // complete. An early return above skips it until a later frame.
	  if(m_isDelayPause)
	  {
		  m_isDelayPause=false;
		  Pause();
	  }	  
	  return true;
}


public synchronized void DrawToCanvas(Canvas canvas)
{
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	DrawThreadLayer(2,canvas,0,0);
}

public boolean SaveShot(String filename){
	return SaveShot(filename, 0, 0);
}

/**
 * Video frames are fetched as bitmaps and drawn into the shot. Each one is recycled after drawing,
 * and a null frame is skipped.
 */
void drawVideoToCanvas(Canvas canvas){
	Bitmap mbmp=null;
	Rect trect=null;
	McvPage page=GetCurPage();
	if(page==null) return;
	for(int i=0;i<page.objlist.size();i++){
		McvObj obj=page.objlist.get(i);
		if(obj.HasVideo()){
			if(obj.objtype.equals("McNoticeBox")){
				McvNoticeBox box=(McvNoticeBox)obj;
				mbmp=box.getVideoShot();
				if(mbmp==null) continue;
				trect=new Rect(box.clientRect);
				getScaleRect(trect);
				canvas.drawBitmap(mbmp,null,trect,null);
				mbmp.recycle();
			}
			if(obj.objtype.equals("McVideoBox")){
				McvVideoBox box=(McvVideoBox)obj;
				mbmp=box.getVideoShot();
				if(mbmp==null) continue;
				trect=new Rect(box.clientRect);
				getScaleRect(trect);
				canvas.drawBitmap(mbmp,null,trect,null);
				mbmp.recycle();
			}
		}
	}
}

/**
 * Draws layer 0, then the video frames, then layer 2, so overlays stay above video. A width of 0
 * keeps the full size; height is used only when width is not 0.
 */
public boolean SaveShot(String filename,int width,int height){
	Bitmap bmp=Bitmap.createBitmap((int)(ScreenWidth*getScaleX()),(int)(ScreenHeight*getScaleX()),Bitmap.Config.ARGB_8888);
	if(bmp==null) return false;
	Canvas canvas=new Canvas(bmp);
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	drawVideoToCanvas(canvas);
	DrawThreadLayer(2,canvas,0,0);
	Bitmap mbmp=bmp;
	if(width!=0){
		mbmp=Bitmap.createScaledBitmap(bmp, width, height, true);
		bmp.recycle();
	}
	
	Bitmap.CompressFormat fmt=Bitmap.CompressFormat.PNG;
	// The check is case-sensitive: only a lowercase ".jpg" gives JPEG, and every other name gives
	// PNG.
	if(filename.endsWith(".jpg")) fmt=Bitmap.CompressFormat.JPEG;
	boolean result=BmpUtils.saveBitmap(mbmp,filename,fmt);
	mbmp.recycle();
	return result;
}

/**
 * The caller owns the returned bitmap and must recycle it.
 */
public Bitmap SaveShot(int width,int height){
	Bitmap bmp=Bitmap.createBitmap((int)(ScreenWidth*getScaleX()),(int)(ScreenHeight*getScaleX()),Bitmap.Config.ARGB_8888);
	if(bmp==null) return null;
	Canvas canvas=new Canvas(bmp);
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	drawVideoToCanvas(canvas);
	DrawThreadLayer(2,canvas,0,0);
	Bitmap mbmp=bmp;
	if(width!=0){
		mbmp=Bitmap.createScaledBitmap(bmp, width, height, true);
		bmp.recycle();
	}
	
	return mbmp;
}

private int m_curlayer=0;
public int getDrawLayer(){
	return m_curlayer;
}	

/**
 * Order sets the stacking: global pages first (layer 2, only while globalLayout is visible), then
 * the current page, then opened popup pages on top. Edit mode draws only the current page.
 */
public void DrawThreadLayer(int layer,Canvas cavas,float x,float y){
	  // Stored so getDrawLayer can report which layer is being drawn.
	  m_curlayer=layer;
      if(m_tmpTxtObj!=null)
          m_tmpTxtObj.OnDrawThread(cavas,x,y);
      
      if(layer==2&&globalLayout.getVisibility()==View.VISIBLE)
      {	   
   	   for(int j=0;j<PageList.size();j++)
   	   {
   		   McvPage tmppage=PageList.get(j);
   		   if(tmppage.PlayTimeMode==TPlayTimeMode.pmGlobal)
   		   {   			   
   			   tmppage.OnDrawThread(layer,cavas,x,y);
   		   }
   	   }
      }
          
	  McvPage curPage=GetCurPage();
	  if(curPage==null)
		  return;
      
	  if(IsInEdit()){
          curPage.OnDrawThread(layer,cavas,x,y);
	  }      
      else
      {
      	   if(curPage!=null&&curPage.IsStdPage())          
      		   curPage.OnDrawThread(layer,cavas,x,y);
      	   
      	   if(!IsInEdit()){
  	   	    for(int j=0;j<PageList.size();j++){
  	   		   McvPage tmppage=PageList.get(j);
  	   		   if(tmppage.PlayTimeMode==TPlayTimeMode.pmPopup&&tmppage.playstate==TPopState.ppOpened){
  	   			   tmppage.OnDrawThread(layer,cavas,x,y);
  	   		   }}}
      }
}

public static void DrawObjBorder(McvObj obj, Canvas cavas,int pad, int borderColor,int borderLen)
{
	Rect rect=new Rect();
	rect.set(obj.left,obj.top,obj.left+obj.width,obj.top+obj.height);
	DrawObjBorder(rect,cavas,pad,borderColor,borderLen);
}

public static void DrawObjBorder(  
		Rect rect, Canvas cavas,
		int pad,
		int borderColor,
		int borderLen)
{
	Rect tmpRect=new Rect(rect);
	getCurPlayMcv().getScaleRect(tmpRect);
	
	// Insets by half the stroke width so the stroke sits inside the rect. An odd pad takes one
	// more pixel off the bottom and right. Example: pad 3 gives an inset of 1, and 2 at the bottom
	// and right. Then the rect grows by borderLen on every side.
	int npad=(int)(pad/2);
	tmpRect.top+=npad;
	tmpRect.left+=npad;
	tmpRect.bottom-=npad;
	tmpRect.right-=npad;
	if(pad%2==1){
		tmpRect.bottom--;
		tmpRect.right--;
	}
	tmpRect.top-=borderLen;
	tmpRect.left-=borderLen;
	tmpRect.bottom+=borderLen;
	tmpRect.right+=borderLen;
	Paint paint=new Paint();
	paint.setColor(borderColor);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(pad);
	
	cavas.drawRect(tmpRect, paint);
}

/**
 * Draws an L-shaped tag, two rects each tagLen long, just outside each of the four corners of the
 * border.
 */
public static void DrawObjResizeTag(  
		Rect rect, Canvas cavas,
		int pad,
		int borderColor,
		int borderLen,
		int tagLen)
{
	Rect tmpRect=new Rect(rect);
	getCurPlayMcv().getScaleRect(tmpRect);
	
	int npad=(int)(pad/2);
	tmpRect.top+=npad;
	tmpRect.left+=npad;
	tmpRect.bottom-=npad;
	tmpRect.right-=npad;
	if(pad%2==1){
		tmpRect.bottom--;
		tmpRect.right--;
	}
	tmpRect.top-=borderLen;
	tmpRect.left-=borderLen;
	tmpRect.bottom+=borderLen;
	tmpRect.right+=borderLen;
	Paint paint=new Paint();
	paint.setColor(borderColor);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(pad);
	
	Rect tagRect=new Rect();
	int temp1;
	int temp2;
	//1
	temp1=tmpRect.left-pad;
	temp2=tmpRect.top-pad;
	tagRect.set(temp1,temp2,temp1+tagLen,tmpRect.top);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(temp1,temp2,tmpRect.left,temp2+tagLen);
	cavas.drawRect(tagRect, paint);
	
	//2
	temp1=tmpRect.right+pad;
	temp2=tmpRect.top-pad;
	tagRect.set(temp1-tagLen,temp2,temp1,tmpRect.top);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(tmpRect.right,temp2,temp1,temp2+tagLen);
	cavas.drawRect(tagRect, paint);
	
	//3
	temp1=tmpRect.left-pad;
	temp2=tmpRect.bottom+pad;
	tagRect.set(temp1,temp2-tagLen,tmpRect.left,temp2);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(temp1,tmpRect.bottom,temp1+tagLen,temp2);
	cavas.drawRect(tagRect, paint);
	
	//4
	temp1=tmpRect.right+pad;
	temp2=tmpRect.bottom+pad;
	tagRect.set(temp1-tagLen,tmpRect.bottom,temp1,temp2);		
	cavas.drawRect(tagRect, paint);	
	tagRect.set(tmpRect.right,temp2-tagLen,temp1,temp2);
	cavas.drawRect(tagRect, paint);
	
	
}

public void RefreshGobalPage()
{
	for(int i=0;i<PageList.size();i++)
		if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmGlobal){
	      PageList.get(i).refreshViewOrder(null);
		}
}

public void RefreshPopupOrder(){
	for(int i=0;i<PageList.size();i++)
	if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(i).playstate==TPopState.ppOpened){
		PageList.get(i).refreshViewOrder(null);
	}
}

public void RefreshAllOrder(){
	for(int i=0;i<PageList.size();i++)
	      PageList.get(i).refreshViewOrder(null);
}


public boolean Resize(int W,int H)
{
	return Resize(W,H,null);
}

/**
 * Only does work while paused; while playing, the draw thread repaints anyway.
 */
public void Refresh()
{
	if(!IsPause()) return;
	Update();
	drawThread.Refresh();
}

public boolean CheckRefreshLayer()
{
	return (GetCurPage()!=null && GetCurPage().RefreshLayer());
}

public void Refresh(boolean needupdateobjs){
	Refresh();
	if(needupdateobjs)
	{
	    McvPage page=GetCurPage();
        if(page!=null)
        {
    	      page.RefreshVideo();
        }
        setNeedRefreshOrder();
	}
}

/**
 * Only drawmode 1 text boxes are handled. Images are named t_1.dat, t_2.dat and so on, numbered
 * across all pages. With rebuild set, boxes where every zoom is 1.0 are skipped and don't use a
 * number.
 */
private void ReTxtImg(String srcpath,boolean rebuild){
	String path=McFileUtils.pather(srcpath);		
	int count=0;
	for(int i=0;i<PageList.size();i++){
	   McvPage page=PageList.get(i);
	   for(int j=0;j<page.objlist.size();j++){
		    McvObj obj=page.objlist.get(j);
		    if(obj==null) continue;
		    if(obj.objtype.equals("McTextBox")||obj.objtype.equals("McInfoBox")){
		    	  McvTextBox box=(McvTextBox)obj;
		   	     if(box.drawmode==1){
		   	    	 if(rebuild){
		   	    	 boolean needrebuild=false;
		   	    	 for(int k=0;k<box.txtlist.size();k++){
			   	    	 if(box.txtlist.get(k).zoom!=1.0f){
			   	    		 needrebuild=true;
			   	    		 break;
			   	    	 }}
		   	    	 if(!needrebuild) continue;
		   	    	 }
		   	    	 for(int k=0;k<box.txtlist.size();k++){
		   	    		 box.txtlist.get(k).img=path+String.format("t_%d.dat", ++count);
		   	    	 }
		   	    	 box.ReCreateTxtImage(-1,false,true);
		   	     }
		    }
	   }
	}
}

public boolean Resize(int W,int H,String pagepath)
{
	// Same size: nothing is resized, but zoomed text images may still be rebuilt.
	if(ScreenWidth==W&&ScreenHeight==H){
		if(pagepath!=null && pagepath.length()>0) ReTxtImg(pagepath,true);
		return true;
	}
	for(int i=0;i<PageList.size();i++)
	      PageList.get(i).Resize(W,H,pagepath);
	
	if(pagepath!=null && pagepath.length()>0) ReTxtImg(pagepath,false);
	
	// Set after the pages are resized, so the old size is still in these fields while they run.
	ScreenWidth=W;
	ScreenHeight=H;
	
	return true;
}


public void UnResized()
{
	for(int i=0;i<PageList.size();i++)
	{
          PageList.get(i).UnResized();
	}
}

public boolean Start(int timerbegin)
{
	timerBeginSec=timerbegin;
	return Start();
}

public boolean Save(String filename , boolean Edit)
{
	// A null or empty name saves to mcv.xml in mcvDir. Any exception returns false.
	String newfilename=(filename==null || filename.length()==0)?(mcvDir+"mcv.xml"):filename;
	try {
	     FileOutputStream os=new FileOutputStream(newfilename);
	     Save(os,Edit);
	     os.close();
	}
	catch(FileNotFoundException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(IllegalStateException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(IOException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(Exception e)
	{
	   e.printStackTrace();
	   return false;
	}
	
	return true;
}

public String ChangeResFile(String filepath,String newdir,String olddir)
{
	// Returns the path unchanged when it is empty or the media file can't be found in newdir.
	if(filepath.length()==0) return filepath;
	String newfile=McFileUtils.getMediaFile(filepath,newdir);
	if(newfile.length()==0) return filepath;
	String path=McFileUtils.GetFilePath(newfile);
	if(path.equals(newdir))
		   newfile=path+"/"+McFileUtils.GetFileName(newfile);
	return newfile;
}

}
