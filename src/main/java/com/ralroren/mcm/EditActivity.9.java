/*
 * An Activity that edits a user's Mcv document. It loads the last saved user mcv directory or
 * starts a new one, and pages through the pages of the current Mcv and then across the Mcv objects
 * in mcvlist. It edits image boxes and notice boxes by launching picker, camera or video
 * activities with request codes 1 to 9; onActivityResult sends each result to ReplaceImage,
 * AddImage, ReplaceNoticeImage or the video and music handlers. m_curObj, m_imgbox and m_noticebox
 * select what those handlers change, and m_HasEdit records that a change was made. InitFont fills
 * Mcv's shared font pool from font.xml, unpacking bundled fonts when that file is missing or older
 * than Global.VER_FONT.
 */
package com.ralroren.mcm;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.widget.TextView;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Mcv.McvImageBox;
import com.ralroren.mcsvr.Mcv.McvNoticeBox;
import com.ralroren.mcsvr.Mcv.McvObj;
import com.ralroren.mcsvr.Mcv.McvSrcImage;
import com.ralroren.mcsvr.Mcv.McvSrcNotice;
import com.ralroren.mcsvr.Mcv.TSrcType;
import com.ralroren.mcsvr.XmlUtils;
import com.ralroren.photo.PhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditActivity extends Activity implements IMcSvrActivity{

	/**
	 * Shows the "current/total" position inside m_imgbox; RefreshImgNo dereferences it, so it must
	 * be assigned before any image box is shown.
	 */
	TextView m_textImgNo = null;
		
	/**
	 * Object that ReplaceImage and AddImage act on; both cast it to McvImageBox.
	 */
	private McvObj m_curObj = null;
	
	boolean m_HasEdit = false;
	
	protected Mcv mcv=null;
		
	/**
	 * Handed to Mcv.setMaxtxtno before AddPic and read back afterwards, so numbering continues
	 * across successive adds.
	 */
	private int m_maxtxtno=100;
	
	/**
	 * Released and emptied by clearUserMcv; m_curMcvNo indexes it, with -1 meaning no Mcv selected
	 * yet.
	 */
	protected List<Mcv> mcvlist=new ArrayList<Mcv>();
	protected String usermcvdir="";
	private String m_selectmbdir="";
	private int m_selectmbindex=-1;
	private boolean m_IsNewPage=false;
	private int m_curMcvNo=-1;
	
	/**
	 * Counter for copied camera files; if it is 3, the next copy is named pic_4.dat inside
	 * usermcvdir.
	 */
	private int m_maximgno=0;
	private String m_lastusermcv="";
	
	private boolean m_IsNewMcv=false;
	
	/**
	 * Path the camera writes to; checkCameraImage compares picked files against it to detect
	 * camera shots.
	 */
	private String m_tmpimg="";
	private McvImageBox m_imgbox=null;
	private McvNoticeBox m_noticebox=null;
	
	private List<String> m_stylelist=new ArrayList<String>();
	private int m_mcvStyleIndex=-1;
	private String m_lastStyleDir="";
	
	private boolean m_hasSaved=false;
	
	/**
	 * Plain record for one template type: its title, directory, hide flag, button index and
	 * action.
	 */
	static class TMbType
	{
		String title;
		String dir;
		int hide=0;
		int btnindex=-1;
		int action=0;
	};
	
	int getBtnIndex(String dir)
	{
		TMbType mf=getMbType(dir);
		return mf.btnindex;
	}
	
	/**
	 * Steps run in a fixed order: switch the template type directory if it differs, select the
	 * template index (resetting the style index to 0), reload the style list only when mbdir
	 * differs from m_lastStyleDir, then refresh the Mcv info only if there are at least two styles
	 * and the style found for mbxml differs from the current one.
	 */
	void InitMbPanelByMbxml(String mbxml)
	{
		String mbdir=McFileUtils.GetFilePath(mbxml);
		McFileUtils.GetFileName(McFileUtils.GetFilePath(mbdir));
		TMbType mf=getMbType(mbdir);
		if(mf!=null)
		{
			String mbtypedir=mf.dir;
			// An empty type directory stops here, so nothing else is selected or refreshed.
			if(mbtypedir.length()==0)
				return;
			if(!this.m_selectmbdir.equals(mbtypedir))
			{
				setSelectMbdir(mbtypedir,false);
				}		
			
					
			int mbidx=getMbIndexByxml(mbxml);
			if(mbidx>=0)
			{
				if(m_selectmbindex!=mbidx)
				{
					setSelectMb(mbidx);
					m_mcvStyleIndex=0;
				}
			}
			
			if(!mbdir.equals(m_lastStyleDir))
			{
				m_lastStyleDir=mbdir;
				RefreshStyle(mbdir);
			}
			if(m_stylelist.size()>1)
			{
				int mbstyle=FindMcvStyle(mbxml);
				if(m_mcvStyleIndex!=mbstyle){
					RefreshMcvInfo();
				}
			}
		}
	}	
	
	
	/**
	 * Each Mcv is released before the list is cleared, so no entry is dropped without release().
	 */
	void clearUserMcv()
	{
		for(int i=0;i<mcvlist.size();i++)
		{
			Mcv m=mcvlist.get(i);
			m.release();
		}
		mcvlist.clear();
	}
	
	/**
	 * Date.getDay returns 0 for Sunday through 6 for Saturday.
	 */
	int getWeekNo()
	{
		Date d=new Date();
		return d.getDay();
	}
		
	/**
	 * Reopens m_lastusermcv when it is set and exists, marking it saved and not new; otherwise a
	 * new Mcv is started only if checkLedSize(1) passes.
	 */
	void initUserMcv()
	{
		if(m_lastusermcv.length()!=0&&McFileUtils.IsExists(m_lastusermcv))
		{
			m_hasSaved=true;
			m_IsNewMcv=false;
			
			usermcvdir=m_lastusermcv;
			if(McFileUtils.CheckDir(usermcvdir))
			{
				usermcvdir=McFileUtils.pather(usermcvdir);
				// The xml path is built by appending mcv.xml to the normalised directory returned
				// by pather.
				String usermcvxml=usermcvdir+"mcv.xml";
				clearUserMcv();
				Mcv.setUsermcvdir(usermcvdir);
				// The new-page flag and the -1 index are set before ShowMcv, which loads the user
				// pages.
				m_IsNewPage=true;
				m_curMcvNo=-1;
				ShowMcv(usermcvxml);
				m_HasEdit=true;
			}
						
		}else//init new mcv
		{
			
			if(this.checkLedSize(1))
			  doNewMcv();
			
		}
	}
	
	/**
	 * Pages inside the current Mcv first, then moves to the next Mcv in mcvlist. Example: with 3
	 * pages and CurPageNo 2, 2+1<3 fails, so the next Mcv is shown if one exists.
	 */
	void DoNextPage()
	{		
		if(mcv!=null&&mcv.PageList.size()>1&&mcv.CurPageNo+1<mcv.PageList.size())
		{
			mcv.ShowPage(mcv.CurPageNo+1);
			RefreshPoint();
			return;
		}		
					
		if(m_curMcvNo+1<mcvlist.size())
		{
			HidePanel();
			m_curMcvNo++;
			ShowUserPage();	
		}
	}
	
	void DoPrevPage()
	{
		if(mcv!=null&&mcv.PageList.size()>1&&mcv.CurPageNo>0)
		{
			mcv.ShowPage(mcv.CurPageNo-1);
			RefreshPoint();
			return;
		}						
		if(m_curMcvNo>0)
		{
			HidePanel();
			m_curMcvNo--;
			ShowUserPage();
			
			// After stepping back to the previous Mcv, its last page is shown, so paging backwards
			// stays continuous.
			if(mcv!=null&&mcv.PageList.size()>1)
			{
				mcv.ShowPage(mcv.PageList.size()-1);
				RefreshPoint();
			}
			
		}
		
	}
	
	/**
	 * Jumps to the first Mcv of the list, then to page 0 if the current Mcv is on a later page.
	 */
	void showFirstPage()
	{
		if(m_curMcvNo>0)
		{
			HidePanel();
			m_curMcvNo=0;
			ShowUserPage();	
		}
		
		if(mcv!=null&&mcv.PageList.size()>1&&mcv.CurPageNo>0)
		{
			mcv.ShowPage(0);
			RefreshPoint();
			return;
		}
	}
	
	void InitFont()
	{
		Mcv.setFontDir(Global.m_fontDir);
		// Runs only while the font pool is null, so fonts are registered once per pool.
		if(Mcv.getFontPool()==null)
		{
			Mcv.InitFontPool(Global.mcpath+"mb/fonts/");
			
			String infodir=Global.mcpath+"mb/fonts";
			String infofile=infodir+"/font.xml";
			if(!McFileUtils.IsExists(infofile))
			{
				InstallAssets_Font();
			}
			// Checked again after installing, because the unzip may not produce font.xml; the
			// fixed default list is used then.
			if(!McFileUtils.IsExists(infofile))
			{
			  LoadDefaultFont();
			}else
			{
				LoadFontInfo(infofile);
				// A version of 0 skips the upgrade; a nonzero version below Global.VER_FONT, such
				// as 2 against 3, reinstalls the fonts and reads the list again.
				if(m_curFontVer!=0&&m_curFontVer<Global.VER_FONT)
				{
					InstallAssets_Font();
					LoadFontInfo(infofile);
				}
				for(int i=0;i<m_fontlist.size();i++)
				{
					TFontInfo fi=m_fontlist.get(i);
					Mcv.getFontPool().RegFont(fi.name, fi.file);
				}
			}
		}
		
	}
	
	
	/**
	 * Creates a .nomedia file in Global.mcpath and then unzips fonts.zip from the assets into mb/,
	 * where InitFont expects mb/fonts/font.xml; IOExceptions are only printed.
	 */
	void InstallAssets_Font(){
		System.out.println("init font res !");
		
		String assetName = "fonts.zip";//压缩文件的名称
		
		String outputDirectory = Global.mcpath+"mb/";
		try {
			File nomedia=new File(Global.mcpath+".nomedia");
			if(!nomedia.exists())
			{
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			if(AssetsUtils.unZip(this, assetName, outputDirectory, true)){
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		   
	/**
	 * Fallback used when font.xml is absent: registers a fixed set of display names against font
	 * files.
	 */
	void LoadDefaultFont()
	{
		Mcv.getFontPool().RegFont("Acanthus Black SSi", "acanthus.ttf");
		Mcv.getFontPool().RegFont("Arial", "arial.ttf");
		
		Mcv.getFontPool().RegFont(Global.ss(R.string.zongyifanghei), "ZYFH.ttf");
		
		Mcv.getFontPool().RegFont(Global.ss(R.string.xiuliyaoyangti), "XLYYT.ttf");
		Mcv.getFontPool().RegFont(Global.ss(R.string.hanzhenguangbiao), "HGZB.ttf");

		Mcv.getFontPool().RegFont(Global.ss(R.string.qxyblsj), "LSJ.ttf");
		Mcv.getFontPool().RegFont(Global.ss(R.string.huawenxingkai), "XK.ttf");
	}
	
	/**
	 * Read from the ver attribute of the fontlist tag by LoadFontInfo.
	 */
	int m_curFontVer=0;
	public List<TFontInfo> m_fontlist=new ArrayList<TFontInfo>();
	
	/**
	 * While true, cancelling the add-picture picker (request 3) deletes m_imgbox from the current
	 * page.
	 */
	boolean m_IsInAddImgObj=false;
	
	/**
	 * Rebuilds m_fontlist from font.xml and returns false only when the file is missing or cannot
	 * be opened; parse errors still return true with the fonts read so far.
	 */
	public boolean LoadFontInfo(String xml)
	{
		m_fontlist.clear();
	
		FileInputStream in = null;		
		String tipfile = xml;		
		if (!McFileUtils.IsExists(tipfile))
			return false;

		try {
			in = new FileInputStream(tipfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (in == null)
			return false;
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		XmlUtils.setParser(parser);
		try {
			parser.setInput(in, "UTF-8"); 
			int state=0;

			int event = parser.getEventType(); //取得事件类型
			while ( event!= XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("fontlist".equals(parser.getName())) {
						// state is 1 only between the fontlist start and end tags, so font tags
						// outside it are ignored.
						state=1;
						m_curFontVer=XmlUtils.ReadInt("ver");
					} else if ("font".equals(parser.getName())&&state==1) {

						String sfile=XmlUtils.ReadString("file");
						String sfile1=Global.mcpath+"mb/fonts/"+sfile;						
						int def=XmlUtils.ReadInt("default");
						// This break leaves the switch, not the loop, so a font whose file is
						// missing and is not default=1 is skipped and parsing goes on.
						if(!McFileUtils.IsExists(sfile1)&&def!=1)
							break;
						TFontInfo item=new TFontInfo();
						item.name=XmlUtils.ReadString("name");
						item.file=sfile;
						item.def=def;
						// The icon is the font file path with a png extension; its bitmap is
						// loaded only when that file exists, otherwise icon is left empty.
						item.icon=McFileUtils.ReplFileExt(sfile1, "png");
						if(!McFileUtils.IsExists(item.icon))
							item.icon="";
						else
						  item.bmp=BmpUtils.LoadBmp(item.icon);
						m_fontlist.add(item);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("fontlist".equals(parser.getName())) 
					{
						state=0;
					}
					break;
				}
				// An IOException while advancing ends the loop, keeping only the entries read so
				// far.
				try {
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();

		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;

	}
		
	/**
	 * From API 24 a content URI from the FileProvider is used, since file URIs cannot be shared
	 * with other apps there; the camera writes to m_tmpimg and its result arrives as request 1.
	 */
	void DoCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(m_tmpimg);
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.ralroren.mcm.fileprovider", f) : Uri.fromFile(f);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 1);
		
	}
	
	/**
	 * Request 2 selects one picture to replace the current image.
	 */
	void DoChangePic()
	{
		DoSelectPic(2,false);
	}
	
	/**
	 * Request 3 selects several pictures to add to the image box.
	 */
	void DoAddPic()
	{
		DoSelectPic(3);
	}
	
	/**
	 * The current notice source decides the picker: video opens the gallery as request 5, image
	 * opens a single picture pick as request 4.
	 */
	void DoChangeNotice()
	{
		if(m_noticebox!=null)
		{
			int idx=m_noticebox.getCurSrcIndex();
			if(idx<0)
				return;
			McvSrcNotice src=(McvSrcNotice)m_noticebox.getSrcItem(idx);
			
			if(src.srctype==TSrcType.src_video)
			{
				Intent intent = new Intent(this, VideoGalleryActivity.class);
				startActivityForResult(intent, 5);
			}
			if(src.srctype==TSrcType.src_img)
			  DoSelectPic(4,false); 
		}
	}
	
	
	/**
	 * Adding a video uses request 7 and adding images uses request 6.
	 */
	void DoAddNotice(TSrcType srctype)
	{
		if(srctype==TSrcType.src_video)
		{
			Intent intent = new Intent(this, VideoGalleryActivity.class);
			startActivityForResult(intent, 7);
		}
		if(srctype==TSrcType.src_img)
		  DoSelectPic(6); 
	}
	
	void DoSelectPic(int request)
	{
		DoSelectPic(request,true);
	}
	
	/**
	 * When the image box edit mode contains "mark;", a label and path pair is passed as an extra
	 * folder for the picker.
	 */
	void DoSelectPic(int request,boolean ismult)
	{
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("ismult", ismult);	
		
		intent.putExtra("cameraPath", m_tmpimg);
		
		if(m_imgbox!=null&&m_imgbox.editmode.indexOf("mark;")>=0)
		{
			String[] cc={Global.ss(R.string.zhuanyongbiaozhi),Global.mcpath+"mb/media/mark/113_toliet.png"};
            intent.putExtra("customFolderList", cc);			
		}
		startActivityForResult(intent,request);	
	}
	
	/**
	 * A source with several sub items loses only the current one; otherwise the whole source is
	 * removed along with its files in usermcvdir.
	 */
	void DoDelNotice()
	{
		if(m_noticebox!=null)
		{
			int idx=m_noticebox.getCurSrcIndex();
			if(idx<0)
				return;
			McvSrcNotice src=(McvSrcNotice)m_noticebox.getSrcItem(idx);
			if(src.getSubCount()>1)
			{
				int sidx=m_noticebox.getCurSubSrcIndex();
				int scount=m_noticebox.getCurSubSrcCount();
				
				m_noticebox.delSubSrc(sidx);
				// Example: deleting sidx 2 of 3 wraps to item 0; deleting sidx 1 shows index 1,
				// which now holds the former third item.
				if(sidx+1>=scount)
					m_noticebox.ShowSubSrc(0);
				else
					m_noticebox.ShowSubSrc(sidx);
				mcv.Refresh();
				RefreshNoticeNo();
				return;
			}else
			{
				delNoticeSrc(src);
				m_noticebox.delSrc(idx);
				// Deleting the last source steps back one; if none remain, idx is -1 and only the
				// counter and view are refreshed.
				if(idx>=m_noticebox.getSrcCount())
					idx--;
				if(idx>=0)
				  GotoNotice(idx);
				else
				{
					RefreshNoticeNo();
				    mcv.Refresh();
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// 处理结果
		
		if(requestCode==1)
		{
			// -1 is Activity.RESULT_OK; any other code means the picker was cancelled.
			if(resultCode==-1)
			{
				ReplaceImage(m_tmpimg);
			}
			this.HidePanel();
			
		}		
		if(requestCode==2)
		{
			if(resultCode==-1)
			{
				String[] flist = intent.getStringArrayExtra("list");				
				if(flist!=null) 
				{
					// Only the first picked file replaces the image.
					ReplaceImage(flist[0]);
				}
			}
			this.HidePanel();
			
		}
		if(requestCode==3)
		{
			if(resultCode==-1)
			{
				String[] flist = intent.getStringArrayExtra("list");				
				if(flist!=null) 
				{
					for(int i=0;i<flist.length;i++)
					{
					 AddImage(flist[i]);					
					}
				}
			}else
			{
				// A cancelled add removes the image box that was created for it.
				if(m_IsInAddImgObj&&m_imgbox!=null)
				{
					mcv.GetCurPage().DelObj(m_imgbox);
		            HideSelectObj();
	                HidePnlTool();
				}
			}
			m_IsInAddImgObj=false;
			this.HidePanel();
		}
		
		if(requestCode==4)
		{
			if(resultCode==-1)
			{
				String[] imglist = intent.getStringArrayExtra("list");				
				
			  ReplaceNoticeImage(imglist,false);
				
			}else
			{
				HidePanel();
			}
		}
		
		if(requestCode==6)
		{
			if(resultCode==-1)
			{
				String[] imglist = intent.getStringArrayExtra("list");				
				
			  ReplaceNoticeImage(imglist,true);
			}
			// The video cover is refreshed whether or not images were added.
			RefreshVideoCover(2);
		}
		if(requestCode==5)
		{
			if(resultCode==-1)
			{			
				String sfile= intent.getExtras().getString("file");
				if(sfile!=null)
			      ReplaceNoticeVideo(sfile);
			}
			if(!RefreshVideoCover(2))
			  HidePanel();
		}
		
		if(requestCode==7)
		{
			if(resultCode==-1)
			{			
				String sfile= intent.getExtras().getString("file");
				if(sfile!=null)
					AddNoticeVideo(sfile);
			}else
				if(!RefreshVideoCover(2))
            	  HidePanel();			
		}
		
		if(requestCode==8)
		{
			if(resultCode==-1)
			{	
				// Music results return early when no Intent came back.
				if(intent==null)
					return;
				String sfile= intent.getExtras().getString("file");
				if(sfile!=null)
			      SetMcvMusic(sfile);
			}
		}
		
		if(requestCode==9)
		{
			if(resultCode==-1)
			{	
				if(intent==null)
					return;
				String sfile= intent.getExtras().getString("file");
				if(sfile!=null)
					AddMcvMusic(sfile);
			}
		}
	}
	
	/**
	 * Only the camera temp file is copied: into its existing path if that is already under
	 * usermcvdir, otherwise into a new pic_N.dat. Files from other pickers are returned unchanged
	 * and used where they are.
	 */
	String checkCameraImage(String sfile,String imgfile)
	{
		if(imgfile.equals(m_tmpimg))
		{
			
			if(!sfile.startsWith(usermcvdir))
			{
				m_maximgno++;				
				sfile=usermcvdir+String.format("pic_%d.dat", m_maximgno);
			}
			McFileUtils.copyFile(imgfile, sfile);
		}else
			sfile=imgfile;		
		
		return sfile;
	}
	
	/**
	 * With isAdd, the pictures are appended to the current image source, or to a new image source
	 * if the current one is missing or not an image; without it, imglist[0] replaces the current
	 * sub item. Returns true when something changed.
	 */
	boolean ReplaceNoticeImage(String[] imglist,boolean isAdd)
	{
		boolean result=false;
		if(m_noticebox!=null&&imglist!=null)
		{
			McvNoticeBox noticebox=m_noticebox;
			McvSrcNotice src=null;
			int idx=-1;
			if(isAdd)
			{
				src=(McvSrcNotice)noticebox.getSrcItem(noticebox.getCurSrcIndex());
				if(src==null||src.srctype!=TSrcType.src_img)
				{
					src=noticebox.addSrc(TSrcType.src_img);
					// addSrc appends, so the new source sits at the last index.
					idx=noticebox.getSrcCount()-1;
				}else
				{
					idx=noticebox.getCurSrcIndex();
				}
			}else
			{
			  idx=noticebox.getCurSrcIndex();				
			  src=(McvSrcNotice)noticebox.getSrcItem(idx);
			}			
			if(src!=null)
			{
				m_HasEdit=true;
				if(!isAdd)
				{
					int sidx=m_noticebox.getCurSubSrcIndex();
					McvSrcImage src1=(McvSrcImage)src.getSubItem(sidx);
					if(src1!=null)
					{
						String sfile=imglist[0];
						src1.setSrcFile(sfile);
						// The box's piclist entry at the same index is updated too, keeping it in
						// step with the source.
						m_noticebox.piclist.get(sidx).setSrcFile(sfile);
						m_noticebox.ShowSubSrc(sidx);
						mcv.Refresh();
						result=true;
					}
				}else
				{
					if(isAdd)
					{
						for(int i=0;i<imglist.length;i++)
						{
							String sfile="";
							String imgfile=imglist[i];
							sfile=checkCameraImage(sfile,imgfile);
							McvSrcImage src1=src.newSrcImage();
							src1.setSrcFile(sfile);
							
							src.imglist.add(src1);								
						}
						// imgcount is kept equal to the list size after appending.
						src.imgcount=src.imglist.size();
					}
					noticebox.Clear();
					if(isAdd)
					{
					  noticebox.ShowNotice(idx);
					  // The last sub item, the newest picture added, is shown.
					  noticebox.ShowSubSrc(src.getSubCount()-1);
					  RefreshNoticeNo();
					}else
						noticebox.Refresh();
					mcv.Refresh();
					result=true;
				}
			}
		}
		return result;
	}
	
	
	
	/**
	 * Passes the current source's file name to checkCameraImage, so a camera shot overwrites a
	 * file already in usermcvdir. Scale type follows the edit mode: mark gives 0, crop gives 2
	 * (with a notice when resize is also set), any other mode gives 1.
	 */
	boolean ReplaceImage(String imgfile)
	{
		boolean result=false;
		if(imgfile!=null&&McFileUtils.IsExists(imgfile))
		{
			if(m_curObj!=null)
			{
				McvImageBox imgbox=(McvImageBox)m_curObj;
				int idx=imgbox.getCurSrcIndex();
				if(idx>=0)
				{
					McvSrcImage src=(McvSrcImage)imgbox.getSrcItem(idx);
					if(src!=null)
					{
						m_HasEdit=true;
						String sfile=src.getSrcFile();
						
						sfile=checkCameraImage(sfile,imgfile);
						
						src.setSrcFile(sfile);
						
						imgbox.clearMove();
						if(imgbox.editmode.indexOf("mark;")>=0)
							imgbox.setScaletype(0);
						else if(imgbox.editmode.indexOf("crop;")>=0)
						{
							imgbox.setScaletype(2);
							if(imgbox.editmode.indexOf("resize")>=0)
							{
								this.showMsgBox(Global.ss(R.string.szsfdztdtp));
							}
						}
						else
						  imgbox.setScaletype(1);
						imgbox.Refresh();
						result=true;
					}				
				}
			}
		}
		return result;
	}
	
	
	
	boolean AddImage(String imgfile)
	{
		boolean result=false;
		if(imgfile!=null&&McFileUtils.IsExists(imgfile))
		{
			if(m_curObj!=null)
			{
				McvImageBox imgbox=(McvImageBox)m_curObj;
				// Playback is paused before the box is changed.
				if(mcv!=null)
					mcv.Pause();
				String sfile="";
				sfile=checkCameraImage(sfile,imgfile);
				
				Mcv.setMaxtxtno(this.m_maxtxtno);
				imgbox.AddPic(sfile);
				// The new picture is the last source, so it is shown straight away.
				this.GotoImg(imgbox.getSrcCount()-1);
				m_maxtxtno=Mcv.getMaxtxtno();
				m_HasEdit=true;
				mcv.Refresh();
				result=true;
			}
		}
		return result;
	}
		
	/**
	 * After a delete, the same index (now the next picture) is shown, otherwise the previous one;
	 * with no pictures left, only the view and counter refresh.
	 */
	void DoDelPic()
	{
		if(m_imgbox!=null)
		{
			m_imgbox.getSrcCount();
		
			int idx=m_imgbox.getCurSrcIndex();
			if(idx>=0)
			{
				m_imgbox.DelPic(idx);
				if(idx<m_imgbox.getSrcCount())
					this.GotoImg(idx);
				else
				{
					if(m_imgbox.getSrcCount()>0)
					{
						if(idx>=1)
						   GotoImg(idx-1);
					}else
					{
						mcv.Refresh();
						RefreshImgNo();
					}					
				}
			}
			
		}
	}
	
	void DoPrevImg()
	{
		if(m_imgbox!=null)
		{
			int idx=m_imgbox.getCurSrcIndex();
			if(idx>0)
				GotoImg(idx-1);	
		}
	}
	
	void DoNextImg()
	{
		if(m_imgbox!=null)
		{
			int idx=m_imgbox.getCurSrcIndex();
			if(idx+1<m_imgbox.getSrcCount())
				GotoImg(idx+1);	
			
		}
	}
	
	/**
	 * Example: index 1 of 4 sources displays "2/4".
	 */
	void RefreshImgNo()
	{
		if(m_imgbox!=null)
		{
			String s1 = String.format("%d/%d", m_imgbox.getCurSrcIndex()+1,m_imgbox.getSrcCount());
			m_textImgNo.setText(s1);
		}
	}
	
	void GotoImg(int idx)
	{
		if(m_imgbox!=null)
		{
			// The view and counter refresh only when StartImage accepts the index.
			if(m_imgbox.StartImage(idx))
			{
			
				if(mcv!=null)
				{
					mcv.Refresh();
					RefreshImgNo();
				}
			}
		}
	}
	
	/**
	 * Deletes picture files that lie under usermcvdir, then empties the list and sets imgcount to
	 * 0; files outside that directory are left alone.
	 */
	void delNoticeSrc(McvSrcNotice src)
	{
		if(src.imglist!=null&&src.imglist.size()>0)
		{
			for(int i=0;i<src.imglist.size();i++)
			{
				McvSrcImage src1=src.imglist.get(i);
				String sfile=src1.getSrcFile();
				// files in the user mcv dir are full paths, not private app file names
				if(sfile.startsWith(usermcvdir))
					new File(sfile).delete();
			}
			src.imglist.clear();
			src.imgcount=0;
		}
	}
	
	
}
