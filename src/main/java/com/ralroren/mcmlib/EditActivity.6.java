package com.ralroren.mcmlib;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import java.util.Date;

/**
 * Edit screen that turns touches on the main panel into page swipes, drags that move or resize the
 * selected object or group, and pinches that resize an object or zoom the view.
 */
public class EditActivity extends BaseActivity implements IMcSvrActivity {
    AbsoluteLayout m_panelMain = null;
    Button btnHome = null, btnSave = null;
    enum pnl {
        NULL, MB, TXT, TXTLIST,TXTGROUP,TXTMULT, IMG1, IMG2, NOTE, MUSIC, PAGESET, NEWPAGE, INPUT, VIDEO
    }

    private Mcv.McvObj m_curObj = null;
    protected Mcv mcv = null;

    private pnl m_curPanel = pnl.NULL;
    private View m_curPanelView = null;
    public boolean m_IsInImg2 = false;

    private Mcv.McvImageBox m_imgbox = null;

    private int m_mouseX = 0;
    private int m_mouseY = 0;
    private int m_downX = 0;
    private int m_downY = 0;
    private long m_downTick = 0;
    public boolean m_inMultSel = false;
    long m_lastClickTick = 0;


    /**
     * Returns false for a click that comes less than 800 ms after the last accepted one. Only
     * accepted clicks update the timestamp, so with clicks at 0, 500 and 900 ms the first and last
     * are accepted.
     */
    boolean CheckClickError() {
        long tick = new Date().getTime();
        long timedelta = tick - this.m_lastClickTick;
        if (timedelta < 800) {
            return false;
        }
        this.m_lastClickTick = tick;
        return true;
    }

    void InitPnlShow() {
        btnHome = (Button) this.findViewById(R.id.btnback);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckClickError())
                    return;
                MsgBoxClose();
            }
        });

        btnSave = (Button) this.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckClickError())
                    return;
                if(!CheckMcvName())
                    return;
                doSave();
            }
        });

        // onClick receives no coordinates, so it uses the last position the touch listener stored
        // in m_mouseX and m_mouseY.
        m_panelMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickMcv(m_mouseX, m_mouseY);
            }
        });

        m_panelMain.setOnTouchListener(new View.OnTouchListener() {
            private long m_movetick = 0;

            private float m_touchlen = -1;
            private float m_touchlenX = 0.0f;
            private float m_touchlenY = 0.0f;
            private boolean m_intouch2 = false;
            private boolean m_iszoom = false;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int count = event.getPointerCount();
                // These values from the previous event are captured before being overwritten, so
                // each move can be compared with the one before it.
                long oldtick = m_movetick;
                int oldMouseX = m_mouseX;
                int oldMouseY = m_mouseY;
                float oldtoulen = m_touchlen;
                m_mouseX = (int)event.getX();
                m_mouseY = (int)event.getY();
                m_movetick = new Date().getTime();
                if (count == 2) {
                    m_intouch2 = true;
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    // Pinch distance between the first and second pointer, in screen pixels.
                    m_touchlen = (float) Math.sqrt((x2 - m_mouseX) * (x2 - m_mouseX) + (y2 - m_mouseY) * (y2 - m_mouseY));
                    m_touchlenX = Math.abs(x2 - m_mouseX);
                    m_touchlenY = Math.abs(y2 - m_mouseY);
                }
                else {
                    // With one finger both values become -1, so the next two-finger move only
                    // records a distance and zoom starts on the move after that.
                    m_touchlen = -1;
                    oldtoulen = -1;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_ddx = 0;
                        m_ddy = 0;
                        m_isMoved = false;
                        if (count == 1) {
                            m_intouch2 = false;
                            m_downX = m_mouseX;
                            m_downY = m_mouseY;
                            m_downTick = new Date().getTime();
                            if(m_curObj == null)
                            {
                                onClickMcvDown(m_mouseX,m_mouseY);
                            }
                            CheckBeginResize(m_mouseX, m_mouseY);
                        }
                        else if(count == 2)
                        {
                            if(m_curObj == null)
                            {
                                onClickMcvDown(m_mouseX,m_mouseY);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (m_iszoom) {
                            onActionZoomEnd();
                        }
                        // A release counts as a tap or swipe only if the gesture used one finger
                        // throughout. m_intouch2 is cleared afterwards for the next gesture.
                        if (count == 1 && m_intouch2 == false) {
                            m_resizestate = 0;
                            if (!m_isMoved) {
                                long dt = new Date().getTime() - m_downTick;
                                onActionUP(m_downX, m_downY, m_mouseX, m_mouseY, dt);
                            }
                            else {
                                if(m_curPanel != pnl.NULL)
                                {

                                }
                            }
                        }
                        m_intouch2 = false;
                        m_iszoom = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A previous position of exactly (0,0) is treated as no earlier sample, so
                        // that move is skipped.
                        if (oldMouseX != 0 || oldMouseY != 0) {
                            if (count == 2)
                            {
                                m_intouch2 = true;
                                if (oldtoulen != -1) {
                                    // zoom is centred on the selected object's centre at the start of the gesture
                                    if (!m_iszoom && m_curObj != null) {
                                        m_x0 = m_curObj.left + m_curObj.width / 2;
                                        m_y0 = m_curObj.top + m_curObj.height / 2;
                                    }
                                    float dlen = m_touchlen - oldtoulen;
                                    boolean bIsX = false;
                                    boolean bIsY = false;

                                    // Fingers closer than 10 px on both axes give no usable
                                    // direction, so the move is ignored.
                                    if (m_touchlenX < 10f && m_touchlenY < 10f) {
                                        return false;
                                    }
                                    // One axis wins only if its finger separation is more than
                                    // twice the other's. Otherwise X is used, so this listener
                                    // never sets both flags.
                                    if (m_touchlenX > m_touchlenY * 2) {
                                        bIsX = true;
                                    } else if (m_touchlenY > m_touchlenX * 2) {
                                        bIsY = true;
                                    } else {
                                        bIsX = true;
                                    }

                                    m_isMoved = true;
                                    m_iszoom = true;
                                    // dlen is positive when the fingers spread apart. The last
                                    // argument is the time since the previous event.
                                    onActionZoom(dlen, m_movetick - oldtick, bIsX, bIsY);
                                }
                            }
                            if (count == 1 && m_intouch2 == false) {
                                if (m_resizestate != 0) {
                                    m_isMoved = true;
                                    onActionMove(oldMouseX, oldMouseY, m_mouseX, m_mouseY, m_movetick - oldtick);
                                } else {
                                    long dooldtime = new Date().getTime() - m_downTick;
                                    // Drags are ignored for the first 100 ms after the press.
                                    // After that, a move of more than 6 px on either axis from the
                                    // press point marks the gesture as moved.
                                    if (dooldtime > 100) {
                                        int dx = m_mouseX - m_downX;
                                        int dy = m_mouseY - m_downY;
                                        if (dx > 6 || dx < -6 || dy > 6 || dy < -6) {
                                            // 单点移动
                                            // 如果当前看不到，点一下可以选中
                                            if(!m_isMoved && !m_iszoom && !isMcvZoom() && !m_inMultSel && Global.m_IsEditAll && m_curPanel == pnl.NULL)
                                            {
                                                // Screen pixels are divided by the view scale to get
                                                // page coordinates.
                                                Mcv.McvObj o = mcv.FindObjAt((int)(m_mouseX/mcv.ScaleX), (int)(m_mouseY/mcv.ScaleY),false);
                                                if(o != m_curObj)
                                                {
                                                    m_curObj = o;
                                                    mcv.setSelectObj(o);
                                                }
                                            }
                                            m_isMoved = true;
                                        }
                                        onActionMove(oldMouseX, oldMouseY, m_mouseX, m_mouseY, m_movetick - oldtick);
                                    }
                                }
                            }
                        }
                    default:
                        break;
                }
                // Returning false lets the panel's own touch handling run as well, which is what
                // still delivers the click listener above.
                return false;
            }
        });
        return;
    }


    void doExitEdit() {
        m_IsInImg2 = false;
        HideKeyboard();
        HideAll();
    }

    void onActionUP_Edit(int mouseDownX, int mouseDownY, int x, int y, long dTime) {
        int deltaX = x - mouseDownX;
        int deltaY = y - mouseDownY;
        int zx = Math.abs(deltaX);
        int zy = Math.abs(deltaY);
        // Presses longer than 300 ms are neither taps nor swipes.
        if (dTime > 300) { // 时间长不进行
            return;
        }
        if(m_curPanelView != null)
        {
            if(mouseDownX > m_curPanelView.getLeft() && mouseDownY > m_curPanelView.getTop() && mouseDownX < m_curPanelView.getRight() && mouseDownY < m_curPanelView.getBottom())
            {
                return; // 在当前编辑内，不推出
            }
        }
        // Any short release outside the open panel ends editing before a swipe is checked.
        doExitEdit();
        // A swipe needs at least 60 px of travel. Its direction counts only if one axis is more
        // than twice the other. A left swipe goes to the next page, a right swipe to the previous
        // one, and vertical swipes do not change the page.
        if (zx < 60 && zy < 60) {
            return;
        }
        int dir = 0;
        if(zx > zy*2)
        {
            if (deltaX < 0)
                dir = 1;
            else
                dir = 2;
        }
        else if(zy > zx*2)
        {
            if (deltaY < 0)
                dir = 3;
            else
                dir = 4;
        }
        if (dir == 1) { // 下页
            DoNextPage();
        }
        if (dir == 2) { // 上页
            DoPrevPage();
        }
        return;
    }

    void onActionZoom_Edit(float dlen, long dTime, boolean bIsX, boolean bIsY) {
        if (isMcvZoom()) {
            // Each pixel of pinch change gives 0.002 of zoom, so spreading the fingers 100 px
            // passes 0.2.
            testzoom(dlen * 0.002f);
            return;
        }
        return;
    }

    float m_x0 = 0;
    float m_y0 = 0;

    void onActionZoom(float dlen, long dTime, boolean bIsX, boolean bIsY) {
        // With nothing selected and the view zoomed, a pinch zooms the view and does not resize
        // anything.
        if (m_curObj == null && isMcvZoom()) {
            onActionZoom_Edit(dlen, dTime, bIsX, bIsY);
            return;
        }
        if (m_imgbox != null) {
            // This matches only when "resize" appears after the first character of editmode. A
            // spread of 100 px scales the image by 1.0.
            if (m_imgbox.editmode.indexOf("resize") > 0) {
                m_imgbox.scaleImage(dlen * 0.01f);
                mcv.Refresh();
                return;
            }
        }
        if (!Global.m_IsEditAll)
            return;

        Mcv.McvObj o = m_curObj;
        if (o != null) {
            if (mcv != null) {
                float w1 = o.width;
                float h1 = o.height;
                if (bIsX && bIsY) {
                    // the longer side grows by the scaled amount
                    if (h1 > w1) {
                        float dlenH = dlen * h1 / w1;
                        w1 = w1 + dlen;
                        h1 = h1 + dlenH;
                    } else {
                        float dlenW = dlen * w1 / h1;
                        w1 = w1 + dlenW;
                        h1 = h1 + dlen;
                    }
                } else if (bIsX) {
                    w1 = o.width + dlen;
                } else if (bIsY) {
                    h1 = o.height + dlen;
                }

                // Sizes are kept at 16 or more and trimmed so they do not extend past the screen
                // from the current left and top.
                if (w1 < 16)
                    w1 = 16;
                if (h1 < 16)
                    h1 = 16;
                if (o.left + w1 >= mcv.ScreenWidth)
                    w1 = mcv.ScreenWidth - o.left;
                if (o.top + h1 >= mcv.ScreenHeight)
                    h1 = mcv.ScreenHeight - o.top;

                // The object is re-centred on m_x0 and m_y0, the centre taken when this zoom
                // gesture began.
                float left = m_x0 - w1 / 2.0f;
                float top = m_y0 - h1 / 2.0f;
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                o.Resize((float) left, (float) top, (int) w1, (int) h1);

                if (mcv.IsPause())
                    mcv.Refresh();
            }
        }
        return;
    }

    int m_resizestate;

    void onActionMove_Edit(int downX, int downY, int x, int y, long dTime) {
        int deltaX = x - downX;
        int deltaY = y - downY;
        int zx = Math.abs(deltaX);
        int zy = Math.abs(deltaY);
        if (isMcvZoom()) {
            testmove(deltaX, deltaY);
            return;
        }
    }

    boolean m_isMoved = false;
    float m_ddx = 0;
    float m_ddy = 0;

    void onActionMove(int downX, int downY, int x, int y, long dTime) {
        if (m_curObj == null && isMcvZoom()) {
            onActionMove_Edit(downX, downY, x, y, dTime);
            return;
        }

        int deltaX = x - downX;
        int deltaY = y - downY;
        int zx = Math.abs(deltaX);
        int zy = Math.abs(deltaY);

        if (Global.m_IsEditAll && m_curObj != null && m_resizestate != 0) {
            // 处理拖动边框
            deltaX = (int) (deltaX / mcv.getScaleX());
            deltaY = (int) (deltaY / mcv.getScaleY());
            m_ddx += deltaX;
            m_ddy += deltaY;
            deltaX = (int) m_ddx;
            deltaY = (int) m_ddy;
            m_ddx -= deltaX;
            m_ddy -= deltaY;

            int left = m_curObj.left;
            int top = m_curObj.top;
            int right = m_curObj.left + m_curObj.width;
            int bottom = m_curObj.top + m_curObj.height;

            boolean isSizeOK = false;
            // resize state: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right
            switch (m_resizestate) {
                case 1:
                    // When onSize returns true the object has handled the resize itself. Otherwise
                    // the two edges at the dragged corner move and the opposite edges stay fixed.
                    isSizeOK = m_curObj.onSize(deltaX, deltaY, 0, 0);
                    if (!isSizeOK) {
                        left += deltaX;
                        top += deltaY;
                        if (left > right - 8)
                            left = right - 8;
                        if (top > bottom - 8)
                            top = bottom - 8;
                    }
                    break;
                case 2:
                    isSizeOK = m_curObj.onSize(0, deltaY, deltaX, 0);
                    if (!isSizeOK) {
                        right += deltaX;
                        top += deltaY;
                        if (right < left + 8)
                            right = left + 1;
                        if (top > bottom - 8)
                            top = bottom - 8;
                    }
                    break;
                case 3:
                    isSizeOK = m_curObj.onSize(deltaX, 0, 0, deltaY);
                    if (!isSizeOK) {
                        left += deltaX;
                        bottom += deltaY;
                        if (left > right - 8)
                            left = right - 8;
                        if (bottom < top)
                            bottom = top + 8;
                    }
                    break;
                case 4:
                    isSizeOK = m_curObj.onSize(0, 0, deltaX, deltaY);
                    if (!isSizeOK) {
                        right += deltaX;
                        bottom += deltaY;
                        if (right < left + 8)
                            right = left + 8;
                        if (bottom < top + 8)
                            bottom = top + 8;
                    }
                    break;
            }

            // The fallback frame is clamped to the screen before being applied.
            if (!isSizeOK) {
                if (left <= 0)
                    left = 0;
                if (top < 0)
                    top = 0;
                if (right > mcv.ScreenWidth) {
                    right = mcv.ScreenWidth;
                }
                if (bottom > mcv.ScreenHeight) {
                    bottom = mcv.ScreenHeight;
                }
                m_curObj.Resize(left, top, (right - left), (bottom - top));
            }
            if (mcv.IsPause())
                mcv.Refresh();
            return;
        }

        if (m_imgbox != null) {
            if (m_imgbox.editmode.indexOf("resize") > 0) {
                m_imgbox.moveImage(deltaX * 0.5f, deltaY * 0.5f);
                mcv.Refresh();
                return;
            }
        }
        if (!Global.m_IsEditAll)
            return;

        // If nothing is selected yet, the object under the finger is picked now. This covers a
        // press that pauses before moving.
        if (m_curObj == null && mcv != null && !m_inMultSel) { // 没有选择对象，那么根据起点进行选择，比如  按下后停顿，才移动，这时候才移动
            onClickMcvDown(m_mouseX, m_mouseY);
        }
        if (m_inMultSel) { // 组对象移动
            int cnt = mcv.GetCurPage().m_selobjlist.size();
            if (cnt == 0)
                return;

            deltaX = (int) (deltaX / mcv.getScaleX());
            deltaY = (int) (deltaY / mcv.getScaleY());

            m_ddx += deltaX;
            m_ddy += deltaY;
            deltaX = (int) m_ddx;
            deltaY = (int) m_ddy;
            m_ddx -= deltaX;
            m_ddy -= deltaY;

            boolean isOut = false;
            // 需要移动
            for (int i = 0; i < cnt; i++) {
                Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
                int left = o.left;
                int top = o.top;

                left += deltaX;
                top += deltaY;
                if (left < 0) {
                    left = 0;
                    isOut = true;
                }
                if (top < 0) {
                    top = 0;
                    isOut = true;
                }
                if (left + o.width > mcv.ScreenWidth) {
                    left = mcv.ScreenWidth - o.width;
                    isOut = true;
                }
                if (top + o.height > mcv.ScreenHeight) {
                    top = mcv.ScreenHeight - o.height;
                    isOut = true;
                }
                if (isOut)
                    break;
            }
            if (!isOut) {
                // 需要移动
                for (int i = 0; i < cnt; i++) {
                    Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
                    int left = o.left;
                    int top = o.top;
                    left += deltaX;
                    top += deltaY;
                    if (left <= 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }
                    if (left + o.width > mcv.ScreenWidth) {
                        left = mcv.ScreenWidth - o.width;
                    }
                    if (top + o.height > mcv.ScreenHeight) {
                        top = mcv.ScreenHeight - o.height;
                    }
                    o.Resize(left, top, o.width, o.height);
                }
            }
            if (mcv.IsPause())
                mcv.Refresh();

        } // 组移动结束
        else if (m_curObj != null && mcv != null) {
            deltaX = (int) (deltaX / mcv.getScaleX());
            deltaY = (int) (deltaY / mcv.getScaleY());

            m_ddx += deltaX;
            m_ddy += deltaY;
            deltaX = (int) m_ddx;
            deltaY = (int) m_ddy;
            m_ddx -= deltaX;
            m_ddy -= deltaY;

            // When onMove returns true the object has moved itself. Otherwise it is shifted and
            // clamped so it stays entirely on screen.
            if (!m_curObj.onMove(deltaX, deltaY)) {
                int left = m_curObj.left;
                int top = m_curObj.top;

                left += deltaX;
                top += deltaY;

                if (left <= 0)
                    left = 0;
                if (top < 0)
                    top = 0;
                if (left + m_curObj.width > mcv.ScreenWidth)
                    left = mcv.ScreenWidth - m_curObj.width;
                if (top + m_curObj.height > mcv.ScreenHeight)
                    top = mcv.ScreenHeight - m_curObj.height;

                m_curObj.Resize(left, top, m_curObj.width, m_curObj.height);

            }
            if (mcv.IsPause())
                mcv.Refresh();
        }
        return;
    }


    void onActionZoomEnd() {
        if (m_curObj == null)
            return;

        // Relies on objtype "McTextBox" meaning the object is an McvTextBox. After a pinch,
        // multi-line boxes have their text passed to ReplaceTextMult.
        if (m_curObj.objtype.equals("McTextBox")) {
            Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
            if (o != null && o.editmode.indexOf("multline") >= 0) {
                ReplaceTextMult(o.getTxt());
            }
        }
    }

}
