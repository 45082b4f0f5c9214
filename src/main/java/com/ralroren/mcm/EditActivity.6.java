/*
 * Turns touches on the editing canvas of this activity into edits of an Mcv page. The main panel's
 * touch listener records each pointer position and time stamp, then routes the event by type:
 * one-finger drags go to onActionMove, two-finger pinches go to onActionZoom, and quick releases
 * that never moved go to the swipe handler onActionUP. The fields m_curObj, m_resizestate,
 * m_inMultSel and m_imgbox decide what a move or zoom does: pan or zoom the background, adjust an
 * image box, resize from a corner, move the multi-selection, or move one object. ShowPnlTool and
 * HidePnlTool swap the visible tool panel and enter or leave multi-selection. InitPnlShow
 * dereferences m_panelMain, so that field must be assigned before it runs.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import java.util.Date;

public class EditActivity extends Activity implements IMcSvrActivity {
    /**
     * Root canvas panel whose click and touch listeners drive all gesture handling here.
     */
    AbsoluteLayout m_panelMain = null;
    /**
     * Default tool panel; HidePnlTool always makes it visible again and makes it m_curtool.
     */
    View m_pnltool = null;
    /**
     * Showing this panel through ShowPnlTool turns multi-selection on, and hiding it turns
     * multi-selection off.
     */
    View m_pnlalign = null;
    View m_pnlpage = null;
    Button btnHome = null;
    Button btnSave = null;

    //=====编辑状态定义
    private Mcv.McvObj m_curObj = null;
    /**
     * Canvas model; ScaleX/ScaleY convert screen pixels to model units, and
     * ScreenWidth/ScreenHeight bound every move and resize.
     */
    protected Mcv mcv = null;
    /**
     * Only compared with pnl.NULL here; a drag can change the selection only while it is NULL.
     */
    private pnl m_curPanel = pnl.NULL;
    /**
     * When true, horizontal or vertical swipes step through images instead of notices.
     */
    public boolean m_IsInImg2 = false;

    /**
     * When its editmode contains "resize", drags pan its image and pinches scale it instead of
     * editing objects.
     */
    private Mcv.McvImageBox m_imgbox = null;
    /**
     * Swipes step notices only while this box is the selected object.
     */
    private Mcv.McvNoticeBox m_noticebox = null;

    //========鼠标事件
    private int m_mouseX = 0;
    /**
     * Latest pointer position in view pixels, updated on every touch event; the click handler
     * reads it, and (0,0) as the previous value suppresses a move step.
     */
    private int m_mouseY = 0;
    /**
     * Position of the single-finger down, used as the origin for the drag threshold and for swipe
     * detection.
     */
    private int m_downX = 0;
    private int m_downY = 0;
    /**
     * Time of the single-finger down in milliseconds; gates the 100 ms drag delay and gives the
     * swipe duration.
     */
    private long m_downTick = 0;
    /**
     * Set once a gesture has dragged or zoomed, so the release is not also judged as a swipe.
     */
    boolean m_isMoved = false;
    /**
     * Reset to zero on each down; the move handlers add scaled deltas here and take the integer
     * part as the step to apply.
     */
    float m_ddx = 0, m_ddy = 0;
    /**
     * Centre a pinch resizes the selected object around, captured from the object at the first
     * zoom step.
     */
    float m_x0 = 0, m_y0 = 0;
    /**
     * Tool panel shown at present; HidePnlTool hides it and falls back to m_pnltool.
     */
    View m_curtool = null;

    /**
     * While true, drags move every object in the current page's selection list, and a drag never
     * picks a single object.
     */
    public boolean m_inMultSel = false;//是否是处于编辑多选的状态
    //控件点击事件
    void InitPnlShow() {
        // Back runs MsgBoxClose, and save runs doSave, only when their checks pass; && skips
        // CheckMcvName when CheckClickError fails.
        btnHome = (Button) findViewById(R.id.btnback);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckClickError()) {
                    MsgBoxClose();
                }
            }
        });
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckClickError() && CheckMcvName()) {
                    doSave();
                }
            }
        });
        //获取主面板的点击和触摸事件，捕获鼠标在页面上的位置
        m_panelMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the coordinates stored by the touch listener, which runs first and does not
                // consume the event.
                OnClickMcv(m_mouseX, m_mouseY);
            }
        });
        m_panelMain.setOnTouchListener(new View.OnTouchListener() {
            // Time of the previous touch event, giving the dt passed to the move and zoom
            // handlers.
            private long m_movetick = 0;
            // Finger distance at the previous event, or -1 when the pointer count was not two, so
            // the next pinch step has no baseline.
            private float m_touchlen = -1;
            private float m_touchlenX = 0;
            private float m_touchlenY = 0;
            // Set once a second finger appears and kept until release, so one-finger moves and the
            // swipe check stay off for the rest of a pinch.
            private boolean m_intouch2 = false;
            // Marks a pinch in progress; the release then calls onActionZoomEnd, and later steps
            // keep the first anchor.
            private boolean m_iszoom = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int count = motionEvent.getPointerCount();
                // Previous values are copied before being overwritten, so deltas compare this
                // event with the last one.
                long lastmovetick = m_movetick;
                int lastx = m_mouseX, lasty = m_mouseY;
                float lastlen = m_touchlen;
                m_mouseX = (int) motionEvent.getX();
                m_mouseY = (int) motionEvent.getY();
                m_movetick = (new Date()).getTime();
                if (count == 2) {
                    m_intouch2 = true;
                    float mx2 = motionEvent.getX(1);
                    float my2 = motionEvent.getY(1);
                    // Distance between pointers 0 and 1; fingers at (100,100) and (130,140) give
                    // 50.
                    m_touchlen = (float) Math.sqrt((mx2 - m_mouseX) * (mx2 - m_mouseX) + (my2 - m_mouseY) * (my2 - m_mouseY));
                    m_touchlenX = Math.abs(mx2 - m_mouseX);
                    m_touchlenY = Math.abs(my2 - m_mouseY);
                } else {
                    // Clearing lastlen too stops a later pinch step from using a distance from an
                    // earlier two-finger phase.
                    lastlen = -1;
                    m_touchlen = -1;
                }
                // getAction is compared unmasked, so secondary-pointer down and up events carry
                // other codes and match none of these cases.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_ddx = 0;
                        m_ddy = 0;
                        m_isMoved = false;
                        if (count == 1) {
                            m_intouch2 = false;
                            m_downX = m_mouseX;
                            m_downY = m_mouseY;
                            m_downTick = (new Date()).getTime();
                            // An object is looked up only when none is selected; CheckBeginResize
                            // then gets the down point with the selection settled.
                            if (m_curObj == null) onClickMcvDown(m_mouseX, m_mouseY);
                            CheckBeginResize(m_mouseX, m_mouseY);
                        }
                        if (count == 2) {
                            if (m_curObj == null) onClickMcvDown(m_mouseX, m_mouseY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (m_iszoom) {
                            onActionZoomEnd();
                        }
                        // A lone-finger release ends any resize; if nothing moved, the travel from
                        // the down point and the elapsed time are judged as a swipe.
                        if (count == 1 && !m_intouch2) {
                            m_resizestate = 0;
                            if (!m_isMoved) {
                                long dt = (new Date()).getTime() - m_downTick;
                                onActionUP(m_downX, m_downY, m_mouseX, m_mouseY, dt);
                            } else {
                                pnl lastpnl = pnl.NULL;
                            }
                        }
                        m_intouch2 = false;
                        m_iszoom = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A previous position of (0,0) counts as no earlier sample, which avoids a
                        // jump measured from the origin.
                        if (lastx == 0 && lasty == 0) break;
                        if (count == 2) {
                            m_intouch2 = true;
                            // A zoom step needs the distance from the previous two-finger event;
                            // the first such event only records it.
                            if (lastlen != -1) {
                                if (m_iszoom || m_curObj == null) {

                                } else {
                                    // Taken only before zooming starts, so later steps keep
                                    // resizing around the same centre while the size changes.
                                    m_x0 = m_curObj.left + m_curObj.width / 2;
                                    m_y0 = m_curObj.top + m_curObj.height / 2;
                                }
                                float dlen = m_touchlen - lastlen;
                                boolean isX = false, isY = false;
                                float dx1 = m_touchlenX, dy1 = m_touchlenY;
                                // The axis comes from the finger spread, not its change: a spread
                                // of 100×30 gives isX, 40×90 gives isY, 60×50 gives isX, and under
                                // 10 on both axes is ignored.
                                if (dx1 < 10 && dy1 < 10) {
                                    break;
                                } else if (dx1 > dy1 * 2) {
                                    isX = true;
                                } else if (dy1 > dx1 * 2) {
                                    isY = true;
                                } else {
                                    isX = true;
                                }
                                m_isMoved = true;
                                m_iszoom = true;
                                onActionZoom(dlen, m_movetick - lastmovetick, isX, isY);
                            }
                        }
                        if (count == 1 && !m_intouch2) {
                            if (m_resizestate != 0) {
                                m_isMoved = true;
                                onActionMove(lastx, lasty, m_mouseX, m_mouseY, m_movetick - lastmovetick);
                            } else {
                                // After 100 ms every move is forwarded; the 6-pixel threshold only
                                // marks the gesture as moved and, when first crossed, may switch
                                // the selection to the object under the finger.
                                if ((new Date()).getTime() - m_downTick > 100) {
                                    //给一个偏移量,偏移量大于一个值才算触发移动对象
                                    int ddx = m_mouseX - m_downX, ddy = m_mouseY - m_downY, dlen = 6;
                                    if (ddx > dlen || ddx < -dlen || ddy > dlen || ddy < -dlen) {//偏移量太大
                                        if (m_isMoved == false) {
                                            if (!m_iszoom && !isMcvZoom()) {
                                                if (!m_inMultSel && Global.m_IsEditAll) {
                                                    if (m_curPanel == pnl.NULL) {
                                                        // Screen pixels divided by the canvas scale give
                                                        // model coordinates; x 300 at ScaleX 1.5 hits at
                                                        // 200.
                                                        Mcv.McvObj obj = mcv.FindObjAt((int) (m_mouseX / mcv.ScaleX), (int) (m_mouseY / mcv.ScaleY), false);
                                                        if (obj != m_curObj) {
                                                            m_curObj = obj;
                                                            mcv.setSelectObj(obj);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        m_isMoved = true;
                                    }
                                    onActionMove(lastx, lasty, m_mouseX, m_mouseY, m_movetick - lastmovetick);//旧的移动事件
                                }//end 时间差
                            }//resize
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fast page swipe: rejects gestures over 300 ms or under 60 px on both axes; a horizontal
     * swipe needs |dx| > 2|dy|, and dx -120, dy 20 gives act 1, the next page; vertical acts 3 and
     * 4 do nothing.
     */
    void onActionUP_Edit(int x1, int y1, int x2, int y2, long dt) {
        int act = 0;
        int dx = x2 - x1, dy = y2 - y1;
        int adx = Math.abs(dx), ady = Math.abs(dy);
        if (dt > 300) return;
        if (adx < 60 && ady < 60) return;
        if (adx > ady * 2) {
            if (dx < 0) act = 1;
            else act = 2;
        } else if (ady > adx * 2) {
            if (dy < 0) act = 3;
            else act = 4;
        }
        if (act == 1) {
            DoNextPage();
        }
        if (act == 2) {
            DoPrevPage();
        }

    }

    /**
     * Zooms 0.002 per pixel of distance change, so spreading the fingers 50 px passes 0.1 to
     * testzoom.
     */
    void onActionZoom_Edit(float dlen, long dt, boolean isX, boolean isY) {
        if (isMcvZoom()) {
            testzoom(0.002f * dlen);
        }
    }

    /**
     * Order: canvas zoom when nothing is selected, then the image box in resize mode at 0.01 per
     * pixel, then resizing the selected object in whole-edit mode.
     */
    void onActionZoom(float dlen, long dt, boolean isX, boolean isY) {
        if (m_curObj == null && isMcvZoom()) {
            onActionZoom_Edit(dlen, dt, isX, isY);
        } else if (m_imgbox != null && m_imgbox.editmode.indexOf("resize") >= 0) {
            m_imgbox.scaleImage(0.01f * dlen);
            mcv.Refresh();
        } else if (Global.m_IsEditAll && m_curObj != null && mcv != null) {
            float w = m_curObj.width;
            float h = m_curObj.height;
            // The shorter side grows by dlen and the longer side grows in proportion: w 100, h
            // 200, dlen 10 gives 110×220.
            if (isX && isY) {
                float dx, dy;
                if (h > w) {
                    dx = dlen;
                    dy = dlen * h / w;
                } else {
                    dy = dlen;
                    dx = dlen * w / h;
                }
                w += dx;
                h += dy;
            } else if (isX) {
                w += dlen;
            } else if (isY) {
                h += dlen;
            }
            // Each side is kept at 16 or more, and the size is capped to the screen edge from the
            // current left/top; left 300, w 120, ScreenWidth 400 gives w 100.
            if (w < 16) w = 16;//防止缩小过多
            if (h < 16) h = 16;
            if (m_curObj.left + w >= mcv.ScreenWidth) w = mcv.ScreenWidth - m_curObj.left;//防止放大过多（右下角，且缩小时不会发生），
            if (m_curObj.top + h >= mcv.ScreenHeight) h = mcv.ScreenHeight - m_curObj.top;
            // Recentres on the anchor, so the new left is m_x0 - w/2.
            m_curObj.Resize(m_x0 - w / 2, m_y0 - h / 2, (int) w, (int) h);
            // A repaint is requested here only while the canvas is paused.
            if (mcv.IsPause()) {
                mcv.Refresh();
            }
        }
    }

    void onActionMove(int x1, int y1, int x2, int y2, long dt) {
        if (m_curObj == null && isMcvZoom()) {//移动背景图片
            onActionMove_Edit(x1, y1, x2, y2, dt);
            return;
        }
        int dx = x2 - x1, dy = y2 - y1;
        int adx = Math.abs(dx), ady = Math.abs(dy);
        // m_resizestate picks the dragged corner by which edges move: 1 top-left, 2 top-right, 3
        // bottom-left, 4 bottom-right; onSize returning true means the object handled it and the
        // resize below is skipped.
        if (Global.m_IsEditAll && m_curObj != null && m_resizestate != 0) {//处理图像大小改变
            // Minimum span in model units; a right edge dragged to left+3 is held at left+8 so
            // edges never cross.
            int dr = 8;
            dx = (int) (dx / mcv.getScaleX());
            dy = (int) (dy / mcv.getScaleY());
            m_ddx += dx;
            m_ddy += dy;
            dx = (int) (m_ddx);
            dy = (int) (m_ddy);
            m_ddx -= dx;
            m_ddy -= dy;
            int left = m_curObj.left, top = m_curObj.top;
            int right = m_curObj.left + m_curObj.width, bott = m_curObj.top + m_curObj.height;
            boolean b1 = false;
            if (m_resizestate == 4) {
                b1 = m_curObj.onSize(0, 0, dx, dy);
                if (!b1) {
                    right += dx;
                    bott += dy;
                    if (right < left + dr) right = left + dr;
                    if (bott < top + dr) bott = top + dr;
                }
            } else if (m_resizestate == 2) {
                b1 = m_curObj.onSize(0, dy, dx, 0);
                if (!b1) {
                    right += dx;
                    top += dy;
                    if (right < left + dr) right = left + dr;//防止交换
                    if (top > bott - dr) top = bott - dr;
                }
            } else if (m_resizestate == 1) {
                b1 = m_curObj.onSize(dx, dy, 0, 0);
                if (!b1) {
                    left += dx;
                    top += dy;
                    if (left > right - dr) left = right - dr;
                    if (top > bott - dr) top = bott - dr;
                }
            } else if (m_resizestate == 3) {
                b1 = m_curObj.onSize(dx, 0, 0, dy);
                if (!b1) {
                    left += dx;
                    bott += dy;
                    if (left > right - dr) left = right - dr;
                    if (bott < top + dr) bott = top + dr;
                }
            }
            if (!b1) {
                // The edges are clamped to the screen before the single Resize call.
                if (left <= 0) left = 0;
                if (top < 0) top = 0;
                if (right > mcv.ScreenWidth) right = mcv.ScreenWidth;
                if (bott > mcv.ScreenHeight) bott = mcv.ScreenHeight;
                m_curObj.Resize(left, top, right - left, bott - top);
            }
            if (mcv.IsPause()) {
                mcv.Refresh();
            }
        } else if (m_imgbox != null && m_imgbox.editmode.indexOf("resize") >= 0) {
            // Pans by half the finger travel in raw screen pixels, with no canvas scaling.
            m_imgbox.moveImage(0.5f * dx, 0.5f * dy);
            mcv.Refresh();
        } else if (Global.m_IsEditAll) {
            // A drag that starts with nothing selected tries to pick the object under the finger.
            if (m_curObj == null && mcv != null && !m_inMultSel) {
                onClickMcvDown(m_mouseX, m_mouseY);
            }
            // First pass: if any selected object would cross a screen edge, the whole group stays
            // put, which keeps the layout of the group.
            if (m_inMultSel) {
                int count = mcv.GetCurPage().m_selobjlist.size();
                if (count == 0) return;
                dx = (int) (dx / mcv.getScaleX());
                dy = (int) (dy / mcv.getScaleY());
                m_ddx += dx;
                m_ddy += dy;
                dx = (int) (m_ddx);
                dy = (int) (m_ddy);
                m_ddx -= dx;
                m_ddy -= dy;
                boolean ishit = false;
                for (int i = 0; i < count; i++) {
                    Mcv.McvObj obj = mcv.GetCurPage().m_selobjlist.get(i);
                    int xx = obj.left + dx, yy = obj.top + dy;
                    if (xx < 0) {
                        xx = 0;
                        ishit = true;
                    }
                    if (yy < 0) {
                        yy = 0;
                        ishit = true;
                    }
                    if (obj.width + xx > mcv.ScreenWidth) {
                        xx = mcv.ScreenWidth - obj.width;
                        ishit = true;
                    }
                    if (obj.height + yy > mcv.ScreenHeight) {
                        yy = mcv.ScreenHeight - obj.height;
                        ishit = true;
                    }
                    if (ishit) break;
                }
                if (!ishit) {
                    // Second pass applies the same model-unit offset to every selected object.
                    for (int i = 0; i < count; i++) {
                        Mcv.McvObj obj = mcv.GetCurPage().m_selobjlist.get(i);
                        int xx = obj.left + dx, yy = obj.top + dy;
                        if (xx > 0)
                            xx = xx;
                        else
                            xx = 0;
                        if (yy > 0)
                            yy = yy;
                        else
                            yy = 0;
                        if (obj.width + xx > mcv.ScreenWidth) {
                            xx = mcv.ScreenWidth - obj.width;
                        }
                        if (obj.height + yy > mcv.ScreenHeight) {
                            yy = mcv.ScreenHeight - obj.height;
                        }
                        obj.Resize(xx, yy, obj.width, obj.height);
                    }
                }
                if (mcv.IsPause()) {
                    mcv.Refresh();
                }
                return;
            }
            if (m_curObj == null || mcv == null) return;
            dx = (int) (dx / mcv.getScaleX());
            dy = (int) (dy / mcv.getScaleY());
            m_ddx += dx;
            m_ddy += dy;
            dx = (int) (m_ddx);
            dy = (int) (m_ddy);
            m_ddx -= dx;
            m_ddy -= dy;
            // The object's onMove gets first chance; otherwise the top-left is clamped to 0 and
            // right/bottom to the screen, so left 10 with dx -25 becomes 0.
            if (m_curObj.onMove(dx, dy)) {//调用子对行处理
            } else {//对象本身处理
                int xx = dx + m_curObj.left, yy = dy + m_curObj.top;
                if (xx > 0) xx = xx;
                else xx = 0;
                if (yy > 0) yy = yy;
                else yy = 0;
                if (m_curObj.width + xx > mcv.ScreenWidth) xx = mcv.ScreenWidth - m_curObj.width;
                if (m_curObj.height + yy > mcv.ScreenHeight) yy = mcv.ScreenHeight - m_curObj.height;
                m_curObj.Resize(xx, yy, m_curObj.width, m_curObj.height);
            }
            if (mcv.IsPause()) {
                mcv.Refresh();
            }
        }//allEdit
    }//onActionMove

    /**
     * Pans the zoomed background by the raw screen-pixel delta.
     */
    void onActionMove_Edit(int x1, int y1, int x2, int y2, long dt) {//移动背景图片

        int dx = x2 - x1, dy = y2 - y1;
        int adx = Math.abs(dx), ady = Math.abs(dy);
        if (isMcvZoom()) {
            testmove(dx, dy);
        }
    }//onActionMove_Edit

    void onActionZoomEnd() {
        // objtype is checked before the cast; after a pinch on a multi-line text box,
        // ReplaceTextMult gets its text.
        if (m_curObj != null && m_curObj.objtype.equals("McTextBox")) {
            Mcv.McvTextBox textbox = null;
            textbox = (Mcv.McvTextBox) m_curObj;
            if (textbox != null && textbox.editmode.indexOf("multline") >= 0) {
                ReplaceTextMult(textbox.getTxt());
            }
        }
    }

    /**
     * Swipe: at most 600 ms and 30 px; left or up goes to the next image or notice, right or down
     * to the previous; dy -80, dx 10 gives act 3, and diagonals leave act 0.
     */
    void onActionUP(int x1, int y1, int x2, int y2, long dt) {//处理手势
        int act = 0;
        int dx = x2 - x1, dy = y2 - y1;
        int adx = Math.abs(dx), ady = Math.abs(dy);
        if (dt > 600) return;
        if (adx < 30 && ady < 30) return;
        if (adx > ady * 2) {
            if (dx < 0) act = 1;
            else act = 2;
        } else if (ady > adx * 2) {
            if (dy < 0) act = 3;
            else act = 4;
        }
        if (act == 1 || act == 3) {
            if (m_IsInImg2) {
                DoNextImg();
            } else if (m_curObj == m_noticebox) {
                DoNextNotice(true);
            }
        }//next
        if (act == 2 || act == 4) {
            if (m_IsInImg2) {
                DoPrevImg();
            } else if (m_curObj == m_noticebox) {
                DoPrevNotice(true);
            }
        }//prev
    }

    /**
     * Values for m_curPanel; NULL means no panel is open.
     */
    enum pnl {
        NULL, MB, TXT, TXTLIST, TXTGROUP, TXTMULT, IMG1, IMG2, NOTE, MUSIC, PAGESET, NEWPAGE, INPUT
    }

    /**
     * 0 means no corner resize; a non-zero value routes one-finger moves to resizing, and a
     * single-finger release resets it.
     */
    int m_resizestate;

    /**
     * Only in whole-edit mode: the current tool is hidden first, the default panel is hidden if
     * another panel is requested, and opening the align panel starts multi-selection with a
     * message.
     */
    void ShowPnlTool(View pnl) {
        if (Global.m_IsEditAll) {
            HidePnlTool();
            if (pnl != m_pnltool) {
                if (m_pnltool.getVisibility() == View.VISIBLE) {
                    m_pnltool.setVisibility(View.GONE);
                }
            }
            pnl.setVisibility(View.VISIBLE);
            if (pnl == m_pnlpage) {
                HideSelectObj();
            }
            if (pnl == m_pnlalign) {
                m_inMultSel = true;
                HideSelectObj();
                ShowMsgBox(Global.ss(R.string.kzhmzdxdgrhdq));
            }
            m_curtool = pnl;
        }
    }

    /**
     * Leaving the align panel ends multi-selection; calling this while m_pnltool is current hides
     * it and then shows it again.
     */
    void HidePnlTool() {
        if (Global.m_IsEditAll && m_curtool != null) {
            if (m_curtool == m_pnlalign) {
                m_inMultSel = false;
                HideSelObjMult();
            }
            m_curtool.setVisibility(View.GONE);
            m_curtool = m_pnltool;
            m_pnltool.setVisibility(View.VISIBLE);
        }
    }
}
