package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import java.util.List;

public class EditActivity extends BaseActivity implements IMcSvrActivity {
	View m_pnltool = null;
	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null;
	private Mcv.McvObj m_curObj = null;
	protected Mcv mcv = null;
	private String m_selectmbdir = "";
	public boolean m_IsInImg2 = false;
	private Mcv.McvNoticeBox m_noticebox = null;
	private Mcv.McvVideoBox m_videobox = null;
	View m_curtool = null;
	public boolean m_inMultSel = false;
	DialogAddObj m_dialogAddObj = null;
	DialogOther m_dialogOther = null;
	DialogNewPage m_dialogNewPage = null;
	public boolean IsMute = false;
	boolean m_IsKeepSelObj = false;

	enum pnl {
		NULL, MB, TXT, TXTLIST, TXTGROUP, TXTMULT, IMG1, IMG2, NOTE, MUSIC, PAGESET, NEWPAGE, INPUT, VIDEO
	}

	/**
	 * A touch ending counts as a swipe only if td is at most 600 and the point moved at least 30
	 * along one axis.
	 */
	void onActionUP(int x0, int y0, int x, int y, long td) {
		int dirx = x - x0;
		int diry = y - y0;
		int dx = Math.abs(dirx);
		int dy = Math.abs(diry);
		if (td > 600) {
			return;
		}
		if ((dx < 30) && (dy < 30)) {
			return;
		}
		// One axis must be more than twice the other: dx=100, dy=40 is horizontal, but dx=100,
		// dy=60 leaves dir at 0 and nothing happens.
		int dir = 0; // 1:left,2:right,3:up,4:down
		if (dx > 2 * dy) { // x
			if (dirx < 0) {
				dir = 1;
			} else {
				dir = 2;
			}
		} else if (dy > 2 * dx) { // y
			if (diry < 0) {
				dir = 3;
			} else {
				dir = 4;
			}
		}

		// Left and up both step forward, and right and down both step back. The m_IsInImg2 mode
		// wins over a selected notice or video box.
		if (dir == 1 || dir == 3) { // left,up
			if (m_IsInImg2) {
				DoNextImg();
			} else {
				if (m_curObj == m_noticebox) {
					DoNextNotice(true);
				} else if (m_curObj == m_videobox) {
					DoNextVideo();
				}
			}
		}

		if (dir == 2 || dir == 4) { // right,down
			if (m_IsInImg2) {
				DoPrevImg();
			} else {
				if (m_curObj == m_noticebox) {
					DoPrevNotice(true);
				} else if (m_curObj == m_videobox) {
					DoPrevVideo();
				}
			}
		}
	}

	/**
	 * Outside edit-all mode no tool panel is ever shown.
	 */
	void ShowPnlTool(View pnl) {
		if (!Global.m_IsEditAll) {
			return;
		}
		// This first resets m_curtool to m_pnltool and shows it, so m_pnltool is hidden again
		// below when another panel is wanted.
		HidePnlTool();
		if ((pnl != m_pnltool) && (m_pnltool.getVisibility() == View.VISIBLE)) {
			m_pnltool.setVisibility(View.GONE);
		}
		pnl.setVisibility(View.VISIBLE);
		if (pnl == m_pnlpage) {
			HideSelectObj();
		}
		// The align panel turns on multi-select mode. HidePnlTool1 turns it off and clears the
		// multiple selection when this panel is left.
		if (pnl == m_pnlalign) {
			m_inMultSel = true;
			HideSelectObj();
			ShowMsgBox(Global.ss(R.string.kzhmzdxdgrhdq));
		}
		m_curtool = pnl;
	}

	void HidePnlTool() {
		HideAll();
	}

	/**
	 * m_IsKeepSelObj is a one-shot flag: the next HideAll clears it and calls HidePanel(false)
	 * whatever the edit mode.
	 */
	void HideAll() {
		if (m_IsKeepSelObj) {
			m_IsKeepSelObj = false;
			HidePanel(false);
		} else {
			HidePanel(Global.m_IsEditAll ? false : true);
		}
		HidePnlTool1();
	}

	void HidePnlTool1() {
		if (!Global.m_IsEditAll) {
			return;
		}
		if (m_curtool == null) {
			return;
		}
		if (m_curtool == m_pnlalign) {
			m_inMultSel = false;
			HideSelObjMult();
		}
		m_curtool.setVisibility(View.GONE);
		// After any hide, the main tool panel becomes the current one and is visible again.
		m_curtool = m_pnltool;
		m_curtool.setVisibility(View.VISIBLE);
	}

	void InitTool() {
		m_pnllayout = findViewById(R.id.pnl_layout1);
		m_pnllayout.setVisibility(View.GONE);
		m_pnlalign = findViewById(R.id.pnl_align);
		m_pnlalign.setVisibility(View.GONE);
		m_pnlpage = findViewById(R.id.pnl_page);
		m_pnlpage.setVisibility(View.GONE);
		findViewById(R.id.btnAddObj).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showAddObj();
					}
				});
		findViewById(R.id.btnAlign).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPnlTool(m_pnlalign);
			}
		});
		findViewById(R.id.btnPage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPnlTool(m_pnlpage);
			}
		});
		findViewById(R.id.btnClosePage).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOther();
			}
		});
		findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showReset();
			}
		});
		findViewById(R.id.btnCloseLayout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnCenterX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				// Integer division: ScreenWidth 800 and width 300 give left 250.
				m_curObj.Resize((mcv.ScreenWidth - m_curObj.width) / 2, m_curObj.top, m_curObj.width, m_curObj.height);
				// mcv.Refresh is called only while mcv reports it is paused; this pattern repeats
				// in every handler below.
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnFullX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				m_curObj.Resize(0, m_curObj.top, mcv.ScreenWidth, m_curObj.height);
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
				onActionZoomEnd();
			}
		});
		findViewById(R.id.btnFullXY).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				m_curObj.Resize(0, 0, mcv.ScreenWidth, mcv.ScreenHeight);
				// An image box is restarted from 0 after it is stretched to the full screen.
				if (m_curObj.objtype.equals("McImageBox")) {
					m_curObj.Start(0L);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
				onActionZoomEnd();
			}
		});
		findViewById(R.id.btnBoxSize).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				showBoxSize();
			}
		});

		findViewById(R.id.btnFrontObj).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (m_curObj == null) {
							return;
						}
						mcv.GetCurPage().bringFront(m_curObj);
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		findViewById(R.id.btnBackObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				mcv.GetCurPage().sendBack(m_curObj);
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnDelObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				// The delete acts on m_curObj as it is when the user confirms, not when the button
				// was pressed.
				new AlertDialog.Builder(EditActivity.this)
						.setMessage(Global.ss(R.string.scdqxzddx))
						.setPositiveButton(Global.ss(R.string.queren),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mcv.GetCurPage().DelObj(m_curObj);
										HideAll();
										if (mcv.IsPause()) {
											mcv.Refresh();
										}
									}
								})
						.setNegativeButton(Global.ss(R.string.quxiao),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		findViewById(R.id.btnEditObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				doEditObj(m_curObj);
			}
		});
		findViewById(R.id.btnCloseAlign).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnAlignLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int n = mcv.GetCurPage().m_selobjlist.size();
				if (n == 0) {
					return;
				}
				Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
				// A single object goes to the screen's left edge. With several, all take the
				// smallest left among them: lefts 40, 10 and 25 all become 10.
				if (n == 1) {
					o0.Resize(0, o0.top, o0.width, o0.height);
					if (mcv.IsPause()) {
						mcv.Refresh();
					}
					return;
				}
				int left0 = o0.left;
				for (int i = 1; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					if (o.left < left0) {
						left0 = o.left;
					}
				}
				for (int i = 0; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					o.Resize(left0, o.top, o.width, o.height);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnAlignCenter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int n = mcv.GetCurPage().m_selobjlist.size();
						if (n == 0) {
							return;
						}
						Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
						// Every selected object is centred on the screen, not on each other, so
						// the n==1 branch gives the same result as the loop.
						int centerx = mcv.ScreenWidth / 2;
						if (n == 1) {
							o0.Resize(centerx - o0.width / 2, o0.top, o0.width, o0.height);
							if (mcv.IsPause()) {
								mcv.Refresh();
							}
							return;
						}
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							o.Resize(centerx - o.width / 2, o.top,
									o.width, o.height);
						}
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		findViewById(R.id.btnAlignRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int n = mcv.GetCurPage().m_selobjlist.size();
				if (n == 0) {
					return;
				}
				int w = mcv.ScreenWidth;
				Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
				// A single object goes to the screen's right edge. With several, all share the
				// largest right edge: left 100 and width 50 give 150.
				if (n == 1) {
					o0.Resize(w - o0.width, o0.top, o0.width, o0.height);
					if (mcv.IsPause()) {
						mcv.Refresh();
					}
					return;
				}
				int right0 = o0.left + o0.width;
				for (int i = 1; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					int right = o.left + o.width;
					if (right > right0) {
						right0 = right;
					}
				}
				for (int i = 0; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					o.Resize(right0 - o.width, o.top, o.width, o.height);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnAlignWidth).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int n = mcv.GetCurPage().m_selobjlist.size();
						if (n == 0) {
							return;
						}
						Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
						// One object has nothing to match, so its width is left alone.
						if (n == 1) {
							return;
						}
						int w0 = o0.width;
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							if (o.width > w0) {
								w0 = o.width;
							}
						}
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							// Each object takes the widest width. If that would pass the screen
							// edge it is moved left: ScreenWidth 800, width 300 and left 600 give
							// left 500.
							if (o.left + w0 > mcv.ScreenWidth) {
								o.Resize(mcv.ScreenWidth - w0, o.top, w0, o.height);
							} else {
								o.Resize(o.left, o.top, w0, o.height);
							}
						}
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		Button b = (Button) findViewById(R.id.btnMb);
		if (Global.IsMbOk()) {
			b.setVisibility(View.VISIBLE);
		} else {
			b.setVisibility(View.GONE);
		}
	}

	void HideSelObjMult() {
		HideSelectObj();
		if (mcv != null) {
			mcv.HideSelObjAll();
		}
	}

	void showAddObj() {
		if (mcv == null) {
			return;
		}
		if (mcv.GetCurPage() == null) {
			return;
		}
		// The dialog and its listener are made once and reused on later calls.
		if (m_dialogAddObj == null) {
			m_dialogAddObj = new DialogAddObj(this);
			m_dialogAddObj.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onAddObj(txt, p1, p2);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		// The add-back button is offered only on a page with no objects.
		if (mcv.GetCurPage().objlist.size() == 0) {
			m_dialogAddObj.btnAddBack.setVisibility(View.VISIBLE);
		} else {
			m_dialogAddObj.btnAddBack.setVisibility(View.GONE);
		}
		// Back colour is hidden only when objects already reach both the right and the bottom
		// screen edges.
		if ((mcv.GetCurPage().getMaxRight() >= mcv.ScreenWidth)
				&& (mcv.GetCurPage().getMaxBottom() >= mcv.ScreenHeight)) {
			m_dialogAddObj.btnBackColor.setVisibility(View.GONE);
		} else {
			m_dialogAddObj.btnBackColor.setVisibility(View.VISIBLE);
		}
		m_dialogAddObj.Execute();
	}

	void showOther() {
		if (mcv == null) {
			return;
		}
		if (mcv.GetCurPage() == null) {
			return;
		}
		if (m_dialogOther == null) {
			m_dialogOther = new DialogOther(this);
			m_dialogOther.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onOther(p1, p2);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		m_dialogOther.Execute();
	}

	void showNewPage(int p) {
		if (m_dialogNewPage == null) {
			m_dialogNewPage = new DialogNewPage(this);
			m_dialogNewPage.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onNewPage(id, p1);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		m_dialogNewPage.Execute(p);
	}

	void onNewPage(int id, int p1) {
		// id 1 starts a new mcv, and any other id adds a page. p1 2 also opens the Mb panel, and
		// other p1 values do nothing.
		if (id == 1) {
			switch (p1) {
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
		} else {
			switch (p1) {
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
	 * This returns false only in edit-all mode when an mcv exists with an empty or null Name. It
	 * then asks for a name with code 103.
	 */
	boolean CheckMcvName() {
		if (Global.m_IsEditAll) {
			if (mcv == null) {
				return true;
			}
			if (mcv.Name == null || mcv.Name.length() == 0) {
				showInputBox(mcv.getDefName(),
						Global.ss(R.string.gjmqgmzbyyhck), 103);
				return false;
			}
		}
		return true;
	}

	void onOther(int p1, int p2) {
		switch (p1) {
			case 1:
				if (IsMute) {
					SetMute();
				}
				ShowPanel(pnl.MUSIC);
				RefreshMusicNo();
				break;
			case 2:
				showLedSize(2);
				break;
			case 3:
				doSaveAs();
				break;
			case 4:
				showLxSize(2);
				break;
		}
	}

	void doChangeMb() {
		// With no directory chosen yet, the first Mb type's dir is used before the panel opens.
		if (m_selectmbdir.length() == 0) {
			setSelectMbdir(getFirstMbType().dir);
		}
		ShowPanel(pnl.MB);
	}

}
