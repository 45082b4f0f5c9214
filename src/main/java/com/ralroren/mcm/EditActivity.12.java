/*
 * Edits a layered presentation document (Mcv): NewMcv builds an empty one-page document in a fresh
 * directory, and onAddObj places text, info, image or notice boxes on the current page with sizes
 * worked out from the screen dimensions. selObj records the chosen box in m_curObj and in the
 * typed fields that the font and text-list editors read. AddPageFromMcv loads another document's
 * XML and appends or overwrites pages with it, and doReset uses it to reload a page from the
 * document it came from. Zoom, scroll and corner-resize detection map between screen pixels and
 * unscaled document coordinates through the current scale and the scroll offsets of m_panelMain.
 * MainHandler passes timer ticks and message codes back onto these members.
 */
package com.ralroren.mcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.TextAni;
import com.ralroren.share.ActionSheet;
import java.text.SimpleDateFormat;
import java.util.Date;


/**
 * Holds the editing state shared by every method: the open document in mcv, the selected object
 * and its typed views, the panel views, and the zoom range that testzoom interpolates across.
 */
public class EditActivity extends Activity implements IMcSvrActivity {

    /**
     * Text given to every newly added text box as its first line; being static, it is shared by
     * all instances.
     */
    static String INIT_TXT="";
    AbsoluteLayout m_panelMain=null;
    AbsoluteLayout m_panelGlobal=null;
    View m_pnlEdit=null;
    View m_pnllayout=null;
    EditText txtFontSize=null;
    View m_pnlBorder=null;
    /**
     * Five input fields, so doOpenTxtList can show at most the first five entries of a text box's
     * txtlist.
     */
    XEditText[] m_txtlist=new XEditText[5];
    /**
     * Set by selObj before any type check, so a text box that selObj then refuses to select still
     * becomes m_curObj; CheckBeginResize measures its corner handles from this object's
     * clientRect.
     */
    private Mcv.McvObj m_curObj=null;
    private boolean m_IsChangedMcv=false;
    private int m_maxtxtno=100;
    private boolean m_IsNewPage=false;
    private int m_curMcvNo=-1;
    private int m_maximgno=0;
    private boolean m_IsNewMcv=false;
    private String m_curmbrem="";

    public boolean m_IsInImg2=false;

    private Mcv.McvTextBox m_textbox=null;
    private Mcv.McvImageBox m_imgbox=null;
    private Mcv.McvNoticeBox m_noticebox=null;

    protected String usermcvdir="";
    /**
     * ResizeMcv passes this path to ShowMcv to redisplay the document after its size changes.
     */
    private String lastmcvxml="";
    private boolean m_hasSaved=false;

    protected Mcv mcv=null;

    boolean m_IsKeepSelObj=false;
    boolean m_IsInAddImgObj=false;

    /**
     * Scratch document whose first page holds the snapshot that SaveCurPage writes and
     * RestoreCurPage reads back.
     */
    Mcv m_tmpmcv;
    /**
     * Zoom position from 0 to 1: 0 gives the min scales, 1 the max scales, and values in between
     * interpolate linearly in testzoom.
     */
    float m_fkzoom=0f;
    float m_maxscalex=1f,m_maxscaley=1f;
    float m_minscalex=1f,m_minscaley=1f;
    boolean m_InMcvZoom=false;

    /**
     * The directory name is Global.McvNameHead plus a second-resolution timestamp, so two calls
     * within the same second map to the same directory, which is deleted first. If CheckDir fails,
     * nothing else happens and the current state is left as it was.
     */
    void NewMcv()
    {
        SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd_HHmmss");
        String s1=Global.McvNameHead+df.format(new Date());
        usermcvdir=Global.mcpath+s1;
        Mcv.setUsermcvdir(usermcvdir);

        if (McFileUtils.IsExists(usermcvdir))
        {
            McFileUtils.delDir(usermcvdir);
        }
        if (McFileUtils.CheckDir(usermcvdir))
        {
            clearUserMcv();
            // usermcvdir is replaced by McFileUtils.pather's result, and "mcv.xml" is then
            // appended straight to it.
            usermcvdir=McFileUtils.pather(usermcvdir);
            String usermcvxml=usermcvdir+"mcv.xml";

            int sw=Global.m_config.ledwidth;
            int sh=Global.m_config.ledheight;
            // Falls back to 640x480 when either configured LED dimension is zero.
            if (sw==0||sh==0)
            {
                sw=640;sh=480;
            }
            // This local shadows the mcv field; it is the object handed to ShowMcv below.
            Mcv mcv=Mcv.NewMcv(sw, sh);
            if (mcv!=null)
            {
                mcv.setMcvXml(usermcvxml);
                Mcv.McvPage page=mcv.NewPage();
                page.PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
                page.playtime=15;
                m_hasSaved=false;
                m_IsNewMcv=true;

                m_IsNewPage=true;

                m_maxtxtno=100;
                m_maximgno=100;

                m_IsNewPage=true;
                m_curMcvNo=-1;
                ShowMcv(usermcvxml, mcv);
                // Cleared after ShowMcv so that building the empty document is not counted as a
                // user change.
                m_IsChangedMcv=false;
            }
        }

    }

    /**
     * Returns early when nothing is loaded or the size is unchanged; otherwise it calls UnResized
     * and then Resize on the document and redisplays it from lastmcvxml.
     */
    void ResizeMcv(int neww,int newh)
    {
        if(mcv==null) return;
        if (mcv.ScreenWidth==neww&&mcv.ScreenHeight==newh) return;
        mcv.UnResized();
        mcv.Resize(neww, newh);

        ShowMcv(lastmcvxml,mcv);
    }

    /**
     * Default font size from the screen height: 20 with no document, 12 below 128 pixels,
     * otherwise height/16, so a 480-pixel screen gives 30.
     */
    int getDefaultFontSize()
    {
        int ft=20;

        if (mcv!=null)
        {
            if (mcv.ScreenHeight<128)
            {
                ft=12;
            }else{
                ft=mcv.ScreenHeight/16;
            }
        }

        return ft;
    }


    /**
     * objtype picks the kind of box, mode picks its layout, and arg2 picks the time format for
     * info boxes. "BackColor" only opens the page colour picker with code 2001 and adds no object.
     */
    void onAddObj(String objtype,int mode,int arg2)
    {
        if(mcv==null) return;
        Mcv.McvPage page=mcv.GetCurPage();
        if (page==null) return;


        if (objtype.equals("BackColor")){
            doSelColor(page.backcolor, 2001, Global.ss(R.string.yemianbeijingse));
        }else
        {
            m_IsInImg2=false;
            HidePanel();
            int sw=mcv.ScreenWidth;
            int sh=mcv.ScreenHeight;

            int ft0=getDefaultFontSize();

            Mcv.McvObj obj=page.AddObj(objtype, null);
            if (obj!=null)
            {
                if (objtype.equals("McTextBox"))
                {
                    Mcv.McvTextBox textbox=(Mcv.McvTextBox) obj;

                    if(mode==1) //一行文字
                    {
                        // Example on 640x480 with ft0=30: w=384 and h=90, x1=(640-384)/2=128, and
                        // y1=480*0.1=48. On screens up to 128 pixels high the box is centred
                        // vertically instead.
                        int w=(int) (sw*0.6f);
                        float h=ft0*3;
                        float x1,y1;
                        if(mcv.ScreenHeight<=128){
                            x1 = (mcv.ScreenWidth - w) / 2f;
                            y1 = (mcv.ScreenHeight - h) / 2f;
                        } else {
                            x1 = (mcv.ScreenWidth - w) / 2f;
                            y1 = (int) (mcv.ScreenHeight * 0.1f);
                        }
                        textbox.Resize(x1,y1,w,h);
                        textbox.AddTxt(INIT_TXT);
                        textbox.setFontSize(ft0, true, true);

                        textbox.Start(0);
                    }
                    if(mode==2){//多行文字
                        // Fixed at (16,16), sized to 80% width and 60% height, which on 640x480
                        // gives 512x288.
                        textbox.Resize(16, 16, (int) (sw * 0.8f), (int) (sh * 0.6f));
                        textbox.setFontSize(ft0, true, true);
                        textbox.AddTxt(INIT_TXT);
                        textbox.AddTxt(Global.ss(R.string.kyydxwzzdfyxs));
                        textbox.editmode="multline";
                        textbox.animode=TextAni.AniMode.aniTxtNull;
                        textbox.isTxtPageUp=true;

                        textbox.drawmode=0;
                        textbox.backmode=2;
                        textbox.setBackColor(Color.rgb(100,160,200));
                        textbox.fontcolor=0xffffffff;

                        textbox.Start(0);
                    }
                }
                if (objtype.equals("McInfoBox"))
                {
                    Mcv.McvTextBox textbox=(Mcv.McvTextBox) obj;
                    // Width is 40% of the screen (256 on 640 pixels), except for format 3, which
                    // fixes it at 500. Height is ft0*2.5, so 75 when ft0 is 30. Modes other than 1
                    // leave infotype and infomask as AddObj set them.
                    float w=sw*0.4f;
                    if (mode==1)//time
                    {
                        textbox.infotype="time";
                        switch (arg2) {
                            case 1:
                                textbox.infomask="[hour]:[min]:[sec]";
                                break;
                            case 2:
                                textbox.infomask=Global.ss(R.string.yearnmonthydayr);
                                break;
                            case 3:
                                textbox.infomask=Global.ss(R.string.yearnmonthydayrhourminsec);
                                w=500;
                                break;
                            case 4:
                                textbox.infomask="[week]";
                                break;
                            default:
                                break;
                        }
                    }
                    textbox.Resize(16, 16, w, ft0*2.5f);
                    textbox.setFontSize(ft0,true,true);
                    textbox.Start(0);

                }
                if (objtype.equals("McImageBox"))
                {
                    Mcv.McvImageBox imagebox=(Mcv.McvImageBox) obj;
                    // The "enable" mark is required by selObj before it selects an image box.
                    imagebox.editmode="enable;list,";
                    if(mode==1){
                        imagebox.Resize(8,16,mcv.ScreenWidth*0.5f,mcv.ScreenHeight*0.5f);
                        imagebox.Start(0);
                    }
                    if(mode==2){
                        imagebox.Resize(0, 0, mcv.ScreenWidth, mcv.ScreenHeight);
                        imagebox.Start(0);
                    }
                    // Both flags are set before DoAddPic is called, so they are already in place
                    // while the picture is being chosen.
                    m_IsKeepSelObj=true;
                    m_IsInAddImgObj=true;
                    DoAddPic();
                }
                if (objtype.equals("McNoticeBox"))
                {
                    Mcv.McvNoticeBox noticebox=(Mcv.McvNoticeBox) obj;
                    // Fits a 16:9 box at 80% of the width. On 640x480 that gives w=512, h=288 and
                    // y=(480-288)*0.3=57.6. On 1920x200 the height 864 is too tall, so h=184 and
                    // w=184*16/9≈327.
                    float w=(mcv.ScreenWidth*0.8f);
                    float h=w/16*9;
                    if (h>(float)mcv.ScreenHeight)
                    {
                        h=mcv.ScreenHeight-16;
                        w=(h*16)/9;
                        if (w>(float)mcv.ScreenWidth)
                        {
                            w=mcv.ScreenWidth;
                        }
                    }
                    noticebox.Resize(8, (mcv.ScreenHeight-h)*0.3f, w, h);
                    noticebox.Start(0);
                    m_IsKeepSelObj=true;
                    DoAddNotice(Mcv.TSrcType.src_video);
                }

                // Runs for every added type: marks the document changed, selects the new object
                // and shows the layout tool panel. A notice box then opens straight into its
                // editor.
                m_IsChangedMcv=true;
                selObj(obj);
                ShowPnlTool(m_pnllayout);

                if (objtype.equals("McNoticeBox")){
                    doEditObj(obj);
                }
            }
        }



    }

    /**
     * A null argument clears the selection. Text boxes fill m_textbox and image boxes fill
     * m_imgbox, and only image boxes clear m_noticebox. For any other type, only m_curObj changes.
     */
    void selObj(Mcv.McvObj obj)
    {
        if (obj==null)
        {
            HideSelectObj();
            return;
        }
        m_curObj=obj;
        if (obj.objtype.equals("McTextBox"))
        {
            Mcv.McvTextBox textbox=(Mcv.McvTextBox) obj;
            // text boxes without a source or marked as disabled are not selectable
            if (textbox.getCurSrc()==null||textbox.editmode.indexOf("disable")>=0) return;
            m_textbox=textbox;
            mcv.setSelectObj(obj);
        }
        if (obj.objtype.equals("McImageBox"))
        {
            Mcv.McvImageBox imgbox=(Mcv.McvImageBox) obj;
            // An image box is selected only if its editmode contains "enable", as onAddObj sets
            // for new image boxes.
            if (obj.editmode.indexOf("enable")>=0)
            {
                m_imgbox=imgbox;
                m_noticebox=null;
                mcv.setSelectObj(obj);
            }
        }
    }

    /**
     * Creates the scratch document with one page on first use, then overwrites that page from
     * curpage with copy mode 1. RestoreCurPage copies it back with mode 2 and does nothing if no
     * snapshot exists.
     */
    void SaveCurPage(Mcv.McvPage curpage)
    {
        if(curpage==null) return;

        if (m_tmpmcv==null) m_tmpmcv=new Mcv();
        if (m_tmpmcv.GetPageCount()==0)
        {
            m_tmpmcv.NewPage();
        }
        m_tmpmcv.PageList.get(0).CopyFrom(curpage, 1);
    }

    void RestoreCurPage(Mcv.McvPage curpage)
    {
        if(curpage==null||m_tmpmcv==null||m_tmpmcv.GetPageCount()==0) return;
        Mcv.McvPage page=m_tmpmcv.PageList.get(0);
        curpage.CopyFrom(page, 2);
    }

    /**
     * Returns true only when the field held a number that was applied. An empty field is refilled
     * with the box's current size, and text that does not parse is ignored, both returning false.
     */
    boolean doSetFontSize()
    {
        if (m_textbox==null) return false;

        boolean fontresized=false;
        try
        {
            String s1=txtFontSize.getText().toString().trim();
            if (s1.length()==0)
            {
                txtFontSize.setText(Integer.toString((int)m_textbox.fontsize));
            }else
            {
                int ft = Integer.parseInt(s1);
                setFontSize(ft,true);
                fontresized=true;
            }
        }catch (Exception e) {
        }
        return fontresized;
    }


    /**
     * Clamps the size to 6..400, so 3 becomes 6 and 500 becomes 400, and writes the clamped value
     * back into txtFontSize. The whole document is refreshed only while it is paused.
     */
    void setFontSize(int size,boolean isAutoRefresh)
    {
        if (m_textbox==null) return;
        float fontsize=size;
        if (fontsize<6) fontsize=6;
        if (fontsize>400) fontsize=400;
        m_textbox.setFontSize(fontsize,true,isAutoRefresh);
        txtFontSize.setTag(1);
        txtFontSize.setText(Integer.toString((int)fontsize));

        if (isAutoRefresh)
        {
            m_textbox.Refresh();
            if (mcv.IsPause())
            {
                mcv.Refresh();
            }
        }
    }

    /**
     * A play time of 0 is raised to 5. All five fields are emptied first, so a box with 2 entries
     * shows no text left over from a previous box. A box with 7 entries shows only the first 5.
     */
    void doOpenTxtList()
    {
        if (m_textbox==null) return;
        HidePanel(false);
        Mcv.McvTextBox textbox=m_textbox;
        if (textbox.playtime==0) textbox.playtime=5;

        ShowPanel(pnl.TXTLIST);

        for (int i = 0; i < m_txtlist.length; i++) {
            m_txtlist[i].setText("");
        }
        int count=textbox.txtlist.size();
        if (count>m_txtlist.length) count=m_txtlist.length;
        for (int i = 0; i < count; i++) {
            m_txtlist[i].setText(textbox.txtlist.get(i).txt);
        }

        m_txtlist[0].requestFocus();
        ShowKeyboard(m_txtlist[0]);
    }


    /**
     * Appends every page of the XML document to the end of mcv.
     */
    boolean AddPageFromMcv(Mcv mcv,String mcvxml)
    {
        return AddPageFromMcv(mcv, mcvxml, -1, 0, 0);
    }

    /**
     * True when the path lies under the "mb/" folder of Global.mcpath.
     */
    boolean IsMbMcv(String mcvxml)
    {
        String s=Global.mcpath+"mb/";
        return mcvxml.startsWith(s);
    }
    /**
     * This mcv parameter shadows the field. The loaded document is scaled to the target's screen
     * size and its resource paths are rebased onto its own directory. Each copied page records its
     * source path and page number and gets a 15-second play time.
     */
    boolean AddPageFromMcv(Mcv mcv,String mcvxml,int replaceBegin,int replaceCount,int fromBegin)
    {
        if (mcv==null) return false;
        HideSelectObj();HideSelObjMult();
        mcv.Stop();

        Mcv mcv1=Mcv.LoadMcvFromXml(mcvxml,mcv);
        if (mcv1==null) return false;
        if ((mcv1.ScreenWidth!=mcv.ScreenWidth)||(mcv1.ScreenHeight!=mcv.ScreenHeight))
        {
            mcv1.Resize(mcv.ScreenWidth, mcv.ScreenHeight);
        }
        mcv1.ChangeResPath(mcv1.getDir());

        m_curmbrem=mcv1.rem;

        if(replaceBegin>=0){
            // A count of 0 means all source pages. Example: replaceBegin=2, replaceCount=1,
            // fromBegin=3 puts source page 3 in place of target page 2. Target indexes past the
            // end are appended instead, and the loop stops when the source runs out.
            if(replaceCount==0) replaceCount=mcv1.PageList.size();
            for (int i = 0; i < replaceCount; i++) {
                if((i+fromBegin)>=mcv1.PageList.size()) break;
                Mcv.McvPage p2=mcv1.PageList.get(i+fromBegin);
                p2.frommcv=mcvxml;
                p2.frompage=i+fromBegin;
                p2.frommb_copystyle=mcv1.copystyle;
                p2.PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
                p2.playtime=15;
                if ((i+replaceBegin)<mcv.PageList.size())
                {
                    Mcv.McvPage p1=mcv.PageList.get(i+replaceBegin);
                    // A replaced page that came from a document outside "mb/" keeps its origin
                    // when Global.m_IsEditAll is set, and it is not stopped or released. Otherwise
                    // the old page is stopped and released before it is overwritten.
                    if ((p1.frommcv.length()>0)&&(!IsMbMcv(p1.frommcv)))
                    {
                        if(Global.m_IsEditAll)
                        {
                            p2.frommcv=p1.frommcv;
                            p2.frompage=p1.frompage;
                        }
                    }else
                    {
                        p1.Stop();
                        p1.release();
                    }
                    mcv.PageList.set(i+replaceBegin, p2);
                }else
                    mcv.PageList.add(p2);
            }
        }else
        {
            // With replaceBegin below 0, every source page from fromBegin onward is appended.
            for (int i = fromBegin; i < mcv1.PageList.size(); i++) {
                Mcv.McvPage p2=mcv1.PageList.get(i);
                p2.frommcv=mcvxml;
                p2.frompage=i;
                p2.frommb_copystyle=mcv1.copystyle;
                p2.PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
                p2.playtime=15;
                mcv.PageList.add(p2);
            }
        }
        return true;
    }



    @SuppressLint("NewApi")
    void test()
    {

        testzoom(0.05f);

    }

    /**
     * Offers two actions: the first item maps to command 1 (restore the page) and the second to
     * command 2 (clear it). Closing with cancel calls neither.
     */
    void showReset()
    {
        if (mcv==null) return;
        Mcv.McvPage page=mcv.GetCurPage();
        if (page==null) return;

        ActionSheet menuView = new ActionSheet(this);
        menuView.setButtonColor(Color.BLUE,Color.WHITE);
        menuView.setButtonBackground(getResources().getDrawable(R.drawable.button1));
        menuView.setCancelButtonTitle(Global.getResString("quxiao"));
        menuView.addItems(Global.getResString("huidaochushihuamian"),Global.getResString("qingkonghuamian"));
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                int cmd=0;
                switch (itemPosition)
                {
                    case 0:cmd=1;break;
                    case 1:cmd=2;break;
                }
                doReset(cmd);
            }
        });
        menuView.showMenu();


    }

    /**
     * Command 2 always clears the page. Otherwise the page is reloaded only if it records a source
     * path that still exists and a non-negative source page; if not, it is cleared.
     */
    void doReset(int cmd)
    {
        if (cmd==3) return;
        if (mcv==null) return;
        if(cmd==2)
        {
            ClearPage();
            return;
        }
        Mcv.McvPage page=mcv.GetCurPage();
        if (page==null) return;
        HideSelectObj();HideSelObjMult();
        int pageno=mcv.CurPageNo;

        boolean isclear=false;
        if ((page.frommcv != null)&&(IsMbMcv(page.frommcv)))
        {
        }

        if ((!isclear)&&(page.frommcv!=null)&&(page.frommcv.length()!=0)&&(page.frompage>=0)
                &&McFileUtils.IsExists(page.frommcv))
        {
            mcv.Pause();
            // Overwrites only the current page number with the recorded source page, then restarts
            // playback on that same page.
            AddPageFromMcv(mcv, page.frommcv, pageno, 1, page.frompage);
            mcv.Start(0);
            mcv.ShowPage(pageno);
        }else
        {
            ClearPage();
        }
    }



    /**
     * Does nothing when min and max scales match on both axes. Example: min 1, max 3, m_fkzoom 0.5
     * plus dk 0.05 gives 0.55, so the scale is 1+2*0.55=2.1. m_fkzoom is clamped to 0..1 first.
     */
    void testzoom(float dk)
    {
        if((mcv==null)) return;
        if (m_minscalex==m_maxscalex&&m_minscaley==m_maxscaley) return;

        if(!m_InMcvZoom) m_InMcvZoom=true;
        m_fkzoom+=dk;
        if (m_fkzoom>1f) m_fkzoom=1f;
        if (m_fkzoom<0f) m_fkzoom=0f;
        float scalex=m_minscalex+(m_maxscalex-m_minscalex)*m_fkzoom;
        float scaley=m_minscaley+(m_maxscaley-m_minscaley)*m_fkzoom;

        setMcvScale(scalex, scaley);
    }

    /**
     * Doubles the drag deltas and drops movement on an axis where the main panel is smaller than
     * the edit area. A step is also refused if it would push the panel's near edge more than 64
     * pixels inside the area, or its far edge more than 64 pixels short of the area's far side.
     * All three panels scroll by the same amount so they stay aligned.
     */
    void testmove(int dx,int dy)
    {
        int i=dx*2;
        int i1=dy*2;
        int mx=-m_panelMain.getScrollX();
        int my=-m_panelMain.getScrollY();
        System.out.println("top="+my);
        int sw=m_pnlEdit.getWidth();
        int sh=m_pnlEdit.getHeight();
        int mh=m_panelMain.getHeight();
        int mw=m_panelMain.getWidth();
        if (mh<sh) {i1=0;}
        if (mw<sw) {i=0;}
        int bw=64;
        if (((mx+i+m_panelMain.getLeft())>bw)||((mx+i+m_panelMain.getLeft()+mw)<(sw-bw))) {i=0;}
        if (((my+i1+m_panelMain.getTop())>bw)||((my+i1+m_panelMain.getTop()+mh)<(sh-bw))) {i1=0;}

        m_panelMain.scrollBy(-i, -i1);
        m_panelGlobal.scrollBy(-i, -i1);
        m_pnlBorder.scrollBy(-i, -i1);
    }





    /**
     * Acts only when the scale changes. The layout is resized to the screen size times the scale
     * (640 at 1.5 gives 960) before the document itself is rescaled.
     */
    void setMcvScale(float sx,float sy)
    {
        if(mcv==null) return;
        float sx0=mcv.getScaleX();
        float sy0=mcv.getScaleY();

        if(sx!=sx0||sy!=sy0)
        {
            int showwidth=(int) (mcv.ScreenWidth*sx);
            int showheight=(int) (mcv.ScreenHeight*sy);
            ChangeMainLayout(showwidth, showheight);

            mcv.setScale(sx, sy);
        }
    }

    /**
     * True when a document is loaded and its zoom range is non-empty on at least one axis.
     */
    boolean isMcvZoom()
    {
        if(mcv==null) return false;
        if (m_minscalex==m_maxscalex&&m_minscaley==m_maxscaley) return false;
        return true;
    }


    /**
     * Inclusive box test: with rx=10, a horizontal gap of 10 counts as near but 11 does not.
     */
    boolean IsNearPoint(int x1,int y1,int x2,int y2,int rx,int ry)
    {
        if ((x1-x2)>=-rx && (x1-x2)<=rx && (y1-y2)>=-ry && (y1-y2)<=ry) return true;
        return false;
    }


    int m_resizestate;
    /**
     * Converts the touch point into document coordinates by adding the scroll offset and dividing
     * by the scale. The 40-pixel screen handle radius becomes 40/scale document pixels, 20 at
     * scale 2.
     */
    boolean CheckBeginResize(int x,int y)
    {
        if(mcv==null) return false;
        y=y+m_panelMain.getScrollY();
        x=x+m_panelMain.getScrollX();
        x=(int) (x/mcv.getScaleX());
        y=(int) (y/mcv.getScaleY());

        // Reset before the null check, so any path that returns false after this point leaves it
        // at 0.
        m_resizestate=0;
        if(m_curObj==null) return false;

        int x1=m_curObj.clientRect.left;
        int y1=m_curObj.clientRect.top;
        int x2=m_curObj.clientRect.right;
        int y2=m_curObj.clientRect.bottom;
        int rx=(int) ((float)40/(float)mcv.getScaleX());
        int ry=(int) ((float)40/(float)mcv.getScaleY());
        // Corners are tried bottom-right (4), bottom-left (3), top-right (2), then top-left (1).
        // On an object small enough for handles to overlap, the first match in this order wins.
        if (IsNearPoint(x, y, x2, y2, rx, ry)) {
            m_resizestate=4;
        }else
            if (IsNearPoint(x, y, x1, y2, rx, ry)) {
                m_resizestate=3;
            }else
                if (IsNearPoint(x, y, x2, y1, rx, ry)) {
                    m_resizestate=2;
                }else
                    if (IsNearPoint(x, y, x1, y1, rx, ry)) {
                        m_resizestate=1;
                    }else
                    {
                        return false;
                    }

        System.out.println("begin resize --> "+m_resizestate);
        return true;
    }

    /**
     * Always returns null.
     */
    @Override
    public Mcv.TDgnInfo getDgnInfo() {
        return null;
    }

    class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 2001: timer tick
            if (msg.what==2001) onTimer();
            switch (msg.what) {
                case 101:
                {
                    String mess=msg.getData().getString("mess");
                    ps(mess);
                    break;
                }
                case 301:
                {
                    // clear the bitmap pool and restart playback
                    if(mcv==null) break;
                    Mcv.getBmpPool().Clear();
                    mcv.Stop();
                    mcv.Start();
                    ps(Global.ss(R.string.fxyyczxqdbf));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Plain data holder. The hint colours default to opaque black background and opaque white text
     * in ARGB.
     */
    static class TMbInfo
    {
        String hint;
        String name;
        int order;
        int hinttype=0;
        int hintbackcolor=0xff000000;
        int hintfontcolor=0xffffffff;
        int hide=0;
    }

    /**
     * Plain data holder whose btnindex defaults to -1.
     */
    static class TMbType
    {
        String dir;
        String title;
        int hide=0;
        int btnindex=-1;
        int action=0;
    }

    /**
     * Panel identifiers passed to ShowPanel; doOpenTxtList opens TXTLIST.
     */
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
        INPUT
    }

}
