/*
 * Lets the user set how many unit boards each receiving card drives across and down, and writes
 * the choice into hub entry 0 of the shared setting from SearchActivity.getSetting(). Each edit of
 * the two fields runs RefreshValue, which recomputes the pixel size per card and the total screen
 * size. An optional special edge, picked through DialogHubMore and then a number dialog, is kept
 * in m_postype, m_posunit and m_posunit2. doNext runs applySet, which fills per-column widths and
 * per-row heights, before opening SetHubLinkActivity. Dialog id 0 hands over to
 * SetHubAreaMoreActivity instead.
 */
package com.mc.ledset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

//模块区域选择
public class SetHubAreaActivity extends Activity
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the latest created instance until
	 * that one is destroyed.
	 */
	public static SetHubAreaActivity m_this = null;
	
	/**
	 * Edge codes; apart from 0 and 102, the id passed back by DialogHubMore is stored straight
	 * into m_postype and compared with these values.
	 */
	public static final int HUBPOS_NULL=0;  
	public static final int HUBPOS_UP=1;  	//最上边接收卡高度特殊
	public static final int HUBPOS_DOWN=2;  //最下边接收卡高度特殊
	public static final int HUBPOS_LEFT=3; 	//最左边接收卡宽度特殊
	public static final int HUBPOS_RIGHT=4; //最右边接收卡宽度特殊
	public static final int HUBPOS_LR=5;  //左右两侧接收卡宽度特殊
	public static final int HUBPOS_UD=6; //上下两边接收卡高度特殊
    
	EditText txtUnitX;
	EditText txtUnitY;

	DialogHubMore m_dialogHubMore=null;
	DialogInputNum m_inputnum=null;
	DialogInputNum2 m_inputnum2=null;
	int m_postype=HUBPOS_NULL;
	int m_postypeold=HUBPOS_NULL;  //选择前的特殊边类型
	/**
	 * Zero means no count has been entered yet. RefreshValue then shows the plain layout, and
	 * applySet skips custom sizes.
	 */
	int m_posunit=0;  //当前特殊一边接收卡的单块板数量
	/**
	 * Used only for HUBPOS_LR and HUBPOS_UD; zero is read as "same as m_posunit".
	 */
	int m_posunit2=0;  //当前特殊另一边接收卡的单块板数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_this = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_hubarea);
		
		Button btn= (Button)findViewById(R.id.btnPrev);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doPrev();
			}
		});
		btn= (Button)findViewById(R.id.btnNext);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doNext();
			}
		});
		
		// One watcher is shared by both fields, so any edit in either field recomputes all the
		// labels.
		TextWatcher textWatcher=new TextWatcher() {  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  
		            int after) {  
		    }  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	RefreshValue();
		    }
		    
		    
		};  
		

	    this.txtUnitX = (EditText) findViewById(R.id.txtUnitX);
	    this.txtUnitX.addTextChangedListener(textWatcher); 
	    this.txtUnitY = (EditText) findViewById(R.id.txtUnitY);
	    this.txtUnitY.addTextChangedListener(textWatcher); 

	    // Fills the labels once before any edit; m_postype is still HUBPOS_NULL here.
	    RefreshValue();
		
	    //‘高级’目前只针对有多R卡情况
	    btn= (Button)findViewById(R.id.btnAreaMore);
	    TUserLedSet set=SearchActivity.getSetting();
	    // When hub 0 is a 1x1 grid there is only one card and no edge to treat specially, so the
	    // advanced button is hidden.
	    if(set.hubset[0].numx==1 && set.hubset[0].numy==1)
	    {
	    	btn.setVisibility(View.INVISIBLE);
	    }
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doAreaMore();
			}
		});
	}

	/**
	 * Example: unit_col=32, unit_row=16, fields 4 and 2, numx=3, numy=2 give 128x32 points per
	 * card and a 384x64 total. With HUBPOS_RIGHT and m_posunit=2, one card width is swapped:
	 * 384-128+64=320.
	 */
	void RefreshValue()
	{
		TUserLedSet set=SearchActivity.getSetting();
		//模块大小
	    int unitpixelx=set.unit_col;
	    int unitpixely=set.unit_row;
	    int unitx=CommonUtils.getInt(this.txtUnitX.getText().toString()); 
	    int unity=CommonUtils.getInt(this.txtUnitY.getText().toString()); 
	    String tip=String.format("每块卡 对应 %dx%d 点",unitx*unitpixelx,unity*unitpixely);
    	TextView lbl=(TextView)findViewById(R.id.lblrem1);
	    lbl.setText(tip);
	    int woff=set.hubset[0].numx*unitx*unitpixelx;
	    int hoff=set.hubset[0].numy*unity*unitpixely;
	    TextView lblmess=(TextView)findViewById(R.id.lblmess);
	    TextView lblrem2=(TextView)findViewById(R.id.lblrem3);
	    if( m_postype==HUBPOS_NULL )  //普通 
	    {
	    	lblrem2.setVisibility(View.INVISIBLE);
	    	lblmess.setText("每个接收卡连了几个单元板? ");
	    }
	    else 
	    {
	    	int unitwcur=unitx; //当前对应单元板数
	    	if( m_postype==HUBPOS_RIGHT||m_postype==HUBPOS_LEFT||m_postype==HUBPOS_LR )
	    		unitwcur=m_posunit;
	    	int unithcur=unity; //当前对应单元板数
	    	if( m_postype==HUBPOS_DOWN||m_postype==HUBPOS_UP||m_postype==HUBPOS_UD )
	    		unithcur=m_posunit;
	    	// A special edge whose counts equal the ordinary ones, or that has no count yet, is
	    	// shown just like the plain layout.
	    	if( m_posunit==0||(unitwcur==unitx&&unithcur==unity&&(m_posunit2==0||m_posunit2==m_posunit)) )
	    	{//未定义
		    	lblrem2.setVisibility(View.INVISIBLE);
		    	lblmess.setText("每个接收卡连了几个单元板? ");
	    	}
	    	else
	    	{
				lblrem2.setVisibility(View.VISIBLE);
	    		// Replaces one ordinary card's span with the special one; only the axis matching
	    		// m_postype changes, because the other cur value equals the field value.
	    		woff=woff-unitx*unitpixelx+unitwcur*unitpixelx;
	    		hoff=hoff-unity*unitpixely+unithcur*unitpixely;
	    		String szrem="";
	    		String posname="其它";
	    		switch( m_postype )
	    		{
	    		case HUBPOS_UP: 
	    			szrem=String.format("最上边接收卡高度是%d点",unithcur*unitpixely);
	    			posname="下面的其它";
	    			break;  
	    		case HUBPOS_DOWN: 
	    			szrem=String.format("最下边接收卡高度是%d点",unithcur*unitpixely);
	    			posname="上面的其它";
	    			break; 
	    		case HUBPOS_LEFT: 
	    			szrem=String.format("最左侧接收卡宽度是%d点",unitwcur*unitpixelx);
	    			posname="右侧的其它";
	    			break; 
	    		case HUBPOS_RIGHT: 
	    			szrem=String.format("最右侧接收卡宽度是%d点",unitwcur*unitpixelx);
	    			posname="左侧的其它";
	    			break; 
	    		case HUBPOS_LR:
	    			// For both-sides types a second ordinary card is replaced, this time with
	    			// m_posunit2.
	    			woff=woff-unitx*unitpixelx+m_posunit2*unitpixelx;
	    			szrem=String.format("左右接收卡宽度各是%d,%d点",unitwcur*unitpixelx,m_posunit2*unitpixelx);
	    			break;
	    		case HUBPOS_UD:
	    			hoff=hoff-unity*unitpixely+m_posunit2*unitpixely;
	    			szrem=String.format("上下接收卡高度各是%d,%d点",unithcur*unitpixely,m_posunit2*unitpixely);
	    			break;
	    		default:
	    			posname="";
	    			break;
	    		}
	    		
	    		lblrem2.setText(szrem);
	    		lblmess.setText(posname+"接收卡连了几个单元板? ");
	    		findViewById(R.id.btnAreaMore); 
	    	}
	    }
	    
	    //总大小
	    tip=String.format("LED屏总宽高 %d"+"x"+"%d点",woff,hoff);
	    lbl=(TextView)findViewById(R.id.lblrem2);
	    lbl.setText(tip);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		m_this=null;
	}
	
	void doPrev()
	{
		// Calls McSet's doTestPic1 before closing, returning to the previous screen.
		McSet.get().doTestPic1();
		this.finish();
	}

	void doNext()
	{
		// The next screen opens only if the entered values pass validation in applySet.
		if( this.applySet() )
		{
			Intent it = new Intent(SetHubAreaActivity.this,SetHubLinkActivity.class);
			startActivity(it);
		}
	}
	
	boolean applySet()
	{
		//模块大小
	    int unitx=CommonUtils.getInt(this.txtUnitX.getText().toString()); 
	    int unity=CommonUtils.getInt(this.txtUnitY.getText().toString());
	    // Zero or negative counts, including whatever getInt returns for unparsable text, stop
	    // here without touching the setting.
	    if( unitx<=0 || unity<=0 )
	    {
			CommonUtils.ShowMsgBox(this,"非法数据");
	    	return false;
	    }
		
	    TUserLedSet set=SearchActivity.getSetting();
	    TUserLedSet.THubSet hub=set.hubset[0];
	    hub.use=1;
	    hub.sizetype=0;  //0=统一尺寸, 1=自定义尺寸
	    hub.unitx=unitx;
	    hub.unity=unity;
	    
	    // Without an edge and a positive count, sizetype stays 0 and wlist/hlist are left as they
	    // were.
	    if( m_postype!=HUBPOS_NULL &&  m_posunit>0 )
	    {
			hub.sizetype=1;
		    int unitpixelx=set.unit_col;
		    int unitpixely=set.unit_row;
			// Every column starts at the ordinary width, then only edge entries are overwritten.
			// Example: numx=3, unitx=4, unit_col=32 gives {128,128,128}; RIGHT with m_posunit=2
			// gives {128,128,64}. With numx=1, first and last are the same entry, so in LR the
			// second write wins.
			hub.wlist=new int[hub.numx];
			for(int i=0;i<hub.wlist.length;i++)
			{
				hub.wlist[i]=unitx*unitpixelx;
			}
			hub.hlist=new int[hub.numy];
			for(int i=0;i<hub.hlist.length;i++)
			{
				hub.hlist[i]=unity*unitpixely;
			}
			switch(m_postype)
			{
			case HUBPOS_NULL: break;
			case HUBPOS_UP: 
				hub.hlist[0]=m_posunit*unitpixely;  
				break;  
			case HUBPOS_DOWN: 
				hub.hlist[hub.hlist.length-1]=m_posunit*unitpixely;  
				break; 
			case HUBPOS_LEFT: 
				hub.wlist[0]=m_posunit*unitpixelx; 
				break;  
			case HUBPOS_RIGHT: 
				hub.wlist[hub.wlist.length-1]=m_posunit*unitpixelx; 
				break;
			case HUBPOS_LR: 
		    	// Also writes the default back into the field, so later refreshes see the same
		    	// value.
		    	if( m_posunit2==0 )
		    		m_posunit2=m_posunit;
				hub.wlist[0]=m_posunit*unitpixelx; 
				hub.wlist[hub.wlist.length-1]=m_posunit2*unitpixelx; 
				break; 
			case HUBPOS_UD: 
		    	if( m_posunit2==0 )
		    		m_posunit2=m_posunit;
				hub.hlist[0]=m_posunit*unitpixely; 
				hub.hlist[hub.hlist.length-1]=m_posunit2*unitpixely; 
				break; 
			}
	    }
		return true;
	}
	
	//高级操作
	void doAreaMore()
	{
		// The dialog is built on demand and dropped after each OK, so the next click creates a
		// fresh one.
		if( m_dialogHubMore==null )
		{
			m_dialogHubMore = new DialogHubMore(SetHubAreaActivity.this);
			m_dialogHubMore.setOnExecuteListener(new MyDialog.ExecuteListener()
			{
				@Override
				public void onExecOk(int method, int id, int arg,String lpText) 
				{
					if( m_dialogHubMore!=null )
					{
						m_dialogHubMore.cancel();
						m_dialogHubMore = null;
					}
					
					// Returning to the plain layout keeps m_posunit; RefreshValue ignores it while
					// the type is HUBPOS_NULL.
					if( id==102 )  //普通屏
					{
						m_postype=HUBPOS_NULL;
						RefreshValue();
					}
					else if( id==0 )
					{
						showHubAreaMore();
					}
					else  //特殊
					{
						String name="";
						switch(id)
						{
						case HUBPOS_NULL:break;
						case HUBPOS_UP: 
							name="最上边的接收卡纵向有几个单元板?";
							break;
						case HUBPOS_DOWN: 
							name="最下边的接收卡纵向有几个单元板?";
							break;
						case HUBPOS_LEFT: 
							name="最左边的接收卡横向有几个单元板?";
							break;
						case HUBPOS_RIGHT: 
							name="最右边的接收卡横向有几个单元板?";
							break;
						case HUBPOS_LR:
							name="左右两侧横向各有几个单元板?";
							break;
						case HUBPOS_UD:
							name="上边和下边纵向各有几个单元板?";
							break;
						}
						// Keeps the prior type so a cancelled number dialog can put it back.
						m_postypeold=m_postype;
						m_postype=id;
						// The both-sides dialogs default both numbers to the current field value
						// for their axis.
						if( m_postype==HUBPOS_UD )
						{
							int unitx=CommonUtils.getInt(txtUnitY.getText().toString());
							doInputNum2(unitx,unitx,name,"上边","下边");
						}
						else if( m_postype==HUBPOS_LR )
						{
							int unitx=CommonUtils.getInt(txtUnitX.getText().toString());
							doInputNum2(unitx,unitx,name,"左侧","右侧");
						}
						else
						{
							int unitx=CommonUtils.getInt(txtUnitX.getText().toString());
							doInputNum(unitx,name);
						}
					}
				}
				@Override
				public void onExecCancel(int method) 
				{
				}
			});
		}
		m_dialogHubMore.Execute();
	}
	
	void showHubAreaMore()
	{
		// Unlike applySet, bad counts are clamped to 1 rather than rejected, because the next
		// screen needs a uniform starting layout.
		int unitx=CommonUtils.getInt(txtUnitX.getText().toString());
		int unity=CommonUtils.getInt(txtUnitY.getText().toString());
		if( unitx<=0 ) unitx=1;
		if( unity<=0 ) unity=1;
		
	    TUserLedSet set=SearchActivity.getSetting();
	    TUserLedSet.THubSet hub=set.hubset[0];
	    hub.use=1;
	    hub.sizetype=0;  //0=统一尺寸, 1=自定义尺寸
	    hub.unitx=unitx;
	    hub.unity=unity;

    	Intent it = new Intent(SetHubAreaActivity.this,SetHubAreaMoreActivity.class);
		startActivity(it);
    	// Closes this screen so the detailed area screen takes its place.
    	this.finish();
	}
	

	//指定某边接收卡连了多少个单元板
	 void doInputNum(int def,String szprompt)
	 {
		// Built once and reused; the listener reads m_postype when input ends, after doAreaMore
		// has already switched it.
		if( this.m_inputnum==null )
		{   
			this.m_inputnum=new DialogInputNum(this);
			m_inputnum.setOnInputEndListener(new DialogInputNum.InputEndListener() 
			{
				@Override
				public void onInputEndListener(int arg, boolean isok) 
				{
					// On cancel, the type goes back to the one held before this selection, and the
					// counts are left unchanged.
					if( !isok ) { m_postype=m_postypeold; return; }
					doSetSpecHub(m_postype,arg);
				}
			});
		}
		this.m_inputnum.Execute(def,szprompt);
	 }
	 
	 void doInputNum2(int def,int def2,String szprompt,String lbl1,String lbl2)
	 {
		if( this.m_inputnum2==null )
		{   
			this.m_inputnum2=new DialogInputNum2(this);
			m_inputnum2.setOnInputEndListener(new DialogInputNum2.InputEndListener() 
			{
				@Override
				public void onInputEndListener(int arg1,int arg2, boolean isok) 
				{
					if( !isok ) { m_postype=m_postypeold; return; }
					doSetSpecHub(m_postype,arg1,arg2);
				}
			});
		}
		this.m_inputnum2.Execute(def,def2,szprompt,lbl1,lbl2);
	 }
	
	//指定某边接收卡
	void doSetSpecHub(int poshub,int unitnum)
	{
		// The single-edge path passes 0 as the second count, which means "none" for HUBPOS_LR and
		// HUBPOS_UD handling.
		doSetSpecHub(poshub,unitnum,0);
	}
	
	//指定某边接收卡
	void doSetSpecHub(int poshub,int unitnum1,int unitnum2)
	{
		// A plain-layout request leaves the stored counts untouched.
		if( poshub==HUBPOS_NULL ) return;
		
		m_posunit=unitnum1;
		m_posunit2=unitnum2;
		
		//重新显示参数
		RefreshValue();
	}
}
