package com.ralroren.mcsvr;
import android.graphics.Rect;
import android.util.Xml;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import android.view.View;
import android.widget.AbsoluteLayout;
import java.io.OutputStream;
import org.xmlpull.v1.XmlSerializer;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.ImageView;
import com.hisilicon.android.mediaplayer.HiMediaPlayer;
import java.util.Date;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import java.io.FileOutputStream;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import java.util.HashMap;
import android.graphics.RectF;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.webkit.WebView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import java.io.File;
import android.view.animation.TranslateAnimation;
import android.view.Gravity;
import com.ralroren.mcsvr.TextAni.AniMode;
import java.text.ParseException;
import android.graphics.Matrix;
import android.app.ActivityManager;
import android.widget.MediaController;

public class Mcv
{
	public static String m_lang = "";
	protected static TPlayParam m_params = new TPlayParam();
	public int id = 0;
	public String Name = null;
	public int version = 100;
	public int ScreenWidth = 0, ScreenHeight = 0; //视屏宽度和高度
	public List<McvPage> PageList = new ArrayList<McvPage>();
	//播放时段，没有则为0
	public McvTime ts = new McvTime();
	public int timeMode = 0;
	public String copystyle = "";
	public String rem = "";

	public enum McvDateType
	{
		dtNull,
		dtEveryday,
		dtWeek15,
		dtWeek6,
		dtWeek7,
		dtWeek1,
		dtWeek2,
		dtWeek3,
		dtWeek4,
		dtWeek5,
		dtDate,
		dtDateRange,
		dtTimeRange
	}

	class McvSrcSound extends McvSrc
	{
		String file = "";

		McvSrcSound()
		{
			super();
		}

		@Override
		public String getSrcFile()
		{
			return file;
		}

		@Override
		public void setSrcFile(String file)
		{
			this.file = file;
		}

		@Override
		public TSrcType getSrcType()
		{
			return TSrcType.src_sound;
		}
	}

	class McvCameraBox extends McvObj
	{
		public int id = 0;
		public String Name = null;

		McvCameraBox()
		{
			super();
		}

		@Override
		public void Start(long l)
		{
			MyCameraView view = (MyCameraView) this.view;
			if (view != null)
				view.startPreview();
		}

		@Override
		public void Stop()
		{
			MyCameraView view = (MyCameraView) this.view;
			if (view != null)
				view.stopPreview();
		}

		@Override
		public void Update() {}
	}

	public enum TSrcType
	{
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound
	}

	public class McvSrcImage extends McvSrc
	{
		String file;
		McvTime ts = new McvTime();

		public McvSrcImage()
		{
			super();
		}

		@Override
		public String getSrcFile()
		{
			return file;
		}

		@Override
		public void setSrcFile(String file)
		{
			this.file = file;
		}

		@Override
		public TSrcType getSrcType()
		{
			return TSrcType.src_img;
		}

		@Override
		public boolean CopyFrom(McvSrc src, int i)
		{
			file = ((McvSrcImage) src).file;
			return true;
		}
	}

	public enum FE
	{
		feNull,
		feLunKuo,
		feShadow,
		feLight,
		fe3D,
		feFadeY,
		feFadeX,
		feEmpty,
		feFadeY_LunKuo,
		feFadeY_3D,
		feGold,
		feFillImg
	}
	
	public class McvSrcVideo extends McvSrc
	{
		public String file = null;
		public float volume = 1.0f;
		public TVideoState openstate = TVideoState.videoNull;
		public String file2 = null;
		
		//视频原始大小
		public int		videowidth		= 0;
		public int		videoheight 	= 0;
		
		public long		lastopentime	= 0;
		public int		testfailcount	= 0;
		
		public boolean	isOpening 		= false;
		
		public McvTime	ts		= new McvTime();
		
		public McvSrcVideo()
		{
			
		}
		
		@Override
		public String getSrcFile()
		{
			return file;
		}
		
		@Override
		public void setSrcFile(String file)
		{
			this.file = file;
		}
		
		@Override
		public TSrcType getSrcType()
		{
			return TSrcType.src_video;
		}
	}

	enum tps
	{
		Null,
		Playing,
		Stop,
		Error
	}

	public class McvGroup
	{
		public int id = 0;
		public TGroupType type = TGroupType.gpDefault;
		public McvObj head = null;
		public int tag = 0;
		public int syncIndex = -1;
		public int column = 0;
		public List<McvObj> objlist = new ArrayList<>();
		public TPopAniType popani = TPopAniType.popNull;
		public float popAlpha = 1.0f;
		public long popBeginTick = 0L;
		public int popTimeOut = 2000;

		public McvTextBox getTextBox(int i)
		{
			if (i >= 0 && i < objlist.size())
				return (McvTextBox) objlist.get(i);
			return null;
		}
	}

	public enum TGroupType
	{
		gpDefault,
		gpSync,
		gpWord,
		gpSame,
		gpGrid
	}

	public enum TPlayTimeMode
	{
		pmNormal,
		pmTimeLen,
		pmGlobal,
		pmPopup
	}

	public static Mcv LoadMcvFromXml(InputStream xmlFile, Mcv mcv) throws Exception
	{
		XmlPullParser xmlParser = Xml.newPullParser();
		XmlUtils.setParser(xmlParser);
		McvPage page =null;
		McvObj lastObj = null;
		McvTextBox TxtBox =null;
		String _objtype = null;
		McvImageBox ImgBox = null;
		McvNoticeBox NoticeBox =null;
		FrameAni ani =null;
		McvCameraBox CameraBox =null;
		McvVideoBox VideoBox =null;
		McvClockBox clock =null;
		McvSoundBox sound =null;
		McvTvBox tv =null;
		McvGroup group =null;
		McvGrid grid =null;

		xmlParser.setInput(xmlFile,"UTF-8");
		boolean over = false;
		int event = xmlParser.getEventType();
		Mcv mcvtxt =null;
		String mcvLang = Mcv.m_lang.length()>0 ? "rem_"+Mcv.m_lang : "";
		while (event != XmlPullParser.END_DOCUMENT)
		{
			switch (event)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagname =xmlParser.getName();
					if ("mcv".equals(tagname)) {
						mcvtxt = new Mcv();
						if (mcv==null)
							mcv = mcvtxt;
						mcvtxt.PageList = new ArrayList<McvPage>();
						mcvtxt.Name= XmlUtils.ReadString("name");
						mcvtxt.version = XmlUtils.ReadInt("version");
						mcvtxt.ScreenWidth = XmlUtils.ReadInt("screenwidth");
						mcvtxt.ScreenHeight = XmlUtils.ReadInt("screenheight");
						mcvtxt.timeMode = XmlUtils.ReadInt("timemode");
						mcvtxt.ts.begintick = XmlUtils.ReadInt("timebegin");
						mcvtxt.ts.timelen = XmlUtils.ReadInt("timelen");
						mcvtxt.rem = XmlUtils.ReadString("rem");
						if (mcvLang.length()>0)
						{
							String mcvRem = XmlUtils.ReadString(mcvLang);
							if (mcvRem.length()>0)
								mcvtxt.rem = mcvRem;
						}
						mcvtxt.copystyle = XmlUtils.ReadString("copystyle");
					}
					else if ("page".equals(tagname) && mcvtxt!=null) {
						//添加页面
						page =mcv.new McvPage();
						page.id = XmlUtils.ReadInt("id");
						page.Name = XmlUtils.ReadString("name");
						int playTimeMode = XmlUtils.ReadInt("playtimeMode");
						if (playTimeMode >= 0 && playTimeMode < TPlayTimeMode.values().length)
							page.PlayTimeMode = TPlayTimeMode.values()[playTimeMode];
						page.backcolor = XmlUtils.ReadColor("backcolor");
						page.playtime = XmlUtils.ReadFloat("playtime");
						page.playcount = XmlUtils.ReadInt("playcount");
						page.IsHideGlobal = XmlUtils.ReadInt("IsHideGlobal")!=0;
						page.timerMcv = XmlUtils.ReadString("timemcv");
						page.transparent = XmlUtils.ReadInt("transparent")!=0;
						page.ts.timebegin = XmlUtils.ReadInt("timebegin");
						page.ts.timelen = XmlUtils.ReadInt("timelen");
						page.ts.playstate = tps.Null;
						page.editmode = XmlUtils.ReadString("editmode");
						page.borderType = XmlUtils.ReadInt("borderType");
						page.borderAni = XmlUtils.ReadString("borderAni");
						page.borderImg = XmlUtils.ReadString("borderImg");
						page.borderDuration = XmlUtils.ReadInt("borderDuration");
						page.borderWidth = XmlUtils.ReadInt("borderWidth");
						page.borderMoveSpeed = XmlUtils.ReadInt("borderMoveSpeed");
						page.borderRepeatCount = XmlUtils.ReadInt("borderRepeatCount", 8);
						page.borderBlendmode = XmlUtils.ReadInt("borderBlendmode");
						page.frommcv = mcv.getMcvXml();
						page.PageWidth = mcvtxt.ScreenWidth;
						page.PageHeight = mcvtxt.ScreenHeight;
						page.frommb = XmlUtils.ReadString("frommb");
						page.frommbstyle = XmlUtils.ReadInt("frommbstyle");
						page.frommb_copystyle = XmlUtils.ReadString("frommb_copystyle");
						if (page.timelist==null)
							page.timelist = new ArrayList<>();
					} else if ("obj".equals(tagname) && page != null) {
						//添加页面对象
						_objtype = XmlUtils.ReadString("objtype");
						if ("McVideoBox".equals(_objtype))
						{
							VideoBox = mcv.new McvVideoBox();
							VideoBox.objtype=_objtype;
							LoadObjDefault(VideoBox);
							VideoBox.playtime = XmlUtils.ReadFloat("playtime");
							VideoBox.playcount = XmlUtils.ReadInt("playcount");
							if (VideoBox.videolist == null)
								VideoBox.videolist = new ArrayList<>();
						}
						else if ("McTextBox".equals(_objtype) || "McInfoBox".equals(_objtype))
						{//文本信息框
							TxtBox = mcv.new McvTextBox();
							TxtBox.objtype=_objtype;
							LoadObjDefault(TxtBox);
							TxtBox.playtime = XmlUtils.ReadFloat("playtime");
							TxtBox.fontname = XmlUtils.ReadString("fontname");
							TxtBox.fontvertical = false;
							if (TxtBox.fontname.length()>0 && TxtBox.fontname.charAt(0)=='@')
							{
								TxtBox.fontname = TxtBox.fontname.substring(1,TxtBox.fontname.length()); //竖排由@区分
								TxtBox.fontvertical = true;
							}
							TxtBox.fontfile = XmlUtils.ReadString("fontfile");
							TxtBox.fontsize = XmlUtils.ReadFloat("fontsize");
							TxtBox.fontcolor = XmlUtils.ReadColor("fontcolor");
							TxtBox.backcolor = XmlUtils.ReadColor("backcolor");
							TxtBox.backmode = XmlUtils.ReadInt("backmode");
							TxtBox.isTxtPageUp = XmlUtils.ReadInt("isTxtPageUp");
							int animode = XmlUtils.ReadInt("animodeId",-1); //动画效果
							if (animode>=0){
								TxtBox.animode = TextAni.getAniModeById(animode);
							}else
							{
								String ts=XmlUtils.ReadString("animode");
								if (TxtBox.isTxtPageUp==0 && (ts.endsWith("逐页显示") || TxtBox.editmode.indexOf("multline")>=0))
									TxtBox.isTxtPageUp = 1; //逐页显示
								TxtBox.animode = TextAni.getAniModeByNameCN(ts);
							}
							TxtBox.animode0 = TxtBox.animode;
							TxtBox.drawmode = XmlUtils.ReadInt("drawmode");
							TxtBox.speedLevel = XmlUtils.ReadInt("speedlevel",2); //动画速度
							TxtBox.alignx = XmlUtils.ReadInt("alignx");
							TxtBox.aligny = XmlUtils.ReadInt("aligny");
							TxtBox.wrap = XmlUtils.ReadInt("wrap");
							TxtBox.infotype = XmlUtils.ReadString("infotype");
							TxtBox.infomask = XmlUtils.ReadString("infomask");
							TxtBox.infopara1 = XmlUtils.ReadString("infopara1");
							TxtBox.infopara2 = XmlUtils.ReadString("infopara2");
							TxtBox.infopara3 = XmlUtils.ReadString("infopara3");
							TxtBox.bindImageBox = XmlUtils.ReadString("bindImageBox");
							TxtBox.bindImageAni = XmlUtils.ReadString("bindImageAni");
							TxtBox.angle = XmlUtils.ReadFloat("angle");
							TxtBox.scaleX = XmlUtils.ReadFloat("scalex");
							TxtBox.italic = XmlUtils.ReadInt("italic")==1;
							TxtBox.padleft = XmlUtils.ReadInt("padleft");
							TxtBox.backimg = XmlUtils.ReadString("backimg");
							if (TxtBox.angle == 90){ //旋转90度时，显示区域宽高互换
								int cx = TxtBox.left+TxtBox.width/2-TxtBox.height/2,
									cy = TxtBox.top+TxtBox.height/2-TxtBox.width/2;
								TxtBox.clientRect = new Rect(cx, cy, TxtBox.height + cx, TxtBox.width + cy);
							}
							TxtBox.textmask = XmlUtils.ReadInt("textmask");
							TxtBox.blendmode = XmlUtils.ReadInt("blendmode");
							int effectNO = XmlUtils.ReadInt("fonteffect");
							if (effectNO >= 0 && effectNO < FE.values().length)
								TxtBox.fontEffect = FE.values()[effectNO];
							TxtBox.fepara1 = TxtBox.IsColorPara(1) ? XmlUtils.ReadColor("fepara1") : XmlUtils.ReadInt("fepara1");
							TxtBox.fepara2 = TxtBox.IsColorPara(2) ? XmlUtils.ReadColor("fepara2") : XmlUtils.ReadInt("fepara2");
							TxtBox.fepara3 = TxtBox.IsColorPara(3) ? XmlUtils.ReadColor("fepara3") : XmlUtils.ReadInt("fepara3");
							TxtBox.fepara4 = TxtBox.IsColorPara(4) ? XmlUtils.ReadColor("fepara4") : XmlUtils.ReadInt("fepara4");
							TxtBox.fepara5 = TxtBox.IsColorPara(5) ? XmlUtils.ReadColor("fepara5") : XmlUtils.ReadInt("fepara5");
							if (TxtBox.txtlist==null)
								TxtBox.txtlist = new ArrayList<>();

							TxtBox.numcolor = XmlUtils.ReadColor("numcolor");
							TxtBox.numsize = XmlUtils.ReadFloat("numsize");
							TxtBox.tiptag = XmlUtils.ReadString("tiptag");
							TxtBox.tipword = XmlUtils.ReadString("tipword");
							TxtBox.charimg = XmlUtils.ReadString("charimg");
							TxtBox.antialias = XmlUtils.ReadInt("antialias",1);
							TxtBox.txtimg1 = XmlUtils.ReadString("txtimg1");
							TxtBox.txtimg2 = XmlUtils.ReadString("txtimg2");
						}
						else if ("McImageBox".equals(_objtype))
						{ //图片框
							ImgBox = mcv.new McvImageBox();
							ImgBox.objtype=_objtype;
							LoadObjDefault(ImgBox);
							ImgBox.playtime = XmlUtils.ReadFloat("playtime");
							int animode = XmlUtils.ReadInt("animodeId",-1);
							if (animode>=0)
								ImgBox.animode = ImageAni.getAniModeById(animode);
							else {
								String zhname =XmlUtils.ReadString("animode");
								ImgBox.animode = ImageAni.getAniModeByNameCN(zhname);
							}
							ImgBox.fadetime = XmlUtils.ReadFloat("fadetime", 0.5f);
							ImgBox.scaletype = XmlUtils.ReadInt("scaletype");
							ImgBox.speedLevel = XmlUtils.ReadInt("speedLevel");
							ImgBox.blendmode = XmlUtils.ReadInt("blendmode");
							ImgBox.imgborder = XmlUtils.ReadString("imgborder");
							ImgBox.imgmask = XmlUtils.ReadString("imgmask");
							ImgBox.alpha = XmlUtils.ReadInt("alpha", 255);
							ImgBox.angle = XmlUtils.ReadFloat("angle");
							ImgBox.repeatMode = XmlUtils.ReadInt("repeatMode");
							ImgBox.repeatPlayCount = XmlUtils.ReadInt("repeatPlayCount", 1);
							ImgBox.repeatDelayTime = XmlUtils.ReadInt("repeatDelayTime");
							ImgBox.repeatInvisible = XmlUtils.ReadInt("repeatInvisible") == 1;
							ImgBox.m_srcdx = XmlUtils.ReadFloat("srcdx");
							ImgBox.m_srcdy = XmlUtils.ReadFloat("srcdy");
							ImgBox.m_srcscale = XmlUtils.ReadFloat("srcscale",1);
							ImgBox.packcount = XmlUtils.ReadInt("packcount");
							if (ImgBox.piclist == null)
								ImgBox.piclist = new ArrayList<>();
						} else if ("McNoticeBox".equals(_objtype))
						{//公告框
							NoticeBox = mcv.new McvNoticeBox();
							lastObj = NoticeBox;
							lastObj.objtype=_objtype;
							LoadObjDefault(lastObj);
							NoticeBox.playtime = XmlUtils.ReadFloat("playtime");
							NoticeBox.movespeed = XmlUtils.ReadFloat("movespeed", 1.0f);
							if (NoticeBox.noticelist == null)
								NoticeBox.noticelist = new ArrayList<>();
							if (NoticeBox.piclist == null)
								NoticeBox.piclist = new ArrayList<>();
						} else if ("McCameraBox".equals(_objtype))
						{ //视频捕获框
							CameraBox =mcv. new McvCameraBox();
							CameraBox.objtype=_objtype;
							LoadObjDefault(CameraBox);
						} else if ("McSoundBox".equals(_objtype))
						{//音乐盒子
							sound = mcv.new McvSoundBox();
							sound.objtype=_objtype;
							sound.Name = XmlUtils.ReadString("name");
							((McvObj)sound).Name = sound.Name;
							sound.volume = XmlUtils.ReadFloat("volume",1);
							sound.playmode = XmlUtils.ReadInt("playmode",0);
							if (sound.soundlist == null)
								sound.soundlist = new ArrayList<>();
						} else if ("McTvBox".equals(_objtype))
						{//电视节目
							tv = mcv.new McvTvBox();
							tv.objtype=_objtype;
							LoadObjDefault(tv);
							tv.playmode = XmlUtils.ReadInt("playmode");
							tv.source = XmlUtils.ReadString("source");
							if (tv.srclist == null)
								tv.srclist = new ArrayList<>();
						} else if ("McClockBox".equals(_objtype))
						{//时钟
							clock = mcv.new McvClockBox();
							clock.objtype=_objtype;
							LoadObjDefault(clock);
							clock.drawtype = XmlUtils.ReadInt("drawtype");
							clock.scaletype = XmlUtils.ReadInt("scaletype");
							clock.imgback = XmlUtils.ReadString("imgback");
							clock.curcolor = XmlUtils.ReadColor("curcolor");
							clock.seccolor = XmlUtils.ReadColor("seccolor");
							clock.imghour = XmlUtils.ReadString("imghour");
							clock.imgmin = XmlUtils.ReadString("imgmin");
							clock.imgsec = XmlUtils.ReadString("imgsec");
							clock.backx0 = XmlUtils.ReadFloat("backx0");
							clock.backy0 = XmlUtils.ReadFloat("backy0");
							clock.secx0 = XmlUtils.ReadFloat("secx0");
							clock.secy0 = XmlUtils.ReadFloat("secy0");
							clock.hourx0 = XmlUtils.ReadFloat("hourx0");
							clock.houry0 = XmlUtils.ReadFloat("houry0");
							clock.minx0 = XmlUtils.ReadFloat("minx0");
							clock.miny0 = XmlUtils.ReadFloat("miny0");
						}
					} else if ("frameani".equals(tagname)){
						ani = new FrameAni();
						ani.setStarttime(XmlUtils.ReadInt("starttime"));
						ani.setRepeat(XmlUtils.ReadInt("repeat") == 1);
						ani.setAniPos(XmlUtils.ReadInt("ani_pos"));
						ani.setAniRot(XmlUtils.ReadInt("ani_rot") == 1);
						ani.setAniScale(XmlUtils.ReadInt("ani_scale") == 1);
					} else if ("frame".equals(tagname) && ani!=null)
					{//添加动画帧
						McvImageFrame af = new McvImageFrame();
						af.tick = XmlUtils.ReadInt("tick");
						af.left = XmlUtils.ReadInt("left");
						af.top = XmlUtils.ReadInt("top");
						af.width = XmlUtils.ReadInt("width");
						af.height = XmlUtils.ReadInt("height");
						af.angle = XmlUtils.ReadFloat("angle");
						af.imgfile = XmlUtils.ReadString("imgfile");
						af.x = XmlUtils.ReadFloat("x");
						af.y = XmlUtils.ReadFloat("y");
						af.scalex = XmlUtils.ReadFloat("scalex",1);
						af.scaley = XmlUtils.ReadFloat("scaley",1);
						ani.addFrame(af);
					} else if ("src".equals(tagname))
					{//添加素材
						if (VideoBox != null)
						{
							McvSrcVideo s = mcv.new McvSrcVideo();
							s.file= XmlUtils.ReadString("file");
							s.file2 = XmlUtils.ReadString("file2");
							s.volume= XmlUtils.ReadFloat("volume");
							s.videowidth= XmlUtils.ReadInt("videoWidth");
							s.videoheight= XmlUtils.ReadInt("videoHeight");
							s.ts.timebegin= XmlUtils.ReadInt("timebegin");
							s.ts.timelen= XmlUtils.ReadInt("timelen");
							VideoBox.videolist.add(s);
						} else if (TxtBox != null)
						{
							McvSrcText s = mcv.new McvSrcText();
							s.zoom = XmlUtils.ReadFloat("zoom",1.0f);
							s.txt = XmlUtils.ReadString("txt");
							s.img= XmlUtils.ReadString("dat");
							s.timeTag = XmlUtils.ReadString("timetag");
							TxtBox.txtlist.add(s);
						} else if (ImgBox != null && ImgBox.packcount==0)
						{
							McvSrcImage s = mcv.new McvSrcImage();
							s.file= XmlUtils.ReadString("file");
							s.zoom = XmlUtils.ReadFloat("zoom",1.0f);
							s.ts.timebegin= XmlUtils.ReadInt("timebegin");
							s.ts.timelen= XmlUtils.ReadInt("timelen");
							if (s.file.endsWith(".png"))
								ImgBox.IsTransparent = true;
							ImgBox.piclist.add(s);
							if (ImgBox.piclist.size() >=2 && ImgBox.editmode.indexOf("list,") < 0) //自动改为逐个显示
								ImgBox.editmode = ImgBox.editmode + "list,";
						} else if (sound != null)
						{
							McvSrcSound s = mcv.new McvSrcSound();
							s.file = xmlParser.getAttributeValue(null,"file");
							sound.soundlist.add(s);
						} else if (tv != null)
						{
							McvSrcTv s = mcv.new McvSrcTv();
							String txtTm = xmlParser.getAttributeValue(null,"datetype1");
							if (txtTm!=null)
							{
								int dateType1 = Integer.parseInt(txtTm);
								if (dateType1 >= 0 && dateType1 < McvDateType.values().length)
								{
									s.datetype1 = McvDateType.values()[dateType1];
									s.isUseDateType1 = true;
								}
							}
							s.datetype = xmlParser.getAttributeValue(null,"datetype");
							s.begindate = xmlParser.getAttributeValue(null,"begindate");
							s.begintime = xmlParser.getAttributeValue(null,"begintime");
							s.endtime = xmlParser.getAttributeValue(null,"endtime");
							s.enddate = xmlParser.getAttributeValue(null,"enddate");
							s.tag = XmlUtils.ReadInt("tag");
							tv.srclist.add(s);
						} else if (lastObj != null) { //公告
							McvSrcNotice s = mcv.new McvSrcNotice();
							s.file = xmlParser.getAttributeValue(null,"file");
							s.zoom = XmlUtils.ReadFloat("zoom",1.0f);
							s.fmt = xmlParser.getAttributeValue(null,"fmt");
							s.imgcount = XmlUtils.ReadInt("count");
							int animode = XmlUtils.ReadInt("animodeId",-1);
							if (animode>=0)
								s.animode = ImageAni.getAniModeById(animode);
							else {
								String zhname =XmlUtils.ReadString("animode");
								s.animode = ImageAni.getAniModeByNameCN(zhname);
							}
							s.playtime = XmlUtils.ReadFloat("playtime", 10);
							s.backcolor = XmlUtils.ReadColor("backcolor");
							s.backmode = XmlUtils.ReadInt("backmode");
							int srcType = XmlUtils.ReadInt("srctype");
							if (srcType >= 0 && srcType < TSrcType.values().length)
								s.srctype = TSrcType.values()[srcType];
							s.speedLevel = XmlUtils.ReadInt("speedLevel");
							s.file2 = xmlParser.getAttributeValue(null,"file2");
							s.volume = XmlUtils.ReadFloat("volume");
							s.type2 = XmlUtils.ReadInt("type2");
							s.ts.timebegin = XmlUtils.ReadInt("timebegin");
							s.ts.timelen = XmlUtils.ReadInt("timelen");
							s.packcount = XmlUtils.ReadInt("packcount");
							s.srcw = XmlUtils.ReadInt("srcw");
							s.srch = XmlUtils.ReadInt("srch");
							if (s.srctype == TSrcType.src_img)
							{ //读取所有图片，遇到其它标签或</src>结束
								s.imglist = new ArrayList<>();
								String paramName = (s.packcount > 0 ? "pack" : "img");
								while (true)
								{
									int evt = xmlParser.next();
									if (evt == XmlPullParser.START_TAG)
									{
										if (paramName.equals(xmlParser.getName()))
										{
											McvSrcImage sr = mcv.new McvSrcImage();
											sr.file = xmlParser.getAttributeValue(null,"file");
											sr.ts.timebegin = XmlUtils.ReadInt("timebegin");
											sr.ts.timelen = XmlUtils.ReadInt("timelen");
											s.imglist.add(sr);
											continue;
										}
									}
									else if (evt != XmlPullParser.END_TAG || !"src".equals(xmlParser.getName()))
										continue;
									s.imgcount = s.imglist.size();
									break;
								}
							}
							NoticeBox.noticelist.add(s);
						}
					} else if ("pack".equals(tagname))
					{
						if (ImgBox != null && ImgBox.packcount > 0)
						{
							McvSrcImage s = mcv.new McvSrcImage();
							s.file = XmlUtils.ReadString("file");
							s.zoom = XmlUtils.ReadFloat("zoom",1.0f);
							s.ts.timebegin = XmlUtils.ReadInt("timebegin");
							s.ts.timelen = XmlUtils.ReadInt("timelen");
							if (s.file.endsWith(".png"))
								ImgBox.IsTransparent = true;
							ImgBox.piclist.add(s);
							if (ImgBox.piclist.size() >1 && ImgBox.editmode.indexOf("list,") < 0) //自动改为逐个显示
								ImgBox.editmode = ImgBox.editmode + "list,";
						}
					}else if ("time".equals(tagname))
					{ //页面附加时段
						if (page != null)
						{
							McvSrcTv t = mcv.new McvSrcTv();
							String txtTm = xmlParser.getAttributeValue(null,"datetype1");
							if (txtTm!=null)
							{
								int dateType1 = Integer.parseInt(txtTm);
								if (dateType1 >= 0 && dateType1 < McvDateType.values().length)
								{
									t.datetype1 = McvDateType.values()[dateType1];
									t.isUseDateType1 = true;
								}
							}
							t.datetype = xmlParser.getAttributeValue(null,"datetype");
							t.begindate = xmlParser.getAttributeValue(null,"begindate");
							t.enddate = XmlUtils.ReadString("enddate");
							t.begintime = xmlParser.getAttributeValue(null,"begintime");
							t.endtime = xmlParser.getAttributeValue(null,"endtime");
							t.tag = XmlUtils.ReadInt("tag");
							page.timelist.add(t);
						}
					} else if ("group".equals(tagname)) {
						if (page!=null)
						{
							if (page.grouplist == null)
								page.grouplist = new ArrayList<>();
							group = mcv.new McvGroup();
							group.id = XmlUtils.ReadInt("id");
							int groupType = XmlUtils.ReadInt("type");
							if (groupType >= 0 && groupType < TGroupType.values().length)
								group.type = TGroupType.values()[groupType];
							group.tag = XmlUtils.ReadInt("tag");
							group.column = XmlUtils.ReadInt("column");
							page.grouplist.add(group);
						}
					}else if ("item".equals(tagname))
					{
						if (group!=null && page!=null)
						{
							McvObj obj = page.FindObjByName(XmlUtils.ReadString("obj"));
							if (obj!=null)
							{
								if (group.head==null)
									group.head = obj; //为首个框
								group.objlist.add(obj);
								obj.group = group;
							}
						}
					} else if ("grid".equals(tagname)) {
						if (page != null)
						{
							if (page.gridlist==null)
								page.gridlist = new ArrayList<>();
							grid = mcv.new McvGrid();
							grid.id = XmlUtils.ReadInt("id");
							grid.column = XmlUtils.ReadInt("column");
							grid.rowcount = XmlUtils.ReadInt("rowcount");
							page.gridlist.add(grid);
							if (grid.objlist == null)
								grid.objlist = new ArrayList<>();
							for (int nn = 0; nn < grid.column*grid.rowcount; nn++)
								grid.objlist.add(null); //初始化
						}
					} else if ("cell".equals(tagname)) {
						if (grid != null && page != null)
						{
							int row =XmlUtils.ReadInt("row");
							int col =XmlUtils.ReadInt("col");
							if (row >= 0 && col >= 0 && row<grid.rowcount && col<grid.column)
							{
								McvObj obj = page.FindObjByName(XmlUtils.ReadString("obj"));
								if (obj != null)
								{
									grid.objlist.set(grid.column*row+col,obj);
									obj.grid=grid;
									obj.row = row;
									obj.col = col;
									if (obj.objtype.equals("McTextBox"))
										((McvTextBox)obj).drawmode = 0;
								}
							}
						}
					}else if ("musicbox".equals(tagname) )
					{
						sound = getMusicBox();
						if (sound != null)
						{  //只保留最后一个
							closeMusicBox();
							sound = null;
						}
						if (sound==null) {
							mcvtxt.initMusicBox();
							sound = getMusicBox();
						}
						sound.objtype="McSoundBox";
						sound.Name = XmlUtils.ReadString("name");
						sound.volume = XmlUtils.ReadFloat("volume",1);
						sound.playmode = XmlUtils.ReadInt("playmode",0);
						if (sound.soundlist == null)
							sound.soundlist = new ArrayList<>();
					}else if ("blackbox".equals(tagname))
					{
						if (tv!=null)
						{
							tv.bleft = XmlUtils.ReadInt("left");
							tv.bright = XmlUtils.ReadInt("right");
							tv.btop = XmlUtils.ReadInt("top");
							tv.bbottom = XmlUtils.ReadInt("bottom");
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String end =xmlParser.getName();
					if ("mcv".equals(end)) {

						over = true;
					} else if ("page".equals(end)) {
						if (page!=null) {
							page.frompage = mcvtxt.PageList.size();
							mcvtxt.PageList.add(page);
							page = null;
						}
					} else if ("obj".equals(end) && page != null) {
						if ("McVideoBox".equals(_objtype) && VideoBox != null)
						{
							VideoBox.parentPage = page;
							page.objlist.add(VideoBox);
							lastObj = VideoBox;
							VideoBox = null;
						}
						else if (("McTextBox".equals(_objtype) || "McInfoBox".equals(_objtype)) && TxtBox != null)
						{
							page.objlist.add(TxtBox);
							TxtBox.parentPage = page;
							lastObj = TxtBox;
							TxtBox = null;
						}
						else if ("McImageBox".equals(_objtype) && ImgBox != null)
						{
							ImgBox.parentPage = page;
							page.objlist.add(ImgBox);
							lastObj = ImgBox;
							ImgBox = null;
						}
						else if ("McNoticeBox".equals(_objtype) && lastObj != null)
						{
							NoticeBox.parentPage = page;
							page.objlist.add(lastObj);
							NoticeBox = null;
						}
						else if ("McCameraBox".equals(_objtype) && CameraBox != null)
						{
							CameraBox.parentPage = page;
							page.objlist.add(CameraBox);
							CameraBox = null;
							lastObj = null;
						}
						else if ("McSoundBox".equals(_objtype) && sound != null)
						{
							sound.parentPage = page;
							page.objlist.add(sound);
							lastObj = null;
							sound = null;
						}
						else if ("McTvBox".equals(_objtype) && tv != null)
						{
							tv.parentPage = page;
							page.objlist.add(tv);
							lastObj = null;
							tv = null;
						}
						else if ("McClockBox".equals(_objtype) && clock != null)
						{
							clock.parentPage = page;
							page.objlist.add(clock);
							lastObj = clock;
							clock = null;
						}
						else
							lastObj = null;
						if (isScreenWrapMode() && mcvtxt.ScreenWidth >1920 && lastObj != null
								&& lastObj.left >= m_params.clientScreenWidth)
						{// 自动向下移动
							lastObj.left -= m_params.clientScreenWidth;
							lastObj.top += m_params.clientScreenHeight/2;
						}
						lastObj = NoticeBox; //只有未结束的公告框保留为当前对象
					} else if ("frameani".equals(end)) {
						if (TxtBox!=null)
							TxtBox.ani=ani;
						else if (ImgBox!=null)
							ImgBox.ani=ani;
					} else if ("musicbox".equals(end)) {
						sound = null;
					}
					break;
			}
			if (over)
				break;
			event = xmlParser.next();
		} //end of loop
		mcvtxt.onAfterLoaded();
		XmlUtils.setParser(null);
		System.out.println("-----LoadMcvXml End -------");
		return mcvtxt;
	}

	public static Mcv LoadMcvFromXml(InputStream xmlFile) throws Exception
	{
		return LoadMcvFromXml(xmlFile, null);
	}

	public static Mcv LoadMcvFromXml(String xmlFile)
	{
		return LoadMcvFromXml(xmlFile, null);
	}

	/**
	 * Gives null when the file can't be read or parsed. The work's folder is the file's, so media
	 * resolve against it. When mcv is given, the objects are made for it, and the caller moves the
	 * pages of the returned Mcv into it.
	 */
	public static Mcv LoadMcvFromXml(String xmlFile, Mcv mcv)
	{
		try (InputStream is = new FileInputStream(xmlFile)) {
			Mcv loaded = LoadMcvFromXml(is, mcv);
			loaded.setMcvXml(xmlFile);
			return loaded;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("-----Load xml error ! " + xmlFile);
			return null;
		}
	}

	public static McvInfo LoadMcvInfo(String filename) {
		if (!McFileUtils.IsExists(filename)) return null;
		McvInfo info = new McvInfo();
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
			XmlPullParser parser = Xml.newPullParser();
			// ReadString and ReadInt take no parser argument, so the parser goes to XmlUtils
			// before any read.
			XmlUtils.setParser(parser);
			try  {
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) { 
					 switch (eventType)  {  
					 case XmlPullParser.START_TAG:  
						 // Only the mcv tag fills the info. If it appears twice, the last one
						 // wins; if it is missing, the fields keep their defaults.
						 if ("mcv".equals(parser.getName())) {
							 info.Name = XmlUtils.ReadString("name");
							 info.version = XmlUtils.ReadInt("version");
							 info.ScreenWidth = XmlUtils.ReadInt("screenwidth");
							 info.ScreenHeight = XmlUtils.ReadInt("screenheight");
						 }
						 break;
					 case XmlPullParser.END_TAG:
						 if ("mcv".equals(parser.getName())) {
						 }
						 break;
					}
					// A read error ends parsing but still closes the stream and returns the partly
					// filled info.
					try {
						eventType = parser.next();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (XmlPullParserException e) {
				// A malformed document still returns the info, not null; only a missing or
				// unopenable file gives null.
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
	
	public void SaveObjDefault(McvObj obj) {
		XmlUtils.WriteInt("id", obj.id);
		XmlUtils.WriteString("objtype", obj.objtype);
		XmlUtils.WriteString("name", obj.Name);
		XmlUtils.WriteInt("left", obj.left);
		XmlUtils.WriteInt("top", obj.top);
		XmlUtils.WriteInt("width", obj.width);
		XmlUtils.WriteInt("height", obj.height);
		XmlUtils.WriteInt("borderWidth", obj.borderWidth);
		XmlUtils.WriteColor("borderColor", obj.borderColor);
		XmlUtils.WriteInt("timebegin", obj.ts.timebegin);
		XmlUtils.WriteInt("timelen", obj.ts.timelen);
		XmlUtils.WriteString("editmode", obj.editmode);
		XmlUtils.WriteInt("entertime", obj.entertimeMs);
	}

	/**
	 * Reads what SaveObjDefault writes, from the obj tag the parser stands on.
	 */
	public static void LoadObjDefault(McvObj obj) {
		obj.id = XmlUtils.ReadInt("id");
		obj.Name = XmlUtils.ReadString("name");
		obj.left = XmlUtils.ReadInt("left");
		obj.top = XmlUtils.ReadInt("top");
		obj.width = XmlUtils.ReadInt("width");
		obj.height = XmlUtils.ReadInt("height");
		obj.borderWidth = XmlUtils.ReadInt("borderWidth");
		obj.borderColor = XmlUtils.ReadColor("borderColor");
		obj.ts.timebegin = XmlUtils.ReadInt("timebegin");
		obj.ts.timelen = XmlUtils.ReadInt("timelen");
		obj.editmode = XmlUtils.ReadString("editmode");
		obj.entertimeMs = XmlUtils.ReadInt("entertime");
		obj.refreshClientRect();
	}

	private void SaveFrameAni(FrameAni ani) {
		XmlUtils.beginTag("frameani");
		XmlUtils.WriteInt("starttime", ani.getStarttime());
		// Flags are stored as 1 or 0 through WriteInt.
		XmlUtils.WriteInt("repeat", ani.isRepeat() ? 1 : 0);
		XmlUtils.WriteInt("ani_pos", ani.getAniPos());
		XmlUtils.WriteInt("ani_rot", ani.IsAniRot() ? 1 : 0);
		XmlUtils.WriteInt("ani_scale", ani.IsAniScale() ? 1 : 0);
		
		// Every frame writes tick, angle and imgfile. ani_pos 1 adds the rectangle, ani_pos 2 adds
		// x, y and scale even when IsAniScale is false, and otherwise scale is written only when
		// scaling is on.
		for (int j=0; j<ani.getFrameCount(); j++) {
			McvImageFrame frame = ani.getFrame(j);
			XmlUtils.beginTag("frame");
			{ // 关键帧
				XmlUtils.WriteInt("tick", frame.tick); // 时间（毫秒）
				// 区域
				if (ani.getAniPos() == 1) {
					XmlUtils.WriteInt("left", frame.left);
					XmlUtils.WriteInt("top", frame.top);
					XmlUtils.WriteInt("width", frame.width);
					XmlUtils.WriteInt("height", frame.height);
				}
				// 旋转角度
				XmlUtils.WriteFloat("angle", frame.angle);
				XmlUtils.WriteString("imgfile", frame.imgfile);
				if (ani.getAniPos() == 2) {
					XmlUtils.WriteFloat("x", frame.x);
					XmlUtils.WriteFloat("y", frame.y);
					XmlUtils.WriteFloat("scalex", frame.scalex);
					XmlUtils.WriteFloat("scaley", frame.scaley);
				}
				else if (ani.IsAniScale()) {
					XmlUtils.WriteFloat("scalex", frame.scalex);
					XmlUtils.WriteFloat("scaley", frame.scaley);
				}
			}
			XmlUtils.endTag("frame");
		}
		
		XmlUtils.endTag("frameani");
	}
	/**
	 * These surfaces are shared by all instances, and removeAllViews never removes them from a
	 * layout.
	 */
	public static MySurfaceView m_baseSurface = null;
	public static MySurfaceView m_topSurface = null;

	/**
	 * Writes the whole document as XML in a fixed order: header fields, then each page with its
	 * objects, time entries and groups, then the optional music box. The stream is flushed and
	 * closed at the end, so the caller cannot write to it afterwards.
	 */
	private void Save(OutputStream os, boolean first) 
		throws Exception,IllegalStateException, IOException
	{
		
		int npage, i, j, k, count;
		XmlSerializer xs = XmlUtils.getXmlWriter();
		// The output is UTF-8, and startDocument must come before the first tag.
		xs.setOutput(os, "UTF-8");
		xs.startDocument("UTF-8",true);

		XmlUtils.beginTag("mcv");
		XmlUtils.WriteString("name", this.Name);
		XmlUtils.WriteString("format", "mcv");
		XmlUtils.WriteInt("version", this.version);
		XmlUtils.WriteInt("screenwidth", this.ScreenWidth);
		XmlUtils.WriteInt("screenheight", this.ScreenHeight);
		XmlUtils.WriteInt("timemode", this.timeMode);
		XmlUtils.WriteInt("timebegin", this.ts.begintick);
		XmlUtils.WriteInt("timelen", this.ts.timelen);

		//page			
		for (npage = 0, count = PageList != null ? PageList.size() : 0; npage < count; npage++) {
			McvPage pg;
			int count2;

			XmlUtils.beginTag("page");
			pg = PageList.get(npage);
			XmlUtils.WriteInt("id", pg.id);
			XmlUtils.WriteString("objtype", "McPage");
			XmlUtils.WriteString("name", pg.Name);
			// Page play-time mode is stored as an ordinal, so its enum order must stay stable too.
			XmlUtils.WriteInt("playtimeMode", pg.PlayTimeMode.ordinal());
			XmlUtils.WriteColor("backcolor", pg.backcolor);
			XmlUtils.WriteFloat("playtime", pg.playtime);
			XmlUtils.WriteInt("playcount", pg.playcount);
			XmlUtils.WriteInt("IsHideGlobal", pg.IsHideGlobal ? 1 : 0);
			XmlUtils.WriteString("timemcv", pg.timerMcv);
			XmlUtils.WriteInt("transparent", pg.transparent ? 1 : 0);
			XmlUtils.WriteInt("timebegin", pg.ts.timebegin);
			XmlUtils.WriteInt("timelen", pg.ts.timelen);
			XmlUtils.WriteString("editmode", pg.editmode);
			
			XmlUtils.WriteString("borderAni", pg.borderAni);
			XmlUtils.WriteString("borderImg", pg.borderImg);
			XmlUtils.WriteInt("borderType",pg.borderType); 
			XmlUtils.WriteInt("borderDuration",pg.borderDuration);
			XmlUtils.WriteInt("borderWidth",pg.borderWidth); 
			XmlUtils.WriteInt("borderMoveSpeed",pg.borderMoveSpeed);
			XmlUtils.WriteInt("borderRepeatCount",pg.borderRepeatCount); 
			XmlUtils.WriteInt("borderBlendmode",pg.borderBlendmode);
			
			XmlUtils.WriteString("frommb",pg.frommb); 
			XmlUtils.WriteInt("frommbstyle",pg.frommbstyle);
			XmlUtils.WriteString("frommb_copystyle",pg.frommb_copystyle); 

			// Objects are written in list order, so their order in the file follows objlist.
			for (i = 0, count2 = pg.objlist.size(); i < count2; i++) {
				McvObj obj;

				XmlUtils.beginTag("obj");
				obj = pg.objlist.get(i);
				String type = obj.objtype;

				// The branch is chosen from the objtype string, not the runtime class. An object
				// whose type matches no branch still gets an empty obj element with no fields.
				if ("McVideoBox".equals(type)) 
				{
					McvVideoBox vb;
					vb = (McvVideoBox)obj;
					SaveObjDefault(vb);
					
					XmlUtils.WriteFloat("playtime", vb.playtime);
					XmlUtils.WriteInt("playcount", vb.playcount);

					if (vb.videolist != null && vb.videolist.size() > 0) {
						int count4 = 0;
						McvSrcVideo sv;
						for (j = 0, count4 = vb.videolist.size(); j < count4; j++) {
							XmlUtils.beginTag("src");

							sv = (McvSrcVideo)vb.videolist.get(j);
							XmlUtils.WriteString("file", sv.file);
							XmlUtils.WriteString("file2", sv.file2);
							XmlUtils.WriteFloat("volume", sv.volume);
							XmlUtils.WriteInt("videoWidth", sv.videowidth);
							XmlUtils.WriteInt("videoHeight", sv.videoheight);
							XmlUtils.WriteInt("timebegin", sv.ts.timebegin);
							XmlUtils.WriteInt("timelen", sv.ts.timelen);
							
							XmlUtils.endTag("src");
						}
					}
				}
				else if("McTextBox".equals(type) || "McInfoBox".equals(type))
				{
					McvTextBox tb;
					tb = (McvTextBox)obj;
					SaveObjDefault(tb);
					XmlUtils.WriteFloat("playtime", tb.playtime);

					// vertical fonts are stored with a leading '@'
					if (tb.fontvertical
						&& tb.fontname.length() > 0
						&& tb.fontname.charAt(0) != '@')
						XmlUtils.WriteString("fontname", "@"+tb.fontname);
					else
						XmlUtils.WriteString("fontname", tb.fontname);

					XmlUtils.WriteString("fontfile", tb.fontfile);
					XmlUtils.WriteFloat("fontsize", tb.fontsize);
					XmlUtils.WriteColor("fontcolor", tb.fontcolor);
					XmlUtils.WriteColor("backcolor", tb.backcolor);
					XmlUtils.WriteInt("backmode", tb.backmode);
					// The animation mode is saved twice: as a display name and as a numeric id.
					XmlUtils.WriteString("animode", TextAni.getAniNameCN( tb.animode ));
					XmlUtils.WriteInt("animodeId", TextAni.getAniIdByMode( tb.animode ));
					XmlUtils.WriteInt("drawmode", tb.drawmode);
					XmlUtils.WriteInt("speedlevel", tb.speedLevel);
					XmlUtils.WriteInt("alignx", tb.alignx);
					XmlUtils.WriteInt("aligny", tb.aligny);
					XmlUtils.WriteInt("padleft", tb.padleft);
					XmlUtils.WriteInt("wrap", tb.wrap);
					XmlUtils.WriteString("infotype", tb.infotype);
					XmlUtils.WriteString("infomask", tb.infomask);
					XmlUtils.WriteString("infopara1", tb.infopara1);
					XmlUtils.WriteString("infopara2", tb.infopara2);
					XmlUtils.WriteString("infopara3", tb.infopara3);
					XmlUtils.WriteString("bindImageBox", tb.bindImageBox);
					XmlUtils.WriteString("bindImageAni", tb.bindImageAni);
					XmlUtils.WriteFloat("angle", tb.angle);
					// A zero scaleX is left out, and italic is written only when true. A reader
					// must supply defaults for both when the key is absent.
					if(tb.scaleX!=0)
						XmlUtils.WriteFloat("scalex", tb.scaleX);
					if(tb.italic)
						XmlUtils.WriteInt("italic", 1);
					XmlUtils.WriteInt("textmask", tb.textmask);
					XmlUtils.WriteInt("blendmode", tb.blendmode);
					XmlUtils.WriteColor("numcolor", tb.numcolor);
					XmlUtils.WriteFloat("numsize", tb.numsize);

					XmlUtils.WriteString("tiptag", tb.tiptag);
					XmlUtils.WriteString("tipword", tb.tipword);
					XmlUtils.WriteString("charimg", tb.charimg);
					XmlUtils.WriteString("backimg", tb.backimg);
					XmlUtils.WriteInt("isTxtPageUp", tb.isTxtPageUp);
					XmlUtils.WriteString("txtimg1",  tb.txtimg1);
					XmlUtils.WriteString("txtimg2",  tb.txtimg2);
					
					// Effect parameters are written only when an effect is set. Each fepara is
					// written as a color or a plain int, depending on IsColorPara for its index.
					if(tb.fontEffect!=FE.feNull)
					{
						int para = tb.fontEffect.ordinal(); 
						XmlUtils.WriteInt("fonteffect", para);
						if(tb.IsColorPara(1))
							XmlUtils.WriteColor("fepara1", tb.fepara1);
						else
							XmlUtils.WriteInt("fepara1", tb.fepara1);
						if(tb.IsColorPara(2))
							XmlUtils.WriteColor("fepara2", tb.fepara2);
						else
							XmlUtils.WriteInt("fepara2", tb.fepara2);
						if(tb.IsColorPara(3))
							XmlUtils.WriteColor("fepara3", tb.fepara3);
						else
							XmlUtils.WriteInt("fepara3", tb.fepara3);
						if(tb.IsColorPara(4))
							XmlUtils.WriteColor("fepara4", tb.fepara4);
						else
							XmlUtils.WriteInt("fepara4", tb.fepara4);
						if(tb.IsColorPara(5))
							XmlUtils.WriteColor("fepara5", tb.fepara5);
						else
							XmlUtils.WriteInt("fepara5", tb.fepara5);
					}

					if (tb.txtlist != null && tb.txtlist.size() > 0) {
						int count4 = 0;
						McvSrcText st;
						for (j = 0, count4 = tb.txtlist.size(); j < count4; j++) {
							XmlUtils.beginTag("src");
							st = (McvSrcText)tb.txtlist.get(j);
							
							XmlUtils.WriteFloat("zoom", st.zoom);
							XmlUtils.WriteString("txt", st.txt);
							// The source image is stored under the key "dat", not "img".
							XmlUtils.WriteString("dat", st.img);
							XmlUtils.WriteString("timetag", st.timeTag);

							XmlUtils.endTag("src");
						}
					}
					if(tb.ani != null)
					{
						SaveFrameAni(tb.ani);
					}
				}
				else if ("McImageBox".equals(type)) 
				{
					McvImageBox ib;
					ib = (McvImageBox)obj;
					SaveObjDefault(ib);
					XmlUtils.WriteFloat("playtime", ib.playtime);
					XmlUtils.WriteString("animode", ImageAni.getAniNameCN( ib.animode ));
					XmlUtils.WriteInt("animodeId", ImageAni.getAniIdByMode( ib.animode ));
					
					XmlUtils.WriteFloat("fadetime", ib.fadetime);
					XmlUtils.WriteInt("scaletype", ib.scaletype);
					XmlUtils.WriteInt("speedLevel", ib.speedLevel);
					XmlUtils.WriteInt("blendmode", ib.blendmode);
					XmlUtils.WriteString("imgborder", ib.imgborder);
					XmlUtils.WriteString("imgmask", ib.imgmask);
					XmlUtils.WriteInt("alpha", ib.alpha);
					XmlUtils.WriteFloat("angle", ib.angle);
					
					XmlUtils.WriteInt("repeatMode", ib.repeatMode);
					XmlUtils.WriteInt("repeatPlayCount", ib.repeatPlayCount);
					XmlUtils.WriteInt("repeatDelayTime", ib.repeatDelayTime);
					XmlUtils.WriteInt("repeatInvisible", ib.repeatInvisible ? 1 : 0);
					
					XmlUtils.WriteFloat("srcdx", ib.m_srcdx);
					XmlUtils.WriteFloat("srcdy", ib.m_srcdy);
					XmlUtils.WriteFloat("srcscale", ib.m_srcscale);

					if (ib.piclist != null && ib.piclist.size() > 0) {
						int count4 = 0;
						McvSrcImage si;
						for (j = 0, count4 = ib.piclist.size(); j < count4; j++) {
							XmlUtils.beginTag("src");
							si = (McvSrcImage)ib.piclist.get(j);

							XmlUtils.WriteString("file", si.file);
							XmlUtils.WriteFloat("zoom", si.zoom);
							XmlUtils.WriteInt("timebegin", si.ts.timebegin);
							XmlUtils.WriteInt("timelen", si.ts.timelen);
							
							XmlUtils.endTag("src");
						}
					}
					if(ib.ani != null)
					{
						SaveFrameAni(ib.ani);
					}
				}
				else if ("McNoticeBox".equals(type)) 
				{
					McvNoticeBox nb;
					nb = (McvNoticeBox)obj;

					SaveObjDefault(nb);
					XmlUtils.WriteFloat("playtime", nb.playtime);
					XmlUtils.WriteFloat("movespeed", nb.movespeed);

					if (nb.noticelist != null && nb.noticelist.size() > 0) {
						int count4 = 0;
						McvSrcNotice sn;
						for (j = 0, count4 = nb.noticelist.size(); j < count4; j++) {
							XmlUtils.beginTag("src");
							sn = (McvSrcNotice)nb.noticelist.get(j);
							XmlUtils.WriteString("file", sn.file);
							XmlUtils.WriteFloat("zoom", sn.zoom);
							XmlUtils.WriteString("fmt", sn.fmt);
							XmlUtils.WriteInt("count", sn.imgcount);
							XmlUtils.WriteString("animode", ImageAni.getAniNameCN( sn.animode ));
							XmlUtils.WriteInt("animodeId", ImageAni.getAniIdByMode( sn.animode ));
							XmlUtils.WriteFloat("playtime", sn.playtime);
							XmlUtils.WriteColor("backcolor", sn.backcolor);
							XmlUtils.WriteInt("backmode", sn.backmode);
							XmlUtils.WriteInt("srctype", sn.srctype.ordinal());
							XmlUtils.WriteInt("speedLevel", sn.speedLevel);
							XmlUtils.WriteString("file2", sn.file2);
							XmlUtils.WriteFloat("volume", sn.volume);
							XmlUtils.WriteInt("type2", sn.type2);
							XmlUtils.WriteInt("srcw", sn.srcw);
							XmlUtils.WriteInt("srch", sn.srch);
							XmlUtils.WriteInt("timebegin", sn.ts.timebegin);
							XmlUtils.WriteInt("timelen", sn.ts.timelen);

							// Nested img elements are written only for image-type notice sources.
							// Other source types keep no imglist in the file, even if the list is
							// filled.
							if (sn.srctype == TSrcType.src_img
								&& sn.imglist != null
								&& sn.imglist.size() > 0) {
								int count5 = 0;
								McvSrcImage si;
								for (k = 0, count5 = sn.imglist.size(); k < count5; k++) {
									XmlUtils.beginTag("img");

									si = (McvSrcImage)sn.imglist.get(k);

									XmlUtils.WriteString("file", si.file);
									XmlUtils.WriteInt("timebegin", si.ts.timebegin);
									XmlUtils.WriteInt("timelen", si.ts.timelen);
									
									XmlUtils.endTag("img");
								}
							}
							XmlUtils.endTag("src");
						}
					}
				}
				else if ("McCameraBox".equals(type)) 
				{
					// A camera box has no fields of its own, so only the shared defaults are
					// saved.
					McvCameraBox cb = (McvCameraBox)obj;

					SaveObjDefault(cb);
				}
				else if ("McSoundBox".equals(type)) 
				{
					McvSoundBox sb2;
					sb2 = (McvSoundBox)obj;

					SaveObjDefault(sb2);
					XmlUtils.WriteString("name", sb2.Name);
					XmlUtils.WriteFloat("volume", sb2.volume);
					XmlUtils.WriteInt("playmode", sb2.playmode);
					
					if (sb2.soundlist != null && sb2.soundlist.size() > 0) {
						int count4 = 0;
						for (j = 0, count4 = sb2.soundlist.size(); j < count4; j++) 
						{
							XmlUtils.beginTag("src");
							// Only the file name of each sound source is stored.
							XmlUtils.WriteString("file", sb2.soundlist.get(j).file);
							XmlUtils.endTag("src");
						}	
					}
				}else if( "McClockBox".equals(type) ){
					McvClockBox cb = (McvClockBox)obj;

					SaveObjDefault(cb);

					XmlUtils.WriteInt("drawtype", cb.drawtype);
					XmlUtils.WriteInt("scaletype", cb.scaletype);
					XmlUtils.WriteString("imgback", cb.imgback);

					XmlUtils.WriteColor("curcolor", cb.curcolor);
					XmlUtils.WriteColor("seccolor", cb.seccolor);
					XmlUtils.WriteString("imghour", cb.imghour);
					XmlUtils.WriteString("imgmin", cb.imgmin);
					XmlUtils.WriteString("imgsec", cb.imgsec);
					XmlUtils.WriteFloat("backx0", cb.backx0);
					XmlUtils.WriteFloat("backy0", cb.backy0);
					XmlUtils.WriteFloat("secx0", cb.secx0);
					XmlUtils.WriteFloat("secy0", cb.secy0);
					XmlUtils.WriteFloat("hourx0", cb.hourx0);
					XmlUtils.WriteFloat("houry0", cb.houry0);
					XmlUtils.WriteFloat("minx0", cb.minx0);
					XmlUtils.WriteFloat("miny0", cb.miny0);
					
				}
				XmlUtils.endTag("obj");
			}

			if (pg.timelist != null && pg.timelist.size() > 0) {
				int count4 = 0;
				McvSrcTv st;
				for (i = 0, count4 = pg.timelist.size(); i < count4; i++) {
					XmlUtils.beginTag("time");
					st = (McvSrcTv)pg.timelist.get(i);
					XmlUtils.ReadString("datetype1");
					XmlUtils.WriteInt("datetype1", st.datetype1.ordinal());
					
					XmlUtils.WriteString("datetype", st.datetype);
					XmlUtils.WriteString("begindate", st.begindate);
					XmlUtils.WriteString("enddate", st.enddate);
					XmlUtils.WriteString("begintime", st.begintime);
					XmlUtils.WriteString("endtime", st.endtime);
					XmlUtils.WriteInt("tag", st.tag);
					XmlUtils.endTag("time");
				}
			}

			if (pg.grouplist != null && pg.grouplist.size() > 0) {
				int count4 = 0;
				McvGroup itm;
				for (i = 0, count4 = pg.grouplist.size(); i < count4; i++) {
					XmlUtils.beginTag("group");
					itm = (McvGroup)pg.grouplist.get(i);
					
					XmlUtils.WriteInt("id", itm.id);
					XmlUtils.WriteInt("type", itm.type.ordinal());
					XmlUtils.WriteInt("tag", itm.tag);
					XmlUtils.WriteInt("column", itm.column);

					int count5 = 0;
					McvObj t;
					for (j = 0, count5 = itm.objlist.size(); j < count5; j++) {
						
						XmlUtils.beginTag("item");
						
						t = (McvObj)itm.objlist.get(j);
						// Group members are written by Name only, not by id or list index, so a
						// member is identified in the file only by its name.
						XmlUtils.WriteString("obj", t.Name);
						
						XmlUtils.endTag("item");
					}
					XmlUtils.endTag("group");
				}
			}
			XmlUtils.endTag("page");
		}

		// The music box is written once, after all pages, and only when first is set and it has at
		// least one source. An empty music box leaves no element at all.
		if (first
			&& this.getMusicBox()!= null 
			&&this.getMusicBox().getSrcCount() > 0)
		{
			XmlUtils.beginTag("musicbox");
			
			McvSoundBox sb2;
			sb2 = (McvSoundBox)this.getMusicBox();

			SaveObjDefault(sb2);
			XmlUtils.WriteString("name", sb2.Name);
			XmlUtils.WriteFloat("volume", sb2.volume);
			XmlUtils.WriteInt("playmode", sb2.playmode);
			
			if (sb2.soundlist != null && sb2.soundlist.size() > 0) {
				int count2 = 0;
				for (i = 0, count2 = sb2.soundlist.size(); i < count2; i++) 
				{
					XmlUtils.beginTag("src");
					XmlUtils.WriteString("file", sb2.soundlist.get(i).file);
					XmlUtils.endTag("src");
				}	
			}
			XmlUtils.endTag("musicbox");
		}
		
		XmlUtils.endTag("mcv");				
		xs.endDocument();		
		os.flush();
		os.close();
	}

	/**
	 * Clears the layout while keeping every MySurfaceView, including the shared base and top
	 * surfaces. Iterating from the end keeps the remaining indices valid while views are removed.
	 */
	public void removeAllViews(AbsoluteLayout layout){
		if ( layout==null ) return;
		for(int i=layout.getChildCount(); i>=0; i--){
			View v = layout.getChildAt(i);
			if ( v == m_baseSurface || v == m_topSurface ) {
				continue;
			}
			// Any surface view is kept, not only the two static ones, so surfaces added elsewhere
			// stay in the layout.
			if (v instanceof MySurfaceView) {
				continue;
			}
			layout.removeView(v);
		}
		return;
	}

	public static IMcSvrActivity mcsvr;

	public long beginPlayTick = 0;

	public static enum TPopState{
		ppClosed,ppOpened,ppNeedOpen,ppNeedClose
	}
	public long timerBeginTick=0;//时间模式下,开始播放时间
	public boolean IsTmpPlay=false;//是不是临时播放
	public boolean IsDelayStart=false;//是不是延迟播放
	public int     CurPageNo = -1;
	public int     BeforePopupNo = -1;//弹出前播放的页面
	
	private Context mainContext=null;
	private AbsoluteLayout mainLayout = null;
	public AbsoluteLayout globalLayout = null;
	private DrawThread drawThread=null;
	public boolean m_IsPause =false;//是否暂停播放
	public boolean m_isDelayPause=false;//是否一条节目播放结束后才暂停播放
	
	private static McvSoundBox m_musicbox = null;

	public McvTextBox m_tmpTxtObj = null;
	public int m_tmpTxtPlayTime = 300; //显示5分钟
	
	OnUpdateListener m_OnUpdateListener = null;
	public IMcnetMgr m_mcnetMgr = null;
	private int		 m_checkSettingState = 0;
	public boolean   m_isNeedTopLayer = false;
	private int		 m_isNeedRefreshOrder = 0;
	private long 	 m_isNeedRefreshOrderTick = 0;
	public static   int     m_lxmode=0; //led专用演示
	int debug =0 ;
	public boolean m_IsStopCastMode = false;
	public String m_checkSettingError = "";
	private boolean IsGlobalPage = false;
	
	public interface OnUpdateListener {
		public void onMcvUpdate(Mcv mcv, long passTimeMs);
	}

	public void setOnUpdateListener(OnUpdateListener l) {
		m_OnUpdateListener = l;
	}
	public static String en2(String zh,String en){
		// A null, empty or "cn" language selects the Chinese text.
		if(m_lang==null||m_lang.length()==0||m_lang.equals("cn"))
			return zh;
			else return en;
	}
	public 	boolean checkSetting() {
		m_checkSettingState = 1;
		// 900*1024 = 921,600 pixels. For example, 1920x1080 = 2,073,600 exceeds the limit, while
		// 1280x720 = 921,600 does not. The error applies only with rgbmode 0, video present and a
		// nonzero mcnet mode.
		if (ScreenWidth * ScreenHeight > 900*1024
				|| m_params.clientScreenWidth * m_params.clientScreenHeight > 900*1024) {
			if (m_params.rgbmode == 0) { // 是不是DVI模式
				if (IsHasVideo()) {
					if(m_mcnetMgr != null && m_mcnetMgr.get_mcnetMode() != 0) { //千兆模式
						int width=ScreenWidth;
						int height=ScreenHeight;
						// The reported size is this screen's when it is over the limit, otherwise
						// the client screen's.
						if(ScreenWidth * ScreenHeight <= 900*1024){
							width=m_params.clientScreenWidth  ;
							height=m_params.clientScreenHeight;
						}
						m_checkSettingError = String.format(en2("画面太大,千兆模式不支持[%dx%d]\n请修改设置为DVI模式!","Screen too big,[%dx%d],\nchange setting to DVI Mode!"), width,height);
						m_checkSettingState = -1;
						m_IsStopCastMode = true;
						return false;
					}
				}
			}
		}
		m_checkSettingError = "";
		return true;
	}
	public String getCheckSettingError() {
		return m_checkSettingError;
	}
	public void Update() {
        CheckUnlockScreen(500);
		// State 1 waits 800 ms from m_isNeedRefreshOrderTick before the top surface is re-added.
		// RefreshOrder sets the state back to 0.
		if(m_isNeedRefreshOrder==1&&((new Date()).getTime()-m_isNeedRefreshOrderTick)>800)
		{	m_isNeedRefreshOrder=2;
			RefreshOrder();
		}
		if (InTimeMode()) //定时播放
        {	
         	long t = mcsvr.getCurTick();
		     // A delayed start does nothing else until the tick passes timerBeginTick.
		     if(IsDelayStart){//是不是延时播，定点播放
		    	if (t > timerBeginTick) {
		    		Start();
		    	}
		    	return;
		     }
        	if(IsTmpPlay){//是不是临时播，如果有到开始播放时间，就换成定时播放
        		// A temporary play is replaced by the schedule once within 1000 ms of
        		// timerBeginTick.
        		if(t+1000>timerBeginTick){
        			Stop();
        			Start();
        			return;
        		}
        	}
        	// 3600*1000*24 + 10000 = 86,410,000 ms, one day plus ten seconds. After that long
        	// since timerBeginTick, the whole schedule is restarted.
        	if (t - timerBeginTick > 3600*1000*24 + 10000) {
				Stop();
				Start();
				return;
			}
		}
 
		
		if(m_IsPause)return ;
		
		if (m_OnUpdateListener != null) {
			long curTick = (new Date()).getTime();
			// The listener fires only after more than 500 ms have passed, so passTimeMs is
			// normally 501 to 1000. A gap of over 1000 ms either way is counted as 0. The first
			// call only records the tick and resets m_totalPlayTimeMs.
			long passms=0;
			if(m_OnUpdateLastTick==0)
			{
				m_totalPlayTimeMs=0;
				m_OnUpdateLastTick=curTick;
			}else{
				passms=curTick-m_OnUpdateLastTick;
				if(passms>1000||passms<-1000)
					passms=0;
			}
			if(passms>500)
			{
				m_OnUpdateListener.onMcvUpdate(this,passms);
				m_OnUpdateLastTick=curTick;
			}

		}
		if (m_musicbox != null) {
			m_musicbox.Update();
		}
		//Global
		if(globalLayout.getVisibility()==View.VISIBLE)
		for (int i=0;i<PageList.size();i++) {
			if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmGlobal) {
				PageList.get(i).Update();
			}
		}
		
		if (m_tmpTxtObj != null) {
			m_tmpTxtObj.Update();
			// m_tmpTxtPlayTime is in seconds, so 300 means 300,000 ms. Zero or less disables the
			// expiry. beginPlayTick 0 means the text has not started yet.
			if (m_tmpTxtPlayTime > 0 && m_tmpTxtObj.beginPlayTick != 0 && (((new Date()).getTime() - m_tmpTxtObj.beginPlayTick) > m_tmpTxtPlayTime * 1000)) {
				clearTmpMcvText();
			}
		}
		
		// Stays true only when no opaque popup is open and none was opened on this pass. Otherwise
		// the standard page below is not updated or advanced.
		boolean isOpenPopup = true;
		//POPUP Page
		for (int i=0;i<PageList.size();i++) {
			if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmPopup) {
				McvPage pop=PageList.get(i);
				if(pop.playstate==TPopState.ppOpened&&pop.transparent==false)
					isOpenPopup=false;
				pop.Update();
				if(pop.playstate==TPopState.ppNeedOpen){	
					popupPage(pop,i);
					isOpenPopup=false;
					
				}
				if(pop.playstate==TPopState.ppNeedClose){
					popdownPage(pop);
				}
				
				
			}
		}
		
		if(isOpenPopup==false)
		return;
		
		McvPage curpage;
		boolean needtoNext = false;		
		
        if (CurPageNo >= 0) {
			curpage = PageList.get(CurPageNo);
			if (curpage.IsStdPage()) {
				curpage.Update();
				needtoNext = curpage.IsPlayEnd();
			} else
				needtoNext = false;
		} else
			needtoNext = true;
	
        if(m_isNeedRefreshOrder==2){
         RefreshOrder();
        }
	
	    //mcvTime
        boolean timeInterrupt = false;
        if (InTimeMode()) {
			// begintick moves forward by exactly timelen instead of jumping to now, so the slots
			// stay on a fixed grid. For example, with begintick 0 and timelen 60000, a check at
			// 60300 sets begintick to 60000, not 60300.
			if (mcsvr.getCurTick() - ts.begintick >= ts.timelen) {
				ts.passcount += 1;
				ts.begintick += ts.timelen;
				needtoNext = true;
				timeInterrupt = true;
			}
		}
    	if (IsInEdit())
			needtoNext = false;
	
		if (!needtoNext)
			return;
		int oldPageNo = CurPageNo;

		int pgcnt = PageList.size();
	
		if (pgcnt == 0)
			return;
		
		// With a single standard page in time mode, the page keeps playing until its slot expires.
		// Otherwise each pass counts as a program end. onMcvEnd may empty PageList, which is why
		// the size is checked again.
		if (pgcnt == 1 && PageList.get(0).IsStdPage()) {
			if (InTimeMode() && (CurPageNo >= 0) && !timeInterrupt) { return; }
			CurPageNo = 0; 
			onMcvEnd();
			if (PageList.size()==0)
				return;
		} else {
			int pageno = FindStdPage(CurPageNo + 1, false);
			// A negative result is treated as the end of the list. onMcvEnd runs only outside time
			// mode or after a slot expiry, and only if a search from index 0 still finds a page.
			if (pageno < 0) { //没有多余页面
				if (InTimeMode() && !timeInterrupt)
					return;
				else //如果有多于页面
					if (FindStdPage(0, false) >= 0)//有非全局页面 
						onMcvEnd();
				if (PageList.size()==0)
					return;
			}

			pageno = FindStdPage(CurPageNo + 1, true);
			if (pageno != CurPageNo) {
				if (CurPageNo >= 0) {
					curpage = PageList.get(CurPageNo);
					if (curpage.IsStdPage()) {
						// The screen is locked while the old page is torn down.
						// CheckUnlockScreen(500) at the top of a later Update releases it once 500
						// ms have passed.
						LockScreen();
						curpage.Stop();
						curpage.release();
					}
				}
				CurPageNo = pageno;
				pageno=CurPageNo;
				if(pageno>=0)
				{ 
				CreatePage(mainContext, mainLayout, pageno); //创建新页
				
				}
			} else if (CurPageNo == -1)
				return;
			else
				curpage = PageList.get(CurPageNo);
		}//end那一个else
		
		int newpageno=CurPageNo;
		
		// A page is started only when the page number changed. When the same page is chosen again,
		// as with a single page, it is not restarted here.
		if (newpageno >= 0 && newpageno != oldPageNo) {
			curpage = PageList.get(newpageno);
		    curpage.Start(0);
		    if(IsGlobalPage)
		    RefreshGobalPage();
		    RefreshPopupOrder();
		}
	}
	
	
	public long m_OnUpdateLastTick = 0;
	public long m_totalPlayTimeMs = 0;


	 public void removeAllView(AbsoluteLayout layout)
	 {
	  if(layout==globalLayout)
		  debug=1;
	  if(layout==mainLayout)
		  debug=2;
	  synchronized(this) {
		boolean	isPopPage=false;
		 for (int i=0;i< PageList.size();i++) 
		  {
		   McvPage page=PageList.get(i);
		   if(page.PlayTimeMode==TPlayTimeMode.pmPopup&&page.playstate==TPopState.ppOpened)
		   {
		    isPopPage=true;
		    break;
		   }
		  }
		 // With no popup open, the whole layout is cleared. Otherwise only views of pages that are
		 // neither global nor open popups are removed, so open popups stay visible.
		 if(isPopPage==false){
			  removeAllViews(layout);  
			  return;
		 }
		 
		 for (int i=0;i< PageList.size();i++) 
		  {
		   McvPage page=PageList.get(i);
		   if(page.PlayTimeMode==TPlayTimeMode.pmGlobal||
		    (page.PlayTimeMode==TPlayTimeMode.pmPopup&&page.playstate==TPopState.ppOpened))
		    continue;
		   else
		    page.removeCurPageView();
		  }
		 
	  }
	 }

	public void CreatePage(Context context, AbsoluteLayout layout, int pageno) {
		if(PageList.isEmpty())
			return;
		// An index past the end wraps to page 0. A negative index creates nothing.
		if(pageno>= PageList.size())
			pageno=0;
		if (pageno < 0) {
			return;
		}
		McvPage page = PageList.get(pageno);
		page.parent_context = context;
		page.parent_layout = layout;
		// The layout is not cleared for the global layout, for global pages, or for transparent
		// popups, so their views are drawn over what is already shown.
		if (layout != globalLayout)
		{
			if(page.PlayTimeMode==TPlayTimeMode.pmPopup)
			{
				if(page.transparent==false)
				  removeAllView(layout);
			}
			else
			    if(page.PlayTimeMode!=TPlayTimeMode.pmGlobal)
				  removeAllView(layout);
		}
		
		if (page.objlist == null) {
			return;
		}

		for (int i = 0; i < page.objlist.size(); i++) {
			McvObj obj = page.objlist.get(i);
			if ("McVideoBox".equals(obj.objtype)) {
				McvVideoBox vbox = (McvVideoBox) obj;
				McVideoView vw;
				if(m_lxmode==1)
					vw = new McVideoView_Texture(context);
				else
					vw = new McVideoView_Default(context);
				obj.view = vw;

				obj.resetView();
		
				vw.SetAutoFit(false);
                // In mode 1 the video position is recomputed and the view is rotated by -45
                // degrees.
                if(m_lxmode==1)//led专用
                {
                	int lf=(int)getLxModeLeft(vbox.left, vbox.top);
                	int tp=(int)getLxModeTop (vbox.left, vbox.top);
             	    vw.setLayoutParams(newAbsLayout(vbox.width, vbox.height,lf,tp));
                    vw.setRotation(-45f);
                }
          	    else
          	      vw.setLayoutParams(newAbsLayout(vbox.width, vbox.height,vbox.left, vbox.top));
                  vw.setTag(page);
				 
				 layout.addView(vw.getView());
			     vw.setMinimumWidth(vbox.width);
			  	 vw.setMinimumHeight(vbox.height);
				 
		        
			} else if ("McTextBox".equals(obj.objtype) || "McInfoBox".equals(obj.objtype) ) {
				McvTextBox mcTxt = (McvTextBox) obj;
				initTextBox(page,mcTxt);
				
			}else if ("McImageBox".equals(obj.objtype) ) { 
				initImageBox(page,(McvImageBox)obj);
				
			}else if ("McNoticeBox".equals(obj.objtype) ) { 
				initNoticeBox(page,(McvNoticeBox)obj);
			}else if ("McCameraBox".equals(obj.objtype) ) {
				McvCameraBox camerabox = (McvCameraBox) obj;
				MyCameraView cameraview = new MyCameraView(context);
				obj.view = cameraview;
				obj.resetView();
				
				cameraview.setBorderWidth(obj.borderWidth);
				cameraview.setBorderColor(obj.borderColor);
			    AbsoluteLayout.LayoutParams params = newAbsLayout(camerabox.width, camerabox.height,camerabox.left, camerabox.top);
			  
			    cameraview.setLayoutParams(params);
				cameraview.setLayoutParams(params);
				cameraview.setTag(page);
			    layout.addView(cameraview);
			} else if ("McSoundBox".equals(obj.objtype)) {
				McvSoundBox sbox = (McvSoundBox) obj;
                obj.view = null;
				obj.resetView();
				// HiMediaPlayer is used only when mc100type is 0 and not in edit mode. In every
				// other case a standard MediaPlayer is created.
				if((m_params.mc100type == 0) && (m_params.IsInEdit == false))
                   sbox.mp1  = new HiMediaPlayer();
				else 
					sbox.mp0=new MediaPlayer();
			} else if ("McTvBox".equals(obj.objtype)) {
				McvTvBox sbox = (McvTvBox) obj;
				obj.view = null;
				obj.resetView();
				sbox.setParent(context, layout);
			}
			

		}
		// Runs after every object's view exists, so the ordering covers all of them.
		page.refreshViewOrder(null);
	}

	public static void initTextBox(McvPage page,McvTextBox mcTxt) {
		if (mcTxt.drawmode == 0) {
			MyTextView view = new MyTextView(mcTxt);
			mcTxt.textView = view;
			mcTxt.view = null;
			mcTxt.resetView();
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setTextColor(mcTxt.fontcolor);
			view.setTextSize(mcTxt.getTrueSize());
			view.setWrap(mcTxt.wrap == 1);
			mcTxt.RefreshAlign();
			if (mcTxt.backmode == 0) {
				view.setBackgroundColor(0);
			} else if (mcTxt.backmode == 0 || mcTxt.backcolor == 0) {

			} else {
				view.setBackgroundColor(mcTxt.backcolor);
			}

			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
			view.setTag(page);

		}
		if (mcTxt.drawmode == 1) { // 图片模式
			
			MyImageView view = new MyImageView(mcTxt);
			mcTxt.view = null;
			mcTxt.imgview = view;
			mcTxt.resetView();
			// Background modes 0 and 3 or above are transparent. A nonzero backcolor is used as
			// the fill, and the border takes its alpha. For example, backcolor 0x80FFFFFF with
			// border 0xFF0000FF gives border 0x800000FF.
			if (mcTxt.backmode == 0 || mcTxt.backmode >= 3) {
				view.setBackgroundColor(0);
			} else {
				if (mcTxt.backmode == 0 || mcTxt.backcolor == 0) {

				} else {
					view.setBackgroundColor(mcTxt.backcolor);
					mcTxt.borderColor=Color.argb(Color.alpha(mcTxt.backcolor),
							Color.red(mcTxt.borderColor),
							Color.green(mcTxt.borderColor), 
							Color.blue(mcTxt.borderColor));
				}
			}
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);

			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(page);
		}
	}
	public static void initImageBox(McvPage page,McvImageBox mcTxt) {
			MyImageView view = new MyImageView(mcTxt);
			mcTxt.imageView= view;
			mcTxt.view = null;
			mcTxt.resetView();
			view.setBorderWidth(mcTxt.borderWidth);
			view.setBorderColor(mcTxt.borderColor);
			view.setBackgroundColor(page.backcolor);
			view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
			view.setScaleType(getScaleType(mcTxt.scaletype));
			view.setTag(page);
	}
	

	public static final int CENTER_INSIDE = 0;//缩放宽与高等比例居中显示
	public static final int FIT_XY = 1;//full
	public static void initNoticeBox(McvPage page,McvNoticeBox mcTxt) {
		MyImageView view = new MyImageView(mcTxt);
		mcTxt.imageView= view;
		mcTxt.view = null;
		mcTxt.resetView();
		view.setBorderWidth(mcTxt.borderWidth);
		view.setBorderColor(mcTxt.borderColor);
		view.setBackgroundColor(page.backcolor);
		view.setPos(mcTxt.left, mcTxt.top, mcTxt.width, mcTxt.height);
		mcTxt.setParent(page.parent_context, page.parent_layout);
		if(mcTxt.scaletype==1)
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		else view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
		view.setTag(page);
}

	
	public McvPage GetCurPage() {
		if (CurPageNo >= 0 && CurPageNo < PageList.size()) {
		   return PageList.get(CurPageNo);
		} else
		   return null;
	}

	public McvPage NewPage() {
		McvPage m = null;
		m = new McvPage();
		m.backcolor=0xff000000;
		m.parent_context = mainContext;
		m.parent_layout = mainLayout;
		PageList.add(m);
		return m;
	}

	public int GetPageCount() {
		if (PageList != null)
			return PageList.size();
		else
			return 0;
	}

 /**
 * 获取期望帧率
 * @return 帧间隔时间(毫秒)
 */
 public int getFpsMs()
 {
 	if (drawThread == null) {
 		// Without a draw thread the interval defaults to 50 ms, which is 20 frames per second.
 		return 50;
	}
 	return drawThread.getInterval();
 }
	public  synchronized void  RefreshOrder()
	{
		   m_isNeedRefreshOrder=0;

		   if(m_topSurface!=null)
		   {
			   // Removing and re-adding makes the surface the last child, so it is drawn above the
			   // other views in mainLayout.
			   mainLayout.removeView(m_topSurface);
			   mainLayout.addView(m_topSurface);
		   }
	}

	/**
	 * Update re-adds the top surface 800 ms later, once new views have settled.
	 */
	public void setNeedRefreshOrder()
	{
		m_isNeedRefreshOrderTick = new Date().getTime();
		m_isNeedRefreshOrder = 1;
	}
	public boolean ShowPage(int pgno) {
		if (PageList == null)
			return false;

		// An out-of-range number returns false and leaves CurPageNo unchanged.
		if (pgno >= 0 && pgno < PageList.size()) {
			CurPageNo = pgno;
			if (CurPageNo >= 0) {
				CreatePage(mainContext, mainLayout, CurPageNo);

				if (CurPageNo >= 0) {
					McvPage page = PageList.get(CurPageNo);
					page.Start(0);
					if(IsGlobalPage)
					RefreshGobalPage();
					RefreshPopupOrder();
				}
			}
			return true;
		} else
			return false;
	}

	public synchronized boolean DelPage(int pgno) {
		if (PageList == null)
			return false;

		if (pgno >= 0 && pgno < PageList.size()) {
			// Only the page being played is stopped and released before removal. CurPageNo becomes
			// -1.
			if (pgno == CurPageNo) {
				McvPage page = PageList.get(pgno);
				page.Stop();
				page.release();
				CurPageNo = -1;
			} else if (pgno < CurPageNo) {
				CurPageNo--;
			}

			PageList.remove(pgno);

			return true;
		} else
			return false;
	}

	private long m_lockScreenTick = 0;
	private boolean m_isLockScreen = false;
	
	public void LockScreen() {
        if(m_mcnetMgr==null)return;
		m_isLockScreen = true;
		m_lockScreenTick = (new Date()).getTime();
		this.m_mcnetMgr.mcnet_cmd(141, 0, 0, 0);
		
	}

	public void CheckUnlockScreen(int overtime) {
		if (m_isLockScreen == false)
			return;

		if ((new Date()).getTime() - m_lockScreenTick > overtime) {
			UnlockScreen();
		}

	}

	public void UnlockScreen() {
		m_isLockScreen = false;
		   if(m_mcnetMgr==null)return;
		m_mcnetMgr.mcnet_cmd(142, 0, 0, 0);
	}

	public boolean IsOverCurPage(McvPage page,int GlobalRange) {
		if (CurPageNo >= 0) {if(page.IsOverPage(PageList.get(CurPageNo), GlobalRange))return true;}
		for(int i=0;i<PageList.size();i++){
			if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(i).playstate==TPopState.ppOpened){	
				if(page.IsOverPage(PageList.get(i), GlobalRange))return true;
			}
		}		
		return false;
	}


	public boolean  IsHasTopLayer() {
		return m_isNeedTopLayer;
	}

	public void HideTopLayer() {
		m_topSurface.setVisibility(View.INVISIBLE);
	}

	public void ShowTopLayer() {
		m_topSurface.setVisibility(View.VISIBLE);
	}
	public void ResetTopLayer() {
		  initBaseSurface() ;
	}
	public void popupPage(McvPage page,int pageno) {
		// The popup counts as transparent when it overlaps neither the current page nor any open
		// popup (range 8). Only an opaque popup stops the current page and the other open popups.
		page.transparent = !IsOverCurPage(page,8);
		if(page.transparent==false)
		if(CurPageNo>=0)
		{McvPage tpage = PageList.get(CurPageNo);
	    if(tpage.IsStdPage()){
	    	tpage.Stop();
	    	tpage.IsEnd=true;
	    	tpage.release();
	    	// Remembered so that popdownPage can recreate and restart this page when the popup
	    	// closes.
	    	BeforePopupNo=CurPageNo;//临时保存当前播放的节目
	    	CurPageNo=-1;
	    }
		}
	    if(page.transparent==false)
		//全屏弹出停止其它弹出
		for(int j=0;j<PageList.size();j++){
			if(PageList.get(j).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(j).playstate==TPopState.ppOpened){	
				PageList.get(j).IsStopCheckPop=true;
				PageList.get(j).Stop();
				PageList.get(j).IsEnd=true;
				PageList.get(j).release();
		    }
		}
		CreatePage(mainContext, mainLayout, pageno);
		page.playstate=TPopState.ppOpened;
		page.Start(0);
	}
	
	public void popdownPage(McvPage page) {
		if(page!=null){//关闭
		 page.Stop();
		 page.release();
		 page.playstate=TPopState.ppClosed;
		}
		if(page.transparent==false)
		{
			boolean timeInterrupt=false;
			// If the current page's time slot ran out while the popup covered it, the whole
			// schedule restarts instead of resuming the page.
			if (InTimeMode()&& CurPageNo>=0) {//定时播放时，
			   McvPage curpage = PageList.get(CurPageNo);
			   long t = mcsvr.getCurTick();
			    if(t-curpage.ts.begintick>curpage.ts.timelen){
			    	timeInterrupt=true;
			    }
	        } 
			 if(timeInterrupt){//如有到定时播放时间,全局重来
			    	Stop();
			    	Start();
			    	return ;
			  }
			if(BeforePopupNo>=0)
			{	
				CurPageNo=BeforePopupNo;//查找弹出前播放的节目			
				BeforePopupNo=-1;
			}
			if(CurPageNo>=0)//查找弹出打开之前的节目
			{	
			   CreatePage(mainContext, mainLayout, CurPageNo);//重新打开				
		       (PageList.get(CurPageNo)).Start(0);
			}else
			{	
			  // With no page to resume, clearing IsStopCheckPop lets popups that were held back by
			  // the opaque popup open again.
			  for(int i=0;i<PageList.size();i++){//播放其它等待的弹出窗口
				if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup){
					PageList.get(i).IsStopCheckPop=false;
				}
			  }
			return;
			}
		}
	
	}
	 // 暂停播放；DelayPause允许一条节目播完再暂停
	public void Pause() {
		m_IsPause=true;
	}
	public void DelayPause() {//延迟到下一条播完再暂停
		m_isDelayPause=true;
	}
	public boolean IsPause() {
		return m_IsPause;
	}
	
	public  void Resume()
	{
		m_IsPause=false;
	}
	
	public int timerBeginSec=0;


private String mcvDir="";
public static int m_lxShow=0;
private static int m_lxHide=0;
public int m_backcolor=Color.BLACK;
public boolean isMcvEnd=false;
private int m_rotOffsetX=0;
private boolean isInitfilter=false;
/**
 * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, so bitmaps and edges are smoothed.
 */
DrawFilter pfdf=new PaintFlagsDrawFilter(0,3);
public TMessageBox msgbox=null;
public void onMcvEnd()
{
	// Guarded so the activity is told only once.
	if(!isMcvEnd)
	{
		isMcvEnd=true;
	    mcsvr.onMcvEnd(this);
	}
}

//set global pages' visibility;
public void HideGlobal(boolean hide)
{	
	if(hide)
	{
	   for(int i=0;i<PageList.size();i++)
	   {
		   McvPage page=PageList.get(i);
		   if(page.IsGlobalPage())			   
		       page.Stop();
	   }
	}
	else //hide==false
	{
	  for(int i=0;i<PageList.size();i++)
	  {
		  McvPage page=PageList.get(i);
		  if(page.IsGlobalPage())		   
		      page.Start(0L);
	  }
	}
	// Needs globalLayout to be set. Visibility is only changed when it differs.
	int newVisible=hide?View.INVISIBLE:View.VISIBLE;
	if(globalLayout.getVisibility()!=newVisible)
	   globalLayout.setVisibility(newVisible);
}

public void HideSelObjAll()
{
	for(int i=0;i<PageList.size();i++)
		   PageList.get(i).HideSelObjAll();
}

private void test1(Canvas canvas)
{
	Paint paint=new Paint();
	Rect rect=new Rect(40,60,400,200);
	paint.setColor(Color.RED);
	paint.setStyle(Paint.Style.STROKE);
	canvas.drawRect(rect,paint);
	
	paint.setColor(Color.WHITE);
	paint.setTypeface(Typeface.DEFAULT);
	paint.setTextSize(60);
	paint.setAntiAlias(true);
	DrawUtils.DrawTxtH(canvas, paint, "新年快乐", rect, false, Color.BLUE);
	paint.setColor(Color.YELLOW);
	paint.setStyle(Paint.Style.STROKE);
	canvas.drawRect(rect,paint);
}

static Bitmap testbmp=null;
static int testpos=0;
static Bitmap[] b4=null;
private void test2(Canvas canvas)
{
	if(testbmp==null){
		testbmp=BmpUtils.LoadBmp("/sdcard/testborder.png");
		b4=DrawUtils.InitBorderBmp(testbmp, false);
	}
	if(testbmp!=null)
	{
		if(testpos>100000)
		{
			testpos=testpos%(ScreenWidth*2+ScreenHeight*2);
		}
	}
}

/**
 * Maps a point into the view turned 45 degrees; 1.414213*0.5 is about cos 45. Example: width 1000
 * and (0,0) give left -500*0.7071 = -353.6.
 */
public float getLxModeLeft(float x1,float y1)
{
	float left=-ScreenWidth/2+x1+y1;
	return left*1.414213f*((float)0.5);
}

/**
 * Same mapping for the top. Example: width 1000 and (0,0) give top 353.6.
 */
public float getLxModeTop(float x1,float y1)
{
	float top=ScreenWidth/2-x1+y1;
	return top*1.414213f*((float)0.5);
}


/**
 * Draws a diamond whose corners are the edge midpoints of a square of side 2r. Each pair of points
 * is one line.
 */
public void drawLxRange(Canvas canvas)
{
	float r=getScaleX()*ScreenWidth/2;
	float ptlist[]={	
	                    r,0f,   2*r,r,
						2*r,r, r,2*r,
						r,2*r,  0,r,
						0,r, r,0f};
	Paint paint=new Paint();
	paint.setStrokeWidth(4);
	paint.setColor(Color.rgb(128, 0, 255));
	canvas.drawLines(ptlist, paint);
}

/**
 * Renders one frame on the draw thread: layer 0 goes to the base surface, and layer 2, the message
 * box and the lx range go to the top surface only when something needs it. Returns false when a
 * surface is missing or can't be locked yet.
 */
public synchronized boolean OnDrawThread(float x,float y)
{
	  if(m_baseSurface==null)
	  {
          return false;
	  }
	  boolean needRefreshMsgBox=false;
	  if(msgbox!= null && msgbox.state==1)
	       needRefreshMsgBox=true;
	  
	  // m_lxHide alone still forces one top-layer pass, so the clear below wipes range lines left
	  // from the last frame.
	  boolean needTopLayer=m_isNeedTopLayer||needRefreshMsgBox 
			  ||(m_lxShow==1)||(m_lxHide==1);
	  
	  Canvas cavas=m_baseSurface.lockCanvas();
	  // A null canvas only counts as a failure once the surface reports isLockFailed; otherwise
	  // the frame is skipped and retried.
	  if(cavas==null)
	  {
		  if (m_baseSurface.isLockFailed()){
			  System.out.println("Found Base surface error");
			  drawThread.setDrawFailed(true);
		  }
		  return false;
	  }
	  try{
		  if(!isInitfilter){
		       cavas.setDrawFilter(pfdf);
		  }
          if(m_lxmode==1)
          {
        	     // Lx mode draws the page turned 45 degrees. The shift is half the shorter scaled
        	     // side, computed once and cached. Example: 1080x1920 at scale 1 gives size 1080
        	     // and an offset of -(int)(540.5) = -540. A result of 0 means it is recomputed
        	     // every frame.
        	     cavas.rotate(-45);
        	     if(m_rotOffsetX==0)
        	     {
        	    	
	        	     float size=ScreenWidth<ScreenHeight?ScreenWidth*getScaleX():ScreenHeight*getScaleY();        	     
	  			     m_rotOffsetX=-(int)(0.5f*size+0.5f);
        	     }
  			     cavas.translate(m_rotOffsetX, 0.0f);
          }
		  cavas.drawColor(m_backcolor);
		  DrawThreadLayer(0,cavas,x,y);
		  // When the top layer is drawn, the range goes there instead, so it stays above layer 2.
		  if(m_lxShow==1&&needTopLayer==false)
		      drawLxRange(cavas);
	      m_baseSurface.unlockCanvas(cavas);
	  }
	  catch(Exception e)
	  {
		  if(m_baseSurface!=null){
			  e.printStackTrace();
			  // Unlocks even after a failure so the surface is not left locked for the next frame.
			  m_baseSurface.unlockCanvas(cavas);
		  }
	  }
	  
	  if(needTopLayer)
	  {
		  if(m_topSurface==null)
		  {
	           return false;
		  }
		  cavas=m_topSurface.lockCanvas();
		  if(cavas==null)
		  {
			  if (m_topSurface.isLockFailed()){
				  System.out.println("Found top surface error");			  
				  drawThread.setDrawFailed(true);
			  }
			  return false;
		  }
		  
		  try
		  {
	          if(m_lxmode==1)
	          {
	        	     cavas.rotate(-45);
	        	     if(m_rotOffsetX==0)
	        	     {
		        	     float size=ScreenWidth<ScreenHeight?ScreenWidth*getScaleX():ScreenHeight*getScaleY();        	     
		  			     m_rotOffsetX=-(int)(0.5f*size+0.5f);
	        	     }
	  			     cavas.translate(m_rotOffsetX, 0.0f);
	          }   
			  m_topSurface.clearSurface(cavas);
			  
			  if(m_isNeedTopLayer){   
				  DrawThreadLayer(2,cavas,x,y);
			  }
			  if(needRefreshMsgBox)
				   DrawMessageBox(cavas);
			  
			  if(m_lxShow==1)	  
			      drawLxRange(cavas);
			  
			  // One pass is enough to clear the range, so the flag is reset here.
			  if(m_lxHide==1)
				  m_lxHide=0;
			  
			  m_topSurface.unlockCanvas(cavas);
	      }
		  catch(Exception e)
		  {
			  if(m_topSurface!=null){
				  e.printStackTrace();
			      m_topSurface.unlockCanvas(cavas);
			  }
		  }
	  }
	  // The delayed pause runs only after both layers have been drawn, so the last frame is
	  // complete. An early return above skips it until a later frame.
	  if(m_isDelayPause)
	  {
		  m_isDelayPause=false;
		  Pause();
	  }	  
	  return true;
}


public synchronized void DrawToCanvas(Canvas canvas)
{
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	DrawThreadLayer(2,canvas,0,0);
}

public boolean SaveShot(String filename){
	return SaveShot(filename, 0, 0);
}

/**
 * Video frames are fetched as bitmaps and drawn into the shot. Each one is recycled after drawing,
 * and a null frame is skipped.
 */
void drawVideoToCanvas(Canvas canvas){
	Bitmap mbmp=null;
	Rect trect=null;
	McvPage page=GetCurPage();
	if(page==null) return;
	for(int i=0;i<page.objlist.size();i++){
		McvObj obj=page.objlist.get(i);
		if(obj.HasVideo()){
			if(obj.objtype.equals("McNoticeBox")){
				McvNoticeBox box=(McvNoticeBox)obj;
				mbmp=box.getVideoShot();
				if(mbmp==null) continue;
				trect=new Rect(box.clientRect);
				getScaleRect(trect);
				canvas.drawBitmap(mbmp,null,trect,null);
				mbmp.recycle();
			}
			if(obj.objtype.equals("McVideoBox")){
				McvVideoBox box=(McvVideoBox)obj;
				mbmp=box.getVideoShot();
				if(mbmp==null) continue;
				trect=new Rect(box.clientRect);
				getScaleRect(trect);
				canvas.drawBitmap(mbmp,null,trect,null);
				mbmp.recycle();
			}
		}
	}
}

/**
 * Draws layer 0, then the video frames, then layer 2, so overlays stay above video. A width of 0
 * keeps the full size; height is used only when width is not 0.
 */
public boolean SaveShot(String filename,int width,int height){
	Bitmap bmp=Bitmap.createBitmap((int)(ScreenWidth*getScaleX()),(int)(ScreenHeight*getScaleY()),Bitmap.Config.ARGB_8888);
	if(bmp==null) return false;
	Canvas canvas=new Canvas(bmp);
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	drawVideoToCanvas(canvas);
	DrawThreadLayer(2,canvas,0,0);
	Bitmap mbmp=bmp;
	if(width!=0){
		mbmp=Bitmap.createScaledBitmap(bmp, width, height, true);
		bmp.recycle();
	}
	
	Bitmap.CompressFormat fmt=Bitmap.CompressFormat.PNG;
	// The check is case-sensitive: only a lowercase ".jpg" gives JPEG, and every other name gives
	// PNG.
	if(filename.endsWith(".jpg")) fmt=Bitmap.CompressFormat.JPEG;
	boolean result=BmpUtils.saveBitmap(mbmp,filename,fmt);
	mbmp.recycle();
	return result;
}

/**
 * The caller owns the returned bitmap and must recycle it.
 */
public Bitmap SaveShot(int width,int height){
	Bitmap bmp=Bitmap.createBitmap((int)(ScreenWidth*getScaleX()),(int)(ScreenHeight*getScaleY()),Bitmap.Config.ARGB_8888);
	if(bmp==null) return null;
	Canvas canvas=new Canvas(bmp);
	canvas.drawColor(m_backcolor);
	DrawThreadLayer(0,canvas,0,0);
	drawVideoToCanvas(canvas);
	DrawThreadLayer(2,canvas,0,0);
	Bitmap mbmp=bmp;
	if(width!=0){
		mbmp=Bitmap.createScaledBitmap(bmp, width, height, true);
		bmp.recycle();
	}
	
	return mbmp;
}

private int m_curlayer=0;
public int getDrawLayer(){
	return m_curlayer;
}	

/**
 * Order sets the stacking: global pages first (layer 2, only while globalLayout is visible), then
 * the current page, then opened popup pages on top. Edit mode draws only the current page.
 */
public void DrawThreadLayer(int layer,Canvas cavas,float x,float y){
	  // Stored so getDrawLayer can report which layer is being drawn.
	  m_curlayer=layer;
      if(m_tmpTxtObj!=null)
          m_tmpTxtObj.OnDrawThread(cavas,x,y);
      
      if(layer==2&&globalLayout.getVisibility()==View.VISIBLE)
      {	   
   	   for(int j=0;j<PageList.size();j++)
   	   {
   		   McvPage tmppage=PageList.get(j);
   		   if(tmppage.PlayTimeMode==TPlayTimeMode.pmGlobal)
   		   {   			   
   			   tmppage.OnDrawThread(layer,cavas,x,y);
   		   }
   	   }
      }
          
	  McvPage curPage=GetCurPage();
	  if(curPage==null)
		  return;
      
	  if(IsInEdit()){
          curPage.OnDrawThread(layer,cavas,x,y);
	  }      
      else
      {
      	   if(curPage!=null&&curPage.IsStdPage())          
      		   curPage.OnDrawThread(layer,cavas,x,y);
      	   
      	   if(!IsInEdit()){
  	   	    for(int j=0;j<PageList.size();j++){
  	   		   McvPage tmppage=PageList.get(j);
  	   		   if(tmppage.PlayTimeMode==TPlayTimeMode.pmPopup&&tmppage.playstate==TPopState.ppOpened){
  	   			   tmppage.OnDrawThread(layer,cavas,x,y);
  	   		   }}}
      }
}

public static void DrawObjBorder(McvObj obj, Canvas cavas,int pad, int borderColor,int borderLen)
{
	Rect rect=new Rect();
	rect.set(obj.left,obj.top,obj.left+obj.width,obj.top+obj.height);
	DrawObjBorder(rect,cavas,pad,borderColor,borderLen);
}

public static void DrawObjBorder(  
		Rect rect, Canvas cavas,
		int pad,
		int borderColor,
		int borderLen)
{
	Rect tmpRect=new Rect(rect);
	getCurPlayMcv().getScaleRect(tmpRect);
	
	// Insets by half the stroke width so the stroke sits inside the rect. An odd pad takes one
	// more pixel off the bottom and right. Example: pad 3 gives an inset of 1, and 2 at the bottom
	// and right. Then the rect grows by borderLen on every side.
	int npad=(int)(pad/2);
	tmpRect.top+=npad;
	tmpRect.left+=npad;
	tmpRect.bottom-=npad;
	tmpRect.right-=npad;
	if(pad%2==1){
		tmpRect.bottom--;
		tmpRect.right--;
	}
	tmpRect.top-=borderLen;
	tmpRect.left-=borderLen;
	tmpRect.bottom+=borderLen;
	tmpRect.right+=borderLen;
	Paint paint=new Paint();
	paint.setColor(borderColor);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(pad);
	
	cavas.drawRect(tmpRect, paint);
}

/**
 * Draws an L-shaped tag, two rects each tagLen long, just outside each of the four corners of the
 * border.
 */
public static void DrawObjResizeTag(  
		Rect rect, Canvas cavas,
		int pad,
		int borderColor,
		int borderLen,
		int tagLen)
{
	Rect tmpRect=new Rect(rect);
	getCurPlayMcv().getScaleRect(tmpRect);
	
	int npad=(int)(pad/2);
	tmpRect.top+=npad;
	tmpRect.left+=npad;
	tmpRect.bottom-=npad;
	tmpRect.right-=npad;
	if(pad%2==1){
		tmpRect.bottom--;
		tmpRect.right--;
	}
	tmpRect.top-=borderLen;
	tmpRect.left-=borderLen;
	tmpRect.bottom+=borderLen;
	tmpRect.right+=borderLen;
	Paint paint=new Paint();
	paint.setColor(borderColor);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(pad);
	
	Rect tagRect=new Rect();
	int temp1;
	int temp2;
	//1
	temp1=tmpRect.left-pad;
	temp2=tmpRect.top-pad;
	tagRect.set(temp1,temp2,temp1+tagLen,tmpRect.top);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(temp1,temp2,tmpRect.left,temp2+tagLen);
	cavas.drawRect(tagRect, paint);
	
	//2
	temp1=tmpRect.right+pad;
	temp2=tmpRect.top-pad;
	tagRect.set(temp1-tagLen,temp2,temp1,tmpRect.top);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(tmpRect.right,temp2,temp1,temp2+tagLen);
	cavas.drawRect(tagRect, paint);
	
	//3
	temp1=tmpRect.left-pad;
	temp2=tmpRect.bottom+pad;
	tagRect.set(temp1,temp2-tagLen,tmpRect.left,temp2);		
	cavas.drawRect(tagRect, paint);
	tagRect.set(temp1,tmpRect.bottom,temp1+tagLen,temp2);
	cavas.drawRect(tagRect, paint);
	
	//4
	temp1=tmpRect.right+pad;
	temp2=tmpRect.bottom+pad;
	tagRect.set(temp1-tagLen,tmpRect.bottom,temp1,temp2);		
	cavas.drawRect(tagRect, paint);	
	tagRect.set(tmpRect.right,temp2-tagLen,temp1,temp2);
	cavas.drawRect(tagRect, paint);
	
	
}

public void RefreshGobalPage()
{
	for(int i=0;i<PageList.size();i++)
		if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmGlobal){
	      PageList.get(i).refreshViewOrder(null);
		}
}

public void RefreshPopupOrder(){
	for(int i=0;i<PageList.size();i++)
	if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmPopup&&PageList.get(i).playstate==TPopState.ppOpened){
		PageList.get(i).refreshViewOrder(null);
	}
}

public void RefreshAllOrder(){
	for(int i=0;i<PageList.size();i++)
	      PageList.get(i).refreshViewOrder(null);
}


public boolean Resize(int W,int H)
{
	return Resize(W,H,null);
}

/**
 * Only does work while paused; while playing, the draw thread repaints anyway.
 */
public void Refresh()
{
	if(!IsPause()) return;
	Update();
	drawThread.Refresh();
}

public boolean CheckRefreshLayer()
{
	return (GetCurPage()!=null && GetCurPage().RefreshLayer());
}

public void Refresh(boolean needupdateobjs){
	Refresh();
	if(needupdateobjs)
	{
	    McvPage page=GetCurPage();
        if(page!=null)
        {
    	      page.RefreshVideo();
        }
        setNeedRefreshOrder();
	}
}

/**
 * Only drawmode 1 text boxes are handled. Images are named t_1.dat, t_2.dat and so on, numbered
 * across all pages. With rebuild set, boxes where every zoom is 1.0 are skipped and don't use a
 * number.
 */
private void ReTxtImg(String srcpath,boolean rebuild){
	String path=McFileUtils.pather(srcpath);		
	int count=0;
	for(int i=0;i<PageList.size();i++){
	   McvPage page=PageList.get(i);
	   for(int j=0;j<page.objlist.size();j++){
		    McvObj obj=page.objlist.get(j);
		    if(obj==null) continue;
		    if(obj.objtype.equals("McTextBox")||obj.objtype.equals("McInfoBox")){
		    	  McvTextBox box=(McvTextBox)obj;
		   	     if(box.drawmode==1){
		   	    	 if(rebuild){
		   	    	 boolean needrebuild=false;
		   	    	 for(int k=0;k<box.txtlist.size();k++){
			   	    	 if(box.txtlist.get(k).zoom!=1.0f){
			   	    		 needrebuild=true;
			   	    		 break;
			   	    	 }}
		   	    	 if(!needrebuild) continue;
		   	    	 }
		   	    	 for(int k=0;k<box.txtlist.size();k++){
		   	    		 box.txtlist.get(k).img=path+String.format("t_%d.dat", ++count);
		   	    	 }
		   	    	 box.ReCreateTxtImage(-1,false,true);
		   	     }
		    }
	   }
	}
}

public boolean Resize(int W,int H,String pagepath)
{
	// Same size: nothing is resized, but zoomed text images may still be rebuilt.
	if(ScreenWidth==W&&ScreenHeight==H){
		if(pagepath!=null && pagepath.length()>0) ReTxtImg(pagepath,true);
		return true;
	}
	for(int i=0;i<PageList.size();i++)
	      PageList.get(i).Resize(W,H,pagepath);
	
	if(pagepath!=null && pagepath.length()>0) ReTxtImg(pagepath,false);
	
	// Set after the pages are resized, so the old size is still in these fields while they run.
	ScreenWidth=W;
	ScreenHeight=H;
	
	return true;
}


public void UnResized()
{
	for(int i=0;i<PageList.size();i++)
	{
          PageList.get(i).UnResized();
	}
}

public boolean Start(int timerbegin)
{
	timerBeginSec=timerbegin;
	return Start();
}

public boolean Save(String filename , boolean Edit)
{
	// A null or empty name saves to mcv.xml in mcvDir. Any exception returns false.
	String newfilename=(filename==null || filename.length()==0)?(mcvDir+"mcv.xml"):filename;
	try (FileOutputStream os=new FileOutputStream(newfilename)) {
	     Save(os,Edit);
	     os.close();
	}
	catch(FileNotFoundException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(IllegalStateException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(IOException e)
	{
		e.printStackTrace();
		return false;
	}
	catch(Exception e)
	{
	   e.printStackTrace();
	   return false;
	}
	
	return true;
}

public String ChangeResFile(String filepath,String olddir,String newdir)
{
	// Returns the path unchanged when it is empty or the media file can't be found in newdir.
	if(filepath.length()==0) return filepath;
	String newfile=McFileUtils.getMediaFile(filepath,newdir);
	if(newfile.length()==0) return filepath;
	String path=McFileUtils.GetFilePath(newfile);
	if(path.equals(newdir))
		   newfile=path+"/"+McFileUtils.GetFileName(newfile);
	return newfile;
}
	public int ShowWidth=0;
	public int ShowHeight=0;
	public float ScaleX=1;
	public float ScaleY=1;
	public long timerTmpBeginTick=0;
	public long timerOffset=0;
	
	protected static MainHandler mainHandler=null;
	private static Mcv m_curplaymcv=null;
	/**
	 * The work last started; scaling of views and borders follows it.
	 */
	public static Mcv getCurPlayMcv(){
		return m_curplaymcv;
	}
	
	private List<FontInfo> fontlist=new ArrayList<FontInfo>();
	public boolean m_IsVideoGlobal=false;
	public boolean IsVideoGlobal(){
		return m_IsVideoGlobal;
	}
	public long m_lastOpenVideoTick=0;
	public String m_fontDir="";
	boolean isHideVideo=false;
	
	class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// 1001: periodic update request carrying the Mcv to refresh
			if(msg.what==1001 && msg.obj!=null && !m_IsError){
				Mcv mcv=(Mcv)msg.obj;
				if(mcv!=null){
					try{
						mcv.Update();
					}catch(Exception ex){
						ex.printStackTrace();
						System.out.println("mcv update err !");
						// If onMcvError returns false, updates stop for good; returning true lets
						// the next message try Update again.
						if(!mcsvr.onMcvError(-1)) m_IsError=true;
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites resource file names from the directory part of mcvDir to newresdir. Returns false
	 * without changing anything when that directory part is null or empty.
	 */
	public boolean ChangeResPath(String newresdir){
		int count1,i,j,k,ii,kk;
		McvPage pg;
		McvObj obj;
		String oldsubname,newsubname;
		String mcvdir=McFileUtils.pather(mcvDir);
		if(mcvdir==null || mcvdir.length()==0) return false;
		
		HashMap<String,String> map=new HashMap<String,String>();
		
		for(i=0;i<PageList.size();i++){
			pg=PageList.get(i);
			if(pg.borderWidth>0 && pg.borderImg.length()>0){
				pg.borderImg=ChangeResFile(pg.borderImg,mcvdir,newresdir);
			}
			for(j=0;j<pg.objlist.size();j++){
				obj=pg.objlist.get(j);
				
				oldsubname=obj.Name;
				
				count1=obj.getSrcCount();
				for(k=0;k<count1;k++){
					// Items that have sub-items only get their image sub-items rewritten. Items
					// without sub-items get their own file rewritten whatever their type.
					if(obj.getSrcItem(k).getSubCount()>0){
						for(ii=0;ii<obj.getSrcItem(k).getSubCount();ii++){
							if(obj.getSrcItem(k).getSubItem(ii).getSrcType()==TSrcType.src_img){
								oldsubname=obj.getSrcItem(k).getSubItem(ii).getSrcFile();
								
								newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
								obj.getSrcItem(k).getSubItem(ii).setSrcFile(newsubname);
							}
						}
					}else{
						oldsubname=obj.getSrcItem(k).getSrcFile();
						newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
						obj.getSrcItem(k).setSrcFile(newsubname);
					}
				}
				
				if(obj.objtype.equals("McClockBox")){
					McvClockBox box=(McvClockBox)obj;
					box.imgback=ChangeResFile(box.imgback,mcvdir,newresdir);
					box.imghour=ChangeResFile(box.imghour,mcvdir,newresdir);
					box.imgmin=ChangeResFile(box.imgmin,mcvdir,newresdir);
					box.imgsec=ChangeResFile(box.imgsec,mcvdir,newresdir);
				}
				
				if(obj.ani!=null){
					
					for(kk=0;kk<obj.ani.getFrameCount();kk++){
						oldsubname=obj.ani.getFrame(kk).imgfile;	
						
				    	// Frames with an empty image name are left empty rather than given a
				    	// directory prefix.
				    	if(oldsubname.length()!=0)
					    {
				    		newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
				    		obj.ani.getFrame(kk).imgfile=newsubname;
					    }
					}
					
				}
			}
		}
		if(getMusicBox()!=null && getMusicBox().getSrcCount()>0){
			for(i=0;i<getMusicBox().getSrcCount();i++){
				oldsubname=getMusicBox().getSrcItem(i).getSrcFile();
				newsubname=ChangeResFile(oldsubname,mcvdir,newresdir);
				getMusicBox().getSrcItem(i).setSrcFile(newsubname);
			}
		}
		
	return true;}
	
	static boolean m_IsNeedResetSuface=false;
	
	static int trueScreenWidth,trueScreenHeight;

	/**
	 * ShowWidth and ShowHeight are set only while ShowWidth is 0, so a size set earlier is kept.
	 * The base surface must be built before the top surface, because only initTopSurface clears
	 * m_IsNeedResetSuface.
	 */
	public synchronized void initSurface()
	{
		if(ShowWidth==0){
			// Wrap mode with content wider than 1920 shows at the client screen size instead of
			// the content size.
			if(isScreenWrapMode() && ScreenWidth>1920){
				ShowWidth = m_params.clientScreenWidth;
				ShowHeight = m_params.clientScreenHeight;
			}else{
				ShowWidth = ScreenWidth;
				ShowHeight = ScreenHeight;
			}
			
			ScaleX=1;
			ScaleY=1;
		}
		// The real display size is read once per process, since trueScreenWidth is static.
		if(m_params.mainContext!=null && trueScreenWidth==0) {
			final DisplayMetrics dm = m_params.mainContext.getResources().getDisplayMetrics();
			trueScreenWidth=dm.widthPixels;
			trueScreenHeight=dm.heightPixels;
		}
		
		initBaseSurface();
		initTopSurface();
	}
	
	public synchronized void initBaseSurface()
	{
		if(m_baseSurface!=null) {
			// An existing surface is reused only if no reset was requested and its size already
			// matches the show size.
			if(m_IsNeedResetSuface==false && m_baseSurface.getWidth()==ShowWidth && m_baseSurface.getHeight()==ShowHeight) {
				return;
			}
			else{
				mainLayout.removeView(m_baseSurface);
				m_baseSurface.release();
				m_baseSurface.setVisibility(View.GONE);
				m_baseSurface=null;
			}
		}
		
		m_baseSurface =new MySurfaceView(mainContext);
		
		int w1 = ShowWidth;
		int h1 = ShowHeight;
		// In lxmode 1 each side is raised to at least the client screen size and never shrunk. For
		// example, a 1280x720 show on a 1920x1080 client gives a 1920x1080 surface.
		if(m_lxmode==1){
			if(w1<m_params.clientScreenWidth) w1 = m_params.clientScreenWidth;
			if(h1<m_params.clientScreenHeight) h1 = m_params.clientScreenHeight;
		}
		
		AbsoluteLayout.LayoutParams lpb = new AbsoluteLayout.LayoutParams(w1,h1,0,0);		
		m_baseSurface.setLayoutParams(lpb);
		mainLayout.addView(m_baseSurface);
	}
	
	public synchronized void initTopSurface(){
		if(m_topSurface!=null){
			if(m_IsNeedResetSuface==false && m_topSurface.getWidth()==ShowWidth && m_topSurface.getHeight()==ShowHeight){
				return;
			}
			mainLayout.removeView(m_topSurface);
			m_topSurface.release();
			m_topSurface.setVisibility(View.GONE);
			m_topSurface=null;
		}
		m_IsNeedResetSuface=false;
		
		m_topSurface =new MySurfaceView(mainContext);
		
		int w1 = ShowWidth;
		int h1 = ShowHeight;
		if(m_lxmode==1){
			if(w1<m_params.clientScreenWidth) w1 = m_params.clientScreenWidth;
			if(h1<m_params.clientScreenHeight) h1 = m_params.clientScreenHeight;
		}
		AbsoluteLayout.LayoutParams lpt = new AbsoluteLayout.LayoutParams(w1,h1,0,0);
		m_topSurface.setLayoutParams(lpt);
		m_topSurface.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(m_topSurface);
	}
	
	
	public void clearSurface(SurfaceView sv,int tick){
		Canvas canvas = sv.getHolder().lockCanvas();
		// lockCanvas returns null while the surface is not ready, so nothing is drawn. The finally
		// block makes sure a locked canvas is always posted back.
		if(canvas==null) return;
		try{
			canvas.drawColor(m_backcolor);
		}
		finally{
			sv.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	public static void SetNeedResetSurface(boolean isNeed){
		m_IsNeedResetSuface=isNeed;
	}
	
	public void releaseSurface(){
		// While editing, both surfaces are kept.
		boolean isrelease = !IsInEdit();
		if(m_baseSurface!=null && isrelease){
			mainLayout.removeView(m_baseSurface);
			m_baseSurface.release();
			m_baseSurface=null;
		}
		
		if(m_topSurface!=null && isrelease){
			mainLayout.removeView(m_topSurface);
			m_topSurface.release();
			m_topSurface=null;
		}
	}
	
	public void setBackColor(int colorval){
		m_backcolor = colorval;
	}
	
	/**
	 * Sizes are tried in order: page content extents, then the client screen, then 640x360. The
	 * client size is applied per axis, so if only one axis is positive, the last check still
	 * replaces both with 640x360.
	 */
	public void checkSize(){
		if(ScreenWidth==0 || ScreenHeight==0){
			ScreenHeight=getMaxBottom();
			ScreenWidth=getMaxRight();
		}
		if (ScreenWidth==0 || ScreenHeight==0) {
			if (m_params.clientScreenWidth > 0)
				ScreenWidth = m_params.clientScreenWidth;
			if (m_params.clientScreenHeight > 0)
				ScreenHeight = m_params.clientScreenHeight;
		}
		if (ScreenWidth == 0 || ScreenHeight == 0) {
			ScreenWidth=640;
			ScreenHeight=360;
		}
	}

	public boolean Start(){
		System.out.println("-----Mcv Start ! -------");
		int i,pageindex,tmpno;
		McvPage pg;
		long begintime,tmpoffset;
		
		// An empty page list cannot start, so no surfaces or draw thread are created.
		if(PageList.isEmpty()) return false;
		isHideVideo=false;
		
		initSurface();
		
		m_isNeedTopLayer=false;
		for(pageindex = 0 ; pageindex < PageList.size(); pageindex++)
        {
            pg=PageList.get(pageindex);
            pg.RefreshLayer();
        }

        IsDelayStart=false;
		
		m_lastOpenVideoTick=0;
		m_IsPause=false;
		isMcvEnd=false;
		
	 	if(InTimeMode()==true && ts.timelen>0){
	 		InitMcvTimer();
	 		
	 		// InitMcvTimer may set IsDelayStart. In that case Start returns true with no page,
	 		// draw thread or music started.
	 		if(IsDelayStart) {
	 			return true;
	 		}
	 		
	 		// The offset is split into whole cycles and the remainder. For example, timelen 60000
	 		// and offset 150000 give passcount 2 and remainder 30000, and begintick is the base
	 		// tick plus 120000.
	 		begintime=timerOffset;
	    	ts.passcount=begintime/ts.timelen;
	    	tmpoffset=begintime%ts.timelen;
	    	if(IsTmpPlay){
		    	ts.begintick=timerTmpBeginTick+ts.passcount*ts.timelen;
		    }else{
		    	ts.begintick=timerBeginTick+ts.passcount*ts.timelen;
		    }
	    }else{
		    tmpoffset=0;
	   	}
		m_curplaymcv=this;
		
		beginPlayTick = new Date().getTime();
		if(InTimeMode()==true){
	    	CurPageNo=-1;
	    	if(tmpoffset!=0 && ts.timelen!=0){
	    		// find the last standard page whose start time has already passed
	        	for(i=PageList.size()-1;i>=0;i--){
	                tmpno=i%PageList.size();
	                pg=PageList.get(tmpno);
	                if(pg.objlist!=null && pg.IsStdPage() && tmpoffset>=pg.ts.timebegin){
	                	CurPageNo=tmpno;
	                	tmpoffset-=pg.ts.timebegin;
	                	break;
	                }
	            }
	        }else{
	        	CurPageNo=FindStdPage(0,true);
	        }
	        if(CurPageNo>=0){
	        	CreatePage(mainContext,mainLayout,CurPageNo);
	        	PageList.get(CurPageNo).Start(tmpoffset);
	        }
	    }else{
			if(IsInEdit()){
				for(i=0;i<PageList.size();i++){
					if(PageList.get(i).PlayTimeMode!=TPlayTimeMode.pmGlobal){
						CurPageNo=i;
						break;
					}
				}
			}else{
				CurPageNo=FindStdPage(0,true);
			}
	        
	        if(CurPageNo>=0){
	        	CreatePage(mainContext,mainLayout,CurPageNo);
	        	PageList.get(CurPageNo).Start(tmpoffset);
	        }
	    }
	    
	    m_IsVideoGlobal=false;
	    for(pageindex = 0 ; pageindex < PageList.size(); pageindex++)
	    {
	        pg=PageList.get(pageindex);

	        if(pg.PlayTimeMode==TPlayTimeMode.pmGlobal)
	        {
	        	IsGlobalPage =true;
	        	// Global pages with video go on globalLayout; the others go on mainLayout.
	        	if(pg.IsHasVideo()){
	        		CreatePage(mainContext,globalLayout,pageindex);
	        	}else{
	        		CreatePage(mainContext,mainLayout,pageindex);
	        	}
	            if(pg.IsHasVideo())
	            {
	                m_IsVideoGlobal=true;
	                // Cast mode 1 is requested only when mcnet is initialised, rgbmode is 0, and
	                // cast mode has not been stopped.
	                if(m_mcnetMgr!=null && m_mcnetMgr.IsInitOk() && m_params.rgbmode==0 && m_IsStopCastMode==false){
	                	m_mcnetMgr.mcnet_setcastmode(1);
	                }
	            }
	            
	             pg.Start(tmpoffset);
	             
	        }
	    }
	    
	    if(CurPageNo<0 && mcsvr.onSetBackColor(Color.BLACK)==false) mainLayout.setBackgroundColor(Color.BLACK);
	    
	    // draw interval in ms
	    int mytimeout=15;
		// The interval is 15 ms when bit 0 of mc100type is set. Otherwise it is 25 ms, or 30 ms
		// for an active mcnet mode above 0. Mcnet mode 0 overrides this back to 15 ms. Editing
		// always uses 25 ms.
		if((m_params.mc100type & 1)==0){
	    	mytimeout=25;
		    if(m_mcnetMgr!=null && m_mcnetMgr.get_mcnetMode()>0 && m_mcnetMgr.IsInitOk() && m_mcnetMgr.IsActive()){
		    	mytimeout=30;
		    }
		    if(m_mcnetMgr!=null && m_mcnetMgr.get_mcnetMode()==0) mytimeout=15;
	    }
	    if(m_params.IsInEdit) mytimeout=25;
	    
		// Update runs on this thread, through the 1001 messages that the draw thread posts.
		mainHandler=new MainHandler();
		drawThread=new DrawThread(this,mytimeout);
		drawThread.setPriority(Thread.MAX_PRIORITY);
		drawThread.setInterval(mytimeout);
		
		drawThread.start();
		
		m_totalPlayTimeMs=0;
		
		if(m_musicbox!=null && m_musicbox.soundlist.size()>0){
			m_musicbox.Start(0);
		}
		
		return true;
	}

	public void Stop(){
		System.out.println("----Mcv Stop! ------");		
		UnlockScreen();
		
		// Playback is paused before the draw thread is stopped.
		Pause();
		
		if(drawThread!=null){
			drawThread.Stop();
			drawThread=null;
		}
		// Pending 1001 messages are dropped so the handler cannot call Update after stopping.
		if(mainHandler!=null) mainHandler.removeMessages(1001);
		int i;
		if(PageList.isEmpty()) return;
		
		if(m_tmpTxtObj!=null) m_tmpTxtObj.Stop();

		for(i = 0 ; i < PageList.size(); i++){
			if(PageList.get(i).PlayTimeMode==TPlayTimeMode.pmGlobal){
				PageList.get(i).Stop();
			}
		}
	    if(CurPageNo>=0){
	    	PageList.get(CurPageNo).Stop();
	    	CurPageNo=-1;
	    }
	    if(m_musicbox!=null) m_musicbox.Stop(); 
	}

	public void release()
	{
		Stop();
		release1();
	}
	
	protected synchronized void release1()
	{
		System.out.println("d9: mcv release 2 !!");
		clear(true);
	}

	/**
	 * After this the page list and font cache are empty, so Start returns false until pages are
	 * loaded again. LoadFont rebuilds the font list on demand.
	 */
	public void clear(boolean isremove)
	{
		int i;
		if(fontlist !=null) fontlist.clear();
		fontlist =null;
		if(PageList ==null) return ;
		Stop();
		for(i = 0 ; i < PageList.size(); i++)
		{
			PageList.get(i).release();
		}
		PageList.clear();
		if(isremove){
			if(mainLayout!=null) removeAllViews(mainLayout);
			if(globalLayout!=null) {
				globalLayout.removeAllViews();
				m_tmpTxtObj = null;
			}
		}
		closeMusicBox();
		releaseSurface();
	}
	
	/**
	 * The pages are released but stay in PageList. Surfaces and the music box are kept.
	 */
	public void StopAndClear()
	{
		int i;
		if(fontlist !=null) fontlist.clear();
		fontlist =null;
		if(PageList ==null) return ;
		Stop();
		for(i = 0 ; i < PageList.size(); i++)
		{
			PageList.get(i).release();
		}
		if(mainLayout!=null){
			removeAllViews(mainLayout);
			System.out.println("d9:REMOVE ALL");
		}
		if(globalLayout!=null) {
			globalLayout.removeAllViews();
			m_tmpTxtObj = null;
		}
	}
	
	/**
	 * With isSameobj the scan wraps around from pageindex: index 2 of 4 pages checks 2, 3, 0, 1.
	 * Otherwise it only scans up to the last page. Pages with a null objlist are skipped, and -1
	 * means no standard page was found.
	 */
	int FindStdPage(int pageindex,boolean isSameobj){
	    int tmpno;
	    int tmpindex;
	    McvPage pg;
	    tmpindex=pageindex;
	    if(isSameobj){
	        for(tmpno=tmpindex;tmpno<PageList.size()+tmpindex;tmpno++){
	        	int k=tmpno%PageList.size();
	            pg=PageList.get(k);
	            if(pg.objlist==null) continue;
	            if(pg.IsStdPage()) return k;
	        }
	    }else{
	        for(tmpno=tmpindex;tmpno<PageList.size();tmpno++){
	            pg=PageList.get(tmpno);
	            if(pg.objlist==null) continue;
	            if(pg.IsStdPage()) return tmpno;
	        }
	    }
	    return -1;
	}
	public static class FontInfo{
		public String fontname,fontfile;
		public Typeface font;
	    public FontInfo(){ 	
	    	fontname=null;fontfile=null;
	    	font=null;
	    }
	}
	
	public Typeface LoadFont(String fontname,String fontfile){
		if(getFontPool()!=null){
			Typeface ft = getFontPool().LoadFont(fontname,fontfile);
			if(ft!=null) return ft;
		}
		// Without a file name the font is looked up as fontname plus ".ttf". Names containing ':'
		// or '\\' after the first character are cut down to the bare file name under m_fontDir.
		if(fontfile==null || fontfile.length()==0) fontfile=fontname+".ttf";
		if(fontfile.indexOf(':')>0 || fontfile.indexOf('\\')>0) fontfile=McFileUtils.GetFileName(fontfile);
		fontfile=m_fontDir+fontfile;
		
		if(fontlist==null) fontlist=new ArrayList<FontInfo>();
		for(int i=0;i<fontlist.size();i++){
			FontInfo info=fontlist.get(i);
			if(info.fontfile.equals(fontfile)){
				return info.font;
			}
		}
		
		if(McFileUtils.IsExists(fontfile)==false) return null;
		FontInfo info =new FontInfo();
		info.fontname=fontname;
		info.fontfile=fontfile;
		info.font=null;
		
		try{
			info.font=Typeface.createFromFile(fontfile);
		}catch(Exception ex){}
		
		// Missing or unloadable fonts return null and are not cached, so each later call tries to
		// load them again.
		if(info.font==null) return null;
		
		fontlist.add(info);
		
		return info.font;
	}
	
	public int getMaxRight(){
		int ret=0,wd;
		for(int i=0;i<PageList.size();i++){
			wd=PageList.get(i).getMaxRight();
			if(wd>ret) ret=wd;
		}
		return ret;
	}
	public int getMaxBottom(){
		int ret=0,hi;
		for(int i=0;i<PageList.size();i++){
			hi=PageList.get(i).getMaxBottom();
			if(hi>ret) ret=hi;
		}
		return ret;
	}
	public void onAfterLoaded(){
		for(int i=0;i<PageList.size();i++){
			PageList.get(i).onAfterLoaded();
		}
	}
	public int timertag=0;
	public TPopState CheckTimer(){
		McvPage pg;
		McvSrcTv tv;
		if(PageList==null || PageList.size()==0) return TPopState.ppClosed;
		
		pg=(McvPage)PageList.get(0);
		// Only the first page is checked, and only if it is a popup page.
		if(pg.PlayTimeMode!=TPlayTimeMode.pmPopup) return TPopState.ppClosed;
		
		pg.checkPlayState();
		TPopState ret = pg.playstate;
		
		// NeedOpen and NeedClose are turned into Opened and Closed here, so each transition is
		// reported to the caller only once.
		if(pg.playstate == TPopState.ppNeedOpen)
		{
			tv=pg.timelist.get(pg.chktimeIndex);
			
			// A null time entry gives timertag -1.
			if(tv==null) timertag=-1;
			else{
				timertag = tv.tag;
			}
			
			pg.playstate = TPopState.ppOpened;
		}
		if(pg.playstate == TPopState.ppNeedClose)
		{
			pg.playstate = TPopState.ppClosed;
		}
		
		return ret;
	}
	static class TMcvTimer{
		String mcv;
		int state;
	}
	/**
	 * Returns the first popup page that needs opening or closing, with its timerMcv in tm.
	 * Otherwise it returns the state of the last popup page checked, or ppClosed if there are no
	 * popup pages.
	 */
	public TPopState CheckTimerMcv(TMcvTimer tm){
		McvPage pg;
		tm.state=0;
		tm.mcv=null;
		if(PageList==null || PageList.size()==0) return TPopState.ppClosed;
		TPopState ret = TPopState.ppClosed;
		for(int i = 0 ; i<PageList.size();i++){
			pg=(McvPage)PageList.get(i);
			if(pg.PlayTimeMode==TPlayTimeMode.pmPopup){
				pg.checkPlayState();
				ret = pg.playstate;
				if(ret == TPopState.ppNeedOpen)
				{
					tm.mcv=pg.timerMcv;
					pg.playstate = TPopState.ppOpened;
					return ret;
				}
				if(ret == TPopState.ppNeedClose)
				{
					tm.mcv=pg.timerMcv;
					pg.playstate = TPopState.ppClosed;
					return ret;
				}
			}
		}
		return ret;
	}
	public class McvTime {
		public tps playstate;
		public long timelen;
		public long timebegin;
		public long passcount;
		public long begintick;

		public McvTime() {
			playstate = tps.Null;
			timelen = 0;
			timebegin = 0;
			passcount = 0;
			begintick = 0;
		}

		/**
		 * playstate is not copied and keeps its current value.
		 */
		public void CopyFrom(McvTime t) {
			timelen = t.timelen;
			timebegin = t.timebegin;
			passcount = t.passcount;
			begintick = t.begintick;
		}
	}
	
	public class McvSrc
	{
		public float zoom;
		
		public McvSrc()
		{
		}
		
		public float getzoom()
		{
			return zoom;
		}
		
		public String getSrcFile()
		{
			return "";
		}
		public void setSrcFile(String file)
		{
		}
		
		public int getSubCount()
		{
			return getSubCount(0);
		}
		
		public int getSubCount(int level)
		{
			return 0;
		}

		public McvSrc getSubItem(int idx)
		{
			return getSubItem(idx, 0);
		}
		
		public McvSrc getSubItem(int idx, int level)
		{
			return null;
		}
		
		public TSrcType getSrcType()
		{
			return TSrcType.src_txt;
		}
		
		public boolean CopyFrom(McvSrc src, int copyFlag)
		{
			return false;
		}
	}
    
    public static int mAutoNameMaxIdx = 0;	//自动命名最大编号
	public int ShowLeft = 0;
	public int ShowTop = 0;
	private String mcvXml = "";

	
	/**
	 * Global defaults shared by every Mcv through the static m_params; each PlayMcv and NewMcv
	 * copies them in via SetParams.
	 */
	public static class TPlayParam {
		public IMcSvrActivity mcsvr = null; 
		public IMcnetMgr mcnetMgr = null;
		public Context mainContext = null;
		public AbsoluteLayout mainLayout = null;
		public AbsoluteLayout globalLayout = null;
		public int clientScreenWidth = 0;
		public int clientScreenHeight = 0;
		
		public String fontDir = "";
		
        public int mc100type;
        
        public int rgbmode = 1;
        public float fkVolume = 1.0f;
        public boolean IsInEdit = false;
        public float moveSpeedScale = 1.0f;		//移动速度的缩放因子
        public int wrapMode = 0;				
        public int wrapWidth = 0;
        public int runmode = 0; //运行模式
	}
	
	static class TTmpText {
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		int bordercolor = 0;
		int borderwidth = 0;
		float fontsize = 0;
		int fontcolor = 0;
		int backmode = 0;
		int backcolor = 0;
		int alignx = 0;
		int aligny = 0;
		float playtime = 0;
		int playtimeAll = 0;
		int playCountAll = 0;
		int wrap = 0;
		int speedLevel = 0;
		int drawmode = 0;
		int tag = 0;
		String txt;
		int[] res;
		String aniMode;
	}
	
	/**
	 * Returns the first object with this id in page order, or null.
	 */
	McvObj FindObj(int objId)
	{
		for (int i = 0; i < PageList.size(); i++) {	
			McvPage page = PageList.get(i);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).id == objId ) {
					return  page.objlist.get(io);
				}				
			}
		}					    			   
		return null;
	}
	
	
	McvObj FindObj(String objName)
	{
		if (objName == null || objName.length() == 0) return null;
		
		//优先在当前页查找
		if (CurPageNo >= 0 && CurPageNo < PageList.size()) {
			McvPage page = PageList.get(CurPageNo);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).Name.equals(objName) ) {
					return  page.objlist.get(io);
				}				
			}	
		}
		
		for (int i = 0; i < PageList.size(); i++) {	
			McvPage page = PageList.get(i);
			for (int io = 0; io < page.objlist.size(); io++) {
				if ( page.objlist.get(io).Name.equals(objName) ) {
					return  page.objlist.get(io);
				}				
			}
		}					    			   
		return null;
	}
	
    public boolean SetMcvText(int objId, String objName, String txt, int mode)
    {
    	McvObj obj = null;
    	// A positive id takes precedence; the name is only tried when no id is given or the id is
    	// not found.
    	if (objId > 0) obj = FindObj(objId);
    	if (obj == null && objName != null) obj = FindObj(objName);
	    if (obj == null) return false;
	   
	    McvTextBox txtBox = (McvTextBox)obj;
	    if (txtBox == null) return false;
	    
	    txtBox.ChangeText(txt, mode);
		    
	    return true;
    }
    
    public void clearTmpMcvText() {
		if (m_tmpTxtObj == null) return;

		m_tmpTxtObj.Stop();

		if (m_tmpTxtObj.view != null) {
			globalLayout.removeView((View)m_tmpTxtObj.view);
		    m_tmpTxtObj.view = null;
		    if (globalLayout.getChildCount() == 0) {
				globalLayout.setVisibility(View.INVISIBLE);	//空就隐藏
		    }
		}
		
		m_tmpTxtObj = null;
    }
    
    public boolean AddTmpMcvText(McvTextBox txtObj)
    {
    	// At most one temporary text exists; the previous one is stopped and removed from
    	// globalLayout before the new one is added.
    	if (m_tmpTxtObj != null) {	//删除重叠的
    		m_tmpTxtObj.Stop();
    		globalLayout.removeView((View)m_tmpTxtObj.view);
    		m_tmpTxtObj = null;
    	}
    	m_tmpTxtObj = txtObj;
    	
    	AddMcvTextObj(m_tmpTxtObj, this.mainContext, globalLayout);

		// globalLayout is shown when a temporary text is added, and hidden again in
		// clearTmpMcvText once it has no children left.
		globalLayout.setVisibility(View.VISIBLE);	//显示出来
		
    	m_tmpTxtObj.Start(0L);
    	return true;
    	
    }
    
    public boolean AddTmpMcvText(TTmpText txtObj) {
    	if (txtObj == null) return false;
    	
    	// The play time is stored on the Mcv, not on the text object, so each new temporary text
    	// overwrites it.
    	m_tmpTxtPlayTime = txtObj.playtimeAll;	//播放时间  设置的全局
    	
    	System.out.println("add tmp text :" + txtObj.txt);
    	
    	McvTextBox obj = new McvTextBox();
    	obj.objtype = "McTextBox";
    	obj.left = txtObj.left;
    	obj.top = txtObj.top;
    	obj.width = txtObj.width;
    	obj.height = txtObj.height;
    	if (obj.height == 0) obj.height = (int)(txtObj.fontsize * 2.5f);
    	// Only the low three bits select placement (0..7); 0, 3 and 4..7 keep the given position.
    	int tag = txtObj.tag & 0x07;
    	switch (tag) {
    		case 0:
    			break;
    		case 1://在顶部显示
    			obj.top = 0;
    			obj.left = 0;
    			obj.width = this.ScreenWidth;
    			break;
    		case 2://在底部显示
    			// Bottom placement uses the height already settled above, so the box ends flush
    			// with the design screen's bottom edge.
    			obj.top = this.ScreenHeight - obj.height - 0;
    			obj.left = 0;    			
    			obj.width = this.ScreenWidth;
    			break;
    		case 3:
    			break;
    	}
    	//颜色按 BGR 顺序存储
    	obj.borderColor = Color.rgb((txtObj.bordercolor & 0x000000ff), 
    			(txtObj.bordercolor >> 8) & 0xff ,(txtObj.bordercolor >> 16) & 0xff);
    	obj.borderWidth = txtObj.borderwidth;
    	obj.fontsize = txtObj.fontsize;
    	obj.fontcolor = Color.rgb((txtObj.fontcolor & 0x000000ff), 
    			(txtObj.fontcolor >> 8) & 0xff ,(txtObj.fontcolor >> 16) & 0xff);
    	obj.backmode = txtObj.backmode;
    	obj.backcolor = Color.rgb((txtObj.backcolor & 0x000000ff), 
    			(txtObj.backcolor >> 8) & 0xff ,(txtObj.backcolor >> 16) & 0xff);
    	obj.alignx = txtObj.alignx;
    	obj.aligny = txtObj.aligny;
    	obj.playtime = txtObj.playtime;
    	obj.wrap = txtObj.wrap;
    	obj.speedLevel = txtObj.speedLevel;

    	obj.drawmode = 0;
    	obj.animode = TextAni.getAniModeByNameCN(txtObj.aniMode);
    	obj.resetTxtList(txtObj.txt);
    	
    	return AddTmpMcvText(obj);
    }
    
    public void AddMcvTextObj(McvTextBox obj, Context mainContext, AbsoluteLayout mainLayout)
    {
	    // Only McTextBox and McInfoBox are handled. drawmode 0 builds a text view and drawmode 1
	    // builds an image view; any other drawmode creates no view.
	    if ( "McTextBox".equals(obj.objtype) 
	    		|| "McInfoBox".equals(obj.objtype)
	    		) 
	    {
	    	if (obj.drawmode == 0) {
	        	MyTextView view = new MyTextView(obj);
	        	obj.textView = view;
	        	obj.view = null;
	        	obj.resetView();
	           
        		view.setBorderWidth(obj.borderWidth);
            	view.setBorderColor(obj.borderColor);
            	
            	view.setTextColor(obj.fontcolor);		//设置字体颜色
            	view.setTextSize(obj.getTrueSize());
            	
            	if (obj.wrap != 0) {
            		view.setWrap(true);
            	}
            	else {
            		view.setWrap(false);
            	}
            	
            	// backmode 0 forces a transparent background. A non-zero backmode with backcolor 0
            	// leaves the view's default background untouched.
            	if (obj.backmode == 0) {	//透明
            		view.setBackgroundColor(0);
            	}
            	else if (obj.backmode == 0 || obj.backcolor == 0) {

            	}
            	else {
            		view.setBackgroundColor(obj.backcolor);	//设置背景
            	}

        		newAbsLayout(obj.width, obj.height, obj.left, obj.top);
        		view.setPos(obj.left, obj.top, obj.width, obj.height);
        		view.setTag(obj.parentPage);
	    	}
	    	
	    	if (obj.drawmode == 1) {	
	    		MyImageView imgView =  new MyImageView(obj);
	    		obj.view = null;
	    		obj.imgview = imgView;
	    		obj.resetView();
	           
            	if (obj.backmode == 0) {	//透明
            		imgView.setBackgroundColor(0);
            	}
            	else if (obj.backmode == 0 || obj.backcolor == 0) {

            	}
            	else {
            		imgView.setBackgroundColor(obj.backcolor);	//设置背景
            		int color = obj.borderColor;
            		// The border takes the background's alpha while keeping its own RGB.
            		obj.borderColor= Color.argb(Color.alpha(obj.backcolor), 
        				Color.red(color),Color.green(color), Color.blue(color));
            	}
        		
        		imgView.setBorderWidth(obj.borderWidth);
            	imgView.setBorderColor(obj.borderColor);
        		
        		imgView.setPos(obj.left, obj.top, obj.width, obj.height);
        		imgView.setScaleType(ImageView.ScaleType.FIT_XY);  
        		imgView.setTag(obj.parentPage);
	    	}

	    	
	    }
    } 
     
    void refreshVolume()//根据给定的音量刷新界面
    {
        for (int i = 0; i < PageList.size(); i++) {
        	McvPage page = PageList.get(i);
            for (int io = 0; io < page.objlist.size(); io++) {            
                McvObj it =  page.objlist.get(io);
                it.refreshVolume();
            }
        }
    }
    
    //初始化定时播放的起始时间，未到开始时间时按前一天补播
    void InitMcvTimer()
    {
    	Date TheTime = new Date();
    	// timerBeginSec packs the start time as decimal HHMMSS, e.g. 83015 gives hour 83015/10000
    	// = 8, minute 3015/100 = 30, second 15, applied to today's date.
    	TheTime.setHours(timerBeginSec / (100 * 100));
    	TheTime.setMinutes(timerBeginSec % (100 * 100) / 100);
    	TheTime.setSeconds(timerBeginSec % 100);
    	
    	long tick = TheTime.getTime();
    	// Drop the milliseconds so the start tick falls on a whole second.
    	tick = (tick / 1000) * 1000;			//归档到秒
    	timerBeginTick = tick;
    	long curTick = mcsvr.getCurTick();			//当前时间
    	timerOffset = curTick - tick;
    	// Start time already passed today: the offset is positive, and a start under 10 s late is
    	// flagged as a delayed start.
    	if (curTick > tick) {
    		IsTmpPlay = false;
    		if (timerOffset < 10 * 1000) {
    			IsDelayStart = true;
    		}
    	}
    	else {
	    	// Start time not reached yet: a schedule shorter than one day is moved back 24 h and
	    	// catch-up play begins mid-way; a schedule of a day or longer starts now with zero
	    	// offset.
	    	if (ts.timelen < 24 * 3600 *1000){
		    	IsTmpPlay = true;
		    	timerTmpBeginTick = tick - 24 * 3600 * 1000;       //向前移动一天
		    	timerOffset = curTick - timerTmpBeginTick;
	    	}
	    	else {
	    		IsTmpPlay = false;
	    		timerBeginTick = curTick;
	    		timerOffset = 0;
	    	}
    	}
    }
    
    boolean InTimeMode()	//判断是否处于定时模式 
    {
    	// Timed mode needs both timeMode 1 and a positive schedule length; timeMode 1 with a zero
    	// length plays as normal.
    	return (timeMode == 1 && ts.timelen > 0);
    }
    
    //静态函数 播放
    public static Mcv PlayMcv(String xmlFile) {
    	return PlayMcv(xmlFile, 0, 0, true);
    }
    
    public static Mcv PlayMcv(String xmlFile, int startSec, int 
    		timeMode, boolean autoStart) 
    {
    	if (m_params == null) return null;
    	//check file
    	if (McFileUtils.IsExists(xmlFile) == false) return null;
    	
    	String dir = McFileUtils.GetFilePath(xmlFile);
    	InputStream is = null;
    	Mcv tmpMcv = null;
    	try {
        	is = new FileInputStream(xmlFile);
            tmpMcv = LoadMcvFromXml(is);
            tmpMcv.setMcvXml(xmlFile);
            is.close();

        	if (tmpMcv != null && tmpMcv.PageList != null ) {

	    		if (m_params.mcsvr != null && m_params.mcnetMgr != null) {
	            	if (m_params.mcnetMgr.IsInitOk() && 
	            			m_params.mcnetMgr.get_mcnetMode() != 0) {
	
	        	    	int sw = tmpMcv.ScreenWidth;
	        	    	int sh = tmpMcv.ScreenHeight;
	        	    	// Multicast uses the client screen size when it is configured and falls
	        	    	// back to the design size. It is not started if either dimension is 0.
	        	    	if (m_params.clientScreenWidth > 0) {
	        	    		sw = m_params.clientScreenWidth;
	        	    	}
	        	    	if (m_params.clientScreenHeight > 0) {
	        	    		sh = m_params.clientScreenHeight;
	        	    	}
	        	    	if ( sw != 0 && sh != 0) {
	        	    		//启动多播服务
	        	    		m_params.mcnetMgr.mcnet_start(sw, sh, 0, -1);
	        	    	}           			
	            	}            
	        		// Network mode 0 stops any running multicast.
	        		if ( m_params.mcnetMgr.IsInitOk() && m_params.mcnetMgr.get_mcnetMode() == 0) {
	        			m_params.mcnetMgr.mcnet_stop();
	        		}
	    		}        		
	
	        	tmpMcv.ShowWidth = tmpMcv.ScreenWidth;	//设置为默认大小
	        	tmpMcv.ShowHeight = tmpMcv.ScreenHeight;
	        	
	        	// When wrapMode is 1, a design wider than 1920 shown on a client wider than 960 is
	        	// displayed at the client's size. Otherwise it is shown at design size.
	        	if (m_params.wrapMode == 1)
	        	{
	        		if (tmpMcv.ScreenWidth > 1920 && m_params.clientScreenWidth > 960) {
	        			tmpMcv.ShowWidth = m_params.clientScreenWidth;
	        			tmpMcv.ShowHeight = m_params.clientScreenHeight;
	        		}
	        	}
	        	
	        	// Scale is reset to 1 here whatever the show size, so this path draws at design
	        	// coordinates.
	        	tmpMcv.ScaleX = 1;
	        	tmpMcv.ScaleY = 1;
	        	
	           	System.out.println("-------start mcv ! " + xmlFile + " auto=" + autoStart);
	        	tmpMcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
	        			m_params.globalLayout, dir, m_params.fontDir, timeMode, m_params.mcnetMgr);
	        	if (autoStart) {
	        		tmpMcv.Start(startSec);		
	        	}
        	}
    		
        } catch (Exception e) {
    		// On any load or start failure the stream is closed, a partly built Mcv is released
    		// and null is returned.
    		if (is != null) {
    			try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
    		}
    		e.printStackTrace();
    		System.out.println("-------Load xml error !" + xmlFile);
    		if (tmpMcv != null) {
    			tmpMcv.release();
    		}

    		return null;
		}
        if (tmpMcv != null) {
        	System.out.println("-------play mcv :" + xmlFile);
        }else {
        	System.out.println("-------play mcv Failed! :" + xmlFile);
        }
        
    	return tmpMcv;
    }
    
    public static boolean PlayMcv(Mcv tmpMcv, int screenWidth, int screenHeight, int 
    		startSec, int timeMode, boolean autoStart) 
    {
    	if (m_params == null) return false;
    	
    	tmpMcv.ShowWidth = screenWidth;	//设置为默认大小
    	tmpMcv.ShowHeight = screenHeight;
    	tmpMcv.checkSize();	//检查大小
    	// A zero width or height falls back to the design size. checkSize runs before this
    	// fallback.
    	if (screenWidth == 0 || screenHeight == 0 ) {
    		tmpMcv.ShowWidth = tmpMcv.ScreenWidth;
    		tmpMcv.ShowHeight = tmpMcv.ScreenHeight;
    	}
    	
    	// Scale is show size over design size, e.g. 1920x1080 shown at 960x540 gives 0.5 on both
    	// axes.
    	tmpMcv.ScaleX = (float)tmpMcv.ShowWidth / (float)tmpMcv.ScreenWidth;
    	tmpMcv.ScaleY = (float)tmpMcv.ShowHeight / (float)tmpMcv.ScreenHeight;
    	if (tmpMcv != null && tmpMcv.PageList != null ) {
    		if (m_params.mcsvr != null && m_params.mcnetMgr != null) {
            	if (m_params.mcnetMgr.IsInitOk() && 
            			m_params.mcnetMgr.get_mcnetMode() != 0) {

        	    	int sw = tmpMcv.ShowWidth;
        	    	int sh = tmpMcv.ShowHeight;
        	    	if (m_params.clientScreenWidth > 0) {
        	    		sw = m_params.clientScreenWidth;
        	    	}
        	    	if (m_params.clientScreenHeight > 0) {
        	    		sh = m_params.clientScreenHeight;
        	    	}
        	    	if ( sw != 0 && sh != 0) {
        	    		//启动多播服务
        	    		m_params.mcnetMgr.mcnet_start(sw, sh, 0, -1);
        	    	}           			
            	}            
        		if ( m_params.mcnetMgr.IsInitOk() && m_params.mcnetMgr.get_mcnetMode() == 0) {
        			m_params.mcnetMgr.mcnet_stop();
        		}
    		}
        	
        	System.out.println("-------start mcv ! sw=" + screenWidth + "sh=" + screenHeight + " auto=" + autoStart);
        	tmpMcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
        			m_params.globalLayout, tmpMcv.getDir(), m_params.fontDir, timeMode, m_params.mcnetMgr);
        	if (autoStart) {
        		tmpMcv.Start(startSec);		
        	}
    	}
        
    	return true;
    	
    }
    
    public static Mcv NewMcv(int screenWidth, int screenHeight) {
    	Mcv mcv = new Mcv();
    	mcv.Name = "";
    	mcv.ScreenWidth = screenWidth;
    	mcv.ScreenHeight = screenHeight; 
        if (m_params != null)
        	mcv.SetParams(m_params.mainContext, m_params.mcsvr, m_params.mainLayout, 
    			m_params.globalLayout,"", m_params.fontDir, 0, m_params.mcnetMgr);
        return mcv;
    }
    
    public static boolean NewMcvXml(String xmlFile, int mcvWidth, int mcvHeight) {
        Mcv mcv = NewMcv(mcvWidth, mcvHeight);
        if (mcv == null) return false;

        return mcv.Save(xmlFile, false);
    }

    
    public McvObj FindObjAt(int x, int y) {
        return FindObjAt(x, y, true);
    }
    public McvObj FindObjAt(int x, int y, boolean IsReg)
    {
    	McvObj obj = null;
    	
    	for (int i = 0; i < PageList.size(); i++) {
    		
    		// Global pages are tested before the current page, so their objects win hit tests.
    		// With CurPageNo -1 only global pages are searched.
    		if (PageList.get(i).PlayTimeMode == TPlayTimeMode.pmGlobal) {
    			obj = PageList.get(i).FindObjAt(x, y, IsReg);
    			if (obj != null) return obj;
    		}
		}
        
    	if (CurPageNo >= 0)
    		obj = PageList.get(CurPageNo).FindObjAt(x, y, IsReg);
    	
    	return obj;
    }
    
    public String newObjName(String head)
    {
    	// Tries head1 to head999 and returns the first unused name. After that it falls back to a
    	// counter that is static and shared by all Mcv instances, and that name is not checked
    	// against existing objects.
    	for (int i = 1; i < 1000; i++)
    	{
    		String txt = head + i;
    		if (FindObj(txt) == null) return txt;
    	}
    	mAutoNameMaxIdx ++;
    	return "未命名" + mAutoNameMaxIdx;
    }
   
    public void SetParams(Context context, IMcSvrActivity svr, AbsoluteLayout main, AbsoluteLayout global,
    		String dir, String fontDir, int timeMode, IMcnetMgr mcnetMgr)
    {
    	mainContext = context;
    	mcsvr = svr;
    	mainLayout = main;
    	globalLayout = global;
    	// The folder keeps its trailing separator, so media names can be appended to it.
    	mcvDir = dir.length() > 0 ? McFileUtils.pather(dir) : dir;
    	m_fontDir = fontDir;
    	this.timeMode = timeMode;
    	m_mcnetMgr = mcnetMgr;
    }
    
    public boolean IsMb = false;	//模板节目
    
    public String getName()
    {
    	return Name;
    }
    
    /**
     * A name for a work that has none yet, from the time: "节目03151430" on 15 March at 14:30.
     */
    public String getDefName()
    {
    	return en2("节目", "Program") + new SimpleDateFormat("MMddHHmm").format(new Date());
    }
    
    public String getDir() 
    {
    	return mcvDir;
    }
    
    public String getMcvXml()
    {
    	return mcvXml;
    }
    
    public void setMcvXml(String mcvXml) {
    	this.mcvXml = mcvXml;
    	// The directory is derived from the xml path, so it always follows the last file set here.
    	this.mcvDir = McFileUtils.pather(McFileUtils.GetFilePath(mcvXml));
    }
    
	public String getFontDir()
	{
		return m_fontDir;
	}
	
    public synchronized void setScale(float scaleX, float scaleY)
    {
    	this.ScaleX =scaleX;
    	this.ScaleY = scaleY;
    }
    
    public synchronized void setShowSize(int w, int h)
    {
    	ShowWidth = w;
    	ShowHeight = h;
    	this.checkSize();
    	if (w == 0 || h == 0) {
    		ShowWidth = ScreenWidth;
    		ShowHeight = ScreenHeight;
    	}
    	// Same rule as PlayMcv: a zero w or h means design size, e.g. 1280x720 shown at 1920x1080
    	// gives 1.5.
    	ScaleX = (float)ShowWidth / (float)ScreenWidth;
    	ScaleY = (float)ShowHeight / (float)ScreenHeight;
    }
    
    public synchronized void setShowPos(int left, int top)
    {
    	ShowLeft = left;
    	ShowTop = top;
    }
    public float getScaleX() { return ScaleX; }
    public float getScaleY() { return ScaleY; }
    
    /**
     * Coordinates are scaled first and then offset, e.g. left 100, ScaleX 0.5, ShowLeft 20 gives
     * 70.
     */
    public float getScaleLeft(float left) { return ShowLeft + left * ScaleX; }
    public float getScaleTop(float top) { return ShowTop + top * ScaleY; }
    public float getScaleWidth(float width) { return width * ScaleX; }
    public float getScaleHeight(float height) { return height * ScaleY; }       
    
    /**
     * Use this where both axes must shrink or grow by the same factor.
     */
    public float getMinScale() {
    	return ScaleX < ScaleY? ScaleX : ScaleY;
    }
   
    /**
     * The cast truncates toward zero, e.g. 101 * 0.5 = 50.5 gives 50.
     */
    public int getScaleIntX(float width) {
    	return (int)(width * ScaleX); 
    }
    public int getScaleIntY(float height) {
    	return (int)(height * ScaleY);
    }  
    public int getScaleIntLeft(float left) {
    	return (int)(ShowLeft + left * ScaleX);
    }
    public int getScaleIntTop(float top) {
    	return (int)(ShowTop + top * ScaleY);
    }     
    
    public Rect getScaleRect(Rect r)
    {
    	// The rect is changed in place and returned. With both scales exactly 1 it is returned as
    	// is, so ShowLeft and ShowTop are not added either.
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	r.left = (int)(r.left * ScaleX); 
    	r.top = (int)(r.top * ScaleY);
    	r.right = (int)(r.right * ScaleX);
    	r.bottom = (int)(r.bottom * ScaleY);
    	r.left += ShowLeft; 
    	r.top += ShowTop;
    	r.right += ShowLeft;
    	r.bottom += ShowTop;
    	return r;
    }
    
    /**
     * The part of an imgW x imgH picture that a boxW x boxH box shows cropped: the largest centred
     * part of the box's shape, zoomed by scale (above 1 shows less) and moved by (dx, dy) box
     * pixels. Example: 400x200 in a 100x100 box at scale 1 and no move gives (100,0)-(300,200).
     */
    public static void getCropSrcRect(int imgW, int imgH, Rect rect, int boxW, int boxH,
    		float dx, float dy, float scale)
    {
    	if (imgW <= 0 || imgH <= 0 || boxW <= 0 || boxH <= 0 || scale <= 0) {
    		rect.set(0, 0, imgW, imgH);
    		return;
    	}
    	float k = Math.min((float)imgW / boxW, (float)imgH / boxH) / scale;	// picture pixels per box pixel
    	float w = boxW * k, h = boxH * k;
    	float left = (imgW - w) / 2 + dx * k, top = (imgH - h) / 2 + dy * k;
    	rect.set(Math.round(left), Math.round(top), Math.round(left + w), Math.round(top + h));
    }
    
    public RectF getScaleRect(RectF r)
    {
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	r.left *= ScaleX; 
    	r.top *= ScaleY;
    	r.right *= ScaleX;
    	r.bottom *= ScaleY; 
    	r.left += ShowLeft;
    	r.top += ShowTop;
    	r.right += ShowLeft;
    	r.bottom += ShowTop;
    	return r;
    }
    
    public Rect newScaleRect(Rect r)
    {
    	// Returns a copy when scaling, but the same object when both scales are 1, so callers must
    	// not assume they get a fresh rect.
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	Rect r2 = new Rect(r);
    	r2.left = (int) (r2.left * ScaleX); 
    	r2.top = (int) (r2.top * ScaleY);
    	r2.right = (int) (r2.right * ScaleX);
    	r2.bottom = (int) (r2.bottom * ScaleY);
    	r2.left += ShowLeft;
    	r2.top += ShowTop;
    	r2.right += ShowLeft;
    	r2.bottom += ShowTop;
    	return r2;
    }
    
    public RectF newScaleRect(RectF r)
    {
    	if ( ScaleX == 1 && ScaleY == 1) return r;
    	RectF r2 = new RectF(r);
    	r2.left *= ScaleX; 
    	r2.top *= ScaleY;
    	r2.right *= ScaleX;
    	r2.bottom *= ScaleY;
    	r2.left += ShowLeft;
    	r2.top += ShowTop;
    	r2.right += ShowLeft;
    	r2.bottom += ShowTop;
    	return r2;
    }
    
    
     public AbsoluteLayout.LayoutParams newAbsLayout(int width, int height, int left, int top)
    {
    	return new AbsoluteLayout.LayoutParams(getScaleIntX(width), getScaleIntY(height), getScaleIntLeft(left), getScaleIntTop(top));
    }
     
     
     public void HideVideo()
     {
    	 // The flag stays set after this call. Videos in plain video boxes and notice boxes
    	 // currently showing video are paused and made invisible.
    	 isHideVideo = true;
         for (int i = 0; i < PageList.size(); i++) {
         	McvPage page = PageList.get(i);
             for (int io = 0; io < page.objlist.size(); io++) {            
                 McvObj obj =  page.objlist.get(io);
                 if (obj.objtype.equals("McVideoBox")) {
                	 McvVideoBox vb = (McvVideoBox)obj;
                	 if (vb.view != null) {
                		McVideoView videoView = (McVideoView)vb.view;
	    				videoView.pause();
	    				videoView.setVisibility(View.INVISIBLE);
                	 }
                 }
                 if (obj.objtype.equals("McNoticeBox")) {
                	 McvNoticeBox nb = (McvNoticeBox)obj;
                	 if (nb.getCurSrc() != null && nb.getCurSrc().getSrcType() == TSrcType.src_video 
                			 && nb.videoView != null) {
                		 nb.videoView.pause();
                		 nb.videoView.setVisibility(View.INVISIBLE);
                	 }
                 }
             }
         }    	 
     }
     
     public boolean IsHideVideo() {
    	 return this.isHideVideo;
     }
     public boolean IsHasGlobal() {
     	for (int i = 0; i < PageList.size(); i++) {
     		// True as soon as any page reports itself as global.
     		if (PageList.get(i).IsGlobalPage())
     			return true;
 		}
     	return false;
     }
     
     
     public boolean IsHasVideo() {
    	 return IsHasVideo(false);
     }
	public static  String 		mcpath = "";								//mc所在文件路径
	private static McvBmpPool   m_bmppool = null;							//原始图片资源池
	private static McvFontPool  m_fontpool = null;							//字库池
	private static McvTagPool   m_tagpool = new McvTagPool();				//标签池
	private static Bitmap 		m_txtbmp = null;
	private static Canvas		m_txtcanvas = null;

	public static Resources m_res = null;  								//语言资源
	
	//检查各页中是否有视频
	public boolean IsHasVideo(boolean isplaying)
	{
		for (int i=0; i<PageList.size(); i++)
		{
			if (PageList.get(i).IsHasVideo(isplaying))
				return true;
		}
		return false;
	}
	
		
	//继续当前MCV（Page）中的所有视频播放
	public void ShowVideo()
	{
		isHideVideo = false;
		for (int i=0; i<PageList.size(); i++)
		{
			McvPage p = PageList.get(i);
			for (int j=0; j<p.objlist.size(); j++)
			{
				McvObj obj = p.objlist.get(j);
				if (obj.objtype.equals("McVideoBox"))
				{
					McvVideoBox box = (McvVideoBox)obj;
					if (box.view != null)
					{
						McVideoView view = (McVideoView)box.view;
						view.setVisibility(View.VISIBLE);
						view.start();
					}
				}
				if (obj.objtype.equals("McNoticeBox"))
				{
					McvNoticeBox box = (McvNoticeBox)obj;
					
					// Only notice boxes whose current source is a video have their video view
					// resumed.
					if (box.getCurSrc() != null && box.getCurSrc().getSrcType() == TSrcType.src_video && box.videoView != null)
					{
				
						box.videoView.setVisibility(View.VISIBLE);
						box.videoView.start();
					}
				}
			}
		}
	}
	

	
	//所有Mcv中静态数据初始化
	public static void Init(Context mainContext,AbsoluteLayout mainLayout,AbsoluteLayout globalLayout,String fontDir, IMcSvrActivity mcsvr,IMcnetMgr mcnetMgr,int mc100type,int rgbmode,boolean isInEdit){

		m_params.mainContext = mainContext;
		m_params.mcsvr   = mcsvr;
		m_params.mcnetMgr = mcnetMgr;
		m_params.mainLayout = mainLayout;
		m_params.globalLayout = globalLayout;
		m_params.fontDir = fontDir;
		m_params.mc100type = mc100type;
		m_params.rgbmode = rgbmode;
		m_params.IsInEdit = isInEdit;
	}
	
	//所有Mcv中静态数据重置
	public static void Uninit(){ 
		
		if (m_musicbox != null){
			m_musicbox.Clear();
			m_musicbox = null;
		}
		
		if (m_baseSurface != null){
			m_baseSurface.release();
			m_baseSurface = null;
		}

		if (m_topSurface != null){
			m_topSurface.release();
			m_topSurface = null;
		}
		
		if (m_bmppool != null){
			m_bmppool.Clear();
			m_bmppool = null;
		}
		if (m_fontpool != null){
			m_fontpool.Clear();
			m_fontpool = null;
		}
		// The tag pool is nulled here, but getTagPool recreates it on demand. m_params is not
		// reset by Uninit.
		if (m_tagpool != null){
			m_tagpool.Clear();
			m_tagpool = null;
		}
		if (m_txtbmp != null){
			m_txtbmp.recycle();
			m_txtbmp = null;
		}
		m_txtcanvas = null;
	}
	
	
	public static void Init(Context mainContext,AbsoluteLayout mainLayout,AbsoluteLayout globalLayout){

		// The defaults are an empty font directory, no activity or net manager, type 0, rgbmode 1,
		// and not in edit mode.
		Init(mainContext,mainLayout,globalLayout,"",null,null,0,1,false);
	}
	public static void setInEdit(boolean IsInEdit) {
		m_params.IsInEdit = IsInEdit;
	}
	public static boolean IsInEdit() {
		return m_params.IsInEdit;
	}
	//设置字库目录
	public static void setFontDir(String m_homePath){
		m_params.fontDir = m_homePath;
	}
	
	public static TPlayParam getParams()  {
		return m_params;
	}
	
	public static McvBmpPool getBmpPool(){
		return m_bmppool;
	}
	public static void InitBmpPool(){
		// The old pool is cleared before it is replaced.
		if (m_bmppool != null)
			m_bmppool.Clear();
		
		m_bmppool = new McvBmpPool();   //图像池
	}
	
	
	public static McvFontPool getFontPool(){
		return m_fontpool;
	}
	
	public static void InitFontPool(String fontdir){
		if (m_fontpool != null)
			m_fontpool.Clear();
		
		m_fontpool = new McvFontPool();   //字库池
		m_fontpool.setFontDir(fontdir);
	}
	
	public static void setMoveSpeedScale(float v) {
		m_params.moveSpeedScale = v;
	}
	
	public static ImageView.ScaleType getScaleType(int scalemode){
		ImageView.ScaleType ret = ImageView.ScaleType.FIT_XY;
		switch(scalemode){
		// 0 maps to CENTER_INSIDE, 1 to FIT_XY, and 2 or any other value to CENTER_CROP.
		case 0:ret = ImageView.ScaleType.CENTER_INSIDE;
		break;
		case 1:ret = ImageView.ScaleType.FIT_XY;
		break;
		case 2:ret = ImageView.ScaleType.CENTER_CROP;
		break;
		default:ret = ImageView.ScaleType.CENTER_CROP;
		}
		return ret;
	}
	
	public static McvTagPool getTagPool(){
		if (m_tagpool == null)
			m_tagpool = new McvTagPool();   //标签池
		
		return m_tagpool;
	}
	
	public static McvSoundBox getMusicBox(){
		return m_musicbox ;
	}

	/**
	 * A new, empty music box with its player, in place of any earlier one.
	 */
	public void initMusicBox(){
		closeMusicBox();
		m_musicbox = new McvSoundBox();
		if ((m_params.mc100type == 0) && (m_params.IsInEdit == false))
			m_musicbox.mp1 = new HiMediaPlayer();
		else
			m_musicbox.mp0 = new MediaPlayer();
	}

	public static void closeMusicBox(){
		if (m_musicbox != null){
			m_musicbox.Clear();
			m_musicbox.release();
			m_musicbox = null;
		}
	}

	/**
	 * Wrap mode: a work wider than 1920 shown on a client wider than 960 puts the part past the
	 * client's width in the lower half. Never while editing.
	 */
	public static boolean isScreenWrapMode(){
		return !IsInEdit() && m_params.wrapMode == 1 && m_params.clientScreenWidth > 960;
	}


	private int calcSample1(int w,int h,int reqWidth,int  reqHeight) {
	    int sampleSize = w/reqWidth;
	    if ( h / reqHeight < sampleSize )
	    	sampleSize = h / reqHeight;

		if (sampleSize > 1)
			sampleSize /=2;

	    if (sampleSize < 1)
	    	sampleSize = 1;
	    
	    return sampleSize;
	}
	private static int calcSample2(int w,int h,int reqWidth,int reqHeight) {
		float s1 = (float)w/(float)reqWidth;
		float s2 = (float)h/(float)reqHeight;
		float sample0 = s1;
		if (s2 < s1) sample0 = s2;

		// Adding 0.2 lets ratios just under a whole number round up, so 1.85 becomes 2. Results
		// from 2 to 10 snap down to 1, 2, 4 or 8. Values above 10 are returned unchanged. A zero
		// view size gives an infinite ratio, which casts to Integer.MAX_VALUE and is later clamped
		// to 16.
		int sample = (int)(sample0+0.2f);
		if (sample == 0)
			sample = 1;
		else if (sample == 1)
			sample = 1;
		else if (sample == 2 || sample == 3)
			sample = 2;
		else if (sample == 4 || sample == 5 || sample == 6)
			sample = 4;
		else if (sample == 7 || sample == 8 || sample == 9|| sample == 10)
			sample = 8;
		
		return sample;
	}
	
	
	//按比例裁减加载图片
	public static Bitmap LoadImage(String picpath,int ImageScaleMode,int vw,int vh, boolean ImageScaleSelf){
		
		Bitmap bmp = null;
		
		// A pool hit is tagged and returned without touching the file. The pool may be null before
		// InitBmpPool or after Uninit.
		if (getBmpPool() != null) {
			bmp = getBmpPool().GetBmp(picpath);
			if (bmp != null){
				getTagPool().AddTag(bmp,new Integer(1));
				return bmp;
			}
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //只解析边界
		BitmapFactory.decodeFile(picpath, options);

		// A zero width from the bounds-only pass is treated as no image, and null is returned.
		if (options.outWidth == 0)
			return null;

		
		int sampleSize = 1;
		
		if (ImageScaleMode == 0)
		{
			if ( ImageScaleSelf == false )
				sampleSize = calcSample2(options.outWidth, options.outHeight,vw, vh);
			else 
				sampleSize = 1;
		}
		else if (ImageScaleMode == -1) //平铺
			sampleSize = calcSample2(options.outWidth, options.outHeight,vw, vh);
		else
			sampleSize = 1;
		
		// calcSample2 already picks a power of two, and halving it here decodes at twice the
		// view's resolution. Example: a 1920x1080 file in a 480x270 view gives 4, halved to 2, so
		// it decodes at 960x540. The result is then held between 1 and 16.
		sampleSize /= 2;
		if (sampleSize < 1)
			sampleSize = 1;
		if (sampleSize > 16) sampleSize = 16;

		options.inSampleSize = sampleSize;
	    options.inJustDecodeBounds = false;
	    
		Bitmap bitmap = null;
		
		try{
			int red   = Color.argb (255,255,0,0);
			bitmap = BitmapFactory.decodeFile(picpath,options);
		}
		catch(OutOfMemoryError ex)
		{
			System.out.println("Out of Memory !!!!!!!!");
			System.gc();
			return null;
		}	
		
		return bitmap;
	}


	public static boolean IsDefaultFont(String fontfile){
		// A null or empty name, or one of the listed names, counts as the default font.
		if (fontfile == null)
			return true;
		if (fontfile.length() == 0)
			return true;
		
		if (fontfile.equals("黑体"))
			return true;
		
		if (fontfile.equals("微软雅黑"))
			return true;
		if (fontfile.equals("DroidSansFallback"))
			return true;

		return false;
	}

	public static String getMcvNameByPath(String mcpath){
		// A null path yields an empty name.
		if (mcpath == null)
			return "";
		String mcname = "";
		if (mcpath.endsWith(".xml"))
			mcname = McFileUtils.GetFileName(McFileUtils.GetFilePath(mcpath));
		else
			mcname = McFileUtils.GetFileName(McFileUtils.unpather(mcpath));

		return mcname;
	}

	public static void SetLanguage(Resources res, String lang) {
		m_res = res;
		m_lang = lang;
	}

	public static String GetLanguage() {
		return m_lang;
	}

	public synchronized void setGridView(byte[] pt,int objID){
		
	}
	
	public synchronized void setGridData(int itemID, int ItemIndexID, String SourceText){
		// Every page holding a grid with this id is updated, not just the first one found.
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null){
				grid.setGridData(ItemIndexID, SourceText);
			}
		}
	}
	
	public synchronized void setGridClear(int itemID){
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null)
				grid.GridClear();
		}
	}
	
	public synchronized void GridAddRow(int itemID,int count,String stringBuffer){
		for (int i = 0 ; i < PageList.size() ; i++ ){
			McvPage p = PageList.get(i);
			McvGrid grid = p.FindGrid(itemID);
			if (grid != null)
				grid.GridAddRow(itemID,count,stringBuffer);
		}
	}

	public void refreshTopLayer() {
		if (m_topSurface != null) {
			// Removing and re-adding the top surface puts it last among mainLayout's children, so
			// it is drawn above the others.
			mainLayout.removeView(m_topSurface);
			mainLayout.addView(m_topSurface);
			System.out.println("d9:-------refresh view");
		}
	}
	public static class TMessageBox {
		public int 		 state = 0;
		public long 	 beginTick = 0;
		public int		 timeout = 5000;
		public int       width = 400;
		public int		 height= 200;
		public String 	 title = "";
		public int 		 fontsize = 20;	
		public int       fontcolor = Color.WHITE;
		
		public String 	 title2 = null;
		public int 		 fontsize2 = 16;	
		public int       fontcolor2 = Color.WHITE;
		
		public int 		 backcolor = Color.rgb(220, 128, 00);
		public String 	 backimg   = null;
		public Bitmap 	 backbmp   = null;
	}
	
	public synchronized void ShowMessageBox(String title,int timeout, int width,int height, int fontsize,int fontcolor,int backcolor,String backimg){
		if (msgbox == null)
			msgbox = new TMessageBox();
		
		// The previous background bitmap is recycled before it is replaced, so its memory is not
		// held across messages.
		if (msgbox.backbmp != null){
			msgbox.backbmp.recycle();
			msgbox.backbmp = null;
		}

		msgbox.title = title;
		msgbox.width = width;
		msgbox.height= height;
		msgbox.fontsize = fontsize;
		msgbox.fontcolor = fontcolor;
		msgbox.backcolor = backcolor;
		msgbox.backimg   = backimg;
		
		String path = "";
		if (backimg != null && backimg.length() > 0){
			
			// A bare file name is looked up under mcpath/user/. A name with a slash is appended
			// straight to mcpath, so it needs its own leading slash. If neither path exists,
			// getMediaFile is tried. An empty path leaves backbmp null, and the box falls back to
			// backcolor.
			if (backimg.indexOf('/') < 0)
				path = mcpath+"/user/"+backimg;
			else
				path = mcpath+backimg;
			
			if (!McFileUtils.IsExists(path)){
				path = McFileUtils.getMediaFile(backimg, "");
				if (!McFileUtils.IsExists(path))
					path = "";
			}
			
			if (path.length() > 0)
				msgbox.backbmp = BmpUtils.LoadBmp(path);
		}
		
		refreshTopLayer();
		
		msgbox.timeout = timeout;
		msgbox.beginTick = new Date().getTime();
		msgbox.state = 1;
	}
	
	
	public void ShowMessageBox(TMessageBox box){
		if (msgbox == null)
			msgbox = new TMessageBox();
		
		if (msgbox.backbmp != null){
			msgbox.backbmp.recycle();
			msgbox.backbmp = null;
		}
		
		msgbox.backcolor = DrawUtils.Rgb2Color(box.backcolor);
		msgbox.fontcolor = DrawUtils.Rgb2Color(box.fontcolor);
		msgbox.fontcolor2 = DrawUtils.Rgb2Color(box.fontcolor2);
		msgbox.title = box.title;
		msgbox.title2 = box.title2;
		msgbox.backimg = box.backimg;
		msgbox.fontsize = box.fontsize;
		msgbox.fontsize2 = box.fontsize2;
		msgbox.height = box.height;
		msgbox.width = box.width;
		msgbox.timeout = box.timeout;
		
		String path = "";
		if (msgbox.backimg != null && msgbox.backimg.length() > 0){
			
			if (msgbox.backimg.indexOf('/') < 0)
				path = mcpath+"/user/"+msgbox.backimg;
			else
				path = mcpath+msgbox.backimg;
			
			if (!McFileUtils.IsExists(path)){
				path = McFileUtils.getMediaFile(msgbox.backimg, "");
				if (!McFileUtils.IsExists(path))
					path = "";
			}
			
			if (path.length() > 0)
				msgbox.backbmp = BmpUtils.LoadBmp(path);
		}
		
		// A zero timeout from the caller falls back to 5 seconds. Colours are converted with
		// Rgb2Color, unlike in the other overload.
		if (msgbox.timeout == 0)
			msgbox.timeout = 5000;

		refreshTopLayer();
		
		// beginTick and state are set last, so the box starts drawing only after every field and
		// the background are in place.
		msgbox.beginTick = new Date().getTime();
		msgbox.state = 1;
	}
	
	private void DrawMessageBox(Canvas canvas) {
		if (msgbox == null || msgbox.state != 1)
			return;
		long curtick = new Date().getTime();
		if (msgbox.beginTick==0){
			msgbox.beginTick = curtick;
		}
		Rect rect = new Rect();

		//计算窗口坐标
		int sw = msgbox.width,sh = msgbox.height;
		int scrw = (int)(ScreenWidth*ScaleX), scrh = (int) (ScreenHeight*ScaleY);
		
		// The box is centred on the scaled screen. Example: 1920 wide with a 400 wide box gives x0
		// = 760.
		int x0 = (scrw - sw)/2, y0 = (scrh - sh)/2;
		
		rect.set(x0, y0, x0+sw, y0+sh);
		Paint p = new Paint();
		
		//超时则清除消息框区域
		if (curtick-msgbox.beginTick > (long)msgbox.timeout){
			msgbox.state = 2;
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(rect, p);
			return;
		}
			
		if (msgbox.backbmp != null){
			canvas.drawBitmap(msgbox.backbmp, null,rect,null);
		}else {
			p.setColor(msgbox.backcolor);
			canvas.drawRect(rect, p);
		}
		
		//绘制标题
		p.setTextSize(msgbox.fontsize*1.33f);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);
		
		float fonth;
		float title1w = 0,title2w = 0;
		
		// title must not be null, because its length is read here.
		if (msgbox.title.length() == 0)
			title1w = 0;
		else
			title1w = p.measureText(msgbox.title);
		
		fonth = DrawUtils.getTextHeight(p);
		
		if (msgbox.title2 == null || msgbox.title2.length() == 0){
			float h_base = DrawUtils.getTextBaseHeight(p);
			float y_off  = (sh - fonth)/2;
			p.setColor(msgbox.fontcolor);
			
			canvas.drawText(msgbox.title,x0 + (sw - title1w)/2,y0 + y_off+fonth-h_base, p);			

		}else{
			p.setTextSize(msgbox.fontsize2*1.33f);
			p.setAntiAlias(true);

			if (msgbox.title2.length() == 0)
				title2w = 0;
			else
				title2w = p.measureText(msgbox.title2);

			float fonth2 = DrawUtils.getTextHeight(p);
			// The gap between the two lines is one sixth of their combined height. Example:
			// heights 30 and 24 give a gap of 9, a block of 63, and an offset of 68.5 in a 200
			// high box.
			float sp = (fonth + fonth2)/6;		
			
			float y_off = (sh - (fonth+sp+fonth2))/2;

			p.setTextSize(msgbox.fontsize*1.33f);
			p.setColor(msgbox.fontcolor);
			float h_base = DrawUtils.getTextOffsetY(p);			
			
			canvas.drawText(msgbox.title,x0 + (sw - title1w)/2,y0 + y_off+h_base, p);
					
			p.setTextSize(msgbox.fontsize2*1.33f);
			p.setColor(msgbox.fontcolor2);
			h_base = DrawUtils.getTextOffsetY(p);

			canvas.drawText(msgbox.title2,x0 + (sw - title2w)/2,y0 + y_off + fonth + sp+h_base, p);
			
		}
	}

	//设置图层
	public synchronized boolean setImageBox(String ImageID,String SourceID,String SrcList){
		System.out.println("d9: do set imagebox!!");
		McvObj obj = FindObj(ImageID);
		
		if (obj == null){
			System.out.println("d9: not found img :"+ImageID);
			return false;
		}
		if (!obj.objtype.equals("McImageBox"))
			return false;

		McvImageBox imagebox = (McvImageBox)obj;
		
		// The box is emptied first, so the new list replaces the old one rather than extending it.
		imagebox.Clear();
		
		// An empty SourceID defaults to the user folder. SourceID and SrcList must not be null.
		if (SourceID.length() == 0)
			SourceID = "user";  //默认user
		System.out.println("d9: do set imagebox!! 1b");
		String path = "";
		// split takes a regex, so the bar is escaped. Missing files are skipped silently. Start(0)
		// runs even when no picture was added.
		String[] slist = SrcList.split("\\|");

		for (int i = 0 ; i<slist.length ; i++){
			
			path = Mcv.mcpath +"/"+ SourceID +"/"+slist[i];
			if (McFileUtils.IsExists(path))
				imagebox.AddPic(path);
		}
		
		imagebox.Start(0);
		System.out.println("d9: do set imagebox!! 2");
		return true;
	}
	
	//设置影像框
	public synchronized boolean setVideoBox(String BoxID,String SourceID,String SrcList){
		System.out.println("d9: do set Videobox!!");
		McvObj obj = FindObj(BoxID);
		
		if (obj == null){
			System.out.println("d9: not found img :"+BoxID);
			return false;
		}
		if (!obj.objtype.equals("McVideoBox"))
			return false;

		McvVideoBox videobox = (McvVideoBox)obj;
		
		videobox.Clear();
		
		if (SourceID.length() == 0)
			SourceID = "user";  //默认user
		System.out.println("d9: do set Videobox!! 1b");
		String path = "";
		String[] slist = SrcList.split("\\|");

		for (int i = 0 ; i<slist.length ; i++){
			
			path = Mcv.mcpath +"/"+ SourceID +"/"+slist[i];
			if (McFileUtils.IsExists(path))
				videobox.Add(path);
		}
		
		videobox.Start(0);
		System.out.println("d9: do set Videobox!! 2");
		return true;
	}

	
	//修改参数对应的文本区域内容
	public synchronized boolean SetTexts(int txtmode,String sources){
		
		System.out.println("d9: do set texts!!");
		String[] slist = sources.split("\\|");
		
		for (int i = 0 ; i<slist.length ; i++){
			// Each entry is id:value. An entry with no colon, or with the colon first, is skipped.
			// The value keeps any later colons.
			int pos = slist[i].indexOf(':');
			if (pos > 0){
				String objid = slist[i].substring(0,pos);
				String value = slist[i].substring(pos+1);
				
				McvObj obj = FindObj(objid);
				// Ids that are missing or not text boxes are ignored, and the method still returns
				// true.
				if (obj != null && obj.objtype.equals("McTextBox")){
					McvTextBox textbox = (McvTextBox) obj;
					textbox.ChangeText(value, txtmode);
				}
			}
		}
		System.out.println("d9: do set texts 2!!");
		return true;
	}
	
	public static void setMcPath(String path2){
		
		mcpath = path2;
	}
	
	//设置是否显示lx
	public static void setShowLx(int showLx){
		// Repeating the current setting does nothing. Switching to 0 only sets m_lxHide, which
		// marks that a clear is needed.
		if (m_lxShow == showLx)
			return;
		m_lxShow = showLx;
		
		if (m_lxShow == 0) //0为不显示lx,1为显示lx
		{
			m_lxHide = 1;
		}
		if (m_lxShow == 1) //0为不显示lx,1为显示lx
		{
			//如果上层没有启动，则启动
			if (m_topSurface != null)
			{
				// The top layer is shown only if it exists and is currently hidden.
				if (m_topSurface.getVisibility() != View.VISIBLE)
				{
					Mcv p = getCurPlayMcv();
					if (p != null)
					{
						p.m_isNeedTopLayer = true;
						p.refreshTopLayer();
					}
					m_topSurface.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	//设置Lx显示模式（0为全屏,1为半屏,2为叠加）
	public static void setLxMode(int mode){
		m_lxmode = mode;
	}	
	
	public void setNeedStart(boolean isNeedStart){
		mIsNeedStart = isNeedStart;
	}
	
	//通知各页已缩放
	public void onZoomed(){
		for (int i = 0; i<PageList.size(); i++){
			PageList.get(i).onZoomed();
		}
	}
	public boolean m_IsError = false;									//播放过程中出现错误标志	
	
	private boolean mIsNeedStart = false;

	public class McvSrcTv {
		public String datetype = null;
		public String begindate = null;
		public String begintime = null;
		public String endtime = null;
		public String enddate = null;
		public McvDateType datetype1 = McvDateType.dtNull;
		public java.util.Date begindate1 = null;
		public java.util.Date begintime1 = null;
		public java.util.Date enddate1 = null;
		public java.util.Date endtime1 = null;
		public java.util.Date checkDay = null;

		public int tag = 0;
		public boolean isUseDateType1 = false;

		public void RefreshDay() {
			if (this.datetype == null)
				return;
			java.util.Date today = new java.util.Date();
			if (this.checkDay != null) {
				// getDay() is the day of the week, so the parsed times are rebuilt once the
				// weekday changes, not on every call.
				if (today.getDay() == this.checkDay.getDay()) {
					return;
				}
			}
			this.checkDay = today;
			java.util.Calendar d = java.util.Calendar.getInstance();

			if (!isUseDateType1) {
				this.datetype1 = McvDateType.dtNull;
				if (this.datetype.equals("每天"))
					this.datetype1 = McvDateType.dtEveryday;
				else if (this.datetype.equals("周一至周五"))
					this.datetype1 = McvDateType.dtWeek15;
				else if (this.datetype.equals("周六"))
					this.datetype1 = McvDateType.dtWeek6;
				else if (this.datetype.equals("周日"))
					this.datetype1 = McvDateType.dtWeek7;
				else if (this.datetype.equals("周一"))
					this.datetype1 = McvDateType.dtWeek1;
				else if (this.datetype.equals("周二"))
					this.datetype1 = McvDateType.dtWeek2;
				else if (this.datetype.equals("周三"))
					this.datetype1 = McvDateType.dtWeek3;
				else if (this.datetype.equals("周四"))
					this.datetype1 = McvDateType.dtWeek4;
				else if (this.datetype.equals("周五"))
					this.datetype1 = McvDateType.dtWeek5;
				else if (this.datetype.equals("指定日期"))
					this.datetype1 = McvDateType.dtDate;
				else if (this.datetype.equals("起止日期")
						|| this.datetype.equals("指定日期段"))
					this.datetype1 = McvDateType.dtDateRange;
				else if (this.datetype.equals("起止时间"))
					this.datetype1 = McvDateType.dtTimeRange;
			}
			if (this.datetype1 == McvDateType.dtNull)
				return;

			try {
				if (this.datetype1 == McvDateType.dtDate) {
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
					this.begindate1 = simpl.parse(this.begindate);
				}
				if (this.datetype1 == McvDateType.dtDateRange) {
					if (this.enddate == null || this.enddate.length()==0)
						this.enddate = this.begindate;
					// The range is parsed only the first time; later refreshes keep these values
					// even if begindate or enddate change.
					if (this.begindate1 == null) {
						SimpleDateFormat simpl = new SimpleDateFormat(
								"yyyy-MM-dd");
						this.begindate1 = simpl.parse(this.begindate);
						this.enddate1 = simpl.parse(this.enddate);
						// One day is added so the end date counts in full: an end date D accepts
						// times up to midnight after D.
						this.enddate1 = new java.util.Date(this.enddate1.getTime() + 24 * 60 * 60* 1000);
					}
				}
				if (this.datetype1 == McvDateType.dtTimeRange) {
					if (this.enddate == null || this.enddate.length()==0)
						this.enddate = this.begindate;
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					this.begintime1 = simpl.parse(this.begindate + " "+ this.begintime);
					this.endtime1 = simpl.parse(this.enddate + " "+ this.endtime);
				} else {
					SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Fields are not zero-padded (month 3, day 5 gives "-3-5"), which the lenient
					// default parse still accepts.
					String sdate = String.format("%d-%d-%d", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1,d.get(Calendar.DAY_OF_MONTH));
					this.begintime1 = simpl.parse(sdate + " " + this.begintime);
					this.endtime1 = simpl.parse(sdate + " " + this.endtime);
				}
				// An end at or before the start is taken to mean the next day: begin 22:00:00 and
				// end 06:00:00 gives a window ending at 06:00 the following morning.
				if (this.endtime1.getTime() <= this.begintime1.getTime()) {
					this.endtime1 = new java.util.Date(this.endtime1.getTime()+ 24 * 60 * 60 * 1000);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// checkDay is already set, so a source that failed to parse stays off until the
				// weekday changes and a new parse is tried.
				this.datetype1 = McvDateType.dtNull;
			}
		}

		/**
		 * time and d are expected to describe the same instant; the date checks use one and the
		 * weekday check uses the other.
		 */
		public boolean checkTime(java.util.Date time, java.util.Calendar d) {
			this.RefreshDay();
			if (this.datetype1 == McvDateType.dtNull)
				return false;
			// Calendar numbers Sunday as 1 and Saturday as 7, so dtWeek1 (Monday) is 2 and
			// dtWeek15 rejects 1 and 7.
			int Day_Of_Week = d.get(Calendar.DAY_OF_WEEK);
			switch (this.datetype1) {
			case dtNull:
				return false;
			case dtDate:
				if (time.getYear() == this.begindate1.getYear()
						&& time.getMonth() == this.begindate1.getMonth()
						&& time.getDate() == this.begindate1.getDate()) {
				} else {
					return false;
				}
				break;
			case dtDateRange:
				if (time.getTime() >= this.begindate1.getTime()
						&& time.getTime() <= this.enddate1.getTime()) {
				} else {
					return false;
				}
				break;
			case dtTimeRange:
				break;
			case dtEveryday:
				break;
			case dtWeek1:
				if (Day_Of_Week != 2)
					return false;
				break;
			case dtWeek2:
				if (Day_Of_Week != 3)
					return false;
				break;
			case dtWeek3:
				if (Day_Of_Week != 4)
					return false;
				break;
			case dtWeek4:
				if (Day_Of_Week != 5)
					return false;
				break;
			case dtWeek5:
				if (Day_Of_Week != 6)
					return false;
				break;
			case dtWeek6:
				if (Day_Of_Week != 7)
					return false;
				break;
			case dtWeek7:
				if (Day_Of_Week != 1)
					return false;
				break;
			case dtWeek15:
				if (Day_Of_Week == 1 || Day_Of_Week == 7)
					return false;
				break;
			}
			// Every date type also has to fall inside the begintime1..endtime1 window; dtTimeRange
			// and dtEveryday are checked by this alone.
			if (time.getTime() < this.begintime1.getTime()
					|| time.getTime() > this.endtime1.getTime()) {
				return false;
			}
			return true;
		}

		public McvSrcTv() {

		}
	}

	class McvTvBox extends McvObj {
		List<McvSrcTv> srclist;

		public int id;
		public String Name;
		public String source;
		public int playmode;
		public boolean IsPlayEnd;
		public int playstate;
		private Context parent_context;
		private AbsoluteLayout parent_layout;
		private boolean isAddParent;
		private int bleft,bright,btop,bbottom;

		McvTvBox() {
			super();
			id = 0;
			Name = null;
			source = null;
			playmode = 1;
			IsPlayEnd = false;
			playstate = 0;
			parent_context = null;
			parent_layout = null;
			isAddParent = false;
			bleft=bright=btop=bbottom=0;
		}

		public void setParent(Context c, AbsoluteLayout l) {
			parent_context = c;
			parent_layout = l;
		}

		@Override
		public void release() {
			if (view == null)
				return;
			MyTvView v = (MyTvView) view;
			v.release();
			view=null;
		}

		@Override
		public void Update() {
			// In playmode 1 the schedule drives playback: it starts as soon as any source matches
			// the current time and stops as soon as none does. An empty srclist never starts it.
			if (this.playmode == 1) {
				java.util.Date time = new java.util.Date();
				java.util.Calendar d = java.util.Calendar.getInstance();

				boolean done = false;
				for (int j = 0; j < srclist.size(); j++) {
					if (srclist.get(j).checkTime(time, d)) {
						done = true;
						break;
					}
				}
				if (this.playstate == 0) {
					if (done) {
						DoStart();
					}
					return;
				} else if (this.playstate == 1) {
					if (!done) {
						Stop();
						MyTvView v = (MyTvView) view;
						return;
					}
				}
			}
			if (view == null)
				return;
			MyTvView v = (MyTvView) view;
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		@Override
		public void Start(long begintick) {
			// Only playmode 0 starts here; playmode 1 is started from Update.
			if (this.playmode == 0)
				DoStart();
		}

		/**
		 * playstate becomes 1 even if the view cannot be created; on failure view is reset to null
		 * so the next call tries again.
		 */
		public void DoStart() {
			this.IsPlayEnd = false;
			this.playstate = 1;
			MyTvView v = (MyTvView) this.view;
			// The view is created only once and only after setParent has supplied a layout.
			if (this.view == null && this.parent_layout != null) {
				try {
					v = new MyTvView(parent_context);
					this.view = v;
					v.setLayoutParams(newAbsLayout(width, height, left, top));
					v.setTag(parentPage);
					parent_layout.addView(v);
					this.setNeedRefeshOrder(true);
				} catch (Exception ex) {
					System.out.println("----------no TV !");
					ex.printStackTrace();
					this.view = null;
				}
			}
		}

		@Override
		public void Stop() {
			this.playstate = 0;
			MyTvView v = (MyTvView) this.view;
			if (v != null)
				v.Stop();
			this.IsPlayEnd = true;
		}

		@Override
		public void OnDrawThread(Canvas canvas, float fx, float fy) {
		}
	}

	public class McvSoundBox extends McvObj {
		public int id = 0;
		public String Name = null;
		public float playtime = 0;
		public List<McvSrcSound> soundlist = new ArrayList<McvSrcSound>();
		public float volume = 1.f;
		public int playmode = 0;
		public int steptime = 0;
		private long beginTick = 0;
		private int CurNo = -1;
		private boolean IsPlayEnd = false;
		public MediaPlayer mp0 = null;
		public HiMediaPlayer mp1 = null;
		private boolean isFinish = false;
		public int ErrorNo = 0;
		public boolean isInitEvent = false;
		public long finishBeginTick = 0;

		public McvSoundBox() {
			super();
		}

		@Override
		public int getSrcCount() {
			if (null == soundlist)
				return 0;
			return soundlist.size();
		}

		@Override
		public McvSrc getSrcItem(int index) {
			return soundlist.get(index);
		}

		@Override
		public int getCurSrcIndex() {
			return CurNo;
		}

		@Override
		public void release() {
			if (mp0 != null) {
				mp0.stop();
				mp0.release();
				mp0 = null;
			}
			if (mp1 != null) {
				mp1.stop();
				mp1.release();
				mp1 = null;
			}
			isInitEvent = false;
		}

		@Override
		public void Update() {
			// Any error stops the sequence from advancing until a later PlaySound resets ErrorNo.
			if (ErrorNo != 0)
				return;
			long now = new Date().getTime();
			boolean next = false;
			if (isFinish) {
				// wait the pause between two sounds before playing the next one
				if (steptime > 0 && now - finishBeginTick < steptime * 1000)
					return;
				isFinish = false;
				next = true;
			}
			if (next) {
				// IsPlayEnd is reported after the last item finishes, but the index wraps to 0 and
				// the list keeps looping.
				if (CurNo >= soundlist.size() - 1)
					IsPlayEnd = true;
				CurNo++;
				if (CurNo >= soundlist.size())
					CurNo = 0;
				PlaySound(CurNo);
			}
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		@Override
		public void Start(long begintick) {
			// A player has to be assigned to mp0 or mp1 before Start does anything.
			if (mp0 == null && mp1 == null)
				return;
			IsPlayEnd = false;
			CurNo = 0;
			PlaySound(CurNo);
		}

		@Override
		public void Stop() {
			if (mp0 != null)
				mp0.stop();
			if (mp1 != null)
				mp1.stop();
			IsPlayEnd = true;
		}

		@Override
		public void refreshVolume() {
			if (mp0 != null)
				mp0.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
			if (mp1 != null)
				mp1.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
		}

		void setFinish() {
			isFinish = true;
			finishBeginTick = new Date().getTime();
		}

		public void PlaySound(int index) {
			if (index >= 0 && index < soundlist.size()) {
				if (mp0 != null)
					PlaySound0(index);
				if (mp1 != null)
					PlaySound1(index);
			}
		}

		void PlaySound0(int index) {
			if (mp0 == null)
				return;
			String file = soundlist.get(index).file;
			if (file == null)
				return;
			// Error codes: 2 for a missing file, 1 for an exception thrown here, otherwise the
			// player's own error code.
			ErrorNo = 0;
			String mediaFile = McFileUtils.getMediaFile(file, Mcv.this.mcvDir);
			if (!McFileUtils.IsExists(mediaFile)) {
				ErrorNo = 2;
				return;
			}
			// The flag is shared with PlaySound1 and cleared only by release, so listeners are
			// attached once to whichever player gets here first.
			if (!isInitEvent) {
				isInitEvent = true;
				mp0.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						System.out.println("mp3 end");
						McvSoundBox.this.setFinish();
					}
				});
				mp0.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						McvSoundBox.this.ErrorNo = what;
						// Returning true tells MediaPlayer the error is handled, so the completion
						// listener is not called and the list does not advance.
						return true;
					}
				});
			}
			try {
				// reset returns the player to the idle state, which setDataSource requires when
				// the player is reused.
				mp0.reset();
				mp0.setDataSource(mediaFile);
				mp0.prepare();
				mp0.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
				mp0.start();
				// CurNo changes only on success here; PlaySound1 leaves it as the caller set it.
				CurNo = index;
			} catch (IllegalArgumentException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (SecurityException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IOException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			}
			if (ErrorNo != 0) {
				System.out.println("sound error! " + ErrorNo);
				IsPlayEnd = true;
			}
			// Stamped even when starting failed.
			beginTick = new Date().getTime();
		}

		void PlaySound1(int index) {
			if (mp1 == null)
				return;
			String file = soundlist.get(index).file;
			if (file == null)
				return;
			ErrorNo = 0;
			String mediaFile = McFileUtils.getMediaFile(file, Mcv.this.mcvDir);
			if (!McFileUtils.IsExists(mediaFile)) {
				ErrorNo = 2;
				return;
			}
			if (!isInitEvent) {
				isInitEvent = true;
				mp1.setOnCompletionListener(new HiMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(HiMediaPlayer player) {
						System.out.println("mp3 end");
						McvSoundBox.this.setFinish();
					}
				});
				mp1.setOnErrorListener(new HiMediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(HiMediaPlayer player, int what, int extra) {
						McvSoundBox.this.ErrorNo = what;
						return true;
					}
				});
			}
			try {
				mp1.reset();
				mp1.setDataSource(mediaFile);
				mp1.prepare();
				mp1.setVolume(m_params.fkVolume * volume, m_params.fkVolume * volume);
				mp1.start();
			} catch (IllegalArgumentException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (SecurityException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			} catch (IOException ex) {
				ErrorNo = 1;
				ex.printStackTrace();
			}
			if (ErrorNo != 0) {
				System.out.println("sound error! " + ErrorNo);
				IsPlayEnd = true;
			}
			beginTick = new Date().getTime();
		}

		@Override
		public void Pause() {
			// A negative CurNo means nothing has been started since construction, Clear or removal
			// of the playing item.
			if (CurNo < 0)
				return;
			if (mp0 != null)
				mp0.pause();
			if (mp1 != null)
				mp1.pause();
		}

		@Override
		public void Resume() {
			if (CurNo < 0)
				return;
			if (mp0 != null)
				mp0.start();
			if (mp1 != null)
				mp1.start();
		}

		public void Clear() {
			Stop();
			if (soundlist != null)
				soundlist.clear();
			CurNo = -1;
		}

		public McvSrcSound AddMusic(String file) {
			McvSrcSound sound = new McvSrcSound();
			sound.file = file;
			if (soundlist == null)
				soundlist = new ArrayList<McvSrcSound>();
			soundlist.add(sound);
			return sound;
		}

		public void delMusic(int index) {
			if (index >= 0 && index < soundlist.size()) {
				// Removing the item that is playing stops playback and leaves no current item.
				if (index == CurNo) {
					Stop();
					CurNo = -1;
				}
				soundlist.remove(index);
			}
		}
	}

	public class McvNoticeBox extends McvImageBox {
		List<McvSrcNotice> noticelist;
		int curNoticeNo;
		boolean IsNoticePlayEnd;
		float movespeed;
		McVideoView videoView;
		private Context parent_context;
		private AbsoluteLayout parent_layout;
		WebView webview;
		long beginWebTick;
		McvTime imgts;
		
		
		public boolean m_hasChangePic;
		public boolean IsChangedSize;
		int m_lastPosition;
		long m_lastCheckPosTick;
		int m_checkPosState;
		
		long m_lastStopTick;
		
		private int videotime;
		private float curVolume;
		String m_lastfile;
		int m_startNoticeNo;
		boolean isFinishVideo;
		
		int ErrorNo;
		boolean isInitEvent;
		int m_lastSeekPos;
		int m_seekDeltaTime;
		
		public long startOffset;

		public McvNoticeBox() {
			super();
			noticelist = null;
			curNoticeNo = -1;
			IsNoticePlayEnd = false;
			movespeed = 1.f;
			videoView = null;
			parent_context = null;
			parent_layout = null;
			webview = null;
			beginWebTick = 0;
			imgts = new McvTime();
			m_hasChangePic=false;
			IsChangedSize=false;
			m_lastPosition=-1;
			m_lastCheckPosTick = 0;	
			m_checkPosState=0;
			
			m_lastStopTick=0;
			
			videotime=0;
			curVolume=1.0f;
			m_lastfile="";
			m_startNoticeNo=-1;
			isFinishVideo=false;
			ErrorNo = 0;
			isInitEvent=false;
			m_lastSeekPos = 0;
			m_seekDeltaTime = 0;	
			startOffset=0;
			
		}
		
		public void setParent(Context c, AbsoluteLayout l) {
			parent_context = c;
			parent_layout = l;
		}
        
		@Override
		public boolean CopyFrom(McvObj obj, int mode) {
			// Only boxes of the same objtype are copied; each source is copied into a new object,
			// so the lists share no items. noticelist must already exist, as the constructor
			// leaves it null.
			if (!obj.objtype.equals(objtype))
				return false;
			McvNoticeBox box = (McvNoticeBox)obj;
			noticelist.clear();
			for (int i = 0; i < box.noticelist.size(); i++) {
				McvSrcNotice t = box.noticelist.get(i);
				McvSrcNotice d = new McvSrcNotice();
				d.CopyFrom(t, mode);
				noticelist.add(d);
			}
			return true;
		}

		
		@Override
		public int getSrcCount() {
			if (null == noticelist)
				return 0;
			return noticelist.size();
		}

		@Override
		public McvSrc getSrcItem(int index) {
			if (index >= 0 && index < noticelist.size())
				return noticelist.get(index);
			return null;
		}

		@Override
		public int getCurSrcIndex() {
			return curNoticeNo;
		}
		public McvSrcNotice getCurSrc() {
			if (curNoticeNo >= 0 && curNoticeNo < noticelist.size())
				return noticelist.get(curNoticeNo);
			return null;
		}

		/**
		 * Returns -1 unless the current source is an image shown in an existing imageView; when
		 * the box is not played by itself, the inherited CurNo is returned instead of the view's
		 * picture number.
		 */
		public int getCurSubSrcIndex() {
			McvSrcNotice src = getCurSrc();
			if (null == src)
				return -1;
			if (src.srctype != TSrcType.src_img)
				return -1;
			if (null == imageView)
				return -1;
			if (this.IsPlayBySelf==false) return CurNo;
			return imageView.GetCurPicNo();
		}
		public int getCurSubSrcCount()
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return 0;
			if(mn.srctype != TSrcType.src_img) return 0;
			if(this.imageView == null) return 0;
			// Without self-play the box steps through piclist itself; otherwise the image view
			// holds the pictures.
			if(!this.IsPlayBySelf)
			{
				return this.piclist.size();
			}
			else return this.imageView.GetPicCount();
		}
		public void ShowSubSrc(int index)
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return ;
			if(mn.srctype != TSrcType.src_img) return ;
			if(this.imageView == null) return ;
			if(!this.IsPlayBySelf)
			{
				if(this.ShowImage(index))
				{
					this.CurNo = index;
				}
			}
			else this.imageView.ShowImage(index);
		}
		public boolean delSubSrc(int index)
		{
			McvSrcNotice mn = this.getCurSrc();
			if(mn == null) return false;
			if(mn.srctype != TSrcType.src_img) return false;
			if(this.imageView == null) return false;
			if(index < 0 || index >= mn.imglist.size())
			{
				return false;
			}
			// imglist, imgcount and piclist are changed together at the same index, so they must
			// stay in the same order.
			mn.imglist.remove(index);
			mn.imgcount  =mn.imglist.size();
			this.piclist.remove(index);
			return true;
		}
		public McvSrcNotice addSrc(TSrcType type)
		{
			this.m_chkvideotype = -1;
			McvSrcNotice mn = new McvSrcNotice();
			mn.srctype = type;
			noticelist.add(mn);
			return mn;
		}	
		public void delSrc(int index)
		{
			if(index >=0 && index < noticelist.size())
			{
				m_chkvideotype = -1;
				noticelist.remove(index);
				// Removing the current item stops playback; later indexes are left as they are.
				if(index == this.curNoticeNo)
				{
					curNoticeNo = -1;
					Stop();
				}
				if(noticelist.size() == 0)
				{
					if(this.videoView != null)
					{
						this.videoView.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		}
		/**
		 * Stall watchdog: runs at most once every 3000 ms, and only while m_lastPosition is not
		 * -1; Start, Resume, ShowNotice and closeVideo set it to -1.
		 */
		void checkVideoDown(long curtick)
		{
			if(this.videoView == null) return ;
			if(m_lastPosition == -1) return ;
			if(curtick - m_lastCheckPosTick < 3000) return ;
			m_lastCheckPosTick = curtick;
			int m_currPos = this.videoView.getCurrentPosition();
			// After a seek, the first nonzero position gives the seek delta, floored at 0. Seek to
			// 5000 and read 8000: delta 3000, so the stall limit becomes 13000 ms.
			if(m_currPos != 0 && m_lastSeekPos != 0)
			{
				m_seekDeltaTime = m_currPos- m_lastSeekPos;
				if(m_seekDeltaTime < 0) m_seekDeltaTime = 0;
				m_lastSeekPos = 0;
			}			
			if(m_currPos == m_lastPosition && m_lastfile.length() > 0)
			{
				if(m_currPos == -1)//尚未开始播放
				{
					
				}
				else
				{
					// The first unchanged reading only starts the stall timer; the video counts as
					// down once the position stays frozen past 10000 ms plus the seek delta.
					if(m_checkPosState == 0)
					{
						m_checkPosState = 1;
						m_lastStopTick = curtick;
					}
					else if(curtick - m_lastStopTick > 10000 + m_seekDeltaTime)
					{
						System.out.println("find video down --"  +this.m_lastfile);
						this.onVideoDown();
					}
				}
			}
			else
			{
				// Any movement clears the stall state so the timer starts again on the next
				// freeze.
				if(m_currPos != m_lastPosition)
				{
					m_checkPosState = 0;
				}
				m_lastPosition = m_currPos;
			}
		}
		void onVideoDown()
		{
			
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Find Video Down");
			// In edit mode the item is marked finished before the server restart.
			if(IsInEdit())
			{
				this.isFinishVideo = true;
				this.IsPlayEnd = true;
			}
			Mcv.mcsvr.RestartMcSvr();
		}
		@Override
		public void resetView() {
	
			  if (videoView != null) 
			  {
		            videoView.stopPlayback();
		            videoView.setVisibility(View.GONE);
		            videoView=null;
			  }
			  if(webview!=null)
			  {
		        	webview.removeAllViews();
		        	webview.clearCache(true);
					webview.destroy();
					webview=null;
			  }
		}
		@Override
		public void release() {
			
			super.release();
			  if (videoView != null) 
			  {
		            videoView.stopPlayback();
		            videoView.setVisibility(View.GONE);
		            videoView=null;
			  }
			  if(webview!=null)
			  {
		        	webview.removeAllViews();
		        	webview.clearCache(true);
					webview.destroy();
					webview=null;
			  }
			  
		}
		@Override
		public void onResize()
		{
				if(imageView!=null) 
				{
					imageView.setPos(this.left,this.top,this.width,this.height);
				}
	     		if(videoView != null) 
	        	{
	            this.IsChangedSize = true;
	          AbsoluteLayout.LayoutParams lp1 = Mcv.this.newAbsLayout(this.width,this.height,
	       				this.left,this.top);
	       		  videoView.setLayoutParams(lp1);
	        	} 
	     		if(webview != null) 
	        	{
	            this.IsChangedSize = true;
	            // The web view is laid out in screen pixels: left 100, width 200, ScaleX 1.5 gives
	            // 150 to 450.
	            webview.layout((int)(this.left * Mcv.this.ScaleX),(int)(this.top * Mcv.this.ScaleY),(int)((this.left + this.width) * Mcv.this.ScaleX),(int)((this.top + this.height)* Mcv.this.ScaleY));
	        	} 
		}
		@Override
		public void refreshVolume() {
			if(this.videoView!=null)
			{
				// Effective volume is the global volume times this box's own factor.
				this.videoView.SetVolume2(Mcv.m_params.fkVolume * this.curVolume);
			}
			
			
		}
		@Override
		public void Start(long beginoffset)
		{
		
			if(noticelist.size()==0)
			{
				this.IsNoticePlayEnd=true;
				return;
			}
			// A single item repeats on its own; with several, Update moves through them.
			if(noticelist.size()==1) this.isAutoRepeat = true;
			else this.isAutoRepeat = false;
			this.m_lastPosition = -1;
			this.IsNoticePlayEnd=false;
			this.IsPlayEnd=false;
			curNoticeNo=-1;
			this.m_lastfile = "";
			startOffset = 0;
			if(Mcv.this.InTimeMode() && this.ts.timelen > 0)//计算时间============
			{
				 long curtick = Mcv.mcsvr.getCurTick();
				this.ts.playstate = tps.Playing;
				this.ts.begintick = this.parentPage.ts.begintick + this.ts.timebegin;
				int show_no = 0;
				// Offset is taken modulo the box period. Scanning from the end picks the last item
				// starting at or before it: timelen 60000, offset 130000 gives 10000, and starts
				// 0, 8000, 20000 give item 1.
				if(beginoffset > 0 && this.ts.timelen > 0)
				{
					long temp2 = beginoffset % this.ts.timelen;
					for(int i = noticelist.size() - 1; i >=0; --i)
					{
						if(temp2 >= noticelist.get(i).ts.timebegin)
						{
							show_no = i;
							startOffset = 0;
							break;
						}
					}
						
				}
				this.ShowNotice(show_no);
				McvTime mcs=this.curts;
			}
			else if(beginoffset > 0 && this.ts.timelen > 0)
			{
				
				int show_no = 0;
				if(beginoffset > 0 && this.ts.timelen > 0)
				{
					long temp2 = beginoffset % this.ts.timelen;
					for(int i = noticelist.size() - 1; i >=0; --i)
					{
						if(temp2 >= noticelist.get(i).ts.timebegin)
						{
							show_no = i;
							// Outside time mode the remainder into the item is kept: with the
							// numbers above, 10000 - 8000 = 2000.
							startOffset = temp2 - noticelist.get(i).ts.timebegin;
							break;
						}
					}
						
				}
				this.ShowNotice(show_no);
			}
			else
			{
				// A start item set by setStartNotice is used once, then cleared.
				int show_no = this.m_startNoticeNo;
				if(show_no == -1) 
				{
					show_no = 0;
				}
				else
				{
					this.m_startNoticeNo = -1;
				}
				this.ShowNotice(show_no);
				
			}
		}
		@Override
		public void Stop()
		{
			
			if(videoView != null)
			{
				
				videoView.stopPlayback();
				
			}
			if (webview != null)
			{
				closeWeb();
			}
		}
		@Override
		public void Pause()
		{
			this.IsPause = true;
			
			if(videoView!=null)videoView.pause();
			
		}
		@Override
		public void Resume()
		{
			
			this.IsPause = false;
			this.m_lastPosition = -1;
			this.m_checkPosState = 0;
			if(videoView!=null)videoView.resume();
		}
		@Override
		public void Refresh()
		{
			if(curNoticeNo<0) return;
			Stop();
			McvSrcNotice mcb = noticelist.get(curNoticeNo);
			ShowNotice(curNoticeNo);
		}
		@Override
		public boolean IsPlayEnd()
		{
			return this.IsNoticePlayEnd;
		}
		public boolean ShowNotice(int no)
		{
			
			 this.ErrorNo = 0;
			// Timers are cleared before the index check, so a negative index also leaves none
			// active.
			this.imgts = null;
			this.curts = null;
			if(no < 0) return false;
			this.curNoticeNo = no;
			McvSrcNotice mcb=noticelist.get(curNoticeNo);
			if(mcb == null) return false;
			if(mcb.srctype== TSrcType.src_video)
			{ 
				if(this.webview != null) this.closeWeb();
				if(videoView !=null && videoView.getVisibility() != View.VISIBLE)
				{
					videoView.setVisibility(View.VISIBLE);
				}
				this.m_lastPosition = -1;
				this.curts = mcb.ts;
				this.curts.playstate = tps.Playing;
				this.curts.begintick = this.ts.begintick + this.curts.timebegin;
				this.StartVideo(mcb);
				if(this.imageView !=null)
				{
					this.imageView.stop();
				}
				return true;
			}
			else
			{
				this.closeVideo();
				if(mcb.srctype == TSrcType.src_web)
				{
					if(this.imageView != null) this.imageView.stop();
					this.StartWeb(mcb);
					this.setNeedRefeshOrder(true);
					return true;
				}
				else this.closeWeb();
				// An empty item ends at once and leaves curts null, so its timer does not run.
				if(mcb.imgcount == 0)
				{
					this.IsPlayEnd=true;
					return true;
				}
				{
					this.curts = mcb.ts;
					this.curts.playstate = tps.Playing;
					this.curts.begintick = this.ts.begintick + this.curts.timebegin;
				}
				// With a single item whose pictures are already loaded, the list is reused rather
				// than rebuilt.
				if(this.noticelist.size() == 1 && this.piclist != null && this.piclist.size() > 0)
				{
					
				}
				else
				{
					this.Clear();
					if(mcb.srctype == TSrcType.src_img)
					{
						for(int i = 0; i < mcb.imglist.size(); ++i)
						{
							McvSrcImage img = mcb.imglist.get(i);
							String src = img.file;
							if(src.indexOf(':') > 0) src = McFileUtils.GetFileName(src);
							// A png turns off the background fill so its transparency shows.
							if(src.endsWith(".png"))//背景设置,png必须为透明
							{
								mcb.backmode = 0;
							}
							this.AddPic(src, img.ts.timebegin,img.ts.timelen);
						}
					}
					else
					{
					 String file = mcb.file;
					 String smain = file;
					if(file.indexOf(':') > 0) file = McFileUtils.GetFileName(file);
					smain = McFileUtils.GetFileMain(file);
					// Integer division spreads the item time over its pages: timelen 10000 with 3
					// pages gives 3333 ms each, starting at 0, 3333 and 6666, named main_001 to
					// main_003.
					long tick = mcb.ts.timelen/mcb.imgcount;
					long ibegin = 0;
					for(int i =0;i < mcb.imgcount; ++i)
					{
						this.AddPic(String.format("%s_%03d.%s", smain, i + 1,mcb.fmt),ibegin, tick);
						ibegin += tick;
					}
					}
				}

				MyImageView image=imageView;
				image.setFpsMs(Mcv.this.getFpsMs());
				this.speedLevel = mcb.speedLevel;
				image.setSpeedLevel(mcb.speedLevel);
				image.setPicScale(0);
				if(mcb.srctype == TSrcType.src_img)
				{
					if(this.scaletype == FIT_XY)
					{
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					else if(this.scaletype == CENTER_CROP)
					{
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					else
					{
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				else if(mcb.srctype == TSrcType.src_ppt){
					image.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else
				{
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				if(mcb.srctype == TSrcType.src_excel || mcb.srctype == TSrcType.src_word||
						mcb.srctype == TSrcType.src_txt||mcb.srctype == TSrcType.src_ppt){
					image.setTextImg(true);
				}
				if(mcb.backmode == 0)
				{
					image.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}
				else if(mcb.backmode != 0)
				{
					// A back colour of 0 leaves the current background as it is.
					if(mcb.backcolor != 0)
					{
						image.setBackgroundColor(mcb.backcolor);
					}
				}
				this.playtime = mcb.playtime;
				this.animode = mcb.animode;
				super.Start(0);

				return true;
				
			}
				
			
						
		}
		void closeVideo()
		{
			if(videoView !=null)
			{
				this.m_lastPosition = -1;
				this.isInitEvent = false;
				// The view is taken out of the layout before playback stops; the field is then
				// nulled so the next video item creates a fresh one.
				this.parent_layout.removeView(this.videoView.getView());
				this.videoView.stopPlayback();
				videoView = null;
				 if(m_isDisableMusicBox)
     			{
     				m_musicbox.Resume();
     			}
				 // Cast mode is set to 0 only when nothing else on the page or globally still
				 // plays video and the net manager is ready.
				 if(this.parentPage != null && this.parentPage.IsHasVideo() == false &&
						 Mcv.this.IsVideoGlobal() == false &&
				Mcv.this.m_mcnetMgr != null &&
				 m_params.rgbmode == 0 &&
				Mcv.this.m_IsStopCastMode == false && 
				 Mcv.this.m_mcnetMgr.IsInitOk())
				 {
					 Mcv.this.m_mcnetMgr.mcnet_setcastmode(0);
				 }
			}
		}
		@Override
		void CheckAni() {
			if(imageView == null) return ;
			super.CheckAni();
			// Only a single item outside time mode repeats its pictures.
			if(this.noticelist.size() == 1 && imageView != null)
			{
				if(!Mcv.this.InTimeMode())
				{
					imageView.setRepeat(true);
				}
			}
			else imageView.setRepeat(false);
		}
		public void setVolume(float vol)
		{
			for(int i = 0; i < this.noticelist.size(); ++i)
			{
				this.setVolume(i, vol);
			}
		}
		public void setVolume(int no,float vol)
		{
			if(no >= 0 && no < noticelist.size())
			{
				McvSrcNotice mn = noticelist.get(no);
				mn.volume = vol;
				// The value is always stored; it is applied at once only to the video now playing.
				if(no == this.curNoticeNo && mn.srctype == TSrcType.src_video)
				{
					if(this.videoView != null)
					{
						this.videoView.SetVolume(vol, vol);
						this.videoView.SetVolume2(vol);
					}
				}
			}
		}
		public void setStartNotice(int no)
		{
			this.m_startNoticeNo = no;
		}
		@Override
		public void OnDrawThread(Canvas canvas, float iScaleX, float iScaleY) {
			if(this.IsPause) return ;
			if(this.borderWidth > 0)
			{
				if(this.imageView != null)
				{
					// The border is drawn once by DrawObjBorder, so the image view's own border is
					// set to 0.
					this.imageView.setBorderWidth(0);
				}
				Mcv.DrawObjBorder(this, canvas, this.borderWidth, this.borderColor, this.borderWidth);
			}
			if(this.getSrcCount() == 0)
			{
				// In edit mode an empty box is filled black so it stays visible.
				if(Mcv.IsInEdit())//编辑状态下无内容时填充黑色
				{
					Paint paint = new Paint();
					paint.setColor(0xFF000000);
					canvas.drawRect(this.clientRect, paint);
				}
				return ;
			}
			super.OnDrawThread(canvas, iScaleX, iScaleY);
			
		}
		@Override
		public void Update() {
			if(Mcv.this.InTimeMode())
			{
				this.UpdateTime();
			}else
			{
				long curtick = new Date().getTime();
				if(this.noticelist.size() == 0) return ;
				if(this.curNoticeNo < 0) return ;
				this.checkVideoDown(curtick);
				McvSrcNotice mn = this.noticelist.get(this.curNoticeNo);
				if(mn.srctype == TSrcType.src_web)//判断是否需要播放结束
				{
					// Web items end after playtime seconds, counted from beginWebTick; a playtime
					// of 0 keeps them open.
					long reach_time = curtick - this.beginWebTick;
					if(mn.playtime > 0 && reach_time > mn.playtime * 1000)
					{
						this.IsPlayEnd = true;
					}
				}
				else if(mn.srctype == TSrcType.src_video)
				{
					// Video items end here only on an error; otherwise the end is set from
					// outside.
					if(mn.srctype == TSrcType.src_video && this.ErrorNo != 0)
					{
						this.IsPlayEnd = true;
					}
				}
				else
				{
					super.Update();
				}
				if(this.IsPlayEnd)//切换到下一个==
				{
					// The box counts as finished once its last item has ended, even though it
					// wraps back to item 0.
					if(this.curNoticeNo >= this.noticelist.size() - 1)//改播放结束标志
					{
						this.IsNoticePlayEnd = true;
					}
					
					if(this.noticelist.size() > 1)
					{
						++ this.curNoticeNo;
						if(this.curNoticeNo >= this.noticelist.size())
						{
							this.curNoticeNo = 0;
						}
						this.ShowNotice(this.curNoticeNo);
					}
					else if(this.noticelist.get(0).srctype == TSrcType.src_video){//只有一个视频时
						this.curNoticeNo = 0;
						this.ShowNotice(this.curNoticeNo);
					}
				}
			}
		}
		
		@Override
		public void UpdateTime()
		{
			if(this.noticelist.size() == 0) return ;
			if(this.curNoticeNo < 0) return ;
			// The stall check uses the wall clock; the schedule below uses the server tick from
			// mcsvr.
			long curtick = new Date().getTime();
			this.checkVideoDown(curtick);
			McvSrcNotice mn = this.noticelist.get(this.curNoticeNo);
			curtick = mcsvr.getCurTick();
			// The whole-box period wins over the item period. Adding timelen to begintick keeps
			// the schedule in phase with the server tick instead of restarting from now.
			if(curtick - this.ts.begintick > this.ts.timelen)//自身时间到,回到开头
			{
				this.ts.passcount += 1;//完成一个循环播放
				{
					this.ts.begintick += this.ts.timelen;
					this.IsNoticePlayEnd = true;
					this.curNoticeNo = 0;//需要回到最开头==
					this.CurNo = -1;
					this.beginImgNo = 0;
					this.ShowNotice(0);
				}
			}
			else if(this.curts != null && curtick - this.curts.begintick > this.curts.timelen)
			{
				this.curts.passcount += 1;//完成一个循环播放
				{
					this.curts.begintick += this.curts.timelen;
					this.IsPlayEnd = true;
					// The last item does not wrap here; it waits for the box period above to
					// restart at item 0.
					if(this.curNoticeNo + 1 < this.noticelist.size())
					{
						this.ShowNotice(++this.curNoticeNo);
					}
				}
			}
			else if(mn.srctype == TSrcType.src_video ||mn.srctype == TSrcType.src_web)
			{
				
			}
			else//图像更新
			{
				if(this.CurNo < 0)
				{
					if(this.ShowImage(this.beginImgNo))
					{
						this.CurNo = this.beginImgNo;
					}
				}
				if(!this.IsPlayBySelf && this.imgts != null && curtick -this.imgts.begintick > this.imgts.timelen)
				{
					this.imgts.passcount += 1;//完成一个循环播放
					{
						this.imgts.begintick += this.imgts.timelen;
						if(this.CurNo + 1 < this.piclist.size())
						{
							this.ShowImage(++this.CurNo);
						}
					}
				}
				
			}
			
		}
		@Override
		void onSetChildTimeBegin(McvSrcImage msi)
		{
			// curts must already be set by ShowNotice, since the child start is relative to it.
			this.imgts = msi.ts;
			this.imgts.playstate =  tps.Playing;
			this.imgts.begintick = this.curts.begintick + this.imgts.timebegin;
		}

		/**
		 * Hides and pauses the view but keeps it for reuse by StartWeb, which resumes timers.
		 * pauseTimers affects every WebView in the process.
		 */
		void closeWeb() {
			if (webview == null)
				return;
			webview.setVisibility(View.INVISIBLE);
			webview.pauseTimers();
			webview.removeAllViews();
		}

		public Bitmap getVideoShot()
		{
			if(videoView==null) return null;
			return videoView.getShot();
		}

		boolean StartVideo(McvSrcNotice src) {
			if (src.srctype != TSrcType.src_video)
				return false;
			if (videoView == null) {
				if (parent_context == null)
					return false;
				McVideoView view = null;
				if(Mcv.m_lxmode==1)
				{
					view = new McVideoView_Texture(parent_context);
				}else {
					view = new McVideoView_Default(parent_context);
				}
				isInitEvent = false;
				videoView = view;
				view.setId(id);
				view.SetAutoFit(false); //不要自动调整视频大小
				// Mode 1 uses a texture view rotated by -45 degrees, so its position is converted
				// first.
				if(Mcv.m_lxmode==1){
					int l = (int)getLxModeLeft(left,top);
					int t = (int)getLxModeTop(left,top);

					view.setLayoutParams(newAbsLayout(width, height, l, t));
					view.setRotation(-45);
				}else {
					view.setLayoutParams(newAbsLayout(width, height, left, top));
				}
				view.setTag(parentPage);
				parent_layout.addView(view.getView());
				view.setMinimumWidth(width);
				view.setMinimumHeight(height);
				view.setVisibility(View.VISIBLE);
			}
			isFinishVideo = false;
			ErrorNo = 0;
			// A source that failed once is never reopened; ErrorNo -1 marks this skip and the item
			// counts as finished.
			if (src.openstate == TVideoState.videoOpenFail) // 如果上次打开失败了,这次就不再打开了
			{
				isFinishVideo=true;
				ErrorNo = -1;
				return false;
			}
			System.out.println("[a] -----start video");
			if (videoView == null)
				return false;
			beginTick = new Date().getTime();
			// A non-empty file2 takes precedence over file.
			String srcfile = ((src.file2 != null)&&(src.file2.length()>0))?src.file2:src.file;
			String file = McFileUtils.getMediaFile(srcfile, mcvDir);
			File fs = new File (file);
			if(!fs.exists())
			{
				System.out.println("-----file not exists:"+file);
				// 107 marks a missing file, distinct from 101 set when opening throws.
				ErrorNo = 107;
				return false;
			}
							
			
			videoView.isPlaying();
			System.out.println("-----start video 0:" + file);
			// Listeners are attached once per view; isInitEvent is reset only when a new view is
			// created.
			if (!isInitEvent) {
				isInitEvent = true;
				setNeedRefeshOrder(true);
				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								m_lastPosition = videotime;
								isFinishVideo = true;
								IsPlayEnd = true;
								System.out
										.println("========================= video complete =======================");
							}
						});

				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						ErrorNo = what;
						// Marks the current notice failed so the next StartVideo skips it.
						McvSrcNotice curnotice = noticelist.get(curNoticeNo);
						if (curnotice != null)
							curnotice.openstate = TVideoState.videoOpenFail;
						System.out.println("video error ! " + ErrorNo);
						return true;
					}
				});

				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer arg0) {
								videoView.onPrepared(arg0);
								McvSrcNotice curNotice = getCurSrc();
								if(curNotice!=null)
								{
									curNotice.srcw = arg0.getVideoWidth();
									curNotice.srch = arg0.getVideoHeight();
								}
								videotime = videoView.getDuration();
								if(m_mcnetMgr!=null && m_mcnetMgr.IsInitOk()&& m_params.rgbmode==0 && !m_IsStopCastMode)
								{
									m_mcnetMgr.mcnet_setcastmode(1);
								}
								if(Mcv.this.InTimeMode())
								{
									curts.playstate = tps.Playing;
									// Item start is the start tick plus this item's timebegin
									// offset.
									curts.begintick = ts.begintick + curts.timebegin;
									// A timelen of 0 means the item runs for the full video
									// duration.
									if(curts.timelen==0) {
										curts.timelen =  videotime;
									}
									// Lateness against the shared clock, less 200 ms of lead; e.g.
									// begintick 10000 at tick 13500 gives 3300, so playback seeks
									// to 3300. Seeking happens only when more than 1000 ms late.
									long pass = mcsvr.getCurTick()-curts.begintick-200;
									if (pass > 1000) { //从中间开始执行(往前偏移一些)
										videoView.seekTo((int)pass );
									}
								}else{
									if(startOffset!=0){ //事先定好一个时间,播放时跳过去
										// Wraps a preset offset into the clip length, e.g.
										// startOffset 125000 with videotime 60000 jumps to 5000;
										// offsets of 1000 ms or less are not sought, and the
										// offset is cleared so it applies once.
										long jumpto = startOffset%videotime; //避免越过时间
										if (jumpto > 1000) {
											videoView.seekTo((int)jumpto );
										}
										startOffset=0; //复位
									}
								}
							}
						});
			}
			try {
				m_lastPosition = 0;
				m_checkPosState = 0;
				IsPlayEnd = false;
				m_lastfile = file;
				videoView.setVideoPath(file);
				videoView.setVideo(file);

				curVolume = src.volume;
				// Effective volume is the global level times the source level, e.g. 0.8 * 0.5 =
				// 0.4.
				videoView.SetVolume(m_params.fkVolume*src.volume, m_params.fkVolume*src.volume);

				videoView.start();
				// The duration may not be known yet; onPrepared reads it again.
				videotime = videoView.getDuration();
				m_lastSeekPos = 0;
				m_seekDeltaTime = 0;
			} catch (Exception e) {
				if (src != null)
					src.openstate = TVideoState.videoOpenFail;
				System.out.println("++++++++++++++  start video error ! +++++++++++++");
				e.printStackTrace();
				ErrorNo = 101;
				return false;
			}
			System.out.println("-----start video :" + file);

			return true;
		}

		boolean StartWeb(McvSrcNotice src) {
			if (src.srctype != TSrcType.src_web)
				return false;
			if (webview == null) {
				if (parent_context == null)
					return false;
				WebView view = new WebView(parent_context);

				webview = view;
				view.setId(id);
				view.setLayoutParams(newAbsLayout(width, height, left, top));
				view.setTag(parentPage);
				parent_layout.addView(view);
				view.setMinimumWidth(width);
				view.setMinimumHeight(height);
				
				WebViewClient wvc = new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Keeps followed links inside this WebView.
						view.loadUrl(url);
						return true;  
					}
					
				};
				webview.setWebViewClient(wvc);
			}
			IsPlayEnd = false;
			beginWebTick = new Date().getTime();
			webview.setVisibility(View.VISIBLE);

				webview.resumeTimers();
				WebSettings settings = webview.getSettings();
				webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			settings.setJavaScriptEnabled(true);
			// File access is enabled only for local page directories (type2 1) and is switched off
			// again for remote URLs.
			settings.setAllowFileAccess(src.type2 == 1);

			if (src.type2 == 1) // 本地网页目录
			{
				String file = McFileUtils.getMediaFile(src.file, mcvDir);
				if (McFileUtils.IsExists(file)) {
					webview.loadUrl("file://" + file);
				} else
					webview.clearView();
			} else {
				String url = src.file;
				// 没有协议头时补上http://
				int pos = url.indexOf(':');
				if ((pos < 0) || (pos > 10)) {
					url = "http://"+url;
				}
				webview.loadUrl(url);
			}
			return true;
		}

		@Override
		void onSetTimeBegin() {

		}
	}
	public static final int CENTER_CROP = 2;
	private static boolean m_isDisableMusicBox;
	public boolean IsDisableMusicBox() {
		return m_isDisableMusicBox;
	}

	//视频状态
	public enum TVideoState
	{
		videoNull,
		videoOpened,
		videoOpenFail,
		videoOpenTest,
	}

	public class McvSrcNotice extends McvSrc {
		public String file = null;
		public int imgcount = 0;
		public String fmt = "png";
		public ImageAni.AniMode animode = ImageAni.AniMode.aniNull;
		public float playtime = 5;
		public int backcolor = 0xff000000;
		public int backmode = 2;
		public TSrcType srctype = TSrcType.src_txt;
		public int speedLevel = 2;
		public TVideoState openstate = TVideoState.videoNull;
		public String file2 = null;
		public float volume = 1.0f;
		public int type2 = 0;
		public List<McvSrcImage> imglist;
		public McvTime ts = new McvTime();
		public int packcount = 0;
		public int srcw = 0;
		public int srch = 0;

		public String getSrcFile() {
			return this.file;
		}

		public void setSrcFile(String file) {
			this.file = file;
		}

		/**
		 * Only sub-list 0 exists; any other number yields 0.
		 */
		public int getSubCount(int no) {
			if(no==0) {
				if (this.imglist == null)
					return 0;
				return this.imglist.size();
			}
			return 0;
		}

		public McvSrc getSubItem(int n,int no) {
			if(no==0) {
				if (this.imglist == null)
					return null;
				return this.imglist.get(n);
			}
			return null;
		}

		public TSrcType getSrcType() {
			return this.srctype;
		}

		/**
		 * Creates the list lazily and resets imgcount, but does not add the returned image; the
		 * caller must.
		 */
		public McvSrcImage newSrcImage() {
			if (this.imglist == null) {
				this.imglist = new ArrayList<McvSrcImage>();
				this.imgcount = 0;
			}
			return new McvSrcImage();
		}

		/**
		 * Deep-copies the image list; a null source list leaves the current list unchanged.
		 * packcount, srcw, srch and openstate are not copied, and the result is always false.
		 * Throws ClassCastException unless given an McvSrcNotice.
		 */
		public boolean CopyFrom(McvSrc mcvSrc, int parent_id) {
			McvSrcNotice mcvsrc = (McvSrcNotice) mcvSrc;
			this.file = mcvsrc.file;
			this.fmt = mcvsrc.fmt;
			this.animode = mcvsrc.animode;
			this.playtime = mcvsrc.playtime;
			this.backcolor = mcvsrc.backcolor;
			this.backmode = mcvsrc.backmode;
			this.srctype = mcvsrc.srctype;
			this.speedLevel = mcvsrc.speedLevel;
			this.file2 = mcvsrc.file2;
			this.volume = mcvsrc.volume;
			this.imgcount = mcvsrc.imgcount;
			if (mcvsrc.imglist != null) {
				imglist = new ArrayList<McvSrcImage>();
				imglist.clear();
				for (int i = 0; i < mcvsrc.imglist.size(); i++) {
					McvSrcImage pic = new McvSrcImage();
					pic.CopyFrom(mcvsrc.imglist.get(i), parent_id);
					imglist.add(pic);
				}
			}
			this.type2 = mcvsrc.type2;
			this.ts.CopyFrom(mcvsrc.ts);
			return false;
		}

	}

	//------------------------------------------------------------
	// Image
	//------------------------------------------------------------
	public class McvImageBox extends McvObj
	{
		public List<McvSrcImage> piclist;
		public int id = 0;
		public String Name = null;
		public float playtime = 5.0f;
		public ImageAni.AniMode animode = ImageAni.AniMode.aniNull;
		public float fadetime = 0.5f;
		public int scaletype = 1;
		public boolean IsPlayBySelf = false;
		protected long beginTick = 0;
		protected int CurNo = -1;
		protected boolean IsPlayEnd = false;
		protected int speedLevel = 2;
		public boolean IsTransparent = false;
		public List<McvTextBox> bindTextBox = new ArrayList<>();
		public int blendmode = 0;
		public String imgborder = "";
		public String imgmask = "";
		public int repeatMode = 0;
		public int repeatPlayCount = 1;
		public int repeatDelayTime = 0;
		public boolean repeatInvisible = true;
		public int alpha = 255;
		public float angle = 0.0f;
		public float m_srcdx = 0.0f;
		public float m_srcdy = 0.0f;
		public float m_srcscale = 1.0f;
		public int packcount = 0;
		MyImageView imageView = null;
		boolean IsNeedStartBind = false;
		boolean IsDisableAni = false;
		boolean isAutoRepeat = true;
		protected int beginImgNo = 0;

		public McvImageBox() {
		}

		@Override
		public boolean CopyFrom(McvObj src, int nMax) {
			if (!src.objtype.equals(objtype)) {
				return false;
			}
			if (editmode.indexOf("enable") < 0) {
				return false;
			}
			McvImageBox srcBox = (McvImageBox) src;
			piclist.clear();
			for (int k = 0; k < srcBox.piclist.size(); k++) {
				McvSrcImage image = new McvSrcImage();
				image.CopyFrom(srcBox.piclist.get(k), nMax);
				piclist.add(image);
			}
			return true;
		}

		public void AddBindTextBox(McvTextBox box) {
			bindTextBox.add(box);
		}

		public void setDisableAni(boolean disable) {
			IsDisableAni = disable;
			if (imageView != null) {
				imageView.setDisableAni(disable);
			}
		}

		@Override
		public int getSrcCount() {
			return piclist == null ? 0 : piclist.size();
		}

		@Override
		public McvSrc getSrcItem(int no) {
			return piclist.get(no);
		}

		@Override
		public int getCurSrcIndex() {
			return CurNo;
		}

		public int getScaletype() {
			return scaletype;
		}

		public void setScaletype(int scaletype) {
			this.scaletype = scaletype;
			if (imageView != null) {
				imageView.setScaleType(Mcv.getScaleType(scaletype));
			}
		}

		public void setBorderColor(int borderColor) {
			this.borderColor = borderColor;
			if (imageView != null) {
				imageView.setBorderColor(borderColor);
			}
		}

		public void setBorderWidth(int borderWidth) {
			this.borderWidth = borderWidth;
			if (imageView != null) {
				imageView.setBorderWidth(borderWidth);
			}
		}

		/**
		 * Start(0L) skips the time-offset search, so playback restarts from picture 0.
		 */
		public void setAni(ImageAni.AniMode animode) {
			this.animode = animode;
			Start(0L);
		}

		public void setPlayTime(float playtime) {
			this.playtime = playtime;
			if (imageView != null) {
				imageView.setPlayTime(playtime);
			}
		}

		public void setImgMask(String imgmask) {
			this.imgmask = imgmask;
			if (imageView != null) {
				String mediaFile = McFileUtils.getMediaFile(this.imgmask, Mcv.this.mcvDir);
				imageView.setImageMask(mediaFile);
			}
		}

		/**
		 * Drives the picture switching from the shared clock when the page runs in time mode. Each
		 * call moves at most one picture forward and never wraps within a period. Wrapping happens
		 * only when the whole box period ends.
		 */
		public void UpdateTime() {
			if (CurNo < 0 && ShowImage(beginImgNo)) {
				CurNo = beginImgNo;
			}
			long curTick = Mcv.mcsvr.getCurTick();
			// Once the box period is over, the play counts as ended. A new period starts only when
			// the tick is more than 30 past the end. Until then, the box stays on its last
			// picture.
			if (curTick - ts.begintick > ts.timelen) {
				IsPlayEnd = true;
				// the whole period is over: restart from the first picture
				if (curTick - ts.begintick > ts.timelen + 30L) {
					ts.passcount += 1;
					// The period advances by exactly one timelen, not up to the current tick. For
					// example, begintick 1000, timelen 5000 and curTick 6040 give begintick 6000
					// and passcount + 1.
					ts.begintick += ts.timelen;
					if (ShowImage(0)) {
						CurNo = 0;
					}
				}
			} else if (!IsPlayBySelf && curts != null && curTick - curts.begintick > curts.timelen
					&& CurNo + 1 < piclist.size()) {
				int nextNo = CurNo + 1;
				if (ShowImage(nextNo)) {
					CurNo = nextNo;
					curts.passcount += 1;
				}
			}
		}

		@Override
		public void Update() {
			if (IsPause) {
				return;
			}
			if (IsNeedStartBind) {
				IsNeedStartBind = false;
				ShowBindText(CurNo);
			}
			if (Mcv.this.InTimeMode()) {
				UpdateTime();
			}
			if (imageView == null) {
				return;
			}
			if (CurNo < 0) {
				if (ShowImage(0)) {
					CurNo = 0;
				} else {
					IsPlayEnd = true;
				}
			} else if (IsPlayBySelf) {
				if (imageView.IsPlayEnd()) {
					IsPlayEnd = true;
				}
			} else {
				long elapsed = new Date().getTime() - beginTick;
				boolean isTimeUp;
				// A gif switches only after both its own duration and playtime have passed. A
				// playtime of 0 or less never switches.
				if (imageView.IsGif()) {
					// a gif is played through at least once before switching
					isTimeUp = playtime > 0.0f && elapsed > imageView.getGifTimeMs() && elapsed > playtime * 1000.0f;
				} else {
					isTimeUp = playtime > 0.0f && elapsed > playtime * 1000.0f;
				}
				// Reaching the last picture marks the play as ended. With isAutoRepeat off, the
				// box then stays on the last picture. With it on, the index wraps to 0.
				if (isTimeUp) {
					if (CurNo >= piclist.size() - 1) {
						IsPlayEnd = true;
					}
					if (isAutoRepeat || CurNo + 1 < piclist.size()) {
						CurNo++;
						if (CurNo >= piclist.size()) {
							CurNo = 0;
						}
						System.out.println("d9: show next image");
						if (!ShowImage(CurNo)) {
							IsPlayEnd = true;
						}
					}
				}
			}
		}

		@Override
		public boolean IsPlayEnd() {
			return IsPlayEnd;
		}

		void test() {
			imageView.setImageBorder("/sdcard/border.png");
			imageView.setImageMask("/sdcard/border_mask.png");
			ani = new FrameAni();
			McvImageFrame frame = new McvImageFrame();
			frame.imgfile = "/sdcard/r.bmp";
			frame.left = 0;
			frame.top = 0;
			frame.tick = 0;
			ani.addFrame(frame);
			McvImageFrame frame1 = new McvImageFrame();
			frame1.imgfile = "/sdcard/g.bmp";
			frame1.left = 0;
			frame1.top = 0;
			frame1.tick = 2000;
			frame1.visible = true;
			ani.addFrame(frame1);
			McvImageFrame frame2 = new McvImageFrame();
			frame2.imgfile = "/sdcard/r.bmp";
			frame2.left = 0;
			frame2.top = 0;
			frame2.tick = 4000;
			ani.addFrame(frame2);
			ani.setStarttime(3000);
			ani.setRepeat(true);
		}

		@Override
		public void Start(long begintick) {
			if (imageView == null) {
				return;
			}
			CurNo = -1;
			int startNo = 0;
			IsPlayEnd = false;
			IsPlayBySelf = false;
			CheckAni();
			beginImgNo = 0;
			if (IsTransparent) {
				imageView.setBackgroundColor(0);
			}
			if (imgborder.length() > 0) {
				String mediaFile = McFileUtils.getMediaFile(imgborder, Mcv.this.mcvDir);
				imageView.setImageBorder(mediaFile);
			}
			if (imgmask.length() > 0) {
				String mediaFile = McFileUtils.getMediaFile(imgmask, Mcv.this.mcvDir);
				imageView.setImageMask(mediaFile);
			}
			if (ani != null) {
				imageView.setFrameAni(ani, Mcv.this.mcvDir);
			}
			imageView.setAngle(angle);
			imageView.setAlpha(alpha);
			imageView.setRepeatMode(repeatMode);
			imageView.setRepeatPlayCount(repeatPlayCount);
			imageView.setRepeatDelayTime(repeatDelayTime);
			imageView.setRepeatInvisible(repeatInvisible);
			refreshMove();
			if (Mcv.this.InTimeMode() && ts.timelen > 0) {
				onSetTimeBegin();
				// find the picture that should be shown at the given time offset
				if (!IsPlayBySelf && begintick > 0 && ts.timelen > 0) {
					long offset = begintick % ts.timelen;
					for (int k = piclist.size() - 1; k >= 0; k--) {
						if (offset >= piclist.get(k).ts.timebegin) {
							startNo = k;
							break;
						}
					}
				}
				beginImgNo = startNo;
				if (ShowImage(startNo)) {
					CurNo = startNo;
				}
			} else if (ShowImage(0)) {
				CurNo = 0;
			}
			// Bound texts are shown again on the next Update, after the start has settled.
			IsNeedStartBind = true;
		}

		@Override
		public void Stop() {
			IsPlayEnd = true;
		}

		@Override
		public void Refresh() {
			int no = CurNo;
			Stop();
			CurNo = -1;
			if (ShowImage(no)) {
				CurNo = no;
			}
		}

		/**
		 * The absolute start is the page start plus this box's offset. onSetChildTimeBegin does
		 * the same for a picture relative to this box.
		 */
		void onSetTimeBegin() {
			ts.playstate = tps.Playing;
			ts.begintick = parentPage.ts.begintick + ts.timebegin;
		}

		void onSetChildTimeBegin(McvSrcImage image) {
			curts = image.ts;
			curts.playstate = tps.Playing;
			curts.begintick = ts.begintick + curts.timebegin;
			Mcv.mcsvr.getCurTick();
		}

		public boolean StartImage(int no) {
			if (!ShowImage(no)) {
				return false;
			}
			CurNo = no;
			return true;
		}

		/**
		 * Returns false, and leaves CurNo alone, when there is no list, no view, a view error or a
		 * file that resolves to an empty path. An empty list or a view error also marks the play
		 * as ended.
		 */
		boolean ShowImage(int no) {
			if (piclist == null || piclist.isEmpty()) {
				IsPlayEnd = true;
				return false;
			}
			if (imageView == null) {
				return false;
			}
			imageView.setTimeMode(Mcv.this.InTimeMode() && ts.timelen > 0);
			imageView.setFpsMs(Mcv.this.getFpsMs());
			imageView.setSpeedLevel(speedLevel);
			imageView.setBlendmode(blendmode);
			if (!Mcv.IsInEdit() && editmode.indexOf("crop;") > 0) {
				imageView.setHighSample(true);
			} else {
				imageView.setHighSample(false);
			}
			if (imageView.IsError()) {
				IsPlayEnd = true;
				return false;
			}
			String mediaFile = McFileUtils.getMediaFile(piclist.get(no).file, Mcv.this.mcvDir);
			if (mediaFile.length() == 0) {
				return false;
			}
			// This makes the picture's time window current before it is shown, which UpdateTime
			// relies on.
			onSetChildTimeBegin(piclist.get(no));
			if (!IsPlayBySelf) {
				System.out.println("show pic:" + mediaFile);
				imageView.setImageBitmap(mediaFile, piclist.get(no).getzoom());
			}
			imageView.startAni(animode, fadetime);
			ShowBindText(no);
			beginTick = new Date().getTime();
			return true;
		}

		/**
		 * Bound text boxes show the text at the same index as the picture. A negative index means
		 * no picture yet.
		 */
		void ShowBindText(int no) {
			if (no < 0) {
				return;
			}
			for (int k = 0; k < bindTextBox.size(); k++) {
				bindTextBox.get(k).ShowTextNo(no);
			}
		}

		// scrolling animations play the whole picture list inside the view
		void CheckAni() {
			boolean isScroll = false;
			if (animode == ImageAni.AniMode.aniXiangShangYiDong || animode == ImageAni.AniMode.aniXiangXiaYiDong) {
				IsPlayBySelf = true;
				isScroll = true;
			}
			if (animode == ImageAni.AniMode.aniXiangZuoYiDong || animode == ImageAni.AniMode.aniXiangYouYiDong) {
				IsPlayBySelf = true;
				isScroll = true;
			}
			if (isScroll && imageView != null) {
				List<ImageItem> list = new ArrayList<>();
				for (int k = 0; k < piclist.size(); k++) {
					String mediaFile = McFileUtils.getMediaFile(piclist.get(k).file, Mcv.this.mcvDir);
					if (mediaFile.length() > 0) {
						list.add(new ImageItem(mediaFile, piclist.get(k).getzoom()));
					}
				}
				imageView.SetPicList(list);
				imageView.setRepeat(true);
			}
		}

		@Override
		public void release() {
			super.release();
			if (imageView != null) {
				imageView.release();
				imageView = null;
			}
		}

		@Override
		public void OnDrawThread(Canvas canvas, float dx, float dy) {
			if (IsPause) {
				return;
			}
			if (imageView == null) {
				return;
			}
			imageView.updateMove(dx);
			imageView.draw(canvas);
		}

		@Override
		public void onResize() {
			if (imageView != null) {
				imageView.setPos(left, top, width, height);
			}
		}

		/**
		 * Empties the picture list and resets pan and zoom to scale 1.0 with no offset.
		 */
		public void Clear() {
			Stop();
			if (imageView != null) {
				imageView.release();
			}
			CurNo = -1;
			if (piclist != null) {
				System.out.println("d9: pic Clear!");
				piclist.clear();
			}
			clearMove();
		}

		/**
		 * Each bound text box gets a placeholder text for the new picture, for example Name "t"
		 * with 3 pictures gives "t3". This keeps text and picture indexes aligned.
		 */
		public McvSrcImage AddPic(String file) {
			System.out.println("d9: add pic :" + file);
			McvSrcImage image = new McvSrcImage();
			image.file = file;
			piclist.add(image);
			if (bindTextBox.size() > 0) {
				for (int k = 0; k < bindTextBox.size(); k++) {
					String txt = bindTextBox.get(k).Name + piclist.size();
					bindTextBox.get(k).AddTxt(txt);
				}
			}
			return image;
		}

		public void AddPic(String file, long timebegin, long timelen) {
			McvSrcImage image = new McvSrcImage();
			image.file = file;
			image.ts.timebegin = timebegin;
			image.ts.timelen = timelen;
			piclist.add(image);
		}

		/**
		 * Indexes out of range are ignored. Removing the current picture sets CurNo to -1, so the
		 * next Update shows picture 0 again. Bound texts lose the same index.
		 */
		public void DelPic(int no) {
			if (no >= 0 && no < piclist.size()) {
				piclist.remove(no);
				if (imageView != null) {
					imageView.DelPic(no);
					if (no == CurNo) {
						if (!imageView.IsPlayBySelf()) {
							imageView.release();
						}
						CurNo = -1;
					}
				}
				if (bindTextBox.size() > 0) {
					for (int k = 0; k < bindTextBox.size(); k++) {
						bindTextBox.get(k).DelTxt(no);
					}
				}
			}
		}

		/**
		 * Drag deltas are subtracted from the source offset before the view rectangle is rebuilt.
		 */
		public void moveImage(float dx, float dy) {
			if (imageView != null) {
				m_srcdx -= dx;
				m_srcdy -= dy;
				refreshMove();
			}
		}

		/**
		 * The scale is kept within 0.4 to 3.0. At or below 1.0 a step counts a quarter, so scale
		 * 1.0 with delta -0.4 becomes 0.9.
		 */
		public void scaleImage(float delta) {
			if (imageView != null) {
				// zoom out more slowly below the original size
				if (m_srcscale > 1.0f) {
					m_srcscale = m_srcscale + delta;
				} else {
					m_srcscale = m_srcscale + delta * 0.25f;
				}
				if (m_srcscale < 0.4f) {
					m_srcscale = 0.4f;
				}
				if (m_srcscale > 3.0f) {
					m_srcscale = 3.0f;
				}
				refreshMove();
			}
		}

		public void clearMove() {
			m_srcdx = 0.0f;
			m_srcdy = 0.0f;
			m_srcscale = 1.0f;
			refreshMove();
		}

		public void refreshMove() {
			if (imageView != null) {
				imageView.m_srcdx = m_srcdx;
				imageView.m_srcdy = m_srcdy;
				imageView.m_srcscale = m_srcscale;
				imageView.refreshRect();
			}
		}

		public boolean getCropSrcRect(int imgWidth, int imgHeight, Rect rect) {
			// This always reports success. The rectangle comes from the box size and the current
			// pan and zoom.
			Mcv.getCropSrcRect(imgWidth, imgHeight, rect, width, height, m_srcdx, m_srcdy, m_srcscale);
			return true;
		}
	}

	//------------------------------------------------------------
	// Text
	//------------------------------------------------------------
	public class McvTextBox extends McvObj
	{
		public static final String Mc_MaskType_DGN = "dgn";
		public static final String Mc_MaskType_countdown = "countdown";
		public static final String Mc_MaskType_countup = "countup";
		public static final String Mc_MaskType_exinfo = "exinfo";
		public static final String Mc_MaskType_time = "time";
		public static final String Mc_MaskType_weather = "weather";
		public static final String Mc_Mask_city = "[city]";
		public static final String Mc_Mask_day = "[day]";
		public static final String Mc_Mask_day1 = "[day1]";
		public static final String Mc_Mask_day2 = "[day2]";
		public static final String Mc_Mask_day3 = "[day3]";
		public static final String Mc_Mask_dayname = "[dayname]";
		public static final String Mc_Mask_dd = "[dd]";
		public static final String Mc_Mask_dgnld = "[ld]";
		public static final String Mc_Mask_dgnsd = "[sd]";
		public static final String Mc_Mask_dgnwd = "[wd]";
		public static final String Mc_Mask_dgnzy = "[zy]";
		public static final String Mc_Mask_hour = "[hour]";
		public static final String Mc_Mask_lunar = "[lunar]";
		public static final String Mc_Mask_min = "[min]";
		public static final String Mc_Mask_mm = "[mm]";
		public static final String Mc_Mask_month = "[month]";
		public static final String Mc_Mask_sec = "[sec]";
		public static final String Mc_Mask_temp = "[temp]";
		public static final String Mc_Mask_term = "[term]";
		public static final String Mc_Mask_theday = "[theday]";
		public static final String Mc_Mask_today = "[today]";
		public static final String Mc_Mask_wea = "[wea]";
		public static final String Mc_Mask_week = "[week]";
		public static final String Mc_Mask_year = "[year]";
		public float playtime;
		public MyImageView imgview = null;
		public int id = 0;
		public float fontsize = 16.0f;
		public int fontcolor = -1;
		public String fontname = "";
		public String fontfile = null;
		public boolean fontvertical = false;
		public int backmode = 0;
		public int backcolor = 0;
		public int alignx = 0;
		public int aligny = 0;
		public int wrap = 0;
		public TextAni.AniMode animode = TextAni.AniMode.aniTxtNull;
		public int speedLevel = 2;
		public List<McvSrcText> txtlist = null;
		public int drawmode = 0;
		public int padleft = 0;
		public String infotype = "";
		public String infomask = "";
		public String infopara1 = "";
		public String infopara2 = "";
		public String infopara3 = "";
		public int playTimeAll = 0;
		public FE fontEffect = FE.feNull;
		public int fepara1 = 0;
		public int fepara2 = 0;
		public int fepara3 = 0;
		public int fepara4 = 0;
		public int fepara5 = 0;
		public float angle = 0.0f;
		public float scaleX = 0.0f;
		public boolean italic = false;
		public int blendmode = 0;
		public int numcolor = 0;
		public float numsize = 0.0f;
		public String tipword = "";
		public String tiptag = "";
		public String charimg = "";
		public String backimg = "";
		public int antialias = 1;
		public int isTxtPageUp = 0;
		public String txtimg1 = "";
		public String txtimg2 = "";
		public long beginPlayTick = 0;
		private long beginTick = 0;
		private int CurNo = -1;
		private boolean IsPlayEnd = false;
		private boolean IsLineTime = true;
		private boolean IsSetAni = false;
		private int txtCount = 0;
		private boolean IsNeedStart = false;
		private Bitmap imgback = null;
		private TranslateAnimation anim = null;
		public String bindImageBox = "";
		public McvImageBox bindImageObj = null;
		public String bindImageAni = "";
		public McvImageBox bindImageAniObj = null;
		private MyTextView textView = null;
		public int textmask = 0;
		public TextAni.AniMode animode0 = TextAni.AniMode.aniTxtNull;
		private int width0 = 0;
		private int left0 = 0;
		private int height0 = 0;
		private int top0 = 0;
		private int isInRefresh = 0;
		private int[] timeMskTag = null;
		private Lunar lunar = null;
		private Date date_countdown = null;
		private int infostate = 0;
		private long lastGetWeatherTime = 0;
		public String changetxt = null;
		public int changetxtmode = 0;
		private McvCharImg cfont = null;
		 public boolean isChangedAniByHande = false;

		 public McvTextBox() {
			 super();
		 }

			@Override
			public boolean CopyFrom(McvObj obj, int copyMode) {
				// Copying is allowed only between objects of the same objtype. The text list is
				// replaced, not merged.
				if (!obj.objtype.equals(this.objtype)) {
					return false;
				}
				McvTextBox box = (McvTextBox) obj;
				this.txtlist.clear();
				for (int i = 0; i < box.txtlist.size(); i++) {
					McvSrcText txtobj = new McvSrcText();
					txtobj.CopyFrom(box.txtlist.get(i), copyMode);
					this.txtlist.add(txtobj);
					if (copyMode == 2) {
						// A "multline" at the very start of editmode does not match here, because
						// indexOf must be above 0.
						if (this.editmode.indexOf("multline") > 0) {
							// getTxt joins lines with '\n'. Rebuilding from it therefore re-splits
							// any '|' inside a line into separate lines.
							resetTxtList(box.getTxt());
						} else {
							ReCreateTxtImageSrc(i, true, true);
						}
					}
				}
				return true;
			}

			public boolean isAniType(TextAni.AniMode animode2) {
				
				return this.animode==animode2;
			}
			
			public String getTxt() {
					
				String s="";
				if (txtlist==null) {
					return s;
				}
				for (int i = 0; i < txtlist.size(); i++) {
					if (i+1 < txtlist.size()) {
						s+=txtlist.get(i).txt+"\n";
					}else {
						s+=txtlist.get(i).txt;
					}
				}
				return s;
			}
			
			public Typeface getFontTypeface() {
			
				if (this.textView==null) {
					 return null;
				}
				// Null in image mode, where no text view exists.
				return this.textView.getPaint().getTypeface();
			}
			
			//by txt create txtlist
			public synchronized void resetTxtList(String txttext) {
				
				if (txtlist==null) {
					txtlist=new ArrayList<Mcv.McvSrcText>();
				}
			
				//如果 txtlist size ==1 且不含换行 说明是修改文字 
				int pos0=0;
				// A newline is preferred. '|' splits only where no newline follows. For example,
				// "a|b\nc" yields "a|b" and "c", while "a|b" alone yields "a" and "b". A trailing
				// separator adds an empty last line.
				int pos=txttext.indexOf('\n');
				if (pos<0) {
					pos=txttext.indexOf('|');
				}
				// Single-line text on a one-line box updates the existing entry in place. This
				// keeps its other fields and only clears the cached image.
				if (pos<0 && txtlist.size()==1) {
				
					this.txtlist.get(0).txt=txttext;
					this.txtlist.get(0).img="";
				
				}else {
					
					this.txtlist.clear();
					while (true) {
						McvSrcText txtobj=new McvSrcText();
						if (pos<0) {
							txtobj.txt=txttext.substring(pos0);
						}else {
							txtobj.txt=txttext.substring(pos0, pos);
						}
						txtobj.img=null;
						this.txtlist.add(txtobj);
						if (pos<0) break;
						pos0=pos+1;
						pos=txttext.indexOf('\n',pos0);
						if (pos<0) {
							pos=txttext.indexOf('|',pos0);
						}
					}
				}
				
				setdrawmode0();
				
			}
			
			@Override
			public boolean IsPlayEnd() {
				
				// End of play is taken from the grid first, then from the bound image box, and
				// only then from this box's own flag.
				if (grid!=null) {
					return grid.IsPlayEnd();
				}
				if (bindImageObj!=null) {
					return this.bindImageObj.IsPlayEnd();
				}
				return IsPlayEnd;
			}
			@Override
			public void onAfterLoaded() {
			
				 // This needs every object on the page to exist already so that FindObjByName
				 // resolves the name. A bound box whose name is not found is left null.
				 if (bindImageBox.length()>0 ) {
					 this.bindImageObj=(com.ralroren.mcsvr.Mcv.McvImageBox) this.parentPage.FindObjByName(this.bindImageBox);
					 if (this.bindImageObj!=null) {
			
						 this.bindImageObj.AddBindTextBox(this);
					}
				}
				 if (bindImageAni.length()>0 ) {
						 this.bindImageAniObj=(com.ralroren.mcsvr.Mcv.McvImageBox) this.parentPage.FindObjByName(this.bindImageAni);
				 }
			}
			
			@Override
			public void onZoomed() {
				
				if (this.drawmode==1) {
					 if (imgview!=null) {
						imgview.onZoomed();
					}
				}
				 
				if (this.drawmode==0) {
					if (this.textView!=null) {
						this.textView.onZoomed();
					}
				}
			}
			
			void test() {
				this.ani=new FrameAni();
				McvImageFrame f=new McvImageFrame();
				f.imgfile="/sdcard/r.bmp";
				f.left=-100;
				f.top=0;
				f.tick=0;
				this.ani.addFrame(f);
				f=new McvImageFrame();
				f.imgfile="/sdcard/g.bmp";
				f.left=200;
				f.top=0;
				f.tick=2000;
				f.visible=true;
				this.ani.addFrame(f);
				f=new McvImageFrame();
				f.imgfile="/sdcard/r.bmp";
				f.left=-100;
				f.top=0;
				f.tick=4000;
				this.ani.addFrame(f);
				this.ani.setStarttime(3000);
				this.ani.setRepeat(true);
				if ( this.imgview!=null ) {
					this.imgview.setTextMask(true);
				}
			}
			
			@Override
			public void Start(long playTick1) {
				
				this.beginPlayTick = new Date().getTime();
				CurNo = -1;
				// If there is no info type, no text and no grid, play ends at once. beginPlayTick
				// is still reset.
				if (this.infotype.length() == 0 && this.txtlist.isEmpty()  && this.grid == null) {
					this.IsPlayEnd = true;
					return;
				}

				if (backmode >= 3 && this.backimg.length() > 0) {
					String ss = McFileUtils.getMediaFile(McFileUtils.GetFileName(this.backimg),
							Mcv.this.mcvDir);
					if (ss.length() > 0) {
						imgback = BmpUtils.LoadBmp(ss);
					}
				}
				
				if (drawmode==0) {
					RefreshAlign();
					if (this.textView!=null) {
						this.textView.isTxtPageUp=this.isTxtPageUp;
						this.textView.setAntiAlias(this.antialias==1?true:false);
						// Small sizes of these fonts always draw without anti-aliasing, overriding
						// the antialias field.
						if (fontsize<=16 && (this.fontname.equals("宋体") || this.fontname.equals("新宋体") || this.fontname.equals("仿宋") ) ) {
							this.textView.setAntiAlias(false);
						}
						this.textView.clearLine();
						for (int i = 0; i < this.txtlist.size(); i++) {
							this.textView.addLine(this.txtlist.get(i).txt);
						}
						this.textView.setFrameAni(ani);
						this.textView.setPadLeft(padleft);
						this.textView.setPageTimeSec(this.playtime);
						this.textView.scaleX=this.scaleX;
					}
					refreshTypeface();
					this.IsPlayEnd = false;
					// When bound to an image box, CurNo stays -1 here, so getCurSrc returns null
					// until the image drives it.
					if (this.bindImageObj == null) {
						CurNo = 0;
						ShowText(CurNo);
					} 
				}
				if (drawmode==1) {
					this.IsPlayEnd = false;
					StartImg();
				}
				
			}
			//刷新typeface和字体
			public void refreshTypeface() {
		
				if (this.drawmode==0) {
					if (this.textView==null) {
						  return;
					}
					if (this.fontname!=null && !Mcv.IsDefaultFont(this.fontname)) {
						Typeface face=null;
						if (this.fontfile!=null && this.fontfile.length() > 0) {
						   String fontfile0=this.fontfile;
						   // A path with a drive colon or backslash is reduced to its file name,
						   // which is then looked up in m_fontDir.
						   if (fontfile0.indexOf(':') >0 || fontfile0.indexOf('\\') >0 ) {
								   fontfile0 = McFileUtils.GetFileName(fontfile0);
							}
							String fileName=Mcv.this.m_fontDir + (fontfile0);
							face=Mcv.this.LoadFont(this.fontname,fontfile0);
						}else {
							if (Mcv.getFontPool() != null) {
								face=Mcv.getFontPool().LoadFont(this.fontname, "");
								if (face!=null) {
									if (this.fontfile==null || this.fontfile.length()==0) {
										// The pool's file name is remembered so that later loads
										// can use the font directory directly.
										this.fontfile=McFileUtils.GetFileName(Mcv.getFontPool().GetFontInfo(this.fontname).fontfile);
									}
								}
							}
						}
						// If no face loads, the view keeps its previous typeface.
						if (face!=null) {
							this.textView.setTypeface(face);
						}
					}else {
						this.textView.setTypeface( Typeface.DEFAULT);
					
					}
				}
			}
			@Override
			public void Stop() {
				
				this.IsPlayEnd = true;
				if (this.anim != null)
					anim.reset();
			
				if (this.textView!=null) {
					this.textView.stopMove();
				}
				if (this.imgview != null)
					this.imgview.stop();
			}

			float getSpeedFpsByLv(int level) {
				float fps = 1.0F;
				// Levels outside 0..5 fall back to 1 fps and skip the font-size multiple. Level 2
				// also uses 1 fps.
				if (level >= 0 && level <= 5) {
					switch (level) {
					case 0:
						fps = 0.25F;
						break;
					case 1:
						fps = 0.5F;
						break;
					case 3:
						fps = 2.0F;
						break;
					case 4:
						fps = 4.0F;
						break;
					case 5:
						fps = 8.0F;
						break;
					default:
						break;
					}
					//大字体按倍数加快
					int multiple = (int) (this.fontsize / 48.0F + 0.4F);
					if (multiple > 1) {
						fps *= (float) multiple;
					}
				}
				return fps;
			}

			void setTextViewAni() {
				if (this.textView == null) {
					return;
				}
				// In edit mode, while paused or while isInRefresh is 1, animation is suppressed
				// unless page-up is on. An isInRefresh of 2 always lets the animation start.
				if (this.isInRefresh != 2 && Mcv.IsInEdit() && (IsPause || this.isInRefresh == 1) && this.isTxtPageUp == 0) {
					this.IsSetAni = false;
					this.textView.clearAni();
					this.IsLineTime = true;
					return;
				}
				// With no animation, page-up or autoscroll, lines advance on playtime
				// (IsLineTime). Otherwise the end of the animation drives the advance.
				if (this.animode == TextAni.AniMode.aniTxtNull && this.textView.isTxtPageUp == 0 && this.textView.autoscroll == 0) {
					this.IsSetAni = false;
					this.textView.clearAni();
					this.IsLineTime = true;
				} else {
					this.IsLineTime = false;
					this.IsSetAni = true;
					float fps = getSpeedFpsByLv(this.speedLevel);
					this.textView.setRepeat(true);
					this.textView.startAni(this.animode, 1.5F, fps);
				}
			}

			public void setdrawmode1() {
				
				if (this.drawmode==1) {
					return;
				}
				this.drawmode=1;
				if (this.imgview==null) {
					Mcv.initTextBox(this.parentPage,this);
				}
				this.StartImg();
			}
			public void setdrawmode0() {
					
					if (this.drawmode==0) {
						return;
					}
					// An existing view blocks switching to text-view mode.
					if (this.view!=null) {
						return;
					}
					this.drawmode=0;
					if (this.imgview!=null) {
						this.imgview.setVisibility(View.INVISIBLE);
					}
					Stop();
					if(IsAniMoveX())
					{
						Mcv.this.drawThread.setInterval(10);
					}
					// SimSun is used from the font directory only if simsun.ttf is present there.
					if (this.fontname.equals("宋体") || this.fontname.equals("新宋体")) {
						if (McFileUtils.IsExists(Mcv.this.m_fontDir+"simsun.ttf"))
						{
							this.fontfile = "simsun.ttf";
						}
					}
					this.textView=new MyTextView(this);
					this.view=null;
					resetView();
				
					this.textView.setBorderWidth(borderWidth);
					this.textView.setBorderColor(this.borderColor);
					this.textView.setTextColor(this.fontcolor);
					this.textView.setTextSize(this.getTrueSize());
					this.textView.setWrap(this.wrap==1?true:false);
					// Background mode 0 is transparent. Any other mode applies backcolor only when
					// it is non-zero.
					if (backmode ==0 ) {
						this.textView.setBackgroundColor(0);
					}else if (backmode!=0 && this.backcolor!=0) {
						textView.setBackgroundColor(backcolor);
					}
					this.textView.setPos(this.left, this.top, this. width, this.height);
					textView.setTag(parentPage);
			}

			public void setFontColor(int fontcolory) {
				
				this.fontcolor=fontcolory;
				if(this.textView!=null) {
					this.textView.setTextColor(fontcolor);
				}  
				if (this.drawmode==1) {
					  
					  for (int i=0;i<this.txtlist.size();i++) {
						  ReCreateTxtImageSrc(i,true,false);
					  }
				  }
			}

			public void setBackColor(int backcoloy) {

				this.backcolor = backcoloy;
				if (textView!=null) {
					textView.setBackgroundColor(this.backcolor);
				}  
				if (this.drawmode==1) {
					  if (imgview!=null) {
						imgview.setBackgroundColor(this.backcolor);
					}
					  for (int i=0;i<this.txtlist.size();i++) {
					  }
				  }
				  
			}
			
			public void setBorderColor(int colory) {

				this.borderColor = colory;
				if (this.textView!=null) {
					this.textView.setBorderColor(this.borderColor);
				}
				if (this.imgview!=null) {
					this.imgview.setBorderColor(this.borderColor);
				}
			}
			
			public void setBorderWidth(int width1) {
				
				this.borderWidth = width1;
				
				if (this.textView!=null) {
					this.textView.setBorderWidth(this.borderWidth);
				}
				if (this.imgview!=null) {
					this.imgview.setBorderWidth(this.borderWidth);
				}
			}

			public void setAni(TextAni.AniMode  aninode) {
				
				this.animode = aninode;
				// animode0 keeps the last mode set through this method, separate from animode.
				this.animode0 = aninode;
				if  (this.drawmode==0) {
					if (this.textView==null) {
						return;
					}
					setTextViewAni();
				}
						
				if  (this.drawmode==1) {
					if (this.imgview!=null) {
						 StartImg();
					}
				}
			}

			public void setFontSize(float  fsize, boolean updateStyle , boolean txtchanged) {
				
				// This is an exact float comparison, so nearly equal sizes still trigger a resize.
				if (this.fontsize == fsize)
					return;
				// numsize keeps its ratio to fontsize. For example, going from 16 to 32 doubles
				// it, and a numsize of 0 stays 0.
				float scale=fsize/this.fontsize;
			
				this.fontsize = fsize;
				this.numsize*=scale;
				if(this.textView!=null){
					this.textView.setTextSize(this.getTrueSize());
				}
				if(this.textView!=null && this.numsize!=0){
					this.textView.setNumsize(this.numsize);
				}

				if (txtchanged) {
					refreshTxtImg(updateStyle);
				}
			}
			public void setAlignX(int alignx1, boolean updateStyle, boolean txtchanged) {

				if (this.alignx == alignx1) {
					return;
				}
				this.alignx = alignx1;
				RefreshAlign();
				if (txtchanged) {
					refreshTxtImg(updateStyle);
				}

			}

			public void setTxtPageUp(int pageup) {
				if (this.isTxtPageUp==pageup) {
					return;
				}
				this.isTxtPageUp=pageup;
				this.Stop();
				// Changing page-up, play time or speed restarts playback from the first line.
				this. Start(0);
			}
		 
			public void setPlayTime(float playtime1) {
				if (this.playtime!=playtime1) {
					this.playtime=playtime1;
					this.Start(0);
				}
			}

			public void setMoveSpeedLevel(int speed){
				if (this.speedLevel!=speed) {
					this.speedLevel=speed;
					this.Start(0);
				}
				
			}

			public McvSrcText getCurSrc() {
				
				if (this.drawmode==0) {
					if (this.CurNo == -1) {
						return null;
					}
					// Assumes CurNo still indexes txtlist.
					return this.txtlist.get(this.CurNo);
				}else {
					if (imgview==null) {
						return  null;	
					}else {
						int idx=imgview.GetCurPicNo();
						if (idx<0 || idx >= this.txtlist.size()){
							return null;	
								
						}
						return this.txtlist.get(idx);
					}
				}
			}

			public float getTrueSize() {
				// Size passed to the view. For example, 16 becomes 21.28.
				return this.fontsize*1.33F;
			}

			public void refreshTxtImg(boolean updateStyle) {
				
				if (this.drawmode==0 && Mcv.IsInEdit()) {
					refreshTypeface();
					if (this.getSrcCount() > 0) {
						int idx=this.getCurSrcIndex();
						ReCreateTxtImageSrc(idx<0?0:idx,true,updateStyle);
					}
				}
		
				if (this.drawmode==1 && Mcv.IsInEdit()) {
					ReCreateTxtImage(-1,true,updateStyle);
				}
			}

			public void setFontName(String fontname1, boolean updateStyle, boolean txtChanged) {
				
				if (this.fontname!=null && this.fontname.equals(fontname1)) {
					return;
				}
				this.fontname=fontname1;
				refreshTypeface();
			
				if (txtChanged) {
					refreshTxtImg(updateStyle);
				}
			}

			@Override
			public int getSrcCount() {
				return txtlist==null?0:txtlist.size();
			}

			@Override
			public McvSrc getSrcItem(int idx) {
				
				if (idx<0 || idx>=txtlist.size()) {
					return null;
				}
				return this.txtlist.get(idx);
			}

			@Override
			public int getCurSrcIndex() {
				
				if (this.drawmode==0) {
					return this.CurNo;
				}else {
					if (imgview==null) {
						return -1;
					}
					return imgview.GetCurPicNo();
				}
			}

			@Override
			public  void Update() {
				// Nothing advances while paused, including info text.
				if (IsPause) {
					return;
				}
				if (this.infotype.length() != 0) {
					//时间类信息需与外部同步刷新
					if (this.infotype.endsWith("time")) {
						// Time info is updated under the outer Mcv lock so that it refreshes in
						// step with other users of that lock.
						synchronized (Mcv.this) {
							UpdateInfo();
						}
					} else {
						UpdateInfo();
					}
					return;
				}
				if (this.txtlist.isEmpty() && this.changetxt == null) {
					return;
				}
				//替换文字
				if (this.changetxt != null) {
					this.txtlist.clear();
					resetTxtList(this.changetxt);
					this.changetxt = null;
					Stop();
					if (this.fontsize <= 16 && this.textView != null) {
						this.textView.setAntiAlias(false);
					}
					if (this.changetxtmode == 2) {
						this.isTxtPageUp = 2;
					} else {
						this.isTxtPageUp = 0;
					}
					this.textView.setAutoScroll(this.changetxtmode);
					Start(0);
				}
				if (this.bindImageObj != null) {
					if (this.drawmode == 1 && this.imgview != null && this.IsNeedStart) {
						StartImg();
					}
					return;
				}
				long now = new Date().getTime();
				if (this.drawmode == 0) {
					if (this.grid != null) {
						return;
					}
					// An animated view counts as ended after its first full pass. Only the flag is
					// set, and the animation keeps running.
					if (this.textView != null && this.textView.getAniMode() != TextAni.AniMode.aniTxtNull
							&& this.textView.getPlayCount() >= 1) {
						this.IsPlayEnd = true;
					}
					if (this.IsLineTime) {
						//同步组跟随组头的当前行
						if (this.group != null && (this.group.type == TGroupType.gpSync || this.group.type == TGroupType.gpGrid)
								&& this.group.head != this) {
							if (this.CurNo != this.group.head.getCurSrcIndex()) {
								this.CurNo = this.group.head.getCurSrcIndex();
								ShowText(this.CurNo);
							}
							return;
						}
						if (this.playtime == 0) {
							int len = this.CurNo >= 0 && this.CurNo < this.txtlist.size() ? this.txtlist.get(this.CurNo).txt.length() : 0;
							// Derived once from the current line and then kept, because playtime
							// is no longer 0 afterwards. For example, speedLevel 2 with a
							// 10-character line gives (6-2)*0.4*10+1 = 17 seconds, and speedLevel
							// 5 with the same line gives 5 seconds.
							this.playtime = (6.0F - this.speedLevel) * 0.4F * len + 1.0F;
						}
						boolean isNext;
						if (this.IsSetAni) {
							isNext = this.textView != null && this.textView.IsAniEnd();
						} else {
							long elapsed = now - this.beginTick;
							if (this.playtime == 0) {
								this.playtime = 2.0F;
							}
							isNext = elapsed > this.playtime * 1000.0F;
						}
						if (isNext) {
							if (this.CurNo >= this.txtlist.size() - 1) {
								this.IsPlayEnd = true;
							}
							this.CurNo++;
							if (this.CurNo >= this.txtlist.size()) {
								this.CurNo = 0;
							}
							ShowText(this.CurNo);
						}
					} else {
						long elapsed = now - this.beginTick;
						if (this.playtime == 0) {
							this.playtime = 2.0F;
						}
						if (elapsed > this.playtime * 1000.0F) {
							this.IsPlayEnd = true;
						}
					}
				}
				if (this.drawmode == 1) {
					if (this.imgview != null) {
						if (this.IsNeedStart) {
							StartImg();
						} else if (this.imgview.IsPlayBySelf()) {
							if (this.imgview.IsPlayEnd()) {
								this.IsPlayEnd = true;
							}
						} else {
							if (this.group != null && (this.group.type == TGroupType.gpSync || this.group.type == TGroupType.gpGrid)
									&& this.group.head != this && this.CurNo != this.group.head.getCurSrcIndex()) {
								this.CurNo = this.group.head.getCurSrcIndex();
								this.imgview.ShowImage(this.CurNo);
							}
							long elapsed = now - this.beginTick;
							if (this.playtime == 0) {
								this.playtime = 2.0F;
							}
							if (elapsed > this.playtime * 1000.0F) {
								this.IsPlayEnd = true;
							}
						}
					}
				}
			}
		
		public void setFont(String name, float size, boolean refresh) {
			boolean needRefresh = false;
			
			if (fontsize != size) {
				// numsize keeps its proportion to fontsize, e.g. 16 to 24 gives a ratio of 1.5, so
				// a numsize of 20 becomes 30.
				float ratio = size /fontsize;
				fontsize = size;
				numsize *= ratio;
				if (textView != null)
					textView.setTextSize(getTrueSize());
				if (textView != null && numsize != 0)
					textView.setNumsize(numsize);
				needRefresh = true;
			}
			if (fontname != null && !fontname.equals(name)) {
				fontname = name;
				refreshTypeface();
				needRefresh = true;
			}
			if (needRefresh) {
				refreshTxtImg(refresh);
			}
		}
		
		public int getTextWidth(String txt) {
			if (textView == null) return 0;
			return (int)textView.getTextWidth(txt);
		}
		
		public void RefreshAlign() {
			if (textView == null) return;
			int gravity = 0;
			switch (alignx) { 	// 左右
			// Align values outside 0 to 2 add no gravity bit on that axis.
			case 0: gravity |= Gravity.LEFT; break;
			case 1: gravity |= Gravity.CENTER_HORIZONTAL; break;
			case 2: gravity |= Gravity.RIGHT; break;
			}
			switch (aligny) {	// 上下
			case 0: gravity |= Gravity.TOP; break;
			case 1: gravity |= Gravity.CENTER_VERTICAL; break;
			case 2: gravity |= Gravity.BOTTOM; break;
			}
			
			textView.setGravity(gravity);
		}
    	
		/**
		 * Precondition: no is a valid index and txtlist is non-empty. An entry with an empty
		 * timeTag always plays. Otherwise the search wraps once around the list, e.g. size 4, no 2
		 * checks 2, then 3, 0, 1, and returns -1 if none is inside its play time.
		 */
		int CheckShowNo(int no)
		{
			//检查当前节目是否在播放时间内，否则找下一个可播放的节目
			if (txtlist.get(no).timeTag.length() > 0) {
				if (txtlist.get(no).CheckTime()) {
					return no;
				}
				for (int i = no + 1; i < txtlist.size() + no; i++) {
					if (txtlist.get(i % txtlist.size()).CheckTime())
						return (i % txtlist.size());
				}
				return -1;
			} else {
				return no;
			}
		}
		
		//显示节目某条文本
		void ShowText(int no)
		{
			// beginTick is reset before the range check, so even a rejected index restarts the
			// timer.
			beginTick = new Date().getTime();
			if (no < 0 || no >= txtlist.size())
				return;
			if (textView == null) return;
			if (txtlist == null || txtlist.isEmpty()) return;
			String txt = txtlist.get(no).txt;
			// If a later entry stands in for no, CurNo moves to it only when no is the current
			// entry, so playback continues from the substitute. When nothing is playable, a single
			// space is shown.
			int no2 = CheckShowNo(no);
			if (no2 == -1)
				txt = " ";
			else if (no2 != no) {
				if (CurNo == no) CurNo = no2;
				
				txt = txtlist.get(no2).txt;
			}
			if (txt == null) return;
			this.txtCount = txt.length();		 // 文本字符数
			
			// Mixed digit styling is applied only when numcolor or numsize is set. Each falls back
			// to the main font, and an explicit numsize is scaled by 1.33, e.g. 12 becomes about
			// 16.
			if (this.numcolor != 0 || this.numsize != 0) {
				textView.setNumcolor(this.numcolor == 0 ? fontcolor : this.numcolor);
				textView.setNumsize(this.numsize == 0 ? getTrueSize() : numsize * 1.33f);
			}
			textView.setText(txt);
			
			//移动动画
			setTextViewAni();
		}
		
		public void ShowTextNo(int no)				//显示文本框的第no条节目
		{
			if (drawmode == 0) {
				if (no < 0 || no >= txtlist.size())
					return;
				this.CurNo = no;
				ShowText(no);
			} else {
				if (this.imgview != null)
					this.imgview.ShowImage(no);
			}
		}
		
		//Ani
		public boolean IsAniMoveX() {
			return animode == AniMode.aniTxtMoveLeft || animode == AniMode.aniTxtMoveRight;
		}
		public boolean IsAniStatic() {
			return animode == AniMode.aniTxtNull;
		}
		
		void StartImg() {
			beginTick = new Date().getTime();
			if (imgview == null) {
				IsPlayEnd = true;
				return;
			}
			imgview.setTextImg(true);
			IsNeedStart = false;

			// Entries whose image cannot be resolved to a media file are skipped. If none remain,
			// play is marked as ended.
			List<ImageItem> list = new ArrayList<ImageItem>();
			for (int i = 0; i < txtlist.size(); i++) {
				McvSrcText src = txtlist.get(i);
				String img = McFileUtils.getMediaFile(src.img, mcvDir);
				if (img.length() > 0) {
					ImageItem item = new ImageItem();
					item.file = img;
					item.zoom = src.getzoom();
					list.add(item);
				}
			}
			if (list.size() == 0) {
				IsPlayEnd = true;
				return;
			}
			imgview.SetPicList(list);

			imgview.setFrameAni(ani, mcvDir);
			if (bindImageAniObj != null)
				imgview.setBindAni(bindImageAniObj.ani);
			imgview.setTextMask(textmask == 1);
			imgview.setRepeat(true);
			imgview.setBlendmode(blendmode);
			IsPlayEnd = false;
			ImageAni.AniMode mode;
			imgview.txtimgmode = 0;
			// Light-flow modes use no image transition. They use the two text images instead, with
			// txtimgmode 1 to 3 matching the mode.
			if (animode == AniMode.aniTxtLiuGuang1 || animode == AniMode.aniTxtLiuGuang2 || animode == AniMode.aniTxtLiuGuang3) {
				mode = ImageAni.AniMode.aniNull;
				String strImg = McFileUtils.getMediaFile(txtimg1, mcvDir);
				imgview.setTxtImg1(strImg);
				strImg = McFileUtils.getMediaFile(txtimg2, mcvDir);
				imgview.setTxtImg2(strImg);
				
				if (animode == AniMode.aniTxtLiuGuang1)
					imgview.txtimgmode = 1;
				if (animode == AniMode.aniTxtLiuGuang2)
					imgview.txtimgmode = 2;
				if (animode == AniMode.aniTxtLiuGuang3)
					imgview.txtimgmode = 3;
				
				imgview.txtimgAniTime = 5000;
				imgview.txtimgspeed = 1;
			} else {
				mode = ImageAni.TxtAni2ImageAni(animode);
			}
			if (!IsAniMoveX())
				imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgview.setAngle(angle);
			imgview.setSpeedLevel(speedLevel);
			imgview.setPlayTime(playtime);
			// In a group, playback is driven from outside. Only members other than the head start
			// their animation here.
			if (group != null) {
				imgview.setRepeat(false);
				imgview.setPlayBySelf(false);
				if (group.head != this) {
					imgview.startAni(mode, 0.5f);
				}
			}
			// This runs after the group block, so an unbound box always repeats and plays by
			// itself, overriding the group settings.
			if (bindImageObj == null) {
				imgview.setRepeat(true);
				imgview.setPlayBySelf(true);
				imgview.startAni(mode, 0.5f);
			}
		}
		
		
		@Override
		public void release()
		{
			anim = null;
			
			if (imgview != null) {
				imgview.release();
				imgview = null;
			}
			if (textView != null) {
				textView = null;
			}
			if (cfont != null) {
				cfont.release();
				cfont = null;
			}
			super.release();
		}

		@Override
		public void OnDrawThread(Canvas canvas, float S, float preverpareS) {
			if (IsPause)
				return;
			if (this.imgback != null) {
				canvas.drawBitmap(imgback, null, clientRect, null);
			}
			if (drawmode == 0) {
			    if (textView != null) {
					// Horizontal scrolling forces the draw interval down to 10.
					if (IsAniMoveX() && drawThread.interval > 10) {
						drawThread.setInterval(10);
					}
					// Updating and drawing hold this object's lock.
					synchronized(this) {
						textView.updateMove(S);
						// Character-image mode draws only the first entry's text.
						if (charimg.length() > 0) {
							if (txtlist.size() > 0) {
								DrawTxtCharImg(canvas, txtlist.get(0).txt, clientRect);
							}
						} else {
							textView.draw(canvas);
						}
					}
				}
			} 
			if (drawmode == 1) {
				if (this.imgview != null) {
					imgview.updateMove(S);
					imgview.draw(canvas);
				}
			}
		}
		
		/**
		 * Replaces every non-overlapping occurrence from left to right, e.g. "a[x]b[x]" becomes
		 * "a1b1". It returns null if any argument is null and returns str unchanged when there is
		 * no match.
		 */
		public String replace(String str, String strRaw, String strNew) {
		    if (str == null || strRaw == null || strNew == null)
		        return null;

		    if (str.indexOf(strRaw) < 0)
		    	return str;
		    
		    StringBuffer sb= new StringBuffer("");
		    int iPos = 0;
		    while (true) {
		        iPos = str.indexOf(strRaw);
		        if (iPos == -1)
		            break;

		        sb.append(str.substring(0, iPos) + strNew);      
		        str = str.substring(iPos + strRaw.length());

		        iPos = str.indexOf(strRaw);
		        if (iPos == -1)
		            break;
		    }

		         sb.append(str);

		         return sb.toString();
		}
		
		//信息-时间
		String RefreshInfoTime(String encode) {
			String newStr = null;
			// Tag positions are computed once from the first encode and cached. Only whether each
			// tag is present is used, so later calls must pass text with the same set of tags.
			if (timeMskTag == null) {
				timeMskTag = new int[16];
				timeMskTag[0] = encode.indexOf("[year]"); 
				timeMskTag[1] = encode.indexOf("[month]");
				timeMskTag[2] = encode.indexOf("[day]");
				timeMskTag[3] = encode.indexOf("[hour]");
				timeMskTag[4] = encode.indexOf("[min]");
				timeMskTag[5] = encode.indexOf("[sec]");
				timeMskTag[6] = encode.indexOf("[week]");
				
			    timeMskTag[7] = encode.indexOf("[lunar]");
			    timeMskTag[8] = encode.indexOf("[term]");
			    timeMskTag[9] = encode.indexOf("[today]");
			    timeMskTag[10] = encode.indexOf("[day1]");
			    timeMskTag[11] = encode.indexOf("[day2]");
			    timeMskTag[12] = encode.indexOf("[day3]");
				
			    timeMskTag[13] = encode.indexOf("[mm]");
			    timeMskTag[14] = encode.indexOf("[dd]");
			}
			
	        Calendar cal = Calendar.getInstance();
	        // In mode 1 the clock is shifted by get_deltaTick() milliseconds. [today] and [day1]
	        // to [day3] below still read the unshifted device clock.
	        if (timeMode == 1)
	        { // 后台时间
	        	if (mcsvr.get_deltaTick() != 0) {
	        		Date dt = new Date();
		        	cal.setTime(new Date(dt.getTime() + mcsvr.get_deltaTick()));
	        	}
	        }
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;// month 是从0-11的，所以要加1
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			// Zero-based with Sunday as 0, which matches the order of wday.
			int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (timeMskTag[0] >= 0) {
				newStr = replace(encode, "[year]", String.valueOf(year));
			}
			if (timeMskTag[1] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[month]", String.valueOf(month));
			}
			if (timeMskTag[2] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[day]", String.valueOf(day));
			}
			// Hour, minute and second are padded to two digits. Month and day are not, unless
			// written as [mm] and [dd].
			if (timeMskTag[3] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[hour]", String.format("%02d", hour));
			}
			if (timeMskTag[4] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[min]", String.format("%02d", minute));
			}
			if (timeMskTag[5] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[sec]", String.format("%02d", second));
			}
			if (timeMskTag[13] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[mm]", String.format("%02d", month));
			}
			if (timeMskTag[14] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[dd]", String.format("%02d", day));
			}
		    
			if (timeMskTag[6] >= 0) {
			    newStr = replace(newStr == null ? encode : newStr, "[week]", wday[week]);
			}
			
			if (timeMskTag[7] >= 0) {
				if (lunar == null) {
					lunar = new Lunar(cal);				
				} else {
					lunar.setCal(cal);
				}
				newStr = replace(newStr == null ? encode : newStr, "[lunar]", lunar.toString());
			}
			if (timeMskTag[8] >= 0) {
				if (lunar == null) {
					lunar = new Lunar(cal);				
				} else {
					lunar.setCal(cal);
				}
				// [term] always becomes an empty string.
				newStr = replace(newStr == null ? encode : newStr, "[term]", "");
			}
			if (timeMskTag[9] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				newStr = replace(newStr == null ? encode : newStr, "[today]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[10] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 1);
				newStr = replace(newStr == null ? encode : newStr, "[day1]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[11] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 2);
				newStr = replace(newStr == null ? encode : newStr, "[day2]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			if (timeMskTag[12] >= 0) {
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.DAY_OF_MONTH, 3);
				newStr = replace(newStr == null ? encode : newStr, "[day3]", 
						String.format("%d月%d日 %s", cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
								wday[cal2.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			return newStr == null ? encode : newStr;
		}

		public void resetInfo() {
			date_countdown = null;
		}
		
		//信息-倒计时
		String RefreshInfoCountdown(String encode, String randomDstr) {
			// Returns an empty string when no target time is given or when it fails to parse.
			// After a parse failure, parsing is tried again on the next call.
			if (randomDstr.length() == 0) return "";
			String newStr = null;
			if (timeMskTag == null) {
				timeMskTag = new int[4];
				timeMskTag[0] = encode.indexOf("[day]"); 
				timeMskTag[1] = encode.indexOf("[hour]");
				timeMskTag[2] = encode.indexOf("[min]");
				timeMskTag[3] = encode.indexOf("[sec]");
			}
			
			// The parsed target is cached until resetInfo() clears it.
			if (date_countdown == null)
			{
				java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date_countdown = df.parse(randomDstr);
				} catch (ParseException e) {
					e.printStackTrace();
					return "";
				}
			}
			Date date2 = new Date();
			long dif = date_countdown.getTime() - date2.getTime();
			dif /= 1000;
			// The absolute difference is used, so once the target has passed the display counts up
			// instead of down. Example: 90061 s gives 1 day 01:01:01.
			if (dif < 0) dif = -dif;
			int day = (int)(dif / (24 * 3600));
			int hour = (int)(dif % (24 * 3600) / 3600);
			int min = (int)(dif % 3600 / 60);
			int sec = (int)(dif % 60);

			// Without a [day] tag, whole days are folded into the hours, e.g. 1 day 01 h is shown
			// as 25 h.
			if (encode.indexOf("[day]") < 0) {
				hour += day * 24;
			}

			if (timeMskTag[0] >= 0) {
				newStr = replace(encode, "[day]", String.valueOf(day));
			}
			if (timeMskTag[1] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[hour]", String.format("%02d", hour));
			}
			if (timeMskTag[2] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[min]", String.format("%02d", min));
			}
			if (timeMskTag[3] >= 0) {
				newStr = replace(newStr == null ? encode : newStr, "[sec]", String.format("%02d", sec));
			}
			return newStr == null ? encode : newStr;
		}
		
		//信息-天气
		String RefreshInfoWeather(String encode, Weather.WeatherInfo[] ff) {
			if (ff == null) return null;
			String newStr = null;
			// This branch reads ff[0] to ff[2], so it needs at least three entries. A '|' in
			// encode selects the variant that has separators.
			if (infopara2.equals("三日内")) {
				if (encode.indexOf('|') >= 0)
					newStr = String.format("今天 %s %s |明天 %s %s |后天 %s %s", 
							ff[0].wea, ff[0].temp, ff[1].wea, ff[1].temp, ff[2].wea, ff[2].temp);
				else
					newStr = String.format("今天 %s %s 明天 %s %s 后天 %s %s", 
							ff[0].wea, ff[0].temp, ff[1].wea, ff[1].temp, ff[2].wea, ff[2].temp);
			} else {
				// A requested day that ff does not cover falls back to today.
				int day = 0;
				String timestr = "[today]";
				if (infopara2.equals("明天") && ff.length >= 2) {
					day = 1;
					timestr = "[day1]";
				} else if (infopara2.equals("后天") && ff.length >= 3) {
					day = 2;
					timestr = "[day2]";
				} else if (infopara2.equals("大后天") && ff.length >= 4) {
					day = 3;
					timestr = "[day3]";
				}
				
				newStr = encode;
				newStr = replace(newStr, "[city]", infopara1);
				newStr = replace(newStr, "[wea]", ff[day].wea);
				newStr = replace(newStr, "[temp]", ff[day].temp);
				// [theday] becomes a date tag such as [day1], in the form RefreshInfoTime
				// understands.
				newStr = replace(newStr, "[theday]", timestr);
				newStr = replace(newStr, "[dayname]", infopara2);
			}
			
			return newStr;
		}
		
		//信息-dgn
		public String RefreshInfoDGN(String encode, String randomDstr) {
			if (mcsvr == null)
				return "";
			// A null info or a null mcsvr yields an empty string instead of the raw tags.
			TDgnInfo info = mcsvr.getDgnInfo();
			if (info == null)
				return ""; // 无法取到数据
			
			String newStr = null;
			if (true) {
				newStr = encode;
				newStr = replace(newStr, "[ld]", info.liangdu);
				newStr = replace(newStr, "[sd]", info.shidu);
				newStr = replace(newStr, "[zy]", info.zaosheng);
				newStr = replace(newStr, "[wd]", info.wendu);
			}
			return newStr;
		}
		
		public String RefreshInfoEx(String name, String para) {
			if (mcsvr == null)
				return "";
			String newStr = mcsvr.getExInfo(name, para);
			if (newStr == null)
				return ""; // 无法取到数据
			
			// Only the first [c=...] marker is handled. It is removed from the text and its value
			// becomes the text colour. Example: "[c=#FF0000]Hi" shows "Hi" in red.
			// Color.parseColor throws on a value it cannot parse.
			int pos1 = newStr.indexOf("[c=");
			if (pos1 >= 0) {
				int pos2  = newStr.indexOf(']', pos1);
				if (pos2 >= 0) {
					String strnew = newStr.substring(0, pos1);
					strnew += newStr.substring(pos2 + 1);
					int color = Color.parseColor(newStr.substring(pos1 + 3, pos2));
					newStr = strnew;
					if (textView != null)
						textView.setTextColor(color);
				}
			}
			return newStr;
		}
		
		/**
		 * Static text is never reported as paused. Animated text counts as paused until its
		 * animation has been set.
		 */
		public boolean IsPauseAni() {
			if (animode == AniMode.aniTxtNull) return false;
			return !IsSetAni;
		}
		
		@Override
		public void Refresh() {
			Refresh(1);
		}
		
	    public void Refresh(int flag) {
	    	int curno = getCurSrcIndex();
	    	if (curno < 0) return;
	    	// isInRefresh marks that Stop and ShowTextNo run inside a refresh. It is cleared again
	    	// afterwards.
	    	isInRefresh = flag;
	    	Stop();
	    	// The image view is released and its frame animation is applied again before the
	    	// current entry is shown anew.
	    	if (this.imgview != null) {
	    		this.imgview.release();
		    	if (ani != null)
		    		this.imgview.setFrameAni(ani, mcvDir);
	    	}
			if (curno >= 0)
		    	ShowTextNo(curno);
	    	isInRefresh = 0;
	    }
		public void UpdateInfo()
		{
			String str = null;
			// The debug box only shows the debug message and skips all info formatting.
			if (Name.equals("debug1")) {
				if (textView != null) {
					String text = mcsvr.getDebugMess1();
					textView.setText(text);
				}
				return;
			}
			if (infomask.length() == 0) return;
			long curtm = new Date().getTime();
			// IsPlayEnd becomes true 2000 ms after beginTick.
			if (curtm - beginTick > 2000) IsPlayEnd = true;
			if (infotype.equals("time")) {
				str = RefreshInfoTime(infomask);
				if (str == null) return;
			}else if (infotype.equals("countdown")) {
				str = RefreshInfoCountdown(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("countup")) { //countup 与 countdown 用同一方法刷新
				str = RefreshInfoCountdown(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("weather")) {
				// Weather runs as a cycle: 0 starts a fetch, 2 waits for it, and 1 holds the
				// result. A finished fetch is redone after 3 * 60 * 60 * 1000 = 10,800,000 ms
				// (three hours).
				if (infostate == 0){
					if (infopara3.length() == 0) return;
					mcsvr.startGetWeather(infopara1, infopara3);
					infostate = 2;
					return;
				}else if (infostate == 1) { //is update weather
					if (lastGetWeatherTime != 0
						&& curtm - lastGetWeatherTime > 3 * 60 * 60 * 1000) {
						infostate = 0;
					}
					return;
				}else if (infostate == 2) { //is getting weather
					if (!mcsvr.IsGetWeather()) return;
					infostate = 3;
					str = RefreshInfoWeather(infomask, mcsvr.getWeaterInfo());
					if (str == null) return;
					// The weather text can still hold time fields, so it goes through the time
					// formatter too.
					str = RefreshInfoTime(str);
					infostate = 1;
					lastGetWeatherTime = new Date().getTime();
				}else return;
			}else if (infotype.equals("dgn")) {
				str = RefreshInfoDGN(infomask, infopara1);
				if (str == null) return;
			}else if (infotype.equals("exinfo")) {
				str = RefreshInfoEx(infomask, infopara1);
				if (str == null) return;
			}else return;
			// Locks the enclosing Mcv so that txtlist and the text view are replaced together;
			// other code using txtlist under the same lock never sees a half-built list.
			synchronized (Mcv.this) {
				if (str.indexOf('|') < 0) {
					McvSrcText mst = new McvSrcText();
					mst.txt = str;
					mst.img = null;
					// A one-entry list has its slot overwritten in place; any other size is
					// rebuilt.
					if (txtlist.size() == 1) txtlist.set(0, mst);
					else {
						txtlist.clear();
						txtlist.add(mst);
					}
					if (textView != null) {
						textView.setText(str);
						if (!IsSetAni) setTextViewAni();
					}
				}else{
					txtlist.clear();
					// Each '|' ends one line, so "a|b|" gives three entries: "a", "b" and a
					// trailing empty one.
					int start = 0, index = str.indexOf('|');
					while (index >= 0) {
						McvSrcText mst = new McvSrcText();
						mst.txt = str.substring(start, index);
						txtlist.add(mst);
						start = index + 1;
						index = str.indexOf('|', start);
					}
					McvSrcText mst = new McvSrcText();
					mst.txt = str.substring(start, str.length());
					txtlist.add(mst);
					if (textView != null) {
						textView.clearLine();
						for (int i = 0; i < txtlist.size(); i++) {
							textView.addLine(txtlist.get(i).txt);
						}
						textView.setWrap(false);
						textView.isTxtPageUp = 1;
						textView.isTxtCenter = true;
						if (!IsSetAni) setTextViewAni();
					}
				}
			}
		}
		boolean IsMutLine()
		{
			// A trailing '|' leaves a second entry of at most one character, so a two-entry list
			// with such a tail still counts as a single line.
			if (txtlist.size() <= 1) return false;
			if (txtlist.size() == 2 && txtlist.get(1).txt.length() <= 1) return false;
			return true;
		}

		void ChangeText(String newtext, int switchmode)
		{
			changetxt = newtext;
			changetxtmode = switchmode;
		}

		public McvSrcText AddTxt(String txt)
		{
			McvSrcText mst = new McvSrcText();
			mst.txt = txt;
			mst.img = "";
			txtlist.add(mst);
			// maxtxtno is static, so the t_N.dat numbers are unique across all boxes. While it is
			// -1 no image file is assigned and img stays "".
			if (drawmode == 1 && maxtxtno >= 0) {
				maxtxtno++;
				mst.img = usermcvdir + String.format("t_%d.dat", maxtxtno);
				ReCreateTxtImageSrc(txtlist.size()-1, true, true);
			}
			return mst;
		}
		public boolean DelTxt(int index)
		{
			if (index < 0 || index >= txtlist.size()) return false;
			txtlist.remove(index);
			// Removing the picture at the same index keeps imgview aligned with txtlist.
			if (drawmode == 1 && imgview!=null) {
				imgview.DelPic(index);
			}
			return true;
		}
		public void ClearTxt()
		{
			txtlist.clear();
			if (drawmode == 1 && imgview!=null) {
				imgview.clearPic();
			}
		}

		public boolean ReCreateTxtImage(int index, boolean force, boolean backsrc)
		{
			if (drawmode == 0) return false;
			// An index of -1 rebuilds every entry. An empty list gives endno -1, so nothing runs
			// and true is still returned.
			int startno = 0, endno = txtlist.size() - 1;
			if (index != -1) startno = endno = index;
			for (int i = startno; i <= endno; i++) {
				ReCreateTxtImageSrc(i, force, backsrc);
			}
			return true;
		}
		private boolean DrawTxtCharImg(Canvas canvas, String txt, Rect rect)
		{
			if (charimg.length() == 0) return false;
			// A failed init leaves cfont null, so the next call tries to load the char image
			// again.
			if (cfont == null) {
				cfont = new McvCharImg();
				if (!cfont.init(charimg)) {
					cfont = null;
					return false;
				}
			}
			Rect srcChRect = new Rect(), dstChRect = new Rect();
			int start_x = rect.left, start_y = rect.top, maxHeight = 0;
			for (int i = 0; i < txt.length(); i++) {
				if (cfont.getCharRect(txt.charAt(i), srcChRect)) {
					int th = rect.height();
					if (th > maxHeight) maxHeight = th;
					// Each glyph is scaled to the rect height and keeps its aspect ratio. A 20x40
					// source in an 80-high rect draws 40 wide. Characters the char image lacks are
					// skipped.
					int tw = (th * srcChRect.width()) / srcChRect.height();
					dstChRect.set(start_x, start_y,
						start_x + tw, start_y + th);
					canvas.drawBitmap(cfont.bmpchar, srcChRect, dstChRect, null);
					start_x += tw;
				}
			}
			// right ends up as the drawn width, not an absolute coordinate.
			rect.right = start_x - rect.left;
			return true;
		}

		private void CreateTxtImage(Bitmap bitmap, Canvas canvas, Paint paint, String txt, Rect rect)
		{
			float font_size = paint.getTextSize();
			paint.setAntiAlias(true);

			if (scaleX != 0) paint.setTextScaleX(scaleX);
			if (italic) paint.setTextSkewX(-0.25f);
			// Vertical mode is global DrawUtils state. It is turned on only for text starting
			// above code 255 and always reset at the end, so later draws are not affected.
			if (txt.length() > 0 && txt.charAt(0) > 255) DrawUtils.setFontVertical(fontvertical);
			// The number-font override must be paired with endNumFont below. A numsize of 12
			// becomes 12 * 1.33 = 15.96.
			if (numcolor != 0 || numsize != 0) {
				int color = numcolor;
				if (color == 0) color = fontcolor;
				DrawUtils.beginNumFont(color,
					numsize == 0 ? font_size : numsize*1.33f);
			}
			System.out.println("set text : " + txt);
			switch (fontEffect) {
				case feNull: {
					DrawUtils.DrawTxt_Null(bitmap, canvas, paint, txt, rect);
					break;
				}
				case feLunKuo: {
					int lunwidth = fepara1 == 0 ?
						(int)(font_size/16+0.8f) : fepara1;
					int lunColor = fepara2 == 0 ? Color.BLACK : fepara2;
					DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
						lunwidth, lunColor, true);
					break;
				}
				case feShadow: {
					int lunColor = fepara2;
					if (lunColor == 0) lunColor = Color.argb(160, 0, 0, 0);
					float lunszie = font_size/12f + 0.8f;
					if (lunszie < 1) lunszie = 1;
					float dx = fepara3, dy = fepara3;
					// One offset is used for both axes; when it is 0 it becomes a third of the
					// font size.
					if (dx == 0) dx = dy = font_size/3;
					DrawUtils.DrawTxt_Shadow(bitmap, canvas, paint, txt, rect,
						dx, dy, lunszie, lunColor);
					break;
				}
				case feLight: {
					int lightColor = fepara2;
					if (lightColor == 0) lightColor = Color.WHITE;
					float lightBlueSize = fepara1;
					if (lightBlueSize == 0) {
						lightBlueSize = font_size / 8;
						if (lightBlueSize < 1.5f) lightBlueSize = 1.5f;
					}
					DrawUtils.DrawTxt_Shadow(bitmap, canvas, paint, txt, rect,
						0, 0, lightBlueSize, lightColor);
					break;
				}
				case fe3D: {
					float tmpsize = font_size;
					int lunsize = fepara1;
					int lun2size = fepara4;
					if (lunsize == 0) {
						// The default depth is font_size/8 + 2 with a floor of 4: size 40 gives 7,
						// size 16 gives 4. A fepara4 of 8 doubles it.
						lunsize = (int) (tmpsize/8 + 2);
						if (lunsize < 4) lunsize = 4;
						if (lun2size == 8) lunsize *= 2;
					}
					int topcolor = fepara2;
					if (topcolor == 0) {
						topcolor = DrawUtils.BlendColor(fontcolor, 0xfffa803c, 0.6f, false);
						topcolor = DrawUtils.MulColor(topcolor, 0.9f, false);
					}
					DrawUtils.DrawTxt_3D(bitmap, canvas, paint, txt, rect,
						lunsize, topcolor, fepara3, lun2size, null);
					break;
				}
				case feFadeX: {
					int startColor = fepara2, endColor = fepara3;
					// Equal start and end colours would give a flat fill, so the gradient starts
					// from the font colour instead.
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, true, fepara5, 0);
					break;
				}
				case feFadeY: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
					break;
				}
				case feGold: {
					// Size 40 gives 40/60 + 0.8 = 1.46, truncated to 1. Styles 2 and 3 set it to 0
					// and draw no outline.
					int lunszie = (int) (font_size/60+0.8f);
					if (lunszie == 0) lunszie = 1;
					int topColor, midColor = 0;
					int lunColor = 0;
					if (fepara1 == 1) {
						topColor = Color.rgb(231, 236, 242);
						midColor = Color.rgb(50, 66, 80);
						int bottomColor = Color.rgb(220, 226, 240);
						lunColor = Color.rgb(52, 72, 96);
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, bottomColor, false, midColor, 5);
					}else if (fepara1 == 2) {
						topColor = 0xff82670e;
						lunColor = 0xff452703;
						midColor = 0xfffff0a8;
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, lunColor, false, midColor, 1);
						lunszie = 0;
					}else if (fepara1 == 3) {
						topColor = 0xff8c8366;
						lunColor = 0xff383526;
						midColor = 0xfff9f6f1;
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, lunColor, false, midColor, 1);
						lunszie = 0;
					}else {
						topColor = Color.rgb(255, 248, 248);
						midColor = Color.rgb(128, 32, 0);
						int bottomColor = Color.rgb(255, 228, 128);
						lunColor = Color.rgb(180, 120, 30);
						DrawUtils.DrawTxt_Fade(bitmap,
							canvas, paint, txt, rect, topColor, bottomColor, false, midColor, 5);
					}
					if (lunszie != 0 && lunszie > 0)
						DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
							lunszie, lunColor, false);
					break;
				}
				case feFadeY_LunKuo: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
						int lunsize = fepara1 == 0 ? (int)(font_size/16+0.8f) : fepara1;
						int color = fepara4; if (color == 0) color = Color.BLACK;
						DrawUtils.DrawTxt_LunKuo(bitmap, canvas, paint, txt, rect,
							lunsize, color, false);
					break;
				}
				case feFadeY_3D: {
					int startColor = fepara2, endColor = fepara3;
					if (startColor == endColor) startColor = fontcolor;
					DrawUtils.DrawTxt_Fade(bitmap, canvas, paint, txt, rect,
						startColor, endColor, false, fepara5, 1);
					// Pixels are captured after the gradient pass so the 3D pass can use the faded
					// face.
					int[] lastPixels = DrawUtils.getBmpPixels(bitmap, rect, 0);
						int tmpsize = fepara1;
						int lun2size = fepara4;
						if (tmpsize == 0) {
							tmpsize = (int) (font_size/8 + 2);
							if (tmpsize < 4) tmpsize = 4;
							if (lun2size == 8) tmpsize *= 2;
						}
						DrawUtils.DrawTxt_3D(bitmap, canvas, paint, txt, rect,
							tmpsize, DrawUtils.MulColor(startColor, 0.8f, false),
							DrawUtils.MulColor(endColor, 0.7f, false), lun2size, lastPixels);
					break;
				}
				case feEmpty: {
					// This overwrites the box's backmode field, not just this draw.
					backmode = 0;
					DrawUtils.DrawTxt_Empty(bitmap, canvas, paint, txt, rect, backcolor);
					break;
				}
				case feFillImg: {
					DrawUtils.DrawTxt_FillImg(bitmap, canvas, paint, txt, rect,
						McFileUtils.getMediaFile(backimg, mcvDir));
					break;
				}
				default:{
					DrawUtils.DrawTxt_Null(bitmap, canvas, paint, txt, rect);
				}
			}
			if (numcolor != 0
				|| numsize != 0) {
				DrawUtils.endNumFont();
			}
			DrawUtils.setFontVertical(false);
		}
		/**
		 * 改变美线box的模式
		 */
		public void setChangedAniByHane(boolean isChangedAniByHande) {
			this.isChangedAniByHande = isChangedAniByHande;
		}
		/**
		 * 获取文本的最大宽度
		 * @return 最大文本宽度（像素）
		 */
		public int getMaxTextWidth() {
			Paint p = new Paint();
			// The width is measured at getTrueSize(). An empty list returns 0.
			p.setTextSize(getTrueSize());
			int maxwidth = 0;
			for (int i = 0; i < txtlist.size(); i++) {
				McvSrcText txt = txtlist.get(i);
				int temp = (int) DrawUtils.getTextWidth(p, txt.txt);
				if (temp > maxwidth) {
					maxwidth = temp;
				}
			}
			return maxwidth;
		}

		// 按第idx个文本重建文字显示 (drawmode 0) 或文字图片
		public boolean ReCreateTxtImageSrc(int idx, boolean drawImg, boolean resizeLayout) {
			// The first geometry is recorded once, so every later rebuild grows from the original
			// box and not from a box that was already enlarged.
			if (this.width0 == 0){
				this.width0 = width;
				this.left0 = left;
				this.height0 = height;
				this.top0 = top;
			}
			Paint paint = new Paint();

			paint.setTextSize(getTrueSize());
			McvSrcText srctxt = txtlist.get(idx);
			if (srctxt == null)
				return false;

			if (drawmode == 0) {
				// 文字
				if (textView != null) {
					if (textView.isTxtPageUp != 0) {
						textView.refreshPageTxtList();
						return true;
					}
					textView.setText(idx, srctxt.txt);
				}

				int cx = left0 + width0 / 2;
				int txtw = (int)DrawUtils.getTextWidth(paint, srctxt.txt);
				int txth = (int)DrawUtils.getTextHeight(paint);
				boolean ret = false;
				// Text wider than the box plus 8 px padding widens the box around its original
				// centre. The result is then clamped to the screen.
				if (txtw + 8 > width0)  {
					this.width = txtw + 8;
					this.left = cx - width / 2;
					if (alignx == 2) {
						if (left + width > ScreenWidth) {
							left = ScreenWidth - width;
							if (left < 0)
								left = 0;
						}
					}
					else {
						if (left < 0)
							left = 0;
						if (width > ScreenWidth)
							width = ScreenWidth;
					}
					ret = true;
				}
				//高度调整
				if (txth + 8 > height0){
					this.height = txth + 8;
					this.top = top0 + height0 / 2 - height / 2;
					if (top < 0)
						top = 0;
					ret = true;
				}

				// Unless the text scrolls horizontally, unwrapped text running more than 10% past
				// the screen is cut to the space left on the screen. If 32 px or less remains, the
				// box takes the full screen width.
				if (!IsAniMoveX()) {
					if (left + txtw > ScreenWidth * 1.10f
						&& wrap == 0
						&& left + width > ScreenWidth) {
						int width2 = ScreenWidth - left;
						if (width2 > 32)
							width = width2;
						else {
							left = 0;
							width = ScreenWidth;
						}
						ret = true;
					}
				}
				if (ret) {
					if  (textView != null)
						textView.setPos(left, top, width, height);
					refreshClientRect();
				}
			}
			else {
				// A single 2048x512 bitmap is created on first use and shared by all text boxes.
				// Each call overwrites what the previous one drew.
				if (m_txtbmp == null) {
					m_txtbmp = Bitmap.createBitmap(2048, 512, Bitmap.Config.ARGB_8888);
					m_txtcanvas = new Canvas(m_txtbmp);
				}
				Bitmap bmp = m_txtbmp;
				Canvas cvs = m_txtcanvas;
				String content = srctxt.txt;
				if (IsDefaultFont(fontname))
					paint.setTypeface(Typeface.DEFAULT);
				else {
					Typeface tf = LoadFont(fontname, fontfile);
					if (tf != null)
						paint.setTypeface(tf);
					else
						paint.setTypeface(Typeface.DEFAULT);
				}
				paint.setColor(fontcolor);

				Rect rc = new Rect();
				rc.set(0, 0, width, height);
				int   scalefont      = 0;
				float trueSize0      = getTrueSize();

				if (srctxt.zoom < 1.0f) {
					scalefont = 1;
				}
				// rc0: 生成图片时使用的范围 (缩放时按 1/zoom 放大)
				Rect rc0;
				// Zoom below 1 renders at 1/zoom scale. For example, zoom 0.5 turns a 200x50 box
				// into a 400x100 area with a doubled font size. In every other case zoom is reset
				// to 1.
				if (scalefont != 0 && drawImg && !(srctxt.zoom <= 0)) {
					rc0 = new Rect(rc);
					float scale = 1.0f / srctxt.zoom;
					rc0.left = (int)(rc0.left * scale);
					rc0.top = (int)(rc0.top * scale);
					rc0.right = (int)(rc0.right * scale);
					rc0.bottom = (int)(rc0.bottom * scale);
					paint.setTextSize(trueSize0 * scale);
				}
				else {
					paint.setTextSize(trueSize0);
					srctxt.zoom = 1.0f;
					rc0 = rc;
				}

				boolean bletter = false;
				if (content.length() > 0) {
					boolean drawCharImage = true;
					// 文字加字体图片
					if (charimg.length() > 0) {
						m_txtcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (DrawTxtCharImg(m_txtcanvas, content, rc0)) {
							drawCharImage = false;
						}
						else
							drawCharImage = true;
					}
					if (drawCharImage) {
						// 动态生成的图片
						float itemw = paint.measureText(content);
						float itemh = DrawUtils.getTextHeight(paint);
						int italic = 0;
						if (IsAniMoveX()) {
							// The text starts one line height in from the left. Afterwards rc0 is
							// set back to start at 0, so the cut image keeps that leading gap.
							rc0.left += itemh;
							italic = 1;
						}
						// Wide, short text gets its own 4096x256 bitmap, which is recycled at the
						// end. Text wider than 4096 falls back to drawmode 0 and returns false.
						if (itemw > 2000
								&& itemh < 256) {
							if (itemw > 4096) { // 超长、要滚动 但滚动效果未接入图片方式
								setdrawmode0();
								return false;
							}
							bmp = Bitmap.createBitmap(4096, 256, Bitmap.Config.ARGB_8888);
							if (bmp != null) {
								cvs = new Canvas(bmp);
								bletter = true;
							}
							else
								bmp = m_txtbmp;
						}
						CreateTxtImage(bmp, cvs, paint, content, rc0);
						if (italic != 0) {
							float rcl = rc0.left;
							float rcw = rc0.width();
							rc0.left = 0;
							rc0.right = (int)(rcl + rcw);
						}
					}

					if (scalefont != 0)
						rc.set(rc0);
				}
				else {
					// Empty text clears the shared canvas and uses a placeholder 8x8 area.
					m_txtcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					rc.set(0, 0, 8, 8);
				}

				if (resizeLayout) {
					int itemw = (int) (rc.width() * srctxt.zoom);
					int itemh = (int) (rc.height() * srctxt.zoom);
					if (content.length() > 0) {
						int cx = left0 + width0 / 2;
						int cy = top + height / 2;
						int dy = cy - itemh / 2 - top;
						int dh = itemh - height;

						// 高度调整
						if (ani != null && ani.getAniPos() == 1) {
							// Animation frames follow the change in height proportionally. For
							// example, if the height goes from 50 to 100, dy is -25 and dh is 50,
							// so a 50 px frame moves up 25 and grows by 50. Frames with height 0
							// are only shifted.
							for (int i = 0; i < ani.getFrameCount(); i++) {
								McvImageFrame imgf = ani.getFrame(i);
								if (imgf.height == 0) {
									imgf.top += dy;
									imgf.height = 0;
								}
								else {
									imgf.top += imgf.height * dy / height;
									imgf.height += imgf.height * dh / height; // 过长文字 高按比例放大
								}
							}
						}
						if (itemh > height) {
							top = cy - itemh / 2;
							this.height = itemh;
						}
						// Text more than 10% longer than the screen (its height when vertical)
						// keeps its box. Outside a group it is marked to start, with speed level
						// at least 2.
						if (fontvertical ? itemw > (int) (ScreenHeight * 1.10f)
								: itemw > (int) (ScreenWidth * 1.10f)) {
							if (group == null) {
								if (speedLevel < 2)
									speedLevel = 2;
								IsNeedStart = true;
							}
						}
						else if (itemw > width0 && !IsAniMoveX()) {
							left = cx - itemw / 2;
							this.width = itemw;
						}
						if (itemw < width0 * 1.2f) {
							IsAniMoveX();
						}
						if (imgview != null)
							imgview.setPos(left, top, width, height);
					}
				}
				String pic = null;
				boolean ok = false;

				if (!drawImg) {
					pic = McFileUtils.makeMediaFile(srctxt.img, getDir());
					// A zoomed image is scaled down before saving, and zoom is then reset to 1.
					if (srctxt.zoom != 1.0f) {
						Bitmap bitmap0 = BmpUtils.cutBitmap(bmp, rc);
						Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap0,
							(int) (rc.width() * srctxt.zoom),
							(int) (rc.height() * srctxt.zoom), true);
						srctxt.zoom = 1.0f;
						ok = BmpUtils.saveBitmap(bitmap1, pic);
						bitmap1.recycle();
						bitmap0.recycle();
					}
					else
						ok = BmpUtils.saveBitmap(bmp, rc, pic);
				}
				else {
					// 导入到内存去 生成bitmap
					pic = srctxt.img;
					Bitmap bitmap0 = BmpUtils.cutBitmap(bmp, rc0);
					if (bitmap0 == null)
						return false;
					getBmpPool().AddBmp(pic, bitmap0);
					ok = true;
				}

				if (ok && imgview != null) {
					ImageItem imgitem = new ImageItem(pic, srctxt.zoom);
					// Replaces the image at idx if it exists; otherwise appends it.
					if (idx < imgview.imagelist.size())
						imgview.imagelist.set(idx, imgitem);
					else
						imgview.AddPic(imgitem);
				}
				if (bletter && bmp != null)
					bmp.recycle();
			}

			return true;
		}

		@Override
		public void onResize() {
			if (textView != null) {
				if (width != textView.width) {
					if (textView.isTxtPageUp != 0){
					}
				}
				textView.setPos(left, top, width, height);
			}
			if (drawmode == 1) {
				if (imgview != null)
					imgview.setPos(left, top, width, height);
			}
			if (angle == 90)
				refreshClientRect90();
		}

		public void refreshClientRect90() {
			if (angle == 90) {
				// Swaps width and height around the same centre. For example, a box at (0,0) of
				// size 100x20 gives the rect (40,-40)-(60,60).
				int x = left + width / 2 - height / 2;
				int y = top + height / 2 - width / 2;
				clientRect = new Rect(x, y, x + height, y + width);
			}
		}

		@Override
		public boolean onMove(float dx, float dy) {
			// Returns false for every angle except 90.
			if (angle != 90)
				return false;
			left += dx;
			top += dy;
			Resize(left, top, width, height);
			return true;
		}

		@Override
		public boolean onSize(float left0, float top0, float right0, float bottom0) {
			if (angle != 90)
				return false;
			float dx = right0 - left0;
			float dx2 = dx / 2;
			float dy = bottom0 - top0;
			float dy2 = dy / 2;
			float cx2 = (left0 + dx2) - dy2;
			float cy2 = (top0 + dy2) - dx2;
			left += cx2;
			top += cy2;
			height += dx + cy2 - cy2; // right
			width += dy + cx2 - cx2; // bottom
			// Size never goes below 8 px.
			if (height <= 8)
				height = 8;
			if (width <= 8)
				width = 8;
			Resize(left, top, width, height);
			return true;
		}

		public void ResizeEffect(float ZoomRate) {
			switch (fontEffect) {
				case feLunKuo:
				case feShadow:
				case feLight:
				case fe3D:
				case feGold:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					// This is an int field multiplied by a float, so the result is truncated. For
					// example, 3 * 1.5 gives 4.
					fepara1 *= ZoomRate;
					break;
			}
		}

		// 参数项 showIdx 是否为颜色
		public boolean IsColorPara(int showIdx) {
			// Index 1 is never a colour and index 2 always is. Indices 3 to 5 depend on the
			// effect.
			if (showIdx == 1)
				return false;
			if (showIdx == 2)
				return true;
			if (showIdx == 3) {
				switch (fontEffect) {
				case fe3D:
				case feFadeX:
				case feFadeY:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					return true;
				}
			}
			if (showIdx == 4) {
				switch (fontEffect) {
				case feFadeY_LunKuo:
					return true;
				}
			}
			if (showIdx == 5) {
				switch (fontEffect) {
				case feFadeX:
				case feFadeY:
				case feFadeY_LunKuo:
				case feFadeY_3D:
					return true;
				}
			}
			return false;
		}

		boolean IsNeedParentFrame() {
			return false;
		}
	}

	static public class TDgnInfo {
		public TDgnInfo() {
			liangdu = "";
			shidu = "";
			wendu = "";
			zaosheng = "";
		}
		public String liangdu;
		public String shidu;
		public String wendu;
		public String zaosheng;
	}
	public static final String[] wday = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static int maxtxtno = -1;
	private static String usermcvdir = "";
	public static void setMaxtxtno(int no) {
		maxtxtno = no;
	}
	public static int getMaxtxtno() {
		return maxtxtno;
	}
	public static void setUsermcvdir(String dir) {
		usermcvdir = dir;
	}
	/**
	 * A day tag of a text line ("@周一@..."): a name of wday, wday2 or wday3, in any case.
	 */
	public static boolean IsValidTimeTag(String tag) {
		for (int i = 0; i < 7; i++) {
			if (tag.equalsIgnoreCase(wday[i]) || tag.equalsIgnoreCase(wday2[i]) || tag.equalsIgnoreCase(wday3[i]))
				return true;
		}
		return false;
	}
	
	public class McvClockBox extends McvObj {
		public int drawtype = 0;
		public int curcolor;
		public int seccolor;
		public int scaletype;
		public String imgback = "";
		public String imghour = "";
		public String imgmin = "";
		public String imgsec = "";
		public float backx0 = 0;
		public float backy0 = 0;
		public float hourx0 = 0;
		public float houry0 = 0;
		public float minx0 = 0;
		public float miny0 = 0;
		public float secx0 = 0;
		public float secy0 = 0;
		long begintick = 0;
		Bitmap bmpback = null;
		Bitmap bmphour = null;
		Bitmap bmpmin = null;
		Bitmap bmpsec = null;
		Paint paint = new Paint();
		Matrix mtx = new Matrix();

		@Override
		public boolean IsPlayEnd() {
			// Reports the clock as finished once more than 60 000 ms have passed since begintick.
			return new Date().getTime() - begintick > 60*1000;
		}

		@Override
		public void Start(long startTick) {
			begintick = new Date().getTime();
			if (paint == null)
				paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			bmpback = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgback, mcvDir));
			bmphour = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imghour, mcvDir));
			bmpmin = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgmin, mcvDir));
			bmpsec = BmpUtils.LoadBmp(McFileUtils.getMediaFile(imgsec, mcvDir));
			
		}

		@Override
		public void Pause() {
			IsPause = true;
		}

		@Override
		public void Resume() {
			IsPause = false;
		}

		@Override
		public void release() {
			synchronized (Mcv.this) {
				if (bmpback != null) {
					bmpback.recycle();
					bmpback = null;
				}
				if (bmphour != null) {
					bmphour.recycle();
					bmphour = null;
				}
				if (bmpmin != null) {
					bmpmin.recycle();
					bmpmin = null;
				}
				if (bmpsec != null) {
					bmpsec.recycle();
					bmpsec = null;
				}
			}
		}

		@Override
		public void OnDrawThread(Canvas canvas, float ZoomRateX, float ZoomRateY) {
			drawClock(canvas);
		}

		// 旋转表针
		float getrx(float r, float ma) {
			// Angles are in degrees and turned into radians. Because callers pass the negated
			// angle, 0 points straight up and angles grow clockwise. For example, 90 gives x = r,
			// y = 0, which is the 3 o'clock direction.
			double dx = ((double) r) * Math.cos((ma + 90.0f) * 0.017453292f);
			return (float) dx;
		}

		float getry(float r, float ma) {
			double dy = ((double) r) * Math.sin((ma + 90.0f) * 0.017453292f);
			return (float) -dy;
		}

		/**
		 * A negative r2 puts the starting point on the far side of the centre, so the hand sticks
		 * out a little behind the pivot.
		 */
		void drawCursor(Canvas x, Paint paint, float x0, float y0, float r, float r2, float mi) {
			float xx0 = x0 + getrx(r, -mi);
			float yy0 = y0 + getry(r, -mi);
			float xx = x0 + getrx(r2, -mi);
			float yy = y0 + getry(r2, -mi);

			x.drawLine(xx0, yy0, xx, yy, paint);
		}

		void drawClock(Canvas canvas) {
			// release() sets bmpback to null, so nothing is drawn after release.
			if (bmpback == null)
				return;

			int width1 = getScaleIntX(width);
			int height1 = getScaleIntY(height);			
			Date now = new Date();
			
			final int dbase = 60;
			// Angles are in degrees with 12 o'clock as 0. For example, at 3:30 the hour hand is at
			// (3 + 30/60) / 12 * 360 = 105.
			float h_course = (now.getHours() % 12 + now.getMinutes() / (float) dbase)
					/ (float) (12) * 360;
			float m_course = (now.getMinutes() + now.getSeconds() / (float) dbase)
					/ (float) dbase * 360;
			float c_course = now.getSeconds() / (float) dbase
					* 360;

			int width0 = bmpback.getWidth();
			int height0 = bmpback.getHeight();
			int height2 = height1;
			int width2 = width1;
			if (scaletype == 0) {
				// Scale type 0 keeps the dial image's aspect ratio inside the box. For example, a
				// 400x200 image in a 300x300 box is drawn at 300x150.
				if (width0 * height1 > height0 * width1){
					width2 = width1;
					height2 = height0 * width1 / width0;
				}
				else{
					height2 = height1;
					width2 = width0 * height1 / height0;
				}
			}
			
			int x0 = getScaleIntX(left);
			int y0 = getScaleIntY(top);
			float xx0 = 0;
			float yy0 = 0;
			// A backx0 of 0 means the dial's pivot is the box centre. Otherwise the pivot is the
			// image point (backx0, backy0), scaled to the drawn size.
			if (backx0 == 0){
				xx0 = x0 + width1 * 0.5f;
				yy0 = y0 + height1 * 0.5f;
			}
			else{ // 按表盘图片中心点计算
				xx0 = x0 + width1 * 0.5f + width2 * (backx0 / width0 - 0.5f);
				yy0 = y0 + height1 * 0.5f + height2 * (backy0 / height0 - 0.5f);
			}

			Rect srcRect = new Rect();
			RectF dstRect = new RectF();
			// Centres the scaled dial inside the box.
			dstRect.set((float)x0 + (width1 - width2) * 0.5f,
					(float)y0 + (height1 - height2) * 0.5f,
					(float)x0 + (width1 - width2) * 0.5f + (float)width2,
					(float)y0 + (height1 - height2) * 0.5f + (float)height2);
			canvas.drawBitmap(bmpback, null, dstRect, paint);

			if (drawtype == 0) {
				// These defaults are written back to the fields, so they remain set for later
				// frames.
				if (curcolor == 0)
					curcolor = Color.BLACK;
				if (seccolor == 0)
					seccolor = curcolor;
				
				paint.setColor(curcolor);
				// This is integer division before the multiply, so a box narrower than 160 px gets
				// stroke width 0, which Android draws as a hairline. A 320 px box gets 10.
				paint.setStrokeWidth(width1 / 160 * 5);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.27f, width1 * -0.04f, h_course);
				
				paint.setStrokeWidth(width1 / 160 * 3);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.35f, width1 * -0.07f, m_course);
				
				paint.setColor(seccolor);
				paint.setStrokeWidth(width1 / 160 * 2);
				drawCursor(canvas, paint, xx0, yy0, width1 * 0.4f, width1 * -0.07f, c_course);
				
				paint.setColor(curcolor);
				canvas.drawCircle(xx0, yy0, width1 * 0.03f, paint);
			}
			if (drawtype == 1) {
				float x00 = (float) width2 / width0;
				float y00 = (float) height2 / height0;
				float scale = 1;
				if (x00 < y00) {
					scale = x00;
				} else {
					scale = y00;
				}

				if (bmphour != null) {
					// The order matters: move the hand's pivot to the origin, scale, rotate, then
					// move it to the dial centre. The -90 means a hand image drawn pointing right
					// ends up pointing up at 0 degrees.
					mtx.reset();
					mtx.postTranslate(-hourx0, -houry0);
					mtx.postScale(scale, scale);
					mtx.postRotate(h_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmphour, mtx, paint);
				}

				if (bmpmin != null) {
					mtx.reset();
					mtx.postTranslate(-minx0, -miny0);
					mtx.postScale(scale, scale);
					mtx.postRotate(m_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmpmin, mtx, paint);
				}

				if (bmpsec != null) {
					mtx.reset();
					mtx.postTranslate(-secx0, -secy0);
					mtx.postScale(scale, scale);
					mtx.postRotate(c_course - 90);
					mtx.postTranslate(xx0, yy0);
					canvas.drawBitmap(bmpsec, mtx, paint);
				}
				
			}
			
		}
		
		@Override
		public void Stop() {
		}

		@Override
		public void Update() {
		}
	}

	public class McvSrcText extends McvSrc {
		public String txt = "";
		public String img = null;
		public int zoommode = 0;

		public String timeTag = "";

		public TSrcType getSrcType(){
			return TSrcType.src_txt;
		}
		public String getSrcFile(){
			return img;
		}
		public void setSrcFile(String selFile){
			img = selFile;
		}
		public boolean CopyFrom(McvSrc s, int mode){
			if ( s == null )
				return false;
			// Any other subclass throws ClassCastException. timeTag is not copied, and mode is
			// unused.
			McvSrcText st = (McvSrcText)s;
			img = st.img;
			txt = st.txt;
			zoom = st.zoom;
			zoommode = st.zoommode;
			return true;
		}
		public boolean CheckTime(){
			// No tag matches every day.
			if ( timeTag == null || timeTag.length() == 0 )
				return true;
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK is 1 for Sunday, so nd is 0..6 with Sunday first, matching all three
			// tables.
			int nd = c.get(Calendar.DAY_OF_WEEK)-1;
			if ( timeTag.equalsIgnoreCase(wday[nd]) ){}
			else if ( timeTag.equalsIgnoreCase(wday2[nd]) ){}
			else if ( timeTag.equalsIgnoreCase(wday3[nd]) ){}
			else
				return false;
			return true;
		}
	}
	public static final String[] wday2 = {"\u5468\u65E5","\u5468\u4E00","\u5468\u4E8C","\u5468\u4E09","\u5468\u56DB","\u5468\u4E94","\u5468\u516D"};
	public static final String[] wday3 = {"sun","mon","tues","wed","thur","fri","sat"};

	// 文字图片的使用
	public class McvCharImg {
		public String charimg = "";
		/*
		[12x4] ==row=4, col=12
		T - 字符集	（'09Aa)
		*/
		public Bitmap bmpchar = null;
		public String chars = "";
		public int row=0,col=0;

		boolean init(String charimg_){
			String[] p;
			charimg = charimg_;
			// Reset so a repeated init does not append to the old set.
			chars = "";
			p = charimg.split("\\[");
			if ( p == null || p.length == 0 )
				return false;
			try {
				for ( int i = 0 ; i < p.length ; ++ i ){
					int j = p[i].indexOf(']');
					if ( j >= 0 ){
						String s = p[i].substring(0, j);
						if ( s.indexOf('x') >= 0 ){
							j = s.indexOf('x');
							// Size tag reads columns first: "[12x4]" gives col=12, row=4. A
							// non-numeric part throws, and init returns false.
							col = Integer.parseInt(s.substring(0, j));
							row = Integer.parseInt(s.substring(j+1));
						}
						if ( s.startsWith("T") ){
							// Each letter after T appends its set in order, and that order must
							// match the cell order in the bitmap. "T0A" gives 36 chars, digits
							// first. Unknown letters add nothing.
							for ( j = 1 ; j < s.length() ; ++ j ){
								switch(s.charAt(j)){
								case '0':	//all numbers
									chars += "0123456789";
									break;
								case '9':	//all numbers, 0 last
									chars += "1234567890";
									break;
								case 'A':	//all upper
									chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
									break;
								case 'a':	//all lower
									chars += "abcdefghijklmnopqrstuvwxyz";
									break;
								case '\'':	//dot
									chars += ".";
									break;
								}
							}
						}
					}
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				return false;
			}
			{
				// The whole string, tags included, is handed over as the media name.
				String sb = McFileUtils.getMediaFile(charimg,mcvDir);
				if ( sb.length() == 0 )
					return false;
				bmpchar = BmpUtils.LoadBmp(sb);
				if ( bmpchar == null )
					return false;
			}

			return true;
		}
		void release(){
			if ( bmpchar != null ){
				bmpchar.recycle();
				// Nulled so release can run twice and getCharRect then returns false.
				bmpchar = null;
			}
		}
		boolean getCharRect(char sc, Rect r){
			int i = chars.indexOf(sc);
			if ( i < 0 )
				return false;
			if  ( bmpchar == null )
				return false;
			// Cells run left to right, then down; with col=12, char index 14 gives column 2 of row
			// 1. Needs col and row set by a size tag first.
			int j= i / col; i=i%col;
			int iw = bmpchar.getWidth()/col;
			int ih = bmpchar.getHeight()/row;
			DrawUtils.setWH(r, i*iw, j*ih, iw, ih);
			return true;
		}
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	
	//视频元素
	public class McvVideoBox extends McvObj 
	{
		List<McvSrcVideo>	videolist;
		
		//循环播放次数
		public int			playcount = 1;
		
		//播放指定时长, 0表示播完, 其他表示按秒, 单位秒s
		public float		playtime = 0;
		
		MediaController		videoCtrl = null;
		
		//是否播完
		private boolean		isPlayEnd = false;
		
		//当前视频号
		private int			curVideoNo = -1;
		
		private boolean		isFinish = false;
		
		private int			ErrorNo = 0;
		
		private long		beginTimeTick= 0;
		private int			passcount= 0;
		
		private int			WaitPlayVideoNo = -1;
		
		private boolean		isInitEvent = false;
		
		//视频时间
		private int			videotime = 0;
		
		//音量
		private float		curVolume = 1.0f;
		
		//视频片子的时间信息
		public McvTime		curts = null;
		
		private boolean		MayTimeMode = true;
		
		//播放器播放卡住检测
		int				m_seekDeltaTime = 0;
		int				m_lastSeekPos = 0;
		int				m_lastPosition = -1;
		long			m_lastCheckPosTick = 0;
		int				m_checkPosState = 0;
		long			m_lastStopTick = 0;
		String			m_lastfile="";
		
		public long	startOffset = 0;
		
		//最后错误
		private int		lasterror = 0;
		
		private long	lastStartVideoTick = 0;
		private int		lastVideoNo = -1;
		
		@Override
		public int getSrcCount()
		{
			return videolist == null ? 0 : videolist.size();
		}
		
		@Override
		public McvSrc getSrcItem(int idx)
		{
			return videolist.get(idx);
		}		
		
		@Override
		public int getCurSrcIndex()
		{
			return curVideoNo;
		}
		
		@Override
		public void release()
		{
			this.view = null;
		}
		
		@Override
		public void refreshVolume()
		{
			if (this.view == null)
				return;
			
			McVideoView videoview = (McVideoView) this.view;
			videoview.SetVolume2(curVolume * m_params.fkVolume);
		}
				
		public McvSrcVideo getCurSrc()
		{
			// Returns null when no clip is current.
			if (curVideoNo < 0 || curVideoNo >= videolist.size())
				return null;
			return videolist.get(curVideoNo);
		}

		/**
		 * Time mode keeps two clocks. The box clock, ts, restarts the whole list from clip 0 each
		 * time ts.timelen passes. The clip clock, curts, moves to the next clip when that clip's
		 * timelen passes. For example, with ts.begintick 1000, ts.timelen 60000 and curtick 61500,
		 * the box loops and begintick becomes 61000. Needs mcsvr to be set.
		 */
		public void UpdateTime()
		{
			long curtick = mcsvr.getCurTick();
			if (curtick < 0)
				return;
			
			//检查子项目是否到时间了
			boolean switchFlag = false;
			
			if (curts != null)
			{
				//正常播放中，检查子页是否到时间了
				if (curts.playstate == tps.Playing)
				{
					//检测视频超时
					checkVideoDown(curtick);
					
					//page循环播放
					if (curtick - ts.begintick >= ts.timelen) 
					{
						ts.passcount++;
						ts.begintick += ts.timelen;
						if (StartVideo(0))
							curVideoNo = 0;
						else
						{
							// If clip 0 could not be started, the loop counters are rolled back so
							// the same boundary is tried again on the next tick.
							ts.passcount--;
							ts.begintick -= ts.timelen;
						}
					}
					else if (curtick - curts.begintick >= curts.timelen) 
					{
						switchFlag = true;
					}
				}
				
				if (curts.playstate == tps.Error) 
				{
					switchFlag = true;
				}
				
				if (switchFlag) 
				{				
					//播完一轮
					if (curVideoNo == videolist.size() - 1) {
						passcount ++;
						if (passcount >= playcount)
							isPlayEnd = true;
					}
					
					// The last clip does not wrap here; wrapping back to 0 happens only at the box
					// cycle boundary above.
					if (curVideoNo + 1 < videolist.size())
					{
						StartVideo(curVideoNo + 1);
					}
				}
			}
			
		}
		
		public void seek(long t) {
			if (null == view) {
				return;
			}
			
			McVideoView mcVideoView = (McVideoView) this.view;
			if (t > curts.timelen) {
				t = t + 1;
			}
			mcVideoView.seekTo((int) t);
			m_lastSeekPos = (int) t;
			System.out.println("seek "+t); 
		}
		
		@Override
		public void Update()
		{
			//检查暂停状态
			if (IsPause)
				return;
			
			//时间模式播放
			if (Mcv.this.InTimeMode() && MayTimeMode)
			{
				UpdateTime();
				return;
			}
			
			if (this.view == null)
				return;
			if (videolist.size() == 0)
				return;
			
			McVideoView videoview = (McVideoView) this.view;
			
			if (WaitPlayVideoNo >= 0)
			{
				if (StartVideo(WaitPlayVideoNo))
				{
					System.out.println("play next ok"+WaitPlayVideoNo);
					WaitPlayVideoNo = -1;
				}
				// StartVideo leaves curVideoNo at -1 on failure. Restoring it to the queued index
				// lets the block below advance past the failing clip instead of retrying it
				// forever.
				if (ErrorNo != 0)
					curVideoNo = WaitPlayVideoNo;
			}
			
			long curtick = new Date().getTime();
			
			//视频循环播放卡住检测
			if (WaitPlayVideoNo == -1)
				checkVideoDown(curtick);
			
			if (playtime != 0) {
		    	// Whole seconds are compared by integer division. With playtime 5 the end is
		    	// flagged once 6000 ms have elapsed.
		    	if ((curtick - beginTimeTick) / 1000 > playtime)
		    	{
		    		isPlayEnd = true;
		    	}
			}
			
			if (isFinish || ErrorNo != 0) {
				if (curVideoNo == videolist.size() - 1) {
					passcount ++;
					if (passcount >= playcount)
						isPlayEnd = true;
				}
				// Sequential mode wraps back to clip 0; whether playback ends is decided only by
				// passcount and playcount.
				WaitPlayVideoNo = curVideoNo + 1;
				if (WaitPlayVideoNo >= videolist.size())
					WaitPlayVideoNo = 0;
			}
			
		}
		
		public McvVideoBox()
		{
			super();
		}

		public void setBorderColor(int c)
		{
			borderColor = c;
		}
		
		public void setBorderWidth(int c)
		{
			borderWidth = c;
		}
		
		public void setVolume(float vol) {
			for(int i = 0; i < videolist.size(); i++) {
				setVolume(i, vol);
			}
		}
		
		public void setVolume(int i, float vol) {
			if (i < 0 || i >= videolist.size())
				return;
			videolist.get(i).volume = vol;
			// Only the current clip's live player is adjusted; the others use the stored volume
			// when they start.
			if (i == curVideoNo)
			{
				if (view != null)
				{
					McVideoView videoview = (McVideoView) this.view;
					videoview.SetVolume(vol, vol);
					videoview.SetVolume2(vol);
				}
			}
		}

		public void Clear()
		{
			Stop();
			if ((McVideoView) this.view == null)
				return;
			
			curVideoNo = -1;
			if (videolist != null)
			{
				System.out.println("d9: pic Clear!");
				videolist.clear();
			}
		}
		
		public void Add(String file)
		{
			McvSrcVideo map = new McvSrcVideo();
			map.file = file;
			map.file2 = "";
			map.videowidth = 0;
			map.videoheight = 0;
			map.zoom = 1;
			videolist.add(map);
		}
		
		
		/**
		 * Stall check that runs at most once every 3 s. If the reported position stays the same
		 * for longer than 10 s plus m_seekDeltaTime, the whole server is restarted.
		 */
		void checkVideoDown(long curtime)
		{
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return;
			
			//3秒一检测
			if (curtime - m_lastCheckPosTick < 3000)
				return;
			
			new Date().getTime();
			
			m_lastCheckPosTick = curtime;
			
			int curpos = videoview.getCurrentPosition();
			// After a seek, the distance the player actually landed past the requested point
			// widens the stall allowance. For example, a seek to 5000 that reads 8000 gives a
			// delta of 3000 and a 13000 ms limit.
			if (curpos != 0 && m_lastSeekPos != 0)
			{
				m_seekDeltaTime = curpos - m_lastSeekPos;
				if (m_seekDeltaTime < 0)
					m_seekDeltaTime = 0;
				m_lastSeekPos = 0;
			}
			
			// While no file has been opened (m_lastfile empty), the position is only recorded and
			// never counted as a stall.
			if (curpos != m_lastPosition || m_lastfile.length() == 0) 
			{
				if (curpos != m_lastPosition)
				{
					m_checkPosState = 0;
				}
				m_lastPosition = curpos;
			}
			else
			{
				//开启了，但没上去
				if (curpos != -1)
				{
					if (m_checkPosState == 0)
					{
						m_checkPosState = 1;
						m_lastStopTick = curtime;
					}
					else
					{
						//10秒没播上
						if (curtime - m_lastStopTick > 10000+m_seekDeltaTime)
						{
							System.out.println(Name+":find video down 0--"+m_lastfile);
							onVideoDown();
						}
					}
				}
				
				
			}
		}
		
		void onVideoDown()
		{
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Find Video Down");

			Mcv.mcsvr.RestartMcSvr();
		}
		
		public Bitmap getVideoShot()
		{
			if (view == null)
				return null;
			
			return ((McVideoView)view).getShot();
		}
		
		@Override
		public boolean IsPlayEnd()
		{
			return isPlayEnd;
		}

		@Override
		public void Start(long start_abs_offset_ms)
		{
			m_lastPosition = -1;
			m_checkPosState = 0;
			
			isPlayEnd = false;
			passcount = 0;
			beginTimeTick = 0;
			m_lastfile = "";
			curVideoNo = -1;
			
			if (null == videolist || videolist.isEmpty()) 
			{
				isPlayEnd = true;
				ts.playstate = tps.Stop;
				return;
			}
			
			startOffset = 0;
			
			System.out.println("startvideo:Start");
			
			if (Mcv.this.InTimeMode()) {
				ts.playstate = tps.Playing;
				ts.begintick = this.parentPage.ts.begintick + ts.timebegin;
				
				int showno = 0;
				// Finds the clip that covers the offset within one box cycle. For example, timelen
				// 60000 and offset 130000 give checktime 10000. With clips beginning at 0, 8000
				// and 20000, clip 1 starts with startOffset 2000. Scanning backwards picks the
				// last clip whose timebegin is at most checktime.
				if (start_abs_offset_ms > 0 && this.ts.timelen > 0)
				{
					long checktime = start_abs_offset_ms %  this.ts.timelen;
					for(int i = videolist.size() - 1;i >= 0;i--)
					{
						if (checktime >= videolist.get(i).ts.timebegin)
						{
							showno = i;
							this.startOffset = checktime - videolist.get(i).ts.timebegin;
							break;
						}
					}
				}
				
				StartVideo(showno);
			}
			else {
				// In sequential mode the first clip is only queued; Update starts it.
				WaitPlayVideoNo = 0;
			}
		}
		
		@Override
		public void Stop()
		{
			isFinish = false;
			
			if (this.view == null) {
				return;
			}
			
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return;
			videoview.stopPlayback();
			// Background music is resumed once the video stops.
			if (m_musicbox != null)
				m_musicbox.Resume();
		}

		@Override
		public void Pause()
		{
			IsPause = true;
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView)this.view;
				videoview.pause();
			}
		}

		@Override
		public void Resume()
		{
			IsPause = false;
			// Stall tracking is reset so that time spent paused is not counted as a stall.
			m_lastPosition = -1;
			m_checkPosState = 0;
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView)this.view;
				videoview.resume();
			}
		}

		@Override
		public void resetView() {
			isInitEvent = false;
			System.out.println("d9:need reset view event: "+Name);
		}
		
		void debugmem()
		{
			ActivityManager activityManager =  (ActivityManager)mainContext.getSystemService(Context.ACTIVITY_SERVICE);         
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();       
            
            activityManager.getMemoryInfo(outInfo);          
            System.out.println("**** mem "+ outInfo.availMem);
		}
		
		public boolean StartVideo(int idx) {
			// curVideoNo is -1 while the start is attempted and stays -1 if it fails.
			curVideoNo = -1;
			if (null == videolist)
				return false;
			if (idx < 0 || idx >= videolist.size())
				return false;
			
		 	boolean r = StartVideoA(idx);
		 	if (r)
		 		curVideoNo = idx;
		 	
		 	return r;
			}
		
		//删除视频
		public void delvideo(int idx)
		{
			if (idx < 0 || idx >= videolist.size())
				return;
			if (idx == curVideoNo)
			{
				this.Stop();
				curVideoNo = -1;
			}
			videolist.remove(idx);
		}
		
		public McvSrcVideo addSrc()
		{
			McvSrcVideo vi = new McvSrcVideo();
			videolist.add(vi);
			return vi;
		}

		
		
		/**
		 * A clip that fails on its first open is marked as failed for good. A clip that had opened
		 * before goes into the retry state. Either way isFinish lets Update move on.
		 */
		void onVideoError(McvSrcVideo vi, int errno)
		{
			if (vi == null)
				return;
			
			vi.isOpening = false;
			
			lasterror = errno;
			System.out.println("video error ! "+errno);
			
			if (vi.openstate == TVideoState.videoNull)
			{
				vi.openstate = TVideoState.videoOpenFail;
				curts.playstate = tps.Error;
			}
			else if (vi.openstate == TVideoState.videoOpened)
			{
				vi.openstate = TVideoState.videoOpenTest;
			}
			else if (vi.openstate == TVideoState.videoOpenTest)
			{
				
			}
			isFinish = true;
		}
		
		//*****************************************
		boolean StartVideoA(int idx) {
			
			isFinish = false;
			ErrorNo = 0;
			
			videotime = 0;
			if (this.view == null) {
				return false;
			}	
			
			long curtick = new Date().getTime();
			//防止抖动
			int mode = m_params.rgbmode;
			// A repeated start of the same index within 2100 ms of the last recorded start is
			// refused.
			if (lastVideoNo == idx)
			{
				if (curtick - lastStartVideoTick < 2100)
					return false;
				lastStartVideoTick = curtick;
			}
			lastVideoNo = idx;
			
			System.out.println("open video "+idx);
			
			McvSrcVideo	that = (McvSrcVideo)videolist.get(idx);
			
			//正在打开中,并且打开时间超过3秒,需要强制修改
			if (that.isOpening && new Date().getTime() - that.lastopentime > 3000)
			{
				that.isOpening = false;
				if (that.openstate == TVideoState.videoNull 
						||that.openstate == TVideoState.videoOpened
						||that.openstate == TVideoState.videoOpenTest)
				{
					if (that.openstate == TVideoState.videoOpenTest)
					{
					}
					that.openstate = TVideoState.videoOpened;
					that.testfailcount = 0;
				}
			}
			
			//打不开，不用再试了
			if (that.openstate == TVideoState.videoOpenFail)
			{
				isFinish = true;
				ErrorNo = -1;
				return false;
			}
			
			//测试状态, 隔3秒重试, 超过10次算打开失败
			if (that.openstate == TVideoState.videoOpenTest)
			{
				if (new Date().getTime() - that.lastopentime < 3000)
				{
					return false;
				}
				that.testfailcount++;
				if (that.testfailcount > 10)
					that.openstate = TVideoState.videoOpenFail;
			}
			
			System.out.println("[a] -----start video");
			
			McVideoView videoview = (McVideoView) this.view;
			if (videoview == null)
				return false;
			
			//第一次播放视频记录时间戳
			if (beginTimeTick == 0)
				beginTimeTick = new Date().getTime();

			{
				String file = that.file;
				// file2, when not empty, takes precedence over file.
				if (that.file2 != null && that.file2.length() > 0)
					file = that.file2;
				
	            String videoFile = McFileUtils.getMediaFile(file, mcvDir);
	            
	            File fp = new File(videoFile);
	            if (!fp.exists())
	            {
	            	System.out.println("-----file not exists:"+videoFile);
	            	
	            	ErrorNo = 107;
	            	that.openstate = TVideoState.videoOpenFail;
	            	
	            	//打开失败,退出时间模式
	            	if (ErrorNo != 0)
	            	{
		            	if (Mcv.this.InTimeMode() && MayTimeMode)
		            	{
		            		WaitPlayVideoNo = idx;
		            		MayTimeMode = false;
		            		System.out.println("Change Time mode !"+WaitPlayVideoNo);
		            	}
	            	}
	            	
	            	return false;
	            }
	            
	            videoview.isPlaying();
	            System.out.println("-----start video 0:"+videoFile);
				
				// Listeners are attached once per view; resetView clears the flag so that a new
				// view gets them again.
				if (!isInitEvent)
				{	
					isInitEvent = true;
					
		       		videoview.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
		       			@Override
		       			public void onCompletion(MediaPlayer mp) {
		       				System.out.println("d9: VIDEO COMPLETE!");
		       				m_lastPosition = videotime;
		       				isFinish = true;
		       			}
		       		});
		       		
		       		videoview.setOnErrorListener( new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							
							
							// curVideoNo is -1 while a start is in progress, so the queued index
							// is used instead.
							int videono = curVideoNo;
							if (videono < 0 && WaitPlayVideoNo >= 0)
								videono = WaitPlayVideoNo;
							
							if (videono >= 0)
							{
								McvSrcVideo that = (McvSrcVideo)videolist.get(videono);
								onVideoError(that, what);
							}
							
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener.
							return true;
						}
					});
					
		       		videoview.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
		       			@Override
		       			public void onPrepared(MediaPlayer mp) {
		       				
		       				McVideoView videoview = (McVideoView) McvVideoBox.this.view;
		           			videoview.onPrepared(mp);
		           			
		           			//获取到视频的真实宽高
		           			if (lastVideoNo >= 0 && lastVideoNo < videolist.size())
		           			{
		           				McvSrcVideo that = (McvSrcVideo)videolist.get(lastVideoNo);
		           				that.videowidth = mp.getVideoWidth();
		           				that.videoheight = mp.getVideoHeight();
		           			}
		           			
		           			videotime = videoview.getDuration();
		           			
		           			if (m_mcnetMgr != null && m_mcnetMgr.IsInitOk() && m_params.rgbmode == 0 && m_IsStopCastMode == false)
		           			{
		           				m_mcnetMgr.mcnet_setcastmode(1);
		           			}
		           			else
		           			{
		           				if (m_mcnetMgr == null)
		           					System.out.println("d9:==== mcnet is null ");
		           				else if (!m_mcnetMgr.IsInitOk())
		           					System.out.println("d9:==== mcnet not init ");
		           				else
		           					System.out.println("d9:=========> not cast!! ");
		           			}
		           			
		           			//下面是设置播放时间
		           			m_lastSeekPos = 0;
		           			m_seekDeltaTime = 0;
		           			if (getOuter().InTimeMode() && MayTimeMode)
		           			{
    		           			curts.playstate = tps.Playing;
    		           			curts.begintick = ts.begintick + curts.timebegin;
    		           			
    		           			// A clip with no set length takes the length of the video.
    		           			if (curts.timelen == 0)
    		           				curts.timelen = videotime;
    		           			
    		           			//时间模式播放,计算时间
    		           			{
    		           				// Seeks to where the schedule says the clip should be, 200 ms
    		           				// early, and only if more than 1000 ms in. For example, now
    		           				// 15500 and begintick 10000 seek to 5300.
    		           				long pos = mcsvr.getCurTick() - curts.begintick;
    		           				pos -= 200;
    		           				if (pos > 1000)
    		           					videoview.seekTo((int) pos);
    		           			}
		           			}
		           			else if (startOffset != 0)
		           			{
		           				long pos = startOffset % videotime;
    		           			if (pos > 1000)
    		           				videoview.seekTo((int) pos);
    		           			
    		           			startOffset = 0;
		           			}
		       			}
		           		
		       		});

				}
	       		
				debugmem();
				try {
					curts = that.ts;
					m_lastOpenVideoTick = new Date().getTime();
					m_lastPosition = 0;
					m_checkPosState = 0;
					
					// isOpening stays set until an error occurs or the 3 s stale check in
					// StartVideoA clears it.
					that.isOpening = true;
					that.lastopentime = new Date().getTime();
					
					videoview.setVideoPath(videoFile);
					videoview.setVideo(videoFile);
					
					m_lastfile = videoFile;
					
					// The player gets the item volume times the global factor, for example 0.5 ×
					// 0.8 = 0.4. Only the item volume is kept, so refreshVolume can reapply a
					// changed factor.
					float vol = that.volume * m_params.fkVolume;
					
					videoview.SetVolume(vol, vol);
					curVolume = that.volume;
					
					videoview.start();
					
					m_lastSeekPos = 0;
					m_seekDeltaTime = 0;
				}
				catch (Exception e)
				{
					
					curts.playstate = tps.Error;
					
					System.out.println("++++++++++++++  start video error ! +++++++++++++");
					e.printStackTrace();
					
					onVideoError(that, 101);

					return false;
				}						
				
				System.out.println("-----start video :"+videoFile);
			}	
			
			return true;
		}
		
		
		@Override
		public void OnDrawThread(Canvas x, float xscale, float yscale)
		{
			if (this.IsPause)
				return;
		}
		
		@Override
		public void onResize()
		{
			if (this.view != null)
			{
				McVideoView videoview = (McVideoView) this.view;
				
				videoview.setLayoutParams(Mcv.this.newAbsLayout(this.width, this.height, 
						this.left, this.top));
			}
			
		}
		
		final Mcv getOuter()
		{
			return Mcv.this;
		}
	};
	public enum BorderAniType{baNull,baCW,baCCW,baZhenDang,baShanShuo};
	
	public class McvObj {

		public int id=0;
		public Object view=null;
		public String objtype=null;
		public String Name=null;
		public int left=0;
		public int top=0;
		public int width=100;
		public int height=25;
		public int borderWidth=0;
		public int borderColor=0xFFFFFFFF;

		public McvPage parentPage=null;
		public McvObj parent=null;
		public void setParent(McvObj p)
		{
			parent=p;
		}
		public McvObj getParent()
		{
			return parent;
		}
		
		public McvTime ts=new McvTime();
		public McvTime curts=null;

		public boolean IsPause=false;
		
		public void Pause()
		{
			IsPause=true;
		}
		public void Resume()
		{
			IsPause=false;
		}
		public int layno=0;
		public String editmode="";
		public int entertimeMs=0;
		public FrameAni ani=null;
		
		protected int m_chkvideotype=-1;
		public boolean HasVideo()
		{
			return HasVideo(false);
		}
		public boolean HasVideo(boolean checkFormat)
		{
			if(objtype.equals("McVideoBox"))
			{
				if(!checkFormat) return true;
				for(int i=0;i<getSrcCount();i++)
				{
					McvSrc src=getSrcItem(i);
					if(src.getSrcType()==TSrcType.src_video)
					{
						if(!src.getSrcFile().endsWith(".mp4")&&!src.getSrcFile().endsWith(".3gp"))
						{
							return false;
						}
					}
				}
			}
			if(objtype.equals("McNoticeBox"))
			{
				// Cached result for notice boxes: -1 unchecked, 0 no video or web source, 1 has
				// one. Once cached as 1, the format check is skipped.
				if(m_chkvideotype==1)
					return true;
				else if(m_chkvideotype==-1)
				{
					m_chkvideotype=0;
					for(int i=0;i<getSrcCount();i++)
					{
						McvSrc src=getSrcItem(i);
						if(src.getSrcType()==TSrcType.src_video||src.getSrcType()==TSrcType.src_web)
						{
							m_chkvideotype=1;
							if(checkFormat&&src.getSrcType()==TSrcType.src_video)
							{
								if(!src.getSrcFile().endsWith(".mp4")&&!src.getSrcFile().endsWith(".3gp"))
								{
									return false;
								}
							}
							return true;
						}
					}
				}
			}
			return false;
		}
		public boolean IsEdit(String s)
		{
			return editmode.indexOf(s)>=0;
		}

		public int visible=1;
		
		public int getCurSrcIndex()
		{
			return -1;
		}
		public int getSrcCount()
		{
			return 0;
		}
		public McvSrc getSrcItem(int index)
		{
			return null;
		}
		
		public boolean CopyFrom(McvObj src,int resizeMode)
		{
			return false;
		}
		
		public void setNeedRefeshOrder(boolean refresh)
		{
			isNeedRefreshOrder=refresh;
		}
		private boolean isNeedRefreshOrder=false;
		public boolean IsNeedRefreshOrder()
		{
			return isNeedRefreshOrder;
		}
		public boolean inrect(McvObj obj1)//矩形相交
		{
			if(obj1==null) return false;
			// Edges that only touch count as overlapping, because the comparisons use <= and >=.
			if(obj1.left<=this.left+this.width&&obj1.left+obj1.width>=this.left
				&&obj1.top<=this.top+this.height&&obj1.top+obj1.height>=this.top)
				return true;
			else
				return false;
		}

		public void onAfterLoaded()
		{
		}
		public boolean IsPlayEnd()
		{
			return false;
		}
		public void refreshVolume()
		{
		}
		
		
		public  void Refresh()
		{
			// Restarts playback from tick 0.
			Stop();
			Start(0);
		}
		public void Update()
		{
		}
		public void OnDrawThread(Canvas canvas,float delx,float dely)
		{
		}
		
		public void Start(long begintick)
		{
		}
		public void Stop()
		{
		}
		
		public void Resize(float left,float top,float width,float height)
		{
			// The float arguments are truncated toward zero.
			Resize((int)left,(int)top,(int)width,(int)height);
		}
		/**
		 * Fields are set before the client rect is rebuilt, so onResize sees the new rect.
		 */
		public void Resize(int left,int top,int width,int height)
		{
			this.left=left;
			this.top=top;
			this.width=width;
			this.height=height;
			refreshClientRect();
			onResize();
		}
		public void refreshClientRect()
		{
			// The Rect is created once and then reused.
			if(clientRect==null)
				clientRect=new Rect();
			clientRect.set(left, top, left+width, top+height);
		}
		public void onResize()
		{
		}
		public void onZoomed()
		{
		}
		public boolean onMove(float delx,float dely)
		{
			return false;
		}
		public boolean onSize(float delw,float delh,float fx,float fy)
		{
			return false;
		}
		public Rect clientRect=null;
		public McvGroup group=null;
		public McvGrid grid=null;
		public int row=0,col=0;
		
		public String tip="";
		public void release()
		{
		}
		public void resetView()
		{
		}
	}
	public class McvPage
	{
		
		
		public int id=0;
		public String Name=null;

		public TPlayTimeMode PlayTimeMode=TPlayTimeMode.pmNormal;

		public int backcolor=0;
		public boolean transparent=false;

		public float playtime=600;
		public int playcount=1;
		public List<McvObj> objlist=new ArrayList<McvObj>();
		
		private boolean IsEnd=false;

		private long begintick=0;
		private long playtimeOnce=0;

		public void setNeedStart()
		{
			isNeedStart=true;
		}
		public TPopState playstate=TPopState.ppClosed;
		public List<McvSrcTv> timelist;
		public int chktimeIndex=-1;
		public long playstateBeginTime=0;
		public boolean IsHideGlobal=false;
		public String timerMcv=null;
		public boolean IsSetStartCast=false;
		public McvTime ts=new McvTime();
		public float getZoom()
		{
			return pagezoom;
		}
		public boolean IsPause=false;
		public boolean IsStopCheckPop=false;
		public String editmode="";
		public String borderImg="";
		public String borderAni="";
		public int borderType=0;
		public int borderWidth=0;
		public int borderRepeatCount=0;
		public int borderMoveSpeed=0;
		public int borderDuration=0;
		public int borderBlendmode=0;
		private Bitmap[] borderBmp=null;
		private int borderAniPos=0;
		private Context parent_context=null;
		private AbsoluteLayout parent_layout=null;
		public List<McvGroup> grouplist=new ArrayList<McvGroup>();
		public List<McvGrid> gridlist=new ArrayList<McvGrid>();
		public float pagezoom=1;
		public String frommcv="";
		public int frompage=-1;
		public String frommb="";
		public int frommbstyle=0;
		public String frommb_copystyle="";

		public boolean hasEdit=false;
		
		public McvSrcTv NewSrcTv()
		{
			// The list is created on first use; until then checkPlayState returns without changing
			// state.
			if(timelist==null) timelist=new ArrayList<McvSrcTv>();
			McvSrcTv timer=new McvSrcTv();
			timelist.add(timer);
			return timer;
		}

		public boolean isNeedStart=false;

		public int PageWidth=0;
		public int PageHeight=0;

		public boolean m_isResized=false;

		public TResizePara m_lastResizePara=new TResizePara();

		/**
		 * Applies the reciprocals of the last factors saved by resizeObj and restores the page
		 * size stored before that resize. Only the most recent resize is undone, because each
		 * resize overwrites m_lastResizePara.
		 */
		public void UnResized()
		{
			if(m_lastResizePara.IsResized)
			{
				resizeObj(1/m_lastResizePara.fkx,1/m_lastResizePara.fky,1/m_lastResizePara.fkfont,
						1/m_lastResizePara.borderscale,1/m_lastResizePara.fkTxtImg);
				// Must come after resizeObj, which sets IsResized back to true.
				m_lastResizePara.IsResized=false;
				PageWidth=m_lastResizePara.ScreenWidth;
				PageHeight=m_lastResizePara.ScreenHeight;
			}
		}
		public boolean Resize(int width,int height,String fittxtimg)
		{
			if(width<=0||height<=0) return false;
			// A page with no size yet is treated as screen-sized, so the factors are measured from
			// the screen.
			if(PageWidth==0||PageHeight==0)
			{
				PageWidth=ScreenWidth;
				PageHeight=ScreenHeight;
			}
			float fkx1=(float)width/PageWidth;
			float fky1=(float)height/PageHeight;
			// Resizing to the current size changes nothing and records no resize parameters.
			if(fkx1==1&&fky1==1) return true;
			
			m_lastResizePara.ScreenWidth=PageWidth;
			m_lastResizePara.ScreenHeight=PageHeight;
			
			PageWidth=width;
			PageHeight=height;
			
			// Example: page 1920x1080 resized to 1280x1080 gives fkx 0.667 and fky 1, so font and
			// text-image factor 0.667 and border scale 0.833. A non-empty fittxtimg passes 0 as
			// the text-image factor.
			resizeObj(fkx1,fky1,fkx1<fky1?fkx1:fky1,(fkx1+fky1)*0.5f,
					(fittxtimg==null||fittxtimg.length()==0?(fkx1<fky1?fkx1:fky1):0));
			
			return true;
		}
		private boolean isNeedGoTop=false;
		private Paint borderPaint=null;
		private BorderAniType borderAniType=BorderAniType.baNull;
		private void resizeObj(float fkx,float fky,float fkfont,float borderscale,float fkTxtImg)
		{
			TResizePara resizepara=m_lastResizePara;
			resizepara.IsResized=true;

			resizepara.fkx=fkx;
			resizepara.fky=fky;
			resizepara.fkfont=fkfont;
			resizepara.borderscale=borderscale;
			resizepara.fkTxtImg=fkTxtImg;
			pagezoom=fkfont;
			if(borderWidth!=0)
			{
				// The int field is multiplied by a float and truncated, so a thin border can drop
				// to 0. It is clamped back to 1: width 3 at scale 0.3 gives 0.9, which becomes 0
				// and then 1.
				borderWidth*=borderscale;
				if(borderWidth==0) borderWidth=1;
				if(borderMoveSpeed!=0)
				{
					// Move speed scales with the square of the border scale and is also kept at
					// least 1.
					borderMoveSpeed*=borderscale*borderscale;
					if(borderMoveSpeed==0) borderMoveSpeed=1;
				}
				

			}
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				int left1=obj.left;
				int top1=obj.top;
				int width1=obj.width;
				int height1=obj.height;

				boolean IsDone=false;
				if(!obj.objtype.equals("McTextBox")&&!obj.objtype.equals("McInfoBox")) ;
				else
				{
					McvTextBox txtbox=(McvTextBox)obj;
					// In a box turned 90 degrees, width runs along the page's vertical axis, so
					// width takes fky and height takes fkx. The centre is scaled instead of the
					// corner, so the box stays centred.
					if(txtbox.angle==90)
					{
						// rotated box: scale around its centre
						int midx=left1+obj.width/2;
						int midy=top1+obj.height/2;

						width1=(int)(obj.width*fky);
						height1=(int)(obj.height*fkx);
						
						midx = (int)(midx*fkx);
						midy = (int)(midy*fky);
						left1=midx-width1/2;
						top1=midy-height1/2;

						obj.left=left1;
						obj.top=top1;
						obj.width=width1;
						obj.height=height1;
						
						txtbox.refreshClientRect90();
					

						IsDone=true;
					}
				}
				if(!IsDone)
				{
					obj.left=(int)(left1*fkx);
					obj.top=(int)(top1*fky);
					obj.width=(int)(width1*fkx);
					obj.height=(int)(height1*fky);
					obj.clientRect=new Rect(obj.left,obj.top,obj.left+obj.width,obj.top+obj.height);
				}
				if(obj.borderWidth>0)
				{
					// Object borders follow only the vertical factor and never drop below 1.
					obj.borderWidth*=fky;
					if(obj.borderWidth<1) obj.borderWidth=1;
				}
			}		
			for(int i=0;i<objlist.size();i++)//缩放动画帧
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(i_mcvObj.ani==null) continue;

				for(int frame=0; frame<i_mcvObj.ani.getFrameCount(); frame++)
				{
					McvImageFrame imgframe = i_mcvObj.ani.getFrame(frame);
					imgframe.left *= fkx;
					imgframe.top *= fky;
					imgframe.width *= fkx;
					imgframe.height *= fky;
					imgframe.x *= fkx;
					imgframe.y *= fky;
				}
			}
			for(int i=0;i<objlist.size();i++)//修改文本框的FontSize
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(!i_mcvObj.objtype.equals("McTextBox")&&!i_mcvObj.objtype.equals("McInfoBox")) continue;
				McvTextBox textbox=(McvTextBox)i_mcvObj;

				// Font sizes use the smaller axis factor so text still fits in the scaled box.
				textbox.fontsize *= fkfont;
				textbox.numsize *= fkfont;
				textbox.padleft *= fkx;
				
				if(textbox.fontEffect!=FE.feEmpty){
					textbox.ResizeEffect(fky);
				}

				if(textbox.drawmode == 1)
				{
					for(int m=0; m<textbox.getSrcCount(); m++)
					{
						McvSrc src=textbox.getSrcItem(m);
						src.zoom *=  fkfont;
					}
				}
			}

			for(int i=0;i<objlist.size();i++)//修改图象框的图像
			{
				McvObj i_mcvObj = objlist.get(i);
				if(i_mcvObj == null) continue;
				if(!i_mcvObj.objtype.equals("McImageBox")) continue;
				McvImageBox imgbox = (McvImageBox)i_mcvObj;
				
				imgbox.m_srcdx *= fkx;
				imgbox.m_srcdy *= fky; 
			}
		}
		
		public void onAfterLoaded()
		{
			for(int i=0;i<grouplist.size();i++)
			{
				
				if(grouplist.get(i).type==TGroupType.gpGrid)
				{
					int columns=grouplist.get(i).column;
					// Column 0 is read as 1 for this check only. When the objects do not fill
					// whole rows, the grid falls back to one column: 7 objects in 3 columns gives
					// column 1.
					if(columns==0) columns=1;
					if(grouplist.get(i).objlist.size()%columns!=0)
						grouplist.get(i).column=1;
				}
			}
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				obj.onAfterLoaded();
			}		
			
		}
		boolean IsStdPage()
		{
			return PlayTimeMode==TPlayTimeMode.pmNormal||PlayTimeMode==TPlayTimeMode.pmTimeLen;
		}
		boolean IsGlobalPage()
		{
			return PlayTimeMode==TPlayTimeMode.pmGlobal;
		}
		boolean IsPlayEnd()
		{
			return IsEnd;
		}
		void Update()
		{
			if(IsPause) return;
			if(objlist==null) return;
			// A pending start uses up this whole tick; updating and end checks resume on the next
			// call.
			if(isNeedStart)
			{
				isNeedStart=false;
				Start(0L);
				return;
			}	
			if(PlayTimeMode==TPlayTimeMode.pmPopup&&!IsInEdit())
			{		
				if(!IsStopCheckPop) checkPlayState();
				if(playstate!=TPopState.ppOpened) return;
			}
			if(IsSetStartCast&&m_params.rgbmode==0)
			{
				if(m_mcnetMgr!=null&&!m_IsStopCastMode)
				{
					// Cast mode is switched once, 4 s after the page began, and the flag is
					// cleared so it is not sent again.
					if(new Date().getTime()-begintick>4000)
					{
						IsSetStartCast=false;
						m_mcnetMgr.mcnet_setcastmode(1);
					}
				}
			}
			McvObj objOrderChg=null;
			boolean IsOrderChg=false;
			// Stays true when no visible object is counted, so an empty page ends at once.
			boolean IsObjEnd=true;//有效元素都结束
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj==null) continue;
				if(obj.visible==0) continue;
				obj.Update();
				// Only the first object asking for a reorder is handled per tick. Later ones keep
				// their flag and are handled on following ticks.
				if(!IsOrderChg&&obj.IsNeedRefreshOrder())
				{
					objOrderChg=obj;
					IsOrderChg=true;
					obj.setNeedRefeshOrder(false);
				}
				if(obj.objtype.equals("McSoundBox")&&objlist.size()>1)
				{
					McvSoundBox soundbox=(McvSoundBox)obj;
					if(soundbox.playmode==0) continue;
				}
				if(!obj.IsPlayEnd()) IsObjEnd=false;
			}
			UpdateGrid();
			if(IsOrderChg)
			{
				System.out.println("refresh order !!");
				refreshViewOrder(objOrderChg);
				if(PlayTimeMode==TPlayTimeMode.pmGlobal)
					RefreshGobalPage();
			}
			if(InTimeMode())
			{
				long curtick=mcsvr.getCurTick();
				long beginTick=ts.begintick;
				if(curtick-ts.begintick>ts.timelen)
				{
					ts.passcount++;
					// Advances by one full length rather than to curtick, so later passes keep to
					// the original schedule.
					ts.begintick+=ts.timelen;
					IsEnd=true;
				}
			}
			else if(PlayTimeMode==TPlayTimeMode.pmTimeLen)
			{
				Date now=new Date();
				// playtime is in seconds; the default 600 is ten minutes.
				if(now.getTime()-begintick>1000*playtime)
				{
					IsEnd=true;
				}
			}
			else if(PlayTimeMode==TPlayTimeMode.pmNormal)
			{
				if(IsObjEnd)
				{
					if(playcount==1)
						IsEnd=true;
					// The first time all objects finish, the elapsed time is kept as the length of
					// one pass; later passes are measured against it.
					if(playtimeOnce==0)
						playtimeOnce=new Date().getTime()-begintick;
				}
			
				if(playtimeOnce!=0)
				{					
					// Counts whole passes with long division before the float cast, and the extra
					// 500 ms lets the last pass count slightly early. Example: playtimeOnce 10000,
					// playcount 3, elapsed 29600 gives 30100/10000 = 3, so the page ends.
					float playcount2=(float)((new Date().getTime()-begintick+500)/playtimeOnce);
					if(playcount2>=playcount)
					{
						IsEnd=true;
					}
				}
			}
			else
			{
				IsEnd=IsObjEnd;	
			}
		}
		
		public void StartGrid()
		{
			// Grid access is locked on the outer Mcv instance, shared with any other code that
			// synchronizes on it.
			synchronized(Mcv.this)
			{
				for(int i=0;i<gridlist.size();i++)
				{
					gridlist.get(i).Start();
				}
			}
		}
		public void onZoomed()
		{
			for(int i=0;i<objlist.size();i++)
			{
				objlist.get(i).onZoomed();
			}
		}
		public void UpdateGrid()
		{
			synchronized(Mcv.this)
			{
				for(int i=0;i<gridlist.size();i++)
				{
					gridlist.get(i).Update();
				}
			}
		}
		public McvGrid FindGrid(int id)
		{
			for(int i=0;i<gridlist.size();i++)
			{
				McvGrid grid=gridlist.get(i);
				if(grid.id==id) return grid;
			}
			return null;		
		}
		public McvGroup FindGroup(int id)
		{
			for(int i=0;i<grouplist.size();i++)
			{
				McvGroup group=grouplist.get(i);
				if(group.id==id) return group;
			}
			return null;
		}
		void checkPlayState()
		{
			if(timelist==null) return;
			Date curtime=new Date();
			Calendar nowtime=Calendar.getInstance();
			// With timeMode 1 the clock is shifted by the server's tick offset before timers are
			// matched.
			if(timeMode==1&&mcsvr!=null&&mcsvr.get_deltaTick()!=0)
			{
				curtime=new Date(curtime.getTime()+mcsvr.get_deltaTick());
				nowtime.setTime(curtime);
			}
			boolean IsInTimer=false;
			chktimeIndex=-1;
			// The first matching timer wins, and chktimeIndex is -1 when none match.
			for(int i=0;i<timelist.size();i++)
			{
				if(!timelist.get(i).checkTime(curtime, nowtime))	continue;
				chktimeIndex=i;
				IsInTimer=true;
				break;
			}
			// Only Closed opens and Opened closes here; the pending states are left unchanged.
			if(playstate==TPopState.ppClosed)
			{
				if(IsInTimer)
				{
					McvSrcTv tv=timelist.get(chktimeIndex);
					if(tv.begintime1!=null)
						playstateBeginTime=tv.begintime1.getTime();
					else if(tv.begindate1!=null)
						playstateBeginTime=tv.begindate1.getTime();
					// Truncates to a whole second: 12345678 ms becomes 12345000. If the timer has
					// neither begin field, the previous value is kept.
					playstateBeginTime=playstateBeginTime-playstateBeginTime%(1000);
					playstate=TPopState.ppNeedOpen;
				}
			}
			else if(playstate==TPopState.ppOpened)
			{
				if(!IsInTimer)
				{
					Stop();
					playstate=TPopState.ppNeedClose;
				}
			}
		}
		public boolean m_InDrawThread=false;
		private int debug1=0;
		public List<McvObj> m_selobjlist=new ArrayList<McvObj>();

		/**
		 * Starts the grids, the border and every object, offset ms into the page (timed play
		 * can begin partway). The page's play time counts from now less offset.
		 */
		public void Start(long offset)
		{
			IsEnd=false;
			playtimeOnce=0;
			begintick=new Date().getTime()-offset;
			ts.begintick=mcsvr.getCurTick()-offset;
			ts.playstate=tps.Playing;
			// border animations by name; an unknown name turns clockwise
			String[] en={"static","cw","ccw","zhendang","shanshuo"},zh={"静止","顺时针","逆时针","震荡","闪烁"};
			borderAniType=BorderAniType.baCW;
			for(int i=0;i<en.length;i++)
				if(borderAni.equals(en[i])||borderAni.equals(zh[i])) borderAniType=BorderAniType.values()[i];
			borderAniPos=0;
			if(borderBmp==null&&borderWidth>0&&borderImg.length()>0)
			{
				Bitmap bmp=BmpUtils.LoadBmp(McFileUtils.getMediaFile(borderImg,mcvDir));
				// a tall picture is the left side of the border, a wide one the bottom
				if(bmp!=null) borderBmp=DrawUtils.InitBorderBmp(bmp,bmp.getHeight()>bmp.getWidth());
			}
			StartGrid();
			for(int i=0;i<objlist.size();i++)
				objlist.get(i).Start(offset);
		}
		public void Stop()
		{
			ts.playstate=tps.Stop;
			for(int i=0;i<objlist.size();i++)
				objlist.get(i).Stop();
		}
		/**
		 * Frees the objects' views, players and pictures, and the border. CreatePage makes the
		 * views again.
		 */
		public void release()
		{
			for(int i=0;i<objlist.size();i++)
				objlist.get(i).release();
			clearBorder();
		}
		/**
		 * Drops the border pictures, so the next Start loads the page's border anew.
		 */
		public void clearBorder()
		{
			synchronized(Mcv.this)
			{
				if(borderBmp!=null)
					for(int i=0;i<borderBmp.length;i++) borderBmp[i].recycle();
				borderBmp=null;
			}
		}
		/**
		 * Draws the objects of one layer: 0 under the video views, 2 over them. The border and the
		 * editor's selection frames go on the uppermost layer drawn.
		 */
		public void OnDrawThread(int layer,Canvas canvas,float x,float y)
		{
			if(layer==0&&backcolor!=0&&!transparent&&!IsGlobalPage())
				canvas.drawColor(backcolor);
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				if(obj.visible!=0&&obj.layno==layer) obj.OnDrawThread(canvas,x,y);
			}
			if(layer!=(m_isNeedTopLayer?2:0)) return;
			DrawBorder(canvas);
			if(IsInEdit()&&m_selectBorderWidth>0)
			{
				for(int i=0;i<m_selobjlist.size();i++)
					DrawObjBorder(m_selobjlist.get(i),canvas,m_selectBorderWidth,m_selectBorderColor,m_selectBorderWidth);
				McvObj sel=m_selectObj;
				if(sel==null||!objlist.contains(sel)) return;
				DrawObjBorder(sel,canvas,m_selectBorderWidth,m_selectBorderColor,m_selectBorderWidth);
				if(m_selectResizeWidth>0)
					DrawObjResizeTag(new Rect(sel.left,sel.top,sel.left+sel.width,sel.top+sel.height),canvas,
							m_selectResizeWidth,m_selectResizeColor,m_selectBorderWidth,m_selectResizeWidth*3);
			}
		}
		/**
		 * The border picture tiled round the screen, borderRepeatCount times, moving
		 * borderMoveSpeed pixels a frame; it swings back every borderDuration ms, or is shown
		 * only every other borderDuration ms when flashing.
		 */
		private void DrawBorder(Canvas canvas)
		{
			if(borderBmp==null||borderWidth<=0) return;
			long phase=(new Date().getTime()-begintick)/(borderDuration>0?borderDuration:1000);
			if(borderAniType==BorderAniType.baShanShuo&&phase%2==1) return;
			if(borderAniType==BorderAniType.baCW) borderAniPos+=borderMoveSpeed;
			if(borderAniType==BorderAniType.baCCW) borderAniPos-=borderMoveSpeed;
			if(borderAniType==BorderAniType.baZhenDang) borderAniPos+=phase%2==0?borderMoveSpeed:-borderMoveSpeed;
			Rect r=getScaleRect(new Rect(0,0,ScreenWidth,ScreenHeight));
			float corner=(r.width()+r.height())*2.0f/(borderRepeatCount>0?borderRepeatCount:8);
			if(borderPaint==null) borderPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
			DrawUtils.DrawBorderBmp(canvas,borderPaint,r.left,r.top,r.right,r.bottom,borderBmp,
					(int)(borderWidth*getMinScale()),borderAniPos*getMinScale(),corner,false,0,0);
		}
		/**
		 * Puts on the top layer (2) every object that overlaps a video object below it, and every
		 * object of a global page. True when the page has such objects; then the work needs the
		 * top layer.
		 */
		public boolean RefreshLayer()
		{
			boolean hasTop=false;
			for(int i=0;i<objlist.size();i++)
			{
				McvObj obj=objlist.get(i);
				obj.layno=IsGlobalPage()?2:0;
				for(int j=0;j<i&&obj.layno==0;j++)
					if(objlist.get(j).HasVideo()&&obj.inrect(objlist.get(j))) obj.layno=2;
				if(obj.layno==2) hasTop=true;
			}
			if(hasTop) m_isNeedTopLayer=true;
			return hasTop;
		}
		private View getObjView(McvObj obj)
		{
			if(obj instanceof McvNoticeBox)
			{
				McvNoticeBox box=(McvNoticeBox)obj;
				return box.videoView!=null?box.videoView.getView():box.webview;
			}
			if(obj.view instanceof McVideoView) return ((McVideoView)obj.view).getView();
			return obj.view instanceof View?(View)obj.view:null;
		}
		/**
		 * Stacks the views (video, web, camera, TV) of obj and the objects after it in the page's
		 * order, later ones on top; null for all. The top surface is put back over them later.
		 */
		public void refreshViewOrder(McvObj obj)
		{
			if(parent_layout==null) return;
			for(int i=obj==null?0:Math.max(0,objlist.indexOf(obj));i<objlist.size();i++)
			{
				View v=getObjView(objlist.get(i));
				if(v!=null&&v.getParent()==parent_layout) v.bringToFront();
			}
			if(m_isNeedTopLayer) setNeedRefreshOrder();
		}
		/**
		 * Takes this page's views (those tagged with it) out of its layout.
		 */
		public void removeCurPageView()
		{
			if(parent_layout==null) return;
			for(int i=parent_layout.getChildCount()-1;i>=0;i--)
			{
				if(parent_layout.getChildAt(i).getTag()==this)
					parent_layout.removeViewAt(i);
			}
		}
		/**
		 * Restarts the objects that show video, whose views lose their pictures while the app is
		 * away.
		 */
		public void RefreshVideo()
		{
			for(int i=0;i<objlist.size();i++)
			{
				if(objlist.get(i).HasVideo()) objlist.get(i).Refresh();
			}
		}
		public void AddSelObj(McvObj obj){
			synchronized (Mcv.this) {
				if(!isSelObj(obj)) m_selobjlist.add(obj);
			}
		}
		public void HideSelObjAll(){
			synchronized (Mcv.this) {
				m_selobjlist.clear();
			}
		}
		/**
		 * Moves obj to the end of the page's order, drawn over the others.
		 */
		public void bringFront(McvObj obj){
			synchronized (Mcv.this) {
				if(objlist.remove(obj)) objlist.add(obj);
			}
			RefreshLayer();
			refreshViewOrder(null);
		}
		/**
		 * Moves obj to the start of the page's order, under the others.
		 */
		public void sendBack(McvObj obj){
			synchronized (Mcv.this) {
				if(objlist.remove(obj)) objlist.add(0,obj);
			}
			RefreshLayer();
			refreshViewOrder(null);
		}
		
		/**
		 * Removes only the first entry that is the same instance. It locks Mcv.this like AddObj
		 * and DelObj.
		 */
		public void RemoveSelObj(McvObj obj){
			synchronized (Mcv.this) {
				for(int i=0;i<m_selobjlist.size();i++){
					if(m_selobjlist.get(i)==obj){
						m_selobjlist.remove(i);
						break;
					}
				}
			}
		}
		
		public boolean isSelObj(McvObj obj){
			for(int i=0;i<m_selobjlist.size();i++){
				if(m_selobjlist.get(i)==obj){
					return true;
				}
			}
			return false;
		}
		
		public int getMaxRight() {
			int x = 0;
			int w;
			for (int i = 0; i < objlist.size(); i++) {
				McvObj obj = objlist.get(i);
				w = obj.left + obj.width;
				if (w > x) {
					x = w;
				}
			}
			return x;
		}

		public int getMaxBottom() {
			int y = 0;
			int h;
			for (int i = 0; i < objlist.size(); i++) {
				McvObj obj = objlist.get(i);
				h = obj.top + obj.height;
				if (h > y) {
					y = h;
				}
			}
			return y;
		}
		
		public boolean IsHasVideo(){
			return IsHasVideo(false);
		}
		
		public boolean IsHasVideo(boolean deep){
			for (int i = 0; i < objlist.size(); i++) {
				McvObj obj = objlist.get(i);
				if(obj.objtype.equals("McVideoBox"))
					return true;
				if(obj.objtype.equals("McNoticeBox")){
					McvNoticeBox objbox = (McvNoticeBox) obj;
					if(objbox.HasVideo(deep))
						return true;
				}
			}
			return false;
		}

		// check objects is overlap
		public boolean IsOverPage(McvPage pg, int offset) {
			for (int i = 0; i < this.objlist.size(); i++) {
				McvObj obj1 = this.objlist.get(i);
				if (obj1 == null)
					continue;
				for (int j = 0; j < pg.objlist.size(); j++) {
					McvObj obj2 = pg.objlist.get(j);
					if (obj2 == null)
						continue;
					// Edges that touch count as overlap because the tests use <=. A positive
					// offset also counts gaps up to offset. For example, a left of 110 against a
					// right of 100 with offset 10 matches.
					if ((obj1.left - offset <= obj2.left + obj2.width) && (obj1.top - offset <= obj2.top + obj2.height)
							&& (obj2.left - offset <= obj1.left + obj1.width)
							&& (obj2.top - offset <= obj1.top + obj1.height)) {
						return true;
					}
				}
			}
			return false;
		}

		McvObj FindObjAt(int x, int y, boolean isEditMode) {
			if(this.objlist==null||this.objlist.size()==0) return null;
			// Scans from the end so the last-added object, drawn on top, wins. Sound boxes are
			// never hit.
			int i = this.objlist.size() - 1;
			McvObj obj = null;
			for (; i >= 0; i--) {
				if(this.objlist.get(i).objtype.equals("McSoundBox")) continue;
				obj = this.objlist.get(i);
				if(obj.objtype.equals("McImageBox")){
					// In edit mode, image boxes need "enable" in editmode to be picked. Other
					// objects are skipped if editmode contains "disable".
					if(isEditMode&&obj.editmode.indexOf("enable")<0) 
						continue;
				}else{
					if(isEditMode&&obj.editmode.indexOf("disable")>=0) 
						continue;
					if(obj.objtype.equals("McTextBox")){
						McvTextBox mt = (McvTextBox) obj;
						// In edit mode, an empty text box with no editmode is skipped.
						if(isEditMode&&(mt.txtlist==null||mt.txtlist.size()==0)&&mt.editmode.length()==0) continue ;
					}
				}
				// When clientRect is set it decides the hit. Otherwise the bounds are half-open:
				// left <= x < left + width.
				if (obj.clientRect != null) {
					if (obj.clientRect.contains(x, y)) {
						return obj;
					}
				} else if ((x < obj.left) || (x >= obj.left + obj.width)) {
					continue;
				} else if ((y < obj.top) || (y >= obj.top + obj.height)) {
					continue;
				} else {
					return obj;
				}
			}
			return null;
		}

		public McvObj FindObjByName(String objName) {
			if(this.objlist==null||this.objlist.size()==0) return null;
			
			for (int i = 0; i < this.objlist.size(); i++) {
				McvObj obj = this.objlist.get(i);
				if (obj.Name.equals(objName)) {
					return obj;
				}
			}
			return null;
		}

		String getObjTypeName(String objtype) {
			String s = objtype;
			if (objtype.equals("McTextBox"))
				s = "文字框";
			else if (objtype.equals("McImageBox"))
				s = "图片框";
			else if (objtype.equals("McVideoBox"))
				s = "视频框";
			else if (objtype.equals("McNoticeBox"))
				s = "广告框";
			else if (objtype.equals("McInfoBox"))
				s = "信息框";
			else if (objtype.equals("McSoundBox"))
				s = "音乐框";
			// Unknown types return the type string unchanged.
			return s;
		}

		// mode 2 , update from page
		// other modes , copy from page
		public void CopyFrom(McvPage page, int mode) {
			int i;
			if (mode == 2) {
				for (i = 0; i < this.objlist.size(); i++) {
					McvObj o1 = this.objlist.get(i);
					// A page-level "discopy;" skips every object. An object-level one skips just
					// that object.
					if (this.editmode.indexOf("discopy;") >= 0)
						continue;
					if (o1.editmode.indexOf("discopy;") >= 0)
						continue;

					McvObj o2 = page.FindObjByName(o1.Name);
					// Objects are matched by Name, and only updated when the types agree.
					if ((o2 != null) && (o2.objtype.equals(o1.objtype)))
						o1.CopyFrom(o2, mode);
				}
				return;
			}

			this.objlist.clear();
			for (i = 0; i < page.objlist.size(); i++) {
				McvObj o1 = page.objlist.get(i);

				if (o1.editmode.indexOf("discopy;") >= 0)
					continue;
				
				McvObj o2 = this.AddObj(o1.objtype, o1.Name);
				if (o2 != null) {
					// editmode is copied before CopyFrom so the new object carries the source's
					// flags.
					o2.editmode = o1.editmode;
					o2.CopyFrom(o1, mode);
				}

			}
		}

		void RefreshFontScale() {
		}

		public McvObj AddObj(String objtype, String objName) {

			synchronized (Mcv.this) {
				// A null or empty name gets a generated name based on the type's display name.
				if(objName==null||objName.length()==0){
					String tname = getObjTypeName(objtype);
					if(tname.length()>0) objName = newObjName(tname);   
				}
				McvObj newobj = null;
				// McInfoBox is built as an McvTextBox.
				if (objtype.equals("McTextBox") || objtype.equals("McInfoBox")) {
					McvTextBox nt = new McvTextBox();
					newobj = nt;

					newobj.objtype = objtype;

					nt.txtlist = new ArrayList<McvSrcText>();

					nt.fontsize = 16;
					nt.left = 8;
					nt.top = 8;
					nt.width = 160;
					nt.height = 32;
					nt.alignx = 1;
					nt.aligny = 1;
					nt.playtime = 5;
					
					initTextBox(this,nt);
				}

				if (objtype.equals("McImageBox")) {
					McvImageBox nt = new McvImageBox();
					newobj = nt;
					newobj.objtype = objtype;

					newobj.left = 8;
					newobj.top = 8;
					newobj.width = 320;
					newobj.height = 180;

					nt.piclist = new ArrayList<>();
					
					initImageBox(this,nt);
				}

				if (objtype.equals("McNoticeBox")) {
					McvNoticeBox nt = new McvNoticeBox();
					newobj = nt;
					newobj.objtype = objtype;

					newobj.left = 8;
					newobj.top = 8;
					newobj.width = 320;
					newobj.height = 180;

					nt.piclist = new ArrayList<>();
					nt.noticelist = new ArrayList<McvSrcNotice>();
					
					initNoticeBox(this,nt);
				}

				// Unknown types return null and nothing is added to the page.
				if (newobj != null) {
					newobj.Name = objName;
					newobj.objtype = objtype;
					newobj.parentPage = this;
					newobj.refreshClientRect();
					this.objlist.add(newobj);
					RefreshLayer();
					refreshViewOrder(null);
				}
				return newobj;
			}
		}

		public void DelObj(McvObj obj) {
			synchronized (Mcv.this) {
				if(this.objlist==null||this.objlist.size()==0) return ;
				
				for (int i = 0; i < this.objlist.size(); i++) {
					McvObj o = this.objlist.get(i);

					if (o == obj) {
						// References to the object are cleared before it is stopped, released and
						// removed.
						onDelObj(obj);
						obj.Stop();
						obj.release();
						this.objlist.remove(obj);
						break;
					}

				}
			}

		}
		
		private void onDelObj(McvObj obj){
			
			if(Mcv.this.m_selectObj==obj)
				Mcv.this.m_selectObj = null;
			
			for(int i=0;i<m_selobjlist.size();i++){
				if(m_selobjlist.get(i)==obj){
					m_selobjlist.remove(i);
					break;
				}
			}
			
			for (int i = 0; i < this.objlist.size(); i++) {
				McvObj o = this.objlist.get(i);
				if(o.objtype.equals("McTextBox")){
					McvTextBox mt = (McvTextBox) o;
					if(mt.bindImageObj==obj) {
						mt.bindImageObj = null;
					}
					if(mt.bindImageAniObj==obj){
						mt.bindImageAniObj = null;
					}
				}
			}
			
			for(int i=0;i<this.grouplist.size();i++){
				McvGroup gp = this.grouplist.get(i);
				for(int k=gp.objlist.size()-1;k>=0;k--){
					if(gp.objlist.get(k)==obj)
						gp.objlist.remove(k);
					// A group whose head is removed takes its first remaining member as head, or
					// null if none remain.
					if(gp.head==obj){
						if(gp.objlist.size()==0)
							gp.head = null;
						else gp.head = gp.objlist.get(0);
					}
				}
			}
			
		}
	}
	
	public enum TPopAniType { popNull, popShow, popHide, popFadeIn, popFadeOut, popTimeOut, popFadeInOut }

	public class McvGrid {
		public int id = 0;
		public McvObj head = null;

		public int syncIndex = -1;

		public int column = 0;
		public int rowcount = 0;
		
		public List<McvObj> objlist = new ArrayList<McvObj>();
		public List<String> txtlist = new ArrayList<String>();
		public int datarow = 0;
		
		public int  playtime = 0;
		public int scrollmode = 3;  // 0 none , 1 row by row , 2 page by page , 3 keep last rows
		public int beginrow = 0;
		public long begintick = 0;
		public long lasttick = 0; 

		public McvTextBox getTextBox(int pos) {
			McvTextBox txtbox = null;
			if ((pos >= 0) && (pos < objlist.size())) {
				txtbox = (McvTextBox) (objlist.get(pos));
			}
			return txtbox;
		}
		
		/**
		 * Unlike getCellText, this does not add beginrow.
		 */
		public McvTextBox getTextBox(int row,int col){
			int pos = row*this.column+col;
			McvTextBox txtbox = null;
			if ((pos >= 0) && (pos < objlist.size())) {
				txtbox = (McvTextBox) (objlist.get(pos));
			}
			return txtbox; 
		}

		public String getCellText(int row,int col){
			// row is relative to the scrolled window. For example, column 3, beginrow 2, row 0,
			// col 1 gives pos 7. Out of range returns null.
			int pos = (row+this.beginrow)*this.column+col;
			String txt = null;
			if ((pos >= 0) && (pos < this.txtlist.size())) {
				txt = this.txtlist.get(pos);
			}
			return txt;
		}

		public void setGridData(int row, String txts) {
			beginrow = 0;
			// The pipe is escaped because split takes a regex. String.split drops trailing empty
			// strings, so "a|b||" yields 2 cells.
			String[] ts = txts.split("\\|");   
			this.txtlist.clear();
			if(ts.length==0)
				return ;
			for(int i=0;i<ts.length;i++){
				txtlist.add(ts[i]);
			}
			
		}
		
		public void GridClear(){
			this.beginrow = 0;
			this.txtlist.clear();
		}
		
		public void GridAddRow(int color, int row,String txts){
			
			String[] ts = txts.split("\\|");
			// Texts are appended when row is negative or the row starts at or past the end of the
			// data; otherwise they are inserted before that row.
			boolean bAppend = ((row<0)||(this.column*row>=txtlist.size())); 
			if(bAppend)
			{
				for(int i=0;i<ts.length;i++){
					txtlist.add(ts[i]);
				}
				// Pads the last row to a full row with empty cells. For example, column 4 and 6
				// texts leave 2 over, so 2 empty strings are added. column must be non-zero, or %
				// throws ArithmeticException.
				int x = ts.length%this.column;
				if(x>0){
					while(x<this.column){
						txtlist.add("");
						x++;
					}
				}
				
				if(this.scrollmode==3){
					// Keeps the last rows in view. For example, 12 texts in 4 columns give x = 3;
					// with rowcount 2, beginrow becomes 2.
					x = txtlist.size()/this.column;
					if(x+1>this.rowcount) this.beginrow = x-this.rowcount+1;
					else this.beginrow = 0;
				}
				
				return ;
			}

			// rows are only inserted when the data fills whole rows
			if((ts.length%this.column)!=0) return ;

			int pos = row*this.column;
			
			// Inserting at the same position in reverse keeps the texts in their original order.
			for(int i=ts.length-1;i>=0;i--){
				txtlist.add(pos,ts[i]);
			}
			
		}

		public void Start()
		{
			// Clearing lasttick makes the next Update only record a baseline time.
			begintick = new Date().getTime();
			this.lasttick = 0;
		}

		public void Update()
		{
			if(scrollmode==0) return ; 
			
			long ms = new Date().getTime();
			if(lasttick==0) {
						lasttick = ms;
						return ;
			}
			int ptime = playtime;
			// playtime 0 selects a default period in ms: 2000 for row-by-row, 500 for
			// keep-last-rows, 10000 otherwise.
			if(ptime==0) {
				ptime = 10000;
				if(scrollmode==1) ptime = 2000;
				if(scrollmode==3) ptime = 500;
			}
			if(ms-lasttick>ptime)
			{
				lasttick = ms;
				if(scrollmode==1) {
					beginrow ++;
					// Row mode wraps once fewer than rowcount/4 rows remain. For example, with 10
					// full rows and rowcount 8, beginrow returns to 0 when it reaches 8.
					if(beginrow*column>=txtlist.size())
						 beginrow = 0;
					else if(beginrow*column>=txtlist.size()-(this.rowcount/4)*column)
						beginrow = 0;
				}
				
				if(scrollmode==2){
					beginrow += this.rowcount;
					if(beginrow*column>=txtlist.size())
						 beginrow = 0;
				}
				
				if(this.scrollmode==3){
					int x = txtlist.size()/column;
					if(x+1>this.rowcount) this.beginrow = x-this.rowcount+1;
					else this.beginrow = 0;
				}
			}
			
		}
		
		public boolean IsPlayEnd(){
			return false;
		}
	}
	public static boolean IsScreenVisible = true;
	private McvObj m_selectObj = null;
	private static int m_selectBorderWidth = 0;
	private static int m_selectBorderColor = Color.WHITE;
	private static int m_selectResizeWidth = 0;
	private static int m_selectResizeColor = Color.WHITE;

	/**
	 * The editor's selection frame; a width of 0 draws none.
	 */
	public static void setSelectBorderWidth(int w) {
		m_selectBorderWidth = w;
	}
	public static void setSelectBorderColor(int c) {
		m_selectBorderColor = c;
	}
	/**
	 * The resize corners of the selected object; a width of 0 draws none.
	 */
	public static void setSelectResizeWidth(int w) {
		m_selectResizeWidth = w;
	}
	public static void setSelectResizeColor(int c) {
		m_selectResizeColor = c;
	}
	public void setSelectObj(McvObj obj) {
		m_selectObj = obj;
	}

	public static class TPlayMcv {

		String mcv;
		int paraTag = 0;

		Date beginDate;
		Date endDate;
		int beginHourMin = 0;
		int endHourMin = 0;
		String orderid = null;

		boolean IsOrderMcv() {
			return (this.orderid != null) && (this.orderid.length() > 0);
		}

		void setPara(String para) {
			// Empty para only resets paraTag. Date, time and orderid keep their previous values.
			if ((para == null) || (para.length() == 0)) {
				this.paraTag = 0;
				return;
			}
			orderid = UDPHelper.getValue(para,"orderid");
			beginDate = UDPHelper.getDate(para,"begindate");
			endDate = UDPHelper.getDate(para,"enddate");
			beginHourMin = UDPHelper.getInt(para,"begintime");
			endHourMin = UDPHelper.getInt(para,"endtime");
		}

		boolean InPlayTime() {
			long ms = new java.util.Date().getTime();
			// 播放日期限制
			if (beginDate != null && endDate != null) {
				if (ms < beginDate.getTime()) return false;
				if (ms > endDate.getTime()) return false;
			}

			// 播放时分限制
			if (this.beginHourMin != 0 && this.endHourMin != 0) {
				int m1, m2;
				long t1, t2;
				m1 = beginHourMin / 100;
				m2 = beginHourMin % 100;
				t1 = MakeTime(m1, m2);

				m1 = endHourMin / 100;
				m2 = endHourMin % 100;
				t2 = MakeTime(m1, m2);

				if (ms < t1) return false;
				if (ms > t2) return false;
			}

			return true;
		}

		/**
		 * Returns today's local date at the given hour and minute, with seconds zeroed.
		 */
		long MakeTime(int hour, int min) {
			java.util.Date dt = new java.util.Date();
			dt.setHours(hour);
			dt.setMinutes(min);
			dt.setSeconds(0);
			return dt.getTime();
		}
	}
	
	class DrawThread extends Thread {
		private int interval = 50;
		private Mcv mcv = null;

		private boolean isStop = false;
		private boolean IsRunning = false;
		private boolean IsErr = false;

		boolean m_IsNeedRefreshOnce = false;

		public int m_locktick = 0;

		public void setInterval(int interval)
		{
			this.interval = interval;
		}
		public int getInterval(){
			return this.interval;
		}
		
		public void Refresh()
		{
			m_IsNeedRefreshOnce = true;
		}
		
		public boolean checkDeadLock(int interval)
		{
			if(!IsRunning) 
			{
				return false;
			}
			m_locktick ++ ;
			// Returns true once the calls since the last reset span more than 5000 ms. For
			// example, with interval 100 that is the 51st call.
			if(m_locktick*interval>5000)
			{
				System.out.println("Found dead in drawthread");
				return true;
			}
			return false;
		}
		
		boolean m_isDrawFailed = false;
		
		public void setDrawFailed(boolean b){
			this.m_isDrawFailed = b;
		}
		
		public DrawThread(Mcv owner, int interval) {
			this.mcv = owner;
			this.interval = interval;
		}

		long begintick = 0;
		float fps = 0;

		@Override
		public void run() {
			
			m_isDrawFailed = false;
			
			boolean bNormalExit = false;

			this.begintick = new Date().getTime();
			long lastdrawtick = this.begintick;
			this.IsRunning = true;
			
			long lasthandlertick = 0;
			long lastfpstick = lastdrawtick;
			int fpscount = 0;

			int cnt = 0;
			while (isStop == false) {
				try {
					// An interval of 0 runs frames back to back.
					if(this.interval!=0){
						sleep(this.interval);
						if(isStop) break;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					bNormalExit = true;
					break;
				}

				long ms = new Date().getTime();

				// While m_IsError is set, the loop idles in 20 ms steps without drawing.
				if(m_IsError==true){
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// Posts message 1001 at most about once every 30 ms.
				if(mainHandler!=null&&this.mcv!=null&&ms-lasthandlertick>30){					
					Message msg = Message.obtain();
					msg.what = 1001;
					msg.obj = this.mcv;
					mainHandler.sendMessage(msg);
					lasthandlertick = ms;
				}

				if (this.mcv == null)
					continue;

				// While paused, locktick is reset so a pause is not reported as a dead lock.
				if (this.mcv.m_IsPause == true && m_IsNeedRefreshOnce == false) {
					this.m_locktick = 0;
					continue;
				}

				if (Mcv.IsScreenVisible == false) {
					try {
						Thread.currentThread();
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				// bt: seconds since the previous frame, df: seconds since the thread started
				float bt = (ms - lastdrawtick) * 0.001f;
				float df = (ms - this.begintick) * 0.001f;
				if(Mcv.mcsvr==null) lasthandlertick = 1;
				Mcv.mcsvr.set_lastDrawTick(ms);
				try {

					// A forced refresh draws with zero elapsed time, so animations do not jump.
					if (this.m_IsNeedRefreshOnce)
						bt = 0;

					if(this.mcv.OnDrawThread(bt,df )) {
						this.m_locktick = 0;
						if (this.m_IsNeedRefreshOnce) {
							this.m_IsNeedRefreshOnce = false;
						}
					} else {
						
						if(m_isDrawFailed){
							System.out.println("FOUND DRAW FAILED !!!");
							// With a network manager present a failed draw ends the loop, which
							// sends 8004. Otherwise it retries after 50 ms.
							if(Mcv.this.m_mcnetMgr!=null) 
							{
								break ;
							}
							Thread.currentThread();
							Thread.sleep(50);
							m_isDrawFailed = false;
						}

						this.m_locktick = 0;

						if (this.m_IsNeedRefreshOnce) {
							try {
								Thread.currentThread();
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cnt ++;
							// A forced refresh that keeps failing is dropped after 11 attempts,
							// roughly 30 ms apart.
							if(cnt>10){
								cnt = 0;
								this.m_IsNeedRefreshOnce = false;
							}
						}
					}
					
					long now = new Date().getTime();
					fpscount ++ ;
					if(fpscount>100){
						long xt = now-lastfpstick;
						if(xt>0){
							// Integer division, so fps is whole. For example, 101 frames in 2000
							// ms gives 50.
							fps = fpscount*1000/xt;
							fpscount = 0;
							lastfpstick = now;
						}
					}
					// lastdrawtick only advances on frames that finish without an exception.
					lastdrawtick = ms;

				} catch (Exception e) {
					System.out.println("d t error");
					e.printStackTrace();
					Mcv.mcsvr.saveError(e,"d t error");
					// bNormalExit is set on an interrupt or exception, and leads to message 8003
					// below.
					bNormalExit = true;
					break;
				}

			}
			
			IsRunning = false;
			System.out.println("d9:draw thread exit!!");
			if (m_isDrawFailed) {
				Message msg = new Message();
				msg.what = 8004;
				Mcv.mcsvr.sendMessage(msg);
			}else if (bNormalExit) {
				Message msg = new Message();
				msg.what = 8003;
				Mcv.mcsvr.sendMessage(msg);
				try {
					Thread.currentThread();
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public float getCurTimeSec() {
			long ms = new Date().getTime();
			return (ms - this.begintick) * 0.001f;
		}

		/**
		 * Sets the stop flag, and waits 50 ms when the thread is running and not already stopping.
		 * It does not join. A thread stopped before it runs ends at once.
		 */
		public void Stop() {
			if (this.IsRunning && (this.isStop == false)) {
				System.out.println("stop draw!");
				this.isStop = true;
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.isStop = true;

		}

	}

}
