/*
 * Sends and receives UDP datagrams over one socket, either as a client on a system-chosen port or
 * as a server bound to a given port. The object is itself the receive thread: it loops on receive
 * and passes each datagram to the callback given at construction, reusing one buffer. Sends made
 * from the Android main thread are queued to a SendThread, which polls its list every 50 ms; sends
 * from other threads go straight to the socket. Static helpers read values out of strings of the
 * form name=value;name2=value2.
 */
package com.ralroren.mcsvr;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class UDPHelper extends Thread {
	/**
	 * body is the shared receive buffer; it is valid only for len bytes and only until the next
	 * datagram overwrites it.
	 */
	public interface IUDPRecvFunc{void onRecv(UDPHelper caller,String srcip,int srcport,byte[] body,int len);}
	public int m_maxrecvlen=1024;
	public String m_serverIP="";	//服务器的IP地址
	public int m_port=6900;				//要使用的端口号
	/** Where broad() sends; tests and runs on one machine point it at this machine. */
	public static String m_broadIP = "255.255.255.255";
	DatagramSocket m_socket=null;		//socket实例
	/**
	 * IsStop ends the receive loop and is never cleared, and a Thread can be started only once, so
	 * a stopped helper cannot be started again.
	 */
	private boolean IsRunning=false,IsStop=false;
	private byte[] recvbuf=null;
	private IUDPRecvFunc onrecv=null;
	private boolean IsServer=false;
	private SendThread sendThread=null;

	public UDPHelper(IUDPRecvFunc newrecvfunc){onCreate(newrecvfunc, 1024);}
	public UDPHelper(IUDPRecvFunc newrecvfunc,int maxrecvlen){onCreate(newrecvfunc, maxrecvlen);}
	private void onCreate(IUDPRecvFunc newrecvfunc,int maxrecvlen)
	{
		onrecv=newrecvfunc;
		m_maxrecvlen=maxrecvlen;
		recvbuf=new byte[m_maxrecvlen];
	}
	public boolean StartAsClient()
	{
		if(IsRunning) return false;
		IsServer=false;
		boolean brt=true;
		try {
			// A socket with no bound port gets one chosen by the system; replies sent to it reach
			// the receive loop.
			m_socket =  new DatagramSocket();
			start();
            //开始独立的发送线程
            sendThread=new SendThread();
            sendThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
			brt=false;
		}
		return brt;
	}
    public void setSvr(String ip,int port)
    {
        m_serverIP=ip;
        m_port=port;
    }
	public boolean Listen(int port)
	{
		if(IsRunning) return false;
		IsServer=true;
		m_port=port;
        //建立socket接收
		try {
            // If the port is in use, binding throws SocketException; no receive thread starts and
            // false is returned.
            m_socket = new DatagramSocket(m_port);
            //开始独立的发送线程
            sendThread=new SendThread();
            sendThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
			return false;
        }
		start();
		return true;
	}
	public void Stop()
	{
		// The flag is set before the socket closes, so the exception that the close raises in a
		// blocked receive is caught and the loop then exits.
		IsStop=true;
		try {
			if(m_socket!=null)
			{
                if(sendThread!=null)
                {
                    sendThread.Stop();
                    sendThread=null;
                }
				m_socket.close();
				m_socket=null;
				// The 100 ms pause gives the receive and send threads time to leave their loops.
				sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    public void run()
	{
		int len=0;
		// This is the same array as recvbuf, so datagrams longer than m_maxrecvlen are cut to that
		// length.
		byte[] buf=recvbuf;
		String srcip;
        int srcport;

        DatagramPacket packet=new DatagramPacket(buf, buf.length);
		IsRunning=true;

		while (!IsStop)
		{
			try
			{
				m_socket.receive(packet);
				buf=packet.getData();
				len=packet.getLength();
        		// Zero-length datagrams are skipped without calling the callback.
        		if(len<=0)
        		{
        			System.out.println("d9:udp packet len="+len);
        			continue;
        		}
    			InetAddress ia = packet.getAddress();
    			if(ia!=null)
    			{
    				srcip=ia.getHostAddress();
                    srcport=packet.getPort();
    			}
    			else
    			{
    				srcip=null;
                    srcport=0;
    			}
                // The callback runs on this receive thread, not on the main thread.
                if (onrecv!= null) onrecv.onRecv(this, srcip, srcport, buf, len);
			}catch(IOException e)
			{
                e.printStackTrace();
			}
		}
		IsRunning=false;
	}
	
	//发送字符串数据
	public boolean send(String s){return send(s.getBytes(),s.getBytes().length);}
	public boolean send(byte[] sendbuf,int len)
	{
		// Sends to m_serverIP and m_port, as set by setSvr; Listen also sets m_port.
		return send(m_serverIP, m_port, sendbuf, len);
	}
	public boolean send(String ip,int port,String s)
	{
		return send(ip, port, s.getBytes(), s.getBytes().length);
	}
    public boolean send(String ip, int port, byte[] sendbuf, int len) {
        if(m_socket==null)	 return false;
        InetAddress iAddr;
        try {
            // Accepts host names as well as literal addresses; a name that cannot be resolved
            // returns false.
            iAddr = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        // 创建发送类型的数据报：
        DatagramPacket packet = new DatagramPacket(sendbuf, len, iAddr, port);
        try {
            //在主线程则添加线程发送
            if(Thread.currentThread()==Looper.getMainLooper().getThread())
                { if(sendThread!=null) sendThread.sendPacket(packet); }
            else {
                m_socket.send(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
	public boolean broad(int port,String s)
	{
		return send(m_broadIP,port, s.getBytes(), s.getBytes().length);
	}
	public boolean broad(int port,byte[] sendbuf,int len)
	{
		return send(m_broadIP,port,sendbuf,len);
	}

    private class SendThread extends Thread {
        /**
         * Guarded by this object's lock: sendPacket adds packets on the caller's thread, and run
         * removes them on the send thread.
         */
        LinkedList<DatagramPacket>plist=new LinkedList<DatagramPacket>();
        private boolean isstop=false;
        public synchronized void sendPacket(DatagramPacket p)
        {
            plist.addLast(p);
        }
        public void Stop()
        {
            isstop=true;
        }

        @Override
        public void run() {
            for(;;)
            {
                if(isstop) break;
                boolean empty;
                // The check and the removal take the lock separately, but only this thread
                // removes, so a non-empty list stays non-empty between the two steps.
                synchronized (this) { empty=plist.isEmpty(); }
                if(empty)
                {
                    try {
                        // While the list is empty it is polled every 50 ms, so a queued packet may
                        // wait up to that long.
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    DatagramPacket packet;
                    synchronized (this) { packet=plist.removeFirst(); }
                    // Reads m_socket once, so a concurrent Stop that nulls it ends this thread
                    // here instead of failing in the middle of a send.
                    DatagramSocket socket=m_socket;
                    if(socket==null) break;
                    try {
                        if(packet!=null)
                            socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * Finds the name either after a semicolon or at the very start of s; anywhere else gives an
	 * empty string. For s = a=1;b="x;y";c=3, name b is found as ;b= at 3, the opening quote is at
	 * 6 and the closing quote at 10, so the result is x;y; name c gives 3.
	 */
	public static String getValue(String s,String name)
	{
		String name2=";"+name+"=";
		int p=s.indexOf(name2);
		if(p<0)
		{
			name2=name+"=";
			p=s.indexOf(name2);
			if(p!=0){
                return "";
            }
		}
		int len=s.length();
		// 值的起始位置
		int vp=p+name2.length();
		int ep=vp;
		int qp=vp;
		boolean ishassign=false;
		// 值以引号开头时取引号内的内容
		if(vp<len&&s.charAt(vp)=='"')
		{
			qp=s.indexOf('"',vp+1);
			if(qp>vp)
			{
				ishassign=true;
				ep=qp+1;
			}
		}
		ep=s.indexOf(';',ep);
		if(ep<0) ep=len;
		if(ishassign)
		    return s.substring(vp+1, qp);
		else
		    return s.substring(vp, ep);
	}
	public static int getInt(String s,String name)
	{
		// A missing name gives an empty string, which fails to parse, so absence also yields 0.
		String val=getValue(s,name);
		int rt=0;
		try {
			rt=Integer.parseInt(val);
		} catch (Exception e) {
			// 无法解析时返回0
			rt=0;
		}
		return rt;
	}
	public static long getLong(String s,String name)
	{
		String val=getValue(s,name);
		long rt=0;
		try {
			rt=Long.parseLong(val);
		} catch (Exception e) {
			// 无法解析时返回0
			rt=0;
		}
		return rt;
	}
	public static Date getDate(String s,String name)
	{
		String val=getValue(s,name);
		if(val==null) return null;
		SimpleDateFormat formatter; 
		// Values of up to 10 characters are parsed as a date alone, longer ones as date and time;
		// a missing name gives an empty value that fails to parse and yields null.
		if(val.length()<=10)	//日期格式
			formatter = new SimpleDateFormat ("yyyy-MM-dd");
		else
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date bt;
		try {
			bt = formatter.parse(val);
		} catch (ParseException e) {
			e.printStackTrace();
			bt=null;
		}
		return bt;
	}
}
