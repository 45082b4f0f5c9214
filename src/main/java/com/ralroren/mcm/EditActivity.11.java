/*
 * Part of the editing screen: it loads the template list from mb/mbconfig.xml into two static
 * lists, and handles page play-time settings, text input, color choices, text and image style
 * dialogs, and the LED screen size. Most actions work in two steps: a method stores context in a
 * field (m_inputtype, a dialog tag, m_nextact_ledsize), then shows a panel or dialog. A later
 * callback reads that field to decide what the result means. The current work mcv, the selected
 * m_textbox and m_curPanel are shared by the dialog callbacks, so they must be set before a dialog
 * is opened.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.XmlUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditActivity extends Activity implements IMcSvrActivity {

	//////////////////////////////////////////////
	// mbconfig.xml 中 mbinfo 节点的条目属性
	static class TMbInfo {
		
		int hinttype = 0; //布局方式，保留
		int hintbackcolor = 0xff000000; //背景颜色，保留
		int hintfontcolor = 0xffffffff; //字体颜色，保留
		String name; //模板名，即模板目录
		String hint; //显示在模板按钮中的文本
		int hide; //为0时参与排序显示
		/**
		 * Ordinal among visible entries, counted from 1 in file order; entries with hide not 0 get
		 * 0.
		 */
		int order; 
	}
		
	/**
	 * Static, so one copy serves every instance of the activity; LoadMbInfo clears it and fills it
	 * again together with mbtypelist.
	 */
	static ArrayList<TMbInfo> mbinfolist = new ArrayList<TMbInfo>();
	
	// mbconfig.xml 中 mbtype 节点的条目属性
	static class TMbType {
		
		String dir; //模板目录
		String title; //显示在对话框标题中的文本
		int hide;
		int btnindex = -1; //按钮下标
		int action = 0;
	}
		
	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();

	///////////////////////////////////////////////////////////////////////////////////
	
	public static boolean m_IsNeedReloadMbinfo = false;
	
	//载入模板配置 mbconfig.xml；已载入且无需重新载入时直接返回
	public boolean LoadMbInfo(){
		
		// Cached result: once the list holds entries, later calls return at once unless
		// m_IsNeedReloadMbinfo was set. A config with no mbinfo entries is read again on every
		// call.
		if((m_IsNeedReloadMbinfo == false) && (mbinfolist!=null) &&(mbinfolist.size()>0)) return true;
		// The reload request is cleared before the file check, so it is used up even when the file
		// is missing; the old lists then stay, since they are only cleared after the file is
		// found.
		m_IsNeedReloadMbinfo = false;

		String tipfile = Global.mcpath +"mb/mbconfig.xml";
		if(!McFileUtils.IsExists(tipfile)){
			return false;
		}
		
		// Both lists are cleared together, so types and infos always come from the same read of
		// the file.
		mbinfolist.clear();
		mbtypelist.clear();
		
		// Names of the localized attributes. For example, m_lang "en" gives "hint_en" and
		// "title_en"; an empty language skips the localized lookup.
		String hint_en="",title_en="";
		if(Global.m_lang.length()>0){
			hint_en = "hint_"+Global.m_lang;
			title_en = "title_"+Global.m_lang;
		}
		
		FileInputStream in =null;
		try {
			in = new FileInputStream(tipfile);
			if(in==null) {
				return false;
			}
			
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
			// The ReadString/ReadInt calls below take only an attribute name, so they rely on the
			// parser handed over here and read from the tag it is currently on.
			XmlUtils.setParser(parser);
			int event;
			try {
				parser.setInput(in, "UTF-8");
				
				event = parser.getEventType(); //获取事件的类型  
				int mborder = 0;
			    while (event != XmlPullParser.END_DOCUMENT) {  
			      
			        switch (event) {  
			        case XmlPullParser.START_TAG://判断当前事件是否是开始元素事件  
			        
					 if ("mbinfo".equals(parser.getName())) {  
			        	TMbInfo mf = new TMbInfo();
			 			mf.name = XmlUtils.ReadString("name");
			 			mf.hint = XmlUtils.ReadString("hint");
			 			if(hint_en.length()>0){
			 				String hint = XmlUtils.ReadString(hint_en);
			 				// A localized hint replaces the default only when it is non-empty;
			 				// otherwise the plain "hint" stays.
			 				if(hint.length()>0) mf.hint =hint;
			 			}
			 			mf.hide = XmlUtils.ReadInt("hide");
			 			// For example, entries visible, hidden, visible get orders 1, 0, 2.
			 			if(mf.hide==0) mf.order=(++mborder);
			 			else mf.order = 0;
			 			mbinfolist.add(mf); 
			        } 
					
					if ("mbtype".equals(parser.getName())) {  
			        	TMbType mf = new TMbType();
			 			// The dir attribute is stored as a full path under Global.mcpath + "mb/".
			 			mf.dir = Global.mcpath+"mb/"+XmlUtils.ReadString("dir");
			 			mf.title = XmlUtils.ReadString("title");
			 			if(title_en.length()>0){
			 				String title = XmlUtils.ReadString(title_en);
			 				if(title.length()>0) mf.title =title;
			 			}
			 			mf.hide = XmlUtils.ReadInt("hide");
			 			mf.action = XmlUtils.ReadInt("action");
			 			mbtypelist.add(mf); 
			        } 
					break; 
			        }
			        try {
			            // An IOException while advancing ends the loop, leaving whatever entries
			            // were read so far.
			            event = parser.next(); //进入下一个元素并触发相应事件  
			          
			        } catch (IOException e) {  
			            e.printStackTrace();  
			            break;
			        }     
			    }
			    
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return true;
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// Reached only when opening the file fails; a missing file returns false earlier.
		return false;
	}

/////////////////////////////////////////////////////////////////////////////
	
	TextView m_textMcvName=null;
	
	
	XEditText m_txtInput=null; //文本框的输入

	protected Mcv mcv=null;
	
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();
	
	
	/**
	 * 创建新画面(mcv)
	 */
	public void CheckNewPage(){
		// With more than one work in mcvlist a page is created directly; otherwise the NEWPAGE
		// panel is shown first.
		if(mcvlist.size()>1) NewPage();
		else{
			ShowPanel(pnl.NEWPAGE);
		}
	}
	
	
	
	public String TrimReturn(String txt){
		// 仅去掉尾部的所有回车(\n)符号
		int i;
		int ret=-1;
		// Scans back to the last character that is not '\n'. For example, "ab\n\n" gives "ab",
		// while an empty or all-newline string gives "". A '\r' is not removed.
		for(i=txt.length()-1;i>=0;i--){
			if(txt.charAt(i)!='\n'){
				ret = i;
				break;
			}
		}
		if(ret == -1) return "";
		else return txt.substring(0, ret+1);
	}
	
	// 编辑界面中的面板类型
	enum pnl {
		NULL,
		MB,
		TXT,
		TXTLIST,
		TXTGROUP,
		TXTMULT,
		IMG1,
		IMG2,
		NOTE,
		MUSIC,
		PAGESET,
		NEWPAGE,
		INPUT
	}
	
	/**
	 * Read by doSetTxtStyle to choose which options the style dialog offers.
	 */
	private pnl m_curPanel = pnl.NULL;

	private RadioButton m_rdPlayTime=null;
	private RadioButton m_rdTimer=null;
	

	void DoPageSet()
	{
		// A single work with a single page has nothing to set, so a message is shown and the panel
		// stays closed.
		if(mcvlist.size()==1){
			int pcount = mcvlist.get(0).GetPageCount();
			if(pcount==1){
				ps(Global.ss(R.string.dqzyyynrwxsz));
				return;
			}
		}
		
		EditText txt1,txt2;
		// 如果是定时播放类型
		if(mcv.GetCurPage().PlayTimeMode == Mcv.TPlayTimeMode.pmPopup){
			
			txt1 = (EditText) this.findViewById(R.id.txtTime1);
			txt2 = (EditText) this.findViewById(R.id.txtTime2);
			
			// 提取其第一个时间设置，显示到界面上
			if(mcv.GetCurPage().timelist==null) return;
			if(mcv.GetCurPage().timelist.size()==0) return;
			Mcv.McvSrcTv mt = mcv.GetCurPage().timelist.get(0);
			m_rdPlayTime.setChecked(false);
			m_rdTimer.setChecked(true);
			txt1.setText(mt.begintime);
			txt2.setText(mt.endtime);
		}
			// 否则是时长类型
		else
		{
			txt1 = (EditText) this.findViewById(R.id.txtMin);
			txt2 = (EditText) this.findViewById(R.id.txtSec);
			
			m_rdPlayTime.setChecked(true);
			m_rdTimer.setChecked(false);
			// The stored seconds are split into playtime/60 and playtime%60 for txtMin and txtSec.
			// For example, 125 shows 2 and 5, and ApplyPageSet rebuilds it as 2*60+5.
			int playtime = (int)mcv.GetCurPage().playtime;
			int hour = playtime / 60;
			int min = playtime % 60;
			txt1.setText(String.valueOf(hour));
			txt2.setText(String.valueOf(min));
		}
		
		ShowPanel(pnl.PAGESET);
		
	}
	
	/**
	 * 检查作品的开始结束时间，可以是小时，或“小时:分钟”，
	 * 小时限定在0-24之间，分钟限定在0-59之间，末尾的秒都会去掉；小时为24时分钟为0
	 * @param stime 输入的string字符串
	 * @return 时间转换正常则返回规范化的string字符串(以h:m:00形式表示)， 错误返回 null
	 */
	String checkMcvTime(String stime){
		
		// Examples: "8" gives "8:0:00"; "25:30" clamps to 24, which forces the minutes to 0, so
		// "24:0:00"; "7:75:10" reads 75 from the text between the colons, clamps it to 59 and
		// drops the seconds, so "7:59:00"; "abc" throws, is caught, and null is returned. Minutes
		// are not zero-padded.
		String s = stime.trim();
		int hour=0,min=0;
		int k1=-1,k2=-1;
		boolean bok = false;
		String s1 = null;
		try{
			k1 = s.indexOf(':');
			if(k1<0) {
				hour = Integer.parseInt(s);
			}
			else {
				hour = Integer.parseInt(s.substring(0, k1));
				k2 =  s.indexOf(':',k1+1);
				if(k2<0) k2 = s.length();
				min = Integer.parseInt(s.substring(k1+1,k2));
			}
			if(hour>24) hour = 24;
			if(hour<0) hour = 0;
			if(min>59) min = 59;
			if(min<0) min = 0;
			if(hour>=24) min = 0;
			bok = true;
		}catch(Exception e){
			
		}
		
		if(bok){
			s1 = String.format("%d:%d:00", hour,min);
		}
		
		return s1;
	}
	
	/**
	 * Empty or non-numeric text becomes 0, so a blank field counts as zero.
	 */
	int Str2Int(String s){
		int ret = 0;
		try{
			ret = Integer.parseInt(s);
		}catch(Exception e){
		}
		return ret;
	}
	/**
	 * Only the play-length mode is applied to everything: every page of every work in mcvlist gets
	 * the same length. When the timer radio is checked, nothing happens.
	 */
	void ApplyPageSetAll()
	{
		if(m_rdPlayTime.isChecked()){
			// 播放时长模式
			EditText txt1,txt2;
			txt1 = (EditText) this.findViewById(R.id.txtMin);
			int min = Str2Int(txt1.getText().toString());
			txt2 = (EditText) this.findViewById(R.id.txtSec);
			int sec = Str2Int(txt2.getText().toString());
			
			// For example, 1 minute and 30 seconds gives 90; a total of 0 is rejected with a
			// message.
			int playtime = min*60+sec;
			if(playtime==0) {
				ps(Global.ss(R.string.shijianyouwu));
				return;
			}
			
			int i;
			Mcv mcv1;
			for(i=0;i<mcvlist.size();i++){
				 mcv1 = mcvlist.get(i);
				 if(mcv1!=null){
					 // 将mcv的所有页面都设为时长类型
					 for(int j=0;j<mcv1.PageList.size();j++){
						 mcv1.PageList.get(j).PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
						 mcv1.PageList.get(j).playtime = playtime;
					 }
				 }
			}
			
			ps(Global.ss(R.string.yishezhi));
		}
	}
	
	
	
	
	/**
	 * Affects only the current page. Returns true only when a setting was applied; with neither
	 * radio checked it returns false and shows no message.
	 */
	boolean ApplyPageSet()
	{
		boolean bret=false;
		if(m_rdPlayTime.isChecked()){
			// 播放时长模式
			EditText txt1,txt2;
			txt1 = (EditText) this.findViewById(R.id.txtMin);
			int min = Str2Int(txt1.getText().toString());
			txt2 = (EditText) this.findViewById(R.id.txtSec);
			int sec = Str2Int(txt2.getText().toString());
			
			int playtime = min*60+sec;
			if(playtime==0) {
				ps(Global.ss(R.string.shijianyouwu));
				return bret;
			}
			mcv.GetCurPage().PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
			mcv.GetCurPage().playtime = playtime;
			bret = true;
		}
		else if(m_rdTimer.isChecked()){
			// 定时播放模式
			EditText txt1;
			txt1 = (EditText) this.findViewById(R.id.txtTime1);
			EditText text = (EditText) this.findViewById(R.id.txtTime2);
			
			String stime1 = checkMcvTime(txt1.getText().toString());
			String stime2 = checkMcvTime(text.getText().toString());
			if((stime1 == null)||(stime2 == null)){
				ps(Global.ss(R.string.srdsjyw));
				return bret;
			}
			
			// Old time entries are cleared first, so the page keeps only the everyday entry built
			// below.
			if(mcv.GetCurPage().timelist!=null) mcv.GetCurPage().timelist.clear();
			
			Mcv.McvSrcTv mt = mcv.GetCurPage().NewSrcTv();
			mt.datetype = Global.ss(R.string.meitian);
			mt.datetype1 = Mcv.McvDateType.dtEveryday;
			mt.begintime = stime1;
			mt.endtime = stime2;
			
			mcv.GetCurPage().PlayTimeMode = Mcv.TPlayTimeMode.pmPopup;
			bret = true;
		}
		
		return bret;
	}
	
	
	
	
	private Mcv.McvTextBox m_textbox=null;
	
	public List<TFontInfo> m_fontlist = new ArrayList<TFontInfo>();
	
	
	/**
	 * Without the flag, the font button on the input panel is hidden.
	 */
	void showInputBox(String value,String caption,int inputtype){
		showInputBox(value,caption,inputtype,false);
	}

	void showInputBox(String value,String caption,int inputtype,boolean isfont){
		View btnFontInput = this.findViewById(R.id.btnFontInput);
		if(isfont==false) btnFontInput.setVisibility(View.GONE);
		else btnFontInput.setVisibility(View.VISIBLE);
		
		
		// Stored here so that onInputEnd knows what the submitted text is for; it must be set
		// before the INPUT panel is shown.
		m_inputtype = inputtype;
		TextView txt1;
		txt1 = (TextView)findViewById(R.id.txtInputHelp);
		txt1.setText(caption);
		m_txtInput.setText(value);
		ShowPanel(pnl.INPUT);
	}
	
	/*
	 * 判断是否是是合法的日期字符串，如 "2010-10-01 12:12:00 "， 最后一个时间可以为空
	 */
	boolean IsValidDate(String sdate){
		boolean isok = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			df.parse(sdate);
			isok = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return isok;
	}
	
	/**
	 * 显示提示消息信息
	 * @param info
	 */
	public void ShowMsgBox(String info){
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	
	int m_inputtype=0;
	
	/**
	 * 文本框的输入结束后的动作
	 * @param txt
	 */
	void onInputEnd(String txt){
		switch(m_inputtype){
		
		case 101: // 滚动公历日期
		case 102: // 滚动农历日期
			if(m_textbox!=null) {
				String s = txt.trim();
				// Input of up to 10 characters is taken as a date only and gets a noon time. For
				// example, "2010-10-01" becomes "2010-10-01 12:00:00".
				if(s.length()<=10) s += " 12:00:00";
				if(!IsValidDate(s)) {
					ShowMsgBox(Global.ss(R.string.riqiyouwu));
					break;
				}
				// After a valid date the text box is reset, stopped and restarted from 0, so the
				// new date takes effect at once.
				m_textbox.infopara1 = s;
				m_textbox.resetInfo();
				m_textbox.Stop();
				m_textbox.Start(0);
			}
			break;
		case 103: // 修改标题后保存
			if(mcv!=null) {
				// Case 103 renames and saves at once; case 104 only renames and updates the title
				// label. Unknown input types are ignored.
				mcv.Name = txt;
				doSave();
			}
			break;
		case 104: // 作品的标题
			if(mcv!=null) {
				mcv.Name = txt;
				if(m_textMcvName!=null) m_textMcvName.setText(txt);
			}
			break;
		default:{
			break;		
		}
		}
	}
	
	// for play test
	void testmcv1(){
		ShowMcv("/sdcard/mcdata/tmpmcv1/mcv.xml");
	}
	


	DialogColor m_dialogColor=null;
	/**
	 * The dialog is built once. Its listener reads the tag back from the dialog at callback time,
	 * so each call must set the tag before Execute for the color to reach the right target.
	 */
	void doSelColor(int color,int tag,String title){
		if(m_dialogColor==null) {
			m_dialogColor = new DialogColor(this);
			m_dialogColor.setOnSelectColorListener(new DialogColor.SelectColorListener(){
				@Override
				public void onSelectColorListener(int color) {
					onSelColor(color,m_dialogColor.getTag());
				}});
		}
		
		m_dialogColor.setTag(tag);
		m_dialogColor.Execute(color,title);
		
	}
	
	
	/**
	 * Tag 2001 sets the current page and work background; 2002 sets the text box background. Other
	 * tags are compared to pnl ordinals (TXT=2, TXTLIST=3, TXTGROUP=4, TXTMULT=5), so reordering
	 * the enum changes which tag is which.
	 */
	void onSelColor(final int color,int tag){
		if(tag == 2001) { // 作品背景色
			if(mcv!=null) {
				mcv.GetCurPage().backcolor = color;
				mcv.setBackColor(color); // 同时将界面背景色也设置
			}
		}else
		if(tag == 2002) { // 文本框背景色
			if(m_textbox!=null) {
				m_textbox.setBackColor(color);
				m_textbox.Refresh();
				mcv.Refresh();
			}
		}else if(m_textbox!=null){
		
	Mcv.McvTextBox textbox = m_textbox;
	
		// Each font-color branch does nothing when the color is unchanged. TXT redraws only the
		// current source, TXTLIST and TXTGROUP redraw every txtlist entry, and TXTMULT resets the
		// draw mode instead.
		if(tag == pnl.TXT.ordinal())
		if(textbox.fontcolor!=color){
			// 当前文本框
			textbox.setFontColor(color);
			textbox.ReCreateTxtImageSrc(textbox.getCurSrcIndex(),true,true);
			textbox.Refresh();
			mcv.Refresh();
		}
		
		if(tag == pnl.TXTLIST.ordinal())
		if(textbox.fontcolor!=color){
			textbox.setFontColor(color);
			int i;
			for(i=0;i<textbox.txtlist.size();i++){
				textbox.ReCreateTxtImageSrc(i,true,true);
			}
			textbox.Refresh();
			mcv.Refresh();
		}
		
		if(tag == pnl.TXTMULT.ordinal())
		if(textbox.fontcolor!=color){
			// 多行竖排
			textbox.setFontColor(color);
			textbox.setdrawmode0();
			mcv.Refresh();
		}
		
		if(tag == pnl.TXTGROUP.ordinal())
		if(textbox.fontcolor!=color){
			textbox.setFontColor(color);
			int i;
			for(i=0;i<textbox.txtlist.size();i++){
				textbox.ReCreateTxtImageSrc(i,true,true);
			}
			textbox.Refresh();
			mcv.Refresh();
		}

		}
		
	}
	/**
	 * The dialog and its listener are made once; changes are applied when the dialog closes
	 * through onExecCancel, and onExecOk does nothing. The listener edits m_textbox, not the
	 * textbox argument, so the two must match.
	 */
	void doSetTxtStyle(final Mcv.McvTextBox textbox){
		if(dialog_txtstyle==null) {
			dialog_txtstyle = new DialogTxtStyle(this);
			dialog_txtstyle.setOnExecuteListener(new MyDialog.ExecuteListener(){
				@Override
				public void onExecOk(int usertag,int n1,int n2,String str) {
				}

				@Override
				public void onExecCancel(int usertag) {
					if(dialog_txtstyle.IsChanged() == false) return;
					
					int ft;
					boolean ischanged = false;
					// Only font size, font name and alignment changes cause a redraw; play time
					// and move speed are set without one.
					if(dialog_txtstyle.isChangeFontSize) {
						ft = (int)dialog_txtstyle.fontsize;							
						setFontSize(ft,false);
						ischanged = true;
					}
					
					if(dialog_txtstyle.isChangeFontName) {
						m_textbox.setFontName(dialog_txtstyle.m_selectFontName, true,false);
						ischanged = true;
					}
					
					if(dialog_txtstyle.isChangeAlign){
						m_textbox.setAlignX(dialog_txtstyle.align, true,false);
						ischanged = true;
					}
					
					if(dialog_txtstyle.isChangePlaytime){
						m_textbox.setPlayTime(dialog_txtstyle.playtime);
					}

					if(dialog_txtstyle.isChangeMoveSpeed){
						m_textbox.setMoveSpeedLevel(dialog_txtstyle.movespeed);
					}
					

					
					if(ischanged) {
						m_textbox.refreshTxtImg(true);
						
						m_textbox.Refresh();
						// The work itself is redrawn only while paused.
						if(mcv.IsPause())
							mcv.Refresh();
					}
					HidePanel();
				}});					
		}
		// Info boxes always get the same dialog options; other boxes get options chosen by
		// m_curPanel, and other panels open no dialog.
		if(textbox.objtype.equals("McInfoBox"))
			dialog_txtstyle.Execute(textbox,true,false,m_fontlist);
		else{
			if(m_curPanel == pnl.TXT) dialog_txtstyle.Execute(textbox,false,true,m_fontlist);
			if(m_curPanel == pnl.TXTMULT) {
				dialog_txtstyle.Execute(textbox,true,false,m_fontlist,false);
			}
			if(m_curPanel == pnl.TXTGROUP) dialog_txtstyle.Execute(textbox,true,false,m_fontlist);
			if(m_curPanel == pnl.TXTLIST) dialog_txtstyle.Execute(textbox,true,true,m_fontlist);
		}
	}
	
	DialogTxtStyle dialog_txtstyle=null;
	DialogImgStyle dialog_imgstyle=null;
	
	/**
	 * 设置图片框的样式
	 * @param imagebox
	 * @param mode 保留，未使用
	 */
	void doSetImgStyle(Mcv.McvImageBox imagebox,int mode){
		if(dialog_imgstyle==null) {
			dialog_imgstyle = new DialogImgStyle(this);
			dialog_imgstyle.setOnExecuteListener(new MyDialog.ExecuteListener(){
				@Override
				public void onExecOk(int usertag,int n1,int n2,String str) {
				}

				@Override
				public void onExecCancel(int usertag) {
					if(dialog_imgstyle.IsChanged() == false) return;

					HidePanel();
				}});					
		}
		dialog_imgstyle.Execute(imagebox,true);
	}

	/**
	 * 检查屏的尺寸设置
	 * @param nextaction 下一个动作，1为新建作品，2为修改尺寸
	 * @return 如果有效，返回true，可继续下一个动作
	 */
	boolean checkLedSize(int nextaction){
		boolean	bret=true;
		// 如果原尺寸为空，则创建新尺寸
		if(Global.m_config.ledwidth==0){
			if(!Global.m_IsEditAll)
			{ //非完整编辑模式时直接使用默认尺寸
				Global.m_config.ledwidth = 192; //24*8
				Global.m_config.ledheight = 256; //32*8
			}
			else{
			
			showLedSize(nextaction); // 会以下一个动作来重置尺寸
			bret = false;
			}
		}
		
		return bret;
	}
	
	DialogLedSize dialog_ledsize=null;
	private int m_nextact_ledsize=0;
	/**
	 * 显示LED的点阵尺寸设置框
	 * @param nextaction 1为新建作品，2为修改尺寸
	 */
	void showLedSize(int nextaction){
		m_nextact_ledsize = nextaction;
		if(dialog_ledsize == null){
			dialog_ledsize = new DialogLedSize(this);
			dialog_ledsize.setOnExecuteListener(new MyDialog.ExecuteListener(){
				@Override
				public void onExecOk(int usertag,int n1,int n2,String str) {
					// Negative sizes are ignored. Otherwise the size is saved and action 1 makes a
					// new work while action 2 resizes the current one. Cancelling still makes a
					// new work for action 1, using the stored size.
					if((n1>=0)&&(n2>=0)){
						Global.m_config.ledwidth = n1;
						Global.m_config.ledheight = n2;
						Global.SaveSet();
						// 设置完后，继续下一个动作
						if(m_nextact_ledsize==1) doNewMcv();
						if(m_nextact_ledsize==2) ResizeMcv(Global.m_config.ledwidth,Global.m_config.ledheight);
					}
				}
				@Override
				public void onExecCancel(int usertag) {
					if(m_nextact_ledsize==1) doNewMcv();
				}});
		}
		
		// With no open work the saved size is shown; otherwise the current work's size is shown.
		if(mcv==null)
			dialog_ledsize.Excute(Global.m_config.ledwidth,Global.m_config.ledheight);
		else // 如果已经有作品，则显示当前作品的尺寸
			dialog_ledsize.Excute(mcv.ScreenWidth, mcv.ScreenHeight);
	}
	
	void doNewMcv(){
		NewMcv();
	}
	
}
