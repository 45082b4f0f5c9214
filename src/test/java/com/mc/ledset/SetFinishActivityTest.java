/*
 * Covers the wizard's last screen: sending a whole setting through the driver, and the port window
 * editor. The first test sets two cards across in hub 0, sends, and checks the receive parameters,
 * gray table, point data and card areas that box got. The port tests type x, y, width and height
 * into SetPortActivity and read the result back from box.sendParam.
 */
package com.mc.ledset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SetFinishActivityTest extends BoxCase {

	@Test
	public void sendsTheSettingsThroughTheDriverPlugIn() throws Exception {
		pickChip9Board();
		// The wait lasts until pickChip9Board has started its next screen, so the setting is
		// complete before hub 0 is changed.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		TUserLedSet.THubSet hub = McSet.getSetting().hubset[0];
		hub.use = 1;
		hub.numx = 2;
		box.order = null;
		SetFinishActivity a = open(SetFinishActivity.class, null);
		click(a, R.id.btnStartSet);
		// The loop ends on any title other than the sending one, and that title must then be the
		// finished one.
		waitFor(() -> !text(a, R.id.lbltitle).equals("正在发送设置..."));
		assertEquals("设置完成", text(a, R.id.lbltitle));
		assertEquals(2, ((ProgressBar) a.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(9, box.recvParam[14]);
		assertEquals(120, box.recvParam[26] & 0xFF);
		assertEquals(46, McSet.getSetting().driver.getGrayTable().length);
		// The driver's table is 46 long, so indexes 0..45 carry it and index 46 stays 0 past its
		// end.
		assertArrayEquals(new byte[] {0, 0, -1, -1, 0}, new byte[] {box.grayTable[0], box.grayTable[1], box.grayTable[44],
				box.grayTable[45], box.grayTable[46]});
		assertEquals(3, box.pointData[0]);
		assertArrayEquals(new int[] {0, 0, 256, 384}, box.card(0));
		assertArrayEquals(new int[] {256, 0, 256, 384}, box.card(1));
		assertArrayEquals(new int[] {256, 0, 256, 384}, box.card(2));
	}

	@Test
	public void aPortWindow() throws Exception {
		begin();
		SetFinishActivity f = open(SetFinishActivity.class, null);
		click(f, R.id.btnport);
		SetPortActivity a = next(SetPortActivity.class);
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
		idle();
		type(a, R.id.txtX1, "16");
		type(a, R.id.txtY1, "32");
		type(a, R.id.txtWidth, "100");
		type(a, R.id.txtHeight, "50");
		click(a, R.id.btnok);
		// sendParam[10] turning 6 shows the write arrived. 16, 32, 100 and 50 land in bytes 8..11
		// as 1, 2, 6 and 3: each is divided by 16 and rounded down.
		waitFor(() -> box.sendParam[10] == 6);
		assertArrayEquals(new byte[] {1, 2, 6, 3}, java.util.Arrays.copyOfRange(box.sendParam, 8, 12));
		assertArrayEquals(new byte[] {0, 0x24}, java.util.Arrays.copyOfRange(box.sendParam, 26, 28));
		assertEquals(0, box.sendParam[4]);
	}

	@Test
	public void aPortWindowKeepsTheSizeThatTheSenderHolds() throws Exception {
		// The sender holds 8 and 4 at bytes 6 and 7.
		box.sendParam[6] = 8;
		box.sendParam[7] = 4;
		click(begin(), R.id.btnNext);
		waitFor(() -> McSet.getSetting().sendParam.X[6] == 8);
		click(open(SetFinishActivity.class, null), R.id.btnport);
		SetPortActivity a = next(SetPortActivity.class);
		// 128 is 8 x 16, the width taken from the sender's byte 6.
		assertEquals("128", text(a, R.id.txtWidth));
		type(a, R.id.txtX1, "16");
		click(a, R.id.btnok);
		waitFor(() -> box.sendParam[4] == 1);
		// After the edit, x 16 becomes 1 at byte 4, and bytes 6 and 7 still read 8 and 4.
		assertArrayEquals(new byte[] {1, 0, 8, 4}, java.util.Arrays.copyOfRange(box.sendParam, 4, 8));
	}
}
