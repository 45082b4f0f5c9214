/*
 * Drives the box's program manager end to end against the box that LedBoxCase provides. Two
 * programs are planted straight in the box's folder, and the manager is opened from the upload
 * screen's LED button and its dialog. The test waits for the list and the icons, then plays,
 * stops, downloads and deletes through the screen's buttons. Each step waits on box state or on
 * the list, because the client talks to the box on its own threads.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class McvMgrTest extends LedBoxCase {

	/** A program held by the box: its mcv.xml naming it, its icon and a file over 60000 bytes. */
	void program(String dir, String title, long time) throws Exception {
		// Writes straight into the box's root, so the manager learns of the program only from the
		// box's listing; the mcv.xml time set below decides the list order.
		File d = new File(box.root, dir);
		d.mkdirs();
		File xml = new File(d, "mcv.xml");
		Files.write(xml.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>\n<mcv name=\"" + title + "\" screenwidth=\"640\" screenheight=\"360\"/>").getBytes("UTF-8"));
		xml.setLastModified(time);
		Files.copy(new File(Global.mcpath, "mb/m3/m3001/icon.jpg").toPath(), new File(d, "icon.jpg").toPath());
		byte[] big = new byte[150000];
		new Random(7).nextBytes(big);
		Files.write(new File(d, "big.dat").toPath(), big);
	}

	static boolean icon(String name) {
		IconPool.IconInfo i = ClientThread.g_iconpool.findIcon(name);
		return i != null && i.bmp != null;
	}

	/**
	 * Finds the list row whose name column matches, or -1 if there is none; rows are found by name
	 * because the list is ordered by time.
	 */
	int row(McvMgrActivity m, String name) {
		for (int i = 0; i < m.mListData.size(); i++)
			if (m.mListData.get(i).get("name").equals(name))
				return i;
		return -1;
	}


	@Test
	public void theBoxsProgramsAreListedWithIconsPlayedStoppedDownloadedAndDeleted() throws Exception {
		final UploadActivity u = controller();
		program("mcv_a", "Alpha", 1000000000000L);
		program("mcv_b", "Beta", 1100000000000L);
		// Registers storage figures for the local program folder before the manager opens, so any
		// space query on that folder has values to read.
		ShadowStatFs.registerStats(new File(Global.mcpath), 100000, 100000, 100000);
		click(u, R.id.btnLedMgr);
		clickItem(dialog(), 0);
		waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
		final McvMgrActivity m = next(u, McvMgrActivity.class);
		// Beta's mcv.xml is the newer one, so it heads the list; the rem column carries each
		// program's name attribute.
		waitFor(() -> m.mListData.size() == 2);
		assertEquals("Beta", m.mListData.get(0).get("rem"));
		assertEquals("Alpha", m.mListData.get(1).get("rem"));
		assertEquals("0.2M", m.mListData.get(1).get("size"));
		// the receive thread makes an icon's entry before it decodes the picture into it
		waitFor(() -> icon("mcv_a") && icon("mcv_b"));

		ListView list = (ListView) m.findViewById(R.id.listView1);
		shadowOf(list).performItemClick(row(m, "mcv_a"));
		click(m, R.id.btnPlay);
		waitFor(() -> box.current.equals("mcv_a") && text(m, R.id.lblcurmcv).endsWith("Alpha"));
		click(m, R.id.btnStop);
		waitFor(() -> box.current.isEmpty());

		click(m, R.id.btnDownload);
		yes();
		File got = new File(Global.mcpath, "mcv_a");
		// Waits until the last file has its full length and the client has left download mode, so
		// the byte compare below sees finished files.
		waitFor(() -> new File(got, "big.dat").length() == 150000 && !m.mClient.isDownloadMcv());
		for (String f : new String[] {"mcv.xml", "icon.jpg", "big.dat"})
			assertArrayEquals(f, Files.readAllBytes(new File(box.root, "mcv_a/" + f).toPath()), Files.readAllBytes(new File(got, f).toPath()));

		shadowOf(list).performItemClick(row(m, "mcv_b"));
		click(m, R.id.btnDel);
		yes();
		// Deleting completes on its own time: the box folder's removal is the sign to check, after
		// which one row is left.
		waitFor(() -> !new File(box.root, "mcv_b").exists());
		assertEquals(1, m.mListData.size());
		assertFalse(new File(box.root, "mcv_b/mcv.xml").exists());
	}
}
