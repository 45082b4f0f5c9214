/*
 * Wraps one DatagramSocket shared by two threads. The helper itself is the receive thread: run()
 * blocks on receive and hands each datagram to the IUDPRecvFunc callback on that thread. Start
 * opens a socket on a system-chosen port, while Listen binds a fixed port. Either way a SendThread
 * is created to drain packets queued by send() when it is called on the Android main thread; calls
 * from other threads send directly. Stop ends both loops through their flags and by closing the
 * socket. Static getValue/getInt parse "key=value;" strings.
 */
package com.mc.ledset;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

// UDP收发类，UDP客户端或服务端
public class UDPHelper extends Thread {
	private SendThread sendThread = null;
	
	/**
	 * Holds a FIFO of packets queued from the main thread and checks it every 50 ms while empty.
	 * sendPacket and the poll lock the same monitor, this SendThread object.
	 */
	private class SendThread extends Thread {
		LinkedList<DatagramPacket> plist = new LinkedList<DatagramPacket>();

		public synchronized void sendPacket(DatagramPacket p) {
			plist.addLast(p);
		}
		
		private boolean isstop =false;
		public void Stop()
		{
			isstop =true;
		}

		public void run() {
			while (isstop ==false) {
				DatagramPacket p;
				synchronized (this) {
					p = plist.pollFirst();
				}
				if (p == null) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Reads the outer socket for each packet, so once Stop has nulled it this loop
					// exits on the next queued packet and leaves the rest unsent.
					DatagramSocket socket=m_socket;
					if(socket==null)break;
					if (p != null) {
						try {
							socket.send(p);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static final int MAXRECVLEN = 1024;
	/** Where broad() sends. */
	public static String m_broadIP = "255.255.255.255";
	public String m_serverIP = "";
	public int m_port = 6900;
	/**
	 * Shared by the receive loop, SendThread and direct send() callers. Stop closes it and sets it
	 * to null.
	 */
	DatagramSocket m_socket = null; // 数据包处理对象

	private boolean IsRunning = false;
	private boolean IsStop = false;
	/**
	 * The same buffer is reused for every receive, so the array passed to onRecv is overwritten by
	 * the next datagram. A callback must copy len bytes if it keeps them.
	 */
	private byte[] recvbuf = new byte[MAXRECVLEN];

	public interface IUDPRecvFunc {
		void onRecv(UDPHelper udp, String recvIP, int port, byte[] buf, int len);
	}

	private IUDPRecvFunc onrecv = null;
	private boolean IsServer = false;

	public UDPHelper(IUDPRecvFunc onrecv) {
		this.onrecv = onrecv;
	}

	/**
	 * Returns false if the receive loop is already running or the socket cannot be created. The
	 * receive thread is started before the sender exists, so early main-thread sends are dropped.
	 */
	public boolean Start() {
		if (IsRunning)
			return false;
		IsServer = false;
		try {
			m_socket = new DatagramSocket();
			start();// 线程开始收包接收
			if(sendThread==null) {
                sendThread = new SendThread();
				sendThread.start();
			}
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setSvr(String svrIP, int svrPort) {
		m_serverIP = svrIP;
		m_port = svrPort;
	}

	public boolean Listen(int port) {
		if (IsRunning)
			return false;
		IsServer = true;
		m_port = port;
		try {
			// Binds the given port so peers can reach this end at a known address. The receive
			// thread starts only after the socket and sender are ready.
			m_socket = new DatagramSocket(m_port);// 设置接收端口
			if(m_socket==null)return false;
			if(sendThread==null) {
				sendThread = new SendThread();
				sendThread.start();
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}
		start();// 线程开始收包接收
		return true;
	}

	/**
	 * Sets the flag before closing, so when close() makes the blocked receive() throw, run() sees
	 * IsStop and exits. It then sleeps 100 ms on the caller's thread.
	 */
	public void Stop() {
		IsStop = true;
		if (m_socket != null) {
			if (sendThread != null) {
				sendThread.Stop();
				sendThread = null;
			}
			m_socket.close();
			m_socket = null;
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void run() { // 线程开始循环接收数据
		DatagramPacket packet = new DatagramPacket(recvbuf, recvbuf.length);
		IsRunning = true;
		while (!IsStop) { // 循环接收数据
			try {
				// Blocks until a datagram arrives. An IOException, including the one raised by
				// close(), is printed, and then the loop checks IsStop again.
				m_socket.receive(packet);
				// getData returns recvbuf itself, not a copy.
				byte[] recvBuffer = packet.getData(); // 取出接收到的数据
				int recvlen = packet.getLength(); // 接收到的数据长度
				if (recvlen <= 0)
					continue;
				String ip = null;
				int port = 0;
				InetAddress address = packet.getAddress();// 取出数据发送端的ip等数据
				if (address != null) {
					ip = address.getHostAddress();
					port = packet.getPort();
				}
				if (onrecv != null) {
					onrecv.onRecv(this, ip, port, recvBuffer, recvlen);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		IsRunning = false;
	}

	public void send(String data) {
		send(data.getBytes(), data.getBytes().length);
	}

	public void send(byte[] _buf, int _len) {
		send(m_serverIP, m_port, _buf, _len);
	}

	public void send(String ip, int port, String data) {
		send(ip, port, data.getBytes(), data.getBytes().length);
	}

	public void send(String ip, int port, byte[] _buf, int _len) {
		if (m_socket == null)
			return;
		InetAddress dstAddr;
		try {
			dstAddr = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}
		DatagramPacket packet = new DatagramPacket(_buf, _len, dstAddr, port);

		// Android forbids network I/O on the main thread, so those packets go to SendThread's
		// queue. If sendThread is null (before Start/Listen or after Stop), the packet is
		// discarded.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (sendThread != null) {
				sendThread.sendPacket(packet);
			}
		} else {
			try {
				m_socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void broad(int port, String data) {
		send(m_broadIP, port, data.getBytes(), data.getBytes().length);
	}

	public void broad(int port, byte[] _buf, int _len) {
		send(m_broadIP, port, _buf, _len);
	}

	// 解析字符串得到=号之后的数据，过滤后续";"，可以解析双引号形式，含有;的字符串。
	public static String getValue(String src, String key) {
		// Example: for src a=1;name="x;y";b=2, key name gives x;y and key b gives 2. A missing key
		// gives "".
		String keyb = key + "=";
		int p = src.indexOf(keyb);
		if (p < 0)
			return "";
		p += keyb.length(); // 值的起始位置
		if (p < src.length() && src.charAt(p) == '"') {
			int q = src.indexOf('"', p + 1);
			// When the quote is unclosed, q is -1 and parsing falls to the ';' rule. The leading
			// quote is then kept, so name="abc gives "abc.
			if (q > p) {
				return src.substring(p + 1, q);
			}
		}
		int e = src.indexOf(';', p);
		if (e < 0)
			e = src.length();
		String v = src.substring(p, e);
		return v;
	}

	/**
	 * A missing key yields "", which fails to parse and so returns 0.
	 */
	public static int getInt(String src, String key) {
		int val = 0;
		String v = getValue(src, key);
		try {
			val = Integer.parseInt(v);
		} catch (Exception e) {
			val = 0;
		}
		return val;
	}

}
