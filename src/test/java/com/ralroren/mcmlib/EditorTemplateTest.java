/*
 * Checks the template panel: tabs and gallery items from the template config, applying a template
 * to the page, when applying asks first, and switching between a template's style variants.
 * hints() lists each gallery item as "+" when its icon holds a bitmap, "-" otherwise, then its
 * hint and ';'.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditorTemplateTest extends EditorCase {

	/** The hints of the gallery's templates, each after a mark of its icon. */
	private String hints() {
		XGallery g = view(R.id.gallery1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			View item = g.getChildAt(i);
			// The icon is cast to BitmapDrawable, so any other drawable fails here.
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) item.findViewById(R.id.imageView1)).getDrawable();
			sb.append(icon.getBitmap() != null ? "+" : "-");
			sb.append(((TextView) item.findViewById(R.id.textView1)).getText()).append(';');
		}
		return sb.toString();
	}

	private String text() {
		// Reads the first object if it is an McTextBox, else the second, since the picture
		// template puts its image first.
		return ((Mcv.McvTextBox) obj(obj(0).objtype.equals("McTextBox") ? 0 : 1)).getTxt();
	}

	@Test
	public void theTabsAndTheGalleryComeFromTheTemplateConfig() throws Exception {
		newWork();
		click(R.id.btnMb);
		assertTrue(isShown(R.id.pnlmb1));
		assertEquals("Text", shownText(R.id.button1));
		assertEquals("Picture", shownText(R.id.button2));
		// Only two tabs: the third button is hidden.
		assertFalse(isShown(R.id.button3));
		assertEquals("+Welcome;+New;", hints());

		click(R.id.button2);
		assertEquals("+Picture and text;", hints());
		pickTemplate(0);
		assertEquals(2, page().objlist.size());
		assertEquals("McImageBox", obj(0).objtype);
		assertEquals("图文广告", text());
		// frommcv records the applied template's mcv.xml.
		assertEquals(Global.mcpath + "mb/m3/m3001/mcv.xml", page().frommcv);
	}

	@Test
	public void applyingReplacesAnUneditedOrSavedPageAndAsksOnceTheTextWasEdited() throws Exception {
		newWork();
		click(R.id.btnMb);
		pickTemplate(0);
		assertEquals("欢迎光临", text());
		// An unedited page is replaced without asking.
		pickTemplate(1);
		assertEquals("新品上市", text());
		assertEquals(0xFF0D47A1, page().backcolor);

		click(R.id.btnhidemb);
		// After saving, applying again still replaces without asking.
		click(R.id.btnSave);
		click(R.id.btnInputOk);
		click(R.id.btnMb);
		pickTemplate(0);
		assertEquals("欢迎光临", text());

		click(R.id.btnhidemb);
		tap(obj(0));
		type(R.id.editText1, "Open");
		click(R.id.btnTextOk);
		click(R.id.btnMb);
		pickTemplate(1);
		// Once the text is edited, the new template waits for the confirmation; confirm then
		// applies it and the work keeps one page.
		assertEquals("Open", text());
		confirm();
		assertEquals("新品上市", text());
		assertEquals(1, ed.mcv.PageList.size());
	}

	@Test
	public void theStyleRadiosSwitchBetweenATemplatesStyles() throws Exception {
		newWork();
		assertFalse(isShown(R.id.pnl_style));
		click(R.id.btnMb);
		pickTemplate(1);
		// Template 1 has no styles, so the panel stays hidden; template 0 has two, so radio3 is
		// GONE.
		assertFalse(isShown(R.id.pnl_style));
		pickTemplate(0);
		assertTrue(isShown(R.id.pnl_style));
		assertTrue(isShown(R.id.radio2));
		assertEquals(View.GONE, view(R.id.radio3).getVisibility());
		assertEquals(0xFFB71C1C, page().backcolor);

		click(R.id.radio2);
		// Switching style opens no dialog and applies at once; frommcv then points at the green
		// variant file.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0xFF1B5E20, page().backcolor);
		assertEquals(Global.mcpath + "mb/m1/m1001/green_mcv.xml", page().frommcv);
		click(R.id.radio1);
		assertEquals(0xFFB71C1C, page().backcolor);
	}
}
