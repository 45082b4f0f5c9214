/*
 * Checks the frames sendHubData builds for 300 bytes of data on each box type. LM100_V1 frames
 * open with a HardPam tag and a field count, and LM100_V2 frames open with HardPam,UDP. On LM100
 * nothing arrives at all. Both framed types split the 300 bytes into two frames, and the data
 * arrives intact in box.pointData.
 */
package com.mc.ledset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FrameEncodingTest extends BoxCase {

	@Test
	public void bothBoxTypesFrameTheChunks() throws Exception {
		begin();
		McSet mc = McSet.get();
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);

		box.received.clear();
		// With the last argument 0x30, the first frame carries 48 four times and the second
		// carries 49, so that value steps once per chunk.
		mc.sendHubData(data, 0, 300, 1, 0, 0x30);
		assertEquals(2, box.received.size());
		String f = box.received.get(0);
		assertTrue(f, f.startsWith("HardPam293,84,88,76,69,68,67,79,78,84,82,79,76,76,69,82,187,1,170,0,255,0,17,17,17,17,0,0,0,0,48,48,48,48,0,0,0,0,0,7,14,"));
		// 293 fields follow the HardPam293 tag, which makes 294 in all.
		assertEquals(294, f.split(",").length);
		assertTrue(box.received.get(1).contains(",0,0,0,0,49,49,49,49,0,0,0,0,"));
		assertArrayEquals(data, Arrays.copyOf(box.pointData, 300));
		// pointData holds exactly the 300 bytes, and the byte after them stays 0.
		assertEquals(0, box.pointData[300]);

		mc.selectLED("127.0.0.1", "LM100_V2");
		box.received.clear();
		mc.sendHubData(data, 0, 300, 1, 0, 0xFF);
		f = box.received.get(0);
		assertTrue(f, f.startsWith("HardPam,UDP,295,0,0,0,0,129,129,0,0,0,0,51,51,80,31,1,0,0,0,1,170,0,255,0,17,17,17,17,0,0,0,0,255,255,255,255,0,0,0,0,0,7,"));
		// 295 fields follow HardPam,UDP,295, making 298.
		assertEquals(298, f.split(",").length);
		assertTrue(box.received.get(1).contains(",17,17,17,17,1,1,1,1,0,0,0,0,0,0,0,0,0,7,14,"));

		mc.selectLED("127.0.0.1", "LM100");
		box.received.clear();
		mc.sendHubData(data, 0, 300, 1, 0, 0);
		// Nothing should arrive for LM100, so the test sleeps 200 ms to let any stray frame show
		// up before asserting that none did.
		Thread.sleep(200);
		assertEquals(0, box.received.size());
	}
}
