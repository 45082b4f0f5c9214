package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {

	public long beginPlayTick = 0;
	private String mcvDir = "";
	private DrawThread drawThread = null;
	public String m_fontDir = "";

	/**
	 * Base source item. Defaults are no sub-items, text type, no file, and a CopyFrom that always
	 * refuses.
	 */
	public class McvSrc {

		public float zoom;// 图片缩放

		public float getzoom() {
			return zoom;
		}

		public int getSubCount() {
			return getSubCount(0);
		}

		public McvSrc getSubItem(int index) {
			return getSubItem(index, 0);
		}

		public TSrcType getSrcType() {
			return TSrcType.src_txt;
		}

		public boolean CopyFrom(McvSrc src, int copyMode) {
			return false;
		}

		public String getSrcFile() {
			return "";
		}

		public int getSubCount(int level) {
			return 0;
		}

		public McvSrc getSubItem(int index, int level) {
			return null;
		}

		public void setSrcFile(String srcfile) {}
	}

	public enum TGroupType{
		gpDefault,
		gpSync,
		gpWord,
		gpSame,
		gpGrid
	}

	public class McvTextBox extends McvObj {
		 public float playtime;// 播放时间（秒）
		 public MyImageView imgview=null;
		 public float fontsize = 16.0F;
		 public int fontcolor = -1;
		 public String fontname = "";
		 public String fontfile = null;// 字体文件路径名 
		 public int backmode = 0;//0:无背景, >=3 时可用背景图片
		 public int backcolor = 0;
		 public int alignx = 0;
		 public int wrap = 0; //是否自动换行    0:单行,1:换行
		 public TextAni.AniMode animode = TextAni.AniMode.aniTxtNull;
		 public int speedLevel = 2;//滚动速度(0=最慢,5=最快速度)
		 public List<McvSrcText> txtlist = null;
		 public int drawmode = 0;//0:文字视图模式 ,1:文字图片模式
		 public int padleft = 0;//文字左边距
		 public String infotype = "";// 空 或 信息类型(如时间)
		 public float scaleX = 0;
		 public float numsize = 0;
		 public String backimg = "";//背景图片对应的 资源名 
		 public int antialias = 1;//1:启用抗锯齿 0:不启用
		 public int isTxtPageUp = 0;
		 public long beginPlayTick = 0;//播放开始时间
		 private long beginTick = 0;
		 private int CurNo = -1;
		 private boolean IsPlayEnd = false;
		 private boolean IsLineTime = true;
		 private boolean IsSetAni = false;
		 private boolean IsNeedStart = false;
		 private Bitmap imgback = null;
		 private TranslateAnimation anim = null;
		 public String bindImageBox="";
		 public McvImageBox bindImageObj=null;
		 public String bindImageAni="";
		 public McvImageBox bindImageAniObj=null;
		 private MyTextView textView=null;
		 public TextAni.AniMode animode0 = TextAni.AniMode.aniTxtNull;
		 private int isInRefresh = 0;
		 public String changetxt = null;
		 public int changetxtmode = 0;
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
							face=Mcv.this.LoadFont(this.fontname,fileName);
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
		}

}
