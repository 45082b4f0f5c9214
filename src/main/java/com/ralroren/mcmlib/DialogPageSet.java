/*
 * Runs the editor's page-settings panel, which sets how the current page plays and which border it
 * shows. The constructor looks up the panel's widgets through the editor activity and wires their
 * listeners. Excute loads the current page into the widgets and shows the panel, and OK calls
 * ApplyPageSet to write the widgets back to the page. Excute must run first because it sets mcv,
 * which ApplyPageSet uses. mInShowValue is true while Excute fills the widgets, and mBorderInfo
 * holds border values between the border stepper's callback and ApplyPageSet.
 */
package com.ralroren.mcmlib;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面播放设置，设置页面的播放时间等
 *
 */
public class DialogPageSet {
	private RadioButton m_rdPlayTime=null;
	private RadioButton m_rdTimer=null;
	private RadioButton m_rdOnce=null;
	private Mcv mcv;
	public DialogPageSet(){
		// Copies only the play-time length to every page of every loaded Mcv, not just the current
		// page.
		findViewById(R.id.btnAllTime).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplyPageSetAll();
			}
		});
		m_rdPlayTime=(RadioButton)findViewById(R.id.rdPlayTime);
		m_rdTimer=(RadioButton)findViewById(R.id.rdTimer);
		m_rdOnce=(RadioButton)findViewById(R.id.rdOnce);
		// The three radio buttons are kept exclusive by hand: clicking one sets the other two to
		// the opposite of its checked state.
		m_rdPlayTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_rdTimer.setChecked(!m_rdPlayTime.isChecked());
				m_rdOnce.setChecked(!m_rdPlayTime.isChecked());
			}
		});
		m_rdTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_rdPlayTime.setChecked(!m_rdTimer.isChecked());
				m_rdOnce.setChecked(!m_rdTimer.isChecked());
			}
		});
		m_rdOnce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_rdTimer.setChecked(!m_rdOnce.isChecked());
				m_rdPlayTime.setChecked(!m_rdOnce.isChecked());
			}
		});
		findViewById(R.id.btnPageSetCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditActivity.m_editor.HidePanel();
			}
		});
		findViewById(R.id.btnPageSetOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel stays open only if ApplyPageSet returns false.
				if(ApplyPageSet())EditActivity.m_editor.HidePanel();
			}
		});
		borderImg1=(ImageView)findViewById(R.id.borderImg1);
		boarderType1=(XSteper)findViewById(R.id.borderType1);
		borderSpeed1=(XSteper)findViewById(R.id.borderSpeed1);
		// Each change of border type refreshes the preview. While Excute is loading values,
		// mInShowValue skips onSetBorderType so the border values copied from the page into
		// mBorderInfo are not replaced by the type's defaults.
		boarderType1.setSteperListener(new XSteper.SteperListener() {
			
			@Override
			public void onChanged() {
				showBorderImg(boarderType1.getValue());
				if(!mInShowValue){
					onSetBorderType();
				}
			}
		});
		// The option names are added in a fixed order, and the spinner position maps to an
		// animation through PageBorder.getBorderAni and getBorderAniName.
		boarderType1.setMax(EditActivity.mPageBorder.getBorderTypeCount()+1);
		aninamelist.clear();
		aninamelist.add(Global.ss(R.string.borderani0));
		aninamelist.add(Global.ss(R.string.borderani1));
		aninamelist.add(Global.ss(R.string.borderani2));
		aninamelist.add(Global.ss(R.string.borderani3));
		aninamelist.add(Global.ss(R.string.borderani4));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				EditActivity.m_editor, R.layout.item_spinner,
				aninamelist);
		adapter.setDropDownViewResource(R.layout.item_spinnerlist);
		// BorderAniList
		anilist1=(Spinner)findViewById(R.id.borderAni1);
		anilist1.setAdapter(adapter);
		anilist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				// Changes made while Excute is filling the widgets are ignored here.
				if(mInShowValue)return;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		findViewById(R.id.btnclear1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 0 means no border: getBorderInfo gives null for it in the paths below, so
				// the page border is cleared on apply.
				boarderType1.setValue(0);

			}
		});
	}
	ImageView borderImg1;
	XSteper boarderType1;
	XSteper borderSpeed1;
	Spinner anilist1;
	List<String> aninamelist = new ArrayList<String>();

	View findViewById(int id){
		return EditActivity.m_editor.findViewById(id);
	}
	/**
	 * Shortens a stored time for display: one leading '0' is dropped, and a trailing ":00" is
	 * dropped when there are two colons. Example: "09:30:00" becomes "9:30:00" and then "9:30",
	 * while "23:46:22" stays as it is. s must not be empty because charAt(0) is read.
	 */
	String getstime(String s){
		if(s.charAt(0)=='0'){
			s=s.substring(1);
		}
		if(sa.countof(s, ':')==2){//23:46:00   23:46:22
			if(s.endsWith(":00")){
				s=s.substring(0,s.length()-3);
			}
		}
		return s;
	}
	/**
	 * Loads the current page into the panel and shows it; if there is no current page, nothing is
	 * done.
	 */
	void Excute(){
		mcv=EditActivity.m_editor.mcv;
		if(mcv.GetCurPage()==null)return;
		XEditText txtTime1=(XEditText)findViewById(R.id.txtTime1);
		XEditText txtTime2=(XEditText)findViewById(R.id.txtTime2);
		txtTime1.setInputTime();
		txtTime2.setInputTime();
		mInShowValue=true;
		if(mcv.GetCurPage().PlayTimeMode==Mcv.TPlayTimeMode.pmPopup){
			// A timed page with no schedule entry stops loading here, and the panel is not shown.
			if(mcv.GetCurPage().timelist==null || mcv.GetCurPage().timelist.size()==0)
				return;
			Mcv.McvSrcTv mst = mcv.GetCurPage().timelist.get(0);
			m_rdPlayTime.setChecked(false);
			m_rdTimer.setChecked(true);
			m_rdOnce.setChecked(false);
			txtTime1.setText(getstime(mst.begintime));
			txtTime2.setText(getstime(mst.endtime));
		}else if(mcv.GetCurPage().PlayTimeMode==Mcv.TPlayTimeMode.pmTimeLen){
			EditText txtMin=(EditText)findViewById(R.id.txtMin);
			EditText txtSec=(EditText)findViewById(R.id.txtSec);
			m_rdPlayTime.setChecked(true);
			m_rdTimer.setChecked(false);
			m_rdOnce.setChecked(false);
			// Splits whole seconds into minutes and seconds, for example 125 gives m=2 and n=5.
			int n = (int)(mcv.GetCurPage().playtime);
			int m=n/60;n-=m*60;
			txtMin.setText(String.valueOf(m));
			txtSec.setText(String.valueOf(n));
		}else{
			m_rdPlayTime.setChecked(false);
			m_rdTimer.setChecked(false);
			m_rdOnce.setChecked(true);
		}
		
		View pnlBorder=findViewById(R.id.pnlBorderSet);
		if(EditActivity.mPageBorder.getBorderTypeCount()==0){
			ps("Not found border res.");
			pnlBorder.setVisibility(View.GONE);
		}else{
			pnlBorder.setVisibility(View.VISIBLE);
			int type=mcv.GetCurPage().borderType;
			// A page that stored an image but type 0 gets its type back by looking up that image.
			if(type==0 && mcv.GetCurPage().borderImg.length()>0){
				type=EditActivity.mPageBorder.findBorderTypeByImg(mcv.GetCurPage().borderImg);
			}
			boarderType1.setValue(type);
		}
		// Copies the page's border values into mBorderInfo so that an OK with the type unchanged
		// keeps the page's width, repeat count and duration.
		Mcv.McvPage pg=mcv.GetCurPage();
		mBorderInfo.borderType=pg.borderType;
		mBorderInfo.borderImg=pg.borderImg;
		mBorderInfo.borderAni=pg.borderAni;
		mBorderInfo.borderWidth=pg.borderWidth;
		mBorderInfo.borderRepeatCount=pg.borderRepeatCount;
		mBorderInfo.borderMoveSpeed=pg.borderMoveSpeed;
		mBorderInfo.borderDuration=pg.borderDuration;
		borderSpeed1.setValue(pg.borderMoveSpeed);
		anilist1.setSelection(EditActivity.mPageBorder.getBorderAni(pg.borderAni));

		mInShowValue=false;
		EditActivity.m_editor.ShowPanel(EditActivity.pnl.PAGESET);
	}
	/**
	 * Returns 0 for any text that is not an integer, including empty text, so the sec==0 checks
	 * also reject bad input.
	 */
	int Str2Int(String s){
		try{
			return Integer.parseInt(s);
		}catch(Exception e){}
		return 0;
	}
	//方式1.自动播放，2.播放时长(秒) 3.定时播放()
	void  ApplyPageSetAll() {
		if(m_rdPlayTime.isChecked()){
			EditText txtMin=(EditText)findViewById(R.id.txtMin);
			EditText txtSec=(EditText)findViewById(R.id.txtSec);
			int sec=Str2Int(txtMin.getText().toString())*60+Str2Int(txtSec.getText().toString());
			if(sec==0){
				ps(Global.ss(R.string.shijianyouwu));
				return;
			}
			for(int i=0;i<EditActivity.m_editor.mcvlist.size();i++){
				Mcv M=EditActivity.m_editor.mcvlist.get(i);
				if(M==null)continue;
				for(int j=0;j<M.PageList.size();j++){
					Mcv.McvPage pg=M.PageList.get(j);
					pg.PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
					pg.playtime=sec;
				}
			}
			ps(Global.ss(R.string.yishezhi));
		}
	}
	void ps(String s){
		EditActivity.m_editor.ps(s);
	}
	/**
	 * Normalizes a typed time to "HH:MM:00", or returns null when a part is not an integer. A
	 * full-width colon counts as ':', and any seconds part is ignored. Examples: "7:5" gives
	 * "07:05:00", "25" gives "24:00:00", "24:30" gives "24:00:00", and "abc" gives null.
	 */
	String checkMcvTime(String time){
		time = time.replace('：', ':').trim();
		int n = time.indexOf(':');
		int h=0;
		int m=0;
		try {
			if(n<0) h=Integer.parseInt(time);
			else {
				h = Integer.parseInt(time.substring(0,n));
				int n2=time.indexOf(':',n+1);
				if(n2<0)n2=time.length();
				m = Integer.parseInt(time.substring(n+1,n2));
			}
		}catch (Exception e){
			return null;
		}
		if(h>24)h=24;
		if(h<0)h=0;
		if(m>59)m=59;
		// 24 is allowed only as 24:00.
		if(h>=24)m=0;
		if(m<0)m=0;
		return String.format("%02d:%02d:00",h,m);
	}
	PageBorder.TBorderInfo mBorderInfo=new PageBorder.TBorderInfo();
	boolean mInShowValue;
	/**
	 * Each checked radio button is handled on its own. Bad input only shows a message and leaves
	 * the page mode as it was, and true is returned after every path.
	 */
	boolean  ApplyPageSet() {
		if(m_rdPlayTime.isChecked()){
			EditText txtMin=(EditText)findViewById(R.id.txtMin);
			EditText txtSec=(EditText)findViewById(R.id.txtSec);
			int sec=Str2Int(txtMin.getText().toString())*60+Str2Int(txtSec.getText().toString());
			if(sec==0){
				ps(Global.ss(R.string.shijianyouwu));
			}else{
				mcv.GetCurPage().PlayTimeMode=Mcv.TPlayTimeMode.pmTimeLen;
				mcv.GetCurPage().playtime=sec;
			}
		}
		if(m_rdTimer.isChecked()){
			EditText txtTime1=(EditText)findViewById(R.id.txtTime1);
			EditText txtTime2=(EditText)findViewById(R.id.txtTime2);
			String t1=checkMcvTime(txtTime1.getText().toString());
			String t2=checkMcvTime(txtTime2.getText().toString());
			if(t1==null ||t2==null){
				ps(Global.ss(R.string.srdsjyw));
			}else{
				// Replaces any existing schedule with a single everyday entry that runs from t1 to
				// t2.
				if(mcv.GetCurPage().timelist!=null)
					mcv.GetCurPage().timelist.clear();
				Mcv.McvSrcTv st=mcv.GetCurPage().NewSrcTv();
				st.datetype=Global.ss(R.string.meitian);
				st.datetype1= Mcv.McvDateType.dtEveryday;
				st.isUseDateType1=true;
				st.begintime=t1;		st.endtime=t2;
				mcv.GetCurPage().PlayTimeMode=Mcv.TPlayTimeMode.pmPopup;
			}
		}
		if(m_rdOnce.isChecked()){
			mcv.GetCurPage().PlayTimeMode=Mcv.TPlayTimeMode.pmNormal;
		}
		
		{//apply border
			Mcv.McvPage pg=mcv.GetCurPage();
			if(pg!=null){
				int type = boarderType1.getValue();
				// Type, image, animation and speed come from the widgets. Width, repeat count and
				// duration come from mBorderInfo, which Excute or onSetBorderType filled.
				PageBorder.TBorderInfo bi = EditActivity.mPageBorder.getBorderInfo(type);
				if(bi==null){
					pg.borderType=0;
					pg.borderWidth=0;
					pg.borderImg="";
				}else{
					mBorderInfo.borderType=bi.borderType;
					// The page stores the full path: the border folder joined with the image name.
					mBorderInfo.borderImg=EditActivity.mPageBorder.getBorderPath()+"/"+bi.borderImg;
					int posi = anilist1.getSelectedItemPosition();
					String anitype = EditActivity.mPageBorder.getBorderAniName(posi);
					mBorderInfo.borderAni=anitype;
					mBorderInfo.borderMoveSpeed=borderSpeed1.getValue();


					pg.borderType=mBorderInfo.borderType;
					pg.borderImg=mBorderInfo.borderImg;
					pg.borderAni=mBorderInfo.borderAni;
					pg.borderWidth=mBorderInfo.borderWidth;
					pg.borderRepeatCount=mBorderInfo.borderRepeatCount;
					pg.borderMoveSpeed=mBorderInfo.borderMoveSpeed;
					pg.borderDuration=mBorderInfo.borderDuration;
				}

				// Stops the page, clears its border and starts it again from 0, so it runs with
				// the new border values.
				pg.Stop();
				pg.clearBorder();
				pg.Start(0L);
			}
		}
		
		return true;
	}
	/**
	 * Previews the selected border image. When there is no type, no file or a failed load, the
	 * preview is hidden; after a failed load the old image stays as it was.
	 */
	void showBorderImg(int type){
		PageBorder.TBorderInfo bi = EditActivity.mPageBorder.getBorderInfo(type);
		if(bi==null){
			borderImg1.setVisibility(View.INVISIBLE);
			return ;
		}
		String imgpath = EditActivity.mPageBorder.getBorderPath() + "/" + bi.borderImg;
		if(!McFileUtils.IsExists(imgpath)){
			borderImg1.setVisibility(View.INVISIBLE);
			return ;
		}
		Bitmap bmp = BmpUtils.LoadBmp(imgpath);
		if(bmp!=null) {
			borderImg1.setImageBitmap(bmp);
			borderImg1.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fills mBorderInfo from the type's defaults scaled to the screen, and moves the speed and
	 * animation widgets to match. Width scales by min(W,H)/768, with a floor of 2 on screens whose
	 * smaller side is under 32 and 3 otherwise. With f2=(W+H)/1000, the repeat count scales by f2,
	 * or by 2*f2 with a floor of 2 when f2<0.5, and speed scales by 0.3*f2 with a floor of 1.
	 */
	void onSetBorderType(){
		int type = boarderType1.getValue();
		PageBorder.TBorderInfo bi = EditActivity.mPageBorder.getBorderInfo(type);
		if(bi==null){
			mBorderInfo.borderType=0;
			mBorderInfo.borderWidth=0;
			mBorderInfo.borderImg="";
			return ;
		}
		mBorderInfo.copyFrom(bi);
		if(mBorderInfo.borderAni.length()==0)mBorderInfo.borderAni="cw";
		if(mBorderInfo.borderDuration==0)mBorderInfo.borderDuration=1000;
		int ScreenWidth=mcv.ScreenWidth;
		int ScreenHeight=mcv.ScreenHeight;
		float MinWH = (ScreenHeight < ScreenWidth) ? ScreenHeight : ScreenWidth;
		float f = MinWH / 768.0f;
		// Example for 1920x1080: MinWH=1080 and f=1.40625, so width 10 becomes 14. f2=3.0, so the
		// repeat count is tripled and the speed is multiplied by 0.9.
		mBorderInfo.borderWidth = (int)(mBorderInfo.borderWidth * f);
		if(mBorderInfo.borderWidth<2){
			if(MinWH<32)mBorderInfo.borderWidth=2;
			else mBorderInfo.borderWidth=3;
		}
		float f2=(ScreenWidth+ScreenHeight)/1000.0f;
		if(f2<0.5f){
			// Example for 128x64: f2=0.192, so the repeat count is multiplied by 0.384 and held at
			// a minimum of 2.
			mBorderInfo.borderRepeatCount=(int)(mBorderInfo.borderRepeatCount*f2*2);
			if(mBorderInfo.borderRepeatCount<2)mBorderInfo.borderRepeatCount=2;
		}else mBorderInfo.borderRepeatCount=(int)(mBorderInfo.borderRepeatCount*f2);
		mBorderInfo.borderMoveSpeed = (int)(mBorderInfo.borderMoveSpeed*(f2*0.3f));
		if(mBorderInfo.borderMoveSpeed<1){
			mBorderInfo.borderMoveSpeed=1;
		}
		borderSpeed1.setValue(mBorderInfo.borderMoveSpeed);
		int i=EditActivity.mPageBorder.getBorderAni(mBorderInfo.borderAni);
		anilist1.setSelection(i);
	}
}
