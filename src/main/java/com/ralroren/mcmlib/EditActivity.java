/*
 * Runs the Android screen where a user builds a multi-page display program ("mcv") on top of the
 * Mcv player library, either from template folders under Global.mcpath + "mb" or from blank pages.
 * The work is held as a list of Mcv projects (mcvlist) whose pages together form what is saved.
 * The field mcv is whichever project the preview panel is playing, and m_curMcvNo is its index in
 * that list. Touches on the preview select, move, resize or zoom objects and swipe between pages,
 * and a tap on an object opens the edit panel for its type (text, info, image, notice, video).
 * Picker screens return through onActivityResult, and SaveMcv merges every page into one mcv.xml
 * in usermcvdir. onCreate wires views first; sizing and loading wait for OnActivity, which runs on
 * first window focus when view sizes are known.
 */
package com.ralroren.mcmlib;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv.McvImageBox;
import com.ralroren.mcsvr.Mcv.McvSrcText;
import com.ralroren.mcsvr.Mcv.McvTextBox;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.TextAni;
import com.ralroren.mcsvr.Weather;
import com.ralroren.mcsvr.XmlUtils;
import com.ralroren.photo.PhotoActivity;
import com.ralroren.share.ActionSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The edit screen. OnCreate finds every panel, wires its buttons, configures Mcv for editing and
 * selects a first template when needed. The screen passes itself to Mcv.Init as the server
 * activity.
 * <p>
 * 模板编辑窗体
 * <p>
 * Edit screen that turns touches on the main panel into page swipes, drags that move or resize the
 * selected object or group, and pinches that resize an object or zoom the view.
 * <p>
 * Editing screen that works on the image, notice and video boxes of the current page and on the
 * shared music box. Each box has its own counter text.
 */
public class EditActivity extends BaseActivity implements IMcSvrActivity  {
	
	/////////////////////////定义调用相机后返回的一些状态//////////////////////
    private static final int DO_CAMERA = 1;
    /**
     * Request codes for startActivityForResult. onActivityResult compares requestCode with the
     * literal numbers 1 to 11 instead of these names, and DoCamera passes a literal 1, so a value
     * changed here has to be changed there as well.
     */
    private static final int DO_PICKPIC = 2;
    private static final int DO_PICKPIC_ADD = 3;
    private static final int DO_NOTICE_PIC = 4;
    private static final int DO_NOTICE_VIDEO = 5;
    private static final int DO_NOTICE_ADDPIC = 6;
    private static final int DO_NOTICE_ADDVIDEO = 7;
    private static final int DO_SEL_MUSIC = 8;
    private static final int DO_ADD_MUSIC = 9;
    private static final int DO_SETVIDEO = 10;
    private static final int DO_ADDVIDEO = 11;
    
   
    /**
     * Direction codes. They match the local numbering in onActionUP and onActionUP_Edit (1 left, 2
     * right, 3 up, 4 down), which use plain numbers for the same meanings.
     */
    static final int MOVE_NULL=0,MOVE_LEFT=1,MOVE_RIGHT=2,
    				 MOVE_UP=3,MOVE_DOWN=4;
    
    /////////////////////////////////////////////////////////////////////////////	
    
    public static EditActivity m_editor = null;
	
	//////////////////设计器面板对象集////////////////////////////
    // 内容区
    AbsoluteLayout m_panelMain = null; // 主面板
    // 全局显示区（如提示消息等）
    //全局面板， 如添加模版的面板
    AbsoluteLayout m_panelGlobal = null; // 全屏面板
	private ViewGroup  m_panel1 = null;
	/**
	 * Container of every second-level edit panel. ShowPanel makes it visible and
	 * HidePanel(boolean) hides it, and several click handlers test its visibility to tell whether
	 * an edit panel is open before acting on a tap.
	 */
	private ViewGroup m_panel2 = null;	
	// 编辑面板
	View m_pnlEdit=null;
	// 标题面板
	View m_pnltitle = null;
	/**
	 * Template gallery panel. It sits at index 1 of pnllist, matching pnl.MB.ordinal().
	 */
	View m_pnlmb = null; //选择模版
	// TXT面板
	View m_pnltxt = null; //文字
	// IMG1面板
	View m_pnlimg1 = null; //图片时的panel
	// IMG2面板
	View m_pnlimg2 = null; //在图片上时的panel
	// Notice面板
	View m_pnlnotice = null; //弹出文字框时的panel
	// 编辑工具面板
	View m_pnltool = null; //工具面板
	// 音乐面板
	View m_pnlmusic = null;
	// 新页面面板
	View m_pnlnewpage = null; //翻页
	// 输入面板
	View m_pnlinput = null; //输入框
	/**
	 * Tool bars for layout, alignment and page actions. InitTool assigns them only when
	 * Global.m_IsEditAll is set, so they stay null in the simple mode, and every method that
	 * touches them (ShowPnlTool, InOtherTool, HidePnlTool1) returns first when that flag is off.
	 */
	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null; //页面设置
	// 视频面板
	View m_pnlvideo = null;
		
	//面板对象子对象
	XGallery m_gallery = null; //模板
	// 整个软件的根面板
	ViewGroup m_panelRoot = null;
	// 文字编辑框
	private XEditText editText1 = null;
	/**
	 * Font size field in the text panel. Its tag is a flag: 1 means the next text change comes
	 * from code (setFontSize or doEditObj), so the watcher resets it to 0 without showing
	 * m_btnFontSizeOk; 0 means the user typed and the OK button is shown.
	 */
	EditText txtFontSize = null;
	View m_btnFontSizeOk=null;
	
	/**
	 * Guards OnActivity so panel sizing and loading of the user's work run once, although
	 * onWindowFocusChanged fires on every focus change.
	 */
	private boolean m_isInitPanel = false;
	// 页码指示点
	XPoint m_xpoint = null;
	
	
	////////////////////////////////////////////////////////////
	
	//////////////////设计器状体标签//////////////////////////
	// 上一页按钮
	View m_btnPrevPage = null;
	// 下一页按钮
	View m_btnNextPage = null;
	// 图面板上方文本
	TextView m_textImgNo = null;
	/**
	 * Hint line on the image-list panel. doEditObj sets it, and adds a second sentence when the
	 * image box has bound text boxes.
	 */
	TextView m_textRem1 = null;
	// 音乐上方文本
	// 文本字组相关
	TextView m_textMusicNo = null,m_textGroupNo=null,m_textGroupRem=null;
	/**
	 * Step time of the shared music box, written back as an integer when the user presses Done or
	 * closes the music panel.
	 */
	EditText m_editMusicStepTime = null;
	// 总rem
	TextView m_textMcvRem = null; //页面注释
	/**
	 * Name label of the work. It may be absent in one layout, so every write is null-checked.
	 */
	TextView m_textMcvName = null;

	/**
	 * Warning line at the bottom of the edit area. It may be null, and it is hidden while the
	 * template panel is open and shown again when that panel closes.
	 */
	TextView m_lblwarn = null;

	
	/**
	 * Mute toggle. SetMute swaps its text and icon.
	 */
	Button btnMute = null;
	/**
	 * Title buttons. setTitleEnabled disables both while an edit panel other than the template
	 * panel is open, so the work can't be saved or left mid-edit.
	 */
	Button btnHome = null,btnSave = null;
	
	
	// 公告面板上方文本
	TextView m_textNoticeNo = null;
	// 预览区边框
	View m_pnlBorder = null;
	// 视频面板上方文本
	TextView m_textVideoNo = null;
	
	
	
	private static int m_tmpmcvno;
	
	
	/**
	 * Static and set by ShowKeyboard/HideKeyboard. ShowPanel reads it to decide whether to hide
	 * the keyboard when switching to a non-text panel.
	 */
	static boolean m_IsShowKeyBoard = false; //键盘是否在显示
	// 是否显示输入面板
	// 锁定键盘
	static boolean m_IsClickToKeyBoard = false;//是否出现在键盘点击之途
	/**
	 * Static, so the one-time tip toast for image lists in doEditObj appears once per process
	 * rather than once per screen.
	 */
	static boolean m_IsShowTip1 = false;
	/**
	 * Set in HidePanel when the template panel closes on a page that holds video. Being static, it
	 * keeps that state across screen instances.
	 */
	static boolean isHelp1 = false;
	/**
	 * Last view given to ShowKeyboard; HideKeyboard() with no argument hides the keyboard for it.
	 * onDestroy clears it so this static field does not keep a view of a finished screen.
	 */
	static View mCurKeyboardView;
	/**
	 * Tip words keyed by tag name, read once from mb/word.xml by LoadWord. RefreshTip looks up
	 * each tag of a text box here.
	 */
	public static Map<String, String> tagmap;
	/**
	 * When true, LoadMbInfo rereads mbconfig.xml even though the static lists are already filled,
	 * then clears the flag.
	 */
	public static boolean m_IsNeedReloadMbinfo = false;

	////////////////第2级面板对象组///////////
	
	View m_pnlstyle = null; // 选择模板风格
	/**
	 * Five style buttons. InitPanel stores each index in its tag, and onRadioClick passes that
	 * index to ShowMcvStyle as a position in m_stylelist.
	 */
	Button[] m_radiolist = new Button[5];
	
	// 文本字组编辑面板
	// 文本字组面板
	View m_pnltxtlist = null,m_pnltxtgroup=null;
	// 多行文本面板
	View m_pnltxtmult = null;
	// 页大小调节面板
	View m_pnlpageset = null;
	
	// 文本编辑框（新的字组编辑版）
	//列表 文本框
	XEditText[] m_txtlist = new XEditText[5]; // 5个编辑框
	/**
	 * Single-line input field of the input panel. What its text means depends on m_inputtype,
	 * which onInputEnd switches on.
	 */
	XEditText m_txtInput = null;
	// 多行文本
	private EditText m_txtmult = null;
	/**
	 * Line under the multi-line editor. It shows the live line count, or a hint for grid groups.
	 */
	private TextView m_txtMultRem = null;
	///////////////////////////////////////
	
	//////////////消息处理过程///////////////////////////
	static final int MSG_ShowMess = 101;
	/**
	 * Message codes. handleMessage matches 101 and 301 by literal value, and 2001 is the timer
	 * tick. The INPUT_ codes 101 to 105 overlap MSG_ShowMess in value but are never sent as
	 * messages: they are stored in m_inputtype and read only by onInputEnd.
	 */
	static final int MSG_McvError = 301;
	static final int INPUT_COUNTDOWN = 101;
	static final int INPUT_COUNTUP = 102;
	static final int INPUT_SAVEMCV = 103;
	static final int INPUT_CHANGEMCVNAME = 104;
	static final int INPUT_CHANGEMCVNAME2 = 105;
	 /**
	  * Created during construction on the main thread, so its messages run on the UI thread.
	  * InitTimer replaces it with a fresh handler before scheduling the timer.
	  */
	 public MainHandler mainHandler = new MainHandler();

	/**
	 * Receives timer ticks from the Timer thread and error reports from saveError, and does their
	 * view work on the thread that owns the views.
	 */
	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The tick falls through to the switch, where 2001 hits the default branch and does
			// nothing more.
			if (msg.what == 2001)
				EditActivity.this.onTimer();
			switch (msg.what) {
				case 101:// 处理消息
					String mess = msg.getData().getString("mess");
					ps(mess);
					break;
				// After the player reports a save error, clears the bitmap pool and restarts the
				// current project so every image is loaded again, then shows a short message. It
				// does nothing when no project is loaded.
				case 301:
					if (EditActivity.this.mcv == null)
						break;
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

	////////////////////////////////////////////////
	
	//////////////////////设计器参数////////////////////////
	
	static final int PLAYTIME0 = 15;	//默认持续时间
	
	
	/**
	 * Placeholder text for new text boxes. onCreate replaces it with the localized string.
	 * doEditObj shows an empty field when a box still holds exactly this text, so the user doesn't
	 * have to delete it.
	 */
	static String INIT_TXT = "";//双击输入文字。
	
	// 当前有效的对象
	//当前对象
	private Mcv.McvObj m_curObj = null;	//被选择的自由框对象
	/**
	 * Last object added to the multi-selection in OnClickMcv.
	 */
	private Mcv.McvObj m_lastSelObj = null;
	// 标识，是否更改过mcv文件
	// 当前编辑对象
	// 是否已经编辑过效果了，而且没有应用
	//mcv是否已改变
	private boolean m_IsChangedMcv = false; // 已改动模板
	/**
	 * The project now playing. It is either an entry of mcvlist (part of the user's work) or a
	 * template being previewed; StopCurMcv releases the second kind and only stops the first.
	 */
	protected Mcv mcv = null; // 需要处理的mcv
	/**
	 * Counter behind the t_N.dat names of text images. Starts at 100, is raised past existing
	 * files by initUserMcv, and is copied to Mcv.setMaxtxtno before library calls that may create
	 * images and read back afterwards with Mcv.getMaxtxtno, so names never repeat.
	 */
	private int m_maxtxtno = 100; // 该模板中的单个编辑文字对象的文件名序号
	// 桌面上的mcv列表
	protected List<Mcv> mcvlist = new ArrayList<Mcv>(); // 临时用McvList
	// 当前用户文件夹
	//当前用户节目存放目录（绝对路径，最后加"/"）
	protected String usermcvdir = ""; // 用户目录下已保存过的mcv目录
	/**
	 * Gallery entries of the current category folder. getIconList clears and refills it, and
	 * gallery click positions are indexes into it.
	 */
	private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
	
	
	/**
	 * Preview size in pixels, set by InitPanel_Size or RefreshShowArea and passed to PlayMcv and
	 * Resize.
	 */
	protected int m_showwidth = 1024;
	// 预览宽高
	protected int m_showheight = 768;
	/**
	 * Extra factor that RefreshShowArea applies to the computed preview size. It stays 1.0 here.
	 */
	protected float m_showScale = (float)1.000;
		
	/**
	 * Static template info read from mbconfig.xml, searched by name in getMbInfo to give gallery
	 * icons their hint, order and hidden flag.
	 */
	static ArrayList<TMbInfo> mbinfolist = new ArrayList<TMbInfo>();

	/**
	 * Static, so the list is shared by every instance of this screen and outlives a single one.
	 * getFirstMbType is used only after checking that it is not empty.
	 * Static, so the type list is shared by all instances of this activity.
	 */
	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();

	/**
	 * Category folder whose templates fill the gallery.
	 */
	private String m_selectmbdir = "";
	private String m_selectmb = "";
	/**
	 * Gallery position of the chosen template, or -1 when none is chosen.
	 */
	private int m_selectmbindex = -1;
	/**
	 * Gallery position chosen before the last tap; OnSelectMb restores it when the user cancels a
	 * template change.
	 */
	private int m_lastselectmbindex = -1;
	private String m_applymb = "";		//要应用的调板名
	//是否新建页面
	private boolean m_IsNewPage = false; // 增加页，让mcvlist也同时增加，并对应上当前page
	//当前节目序号
	private int m_curMcvNo = -1; // 当前mcv在mcvlist中的位置
	private String m_curshowmb = "";
	/**
	 * Counter behind the pic_N.dat names given to camera pictures copied into the work folder.
	 * Starts at 100 and is raised past existing files by initUserMcv.
	 */
	private int m_maximgno = 0; //最大的素材文件序号
	/**
	 * Folder of a saved work passed in the intent extra "mcv", or empty when a new work is
	 * started.
	 */
	private String m_lastusermcv = "";
	/**
	 * Folder of the template to preview in the simple mode. readParam clears it and LoadMbDir sets
	 * it to the first template of a category.
	 */
	private String m_lastmb = "";
	private boolean m_IsNewMcv = false;
	/**
	 * Path the camera writes to. checkCameraImage recognises a returned path equal to this one and
	 * copies the file into the work folder.
	 */
	private String m_tmpimg = ""; //临时图片
	/**
	 * Content Uri for the camera file on API 23 and up. DoCamera falls back to a file Uri when
	 * this is null.
	 */
	private Uri m_tmpuri = null; 
	/**
	 * Which edit panel is open; pnl.NULL means none. Its ordinal indexes pnllist, and touch
	 * handlers only select or drag objects while it is NULL.
	 */
	private pnl m_curPanel = pnl.NULL;
	/**
	 * View of the open panel. onActionUP_Edit keeps the panel open when a touch starts inside this
	 * view's bounds.
	 */
	private View m_curPanelView = null;
	// 是否在对img2进行编辑。
	//是否在图+文字后
	public boolean m_IsInImg2 = false;
	//是否可以点击mcview
	private boolean m_disableClickMcv = false;

	private TextView m_texttip = null;
	private ListView m_listtip = null;
	private View m_pnltip = null;
	/**
	 * Display size read in onCreate. The width scales the bottom strip and the preview area, and
	 * the height picks icon sizes.
	 */
	private int m_screenwidth = 0,m_screenheight=0;
	// 当前模板mcv宽高
	private int m_McvWidth = 0,m_McvHeight=0;
	/**
	 * Gallery icon size, chosen from the screen height in InitMb.
	 */
	private int m_iconwidth = 192;
	private int m_iconheight = 256;
	
	/**
	 * Time and kind of a pending video cover redraw. RefreshVideoCover sets them, and the next
	 * timer tick (within about 100 ms) resets the top layer and clears the state.
	 */
	private long m_refreshCoverTick=0;
	private int m_refreshCoverState = 0;


	
	/**
	 * Set by doFinish while the screen is closing and cleared again in onDestroy.
	 */
	public boolean IsFinishing=false;//是否正在退出
	
	/**
	 * Tells onResume what to do. 2 is set after starting UploadActivity and reloads the preview
	 * from lastmcvxml when the page holds video, or restarts it otherwise; 3 is set after adding
	 * video to a top layer and makes the next onResume only clear the flag; any other nonzero
	 * value restarts playback.
	 */
	int isNeedRestart = 0; //是否需要重新启动，0表示否

	// 字组输入框右侧清除按钮的回调。
	XEditText.DrawableRightListener onTxtClear = null;
	// 文字组新增按钮
	View btnAddTxtGroup = null;
	// 文字组删除按钮
	View btnDelTxtGroup = null;
	// 当前编辑的文本框、图像框、公告框
	private Mcv.McvTextBox m_textbox = null; //当前文本框
	/**
	 * Current image box. It also marks image-list mode together with m_IsInImg2.
	 */
	private Mcv.McvImageBox m_imgbox = null; //当前图片集
	private Mcv.McvNoticeBox m_noticebox = null; //当前信息盒子
	private Mcv.McvVideoBox m_videobox = null;
	public Mcv.McvObj m_lastClickObj = null;
	/**
	 * Time of the last tap on m_lastClickObj. OnClickMcv treats a second tap on the same object
	 * within 300 ms as a request to edit it.
	 */
	public long m_lastClickObjTick = 0;
	View.OnClickListener onRadioClick = null;
	/**
	 * Whether the grey border around the preview is shown. InitPanel_Size sets it per mode and
	 * size.
	 */
	boolean m_IsShowPanelBorder = true;
	/**
	 * Paths of the mcv.xml files of the current template folder, the folder's own mcv.xml first.
	 * Radio button i applies entry i.
	 */
	private List<String> m_stylelist = new ArrayList<String>();
	/**
	 * Position of the playing style in m_stylelist, or -1.
	 */
	private int m_mcvStyleIndex = -1;
	/**
	 * Folder that m_stylelist was built from. Rebuilding is skipped while the folder stays the
	 * same.
	 */
	private String m_lastStyleDir = "";
	private String m_curmbdir = ""; // 当前模板所在文件夹
	private String m_curmbrem = ""; // 风格描述
	private String m_curmbxml = "";
	/**
	 * Path of the XML last loaded into the preview. ResizeMcv and onResume reload from it.
	 */
	private String lastmcvxml = ""; // 当前桌面预览文件
	private Timer timer1 = null;
	private TimerTask task = null;
	/**
	 * Last touch position on m_panelMain. The panel's OnClickListener gets no coordinates, so it
	 * passes these to OnClickMcv.
	 */
	private int m_mouseX = 0;
	private int m_mouseY = 0;
	private int m_downX = 0;
	private int m_downY = 0;
	private long m_downTick = 0;
	/**
	 * Set once a gesture counts as a drag or pinch. OnClickMcv consumes it, so the click that ends
	 * a drag does not select or edit anything.
	 */
	boolean m_isMoved = false;
	/**
	 * Accumulators for drag deltas in mcv units. They are reset at each touch-down and reduced by
	 * their integer part each time onActionMove uses them.
	 */
	float m_ddx = 0;
	float m_ddy = 0;
	/**
	 * Centre of m_curObj captured when a pinch starts; onActionZoom resizes around it so the
	 * object stays centred.
	 */
	float m_x0 = 0;
	float m_y0 = 0;
	/**
	 * Tool bar now shown. HidePnlTool1 hides it and shows the main tool bar m_pnltool again.
	 */
	View m_curtool = null;
	/**
	 * True while the align tool bar is open. Taps then add objects to or remove them from the
	 * page's selection list, and drags move the whole group.
	 */
	public boolean m_inMultSel = false;
	DialogAddObj m_dialogAddObj = null;
	DialogOther m_dialogOther = null;
	DialogNewPage m_dialogNewPage = null;
	// 各panel视图，下标为pnl的序号
	ArrayList<View> pnllist = null;
	/**
	 * Time of the last accepted click. CheckClickError rejects clicks less than 800 ms after it.
	 */
	long m_lastClickTick = 0;
	List<Button> btnlist = null;
	/**
	 * False for a new work never saved. MsgBoxClose then deletes usermcvdir when the user leaves.
	 */
	private boolean m_hasSaved = false; //mcv是否已保存过
	// 为true时不自动选择首个模板
	private boolean m_IsInitByUserMcv = false;
	/**
	 * Version read from font.xml. InitFont reinstalls the fonts when it is lower than
	 * Global.VER_FONT; 0 skips that check.
	 */
	int m_curFontVer = 0;
	public List<TFontInfo> m_fontlist = new ArrayList<TFontInfo>();
	public boolean IsMute = false;
	/**
	 * Music volume in percent saved by SetMute before muting and restored on unmute.
	 */
	public int lastVolume = 50;
	/**
	 * Row of the synchronized text group shown in the group panel, -1 before ShowTxtGroup runs.
	 */
	private int m_groupItemIndex = -1;
	/**
	 * Set by DoAddTxtGroup; SaveTxtGroup then appends the boxes as a new row instead of
	 * overwriting the current one.
	 */
	private boolean m_IsNewGroupItem = false;
	/**
	 * Tip words shown in m_listtip. List positions index this list.
	 */
	private List<String> wordlist = new ArrayList<String>();
	/**
	 * Which of the codes 101 to 105 the open input panel serves.
	 */
	int m_inputtype = 0;
	DialogColor m_dialogColor = null;
	DialogTxtStyle dialog_txtstyle = null;
	DialogImgStyle dialog_imgstyle = null;
	DialogVideoStyle dialog_videostyle = null;
	DialogLedSize dialog_ledsize = null;
	/**
	 * What to do after the LED size dialog: 1 starts a new work, 2 resizes the current one.
	 */
	private int m_nextact_ledsize = 0;
	DialogLxSize dialog_lxsize = null;
	private int m_nextact_lxsize = 0;
	private boolean m_IsWarningSmall = false;
	/**
	 * One-shot flag. HideAll then closes panels without dropping the selection, so the picker that
	 * onAddObj opens applies its result to the new object.
	 */
	boolean m_IsKeepSelObj = false;
	boolean m_IsInAddImgObj = false; //是否在添加图片过程中（有的图片来自添加对象）
	DialogReset m_dialogReset = null;
	/**
	 * Zoom position from 0 (m_minscale) to 1 (m_maxscale), changed by testzoom.
	 */
	float m_fkzoom = 0;
	/**
	 * Scale range of the preview. When min and max are equal the picture can't be zoomed, and
	 * isMcvZoom returns false.
	 */
	float m_maxscalex = 1;
	float m_maxscaley = 1;
	float m_minscalex = 1;
	float m_minscaley = 1;
	boolean m_InMcvZoom = false; //是否正在缩放Mcv
	int m_mainleft = 0;
	int m_maintop = 0;
	/**
	 * Names for the values of m_resizestate: none and the four corners top-left, top-right,
	 * bottom-left, bottom-right.
	 */
	final int NU = 0;
	final int LT = 1;
	final int RT = 2;
	final int LB = 3;
	final int RB = 4;
	int m_resizestate = 0; //0-未缩放, 1-4 拖动的角
	Mcv m_tmpmcv = null; //临时mcv ,用来保存当前页的信息
	DialogBoxSize dialog_boxsize = null;
	DialogPageSet mDialogPageSet = null;
	/**
	 * Weather source started through startGetWeather and read by getWeaterInfo.
	 */
	Weather m_weather = new Weather();
	/**
	 * Set from sendMessage, which the weather code calls from its own thread, and read through
	 * IsGetWeather, so the field is volatile.
	 */
	volatile boolean m_IsGetWeather = false;

	
	   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super first as Android requires. Everything after it must run before the layout is
        // used.
        super.onCreate(savedInstanceState);
        
         // 隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above and these window flags must come before setContentView, or
        // Android refuses the feature request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                               WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
        
        // Language is read before the layout and before INIT_TXT is fetched, so every string uses
        // the chosen language.
        Global.readLanguage(this);
        // Two layouts: a simple one and one with the full tool set. Views such as btnMusic,
        // btnClearPage and lblwarn may be missing in one of them, which is why those lookups are
        // null-checked later.
        if(!Global.m_IsEditAll)        	
          setContentView(R.layout.activity_edit_lms);
        else
        	setContentView(R.layout.activity_edit);
         // Pixel size of the display. It feeds the icon sizes in InitMb and the preview sizing in
         // RefreshShowArea.
         m_screenwidth= getWindowManager().getDefaultDisplay().getWidth();
         m_screenheight = getWindowManager().getDefaultDisplay().getHeight();
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         
        
         
     	 // Static reference to the running screen. doFinish and onDestroy clear it, the latter
     	 // only if it still points here.
     	 m_editor = this; //静态变量
     	 AppUtil.printLine("OnCreate EditActivity "+this.toString());
         INIT_TXT = Global.getString2(R.string.shuangjishuruwenzi);
         // Global.mcpath must be set before the font folder and the camera path below are built
         // from it.
         Global.InitPath();         
         Global.m_fontDir = Global.mcpath + "mb/fonts/";   
        
         m_tmpimg = Global.mcpath + "tmp.jpg";
         // From API 23 a file Uri can't be handed to the camera app, so a FileProvider content Uri
         // is made; older versions keep m_tmpuri null and use a file Uri in DoCamera.
         if(Build.VERSION.SDK_INT>=23)
             m_tmpuri= FileProvider.getUriForFile(this, "com.ralroren.mcm.fileprovider", new File(Global.mcpath + "tmp.jpg"));

         // Assets are checked once per process while Global.m_assets is still 0.
         if(Global.m_assets==0)
         {
        	 Global.CheckAssets();
         }
         // The page border is static and built once for all screens.
         if(mPageBorder==null)
         {
        	 mPageBorder = new PageBorder(this);
        	 mPageBorder.InitBorder();
         }
         
         
         // Template info must be loaded before OnCreate, because initBtnList in InitMb builds the
         // category buttons from mbtypelist.
         LoadMbInfo();
         LoadWord();
         
         
         // Folder of a saved work to open. When given, OnCreate does not pick a first template and
         // initUserMcv loads the work.
         m_lastusermcv = getIntent().getStringExtra("mcv");
         if(m_lastusermcv==null)
        	 m_lastusermcv ="";
         if(m_lastusermcv.length()>0)
         {
        	 m_IsInitByUserMcv=true;
         }
         
         
         // Wires every view. Sizes are still zero here, so layout and loading wait for OnActivity.
         OnCreate();
          
    }
  
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation instead of closing. The repeat-count check keeps a
        // held key from opening several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	MsgBoxClose();
            return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void saveError(Exception e, String mess) {
		
		// Only posts a message, so the restart runs in handleMessage on the handler's thread. The
		// exception and message are not used.
		if(mcv!=null)
		{
			mainHandler.sendEmptyMessage(MSG_McvError);
		}
		
	}
	
	@Override
	public long getCurTick() {
		// Wall-clock milliseconds, used by the player as its tick source.
		return (new Date()).getTime();
	}

	
	void goback()
	{
		System.out.println("d9:do  close ");
		
		// Starts the main screen first, then releases everything and finishes this one.
		Global.g.m_OnMainListener.startMain();
		
		doFinish();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);
    	
    	// The first focus is the first moment the views have real sizes. OnActivity does its work
    	// only on that first call.
    	OnActivity();
    	
    	   	
    }

	public void doFinish()
	{
	    boolean isHasSave= m_IsChangedMcv;
	       System.out.println("Exit Edit!");
	     
	     // Releases every project in mcvlist, then the current one, the gallery, the dialogs and
	     // finally the Mcv library, so nothing still uses the library when Uninit runs.
	     clearUserMcv();
      
	        if(mcv!=null)
	        {
	          mcv.release();
	          mcv = null;
	        }
	        if(m_gallery!=null)
	        {
	        	m_gallery.release();
	        	m_gallery = null;
	        }
	        closeDialog();
	        Mcv.Uninit();
	        m_editor = null;
	        
	        IsFinishing = true;
	        this.finish();
	        System.gc();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();		

       System.out.println("d9: onDestroy "+this.toString());
       IsFinishing = false;
       if (timer1 != null)
        timer1.cancel();
       // Stops the timer and drops queued ticks, so onTimer never runs after the screen is
       // destroyed.
       mainHandler.removeMessages(2001);
       mCurKeyboardView = null;
       // A newer instance may already have set m_editor, so only a reference to this instance is
       // cleared.
       if(m_editor==this)
        m_editor =  null;		
	}


	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("d9: onStart "+this.toString());
		Mcv.IsScreenVisible  = true;

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("d9: onStop "+this.toString());

		// Clearing visibility only when m_editor is this instance keeps an older screen that stops
		// late from pausing a newer one.
		if(m_editor==this)
		 Mcv.IsScreenVisible = false;	
	}
	
	protected void closeDialog()
	{
		// Dialogs are created lazily, so only those created so far are dismissed.
		if(m_dialogAddObj!=null)
		{
			m_dialogAddObj.dismiss();
		}
		if(m_dialogOther!=null)
		{
			m_dialogOther.dismiss();
		}
		if(m_dialogNewPage!=null)
		{
			m_dialogNewPage.dismiss();
		}
		if(m_dialogColor!=null)
		{
			m_dialogColor.dismiss();
		}		
		if(m_dialogReset!=null)
		{
			m_dialogReset.dismiss();
		}
		if(dialog_txtstyle!=null)
		{
			dialog_txtstyle.dismiss();
		}
		if(dialog_imgstyle!=null)
		{
			dialog_imgstyle.dismiss();
		}
		if(dialog_ledsize!=null)
		{
			dialog_ledsize.dismiss();
		}
		if(dialog_boxsize!=null)
		{
			dialog_boxsize.dismiss();
		}
		if(dialog_lxsize!=null)
		{
			dialog_lxsize.dismiss();
		}
	}
	

		
	//设计器面板
	// 当前panel，顺序与pnllist一致
	/**
	 * Ordinals of this enum are passed on as numbers, as doSelColor gets pnl.TXT.ordinal().
	 * Reordering or inserting entries changes those values. NULL, first, has ordinal 0.
	 * NULL means no edit panel is open. A touch-down checks this before dropping the selection.
	 */
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT,VIDEO};	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 3 marks a return from the video gallery after a top layer was rebuilt; playback is left
		// as it is and only the flag is cleared.
		if(this.isNeedRestart==3)
		{
			isNeedRestart = 0;
			return;
		}
		if(mcv!=null)
		{
			if(this.isNeedRestart!=0)
			{
				// After an upload (2), a page with video is reloaded from its XML; otherwise the
				// surface is reset and playback restarted.
				if(this.isNeedRestart==2&&mcv.GetCurPage()!=null&&mcv.GetCurPage().IsHasVideo())
				{
					if(lastmcvxml.length()>0)
					 this.ShowMcv(lastmcvxml);
				}else
				{
					mcv.Stop();
					Mcv.SetNeedResetSurface(true);
					mcv.Start();
					RefreshPoint();
				}
				this.isNeedRestart = 0;
			}else
			{
				// Normal resume: redraw, resume the shared music box unless this project disables
				// it, and ask for a video cover redraw (state 2).
				mcv.Refresh(true);
				if((Mcv.getMusicBox()!=null)&&!mcv.IsDisableMusicBox())
					Mcv.getMusicBox().Resume();
				this.RefreshVideoCover(2);
			}
		}
		
		
		 
	}
	
	/**
	 * Reports whether the current page has a notice box whose current source is a video, checked
	 * only when the project has a top layer. If so, it records the time and state for onTimer,
	 * which resets the top layer on the next tick. Callers close a panel immediately when it
	 * returns false.
	 */
	boolean RefreshVideoCover(int state)
	{
		boolean isHasVideo = false;
		if((this.m_curPanel!=null)&&(mcv!=null)&&mcv.IsHasTopLayer()&&(mcv.GetCurPage()!=null))
		for(int i=0;i<mcv.GetCurPage().objlist.size();i++)
		{
			if(mcv.GetCurPage().objlist.get(i).objtype.equals("McNoticeBox"))
			{
				Mcv.McvNoticeBox ib = (Mcv.McvNoticeBox)mcv.GetCurPage().objlist.get(i);
				if(ib!=null&&(ib.getCurSrc()!=null)&&(ib.getCurSrc().srctype==Mcv.TSrcType.src_video))
				{
					isHasVideo = true;
					 break;
				}
			
			}
		}
		if(isHasVideo)
		{
		  this.m_refreshCoverTick = (new Date()).getTime();
		  this.m_refreshCoverState = state;
		}
		return isHasVideo;
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		// The music box is shared through Mcv, so pausing it here stops sound while the screen is
		// hidden; onResume resumes it.
		if(Mcv.getMusicBox()!=null)		
		  Mcv.getMusicBox().Pause();
	}
		
	

	
	static class TMbType //模版分类
	{
		String title; //标题
		//素材所在目录
		String dir; //类型目录
		//隐藏， 1为隐藏
		int hide = 0; //强制隐藏的项目
		//在gv的第几索引，第几项，  -1为无效
		int btnindex = -1; //按钮序号
		//点击后的行为
		int action = 0; // 当btn点击的动作, 2表示显示下载界面, 其他表示进入方案界面
	}

	
	
	/**
	 * Template entry read from an "mbinfo" element.
	 */
	static class TMbInfo //模版
	{
		/**
		 * Name compared with a template folder's name in getMbInfo.
		 */
		String name;
		String hint;
		/**
		 * Visible entries get 1, 2, 3 in file order and hidden ones 0; getIconList copies this
		 * into each icon before sorting the gallery.
		 */
		int order; //索引号,  按它来排序
		int hinttype = 0;
		int hintbackcolor = 0xff000000;
		int hintfontcolor = 0xffffffff;
		/**
		 * 1 removes the template from the gallery.
		 */
		int hide = 0; //隐藏
	}
	
	
	
	//////////////////////mypagebox///////////////////
	public static PageBorder mPageBorder = null;

    /**
     * 初始化
     */
    void OnCreate() {
        // Main views used by the whole screen. They must be found before Mcv.Init receives the two
        // layouts.
        m_pnltitle = findViewById(R.id.pnlTitle);
        m_panelMain = (AbsoluteLayout) findViewById(R.id.panelMain);
        m_panelGlobal = (AbsoluteLayout) findViewById(R.id.panelGlobal);
        m_panelRoot = (ViewGroup) findViewById(R.id.panelRoot);
        m_panel1 = (ViewGroup) findViewById(R.id.panel1);
        m_panel2 = (ViewGroup) findViewById(R.id.panel2);
        m_pnltool = findViewById(R.id.pnlTool);

        // The screen is passed twice: as the Context and as the IMcSvrActivity that the library
        // calls back (saveError, getCurTick, weather).
        Mcv.Init(this, m_panelMain, m_panelGlobal, Global.m_fontDir, this,
                null, 1, 1, true);
        // Editor settings: edit mode on, language, a fresh surface, faster object moves and a
        // violet selection border.
        Mcv.setInEdit(true);
        Mcv.SetLanguage(Global.getRes(), Global.m_lang);
        Mcv.SetNeedResetSurface(true);
        Mcv.setMoveSpeedScale(4.0F);
        Mcv.setSelectBorderWidth(2);
        Mcv.setSelectBorderColor(Color.rgb(160, 0, 255));
        // Corner handles are drawn only in the full mode, where CheckBeginResize lets corners be
        // dragged.
        if (Global.m_IsEditAll) {
            Mcv.setSelectResizeWidth(8);
            Mcv.setSelectResizeColor(Color.rgb(128, 255, 0));
        }
        McFileUtils.setShareMediaPath(Global.mcpath + "mb/media/");

        // The bitmap pool lives for the whole process; it is created once and cleared here along
        // with the tag pool so images from a previous screen are not reused.
        if (Mcv.getBmpPool() == null) {
            Mcv.InitBmpPool();
        }
        Mcv.getBmpPool().Clear();
        Mcv.getTagPool().Clear();

        // Fonts are registered before any text panel or text box needs a typeface.
        InitFont();

        m_textMcvRem = (TextView) findViewById(R.id.textMcvRem);
        m_textMcvName = (TextView) findViewById(R.id.textMcvName);
        m_lblwarn = (TextView) findViewById(R.id.lblwarn);

        // ---文字编辑板
        m_pnltxt = findViewById(R.id.pnlText);
        editText1 = ((XEditText) findViewById(R.id.editText1));
        findViewById(R.id.btnTextOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Writes the typed text into the current box and marks the work changed;
                        // the keyboard is hidden before the panel closes.
                        ReplaceText(editText1.getText().toString());
                        m_IsChangedMcv = true;
                        HideKeyboard(editText1);
                        HidePanel();
                    }
                });

        findViewById(R.id.btnFont).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (m_textbox != null) {
                    // The pnl.TXT ordinal is the callback flag, so onSelColor recolors only the
                    // current text source.
                    doSelColor(m_textbox.fontcolor,
                            pnl.TXT.ordinal(), Global
                                    .ss(R.string.xuanzezitiyanse));
                }
            }
        });
        findViewById(R.id.btnTxtStyle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox != null) {
                            // Pending typing is written first so the style dialog works on the
                            // text the user sees.
                            if (!editText1.getText().toString()
                                    .equals(m_textbox.getTxt())) {
                                ReplaceText(editText1.getText().toString());
                                m_IsChangedMcv = true;
                            }
                            HideKeyboard(editText1);
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        findViewById(R.id.btnTxtClear).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        editText1.setText("");
                    }
                });

        findViewById(R.id.btnFontInc).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox == null)
                            return;
                        float f1 = m_textbox.fontsize;
                        // The step grows with the size: below 20 it is 1, from 20 it is 2, from 40
                        // it is 4, from 100 it is 8. For example 36 becomes 38 and 40 becomes 44.
                        int i1 = 1;
                        if (f1 >= 100)
                            i1 = 8;
                        else if (f1 >= 40)
                            i1 = 4;
                        else if (f1 >= 20)
                            i1 = 2;
                        int i = (int) f1 + i1;
                        // Sizes of 400 or more are refused, so 396 + 8 does nothing.
                        if (i >= 400)
                            return;
                        setFontSize(i, true);
                    }
                });

        findViewById(R.id.btnFontDec).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox == null)
                            return;
                        float f1 = m_textbox.fontsize;
                        int i1 = 1;
                        if (f1 >= 100)
                            i1 = 8;
                        else if (f1 >= 40)
                            i1 = 4;
                        else if (f1 >= 20)
                            i1 = 2;
                        // Same steps going down; a result below 6 is refused, so 7 becomes 6 but 6
                        // stays.
                        int i = (int) f1 - i1;
                        if (i < 6)
                            return;
                        setFontSize(i, true);
                    }
                });

        txtFontSize = ((EditText) findViewById(R.id.txtFontSize));
        txtFontSize.setTag(Integer.valueOf(0));
        txtFontSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable paramEditable) {
                // A change made by code (tag 1) only resets the tag; a user edit shows the OK
                // button.
                if ((txtFontSize.getTag() != null)
                        && (((Integer) txtFontSize.getTag()).intValue() == 1)) {
                    txtFontSize.setTag(Integer.valueOf(0));
                    return;
                }
                m_btnFontSizeOk.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence,
                                          int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {
            }
        });
        txtFontSize
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView paramTextView,
                                                  int paramInt, KeyEvent paramKeyEvent) {
                        // Done applies the size; returning false lets the default Done handling go
                        // on.
                        if (paramInt == EditorInfo.IME_ACTION_DONE)
                            doSetFontSize();
                        return false;
                    }
                });
        m_btnFontSizeOk = findViewById(R.id.btnFontSizeOk);
        // Hidden until the user types a size.
        m_btnFontSizeOk.setVisibility(View.GONE);
        m_btnFontSizeOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                doSetFontSize();
            }
        });
        findViewById(R.id.btnOpenTxtList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Converting to a text list is asked first; doOpenTxtList runs only on
                        // confirm.
                        new AlertDialog.Builder(EditActivity.this)
                                .setMessage(
                                        Global.ss(R.string.rdtxxllzzgwzkxs))
                                .setPositiveButton(
                                        Global.ss(R.string.queren),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface paramDialogInterface,
                                                    int paramInt) {
                                                doOpenTxtList();
                                            }
                                        })
                                .setNegativeButton(
                                        Global.ss(R.string.quxiao),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface paramDialogInterface,
                                                    int paramInt) {
                                            }
                                        }).show();
                    }
                });

        m_texttip = (TextView) findViewById(R.id.textTip);
        m_listtip = (ListView) findViewById(R.id.listTip);
        m_pnltip = findViewById(R.id.pnlTip);
        // Tip words are offered only in the "cn" language.
        if (!Global.m_lang.equals("cn")) {
            m_pnltip.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btnTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listtip.getVisibility() != View.VISIBLE) {
                    m_listtip.setVisibility(View.VISIBLE);
                } else {
                    m_listtip.setVisibility(View.GONE);
                }
            }
        });
        m_listtip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    // Tapping a tip word replaces the whole text with it.
                    editText1.setText(wordlist.get(position));
                }
            }
        });

        onTxtClear = new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                EditText et = (EditText) view;
                // Tapping the icon of an empty box shifts the later boxes up one and empties the
                // last. With boxes A, empty, C, D, E and the icon tapped on box 1, the result is
                // A, C, D, E, empty. A box with text is just cleared.
                if (et.getText().toString().length() == 0) {
                    for (int i = (Integer) et.getTag(); i < m_txtlist.length - 1; i++) {
                        m_txtlist[i].setText(m_txtlist[i + 1].getText()
                                .toString());
                    }
                    m_txtlist[m_txtlist.length - 1].setText("");
                } else {
                    et.setText("");
                }
            }
        };
        m_pnltxtmult = findViewById(R.id.pnl_txtmult);
        m_pnltxtmult.setVisibility(View.GONE);
        m_txtmult = (EditText) findViewById(R.id.txtMult);
        m_txtMultRem = (TextView) findViewById(R.id.txtMultRem);
        m_txtmult.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter and Delete update the count. A trailing newline is not counted, so
                // "a\nb\n" with three layout lines shows 2.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL) {
                    int count = m_txtmult.getLineCount();
                    if (m_txtmult.getText().toString().endsWith("\n"))
                        count -= 1;
                    m_txtMultRem.setText(count + Global.ss(R.string.xing));
                }
                // Returning false lets the editor still handle the key.
                return false;
            }
        });

        findViewById(R.id.btnTxtMultOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Rebuilds the box's text list (or the grid) from the editor, marks the
                        // work changed and closes.
                        ReplaceTextMult(m_txtmult.getText().toString());
                        m_IsChangedMcv = true;
                        HideKeyboard(m_txtmult);
                        HidePanel();
                    }
                });

        findViewById(R.id.btnCloseTxtMult).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtmult);
                        HidePanel();
                    }
                });

        ((ImageButton) findViewById(R.id.btnFontMult)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox != null) {
                            // Applies the text before opening the style dialog, so styling works
                            // on the new lines.
                            ReplaceTextMult(m_txtmult.getText().toString());
                            HideKeyboard(m_txtmult);
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        findViewById(R.id.btnTxtMultClear).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        m_txtmult.setText("");
                    }
                });

        // ------文本字组
        findViewById(R.id.btnTxtListOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Replaces the box's list with the non-empty boxes and closes.
                        ReplaceTxtList();
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        findViewById(R.id.btnCloseTxtList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        findViewById(R.id.btnFontList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // The list is written back before styling, so new lines are styled too.
                        ReplaceTxtList();
                        doSetTxtStyle(m_textbox);
                    }
                });

        // --------------文本字组面板（新的）
        m_textGroupNo = (TextView) findViewById(R.id.textTxtGroupNo);
        m_textGroupRem = (TextView) findViewById(R.id.textGroupRem);
        findViewById(R.id.btnTxtGroupOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Saves the shown row and moves to the next one; on the last row DoNextTxtGroup
                // returns false and the hint says it was saved.
                SaveTxtGroup();
                if (!DoNextTxtGroup())
                    m_textGroupRem.setText(Global.ss(R.string.yibaocun));
            }
        });
        findViewById(R.id.btnTxtGroupExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                HideKeyboard(m_txtlist[0]);
                m_IsInImg2 = false;
                HidePanel();
            }
        });
        findViewById(R.id.btnCloseTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        btnAddTxtGroup = findViewById(R.id.btnAddTxtGroup);
        btnAddTxtGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoAddTxtGroup();
            }
        });
        btnDelTxtGroup = findViewById(R.id.btnDelTxtGroup);
        btnDelTxtGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoDelTxtGroup();
            }
        });
        findViewById(R.id.btnNextTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Saving before switching matters because ShowTxtGroup overwrites every
                        // box with the next row.
                        SaveTxtGroup();
                        DoNextTxtGroup();
                    }
                });
        findViewById(R.id.btnPrevTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        SaveTxtGroup();
                        DoPrevTxtGroup();
                    }
                });
        findViewById(R.id.btnFontGroup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                doSetTxtStyle(m_textbox);
            }
        });
        ((ImageButton) findViewById(R.id.btnTxtEnd)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            }
        });
        ((ImageButton) findViewById(R.id.btnTextExit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                HideKeyboard(editText1);
                HidePanel();
            }
        });

        // 旧的文字组面板
        m_pnltxtlist = findViewById(R.id.pnl_txtlist);
        // Both text group panels start hidden; ShowPanel shows one of them and points m_txtlist at
        // its boxes.
        m_pnltxtlist.setVisibility(View.GONE);
        m_pnltxtgroup = findViewById(R.id.pnl_txtgroup);
        m_pnltxtgroup.setVisibility(View.GONE);

        // ---图片面板
        m_pnlimg1 = findViewById(R.id.pnl_img1);
        // Image panels start invisible until doEditObj opens one.
        m_pnlimg1.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoCamera();
            }
        });
        findViewById(R.id.btnEditImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangePic();
                    }
                });
        findViewById(R.id.btnCloseImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });

        m_pnlimg2 = findViewById(R.id.pnl_img2);
        m_pnlimg2.setVisibility(View.INVISIBLE);
        m_textImgNo = (TextView) findViewById(R.id.textImgNo);
        m_textRem1 = (TextView) findViewById(R.id.lblRem1);
        findViewById(R.id.btnEditImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangePic();
                    }
                });
        findViewById(R.id.btnAddImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddPic();
                    }
                });
        findViewById(R.id.btnDelImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelPic();
                    }
                });
        findViewById(R.id.btnCloseImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        m_IsInImg2 = false;
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevImg();
                    }
                });
        findViewById(R.id.btnNextImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextImg();
                    }
                });
        findViewById(R.id.btnImgStyle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Flag 1 marks an image box as the source of the style dialog.
                        doSetImgStyle(m_imgbox, 1);
                    }
                });
        // ----公告面板
        m_pnlnotice = findViewById(R.id.pnl_notice);
        m_pnlnotice.setVisibility(View.INVISIBLE);
        m_textNoticeNo = (TextView) findViewById(R.id.textNoticeNo);

        // --视频面板
        m_pnlvideo = findViewById(R.id.pnl_video);
        m_pnlvideo.setVisibility(View.INVISIBLE);
        m_textVideoNo = (TextView) findViewById(R.id.textVideoNo);

        findViewById(R.id.btnEditNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeNotice();
                    }
                });
        findViewById(R.id.btnAddNoticeImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddNotice(Mcv.TSrcType.src_img);
                    }
                });
        findViewById(R.id.btnAddNoticeVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddNotice(Mcv.TSrcType.src_video);
                    }
                });
        findViewById(R.id.btnDelNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelNotice();
                    }
                });
        findViewById(R.id.btnCloseNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevNotice).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevNotice(true);
                    }
                });
        findViewById(R.id.btnNextNotice).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextNotice(true);
                    }
                });
        findViewById(R.id.btnImgStyle2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // A notice showing a video opens the video style dialog for its current
                        // source; otherwise the image style dialog opens with flag 2.
                        if (m_noticebox.getCurSrc() != null
                                && m_noticebox.getCurSrc().srctype == Mcv.TSrcType.src_video) {
                            doSetVideoStyle(null, m_noticebox, m_noticebox.getCurSrcIndex());
                        } else {
                            doSetImgStyle(m_noticebox, 2);
                        }
                    }
                });

        // --视频面板
        findViewById(R.id.btnEditVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeVideo();
                    }
                });
        findViewById(R.id.btnAddVideoVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddVideo();
                    }
                });
        findViewById(R.id.btnDelVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelVideo();
                    }
                });
        findViewById(R.id.btnCloseVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevVideo();
                    }
                });
        findViewById(R.id.btnNextVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextVideo();
                    }
                });
        findViewById(R.id.btnVideoSet).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoSetVideo();
                    }
                });

        // ----------下一页上一页
        m_xpoint = ((XPoint) findViewById(R.id.xPoint1));
        m_xpoint.setPointSize(12);
        // No dots until RefreshPoint counts the pages.
        m_xpoint.setPointCount(0);
        m_xpoint.setVisibility(View.INVISIBLE);
        m_btnPrevPage = findViewById(R.id.btnPrevPage);
        m_btnPrevPage.setVisibility(View.INVISIBLE);
        m_btnPrevPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoPrevPage();
            }
        });
        m_btnNextPage = findViewById(R.id.btnNextPage);
        m_btnNextPage.setVisibility(View.INVISIBLE);
        m_btnNextPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoNextPage();
            }
        });
        //-----音乐按钮与页大小调节面板
        View v = findViewById(R.id.btnMusic);
        // The music button is missing in one layout, so it is wired only when found.
        if (v != null) {
            v.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View paramView) {
                            // Unmutes first so the tracks can be heard while choosing.
                            if (IsMute) {
                                SetMute();
                            }
                            ShowPanel(pnl.MUSIC);
                            RefreshMusicNo();
                        }
                    });
        }
        m_pnlpageset = findViewById(R.id.pnl_pageset);
        findViewById(R.id.btnPageSet).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPageSet();
                    }
                });

        // ----初始简单工具栏
        if (Global.m_IsEditAll) {
            InitTool();
        }

        // ---音乐面板
        m_pnlmusic = findViewById(R.id.pnl_music);
        m_pnlmusic.setVisibility(View.INVISIBLE);
        m_textMusicNo = ((TextView) findViewById(R.id.textMusicNo));
        m_editMusicStepTime = ((EditText) findViewById(R.id.editMusicStepTime));
        m_editMusicStepTime.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
                // The step time is stored only on Done. A value that is not a number throws and is
                // ignored, keeping the old one.
                if (paramInt == EditorInfo.IME_ACTION_DONE) {
                    Mcv.McvSoundBox soundBox = Mcv.getMusicBox();
                    if (soundBox != null) {
                        try {
                            soundBox.steptime = Integer.parseInt(m_editMusicStepTime
                                    .getText().toString());
                        } catch (Exception e) {
                        }
                    }
                }
                return false;
            }
        });

        findViewById(R.id.btnEditMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeMusic();
                    }
                });
        findViewById(R.id.btnAddMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddMusic();
                    }
                });
        findViewById(R.id.btnDelMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelMusic();
                    }
                });
        findViewById(R.id.btnClearMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoClearMusic();
                    }
                });
        // Shared by close and OK. Both try to store the step time; if the text is not a number or
        // there is no music box, the exception is swallowed and the panel still closes.
        View.OnClickListener local59 = new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    int steptime = Integer.parseInt(m_editMusicStepTime
                            .getText().toString());
                    Mcv.getMusicBox().steptime = steptime;
                } catch (Exception e) {
                }
                HidePanel();
            }
        };
        findViewById(R.id.btnCloseMusic).setOnClickListener(local59);
        findViewById(R.id.btnMusicOk).setOnClickListener(local59);
        findViewById(R.id.btnPrevMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevMusic();
                    }
                });
        findViewById(R.id.btnNextMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextMusic();
                    }
                });
        btnMute = (Button) findViewById(R.id.btnMute);
        btnMute.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        SetMute();
                    }
                });

        // 新页面面板
        m_pnlnewpage = findViewById(R.id.pnl_newpage);
        findViewById(R.id.btnNewPageOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Closes panels and tool bars, then adds a page.
                        doNewPage();
                    }
                });
        findViewById(R.id.btnNewPageCancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                        HidePnlTool();
                    }
                });

        // 输入面板
        m_pnlinput = findViewById(R.id.pnl_input);
        m_txtInput = (XEditText) findViewById(R.id.txtInput);
        m_txtInput.setDrawableRightListener(
                new XEditText.DrawableRightListener() {
                    @Override
                    public void onDrawableRightClick(View view) {
                        EditText et = (EditText) view;
                        et.setText("");
                    }
                });
        // The text is read before the keyboard is hidden and the panel closed, and then handed to
        // onInputEnd for m_inputtype.
        findViewById(R.id.btnInputOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        String str = m_txtInput.getText().toString();
                        HideKeyboard(m_txtInput);
                        onInputEnd(str);
                        HidePanel();
                    }
                });
        findViewById(R.id.btnInputExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(m_txtInput);
                HidePanel();
            }
        });
        findViewById(R.id.btnFontInput).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_textbox != null) {
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        // 读取配置参数
        readParam();

        // 然后隐藏所有面板
        HidePanel();

        // 初始定时器
        InitTimer();

        // 初始化面板的显示或隐藏。
        InitPnlShow();

        // 初始化模板
        InitMb();

        // In the simple mode with no saved work, the first visible category and its first template
        // are selected at start-up, but only after checking that the type list is not empty.
        if (!m_IsInitByUserMcv && !Global.m_IsEditAll) {
            if (mbtypelist.size() > 0) {
                setSelectMbdir(getFirstMbType().dir, true);
            }

            setSelectMb(0);
        }
    }

	void OnActivity()
	{
		// Runs once; later focus changes leave the layout as it is.
		if(m_isInitPanel)
			return;

		// InitPanel assigns m_pnlEdit, which InitPanel_Size and RefreshShowArea measure, so it
		// must run first.
		InitPanel();
		
		InitPanel_Size(UploadActivity.MCV_STDWIDTH, UploadActivity.MCV_STDHEIGHT);
		
		// Loads the saved work or creates a new one. This calls ShowMcv, which sets m_McvWidth.
		initUserMcv();

		// ShowMbMcv refuses to run while m_McvWidth is 0, so the last template can only be shown
		// after initUserMcv has sized the preview.
		if(!Global.m_IsEditAll && !m_IsInitByUserMcv && m_lastmb.length() > 0)
			ShowMb(m_lastmb);
		
		m_isInitPanel = true;
		
		if(m_IsShowPanelBorder)
		{
			m_pnlBorder.setVisibility(View.VISIBLE);
		}
	}
	
	void OnClickNull()
	{
		// A tap on empty space only closes the template panel.
		if(m_pnlmb.getVisibility() == View.VISIBLE)
			HidePanel();
	}

	int point2mcvX(float pt)
	{
		// Converts a view x to mcv units by adding the scroll and dividing by the scale; x 100
		// with scroll 50 at scale 0.5 gives 300.
		return (int)((pt + m_panelMain.getScrollX()) / mcv.getScaleX());
	}
	int point2mcvY(float pt)
	{
		return (int)((pt + m_panelMain.getScrollY()) / mcv.getScaleY());
	}
	/**
	 * At touch-down in the full mode with no panel open, picks the object under the finger at
	 * once, so a drag that starts there moves it. It does nothing while zoomed, disabled, with
	 * nothing loaded, or in multi-selection.
	 */
	void onClickMcvDown(int x, int y)
	{
		int posY = y + m_panelMain.getScrollY();
		int posX = x + m_panelMain.getScrollX();
		if(Global.m_IsEditAll && m_curPanel == pnl.NULL)
		{
	    	if(isMcvZoom())
	    		return;
	    	
			if(m_disableClickMcv)
				return;
	    	if(mcv == null)
	    		return;
	    	// With the template panel open, a touch only closes it.
	    	if(m_panel2.getVisibility() == View.VISIBLE && m_curPanel == pnl.MB)
	    	{
	    		HidePanel();
	    		return;
	    	}
	    	int mcvX = (int)((posX) / mcv.getScaleX());
	    	int mcvY = (int)((posY) / mcv.getScaleY());

	    	if(m_curPanel != pnl.NULL)
	    		return;
	    	
	        Mcv.McvObj obj = mcv.FindObjAt(mcvX, mcvY, !Global.m_IsEditAll);
		    if(obj != null)
		    {
		    	if(m_inMultSel)
		    	{
		    		return;
		    	}
		    	m_curObj = obj;
		        mcv.setSelectObj(m_curObj);
		    }
		}
	}

	void OnClickMcv(int x, int y)
	{
		int posY = y + m_panelMain.getScrollY();
		int posX = x + m_panelMain.getScrollX();
		// The click that ends a drag is dropped, and the flag is cleared for the next gesture.
		if(m_isMoved)
		{
			m_isMoved = false;
			return;
		}
	
		if(m_disableClickMcv)
			return;
		
		if(mcv == null)
    		return;
		
		if(m_panel2.getVisibility() == View.VISIBLE && m_curPanel == pnl.MB)
		{
			HidePanel();
			return;
		}
    	if(mcv.GetCurPage() == null)
    		return;
    	// An empty page has nothing to pick; the full mode opens the add-object dialog instead.
    	if(mcv.GetCurPage().objlist.size() == 0)
    	{
    		if(Global.m_IsEditAll)
    			showAddObj();
    		return;
    	}
    	int mcvX = (int)((posX) / mcv.getScaleX());
    	int mcvY = (int)((posY) / mcv.getScaleY());
        // Time of this tap, compared with m_lastClickObjTick for the 300 ms double tap.
        long tick1 = new Date().getTime();
	        
        Mcv.McvObj obj = mcv.FindObjAt(mcvX, mcvY, !Global.m_IsEditAll);
        
        View xpnl = m_curtool;
        boolean IsAlign = false;
    	if(xpnl != null)
    	{
    		if(xpnl == m_pnlalign)
    			IsAlign = true;
    	}
    		
        if(m_inMultSel && obj != null)
        {
        	long lastTick = m_lastClickObjTick;
    		// In the align tool, a tap more than 300 ms after the last one, or on another object,
    		// toggles the object in the page selection. A quick second tap on the same object
    		// opens it for editing instead.
    		if(IsAlign && (lastTick == 0 || tick1 - lastTick > 300 || obj != m_lastClickObj))
    		{
    			m_lastClickObjTick = tick1;
    			m_lastClickObj = obj;
    			if(mcv.GetCurPage().isSelObj(obj))
    			{
    				mcv.GetCurPage().RemoveSelObj(obj);
    			}
    			else
    			{
    				mcv.GetCurPage().AddSelObj(obj);
    				m_lastSelObj = obj;
    			}
    		}
    		else
    		{
        		m_IsClickToKeyBoard = true;
        		m_curObj = obj;
        		ShowPnlTool(m_pnllayout);
        		m_lastClickObj = null;
        		doEditObj(obj);
        	}
    		return;
    	}

        if(obj == null)
        {
        	// Closes the template panel if open. With no panel open, the object is searched again
        	// with false as the third argument, and in the simple mode a tap on bare background
        	// opens the page colour dialog with flag 2001.
        	OnClickNull();
        	if(m_curPanel == pnl.NULL)
    		{
    			obj = mcv.FindObjAt(mcvX, mcvY, false);
    			if(obj == null && !Global.m_IsEditAll && mcv.GetCurPage() != null)
    			{
    				doSelColor(mcv.GetCurPage().backcolor, 2001, Global.ss(R.string.xzymbjs));
    			}
    		}
    		return;
        }
        
        // A tap on the object whose panel is already open does nothing.
        if(obj == m_curObj && m_panel2.getVisibility() == View.VISIBLE)
        {
        	return;
        }
        // The simple mode edits on the first tap.
        if(!Global.m_IsEditAll)
        {
        	m_curObj = obj;
        	// 点击选中, 排除手指抬起时显示选中的情况
        	ShowPnlTool(m_pnllayout);
        	doEditObj(obj);
        	return;
        }
        
        if(IsAlign)
        {
        	long lastTick = m_lastClickObjTick;
    		// In the full mode the first tap only selects and shows the layout tool bar; a second
    		// tap on the same object within 300 ms falls through to edit.
    		if(lastTick == 0 || tick1 - lastTick > 300 || obj != m_lastClickObj)
    		{
    			// 需要双击编辑. 单击只是显示选中
    			if(m_curPanel == pnl.NULL)
    			{
    				m_curObj = obj;
    				// 点击选中, 排除手指抬起时显示选中的情况
    				ShowPnlTool(m_pnllayout);
    				mcv.setSelectObj(obj);
    			}
    			m_lastClickObjTick = tick1;
    			m_lastClickObj = obj;
    			
    			
    			// A paused player would not draw the new selection border, so it is redrawn by
    			// hand.
    			if(mcv.IsPause())
    				mcv.Refresh();
    			
    			return;
    		}
    	}
    	// Marks this as a tap, so ShowKeyboard keeps the keyboard down for boxes that already have
    	// text.
    	m_IsClickToKeyBoard = true;
    	
    	m_lastClickObj = null;
    	m_curObj = obj;
    	ShowPnlTool(m_pnllayout);
    	
    	doEditObj(obj);
	}

	void doEditObj(Mcv.McvObj obj)
	{
		int i;
		
		m_curObj = obj;
    	// Playback pauses so the frame holds still while editing; each branch that finds nothing
    	// to edit resumes it.
    	mcv.Pause();
    	if(obj.objtype.equals("McTextBox"))
    	{
    		final Mcv.McvTextBox box = (Mcv.McvTextBox)obj;
    		
    		// A text box with no text can only have its background colour edited, and only when
    		// its editmode contains "background" (flag 2002).
    		if(box.getCurSrc() == null)
    		{
    			if(box.editmode.indexOf("background") >= 0)
    			{
    				m_textbox = box;
    				doSelColor(box.backcolor, 2002, Global.ss(R.string.qingxuanzebeijingse));
    			}
    			return;
    		}
    		// Boxes marked "disable" are not edited; playback resumes.
    		if(box.editmode.indexOf("disable") >= 0) {
    			mcv.Resume();
    			return;
    		}
    		
    		m_textbox = box;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();

    		// Image-list mode ends when this text is not bound to the current image box.
    		if(m_IsInImg2)
    		{
    			if(box.bindImageObj == null || box.bindImageObj != m_imgbox)
    				m_IsInImg2 = false;
    		}
			
			int nPos;
			
			if((nPos = box.editmode.indexOf("multline")) >= 0)
			{
				String stmpsrc = box.getTxt();
				// The text is given two trailing newlines before it goes into the editor.
				if(!stmpsrc.endsWith("\n\n"))
					stmpsrc += "\n\n";
				
				m_txtmult.setText(stmpsrc);
				m_txtMultRem.setText("");
				
				ShowPanel(pnl.TXTMULT);
    			m_txtmult.setTypeface(box.getFontTypeface());
    			float scaleX = mcv.getScaleX();

				// The font size is the box's size times the player's smallest scale, so the editor
				// text looks like the preview.
				float titleSize = box.getTrueSize() * mcv.getMinScale();
				
				m_txtmult.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
				//显示编辑框，其编辑框的X位置, 宽度需调整
				int boxpixCX = (int)(box.width * scaleX);  // 编辑框的实际宽度
				// The editor gets the box's on-screen width and is centred; a 400-unit box at
				// scale 0.5 is 200 px wide, and in a 720 px panel it starts at x 260.
				int boxpixX = (m_pnlEdit.getWidth() - boxpixCX) / 2;
				if(boxpixX < 0)
					boxpixX = 0;

				// 居中显示编辑框
				AbsoluteLayout.LayoutParams param2 = (AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
				param2.x = boxpixX;
				param2.width = boxpixCX;
				
				m_txtmult.setLayoutParams(param2);
				m_txtmult.requestFocus();
    			ShowKeyboard(m_txtmult);
    			
    			return;
			}

    		if(box.group != null)
    		{
    			// Synchronized groups edit one row of all boxes at a time in the group panel,
    			// starting at this box's current source.
    			if(box.group.type == Mcv.TGroupType.gpSync)
    			{
        			int nIndex = box.getCurSrcIndex();
        			
    				ShowPanel(pnl.TXTGROUP);
    				
        			ShowTxtGroup(nIndex);
        			m_txtlist[0].requestFocus();
        			ShowKeyboard(m_txtlist[0]);
    			}
    			else if(box.group.type == Mcv.TGroupType.gpWord)
    			{
    				// A word group is edited as one line: the texts of all boxes are joined in
    				// order, and ReplaceText later splits the edit back by each box's old length.
    				String slineall = "";
        			for(i = 0; i < box.group.objlist.size(); i ++)
        			{
        				String sline = "";
        				Mcv.McvTextBox tmp = box.group.getTextBox(i);
        				sline = tmp.getTxt();        					
        				slineall += sline;
        			}
    				editText1.setText(slineall);
        			RefreshTip();
						
    				ShowPanel(pnl.TXT);
    				
    				editText1.requestFocus();
    				editText1.setSelection(slineall.length());
    				ShowKeyboard(editText1);
    			}
    			else if(box.group != null && box.group.type == Mcv.TGroupType.gpGrid)
    			{
    				// 表格样式
    				int cltlen = box.group.column;
    				if(cltlen == 0)
    					cltlen = 1;
    				
    				int rowlen = box.group.objlist.size() / cltlen;
    				int row, clt;
    				int nTxtCount = box.group.getTextBox(0).getSrcCount();
    				String stmptxt = "";
    				for(int j = 0; j < nTxtCount; j ++)
    				{
	    				for(row = 0; row < rowlen; row ++)
	    				{
	    					for(clt = 0; clt < cltlen; )
	    					{
	    						Mcv.McvTextBox tbox = box.group.getTextBox(row * cltlen + clt);
	    						String stxt = "";
	    						if(tbox != null)
		    					{
									if(tbox.getSrcItem(j) == null)
										break;
		    						
		    						Mcv.McvSrcText tsrcTxt = (Mcv.McvSrcText)tbox.getSrcItem(j);
		    						
		    						if(tsrcTxt != null)
		    							stxt = tsrcTxt.txt;
		    					}
	    						if(++clt < cltlen)
	    							stxt += " ";
	    						
	    						stmptxt += stxt;
	    					}
	    					stmptxt += "\n";
	    				}
    				}
    				stmptxt = TrimReturn(stmptxt);
					m_txtmult.setText(stmptxt);
        			m_txtMultRem.setText(Global.ss(R.string.tyxdgxzjykghfhfg));
        			
        			ShowPanel(pnl.TXTMULT);
        			m_txtmult.setTypeface(null);
        			m_txtmult.setTextSize(20.0f);
        			
        			// 居中显示编辑框
        			int boxpixCX = box.width; 
        			// The box width is not used; the editor takes the panel width minus 8 px on
        			// each side.
        			boxpixCX = m_pnlEdit.getWidth();
        			AbsoluteLayout.LayoutParams param2 = (AbsoluteLayout.LayoutParams)m_txtmult.getLayoutParams();
        			param2.x = 8;
        			param2.width = boxpixCX - 16;
        			m_txtmult.setLayoutParams(param2);

        			m_txtmult.requestFocus();
        			// 将编辑框的光标定位到首行
        			m_txtmult.setSelection(0);
        			ShowKeyboard(m_txtmult);
    			}
    			return;
    		}

    		// && binds tighter than ||, so the list panel opens when there are at least two texts
    		// and no bound image box, or when editmode has "list" anywhere.
    		if(box.txtlist.size() >= 2 && box.bindImageBox.length() == 0
    				|| box.editmode.indexOf("list") >= 0)
    		{
    			ShowPanel(pnl.TXTLIST);
    			
    			for(i = 0; i < m_txtlist.length; i ++)
    			{
    				m_txtlist[i].setText("");
    			}
					
    			// At most five texts fit the boxes. A text with a time tag is shown as
    			// "@tag@text", the form ReplaceTxtList parses back.
    			int m = box.txtlist.size() > m_txtlist.length ? m_txtlist.length : box.txtlist.size();
    			for(i = 0; i < m; i ++)
    			{
    				if(box.txtlist.get(i).timeTag.length() > 0)
    					m_txtlist[i].setText(String.format("@%s@%s", box.txtlist.get(i).timeTag, box.txtlist.get(i).txt));
    				else
    					m_txtlist[i].setText(box.txtlist.get(i).txt);
    			}
    			m_txtlist[0].requestFocus();
    			ShowKeyboard(m_txtlist[0]);
    		}
    		else if(box.txtlist.size() == 1 || box.bindImageBox.length() > 0)
    		{
    			// One text, or a text bound to an image, uses the single-line panel.
    			String stxt = box.getCurSrc().txt;
    			
    			if(stxt.equals(INIT_TXT))
    				stxt = "";
    			
				editText1.setText(stxt);
    			RefreshTip();
				ShowPanel(pnl.TXT);
    			
    			editText1.requestFocus();
    			editText1.setSelection(stxt.length());
    			// 显示字体大小
    			txtFontSize.setTag(1);
    			txtFontSize.setText(Integer.toString((int)box.fontsize));
    			ShowKeyboard(editText1);
    		}
    	}
    	else if(obj.objtype.equals("McInfoBox"))
    	{
    		// 对日期时间特殊处理下
    		final Mcv.McvTextBox box = (Mcv.McvTextBox)obj;
    		if(box.getCurSrc() == null)
    			return;
    		if(box.editmode.indexOf("disable") >= 0) {
    			mcv.Resume();
    			return;
    		}

    		m_textbox = box;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		String stxt = "";
    		
    		// Countdown and count-up boxes edit only the date: the first ten characters of
    		// infopara1 go into the input panel with codes 101 and 102, and onInputEnd adds the
    		// time back.
    		if(box.infotype.equals("countdown"))
			{
				// 倒计时信息框的参数 infopara1 记录倒计时的日期
				stxt = box.infopara1;
				stxt = stxt.substring(0, 10);
				
				showInputBox(stxt, Global.ss(R.string.qsrjzrq), 101, true);
			}
			else if(box.infotype.equals("countup"))
			{
				stxt = box.infopara1;
				stxt = stxt.substring(0, 10);
				
				showInputBox(stxt, Global.ss(R.string.qsrqsrq), 102, true);
			}
			else
			{
				// Other info boxes, such as clocks, go straight to the style dialog.
				doSetTxtStyle(m_textbox);
				mcv.Resume();
			}
			return;
    	}
    	else if(obj.objtype.equals("McImageBox"))
    	{
    		final Mcv.McvImageBox box = (Mcv.McvImageBox)obj;
			if(!Global.m_IsEditAll)
			{
				// In the simple mode an image box must contain "enable" in its editmode to be
				// edited.
				if(obj.editmode.indexOf("enable") < 0) {
					mcv.Resume();
					return;
				}
			}
			
    		boolean old = m_IsInImg2;

    		m_imgbox = box;
    		m_noticebox = null;
    		m_videobox = null;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		
    		// Boxes with "list," edit a picture list in the IMG2 panel. Bound text boxes turn on
    		// m_IsInImg2, which makes HidePanel return to this panel instead of closing it.
    		if(box.IsEdit("list,"))
    		{
    			RefreshImgNo();
    			
    			String stip = Global.ss(R.string.ktjdztllxs);
    			if(box.bindTextBox.size() > 0)
    			{
    				stip += Global.ss(R.string.mztdngwzsm);
    				m_IsInImg2 = true;
    			}
    			
    			m_textRem1.setText(stip);
    			
    			if(!m_IsShowTip1)
    			{
    				m_IsShowTip1 = true;
    				ps(Global.ss(R.string.aztphdkqh));
    			}
    			ShowPanel(pnl.IMG2);
    		}
    		else
    			ShowPanel(pnl.IMG1);
    	}
    	else if(obj.objtype.equals("McNoticeBox"))
    	{
    		// 滚动字幕
    		final Mcv.McvNoticeBox box = (Mcv.McvNoticeBox)obj;
    		m_noticebox = box;
    		m_imgbox = null;
    		m_videobox = null;
    		m_IsInImg2 = false;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		// ShowPanel(NOTE) stops the notice box animating, so the shown item stays put while
    		// editing.
    		ShowPanel(pnl.NOTE);
    		
    		RefreshNoticeNo();
    	}
    	else if(obj.objtype.equals("McVideoBox"))
    	{
    		m_videobox = (Mcv.McvVideoBox)obj;
    		m_imgbox = null;
    		m_noticebox = null;
    		m_IsInImg2 = false;
    		mcv.setSelectObj(obj);
    		mcv.Refresh();
    		ShowPanel(pnl.VIDEO);
    		
    		RefreshVideoNo();
    	}
    	else
    		mcv.Resume();
	}

	void  OnBtnGroupClick(int nIndex)
    {
    	int i;
    	Button btn = btnlist.get(nIndex);
    	
    	TMbType tmp = null;
    	
    	for(i = 0; i < mbtypelist.size(); i ++)
        {
        	TMbType mb = mbtypelist.get(i);
    		// Buttons are matched to types through the btnindex that initBtnList assigned; a
    		// button with no type does nothing.
    		if(mb.btnindex == nIndex)
    		{
    			tmp = mb;
    			break;
    		}
        }
    	if(tmp == null)
    		return;
    	
    	// Action 2 opens the download screen; any other action fills the gallery with that
    	// category's templates.
    	if(tmp.action == 2)
    	{
    		// 显示下载界面
			showDownLoad();
    	}
    	else  // 进入指定方案界面
    	{
    		LoadMbDir(tmp.dir);
    		ShowPanel(pnl.MB);
    	}
    }
	
	void showDownLoad()
	{
		// Without Wi-Fi a notice is shown first, and the download screen opens only after the user
		// acknowledges it.
		if(!AppUtil.isWifiOk(this))
		{
			new AlertDialog.Builder(this)         
	        .setMessage(Global.ss(R.string.dqmywifiwxwxzshhfndll))   
	        .setPositiveButton(Global.ss(R.string.zhidaole), new DialogInterface.OnClickListener() {   
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
            		Intent intent = new Intent(EditActivity.this, DownloadActivity.class);
            		EditActivity.this.startActivity(intent);
	            }   
	        })    
	        .show();  
		}
		else
		{
    		startActivity(new Intent(this, DownloadActivity.class));
		}
	}
	
	void InitPanel_Size(int w, int h)
	{
		int mainCX1 = m_pnlEdit.getWidth();
		int mainCY1 = m_pnlEdit.getHeight();
		int mainCX = mainCX1;
		int mainCY = mainCY1;
		// A width of 0 means the panel has not been laid out yet, so nothing is sized.
		if(mainCX == 0)
			return;
		
		int x, y;
		int yOffset = -10;  // 显示区相对居中位置的纵向偏移
		int nEditPanelSize = 72;
		m_IsShowPanelBorder = false;
		if(!Global.m_IsEditAll)
		{
			m_IsShowPanelBorder = true;
			// The simple mode picks a fixed preview by available height: above 1100 it is
			// 768x1024, above 900 it is 600x800 with a thinner border, above 720 it is 480x640,
			// otherwise 384x512 with no border. A height of 1000 gives 600x800.
			if(mainCY > 1100)
			{
				w = 768;
    			yOffset = -32;
    			h = 1024;
			}
			else if(mainCY > 900)
			{
				w = 600;
    			h = 800;
    			yOffset = -16;
    			nEditPanelSize = 88;  // 将边框缩小
			}
			else if(mainCY > 720)
			{
				w = 480;
    			h = 640;
			}
			else
			{
				m_IsShowPanelBorder = false;
				w = 384;
				h = 512;
			}
		}
		
		// The selection border is 4 px here, replacing the 2 px set in OnCreate.
		int SelBorderWidth = 4;
		
		Mcv.setSelectBorderWidth(SelBorderWidth);
		
		m_showwidth = w;
		m_showheight = h;
		
		// 设置居中显示
		
		x = (mainCX - w) / 2;
		// Centred in the edit panel, then raised by yOffset only when the top margin is over 64
		// px.
		y = (mainCY - h) / 2;

		int right = x + w;
		int bottom = y + h;
		
		if(y > 64)
			y += yOffset;
		
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, x, y);
		m_panelMain.setLayoutParams(param);
		m_panelGlobal.setLayoutParams(param);
		
		if(m_btnNextPage != null)
		{
			param = (AbsoluteLayout.LayoutParams)m_btnNextPage.getLayoutParams();
			// The next-page button is pinned to the right edge.
			param.x = mainCX - m_btnNextPage.getWidth();
    		m_btnNextPage.setLayoutParams(param);
		}

		param = (AbsoluteLayout.LayoutParams)m_xpoint.getLayoutParams();
		// Page dots sit h*80/1024 below the preview, so an 800 px preview leaves 62 px.
		param.y = h * 80 / 1024 + bottom;
		m_xpoint.setLayoutParams(param);
		
		if(m_lblwarn != null)
		{
			// 在屏幕底部显示提示
			param = new AbsoluteLayout.LayoutParams(mainCX, 48, 0, mainCY - 60);
			m_lblwarn.setLayoutParams(param);
		}
		
		x = x - 12;
		y = y - 12;
		bottom += 26;

		// The border reaches 12 px out at left and top and 26 px below, and its width adds 128
		// minus nEditPanelSize on the right. With a 1080 px panel and a 600 px preview: x 240,
		// right 840, border x 228, width 652.
		param = new AbsoluteLayout.LayoutParams(right + (128 - nEditPanelSize) - x, bottom - y, x, y);
		
		m_pnlBorder.setVisibility(View.INVISIBLE);
		m_pnlBorder.setLayoutParams(param);
	}

    /**
     * Wires the edit area around the preview: background taps, the style buttons and a touch
     * handler for pinches and swipes outside the preview.
     */
    boolean InitPanel() {
        m_pnlEdit = this.findViewById(R.id.pnlEdit);

        m_pnlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside the preview drops the selection, unless an edit panel is open.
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
                final int idx = (Integer) v.getTag();
                Mcv.McvPage pageCur = mcv.GetCurPage();
                // A page built from a template lists the style indexes it may take, as "i;"
                // entries in frommb_copystyle. When the edited page's list lacks this index, the
                // user confirms first because the style replaces the page content; with "0;2;" and
                // idx 1 the dialog appears.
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

        // Handles gestures on the area around the preview. It returns false so clicks still reach
        // the listeners.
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
                long movetick = m_movetick;
                int mouseX0 = mouseX, mouseY0 = mouseY;
                float oldtouchlen = m_touchlen;// 上次交点距
                // 当前点
                mouseX = (int) ev.getX();
                mouseY = (int) ev.getY();
                m_movetick = new Date().getTime();
                float x2 = 0;
                float y2 = 0;
                // Two fingers give a span; fingers at (0,0) and (30,40) give 50, with X span 30
                // and Y span 40.
                if (cnt == 2) {
                    m_intouch2 = true;
                    // 双指放大缩小时，判断距离变化
                    x2 = ev.getX(1);
                    y2 = ev.getY(1);
                    m_touchlen = (float) Math.sqrt((x2 - mouseX) * (x2 - mouseX) + (y2 - mouseY)
                            * (y2 - mouseY));
                    m_touchlenX = Math.abs(x2 - mouseX);
                    m_touchlenY = Math.abs(y2 - mouseY);
                } else {
                    m_touchlen = -1;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        if (cnt == 1) {
                            m_isMoved = false;
                            // A fresh single-finger down ends any pinch. In the full mode it also
                            // clears the selection when no panel is open, and hides the
                            // multi-selection.
                            m_intouch2 = false;// 新的按下，所有触控都无效
                            downX = mouseX;
                            downY = mouseY;
                            downTick = new Date().getTime();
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
                        // Both old coordinates are 0 only before any earlier event, so the first
                        // move is skipped.
                        if (mouseX0 != 0 || mouseY0 != 0) {
                            if (cnt == 2) {
                                // 判断缩放
                                m_intouch2 = true;
                                // -1 means the last event had one finger, so there is no earlier
                                // span to compare.
                                if (oldtouchlen != -1) {// 新按下不知交点距有多少
                                    float len2 = m_touchlen - oldtouchlen;// 距离变化
                                    float lenX = m_touchlenX;
                                    float lenY = m_touchlenY;
                                    // Fingers closer than 10 px on both axes are ignored.
                                    if (lenX < 10 && lenY < 10) {
                                        break;// 距离太近，不处理
                                    }
                                    boolean isH = true, isV = true;
                                    // A span more than twice as wide as tall is horizontal only;
                                    // spans 100 and 40 turn off vertical. The reverse turns off
                                    // horizontal.
                                    if (lenX > lenY * 2) {
                                        isV = false;
                                    } else if (lenY > lenX * 2) {
                                        isH = false;
                                    }
                                    m_isMoved = true;

                                    if (Global.m_IsEditAll) {// 编辑状态
                                        // When the preview can zoom and a finger is on the
                                        // selected object, the object is resized; otherwise the
                                        // whole preview zooms and playback resumes.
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

                            if (cnt == 1 && !m_intouch2) {// 多指缩放时不应该移动
                                if (Global.m_IsEditAll) {
                                    onActionMove_Edit(mouseX0, mouseY0, mouseX, mouseY, m_movetick
                                            - movetick);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 抬起
                        // Ends a preview zoom and lets the player react once.
                        if (m_InMcvZoom) {
                            m_InMcvZoom = false;
                            if (mcv != null) {
                                mcv.onZoomed();
                            }
                        }
                        // Only a one-finger lift that did not follow a pinch counts as a swipe or
                        // tap; it also ends any corner drag.
                        if (cnt == 1 && !m_intouch2) {// 多指缩放时不应该移动
                            m_resizestate = 0;
                            long ticks = new Date().getTime() - downTick;
                            onActionUP_Edit(downX, downY, mouseX, mouseY, ticks);
                        }
                        m_intouch2 = false;// 放完手后，不再影响
                        break;
                }
                return false;
            }

        });

        return true;
    }

    /**
     * Looks up where the library keeps imgFile for the work folder mcvdir. If the bitmap pool
     * holds an image for that path, it is written there. The path is returned either way.
     */
    String redirImg(final String imgFile, String mcvdir) {
        String dest = McFileUtils.getMediaFile(imgFile, mcvdir);
        Bitmap bmp = Mcv.getBmpPool().GetBmp(dest);// 如果有pool，从pool存一次
        if (bmp != null) {
            BmpUtils.saveBitmap(bmp, dest);
        }
        return dest;
    }

    /**
     * Writes icon.jpg in the work folder, scaled by the picture size. Over 1600x1200 it is an
     * eighth, over 1024x600 a quarter, over 256 a half. 1920x1080 gives 240x135 and 1024x768 gives
     * 256x192.
     */
    void saveShot() {
        if (mcv != null) {
            String dest = this.usermcvdir + "/icon.jpg";
            int w = mcv.ScreenWidth;
            int h = mcv.ScreenHeight;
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
            // Opens the input panel with code 105, which saves into a new folder under the typed
            // name.
            showInputBox(name, Global.ss(R.string.gjmqgmz), 105);
        }
    }

    void doSave() {
        doSave(true);
    }

    void doSave(boolean toUpload) {
        if (mcv != null) {
            // Playback pauses so nothing changes while the pages are written.
            mcv.Pause();
        }
        Mcv mcvSave = SaveMcv();
        if (mcvSave == null) {
            return;
        }
        // In the full mode the saved size becomes the standard size for the upload screen.
        if (Global.m_IsEditAll) {
            UploadActivity.MCV_STDWIDTH = mcv.ScreenWidth;
            UploadActivity.MCV_STDHEIGHT = mcv.ScreenHeight;
        }
        if (toUpload) {
            Intent it = new Intent(this, UploadActivity.class);

            String mcvDir = usermcvdir;
            // An empty work folder means nothing was saved, so the upload screen is not opened.
            if (mcvDir.length() == 0) {
                return;
            }

            // The upload screen gets a message with the page count only for works with more than
            // one page.
            String mess = mcvSave.PageList.size() > 1 ? String.format(
                    Global.ss(R.string.ndjmydynrtmjllbc), mcvSave.PageList.size()) : "";
            it.putExtra("mcv", mcvDir);
            it.putExtra("name", mcv.Name);
            it.putExtra("mess", mess);

            this.startActivity(it);
            // On return, onResume reloads or restarts the preview.
            isNeedRestart = 2;
        }
    }

    /**
     * 根据设定，保存模板
     */
    Mcv SaveMcv() {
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
        // Names are cut to 40 characters; a 45-character name keeps its first 40.
        if (mcv.Name.length() > 40) {
            mcv.Name = mcv.Name.substring(0, 40);
        }
        Mcv.TPlayParam params = Mcv.getParams();
        // The copy uses the player's shared parameters with the work folder as its base, so
        // relative media paths resolve there.
        mcv.SetParams(params.mainContext, params.mcsvr, params.mainLayout, params.globalLayout, usermcvdir,
                params.fontDir, 0, params.mcnetMgr);

        mcv.PageList = new ArrayList<Mcv.McvPage>();

        int n = 0;
        for (int i = 0; i < mcvlist.size(); i++) {
            Mcv mcv1 = mcvlist.get(i);
            if (mcv1.PageList.size() == 0) {
                // A project with no pages adds nothing.
                continue;// 没有页面的模板不保存
            }
            for (int j = 0; j < mcv1.PageList.size(); j++) {
                Mcv.McvPage page = mcv1.PageList.get(j);
                // The number runs across projects, so projects with 2 and 3 pages give Page1 to
                // Page5.
                page.Name = String.format("Page%d", ++n);
                for (int k = 0; k < page.objlist.size(); k++) {
                    if (page.objlist.get(k).objtype.equals("McTextBox")) {
                        Mcv.McvTextBox tb = (Mcv.McvTextBox) page.objlist.get(k);
                        // Sideways-moving text in draw mode 0 narrower than 4096 is saved as
                        // images: each text image outside the work folder gets a new t_N.dat name
                        // there, then the box switches to draw mode 1 and redraws.
                        if (tb.IsAniMoveX() && tb.drawmode == 0 && tb.getMaxTextWidth() < 4096) {
                            for (int t = 0; t < tb.txtlist.size(); t++) {
                                Mcv.McvSrcText txt = tb.txtlist.get(t);
                                if (!txt.img.startsWith(mcvdir)) {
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

                    if (obj.getSrcCount() == 0) {
                        // A clock has no sources, so its four face images are written into the
                        // work folder one by one.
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
                            // Sources with sub-items, such as notices with several pictures, move
                            // each sub-image; other sources move their single file.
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

                        // Animation frames are moved too, so every file the saved XML names is
                        // under the work folder.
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

        if (!mcv.Save(usermcvdir + "mcv.xml", true)) {
            return null;
        }
        m_hasSaved = true;
        // After a save the page no longer counts as edited, so changing its template asks no
        // question.
        setCurPageEdit(false);
        return mcv;
    }

    /**
     * 重置上次的模板记录
     */
    void readParam() {
        m_lastmb = "";
    }

    // 刷新页码指示点
    void RefreshPoint() {
        // Total pages of every project gives the dot count; getcurPageNo gives the position.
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

    /**
     * Rebuilds the style list of a template folder. It takes files whose names end in "mcv.xml",
     * other than the folder's own mcv.xml, stops after five, sorts them, and puts the folder's own
     * mcv.xml first. A folder with mcv.xml, 1mcv.xml and 2mcv.xml gives those three in that order.
     * With one style or none the style panel is hidden.
     */
    private void RefreshStyle(String dirStyle) {
        m_lastStyleDir = dirStyle;
        m_stylelist.clear();
        File f = new File(dirStyle);

        if (!f.exists() || f.listFiles() == null) {
            m_pnlstyle.setVisibility(View.GONE);
            return;
        }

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
     * Exact path match against the style list, or -1.
     */
    int FindMcvStyle(String mdlName) {
        for (int i = 0; i < m_stylelist.size(); i++) {
            if (m_stylelist.get(i).equals(mdlName)) {
                return i;
            }
        }
        return -1;
    }

    void selectRadio(int pos) {
        if (pos < 0 || pos >= m_radiolist.length) {
            return;
        }
        // The selected button gets the hot icon and the others the disabled icon, sized to 90% of
        // the first button's height; a 60 px button gets 54 px icons.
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

    /**
     * 更新用户正在操作的mcvlist用户模板
     */
    void UpdateUserMcv() {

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
        if (!mdr.equals(m_lastStyleDir)) {
            m_lastStyleDir = mdr;
            RefreshStyle(mdr);
        }

        m_mcvStyleIndex = FindMcvStyle(mcv.getMcvXml());
        if (m_mcvStyleIndex < 0 || m_stylelist.size() <= 1) {
            m_pnlstyle.setVisibility(View.INVISIBLE);
        } else {
            m_pnlstyle.setVisibility(View.VISIBLE);
            selectRadio(m_mcvStyleIndex);
        }
        m_textMcvRem.setText(mcv.rem);

    }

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

	// region Android
	// region timer

	public void InitTimer() {
		/* 定时向主线程发送消息，由onTimer处理 */
		mainHandler = new MainHandler();
		// The tick starts after 500 ms and repeats every 100 ms, on the Timer thread, which is why
		// it only posts message 2001.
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

	/**
	 * Posts message 101 so a toast can be shown from any thread.
	 */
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
			m_refreshCoverState = 0;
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

		// After a tap (m_IsClickToKeyBoard) the flag is consumed once, and a field that already
		// has text gets no keyboard, so tapping to select doesn't cover the screen.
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
		// Hides only when the input method is active for this window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			m_IsShowKeyBoard = false;
		}
	}

	// endregion

	// region 其它功能

	void StopCurMcv() {// 停止当前mcv
		if (mcv == null)
			return;
		boolean isrelease = true;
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
		// Loads the pages of a template into the current project from its current page on,
		// replacing pages as needed and appending the rest. With 3 pages, current page 1 and a
		// 2-page template, pages 1 and 2 are replaced. The page then counts as unedited, and pages
		// of a project under "mb" record the template.
		if (mcv == null)
			return false;

		String dir = McFileUtils.unpather(McFileUtils.GetFilePath(mcvpath));
		int pageno = mcv.CurPageNo;
		mcv.Stop();
		m_curmbdir = dir;
		m_curmbxml = mcvpath;
		m_curmbrem = "";
		AddPageFromMcv(mcv, mcvpath, pageno, 0, 0);
		m_IsChangedMcv = false;
		setCurPageEdit(false);
		mcv.Start();
		// -1 means no current page, so playback restarts from the start.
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

	/**
	 * Plays a template directly as the current project. It refuses while m_McvWidth is 0, which
	 * happens until RefreshShowArea has run. Untimed pages get 15 seconds, the picture is resized
	 * to the preview, and template pages record their source and style list before UpdateUserMcv
	 * stores the project.
	 */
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
			for (int i = 0; i < mcv.PageList.size(); i++) {
				if (mcv.PageList.get(i).PlayTimeMode == Mcv.TPlayTimeMode.pmNormal) {
					mcv.PageList.get(i).PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
					mcv.PageList.get(i).playtime = 15;
				}
			}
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
		// The music box is shared by all projects, so it is created only once.
		if (Mcv.getMusicBox() == null)
			mcv.initMusicBox();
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
		// When a ready Mcv object is passed, the name label is emptied; when loading from a file,
		// it shows the project's name.
		if (_mcv != null) {// 当在修改已存在的桌面效果时
			if (m_textMcvName != null)
				m_textMcvName.setText("");
		} else {
			if (m_textMcvName != null)
				m_textMcvName.setText(mcv.getName());
		}

		mcv.Start();
		// Projects with a top layer need their drawing order rebuilt after start.
		if (mcv.IsHasTopLayer())
			mcv.setNeedRefreshOrder();
		UpdateUserMcv();
		RefreshPoint();
		return true;
	}

	/**获取缺省的编辑界面底部高度*/
	int getEditBottomH(){
		// Bottom strip height, 60 px on a 1080 px wide screen and 40 px on 720.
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

		if ((float) w / h > (float) showareawidth / maxshowheight) {
			// On a 1080 px screen the width is fixed at 1024 and on a 720 px screen at 704, then
			// 64 px is taken off. A 1920x1080 project on 1080 px shows at 960x540, scale 0.5, with
			// no zoom range.
			m_showwidth = showareawidth - 32;
			if (m_screenwidth == 1080)
				m_showwidth = 1024;
			if (m_screenwidth == 720)
				m_showwidth = 640+64;
			m_showwidth -= 64;
			m_showheight = h * m_showwidth / w;
			m_maxscalex = m_minscalex = (float) m_showwidth / w;
			m_maxscaley = m_minscaley = (float) m_showheight / h;
			// Very flat pictures are shown larger when zoomed. For 1024x64 on 1080 px: 960x60 is
			// under 360, 16 rows would make 16384 px, over 4096, so the factor is
			// (int)sqrt(2097152 / 65536) = 5, giving a maximum of 5120x320 and a zoom range from
			// 0.9375 to 5.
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

				// The zoomed size may not exceed the maximum texture size (8192 from
				// getMaxTextureSize) on either side.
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
			// Very tall pictures are treated the same way by columns. For 64x512 in a 1080 px
			// area: 128 px wide is under half, 17 columns would be 8704 tall, so the factor is
			// sqrt(2097152 / 32768) = 8, giving 512x4096 and a range from 2 to 8.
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

				// At least 256/1080 of the area width stays free beside a zoomed tall picture.
				if ((showareawidth - m_showwidth) < 256 * showareawidth / 1080) {
					m_showwidth = (showareawidth -256* showareawidth / 1080);
					m_showheight = h * m_showwidth / w;
				}

				m_maxscalex = (float) m_showwidth / w;
				m_maxscaley = (float) m_showheight / h;
			}
		}
		m_showwidth *= m_showScale;
		m_showheight *= m_showScale;

		ChangeMainLayout(m_showwidth, m_showheight);
	}

	/**
	 * Centres the preview horizontally and raises it by the bottom strip height. A 960x540 preview
	 * in a 1080x1600 area with a 60 px strip lands at 60, 470. It returns early when the size is
	 * unchanged, so a pure position change is not applied. The grey border sits 2 px outside, and
	 * the dots are placed h*80/1024 below.
	 */
	void ChangeMainLayout(int showwidth, int showheight) {
		// 居中，并向上留出底部高度
		int showareawidth = m_pnlEdit.getWidth();
		int showareaheight = m_pnlEdit.getHeight();
		int bottomH=getEditBottomH();
		int aleft =(showareawidth - showwidth) / 2;
		int atop = (showareaheight - showheight) / 2 - bottomH;
		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) m_panelMain.getLayoutParams();
		if ((param.width == showwidth) & (param.height == showheight))
			return;
		param.x=aleft;
		param.y=atop;
		param.width = showwidth;
		param.height = showheight;
		m_panelMain.setLayoutParams(param);
		// The scroll is reset because a new size makes an earlier pan position meaningless.
		m_panelMain.scrollTo(0, 0);
		m_panelGlobal.setLayoutParams(param);

		param = new AbsoluteLayout.LayoutParams(showwidth + 4, showheight + 4, aleft - 2, atop - 2);
		m_pnlBorder.setBackgroundColor(Color.rgb(192, 192, 192));
		m_pnlBorder.setLayoutParams(param);
		m_pnlBorder.setVisibility(View.VISIBLE);

		// 设置Point
		AbsoluteLayout.LayoutParams paramp = (AbsoluteLayout.LayoutParams) m_xpoint.getLayoutParams();
		paramp.y = atop+ showheight + showheight * 80 / 1024;
		m_xpoint.setLayoutParams(paramp);
		sa.ps("d9:pm xy=%d,%d", paramp.x, paramp.y);
	}

	/**设置预览效果，可动态切换效果*/
	boolean ShowMcvStyle(int index) {
		// Rejects indexes outside the style list before applying.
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
			if (o.group.tag == 0) {
				int l = txt.length();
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

	/**
	 * Page-level flag that asks OnSelectMb and the style buttons to confirm before a template
	 * replaces the page.
	 */
	void setCurPageEdit(boolean edit) {
		if (mcv != null && mcv.GetCurPage() != null)
			mcv.GetCurPage().hasEdit = edit;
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
		Mcv.setMaxtxtno(m_maxtxtno);
		for (int i = 0; i < lines.length; i++) {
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
		// The text counter is taken back after AddTxt may have used it, and the whole project
		// restarts to show the grid.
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
		for (int i = 0; i < m_txtlist.length; i++)
			if(m_txtlist[i].getText().length()>0)
				lines.add(m_txtlist[i].getText().toString());

		for (int i = 0; i < o.txtlist.size(); i++) {
			String f = o.txtlist.get(i).img;
			if (f.startsWith(usermcvdir))
				Mcv.getBmpPool().DelBmp(f);
		}
		o.ClearTxt();
		Mcv.setMaxtxtno(m_maxtxtno);
		boolean bdrawmode = false;
		for (int i = 0; i < lines.size(); i++) {
			String txt = lines.get(i);
			// If any line starts with "@tag@" and the tag is valid, the box switches to draw mode
			// 0 before the texts are added.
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
			// A line "@T@Hello" with a valid tag T keeps "Hello" with timeTag T; a line longer
			// than 3 characters with an invalid tag keeps its full text and no tag.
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
//endregion

    boolean CheckClickError() {
        // Accepts a click only when 800 ms have passed since the last accepted one. HidePanel
        // shares the timestamp, so a HidePanel call within 800 ms of an accepted title click
        // returns early after re-showing video.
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
                // In the full mode an unnamed work first asks for a name (code 103), and
                // onInputEnd saves after the name is typed.
                if(!CheckMcvName())
                    return;
                doSave();
            }
        });

        m_panelMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks carry no position, so the coordinates stored by the touch listener below
                // are used.
                OnClickMcv(m_mouseX, m_mouseY);
            }
        });

        // Turns touches on the preview into selection, corner resizing, object or group drags,
        // pinches and swipes. It returns false so the click listener above still fires.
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
                    m_touchlen = (float) Math.sqrt((x2 - m_mouseX) * (x2 - m_mouseX) + (y2 - m_mouseY) * (y2 - m_mouseY));
                    m_touchlenX = Math.abs(x2 - m_mouseX);
                    m_touchlenY = Math.abs(y2 - m_mouseY);
                }
                else {
                    // With one finger the old span is forgotten too, so a second finger must move
                    // once before a pinch changes anything.
                    m_touchlen = -1;
                    oldtoulen = -1;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Every down resets the move accumulators and the drag flag.
                        m_ddx = 0;
                        m_ddy = 0;
                        m_isMoved = false;
                        if (count == 1) {
                            m_intouch2 = false;
                            m_downX = m_mouseX;
                            m_downY = m_mouseY;
                            m_downTick = new Date().getTime();
                            // With nothing selected, the object under the finger is picked at
                            // once.
                            if(m_curObj == null)
                            {
                                onClickMcvDown(m_mouseX,m_mouseY);
                            }
                            // A down near a corner of the selected object starts a corner drag
                            // instead of a move.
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
                        // A lift without a drag goes to the swipe check. A quick flick that ends
                        // within 100 ms of the down never sets m_isMoved, so it reaches onActionUP
                        // as a swipe.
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

                                    // Fingers closer than 10 px on both axes end handling of this
                                    // event.
                                    if (m_touchlenX < 10f && m_touchlenY < 10f) {
                                        return false;
                                    }
                                    // A span more than twice as wide as tall zooms in X and the
                                    // reverse in Y; a diagonal pinch is treated as X, so
                                    // onActionZoom never gets both flags from here.
                                    if (m_touchlenX > m_touchlenY * 2) {
                                        bIsX = true;
                                    } else if (m_touchlenY > m_touchlenX * 2) {
                                        bIsY = true;
                                    } else {
                                        bIsX = true;
                                    }

                                    m_isMoved = true;
                                    m_iszoom = true;
                                    onActionZoom(dlen, m_movetick - oldtick, bIsX, bIsY);
                                }
                            }
                            if (count == 1 && m_intouch2 == false) {
                                // A corner drag follows the finger with no delay or threshold.
                                if (m_resizestate != 0) {
                                    m_isMoved = true;
                                    onActionMove(oldMouseX, oldMouseY, m_mouseX, m_mouseY, m_movetick - oldtick);
                                } else {
                                    long dooldtime = new Date().getTime() - m_downTick;
                                    // Moves in the first 100 ms are ignored. After that every move
                                    // is passed on; going more than 6 px from the down point only
                                    // marks it as a drag (so no click follows) and, in the full
                                    // mode with no panel open, reselects the object under the
                                    // finger.
                                    if (dooldtime > 100) {
                                        int dx = m_mouseX - m_downX;
                                        int dy = m_mouseY - m_downY;
                                        if (dx > 6 || dx < -6 || dy > 6 || dy < -6) {
                                            // 单点移动
                                            // 如果当前看不到，点一下可以选中
                                            if(!m_isMoved && !m_iszoom && !isMcvZoom() && !m_inMultSel && Global.m_IsEditAll && m_curPanel == pnl.NULL)
                                            {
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
                    // The move case falls through to default, which does nothing.
                    default:
                        break;
                }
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

    /**
     * Decides what a quick touch on the area around the preview does. Touches longer than 300 ms
     * do nothing, and a touch starting inside the open panel keeps it open. Any other touch closes
     * editing, and a mostly horizontal swipe of 60 px or more turns the page: down at (500,800)
     * and up at (380,820) in 200 ms is a left swipe, so the next page shows.
     */
    void onActionUP_Edit(int mouseDownX, int mouseDownY, int x, int y, long dTime) {
        int deltaX = x - mouseDownX;
        int deltaY = y - mouseDownY;
        int zx = Math.abs(deltaX);
        int zy = Math.abs(deltaY);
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
        doExitEdit();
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
            // Each pixel of span change moves the zoom position by 0.002; a 50 px spread adds 0.1.
            testzoom(dlen * 0.002f);
            return;
        }
        return;
    }

    /**
     * Resizes on a pinch. With no selection on a zoomable preview the view zooms. An image box
     * marked "resize" scales its picture instead. Otherwise, in the full mode, the selected object
     * grows around its centre m_x0, m_y0.
     */
    void onActionZoom(float dlen, long dTime, boolean bIsX, boolean bIsY) {
        if (m_curObj == null && isMcvZoom()) {
            onActionZoom_Edit(dlen, dTime, bIsX, bIsY);
            return;
        }
        if (m_imgbox != null) {
            // A spread of 100 px scales the image by 1.0.
            if (m_imgbox.editmode.indexOf("resize") >= 0) {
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
                // With both axes the longer side grows by the span change and the other side keeps
                // the ratio: a 200x100 box with a 20 px change becomes 240x120.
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

                // At least 16 units each way, and the box may not pass the right or bottom edge.
                if (w1 < 16)
                    w1 = 16;
                if (h1 < 16)
                    h1 = 16;
                if (o.left + w1 >= mcv.ScreenWidth)
                    w1 = mcv.ScreenWidth - o.left;
                if (o.top + h1 >= mcv.ScreenHeight)
                    h1 = mcv.ScreenHeight - o.top;

                // The box is placed around the captured centre, with left and top kept at 0 or
                // more.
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

    /**
     * On a zoomable preview a drag pans the picture through testmove.
     */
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

    /**
     * Handles a drag step. In order: pan a zoomed preview with no selection, drag a corner, pan an
     * image marked "resize" at half speed, move the multi-selection as a group, or move the
     * selected object. Screen deltas are turned into mcv units by dividing by the scale.
     */
    void onActionMove(int downX, int downY, int x, int y, long dTime) {
        if (m_curObj == null && isMcvZoom()) {
            onActionMove_Edit(downX, downY, x, y, dTime);
            return;
        }

        int deltaX = x - downX;
        int deltaY = y - downY;
        int zx = Math.abs(deltaX);
        int zy = Math.abs(deltaY);

        // A corner drag first offers the change to the object's onSize; if that returns false, the
        // corner moves with at least 8 units kept and the box clamped to the screen. At scale 0.5,
        // 10 px right and 5 px down on corner 4 add 20 and 10 units to right and bottom.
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
                            right = left + 8;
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
                        if (bottom < top + 8)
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
            if (m_imgbox.editmode.indexOf("resize") >= 0) {
                m_imgbox.moveImage(deltaX * 0.5f, deltaY * 0.5f);
                mcv.Refresh();
                return;
            }
        }
        if (!Global.m_IsEditAll)
            return;

        // With nothing selected, the object at the current position is picked now, covering a
        // press that waits before moving.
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

            // The first pass only checks: if any selected object would leave the screen, no object
            // moves, so the group keeps its shape at the edges.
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

            // The object may handle its own move through onMove; if not, it is moved and clamped
            // inside the screen.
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


    /**
     * After a resize, a multi-line text box rebuilds its list from its current text so it is laid
     * out again at the new size.
     */
    void onActionZoomEnd() {
        if (m_curObj == null)
            return;

        if (m_curObj.objtype.equals("McTextBox")) {
            Mcv.McvTextBox o = (Mcv.McvTextBox) m_curObj;
            if (o != null && o.editmode.indexOf("multline") >= 0) {
                ReplaceTextMult(o.getTxt());
            }
        }
    }

	/**
	 * Swipes on the preview flip through the current box's items. Only lifts within 600 ms and at
	 * least 30 px count; left or up goes to the next image, notice item or video, right or down to
	 * the previous. dx -80, dy 10 in 300 ms is a left swipe.
	 */
	void onActionUP(int x0, int y0, int x, int y, long td) {
		int dirx = x - x0;
		int diry = y - y0;
		int dx = Math.abs(dirx);
		int dy = Math.abs(diry);
		if (td > 600) {
			return;
		}
		if ((dx < 30) && (dy < 30)) {
			return;
		}
		int dir = 0; // 1:left,2:right,3:up,4:down
		if (dx > 2 * dy) { // x
			if (dirx < 0) {
				dir = 1;
			} else {
				dir = 2;
			}
		} else if (dy > 2 * dx) { // y
			if (diry < 0) {
				dir = 3;
			} else {
				dir = 4;
			}
		}

		if (dir == 1 || dir == 3) { // left,up
			if (m_IsInImg2) {
				DoNextImg();
			} else {
				if (m_curObj == m_noticebox) {
					DoNextNotice(true);
				} else if (m_curObj == m_videobox) {
					DoNextVideo();
				}
			}
		}

		if (dir == 2 || dir == 4) { // right,down
			if (m_IsInImg2) {
				DoPrevImg();
			} else {
				if (m_curObj == m_noticebox) {
					DoPrevNotice(true);
				} else if (m_curObj == m_videobox) {
					DoPrevVideo();
				}
			}
		}
	}

	/**
	 * Shows one tool bar in the full mode. HidePnlTool runs first, which also closes any edit
	 * panel. The page tool clears the selection, and the align tool starts multi-selection.
	 */
	void ShowPnlTool(View pnl) {
		if (!Global.m_IsEditAll) {
			return;
		}
		HidePnlTool();
		if ((pnl != m_pnltool) && (m_pnltool.getVisibility() == View.VISIBLE)) {
			m_pnltool.setVisibility(View.GONE);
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

	void HidePnlTool() {
		HideAll();
	}

	/**
	 * Closes edit panels, keeping the selection once when m_IsKeepSelObj is set. Otherwise the
	 * simple mode drops the selection and the full mode keeps it. Then the tool bars return to the
	 * main one.
	 */
	void HideAll() {
		if (m_IsKeepSelObj) {
			m_IsKeepSelObj = false;
			HidePanel(false);
		} else {
			HidePanel(Global.m_IsEditAll ? false : true);
		}
		HidePnlTool1();
	}

	void HidePnlTool1() {
		if (!Global.m_IsEditAll) {
			return;
		}
		if (m_curtool == null) {
			return;
		}
		// Leaving the align tool ends multi-selection and clears every mark.
		if (m_curtool == m_pnlalign) {
			m_inMultSel = false;
			HideSelObjMult();
		}
		m_curtool.setVisibility(View.GONE);
		m_curtool = m_pnltool;
		m_curtool.setVisibility(View.VISIBLE);
	}

	/**
	 * Wires the full-mode tool bars. Each action returns when nothing is selected and redraws by
	 * hand when playback is paused.
	 */
	void InitTool() {
		m_pnllayout = findViewById(R.id.pnl_layout1);
		m_pnllayout.setVisibility(View.GONE);
		m_pnlalign = findViewById(R.id.pnl_align);
		m_pnlalign.setVisibility(View.GONE);
		m_pnlpage = findViewById(R.id.pnl_page);
		m_pnlpage.setVisibility(View.GONE);
		findViewById(R.id.btnAddObj).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showAddObj();
					}
				});
		findViewById(R.id.btnAlign).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPnlTool(m_pnlalign);
			}
		});
		findViewById(R.id.btnPage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPnlTool(m_pnlpage);
			}
		});
		findViewById(R.id.btnClosePage).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOther();
			}
		});
		findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showReset();
			}
		});
		findViewById(R.id.btnCloseLayout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnCenterX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				// Centres the object horizontally at its current top.
				m_curObj.Resize((mcv.ScreenWidth - m_curObj.width) / 2, m_curObj.top, m_curObj.width, m_curObj.height);
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnFullX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				m_curObj.Resize(0, m_curObj.top, mcv.ScreenWidth, m_curObj.height);
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
				onActionZoomEnd();
			}
		});
		findViewById(R.id.btnFullXY).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				// Fills the whole screen; an image box restarts so its picture is laid out for the
				// new size.
				m_curObj.Resize(0, 0, mcv.ScreenWidth, mcv.ScreenHeight);
				if (m_curObj.objtype.equals("McImageBox")) {
					m_curObj.Start(0L);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
				onActionZoomEnd();
			}
		});
		findViewById(R.id.btnBoxSize).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				showBoxSize();
			}
		});

		findViewById(R.id.btnFrontObj).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (m_curObj == null) {
							return;
						}
						mcv.GetCurPage().bringFront(m_curObj);
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		findViewById(R.id.btnBackObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				mcv.GetCurPage().sendBack(m_curObj);
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		// Deletes only after confirmation, then closes panels and tool bars.
		findViewById(R.id.btnDelObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				new AlertDialog.Builder(EditActivity.this)
						.setMessage(Global.ss(R.string.scdqxzddx))
						.setPositiveButton(Global.ss(R.string.queren),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mcv.GetCurPage().DelObj(m_curObj);
										HideAll();
										if (mcv.IsPause()) {
											mcv.Refresh();
										}
									}
								})
						.setNegativeButton(Global.ss(R.string.quxiao),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		findViewById(R.id.btnEditObj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_curObj == null) {
					return;
				}
				doEditObj(m_curObj);
			}
		});
		findViewById(R.id.btnCloseAlign).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						HidePnlTool();
					}
				});
		findViewById(R.id.btnAlignLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int n = mcv.GetCurPage().m_selobjlist.size();
				if (n == 0) {
					return;
				}
				// One selected object moves to x 0; several align to the leftmost, so lefts 40, 10
				// and 70 all become 10.
				Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
				if (n == 1) {
					o0.Resize(0, o0.top, o0.width, o0.height);
					if (mcv.IsPause()) {
						mcv.Refresh();
					}
					return;
				}
				int left0 = o0.left;
				for (int i = 1; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					if (o.left < left0) {
						left0 = o.left;
					}
				}
				for (int i = 0; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					o.Resize(left0, o.top, o.width, o.height);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnAlignCenter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int n = mcv.GetCurPage().m_selobjlist.size();
						if (n == 0) {
							return;
						}
						Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
						// Every selected object is centred on the screen's middle, one or many.
						int centerx = mcv.ScreenWidth / 2;
						if (n == 1) {
							o0.Resize(centerx - o0.width / 2, o0.top, o0.width, o0.height);
							if (mcv.IsPause()) {
								mcv.Refresh();
							}
							return;
						}
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							o.Resize(centerx - o.width / 2, o.top,
									o.width, o.height);
						}
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		findViewById(R.id.btnAlignRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int n = mcv.GetCurPage().m_selobjlist.size();
				if (n == 0) {
					return;
				}
				int w = mcv.ScreenWidth;
				Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
				if (n == 1) {
					o0.Resize(w - o0.width, o0.top, o0.width, o0.height);
					if (mcv.IsPause()) {
						mcv.Refresh();
					}
					return;
				}
				// Several objects align their right edges to the rightmost edge among them.
				int right0 = o0.left + o0.width;
				for (int i = 1; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					int right = o.left + o.width;
					if (right > right0) {
						right0 = right;
					}
				}
				for (int i = 0; i < n; i++) {
					Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
					o.Resize(right0 - o.width, o.top, o.width, o.height);
				}
				if (mcv.IsPause()) {
					mcv.Refresh();
				}
			}
		});
		findViewById(R.id.btnAlignWidth).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int n = mcv.GetCurPage().m_selobjlist.size();
						if (n == 0) {
							return;
						}
						Mcv.McvObj o0 = mcv.GetCurPage().m_selobjlist.get(0);
						if (n == 1) {
							return;
						}
						// Every selected object takes the widest width; one that would then pass
						// the right edge shifts left, so a 160-wide box at left 80 on a 200 screen
						// moves to 40.
						int w0 = o0.width;
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							if (o.width > w0) {
								w0 = o.width;
							}
						}
						for (int i = 0; i < n; i++) {
							Mcv.McvObj o = mcv.GetCurPage().m_selobjlist.get(i);
							if (o.left + w0 > mcv.ScreenWidth) {
								o.Resize(mcv.ScreenWidth - w0, o.top, w0, o.height);
							} else {
								o.Resize(o.left, o.top, w0, o.height);
							}
						}
						if (mcv.IsPause()) {
							mcv.Refresh();
						}
					}
				});
		Button b = (Button) findViewById(R.id.btnMb);
		// The template button shows only when templates are available.
		if (Global.IsMbOk()) {
			b.setVisibility(View.VISIBLE);
		} else {
			b.setVisibility(View.GONE);
		}
	}

	void HideSelObjMult() {
		HideSelectObj();
		if (mcv != null) {
			mcv.HideSelObjAll();
		}
	}

	/**
	 * Shows the add-object dialog for the current page. The add-background button appears only on
	 * an empty page, and the background colour button is hidden when objects already reach both
	 * the right and bottom edges.
	 */
	void showAddObj() {
		if (mcv == null) {
			return;
		}
		if (mcv.GetCurPage() == null) {
			return;
		}
		if (m_dialogAddObj == null) {
			m_dialogAddObj = new DialogAddObj(this);
			m_dialogAddObj.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onAddObj(txt, p1, p2);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		if (mcv.GetCurPage().objlist.size() == 0) {
			m_dialogAddObj.btnAddBack.setVisibility(View.VISIBLE);
		} else {
			m_dialogAddObj.btnAddBack.setVisibility(View.GONE);
		}
		if ((mcv.GetCurPage().getMaxRight() >= mcv.ScreenWidth)
				&& (mcv.GetCurPage().getMaxBottom() >= mcv.ScreenHeight)) {
			m_dialogAddObj.btnBackColor.setVisibility(View.GONE);
		} else {
			m_dialogAddObj.btnBackColor.setVisibility(View.VISIBLE);
		}
		m_dialogAddObj.Execute();
	}

	void showOther() {
		if (mcv == null) {
			return;
		}
		if (mcv.GetCurPage() == null) {
			return;
		}
		if (m_dialogOther == null) {
			m_dialogOther = new DialogOther(this);
			m_dialogOther.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onOther(p1, p2);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		m_dialogOther.Execute();
	}

	void showNewPage(int p) {
		if (m_dialogNewPage == null) {
			m_dialogNewPage = new DialogNewPage(this);
			m_dialogNewPage.setOnExecuteListener(new MyDialog.ExecuteListener() {
				public void onExecOk(int id, int p1, int p2, String txt) {
					onNewPage(id, p1);
				}

				public void onExecCancel(int id) {
				}
			});
		}
		m_dialogNewPage.Execute(p);
	}

	/**
	 * id 1 starts a new work and any other id a new page; choice 2 also opens the template panel.
	 */
	void onNewPage(int id, int p1) {
		if (id == 1) {
			switch (p1) {
				case 1:
					HidePanel();
					HidePnlTool();
					NewMcv();
					break;
				case 2:
					HidePanel();
					HidePnlTool();
					NewMcv();
					doChangeMb();
					break;
			}
		} else {
			switch (p1) {
				case 1:
					HidePanel();
					HidePnlTool();
					NewPage();
					break;
				case 2:
					HidePanel();
					HidePnlTool();
					NewPage();
					doChangeMb();
					break;
			}
		}
	}

	/**
	 * In the full mode a work with no name asks for one (code 103) and returns false; otherwise
	 * saving may go on.
	 */
	boolean CheckMcvName() {
		if (Global.m_IsEditAll) {
			if (mcv == null) {
				return true;
			}
			if (mcv.Name == null || mcv.Name.length() == 0) {
				showInputBox(mcv.getDefName(),
						Global.ss(R.string.gjmqgmzbyyhck), 103);
				return false;
			}
		}
		return true;
	}

	/**
	 * Choices of the other-actions dialog: 1 music, 2 LED size, 3 save as, 4 the size set by
	 * showLxSize.
	 */
	void onOther(int p1, int p2) {
		switch (p1) {
			case 1:
				if (IsMute) {
					SetMute();
				}
				ShowPanel(pnl.MUSIC);
				RefreshMusicNo();
				break;
			case 2:
				showLedSize(2);
				break;
			case 3:
				doSaveAs();
				break;
			case 4:
				showLxSize(2);
				break;
		}
	}

	void doChangeMb() {
		// Makes sure a category is loaded before the template panel opens.
		if (m_selectmbdir.length() == 0) {
			setSelectMbdir(getFirstMbType().dir);
		}
		ShowPanel(pnl.MB);
	}

	void InitMb() {
		if (m_pnlpage != null){
			m_pnlpage.setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.btnMb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doChangeMb();
			}
		});

		findViewById(R.id.btnhidemb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HidePanel();
			}
		});

		((Button)findViewById(R.id.btnAddPage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new page needs a category to pick a template from.
				if (m_selectmbdir.length() == 0){
					setSelectMbdir(getFirstMbType().dir);
				}
				CheckNewPage();
			}
		});

		((Button)findViewById(R.id.btnDelPage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DelPage();
			}
		});

		View btnClearPage = findViewById(R.id.btnClearPage);
		if (btnClearPage != null) {
			btnClearPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(EditActivity.this)
							.setMessage(Global.ss(R.string.qkdqymzdsynr))
							.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ClearPage();
								}
							})
							.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
								}
							})
							.show();
				}
			});
		}

		initBtnList();

		m_pnlmb = findViewById(R.id.pnlmb1);
		m_pnlmb.setVisibility(View.GONE);
		m_gallery = (XGallery) findViewById(R.id.gallery1);
		m_gallery.setSpacing(8);

		// Gallery icon sizes by screen height: above 1600 is 192x256, above 1100 is 150x200, else
		// 120x160.
		if (m_screenheight > 1600) {
			m_iconwidth = 192;
			m_iconheight = 256;
		} else if (m_screenheight > 1100) {
			m_iconwidth = 150;
			m_iconheight = 200;
		} else if (m_screenheight > 700) {
			m_iconwidth = 120;
			m_iconheight = 160;
		} else {
			m_iconwidth = 120;
			m_iconheight = 160;
		}
		m_gallery.setImageList(m_iconlist, m_iconwidth, m_iconheight, Color.rgb(160, 80, 255));
		m_gallery.getHeight();
		m_gallery.setOnItemClickListener(new XGallery.IOnItemClickListener() {
			@Override
			public void onItemClick(int item) {
				// The template folder is the folder of the tapped icon. The previous position is
				// kept so a cancelled change can restore it.
				String mbdir = McFileUtils.GetFilePath(m_iconlist.get(item).sfile);

				m_lastselectmbindex = m_selectmbindex;
				m_selectmbindex = item;
				OnSelectMb(mbdir);
			}
		});
	}

	void setTitleEnabled(boolean enabled){
		if (btnHome == null)
			return;
		btnHome.setEnabled(enabled);
		btnSave.setEnabled(enabled);
	}

	/**
	 * Opens one edit panel and sets up the mode it needs. pnllist is built on the first call from
	 * the panel fields, which must be assigned by then, and its order must follow the pnl enum
	 * because ordinals index it.
	 */
	void ShowPanel(pnl panelKind) {
		m_curPanel = panelKind;
		if (pnllist == null) {
			pnllist = new ArrayList<View>();
			pnllist.add(null);
			pnllist.add(m_pnlmb);
			pnllist.add(m_pnltxt);
			pnllist.add(m_pnltxtlist);
			pnllist.add(m_pnltxtgroup);
			pnllist.add(m_pnltxtmult);
			pnllist.add(m_pnlimg1);
			pnllist.add(m_pnlimg2);
			pnllist.add(m_pnlnotice);
			pnllist.add(m_pnlmusic);
			pnllist.add(m_pnlpageset);
			pnllist.add(m_pnlnewpage);
			pnllist.add(m_pnlinput);
			pnllist.add(m_pnlvideo);
		}
		int i = panelKind.ordinal();
		if (i >= pnllist.size())
			return;
		// Index 0 is null for pnl.NULL, so hiding starts at 1.
		for (int k = 1; k < pnllist.size(); ++k) {
			if (k != i) {
				pnllist.get(k).setVisibility(View.GONE);
			}
		}
		View view = pnllist.get(i);
		if (view != null){
			view.setVisibility(View.VISIBLE);
		}

		m_curPanelView = view;
		m_panel2.setVisibility(View.VISIBLE);
		// The main tool bar is disabled and hidden while a panel is open; HidePanel restores it.
		m_pnltool.setEnabled(false);
		if (m_pnltool.getVisibility() == View.VISIBLE)
			m_pnltool.setVisibility(View.INVISIBLE);

		// These panels pause playback and hide video, and taps on the preview are ignored until
		// HidePanel.
		if (m_curPanel == pnl.MUSIC || m_curPanel == pnl.PAGESET
				|| m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.TXTMULT
				|| m_curPanel == pnl.TXTLIST || m_curPanel == pnl.TXTGROUP) {
			m_disableClickMcv = true;
			if (mcv != null){
				mcv.HideVideo();
				mcv.Pause();
			}
		}

		if (panelKind == pnl.NOTE) {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(true);
			}
		}
		else {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(false);
			}
		}

		if (panelKind == pnl.IMG2 || panelKind == pnl.IMG1) {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(true);
			}
		}
		else {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(false);
			}
		}

		// The template panel moves the gallery to the template the current page came from; other
		// panels disable the title buttons.
		if (m_curPanel == pnl.MB) {
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.INVISIBLE);
			if (mcv != null) {
				Mcv.McvPage curPage = mcv.GetCurPage();
				if (curPage != null) {
					if (curPage.frommb.length() > 0) {
						InitMbPanelByMbxml(curPage.frommb);
					}
				}
			}
		} else {
			setTitleEnabled(false);
		}

		// The list panel and the group panel each have five boxes; m_txtlist is pointed at the set
		// of the panel just shown, so ShowPanel must run before the boxes are filled.
		if (m_curPanel == pnl.TXTLIST){
			m_txtlist[0] = (XEditText)findViewById(R.id.text1);
			m_txtlist[1] = (XEditText)findViewById(R.id.text2);
			m_txtlist[2] = (XEditText)findViewById(R.id.text3);
			m_txtlist[3] = (XEditText)findViewById(R.id.text4);
			m_txtlist[4] = (XEditText)findViewById(R.id.text5);

			for (int k = 0; k < m_txtlist.length; ++k){
				m_txtlist[k].setTag(k);
				m_txtlist[k].setDrawableRightListener(onTxtClear);
			}
		}
		if (m_curPanel == pnl.TXTGROUP){
			m_txtlist[0] = (XEditText)findViewById(R.id.gtext1);
			m_txtlist[1] = (XEditText)findViewById(R.id.gtext2);
			m_txtlist[2] = (XEditText)findViewById(R.id.gtext3);
			m_txtlist[3] = (XEditText)findViewById(R.id.gtext4);
			m_txtlist[4] = (XEditText)findViewById(R.id.gtext5);

			for (int k = 0; k < m_txtlist.length; ++k){
				m_txtlist[k].setTag(k);
				m_txtlist[k].setDrawableRightListener(onTxtClear);
			}
		}

		if (m_curPanel != pnl.TXT && m_curPanel != pnl.TXTLIST && m_curPanel != pnl.TXTGROUP
				&& m_curPanel!=pnl.TXTMULT){
			if (m_IsShowKeyBoard){
				HideKeyboard(editText1);
			}
		}
		// Panels that pause playback also hide the top layer; HidePanel shows it again.
		if ((m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.PAGESET || m_curPanel == pnl.MUSIC)
				&& mcv.IsHasTopLayer()){
			mcv.HideTopLayer();
		}

		// The input panel takes focus and asks for the keyboard.
		if (m_curPanel == pnl.INPUT){
			m_txtInput.requestFocus();
			ShowKeyboard(m_txtInput);
		}
	}

	/**
	 * Clears every selected-box field; the notice box's animation is turned back on first, since
	 * it is forgotten here.
	 */
	void HideSelectObj(){
		if (m_noticebox != null)
			m_noticebox.setDisableAni(false);
		m_curObj = null;
		m_imgbox = null;
		m_noticebox = null;
		m_textbox = null;
		m_videobox = null;
		if (mcv != null) {
			mcv.setSelectObj(null);
		}
	}

	void HidePanel(){
		HideAll();
	}
	/**
	 * Closes the open edit panel. Video is shown again and taps re-enabled before the 800 ms click
	 * check, so those happen even when the rest is skipped. In image-list mode it returns to the
	 * IMG2 panel instead of closing. stopvideo also drops the selection.
	 */
	void HidePanel(boolean stopvideo){
		if (mcv != null && mcv.IsHideVideo())
			mcv.ShowVideo();

		m_disableClickMcv = false;

		if (!CheckClickError())
			return;
		if (m_IsInImg2) {
			if (m_curPanel != pnl.IMG2){
				if (m_imgbox != null){
					if (m_curObj != m_imgbox){
						m_curObj = m_imgbox;
						mcv.setSelectObj(m_curObj);
						mcv.Refresh();
					}
					ShowPanel(pnl.IMG2);
				}
			}
			return;
		}

		if (m_curPanel == pnl.MB) {
			if (!isHelp1){
				if (mcv != null && mcv.GetCurPage().IsHasVideo()){
					isHelp1 = true;
				}
			}
			if (m_lblwarn != null)
				m_lblwarn.setVisibility(View.VISIBLE);
		}

		if (m_curPanel == pnl.NOTE) {
			if (m_noticebox != null) {
				m_noticebox.setDisableAni(false);
				saveNoticeStep();
			}
		}
		if (m_curPanel == pnl.IMG2 || m_curPanel == pnl.IMG1) {
			if (m_imgbox != null) {
				m_imgbox.setDisableAni(false);
			}
		}
		 if (m_curPanel == pnl.NEWPAGE || m_curPanel == pnl.PAGESET || m_curPanel == pnl.MUSIC){
		 	if (mcv.IsHasTopLayer()){
		 		mcv.ShowTopLayer();
			}
			mcv.Resume();
		 }

		m_panel2.setVisibility(View.GONE);
		if (!InOtherTool()) {
			m_pnltool.setVisibility(View.VISIBLE);
			m_pnltool.setEnabled(true);
		}

		// A text box with paused animation is remembered so it can be redrawn after playback
		// resumes.
		Mcv.McvTextBox ctextbox = null;	//需要重新显示为静止的控件句柄
		if (m_curObj == m_textbox) {
			if (m_textbox != null && m_textbox.IsPauseAni()) {
				ctextbox = m_textbox;
			}
		}
		m_curPanel = pnl.NULL;
		m_curPanelView = null;

		if (stopvideo){
			HideSelectObj();

		}

		if (mcv != null)
			mcv.Resume();	//重起正常动画
		if (ctextbox != null)
			ctextbox.Refresh(2);	//使静止的文字刷新
		setTitleEnabled(true);
	}

	/**
	 * True when the layout, align or page tool bar is showing; the main tool bar then stays
	 * hidden.
	 */
	boolean InOtherTool(){
		if (!Global.m_IsEditAll)
			return false;
		return m_pnllayout.getVisibility()==View.VISIBLE
				|| m_pnlalign.getVisibility() == View.VISIBLE
				|| m_pnlpage.getVisibility() == View.VISIBLE;
	}


	/**
	 * Fills the gallery from a category folder, or the current one when the argument is empty. The
	 * first template becomes m_lastmb if none was set, the selection is cleared, and the template
	 * panel opens.
	 */
	void LoadMbDir(String sDir){
		if (sDir.length() == 0)
			sDir = m_selectmbdir;
		int i = getIconList(sDir);
		if ((m_lastmb.length() == 0 && i > 0) ) {
				String mbdir1 = McFileUtils.GetFilePath(m_iconlist.get(0).sfile);
				m_lastmb = mbdir1;
				setSelectMb(0);
		}
		m_selectmbindex = -1;
		m_lastselectmbindex = -1;
		m_gallery.setSelectItem(-1);
		m_gallery.setSelection(0);
			m_gallery.Refresh();
			ShowPanel(pnl.MB);
	}

	/**
	 * Page position across the whole work: pages of every earlier project plus the current page.
	 * With projects of 2 and 3 pages and page 1 of the second, this is 3.
	 */
	int getcurPageNo(){
		int iPageNo = 0;
		for (int i = 0; i < m_curMcvNo; ++i) {
			Mcv imcv = mcvlist.get(i);
			if (imcv != null) {
				iPageNo += imcv.PageList.size();
			}
		}
		if (mcv != null && mcv.CurPageNo >= 0){
			iPageNo += mcv.CurPageNo;
		}
		return iPageNo;
	}
	/**
	 * Pages up to and including the current project; with projects of 2 and 3 pages and the second
	 * current, this is 5.
	 */
	int getlastPageNo(){
		int iPageNo = 0;
		for (int i = 0; i < m_curMcvNo; ++i) {
			Mcv imcv = mcvlist.get(i);
			if (imcv != null) {
				iPageNo += imcv.PageList.size();
			}
		}
		if (mcv != null){
			iPageNo += mcv.PageList.size();
		}
		return iPageNo;
	}
	void doNewPage(){
		HidePanel();
		HidePnlTool();
		NewPage();

	}

	/**
	 * The full mode adds a blank page with normal timing to the current project and shows it; the
	 * simple mode adds a project from a template.
	 */
	void NewPage(){
		if (Global.m_IsEditAll) {
				if (mcv == null)
					return;
				Mcv.McvPage page1 = mcv.NewPage();
				if (page1!=null) {
					page1.PlayTimeMode = Mcv.TPlayTimeMode.pmNormal;

					mcv.ShowPage(mcv.GetPageCount() - 1);
					RefreshPoint();
				}

		} else {
			NewPageByMb();
		}
	}

	void NewPageByMb(){
		// The simple mode allows at most ten projects.
		if (mcvlist.size() >= 10) {
			ps(Global.ss(R.string.xzyjy10gymzyncjdbnzjl));
			return;
		}
		if (m_iconlist == null || m_iconlist.size()==0)
			return;
		int m = 0;
		if (m_iconlist != null){
			// The template after the selected one is used, wrapping to the first at the end; with
			// no selection (-1) it is the first.
			if (m_selectmbindex + 1 < m_iconlist.size()) {
				m = m_selectmbindex + 1;
			}
		}
		int i = getlastPageNo()+1;
		showMsgBox(String.format(Global.ss(R.string.xzsddyqxzmb),i));
		m_applymb = "";
		// m_IsNewPage makes UpdateUserMcv, run from ShowMb, append the template as a new project.
		m_IsNewPage = true;
		setSelectMb(m);

		ShowMb(McFileUtils.GetFilePath(m_iconlist.get(m).sfile));
		if (m_curPanel != pnl.MB) {
			ShowPanel(pnl.MB);
		}
	}

	/**
	 * Makes the project at m_curMcvNo the current one and starts it.
	 */
	void ShowUserPage() {

		if (m_curMcvNo < 0)
			return;
		StopCurMcv();
		mcv = mcvlist.get(m_curMcvNo);
		mcv.Start();
		RefreshPoint();
		RefreshMcvInfo();
	}

	void DelPage(){
		if (m_curMcvNo < 0)
			return;
		// The last page of the last project can't be deleted.
		if (mcvlist.size()==1 && mcv.GetPageCount()==1){
			ps(Global.ss(R.string.dqzyyyjmbnsc));
			return;
		}
		new AlertDialog.Builder(this).setMessage(Global.ss(R.string.scdqym)).setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Mcv mcv1 = mcvlist.get(m_curMcvNo);
				// A project with one page is released and removed, stepping back when it was the
				// last entry; otherwise the page is deleted and the same index, or the new last
				// page, is shown. Deleting page 2 of 3 shows page 1.
				if (mcv1.GetPageCount()==1){
					mcv1.release();
					mcvlist.remove(m_curMcvNo);
					if (m_curMcvNo >= mcvlist.size())
						m_curMcvNo--;
					ShowUserPage();
				}
				else {
					int curPage = mcv1.CurPageNo;
					mcv1.DelPage(curPage);
					if (curPage >= mcv1.GetPageCount())
						curPage = mcv1.GetPageCount()-1;
					if (curPage>=0)
						mcv1.ShowPage(curPage);
					RefreshPoint();
				}
				HidePnlTool();
			}
		}).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Empties the current page: panels and selections closed, playback paused, the page stopped,
	 * released and cleared, background set to black, and the page shown again.
	 */
	void ClearPage(){
		if (mcv == null)
			return;
		Mcv.McvPage page = mcv.GetCurPage();
		if (page==null)
			return;
		HidePanel();
		HideSelectObj();
		HideSelObjMult();
		mcv.Pause();
		int curpageno = mcv.CurPageNo;
		page.Stop();
		page.release();
		page.objlist.clear();
		page.backcolor = Color.BLACK;
		mcv.ShowPage(curpageno);
		mcv.Resume();
		m_pnlstyle.setVisibility(View.GONE);
		m_textMcvRem.setText("");
	}

	/**
	 * The template name used with mbinfolist is taken from the folder of the icon file.
	 */
	String getMbNameByIconfile(String file){
		String s = McFileUtils.GetFilePath(file);
		return McFileUtils.GetFileName(s);
	}

	/**
	 * Lists template folders of a category that hold icon.jpg, applies hint, order and hidden flag
	 * from mbinfolist, removes hidden ones, sorts, and returns the count. The loop runs backwards
	 * so removal doesn't skip entries.
	 */
	int getIconList(String m_selectmbdir) {
		m_iconlist.clear();
		m_gallery.Refresh();
		File f = new File(m_selectmbdir);
		if (!f.exists())
			return 0;
		File[] files = f.listFiles();
		if (files==null)
			return 0;
		for (int i=0;i<files.length;++i){
			if (files[i].isDirectory()){
				TGalleyImage icon = new TGalleyImage();
				icon.sfile = files[i].getPath()+"/icon.jpg";
				if (McFileUtils.IsExists(icon.sfile) ) {
					m_iconlist.add(icon);

				}
			}
		}
		for(int i = m_iconlist.size()-1;i>=0;--i){
			TGalleyImage icon = m_iconlist.get(i);
			TMbInfo mbinfo = getMbInfo(getMbNameByIconfile(icon.sfile));
			if (mbinfo!=null) {
				icon.hint = mbinfo.hint;
				if (mbinfo.hide == 1) {
					m_iconlist.remove(i);
				}
				else icon.order = mbinfo.order;
			}
		}
		Collections.sort(m_iconlist);
		return m_iconlist.size();
	}

    //通过分类的名称查找目录名
    String getDirByTypeName(String _name)
    {
        for (int i = 0; i < mbtypelist.size(); i++)
        {
            TMbType it = mbtypelist.get(i);
            if (it.title.equals(_name))
                return it.dir;
        }
        return "";

    }

    //在选中模板后，进行应用
    void OnSelectMb(final String mbdir)
    {
        //当前页未编辑过，则不提示更换模板
        if (!isCurPageEdit())
        {
            // An unedited page takes the new template without asking.
            OnSelectMb1(mbdir);
            return;
        }

        //相同模板不需要更换
        if (mcv != null)
        {
            // frommb in the chosen directory means the page already uses this template, so nothing
            // is asked or changed.
            if (mcv.GetCurPage().frommb.equals(mbdir) || mcv.GetCurPage().frommb.startsWith(mbdir + "/"))
            {
                return;
            }
        }



        //询问是否要更换
        String s = Global.ss(R.string.ghmbhdqnzqxgdnrsfjx);
        new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setCurPageEdit(false);
                        OnSelectMb1(mbdir);
                    }
                })
                .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel puts the gallery highlight back on the template chosen before.
                        if (m_lastselectmbindex >= 0)
                        {
                            m_gallery.setSelectItem(m_lastselectmbindex);
                        }
                    }
                })
                .show();


    }

    /**
     * The full mode replaces pages from the current one. The simple mode shows the template alone
     * when the project has one page or none, and replaces pages from the current one otherwise.
     */
    void OnSelectMb1(String mbdir)
    {
        m_selectmb=mbdir;

        if (Global.m_IsEditAll) //如果是通用模式，直接一次性更换模板
        {
            ApplyMb(mbdir + "/mcv.xml");
            return;
        }

        if (mcv == null || mcv.GetPageCount() == 1)
        {
            ShowMb(mbdir);
        } else
        {
            ApplyMb(mbdir + "/mcv.xml");
        }

    }


    //初始化按钮
    void initBtnList()
    {
        //绑定事件处理
        View.OnClickListener clicker = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tag holds the button position, set in the loop below.
                int index = (Integer) view.getTag();

                setBtnSelected(index);

                OnBtnGroupClick(index);
            }
        };
        btnlist = new ArrayList<Button>();
        btnlist.add((Button) findViewById(R.id.button1));
        btnlist.add((Button) findViewById(R.id.button2));
        btnlist.add((Button) findViewById(R.id.button3));
        btnlist.add((Button) findViewById(R.id.button4));
        btnlist.add((Button) findViewById(R.id.button5));

        int i;
        for (i = 0; i < btnlist.size(); i++)
        {
            btnlist.get(i).setTag(i);
            btnlist.get(i).setVisibility(View.INVISIBLE);
            btnlist.get(i).setOnClickListener(clicker);

        }

        // Visible types fill the five buttons in file order, hidden ones skipped and extras
        // dropped; with A hidden, B and C, buttons 0 and 1 show B and C. Each type keeps its
        // button position in btnindex.
        int mi = 0;
        for (i = 0; i < mbtypelist.size(); i++)
        {
            TMbType type = mbtypelist.get(i);
            if (type.hide == 1) continue;
            if (mi >= btnlist.size()) break;

            type.btnindex = mi;
            btnlist.get(mi).setText(type.title);
            btnlist.get(mi).setVisibility(View.VISIBLE);
            mi++;
        }
        // The full mode also shows a more button that opens the download screen.
        if (Global.m_IsEditAll)
        {
            View btn = findViewById(R.id.btnmore);
            if (btn != null)
            {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDownLoad();
                    }
                });
            }
        }

    }



    //设置页签处于选中状态，并将其他的注销
    void setBtnSelected(int index)
    {
        int i;
        for (i = 0; i < btnlist.size(); i++)
        {
            Button btn = btnlist.get(i);
            btn.setTextColor(Color.GRAY);
            btn.setBackgroundResource(R.drawable.tab_normal);
        }
        Button btn = btnlist.get(index);
        btn.setBackgroundResource(R.drawable.tab_hot);
        btn.setTextColor(Color.rgb(240, 70, 160));

    }


    //设置选中模版
    void setSelectMb(int index)
    {
        // An index outside the list clears m_selectmb but is still passed to the gallery, so -1
        // removes the highlight.
        m_selectmbindex=index;
        m_selectmb="";
        if (index>=0&& index< m_iconlist.size())
            m_selectmb= McFileUtils.GetFilePath(m_iconlist.get(index).sfile);   //得到模板目录
        m_gallery.setSelectItem(index);

    }

    //根据分类名称，设置规划即选中
    void setSelectMbdir(String mbdir)
    {
        setSelectMbdir(mbdir,true);
    }

    //根据模板的mcv.xml查找选中序号
    int getMbIndexByxml(String mbxml)
    {
        mbxml=McFileUtils.GetFilePath(mbxml);
        int i=0;
        for(i=0;i<m_iconlist.size();i++){
            String mbdir=m_iconlist.get(i).sfile;
            if (mbdir.startsWith(mbxml)){
                return i;
            }
        }
        return -1;
    }

    //根据分类名称，设置规划即选中(isnew为true时打开模板面板)
    void setSelectMbdir(String _mbdir,boolean isnew)
    {
        m_selectmbdir = _mbdir;
        int index = getBtnIndex(m_selectmbdir);
        if (index >= 0)
        {
            setBtnSelected(index);      //设置按钮选中状态
        }

        LoadMbDir(m_selectmbdir);
        if (isnew){
            ShowPanel(pnl.MB);
        }
    }

    //根据目录，查找菜单的序号
    int getBtnIndex(String dir)
    {
        TMbType type = getMbType(dir);
        return type.btnindex;
    }

    //根据配置xml设置模板面板
    void InitMbPanelByMbxml(String filename)
    {
        String mbfile=McFileUtils.GetFilePath(filename); //得到模板的路径
        McFileUtils.GetFileName(McFileUtils.GetFilePath(mbfile));
        //设定模板列表按钮目录
        TMbType type =getMbType(mbfile);
        if (type==null) return;


        //切换到相应的type菜单栏下
        String mbdir = type.dir;  //模板目录

        if (mbdir.length()==0) return;

        //自动切换到对应的菜单
        if (!m_selectmbdir.equals(mbdir)){
            setSelectMbdir(mbdir,false);
        }

        //更新模板的选中状态
        int index=getMbIndexByxml(filename);
        if(index>=0){
            if (m_selectmbindex!=index){
                setSelectMb(index);
                m_mcvStyleIndex=0;    //跳转新模板，将风格归零
            }
        }

        //设置面板内的风格列表
        if (!mbfile.equals(m_lastStyleDir)){
            //如果模板切换过，则刷新风格列表
            m_lastStyleDir=mbfile;
            RefreshStyle(mbfile);
        }

        if (m_stylelist.size()>1){
            //设置风格选中（防止重复刷新风格）
            index=FindMcvStyle(filename);
            if (m_mcvStyleIndex!=index){
                RefreshMcvInfo();
            }
        }



    }

    /**
     * Releases every project of the work and empties the list.
     */
    void clearUserMcv()
    {
        for (int i = 0; i < mcvlist.size(); i++)
            mcvlist.get(i).release();
        mcvlist.clear();
    }

    int getWeekNo()
    {
        Date dt = new Date();
        // Date.getDay gives 0 for Sunday up to 6.
        int n = dt.getDay();
        return n;
    }


    /**
     * Opens the saved work named in the intent. Without one, or if it is missing, a new work is
     * created once the LED size is known.
     */
    void initUserMcv()
    {
        if (m_lastusermcv.length()==0 || !McFileUtils.IsExists(m_lastusermcv))
        {
            if (checkLedSize(1))
                doNewMcv();
            return;
        }
        m_hasSaved = true;  //标识mcv已经保存过
        m_IsNewMcv = false;
        usermcvdir=m_lastusermcv;
        if (!McFileUtils.CheckDir(usermcvdir))
        {
            return;
        }

        usermcvdir=McFileUtils.pather(usermcvdir);
        // New text images (t_N.dat) and camera copies (pic_N.dat) are numbered after the work's own.
        String[] used = new File(usermcvdir).list();
        for (int i = 0; used != null && i < used.length; i++) {
            // Names are matched with at most nine digits, so the number always fits an int.
            // "t_105.dat" raises m_maxtxtno to 105 if higher and "pic_3.dat" may raise m_maximgno;
            // other files count as 0 and change nothing.
            int no = used[i].matches("(t|pic)_\\d{1,9}\\.dat") ? Integer.parseInt(used[i].replaceAll("\\D", "")) : 0;
            if (used[i].startsWith("t_")) m_maxtxtno = Math.max(m_maxtxtno, no);
            else m_maximgno = Math.max(m_maximgno, no);
        }
        String mcvxml = usermcvdir + "mcv.xml";
        clearUserMcv();
        Mcv.setUsermcvdir(usermcvdir);
        // With an empty list and m_IsNewPage, ShowMcv stores the work as project 0.
        m_IsNewPage = true;
        m_curMcvNo = -1;
        ShowMcv(mcvxml);
        setCurPageEdit(true);   //默认打开文件都是可编辑状态

    }

    /**
     * Moves within the project first; at its last page it moves to the first page of the next
     * project, if any.
     */
    void DoNextPage() {
        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到下一页
        {
            if (mcv.CurPageNo+1< mcv.PageList.size()){
                mcv.ShowPage(mcv.CurPageNo+1);
                RefreshPoint(); //刷新小图点的状态
                return;
            }
        }

        if (m_curMcvNo + 1 >= mcvlist.size()) return;

        HidePanel();
        m_curMcvNo++;
        ShowUserPage();
    }

    void DoPrevPage()
    {
        // Moves back within the project first; at its first page it goes to the previous project
        // and shows its last page.
        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到上一页
        {
            if (mcv.CurPageNo >0){
                mcv.ShowPage(mcv.CurPageNo -1);
                RefreshPoint(); //刷新小图点的状态
                return;
            }
        }

        if (m_curMcvNo <= 0) return;
        HidePanel();
        m_curMcvNo--;
        ShowUserPage();

        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到最后一页
        {
            mcv.ShowPage(mcv.PageList.size()-1);
            RefreshPoint(); //刷新小图点的状态
        }



    }

    /**
     * Jumps to the first page of the first project.
     */
    void showFirstPage()
    {
        if (m_curMcvNo > 0){
            HidePanel();
            m_curMcvNo =0;
            ShowUserPage();
        }


        if (mcv!=null && mcv.PageList.size()>1)
        {
            if (mcv.CurPageNo >0){
                mcv.ShowPage(0);
                RefreshPoint(); //刷新小图点的状态
            }
        }
    }

    /**
     * Registers the fonts once per process. Fonts are unpacked from assets when font.xml is
     * missing; if it is still missing a built-in list is used; an older font version is
     * reinstalled.
     */
    void InitFont()
    {
        Mcv.setFontDir(Global.m_fontDir);

        //如果字体池存在，不要重复加载
        if (Mcv.getFontPool() != null) return;
        Mcv.InitFontPool(Global.mcpath+"mb/fonts/");

        String dir=Global.mcpath+"mb/fonts";
        String xmlfile=dir+"/font.xml";

        if (!McFileUtils.IsExists(xmlfile)){
            InstallAssets_Font(); //安装字体
        }

        if (!McFileUtils.IsExists(xmlfile))
        {
            LoadDefaultFont();
            return;
        }

        LoadFontInfo(xmlfile);


        if (m_curFontVer!=0 && m_curFontVer<Global.VER_FONT){
            //如果当前版本比资源版本还低，则更新字体到最新
            InstallAssets_Font();
            LoadFontInfo(xmlfile);
        }


        for (int i=0;i<m_fontlist.size();i++){
            TFontInfo fi=m_fontlist.get(i);
            Mcv.getFontPool().RegFont(fi.name,fi.file);
        }


        return ;
    }
    void InstallAssets_Font()
    {
        System.out.println("init font res !");
        String dir=Global.mcpath+"mb/";
        try
        {
            // An empty .nomedia file keeps the media scanner out of the data folder.
            File file2 = new File(Global.mcpath + ".nomedia");
            if (!file2.exists())
            {
                try
                {
                    file2.createNewFile();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            // Unpacks fonts.zip into the mb folder.
            AssetsUtils.unZip(this,"fonts.zip", dir,true);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }


    void LoadDefaultFont()
    {
        Mcv.getFontPool().RegFont("Acanthus Black SSi","acanthus.ttf");
        Mcv.getFontPool().RegFont("Arial","arial.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.zongyifanghei),"ZYFH.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.xiuliyaoyangti),"XLYYT.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.hanzhenguangbiao),"HGZB.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.qxyblsj),"LSJ.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.huawenxingkai),"XK.ttf");
    }


    /**
     * Reads font.xml. A font inside fontlist is kept when its file exists or it is marked default;
     * a png with the same name beside it becomes its icon. m_curFontVer is set from the list. It
     * returns false only when the file can't be opened.
     */
    public boolean LoadFontInfo(String xmlfile)
    {
        m_fontlist.clear();

        if (!McFileUtils.IsExists(xmlfile)) return false;

        FileInputStream fi;
        try
        {
            fi = new FileInputStream(xmlfile);
        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        }

        String tagname = "";
        int state = 0;
        XmlPullParser parser = Xml.newPullParser();
        XmlUtils.setParser(parser);
        try
        {

            parser.setInput(fi, "UTF-8");
            int evtType = parser.getEventType();

            while (evtType != XmlPullParser.END_DOCUMENT)
            {

                switch (evtType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if ("fontlist".equals(tagname))
                        {
                            m_curFontVer=XmlUtils.ReadInt("ver");
                            state = 1;
                        } else if ("font".equals(tagname) && state == 1)
                        {
                            String fontfile=XmlUtils.ReadString("file");
                            String realfontfile=Global.mcpath+"mb/fonts/"+fontfile;

                            //字体文件存在或为默认字体时才添加
                            int def=XmlUtils.ReadInt("default");
                            if (McFileUtils.IsExists(realfontfile) || def == 1){
                                TFontInfo fi2 = new TFontInfo();
                                fi2.name = XmlUtils.ReadString("name");
                                fi2.file = fontfile;
                                fi2.def = def;
                                fi2.icon= McFileUtils.ReplFileExt(realfontfile,"png");
                                if (!McFileUtils.IsExists(fi2.icon))
                                    fi2.icon="";
                                else
                                    fi2.bmp= BmpUtils.LoadBmp(fi2.icon);

                                m_fontlist.add(fi2);
                            }
                        }
                        break;
                    //子节点结束事件
                    case XmlPullParser.END_TAG:
                        tagname = parser.getName();
                        if ("fontlist".equals(tagname))
                            state = 0;
                        break;
                }
                try
                {
                    evtType = parser.next();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
            }

        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        try
        {
            fi.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return true;

    }

    void DoCamera()
    {
        // Camera output goes to the temp file; the grant flags let the camera app write to the
        // content Uri. The result comes back with request code 1.
        Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, m_tmpuri != null ? m_tmpuri : Uri.fromFile(new File(m_tmpimg)));
        cameraintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraintent, 1);
    }

    void DoChangePic()
    {
        // A single picture is picked (code 2) to replace the current one.
        DoSelectPic(2,false);
    }

    void DoAddPic()
    {
        DoSelectPic(3);
    }

    //更换当前信息的素材
    void DoChangeNotice()
    {
        // Replaces the current notice item: a video item opens the video gallery (code 5), an
        // image item the photo picker for one picture (code 4).
        if (m_noticebox==null) return;
        int srcind=m_noticebox.getCurSrcIndex();
        if (srcind<0) return;
        Mcv.McvSrcNotice sn=(Mcv.McvSrcNotice) m_noticebox.getSrcItem(srcind);
        if (sn.srctype== Mcv.TSrcType.src_video){
            startActivityForResult(new Intent(this,VideoGalleryActivity.class),5);
        }
        if (sn.srctype== Mcv.TSrcType.src_img){
            DoSelectPic(4,false);
        }

    }
    //添加信息
    void DoAddNotice(Mcv.TSrcType _tsrc)
    {
        if (_tsrc== Mcv.TSrcType.src_video){
            startActivityForResult(new Intent(this,VideoGalleryActivity.class),7);
        }
        if (_tsrc== Mcv.TSrcType.src_img){
            DoSelectPic(6);
        }

    }

    void DoSelectPic(int req){
        DoSelectPic(req,true);
    }

    /**
     * Opens the photo picker with the camera target so a picture taken there lands in the temp
     * file. Image boxes in "mark;" mode also get a special folder.
     */
    void DoSelectPic(int req,boolean ismult)
    {
        Intent it=new Intent(this,PhotoActivity.class);
        it.putExtra("ismult",ismult);
        if (Build.VERSION.SDK_INT>=23 && m_tmpuri != null)
        {
            it.putExtra("cameraUri", m_tmpuri.toString());
        }
        it.putExtra("cameraPath", m_tmpimg);


        if (m_imgbox!=null && m_imgbox.editmode.indexOf("mark;")>=0){
            it.putExtra("customFolderList",
                        new String[]{Global.ss(R.string.zhuanyongbiaozhi),Global.mcpath+"mb/media/mark/113_toliet.png"
                });
        }

        startActivityForResult(it, req);
    }
    //删除信息
    void DoDelNotice()
    {
        // With several sub-pictures only the current one is deleted, then the same position, or
        // the first when it was the last, is shown. Otherwise the whole item goes, with its files
        // inside the work folder; with 3 items, deleting item 2 shows item 1.
        if (m_noticebox==null) return;
        int srcind=m_noticebox.getCurSrcIndex();
        if (srcind<0) return;
        //判断当前是否多个子信息模式（用来多个显示时使用）
        Mcv.McvSrcNotice sn=(Mcv.McvSrcNotice) m_noticebox.getSrcItem(srcind);
        if (sn.getSubCount()>1){
            int subsrc=m_noticebox.getCurSubSrcIndex();
            int subcount=m_noticebox.getCurSubSrcCount();
            m_noticebox.delSubSrc(subsrc);  //删除当前的子项目
            if (subsrc+1>=subcount){
                //如果删除最后一项，则重新设定到第一项，否则刷新当前图片
                m_noticebox.ShowSubSrc(0);
            }else{
                m_noticebox.ShowSubSrc(subsrc);
            }
            mcv.Refresh();
            RefreshNoticeNo();
            return;

        }

        //一个素材文件，直接删除
        delNoticeSrc(sn);
        m_noticebox.delSrc(srcind);
        if (srcind>=m_noticebox.getSrcCount()) srcind--;
        if (srcind>=0){
            GotoNotice(srcind);
        }else{
            RefreshNoticeNo();
            mcv.Refresh();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the temp picture replaces the current image.
        if (requestCode == 1)
        { //拍照后直接替换
            if (resultCode == RESULT_OK)
            {
                ReplaceImage(m_tmpimg);
            }
            HidePanel();
        }
        if (requestCode == 2)
        { //选择图片，直接替换
            if (resultCode == RESULT_OK)
            {
                String[] imglist = data.getStringArrayExtra("list");
                if (imglist != null)
                    ReplaceImage(imglist[0]);
            }
            HidePanel();
        }
        // Pictures are added to the current image box. When the picker is cancelled while adding a
        // new image object, that empty object is deleted.
        if (requestCode == 3)
        {     //图片集追加图片
            if (resultCode == RESULT_OK)
            {
                String[] imglist = data.getStringArrayExtra("list");
                if (imglist != null)
                    for (int i = 0; i < imglist.length; i++)
                        AddImage(imglist[i]);
            } else {
                if (m_IsInAddImgObj)
                {//如果在添加图片过程中，但图片被中途取消，则直接删除图片对象
                    if(m_imgbox!=null){
                        mcv.GetCurPage().DelObj(m_imgbox);
                        HideSelectObj();
                        HidePnlTool();
                    }
                }
            }
            m_IsInAddImgObj = false;
            HidePanel();
        }
        if (requestCode == 4){
            //信息图片替换
            if (resultCode == RESULT_OK)
            {
                String[] imgs=data.getStringArrayExtra("list");
                ReplaceNoticeImage(imgs,false);
            }else{
                HidePanel();
            }
        }
        if (requestCode == 6){
            //添加信息
            if (resultCode == RESULT_OK)
            {

                String[] imgs=data.getStringArrayExtra("list");
                ReplaceNoticeImage(imgs,true);
            }
            RefreshVideoCover(2);    //直接刷新
        }
        // After replacing or adding a video, the panel closes at once unless a cover redraw is
        // pending; in that case it stays until the timer redraws the cover.
        if (requestCode == 5){
            //替换视频素材
            if (resultCode == RESULT_OK)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");

                if (file!=null)    ReplaceNoticeVideo(file);
            }
            if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }


        }
        if (requestCode == 7){
            //添加视频信息
            if (resultCode == RESULT_OK)
            {

                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    AddNoticeVideo(file);
            }
            else if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }

        }

        //替换视频素材
        if (requestCode == 10){
            {
                if (resultCode == RESULT_OK)
                {

                    Bundle bunde = data.getExtras();
                    String file=bunde.getString("file");

                    if (file!=null)    ReplaceVideo(file);
                }
            }

            if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }


        }
        if (requestCode == 11){
            //添加新的视频素材
            if (resultCode == RESULT_OK)
            {

                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    AddVideo(file);
            }
            else if (!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }
        }



        if (requestCode == 8)
        {//设置音乐
            // Music results check data, since a cancelled picker may return none.
            if (resultCode == RESULT_OK && data != null)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    SetMcvMusic(file);
            }
        }
        if (requestCode == 9)
        { //添加音乐
            if (resultCode == RESULT_OK && data != null)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!= null)    AddMcvMusic(file);
            }
        }



    }

    /**
     * Only the camera temp file is copied into the work folder. A copy replacing a source already
     * in the work folder keeps that name; otherwise it gets the next pic_N.dat (pic_101.dat after
     * 100). Any other picked file is used from where it is.
     */
    String checkCameraImage(String upfile,String cameraimg){
        if (cameraimg.equals(m_tmpimg)){
            //复制图片到素材目录
            if (!upfile.startsWith(usermcvdir)){
                //不在素材目录下时，按序号命名为pic_N.dat
                m_maximgno++;
                upfile = usermcvdir + String.format("pic_%d.dat", m_maximgno);
            }
            McFileUtils.copyFile(cameraimg,upfile);
        }else{
            upfile = cameraimg;
        }
        return upfile;
    }

	// -----------------------------------图片操作---------------------------------

	// 【替换】图片
	boolean ReplaceImage(final String jpgfile) {
		if (jpgfile == null || !McFileUtils.IsExists(jpgfile))
			return false;
		if (m_curObj == null)
			return false;

		Mcv.McvImageBox imgbox = (Mcv.McvImageBox) m_curObj;
		int curImg = imgbox.getCurSrcIndex();
		if (curImg < 0)
			return false;
		Mcv.McvSrcImage srcitem = (Mcv.McvSrcImage) imgbox.getSrcItem(curImg);
		if (srcitem == null)
			return false;
		setCurPageEdit(true);
		srcitem.setSrcFile(checkCameraImage(srcitem.getSrcFile(), jpgfile));
		imgbox.clearMove();
		if (imgbox.editmode.indexOf("mark;") >= 0)
			imgbox.setScaletype(0);
		else if (imgbox.editmode.indexOf("crop;") >= 0) {
			imgbox.setScaletype(2);
			if (imgbox.editmode.indexOf("resize") >= 0)
				showMsgBox(Global.ss(R.string.szsfdztdtp));
		} else
			imgbox.setScaletype(1);
		imgbox.Refresh();

		return true;
	}

	// 【增加】图片
	boolean AddImage(final String jpgfile) {
		if (jpgfile == null || !McFileUtils.IsExists(jpgfile))
			return false;
		if (m_curObj == null)
			return false;

		Mcv.McvImageBox imgbox = (Mcv.McvImageBox) m_curObj;

		if (mcv != null)
			mcv.Pause();

		String filename = checkCameraImage("", jpgfile);

		Mcv.setMaxtxtno(m_maxtxtno);
		imgbox.AddPic(filename);
		GotoImg(imgbox.getSrcCount() - 1);
		m_maxtxtno = Mcv.getMaxtxtno();

		setCurPageEdit(true);
		mcv.Refresh();
		return true;
	}

	// 删除当前图片
	void DoDelPic() {
		if (m_imgbox == null)
			return;
		m_imgbox.getSrcCount();
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		m_imgbox.DelPic(cursrc);
		if (cursrc < m_imgbox.getSrcCount())
			GotoImg(cursrc); // 切换到原来位置的图片
		else if (m_imgbox.getSrcCount() > 0) {
			if (cursrc >= 1)
				GotoImg(cursrc - 1); // 切换到前一张图
		} else {
			mcv.Refresh();
			RefreshImgNo();
		}
	}

	void DoPrevImg() {
		if (m_imgbox == null)
			return;
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc <= 0)
			return;
		GotoImg(cursrc - 1);
	}

	void DoNextImg() {
		if (m_imgbox == null)
			return;
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc + 1 >= m_imgbox.getSrcCount())
			return;
		GotoImg(cursrc + 1);
	}

	/**
	 * Counter shown one-based, such as "3/5".
	 */
	void RefreshImgNo() {
		if (m_imgbox == null)
			return;
		String s = String.format("%d/%d", m_imgbox.getCurSrcIndex() + 1,
				m_imgbox.getSrcCount());
		m_textImgNo.setText(s);
	}

	void GotoImg(int ii) {
		if (m_imgbox == null)
			return;
		if (m_imgbox.StartImage(ii)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshImgNo();
			}
		}
	}

	/**
	 * Deletes the item's picture files only when they lie in the work folder, so template files
	 * stay.
	 */
	void delNoticeSrc(Mcv.McvSrcNotice srcitem) {
		if (srcitem.imglist != null && srcitem.imglist.size() > 0) {
			for (int ii = 0; ii < srcitem.imglist.size(); ii++) {
				String file = ((Mcv.McvSrcImage) srcitem.imglist.get(ii))
						.getSrcFile();
				if (file.startsWith(usermcvdir))
					new File(file).delete();
			}
			srcitem.imglist.clear();
			srcitem.imgcount = 0;
		}
	}

	// 【替换】或者【增加】当前对象的图片
	// IsAddNew=true表示增加图片，否则替换当前图片
	boolean ReplaceNoticeImage(String jpglist[], boolean IsAddNew) {
		if (m_noticebox == null)
			return false;
		if (jpglist == null) {
			return false;
		}
		int cursrc, curim;
		Mcv.McvSrcNotice srcitem;
		if (IsAddNew) { // 增加图片内容
			srcitem = (Mcv.McvSrcNotice) m_noticebox.getSrcItem(m_noticebox
					.getCurSrcIndex());
			if (srcitem != null && srcitem.srctype == Mcv.TSrcType.src_img) {
				cursrc = m_noticebox.getCurSrcIndex();
			} else {
				srcitem = m_noticebox.addSrc(Mcv.TSrcType.src_img);
				cursrc = m_noticebox.getSrcCount() - 1;
			}
		} else {
			cursrc = m_noticebox.getCurSrcIndex();
			srcitem = (Mcv.McvSrcNotice) m_noticebox.getSrcItem(cursrc);
		}

		if (srcitem == null)
			return false;
		setCurPageEdit(true);

		if (!IsAddNew) { // 替换图片
			curim = m_noticebox.getCurSubSrcIndex();
			Mcv.McvSrcImage oldim = (Mcv.McvSrcImage) srcitem
					.getSubItem(curim);
			// 同时更新预览中的子图片
			if (oldim != null) {
				String filename = jpglist[0];
				oldim.setSrcFile(filename);
				m_noticebox.piclist.get(curim).setSrcFile(filename);
				m_noticebox.ShowSubSrc(curim);
				mcv.Refresh();
				return true;
			} else
				return false;
		} else {
			for (int ii = 0; ii < jpglist.length; ii++) {
				String filename = checkCameraImage("", jpglist[ii]);
				Mcv.McvSrcImage oldim = srcitem.newSrcImage();
				oldim.setSrcFile(filename);
				srcitem.imglist.add(oldim);
			}
			srcitem.imgcount = srcitem.imglist.size();
		}

		m_noticebox.Clear();

		// 更新预览窗口的图元(m_noticebox)
		if (IsAddNew) {
			m_noticebox.ShowNotice(cursrc);
			m_noticebox.ShowSubSrc(srcitem.getSubCount() - 1);
			RefreshNoticeNo();
		} else
			m_noticebox.Refresh();
		mcv.Refresh();
		return true;
	}

	// 【替换】当前对象的视频
	boolean ReplaceNoticeVideo(final String srcfile) {
		if (m_noticebox == null)
			return false;

		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc < 0)
			return false;
		Mcv.McvSrcNotice srcitem = (Mcv.McvSrcNotice) m_noticebox
				.getSrcItem(cursrc);
		if (srcitem == null)
			return false;
		srcitem.setSrcFile(srcfile);
		m_noticebox.Refresh();
		mcv.Refresh();
		setCurPageEdit(true);
		return true;
	}

	// 添加视频（在第二层）
	boolean AddNoticeVideo(final String videoname) {
		if (m_noticebox == null)
			return false;

		Mcv.McvSrcNotice srcitem = m_noticebox.addSrc(Mcv.TSrcType.src_video);
		srcitem.setSrcFile(videoname);
		boolean bRec = mcv.IsHasTopLayer();
		mcv.CheckRefreshLayer();
		m_noticebox.ShowNotice(m_noticebox.getSrcCount() - 1);
		bRec = mcv.IsHasTopLayer();
		if (bRec) {
			mcv.ResetTopLayer();
			isNeedRestart = 3;
			mcv.Refresh(true);
		}
		RefreshNoticeNo();
		setCurPageEdit(true);
		return true;
	}

	void DoPrevNotice() {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc <= 0)
			return;
		GotoNotice(cursrc - 1);
	}

	void DoNextNotice() {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc + 1 >= m_noticebox.getSrcCount())
			return;
		GotoNotice(cursrc + 1);
	}

	/**
	 * Steps back one sub-picture first; from the first sub-picture it goes to the previous item
	 * and shows that item's last sub-picture.
	 */
	void DoPrevNotice(boolean bSubPage) {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc < 0)
			return;

		Mcv.McvSrcNotice srcitem = (Mcv.McvSrcNotice) m_noticebox
				.getCurSrc();

		if (bSubPage) { // 切换到前一个子页
			int subs = m_noticebox.getCurSubSrcIndex();
			if (subs > 0) {
				m_noticebox.ShowSubSrc(subs - 1);
				mcv.Refresh();
				RefreshNoticeNo();
				return;
			}
		}

		if (cursrc <= 0)
			return;
		GotoNotice(cursrc - 1);
		srcitem = (Mcv.McvSrcNotice) m_noticebox.getCurSrc();
		if (srcitem.getSubCount() > 1) {
			m_noticebox.ShowSubSrc(srcitem.getSubCount() - 1); // 最后一个子页
			mcv.Refresh();
			RefreshNoticeNo();
		}
	}

	/**
	 * Steps to the next sub-picture, then to the next item.
	 */
	void DoNextNotice(boolean bSubPage) {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc + 1 > m_noticebox.getSrcCount())
			return;

		if (bSubPage) { // 切换到下一个子页
			int subs = m_noticebox.getCurSubSrcIndex();
			if (subs >= 0) {
				subs++;
				if (subs < m_noticebox.getCurSubSrcCount()) {
					m_noticebox.ShowSubSrc(subs);
					mcv.Refresh();
					RefreshNoticeNo();
					return;
				}
			}
		}

		if (cursrc + 1 < m_noticebox.getSrcCount())
			GotoNotice(cursrc + 1);
	}

	/**
	 * Counts sub-pictures across all items, with an item without sub-pictures counting as one.
	 * Items of 3, 0 and 2 sub-pictures with sub-picture 1 of the third current show "6/6".
	 */
	void RefreshNoticeNo() {
		if (m_noticebox == null)
			return;
		m_noticebox.getCurSrc();
		int sno = 0;
		int cntall = 0;
		for (int ii = 0; ii < m_noticebox.getSrcCount(); ii++) {
			int scnt = m_noticebox.getSrcItem(ii).getSubCount();
			if (scnt <= 0) {
				if (ii == m_noticebox.getCurSrcIndex())
					sno = cntall;
				scnt = 1;
			} else if (ii == m_noticebox.getCurSrcIndex())
				sno = cntall + m_noticebox.getCurSubSrcIndex();
			cntall += scnt;
		}
		String s = String.format("%d/%d", sno + 1, cntall);
		m_textNoticeNo.setText(s);
	}

	/**
	 * A video item also asks for a cover redraw (state 1).
	 */
	void GotoNotice(int jj) {
		if (m_noticebox == null)
			return;
		saveNoticeStep();
		if (m_noticebox.ShowNotice(jj)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshNoticeNo();
				if (m_noticebox.getSrcItem(jj).getSrcType() == Mcv.TSrcType.src_video) {
					RefreshVideoCover(1);
				}
			}
		}
	}

	void DoPrevVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		m_videobox.getCurSrc();
		if (cursrc > 0) {
			GotoVideo(cursrc - 1);
			m_videobox.getCurSrc();
		}
	}

	void DoNextVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc + 1 > m_videobox.getSrcCount())
			return;

		if (cursrc + 1 < m_videobox.getSrcCount())
			GotoVideo(cursrc + 1);
	}

	/**
	 * Opens the video style dialog for the current video, if any.
	 */
	void DoSetVideo() {
		if (m_videobox == null || m_videobox.getSrcCount() == 0)
			return;
		doSetVideoStyle(m_videobox, null, m_videobox.getCurSrcIndex());
	}
	
	void GotoVideo(int kk) {
		if (m_videobox == null)
			return;
		if (m_videobox.StartVideo(kk)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshVideoNo();
			}
		}
	}

	void RefreshVideoNo() {
		if (m_videobox == null)
			return;
		int sno = m_videobox.getCurSrcIndex();
		int cntall = m_videobox.getSrcCount();
		String s = String.format("%d/%d", sno + 1, cntall);
		m_textVideoNo.setText(s);
	}

	void DoChangeVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;

		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);

		Intent i = new Intent(this, VideoGalleryActivity.class);
		startActivityForResult(i, 10);
	}

	/**
	 * 替换视频
	 */
	boolean ReplaceVideo(final String videoname) {
		if (m_videobox == null)
			return false;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return false;
		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);
		if (videoitem == null)
			return false;
		videoitem.setSrcFile(videoname);
		m_videobox.Refresh();
		mcv.Refresh();
		setCurPageEdit(true);

		return true;
	}

	/**
	 * 添加视频
	 */
	boolean AddVideo(final String videoname) {
		if (m_videobox == null)
			return false;
		m_videobox.addSrc().setSrcFile(videoname);
		boolean bRec = mcv.IsHasTopLayer();
		mcv.CheckRefreshLayer();
		m_videobox.StartVideo(m_videobox.getSrcCount() - 1);
		bRec = mcv.IsHasTopLayer();
		if (bRec) {
			mcv.ResetTopLayer();
			isNeedRestart = 3;
			mcv.Refresh(true);
		}
		RefreshVideoNo();
		setCurPageEdit(true);
		return true;
	}

	void DoAddVideo() {
		Intent i = new Intent(this, VideoGalleryActivity.class);
		startActivityForResult(i, 11);
	}

	/**
	 * 删除视频
	 */
	void DoDelVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);
		// After deleting, the same position is shown, or the previous one when the last went.
		m_videobox.delvideo(cursrc);
		if (cursrc >= m_videobox.getSrcCount()) {
			cursrc = cursrc - 1;
		}

		if (cursrc >= 0)
			GotoVideo(cursrc);
		else {
			RefreshVideoNo();
			mcv.Refresh();
		}
	}

	/**
	 * 换音乐
	 */
	void DoChangeMusic() {
		if (IsMute)
			SetMute();
		Intent i = new Intent(this, MusicActivity.class);
		startActivityForResult(i, 8);
	}

	/**
	 * 增加音乐
	 */
	void DoAddMusic() {
		if (IsMute)
			SetMute();
		Intent i = new Intent(this, MusicActivity.class);
		startActivityForResult(i, 9);
	}

	/**
	 * 清空音乐
	 */
	void DoClearMusic() {
		// The music box is shared, so clearing it affects every project of the work.
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			musicbox.Clear();
			RefreshMusicNo();
		}
	}

	/**
	 * 删除音乐
	 */
	void DoDelMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();

			// After deleting, the track now at that position plays, or the first one.
			musicbox.delMusic(curno);
			if (curno < musicbox.getSrcCount())
				musicbox.PlaySound(curno); // 播放当前音乐
			else
				musicbox.PlaySound(0); // 播放第一个音乐

			RefreshMusicNo();
		}
	}

	/**
	 * 替换当前音乐
	 */
	void SetMcvMusic(final String mcvsound) {
		// Replaces the whole music list with one track and plays it.
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();

		if (musicbox != null) {
			musicbox.Clear();
			musicbox.AddMusic(mcvsound);
			musicbox.PlaySound(0);
			RefreshMusicNo();
		}
	}

	/**
	 * 增加音乐
	 */
	void AddMcvMusic(final String mcvsound) {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();

		if (musicbox != null) {
			musicbox.AddMusic(mcvsound);
			musicbox.PlaySound(musicbox.getSrcCount() - 1);
			RefreshMusicNo();
		}
	}

	void DoPrevMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();
			if (musicbox.getSrcCount() == 0)
				return;
			// Wraps from the first track to the last.
			if (curno == 0) {
				curno = musicbox.getSrcCount() - 1;
			} else {
				curno--;
			}
			musicbox.PlaySound(curno);
			RefreshMusicNo();
		}
	}

	void DoNextMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();
			if (musicbox.getSrcCount() == 0)
				return;
			curno++;
			// Wraps past the last track: with 3 tracks, 2 becomes 0.
			musicbox.PlaySound(curno % musicbox.getSrcCount());
			RefreshMusicNo();
		}
	}

	void RefreshMusicNo() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox == null)
			return;
		String s = String.format("%d/%d", musicbox.getCurSrcIndex() + 1,
				musicbox.getSrcCount());
		m_textMusicNo.setText(s);

		m_editMusicStepTime.setText(String.valueOf(musicbox.steptime));
	}

	/**
	 * 消音
	 */
	void SetMute() {
		Resources res = getResources();
		Drawable imgMute = res.getDrawable(R.drawable.btn_mute);// 静音
		imgMute.setBounds(0, 0, imgMute.getMinimumWidth(),
				imgMute.getMinimumHeight());
		Drawable imgUnMute = res.getDrawable(R.drawable.btn_mute2);// 解除静音
		imgUnMute.setBounds(0, 0, imgUnMute.getMinimumWidth(),
				imgUnMute.getMinimumHeight());
		if (!IsMute) {
			IsMute = true;
			btnMute.setText(Global.ss(R.string.shengyin));
			btnMute.setCompoundDrawables(imgUnMute, null, null, null);
			lastVolume = getVolume();
			setVolume(0);
		} else {
			btnMute.setText(Global.ss(R.string.jingyin));
			btnMute.setCompoundDrawables(imgMute, null, null, null);
			IsMute = false;
			if (lastVolume == 0)
				setVolume(100);
			else
				setVolume(lastVolume);
		}
	}

	public void setVolume(int v) {
		// vol：0-100
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Percent to stream steps, rounded down: with 15 steps, 50% is 7.
		int setVol = (volMax * v / 100);

		// 调节音量
		am.setStreamVolume(AudioManager.STREAM_MUSIC, setVol, 0);

	}

	public int getVolume()
	{
		AudioManager mAudioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Current volume as a percent, rounded down: 7 of 15 gives 46.
        return cur * 100 / value;

	}
	
	public void MsgBoxClose()
	{
		new AlertDialog.Builder(this)  
			.setMessage(Global.ss(R.string.fqdqbjdjm))
			.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int which) 
					{
						// A work never saved has its folder deleted on leaving.
						if(!m_hasSaved)
						{
							McFileUtils.delDir(usermcvdir);
						}
						goback();
					}
			}) 
			.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int which) 
					{
					
					}
			}) 
			.show();
	}

	/**
	 * Shows row groupitem of a synchronized text group in the group boxes. If the first box is
	 * bound to an image, that image follows the row and rows can't be added or deleted. Boxes
	 * beyond the group size are hidden. The counter reads "2/5" for the second of five rows.
	 */
	public void ShowTxtGroup(int groupitem)
	{
		if(m_textbox==null || m_textbox.group == null)
		{
			return;
		}
		
		if(groupitem<0 || groupitem>=m_textbox.getSrcCount())
		{
			return;
		}

		boolean isShowBox = false;
		if(m_textbox.group.head.objtype.equals("McTextBox"))
		{
			McvTextBox mcvTextBox0 = (McvTextBox) m_textbox.group.head;
			if (mcvTextBox0.bindImageBox.length() > 0)
			{
				McvImageBox img2 = (McvImageBox) mcv.GetCurPage().FindObjByName(mcvTextBox0.bindImageBox);
				if (img2 != null)
				{
					img2.StartImage(groupitem);
				}
			} else
			{
				isShowBox = true;
			}

			for (int t1 = 0; t1 < m_textbox.group.objlist.size(); t1++)
			{
				McvTextBox box2 = (McvTextBox) m_textbox.group.getTextBox(t1);
				box2.ShowTextNo(groupitem);
			}

		} else
		{
			isShowBox = true;
		}
		
		if (!isShowBox)
		{
			m_textGroupRem.setText(Global.ss(R.string.xiugaitupianshuoming));
			btnAddTxtGroup.setVisibility(View.INVISIBLE);
			btnDelTxtGroup.setVisibility(View.INVISIBLE);
		} 
		else
		{
			m_textGroupRem.setText(Global.ss(R.string.qggmxnr));
			btnAddTxtGroup.setVisibility(View.VISIBLE);
			btnDelTxtGroup.setVisibility(View.VISIBLE);
		}
		
		
		
		
		m_IsNewGroupItem = false;
		m_groupItemIndex = groupitem;
		
		String tt = String.format("%d/%d", m_groupItemIndex + 1, m_textbox.txtlist
				.size());
		m_textGroupNo.setText(tt);
		
		Mcv.McvPage pg = m_textbox.parentPage;
		for(int n=0;n<m_txtlist.length;n++)
		{
			m_txtlist[n].setText("");
			if(n>=m_textbox.group.objlist.size())
			{
				m_txtlist[n].setVisibility(View.GONE);
			}else
			{
				m_txtlist[n].setVisibility(View.VISIBLE);
			}

		}
		for(int n=0;n<m_textbox.group.objlist.size();n++)
		{
			Mcv.McvTextBox t = (Mcv.McvTextBox) m_textbox.group.getTextBox(n);
			if(t!=null && t.txtlist.get(groupitem)!=null)
				m_txtlist[n].setText(t.txtlist.get(groupitem).txt);
			else
				m_txtlist[n].setText("");
			
		}
		mcv.Refresh();
	}

	/**
	 * Writes the shown row back. A new row is appended to every box and shown; otherwise only
	 * changed cells are replaced.
	 */
	public void SaveTxtGroup()
	{
		if(m_groupItemIndex<0)
			return;
		if(m_textbox==null)
			return;
				
		Mcv.McvPage pg = m_textbox.parentPage;
		
		Mcv.McvGroup group = m_textbox.group;
		Mcv.McvTextBox t = (Mcv.McvTextBox) group.getTextBox(0);
		if(t.bindImageBox.length()==0)
		{
			btnAddTxtGroup.setVisibility(View.VISIBLE);
		}
		if(m_IsNewGroupItem)
		{
			m_IsNewGroupItem = false;
			Mcv.setMaxtxtno(m_maxtxtno);
			for(int n=0;n<m_textbox.group.objlist.size();n++)
			{
				Mcv.McvTextBox t2 =  (Mcv.McvTextBox) m_textbox.group.getTextBox(n);
				t2.AddTxt(m_txtlist[n].getText().toString());
			}
			m_maxtxtno = Mcv.getMaxtxtno();
			
			ShowTxtGroup(m_textbox.getSrcCount()-1);
		} else
		{
			for (int n = 0; n < m_textbox.group.objlist.size(); n++)
			{
				McvTextBox t2 = (McvTextBox) m_textbox.group.getTextBox(n);
				McvSrcText t3 = (McvSrcText) t2.txtlist.get(m_groupItemIndex);
				if (!t3.txt.equals(m_txtlist[n].getText().toString()))
				{
					ReplaceText(m_textbox.group.getTextBox(n), t3, m_txtlist[n].getText().toString());
				}
			}
			mcv.Refresh();
		}

	}

	/**
	 * Returns false on the last row, which the OK handler uses to show that the row was saved.
	 */
	public boolean DoNextTxtGroup()
	{
		if (m_textbox == null)
			return false;

		if (m_groupItemIndex + 1 >= m_textbox.txtlist.size())
			return false;

		ShowTxtGroup(m_groupItemIndex + 1);
		return true;
	}

	public void DoPrevTxtGroup()
	{
		if (m_textbox == null)
			return;
		if (m_groupItemIndex <= 0)
			return;

		ShowTxtGroup(m_groupItemIndex - 1);
	}

	/**
	 * Prepares a new row: each box shows its object's Name as a starting value, and SaveTxtGroup
	 * appends it.
	 */
	public void DoAddTxtGroup()
	{
		if (m_textbox == null)
			return;

		Mcv.McvPage pg = m_textbox.parentPage;

		m_IsNewGroupItem = true;
		for (int n = 0; n < m_textbox.group.objlist.size(); n++)
		{
			m_txtlist[n].setText(m_textbox.group.getTextBox(n).Name);
		}
		m_txtlist[0].requestFocus();
		m_textGroupRem.setText(Global.ss(R.string.xintianyitiaoxinxi));
		btnAddTxtGroup.setVisibility(View.INVISIBLE);

	}

	public void DoDelTxtGroup()
	{
		// Deleting a row not yet saved only cancels it.
		if (m_IsNewGroupItem)
		{
			m_IsNewGroupItem = false;
			btnAddTxtGroup.setVisibility(View.VISIBLE);
			ShowTxtGroup(m_textbox.txtlist.size() - 1);
			return;
		}

		if (m_textbox.txtlist.size() == 0)
		{
			return;
		}
		
		// The last row can't be deleted.
		if (m_textbox.txtlist.size() == 1)
		{
			ps(Global.ss(R.string.dqzyytxxlbnzsc));
			return;

		}
		
		if (m_textbox == null)
		{
			return;
		}

		Mcv.McvPage pg = m_textbox.parentPage;
		for (int n = 0; n < m_textbox.group.objlist.size(); n++)
		{
			Mcv.McvTextBox t2 = m_textbox.group.getTextBox(n);
			// The row is removed from every box so the columns stay aligned.
			t2.DelTxt(m_groupItemIndex);
		}

		if (m_groupItemIndex >= m_textbox.getSrcCount())
		{
			m_groupItemIndex--;
		}

		if (m_groupItemIndex >= 0)
		{
			ShowTxtGroup(m_groupItemIndex);
		}

	}

	/**
	 * Shows the long-text hint and fills the tip words. The hint appears for text of 14 or more
	 * characters whose first character is above code 200, for text over 30 characters, or for
	 * sideways-moving text. Tips come from the box's tipword and from tagmap for each tag in
	 * tiptag.
	 */
	public void RefreshTip()
	{
		if (m_textbox == null)
			return;

		McvSrcText ct = m_textbox.getCurSrc();
		if(ct==null)
			return;
		
		String tt = ct.txt;

		TextView t2 = (TextView) findViewById(R.id.txthelp);
		if (t2 != null)
		{
			if ((tt.length() >= 14 && tt.charAt(0) > 200) || (tt.length() > 30) || m_textbox.IsAniMoveX())
			{
				t2.setText(Global.ss(R.string.kazzyydwz));
				t2.setVisibility(View.VISIBLE);
			} else
			{
				t2.setVisibility(View.GONE);
			}
		}

		String tip = "";
		if (m_textbox.tipword.length() > 0)
		{
			tip = m_textbox.tipword + ";";
		}
		
		if(tt.length()>0)
		{
			
		}
		
		if (m_textbox.tiptag.length() > 0)
		{
			String[] tagarr = m_textbox.tiptag.split(";");
			if(tagarr!=null)
			{
				for(int n=0;n<tagarr.length;n++)
				{
					String s = getSysTip(tagarr[n]);
					if(s!=null)
						tip += s + ";";
				}
			}
		}

		
		if (tip.length() == 0)
		{
			m_texttip.setText("");
			m_listtip.setVisibility(View.GONE);
			m_pnltip.setVisibility(View.GONE);
		} else
		{
			m_texttip.setText(tip.replace(";", " "));

			wordlist.clear();
			String []ss2 = tip.split(";");
			for (int n = 0; n < ss2.length; n++)
			{
				wordlist.add(ss2[n]);
			}
			if(Global.m_lang.equals("cn"))
				m_pnltip.setVisibility(View.VISIBLE);
			m_listtip.setVisibility(View.GONE);

			m_listtip.setAdapter(new ArrayAdapter(this, R.layout.item_word,
			 wordlist));

		}
	}

	public String getSysTip(String tag)
	{
		String ret = tagmap.get(tag);
		return ret;
	}

	/**
	 * Reads word.xml once. Event numbers 0 to 3 are XmlPullParser's START_DOCUMENT, END_DOCUMENT,
	 * START_TAG and END_TAG; "tag" elements inside a "word" element map a name to a word list. The
	 * map is created before the file check, so a missing file leaves it empty and later calls
	 * return true without reading again.
	 */
	public static boolean LoadWord()
	{
		if (tagmap != null)
			return true;
		tagmap = new HashMap<String, String>();
		String fname = Global.mcpath + "mb/word.xml";
		if (!McFileUtils.IsExists(fname))
			return false;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(fname);
			XmlPullParser parser = Xml.newPullParser();
			XmlUtils.setParser(parser);

			try
			{
				parser.setInput(in, "UTF-8");
				int eventtype = parser.getEventType();
				// true while inside a <word> element
				boolean is_opt = false;
	loop1:
				while (eventtype != 1)
				{
					switch (eventtype)
					{
					case 0:
						break;
					case 1:
						break;
					case 2:
						if ("word".equals(parser.getName()))
						{
							is_opt = true;
						}
						if ("tag".equals(parser.getName()) && is_opt)
						{

							String name = parser.getAttributeValue(null,
									"name");
							String txt = parser.getAttributeValue(null, "word");
							tagmap.put(name, txt);

						}
						break;
					case 3:
						if ("word".equals(parser.getName()))
						{
							is_opt = false;
						}
						break;
					default:
						break;
					}

					try
					{
						eventtype = parser.next();
					} catch (IOException e)
					{
						e.printStackTrace();
						break loop1;
					}
				}

			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public TMbInfo getMbInfo(String mbname)
	{
		for (int n = 0; n < mbinfolist.size(); n++)
		{
			if (mbinfolist.get(n).name.equals(mbname))
			{
				return mbinfolist.get(n);
			}
		}
		return null;
	}

	public TMbType getMbType(String mbdir)
	{
		for (int n = 0; n < mbtypelist.size(); n++)
		{
			if (mbtypelist.get(n).dir.equals(mbdir))
			{
				return mbtypelist.get(n);
			}
		}
		return null;
	}

	/**
	 * First type that is visible and has action 0; null when there is none.
	 */
	public TMbType getFirstMbType()
	{
		for (int n = 0; n < mbtypelist.size(); n++)
		{
			if(mbtypelist.get(n).hide==0)
			if(mbtypelist.get(n).action == 0)			
				return mbtypelist.get(n);
		}
		return null;
	}

	/**
	 * Reads mbconfig.xml into the static template and category lists, unless they are filled and
	 * no reload is asked for. Attributes "hint_" and "title_" plus the language code replace the
	 * defaults when not empty. Visible templates are numbered 1, 2, 3 in file order and hidden
	 * ones 0: a, hidden b, c gives 1, 0, 2.
	 */
	public boolean LoadMbInfo()
	{
		if(!m_IsNeedReloadMbinfo)
			if (mbinfolist != null && mbinfolist.size() > 0)
				return true;
		
		m_IsNeedReloadMbinfo = false;
		String cnxml = Global.mcpath + "mb/mbconfig.xml";
		if (!McFileUtils.IsExists(cnxml))
			return false;
		mbinfolist.clear();
		mbtypelist.clear();

		FileInputStream in = null;

		String hintpext = "";
		String titlepext = "";
		if(Global.m_lang.length()>0)
		{
			hintpext = "hint_" + Global.m_lang;
			titlepext = "title_" + Global.m_lang;
		}
		
		try
		{
			in = new FileInputStream(cnxml);
			XmlPullParser parser = Xml.newPullParser();

			XmlUtils.setParser(parser);

			try
			{
				parser.setInput(in, "UTF-8");
				int eventtype = parser.getEventType();
				int order = 0;
	loop1:		while (eventtype != 1)
				{
					switch (eventtype)
					{
					case 0:
						break;
					case 1:
						break;
					case 2:
						if ("mbinfo".equals(parser.getName()))
						{
							TMbInfo m = new TMbInfo();
							m.name = XmlUtils.ReadString("name");
							m.hint = XmlUtils.ReadString("hint");
							
							if (hintpext.length() > 0)
							{
								String sss = XmlUtils.ReadString(hintpext);
								if(sss.length()>0)
									m.hint = sss;
							}
											
							m.hide = XmlUtils.ReadInt("hide");
							if (m.hide == 0)
							{
								order++;
								m.order = order;
							} else
							{
								m.order = 0;
							}

							mbinfolist.add(m);
						}
						if ("mbtype".equals(parser.getName()))
						{
							TMbType m = new TMbType();
							m.dir = Global.mcpath + "mb/"
									+ XmlUtils.ReadString("dir");
							m.title = XmlUtils.ReadString("title");
							if (titlepext.length() > 0)
							{
								String sss = XmlUtils.ReadString(titlepext);
								if(sss.length()>0)
									m.title = sss;
							}
								
							m.hide = XmlUtils.ReadInt("hide");
							m.action = XmlUtils.ReadInt("action");
							mbtypelist.add(m);
						}

						break;
					case 3:
						break;
					default:
						break;
					}
					try
					{
						eventtype = parser.next();
					} catch (IOException e)
					{
						e.printStackTrace();
						break loop1;
					}
				}
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * With several projects or pages a page is added at once; otherwise the panel asking how to
	 * add it opens.
	 */
	public void CheckNewPage()
	{
		if(mcvlist.size()>1)
		{
			NewPage();
			return;
		}
		if(mcv!=null && mcv.GetPageCount()>1)
		{
			NewPage();
			return;
		}
		
		ShowPanel(pnl.NEWPAGE);
	}

	/**
	 * Removes trailing newlines only: "a\nb\n\n" gives "a\nb", and text made only of newlines
	 * gives "".
	 */
	public String TrimReturn(String s)
	{
		int loc = -1;
		for(int n=s.length()-1;n>=0;n--)
		{
			if(s.charAt(n)!='\n')
			{
				loc = n;
				break;
			}
		}
		
		if(loc==-1)
			return "";
		
		return s.substring(0, loc+1);
	}

	
	void showInputBox(String intxt, String help, int type)
	{
		showInputBox(intxt,help,type,false);
	}
	/**
	 * Opens the input panel for a type code; the font button shows only when asked for.
	 */
	void showInputBox(String intxt, String help, int type,boolean IsCanSelFont)
	{
		
		View fontbtn = findViewById(R.id.btnFontInput);
		if(!IsCanSelFont)
		{
			fontbtn.setVisibility(View.GONE);
		}else
		{
			fontbtn.setVisibility(View.VISIBLE);
		}
		
		m_inputtype = type;
		TextView t1 = (TextView) findViewById(R.id.txtInputHelp);
		t1.setText(help);
		m_txtInput.setText(intxt);
		ShowPanel(pnl.INPUT);
	}

	/**
	 * True when the text starts with a yyyy-MM-dd date. The format is lenient and parse(String)
	 * ignores trailing text, so the date plus the added time passes.
	 */
	boolean IsValidDate(String dateStr)
	{
		 final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		 try
		 {
		 dateFormat.parse(dateStr);
		 return true;
		 } catch (ParseException pe)
		 {
		 pe.printStackTrace();
		 return false;
		 }
	}

	public  void ShowMsgBox(String msg)
	{
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Acts on input panel text by m_inputtype: 104 renames, 103 names and saves, 105 saves into a
	 * new folder, 101 and 102 set a countdown or count-up date.
	 */
	void onInputEnd(String intxt)
	{
		switch (m_inputtype)
		{
		case 104:// 修改名称
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				TextView t1 = m_textMcvName;
				if (t1 != null)
				{
					m_textMcvName.setText(intxt);
				}

			}
		}
			break;
		case 103:// 另存为名称
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				doSave();
			}
		}
			break;
		case 105:
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				TextView t1 = m_textMcvName;
				if (t1 != null)
				{
					m_textMcvName.setText(intxt);
				}
				
				// Save-as makes a new folder from Global.McvNameHead and the current time, then
				// saves without uploading.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String tt = Global.McvNameHead + sdf.format(new Date());
				
				usermcvdir = Global.mcpath + tt;
				usermcvdir = McFileUtils.pather(usermcvdir);
				
				doSave(false);

				sa.ShowMsgBox(this, Global.ss(R.string.yibaocun));
			}
		}
		break;
		case  101:
		case  102:
		{
			if (m_textbox != null)
			{
				String s = intxt.trim();
				// A date of ten characters or fewer gets " 12:00:00" appended; an invalid date
				// shows a message and leaves the box unchanged.
				if(s.length()<=10)
				{
					s = s + " 12:00:00";
				}
				
				if (!IsValidDate(s))
				{
					ShowMsgBox(Global.ss(R.string.riqiyouwu));
					return;
				}
				m_textbox.infopara1 = s;
				m_textbox.resetInfo();
				m_textbox.Stop();
				m_textbox.Start(0);
			}
		}
			break;

		default:
		{
		}
			break;
		}
	}
	
	void testmcv1()
	{
		ShowMcv("/sdcard/mcdata/tmpmcv1/mcv.xml");			
	}

	/**
	 * One colour dialog serves every caller; the flag stored as its tag tells onSelColor what to
	 * change: 2001 page background, 2002 text background, or a pnl ordinal for the text colour.
	 */
	void doSelColor(int pagecolor, int flag,String title)
	{
		if (m_dialogColor == null)
		{

			m_dialogColor = new DialogColor(this);
			m_dialogColor
					.setOnSelectColorListener(new DialogColor.SelectColorListener()
					{

						@Override
						public void onSelectColorListener(int color)
						{
							onSelColor(color, m_dialogColor.getTag());
						}

					});
		}
		m_dialogColor.setTag(flag);

		m_dialogColor.Execute(pagecolor,title);
		
	}

	/**
	 * 2001 sets the page and player background; 2002 the text box background. Ordinals recolour
	 * text only when the colour differs: TXT rebuilds the current text, TXTLIST and TXTGROUP every
	 * text, TXTMULT switches to draw mode 0.
	 */
	void onSelColor(int color,int callbackFlag){
		if(callbackFlag==2001){
			if(mcv!=null) {
				mcv.GetCurPage().backcolor=color;
				mcv.setBackColor(color);
			}
			return;
		}
		if(callbackFlag==2002){
			if(m_textbox!=null){
				m_textbox.setBackColor(color);
				m_textbox.Refresh();
				mcv.Refresh();
			}
			return;
		}

		if(m_textbox==null) return;
		if(callbackFlag==pnl.TXT.ordinal()
				&&m_textbox.fontcolor!=color){
			m_textbox.setFontColor(color);
			m_textbox.ReCreateTxtImageSrc(m_textbox.getCurSrcIndex(),true,true);
			m_textbox.Refresh();
			mcv.Refresh();
		}

		if(callbackFlag==pnl.TXTLIST.ordinal()
				&&m_textbox.fontcolor!=color){
			m_textbox.setFontColor(color);
			for(int i=0;i<m_textbox.txtlist.size();i++)
				m_textbox.ReCreateTxtImageSrc(i,true,true);
			m_textbox.Refresh();
			mcv.Refresh();
		}

		if(callbackFlag==pnl.TXTMULT.ordinal()
				&&m_textbox.fontcolor!=color){
			m_textbox.setFontColor(color);
			m_textbox.setdrawmode0();
			mcv.Refresh();
		}

		if(callbackFlag==pnl.TXTGROUP.ordinal()
				&&m_textbox.fontcolor!=color){
			m_textbox.setFontColor(color);
			for(int i=0;i<m_textbox.txtlist.size();i++)
				m_textbox.ReCreateTxtImageSrc(i,true,true);
			m_textbox.Refresh();
			mcv.Refresh();
		}
	}

	/**
	 * One style dialog is reused. Changes are applied when it is dismissed and reports a change:
	 * size, font name and alignment rebuild the text images; play time and move speed don't. The
	 * mode passed depends on the open panel, with 5 for vertical text; info boxes use mode 0.
	 */
	void doSetTxtStyle(Mcv.McvTextBox txtobj){
		if(dialog_txtstyle==null){
			dialog_txtstyle=new DialogTxtStyle(this);
			dialog_txtstyle.setOnExecuteListener(new MyDialog.ExecuteListener() {
				@Override
				public void onExecOk(int requestCode,int color,int sizeflag,String mystring) {
				}
				@Override
				public void onExecCancel(int requestCode) {
					if(!dialog_txtstyle.IsChanged())
						return;
					boolean isChanged=false;
					if(dialog_txtstyle.isChangeFontSize){
						setFontSize((int) dialog_txtstyle.fontsize,false);
						isChanged=true;
					}
					if(dialog_txtstyle.isChangeFontName){
						m_textbox.setFontName(dialog_txtstyle.m_selectFontName,true,false);
						isChanged=true;
					}
					if(dialog_txtstyle.isChangeAlign) {
						m_textbox.setAlignX(dialog_txtstyle.align,true,false);
						isChanged = true;
					}
					if(dialog_txtstyle.isChangePlaytime){
						m_textbox.setPlayTime(dialog_txtstyle.playtime);
					}
					if(dialog_txtstyle.isChangeMoveSpeed){
						m_textbox.setMoveSpeedLevel(dialog_txtstyle.movespeed);
					}
					if(isChanged) {
						m_textbox.refreshTxtImg(true);
						m_textbox.Refresh();
						if (mcv.IsPause())
							mcv.Refresh();
					}
					HidePanel();
				}
			});
		}

		if(txtobj.objtype.equals("McInfoBox")) {
			dialog_txtstyle.Execute(txtobj,true,0,m_fontlist);
			return;
		}

		if(m_curPanel==pnl.TXT) {
			if (txtobj.fontvertical)
				dialog_txtstyle.Execute(txtobj,false,5,m_fontlist);
			else
				dialog_txtstyle.Execute(txtobj,false,1,m_fontlist);
		}
		if(m_curPanel==pnl.TXTMULT)
			dialog_txtstyle.Execute(txtobj,true,2,m_fontlist,false);
		if(m_curPanel==pnl.TXTGROUP)
			dialog_txtstyle.Execute(txtobj,true,1,m_fontlist);
		if(m_curPanel==pnl.TXTLIST)
			dialog_txtstyle.Execute(txtobj,true,1,m_fontlist);
	}

	void doSetImgStyle(Mcv.McvImageBox img, int flag){
		if(dialog_imgstyle==null){
			dialog_imgstyle=new DialogImgStyle(this);
			dialog_imgstyle.setOnExecuteListener(new MyDialog.ExecuteListener() {
				@Override
				public void onExecOk(int requestCode,int color,int sizeflag,String mystring) {
				}
				@Override
				public void onExecCancel(int requestCode) {
					// The panel closes only when the image style changed.
					if(!dialog_imgstyle.IsChanged())
						return;
					HidePanel();
				}
			});
		}
		dialog_imgstyle.Execute(img,true);
	}

	void doSetVideoStyle(Mcv.McvVideoBox video,Mcv.McvNoticeBox notice,int aniFlag){
		if(dialog_videostyle==null){
			dialog_videostyle=new DialogVideoStyle(this);
			dialog_videostyle.setOnExecuteListener(new MyDialog.ExecuteListener() {
				@Override
				public void onExecOk(int requestCode,int color,int sizeflag,String mystring) {
				}
				@Override
				public void onExecCancel(int requestCode) {
					if(!dialog_videostyle.IsChanged())
						return;
					HidePanel();
				}
			});
		}
		dialog_videostyle.Execute(video,notice,aniFlag);
	}

	/**
	 * Without a saved LED size the simple mode uses 192x256 and goes on; the full mode asks in a
	 * dialog and returns false, leaving nextact to the dialog.
	 */
	boolean checkLedSize(int nextact){
		if(Global.m_config.ledwidth==0){
			if(!Global.m_IsEditAll){
				Global.m_config.ledwidth=192;
				Global.m_config.ledheight=256;
				return true;
			}
			showLedSize(nextact);
			return false;
		}
		return true;
	}

	void showLedSize(int nextact){
		m_nextact_ledsize=nextact;
		if(dialog_ledsize==null){
			dialog_ledsize=new DialogLedSize(this);
			dialog_ledsize.setOnExecuteListener(new MyDialog.ExecuteListener() {
				@Override
				public void onExecOk(int requestCode,int ledwidth,int ledheight,String mystring) {
					// Negative sizes are ignored. Otherwise the size is saved and, by nextact, a
					// new work starts (1) or the current one is resized (2).
					if(ledwidth>=0&&ledheight>=0){
						Global.m_config.ledwidth=ledwidth;
						Global.m_config.ledheight=ledheight;
						Global.SaveSet();
						if(m_nextact_ledsize==1)
							doNewMcv();
						if(m_nextact_ledsize==2)
							ResizeMcv(Global.m_config.ledwidth,Global.m_config.ledheight);
					}
				}
				@Override
				public void onExecCancel(int requestCode) {
					// Cancel with nextact 1 still starts a new work, using the saved or default
					// size.
					if(m_nextact_ledsize==1)
						doNewMcv();
				}
			});
		}
		if(mcv==null)
			dialog_ledsize.Excute(Global.m_config.ledwidth,Global.m_config.ledheight);
		else
			dialog_ledsize.Excute(mcv.ScreenWidth,mcv.ScreenHeight);
	}

	void showLxSize(int nextact){
		m_nextact_lxsize=nextact;
		boolean isNewDialog=false;
		if(dialog_lxsize==null){
			dialog_lxsize=new DialogLxSize(this);
			dialog_lxsize.setOnExecuteListener(new MyDialog.ExecuteListener() {
				@Override
				public void onExecOk(int requestCode,int lxsize,int lxmode,String mystring) {
					if(lxsize>=0){
						Global.m_config.lxsize=lxsize;
						Global.m_config.lxmode=lxmode;
						if(Global.m_config.lxmode==1){
							// In mode 1 the LED size becomes a square of side lxsize * 1.414213,
							// rounded: 100 gives 141.
							Global.m_config.ledwidth=(int)(lxsize*1.414213f+0.5);
							Global.m_config.ledheight=Global.m_config.ledwidth;
							Global.SaveSet();
							if(m_nextact_lxsize==1)
								doNewMcv();
							if(m_nextact_lxsize==2)
								ResizeMcv(Global.m_config.ledwidth,Global.m_config.ledheight);
							Mcv.setShowLx(1);
							if(mcv!=null)
								mcv.Refresh();
						}else{
							Mcv.setShowLx(0);
							if(mcv!=null)
								mcv.Refresh();
						}
					}
				}
				@Override
				public void onExecCancel(int requestCode) {
					if(m_nextact_lxsize==1)
						doNewMcv();
				}
			});
			isNewDialog=true;
		}
		//a newly created dialog starts with mode 1
		dialog_lxsize.Excute(Global.m_config.lxsize,isNewDialog?1:Global.m_config.lxmode);
	}

	void doNewMcv(){
		NewMcv();
	}

	/**
	 * Starts a new work in a fresh folder named from Global.McvNameHead and the time, deleting a
	 * folder with that name. The saved LED size is used, or 640x480 when unset. Counters restart
	 * at 100, and the list is cleared so ShowMcv stores the work as project 0.
	 */
	void NewMcv(){
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
		String mcvname=Global.McvNameHead+format.format(new Date());
		usermcvdir=Global.mcpath+mcvname;
		Mcv.setUsermcvdir(usermcvdir);
		if(McFileUtils.IsExists(usermcvdir))
			McFileUtils.delDir(usermcvdir);
		if(!McFileUtils.CheckDir(usermcvdir))
			return;
		clearUserMcv();
		usermcvdir=McFileUtils.pather(usermcvdir);
		String mcvxml=usermcvdir+"mcv.xml";
		int ledwidth=Global.m_config.ledwidth;
		int ledheight=Global.m_config.ledheight;
		if(ledwidth==0||ledheight==0){
			ledwidth=640;
			ledheight=480;
		}
		Mcv newmcv=Mcv.NewMcv(ledwidth,ledheight);
		if(newmcv==null) return;
		newmcv.setMcvXml(mcvxml);
		newmcv.NewPage();
		m_hasSaved=false;
		m_IsNewMcv=true;
		m_IsNewPage=true;
		m_maxtxtno=100;
		m_maximgno=100;
		m_IsNewPage=true;
		m_curMcvNo=-1;
		ShowMcv(mcvxml,newmcv);
		m_IsChangedMcv=false;
	}

	/**
	 * Resizes the current project and reloads it; both sides at 96 or less bring a warning.
	 */
	void ResizeMcv(int width,int height){
		if(mcv==null) return;
		if(mcv.ScreenWidth==width&&mcv.ScreenHeight==height) return;
		mcv.UnResized();
		if(width!=0&&height!=0&&width<=96&&height<=96){
			showMsgBox(Global.ss(R.string.warningsmall));
			m_IsWarningSmall=true;
		}
		mcv.Resize(width,height);
		ShowMcv(lastmcvxml,mcv);
	}

	/**
	 * Default text size is a sixteenth of the height (30 for 480), 12 below 128, 20 with nothing
	 * loaded.
	 */
	int getDefaultFontSize(){
		if(mcv==null) return 20;
		if(mcv.ScreenHeight<128) return 12;
		return mcv.ScreenHeight/16;
	}

	/**
	 * Adds an object of the chosen kind to the current page, sizes it from the screen, selects it
	 * and opens the layout tool bar. Image and notice objects open a picker at once.
	 */
	void onAddObj(String objtype,int subtype,int type){
		if(mcv==null) return;
		Mcv.McvPage curpage=mcv.GetCurPage();
		if(curpage==null) return;

		if(objtype.equals("BackColor")){
			doSelColor(curpage.backcolor,2001,Global.ss(R.string.yemianbeijingse));
			return;
		}

		m_IsInImg2=false;

		HidePanel();
		int w=mcv.ScreenWidth;
		int h=mcv.ScreenHeight;
		int fontsize=getDefaultFontSize();

		Mcv.McvObj obj=curpage.AddObj(objtype,null);
		if(obj==null) return;

		if(objtype.equals("McTextBox")) {
			Mcv.McvTextBox txtobj=(Mcv.McvTextBox) obj;
			// Single-line text: 60% of the width, three lines tall, centred, at 10% of the height,
			// or centred vertically on screens 128 or lower.
			if(subtype==1) {
				float objw= (int) (w * 0.6f);
				float objh = fontsize * 3;
				float objx=0,objy=0;
				if(mcv.ScreenHeight<=128){
					objx = (mcv.ScreenWidth - objw) / 2;
					objy = (mcv.ScreenHeight - objh) / 2;
				}else {
					objx = (mcv.ScreenWidth - objw) / 2;
					objy = (int) (mcv.ScreenHeight * 0.1f);
				}
				txtobj.Resize(objx, objy, objw, objh);
				txtobj.setFontSize(fontsize, true,true);
				txtobj.AddTxt(INIT_TXT);
				txtobj.Start(0);
			}

			if(subtype==2) {
				txtobj.Resize(16, 16, (int) (w * 0.8f), (int) (h * 0.6f));
				txtobj.setFontSize(fontsize, true,true);
				txtobj.AddTxt(INIT_TXT);
				txtobj.AddTxt(Global.ss(R.string.kyydxwzzdfyxs));
				txtobj.editmode = "multline";
				txtobj.animode = TextAni.AniMode.aniTxtNull;
				txtobj.isTxtPageUp = 1;
				txtobj.drawmode = 0;
				txtobj.backmode=2;
				txtobj.setBackColor(Color.rgb(100,160,200));
				txtobj.fontcolor = Color.WHITE;
				txtobj.Start(0);
			}
			// Vertical text is laid out as a rotated box: sized long side first and shifted so its
			// centre stays where intended. On 640x480 with size 30 the target is 90x384 at 460, 48
			// (centre 505, 240); the box becomes 384x90 at 313, 195 with the same centre.
			if(subtype==5) {
				float objh = (int) (h * 0.8f);
				float objw = fontsize * 3;
				float objx = w;
				objx -=objw*2;
				if(objx<0) objx=0;
				float objy = (h-objh)/2;
				txtobj.fontname="黑体";
				objx+=objw/2-objh/2;
				objy+=objh/2-objw/2;
				txtobj.angle=90;
				txtobj.Resize(objx,objy,objh, objw);
				txtobj.fontvertical=true;
				txtobj.setdrawmode1();
				Mcv.setMaxtxtno(m_maxtxtno);
				txtobj.setFontSize(fontsize, true,true);
				txtobj.AddTxt(INIT_TXT);
				m_maxtxtno =Mcv.getMaxtxtno();
				txtobj.Start(0);
			}

		}

		if(objtype.equals("McInfoBox")){
			Mcv.McvTextBox txtobj=(Mcv.McvTextBox) obj;
			txtobj.setFontSize(fontsize,true,true);
			float objx=16,objy=16;
			float objw=w*0.4f;
			float objh=fontsize*2.5f;
			if(subtype==1){
				txtobj.infotype="time";
				if(type==1)
					txtobj.infomask="[hour]:[min]:[sec]";
				if(type==2)
					txtobj.infomask=Global.ss(R.string.yearnmonthydayr);
				// Date and time together are sized to a sample text and centred.
				if(type==3) {
					txtobj.infomask = Global.ss(R.string.yearnmonthydayrhourminsec);
					objw=txtobj.getTextWidth("_2002年12月08日 12:10:02_");
					objx=(w-objw)/2;
				}
				if(type==4)
					txtobj.infomask="[week]";
			}
			txtobj.Resize(objx,objy,objw,objh);
			txtobj.Start(0);
		}

		if(objtype.equals("McImageBox")){
			Mcv.McvImageBox imgobj=(Mcv.McvImageBox) obj;
			imgobj.editmode="enable;list,";
			if(subtype==1) {
				imgobj.Resize(8,16,mcv.ScreenWidth*0.5f,mcv.ScreenHeight*0.5f);
				imgobj.Start(0);
			}
			if(subtype==2) {
				imgobj.Resize(0,0,mcv.ScreenWidth,mcv.ScreenHeight);
				imgobj.Start(0);
			}
			// Keeps the new image selected while the picker runs, so its result goes into it;
			// cancelling deletes the empty object.
			m_IsKeepSelObj=true;
			m_IsInAddImgObj=true;
			DoAddPic();
		}

		if(objtype.equals("McNoticeBox")){
			Mcv.McvNoticeBox videoobj=(Mcv.McvNoticeBox) obj;
			float h1,w1;
			// 16:9 at 80% of the width; when too tall, the height is the screen height minus 16
			// and the width follows. On 640x480 that is 512x288 at y 57.6.
			w1=mcv.ScreenWidth*0.8f;
			h1=w1/16*9;
			if(h1>mcv.ScreenHeight){
				h1=mcv.ScreenHeight-16;
				w1=16*h1/9;
				if(w1>mcv.ScreenWidth)
					w1=mcv.ScreenWidth;
			}
			videoobj.Resize(8, (mcv.ScreenHeight-h1)*0.3f,  w1, h1);
			videoobj.Start(0);

			m_IsKeepSelObj=true;
			DoAddNotice(Mcv.TSrcType.src_video);
		}

		m_IsChangedMcv=true;

		selObj(obj);
		ShowPnlTool(m_pnllayout);

		if(objtype.equals("McNoticeBox"))
			doEditObj(obj);
	}

	/**
	 * Selects an object for the tool bars without opening a panel; disabled text and images not
	 * marked "enable" stay unselected in the box fields.
	 */
	void selObj(Mcv.McvObj obj){
		if(obj==null){
			HideSelectObj();
			return;
		}
		m_curObj=obj;

		if(obj.objtype.equals("McTextBox")) {
			Mcv.McvTextBox txtobj = (Mcv.McvTextBox) obj;
			if(txtobj.editmode.indexOf("disable")>=0)
				return ;
			m_textbox = txtobj;
			mcv.setSelectObj(obj);
		}

		if(obj.objtype.equals("McImageBox")){
			Mcv.McvImageBox imgobj=(Mcv.McvImageBox) obj;
			if(obj.editmode.indexOf("enable")<0)
				return;
			if(m_IsInImg2){
			}
			m_imgbox=imgobj;
			m_noticebox=null;
			mcv.setSelectObj(obj);
		}

	}

	/**
	 * An empty field restores the current size; text that is not a number returns false.
	 */
	boolean doSetFontSize(){
		if(m_textbox==null) return false;
		try {
			String s = txtFontSize.getText().toString().trim();
			if (s.length() == 0) {
				txtFontSize.setText(Integer.toString((int)m_textbox.fontsize));
				return false;
			}
			setFontSize(Integer.parseInt(s), true);
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	/**
	 * Sizes are clamped to 6..400. The tag marks the field update as coming from code.
	 */
	void setFontSize(int fontsize,boolean IsRefreshNow){
		if(m_textbox==null)
			return;
		float size=fontsize;
		if(size<6) size=6;
		if(size>400) size=400;
		m_textbox.setFontSize(size, true,IsRefreshNow);
		txtFontSize.setTag(1); //表示非用户设置
		txtFontSize.setText(Integer.toString((int)size));
		if(IsRefreshNow) {
			m_textbox.Refresh();
			if (mcv.IsPause())
				mcv.Refresh();
		}
	}

	 //*****************************************************
	 //列表编辑
	
	void doOpenTxtList()
	{
		if (m_textbox == null) return;
		
		HidePanel(false);
		
		Mcv.McvTextBox tb = m_textbox;
		
		if (tb.playtime == 0) tb.playtime = 5;						

		ShowPanel(pnl.TXTLIST);
		
		for(int i=0;i<m_txtlist.length;i++) m_txtlist[i].setText("");
		
		int n = tb.txtlist.size();
		if (n > m_txtlist.length) n = m_txtlist.length;
		for(int i=0;i<n;i++)
		{
			m_txtlist[i].setText(tb.txtlist.get(i).txt);
		}
		m_txtlist[0].requestFocus();
		ShowKeyboard(m_txtlist[0]);
	}
	
	
	//*************************************************************
	
	boolean AddPageFromMcv(Mcv pm,String frommcv)
	{
		return AddPageFromMcv(pm,frommcv,-1,0,0);
	}
	
	/**
	 * A path under the mb folder belongs to a template.
	 */
	boolean IsMbMcv(String mcv)
	{
		if (mcv.startsWith(Global.mcpath + "mb/")) 
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Loads frommcv and puts its pages into pm, resized to pm's size and with resource paths
	 * changed to the template folder. With topageno, pagecount pages (all when 0) from frompageno
	 * replace pm's pages from topageno and the rest are appended: 2 pages with topageno 1 and a
	 * 3-page template gives 4 pages. Without it, all pages from frompageno are appended.
	 */
	boolean AddPageFromMcv(Mcv pm,String frommcv,int topageno,int pagecount,int frompageno)
	{
		if (pm == null) return false;
		
		HideSelectObj();
		HideSelObjMult();		
		
		pm.Stop();
		
		Mcv mcv = Mcv.LoadMcvFromXml(frommcv,pm);
		if (mcv == null) return false;
		
		if (mcv.ScreenWidth != pm.ScreenWidth || mcv.ScreenHeight != pm.ScreenHeight)
		{
			mcv.Resize(pm.ScreenWidth, pm.ScreenHeight);
		}
		
		mcv.ChangeResPath(mcv.getDir());
		
		m_curmbrem = mcv.rem;
		
		if (topageno >= 0)
		{
			if (pagecount == 0) pagecount = mcv.PageList.size();
			
			for(int i=0;i<pagecount;i++)
			{
				int frompno =  i + frompageno ;
				
				if (frompno >= mcv.PageList.size()) break;
				
				Mcv.McvPage ppg = mcv.PageList.get(frompno);
				ppg.frommcv = frommcv;
				ppg.frompage = frompno;
				ppg.frommb_copystyle = mcv.copystyle;
				ppg.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
				ppg.playtime = 15;
				
				int topageno1 = i + topageno;
				if (topageno1 < pm.PageList.size())
				{
					Mcv.McvPage pg = pm.PageList.get(topageno1);
					
					// A replaced page that came from nowhere or from a template is released. In
					// the full mode a page from a user file passes its source on, so a later reset
					// still goes back to that file.
					if (pg.frommcv.length() == 0 || IsMbMcv(pg.frommcv))
					{
						pg.Stop();
						pg.release();
					}
					else if (Global.m_IsEditAll)
					{
						ppg.frommcv = pg.frommcv;
						ppg.frompage = pg.frompage;
					}
					
					pm.PageList.set(topageno1, ppg);
				} else pm.PageList.add(ppg);    //追加
			}
		}
		else
		{
			for(int i=frompageno;i<mcv.PageList.size();i++)
			{
				Mcv.McvPage ppg = mcv.PageList.get(i);
				ppg.frommcv = frommcv;
				ppg.frompage = i;
				ppg.frommb_copystyle = mcv.copystyle;
				ppg.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
				ppg.playtime = 15;				
								
				pm.PageList.add(ppg);
			}
		}
		
		return true;
	}
	
	
	void test()
	{
		testzoom(0.05f);
	}
	
	
	/**
	 * Item 0 resets the page to its source and item 1 clears it.
	 */
	void showReset()
	{
		if (mcv == null) return;
		
		Mcv.McvPage pg = mcv.GetCurPage();
		if (pg == null) return;
		
		 ActionSheet menu = new ActionSheet(this); 
		 menu.setButtonColor(0xFF0000FF, 0xFFFFFFFF);
		 menu.setButtonBackground(getResources().getDrawable(R.drawable.button1));
         
         menu.setCancelButtonTitle(Global.getResString("quxiao")); // before add items

          menu.addItems(Global.getResString("huidaochushihuamian"),Global.getResString("qingkonghuamian"));
          
          menu.setCancelableOnTouchMenuOutside(true);
          menu.setItemClickListener(new ActionSheet.MenuItemClickListener() {
              @Override  
              public void onItemClick(int itemPosition) {
            	  int op = 0;
            	  switch (itemPosition)
            	  {
            	  case 0:op=1;break;
            	  case 1:op=2;break;
            	  }
            	  doReset(op);
              }
          });
          menu.showMenu();
	}
	
	void doReset(int op)
	{
		if (op == 3) return;
		
		if (mcv == null) return;
		
		if (op == 2)
		{
			ClearPage();
			return;
		}
		
		Mcv.McvPage pg = mcv.GetCurPage();
		if (pg == null) return;
		HideSelectObj();
		HideSelObjMult();		
		
		int curPageNo = mcv.CurPageNo;
		
		boolean IsEditAll = (pg.frommcv != null && IsMbMcv(pg.frommcv))? m_IsChangedMcv : true;
		
		// A page without a readable source page is cleared; otherwise that one page is loaded
		// again in place and shown.
		if (pg.frommcv == null || pg.frommcv.length() == 0 || pg.frompage < 0
				|| !McFileUtils.IsExists(pg.frommcv))
		{
			ClearPage();
		}
		else
		{
			mcv.Pause();
			
			AddPageFromMcv(mcv,pg.frommcv,curPageNo,1,pg.frompage);
		
			mcv.Start(0);
			mcv.ShowPage(curPageNo);
		}
	}
	
	
	/**
	 * Moves the zoom position by kzoom, clamped to 0..1, and scales between min and max: with
	 * 0.9375 and 5 at 0.5 the scale is about 2.97. It does nothing when no zoom range exists.
	 */
	void testzoom(float kzoom)
	{
		if (mcv == null) return;
		if (kzoom == 0) return;
		if (m_minscalex == m_maxscalex && m_minscaley == m_maxscaley) return;
		
		if (! m_InMcvZoom) 
		{
		   m_InMcvZoom = true;
		}
		
		 m_fkzoom += kzoom;
		 
		 if (m_fkzoom > 1) m_fkzoom = 1;
		 if (m_fkzoom < 0) m_fkzoom = 0;
		 
		 float kx = m_minscalex + (m_maxscalex - m_minscalex) * m_fkzoom ;
		 float ky = m_minscaley + (m_maxscaley - m_minscaley) * m_fkzoom ;
	
		 setMcvScale(kx,ky);
	}
	
	
	/**
	 * Pans the zoomed preview by twice the finger move. An axis where the panel is smaller than
	 * the area does not move, nor a move that would bring an edge more than 64 px inside the area.
	 */
	void testmove(int x,int y)
	{
		x *= 2;
		y *= 2;
		
		int l = - m_panelMain.getScrollX();
		int t = - m_panelMain.getScrollY() ;
		
		System.out.println("top=" + t); 
		
		int pw = m_pnlEdit.getWidth();
		int ph = m_pnlEdit.getHeight();
		
		int panelh = m_panelMain.getHeight();
		int panelw = m_panelMain.getWidth();
		
		if (panelh < ph) y = 0;
		if (panelw < pw) x = 0;
		
		if (t + y + m_panelMain.getTop() > 64  || t + y + m_panelMain.getTop() + panelh < ph - 64) y = 0;
		if (l + x + m_panelMain.getLeft() > 64  || l + x + m_panelMain.getLeft() + panelw < pw - 64) x = 0;
		
		m_panelMain.scrollBy(-x, -y);
		m_panelGlobal.scrollBy(-x, -y);
		
		m_pnlBorder.scrollBy(-x, -y);
	}
	
	
	/**
	 * Resizes the layout before changing the player scale, so both match.
	 */
	void setMcvScale(float kx,float ky)
	{
		if (mcv==null)return ;
		
		float cx = mcv.getScaleX();
    	float cy = mcv.getScaleY();
    	
    	if (kx == cx && ky == cy) return;
    	
    	ChangeMainLayout((int)(mcv.ScreenWidth * kx),(int)(mcv.ScreenHeight * ky));
	
    	mcv.setScale(kx, ky);
	}
	
	
	/**
	 * The preview can zoom whenever the scale range is not a single value.
	 */
	boolean isMcvZoom()
	{
		if (mcv == null) return false;
		
		if (m_minscalex != m_maxscalex|| m_minscaley != m_maxscaley) 
	    {
	    	return true;
	    }	
		else return false;
	}
	
	
	//判断是否按在当前对象的某个角上, 开始缩放
	boolean CheckBeginResize(int x,int y)
	{
		if (mcv == null) return false;
		
		int mx = (int)((x + m_panelMain.getScrollX()) / mcv.getScaleX());
		int my = (int)((y + m_panelMain.getScrollY()) / mcv.getScaleY());
		
		m_resizestate = 0;
		
		if (m_curObj == null) return false;
		
		int left = m_curObj.clientRect.left;
		int top = m_curObj.clientRect.top;
		int right = m_curObj.clientRect.right;
		int bottom = m_curObj.clientRect.bottom;
		
		int jx = (int)(40.0f / mcv.getScaleX());
		int jy = (int)(40.0f / mcv.getScaleY());
		
		if (IsNearPoint(mx,my,right,bottom,jx,jy)) m_resizestate = 4;
		else if (IsNearPoint(mx,my,left,bottom,jx,jy)) m_resizestate = 3;
		else if (IsNearPoint(mx,my,right,top,jx,jy)) m_resizestate = 2;
		else if (IsNearPoint(mx,my,left,top,jx,jy)) m_resizestate = 1;
		else return false;
		
		System.out.println("begin resize --> " + m_resizestate);
		return true;
	}
	
	
	/**
	 * Keeps a copy of a page in a one-page scratch project; RestoreCurPage copies it back.
	 */
	void SaveCurPage(Mcv.McvPage pg)
	{
		if (pg == null) return;
		
		if (m_tmpmcv == null) m_tmpmcv = new Mcv();
		
		if (m_tmpmcv.GetPageCount() == 0) m_tmpmcv.NewPage();
		
		m_tmpmcv.PageList.get(0).CopyFrom(pg, 1);
	}
	
	void RestoreCurPage(Mcv.McvPage pg)
	{
		if (pg == null) return;
		
		if (m_tmpmcv != null && m_tmpmcv.GetPageCount() != 0)
		{
			pg.CopyFrom(m_tmpmcv.PageList.get(0), 2);
		}
	}
	
	
	void showBoxSize()
	{
		if (m_curObj == null) return;
		
		if (dialog_boxsize == null)
		{
			dialog_boxsize = new DialogBoxSize(this);
			dialog_boxsize.setOnExecuteListener(new DialogBoxSize.ExecuteListener2() {
				@Override
				public void onExecOk(int ret, int left, int top, int width, int height) {
					// Negative left or top from the dialog means no change.
					if (left >= 0 && top >= 0)
					{
						m_curObj.Resize(left, top, width, height);
						if (mcv.IsPause()) mcv.Refresh();
						onActionZoomEnd();
					}
				}
			});
		}
		
		dialog_boxsize.Excute(m_curObj.left, m_curObj.top, m_curObj.width, m_curObj.height);
	}
	
	void DoPageSet()
	{
		if (mDialogPageSet == null) mDialogPageSet = new DialogPageSet();
		
		mDialogPageSet.Excute();
	}
	
	
	 /**
	  * True when x and y are each within their tolerance of the point, edges included.
	  */
	 boolean IsNearPoint(int x,int y,int x1,int y1,int jd,int jd1)
	 {
		 if (x - x1 >= - jd && x - x1 <= jd && y - y1 >= - jd1 && y - y1 <= jd1) return true;
		 else return false;
	 }
	 
	 
//**************************************************************************************************************
	
	@Override
	public boolean IsGetWeather() {
		return m_IsGetWeather;
	}
	@Override
	public long get_deltaTick() {
		return 0;
	}
	
	@Override
	public void set_lastDrawTick(long lastDrawTick) {
	}
	
	@Override
	public String getExInfo(String key, String defValue) {
		return null;
	}

	@Override
	public void startGetWeather(String key,String mbrem) {
		// Clears the flag; sendMessage sets it when the forecast arrives.
		m_IsGetWeather = false;
		m_weather.startGetWeather(this, key, mbrem);
	}
	
	/**
	 * Fixed limit that RefreshShowArea uses for the zoomed picture.
	 */
	int getMaxTextureSize()
	{
		return 8192;
	}

	void saveNoticeStep()
	{
	}

	@Override
	public boolean onSetBackColor(int color) {
		return false;
	}
	
	@Override
	public void onMcvEnd(Object sender) {
	}
	
	@Override
	public boolean onMcvError(int pageno) {
		return false;
	}
	
	@Override
	public String getDebugMess1() {
		return null;
	}
	
	@Override
	public void sendMessage(Message m) {
		// The weather's thread tells here whether the forecast came (arg1 0).
		if (m.what == m_msg_weather)
			m_IsGetWeather = m.arg1 == 0;
	}

	@Override
	public void RestartMcSvr() {
	}
	
	@Override
	public Weather.WeatherInfo[] getWeaterInfo()
	{
		// Three days of forecast; if any day is missing, null is returned.
		Weather.WeatherInfo[] days = new Weather.WeatherInfo[3];
		for (int i = 0; i < days.length; i++)
			if (!m_weather.getWeather(i, days[i] = new Weather.WeatherInfo()))
				return null;
		return days;
	}
	
	@Override
	public Mcv.TDgnInfo getDgnInfo() {
		return null;
	}
}
