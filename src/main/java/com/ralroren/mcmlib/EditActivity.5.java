package com.ralroren.mcmlib;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends BaseActivity implements IMcSvrActivity  {
	// region [全局定义]
	AbsoluteLayout m_panelMain = null;// 主面板

	AbsoluteLayout m_panelGlobal = null;// 全屏面板

	// 编辑面板
	View m_pnlEdit = null;
	XPoint m_xpoint = null;
	TextView m_textMcvRem = null;
	TextView m_textMcvName = null;
	TextView m_lblwarn = null;
	// 预览区边框
	View m_pnlBorder = null;
	static View mCurKeyboardView = null;
	static boolean m_IsShowKeyBoard = false;
	// 是否显示输入面板
	static boolean m_IsClickToKeyBoard = false;// 锁定键盘
	XEditText[] m_txtlist = new XEditText[5];// 5个编辑框

	private Mcv.McvObj m_curObj = null;
	// 当前编辑对象
	private boolean m_IsChangedMcv = false;// 是否已经编辑过效果了，而且没有应用

	protected Mcv mcv = null;
	private int m_maxtxtno = 100;// 该模板中的单个编辑文字对象的文件名序号
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();// 桌面上的mcv列表
	protected String usermcvdir = "";// 当前用户文件夹
	protected int m_showwidth = 1024;
	// 预览宽高
	protected int m_showheight = 768;
	protected float m_showScale = 1;

	private int m_screenwidth = 0;

	private int m_McvWidth = 0;
	// 当前模板mcv宽高
	private int m_McvHeight = 0;
	private long m_refreshCoverTick = 0;
	private int m_refreshCoverState = 0;
	private List<String> m_stylelist = new ArrayList<String>();
	private String m_curmbdir = "";// 当前模板所在文件夹

	private String m_curmbrem = "";// 风格描述
	private String m_curmbxml = "";
	private String lastmcvxml = ""; // 当前桌面预览文件

	// endregion

	// region Android

	// region timer
	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Timer ticks are handled here and then fall through the switch to default.
			if (msg.what == 2001)
				EditActivity.this.onTimer();
			switch (msg.what) {
				case 101:// 处理消息
					String mess = msg.getData().getString("mess");
					ps(mess);
					break;
				case 301:

					// The bitmap pool is cleared before the restart, so images are reloaded.
					Mcv.getBmpPool().Clear();
					EditActivity.this.mcv.Stop();
					EditActivity.this.mcv.Start();

					ps(Global.ss(R.string.fxyyczxqdbf));
					break;
				default:
					break;
			}
		}
	}

	public MainHandler mainHandler = new MainHandler();
	private Timer timer1 = null;
	private TimerTask task = null;
	float m_fkzoom = 0;
	float m_maxscalex = 1;
	float m_maxscaley = 1;
	float m_minscalex = 1;
	float m_minscaley = 1;

	/**
	 * After 500 ms, posts every 100 ms. The handler created here binds to the calling thread's
	 * looper, so onTimer runs on that thread.
	 */
	public void InitTimer() {
		/* 定时向主线程发送消息，由onTimer处理 */
		mainHandler = new MainHandler();
		timer1 = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {

				Message message = Message.obtain();
				message.what = 2001;
				mainHandler.sendMessage(message);
			}
		};

		timer1.schedule(task, 500, 100);
	}

	public void HandlerMsg(String mess) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("mess", mess);
		message.setData(data);
		message.what = 101;
		mainHandler.sendMessage(message);
	}

	public void onTimer() {
		long tick = new Date().getTime();

		// 重新绘制顶层
		if (m_refreshCoverState != 0) {
			long d = tick - m_refreshCoverTick;
			if (mcv != null)
				mcv.ResetTopLayer();
		}
	}

	// endregion

	void toggleKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/** 显示软键盘 */
	public static void ShowKeyboard(View view) {

		// One-shot flag: it is consumed on this call, and a non-empty EditText then gets no
		// keyboard.
		if (m_IsClickToKeyBoard) {
			m_IsClickToKeyBoard = false;
			if (view instanceof EditText)
				if (((EditText) view).getText().toString().length() > 0)
					return;
		}

		InputMethodManager inputManager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mCurKeyboardView = view;
		inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		m_IsShowKeyBoard = true;
	}

	public static void HideKeyboard() {
		HideKeyboard(mCurKeyboardView);
	}

	/** 隐藏软键盘 */
	public static void HideKeyboard(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			// The flag is cleared only when the input method is active.
			m_IsShowKeyBoard = false;
		}
	}

	// endregion

	// region 其它功能

	void StopCurMcv() {// 停止当前mcv
		if (mcv == null)
			return;
		boolean isrelease = true;
		// Identity match against the desktop list. Desktop mcvs are only stopped and cleared,
		// while others are released.
		for (int i = 0; i < mcvlist.size(); i++) {
			if (mcv == mcvlist.get(i)) {
				isrelease = false;
				break;
			}
		}
		if (isrelease) {
			HideSelectObj();// 停止预览时要隐藏可编辑区
			mcv.release();
		} else {
			mcv.StopAndClear();// 桌面上的mcv只停止并清理资源
		}
	}

	/**加载模板文件夹中的mcv.xml进行预览*/
	boolean ShowMb(String mcvdir) {
		return ShowMbMcv(mcvdir + "/mcv.xml");
	}

	/**设为模板，或变更模板风格*/
	boolean ApplyMb(String mcvpath) {
		if (mcv == null)
			return false;

		String dir = McFileUtils.unpather(McFileUtils.GetFilePath(mcvpath));
		// The page number is taken before Stop, so the same page is shown again after the style is
		// reloaded.
		int pageno = mcv.CurPageNo;
		mcv.Stop();
		m_curmbdir = dir;
		m_curmbxml = mcvpath;
		m_curmbrem = "";
		AddPageFromMcv(mcv, mcvpath, pageno, 0, 0);
		m_IsChangedMcv = false;
		setCurPageEdit(false);
		mcv.Start();
		if (pageno >= 0)
			mcv.ShowPage(pageno);
		else
			mcv.Start();
		Mcv.McvPage cp = mcv.GetCurPage();
		if (cp != null)
			if (mcv.getDir().startsWith(Global.mcpath + "mb")) {
				cp.frommb = m_curmbxml;
				cp.frommbstyle = 0;
			}
		RefreshPoint();
		RefreshMbInfo();
		return true;
	}

	/** 按路径加载并预览mcv */
	boolean ShowMcv(String path) {
		return ShowMcv(path, null);
	}

	boolean ShowMbMcv(String mcvpath) {
		int width = m_McvWidth;
		if (width==0)//需要等View加载完成
		  return false;
		StopCurMcv();
		lastmcvxml = mcvpath;
		mcv = Mcv.PlayMcv(mcvpath, 0, 0, false);
		if (mcv == null) {
			ps(Global.ss(R.string.wufabofangjiemu));
			return false;
		} else {
			// Normal-timing pages get a fixed playtime of 15 so the preview cycles.
			for (int i = 0; i < mcv.PageList.size(); i++) {
				if (mcv.PageList.get(i).PlayTimeMode == Mcv.TPlayTimeMode.pmNormal) {
					mcv.PageList.get(i).PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
					mcv.PageList.get(i).playtime = 15;
				}
			}
			// A template is previewed once the layout is known: m_McvWidth stays 0 until
			// RefreshShowArea has run, and until then this returns false without stopping the
			// current mcv.
			if (mcv.ScreenWidth != m_showwidth | mcv.ScreenHeight != m_showheight)
				mcv.Resize(m_showwidth, m_showheight);
			if (mcv.getDir().startsWith(Global.mcpath + "mb")) {
				mcv.IsMb = true;
				for (int i = 0; i < mcv.PageList.size(); i++) {
					Mcv.McvPage p = mcv.PageList.get(i);
					p.frommb = mcvpath;
					p.frommb_copystyle = mcv.copystyle;
				}
			}
			m_textMcvRem.setText(mcv.rem);
			mcv.Start();

			UpdateUserMcv();
			RefreshPoint();
		}
		return true;
	}

	/**切换预览的模板*/
	boolean ShowMcv(String mcvpath, Mcv _mcv) {
		StopCurMcv();
		lastmcvxml = mcvpath;
		if (_mcv == null) {
			mcv = Mcv.LoadMcvFromXml(mcvpath);
			if (mcv != null) {
			} else {
				ps(Global.ss(R.string.wufabofangjiemu));
				return false;
			}
		} else
			mcv = _mcv;

		if (mcv.getDir().startsWith(Global.mcpath + "mb")) {
			mcv.IsMb = true;
			for (int i = 0; i < mcv.PageList.size(); i++) {
				if (mcv.PageList.get(i).PlayTimeMode == Mcv.TPlayTimeMode.pmNormal) {
					mcv.PageList.get(i).PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
					mcv.PageList.get(i).playtime = 15;
				}
			}
			for (int i = 0; i < mcv.PageList.size(); i++) {
				Mcv.McvPage p = mcv.PageList.get(i);
				p.frommb = mcvpath;
				p.frommb_copystyle = mcv.copystyle;
			}
		}
		RefreshShowArea(mcv);// 重新计算预览区域
		Mcv.PlayMcv(mcv, m_showwidth, m_showheight, 0, 0, false);
		if (isMcvZoom()) {// 画面被缩放时提示
			m_fkzoom = 0;
			setMcvScale(m_minscalex, m_minscaley);
			if (m_lblwarn != null)
				m_lblwarn.setText(Global.ss(R.string.kzhsqzszsfhmhyd));
		} else {
			if (m_lblwarn != null)
				m_lblwarn.setText("");
		}
		m_textMcvRem.setText(mcv.rem);
		// An existing desktop mcv is edited with an empty name field, while a new one shows its
		// own name.
		if (_mcv != null) {// 当在修改已存在的桌面效果时
			if (m_textMcvName != null)
				m_textMcvName.setText("");
		} else {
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

	/**获取缺省的编辑界面底部高度*/
	int getEditBottomH(){
		// Scales with screen width: 60 at 1080, 40 at 720.
		return m_screenwidth*60/1080;
	}

	// -------------------------------------------------
	void RefreshShowArea(Mcv mcv) {
		if (mcv == null)
			return;

		int showareawidth = m_pnlEdit.getWidth();
		m_pnlEdit.getHeight();
		getEditBottomH();

		int maxshowheight = m_screenwidth * 1024 / 1080;
		mcv.checkSize();
		int w = mcv.ScreenWidth;
		int h = mcv.ScreenHeight;
		m_McvWidth = w;
		m_McvHeight = h;

		int mw = getMaxTextureSize(); // 此参数和设备有关

		// Wider than the area (width area × 1024/1080 high): fit to width. Otherwise fit to
		// height. Example on a 1080-wide screen: 1920x1080 gives 1024-64=960 wide and
		// 1080*960/1920=540 high.
		if ((float) w / h > (float) showareawidth / maxshowheight) {
			m_showwidth = showareawidth - 32;
			if (m_screenwidth == 1080)
				m_showwidth = 1024;
			if (m_screenwidth == 720)
				m_showwidth = 640+64;
			m_showwidth -= 64;
			m_showheight = h * m_showwidth / w;
			m_maxscalex = m_minscalex = (float) m_showwidth / w;
			m_maxscaley = m_minscaley = (float) m_showheight / h;
			// Example: 1920x120 gives 60 high, so the rows are ceil(1024/120)=9. 9×1920 exceeds
			// 4096, so ss=(int)sqrt(2097152/230400)=(int)sqrt(9)=3, giving 5760x360 before the
			// texture-size clamp. The integer division happens before sqrt.
			if (m_showheight < 360) {// 当画面太过扁长时，保证画面尺寸不要过小，则重算尺寸
				int row = maxshowheight / h;// 可放多少行
				if (maxshowheight % h != 0)
					row++;
				int showw = w * row;
				if (showw > 4096) {// 不能超过4096
					int ss = (int) (float) Math.sqrt(2097152 / (w * h));
					m_showheight = ss * h;
					m_showwidth = ss * w;
				} else {
					m_showheight = row * h;
					m_showwidth = showw;
				}

				// Width and height are clamped in turn to the device texture limit, and the aspect
				// ratio is kept.
				if (m_showwidth > mw) {
					m_showwidth = mw;
					m_showheight = mw * h / w;
				}
				if (m_showheight > mw) {
					m_showheight = mw;
					m_showwidth = w * m_showheight / h;
				}
				m_maxscalex = (float) m_showwidth / w;
				m_maxscaley = (float) m_showheight / h;
			}
		} else {
			m_showheight =maxshowheight;
			m_showwidth = m_showheight * w / h;
			m_minscalex = m_maxscalex = (float) m_showwidth / w;
			m_minscaley = m_maxscaley = (float) m_showheight / h;
			if (m_showwidth < showareawidth / 2) {// 当画面太过窄高时，保证画面尺寸不要过小，则重算尺寸
				int col = showareawidth / w;// 可放多少列
				if (showareawidth % w != 0)
					col++;
				int showh = h * col;
				if (showh > 4096) {// 不能超过4096
					int ss = (int) (float) Math.sqrt(2097152 / (w * h));
					m_showheight = ss * h;
					m_showwidth = ss * w;
				} else {
					m_showheight = showh;
					m_showwidth = col * w;
				}

				// Keeps at least 256/1080 of the area width free beside the preview.
				if ((showareawidth - m_showwidth) < 256 * showareawidth / 1080) {
					m_showwidth = (showareawidth -256* showareawidth / 1080);
					m_showheight = h * m_showwidth / w;
				}

				m_maxscalex = (float) m_showwidth / w;
				m_maxscaley = (float) m_showheight / h;
			}
		}
		// The scale is applied last, and the int *= float truncates.
		m_showwidth *= m_showScale;
		m_showheight *= m_showScale;

		ChangeMainLayout(m_showwidth, m_showheight);
	}

	void ChangeMainLayout(int showwidth, int showheight) {
		// 居中，并向上留出底部高度
		int showareawidth = m_pnlEdit.getWidth();
		int showareaheight = m_pnlEdit.getHeight();
		int bottomH=getEditBottomH();
		int aleft =(showareawidth - showwidth) / 2;
		int atop = (showareaheight - showheight) / 2 - bottomH;
		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) m_panelMain.getLayoutParams();
		// If only the position would change, nothing is updated, not even x/y or the border.
		if ((param.width == showwidth) & (param.height == showheight))
			return;
		param.x=aleft;
		param.y=atop;
		param.width = showwidth;
		param.height = showheight;
		m_panelMain.setLayoutParams(param);
		m_panelMain.scrollTo(0, 0);
		m_panelGlobal.setLayoutParams(param);

		// The border is 2 px larger on every side and sits behind the preview.
		param = new AbsoluteLayout.LayoutParams(showwidth + 4, showheight + 4, aleft - 2, atop - 2);
		m_pnlBorder.setBackgroundColor(Color.rgb(192, 192, 192));
		m_pnlBorder.setLayoutParams(param);
		m_pnlBorder.setVisibility(View.VISIBLE);

		// 设置Point
		AbsoluteLayout.LayoutParams paramp = (AbsoluteLayout.LayoutParams) m_xpoint.getLayoutParams();
		// The point bar sits below the preview, at 80/1024 of its height: 60 px for a 768-high
		// preview.
		paramp.y = atop+ showheight + showheight * 80 / 1024;
		m_xpoint.setLayoutParams(paramp);
		sa.ps("d9:pm xy=%d,%d", paramp.x, paramp.y);
	}

	/**设置预览效果，可动态切换效果*/
	boolean ShowMcvStyle(int index) {
		if (index < 0 | index >= m_stylelist.size())
			return false;
		return ApplyMb(m_stylelist.get(index));
	}

	// -----------------------------------------
	/**短时提示*/
	void ps(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	void showMsgBox(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
	}

	// -------------------------------

	/**替换当前文字对象的内容，单字分组时按原各字长度依次分配*/
	boolean ReplaceText(String txt) {
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
		if (o.group != null && o.group.type == Mcv.TGroupType.gpWord)
		{
			int p = 0;
			// Only tag 0 redistributes. For other tags nothing is replaced, but true is returned.
			if (o.group.tag == 0) {
				int l = txt.length();
				// Each box takes as many characters as it held before, with an empty box taking 1.
				// For lengths 2,1,3 and "ABCDE" this gives "AB","C","DE". Later boxes get "", and
				// characters beyond the total are dropped.
				for (int i = 0; i < o.group.objlist.size(); i++) {
					Mcv.McvTextBox tb = o.group.getTextBox(i);
					String s = "";
					int count = 0;
					if (p < l) {
						count = tb.getTxt().length();
						if (count == 0)
							count = 1;//不能为0
						if (p + count > l)
							count = l - p;
						if (count > 0)
							s = txt.substring(p, p + count);
						p += count;
					}

					Mcv.McvSrcText src = (Mcv.McvSrcText) tb.getSrcItem(0);

					if (src != null)
						ReplaceText(tb, src, s);

				}
			}
			return true;
		}
		else {
			if (o.getCurSrc() == null)
				return false;
			ReplaceText(o, o.getCurSrc(), txt);
			return true;
		}
	}

	void setCurPageEdit(boolean edit) {
		if (mcv != null && mcv.GetCurPage() != null)
			mcv.GetCurPage().hasEdit = true;
	}

	boolean isCurPageEdit() {
		if (mcv != null && mcv.GetCurPage() != null)
			return mcv.GetCurPage().hasEdit;
		return false;
	}

	/** 替换文字内容并重建文字图片 */
	void ReplaceText(Mcv.McvTextBox obj, Mcv.McvSrcText src, String txt) {
		if (obj == null || src == null)
			return;
		setCurPageEdit(true);
		// Only images outside the user folder get a new numbered name (m_maxtxtno 100 gives
		// t_101.dat). Images that already belong to the user are rewritten in place.
		if (!src.img.startsWith(usermcvdir)) {
			m_maxtxtno++;
			src.img = usermcvdir+ String.format("t_%d.dat", m_maxtxtno);
		}
		src.txt = (txt);
		obj.ReCreateTxtImageSrc(obj.getCurSrcIndex(), true,true);
		obj.Refresh();
	}

	/**按输入内容重设文字列表，网格分组时按网格替换*/
	boolean ReplaceTextMult(String txt) {
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
		if (o.group != null && o.group.type == Mcv.TGroupType.gpGrid)
			return ReplaceTextGrid(txt);

		setCurPageEdit(true);
		o.resetTxtList(txt);
		o.Stop();
		o.Start(0);
		return true;
	}

	/**网格分组文字替换：每行一组，分号或空格分列*/
	boolean ReplaceTextGrid(String txt) {
		if (m_curObj == null)
			return false;
		if (txt == null)
			return false;
		setCurPageEdit(true);
		Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
		txt = txt.replace('；', ';');// 全角分号替换为半角
		for (int i = 0; i < o.group.objlist.size(); i++) {
			o.group.getTextBox(i).ClearTxt();
		}

		String[] lines = txt.split("\n");
		String[] wds;
		int cl = o.group.column;
		if (cl == 0)
			cl = 1;
		int ox2=0;// 当前行
		int total=o.group.objlist.size();
		int obj_line = total / cl; 	//原来本行数
		o.group.getTextBox(0).getSrcCount();
		// The file counter is handed to Mcv for AddTxt and read back afterwards, so names stay
		// unique across calls.
		Mcv.setMaxtxtno(m_maxtxtno);
		for (int i = 0; i < lines.length; i++) {
			// Splits on semicolons if the line has any, otherwise on spaces.
			if (lines[i].indexOf(';')>=0)
				wds = lines[i].split(";");
			else
				wds = lines[i].split(" ");

			for (int j = 0; j < cl; j++) {
				Mcv.McvTextBox g = o.group.getTextBox(cl * ox2+j);
				if (g!=null)
				if (j < wds.length)
					g.AddTxt(wds[j]);
				else
					g.AddTxt("");
			}
			ox2++;
			if (ox2 >= obj_line) {
				ox2 = 0;
			}
		}
		m_maxtxtno = Mcv.getMaxtxtno();
		mcv.Stop();
		mcv.Start();
		return true;
	}

	/**用编辑框中的内容重设文字列表，"@时间标签@"开头的行带时间标签*/
	boolean ReplaceTxtList() {
		if (m_curObj == null)
			return false;
		Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
		setCurPageEdit(true);
		List<String> lines = new ArrayList<String>();
		// Empty edit boxes are skipped, so blank slots never become entries.
		for (int i = 0; i < m_txtlist.length; i++)
			if(m_txtlist[i].getText().length()>0)
				lines.add(m_txtlist[i].getText().toString());

		// Images in the user folder are evicted from the pool before the list is cleared. Template
		// images are left cached.
		for (int i = 0; i < o.txtlist.size(); i++) {
			String f = o.txtlist.get(i).img;
			if (f.startsWith(usermcvdir))
				Mcv.getBmpPool().DelBmp(f);
		}
		o.ClearTxt();
		Mcv.setMaxtxtno(m_maxtxtno);
		boolean bdrawmode = false;
		// First pass: draw mode is switched once if any line carries a valid tag, before any text
		// is added.
		for (int i = 0; i < lines.size(); i++) {
			String txt = lines.get(i);
			if (txt.length() > 3 && txt.charAt(0) == '@')
			{
				int k = txt.indexOf('@', 1);
				if (k >= 0) {
					if (Mcv.IsValidTimeTag(txt.substring(1, k))) {
						bdrawmode = true;
						break;
					}
				}
			}
		}
		if (bdrawmode)// 有时间标签时切换绘制模式
			o.setdrawmode0();
		for (int i = 0; i < lines.size(); i++) {
			String tag = "";
			String txt = lines.get(i);
			// A line of the form "@tag@text" needs more than 3 characters. If IsValidTimeTag
			// rejects the tag, the whole line is kept as text with an empty tag.
			if (txt.length() > 3 && txt.charAt(0) == '@')
			{
				int k = txt.indexOf('@', 1);
				if (k >= 0) {
					tag = txt.substring(1, k);
					if (Mcv.IsValidTimeTag(tag)) {
						txt = txt.substring(k + 1);
					} else
						tag = "";
				}
			}

			o.AddTxt(txt).timeTag = tag;
		}
		m_maxtxtno = Mcv.getMaxtxtno();
		o.Stop();
		o.Start(0);
		return true;
	}

}
//endregion
