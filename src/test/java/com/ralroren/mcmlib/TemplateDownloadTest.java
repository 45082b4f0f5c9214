/*
 * Walks the template download flow against the web address that WebCase serves. The editor's more
 * button leads, past a Wi-Fi warning, to the download screen, which lists the template groups from
 * the served update file. Picking a group opens the photo gallery with that group's icon URLs, and
 * the gallery's result starts the download, which unpacks the chosen template into the local mb
 * folder for the editor to use. A second test edits the served update file to check the
 * closed-service message.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.mcm.MainActivity;
import com.ralroren.mcm.R;
import com.ralroren.mcm.WebCase;
import com.ralroren.photo.CustomGalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class TemplateDownloadTest extends WebCase {
	EditActivity edit;

	/** The editor's FileProvider keeps the paths of the first test's storage; each test has its own. */
	@Before
	public void forgetFileProviderPaths() throws Exception {
		// The cache is a private static map, so it is reached by reflection and read with a null
		// instance.
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** From the start: a new program in the editor, its "more" button, past the no-Wi-Fi warning, to the download screen. */
	DownloadActivity openDownload() {
		MainActivity main = start(true);
		main.findViewById(R.id.btnNew).performClick();
		edit = open(main, EditActivity.class);
		edit.findViewById(R.id.btnmore).performClick();
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		// The warning has to be accepted before the editor starts the download screen.
		assertEquals(Global.ss(R.string.dqmywifiwxwxzshhfndll), shadowOf(wifi).getMessage().toString());
		wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return open(edit, DownloadActivity.class);
	}

	static List<String> icons(Intent pick) {
		return pick.getStringArrayListExtra("imglist");
	}

	@Test
	public void chosenTemplatesAreDownloadedUnpackedAndShownInTheEditor() throws Exception {
		DownloadActivity dl = openDownload();
		final ListView groups = dl.findViewById(R.id.listView1);
		waitFor(() -> groups.getAdapter().getCount() == 2);
		// Each group's label carries the count of its templates.
		assertEquals("Text (2)", DownloadActivity.glist.get(0).get("group"));
		assertEquals("Picture (1)", DownloadActivity.glist.get(1).get("group"));

		shadowOf(groups).performItemClick(0);
		ShadowActivity.IntentForResult pick = shadowOf(dl).getNextStartedActivityForResult();
		// The gallery is given the icon URLs of the group's two text templates.
		assertEquals(Arrays.asList(web + "mb_downloads/en/m1003.jpg", web + "mb_downloads/en/m1004.jpg"), icons(pick.intent));
		CustomGalleryActivity gallery = open(CustomGalleryActivity.class, pick.intent);
		final AbsListView grid = gallery.findViewById(R.id.gridGallery);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Measuring and laying out the grid gives it item views for the click below to land on.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 2000);
		shadowOf(grid).performItemClick(0);
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		// Hands the gallery's result back to the download screen as the system would.
		shadowOf(dl).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		final TextView mess = dl.findViewById(R.id.lblmess);
		waitFor(() -> Global.ss(R.string.xzwbkszzzxmbtyyx).equals(mess.getText().toString()));

		File dir = new File(Global.mcpath, "mb/m1/m1003");
		assertTrue(new File(dir, "mcv.xml").exists());
		assertTrue(new File(dir, "icon.jpg").exists());
		// The zip is removed after it is unpacked, and the unchosen m1004 is never fetched.
		assertFalse(new File(Global.mcpath, "mb/m1/m1003.zip").exists());
		assertFalse(new File(Global.mcpath, "mb/m1/m1004").exists());
		shadowOf(groups).performItemClick(0);
		// Reopening the group marks the downloaded template's icon with the remyxz prefix string.
		assertEquals(Arrays.asList(Global.ss(R.string.remyxz) + web + "mb_downloads/en/m1003.jpg", web + "mb_downloads/en/m1004.jpg"),
				icons(shadowOf(dl).getNextStartedActivityForResult().intent));

		edit.findViewById(R.id.button1).performClick();
		assertEquals("m1001 and m1002 of the assets, and m1003", 3, edit.m_gallery.getAdapter().getCount());
	}

	@Test
	public void tag2EmptiesTheListAndShowsItsMessage() throws Exception {
		File files = copyOfFiles();
		serve(files);
		File xml = new File(files, "mb_downloads/en/update.xml");
		String s = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// Tag 2 with a message makes the screen show that message and list nothing; the served
		// copy is edited, so the shared files stay unchanged.
		Files.write(xml.toPath(), s.replace("tag=\"0\" msgbox=\"\"", "tag=\"2\" msgbox=\"Closed for upkeep\"").getBytes("UTF-8"));
		DownloadActivity dl = openDownload();
		waitFor(() -> "Closed for upkeep".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(0, ((ListView) dl.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
