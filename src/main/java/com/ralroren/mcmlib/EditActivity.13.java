package com.ralroren.mcmlib;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Weather;
import com.ralroren.share.ActionSheet;

public class EditActivity extends BaseActivity implements IMcSvrActivity {

	static  class TMbType  //模版分类
	{
		String title;  //标题
		String dir;     //素材所在目录
		int hide = 0;   //隐藏， 1为隐藏
		int btnindex = -1; //在gv的第几索引，第几项，  -1为无效
		int action = 0 ;
	}
	
	static class TMbInfo   //模版
	{
		String name;
		String hint;
		int order; //索引号,  按它来排序
		
		int hinttype = 0;
		int hintbackcolor = 0xff000000;
		int hintfontcolor = 0xFFFFFFFF;
		int hide = 0;
	}
	
	enum pnl
	{
		NULL,
		MB,
		TXT,
		TXTLIST,
		TXTGROUP,
		TXTMULT,
		IMG1,
		IMG2,
		NOTE,
		MUSIC,
		PAGESET,
		NEWPAGE,
		INPUT,
		VIDEO
	}
	
	
	AbsoluteLayout m_panelMain = null;   //主面板
	
	AbsoluteLayout m_panelGlobal = null;  //全局面板， 如添加模版的面板
	
	View m_pnlEdit=null;
	
	View m_pnlBorder=null;
	
    XEditText[] m_txtlist = new XEditText[5];   //列表 文本框
	
	private Mcv.McvObj m_curObj = null;  //当前对象
	
	private boolean m_IsChangedMcv = false;   //mcv是否已改变
	
	protected Mcv mcv = null;
	
	private Mcv.McvTextBox m_textbox = null;  //当前文本框
	private String m_curmbrem = "";
	
	float m_fkzoom = 0;
	
	float m_maxscalex = 1.0f;
	float m_maxscaley = 1.0f;
	
	float m_minscalex = 1.0f;
	float m_minscaley = 1.0f;
	
	 boolean m_InMcvZoom = false;  //是否正在缩放Mcv
	 
	 int m_resizestate ;  //0-未缩放, 1-4 拖动的角
	 
	 Mcv m_tmpmcv ;  //临时mcv ,用来保存当前页的信息
	 
	 DialogBoxSize dialog_boxsize ;
	 
	 DialogPageSet mDialogPageSet;
	 
	 
	 //*****************************************************
	 //列表编辑
	
	void doOpenTxtList()
	{
		if (m_textbox == null) return;
		
		HidePanel(false);
		
		Mcv.McvTextBox tb = m_textbox;
		
		// A playtime of 0 becomes 5.
		if (tb.playtime == 0) tb.playtime = 5;						

		ShowPanel(pnl.TXTLIST);
		
		// Clear all boxes first so leftover text does not remain. At most m_txtlist.length entries
		// are shown.
		for(int i=0;i<m_txtlist.length;i++) m_txtlist[i].setText("");
		
		int n = tb.txtlist.size();
		if (n > m_txtlist.length) n = m_txtlist.length;
		for(int i=0;i<n;i++)
		{
			m_txtlist[i].setText(tb.txtlist.get(i).txt);
		}
		m_txtlist[0].requestFocus();
		ShowKeyboard(m_txtlist[0]);
	}
	
	
	//*************************************************************
	
	boolean AddPageFromMcv(Mcv pm,String frommcv)
	{
		return AddPageFromMcv(pm,frommcv,-1,0,0);
	}
	
	boolean IsMbMcv(String mcv)
	{
		if (mcv.startsWith(Global.mcpath + "mb/")) 
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * When topageno is 0 or more, source pages from frompageno replace target pages from topageno,
	 * and pagecount 0 takes every source page. For example, topageno=2, pagecount=1 and
	 * frompageno=3 put source page 3 in place of target page 2. A negative topageno appends every
	 * source page from frompageno on.
	 */
	boolean AddPageFromMcv(Mcv pm,String frommcv,int topageno,int pagecount,int frompageno)
	{
		if (pm == null) return false;
		
		HideSelectObj();
		HideSelObjMult();		
		
		pm.Stop();
		
		Mcv mcv = Mcv.LoadMcvFromXml(frommcv,pm);
		if (mcv == null) return false;
		
		// Scale the loaded pages to the target screen size before they join its page list, so all
		// pages share one size.
		if (mcv.ScreenWidth != pm.ScreenWidth || mcv.ScreenHeight != pm.ScreenHeight)
		{
			mcv.Resize(pm.ScreenWidth, pm.ScreenHeight);
		}
		
		mcv.ChangeResPath(mcv.getDir());
		
		m_curmbrem = mcv.rem;
		
		if (topageno >= 0)
		{
			if (pagecount == 0) pagecount = mcv.PageList.size();
			
			for(int i=0;i<pagecount;i++)
			{
				int frompno =  i + frompageno ;
				
				// Stop when the source runs out of pages, even if pagecount asked for more.
				if (frompno >= mcv.PageList.size()) break;
				
				Mcv.McvPage ppg = mcv.PageList.get(frompno);
				ppg.frommcv = frommcv;
				ppg.frompage = frompno;
				ppg.frommb_copystyle = mcv.copystyle;
				ppg.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
				ppg.playtime = 15;
				
				int topageno1 = i + topageno;
				if (topageno1 < pm.PageList.size())
				{
					Mcv.McvPage pg = pm.PageList.get(topageno1);
					
					// A replaced page is stopped and released only when it has no source or came
					// from a template. Otherwise, in edit-all mode, the new page keeps the old
					// page's source, so a later reset still goes back to that file.
					if (pg.frommcv.length() == 0 || IsMbMcv(pg.frommcv))
					{
						pg.Stop();
						pg.release();
					}
					else if (Global.m_IsEditAll)
					{
						ppg.frommcv = pg.frommcv;
						ppg.frompage = pg.frompage;
					}
					
					pm.PageList.set(topageno1, ppg);
				} else pm.PageList.add(ppg);    //追加
			}
		}
		else
		{
			for(int i=frompageno;i<mcv.PageList.size();i++)
			{
				Mcv.McvPage ppg = mcv.PageList.get(i);
				ppg.frommcv = frommcv;
				ppg.frompage = i;
				ppg.frommb_copystyle = mcv.copystyle;
				ppg.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
				ppg.playtime = 15;				
								
				pm.PageList.add(ppg);
			}
		}
		
		return true;
	}
	
	
	void test()
	{
		testzoom(0.05f);
	}
	
	
	void showReset()
	{
		if (mcv == null) return;
		
		Mcv.McvPage pg = mcv.GetCurPage();
		if (pg == null) return;
		
		 ActionSheet menu = new ActionSheet(this); 
		 menu.setButtonColor(0xFF0000FF, 0xFFFFFFFF);
		 menu.setButtonBackground(getResources().getDrawable(R.drawable.button1));
         
         menu.setCancelButtonTitle(Global.getResString("quxiao")); // before add items

          menu.addItems(Global.getResString("huidaochushihuamian"),Global.getResString("qingkonghuamian"));
          
          menu.setCancelableOnTouchMenuOutside(true);
          menu.setItemClickListener(new ActionSheet.MenuItemClickListener() {
              @Override  
              public void onItemClick(int itemPosition) {
            	  int op = 0;
            	  switch (itemPosition)
            	  {
            	  case 0:op=1;break;
            	  case 1:op=2;break;
            	  }
            	  doReset(op);
              }
          });
          menu.showMenu();
	}
	
	void doReset(int op)
	{
		if (op == 3) return;
		
		if (mcv == null) return;
		
		if (op == 2)
		{
			ClearPage();
			return;
		}
		
		Mcv.McvPage pg = mcv.GetCurPage();
		if (pg == null) return;
		HideSelectObj();
		HideSelObjMult();		
		
		int curPageNo = mcv.CurPageNo;
		
		boolean IsEditAll = (pg.frommcv != null && IsMbMcv(pg.frommcv))? m_IsChangedMcv : true;
		
		// A page with no recorded source, or whose source file is gone, cannot be restored and is
		// cleared instead.
		if (pg.frommcv == null || pg.frommcv.length() == 0 || pg.frompage < 0
				|| !McFileUtils.IsExists(pg.frommcv))
		{
			ClearPage();
		}
		else
		{
			mcv.Pause();
			
			// Reload just the current page from its recorded source page, in place.
			AddPageFromMcv(mcv,pg.frommcv,curPageNo,1,pg.frompage);
		
			mcv.Start(0);
			mcv.ShowPage(curPageNo);
		}
	}
	
	
	void testzoom(float kzoom)
	{
		if (mcv == null) return;
		if (kzoom == 0) return;
		// Equal bounds leave no zoom range.
		if (m_minscalex == m_maxscalex && m_minscaley == m_maxscaley) return;
		
		if (! m_InMcvZoom) 
		{
		   m_InMcvZoom = true;
		}
		
		 m_fkzoom += kzoom;
		 
		 if (m_fkzoom > 1) m_fkzoom = 1;
		 if (m_fkzoom < 0) m_fkzoom = 0;
		 
		 // Linear step between the minimum and maximum scale. With min 1.0, max 2.0 and m_fkzoom
		 // 0.25, the scale is 1.25. m_fkzoom stays clamped to 0..1.
		 float kx = m_minscalex + (m_maxscalex - m_minscalex) * m_fkzoom ;
		 float ky = m_minscaley + (m_maxscaley - m_minscaley) * m_fkzoom ;
	
		 setMcvScale(kx,ky);
	}
	
	
	void testmove(int x,int y)
	{
		x *= 2;
		y *= 2;
		
		int l = - m_panelMain.getScrollX();
		int t = - m_panelMain.getScrollY() ;
		
		System.out.println("top=" + t); 
		
		int pw = m_pnlEdit.getWidth();
		int ph = m_pnlEdit.getHeight();
		
		int panelh = m_panelMain.getHeight();
		int panelw = m_panelMain.getWidth();
		
		if (panelh < ph) y = 0;
		if (panelw < pw) x = 0;
		
		// Keep a 64 px margin. A move is dropped on an axis where it would pull the main panel
		// more than 64 px past either edge of the edit view.
		if (t + y + m_panelMain.getTop() > 64  || t + y + m_panelMain.getTop() + panelh < ph - 64) y = 0;
		if (l + x + m_panelMain.getLeft() > 64  || l + x + m_panelMain.getLeft() + panelw < pw - 64) x = 0;
		
		// All three views scroll by the same amount so the border stays aligned with the content.
		m_panelMain.scrollBy(-x, -y);
		m_panelGlobal.scrollBy(-x, -y);
		
		m_pnlBorder.scrollBy(-x, -y);
	}
	
	
	void setMcvScale(float kx,float ky)
	{
		if (mcv==null)return ;
		
		float cx = mcv.getScaleX();
    	float cy = mcv.getScaleY();
    	
    	if (kx == cx && ky == cy) return;
    	
    	// The layout size is the screen size times the scale. For example, 800 at 1.5 gives 1200.
    	ChangeMainLayout((int)(mcv.ScreenWidth * kx),(int)(mcv.ScreenHeight * ky));
	
    	mcv.setScale(kx, ky);
	}
	
	
	boolean isMcvZoom()
	{
		if (mcv == null) return false;
		
		if (m_minscalex != m_maxscalex|| m_minscaley != m_maxscaley) 
	    {
	    	return true;
	    }	
		else return false;
	}
	
	
	//判断是否按在当前对象的某个角上, 开始缩放
	boolean CheckBeginResize(int x,int y)
	{
		if (mcv == null) return false;
		
		// Turn a view touch into mcv coordinates by adding the scroll offset and dividing by the
		// scale.
		int mx = (int)((x + m_panelMain.getScrollX()) / mcv.getScaleX());
		int my = (int)((y + m_panelMain.getScrollY()) / mcv.getScaleY());
		
		// Reset before the null check, so a failed test always leaves 0.
		m_resizestate = 0;
		
		if (m_curObj == null) return false;
		
		int left = m_curObj.clientRect.left;
		int top = m_curObj.clientRect.top;
		int right = m_curObj.clientRect.right;
		int bottom = m_curObj.clientRect.bottom;
		
		// A 40 px touch tolerance in view pixels. At scale 2 this is 20 mcv units.
		int jx = (int)(40.0f / mcv.getScaleX());
		int jy = (int)(40.0f / mcv.getScaleY());
		
		// Corners are tested bottom-right first, so on a tiny box that one wins.
		if (IsNearPoint(mx,my,right,bottom,jx,jy)) m_resizestate = 4;
		else if (IsNearPoint(mx,my,left,bottom,jx,jy)) m_resizestate = 3;
		else if (IsNearPoint(mx,my,right,top,jx,jy)) m_resizestate = 2;
		else if (IsNearPoint(mx,my,left,top,jx,jy)) m_resizestate = 1;
		else return false;
		
		System.out.println("begin resize --> " + m_resizestate);
		return true;
	}
	
	
	void SaveCurPage(Mcv.McvPage pg)
	{
		if (pg == null) return;
		
		if (m_tmpmcv == null) m_tmpmcv = new Mcv();
		
		// The temp mcv holds just one page, created on first save.
		if (m_tmpmcv.GetPageCount() == 0) m_tmpmcv.NewPage();
		
		m_tmpmcv.PageList.get(0).CopyFrom(pg, 1);
	}
	
	void RestoreCurPage(Mcv.McvPage pg)
	{
		if (pg == null) return;
		
		// Restore does nothing if no page was saved.
		if (m_tmpmcv != null && m_tmpmcv.GetPageCount() != 0)
		{
			pg.CopyFrom(m_tmpmcv.PageList.get(0), 2);
		}
	}
	
	
	void showBoxSize()
	{
		if (m_curObj == null) return;
		
		if (dialog_boxsize == null)
		{
			dialog_boxsize = new DialogBoxSize(this);
			// The listener is created once and acts on whatever m_curObj is when OK is pressed. A
			// negative left or top is ignored.
			dialog_boxsize.setOnExecuteListener(new DialogBoxSize.ExecuteListener2() {
				@Override
				public void onExecOk(int ret, int left, int top, int width, int height) {
					if (left >= 0 && top >= 0)
					{
						m_curObj.Resize(left, top, width, height);
						if (mcv.IsPause()) mcv.Refresh();
						onActionZoomEnd();
					}
				}
			});
		}
		
		dialog_boxsize.Excute(m_curObj.left, m_curObj.top, m_curObj.width, m_curObj.height);
	}
	
	void DoPageSet()
	{
		if (mDialogPageSet == null) mDialogPageSet = new DialogPageSet();
		
		mDialogPageSet.Excute();
	}
	
	
	 boolean IsNearPoint(int x,int y,int x1,int y1,int jd,int jd1)
	 {
		 if (x - x1 >= - jd && x - x1 <= jd && y - y1 >= - jd1 && y - y1 <= jd1) return true;
		 else return false;
	 }
	 
	 
//**************************************************************************************************************
	
	@Override
	public boolean IsGetWeather() {
		return false;
	}
	@Override
	public long get_deltaTick() {
		return 0;
	}
	
	@Override
	public void set_lastDrawTick(long lastDrawTick) {
	}
	
	@Override
	public String getExInfo(String key, String defValue) {
		return null;
	}

	@Override
	public void startGetWeather(String key,String mbrem) {
	}
	
	int getMaxTextureSize()
	{
		return 8192;
	}
	
	
	 class MainHandler extends Handler {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		       
		        // 2001 is checked outside the switch, so it runs for that code alone.
		        if (msg.what == 2001) onTimer();
		        
		        switch ((msg.what)) {
		        case 101:
		        	String xx = msg.getData().getString("mess");
		        	ps(xx);
		        	
		        	break;
		        	
		        	case 301:
		        		
		        		// The bitmap pool is cleared before the restart, so images are loaded
		        		// again.
		        		Mcv.getBmpPool().Clear();
		        		mcv.Stop();
		        		mcv.Start();
		        		ps(Global.ss(R.string.fxyyczxqdbf));
		        		 break;
		}
		    }
	}
	
	
	void saveNoticeStep()
	{
	}

	@Override
	public boolean onSetBackColor(int color) {
		return false;
	}
	
	@Override
	public void onMcvEnd(Object sender) {
	}
	
	@Override
	public boolean onMcvError(int pageno) {
		return false;
	}
	
	@Override
	public String getDebugMess1() {
		return null;
	}
	
	@Override
	public void sendMessage(Message m) {
	}

	@Override
	public void RestartMcSvr() {
	}
	
	@Override
	public Weather.WeatherInfo[] getWeaterInfo()
	{
		return null;
	}
	
	@Override
	public Mcv.TDgnInfo getDgnInfo() {
		return null;
	}

}
