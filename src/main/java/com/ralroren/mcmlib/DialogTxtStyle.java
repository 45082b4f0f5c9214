/*
 * Edits the visual style of one Mcv.McvTextBox in a dialog: text and background colours,
 * background opacity, border, font size and face, alignment, text animation, and either play time
 * or scroll speed. Execute copies the box's current values into the controls while m_InShowValue
 * is true, so listeners fired by those programmatic updates do nothing, and then shows the dialog.
 * Colours, opacity, border width, animation, page mode and the speed seekbar are written to the
 * box at once and redrawn through refresh or refreshmcv. Font size, font name, alignment, play
 * time and scroll speed are only recorded. When Close is pressed, onEnd compares them with the box
 * and sets the public isChange* flags and ischanged for the caller to read.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.TextAni;

import java.util.ArrayList;
import java.util.List;

public class DialogTxtStyle extends MyDialog{
	/**
	 * Set by any edit made after Execute. Execute clears it, and IsChanged exposes it.
	 */
	boolean ischanged=false;
	
	DialogColor dialogcolor=null;
	
	View forecolor1=null,backcolor1=null;
	/**
	 * The background colour is kept opaque here. Its opacity lives separately in alpha, and
	 * updateAlpha merges the two.
	 */
	int forecolor=0xffffffff,backcolor=0xff000000;
	SeekBar alpha1=null;
	/**
	 * Range 0 to 255, the alpha1 progress last applied. A value of 0 means the background is
	 * switched off.
	 */
	int alpha=255;
	
	View bordercolor1=null;
	int bordercolor=0xffffffff;
	TextView txtborder=null;
	
	TextView lblTitle=null;
	
	int colortag=0;//颜色选择器用来标识用途的tag   1是fore  2是back  3是border
	
	Mcv.McvTextBox textbox=null;
	

	EditText txtFontSize=null;
	View m_btnFontSizeOk=null;
	
	View lblani=null;
	float fontsize=22;//font size

	Spinner anilist1=null;
	List<TextAni.AniName> aninamelist=new ArrayList<TextAni.AniName>();
	/**
	 * Besides 1 and 2, mode 5 loads a second five-entry animation list, and 0 means the animation
	 * controls are hidden.
	 */
	int aninamemode=1;//1表示翻页动画，2表示自动翻页


	Spinner fontlist1=null;
	RadioGroup align1=null;
	/**
	 * When false, the alignment radio group is never shown.
	 */
	boolean alignable=true;
	View pnlstep=null;
	
	
	//以上控件，重置为默认
	//以下是属性的值
	
	public boolean isChangeFontSize=false;
	/**
	 * Set by onEnd when the font spinner's selected index differs from the index that matched the
	 * box's font on entry. m_selectFontName then holds the chosen name.
	 */
	public boolean isChangeFontName=false;
	public String m_selectFontName="";
	/**
	 * Set by any touch on the font spinner. The adapter highlights the selected row only after
	 * that.
	 */
	public boolean isClickFontName=false;
	public boolean isChangeAlign=false;
	
	public boolean isChangePlaytime=false;
	public boolean isChangeMoveSpeed=false;
	
	/**
	 * Alignment parsed from the checked radio button's tag. onEnd compares it with textbox.alignx.
	 */
	public int align=0;
	EditText txtStep=null;
	/**
	 * Play time shown in txtStep when speedmode is 0. The step buttons keep it at 0.5 or a whole
	 * number of at least 1.
	 */
	float playtime=0;//默认播放时长
	/**
	 * Kept within 0 to 5 by the step buttons, matching txtSpeed's maximum.
	 */
	public int movespeed=2;//默认滚动速度档位
	public int speedmode=0;//速度设置模式 0使用播放时长  1使用滚动速度档位
	/**
	 * While true, the seekbar, text and spinner listeners return early, so loading values into
	 * controls is not mistaken for user edits.
	 */
	public boolean m_InShowValue=false;
	
	
	public static final int COLOR_FORE=1;
	public static final int COLOR_BACK=2;
	public static final int COLOR_BORDER=3;
	
	SeekBar txtSpeed;
	View pnlSpeed;
	
	
	
	/**
	 * Looks up the controls and wires the listeners. No text box is set here, so Execute must run
	 * before any listener that touches textbox can fire.
	 */
	public DialogTxtStyle(Context ctx){
		super(ctx);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_txtstyle);
		
		m_InShowValue=true;//防止seekbar执行onprogresschanged
		
		forecolor1=(View)findViewById(R.id.forecolor1);
		backcolor1=(View)findViewById(R.id.backcolor1);
		alpha1=(SeekBar)findViewById(R.id.alpha1);
		txtborder=(TextView)findViewById(R.id.txtborder);
		bordercolor1=(View)findViewById(R.id.bordercolor1);
		lblani=(View)findViewById(R.id.lblani);

		
		// Opacity is applied only when the user releases the thumb, not on every progress step.
		alpha1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				ischanged=true;
				updateAlpha();
			}
		});
		
		
		
		// One colour picker serves all three colour targets. colortag, set by whichever button
		// opened it, routes the picked colour in onSelectColor.
		dialogcolor=new DialogColor(ctx);
		dialogcolor.setOnSelectColorListener(new DialogColor.SelectColorListener() {
			@Override
			public void onSelectColorListener(int color) {
				onSelectColor(color);
			}
		});
		
		
		
		
		// Close runs onEnd after hiding, so pending font, alignment and speed edits become flags
		// before the cancel callback receives mUserTag.
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
				onEnd();
				if(mExecuteListener!=null) mExecuteListener.onExecCancel(mUserTag);
			}
		});
		
		
		findViewById(R.id.btnTxtForeColor).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colortag=COLOR_FORE;
				dialogcolor.Execute(forecolor, Global.ss(R.string.xuanzewenziyanse));
			}
		});
		forecolor1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colortag=COLOR_FORE;
				dialogcolor.Execute(forecolor, Global.ss(R.string.xuanzewenziyanse));
			}
		});
		findViewById(R.id.btnTxtBackColor).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colortag=COLOR_BACK;
				dialogcolor.Execute(backcolor, Global.ss(R.string.xzwzbjs));
			}
		});
		backcolor1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colortag=COLOR_BACK;
				dialogcolor.Execute(backcolor, Global.ss(R.string.xzwzbjs));
			}
		});
		// Border width has no upper limit here. Each step redraws the paused player but does not
		// call textbox.Refresh.
		findViewById(R.id.btnBorderInc).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ischanged=true;
				textbox.setBorderWidth(textbox.borderWidth+1);
				txtborder.setText(Integer.toString(textbox.borderWidth));
				refreshmcv();
			}
		});
		findViewById(R.id.btnBorderDec).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The width never goes below 0.
				if(textbox.borderWidth>0){
					ischanged=true;
					textbox.setBorderWidth(textbox.borderWidth-1);
					txtborder.setText(Integer.toString(textbox.borderWidth));
					refreshmcv();
				}
			}
		});
		findViewById(R.id.btnBorderColor).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colortag=COLOR_BORDER;
				dialogcolor.Execute(bordercolor, Global.ss(R.string.xuanzebiankuangse));
			}
		});
		
		
		txtSpeed = (SeekBar)findViewById(R.id.txtSpeed);
		pnlSpeed = (View)findViewById(R.id.pnlspeed);
		
		
		anilist1=(Spinner)findViewById(R.id.anilist1);
		loadAniNameList(1);
		
		
		
		
		// Speed levels run 0 to 5. Unlike txtStep, this seekbar writes the level to the box
		// immediately.
		txtSpeed.setMax(5);
		
		txtSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(m_InShowValue) return;
				textbox.setMoveSpeedLevel(progress);
			}
		});
		
		// The adapter wraps aninamelist itself, so loadAniNameList refills the same list the
		// spinner shows.
		ArrayAdapter<TextAni.AniName> adapter1=new ArrayAdapter<TextAni.AniName>(ctx,android.R.layout.simple_spinner_item,aninamelist);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		anilist1.setAdapter(adapter1);
		anilist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(m_InShowValue)return;
				
				
				
				// In modes 1 and 5, the entry's id maps to an animation mode, and nothing happens
				// if it equals the box's current one. A horizontal move hides alignment, and
				// refreshSpeed switches txtStep between play time and scroll speed.
				if(aninamemode==1 || aninamemode==5){
					TextAni.AniMode ani=TextAni.getAniModeById(aninamelist.get(anilist1.getSelectedItemPosition()).id);
					if(textbox.animode!=ani){
						ischanged=true;
						textbox.setChangedAniByHane(true);
						textbox.setAni(ani);
						if(textbox.IsAniMoveX() || !alignable){
							align1.setVisibility(View.GONE);
						}else{
							align1.setVisibility(View.VISIBLE);
						}
						refreshSpeed();
						refresh();
					}
				}
				// Mode 2 entries all carry id 0, so the selected position itself (0, 1 or 2) is
				// stored as the page-up setting, and the box's animation is reset to none.
				if(aninamemode==2){
					int k=anilist1.getSelectedItemPosition();
					if(k!=textbox.isTxtPageUp) ischanged=true;
					textbox.setAni(TextAni.AniMode.aniTxtNull);
					textbox.setTxtPageUp(k);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		
		
		// The step grows with size: below 20 by 1, 20 to 39 by 2, 40 to 99 by 4, 100 and up by 8.
		// For example, 38 becomes 40 and 40 becomes 44. A result of 400 or more is ignored.
		View.OnClickListener clickfont=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(textbox==null){
					 return;
				}
				int k=(int)fontsize;
				int step=1;
				if(k>=100)
					step=8;
				else if(k>=40)
					step=4;
				else if(k>=20)
					step=2;
				

				int v1=k+step;
				if(v1>=400) return;

				setFontSize(v1);
			}
		};
		// Uses the step of the current size, so 40 goes down to 36 and 100 to 92. Results below 6
		// are ignored.
		View.OnClickListener clickfontdec=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(textbox==null){
					 return;
				}
				int k=(int)fontsize;
				int step=1;
				if(k>=100)
					step=8;
				else if(k>=40)
					step=4;
				else if(k>=20)
					step=2;
				
				int v1=k-step;
				if(v1<6) return;

				setFontSize(v1);
			}
		};
		findViewById(R.id.btnFontInc).setOnClickListener(clickfont);
		findViewById(R.id.btnFontDec).setOnClickListener(clickfontdec);

		txtFontSize=(EditText)findViewById(R.id.txtFontSize);
		// Typing only marks the size as changed. The text is parsed later by doSetFontSize, either
		// on the Done key or in onEnd.
		txtFontSize.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if(m_InShowValue) return;
				
				isChangeFontSize=true;
				ischanged=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		txtFontSize.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSetFontSize();
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
		m_btnFontSizeOk=findViewById(R.id.btnFontSizeOk); 
		// The confirm button starts hidden. The Done key or closing the dialog commits the typed
		// size instead.
		m_btnFontSizeOk.setVisibility(View.GONE);
		m_btnFontSizeOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSetFontSize();
			}
		});
		
		fontlist1=(Spinner)findViewById(R.id.fontlist1);
		adapterfont=new FontListAdapter(context);
		fontlist1.setAdapter(adapterfont);
		fontlist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(m_InShowValue)return;
				m_selectfont=arg2;
				m_selectFontName=m_fontlist.get(arg2).name;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Returns false so the spinner still receives the touch and opens normally.
		fontlist1.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				isClickFontName=true;
				return false;
			}
		});
		
		align1=(RadioGroup)findViewById(R.id.align1);
		align1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each radio button's tag must hold its alignment as an integer string.
				View v=findViewById(arg1);
				String s=(String)v.getTag();
				align=Integer.parseInt(s);
			}
		});
		
		txtStep=(EditText)findViewById(R.id.txtStep);
		findViewById(R.id.btnStepInc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play time steps up from its whole part: 2.5 becomes 3, and 0.5 becomes 1.
				if(speedmode==0){
					playtime=(float)Math.floor(playtime);
					playtime++;
					txtStep.setText(Integer.toString((int) playtime));
				}
				if(speedmode==1){
					movespeed++;
					if(movespeed>=5)movespeed=5;
					txtStep.setText(Integer.toString(movespeed));
				}
			}
		});
		findViewById(R.id.btnStepDec).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(speedmode==0){
					// Below 2 the results are fixed: 1 or less becomes 0.5, and values between 1
					// and 2 become 1. Otherwise the whole part minus one is used, so 3.7 gives 2.
					if(playtime<=1){
						playtime=0.5f;
						txtStep.setText("0.5");
					}else if(playtime<2){
						playtime=1;
						txtStep.setText("1");
					}else{
						playtime=(float)Math.floor(playtime);
						playtime--;
						txtStep.setText(Integer.toString((int) playtime));
					}
				}
				if(speedmode==1){
					movespeed--;
					if(movespeed<0)movespeed=0;
					txtStep.setText(Integer.toString(movespeed));
				}
			}
		});
		
		
		// Listeners act normally from here on.
		m_InShowValue=false;
	}

	/**
	 * Clamps to 6 to 400 and writes the text. The flags are set directly so they hold even while
	 * m_InShowValue silences the field's watcher.
	 */
	void setFontSize(int v){
		float v1 =v;
		if(v1<6) v1=6;
		if(v1>400) v1=400;
		txtFontSize.setTag(1);
		txtFontSize.setText(Integer.toString((int)v1));
		
		isChangeFontSize=true;
		ischanged=true;
		
		fontsize=v1;
	}
	/**
	 * Returns false and leaves fontsize unchanged when the trimmed text is empty or not an
	 * integer, such as "12.5". Otherwise setFontSize clamps the value.
	 */
	boolean doSetFontSize(){
		boolean v=false;
		try{
			String s=txtFontSize.getText().toString().trim();
			if(s.length()==0) return false;
			setFontSize(Integer.parseInt(s));
			v=true;
		}catch(Exception e){}
		return v;
	}
	
	/**
	 * Applies the picked colour to the target chosen by colortag. An unknown tag is ignored.
	 */
	public void onSelectColor(int color){
		switch(colortag){
		case COLOR_FORE:
			ischanged=true;
			forecolor=color;
			forecolor1.setBackgroundColor(forecolor);
			textbox.setFontColor(forecolor);
			refresh();
			break;
		case COLOR_BACK:
			ischanged=true;
			backcolor=color;
			backcolor1.setBackgroundColor(backcolor);
			
			// Choosing a background colour while the background is off (backmode 0) makes it fully
			// opaque so the choice is visible. updateAlpha then reads 255 from the seekbar.
			if(textbox.backmode==0){
				textbox.backmode=2;
				alpha1.setProgress(255);
			}
			updateAlpha();
			
			break;
		case COLOR_BORDER:
			ischanged=true;
			bordercolor=color;
			textbox.setBorderColor(bordercolor);
			// The swatch shows the border colour read back from the box after setBorderColor.
			bordercolor1.setBackgroundColor(textbox.borderColor);
			refreshmcv();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * backmode follows the seekbar: 0 when transparent, 2 when opaque, 1 in between. The RGB of
	 * backcolor is merged with the alpha byte, so 0xff112233 with alpha 128 gives 0x80112233, and
	 * the box is redrawn.
	 */
	void updateAlpha(){
		this.alpha=alpha1.getProgress();
		if(alpha==0){
			textbox.backmode=0;
			alpha1.setProgress(alpha);
		}else if(alpha==255){
			textbox.backmode=2;
		}else{
			textbox.backmode=1;
		}
		int color=(backcolor&0xffffff)|(alpha<<24);
		textbox.setBackColor(color);
		
		refresh();
	}
	
	
	

	/**
	 * Turns recorded edits into flags by comparing them with the box. Each check can only set
	 * flags to true, never clear them.
	 */
	void onEnd(){
		// Applies an opacity held by the seekbar that was never applied.
		if(alpha1.getProgress()!=alpha){
			updateAlpha();
		}
		// Commits a typed size that was never confirmed with Done.
		if(isChangeFontSize){
			doSetFontSize();
		}
		if(m_selectfont>=0 && m_selectfont!=m_oldfontidx){
			ischanged=true;
			isChangeFontName=true;
		}
		if(align!=textbox.alignx){
			isChangeAlign=true;
			ischanged=true;
		}
		try{
			// txtStep is read as a float, and a differing value of 0 is stored as 1. Unparsable
			// text throws, the exception is swallowed, and the speed flags stay as they were.
			if(speedmode==0){
				playtime=Float.parseFloat(txtStep.getText().toString());
				if(playtime!=textbox.playtime){
					if(playtime==0) playtime=1;
					isChangePlaytime=true;
					ischanged=true;
				}
			}
			if(speedmode==1){
				movespeed=Integer.parseInt(txtStep.getText().toString());
				if(movespeed!=textbox.speedLevel){
					isChangeMoveSpeed=true;
					ischanged=true;
				}
			}
		}catch(Exception e){}
	}
	/**
	 * Same as the five-argument form with alignment allowed.
	 */
	public void Execute(Mcv.McvTextBox textbox, boolean hasfontsize, int aninamemode, List<TFontInfo> m_fontlist){
		Execute(textbox,hasfontsize,aninamemode,m_fontlist,true);
	}
	public void Execute(Mcv.McvTextBox textbox, boolean hasfontsize, int alignable_aninamemode, List<TFontInfo> m_fontlist, boolean alignable){
		this.textbox=textbox;
		this.m_fontlist=m_fontlist;
		this.alignable=alignable;
		
		forecolor=textbox.fontcolor;
		// The box's background is split into an opaque colour and a separate alpha: 0x80112233
		// gives backcolor 0xff112233 and alpha 128. A box with backmode 0 gets alpha 0 whatever
		// its alpha byte is.
		backcolor=(textbox.backcolor&0xffffff)|0xff000000;
		alpha=(textbox.backcolor>>24)&0xff;
		if(textbox.backmode==0) alpha=0;
		// Until the end of Execute, listener callbacks caused by the programmatic updates below
		// are ignored.
		m_InShowValue=true;
		
		forecolor1.setBackgroundColor(forecolor);
		backcolor1.setBackgroundColor(backcolor);
		alpha1.setProgress(alpha);
		txtborder.setText(Integer.toString(textbox.borderWidth));
		bordercolor=textbox.borderColor;
		bordercolor1.setBackgroundColor(textbox.borderColor);
		
		fontsize=textbox.fontsize;
		txtFontSize.setText(Integer.toString((int)textbox.fontsize));
		
		
		View pnlFontSize=findViewById(R.id.pnlFontSize);
		if(hasfontsize==false){
			pnlFontSize.setVisibility(View.GONE);
		}else{
			pnlFontSize.setVisibility(View.VISIBLE);
		}
		
		int k=alignable_aninamemode;
		if(k!=0){
			lblani.setVisibility(View.VISIBLE);
			anilist1.setVisibility(View.VISIBLE);
			// The list is rebuilt only when the mode changes. A box animation that is not in the
			// list selects entry 0.
			if(k!=aninamemode){
				loadAniNameList(k);
			}
			
			if(k==1 || k==5){
				int k1=getAniIndex(textbox.animode);
				if(k1<0 || k1>=aninamelist.size()) k1=0;
				anilist1.setSelection(k1);
			}
			if(k==2){
				anilist1.setSelection(textbox.isTxtPageUp);
			}
		}else{
			aninamemode=0;
			anilist1.setVisibility(View.GONE);
			lblani.setVisibility(View.GONE);
		}


		View lblfont=findViewById(R.id.lblfont);
		if(this.m_fontlist==null || this.m_fontlist.size()==0){
			lblfont.setVisibility(View.GONE);
			fontlist1.setVisibility(View.GONE);
		}else{
			lblfont.setVisibility(View.VISIBLE);
			fontlist1.setVisibility(View.VISIBLE);
		}

		adapterfont.notifyDataSetChanged();
		// A box with no font name selects the list's default entry. m_oldfontidx is the baseline
		// onEnd compares the selection against.
		int k1=getFontIdx(textbox.fontname);
		m_selectFontName=textbox.fontname;
		m_oldfontidx=k1;
		if(k1>=0) fontlist1.setSelection(k1);
		
		align=textbox.alignx;
		
		// The radio button at index alignx is checked, so the group's children must be ordered by
		// alignment value.
		if(alignable && textbox.IsAniMoveX()==false) {
			((RadioButton)align1.getChildAt(textbox.alignx)).setChecked(true);
			align1.setVisibility(View.VISIBLE);
		}
		else {
			align1.setVisibility(View.GONE);
		}
		
		movespeed=textbox.speedLevel;
		
		playtime=textbox.playtime;
		
		// pnlstep is looked up here, so refreshSpeed must not run before the first Execute.
		pnlstep=findViewById(R.id.pnlStep);
		refreshSpeed();
		
		
		
		// The flags are cleared after the controls are filled, so loading never counts as a
		// change.
		ischanged=false;
		isChangeFontSize=false;
		isChangeFontName=false;
		isClickFontName=false;
		show();
		m_InShowValue=false;
	}
	
	/**
	 * Returns -1 when there is no list or no match. For a null or empty name, the first entry with
	 * def 1 wins; if none has it, the lookup falls back to a fixed font name.
	 */
	int getFontIdx(String name){
		if(m_fontlist==null) return -1;
		if(name==null || name.length()==0){
			for(int i=0;i<m_fontlist.size();i++){
				TFontInfo info=m_fontlist.get(i);
				if(info.def==1) return i;
			}
			name="黑体";
		}
		for(int i=0;i<m_fontlist.size();i++){
			TFontInfo info=m_fontlist.get(i);
			if(info.name.equals(name)) return i;
		}
		return -1;
	}
	
	/**
	 * Redraws the box, and also the current player when it is paused.
	 */
	public void refresh(){
		textbox.Refresh();
		if(Mcv.getCurPlayMcv().IsPause()) Mcv.getCurPlayMcv().Refresh(); 
	}
	/**
	 * Redraws only the paused player; textbox.Refresh is not called.
	 */
	public void refreshmcv(){
		if(Mcv.getCurPlayMcv().IsPause()) Mcv.getCurPlayMcv().Refresh(); 
	}
	public boolean IsChanged(){
		return ischanged;
	}
	
	/**
	 * Returns -1 when the mode's id is not in the loaded list.
	 */
	int getAniIndex(TextAni.AniMode mode){
		int id=TextAni.getAniIdByMode(mode);
		for(int i=0;i<aninamelist.size();i++){
			if(aninamelist.get(i).id==id) return i;
		}
		return -1;
	}

	/**
	 * Clears and refills the spinner's backing list. Modes 1 and 5 give five entries with ids 0 to
	 * 4, mode 2 gives three entries all with id 0, and any other mode leaves it empty.
	 */
	void loadAniNameList(int mode){
		aninamelist.clear();
		aninamemode=mode;
		
		if(aninamemode==1){
			TextAni.AniName aniname=new TextAni.AniName(Global.ss(R.string.aniTxtNull),0);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniTxtMoveLeft),1);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniTxtMoveUp),2);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniTxtMoveRight),3);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniTxtMoveDown),4);
			aninamelist.add(aniname);
		}else if(aninamemode==2){
			TextAni.AniName aniname=new TextAni.AniName(Global.ss(R.string.jz),0);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.zdfy),0);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.xsyd),0);
			aninamelist.add(aniname);
		}else if(aninamemode==5){
			TextAni.AniName aniname=new TextAni.AniName(Global.ss(R.string.aniTxtNull),0);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniXiangShangYiDong),1);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniXiangYouHuaRu),2);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniXiangXiaYiDong),3);
			aninamelist.add(aniname);
			aniname=new TextAni.AniName(Global.ss(R.string.aniXiangZuoHuaRu),4);
			aninamelist.add(aniname);
		}
	}
	
	/**
	 * For horizontal-move animations, txtStep edits the scroll level. Otherwise it edits play
	 * time, shown with three decimals only when fractional (0.5 as 0.500, 3 as 3), and the panel
	 * is hidden when the box has no text list or exactly one entry.
	 */
	void refreshSpeed(){
		if(textbox.IsAniMoveX()){
			speedmode=1;
			
			TextView lblstep=(TextView)findViewById(R.id.lblStep);
			lblstep.setText(Global.getResString("ydsd"));
			
			pnlstep.setVisibility(View.VISIBLE);
			txtStep.setText(Integer.toString(movespeed));
		}else{
			speedmode=0;

			if(playtime!=Math.floor(playtime)){
				txtStep.setText(String.format("%.3f", playtime));	
			}else{
				txtStep.setText(Integer.toString((int)(playtime)));
			}
			
			TextView lblstep=(TextView)findViewById(R.id.lblStep);
			lblstep.setText(Global.getResString("qhjgm"));
			
			if(textbox.txtlist==null || textbox.txtlist.size()==1){
				pnlstep.setVisibility(View.GONE);
			}else{
				pnlstep.setVisibility(View.VISIBLE);
			}
		}
	}

	List<TFontInfo> m_fontlist=null;
	FontListAdapter adapterfont=null;
	
	int m_selectfont=-1;
	private int m_oldfontidx=-1;

	/**
	 * Rows show a font's bitmap preview when it has one, and otherwise its name. getView inflates
	 * a fresh row on every call.
	 */
	public class FontListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		
		public FontListAdapter(Context c){
			mContext=c;
			mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public class ViewHolder{
			public ImageView imageView1;
			public TextView name1;
		};
		@Override
		public int getCount() {
			if(m_fontlist==null) return 0;
			return m_fontlist.size();
		}
		@Override
		public Object getItem(int position) {
			if(m_fontlist==null) return null;
			return m_fontlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=mInflater.inflate(R.layout.item_font, null);
			ViewHolder holder=new ViewHolder();
			holder.imageView1=(ImageView)v.findViewById(R.id.imageView1);
			holder.name1=(TextView)v.findViewById(R.id.name1);

			TFontInfo info=m_fontlist.get(position);

			if(info.bmp==null){
				holder.imageView1.setVisibility(View.INVISIBLE);
				holder.name1.setText(info.name);
				holder.name1.setVisibility(View.VISIBLE);
			}else{
				holder.imageView1.setImageBitmap(info.bmp);  
				holder.name1.setVisibility(View.INVISIBLE);
			}
			
			// The chosen row is highlighted only after the user has touched the spinner.
			if(isClickFontName && position==m_selectfont){
				v.setBackgroundColor(Color.rgb(0, 50, 128));
			}else{
				v.setBackgroundColor(0xff000000);
			}
			
			
			return v;
		}
	}
}
