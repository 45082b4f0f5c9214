package com.ralroren.mcsvr;

import android.view.View;
import android.widget.AbsoluteLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlSerializer;

public class Mcv {
	/**
	 * These surfaces are shared by all instances, and removeAllViews never removes them from a
	 * layout.
	 */
	public static MySurfaceView m_baseSurface = null;
	public static MySurfaceView m_topSurface = null;

	/**
	 * A notice source's srctype is saved as this enum's ordinal, so the order of these values is
	 * part of the file format.
	 */
	public enum TSrcType {
		src_txt,
		src_word,
		src_ppt,
		src_excel,
		src_img,
		src_video,
		src_web,
		src_sound
	};


	/**
	 * fonteffect is written as this enum's ordinal, so reordering or inserting values changes what
	 * saved files mean. Add new effects at the end only.
	 */
	public enum FE {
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
	};

	public int id=0;
	public String Name = null;
	public int version = 100;
	public int ScreenWidth = 0;
	public int ScreenHeight = 0;
	public List<McvPage> PageList = new ArrayList<McvPage>();
	public McvTime ts = new McvTime();
	public int timeMode = 0;

	public class McvSrcImage extends McvSrc {
		String file;
		McvTime ts = new McvTime();
		public McvSrcImage() {
			super();
		}
		@Override
		public String getSrcFile(){return file;}
		@Override
		public void setSrcFile(String file) 
		{
			this.file = file;
		}
		@Override
		public TSrcType getSrcType(){return TSrcType.src_img;}
		@Override
		public boolean CopyFrom(McvSrc osrc,int w) 
		{
			// The cast throws if osrc is not an image source. Only the file name is copied: w is
			// ignored and this source's ts is left unchanged.
			this.file = ((McvSrcImage)osrc).file;
			return true;
		}
	}

	class McvCameraBox extends McvObj {
		public int id = 0;
		public String Name = null;

		McvCameraBox() {
			super();
		}

		@Override
		public void Start(long tick) {
			// A camera box with no view attached does nothing on Start or Stop. The tick is not
			// used.
			MyCameraView view = (MyCameraView) this.view;
			if (view != null) {
				view.startPreview();
			}
		}

		@Override
		public void Stop() {
			MyCameraView view = (MyCameraView) this.view;
			if (view != null) {
				view.stopPreview();
			}
		}

		/**
		 * A camera box needs no per-frame work, because the preview runs on its own once started.
		 */
		@Override
		public void Update() {}
	}

	public class McvSrcVideo extends McvSrc {
		public String file = null;
		public float volume = 1;
		public TVideoState openstate = TVideoState.videoNull;
		public String file2 = null;
		public int videowidth = 0, videoheight = 0;
		public long lastopentime = 0;
		public int testfailcount = 0;
		public boolean isOpening = false;
		public McvTime ts = new McvTime();

		public McvSrcVideo() {
			super();
		}
		@Override
		public String getSrcFile(){return file;}
		@Override
		public void setSrcFile(String file) 
		{
			this.file = file;
		}
		@Override
		public TSrcType getSrcType(){return TSrcType.src_video;}
	}

	public class McvGroup {
		public int id = 0;
		public TGroupType type = TGroupType.gpDefault;
		public McvObj head = null;
		public int tag = 0;
		public int syncIndex = -1;
		public int column = 0;
		public List<McvObj> objlist = new ArrayList<McvObj>();
		public TPopAniType popani = TPopAniType.popNull;
		public float popAlpha = 1.0f;
		public long popBeginTick = 0;
		public int popTimeOut = 2000;

		public McvTextBox getTextBox(int i)
		{
			// An out-of-range index returns null. An in-range item that is not a text box makes
			// the cast throw.
			if ( i<0 || i >= objlist.size() ) return null;
			return (McvTextBox)objlist.get(i);
		}
	}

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
			XmlUtils.WriteString("edidmode", pg.editmode);
			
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
					XmlUtils.endTag("time");
					XmlUtils.WriteInt("tag", st.tag);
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
}
