/*
 * Static helpers that draw text onto a Canvas and then rework the pixels of a Bitmap to add
 * effects: outline, shadow, 3D extrusion, gradient, hollow and image-filled text. The file also
 * holds color arithmetic, mask layering, border tiling and wrapped-message drawing. DrawTxt is the
 * shared entry point: it draws text with rc's top-left as the line's top-left and rewrites rc to
 * the drawn bounds. Each effect method then reads back a block of rc's size from the bitmap's
 * top-left corner, not from rc's position, edits it, writes it back and resets rc to start at 0,0.
 * Static flags set through setFontVertical, beginNumFont/endNumFont and setDisableOffset change
 * every later DrawTxt call until they are reset.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawUtils {
	public static int debug = 0;

	/**
	 * Full line height from the font metrics; top is negative, so top -20 and bottom 5 give 25.
	 */
	public static float getTextHeight(Paint font) {
		Paint.FontMetrics fm = font.getFontMetrics();
		return (fm.bottom - fm.top);
	}

	/**
	 * Distance from the baseline down to the bottom; DrawTxtX subtracts it from the line height to
	 * place the baseline.
	 */
	public static float getTextBaseHeight(Paint font) {
		Paint.FontMetrics fm = font.getFontMetrics();
		return fm.bottom;
	}

	/**
	 * Works out to -fm.top, the distance from the line's top to its baseline; with top -20 and
	 * bottom 5 this is 25 - 5 = 20.
	 */
	public static float getTextOffsetY(Paint font) {
		Paint.FontMetrics fm = font.getFontMetrics();
		return (fm.bottom - fm.top) - fm.bottom;
	}

	public static float getTextWidth(Paint font, String str) {
		return font.measureText(str);
	}

	/**
	 * A bgColor of 0 means that when clear is set, the whole canvas is erased to transparent
	 * rather than filled.
	 */
	public static void DrawTxt(Canvas canvas, Paint Font, String Txt, Rect rc, boolean clear) {
		DrawTxt(canvas, Font, Txt, rc, clear, 0);

	}

	/**
	 * Rotates about the anchor so the glyph pivots in place, then rotates back by the negative
	 * angle so later draws on the canvas are not turned.
	 */
	private static void drawText(Canvas canvas, String text, float x, float y, Paint paint, float rotation) {
		if (rotation != 0) {
			canvas.rotate(rotation, x, y);
		}

		canvas.drawText(text, x, y, paint);
		if (rotation != 0) {
			canvas.rotate(-rotation, x, y);
		}
	}

	/**
	 * Number-font mode: while isNumFont is set, DrawTxt draws digit runs with numcolor and, if
	 * numsize is non-zero, at numsize.
	 */
	private static boolean isNumFont;
	private static int numcolor;
	private static float numsize;

	/**
	 * When set, DrawTxtX takes rc.top as the baseline and skips all metric, italic and clamping
	 * work.
	 */
	private static boolean isDisableOffset;

	/**
	 * 没有对齐问题时，提高速度
	 */
	public static void setDisableOffset(boolean disable) {
		isDisableOffset = disable;
	}

	/**
	 * rc is both input and output: on entry its left/top place the text, and on return it holds
	 * the area the text used.
	 */
	public static void DrawTxt(Canvas canvas, Paint Font, String Txt, Rect rc, boolean clear, int bgColor) {
		if (m_isvertical) {
			DrawTxtH(canvas, Font, Txt, rc, clear, bgColor);
		} else {
			if (isNumFont) {
				// 把文字拆成数字段和非数字段
				List<String> lst = new ArrayList<>();
				// is_dec marks whether the scan is inside a digit run; previos is where the
				// current run started.
				int is_dec = 0;
				int previos = 0;
				// Splits the text into alternating runs, e.g. "ab12.5cd" becomes "ab" (added at
				// i=2), "12.5" (the '.' is kept, closed at i=6) and the trailing "cd". A run is
				// only added when it has at least one character, so charAt(0) below never sees an
				// empty run.
				for (int i = 0; i < Txt.length(); i++) {
					if (Txt.charAt(i) >= '0' && Txt.charAt(i) <= '9') {
						if (is_dec == 0) {
							if (i > previos)
								lst.add(Txt.substring(previos, i));
							is_dec = 1;
							previos = i;
						}
					} else if (is_dec != 0 && Txt.charAt(i) == '.') {
						// 小数点属于数字段
					} else if (is_dec != 0) {
						is_dec = 0;
						lst.add(Txt.substring(previos, i));
						previos = i;
					}
				}
				// Adds the last run; for an empty Txt the list stays empty, nothing is drawn and
				// rc ends with zero width.
				if (previos < Txt.length()) {
					lst.add(Txt.substring(previos, Txt.length()));
				}
				// Works on a copy so each run can move its own left edge; the original rc is
				// overwritten only once all runs are drawn.
				Rect new_1 = new Rect();
				new_1.set(rc);
				int left = new_1.left;
				int top = new_1.top;
				int bot = new_1.bottom;
				int old_color = Font.getColor();
				float oldsize = Font.getTextSize();
				// 数字 对齐
				int txtTop = top;
				// When digits use a larger size, plain-text runs are moved down by 80% of the
				// height difference so both share a lower line; heights 20 and 30 give txtTop + 8.
				// Moving up is clamped to the original top.
				if (numsize != 0 && numsize != oldsize && !isDisableOffset) {
					float vHeight1 = getTextHeight(Font);
					Font.setTextSize(numsize);
					float vHeight2 = getTextHeight(Font);
					txtTop += (vHeight2 - vHeight1) * 0.8f;
					if (txtTop < top)
						txtTop = top;
				}

				int total = 0;
				// With right alignment Paint draws text ending at the given x, so rc.left acts as
				// the right anchor and runs are drawn from last to first, each one run-width
				// further left.
				if (Font.getTextAlign() == Paint.Align.RIGHT) {
					for (int i = lst.size() - 1; i >= 0; i--) {
						String txt = lst.get(i);
						int right = new_1.right;
						// Runs are told apart by their first character only: above '9' selects the
						// plain-text style, anything else gets the digit color and size.
						if (txt.charAt(0) > '9') {
							if (numsize != 0 && numsize != oldsize) {
								Font.setTextSize(oldsize);
							}
							Font.setColor(old_color);
							new_1.top = txtTop;
							// Only the first run drawn may clear the canvas; clearing on later
							// runs would erase the runs already drawn.
							DrawTxtX(canvas, Font, txt, new_1, i == lst.size() - 1 ? clear : false, bgColor);
						} else {
							if (numsize != 0 && numsize != oldsize) {
								Font.setTextSize(numsize);
								float vHeight2 = getTextHeight(Font);
							}
							Font.setColor(numcolor);
							// Digit runs stay on the original top while plain text uses the
							// shifted txtTop.
							new_1.top = top;
							DrawTxtX(canvas, Font, txt, new_1, i == lst.size() - 1 ? clear : false, bgColor);
						}
						// DrawTxtX has set new_1.right to the run's right edge (clamped to the
						// canvas), so this width is the run's drawn width and the next run starts
						// where it ended.
						total += new_1.width();
						new_1.left -= new_1.width();
						// Keeps the lowest bottom of all runs so the returned rect covers the
						// tallest one.
						if (new_1.bottom > bot)
							bot = new_1.bottom;
					}

				} else {
					for (int i = 0; i < lst.size(); i++) {
						String txt = lst.get(i);
						if (txt.charAt(0) > '9') {
							if (numsize != 0 && numsize != oldsize) {
								Font.setTextSize(oldsize);
							}
							Font.setColor(old_color);
							new_1.top = txtTop;
							DrawTxtX(canvas, Font, txt, new_1, i == 0 ? clear : false, bgColor);
						} else {
							if (numsize != 0 && numsize != oldsize) {
								Font.setTextSize(numsize);
								float vHeight2 = getTextHeight(Font);
							}
							Font.setColor(numcolor);
							new_1.top = top;
							DrawTxtX(canvas, Font, txt, new_1, i == 0 ? clear : false, bgColor);
						}
						total += new_1.width();
						new_1.left += new_1.width();
						if (new_1.bottom > bot)
							bot = new_1.bottom;
					}
				}
				// The returned rect starts at the original left and spans the summed run widths in
				// both alignment modes.
				new_1.left = left;
				new_1.right = new_1.left + total;
				new_1.top = top;
				new_1.bottom = bot;
				rc.set(new_1);
				// Restores the caller's paint color and size, which the run loop changed.
				Font.setColor(old_color);
				Font.setTextSize(oldsize);
				return;
			}
			DrawTxtX(canvas, Font, Txt, rc, clear, bgColor);
		}
	}

	/**
	 * A size of 0 leaves digits at the paint's own size; only the color changes.
	 */
	public static void beginNumFont(int color, float size) {
		isNumFont = true;
		numsize = size;
		numcolor = color;
	}

	public static void endNumFont() {
		isNumFont = false;
	}

	/**
	 * Clearing affects the whole canvas, not just rc: color 0 erases it with CLEAR mode, any other
	 * color fills it.
	 */
	public static void DrawTxtX(Canvas canvas, Paint Font, String Txt, Rect rc, boolean clear, int bgColor) {
		if (clear) {
			if (bgColor == 0)
				canvas.drawColor(bgColor, PorterDuff.Mode.CLEAR);
			else
				canvas.drawColor(bgColor);
		}
		int wid = (int) getTextWidth(Font, Txt);
		// Fast path: rc.top is used as the baseline and only rc.right is updated; rc.bottom keeps
		// its old value.
		if (isDisableOffset) {
			canvas.drawText(Txt, rc.left, rc.top, Font);
			rc.right = rc.left + wid;
			return;
		}

		// The baseline is drawn at rc.top + height - offy, the line's top plus its ascent.
		int height = (int) getTextHeight(Font);
		int offy = (int) getTextBaseHeight(Font);
		// A zero width is replaced by the line height so the rect still has a size and a following
		// run still moves on.
		if (wid == 0)// 有些字符 不能出来 (回车)
			wid = height;

		// Italic glyphs lean out of their measured box, so padding is added on both sides and the
		// text moved right; a height of 25 gives off = (int)(1.5 + 1.2) = 2, widening by 4.
		if (Font.getTypeface() != null && Font.getTypeface().isItalic()) {
			int off = (int) (height * 0.06f + 1.2f);
			wid += off * 2;
			rc.left += off;

		}

		// Synthetic skew adds width too; a height of 25 adds (int)(2.5 + 1.2) = 3.
		if (Font.getTextSkewX() != 0) {
			wid += (int) (height * 0.1f + 1.2f);// 倾斜
		}

		// Empty text draws nothing but still reports a box; since its measured width was 0, that
		// box is height by height.
		if (Txt.length() == 0) {
			rc.right = rc.left + wid;
			rc.bottom = rc.top + height;
			return;
		}
		canvas.drawText(Txt, rc.left, rc.top + height - offy, Font);
		rc.right = rc.left + wid;
		rc.bottom = rc.top + height;
		// The rect is clamped to the canvas, so a run that spills past the right edge reports a
		// smaller width to DrawTxt.
		if (rc.right > canvas.getWidth())
			rc.right = canvas.getWidth();
		if (rc.bottom > canvas.getHeight())
			rc.bottom = canvas.getHeight();
		if (rc.top < 0)
			rc.top = 0;
		if (rc.left < 0)
			rc.left = 0;
	}

	/**
	 * Selects DrawTxtH in DrawTxt for all text until reset.
	 */
	private static boolean m_isvertical;

	public static void setFontVertical(boolean vertical) {
		m_isvertical = vertical;
	}

	/**
	 * Draws each character rotated a quarter turn counterclockwise at its own anchor, with anchors
	 * moving right along x; rc then reports the summed advances as width and one line height as
	 * height.
	 */
	public static void DrawTxtH(Canvas canvas, Paint Font, String Txt, Rect rc, boolean clear, int bgColor) {
		if (clear) {
			if (bgColor == 0)
				canvas.drawColor(bgColor, PorterDuff.Mode.CLEAR);
			else
				canvas.drawColor(bgColor);
		}
		// Returns after an optional clear without touching rc, so the later empty check never
		// runs.
		if (Txt.length() == 0) {
			return;
		}

		int wid = (int) getTextWidth(Font, Txt);
		int height = (int) getTextHeight(Font);
		int offy = (int) getTextBaseHeight(Font);
		if (wid == 0)// 有些字符 不能出来 (回车)
			wid = height;

		if (Font.getTypeface() != null && Font.getTypeface().isItalic()) {
			// Italic and skewed text both add 10% of the height plus 1.2, truncated.
			wid += (int) (height * 0.1f + 1.2f);// 倾斜
		}
		if (Font.getTextSkewX() != 0) {
			wid += (int) (height * 0.1f + 1.2f);// 倾斜
		}

		if (Txt.length() == 0) {
			rc.right = rc.left + wid;
			rc.bottom = rc.top + height;
			return;
		}
		// Line box height: the scaled line height plus 6%, but never less than the average
		// character width.
		int lineh = (int) (height * Font.getTextScaleX() * 1.06f);
		// Average per-character width, e.g. 100 pixels over 4 characters gives 25.
		wid = wid / Txt.length();
		if (lineh < wid)
			lineh = wid;

		// After the rotation the glyph's ascent lies to the left of its anchor, so the first
		// anchor sits one ascent in from rc.left.
		int x = rc.left + height - offy;// 字体旋转， 所以比较高的图形 字显示更靠右
		// The rotated text runs upward from y, so y is set near the bottom of the line box, raised
		// by just over half the descent.
		int y = rc.top + lineh - (int) (offy * 0.55f);
		// Gap between characters is 15% of the average width, halved for six or more characters;
		// 25 gives 3, or 1 when halved.
		int linw1 = (int) (wid * 0.15f);
		if (Txt.length() >= 6)
			linw1 /= 2;
		if (linw1 < 0)
			linw1 = 1;
		int total = 0;
		for (int i = 0; i < Txt.length(); i++) {
			int step;
			// Spaces are not drawn and move on by a third of the line height.
			if (Txt.charAt(i) == ' ') {
				step = height / 3;
			} else {
				drawText(canvas, "" + Txt.charAt(i), x, y, Font, -90);
				// Each drawn character moves on by its ascent plus the gap.
				step = height - offy + linw1;
			}
			x += step;
			total += step;
		}
		// Clamped to the canvas like DrawTxtX.
		rc.right = rc.left + total;
		rc.bottom = rc.top + lineh;
		if (rc.right > canvas.getWidth())
			rc.right = canvas.getWidth();
		if (rc.bottom > canvas.getHeight())
			rc.bottom = canvas.getHeight();
		if (rc.top < 0)
			rc.top = 0;
		if (rc.left < 0)
			rc.left = 0;
	}

	/**
	 * The bitmap is ignored; the signature matches the effect methods so callers can treat every
	 * style the same way.
	 */
	public static void DrawTxt_Null(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc) {
		DrawTxt(canvas1, font, txt, rc, true);
	}

	/**
	 * rc.left and rc.top are ints, so the float sums are truncated. A negative offset moves the
	 * text right or down to leave room for the shadow; xx = -3 and radius 4 move it by 9.
	 */
	public static void DrawTxt_Shadow(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, float xx,
			float yy, float radius, int color) {
		if (xx <= 0) {
			rc.left += -xx + radius + +2.0f;
		}
		if (yy <= 0) {
			rc.top += -yy + radius + +2.0f;
		}
		// The shadow layer stays set on the paint after this call, so later draws with the same
		// paint also cast it.
		font.setShadowLayer(radius, xx, yy, color);
		DrawTxt(canvas1, font, txt, rc, true);
		// After drawing, the rect is anchored at 0,0 and grown to include the shadow. An offset of
		// 0 spreads blur on both sides (2r + 4); a positive offset adds xx + r + 2.
		rc.left = 0;
		rc.top = 0;
		if (xx == 0) {
			rc.right += radius + radius + 4.0f;
		} else if (xx > 0) {
			rc.right += xx + radius + 2.0f;
		}
		if (yy == 0) {
			rc.bottom += radius + radius + 4.0f;
		} else if (yy > 0) {
			rc.bottom += yy + radius + 2.0f;
		}
	}

	/**
	 * 得到图像的四周空出extertwid的象素数组
	 */
	public static int[] getBmpPixels(Bitmap bitmap, Rect rc, int extertwid) {
		// Rows are width + 2e wide and the bitmap block is copied starting at offset e rows plus
		// e, so a border of e transparent pixels surrounds it; w=10, h=5, e=2 give 14x9=126
		// entries starting at 30.
		int width = rc.width();
		int[] pixels = new int[(width + extertwid * 2) * (rc.height() + extertwid * 2)];
		Arrays.fill(pixels, 0);
		bitmap.getPixels(pixels, extertwid * (width + extertwid * 2) + extertwid, width + extertwid * 2, 0, 0,
				rc.width(), rc.height());
		return pixels;
	}

	/**
	 * The eight neighbour offsets, clockwise from straight up in screen coordinates; DrawTxt_3D
	 * uses the same index as its direction.
	 */
	static int[] cx = { 0, 1, 1, 1, 0, -1, -1, -1 };
	static int[] cy = { -1, -1, 0, 1, 1, 1, 0, -1 };

	/**
	 * True when any of the 8 neighbours has alpha 0; x and y must be at least one pixel from every
	 * border of src.
	 */
	static boolean IsEdgePoint(int[] src, int width, int x, int y) {
		int pos = y * width;
		// 图形边上的透明像素
		for (int x1 = 0; x1 < 8; x1++) {
			pos = (y + cy[x1]) * width + x + cx[x1];
			if ((src[pos] & 0xff000000) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Grows every visible text pixel by a disc of radius lunKuoSize in lunKuoColor, writing into a
	 * padded copy; pass _draw false when the text is already in the bitmap and rc already holds
	 * its size.
	 */
	public static void DrawTxt_LunKuo(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, int lunKuoSize,
			int lunKuoColor, boolean _draw) {
		if (_draw)
			DrawTxt(canvas1, font, txt, rc, true);

		int orgwidth = rc.width();
		int organgheight = rc.height();
		// A size of zero or less is raised to 1 so there is always a padding and a disc.
		int size = lunKuoSize > 0 ? lunKuoSize : 1;
		// Two padded copies: pixels is read as the untouched source and pixels_fat receives the
		// outline, so new outline pixels do not spread again.
		int pixels[] = getBmpPixels(bitmap, rc, size);
		int pixels_fat[] = getBmpPixels(bitmap, rc, size);

		int pos;
		// The disc test compares squared distances with this squared radius.
		int r_size = size * size;
		// size now holds the total padding on both sides, and sz the radius.
		size *= 2;
		int width = orgwidth + size;
		int height = organgheight + size;
		int sz = size / 2;
		int color2 = font.getColor();

		// Starting and stopping sz from the buffer edges keeps every disc offset inside the
		// buffer.
		for (int y = sz; y < height - sz; y++) {
			for (int x = sz; x < width - sz; x++) {
				pos = y * width + x;
				if ((pixels[pos] & 0xff000000) == 0)
					continue;

				// For radii above 2, pixels whose whole 3x3 block is fully opaque are skipped, so
				// only pixels near the glyph's edge spread the outline.
				if (sz > 2) {
					int sum = 0;
					for (int y1 = y - 1; y1 <= y + 1; y1++) {
						for (int x1 = x - 1; x1 <= x + 1; x1++) {
							if ((pixels[y1 * width + x1] & 0xff000000) == 0xff000000)
								sum++;
						}
					}
					if (sum == 9)
						continue;
				}

				int color1 = pixels[pos];
				int alpha1 = (color1 >> 24) & 0xff;
				// Outline color takes the source pixel's alpha and lunKuoColor's RGB.
				color1 = (color1 & 0xff000000) | (0x00ffffff & lunKuoColor);
				for (int y1 = y - sz; y1 <= y + sz; y1++) {
					for (int x1 = x - sz; x1 <= x + sz; x1++) {
						int len = ((y1 - y) * (y1 - y) + (x1 - x) * (x1 - x));
						if (len > r_size)
							continue;

						int pos2 = y1 * width + x1;
						int alpha2 = (pixels_fat[pos2] >> 24) & 0xff;
						int alpha3 = (pixels[pos2] >> 24) & 0xff;
						// Target pixels at alpha 250 or more keep the text color.
						if (alpha3 >= 250)
							continue;
						// Over background the most opaque outline wins where discs overlap. Over
						// an antialiased edge the text color is blended with the outline by the
						// edge's alpha, so 128 gives about half of each.
						if (alpha3 == 0) {
							if (alpha1 > alpha2)
								pixels_fat[pos2] = color1;
						} else if (alpha1 > alpha3)
							pixels_fat[pos2] = BlendColor(color2, lunKuoColor, alpha3, false);
					}
				}
			}
		}
		// The buffer is written back from the bitmap origin, so the bitmap must be at least 2*size
		// larger than the text in each dimension, or setPixels throws.
		bitmap.setPixels(pixels_fat, 0, width, 0, 0, width, height);
		rc.set(0, 0, width, height);
	}

	/**
	 * Extrudes the text: marks its edge pixels, draws colored strokes of length depth from them in
	 * one of eight directions (or toward a point for direction 8), blurs, then places the text or
	 * fillpixels over it at offset depth.
	 */
	public static void DrawTxt_3D(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, int depth, int light,
			int shadow, int direction, int fillpixels[]) {
		DrawTxt(canvas1, font, txt, rc, true);
		int orgwidth = rc.width();
		int organgheight = rc.height();
		int size;
		if (depth > 0)
			size = depth;
		else
			size = 1;
		// Keeps the text-only size from DrawTxt for indexing fillpixels, since the working size
		// below includes padding.
		Rect orgrc = new Rect(rc);
		int pixels[] = getBmpPixels(bitmap, rc, size);

		int width1 = orgwidth + size * 2;
		int height1 = organgheight + size * 2;

		// 边缘标记: 1 左, 2 右, 4 上, 8 下
		byte pixels_type[] = new byte[width1 * height1];
		Arrays.fill(pixels_type, (byte) 0);
		int pos;
		int x1;
		int y1;
		// 水平
		for (y1 = 0; y1 < height1; y1++) {
			pos = y1 * width1;
			boolean fill = false;
			for (x1 = 0; x1 < width1; x1++) {
				if ((pixels[pos] & 0xff000000) != 0) {
					if (!fill) {
						pixels_type[pos] |= 1; // 左边
						fill = true;
					}
				} else if (fill) {
					fill = false;
					pixels_type[pos] |= 2;// 右边
				}
				pos++;
			}
		}

		// 垂直
		for (x1 = 0; x1 < width1; x1++) {
			boolean fill = false;
			for (y1 = 0; y1 < height1; y1++) {
				pos = y1 * width1 + x1;
				if ((pixels[pos] & 0xff000000) != 0) {
					if (!fill) {
						pixels_type[pos] |= 4; // 上边
						fill = true;
					}
				} else if (fill) {
					fill = false;
					pixels_type[pos] |= 8;// 下边
				}
			}
		}

		// Where a marked pixel's left and lower neighbours are unmarked but its lower-left one is
		// marked, its flags are copied into one of the gap pixels so diagonal edges form a
		// connected line; the mirrored case handles the lower-right. The loop stays one pixel in
		// from the borders so the neighbour lookups stay in bounds.
		for (y1 = 1; y1 < height1 - 1; y1++) {
			for (x1 = 1; x1 < width1 - 1; x1++) {
				pos = y1 * width1 + x1;
				if (pixels_type[pos] == 0)
					continue;

				if (pixels_type[pos - 1] == 0
						&& pixels_type[width1 * (y1 + 1) + x1] == 0&& pixels_type[width1 * (y1 + 1) + x1 - 1]!=0) {
					if ((pixels_type[pos] & 2) != 0){
						pixels_type[pos - 1] = pixels_type[pos];
					}
					else {
						pixels_type[width1 * (y1 + 1) + x1] = pixels_type[pos];
					}
				} else if (pixels_type[pos + 1] == 0
						&& pixels_type[width1 * (y1 + 1) + x1] == 0 && pixels_type[width1 * (y1 + 1) + x1 + 1]!=0) {
					if ((pixels_type[pos] & 2) != 0)
						pixels_type[width1 * (y1 + 1) + x1] = pixels_type[pos];
					else
						pixels_type[pos + 1] = pixels_type[pos];

				}
			}
		}

		// Shade table indexed by the edge flags: every entry starts at 60% of the light color,
		// right-edge (2) and top-edge (4) flags each add 20%, capped at the light color; a red of
		// 200 gives 120, 160 or 200.
		int light_a = Color.alpha(light);
		int light_r = Color.red(light);
		int light_g = Color.green(light);
		int light_b = Color.blue(light);
		int mul_colors[] = new int[16];
		for (int i = 0; i < 16; i++) {
			int r = (int) (light_r * 0.6f);
			int g = (int) (light_g * 0.6f);
			int b = (int) (light_b * 0.6f);
			if ((i & 2) != 0) {
				r += (int) (light_r * 0.19999999f);
				g += (int) (light_g * 0.19999999f);
				b += (int) (light_b * 0.19999999f);
			}
			if ((i & 4) != 0) {
				r += (int) (light_r * 0.19999999f);
				g += (int) (light_g * 0.19999999f);
				b += (int) (light_b * 0.19999999f);
			}
			if (r > light_r)
				r = light_r;
			if (g > light_g)
				g = light_g;
			if (b > light_b)
				b = light_b;
			mul_colors[i] = Color.argb(light_a, r, g, b);
		}

		// dx, dy: 立体延伸方向; step_x, step_y: 扫描方向
		int dx;
		int dy;
		int step_x;
		int step_y;
		int pos_x;
		int pos_y;
		// Directions 0 to 7 take their stroke step from cx/cy, and the scan runs in the same sense
		// so strokes from later pixels overwrite earlier ones. Direction 8 aims strokes at a point
		// centred horizontally and half the height below the bottom. Any other value returns with
		// only the plain text drawn.
		if (direction < 8) {
			dx = cx[direction];
			dy = cy[direction];
			if (dx == 0)
				step_x = 1;
			else
				step_x = dx;
			step_y = dy;
			pos_x = 0;
			pos_y = 0;
			if (step_y == 0)
				step_y = 1;
		} else {
			if (direction != 8)
				return;
			pos_x = width1 / 2;
			pos_y = height1 / 2 + height1;
			dy = 1;
			step_x = 1;
			step_y = 1;
			dx = 0;
		}

		int x_b;
		int x_e;
		if (step_x >= 0) {
			x_e = width1 - 1;
			x_b = 0;
		} else {
			x_b = width1 - 1;
			x_e = 0;
		}
		int y_b = height1 - 1;
		int y_e;
		if (step_y >= 0) {
			y_e = y_b;
			y_b = 0;
		} else {
			y_e = 0;
		}

		// Direction 8 draws its strokes with the canvas, so the padded pixels are written to the
		// bitmap first and read back afterwards for blurring.
		if (direction == 8) {
			bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(false);
			// 左半边从左往右, 右半边从右往左
			for (int half = 0; half < 2; half++) {
				int color1 = 0;
				int color2 = 0;
				for (y1 = 0; y1 < height1; y1++) {
					int half_e;
					int half_b;
					int half_step;
					if (half == 0) {
						half_e = width1 / 2 + 1;
						half_b = 0;
						half_step = 1;
					} else {
						half_e = width1 / 2;
						half_b = width1 - 1;
						half_step = -1;
					}
					// With a shadow color the stroke color runs from light at the text's top row
					// to shadow at its bottom row; size 4 and height1 40 give an even mix at row
					// 22. Bottom-edge strokes use 70% of that.
					if (shadow != 0) {
						float blend_1 = (y1 - size) / (float) (height1 - size - size);
						color1 = BlendColor(shadow, light, blend_1, false);
						color2 = MulColor(color1, 0.7f, false);
					}
					for (x1 = half_b; x1 != half_e; x1 += half_step) {
						pos = y1 * width1 + x1;
						if (pixels_type[pos] == 0)
							continue;
						linePaint.setColor(shadow == 0 ? mul_colors[pixels_type[pos]]
								: (pixels_type[pos] & 8) != 0 ? color2 : color1);
						float fx = x1;
						float fy = y1;
						float lx = fx - pos_x;
						float ly = fy - pos_y;
						// Scales the vector toward the target point so each stroke is exactly size
						// pixels long.
						float l = (float) size / (float) Math.sqrt(lx * lx + ly * ly);
						canvas1.drawLine(fx, fy, (pos_x - fx) * l + fx, (pos_y - fy) * l + fy, linePaint);
					}
				}
			}
			bitmap.getPixels(pixels, 0, width1, 0, 0, width1, height1);
			BlurImg1(pixels, width1, height1);
		} else {
			int color1 = 0;
			int color2 = 0;
			int mul1;

			for (y1 = y_b; y1 != y_e; y1 += step_y) {
				if (shadow != 0) {
					float blend_1 = (y1 - size) / (float) (height1 - size - size);
					color1 = BlendColor(shadow, light, blend_1, false);
					color2 = MulColor(color1, 0.7f, false);
				}
				for (x1 = x_b; x1 != x_e; x1 += step_x) {
					pos = y1 * width1 + x1;
					if (pixels_type[pos] == 0)
						continue;

					if (shadow != 0) {
						if ((pixels_type[pos] & 8) != 0)
							mul1 = color2;
						else
							mul1 = color1;
					} else
						mul1 = mul_colors[pixels_type[pos]];

					int x = x1;
					int y = y1;
					// Writes size pixels starting at the edge pixel itself and stepping by dx, dy.
					for (int i = 0; i < size; i++) {
						pixels[y * width1 + x] = mul1;
						x += dx;
						y += dy;
					}
				}
			}

			BlurImg1(pixels, width1, height1);
		}
		// fillpixels is laid out with the text's own width and height; its visible pixels are made
		// fully opaque and placed at offset size, over the extrusion.
		if (fillpixels != null) {
			int fillwidth = orgrc.width();
			int fillheight = orgrc.height();
			for (y1 = 0; y1 < fillheight; y1++) {
				for (x1 = 0; x1 < fillwidth; x1++) {
					pos = y1 * fillwidth + x1;
					if ((fillpixels[pos] & 0xff000000) == 0)
						continue;
					pixels[(y1 + size) * width1 + x1 + size] = 0xff000000 | (0x00ffffff & fillpixels[pos]);
				}
			}
		}

		bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
		rc.left = size;
		rc.top = size;
		// Without a fill, the text is drawn again at (size, size) so it sits on top of the
		// extrusion.
		if (fillpixels == null)
			DrawTxt(canvas1, font, txt, rc, false);
		rc.set(0, 0, width1, height1);
	}

	/**
	 * Writes size pixels of one color from x,y, stepping by dx, dy.
	 */
	private void draw3DLine(int[] pixels, int width, int x, int y, int dx, int dy, int size, int color) {
		for (int i = 0; i < size; i++) {
			pixels[y * width + x] = color;
			x += dx;
			y += dy;
		}

	}

	/**
	 * Scales RGB by mul and alpha only when bl is set; 0xFF804020 at 0.5 with bl false gives
	 * 0xFF402010.
	 */
	public static int MulColor(int Color1, float mul, boolean bl) {
		int a1 = bl ? (int) (Color.alpha(Color1) * mul + 0.02f) : Color.alpha(Color1);

		int r1 = (int) (Color.red(Color1) * mul);
		int g1 = (int) (Color.green(Color1) * mul);
		int b1 = (int) (Color.blue(Color1) * mul);
		return Color.argb(a1, r1, g1, b1);
	}

	/**
	 * mul is in 256ths, so 255 is just under one: a channel of 255 becomes 254, and an alpha of
	 * 254 is pushed back up to 255.
	 */
	public static int MulColor(int Color1, int mul, boolean bl) {
		int a1 = bl ? (Color.alpha(Color1) * mul) >> 8 : Color.alpha(Color1);
		if (a1 >= 254)
			a1 = 255;
		int r1 = (Color.red(Color1) * mul) >> 8;
		int g1 = (Color.green(Color1) * mul) >> 8;
		int b1 = (Color.blue(Color1) * mul) >> 8;

		return Color.argb(a1, r1, g1, b1);
	}

	/**
	 * Clamps each channel to 0..255 so sums from AddColor cannot spill into the next channel.
	 */
	public static int Argb(int a, int r, int g, int b) {
		if (a < 0)
			a = 0;
		else if (a > 255)
			a = 255;
		if (r < 0)
			r = 0;
		else if (r > 255)
			r = 255;
		if (g < 0)
			g = 0;
		else if (g > 255)
			g = 255;
		if (b < 0)
			b = 0;
		else if (b > 255)
			b = 255;
		return Color.argb(a, r, g, b);
	}

	/**
	 * Input holds red in the low byte and blue in bits 16 to 23; a zero top byte means opaque, so
	 * 0x0000FF gives opaque red.
	 */
	public static int Rgb2Color(int rgb) {
		int a = rgb >> 24;
		if (a == 0)
			a = 255;
		else
			a &= 255;
		return Color.argb(a, rgb & 255, (rgb >> 8) & 255, (rgb >> 16) & 255);
	}

	/**
	 * Channel-wise sum, clamped by Argb.
	 */
	public static int AddColor(int c1, int c2) {
		return Argb(Color.alpha(c1) + Color.alpha(c2), Color.red(c1) + Color.red(c2),
				Color.green(c1) + Color.green(c2), Color.blue(c1) + Color.blue(c2));
	}

	/**
	 * 混合颜色和
	 */
	public static int BlendColor(int color1, int color2, float ratio1, boolean scalAlpha) {
		if (ratio1 < 0)
			ratio1 = 0;
		if (ratio1 > 1)
			ratio1 = 1.0f;

		if (ratio1 == 0)
			return color2;
		if (ratio1 == 1)
			return color1;
		return AddColor(MulColor(color1, ratio1, scalAlpha), MulColor(color2, 1 - ratio1, scalAlpha));
	}

	/**
	 * Integer form with ratio1 out of 255; because MulColor shifts by 8, even 255 returns color1 a
	 * little darker.
	 */
	public static int BlendColor(int color1, int color2, int ratio1, boolean scalAlpha) {
		if (ratio1 < 0)
			ratio1 = 0;
		if (ratio1 > 0xff)
			ratio1 = 0xff;

		return AddColor(MulColor(color1, ratio1, scalAlpha), MulColor(color2, 0xff - ratio1, scalAlpha));
	}

	/**
	 * 模糊一下除边界以外的像素
	 */
	public static void BlurImg1(final int[] pixels, final int width, final int height) {
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				int pos = y * width + x;

				// A transparent pixel between two visible ones takes its left neighbour's color,
				// closing one-pixel gaps.
				if ((pixels[pos] & 0xff000000) == 0) {
					if (((pixels[pos - 1] & 0xff000000) != 0) && ((pixels[pos + 1] & 0xff000000) != 0))
						pixels[pos] = pixels[pos - 1];
					continue;
				} else {
					int color = pixels[pos];
					int r = (color >> 16) & 0xff;
					int g = (color >> 8) & 0xff;
					int b = color & 0xff;
					int color1 = pixels[pos - 1];
					if ((color1 & 0xff000000) != 0) {
						r += (color1 >> 16) & 0xff;
						g += (color1 >> 8) & 0xff;
						b += (color1 & 0xff);
					} else
						continue;
					color1 = pixels[pos + 1];
					if ((color1 & 0xff000000) != 0) {
						r += (color1 >> 16) & 0xff;
						g += (color1 >> 8) & 0xff;
						b += (color1 & 0xff);
					} else
						continue;
					color = pixels[pos];
					color = (color & 0xff000000) | (r / 3) << 16 | (g / 3) << 8 | (b / 3);
					pixels[pos] = color;

				}
			}
		}
		for (int x = 1; x < width - 1; x++) {
			for (int y = 1; y < height - 1; y++) {
				int pos = y * width + x;
				if ((pixels[pos] & 0xff000000) == 0)
					continue;
				int color = pixels[pos];
				int r = (color >> 16) & 0xff;
				int g = (color >> 8) & 0xff;
				int b = color & 0xff;
				int color1 = pixels[pos - width];
				if ((color1 & 0xff000000) != 0) {
					r += (color1 >> 16) & 0xff;
					g += (color1 >> 8) & 0xff;
					b += (color1 & 0xff);
				} else
					continue;
				color1 = pixels[pos + width];
				if ((color1 & 0xff000000) != 0) {
					r += (color1 >> 16) & 0xff;
					g += (color1 >> 8) & 0xff;
					b += (color1 & 0xff);
				} else
					continue;
				color = pixels[pos];
				color = (color & 0xff000000) | (r / 3) << 16 | (g / 3) << 8 | (b / 3);
				pixels[pos] = color;
			}
		}
	}

	/**
	 * vertical false gives a top-to-bottom gradient by row; vertical true gives a left-to-right
	 * gradient by column. color3, if non-zero, adds a middle stop in the row mode only.
	 */
	public static void DrawTxt_Fade(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, int color1,
			int color2, boolean vertical, int color3, int param) {
		DrawTxt(canvas1, font, txt, rc, true);
		int wid1 = rc.width();
		int hig1 = rc.height();

		int x, y, pos, color;
		int[] pixels = getBmpPixels(bitmap, rc, 0);

		if (!vertical) {
			float start;
			float end;
			float div1;
			float mid;
			float div2;
			float div3;
			// param moves the start down and the mid stop up; param 2 gives start 0.2, mid 0.32,
			// and a row halfway down maps to (0.5 - 0.2) / 0.65, about 0.46.
			start = param * 0.10f;
			end = 0.85f;
			div1 = 1.0f / (end - start);
			mid = 0.5f - param * 0.09f;
			if (mid < 0)
				mid = 0;
			if (mid == 0) {
				div2 = 1;
				div3 = 1;
			} else {
				div2 = 1 / mid;
				div3 = 1 / (1 - mid);
			}
			for (y = 0; y < hig1; y++) {
				float blend = ((float) y) / hig1;

				if (blend < start)
					blend = 0;
				else if (blend > end)
					blend = 1;
				else
					blend = (blend - start) * div1;
				if (color3 == 0) {
					// With two colors the row runs from color1 at the top to color2 at the bottom,
					// alpha included.
					color = BlendColor(color2, color1, blend, true);
				} else {
					if (blend == 0)
						color = color1;
					else if (blend <= mid)
						color = BlendColor(color3, color1, blend * div2, true);
					else
						color = BlendColor(color2, color3, (blend - mid) * div3, true);
				}
				int alpha = (color >> 24) & 0xff;
				for (x = 0; x < wid1; x++) {
					pos = y * wid1 + x;
					if ((pixels[pos] & 0xff000000) == 0)
						continue;

					// A nearly opaque gradient color keeps each pixel's own alpha so antialiased
					// edges stay soft; otherwise the pixel takes the gradient alpha too.
					if (alpha > 252)
						pixels[pos] = (pixels[pos] & 0xff000000) | (color & 0x00ffffff);
					else
						pixels[pos] = color;
				}
			}
		} else {
			for (x = 0; x < wid1; x++) {
				float blend = (float) (x) / wid1;

				// Columns run from color1 on the left toward color2, and only an alpha of exactly
				// 255 keeps the pixel's own alpha.
				color = BlendColor(color1, color2, 1 - blend, false);
				int alpha = (color >> 24) & 0xff;
				for (y = 0; y < hig1; y++) {
					pos = y * wid1 + x;
					if ((pixels[pos] & 0xff000000) == 0)
						continue;
					if (alpha == 255)
						pixels[pos] = (pixels[pos] & 0xff000000) | (color & 0x00ffffff);
					else
						pixels[pos] = color;
				}
			}
		}
		bitmap.setPixels(pixels, 0, wid1, 0, 0, wid1, hig1);
		rc.set(0, 0, wid1, hig1);
	}

	/**
	 * Inverts the text's coverage: background becomes color, solid glyph pixels become
	 * transparent, and edge pixels take the inverted alpha, so 0x40 becomes 0xBF when color is
	 * opaque. The paint is left white afterwards.
	 */
	public static void DrawTxt_Empty(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, int color) {

		font.setColor(0xffffffff); // 要设置成白色
		DrawTxt(canvas1, font, txt, rc, true);
		int wid = rc.width();
		int higt = rc.height();

		int[] pixels = getBmpPixels(bitmap, rc, 0);

		int alpha = (color >> 24) & 0xff;
		for (int y = 0; y < higt; y++) {
			for (int x = 0; x < wid; x++) {
				int pos = y * wid + x;
				if ((pixels[pos] & 0xff000000) == 0)// 透明
					pixels[pos] = color;
				else if ((pixels[pos] & 0xff000000) == 0xff000000)// 不透明
					pixels[pos] = 0;
				else {
					if (alpha == 255)
						pixels[pos] = (~pixels[pos]) & 0xff000000 | (color & 0x00ffffff);
					else
						pixels[pos] = color;
				}
			}
		}
		bitmap.setPixels(pixels, 0, wid, 0, 0, wid, higt);
		rc.set(0, 0, wid, higt);
	}

	/**
	 * Uses white text as an alpha mask for the image named by filetxt, stretched over rc: the
	 * result takes the image's RGB and the text's alpha.
	 */
	public static void DrawTxt_FillImg(Bitmap bitmap, Canvas canvas1, Paint font, String txt, Rect rc, String filetxt) {
		font.setColor(0xffffffff); // 要设置成白色
		DrawTxt(canvas1, font, txt, rc, true);

		Bitmap brush = BmpUtils.LoadBmp(filetxt);
		// If the image cannot be loaded, the plain white text stays in the bitmap.
		if (brush == null)
			return;

		int wid = rc.width();
		int higt = rc.height();
		int[] pixels = getBmpPixels(bitmap, rc, 0);
		canvas1.drawBitmap(brush, null, rc, font);
		int[] pixels1 = getBmpPixels(bitmap, rc, 0);

		for (int y = 0; y < higt; y++) {
			for (int x = 0; x < wid; x++) {
				int pos = y * wid + x;
				pixels1[pos] = (pixels1[pos] & 0x00ffffff) | (pixels[pos] & 0xff000000);
			}
		}
		// The brush is recycled here, so it must not be reused after this call.
		brush.recycle();

		bitmap.setPixels(pixels1, 0, wid, 0, 0, wid, higt);
		rc.set(0, 0, wid, higt);

	}

	/**
	 * Shows bmp1 only where smask has alpha, on top of dst if one is given.
	 */
	public static void DrawBmpWithMask(Canvas canvas1, Rect rc, Bitmap bmp1, Bitmap smask, Bitmap dst) {
		if (bmp1 == null)
			return;

		Paint font = new Paint();
		int save1 = beginDrawWithMask(canvas1, font, rc, smask, dst);
		canvas1.drawBitmap(bmp1, null, rc, font);
		endDrawWithMask(canvas1, font, save1);
	}

	/**
	 * Order matters: dst is drawn before the layer so it stays underneath, and the mask is drawn
	 * before SRC_IN is set. Every later draw with this paint keeps only the parts that overlap the
	 * mask until endDrawWithMask is called with the returned count.
	 */
	public static int beginDrawWithMask(Canvas canvas1, Paint font, Rect rc, Bitmap smask, Bitmap dst) {
		if (dst != null)
			canvas1.drawBitmap(dst, null, rc, font);

		int save1 = saveLayer(canvas1, font, rc);// 表示画透明图层开始
		canvas1.drawBitmap(smask, null, rc, font); // 画遮罩
		// 设置遮照模式
		font.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 监测和掩盖
		return save1;

	}

	/**
	 * Must get the same paint and the count from beginDrawWithMask; clearing the xfermode lets the
	 * paint be reused normally.
	 */
	public static void endDrawWithMask(Canvas canvas1, Paint font, int save1) {
		// 结束遮照模式
		font.setXfermode(null);
		// 退出图层
		canvas1.restoreToCount(save1);// 从图层栈中，取出一个图层，并draw

	}

	public static int saveLayer(Canvas canvas1, Paint font, Rect rc) {
		return canvas1.saveLayer(new RectF(rc), font, Canvas.ALL_SAVE_FLAG);
	}

	static public class TBorderRect {
		RectF outRect;
		RectF uvRect;
		float angle;
		float pos1;
		float pos2;
	}

	/**
	 * Returns four edge images in DrawBorderBmp's order (left, bottom, right, top). The source
	 * fills slot 0 when vertical and slot 1 otherwise, and the other slots get copies turned by
	 * RotBmp by the angles shown.
	 */
	static public Bitmap[] InitBorderBmp(Bitmap mbmp, boolean vertical) {
		Bitmap[] m_borderBmps = new Bitmap[4];
		if (vertical) {
			m_borderBmps[0] = mbmp;
			m_borderBmps[1] = BmpUtils.RotBmp(mbmp, -90.0f);
			m_borderBmps[2] = BmpUtils.RotBmp(mbmp, -180.0f);
			m_borderBmps[3] = BmpUtils.RotBmp(mbmp, -270.0f);
		} else {
			m_borderBmps[0] = BmpUtils.RotBmp(mbmp, 90.0f);
			m_borderBmps[1] = mbmp;
			m_borderBmps[2] = BmpUtils.RotBmp(mbmp, 270.0f);
			m_borderBmps[3] = BmpUtils.RotBmp(mbmp, 180.0f);
		}
		return m_borderBmps;
	}

	/**
	 * 超出 width 的部分左移 width、下移 height 再画一次
	 */
	public static void drawRect(Canvas canvas, Bitmap bmp, Rect src, RectF mDst, Paint mPaint, int width, int height) {

		if (width == 0) {
			canvas.drawBitmap(bmp, src, mDst, mPaint);
			return;
		}
		if (mDst.left < width) {
			canvas.drawBitmap(bmp, src, mDst, mPaint);
			if (mDst.right <= width)
				return;
		}

		RectF dst = new RectF(mDst);
		dst.left -= width;
		dst.right -= width;
		dst.top += height;
		dst.bottom += height;
		canvas.drawBitmap(bmp, src, dst, mPaint);
	}

	/**
	 * 沿边框平铺边框图, 依次为左、下、右、上四个边
	 * 
	 * @param left
	 *            需要画图的区域
	 * @param bmp
	 *            分别为左下右上四个边
	 * @param boardwidth
	 *            边框宽度
	 * @param offpx
	 *            起点偏移
	 * @param corner
	 *            每段边框图沿边框的长度
	 * @param width
	 *            超出此宽度的部分换行画, 0 为不换行
	 * @param height
	 *            换行时下移的距离
	 */
	public static void DrawBorderBmp(Canvas canvas1, Paint font, float left, float top, float right, float bottom,
			Bitmap[] bmp, int boardwidth, float offpx, float corner, boolean hasangel, int width, int height) {
		// The perimeter is walked left side top to bottom, bottom left to right, right bottom to
		// top, then top right to left. The negated offset is wrapped into 0..perimeter: for a
		// 100x50 rect and offpx 30, -30 becomes 270, which falls on the top side 70 in.
		float e1 = right - left;
		float sum = (e1 + bottom - top) * 2.0f;
		offpx = -offpx;
		offpx %= sum;
		if (offpx < 0)
			offpx += sum;
		float b1 = bottom - top;
		float totalPath[] = new float[5];

		totalPath[0] = 0;
		totalPath[1] = totalPath[0] + b1;
		totalPath[2] = totalPath[1] + e1;
		totalPath[3] = totalPath[2] + b1;
		totalPath[4] = totalPath[3] + e1;

		float size = boardwidth;
		int side1 = 0;
		int i;
		// Finds the side where the offset lands; side1 stays 0 if none matches.
		for (i = 0; i < 4; i++) {
			if (offpx >= totalPath[i] && offpx < totalPath[i + 1]) {
				side1 = i;
				break;
			}
		}

		int side;
		int edge;
		float edgedraw;
		RectF dst = new RectF();
		Rect rc = new Rect();
		float rest = offpx - totalPath[side1];
		// Walks all four sides from side1. off is the part of a tile carried into this side, and
		// rest returns the overflow of this side's last tile so the pattern continues around
		// corners.
		for (edge = 0; edge < 4; edge++) {
			float off = rest % corner;
			side = (edge + side1) % 4;
			int w = bmp[side].getWidth();
			int h = bmp[side].getHeight();
			if (side == 0) {
				// The first piece draws the tail of the tile so it joins the previous side: corner
				// 20, bitmap height 40 and off 5 take source rows 30..40 into a 5-pixel strip.
				int begin = (int) (off / corner * h);
				if (off >= b1) {
					edgedraw = b1;
					rest = off - b1;
				} else {
					edgedraw = off;
					rest = 0;
				}
				setWH(rc, 0, h - begin, w, (int) (edgedraw / corner * h));
				setWH(dst, left, top, size, edgedraw);
				drawRect(canvas1, bmp[side], rc, dst, font, width, height);

				float step;
				for (float len = edgedraw; len < b1; len += step) {
					float end = len + corner;
					if (end > b1) {
						rest = end - b1;
						step = b1 - len;
					} else
						step = corner;
					setWH(rc, 0, 0, w, (int) (step / corner * h));
					setWH(dst, left, top + len, size, step);
					drawRect(canvas1, bmp[side], rc, dst, font, width, height);
				}
			} else {
				// Sides other than the left set rest again in their own branch below.
				rest = 0;
			}
			if (side == 1) {
				int begin = (int) (off / corner * w);
				if (off >= e1) {
					rest = off - e1;
					edgedraw = e1;
				} else
					edgedraw = off;
				// The bottom side takes the tile's last begin columns for its first piece, then
				// draws full tiles left to right, clipping the last.
				setWH(rc, w - begin, 0, (int) (edgedraw / corner * w), h);
				float y = bottom - size;
				setWH(dst, left, y, edgedraw, size);
				drawRect(canvas1, bmp[side], rc, dst, font, width, height);

				float step;
				for (float len = edgedraw; len < e1; len += step) {
					float end = len + corner;
					if (end > e1) {
						rest = end - e1;
						step = e1 - len;
					} else
						step = corner;
					setWH(rc, 0, 0, (int) (step / corner * w), h);
					setWH(dst, left + len, y, step, size);
					drawRect(canvas1, bmp[side], rc, dst, font, width, height);
				}
			}

			if (side == 2) {
				int begin = (int) (off / corner * h);
				if (off >= b1) {
					rest = off - b1;
					edgedraw = b1;
				} else
					edgedraw = off;
				// The right side runs upward, so source rows are taken from the tile's bottom and
				// each tile is placed above the last.
				int part = (int) (edgedraw / corner * h);
				setWH(rc, 0, begin - part, w, part);
				float x = right - size;
				setWH(dst, x, bottom - edgedraw, size, edgedraw);
				drawRect(canvas1, bmp[side], rc, dst, font, width, height);

				float step;
				for (float len = edgedraw; len < b1; len += step) {
					float end = len + corner;
					if (end > b1) {
						rest = end - b1;
						step = b1 - len;
					} else
						step = corner;
					int part2 = (int) (step / corner * h);
					setWH(rc, 0, h - part2, w, part2);
					setWH(dst, x, bottom - len - step, size, step);
					drawRect(canvas1, bmp[side], rc, dst, font, width, height);
				}
			}

			if (side == 3) {
				int begin = (int) (off / corner * w);
				if (off >= e1) {
					rest = off - e1;
					// The top side clamps off itself and runs right to left, taking source columns
					// from the tile's right end.
					off = e1;
				}
				int part = (int) (off / corner * w);
				setWH(rc, begin - part, 0, part, h);
				setWH(dst, right - off, top, off, size);
				drawRect(canvas1, bmp[side], rc, dst, font, width, height);

				float step;
				for (float len = off; len < e1; len += step) {
					float end = len + corner;
					if (end > e1) {
						step = e1 - len;
						rest = end - e1;
					} else
						step = corner;
					int part2 = (int) (step / corner * w);
					setWH(rc, w - part2, 0, part2, h);
					setWH(dst, right - len - step, top, step, size);
					drawRect(canvas1, bmp[side], rc, dst, font, width, height);
				}
			}
		}
	}

	public static void setWH(Rect rc, int x, int y, int wid, int h) {
		rc.set(x, y, x + wid, y + h);
	}

	/**
	 * Each edge is truncated on its own, so the width can differ from (int) wid: x 0.6 and wid 1.6
	 * give 0..2.
	 */
	public static void setWHF(Rect rc, float x, float y, float wid, float h) {
		rc.set((int) x, (int) y, (int) (x + wid), (int) (y + h));
	}

	public static void setWH(RectF rc, float x, float y, float wid, float h) {
		rc.set(x, y, x + wid, y + h);
	}

	/**
	 * Compound assignment truncates the float sum back to int, so left 3 moved by 1.7 becomes 4.
	 */
	public static void moveRect(Rect rc, float x, float y) {
		rc.left += x;
		rc.right += x;
		rc.top += y;
		rc.bottom += y;
	}

	/**
	 * Wraps message to width with a StaticLayout and draws it with its top-left at x, y; save and
	 * restore undo the translate afterwards.
	 */
	public static void DrawMessage(Canvas bubble, String message, int color, int textSize, int x, int y, int width) {
		TextPaint  textPaint = new TextPaint();
		textPaint.setColor(color);
		textPaint.setTextSize(textSize);
		StaticLayout staticLayout = new StaticLayout(message, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
		bubble.save();
		bubble.translate(x, y);
		staticLayout.draw(bubble);
		bubble.restore();

	}

}
