package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Mcv.McvImageBox;
import com.ralroren.mcsvr.Mcv.McvSrcText;
import com.ralroren.mcsvr.Mcv.McvTextBox;
import com.ralroren.mcsvr.XmlUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditActivity extends BaseActivity implements IMcSvrActivity
{
	TextView m_textGroupNo = null;
	TextView m_textGroupRem = null;
	TextView m_textMcvName = null;
	XEditText [] m_txtlist = new XEditText[5];
	XEditText m_txtInput = null;
	
	protected Mcv mcv = null;
	private int m_maxtxtno = 100;
	protected List<Mcv> mcvlist = new ArrayList<Mcv>();
	protected String usermcvdir = "";
	private TextView m_texttip = null;
	private ListView m_listtip = null;
	private View m_pnltip = null;
	View btnAddTxtGroup = null;
	View btnDelTxtGroup = null;
	
	private McvTextBox  m_textbox = null;
	
	private boolean m_hasSaved = false;
	
	
	public int getVolume()
	{
		AudioManager mAudioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer percentage of the music stream's maximum; a maximum of 15 with current level 7
        // gives 700 / 15 = 46.
        return cur * 100 / value;

	}
	
	public void MsgBoxClose()
	{
		new AlertDialog.Builder(this)  
			.setMessage(Global.ss(R.string.fqdqbjdjm))
			.setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int which) 
					{
						// The edit directory is removed only when nothing was saved, so leaving
						// discards an unsaved work folder but keeps a saved one.
						if(!m_hasSaved)
						{
							McFileUtils.delDir(usermcvdir);
						}
						goback();
					}
			}) 
			.setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int which) 
					{
					
					}
			}) 
			.show();
	}
	
	
	private int m_groupItemIndex = -1;
	private boolean m_IsNewGroupItem = false;
	
	public void ShowTxtGroup(int groupitem)
	{
		if(m_textbox==null || m_textbox.group == null)
		{
			return;
		}
		
		// groupitem indexes the source texts shared by every box in the group, so it must lie in 0
		// .. getSrcCount()-1.
		if(groupitem<0 || groupitem>=m_textbox.getSrcCount())
		{
			return;
		}

		boolean isShowBox = false;
		if(m_textbox.group.head.objtype.equals("McTextBox"))
		{
			McvTextBox mcvTextBox0 = (McvTextBox) m_textbox.group.head;
			// A text box bound to an image box steps the image to the same item; add and delete
			// are then hidden because the items follow the images.
			if (mcvTextBox0.bindImageBox.length() > 0)
			{
				McvImageBox img2 = (McvImageBox) mcv.GetCurPage().FindObjByName(mcvTextBox0.bindImageBox);
				if (img2 != null)
				{
					img2.StartImage(groupitem);
				}
			} else
			{
				isShowBox = true;
			}

			for (int t1 = 0; t1 < m_textbox.group.objlist.size(); t1++)
			{
				McvTextBox box2 = (McvTextBox) m_textbox.group.getTextBox(t1);
				box2.ShowTextNo(groupitem);
			}

		} else
		{
			isShowBox = true;
		}
		
		if (!isShowBox)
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
		m_groupItemIndex = groupitem;
		
		String tt = String.format("%d/%d", m_groupItemIndex + 1, m_textbox.txtlist
				.size());
		m_textGroupNo.setText(tt);
		
		Mcv.McvPage pg = m_textbox.parentPage;
		// Only the first objlist.size() editors are used; each is cleared first so no text from a
		// larger group is left behind.
		for(int n=0;n<m_txtlist.length;n++)
		{
			m_txtlist[n].setText("");
			if(n>=m_textbox.group.objlist.size())
			{
				m_txtlist[n].setVisibility(View.GONE);
			}else
			{
				m_txtlist[n].setVisibility(View.VISIBLE);
			}

		}
		for(int n=0;n<m_textbox.group.objlist.size();n++)
		{
			Mcv.McvTextBox t = (Mcv.McvTextBox) m_textbox.group.getTextBox(n);
			if(t!=null && t.txtlist.get(groupitem)!=null)
				m_txtlist[n].setText(t.txtlist.get(groupitem).txt);
			else
				m_txtlist[n].setText("");
			
		}
		mcv.Refresh();
	}

	public void SaveTxtGroup()
	{
		if(m_groupItemIndex<0)
			return;
		if(m_textbox==null)
			return;
				
		Mcv.McvPage pg = m_textbox.parentPage;
		
		Mcv.McvGroup group = m_textbox.group;
		Mcv.McvTextBox t = (Mcv.McvTextBox) group.getTextBox(0);
		if(t.bindImageBox.length()==0)
		{
			btnAddTxtGroup.setVisibility(View.VISIBLE);
		}
		if(m_IsNewGroupItem)
		{
			// Adding a new item numbers the texts from m_maxtxtno through Mcv's shared counter,
			// and the advanced value is read back so the next add continues from it.
			m_IsNewGroupItem = false;
			Mcv.setMaxtxtno(m_maxtxtno);
			for(int n=0;n<m_textbox.group.objlist.size();n++)
			{
				Mcv.McvTextBox t2 =  (Mcv.McvTextBox) m_textbox.group.getTextBox(n);
				t2.AddTxt(m_txtlist[n].getText().toString());
			}
			m_maxtxtno = Mcv.getMaxtxtno();
			
			// The new item was appended, so it is now the last one.
			ShowTxtGroup(m_textbox.getSrcCount()-1);
		} else
		{
			for (int n = 0; n < m_textbox.group.objlist.size(); n++)
			{
				McvTextBox t2 = (McvTextBox) m_textbox.group.getTextBox(n);
				McvSrcText t3 = (McvSrcText) t2.txtlist.get(m_groupItemIndex);
				// Only changed texts are replaced, leaving untouched items as they are.
				if (!t3.txt.equals(m_txtlist[n].getText().toString()))
				{
					ReplaceText(m_textbox.group.getTextBox(n), t3, m_txtlist[n].getText().toString());
				}
			}
			mcv.Refresh();
		}

	}

	public boolean DoNextTxtGroup()
	{
		if (m_textbox == null)
			return false;

		// Returns false at the last item so the caller can tell that there is no next one.
		if (m_groupItemIndex + 1 >= m_textbox.txtlist.size())
			return false;

		ShowTxtGroup(m_groupItemIndex + 1);
		return true;
	}

	public void DoPrevTxtGroup()
	{
		if (m_textbox == null)
			return;
		if (m_groupItemIndex <= 0)
			return;

		ShowTxtGroup(m_groupItemIndex - 1);
	}

	public void DoAddTxtGroup()
	{
		if (m_textbox == null)
			return;

		Mcv.McvPage pg = m_textbox.parentPage;

		m_IsNewGroupItem = true;
		for (int n = 0; n < m_textbox.group.objlist.size(); n++)
		{
			m_txtlist[n].setText(m_textbox.group.getTextBox(n).Name);
		}
		m_txtlist[0].requestFocus();
		m_textGroupRem.setText(Global.ss(R.string.xintianyitiaoxinxi));
		btnAddTxtGroup.setVisibility(View.INVISIBLE);

	}

	public void DoDelTxtGroup()
	{
		// A pending new item was never stored, so deleting only cancels it and shows the last
		// stored item.
		if (m_IsNewGroupItem)
		{
			m_IsNewGroupItem = false;
			btnAddTxtGroup.setVisibility(View.VISIBLE);
			ShowTxtGroup(m_textbox.txtlist.size() - 1);
			return;
		}

		if (m_textbox.txtlist.size() == 0)
		{
			return;
		}
		
		// At least one item must remain in the group.
		if (m_textbox.txtlist.size() == 1)
		{
			ps(Global.ss(R.string.dqzyytxxlbnzsc));
			return;

		}
		
		if (m_textbox == null)
		{
			return;
		}

		Mcv.McvPage pg = m_textbox.parentPage;
		for (int n = 0; n < m_textbox.group.objlist.size(); n++)
		{
			Mcv.McvTextBox t2 = m_textbox.group.getTextBox(n);
			t2.DelTxt(m_groupItemIndex);
		}

		// After deleting the last item, the index steps back one so it stays in range.
		if (m_groupItemIndex >= m_textbox.getSrcCount())
		{
			m_groupItemIndex--;
		}

		if (m_groupItemIndex >= 0)
		{
			ShowTxtGroup(m_groupItemIndex);
		}

	}

	public void RefreshTip()
	{
		if (m_textbox == null)
			return;

		McvSrcText ct = m_textbox.getCurSrc();
		if(ct==null)
			return;
		
		String tt = ct.txt;

		TextView t2 = (TextView) findViewById(R.id.txthelp);
		if (t2 != null)
		{
			// The hint is shown for long text: 14 or more characters starting with a code above
			// 200, more than 30 characters, or horizontal movement.
			if ((tt.length() >= 14 && tt.charAt(0) > 200) || (tt.length() > 30) || m_textbox.IsAniMoveX())
			{
				t2.setText(Global.ss(R.string.kazzyydwz));
				t2.setVisibility(View.VISIBLE);
			} else
			{
				t2.setVisibility(View.GONE);
			}
		}

		String tip = "";
		// Tips are gathered as a ';'-separated list; tags with no entry in tagmap are skipped.
		if (m_textbox.tipword.length() > 0)
		{
			tip = m_textbox.tipword + ";";
		}
		
		if(tt.length()>0)
		{
			
		}
		
		if (m_textbox.tiptag.length() > 0)
		{
			String[] tagarr = m_textbox.tiptag.split(";");
			if(tagarr!=null)
			{
				for(int n=0;n<tagarr.length;n++)
				{
					String s = getSysTip(tagarr[n]);
					if(s!=null)
						tip += s + ";";
				}
			}
		}

		
		if (tip.length() == 0)
		{
			m_texttip.setText("");
			m_listtip.setVisibility(View.GONE);
			m_pnltip.setVisibility(View.GONE);
		} else
		{
			m_texttip.setText(tip.replace(";", " "));

			wordlist.clear();
			String []ss2 = tip.split(";");
			for (int n = 0; n < ss2.length; n++)
			{
				wordlist.add(ss2[n]);
			}
			// The tip panel is shown only for the "cn" language; otherwise only the text and list
			// are updated.
			if(Global.m_lang.equals("cn"))
				m_pnltip.setVisibility(View.VISIBLE);
			m_listtip.setVisibility(View.GONE);

			m_listtip.setAdapter(new ArrayAdapter(this, R.layout.item_word,
			 wordlist));

		}
	}

	private List<String> wordlist = new ArrayList<String>();
	public static Map<String, String> tagmap = null;

	public String getSysTip(String tag)
	{
		// LoadWord must have run first, since tagmap stays null until then.
		String ret = tagmap.get(tag);
		return ret;
	}

	public static boolean LoadWord()
	{
		if (tagmap != null)
			return true;
		// tagmap is set before the file check, so any later call returns true at once, and a
		// missing file leaves it empty.
		tagmap = new HashMap<String, String>();
		String fname = Global.mcpath + "mb/word.xml";
		if (!McFileUtils.IsExists(fname))
			return false;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(fname);
			XmlPullParser parser = Xml.newPullParser();
			XmlUtils.setParser(parser);

			try
			{
				parser.setInput(in, "UTF-8");
				int eventtype = parser.getEventType();
				// true while inside a <word> element
				boolean is_opt = false;
	loop1:
				while (eventtype != 1)
				{
					switch (eventtype)
					{
					// Event codes follow XmlPullParser: 0 start document, 1 end document, 2 start
					// tag, 3 end tag.
					case 0:
						break;
					case 1:
						break;
					case 2:
						if ("word".equals(parser.getName()))
						{
							is_opt = true;
						}
						// A tag counts only inside a <word> element; name maps to the text in its
						// "word" attribute.
						if ("tag".equals(parser.getName()) && is_opt)
						{

							String name = parser.getAttributeValue(null,
									"name");
							String txt = parser.getAttributeValue(null, "word");
							tagmap.put(name, txt);

						}
						break;
					case 3:
						if ("word".equals(parser.getName()))
						{
							is_opt = false;
						}
						break;
					default:
						break;
					}

					try
					{
						eventtype = parser.next();
					} catch (IOException e)
					{
						e.printStackTrace();
						// A read error ends the loop, but the entries read so far are kept and
						// true is still returned.
						break loop1;
					}
				}

			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	
	static class TMbInfo
	{
		String name;
		String hint;
		int order;
		int hinttype = 0;
		int hintbackcolor = Color.BLACK;
		int hintfontcolor = Color.WHITE;
		int hide = 0;
	}

	static class TMbType
	{
		String dir;
		String title;
		int hide = 0;
		int btnindex = -1;
		int action = 0;
	}

	static ArrayList<TMbInfo> mbinfolist = new ArrayList<EditActivity.TMbInfo>();
	static ArrayList<TMbType> mbtypelist = new ArrayList<EditActivity.TMbType>();
	
	public static boolean m_IsNeedReloadMbinfo = false;
	
	public TMbInfo getMbInfo(String mbname)
	{
		for (int n = 0; n < mbinfolist.size(); n++)
		{
			if (mbinfolist.get(n).name.equals(mbname))
			{
				return mbinfolist.get(n);
			}
		}
		return null;
	}

	public TMbType getMbType(String mbdir)
	{
		for (int n = 0; n < mbtypelist.size(); n++)
		{
			if (mbtypelist.get(n).dir.equals(mbdir))
			{
				return mbtypelist.get(n);
			}
		}
		return null;
	}

	public TMbType getFirstMbType()
	{
		for (int n = 0; n < mbtypelist.size(); n++)
		{
			// The first type that is neither hidden nor has an action set.
			if(mbtypelist.get(n).hide==0)
			if(mbtypelist.get(n).action == 0)			
				return mbtypelist.get(n);
		}
		return null;
	}

	public boolean LoadMbInfo()
	{
		// The lists are cached and reread only when m_IsNeedReloadMbinfo is set.
		if(!m_IsNeedReloadMbinfo)
			if (mbinfolist != null && mbinfolist.size() > 0)
				return true;
		
		m_IsNeedReloadMbinfo = false;
		String cnxml = Global.mcpath + "mb/mbconfig.xml";
		if (!McFileUtils.IsExists(cnxml))
			return false;
		// The lists are cleared only after the file is found, so a missing file keeps the previous
		// contents.
		mbinfolist.clear();
		mbtypelist.clear();

		FileInputStream in = null;

		String hintpext = "";
		String titlepext = "";
		if(Global.m_lang.length()>0)
		{
			hintpext = "hint_" + Global.m_lang;
			titlepext = "title_" + Global.m_lang;
		}
		
		try
		{
			in = new FileInputStream(cnxml);
			XmlPullParser parser = Xml.newPullParser();

			XmlUtils.setParser(parser);

			try
			{
				parser.setInput(in, "UTF-8");
				int eventtype = parser.getEventType();
				int order = 0;
	loop1:		while (eventtype != 1)
				{
					switch (eventtype)
					{
					case 0:
						break;
					case 1:
						break;
					case 2:
						if ("mbinfo".equals(parser.getName()))
						{
							TMbInfo m = new TMbInfo();
							m.name = XmlUtils.ReadString("name");
							m.hint = XmlUtils.ReadString("hint");
							
							// A language-specific attribute such as hint_cn replaces the default
							// only when it is not empty.
							if (hintpext.length() > 0)
							{
								String sss = XmlUtils.ReadString(hintpext);
								if(sss.length()>0)
									m.hint = sss;
							}
											
							m.hide = XmlUtils.ReadInt("hide");
							// Visible entries are numbered from 1 in file order; hidden ones get
							// order 0.
							if (m.hide == 0)
							{
								order++;
								m.order = order;
							} else
							{
								m.order = 0;
							}

							mbinfolist.add(m);
						}
						if ("mbtype".equals(parser.getName()))
						{
							TMbType m = new TMbType();
							// dir is stored as a full path under mcpath + "mb/", which is the form
							// getMbType compares against.
							m.dir = Global.mcpath + "mb/"
									+ XmlUtils.ReadString("dir");
							m.title = XmlUtils.ReadString("title");
							if (titlepext.length() > 0)
							{
								String sss = XmlUtils.ReadString(titlepext);
								if(sss.length()>0)
									m.title = sss;
							}
								
							m.hide = XmlUtils.ReadInt("hide");
							m.action = XmlUtils.ReadInt("action");
							mbtypelist.add(m);
						}

						break;
					case 3:
						break;
					default:
						break;
					}
					try
					{
						eventtype = parser.next();
					} catch (IOException e)
					{
						e.printStackTrace();
						break loop1;
					}
				}
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public void CheckNewPage()
	{
		// With more than one mcv or page, a new page is added directly; otherwise the new-page
		// panel is shown first.
		if(mcvlist.size()>1)
		{
			NewPage();
			return;
		}
		if(mcv!=null && mcv.GetPageCount()>1)
		{
			NewPage();
			return;
		}
		
		ShowPanel(pnl.NEWPAGE);
	}

	enum pnl
	{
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
		INPUT,
		VIDEO
	}
	
	public String TrimReturn(String s)
	{
		int loc = -1;
		// Only trailing '\n' characters are removed, so "ab\n\n" becomes "ab"; an empty or
		// all-newline string gives "".
		for(int n=s.length()-1;n>=0;n--)
		{
			if(s.charAt(n)!='\n')
			{
				loc = n;
				break;
			}
		}
		
		if(loc==-1)
			return "";
		
		return s.substring(0, loc+1);
	}

	
	void showInputBox(String intxt, String help, int type)
	{
		showInputBox(intxt,help,type,false);
	}
	void showInputBox(String intxt, String help, int type,boolean IsCanSelFont)
	{
		
		View fontbtn = findViewById(R.id.btnFontInput);
		if(!IsCanSelFont)
		{
			fontbtn.setVisibility(View.GONE);
		}else
		{
			fontbtn.setVisibility(View.VISIBLE);
		}
		
		// m_inputtype decides in onInputEnd how the entered text is used.
		m_inputtype = type;
		TextView t1 = (TextView) findViewById(R.id.txtInputHelp);
		t1.setText(help);
		m_txtInput.setText(intxt);
		ShowPanel(pnl.INPUT);
	}

	boolean IsValidDate(String dateStr)
	{
		 final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		 try
		 {
		 // parse(String) reads from the start and ignores trailing text, so an appended time does
		 // not cause a failure.
		 dateFormat.parse(dateStr);
		 return true;
		 } catch (ParseException pe)
		 {
		 pe.printStackTrace();
		 return false;
		 }
	}
	
	int m_inputtype = 0;
	public  void ShowMsgBox(String msg)
	{
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}
	
	void onInputEnd(String intxt)
	{
		switch (m_inputtype)
		{
		case 104:// 修改名称
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				TextView t1 = m_textMcvName;
				if (t1 != null)
				{
					m_textMcvName.setText(intxt);
				}

			}
		}
			break;
		case 103:// 另存为名称
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				doSave();
			}
		}
			break;
		case 105:
		{
			if (mcv != null)
			{
				mcv.Name = intxt;
				TextView t1 = m_textMcvName;
				if (t1 != null)
				{
					m_textMcvName.setText(intxt);
				}
				
				// A new work folder is named from McvNameHead plus a yyyyMMdd_HHmmss timestamp,
				// then saved into.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String tt = Global.McvNameHead + sdf.format(new Date());
				
				usermcvdir = Global.mcpath + tt;
				usermcvdir = McFileUtils.pather(usermcvdir);
				
				doSave(false);

				sa.ShowMsgBox(this, Global.ss(R.string.yibaocun));
			}
		}
		break;
		case  101:
		case  102:
		{
			if (m_textbox != null)
			{
				String s = intxt.trim();
				// A date alone (10 characters or fewer) gets noon appended, giving the form
				// yyyy-MM-dd 12:00:00.
				if(s.length()<=10)
				{
					s = s + " 12:00:00";
				}
				
				if (!IsValidDate(s))
				{
					ShowMsgBox(Global.ss(R.string.riqiyouwu));
					return;
				}
				m_textbox.infopara1 = s;
				// The box is stopped and restarted from 0 so the new date takes effect.
				m_textbox.resetInfo();
				m_textbox.Stop();
				m_textbox.Start(0);
			}
		}
			break;

		default:
		{
		}
			break;
		}
	}
	
	void testmcv1()
	{
		ShowMcv("/sdcard/mcdata/tmpmcv1/mcv.xml");			
	}
	
	DialogColor m_dialogColor = null;

	void doSelColor(int pagecolor, int flag,String title)
	{
		// One dialog is reused; flag is stored as its tag so the callback can tell onSelColor
		// which colour was picked.
		if (m_dialogColor == null)
		{

			m_dialogColor = new DialogColor(this);
			m_dialogColor
					.setOnSelectColorListener(new DialogColor.SelectColorListener()
					{

						@Override
						public void onSelectColorListener(int color)
						{
							onSelColor(color, m_dialogColor.getTag());
						}

					});
		}
		m_dialogColor.setTag(flag);

		m_dialogColor.Execute(pagecolor,title);
		
	}
	
}
