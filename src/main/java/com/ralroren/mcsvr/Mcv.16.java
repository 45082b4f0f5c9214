package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import java.util.Date;
import java.util.List;

public class Mcv
{
	private static Bitmap m_txtbmp = null; // 文字图片临时obj,用于实时输入文字 转为文字图片
	private static Canvas m_txtcanvas = null;

	public int ScreenWidth = 0;
	public int ScreenHeight = 0;
	public float ScaleX = 1.0f;
	public float ScaleY = 1.0f;
	
	private String mcvDir = "";

	// 文本框对象
	public class McvTextBox extends McvObj
	{
		public MyImageView imgview = null;
		public int fontcolor = Color.WHITE;
		public String fontname = "";
		public String fontfile = null;
		public boolean fontvertical = false;
		public int alignx = 0; // baseLeft/Center/Right = 0/1/2
		public int wrap = 0;
		public int speedLevel = 2; // 长文字 滚速
		public List<McvSrcText> txtlist = null;
		public int drawmode = 0;
		public FE fontEffect = FE.feNull;
		public int fepara1 = 0;
		public float angle = 0;
		public String charimg = ""; // 字体图片
		public int isTxtPageUp = 0;
		private boolean IsNeedStart = false;

		private MyTextView textView = null;
		private int width0 = 0;
		private int left0 = 0;
		private int height0 = 0;
		private int top0 = 0;
		public boolean isChangedAniByHande = false;

		// 按第idx个文本重建文字显示 (drawmode 0) 或文字图片
		public boolean ReCreateTxtImageSrc(int idx, boolean drawImg, boolean resizeLayout) {
			// The first geometry is recorded once, so every later rebuild grows from the original
			// box and not from a box that was already enlarged.
			if (this.width0 == 0){
				this.width0 = width;
				this.left0 = left;
				this.height0 = height;
				this.top0 = top;
			}
			Paint paint = new Paint();

			paint.setTextSize(getTrueSize());
			McvSrcText srctxt = txtlist.get(idx);
			if (srctxt == null)
				return false;

			if (drawmode == 0) {
				// 文字
				if (textView != null) {
					if (textView.isTxtPageUp != 0) {
						textView.refreshPageTxtList();
						return true;
					}
					textView.setText(idx, srctxt.txt);
				}

				int cx = left0 + width0 / 2;
				int txtw = (int)DrawUtils.getTextWidth(paint, srctxt.txt);
				int txth = (int)DrawUtils.getTextHeight(paint);
				boolean ret = false;
				// Text wider than the box plus 8 px padding widens the box around its original
				// centre. The result is then clamped to the screen.
				if (txtw + 8 > width0)  {
					this.width = txtw + 8;
					this.left = cx - width / 2;
					if (alignx == 2) {
						if (left + width > ScreenWidth) {
							left = ScreenWidth - width;
							if (left < 0)
								left = 0;
						}
					}
					else {
						if (left < 0)
							left = 0;
						if (width > ScreenWidth)
							width = ScreenWidth;
					}
					ret = true;
				}
				//高度调整
				if (txth + 8 > height0){
					this.height = txth + 8;
					this.top = top0 + height0 / 2 - height / 2;
					if (top < 0)
						top = 0;
					ret = true;
				}

				// Unless the text scrolls horizontally, unwrapped text running more than 10% past
				// the screen is cut to the space left on the screen. If 32 px or less remains, the
				// box takes the full screen width.
				if (!IsAniMoveX()) {
					if (left + txtw > ScreenWidth * 1.10f
						&& wrap == 0
						&& left + width > ScreenWidth) {
						int width2 = ScreenWidth - left;
						if (width2 > 32)
							width = width2;
						else {
							left = 0;
							width = ScreenWidth;
						}
						ret = true;
					}
				}
				if (ret) {
					if  (textView != null)
						textView.setPos(left, top, width, height);
					refreshClientRect();
				}
			}
			else {
				// A single 2048x512 bitmap is created on first use and shared by all text boxes.
				// Each call overwrites what the previous one drew.
				if (m_txtbmp == null) {
					m_txtbmp = Bitmap.createBitmap(2048, 512, Bitmap.Config.ARGB_8888);
					m_txtcanvas = new Canvas(m_txtbmp);
				}
				Bitmap bmp = m_txtbmp;
				Canvas cvs = m_txtcanvas;
				String content = srctxt.txt;
				if (IsDefaultFont(fontname))
					paint.setTypeface(Typeface.DEFAULT);
				else {
					Typeface tf = LoadFont(fontname, fontfile);
					if (tf != null)
						paint.setTypeface(tf);
					else
						paint.setTypeface(Typeface.DEFAULT);
				}
				paint.setColor(fontcolor);

				Rect rc = new Rect();
				rc.set(0, 0, width, height);
				int   scalefont      = 0;
				float trueSize0      = getTrueSize();

				if (srctxt.zoom < 1.0f) {
					scalefont = 1;
				}
				// rc0: 生成图片时使用的范围 (缩放时按 1/zoom 放大)
				Rect rc0;
				// Zoom below 1 renders at 1/zoom scale. For example, zoom 0.5 turns a 200x50 box
				// into a 400x100 area with a doubled font size. In every other case zoom is reset
				// to 1.
				if (scalefont != 0 && drawImg && !(srctxt.zoom <= 0)) {
					rc0 = new Rect(rc);
					float scale = 1.0f / srctxt.zoom;
					rc0.left = (int)(rc0.left * scale);
					rc0.top = (int)(rc0.top * scale);
					rc0.right = (int)(rc0.right * scale);
					rc0.bottom = (int)(rc0.bottom * scale);
					paint.setTextSize(trueSize0 * scale);
				}
				else {
					paint.setTextSize(trueSize0);
					srctxt.zoom = 1.0f;
					rc0 = rc;
				}

				boolean bletter = false;
				if (content.length() > 0) {
					boolean drawCharImage = true;
					// 文字加字体图片
					if (charimg.length() > 0) {
						m_txtcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (DrawTxtCharImg(m_txtcanvas, content, rc0)) {
							drawCharImage = false;
						}
						else
							drawCharImage = true;
					}
					if (drawCharImage) {
						// 动态生成的图片
						float itemw = paint.measureText(content);
						float itemh = DrawUtils.getTextHeight(paint);
						int italic = 0;
						if (IsAniMoveX()) {
							// The text starts one line height in from the left. Afterwards rc0 is
							// set back to start at 0, so the cut image keeps that leading gap.
							rc0.left += itemh;
							italic = 1;
						}
						// Wide, short text gets its own 4096x256 bitmap, which is recycled at the
						// end. Text wider than 4096 falls back to drawmode 0 and returns false.
						if (itemw > 2000
								&& itemh < 256) {
							if (itemw > 4096) { // 超长、要滚动 但滚动效果未接入图片方式
								setdrawmode0();
								return false;
							}
							bmp = Bitmap.createBitmap(4096, 256, Bitmap.Config.ARGB_8888);
							if (bmp != null) {
								cvs = new Canvas(bmp);
								bletter = true;
							}
							else
								bmp = m_txtbmp;
						}
						CreateTxtImage(bmp, cvs, paint, content, rc0);
						if (italic != 0) {
							float rcl = rc0.left;
							float rcw = rc0.width();
							rc0.left = 0;
							rc0.right = (int)(rcl + rcw);
						}
					}

					if (scalefont != 0)
						rc.set(rc0);
				}
				else {
					// Empty text clears the shared canvas and uses a placeholder 8x8 area.
					m_txtcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					rc.set(0, 0, 8, 8);
				}

				if (resizeLayout) {
					int itemw = (int) (rc.width() * srctxt.zoom);
					int itemh = (int) (rc.height() * srctxt.zoom);
					if (content.length() > 0) {
						int cx = left0 + width0 / 2;
						int cy = top + height / 2;
						int dy = cy - itemh / 2 - top;
						int dh = itemh - height;

						// 高度调整
						if (ani != null && ani.getAniPos() == 1) {
							// Animation frames follow the change in height proportionally. For
							// example, if the height goes from 50 to 100, dy is -25 and dh is 50,
							// so a 50 px frame moves up 25 and grows by 50. Frames with height 0
							// are only shifted.
							for (int i = 0; i < ani.getFrameCount(); i++) {
								McvImageFrame imgf = ani.getFrame(i);
								if (imgf.height == 0) {
									imgf.top += dy;
									imgf.height = 0;
								}
								else {
									imgf.top += imgf.height * dy / height;
									imgf.height += imgf.height * dh / height; // 过长文字 高按比例放大
								}
							}
						}
						if (itemh > height) {
							top = cy - itemh / 2;
							this.height = itemh;
						}
						// Text more than 10% longer than the screen (its height when vertical)
						// keeps its box. Outside a group it is marked to start, with speed level
						// at least 2.
						if (fontvertical ? itemw > (int) (ScreenHeight * 1.10f)
								: itemw > (int) (ScreenWidth * 1.10f)) {
							if (group == null) {
								if (speedLevel < 2)
									speedLevel = 2;
								IsNeedStart = true;
							}
						}
						else if (itemw > width0 && !IsAniMoveX()) {
							left = cx - itemw / 2;
							this.width = itemw;
						}
						if (itemw < width0 * 1.2f) {
							IsAniMoveX();
						}
						if (imgview != null)
							imgview.setPos(left, top, width, height);
					}
				}
				String pic = null;
				boolean ok = false;

				if (!drawImg) {
					pic = McFileUtils.makeMediaFile(srctxt.img, getDir());
					// A zoomed image is scaled down before saving, and zoom is then reset to 1.
					if (srctxt.zoom != 1.0f) {
						Bitmap bitmap0 = BmpUtils.cutBitmap(bmp, rc);
						Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap0,
							(int) (rc.width() * srctxt.zoom),
							(int) (rc.height() * srctxt.zoom), true);
						srctxt.zoom = 1.0f;
						ok = BmpUtils.saveBitmap(bitmap1, pic);
						bitmap1.recycle();
						bitmap0.recycle();
					}
					else
						ok = BmpUtils.saveBitmap(bmp, rc, pic);
				}
				else {
					// 导入到内存去 生成bitmap
					pic = srctxt.img;
					Bitmap bitmap0 = BmpUtils.cutBitmap(bmp, rc0);
					if (bitmap0 == null)
						return false;
					getBmpPool().AddBmp(pic, bitmap0);
					ok = true;
				}

				if (ok && imgview != null) {
					ImageItem imgitem = new ImageItem(pic, srctxt.zoom);
					// Replaces the image at idx if it exists; otherwise appends it.
					if (idx < imgview.imagelist.size())
						imgview.imagelist.set(idx, imgitem);
					else
						imgview.AddPic(imgitem);
				}
				if (bletter && bmp != null)
					bmp.recycle();
			}

			return true;
		}

		@Override
		public void onResize() {
			if (textView != null) {
				if (width != textView.width) {
					if (textView.isTxtPageUp != 0){
					}
				}
				textView.setPos(left, top, width, height);
			}
			if (drawmode == 1) {
				if (imgview != null)
					imgview.setPos(left, top, width, height);
			}
			if (angle == 90)
				refreshClientRect90();
		}

		public void refreshClientRect90() {
			if (angle == 90) {
				// Swaps width and height around the same centre. For example, a box at (0,0) of
				// size 100x20 gives the rect (40,-40)-(60,60).
				int x = left + width / 2 - height / 2;
				int y = top + height / 2 - width / 2;
				clientRect = new Rect(x, y, x + height, y + width);
			}
		}

		@Override
		public boolean onMove(float dx, float dy) {
			// Returns false for every angle except 90.
			if (angle != 90)
				return false;
			left += dx;
			top += dy;
			Resize(left, top, width, height);
			return true;
		}

		@Override
		public boolean onSize(float left0, float top0, float right0, float bottom0) {
			if (angle != 90)
				return false;
			float dx = right0 - left0;
			float dx2 = dx / 2;
			float dy = bottom0 - top0;
			float dy2 = dy / 2;
			float cx2 = (left0 + dx2) - dy2;
			float cy2 = (top0 + dy2) - dx2;
			left += cx2;
			top += cy2;
			height += dx + cy2 - cy2; // right
			width += dy + cx2 - cx2; // bottom
			// Size never goes below 8 px.
			if (height <= 8)
				height = 8;
			if (width <= 8)
				width = 8;
			Resize(left, top, width, height);
			return true;
		}

		public void ResizeEffect(float ZoomRate) {
			switch (fontEffect) {
				case feLunKuo:
				case feShadow:
				case feLight:
				case fe3D:
				case feGold:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					// This is an int field multiplied by a float, so the result is truncated. For
					// example, 3 * 1.5 gives 4.
					fepara1 *= ZoomRate;
					break;
			}
		}

		// 参数项 showIdx 是否为颜色
		public boolean IsColorPara(int showIdx) {
			// Index 1 is never a colour and index 2 always is. Indices 3 to 5 depend on the
			// effect.
			if (showIdx == 1)
				return false;
			if (showIdx == 2)
				return true;
			if (showIdx == 3) {
				switch (fontEffect) {
				case fe3D:
				case feFadeX:
				case feFadeY:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					return true;
				}
			}
			if (showIdx == 4) {
				switch (fontEffect) {
				case feFadeY_LunKuo:
					return true;
				}
			}
			if (showIdx == 5) {
				switch (fontEffect) {
				case feFadeX:
				case feFadeY:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					return true;
				}
			}
			return false;
		}

		boolean IsNeedParentFrame() {
			return false;
		}
	}
	
	public class McvClockBox extends McvObj {
		public int drawtype = 0;
		public int curcolor;
		public int seccolor;
		public int scaletype;
		public String imgback = "";
		public String imghour = "";
		public String imgmin = "";
		public String imgsec = "";
		public float backx0 = 0;
		public float backy0 = 0;
		public float hourx0 = 0;
		public float houry0 = 0;
		public float minx0 = 0;
		public float miny0 = 0;
		public float secx0 = 0;
		public float secy0 = 0;
		long begintick = 0;
		Bitmap bmpback = null;
		Bitmap bmphour = null;
		Bitmap bmpmin = null;
		Bitmap bmpsec = null;
		Paint paint = new Paint();
		Matrix mtx = new Matrix();

		@Override
		public boolean IsPlayEnd() {
			// Reports the clock as finished once more than 60 000 ms have passed since begintick.
			return new Date().getTime() - begintick > 60*1000;
		}

		@Override
		public void Start(long startTick) {
			if (paint == null)
				paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			bmpback = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgback, mcvDir));
			bmphour = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imghour, mcvDir));
			bmpmin = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgmin, mcvDir));
			bmpsec = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgsec, mcvDir));
			
		}

		@Override
		public void Pause() {
			IsPause = true;
		}

		@Override
		public void Resume() {
			IsPause = false;
		}

		@Override
		public void release() {
			synchronized (Mcv.this) {
				if (bmpback != null) {
					bmpback.recycle();
					bmpback = null;
				}
				if (bmphour != null) {
					bmphour.recycle();
					bmphour = null;
				}
				if (bmpmin != null) {
					bmpmin.recycle();
					bmpmin = null;
				}
				if (bmpsec != null) {
					bmpsec.recycle();
					bmpsec = null;
				}
			}
		}

		@Override
		public void OnDrawThread(Canvas canvas, float ZoomRateX, float ZoomRateY) {
			drawClock(canvas);
		}

		// 旋转表针
		float getrx(float r, float ma) {
			// Angles are in degrees and turned into radians. Because callers pass the negated
			// angle, 0 points straight up and angles grow clockwise. For example, 90 gives x = r,
			// y = 0, which is the 3 o'clock direction.
			double dx = ((double) r) * Math.cos((ma + 90.0f) * 0.017453292f);
			return (float) dx;
		}

		float getry(float r, float ma) {
			double dy = ((double) r) * Math.sin((ma + 90.0f) * 0.017453292f);
			return (float) -dy;
		}

		/**
		 * A negative r2 puts the starting point on the far side of the centre, so the hand sticks
		 * out a little behind the pivot.
		 */
		void drawCursor(Canvas x, Paint paint, float x0, float y0, float r, float r2, float mi) {
			float xx0 = x0 + getrx(r, -mi);
			float yy0 = y0 + getry(r, -mi);
			float xx = x0 + getrx(r2, -mi);
			float yy = y0 + getry(r2, -mi);

			x.drawLine(xx0 * ScaleX, yy0 * ScaleY, xx * ScaleX, yy * ScaleY, paint);
		}

		void drawClock(Canvas canvas) {
			// release() sets bmpback to null, so nothing is drawn after release.
			if (bmpback == null)
				return;

			int width1 = getScaleIntX(width);
			int height1 = getScaleIntY(height);			
			Date now = new Date();
			
			final int dbase = 60;
			// Angles are in degrees with 12 o'clock as 0. For example, at 3:30 the hour hand is at
			// (3 + 30/60) / 12 * 360 = 105.
			float h_course = (now.getHours() % 12 + now.getMinutes() / (float) dbase)
					/ (float) (12) * 360;
			float m_course = (now.getMinutes() + now.getSeconds() / (float) dbase)
					/ (float) dbase * 360;
			float c_course = now.getSeconds() / (float) dbase
					* 360;

			int width0 = bmpback.getWidth();
			int height0 = bmpback.getHeight();
			int height2 = height1;
			int width2 = width1;
			if (scaletype == 0) {
				// Scale type 0 keeps the dial image's aspect ratio inside the box. For example, a
				// 400x200 image in a 300x300 box is drawn at 300x150.
				if (width0 * height1 > height0 * width1){
					width2 = width1;
					height2 = height0 * width1 / width0;
				}
				else{
					height2 = height1;
					width2 = width0 * height1 / height0;
				}
			}
			
			int x0 = getScaleIntX(left);
			int y0 = getScaleIntY(top);
			float xx0 = 0;
			float yy0 = 0;
			// A backx0 of 0 means the dial's pivot is the box centre. Otherwise the pivot is the
			// image point (backx0, backy0), scaled to the drawn size.
			if (backx0 == 0){
				xx0 = x0 + width1 * 0.5f;
				yy0 = y0 + height1 * 0.5f;
			}
			else{ // 按表盘图片中心点计算
				xx0 = x0 + width1 * 0.5f + width2 * (backx0 / width0 - 0.5f);
				yy0 = y0 + height1 * 0.5f + height2 * (backy0 / height0 - 0.5f);
			}

			Rect srcRect = new Rect();
			RectF dstRect = new RectF();
			// Centres the scaled dial inside the box.
			dstRect.set((float)x0 + (width1 - width2) * 0.5f,
					(float)y0 + (height1 - height2) * 0.5f,
					(float)x0 + (width1 - width2) * 0.5f + (float)width2,
					(float)y0 + (height1 - height2) * 0.5f + (float)height2);
			canvas.drawBitmap(bmpback, null, dstRect, paint);

			if (drawtype == 0) {
				// These defaults are written back to the fields, so they remain set for later
				// frames.
				if (curcolor == 0)
					curcolor = Color.BLACK;
				if (seccolor == 0)
					seccolor = curcolor;
				
				paint.setColor(curcolor);
				// This is integer division before the multiply, so a box narrower than 160 px gets
				// stroke width 0, which Android draws as a hairline. A 320 px box gets 10.
				paint.setStrokeWidth(width1 / 160 * 5);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.27f, width1 * -0.04f, h_course);
				
				paint.setStrokeWidth(width1 / 160 * 3);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.35f, width1 * -0.07f, m_course);
				
				paint.setColor(seccolor);
				paint.setStrokeWidth(width1 / 160 * 2);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.4f, width1 * -0.07f, c_course);
				
				paint.setColor(curcolor);
				canvas.drawCircle(xx0, yy0, width1 * 0.03f, paint);
			}
			if (drawtype == 1) {
				float x00 = (float) width2 / width0;
				float y00 = (float) height2 / height0;
				float scale = 1;
				if (x00 < y00) {
					scale = x00;
				} else {
					scale = y00;
				}

				if (bmphour != null) {
					// The order matters: move the hand's pivot to the origin, scale, rotate, then
					// move it to the dial centre. The -90 means a hand image drawn pointing right
					// ends up pointing up at 0 degrees.
					mtx.reset();
					mtx.postTranslate(-hourx0, -houry0);
					mtx.postScale(scale, scale);
					mtx.postRotate(h_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmphour, mtx, paint);
				}

				if (bmpmin != null) {
					mtx.reset();
					mtx.postTranslate(-minx0, -miny0);
					mtx.postScale(scale, scale);
					mtx.postRotate(m_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmpmin, mtx, paint);
				}

				if (bmpsec != null) {
					mtx.reset();
					mtx.postTranslate(-secx0, -secy0);
					mtx.postScale(scale, scale);
					mtx.postRotate(c_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmpsec, mtx, paint);
				}
				
			}
			
		}
		
		@Override
		public void Stop() {
		}

		@Override
		public void Update() {
		}
	}
}
