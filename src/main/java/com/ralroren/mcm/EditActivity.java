/*
 * Hosts the template editor for an Mcv presentation and acts as the IMcSvrActivity host for the
 * Mcv runtime. onCreate sets up a fullscreen window and picks a layout from Global.m_IsEditAll. It
 * then prepares paths and assets, loads template and word data, reads the optional "mcv" intent
 * extra and hands off to OnCreate. Runtime errors arrive through saveError, which posts
 * MSG_McvError so that MainHandler restarts the presentation on its own thread. The isNeedRestart
 * state, shared between onResume and other code, decides whether resuming restarts, reloads or
 * only refreshes the presentation; onPause and onDestroy pause or release the shared Mcv
 * resources.
 */
package com.ralroren.mcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Weather;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class EditActivity extends Activity implements IMcSvrActivity {

	/**
	 * Message code for showing a toast-style message: the handler reads the text from the "mess"
	 * key of the message data and passes it to ps.
	 */
	static final int MSG_ShowMess = 101;
	/**
	 * Posted by saveError; the handler clears the bitmap pool and stops and restarts the
	 * presentation.
	 */
	static final int MSG_McvError = 301;
	
	private static final int DO_CAMERA = 1;
	private static final int DO_PICKPIC = 2;
	private static final int DO_PICKPIC_ADD = 3;
	private static final int DO_NOTICE_PIC = 4;
	private static final int DO_NOTICE_VIDEO = 5;
	private static final int DO_NOTICE_ADDPIC = 6;
	private static final int DO_NOTICE_ADDVIDEO = 7;
	private static final int DO_SEL_MUSIC = 8;
	private static final int DO_ADD_MUSIC = 9;
	
	/**
	 * Created while the activity is constructed, so the default Handler constructor binds it to
	 * that thread's Looper, normally the main thread.
	 */
	public MainHandler mainHandler=new MainHandler();
	
	/**
	 * One template entry in mbinfolist; hide defaults to 0 and the hint colours default to white
	 * text on black.
	 */
	static class TMbInfo{
		String name;
		String hint;
		int order;    //显示顺序
		int hinttype=0;
		int hintbackcolor=Color.BLACK;
		int hintfontcolor=Color.WHITE;
		int hide=0;
	}
	
	static class TMbType{
		String title;
		int hide=0;
		int btnindex=-1;
		String dir;
		int action=0;
	}
	
	static final int MOVE_NULL=0;
	static final int MOVE_LEFT=1;
	static final int MOVE_RIGHT=2;
	static final int MOVE_UP=3;
	static final int MOVE_DOWN=4;
	
	private static int m_tmpmcvno=0;
	public static Map<String, String> tagmap=null;

	/**
	 * Static, so these lists are shared by every instance and outlive a single activity while the
	 * process lives.
	 */
	static ArrayList<TMbInfo> mbinfolist=new ArrayList<TMbInfo>();
	static ArrayList<TMbType> mbtypelist=new ArrayList<TMbType>();
	public static boolean m_IsNeedReloadMbinfo=false;  //返回MCM时是否重新进入时读取模板信息
	
	AbsoluteLayout m_panelMain =null;  //预览区的panel
	AbsoluteLayout m_panelGlobal=null;
	private ViewGroup m_panel1=null;          //控制面板的panel
	private ViewGroup m_panel2=null;
	
	View m_pnlEdit=null;

	View m_pnltitle=null;
	View m_pnlmb=null;
	View m_pnltxt=null;
	View m_pnlimg1=null;
	View m_pnlimg2=null;
	View m_pnlnotice=null;
	View m_pnltool=null;
	View m_pnlmusic=null;
	View m_pnlpageset=null;
	View m_pnlnewpage=null;  //新建页面
	View m_pnlinput=null;
	View m_pnllayout=null;
	View m_pnlalign=null;
	View m_pnlpage=null;
	
	XGallery m_gallery=null;
	
	ViewGroup m_panelRoot=null;
	
	private XEditText editText1=null;
	EditText txtFontSize=null;
	View m_btnFontSizeOk=null;
	
	private boolean m_isInitPanel=false;

	XPoint m_xpoint=null;
	
	View m_btnPrevPage=null;
	View m_btnNextPage=null;
	TextView m_textImgNo=null;
	TextView m_textRem1=null;
	TextView m_textMusicNo=null;
	TextView m_textGroupNo=null;
	TextView m_textGroupRem=null;
	EditText m_editMusicStepTime=null;
	
	TextView m_textMcvRem=null;  //MCV预览窗口的 备注
	TextView m_textMcvName=null;
	TextView m_lblwarn=null;
	Button btnMute=null;
	Button btnHome=null;
	Button btnSave=null;
	TextView m_textNoticeNo=null;
	View m_pnlBorder=null;
	View m_pnlstyle=null;
	
	Button[] m_radiolist=new Button[5];
	
	View m_pnltxtlist=null;
	View m_pnltxtgroup=null;
	View m_pnltxtmult=null;
	XEditText[] m_txtlist=new XEditText[5];
	XEditText m_txtInput=null;
	private EditText m_txtmult=null;
	private TextView m_txtMultRem=null;
	
	static boolean m_IsShowTip1=false;
	
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT};
	
	static final int INPUT_COUNTDOWN=101;
	static final int INPUT_COUNTUP=102;
	static final int INPUT_SAVEMCV=103;
	static final int INPUT_CHANGEMCVNAME=104;
	
	static String INIT_TXT="";

	static final int PLAYTIME0=15;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code sees null once the editor is torn
	 * down.
	 */
	public static EditActivity m_editor=null;
	
	static boolean m_IsShowKeyBoard=false;
	static boolean isHelp1=false;
	
	private Mcv.McvObj m_curObj=null;
	private Mcv.McvObj m_lastSelObj=null;
	private boolean m_IsChangedMcv=false;
	protected Mcv mcv=null;
	
	private int m_maxtxtno=100;  //最大加100个文本框
	protected List<Mcv> mcvlist=new ArrayList<Mcv>();
	
	protected String usermcvdir="";			//自定义Mcv目录
	
	
	private List<TGalleyImage> m_iconlist=new ArrayList<TGalleyImage>();
	
	protected int m_showwidth=1024;
	protected int m_showheight=768;
	protected float m_showScale=1.0f;
	

	private String m_selectmbdir="";
	private String m_selectmb="";
	private int m_selectmbindex=-1;
	private int m_lastselectmbindex=-1;
	private String m_applymb="";	
	private boolean m_IsNewPage=false;

	private int m_curMcvNo=-1;
	private String m_curshowmb="";
	private int m_maximgno=0;
	private String m_lastusermcv="";
	private String m_lastmb="";
	private boolean m_IsNewMcv=false;
	private String m_tmpimg="";

	
	private pnl m_curPanel=pnl.NULL;

	public boolean m_IsInImg2=false;

	private boolean m_disableClickMcv=false;
	
	private TextView m_texttip=null;
	private ListView m_listtip=null;
	private View m_pnltip=null;
	
	private int m_screenwidth=0;
	private int m_screenheight=0;
	private int m_McvWidth=0;
	private int m_McvHeight=0;
	
	private int m_iconwidth=192;
	private int m_iconheight=256;

	/**
	 * Written by RefreshVideoCover: the tick when a video cover refresh was requested and the
	 * state value passed in.
	 */
	private long m_refreshCoverTick=0;
	private int m_refreshCoverState=0;
	
	private RadioButton m_rdPlayTime=null;
	private RadioButton m_rdTimer=null;

	/**
	 * onResume consumes this: 3 is reset to 0 and nothing else happens; 2 reloads lastmcvxml when
	 * the current page has video; any other nonzero value stops and restarts with a surface reset.
	 */
	int isNeedRestart=0;    //0 不需要restart,1需要restart// 2相应的action操作 3已经执行完成
	
	XEditText.DrawableRightListener onTxtClear=null;
	
	View btnAddTxtGroup=null;
	View btnDelTxtGroup=null;
	
	private  Mcv.McvTextBox m_textbox=null;
	private  Mcv.McvImageBox m_imgbox=null;
	private  Mcv.McvNoticeBox m_noticebox=null;
	
	public Mcv.McvObj m_lastClickObj=null;
	public long m_lastClickObjTick=0;
	
	View.OnClickListener onRadioClick=null;  //修改mcv的style
	
	boolean m_IsShowPanelBorder=true;
	
	
	private List<String> m_stylelist=new ArrayList<String>();  //样式文件列表
	private int m_mcvStyleIndex=-1;
	private String m_lastStyleDir="";

	private String m_curmbdir="";
	private String m_curmbrem="";
	private String m_curmbxml="";
	private String lastmcvxml="";
	private Timer timer1=null;
	private TimerTask task=null;

	boolean m_HasEdit=false;
	
	private int m_mouseX=0;
	private int m_mouseY=0;
	private int m_downX=0;
	private int m_downY=0;
	private long m_downTick=0;
	
	boolean m_isMoved=false;
	float m_ddx=0;
	float m_ddy=0;
	float m_x0=0;
	float m_y0=0;
	
	View m_curtool=null;
	
	public boolean m_inMultSel=false;
	
	DialogAddObj m_dialogAddObj=null;
	DialogOther m_dialogOther=null;
	DialogNewPage m_dialogNewPage=null;
	
	long m_lastClickTick=0;
	
	List<Button> btnlist=null;
	
	private boolean m_hasSaved=false;
	private boolean m_IsInitByUserMcv=false;
	
	int m_curFontVer=0;

	public List<TFontInfo> m_fontlist=new ArrayList<TFontInfo>();
	
	public boolean IsMute			=false;
	public int lastVolume			=50;

	private int m_groupItemIndex=-1;
	private boolean m_IsNewGroupItem=false;
	
	private List<String> wordlist=new ArrayList<String>();
	
	int m_inputtype=0;
	


	DialogColor m_dialogColor=null;
	DialogTxtStyle dialog_txtstyle=null;
	DialogImgStyle dialog_imgstyle=null;
	DialogLedSize dialog_ledsize=null;
	private int m_nextact_ledsize=0;
	
	//拖动resize	
	boolean m_IsKeepSelObj=false;
	boolean m_IsInAddImgObj=false;
	
	DialogReset m_dialogReset=null;
	
	//放大缩小
	float m_fkzoom=0;
	
	float m_maxscalex=1.00f;
	float m_maxscaley=1.00f;
	float m_minscalex=1.00f;
	float m_minscaley=1.00f;
	boolean m_InMcvZoom=false;
	
	int m_mainleft=0;
	int m_maintop=0;
	
	final int NU=0;
	final int LT=1;
	final int RT=2;
	final int LB=3;
	final int RB=4;
	int m_resizestate=0;
	Mcv m_tmpmcv=null;

	
	/**
	 * Besides the MSG_ codes, message 2001 drives onTimer; it is tested before the switch and then
	 * falls through to default.
	 */
	@SuppressLint("HandlerLeak") 
	class MainHandler extends Handler{
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2001)onTimer();
            switch(msg.what){
            	case MSG_ShowMess:{
            		String mess=msg.getData().getString("mess");
            		ps(mess);
            		break;
            	}
            	case MSG_McvError:{     //mcv错误-需要重启
            		// The message can be handled after onDestroy has set mcv to null, so it is
            		// dropped in that case.
            		if(mcv==null)break;
            		// Clearing the pool before Stop/Start makes the restarted presentation load
            		// fresh bitmaps rather than reuse ones from the failed run.
            		Mcv.getBmpPool().Clear();
            		mcv.Stop();
            		mcv.Start();
            		ps(Global.ss(R.string.fxyyczxqdbf));
            		break;
            	}
            	default:break;
            }
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 						//亮屏	
		
		// The reduced layout is used unless Global.m_IsEditAll is set.
		if(!Global.m_IsEditAll)setContentView(R.layout.activity_edit_lms);
		else setContentView(R.layout.activity_edit);
		
		m_screenwidth=this.getWindowManager().getDefaultDisplay().getWidth();
		m_screenheight=this.getWindowManager().getDefaultDisplay().getHeight();
       
	    // Keeps the soft keyboard hidden when the editor opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    m_editor=this;
	    
	    INIT_TXT=Global.ss(R.string.shuangjishuruwenzi);
	    
		Global.InitPath();
		Global.m_fontDir=Global.mcpath+"mb/fonts/";
		m_tmpimg=Global.mcpath+"tmp.jpg";
		
		// Asset check runs only while Global.m_assets is still 0.
		if(Global.m_assets==0 ) Global.CheckAssets();

		LoadMbInfo();
		LoadWord();
		
	    // A missing extra becomes "", and any non-empty name marks the editor as started from a
	    // user Mcv.
	    m_lastusermcv=this.getIntent().getStringExtra("mcv");
		if(m_lastusermcv==null)m_lastusermcv="";
		if(m_lastusermcv.length()>0)m_IsInitByUserMcv=true;
		
		// Called last, so it can rely on the paths, template info and m_lastusermcv set above.
		OnCreate();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean b=false;
		// Only the first back press (repeat count 0) is consumed and closes the message box;
		// held-key repeats and other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			b=true;
			MsgBoxClose();
		}
		
		if(!b) b=super.onKeyDown(keyCode, event);
		return b;
	}
	
	/**
	 * Left empty, so messages sent through this interface route are dropped; runtime errors reach
	 * the editor through saveError.
	 */
	@Override
	public void sendMessage(Message message) {
	}
	
	@Override
	public void set_lastDrawTick(long lastDrawTick) {
	}
	
	/**
	 * Ignores the exception and text; posting to mainHandler moves the restart onto the handler
	 * thread whatever thread reports the error.
	 */
	@Override
	public void saveError(Exception e, String mess) {
		if(mcv!=null)mainHandler.sendEmptyMessage(MSG_McvError);
	}
	
	@Override
	public long getCurTick() {
		// Wall-clock milliseconds, so ticks from this host follow system clock changes.
		return new Date().getTime();
	}
	
	@Override
	public long get_deltaTick() {
		return 0;
	}
	
	@Override
	public void RestartMcSvr() {
	}
	
	@Override
	public String getDebugMess1() {
		return null;
	}
	
	@Override
	public void startGetWeather(String city, String code) {
	}
	
	@Override
	public boolean IsGetWeather() {
		return false;
	}
	
	@Override
	public Weather.WeatherInfo[] getWeaterInfo() {
		return null;
	}
	
	@Override
	public boolean onSetBackColor(int c) {
		return false;
	}
	
	@Override
	public void onMcvEnd(Object mcv) {
	}
	
	@Override
	public boolean onMcvError(int errno) {
		return false;
	}
	
	void goback()
	{
		// The main screen is started before finish so the user lands there on leaving.
		Global.g.m_OnMainListener.startMain();
		finish();
	}

 
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs OnActivity on every focus change, both gaining and losing focus.
		OnActivity();
	}
	
	@Override
	protected void onDestroy(){
		// Cancelling the timer and removing queued 2001 messages keeps onTimer from running on a
		// torn-down editor.
		if(timer1!=null){
			timer1.cancel();
			timer1=null;
		}
		mainHandler.removeMessages(2001);
		clearUserMcv();
		
		if(mcv!=null){
			mcv.release();
			mcv=null;
		}
		
		if(m_gallery!=null){
			m_gallery.release();
			m_gallery=null;
		}
		
		Mcv.Uninit();
		
		// Clears the static reference so the finished activity is not held.
		m_editor=null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// State 3 is consumed here without touching mcv, and the next resume takes the normal
		// path.
		if(isNeedRestart==3){
			isNeedRestart=0;
			return;
		}
		if(mcv==null)return;
		
		
		if(isNeedRestart!=0){
			// Video pages are rebuilt from the last XML, and only when one was stored; any other
			// restart uses Stop/Start with a surface reset.
			if(isNeedRestart==2 && mcv.GetCurPage()!=null && mcv.GetCurPage().IsHasVideo()){
				if(lastmcvxml.length()>0)ShowMcv(lastmcvxml);
			}else{
				mcv.Stop();
				Mcv.SetNeedResetSurface(true);
				mcv.Start();
			}
			isNeedRestart=0;
		}else{
			// With no restart pending, the presentation is redrawn and the music resumes unless
			// the Mcv disables its music box.
			mcv.Refresh(true);
			if(Mcv.getMusicBox()!=null){
				if(!mcv.IsDisableMusicBox())Mcv.getMusicBox().Resume();
			}
			
			RefreshVideoCover(2);
		}

	}
	
	/**
	 * Needs a non-null mcv; onResume checks this before calling. The scan runs only when the Mcv
	 * has a top layer and a current page, and stops at the first McNoticeBox whose current source
	 * is video. On a match it records the tick and tout; for example, onResume's call stores
	 * m_refreshCoverState=2. It returns whether such a box was found.
	 */
	boolean RefreshVideoCover(int tout)
	{
		boolean bok=false;
		if(m_curPanel!=null){
			if(mcv.IsHasTopLayer() && mcv.GetCurPage()!=null)
			for(int i=0;i<mcv.GetCurPage().objlist.size();i++)
				if(mcv.GetCurPage().objlist.get(i).objtype.equals("McNoticeBox"))
				{
					Mcv.McvNoticeBox noticebox=(Mcv.McvNoticeBox) mcv.GetCurPage().objlist.get(i);
					if(noticebox!=null && noticebox.getCurSrc()!=null)
						if(noticebox.getCurSrc().srctype==Mcv.TSrcType.src_video){
							bok=true;
							break;
						}
				}
		}
		
		if(bok){
			m_refreshCoverTick=new Date().getTime();
			m_refreshCoverState=tout;
		}
		
		return bok;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Music is paused on every pause and resumed in onResume's normal path.
		if(Mcv.getMusicBox()!=null)Mcv.getMusicBox().Pause();
	}

}
