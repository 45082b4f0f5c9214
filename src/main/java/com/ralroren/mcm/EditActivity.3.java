/*
 * Lays out an editing canvas (the Mcv view) and turns taps on it into selection changes and
 * per-object editor panels. OnActivity runs the one-time setup: InitPanel, then InitPanel_Size to
 * size and centre the canvas, then user content and an optional template. Taps arrive through
 * onClickMcvDown, which selects on press, and OnClickMcv, which handles multi-select toggling and
 * 300 ms double-tap detection before calling doEditObj. doEditObj pauses playback, chooses a panel
 * by object type and edit mode, and resumes playback when nothing can be edited. The click
 * handlers and editors share m_curObj, m_curPanel, m_textbox, m_imgbox and m_noticebox.
 */
package com.ralroren.mcm;

import android.app.Activity;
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

public class EditActivity extends Activity implements IMcSvrActivity {
	/**
	 * When a text box's current text equals this value, the single-item editor opens empty instead
	 * of showing it.
	 */
	static String INIT_TXT="";   //初始文字
	/**
	 * Static, so the image-link tip is shown once per process rather than once per activity
	 * instance.
	 */
	static boolean m_IsShowTip1=false; //关联图片提示是否已显示
	/**
	 * OnBtnGroupClick finds the entry for a button by matching btnindex against the button
	 * position.
	 */
	static ArrayList<TMbType> mbtypelist=new ArrayList<>(); //模板分类

	//界面设置变量
	AbsoluteLayout m_panelMain=null;
	AbsoluteLayout m_panelGlobal=null; 

	private ViewGroup m_panel2=null; //下面的控制面板
	View m_pnlEdit=null;
	View m_pnlmb=null;
	View m_pnllayout=null;

	private XEditText editText1=null;//UI组件
	EditText txtFontSize=null;

	private boolean m_isInitPanel=false;

	XPoint m_xpoint=null;  //控制坐标点

	View m_btnNextPage=null;//按钮
	TextView m_textRem1=null;
	TextView m_lblwarn=null;

	View m_pnlBorder=null;  //边界

	/**
	 * List editing fills at most these five fields; extra items of a text box are not shown.
	 */
	XEditText[] m_txtlist=new XEditText[5]; //多个输入组
	private EditText m_txtmult=null;  //多行文本框	

	private TextView m_txtMultRem=null;

	//mcv变量
	private Mcv.McvObj m_curObj=null; //当前选择控件  
	private Mcv.McvObj m_lastSelObj=null; //最后选择对象

	protected Mcv mcv=null;
	/**
	 * Replaced by InitPanel_Size with the design-coordinate canvas size.
	 */
	protected int m_showwidth=1024;
	protected int m_showheight=768; 

	/**
	 * OnActivity shows this template only when it is non-empty, outside full-edit mode, and when
	 * initUserMcv did not load user content.
	 */
	private String m_lastmb="";

	//模板分类
	static class TMbType
	{
		String dir;
		String title;
		int hide=0;
		int btnindex=-1;
		int action=0;
	}

	/**
	 * NULL means no editing panel is open; both click handlers use that to decide whether a tap
	 * may change the selection.
	 */
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT} //面板类型
	private pnl m_curPanel=pnl.NULL;

	//关联框变量
	public  boolean m_IsInImg2=false; //处于图片关联框的编辑状态
	private boolean m_disableClickMcv=false; //是否能处理McvClick事件
	private Mcv.McvTextBox m_textbox=null;
	private Mcv.McvImageBox m_imgbox=null;
	private Mcv.McvNoticeBox m_noticebox=null;
	public   Mcv.McvObj m_lastClickObj=null;   //最后单击的控件
	/**
	 * Milliseconds of the last tap, 0 meaning none; read together with m_lastClickObj to detect a
	 * second tap within 300 ms.
	 */
	public   long   m_lastClickObjTick=0;


	//编辑模式
	boolean m_IsShowPanelBorder=true; //编辑窗口的边界

	/**
	 * OnClickMcv swallows the one tap that ends a move and clears this flag.
	 */
	boolean m_isMoved=false; //移动完成后，不处理

	public boolean m_inMultSel=false;   //多选
	//按钮组
	List<Button> btnlist=null;
	private boolean m_IsInitByUserMcv=false;

	/**
	 * Guarded by m_isInitPanel so setup runs once; InitPanel must come first because
	 * InitPanel_Size positions the views it prepares.
	 */
	void OnActivity()
	{
		if (!m_isInitPanel) //尚未初始化时进行初始化
		{
			InitPanel();      //初始化画面参数
			InitPanel_Size(UploadActivity.MCV_STDWIDTH,UploadActivity.MCV_STDHEIGHT);
			initUserMcv();
			if (!Global.m_IsEditAll && !m_IsInitByUserMcv && m_lastmb.length()>0) 
			{
				ShowMb(m_lastmb); //显示初始模板	
			}			

			m_isInitPanel=true;	
			// InitPanel_Size set this flag from the screen height and left the border hidden.
			if (m_IsShowPanelBorder)
			{
				m_pnlBorder.setVisibility(View.VISIBLE);
			}
		}		
	}

	//点在页面空白处的操作
	void OnClickNull()
	{
		// Only closes the template panel; a tap on empty space does nothing else here.
		if (m_pnlmb.getVisibility()==View.VISIBLE)
		{
			HidePanel();
			return;
		}
	}

	/**
	 * Selects on press, and only in full-edit mode with no panel open, no zoom and clicks enabled.
	 * View coordinates become design coordinates by adding the scroll offset and dividing by the
	 * scale: x=100, scrollX=20 and scaleX=0.5 give objX=240.
	 */
	void onClickMcvDown(int x,int y)
	{
		int py=y+m_panelMain.getScrollY();
		int px=x+m_panelMain.getScrollX();

		if (!Global.m_IsEditAll || m_curPanel!=pnl.NULL || isMcvZoom() || m_disableClickMcv || mcv==null ) 
		{
			return;
		}
		if (m_panel2.getVisibility()==View.VISIBLE && m_curPanel==pnl.MB)
		{
			HidePanel(); return;
		}
		int objX=(int)(px/mcv.getScaleX());
		int objY=(int)(py/mcv.getScaleY());
		if (m_curPanel==pnl.NULL)
		{
			Mcv.McvObj obj=mcv.FindObjAt(objX,objY,Global.m_IsEditAll==false);
			// In multi-select the press leaves the selection alone; OnClickMcv toggles it on
			// release.
			if (obj!=null && !m_inMultSel) //在控件中,设置选择控件
			{
				m_curObj=obj;
				mcv.setSelectObj(obj);
			}
		}
	}

	/**
	 * Handles a completed tap: a move-end or a disabled state swallows it, and an open template
	 * panel is closed. An empty page offers to add an object. Otherwise the object under the point
	 * goes through multi-select toggling, selection or double-tap detection, and reaches doEditObj
	 * when editing applies.
	 */
	void OnClickMcv(int x,int y)
	{
		int py=y+m_panelMain.getScrollY();
		int px=x+m_panelMain.getScrollX();

		if (m_isMoved) //在移动结束后返回
		{
			m_isMoved=false;
			return;
		}
			
		if (m_disableClickMcv || mcv==null) return; //不处理 或 控件等待显示

		//模板面板显示时,点任一处关闭
		if (m_panel2.getVisibility()==View.VISIBLE && m_curPanel==pnl.MB)
		{
			HidePanel(); return;
		}
		
		// On an empty page only full-edit mode reacts, with the add-object dialog.
		if (mcv.GetCurPage().objlist.size()==0) //空白页的处理方式
		{
			if (Global.m_IsEditAll)
			{
				showAddObj(); //点击空白页，显示添加对象
			}
			return; //空页面不处理其它情况
		}


		int objX=(int)(px/mcv.getScaleX());
		int objY=(int)(py/mcv.getScaleY());

		// Wall-clock time used for the 300 ms double-tap window.
		long tick=(new Date()).getTime();		

		Mcv.McvObj obj=mcv.FindObjAt(objX,objY,Global.m_IsEditAll==false);	

		if (m_inMultSel && obj!=null)  //多选状态下单击切换选择，双击进入编辑
		{
			long dt=tick-m_lastClickObjTick;
			// Example: a first tap at t=1000 records the tick; a second on the same object at
			// t=1250 gives dt=250 and opens the editor, while one at t=1400 gives dt=400 and
			// toggles the selection again.
			if (m_lastClickObjTick!=0 && dt<=300 && obj==m_lastClickObj) 
			{
				m_curObj=obj;    //在以前单击的对象上,处理单击事件			
				ShowPnlTool(m_pnllayout);

				// Clearing the last object makes a third quick tap start a new pair instead of
				// editing again.
				m_lastClickObj=null;
				doEditObj(obj);
				return;

			}
			else
			{
				m_lastClickObjTick=tick;
				m_lastClickObj= obj ;		
				if (mcv.GetCurPage().isSelObj(obj))
				{
					mcv.GetCurPage().RemoveSelObj(obj);
				}
				else
				{
					mcv.GetCurPage().AddSelObj(obj);
					m_lastSelObj=obj;
				}

				return;
			}
		}		

		if (obj==null) 
		{
			OnClickNull(); 
			// With no panel open, outside full-edit mode and nothing found even by a second
			// lookup, the page background colour picker opens with request code 2001.
			if (m_curPanel==pnl.NULL && mcv.FindObjAt(objX,objY,false)==null && !Global.m_IsEditAll && mcv.GetCurPage()!=null)
			{
				doSelColor(mcv.GetCurPage().backcolor,2001,Global.ss(R.string.xzymbjs));
			}
			return;
		}
		else if (obj==m_curObj && m_panel2.getVisibility()==View.VISIBLE)  //在按钮显示期间,不处理
		{
			return;
		}
		else
		{
			if (!Global.m_IsEditAll) //非全编辑模式，单击进入编辑对象
			{
				m_curObj= obj;  //最后被单击的控件
				ShowPnlTool(m_pnllayout);

				doEditObj(obj);
			}
			else
			{
				// Full-edit mode: a first tap, a late tap or a tap on another object only selects
				// and records it; a second tap on the same object within 300 ms falls through to
				// the editor.
				if (m_lastClickObjTick==0 || tick-m_lastClickObjTick>300 || obj!=m_lastClickObj) 
				{
					if (m_curPanel==pnl.NULL)
					{
						m_curObj=obj;        //最后被单击的控件
						ShowPnlTool(m_pnllayout);
						mcv.setSelectObj(obj);
					}

					m_lastClickObjTick=tick;
					m_lastClickObj=obj;
					// Redraws while paused so the new selection becomes visible.
					if (mcv.IsPause())
					{
						mcv.Refresh();
					}
					return;
				}
				m_lastClickObj=null; //双击进入编辑
				m_curObj=obj;        //最后被单击的控件
				ShowPnlTool(m_pnllayout);
			}
		}

		doEditObj(obj);

	}

	/**
	 * Pauses playback first; branches that open no editor call mcv.Resume so playback continues.
	 * The editor is chosen from the objtype string and from substrings of editmode.
	 */
	void doEditObj(Mcv.McvObj obj)
	{
		m_curObj=obj;

		mcv.Pause(); //暂停播放

		if (obj.objtype.equals("McTextBox"))
		{
			Mcv.McvTextBox textbox=(Mcv.McvTextBox)obj;
			// With no current source only the background colour can change, through request code
			// 2002, and only when editmode contains "background".
			if (textbox.getCurSrc()==null) //如果当前的src为0,只可以修改背景色
			{
				if (textbox.editmode.indexOf("background")>=0)
				{
					m_textbox=textbox; //正在设置文本框
					doSelColor(textbox.backcolor,2002,Global.ss(R.string.qingxuanzebeijingse));
				}
			}
			else if (textbox.editmode.indexOf("disable")<0)
			{
				m_textbox=textbox; //正在设置文本框
				mcv.setSelectObj(obj);
				mcv.Refresh();
				// Leaves image-link mode when this text box is not bound to the image box being
				// edited.
				if (m_IsInImg2 && ( textbox.bindImageObj==null || textbox.bindImageObj!=m_imgbox))
				{
					m_IsInImg2=false;
				}

				//多行编辑处理
				if (textbox.editmode.indexOf("multline")>=0)
				{
					String txt=textbox.getTxt();
					// Pads with two trailing newlines, so "ab" is edited as "ab\n\n".
					if (!txt.endsWith("\n\n")) txt=txt + "\n\n";
					m_txtmult.setText(txt); 

					m_txtMultRem.setText("");
					ShowPanel(pnl.TXTMULT);
					m_txtmult.setTypeface(textbox.getFontTypeface());
					float sx=mcv.getScaleX();
					// Font size in pixels is the box's true size times the smallest scale, so the
					// editor text matches the rendered size.
					float ft=textbox.getTrueSize() * mcv.getMinScale();
					m_txtmult.setTextSize(TypedValue.COMPLEX_UNIT_PX, ft);
					

					int txtw=(int)(textbox.width*sx);
					int panelWidth=m_pnlEdit.getWidth(); //对齐文本框
					// Centres the editor over the box width: panel 800 and box 600 at scale 1 give
					// left=100; a box wider than the panel is pinned to 0.
					int left=(panelWidth-txtw)/2;
					if (left <0) left=0;		
					AbsoluteLayout.LayoutParams panelParams=(AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
					panelParams.x=left;
					panelParams.width=txtw;
					m_txtmult.setLayoutParams(panelParams);

					m_txtmult.requestFocus();
					ShowKeyboard(m_txtmult);
				}
				else if (textbox.group!=null)
				{
					if (textbox.group.type==Mcv.TGroupType.gpSync) //同步的情况
					{
						int idx=textbox.getCurSrcIndex();	
						ShowPanel(pnl.TXTGROUP);
						// A synchronised group is edited item by item, starting at the box's
						// current source index.
						ShowTxtGroup(idx);
						m_txtlist[0].requestFocus();	
						ShowKeyboard(m_txtlist[0]);							
					}
					else if (textbox.group.type==Mcv.TGroupType.gpWord) //逐字的情况
					{
						String txt="";
						for (int i=0;i<textbox.group.objlist.size();i++)
						{
							// A word-by-word group is edited as one string joining the text of
							// every box in the group.
							txt=txt+textbox.group.getTextBox(i).getTxt();
						}
						editText1.setText(txt); 
						RefreshTip();
						ShowPanel(pnl.TXT);
						editText1.requestFocus();//调用editText1的requestFocus，唤出软键盘
						editText1.setSelection(txt.length());
						ShowKeyboard(editText1);
					}
					else if (textbox.group!=null && textbox.group.type==Mcv.TGroupType.gpGrid)//栅格输入
					{
						// Rebuilds the grid as text, page after page: rows end with a newline and
						// cells are separated by one space. A column count of 0 is treated as 1;
						// six boxes in three columns give two rows per page, and the first box's
						// source count gives the page count.
						int colcount=textbox.group.column;
						if (colcount==0) colcount=1;
						int pagerow=textbox.group.objlist.size() / colcount;
						int pagecount=textbox.group.getTextBox(0).getSrcCount();

						String txt="";
						for (int pageno=0;pageno<pagecount;pageno++)
						{
							for (int row=0;row<pagerow;row++)
							{
								for (int col=0;col<colcount;col++)
								{
									int idx=row*colcount+col; String cellTxt=""; 

									Mcv.McvTextBox box=textbox.group.getTextBox(idx);
									if (box!=null)
									{
										// A box with no item for this page ends the row early, yet
										// the newline after the row is still appended.
										if (box.getSrcItem(pageno)==null) break;
										Mcv.McvSrcText src=(Mcv.McvSrcText)box.getSrcItem(pageno);
										if (src!=null) cellTxt=src.txt;
									} 
									if (col+1<colcount) //不是最后一列,添加一个空格
									{
										txt+=cellTxt +" ";
									}
									else
									{
										txt+=cellTxt; 
									}

								}
								txt+="\n";
							}
						}
						txt=TrimReturn(txt);

						m_txtmult.setText( txt); 
						m_txtMultRem.setText( Global.ss(R.string.tyxdgxzjykghfhfg) ); 
						ShowPanel(pnl.TXTMULT);
						m_txtmult.setTypeface(null);
						m_txtmult.setTextSize(20.0F);

						int i=textbox.width +8;

						int panelWidth=m_pnlEdit.getWidth(); //对齐文本框
						int left=8;
						if (left <0) left=0;		
						AbsoluteLayout.LayoutParams panelParams=(AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
						panelParams.x=left;
						// The grid editor spans the panel width, leaving an 8 px margin on each
						// side.
						panelParams.width=panelWidth-16;
						m_txtmult.setLayoutParams(panelParams);

						m_txtmult.requestFocus();
						m_txtmult.setSelection(0);
						ShowKeyboard(m_txtmult);
						return;									
					}
				}
				else //普通文本框
				{
					// && binds tighter than ||, so an editmode containing "list" enters list
					// editing even when an image is bound or there is only
					// one item.
					if (textbox.txtlist.size()>=2 && textbox.bindImageBox.length()==0 || textbox.editmode.indexOf("list")>=0 ) //多项文本且未关联图片，进入多项编辑
					{
						ShowPanel(pnl.TXTLIST);
						// All five fields are cleared first, so values left from an earlier object
						// do not remain.
						for (int i=0;i<m_txtlist.length;i++) m_txtlist[i].setText("");
						int count=textbox.txtlist.size();
						if (count>m_txtlist.length) count=m_txtlist.length;
						for (int i=0;i<count;i++) 
						{
							if (textbox.txtlist.get(i).timeTag.length()>0)
							{
								// An item with a time tag is shown as "@tag@text", for example tag
								// "5" with text "hi" becomes "@5@hi".
								m_txtlist[i].setText(String.format("@%s@%s", textbox.txtlist.get(i).timeTag,textbox.txtlist.get(i).txt));
							}
							else
							{	
								m_txtlist[i].setText(textbox.txtlist.get(i).txt);
							}
						}
						m_txtlist[0].requestFocus();		
						ShowKeyboard(m_txtlist[0]);	
						return;
					}
					else if (textbox.txtlist.size()==1 || textbox.bindImageBox.length()>0)//取文本框的当前项
					{				
						String txt=textbox.getCurSrc().txt;
						if (txt.equals(INIT_TXT)) txt=""; //初始文字留空

						editText1.setText(txt); 
						RefreshTip();
						ShowPanel(pnl.TXT);
						editText1.requestFocus();//调用editText1的requestFocus，唤出软键盘
						editText1.setSelection(txt.length());
						txtFontSize.setTag(1);
						txtFontSize.setText(Integer.toString((int)textbox.fontsize));

						ShowKeyboard(editText1);
					}
				}
			}
			else
				mcv.Resume();
		}
		else if (obj.objtype.equals("McInfoBox")) //信息框
		{
			Mcv.McvTextBox textbox=(Mcv.McvTextBox)obj;
			if (textbox.getCurSrc()!=null && textbox.editmode.indexOf("disable")<0)
			{ 
				m_textbox=textbox; //正在设置文本框
				mcv.setSelectObj(obj);
				mcv.Refresh();

				if (textbox.infotype.equals("countdown"))
				{
					// infopara1 must hold at least ten characters; its first ten are offered as
					// the default date, with request code 101 for a countdown and 102 for a
					// count-up.
					String sdate=textbox.infopara1.substring(0, 10);
					showInputBox(sdate,Global.ss(R.string.qsrjzrq),101,true);
				}
				else if (textbox.infotype.equals("countup"))
				{
					String sdate=textbox.infopara1.substring(0, 10);
					showInputBox(sdate,Global.ss(R.string.qsrqsrq),102,true);
				}
				else
				{
					doSetTxtStyle(m_textbox);
					mcv.Resume();

				}
			}				
			else
				mcv.Resume();
		}
		else if (obj.objtype.equals("McImageBox")) //图片框
		{
			Mcv.McvImageBox imgbox=(Mcv.McvImageBox)obj;		
			// Outside full-edit mode an image box is editable only when editmode contains
			// "enable".
			if (!Global.m_IsEditAll && obj.editmode.indexOf("enable")<0 ) //全编辑模式可以点击,其它要求enable
			{
				//不能编辑
				mcv.Resume();
			}
			else
			{
				m_imgbox=imgbox;
				m_noticebox=null;		
				mcv.setSelectObj(obj);
				mcv.Refresh();

				// An image box with "list," in its edit mode opens the linking panel and sets
				// m_IsInImg2; other image boxes open the simple image panel.
				if (imgbox.IsEdit("list,")) //关联画面进入
				{ 
					RefreshImgNo();
					String remText=Global.ss(R.string.ktjdztllxs);
					if (imgbox.bindTextBox.size()>0)
					{
						remText+=Global.ss(R.string.mztdngwzsm);
					}
					m_textRem1.setText(remText); 

					m_IsInImg2=true;
					if (!m_IsShowTip1)
					{
						m_IsShowTip1=true;
						ps(Global.ss(R.string.aztphdkqh));
					}
					ShowPanel(pnl.IMG2);
				}
				else
				{
					ShowPanel(pnl.IMG1);
				}
			}

		}
		else if (obj.objtype.equals("McNoticeBox")) //公告框
		{
			Mcv.McvNoticeBox noticebox=(Mcv.McvNoticeBox)obj;			
			// A notice box becomes the only edit target, so the image box and image-link mode are
			// cleared.
			m_noticebox=noticebox;
			m_imgbox=null;
			m_IsInImg2=false;
			mcv.setSelectObj(obj);
			mcv.Refresh();

			ShowPanel(pnl.NOTE);
			RefreshNoticeNo();

		}
		else
		{
			mcv.Resume();
		}
	}

	//按钮点击，进入模板
	void OnBtnGroupClick(int btnidx)
	{
		Button button=btnlist.get(btnidx);
		TMbType mf=null;
		// Takes the first template category whose btnindex matches; when none matches the click
		// does nothing.
		for (int i=0;i<mbtypelist.size();i++) 
		{
			if (mbtypelist.get(i).btnindex==btnidx)			
			{
				mf=mbtypelist.get(i);
				break;
			}
		}
		if (mf!=null)
		{
			//下载模板
			if (mf.action==2)
			{
				showDownLoad();
			}
			else
			{
				LoadMbDir(mf.dir);
				ShowPanel(pnl.MB);
			}
		}
	}

	void showDownLoad()
	{
		// Without Wi-Fi a warning is shown first and the download screen opens only from its
		// button.
		if (!sa.isWifiOk(this))
		{
			new AlertDialog.Builder(this)
			.setMessage(Global.ss(R.string.dqmywifiwxwxzshhfndll))			
			.setPositiveButton(Global.ss(R.string.zhidaole), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface arg0, int arg1) 
				{
					Intent intent=new Intent(EditActivity.this, DownloadActivity.class);
					startActivity(intent);					
				}
			})
			.show();
		}
		else
		{
			Intent intent=new Intent(EditActivity.this, DownloadActivity.class);
			startActivity(intent);
		}

	}

	//初始化画面的参数
	void InitPanel_Size(int ledwidth,int ledheight)
	{
		// Returns while the edit panel has no width yet. Full-edit mode uses the given size with
		// no border; otherwise the design size follows the screen height. Example: sw=800 and
		// sh=1000 pick 600x800, x1=100 and y1=100, which is above 64, so y1 becomes 84.
		int sw=m_pnlEdit.getWidth();
		int sh=m_pnlEdit.getHeight();
		AbsoluteLayout.LayoutParams panelParams;
		if (sw==0) return;

		int w=ledwidth;       //设计坐标下的窗口大小
		int h=ledheight;
		int dy1=-10;  //编辑窗口的竖向偏移量
		int borderImgWidth=128; //边界上下的图标宽度
		int borderImgX1=12;
		int borderImgY1=12;
		int borderImgX2=72;

		m_IsShowPanelBorder=false;  //坐标框
		
		if (!Global.m_IsEditAll) //非全编辑模式，按屏幕高度选择显示尺寸
		{
			m_IsShowPanelBorder=true;
			if (sh>1100)
			{
				w=768;h=1024;
				dy1=-32;
			}
			else if (sh>900)
			{
				w=600;h=800;
				dy1=-16;
				borderImgX2=88; 
			}
			else if (sh>720)
			{
				w=480;h=640;
			}
			else
			{
				m_IsShowPanelBorder=false;
				w=384;h=512;
			}
		}

		Mcv.setSelectBorderWidth(4);
		m_showwidth=w;       //设计坐标下的窗口大小
		m_showheight=h;

		int x1=(sw-w)/2;     //居中的起始坐标 
		int y1=(sh-h)/2;
		int x2=x1+w;         //结束坐标
		int y2=y1+h;

		if (y1>64) //竖向空间较大时上移
		{
			y1+=dy1;
		}

		//移动控件
		panelParams=new AbsoluteLayout.LayoutParams(w, h, x1, y1);
		m_panelMain.setLayoutParams(panelParams);
		m_panelGlobal.setLayoutParams(panelParams);

		if (m_btnNextPage!=null) //下一页按钮
		{
			panelParams=(AbsoluteLayout.LayoutParams)m_btnNextPage.getLayoutParams();
			panelParams.x=sw-m_btnNextPage.getWidth();
			m_btnNextPage.setLayoutParams(panelParams);
		}

		//移动控件
		panelParams=(AbsoluteLayout.LayoutParams)m_xpoint.getLayoutParams();
		// Places the control point below the canvas at 80/1024 of its height, which is 62 px for
		// h=800.
		panelParams.y=y2+(h*80)/1024;
		m_xpoint.setLayoutParams(panelParams);

		if (m_lblwarn!=null)
		{
			// Warning label: full width, 48 px high, starting 60 px above the bottom.
			panelParams=new AbsoluteLayout.LayoutParams(sw,48,0,sh-60);	
			m_lblwarn.setLayoutParams(panelParams);	
		}

		//边框
		x1-=borderImgX1;
		y1-=borderImgY1;

		x2+=(borderImgWidth-borderImgX2);
		y2+=26;
		panelParams=new AbsoluteLayout.LayoutParams(x2-x1,y2-y1,x1,y1);	

		// Left hidden here; OnActivity shows it when m_IsShowPanelBorder is set.
		m_pnlBorder.setVisibility(View.INVISIBLE);
		m_pnlBorder.setLayoutParams(panelParams);	
	}

}
