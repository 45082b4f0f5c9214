/*
 * Checks the byte layout of the box protocol's messages and the client's reading of the box's tag
 * bits, with no device or screen involved.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PtTest {

	@Test
	public void aMessageStartsWithItsLengthAndCommandLittleEndianAndPacksItsTextFields() {
		byte[] b = new byte[1000];
		// The 0x55 fill makes any byte the message leaves unwritten stand out from the zeros it
		// does write.
		Arrays.fill(b, (byte) 0x55);
		pt.TCM_DefaultMcv play = new pt.TCM_DefaultMcv();
		play.head.cmd = 303;
		play.head.len = play.length();
		play.CopyToBuf_C(b, 0, "节目A");
		// The head is the length and then the command, four bytes each with the low byte first:
		// 0x198 is the 408 that length() gave, and 0x12F is 303.
		assertArrayEquals(new byte[] {(byte) 0x98, 1, 0, 0, 0x2F, 1, 0, 0}, Arrays.copyOf(b, 8));
		assertArrayEquals(new byte[] {(byte) 0x82, (byte) 0x82, (byte) 0xEE, 0x76, 0x41, 0, 0, 0}, Arrays.copyOfRange(b, 8, 16));
		assertEquals("节目A", pt.ubuf2string(b, 8, 200));

		char[] name = new char[250];
		Arrays.fill(name, 'n');
		pt.string2buf(new String(name), b, 8, 200);
		// A 250-character name is cut down to the field's 200.
		assertEquals(200, pt.ubuf2string(b, 8, 200).length());

		pt.TCM_SetTime time = new pt.TCM_SetTime();
		time.CopyToBuf_C(b, 0, "20240102.030405", "Asia/Shanghai");
		assertEquals("20240102.030405", pt.cbuf2string(b, 12, 40));
		assertEquals("Asia/Shanghai", pt.cbuf2string(b, 52, 40));
		// The time text at 12 plus its 40 bytes ends at 52, where the 40-byte zone field starts,
		// which gives 92 bytes in all.
		assertEquals(92, time.length());
	}

	@Test
	public void theBoxsTagBitsTellPasswordRgbHdmiInLxModeOneBoardAndAutoSize() {
		ClientThread c = new ClientThread(null);
		assertTrue(c.IsPwdOk());
		c.ledinfo.tag = 0x1 | 0x10 | 0x40 | 0x1000 | 0x10000 | (5 << 20);
		assertFalse(c.IsPwdOk());
		assertTrue(c.IsRgbMode() && c.HasHdmiIn() && c.IsLxMode() && c.isOneBoard());
		// The auto size is held from bit 20 up, so 5 << 20 reads back as 5.
		assertEquals(5, c.getAutoSize());
		c.ledinfo.model = "A1s";
		// The model can overrule the tag bits: A1s is not one board even with them set, while A4
		// is one board with none set.
		assertFalse(c.isOneBoard());
		c.ledinfo.tag = 0;
		assertFalse(c.IsRgbMode() || c.HasHdmiIn() || c.IsLxMode() || c.isOneBoard());
		c.ledinfo.model = "A4";
		assertTrue(c.isOneBoard());
	}
}
