/*
 * Checks the layout tools on text boxes placed through the box-size dialog. Centre and full-size
 * place the selected object. Back and front reorder the page's list, and FindObjAt takes the last
 * object covering a point. Delete asks first. Align works on a selection built by taps and is
 * emptied by closing the align panel.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;

import com.ralroren.mcsvr.Mcv;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditorLayoutToolsTest extends EditorToolCase {

	/** Adds a text box and places it through the box-size dialog. */
	private Mcv.McvObj text(int left, int top, int width, int height) {
		// The layout panel is closed first, so the add button is shown.
		closeLayout();
		click(ed, R.id.btnAddObj);
		click(dialog(), R.id.btnAddTxt1);
		click(ed, R.id.btnBoxSize);
		DialogBoxSize d = (DialogBoxSize) dialog();
		d.txtLeft.setText("" + left);
		d.txtTop.setText("" + top);
		d.txtWidth.setText("" + width);
		d.txtHeight.setText("" + height);
		click(d, R.id.btnOk);
		// A new object is appended, so the last in the list is the one just placed.
		return page().objlist.get(page().objlist.size() - 1);
	}

	private static String box(Mcv.McvObj o) {
		return o.left + "," + o.top + " " + o.width + "x" + o.height;
	}

	@Test
	public void layoutToolsPlaceRestackAndDeleteTheSelectedObject() throws Exception {
		newWork(640, 480);
		Mcv.McvObj a = text(100, 100, 200, 100), b = text(150, 150, 200, 100), c = text(10, 20, 300, 100);
		assertEquals("10,20 300x100", box(c));
		click(ed, R.id.btnCenterX);
		// Centring on a 640-wide screen: (640 - 300) / 2 = 170.
		assertEquals("170,20 300x100", box(c));
		click(ed, R.id.btnFullX);
		assertEquals("0,20 640x100", box(c));
		click(ed, R.id.btnFullXY);
		assertEquals("0,0 640x480", box(c));

		// the last in the page's order is on top and takes a tap
		assertSame(c, ed.mcv.FindObjAt(200, 160, false));
		// Back moves c to the start of the list, under a and b.
		click(ed, R.id.btnBackObj);
		assertEquals(Arrays.asList(c, a, b), page().objlist);
		assertSame(b, ed.mcv.FindObjAt(200, 160, false));
		// Only c covers (500, 400), as it still fills the screen.
		assertSame(c, ed.mcv.FindObjAt(500, 400, false));
		click(ed, R.id.btnFrontObj);
		assertEquals(Arrays.asList(a, b, c), page().objlist);
		assertSame(c, ed.mcv.FindObjAt(200, 160, false));

		click(ed, R.id.btnDelObj);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(a, b), page().objlist);
		assertFalse(ed.findViewById(R.id.pnl_layout1).isShown());
	}

	@Test
	public void alignLinesUpTheSelectedObjects() throws Exception {
		newWork(640, 480);
		Mcv.McvObj a = text(40, 10, 100, 50), b = text(10, 100, 300, 50), c = text(25, 200, 150, 50);
		closeLayout();
		click(ed, R.id.btnAlign);
		// The tap at (60, 30) selects a; a single object aligned left goes to x 0.
		tap(60, 30);
		click(ed, R.id.btnAlignLeft);
		assertEquals("one object goes to the edge", "0,10 100x50", box(a));
		tap(20, 120);
		tap(30, 220);
		assertEquals(Arrays.asList(a, b, c), page().m_selobjlist);

		click(ed, R.id.btnAlignLeft);
		assertEquals("0 0 0", a.left + " " + b.left + " " + c.left);
		click(ed, R.id.btnAlignCenter);
		// Each object is centred on the screen: (640 - 100) / 2 = 270, (640 - 300) / 2 = 170, (640
		// - 150) / 2 = 245.
		assertEquals("270 170 245", a.left + " " + b.left + " " + c.left);
		click(ed, R.id.btnAlignRight);
		// Right edges move to the rightmost right edge of the selection, 170 + 300 = 470.
		assertEquals("370 170 320", a.left + " " + b.left + " " + c.left);
		click(ed, R.id.btnAlignWidth);
		// the widest width for all; one that would pass the screen's edge moves left
		assertEquals("340,10 300x50", box(a));
		assertEquals("170,100 300x50", box(b));
		assertEquals("320,200 300x50", box(c));

		click(ed, R.id.btnCloseAlign);
		assertEquals(0, page().m_selobjlist.size());
	}
}
