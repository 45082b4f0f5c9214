package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActivity extends BaseActivity  implements IMcSvrActivity {
	static boolean isHelp1 = false;
	
	//region normal panel控件句柄
	private ViewGroup m_panel2 = null;
	View m_pnlmb = null;			//选择模版
	View m_pnltxt = null;			//文字
	View m_pnlimg1 = null;			//图片时的panel
	View m_pnlimg2 = null;			//在图片上时的panel
	View m_pnlnotice = null;		//弹出文字框时的panel
	View m_pnltool = null;			//工具面板
	View m_pnlmusic = null;			//音乐面板
	View m_pnlnewpage = null;		//翻页
	View m_pnlinput = null;			//输入框
	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null;			//页面设置
	View m_pnlvideo = null;
	XGallery m_gallery = null;		//模板
	private XEditText editText1 = null;
	TextView m_textMcvRem = null;		//页面注释
	TextView m_lblwarn = null;
	Button btnHome = null;
	Button btnSave = null;
	
	View m_pnlstyle = null;
	//endregion
	
	
	
	//region 特殊panel控件句柄
	View m_pnltxtlist = null;
	View m_pnltxtgroup = null;
	View m_pnltxtmult = null;
	View m_pnlpageset = null;
	XEditText[] m_txtlist = new XEditText[5];
	XEditText m_txtInput = null;
	
	// 当前panel，顺序与pnllist一致
	 enum  pnl {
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
		VIDEO,

	}
	private Mcv.McvObj m_curObj = null;
	protected Mcv mcv = null;
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();

	private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
	private String m_selectmbdir = "";
	private int m_selectmbindex = -1;
	private int m_lastselectmbindex = -1;
	private String m_applymb = "";
	private boolean m_IsNewPage = false;
	private int m_curMcvNo = -1;
	private String m_lastmb = "";
	//endregion

	private pnl m_curPanel = pnl.NULL;
	private View m_curPanelView = null;

	static boolean m_IsShowKeyBoard = false;

	//是否在图+文字后
	public boolean m_IsInImg2 = false;

	//是否可以点击mcview
	private boolean m_disableClickMcv = false;

	private int m_screenheight = 0;
	private int m_iconwidth = 192;
	private int m_iconheight = 256;
	

	//region 事件定义

	XEditText.DrawableRightListener onTxtClear = null;

	//endregion


	private Mcv.McvTextBox m_textbox = null;
	private Mcv.McvImageBox m_imgbox = null;


	private Mcv.McvNoticeBox m_noticebox = null;
	private Mcv.McvVideoBox m_videobox = null;

	// 各panel视图，下标为pnl的序号
	ArrayList<View> pnllist = null;

	/**
	 * hide 1 drops the template from the gallery. order is copied to its icon for sorting.
	 */
	static class TMbInfo{
		String name;
		String hint;
		int hinttype = 0;
		int hintbackcolor = Color.BLACK;
		int hintfontcolor = Color.WHITE;
		int hide = 0;				//隐藏
		int order = 0;
	}

	void InitMb() {
		if (m_pnlpage != null){
			m_pnlpage.setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.btnMb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doChangeMb();
			}
		});

		findViewById(R.id.btnhidemb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HidePanel();
			}
		});

		((Button)findViewById(R.id.btnAddPage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no template directory chosen yet, the first template type's directory is
				// used.
				if (m_selectmbdir.length() == 0){
					setSelectMbdir(getFirstMbType().dir);
				}
				CheckNewPage();
			}
		});

		((Button)findViewById(R.id.btnDelPage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DelPage();
			}
		});

		View btnClearPage = findViewById(R.id.btnClearPage);
		if (btnClearPage != null) {
			btnClearPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(EditActivity.this)
							.setMessage(Global.ss(R.string.qkdqymzdsynr))
							.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ClearPage();
								}
							})
							.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
								}
							})
							.show();
				}
			});
		}

		initBtnList();

		m_pnlmb = findViewById(R.id.pnlmb1);
		m_pnlmb.setVisibility(View.GONE);
		m_gallery = (XGallery) findViewById(R.id.gallery1);
		m_gallery.setSpacing(8);

		// Every tier keeps a 3:4 icon ratio. Heights of 1100 or less share 120x160.
		if (m_screenheight > 1600) {
			m_iconwidth = 192;
			m_iconheight = 256;
		} else if (m_screenheight > 1100) {
			m_iconwidth = 150;
			m_iconheight = 200;
		} else if (m_screenheight > 700) {
			m_iconwidth = 120;
			m_iconheight = 160;
		} else {
			m_iconwidth = 120;
			m_iconheight = 160;
		}
		m_gallery.setImageList(m_iconlist, m_iconwidth, m_iconheight, Color.rgb(160, 80, 255));
		m_gallery.getHeight();
		m_gallery.setOnItemClickListener(new XGallery.IOnItemClickListener() {
			@Override
			public void onItemClick(int item) {
				String mbdir = McFileUtils.GetFilePath(m_iconlist.get(item).sfile);

				// The previous index is kept before it is overwritten.
				m_lastselectmbindex = m_selectmbindex;
				m_selectmbindex = item;
				OnSelectMb(mbdir);
			}
		});
	}

	void setTitleEnabled(boolean enabled){
		// btnSave is set together with btnHome, so only btnHome is checked.
		if (btnHome == null)
			return;
		btnHome.setEnabled(enabled);
		btnSave.setEnabled(enabled);
	}

	/**
	 * Builds pnllist on first use so each index equals a pnl ordinal: slot 0 is NULL with no view,
	 * then MB through VIDEO. Adding a panel means adding its enum value and its view at the same
	 * position. The views are captured once, so every panel field must already be set before the
	 * first call.
	 */
	void ShowPanel(pnl panelKind) {
		m_curPanel = panelKind;
		if (pnllist == null) {
			pnllist = new ArrayList<View>();
			pnllist.add(null);
			pnllist.add(m_pnlmb);
			pnllist.add(m_pnltxt);
			pnllist.add(m_pnltxtlist);
			pnllist.add(m_pnltxtgroup);
			pnllist.add(m_pnltxtmult);
			pnllist.add(m_pnlimg1);
			pnllist.add(m_pnlimg2);
			pnllist.add(m_pnlnotice);
			pnllist.add(m_pnlmusic);
			pnllist.add(m_pnlpageset);
			pnllist.add(m_pnlnewpage);
			pnllist.add(m_pnlinput);
			pnllist.add(m_pnlvideo);
		}
		// m_curPanel is already updated before this check, so an ordinal past the list leaves the
		// old view showing under the new kind.
		int i = panelKind.ordinal();
		if (i >= pnllist.size())
			return;
		// Starts at 1 because slot 0 holds no view.
		for (int k = 1; k < pnllist.size(); ++k) {
			if (k != i) {
				pnllist.get(k).setVisibility(View.GONE);
			}
		}
		View view = pnllist.get(i);
		if (view != null){
			view.setVisibility(View.VISIBLE);
		}

		m_curPanelView = view;
		m_panel2.setVisibility(View.VISIBLE);
		m_pnltool.setEnabled(false);
		if (m_pnltool.getVisibility() == View.VISIBLE)
			m_pnltool.setVisibility(View.INVISIBLE);

		// These panels block clicks on mcv and pause it while open. HidePanel resumes it.
		if (m_curPanel == pnl.MUSIC || m_curPanel == pnl.PAGESET
				|| m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.TXTMULT
				|| m_curPanel == pnl.TXTLIST || m_curPanel == pnl.TXTGROUP) {
			m_disableClickMcv = true;
			if (mcv != null){
				mcv.HideVideo();
				mcv.Pause();
			}
		}

		if (panelKind == pnl.NOTE) {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(true);
			}
		}
		else {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(false);
			}
		}

		if (panelKind == pnl.IMG2 || panelKind == pnl.IMG1) {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(true);
			}
		}
		else {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(false);
			}
		}

		if (m_curPanel == pnl.MB) {
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.INVISIBLE);
			if (mcv != null) {
				Mcv.McvPage curPage = mcv.GetCurPage();
				if (curPage != null) {
					if (curPage.frommb.length() > 0) {
						InitMbPanelByMbxml(curPage.frommb);
					}
				}
			}
		} else {
			setTitleEnabled(false);
		}

		// TXTLIST and TXTGROUP share m_txtlist, so it is rebound to the shown panel's boxes each
		// time. Tags hold positions 0–4.
		if (m_curPanel == pnl.TXTLIST){
			m_txtlist[0] = (XEditText)findViewById(R.id.text1);
			m_txtlist[1] = (XEditText)findViewById(R.id.text2);
			m_txtlist[2] = (XEditText)findViewById(R.id.text3);
			m_txtlist[3] = (XEditText)findViewById(R.id.text4);
			m_txtlist[4] = (XEditText)findViewById(R.id.text5);

			for (int k = 0; k < m_txtlist.length; ++k){
				m_txtlist[k].setTag(k);
				m_txtlist[k].setDrawableRightListener(onTxtClear);
			}
		}
		if (m_curPanel == pnl.TXTGROUP){
			m_txtlist[0] = (XEditText)findViewById(R.id.gtext1);
			m_txtlist[1] = (XEditText)findViewById(R.id.gtext2);
			m_txtlist[2] = (XEditText)findViewById(R.id.gtext3);
			m_txtlist[3] = (XEditText)findViewById(R.id.gtext4);
			m_txtlist[4] = (XEditText)findViewById(R.id.gtext5);

			for (int k = 0; k < m_txtlist.length; ++k){
				m_txtlist[k].setTag(k);
				m_txtlist[k].setDrawableRightListener(onTxtClear);
			}
		}

		// The keyboard stays up only for the text panels.
		if (m_curPanel != pnl.TXT && m_curPanel != pnl.TXTLIST && m_curPanel != pnl.TXTGROUP
				&& m_curPanel!=pnl.TXTMULT){
			if (m_IsShowKeyBoard){
				HideKeyboard(editText1);
			}
		}
		if ((m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.PAGESET || m_curPanel == pnl.MUSIC)
				&& mcv.IsHasTopLayer()){
			mcv.HideTopLayer();
		}

		if (m_curPanel == pnl.INPUT){
			m_txtInput.requestFocus();
			ShowKeyboard(m_txtInput);
		}
	}

	/**
	 * Animation is re-enabled before the reference is dropped, because the box cannot be reached
	 * afterwards.
	 */
	void HideSelectObj(){
		if (m_noticebox != null)
			m_noticebox.setDisableAni(false);
		m_curObj = null;
		m_imgbox = null;
		m_noticebox = null;
		m_textbox = null;
		m_videobox = null;
		if (mcv != null) {
			mcv.setSelectObj(null);
		}
	}

	void HidePanel(){
		HideAll();
	}
	void HidePanel(boolean stopvideo){
		if (mcv != null && mcv.IsHideVideo())
			mcv.ShowVideo();

		m_disableClickMcv = false;

		// When the check fails, the panel stays open, but the video is already shown again and
		// clicks on mcv are already re-enabled.
		if (!CheckClickError())
			return;
		// In image-plus-text mode hiding never closes the panel. It reselects the image box and
		// reopens IMG2.
		if (m_IsInImg2) {
			if (m_curPanel != pnl.IMG2){
				if (m_imgbox != null){
					if (m_curObj != m_imgbox){
						m_curObj = m_imgbox;
						mcv.setSelectObj(m_curObj);
						mcv.Refresh();
					}
					ShowPanel(pnl.IMG2);
				}
			}
			return;
		}

		if (m_curPanel == pnl.MB) {
			// isHelp1 is static, so once a page with video has been seen it stays set for every
			// EditActivity.
			if (!isHelp1){
				if (mcv != null && mcv.GetCurPage().IsHasVideo()){
					isHelp1 = true;
				}
			}
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.VISIBLE);
		}

		if (m_curPanel == pnl.NOTE) {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(false);
				saveNoticeStep();
			}
		}
		if (m_curPanel == pnl.IMG2 || m_curPanel == pnl.IMG1) {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(false);
			}
		}
		 // Undoes the pause and top-layer hiding that ShowPanel applies to these three panels.
		 if (m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.PAGESET || m_curPanel == pnl.MUSIC){
		 	if (mcv.IsHasTopLayer()){
		 		mcv.ShowTopLayer();
			}
			mcv.Resume();
		 }

		m_panel2.setVisibility(View.GONE);
		if (!InOtherTool()) {
			m_pnltool.setVisibility(View.VISIBLE);
			m_pnltool.setEnabled(true);
		}

		// Captured before HideSelectObj may clear m_textbox, so the paused text can still be
		// redrawn after Resume.
		Mcv.McvTextBox ctextbox = null;	//需要重新显示为静止的控件句柄
		if (m_curObj == m_textbox) {
			if (m_textbox != null && m_textbox.IsPauseAni()) {
				ctextbox = m_textbox;
			}
		}
		m_curPanel = pnl.NULL;
		m_curPanelView = null;

		if (stopvideo){
			HideSelectObj();

		}

		if (mcv != null)
			mcv.Resume();	//重起正常动画
		if (ctextbox != null)
			ctextbox.Refresh(2);	//使静止的文字刷新
		setTitleEnabled(true);
	}

	/**
	 * Always false outside edit-all mode.
	 */
	boolean InOtherTool(){
		if (!Global.m_IsEditAll)
			return false;
		return m_pnllayout.getVisibility()==View.VISIBLE
				|| m_pnlalign.getVisibility() == View.VISIBLE
				|| m_pnlpage.getVisibility() == View.VISIBLE;
	}


	void LoadMbDir(String sDir){
		if (sDir.length() == 0)
			sDir = m_selectmbdir;
		int i = getIconList(sDir);
		// The first template is selected only the first time a directory loads, while m_lastmb is
		// empty.
		if ((m_lastmb.length() == 0 && i > 0) ) {
				String mbdir1 = McFileUtils.GetFilePath(m_iconlist.get(0).sfile);
				m_lastmb = mbdir1;
				setSelectMb(0);
		}
		// After loading, no gallery item is highlighted until the user picks one.
		m_selectmbindex = -1;
		m_lastselectmbindex = -1;
		m_gallery.setSelectItem(-1);
		m_gallery.setSelection(0);
			m_gallery.Refresh();
			ShowPanel(pnl.MB);
	}

	/**
	 * Zero-based page index across all Mcv objects: pages of every earlier Mcv plus the current
	 * page. With page counts 3 and 2, m_curMcvNo 1 and CurPageNo 1, this gives 4.
	 */
	int getcurPageNo(){
		int iPageNo = 0;
		for (int i = 0; i < m_curMcvNo; ++i) {
			Mcv imcv = mcvlist.get(i);
			if (imcv != null) {
				iPageNo += imcv.PageList.size();
			}
		}
		if (mcv != null && mcv.CurPageNo >= 0){
			iPageNo += mcv.CurPageNo;
		}
		return iPageNo;
	}
	/**
	 * Counts through the end of the current Mcv. With counts 3 and 2 and m_curMcvNo 1, this gives
	 * 5.
	 */
	int getlastPageNo(){
		int iPageNo = 0;
		for (int i = 0; i < m_curMcvNo; ++i) {
			Mcv imcv = mcvlist.get(i);
			if (imcv != null) {
				iPageNo += imcv.PageList.size();
			}
		}
		if (mcv != null){
			iPageNo += mcv.PageList.size();
		}
		return iPageNo;
	}
	void doNewPage(){
		HidePanel();
		HidePnlTool();
		NewPage();

	}

	void NewPage(){
		// Edit-all mode appends a blank page directly. Otherwise the page comes from a template.
		if (Global.m_IsEditAll) {
				if (mcv == null)
					return;
				Mcv.McvPage page1 = mcv.NewPage();
				if (page1!=null) {
					page1.PlayTimeMode = Mcv.TPlayTimeMode.pmNormal;

					mcv.ShowPage(mcv.GetPageCount() - 1);
					RefreshPoint();
				}

		} else {
			NewPageByMb();
		}
	}

	void NewPageByMb(){
		// At most 10 Mcv objects.
		if (mcvlist.size() >= 10) {
			ps(Global.ss(R.string.xzyjy10gymzyncjdbnzjl));
			return;
		}
		if (m_iconlist == null || m_iconlist.size()==0)
			return;
		int m = 0;
		if (m_iconlist != null){
			// Defaults to the template after the selected one. It falls back to 0 when nothing is
			// selected (-1 + 1 = 0) or when the last template is selected.
			if (m_selectmbindex + 1 < m_iconlist.size()) {
				m = m_selectmbindex + 1;
			}
		}
		// One-based number of the page to be added; with the counts above the prompt shows 6.
		int i = getlastPageNo()+1;
		showMsgBox(String.format(Global.ss(R.string.xzsddyqxzmb),i));
		m_applymb = "";
		m_IsNewPage = true;
		setSelectMb(m);

		ShowMb(McFileUtils.GetFilePath(m_iconlist.get(m).sfile));
		if (m_curPanel != pnl.MB) {
			ShowPanel(pnl.MB);
		}
	}

	void ShowUserPage() {

		if (m_curMcvNo < 0)
			return;
		StopCurMcv();
		mcv = mcvlist.get(m_curMcvNo);
		mcv.Start();
		RefreshPoint();
		RefreshMcvInfo();
	}

	void DelPage(){
		if (m_curMcvNo < 0)
			return;
		// The last remaining page overall can never be deleted.
		if (mcvlist.size()==1 && mcv.GetPageCount()==1){
			ps(Global.ss(R.string.dqzyyyjmbnsc));
			return;
		}
		new AlertDialog.Builder(this).setMessage(Global.ss(R.string.scdqym)).setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Mcv mcv1 = mcvlist.get(m_curMcvNo);
				// Deleting the only page of an Mcv removes the whole Mcv. The index steps back
				// when the removed Mcv was the last one.
				if (mcv1.GetPageCount()==1){
					mcv1.release();
					mcvlist.remove(m_curMcvNo);
					if (m_curMcvNo >= mcvlist.size())
						m_curMcvNo--;
					ShowUserPage();
				}
				else {
					int curPage = mcv1.CurPageNo;
					mcv1.DelPage(curPage);
					// Keeps the shown page in range after deletion: deleting the last of 4 pages
					// shows index 2.
					if (curPage >= mcv1.GetPageCount())
						curPage = mcv1.GetPageCount()-1;
					if (curPage>=0)
						mcv1.ShowPage(curPage);
					RefreshPoint();
				}
				HidePnlTool();
			}
		}).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	void ClearPage(){
		if (mcv == null)
			return;
		Mcv.McvPage page = mcv.GetCurPage();
		if (page==null)
			return;
		HidePanel();
		HideSelectObj();
		HideSelObjMult();
		// The page is stopped and released before its objects are dropped. ShowPage then reloads
		// the same index with an empty black page.
		mcv.Pause();
		int curpageno = mcv.CurPageNo;
		page.Stop();
		page.release();
		page.objlist.clear();
		page.backcolor = Color.BLACK;
		mcv.ShowPage(curpageno);
		mcv.Resume();
		m_pnlstyle.setVisibility(View.GONE);
		m_textMcvRem.setText("");
	}

	String getMbNameByIconfile(String file){
		String s = McFileUtils.GetFilePath(file);
		return McFileUtils.GetFileName(s);
	}

	int getIconList(String m_selectmbdir) {
		m_iconlist.clear();
		m_gallery.Refresh();
		File f = new File(m_selectmbdir);
		if (!f.exists())
			return 0;
		File[] files = f.listFiles();
		if (files==null)
			return 0;
		for (int i=0;i<files.length;++i){
			if (files[i].isDirectory()){
				TGalleyImage icon = new TGalleyImage();
				icon.sfile = files[i].getPath()+"/icon.jpg";
				if (McFileUtils.IsExists(icon.sfile) ) {
					m_iconlist.add(icon);

				}
			}
		}
		// Walks backwards so remove(i) does not shift items that are still to be visited.
		for(int i = m_iconlist.size()-1;i>=0;--i){
			TGalleyImage icon = m_iconlist.get(i);
			TMbInfo mbinfo = getMbInfo(getMbNameByIconfile(icon.sfile));
			// With no info, an icon keeps its default hint and order.
			if (mbinfo!=null) {
				icon.hint = mbinfo.hint;
				if (mbinfo.hide == 1) {
					m_iconlist.remove(i);
				}
				else icon.order = mbinfo.order;
			}
		}
		// Sorted by the ordering TGalleyImage defines.
		Collections.sort(m_iconlist);
		return m_iconlist.size();
	}
}
