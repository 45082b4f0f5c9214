/*
 * Applies the first template from the gallery, changes the background, then checks that the reset
 * menu's first item restores the template's page and its second empties the page to black with one
 * page left. The gallery item is hit with a raw down and up touch at its icon's centre.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.mcsvr.Mcv;
import com.ralroren.share.ActionSheet;

import org.junit.Test;

public class EditorResetTest extends EditorToolCase {

	/** The reset menu's item n: 0 back to the start, 1 clear. */
	private void reset(int n) {
		closeLayout();
		click(ed, R.id.btnReset);
		ActionSheet menu = (ActionSheet) dialog();
		// The sheet's items are the children of the first child of its content view, so n indexes
		// that layout.
		ViewGroup content = (ViewGroup) menu.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(n).performClick();
		idle();
	}

	@Test
	public void resetGoesBackToTheTemplatesPageOrClearsIt() throws Exception {
		newWork(640, 480);
		click(ed, R.id.btnMb);
		XGallery gallery = (XGallery) ed.findViewById(R.id.gallery1);
		View icon = gallery.getChildAt(0);
		// Centre of the first icon in the gallery's coordinates.
		float x = icon.getLeft() + icon.getWidth() / 2, y = icon.getTop() + icon.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a tap.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		click(ed, R.id.btnhidemb);
		// The page records the template file it came from.
		assertEquals(Global.mcpath + "mb/m1/m1001/mcv.xml", page().frommcv);
		assertEquals(0xffb71c1c, page().backcolor);

		click(ed, R.id.btnAddObj);
		click(dialog(), R.id.btnBackColor);
		pickColour(7);
		assertEquals(0xff0000ff, page().backcolor);

		reset(0);
		assertEquals(0xffb71c1c, page().backcolor);
		assertEquals(1, page().objlist.size());
		// Reset 0 drops the changed background and restores the template's one text box.
		assertEquals("欢迎光临", ((Mcv.McvTextBox) page().objlist.get(0)).getTxt());

		reset(1);
		assertEquals(0, page().objlist.size());
		assertEquals(0xff000000, page().backcolor);
		assertEquals(1, ed.mcv.GetPageCount());
	}
}
