/*
 * Drives the box manager dialog against the test's box and waits for the box to report each
 * change. The manage helper opens the dialog from the home screen, clicks an item by position and
 * waits on a condition. Item 3 starts the sync-group screen. There two boxes are picked, and the
 * first box becomes the head of both.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import ledbox.LedBox;

import org.junit.Test;

public class BoxManageTest extends LedBoxCase {

	/**
	 * Clicks item number item of the manager dialog and waits until done returns true.
	 */
	void manage(UploadActivity u, int item, Callable<Boolean> done) throws Exception {
		click(u, R.id.btnLedMgr);
		clickItem(dialog(), item);
		waitFor(done);
	}

	@Test
	public void pauseResumeScreenOffOnHdmiInAndReboot() throws Exception {
		UploadActivity u = controller();
		// Item positions as used here: 1 pause, 2 resume, 6 screen off, 7 screen on, 4 HDMI in, 5
		// back from HDMI in, 8 reboot.
		manage(u, 1, () -> box.paused);
		manage(u, 2, () -> !box.paused);
		manage(u, 6, () -> box.screenOff);
		manage(u, 7, () -> !box.screenOff);
		manage(u, 4, () -> box.hdmiIn);
		manage(u, 5, () -> !box.hdmiIn);
		manage(u, 8, () -> box.reboots == 1);
		// After the reboot, pause must still reach the box.
		manage(u, 1, () -> box.paused);
	}

	@Test
	public void twoBoxesBecomeASyncGroup() throws Exception {
		final UploadActivity u = controller();
		final LedBox two = secondBox("LED2");
		try {
			click(u, R.id.btnSearch);
			Dialog search = dialog();
			click(search, R.id.btnShowIP);
			type(search.findViewById(R.id.txtIP), "127.0.0.2");
			click(search, R.id.btnSearchIP);
			// The typed address adds the second box as row 1 and selects it.
			waitFor(() -> u.ledlist.size() == 2 && u.m_selectLedIndex == 1);

			manage(u, 3, () -> shadowOf(u).peekNextStartedActivity() != null);
			final activity_same same = next(u, activity_same.class);
			// The first box's mac must be known, and its row must come first on the sync screen,
			// before a group is made.
			waitFor(() -> u.ledlist.get(0).get("mac") != null && same.boxlist.size() == 2 && same.boxlist.get(0).mac == box.mac);
			click(same, R.id.btnNewSame);
			Intent pick = shadowOf(same).getNextStartedActivity();
			activity_selectled sel = show(activity_selectled.class, pick);
			ListView rows = (ListView) sel.findViewById(R.id.listView1);
			shadowOf(rows).performItemClick(0);
			shadowOf(rows).performItemClick(1);
			click(sel, R.id.btnOk);
			// The picker's result is handed back to the sync screen by hand, as the test starts
			// the picker itself.
			shadowOf(same).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

			// samemode 1 marks the head and 2 a member; both boxes take the first box's mac as
			// headmac.
			waitFor(() -> box.samemode == 1 && two.samemode == 2);
			assertEquals(box.mac, box.headmac);
			assertEquals(box.mac, two.headmac);
			ListView list = (ListView) same.findViewById(R.id.listView1);
			// The list is measured and laid out each time it is checked, so its rows exist as
			// children; the first row reads "[1]*".
			waitFor(() -> {
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				return list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString().equals("[1]*");
			});
		} finally {
			// The second box is closed even when an assertion fails.
			two.close();
		}
	}
}
