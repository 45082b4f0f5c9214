/*
 * Draws a grid of LED modules as scaled rectangles, with one width per column and one height per
 * row, and lets the user pan, pinch-zoom and tap a cell. setNumX and setNumY size the width and
 * height lists and the outlist array of cell rectangles; outlist is created only there, and onDraw
 * returns early while it is null. onDraw fits the grid to the view, records each cell's screen
 * rectangle in outlist, then paints the label strips, numbers and border lines. The touch listener
 * sends drags, pinches and releases to onActionMove, onActionZoom and onActionUP, which read those
 * recorded rectangles and share m_isMoved so that a drag or zoom is not also reported as a tap.
 */
package com.mc.ledset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HubView extends View {
	/**
	 * Receives the zero-based column and row of a tapped cell.
	 */
	public interface ClickHubListner{
		public void onClickHub(int hubx,int huby);
	}
	private int		m_numx				=1;	//x轴数量
	private int		m_numy				=1;	//y轴数量
	/**
	 * One entry per column; their sum is the total LED width used for scaling.
	 */
	private List<Integer>	m_wlist 		=new ArrayList<Integer>();	//宽度集合
	private List<Integer>	m_hlist 		=new ArrayList<Integer>();	//高度集合
	private int		m_defwidth			=64;		//默认宽度
	private int		m_defheight			=32;		//默认高度
	private int		m_backcolor			=Color.rgb(20, 20, 20);	//背景颜色
	private int		m_hubcolor			=Color.rgb(160, 160, 140);	//LED块颜色
	private int		m_hubcolorHigh		=Color.rgb(240,20,0);		//LED高亮块颜色
	private int		m_textcolor			=Color.rgb(200, 200, 200);	//文字颜色
	private int		m_step				=16;		//边间距
	private int		m_bordercolor		=Color.rgb(20, 60, 100);	//边框颜色
	/**
	 * onActionZoom keeps this between 1 and 8, but setZoom stores whatever it is given.
	 */
	private float	m_zoom				=1.0f;		//显示缩放
	/**
	 * Pan offset in pixels; checkLeftTop keeps it at or below 0 and, once computed, at or above
	 * m_minleft.
	 */
	private float	m_left				=0;			//缩略图左上角x
	private float	m_top				=0;			//缩略图左上角y
	/**
	 * onDraw compares these with integer loop indexes to choose the highlighted cell.
	 */
	private float	m_curcol			=0;			//x轴坐标
	private float	m_currow			=0;			//y轴坐标
	/**
	 * While set, refresh() does nothing, so several setters can run with a single redraw at
	 * unlockDraw.
	 */
	private boolean m_isLockDraw		=false;		//锁定刷新
	private ClickHubListner m_ClickHubListner=null;		//Hub点击接口
	public void setonClickHubListner(ClickHubListner listner){
		m_ClickHubListner=listner;
	}
	/**
	 * 设置当前HUB位置
	 * @param x
	 * @param y
	 */
	public void setCurHub(int x,int y)
	{
		m_curcol=x;
		m_currow=y;
		refresh();
	}
	/**
	 * 锁定刷新
	 */
	public void lockDraw(){
		m_isLockDraw=true;
	}
	/**
	 * 解锁刷新
	 */
	public void unlockDraw(){
		m_isLockDraw=false;
		refresh();
	}
	/**
	 * 设置显示缩放(>=1)
	 * @param zoom
	 */
	public void setZoom(float zoom){
		m_zoom=zoom;
		refresh();
	}
	/**
	 * 设置X轴数量
	 * @param numx
	 */
	public void setNumX(int numx){
		// Growing appends m_defwidth entries and shrinking drops from the end, so existing widths
		// are kept; for example, 3 columns set to 5 adds two entries of 64.
		if(numx<1 || numx>200)return;
		m_numx=numx;
		// When the size already matches, outlist is left as is and no redraw is requested.
		if(m_wlist.size()==numx)return;
		if(m_wlist.size()<m_numx){
			int c=m_numx-m_wlist.size();
			for(int i=0;i<c;++i){
				m_wlist.add(m_defwidth);
			}
		}else{
			// Removes from the highest index downward so the remaining indexes stay valid.
			for(int i=m_wlist.size()-1;i>=m_numx;i--){
				m_wlist.remove(i);
			}
		}
		resetOutlist();
		refresh();
	}
	/**
	 * 设置Y轴数量
	 * @param numy
	 */
	public void setNumY(int numy){
		if(numy<1 || numy>200)return;
		m_numy=numy;
		if(m_hlist.size()==numy)return;
		if(m_hlist.size()<m_numy){
			int c=m_numy-m_hlist.size();
			for(int i=0;i<c;++i){
				m_hlist.add(m_defheight);
			}
		}else{
			for(int i=m_hlist.size()-1;i>=m_numy;i--){
				m_hlist.remove(i);
			}
		}
		resetOutlist();
		refresh();
	}
	/**
	 * Reallocates only when the cell count changes; the rectangles start empty and are filled in
	 * by onDraw.
	 */
	private void resetOutlist(){
		if(outlist==null || outlist.length!=(m_wlist.size()*m_hlist.size())){
			outlist=new RectF[m_wlist.size()*m_hlist.size()];
			for(int i=0;i<m_wlist.size()*m_hlist.size();++i){
				outlist[i]=new RectF(0, 0, 0, 0);
			}
		}
	}
	/**
	 * 获得指定HUB宽度值
	 * @param xhub
	 * @return
	 */
	public int getHubWidth(int xhub){
		// An index outside the columns gives 0 instead of throwing.
		if(xhub<0 ||xhub>=m_wlist.size())return 0;
		return m_wlist.get(xhub);
	}
	/**
	 * 获得指定HUB高度值
	 * @param yhub
	 * @return
	 */
	public int getHubHeight(int yhub){
		if(yhub<0 || yhub>=m_hlist.size())return 0;
		return m_hlist.get(yhub);
	}
	/**
	 * 设置指定HUB宽度值
	 * @param xhub
	 * @param width
	 */
	public void setHubWidth(int xhub,int width){
		if(xhub<0 || xhub>=m_wlist.size())return;
		if(width<=0)return;
		m_wlist.set(xhub, width);
	}
	/**
	 * 设置指定HUB高度值
	 * @param yhub
	 * @param height
	 */
	public void setHubHeight(int yhub,int height){
		if(yhub<0 || yhub>=m_hlist.size())return;
		if(height<=0)return;
		m_hlist.set(yhub, height);
	}
	/**
	 * 修改全部HUB的宽高
	 * @param width
	 * @param height
	 */
	public void setHubAll(int width,int height){
		// The defaults change too, so columns or rows added later get the same size.
		if(width<=0 || height<=0)return;
		m_defwidth=width;
		m_defheight=height;
		for(int i=0;i<m_wlist.size();++i){
			m_wlist.set(i, width);
		}
		for(int i=0;i<m_hlist.size();++i){
			m_hlist.set(i, height);
		}
		refresh();
	}
	/**
	 * 获得LED显示宽度
	 * @return
	 */
	public int getLedWidth(){
		int sum=0;
		for(int i=0;i<m_wlist.size();++i){
			sum+=m_wlist.get(i);
		}
		return sum;
	}
	/**
	 * 获得LED显示高度
	 * @return
	 */
	public int getLedHeight(){
		int sum=0;
		for(int i=0;i<m_hlist.size();++i){
			sum+=m_hlist.get(i);
		}
		return sum;
	}
	/**
	 * 设置默认宽度(新增LED模块生效)
	 * @param width
	 */
	public void setDefaultWidth(int width){
		m_defwidth=width;
	}
	/**
	 * 设置默认高度(新增LED模块生效)
	 * @param height
	 */
	public void setDefaultHeight(int height){
		m_defheight=height;
	}
	/**
	 * Lower limits for m_left and m_top, computed in onDraw; while they are 0, checkLeftTop does
	 * not apply them.
	 */
	float 	m_minleft	=0;
	float 	m_mintop	=0;
	RectF[] outlist 	=null;
	public HubView(Context context) {
		super(context);
		init();
	}
	public HubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public void refresh(){
		if(m_isLockDraw)return;
		this.invalidate();
	}
	public void setBackColor(int color)
	{
		m_backcolor=color;
	}
	public void setHubBoxColor(int color)
	{
		m_hubcolor=color;
	}
	private void init(){
		this.setOnTouchListener(new OnTouchListener() {
			private long    m_movetick		=0;
			private float	m_touchlen		=-1;			//两只手指的距离 -1=表示不满足双指缩放
			private float	m_touchlenX		=-1;
			private float	m_touchlenY		=-1;
			private boolean m_intouch2		=false;			//是否两指状态
			private int		m_mouseX		=0;				//鼠标位置
			private int		m_mouseY		=0;
			private int		m_downX			=0;				//按下位置
			private int		m_downY			=0;
			private long	m_downTick		=0;				//按下时间
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int touchCount=e.getPointerCount();			//手指数量
				// The previous position, time and finger distance are saved before being
				// overwritten, so each event is compared with the one before it.
				long	lastTick=m_movetick;
				int 	lastMouseX=m_mouseX;
				int 	lastMouseY=m_mouseY;
				float	lastTouchLen=m_touchlen;
				m_mouseX=(int) e.getX();
				m_mouseY=(int) e.getY();
				m_movetick=(new Date()).getTime();
				// The pinch distance is measured between pointers 0 and 1. Any other pointer count
				// resets it to -1, so zooming needs two two-finger events in a row.
				if(touchCount==2){
					m_intouch2=true;
					//两只手指的距离
					float tx=e.getX(1);
					float ty=e.getY(1);
					m_touchlen=(float) Math.sqrt((tx-m_mouseX)*(tx-m_mouseX)+(ty-m_mouseY)*(ty-m_mouseY));
					m_touchlenX=Math.abs(tx-m_mouseX);
					m_touchlenY=Math.abs(ty-m_mouseY);
				}else{
					m_touchlen=-1;
					lastTouchLen=-1;
				}
				// getAction() is used unmasked, so a second finger's down or up action carries its
				// pointer index and matches no case here.
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(touchCount==1){
						m_intouch2=false;
						m_isMoved=false;
						m_downX=m_mouseX;
						m_downY=m_mouseY;	
						m_downTick=new Date().getTime();
					}
					break;
				case MotionEvent.ACTION_UP:	
					// A gesture that used two fingers at any point never produces a tap.
					if(touchCount==1 && !m_intouch2){
						long ptick=new Date().getTime()-m_downTick;		//按下坚持时间
						onActionUP(m_downX, m_downY, m_mouseX, m_mouseY, ptick);
						m_isMoved=false;
					}
					m_intouch2=false;
					break;
				case MotionEvent.ACTION_MOVE:
					// The first move after a 0,0 position has no usable previous point.
					if(lastMouseX==0 && lastMouseY==0)break;
					if(touchCount==2){
						m_intouch2=true;
						//双指缩放
						if(lastTouchLen!=-1){
							float inc=m_touchlen-lastTouchLen;
							float ldx=m_touchlenX;
							float ldy=m_touchlenY;
							// When the fingers are under 10 px apart on both axes, the event is
							// not consumed.
							if((ldx<10) && (ldy<10)){
								//双指距离太近
								return false;
							}
							float kx=0.707f;
							float ky=0.707f;
							if(ldx>ldy*2)kx=1;
							else
							if((ldy>ldx*2) || (ldy==ldx*2))ky=1;

							m_isMoved=true;
							// The change in finger distance since the last event drives the zoom.
							onActionZoom(inc, m_movetick-lastTick);	//缩放操作
						}
					}
					if(touchCount==1 && !m_intouch2){
						//拖动
						onActionMove(lastMouseX, lastMouseY, m_mouseX, m_mouseY,m_movetick-lastTick);
					}
					break;
				}
				return true;
			}
		});
	}
	boolean m_isMoved	=false;
	/**
	 * 抬起事件
	 * @param ox
	 * @param oy
	 * @param ex
	 * @param ey
	 * @param tick
	 */
	void onActionUP(int ox,int oy,int ex,int ey,long tick){
		// A release that ends a drag or pinch is not treated as a tap.
		if(m_isMoved){
			return;
		}
		if(m_ClickHubListner!=null){
			// Hit-tests the rectangles from the last onDraw in row-major order; with 4 columns,
			// i=6 gives column 2, row 1.
			for(int i=0;i<m_wlist.size()*m_hlist.size();++i){
				if(outlist[i].contains(ex, ey)){
					m_ClickHubListner.onClickHub(i%m_wlist.size(), i/m_wlist.size());
				}
			}
		}
	}
	/**
	 * 校正坐标(有修正时返回true)
	 * @return
	 */
	boolean checkLeftTop(){
		// Clamps the pan offset to at most 0 and at least the minimum from onDraw, returning true
		// if anything changed.
		boolean isfind=false;
		if(m_left>0){m_left=0;isfind=true;}
		if(m_top>0){m_top=0;isfind=true;}
		
		if(m_minleft!=0){
			if(m_left<m_minleft){
				m_left=m_minleft;isfind=true;
			}
		}
		if(m_mintop!=0){
			if(m_top<m_mintop){
				m_top=m_mintop;isfind=true;
			}
		}
		return isfind;
	}
	/**
	 * 移动事件
	 * @param ox
	 * @param oy
	 * @param ex
	 * @param ey
	 * @param tick
	 */
	void onActionMove(int ox,int oy,int ex,int ey,long tick){
		// At zoom 1 with no offset, the grid already fits, so dragging is ignored.
		if(m_zoom<=1.0f && m_left==0 && m_top==0){
			return;
		}
		// Events more than 600 ms apart are ignored, so a stale previous point cannot make the
		// grid jump.
		if(tick>600){
			return;
		}
		int dx=ex-ox;
		int dy=ey-oy;
		// A step of 2 px or more in combined x and y marks the gesture as a drag, which suppresses
		// the tap on release.
		if((Math.abs(dx)+Math.abs(dy))>=2)m_isMoved=true;
		m_left+=dx;
		m_top+=dy;
		checkLeftTop();
		refresh();
	}
	/**
	 * 缩放
	 * @param inc
	 * @param tick
	 */
	void onActionZoom(float inc,long tick){
		// Each pixel of change in finger distance adds 0.01 to the zoom; spreading the fingers by
		// 50 px adds 0.5.
		m_zoom+=inc*0.01f;
		if(m_zoom<=1){
			m_zoom=1;
			m_left=0;
			m_top=0;
		}
		if(m_zoom>8){
			m_zoom=8;
		}
		refresh();
		// A second redraw is requested only if the clamp moved the offsets.
		if(checkLeftTop())refresh();
	}
	Paint	paint					=new Paint();	//画笔
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_backcolor);
		if(m_numx<=0 || m_numy<=0)return;
		if(outlist==null)return;
		paint.setTextSize(36);
		// The label strips at the top and left are as wide as the text "23" plus 8 px.
		float textwidth=paint.measureText("23");
		float textmeasure=textwidth+8;		//文字区域留出边距
		float  bodywidth=this.getWidth()-1f*textmeasure;
		float  bodyheight=this.getHeight()-1f*textmeasure;
		// A single column or row is fitted to half the view instead of almost all of it.
		if(m_wlist.size()==1){bodywidth=this.getWidth()/2;}
		if(m_hlist.size()==1){bodyheight=this.getHeight()/2;}
		float  ledwidth=getLedWidth();
		float  ledheight=getLedHeight();
		float scalex=0;
		float scaley=0;
		// Fits by the tighter dimension. For a 128x32 LED in a 600x400 body, 4 > 1.5, so the scale
		// is 600/128 = 4.6875 times the zoom.
		if(ledwidth/ledheight>bodywidth/bodyheight){
			scalex=(bodywidth/ledwidth)*m_zoom;
			scaley=scalex;
		}else{
			scaley=(bodyheight/ledheight)*m_zoom;
			scalex=scaley;
		}
		//移动校验值
		m_minleft=-ledwidth*scalex+240;
		m_mintop=-ledheight*scaley+160;
		RectF 	rect=new RectF();
		paint.setColor(m_hubcolor);
		paint.setStyle(Paint.Style.FILL);
		float bowidth=0;
		float boheight=0;
		float ttop=m_top+textmeasure;
		for(int rowy=0;rowy<m_hlist.size();++rowy){
			float tleft=m_left+textmeasure;
			float hubheight=m_hlist.get(rowy)*scaley;
			// Each cell is drawn 8 px smaller than its slot to leave a gap, but never below 4 px.
			boheight=hubheight-8;
			if(boheight<4)boheight=4;
			for(int rowx=0;rowx<m_wlist.size();++rowx){
				float hubwidth=m_wlist.get(rowx)*scalex;
				bowidth=hubwidth-8;
				if(bowidth<4)bowidth=4;
				rect.set(tleft, ttop, tleft+bowidth, ttop+boheight);
				if(rowx==m_curcol && rowy==m_currow){
					paint.setColor(m_hubcolorHigh);
					canvas.drawRect(rect, paint);
					paint.setColor(m_hubcolor);
				}else{
					canvas.drawRect(rect, paint);
				}
				// Stored at index columns*row+column, which onActionUP and the label loops below
				// rely on.
				outlist[m_wlist.size()*rowy+rowx].set(rect);
				tleft=tleft+hubwidth;
			}
			ttop=ttop+hubheight;
		}
		// Repaints the label strips over any cells that were panned underneath them.
		paint.setColor(m_backcolor);
		rect.set(0, 0, this.getWidth(),textmeasure);
		canvas.drawRect(rect, paint);
		rect.set(0, 0, textmeasure,this.getHeight());
		canvas.drawRect(rect, paint);
		paint.setColor(this.m_textcolor);
		//X坐标
		for(int x=0;x<m_wlist.size();++x){
			// The first-row cells give the column positions; a number is drawn only if its cell is
			// at least as large as the text.
			RectF hub=outlist[x];
			float px=(hub.left+hub.right-textwidth-4)/2;	//移动到中间
			float py=textmeasure-4;
			if((hub.width()<textwidth) || (hub.height()<textmeasure)){
			}else{
				canvas.drawText(""+(x+1), px, py, paint);
			}
		}
		//y坐标
		for(int y=0;y<m_hlist.size();++y){
			RectF hub=outlist[y*m_wlist.size()];
			if((hub.width()<textwidth) || (hub.height()<textmeasure)){
			}else{
				float px=4;
				// Centres the number vertically within the row's cell.
				float py=textwidth+(hub.top+hub.bottom-textwidth)/2;	
				canvas.drawText(""+(y+1), px, py, paint);
			}
		}
		// The last cell marks the grid's bottom-right corner, and the border lines extend 8 px
		// past it.
		RectF oh=outlist[m_hlist.size()*m_wlist.size()-1];
		paint.setColor(m_bordercolor);
		//x边框
		float by=oh.bottom+8;
		float bx=oh.right+8;
		for(int x=0;x<m_wlist.size();++x){
			RectF hub=outlist[x];
			// Lines for columns hidden under the left label strip are skipped.
			if(hub.right<textmeasure)continue;
			if((hub.width()<textwidth) || (hub.height()<textmeasure)){
				continue;
			}
			canvas.drawRect(hub.right, 0, hub.right+8, by, paint);
		}
		//y边框
		for(int y=0;y<m_hlist.size();++y){
			RectF hub=outlist[y*m_wlist.size()];
			// Lines for rows hidden under the top label strip are skipped.
			if(hub.bottom<textmeasure)continue;
			if((hub.width()<textwidth) || (hub.height()<textmeasure)){
				continue;
			}
			canvas.drawRect(0, hub.bottom, bx, hub.bottom+8, paint);
		}
	}

}
