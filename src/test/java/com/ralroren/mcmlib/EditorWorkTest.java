/*
 * Drives the editor through a work's life from the home screen: creating a new work, opening saved
 * ones, saving, saving under a new name and leaving. Each test sets up its start with the base
 * class's helpers (newWork, openWork, work, edit). It then checks both the editor's in-memory Mcv
 * and the files under Global.mcpath, so each assertion ties what the screen did to what landed on
 * disk.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralroren.mcm.MainActivity;
import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditorWorkTest extends EditorCase {

	/**
	 * The LED size given for the first new work is kept in the app config: ledwidth is 640, and
	 * mcm_cfg.xml gets ledheight 360. The work gets its own folder directly under Global.mcpath,
	 * named mcv_ followed by eight and six digits.
	 */
	@Test
	public void aNewWorkAsksTheLedSizeOnceAndGetsItsOwnFolder() throws Exception {
		newWork();
		assertEquals(640, Global.m_config.ledwidth);
		assertTrue(read(new File(Global.mcpath, "mcm_cfg.xml")).contains("ledheight=\"360\""));
		File dir = new File(ed.usermcvdir);
		assertTrue(dir.getName().matches("mcv_\\d{8}_\\d{6}"));
		assertEquals(new File(Global.mcpath), dir.getParentFile());
		assertTrue(dir.isDirectory());
		assertEquals(640, ed.mcv.ScreenWidth);
		assertEquals(360, ed.mcv.ScreenHeight);
		assertEquals(1, ed.mcv.PageList.size());

		// A second new work, started after finishing the first, must not ask the size again: the
		// latest dialog is not showing, and the height 360 still comes from the saved config.
		ed.finish();
		main.findViewById(R.id.btnNew).performClick();
		shown(open(main, EditActivity.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(360, ed.mcv.ScreenHeight);
	}

	@Test
	public void aSavedWorkOpensWithItsPagesComesBackFromSendAndExitKeepsIt() throws Exception {
		// Two pages with one text box each; the dot indicator shows one dot per page, hence 2.
		openWork("mcv_saved", "<page>" + text("t1", 0, 0, "", "one") + "</page><page>" + text("t1", 0, 0, "", "two") + "</page>");
		assertEquals(Global.mcpath + "mcv_saved/", ed.usermcvdir);
		assertEquals(2, ed.mcv.PageList.size());
		assertEquals("one", ((Mcv.McvTextBox) obj(0)).getTxt());
		XPoint dots = view(R.id.xPoint1);
		assertEquals(2, dots.getPointCount());
		assertEquals("mcv_saved", ed.mcv.Name);

		// Save is pressed on page 2 and starts UploadActivity. Pausing and resuming the editor, as
		// on coming back from it, must return it to page 0 with the dot indicator at 0.
		click(R.id.btnNextPage);
		click(R.id.btnSave);
		assertEquals(UploadActivity.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
		opened.get(opened.size() - 1).pause().resume();
		idle();
		assertEquals(0, ed.mcv.CurPageNo);
		assertEquals(0, dots.getPosition());

		// Leaving a saved work after the confirm finishes the editor but keeps its folder and
		// mcv.xml.
		click(R.id.btnback);
		confirm();
		assertTrue(ed.isFinishing());
		assertTrue(new File(Global.mcpath, "mcv_saved/mcv.xml").exists());
	}

	@Test
	public void saveWritesTheWorkAndItsTextImagesThenOpensTheUpload() throws Exception {
		// A text box from template 0 gets the text Sale and animation entry 1 in its style dialog.
		// After saving, the test expects a rendered t_101.dat whose path is written into the box's
		// dat attribute.
		newWork();
		click(R.id.btnMb);
		click(R.id.button1);
		pickTemplate(0);
		click(R.id.btnhidemb);
		tap(obj(0));
		type(R.id.editText1, "Sale");
		click(R.id.btnTxtStyle);
		DialogTxtStyle style = ed.dialog_txtstyle;
		style.anilist1.setSelection(1);
		idle();
		style.findViewById(R.id.btnClose).performClick();
		idle();

		// Save first asks for a name in txtInput. That name goes into the xml's name attribute and
		// into the upload intent's name extra, with the folder path as its mcv extra; icon.jpg is
		// written as well.
		click(R.id.btnSave);
		assertTrue(isShown(R.id.txtInput));
		type(R.id.txtInput, "Shop front");
		click(R.id.btnInputOk);

		File dir = new File(ed.usermcvdir);
		String xml = read(new File(dir, "mcv.xml"));
		assertTrue(xml, xml.contains("name=\"Shop front\""));
		assertTrue(xml, xml.contains("txt=\"Sale\" dat=\"" + dir.getPath() + "/t_101.dat\""));
		assertTrue(new File(dir, "t_101.dat").length() > 0);
		assertTrue(new File(dir, "icon.jpg").length() > 0);
		Intent up = shadowOf(ed).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(ed.usermcvdir, up.getStringExtra("mcv"));
		assertEquals("Shop front", up.getStringExtra("name"));
	}

	@Test
	public void aReopenedWorkNumbersNewTextImagesAfterItsOwn() throws Exception {
		main = start(true);
		File dir = work("mcv_again", "<page>" + text("t1", 0, 0, "animode=\"向左走字\"", "scrolling") + "</page>");
		// The folder already holds t_101.dat, so the save must number the new file t_102.dat and
		// leave the old file's content as it was.
		Files.write(new File(dir, "t_101.dat").toPath(), "kept".getBytes());
		edit(dir);
		click(R.id.btnSave);
		assertTrue(read(new File(dir, "mcv.xml")).contains("dat=\"" + dir.getPath() + "/t_102.dat\""));
		assertTrue(new File(dir, "t_102.dat").length() > 0);
		assertEquals("kept", read(new File(dir, "t_101.dat")));
	}

	@Test
	public void saveAsWritesANewFolderAndUploadsNothing() throws Exception {
		openWork("mcv_20200101_000000", "<page>" + text("t1", 0, 0, "", "one") + "</page>");
		// Save as is reached through the other dialog's name button, and the name field starts
		// with the current name.
		click(R.id.btnOther);
		DialogOther other = ed.m_dialogOther;
		other.findViewById(R.id.btnMcvName).performClick();
		idle();
		assertEquals("mcv_20200101_000000", shownText(R.id.txtInput));
		type(R.id.txtInput, "Copy");
		click(R.id.btnInputOk);

		// Confirming writes a new mcv_ timestamped folder holding the new name and the page
		// content. The original xml keeps its old name, and no activity is started, unlike Save.
		File copy = new File(ed.usermcvdir);
		assertFalse(copy.getName().equals("mcv_20200101_000000"));
		assertTrue(copy.getName().matches("mcv_\\d{8}_\\d{6}"));
		String xml = read(new File(copy, "mcv.xml"));
		assertTrue(xml, xml.contains("name=\"Copy\"") && xml.contains("txt=\"one\""));
		assertTrue(read(new File(Global.mcpath, "mcv_20200101_000000/mcv.xml")).contains("name=\"mcv_20200101_000000\""));
		assertNull(shadowOf(ed).getNextStartedActivity());
	}

	@Test
	public void exitRemovesAnUnsavedNewWorkAndBringsBackHome() throws Exception {
		newWork();
		File dir = new File(ed.usermcvdir);
		// Exiting a new work that was never saved deletes its folder and finishes the editor.
		// MainActivity is then found among the starts recorded on the application's shadow, not
		// the editor's.
		click(R.id.btnback);
		confirm();
		assertFalse(dir.exists());
		assertTrue(ed.isFinishing());
		Intent home = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
	}
}
