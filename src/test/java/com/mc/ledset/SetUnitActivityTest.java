/*
 * Covers the unit board screen, which takes the board model from the model database, from a .hub
 * file, or from a database downloaded over HTTP. After each choice the test moves on and checks
 * hub 0's board size and the receive parameters, gray table, point data and card areas that box
 * received. sent() waits until a next screen has started and then opens it as SetHubNumActivity.
 */
package com.mc.ledset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import web.WebServer;

public class SetUnitActivityTest extends BoxCase {

	void sent() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		next(SetHubNumActivity.class);
	}

	@Test
	public void picksAModelFromTheDatabase() throws Exception {
		begin();
		SetUnitActivity a = open(SetUnitActivity.class, null);
		idle();
		assertEquals("(标准通用)", a.data1.get(0).get("name"));
		// Row 0 of data2 is the unrestricted choice, and rows 1 and 2 are the pitches.
		assertEquals(Arrays.asList("不限", "P4", "P5"), Arrays.asList(a.data2.get(0).get("name"), a.data2.get(1).get("name"), a.data2.get(2).get("name")));
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(1);
		// Choosing row 1 narrows data3 to the single P4 model.
		idle();
		assertEquals(1, a.data3.size());
		assertEquals("P4-64x32  16扫", a.data3.get(0).get("name"));
		assertEquals("64x32 16扫 VPWM", text(a, R.id.lbldesc));
		click(a, R.id.btnNext);
		sent();
		TUserLedSet set = McSet.getSetting();
		// The 64x32 model fills a 256x384 card as 4 x 12 boards.
		assertEquals(4, set.hubset[0].unitx);
		assertEquals(12, set.hubset[0].unity);
		assertEquals(16, box.recvParam[4]);
		assertEquals(1, box.recvParam[33]);
		assertEquals(2, box.recvParam[23]);
		assertEquals(1, box.grayTable[188]);
		assertEquals(0, box.grayTable[192]);
		assertEquals(1, box.pointData[0]);
		assertArrayEquals(new int[] {0, 0, 256, 384}, box.card(0));
		assertArrayEquals(new int[] {0, 0, 256, 384}, box.card(30));
	}

	@Test
	public void loadsAHubFile() throws Exception {
		// 7 + 256 + 2 + 4 makes 269 bytes. Byte 263 holds 4, and the four bytes at 265..268 come
		// back at the head of pointData.
		byte[] hub = new byte[7 + 256 + 2 + 4];
		hub[0] = 'T';
		hub[1] = 'X';
		hub[6] = 1;
		// Pairs of offset and value, with each value written at 7 + offset; for example, the pair
		// 4, 8 puts 8 at byte 11.
		byte[] p = {4, 8, 5, 32, 6, 8, 14, 1, 19, 2, 22, 23, 26, 60, 28, (byte) 0xB8, 29, 11};
		for (int i = 0; i < p.length; i += 2)
			hub[7 + p[i]] = p[i + 1];
		hub[263] = 4;
		System.arraycopy(new byte[] {9, 8, 7, 6}, 0, hub, 265, 4);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hub");
		dir.mkdirs();
		Files.write(new File(dir, "p5.hub").toPath(), hub);
		// other.txt has the same bytes, yet the list shows one entry, so only the .hub file is
		// offered.
		Files.write(new File(dir, "other.txt").toPath(), hub);

		begin();
		SetUnitActivity a = open(SetUnitActivity.class, null);
		click(a, R.id.btnLoadHub);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OpenDialogActivity dlg = open(OpenDialogActivity.class, pick);
		dlg.showPath(dir.getPath());
		ListView lv = dlg.findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
		assertEquals("对应模组 8扫 每区32x8", text(a, R.id.lbldesc));
		assertEquals("32", text(a, R.id.txtUnitW));
		assertEquals("16", text(a, R.id.txtUnitH));
		click(a, R.id.btnNext);
		sent();
		assertEquals("p5.hub", McSet.getSetting().unit_desc);
		assertEquals(32, box.recvParam[5]);
		assertEquals(0, box.recvParam[23]);
		assertArrayEquals(new byte[] {9, 8, 7, 6, 0}, Arrays.copyOf(box.pointData, 5));
		// 23 is the value the pair 22, 23 wrote at byte 29.
		assertEquals(23, box.grayTable[0]);
		assertArrayEquals(new int[] {0, 0, 256, 384}, box.card(0));

		// A copy cut to 100 bytes ends inside the parameter block, and loading it shows the
		// refusal toast.
		Files.write(new File(dir, "cut.hub").toPath(), Arrays.copyOf(hub, 100));
		a.loadHubFile(new File(dir, "cut.hub").getPath());
		assertEquals("a cut file is refused", "不能加载参数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsTheModelDatabaseFromTheWebStandIn() throws Exception {
		// Port 0 lets the system choose a free port, and server.url() then gives the address the
		// download uses.
		WebServer server = new WebServer(new File("stubs/web/files"), "127.0.0.1", 0);
		SetUnitActivity.m_modUrl = server.url() + "ledmod/";
		try {
			begin();
			SetUnitActivity a = open(SetUnitActivity.class, null);
			// Before the download there are two brands. Afterwards a third is added, and data2
			// lists P10 where P5 was.
			assertEquals(2, a.data1.size());
			click(a, R.id.btnDownload);
			waitFor(() -> "下载完毕".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(3, a.data1.size());
			assertEquals("新品牌", a.data1.get(2).get("name"));
			assertEquals(Arrays.asList("不限", "P4", "P10"), Arrays.asList(a.data2.get(0).get("name"), a.data2.get(1).get("name"), a.data2.get(2).get("name")));
			((Spinner) a.findViewById(R.id.spinner1)).setSelection(2);
			// spinner1 set to 2 picks the new brand, and idle lets its model list load.
			idle();
			assertEquals("P3-64x64  32扫", a.data3.get(0).get("name"));
			assertEquals("64x64 32扫", text(a, R.id.lbldesc));
			// The downloaded XML is stored byte for byte at the path getModXmlFile returns.
			assertArrayEquals(Files.readAllBytes(new File("stubs/web/files/ledmod/ledmod.xml").toPath()),
					Files.readAllBytes(new File(AssetsDatabaseManager.getManager().getModXmlFile()).toPath()));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop();
		}
	}
}
