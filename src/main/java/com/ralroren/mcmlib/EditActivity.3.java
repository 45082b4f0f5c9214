package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditActivity extends BaseActivity implements IMcSvrActivity {
	
	static String INIT_TXT = "";
	static boolean m_IsShowTip1;
	
	AbsoluteLayout m_panelMain = null;
	AbsoluteLayout m_panelGlobal = null;
	private ViewGroup m_panel2 = null;
	View m_pnlEdit = null;
	View m_pnlmb = null;
	View m_pnllayout = null;
	View m_pnlalign = null;
	private XEditText editText1 = null;
	EditText txtFontSize = null;
	XPoint m_xpoint = null;
	View m_btnNextPage = null;
	TextView m_textRem1 = null;
	TextView m_lblwarn = null;
	View m_pnlBorder = null;

	private boolean m_isInitPanel = false;
	
	static class TMbType {
	    String dir;
	    String title;
	    int hide = 0;
	    int btnindex = -1;
	    int action = 0;  // 当btn点击的动作, 2表示显示下载界面, 其他表示进入方案界面
	}
	
	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();
	

	protected Mcv mcv = null;
	protected int m_showwidth = 1024;
	protected int m_showheight = 768;
	
	private String m_lastmb = "";
	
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
	};
	private pnl m_curPanel = pnl.NULL;
	
	public boolean m_IsInImg2 = false;
	
	private boolean m_disableClickMcv = false; 
	
	private Mcv.McvTextBox m_textbox = null;
	private Mcv.McvImageBox m_imgbox = null;
	private Mcv.McvNoticeBox m_noticebox = null;
	private Mcv.McvVideoBox m_videobox = null;
	
	View m_curtool = null;
	public boolean m_inMultSel = false;
	
	void OnActivity()
	{
		// Panels are built once. The flag is set only after setup finishes.
		if(m_isInitPanel)
			return;

		InitPanel();
		
		InitPanel_Size(UploadActivity.MCV_STDWIDTH, UploadActivity.MCV_STDHEIGHT);
		
		initUserMcv();

		// The last template is reopened only in restricted mode and when the canvas was not set up
		// from the user's own data.
		if(!Global.m_IsEditAll && !m_IsInitByUserMcv && m_lastmb.length() > 0)
			ShowMb(m_lastmb);
		
		m_isInitPanel = true;
		
		if(m_IsShowPanelBorder)
		{
			m_pnlBorder.setVisibility(View.VISIBLE);
		}
	}
	
	void OnClickNull()
	{
		if(m_pnlmb.getVisibility() == View.VISIBLE)
			HidePanel();
	}

	/**
	 * View point to canvas units: for example, pt 100 with scroll 50 at scale 0.5 gives 300.
	 */
	int point2mcvX(float pt)
	{
		return (int)((pt + m_panelMain.getScrollX()) / mcv.getScaleX());
	}
	int point2mcvY(float pt)
	{
		return (int)((pt + m_panelMain.getScrollY()) / mcv.getScaleY());
	}
	void onClickMcvDown(int x, int y)
	{
		int posY = y + m_panelMain.getScrollY();
		int posX = x + m_panelMain.getScrollX();
		// Press handling acts only in edit-all mode with no panel open.
		if(Global.m_IsEditAll && m_curPanel == pnl.NULL)
		{
	    	if(isMcvZoom())
	    		return;
	    	
			if(m_disableClickMcv)
				return;
	    	if(mcv == null)
	    		return;
	    	if(m_panel2.getVisibility() == View.VISIBLE && m_curPanel == pnl.MB)
	    	{
	    		HidePanel();
	    		return;
	    	}
	    	int mcvX = (int)((posX) / mcv.getScaleX());
	    	int mcvY = (int)((posY) / mcv.getScaleY());

	    	if(m_curPanel != pnl.NULL)
	    		return;
	    	
	        // The third argument is always false here, because this block runs only in edit-all
	        // mode.
	        Mcv.McvObj obj = mcv.FindObjAt(mcvX, mcvY, !Global.m_IsEditAll);
		    if(obj != null)
		    {
		    	if(m_inMultSel)
		    	{
		    		return;
		    	}
		    	m_curObj = obj;
		        mcv.setSelectObj(m_curObj);
		    }
		}
	}
	
	private Mcv.McvObj m_curObj = null;
	private Mcv.McvObj m_lastSelObj = null;
	
    static boolean m_IsClickToKeyBoard = false;
    
	void OnClickMcv(int x, int y)
	{
		int posY = y + m_panelMain.getScrollY();
		int posX = x + m_panelMain.getScrollX();
		// The click that ends a drag is swallowed once, and the flag is reset so the next click
		// works.
		if(m_isMoved)
		{
			m_isMoved = false;
			return;
		}
	
		if(m_disableClickMcv)
			return;
		
		if(mcv == null)
    		return;
		
		if(m_panel2.getVisibility() == View.VISIBLE && m_curPanel == pnl.MB)
		{
			HidePanel();
			return;
		}
    	if(mcv.GetCurPage() == null)
    		return;
    	// On an empty page only edit-all mode reacts, by offering to add an object.
    	if(mcv.GetCurPage().objlist.size() == 0)
    	{
    		if(Global.m_IsEditAll)
    			showAddObj();
    		return;
    	}
    	int mcvX = (int)((posX) / mcv.getScaleX());
    	int mcvY = (int)((posY) / mcv.getScaleY());
        long tick1 = new Date().getTime();
	        
        Mcv.McvObj obj = mcv.FindObjAt(mcvX, mcvY, !Global.m_IsEditAll);
        
        View xpnl = m_curtool;
        boolean IsAlign = false;
    	if(xpnl != null)
    	{
    		if(xpnl == m_pnlalign)
    			IsAlign = true;
    	}
    		
        if(m_inMultSel && obj != null)
        {
        	long lastTick = m_lastClickObjTick;
    		// Within multi-select on the align panel, a click on a new object, or more than 300 ms
    		// after the last one, toggles selection. A second click on the same object within 300
    		// ms opens its editor instead.
    		if(IsAlign && (lastTick == 0 || tick1 - lastTick > 300 || obj != m_lastClickObj))
    		{
    			m_lastClickObjTick = tick1;
    			m_lastClickObj = obj;
    			if(mcv.GetCurPage().isSelObj(obj))
    			{
    				mcv.GetCurPage().RemoveSelObj(obj);
    			}
    			else
    			{
    				mcv.GetCurPage().AddSelObj(obj);
    				m_lastSelObj = obj;
    			}
    		}
    		else
    		{
        		m_IsClickToKeyBoard = true;
        		m_curObj = obj;
        		ShowPnlTool(m_pnllayout);
        		m_lastClickObj = null;
        		doEditObj(obj);
        	}
    		return;
    	}

        if(obj == null)
        {
        	OnClickNull();
        	if(m_curPanel == pnl.NULL)
    		{
    			// With nothing found, restricted mode falls back to editing the page background
    			// colour.
    			obj = mcv.FindObjAt(mcvX, mcvY, false);
    			if(obj == null && !Global.m_IsEditAll && mcv.GetCurPage() != null)
    			{
    				doSelColor(mcv.GetCurPage().backcolor, 2001, Global.ss(R.string.xzymbjs));
    			}
    		}
    		return;
        }
        
        // Clicking the current object while its panel is showing does nothing.
        if(obj == m_curObj && m_panel2.getVisibility() == View.VISIBLE)
        {
        	return;
        }
        if(!Global.m_IsEditAll)
        {
        	m_curObj = obj;
        	// 点击选中, 排除手指抬起时显示选中的情况
        	ShowPnlTool(m_pnllayout);
        	doEditObj(obj);
        	return;
        }
        
        if(IsAlign)
        {
        	long lastTick = m_lastClickObjTick;
    		// A single click here only selects. A second click on the same object within 300 ms
    		// falls through to edit it.
    		if(lastTick == 0 || tick1 - lastTick > 300 || obj != m_lastClickObj)
    		{
    			// 需要双击编辑. 单击只是显示选中
    			if(m_curPanel == pnl.NULL)
    			{
    				m_curObj = obj;
    				// 点击选中, 排除手指抬起时显示选中的情况
    				ShowPnlTool(m_pnllayout);
    				mcv.setSelectObj(obj);
    			}
    			m_lastClickObjTick = tick1;
    			m_lastClickObj = obj;
    			
    			
    			// A paused canvas must be refreshed to draw the new selection.
    			if(mcv.IsPause())
    				mcv.Refresh();
    			
    			return;
    		}
    	}
    	m_IsClickToKeyBoard = true;
    	
    	m_lastClickObj = null;
    	m_curObj = obj;
    	ShowPnlTool(m_pnllayout);
    	
    	doEditObj(obj);
	}
	
    XEditText[] m_txtlist = new XEditText[5];
	private EditText m_txtmult = null;
	private TextView m_txtMultRem = null;
	public Mcv.McvObj m_lastClickObj = null;
	public long m_lastClickObjTick = 0;
	
	void doEditObj(Mcv.McvObj obj)
	{
		int i;
		
		m_curObj = obj;
    	// The canvas stays paused while an editor is open. Branches that open no editor call
    	// Resume themselves.
    	mcv.Pause();
    	if(obj.objtype.equals("McTextBox"))
    	{
    		final Mcv.McvTextBox box = (Mcv.McvTextBox)obj;
    		
    		// A box without a current source is editable only for its background colour.
    		if(box.getCurSrc() == null)
    		{
    			if(box.editmode.indexOf("background") >= 0)
    			{
    				m_textbox = box;
    				doSelColor(box.backcolor, 2002, Global.ss(R.string.qingxuanzebeijingse));
    			}
    			return;
    		}
    		if(box.editmode.indexOf("disable") >= 0)
    			return;
    		
    		m_textbox = box;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();

    		if(m_IsInImg2)
    		{
    			// This leaves image-list mode when the text box is not bound to the current image
    			// box.
    			if(box.bindImageObj == null || box.bindImageObj != m_imgbox)
    				m_IsInImg2 = false;
    		}
			
			int nPos;
			
			if((nPos = box.editmode.indexOf("multline")) >= 0)
			{
				String stmpsrc = box.getTxt();
				if(!stmpsrc.endsWith("\n\n"))
					stmpsrc += "\n\n";
				
				m_txtmult.setText(stmpsrc);
				m_txtMultRem.setText("");
				
				ShowPanel(pnl.TXTMULT);
    			m_txtmult.setTypeface(box.getFontTypeface());
    			float scaleX = mcv.getScaleX();

				// Scaling by the minimum scale makes the edit text match the size drawn on the
				// canvas.
				float titleSize = box.getTrueSize() * mcv.getMinScale();
				
				m_txtmult.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
				//显示编辑框，其编辑框的X位置, 宽度需调整
				int boxpixCX = (int)(box.width * scaleX);  // 编辑框的实际宽度
				// This centres the editor over the panel. For example, a panel 800 wide and a box
				// 600 wide at scale 0.5 give width 300 and x 250. A box wider than the panel is
				// pinned to 0.
				int boxpixX = (m_pnlEdit.getWidth() - boxpixCX) / 2;
				if(boxpixX < 0)
					boxpixX = 0;

				// 居中显示编辑框
				AbsoluteLayout.LayoutParams param2 = (AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
				param2.x = boxpixX;
				param2.width = boxpixCX;
				
				m_txtmult.setLayoutParams(param2);
				m_txtmult.requestFocus();
    			ShowKeyboard(m_txtmult);
    			
    			return;
			}

    		if(box.group != null)
    		{
    			if(box.group.type == Mcv.TGroupType.gpSync)
    			{
        			int nIndex = box.getCurSrcIndex();
        			
    				ShowPanel(pnl.TXTGROUP);
    				
        			ShowTxtGroup(nIndex);
        			m_txtlist[0].requestFocus();
        			ShowKeyboard(m_txtlist[0]);
    			}
    			else if(box.group.type == Mcv.TGroupType.gpWord)
    			{
    				String slineall = "";
        			for(i = 0; i < box.group.objlist.size(); i ++)
        			{
        				String sline = "";
        				Mcv.McvTextBox tmp = box.group.getTextBox(i);
        				sline = tmp.getTxt();        					
        				slineall += sline;
        			}
    				editText1.setText(slineall);
        			RefreshTip();
						
    				ShowPanel(pnl.TXT);
    				
    				editText1.requestFocus();
    				editText1.setSelection(slineall.length());
    				ShowKeyboard(editText1);
    			}
    			else if(box.group != null && box.group.type == Mcv.TGroupType.gpGrid)
    			{
    				// 表格样式
    				int cltlen = box.group.column;
    				// A column count of zero is treated as one so the row division below cannot
    				// divide by zero.
    				if(cltlen == 0)
    					cltlen = 1;
    				
    				// Integer division drops cells that do not fill a whole row. With 7 boxes and
    				// 3 columns there are 2 rows, and the seventh box is never read.
    				int rowlen = box.group.objlist.size() / cltlen;
    				int row, clt;
    				// The number of text sources is taken from the first cell only. Each source j
    				// adds one block of rowlen lines.
    				int nTxtCount = box.group.getTextBox(0).getSrcCount();
    				String stmptxt = "";
    				for(int j = 0; j < nTxtCount; j ++)
    				{
	    				for(row = 0; row < rowlen; row ++)
	    				{
	    					for(clt = 0; clt < cltlen; )
	    					{
	    						Mcv.McvTextBox tbox = box.group.getTextBox(row * cltlen + clt);
	    						String stxt = "";
	    						if(tbox != null)
		    					{
									// Leaving the row early on a missing item still appends the
									// newline below, so a short row becomes an empty or partial
									// line.
									if(tbox.getSrcItem(j) == null)
										break;
		    						
		    						Mcv.McvSrcText tsrcTxt = (Mcv.McvSrcText)tbox.getSrcItem(j);
		    						
		    						if(tsrcTxt != null)
		    							stxt = tsrcTxt.txt;
		    					}
	    						// Cells are joined by single spaces with none after the last one,
	    						// so a row reads like "a b c\n".
	    						if(++clt < cltlen)
	    							stxt += " ";
	    						
	    						stmptxt += stxt;
	    					}
	    					stmptxt += "\n";
	    				}
    				}
    				stmptxt = TrimReturn(stmptxt);
					m_txtmult.setText(stmptxt);
        			m_txtMultRem.setText(Global.ss(R.string.tyxdgxzjykghfhfg));
        			
        			ShowPanel(pnl.TXTMULT);
        			m_txtmult.setTypeface(null);
        			m_txtmult.setTextSize(20.0f);
        			
        			// 居中显示编辑框
        			int boxpixCX = box.width; 
        			// The box width is overwritten, so the grid editor spans the whole panel with
        			// an 8-pixel margin on each side.
        			boxpixCX = m_pnlEdit.getWidth();
        			AbsoluteLayout.LayoutParams param2 = (AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
        			param2.x = 8;
        			param2.width = boxpixCX - 16;
        			m_txtmult.setLayoutParams(param2);

        			m_txtmult.requestFocus();
        			// 将编辑框的光标定位到首行
        			m_txtmult.setSelection(0);
        			ShowKeyboard(m_txtmult);
    			}
    			return;
    		}

    		// && binds tighter than ||, so the list panel opens when there are at least two texts
    		// and no bound image box, or when editmode has "list" anywhere but its first
    		// character.
    		if(box.txtlist.size() >= 2 && box.bindImageBox.length() == 0
    				|| box.editmode.indexOf("list") > 0)
    		{
    			ShowPanel(pnl.TXTLIST);
    			
    			for(i = 0; i < m_txtlist.length; i ++)
    			{
    				m_txtlist[i].setText("");
    			}
					
    			// Only as many texts as there are edit fields (5) are loaded. Extra texts are not
    			// shown.
    			int m = box.txtlist.size() > m_txtlist.length ? m_txtlist.length : box.txtlist.size();
    			for(i = 0; i < m; i ++)
    			{
    				// A text with a time tag is shown as "@tag@text".
    				if(box.txtlist.get(i).timeTag.length() > 0)
    					m_txtlist[i].setText(String.format("@%s@%s", box.txtlist.get(i).timeTag, box.txtlist.get(i).txt));
    				else
    					m_txtlist[i].setText(box.txtlist.get(i).txt);
    			}
    			m_txtlist[0].requestFocus();
    			ShowKeyboard(m_txtlist[0]);
    		}
    		else if(box.txtlist.size() == 1 || box.bindImageBox.length() > 0)
    		{
    			String stxt = box.getCurSrc().txt;
    			
    			// Placeholder text opens as an empty field.
    			if(stxt.equals(INIT_TXT))
    				stxt = "";
    			
				editText1.setText(stxt);
    			RefreshTip();
				ShowPanel(pnl.TXT);
    			
    			editText1.requestFocus();
    			editText1.setSelection(stxt.length());
    			// 显示字体大小
    			txtFontSize.setTag(1);
    			txtFontSize.setText(Integer.toString((int)box.fontsize));
    			ShowKeyboard(editText1);
    		}
    	}
    	else if(obj.objtype.equals("McInfoBox"))
    	{
    		// 对日期时间特殊处理下
    		final Mcv.McvTextBox box = (Mcv.McvTextBox)obj;
    		if(box.getCurSrc() == null)
    			return;
    		if(box.editmode.indexOf("disable") >= 0)
    			return;

    		m_textbox = box;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		String stxt = "";
    		
    		if(box.infotype.equals("countdown"))
			{
				// 倒计时信息框的参数 infopara1 记录倒计时的日期
				stxt = box.infopara1;
				// infopara1 must hold at least 10 characters, or substring throws. Only the first
				// 10 are offered for editing.
				stxt = stxt.substring(0, 10);
				
				showInputBox(stxt, Global.ss(R.string.qsrjzrq), 101, true);
			}
			else if(box.infotype.equals("countup"))
			{
				stxt = box.infopara1;
				// Same 10-character rule as the countdown case.
				stxt = stxt.substring(0, 10);
				
				showInputBox(stxt, Global.ss(R.string.qsrqsrq), 102, true);
			}
			else
			{
				doSetTxtStyle(m_textbox);
				mcv.Resume();
			}
			return;
    	}
    	else if(obj.objtype.equals("McImageBox"))
    	{
    		final Mcv.McvImageBox box = (Mcv.McvImageBox)obj;
			if(!Global.m_IsEditAll)
			{
				// In restricted mode only images whose editmode contains "enable" can be edited.
				if(obj.editmode.indexOf("enable") < 0)
					return;
			}
			
    		boolean old = m_IsInImg2;

    		m_imgbox = box;
    		m_noticebox = null;
    		m_videobox = null;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		
    		if(box.IsEdit("list,"))
    		{
    			RefreshImgNo();
    			
    			String stip = Global.ss(R.string.ktjdztllxs);
    			if(box.bindTextBox.size() > 0)
    			{
    				stip += Global.ss(R.string.mztdngwzsm);
    				m_IsInImg2 = true;
    			}
    			
    			m_textRem1.setText(stip);
    			
    			// The static flag limits this tip to once per process.
    			if(!m_IsShowTip1)
    			{
    				m_IsShowTip1 = true;
    				ps(Global.ss(R.string.aztphdkqh));
    			}
    			ShowPanel(pnl.IMG2);
    		}
    		else
    			ShowPanel(pnl.IMG1);
    	}
    	else if(obj.objtype.equals("McNoticeBox"))
    	{
    		// 滚动字幕
    		final Mcv.McvNoticeBox box = (Mcv.McvNoticeBox)obj;
    		m_noticebox = box;
    		m_imgbox = null;
    		m_videobox = null;
    		m_IsInImg2 = false;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		ShowPanel(pnl.NOTE);
    		
    		RefreshNoticeNo();
    	}
    	else if(obj.objtype.equals("McVideoBox"))
    	{
    		m_videobox = (Mcv.McvVideoBox)obj;
    		m_imgbox = null;
    		m_noticebox = null;
    		m_IsInImg2 = false;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		ShowPanel(pnl.VIDEO);
    		
    		RefreshVideoNo();
    	}
    	else
    		mcv.Resume();
	}
	
	List<Button> btnlist = null;
	
	/**
	 * Uses the first template type bound to this button. With no match the click is ignored.
	 */
	void  OnBtnGroupClick(int nIndex)
    {
    	int i;
    	Button btn = btnlist.get(nIndex);
    	
    	TMbType tmp = null;
    	
    	for(i = 0; i < mbtypelist.size(); i ++)
        {
        	TMbType mb = mbtypelist.get(i);
    		if(mb.btnindex == nIndex)
    		{
    			tmp = mb;
    			break;
    		}
        }
    	if(tmp == null)
    		return;
    	
    	if(tmp.action == 2)
    	{
    		// 显示下载界面
			showDownLoad();
    	}
    	else  // 进入指定方案界面
    	{
    		LoadMbDir(tmp.dir);
    		ShowPanel(pnl.MB);
    	}
    }
	
	void showDownLoad()
	{
		// Without Wi-Fi a warning is shown first. The download screen still opens after it is
		// acknowledged.
		if(!AppUtil.isWifiOk(this))
		{
			new AlertDialog.Builder(this)         
	        .setMessage(Global.ss(R.string.dqmywifiwxwxzshhfndll))   
	        .setPositiveButton(Global.ss(R.string.zhidaole), new DialogInterface.OnClickListener() {   
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
            		Intent intent = new Intent(EditActivity.this, DownloadActivity.class);
            		EditActivity.this.startActivity(intent);
	            }   
	        })    
	        .show();  
		}
		else
		{
    		startActivity(new Intent(this, DownloadActivity.class));
		}
	}
	
	void InitPanel_Size(int w, int h)
	{
		int mainCX1 = m_pnlEdit.getWidth();
		int mainCY1 = m_pnlEdit.getHeight();
		int mainCX = mainCX1;
		int mainCY = mainCY1;
		// Returns before the edit panel is laid out (width 0), leaving sizes unchanged.
		if(mainCX == 0)
			return;
		
		int x, y;
		int yOffset = -10;  // 显示区相对居中位置的纵向偏移
		int nEditPanelSize = 72;
		m_IsShowPanelBorder = false;
		if(!Global.m_IsEditAll)
		{
			m_IsShowPanelBorder = true;
			// Restricted mode picks a 3:4 display by panel height: above 1100 gives 768x1024,
			// above 900 gives 600x800, above 720 gives 480x640, and anything else gives 384x512
			// with no border.
			if(mainCY > 1100)
			{
				w = 768;
    			yOffset = -32;
    			h = 1024;
			}
			else if(mainCY > 900)
			{
				w = 600;
    			h = 800;
    			yOffset = -16;
    			nEditPanelSize = 88;  // 将边框缩小
			}
			else if(mainCY > 720)
			{
				w = 480;
    			h = 640;
			}
			else
			{
				m_IsShowPanelBorder = false;
				w = 384;
				h = 512;
			}
		}
		
		int SelBorderWidth = 4;
		
		Mcv.setSelectBorderWidth(SelBorderWidth);
		
		m_showwidth = w;
		m_showheight = h;
		
		// 设置居中显示
		
		x = (mainCX - w) / 2;
		y = (mainCY - h) / 2;

		int right = x + w;
		int bottom = y + h;
		
		// The vertical offset applies only when the top margin exceeds 64. right and bottom were
		// taken before it.
		if(y > 64)
			y += yOffset;
		
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, x, y);
		m_panelMain.setLayoutParams(param);
		m_panelGlobal.setLayoutParams(param);
		
		if(m_btnNextPage != null)
		{
			param = (AbsoluteLayout.LayoutParams)m_btnNextPage.getLayoutParams();
			param.x = mainCX - m_btnNextPage.getWidth();
    		m_btnNextPage.setLayoutParams(param);
		}

		param = (AbsoluteLayout.LayoutParams)m_xpoint.getLayoutParams();
		// m_xpoint sits below the display by h*80/1024, so 80 at h 1024 and 40 at h 512.
		param.y = h * 80 / 1024 + bottom;
		m_xpoint.setLayoutParams(param);
		
		if(m_lblwarn != null)
		{
			// 在屏幕底部显示提示
			param = new AbsoluteLayout.LayoutParams(mainCX, 48, 0, mainCY - 60);
			m_lblwarn.setLayoutParams(param);
		}
		
		// The border extends 12 left and above, and 26 below. Its right edge adds 128 -
		// nEditPanelSize, which is 56 by default and 40 when it is 88.
		x = x - 12;
		y = y - 12;
		bottom += 26;

		param = new AbsoluteLayout.LayoutParams(right + (128 - nEditPanelSize) - x, bottom - y, x, y);
		
		// The border starts hidden. OnActivity reveals it after setup when m_IsShowPanelBorder is
		// set.
		m_pnlBorder.setVisibility(View.INVISIBLE);
		m_pnlBorder.setLayoutParams(param);
	}
	
	boolean m_IsShowPanelBorder = true;
	boolean m_isMoved = false;
	

	private boolean m_IsInitByUserMcv = false;


}
