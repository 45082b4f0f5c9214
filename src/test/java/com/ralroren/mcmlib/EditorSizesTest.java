/*
 * Checks the LED size and square size dialogs: each accepted size goes into the work and into
 * mcm_cfg.xml under Global.mcpath, which config() reads as UTF-8 text.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EditorSizesTest extends EditorToolCase {

	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(Global.mcpath, "mcm_cfg.xml").toPath()), "UTF-8");
	}

	@Test
	public void ledSizeIsSavedAndResizesTheWork() throws Exception {
		newWork(640, 480);
		assertTrue(config().contains("ledwidth=\"640\" ledheight=\"480\""));
		click(ed, R.id.btnAddObj);
		click(dialog(), R.id.btnAddTxt1);
		Mcv.McvObj text = page().objlist.get(0);
		closeLayout();

		click(ed, R.id.btnOther);
		click(dialog(), R.id.btnLedSize);
		DialogLedSize size = (DialogLedSize) dialog();
		assertEquals("640", size.txtWidth.getText().toString());
		size.txtWidth.setText("1921");
		size.txtHeight.setText("1080");
		click(size, R.id.btnOk);
		// 1921x1080 is refused and the dialog stays open.
		assertTrue("too large", size.isShowing());
		size.txtWidth.setText("1280");
		size.txtHeight.setText("240");
		click(size, R.id.btnOk);
		assertFalse(size.isShowing());
		assertEquals(1280, ed.mcv.ScreenWidth);
		assertEquals(240, ed.mcv.ScreenHeight);
		// Objects scale with the screen: the text box at 128,48 384x90 on 640x480 becomes 256,24
		// 768x45, x doubled and y halved.
		assertEquals("256,24 768x45", text.left + "," + text.top + " " + text.width + "x" + text.height);
		assertTrue(config().contains("ledwidth=\"1280\" ledheight=\"240\""));
	}

	@Test
	public void lxSizeMakesASquareWork() throws Exception {
		newWork(640, 480);
		click(ed, R.id.btnOther);
		click(dialog(), R.id.btnLxSize);
		DialogLxSize lx = (DialogLxSize) dialog();
		// The dialog starts at 256 and shows 362x362; 256 × √2 ≈ 362.
		assertEquals("256", lx.txtWidth.getText().toString());
		assertEquals("362x362", ((TextView) lx.findViewById(R.id.lbllxsize)).getText().toString());
		lx.txtWidth.setText("100");
		click(lx, R.id.btnOk);
		// Worked: 100 × √2 ≈ 141.4, kept as 141 for both sides.
		assertEquals(141, ed.mcv.ScreenWidth);
		assertEquals(141, ed.mcv.ScreenHeight);
		// m_lxShow is a static flag on Mcv, set to 1 by the checked mode.
		assertEquals(1, Mcv.m_lxShow);
		assertTrue(config().contains("ledwidth=\"141\" ledheight=\"141\""));

		click(ed, R.id.btnOther);
		click(dialog(), R.id.btnLxSize);
		((CheckBox) lx.findViewById(R.id.chkLxMode)).setChecked(false);
		click(lx, R.id.btnOk);
		assertEquals(0, Mcv.m_lxShow);
		assertEquals(141, ed.mcv.ScreenWidth);
	}
}
