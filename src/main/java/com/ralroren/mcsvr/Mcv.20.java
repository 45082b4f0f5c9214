package com.ralroren.mcsvr;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mcv {

	public enum TPlayTimeMode { pmNormal, pmTimeLen, pmGlobal, pmPopup }

	public enum TPopState { ppClosed, ppOpened, ppNeedOpen, ppNeedClose }
	
	public enum BorderAniType { baNull, baCW, baCCW,  baZhenDang , baShanShuo}
	
	public enum TPopAniType { popNull, popShow, popHide, popFadeIn, popFadeOut, popTimeOut, popFadeInOut }

	public enum TGroupType { gpDefault, gpSync, gpWord, gpSame,gpGrid }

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

		public McvTextBox getTextBox(int pos) {
			McvTextBox txtbox = null;
			if ((pos >= 0) && (pos < objlist.size())) {
				txtbox = (McvTextBox) (objlist.get(pos));
			}
			return txtbox;
		}
	}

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

	public static class TDgnInfo {
		public String liangdu = ""; // 亮度
		public String shidu = "";  // 湿度
		public String wendu = "";  // 温度
		public String zaosheng = ""; // 噪声噪声dB
	}

	public static class TMessageBox{
		public int state = 0;
		public long beginTick = 0;
		public int timeout = 5000;
		
		public int width = 400;
		public int height = 200;
		public String title = "";
		public int fontsize = 20;
		public int fontcolor = Color.WHITE;
		public String title2 = null;
		public int fontsize2 = 16;
		public int fontcolor2 = Color.WHITE;
		public int backcolor = Color.rgb(220, 128, 0);
		public String backimg = null;
		public Bitmap backbmp = null;
	}

	protected static MainHandler mainHandler = null;
	public static IMcSvrActivity mcsvr;
	public static boolean IsScreenVisible = true;
	public String Name = null;
	public boolean m_IsPause = false;
	public IMcnetMgr m_mcnetMgr = null;
	public boolean m_IsError = false;
	private McvObj m_selectObj = null;

	public class McvPage {
		public String Name = null;

		public float playtime = 600.0f;
		public List<McvObj> objlist = new ArrayList<McvObj>();
		
		public String editmode = "";
		
		public List<McvGroup> grouplist = new ArrayList<McvGroup>();
		public List<McvObj> m_selobjlist = new ArrayList<McvObj>();
		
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

	public static class FontInfo{
		public String fontname = null;  // name 
		public String fontfile = null;  // file
		public Typeface font = null;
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
			
			isStop = false;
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
		 * Sets the stop flag and waits 50 ms. It does not join, and does nothing unless the thread
		 * is running and not already stopping.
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

		}

	}
}
