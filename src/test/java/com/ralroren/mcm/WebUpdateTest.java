/*
 * Checks the update check against the web server that serves stubs/web/files. At the start the app
 * fetches mcm/en/mcm_ver.xml and offers version 1.1 in CheckUpdateDialog. Both the dialog's link
 * and the settings screen open the update page. The other tests start with the web address on a
 * port where nothing listens, so the start's own check gets no answer. They then call CheckUpdate
 * and CheckUpdateDialog directly on edited copies of mcm_ver.xml.
 */
package com.ralroren.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.UpdateActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebUpdateTest extends WebCase {

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * The update page is checked by the last URL handed to the WebView.
	 */
	static String page(UpdateActivity u) {
		return shadowOf((WebView) u.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void theStartOffersTheNewVersionAndTheLinkAndTheSettingsOpenTheUpdatePage() throws Exception {
		MainActivity main = start(true);
		// The dialog appears only once the download has ended, so the looper runs until the latest
		// dialog is a showing CheckUpdateDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(server.received.contains("/mcm/en/mcm_ver.xml"));
		assertEquals("1.1", text(d, R.id.lblnew1));
		assertEquals("Template download\nSeveral fixes", text(d, R.id.lblmsg));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lblold).getVisibility());

		// The link closes the dialog and starts UpdateActivity at the downloadUrl that start()
		// stored, web + mcm/update.htm.
		d.findViewById(R.id.lblclick).performClick();
		assertFalse(d.isShowing());
		UpdateActivity u = open(UpdateActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(web + "mcm/update.htm", page(u));

		main.findViewById(R.id.btnSoft).performClick();
		SoftActivity soft = open(main, SoftActivity.class);
		soft.findViewById(R.id.btnUpdate).performClick();
		u = open(soft, UpdateActivity.class);
		assertEquals(web + "mcm/update.htm", page(u));
		// lblver shows the installed 1.0, against the 1.1 offered.
		assertEquals("1.0", ((TextView) u.findViewById(R.id.lblver)).getText().toString());
	}

	/** The start, with no update check answered, for the tests of the rules the check rests on. */
	MainActivity startUnanswered() {
		// Port 9 on loopback has no listener, so the start's own check gets no answer.
		web = "http://127.0.0.1:9/";
		return start(true);
	}

	/** mcm_ver.xml as the stand-in serves it, with the version code and the tag changed. */
	File verXml(String vercode, String tag) throws Exception {
		// Written under Global.mcpath as ver.xml; each call overwrites the previous copy.
		File f = new File(Global.mcpath, "ver.xml");
		String s = new String(Files.readAllBytes(new File("stubs/web/files/mcm/en/mcm_ver.xml").toPath()), "UTF-8");
		// Only the exact texts vercode="2" and tag="0" are replaced, so the served file must hold
		// them in that form.
		Files.write(f.toPath(), s.replace("vercode=\"2\"", "vercode=\"" + vercode + "\"").replace("tag=\"0\"", "tag=\"" + tag + "\"").getBytes("UTF-8"));
		return f;
	}

	@Test
	public void aNewerVersionOrTag2IsAnUpdate() throws Exception {
		startUnanswered();
		// With version code 1 installed: vercode 2 is an update, 1 and 0 are not, tag 2 makes even
		// vercode 1 an update, and a missing file gives false.
		assertEquals(1, Global.getVersionCode());
		assertTrue(new CheckUpdate().checkUpdateInfo(verXml("2", "0").getPath()));
		assertFalse(new CheckUpdate().checkUpdateInfo(verXml("1", "0").getPath()));
		assertFalse(new CheckUpdate().checkUpdateInfo(verXml("0", "0").getPath()));
		assertTrue(new CheckUpdate().checkUpdateInfo(verXml("1", "2").getPath()));
		assertFalse(new CheckUpdate().checkUpdateInfo(new File(Global.mcpath, "none.xml").getPath()));
	}

	@Test
	public void eachNoticeShowsAtMostTwiceAndTag2HidesTheVersions() throws Exception {
		MainActivity main = startUnanswered();
		CheckUpdate cu = new CheckUpdate();
		cu.readUpdateInfo(verXml("2", "0").getPath());
		Dialog[] shown = new Dialog[4];
		// Four showings: the same notice three times, then a tag-2 notice.
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				cu.readUpdateInfo(verXml("1", "2").getPath());
				// The new stag makes the fourth showing count as a different notice rather than a
				// fourth of the first.
				cu.mUpdate.stag = "1.2";
			}
			new CheckUpdateDialog(main).Execute(cu.mUpdate);
			shown[i] = ShadowDialog.getLatestDialog();
		}
		assertTrue(shown[0].isShowing() && shown[1].isShowing());
		// A notice already shown twice is skipped, so getLatestDialog still returns the second
		// dialog.
		assertSame("the third of the same stag is not shown", shown[1], shown[2]);
		assertTrue(shown[3] != shown[2] && shown[3].isShowing());
		// With tag 2, the old and new version labels are hidden, and lblnew1 carries the version
		// followed by the yszxb string.
		assertEquals(View.INVISIBLE, shown[3].findViewById(R.id.lblold).getVisibility());
		assertEquals(View.INVISIBLE, shown[3].findViewById(R.id.lblnew).getVisibility());
		assertEquals("1.1 " + Global.ss(R.string.yszxb), text(shown[3], R.id.lblnew1));
	}
}
