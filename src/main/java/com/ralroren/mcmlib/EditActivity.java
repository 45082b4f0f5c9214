package com.ralroren.mcmlib;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends BaseActivity implements IMcSvrActivity  {
	
	/////////////////////////定义调用相机后返回的一些状态//////////////////////
    private static final int DO_CAMERA = 1;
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
    
   
    static final int MOVE_NULL=0,MOVE_LEFT=1,MOVE_RIGHT=2,
    				 MOVE_UP=3,MOVE_DOWN=4;
    
    /////////////////////////////////////////////////////////////////////////////	
    
    public static EditActivity m_editor = null;
	
	//////////////////设计器面板对象集////////////////////////////
    AbsoluteLayout m_panelMain = null;
    AbsoluteLayout m_panelGlobal = null;
	private ViewGroup  m_panel1 = null;
	private ViewGroup m_panel2 = null;	
	View m_pnlEdit=null;
	View m_pnltitle = null;
	View m_pnlmb = null;
	View m_pnltxt = null;
	View m_pnlimg1 = null;
	View m_pnlimg2 = null;
	View m_pnlnotice = null;
	View m_pnltool = null;
	View m_pnlmusic = null;
	View m_pnlnewpage = null;
	View m_pnlinput = null;
	View m_pnllayout = null;
	View m_pnlalign = null;
	View m_pnlpage = null;
	View m_pnlvideo = null;
		
	//面板对象子对象
	XGallery m_gallery = null; 
	ViewGroup m_panelRoot = null;
	private XEditText editText1 = null;
	EditText txtFontSize = null;
	View m_btnFontSizeOk=null;
	
	private boolean m_isInitPanel = false;
	XPoint m_xpoint = null;
	
	
	////////////////////////////////////////////////////////////
	
	//////////////////设计器状体标签//////////////////////////
	View m_btnPrevPage = null;
	View m_btnNextPage = null;
	TextView m_textImgNo = null;
	TextView m_textRem1 = null;
	TextView m_textMusicNo = null,m_textGroupNo=null,m_textGroupRem=null;
	EditText m_editMusicStepTime = null;
	TextView m_textMcvRem = null;
	TextView m_textMcvName = null;

	TextView m_lblwarn = null;

	
	Button btnMute = null;
	Button btnHome = null,btnSave = null;
	
	
	TextView m_textNoticeNo = null;
	View m_pnlBorder = null;
	TextView m_textVideoNo = null;
	
	
	
	private static int m_tmpmcvno;
	
	
	static boolean m_IsShowKeyBoard = false; //键盘是否在显示
	static boolean m_IsClickToKeyBoard = false;//是否出现在键盘点击之途
	static boolean m_IsShowTip1 = false;
	static boolean isHelp1 = false;
	static View mCurKeyboardView;
	public static Map<String, String> tagmap;
	public static boolean m_IsNeedReloadMbinfo = false;

	////////////////第2级面板对象组///////////
	
	View m_pnlstyle = null;
	Button[] m_radiolist = new Button[5];
	
	View m_pnltxtlist = null,m_pnltxtgroup=null;
	View m_pnltxtmult = null;
	View m_pnlpageset = null;
	
	XEditText[] m_txtlist = new XEditText[5];
	XEditText m_txtInput = null;
	private EditText m_txtmult = null;
	private TextView m_txtMultRem = null;
	///////////////////////////////////////
	
	//////////////消息处理过程///////////////////////////
	static final int MSG_ShowMess = 101;
	static final int MSG_McvError = 301;
	static final int INPUT_COUNTDOWN = 101;
	static final int INPUT_COUNTUP = 102;
	static final int INPUT_SAVEMCV = 103;
	static final int INPUT_CHANGEMCVNAME = 104;
	static final int INPUT_CHANGEMCVNAME2 = 105;
	 public MainHandler mainHandler = new MainHandler();

	    class MainHandler extends Handler {

	        @Override
	        public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	        	// A 2001 message still falls through to the switch below, which has no case for
	        	// it.
	        	if(msg.what==2001)
	        	{
	        		onTimer();
	        	}
		        			        	
	        	
			    switch (msg.what) {
			    case MSG_ShowMess:
			    	{
			    		Bundle b = msg.getData();
			    		String mess = b.getString("mess");
			    		ps(mess);
			    	}
			    	break;
			    // The bitmap pool is cleared before the restart so the new start does not reuse
			    // cached bitmaps.
			    case MSG_McvError:
			    	Mcv.getBmpPool().Clear();
			    	mcv.Stop();
					mcv.Start();
			    	ps(Global.getString2(R.string.fxyyczxqdbf));
			    	break;
			        }
	        }
	    }

	////////////////////////////////////////////////
	
	//////////////////////设计器参数////////////////////////
	
	static final int PLAYTIME0 = 15;	//默认持续时间
	
	
	static String INIT_TXT = "";//双击输入文字。
	
	private Mcv.McvObj m_curObj = null;	//被选择的自由框对象
	private Mcv.McvObj m_lastSelObj = null;
	private boolean m_IsChangedMcv = false;
	protected Mcv mcv = null;
	private int m_maxtxtno = 100;
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();
	protected String usermcvdir = "";
	private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
	
	
	protected int m_showwidth = 1024;
	protected int m_showheight = 768;
	protected float m_showScale = (float)1.000;
		
	static ArrayList<TMbInfo> mbinfolist = new ArrayList<TMbInfo>();

	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();

	private String m_selectmbdir = "";
	private String m_selectmb = "";
	/**
	 * -1 means no template is selected.
	 */
	private int m_selectmbindex = -1;
	private int m_lastselectmbindex = -1;
	private String m_applymb = "";		//要应用的调板名
	private boolean m_IsNewPage = false;
	private int m_curMcvNo = -1;
	private String m_curshowmb = "";
	private int m_maximgno = 0;
	private String m_lastusermcv = "";
	private String m_lastmb = "";
	private boolean m_IsNewMcv = false;
	private String m_tmpimg = "";
	private Uri m_tmpuri = null; 
	private pnl m_curPanel = pnl.NULL;
	private View m_curPanelView = null;
	public boolean m_IsInImg2 = false;
	private boolean m_disableClickMcv = false;

	private TextView m_texttip = null;
	private ListView m_listtip = null;
	private View m_pnltip = null;
	private int m_screenwidth = 0,m_screenheight=0;
	private int m_McvWidth = 0,m_McvHeight=0;
	private int m_iconwidth = 192;
	private int m_iconheight = 256;
	
	private long m_refreshCoverTick=0;
	private int m_refreshCoverState = 0;


	
	public boolean IsFinishing=false;//是否正在退出
	
	/**
	 * 0 means no restart. On resume, 3 skips one pass, 2 reloads the last xml when the page has
	 * video, and any other value stops and restarts the mcv.
	 */
	int isNeedRestart = 0; //是否需要重新启动，0表示否

	XEditText.DrawableRightListener onTxtClear = null;
	View btnAddTxtGroup = null;
	View btnDelTxtGroup = null;
	private Mcv.McvTextBox m_textbox = null;
	private Mcv.McvImageBox m_imgbox = null;
	private Mcv.McvNoticeBox m_noticebox = null;
	private Mcv.McvVideoBox m_videobox = null;
	public Mcv.McvObj m_lastClickObj = null;
	public long m_lastClickObjTick = 0;
	View.OnClickListener onRadioClick = null;
	boolean m_IsShowPanelBorder = true;
	private List<String> m_stylelist = new ArrayList<String>();
	private int m_mcvStyleIndex = -1;
	private String m_lastStyleDir = "";
	private String m_curmbdir = "";
	private String m_curmbrem = "";
	private String m_curmbxml = "";
	private String lastmcvxml = "";
	private Timer timer1 = null;
	private TimerTask task = null;
	private int m_mouseX = 0;
	private int m_mouseY = 0;
	private int m_downX = 0;
	private int m_downY = 0;
	private long m_downTick = 0;
	boolean m_isMoved = false;
	float m_ddx = 0;
	float m_ddy = 0;
	float m_x0 = 0;
	float m_y0 = 0;
	View m_curtool = null;
	public boolean m_inMultSel = false;
	DialogAddObj m_dialogAddObj = null;
	DialogOther m_dialogOther = null;
	DialogNewPage m_dialogNewPage = null;
	ArrayList<View> pnllist = null;
	long m_lastClickTick = 0;
	List<Button> btnlist = null;
	private boolean m_hasSaved = false;
	private boolean m_IsInitByUserMcv = false;
	int m_curFontVer = 0;
	public List<TFontInfo> m_fontlist = new ArrayList<TFontInfo>();
	public boolean IsMute = false;
	public int lastVolume = 50;
	private int m_groupItemIndex = -1;
	private boolean m_IsNewGroupItem = false;
	private List<String> wordlist = new ArrayList<String>();
	int m_inputtype = 0;
	DialogColor m_dialogColor = null;
	DialogTxtStyle dialog_txtstyle = null;
	DialogImgStyle dialog_imgstyle = null;
	DialogVideoStyle dialog_videostyle = null;
	DialogLedSize dialog_ledsize = null;
	private int m_nextact_ledsize = 0;
	DialogLxSize dialog_lxsize = null;
	private int m_nextact_lxsize = 0;
	private boolean m_IsWarningSmall = false;
	boolean m_IsKeepSelObj = false;
	boolean m_IsInAddImgObj = false;
	DialogReset m_dialogReset = null;
	float m_fkzoom = 0;
	float m_maxscalex = 1;
	float m_maxscaley = 1;
	float m_minscalex = 1;
	float m_minscaley = 1;
	boolean m_InMcvZoom = false;
	int m_mainleft = 0;
	int m_maintop = 0;
	/**
	 * These are the resize handles stored in m_resizestate, where NU means no corner is being
	 * dragged.
	 */
	final int NU = 0;
	final int LT = 1;
	final int RT = 2;
	final int LB = 3;
	final int RB = 4;
	int m_resizestate = 0;
	Mcv m_tmpmcv = null;
	DialogBoxSize dialog_boxsize = null;
	DialogPageSet mDialogPageSet = null;

	
	   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below has to run before setContentView, because Android rejects
        // window features once content is set.
        super.onCreate(savedInstanceState);
        
         // 隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                               WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
        
        Global.readLanguage(this);
        // The layout depends on the global edit mode, so the views found later must exist in both
        // layouts.
        if(!Global.m_IsEditAll)        	
          setContentView(R.layout.activity_edit_lms);
        else
        	setContentView(R.layout.activity_edit);
         // The screen size is read once at creation and is not updated later in this class.
         m_screenwidth= getWindowManager().getDefaultDisplay().getWidth();
         m_screenheight = getWindowManager().getDefaultDisplay().getHeight();
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         
        
         
     	 // This static points at the live editor. It is cleared in doFinish and in onDestroy.
     	 m_editor = this; //静态变量
     	 AppUtil.printLine("OnCreate EditActivity "+this.toString());
         INIT_TXT = Global.getString2(R.string.shuangjishuruwenzi);
         Global.InitPath();         
         Global.m_fontDir = Global.mcpath + "mb/fonts/";   
        
         m_tmpimg = Global.mcpath + "tmp.jpg";
         // From API 23 the temp photo is shared as a content uri. The authority string has to
         // match the provider declared for the app.
         if(Build.VERSION.SDK_INT>=23)
             m_tmpuri= FileProvider.getUriForFile(this, "com.ralroren.mcm.fileprovider", new File(Global.mcpath + "tmp.jpg"));

         if(Global.m_assets==0)
         {
        	 Global.CheckAssets();
         }
         // The page border is static, so it is built once and shared by every later editor
         // instance.
         if(mPageBorder==null)
         {
        	 mPageBorder = new PageBorder(this);
        	 mPageBorder.InitBorder();
         }
         
         
         LoadMbInfo();
         LoadWord();
         
         
         // A missing extra becomes "", so an editor opened without a user mcv never sets
         // m_IsInitByUserMcv.
         m_lastusermcv = getIntent().getStringExtra("mcv");
         if(m_lastusermcv==null)
        	 m_lastusermcv ="";
         if(m_lastusermcv.length()>0)
         {
        	 m_IsInitByUserMcv=true;
         }
         
         
         OnCreate();
          
    }
  
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to the close prompt. Auto-repeat events from a held key
        // go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	MsgBoxClose();
            return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void saveError(Exception e, String mess) {
		
		// The restart is posted to the handler rather than done here, so it runs on the thread
		// that built the activity. Nothing is posted while no mcv is loaded.
		if(mcv!=null)
		{
			mainHandler.sendEmptyMessage(MSG_McvError);
		}
		
	}
	
	/**
	 * This is wall-clock time in milliseconds, so it jumps if the device clock is changed.
	 */
	@Override
	public long getCurTick() {
		return (new Date()).getTime();
	}

	
	void goback()
	{
		System.out.println("d9:do  close ");
		
		Global.instance.m_OnMainListener.startMain();
		
		doFinish();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);
    	
    	// This runs on both gaining and losing focus.
    	OnActivity();
    	
    	   	
    }

	/**
	 * The order matters: the user mcv is cleared and the mcv and gallery are released before
	 * dialogs close and Mcv.Uninit runs. IsFinishing stays true until onDestroy resets it.
	 */
	public void doFinish()
	{
	    boolean isHasSave= m_IsChangedMcv;
	       System.out.println("Exit Edit!");
	     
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
       mCurKeyboardView = null;
       // The static is cleared only while it still points to this instance, so a newer editor
       // created before this one is destroyed keeps its reference.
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

		// Visibility is cleared only by the current editor, so an older instance stopping late
		// does not hide a newer one.
		if(m_editor==this)
		 Mcv.IsScreenVisible = false;	
	}
	
	protected void closeDialog()
	{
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
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT,VIDEO};	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A value of 3 makes this resume do nothing except reset the flag, so exactly one resume
		// is skipped before normal handling comes back.
		if(this.isNeedRestart==3)
		{
			isNeedRestart = 0;
			return;
		}
		if(mcv!=null)
		{
			if(this.isNeedRestart!=0)
			{
				// A value of 2 reloads the whole xml, but only when the current page holds video
				// and an xml has been kept. If the kept xml is empty, nothing is reloaded and the
				// flag is still cleared below.
				if(this.isNeedRestart==2&&mcv.GetCurPage()!=null&&mcv.GetCurPage().IsHasVideo())
				{
					if(lastmcvxml.length()>0)
					 this.ShowMcv(lastmcvxml);
				}else
				{
					// Any other non-zero value restarts playback and asks for a fresh surface. The
					// flag is set before Start so that Start sees it.
					mcv.Stop();
					Mcv.SetNeedResetSurface(true);
					mcv.Start();
				}
				this.isNeedRestart = 0;
			}else
			{
				// This is the normal resume path. The music box is resumed here and never in the
				// restart branches above, and not when the mcv has disabled it.
				mcv.Refresh(true);
				if((Mcv.getMusicBox()!=null)&&!mcv.IsDisableMusicBox())
					Mcv.getMusicBox().Resume();
				this.RefreshVideoCover(2);
			}
		}
		
		
		 
	}
	
	boolean RefreshVideoCover(int state)
	{
		boolean isHasVideo = false;
		// The loop only runs when a panel is set, the mcv has a top layer and a current page
		// exists. Otherwise the result is false and the tick and state are left alone.
		if((this.m_curPanel!=null)&&(mcv!=null)&&mcv.IsHasTopLayer()&&(mcv.GetCurPage()!=null))
		for(int i=0;i<mcv.GetCurPage().objlist.size();i++)
		{
			// The type string is checked before the cast, so other box types on the page never
			// reach it.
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
		// Only the time and the requested state are stored here. With no video notice box on the
		// page, an earlier stored value stays as it was.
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
		if(Mcv.getMusicBox()!=null)		
		  Mcv.getMusicBox().Pause();
	}
		
	

	
	static class TMbType
	{
		String title;
		String dir;
		int hide = 0;
		int btnindex = -1;
		int action = 0;
	}

	
	
	static class TMbInfo
	{
		String name;
		String hint;
		int order;
		int hinttype = 0;
		/**
		 * These are ARGB values: the hint background is opaque black and the hint text is opaque
		 * white.
		 */
		int hintbackcolor = 0xff000000;
		int hintfontcolor = 0xffffffff;
		int hide = 0;
	}
	
	
	
	//////////////////////mypagebox///////////////////
	public static PageBorder mPageBorder = null;

	
}
