/*
 * Drives an editing screen over a Mcv document. It lets the user step through notice sources and
 * their sub-items, a background music list, and grouped text boxes whose rows are edited in
 * parallel through the five input fields. It also handles mute and volume, and shows hint words
 * taken from an XML file. The current selection is held in m_noticebox, m_textbox and
 * m_groupItemIndex. Each navigation method changes that selection on the Mcv objects, calls
 * mcv.Refresh, and then updates an "n/total" label. LoadWord must fill the shared tagmap before
 * RefreshTip can look up tag hints.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Mcv.McvImageBox;
import com.ralroren.mcsvr.Mcv.McvNoticeBox;
import com.ralroren.mcsvr.Mcv.McvPage;
import com.ralroren.mcsvr.Mcv.McvSoundBox;
import com.ralroren.mcsvr.Mcv.McvSrcNotice;
import com.ralroren.mcsvr.Mcv.McvSrcText;
import com.ralroren.mcsvr.Mcv.McvTextBox;
import com.ralroren.mcsvr.Mcv.TSrcType;
import com.ralroren.mcsvr.XmlUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditActivity extends Activity implements IMcSvrActivity {
	
	/**
	 * Shared by all instances; LoadWord fills it once with tag name to hint word pairs, and
	 * getSysTip reads it without a null check, so LoadWord has to run first.
	 */
	public static Map<String,String> tagmap = null;
	
	//模板集合
	static class TMbInfo {
		/**
		 * Template entry found by exact name through getMbInfo; the default hint colours are
		 * opaque black background and opaque white text in ARGB.
		 */
		String name; //模板名称
		String hint; //提示词
		int hinttype=0;
		int hintbackcolor=0xFF000000;
		int hintfontcolor=0xFFFFFFFF;
		int order;
		int hide=0;
	}
	//模板目录
	static class TMbType {
		/**
		 * Template category found by dir through getMbType; getFirstMbType accepts only entries
		 * with hide and action both 0.
		 */
		String dir;
		String title;
		int hide=0;
		int btnindex=-1;
		int action=0;
	}
	/**
	 * Static lists shared across instances; the lookups scan them in order, so with duplicate keys
	 * the earliest entry wins.
	 */
	static ArrayList<TMbInfo> mbinfolist = new ArrayList<TMbInfo>();
	static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();
	
	TextView m_textMusicNo = null;
	TextView m_textGroupNo = null;
	TextView m_textGroupRem = null;
	
	EditText m_editMusicStepTime = null;
	Button btnMute = null;
	TextView m_textNoticeNo = null;
	/**
	 * One input field per text box of the current group; ShowTxtGroup hides the fields beyond the
	 * group's box count.
	 */
	XEditText[] m_txtlist = new XEditText[5];
	
		protected Mcv mcv = null;
		
		/**
		 * Handed to Mcv.setMaxtxtno before new rows are added and read back afterwards, so the
		 * counter carries over between additions.
		 */
		private int m_maxtxtno = 100;
		protected String usermcvdir = "";
		
		private TextView m_texttip = null;
		private ListView m_listtip = null; 
		private View m_pnltip = null;
		//是否需要重新加载
		int isNeedRestart=0;
				
		View btnAddTxtGroup = null;
		View btnDelTxtGroup = null;
		
		private McvTextBox m_textbox = null;
		private McvNoticeBox m_noticebox = null;
		boolean m_HasEdit = false;
		private boolean m_hasSaved = false;	
		
		/**
		 * Swaps the file of the currently shown notice source. Returns false, leaving m_HasEdit
		 * unchanged, when there is no notice box, no current index, or the item is null.
		 */
		boolean ReplaceNoticeVideo(String sfile){
			boolean ret = false;
			if(m_noticebox!=null)
			{
				McvNoticeBox noticebox = m_noticebox;
				int idx = noticebox.getCurSrcIndex();
				if(idx>=0)
				{			
					McvSrcNotice src= (McvSrcNotice)noticebox.getSrcItem(idx);
					if(src!=null)
					{
						src.setSrcFile(sfile);
						noticebox.Refresh();
						mcv.Refresh();					
						m_HasEdit=true;
						ret = true;
					}
				}	
			}
			return ret;
		}
		
		/**
		 * Appends a video source and displays it. Returns false only when there is no notice box.
		 */
		boolean AddNoticeVideo(String sfile){
			boolean ret = true;
			if(m_noticebox==null) ret=false;
			else 
			{
				McvSrcNotice src= m_noticebox.addSrc(TSrcType.src_video);
				src.setSrcFile(sfile);
				mcv.IsHasTopLayer();
				mcv.CheckRefreshLayer();	
				// The new source is the last one, so index getSrcCount()-1 shows it right away.
				m_noticebox.ShowNotice(m_noticebox.getSrcCount()-1);
				mcv.IsHasTopLayer();
				if(mcv.IsHasTopLayer())
				{
					mcv.ResetTopLayer();
					isNeedRestart = 3;
					mcv.Refresh(true);
				}
				RefreshNoticeNo();
				m_HasEdit = true;
			}
			return ret;
		}
		
		/**
		 * These two step between whole sources and stop at either end without wrapping. For
		 * example, with 3 sources and current index 2, DoNextNotice does nothing.
		 */
		void DoPrevNotice(){
			if(m_noticebox==null) return;
			int idx = m_noticebox.getCurSrcIndex();
			if(idx>0) GotoNotice(idx-1);
		}
		
		void DoNextNotice(){
			if(m_noticebox==null) return;
			int idx = m_noticebox.getCurSrcIndex();
			if(idx+1<m_noticebox.getSrcCount()) GotoNotice(idx+1);
		}
		
		/**
		 * 上一个通告
		 * @param issubitem 是否选择资源的子项来切换
		 */
		void DoPrevNotice(boolean issubitem){
			// Steps backward within the current source's sub-items first. Only at sub-item 0 does
			// it move to the previous source, landing on that source's last sub-item. Example: on
			// source 2, sub 0, with source 1 holding 3 sub-items, it goes to source 1, sub 2.
			if(m_noticebox==null) return;
			int idx = m_noticebox.getCurSrcIndex();
			//当前通告item不存在
			if(idx<0) return;
			//当前通告
			McvSrcNotice src = m_noticebox.getCurSrc();
			//如果允许选择通告子项 
			if(issubitem)
			{
				int subidx = m_noticebox.getCurSubSrcIndex();
				//如果不是第一个子项
				if(subidx>0)
				{
					m_noticebox.ShowSubSrc(subidx-1);
					mcv.Refresh();
					RefreshNoticeNo();
					return;
				}
			}
			//如果不是第一个资源
			if(idx>0)
			{
				GotoNotice(idx-1);
				src = m_noticebox.getCurSrc();
				//如果有超过1个子资源
				if(src.getSubCount()>1)
				{
					// When the previous source has one sub-item or none, GotoNotice's display and
					// counter are left as they are.
					m_noticebox.ShowSubSrc(src.getSubCount()-1);
					mcv.Refresh();
					RefreshNoticeNo();
				}
			}
		}
		/**
		 * 下一个通告
		 * @param issubitem 是否选择资源的子项来切换
		 */
		void DoNextNotice(boolean issubitem){
			// With idx equal to the last index this check passes, so the last source's sub-items
			// can still be stepped through. The later idx+1<count test stops any move past the
			// end.
			if(m_noticebox==null) return;
			int idx = m_noticebox.getCurSrcIndex();
			//如果已超出最后一个资源就返回
			if(idx+1>m_noticebox.getSrcCount()) return;
			
			//如果允许选择通告子项 
			if(issubitem)
			{
				int subidx = m_noticebox.getCurSubSrcIndex();
				
				//如果存在子项并且不是最后一个子项
				if(subidx>=0 && subidx+1<m_noticebox.getCurSubSrcCount())
				{					
					m_noticebox.ShowSubSrc(subidx+1);
					mcv.Refresh();
					RefreshNoticeNo();
					return;
				}
			}
			//切换到下一个资源
			if(idx+1<m_noticebox.getSrcCount())
				GotoNotice(idx+1);
		}
		
		/**
		 * Flattens all sources into one running position: a source with no sub-items counts as 1,
		 * any other counts each sub-item. Example: sub counts [0,3,0] with source 1, sub 2 current
		 * gives itemindex 1+2=3 and itemcount 5, shown as "4/5".
		 */
		void RefreshNoticeNo() {
			if (m_noticebox != null) {
				// 当前通告
				m_noticebox.getCurSrc();
				//子项数量
				int itemcount = 0;
				//资源索引
				int itemindex = 0;
				// 所有的通告资源
				for (int i = 0; i < m_noticebox.getSrcCount(); i++) {
					int subcount = m_noticebox.getSrcItem(i).getSubCount();
					//如果该资源无子项
					if(subcount<=0){
						subcount = 1;
						if(i == m_noticebox.getCurSrcIndex())
							itemindex = itemcount;
					}
					else
					{	//如果是当前选中的通告项
						if(i == m_noticebox.getCurSrcIndex())
							itemindex = itemcount + m_noticebox.getCurSubSrcIndex();
					}
					itemcount += subcount;
				}
				String s = String.format("%d/%d", itemindex+1, itemcount);
				m_textNoticeNo.setText(s);
			}
		}
		
		/**
		 * saveNoticeStep runs while the old source is still current. The view and counter refresh
		 * only if ShowNotice reports success, and video sources also get RefreshVideoCover(1).
		 */
		void GotoNotice(int idx) {
			if (m_noticebox != null) {
				saveNoticeStep();
				if (m_noticebox.ShowNotice(idx) && mcv != null) {
					mcv.Refresh();
					RefreshNoticeNo();
					if(m_noticebox.getSrcItem(idx).getSrcType()==TSrcType.src_video) 
						RefreshVideoCover(1);
				}
			}
		}
	
	   /**
	    * Both music pickers unmute first. Request code 8 here and 9 in DoAddMusic tell the two
	    * results apart.
	    */
	   void DoChangeMusic() {
			if(IsMute) SetMute();
			Intent objIntent = new Intent(this, MusicActivity.class);
			startActivityForResult(objIntent, 8);
		}
		
		void DoAddMusic() {
			if(IsMute) SetMute();
			Intent objIntent = new Intent(this, MusicActivity.class);
			startActivityForResult(objIntent, 9);
		}
		
		void DoClearMusic() {
			McvSoundBox box = Mcv.getMusicBox();
			if(box!=null)
			{				
				box.Clear();
				RefreshMusicNo();
			}
		}
		
		/**
		 * Replaces the whole list with one track and plays index 0, whereas AddMcvMusic appends
		 * and plays the new last entry.
		 */
		void SetMcvMusic(String sfile) {
			McvSoundBox box = Mcv.getMusicBox();
			if(box!=null)
			{
				box.Clear();
				box.AddMusic(sfile);	
				box.PlaySound(0);
				RefreshMusicNo();
			}
		}
		
		void AddMcvMusic(String sfile) {
			McvSoundBox box = Mcv.getMusicBox();
			if(box!=null)
			{
				box.AddMusic(sfile);				
				box.PlaySound(box.getSrcCount()-1);				
				RefreshMusicNo();
			}
		}	
		
		/**
		 * Wraps around: at index 0 it jumps to the last track, so with 3 tracks 0 goes to 2. The
		 * empty-list check comes before the arithmetic.
		 */
		void DoPrevMusic() {
			McvSoundBox box = Mcv.getMusicBox();
			if(box==null) return;
			int idx = box.getCurSrcIndex();
			if(box.getSrcCount()==0) return;
			if(idx==0) idx = box.getSrcCount()-1; else idx--;
			box.PlaySound(idx);			
			RefreshMusicNo();
		}
		
		void DoNextMusic() {
			McvSoundBox box = Mcv.getMusicBox();
			if(box==null) return;
			int idx = box.getCurSrcIndex();		
			if(box.getSrcCount()==0) return;
			// Modulo wraps forward: with 3 tracks, index 2 becomes (2+1)%3 = 0.
			idx = (idx+1)%box.getSrcCount();
			box.PlaySound(idx);			
			RefreshMusicNo();
		}
		
		void RefreshMusicNo() {
			McvSoundBox box = Mcv.getMusicBox();
			if(box==null) return;
            // Shows a 1-based position and puts the box's steptime into the step-time field.
            String s = String.format("%d/%d", box.getCurSrcIndex()+1,box.getSrcCount());
            m_textMusicNo.setText(s);
            m_editMusicStepTime.setText(String.valueOf(box.steptime));
		}
		
		//静音
		public boolean IsMute = false;
		//最后音量
		public int lastVolume = 50;
		
		/**
		 * Toggles mute. Muting stores the current volume percent and sets the music stream to 0.
		 * Unmuting restores the stored value, or 100 if it was 0, so unmuting never leaves
		 * silence. setCompoundDrawables needs the bounds set on each drawable before use.
		 */
		void SetMute() {		
			Resources res = getResources();
			Drawable img_off = res.getDrawable(R.drawable.btn_mute);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			Drawable img_on = res.getDrawable(R.drawable.btn_mute2);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			
			if(!IsMute)
			{
				IsMute=true;
				btnMute.setText(Global.ss(R.string.shengyin));
				btnMute.setCompoundDrawables(img_on, null, null, null);
				lastVolume = getVolume();
				setVolume(0);
			}			
			else {
				btnMute.setText(Global.ss(R.string.jingyin));
				btnMute.setCompoundDrawables(img_off, null, null, null);
				IsMute=false;
				if(lastVolume==0) setVolume(100);
				else setVolume(lastVolume);
			}
		}
		
		
		/** 并设置到相对于系统的比例 
		 * @param v must in [0,100]
		 */
		public void setVolume(int v) {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer division truncates: v=50 with max 15 gives 750/100 = 7.
			int v1 = v * maxVolume / 100;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v1, 0);
		}

		/** 获取音量程度 
		 * @return in [0,100]
		 * */
		public int getVolume() {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// 获取媒体声音最大值
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 获取当前值
			int v1 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The reverse scale also truncates: 7*100/15 = 46, so a setVolume/getVolume round trip
			// can drift down a few percent.
			int v = v1 * 100 / maxVolume;
			return v;
		}
		
		/**
		 * On confirm, deletes usermcvdir unless m_hasSaved is set, then calls goback. Cancel does
		 * nothing.
		 */
		public void MsgBoxClose()
		{
			new AlertDialog.Builder(this).setMessage(Global.ss(R.string.fqdqbjdjm))
			.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	        	if(!m_hasSaved) {
	            	//删除有关临时文件及目录
	            	McFileUtils.delDir(usermcvdir);                            	
	        	}          		         
	            EditActivity.this.goback();
	        }
			}).setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
			}).show();
		}	
		
		/**
		 * Shows row idx of every text box in the group. If the group head is a McTextBox bound to
		 * an image box, that image box (when found on the current page) starts image idx. Bound
		 * groups also hide the add and delete buttons, even when the image box is not found. Any
		 * pending new row is dropped.
		 */
		public void ShowTxtGroup(int idx) {
			if(m_textbox==null || m_textbox.group==null) return;
			if(idx<0 || idx>=m_textbox.getSrcCount()) return;
			
			boolean isadd = true;
			if(m_textbox.group.head.objtype.equals("McTextBox"))
			{
				McvTextBox tb2 = (McvTextBox)m_textbox.group.head;
				if(tb2.bindImageBox.length()>0)
				{
					McvImageBox ib = (McvImageBox)mcv.GetCurPage().FindObjByName(tb2.bindImageBox);
					if(ib!=null)
						ib.StartImage(idx);
					isadd = false;
				}
				for(int i=0;i<m_textbox.group.objlist.size();i++)
				{
					McvTextBox tb = m_textbox.group.getTextBox(i);
					tb.ShowTextNo(idx);
				}
			}
			
			if(!isadd)
			{	
				m_textGroupRem.setText(Global.ss(R.string.xiugaitupianshuoming));
				btnAddTxtGroup.setVisibility(View.INVISIBLE);
				btnDelTxtGroup.setVisibility(View.INVISIBLE);
			}				
			else
			{	
				m_textGroupRem.setText(Global.ss(R.string.qggmxnr));
				btnAddTxtGroup.setVisibility(View.VISIBLE);
				btnDelTxtGroup.setVisibility(View.VISIBLE);
			}					
			m_IsNewGroupItem = false;
			m_groupItemIndex = idx;			
			String s = String.format("%d/%d", m_groupItemIndex+1, m_textbox.txtlist.size());
			m_textGroupNo.setText(s);						
			McvPage page = m_textbox.parentPage;
			// All five fields are cleared first so text from a larger previous group does not
			// linger in fields now hidden.
			for(int i=0;i<m_txtlist.length;i++)
			{
				m_txtlist[i].setText("");
				if(i>=m_textbox.group.objlist.size())
					m_txtlist[i].setVisibility(View.GONE);
				else
					m_txtlist[i].setVisibility(View.VISIBLE);
			}
			for(int i=0;i<m_textbox.group.objlist.size();i++)
			{
				McvTextBox tb = m_textbox.group.getTextBox(i);
				if(tb!=null && tb.txtlist.get(idx)!=null)								
					m_txtlist[i].setText(tb.txtlist.get(idx).txt);
				else
					m_txtlist[i].setText("");
			}	
			mcv.Refresh();
		}
		
		//组项目所在索引，为-1表示未选择组项目
		private int m_groupItemIndex = -1;
		//是新创建组项目
		private boolean m_IsNewGroupItem = false;
		
		/**
		 * A pending new row is appended to every box, one value per field in box order, and the
		 * last row is then shown. Otherwise each field is compared with the stored row, and
		 * ReplaceText is called only where the text differs.
		 */
		public void SaveTxtGroup() {
			//如果当前没有选择组项目或未创建文本组
			if(m_groupItemIndex<0 || m_textbox==null)
				return;
			McvPage page = m_textbox.parentPage;
			
			//如果文本组的第一项未绑定图片框
			if(m_textbox.group.getTextBox(0).bindImageBox.length()==0)
				btnAddTxtGroup.setVisibility(View.VISIBLE);
			
			if(m_IsNewGroupItem)
			{
				m_IsNewGroupItem = false;					
				Mcv.setMaxtxtno(m_maxtxtno);
				for(int i=0;i<m_textbox.group.objlist.size();i++)
				{
					McvTextBox tb = m_textbox.group.getTextBox(i);
					tb.AddTxt(m_txtlist[i].getText().toString());
				}	
				m_maxtxtno = Mcv.getMaxtxtno();
				ShowTxtGroup(m_textbox.getSrcCount()-1);
				return;
			}	
			
			//修改组项目
			for(int i=0;i<m_textbox.group.objlist.size();i++)
			{
				McvSrcText st = m_textbox.group.getTextBox(i).txtlist.get(m_groupItemIndex);
				if(!st.txt.equals(m_txtlist[i].getText().toString()))			
				{
					ReplaceText(m_textbox.group.getTextBox(i),st,m_txtlist[i].getText().toString());
				}
			}
			mcv.Refresh();	
		}
		
		/**
		 * Returns true only when it moved. On the last row it stays put and returns false.
		 */
		public boolean DoNextTxtGroup() {
			boolean result = false;
			if(m_textbox!=null)
			{
				if(m_groupItemIndex+1<m_textbox.txtlist.size()) {
					ShowTxtGroup(m_groupItemIndex+1);
					result = true;
				}
			}
			return result;
		}
		
		public void DoPrevTxtGroup() {
			if(m_textbox!=null)
			{
				if(m_groupItemIndex>0)
					ShowTxtGroup(m_groupItemIndex-1);						
			}				
		}
		
		/**
		 * Prefills each field with its text box's Name and marks the row as new. Nothing is stored
		 * until SaveTxtGroup runs.
		 */
		public void DoAddTxtGroup() {
			if(m_textbox!=null)
			{
				McvPage page = m_textbox.parentPage;
				m_IsNewGroupItem = true;						
				for(int i=0;i<m_textbox.group.objlist.size();i++)
				{
					m_txtlist[i].setText(m_textbox.group.getTextBox(i).Name);
				}
				m_txtlist[0].requestFocus();
				m_textGroupRem.setText(Global.ss(R.string.xintianyitiaoxinxi));
				btnAddTxtGroup.setVisibility(View.INVISIBLE);
			}				
		}
		
		/**
		 * While a new row is pending, this cancels it and shows the last stored row. Otherwise it
		 * refuses to delete the only row, removes the selected row from every box, and clamps the
		 * index. Example: 3 rows with index 2 deleted leaves 2 rows, so the index drops to 1.
		 */
		public void DoDelTxtGroup() {
			if(m_IsNewGroupItem)
			{
				m_IsNewGroupItem = false;
				btnAddTxtGroup.setVisibility(View.VISIBLE);
				ShowTxtGroup(m_textbox.txtlist.size()-1);
			}
			else 
			{
				if(m_textbox.txtlist.size()==0)
					return;
				if(m_textbox.txtlist.size()==1){	
					ps(Global.ss(R.string.dqzyytxxlbnzsc));
				}
				else
				{
					if(m_textbox!=null)
					{
						McvPage page = m_textbox.parentPage;
						
						for(int i=0;i<m_textbox.group.objlist.size();i++)
						{
							McvTextBox tb = m_textbox.group.getTextBox(i);
							tb.DelTxt(m_groupItemIndex);
						}
						if(m_groupItemIndex>=m_textbox.getSrcCount())
							m_groupItemIndex--;
						
						if(m_groupItemIndex>=0)
							ShowTxtGroup(m_groupItemIndex);						
					}
				}
			}
		}	
		
		//刷新提示词
		public void RefreshTip() {			
			if(m_textbox==null || m_textbox.getCurSrc()==null) return;
			String txt = m_textbox.getCurSrc().txt;
			
			TextView tv = (TextView)findViewById(R.id.txthelp);							
			
			if(tv!=null)
			{
				if(	(txt.length()>=14 && txt.charAt(0)>200) || txt.length()>30 || m_textbox.IsAniMoveX())
				{
					tv.setText(Global.ss(R.string.kazzyydwz));
					tv.setVisibility(View.VISIBLE);
				}
				else
					tv.setVisibility(View.GONE);
			}
				
			String tip = "";
            if(m_textbox.tipword.length()>0)
            	tip += m_textbox.tipword + ";"; 
            if(txt.length()>0)
            {
             	
            }
            if(m_textbox.tiptag.length()>0)
            {
            	String[] tags = m_textbox.tiptag.split(";");
            	if(tags!=null)
            	{
            		for(int j=0;j<tags.length;j++)
            		{
            			String s = getSysTip(tags[j]);
            			if(s!=null)
            				tip += s+";";
            		}
            	}
            }
            
            if(tip.length()==0)
            {
            	m_texttip.setText("");
            	m_listtip.setVisibility(View.GONE);
            	m_pnltip.setVisibility(View.GONE);
            }
            else
            {
            	m_texttip.setText(tip.replace(";", " "));
    			wordlist.clear();
    			// String.split drops trailing empty strings, so "a;b;" yields only "a" and "b".
    			String[] s = tip.split(";");
    			for(int i=0;i<s.length;i++)
    				wordlist.add(s[i]);
    			// The panel is only made visible for the "cn" language, and the word list starts
    			// hidden.
    			if (Global.m_lang.equals("cn")) m_pnltip.setVisibility(View.VISIBLE);
    			m_listtip.setVisibility(View.GONE);    //默认隐藏词语列表   			    			
    			m_listtip.setAdapter(new ArrayAdapter<String>(this, R.layout.item_word, wordlist));    
            }              
		}
	
	/**
	 * @param tag 标签
	 * */
	public String getSysTip(String tag)
	{	
		// Returns null for a tag that is not in the map.
		String word = tagmap.get(tag);
		return word;
	}
	
	//提示词列表
	private List<String> wordlist = new ArrayList<String>();
	
	/**
	 * 加载系统提示词
	 */
	public static boolean LoadWord()
	{
		boolean ret = true;
		if(tagmap!=null) return true;
		tagmap = new HashMap<String,String>();
		
		String file = Global.mcpath+"mb/word.xml";
		if(!McFileUtils.IsExists(file))
		{				
			ret = false;		
		}          	
		else
		{		    	
	    	try {
	    		FileInputStream instream = new FileInputStream(file);    			
	    		if(instream!=null)  
	            {  
	                //分析pull
	            	XmlPullParser pullParser = Xml.newPullParser();  
	                XmlUtils.setParser(pullParser);
	                try {
						pullParser.setInput(instream, "UTF-8");	
	                int event = pullParser.getEventType();  
	                String tag = null;    
	                String word = null;
	                int isword = 0;
	                while (event != XmlPullParser.END_DOCUMENT) {        
	                    switch (event) {  
	                    case XmlPullParser.START_TAG:  
	                    	// Only tag elements inside a word element are collected; isword resets
	                    	// at the closing word tag.
	                    	if("word".equals(pullParser.getName()))
	                    		isword = 1;
	                    	else if("tag".equals(pullParser.getName()) && isword==1) {
	                    		tag = pullParser.getAttributeValue(null, "name");	
	                    		word = pullParser.getAttributeValue(null, "word");
	                    		// A repeated name overwrites the earlier word, and a missing
	                    		// attribute gives a null key or value.
	                    		tagmap.put(tag, word);
	                    	}
	                        break;  
	                    case XmlPullParser.END_TAG:  
	                    	if("word".equals(pullParser.getName()))
	                    		isword = 0;
	                    	break;							
	                     }//end switch  
	                    try {
                        // An IOException while advancing ends the loop, keeping whatever was read
                        // so far.
                        event = pullParser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
	                    
	                }    //end while   
					} catch (XmlPullParserException e1) {
						e1.printStackTrace();
					}
	                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
	                
	            }//end if  
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ret = false;
				} 
		}
		return ret;
	}
	
	/**
	 * Linear scan by exact name; returns null when nothing matches.
	 */
	public TMbInfo getMbInfo(String name)
	{
		for(int i=0;i<mbinfolist.size();i++)
		{
			if(mbinfolist.get(i).name.equals(name))
				return mbinfolist.get(i);
		}
		return null;
	}
	
	public TMbType getMbType(String dir)
	{
		for(int i=0;i<mbtypelist.size();i++)
		{
			if(mbtypelist.get(i).dir.equals(dir))
				return mbtypelist.get(i);
		}
		return null;
	}
	
	/**获取第一个可选的模板分类*/
	public TMbType getFirstMbType(){
		for(int i=0;i<mbtypelist.size();i++)
		{
			if(mbtypelist.get(i).hide==0 && mbtypelist.get(i).action==0)
				return mbtypelist.get(i);
		}
		return null;
	}
}
