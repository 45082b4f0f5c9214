package com.ralroren.mcmlib;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.TextAni;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditActivity extends BaseActivity
		implements IMcSvrActivity
		{
	static String INIT_TXT="";

	protected Mcv mcv=null;

	private int m_maxtxtno=100;

	protected String usermcvdir="";		//当前用户节目存放目录（绝对路径，最后加"/"）

	private Mcv.McvObj m_curObj=null;
	private boolean m_IsChangedMcv=false;

	private boolean m_IsNewPage=false;
	private int m_curMcvNo=-1;

	private int m_maximgno=0;
	private boolean m_IsNewMcv=false;

	enum pnl { NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT,VIDEO }
	private pnl m_curPanel=pnl.NULL;

	public boolean m_IsInImg2=false;

	private Mcv.McvTextBox m_textbox=null;
	private Mcv.McvImageBox m_imgbox=null;
	private Mcv.McvNoticeBox m_noticebox=null;
	private String lastmcvxml="";
	private boolean m_hasSaved=false;

	public List<TFontInfo> m_fontlist=new ArrayList<>();

	DialogTxtStyle dialog_txtstyle=null;
	DialogImgStyle dialog_imgstyle=null;
	DialogVideoStyle dialog_videostyle=null;
	DialogLedSize dialog_ledsize=null;
	private int m_nextact_ledsize=0;
	DialogLxSize dialog_lxsize=null;
	private int m_nextact_lxsize=0;
	private boolean m_IsWarningSmall=false;
	boolean m_IsKeepSelObj=false;
	boolean m_IsInAddImgObj=false;

	/**
	 * callbackFlag 2001 sets the page background and 2002 the selected text box background. Any
	 * other value is a pnl ordinal (0 to 13), so the two codes never collide with a panel.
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
		// The TXT panel rebuilds only the text item now shown. List and group panels rebuild every
		// item, and nothing is done when the colour is unchanged.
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

	void doSetTxtStyle(Mcv.McvTextBox txtobj){
		if(dialog_txtstyle==null){
			dialog_txtstyle=new DialogTxtStyle(this);
			// The listener is created once and reads m_textbox when it fires, so it acts on
			// whichever box is selected at that moment. Style changes are applied when the dialog
			// closes, even through cancel.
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
						// Passing false skips the per-step refresh, so the single refreshTxtImg
						// below redraws once for all changes.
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
					// Play time and move speed do not set isChanged, because they need no rebuilt
					// text image.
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

	boolean checkLedSize(int nextact){
		// A ledwidth of 0 means the screen size was never set. Outside edit-all mode a 192x256
		// default is saved silently and the caller goes on. Otherwise the caller must stop, and
		// the dialog callback resumes with nextact.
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
					if(ledwidth>=0&&ledheight>=0){
						Global.m_config.ledwidth=ledwidth;
						Global.m_config.ledheight=ledheight;
						Global.SaveSet();
						// nextact 1 creates a new program and 2 resizes the open one. Cancel still
						// creates the new program, but it never resizes.
						if(m_nextact_ledsize==1)
							doNewMcv();
						if(m_nextact_ledsize==2)
							ResizeMcv(Global.m_config.ledwidth,Global.m_config.ledheight);
					}
				}
				@Override
				public void onExecCancel(int requestCode) {
					if(m_nextact_ledsize==1)
						doNewMcv();
				}
			});
		}
		// The dialog opens with the current program's size when one is shown, and with the stored
		// setting otherwise.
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
							// Mode 1 makes a square screen of side lxsize times about √2, rounded.
							// For example lxsize 100 gives 141.92, so 141x141.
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
							// Any other mode only turns the display off and saves nothing.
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

	void NewMcv(){
		// The directory name has one-second resolution. A directory of the same name is deleted
		// first, so two programs created within one second share a folder.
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
		// This falls back to 640x480 when no screen size is configured.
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
		// This is cleared after ShowMcv so a freshly created program starts out unchanged.
		m_IsChangedMcv=false;
	}

	void ResizeMcv(int width,int height){
		if(mcv==null) return;
		// Nothing happens for an unchanged size. A warning is shown only when both sides are
		// nonzero and at most 96.
		if(mcv.ScreenWidth==width&&mcv.ScreenHeight==height) return;
		mcv.UnResized();
		if(width!=0&&height!=0&&width<=96&&height<=96){
			showMsgBox(Global.ss(R.string.warningsmall));
			m_IsWarningSmall=true;
		}
		mcv.Resize(width,height);
		ShowMcv(lastmcvxml,mcv);
	}

	int getDefaultFontSize(){
		if(mcv==null) return 20;
		if(mcv.ScreenHeight<128) return 12;
		// For example a 480-pixel-high screen gives size 30.
		return mcv.ScreenHeight/16;
	}

	void onAddObj(String objtype,int subtype,int type){
		if(mcv==null) return;
		Mcv.McvPage curpage=mcv.GetCurPage();
		if(curpage==null) return;

		// A background colour request opens the colour picker only. It adds no object and keeps
		// the current panel.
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
			if(subtype==1) {
				// The box is 60% of the width and three font heights tall, centred horizontally.
				// For w=640 it is 384 wide at x=128.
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
			if(subtype==5) {
				// The box is laid out upright near the right edge, then turned 90° with width and
				// height swapped and shifted so its centre stays put. With w=192, h=256 and font
				// 16 the upright box is 48x204 at (96,26), and the result is
				// Resize(18,104,204,48).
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
				// The text counter is handed to Mcv before AddTxt and read back after, so
				// numbering continues across boxes.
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
				if(type==3) {
					txtobj.infomask = Global.ss(R.string.yearnmonthydayrhourminsec);
					// The full date-time width is measured from a sample string so the box fits
					// it, then centred.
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
			// selObj ignores image boxes whose editmode lacks "enable".
			imgobj.editmode="enable;list,";
			if(subtype==1) {
				imgobj.Resize(8,16,mcv.ScreenWidth*0.5f,mcv.ScreenHeight*0.5f);
				imgobj.Start(0);
			}
			if(subtype==2) {
				imgobj.Resize(0,0,mcv.ScreenWidth,mcv.ScreenHeight);
				imgobj.Start(0);
			}
			m_IsKeepSelObj=true;
			m_IsInAddImgObj=true;
			DoAddPic();
		}

		if(objtype.equals("McNoticeBox")){
			Mcv.McvNoticeBox videoobj=(Mcv.McvNoticeBox) obj;
			float h1,w1;
			w1=mcv.ScreenWidth*0.8f;
			// The box is 16:9 at 80% of the width. If that is too tall, the height becomes screen
			// height minus 16 and the width follows, capped at the screen width. On 640x480 this
			// gives 512x288 at y=57.6.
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

	void selObj(Mcv.McvObj obj){
		if(obj==null){
			HideSelectObj();
			return;
		}
		m_curObj=obj;

		if(obj.objtype.equals("McTextBox")) {
			Mcv.McvTextBox txtobj = (Mcv.McvTextBox) obj;
			// m_curObj is already set even when a disabled text box is refused.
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

	EditText txtFontSize=null;

	boolean doSetFontSize(){
		if(m_textbox==null) return false;
		try {
			String s = txtFontSize.getText().toString().trim();
			// Empty input restores the box's current size and reports failure. A non-numeric entry
			// also returns false.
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

	void setFontSize(int fontsize,boolean IsRefreshNow){
		if(m_textbox==null)
			return;
		// The size is clamped to 6..400 before it reaches the box and the field.
		float size=fontsize;
		if(size<6) size=6;
		if(size>400) size=400;
		m_textbox.setFontSize(size, true,IsRefreshNow);
		txtFontSize.setTag(1); //表示非用户设置
		txtFontSize.setText(Integer.toString((int)size));
		// When false, redrawing is left to the caller.
		if(IsRefreshNow) {
			m_textbox.Refresh();
			if (mcv.IsPause())
				mcv.Refresh();
		}
	}

	View m_pnllayout=null;

}
