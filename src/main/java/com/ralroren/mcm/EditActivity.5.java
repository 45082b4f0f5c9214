/*
 * Edits and plays one Mcv program and fits it to the screen. ShowMcv loads and starts the program.
 * RefreshShowArea works out the display size and the zoom bounds, and ChangeMainLayout places the
 * panels to match. The text-replacement methods write user text into the current text box, set
 * m_HasEdit and restart playback. A Timer posts message 2001 every 100 ms, and MainHandler runs
 * onTimer for it on the main thread; HandlerMsg posts message 101 so that any thread can show a
 * toast.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends Activity   implements IMcSvrActivity
{

	AbsoluteLayout m_panelMain;
	AbsoluteLayout m_panelGlobal;
	View m_pnlEdit;
	XPoint m_xpoint;
	TextView m_textMcvRem;
	TextView m_textMcvName;
	TextView m_lblwarn;
	View m_pnlBorder;
	/**
	 * Five input fields read by ReplaceTxtList; each non-empty field becomes one text entry.
	 */
	XEditText[] m_txtlist = new XEditText[5];

	public MainHandler mainHandler = new MainHandler();
	/**
	 * Static, so it is shared by all instances; only ShowKeyboard and HideKeyboard update it.
	 */
	static boolean m_IsShowKeyBoard = false;

	// 当前操作对象
	private Mcv.McvObj m_curObj = null;

	// 当前正在播放的节目
	protected Mcv mcv;
	/**
	 * Counter for generated text file names "t_N.dat"; starting at 100 makes the first generated
	 * name t_101.dat.
	 */
	private int m_maxtxtno = 100;

	// 用户目录
	protected String usermcvdir = "";
	// 显示区域尺寸
	protected int m_showwidth = 1024;
	protected int m_showheight = 768;
	protected float m_showScale = 1.0f;
	// 屏幕宽度
	private int m_screenwidth = 0;

	// 节目原分辨率
	private int m_McvWidth = 0;
	private int m_McvHeight = 0;

	private long m_refreshCoverTick = 0;
	/**
	 * When nonzero, the next timer tick resets the program's top layer once and clears this flag.
	 */
	private int m_refreshCoverState = 0;

	private List<String> m_stylelist = new ArrayList<String>();

	// 最近显示的节目XML
	private String lastmcvxml = "";

	private Timer timer1;
	private TimerTask task;

	/**
	 * Set to true by every text-replacement method; nothing in this class clears it.
	 */
	boolean m_HasEdit = false;

	class MainHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message 2001 comes from InitTimer's task and is handled before the switch, which has
			// no case for it.
			if (msg.what == 2001)
				onTimer();
			switch (msg.what)
			{
			// Clears the shared bitmap pool before restarting, so the restarted program loads
			// fresh images.
			case 301:
				if (mcv == null)
					break;
				Mcv.getBmpPool().Clear();
				mcv.Stop();
				mcv.Start();
				ps(Global.ss(R.string.fxyyczxqdbf));
				break;
			case 101:
				// 外部事件
				String mess = msg.getData().getString("mess");
				ps(mess);
			}
		}
	}

	/**
	 * Stops the current program, then uses _mcv or parses mcvxml. Returns false only when parsing
	 * fails. RefreshShowArea must run before PlayMcv because PlayMcv reads m_showwidth and
	 * m_showheight.
	 */
	boolean ShowMcv(String mcvxml, Mcv _mcv)
	{
		StopCurMcv();
		lastmcvxml = mcvxml;
		if (_mcv == null)
		{
			mcv = Mcv.LoadMcvFromXml(mcvxml);
			if (mcv == null)
			{
				ps(Global.ss(R.string.wufabofangjiemu));
				return false;
			}
		}
		else
		{
			mcv = _mcv;
		}

		// A program whose directory lies under Global.mcpath + "mb" is treated as a template. Each
		// pmNormal page is switched to a fixed 15 playtime, so the template never ends by itself.
		if (mcv.getDir().startsWith(Global.mcpath + "mb"))
		{
			mcv.IsMb = true;
			// 模板不允许自动结束
			for (int i = 0; i < mcv.PageList.size(); i++)
			{
				if (mcv.PageList.get(i).PlayTimeMode == Mcv.TPlayTimeMode.pmNormal)
				{
					mcv.PageList.get(i).PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
					mcv.PageList.get(i).playtime = 15;
				}
			}
			// 设置来源
			for (int i = 0; i < mcv.PageList.size(); i++)
			{
				Mcv.McvPage page = mcv.PageList.get(i);
				// Each template page records the source XML and copystyle.
				page.frommb = mcvxml;
				page.frommb_copystyle = mcv.copystyle;
			}
		}

		RefreshShowArea(mcv);
		Mcv.PlayMcv(mcv, m_showwidth, m_showheight, 0, 0, false);
		if (isMcvZoom())
		{
			m_fkzoom = 0;
			setMcvScale(m_minscalex, m_minscaley);
			if (m_lblwarn != null)
			{
				m_lblwarn.setText(Global.ss(R.string.kzhsqzszsfhmhyd));
			}
		}
		else
		{
			if (m_lblwarn != null)
				m_lblwarn.setText("");
		}
		m_textMcvRem.setText(mcv.rem);
		// A program passed in as an object shows a blank name; one loaded from XML shows its own
		// name.
		if (_mcv != null)
		{
			if (m_textMcvName != null)
				m_textMcvName.setText("");
		}
		else
		{
			if (m_textMcvName != null)
				m_textMcvName.setText(mcv.getName());
		}
		mcv.Start();
		if (mcv.IsHasTopLayer())
			mcv.setNeedRefreshOrder();
		UpdateUserMcv();
		RefreshPoint();
		return true;
	}

	int getEditBottomH()
	{
		// 60 px per 1080 px of screen width; for example, a 720 px wide screen gives 40.
		return (int) m_screenwidth * 60 / 1080;
	}

	// 重设控制范围
	void RefreshShowArea(Mcv mcv)
	{
		if (mcv != null)
		{
			int sw = m_pnlEdit.getWidth();
			int sh = m_pnlEdit.getHeight() - getEditBottomH();
			int mw, mh;
			// The height actually used is screenwidth*1024/1080, so 1080 gives 1024.
			sh = m_screenwidth * 1024 / 1080;
			mcv.checkSize();
			mw = mcv.ScreenWidth;
			mh = mcv.ScreenHeight;

			m_McvWidth = mw;
			m_McvHeight = mh;

			float fs = (float) sw / sh;
			float fm = (float) mw / mh;
			// If the program is relatively wider than the area, fit by width. Example: mw=1920,
			// mh=1080, sw=1080, screen 1080 gives sh=1024, fm 1.78 > fs 1.05, width 1024, height
			// 576, min scale about 0.533.
			if (fm > fs)
			{

				// 按宽度
				// 1024处理
				int stdw = sw - 32;
				if (m_screenwidth == 1080)
					stdw = 1024;
				// 720处理
				if (m_screenwidth == 720)
					stdw = 704;

				m_showwidth = stdw;
				m_showheight = m_showwidth * mh / mw;
				m_minscalex = (float) m_showwidth / mw;
				m_minscaley = (float) m_showheight / mh;
				m_maxscalex = m_minscalex;
				m_maxscaley = m_minscaley;

				// Short results are enlarged by the integer factor k1=ceil(sh/mh). If k1*mw
				// exceeds 4096, k1 becomes the integer square root of 2097152/(mw*mh). Example:
				// mw=200, mh=50 gives k1=21, 4200 > 4096, then 2097152/10000=209 (integer
				// division), so k1=14 and the size is 2800x700.
				if (m_showheight < 360)
				{
					//不小于360:
					int k1 = sh / mh;
					if ((sh % mh) != 0)
						k1++;
					if (k1 * mw > 4096)
					{
						float fk = (float) Math.sqrt(2048 * 1024 / (mw * mh));
						k1 = (int) fk;
						m_showheight = k1 * mh;
						m_showwidth = k1 * mw;
					}
					else
					{
						m_showheight = k1 * mh;
						m_showwidth = k1 * mw;
					}
					m_maxscalex = (float) m_showwidth / mw;
					m_maxscaley = (float) m_showheight / mh;
				}
			}
			else
			{
				// Otherwise fit by height and scale the width in proportion.
				m_showheight = sh;
				m_showwidth = mw * sh / mh;
				m_minscalex = (float) m_showwidth / mw;
				m_minscaley = (float) m_showheight / mh;
				m_maxscalex = m_minscalex;
				m_maxscaley = m_minscaley;

				// A result narrower than half the area is enlarged by an integer factor the same
				// way. It is then shrunk so that at least sw*256/1080 px of width stays free (256
				// when sw is 1080).
				if (m_showwidth < sw / 2)
				{
					int k1 = sw / mw;
					if ((sw % mw) != 0)
						k1++;
					if (k1 * mh > 4096)
					{
						float fk = (float) Math.sqrt(2048 * 1024 / (mw * mh));
						k1 = (int) fk;
						m_showheight = k1 * mh;
						m_showwidth = k1 * mw;
					}
					else
					{
						m_showheight = k1 * mh;
						m_showwidth = k1 * mw;
					}
					// 两边留出边距
					int bw = (int) sw * 256 / 1080;
					if (sw - m_showwidth < bw)
					{
						m_showwidth = sw - bw;
						m_showheight = m_showwidth * mh / mw;
					}
					m_maxscalex = (float) m_showwidth / mw;
					m_maxscaley = (float) m_showheight / mh;
				}
			}
			// m_showScale is applied only to the display size; the min and max scales stay
			// unscaled.
			m_showwidth *= m_showScale;
			m_showheight *= m_showScale;
			ChangeMainLayout(m_showwidth, m_showheight);
		}

	}

	/**
	 * Centres the program panel, raised by the bottom edit bar. Layout is redone only when width
	 * or height changes, so a changed position alone is not applied.
	 */
	void ChangeMainLayout(int showwidth, int showheight)
	{
		int sw = m_pnlEdit.getWidth();
		int sh = m_pnlEdit.getHeight();
		// 上移底部编辑栏的高度
		int dy = -(int) getEditBottomH();
		int w = showwidth;
		int h = showheight;
		int x1 = (int) (sw - w) / 2;
		int y1 = (int) (sh - h) / 2 + dy;
		AbsoluteLayout.LayoutParams pm = (AbsoluteLayout.LayoutParams) m_panelMain.getLayoutParams();
		if (!(pm.width == showwidth && pm.height == showheight))
		{
			pm.x = x1;
			pm.y = y1;
			pm.width = w;
			pm.height = h;
			// 调整占用
			m_panelMain.setLayoutParams(pm);

			m_panelMain.scrollTo(0, (int) 0);
			// 调整全局变形区
			m_panelGlobal.setLayoutParams(pm);
			// 边框
			AbsoluteLayout.LayoutParams pm1 = new AbsoluteLayout.LayoutParams(w + 4, h + 4, x1 - 2, y1 - 2);
			m_pnlBorder.setBackgroundColor(Color.rgb(0xc0, 0xc0, 0xc0));
			m_pnlBorder.setLayoutParams(pm1);
			m_pnlBorder.setVisibility(View.VISIBLE);
			// 点赞位置
			pm1 = (AbsoluteLayout.LayoutParams) m_xpoint.getLayoutParams();
			// The like marker sits below the panel, with a gap of h*80/1024.
			pm1.y = y1 + h + h * 80 / 1024;
			m_xpoint.setLayoutParams(pm1);
		}
	}

	boolean ShowMcvStyle(int idx)
	{
		// Out-of-range indexes return false without touching the style list.
		if (idx >= 0 && idx < m_stylelist.size())
		{
			String xmlFile = m_stylelist.get(idx);
			return ApplyMb(xmlFile);
		}
		return false;
	}

	/**
	 * Replaces the handler and cancels any earlier timer, then fires first after 500 ms and every
	 * 100 ms after that. The task runs on the timer thread, so it only posts a message.
	 */
	public void InitTimer()
	{
		mainHandler = new MainHandler();
		if (timer1 != null)
			timer1.cancel();
		timer1 = new Timer();
		task = new TimerTask()
		{
			public void run()
			{
				Message message = Message.obtain();
				message.what = 2001;
				mainHandler.sendMessage(message);
			}
		};
		timer1.schedule(task, 500, 100);
	}

	public void HandlerMsg(String mess)
	{
		// The text travels under the key "mess", which MainHandler's case 101 reads back.
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putString("mess", mess);
		msg.setData(b);
		msg.what = 101;
		mainHandler.sendMessage(msg);
	}

	void showMsgBox(String s)
	{
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}

	void ps(String s)
	{
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	public void onTimer()
	{
		long tick = new Date().getTime();
		// Runs the top-layer reset once per request by clearing the flag first.
		if (m_refreshCoverState != 0)
		{
			long elapsed = tick - m_refreshCoverTick;
			m_refreshCoverState = 0;
			if (mcv != null)
			{
				mcv.ResetTopLayer();
			}
		}
	}

	void toggleKeyboard(View vw)
	{
		// 切换软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void ShowKeyboard(View v)
	{
		((InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
		m_IsShowKeyBoard = true;
	}

	public static void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The flag is cleared only when the input method is active.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			m_IsShowKeyBoard = false;
		}

	}

	/**
	 * RefreshShowArea sets these bounds; the max scale equals the min unless the program was
	 * enlarged.
	 */
	float m_fkzoom = 0;
	float m_maxscalex = 1;
	float m_maxscaley = 1;
	float m_minscalex = 1;
	float m_minscaley = 1;

	// 替换文本
	boolean ReplaceText(String txt)
	{
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox textbox = (Mcv.McvTextBox) m_curObj;
		if (textbox.group != null && textbox.group.type == Mcv.TGroupType.gpWord)
		{
			// 逐字
			if (textbox.group.tag == 0)
			{
				int txtcount = txt.length();
				int wordcount = 0;
				for (int i = 0; i < textbox.group.objlist.size(); i++)
				{
					Mcv.McvTextBox box = ((Mcv.McvTextBox) textbox.group.getTextBox(i));
					String txt1 = "";
					if (wordcount < txtcount)
					{
						int wcount = box.getTxt().length();
						if (wcount == 0)
							wcount = 1;
						if (wordcount + wcount > txtcount)
							wcount = txtcount - wordcount;
						if (wcount > 0)
						{
							txt1 = txt.substring(wordcount, wordcount + wcount);
						}
						wordcount = wordcount + wcount;
					}
					Mcv.McvSrcText src = (Mcv.McvSrcText) box.getSrcItem(0);
					if (src != null)
					{
						ReplaceText(box, src, txt1);
					}
				}
			}
			return true;
		}
		else
		{
			// 非逐字 只有一段文本
			if (textbox.getCurSrc() != null)
			{
				ReplaceText(textbox, textbox.getCurSrc(), txt);
				return true;
			}
			return false;
		}
	}

	/**
	 * An image file outside usermcvdir gets a new numbered name there, so the regenerated image is
	 * written under the user directory. The image is then rebuilt at the box's current source
	 * index.
	 */
	void ReplaceText(Mcv.McvTextBox textbox, Mcv.McvSrcText src, String txt)
	{
		if (textbox == null)
			return;
		if (src == null)
			return;

		m_HasEdit = true;
		String sfile = src.img;
		if (!sfile.startsWith(this.usermcvdir))
		{
			// 不在用户目录下，新建文件名
			m_maxtxtno++;
			sfile = String.format("%st_%d.dat", this.usermcvdir, m_maxtxtno);
			src.img = sfile;
		}
		src.txt = txt;
		textbox.ReCreateTxtImageSrc(textbox.getCurSrcIndex(), true, true);
		textbox.Refresh();
	}

	// 活动文本(可以多行)
	boolean ReplaceTextMult(String txt)
	{
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox textbox = (Mcv.McvTextBox) m_curObj;
		if (textbox.group != null && textbox.group.type == Mcv.TGroupType.gpGrid)
		{
			return ReplaceTextGrid(txt);
		}
		else
		{
			m_HasEdit = true;
			textbox.resetTxtList(txt);
			textbox.Stop();
			textbox.Start(0);
			return true;
		}
	}

	boolean ReplaceTextGrid(String txt)
	{
		if (m_curObj == null)
			return false;
		if (txt == null)
			return false;
		m_HasEdit = true;
		Mcv.McvTextBox textbox = (Mcv.McvTextBox) m_curObj;
		txt = txt.replace('；', ';');
		// 先全部清除
		for (int i = 0; i < textbox.group.objlist.size(); i++)
		{
			Mcv.McvTextBox box = ((Mcv.McvTextBox) textbox.group.getTextBox(i));
			box.ClearTxt();
		}
		String[] rlist = txt.split("\n");
		String[] tlist;
		int colcount = textbox.group.column;
		if (colcount == 0)
			colcount = 1;
		int pagerow = textbox.group.objlist.size() / colcount;
		int s_count = textbox.group.getTextBox(0).getSrcCount();
		// The counter is handed to Mcv before AddTxt and read back afterwards, so that generated
		// names keep counting up.
		Mcv.setMaxtxtno(m_maxtxtno);
		int col;
		int row = 0;
		for (int i = 0; i < rlist.length; i++)
		{
			if (rlist[i].indexOf(';') >= 0)
				tlist = rlist[i].split(";");
			else
				tlist = rlist[i].split(" ");
			for (col = 0; col < colcount; col++)
			{
				int idx = row * colcount + col;
				Mcv.McvTextBox box = ((Mcv.McvTextBox) textbox.group.getTextBox(idx));
				if (box == null)
					continue;
				if (col < tlist.length)
				{
					box.AddTxt(tlist[col]);
				}
				else
				{
					// 空一格
					box.AddTxt("");
				}
			}
			row++;
			if (row >= pagerow)
			{
				row = 0;
			}
		}
		m_maxtxtno = Mcv.getMaxtxtno();
		mcv.Stop();
		mcv.Start();
		return true;
	}

	/**
	 * Non-empty fields replace the box's texts. Bitmaps of old files under usermcvdir are removed
	 * from the pool first.
	 */
	boolean ReplaceTxtList()
	{
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox textbox = (Mcv.McvTextBox) m_curObj;
		Mcv.McvSrcText si;
		int i;
		m_HasEdit = true;
		List<String> slist = new ArrayList<String>();
		for (i = 0; i < m_txtlist.length; i++)
		{
			if (m_txtlist[i].getText().length() > 0)
			{
				slist.add(m_txtlist[i].getText().toString());
			}
		}
		for (i = 0; i < textbox.txtlist.size(); i++)
		{
			String sfile = textbox.txtlist.get(i).img;
			if (sfile.startsWith(this.usermcvdir))
			{
				Mcv.getBmpPool().DelBmp(sfile);
			}
		}
		textbox.ClearTxt();
		Mcv.setMaxtxtno(m_maxtxtno);
		boolean istimetag = false;
		// A first pass checks whether any line starts with a valid "@tag@" prefix; if one does,
		// the box switches drawing mode before the entries are added.
		for (i = 0; i < slist.size(); i++)
		{
			String txt = slist.get(i);
			if (txt.length() > 3 && txt.charAt(0) == '@')
			{
				int k1 = txt.indexOf('@', 1);
				if (k1 >= 0)
				{
					if (Mcv.IsValidTimeTag(txt.substring(1, k1)))
					{
						istimetag = true;
						break;
					}
				}
			}
		}
		if (istimetag)
		{
			textbox.setdrawmode0();
		}
		for (i = 0; i < slist.size(); i++)
		{
			String txt = slist.get(i);
			String timetag = "";
			// For "@T@Hello", a valid T yields the entry "Hello" with timeTag T. An invalid T
			// keeps the whole line with an empty timeTag.
			if (txt.length() > 3 && txt.charAt(0) == '@')
			{
				int k1 = txt.indexOf('@', 1);
				if (k1 >= 0)
				{
					timetag = txt.substring(1, k1);
					if (Mcv.IsValidTimeTag(timetag))
					{
						txt = txt.substring(k1 + 1);
					}
					else
						timetag = "";
				}
			}
			si = textbox.AddTxt(txt);
			si.timeTag = timetag;
		}
		m_maxtxtno = Mcv.getMaxtxtno();
		// 重启
		textbox.Stop();
		textbox.Start(0);
		return true;
	}

	/* 防连点 */
	long m_lastClickTick = 0;

	/**
	 * Returns false for a click within 800 ms of the last accepted one. Rejected clicks do not
	 * move the timestamp, so the window counts from the last accepted click.
	 */
	boolean CheckClickError()
	{
		long tick = new Date().getTime();
		if (tick - m_lastClickTick < 800)
			return false;
		m_lastClickTick = tick;
		return true;
	}

}
