/*
 * Edits the style of one McvTextBox in a dialog: colors, background opacity, border, font size and
 * name, entrance animation, alignment, and either stay time or move speed. Execute copies the text
 * box's values into the controls and then shows the dialog. Colors, opacity, border and animation
 * are written to the text box as soon as they change, and the playing view is repainted when it is
 * paused. Font size, font name, alignment and speed are only kept in fields and flags; onEnd
 * checks them when Close is pressed, for the caller to read. While m_InShowValue is true,
 * listeners ignore events caused by loading values, and handlers use textbox, so Execute must run
 * before the user interacts.
 */
package com.ralroren.mcm;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralroren.mcm.DialogColor.SelectColorListener;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Mcv.McvTextBox;
import com.ralroren.mcsvr.TextAni;
import com.ralroren.mcsvr.TextAni.AniMode;
import com.ralroren.mcsvr.TextAni.AniName;

import java.util.ArrayList;
import java.util.List;

//对话框: 快速设置好看的文字样式，包含文字大小，字体，颜色，出场动画，播放速度等
public class DialogTxtStyle extends MyDialog {
	
    public DialogTxtStyle(Context context){
    	super(context);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.dialog_txtstyle);
    	
    	// Held true while the controls are wired so that selection events fired during setup are
    	// ignored; it is cleared at the end of the constructor.
    	m_InShowValue=true;
    	
    	forecolor1=(View)findViewById(R.id.forecolor1);
    	backcolor1=(View)findViewById(R.id.backcolor1);
 		alpha1=(SeekBar)findViewById(R.id.alpha1);
        txtborder=(TextView)findViewById(R.id.txtborder);
 		bordercolor1=(View)findViewById(R.id.bordercolor1);
 		lblani=(View)findViewById(R.id.lblani);

         // Opacity is applied only when the user lets go of the slider, not on each progress step;
         // onEnd applies any slider value that still differs from alpha.
         alpha1.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
				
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
         
    	 // One color picker is shared by three targets; colortag, set just before each Execute
    	 // call, tells onSelectColor whether the result is for text (1), background (2) or border
    	 // (3).
    	 dialogcolor=new DialogColor(context);   
    	 dialogcolor.setOnSelectColorListener(new SelectColorListener(){
			@Override
			public void onSelectColorListener(int color) {
				onSelectColor(color);
			}
         });
   	
        View btnCancel = (View)findViewById(R.id.btnClose);
        btnCancel.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           	    // onEnd runs after hide so that pending font size, font, alignment and speed edits
           	    // are turned into flags before the listener is told the dialog ended.
           	    hide();
           	    onEnd();
         	    if (mExecuteListener != null) mExecuteListener.onExecCancel(mUserTag);   
            }
        });
        
        View btnTxtForeColor = (View)findViewById(R.id.btnTxtForeColor);
        btnTxtForeColor.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		colortag=1; 
           		dialogcolor.Execute(forecolor,Global.ss(R.string.xuanzewenziyanse));
          }
        });
        forecolor1.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		colortag=1; 
           		dialogcolor.Execute(forecolor,Global.ss(R.string.xuanzewenziyanse));
          }
        });

        View btnTxtBackColor = (View)findViewById(R.id.btnTxtBackColor);
        btnTxtBackColor.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		 colortag=2; 
           		 dialogcolor.Execute(backcolor,Global.ss(R.string.xzwzbjs));
          }
        });
        backcolor1.setOnClickListener(new View.OnClickListener() {              
          	 public void onClick(View v) {
          		 colortag=2; 
          		 dialogcolor.Execute(backcolor,Global.ss(R.string.xzwzbjs));
         }
       });
       
        View btnBorderInc = (View)findViewById(R.id.btnBorderInc);
        btnBorderInc.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		ischanged=true;
           		// Border width has no upper limit here; the new width is shown and the view is
           		// repainted, without textbox.Refresh.
           		textbox.setBorderWidth(textbox.borderWidth+1);
           	    txtborder.setText(Integer.toString(textbox.borderWidth));
           	    refreshmcv();
            }
        });
        
        View btnBorderDec = (View)findViewById(R.id.btnBorderDec);
        btnBorderDec.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		// Width stops at 0; pressing minus at 0 does nothing and does not mark a change.
           		if (textbox.borderWidth>0) {
           		   ischanged=true;	
            	   textbox.setBorderWidth(textbox.borderWidth-1);
            	   txtborder.setText(Integer.toString(textbox.borderWidth));
            	   refreshmcv();
           		}
            }
        });

        View btnBorderColor = (View)findViewById(R.id.btnBorderColor);
        btnBorderColor.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		 colortag=3; 
           		 dialogcolor.Execute(bordercolor,Global.ss(R.string.xuanzebiankuangse));
            }
       });
         
        anilist1=(Spinner)findViewById(R.id.anilist1);
        loadAniNameList();
 		ArrayAdapter<TextAni.AniName> adapter1=new ArrayAdapter<TextAni.AniName>(context,android.R.layout.simple_spinner_item,aninamelist);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		anilist1.setAdapter(adapter1);
		anilist1.setOnItemSelectedListener(new OnItemSelectedListener(){
 			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Skips the setSelection made by Execute, so loading a text box does not count as
				// a user change.
				if (m_InShowValue) return;
		    	   TextAni.AniName af=aninamelist.get(anilist1.getSelectedItemPosition());
		    	   TextAni.AniMode am = TextAni.getAniModeById(af.id);
		    	   // Acts only when the chosen mode differs from the current one; the text box is
		    	   // flagged with setChangedAniByHane before the new mode is applied and
		    	   // refreshed.
		    	   if (textbox.animode!=am) {
		     		   ischanged=true;
		     		   
		     		   textbox.setChangedAniByHane(true);
		     		   
		               textbox.setAni(am);
		               refresh();
		    	   }
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		 });
       
        View btnFontInc = (View)findViewById(R.id.btnFontInc);
        btnFontInc.setOnClickListener(new View.OnClickListener() {     
        	 public void onClick(View v) {
            	 if (textbox==null) return;
           	     // The step grows with size: under 20 it is 1, 20 to 39 it is 2, 40 to 99 it is 4,
           	     // and 100 or more it is 8. For example, 22 becomes 24 and 100 becomes 108. A
           	     // result of 400 or more is not applied, so 396 stays at 396. The int cast drops
           	     // any fraction first.
           	     int ft=(int)fontsize;
           	     int step=1;
           	     if (ft>=100) step=8; else
           	     if (ft>=40) step=4;else
        	     if (ft>=20) step=2;
           	     ft+=step;
           	     if (ft<400)  setFontSize(ft);
             }
        });        

        View btnFontDec = (View)findViewById(R.id.btnFontDec);
        btnFontDec.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		 if (textbox==null) return;
            	 // The step is chosen from the size before subtracting, so 20 goes to 18 and 40
            	 // goes to 36. A result below 6 is refused, so 6 stays at 6.
            	 int ft=(int)fontsize;
            	 int step=1;
           	     if (ft>=100) step=8; else
           	     if (ft>=40) step=4;else
        	     if (ft>=20) step=2;
            	 ft-=step;
            	 if (ft>=6) setFontSize(ft);
              }
        });

        txtFontSize=(EditText)findViewById(R.id.txtFontSize);
        txtFontSize.addTextChangedListener(new TextWatcher() {
    	    @Override
            public void afterTextChanged(Editable s) { 
    	    	// Typing only raises flags; the text is parsed later by doSetFontSize, on the Done
    	    	// key, on the OK button or in onEnd.
    	    	if (!m_InShowValue) {
       	    	   isChangeFontSize=true;
    	    	   ischanged=true;
    	    	}
            }
    	    @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            }
    	    @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {
               	    
            }
	     }); 
	        
         txtFontSize.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           	  @Override
         	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                 if (actionId==EditorInfo.IME_ACTION_DONE) {   
               	   doSetFontSize();
                 }
              // Returning false leaves the action unconsumed, so the keyboard's default Done
              // handling still runs.
              return false; 
            }
        });
	        
	 
	    m_btnFontSizeOk = (View)findViewById(R.id.btnFontSizeOk);
	    // The OK button starts hidden; the size is still applied through the Done key and onEnd.
	    m_btnFontSizeOk.setVisibility(View.GONE);
	    m_btnFontSizeOk.setOnClickListener(new View.OnClickListener() {    
	      	 public void onClick(View v) {
	       		doSetFontSize(); 
	     }
	    });
	   
	    fontlist1=(Spinner)findViewById(R.id.fontlist1);
	    adapterfont=new FontListAdapter(this.context);
	    fontlist1.setAdapter(adapterfont);
		fontlist1.setOnItemSelectedListener(new OnItemSelectedListener(){
 			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
                 // Only the position and name are recorded; onEnd compares m_selectfont with
                 // m_oldfontidx to decide whether the font changed.
                 if (m_InShowValue) return;
			     m_selectfont=arg2;
 				 m_selectFontName=m_fontlist.get(arg2).name;

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		 });
		
		fontlist1.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                 // Marks that the user has opened the list, which makes the adapter highlight the
                 // selected row; returning false lets the spinner handle the touch as usual.
                 isClickFontName=true;
				return false;
			}
		});
		
		
		align1=(RadioGroup)findViewById(R.id.align1);
		align1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
 			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				   // Each radio button's tag holds its alignment number as text, which becomes
				   // align; onEnd compares align with textbox.alignx.
				   View rd=(View)findViewById(arg1);
				   String s1=(String)rd.getTag();
			       align=Integer.parseInt(s1);
 			}
		 });
		 
		txtStep=(EditText)findViewById(R.id.txtStep);
        View btnStepInc = (View)findViewById(R.id.btnStepInc);
        btnStepInc.setOnClickListener(new View.OnClickListener() {              
           	 public void onClick(View v) {
           		// In stay-time mode the value is floored and then raised by one, so 0.5 becomes 1
           		// and 2.75 becomes 3. In move-speed mode the level is capped at 5.
           		if (speedmode==0) {
           		   playtime=(float)Math.floor(playtime)+1;
                   txtStep.setText(Integer.toString((int)playtime));
           		}
           		if (speedmode==1) {
           			 movespeed++;
           			 if (movespeed>=5) movespeed=5;
           			 txtStep.setText(Integer.toString(movespeed));
           	    }
              }
        });        

        View btnStepDec = (View)findViewById(R.id.btnStepDec);
        btnStepDec.setOnClickListener(new View.OnClickListener() {                    
           	 public void onClick(View v) {
           		if (speedmode==0) {  
           		// Stay time steps down as follows: 1 or less becomes 0.5, a value under 2 becomes
           		// 1, and anything else is floored minus one, so 3.5 becomes 2. Move speed stops at
           		// 0.
           		if (playtime<=1) {
           			playtime=0.5f;
           			 txtStep.setText("0.5");
           		} else
           		if (playtime<2) {
           			playtime=1;
           			txtStep.setText("1");
           		} else {
                   playtime=(float)Math.floor(playtime)-1;
                   txtStep.setText(Integer.toString((int)playtime));
           		}
           		}
           		if (speedmode==1) {
           			movespeed--;
           			if (movespeed<0) movespeed=0;
           			txtStep.setText(Integer.toString(movespeed));
           		}
              }
        });        

        m_InShowValue=false;
        
    }
    
    /**
     * Clamps to 6..400 and updates only the text field, fontsize and the change flags; the text
     * box itself is not changed here.
     */
    void setFontSize(int size) {
 		 float ft=size;
         if (ft<6) ft=6;
         if (ft>400) ft=400;
 		 txtFontSize.setTag(1);
         txtFontSize.setText(Integer.toString((int)ft)); 
    	 isChangeFontSize=true;
         ischanged=true;
         fontsize=ft;
    }
    
     /**
      * Returns false for empty or non-numeric text and leaves fontsize unchanged; "500" is
      * accepted and clamped to 400.
      */
     boolean doSetFontSize() {
     	try{
     		String s1=txtFontSize.getText().toString().trim();
     		if (s1.length()==0) return false;
            int ft=Integer.parseInt(s1);
            setFontSize(ft);
            return true;
         } 
     	catch (Exception e) {
      	   return false;
         }
    }

    /**
     * Public names for the colortag values; the handlers set the literals 1, 2 and 3 directly.
     */
    public static final int COLOR_FORE=1;
    public static final int COLOR_BACK=2;
    public static final int COLOR_BORDER=3;
    
    /**
     * Set by any edit and reset by Execute; read by the caller through IsChanged.
     */
    boolean ischanged=false;
  
    DialogColor dialogcolor=null;
    
    View forecolor1=null;  //前色
    View backcolor1=null;  //背景色
    /**
     * Defaults only; Execute overwrites them from the text box.
     */
    int forecolor=0xffffffff;
    int backcolor=0xff000000;
    
    SeekBar alpha1=null;  //透明度
    /**
     * Range 0..255, matching both the slider and the top byte of the text box's background color.
     */
    int alpha=255;
    
    View bordercolor1=null; //镶边颜色
    int bordercolor=0xffffffff;
       
    TextView txtborder=null;  //边框宽度
    
    TextView lblTitle=null;
    
    int colortag=0;
    
    McvTextBox textbox=null;
    
    EditText txtFontSize=null;
    View m_btnFontSizeOk=null;
    
    View lblani=null;
    float fontsize=22;
    
    Spinner anilist1=null;
    List<AniName> aninamelist=new ArrayList<AniName>();
     
    Spinner fontlist1=null;
    List<TFontInfo> m_fontlist=null;
    RadioGroup align1=null;
    View pnlstep=null;

	/**
	 * Execute resets ischanged, isChangeFontSize, isChangeFontName and isClickFontName, but not
	 * isChangeAlign, isChangePlaytime or isChangeMoveSpeed.
	 */
	public boolean isChangeFontSize=false;
    public boolean isChangeFontName=false;
    public String m_selectFontName="";
	public boolean isClickFontName=false;
    public boolean isChangeAlign=false;
    public boolean isChangePlaytime=false;
    public boolean isChangeMoveSpeed=false;
    public int align=0;
    EditText txtStep=null;
    float playtime=0;
    public int movespeed=2;
    /**
     * Set by refreshSpeed: 1 means txtStep edits the move speed, 0 means it edits the stay time.
     */
    public int speedmode=0; //当前速度是移动速度还是停留时间
    public boolean m_InShowValue=false; 
    /**
     * Index of the text box's font when Execute ran; -1 if it was not found in the list.
     */
    private int m_oldfontidx=-1;
 
    /**
     * Reads the outer m_fontlist directly, so Execute calls notifyDataSetChanged after it replaces
     * the list.
     */
    public class FontListAdapter extends BaseAdapter {
 	     Context mContext;
	     LayoutInflater mInflater;
	     public class ViewHolder {
	         public TextView name1;
		     public ImageView imageView1;
	     }

	     public FontListAdapter(Context context) {
		    mContext = context;
		    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     }

	     public int getCount() {
	        return m_fontlist==null ? 0 : m_fontlist.size();
	     }

	     public Object getItem(int position) {
	        return m_fontlist==null ? null : m_fontlist.get(position);
	     }

	     public long getItemId(int position) {
	        return position;
	     }

	     public View getView(int position, View convertView, ViewGroup parent) {
		    // A new row is inflated on every call and convertView is not reused. Fonts with a
		    // preview bitmap show the image; the others show their name.
		    View line = mInflater.inflate(R.layout.item_font,null);
		    ViewHolder holder = new ViewHolder();
		    holder.imageView1 = (ImageView) line.findViewById(R.id.imageView1);
		    holder.name1 = (TextView) line.findViewById(R.id.name1);
		    TFontInfo fi=m_fontlist.get(position);
		    if (fi.bmp==null) {
		    	holder.imageView1.setVisibility(View.INVISIBLE);
		    	holder.name1.setText(fi.name);
				holder.name1.setVisibility(View.VISIBLE);
		    } else {
		        holder.imageView1.setImageBitmap(fi.bmp);
				holder.name1.setVisibility(View.INVISIBLE);
		    }   
		    // The selected row is highlighted only after the user has touched the spinner; every
		    // other row gets a black background.
		    if (isClickFontName && position==m_selectfont) line.setBackgroundColor(Color.rgb(0,50,128));
		    else
		       line.setBackgroundColor(Color.rgb(0, 0, 0));
		    return line;
	     }
    }
    FontListAdapter adapterfont=null;
    int m_selectfont=-1;
    
    /**
     * Same as the five-argument form with the alignment group allowed.
     */
    public void Execute(McvTextBox textbox1,boolean more1,boolean more2,List<TFontInfo> fontlist) {
        Execute(textbox1,more1,more2,fontlist,true);
    }
    
    /**
     * more1 shows the font size panel and more2 shows the animation list. more4 allows the
     * alignment group, which appears only when the text does not move horizontally. The font list
     * appears only when fontlist is non-empty.
     */
    public void Execute(McvTextBox textbox1,boolean more1,boolean more2,List<TFontInfo> fontlist,boolean more4) {
      
       textbox=textbox1;
       m_fontlist=fontlist;
       
       forecolor=textbox.fontcolor;
       // Example: a background of 0x80112233 gives backcolor 0xff112233 and alpha 128. In backmode
       // 0 alpha is forced to 0 whatever the stored color is.
       backcolor=(textbox.backcolor&0xffffff)|0xff000000;  //对话框的颜色选择不处理A通道
       alpha=(textbox.backcolor>>24)&0xff;  //取出背景色的A通道
       if (textbox.backmode==0) alpha=0;  //0: 透明背景
       // Set before the controls are filled, so setText and setSelection below are not taken as
       // user edits.
       m_InShowValue=true;
       
       forecolor1.setBackgroundColor(forecolor);
       backcolor1.setBackgroundColor(backcolor);
       alpha1.setProgress(alpha);
  
       txtborder.setText(Integer.toString(textbox.borderWidth));
       bordercolor=textbox.borderColor;
       bordercolor1.setBackgroundColor(textbox.borderColor);
       fontsize=textbox.fontsize;
       txtFontSize.setText(Integer.toString((int)(textbox.fontsize)));
       
       View p1=findViewById(R.id.pnlFontSize);
       if (!more1) p1.setVisibility(View.GONE) ; else
    	   p1.setVisibility(View.VISIBLE);
    	   
       if (more2) {
    	   lblani.setVisibility(View.VISIBLE);
    	   anilist1.setVisibility(View.VISIBLE);
    	      int idx=this.getAniIndex(textbox.animode);
    	      // An animation mode that is not among the loaded entries falls back to the first
    	      // entry.
    	      if (idx<0 || idx>=aninamelist.size()) idx=0;
    	      anilist1.setSelection(idx);
       }else 
    	   { anilist1.setVisibility(View.GONE);
    	     lblani.setVisibility(View.GONE);
    	   }
  
       View lblfont=(View)findViewById(R.id.lblfont);
       if (m_fontlist==null || m_fontlist.size()==0) { 
    	   lblfont.setVisibility(View.GONE); 
    	   fontlist1.setVisibility(View.GONE);
       }else
    	   { lblfont.setVisibility(View.VISIBLE); 
    	     fontlist1.setVisibility(View.VISIBLE);
    	   }  
       adapterfont.notifyDataSetChanged();
       int fidx=getFontIdx(textbox.fontname);
       m_selectFontName=textbox.fontname;
       m_oldfontidx=fidx;
       // If the font is not found the spinner keeps its old position, while m_oldfontidx is -1.
       if (fidx>=0) fontlist1.setSelection(fidx);
  
       align=textbox.alignx;
       // getChildAt(alignx) relies on the radio buttons being ordered by their alignment values.
       if (more4 && !textbox.IsAniMoveX()) {
    	   ((RadioButton)align1.getChildAt(textbox.alignx)).setChecked(true);
           align1.setVisibility(View.VISIBLE);  
       }  else 
    	   align1.setVisibility(View.GONE);
     
       this.movespeed=textbox.speedLevel;
       this.playtime=textbox.playtime;
       pnlstep=(View)findViewById(R.id.pnlStep);
       refreshSpeed();
       
       // Flags are cleared after the controls are filled, so loading values does not count as a
       // change.
       ischanged=false;
       isChangeFontSize=false;
       isChangeFontName=false;
       isClickFontName=false;
       
       show();
       m_InShowValue=false;
    }
    
    /**
     * An empty or null name returns the first entry whose def is 1. If there is no such entry, the
     * search below looks for the fixed name assigned here. Returns -1 when nothing matches or
     * there is no list.
     */
    int getFontIdx(String fontname) {
    	if (m_fontlist==null) return -1;
    	if (fontname==null || fontname.length()==0) {
    		fontname="黑体";
    		for (int i=0;i<m_fontlist.size();i++) {
    		    if (m_fontlist.get(i).def==1) return i;
       		}
    	}
       
        for (int i=0;i<m_fontlist.size();i++) {
    	   if (m_fontlist.get(i).name.equals(fontname)) return i;
   	    }
        return -1;
    }
     
    /**
     * Rebuilds the text box, then repaints the player once if it is paused. refreshmcv below skips
     * the text box rebuild and is used for border edits.
     */
    public void refresh() {
    	textbox.Refresh();	
    	//只有暂停状态的时候,主动刷新单幅画面
        if (Mcv.getCurPlayMcv().IsPause()) Mcv.getCurPlayMcv().Refresh();   	 
     }
     
    public void refreshmcv() {
      //只有暂停状态的时候,主动刷新单幅画面
        if (Mcv.getCurPlayMcv().IsPause()) Mcv.getCurPlayMcv().Refresh();   	 
    }
   
    public void onSelectColor(int color) {
  	   switch (colortag) {
  	     case 1: //前景色
  	    	ischanged=true;
	        forecolor=color; 
	        forecolor1.setBackgroundColor(forecolor);
            textbox.setFontColor(forecolor);
            refresh();
          break;
        case 2:  //背景色
          ischanged=true;
          backcolor=color;
          backcolor1.setBackgroundColor(backcolor);
          // Picking a background color while it is transparent switches to the opaque mode and
          // moves the slider to 255, so updateAlpha applies full opacity.
          if (textbox.backmode==0) {
          	 textbox.backmode=2;
          	 alpha1.setProgress(255);
          }
          updateAlpha();
          break;
        case 3:  //镶边颜色
          ischanged=true;
          bordercolor=color;
          textbox.setBorderColor(color);
          bordercolor1.setBackgroundColor(textbox.borderColor);
          refreshmcv();
          break;
       }
    }
    
     /**
      * Maps the slider value to backmode: 0 is transparent, 255 is opaque, and anything else is
      * semi-transparent (1). The color is then rebuilt with alpha as its top byte, so alpha 128 on
      * 0xff112233 gives 0x80112233.
      */
     void updateAlpha() {
       alpha=alpha1.getProgress();
       if (alpha==0) {
         textbox.backmode=0;  //透明
         alpha1.setProgress(alpha);
       } else
       if (alpha==255)  textbox.backmode=2;  //不透明背景色
           else
             textbox.backmode=1;  //半透明背景色
      
       int c=(alpha<<24)|(backcolor&0xffffff);
       textbox.setBackColor(c);
       refresh();
    }
     
    public boolean IsChanged() {
    	return ischanged;
    }
    
    /**
     * Turns every pending edit into flags: the opacity not yet applied, then the typed font size,
     * then a font index that differs from m_oldfontidx, then alignment, then the speed text. A
     * speed text that cannot be parsed is ignored and leaves its flags unset.
     */
    void onEnd() {
		if (alpha1.getProgress()!=alpha) updateAlpha();
		if (isChangeFontSize) doSetFontSize();
		if (m_selectfont>=0 && m_selectfont!=m_oldfontidx) {
			ischanged=true;
			isChangeFontName=true;
		}
 		if (align!=textbox.alignx) {
			isChangeAlign=true;
			ischanged=true;
		}
		  
        try{
           if (speedmode==0) {
        	 playtime=Float.parseFloat(txtStep.getText().toString());
     		 if (playtime!=textbox.playtime) {
     			// A stay time of 0 is replaced by 1, but only when it differs from the text box's
     			// value.
     			if (playtime==0) playtime=1;
     			isChangePlaytime=true;
     			ischanged=true;	
     		 }
           }
           if (speedmode==1) {
             movespeed=Integer.parseInt(txtStep.getText().toString());
        	 if (movespeed!=textbox.speedLevel)  {	
        		isChangeMoveSpeed=true;
     		    ischanged=true;
        	 }
           }
        } catch(Exception e) {}
     }
    
    /**
     * Returns -1 when the mode's id is not among the loaded entries.
     */
    int getAniIndex(AniMode animode) {
    	int id=TextAni.getAniIdByMode(animode);
    	int idx=-1;
    	for (int i=0;i<(int)aninamelist.size();i++) {
    		if (aninamelist.get(i).id==id) {
    			idx=i;
    			break;
    		}
    	}
    	return idx;
    }
    
    /**
     * Only the first five entries of TextAni.aniNameList are offered. Each label is the string
     * resource named after the AniMode constant.
     */
    void loadAniNameList() {
    	aninamelist.clear();
    	for (int i=0;i<=4;i++) {
    		AniMode am=TextAni.getAniModeById(TextAni.aniNameList[i].id);
    		String sname=Global.getResString(am.name());
    		AniName tf=new AniName(sname,TextAni.aniNameList[i].id);
    		aninamelist.add(tf);
    	}
    }
    
    /**
     * Horizontally moving text edits a speed level; other text edits the stay time. A fractional
     * stay time is shown with three decimals, so 1.5 shows as "1.500". The step panel is hidden
     * when the text box has a null list or exactly one text.
     */
    void refreshSpeed() {
       if (textbox.IsAniMoveX()) {
    	   speedmode=1;  //移动速度
           TextView lblStep=(TextView)findViewById(R.id.lblStep);
           lblStep.setText(Global.getResString("ydsd"));
    	   pnlstep.setVisibility(View.VISIBLE);
    	   txtStep.setText(Integer.toString(movespeed));
       } else {
    	 speedmode=0; //停留时间
    	 if (playtime!=Math.floor(playtime)) {
  	         txtStep.setText(String.format("%.3f",playtime));  
         }  else
    	   txtStep.setText(Integer.toString((int)playtime));  
         
    	 TextView lblStep=(TextView)findViewById(R.id.lblStep);
    	 lblStep.setText(Global.getResString("qhjgm"));
         if (textbox.txtlist==null || textbox.txtlist.size()==1) pnlstep.setVisibility(View.GONE);
         else
         pnlstep.setVisibility(View.VISIBLE);
       }
    }
}
