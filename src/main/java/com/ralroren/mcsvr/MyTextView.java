/*
 * Draws a text box onto an Android Canvas and animates it, converting every layout coordinate to
 * screen pixels through Mcv.getCurPlayMcv(). Setters store style, geometry and text and raise
 * isNeedReset, so the next onDraw or startAni recomputes text metrics and alignment offsets in
 * refreshSize before anything is placed. startAni picks a mode and sets up motion through
 * startLine and startMove, or builds wrapped page lines through refreshPageTxtList. The caller
 * then feeds elapsed time to updateMove, which advances the offsets mx and my, the page number or
 * the current line. draw clips to the box and calls onDraw, which renders one of four layouts:
 * paged lines, continuously scrolling lines, one line (optionally wrapped), or the txtlist lines.
 */
package com.ralroren.mcsvr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A plain object rather than an Android View: nothing redraws or animates it except calls to draw
 * and updateMove.
 */
public class MyTextView {

	private Paint paint = null;// 画笔
	private int borderColor = 0xFFFFFFFF;
	private int borderWidth = 0;
	private int backColor = 0xFF000000;
	private String txt = "";
	private int textColor = 0xFFFFFFFF;// 字体颜色
	private float textSize = 20;// 字体大小
	/**
	 * Gravity bit flags; 3 equals Gravity.LEFT with no vertical bits, so refreshSize leaves
	 * offsetY at 0 until a vertical gravity is set.
	 */
	private int align = 3;// 水平居左
	/**
	 * Raised by every setter that changes layout; cleared only inside refreshSize.
	 */
	private boolean isNeedReset = true;// 是否需要重新设置控件的属性
	/**
	 * Unscaled distance from the box's left/top to where text is drawn; recomputed by refreshSize.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	//////////////////// 字体的移动
	private float mx = 0;
	private float my = 0;
	private float mx1, my1, mx2, my2;// 开始，结束的坐标
	/**
	 * For horizontal modes, added to mx once per updateMove call and not multiplied by dt, so the
	 * speed is in pixels per tick.
	 */
	private float moveSpeedX, moveSpeedY;
	private float txtw;// 整个文本的宽度
	private float txth;// 整个文本的高度
	private int padleft = 0;
	/**
	 * Source lines for the multi-line layout, the per-line moves and the page modes.
	 */
	private List<String> txtlist = null;// 每行的文本 默认单行 大于1的时候 则为多行
	private boolean isAniEnd = true;
	private int playcount = 0;
	int left = 0;
	int top = 0;
	// 屏幕自适应的起始坐标
	int width = 128;// 默认宽度
	int height = 128;// 默认高度
	private Object m_tag = null;
	/**
	 * draw renders only when this is 0.
	 */
	private int m_visible = 0;
	/**
	 * When set, updateMove copies the box position and size from its current frame.
	 */
	public FrameAni ani = null;
	private boolean iswrap = false;//////////////// 是否多行显示
	/**
	 * Cached result of autoSplit for the wrapped single-line layout; setText(String) clears it so
	 * the next draw splits again.
	 */
	private String[] txts = null;
	private boolean isMultLine = false;
	private float playTimeSec = 5;////// 播放时间
	private int numcolor = 0;//////////// /数字颜色
	private float numsize = 0;////////// /数字颜色大小
	public float scaleX = 1f;////////////// /文本水平缩放
	public boolean isAnti = true;////////////// /是否反锯齿
	/**
	 * 0 draws normally, 1 shows pagetxtlist one page at a time, 2 scrolls pagetxtlist upward
	 * continuously.
	 */
	public int isTxtPageUp = 0;//////////////// /文本上翻
	public boolean isTxtCenter = false;//////////////// /文本是否居中
	private float txtLineSpace = 0;// /多行文本行间距
	Mcv.McvTextBox parent = null;
	/**
	 * When 1, startAni switches to a left move only if the text is wider than the box.
	 */
	public int autoscroll = 0;//////////////// /自动滚动
	public TextAni.AniMode animode = TextAni.AniMode.aniTxtNull;//////////////// /动画类型
	private boolean isRepeat = false;//////////////// /是否重复
	private float speed = 0;
	private float anitimeMax = 0;//////////////// /动画时间控制
	/**
	 * Seconds accumulated by updateMove; a pass ends once it reaches anitimeMax.
	 */
	private float anitime = 0;//////////////// /动画时间控制
	private float duration = 0.5f;//////////////// /动画持续时间 s
	//////////////// //////////////// //////////////// //////////////// 文本上翻功能
	private int curLineNo = 0;//////////////// /当前行号
	private int pageNo = -1;
	private int pageLineCount = 0;
	private int pageCount = 0;
	/**
	 * txtlist wrapped to the box width, one entry per drawn row; rebuilt only by
	 * refreshPageTxtList.
	 */
	private List<String> pagetxtlist = new ArrayList<String>();// 每页的文本
																// 设置后重算
	private long movetick = 0;//////////////// /上翻计时

	public MyTextView(Mcv.McvTextBox parent) {
		this.parent = parent;
		// One Paint is reused for all text; its size is switched between unscaled (for measuring)
		// and scaled (for drawing) inside onDraw.
		paint = new Paint();
		paint.setAntiAlias(isAnti);
		if (this.textSize != 0) {
			paint.setTextSize(this.textSize);
		}
		txtlist = new ArrayList<String>();

		this.isMultLine = false;
	}

	public void setPos(int X, int Y, int Width, int Height) {
		this.left = X;
		this.top = Y;
		this.width = Width;
		this.height = Height;
		// Alignment offsets depend on width and height, so they must be recomputed.
		isNeedReset = true;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public void setBorderWidth(int w) {
		this.borderWidth = w;
	}

	public synchronized void draw(Canvas c) {
		if (this.getVisibility() != 0)
			return;
		if (c != null) {
			// Modes 0 and 2 are clipped to the scaled box; mode 1 draws unclipped and paints its
			// own background rectangle in onDraw.
			if (isTxtPageUp == 0 || isTxtPageUp == 2) {
				// drawText's screen-wrap path calls restore then save, so this save keeps the
				// save/restore count balanced.
				c.save();

				Rect rect = new Rect();
				rect.set(left, top, left + width, top + height);
				Mcv.getCurPlayMcv().getScaleRect(rect);
				c.clipRect(rect);
				onDraw(c);
				c.restore();
			} else {
				c.save();
				onDraw(c);
				c.restore();
			}
		}
	}

	public void setBackgroundColor(int color) {
		backColor = color;
	}

	public synchronized void setText(String txt) {
		this.txt = txt;
		// Dropping the cached split forces autoSplit to run again on the new text.
		txts = null;
		isNeedReset = true;
	}

	public synchronized void setText(int line, String txt) {
		// Only replaces an existing line and does not raise isNeedReset, so txtw keeps its old
		// measurement.
		if (line >= 0 && line < txtlist.size()) {
			txtlist.set(line, txt);
		} else {
			return;
		}
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextSize(float textSize) {
		// Skipping an unchanged size avoids a needless refreshSize.
		if (this.textSize == textSize)
			return;
		this.textSize = textSize;
		paint.setTextSize(textSize);
		isNeedReset = true;
	}

	public void setTypeface(android.graphics.Typeface tf) {
		paint.setTypeface(tf);
		// Reapplies the stored size so the new typeface is measured at the unscaled size.
		paint.setTextSize(this.textSize);
	}

	public float getTextSize() {
		return this.textSize;
	}

	public void setGravity(int align) {
		if (this.align == align)
			return;
		this.align = align;
		isNeedReset = true;
	}

	public Paint getPaint() {
		return this.paint;
	}

	public String getText() {

		// While the parent is bound to a grid, the text comes from the grid cell at the parent's
		// row and column, and the stored txt is ignored.
		if (this.parent.grid != null) {
			return this.parent.grid.getCellText(this.parent.row,
					this.parent.col);
		}
		return this.txt;
	}

	public float getTextHeight() {
		Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
		// Simplifies to -top - 2; with fontMetrics.top = -20 this gives 18.
		return fontMetrics.bottom - fontMetrics.top
				- (fontMetrics.bottom + 2);
	}

	public float getTextWidth(String txt) {
		if (txt == null || txt.length() == 0) {
			return 0;
		}
		// Measures with whatever size and scale the paint currently holds.
		return this.paint.measureText(txt);
	}

	/** 清空所有行 **/
	public void clearLine() {
		txtlist.clear();
		pagetxtlist.clear();
		pageCount = 0;
		isNeedReset = true;
	}

	/** 增加一行文字 **/
	public void addLine(String line) {
		txtlist.add(line);
		isNeedReset = true;
	}

	/** 得到一行文字 如果越界 返回null **/
	public String getLine(int lineno) {
		if (lineno >= 0 && lineno < txtlist.size()) {
			return txtlist.get(lineno);
		}
		return null;
	}

	/** 总行数 **/
	public int getLineCount() {
		return txtlist.size();
	}

	/** 俑于刷新文本框的大小 **/
	protected void refreshSize() {
		isNeedReset = false;
		paint.setTextSize(this.textSize);

		if (scaleX != 0)
			paint.setTextScaleX(scaleX);

		txtw = getTextWidth(getText());
		txth = DrawUtils.getTextHeight(paint);
		// Line spacing is forced to 2 on every refresh.
		txtLineSpace = 2;
		Paint.Align textalign = Paint.Align.LEFT;

		float baseHeigh = DrawUtils.getTextBaseHeight(paint);
		// Both page modes ignore gravity: text is left aligned, indented by padleft, with the
		// first baseline one line down.
		if (this.isTxtPageUp != 0) {
			this.offsetX = padleft;
			this.offsetY = (int) (txth - baseHeigh);
			this.offsetY = (int) (txth - baseHeigh);

			paint.setTextAlign(textalign);
			return;
		}
		this.offsetX = 0;
		this.offsetY = 0;
		// 水平居中
		if ((align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			textalign = Paint.Align.LEFT;
			// Example: width 128 and txtw 60 give offsetX 34.
			this.offsetX = (int) (this.Width() - txtw) / 2;
		}
		// 水平居右
		if ((align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
			// With Paint.Align.RIGHT the x position marks the text's right end, so offsetX equal
			// to the box width puts the text flush with the right edge.
			textalign = Paint.Align.RIGHT;
			this.offsetX = this.Width();
		}

		// 垂直方向
		if (this.isMultLine || iswrap) {
			// The first baseline sits one line plus spacing down; the TOP and BOTTOM checks below
			// still override this.
			this.offsetY = (int) (txtLineSpace + txth - baseHeigh);
		} else if ((align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
			// 计算起始高度
			float ystart = this.txth - baseHeigh + (this.height - this.txth)
					/ 2f;
			this.offsetY = (int) ystart;
		}
		// 垂直居上
		if ((align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
			this.offsetY = (int) (this.txth - baseHeigh);
		}
		// 垂直居下
		if ((align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			this.offsetY = (int) (this.Height() - baseHeigh);
		}
		// padleft is added after alignment, so it also shifts right-aligned text.
		this.offsetX += this.padleft;
		paint.setTextAlign(textalign);
	}

	// 替换为半角
	public static String ToDBC(String input) {
		// Maps U+3000 to an ASCII space and shifts U+FF01 to U+FF5E down by 65248 into ASCII 33 to
		// 126; for example 65313 becomes 65.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) // 判空白位置是否是空格
			{
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * @Title: AutoSplit
	 * @Description: 自动换行
	 * @param content要自动换行的字符串
	 * @param p
	 *            画笔
	 * @param width控件的宽度
	 * @return 返回换行后的字符串
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		int length = content.length();
		float textWidth = p.measureText(content);

		if (textWidth <= width) {
			return new String[] { content };
		}

		int start = 0, end = 1, i = 0;
		int lines = (int) Math.ceil(textWidth / width); // 计算行数
		String[] lineTexts = new String[lines];
		while (start < length) {
			if (p.measureText(content, start, end) > width) { // 文本宽度超出控件宽度时
				lineTexts[i++] = (String) content.subSequence(start, end);
				start = end;
			}
			if (end == length) { // 不足一行的文本
				lineTexts[i] = (String) content.subSequence(start, end);
				break;
			}
			end += 1;
		}
		return lineTexts;
	}

	boolean isScreenWrapMode() {
		// Returns false in edit mode; otherwise true only for wrapMode 1, a client wider than 960,
		// a player screen wider than 1920, and a box reaching past the client width.
		if (Mcv.IsInEdit()) {
			return false;
		}
		if ((Mcv.m_params.wrapMode == 1)
				&& Mcv.m_params.clientScreenWidth > 960
				&& Mcv.getCurPlayMcv().ScreenWidth > 1920
				&& (this.left > Mcv.m_params.clientScreenWidth || this.left
						+ this.width > Mcv.m_params.clientScreenWidth)) {
			return true;
		}
		return false;
	}

	void cutWrapRect(Canvas canvas) {
		// The clip covers x from 0 to the part of the box past the client width, moved down half
		// the client height; left 900, width 200 and client width 1000 give a right edge of 100.
		Rect rect = new Rect();
		rect.set(0, this.top + Mcv.m_params.clientScreenHeight / 2, this.left
				+ this.width - Mcv.m_params.clientScreenWidth, this.top
				+ Mcv.m_params.clientScreenHeight / 2 + this.height);
		Mcv.getCurPlayMcv().getScaleRect(rect);
		canvas.clipRect(rect);
	}

	Rect getWrapOffsetRect(Rect rect) {
		// The input rect is already scaled, so the shift is scaled the same way: left by the
		// client width, down by half the client height.
		float offsetY = Mcv.getCurPlayMcv().getScaleHeight(
				Mcv.m_params.clientScreenHeight / 2);
		float offsetX = -Mcv.getCurPlayMcv().getScaleWidth(
				Mcv.m_params.clientScreenWidth);
		Rect rect2 = new Rect(rect);
		rect2.left = (int) (offsetX + rect2.left);
		rect2.right = (int) (offsetX + rect2.right);
		rect2.top = (int) (offsetY + rect2.top);
		rect2.bottom = (int) (offsetY + rect2.bottom);
		return rect2;
	}

	/**
	 * x and y are layout coordinates; both paths convert them to screen pixels before drawing.
	 */
	protected void drawText(Canvas canvas, String text, float
	x, float y, Paint paint) {
		if (text == null)
			return;

		// A numcolor of 0 selects plain Paint text; any other value goes through DrawUtils' number
		// font inside a box-sized rectangle at x, y.
		if (numcolor == 0) {
			float left = Mcv.getCurPlayMcv().getScaleLeft(x);
			float top = Mcv.getCurPlayMcv().getScaleTop(y);
			
			{
				new Date().getTime();
				canvas.drawText(text, left, top, paint);
				new Date().getTime();
			}
			if(isScreenWrapMode()){
				// Discards the clip set by draw, clips to the wrap region and draws a second copy
				// shifted by the same amounts as getWrapOffsetRect.
				canvas.restore();//先还原clip和matrix
				canvas.save();
				cutWrapRect(canvas);
				left-= Mcv.getCurPlayMcv().getScaleWidth(Mcv.m_params.clientScreenWidth);
				top+= Mcv.getCurPlayMcv().getScaleHeight(Mcv.m_params.clientScreenHeight/2);
				canvas.drawText(text, left, top, paint);
				
			}
		} else {
			// Each DrawUtils setting turned on here is turned back off before returning.
			DrawUtils.setDisableOffset(true);
			DrawUtils.beginNumFont(numcolor, numsize);
			Rect rect = new Rect((int)x,(int)y,(int)(x+this.width),(int)(y+this.height));
			Mcv.getCurPlayMcv().getScaleRect(rect);
			DrawUtils.DrawTxt(canvas, paint, text, rect, false);
			if(isScreenWrapMode()){
				canvas.restore();//先还原clip和matrix
				canvas.save();
				this.cutWrapRect(canvas);
				rect = getWrapOffsetRect(rect);
				DrawUtils.DrawTxt(canvas, paint, text, rect, false);
			}
			DrawUtils.endNumFont();
			DrawUtils.setDisableOffset(false);
		}
	}

	/**
	 * Draws the background, refreshes layout if needed, then renders one layout chosen by
	 * isTxtPageUp and isMultLine, and finally the border.
	 */
	protected synchronized void onDraw(Canvas canvas) {

		Mcv.getCurPlayMcv().getScaleX();
		Mcv.getCurPlayMcv().getScaleY();
		// The smaller of the two scale factors sizes the text so glyphs keep their proportions.
		float min = Mcv.getCurPlayMcv().getMinScale();
		float textX = this.offsetX;
		float textY = this.offsetY;
		if (Color.alpha(backColor) != 0) {
			// Mode 1 is not clipped by draw, so drawColor would fill the whole canvas; a scaled
			// rectangle limits the background to the box.
			if (this.isTxtPageUp != 0) {
				paint.setColor(backColor);
				Rect rect = new Rect(this.left, this.top, this.left
						+ this.width, this.top + this.height);
				Mcv.getCurPlayMcv().getScaleRect(rect);
				canvas.drawRect(rect, paint);
			} else {
				canvas.drawColor(backColor);
			}
		}
		if (isNeedReset) {
			// refreshSize sets the unscaled size, so it must run before the scaled size below is
			// applied.
			this.refreshSize();
		}
		paint.setTextSize(this.textSize * min);
		paint.setAntiAlias(this.isAnti);
		if (isTxtPageUp == 1) {
			paint.setColor(textColor);
			// Example: pageNo 2 and pageLineCount 5 draw rows 10 to 14, clamped to the list size.
			int sublow = this.pageNo * pageLineCount;
			int sublen = pageLineCount + this.pageNo * pageLineCount;
			if (sublen > pagetxtlist.size()) {
				sublen = pagetxtlist.size();
			}
			int litxth = (int) (txth + txtLineSpace);
			// Indents text by a fifth of the line height; txth 25 gives 5.
			int startX = (int) (txth / 5f);
			paint.getTextAlign();
			if (isTxtCenter) {
				for (int i = sublow; i < sublen; i++) {
					String txt = pagetxtlist.get(i);
					float twidth = this.getTextWidth(txt);
					float roffset = (this.width - twidth) / 2f;
					this.drawText(canvas, txt, this.mx + textX + this.left
							+ startX + roffset,
							this.my + textY + this.top + (i - sublow) * litxth,
							paint);
				}
			} else {
				for (int i = sublow; i < sublen; i++) {
					String txt = pagetxtlist.get(i);
					this.drawText(canvas, txt, this.mx + textX + this.left
							+ startX,
							this.my + textY + this.top + (i - sublow) * litxth,
							paint);
				}
			}

		} else if (isTxtPageUp == 2) {
			paint.setColor(textColor);
			int litxth = (int) (txth + txtLineSpace);
			int startX = (int) (txth / 5f);
			// Text starts near the middle of the box and rises one pixel per updateMove call;
			// height 128 and movetick 100 give offy -28.
			int offy = 8 - (int) (movetick % 10000000);
			offy += (this.height / 2);
			// /检测范围
			int y = 0;
			for (int i = 0; i < pagetxtlist.size(); i++) {
				String txt = pagetxtlist.get(i);
				// y is assigned before the range checks, so after the loop it holds the last row's
				// position even if that row was skipped.
				y = this.top + (int) textY + i * litxth + offy;
				if (y + litxth < this.top) {
					continue;
				}
				if (y > this.top + this.height + litxth) {
					continue;
				}
				this.drawText(canvas, txt, this.left + textX + startX, y, paint);
			}
			// Once the last row is 20 pixels above the box, the scroll restarts from the bottom.
			if (y < this.top - 20) {
				movetick = 0;
			}
		} else if (this.isMultLine == false) {
			paint.setColor(textColor);
			// Wraps only when the measured width exceeds the box width minus 5.
			if (iswrap && this.txtw > this.width - 5) {
				if (this.txts == null) {
					// 换行
					paint.setTextSize(this.textSize);// / 恢复原始大小测算
					// Example: width 128, txth 24 and borderWidth 2 give a wrap width of 102.
					this.txts = autoSplit(this.getText(), paint, this.width
							- this.txth - borderWidth);
					if (this.txts == null) {
						return;
					}
				}
				int lineh = (int) (txth + this.txtLineSpace);

				// Back to the scaled size for drawing.
				paint.setTextSize(this.textSize * min);// /进行缩放计算
				for (int i = 0; i < this.txts.length; i++) {
					this.drawText(canvas, txts[i], this.mx + textX + this.left,
							this.my + textY + this.top + i * lineh, paint);
				}
			} else {
				this.drawText(canvas, this.getText(), this.mx + textX
						+ this.left, this.my + textY + this.top, paint);
			}
		} else {
			paint.setColor(textColor);
			int lineh = (int) (txth + this.txtLineSpace);
			for (int i = 0; i < this.txtlist.size(); i++) {
				// 显示文字
				this.drawText(canvas, this.txtlist.get(i),
						this.mx + textX + this.left,
						this.my + (i * lineh) + this.top + textY, paint);
			}
		}
		if (borderWidth != 0) {
			drawBorder(canvas);
		}
	}

	protected void drawBorder(Canvas canvas) {
		// Any non-zero width draws a stroke of at least one screen pixel.
		if (this.borderWidth == 0) {
			return;
		}
		Rect rect = new Rect();
		rect.set(this.left, this.top, this.width + this.left, this.top
				+ this.height);
		Mcv.getCurPlayMcv().getScaleRect(rect);
		int w = (int) (borderWidth * Mcv.getCurPlayMcv()
				.getMinScale());
		if (w < 1)
			w = 1;
		// A stroke is centred on the rectangle edge, so insetting by half its width keeps it
		// inside the box; an odd width such as 3 insets by 1 plus one more pixel on the bottom and
		// right.
		int offx = w / 2;
		rect.top += offx;
		rect.left += offx;
		rect.bottom -= offx;
		rect.right -= offx;
		if (w % 2 == 1) {
			rect.bottom--;
			rect.right--;
		}
		Paint paint = new Paint();
		paint.setColor(this.borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(w);
		canvas.drawRect(rect, paint);
	}

	/** 文本框的宽 **/
	public int Width() {
		return width;
	}

	/** 文本框的高 **/
	public int Height() {
		return height;
	}

	/** 停止运动 **/
	public void clearAni() {
		animode = TextAni.AniMode.aniTxtNull;
		isAniEnd = true;
		mx = 0;
		my = 0;
		mx1 = 0;
		my1 = 0;
		// Also clears isNeedReset and restores the paint's unscaled size.
		this.refreshSize();
	}

	/** 开始播放移动动画 **/
	public void startAni(TextAni.AniMode type, float duration, float speedpixsec) {
		/** 持续时间为0 则关闭播放 **/
		if (duration == 0) {
			animode = TextAni.AniMode.aniTxtNull;
			isAniEnd = true;
			playcount = 0;
			return;
		}
		if (isNeedReset) {
			this.refreshSize();
		}
		anitime = 0;
		animode = type;
		movetick = 0;
		speed = speedpixsec;
		isAniEnd = false;
		playcount = 0;
		this.duration = duration;
		if (autoscroll == 1) {
			float sx = Mcv.getCurPlayMcv().getScaleX();
			float screenWidth = width * sx;
			// Compares both widths in screen pixels: the text scaled by the minimum scale against
			// the box scaled horizontally.
			if (txtw * Mcv.getCurPlayMcv().getMinScale() <= screenWidth) {
				animode = TextAni.AniMode.aniTxtNull;
				clearAni();
			} else {
				animode = TextAni.AniMode.aniTxtMoveLeft;
			}
		}
		// Page modes need txth from refreshSize before refreshPageTxtList can wrap lines, and they
		// skip the move setup below.
		if (isTxtPageUp != 0) {
			this.refreshSize();
			this.refreshPageTxtList();
			return;
		}
		switch (animode) {
		case aniTxtMoveLeft:
			// Gravity changes raise isNeedReset, which startLine resolves before it measures the
			// travel distance.
			this.setWrap(false);
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);// 垂直居中 水平居左
			this.startLine(0);
			break;
		case aniTxtMoveRight:
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);// 垂直居中 水平居右
			this.startLine(0);
			break;
		case aniTxtMoveUp:
			this.setGravity(Gravity.TOP
					| (this.align & Gravity.HORIZONTAL_GRAVITY_MASK));
			float alltxth = txth + txtLineSpace;
			alltxth *= this.txtlist.size();
			// Travel runs from below the box to above the whole text block, though updateMove
			// replaces my with its own easing for this mode.
			this.startMove(0, 0, this.Height() + 20, -alltxth - 20, speed);
			break;
		case aniTxtMoveDown:
			this.setGravity(Gravity.TOP
					| (this.align & Gravity.HORIZONTAL_GRAVITY_MASK));
			float alltxth2 = txth + txtLineSpace;
			alltxth2 *= this.txtlist.size();
			this.startMove(0, 0, -alltxth2 - 20, this.Height() + 20,
					speed);
			break;
		default:
			break;
		}
	}

	/** 预处理页面信息 **/
	public void refreshPageTxtList() {
		this.pagetxtlist.clear();
		if (txtlist.size() == 0) {
			this.pageLineCount = 1;
			this.pageCount = 1;
			this.pageNo = 0;
			return;
		}
		for (int i = 0; i < txtlist.size(); i++) {
			String text = txtlist.get(i);
			if (text.length() == 0) {
				this.pagetxtlist.add("");
				continue;
			}
			float width1 = this.width - this.padleft * 2 - this.borderWidth
					- this.txth;
			if (width1 < this.txth * 2) {
				width1 = this.txth * 2;
			}
			int w = (int) width1;
			String[] lines = this.autoSplit(text, this.paint, w);
			for (int a1 = 0; a1 < lines.length; a1++) {
				if (lines[a1] == null) {
					this.pagetxtlist.add("");
				} else {
					this.pagetxtlist.add(lines[a1]);
				}
			}
		}
		int txth1 = (int) (this.txth + this.txtLineSpace);
		// Example: height 128 and a line pitch of 26 give 4 rows per page; 10 rows then make 3
		// pages.
		this.pageLineCount = (this.Height()) / txth1;
		if (this.pageLineCount < 1) {
			this.pageLineCount = 1;
		}
		this.pageCount = this.pagetxtlist.size() / this.pageLineCount;
		if (this.pagetxtlist.size() % this.pageLineCount != 0)
			this.pageCount++;
		// 最后一页全为空行时去掉该页
		if (this.pageCount > 1) {
			// The last page runs from start to pos; 12 rows at 5 per page give rows 10 and 11.
			int pos = this.pagetxtlist.size() - 1;
			int start = pos;
			if (this.pagetxtlist.size() % this.pageLineCount != 0)
				start -= (this.pagetxtlist.size() % this.pageLineCount);
			else
				start -= this.pageLineCount;
			start += 1;
			if (start < 0)
				start = 0;
			boolean allnull = true;
			for (int a1 = start; a1 <= pos; a1++) {
				if (this.pagetxtlist.get(a1).length() > 0) {
					allnull = false;
					break;
				}
			}
			if (allnull) {
				for (int a1 = pos; a1 >= start; a1--) {
					this.pagetxtlist.remove(a1);
				}
				this.pageCount--;
			}
		}
		this.pageNo = 0;
		this.curLineNo = 0;
		// Each page stays up for playTimeSec before updateMove advances it.
		this.anitimeMax = playTimeSec;
	}

	public TextAni.AniMode getAniMode() {
		return animode;
	}

	protected void startLine(int lineno) {
		
		// With no lines stored, the current text is kept; an out-of-range index returns without
		// starting any move.
		if (txtlist.size() > 0) {
			if (lineno >= 0 && lineno < txtlist.size()) {
			} else {
				return;
			}
			this.curLineNo = lineno;
			this.setText(txtlist.get(lineno));
		}
		if (this.animode == TextAni.AniMode.aniTxtMoveLeft) {
			if (this.isNeedReset) {
				this.refreshSize();
			}
			// The text starts fully past the right edge and ends fully past the left; width 128
			// and txtw 300 move mx from 148 to -320.
			this.startMove(Width() + 20, -txtw - 20, 0, 0, this.speed);
		}
		if (this.animode == TextAni.AniMode.aniTxtMoveRight) {
			if (this.isNeedReset) {
				this.refreshSize();
			}
			this.startMove(-txtw - 20, Width() + 20, 0, 0, this.speed);
		}
		if (this.animode == TextAni.AniMode.aniTxtMoveUp) {
			if (this.isNeedReset) {
				this.refreshSize();
			}
			float alltxth = txth + txtLineSpace;
			alltxth *= this.txtlist.size();
			this.startMove(0, 0, this.Height() + 20, -alltxth - 20, speed);
		}
		if (this.animode == TextAni.AniMode.aniTxtMoveDown) {
			if (this.isNeedReset) {
				this.refreshSize();
			}
			float alltxth = txth + txtLineSpace;
			alltxth *= this.txtlist.size();
			this.startMove(0, 0, -alltxth - 20, this.Height() + 20, speed);
		}
	}

	protected void startMove(float dx1, float dx2, float dy1, float dy2,
			float speedXpixsec) {
		// A speed of 0 or less leaves the previous positions and times unchanged.
		if (speedXpixsec <= 0) {
			return;
		}
		mx1 = dx1;
		mx2 = dx2;
		my1 = dy1;
		my2 = dy2;
		moveSpeedX = 0;
		moveSpeedY = 0;
		float distance = (float) (Math.sqrt((mx2 - mx1) * (mx2 - mx1)
				+ (my2 - my1) * (my2 - my1)));// 初始点和结束点的距离
		// Purely horizontal or vertical travel uses the full speed on one axis; diagonal travel
		// splits it by the direction cosines.
		if (my1 == my2) {
			moveSpeedX = speedXpixsec;
			if (mx2 < mx1) {
				moveSpeedX = -speedXpixsec;
			}
		} else if (mx1 == mx2) {
			moveSpeedY = speedXpixsec;
			if (my2 < my1) {
				moveSpeedY = -speedXpixsec;
			}
		} else {
			moveSpeedX = (mx2 - mx1) * speedXpixsec / distance;
			moveSpeedY = (my2 - my1) * speedXpixsec / distance;
		}
		anitime = 0;
		// Example: distance 468 at speed 2 gives 234.001; the extra 0.001 keeps the limit above 0
		// for a zero distance.
		anitimeMax = distance / speedXpixsec;
		anitimeMax += 0.001f;

		if (animode == TextAni.AniMode.aniTxtMoveUp
				|| animode == TextAni.AniMode.aniTxtMoveDown) {
			// Vertical modes end after playTimeSec instead of the travel time.
			anitimeMax = playTimeSec;
		}
		this.mx = mx1;
		this.my = my1;
	}

	/**
	 * dt is in seconds: it is added to anitime and converted to milliseconds for the frame
	 * animation.
	 */
	public void updateMove(float dt) {
		movetick += 1;
		boolean isEndPaint = false;// 横移是否结束
		boolean isEndAni = false;// 按时间是否结束
		if (this.ani != null) {
			int dt1 = (int) (dt * 1000);
			// Rounds a tiny non-zero dt up to 1 ms so the frame animation still advances.
			if (dt != 0 && dt1 == 0) {
				dt1 = 1;
			}
			ani.setDeltaTime(dt1);
			McvImageFrame frame = ani.getCurFrame();
			int x = frame.left;
			int y = frame.top;
			int w = frame.width;
			// A frame width or height of 0 keeps the box's current size.
			if (frame.width == 0) {
				w = width;
			}

			int h = frame.height;
			if (frame.height == 0) {
				h = this.height;
			}

			if (x != this.left || y != this.top || w != this.width
					|| h != this.height) {
				this.left = x;
				this.top = y;

				this.width = w;
				this.height = h;
			}

		}

		this.anitime += dt;
		switch (animode) {
		case aniTxtMoveLeft:
			// A left move ends by position, once the text's right end is 40 pixels past the box's
			// left edge; a right move ends once mx passes the player screen width plus 40.
			if (mx + txtw < -40) {
				isEndPaint = true;
			}
			break;
		case aniTxtMoveRight:
			if (mx > Mcv.getCurPlayMcv().ScreenWidth + 40) {
				isEndPaint = true;
			}
			break;
		default:
			if (anitime >= anitimeMax) {
				isEndAni = true;
			}
			break;
		}
		if (isEndPaint || isEndAni) {
			if (this.isTxtPageUp == 1) {
				// Paging loops back to the first page and flags the end, but the mode stays
				// active.
				if (this.pageNo + 1 >= this.pageCount) {
					this.pageNo = 0;
					isAniEnd = true;
				} else {
					this.pageNo++;
				}
				this.anitime = 0;// //一次播放结束
				this.mx = mx1;
			} else if (this.isTxtPageUp == 2) {
				isAniEnd = true;
			} else if (animode == TextAni.AniMode.aniTxtMoveLeft
					|| animode == TextAni.AniMode.aniTxtMoveRight
					|| this.animode == TextAni.AniMode.aniTxtMoveUp
					|| animode == TextAni.AniMode.aniTxtMoveDown) {
				playcount++;
				if (this.curLineNo + 1 >= this.txtlist.size()) {
					if(isRepeat){
						this.startLine(0);
					}else {
						animode = TextAni.AniMode.aniTxtNull;
						isAniEnd = true;
					}
				} else {
					this.startLine(this.curLineNo + 1);
				}
			} else {
				playcount++;
				if (isRepeat) {
					this.anitime = 0;// //一次播放结束
				} else {
					animode = TextAni.AniMode.aniTxtNull;
					isAniEnd = true;
				}
			}
		}

		switch (animode) {
		case aniTxtNull:
			break;
		case aniTxtMoveDown:
			// my eases from -height to 0 over a fixed half second, holds, then in the last half
			// second moves down by height plus 8.
			this.my1 = -this.height;
			this.my2 = 0;
			if (this.anitime < 0.5f) {
				this.my = this.my1 + (this.anitime / 0.5f)
						* (this.my2 - this.my1);
			} else if (this.anitime > anitimeMax - 0.5f
					&& this.anitime < anitimeMax) {
				this.my = this.my2
						+ (1 - (anitimeMax - this.anitime) / 0.5f)
						* (this.my2 - this.my1 + 8);
			} else {
				this.my = this.my2;
			}
			break;
		case aniTxtMoveLeft:
			// Moves by a fixed step per call, not scaled by dt.
			mx += moveSpeedX;
			break;
		case aniTxtMoveRight:
			mx += moveSpeedX;
			break;
		case aniTxtMoveUp:
			// The mirror of the move-down case: in the last half second my reaches 8 - height,
			// which is -120 for height 128.
			this.my1 = this.height;
			this.my2 = 0;

			if (this.anitime < 0.5f) {
				this.my = this.my1 + (this.anitime / 0.5f)
						* (this.my2 - this.my1);
			} else if (this.anitime > anitimeMax - 0.5f
					&& this.anitime < anitimeMax) {
				this.my = this.my2
						+ (1 - (anitimeMax - this.anitime) / 0.5f)
						* (this.my2 - this.my1 + 8);
			} else {
				this.my = this.my2;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Function : 停止运动
	 */
	public void stopMove() {
		animode = TextAni.AniMode.aniTxtNull;
	}

	public void setRepeat(boolean bl) {
		this.isRepeat = bl;
	}

	public boolean IsAniEnd() {
		return this.isAniEnd;
	}

	public int getPlayCount() {
		return this.playcount;
	}

	public void setTag(Object tag) {
		this.m_tag = tag;
	}

	public Object getTag() {
		return m_tag;
	}

	/** 设置/获取可见模式 **/
	public void setVisibility(int visibility) {
		this.m_visible = visibility;
	}

	public int getVisibility() {
		return this.m_visible;
	}

	public FrameAni getFrameAni() {
		return ani;
	}

	public void setFrameAni(FrameAni ani) {
		this.ani = ani;
	}

	public void setPadLeft(int pad) {
		padleft = pad;
	}

	/** 是否多行显示 **/
	public void setWrap(boolean bl) {
		iswrap = bl;
	}

	/** 设置多行 **/
	public void setMultLine(boolean bl) {
		this.isMultLine = bl;
	}

	/** 翻页 一页播放时间 **/
	public void setPageTimeSec(float timesec) {
		playTimeSec = timesec;
	}

	/** 数字颜色 **/
	public int getNumcolor() {
		return numcolor;
	}

	/** 数字颜色 **/
	public void setNumcolor(int numcolor) {
		this.numcolor = numcolor;
	}

	/** 文字大小 **/
	public float getNumsize() {
		return numsize;
	}

	/** 文字大小 **/
	public void setNumsize(float numsize) {
		this.numsize = numsize;
	}

	/** 是否抗锯齿 **/
	public void setAntiAlias(boolean isAnti) {
		this.isAnti = isAnti;
	}

	/** 设置是否自动滚动 **/
	public void setAutoScroll(int autoscroll) {
		// Switching off from 1 also stops any running animation and resets the offsets.
		if (this.autoscroll == 1 && autoscroll != 1) {
			this.clearAni();
		}
		this.autoscroll = autoscroll;
	}

	/** 缩放后的复位处理 **/
	public void onZoomed() {
		// After a zoom the horizontal offset jumps to its rest position and the move continues
		// from there.
		if (this.animode == TextAni.AniMode.aniTxtMoveLeft
				|| this.animode == TextAni.AniMode.aniTxtMoveRight) {
			this.mx = 0;
		}
	}
}
