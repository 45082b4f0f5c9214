/*
 * An Android editing screen that works on a list of Mcv documents, one page at a time, through a
 * single bottom panel. ShowPanel makes one sub-panel visible, hides the tool bar and, for the
 * full-screen panels, pauses playback. HidePanel undoes this: it restores video, the top layer,
 * animation and the tool bar, and may clear the selected object. mb directories are scanned into a
 * sorted icon gallery, chosen through setSelectMb or OnSelectMb, and then shown or applied to the
 * current page or to a new page. Page numbers run across all of mcvlist, with m_curMcvNo pointing
 * at the document held in mcv.
 */
package com.ralroren.mcm;
import android.app.Activity;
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

public class EditActivity extends Activity implements IMcSvrActivity{
	/**
	 * Both flags are static, so they keep their values across instances of the activity; ShowPanel
	 * reads m_IsShowKeyBoard to decide whether the keyboard must be hidden.
	 */
	static boolean m_IsShowKeyBoard = false;
	/**
	 * Set once HidePanel closes the MB panel on a page that has video; nothing here clears it
	 * again.
	 */
	static boolean isHelp1=false;
	
	/**
	 * NULL means no panel is open; ShowPanel makes exactly the view matching each other value
	 * visible, and TXTLIST and TXTGROUP share the m_txtlist slots.
	 */
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT};
	private ViewGroup m_panel2 = null;
	View m_pnlmb = null;
	View m_pnltxt = null;
	View m_pnlimg1 = null;
	View m_pnlimg2 = null;
	View m_pnlnotice = null;
	View m_pnltool = null;
	View m_pnlmusic = null;
	View m_pnlpageset = null;
	View m_pnlnewpage = null;
	View m_pnlinput = null;
	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null;
	XGallery m_gallery = null;
	private XEditText editText1 = null;
	
	TextView m_textMcvRem = null;
    TextView m_lblwarn= null;
    
	View m_pnlstyle = null;
	View m_pnltxtlist = null;
	View m_pnltxtgroup = null;
	View m_pnltxtmult = null;
	/**
	 * Five slots that ShowPanel rebinds to either the TXTLIST or the TXTGROUP edit boxes each time
	 * one of those panels opens.
	 */
	XEditText[] m_txtlist = new XEditText[5];
	
	
	XEditText m_txtInput = null;
	
	private Mcv.McvObj m_curObj = null;
	
	protected Mcv mcv = null;
	/**
	 * Ordered documents; m_curMcvNo indexes into this list and mcv is the entry currently shown.
	 */
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();
	
	/**
	 * One entry per mb subdirectory that contains icon.jpg, filtered and sorted by getIconList.
	 */
	private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
	/**
	 * btnindex is set by initBtnList to the tab button that shows this type, or keeps its previous
	 * value (initially -1) when the type is hidden or all five buttons are taken.
	 */
	static class TMbType
	{
		String dir;
		String title;
		int hide = 0;
		int btnindex = -1;
		int action = 0;
	}
	/**
	 * Per-mb data from getMbInfo: hint and order are copied onto gallery icons, and hide == 1
	 * removes the icon; the default colours are opaque black and opaque white in ARGB.
	 */
	static class TMbInfo
	{
		String hint;
		String name;
		int order;
		int hinttype = 0;
		int hintbackcolor = 0xff000000;
		int hintfontcolor = 0xffffffff;
		int hide = 0;
	}
	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();
	
	private String m_selectmbdir = "";
	private String m_selectmb = "";
	/**
	 * -1 means no gallery item is selected; m_lastselectmbindex is what the cancel button in
	 * OnSelectMb restores.
	 */
	private int m_selectmbindex = -1;
	private int m_lastselectmbindex = -1;
	private String m_applymb = "";
	private boolean m_IsNewPage = false;
	private int m_curMcvNo = -1;
	/**
	 * Set only once, to the first mb directory found, while it is still empty.
	 */
	private String m_lastmb = "";
	private pnl m_curPanel = pnl.NULL;
	public boolean m_IsInImg2 = false;

	/**
	 * True while a full-screen panel (music, page set, new page, multi, list or group text) is
	 * open; HidePanel clears it.
	 */
	private boolean m_disableClickMcv = false;
	
	XEditText.DrawableRightListener onTxtClear = null;
	
	private Mcv.McvTextBox m_textbox = null;
	private Mcv.McvImageBox m_imgbox = null;
	private Mcv.McvNoticeBox m_noticebox = null;
	/**
	 * When true, OnSelectMb asks for confirmation before another mb replaces the current content.
	 */
	boolean m_HasEdit = false;
	boolean m_IsKeepSelObj = false;
	
	/**
	 * Besides switching visibility, ShowPanel pauses playback for the full-screen panels, stops
	 * animation of the box being edited, resyncs the gallery for MB and binds the text slots for
	 * TXTLIST and TXTGROUP.
	 */
	void ShowPanel(pnl panel){
		m_curPanel = panel;
		m_pnlmb.setVisibility(panel ==pnl.MB?View.VISIBLE:View.GONE);
		m_pnltxt.setVisibility(panel==pnl.TXT?View.VISIBLE:View.GONE);
		m_pnlimg1.setVisibility(panel==pnl.IMG1?View.VISIBLE:View.GONE);
		m_pnlimg2.setVisibility(panel==pnl.IMG2?View.VISIBLE:View.GONE);
		m_pnlnotice.setVisibility(panel==pnl.NOTE?View.VISIBLE:View.GONE);
		m_pnlmusic.setVisibility(panel==pnl.MUSIC?View.VISIBLE:View.GONE);

		m_pnltxtlist.setVisibility(panel==pnl.TXTLIST?View.VISIBLE:View.GONE);
		m_pnltxtgroup.setVisibility(panel==pnl.TXTGROUP?View.VISIBLE:View.GONE);
		m_pnltxtmult.setVisibility(panel==pnl.TXTMULT?View.VISIBLE:View.GONE);
		
		m_pnlpageset.setVisibility(panel==pnl.PAGESET?View.VISIBLE:View.GONE);
		m_pnlnewpage.setVisibility(panel==pnl.NEWPAGE?View.VISIBLE:View.GONE);
		m_pnlinput.setVisibility(panel==pnl.INPUT?View.VISIBLE:View.GONE);
		
		m_panel2.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the tool bar keeps its place in the layout while a panel
		// covers it.
		m_pnltool.setEnabled(false);
		if (m_pnltool.getVisibility() == View.VISIBLE)
			m_pnltool.setVisibility(View.INVISIBLE);
		if (panel == pnl.MUSIC || panel == pnl.PAGESET || panel == pnl.NEWPAGE || panel == pnl.TXTMULT || panel == pnl.TXTLIST || panel == pnl.TXTGROUP){
			m_disableClickMcv = true;
			if (mcv != null)
			{
				mcv.HideVideo();
				mcv.Pause();
			}
		}
		if (panel == pnl.NOTE){
			if (m_noticebox != null)
				m_noticebox.setDisableAni(true);
		}
		else{
			if (m_noticebox != null)
				m_noticebox.setDisableAni(false);
		}
		if (panel == pnl.IMG2 || panel == pnl.IMG1){
			if (m_imgbox != null)
				m_imgbox.setDisableAni(true);
		}
		else{
			if (m_imgbox != null)
				m_imgbox.setDisableAni(false);
		}
		// Opening MB moves the gallery to the mb the current page was built from; every other
		// panel disables the title until HidePanel re-enables it.
		if (panel == pnl.MB){
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.INVISIBLE);
			if (mcv != null){
				Mcv.McvPage page = mcv.GetCurPage();
				if (page!=null && page.frommb.length()>0)
					InitMbPanelByMbxml(page.frommb);
			}
		}
		else
            setTitleEnabled(false);

		if (panel == pnl.TXTLIST){
			// The views are looked up again on each opening, and the tag stores the slot index 0
			// to 4 for the clear listener.
			m_txtlist[0] = (XEditText)findViewById(R.id.text1);
			m_txtlist[1] = (XEditText)findViewById(R.id.text2);
			m_txtlist[2] = (XEditText)findViewById(R.id.text3);
			m_txtlist[3] = (XEditText)findViewById(R.id.text4);
			m_txtlist[4] = (XEditText)findViewById(R.id.text5);
			for (int i=0;i<m_txtlist.length; i++){
				m_txtlist[i].setTag(Integer.valueOf(i));
				m_txtlist[i].setDrawableRightListener(onTxtClear);
			}
		}
		if (panel == pnl.TXTGROUP){
			m_txtlist[0] = (XEditText)findViewById(R.id.gtext1);
			m_txtlist[1] = (XEditText)findViewById(R.id.gtext2);
			m_txtlist[2] = (XEditText)findViewById(R.id.gtext3);
			m_txtlist[3] = (XEditText)findViewById(R.id.gtext4);
			m_txtlist[4] = (XEditText)findViewById(R.id.gtext5);
			for (int i=0;i<m_txtlist.length; i++){
				m_txtlist[i].setTag(Integer.valueOf(i));
				m_txtlist[i].setDrawableRightListener(onTxtClear);
			}
		}
		// The keyboard is hidden only when the new panel has no text input.
		if (panel != pnl.TXT && panel!=pnl.TXTLIST && panel!=pnl.TXTGROUP && panel !=pnl.TXTMULT)
			if (m_IsShowKeyBoard)
				HideKeyboard(editText1);
		if ((panel ==pnl.NEWPAGE || panel ==pnl.PAGESET || panel ==pnl.MUSIC) && mcv.IsHasTopLayer())
			mcv.HideTopLayer();
		if (panel == pnl.INPUT){
			m_txtInput.requestFocus();
			ShowKeyboard(m_txtInput);
		}
		
	}
	
	
	/**
	 * Animation is re-enabled on the notice box before its reference is dropped, because
	 * afterwards nothing here can reach it.
	 */
	void HideSelectObj(){
		if (m_noticebox != null)
			m_noticebox.setDisableAni(false);
		m_curObj = null;
		m_imgbox = null;
		m_noticebox = null;
		m_textbox = null;
		if (mcv != null)
			mcv.setSelectObj(null);
		
	}
	/**
	 * m_IsKeepSelObj keeps the selection for one close only and is then reset; otherwise the
	 * selection is kept only in edit-all mode.
	 */
	void HidePanel(){
		if (m_IsKeepSelObj){
			m_IsKeepSelObj = false;
			HidePanel(false);
		}
		else
			HidePanel(!Global.m_IsEditAll);
	}
	void HidePanel(boolean IsHideSelectObj){
		if (mcv!=null && mcv.IsHideVideo())
			mcv.ShowVideo();
		m_disableClickMcv = false;
		// When CheckClickError fails, the panel stays open, but video has already been shown again
		// and clicks are re-enabled.
		if (!CheckClickError()) return;
		
		// While in IMG2 mode the panel does not close: the image box is selected again and IMG2
		// reopens.
		if (m_IsInImg2){
			if (m_curPanel!=pnl.IMG2 && m_imgbox != null){
				if (m_curObj != m_imgbox){
					m_curObj = m_imgbox;
					mcv.setSelectObj(m_curObj);
					mcv.Refresh();
				}
				ShowPanel(pnl.IMG2);
			}
			return;
		}
		if (m_curPanel ==pnl.MB){
			if (!isHelp1 && mcv != null){
				if (mcv.GetCurPage().IsHasVideo())
					isHelp1=true;
			}
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.VISIBLE);
		}
		
		if (m_curPanel==pnl.NOTE && m_noticebox != null){
			m_noticebox.setDisableAni(false);
			saveNoticeStep();
		}
		if ((m_curPanel ==pnl.IMG2 || m_curPanel ==pnl.IMG1) && m_imgbox != null)
			m_imgbox.setDisableAni(false);
		// These panels hid the top layer and paused the document in ShowPanel, so they are the
		// ones restored and resumed here.
		if (m_curPanel == pnl.NEWPAGE  || m_curPanel == pnl.PAGESET || m_curPanel == pnl.MUSIC){
			if (mcv.IsHasTopLayer())
				mcv.ShowTopLayer();
			mcv.Resume();
		}
		if (m_curPanel ==pnl.IMG2){
			
		}
		m_panel2.setVisibility(View.GONE);
		if (!InOtherTool()){
			m_pnltool.setVisibility(View.VISIBLE);
			m_pnltool.setEnabled(true);
		}
		// The paused text box is captured before HideSelectObj sets m_textbox to null, so that it
		// can still be refreshed after mcv.Resume.
		Mcv.McvTextBox textbox = null;
		if (m_curObj == m_textbox && m_textbox != null && m_textbox.IsPauseAni())
			textbox = m_textbox;
		m_curPanel = pnl.NULL;
		
		if (IsHideSelectObj)
			HideSelectObj();
		if (mcv != null)
			mcv.Resume();
		if (textbox != null){
			textbox.Refresh(2);
		}
		setTitleEnabled(true);
	}
	/**
	 * Only in edit-all mode can the layout, align or page tools keep the tool bar hidden after a
	 * panel closes.
	 */
	boolean InOtherTool(){
		if (!Global.m_IsEditAll) return false;
		return (m_pnllayout.getVisibility()==View.VISIBLE || m_pnlalign.getVisibility()==View.VISIBLE || m_pnlpage.getVisibility()==View.VISIBLE);
	}
	void saveNoticeStep(){
	}

	
	/**
	 * An empty dir reloads m_selectmbdir. On first use m_lastmb and m_selectmb take the first
	 * icon's directory, but the selection index is then reset to -1 so no gallery item stays
	 * highlighted.
	 */
	void LoadMbDir(String dir){
		int iconcount = getIconList(dir.length() == 0? m_selectmbdir : dir);
    	
    	if (m_lastmb.length() == 0 && iconcount>0){
    		m_lastmb = McFileUtils.GetFilePath(m_iconlist.get(0).sfile);
    		setSelectMb(0);
    	}
    	m_selectmbindex = -1;
    	m_lastselectmbindex = -1;
    	m_gallery.setSelectItem(-1);
    	m_gallery.setSelection(0);
		m_gallery.Refresh();

		ShowPanel(pnl.MB);
	}
	/**
	 * Zero-based page index across all documents: the page counts of the documents before
	 * m_curMcvNo are summed (null entries add 0), then the current page is added. For example,
	 * with documents of 3 and 2 pages, m_curMcvNo 1 and CurPageNo 1, the result is 3+1=4.
	 */
	int getcurPageNo(){
    	int curpageno = 0;
    	for (int i=0; i<m_curMcvNo;i++){
    		Mcv m = mcvlist.get(i);
    		if (m!=null)
    			curpageno += m.PageList.size();
    	}
    	if (mcv!=null && mcv.CurPageNo>=0 )
		{
    		curpageno += mcv.CurPageNo;
		}
    	return curpageno;
	}
	/**
	 * Total number of pages up to and including the current document; the example above gives
	 * 3+2=5, and NewPageByMb shows 6 as the next page.
	 */
	int getlastPageNo(){
    	int curpageno = 0;
    	for (int i=0; i<m_curMcvNo;i++){
    		Mcv m = mcvlist.get(i);
    		if (m!=null)
    			curpageno += m.PageList.size();
    	}
    	if (mcv!=null )
		{
    		curpageno += mcv.PageList.size();
		}
    	return curpageno;
	}
	
	void doNewPage(){
		HidePanel();
		HidePnlTool();
		NewPage();
    }
	
	/**
	 * In edit-all mode a blank page with a fixed 15 time length is appended and shown as the last
	 * page; otherwise the page is created from an mb.
	 */
	void NewPage()
	{
		if (Global.m_IsEditAll){

			if (mcv!=null){
				Mcv.McvPage page = mcv.NewPage();
				if (page!=null){
					page.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
					page.playtime = 15;
					mcv.ShowPage(mcv.GetPageCount() -1);
					RefreshPoint();
				}
			}	
		}
		else
			NewPageByMb();
	}
	 
	void NewPageByMb(){
		// At most 10 documents are allowed in mcvlist.
		if (mcvlist.size()>=10){
			ps(Global.ss(R.string.xzyjy10gymzyncjdbnzjl));
			return;
		}
		if (m_iconlist == null || m_iconlist.size()==0) return;
		// The next icon after the current selection is chosen, wrapping to 0: with 4 icons, index
		// 3 wraps to 0, and index -1 (no selection) also gives 0.
		int newmbidx = 0;
		if (m_iconlist != null && m_selectmbindex + 1 < m_iconlist.size()){
			newmbidx = m_selectmbindex + 1;
		}
		
		int nextpageno = getlastPageNo()+1;
		showMsgBox(String.format(Global.ss(R.string.xzsddyqxzmb), nextpageno));
		// m_applymb is cleared and m_IsNewPage set before ShowMb, so the chosen mb is treated as a
		// new page rather than applied to the current one.
		m_applymb = "";
		m_IsNewPage = true;
		setSelectMb(newmbidx);
		String mbdir = McFileUtils.GetFilePath(m_iconlist.get(newmbidx).sfile);
		ShowMb(mbdir);
		if (m_curPanel !=pnl.MB)
			ShowPanel(pnl.MB);
	}
	
	/**
	 * The current document is stopped before mcv is switched to the entry at m_curMcvNo and
	 * started.
	 */
	void ShowUserPage(){
		if (m_curMcvNo < 0) return;
		StopCurMcv();
		mcv = (Mcv)mcvlist.get(m_curMcvNo);
		mcv.Start();
		RefreshPoint();
		RefreshMcvInfo();
	}
	void DelPage(){
		if (m_curMcvNo < 0) return;
		// The only remaining page of the only document cannot be deleted.
		if (mcvlist.size() ==1 && mcv.GetPageCount() ==1){
			ps(Global.ss(R.string.dqzyyyjmbnsc));
			return;
		}
		new AlertDialog.Builder(this)
        	.setMessage(Global.ss(R.string.scdqym))
			
			.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface arg0, int arg1) {
		        	 Mcv delmcv = (Mcv)mcvlist.get(m_curMcvNo);
		        	 // A document with a single page is released and removed as a whole, and the
		        	 // index is clamped to the new last entry: with 3 documents, deleting index 2
		        	 // leaves m_curMcvNo at 1.
		        	 if (delmcv.GetPageCount() ==1){
		        		delmcv.release();
						mcvlist.remove(m_curMcvNo);
						if (m_curMcvNo >= mcvlist.size()) m_curMcvNo--;
						ShowUserPage();
		        	 }
		        	 else{
		        		// Otherwise only the current page is deleted and the same index is shown
		        		// again, stepping back when the last page was removed: with 4 pages,
		        		// deleting index 3 shows index 2.
		        		int idx = delmcv.CurPageNo;
		        		delmcv.DelPage(idx);
						if (idx>=delmcv.GetPageCount())
							idx = delmcv.GetPageCount()-1;
						if (idx>=0)
							delmcv.ShowPage(idx);
		        		RefreshPoint();
		         	}
		        	HidePnlTool();
		         }
		     })
			
			.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
			    @Override
		        public void onClick(DialogInterface arg0, int arg1) {
			    }
		    }).show();;
	}
	/**
	 * The page keeps its place but loses every object and gets a black background; ShowPage at the
	 * same number then redraws it.
	 */
	void ClearPage(){
		if (mcv == null) return;
		Mcv.McvPage page = mcv.GetCurPage();
		if (page == null) return;
		HidePanel();
		HideSelectObj();
		HideSelObjMult();
		
		mcv.Pause();
		int pageno = mcv.CurPageNo;
		page.Stop();
		page.release();
		page.objlist.clear();
		page.backcolor = 0xff000000;
		mcv.ShowPage(pageno);
		mcv.Resume();

		m_pnlstyle.setVisibility(View.GONE);
		m_textMcvRem.setText("");

	}
	String getMbNameByIconfile(String icon){
		String mbdir = McFileUtils.GetFilePath(icon);
		String mbname = McFileUtils.GetFileName(mbdir);
		return mbname;
	}
	/**
	 * Returns the number of gallery icons, or 0 when the directory is missing or cannot be listed.
	 * The filter loop runs backwards so that removing hidden entries does not skip the next one.
	 */
	int getIconList(String dir){
		int i = 0;
		m_iconlist.clear();
		m_gallery.Refresh();
		File fdir = new File(dir);

		if (fdir.exists()){
			File[] flist = fdir.listFiles();
			if (flist != null)
			{
				
				for (i=0; i<flist.length; i++)
					if (flist[i].isDirectory()){
						TGalleyImage img = new TGalleyImage();
						img.sfile = flist[i].getPath() + "/icon.jpg";
						if (McFileUtils.IsExists(img.sfile))
							m_iconlist.add(img);
					}
				
				
				for (int j= m_iconlist.size()-1; j>=0; j--){
					TGalleyImage icon = m_iconlist.get(j);
					String mbname = getMbNameByIconfile(icon.sfile);
					TMbInfo mf = getMbInfo(mbname);
					if (mf != null){
						icon.hint = mf.hint;
						if (mf.hide == 1)
							m_iconlist.remove(j);
						else
							icon.order = mf.order;
					}
				}
				
				Collections.sort(m_iconlist);
				return m_iconlist.size();
			}
		}
		
		return 0;
	}
	String getDirByTypeName(String title){
		for (int i=0; i<mbtypelist.size(); i++){
			TMbType mf = mbtypelist.get(i);
			if (mf.title.equals(title))
				return mf.dir;
		}
		return "";
	}
	/**
	 * With no edits, the mb is selected directly. Otherwise nothing happens when the current page
	 * already comes from this directory or from a file inside it; in other cases the user must
	 * confirm.
	 */
	void OnSelectMb(final String mbdir){
		if (!m_HasEdit){
			OnSelectMb1(mbdir);
			return;
		}
		if (mcv != null)
		{
			Mcv.McvPage page = mcv.GetCurPage();
			if (page.frommb.equals(mbdir) || page.frommb.startsWith(mbdir + "/")) return;
		}

        
        new AlertDialog.Builder(this)
        	.setMessage(Global.ss(R.string.ghmbhdqnzqxgdnrsfjx))
		
			.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface arg0, int arg1) {
		        	 m_HasEdit = false;
		        	 OnSelectMb1(mbdir);
		         }
		     })
			
			.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
			    @Override
		        public void onClick(DialogInterface arg0, int arg1) {
			    	// On cancel the gallery highlight goes back to the previously selected item.
			    	if (m_lastselectmbindex >= 0)
			    		m_gallery.setSelectItem(m_lastselectmbindex);
			    }
		    }).show();;
        
    
	}
	/**
	 * In edit-all mode, and for a document with more than one page, the mb's mcv.xml is applied; a
	 * missing document or a single-page one goes through ShowMb instead.
	 */
	void OnSelectMb1(String mbdir){
		m_selectmb = mbdir;

		if (Global.m_IsEditAll)
			ApplyMb(mbdir+"/mcv.xml");
		else{
			if (mcv == null || mcv.GetPageCount() ==1)
				ShowMb(mbdir);
			else
				ApplyMb(mbdir+"/mcv.xml");
		}
	}

	List<Button> btnlist = null;
	/**
	 * Fills at most five tab buttons with the non-hidden types in list order. Clicking a button
	 * highlights it and passes its index, taken from the tag, to OnBtnGroupClick.
	 */
	void initBtnList(){
		View.OnClickListener onclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int idx = (Integer)view.getTag();
				setBtnSelected(idx);
            	OnBtnGroupClick(idx);
			}
		};
		
		btnlist = new ArrayList<Button>();
		btnlist.add((Button) findViewById(R.id.button1));
		btnlist.add((Button) findViewById(R.id.button2));
		btnlist.add((Button) findViewById(R.id.button3));
		btnlist.add((Button) findViewById(R.id.button4));
		btnlist.add((Button) findViewById(R.id.button5));

		for (int i=0; i<btnlist.size(); i++){
			btnlist.get(i).setTag(Integer.valueOf(i));
			btnlist.get(i).setVisibility(View.INVISIBLE);
			btnlist.get(i).setOnClickListener(onclick);
		}
		int idx = 0;
		for (int i=0; i<mbtypelist.size(); i++){
			TMbType mf = mbtypelist.get(i);
			if (mf.hide == 1 || idx >= btnlist.size()) continue;
			mf.btnindex = idx;
			btnlist.get(idx).setText(mf.title);
			btnlist.get(idx).setVisibility(View.VISIBLE);
			idx ++;
		}
		if (Global.m_IsEditAll){
			View v = findViewById(R.id.btnmore);
			if (v!=null){
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDownLoad();
					}
				});
			}
		}
	}
	/**
	 * idx must be a valid button index from 0 to 4, because it indexes btnlist directly.
	 */
	void setBtnSelected(int idx){
		for (int i=0; i<btnlist.size(); i++){
			btnlist.get(i).setTextColor(Color.GRAY);
			btnlist.get(i).setBackgroundResource(R.drawable.tab_normal);
		}
		btnlist.get(idx).setBackgroundResource(R.drawable.tab_hot);
		btnlist.get(idx).setTextColor(Color.rgb(240, 70, 160));
	}	
	/**
	 * An out-of-range index, such as -1, leaves m_selectmb empty but is still passed to the
	 * gallery.
	 */
	void setSelectMb(int index){
		m_selectmbindex = index;
		m_selectmb = "";
		if (index>=0 && index<m_iconlist.size())
			m_selectmb = McFileUtils.GetFilePath(m_iconlist.get(index).sfile);
		m_gallery.setSelectItem(index);
	}
	void setSelectMbdir(String mbdir){
		setSelectMbdir(mbdir, true);
	}
	/**
	 * Returns the first icon in sorted order whose path starts with the mb's directory, or -1 when
	 * none does.
	 */
	int getMbIndexByxml(String mbxml){
		String mbdir = McFileUtils.GetFilePath(mbxml);
		for (int i=0; i<m_iconlist.size(); i++){
			if (m_iconlist.get(i).sfile.startsWith(mbdir))
				return i;
		}
		return -1;
	}
	/**
	 * The matching tab is highlighted only when getBtnIndex finds one; LoadMbDir then reloads the
	 * gallery for that directory.
	 */
	void setSelectMbdir(String mbdir, boolean isShow){
		m_selectmbdir = mbdir;
		int btnidx = getBtnIndex(m_selectmbdir);
		if (btnidx >= 0)
			setBtnSelected(btnidx);
		
		LoadMbDir(m_selectmbdir);
		
		if (isShow) ShowPanel(pnl.MB);
	}
	
}
