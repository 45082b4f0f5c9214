/*
 * Covers the text editing panels: a single text with size, colour and typed text; suggested words;
 * the style dialog; a text list of up to five lines with day tags; multi-line text; a grid group
 * that splits rows into cells; and a group stepped item by item across several boxes. Each test
 * opens a work or applies a template, taps a box to open its panel, then checks both the panel's
 * fields and the text box model.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.TextAni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EditorTextTest extends EditorCase {

	private Mcv.McvTextBox box(int i) {
		return (Mcv.McvTextBox) obj(i);
	}

	private static List<String> texts(Mcv.McvTextBox b) {
		List<String> l = new ArrayList<String>();
		for (Mcv.McvSrcText t : b.txtlist)
			l.add(t.timeTag.length() > 0 ? "@" + t.timeTag + "@" + t.txt : t.txt);
		return l;
	}

	/** A new work with the first text template applied, its text box tapped. */
	private Mcv.McvTextBox tappedTemplateText() {
		newWork();
		click(R.id.btnMb);
		pickTemplate(0);
		click(R.id.btnhidemb);
		tap(obj(0));
		return box(0);
	}

	@Test
	public void aSingleTextTakesTheTypedTextColourAndSize() {
		Mcv.McvTextBox b = tappedTemplateText();
		assertTrue(isShown(R.id.pnlText));
		assertEquals("欢迎光临", shownText(R.id.editText1));
		assertEquals("48", shownText(R.id.txtFontSize));
		click(R.id.btnFontInc);
		// Each step is 4: 48 goes to 52, and two decrements give 44.
		assertEquals(52f, b.fontsize, 0);
		click(R.id.btnFontDec);
		click(R.id.btnFontDec);
		assertEquals("44", shownText(R.id.txtFontSize));
		type(R.id.txtFontSize, "30");
		// The typed size applies only once OK is clicked.
		click(R.id.btnFontSizeOk);
		assertEquals(30f, b.fontsize, 0);

		click(R.id.btnFont);
		pickColor(ed.m_dialogColor, 5);
		assertEquals(0xFFFF0000, b.fontcolor);

		type(R.id.editText1, "Hello");
		click(R.id.btnTextOk);
		assertFalse(isShown(R.id.pnlText));
		assertEquals("Hello", b.getTxt());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void suggestedWordsComeFromTheBoxTagAndFillTheText() {
		tappedTemplateText();
		assertTrue(isShown(R.id.pnlTip));
		// Under zh-rCN the words come from the box tag, joined by spaces; the list stays hidden
		// until btnTip.
		assertEquals("欢迎光临 新品上市 全场八折 营业时间 9:00-21:00 ", shownText(R.id.textTip));
		assertFalse(isShown(R.id.listTip));
		click(R.id.btnTip);
		ListView tips = view(R.id.listTip);
		// Four items, since "营业时间 9:00-21:00" is one word with a space inside.
		assertEquals(4, tips.getAdapter().getCount());
		// Item 2, the third word, replaces the text field.
		shadowOf(tips).performItemClick(2);
		assertEquals("全场八折", shownText(R.id.editText1));
	}

	@Test
	public void theStyleDialogSetsFontAlignPlayTimeColoursThenAnimationAndSpeed() throws Exception {
		// A box with play time 5, alignx 1 and two lines, so tapping opens the list panel.
		openWork("mcv_style", "<page>" + text("t1", 0, 0, "playtime=\"5\" alignx=\"1\"", "a", "b") + "</page>");
		tap(obj(0));
		assertTrue(isShown(R.id.pnl_txtlist));
		click(R.id.btnFontList);
		DialogTxtStyle style = ed.dialog_txtstyle;
		assertTrue(style.isShowing());
		// Font index 1 is expected to be Arial; idle runs the spinner callback.
		style.fontlist1.setSelection(1);
		idle();
		((RadioGroup) style.findViewById(R.id.align1)).getChildAt(0).performClick();
		// With no animation set, this step raises the play time from 5 to 6; after an animation is
		// picked below, the same button is expected to set the speed level to 3.
		style.findViewById(R.id.btnStepInc).performClick();
		style.findViewById(R.id.btnTxtBackColor).performClick();
		pickColor(style.dialogcolor, 7);
		style.findViewById(R.id.btnBorderColor).performClick();
		pickColor(style.dialogcolor, 6);
		style.findViewById(R.id.btnClose).performClick();
		idle();
		Mcv.McvTextBox b = box(0);
		assertEquals("Arial", b.fontname);
		assertEquals(0, b.alignx);
		assertEquals(6f, b.playtime, 0);
		assertEquals(0xFF0000FF, b.backcolor);
		assertEquals(0xFF00FF00, b.borderColor);

		tap(obj(0));
		click(R.id.btnFontList);
		style.anilist1.setSelection(1);
		idle();
		style.findViewById(R.id.btnStepInc).performClick();
		style.findViewById(R.id.btnClose).performClick();
		idle();
		assertEquals(TextAni.AniMode.aniTxtMoveLeft, b.animode);
		assertEquals(3, b.speedLevel);
	}

	@Test
	public void aTextListKeepsUpToFiveLinesAndOnlyDayTags() throws Exception {
		tappedTemplateText();
		// Turning a single text into a list asks first; the first line keeps the existing text.
		click(R.id.btnOpenTxtList);
		confirm();
		assertTrue(isShown(R.id.pnl_txtlist));
		assertEquals("欢迎光临", shownText(R.id.text1));
		type(R.id.text2, "@星期一@Mon");
		type(R.id.text3, "@sat@Sat");
		type(R.id.text4, "@shop@Shop");
		// "@@x" has an empty tag.
		type(R.id.text5, "@@x");
		click(R.id.btnTxtListOk);
		assertFalse(isShown(R.id.pnl_txtlist));
		List<String> want = new ArrayList<String>();
		for (String s : new String[] { "欢迎光临", "@星期一@Mon", "@sat@Sat", "@shop@Shop", "@@x" })
			want.add(s);
		assertEquals(want, texts(box(0)));
		// "星期一" and "sat" are taken as tags but "shop" is not, so its whole line stays as text
		// with an empty tag.
		assertEquals("", box(0).txtlist.get(3).timeTag);

		tap(obj(0));
		assertTrue(isShown(R.id.pnl_txtlist));
		assertEquals("@星期一@Mon", shownText(R.id.text2));
		type(R.id.text2, "");
		click(R.id.btnTxtListOk);
		// Emptying a line drops it, so four lines remain and "sat" moves to index 1.
		assertEquals(4, box(0).txtlist.size());
		assertEquals("sat", box(0).txtlist.get(1).timeTag);
	}

	@Test
	public void multiLineTextTakesOneLinePerRow() throws Exception {
		openWork("mcv_mult", "<page>" + text("m1", 0, 0, "editmode=\"multline\"", "one", "two") + "</page>");
		tap(obj(0));
		assertTrue(isShown(R.id.pnl_txtmult));
		assertEquals("one\ntwo\n\n", shownText(R.id.txtMult));
		type(R.id.txtMult, "a\nb\nc");
		click(R.id.btnTxtMultOk);
		assertFalse(isShown(R.id.pnl_txtmult));
		assertEquals("a\nb\nc", box(0).getTxt());
	}

	/**
	 * Four boxes in a 2x2 layout joined by a group of type 4 with two columns.
	 */
	private static final String GRID = "<page>" + text("g1", 0, 0, "", "a1") + text("g2", 320, 0, "", "b1")
			+ text("g3", 0, 100, "", "c1") + text("g4", 320, 100, "", "d1")
			+ "<group id=\"1\" type=\"4\" column=\"2\"><item obj=\"g1\"/><item obj=\"g2\"/><item obj=\"g3\"/><item obj=\"g4\"/></group></page>";

	@Test
	public void gridTextSplitsRowsIntoCellsAndWrapsExtraRowsIntoNextItems() throws Exception {
		openWork("mcv_grid", GRID);
		tap(obj(3));
		assertTrue(isShown(R.id.pnl_txtmult));
		// Each row is one line across a row of boxes, its cells joined by a space.
		assertEquals("a1 b1\nc1 d1", shownText(R.id.txtMult));
		// Worked: rows split into cells on ';' or '；', else on the space, so "x;y z" gives x and
		// "y z"; rows alternate between the two box rows, so rows 1 and 3 fill g1 and g2, rows 2
		// and 4 fill g3 and g4, and "t" leaves g4's second line empty.
		type(R.id.txtMult, "x;y z\np q\nr；s\nt");
		click(R.id.btnTxtMultOk);
		assertEquals("x\nr", box(0).getTxt());
		assertEquals("y z\ns", box(1).getTxt());
		assertEquals("p\nt", box(2).getTxt());
		assertEquals("q\n", box(3).getTxt());

		tap(obj(0));
		// Reading back joins cells with a space, so "x;y z" shows as "x y z" and the missing cell
		// leaves "t ".
		assertEquals("x y z\np q\nr s\nt ", shownText(R.id.txtMult));
		click(R.id.btnCloseTxtMult);
		click(R.id.btnSave);
		// Saving keeps the group element.
		assertTrue(read(new File(ed.usermcvdir, "mcv.xml")).contains("<group id=\"1\" type=\"4\" column=\"2\">"));
	}

	@Test
	public void aTextGroupStepsAddsAndDeletesItemsAcrossItsBoxes() throws Exception {
		// Group type 1 over two boxes of two lines each; each item is one line across both boxes.
		openWork("mcv_group", "<page>" + text("t1", 0, 0, "", "a1", "a2") + text("t2", 0, 100, "", "b1", "b2")
				+ "<group id=\"1\" type=\"1\"><item obj=\"t1\"/><item obj=\"t2\"/></group></page>");
		tap(obj(1));
		assertTrue(isShown(R.id.pnl_txtgroup));
		assertEquals("1/2", shownText(R.id.textTxtGroupNo));
		assertEquals("a1", shownText(R.id.gtext1));
		assertEquals("b1", shownText(R.id.gtext2));
		// One field per box, so the third stays hidden.
		assertFalse(isShown(R.id.gtext3));
		type(R.id.gtext2, "B1");
		// The typed B1 is stored when stepping to the next item.
		click(R.id.btnNextTxtGroup);
		assertEquals("2/2", shownText(R.id.textTxtGroupNo));
		assertEquals("a2", shownText(R.id.gtext1));
		assertEquals("B1", box(1).txtlist.get(0).txt);

		click(R.id.btnAddTxtGroup);
		// The new item's fields start with the box name, "t1".
		assertEquals("t1", shownText(R.id.gtext1));
		type(R.id.gtext1, "a3");
		type(R.id.gtext2, "b3");
		click(R.id.btnTxtGroupOk);
		assertEquals("3/3", shownText(R.id.textTxtGroupNo));
		// OK appends the item as the third line of each box.
		assertEquals("a1\na2\na3", box(0).getTxt());
		assertEquals("B1\nb2\nb3", box(1).getTxt());

		click(R.id.btnPrevTxtGroup);
		// From 3/3 back to 2/3, delete removes a2 and b2 and a3 becomes current at 2/2.
		click(R.id.btnDelTxtGroup);
		assertEquals("2/2", shownText(R.id.textTxtGroupNo));
		assertEquals("a3", shownText(R.id.gtext1));
		assertEquals("a1\na3", box(0).getTxt());
		assertEquals("B1\nb3", box(1).getTxt());
	}
}
