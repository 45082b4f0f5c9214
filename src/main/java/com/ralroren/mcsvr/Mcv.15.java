package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.Date;
import java.util.List;

public class Mcv {
	private static int maxtxtno = -1;
	private static String usermcvdir = "";
	public static IMcSvrActivity mcsvr;
	public String Name = null;
	private String mcvDir = "";

	public class McvTextBox extends McvObj
	{
		public MyImageView imgview = null;
		public int fontcolor = -1;
		public boolean fontvertical = false;
		public int backmode = 0;
		public int backcolor = 0;
		public List<McvSrcText> txtlist = null;
		public int drawmode = 0;
		public String infotype = "";
		public String infomask = "";
		public String infopara1 = "";
		public String infopara3 = "";
		
		public FE fontEffect = FE.feNull;
		public int fepara1 = 0;
		public int fepara2 = 0;
		public int fepara3 = 0;
		public int fepara4 = 0;
		public int fepara5 = 0;
		public float scaleX = 0f, numsize = 0f;
		public boolean italic = false;
		public int numcolor = 0;
		public String charimg = "", backimg = "";
		public int isTxtPageUp = 0;
		private long beginTick = 0;
		private boolean IsPlayEnd = false;
		private boolean IsSetAni = false;

		private MyTextView textView = null;
		private int infostate = 0;
		private long lastGetWeatherTime = 0;
		public String changetxt = null;
		public int changetxtmode = 0;
		private McvCharImg cfont = null;
		/** 改变美线box的模式 */
		public boolean isChangedAniByHande = false;
		public void UpdateInfo()
		{
			String str = null;
			// The debug box only shows the debug message and skips all info formatting.
			if (Name.equals("debug1")) {
				if (textView != null) {
					String text = mcsvr.getDebugMess1();
					textView.setText(text);
				}
				return;
			}
			if (infomask.length() == 0) return;
			long curtm = new Date().getTime();
			// IsPlayEnd becomes true 2000 ms after beginTick.
			if (curtm - beginTick > 2000) IsPlayEnd = true;
			if (infotype.equals("time")) {
				str = RefreshInfoTime(infomask);
				if (str == null) return;
			}else if (infotype.equals("countdown")) {
				str = RefreshInfoCountdown(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("countup")) { //countup 与 countdown 用同一方法刷新
				str = RefreshInfoCountdown(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("weather")) {
				// Weather runs as a cycle: 0 starts a fetch, 2 waits for it, and 1 holds the
				// result. A finished fetch is redone after 3 * 60 * 60 * 1000 = 10,800,000 ms
				// (three hours).
				if (infostate == 0){
					if (infopara3.length() == 0) return;
					mcsvr.startGetWeather(infopara1, infopara3);
					infostate = 2;
					return;
				}else if (infostate == 1) { //is update weather
					if (lastGetWeatherTime != 0
						&& curtm - lastGetWeatherTime > 3 * 60 * 60 * 1000) {
						infostate = 0;
					}
					return;
				}else if (infostate == 2) { //is getting weather
					if (!mcsvr.IsGetWeather()) return;
					infostate = 3;
					str = RefreshInfoWeather(infomask, mcsvr.getWeaterInfo());
					if (str == null) return;
					// The weather text can still hold time fields, so it goes through the time
					// formatter too.
					str = RefreshInfoTime(str);
					infostate = 1;
					lastGetWeatherTime = new Date().getTime();
				}else return;
			}else if (infotype.equals("dgn")) {
				str = RefreshInfoDGN(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("exinfo")) {
				str = RefreshInfoEx(infomask, infopara1);
				if (str == null) return;
			}else return;
			// Locks the enclosing Mcv so that txtlist and the text view are replaced together;
			// other code using txtlist under the same lock never sees a half-built list.
			synchronized (Mcv.this) {
				if (str.indexOf('|') < 0) {
					McvSrcText mst = new McvSrcText();
					mst.txt = str;
					mst.img = null;
					// A one-entry list has its slot overwritten in place; any other size is
					// rebuilt.
					if (txtlist.size() == 1) txtlist.set(0, mst);
					else {
						txtlist.clear();
						txtlist.add(mst);
					}
					if (textView != null) {
						textView.setText(str);
						if (!IsSetAni) setTextViewAni();
					}
				}else{
					txtlist.clear();
					// Each '|' ends one line, so "a|b|" gives three entries: "a", "b" and a
					// trailing empty one.
					int start = 0, index = str.indexOf('|');
					while (index >= 0) {
						McvSrcText mst = new McvSrcText();
						mst.txt = str.substring(start, index);
						txtlist.add(mst);
						start = index + 1;
						index = str.indexOf('|', start);
					}
					McvSrcText mst = new McvSrcText();
					mst.txt = str.substring(start, str.length());
					txtlist.add(mst);
					if (textView != null) {
						textView.clearLine();
						for (int i = 0; i < txtlist.size(); i++) {
							textView.addLine(txtlist.get(i).txt);
						}
						textView.setWrap(false);
						textView.isTxtPageUp = 1;
						textView.isTxtCenter = true;
						if (!IsSetAni) setTextViewAni();
					}
				}
			}
		}
		boolean IsMutLine()
		{
			// A trailing '|' leaves a second entry of at most one character, so a two-entry list
			// with such a tail still counts as a single line.
			if (txtlist.size() <= 1) return false;
			if (txtlist.size() == 2 && txtlist.get(1).txt.length() <= 1) return false;
			return true;
		}

		void ChangeText(String newtext, int switchmode)
		{
			changetxt = newtext;
			changetxtmode = switchmode;
		}

		public McvSrcText AddTxt(String txt)
		{
			McvSrcText mst = new McvSrcText();
			mst.txt = txt;
			mst.img = "";
			txtlist.add(mst);
			// maxtxtno is static, so the t_N.dat numbers are unique across all boxes. While it is
			// -1 no image file is assigned and img stays "".
			if (drawmode == 1 && maxtxtno >= 0) {
				maxtxtno++;
				mst.img = usermcvdir + String.format("t_%d.dat", maxtxtno);
				ReCreateTxtImageSrc(txtlist.size()-1, true, true);
			}
			return mst;
		}
		public boolean DelTxt(int index)
		{
			if (index < 0 || index >= txtlist.size()) return false;
			txtlist.remove(index);
			// Removing the picture at the same index keeps imgview aligned with txtlist.
			if (drawmode == 1 && imgview!=null) {
				imgview.DelPic(index);
			}
			return true;
		}
		public void ClearTxt()
		{
			txtlist.clear();
			if (drawmode == 1 && imgview!=null) {
				imgview.clearPic();
			}
		}

		public boolean ReCreateTxtImage(int index, boolean force, boolean backsrc)
		{
			if (drawmode == 0) return false;
			// An index of -1 rebuilds every entry. An empty list gives endno -1, so nothing runs
			// and true is still returned.
			int startno = 0, endno = txtlist.size() - 1;
			if (index != -1) startno = endno = index;
			for (int i = startno; i <= endno; i++) {
				ReCreateTxtImageSrc(i, force, backsrc);
			}
			return true;
		}
		private boolean DrawTxtCharImg(Canvas canvas, String txt, Rect rect)
		{
			if (charimg.length() == 0) return false;
			// A failed init leaves cfont null, so the next call tries to load the char image
			// again.
			if (cfont == null) {
				cfont = new McvCharImg();
				if (!cfont.init(charimg)) {
					cfont = null;
					return false;
				}
			}
			Rect srcChRect = new Rect(), dstChRect = new Rect();
			int start_x = rect.left, start_y = rect.top, maxHeight = 0;
			for (int i = 0; i < txt.length(); i++) {
				if (cfont.getCharRect(txt.charAt(i), srcChRect)) {
					int th = rect.height();
					if (th > maxHeight) maxHeight = th;
					// Each glyph is scaled to the rect height and keeps its aspect ratio. A 20x40
					// source in an 80-high rect draws 40 wide. Characters the char image lacks are
					// skipped.
					int tw = (th * srcChRect.width()) / srcChRect.height();
					dstChRect.set(start_x, start_y,
						start_x + tw, start_y + th);
					canvas.drawBitmap(cfont.bmpchar, srcChRect, dstChRect, null);
					start_x += tw;
				}
			}
			// right ends up as the drawn width, not an absolute coordinate.
			rect.right = start_x - rect.left;
			return true;
		}

		private void CreateTxtImage(Bitmap bitmap, Canvas canvas, Paint paint, String txt, Rect rect)
		{
			float font_size = paint.getTextSize();
			paint.setAntiAlias(true);

			if (scaleX != 0) paint.setTextScaleX(scaleX);
			if (italic) paint.setTextSkewX(-0.25f);
			// Vertical mode is global DrawUtils state. It is turned on only for text starting
			// above code 255 and always reset at the end, so later draws are not affected.
			if (txt.length() > 0 && txt.charAt(0) > 255) DrawUtils.setFontVertical(fontvertical);
			// The number-font override must be paired with endNumFont below. A numsize of 12
			// becomes 12 * 1.33 = 15.96.
			if (numcolor != 0 || numsize != 0) {
				int color = numcolor;
				if (color == 0) color = fontcolor;
				DrawUtils.beginNumFont(color,
					numsize == 0 ? font_size : numsize*1.33f);
			}
			System.out.println("set text : " + txt);
			switch (fontEffect) {
				case feNull: {
					DrawUtils.DrawTxt_Null(bitmap, canvas, paint, txt, rect);
					break;
				}
				case feLunKuo: {
					int lunwidth = fepara1 == 0 ?
						(int)(font_size/16+0.8f) : fepara1;
					int lunColor = fepara2 == 0 ? Color.BLACK : fepara2;
					DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
						lunwidth, lunColor, true);
					break;
				}
				case feShadow: {
					int lunColor = fepara2;
					if (lunColor == 0) lunColor = Color.argb(160, 0, 0, 0);
					float lunszie = font_size/12f + 0.8f;
					if (lunszie < 1) lunszie = 1;
					float dx = fepara3, dy = fepara3;
					// One offset is used for both axes; when it is 0 it becomes a third of the
					// font size.
					if (dx == 0) dx = dy = font_size/3;
					DrawUtils.DrawTxt_Shadow(bitmap, canvas, paint, txt, rect,
						dx, dy, lunszie, lunColor);
					break;
				}
				case feLight: {
					int lightColor = fepara2;
					if (lightColor == 0) lightColor = Color.WHITE;
					float lightBlueSize = fepara1;
					if (lightBlueSize == 0) {
						lightBlueSize = font_size / 8;
						if (lightBlueSize < 1.5f) lightBlueSize = 1.5f;
					}
					DrawUtils.DrawTxt_Shadow(bitmap, canvas, paint, txt, rect,
						0, 0, lightBlueSize, lightColor);
					break;
				}
				case fe3D: {
					float tmpsize = font_size;
					int lunsize = fepara1;
					int lun2size = fepara4;
					if (lunsize == 0) {
						// The default depth is font_size/8 + 2 with a floor of 4: size 40 gives 7,
						// size 16 gives 4. A fepara4 of 8 doubles it.
						lunsize = (int) (tmpsize/8 + 2);
						if (lunsize < 4) lunsize = 4;
						if (lun2size == 8) lunsize *= 2;
					}
					int topcolor = fepara2;
					if (topcolor == 0) {
						topcolor = DrawUtils.BlendColor(fontcolor, 0xfffa803c, 0.6f, false);
						topcolor = DrawUtils.MulColor(topcolor, 0.9f, false);
					}
					DrawUtils.DrawTxt_3D(bitmap, canvas, paint, txt, rect,
						lunsize, topcolor, fepara3, lun2size, null);
					break;
				}
				case feFadeX: {
					int startColor = fepara2, endColor = fepara3;
					// Equal start and end colours would give a flat fill, so the gradient starts
					// from the font colour instead.
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, true, fepara5, 0);
					break;
				}
				case feFadeY: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
					break;
				}
				case feGold: {
					// Size 40 gives 40/60 + 0.8 = 1.46, truncated to 1. Styles 2 and 3 set it to 0
					// and draw no outline.
					int lunszie = (int) (font_size/60+0.8f);
					if (lunszie == 0) lunszie = 1;
					int topColor, midColor = 0;
					int lunColor = 0;
					if (fepara1 == 1) {
						topColor = Color.rgb(231, 236, 242);
						midColor = Color.rgb(50, 66, 80);
						int bottomColor = Color.rgb(220, 226, 240);
						lunColor = Color.rgb(52, 72, 96);
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, bottomColor, false, midColor, 5);
					}else if (fepara1 == 2) {
						topColor = 0xff82670e;
						lunColor = 0xff452703;
						midColor = 0xfffff0a8;
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, lunColor, false, midColor, 1);
						lunszie = 0;
					}else if (fepara1 == 3) {
						topColor = 0xff8c8366;
						lunColor = 0xff383526;
						midColor = 0xfff9f6f1;
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, lunColor, false, midColor, 1);
						lunszie = 0;
					}else {
						topColor = Color.rgb(255, 248, 248);
						midColor = Color.rgb(128, 32, 0);
						int bottomColor = Color.rgb(255, 228, 128);
						lunColor = Color.rgb(180, 120, 30);
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, bottomColor, false, midColor, 5);
					}
					if (lunszie != 0 && lunszie > 0)
						DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
							lunszie, lunColor, false);
					break;
				}
				case feFadeY_LunKuo: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
						int lunsize = fepara1 == 0 ? (int)(font_size/16+0.8f) : fepara1;
						int color = fepara4; if (color == 0) color = Color.BLACK;
						DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
							lunsize, color, false);
					break;
				}
				case feFadeY_3D: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
					// Pixels are captured after the gradient pass so the 3D pass can use the faded
					// face.
					int[] lastPixels = DrawUtils.getBmpPixels(bitmap, rect, 0);
						int tmpsize = fepara1;
						int lun2size = fepara4;
						if (tmpsize == 0) {
							tmpsize = (int) (font_size/8 + 2);
							if (tmpsize < 4) tmpsize = 4;
							if (lun2size == 8) tmpsize *= 2;
						}
						DrawUtils.DrawTxt_3D(bitmap, canvas, paint, txt, rect,
							tmpsize, DrawUtils.MulColor(startColor, 0.8f, false),
							DrawUtils.MulColor(endColor, 0.7f, false), lun2size, lastPixels);
					break;
				}
				case feEmpty: {
					// This overwrites the box's backmode field, not just this draw.
					backmode = 0;
					DrawUtils.DrawTxt_Empty(bitmap, canvas, paint, txt, rect, backcolor);
					break;
				}
				case feFillImg: {
					DrawUtils.DrawTxt_FillImg(bitmap, canvas, paint, txt, rect,
						McFileUtils.getMediaFile(backimg, mcvDir));
					break;
				}
				default:{
					DrawUtils.DrawTxt_Null(bitmap, canvas, paint, txt, rect);
				}
			}
			if (numcolor != 0
				|| numsize != 0) {
				DrawUtils.endNumFont();
			}
			DrawUtils.setFontVertical(false);
		}
		/**
		 * 改变美线box的模式
		 */
		public void setChangedAniByHane(boolean isChangedAniByHande) {
			this.isChangedAniByHande = isChangedAniByHande;
		}
		/**
		 * 获取文本的最大宽度
		 * @return 最大文本宽度（像素）
		 */
		public int getMaxTextWidth() {
			Paint p = new Paint();
			// The width is measured at getTrueSize(). An empty list returns 0.
			p.setTextSize(getTrueSize());
			int maxwidth = 0;
			for (int i = 0; i < txtlist.size(); i++) {
				McvSrcText txt = txtlist.get(i);
				int temp = (int) DrawUtils.getTextWidth(p, txt.txt);
				if (temp > maxwidth) {
					maxwidth = temp;
				}
			}
			return maxwidth;
		}
	}

}
