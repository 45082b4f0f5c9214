/*
 * Lets the user give each column and row of a receiving-card grid its own pixel width and height,
 * then stores these as per-column and per-row lists in the first hub set of the shared setting.
 * The count fields set the grid size of HubView. Unit fields and pixel fields are kept in step
 * with each other through text watchers. Tapping a cell in HubView picks which column and row
 * later edits apply to. m_InShowValue silences the watchers while the code writes into the fields
 * itself, so a programmatic setText does not re-enter the reset methods.
 */
package com.mc.ledset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SetHubAreaMoreActivity extends Activity 
{
	/**
	 * Reference to the running instance, set in onCreate and cleared in onDestroy.
	 */
	public static SetHubAreaMoreActivity m_this;
	
	EditText txtNumX, txtNumY;
	EditText txtUnitX, txtUnitY;
	EditText txtHubWidth,txtHubHeight;
	TextView lblCurHub=null; 
	TextView lblnum=null;
	HubView hubview1 = null;
	/**
	 * True while the code itself is writing to text fields, and every watcher returns early on it.
	 * Without it, the write to txtUnitX in resetHubWidth would fire resetHubUnit, which would
	 * overwrite the width just typed.
	 */
	private boolean  m_InShowValue = false;
	/**
	 * Zero-based column and row of the hub selected in HubView; they start at 0,0 until a cell is
	 * clicked. Width edits go to m_curcol and height edits go to m_currow.
	 */
	private int m_curcol = 0;
	private int m_currow = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_this = this;
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_hubarea2);
		
		((Button) this.findViewById(R.id.btnPrev)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPrev();
			}});
	
		((Button) this.findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}});
		
		// Count watcher: changing either count relabels the total and resizes the HubView grid.
		TextWatcher re_watcher = new TextWatcher()
		{	
			public void afterTextChanged(Editable arg0) 
			{
				if(m_InShowValue) return;
				resetHubNum();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3){}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){}
		};
		
		txtNumX = (EditText)this.findViewById(R.id.txtNumX);
		txtNumX.addTextChangedListener(re_watcher);
		txtNumY = (EditText)this.findViewById(R.id.txtNumY);
		txtNumY.addTextChangedListener(re_watcher);
		lblnum = (TextView)this.findViewById(R.id.lblnum);
		this.lblCurHub = (TextView)this.findViewById(R.id.lblCurHub);
		
		this.hubview1 = (HubView)this.findViewById(R.id.hubview1);
		this.hubview1.setonClickHubListner(new HubView.ClickHubListner() {
			@Override
			public void onClickHub(int col, int row) 
			{
				onSelectHub(col,row);
			}});

		
		this.hubview1.setBackColor(Color.rgb(32,48,64));
		
		// Unit watcher: unit counts are turned into pixel sizes for the selected column and row.
		re_watcher = new TextWatcher()
		{	
			public void afterTextChanged(Editable arg0) 
			{
				if(m_InShowValue) return;
				resetHubUnit();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3){}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){}
		};
		
		txtUnitX = (EditText)this.findViewById(R.id.txtUnitX);
		txtUnitX.addTextChangedListener(re_watcher);
		txtUnitY = (EditText)this.findViewById(R.id.txtUnitY);
		txtUnitY.addTextChangedListener(re_watcher);
		
		
		// Pixel-width watcher, applied to the selected column only.
		re_watcher = new TextWatcher()
		{	
			public void afterTextChanged(Editable arg0) 
			{
				if(m_InShowValue) return;
				resetHubWidth();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3){}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){}
		};
		txtHubWidth = (EditText)this.findViewById(R.id.txtHubWidth);
		txtHubWidth.addTextChangedListener(re_watcher);
		

		// Pixel-height watcher, applied to the selected row only.
		re_watcher = new TextWatcher()
		{	
			public void afterTextChanged(Editable arg0) 
			{
				if(m_InShowValue) return;
				resetHubHeight();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3){}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){}
		};
		txtHubHeight = (EditText)this.findViewById(R.id.txtHubHeight);
		txtHubHeight.addTextChangedListener(re_watcher);

		((Button) this.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideKeyboard();
				// Both setters run between lockDraw and unlockDraw, the same pattern used in
				// resetHubUnit and refresh.
				hubview1.lockDraw();
				resetHubWidth();
				resetHubHeight();
				hubview1.unlockDraw();
			}});
		
		((Button) this.findViewById(R.id.btnAll)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current pixel fields for the confirmation text; only the positive
				// button applies them, through resetHubAll, and cancel does nothing.
				int h = CommonUtils.getInt(txtHubHeight.getText().toString());
				int w = CommonUtils.getInt(txtHubWidth.getText().toString());
				String sMsg = String.format("把所有接收卡设为 %dx%d ?", w,h);
		    	new AlertDialog.Builder(SetHubAreaMoreActivity.this).setMessage(sMsg)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						resetHubAll();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).show();
				
			}});
		
		// ShowValue fills the fields with the watchers silenced, so refresh must be called
		// explicitly to size HubView from the counts.
		ShowValue();
		refresh();
		
	}
	
	/**
	 * Hides the soft keyboard for the window that currently has focus, and only when the input
	 * method reports itself active.
	 */
	public void HideKeyboard() 
	{          
	    InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	       if (imm.isActive()) 
	       {  
	           imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	       }         
	}  
	
	/**
	 * Loads the first hub set with the watchers silenced. Pixel width is unitx * unit_col and
	 * pixel height is unity * unit_row; for example, unitx 4 with unit_col 16 gives 64. These
	 * values also become the default cell sizes in HubView.
	 */
	void ShowValue()
	{
		TUserLedSet set = SearchActivity.getSetting();
		
		m_InShowValue = true;
		
		txtNumX.setText(""+set.hubset[0].numx);
		txtNumY.setText(""+set.hubset[0].numy);
		refreshHubNum();
		
		txtUnitX.setText(""+set.hubset[0].unitx);
		txtUnitY.setText(""+set.hubset[0].unity);
	
		txtHubWidth.setText(""+set.hubset[0].unitx*set.unit_col);
		txtHubHeight.setText(""+set.hubset[0].unity*set.unit_row);
		
		this.hubview1.setDefaultWidth(set.hubset[0].unitx*set.unit_col);
		this.hubview1.setDefaultHeight(set.hubset[0].unity*set.unit_row);
		
		m_InShowValue = false;
	}

	
	/**
	 * Shows the total hub count nx*ny; for example, 4 columns and 3 rows show 12.
	 */
	void refreshHubNum()
	{
		int nx=CommonUtils.getInt(txtNumX.getText().toString());
		int ny=CommonUtils.getInt(txtNumY.getText().toString());
		String s = String.format("共%d块", nx*ny);
		lblnum.setText(s);
	}
	

	public void ShowMsgBox(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	

	
	
	//x(col)方向
	void resetHubWidth()
	{
		// Values of zero or less are ignored. The unit count is val/unit_col rounded up: 70 with
		// unit_col 16 gives 4 remainder 6, so 5. It is written with the flag set so that the unit
		// watcher does not run.
		int val=CommonUtils.getInt(txtHubWidth.getText().toString());
		if(val<=0) return;
		
		TUserLedSet set = SearchActivity.getSetting();
		int nVal = val/set.unit_col;
		if(val%set.unit_col!=0) nVal+=1;
		m_InShowValue = true;
		txtUnitX.setText(""+nVal);
		m_InShowValue = false;
		
		this.hubview1.setHubWidth(m_curcol,val);
		refreshLedSize();
	}
	
	//y(row)方向
	void resetHubHeight()
	{
		// Same as resetHubWidth but for rows: 33 with unit_row 8 gives 4 remainder 1, so 5 units.
		int val=CommonUtils.getInt(txtHubHeight.getText().toString());
		if(val<=0) return;
		TUserLedSet set = SearchActivity.getSetting();
		int nVal = val/set.unit_row;
		if(val%set.unit_row!=0) nVal+=1;
		m_InShowValue = true;
		txtUnitY.setText(""+nVal);
		m_InShowValue = false;
		
		this.hubview1.setHubHeight(m_currow,val);
		refreshLedSize();
	}
	

	/**
	 * Sends the typed width and height to every hub at once, then refreshes the total-size label.
	 */
	void resetHubAll()
	{
		int h=CommonUtils.getInt(txtHubHeight.getText().toString());
		int w=CommonUtils.getInt(txtHubWidth.getText().toString());
		
		this.hubview1.setHubAll(w, h);
		refreshLedSize();
	}
	
	/**
	 * Shows the whole screen's pixel size as reported by HubView; it is called after every size
	 * change.
	 */
	void refreshLedSize()
	{
		int hw = this.hubview1.getLedWidth();
		int hh = this.hubview1.getLedHeight();
		TextView lbl = (TextView)this.findViewById(R.id.lblsize);
		String sMsg = String.format("当前屏体总点数 %dx%d", hw,hh);
		lbl.setText(sMsg);
	}
	
	
	/**
	 * Count change: updates the total label first, then resizes the grid.
	 */
	void resetHubNum()
	{
		refreshHubNum();
		
		refresh();
	}
	
	/**
	 * Converts unit counts to pixels for the selected column and row; for example, ux 5 with
	 * unit_col 16 gives width 80. If either count is zero or less, nothing changes. The flag stays
	 * set while the pixel fields are written, so resetHubWidth and resetHubHeight do not run
	 * again.
	 */
	void resetHubUnit()
	{
		int ux=CommonUtils.getInt(txtUnitX.getText().toString());
		int uy=CommonUtils.getInt(txtUnitY.getText().toString());
		if(ux<=0) return;
		if(uy<=0) return;
		int w=ux*SearchActivity.getSetting().unit_col;
		int h=uy*SearchActivity.getSetting().unit_row;
		
		m_InShowValue = true;
		this.hubview1.lockDraw();
		
		txtHubWidth.setText(""+w);
		txtHubHeight.setText(""+h);
		this.hubview1.setHubWidth(m_curcol,w);
		this.hubview1.setHubHeight(m_currow,h);
		
		this.hubview1.unlockDraw();
		m_InShowValue = false;
		
		refresh();
	}
	
	/**
	 * Records the selection, shows it 1-based, loads that column's width and that row's height
	 * into the pixel fields, and derives unit counts by rounding up as resetHubWidth does. The
	 * flag is set at the start, so none of these field writes trigger the watchers.
	 */
	void onSelectHub(int col,int row)
	{
		m_InShowValue = true;
		this.m_curcol = col;
		this.m_currow = row;
		
		String sMsg = String.format("当前第%d列 第%d行", this.m_curcol+1,this.m_currow+1);
		this.lblCurHub.setText(sMsg);
		
		this.hubview1.setCurHub(col,row);
		int w = this.hubview1.getHubWidth(col);
		int h = this.hubview1.getHubHeight(row);
		txtHubWidth.setText(""+w);
		txtHubHeight.setText(""+h);
		
		TUserLedSet set = SearchActivity.getSetting();
		int nVal = w/set.unit_col;
		if(w%set.unit_col!=0) nVal+=1;
		int nVal2 = h/set.unit_row;
		if(h%set.unit_row!=0) nVal2+=1;
		
		m_InShowValue = true;
		txtUnitX.setText(""+nVal);
		txtUnitY.setText(""+nVal2);
		m_InShowValue = false;
		
		m_InShowValue = false;
	}	
	
	/**
	 * Clears the static reference so it does not outlive the activity.
	 */
	protected void onDestroy() 
	{
    	super.onDestroy();
    	m_this = null;
    }
	
	/**
	 * Going back marks the first hub set as uniform size (sizetype 0), drops the per-column and
	 * per-row lists, restarts test picture 1, and closes.
	 */
	void doPrev()
	{
		TUserLedSet set = SearchActivity.getSetting();
		set.hubset[0].sizetype = 0;
		if(set.hubset[0].wlist != null) set.hubset[0].wlist = null;
		if(set.hubset[0].hlist != null) set.hubset[0].hlist = null;
		
		McSet.get().doTestPic1();
		
		this.finish();
	}
	
	/**
	 * Opens SetHubLinkActivity only when applySet accepts the counts.
	 */
	void doNext()
	{
		if(!applySet())return;

		Intent it = new Intent(SetHubAreaMoreActivity.this,SetHubLinkActivity.class);
		startActivity(it);
	}
	
	/**
	 * Rejects counts of zero or less with a message. Otherwise it stores the counts, sets sizetype
	 * 1, and copies each column width and row height from HubView into wlist and hlist, which are
	 * sized exactly numx and numy.
	 */
	boolean applySet()
	{
		int numx=CommonUtils.getInt(txtNumX.getText().toString());
		int numy=CommonUtils.getInt(txtNumY.getText().toString());
		if(numx<=0||numy<=0) 
		{
			CommonUtils.ShowMsgBox(this, "非法数据");
			return false;
		}
		
		TUserLedSet.THubSet set = SearchActivity.getSetting().hubset[0];
		set.numx = numx;
		set.numy = numy;
		set.sizetype = 1;
		set.wlist = new int[set.numx];
		for(int x=0;x<numx;x++)
		{
			set.wlist[x] = this.hubview1.getHubWidth(x);
		}
		
		set.hlist = new int[set.numy];
		for(int y=0;y<numy;y++)
		{
			set.hlist[y] = this.hubview1.getHubHeight(y);
		}
		
		return true;
	}
	
	/**
	 * Reads the counts, passes them to HubView inside a lockDraw/unlockDraw pair, then updates the
	 * size label.
	 */
	void refresh()
	{
		int numx=CommonUtils.getInt(txtNumX.getText().toString());
		int numy=CommonUtils.getInt(txtNumY.getText().toString());
		TUserLedSet.THubSet set = SearchActivity.getSetting().hubset[0];
		this.hubview1.lockDraw();
		this.hubview1.setNumX(numx);
		this.hubview1.setNumY(numy);
		this.hubview1.unlockDraw();
		
		refreshLedSize();
	}

}
