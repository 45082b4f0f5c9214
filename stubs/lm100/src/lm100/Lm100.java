package lm100;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for an LM100 sender box, for runs and tests on one machine: it answers the setup's
 * UDP text protocol on the command port (9900) and logs the size port (6900).
 * "ARM-Status" gets "ARM-Status,<type>"; every HardPam frame (box format 1 or 2) gets "HardPamG",
 * except cmd 0xAA, which gets "HardPam128,..." with the 48 send-parameter bytes (as set by cmd
 * 0xBB) at 80..127. The blocks of cmd 1 are kept by their chunk counter: 0 receiver parameters,
 * 1.. gray table, 0x20.. card order, 0x30.. point data; each chunk is printed as it comes.
 *
 * Run: java -cp target/test-classes lm100.Lm100 [LM100_V1|LM100_V2|LM100_V4] [address]
 */
public class Lm100 {
	public final String type;
	public final DatagramSocket cmd;
	final DatagramSocket size;
	public final byte[] sendParam = new byte[48];
	public volatile byte[] recvParam, grayTable, pointData, order;
	/** Every datagram received, in order, as text. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public Lm100(String type, String host, int cmdPort, int sizePort) throws Exception {
		this.type = type;
		InetAddress a = InetAddress.getByName(host);
		cmd = new DatagramSocket(new InetSocketAddress(a, cmdPort));
		size = new DatagramSocket(new InetSocketAddress(a, sizePort));
		listen(cmd);
		listen(size);
	}

	public int port() {
		return cmd.getLocalPort();
	}

	public void close() {
		cmd.close();
		size.close();
	}

	void listen(final DatagramSocket s) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[65536];
				while (!s.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
						received.add(text);
						if (s == cmd)
							answer(text, p.getSocketAddress());
						else
							System.out.println("lm100 size port: " + text);
					} catch (Exception e) {
						if (!s.isClosed())
							e.printStackTrace();
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void reply(String text, SocketAddress to) throws Exception {
		byte[] b = text.getBytes("UTF-8");
		cmd.send(new DatagramPacket(b, b.length, to));
	}

	void answer(String text, SocketAddress from) throws Exception {
		if (text.startsWith("ARM-Status")) {
			reply("ARM-Status," + type, from);
			return;
		}
		if (!text.startsWith("HardPam")) {
			System.out.println("lm100: " + text);
			return;
		}
		String[] f = text.split(",");
		int first = f[0].equals("HardPam") ? 3 : 1;
		byte[] frame = new byte[f.length - first];
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) Integer.parseInt(f[first + i]);
		int head = first == 3 ? 18 : 16;
		int c = frame[head] & 0xFF;
		if (c == 0xAA) {
			StringBuilder sb = new StringBuilder("HardPam128,");
			for (int i = 0; i < 128; i++)
				sb.append(i < 80 ? 0 : sendParam[i - 80] & 0xFF).append(',');
			reply(sb.toString(), from);
			return;
		}
		if (c == 0xBB) {
			System.arraycopy(frame, head + 1, sendParam, 0, 48);
			System.out.println("lm100 send param: " + hex(sendParam));
		} else if (c == 1) {
			int cores = frame[head + 13] & 0xFF;
			byte[] data = Arrays.copyOfRange(frame, head + 21, head + 21 + 256);
			if (cores == 0)
				recvParam = add(null, 0, data, "receiver parameters");
			else if (cores < 0x20)
				grayTable = add(grayTable, cores - 1, data, "gray table");
			else if (cores < 0x30)
				order = add(order, cores - 0x20, data, "card order");
			else
				pointData = add(pointData, cores - 0x30, data, "point data");
		}
		reply("HardPamG", from);
	}

	/** Puts chunk n of a block in place; chunk 0 starts the block again. */
	static byte[] add(byte[] block, int n, byte[] data, String name) {
		byte[] b = n == 0 || block == null ? new byte[256] : Arrays.copyOf(block, Math.max(block.length, (n + 1) * 256));
		System.arraycopy(data, 0, b, n * 256, 256);
		System.out.println("lm100 " + name + " [" + n + "]: " + hex(data));
		return b;
	}

	/** The rectangle {x, y, w, h} of card n in the card order. */
	public int[] card(int n) {
		byte[] o = order;
		int p = 8 + 8 * n;
		int hi = o[p + 2] & 0xFF, whi = o[p + 4] & 0xFF;
		return new int[] {(o[p] & 0xFF) | (hi >> 4) << 8, (o[p + 1] & 0xFF) | (hi & 15) << 8,
				(o[p + 3] & 0xFF) | (whi >> 4) << 8, (o[p + 5] & 0xFF) | (whi & 15) << 8};
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X ", x & 0xFF));
		return sb.toString().trim();
	}

	public static void main(String[] args) throws Exception {
		String type = args.length > 0 ? args[0] : "LM100_V1";
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		new Lm100(type, host, 9900, 6900);
		System.out.println("lm100 " + type + " on " + host + ":9900 and :6900");
		Thread.sleep(Long.MAX_VALUE);
	}
}
