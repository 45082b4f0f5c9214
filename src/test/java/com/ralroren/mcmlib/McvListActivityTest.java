/*
 * Tests McvListActivity, the list of saved works opened from home: its order, opening a work in
 * the editor, importing a zip through OpenDialogActivity, and deleting in manage mode. twoWorks
 * builds the common start and keeps the opened screen in list. names() reads the adapter's name
 * entries, so order and counts are checked on the list's data rather than on drawn rows.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.share.OpenDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class McvListActivityTest extends EditorCase {

	private McvListActivity list;

	/** Two saved works, the older one written first, and the programs on the phone opened from home. */
	private void twoWorks() throws Exception {
		main = start(true);
		work("mcv_old", "<page>" + text("t", 0, 0, "", "old") + "</page>");
		work("mcv_new", "<page>" + text("t", 0, 0, "", "new") + "</page>");
		// Setting mcv_old's xml an hour back keeps its modification time clearly older, so the
		// expected order does not hinge on how close together the two works were written.
		new File(Global.mcpath, "mcv_old/mcv.xml").setLastModified(System.currentTimeMillis() - 3600000);
		main.findViewById(R.id.btnMcvList).performClick();
		list = open(main, McvListActivity.class);
	}

	/**
	 * Walks the adapter's items, each a HashMap, and collects their name entries in list order.
	 */
	private List<String> names() {
		ListView lv = list.findViewById(R.id.listView1);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add((String) ((HashMap<?, ?>) lv.getAdapter().getItem(i)).get("name"));
		return l;
	}

	@Test
	public void theNewestComesFirstAndATapOpensItInTheEditor() throws Exception {
		twoWorks();
		List<String> want = new ArrayList<String>();
		want.add("mcv_new");
		want.add("mcv_old");
		assertEquals(want, names());
		// Tapping row 1, mcv_old, finishes both the list and home, and opens the editor on that
		// work's folder.
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(1);
		assertTrue(list.isFinishing());
		assertTrue(main.isFinishing());
		shown(open(list, EditActivity.class));
		assertEquals(Global.mcpath + "mcv_old/", ed.usermcvdir);
		assertEquals("old", ((Mcv.McvTextBox) obj(0)).getTxt());
	}

	@Test
	public void aPackChosenInTheFilePickerIsUnpackedAndOpened() throws Exception {
		twoWorks();
		// The zip holds show/mcv.xml and sits in sdcard next to notes.txt.
		File pack = new File(Global.sdcard, "show.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("show/mcv.xml"));
			zip.write(("<mcv screenwidth=\"640\" screenheight=\"360\"><page>" + text("t", 0, 0, "", "imported") + "</page></mcv>")
					.getBytes("UTF-8"));
		}
		new File(Global.sdcard, "notes.txt").createNewFile();
		list.findViewById(R.id.btnOpen).performClick();
		// The picker is started for a result with request code 101. It lists two entries with
		// show.zip at position 1.
		ShadowActivity.IntentForResult it = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(101, it.requestCode);
		OpenDialogActivity picker = open(OpenDialogActivity.class, it.intent);
		ListView files = picker.findViewById(com.ralroren.share.R.id.listView1);
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("show.zip", ((HashMap<?, ?>) files.getAdapter().getItem(1)).get("name"));
		shadowOf(files).performItemClick(1);
		// The picker's result is handed to the list by hand; the list then unpacks the zip under
		// Global.mcpath as show/ and opens the editor there.
		shadowOf(list).receiveResult(it.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		shown(open(list, EditActivity.class));
		assertEquals(Global.mcpath + "show/", ed.usermcvdir);
		assertTrue(new File(Global.mcpath, "show/mcv.xml").exists());
		assertEquals("imported", ((Mcv.McvTextBox) obj(0)).getTxt());
	}

	@Test
	public void theDeleteModeRemovesTheCheckedWorks() throws Exception {
		twoWorks();
		list.findViewById(R.id.btnMgr).performClick();
		assertTrue(list.findViewById(R.id.pnlMgr).isShown());
		list.findViewById(R.id.btnDel).performClick();
		// Delete with nothing checked only shows a toast.
		assertEquals(list.getString(R.string.qingxianxuanzejiemu), ShadowToast.getTextOfLatestToast());

		ListView lv = list.findViewById(R.id.listView1);
		// The row's view is built by the adapter rather than taken from the list on screen, and
		// its checkbox marks row 1, mcv_old.
		CheckBox check = lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkBox1);
		check.performClick();
		list.findViewById(R.id.btnDel).performClick();
		// After the confirm, only mcv_old's folder and row are gone.
		confirm();
		assertFalse(new File(Global.mcpath, "mcv_old").exists());
		assertTrue(new File(Global.mcpath, "mcv_new").exists());
		assertEquals(1, lv.getAdapter().getCount());

		// Return leaves manage mode, shows btnOpen again and keeps the list screen open with its
		// one remaining work.
		list.findViewById(R.id.btnReturn).performClick();
		assertFalse(list.findViewById(R.id.pnlMgr).isShown());
		assertTrue(list.findViewById(R.id.btnOpen).isShown());
		assertEquals(1, names().size());
		assertFalse(list.isFinishing());
	}
}
