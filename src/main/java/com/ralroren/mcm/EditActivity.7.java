/*
 * Wires the editor's tool panels, dialogs and template picker to an Mcv canvas (`mcv`). `InitTool`
 * hides the layout, align and page panels and binds their buttons. Layout buttons act on the
 * single selected object `m_curObj`; align buttons act on the current page's selection list. After
 * each change the view is refreshed only when `mcv.IsPause()` reports true. Dialogs are built on
 * first use and reused, and their OK callbacks route to `onAddObj`, `onOther` and `onNewPage`.
 * `InitMb` binds the template (mb) panel and gallery, using `m_screenheight` to size icons, so
 * that field must be set before it runs.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor activity; the fields below are the shared state that every button handler and dialog
 * callback reads and updates.
 */
public class EditActivity extends Activity implements IMcSvrActivity
{

	//---------------------------------------------

 
	View m_pnlmb = null;

	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null;
	XGallery m_gallery = null;
	Button btnHome = null;
	Button btnSave = null;
	/**
	 * Single selected object that the layout-panel buttons act on; each of those handlers does
	 * nothing while it is null.
	 */
	private Mcv.McvObj m_curObj = null;
	protected Mcv mcv = null;
	
	/**
	 * Backing list handed to the gallery in InitMb; a gallery click position indexes straight into
	 * it.
	 */
	private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
	/**
	 * Empty means no template directory chosen yet; doChangeMb and the add-page button fill it
	 * from the first template type before going on.
	 */
	private String m_selectmbdir = "";
	/**
	 * -1 means nothing picked; a gallery click copies this into m_lastselectmbindex before
	 * overwriting it, so that field always holds the previous pick.
	 */
	private int m_selectmbindex = -1;
	private int m_lastselectmbindex = -1;
	/**
	 * Read by InitMb to pick the icon size; left at zero it falls into the smallest size bucket.
	 */
	private int m_screenheight = 0;
	/**
	 * Initial icon size, replaced in InitMb by the bucket matching m_screenheight.
	 */
	private int m_iconwidth = 192;
	private int m_iconheight = 256;
	 
	
	/**
	 * Each dialog stays null until first shown, then is reused; its execute listener is attached
	 * only at creation.
	 */
	DialogAddObj 	m_dialogAddObj = null;
	DialogOther 	m_dialogOther = null;
	DialogNewPage	m_dialogNewPage = null;

	/**
	 * When true, onOther command 1 calls SetMute before opening the music panel.
	 */
	public boolean IsMute = false;
	//---------------------------------------------
	enum pnl
	{
		/**
		 * Panel identifiers passed to ShowPanel; the code here uses MB and MUSIC.
		 */
		NULL, 
		MB, TXT, TXTLIST, TXTGROUP,TXTMULT, IMG1, IMG2, NOTE, MUSIC, PAGESET, NEWPAGE, INPUT
	}
	 
	 
	/**
	 * Needs the content view already set, since every control is found with findViewById; a
	 * missing id would make the listener assignments throw.
	 */
	void InitTool()
	{
		m_pnllayout = findViewById(R.id.pnl_layout1);
		m_pnllayout.setVisibility(View.GONE);
		m_pnlalign = findViewById(R.id.pnl_align);
		m_pnlalign.setVisibility(View.GONE);
		m_pnlpage = findViewById(R.id.pnl_page);
		m_pnlpage.setVisibility(View.GONE);

		// 构建界面
		View view = findViewById(R.id.btnAddObj);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				showAddObj();
			}

		});

		view = findViewById(R.id.btnAlign);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				ShowPnlTool(m_pnlalign);
			}

		});
		view = findViewById(R.id.btnPage);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				ShowPnlTool(m_pnlpage);
			}

		});
		view = findViewById(R.id.btnClosePage);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				HidePnlTool();
			}

		});
		// 其它
		view = findViewById(R.id.btnOther);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				showOther();
			}

		});
		view = findViewById(R.id.btnReset);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				showReset();
			}

		});
		 

		view = findViewById(R.id.btnCloseLayout);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				HidePnlTool();
			}

		});

		view = findViewById(R.id.btnCenterX);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					// Centers horizontally with integer division, e.g. ScreenWidth 1080 and width
					// 400 give left = 340, keeping top and size.
					m_curObj.Resize((mcv.ScreenWidth - m_curObj.width) / 2, m_curObj.top, m_curObj.width, m_curObj.height);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
				}
			}

		});

		view = findViewById(R.id.btnFullX);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					// Stretches to the full screen width at left 0; onActionZoomEnd then runs as
					// after a manual resize.
					m_curObj.Resize(0, m_curObj.top, mcv.ScreenWidth, m_curObj.height);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					onActionZoomEnd();
				}
			}

		});

		view = findViewById(R.id.btnFullY);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					m_curObj.Resize(m_curObj.left, 0, m_curObj.width, mcv.ScreenHeight);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					onActionZoomEnd();
				}
			}

		});

		view = findViewById(R.id.btnFullXY);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					m_curObj.Resize(0, 0, mcv.ScreenWidth, mcv.ScreenHeight);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					onActionZoomEnd();
				}
			}

		});
		view = findViewById(R.id.btnFrontObj);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					// Reorders the object within the current page's drawing order; sendBack below
					// is the reverse.
					mcv.GetCurPage().bringFront(m_curObj);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
				}
			}

		});

		view = findViewById(R.id.btnBackObj);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					mcv.GetCurPage().sendBack(m_curObj);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
				}
			}

		});

		view = findViewById(R.id.btnDelObj);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					// Deletion waits for confirmation; on OK the object is removed from the
					// current page, then HidePanel(true) runs before the refresh.
					new AlertDialog.Builder(EditActivity.this).setMessage(Global.ss(R.string.scdqxzddx)).setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							mcv.GetCurPage().DelObj(m_curObj);
							HidePanel(true);
							if (mcv.IsPause())
							{
								mcv.Refresh(); 
							}
						}
					}).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{ 
						}
					}).show();
				}
			}
		});

		view = findViewById(R.id.btnEditObj);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (m_curObj != null)
				{
					doEditObj(m_curObj);
				}
			}

		});

		// 对齐
		view = findViewById(R.id.btnCloseAlign);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				HidePnlTool();
			}

		});

		view = findViewById(R.id.btnAlignLeft);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Align buttons use the page's multi-selection list, not m_curObj, and do nothing
				// when it is empty.
				int count = mcv.GetCurPage().m_selobjlist.size();
				if (count == 0)
				{
					return;
				}
				Mcv.McvObj objsrc = mcv.GetCurPage().m_selobjlist.get(0);
				if (count == 1)
				{
					// A lone selected object snaps to the screen's left edge rather than to
					// another object.
					objsrc.Resize(0, objsrc.top, objsrc.width, objsrc.height);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					return;
				}
				// Several objects share the smallest left among them, e.g. lefts 50, 20 and 80 all
				// become 20.
				int x0 = objsrc.left;
				Mcv.McvObj obj;
				for (int i = 1; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					if (obj.left < x0)
					{
						x0 = obj.left;
					}
				}
				for (int i = 0; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					obj.Resize(x0, obj.top, obj.width, obj.height);
				}
				if (mcv.IsPause())
				{
					mcv.Refresh(); 
				}
			}

		});

		view = findViewById(R.id.btnAlignCenter);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				int count = mcv.GetCurPage().m_selobjlist.size();
				if (count == 0)
				{
					return;
				}
				Mcv.McvObj objsrc = mcv.GetCurPage().m_selobjlist.get(0);
				// Each object's center goes to half the screen width, in both the single and the
				// multiple case, e.g. 1080 / 2 = 540 and width 300 give left 390.
				int x0 = mcv.ScreenWidth / 2;
				if (count == 1)
				{
					objsrc.Resize(x0 - objsrc.width / 2, objsrc.top, objsrc.width, objsrc.height);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					return;
				}
				Mcv.McvObj obj;
				for (int i = 0; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					obj.Resize(x0 - obj.width / 2, obj.top, obj.width, obj.height);
				}
				if (mcv.IsPause())
				{
					mcv.Refresh(); 
				}
			}

		});

		view = findViewById(R.id.btnAlignRight);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				int count = mcv.GetCurPage().m_selobjlist.size();
				if (count == 0)
				{
					return;
				}
				// A lone object goes flush with the screen's right edge.
				int x0 = mcv.ScreenWidth;
				Mcv.McvObj objsrc = mcv.GetCurPage().m_selobjlist.get(0);
				if (count == 1)
				{
					objsrc.Resize(x0 - objsrc.width, objsrc.top, objsrc.width, objsrc.height);
					if (mcv.IsPause())
					{
						mcv.Refresh(); 
					}
					return;
				}
				// With several objects the target is the largest right edge, e.g. (left 100, width
				// 200) and (left 50, width 400) give 450, so the first moves to left 250.
				int right = objsrc.left + objsrc.width;
				Mcv.McvObj obj;
				for (int i = 1; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					int r1 = obj.left + obj.width;
					if (r1 > right)
					{
						right = r1;
					}
				}
				for (int i = 0; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					obj.Resize(right - obj.width, obj.top, obj.width, obj.height);
				}
				if (mcv.IsPause())
				{
					mcv.Refresh(); 
				}
			}

		});

		view = findViewById(R.id.btnAlignWidth);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Widens every selected object to the widest one's width; a single selection is
				// left unchanged.
				int count = mcv.GetCurPage().m_selobjlist.size();
				if (count == 0)
				{
					return;
				}
				Mcv.McvObj obj = mcv.GetCurPage().m_selobjlist.get(0);
				if (count == 1)
				{
					return;
				}
				int width = obj.width;
				for (int i = 0; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					if (obj.width > width)
					{
						width = obj.width;
					}
				}
				for (int i = 0; i < count; i++)
				{
					obj = mcv.GetCurPage().m_selobjlist.get(i);
					// A widened object that would overrun the screen is shifted left, e.g. screen
					// 1080, width 500 and left 700 give 1200 > 1080, so left becomes 580.
					if (obj.left + width > mcv.ScreenWidth)
					{
						obj.Resize(mcv.ScreenWidth - width, obj.top, width, obj.height);
					}
					else
					{
						obj.Resize(obj.left, obj.top, width, obj.height);
					}
				}
				if (mcv.IsPause())
				{
					mcv.Refresh(); 
				}
				return;
			}

		});

		 
		
		// The template button is shown only when Global.IsMbOk() allows it.
		Button btnmb = (Button) findViewById(R.id.btnMb); 
		if (Global.IsMbOk())
		{
			btnmb.setVisibility(View.VISIBLE);
		}
		else
		{
			btnmb.setVisibility(View.GONE);
		}
 
	}
	
	/**
	 * Clears the single selection first, then every selection inside mcv when a canvas exists.
	 */
	void HideSelObjMult()
	{
		HideSelectObj();
		if(mcv != null)
		{
			mcv.HideSelObjAll();
		}
	}
	
	// ---对话框事件
	void showAddObj()
	{
		// Needs both a canvas and a current page, since the visibility checks below read the page.
		if (mcv == null || mcv.GetCurPage() == null)
		{
			return;
		}
		if (m_dialogAddObj == null)
		{
			m_dialogAddObj = new DialogAddObj(this);
			m_dialogAddObj.setOnExecuteListener(new MyDialog.ExecuteListener()
			{

				@Override
				public void onExecOk(int userTag, int arg0, int arg1, String arg2)
				{
					onAddObj(arg2, arg0, arg1);
				}

				@Override
				public void onExecCancel(int userTag)
				{

				}

			});
		}
		// The add-background button is offered only while the page has no objects.
		if (mcv.GetCurPage().objlist.size() == 0)
		{// 第1个对象
			m_dialogAddObj.btnAddBack.setVisibility(View.VISIBLE);
		}
		else
		{
			m_dialogAddObj.btnAddBack.setVisibility(View.GONE);
		}
		// The background-colour button is hidden once the page's objects reach both the right and
		// the bottom screen edges.
		if (mcv.GetCurPage().getMaxRight() >= mcv.ScreenWidth && mcv.GetCurPage().getMaxBottom() >= mcv.ScreenHeight)
		{
			m_dialogAddObj.btnBackColor.setVisibility(View.GONE);
		}
		else
		{
			m_dialogAddObj.btnBackColor.setVisibility(View.VISIBLE);
		}
		m_dialogAddObj.Execute();
	}

	void showOther()
	{
		if (mcv == null || mcv.GetCurPage() == null)
		{
			return;
		}
		if (m_dialogOther == null)
		{
			m_dialogOther = new DialogOther(this);
			m_dialogOther.setOnExecuteListener(new MyDialog.ExecuteListener()
			{

				@Override
				public void onExecOk(int userTag, int arg0, int arg1, String arg2)
				{
					onOther(arg0, arg1);
				}

				@Override
				public void onExecCancel(int userTag)
				{

				}

			});
		}
		m_dialogOther.Execute();
	}

	/**
	 * The tag goes through Execute and comes back as userTag, so onNewPage can tell a new canvas
	 * (tag 1) from a new page.
	 */
	void showNewPage(int tag)
	{ 
		if (m_dialogNewPage == null)
		{
			m_dialogNewPage = new DialogNewPage(this);
			m_dialogNewPage.setOnExecuteListener(new MyDialog.ExecuteListener()
			{

				@Override
				public void onExecOk(int userTag, int arg0, int arg1, String arg2)
				{
					onNewPage(userTag, arg0);  
				}

				@Override
				public void onExecCancel(int userTag)
				{

				}

			});
		}
		 
		m_dialogNewPage.Execute(tag);
	}
	
	/**
	 * Tag 1 builds a new Mcv, any other tag adds a page; cmd 2 also opens the template panel, and
	 * other cmd values do nothing.
	 */
	void onNewPage(int tag, int cmd)
	{
		if (tag == 1)
		{
			switch (cmd)
			{
			 
			case 1:
				HidePanel();
				HidePnlTool();
				NewMcv();
				break;
			case 2:
				HidePanel();
				HidePnlTool();
				NewMcv();
				doChangeMb();
				break; 
			}
		}
		else
		{
			switch (cmd)
			{ 
			case 1:
				HidePanel();
				HidePnlTool();
				NewPage();
				break;
			case 2:
				HidePanel();
				HidePnlTool();
				NewPage();
				doChangeMb();
				break; 
			}
		} 
	}
	
	/**
	 * Returns false and opens a name prompt (request 103) prefilled with the default name when
	 * editing all and the canvas has no name; otherwise returns true.
	 */
	boolean CheckMcvName()
	{
		if(Global.m_IsEditAll && mcv != null)
		{
			if(mcv.Name == null || mcv.Name.length() == 0)
			{
				showInputBox(mcv.getDefName(), Global.ss(R.string.gjmqgmzbyyhck), 103);
				return false;
			}
		} 
		return true;
	}
	
	/**
	 * Command 1 opens the music panel, 2 calls showLedSize(2), and 3 opens a rename prompt
	 * (request 104) prefilled with the current or default name.
	 */
	void onOther(int cmd, int state)
	{
		switch (cmd)
		{
		case 1:
			if(IsMute)
			{
				SetMute();
			}
			ShowPanel(pnl.MUSIC);
			RefreshMusicNo();
			break;
		case 2:
			showLedSize(2);
			break;
		case 3: 
			if(mcv != null)
			{
				String name = mcv.Name;
				if(name == null || name.length() == 0)
				{
					name = mcv.getDefName();
				}
				showInputBox(name, Global.ss(R.string.gjmqgmz), 104);
			}
			break; 
		}
	}
	 
	/**
	 * Makes sure a template directory is selected, falling back to the first template type, before
	 * the template panel opens.
	 */
	void doChangeMb()
	{
		if(m_selectmbdir.length() == 0)
		{
			TMbType type = getFirstMbType();
			setSelectMbdir(type.dir);
		}
		ShowPanel(pnl.MB);
	}
	
	/**
	 * Binds the template, page-management and gallery controls; the page panel is hidden before
	 * the buttons are wired.
	 */
	void InitMb()
	{ 
		if (m_pnlpage != null)
		{
			m_pnlpage.setVisibility(View.GONE);// 先清除页面管理，再设置所有按钮
		}
		Button btnmb = (Button) findViewById(R.id.btnMb);
		btnmb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				doChangeMb();
			}
		});
		View btnHidePanle = findViewById(R.id.btnhidemb);
		btnHidePanle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				HidePanel();
			}

		});
		Button btnAddPage = (Button) findViewById(R.id.btnAddPage);
		btnAddPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{ 
				if(m_selectmbdir.length() == 0)
				{
					setSelectMbdir(getFirstMbType().dir);
				}
				// The template directory is filled in before CheckNewPage so the new page has a
				// template to use.
				CheckNewPage();
			}

		});

		Button btnDelPage = (Button) findViewById(R.id.btnDelPage);
		btnDelPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DelPage();
			}
		});

		View btnClearPage = findViewById(R.id.btnClearPage);
		// The clear-page button may be absent from the layout, so it is wired only when found;
		// clearing asks for confirmation.
		if (btnClearPage != null)
		{
			btnClearPage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					new AlertDialog.Builder(EditActivity.this).setMessage(Global.ss(R.string.qkdqymzdsynr)).setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							ClearPage();
						}
					}).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{ 
						}
					}).show();
				}
			});
		}
		initBtnList();
		
		m_pnlmb = findViewById(R.id.pnlmb1);
		m_pnlmb.setVisibility(View.GONE);

		// ****************** 图片选择

		m_gallery = (XGallery) findViewById(R.id.gallery1);
		m_gallery.setSpacing(8);
		// Icon size buckets: above 1600 gives 192x256, above 1100 gives 150x200, and anything
		// lower gives 120x160.
		if (m_screenheight > 1600)
		{
			m_iconwidth = 192;
			m_iconheight = 256;

		}
		else if (m_screenheight > 1100)
		{
			m_iconwidth = 150;
			m_iconheight = 200;
		}
		else if (m_screenheight > 700)
		{
			m_iconwidth = 120;
			m_iconheight = 160;
		}
		else
		{
			m_iconwidth = 120;
			m_iconheight = 160;
		}
		m_gallery.setImageList(m_iconlist, m_iconwidth, m_iconheight, Color.rgb(160, 80, 255));
		m_gallery.getHeight();
		m_gallery.setOnItemClickListener(new XGallery.IOnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				// Maps the clicked icon to the directory holding its file, records the previous
				// and new index, then hands the directory to OnSelectMb.
				String img = m_iconlist.get(position).sfile;
				String mbdir = McFileUtils.GetFilePath(img);
				m_lastselectmbindex = m_selectmbindex;
				m_selectmbindex = position;
				OnSelectMb(mbdir);
			}
		});
	}
	
	/**
	 * Only btnHome is null-checked, and btnSave is used inside that check, so both must be
	 * assigned together.
	 */
	void setTitleEnabled(boolean bok)
	{
		if(btnHome != null)
		{
			btnHome.setEnabled(bok);
			btnSave.setEnabled(bok);
		}
	}
	
}
