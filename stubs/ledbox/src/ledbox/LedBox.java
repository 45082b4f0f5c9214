/*
 * Answers the app's discovery and control traffic on one machine. The constructor binds two UDP
 * sockets and a TCP server to one address, derives mac and mcid from that address's bytes, and
 * starts a daemon thread for each socket. Each accepted connection gets its own daemon thread,
 * which reads length-prefixed frames and dispatches them by command in handle. Box-wide state is
 * kept in volatile public fields shared by all threads, while login state and send-back progress
 * are kept per connection in Conn. Sending a program back is paced by the client: each 363 or 364
 * request it sends makes handle reply with the next file head or data block.
 */
package ledbox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the controller box (an LED display controller), for runs and tests on one machine.
 * It plays nothing: it keeps what the app sends and answers from what it holds.
 * UDP (search port, 6900): cmd=1001 gets cmd=1002 with its name (a box of version 1986 or older
 * answers cmd=4001 with cmd=4002 instead), 4003 gets 4004 with its sync state, 4005 sets that
 * state, 1007 with its mcid (or with its address and no mcid, or with mode=1) counts as
 * identified. The old boxes' port (9900) logs HardStart, Paint,Red and HardEnd.
 * TCP (8100), messages of an 8-byte little-endian header (len, cmd): 315 state, 322 settings,
 * 320 heartbeat, 357 log in and set the password, 301/302 files kept under folder/program/,
 * 303 play ("" stops) answered by 312, 310 the programs held, 311 delete, 316 name, 306 Wi-Fi,
 * 308 size, 321 card type, 323/324 card set, 325/326 time, 341 brightness, volume, RGB, Lx,
 * pause, resume, screen on and off (342/349 report brightness and volume), 336 HDMI-in,
 * 338 reboot (drops the connections), 356/359 USB play, 362 sends a program back
 * (363/364/365), 366 sends a program's icon.jpg (367).
 *
 * Run: java -cp target/test-classes ledbox.LedBox [folder] [address]
 */
public class LedBox {
	static final int CHUNK = 60000;
	public final File root;
	public final long mac;
	public final String mcid;
	final DatagramSocket udp, hello;
	final ServerSocket tcp;
	final List<Socket> conns = Collections.synchronizedList(new ArrayList<Socket>());

	public volatile String name = "LED1", password = "", current = "";
	public volatile int ver = 3100, width = 640, height = 360, bright = 70, volume = 100, rgb, lx, cardType = 8;
	public volatile boolean paused, screenOff, hdmiIn;
	public volatile int reboots, identified, logins;
	public volatile String ssid = "", wifiPwd = "", wifiType = "", time = "", timeZone = "";
	public volatile int samemode, autosame;
	public volatile long headmac;
	public volatile int usbmode, usbstyle;
	public volatile String usbCheckFile = "", usbText = "";
	public volatile byte[] cardSet = new byte[1072];
	long clockOffset;
	/** The head (cmd and length) of each TCP message received, in order, as "cmd:len". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** What came on the old boxes' port, in order. */
	public final List<String> painted = Collections.synchronizedList(new ArrayList<String>());

	public LedBox(File root, String host, int udpPort, int tcpPort, int helloPort) throws IOException {
		this.root = root;
		root.mkdirs();
		InetAddress a = InetAddress.getByName(host);
		byte[] ip = a.getAddress();
		mac = 0x020000000000L | (ip[0] & 0xFFL) << 24 | (ip[1] & 0xFF) << 16 | (ip[2] & 0xFF) << 8 | ip[3] & 0xFF;
		mcid = String.format("LB%010d", mac % 10000000000L);
		int[] card = {cardType, 128, 120, 5, 3, 1, 1, 1};
		for (int i = 0; i < card.length; i++)
			putInt(cardSet, 4 * i, card[i]);
		udp = new DatagramSocket(new InetSocketAddress(a, udpPort));
		hello = new DatagramSocket(new InetSocketAddress(a, helloPort));
		tcp = new ServerSocket();
		tcp.bind(new InetSocketAddress(a, tcpPort));
		thread(this::listenUdp);
		thread(this::listenHello);
		thread(this::accept);
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int helloPort() {
		return hello.getLocalPort();
	}

	public void close() throws IOException {
		udp.close();
		hello.close();
		tcp.close();
		drop();
	}

	void drop() throws IOException {
		synchronized (conns) {
			for (Socket s : conns)
				s.close();
			conns.clear();
		}
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// ---- UDP ----

	void listenUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				answer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
			} catch (IOException e) {
				if (!udp.isClosed())
					e.printStackTrace();
			}
		}
	}

	void listenHello() {
		byte[] buf = new byte[2048];
		while (!hello.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				hello.receive(p);
				String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				painted.add(s);
				System.out.println("ledbox " + name + ": " + s);
			} catch (IOException e) {
				if (!hello.isClosed())
					e.printStackTrace();
			}
		}
	}

	void answer(String text, SocketAddress from) throws IOException {
		String cmd = value(text, "cmd");
		String reply = null;
		if (cmd.equals("1001") && ver > 1986 || cmd.equals("4001") && ver <= 1986)
			reply = String.format("cmd=%d;name=\"%s\";ap=", cmd.equals("1001") ? 1002 : 4002, name);
		else if (cmd.equals("4003"))
			reply = String.format("cmd=4004;mac=%d;samemode=%d;headmac=%d;autosame=%d", mac, samemode, headmac, autosame);
		else if (cmd.equals("4005")) {
			samemode = Integer.parseInt(value(text, "samemode"));
			headmac = Long.parseLong(value(text, "headmac"));
			autosame = Integer.parseInt(value(text, "autosame"));
		} else if (cmd.equals("1007") && (value(text, "mode").equals("1") || value(text, "mcid").equals(mcid)
				|| value(text, "mcid").isEmpty() && value(text, "ip").equals(udp.getLocalAddress().getHostAddress()))) {
			identified++;
			System.out.println("ledbox " + name + ": identified");
		}
		if (reply != null) {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			udp.send(new DatagramPacket(b, b.length, from));
		}
	}

	/** The value of key in "k=v;k2=v2". */
	static String value(String text, String key) {
		for (String kv : text.split(";"))
			if (kv.startsWith(key + "="))
				return kv.substring(key.length() + 1);
		return "";
	}

	// ---- TCP ----

	void accept() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				conns.add(s);
				thread(() -> serve(s));
			} catch (IOException e) {
				if (!tcp.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** One connection: its login, the file being received and the program being sent back. */
	class Conn {
		final Socket s;
		final OutputStream out;
		boolean loggedIn;
		File file;
		String prog;
		ArrayDeque<File> queue;
		byte[] data;
		int pos, block;

		Conn(Socket s) throws IOException {
			this.s = s;
			out = s.getOutputStream();
		}

		void send(byte[] m) throws IOException {
			synchronized (out) {
				out.write(m);
				out.flush();
			}
		}
	}

	void serve(Socket s) {
		try {
			Conn c = new Conn(s);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				int len = getInt(head, 0);
				byte[] m = Arrays.copyOf(head, len);
				in.readFully(m, 4, len - 4);
				handle(c, m);
			}
		} catch (IOException e) {
			conns.remove(s);
		}
	}

	void handle(Conn c, byte[] m) throws IOException {
		int cmd = getInt(m, 4);
		received.add(cmd + ":" + m.length);
		switch (cmd) {
		case 315:
			c.send(testLed());
			c.send(level(342, bright));
			c.send(level(349, volume));
			break;
		case 322:
			c.send(ledConfig());
			break;
		case 357: {
			int tag = getInt(m, 8);
			String pwd = getU16(m, 20, 20);
			int err = 0;
			if (tag == 0) {
				logins++;
				err = pwd.equals(password) ? 0 : 1;
				c.loggedIn = err == 0;
			} else if (password.isEmpty() || c.loggedIn) {
				password = pwd;
				c.loggedIn = true;
			} else
				err = 2;
			byte[] b = msg(357, 16);
			putInt(b, 8, tag);
			putInt(b, 12, err);
			c.send(b);
			break;
		}
		case 301: {
			if (!password.isEmpty() && !c.loggedIn) {
				c.send(ack(301, 1));
				break;
			}
			c.file = new File(new File(root, getU16(m, 8, 200)), getU16(m, 408, 200));
			c.file.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(c.file)) {
				o.write(m, 820, getInt(m, 816));
			}
			c.send(ack(301, 0));
			break;
		}
		case 302:
			try (FileOutputStream o = new FileOutputStream(c.file, true)) {
				o.write(m, 20, getInt(m, 16));
			}
			c.send(ack(302, 0));
			break;
		case 303: {
			current = getU16(m, 8, 200);
			byte[] b = msg(312, 488);
			putU16(b, 8, current, 200);
			putU16(b, 408, current.isEmpty() ? "" : title(new File(root, current)), 40);
			c.send(b);
			break;
		}
		case 310:
			c.send(mcvList());
			break;
		case 311:
			delete(new File(root, getU16(m, 8, 200)));
			break;
		case 316:
			name = getU16(m, 8, 40);
			c.send(ack(316, 0));
			break;
		case 306:
			ssid = getU16(m, 8, 40);
			wifiPwd = getU16(m, 88, 40);
			wifiType = getU16(m, 168, 20);
			c.send(ack(306, 0));
			break;
		case 308:
			width = getInt(m, 8);
			height = getInt(m, 12);
			break;
		case 321:
			if ((getInt(m, 20 + 884) & 4) != 0)
				cardType = getInt(m, 20 + 880);
			break;
		case 323:
			cardSet = Arrays.copyOfRange(m, 20, 20 + 1072);
			cardType = getInt(cardSet, 0);
			c.send(cardMsg(323));
			break;
		case 324:
			c.send(cardMsg(324));
			break;
		case 325: {
			byte[] b = msg(319, 212);
			putInt(b, 8, 325);
			putU16(b, 12, new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date(System.currentTimeMillis() + clockOffset)), 100);
			c.send(b);
			break;
		}
		case 326:
			time = getC8(m, 12, 40);
			timeZone = getC8(m, 52, 40);
			try {
				clockOffset = new SimpleDateFormat("yyyyMMdd.HHmmss").parse(time).getTime() - System.currentTimeMillis();
			} catch (java.text.ParseException e) {
				clockOffset = 0;
			}
			break;
		case 341:
			command(c, getInt(m, 8), getInt(m, 12));
			break;
		case 336:
			hdmiIn = getInt(m, 8) == 101;
			break;
		case 338:
			if (getC8(m, 28, 100).equals("reboot")) {
				reboots++;
				paused = screenOff = hdmiIn = false;
				drop();
			}
			break;
		case 356:
			usbmode = getInt(m, 12);
			usbstyle = getInt(m, 16);
			usbCheckFile = getU16(m, 20, 20);
			usbText = getU16(m, 60, 200);
			c.send(ack(356, 0));
			break;
		case 359: {
			byte[] b = msg(359, 460);
			putInt(b, 12, usbmode);
			putInt(b, 16, usbstyle);
			putU16(b, 20, usbCheckFile, 20);
			putU16(b, 60, usbText, 200);
			c.send(b);
			break;
		}
		case 362: {
			c.prog = getU16(m, 12, 200);
			File[] fs = new File(root, c.prog).listFiles();
			if (fs == null) {
				c.send(ack(365, 2));
				break;
			}
			Arrays.sort(fs);
			c.queue = new ArrayDeque<File>(Arrays.asList(fs));
			nextFile(c);
			break;
		}
		case 363:
		case 364: {
			int tag = getInt(m, 8);
			if (tag == 5 || tag == 0 && c.pos >= c.data.length)
				nextFile(c);
			else if (tag == 0)
				sendBlock(c);
			break;
		}
		case 366:
			sendIcon(c, getU16(m, 36, 200));
			break;
		}
	}

	void command(Conn c, int cmd, int n1) throws IOException {
		switch (cmd) {
		case 101:
			bright = n1;
			c.send(level(342, bright));
			break;
		case 114:
			volume = n1;
			c.send(level(349, volume));
			break;
		case 110:
			rgb = n1;
			break;
		case 127:
			lx = n1;
			break;
		case 131:
		case 132:
			paused = cmd == 131;
			break;
		case 120:
		case 121:
			screenOff = cmd == 121;
			break;
		}
	}

	byte[] testLed() {
		byte[] b = msg(315, 208);
		putInt(b, 8, ver);
		putInt(b, 12, width);
		putInt(b, 16, height);
		putU16(b, 20, name, 40);
		putU16(b, 100, current, 40);
		putInt(b, 184, (password.isEmpty() ? 0 : 1) | (rgb != 0 ? 0x10 : 0) | 0x40 | (lx != 0 ? 0x10000 : 0));
		putC8(b, 188, mcid, 12);
		putInt(b, 200, (int) Math.min(Integer.MAX_VALUE, root.getUsableSpace() >> 20));
		return b;
	}

	byte[] ledConfig() {
		byte[] b = msg(322, 1280);
		int o = 20;
		putU16(b, o, ssid, 40);
		putU16(b, o + 80, wifiPwd, 40);
		putU16(b, o + 160, wifiType, 20);
		putInt(b, o + 200, Float.floatToIntBits(1.0f));
		putU16(b, o + 612, name, 100);
		putInt(b, o + 820, width);
		putInt(b, o + 824, height);
		putInt(b, o + 832, ver);
		putInt(b, o + 880, cardType);
		return b;
	}

	byte[] cardMsg(int cmd) {
		byte[] b = msg(cmd, 1092);
		System.arraycopy(cardSet, 0, b, 20, 1072);
		return b;
	}

	static byte[] level(int cmd, int value) {
		byte[] b = msg(cmd, 24);
		putInt(b, 16, value);
		putInt(b, 20, value);
		return b;
	}

	static byte[] ack(int cmd, int tag) {
		byte[] b = msg(cmd, 12);
		putInt(b, 8, tag);
		return b;
	}

	/** 310: name?bytes?date?title of each program, joined by '|', in one message (flag 3). */
	byte[] mcvList() {
		StringBuilder sb = new StringBuilder();
		File[] fs = root.listFiles();
		if (fs != null) {
			Arrays.sort(fs);
			for (File d : fs) {
				File xml = new File(d, "mcv.xml");
				if (!xml.exists())
					continue;
				long size = 0;
				for (File f : d.listFiles())
					size += f.length();
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(xml.lastModified()));
				sb.append(d.getName()).append('?').append(size).append('?').append(date).append('?').append(title(d)).append('|');
			}
		}
		byte[] b = msg(310, 20 + 8200);
		putInt(b, 8, 3);
		putU16(b, 20, sb.toString(), 4099);
		return b;
	}

	/** The name a program's mcv.xml gives it. */
	static String title(File dir) {
		try {
			String xml = new String(Files.readAllBytes(new File(dir, "mcv.xml").toPath()), StandardCharsets.UTF_8);
			Matcher mt = Pattern.compile("<mcv[^>]*\\sname=\"([^\"]*)\"").matcher(xml);
			return mt.find() ? mt.group(1) : "";
		} catch (IOException e) {
			return "";
		}
	}

	static void delete(File f) {
		File[] fs = f.listFiles();
		if (fs != null)
			for (File x : fs)
				delete(x);
		f.delete();
	}

	/** 363 starts the next file of the program being sent back (whole if under 60000 bytes); 365 ends. */
	void nextFile(Conn c) throws IOException {
		File f = c.queue.poll();
		if (f == null) {
			c.send(ack(365, 0));
			return;
		}
		c.data = Files.readAllBytes(f.toPath());
		c.pos = c.data.length < CHUNK ? c.data.length : 0;
		c.block = 0;
		byte[] b = msg(363, 820 + c.pos);
		putU16(b, 8, c.prog, 200);
		putU16(b, 408, f.getName(), 200);
		putInt(b, 808, c.data.length);
		putInt(b, 816, c.pos);
		System.arraycopy(c.data, 0, b, 820, c.pos);
		c.send(b);
	}

	void sendBlock(Conn c) throws IOException {
		int n = Math.min(CHUNK, c.data.length - c.pos);
		byte[] b = msg(364, 20 + n);
		putInt(b, 8, c.pos + n >= c.data.length ? 1 : 0);
		putInt(b, 12, ++c.block);
		putInt(b, 16, n);
		System.arraycopy(c.data, c.pos, b, 20, n);
		c.pos += n;
		c.send(b);
	}

	/** 367: an 88-byte head, the data, then the program's name; no icon gives tag 1 and no data. */
	void sendIcon(Conn c, String prog) throws IOException {
		File f = new File(new File(root, prog), "icon.jpg");
		byte[] data = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		int info = 2 * (prog.length() + 1), pos = 0, no = 0;
		do {
			int n = Math.min(CHUNK, data.length - pos);
			byte[] b = msg(367, 88 + n + info);
			putInt(b, 8, f.exists() ? 0 : 1);
			putInt(b, 12, 4);
			putInt(b, 36, pos + n >= data.length ? 1 : 0);
			putInt(b, 40, no++);
			putInt(b, 44, 88);
			putInt(b, 48, data.length);
			putInt(b, 52, n);
			putInt(b, 68, info);
			System.arraycopy(data, pos, b, 88, n);
			putU16(b, 88 + n, prog, info / 2);
			c.send(b);
			pos += n;
		} while (pos < data.length);
	}

	// ---- packing: little-endian ints, UTF-16LE and one-byte text fields ----

	static byte[] msg(int cmd, int len) {
		byte[] b = new byte[len];
		putInt(b, 0, len);
		putInt(b, 4, cmd);
		return b;
	}

	static void putInt(byte[] b, int o, int v) {
		for (int i = 0; i < 4; i++)
			b[o + i] = (byte) (v >> 8 * i);
	}

	static int getInt(byte[] b, int o) {
		return b[o] & 0xFF | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
	}

	static void putU16(byte[] b, int o, String s, int chars) {
		for (int i = 0; i < Math.min(s.length(), chars - 1); i++) {
			b[o + 2 * i] = (byte) s.charAt(i);
			b[o + 2 * i + 1] = (byte) (s.charAt(i) >> 8);
		}
	}

	/** A UTF-16LE field of up to chars chars, ending at a zero char or at the message's end. */
	static String getU16(byte[] b, int o, int chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chars && o + 2 * i + 1 < b.length; i++) {
			char ch = (char) (b[o + 2 * i] & 0xFF | (b[o + 2 * i + 1] & 0xFF) << 8);
			if (ch == 0)
				break;
			sb.append(ch);
		}
		return sb.toString();
	}

	static void putC8(byte[] b, int o, String s, int n) {
		for (int i = 0; i < Math.min(s.length(), n); i++)
			b[o + i] = (byte) s.charAt(i);
	}

	static String getC8(byte[] b, int o, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n && o + i < b.length && b[o + i] != 0; i++)
			sb.append((char) (b[o + i] & 0xFF));
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 0 ? args[0] : "target/ledbox");
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		LedBox box = new LedBox(root, host, 6900, 8100, 9900);
		System.out.println("ledbox " + box.name + " (mcid " + box.mcid + ") on " + host + ": UDP 6900 and 9900, TCP 8100; programs in " + root);
		Thread.sleep(Long.MAX_VALUE);
	}
}
