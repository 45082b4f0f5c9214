/*
 * Builds the editing screen: OnCreate finds the layout's panels, text fields and buttons,
 * configures the shared Mcv renderer for edit mode, and attaches listeners that send each click to
 * an editing action for text, text lists, text groups, multiline text, images, notices, music,
 * page settings, new pages or free input. The handlers share state through fields such as
 * m_textbox, m_imgbox, m_noticebox, m_IsChangedMcv and m_IsInImg2, which they read when they fire.
 * Confirm handlers apply the edit first, then hide the keyboard, and call HidePanel last. OnCreate
 * must run after the layout is set, because the view fields come from findViewById. It ends with
 * readParam, HidePanel, InitTimer, InitPnlShow and InitMb, and then may pick a first selection.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity implements IMcSvrActivity {	

	/**
	 * Static, so one list is shared by every instance of this activity. When it is non-empty,
	 * OnCreate passes the dir of getFirstMbType to setSelectMbdir before it calls setSelectMb(0).
	 */
	static ArrayList<TMbType> mbtypelist=new ArrayList<>();

	/**
	 * Panel identifiers passed to ShowPanel. Ordinals are also used as request codes
	 * (pnl.TXT.ordinal() goes to doSelColor), so reordering the constants changes those codes.
	 */
	enum pnl{NULL,MB,TXT,TXTLIST,TXTGROUP,TXTMULT,IMG1,IMG2,NOTE,MUSIC,PAGESET,NEWPAGE,INPUT};
	
	AbsoluteLayout m_panelMain=null;
	AbsoluteLayout m_panelGlobal=null;
	private ViewGroup m_panel1=null,m_panel2=null;
	View m_pnltitle=null;
	View m_pnltxt=null;
	View m_pnlimg1=null;
	View m_pnlimg2=null;
	View m_pnlnotice=null;
	View m_pnltool=null;
	View m_pnlmusic=null;
	View m_pnlpageset=null;
	View m_pnlnewpage=null;
	View m_pnlinput=null;
	ViewGroup m_panelRoot=null;
	private XEditText editText1=null;
	EditText txtFontSize=null;
	View m_btnFontSizeOk=null;
	
	XPoint m_xpoint=null;
	View m_btnPrevPage=null;
	View m_btnNextPage=null;
	
	
	TextView m_textImgNo=null;
	TextView m_textRem1=null;
	TextView m_textMusicNo=null;
	
	TextView m_textGroupNo=null;
	TextView m_textGroupRem=null;
	EditText m_editMusicStepTime=null;
	TextView m_textMcvRem=null;
	TextView m_textMcvName=null;
	TextView m_lblwarn=null;
	
	Button btnMute=null;
	
	TextView m_textNoticeNo=null;
	
	View m_pnltxtlist=null;
	View m_pnltxtgroup=null;
	View m_pnltxtmult=null;
	/**
	 * Five single-line text rows; the entries start null and must be assigned before the text-list
	 * handlers run. onTxtClear reads each row's Integer tag as its index into this array.
	 */
	XEditText []m_txtlist=new XEditText[5];
	XEditText m_txtInput=null;
	private EditText m_txtmult=null;//多行N文字组
	private TextView m_txtMultRem=null;
	private boolean m_IsChangedMcv=false;//若在编辑状态，而确实改动了内容
	
	public boolean m_IsInImg2=false;//当前在编辑图片二(多张图片而已)
	
	private TextView m_texttip=null;
	private ListView m_listtip=null;
	private View m_pnltip=null;
	private RadioButton m_rdPlayTime=null,m_rdTimer=null;
	XEditText.DrawableRightListener onTxtClear=null;
	
	View btnAddTxtGroup=null,btnDelTxtGroup=null;

	private Mcv.McvTextBox m_textbox=null;
	private Mcv.McvImageBox m_imgbox=null;
	private Mcv.McvNoticeBox m_noticebox=null;
	/**
	 * Checked once, at the end of OnCreate: while it is false and full editing is off, the first
	 * selection is made automatically.
	 */
	private boolean m_IsInitByUserMcv=false;
	/**
	 * Tip entries; a click on row N of m_listtip copies wordlist.get(N) into editText1, so the
	 * list order must match the rows shown.
	 */
	private List<String> wordlist=new ArrayList<>();

	// 初始化编辑界面的各个面板和按钮事件
	void OnCreate(){
		m_pnltitle=findViewById(R.id.pnlTitle);
		m_panelMain=(AbsoluteLayout)findViewById(R.id.panelMain);
		m_panelGlobal=(AbsoluteLayout)findViewById(R.id.panelGlobal);
		m_panelRoot=(ViewGroup)findViewById(R.id.panelRoot);
		m_panel1=(ViewGroup)findViewById(R.id.panel1);
		m_panel2=(ViewGroup)findViewById(R.id.panel2);
		m_pnltool=findViewById(R.id.pnlTool);
        
		// Mcv is set up through static calls, so these settings act on the one renderer used by
		// every later Mcv call on this screen.
		Mcv.Init(this,m_panelMain,m_panelGlobal,Global.m_fontDir,
		this,null,1,1,true);
		
		Mcv.setInEdit(true);
		Mcv.SetLanguage(Global.getRes(),Global.m_lang);
		Mcv.SetNeedResetSurface(true);
		Mcv.setMoveSpeedScale(4.0f);


		// A 2-pixel purple selection border is always set; the green resize handles are added only
		// when Global.m_IsEditAll allows full editing.
		Mcv.setSelectBorderWidth(2);
		Mcv.setSelectBorderColor(Color.rgb(0xa0, 0x00, 0xff));
        
		if(Global.m_IsEditAll)
		{
			Mcv.setSelectResizeWidth(6);
			Mcv.setSelectResizeColor(Color.rgb(0x80, 0xff, 0x00));
		}
		
		McFileUtils.setShareMediaPath(Global.mcpath+"mb/media/");
		
		// Creates the bitmap pool on first use, then empties the bitmap and tag pools before any
		// content is loaded here.
		if(Mcv.getBmpPool()==null)Mcv.InitBmpPool();
		Mcv.getBmpPool().Clear();
		Mcv.getTagPool().Clear();
		
		InitFont();
		
		
		
		m_textMcvRem=(TextView)findViewById(R.id.textMcvRem);
		m_textMcvName=(TextView)findViewById(R.id.textMcvName);
		m_lblwarn=(TextView)findViewById(R.id.lblwarn);
		
		
		m_pnltxt=findViewById(R.id.pnlText);
		editText1=(XEditText)findViewById(R.id.editText1);
		View btnTextOk=findViewById(R.id.btnTextOk);
		btnTextOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Writes the field into the current text box, marks the content as changed, then
				// hides the keyboard and closes the panel, in that order.
				ReplaceText(editText1.getText().toString());
				m_IsChangedMcv=true;
				HideKeyboard(editText1);
				HidePanel();
			}
		});
		
		View btnFont=findViewById(R.id.btnFont);
		btnFont.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Opens the color picker with the current font color, using the TXT ordinal as the
				// code that identifies this request.
				if(m_textbox!=null)doSelColor(
						m_textbox.fontcolor,pnl.TXT.ordinal(),Global.ss(R.string.xuanzezitiyanse));
			}
		});
		
		View btnTxtStyle=findViewById(R.id.btnTxtStyle);
		btnTxtStyle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(m_textbox!=null){
					HideKeyboard(editText1);
					doSetTxtStyle(m_textbox);
				}
			}
		});
		
		View btnTxtClear=findViewById(R.id.btnTxtClear);
		btnTxtClear.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				editText1.setText("");
			}
		});
		
		View btnFontInc=findViewById(R.id.btnFontInc);
		btnFontInc.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(m_textbox!=null){
					// The step grows with the current size: below 20 it is 1, 20 to 39 gives 2, 40
					// to 99 gives 4, and 100 or more gives 8. For example 38 becomes 40 and 40
					// becomes 44. The cast drops fractions (12.5 counts as 12), and a result of
					// 400 or more is not applied, so 392 stays at 392.
					int ft=(int)m_textbox.fontsize;
					int step=1;
					if(ft>=100)step=8;
					else if(ft>=40)step=4;
					else if(ft>=20)step=2;
					
					ft+=step;
					if(ft<400)
					setFontSize(ft,true);
				}
			}
		});
		
		View btnFontDec=findViewById(R.id.btnFontDec);
		btnFontDec.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(m_textbox!=null){
					// The step is chosen from the size before subtracting, so 40 drops to 36
					// rather than 38. Results below 6 are not applied, so a size of 6 stays at 6.
					int ft=(int)m_textbox.fontsize;
					int step=1;
					if(ft>=100)step=8;
					else if(ft>=40)step=4;
					else if(ft>=20)step=2;
					
					ft-=step;
					if(ft>=6)
					setFontSize(ft,true);
				}
			}
		});
		
		txtFontSize=(EditText)findViewById(R.id.txtFontSize);
		// Tag protocol: code that fills this field can set the tag to 1 first. afterTextChanged
		// then treats that one change as programmatic, resets the tag to 0 and keeps the OK button
		// hidden. Any other change reveals the button.
		txtFontSize.setTag(0);
		txtFontSize.addTextChangedListener(new TextWatcher() {
	          @Override
	          public void afterTextChanged(Editable s) {
	        	  if(txtFontSize.getTag()!=null&&(Integer)txtFontSize.getTag()==1){
	        		  txtFontSize.setTag(0);
	        		  return;
	        	  }
	        	  // m_btnFontSizeOk is assigned further down in OnCreate, so the field must not
	        	  // change before that assignment.
	        	  m_btnFontSizeOk.setVisibility(View.VISIBLE);
	          }
	          @Override
	          public void beforeTextChanged(CharSequence s, int start, 
	            int count, int after) {
	          }
	          @Override
	          public void onTextChanged(CharSequence s, int start,
	            int before, int count) {
	          }
		});
		
		txtFontSize.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView arg0, int arg1,KeyEvent arg2) {	
				// The keyboard Done action applies the size just as the OK button does. Returning
				// false leaves the default editor-action handling in place.
				if(arg1==EditorInfo.IME_ACTION_DONE)
					doSetFontSize();
				return false;
			}
		});
		m_btnFontSizeOk=findViewById(R.id.btnFontSizeOk);
		// Stays hidden until the user types in txtFontSize.
		m_btnFontSizeOk.setVisibility(View.GONE);
		m_btnFontSizeOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				doSetFontSize();
			}
		});
		
		View btnOpenTxtList=findViewById(R.id.btnOpenTxtList);
		btnOpenTxtList.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Asks for confirmation before doOpenTxtList runs; the negative button only
				// dismisses the dialog.
				new AlertDialog.Builder(EditActivity.this)
				.setMessage(Global.ss(R.string.rdtxxllzzgwzkxs))
				.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						doOpenTxtList();
					}
				}
				).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
			}
		});
		
		m_texttip=(TextView)findViewById(R.id.textTip);
		m_listtip=(ListView)findViewById(R.id.listTip);
		m_pnltip=findViewById(R.id.pnlTip);
		// The tip panel is shown only when the language is "cn". INVISIBLE keeps its space in the
		// layout.
		if(!Global.m_lang.equals("cn"))
			m_pnltip.setVisibility(View.INVISIBLE);
		View btnTip=findViewById(R.id.btnTip);
		btnTip.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Each press toggles the tip list between VISIBLE and GONE.
				if(m_listtip.getVisibility()!=View.VISIBLE)
				m_listtip.setVisibility(View.VISIBLE);
				else m_listtip.setVisibility(View.GONE);
			}
		});
		
		m_listtip.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					 int position,  long id) {
				// Replaces the whole text of editText1 with the chosen tip word.
				if(position>=0)
					editText1.setText(wordlist.get(position));
			}
		});
		
		//文字行右边的"清空"按钮: 已为空时删除该行, 后面各行上移
		onTxtClear=new XEditText.DrawableRightListener(){
			@Override
			public void onDrawableRightClick(View view) {
				EditText vw=(EditText)view;
				if(vw.getText().toString().length()==0){
					int idx=(Integer)vw.getTag();
					for(int i=idx;i<m_txtlist.length-1;i++)
						m_txtlist[i].setText(m_txtlist[i+1].getText().toString());
					m_txtlist[m_txtlist.length-1].setText("");
				}else vw.setText("");
			}
		};
		
		///多行输入面板
		m_pnltxtmult=findViewById(R.id.pnl_txtmult);
		m_pnltxtmult.setVisibility(View.GONE);
		m_txtmult=(EditText)findViewById(R.id.txtMult);
		
		m_txtMultRem=(TextView)findViewById(R.id.txtMultRem);
		m_txtmult.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Refreshes the line-count label on Enter or Delete. A trailing newline is not
				// counted, so "ab\n" reports 2 lines from getLineCount but shows 1. The listener
				// runs before the view handles the key, and returning false lets the EditText
				// still receive it.
				if(keyCode==KeyEvent.KEYCODE_ENTER||
				   keyCode==KeyEvent.KEYCODE_DEL){
					int linecount=m_txtmult.getLineCount();
					if(m_txtmult.getText().toString()
							.endsWith("\n"))linecount--;
					m_txtMultRem.setText(linecount+Global.ss(R.string.xing));
				}
				return false;
			}
		});
		View btnTxtMultOk=findViewById(R.id.btnTxtMultOk);
		btnTxtMultOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Same order as the single-text OK: apply, mark changed, hide keyboard, close
				// panel.
				ReplaceTextMult(m_txtmult.getText().toString());
				m_IsChangedMcv=true;
				HideKeyboard(m_txtmult);
				HidePanel();
			}
		});
		
		View btnCloseTxtMult=findViewById(R.id.btnCloseTxtMult);
		btnCloseTxtMult.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(m_txtmult);
				HidePanel();
			}
		});
		
		ImageButton btnFontMult=(ImageButton)findViewById(R.id.btnFontMult);
		btnFontMult.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(m_textbox!=null)doSetTxtStyle(m_textbox);
			}
		});
		
		View btnTxtMultClear=findViewById(R.id.btnTxtMultClear);
		btnTxtMultClear.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				m_txtmult.setText("");
			}
		});
		
		//单行N文字组面板
		View btnTxtListOk=findViewById(R.id.btnTxtListOk);
		btnTxtListOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Applies all rows. The keyboard is hidden through row 0, so m_txtlist[0] must be
				// set.
				ReplaceTxtList();
				
				HideKeyboard(m_txtlist[0]);
				HidePanel();
			}
		});
		
		View btnCloseTxtList=findViewById(R.id.btnCloseTxtList);
		btnCloseTxtList.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(m_txtlist[0]);
				HidePanel();
			}
		});
		
		View btnFontList=findViewById(R.id.btnFontList);
		btnFontList.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				doSetTxtStyle(m_textbox);
			}
		});
		
		m_textGroupNo=(TextView)findViewById(R.id.textTxtGroupNo);
		m_textGroupRem=(TextView)findViewById(R.id.textGroupRem);
		
		View btnTxtGroupOk=findViewById(R.id.btnTxtGroupOk);
		btnTxtGroupOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Saves the rows shown first. When DoNextTxtGroup reports false, the panel stays
				// open and shows the saved message instead of moving on.
				SaveTxtGroup();
				if(!DoNextTxtGroup()){
					m_textGroupRem.setText(Global.ss(R.string.yibaocun));
				}
			}
		});
		
		
		View btnTxtGroupExit=findViewById(R.id.btnTxtGroupExit);
		btnTxtGroupExit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(m_txtlist[0]);
				// Leaving the group editor clears m_IsInImg2, as the image-two close button does;
				// the plain close button below leaves the flag unchanged.
				m_IsInImg2=false;
				HidePanel();
			}
		});
		
		View btnCloseTxtGroup=findViewById(R.id.btnCloseTxtGroup);
		btnCloseTxtGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(m_txtlist[0]);
				HidePanel();
			}
		});
		
		btnAddTxtGroup=findViewById(R.id.btnAddTxtGroup);
		btnAddTxtGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoAddTxtGroup();
			}
		});

		
		btnDelTxtGroup=findViewById(R.id.btnDelTxtGroup);
		btnDelTxtGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoDelTxtGroup();
			}
		});

		
		View btnNextTxtGroup=findViewById(R.id.btnNextTxtGroup);
		btnNextTxtGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// The shown group is saved before the rows are loaded with another group, so edits
				// are stored before navigation.
				SaveTxtGroup();
				DoNextTxtGroup();
			}
		});
		
		
		View btnPrevTxtGroup=findViewById(R.id.btnPrevTxtGroup);
		btnPrevTxtGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				SaveTxtGroup();
				DoPrevTxtGroup();
			}
		});
		
		View btnFontGroup=findViewById(R.id.btnFontGroup);
		btnFontGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				doSetTxtStyle(m_textbox);
			}
		});
		
		
		ImageButton btnTxtEnd=(ImageButton)findViewById(R.id.btnTxtEnd);
		btnTxtEnd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
			}
		});
		
		ImageButton btnTextExit=(ImageButton)findViewById(R.id.btnTextExit);
		btnTextExit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(editText1);
				HidePanel();
			}
		});
		
		
		m_pnltxtlist=findViewById(R.id.pnl_txtlist);
		m_pnltxtlist.setVisibility(View.GONE);
		
		m_pnltxtgroup=findViewById(R.id.pnl_txtgroup);
		m_pnltxtgroup.setVisibility(View.GONE);
		
		m_pnlimg1=findViewById(R.id.pnl_img1);
		// The image, notice and music panels start INVISIBLE, keeping their layout space, while
		// the text panels above start GONE.
		m_pnlimg1.setVisibility(View.INVISIBLE);
		

		View btnCamera=findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoCamera();
			}
		});
		

		View btnEditImg=findViewById(R.id.btnEditImg);
		btnEditImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoChangePic();
				
			}
		});
		
		View btnCloseImg=findViewById(R.id.btnCloseImg);
		btnCloseImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HidePanel();
			}
		});
		
		

		m_pnlimg2=findViewById(R.id.pnl_img2);
		m_pnlimg2.setVisibility(View.INVISIBLE);
		m_textImgNo=(TextView)findViewById(R.id.textImgNo);
		m_textRem1=(TextView)findViewById(R.id.lblRem1);
		
		

		View btnEditImg2=findViewById(R.id.btnEditImg2);
		btnEditImg2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoChangePic();
				
			}
		});
		
		View btnAddImg2=findViewById(R.id.btnAddImg2);
		btnAddImg2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoAddPic();
				
			}
		});
		
		View btnDelImg2=findViewById(R.id.btnDelImg2);
		btnDelImg2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoDelPic();
			}
		});
		
		View btnCloseImg2=findViewById(R.id.btnCloseImg2);
		btnCloseImg2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Closing the multi-image panel clears m_IsInImg2; the single-image close above
				// does not touch it.
				m_IsInImg2=false;
				HidePanel();
			}
		});
		
		View btnPrevImg=findViewById(R.id.btnPrevImg);
		btnPrevImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoPrevImg();
				
			}
		});
		
		View btnNextImg=findViewById(R.id.btnNextImg);
		btnNextImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoNextImg();
			}
		});
		
		
		
		View btnImgStyle=findViewById(R.id.btnImgStyle);
		btnImgStyle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// The second argument tells doSetImgStyle which box kind it got: 1 for the image
				// box here, 2 for the notice box below.
				doSetImgStyle(m_imgbox,1);
			}
		});
		
		
		m_pnlnotice=findViewById(R.id.pnl_notice);
		m_pnlnotice.setVisibility(View.INVISIBLE);
		m_textNoticeNo=(TextView)findViewById(R.id.textNoticeNo);
		
		View btnEditNotice2=findViewById(R.id.btnEditNotice2);
		btnEditNotice2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoChangeNotice();
				
			}
		});
		View btnAddNoticeImg=findViewById(R.id.btnAddNoticeImg);
		btnAddNoticeImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Both add buttons share DoAddNotice and differ only in the source type: image
				// here, video below.
				DoAddNotice(Mcv.TSrcType.src_img);
			}
		});
		View btnAddNoticeVideo=findViewById(R.id.btnAddNoticeVideo);
		btnAddNoticeVideo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoAddNotice(Mcv.TSrcType.src_video);
			}
		});
		
		View btnDelNotice2=findViewById(R.id.btnDelNotice2);
		btnDelNotice2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoDelNotice();
			}
		});
		
		
		View btnCloseNotice2=findViewById(R.id.btnCloseNotice2);
		btnCloseNotice2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HidePanel();
			}
		});
		
		View btnPrevNotice=findViewById(R.id.btnPrevNotice);
		btnPrevNotice.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				// Prev and next notice buttons pass true to DoPrevNotice and DoNextNotice.
				DoPrevNotice(true);
				
			}
		});
		
		View btnNextNotice=findViewById(R.id.btnNextNotice);
		btnNextNotice.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoNextNotice(true);
				
			}
		});
		
		View btnImgStyle2=findViewById(R.id.btnImgStyle2);
		btnImgStyle2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				doSetImgStyle(m_noticebox,2);
			}
		});
		
		
		m_xpoint=(XPoint)findViewById(R.id.xPoint1);
		// The page indicator starts with 12-pixel points, zero points and hidden. The page buttons
		// below also start hidden until page content shows them.
		m_xpoint.setPointSize(12);
		m_xpoint.setPointCount(0);
		m_xpoint.setVisibility(View.INVISIBLE);
		
		m_btnPrevPage=findViewById(R.id.btnPrevPage);
		m_btnPrevPage.setVisibility(View.INVISIBLE);
		m_btnPrevPage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoPrevPage();
			}
		});
		
		m_btnNextPage=findViewById(R.id.btnNextPage);
		m_btnNextPage.setVisibility(View.INVISIBLE);
		m_btnNextPage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoNextPage();
			}
		});
		
		
		View btnMusic=findViewById(R.id.btnMusic);
		// The music button may be absent from the layout, hence the null check. If sound is muted,
		// SetMute runs before the music panel opens.
		if(btnMusic!=null)btnMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(IsMute)SetMute();
				ShowPanel(pnl.MUSIC);
				RefreshMusicNo();
			}
		});
		
		View btnPageSet=findViewById(R.id.btnPageSet);
		btnPageSet.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoPageSet();
			}
		});
		
		// The tool panel is set up only in full-edit mode.
		if(Global.m_IsEditAll)InitTool();
		
		View btnAllTime=findViewById(R.id.btnAllTime);
		btnAllTime.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				ApplyPageSetAll();
			}
		});
		
		btnMute=(Button)findViewById(R.id.btnMute);
		btnMute.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				SetMute();
			}
		});
		
		
		m_pnlmusic=findViewById(R.id.pnl_music);
		m_pnlmusic.setVisibility(View.INVISIBLE);
		m_textMusicNo=(TextView)findViewById(R.id.textMusicNo);
		m_editMusicStepTime=(EditText)findViewById(R.id.editMusicStepTime);
		
		m_editMusicStepTime.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// On Done, with a music box present, the text is parsed into steptime. A parse
				// failure keeps the old value, and the field is then rewritten from steptime, so
				// if it held 3 and the user typed "x", the field shows 3 again.
				if(actionId==EditorInfo.IME_ACTION_DONE && Mcv.getMusicBox()!=null){
					Mcv.McvSoundBox box=Mcv.getMusicBox();
					try{
						box.steptime=Integer.parseInt(m_editMusicStepTime
							.getText().toString());
					}catch(Exception e){}
					m_editMusicStepTime.setText(box.steptime+"");
				}return false;
			}
		});
		
		
		
		View btnEditMusic=findViewById(R.id.btnEditMusic);
		btnEditMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoChangeMusic();
			}
		});
		
		View btnAddMusic=findViewById(R.id.btnAddMusic);
		btnAddMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoAddMusic();
			}
		});
		
		View btnDelMusic=findViewById(R.id.btnDelMusic);
		btnDelMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				
				DoClearMusic();
			}
		});
		
		View btnCloseMusic=findViewById(R.id.btnCloseMusic);
		// Shared by the close and OK buttons. Any exception during the parse or the store,
		// including a missing music box, is swallowed, and the panel is hidden either way.
		View.OnClickListener onCloseMusic=new View.OnClickListener() {
			
			@Override public void onClick(View arg0) {
				try{
					int value=Integer.parseInt(m_editMusicStepTime
						.getText().toString());
					Mcv.getMusicBox().steptime=value;
				}catch(Exception e){}
				HidePanel();
			}
		};
		btnCloseMusic.setOnClickListener(onCloseMusic);
		View btnMusicOk=findViewById(R.id.btnMusicOk);
		btnMusicOk.setOnClickListener(onCloseMusic);
		
		View btnPrevMusic=findViewById(R.id.btnPrevMusic);
		btnPrevMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoPrevMusic();
			}
		});
		
		View btnNextMusic=findViewById(R.id.btnNextMusic);
		btnNextMusic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				DoNextMusic();
			}
		});
		
		m_pnlpageset=findViewById(R.id.pnl_pageset);
		View btnPageSetCancel=findViewById(R.id.btnPageSetCancel);
		btnPageSetCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HidePanel();
			}
		});
		
		View btnPageSetOk=findViewById(R.id.btnPageSetOk);
		btnPageSetOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// The page-settings panel closes only when ApplyPageSet returns true; otherwise it
				// stays open.
				if(ApplyPageSet())HidePanel();
			}
		});
		
		m_rdPlayTime=(RadioButton)findViewById(R.id.rdPlayTime);
		m_rdTimer=(RadioButton)findViewById(R.id.rdTimer);
		
		m_rdPlayTime.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View vw) {
				// Each radio click sets the other button to the opposite state, so exactly one of
				// play time or timer ends up checked.
				m_rdTimer.setChecked(!m_rdPlayTime.isChecked());
			}
		});
		m_rdTimer.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View vw) {
				m_rdPlayTime.setChecked(!m_rdTimer.isChecked());
			}
		});
		
		/// 创建新动画, 新场景
		m_pnlnewpage=findViewById(R.id.pnl_newpage);

		View btnNewPageOk=findViewById(R.id.btnNewPageOk);
		btnNewPageOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				doNewPage();
			}
		});
		View btnNewPageCancel=findViewById(R.id.btnNewPageCancel);
		btnNewPageCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Cancelling a new page closes both this panel and the tool panel.
				HidePanel();
				HidePnlTool();
			}
		});
		

		m_pnlinput=findViewById(R.id.pnl_input);
		m_txtInput=(XEditText)findViewById(R.id.txtInput);
		
		m_txtInput.setDrawableRightListener(new XEditText.DrawableRightListener(){
			@Override
			public void onDrawableRightClick(View view) {
				EditText vw=(EditText)view;
				vw.setText("");
			}
		});
		
		View btnInputOk=findViewById(R.id.btnInputOk);
		btnInputOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// The text is read before the keyboard and panel are hidden and is then passed to
				// onInputEnd.
				String txt=m_txtInput.getText().toString();
				HideKeyboard(m_txtInput);
				onInputEnd(txt);
				HidePanel();
			}
		});
		View btnInputExit=findViewById(R.id.btnInputExit);
		btnInputExit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				HideKeyboard(m_txtInput);
				HidePanel();
			}
		});
		View btnFontInput=findViewById(R.id.btnFontInput);
		btnFontInput.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(m_textbox!=null)doSetTxtStyle(m_textbox);
			}
		});

	    
		// readParam runs before the panels are hidden and before InitMb, and InitMb runs before
		// the automatic selection below.
		readParam();
		HidePanel();
		InitTimer();
		InitPnlShow();
		
		InitMb();
		
		
		// When no user content was loaded and full editing is off, the first type's dir is
		// selected if the list has one. setSelectMb(0) is called even when the list is empty.
		if(!m_IsInitByUserMcv&&!Global.m_IsEditAll){
			if(mbtypelist.size()>0){
	    		setSelectMbdir(getFirstMbType().dir,true);
	    	}
	    	setSelectMb(0);
		}
		
		
		
	}
	
	
	/**
	 * When true, opening the music panel first calls SetMute; the mute button calls SetMute
	 * directly.
	 */
	public boolean IsMute=false;
	
}
