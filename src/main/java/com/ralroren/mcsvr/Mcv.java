package com.ralroren.mcsvr;
import android.graphics.Rect;
import android.util.Xml;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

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
		public int videowidth = 0;
		public int videoheight = 0;
		public long lastopentime = 0L;
		public int testfailcount = 0;
		public boolean isOpening = false;
		public McvTime ts = new McvTime();

		public McvSrcVideo()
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

}
