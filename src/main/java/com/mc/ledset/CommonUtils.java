/*
 * Static helpers that parse numbers, show a toast or a one-button alert dialog, copy or fill byte
 * ranges, read little-endian integers from byte arrays, and print bytes as hex lines to standard
 * output.
 */
package com.mc.ledset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class CommonUtils {

	// 转化数字，转化失败返回0
	public static int getInt(String s) {
		if (s == null || s.length() == 0)
			return 0;
		// Malformed or out-of-range text such as "2147483648" throws here and falls through to 0,
		// so a result of 0 can also mean a real zero.
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		return 0;
	}

	// displays a popup in the user interface for a short duration.
	public static void ShowMsgBox(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void ShowMsgBox(Context context, String text, boolean isAlert) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void MsgBox(Context context, String text) {
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	// 拷贝内存，用于替代c中的memcpy
	public static void memcpy(byte[] pdst, int p0, byte[] source, int p1, int size) {
		// Copies one byte at a time from the lowest index upward. An index outside either array
		// throws ArrayIndexOutOfBoundsException partway through the copy.
		for (int i = 0; i < size; i++)
			pdst[p0 + i] = source[p1 + i];
	}

	public static void memset(byte[] pdst, int p0, int size, int c) {
		// Only the low 8 bits of c are kept, so 0x1FF and 0xFF both fill with (byte)-1.
		byte b = (byte) c;
		for (int i = 0; i < size; i++)
			pdst[p0 + i] = b;
	}

	// 从iaddr处读取4字节小端整型值
	public static int buf2int(byte[] buf, int iaddr) {
		// Masking with 255 stops sign extension of each byte. For example, 78 56 34 12 gives
		// 0x12345678, and FF FF FF FF wraps in int arithmetic to -1.
		int r = (255 & buf[iaddr + 0]) + (255 & buf[iaddr + 1]) * 0x100 + (255 & buf[iaddr + 2]) * 0x10000
				+ (255 & buf[iaddr + 3]) * 0x1000000;
		return r;
	}

	public static short buf2short(byte[] buf, int iaddr) {
		// The cast keeps 16 bits, so FF 7F gives 32767 and FF FF gives -1.
		short r = (short) ((255 & buf[iaddr + 0]) + (255 & buf[iaddr + 1]) * 0x100);
		return r;
	}

	// 打印bytes数据，常用于调试数据
	public static void printbuf(byte[] buf) {
		printbuf(buf, 0, buf.length);
	}

	public static void printbuf(byte[] buf, int index, int len) {
		StringBuilder sb = new StringBuilder();
		// Sizes the buffer to one 48-character line, 16 bytes at 3 characters each. A line is
		// printed each time idx reaches 48.
		sb.setLength(16 * 3);
		int idx = 0;
		for (int i = index; i < index + len; i++) {
			int c = 255 & buf[i]; // 不进行符号扩展
			sb.setCharAt(idx, getHexChar((c >> 4) & 0xf));
			sb.setCharAt(idx + 1, getHexChar(c & 0xf));
			sb.setCharAt(idx + 2, ' ');
			idx += 3;
			if (idx == 16 * 3) {
				System.out.println(sb);
				idx = 0;
			}
		}
		if (idx > 0) {
			// Trims the partial last line. For example, 20 bytes print one full line and then a
			// 12-character line holding 4 bytes.
			sb.setLength(idx);
			System.out.println(sb);
		}
	}

	public static char getHexChar(int v) {
		v &= 0xf;
		// Values 0 to 9 map to '0' to '9', and 10 to 15 map to 'A' to 'F'. For example, 11 becomes
		// 'A' + 1, which is 'B'.
		if (v < 0xa)
			v += '0';
		else
			v += ('A' - 10);
		return (char) v;
	}

}
