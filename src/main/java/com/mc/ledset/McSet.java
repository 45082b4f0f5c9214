/*
 * Drives LED controller boxes over UDP. The constructor opens the driver plug-in manager and a
 * listening socket, and selectLED sets the box IP and type that later sends go to. Short commands
 * go out as plain text. Binary parameter blocks are cut into 256-byte pages, wrapped in a header
 * chosen by box type, and written as comma-separated decimal "HardPam" text. onRecv reports boxes
 * answering "ARM-Status" to the listener and sets the reply flag that sendUDP polls while it
 * waits.
 */
package com.mc.ledset;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.valtaza.txcdriver.TxcDriverManager;
import com.valtaza.txcdriver.TxcProject;
import com.valtaza.txcdriver.TxcCommands;

import java.util.Date;

public class McSet implements UDPHelper.IUDPRecvFunc
{

	public interface McSetListener {
		void  addLed(String ip,String txcType);
	}
	static final int MSG_HelloStop    = 10002;
	public static final String DBNAME = "ledmod.db3";
	public static final String DBDATE = "2019-03-13";
	public static final String DBXML  = "mcledmod.xml";
	public static final String m_downloadUrl =  "http://downloads.example/files/";
	
	Handler handler = null;
	Context context = null;
	
	UDPHelper udp = null;
	/**
	 * Volatile because onRecv sets it on the receive side while the sending thread polls it in
	 * sendUDP.
	 */
	private volatile boolean    m_isReplyUDP = false;
	public TUserLedSet          m_set        = new TUserLedSet();
	private McSetListener       m_McSetListener = null;
	/**
	 * Static so getBoxType, isV1 and isV4 work without an instance; m_this is the most recently
	 * constructed instance, and get() returns null before any exists.
	 */
	static String               m_boxIP  = "";
	static String               m_txctype = "";
	public static McSet         m_this;
	private boolean             m_IsInitOk = false;
	public static boolean 		m_isInitPort = false;
	///////////////////////////////////////////////////////////////////////
	public    McSet(Context context,Handler handler)
	{
		this.context = context;
		this.handler = handler;
		m_this = this;
		m_IsInitOk = true;
		initTxcPlugIn(); // 初一初始化TXC sdk插件程序
		
		udp = new UDPHelper(this);
		// A failed Listen only makes IsInitOk report false; the object is still usable for sends.
		if (udp.Listen(TxcCommands.UDP_PC) == false)
		{
			m_IsInitOk =  false;
		}

	}
	public    boolean IsInitOk(){return m_IsInitOk;}
	public    static McSet get(){return m_this;}
	public    void setMcSetListener(McSetListener listener){m_McSetListener = listener;}
	///////////////////////////////////////////////////////////////////////
	public    void selectLED(String boxip,String txctype)
	{
		m_boxIP  = boxip;
		m_txctype= txctype;
	}
	public    void  onDestroy()
	{
		// HardEnd goes out before the socket stops, with a 50 ms pause between the send and Stop.
		sendUDP("HardEnd");
		sleep(50);
		if(udp != null){
			udp.Stop();
			udp=null;
		}
	}
	public static TUserLedSet getSetting()                      {return m_this.m_set;}
	///////////////////////////////////////////////////////////////////////


	public    void  sendUDP(String mess)
	{
		sendUDP(mess.getBytes(),mess.getBytes().length,0);
	}
	public    void  sendUDP(byte[] buf,int len)
	{
		sendUDP(buf,len,0);
	}
	public    void  sendUDP(byte[] buf,int len,int waittime)
	{
		sendUDP(m_boxIP,TxcCommands.UDP_PORT,buf,len,waittime);
	}
	public    void sendUDP(String ip,int port,byte[] sendbuf,int sendlen,int waittime)
	{
		// Cleared before sending, so a reply to an earlier packet does not end this wait.
		m_isReplyUDP = false;
		// An empty IP means no box has been selected; nothing is sent and there is no wait.
		if(udp == null || ip.length() == 0) return;
		udp.send(ip,port,sendbuf,sendlen);

		// Polls every 20 ms until waittime ms pass or a reply arrives, with at most 1000 rounds;
		// for example, waittime 400 gives about 20 polls. A reply adds a 100 ms pause before
		// returning.
		if (waittime > 0)
		{
			long curtime = (new Date()).getTime();
			for (int i = 0; i < 1000; i++)
			{
				if ((new Date()).getTime() - curtime > waittime) {return;}
				if (m_isReplyUDP)
				{
					
					try {Thread.currentThread();
						Thread.sleep(100);
					} catch (InterruptedException e) {e.printStackTrace();}
					return;
				}
				try {Thread.currentThread();
					Thread.sleep(20);
				} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
	}
	public    boolean   isReplyUDP(){return m_isReplyUDP;}


	public static String getBoxType(){return m_txctype;}
	/**
	 * Exact string matches; any other type string gives false for both isV4 and isV1.
	 */
	public static boolean isV4(){     return m_txctype.equals("LM100_V4");}
	public static boolean isV1(){     return m_txctype.equals("LM100_V1");}


	void  sleep(int t)
	{
		try {Thread.currentThread();
			Thread.sleep(t);
		} catch (InterruptedException e) {e.printStackTrace();}
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	//------------------------------------------------------------------
	void delaymsg(final int dt,final int msg){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.currentThread();
					Thread.sleep(dt);
				} catch (InterruptedException e) {e.printStackTrace();}
				handler.sendEmptyMessage(msg);
			}
		}).start();
	}
	/**
	 * Does nothing until a box is selected. Paints the screen red, posts HardEnd after 3 s through
	 * the handler, and sends MSG_HelloStop after 3.5 s from a separate thread.
	 */
	void doHello(){
		if(m_boxIP.length()==0) return;
		sendUDP("CheckSize");
		
		sendUDP("HardStart");
		sleep(150);
		sendUDP("Paint,Red");
		delaymsg(3500,MSG_HelloStop);
		
		CommonUtils.ShowMsgBox(context, "你应该看到此屏变色");
		if(handler != null){
			Runnable runable = new Runnable(){
				@Override
				public void run() {
					sendUDP("HardEnd");
				}
			};
			handler.postDelayed(runable,3000);
		}
	}
	void doTestPic1(){
		
		
		sendUDP("HardStart");
		sleep(150);
		sendUDP("Test,1");
	}
	void doTestPic2(){
		TUserLedSet set = SearchActivity.getSetting();
		// For example, 4 columns and 2 rows give "Test,2,4,2,256".
		String cmd=String.format("Test,2,%d,%d,%d",set.unit_col,set.unit_row,0x100);
		sendUDP(cmd);
	}
	void doTestPic3(){
		
		sendUDP("Test,3");
	}
	void doTestEnd(){
		sendUDP("HardEnd");
	}
	void sendRecvParam(){
		System.out.println("-----Recv Param-------");
		
		TUserLedSet set   = SearchActivity.getSetting();
		// The rgb value replaces index 8 only when it is non-zero; index 30 is always set to 1
		// before sending.
		if(set.rgb != 0) set.recvParam.set(8,set.rgb);
		set.recvParam.set(30,(byte)1);
        CommonUtils.printbuf(set.recvParam.X, 0,set.recvParam.X.length);
		
		sendHubData(set.recvParam.X,0,set.recvParam.X.length,1,0,0);
	}
	void sendGrayTable(){
		System.out.println("-----GT------");
		TUserLedSet set   = SearchActivity.getSetting();
		byte[] buf=new byte[2048];
		int len  = TxcProject.getTxcProject().genGrayTable(buf,set.recvParam,set.driver);
		// A length of 0 means the gray table could not be computed, so nothing is sent.
		if(len==0) {showSendMess("灰度计算有异常");return;}
		sendHubData(buf,0,len,1,0,1);
	}
	void sendPointData(){
		System.out.println("-----PT-------");
		TUserLedSet set   = SearchActivity.getSetting();
		// Skips a first block whose 2-byte length sits at offset 5, then reads the point-data
		// length that follows it. For example, a first length of 10 gives offset 17, and the data
		// starts at 19.
		int offset=5;
		offset += CommonUtils.buf2short(set.hubdata,offset)+2;
		int size=CommonUtils.buf2short(set.hubdata,offset);
		sendHubData(set.hubdata,offset+2,size,1,0,0x30);
	}
	void sendHubPos(){
		System.out.println("-----Pos-------");
		TUserLedSet set   = SearchActivity.getSetting();
		byte[]      buf   = set.hubset[0].getOrderData();
		if(buf==null) {showSendMess("Order data error !");return;}
		
		sendHubData(buf,0,buf.length,1,0,0x20);
	}
	/**
	 * V1 and V4 use format 1 and V2 uses format 2; any other type gives 0, which makes every hub
	 * sender return without sending.
	 */
	int getUDPFormat(){
		int bFormat=0;
		if(McSet.getBoxType().equals("LM100_V1")) bFormat=1;
		if(McSet.getBoxType().equals("LM100_V2")) bFormat=2;
		if(McSet.getBoxType().equals("LM100_V4")) bFormat=1;
		return bFormat;
	}
	/**
	 * Each page is header plus cmd byte, then a 20-byte sub-block at headlen, then up to 256 data
	 * bytes at headlen+20. For format 1 this is 16+1+20+256 = 293 bytes; for format 2 it is
	 * 18+1+20+256 = 295.
	 */
	void sendHubData(byte[] indata,int pos,int size,int cmd,int packnum,int cores){
		int bFormat=getUDPFormat();
		if(bFormat ==0) return;
		byte[] head1={(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x81,(byte)0x81,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,(byte)0x33,(byte)0x33,(byte)0x50,(byte)0x1F,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00};
		byte[] head2={0x54,0x58,0x4C,0x45,0x44,0x43,0x4F,0x4E,0x54,0x52,0x4F,0x4C,0x4C,0x45,0x52,(byte)0xBB};
		byte[] sub3={(byte)0xAA,(byte)0x00,(byte)0xFF,0x00,0x11,0x11,0x11,0x11,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

		int len=0,headlen=0,datapos=0,sublen=0;
		byte[] buf=new byte[300];
		if(bFormat==1) {
			CommonUtils.memcpy(buf,len,head2,0,head2.length);
			len += head2.length+1;
			buf[len-1]=(byte)cmd;
			headlen=len;datapos=len+20;
			len=293;
		}
		else{
			CommonUtils.memcpy(buf, len, head1, 0, head1.length);
			len += head1.length+1;
			buf[len-1]=(byte)cmd;
			headlen=len;datapos=len+20;
			len=295;
		}
		int page=0;
		while (size > 0) {
			sublen = size>256 ? 256 : size;
			// Every page repeats packnum in sub-block bytes 8-11 and cores in bytes 12-15.
			sub3[8]=(byte)packnum;sub3[9]=sub3[8];sub3[10]=sub3[8];sub3[11]=sub3[8];
			sub3[12]=(byte)cores;sub3[13]=sub3[12];sub3[14]=sub3[12];sub3[15]=sub3[12];
			CommonUtils.memcpy(buf, headlen, sub3, 0, sub3.length);
			CommonUtils.memcpy(buf, datapos, indata, pos, sublen);
			// Zero-pads a short final page so bytes from the previous page do not remain in it.
			if (sublen < 256) {
				for (int i = datapos + sublen; i < len; i++) buf[i] = (byte) 0;
			}

			size -= sublen;
			pos += sublen;
			String udpdata = toUDPString(buf, len, bFormat);
			System.out.println(udpdata);
			int waittime=400;
			// The first page waits up to 500 ms for a reply; later pages wait up to 400 ms.
			if(page==0) waittime=500;
			page++;
			sendUDP(udpdata.getBytes(),udpdata.getBytes().length,waittime);
			// cores advances once per page and carries into packnum; for example, cores 255
			// becomes 0 and packnum rises by 1.
			if(++cores == 256){cores = 0; packnum++;}
		}
	}
	/**
	 * Format 2 prefixes "HardPam,UDP,<len>,", and other formats prefix "HardPam<len>,". Each byte
	 * is written as unsigned decimal followed by a comma, so bytes {1, 0xFF} with len 2 in format
	 * 1 give "HardPam2,1,255,".
	 */
	String toUDPString(byte[] buf,int len,int bFormat){
		String mess="";
		if (bFormat == 2) mess += "HardPam,UDP," + len+",";
		else
			mess += "HardPam" + len+",";
		for (int i = 0; i < len; i++) {
			mess += (long)(buf[i]&0xff) + ",";
		}
		return mess;
	}
	/**
	 * Runs doSendSet on its own thread, because each page can block in sendUDP for up to 500 ms.
	 */
	public void doSendSetSync(final Context ctx){
		new Thread(new Runnable(){
			@Override
			public void run() {
				doSendSet(ctx);
			}}).start();
	}
	/**
	 * Context for showSendMess dialogs; until the first doSendSet sets it, messages are only
	 * printed.
	 */
	private Context m_sendset_ctx = null;
	boolean doSendSet(Context ctx){
		sendUDP("CheckSize");
		m_sendset_ctx = ctx;
		int bFormat=getUDPFormat();
		// An unrecognised type is only logged; computation goes on, but sendHubData then sends
		// nothing.
		if(bFormat==0){
			String mess="大屏播放盒的型号不能识别:"+McSet.getBoxType();
			System.out.println(mess);
		}
		TUserLedSet set =  SearchActivity.getSetting();
		set.writeParam();
		// The driver is reloaded only for a positive chiptype with a manager present; otherwise
		// the previous set.driver is kept.
		if(set.chiptype>0){
			if(TxcDriverManager.getTxcDriverManager()!=null)
				set.driver=TxcDriverManager.getTxcDriverManager().loadDriver(set.chiptype);
		}
		TUserLedSet.THubSet hubset = set.hubset[0];

		int cw     = set.getCardWidth (0);
		int ch     = set.getCardHeight(0);
		CommonUtils.printbuf(set.recvParam.X);
		// If AutoPer fails, the method returns false before any hub data is sent.
		if(!(TxcProject.getTxcProject().AutoPer(set.recvParam, cw, ch, set.driver, hubset.vpwm))){
			showSendMess("参数表计算有异常");
			return false;
		}

		// Sends receive parameters, then gray table, then point data, then hub positions.
		sendRecvParam();
		sendGrayTable();
		sendPointData();
		sendHubPos();
		return true;
	}
	void showSendMess(final String mess){
		System.out.println(mess);
		if(handler == null || m_sendset_ctx == null) return;
		// Posted to the handler so the dialog is shown on the handler's thread, not the sending
		// thread.
		handler.post(new Runnable(){
			@Override
			public void run() {
				CommonUtils.ShowMsgBox(m_sendset_ctx, mess);
			}
		});
	}
	void SendLedSize(int w,int h,int type){
		// For example, 128, 64 and 1 give "cmd=6003;ledwidth=128;ledheight=64;cardtype=1;", sent
		// to port 6900 with a wait of up to 200 ms.
		String mess = "cmd="+6003+";";
		mess += String.format("ledwidth=%d;",w);
		mess += String.format("ledheight=%d;",h);
		mess += String.format("cardtype=%d;",type);
		String sendip = m_boxIP;
		sendUDP(sendip,6900,mess.getBytes(),mess.getBytes().length,200);
	}
	///////////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	public void onRecv(UDPHelper helper, String ip, int port, byte[] data,int counts)
	{
		int c = counts;
		// Ignores null data and counts that are zero, negative or larger than the buffer.
		if(data == null || c <= 0 || c > data.length) return;
		// drop a trailing zero byte
		if(data[c-1]==0) c=counts-1;
		String  str=new String(data,0,c);
        System.out.println("recv UDP: " + str);
        if (str.startsWith("ARM-Status")) {
                   int ver = str.charAt(str.length() - 1);
      			   // The type is the text after the 10-character prefix and one separator;
      			   // "ARM-Status,LM100_V4" gives "LM100_V4".
      			   String txcType = str.length() > 11 ? str.substring(11) : "";
                   System.out.println("find box: " + ip);
                   if(m_McSetListener != null)
               	         m_McSetListener.addLed(ip, txcType);
        }
        // Any reply starting with HardPam counts as an acknowledgement. Other than the exact
        // "HardPamG", it is also parsed as send parameters when 0xAA was requested within the last
        // 4 s; the pending command is cleared either way.
        if(str.equals("HardPamG"))    {m_isReplyUDP = true;  }
        else if(str.startsWith("HardPam")){
           m_isReplyUDP = true;
           if(isWaitCommand(0xAA, 4000)){
        	   onRecvFsData(str);
          }
          waitCommand=0;
       }
	}
	


	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	void doSearchLed(){
		// Broadcast discovery; each box that answers reaches onRecv and then the listener's
		// addLed.
		udp.broad(TxcCommands.UDP_PORT,"ARM-Status");
	}
	public     void  searchIP(String localip)
	{
		udp.send(localip,TxcCommands.UDP_PORT,"ARM-Status");
	}
	/////////////////////////////////////////////////////////////////////////
	boolean initTxcPlugIn(){
		// Plug-in directory under external storage; the result only says whether a manager was
		// created, and the constructor ignores it.
		String path = Environment.getExternalStorageDirectory().toString()+"/mcdata/txcdriver";
		TxcDriverManager m = TxcDriverManager.getTxcDriverManager(context, path);
		return (m != null);
	}
	/////////////////////////////////////////////////////////////////////////
	
	public int                  waitCommand     = 0;
	public long                 waitCommandTick = 0;
	
	/**
	 * One packet holding only the header and cmd byte, zero-filled up to 293 or 295 bytes.
	 */
	void sendHubCmd(int cmd){
		int bFormat=getUDPFormat();
		if(bFormat ==0) return;
		byte[] head1={(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x81,(byte)0x81,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,(byte)0x33,(byte)0x33,(byte)0x50,(byte)0x1F,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00};
		byte[] head2={0x54,0x58,0x4C,0x45,0x44,0x43,0x4F,0x4E,0x54,0x52,0x4F,0x4C,0x4C,0x45,0x52,(byte)0xBB};

		int len=0;
		byte[] buf=new byte[300];
		if(bFormat==1) {
			CommonUtils.memcpy(buf,len,head2,0,head2.length);
			len += head2.length+1;
			buf[len-1]=(byte)cmd;
			len=293;
		}
		else{
			CommonUtils.memcpy(buf, len, head1, 0, head1.length);
			len += head1.length+1;
			buf[len-1]=(byte)cmd;
			len=295;
		}
		String udpdata = toUDPString(buf, len, bFormat);
		System.out.println(udpdata);
		int waittime=400;
		sendUDP(udpdata.getBytes(),udpdata.getBytes().length,waittime);
	}
	/**
	 * Pages like sendHubData but without the 20-byte sub-block; data starts right after the cmd
	 * byte, and the rest of the 293 or 295 bytes is zero-padded.
	 */
	void sendFsData(byte[] indata,int FPos,int size,int cmd){
		int bFormat=getUDPFormat();
		if(bFormat ==0) return;
		byte[] head1={(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x81,(byte)0x81,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,(byte)0x33,(byte)0x33,(byte)0x50,(byte)0x1F,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00};
		byte[] head2={0x54,0x58,0x4C,0x45,0x44,0x43,0x4F,0x4E,0x54,0x52,0x4F,0x4C,0x4C,0x45,0x52,(byte)0xBB};

		int len=0,headlen=0,sublen=0;
		byte[] buf=new byte[300];
		if(bFormat==1) {
			CommonUtils.memcpy(buf,len,head2,0,head2.length);
			len += head2.length+1;
			buf[len-1]=(byte)cmd;
			headlen=len;
			len=293;
		}
		else{
			CommonUtils.memcpy(buf, len, head1, 0, head1.length);
			len += head1.length+1;
			buf[len-1]=(byte)cmd;
			headlen=len;
			len=295;
		}
		int page=0;
		while (size > 0) {
			sublen = size>256 ? 256 : size;
			CommonUtils.memcpy(buf, headlen, indata, FPos, sublen);
			if (sublen < 256) {
				for (int i = headlen + sublen; i < len; i++) buf[i] = (byte) 0;
			}

			size -= sublen;FPos += sublen;
			String udpdata = toUDPString(buf, len, bFormat);
			System.out.println(udpdata);
			int waittime=400;
			if(page==0) waittime=500;
			page++;
			sendUDP(udpdata.getBytes(),udpdata.getBytes().length,waittime);
		}
	}
	void sendGetSendParam(){
		// The wait is set before sending so an early reply is still matched.
		setWaitCommand(0xAA);
		sendHubCmd(0xAA);
	}
	void sendSetSendParam(){
		sendFsData(m_set.sendParam.X,0,48,0xBB);
	}
	void setWaitCommand(int cmd){waitCommand=cmd;waitCommandTick=(new Date()).getTime();}
	/**
	 * True only while cmd matches the pending command and fewer than itime ms have passed since
	 * setWaitCommand.
	 */
	boolean isWaitCommand(int cmd,int itime){
		if(waitCommand != cmd) return false;
		if((new Date()).getTime() - waitCommandTick < itime) return true;
		return false;
	}
	/**
	 * Parses only the "HardPam<len>,b1,...,blen" layout. split drops a trailing empty field, so
	 * "HardPam3,1,2,255," gives {1,2,-1}. The "HardPam,UDP," form has nothing before the first
	 * comma, fails to parse and returns null.
	 */
	byte[] getDataFromUDPString(String str) {
		if (!str.startsWith("HardPam")) return null;
		int dpos   = str.indexOf(',');
		if(dpos < 7) return null;
		try {
			int len    = Integer.parseInt(str.substring(7, dpos));
			if (len < 0) return null;

			String[] a = str.split(",");
			if (a.length != len + 1) return null;
			int i;
			byte c[] = new byte[len];
			for (i = 0; i < len; i++) {
				c[i] = (byte) Integer.parseInt(a[i + 1]);
			}
			return c;
		} catch (NumberFormatException e) {
			return null;
		}
	}
	void onRecvFsData(String str) {
		byte[] d = getDataFromUDPString(str);
		// Needs at least 128 bytes; bytes 80-127 become the 48-byte send parameters, which are
		// then marked valid.
		if(d == null || d.length < 128) return;
		for(int i=0;i<48;i++)
			m_set.sendParam.X[i] = d[i+80];
		m_set.sendParam.isok = true;
	}
}
