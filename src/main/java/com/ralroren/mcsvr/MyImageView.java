/*
 * Draws one image element of a playback scene onto an Android Canvas. Each frame it shows one of:
 * a static bitmap, a GIF Movie, a masked text-image highlight, a FrameAni cross-fade, one of four
 * continuous scrolls over an image list, or a timed transition from the previous bitmap to the new
 * one. Geometry is kept in scene units (left/top/width/height) and mapped to canvas pixels through
 * the Mcv.getCurPlayMcv() scale helpers, with beginRect caching the fitted placement that
 * refreshRect computes. Callers fill imagelist, choose an effect with startAni, feed elapsed
 * seconds through updateMove and call draw once per frame. draw calls onDraw, which runs
 * updateDraw and then drawAni. For scrolls the pixels may instead be handed to a shared IMcnetMgr,
 * after which this object only polls its play state.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralroren.mcsvr.ImageAni.AniMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyImageView {

    /**
     * Fallback GIF length in milliseconds, used by getGifDuration when Movie.duration() reports 0.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    // ******************UI params*********************************
    private Paint paint = null;
    /**
     * Stroke color used by drawBorder and also passed to mcnetMgr.mcnet_setborder when a fresh
     * mcnet play starts.
     */
    private int borderColor = Color.WHITE;
    /**
     * Border width in scene units; 0 turns drawBorder off. drawBorder scales it by getMinScale and
     * clamps the result to at least 1 pixel.
     */
    private int borderWidth = 0;

    /**
     * Current image for static and transition drawing; during a local scroll it mirrors bmpbuf
     * slot 0 right after startLoadImage.
     */
    private Bitmap bmp = null;
    /**
     * Previous image kept by setImageBitmap so transition modes can draw it fading or sliding out
     * underneath the new one; lastbmpzoom and lastRect hold its zoom and placement at the moment
     * it was replaced.
     */
    private Bitmap lastbmp = null;
    private float bmpzoom = 1;
    private float lastbmpzoom = 1;
    /**
     * Fitted placement of bmp: element-relative layout from refreshRect1 shifted by left/top, or a
     * source crop in bitmap pixels when scaleType is CENTER_CROP.
     */
    private Rect beginRect = new Rect(); // 绘制的起始位置(按起始zoom计算)
    /**
     * Working rectangle for the current transition frame: drawAni copies beginRect into it each
     * frame and then shifts or grows it, so changes never accumulate across frames.
     */
    private Rect imgRect = new Rect(0, 0, 128, 128);
    private Rect lastRect = new Rect(0, 0, 128, 128);

    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * Current scroll or slide offset in output pixels. The four scroll modes accumulate it every
     * frame and rebase it when an image hands over; the slide-in modes recompute it from mx1/my1
     * toward mx2/my2.
     */
    private float mx = 0; // mx my for moving
    private float my = 0;

    private ImageView.ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private int backColor = Color.BLACK;

    // **********load list**************
    public List<ImageItem> imagelist = new ArrayList<ImageItem>();
    /**
     * -1 means nothing has been shown yet; updateDraw treats any negative value as "load entry 0",
     * and the scroll drawers compare it against imagelist.size() - 1 and - 2 to decide whether to
     * load more.
     */
    private int curImageNo = -1; // cur play image no
    private boolean isPlayEnd = false;
    private boolean isRepeat = false;
    /**
     * When true, updateDraw steps through imagelist by playtime, unless one of the scroll modes
     * has set isLoadBySelf and drives the list itself.
     */
    private boolean isPlayBySelf = false; // if need play by self ? or show by
    // pause(param 'playno')
    private boolean isLoadBySelf = false;
    /**
     * Incremented by updateDraw each time self-play wraps back to entry 0; IsPlayEnd reports the
     * end as soon as it is non-zero.
     */
    private int playtcount = 0; // play list count
    /**
     * startXiang* force 3 for the two vertical scrolls and 4 for the two horizontal ones.
     * refreshRect1 checks 4, then 3, then 1, before it falls back to scaleType.
     */
    private int picScale = 0; // 0-- auto 1--real scale 3-- full width, top 4-- full height, left
    /**
     * Seconds of the most recent updateMove tick; the scroll drawers turn it into a step length.
     */
    private float elapse = 0; // update timer
    /**
     * Scroll step per frame at the default speed level 2; setSpeedLevel replaces it through
     * getSpeedFpsByLv.
     */
    private float movespeedfps = 1; // move speed in pixels per frame
    private float fpsms = 33;
    public boolean isMcnetPlay = false; // for mc100 player
    /**
     * Seconds each list entry stays up in self-play; updateDraw moves on once anitime exceeds it,
     * and a value of 0 or less turns timed advance off.
     */
    private float playtime = 5; // s
    /**
     * onDraw draws nothing while this is false. Loading an image or starting an animation sets it;
     * releaseImglist clears it.
     */
    private boolean isBeginDraw = false;
    /**
     * startAni raises this for the scroll modes. updateDraw consumes it and calls
     * startAniInDrawThread, so image loading for a scroll happens on the thread that draws.
     */
    private boolean isNeedStart = false;// for restart play in draw thread

    /**
     * The mode as requested, kept even when it is aniRand. updateDraw and ShowImage pass it back
     * to startAni, so each restart can draw a fresh random choice.
     */
    private ImageAni.AniMode animode0 = ImageAni.AniMode.aniNull;

    // *******play*****************
    private boolean isBackView = false;
    private boolean isReleasing = false;
    /**
     * Set once a transition reaches pct 1, or by stopAni; drawAni then takes the plain static path
     * and draws bmp at beginRect.
     */
    private boolean isAnistop = false;
    /**
     * When set, draw reports play end and returns before any drawing.
     */
    private boolean isError = false;

    /**
     * Level 0..5 that getSpeedFpsByLv maps to movespeedfps.
     */
    private int speedLevel = 2; // 1x---value 2

    /**
     * stop sets it. startAni and both setImageBitmap overloads clear it.
     */
    private boolean isStop = false; // 停止后不再绘制

    // +++++++++++++用于 timer mode播放
    private boolean InTimeMode = false;
    /**
     * Shared manager copied from Mcv.m_params at construction; putImgToMcnet lets only one object
     * at a time hold it as its current play object.
     */
    private IMcnetMgr mcnetMgr = null;
    /**
     * Non-zero halves the per-frame step of both vertical scrolls outside timer mode.
     */
    private int mc100type = 0;
    private boolean isTextImg = false; // 图片中包含文字
    /**
     * Optional mask and border bitmaps owned by this object. The old one is recycled when a
     * replacement loads successfully, and both are recycled in release.
     */
    private Bitmap bmpMask = null;
    private Bitmap bmpBorder = null;
    private boolean isTxtMask = false; // 文字蒙板
    /**
     * Element position and size in scene units; getWidth and getHeight truncate them to ints for
     * layout.
     */
    float left = 0;
    float top = 0;
    float width = 128;
    float height = 128;

    private Object m_tag = null;
    /**
     * Compared with View.VISIBLE in draw; the default 0 equals View.VISIBLE, so a new element is
     * visible.
     */
    private int m_visible = 0;

    /**
     * True while the most recently loaded file was decoded as a Movie; LoadImage then returns
     * null, and drawAni routes to drawgif.
     */
    private boolean m_isgif = false;
    /**
     * Set by checkgif when any list entry ends with ".gif"; startAni then forces aniNull so no
     * transition runs over a GIF.
     */
    private boolean m_isExistGif = false;


    /**
     * Rotation in degrees applied by draw about the scaled element centre. A non-zero value makes
     * putImgToMcnet refuse, and changes how text images are zoomed in refreshRect1.
     */
    float angle = 0;

    /**
     * Only the value 2 has an effect here: setBlendmode then installs PorterDuff ADD on paint.
     */
    int blendmode = 0;

    /**
     * GIF looping settings used by updategif only: plays per cycle, pause in milliseconds after
     * them, mode 2 meaning play once, and whether to hide during the pause or after the end.
     */
    private int repeatPlayCount = 1;
    private int repeatDelayTime = 0;
    private int repeatMode = 0;
    private boolean repeatInvisible = false;

    /**
     * Second FrameAni whose start is triggered by startAni; nothing else in this class reads it.
     */
    private FrameAni bindAni = null;

    /**
     * Applied to paint only by drawgif, and only when it differs from 255.
     */
    private int alpha = 255;
    private Mcv.McvObj parentObj = null;
    // /////////////////gif 融合//////////////////
    private Movie mMovie = null;
    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;
    private float mScaleX = 1;
    private float mScaleY = 1;
    /**
     * Cleared by updategif during repeat pauses or after a single play, and set again when looping
     * resumes; drawgif skips drawing while it is false.
     */
    private boolean isVisibleGif = true;
    /**
     * Chooses the sample-size argument, -1 or 0, that LoadImage passes on to Mcv.LoadImage.
     */
    private boolean isHighSample = false;

    /**
     * Frame animation that updateMove uses to drive position, size and angle, and that drawAni
     * cross-fades between its two bitmaps; its frame bitmaps are freed in release.
     */
    private FrameAni ani = null;
    public int txtimgmode = 0; // 1 左右流光 2- 渐变
    /**
     * Period in milliseconds of the text-image effects: mode 3 switches every period, and
     * drawLiuGuang2 completes one cosine cycle per period.
     */
    public int txtimgAniTime = 5000;
    public int txtimgspeed = 0; // 0--全图效果 非0 走字

    /**
     * Overlay textures for the text-image effects, drawn through bmp used as a mask. Both are
     * loaded through LoadImage and recycled in release.
     */
    private Bitmap txtimg1 = null;
    private Bitmap txtimg2 = null;
    /**
     * Grows by txtimgspeed every frame and is taken modulo the beginRect width, so the overlay
     * wraps around horizontally.
     */
    private int txtimgMoveX = 0; // 字变换效果

    private boolean isAlpha = false; // 是否按png处理,包括透明度

    private int debug = 0;

    private boolean isNeedCheckId = true;

    int id1 = -1;
    Surface sf1 = null;

    /**
     * Path of bmp when it came from a file; the Bitmap overload of setImageBitmap clears it.
     */
    private String m_bmpfile = "";
    // **********************************

    private boolean istop = true;

    /**
     * Effective mode after startAni has resolved aniRand, applied the GIF override and checked for
     * a zero duration; drawAni dispatches on it.
     */
    private ImageAni.AniMode animode = ImageAni.AniMode.aniNull;
    /**
     * Transition length in seconds: drawAni uses pct = anitime / duration, and startAni turns a
     * duration of 0 into aniNull.
     */
    private float duration = 0.5f;
    /**
     * Seconds since the last startAni or setImageBitmap, accumulated by updateMove; it drives both
     * transition progress and self-play timing.
     */
    private float anitime = 0;
    // ----------- for move
    private float mx1, my1, mx2, my2; // 起点,(item中动画)终点
    /**
     * Shuffled permutation of randw * randh block indices; aniSuiHuaRongRu reveals its first pct
     * fraction of blocks.
     */
    private int[] randlist = null;
    private int randw, randh;
    /**
     * Crop offset and scale forwarded to Mcv.getCropSrcRect when scaleType is CENTER_CROP.
     */
    public float m_srcdx = 0f;// 图片裁切的起始位置
    public float m_srcdy = 0f;
    public float m_srcscale = 1f;

    private int boxw;


    // ---------------- img info

    class TImgInfo {
        /**
         * One slot of the scroll ring: a bitmap, its fitted rect from refreshRect, and its zoom.
         */
        Bitmap img = null;
        Rect rect = new Rect();
        float zoom = 1;
    }

    // 图片上下滚动是循环使用的(默认为用2个位置)
    private TImgInfo[] bmpbuf = null;
    /**
     * bmpbuf is created with two slots by initbmpbuf and then reused. loadno marks the slot loaded
     * last; the scroll drawers treat the slot before it, wrapping around, as the image on screen
     * and loadno as the one that follows.
     */
    private int loadno = 0; // download no or draw no for bmpbuf

    // ---------- for mcnet show ------------
    int lastplaystate = 0;
    /**
     * Counts images pushed during the horizontal mcnet scroll in drawXiangZuoYiDong; reaching
     * imagelist.size() + 1 marks play end. lastplaystate only serves to log state changes.
     */
    int playImageCount = 0;

    /**
     * -1 means no mask layer is open. onDraw resets it every frame and closes whatever layer is
     * still open after drawAni.
     */
    private int sid = -1; // 当前蒙板绘制的id


    // ****************************************************************
    public MyImageView(Mcv.McvObj parentObj) {
        // Manager and type are read from Mcv.m_params once, so later changes to those parameters
        // do not reach an existing element.
        this.mcnetMgr = Mcv.m_params.mcnetMgr;
        this.mc100type = Mcv.m_params.mc100type;
        this.parentObj = parentObj;
        paint = new Paint();
    }

    /**
     * Updates geometry, then passes the new base size to the FrameAni so its scale frames stay
     * relative to it. refreshRect has to run after the fields are assigned because refreshRect1
     * reads them through getWidth and getHeight; resizegif does the same for GIF scaling.
     */
    public void setPos(int x, int y, int w, int h) {

        left = x;
        top = y;
        width = w;
        height = h;

        if (ani != null) {
            ani.setWidth0(width);
            ani.setHeight0(height);
        }

        refreshRect();


        if (m_isgif && mMovie != null)
            resizegif();

    }

    /**
     * Truncates the float size; every layout step in refreshRect1 uses these integer values.
     */
    public int getWidth() {
        return (int) width;
    }

    public int getHeight() {
        return (int) height;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    /**
     * Placement depends on scaleType, so beginRect is recomputed right away.
     */
    public void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
        refreshRect();
    }

    /**
     * refreshRect1 reads picScale before scaleType, so the rect is rebuilt immediately.
     */
    public void setPicScale(int picScale) {
        this.picScale = picScale;
        refreshRect();
    }

    @SuppressWarnings("unused")
    public void setBackgroundColor(int color) {
        backColor = color;
    }


    @SuppressWarnings("unused")
    public boolean IsError() {
        return isError;
    }


    /**
     * Timestamp of the previous draw call; startAni resets it to 0.
     */
    private long lastdrawAniTick = 0;

    /**
     * Runs the checks in this order: error, visibility, the current FrameAni frame's visibility,
     * then stop. After that it saves the canvas, rotates about the scaled element centre, clips to
     * the element bounds unless a GIF is showing, draws, and restores. The final restore undoes
     * both the rotation and the clip before the next element is drawn.
     */
    public synchronized void draw(Canvas canvas) {
        if (canvas == null)
            return;
        long curtick = new Date().getTime();
        if (lastdrawAniTick != 0 && (curtick - lastdrawAniTick) < 30) {
            if (animode == AniMode.aniXiangShangYiDong
                    || animode == AniMode.aniXiangZuoYiDong || animode == AniMode.aniXiangXiaYiDong || animode == AniMode.aniXiangYouYiDong) {

            }
        }
        lastdrawAniTick = curtick;

        // An error state ends playback and stops any animation, so callers polling IsPlayEnd can
        // move on.
        if (isError) {
            this.isPlayEnd = true;
            isAnistop = true;
            return;
        }
        if (getVisibility() != View.VISIBLE) // invisible
            return;

        // 对于FrameAni对象,如该帧处于无效状态,不显示
        if (ani != null && ani.getCurFrame() != null) {
            if (!ani.getCurFrame().IsVisible())
                return;
        }

        if (isStop) {
            return;
        }

        canvas.save();

        if (angle != 0) {
            canvas.rotate(angle, Mcv.getCurPlayMcv().getScaleLeft(left + width / 2), Mcv.getCurPlayMcv().getScaleTop(top + height / 2));
        }
        // -1 tells cutWrapRect that this save level has no clip yet, so its first call only clips
        // rather than restoring and saving again.
        cutmode = -1;
        if (!IsGif())
            cutWrapRect(canvas, 0);
        onDraw(canvas);
        canvas.restore();

    }

    /**
     * 设置要显示的图像
     */
    public synchronized void setImageBitmap(Bitmap bmp, float bmpzoom) {
        isAnistop = false;
        isStop = false;
        anitime = 0;


        // The outgoing bitmap, zoom and fitted rect are kept so that the transition effects in
        // drawAni can draw the old image while pct goes from 0 to 1.
        lastbmp = this.bmp;
        lastbmpzoom = this.bmpzoom;
        lastRect.set(this.imgRect);
        this.bmp = bmp;
        this.bmpzoom = bmpzoom;
        this.m_bmpfile = "";

        refreshRect();
        this.isBeginDraw = true;
    }

    /**
     * Rounds the raw factor from computeInitialSampleSize: values up to 8 go up to a power of two,
     * larger ones up to a multiple of 8. For example, 5 becomes 8 (1, 2, 4, 8), 10 becomes (10 +
     * 7) / 8 * 8 = 16, and 6 becomes 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        int initSize = computeInitialSampleSize(options, width, height);
        int roundedSize;
        if (initSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * The height argument acts as a pixel-count budget and width as a minimum side length; -1
     * disables either one. For a 4000x3000 source with height 1,000,000: lowerBound =
     * ceil(sqrt(12)) = 4. With width 500: upperBound = min(8, 6) = 6. Since width is not -1 and 6
     * >= 4, the result is 6.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int width, int height) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (height == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / height));
        int upperBound = (width == -1) ? 128 : (int) Math.min(Math.floor(w / width), Math.floor(h / width));
        // When the budget needs a larger factor than the side limit allows, the budget wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((height == -1) && (width == -1)) {
            return 1;
        } else if (width == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Convenience overload: high sampling passes -1 and normal sampling passes 0 on to
     * Mcv.LoadImage.
     */
    private Bitmap LoadImage(String file) {
        return LoadImage(file, isHighSample ? -1 : 0);
    }

    private synchronized Bitmap LoadImage(String file, int sampleSize) {
        // The suffix check is case-sensitive. For ".gif" the file is decoded into mMovie and null
        // is returned, so callers read m_isgif to tell a loaded GIF from a failed load; sampleSize
        // is not used on this path.
        if (file.endsWith(".gif")) {
            m_isgif = false;
            if (opengif(file))
                m_isgif = true;
            return null;
        } else {
            m_isgif = false;
            // Other files are loaded sized to the element, with isTextImg forwarded.
            return Mcv.LoadImage(file, sampleSize, getWidth(), getHeight(), isTextImg);
        }
    }

    public synchronized boolean setImageBitmap(String file, float bmpzoom) {
        boolean ret = false;
        isAnistop = false;
        isStop = false;
        anitime = 0;

        // For a GIF the Movie is already in place, so the method reports success without touching
        // bmp. Any other null leaves the current image unchanged and returns false.
        Bitmap newbmp = LoadImage(file);
        if (newbmp == null)
            if (m_isgif) {
                this.isBeginDraw = true;
                return true;
            } else
                return false;
        m_isgif = false;

        lastbmp = this.bmp;
        lastbmpzoom = this.bmpzoom;
        lastRect.set(this.imgRect);
        this.bmp = newbmp;
        this.bmpzoom = bmpzoom;
        m_bmpfile = file;

        refreshRect();
        this.isBeginDraw = true;
        ret = true;

        return ret;
    }

    /**
     * The new mask is loaded first, and the old one is recycled only after that succeeds, so a
     * failed load keeps the previous mask.
     */
    public synchronized boolean setImageMask(String file) {
        Bitmap newbmp = LoadImage(file);
        if (newbmp == null)
            return false;

        if (bmpMask != null) {
            bmpMask.recycle();
            bmpMask = null;
        }

        bmpMask = newbmp;

        return true;
    }

    public synchronized boolean setImageBorder(String file) {

        Bitmap newbmp = LoadImage(file);
        if (newbmp == null)
            return false;

        if (bmpBorder != null) {
            bmpBorder.recycle();
            bmpBorder = null;
        }

        bmpBorder = newbmp;

        return true;
    }

    /**
     * Compares RGB only, ignoring alpha, and keeps each pixel's own alpha, so oldColor and
     * newColor must be 0xRRGGBB values. For example, oldColor 0x000000 matches opaque and
     * translucent black alike. The result is a new ARGB_8888 bitmap and the input is not recycled.
     */
    public static Bitmap replaceColor(Bitmap bitmap, int oldColor, int newColor) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == oldColor)// 替换指定颜色
            {
                pixels[i] = (pixels[i] & 0xFF000000) | newColor;
            }
        }

        Bitmap newBitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        pixels = null;
        return newBitmap;
    }

    /**
     * Sets bit 2 of every R, G and B channel while leaving alpha alone, so no channel stays below
     * 4. For example, 0x00 becomes 0x04 and 0x10 becomes 0x14, while 0x05 is unchanged. The input
     * bitmap is left as it was.
     */
    public static Bitmap FitA20(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            {
                pixels[i] |= (0x040404);
            }
        }

        Bitmap newBitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        pixels = null;
        return newBitmap;
    }

    public Bitmap getImageBitmap() {
        return this.bmp;
    }


    /**
     * deltaTick is in seconds. It feeds elapse for the scroll steps and anitime for transitions
     * and self-play, and is passed to FrameAni in milliseconds.
     */
    public void updateMove(float deltaTick) {

        elapse = deltaTick;
        anitime += deltaTick;

        int deltaTime = (int) (deltaTick * 1000);
        // A non-zero tick shorter than 1 ms, such as 0.0004 s, would truncate to 0 and stall the
        // frame animation, so it is raised to 1 ms.
        if (deltaTick != 0 && deltaTime == 0) {
            deltaTime = 1;
        }
        if (ani != null) {

            ani.setDeltaTime(deltaTime);
            McvImageFrame curframe = ani.getCurFrame();

            // 从中获取当前坐标
            if (ani.getAniPos() == 1) {
                float new_left = curframe.left;
                float new_top = curframe.top;
                float new_width = curframe.width;
                if (curframe.width == 0)
                    new_width = width;
                float new_height = curframe.height;
                if (curframe.height == 0)
                    new_height = height;

                if (new_left != left || new_top != top || new_width != width || new_height != height) {
                    left = new_left;
                    top = new_top;
                    width = new_width;
                    height = new_height;
                    refreshRect();
                }
            }
            // Position mode 2 treats frame x and y as the centre and scales the base size. For
            // example, base 200x100 with scale 2 and centre (300, 200) gives a 400x200 element at
            // left 100, top 100.
            if (ani.getAniPos() == 2) {
                float posx = curframe.x;
                float posy = curframe.y;
                width = ani.getWidth0() * curframe.scalex;
                height = ani.getHeight0() * curframe.scaley;
                left = posx - width / 2;
                top = posy - height / 2;

                refreshRect();
            } else if (ani.IsAniScale()) {
                float centerX = left + width / 2;
                float centerY = top + height / 2;
                width = ani.getWidth0() * curframe.scalex;
                height = ani.getHeight0() * curframe.scaley;

                left = centerX - width / 2;
                top = centerY - height / 2;

                refreshRect();
            }

            if (ani.IsAniRot()) {
                angle = curframe.angle;
            }
        }
    }

    public void stopAni() {
        animode = ImageAni.AniMode.aniNull;
        isAnistop = true;

    }

    /**
     * 启动动画
     *
     * @param type     动画的类型
     * @param duration 动画时长
     */
    public void startAni(ImageAni.AniMode type, float duration) {
        // The whole start sequence holds the instance lock so it cannot interleave with draw or
        // setImageBitmap. Ordering: visibility and counters are reset, the mode is resolved, mcnet
        // is stopped on a mode change, then mode-specific start values are set.
        synchronized (this) {
            if (bindAni != null)
                bindAni.start();
            this.setVisibility(View.VISIBLE);
            lastdrawAniTick = 0;
            isStop = false;
            anitime = 0;
            animode0 = type;

            // Any GIF in the list turns transitions off, because GIF frames are drawn by drawgif
            // regardless of mode.
            if (m_isExistGif)
                type = ImageAni.AniMode.aniNull;

            if (type == ImageAni.AniMode.aniRand) {
                // Picks an id from 2 to getAniTypeCount() - 1; with 20 types that means 2..19. The
                // four continuous scroll modes are then remapped to other effects, so a random
                // choice is always a one-shot transition.
                int r = (int) (Math.random() * (ImageAni.getAniTypeCount() - 2) + 2);
                type = ImageAni.getAniModeById(r);
                if (type == AniMode.aniXiangZuoYiDong)
                    type = AniMode.aniXiangZuoHuaRu;
                if (type == AniMode.aniXiangYouYiDong)
                    type = AniMode.aniXiangYouHuaRu;
                if (type == AniMode.aniXiangShangYiDong)
                    type = AniMode.aniLingXingJieKai;
                if (type == AniMode.aniXiangXiaYiDong)
                    type = AniMode.aniLingXingHeLong;
            }

            isLoadBySelf = false;
            isPlayEnd = false;

            // Scroll starts index bmpbuf, so the ring must exist before updateDraw runs
            // startAniInDrawThread.
            initbmpbuf();

            // 切换动画时停止mcnet播放
            if (type != animode) {
                // Changing mode ends any image this object is playing through mcnet; restarting
                // the same mode leaves that playback running.
                if (isMcnetPlay && mcnetMgr != null) {
                    mcnetMgr.mcnet_stopimg();
                    isMcnetPlay = false;
                }
            }

            animode = type;

            isAnistop = false;
            // A zero duration would divide by zero in drawAni, so the mode becomes a static
            // display.
            if (duration == 0)
                animode = ImageAni.AniMode.aniNull;

            // Output-pixel size of the element, used for the slide start offsets, which are
            // applied to already-scaled rects.
            int myw = getOutWidth();
            int myh = getOutHeight();

            this.duration = duration;

            switch (animode) {
                case aniNull:

                    break;
                case aniSuiHuaRongRu:
                    // Grid for aniSuiHuaRongRu: the longer side gets 10 cells and the shorter side
                    // gets proportionally fewer, but at least 2. For example, 400x100 gives 10x2
                    // (2.5 truncated), and 300x200 gives 10x6.
                    int w0 = beginRect.width();
                    int h0 = beginRect.height();
                    if (w0 == 0 || h0 == 0) {
                        w0 = myw;
                        h0 = myh;
                    }

                    if (w0 >= h0) {
                        randw = 10;
                        randh = 10 * (h0) / (w0);
                        if (randh < 2)
                            randh = 2;
                    } else {
                        randh = 10;
                        randw = 10 * (w0) / (h0);
                        if (randw < 2)
                            randw = 2;
                    }
                    this.randlist = new int[randw * randh];
                    int boxcount = randw * randh;
                    for (int i = 0; i < boxcount; i++)
                        this.randlist[i] = i;

                    // Three passes of random swaps over the identity list give the reveal order
                    // that drawAni walks from index 0.
                    for (int n = 0; n < 3; n++) {
                        for (int i = 0; i < boxcount; i++) {
                            int no = (int) (Math.random() * boxcount);
                            int tmp = this.randlist[no];
                            this.randlist[no] = this.randlist[i];
                            this.randlist[i] = tmp;
                        }
                    }

                    break;
                //
                // ----------------- move
                case aniSiJiaoHuaRu:
                    // Chooses one of the four corners as the start offset, one element size away
                    // diagonally; the image then slides to offset 0.
                    int r0 = (int) (Math.random() * 4);
                    if (r0 == 0) {
                        mx1 = -myw;
                        my1 = -myh; // 起点
                    } else if (r0 == 1) {
                        mx1 = myw;
                        my1 = -myh; // 起点
                    } else if (r0 == 2) {
                        mx1 = myw;
                        my1 = myh; // 起点
                    } else {
                        mx1 = -myw;
                        my1 = myh; // 起点
                    }

                    mx2 = 0;
                    my2 = 0; // 终点

                    break;
                case aniXiangZuoHuaRu: // 向左滑入
                    mx1 = myw;
                    my1 = 0; // 起点
                    mx2 = 0;
                    my2 = 0; // 终点

                    break;
                case aniXiangYouHuaRu: // 向右滑入
                    mx1 = -myw;
                    my1 = 0; // 起点
                    mx2 = 0;
                    my2 = 0; // 终点
                    break;
                case aniXiangShangHuaRu: // 向上滑入
                    mx1 = 0;
                    my1 = myh; // 起点
                    mx2 = 0;
                    my2 = 0; // 终点
                    break;
                case aniXiangXiaHuaRu: // 向下滑入
                    mx1 = 0;
                    my1 = -myh; // 起点
                    mx2 = 0;
                    my2 = 0; // 终点
                    break;
                // Scroll modes only flag the start here; startAniInDrawThread loads their first
                // images later from updateDraw.
                case aniXiangShangYiDong: // 向上移动
                    isLoadBySelf = true;
                    isNeedStart = true;
                    break;
                case aniXiangZuoYiDong:
                    isLoadBySelf = true;
                    isNeedStart = true;
                    break;
                case aniXiangXiaYiDong:
                    isLoadBySelf = true;
                    isNeedStart = true;
                    break;
                case aniXiangYouYiDong:
                    isLoadBySelf = true;
                    isNeedStart = true;
                    break;
                default:
            }


            isBeginDraw = true;

        }
    }

    /**
     * Bitmaps that the tag pool knows are shared and must not be recycled here. Others are
     * recycled unless they are null or already recycled.
     */
    public void freebmp(Bitmap newbmp) {
        if (Mcv.getBmpPool() != null && Mcv.getTagPool().FindTag(newbmp) != null) {
            return;
        }

        if (newbmp != null && !newbmp.isRecycled())
            newbmp.recycle();
    }


    /**
     * Single Rect reused by getClientRect; a caller that keeps the returned object sees it change
     * on the next call.
     */
    private Rect m_clientRect = new Rect();

    //获取client绘制区域
    public Rect getClientRect() {
        m_clientRect.set((int) left, (int) top, (int) (left + width), (int) (top + height));
        return m_clientRect;
    }

    /**
     * 释放Image的缓存对象
     */
    public synchronized void release() {
        // Ownership of mcnet is released first so another element can start playing there.
        if (mcnetMgr != null && mcnetMgr.getCurPlayObj() == this) {
            mcnetMgr.setCurPlayObj(null);
        }

        // Clearing the pending flag keeps updateDraw from starting a scroll over images that are
        // about to be freed.
        isNeedStart = false;
        releaseImglist();

        if (bmpMask != null) {
            bmpMask.recycle();
            bmpMask = null;
        }

        if (bmpBorder != null) {
            bmpBorder.recycle();
            bmpBorder = null;
        }

        if (txtimg1 != null) {
            txtimg1.recycle();
            txtimg1 = null;
        }
        if (txtimg2 != null) {
            txtimg2.recycle();
            txtimg2 = null;
        }

        releaseAni(ani);
        ani = null;

    }

    /**
     * Stops any mcnet playback, frees bmp, lastbmp and the ring images through freebmp, and drops
     * the Movie. isBeginDraw is cleared so onDraw draws nothing until a new image or animation is
     * set.
     */
    public void releaseImglist() {
        if (this.isMcnetPlay && this.mcnetMgr != null) {
            this.mcnetMgr.mcnet_stopimg();
            this.isMcnetPlay = false;
        }

        freebmp(bmp);
        bmp = null;
        freebmp(lastbmp);
        lastbmp = null;
        this.isBeginDraw = false;

        clearbmpbuf();
        mMovie = null;
        m_isgif = false;
    }


    /**
     * Frees the slot images but keeps the two slots, so loadno indexes stay valid.
     */
    private synchronized void clearbmpbuf() {
        if (bmpbuf == null)
            return;
        for (int i = 0; i < bmpbuf.length; i++) {
            freebmp(bmpbuf[i].img);
            bmpbuf[i].img = null;
        }
    }

    /**
     * Creates the two-slot ring once; later calls keep the existing slots.
     */
    private void initbmpbuf() {
        if (bmpbuf != null)
            return;
        bmpbuf = new TImgInfo[2];
        for (int i = 0; i < bmpbuf.length; i++) {
            bmpbuf[i] = new TImgInfo();
        }
    }




    /**
     * Hands img to the mcnet manager. It returns false without sending when: the element is
     * rotated, the manager is missing or not initialised, another object owns it, it is inactive,
     * img is null, or the image has 8388608 pixels or more. Ownership is taken before the active
     * check, so an inactive manager still records this object. A non-zero result from the manager
     * also counts as failure.
     */
    private boolean putImgToMcnet(Bitmap img, boolean bFirst, boolean isAlphaChanged, boolean isPut) {
        if (angle != 0) {// 不支持旋转
            return false;
        }

        if (this.mcnetMgr == null || !this.mcnetMgr.IsInitOk()) {
            return false;
        }

        // 同一时间，只有一个对象可以播放
        if (mcnetMgr.getCurPlayObj() != null && mcnetMgr.getCurPlayObj() != this) {
            return false;
        }

        mcnetMgr.setCurPlayObj(this);

        if (!mcnetMgr.IsActive()) {
            return false;
        }

        if (img == null) {
            return false;
        }

        System.out.println("put img ok");

        int w = img.getWidth();
        int h = img.getHeight();

        if (w * h >= 8388608)
            return false;

        int[] picbuf = null;

        // An allocation failure for the pixel copy is caught and reported as a failed put, so the
        // caller falls back to local drawing.
        try {
            picbuf = new int[img.getWidth() * img.getHeight()];
        } catch (OutOfMemoryError e) {
            System.gc();
            System.out.println("pm --  Out of Memory !!");
            picbuf = null;
            return false;
        }

        img.getPixels(picbuf, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        int shownow = 0;
        int winh = 0;
        int winw = 0;
        // Flags and the window size depend on the scroll direction: vertical modes pass the
        // element height and horizontal ones the width. winw | winh works because only one of the
        // two is non-zero.
        if (this.animode == ImageAni.AniMode.aniXiangShangYiDong) {
            winh = (int) this.height;
            shownow = 0x20;
            if (this.imagelist.size() > 1)
                shownow = 0x24; // AUTO STOP(play end to last)
        }
        if (this.animode == ImageAni.AniMode.aniXiangZuoYiDong) {
            winw = (int) this.width;
            shownow = 0x40;
        }
        if (this.animode == ImageAni.AniMode.aniXiangXiaYiDong) {
            winh = (int) this.height;
            shownow = 0x80;
            if (this.imagelist.size() > 1)
                shownow |= 0x4; // AUTO STOP(play end to last)
        }
        if (this.animode == ImageAni.AniMode.aniXiangYouYiDong) {
            winw = (int) this.width;
            shownow = 0x100;
        }
        float speedfps = movespeedfps;

        // A single-entry list adds 0x10 on its first put.
        if (bFirst && imagelist.size() == 1)
            shownow |= 0x10; // need settime and show it.

        if (isAlphaChanged)
            shownow |= 0x01; // need put alpha


        int ret;
        // isPut queues the next image into a running play. Otherwise the border is set and a new
        // play starts.
        if (isPut) {
            ret = mcnetMgr.mcnet_playimgNext(picbuf, w, h, (int) left, (int) top, (int) width, (int) height, speedfps, backColor, winw | winh, shownow);
        } else {
            mcnetMgr.mcnet_setborder(borderWidth, borderColor);
            ret = mcnetMgr.mcnet_playimg(picbuf, w, h, (int) left, (int) top, (int) width, (int) height, speedfps, backColor, winw | winh, shownow);
        }

        if (ret != 0) {
            return false;
        }

        return true;
    }



    /**
     * Runs on the drawing thread via updateDraw and restarts whichever of the four scroll modes is
     * active; isStop is cleared so draw resumes.
     */
    private void startAniInDrawThread() {

        isStop = false;
        if (animode == AniMode.aniXiangShangYiDong)
            startXiangShangYiDong();
        if (animode == AniMode.aniXiangZuoYiDong)
            startXiangZuoYiDong();

        if (animode == AniMode.aniXiangXiaYiDong)
            startXiangXiaYiDong();
        if (animode == AniMode.aniXiangYouYiDong)
            startXiangYouYiDong();

    }

    /**
     * Puts the first image one output height below its resting place, so it enters from the bottom
     * as my decreases, and forces picScale 3, fitting by width and aligning to the top. The local
     * width and height shadow the fields and are in output pixels. Any isNeedStart still raised
     * afterwards is cleared, so updateDraw does not start the scroll a second time.
     */
    private void startXiangShangYiDong() {

        int width = getOutWidth();
        int height = getOutHeight();

        mx = 0;
        my = height;
        mx1 = 0;
        my1 = height;
        mx2 = 0;
        my2 = 0;
        picScale = 3;
        startLoadImage();

        if (isNeedStart) {
            System.out.println("not need restart !!");
            isNeedStart = false;
            return;
        }

    }

    /**
     * Mirror of startXiangShangYiDong: the image starts one output height above, so it enters from
     * the top as my increases, with the same picScale 3 fit.
     */
    private void startXiangXiaYiDong() {

        int width = getOutWidth();
        int height = getOutHeight();

        mx = 0;
        my = -height;
        mx1 = 0;
        my1 = -height;
        mx2 = 0;
        my2 = 0;
        picScale = 3;
        startLoadImage();

        if (isNeedStart) {
            System.out.println("not need restart !!");
            isNeedStart = false;
            return;
        }

    }

    /**
     * Starts one output width to the right, so the image enters from the right as mx decreases,
     * and forces picScale 4, fitting by height and aligning left.
     */
    private void startXiangZuoYiDong() {
        System.out.println("start Xiang Zuo!!  ");
        my = 0;
        mx1 = 0;
        my1 = 0;
        mx2 = 0;
        my2 = 0;

        int width = getOutWidth();
        int height = getOutHeight();

        mx = width;
        mx1 = width;
        picScale = 4;
        startLoadImage();

        if (isNeedStart) {
            System.out.println("not need restart !!");
            isNeedStart = false;
            return;
        }


    }

    /**
     * Starts one output width to the left, so the image enters from the left as mx increases, with
     * picScale 4.
     */
    private void startXiangYouYiDong() {

        int width = getOutWidth();
        int height = getOutHeight();

        my = 0;
        mx1 = 0;
        my1 = 0;
        mx2 = 0;
        my2 = 0;

        mx = -width;
        mx1 = -width;
        picScale = 4;
        startLoadImage();

        if (isNeedStart) {
            System.out.println("not need restart !!");
            isNeedStart = false;
            return;
        }


    }








    // -----------加载第0,1张图片数据-------------------
    private void startLoadImage() {
        // Precondition: bmpbuf exists, because startAni calls initbmpbuf first. The old bmp is
        // freed because slot 0 replaces it.
        freebmp(this.bmp);
        this.bmp = null;

        if (imagelist != null && imagelist.size() > 0) {
            System.out.println("load imagelist !!!!!");
            // 下载第一张图片
            clearbmpbuf();
            loadno = 0;
            boolean isAlphaChanged = false;
            // A PNG first entry, unless it is a text image, marks alpha content, and that keeps
            // the first image away from the mcnet path.
            if (imagelist.get(0).file.endsWith("png") && !this.isTextImg)
                isAlphaChanged = true;
            bmpbuf[0].img = LoadImage(imagelist.get(0).file);
            bmpbuf[0].zoom = imagelist.get(0).zoom;
            // If the first image cannot be loaded, play ends at once and no second image is
            // attempted.
            if (bmpbuf[0].img == null) {
                // 加载不到图像，直接显示结束
                this.isPlayEnd = true;
                return;
            }
            this.bmp = bmpbuf[0].img;
            this.bmpzoom = bmpbuf[0].zoom;
            refreshRect(this.bmpbuf[0].rect, this.bmpbuf[0].img, bmpbuf[0].zoom);
            if (bmpbuf[0].img != null)
                curImageNo = 0;
            this.beginRect.set(bmpbuf[0].rect);
            // The mcnet handoff needs no alpha, no timer mode, Mcv.m_lxmode 0, a non-zero mcnet
            // mode, and a scroll other than aniXiangXiaYiDong. On success the local copy is freed
            // and bmp is cleared, because mcnet now shows it.
            if (!isAlphaChanged && !InTimeMode && Mcv.m_lxmode == 0) { // 不在timer模式中,直接用mc100内置的切换
                if (mcnetMgr != null && mcnetMgr.get_mcnetMode() != 0 && animode != AniMode.aniXiangXiaYiDong)
                    if (putImgToMcnet(bmpbuf[0].img, (this.imagelist.size() == 1), true, false)) {
                        isMcnetPlay = true;
                        freebmp(bmpbuf[0].img);
                        bmpbuf[0].img = null;
                        bmp = null;

                        curImageNo = 0;
                        return; // done
                    }
            }
            // Reaching here means local drawing, so any earlier mcnet play by this object is
            // stopped to avoid two outputs.
            if (isMcnetPlay) {
                isMcnetPlay = false;
                System.out.println("d9:Found mcnetMgr not active (2)!!!!");
                mcnetMgr.mcnet_stopimg();
            }


            // 下载第二张图片
            if (imagelist.size() > 1) {
                // The second entry goes into slot 1, and loadno 1 makes the drawers read slot 0 as
                // current and slot 1 as next.
                loadno = 1;
                bmpbuf[1].img = LoadImage(imagelist.get(1).file);
                bmpbuf[1].zoom = imagelist.get(1).zoom;
                refreshRect(this.bmpbuf[1].rect, this.bmpbuf[1].img, bmpbuf[1].zoom);
            }
        }
    }


    /**
     * Element size in output pixels, truncated; the scroll, wrap and GIF code compare these
     * against already-scaled rects.
     */
    int getOutHeight() {
        int myh = (int) (getHeight() * Mcv.getCurPlayMcv().getScaleY());
        return myh;
    }


    int getOutWidth() {
        int myw = (int) (getWidth() * Mcv.getCurPlayMcv().getScaleX());
        return myw;
    }

    /**
     * Which clip cutWrapRect last applied: -1 none since draw saved, 0 element bounds, 1 wrap
     * region.
     */
    int cutmode = 0;
    // -------------- 向上移动 ----------------
    private void drawXiangShangYiDong(Canvas canvas) {
        // Vertical scroll where my decreases each frame, so images travel toward the top. Either
        // mcnet is polled, or the current and next ring images are drawn stacked, and the ring
        // advances when the follower's bottom reaches the element bottom.
        int myh = getOutHeight();
        int myw = getOutWidth();

        // If the manager went inactive, play is marked ended and the scroll restarts, and
        // startLoadImage then decides again between mcnet and local drawing.
        if (isMcnetPlay) {
            if (!mcnetMgr.IsActive()) {
                this.isPlayEnd = true;
                this.startXiangShangYiDong();

                return;
            }

            // 载入下面的图片
            int playstate = mcnetMgr.mcnet_getplaystate();
            // In play state 3 or 2 the next entry is pushed while any remain. In state 3 with the
            // last entry already pushed, the queue is told to stop. In state 2 after the last
            // entry, play ends and may repeat.
            if (playstate == 3 || playstate == 2) {
                if (curImageNo < imagelist.size() - 1) {
                    curImageNo = curImageNo + 1;

                    Bitmap newbmp = LoadImage(imagelist.get(curImageNo).file);
                    System.out.println("putImg!!  " + curImageNo);
                    putImgToMcnet(newbmp, false, IsPutAlpha(), true);
                } else if (playstate == 3 && imagelist.size() > 1 && curImageNo == imagelist.size() - 1) {
                    mcnetMgr.mcnet_stopimgNext();
                } else if (playstate == 2) {
                    this.isPlayEnd = true;

                    if (this.isRepeat && this.imagelist.size() > 1 && !this.InTimeMode) {
                        this.startXiangShangYiDong();
                    }

                }

            }
            return;
        }
        Rect newRect = new Rect();
        // ------------- begin -------------
        int bn0, bn1;
        // With more than one image, current is the slot before loadno (wrapping) and next is
        // loadno. For example, loadno 1 gives 0 and 1, and loadno 0 gives 1 and 0. A single image
        // uses slot 0 with an empty slot 1, so there is no follower.
        if (imagelist.size() > 1) {
            bn1 = this.loadno;
            if (bn1 <= 0)
                bn1 = bmpbuf.length;
            bn0 = bn1 - 1;
            bn1 = this.loadno; // 上 下
        } else {
            bn0 = 0;
            bn1 = 1;
        }

        Bitmap img0 = this.bmpbuf[bn0].img;
        Rect rect0 = this.bmpbuf[bn0].rect;
        Bitmap img1 = this.bmpbuf[bn1].img;
        Rect rect1 = this.bmpbuf[bn1].rect;

        if (img0 == null)
            return;

        int mheight = 0;
        // ///////// move step //////////////////
        float fps_speed = this.movespeedfps;

        // Timer mode treats movespeedfps as pixels per 0.04 s and scales by elapse, so fps 1 with
        // elapse 0.02 gives 0.5 pixels. Otherwise the step is per call: halved for mc100type or
        // mcnet mode 0, then multiplied by Mcv.m_params.moveSpeedScale.
        if (InTimeMode) {// 外部控制的速度
            fps_speed = fps_speed / 0.04f; // 0.04 = 1s/(25帧)
            fps_speed *= elapse;
        } else { // 需要考虑变分辨率的问题
            if (mc100type != 0 || (mcnetMgr != null && mcnetMgr.get_mcnetMode() == 0))
                fps_speed = fps_speed * 0.5f;
            fps_speed *= Mcv.m_params.moveSpeedScale; // + 速度调整
        }

        // --------------------------
        my -= fps_speed;
        // The offset is truncated to whole pixels, but my keeps the fraction, so slow speeds still
        // make progress over several frames.
        int movey = (int) my;
        newRect.set(rect0);
        Mcv.getCurPlayMcv().getScaleRect(newRect);

        newRect.left += mx;
        newRect.right += mx;

        newRect.top += movey;
        newRect.bottom += movey;


        drawBmp(canvas, img0, null, newRect, paint);

        // Scroll distance taken by the current image, at least half the element height, so a short
        // image still keeps a half-height gap before its follower.
        mheight = (int) newRect.bottom - (int) newRect.top;
        if (mheight < myh / 2)
            mheight = myh / 2;

        // ----------- 下面的 第一张---------------
        boolean isDrawUp = false;
        int height1 = 0;

        if (img1 != null) {
            newRect.set(rect1);

            Mcv.getCurPlayMcv().getScaleRect(newRect);
            height1 = (int) newRect.bottom - (int) newRect.top;
            if (height1 < myh / 2)
                height1 = myh / 2;

            // The follower is drawn directly below the current image's reserved height.
            movey += mheight;

            newRect.top += movey;
            newRect.bottom += movey;
            drawBmp(canvas, img1, null, newRect, paint);
            // The handover triggers when the follower's bottom edge reaches the element bottom.
            // For example, with myh 400, height1 300 and movey 100, 100 + 300 <= 400 fires.
            if (movey + height1 <= myh)
                isDrawUp = true;

        } else if (movey < -mheight) // full to up
        {
            // With no follower, play ends once the current image has scrolled a full reserved
            // height above the top, and it restarts only when repeating outside timer mode.
            this.isPlayEnd = true;
            if (this.isRepeat && !this.InTimeMode) {
                this.startXiangShangYiDong();
            }
        }


        // Handover: the slot that held the old current image is reloaded with entry curImageNo + 2
        // and drawn below the follower. Then my is rebased by mheight, so the follower becomes
        // current at the same screen position next frame.
        if (isDrawUp) {
            // next
            if (curImageNo < imagelist.size() - 2) // 处理新图片时，要判断当前是否越界
            {
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;

                if (bmpbuf[loadno].img != null) {
                    freebmp(bmpbuf[loadno].img);
                    bmpbuf[loadno].img = null;
                }

                bmpbuf[loadno].img = LoadImage(imagelist.get(this.curImageNo + 2).file);
                refreshRect(this.bmpbuf[loadno].rect, this.bmpbuf[loadno].img, bmpbuf[loadno].zoom);

                img1 = this.bmpbuf[loadno].img;
                rect1 = this.bmpbuf[loadno].rect;

                if (img1 != null) {
                    newRect.set(rect1);
                    Mcv.getCurPlayMcv().getScaleRect(newRect);
                    movey += height1;
                    newRect.top += movey;
                    newRect.bottom += movey;
                    drawBmp(canvas, img1, null, newRect, paint);
                }
            }

            if (curImageNo < imagelist.size() - 2) {
                curImageNo += 1;
                my += mheight;
            } else if (curImageNo == imagelist.size() - 2) {
                // At the second-to-last entry, the last image becomes current only after the
                // follower has scrolled above the top. Its next slot is then cleared so the end
                // check in the no-follower branch applies.
                if (movey <= -(rect1.bottom - rect1.top)) {
                    curImageNo += 1; // 进入最后一张图片
                    loadno += 1;
                    if (loadno >= this.bmpbuf.length)
                        loadno = 0;
                    bmpbuf[loadno].img = null; // 无效显示
                }
            } else {// 已经超过
                // Past the end of the list, the ring advances and the next slot is emptied so no
                // stale image is drawn as a follower.
                loadno += 1;
                if (loadno >= this.bmpbuf.length)
                    loadno = 0;
                bmpbuf[loadno].img = null; // 无效显示
            }
        }

    }

    // -------------- 向下移动 ----------------
    private void drawXiangXiaYiDong(Canvas canvas) {
        // Vertical scroll where my increases, so images travel toward the bottom. The follower
        // sits above the current image, and the handover happens when its top edge reaches the
        // element top.
        int myh = getOutHeight();
        int myw = getOutWidth();

        // The mcnet polling follows the same rules as drawXiangShangYiDong, except that the
        // restart calls startXiangXiaYiDong.
        if (isMcnetPlay) {
            if (!mcnetMgr.IsActive()) {
                this.isPlayEnd = true;
                this.startXiangXiaYiDong();

                return;
            }

            // 载入下面的图片
            int playstate = mcnetMgr.mcnet_getplaystate();
            if (playstate == 3 || playstate == 2) {
                if (curImageNo < imagelist.size() - 1) {
                    curImageNo = curImageNo + 1;

                    Bitmap newbmp = LoadImage(imagelist.get(curImageNo).file);
                    System.out.println("putImg!!  " + curImageNo);
                    putImgToMcnet(newbmp, false, IsPutAlpha(), true);
                } else if (playstate == 3 && imagelist.size() > 1 && curImageNo == imagelist.size() - 1) {
                    mcnetMgr.mcnet_stopimgNext();
                } else if (playstate == 2) {
                    this.isPlayEnd = true;

                    if (this.isRepeat && this.imagelist.size() > 1 && !this.InTimeMode) {
                        this.startXiangXiaYiDong();
                    }
                }

            }

            return;
        }
        Rect newRect = new Rect();

        // ------------- begin -------------
        int bn0, bn1;
        // Slot choice works as in drawXiangShangYiDong: current is the slot before loadno, next is
        // loadno.
        if (imagelist.size() > 1) {
            bn1 = loadno;
            if (bn1 <= 0)
                bn1 = bmpbuf.length;
            bn0 = bn1 - 1;
            bn1 = loadno; // 上 下
        } else {
            bn0 = 0;
            bn1 = 1;
        }

        Bitmap img0 = bmpbuf[bn0].img;
        Rect rect0 = bmpbuf[bn0].rect;
        Bitmap img1 = bmpbuf[bn1].img;
        Rect rect1 = bmpbuf[bn1].rect;

        if (img0 == null)
            return;

        // ///////// move step //////////////////

        int mheight = 0;
        // The step uses the same speed rules as drawXiangShangYiDong but is added to my.
        float fps_speed = this.movespeedfps;

        if (InTimeMode) {// 外部控制的速度
            fps_speed = fps_speed / 0.04f; // 0.04 = 1s/(25帧)
            fps_speed *= elapse;
        } else { // 需要考虑变分辨率的问题
            if (mc100type != 0 || (mcnetMgr != null && mcnetMgr.get_mcnetMode() == 0))
                fps_speed = fps_speed * 0.5f;
            fps_speed *= Mcv.m_params.moveSpeedScale; // + 速度调整
        }

        // --------------------------

        my += fps_speed;
        int movey = (int) my;
        newRect.set(rect0);
        Mcv.getCurPlayMcv().getScaleRect(newRect);

        newRect.left += mx;
        newRect.right += mx;

        newRect.top += movey;
        newRect.bottom += movey;
        drawBmp(canvas, img0, null, newRect, paint);

        // Reserved height of the current image, at least half the element height.
        mheight = (int) newRect.bottom - (int) newRect.top;
        int ymax = myh / 2;
        if (mheight < ymax)
            mheight = ymax;

        // ----------- 下面的 第一张---------------
        boolean isDrawNext = false;

        if (img1 != null) {
            newRect.set(rect1);
            Mcv.getCurPlayMcv().getScaleRect(newRect);

            // mheight is replaced by the follower's own height, at least half the element height.
            // That value places the follower above and is also the rebase distance when it becomes
            // current.
            mheight = (int) newRect.bottom - (int) newRect.top;

            if (mheight < ymax)
                mheight = ymax;

            movey -= mheight;

            newRect.top += movey;
            newRect.bottom += movey;
            drawBmp(canvas, img1, null, newRect, paint);
            // movey >= 0 means the follower's top has reached the element's top edge.
            if (movey >= 0)
                isDrawNext = true;

        } else if (movey > myh) // full to up
        {
            // With no follower, play ends once the current image's top passes the element bottom.
            this.isPlayEnd = true;
            if (this.isRepeat && this.InTimeMode == false) {
                this.startXiangXiaYiDong();
            }
        }

        // --------------- 更新高度,如要装载图片 ----------------

        if (isDrawNext) {
            // next
            if (curImageNo < imagelist.size() - 2) // 处理新图片时，要判断当前是否越界
            {
                // The freed slot receives entry curImageNo + 2, drawn one reserved height above
                // the follower.
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;

                if (bmpbuf[loadno].img != null) {
                    freebmp(bmpbuf[loadno].img);
                    bmpbuf[loadno].img = null;
                }

                bmpbuf[loadno].img = LoadImage(imagelist.get(curImageNo + 2).file);
                refreshRect(this.bmpbuf[loadno].rect, this.bmpbuf[loadno].img, bmpbuf[loadno].zoom);

                Bitmap img2 = bmpbuf[loadno].img;
                Rect rect2 = bmpbuf[loadno].rect;

                if (img2 != null) {
                    newRect.set(rect2);

                    Mcv.getCurPlayMcv().getScaleRect(newRect);

                    movey -= mheight;

                    newRect.top += movey;
                    newRect.bottom += movey;

                    drawBmp(canvas, img2, null, newRect, paint);
                }
            } else {// 已经超过
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;
                bmpbuf[loadno].img = null; // 无效显示
            }

            // Rebasing my by the follower's height keeps it at the same screen position as it
            // becomes the current image.
            if (curImageNo < imagelist.size() - 1) {
                curImageNo += 1;
                my -= mheight;
            }

        }
    }

    // 绘制图像,宽度不足时居中,返回下一张的起始位置
    private int DrawOffsetX(Canvas canvas, Bitmap bmp, Rect rect, int offx) {
        // Draws a horizontally scrolled image at offset offx and returns where the next one
        // starts. An image narrower than the element is centred in a slot one element wide. For
        // example, with an element 800 wide and an image 500 wide at offx 100, it is drawn from
        // 250 to 750 and 900 is returned.
        Rect newRect = new Rect(rect);
        int w = (int) (newRect.right - newRect.left);
        int myw = this.getOutWidth();
        if (w < myw) {
            int linex = (myw - w) / 2;
            newRect.left += linex;
            newRect.right += linex;
            w = myw;
        }

        newRect.left += offx;
        newRect.right += offx;

        drawBmp(canvas, bmp, null, newRect, paint);
        offx += w; // for next

        return offx;
    }

    // -------------- 向左移动 ----------------
    private void drawXiangZuoYiDong(Canvas canvas) {
        // Horizontal scroll where mx decreases, so images travel left. Either the mcnet state is
        // polled, or the current and next images are laid side by side through DrawOffsetX.
        if (isMcnetPlay) {
            if (mcnetMgr.IsActive() == false) {
                System.out.println("--------->>> mc disconnect !  reset ");
                this.isPlayEnd = true;
                this.startXiangZuoYiDong();
                return;
            }
            // 载入下面的图片
            int playstate = mcnetMgr.mcnet_getplaystate();
            if (playstate != this.lastplaystate) {
                lastplaystate = playstate;
                System.out.println("d9: CHANGE PLAY STATE: " + playstate);
                if (playstate == 0)
                    System.out.println("d9: 0000000000");
            }

            // Play state 0 re-sends the current entry as a fresh play (isPut false); curImageNo is
            // first clamped from -1 to 0.
            if (playstate == 0) { // 启动播放错误,重试一下
                if (curImageNo == -1)
                    curImageNo = 0;
                Bitmap newbmp = LoadImage(imagelist.get(curImageNo).file);
                System.out.println("Re PutImg!!  " + curImageNo);
                putImgToMcnet(newbmp, false, IsPutAlpha(), false);
            } else if (playstate == 3 || playstate == 2) {
                // While entries remain, or when repeating outside timer mode, the next index wraps
                // with modulo. With 3 images the order is 0, 1, 2, 0, and the end is flagged when
                // the fourth push makes playImageCount reach 4.
                if (curImageNo < imagelist.size() - 1 || (this.isRepeat && InTimeMode == false)) {
                    playImageCount++;
                    if (playImageCount >= imagelist.size() + 1) {
                        this.isPlayEnd = true;
                        System.out.println("d9: play end ?");
                    }
                    curImageNo += 1;
                    curImageNo %= imagelist.size();

                    Bitmap newbmp = LoadImage(imagelist.get(curImageNo).file);
                    System.out.println("putImg!!  " + curImageNo);
                    putImgToMcnet(newbmp, false, IsPutAlpha(), true);
                } else if (playstate == 3 && imagelist.size() > 1 && curImageNo == imagelist.size() - 1) {
                    System.out.println("d9: stop next !");
                    mcnetMgr.mcnet_stopimgNext();
                } else if (playstate == 2) {
                    this.isPlayEnd = true;
                } else if (playstate == 3 && imagelist.size() == 1) {
                    System.out.println("d9: stop next !");
                    mcnetMgr.mcnet_stopimgNext();
                }

            }

            return;
        }
        Rect newRect = new Rect();

        // ------------- begin -------------
        int bn0, bn1;
        if (imagelist.size() > 1) {
            bn1 = loadno;
            if (bn1 <= 0)
                bn1 = bmpbuf.length;
            bn0 = bn1 - 1;
            bn1 = loadno; // 上 下
        } else {
            bn0 = 0;
            bn1 = 1;
        }

        Bitmap img0 = bmpbuf[bn0].img;
        Rect rect0 = bmpbuf[bn0].rect;
        Bitmap img1 = bmpbuf[bn1].img;
        Rect rect1 = bmpbuf[bn1].rect;

        int myw = this.getOutWidth();

        if (img0 == null)
            return;

        // ///////// move step //////////////////

        float fps_speed = this.movespeedfps;

        // Timer mode moves mx by movespeedfps per 0.04 s times elapse. Otherwise elapse / 0.033
        // counts frames, and the step scales by moveSpeedScale and the output X scale. For
        // example, elapse 0.066, fps 2, scale 1 and scaleX 1.5 give 2 * 2 * 1.5 = 6 pixels.
        if (InTimeMode) {// 外部控制的速度
            fps_speed = fps_speed / 0.04f; // 0.04 = 1s/(25帧)
            mx -= fps_speed * elapse;
        } else { // 需要考虑变分辨率的问题
            float step = elapse / 0.033f;
            fps_speed = step * fps_speed;// 移动速度,和该图片显示的时间没关系
            fps_speed *= Mcv.m_params.moveSpeedScale;
            fps_speed *= Mcv.getCurPlayMcv().getScaleX();
            mx -= fps_speed;
        }

        // --------------------------

        int movex = (int) mx;
        // 显示图像(需要计算右边相对于myview的值)
        newRect.set(rect0);
        Mcv.getCurPlayMcv().getScaleRect(newRect);

        movex = DrawOffsetX(canvas, img0, newRect, movex);
        // Width taken by the current image, at least one element width; it becomes the rebase
        // distance at the handover.
        int nextofs = movex - (int) mx; // 当前图片占用的宽度

        // ----------- 下面的 ---------------
        boolean isDrawNext = false;

        if (img1 != null) {
            movex = DrawOffsetX(canvas, img1, Mcv.getCurPlayMcv().newScaleRect(rect1), movex);

            // The handover triggers once the follower's right end has come inside the element
            // width.
            if (movex <= myw)
                isDrawNext = true;

        } else if (movex < 0) // full to up
        {
            // With no follower, play ends once the current image's slot has fully left on the left
            // side.
            this.isPlayEnd = true;
            if (this.isRepeat && this.InTimeMode == false) {
                this.startXiangZuoYiDong();
            }
        }

        if (isDrawNext) {
            if (curImageNo < imagelist.size() - 2) // 处理新图片时，要判断当前是否越界
            {
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;

                if (bmpbuf[loadno].img != null) {
                    freebmp(bmpbuf[loadno].img);
                    bmpbuf[loadno].img = null;
                }

                bmpbuf[loadno].img = LoadImage(imagelist.get(this.curImageNo + 2).file);
                refreshRect(this.bmpbuf[loadno].rect, this.bmpbuf[loadno].img, bmpbuf[loadno].zoom);
                Bitmap img2 = bmpbuf[loadno].img;
                Rect rect2 = bmpbuf[loadno].rect;
                if (img2 != null) {
                    DrawOffsetX(canvas, img2, Mcv.getCurPlayMcv().newScaleRect(rect2), movex);

                }
            } else {// 已经超过
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;
                bmpbuf[loadno].img = null; // 无效显示
            }

            // Rebasing mx by nextofs keeps the follower, now current, exactly where it was drawn
            // this frame.
            if (curImageNo < imagelist.size() - 1) {
                curImageNo += 1;
                mx += nextofs;
            }
        }
    }

    // -------------- 向右移动 ----------------
    private void drawXiangYouYiDong(Canvas canvas) {

        // Horizontal scroll where mx increases, so images travel right. The follower is placed one
        // element width to the left of the current image, whatever its own width.
        if (isMcnetPlay) {
            if (mcnetMgr.IsActive() == false) {
                this.isPlayEnd = true;
                this.startXiangYouYiDong();
                return;
            }

            // Only play state 2 is handled here: each next entry starts a fresh play (isPut
            // false), and after the last entry play ends and may repeat.
            if (mcnetMgr.mcnet_getplaystate() == 2) {
                if (curImageNo < imagelist.size() - 1) {
                    curImageNo = curImageNo + 1;

                    Bitmap newbmp = LoadImage(imagelist.get(curImageNo).file);
                    System.out.println("putImg!!  " + curImageNo);

                    putImgToMcnet(newbmp, false, IsPutAlpha(), false);
                } else {
                    this.isPlayEnd = true;
                    if (this.isRepeat && this.imagelist.size() > 1 && !this.InTimeMode) {
                        this.startXiangYouYiDong();
                    }
                }

            }
            return;
        }
        Rect newRect = new Rect();

        // ------------- begin -------------
        int bn0, bn1;
        if (imagelist.size() > 1) {
            bn1 = loadno;
            if (bn1 <= 0)
                bn1 = bmpbuf.length;
            bn0 = bn1 - 1;
            bn1 = loadno; // 上 下
        } else {
            bn0 = 0;
            bn1 = 1;
        }

        Bitmap img0 = bmpbuf[bn0].img;
        Rect rect0 = bmpbuf[bn0].rect;
        Bitmap img1 = bmpbuf[bn1].img;
        Rect rect1 = bmpbuf[bn1].rect;

        int myw = this.getOutWidth();

        if (img0 == null)
            return;

        // ///////// move step //////////////////

        float fps_speed = this.movespeedfps;

        // The step rules match drawXiangZuoYiDong except that the frame-based step is not
        // multiplied by the output X scale.
        if (InTimeMode) {// 外部控制的速度
            fps_speed = fps_speed / 0.04f; // 0.04 = 1s/(25帧)
            mx += fps_speed * elapse;
        } else { // 需要考虑变分辨率的问题
            float step = elapse / 0.033f;
            fps_speed = step * fps_speed;// 移动速度,和该图片显示的时间没关系
            fps_speed *= Mcv.m_params.moveSpeedScale;
            mx += fps_speed;
        }

        // --------------------------

        int movex = (int) mx;
        // 显示图像(需要计算右边相对于myview的值)
        newRect.set(rect0);
        Mcv.getCurPlayMcv().getScaleRect(newRect);
        DrawOffsetX(canvas, img0, newRect, movex);

        // ----------- 下面的 ---------------
        boolean isDrawNext = false;

        if (img1 != null) {
            // movex - myw >= 0 means the follower's slot has reached the element's left edge, so
            // the current image has finished moving.
            DrawOffsetX(canvas, img1, Mcv.getCurPlayMcv().newScaleRect(rect1), movex - myw);

            // 要等前面的播完, 图片实际宽度有可能小于控件宽度
            if (movex - myw >= 0)
                isDrawNext = true;

        } else if (movex > myw) // full to up
        {
            // With no follower, play ends when the current image has moved more than one element
            // width to the right.
            this.isPlayEnd = true;
            if (this.isRepeat && this.InTimeMode == false) {
                this.startXiangYouYiDong();
            }
        }

        // --------------- 更新高度 ----------------

        if (isDrawNext) {
            if (curImageNo < imagelist.size() - 2) // 处理新图片时，要判断当前是否越界
            {
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;

                if (bmpbuf[loadno].img != null) {
                    freebmp(bmpbuf[loadno].img);
                    bmpbuf[loadno].img = null;
                }

                bmpbuf[loadno].img = LoadImage(imagelist.get(this.curImageNo + 2).file);
                refreshRect(this.bmpbuf[loadno].rect, this.bmpbuf[loadno].img, bmpbuf[loadno].zoom);

                Bitmap img2 = bmpbuf[loadno].img;
                Rect rect2 = bmpbuf[loadno].rect;

                if (img2 != null) {
                    newRect.set(rect2);
                    // The newly loaded image goes two element widths to the left of the current
                    // one, directly behind the follower.
                    DrawOffsetX(canvas, img2, Mcv.getCurPlayMcv().newScaleRect(rect2), movex - myw * 2);
                }

            } else {// 已经超过
                loadno += 1;
                if (loadno >= bmpbuf.length)
                    loadno = 0;
                bmpbuf[loadno].img = null; // 无效显示
            }

            // Rebasing by one element width keeps the follower, now current, in the same place.
            if (curImageNo < imagelist.size() - 1) {
                curImageNo += 1;
                mx -= myw;
            }

        }
    }


    /**
     * rect is in scene units. In wrap mode the bitmap is drawn twice: clipped to the element, then
     * shifted into the wrap region. With CENTER_CROP, rect is the source crop and the destination
     * is the client rect; otherwise the whole bitmap is stretched into rect. Null and recycled
     * bitmaps are skipped.
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, Rect rect) {
        if (bmp == null)
            return;

        if (bmp.isRecycled())
            return;

        // The wrap path switches clips through cutWrapRect and so relies on draw having set
        // cutmode to -1 at the current save level.
        if (isScreenWrapMode()) {
            cutWrapRect(canvas, 0);
            Rect rect1 = Mcv.getCurPlayMcv().newScaleRect(rect);
            canvas.drawBitmap(bmp, null, rect1, paint);

            cutWrapRect(canvas, 1);
            Rect moveRect = getWrapOffsetRect(rect1);
            canvas.drawBitmap(bmp, null, moveRect, paint);

            return;
        }

        if (scaleType == ScaleType.CENTER_CROP) {
            canvas.drawBitmap(bmp, rect, Mcv.getCurPlayMcv().newScaleRect(getClientRect()), paint);
        } else {
            canvas.drawBitmap(bmp, null, Mcv.getCurPlayMcv().newScaleRect(rect), paint);
        }

    }

    /**
     * Same placement rules with a caller-supplied paint, for example one carrying alpha; unlike
     * the three-argument form it does not check for null or recycled bitmaps.
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, Rect rect, Paint paint) {

        if (isScreenWrapMode()) {
            cutWrapRect(canvas, 0);
            Rect rect1 = Mcv.getCurPlayMcv().newScaleRect(rect);
            canvas.drawBitmap(bmp, null, rect1, paint);

            cutWrapRect(canvas, 1);
            Rect moveRect = getWrapOffsetRect(rect1);

            canvas.drawBitmap(bmp, null, moveRect, paint);

            return;
        }

        if (scaleType == ScaleType.CENTER_CROP) {
            canvas.drawBitmap(bmp, rect, Mcv.getCurPlayMcv().newScaleRect(getClientRect()), paint);
        } else {
            canvas.drawBitmap(bmp, null, Mcv.getCurPlayMcv().newScaleRect(rect), paint);
        }

    }

    /**
     * Both rects are already in canvas pixels, and src may be null to take the whole bitmap; wrap
     * mode repeats the draw shifted by getWrapOffsetRect.
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, Rect rect, Rect rect2, Paint paint) {

        if (isScreenWrapMode()) {
            cutWrapRect(canvas, 0);
            canvas.drawBitmap(bmp, rect, rect2, paint);

            cutWrapRect(canvas, 1);
            Rect moveRect = getWrapOffsetRect(rect2);

            canvas.drawBitmap(bmp, rect, moveRect, paint);

            return;
        }

        canvas.drawBitmap(bmp, rect, rect2, paint);


    }

    /**
     * RectF variant that keeps sub-pixel destinations for the block, strip and highlight effects.
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, Rect rect, RectF rect2, Paint paint) {

        if (isScreenWrapMode()) {
            cutWrapRect(canvas, 0);
            canvas.drawBitmap(bmp, rect, rect2, paint);

            cutWrapRect(canvas, 1);
            RectF moveRect = getWrapOffsetRect(rect2);

            canvas.drawBitmap(bmp, rect, moveRect, paint);

            return;
        }

        canvas.drawBitmap(bmp, rect, rect2, paint);


    }

    /**
     * Draws with the field paint; the paint argument is not read.
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bmp, matrix, this.paint);
    }


    /**
     * Dispatches in this order: GIF, then text-image highlight modes, then the FrameAni
     * cross-fade, then the static image, then the four scrolls, then the one-shot transitions. The
     * first match returns, so a GIF or a running frame animation hides any transition mode.
     */
    private void drawAni(Canvas canvas) {

        if (m_isgif) {
            drawgif(canvas);
            return;
        }

        // ------- 流光字动画 --------------
        if (txtimgmode != 0 && bmp != null && this.txtimg1 != null) {
            if (txtimgmode == 1) {
                drawLiuGuang1(canvas);
                return;
            } else if (txtimgmode == 2) {
                drawLiuGuang2(canvas);
                return;
            } else if (txtimgmode == 3) {
                // Mode 3 switches every txtimgAniTime milliseconds between drawLiuGuang2 and
                // ordinary drawing. With 5000 ms, the effect shows from 0 to 5 s, normal drawing
                // from 5 to 10 s, and so on.
                long n = new Date().getTime() / txtimgAniTime;
                if (n % 2 == 0) {
                    drawLiuGuang2(canvas);
                    return;
                }
            }
        }

        // ----- frame ani.
        if (ani != null && ani.IsStart()) {

            // Cross-fade: bmp1 is drawn opaque, then bmp2 at alpha 255 minus weight * 255. Weight
            // 0.25 gives pct9 63 and bmp2 alpha 192.
            McvImageFrame curFrame = ani.getCurFrame();
            if (curFrame != null && ani.getBmp1() != null && ani.getBmp2() != null) {

                Rect beginRectNew = Mcv.getCurPlayMcv().newScaleRect(getClientRect());

                int pct9 = (int) (curFrame.getWeight() * 255);

                paint.setAlpha(255);

                drawBmp(canvas, ani.getBmp1(), null, beginRectNew, paint);

                // When onDraw opened a mask layer, it is closed after bmp1 and a new one is
                // opened, so bmp2 is masked in its own layer; the text mask uses bmp, and the
                // other mask uses bmpMask.
                if (this.sid != -1) {
                    DrawUtils.endDrawWithMask(canvas, paint, sid);

                    if (isTxtMask) {
                        if (bmp != null)
                            sid = DrawUtils.beginDrawWithMask(canvas, paint, Mcv.getCurPlayMcv().newScaleRect(beginRect), bmp, null);
                    } else {
                        if (bmpMask != null) {
                            sid = DrawUtils.beginDrawWithMask(canvas, paint, beginRectNew, bmpMask, null);
                        }
                    }

                }

                paint.setAlpha(255 - pct9);
                drawBmp(canvas, ani.getBmp2(), null, beginRectNew, paint);

                paint.setAlpha(255);

                return;
            }
        }


        // Static path: no mode, a finished or stopped transition, a non-positive duration, or
        // animations disabled.
        if (animode == ImageAni.AniMode.aniNull || isAnistop || duration <= 0 || IsDisableAni) {
            if (this.bmp == null)
                return;
            drawBmp(canvas, this.bmp, beginRect);
            return;
        }

        if (this.animode == ImageAni.AniMode.aniXiangShangYiDong) {
            drawXiangShangYiDong(canvas);
            return;
        } else if (this.animode == ImageAni.AniMode.aniXiangZuoYiDong) {
            drawXiangZuoYiDong(canvas);
            return;
        } else if (this.animode == ImageAni.AniMode.aniXiangXiaYiDong) {
            drawXiangXiaYiDong(canvas);
            return;
        } else if (this.animode == ImageAni.AniMode.aniXiangYouYiDong) {
            drawXiangYouYiDong(canvas);
            return;
        }

        // ---------- 基于图片的处理效果， 显示的位置在range范围内
        // ----------------------------------------------------------------
        if (bmp == null)
            return;

        // imgRect restarts from beginRect every frame, so the offsets and growth below are never
        // compounded.
        imgRect.set(this.beginRect);

        // pct is clamped to 1 once anitime reaches duration; at pct 1 the completion step at the
        // end fixes the final frame.
        float pct = anitime / duration;
        if (pct >= 1)
            pct = 1;

        // (新旧渐变/逐行循环)
        int alpha = Color.alpha(backColor);

        // 背景 draw
        if (animode != ImageAni.AniMode.aniNull) {
            // The outgoing image is drawn underneath. For the four slide-ins it moves by the same
            // offset as the new image, so with a new image sliding from +myw to 0 the old one
            // leaves toward -myw.
            if (this.lastbmp != null) {
                Rect beginRect = new Rect();
                beginRect.set(this.lastRect);
                if (animode == ImageAni.AniMode.aniXiangShangHuaRu || animode == ImageAni.AniMode.aniXiangZuoHuaRu || animode == ImageAni.AniMode.aniXiangXiaHuaRu
                        || animode == ImageAni.AniMode.aniXiangYouHuaRu) {
                    float xofs = (mx2 - mx1) * pct;
                    float yofs = (my2 - my1) * pct;
                    beginRect.left += xofs;
                    beginRect.right += xofs;
                    beginRect.top += yofs;
                    beginRect.bottom += yofs;
                }
                // An opaque background with FIT_XY draws the old image plainly. Otherwise it fades
                // at 255 * (1 - pct), so pct 0.25 gives alpha 191.
                if (alpha == 255 && scaleType == ImageView.ScaleType.FIT_XY)
                    drawBmp(canvas, this.lastbmp, beginRect);
                else { // draw last
                    Paint p = new Paint();
                    p.setAlpha((int) (255 * (1 - pct)));
                    drawBmp(canvas, this.lastbmp, beginRect, p);
                    p = null;
                }
            }
        }

        // ----------------
        if (animode == ImageAni.AniMode.aniJianJianFangDa) {
            // Fades in while pct < 1. After 1.5 s it grows the rect by up to 10% of its size on
            // every side, reaching the full amount 3 s later. For example, 400x300 at anitime 3
            // gives k 0.5 and offsets of 20 and 15.
            RectF beginRect2 = new RectF();

            if (this.scaleType == ScaleType.CENTER_CROP) {
                beginRect2.set(this.getClientRect());
            } else
                beginRect2.set(this.imgRect);

            // draw image
            if (pct < 1) {
                Paint p = new Paint();
                p.setAlpha((int) (255 * pct));
                drawBmp(canvas, this.bmp, this.imgRect, p);
                p = null;
            } else {
                if (anitime > 1.5f) {
                    float k = (anitime - 1.5f) / 3.0f;
                    if (k > 1)
                        k = 1;
                    float left = beginRect2.left;
                    float right = beginRect2.right;
                    float top = beginRect2.top;
                    float bottom = beginRect2.bottom;
                    float k1 = 0.1f;
                    float xofs = imgRect.width() * k1 * k;
                    float yofs = imgRect.height() * k1 * k;
                    beginRect2.left -= xofs;
                    beginRect2.right += xofs;
                    beginRect2.top -= yofs;
                    beginRect2.bottom += yofs;

                    this.imgRect.left = (int) (beginRect2.left + 0.5f);
                    this.imgRect.top = (int) (beginRect2.top + 0.5f);
                    this.imgRect.right = (int) (beginRect2.right + 0.5f);
                    this.imgRect.bottom = (int) (beginRect2.bottom + 0.5f);
                }

                // With CENTER_CROP the grown rect becomes the source crop as well, so the zoom
                // crops inward instead of spilling past the element.
                if (this.scaleType == ScaleType.CENTER_CROP) {
                    drawBmp(canvas, this.bmp, this.imgRect, Mcv.getCurPlayMcv().getScaleRect(beginRect2), paint);
                } else
                    drawBmp(canvas, this.bmp, null, Mcv.getCurPlayMcv().getScaleRect(beginRect2), paint);
            }

            return;
        }

        switch (animode) {
            case aniXiangShangHuaRu:
            case aniXiangZuoHuaRu:
            case aniXiangYouHuaRu:
            case aniXiangXiaHuaRu:
            case aniSiJiaoHuaRu:
                // Linear interpolation from the start offset to the end offset. For
                // aniXiangZuoHuaRu at pct 0.5 with myw 800, mx is 800 - 400 = 400.
                float xofs = (mx2 - mx1) * pct;
                float yofs = (my2 - my1) * pct;
                mx = mx1 + xofs;
                my = my1 + yofs;
                imgRect.left += mx;
                imgRect.right += mx;
                imgRect.top += my;
                imgRect.bottom += my;

                drawBmp(canvas, this.bmp, this.imgRect);
                break;
            case aniSuiHuaRongRu: {
                // 0 --> duration 相对应 1
                int id0 = (int) (this.randw * pct * this.randh);
                // id0 = randw * pct * randh blocks are revealed, so a 10x6 grid at pct 0.5 shows
                // randlist[0..29].
                RectF beginRect2 = new RectF();
                Rect singleimgrect = new Rect();

                int y0 = 0;
                int x0 = 0;
                int w0;
                int h0;

                if (this.scaleType == ScaleType.CENTER_CROP) {
                    w0 = beginRect.width();
                    h0 = beginRect.height();
                    x0 = (int) beginRect.left;
                    y0 = (int) beginRect.top;
                } else {
                    w0 = this.bmp.getWidth();
                    h0 = this.bmp.getHeight();
                }

                // step
                int szw = (w0 / randw);
                // When the size does not divide evenly, the block size is the size divided by
                // count - 1 so the blocks cover the whole image, and the last column or row is
                // clipped. For example, width 1005 with 10 columns gives 111-pixel blocks, and the
                // tenth runs from 999 to 1005.
                int szw0 = szw;
                if (w0 % randw != 0) // 大了
                    szw = w0 / (randw - 1);

                int szh = h0 / randh;
                int szh0 = szh;
                if (h0 % randh != 0)
                    szh = h0 / (randh - 1);

                for (int i = 0; i < id0; i++) {
                    int id1 = randlist[i];

                    int ix = id1 % randw;
                    int iy = id1 / randw;

                    singleimgrect.left = ix * szw + x0;
                    singleimgrect.top = iy * szh + y0;
                    singleimgrect.right = singleimgrect.left + szw;
                    singleimgrect.bottom = singleimgrect.top + szh;

                    if (singleimgrect.right > x0 + w0)
                        singleimgrect.right = x0 + w0;
                    if (singleimgrect.bottom > y0 + h0)
                        singleimgrect.bottom = y0 + h0;

                    // Each source block maps proportionally into beginRect, so blocks line up with
                    // the fitted image whatever the zoom.
                    beginRect2.left = beginRect.left + singleimgrect.left / (float) w0 * beginRect.width();
                    beginRect2.top = beginRect.top + singleimgrect.top / (float) h0 * beginRect.height();
                    beginRect2.right = beginRect2.left + singleimgrect.width() / (float) w0 * beginRect.width();
                    beginRect2.bottom = beginRect2.top + singleimgrect.height() / (float) h0 * beginRect.height();

                    drawBmp(canvas, this.bmp, singleimgrect, Mcv.getCurPlayMcv().getScaleRect(beginRect2), paint);
                }

                beginRect2 = null;
                singleimgrect = null;
            }
            break;
            case aniDanRuDanChu: {
                // 基于alpha
                Paint p = new Paint();
                // Fade-in of the new image over the fading old one drawn above.
                p.setAlpha((int) (255 * pct));
                drawBmp(canvas, this.bmp, imgRect, p);
                p = null;
            }
            break;
            case aniRadar: {
                canvas.save();
                // Reveals a wedge growing clockwise from the positive x axis, sweeping pct * 360
                // degrees. Its radius is the mean of the output width and height, and its centre
                // is the scaled element centre.
                clipSector(canvas, Mcv.getCurPlayMcv().getScaleLeft(left + width / 2), Mcv.getCurPlayMcv().getScaleTop(top + height / 2),
                        (getOutWidth() + getOutHeight()) / 2, 0, pct * 360);

                drawBmp(canvas, this.bmp, imgRect);

                canvas.restore();
            }
            break;
            case aniLingXingJieKai: {

                // The diamond's diagonals grow to twice the element size, so at pct 0.5 they equal
                // the element's width and height, and by pct 1 the corners are covered.
                int x0 = (imgRect.left + imgRect.right) / 2;
                int y0 = (imgRect.top + imgRect.bottom) / 2;

                float wofs = getWidth() * 2 * pct;
                float hofs = getHeight() * 2 * pct;

                canvas.save();
                clipDiamond(canvas, Mcv.getCurPlayMcv().getScaleLeft(x0),
                        Mcv.getCurPlayMcv().getScaleTop(y0),
                        Mcv.getCurPlayMcv().getScaleWidth(wofs),
                        Mcv.getCurPlayMcv().getScaleHeight(hofs), Region.Op.INTERSECT);
                drawBmp(canvas, this.bmp, imgRect);

                canvas.restore();
            }
            break;
            case aniLingXingHeLong: {

                int x0 = (imgRect.left + imgRect.right) / 2;
                int y0 = (imgRect.top + imgRect.bottom) / 2;

                float wofs = getWidth() * 2;
                float hofs = getHeight() * 2;
                float pct1 = 1 - pct;

                // The hole is cut with DIFFERENCE, so the image covers everything outside a
                // diamond that shrinks from twice the element size to nothing.
                wofs = wofs * pct1;
                hofs = hofs * pct1;

                canvas.save();
                clipDiamond(canvas, Mcv.getCurPlayMcv().getScaleLeft(x0),
                        Mcv.getCurPlayMcv().getScaleTop(y0),
                        Mcv.getCurPlayMcv().getScaleWidth(wofs),
                        Mcv.getCurPlayMcv().getScaleHeight(hofs), Region.Op.DIFFERENCE);
                drawBmp(canvas, this.bmp, imgRect);

                canvas.restore();
            }
            break;

            // Sixteen horizontal strips, each showing its first offset * pct source rows. For
            // example, a 480-pixel-high bitmap has 30-row strips, so pct 0.5 shows 15 rows of
            // each, scaled into the strip's height within imgRect.
            case aniBaiYe: {
                int hstep = 16; // 16条
                int h = this.bmp.getHeight();
                int w = this.bmp.getWidth();

                int offset = h / hstep;
                if (h % hstep != 0)
                    offset = h / (hstep - 1);

                // 每条在显示区域中的高度
                float hstep2 = (float) offset / h * imgRect.height();

                Rect beginRect2 = new Rect();
                RectF beginRect3 = new RectF();

                int y0 = (int) (offset * pct);
                float y02 = y0 / (float) h * imgRect.height();

                if (y0 >= 1 && y02 >= 1) {
                    beginRect3.set(imgRect.left, imgRect.top, imgRect.right, imgRect.top + y02);
                    beginRect2.set(0, 0, w, y0);
                    for (int j = 0; j < hstep; j++) {
                        drawBmp(canvas, this.bmp, beginRect2, Mcv.getCurPlayMcv().newScaleRect(beginRect3), paint);
                        beginRect3.top += hstep2;
                        beginRect3.bottom += hstep2;

                        if (beginRect3.bottom > imgRect.bottom)
                            beginRect3.bottom = imgRect.bottom;

                        beginRect2.top += offset;

                        beginRect2.bottom += offset;
                        if (beginRect2.bottom > h) {
                            beginRect2.bottom = h;
                        }
                    }
                }

                beginRect2 = null;
                beginRect3 = null;
                break;
            }
            // Even strips slide in from the left and odd strips from the right, both covering
            // imgRect.width() * pct, so they meet at pct 1. Strip heights are computed separately
            // for the destination, from imgRect, and the source, from the bitmap.
            case aniJaoCuo: {

                int hstep = 16; // 16条
                int h = imgRect.height();
                int offset = h / hstep;
                if (h % hstep != 0)
                    offset = h / (hstep - 1);

                Rect beginRect2 = new Rect();
                RectF beginRect3 = new RectF();

                int h0 = this.bmp.getHeight() / hstep;
                if (this.bmp.getHeight() % hstep != 0)
                    h0 = this.bmp.getHeight() / (hstep - 1);

                float wofs = imgRect.width();
                float wofsnext = wofs * pct;

                beginRect3.set(imgRect.left - imgRect.width() + wofsnext, imgRect.top,
                        imgRect.right - imgRect.width() + wofsnext, imgRect.top + offset);

                beginRect2.set(0, 0, this.bmp.getWidth(), h0);

                for (int j = 0; j < hstep; j = j + 2) {

                    drawBmp(canvas, this.bmp, beginRect2, Mcv.getCurPlayMcv().newScaleRect(beginRect3), paint);

                    beginRect3.top += offset + offset;
                    beginRect3.bottom += offset + offset;
                    if (beginRect3.bottom > imgRect.bottom)
                        beginRect3.bottom = imgRect.bottom;

                    beginRect2.top += h0 + h0;
                    beginRect2.bottom += h0 + h0;
                    if (beginRect2.bottom > this.bmp.getHeight())
                        beginRect2.bottom = this.bmp.getHeight();
                }

                wofsnext = wofs * pct;
                beginRect3.set(imgRect.left + imgRect.width() - wofsnext, imgRect.top + offset,
                        imgRect.right + imgRect.width() - wofsnext, imgRect.top + offset + offset);

                beginRect2.set(0, h0, this.bmp.getWidth(), h0 + h0);

                for (int j = 1; j < hstep; j = j + 2) {

                    drawBmp(canvas, this.bmp, beginRect2, Mcv.getCurPlayMcv().newScaleRect(beginRect3), paint);

                    beginRect3.top += offset + offset;
                    beginRect3.bottom += offset + offset;
                    if (beginRect3.bottom > imgRect.bottom)
                        beginRect3.bottom = imgRect.bottom;

                    beginRect2.top += h0 + h0;
                    beginRect2.bottom += h0 + h0;
                    if (beginRect2.bottom > this.bmp.getHeight())
                        beginRect2.bottom = this.bmp.getHeight();
                }

                break;
            }

            // Rotates one full turn while the scale goes from 0.3 to 1 and the centre moves from a
            // point 20% across and 35% down the rect to its centre. preTranslate centres the
            // bitmap on the origin before the rotate, scale and translate take effect.
            case aniYouXuanJinRu: { // 右旋进入

                int x0 = (imgRect.left + imgRect.right) / 2;
                int y0 = (imgRect.top + imgRect.bottom) / 2;

                float startx = imgRect.left + imgRect.width() * 0.2f;
                float starty = imgRect.top + imgRect.height() * 0.35f;

                float endscalex = (float) imgRect.width() / (float) bmp.getWidth();
                float endscaley = (float) imgRect.height() / (float) bmp.getHeight();

                startx = Mcv.getCurPlayMcv().getScaleLeft(startx);
                starty = Mcv.getCurPlayMcv().getScaleTop(starty);
                endscalex = Mcv.getCurPlayMcv().getScaleWidth(endscalex);
                endscaley = Mcv.getCurPlayMcv().getScaleHeight(endscaley);

                Matrix matrix = new Matrix();
                float k = 0.7f * pct + 0.3f;
                matrix.postRotate(360 * pct);
                matrix.postScale(endscalex * k, endscaley * k);
                matrix.preTranslate(-bmp.getWidth() / 2, -bmp.getHeight() / 2);
                matrix.postTranslate(x0 * pct + (1 - pct) * startx, y0 * pct + (1 - pct) * starty);
                drawBmp(canvas, this.bmp, matrix, paint);
                break;
            }
            // Like aniYouXuanJinRu but turning the other way, starting from a point half an
            // element width to the right of the element and vertically centred.
            case aniZuoXuanJinRu: { // 左旋进入

                int x0 = (imgRect.left + imgRect.right) / 2;
                int y0 = (imgRect.top + imgRect.bottom) / 2;

                float startx = (int) (imgRect.left + imgRect.width() * 1.5f);
                float starty = (int) (imgRect.top + imgRect.height() * 0.5f);

                float endscalex = (float) imgRect.width() / (float) bmp.getWidth();
                float endscaley = (float) imgRect.height() / (float) bmp.getHeight();

                startx = Mcv.getCurPlayMcv().getScaleLeft(startx);
                starty = Mcv.getCurPlayMcv().getScaleTop(starty);
                endscalex = Mcv.getCurPlayMcv().getScaleWidth(endscalex);
                endscaley = Mcv.getCurPlayMcv().getScaleHeight(endscaley);

                Matrix matrix = new Matrix();
                float k = 0.7f * pct + 0.3f;
                matrix.postRotate(-360 * pct);
                matrix.postScale(endscalex * k, endscaley * k);
                matrix.preTranslate(-bmp.getWidth() / 2, -bmp.getHeight() / 2);
                matrix.postTranslate(x0 * pct + (1 - pct) * startx, y0 * pct + (1 - pct) * starty);
                drawBmp(canvas, this.bmp, matrix, paint);

                break;
            }
            default:
                drawBmp(canvas, this.bmp, imgRect);
                break;
        }

        // On completion the final frame is drawn at beginRect and isAnistop is set, so later
        // frames take the static path without recomputing the effect.
        if (animode != ImageAni.AniMode.aniNull) {
            if (pct >= 1) {
                if (bmp != null)
                    drawBmp(canvas, this.bmp, beginRect);
                isAnistop = true;
            }
        }
    }

    /**
     * Recomputes beginRect for bmp and copies it into any ring slot holding the same bitmap, so a
     * scroll picks up new geometry as well.
     */
    public void refreshRect() {
        refreshRect(beginRect, bmp, bmpzoom);

        // 将缓存也设置一下
        if (bmpbuf != null) {
            for (int i = 0; i < bmpbuf.length; i++) {
                if (bmpbuf[i].img == bmp) {
                    bmpbuf[i].rect.set(beginRect);
                }
            }
        }
    }


    /**
     * A null bitmap leaves the rect unchanged. Results are element-relative and are shifted by
     * left/top, except with CENTER_CROP, where the rect is a source crop in bitmap pixels.
     */
    private void refreshRect(Rect lastRect, Bitmap bmp, float bmpzoom) {

        if (bmp == null)
            return;

        refreshRect1(lastRect, bmp, bmpzoom);
        if (scaleType != ScaleType.CENTER_CROP) {
            lastRect.left += left;
            lastRect.top += top;
            lastRect.right += left;
            lastRect.bottom += top;
        }
    }


    public void getCropSrcRect(int width2, int height2, Rect rect) {

        Mcv.getCropSrcRect(width2, height2, rect, (int) this.width, (int) this.height, m_srcdx, m_srcdy, m_srcscale);

    }


    /**
     * Computes element-relative placement in scene units; a zoom of 0 or less is treated as 1.
     */
    private void refreshRect1(Rect lastRect, Bitmap bmp, float bmpzoom) {

        if (bmpzoom <= 0)
            bmpzoom = 1;

        int width2, height2;
        if (bmp == null) {
            width2 = 1;
            height2 = 1;
        } else {
            width2 = bmp.getWidth();
            height2 = bmp.getHeight();
        }

        // 4 撑满高，左对齐
        if (picScale == 4 && bmp != null) {

            // Fit-height, aligned left. An image taller than the element is scaled to its height
            // when zoom is 1: an element 300 high with a 600x900 image gives 200x300. Otherwise
            // the zoom applies. A shorter image is centred vertically at natural size times zoom.
            if (height2 > getHeight()) {
                int newh;
                int neww;
                if (bmpzoom == 1) {
                    newh = this.getHeight();
                    neww = this.getHeight() * width2 / height2;
                } else {
                    newh = (int) (height2 * bmpzoom);
                    neww = (int) (width2 * bmpzoom);
                }
                lastRect.left = 0;
                lastRect.top = 0;
                lastRect.right = lastRect.left + neww;
                lastRect.bottom = lastRect.top + newh;
            } else {// centerInside ---- set left
                if (Mcv.getCurPlayMcv() != null && bmpzoom != 1) {
                    height2 = (int) (height2 * bmpzoom);
                    width2 = (int) (width2 * bmpzoom);
                }
                lastRect.top = (getHeight() - height2) / 2;
                lastRect.left = 0;
                lastRect.bottom = lastRect.top + height2;
                lastRect.right = lastRect.left + width2;

            }

            return;
        }

        // 3 顶部对齐，撑满宽
        if (picScale == 3 && bmp != null) {

            // Fit-width, aligned top, for images wider than the element unless they are text
            // images: an element 400 wide with an 800x600 image gives 400x300. Others are centred
            // horizontally at natural size, ignoring zoom.
            if (width2 > getWidth() && this.isTextImg == false) {
                int neww = this.getWidth();
                int newh = height2 * neww / width2;

                lastRect.left = 0;
                lastRect.top = 0;
                lastRect.right = lastRect.left + neww;
                lastRect.bottom = lastRect.top + newh;

            } else {// centerInside ---- set left

                lastRect.left = (getWidth() - width2) / 2;
                lastRect.top = 0;
                lastRect.bottom = lastRect.top + height2;
                lastRect.right = lastRect.left + width2;

            }

            return;
        }

        // 1 原始大小，看不到时不裁切
        if (picScale == 1 && bmp != null) {
            // Natural size centred; images larger than the element extend past it.
            lastRect.left = (getWidth() - width2) / 2;
            lastRect.top = (getHeight() - height2) / 2;
            lastRect.right = lastRect.left + width2;
            lastRect.bottom = lastRect.top + height2;
            return;
        }

        // 0---自动处理(以width优先)
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // Fallback by scaleType: FIT_XY fills, CENTER_CROP asks Mcv for a source crop, and a
            // missing bitmap or zero width uses a placeholder 128 square.
            lastRect.set(0, 0, (int) getWidth(), (int) getHeight());
        } else if (scaleType == ScaleType.CENTER_CROP) {

            if (bmp == null) {
                lastRect.set(0, 0, getWidth(), getHeight());
                return;
            }

            getCropSrcRect(width2, height2, lastRect);


        } else if (bmp == null || getWidth() == 0) {
            lastRect.set(0, 0, 128, 128);
        } else {
            int newh = getHeight();
            int neww = getWidth();
            // Text images keep their natural size multiplied by bmpzoom and are centred; they are
            // not fitted.
            if (this.isTextImg)
            {
                if (bmpzoom != 1) {
                    if (angle == 0 && height2 < getHeight()) {
                        if (Mcv.getCurPlayMcv() != null && bmpzoom != 1) {
                            height2 = (int) (height2 * bmpzoom);
                            width2 = (int) (width2 * bmpzoom);
                        }
                    } else {
                        newh = (int) (height2 * bmpzoom);
                        neww = (int) (width2 * bmpzoom);

                        height2 = newh;
                        width2 = neww;
                    }
                }
            } else if (getHeight() * width2 >= getWidth() * height2) {
                newh = height2 * neww / width2;
                neww = getWidth();
                height2 = newh;
                width2 = neww;
            } else {
                // 用高度优先
                width2 = getHeight() * width2 / height2;
                height2 = getHeight();
            }

            lastRect.left = (getWidth() - width2) / 2;
            lastRect.top = (getHeight() - height2) / 2;
            lastRect.right = lastRect.left + width2;
            lastRect.bottom = lastRect.top + height2;

        }
    }

    /**
     * Switches between no clip, the element clip (0) and the wrap clip (1). A switch from an
     * existing clip restores and saves again so the new clip replaces the old one instead of
     * intersecting it. Mode 1 covers the part of the element beyond clientScreenWidth, moved left
     * by that width and down by half the client height.
     */
    void cutWrapRect(Canvas canvas, int mode) {

        if (this.cutmode == mode)
            return;

        if (this.cutmode != -1) {
            canvas.restore();
            canvas.save();
        }

        this.cutmode = mode;

        if (mode == 1) {

            Rect r = new Rect();
            r.set(0, (int) this.top + Mcv.m_params.clientScreenHeight / 2, (int) (this.left + this.width - Mcv.m_params.clientScreenWidth),
                    (int) (this.top + Mcv.m_params.clientScreenHeight / 2 + this.height));
            Mcv.getCurPlayMcv().getScaleRect(r);
            canvas.clipRect(r);

        }
        if (mode == 0) {
            Rect r = new Rect();
            r.set((int) this.left, (int) this.top, (int) (this.left + this.width), (int) (this.top + this.height));
            Mcv.getCurPlayMcv().getScaleRect(r);
            canvas.clipRect(r);
        }
    }

    /**
     * Wrap mode needs: not in edit mode, wrapMode 1, client width over 960 and scene width over
     * 1920. It applies only to elements that reach past clientScreenWidth; for example, with a
     * client width of 1920, left 1800 and width 300 gives 2100 and qualifies.
     */
    boolean isScreenWrapMode() {
        if (!Mcv.IsInEdit() && Mcv.m_params.wrapMode == 1 && Mcv.m_params.clientScreenWidth > 960 && Mcv.getCurPlayMcv().ScreenWidth > 1920) {
            if (this.left > Mcv.m_params.clientScreenWidth || (this.left + this.width) > Mcv.m_params.clientScreenWidth) {
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * Clears the whole canvas when the background color is not fully opaque.
     */
    protected void drawBackClear(Canvas canvas) {
        int alpha = Color.alpha(backColor);
        if (alpha != 255)
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    protected void drawBackColor(Canvas canvas) {
        int alpha = Color.alpha(backColor);
        // Nothing to fill for a static FIT_XY image with picScale 0, because the image already
        // covers the element. Beyond that, only text images fill, and only when backColor is
        // non-zero and mcnet is not showing them.
        if (animode == AniMode.aniNull && scaleType == ImageView.ScaleType.FIT_XY && picScale == 0)
            return;

        if (isTextImg) {
            if (backColor != 0 && !isMcnetPlay) {
                if (isScreenWrapMode()) {
                    Rect r = new Rect();
                    r.set((int) this.left, (int) this.top, (int) (this.left + this.width), (int) (this.top + this.height));
                    Mcv.getCurPlayMcv().getScaleRect(r);

                    // In wrap mode both the element and its shifted copy are filled; the paint
                    // color is set back to white afterwards because paint is shared with the
                    // bitmap draws.
                    paint.setColor(backColor);
                    canvas.drawRect(r, paint);

                    r = getWrapOffsetRect(r);

                    canvas.drawRect(r, paint);

                    paint.setColor(Color.WHITE);
                } else {
                    canvas.drawColor(backColor);
                }
            }
            return;
        }
    }

    /**
     * Moves a canvas rect left by the scaled client width and down by half the scaled client
     * height. With scale 1, a client size of 1920x1080 and a left-top of (2000, 100), the result
     * starts at (80, 640). The half height is integer-divided before scaling.
     */
    Rect getWrapOffsetRect(Rect moveRect) {
        float yofs = Mcv.m_params.clientScreenHeight / 2 * Mcv.getCurPlayMcv().getScaleY();
        float xofs = -Mcv.m_params.clientScreenWidth * Mcv.getCurPlayMcv().getScaleX();
        Rect moveRect2 = new Rect(moveRect);
        moveRect2.left += xofs;
        moveRect2.right += xofs;
        moveRect2.top += yofs;
        moveRect2.bottom += yofs;

        return moveRect2;
    }

    RectF getWrapOffsetRect(RectF rect) {
        float yofs = Mcv.m_params.clientScreenHeight / 2 * Mcv.getCurPlayMcv().getScaleY();
        float xofs = -Mcv.m_params.clientScreenWidth * Mcv.getCurPlayMcv().getScaleX();

        RectF moveRect2 = new RectF(rect);
        moveRect2.left += xofs;
        moveRect2.right += xofs;
        moveRect2.top += yofs;
        moveRect2.bottom += yofs;

        return moveRect2;
    }

    /**
     * Strokes the scaled element outline. The rect is inset by half the stroke so the stroke stays
     * inside, and odd widths lose one more pixel on the right and bottom. For example, borderw 3
     * is inset by 1, then right and bottom drop by 1 more.
     */
    protected void drawBorder(Canvas canvas) {
        if (borderWidth == 0)
            return;
        Rect r = new Rect();
        r.set((int) this.left, (int) this.top, (int) (this.left + this.width), (int) (this.top + this.height));
        Mcv.getCurPlayMcv().getScaleRect(r);

        int borderw = (int) (borderWidth * Mcv.getCurPlayMcv().getMinScale());
        if (borderw < 1)
            borderw = 1;

        r.top += borderw / 2;
        r.left += borderw / 2;
        r.bottom -= borderw / 2;
        r.right -= borderw / 2;

        if (borderw % 2 == 1) {
            r.bottom -= 1;
            r.right -= 1;
        }

        Paint p = new Paint();
        p.setColor(borderColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(borderw);

        canvas.drawRect(r, p);

    }


    /**
     * Called from onDraw at the start of every frame. It first runs a deferred scroll start, then,
     * in self-play, decides whether to show the next entry.
     */
    public void updateDraw() {

        if (isNeedStart) {
            isNeedStart = false;
            startAniInDrawThread();
        }

        if (this.isPlayBySelf && !this.isLoadBySelf && imagelist.size() > 0) {
            int no = 0;
            boolean isLoad = false;

            // The first call shows entry 0. After that, an entry is replaced once anitime exceeds
            // playtime, and wrapping past the last entry counts a completed loop in playtcount.
            if (this.curImageNo < 0) {
                no = 0;
                isLoad = true;
            } else if (playtime > 0 && anitime > playtime) // play by time
            {
                no = this.curImageNo;
                no += 1;
                if (no >= imagelist.size()) {
                    no = 0;
                    playtcount++;
                }
                isLoad = true;
            }

            if (isLoad) { // 显示下一张
                // A single entry that is already loaded is not reloaded; only its animation
                // restarts.
                if (imagelist.size() == 1 && this.bmp != null) {
                    this.curImageNo = 0;
                } else {
                    setImageBitmap(imagelist.get(no).file, imagelist.get(no).zoom);
                    this.curImageNo = no;
                }
                // startAni resets anitime, which starts the next playtime interval.
                startAni(this.animode0, this.duration);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored; otherwise the entry is loaded and animated with the
     * requested mode and duration.
     */
    public void ShowImage(int no) {
        if (no < 0 || no >= this.imagelist.size())
            return;

        setImageBitmap(imagelist.get(no).file, imagelist.get(no).zoom);
        this.curImageNo = no;
        startAni(this.animode0, this.duration);
    }

    /**
     * Step counter state for test: m_k1 is the last step time in milliseconds and m_curstep the
     * current level, stopping at 255.
     */
    public long m_k1 = 0;
    public int m_curstep = 0;

    /**
     * Draws a fixed 1280x720 calibration pattern: the current level in text, a red swatch at that
     * level, and red and green ramps of 255 lines two pixels apart. The level rises by one every
     * 250 ms.
     */
    public void test(Canvas canvas) {

        long curtick = new Date().getTime();
        if (curtick - m_k1 > 250) {
            m_k1 = curtick;
            m_curstep++;
        }

        if (m_curstep >= 256) {
            m_curstep = 255;

        }

        paint.setColor(Color.argb(255, 0, 0, 0));
        canvas.drawRect(0, 0, 1280, 720, paint);

        String s1 = String.valueOf(m_curstep);
        Paint p1 = new Paint();
        p1.setColor(Color.rgb(m_curstep, 0, 0));
        p1.setTextSize(60);

        canvas.drawText(s1, 100, 120, p1);

        p1.setStyle(Paint.Style.FILL);
        float x0 = 200;
        float x1 = 400;

        canvas.drawRect(x0, 20, x1, 320, p1);

        p1.setStrokeWidth(2);
        for (int i = 0; i < 255; i++) {
            p1.setColor(Color.rgb(i, 0, 0));
            float yy = i * 2;
            canvas.drawLine(400, yy, 600, yy, p1);
        }

        for (int i = 0; i < 255; i++) {
            p1.setColor(Color.rgb(0, i, 0));
            float yy = i * 2;
            canvas.drawLine(600, yy, 800, yy, p1);
        }

    }

    // -------------------------------------------------------------------
    // 每一帧的处理函数
    protected void onDraw(Canvas canvas) {

        // updateDraw runs before any drawing so that a deferred start or a list advance already
        // shows in this frame.
        updateDraw();

        // A back view draws only its border.
        if (isBackView) {
            drawBorder(canvas);
            return;
        }

        // 尚未设置图像,不绘制
        if (!isBeginDraw)
            return;

        drawBackColor(canvas);

        // The mask layer is opened before drawAni and closed after it. A text mask uses bmp
        // itself, and only while the FrameAni runs; otherwise bmpMask is used with bmpBorder.
        this.sid = -1;

        Rect beginRectNew = new Rect((int) this.left, (int) this.top, (int) (this.left + this.width), (int) (this.top + this.height));
        Mcv.getCurPlayMcv().getScaleRect(beginRectNew);
        if (isTxtMask && this.bmp != null) {
            if (ani != null && ani.IsStart())
                sid = DrawUtils.beginDrawWithMask(canvas, paint, this.beginRect, bmp, bmp);
        } else if (bmpMask != null) {

            sid = DrawUtils.beginDrawWithMask(canvas, paint, beginRectNew, bmpMask, bmpBorder);
        }

        drawAni(canvas);
        if (sid != -1) {
            DrawUtils.endDrawWithMask(canvas, paint, sid);
        }

        // While mcnet shows the content, the border is left out locally; mcnet_setborder passes it
        // to the manager instead.
        if (!isMcnetPlay && borderWidth != 0)
            drawBorder(canvas);

    }

    /**
     * Clips to a circle, then to the union of up to four triangles of at most 90 degrees each.
     * Their outer vertices sit at 1.42 times the radius, so each triangle's far edge lies about
     * 1.004 radii from the centre and covers the circle. For start 0 and angle 200, the triangles
     * span 90, 90 and 20 degrees.
     */
    public void clipSector(Canvas canvas, float ox, float oy, float radius, float start, float angle) {

        Path path = new Path();
        path.addCircle(ox, oy, radius, Path.Direction.CCW);
        canvas.clipPath(path);

        // 计算路径列表(每段最多90度)
        Path path2 = new Path();

        radius = radius * 1.42f;
        float sweep = (angle - start) % 360;
        float curangle = 0;
        // A full-turn request such as 0 to 360 gives a remainder of 0 and is turned back into 360.
        // Equal start and angle leave a zero-width wedge, so nothing is visible.
        if (sweep == 0 && angle != start)
            sweep = 360;

        int lastpath = 0;
        for (int j = 0; j < 4; j++) {
            float pathlen = 90;
            if (curangle + 90 >= sweep) {
                pathlen = sweep - curangle;
                lastpath = 1;
            }

            Path pathTmp = new Path();

            pathTmp.moveTo(ox, oy);
            float a0 = start + curangle;
            // 0.017453292 converts degrees to radians for Math.cos and Math.sin.
            double rad0 = a0 * 0.017453292f;
            pathTmp.lineTo((float) Math.cos(rad0) * radius + ox, (float) Math.sin(rad0) * radius + oy);

            double rad1 = (a0 + pathlen) * 0.017453292f;
            pathTmp.lineTo((float) Math.cos(rad1) * radius + ox, (float) Math.sin(rad1) * radius + oy);

            pathTmp.close();

            path2.addPath(pathTmp);

            curangle += pathlen;

            if (lastpath == 1)
                break;
        }
        canvas.clipPath(path2, Region.Op.INTERSECT);
    }

    // 剪切菱形区域 ,给出的是中心点和宽高
    public void clipDiamond(Canvas canvas, float ox, float oy, float width, float height, Region.Op op) {
        // Diamond with vertices at the midpoints of the width x height box around (ox, oy).
        // INTERSECT keeps the inside, DIFFERENCE removes it.
        Path path = new Path();
        path.moveTo(ox - width / 2, oy);
        path.lineTo(ox, oy - height / 2);
        path.lineTo(ox + width / 2, oy);
        path.lineTo(ox, oy + height / 2);

        path.close();
        canvas.clipPath(path, op);

    }

    /**
     * Locks the instance and then the list. The current images are released, the list is copied
     * entry by entry, playback restarts from -1, and the GIF flag is recomputed. Any ".png" entry
     * on a non-text image sets isAlpha and a fully transparent background color.
     */
    public synchronized void SetPicList(List<ImageItem> picList) {
        synchronized (imagelist) {
            this.releaseImglist();

            imagelist.clear();
            boolean isPng = false;
            for (int i = 0; i < picList.size(); i++) {
                if (picList.get(i).file.endsWith(".png")) {
                    isPng = true;
                }
                imagelist.add(picList.get(i));
            }
            this.curImageNo = -1;
            checkgif();

            if (isPng && this.isTextImg == false) {
                this.isAlpha = true;
                setBackgroundColor(0);

            }
        }
    }

    /**
     * Appends without restarting playback; checkgif updates the GIF flag.
     */
    public synchronized void AddPic(String filepath, float zoom) {
        synchronized (imagelist) {
            ImageItem item = new ImageItem();
            item.file = filepath;
            item.zoom = zoom;
            imagelist.add(item);

            checkgif();
        }
    }

    public synchronized void AddPic(ImageItem item) {

        synchronized (imagelist) {
            imagelist.add(item);

            checkgif();
        }
    }

    /**
     * Removing the entry currently shown stops playback and releases all images. Removing any
     * other entry only changes the list.
     */
    public synchronized void DelPic(int nid) {

        synchronized (imagelist) {
            if (nid >= 0 && nid < imagelist.size()) {
                imagelist.remove(nid);

                if (nid == curImageNo) {
                    this.stop();
                    this.curImageNo = -1;
                    this.release();

                    checkgif();
                }
            }
        }
    }

    /**
     * Stops, releases every image and bitmap, and empties the list, all under both locks.
     */
    public synchronized void clearPic() {

        synchronized (imagelist) {
            this.stop();
            this.curImageNo = -1;
            this.release();
            imagelist.clear();
        }
    }

    /**
     * Scans the list with a case-sensitive ".gif" suffix check, stores the result in m_isExistGif
     * and returns it.
     */
    public boolean checkgif() {
        boolean isgif = false;
        for (int i = 0; i < this.imagelist.size(); i++) {
            if (imagelist.get(i).file.endsWith(".gif")) {
                isgif = true;
                break;
            }
        }
        m_isExistGif = isgif;
        return isgif;
    }


    public int GetCurPicNo() {
        return this.curImageNo;
    }

    public int GetPicCount() {
        return this.imagelist.size();
    }

    /**
     * Also true once self-play has wrapped at least once.
     */
    public boolean IsPlayEnd() {
        return this.isPlayEnd || this.playtcount > 0;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    /**
     * Levels outside 0..5 keep the default step of 1 through getSpeedFpsByLv.
     */
    void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
        movespeedfps = getSpeedFpsByLv(speedLevel);
    }

    public void setPlayBySelf(boolean playBySelf) {
        this.isPlayBySelf = playBySelf;
    }

    public boolean IsPlayBySelf() {
        return this.isPlayBySelf;
    }

    public void setPlayTime(float time) {
        this.playtime = time;
    }

    public void setBackView(boolean isBackview) {
        this.isBackView = isBackview;
    }

    public void setFpsMs(float fps) {
        this.fpsms = fps;
    }

    /**
     * Stops mcnet only when this object owns it. isStop makes draw skip this element until
     * startAni or setImageBitmap clears it.
     */
    public void stop() {
        if (this.mcnetMgr != null && this.mcnetMgr.getCurPlayObj() == this)
            this.mcnetMgr.mcnet_stopimg();

        this.isStop = true;
    }

    public void setTimeMode(boolean isTimer) {
        this.InTimeMode = isTimer;
    }

    public void setTextImg(boolean isTextImg) {
        this.isTextImg = isTextImg;
    }

    public void setTag(Object tag) {
        m_tag = tag;
    }

    public Object getTag() {
        return m_tag;
    }

    /**
     * Only stored; draw compares it with View.VISIBLE.
     */
    public void setVisibility(int visibility) {
        m_visible = visibility;
    }

    public int getVisibility() {
        return m_visible;
    }

    // gif -- 添加

    private int getGifDuration() {
        // Returns 0 without a Movie. A duration of 0 becomes 1000 ms and one of 200 ms or less
        // becomes 10000 ms, so 150 gives 10000.
        if (mMovie == null)
            return 0;
        int duration = mMovie.duration();

        if (duration == 0)
            duration = DEFAULT_MOVIE_DURATION;
        else if (duration <= 200)
            duration = 10000;
        return duration;
    }


    /**
     * Path of the last decoded GIF; opengif reuses the loaded Movie when asked for the same path
     * again.
     */
    private String m_lastgif = "";

    /**
     * Decodes a GIF into mMovie, returning false when decoding fails or the width is 0. On success
     * it records the duration and path, makes the GIF visible, fits its scale, and resets the
     * clock so playback starts from frame 0.
     */
    private boolean opengif(String file) {
        if (mMovie != null && file.equals(this.m_lastgif))
            return true;

        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(new File(file)), 16 * 4096);
            // A 64 KB buffered stream marked for 256 KB lets Movie.decodeStream rewind while it
            // reads the header.
            is.mark(16 * 16 * 1024);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        mMovie = Movie.decodeStream(is);

        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mMovie == null)
            return false;

        int nw = mMovie.width();
        if (mMovie.width() == 0)
            return false;

        m_giftimeMs = getGifDuration();
        m_lastgif = file;
        isVisibleGif = true;
        this.resizegif();
        this.mMovieStart = 0;
        this.mCurrentAnimationTime = 0;

        return true;
    }

    /**
     * FIT_XY stretches each axis separately. Otherwise the smaller ratio fits the GIF inside and
     * centres it: an 800x600 output with a 400x400 GIF gives scale 1.5 and offsets of 100 and 0.
     * The offsets are in output pixels.
     */
    private void resizegif() {
        float myW = Mcv.getCurPlayMcv().getScaleX() * this.width;
        float myH = Mcv.getCurPlayMcv().getScaleY() * this.height;

        if (mMovie.width() != 0) {

            int imgw = mMovie.width();
            int imgh = mMovie.height();
            if (scaleType == ImageView.ScaleType.FIT_XY) {
                m_gifx = 0;
                m_gify = 0;
                mScaleX = (float) myW / imgw;
                mScaleY = (float) myH / imgh;
            } else { // CENTER_IN
                float scalex = (imgw) / myW;
                float scaley = (imgh) / myH;

                if (scalex > scaley)
                    mScaleX = 1.0f / (scalex);
                else
                    mScaleX = 1.0f / (scaley);
                mScaleY = mScaleX;
                m_gifx = (myW - mScaleX * (imgw)) / 2;
                m_gify = (myH - mScaleY * (imgh)) / 2;
            }
        } else {
            this.mScaleX = 1.0f;
            this.mScaleY = 1.0f;
            m_gifx = 0;
            m_gify = 0;
        }
    }


    /**
     * GIF centring offsets in output pixels from resizegif, and the duration captured by opengif.
     */
    private float m_gifx = 0;
    private float m_gify = 0;
    private int m_giftimeMs = 0;

    /**
     * updategif runs first because it can hide the GIF or restart its clock for this frame.
     */
    private void drawgif(Canvas canvas) {
        updategif();
        if (!isVisibleGif)
            return;

        mMovie.setTime(mCurrentAnimationTime);

        // The canvas is scaled, so positions are divided by the scale to land at the scaled
        // element origin plus the centring offset. For example, scale 1.5, left 200 and offset 100
        // give 200 canvas units, which is 300 pixels.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(this.mScaleX, this.mScaleY);
        if (alpha != 255)
            this.paint.setAlpha(alpha);

        float left = (Mcv.getCurPlayMcv().getScaleLeft(this.left) + this.m_gifx) / mScaleX;
        float top = (Mcv.getCurPlayMcv().getScaleTop(this.top) + this.m_gify) / mScaleY;
        mMovie.draw(canvas, left, top, this.paint);
        // In wrap mode a second copy is drawn shifted by the client width to the left and half the
        // client height down, in unscaled units.
        if (isScreenWrapMode()) {
            float offx = Mcv.m_params.clientScreenWidth / mScaleX;
            float offy = Mcv.m_params.clientScreenHeight / 2 / mScaleY;

            mMovie.draw(canvas, left - offx, top + offy, this.paint);
        }

        canvas.restore();
    }

    private void updategif() {
        // Calculate current animation time
        long now = SystemClock.uptimeMillis();
        // A start of 0 means this is the first update, so the clock starts now.
        if (this.mMovieStart == 0)
            mMovieStart = now;
        int dur = getGifDuration();
        long diff = now - mMovieStart;

        // Repeat mode 2 plays once: after one duration the frame time stops advancing, and the GIF
        // is hidden if repeatInvisible is set.
        if (repeatMode == 2 && diff > dur) {
            int count = this.imagelist.size();

            if (repeatInvisible) {
                isVisibleGif = false;
            }

            return;
        }

        // Without a delay the GIF loops continuously on elapsed time modulo its duration.
        if (repeatDelayTime == 0) {
            mCurrentAnimationTime = (int) (diff % dur);
        } else {
            // With a delay, one cycle is repeatPlayCount plays followed by the pause. For duration
            // 1000, count 2 and delay 500 the cycle is 2500 ms; at 2200 ms the rtime is in the
            // pause, and at 2600 ms it is 100, back in play.
            int loopTime = dur * repeatPlayCount + repeatDelayTime;
            int rtime = (int) (diff % loopTime);

            // When hiding during pauses, the first visible frame after a pause restarts the clock,
            // so each cycle begins at frame 0.
            if (repeatInvisible) {
                if (rtime >= dur * repeatPlayCount) {
                    isVisibleGif = false;
                } else {
                    if (isVisibleGif == false) {
                        isVisibleGif = true;
                        mMovieStart = now;
                        rtime = 0;
                    }

                }
            }


            mCurrentAnimationTime = rtime % dur;

        }

    }

    public boolean IsGif() {
        return this.m_isgif;
    }

    public int getGifTimeMs() {
        return m_giftimeMs;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    // ///////////////////frmaAni 添加//////////////////////////////
    public FrameAni getFrameAni() {
        return ani;
    }

    // release frame imgs(bmp)
    public void releaseAni(FrameAni ani) {
        // Recycles frame bitmaps and clears their references. It returns at the first frame whose
        // bitmap the tag pool knows, leaving the later frames as they are.
        if (ani == null)
            return;

        for (int i = 0; i < ani.getFrameCount(); i++) {
            McvImageFrame curframe = ani.getFrame(i);
            if (curframe.bmp != null) {

                if (Mcv.getBmpPool() != null && Mcv.getTagPool().FindTag(curframe.bmp) != null) {
                    return;
                }


                if (!curframe.bmp.isRecycled())
                    curframe.bmp.recycle();
                curframe.bmp = null;

            }
        }
    }


    /**
     * Sets the base size the frame scales apply to, then loads every frame that has a file but no
     * bitmap, resolving the path against projpath; the bitmaps are sized to this element through
     * LoadImage.
     */
    public void setFrameAni(FrameAni ani, String projpath) {
        this.ani = ani;
        if (this.ani != null) {
            // 针对 拉伸/缩放设置
            this.ani.setWidth0(this.width);
            this.ani.setHeight0(this.height);

            // 载入所有图片
            for (int i = 0; i < this.ani.getFrameCount(); i++) {
                McvImageFrame frame = this.ani.getFrame(i);
                if (frame.bmp == null && frame.imgfile != null && frame.imgfile.length() > 0) {
                    String file1 = McFileUtils.getMediaFile(frame.imgfile, projpath);
                    frame.bmp = LoadImage(file1);
                }

            }
        }
    }

    public void setTextMask(boolean isTxtMask) {
        this.isTxtMask = isTxtMask;
    }

    public int getBlendmode() {
        return blendmode;
    }

    /**
     * Only 2 changes paint, installing PorterDuff ADD; any other value leaves paint's existing
     * transfer mode in place.
     */
    public void setBlendmode(int ifNeedBlend) {
        this.blendmode = ifNeedBlend;
        if (ifNeedBlend == 2) {
            PorterDuffXfermode old = new PorterDuffXfermode(PorterDuff.Mode.ADD);
            paint.setXfermode(old);
        }
    }

    public void setBindAni(FrameAni bindAni) {
        this.bindAni = bindAni;
    }

    public int getRepeatDelayTime() {
        return repeatDelayTime;
    }

    public void setRepeatDelayTime(int repeatDelayTime) {
        this.repeatDelayTime = repeatDelayTime;
    }

    public boolean isRepeatInvisible() {
        return repeatInvisible;
    }

    public void setRepeatInvisible(boolean repeatInvisible) {
        this.repeatInvisible = repeatInvisible;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatPlayCount() {
        return repeatPlayCount;
    }

    public void setRepeatPlayCount(int repeatPlayCount) {
        this.repeatPlayCount = repeatPlayCount;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * When true, drawAni uses the static path whatever the mode.
     */
    boolean IsDisableAni = false;

    public void setDisableAni(boolean isNoAni) {
        this.IsDisableAni = isNoAni;
    }


    public void setHighSample(boolean isHighSample) {
        this.isHighSample = isHighSample;
    }

    // ------------------流光字处理--------------------//
    public void setTxtImg1(String filepath) {
        // A missing file recycles and clears the texture, which turns the text-image effects off
        // in drawAni. Otherwise the texture is loaded sized to the element.
        if (!McFileUtils.IsExists(filepath)) {
            if (this.txtimg1 != null)
                txtimg1.recycle();
            this.txtimg1 = null;
            return;
        }
        this.txtimg1 = LoadImage(filepath);
    }

    public void setTxtImg2(String filepath) {
        if (!McFileUtils.IsExists(filepath)) {
            if (this.txtimg2 != null)
                txtimg2.recycle();
            this.txtimg2 = null;
            return;
        }
        this.txtimg2 = LoadImage(filepath);
    }

    /**
     * bmp serves as the mask, and txtimg1 is drawn through it inside beginRect. With a speed of 0
     * the texture is static; otherwise it scrolls horizontally.
     */
    void drawLiuGuang1(Canvas canvas) {
        RectF rect = new RectF();
        rect.set(beginRect.left, beginRect.top, beginRect.right, beginRect.bottom);

        if (this.txtimg1 == null)
            return;

        if (this.txtimgspeed == 0) { // 全图效果
            Rect beginRect2 = this.beginRect;
            int maskid = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);
            paint.setAlpha(255);
            drawBmp(canvas, txtimg1, null, rect, paint);
            DrawUtils.endDrawWithMask(canvas, paint, maskid);
        } else { // 流光字
            // txtimgspeed 移动速度,单位像素
            txtimgMoveX += txtimgspeed;
            int w = this.beginRect.width();
            int h = this.beginRect.height();

            // The texture is split into two pieces that wrap. For w 400 and txtimgMoveX 500, offx
            // is 100: destination 0..300 shows the source from offx2 onward, and 300..400 shows
            // the source up to offx2. With a texture 800 wide, offx2 is 200.
            int offx = txtimgMoveX % w;

            RectF rect1 = new RectF();
            RectF rect2 = new RectF();

            rect1.set(0, 0, w - offx, h);
            rect2.set(w - offx, 0, w, h);

            rect1.left += this.beginRect.left;
            rect1.right += this.beginRect.left;
            rect1.top += this.beginRect.top;
            rect1.bottom += this.beginRect.top;

            rect2.left += this.beginRect.left;
            rect2.right += this.beginRect.left;
            rect2.top += this.beginRect.top;
            rect2.bottom += this.beginRect.top;

            Rect rect11 = new Rect();
            Rect rect22 = new Rect();

            int w2, h2;
            w2 = txtimg1.getWidth();
            h2 = txtimg1.getHeight();

            int offx2 = (int) (offx * w2 / w);

            rect11.set(offx2, 0, w2, h2);
            rect22.set(0, 0, offx2, h2);

            Rect beginRect2 = this.beginRect;
            int maskid = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);

            paint.setAlpha(255);

            drawBmp(canvas, txtimg1, rect11, rect1, paint);

            drawBmp(canvas, txtimg1, rect22, rect2, paint);

            DrawUtils.endDrawWithMask(canvas, paint, maskid);

        }

    }


    /**
     * Like drawLiuGuang1, but txtimg2 is drawn over txtimg1 in a second masked layer at alpha 255
     * * (1 - k). k = (1 - cos(2πt / txtimgAniTime)) / 2 goes from 0 to 1 and back once per period,
     * so at a quarter period k is 0.5 and the alpha is 127.
     */
    void drawLiuGuang2(Canvas canvas) {
        RectF rect = new RectF();
        rect.set(beginRect.left, beginRect.top, beginRect.right, beginRect.bottom);

        if (this.txtimg1 == null)
            return;

        float k = (float) (1 - Math.cos(new Date().getTime() / (double) txtimgAniTime * (float) Math.PI * 2)) / 2;
        if (this.txtimgspeed == 0) { // 全图效果
            Rect beginRect2 = this.beginRect;
            int maskid = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);
            paint.setAlpha(255);
            drawBmp(canvas, txtimg1, null, rect, paint);
            DrawUtils.endDrawWithMask(canvas, paint, maskid);

            int maskid2 = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);
            paint.setAlpha((int) (255 * (1 - k)));
            if (txtimg2 != null)
                drawBmp(canvas, txtimg2, null, rect, paint);
            paint.setAlpha(255);
            DrawUtils.endDrawWithMask(canvas, paint, maskid2);
        } else { // 流光字
            // txtimgspeed 移动速度,单位像素
            txtimgMoveX += txtimgspeed;
            int w = this.beginRect.width();
            int h = this.beginRect.height();

            int offx = txtimgMoveX % w;

            RectF rect1 = new RectF();
            RectF rect2 = new RectF();

            rect1.set(0, 0, w - offx, h);
            rect2.set(w - offx, 0, w, h);

            rect1.left += this.beginRect.left;
            rect1.right += this.beginRect.left;
            rect1.top += this.beginRect.top;
            rect1.bottom += this.beginRect.top;

            rect2.left += this.beginRect.left;
            rect2.right += this.beginRect.left;
            rect2.top += this.beginRect.top;
            rect2.bottom += this.beginRect.top;

            Rect rect11 = new Rect();
            Rect rect22 = new Rect();

            int w2, h2;
            w2 = txtimg1.getWidth();
            h2 = txtimg1.getHeight();

            int offx2 = (int) (offx * w2 / w);

            rect11.set(offx2, 0, w2, h2);
            rect22.set(0, 0, offx2, h2);

            Rect beginRect2 = this.beginRect;
            int maskid = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);

            paint.setAlpha(255);

            drawBmp(canvas, txtimg1, rect11, rect1, paint);

            drawBmp(canvas, txtimg1, rect22, rect2, paint);

            DrawUtils.endDrawWithMask(canvas, paint, maskid);

            // The second layer reuses the split rects computed for txtimg1, so txtimg2 should have
            // the same size for the pieces to line up.
            int maskid2 = DrawUtils.beginDrawWithMask(canvas, paint, beginRect2, bmp, null);
            paint.setAlpha((int) (255 * (1 - k)));

            if (txtimg2 != null) {
                drawBmp(canvas, txtimg2, rect11, rect1, paint);
                drawBmp(canvas, txtimg2, rect22, rect2, paint);
            }

            paint.setAlpha(255);
            DrawUtils.endDrawWithMask(canvas, paint, maskid2);

        }

    }

    /**
     * Resets the scroll offset along the active scroll axis.
     */
    public void onZoomed() {
        if (animode == ImageAni.AniMode.aniXiangZuoYiDong || animode == ImageAni.AniMode.aniXiangYouYiDong) {
            mx = 0;
        }

        if (animode == ImageAni.AniMode.aniXiangShangYiDong || animode == ImageAni.AniMode.aniXiangXiaYiDong) {
            my = 0;
        }
    }


    /**
     * Returns true, so every mcnet put after the first carries flag 0x01.
     */
    public boolean IsPutAlpha() {
        return true;
    }

    /**
     * Doubles per level: 0 gives 0.25, 1 gives 0.5, 2 gives 1, 3 gives 2, 4 gives 4 and 5 gives 8.
     * Levels outside 0..5 give 1.
     */
    float getSpeedFpsByLv(int lv) {
        float fps = 1;
        if (lv < 0 || lv > 5)
            return fps;
        switch (lv) {
            case 0:
                fps = 0.25f;
                break;
            case 1:
                fps = 0.5f;
                break;
            case 2:
                fps = 1;
                break;
            case 3:
                fps = 2;
                break;
            case 4:
                fps = 4;
                break;
            case 5:
                fps = 8;
                break;
        }

        return fps;
    }


}
