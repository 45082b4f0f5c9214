/*
 * Covers the page menu: adding pages to a one-page work, stepping by buttons and swipes, deleting
 * and clearing. Works open with one text box per page, so pages() can list each page's first text
 * in order, or "-" for an empty page. assertDots checks the page dots, the next button and the
 * model's current page number together after each action.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditorPageTest extends EditorCase {

	private String pages() {
		StringBuilder sb = new StringBuilder();
		for (Mcv.McvPage p : ed.mcv.PageList)
			sb.append(p.objlist.isEmpty() ? "-" : ((Mcv.McvTextBox) p.objlist.get(0)).getTxt()).append(' ');
		return sb.toString().trim();
	}

	private void assertDots(int count, int at) {
		XPoint dots = view(R.id.xPoint1);
		assertEquals(count, dots.getPointCount());
		assertEquals(at, dots.getPosition());
		// Dots and the next button show only when there is more than one page.
		assertEquals(count > 1, dots.isShown());
		assertEquals(count > 1, isShown(R.id.btnNextPage));
		assertEquals(at, ed.mcv.CurPageNo);
	}

	/** A quick finger stroke across the edit area, below the preview. */
	private void swipe(int dx) {
		View area = view(R.id.pnlEdit);
		// Starts dx/2 left of centre and ends dx/2 right of it, 8 px above the bottom edge; a
		// negative dx strokes leftward.
		float y = area.getHeight() - 8, x = area.getWidth() / 2 - dx / 2;
		touch(area, MotionEvent.ACTION_DOWN, x, y);
		touch(area, MotionEvent.ACTION_MOVE, x + dx / 2, y);
		touch(area, MotionEvent.ACTION_UP, x + dx, y);
		// idle lets the page change run before the caller asserts.
		idle();
	}

	private void openThreePages() throws Exception {
		// Three pages, each with one text box named t at 0,0 holding p1, p2 and p3.
		openWork("mcv_pages", "<page>" + text("t", 0, 0, "", "p1") + "</page><page>" + text("t", 0, 0, "", "p2")
				+ "</page><page>" + text("t", 0, 0, "", "p3") + "</page>");
		assertDots(3, 0);
	}

	@Test
	public void addingToAOnePageWorkAsksFirstThenAddsBlankPagesAtTheEnd() {
		newWork();
		assertDots(1, 0);
		click(R.id.btnPage);
		click(R.id.btnAddPage);
		// The first add on a one-page work asks first: the OK button shows and no page exists yet.
		assertTrue(isShown(R.id.btnNewPageOk));
		assertEquals(1, ed.mcv.PageList.size());
		click(R.id.btnNewPageOk);
		assertFalse(isShown(R.id.btnNewPageOk));
		assertDots(2, 1);
		assertEquals(Mcv.TPlayTimeMode.pmNormal, page().PlayTimeMode);

		click(R.id.btnPage);
		click(R.id.btnAddPage);
		// The second add needs no confirmation and goes straight to a blank third page.
		assertDots(3, 2);
		assertTrue(page().objlist.isEmpty());
	}

	@Test
	public void theButtonsAndSwipesStepThroughThePages() throws Exception {
		openThreePages();
		click(R.id.btnNextPage);
		assertDots(3, 1);
		assertEquals("p2", ((Mcv.McvTextBox) obj(0)).getTxt());
		// A leftward swipe moves forward one page.
		swipe(-200);
		assertDots(3, 2);
		// On the last page another left swipe and a next click both leave it on page 2.
		swipe(-200);
		click(R.id.btnNextPage);
		assertDots(3, 2);
		swipe(200);
		assertDots(3, 1);
		click(R.id.btnPrevPage);
		click(R.id.btnPrevPage);
		assertDots(3, 0);
		assertEquals("p1", ((Mcv.McvTextBox) obj(0)).getTxt());
	}

	@Test
	public void deletingKeepsTheOrderOfTheOtherPagesAndNeverTheLastOne() throws Exception {
		openThreePages();
		click(R.id.btnNextPage);
		click(R.id.btnPage);
		click(R.id.btnDelPage);
		// Deleting page index 1 leaves p1 p3, with p3 current at index 1.
		confirm();
		assertEquals("p1 p3", pages());
		assertDots(2, 1);
		assertEquals("p3", ((Mcv.McvTextBox) obj(0)).getTxt());

		click(R.id.btnPage);
		click(R.id.btnDelPage);
		confirm();
		assertEquals("p1", pages());
		assertDots(1, 0);

		click(R.id.btnPage);
		click(R.id.btnDelPage);
		// The last remaining page is kept: no confirmation is asked and a toast with this string
		// appears.
		assertEquals(ed.getString(R.string.dqzyyyjmbnsc), ShadowToast.getTextOfLatestToast());
		assertEquals("p1", pages());
	}

	@Test
	public void clearingEmptiesTheCurrentPageOnly() throws Exception {
		openThreePages();
		click(R.id.btnNextPage);
		click(R.id.btnPage);
		click(R.id.btnClearPage);
		confirm();
		assertEquals("p1 - p3", pages());
		// Clearing also sets the page background to black while the other pages keep their texts.
		assertEquals(Color.BLACK, page().backcolor);
		assertDots(3, 1);
	}
}
