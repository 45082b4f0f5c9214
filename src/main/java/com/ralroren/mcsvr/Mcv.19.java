package com.ralroren.mcsvr;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Mcv {

	public static IMcSvrActivity mcsvr;
	protected static TPlayParam m_params=new TPlayParam();
	
	enum tps{Null,Playing,Stop,Error}

	public enum TPlayTimeMode{pmNormal,pmTimeLen,pmGlobal,pmPopup};
	
	public class McvSrc
	{
		public float zoom;
		public float getzoom()
		{
			return zoom;
		}

		public String getSrcFile()
		{
			return "";
		}
		public void setSrcFile(String s)
		{
			
		}
		public TSrcType getSrcType()
		{
			return TSrcType.src_txt;
		}
		public int getSubCount()
		{
			return getSubCount(0);
		}
		public int getSubCount(int index)
		{
			return 0;
		}
		public McvSrc getSubItem(int index)
		{
			return getSubItem(index,0);
		}
		public McvSrc getSubItem(int index,int group)
		{
			return null;
		}
		public boolean CopyFrom(McvSrc src,int resizeMode)
		{
			return false;
		}
	}
	public enum TSrcType{src_txt,
		src_word,src_ppt,src_excel,
		src_img,src_video,src_web,
		src_sound};	
	
	
	public class McvTime
	{
		public tps playstate=tps.Null;
		public long timelen=0;
		public long timebegin=0;
		public long passcount=0;
		public long begintick=0;
		/**
		 * playstate is not copied.
		 */
		public void CopyFrom(McvTime src)
		{
			timelen=src.timelen;
			timebegin=src.timebegin;
			passcount=src.passcount;
			begintick=src.begintick;
		}
	}
	
	public enum FE
	{feNull,feLunKuo,feShadow,feLight,fe3D,feFadeY,feFadeX,feEmpty,
		feFadeY_LunKuo,feFadeY_3D,feGold,feFillImg};
	public enum BorderAniType{baNull,baCW,baCCW,baZhenDang,baShanShuo};

	public enum TGroupType{gpDefault,gpSync,gpWord,gpSame,gpGrid};
	public enum TPopState{ppClosed,ppOpened,ppNeedOpen,ppNeedClose};
			
	public class McvGroup
	{
		public int id=0;
		public TGroupType type=TGroupType.gpDefault;
		public McvObj head=null;
		public int tag=0;
		public int syncIndex=-1;
		public int column=0;
		public List<McvObj> objlist=new ArrayList<McvObj>();

		public TPopAniType popani=TPopAniType.popNull;
		public float popAlpha=1.0f;
		public long popBeginTick=0;
		public int popTimeOut=2000;

		public McvTextBox getTextBox(int i)
		{
			// Out-of-range indexes give null. The cast assumes every group member is a McvTextBox.
			if(i>=0&&i<objlist.size())
				return (McvTextBox)objlist.get(i);
			else
				return null;
		}
	}
	
	public class McvObj {

		public int id=0;
		public Object view=null;
		public String objtype=null;
		public String Name=null;
		public int left=0;
		public int top=0;
		public int width=100;
		public int height=25;
		public int borderWidth=0;
		public int borderColor=0xFFFFFFFF;

		public McvPage parentPage=null;
		public McvObj parent=null;
		public void setParent(McvObj p)
		{
			parent=p;
		}
		public McvObj getParent()
		{
			return parent;
		}
		
		public McvTime ts=new McvTime();
		public McvTime curts=null;

		public boolean IsPause=false;
		
		public void Pause()
		{
			IsPause=true;
		}
		public void Resume()
		{
			IsPause=false;
		}
		public int layno=0;
		public String editmode="";
		public int entertimeMs=0;
		public FrameAni ani=null;
		
		protected int m_chkvideotype=-1;
		public boolean HasVideo()
		{
			return HasVideo(false);
		}
		public boolean HasVideo(boolean checkFormat)
		{
			if(objtype.equals("McVideoBox"))
			{
				if(!checkFormat) return true;
				for(int i=0;i<getSrcCount();i++)
				{
					McvSrc src=getSrcItem(i);
					if(src.getSrcType()==TSrcType.src_video)
					{
						if(!src.getSrcFile().endsWith(".mp4")&&!src.getSrcFile().endsWith(".3gp"))
						{
							return false;
						}
					}
				}
			}
			if(objtype.equals("McNoticeBox"))
			{
				// Cached result for notice boxes: -1 unchecked, 0 no video or web source, 1 has
				// one. Once cached as 1, the format check is skipped.
				if(m_chkvideotype==1)
					return true;
				else if(m_chkvideotype==-1)
				{
					m_chkvideotype=0;
					for(int i=0;i<getSrcCount();i++)
					{
						McvSrc src=getSrcItem(i);
						if(src.getSrcType()==TSrcType.src_video||src.getSrcType()==TSrcType.src_web)
						{
							m_chkvideotype=1;
							if(checkFormat&&src.getSrcType()==TSrcType.src_video)
							{
								if(!src.getSrcFile().endsWith(".mp4")&&!src.getSrcFile().endsWith(".3gp"))
								{
									return false;
								}
							}
							return true;
						}
					}
				}
			}
			return false;
		}
		public boolean IsEdit(String s)
		{
			return editmode.indexOf(s)>=0;
		}

		public int visible=1;
		
		public int getCurSrcIndex()
		{
			return -1;
		}
		public int getSrcCount()
		{
			return 0;
		}
		public McvSrc getSrcItem(int index)
		{
			return null;
		}
		
		public boolean CopyFrom(McvObj src,int resizeMode)
		{
			return false;
		}
		
		public void setNeedRefeshOrder(boolean refresh)
		{
			isNeedRefreshOrder=refresh;
		}
		private boolean isNeedRefreshOrder=false;
		public boolean IsNeedRefreshOrder()
		{
			return isNeedRefreshOrder;
		}
		public boolean inrect(McvObj obj1)//矩形相交
		{
			if(obj1==null) return false;
			// Edges that only touch count as overlapping, because the comparisons use <= and >=.
			if(obj1.left<=this.left+this.width&&obj1.left+obj1.width>=this.left
				&&obj1.top<=this.top+this.height&&obj1.top+obj1.height>=this.top)
				return true;
			else
				return false;
		}

		public void onAfterLoaded()
		{
		}
		public boolean IsPlayEnd()
		{
			return false;
		}
		public void refreshVolume()
		{
		}
		
		
		public  void Refresh()
		{
			// Restarts playback from tick 0.
			Stop();
			Start(0);
		}
		public void Update()
		{
		}
		public void OnDrawThread(Canvas canvas,float delx,float dely)
		{
		}
		
		public void Start(long begintick)
		{
		}
		public void Stop()
		{
		}
		
		public void Resize(float left,float top,float width,float height)
		{
			// The float arguments are truncated toward zero.
			Resize((int)left,(int)top,(int)width,(int)height);
		}
		/**
		 * Fields are set before the client rect is rebuilt, so onResize sees the new rect.
		 */
		public void Resize(int left,int top,int width,int height)
		{
			this.left=left;
			this.top=top;
			this.width=width;
			this.height=height;
			refreshClientRect();
			onResize();
		}
		public void refreshClientRect()
		{
			// The Rect is created once and then reused.
			if(clientRect==null)
				clientRect=new Rect();
			clientRect.set(left, top, left+width, top+height);
		}
		public void onResize()
		{
		}
		public void onZoomed()
		{
		}
		public boolean onMove(float delx,float dely)
		{
			return false;
		}
		public boolean onSize(float delw,float delh,float fx,float fy)
		{
			return false;
		}
		public Rect clientRect=null;
		public McvGroup group=null;
		public McvGrid grid=null;
		public int row=0,col=0;
		
		public String tip="";
		public void release()
		{
		}
		public void resetView()
		{
		}
	}

	private boolean IsGlobalPage=false;
	public class McvPage
	{
		
		
		public int id=0;
		public String Name=null;

		public TPlayTimeMode PlayTimeMode=TPlayTimeMode.pmNormal;

		public int backcolor=0;
		public boolean transparent=false;

		public float playtime=600;
		public int playcount=1;
		public List<McvObj> objlist=new ArrayList<McvObj>();
		
		private boolean IsEnd=false;

		private long begintick=0;
		private long playtimeOnce=0;

		public void setNeedStart()
		{
			isNeedStart=true;
		}
		public TPopState playstate=TPopState.ppClosed;
		public List<McvSrcTv> timelist;
		public int chktimeIndex=-1;
		public long playstateBeginTime=0;
		public boolean IsHideGlobal=false;
		public String timerMcv=null;
		public boolean IsSetStartCast=false;
		public McvTime ts=new McvTime();
		public float getZoom()
		{
			return pagezoom;
		}
		public boolean IsPause=false;
		public boolean IsStopCheckPop=false;
		public String editmode="";
		public String borderImg="";
		public String borderAni="";
		public int borderType=0;
		public int borderWidth=0;
		public int borderRepeatCount=0;
		public int borderMoveSpeed=0;
		public int borderDuration=0;
		public int borderBlendmode=0;
		private Bitmap[] borderBmp=null;
		private int borderAniPos=0;
		private Context parent_context=null;
		private AbsoluteLayout parent_layout=null;
		public List<McvGroup> grouplist=new ArrayList<McvGroup>();
		public List<McvGrid> gridlist=new ArrayList<McvGrid>();
		public float pagezoom=1;
		public String frommcv="";
		public int frompage=-1;
		public String frommb="";
		public int frommbstyle=0;
		public String frommb_copystyle="";

		public boolean hasEdit=false;
		
		public McvSrcTv NewSrcTv()
		{
			// The list is created on first use; until then checkPlayState returns without changing
			// state.
			if(timelist==null) timelist=new ArrayList<McvSrcTv>();
			McvSrcTv timer=new McvSrcTv();
			timelist.add(timer);
			return timer;
		}

		public boolean isNeedStart=false;

		public int PageWidth=0;
		public int PageHeight=0;

		public boolean m_isResized=false;

		public TResizePara m_lastResizePara=new TResizePara();

		/**
		 * Applies the reciprocals of the last factors saved by resizeObj and restores the page
		 * size stored before that resize. Only the most recent resize is undone, because each
		 * resize overwrites m_lastResizePara.
		 */
		public void UnResized()
		{
			if(m_lastResizePara.IsResized)
			{
				resizeObj(1/m_lastResizePara.fkx,1/m_lastResizePara.fky,1/m_lastResizePara.fkfont,
						1/m_lastResizePara.borderscale,1/m_lastResizePara.fkTxtImg);
				// Must come after resizeObj, which sets IsResized back to true.
				m_lastResizePara.IsResized=false;
				PageWidth=m_lastResizePara.ScreenWidth;
				PageHeight=m_lastResizePara.ScreenHeight;
			}
		}
		public boolean Resize(int width,int height,String fittxtimg)
		{
			if(width<=0||height<=0) return false;
			// A page with no size yet is treated as screen-sized, so the factors are measured from
			// the screen.
			if(PageWidth==0||PageHeight==0)
			{
				PageWidth=ScreenWidth;
				PageHeight=ScreenHeight;
			}
			float fkx1=(float)width/PageWidth;
			float fky1=(float)height/PageHeight;
			// Resizing to the current size changes nothing and records no resize parameters.
			if(fkx1==1&&fky1==1) return true;
			
			m_lastResizePara.ScreenWidth=PageWidth;
			m_lastResizePara.ScreenHeight=PageHeight;
			
			PageWidth=width;
			PageHeight=height;
			
			// Example: page 1920x1080 resized to 1280x1080 gives fkx 0.667 and fky 1, so font and
			// text-image factor 0.667 and border scale 0.833. A non-empty fittxtimg passes 0 as
			// the text-image factor.
			resizeObj(fkx1,fky1,fkx1<fky1?fkx1:fky1,(fkx1+fky1)*0.5f,
					(fittxtimg==null||fittxtimg.length()==0?(fkx1<fky1?fkx1:fky1):0));
			
			return true;
		}
		private boolean isNeedGoTop=false;
		private Paint borderPaint=null;
		private BorderAniType borderAniType=BorderAniType.baNull;
		private void resizeObj(float fkx,float fky,float fkfont,float borderscale,float fkTxtImg)
		{
			TResizePara resizepara=m_lastResizePara;
			resizepara.IsResized=true;

			resizepara.fkx=fkx;
			resizepara.fky=fky;
			resizepara.fkfont=fkfont;
			resizepara.borderscale=borderscale;
			resizepara.fkTxtImg=fkTxtImg;
			pagezoom=fkfont;
			if(borderWidth!=0)
			{
				// The int field is multiplied by a float and truncated, so a thin border can drop
				// to 0. It is clamped back to 1: width 3 at scale 0.3 gives 0.9, which becomes 0
				// and then 1.
				borderWidth*=borderscale;
				if(borderWidth==0) borderWidth=1;
				if(borderMoveSpeed!=0)
				{
					// Move speed scales with the square of the border scale and is also kept at
					// least 1.
					borderMoveSpeed*=borderscale*borderscale;
					if(borderMoveSpeed==0) borderMoveSpeed=1;
				}
				

			}
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				int left1=obj.left;
				int top1=obj.top;
				int width1=obj.width;
				int height1=obj.height;

				boolean IsDone=false;
				if(!obj.objtype.equals("McTextBox")&&!obj.objtype.equals("McInfoBox")) ;
				else
				{
					McvTextBox txtbox=(McvTextBox)obj;
					// In a box turned 90 degrees, width runs along the page's vertical axis, so
					// width takes fky and height takes fkx. The centre is scaled instead of the
					// corner, so the box stays centred.
					if(txtbox.angle==90)
					{
						// rotated box: scale around its centre
						int midx=left1+obj.width/2;
						int midy=top1+obj.height/2;

						width1=(int)(obj.width*fky);
						height1=(int)(obj.height*fkx);
						
						midx = (int)(midx*fkx);
						midy = (int)(midy*fky);
						left1=midx-width1/2;
						top1=midy-height1/2;

						obj.left=left1;
						obj.top=top1;
						obj.width=width1;
						obj.height=height1;
						
						txtbox.refreshClientRect90();
					

						IsDone=true;
					}
				}
				if(!IsDone)
				{
					obj.left=(int)(left1*fkx);
					obj.top=(int)(top1*fky);
					obj.width=(int)(width1*fkx);
					obj.height=(int)(height1*fky);
					obj.clientRect=new Rect(obj.left,obj.top,obj.left+obj.width,obj.top+obj.height);
				}
				if(obj.borderWidth>0)
				{
					// Object borders follow only the vertical factor and never drop below 1.
					obj.borderWidth*=fky;
					if(obj.borderWidth<1) obj.borderWidth=1;
				}
			}		
			for(int i=0;i<objlist.size();i++)//缩放动画帧
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(i_mcvObj.ani==null) continue;

				for(int frame=0; frame<i_mcvObj.ani.getFrameCount(); frame++)
				{
					McvImageFrame imgframe = i_mcvObj.ani.getFrame(frame);
					imgframe.left *= fkx;
					imgframe.top *= fky;
					imgframe.width *= fkx;
					imgframe.height *= fky;
					imgframe.x *= fkx;
					imgframe.y *= fky;
				}
			}
			for(int i=0;i<objlist.size();i++)//修改文本框的FontSize
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(!i_mcvObj.objtype.equals("McTextBox")&&!i_mcvObj.objtype.equals("McInfoBox")) continue;
				McvTextBox textbox=(McvTextBox)i_mcvObj;

				// Font sizes use the smaller axis factor so text still fits in the scaled box.
				textbox.fontsize *= fkfont;
				textbox.numsize *= fkfont;
				textbox.padleft *= fkx;
				
				if(textbox.fontEffect!=FE.feEmpty){
					textbox.ResizeEffect(fky);
				}

				if(textbox.drawmode == 1)
				{
					for(int m=0; m<textbox.getSrcCount(); m++)
					{
						McvSrc src=textbox.getSrcItem(m);
						src.zoom *=  fkfont;
					}
				}
			}

			for(int i=0;i<objlist.size();i++)//修改图象框的图像
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(!i_mcvObj.objtype.equals("McImageBox")) continue;
				McvImageBox imgbox = (McvImageBox)i_mcvObj;
				
				imgbox.m_srcdx *= fkx;
				imgbox.m_srcdy *= fky; 
			}
		}
		
		public void onAfterLoaded()
		{
			for(int i=0;i<grouplist.size();i++)
			{
				
				if(grouplist.get(i).type==TGroupType.gpGrid)
				{
					int columns=grouplist.get(i).column;
					// Column 0 is read as 1 for this check only. When the objects do not fill
					// whole rows, the grid falls back to one column: 7 objects in 3 columns gives
					// column 1.
					if(columns==0) columns=1;
					if(grouplist.get(i).objlist.size()%columns!=0)
						grouplist.get(i).column=1;
				}
			}
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				obj.onAfterLoaded();
			}		
			
		}
		boolean IsStdPage()
		{
			return PlayTimeMode==TPlayTimeMode.pmNormal||PlayTimeMode==TPlayTimeMode.pmTimeLen;
		}
		boolean IsGlobalPage()
		{
			return PlayTimeMode==TPlayTimeMode.pmGlobal;
		}
		boolean IsPlayEnd()
		{
			return IsEnd;
		}
		void Update()
		{
			if(IsPause) return;
			if(objlist==null) return;
			// A pending start uses up this whole tick; updating and end checks resume on the next
			// call.
			if(isNeedStart)
			{
				isNeedStart=false;
				Start(0L);
				return;
			}	
			if(PlayTimeMode==TPlayTimeMode.pmPopup&&!IsInEdit())
			{		
				if(!IsStopCheckPop) checkPlayState();
				if(playstate!=TPopState.ppOpened) return;
			}
			if(IsSetStartCast&&m_params.rgbmode==0)
			{
				if(m_mcnetMgr!=null&&!m_IsStopCastMode)
				{
					// Cast mode is switched once, 4 s after the page began, and the flag is
					// cleared so it is not sent again.
					if(new Date().getTime()-begintick>4000)
					{
						IsSetStartCast=false;
						m_mcnetMgr.mcnet_setcastmode(1);
					}
				}
			}
			McvObj objOrderChg=null;
			boolean IsOrderChg=false;
			// Stays true when no visible object is counted, so an empty page ends at once.
			boolean IsObjEnd=true;//有效元素都结束
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				if(obj.visible==0) continue;
				obj.Update();
				// Only the first object asking for a reorder is handled per tick. Later ones keep
				// their flag and are handled on following ticks.
				if(!IsOrderChg&&obj.IsNeedRefreshOrder())
				{
					objOrderChg=obj;
					IsOrderChg=true;
					obj.setNeedRefeshOrder(false);
				}
				if(obj.objtype.equals("McSoundBox")&&objlist.size()>1)
				{
					McvSoundBox soundbox=(McvSoundBox)obj;
					if(soundbox.playmode==0) continue;
				}
				if(!obj.IsPlayEnd()) IsObjEnd=false;
			}
			UpdateGrid();
			if(IsOrderChg)
			{
				System.out.println("refresh order !!");
				refreshViewOrder(objOrderChg);
				if(PlayTimeMode==TPlayTimeMode.pmGlobal)
					RefreshGobalPage();
			}
			if(InTimeMode())
			{
				long curtick=mcsvr.getCurTick();
				long beginTick=ts.begintick;
				if(curtick-ts.begintick>ts.timelen)
				{
					ts.passcount++;
					// Advances by one full length rather than to curtick, so later passes keep to
					// the original schedule.
					ts.begintick+=ts.timelen;
					IsEnd=true;
				}
			}
			else if(PlayTimeMode==TPlayTimeMode.pmTimeLen)
			{
				Date now=new Date();
				// playtime is in seconds; the default 600 is ten minutes.
				if(now.getTime()-begintick>1000*playtime)
				{
					IsEnd=true;
				}
			}
			else if(PlayTimeMode==TPlayTimeMode.pmNormal)
			{
				if(IsObjEnd)
				{
					if(playcount==1)
						IsEnd=true;
					// The first time all objects finish, the elapsed time is kept as the length of
					// one pass; later passes are measured against it.
					if(playtimeOnce==0)
						playtimeOnce=new Date().getTime()-begintick;
				}
			
				if(playtimeOnce!=0)
				{					
					// Counts whole passes with long division before the float cast, and the extra
					// 500 ms lets the last pass count slightly early. Example: playtimeOnce 10000,
					// playcount 3, elapsed 29600 gives 30100/10000 = 3, so the page ends.
					float playcount2=(float)((new Date().getTime()-begintick+500)/playtimeOnce);
					if(playcount2>=playcount)
					{
						IsEnd=true;
					}
				}
			}
			else
			{
				IsEnd=IsObjEnd;	
			}
		}
		
		public void StartGrid()
		{
			// Grid access is locked on the outer Mcv instance, shared with any other code that
			// synchronizes on it.
			synchronized(Mcv.this)
			{
				for(int i=0;i<gridlist.size();i++)
				{
					gridlist.get(i).Start();
				}
			}
		}
		public void onZoomed()
		{
			for(int i=0;i<objlist.size();i++)
			{
				objlist.get(i).onZoomed();
			}
		}
		public void UpdateGrid()
		{
			synchronized(Mcv.this)
			{
				for(int i=0;i<gridlist.size();i++)
				{
					gridlist.get(i).Update();
				}
			}
		}
		public McvGrid FindGrid(int id)
		{
			for(int i=0;i<gridlist.size();i++)
			{
				McvGrid grid=gridlist.get(i);
				if(grid.id==id) return grid;
			}
			return null;		
		}
		public McvGroup FindGroup(int id)
		{
			for(int i=0;i<grouplist.size();i++)
			{
				McvGroup group=grouplist.get(i);
				if(group.id==id) return group;
			}
			return null;
		}
		void checkPlayState()
		{
			if(timelist==null) return;
			Date curtime=new Date();
			Calendar nowtime=Calendar.getInstance();
			// With timeMode 1 the clock is shifted by the server's tick offset before timers are
			// matched.
			if(timeMode==1&&mcsvr!=null&&mcsvr.get_deltaTick()!=0)
			{
				curtime=new Date(curtime.getTime()+mcsvr.get_deltaTick());
				nowtime.setTime(curtime);
			}
			boolean IsInTimer=false;
			chktimeIndex=-1;
			// The first matching timer wins, and chktimeIndex is -1 when none match.
			for(int i=0;i<timelist.size();i++)
			{
				if(!timelist.get(i).checkTime(curtime, nowtime))	continue;
				chktimeIndex=i;
				IsInTimer=true;
				break;
			}
			// Only Closed opens and Opened closes here; the pending states are left unchanged.
			if(playstate==TPopState.ppClosed)
			{
				if(IsInTimer)
				{
					McvSrcTv tv=timelist.get(chktimeIndex);
					if(tv.begintime1!=null)
						playstateBeginTime=tv.begintime1.getTime();
					else if(tv.begindate1!=null)
						playstateBeginTime=tv.begindate1.getTime();
					// Truncates to a whole second: 12345678 ms becomes 12345000. If the timer has
					// neither begin field, the previous value is kept.
					playstateBeginTime=playstateBeginTime-playstateBeginTime%(1000);
					playstate=TPopState.ppNeedOpen;
				}
			}
			else if(playstate==TPopState.ppOpened)
			{
				if(!IsInTimer)
				{
					Stop();
					playstate=TPopState.ppNeedClose;
				}
			}
		}
		public boolean m_InDrawThread=false;
		private int debug1=0;
		public List<McvObj> m_selobjlist=new ArrayList<McvObj>();
	}

	public int timeMode=0;
	
	public int ScreenWidth=0;
	public int ScreenHeight=0;

	public McvTime ts=new McvTime();
	public IMcnetMgr m_mcnetMgr=null;
	public boolean m_IsStopCastMode=false;
	
}
