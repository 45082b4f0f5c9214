/*
 * Final layout step: the user picks the corner where the cards are entered and the connection
 * direction, plus two option boxes. On Next, these are written into the first hub set and the
 * receive parameters, a send to the box IP is confirmed, and SetFinishActivity opens. The
 * spinner's nine entries come from the parallel arrays drawableIds and rems through MyAdapter, and
 * applySet maps the chosen position onto inleft, intop, isx and isz. onCreate also ends test
 * output through doTestEnd.
 */
package com.mc.ledset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class SetHubLinkActivity extends Activity 
{
	public static SetHubLinkActivity m_this;
	
	CheckBox chkVPwm;
	CheckBox chkNCD;
	/**
	 * Image for each spinner entry. Index i must match rems[i] and case i in applySet, which is
	 * why the cardline resources are listed out of numeric order.
	 */
	int[] drawableIds = null;
	String[] rems = null;
	Spinner spinner1 =null;
	private MyAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this = this;
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_hublink);
		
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
		
		// spinner1 images
		drawableIds = new int[9];
		drawableIds[0] = R.drawable.cardline0;
		drawableIds[1] = R.drawable.cardline4;
		drawableIds[2] = R.drawable.cardline1;
		drawableIds[3] = R.drawable.cardline5;
		drawableIds[4] = R.drawable.cardline2;
		drawableIds[5] = R.drawable.cardline6;
		drawableIds[6] = R.drawable.cardline3;
		drawableIds[7] = R.drawable.cardline7;
		drawableIds[8] = R.drawable.cardline8;
		
		// rems;
		rems = new String[9];
		// Positions 0-3 are top corners and 4-7 are bottom corners; even positions are horizontal
		// (isx true) and odd positions are vertical. Position 8 is the Z-shaped variant.
		rems[0] = "左上进线 横向连接";
		rems[1] = "左上进线 纵向连接";
		rems[2] = "右上进线 横向连接";
		rems[3] = "右上进线 纵向连接";
		rems[4] = "左下进线 横向连接";
		rems[5] = "左下进线 纵向连接";
		rems[6] = "右下进线 横向连接";
		rems[7] = "右下进线 纵向连接";
		rems[8] = "左上进线 Z型连接";
		
		spinner1 = (Spinner)this.findViewById(R.id.spinner1);
		adapter = new MyAdapter(this);
		spinner1.setAdapter(adapter);

		chkVPwm = (CheckBox)this.findViewById(R.id.chkVPwm);
		chkNCD = (CheckBox)this.findViewById(R.id.chkNCD);
		// The VPwm box starts checked only when the stored x23_dsModel is nonzero; the NCD box
		// always starts checked.
		if(SearchActivity.getSetting().recvParam.x23_dsModel() != 0)
		{
			chkVPwm.setChecked(true);
		}
		chkNCD.setChecked(true);
		McSet.get().doTestEnd();
	}
	
	protected void onDestroy() 
	{
    	super.onDestroy();
    	m_this = null;
    }
	
	void doPrev()
	{
		this.finish();
	}
	
	void doNext()
	{
		if(!applySet())return;
		
		// The confirmation shows m_boxIP. Only the positive button opens SetFinishActivity; cancel
		// keeps the user on this step.
		String sMsg = String.format("将把设置发送到%s !\n是否继续?",McSet.get().m_boxIP);
    	new AlertDialog.Builder(SetHubLinkActivity.this).setMessage(sMsg)
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent it = new Intent(SetHubLinkActivity.this,SetFinishActivity.class);
				startActivity(it);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		}).show();
		
	}
	
	/**
	 * A position below zero means nothing is selected. isz is cleared first so that only case 8
	 * sets it. For positions 0-7, inleft is true for 0, 1, 4 and 5, intop is true for 0-3, and isx
	 * is true for even positions; for example, k=5 means bottom-left entry with vertical
	 * connection.
	 */
	boolean applySet()
	{
		int k = spinner1.getSelectedItemPosition();
		if(k<0)
		{
			CommonUtils.ShowMsgBox(this, "非法数据");
			return false;
		}

		TUserLedSet allSet = SearchActivity.getSetting();
		TUserLedSet.THubSet set = allSet.hubset[0];
		set.isz = false;
		
		switch(k)
		{
		case 0:
			
			set.inleft = true;
			set.intop = true;
			set.isx = true;
			break;
		case 1:
			set.inleft = true;
			set.intop = true;
			set.isx = false;
			break;
		case 2:
			set.inleft = false;
			set.intop = true;
			set.isx = true;
			break;
		case 3:
			set.inleft = false;
			set.intop = true;
			set.isx = false;
			break;
		case 4:
			set.inleft = true;
			set.intop = false;
			set.isx = true;
			break;
		case 5:
			set.inleft = true;
			set.intop = false;
			set.isx = false;
			break;
		case 6:
			set.inleft = false;
			set.intop = false;
			set.isx = true;
			break;
		case 7:
			set.inleft = false;
			set.intop = false;
			set.isx = false;
			break;
		case 8:
			set.inleft = true;
			set.intop = true;
			set.isx = true;
			set.isz = true;
			break;
		}
		
		//vpwm
		set.vpwm = 0;
		if(chkVPwm.isChecked())
		{
			set.vpwm = 2;
		}
		
		//NCD
		int ncd = chkNCD.isChecked()?1:0;
		allSet.recvParam.x30_NCD(ncd);
		return true;
	}
	
	/**
	 * Spinner adapter over the two arrays: the count is drawableIds.length, the item is the
	 * drawable resource id, and the item id is the position.
	 */
	protected class MyAdapter extends BaseAdapter {

		private Context context;
		LayoutInflater inflater;
		public MyAdapter(Context context) 
		{
			
			this.context = context;
			inflater = (LayoutInflater) this.context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public Object getItem(int position) {
			
			return drawableIds[position];
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call, and even rows get a different background from
			// odd rows so that entries alternate in colour.
			convertView=inflater.inflate(R.layout.item_link, null);
			ImageView img = (ImageView)convertView.findViewById(R.id.imageView1);
			int id=drawableIds[position];
			img.setImageResource(id);
			TextView lbl = (TextView)convertView.findViewById(R.id.textView1);
			lbl.setText(rems[position]);
			
			if(position%2==0)
			{
				convertView.setBackgroundColor(Color.rgb(220, 220, 220));
			}
			else
			{
				convertView.setBackgroundColor(Color.rgb(200, 190, 180));
			}
			
			return convertView;
		}
		
		
	}
}
