/*
 * Keeps one TCP session with a display controller, sends it commands and files, and turns its
 * replies into stored state and callbacks. connect() starts a ConnectThread, which opens the
 * socket through doconnect and then starts three threads and sends the first two queries. The
 * three threads are a receive thread that splits the stream into length-prefixed packets and
 * routes them through OnRecv, a send thread that drains a packet queue, and a hello thread that
 * sends a keep-alive every five seconds. Most senders are synchronized because they all build
 * packets in the shared m_sbuf before dosend copies the bytes into the queue. Uploads advance one
 * chunk per acknowledgement, and downloads are written under Global.mcpath.
 */
package com.ralroren.mcmlib;

import android.os.StatFs;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

public class ClientThread {
	
	/**
	 * Static, so every connection shares the same icon cache, filled by onRecvLedSmData.
	 */
	public static IconPool g_iconpool=new IconPool();
	/**
	 * Updated after every packet header is read, so it holds the time of the last data seen from
	 * the peer.
	 */
	private long m_dwLastRecvTick;
	
	public TLedInfo ledinfo=new TLedInfo();
	
	
	
	/**
	 * Device description filled by OnRecvSmTestLed. The tag field is a bit set read by IsPwdOk,
	 * IsRgbMode, HasHdmiIn, IsLxMode, isOneBoard and getAutoSize.
	 */
	public class TLedInfo{
		int ver=0;
		int width=0;
		int height=0;
		String szName="";
		String szMcv="";
		int vertag=0;
		int tag=0;
		char[] mcid=new char[12];
		int diskspace=0;
		String szMcvName="";
		String model="";
	}
	
	/**
	 * Last card layout and USB-play settings reported by the peer, stored by their receive
	 * handlers; both stay null until a reply arrives or initTestMode fills cardset.
	 */
	public pt.TCardSet cardset=null;
	public pt.TSM_GetPlayUSB playusb=null;
	
	/**
	 * With the password bit clear, no login is needed. Otherwise the result depends on an earlier
	 * successful OnRecvSmLedPwd.
	 */
	public boolean IsPwdOk(){
		//bit 0: password enabled
		if( (ledinfo.tag&1)==0) return true;
		return m_IsPwdOk;
	}
	public boolean IsRgbMode(){
		int tag=ledinfo.tag;
		if( (tag&0x10)!=0){
			return true;
		}
		return false;
	}
	public boolean HasHdmiIn(){
		if( (ledinfo.tag&0x40)!=0){
			return true;
		}
		return false;
	}
	/**
	 * Bit 16 (0x10000), which sendLxMode also sets or clears locally.
	 */
	public boolean IsLxMode(){
		if( (ledinfo.tag&0x10000)!=0){
			return true;
		}
		return false;
	}
	

	/**
	 * Written by the ConnectThread and read by the receive, send and hello threads; Close sets all
	 * three to null.
	 */
	Socket socket=null;
	DataInputStream in = null;
	DataOutputStream out = null;
	private InetSocketAddress isa = null;
	RecvThread recvThread=null;
	HelloThread helloThread=null;
	SendThread sendThread=null;
	/**
	 * Set to true when the receive loop ends, so that IsConnected reports false even before the
	 * socket is fully closed.
	 */
	boolean isThreadEnd=false;
	
	IMainCallBack main=null;
	
	int m_port;
	/**
	 * Scratch buffer shared by the synchronized senders. Its 81920-byte size matches the largest
	 * packet length the receive loop accepts.
	 */
	private byte[] m_sbuf=new byte[81920];
	private boolean m_IsPwdOk=false;
	
	
	
	
	/**
	 * Nothing connects until connect() is called; the callback receives every status message and
	 * event.
	 */
	public ClientThread(IMainCallBack callback){
		main=callback;
	}

	
	ConnectThread connectThread =null;
	String m_svrIP="";
	String m_localIP="";
	String m_WifiAP="";
	/**
	 * Read by IsConnected only; while true, the connection is reported as down.
	 */
	public boolean IsNeedReconnect=false;
	public String m_name="";
	
	
	
	/**
	 * Test mode short-circuits to true, so the UI can run against the fake state from initTestMode
	 * with no socket.
	 */
	public boolean IsConnected(){
		if(m_IsTestMode) return true;	
		if(IsNeedReconnect) return false;
		if(isThreadEnd) return false;
		if(socket==null) return false;
		if(socket.isConnected() ==false) return false;
		if(socket.isClosed() ==true) return false;
		return true;
	} 
	/**
	 * An open session is closed first, and the 200 ms pause gives its threads time to notice their
	 * stop flags. The connect itself runs on a new thread, so this returns at once and the result
	 * arrives as MSG_ConnectOk or MSG_ConnectFail.
	 */
	public void connect(String ip, int port){
		if(socket!=null && in!=null){
			Close();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_svrIP=ip;
		m_port=port;
		connectThread=new ConnectThread();
		connectThread.start();
		
	} 
	
	public String getIP(){
		return m_svrIP;
	} 
	public String getAP(){
		return m_WifiAP;
	}
	public void setAP(String ap){
		m_WifiAP=ap;
	}
	public void setName(String name) {
		m_name=name;
	}
	/**
	 * Falls back to the Wi-Fi access point name and then to the server IP when no explicit name is
	 * set.
	 */
	public String getName() {
		if(m_name==null || m_name.length()==0 ){
			if(m_WifiAP.length()>0) return m_WifiAP;
			return m_svrIP;
		}
		return m_name;
	}
	
	
	/**
	 * Runs on the ConnectThread. A socket that is already connected and open returns true at the
	 * early check, and that path sends no ConnectOk message. The hotspot address gets a 15 s
	 * timeout; every other address gets 6 s.
	 */
	private boolean doconnect(String ip, int port){
		boolean ret = false;
		try {
			
			main.HandlerMsg(Global.ss(R.string.zhengzailianjie)+ip+" "+port);
			
			if(socket==null || !socket.isConnected()){
				if(socket!=null) socket.close();
				socket=new Socket();
				isa = new InetSocketAddress(ip, port);
			}
		
			if(socket.isConnected() && !socket.isClosed()) return true;
			
			// The connect call blocks until it succeeds, times out or fails, and failures land in
			// the catch blocks below.
			socket.connect(isa,  ip.equals(UploadActivity.m_hotspotIP) ? 15000 : 6000);
			
			if (socket.isConnected()) {
				m_localIP=socket.getLocalAddress().getHostAddress();
				System.out.println("connect ok!");

				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				ret = true;
			}
			
		} catch (UnknownHostException e) {
			System.out.println("connect failed!");
			main.ShowMsg(Global.ss(R.string.lianjieshibai));
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			System.out.println("connect timeout ");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("connect failed 2 !");
			e.printStackTrace();
		}
		
		// On failure both conditions are needed, so a socket that is still connected from earlier
		// is reported as OK.
		if(!ret && !IsConnected()){
			main.HandlerMsg(IMainCallBack.MSG_ConnectFail,Global.ss(R.string.ljsbqjcipjwifisz));
		}else{
			main.HandlerMsg(IMainCallBack.MSG_ConnectOk,Global.ss(R.string.lianjiechenggong));
		}
		
		return ret;
	}
	
	/**
	 * Blocks until exactly needlen bytes are read. If the stream ends or a read returns 0 first,
	 * the raw read result (0 or -1) is returned and any bytes already read are dropped, so callers
	 * treat n <= 0 as a broken connection.
	 */
	int RecvByLen(byte[] buf, int off, int needlen) throws IOException {
		int have = 0;
		for (;;) {
			int n = in.read(buf, off + have, needlen - have);
			if (n <= 0)
				return n;
			have += n;
			if (have < needlen)
				continue;

			return have;
		}
	}
	
	/**
	 * Called from the receive thread when the stream breaks. It marks the session ended, closes
	 * any upload file and then tears down the socket.
	 */
	public void onClose(){
		System.out.println("client is closed!");
		isThreadEnd=true;
		clearSendFile();
		Close();
		
	}
	
	/**
	 * The isClosing guard stops re-entry when a receive thread that is closing down calls onClose
	 * while this method is still running. The worker threads are only flagged to stop; the receive
	 * thread leaves its blocking read because the socket is closed here.
	 */
	public void Close(){
		if(isClosing) return;
		if (socket != null) {
			try {
				isClosing=true;
				if(recvThread!=null){
					recvThread.Stop();
					recvThread=null;
				}
				if( sendThread			!=null){
					sendThread.Stop();
					sendThread=null;
				}
				
				if(helloThread!=null){
					helloThread.Stop();
					helloThread=null;
				}
				
				System.out.println(Global.ss(R.string.ledgblj));
				if(in!=null) in.close();
				if(out!=null) out.close();
				socket.close();
				socket=null;
				in=null;
				out=null;
				isClosing=false;
			} catch (IOException e) {
				System.out.println("...close error ");
				e.printStackTrace();
				// On a close error the socket is still closed and every reference is cleared, so a
				// later connect starts fresh.
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				socket=null;
				in=null;
				out=null;
				isClosing=false;
			}			
		}

		
	}
	
	
	private boolean isClosing=false;
	
	
	/**
	 * b holds a whole packet body after the length field. The first 4 bytes are the command id, so
	 * each handler gets off=4, and len is counted from the start of b. Unknown ids are ignored.
	 */
	public void OnRecv(byte[] b, int len) {		
		int cmd=pt.buf2int(b);
		switch(cmd){
		case 300:
			OnRecvHello(b,4,len);
			break;
		case 301:
			OnRecvSmBeginFile(b,4,len);
			break;
		case 302:
			OnRecvSmFileData(b,4,len);
			break;
		case 310:
			OnRecvSmGetMcvList(b,4,len);
			break;
		case 312:
			OnRecvSmCurMcv(b,4,len);
			break;
		case 315:
			OnRecvSmTestLed(b,4,len);
			break;
		case 316:
			OnRecvSmSetLedName(b,4,len);
			break;
		case 319:
			OnRecvSmSvrMsg(b,4,len);
			break;
		case 322:
			OnRecvSmGetLedConfig(b,4,len);
			break;
		case 323:
			OnRecvSmCardSet(b,4,len);
			break;
		case 324:
			OnRecvSmGetCardSet(b,4,len);
			break;
		case 342:
			OnRecvSmMcvBright(b,4,len);
			break;
		case 349:
			OnRecvSmMcvVolume(b,4,len);
			break;
		case 357:
			OnRecvSmLedPwd(b,4,len);
			break;
		case 359:
			OnRecvSmGetPlayUSB(b,4,len);
			break;
		case 363:
			OnRecvBeginFile2(b,4,len);
			break;
		case 364:
			OnRecvFileData2(b,4,len);
			break;
		case 365:
			OnRecvDownloadEnd(b,4,len);
			break;
		case 367:
			OnRecvSmData(b,4,len);
			break;
		case 381:
			OnRecvSmSameMode(b,4,len);
			break;
		case 451:
			OnRecvSmGetBindSet(b,4,len);
			break;
		case 454:
			OnRecvSmGetRotSet(b,4,len);
			break;
		default:
			break;
		}
		
		// Set after the handler has run, so a caller polling IsRecvSmMsg already sees the state
		// that the handler stored.
		if(cmd==m_waitSmMsg) m_IsRecvSmMsg=true;
	}
	
	
	/**
	 * The peer's hello is answered at once with a reply of the same id, version 100 and scale 1.0.
	 * It is written straight to the stream from the receive thread instead of going through the
	 * send queue.
	 */
	public synchronized void OnRecvHello(byte[] b, int off, int len){
		pt.TSM_Hello msg = new pt.TSM_Hello();
		msg.head.cmd= 300;
		msg.head.len = msg.length();
		msg.ver=100;
		
		msg.scale=1.0f;
		msg.CopyToBuf_C(m_sbuf, 0, "");
		
		try {
			out.write( m_sbuf,0,msg.head.len);
		} catch (Exception e) {
			System.out.println("send fail");
		}
		
	}
	
	public String m_mcvlist=null;
	
	/**
	 * The first field marks the block's place in a list that may span several packets. Values 0
	 * and 3 start a new list, and any other value appends. Values 0, 2 and 3 hand the list to the
	 * callback. For example, 3 alone delivers one block, and a sequence 1,1,2 delivers the joined
	 * text after the third block. The text starts 12 bytes in, and up to 4100 characters are read.
	 */
	public void OnRecvSmGetMcvList(byte[] b, int off, int len){
		
		int totalcount, blocksize, blockno;
		int hsize=0;
		totalcount=pt.buf2int(b,0+off);
		hsize+=4;
		blocksize=pt.buf2int(b,4+off);
		hsize+=4;
		blockno=pt.buf2int(b,8+off);
		hsize+=4;
		String mcvlist=pt.ubuf2string(b, off+hsize, 4100);
		if( totalcount==0 || totalcount==3){
			m_mcvlist=mcvlist;
		}else{
			m_mcvlist=m_mcvlist+mcvlist;
		}
		if( totalcount==2 || totalcount==3 || totalcount==0){
			main.HandlerMsg(310,m_mcvlist);
		}
		
	}

	public void OnRecvSmCurMcv(byte[] b, int off, int len){
		String szmcv=pt.ubuf2string(b, off, 200);
		String szMcvName="";
		// The name field after the 200 two-byte characters is optional and is read only when the
		// packet is long enough to hold it.
		if(off+2*200<len) szMcvName=pt.ubuf2string(b, off+2*200, 40);
		
		ledinfo.szMcv=szmcv;
		ledinfo.szMcvName=szMcvName;
		main.HandlerMsg(312);
		
	}
	
	/**
	 * The range is copied before it is queued, so m_sbuf can be refilled as soon as this returns.
	 * It returns false when disconnected, when the send thread is not running, or when len is 0.
	 * In test mode it returns true and nothing is sent.
	 */
	boolean dosend(byte[] b, int off, int len){
		if(m_IsTestMode) return true;
		if(!IsConnected()) return false;
		
		if(sendThread !=null && len>0){
			sendThread.sendPacket( Arrays.copyOfRange(b,off,len+off));
			return true;
		}
		return false;
	}
	
	synchronized void SendWifiSet(String wifissid, String wifipwd, String wificode){
		pt.TCM_SetWifi wifiset =new pt.TCM_SetWifi();
		wifiset.SetBuf(m_sbuf,0,wifissid, wifipwd, wificode);//设置接入点
	
		dosend(m_sbuf,0,wifiset.head.len);
	}
	

	synchronized void SendWifiAP(String ssid, String pwd){
		pt.TCM_SetWifiAP msg =new pt.TCM_SetWifiAP();
		msg.head.cmd=355;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf,0, ssid, pwd);
		
		dosend(m_sbuf,0,msg.head.len);		
	}

	synchronized void SendPlayUSB(int flag, int slot, String dir, String mcv){
		pt.TCM_SetPlayUSB msg =new pt.TCM_SetPlayUSB();
		msg.head.cmd=356;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf,0, flag, slot, dir, mcv);
		
		dosend(m_sbuf,0,msg.head.len);			
	}
	
	synchronized void SendLedSize(int width, int height){
		pt.TCM_SetScreenSize msg = new pt.TCM_SetScreenSize();
		msg.head.cmd=308;
		msg.head.len=msg.length();
		msg.width=width;
		msg.height=height;
		msg.CopyToBuf_C(m_sbuf,0);
		
		dosend(m_sbuf,0,msg.head.len);
		
	}
		
	
	/**
	 * Only the name taken from the path is sent, not the local path.
	 */
	synchronized void SendMcv(String szmcv){
		String szDestMcvName=Mcv.getMcvNameByPath(szmcv);
		pt.TCM_DefaultMcv msg = new pt.TCM_DefaultMcv();
		msg.head.cmd=303;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0, szDestMcvName);
		
		dosend(m_sbuf,0,msg.head.len);
	}
	
	/**
	 * A device query is queued first; if it cannot be queued, the list request is skipped. The
	 * reply arrives as command 310 and goes to OnRecvSmGetMcvList.
	 */
	synchronized void SendGetMcv(){
		if(!this.SendTestLed()) return;

		pt.TCM_GetMcvList msg = new pt.TCM_GetMcvList();
		msg.head.cmd=310;
		msg.head.len=msg.length();
		msg.tag=1;
		msg.CopyToBuf_C(m_sbuf, 0);
			
		dosend(m_sbuf,0,msg.head.len);	
	}
	synchronized void SendDelMcv(String szcv){
		pt.TCM_DelMcv msg = new pt.TCM_DelMcv();
		msg.head.cmd=311;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0, szcv);
		
		dosend(m_sbuf,0,msg.head.len);
	}
	
	synchronized boolean SendTestLed(){
		pt.TCM_TestLed msg = new pt.TCM_TestLed();
		msg.head.cmd=315;
		msg.head.len=msg.length();
		msg.clienttype=2;
		msg.clientver=Global.getVersionCode();

		msg.CopyToBuf_C(m_sbuf, 0);		
		
		return dosend(m_sbuf,0,msg.head.len);
	}	
	
	public int m_ledconfigState=0;
	/**
	 * State 1 means a request is pending. OnRecvSmGetLedConfig moves it to 2, and OnRecvSmSameMode
	 * moves it to 3.
	 */
	synchronized boolean SendGetLedConfig(){
		m_ledconfigState=1;
		sa.ps("d9: sd getledconfig! "+this.m_localIP);
		pt.TCM_GetLedConfig msg = new pt.TCM_GetLedConfig();
		msg.head.cmd=322;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0,0,0,0);	
		return dosend(m_sbuf,0,msg.head.len);
	}

	synchronized boolean SendSetLedName(String name ){
		pt.TCM_SetLedName msg = new pt.TCM_SetLedName();
		msg.head.cmd=316;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0, name);			
		return dosend(m_sbuf,0,msg.head.len);
	}
	
	/**
	 * Generic control packet (id 341), where cmd chooses the action and n1..n4 are its arguments.
	 * The wrappers below use 101 for brightness, 114 for volume, 110 for RGB mode and 127 for Lx
	 * mode.
	 */
	synchronized boolean SendCmd(int cmd, int n1, int n2, int n3, int n4 ){
		pt.TCM_Cmd msg = new pt.TCM_Cmd();
		msg.head.cmd = 341;
		int len=msg.length();
		msg.head.len = len;
		msg.cmd=cmd;
		msg.n1=n1;
		msg.n2=n2;
		msg.n3=n3;
		msg.n4=n4;
		msg.CopyToBuf_C(m_sbuf, 0,"");	
		return dosend(m_sbuf,0,msg.head.len);		
	}
	
	boolean SendSetBright( int bright ){
		return SendCmd(100+1,bright,0,0,0);	
	}
	boolean SendSetVolume( int volume){
		return SendCmd(100+14,volume,0,0,0);	
	}	
	
	/**
	 * The local time is sent as text in the pattern yyyyMMdd.HHmmss, together with the default
	 * time-zone ID, so the peer can read the wall-clock time in its zone.
	 */
	synchronized boolean SendSetTime( Date date ){
		pt.TCM_SetTime msg = new pt.TCM_SetTime();
		msg.head.cmd=326;
		msg.head.len=msg.length();
		msg.tag=0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd.HHmmss");
		String str = fmt.format(date);
	
		//set timezone
		String tz=TimeZone.getDefault().getID();
		
		msg.CopyToBuf_C(m_sbuf, 0, str, tz);	 
		return dosend(m_sbuf,0,msg.head.len);		
	}

	
	/**
	 * Login and password changes share command 357. A login sends tag 0 and type 0, and the reply
	 * is handled by OnRecvSmLedPwd.
	 */
	synchronized void SendLogin(String pwd){
		pt.TCM_LedPwd msg = new pt.TCM_LedPwd();
		msg.head.cmd=357;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0, 0, 0, 0, pwd);
		dosend(m_sbuf,0,msg.head.len);
	}
	synchronized void SendLedPwd(int tag, int pwdtype, String pwd){
		pt.TCM_LedPwd msg = new pt.TCM_LedPwd();
		msg.head.cmd=357;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0, tag, pwdtype, 0, pwd);
		dosend(m_sbuf,0,msg.head.len);
	}
	

	public synchronized boolean Reboot(){
		pt.TCM_AdbCmd msg = new pt.TCM_AdbCmd();
		msg.head.cmd=338;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0,"reboot");
		return dosend(m_sbuf,0,msg.head.len);	
	}
	
	
	/**
	 * Fixed layout: three ints, two 40-character names of 80 bytes each, vertag, tag, 12
	 * single-byte id characters, diskspace, then a 4-byte model string. Each field's offset
	 * depends on the sizes before it, so a change in one size moves all later fields.
	 */
	public void OnRecvSmTestLed(byte[] b,int off,int len){
		ledinfo.ver=pt.buf2int(b,off);		off+=4;
		ledinfo.width=pt.buf2int(b,off);	off+=4;
		ledinfo.height=pt.buf2int(b,off);	off+=4;
		ledinfo.szName=pt.ubuf2string(b,off,40); off+=2*40;
		ledinfo.szMcv=pt.ubuf2string(b,off,40);  off+=2*40;
		ledinfo.vertag=pt.buf2int(b,off);		off+=4;	
		ledinfo.tag=pt.buf2int(b,off);			off+=4;	
		for(int k=0;k<12;k++){
			char ch=(char)b[off+k];
			ledinfo.mcid[k]=ch;
		}
		off+=12;
		ledinfo.diskspace=pt.buf2int(b,off);		off+=4;
		ledinfo.model=pt.cbuf2string(b,off,4);
		
		main.HandlerMsg(315);
		
	}
	
	/**
	 * Upload state. m_fin is open only while chunks remain, m_sendlen counts bytes already packed,
	 * and m_fno numbers the chunks starting at 1, with the header using 0.
	 */
	private FileInputStream m_fin=null;
	private String m_sendFile="";
	private long m_sendlen=0;
	private long m_sendFileLen=0;
	private int m_fno=0;
	

	/**
	 * Resets the progress fields only when a stream is open. After an upload that closed its
	 * stream early, m_sendFile and m_sendlen stay in place for getSendFile and getSendLen.
	 */
	public void clearSendFile(){
		if(m_fin!=null){
			try {
				m_fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_fin=null;
			this.m_sendlen=0;
			this.m_sendFile="";
		}
	}
	
	
	/**
	 * Starts an ack-driven upload: only the header packet is sent here, and each reply leads to
	 * the next chunk. A file under 60000 bytes goes whole inside the header and its stream is
	 * closed right away. A larger file sends a header with no data and leaves m_fin open for
	 * SendFileData. Files over 1073741824 bytes are refused with error 13.
	 */
	public synchronized boolean StartSendFile(String filepath, String destName, String destDir){
		System.out.println("send:"+filepath);
		clearSendFile();
		
		boolean ret = false;
		try{	
			m_sendFile=filepath;
			m_fin = new FileInputStream(filepath) ;
			if(m_fin==null) return false;
			this.m_sendlen=0;
			m_fno=0;
			
			ret=true;
			try {
				// available() is used as the file length, and the 1 GiB check and the chunk count
				// both rely on it.
				m_sendFileLen=m_fin.available();
				if(m_sendFileLen>1024*1024*1024 ){
					main.onFileSendError(13, Global.ss(R.string.wjbddy1g));
					clearSendFile();
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch( FileNotFoundException e)
		{
			e.printStackTrace();
		}
		if(!ret) return false;
		
		//发送第一个包
		int realsize=0;
		if(m_sendFileLen<60000 ) //第一个包直接发送完
			realsize=(int) m_sendFileLen;
		
		//获取文件名
		if(destName==null || destName.length()==0)
			destName=McFileUtils.GetFileName(filepath);	
		
		
		pt.TCM_BeginFile msg=new pt.TCM_BeginFile();
		msg.head.cmd=301;
		msg.head.len=msg.length()+realsize;
		msg.CopyToBuf_C(m_sbuf,0,destDir,destName,(int)m_sendFileLen,m_fno,realsize);
		if(realsize>0){//发送文件
			this.m_sendlen=realsize;
			try {
				m_fin.read(m_sbuf,msg.length(), realsize);
				m_fin.close();
				m_fin=null;
			} catch (IOException e) {
				e.printStackTrace();
				this.clearSendFile();
				main.onFileSendError(11, Global.ss(R.string.duquwenjianchucuo));
				return false;
			}
		}		
		
		// If the packet cannot be queued, the stream is released and error 14 is reported, so no
		// reply is awaited.
		if(!dosend(m_sbuf,0,msg.head.len)){
			this.clearSendFile();
			main.onFileSendError(14, Global.ss(R.string.wangluozhongduan));
			
			return false;
		}
	
		return true;
		
	}
	
	public void onFileSendEnd(){
		clearSendFile();
		main.onFileSendEnd();
	}
	
	/**
	 * Acknowledgement of the header. 0 sends the next chunk, or finishes when the file already fit
	 * in the header. 5 is treated as done with nothing more to send. 1 to 4 are turned into
	 * messages, and any other code is reported with an empty text.
	 */
	public void OnRecvSmBeginFile(byte[] b, int off, int len){
		
		int errno=pt.buf2int(b,off);
		System.out.println("recv sm begin file: "+errno+" "+m_sendFile );
		
		if(errno==0){
			if(this.m_sendlen>=this.m_sendFileLen){
				onFileSendEnd();
			}else{
				SendFileData();
			}
			
		}else if(errno==5){
			onFileSendEnd();
		}else{
			
			String errmess="";
			if(errno==1) errmess=Global.ss(R.string.wuquanxian);
			else if(errno==2) errmess=Global.ss(R.string.mbwjjbcz);
			else if(errno==3) errmess=Global.ss(R.string.wjtddfkjbg);
			else if(errno==4) errmess=Global.ss(R.string.youyichang);
			
			
			main.onFileSendError(errno, errmess);
		}
		
		
		
	}
	
	/**
	 * Each nonzero acknowledgement stops the upload and reports error 12 with the code appended.
	 * Each zero acknowledgement either finishes or sends one more chunk. For example, a
	 * 150000-byte file goes as chunks of 60000, 60000 and 30000, and the fourth acknowledgement
	 * ends it.
	 */
	public void OnRecvSmFileData(byte[] b, int off, int len){
		int ack_no=pt.buf2int(b,off);
		if(ack_no!=0 ){
			main.onFileSendError(12, Global.ss(R.string.dfcxyczzcs)+ack_no+")");
			return;
		}
		
		if(this.m_sendlen>=this.m_sendFileLen){
			onFileSendEnd();
		}else{
			SendFileData();
		}
	}
	
	/**
	 * Sends at most 60000 bytes. The final chunk, where the bytes left are at most 60000, carries
	 * tag 1. A 60000-byte file therefore goes as one chunk with tag 1 after a header that held no
	 * data.
	 */
	private synchronized void SendFileData(){
		if(m_fin==null) return;

		int diff = (int)(m_sendFileLen-m_sendlen);
		
		boolean isSend=false;
		int realsize=0;
		if(diff<=60000){
			realsize=diff;
			isSend=true;
		}else{
			realsize=60000;
			
		}
		if(m_sendFile.indexOf("border.png")>=0)
			System.out.println("send data "+realsize);
		
		pt.TCM_FileData msg=new pt.TCM_FileData();
		msg.head.cmd=302;
		msg.head.len=msg.length()+realsize;
		msg.tag= isSend?1:0;
		m_fno=m_fno+1;
		msg.no=m_fno;
		msg.datalen=realsize;
		msg.CopyToBuf_C(m_sbuf,0);
		
		
		// The counter moves forward before the read. On a read or send failure the stream is
		// cleared anyway, so the count is not reused.
		this.m_sendlen+=realsize;
		boolean sendOk=false;
		try {
			m_fin.read(m_sbuf,msg.length(), realsize);
			sendOk=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!sendOk){//读文件发现异常
			this.clearSendFile();
			main.onFileSendError(11, Global.ss(R.string.duquwenjianchucuo));
			return;
		}
		
		if(!dosend(m_sbuf,0,msg.head.len)){	
			this.clearSendFile();
			
			main.onFileSendError(14, Global.ss(R.string.wangluozhongduan));
			
		}

	}
	
	public long getSendLen(){
		return m_sendlen;
	}
	public String getSendFile(){
		return m_sendFile;
	}
	
	

	
	public pt.TLedConfig  m_LedConfig=null;
	/**
	 * A nonzero acknowledgement leaves the previous config and the state unchanged. The config
	 * data starts 12 bytes after the acknowledgement field.
	 */
	public void OnRecvSmGetLedConfig(byte[] b, int off, int len){
		int ack_no=pt.buf2int(b,off+0);
		if(ack_no!=0 ){
			return;
		}
		
		int dataoff=off+12;
		System.out.println("Recv LedConfig:"+ledinfo.szName);		
		m_LedConfig=new pt.TLedConfig();
		m_LedConfig.LoadFromBuf(b, dataoff,len-dataoff);
        
		main.HandlerMsg(322);
		m_ledconfigState=2;
	}
	
	public void OnRecvSmSetLedName(byte[] b, int off, int len){
		
		pt.buf2int(b,off+0);
	}
	
	

	int m_waitSmMsg=-1;
	boolean m_IsRecvSmMsg=false;
	/**
	 * Pairs with IsRecvSmMsg to wait for one reply: set the command id before sending, then poll
	 * until OnRecv marks it as received.
	 */
	public void setWaitSmMsg(int msg){
		this.m_waitSmMsg=msg;
		m_IsRecvSmMsg=false;
	}
	public boolean IsRecvSmMsg(){
		return m_IsRecvSmMsg;
	}
	
	/**
	 * Tags 0 and 2 with err 0 set the login as accepted. Nothing in this class sets it back to
	 * false, even across reconnects.
	 */
	public void OnRecvSmLedPwd(byte[] b, int off, int len){
		int tag=pt.buf2int(b,off); off+=4;		
		int err=pt.buf2int(b,off); off+=4;	
		if(tag==0 && err==0) m_IsPwdOk=true;
		
		if(tag==2 && err==0){
			m_IsPwdOk=true;
		}
		
		main.onSmLedPwd(tag,err);
	}
	public int curBright=-1;	
	public String svrtime="";
	public String localtime="";
	
	/**
	 * Four ints are read, but only the current brightness is kept.
	 */
	public void OnRecvSmMcvBright(byte[] b, int off, int len){
		pt.TSM_McvBright p = new pt.TSM_McvBright();
		int hsize=0;
		p.tag=pt.buf2int(b,off); hsize+=4;		
		p.brightMode=pt.buf2int(b,off+hsize); hsize+=4;	
		p.brightManual=pt.buf2int(b,off+hsize); hsize+=4;	
		p.curBright=pt.buf2int(b,off+hsize); hsize+=4;	
		
		curBright=p.curBright;
	}
	

	/**
	 * The low 16 bits of the tag name the request being answered, and 325 is the reply to
	 * SendGetTime. When the dot sits at index 8, the text is in the form yyyyMMdd.HHmmss and is
	 * stored with a space in place of the dot. The phone's time is stored in the same layout at
	 * that moment so the two can be compared.
	 */
	public void OnRecvSmSvrMsg(byte[] b, int off, int len){
		pt.TSM_SvrMsg p = new pt.TSM_SvrMsg();
		p.getFromBuf(b, off);
		
		int flag=p.tag & 0xFFFF;
		if(flag==325){
			if(p.szMess.indexOf('.')==8){			
		//yyyyMMdd.HHmmss
				svrtime=p.szMess.substring(0,8)+" "+p.szMess.substring(9);
				Date date = new Date();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HHmmss");
				localtime = fmt.format(date);
				
			}
		}
		 
	}
	synchronized boolean SendGetTime(){
		pt.TCM_GetTime msg = new pt.TCM_GetTime();
		msg.head.cmd=325;
		msg.head.len=msg.length();
		msg.tag=0;
		msg.CopyToBuf_C(m_sbuf, 0);
		return dosend(m_sbuf,0,msg.head.len);
	}


	public void OnRecvSmGetCardSet(byte[] b, int off, int len){
		pt.TSM_GetCardSet msg=new pt.TSM_GetCardSet();
		msg.getFromBuf(b, off);
		cardset=msg.config;
	}
	
	/**
	 * A set-card reply reuses the get-card packet layout, and only its tag is checked for success.
	 */
	public void OnRecvSmCardSet(byte[] b, int off, int len){
			pt.TSM_GetCardSet msg=new pt.TSM_GetCardSet();
			msg.getFromBuf(b, off);
			
			if(msg.tag==0){
				main.HandlerMsg(Global.ss(R.string.shezhichenggong));
				
			}else{
				main.HandlerMsg(Global.ss(R.string.shezhishibai));
			}
	}	


	public synchronized boolean sendGetCardSet(){
		pt.TCM_GetCardSet msg = new pt.TCM_GetCardSet();
		msg.head.cmd=324;
		msg.head.len=msg.length();
		msg.tag=0;
		msg.CopyToBuf_C(m_sbuf, 0);
		
		return dosend(m_sbuf,0,msg.head.len);
	}
	public synchronized boolean sendCardSet(pt.TCardSet config){
		pt.TCM_CardSet msg = new pt.TCM_CardSet();
		msg.head.cmd=323;
		msg.head.len=msg.length();
		msg.config=config;
		msg.tag=0;
		msg.CopyToBuf_C(m_sbuf, 0);
		
		return dosend(m_sbuf,0,msg.head.len);
	}
	
	
	public synchronized boolean sendLedConfig(pt.TLedConfig config){
		pt.TCM_LedConfig msg = new pt.TCM_LedConfig();
		msg.head.cmd=321;
		msg.head.len=msg.length();
		msg.config=config;
		msg.tag=0;
		msg.CopyToBuf_C(m_sbuf, 0);
		return dosend(m_sbuf,0,msg.head.len);	
	}
	

	
	public void OnRecvSmGetPlayUSB(byte[] b,int off,int len){
		playusb=new pt.TSM_GetPlayUSB();
		playusb.getFromBuf(b, off);
	}

	synchronized boolean sendGetPlayUSB(){
		pt.TCM_GetPlayUSB msg = new pt.TCM_GetPlayUSB();
		msg.head.cmd=359;
		msg.head.len=msg.length();
		msg.tag=0;
		msg.CopyToBuf_C(m_sbuf, 0);
		
		return dosend(m_sbuf,0,msg.head.len);		
	}

	/**
	 * The model names are checked before the tag bit, so "A1s" is never one-board even when bit
	 * 0x1000 is set.
	 */
	boolean isOneBoard(){
		if(this.ledinfo.model.equals("A1R")) return true;
		if(this.ledinfo.model.equals("A4")) return true;
		if(this.ledinfo.model.equals("A1s")) return false;
		
		if((this.ledinfo.tag&0x1000)!=0) return true;
		return false;
	}
	public synchronized boolean sendHDMI_IN(int cmd ){
		pt.TCM_HdmiIn msg = new pt.TCM_HdmiIn();
		msg.head.cmd=336;
		msg.head.len=msg.length();
		msg.cmd = cmd;
		msg.n1=0;
		msg.n2=0;
		msg.n3=0;
		msg.n4=0;
		msg.CopyToBuf_C(m_sbuf, 0 );
		return dosend(m_sbuf,0,msg.head.len);		
	}
	
	public int curVolume=-1;
	public void OnRecvSmMcvVolume(byte[] b, int off, int len){
		pt.TSM_McvVolume p = new pt.TSM_McvVolume();
		int hsize=0;
		p.tag=pt.buf2int(b,off); hsize+=4;		
		p.volumeMode=pt.buf2int(b,off+hsize); hsize+=4;	
		p.volumeManual=pt.buf2int(b,off+hsize); hsize+=4;	
		p.curVolume=pt.buf2int(b,off+hsize); hsize+=4;	
		
		curVolume=p.curVolume;
	}	
	

	boolean SendSetRgbMode(boolean rgb ){
		return SendCmd(100+10,rgb?1:0,0,0,0);			
	}	
	
	
	//测试模式
	
	public void initTestMode(final String model, String ip){
		m_svrIP=ip;
		ledinfo.diskspace=1200;
		ledinfo.szName=model;
		ledinfo.szMcv="Demo1";
		ledinfo.ver=1999;
		curBright=75;
		curVolume=100;
		m_IsTestMode=true;
		

		m_LedConfig=new pt.TLedConfig();
		{
			m_LedConfig.SSID="";
			m_LedConfig.wifiPwd="";
			m_LedConfig.wifiType="";
			m_LedConfig.fontscale=0;
			m_LedConfig.SvrAddr="";
			m_LedConfig.SvrPort=8102;
			
			m_LedConfig.WorkMode=0;
			m_LedConfig.LedName=model;
			m_LedConfig.openAP=0;
			m_LedConfig.is_setOpenAP=0;
			
			m_LedConfig.screenwidth=0;
			m_LedConfig.screenheight=0;
			m_LedConfig.netmode=0;
			m_LedConfig.ver=1999;
			m_LedConfig.ethmode=0;
			m_LedConfig.staticIP="";
			m_LedConfig.gateway="";
			m_LedConfig.mcnetMode=8;
			m_LedConfig.mask=0;
			m_LedConfig.ret1=0;
			m_LedConfig.tag1=0;
			
			
			
			m_LedConfig.ppid="";
			m_LedConfig.pppwd="";
			m_LedConfig.ppsvr="";
			m_LedConfig.ppport=0;
			m_LedConfig.apssid="";
			m_LedConfig.appwd="";
			m_LedConfig.ipmask="";
			m_LedConfig.dns1="";
			m_LedConfig.dns2="";

		}
		
		cardset=new pt.TCardSet();
		cardset.cardwidth=128;
		cardset.cardheight=256;
		cardset.cardtype=8;
		cardset.iscrossx=1;
		cardset.isright=1;
		cardset.isdown=1;
		cardset.xcount=5;
		cardset.ycount=3;
	}	
	
	public boolean m_IsTestMode=false;
	boolean IsTestMode(){
		return m_IsTestMode;
	}
	
	
	@SuppressWarnings("deprecation")
	public static long getAvailaleSize(String path){
	    try {
	        File file = new File(path);
	        StatFs fs = new StatFs(file.getPath());
	        long blockSize = fs.getBlockSize();
	        long availableBlocks = fs.getAvailableBlocks();
	        return availableBlocks * blockSize;
	    } catch (Exception e) {
			e.printStackTrace();
		}
	    return 0;
	}	
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
	 * stops a sibling such as base+"x" from matching. A path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isInsideDir(String base, String path){
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.equals(b) || p.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public FileOutputStream m_fout=null;
	public String m_sfile=null;
	
	String m_destDir="";
	
	

	
	/**
	 * 0 means idle, 1 means a download is in progress, and 4 means it failed. OnRecvDownloadEnd
	 * returns the state to 0.
	 */
	public int m_downloadState=0;//0空闲，1下载中，4下载失败
	DownloadEndListener m_DownloadEndListener=null;
	/**
	 * Download header. It holds a 200-character directory, a 200-character name, totalLen, no, and
	 * tailsize, followed by tailsize bytes of data. The reply tag is 0 for OK, 2 when the
	 * directory cannot be created, 3 when there is not enough space, 4 for bad data or an I/O
	 * error, and 5 when the file is already present. Any tag other than 0 or 5 also marks the
	 * download as failed, but the reply is still sent.
	 */
	public synchronized void OnRecvBeginFile2(byte[] b,int off,int len){
		//文件头

		m_downloadState=1;
		pt.TSM_BeginFile msg=new pt.TSM_BeginFile();
		msg.tag=0;
		
		String destDir="";
		String destName="";
		int totalLen=0;
		int no=0;
		int tailsize=0;
		String tmppath="";
		
		// The single-pass loop lets each check break straight to the reply with its tag set.
		do{
			int hsize=0;
			destDir=pt.ubuf2string(b, off, 200); hsize+=400;
			destName=pt.ubuf2string(b, off+hsize, 200); hsize+=400;
			totalLen=pt.buf2int(b,off+hsize); hsize+=4;
			no=pt.buf2int(b,off+hsize); hsize+=4;
			tailsize=pt.buf2int(b,off+hsize);	hsize+=4;
			System.out.println("下载:"+destDir+"/"+ destName);
			
			long availsize=getAvailaleSize(Global.mcpath);
			tmppath  = Global.mcpath+"/"+destDir;   
			
			// Rejects a header whose stated tail would run past the end of the received packet.
			if(off+hsize+tailsize>len){
				msg.tag=4;
				System.out.println("发现坏数据[401]");
				break;
			}
			
			// The joined target path must resolve inside Global.mcpath, so a directory or name
			// holding ".." cannot write elsewhere.
			if(!isInsideDir(Global.mcpath, tmppath+"/"+destName)){
				msg.tag=4;
				System.out.println("发现坏数据[401]");
				break;
			}
			
			//建目录
			if(!McFileUtils.CheckDir(tmppath)){
				msg.tag=2;
				System.out.println("无法建立目录:"+tmppath);
				break;
			}
			
			try{
				if(m_fout!=null){
					m_fout.close(); 
					m_fout=null;
				}
				tmppath=tmppath+"/"+destName;//绝对文件名
				m_sfile=tmppath;
				m_destDir=destDir;
				// With no tail, nothing is written here and the data arrives through
				// OnRecvFileData2. With a tail, the file is created now, and it is finished now if
				// the tail covers totalLen.
				if(tailsize==0){
					if(McFileUtils.IsExists(tmppath)){
						
						FileInputStream fin=new FileInputStream(tmppath);
						int flen=fin.available();
						
						// Same length is reported as already present (tag 5), except under
						// "update", which is always fetched again.
						if( flen==totalLen ) {
							if(!destDir.equals("update"))
								msg.tag=5;
						}
						fin.close();
						
						//磁盘空间不足
						if(flen<totalLen ){							
							// A margin of 1000000 bytes is kept. For example, with 300000 of
							// 1000000 bytes already on disk, at least 1700000 bytes must be free.
							if(availsize<totalLen-flen+1000*1000){
								msg.tag=3;
								System.out.println("磁盘空间不够");
								break;
							}							
						}
					}else{
						//磁盘空间不足
						if(availsize<totalLen+1000*1000){
							msg.tag=3;
							System.out.println("磁盘空间不够");
							break;
						}
					}
				}else{
					//创建文件
					m_fout = new FileOutputStream(tmppath);
					m_fout.write(b, off+hsize, tailsize);
					
					if(tailsize>=totalLen){
						McFileUtils.closefile(m_fout);
						m_fout=null;
						System.out.println(m_sfile+"传输结束");
						m_destDir.equals("update");
						if(m_sfile.indexOf("timer_")<0){
							m_sfile.indexOf("timer.mcv");
						}
						m_sfile.indexOf("bright.xml");
						m_sfile.indexOf("relay.xml");
						m_sfile.indexOf("volume.xml");
						
						m_sfile=null;
					}
				}
				
			}catch(Exception e1){
				if(m_fout!=null){
					try {
						m_fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_fout=null;
				}
				msg.tag=4;
				System.out.println("保存"+m_sfile+"失败");
			}
			
		}while(false);
		
		if(msg.tag!=0 && msg.tag!=5){
			//系统错误
			m_downloadState=4;
			onDownloadEnd(4);
		}
		
		msg.head.cmd=363;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0);
		dosend(m_sbuf,0,msg.head.len);	
	}
	/**
	 * Each block carries three ints (an end marker, the block index and the block length) followed
	 * by the data. Block 1 truncates the file and later blocks append. The file is closed after
	 * every block, and a first field of 1 ends the transfer. With no open target (no header, or a
	 * transfer already finished), the block is rejected with tag 4.
	 */
	public synchronized void OnRecvFileData2(byte[] b,int off,int len){
		//文件内容
		m_downloadState=1;
		pt.TSM_FileData msg=new pt.TSM_FileData();
		msg.tag=0;
		
		int ntotalBlock=0, blockIdx=0,blockLen=0;
		do{
			ntotalBlock=pt.buf2int(b,off);	off+=4;
			blockIdx=pt.buf2int(b,off);	off+=4;
			blockLen=pt.buf2int(b,off);	off+=4;						
			
			getAvailaleSize(Global.mcpath);
			
			if(m_sfile==null || off+blockLen>len){
				msg.tag=4;
				System.out.println("发现坏数据[401]");
				break;
			}
				
			try{
				//非第一块时追加写入
				if(m_fout!=null) m_fout.close();
				m_fout = new FileOutputStream(m_sfile, blockIdx!=1);
				m_fout.write(b, off, blockLen);
				m_fout.flush(); 
				m_fout.close();
				m_fout=null;
				
				if(ntotalBlock==1){//传输结束，关闭所有文件
					if(m_fout!=null){
						McFileUtils.closefile(m_fout);
						m_fout=null;
					}
					
					System.out.println(m_sfile+"传输结束");
					m_destDir.equals("update");
					
					m_sfile=null;
				}

				
			}catch(Exception e1){
				if(m_fout!=null){
					try {
						m_fout.close();
						m_fout=null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				msg.tag=4;
				System.out.println("保存"+m_sfile+"失败");							
			}
			
		}while(false);
		
		if(msg.tag!=0){
			//系统错误
			m_downloadState=4;
			onDownloadEnd(4);
		}
		
		msg.head.cmd=364;
		msg.head.len=msg.length();
		msg.CopyToBuf_C(m_sbuf, 0);
		dosend(m_sbuf,0,msg.head.len);	
	}
	
	
	synchronized void SendDownloadMcv(String szDestMcvName){
		pt.TCM_DownloadMcv msg=new pt.TCM_DownloadMcv();
		msg.head.cmd=362;
		msg.head.len=msg.length();
		msg.tag=0;
		msg.szMcv=szDestMcvName;
		msg.CopyToBuf_C(m_sbuf, 0);

		dosend(m_sbuf,0,msg.head.len);	
	}
	
	boolean isDownloadMcv(){
		return (m_downloadState==1);
	}
	/**
	 * The peer's end-of-download signal resets the state to idle and passes its tag to the
	 * listener.
	 */
	public void OnRecvDownloadEnd(byte[] b,int off,int len){
		new pt.TCM_DownloadEnd();
		int tag=pt.buf2int(b,off);
		System.out.println( "recv svr download end :"+tag);
		
		
		//清理
		m_downloadState=0;
		onDownloadEnd(tag);
	}
	
	public interface DownloadEndListener{
		void onDownloadEnd(int tag);
	}
			
	public void setDownloadEndListener(DownloadEndListener listener){
		m_DownloadEndListener=listener;
	}
	/**
	 * The listener is optional, and failures detected locally also arrive here with tag 4.
	 */
	void onDownloadEnd(int tag){
		System.out.println( "download end :"+tag);
		if(m_DownloadEndListener!=null) 
			m_DownloadEndListener.onDownloadEnd(tag);
	}
	
	
	/**
	 * The local tag bit is changed right away, without waiting for a reply, so IsLxMode shows the
	 * requested mode.
	 */
	void sendLxMode(int mode){
		SendCmd(127,mode, 0,0,0);
		if(mode==1)
			ledinfo.tag|=0x10000;
		else
			ledinfo.tag&=~0x10000;
	}
	
	/**
	 * A return of 1 means a finished payload and triggers processing. 2 means a size mismatch and
	 * is only logged. 0 means more parts are expected.
	 */
	public void OnRecvSmData(byte[] b,int off,int len){
		pt.TSM_Data msg=new pt.TSM_Data();
		msg.getFromBuf(b, off);
		
		int err=OnRecvSmData(msg,b,off,len);
		if(err==1){
			onRecvLedSmData();
		}else if(err==2){
			System.out.println( "Recv ERROR LED SM_Data! datatype="+msg.datatype);
		}
	}
	
	/**
	 * Reassembly state: the buffer being filled, the bytes filled so far, an error flag, and the
	 * text that came with part 0.
	 */
	class TRecvSmData{
		byte[] data=null;
		int pos=0;
		int err=0;		
		String s1=null;
	}
	pt.TSM_Data m_ledsmdata=new pt.TSM_Data();
	TRecvSmData m_smdata=new TRecvSmData();
	
	/**
	 * Puts together a payload sent in numbered parts. A new buffer is made when none exists or
	 * when filelen changes; otherwise part 0 rewinds the existing one. Part 0 also saves the type,
	 * tag, command and an optional info string of 1 to 200 bytes placed after the data. For
	 * example, with filelen 100000, parts of 60000 and 40000 where the second has end bit 1 leave
	 * pos at 100000 and return 1.
	 */
	private int OnRecvSmData(pt.TSM_Data msg,byte[] b,int off,int len){
		if(m_smdata.data==null || msg.filelen!=m_ledsmdata.datalen){
			if(m_smdata.data!=null){
				m_smdata.data=null;
			}
			m_ledsmdata.datalen=msg.filelen;
			if(m_ledsmdata.datalen>0 )	m_smdata.data=new byte[m_ledsmdata.datalen];
			m_smdata.pos=0;
		}
		

		m_ledsmdata.n1=msg.n1;
		m_ledsmdata.n2=msg.n2;
		m_ledsmdata.n3=msg.n3;
		m_ledsmdata.n4=msg.n4;
		m_ledsmdata.fmt=msg.fmt;
		
		
		// The start of the packet header within b. Both the data and the info string are located
		// by adding headlen to it.
		int off0=off-msg.head.length();
		int ret=0;
		if(msg.no==0){
			m_smdata.pos=0;
			m_ledsmdata.datatype=msg.datatype;
			
			m_smdata.err=0;
			m_ledsmdata.tag=msg.tag;
			m_ledsmdata.cmd=msg.cmd;
			m_ledsmdata.infolen=msg.infolen;
			
			m_smdata.s1=null;
			if(msg.infolen>0 && msg.infolen<=200){
				int infooff=msg.headlen+off0+msg.datalen;
				m_smdata.s1=pt.ubuf2string(b, infooff, msg.infolen/2);
			}
			
			m_ledsmdata.itemsize=msg.itemsize;		
		}
		if(msg.filelen==0){
			ret=1;
		}else{
			// A part that would overflow the buffer marks an error instead of being copied.
			if(m_smdata.pos+msg.datalen>m_ledsmdata.datalen){
				m_smdata.err=1;
				ret=2;	
			}else{
				
				//追加
				System.arraycopy(b, off0+msg.headlen, m_smdata.data, m_smdata.pos, msg.datalen);
				m_smdata.pos+=msg.datalen;
				if((msg.endtag&1)!=0){
					if(m_smdata.pos!=m_ledsmdata.datalen){
						m_smdata.err=1;
						ret=2;//解析有错误
					}else{
						ret=1;//文件接收完成
					}
				}
			}			
		}	
		
		return ret;
	}
	
	
	public interface RecvListener{
		void onRecvIconData(String iconName);
	}
	public RecvListener mRecvListener=null;
	public void setRecvListener(RecvListener listener){
		mRecvListener=listener;
	}
	
	
	/**
	 * Type 4 is an icon named by the info string. The pool entry is found or created. The data is
	 * stored only when reassembly had no error and the tag is 0; otherwise the entry's loadstate
	 * is set to 3.
	 */
	protected void onRecvLedSmData(){
		if( m_ledsmdata.datatype==1){			
			
			if(m_smdata.err!=0){ 
				//错误
				return;
			}
		}
		
		if(this.m_ledsmdata.datatype==4){//接收到图标
			
			IconPool.IconInfo info=g_iconpool.findIcon(m_smdata.s1);
			if(info==null) info=g_iconpool.addIcon(m_smdata.s1,null);
			if(info==null) return;
			
			if(m_smdata.err==0 && m_ledsmdata.tag==0){//单一数据包
				g_iconpool.recvIconData(m_ledsmdata, m_smdata);					
				if(mRecvListener!=null)	mRecvListener.onRecvIconData(m_smdata.s1);
			}else{
				//传输失败
				info.loadstate=3;
			}
		}
	}
	
	
	/**
	 * Asks for an icon's data as payload type 4. The reply comes back as command 367 and goes
	 * through OnRecvSmData.
	 */
	synchronized void sendGetMcvIcon(String iconName){
		pt.TCM_Data msg=new pt.TCM_Data();
		msg.head.cmd=366;
		msg.head.len=msg.length();
		msg.tag=0;
		msg.s1=iconName;
		msg.datatype=4;
		msg.CopyToBuf_C(m_sbuf, 0);		
		dosend(m_sbuf,0,msg.head.len); 
	}
	
	/**
	 * Three bits starting at bit 20. For example, a tag of 0x00300000 gives 3.
	 */
	int getAutoSize(){
		int n=this.ledinfo.tag;
		 n>>=20;//bit 20
		 n&=7;
		 return n;
	}
	
	
	pt.TRotSet	m_rotset=new pt.TRotSet();
	public void OnRecvSmGetRotSet(byte[] b,int off,int len){
		pt.TSM_GetRotSet msg=new pt.TSM_GetRotSet();
		
		msg.getFromBuf(b, off);
		// The stored rotation settings are replaced only when the reply tag is 0.
		if(msg.tag==0){
			m_rotset.copyFrom(msg.set);
		}
	}
	
	
	public pt.TSM_GetBindSet m_bindset=new pt.TSM_GetBindSet();
	public void OnRecvSmGetBindSet(byte[] b,int off,int len){
		m_bindset.getFromBuf(b, off);
	}
	
	public pt.TSM_SameMode m_sameset = new pt.TSM_SameMode();
	/**
	 * Marks the config exchange as finished (state 3) once the same-mode settings have arrived.
	 */
	public void OnRecvSmSameMode(byte[] b,int off,int len){
		m_sameset.getFromBuf(b, off);
		m_ledconfigState=3;	
	}
	
	
	public interface IMainCallBack{
		int MSG_ShowMess=7001;
		int MSG_SaveConfig=7002;
		int MSG_ConnectOk=7003;
		int MSG_ConnectFail=7004;
		int MSG_RefreshLedList=7005;
		int MSG_DownloadEnd=7006;
		
		
		
		void HandlerMsg(String str);
		void HandlerMsg(int msgid,String str);		
		void HandlerMsg(int msgid,int val);
		void HandlerMsg(int msgid);
		void ShowMsgBox(String str);
		void ShowMsg(String str);	
		
		void onFileSendEnd();
		void onFileSendError(int ackno, String errmsg);
		void onSmLedPwd(int tag,int err);
	}

	
	private class RecvThread extends Thread{
		
		private boolean IsStop=false;
		public void Stop(){
			IsStop=true;
		}
		/**
		 * Each packet begins with a 4-byte length that counts itself. A length of 20, for example,
		 * means 16 more bytes: a 4-byte command id and 12 bytes of payload. Error codes: 1 means
		 * the header read ended, 5 means the socket was cleared, 2 means the length is outside
		 * 8..81920, and 3 means the body read ended. Every error ends the loop and closes the
		 * connection.
		 */
		public void run(){
			int err=0;
			IsStop=false;
			isThreadEnd=false;
			
			System.out.println("running!");
			byte[] b = new byte[81920];
			int n;
			
			
			m_dwLastRecvTick=new Date().getTime();
					
				try {
					byte[] head=new byte[4];
					while (!IsStop) {
						n = RecvByLen(head, 0, 4);
						m_dwLastRecvTick=new Date().getTime();
						if (n <= 0) {
							err = 1; 
							break;
						}
						
						if (socket == null) {
							err = 5;
							//socket已经关闭
							break;
						}
						int tklen = pt.buf2int(head );
						
						//包长度异常
						if(tklen<8 || tklen>81920){
							err = 2;
							break;
						}

						//收包体
						tklen-=4;
						n=RecvByLen(b,0,tklen);
						if(n<=0){
							err=3;
							break;
						}					
											
						OnRecv(b,tklen);	
					}						
					
					if (err != 0) {
						System.out.println("err:" + err+" isstop:"+(IsStop?"true":"false") );
						onClose();
					}
				
				} catch (SocketException e) {
					System.out.println("exception err:" + err);
					e.printStackTrace();
					onClose();
				} catch (EOFException e) {
					System.out.println("exception err:" + err);
					e.printStackTrace();
					onClose();
				}catch(IOException e){
					System.out.println("exception err:" + err);
					e.printStackTrace();
					onClose();
				}catch(Exception e){
					// Unexpected errors, such as a handler indexing past the packet, also end the
					// session, but without clearing the upload file.
					e.printStackTrace();	
					isThreadEnd=true;
					System.out.println("====================client exit! err:" + err);
					Close();
				}
				
		}
		
	}
	
	public class HelloThread extends Thread {
		private boolean IsStop=false;
		private long lastHelloTick=0;	
		
		public void Stop(){
			IsStop=true;
			
		}
		/**
		 * Starting lastHelloTick at 0 sends the first test packet at once. After that one is sent
		 * every 5 seconds, checked every 100 ms. The thread exits when a packet can no longer be
		 * queued, which means the connection is down.
		 */
		public void run() {
				while (!IsStop) {
										
					long dwTick=new Date().getTime();
					if(dwTick-lastHelloTick>5*1000){
						lastHelloTick=dwTick;
						
						//发送hello包测试网络
						if(!sendHello()){
							System.out.println("found send fail !");
							return;	
						}
					}
					
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			
		}
		byte[] sbuf=new byte[200];
		boolean sendHello(){
			pt.TCM_TestNet testnet=new pt.TCM_TestNet();
			testnet.head.cmd=320;
			testnet.head.len=testnet.length();
			testnet.tag=0;
			testnet.CopyToBuf_C(sbuf, 0);
			return dosend(sbuf,0,testnet.head.len);			
		}

	}

	
	/**
	 * The three worker threads start only after a successful connect. The send thread has to exist
	 * before SendTestLed, or dosend would return false.
	 */
	public class ConnectThread extends Thread {
		public void run(){
			if(!doconnect(m_svrIP,m_port)){
				System.out.println("connect failed !");
				return;
			}			
			
			recvThread=new RecvThread();
			recvThread.start();
			
			sendThread=new SendThread();
			sendThread.start();
			
			helloThread=new HelloThread();
			helloThread.start();
			
			SendTestLed();
			SendGetLedConfig();
			
		}
	}
	private class SendThread extends Thread {		
		LinkedList<byte[]> plist=new LinkedList<byte[]>();
		
		/**
		 * Locked on the thread object, the same lock run() takes when it removes a packet, so the
		 * list is never changed from two threads at once.
		 */
		public synchronized void sendPacket(byte[] b){
			plist.addLast(b);
		}
		private volatile boolean isstop=false;
		public void Stop(){
			isstop=true;
			
		}
		/**
		 * Packets are written in the order they were queued, and the loop sleeps 50 ms when the
		 * queue is empty. A failed write is logged and that packet is dropped, and packets still
		 * queued at Stop are never sent.
		 */
		public void run() {
			
			while(!isstop){				
				byte[] b;
				synchronized(this){
					b=plist.pollFirst();
				}
				if(b!=null){
					
					try {
						out.write( b);
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}else{
					
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	
	
	
	
}
