/*
 * Drives the editing screen for a multi-page show built from one or more Mcv objects kept in
 * mcvlist, where mcv is the one being shown. ShowMbMcv loads a template file, adjusts its pages
 * and size, and passes it to UpdateUserMcv, which either appends it to mcvlist or replaces the
 * current entry. RefreshPoint and the style radio buttons are then refreshed from that state.
 * SaveMcv concatenates the pages of every list entry into a new Mcv, rewrites their image paths
 * and writes it under usermcvdir, after which doSave opens the upload screen. A touch listener on
 * the edit panel turns one-finger drags, two-finger pinches and taps into calls to the edit
 * handlers.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EditActivity extends Activity implements IMcSvrActivity {
	
	private ViewGroup m_panel2=null;
	View m_pnlEdit=null;
	XPoint m_xpoint=null;
	View m_btnPrevPage=null;
	View m_btnNextPage=null;
	
	TextView m_textMcvRem=null;
	View m_pnlBorder=null;
	View m_pnlstyle=null;
	/**
	 * One button per selectable style; the array length also caps how many alternate styles
	 * RefreshStyle lists.
	 */
	Button []m_radiolist=new Button[5];
	enum pnl{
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
		INPUT
	}
	
	/**
	 * Checked on touch down: when no panel is open and an object is selected, the selection is
	 * hidden.
	 */
	private Mcv.McvObj m_curObj=null;
	
	private boolean m_IsChangedMcv=false;

	protected Mcv mcv=null;
	/**
	 * Each entry contributes its pages in list order to the saved show, so the page indicator and
	 * SaveMcv both walk this list.
	 */
	protected List<Mcv> mcvlist=new ArrayList<Mcv>();
    protected String usermcvdir="";
	/**
	 * Target display size; ShowMbMcv resizes any loaded show whose screen size differs from it.
	 */
	protected int m_showwidth=1024;
	protected int m_showheight=768;
	/**
	 * When true, the next UpdateUserMcv appends mcv as a new entry instead of replacing the entry
	 * at m_curMcvNo.
	 */
	private boolean m_IsNewPage=false;
	/**
	 * Index of mcv in mcvlist; while it is -1, UpdateUserMcv skips the replace step.
	 */
	private int m_curMcvNo=-1;
	private String m_lastmb="";
	private pnl m_curPanel=pnl.NULL;
	/**
	 * ShowMbMcv does nothing while this is zero.
	 */
	private int m_McvWidth=0;
	/**********************修改界面UI的元素************************/
	View.OnClickListener onRadioClick=null;
	private List<String> m_stylelist=new ArrayList<String>();
	/**
	 * Position of the current style in m_stylelist, or -1 when the shown xml is not listed.
	 */
	private int m_mcvStyleIndex = -1;
	/**
	 * Directory last scanned for styles; the refresh methods compare against it so a directory is
	 * only rescanned when it changes.
	 */
	private String m_lastStyleDir = "";
	/**
	 * Template directory, xml and remark recorded by ApplyMb and read back by RefreshMbInfo.
	 */
	private String m_curmbdir = "";
	private String m_curmbrem = "";
	private String m_curmbxml = "";
	boolean m_InMcvZoom=false;
	
	/**
	 * Set to 2 once the upload screen has been started.
	 */
	int isNeedRestart=0;
	
	/**
	 * The touch listener declares its own fields with these names, so inside onTouch those fields
	 * are used; only m_isMoved is shared with the listener.
	 */
	private int m_mouseX=0;
	private int m_mouseY=0;
	private int m_downX=0;
	private int m_downY=0;
	private long m_downTick=0;
	boolean m_isMoved=false;

	/**
	 * Looks up the panels, gives each radio button its index as a tag, and installs the click and
	 * touch handlers; always returns true.
	 */
	boolean InitPanel(){
		m_pnlEdit=(View)findViewById(R.id.pnlEdit);
		m_pnlEdit.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View arg0) {
            	// A tap on empty edit space hides the selection only while the second panel is not
            	// shown.
            	if (m_panel2.getVisibility()!=View.VISIBLE) // 没有在修改
            		HideSelectObj();
            }
        });
		m_pnlBorder=(View)findViewById(R.id.pnlBorder);
		
		m_pnlstyle=(View)findViewById(R.id.pnl_style);
	    m_radiolist[0]=(Button)findViewById(R.id.radio1);
	    m_radiolist[1]=(Button)findViewById(R.id.radio2);
	    m_radiolist[2]=(Button)findViewById(R.id.radio3);
	    m_radiolist[3]=(Button)findViewById(R.id.radio4);
	    m_radiolist[4]=(Button)findViewById(R.id.radio5);
	    onRadioClick=new View.OnClickListener(){
			public void onClick(View vw) {
				final int idx = (Integer)vw.getTag();
				Mcv.McvPage page = mcv.GetCurPage();
				String sidx = String.format("%d;", idx);
				// Asks for confirmation when there are unsaved edits and the page's copy-style
				// list does not contain this index; for example, with a list "0;2;" and idx 1,
				// "1;" is not found and the dialog appears.
				if (m_HasEdit && page.frommb_copystyle.length()>0 && page.frommb_copystyle.indexOf(sidx)<0){
					new AlertDialog.Builder(EditActivity.this).setMessage(
							Global.ss(R.string.hdqnzqxgdnrsfjx)).setPositiveButton(Global.ss(R.string.queren),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface arg0, int arg1) {
					            	ShowMcvStyle(idx);
					            }
					        }).setNegativeButton(Global.ss(R.string.quxiao),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface arg0, int arg1) {
					                
					            }
					        }).show();
				}else	ShowMcvStyle(idx);
			}
	    };
	    for(int i=0;i<m_radiolist.length;i++){
	    	m_radiolist[i].setTag((Integer)i);
	    	m_radiolist[i].setOnClickListener(onRadioClick);
	    }
		m_pnlEdit.setOnTouchListener(new View.OnTouchListener() {
			private long m_movetick=0;
			private float m_touchlen=-1;
			private float m_touchlenX=-1;
			private float m_touchlenY=-1;
			// Stays true from the first two-finger event until ACTION_UP, so the remaining finger
			// of a pinch is not treated as a drag.
			private boolean m_intouch2=false;//防止多根手指先后按下
			private int m_mouseX=0;
			private int m_mouseY=0;
			private int m_downX=0;
			private int m_downY=0;
			private long m_downTick=0;
	        public boolean onTouch(View v, MotionEvent event) {
	        	int count=event.getPointerCount();
	        	// The previous event's time, position and pinch length are captured before being
	        	// overwritten, so MOVE can work with deltas.
	        	long lastmovetick=m_movetick;
	        	int lastx=m_mouseX,lasty=m_mouseY;
	        	float lastlen=m_touchlen;
	        	m_mouseX=(int)event.getX();
	        	m_mouseY=(int)event.getY();
	        	m_movetick=new Date().getTime();
            	if (count==2) {
            		m_intouch2=true;
            		float mx2=event.getX(1);
            		float my2=event.getY(1);
            		// Pinch length and its axis spans; fingers at (100,100) and (130,140) give 50,
            		// 30 and 40.
            		m_touchlen=(float)Math.sqrt((mx2-m_mouseX)*(mx2-m_mouseX)+(my2-m_mouseY)*(my2-m_mouseY));
            		m_touchlenX=Math.abs(mx2-m_mouseX);
            		m_touchlenY=Math.abs(my2-m_mouseY);
            	}else{
            		// Resetting lastlen means the first two-finger event after a one-finger one
            		// only sets a baseline and produces no zoom step.
            		lastlen=-1;
            		m_touchlen=-1;
            	}
	        	switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:{
	            	if (count==1){
	            		m_isMoved=false;
	            		m_intouch2=false;
		            	m_downX=m_mouseX;
		            	m_downY=m_mouseY;
		            	m_downTick=new java.util.Date().getTime();
		            	if (Global.m_IsEditAll){
			            	if (m_curPanel==pnl.NULL && m_curObj!=null) HideSelectObj();
			            	if (mcv!=null){
			            		mcv.HideSelObjAll();
			            	}
		            	}
	            	}
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:{
	            	// A zero previous position means no earlier event has been recorded.
	            	if (lastx==0 && lasty==0) break;
	            	if (count==2){
	            		m_intouch2=true;
	            		if (lastlen!=-1){
	            			float dlen=m_touchlen-lastlen;
	            			boolean isX=false,isY=false;
	            			float dx=m_touchlenX,dy=m_touchlenY;
	            			// Axis choice: spans below 10 on both axes end the event with no zoom;
	            			// dx 100, dy 20 zooms X only; dx 30, dy 40 zooms both axes.
	            			if (dx<10 && dy<10) return false;
	            			if (dx>2*dy) isX=true;
	            			else if (dy>2*dx) isY=true;
	            			else {isX=true;isY=true;}
	            			m_isMoved=true;
	            			if (Global.m_IsEditAll){
		            			// dlen is positive when the fingers spread; the time since the
		            			// previous event is passed along with it.
		            			onActionZoom(dlen, m_movetick - lastmovetick, isX,isY);
		            			onActionZoom_Edit(dlen, m_movetick - lastmovetick, isX,isY);		            			
	            			}
	            		}
	            	}
	            	if (count==1 && !m_intouch2 && Global.m_IsEditAll) {
    					onActionMove_Edit(lastx,lasty,m_mouseX,m_mouseY, m_movetick-lastmovetick);
    				}
	            	break;
	            }
	            case MotionEvent.ACTION_UP:{
			    	if (m_InMcvZoom) m_InMcvZoom=false;
	            	if (count==1){
	            		// Lifting one finger of a pinch produces no tap or drag-end call.
	            		if (m_intouch2) { //双触时多起的一个触屏
	            		}else{
	            			m_resizestate=0;
	            			long tick=new java.util.Date().getTime();
	            			long dt=tick-m_downTick;
         					// Reports the gesture from the down point to the last point, with its
         					// duration in milliseconds.
         					onActionUP_Edit(m_downX, m_downY, m_mouseX, m_mouseY, dt);
	            		}
	            	}
	            	m_intouch2=false;
	            	break;
	            }
	        	}
	        	// Returning false also lets the panel's own touch handling run, which is what
	        	// fires the click listener set above.
	        	return false;
	        }
		});
		return true;
	}
	/**
	 * Resolves the media path against the show's directory and, when the bitmap pool holds an
	 * image for that path, writes it there; returns the resolved path.
	 */
	String redirImg(String sfile,String mcvDir){
		String sfile1=McFileUtils.getMediaFile(sfile,mcvDir);
		Bitmap bmp=Mcv.getBmpPool().GetBmp(sfile1);
		if (bmp!=null) 
			BmpUtils.saveBitmap(bmp, sfile1);
		return sfile1;
	}
	
	void saveShot(){
		if (mcv!=null){
			String sfile=usermcvdir+"/icon.jpg";
			int w=mcv.ScreenWidth;
			int h=mcv.ScreenHeight;
			// Thumbnail scaling: 1920x1080 becomes 240x135, 1280x800 becomes 320x200, and 1024x600
			// becomes 512x300; sizes within 256x256 are kept.
			if (w>1600 || h>1200){
				w/=8;h/=8;
			}else if (w>1024 || h>600){//平板电脑
				w/=4;h/=4;
			}else if (w>256 || h>256){
				w/=2;h/=2;
			}
			mcv.SaveShot(sfile,w,h);
		}
	}
	
	void doSave(){
		if (mcv!=null){
			// Playback is paused before saving.
			mcv.Pause();
		}
		Mcv usermcv=SaveMcv(); // 保存用户制作的视频集
		if (usermcv!=null){
			// Only in edit-all mode does the upload screen receive this show's screen size as its
			// standard size.
			if (Global.m_IsEditAll) {
				UploadActivity.MCV_STDWIDTH=mcv.ScreenWidth;
				UploadActivity.MCV_STDHEIGHT=mcv.ScreenHeight;
			}
			Intent intent = new Intent(this, UploadActivity.class);
			if (usermcvdir.length()==0) {
				return;
			}
			String mess="";
			// The message carries the page count only when more than one page is saved.
			if (usermcv.PageList.size()>1){
				mess=String.format(Global.ss(R.string.ndjmydynrtmjllbc),usermcv.PageList.size());
			}
			String mcvdir=usermcvdir;
			intent.putExtra("mcv", mcvdir);
			intent.putExtra("mess", mess);
			startActivity(intent);
			isNeedRestart=2;
		}
	}
	
	Mcv SaveMcv(){
		// This flag is cleared even when saving fails; m_hasSaved and m_HasEdit change only after
		// a successful write.
		m_IsChangedMcv=false;
		if (mcvlist.size()==0) return null;
		if (!McFileUtils.CheckDir(usermcvdir)) return null;
		if (m_xpoint.getPointCount()>1){
			// When past the first page, showFirstPage runs before saveShot, so the icon is taken
			// after that switch.
			if (m_xpoint.getPosition()>0){
				showFirstPage();
			}
		}
		saveShot();

		Mcv usermcv=new Mcv();
		usermcv.ScreenWidth=mcv.ScreenWidth;
		usermcv.ScreenHeight=mcv.ScreenHeight;
		usermcv.Name=mcv.Name;
		if (usermcv.Name.length()>40){
			usermcv.Name=usermcv.Name.substring(0,40);
		}
		Mcv.TPlayParam params=Mcv.getParams();
		usermcv.SetParams(params.mainContext, params.mcsvr, params.mainLayout, params.globalLayout, usermcvdir, params.fontDir, 0, params.mcnetMgr);		
		usermcv.PageList=new ArrayList<Mcv.McvPage>();
		// Pages are numbered across all entries: entries with 2 and 3 pages yield Page1 to Page5.
		int pidx=0;
    	for(int i=0;i<mcvlist.size();i++){
    		Mcv m=mcvlist.get(i);
    		if (m.PageList.size()==0) continue;
    		for(int no=0;no<m.PageList.size();no++){
	    		Mcv.McvPage page=m.PageList.get(no);
	    		pidx++;
	    		page.Name=String.format("Page%d", pidx);
	    		for(int k=0;k<page.objlist.size();k++){
	    			Mcv.McvObj obj=page.objlist.get(k);
	    			// For objects with sources, sub-items are rewritten only when they are images,
	    			// while a source without sub-items has its file rewritten whatever its type;
	    			// animation frames are rewritten as well.
	    			if (obj.getSrcCount()!=0){
	    				int count=obj.getSrcCount();
	    				for(int t=0;t<count;t++){
	    					Mcv.McvSrc src=obj.getSrcItem(t);
	    					if (src==null) continue;
	    					if (src.getSubCount()>0){
	    						for(int j=0;j<src.getSubCount();j++){
	    							Mcv.McvSrc src1=src.getSubItem(j);
	    							if (src1.getSrcType()==Mcv.TSrcType.src_img){
	    								String sfile=src1.getSrcFile();
	    								src1.setSrcFile(redirImg(sfile,m.getDir()));
	    							}
	    						}
	    					}else{
	    						if (obj.objtype.equals("McTextBox")){
	    						}
	    						String sfile=src.getSrcFile();
	    						src.setSrcFile(redirImg(sfile,m.getDir()));
	    					}
	    				}
	    				if (obj.ani!=null){
	    					for(int t=0;t<obj.ani.getFrameCount();t++){
	    						String sfile=obj.ani.getFrame(t).imgfile;
	    						obj.ani.getFrame(t).imgfile=redirImg(sfile,m.getDir());
	    					}
	    				}
	    			}
	    			else if (obj.objtype.equals("McClockBox")){
	    				Mcv.McvClockBox cbox=(Mcv.McvClockBox)obj;
	    				cbox.imgback=redirImg(cbox.imgback,m.getDir());
	    				cbox.imghour=redirImg(cbox.imghour,m.getDir());
	    				cbox.imgmin=redirImg(cbox.imgmin,m.getDir());
	    				cbox.imgsec=redirImg(cbox.imgsec,m.getDir());
	    			}
	    		}
	    		// Pages are added by reference, so the renames and path rewrites also show in the
	    		// pages held by mcvlist.
	    		usermcv.PageList.add(page);
    		}
    	}
    	// The file path is built by plain concatenation with usermcvdir.
    	if (! usermcv.Save(usermcvdir+"mcv.xml",true)) return null;
		m_hasSaved=true;
		m_HasEdit=false;
    	return usermcv;
	}
	
	private boolean m_hasSaved=false;
	int m_resizestate;
	boolean m_HasEdit=false;
	void readParam(){
		m_lastmb="";
	}
	/**
	 * Totals the pages of every non-null entry; with one page or none, the indicator and the
	 * previous and next buttons are hidden.
	 */
	void RefreshPoint(){
		int pagecount=0;
		for(int i=0;i<mcvlist.size();i++){
			Mcv m=mcvlist.get(i);
			if (m!=null){
				pagecount+=m.PageList.size();
			}
		}
		m_xpoint.setPointCount(pagecount);
		
		int curpageno=getcurPageNo();
		
		m_xpoint.setPosition(curpageno);
		if (m_xpoint.getPointCount()<=1){
			m_xpoint.setVisibility(View.INVISIBLE);
		}else{
			m_xpoint.setVisibility(View.VISIBLE);
		}
		if (m_xpoint.getPointCount()<=1){
			m_btnPrevPage.setVisibility(View.INVISIBLE);
			m_btnNextPage.setVisibility(View.INVISIBLE);
		}else{
			m_btnPrevPage.setVisibility(View.VISIBLE);
			m_btnNextPage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Collects files ending in mcv.xml other than the default one, stopping once the radio count
	 * is reached, sorts them, then puts the default first if it exists. For example, mcv.xml,
	 * a_mcv.xml and b_mcv.xml give three entries with the default first, so three radios are
	 * shown. With one entry or none, the panel is hidden.
	 */
	private void RefreshStyle(String mbdir) {
		m_lastStyleDir = mbdir;
		m_stylelist.clear();
		File fdir = new File(mbdir);
		if (!fdir.exists() || fdir.listFiles() == null) {
			m_pnlstyle.setVisibility(View.GONE);
			return;
		}
		int count = 0;
		String s=McFileUtils.pather(mbdir);
		String defmcv=s+"mcv.xml";
		for (int i = 0; i < fdir.listFiles().length; i++) {
			if (fdir.listFiles()[i].getName().endsWith("mcv.xml") && !defmcv.equals(fdir.listFiles()[i].getPath())) {
				m_stylelist.add(fdir.listFiles()[i].getPath());
				count++;
				if (count >= m_radiolist.length)
					break;
			}
		}
		Collections.sort(m_stylelist);
		if (McFileUtils.IsExists(defmcv)){
			m_stylelist.add(0,defmcv);
			count++;
		}
		if (count<=1){
			m_pnlstyle.setVisibility(View.GONE);
		}else{
			m_pnlstyle.setVisibility(View.VISIBLE);
			for(int i=0;i<m_radiolist.length;i++){
				m_radiolist[i].setVisibility(i<m_stylelist.size()?View.VISIBLE:View.GONE);
			}
		}
	}
	/**
	 * Exact path match against the style list.
	 */
	int FindMcvStyle(String mcvxml){
		for(int i=0;i<m_stylelist.size();i++){
			if (m_stylelist.get(i).equals(mcvxml)) return i;
		}
		return -1;
	}
	
	/**
	 * The icon edge is 90% of the first button's height (40 px gives 36); the chosen button gets
	 * the hot image and every other button the disabled one.
	 */
	void selectRadio(int idx) {
		if (idx < 0 || idx >= m_radiolist.length)
			return;
		Drawable hot = getResources().getDrawable(R.drawable.radio_hot);
		int h = (int) (m_radiolist[0].getHeight() * 0.9f);
		hot.setBounds(0, 0, h, h);
		Drawable dis = getResources().getDrawable(R.drawable.radio_dis);
		dis.setBounds(0, 0, h, h);
		for(int i=0;i<m_radiolist.length;i++){
			Drawable drawable = m_radiolist[i].getCompoundDrawables()[0];
			drawable = i == idx ? hot : dis;
			m_radiolist[i].setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	void UpdateUserMcv(){
		// A new page receives the index it will have after being appended.
		if (m_IsNewPage){
			m_IsNewPage=false;
			m_curMcvNo=mcvlist.size();
			mcvlist.add(mcv);
			RefreshPoint();
		}else{
			if (mcvlist.size()==0) return;
			if (m_curMcvNo<0) return;
			mcvlist.set(m_curMcvNo, mcv);
		}
		RefreshMcvInfo();
	}
	
	/**
	 * Style info for a show opened directly: its own directory and xml are used, whereas
	 * RefreshMbInfo uses the template recorded by ApplyMb.
	 */
	void RefreshMcvInfo(){
		if (mcv==null) return;
		String mcvdir=mcv.getDir();
		if (mcvdir.equals(m_lastStyleDir)==false){
			m_lastStyleDir=mcvdir;
			RefreshStyle(mcvdir);
		}
	    m_mcvStyleIndex = FindMcvStyle(mcv.getMcvXml());
		// The panel is shown only when the xml is listed and there is more than one style.
		if (m_mcvStyleIndex>=0 && m_stylelist.size()>1){
			m_pnlstyle.setVisibility(View.VISIBLE);
			selectRadio(m_mcvStyleIndex);
		}else{
			m_pnlstyle.setVisibility(View.INVISIBLE);
		}
		m_textMcvRem.setText(mcv.rem);		
	}
	void RefreshMbInfo(){
		if (mcv==null) return;
		String mcvdir=m_curmbdir;
		if (mcvdir.equals(m_lastStyleDir)==false){
			m_lastStyleDir=mcvdir;
			RefreshStyle(mcvdir);
		}
	    m_mcvStyleIndex = FindMcvStyle(m_curmbxml);
		if (m_mcvStyleIndex>=0 && m_stylelist.size()>1){
			m_pnlstyle.setVisibility(View.VISIBLE);
			selectRadio(m_mcvStyleIndex);
		}else{
			m_pnlstyle.setVisibility(View.INVISIBLE);
		}
		m_textMcvRem.setText(m_curmbrem);		
	}
	
	/**
	 * A show that is still in mcvlist is only stopped and cleared, since its pages are needed for
	 * saving; any other show also has its selection hidden and is released.
	 */
	void StopCurMcv(){
		if (mcv!=null){
	    	for(int i=0;i<mcvlist.size();i++){
	    		if (mcv==mcvlist.get(i)){
	    			mcv.StopAndClear();
	    			return;
	    		}
	    	}
			HideSelectObj();
			mcv.release();
		}
	}
	boolean ShowMb(String s){
		String xmlFile = s + "/mcv.xml";
		return ShowMbMcv(xmlFile);
	}

	/**
	 * Rebuilds the current page from the chosen style file at the same page number and clears the
	 * edit flags, so no confirmation is asked again until a new edit.
	 */
	boolean ApplyMb(String mcvxml) { // 选择第N种风格的mb
		boolean ok = false;
		if (mcv!=null){
			String mbdir=McFileUtils.GetFilePath(mcvxml);
			mbdir=McFileUtils.unpather(mbdir);
			int curno=mcv.CurPageNo;
			mcv.Stop();
			m_curmbdir = mbdir;
			m_curmbxml = mcvxml;
			m_curmbrem = "";
			AddPageFromMcv(mcv, mcvxml, curno, 0, 0);
			m_IsChangedMcv = false;
			m_HasEdit = false;
			mcv.Start();
			if (curno >= 0){
				mcv.ShowPage(curno);
			}else{
				mcv.Start();
			}
			Mcv.McvPage page = mcv.GetCurPage();
			// The template origin is recorded only for shows located under the mb folder of
			// Global.mcpath.
			if (page != null && mcv.getDir().startsWith(Global.mcpath + "mb")) {
				page.frommb = mcvxml;
				page.frommbstyle = 0;
			}
			RefreshPoint();
			RefreshMbInfo();
			ok = true;
		}
		return ok;
	}
	boolean ShowMcv(String mcvxml){
		return ShowMcv(mcvxml,null);
	}

	private String lastmcvxml = "";

	/**
	 * Normal-timed pages become fixed-length pages of 15, and the show is resized to the display
	 * size. Pages from the mb folder record their template file and copy-style list. The show is
	 * then started and stored through UpdateUserMcv. Returns false when no width is set yet or the
	 * file cannot be played.
	 */
	boolean ShowMbMcv(String mcvxml) {
		boolean ok = false;
		if (m_McvWidth != 0) {
			StopCurMcv();
			lastmcvxml = mcvxml;
			mcv = Mcv.PlayMcv(mcvxml,0,0,false);
			if (mcv == null) {
				ps(Global.ss(R.string.wufabofangjiemu));
			} else {
				for(int i=0;i<mcv.PageList.size();i++)
					if (mcv.PageList.get(i).PlayTimeMode==Mcv.TPlayTimeMode.pmNormal){
						mcv.PageList.get(i).PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
						mcv.PageList.get(i).playtime=15;
					}
				if (mcv.ScreenWidth != m_showwidth || mcv.ScreenHeight != m_showheight){
					mcv.Resize(m_showwidth, m_showheight);
				}
				if (mcv.getDir().startsWith(Global.mcpath+"mb")){
					mcv.IsMb=true;
					for(int i=0;i<mcv.PageList.size();i++){
						Mcv.McvPage page=mcv.PageList.get(i);
						page.frommb=mcvxml;
						page.frommb_copystyle=mcv.copystyle;
					}
				}
				m_textMcvRem.setText(mcv.rem);
				mcv.Start();
				UpdateUserMcv();
				RefreshPoint();
				ok = true;
			}
		}
		return ok;
	}
}
