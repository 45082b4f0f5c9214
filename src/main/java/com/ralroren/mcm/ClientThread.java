/*
 * Keeps one TCP connection to a device at a given IP and port and carries a length-prefixed binary
 * command protocol over it. connect starts a ConnectThread that opens the socket and then starts
 * three threads: RecvThread reads frames and hands them to OnRecv, which dispatches by command
 * code to handlers that fill ledinfo, cardset, playusb, m_LedConfig and other public fields and
 * notify the IMainCallBack; SendThread drains a queue that dosend fills with copies of outgoing
 * frames; HelloThread queues a periodic keep-alive. File upload is a request-reply chain:
 * StartSendFile sends the first frame, and each reply sends the next chunk until the whole length
 * has gone. Close stops the threads and releases the socket, while test mode makes IsConnected and
 * dosend succeed with no socket at all.
 */
package com.ralroren.mcm;

import android.annotation.SuppressLint;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

@SuppressLint("DefaultLocale")
public class ClientThread {		
	/**
	 * Set by connect (and m_svrIP by initTestMode) and read by ConnectThread when it opens the
	 * socket; m_svrIP is also the last fallback of getName.
	 */
	int m_port;
	String m_svrIP;
	
	/**
	 * Filled mainly by OnRecvSmTestLed, partly by OnRecvSmCurMcv and initTestMode; its tag bits
	 * drive IsPwdOk, IsRgbMode, HasHdmiIn and isOneBoard.
	 */
	public TLedInfo ledinfo =new TLedInfo();
	
	/**
	 * Both stay null until a matching reply arrives (324 for cardset, 359 for playusb) or
	 * initTestMode fills cardset.
	 */
	public pt.TCardSet cardset = null;
	public pt.TSM_GetPlayUSB playusb = null;
	
	/**
	 * Created by doconnect and set back to null by Close; in is read only by RecvThread, while out
	 * is written by SendThread and OnRecvHello.
	 */
	Socket socket = null;
	DataInputStream in = null;
	DataOutputStream out = null;
	private InetSocketAddress isa = null;
	RecvThread recvThread = null;
	HelloThread helloThread = null;
	/**
	 * Set true when the receive loop ends by error rather than through Stop, so IsConnected
	 * reports false before Close has run; each new RecvThread resets it.
	 */
	boolean isThreadEnd = false;
	IMainCallBack main = null;
	
	/**
	 * Wall-clock milliseconds of the last header read attempt, written by RecvThread after every
	 * 4-byte read returns.
	 */
	private long m_dwLastRecvTick;
	/**
	 * Shared by the command builders that only the UI thread calls; those that other threads call
	 * fill buffers of their own. Its 81920 bytes match the largest frame the receiver accepts.
	 */
	private byte[] m_sbuf = new byte[81920];
	
	/**
	 * Consulted only while bit 0x1 of ledinfo.tag is set; see OnRecvSmLedPwd for the reply pairs
	 * that set it.
	 */
	private boolean m_IsPwdOk = false;
	
	ConnectThread connectThread = null;
	String m_WifiAP="";
	/**
	 * While true IsConnected reports false whatever the socket state, which also makes dosend
	 * refuse to queue.
	 */
	public boolean IsNeedReconnect = false;
	public String m_name = "";
	
	//防止关闭过程中再次进入清理
	private boolean isClosing = false;
	
	/**
	 * Only stores the callback; nothing connects until connect is called.
	 */
	public ClientThread(IMainCallBack main_){
		main = main_;

	}
	
	/**
	 * With bit 0x1 of ledinfo.tag clear the answer is true; otherwise it is whether a password
	 * reply of (0,0) or (2,0) has arrived. Example: tag 0x40 gives true, tag 0x41 gives m_IsPwdOk.
	 */
	public boolean IsPwdOk(){
		if ((ledinfo.tag&0x1)==0) return true;
		return m_IsPwdOk;
	}
	
	public boolean IsRgbMode(){
		return (ledinfo.tag & 0x10) != 0 ;
	}
	
	public boolean HasHdmiIn(){
		return (ledinfo.tag & 0x40) != 0 ;
	}
	
	/**
	 * Returns at once; the outcome reaches the callback as MSG_ConnectOk or MSG_ConnectFail from
	 * ConnectThread. An existing connection is closed first, and the 200 ms pause gives its
	 * threads a chance to see their stop flags or the closed socket before new ones start.
	 */
	public void connect(String IP, int port) {
		if (socket != null && in != null)
		{
			Close();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		m_svrIP = IP;
		m_port = port;
		connectThread = new ConnectThread();
		connectThread.start();
	}

	/**
	 * Test mode wins over everything, then the two flags; isClosed is checked because isConnected
	 * stays true after a socket has been closed.
	 */
	public boolean IsConnected() {
		if (m_IsTestMode) return true;
		if (IsNeedReconnect) return false;
		if (isThreadEnd) return false;
		
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
	
	public String getIP()
	{
		return m_svrIP;
	}
	
	public String getAP() {
		return m_WifiAP;
	}
	
	public void setAP(String ap) {
		m_WifiAP = ap;
	}
	
	
	public void setName(String name){
		m_name = name;
	}
	/**
	 * Precedence is explicit name, then Wi-Fi AP name, then IP; with both names empty the IP is
	 * returned.
	 */
	public String getName(){
		if (m_name!=null && m_name.length()!=0) return m_name;
		if (m_WifiAP.length()>0) return m_WifiAP;
		return m_svrIP;
	}

	/**
	 * Runs on ConnectThread and returns true only when this call opened the connection. The
	 * callback message follows isok or the current IsConnected, so a failed connect in test mode
	 * is still reported as MSG_ConnectOk while false is returned.
	 */
	private boolean doconnect(String IP, int Port) {
		boolean isok = false;
	
		try 	{
			
			main.HandlerMsg(Global.ss(R.string.zhengzailianjie)+IP+" "+Port);
			// A new socket is made when none exists or the last one was closed, as a failed connect
			// closes it; a socket that is still open is reused and returned at once.
			if (socket == null || socket.isClosed()) {
				socket = new Socket();
				isa = new InetSocketAddress(IP, Port);
			}
			// 链接到远程服务器
			if (socket.isConnected() && !socket.isClosed()) return true;
			
			// Connect timeout in milliseconds: 6000 by default, 15000 for that one address.
			int tom = 6000;
			if (IP.equals("192.168.43.1")) tom = 15000;
				
			// Blocks up to tom ms; a timeout raises SocketTimeoutException and leaves isok false.
			socket.connect(isa, tom);
			if (socket.isConnected()) {
				
				System.out.println("connect ok!");
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				isok = true;
			}
		} catch (UnknownHostException e) {
			System.out.println("connect failed!");
			main.ShowMsg(Global.ss(R.string.lianjieshibai));
			e.printStackTrace();
		} catch (SocketTimeoutException e){
			System.out.println("connect timeout ");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("connect failed 2 !");
			e.printStackTrace();
		}
		
		if (isok || IsConnected() )
			main.HandlerMsg(IMainCallBack.MSG_ConnectOk,Global.ss(R.string.lianjiechenggong));
		else
			main.HandlerMsg(IMainCallBack.MSG_ConnectFail,Global.ss(R.string.ljsbqjcipjwifisz));
	
		return isok;
	}

	/**
	 * Loops because one read may return fewer bytes than asked. Returns waitlen on success, or the
	 * 0 or -1 of the read that ended the stream, dropping bytes already read. Example: waitlen 4,
	 * reads of 3 then 1 give 4; reads of 3 then -1 give -1.
	 */
	int RecvByLen(byte[] buf, int off, int waitlen) throws IOException {
		int recvlen = 0;
		do {
			int len = in.read(buf, off + recvlen, waitlen - recvlen);
			if (len <= 0)
				return len;
			recvlen += len;
		} while (recvlen < waitlen);
		return recvlen;
	}	
	
	/**
	 * Called from the receiving thread as it exits, so an upload in progress loses its open file.
	 */
	public void onClose(){
		System.out.println("client is closed!");
		clearSendFile();
	}
			
	/**
	 * Stops the threads by flag first, then closes streams and socket; a RecvThread blocked in
	 * read is released by the socket closing. isClosing stops re-entry when the receiving thread's
	 * own exit path calls Close during an outside Close. On IOException the socket is still closed
	 * and all three fields are cleared so the next connect builds a fresh socket.
	 */
	public void Close() {
		
		if (isClosing) return;
		if (socket == null) return;
	
		try {
			isClosing = true;
			
			if (recvThread != null){
				recvThread.Stop();
				recvThread = null;
			}
			if (sendThread != null)
			{
				sendThread.Stop();
				sendThread = null;
			}
			if (helloThread != null)
			{
				helloThread.Stop();
				helloThread = null;
			}
			
			System.out.println(Global.ss(R.string.ledgblj));
			
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			socket.close();
	
			socket = null;
			in = null;
			out = null;
			isClosing = false;
			
		} catch (IOException e) {
			System.out.println("...close error ");
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			socket = null;
			in = null;
			out = null;
			isClosing = false;
		}
	}
	
	
	/**
	 * Each frame is a 4-byte length that counts itself, then a 4-byte command and its payload.
	 * Example: a length of 12 makes the loop read 8 more bytes and call OnRecv(buf, 8). Error
	 * codes: 1 header read ended, 5 socket gone, 2 length out of range, 3 body read ended.
	 */
	private class RecvThread extends Thread {
		private boolean IsStop = false;
	
		public void Stop() {
			IsStop = true;
		}
	
		public void run() {
			IsStop = false;
			isThreadEnd = false;
			System.out.println("running!");

			int len;
			byte[] buf = new byte[81920];
			int err = 0;
			m_dwLastRecvTick = new Date().getTime();
			int datalen;
	
			try {
				byte[] intbuf = new byte[4];
				while (!IsStop) {
					len = RecvByLen(intbuf, 0, 4);
					m_dwLastRecvTick = new Date().getTime();
					if (len <= 0) {
						err = 1;
						break;
					}
					if (socket == null) {
						err = 5;
						break;
					}					
					datalen = pt.buf2int(intbuf);
									
					// Below 8 there is no room for the length and command words; above 81920 the
					// body would not fit in buf.
					if (datalen < 8 || datalen > 81920) {
						err = 2;
						break;
					}
					// The length word has already been consumed, so only the rest is read.
					datalen -= 4;
					
					if (RecvByLen(buf, 0, datalen) <= 0) {
						err = 3;
						break;
					}
					
					OnRecv(buf, datalen);
				}
	
				// After Stop the loop leaves with err 0 and nothing more is done; after an error
				// that was not a Stop, isThreadEnd makes IsConnected false and Close tears the
				// connection down.
				if (err != 0) {
					System.out.println("err:" + err + " isstop:"
							+ (IsStop ? "true" : "false"));
					onClose();
					if (!IsStop) { isThreadEnd = true; Close(); }
				}
			} catch (SocketException e) {
				System.out.println("exception err:" + err);
				e.printStackTrace();
				onClose();
				if (!IsStop) { isThreadEnd = true; Close(); }
			} catch (EOFException e) {
				System.out.println("exception err:" + err);
				e.printStackTrace();
				onClose();
				if (!IsStop) { isThreadEnd = true; Close(); }
			} catch (IOException e) {
				System.out.println("exception err:" + err);
				e.printStackTrace();
				onClose();
				if (!IsStop) { isThreadEnd = true; Close(); }
			} catch (Exception e) {
				
				e.printStackTrace();
				isThreadEnd = true;
				System.out.println("====================client exit! err:" + err);
				Close();
			}
		}
	}
	
	/**
	 * buf starts with the command word and buflen covers command and payload, so every handler
	 * reads from offset 4. Handlers and their callbacks run on the receiving thread. Any code,
	 * including one with no handler, sets m_IsRecvSmMsg when it matches the code passed to
	 * setWaitSmMsg.
	 */
	public void OnRecv(byte[] buf,int buflen){
		
		int cmd = pt.buf2int(buf);
		int dataoff = 4;
		switch (cmd) {
		case 300:
			OnRecvHello(buf,dataoff,buflen);
			break;
		case 301:
			OnRecvSmBeginFile(buf,dataoff,buflen);
			break;
		case 302:
			OnRecvSmFileData(buf,dataoff,buflen);
			break;
		case 310:
			OnRecvSmGetMcvList(buf,dataoff,buflen);
			break;
		case 312:
			OnRecvSmCurMcv(buf,dataoff,buflen);
			break;			
		case 315:
			OnRecvSmTestLed(buf,dataoff,buflen);
			break;
		case 316:
			OnRecvSmSetLedName(buf,dataoff,buflen);
			break;
		case 322:
			OnRecvSmGetLedConfig(buf,dataoff,buflen);
			break;
		case 357:
			OnRecvSmLedPwd(buf,dataoff,buflen);
			break;	
		case 342:
			this.OnRecvSmMcvBright(buf, dataoff, buflen);
			break;
		case 349:
			this.OnRecvSmMcvVolume(buf, dataoff, buflen);
			break;
		case 319:
			this.OnRecvSmSvrMsg(buf, dataoff, buflen);
			break;
		case 323:
			this.OnRecvSmCardSet(buf, dataoff, buflen);
			break;
		case 324:
			this.OnRecvSmGetCardSet(buf, dataoff, buflen);
			break;
		case 359:
			this.OnRecvSmGetPlayUSB(buf, dataoff, buflen);
			break;			
			
		default:
			break;
		}
		
		if (cmd == m_waitSmMsg)
		{
			m_IsRecvSmMsg = true;
		}
		
	}
	
	/**
	 * Answers command 300 with a 300 frame of version 100 and scale 1.0, written straight to out
	 * from the receiving thread rather than through SendThread; a failed write is only logged.
	 */
	public void OnRecvHello(byte[] buf,int dataoff,int buflen){
		
		pt.TSM_Hello sm = new pt.TSM_Hello();
			
		sm.head.cmd = 300;
		sm.head.len = sm.length();
		sm.ver = 100;
		sm.scale = 1.0f;
		byte[] hbuf = new byte[sm.head.len];
		sm.CopyToBuf_C(hbuf, 0, "");
		try {
			out.write(hbuf, 0, sm.head.len);
		} catch (Exception e) {
			System.out.println("send fail");
		}	
	}
	
	/**
	 * cur, count and tag sit at buffer offsets 4, 8 and 12; the list string starts at 16 and is
	 * passed to the callback under what 310.
	 */
	public void OnRecvSmGetMcvList(byte[] buf,int dataoff,int buflen) {
		int off = dataoff;
		int cur = pt.buf2int(buf,off); off+=4;
		int count = pt.buf2int(buf,off); off+=4;
		int tag = pt.buf2int(buf,off); off+=4;
		String slist = pt.ubuf2string(buf, off, 1000*4);
			
		main.HandlerMsg(310, slist);
			
	}
	
	/**
	 * The first string is read with a count of 200 and the offset advances 400, the second with 40
	 * and 80. The name is read only when the payload goes past the first field, so with buflen 404
	 * or less it stays "".
	 */
	public void OnRecvSmCurMcv(byte[] buf,int dataoff,int buflen) {
		
		int off = dataoff;
		String mcv = pt.ubuf2string(buf,off, 200);
		off+=400;
		String name="";
		if (off<buflen){
			name = pt.ubuf2string(buf,off, 40);
			off+=80;			
		}
		
		ledinfo.szMcv = mcv;
		ledinfo.szMcvName = name;
		
		main.HandlerMsg(312);
			
	}
	
	
	/**
	 * Copies the bytes before queuing, so callers may reuse m_sbuf at once. true means queued, not
	 * written. false when not connected, when no SendThread exists or when len is not positive;
	 * test mode returns true without queuing anything.
	 */
	boolean dosend(byte[] buf,int off,int len){
		
		if (m_IsTestMode) return true;
		if (!IsConnected() || sendThread==null || len<=0 ) return false;
		
		byte[] buf1 = Arrays.copyOfRange(buf, off, off+len);
		sendThread.sendPacket(buf1);
		return  true;
	}
	
	void SendWifiSet(String ssid,String pwd,String type) {
			
			pt.TCM_SetWifi cm = new pt.TCM_SetWifi();

			// SetBuf fills the head itself, unlike the other builders that set cmd and len here.
			cm.SetBuf(m_sbuf,0, ssid, pwd, type);
			
			dosend( m_sbuf,0,cm.head.len);
			
	}
	
	void SendWifiAP(String ssid,String pwd)	{
			
			pt.TCM_SetWifiAP cm = new pt.TCM_SetWifiAP();
			
			cm.head.cmd = 355;
			cm.head.len = cm.length();
			
			cm.CopyToBuf_C(m_sbuf, 0,  ssid, pwd);
			
			dosend( m_sbuf, 0,cm.head.len);
			
	}
		
	void SendPlayUSB(int usbmode,int usbstyle,String usbtext,String usbcheckfile) {
		 pt.TCM_SetPlayUSB cm = new pt.TCM_SetPlayUSB();
			
		 cm.head.cmd = 356;
		 cm.head.len = cm.length();
			
		 cm.CopyToBuf_C(m_sbuf, 0,  usbmode,usbstyle,usbtext,usbcheckfile);
			
		 dosend( m_sbuf, 0,cm.head.len);
	}
	
	void SendLedSize(int w,int h) {
			
		pt.TCM_SetScreenSize cm = new pt.TCM_SetScreenSize();
		
		cm.head.cmd = 308;
		cm.head.len = cm.length();
		
		cm.width = w;
		cm.height = h;
		
		cm.CopyToBuf_C(m_sbuf, 0);
		dosend( m_sbuf, 0,cm.head.len);
		
	}
	
	
	void SendMcv(String mcv){
		
		// Only the name derived from the path is sent.
		String mcvName = Mcv.getMcvNameByPath(mcv);
		
		pt.TCM_DefaultMcv cm = new pt.TCM_DefaultMcv();
		
		cm.head.cmd = 303;
		cm.head.len = cm.length();
		cm.CopyToBuf_C(m_sbuf, 0,  mcvName);
		
		dosend( m_sbuf, 0,cm.head.len);
		
	}
	
	/**
	 * The test frame goes first; if it cannot be queued the list request is not built.
	 */
	void SendGetMcv(){
	
		if (!SendTestLed()) return;
		
		pt.TCM_GetMcvList cm = new pt.TCM_GetMcvList();
		cm.head.cmd = 310;
		cm.head.len = cm.length();
		cm.tag = 1;
		cm.CopyToBuf_C(m_sbuf, 0);
		
		dosend( m_sbuf, 0,cm.head.len);
				
	}
	
	void SendDelMcv(String mcv){
		pt.TCM_DelMcv cm = new pt.TCM_DelMcv();
		cm.head.cmd = 311;
		cm.head.len = cm.length();
		cm.CopyToBuf_C(m_sbuf, 0, mcv);
		
		dosend(m_sbuf,0, cm.head.len);
	}
	
	boolean SendTestLed(){
		// Its reply, 315, fills ledinfo through OnRecvSmTestLed.
		pt.TCM_TestLed cm = new pt.TCM_TestLed();
		cm.head.cmd = 315;
		cm.head.len = cm.length();
		byte[] tbuf = new byte[cm.head.len];
		cm.CopyToBuf_C(tbuf, 0);
		return dosend( tbuf, 0,cm.head.len);
	}
		
	boolean SendGetLedConfig(){
		pt.TCM_GetLedConfig cm = new pt.TCM_GetLedConfig();
		cm.head.cmd = 322;
		cm.head.len = cm.length();
		cm.CopyToBuf_C(m_sbuf, 0, 0,0,0);
		return dosend( m_sbuf, 0,cm.head.len);		
	}
	
	boolean SendSetLedName(String ledname){
		pt.TCM_SetLedName cm = new pt.TCM_SetLedName();
		
		cm.head.cmd = 316;
		cm.head.len = cm.length();
		cm.CopyToBuf_C(m_sbuf, 0, ledname);
		
		return dosend( m_sbuf, 0,cm.head.len);
	}
	
	/**
	 * Wraps a subcommand and four integers in a 341 frame. Example: SendSetRgbMode(true) becomes
	 * SendCmd(110, 1, 0, 0, 0); brightness and volume use 101 and 114 with the value in n1.
	 */
	boolean SendCmd(int cmd,int n1,int n2,int n3,int n4)
	{
		pt.TCM_Cmd cm = new pt.TCM_Cmd();
		cm.head.cmd = 341;
		cm.head.len = cm.length();
		cm.cmd = cmd;
		cm.n1 = n1;
		cm.n2 = n2;
		cm.n3 = n3;
		cm.n4 = n4;
		cm.CopyToBuf_C(m_sbuf, 0,  "");
		
		return dosend( m_sbuf, 0,cm.head.len);
	}
	
	
	
	boolean SendSetBright(int  bright){
		return SendCmd(101, bright, 0, 0, 0);
	}
	
	boolean SendSetVolume(int volume){
		return SendCmd(114, volume, 0, 0, 0);
	}
	
	boolean SendSetTime(Date date){
		pt.TCM_SetTime cm = new pt.TCM_SetTime();
		
		cm.head.cmd = 326;
		cm.head.len = cm.length();
		
		cm.tag = 0;
		// Example: a time of 14:07:09 gives "140709" after the dot; the default time zone ID is
		// sent alongside.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");		
		
		String stime = dateFormat.format(date);
		
		String zone = TimeZone.getDefault().getID();
		cm.CopyToBuf_C(m_sbuf, 0,stime,zone);
		
		return dosend( m_sbuf,0, cm.head.len);
	}
	
	void SendLogin(String pwd)
	{
		// Same 357 frame as SendLedPwd with both tags zero; the reply comes back to
		// OnRecvSmLedPwd.
		pt.TCM_LedPwd cm = new pt.TCM_LedPwd();
		
		cm.head.cmd = 357;
		cm.head.len = cm.length();
		
		cm.CopyToBuf_C(m_sbuf, 0,  0,0,0,pwd);
		dosend( m_sbuf,0, cm.head.len);
	}
	
	void SendLedPwd(int tag,int tag2,String pwd)
	{
		pt.TCM_LedPwd cm = new pt.TCM_LedPwd();
		
		cm.head.cmd = 357;
		cm.head.len = cm.length();
		
		cm.CopyToBuf_C(m_sbuf, 0,  tag,tag2,0,pwd);
		dosend( m_sbuf,0, cm.head.len);
		
	}
	
	/**
	 * Sends the text "reboot" in a 338 frame; true means only that it was queued.
	 */
	public boolean Reboot(){
		pt.TCM_AdbCmd cm = new pt.TCM_AdbCmd();
		
		cm.head.cmd = 338;
		cm.head.len = cm.length();
		cm.CopyToBuf_C(m_sbuf, 0, "reboot");
		return dosend( m_sbuf,0,cm.head.len);	
	}
	
	/**
	 * Buffer offsets: ver 4, width 8, height 12, name 16 (80 bytes), mcv 96 (80 bytes), vertag
	 * 176, tag 180, mcid bytes 184 to 195 each widened to char, diskspace 196, model 200 (4
	 * bytes).
	 */
	public void OnRecvSmTestLed(byte[] buf,int dataoff,int buflen) {
		
		int off = dataoff;
		
		ledinfo.ver = (int)pt.buf2int(buf, off); off+=4;
		ledinfo.width = (int)pt.buf2int(buf, off); off+=4;
		ledinfo.height = (int)pt.buf2int(buf, off);off+=4;
		ledinfo.szName = pt.ubuf2string(buf, off, 40); off+=80;
		ledinfo.szMcv = pt.ubuf2string(buf, off, 40);off+=80;
		ledinfo.vertag = (int)pt.buf2int(buf, off);off+=4;
		ledinfo.tag = pt.buf2int(buf, off);off+=4;
			
		for(int i=0;i<12;i++){
			ledinfo.mcid[i] = (char)buf[off+i];			
		}
		off+=12;
		ledinfo.diskspace = pt.buf2int(buf, off); off+=4;
		
		ledinfo.model = pt.cbuf2string(buf, off, 4);  off+=4;
		
						
		main.HandlerMsg(315);
	}
	
	//==========发送文件===========
	private FileInputStream m_fin = null;
	/**
	 * m_sendFile is the source path, m_sendlen the bytes already put into frames, m_sendFileLen
	 * the total, m_fno the chunk counter (0 for the begin frame).
	 */
	private String m_sendFile="";
	private long m_sendlen=0;
	private long m_sendFileLen=0;
	private int m_fno=0;
	
	/**
	 * Resets only while a stream is open; after a single-frame upload m_fin is already null, so
	 * m_sendFile and m_sendlen keep their values for getSendLen and getSendFile. m_sendFileLen and
	 * m_fno are never reset here.
	 */
	public void clearSendFile(){
		if (m_fin!=null) {
			try {
				m_fin.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
			m_fin = null;
			m_sendlen=0;
			m_sendFile="";
		}
	}

	/**
	 * The length comes from available() on the fresh stream; over 1073741824 bytes fails with
	 * error 13. Below 60000 bytes the whole file rides in the begin frame and the stream closes,
	 * otherwise it carries no data and chunks follow replies. Example: 50000 bytes gives one frame
	 * with m_sendlen 50000, and a tag 0 reply ends the upload. true means queued.
	 */
	public boolean StartSendFile(String sfile,String destName,String destDir){
		System.out.println("send:"+sfile);
		
		boolean isok = false;
		
		clearSendFile();

		try {
			m_sendFile=sfile;
			m_fin = new FileInputStream(sfile);
			if (m_fin==null) return false;
			m_sendlen=0;
			m_fno=0;
			try {
				m_sendFileLen = m_fin.available();
				
				if (m_sendFileLen>1073741824){
					main.onFileSendError(13, Global.ss(R.string.wjbddy1g));
					clearSendFile();
					return false;
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			isok = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (!isok) return false;
		
		int datalen = 0;
		if (m_sendFileLen<60*1000)
			datalen = (int) m_sendFileLen;

		// With no destination name the source file name is used.
		if (destName==null||destName.length()==0) destName = McFileUtils.GetFileName(sfile);

		pt.TCM_BeginFile cm = new pt.TCM_BeginFile();
		cm.head.cmd = 301;
		cm.head.len = cm.length() + datalen;

		byte[] fbuf = new byte[cm.head.len];
		cm.CopyToBuf_C(fbuf, 0, destDir, destName, (int) m_sendFileLen, m_fno, datalen);

		 if (datalen > 0)
		 {
			 m_sendlen = datalen;			 
			 try {
				m_fin.read(fbuf, cm.length(), datalen);
				m_fin.close();
				m_fin = null;
			 } catch (IOException e) {
				e.printStackTrace();
				clearSendFile();
				main.onFileSendError(11, Global.ss(R.string.duquwenjianchucuo));
				return false;
			 } 
		 }
		
		if (!dosend( fbuf, 0,cm.head.len)){
			clearSendFile();
			main.onFileSendError(14, Global.ss(R.string.wangluozhongduan));
			return false;
		}
		else
			return true;
	}
	
	public void onFileSendEnd(){
		clearSendFile();
		main.onFileSendEnd();
	}
	
	/**
	 * Tag 0 sends the next chunk or ends when everything is sent, tag 5 ends at once, tags 1 to 4
	 * get a message, any other tag is reported with an empty one. Only one chunk is in flight at a
	 * time since each reply sends the next.
	 */
	public void OnRecvSmBeginFile(byte[] buf,int dataoff,int buflen)
	{
		int off = dataoff;
		int tag = pt.buf2int(buf, off);
		System.out.println("recv sm begin file: "+tag+" "+m_sendFile);
		off+=4;
		
		if (tag==0){
			if (m_sendlen>=m_sendFileLen)
				onFileSendEnd();
			else
				SendFileData();
		}else{
			if (tag==5){
				onFileSendEnd();
			}
			else{
				String msg="";
				switch (tag) {
				case 1:
					msg = Global.ss(R.string.wuquanxian);
					break;
				case 2:
					msg = Global.ss(R.string.mbwjjbcz);
					break;
				case 3:
					msg = Global.ss(R.string.wjtddfkjbg);
					break;
				case 4:
					msg = Global.ss(R.string.youyichang);
					break;
				default:
					break;
				}
				
				main.onFileSendError(tag, msg);
			}
		}
	}
	
	/**
	 * A nonzero tag goes out as error 12 with the tag appended, and the upload state is left in
	 * place.
	 */
	public void OnRecvSmFileData(byte[] buf,int dataoff,int buflen)
	{
		int off = dataoff;
		int tag = pt.buf2int(buf, off); off+=4;
		if (tag!=0){
			main.onFileSendError(12, Global.ss(R.string.dfcxyczzcs)+tag+")");
		}
		else{
			if (m_sendlen>=m_sendFileLen)
				onFileSendEnd();
			else
				SendFileData();
		}		
	}
	
	/**
	 * Sends the remaining bytes capped at 60000, with tag 1 marking the last chunk. Example:
	 * 150000 bytes gives chunks 60000, 60000 and 30000 numbered 1 to 3, tag 1 only on the third;
	 * exactly 60000 bytes gives one chunk with tag 1, since the begin frame carries data only
	 * below 60000.
	 */
	private void SendFileData(){
		
		if (m_fin==null) return;
		
		int tag =0;
		int datalen = (int) (m_sendFileLen-m_sendlen);
		if (datalen > 60 * 1000)
			datalen = 60 * 1000;
		else
			tag = 1;
		
		if (m_sendFile.indexOf("border.png")>=0)
			System.out.println("send data "+ datalen);

		pt.TCM_FileData cm = new pt.TCM_FileData();

		cm.head.cmd = 302;
		cm.head.len = cm.length() + datalen;
		cm.tag = tag;
		cm.no = ++m_fno;
		cm.datalen = datalen;

		byte[] fbuf = new byte[cm.head.len];
		cm.CopyToBuf_C(fbuf, 0);

		// Advanced before the read; a failed read clears the whole upload, so the early count does
		// not matter.
		m_sendlen += datalen;
		boolean isok = false;
		try {
			m_fin.read(fbuf, cm.length(), datalen);
			isok = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!isok) {
			clearSendFile();
			main.onFileSendError(11, Global.ss(R.string.duquwenjianchucuo));
		} else {
			 if (!dosend( fbuf, 0,cm.head.len)){
				 clearSendFile();
				 main.onFileSendError(14, Global.ss(R.string.wangluozhongduan));
			 }
		}
	}
	
	
	
	public long getSendLen(){
		return m_sendlen;
	}
	
	public String getSendFile(){
		return m_sendFile;
	}
	
	
	/**
	 * A FIFO guarded by the thread's own monitor, polled every 50 ms when empty. A failed write is
	 * logged and that frame dropped while the loop goes on; Stop leaves queued frames unsent.
	 */
	private class SendThread extends Thread {
		
		LinkedList<byte[]> plist = new LinkedList<byte[]>();
		private volatile boolean isstop=false;
		public synchronized void sendPacket(byte[] buf) {
			plist.addLast(buf);
		}
		public void Stop() {
			isstop = true;
		}

		public void run() {

			while (!isstop) {
				byte[] buf = null;
				synchronized (this) {
					if (!plist.isEmpty())
						buf = plist.removeFirst();
				}
				if (buf != null) {
					try {
						out.write(buf);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	
	SendThread sendThread = null;

	/**
	 * Queues a 320 frame every 5000 ms, checked every 100 ms; the first goes out at once because
	 * lastHelloTick starts at 0. The thread ends itself once dosend returns false, for example
	 * when IsConnected turns false.
	 */
	public class HelloThread extends Thread {
		private long lastHelloTick = 0;
		private boolean IsStop = false;
		byte[] sbuf = new byte[200];
		
		public void Stop() {
			IsStop = true;
		}

		public void run() {

			while (!IsStop) {
				long tick = new Date().getTime();
				if (tick - lastHelloTick > 5000) {
					lastHelloTick = tick;
					if (!sendHello()) {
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
		
		boolean sendHello(){
			pt.TCM_TestNet cm = new pt.TCM_TestNet();
			
			cm.head.cmd = 320;
			cm.head.len = cm.length();
			cm.tag=0;
			cm.CopyToBuf_C(sbuf, 0);
			return dosend( sbuf,0,cm.head.len);
		}

	}
	
	
	/**
	 * The threads start only after a successful connect, and sendThread exists before SendTestLed,
	 * which dosend needs to queue the first request.
	 */
	public class ConnectThread extends Thread {

		public void run() {
			if (!doconnect(m_svrIP, m_port)) {
				System.out.println("connect failed !");
			} else {
				recvThread = new RecvThread();
				recvThread.start();
				
				sendThread = new SendThread();
				sendThread.start();
				
				helloThread = new HelloThread();
				helloThread.start();
				SendTestLed();
			}
		}
	}
	
	/**
	 * Call before sending the request: calling it after a fast reply would clear the flag that
	 * reply set.
	 */
	public void setWaitSmMsg(int cmd){
		m_waitSmMsg = cmd;
		m_IsRecvSmMsg = false;
	}
	public boolean IsRecvSmMsg(){
		return m_IsRecvSmMsg;
	}
	
	/**
	 * -1 means no wait is pending.
	 */
	int m_waitSmMsg = -1;
	boolean m_IsRecvSmMsg = false;
	/**
	 * Both stay -1 until a brightness or volume reply arrives, or initTestMode sets them.
	 */
	public int curBright = -1;
	public String svrtime = "";
	public String localtime = "";
	public int curVolume = -1;
	public boolean m_IsTestMode = false;
	
		
	/**
	 * Most calls arrive on ConnectThread or the receiving thread, and StartSendFile's errors
	 * arrive on its caller's thread, so implementations cannot assume the UI thread.
	 */
	public interface IMainCallBack {

		final static int MSG_ShowMess=7001;          //显示消息
		final static int MSG_SaveConfig=7002;
		final static int MSG_ConnectOk = 7003;       //连接成功
		final static int MSG_ConnectFail =7004;      //连接失败
		final static int MSG_RefreshLedList =7005;
		
		
		public void ShowMsg(String s);
		public void HandlerMsg(String msg);

		public void HandlerMsg(int what);
		public void HandlerMsg(int what,int arg1);
		public void HandlerMsg(int what,String obj);
		public void ShowMsgBox(String s);
		
		public void onFileSendError(int no,String msg);
		public void onFileSendEnd();
		
		public void onSmLedPwd(int tag,int tag2);
		
	}
	
	/**
	 * Plain holder for the 315 reply; mcid holds 12 characters widened from single bytes.
	 */
	public class TLedInfo{
		int ver;
		int width;
		int height;
		String szName;
		String szMcv;
		int vertag;
		int tag;
		char[] mcid = new char[12];
		int diskspace;
		String szMcvName;
		String model;
		public TLedInfo(){
			ver  = 0;
			width = 0;
			height=0;
			szName="";
			szMcv="";
			vertag=0;
			tag=0;
			mcid=new char[12];
			diskspace=0;
			szMcvName="";
			model = "";
		}		
	}
	
	/**
	 * Only (0,0) and (2,0) set m_IsPwdOk, and no pair clears it; the pair reaches the callback
	 * either way.
	 */
	public void OnRecvSmLedPwd(byte[] buf,int dataoff,int buflen) {
		
		int off = dataoff;
		int tag = pt.buf2int(buf, off);off+=4;
		int tag2 = pt.buf2int(buf, off);off+=4;
		
		if (tag==0 && tag2==0) m_IsPwdOk = true;
		if (tag==2 && tag2==0) m_IsPwdOk = true;
				
		main.onSmLedPwd(tag,tag2);
		
	}
	
	/**
	 * Only the current brightness is kept; the other three fields are parsed and dropped.
	 */
	public void OnRecvSmMcvBright(byte[] buf,int dataoff,int buflen)
	{
		pt.TSM_McvBright sm = new pt.TSM_McvBright();
		int off = dataoff;
		sm.tag = pt.buf2int(buf, off); off+=4;
		sm.brightMode = pt.buf2int(buf,off); off+=4;
		sm.brightManual = pt.buf2int(buf,off); off+=4;
		sm.curBright = pt.buf2int(buf,off); off+=4;
		
		curBright = sm.curBright;
	}
	
	
	public void OnRecvSmMcvVolume(byte[] buf,int dataoff,int buflen)
	{
		pt.TSM_McvVolume sm = new pt.TSM_McvVolume();
		int off = dataoff;
		sm.tag = pt.buf2int(buf, off); off+=4;
		sm.volumeMode = pt.buf2int(buf,off); off+=4;
		sm.volumeManual = pt.buf2int(buf,off); off+=4;
		sm.curVolume = pt.buf2int(buf,off); off+=4;
		curVolume = sm.curVolume;
	}
	
	//收到控制卡配置文件
	public pt.TLedConfig m_LedConfig = null;
	
	/**
	 * A nonzero tag is ignored. With tag 0 the config starts at buffer offset 16 and gets
	 * buflen-16 bytes; the callback then gets what 322.
	 */
	public void OnRecvSmGetLedConfig(byte[] buf,int dataoff,int buflen) {		
		int off = dataoff;
		int tag = pt.buf2int(buf, off);off+=4;
		
		if (tag==0){
			off+=8;
			System.out.println("Recv LedConfig!!");
						
			m_LedConfig = new pt.TLedConfig();
			m_LedConfig.LoadFromBuf(buf, off, buflen-off);
			
			main.HandlerMsg(322);			
		}
	}
	
	public void OnRecvSmSetLedName(byte[] buf,int dataoff,int buflen) {		
		int off = dataoff;
		int tag = pt.buf2int(buf, off);off+=4;
	}
	
	
	boolean SendSetRgbMode(boolean onoff){
		return SendCmd(110, onoff?1:0, 0, 0, 0);
	}
	
	/**
	 * OnRecvSmSvrMsg handles server messages whose tag's low 16 bits equal this command code, 325.
	 */
	boolean SendGetTime()
	{
		pt.TCM_GetTime cm = new pt.TCM_GetTime();
		cm.head.cmd = 325;
		cm.head.len = cm.length();
		cm.tag = 0;

		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);		
	}
	
	/**
	 * Accepts only text with its dot at index 8 and swaps that dot for a space. Example:
	 * "12345678.901234" becomes "12345678 901234". localtime is taken at the same moment in the
	 * same format so the two can be compared.
	 */
	public void OnRecvSmSvrMsg(byte[] buf,int dataoff,int buflen)
	{
		pt.TSM_SvrMsg sm = new pt.TSM_SvrMsg();
		sm.getFromBuf(buf, dataoff);
		
		if ((sm.tag & 0xFFFF) == 325)
		{
			int k1 = sm.szMess.indexOf('.');
			
			if (k1==8){
				svrtime = sm.szMess.substring(0, 8)+" "+sm.szMess.substring(9);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
				this.localtime = dateFormat.format(new Date());
			}
		}
	}

	
	/**
	 * 324 and 323 parse the same structure; 324 stores the config, while 323 only reports success
	 * or failure by tag.
	 */
	public void OnRecvSmGetCardSet(byte[] buf,int dataoff,int buflen)
	{
		pt.TSM_GetCardSet sm = new pt.TSM_GetCardSet();
		sm.getFromBuf(buf, dataoff);
		cardset = sm.config;
	}

	public void OnRecvSmCardSet(byte[] buf,int dataoff,int buflen)
	{
		pt.TSM_GetCardSet sm = new pt.TSM_GetCardSet();
		sm.getFromBuf(buf, dataoff);
		if (sm.tag==0)
			main.HandlerMsg(Global.ss(R.string.shezhichenggong));
		else
			main.HandlerMsg(Global.ss(R.string.shezhishibai));
	}


	public boolean sendGetCardSet() {
		pt.TCM_GetCardSet cm = new pt.TCM_GetCardSet();
		cm.head.cmd = 324;
		cm.head.len = cm.length();
		cm.tag=0;
		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);
	}
	
	/**
	 * The frame is built into m_sbuf and copied by dosend, so later changes to cardset do not
	 * reach the queued frame.
	 */
	public boolean sendCardSet(pt.TCardSet cardset) {
		pt.TCM_CardSet cm = new pt.TCM_CardSet();
		cm.head.cmd = 323;
		cm.head.len = cm.length();
		cm.config = cardset;
		cm.tag=0;
		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);    
	}
	
	public boolean sendLedConfig(pt.TLedConfig LedConfig) {
		pt.TCM_LedConfig cm = new pt.TCM_LedConfig();
		cm.head.cmd = 321;
		cm.head.len = cm.length();
		cm.config = LedConfig;
		cm.tag=0;
		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);    
	}

	/**
	 * Each reply replaces playusb with a new object.
	 */
	public void OnRecvSmGetPlayUSB(byte[] buf,int dataoff,int buflen)
	{
		playusb = new pt.TSM_GetPlayUSB();
		playusb.getFromBuf(buf, dataoff);		
		
	}

	boolean sendGetPlayUSB() {
		pt.TCM_GetPlayUSB cm = new pt.TCM_GetPlayUSB();
		cm.head.cmd = 359;
		cm.head.len = cm.length();
		cm.tag=0;
		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);	
	}
	
	boolean isOneBoard(){
		return (ledinfo.tag & 0x1000) != 0;
	}
	
	/**
	 * Frame 336 with the mode in cmd and the four integers zero.
	 */
	public boolean sendHDMI_IN(int mode){
		pt.TCM_HdmiIn cm = new pt.TCM_HdmiIn();
		cm.head.cmd = 336;
		cm.head.len = cm.length();
		cm.cmd = mode;
		cm.n1 = 0;
		cm.n2 = 0;
		cm.n3 = 0;
		cm.n4 = 0;
		cm.CopyToBuf_C(m_sbuf, 0);
		return dosend( m_sbuf,0,cm.head.len);	
	}
	
	/**
	 * Use in place of connect: fills ledinfo, m_LedConfig, cardset, brightness and volume with
	 * fixed values, and m_IsTestMode makes IsConnected and dosend succeed, so send methods report
	 * success though nothing is sent.
	 */
	public void initTestMode(String name,String IP){
		m_svrIP = IP;
		ledinfo.diskspace = 1200;
		ledinfo.szName = name;
		ledinfo.szMcv = "Demo1";
		ledinfo.ver = 1999;
		curBright = 75;
		curVolume = 100;
		m_IsTestMode = true;
		m_LedConfig = new pt.TLedConfig();
		m_LedConfig.SSID = "";
		m_LedConfig.wifiPwd = "";
		m_LedConfig.wifiType = "";
		m_LedConfig.fontscale = 0;
		m_LedConfig.SvrAddr = "";
		m_LedConfig.SvrPort = 8102;
		m_LedConfig.WorkMode = 0;
		m_LedConfig.LedName = name;
		m_LedConfig.openAP = 0;
		m_LedConfig.is_setOpenAP=0;
		m_LedConfig.screenwidth = 0;
		m_LedConfig.screenheight = 0;
		m_LedConfig.netmode = 0;
		m_LedConfig.ver = 1999;
		m_LedConfig.ethmode = 0;
		m_LedConfig.staticIP = "";
		m_LedConfig.gateway = "";
		m_LedConfig.mcnetMode = 8;
		m_LedConfig.mask = 0;
		m_LedConfig.ret1 = 0;
		m_LedConfig.tag1 = 0;
		m_LedConfig.res4 = 0;
		m_LedConfig.res5 = 0;
		m_LedConfig.res6 = 0;
		m_LedConfig.res7 = 0;
		m_LedConfig.res8 = 0;
		m_LedConfig.ppid = "";
		m_LedConfig.pppwd = "";
		m_LedConfig.ppsvr = "";
		m_LedConfig.ppport = 0;
		m_LedConfig.apssid = "";
		m_LedConfig.appwd = "";
		m_LedConfig.ipmask = "";
		m_LedConfig.dns1 = "";
		m_LedConfig.dns2 = "";
		
		cardset = new pt.TCardSet();
		cardset.cardwidth = 128;
		cardset.cardheight = 256;
		cardset.cardtype = 8;
		cardset.iscrossx = 1;
		cardset.isright = 1;
		cardset.isdown = 1;
		cardset.xcount = 5;
		cardset.ycount = 3;
	}
	
	
	boolean IsTestMode(){
		return m_IsTestMode;
	}
	
}
