package com.ralroren.mcmlib;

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

/**
 * 模板编辑窗体
 */
public class EditActivity extends BaseActivity implements IMcSvrActivity {

    /**
     * NULL means no edit panel is open. A touch-down checks this before dropping the selection.
     */
    enum pnl {
        NULL, MB, TXT, TXTLIST, TXTGROUP, TXTMULT, IMG1, IMG2, NOTE, MUSIC, PAGESET, NEWPAGE, INPUT, VIDEO
    }

    private ViewGroup m_panel2 = null;

    View m_pnlEdit = null;
    XPoint m_xpoint = null;
    View m_btnPrevPage = null;
    View m_btnNextPage = null;
    TextView m_textMcvRem = null;
    View m_pnlBorder = null;
    View m_pnlstyle = null; // 选择模板风格
    /**
     * The button count caps how many styles RefreshStyle collects.
     */
    Button[] m_radiolist = new Button[5];

    boolean InitPanel() {
        m_pnlEdit = this.findViewById(R.id.pnlEdit);

        m_pnlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the selection only while the secondary panel is not visible.
                if (m_panel2.getVisibility() != View.VISIBLE) {
                    HideSelectObj();
                }
            }
        });

        m_pnlBorder = this.findViewById(R.id.pnlBorder);

        m_pnlstyle = this.findViewById(R.id.pnl_style);
        m_radiolist[0] = (Button) this.findViewById(R.id.radio1);
        m_radiolist[1] = (Button) this.findViewById(R.id.radio2);
        m_radiolist[2] = (Button) this.findViewById(R.id.radio3);
        m_radiolist[3] = (Button) this.findViewById(R.id.radio4);
        m_radiolist[4] = (Button) this.findViewById(R.id.radio5);

        onRadioClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tags 0..4 are set in the loop below, and each index is also the position in
                // m_stylelist.
                final int idx = (Integer) v.getTag();
                Mcv.McvPage pageCur = mcv.GetCurPage();
                // The marker is "idx;", for example "2;" for the third button. With five buttons
                // the index is one digit. Confirmation is asked only when the page was edited, the
                // page has markers, and this style's marker is not among them.
                String copystyle = String.format("%d;", idx);// 是否将模板样式复制到当前页面的标记
                if (isCurPageEdit() && pageCur.frommb_copystyle.length() > 0
                        && pageCur.frommb_copystyle.indexOf(copystyle) < 0) {
                    new AlertDialog.Builder(EditActivity.this)
                            .setMessage(Global.ss(R.string.hdqnzqxgdnrsfjx))
                            .setPositiveButton(Global.ss(R.string.queren),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog, final int which) {
                                            ShowMcvStyle(idx);
                                        }
                                    }).setNegativeButton(Global.ss(R.string.quxiao),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog, final int which) {

                                        }
                                    }).show();
                } else {
                    ShowMcvStyle(idx);
                }
            }
        };
        for (int i = 0; i < m_radiolist.length; i++) {
            m_radiolist[i].setTag(i);
            m_radiolist[i].setOnClickListener(onRadioClick);
        }

        m_pnlEdit.setOnTouchListener(new View.OnTouchListener() {
            // 点击后的启动移动判断
            private long m_movetick = 0; // 上次移动的tick
            private int mouseX = 0, mouseY = 0; // 上次鼠标位置
            private int downX = 0, downY = 0;// 按下的位置
            private long downTick = 0;// 按下的tick

            private float m_touchlen = -1; // 当前交点距离
            private float m_touchlenX = -1; // 当前交点X距离
            private float m_touchlenY = -1; // 当前交点Y距离

            private boolean m_intouch2 = false;// 是否触发了多点触控

            @Override
            public boolean onTouch(final View v, final MotionEvent ev) {

                final int cnt = ev.getPointerCount();// 显示触点总数
                // The previous position, tick and pinch distance are copied before being
                // overwritten, so MOVE can work from the previous event.
                long movetick = m_movetick;
                int mouseX0 = mouseX, mouseY0 = mouseY;
                float oldtouchlen = m_touchlen;// 上次交点距
                // 当前点
                mouseX = (int) ev.getX();
                mouseY = (int) ev.getY();
                m_movetick = new Date().getTime();
                float x2 = 0;
                float y2 = 0;
                if (cnt == 2) {
                    m_intouch2 = true;
                    // 双指放大缩小时，判断距离变化
                    x2 = ev.getX(1);
                    y2 = ev.getY(1);
                    // This is the distance between the first two pointers. For example, (0,0) and
                    // (30,40) give 50. mouseX and mouseY are truncated to int while x2 and y2 stay
                    // float.
                    m_touchlen = (float) Math.sqrt((x2 - mouseX) * (x2 - mouseX) + (y2 - mouseY)
                            * (y2 - mouseY));
                    m_touchlenX = Math.abs(x2 - mouseX);
                    m_touchlenY = Math.abs(y2 - mouseY);
                } else {
                    // -1 means there is no pinch distance, so the first two-finger MOVE after this
                    // only records a distance and does not zoom.
                    m_touchlen = -1;
                }
                // getAction() is compared without masking, so a second pointer's down or up event
                // carries index bits and matches no case. Such events fall through and return
                // false.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        if (cnt == 1) {
                            m_isMoved = false;
                            m_intouch2 = false;// 新的按下，所有触控都无效
                            downX = mouseX;
                            downY = mouseY;
                            downTick = new Date().getTime();
                            // In edit mode a new touch drops the current selection when no panel
                            // is open, and hides every selection marker.
                            if (Global.m_IsEditAll) {
                                if (m_curPanel == pnl.NULL && m_curObj != null) {
                                    HideSelectObj();
                                }
                                if (mcv != null) {
                                    mcv.HideSelObjAll();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:// 移动
                        // A previous position of (0,0) is the listener's initial state, so the
                        // first MOVE is skipped. A touch exactly at the origin is skipped the same
                        // way.
                        if (mouseX0 != 0 || mouseY0 != 0) {
                            if (cnt == 2) {
                                // 判断缩放
                                m_intouch2 = true;
                                if (oldtouchlen != -1) {// 新按下不知交点距有多少
                                    float len2 = m_touchlen - oldtouchlen;// 距离变化
                                    float lenX = m_touchlenX;
                                    float lenY = m_touchlenY;
                                    // When both pointer gaps are under 10 pixels the move is
                                    // ignored.
                                    if (lenX < 10 && lenY < 10) {
                                        break;// 距离太近，不处理
                                    }
                                    // A gap more than twice the other limits scaling to one axis.
                                    // For example, lenX 100 and lenY 40 give isH true and isV
                                    // false. Otherwise both axes scale.
                                    boolean isH = true, isV = true;
                                    if (lenX > lenY * 2) {
                                        isV = false;
                                    } else if (lenY > lenX * 2) {
                                        isH = false;
                                    }
                                    m_isMoved = true;

                                    if (Global.m_IsEditAll) {// 编辑状态
                                        if (isMcvZoom()) {
                                            // 触点落在当前对象上
                                            if (m_curObj != null
                                                    && mcv != null
                                                    && (mcv.FindObjAt(point2mcvX(mouseX),
                                                    point2mcvY(mouseY)) == m_curObj || mcv
                                                    .FindObjAt(point2mcvX(x2),
                                                            point2mcvY(y2)) == m_curObj)) {
                                                onActionZoom(len2, m_movetick - movetick, isH, isV);
                                                return true;
                                            }
                                            // 编辑对象缩放
                                            onActionZoom_Edit(len2, m_movetick - movetick, isH, isV);
                                            // 动态模板继续播放
                                            if (mcv != null
                                                    && mcv.m_IsPause) {
                                                mcv.Resume();
                                            }
                                        } else {
                                            onActionZoom(len2, m_movetick - movetick, isH, isV);

                                            onActionZoom_Edit(len2, m_movetick - movetick, isH, isV);
                                            // 动态模板继续播放
                                            if (mcv != null
                                                    && mcv.m_IsPause) {
                                                mcv.Resume();
                                            }

                                        }
                                    }
                                }
                            }

                            // A single finger drags only if this gesture never had two fingers, so
                            // lifting one finger after a pinch does not move anything.
                            if (cnt == 1 && !m_intouch2) {// 多指缩放时不应该移动
                                if (Global.m_IsEditAll) {
                                    onActionMove_Edit(mouseX0, mouseY0, mouseX, mouseY, m_movetick
                                            - movetick);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 抬起
                        if (m_InMcvZoom) {
                            m_InMcvZoom = false;
                            if (mcv != null) {
                                mcv.onZoomed();
                            }
                        }
                        // The hold time is measured from the last single-finger DOWN to this UP,
                        // in wall-clock milliseconds.
                        if (cnt == 1 && !m_intouch2) {// 多指缩放时不应该移动
                            m_resizestate = 0;
                            long ticks = new Date().getTime() - downTick;
                            onActionUP_Edit(downX, downY, mouseX, mouseY, ticks);
                        }
                        // Cleared on every UP so the next gesture starts without pinch state.
                        m_intouch2 = false;// 放完手后，不再影响
                        break;
                }
                // Returning false lets the view's own handling run, which keeps the click listener
                // on pnlEdit working.
                return false;
            }

        });

        return true;
    }

    /**
     * The image path is resolved into mcvdir. If the bitmap pool holds that bitmap, it is written
     * to the destination. The destination is returned either way.
     */
    String redirImg(final String imgFile, String mcvdir) {
        String dest = McFileUtils.getMediaFile(imgFile, mcvdir);
        Bitmap bmp = Mcv.getBmpPool().GetBmp(dest);// 如果有pool，从pool存一次
        if (bmp != null) {
            BmpUtils.saveBitmap(bmp, dest);
        }
        return dest;
    }

    void saveShot() {
        if (mcv != null) {
            String dest = this.usermcvdir + "/icon.jpg";
            int w = mcv.ScreenWidth;
            int h = mcv.ScreenHeight;
            // Example thumbnail sizes: 1920x1080 is divided by 8 to 240x135, 1280x720 by 4 to
            // 320x180, and 800x480 by 2 to 400x240. Screens of 256x256 or less are kept as they
            // are.
            if (w > 1600 || h > 1200) {
                w /= 8;
                h /= 8;
            } else if (w > 1024 || h > 600) {
                w /= 4;
                h /= 4;
            } else if (w > 256 || h > 256) {
                w /= 2;
                h /= 2;
            }
            mcv.SaveShot(dest, w, h);
        }
    }

    void doSaveAs() {
        if (mcv != null) {
            String name = mcv.Name;
            if (name == null || name.length() == 0) {
                name = mcv.getDefName();
            }
            showInputBox(name, Global.ss(R.string.gjmqgmz), 105);
        }
    }

    void doSave() {
        doSave(true);
    }

    void doSave(boolean toUpload) {
        if (mcv != null) {
            mcv.Pause();
        }
        Mcv mcvSave = SaveMcv();
        if (mcvSave == null) {
            return;
        }
        // The upload's standard size is taken from the edited mcv only in edit-all mode.
        if (Global.m_IsEditAll) {
            UploadActivity.MCV_STDWIDTH = mcv.ScreenWidth;
            UploadActivity.MCV_STDHEIGHT = mcv.ScreenHeight;
        }
        if (toUpload) {
            Intent it = new Intent(this, UploadActivity.class);

            String mcvDir = usermcvdir;
            // The save has already happened here, so an empty directory only skips the upload
            // screen.
            if (mcvDir.length() == 0) {
                return;
            }

            // The page-count message is shown only for more than one page.
            String mess = mcvSave.PageList.size() > 1 ? String.format(
                    Global.ss(R.string.ndjmydynrtmjllbc), mcvSave.PageList.size()) : "";
            it.putExtra("mcv", mcvDir);
            it.putExtra("name", mcv.Name);
            it.putExtra("mess", mess);

            this.startActivity(it);
            isNeedRestart = 2;
        }
    }

    /**
     * 根据设定，保存模板
     */
    Mcv SaveMcv() {
        // The changed flag is cleared before any check, so it is also cleared when the save
        // returns null early.
        m_IsChangedMcv = false;
        if (mcvlist.size() == 0) {
            return null;
        }
        if (!McFileUtils.CheckDir(usermcvdir)) {
            return null;
        }
        String mcvdir = usermcvdir;
        if (m_xpoint.getPointCount() > 1) {
            m_xpoint.getPosition();
        }
        saveShot();
        Mcv mcv = new Mcv();
        mcv.ScreenWidth = this.mcv.ScreenWidth;
        mcv.ScreenHeight = this.mcv.ScreenHeight;
        mcv.Name = this.mcv.Name;
        if (mcv.Name.length() > 40) {
            mcv.Name = mcv.Name.substring(0, 40);
        }
        Mcv.TPlayParam params = Mcv.getParams();
        mcv.SetParams(params.mainContext, params.mcsvr, params.mainLayout, params.globalLayout, usermcvdir,
                params.fontDir, 0, params.mcnetMgr);

        // The merged Mcv reuses the page objects from mcvlist, so they are renamed in place as
        // Page1..PageN in list order. For example, two mcvs with 2 and 3 pages give Page1 to
        // Page5.
        mcv.PageList = new ArrayList<Mcv.McvPage>();

        int n = 0;
        for (int i = 0; i < mcvlist.size(); i++) {
            Mcv mcv1 = mcvlist.get(i);
            if (mcv1.PageList.size() == 0) {
                continue;// 没有页面的模板不保存
            }
            for (int j = 0; j < mcv1.PageList.size(); j++) {
                Mcv.McvPage page = mcv1.PageList.get(j);
                page.Name = String.format("Page%d", ++n);
                for (int k = 0; k < page.objlist.size(); k++) {
                    if (page.objlist.get(k).objtype.equals("McTextBox")) {
                        Mcv.McvTextBox tb = (Mcv.McvTextBox) page.objlist.get(k);
                        // Only horizontally moving text in drawmode 0 whose widest text is under
                        // 4096 is switched to drawmode 1. Each text image outside mcvdir gets a
                        // new name t_N.dat, with N starting at 101 because m_maxtxtno is
                        // pre-incremented.
                        if (tb.IsAniMoveX() && tb.drawmode == 0 && tb.getMaxTextWidth() < 4096) {
                            for (int t = 0; t < tb.txtlist.size(); t++) {
                                Mcv.McvSrcText txt = tb.txtlist.get(t);
                                if (!txt.img.startsWith(mcvdir)) {
                                    // mcvdir is concatenated without a separator, so usermcvdir
                                    // must already end with one. The same holds for the mcv.xml
                                    // path below.
                                    String img = mcvdir
                                            + String.format("t_%d.dat", ++m_maxtxtno);
                                    txt.img = img;
                                }
                            }
                            tb.setdrawmode1();
                            tb.refreshTxtImg(true);
                        }
                    }
                    Mcv.McvObj obj = page.objlist.get(k);

                    // An object with no sources has images redirected only when it is a clock box.
                    // Its four images are moved into the mcv's directory.
                    if (obj.getSrcCount() == 0) {
                        if (obj.objtype.equals("McClockBox")) {
                            Mcv.McvClockBox po = (Mcv.McvClockBox) obj;
                            po.imgback = redirImg(po.imgback, mcv1.getDir());
                            po.imghour = redirImg(po.imghour, mcv1.getDir());
                            po.imgmin = redirImg(po.imgmin, mcv1.getDir());
                            po.imgsec = redirImg(po.imgsec, mcv1.getDir());
                        }
                    } else {
                        int cnt = obj.getSrcCount();
                        String imgOld;
                        for (int p = 0; p < cnt; p++) {
                            Mcv.McvSrc src = obj.getSrcItem(p);
                            if (src == null) {
                                continue;
                            }
                            // For composite sources only sub-items of type src_img are redirected.
                            // A leaf source is redirected whatever its type.
                            if (src.getSubCount() > 0) {
                                for (int k1 = 0; k1 < src.getSubCount(); k1++) {
                                    Mcv.McvSrc srcI = src.getSubItem(k1);
                                    if (srcI.getSrcType() == Mcv.TSrcType.src_img) {
                                        imgOld = srcI.getSrcFile();
                                        imgOld = redirImg(imgOld, mcv1.getDir());
                                        srcI.setSrcFile(imgOld);
                                    }
                                }
                            } else {
                                imgOld = src.getSrcFile();
                                imgOld = redirImg(imgOld, mcv1.getDir());
                                src.setSrcFile(imgOld);
                            }
                        }

                        if (obj.ani != null) {
                            for (int p = 0; p < obj.ani.getFrameCount(); p++) {
                                String frameImg = obj.ani.getFrame(p).imgfile;
                                obj.ani.getFrame(p).imgfile = redirImg(frameImg, mcv1.getDir());
                            }
                        }
                    }
                }
                mcv.PageList.add(page);
            }
        }

        // If the xml write fails, null is returned and m_hasSaved and the page edit flag stay as
        // they were.
        if (!mcv.Save(usermcvdir + "mcv.xml", true)) {
            return null;
        }
        m_hasSaved = true;
        setCurPageEdit(false);
        return mcv;
    }

    private Mcv.McvObj m_curObj = null;// 当前有效的对象
    private boolean m_IsChangedMcv = false;// 已改动模板
    protected Mcv mcv = null; // 需要处理的mcv
    /**
     * Counter for t_N.dat names. It only grows while this activity lives.
     */
    private int m_maxtxtno = 100;
    protected List<Mcv> mcvlist = new ArrayList<Mcv>();// 临时用McvList
    protected String usermcvdir = "";// 用户目录下已保存过的mcv目录
    /**
     * When set, the next UpdateUserMcv appends instead of replacing.
     */
    private boolean m_IsNewPage = false; // 增加页，让mcvlist也同时增加，并对应上当前page
    /**
     * -1 means no mcv in mcvlist is current.
     */
    private int m_curMcvNo = -1;// 当前mcv在mcvlist中的位置

    /**
     * 重置上次的模板记录
     */
    void readParam() {
        m_lastmb = "";
    }

    private String m_lastmb = "";

    private pnl m_curPanel = pnl.NULL;

    int isNeedRestart = 0;

    private int m_mouseX = 0;
    private int m_mouseY = 0;
    private int m_downX = 0;
    private int m_downY = 0;
    private long m_downTick = 0L;
    boolean m_isMoved = false;
    private boolean m_hasSaved = false;
    boolean m_InMcvZoom = false;
    int m_resizestate;

    // 刷新页码指示点
    void RefreshPoint() {
        // Null entries are skipped when totalling pages across all mcvs.
        int npage = 0;
        for (int i = 0; i < mcvlist.size(); i++) {
            Mcv mcv1 = mcvlist.get(i);
            if (mcv1 != null) {
                npage += mcv1.PageList.size();
            }
        }
        m_xpoint.setPointCount(npage);
        int page = getcurPageNo();
        m_xpoint.setPosition(page);

        // 只有一页时，取消这些点
        if (m_xpoint.getPointCount() <= 1) {
            m_xpoint.setVisibility(View.INVISIBLE);
        } else {
            m_xpoint.setVisibility(View.VISIBLE);
        }
        if (m_xpoint.getPointCount() <= 1) {
            m_btnPrevPage.setVisibility(View.INVISIBLE);
            m_btnNextPage.setVisibility(View.INVISIBLE);
        } else {
            m_btnPrevPage.setVisibility(View.VISIBLE);
            m_btnNextPage.setVisibility(View.VISIBLE);
        }

    }

    private List<String> m_stylelist = new ArrayList<String>();

    /**
     * Up to five other files ending in mcv.xml are collected in listFiles order, then sorted, and
     * the directory's own mcv.xml is put first. The list can then hold one entry more than there
     * are buttons.
     */
    private void RefreshStyle(String dirStyle) {
        m_lastStyleDir = dirStyle;
        m_stylelist.clear();
        File f = new File(dirStyle);

        if (!f.exists() || f.listFiles() == null) {
            m_pnlstyle.setVisibility(View.GONE);
            return;
        }

        // curXml is compared with File.getPath(), so both must be built the same way.
        String curXml = McFileUtils.pather(dirStyle) + "mcv.xml";
        int n = 0;
        for (int i = 0; i < f.listFiles().length; i++) {
            if (f.listFiles()[i].getName().endsWith("mcv.xml")) {
                if (!curXml.equals(f.listFiles()[i].getPath())) {
                    m_stylelist.add(f.listFiles()[i].getPath());
                    n++;
                    if (n >= m_radiolist.length) {
                        break;
                    }
                }
            }
        }
        Collections.sort(m_stylelist);
        if (McFileUtils.IsExists(curXml)) {
            m_stylelist.add(0, curXml);// 放最前面
            n++;
        }

        // With fewer than two styles there is nothing to choose, so the panel is hidden.
        if (n <= 1) {
            m_pnlstyle.setVisibility(View.GONE);
            return;
        }
        m_pnlstyle.setVisibility(View.VISIBLE);
        for (int i = 0; i < m_radiolist.length; i++) {
            m_radiolist[i].setVisibility(i < m_stylelist.size() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Exact path match. -1 when absent.
     */
    int FindMcvStyle(String mdlName) {
        for (int i = 0; i < m_stylelist.size(); i++) {
            if (m_stylelist.get(i).equals(mdlName)) {
                return i;
            }
        }
        return -1;
    }

    private int m_mcvStyleIndex = -1;
    private String m_lastStyleDir = "";

    /**
     * Out-of-range positions are ignored. Icon size is 90% of the first button's height, so the
     * buttons must already be laid out or the icons get zero size.
     */
    void selectRadio(int pos) {
        if (pos < 0 || pos >= m_radiolist.length) {
            return;
        }
        Drawable d0 = null, d1 = null, d2;
        d1 = this.getResources().getDrawable(R.drawable.radio_hot);
        int sz = (int) (m_radiolist[0].getHeight() * 0.9f);
        d1.setBounds(0, 0, sz, sz);
        d2 = this.getResources().getDrawable(R.drawable.radio_dis);
        d2.setBounds(0, 0, sz, sz);
        for (int i = 0; i < m_radiolist.length; i++) {
            d0 = m_radiolist[i].getCompoundDrawables()[0];
            if (i == pos) {
                d0 = d1;
            } else {
                d0 = d2;
            }
            m_radiolist[i].setCompoundDrawables(d0, null, null, null);
        }
    }

    View.OnClickListener onRadioClick = null;

    /**
     * 更新用户正在操作的mcvlist用户模板
     */
    void UpdateUserMcv() {

        // A pending new page appends the current mcv and points m_curMcvNo at it. Otherwise the
        // entry at m_curMcvNo is replaced, or nothing happens when there is no list or no index.
        if (m_IsNewPage) {
            m_IsNewPage = false;
            m_curMcvNo = mcvlist.size();
            mcvlist.add(this.mcv);
            RefreshPoint();
        } else {
            if (mcvlist.size() == 0) {
                return;
            }
            if (m_curMcvNo < 0) {
                return;
            }
            mcvlist.set(m_curMcvNo, this.mcv);// 保存当前多层。加页时不需要。
        }
        RefreshMcvInfo();
    }

    /**
     * 重新刷新模板相关信息
     */
    void RefreshMcvInfo() {
        if (mcv == null)
        {
            return;
        }

        String mdr = mcv.getDir();
        // The style list is rebuilt only when the template directory changes.
        if (!mdr.equals(m_lastStyleDir)) {
            m_lastStyleDir = mdr;
            RefreshStyle(mdr);
        }

        m_mcvStyleIndex = FindMcvStyle(mcv.getMcvXml());
        // INVISIBLE keeps the panel's space in the layout when the mcv is not in the list or only
        // one style exists.
        if (m_mcvStyleIndex < 0 || m_stylelist.size() <= 1) {
            m_pnlstyle.setVisibility(View.INVISIBLE);
        } else {
            m_pnlstyle.setVisibility(View.VISIBLE);
            selectRadio(m_mcvStyleIndex);
        }
        m_textMcvRem.setText(mcv.rem);

    }

    private String m_curmbdir = "", m_curmbrem = "", m_curmbxml = "";

    /**
     * 选择预览模板时，刷新相关信息
     */
    void RefreshMbInfo() {
        if (mcv == null)
        {
            return;
        }

        if (!m_curmbdir.equals(m_lastStyleDir)) {
            m_lastStyleDir = m_curmbdir;
            RefreshStyle(m_curmbdir);
        }

        m_mcvStyleIndex = FindMcvStyle(m_curmbxml);
        if (m_mcvStyleIndex < 0 || m_stylelist.size() <= 1) {
            m_pnlstyle.setVisibility(View.INVISIBLE);
        } else {
            m_pnlstyle.setVisibility(View.VISIBLE);
            selectRadio(m_mcvStyleIndex);
        }
        m_textMcvRem.setText(m_curmbrem);
    }

}
