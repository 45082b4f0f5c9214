/*
 * Checks that each button of the add-object dialog puts the expected object on a new 640x480 work,
 * at the expected position and size, and that the background colour button changes the page
 * without adding an object. add closes the layout, opens the dialog, clicks the given buttons in
 * order and returns the page's last object, so each add must append.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralroren.mcsvr.Mcv;
import com.ralroren.photo.PhotoActivity;

import org.junit.Test;

public class EditorObjectsTest extends EditorToolCase {

	private Mcv.McvObj add(int... buttons) {
		closeLayout();
		click(ed, R.id.btnAddObj);
		for (int b : buttons)
			click(dialog(), b);
		return page().objlist.get(page().objlist.size() - 1);
	}

	private static void assertBox(Mcv.McvObj o, int left, int top, int width, int height) {
		// Position and size are compared as one "left,top widthxheight" string, with the object
		// type as the failure message.
		assertEquals(o.objtype, left + "," + top + " " + width + "x" + height,
				o.left + "," + o.top + " " + o.width + "x" + o.height);
	}

	@Test
	public void addsEachKindOfObjectAndThePageColour() throws Exception {
		newWork(640, 480);
		String back = media("back.png"), pic = media("pic.png"), video = media("clip.mp4");

		click(ed, R.id.btnAddObj);
		click(dialog(), R.id.btnBackColor);
		pickColour(5);
		assertEquals(0xffff0000, page().backcolor);
		// The colour pick changes the page but adds no object.
		assertTrue(page().objlist.isEmpty());

		Mcv.McvImageBox bg = (Mcv.McvImageBox) add(R.id.btnAddBack);
		answer(PhotoActivity.class, Activity.RESULT_OK, new Intent().putExtra("list", new String[] { back }));
		// The background image covers the whole 640x480 screen.
		assertBox(bg, 0, 0, 640, 480);
		assertEquals(back, bg.getSrcItem(0).getSrcFile());

		// 640x480 gives the font size 30
		Mcv.McvTextBox text = (Mcv.McvTextBox) add(R.id.btnAddTxt1);
		// 384 is 60% of 640 and 128 centres it, (640 - 384) / 2; 48 is a tenth of 480.
		assertBox(text, 128, 48, 384, 90);
		assertEquals(ed.INIT_TXT, text.getTxt());
		Mcv.McvTextBox upright = (Mcv.McvTextBox) add(R.id.btnAddTxtV);
		// The upright box keeps the same size, turned 90 degrees; its top 195 is (480 - 90) / 2.
		assertBox(upright, 313, 195, 384, 90);
		assertEquals(90, (int) upright.angle);
		assertTrue(upright.fontvertical);
		Mcv.McvTextBox lines = (Mcv.McvTextBox) add(R.id.btnAddTxt2);
		// The two-line text uses edit mode "multline" with one txtlist entry per line.
		assertEquals("multline", lines.editmode);
		assertEquals(2, lines.txtlist.size());

		Mcv.McvImageBox img = (Mcv.McvImageBox) add(R.id.btnAddImage);
		answer(PhotoActivity.class, Activity.RESULT_OK, new Intent().putExtra("list", new String[] { pic }));
		// 320x240 is half of each screen side.
		assertBox(img, 8, 16, 320, 240);
		assertEquals(pic, img.getSrcItem(0).getSrcFile());

		Mcv.McvNoticeBox notice = (Mcv.McvNoticeBox) add(R.id.btnAddNotice);
		answer(VideoGalleryActivity.class, Activity.RESULT_OK, new Intent().putExtra("file", video));
		// 512x288 is 16:9, and 512 is 80% of 640.
		assertBox(notice, 8, 57, 512, 288);
		assertEquals(Mcv.TSrcType.src_video, notice.getSrcItem(0).getSrcType());
		assertEquals(video, notice.getSrcItem(0).getSrcFile());

		int[] formats = { R.id.btnfmt1, R.id.btnfmt2, R.id.btnfmt3, R.id.btnfmt4 };
		String[] masks = { "[hour]:[min]:[sec]", "[year]-[month]-[day]", "[year]-[month]-[day] [hour]:[min]:[sec]", "[week]" };
		// Each format button gives an McInfoBox of type "time" whose mask is the matching entry of
		// masks.
		for (int i = 0; i < 4; i++) {
			Mcv.McvTextBox info = (Mcv.McvTextBox) add(R.id.btnAddInfoTime, formats[i]);
			assertEquals("McInfoBox", info.objtype);
			assertEquals("time", info.infotype);
			assertEquals(masks[i], info.infomask);
		}
		// 10 is the background, three texts, the image, the notice and four info boxes.
		assertEquals(10, page().objlist.size());
	}
}
