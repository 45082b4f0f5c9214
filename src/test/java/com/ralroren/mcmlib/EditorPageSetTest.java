/*
 * Exercises the page settings panel: play once, a fixed play time applied to all pages, a daily
 * timer window and the first border, then checks the saved XML and which hours a window covers.
 * openPageSet closes the layout, opens the panel from the page menu and asserts it is shown.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class EditorPageSetTest extends EditorToolCase {

	private void openPageSet() {
		closeLayout();
		click(ed, R.id.btnPage);
		click(ed, R.id.btnPageSet);
		assertTrue(ed.findViewById(R.id.pnl_pageset).isShown());
	}

	private boolean checked(int id) {
		return ((RadioButton) ed.findViewById(id)).isChecked();
	}

	@Test
	public void pageSettingsPlayModesAllPagesAndBorder() throws Exception {
		newWork(640, 480);
		click(ed, R.id.btnPage);
		click(ed, R.id.btnAddPage);
		click(ed, R.id.btnNewPageOk);
		assertEquals(2, ed.mcv.GetPageCount());
		Mcv.McvPage first = ed.mcv.PageList.get(0), second = page();

		openPageSet();
		assertTrue(checked(R.id.rdOnce));
		click(ed, R.id.rdPlayTime);
		assertFalse(checked(R.id.rdOnce));
		type(R.id.txtMin, "1");
		type(R.id.txtSec, "30");
		// 1 minute 30 seconds gives 90; the all-pages button writes that mode and time to both
		// pages at once.
		click(ed, R.id.btnAllTime);
		for (Mcv.McvPage p : new Mcv.McvPage[] { first, second }) {
			assertEquals(Mcv.TPlayTimeMode.pmTimeLen, p.PlayTimeMode);
			assertEquals(90, (int) p.playtime);
		}
		// Once plus OK resets only the current, second page; the first keeps its timed length.
		click(ed, R.id.rdOnce);
		click(ed, R.id.btnPageSetOk);
		assertEquals(Mcv.TPlayTimeMode.pmNormal, second.PlayTimeMode);
		assertEquals(Mcv.TPlayTimeMode.pmTimeLen, first.PlayTimeMode);

		openPageSet();
		click(ed, R.id.rdTimer);
		type(R.id.txtTime1, "8:30");
		// The end time uses a full-width colon '：', read like ':' as the stored 17:45:00 shows.
		type(R.id.txtTime2, "17：45");
		XSteper type = drawn((XSteper) ed.findViewById(R.id.borderType1));
		// A touch near the stepper's top right corner steps the border type up to 1.
		touch(type, type.getWidth() - 2, 2);
		assertEquals(1, type.getValue());
		assertEquals("the first border turns clockwise", 1, ((Spinner) ed.findViewById(R.id.borderAni1)).getSelectedItemPosition());
		click(ed, R.id.btnPageSetOk);
		assertFalse(ed.findViewById(R.id.pnl_pageset).isShown());
		assertEquals(Mcv.TPlayTimeMode.pmPopup, second.PlayTimeMode);
		Mcv.McvSrcTv window = second.timelist.get(0);
		// Times are padded to HH:MM:SS and the window is marked for every day.
		assertEquals("08:30:00 17:45:00 " + Mcv.McvDateType.dtEveryday, window.begintime + " " + window.endtime + " " + window.datetype1);
		assertEquals(1, second.borderType);
		assertEquals(Global.mcpath + "mb/border/border_red.png", second.borderImg);
		assertEquals("cw", second.borderAni);
		// Worked: 8 × 480 / 768 = 5, the width scaled to this screen's height.
		assertEquals("8 at 768 high", 5, second.borderWidth);

		openPageSet();
		assertTrue(checked(R.id.rdTimer));
		// Reopening shows the time as typed, "8:30", not the stored "08:30:00".
		assertEquals("8:30", ((EditText) ed.findViewById(R.id.txtTime1)).getText().toString());
		click(ed, R.id.btnPageSetCancel);

		click(ed, R.id.btnSave);
		click(ed, R.id.btnInputOk);
		// Saves, then reads mcv.xml from the user work directory as UTF-8.
		String xml = new String(Files.readAllBytes(new File(ed.usermcvdir, "mcv.xml").toPath()), "UTF-8");
		// Splitting on "<page " puts the header in pages[0], the first page in pages[1] and the
		// second in pages[2].
		String[] pages = xml.split("<page ");
		assertTrue(pages[1], pages[1].contains("playtimeMode=\"1\"") && pages[1].contains("playtime=\"90.0\""));
		// The regex needs borderAni, borderImg and borderType in that order, then a time element
		// with datetype1 "1" and both times.
		assertTrue(pages[2], pages[2].matches("(?s).*playtimeMode=\"" + Mcv.TPlayTimeMode.pmPopup.ordinal() + "\".*borderAni=\"cw\" "
				+ "borderImg=\"[^\"]*/mb/border/border_red.png\" borderType=\"1\".*<time datetype1=\"1\"[^>]* begintime=\"08:30:00\" endtime=\"17:45:00\">.*"));
	}

	@Test
	public void dailyWindowHoldsBetweenItsTimes() throws Exception {
		newWork(640, 480);
		// Only the hour is changed in the loop; other fields keep the current time.
		Calendar day = Calendar.getInstance();
		openPageSet();
		click(ed, R.id.rdTimer);
		type(R.id.txtTime1, "22");
		// "22" alone becomes 22:00:00, so the window runs from 22:00 over midnight to 06:00.
		type(R.id.txtTime2, "6:00");
		click(ed, R.id.btnPageSetOk);
		Mcv.McvSrcTv window = page().timelist.get(0);
		// Each pair is an hour and whether it should be inside: 12 and 21 are outside, 23 is
		// inside.
		for (int[] hourIn : new int[][] { { 12, 0 }, { 21, 0 }, { 23, 1 } }) {
			day.set(Calendar.HOUR_OF_DAY, hourIn[0]);
			assertEquals(hourIn[0] + ":00", hourIn[1] == 1, window.checkTime(day.getTime(), day));
		}

		openPageSet();
		type(R.id.txtTime1, "25:70");
		type(R.id.txtTime2, "8:x");
		// "8:x" does not parse, so OK keeps the old window and the begin stays 22:00:00.
		click(ed, R.id.btnPageSetOk);
		assertEquals("a wrong time leaves the window", "22:00:00", page().timelist.get(0).begintime);
		openPageSet();
		type(R.id.txtTime1, "25:70");
		type(R.id.txtTime2, "9");
		click(ed, R.id.btnPageSetOk);
		window = page().timelist.get(0);
		// When the end parses, "25:70" is stored as 24:00:00 and "9" as 09:00:00.
		assertEquals("24:00:00 09:00:00", window.begintime + " " + window.endtime);
	}
}
