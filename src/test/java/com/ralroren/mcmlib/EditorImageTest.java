/*
 * Checks the picture box tools of the editor. Pictures come from the camera, from the photo picker
 * for one picture, or from the photo picker for several. The camera writes through the app's
 * content provider. The pick helper checks the PhotoActivity request and answers it with file
 * paths. The tests then read the picture box's source files, its style fields and the shown
 * counter.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralroren.mcm.R;
import com.ralroren.mcsvr.ImageAni;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.photo.PhotoActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class EditorImageTest extends EditorCase {

	private Mcv.McvImageBox box() {
		return (Mcv.McvImageBox) obj(0);
	}

	private String file(int i) {
		return ((Mcv.McvSrcImage) box().getSrcItem(i)).getSrcFile();
	}

	/** The photo picker the editor starts, answered with the given pictures. */
	private ShadowActivity.IntentForResult pick(int request, boolean mult, String... pics) {
		// The picker must be started for a result: request code 2 replaces one picture and 3 adds
		// several.
		ShadowActivity.IntentForResult it = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.class.getName(), it.intent.getComponent().getClassName());
		assertEquals(request, it.requestCode);
		// The default is the opposite of mult, so a missing ismult extra fails this check.
		assertEquals(mult, it.intent.getBooleanExtra("ismult", !mult));
		// The answer carries the chosen paths as the string array extra named list.
		shadowOf(ed).receiveResult(it.intent, Activity.RESULT_OK, new Intent().putExtra("list", pics));
		idle();
		return it;
	}

	/** A saved work with one picture box (no list) on a camera copy of an earlier session. */
	private File pictureWork() throws Exception {
		main = start(true);
		// The picture box has one source file and no list, so a tap opens the single-picture panel
		// pnl_img1.
		File dir = work("mcv_pic", "<page><obj objtype=\"McImageBox\" name=\"i1\" width=\"320\" height=\"180\" editmode=\"enable;\""
				+ " playtime=\"5\"><src file=\"pic_1.dat\"/></obj></page>");
		// The earlier camera copy is red, so the test can check that it is left as it was.
		png(new File(dir, "pic_1.dat"), Color.RED);
		edit(dir);
		tap(obj(0));
		assertTrue(isShown(R.id.pnl_img1));
		return dir;
	}

	@Test
	public void theCameraShotReplacesThePictureAsACopyInTheWork() throws Exception {
		File dir = pictureWork();
		click(R.id.btnCamera);
		ShadowActivity.IntentForResult cam = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// Request code 1 is the camera; its output must be a content Uri, not a file path.
		assertEquals(1, cam.requestCode);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("the camera writes through the app's provider", "content", out.getScheme());
		File shot = png(new File(Global.mcpath, "shot.png"), Color.BLUE);
		// The shot is written through the content resolver, as the camera app would, before the
		// result comes back with no data.
		try (OutputStream os = ed.getContentResolver().openOutputStream(out)) {
			os.write(Files.readAllBytes(shot.toPath()));
		}
		shadowOf(ed).receiveResult(cam.intent, Activity.RESULT_OK, null);
		idle();

		assertFalse(isShown(R.id.pnl_img1));
		File copy = new File(file(0));
		assertEquals(dir, copy.getParentFile());
		// The copy gets the next free name in the work's folder, pic_2.dat after pic_1.dat.
		assertEquals("pic_2.dat", copy.getName());
		assertEquals(Color.RED, BitmapFactory.decodeFile(dir + "/pic_1.dat").getPixel(0, 0));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));
		click(R.id.btnSave);
		// Saving writes the copy's full path into the picture box's file attribute.
		assertTrue(read(new File(dir, "mcv.xml")).contains("file=\"" + copy.getPath() + "\""));
	}

	@Test
	public void thePhotoPickerReplacesThePictureAndTheStyleDialogSetsBorderAnimationAndTime() throws Exception {
		File dir = pictureWork();
		File other = png(new File(Global.mcpath, "other.png"), Color.GREEN);
		click(R.id.btnEditImg);
		pick(2, false, other.getPath());
		assertEquals(other.getPath(), file(0));

		tap(obj(0));
		click(R.id.btnImgStyle);
		DialogImgStyle style = ed.dialog_imgstyle;
		assertTrue(style.isShowing());
		// One click of the border button raises the border width from 0 to 1.
		style.findViewById(R.id.btnBorderInc).performClick();
		style.findViewById(R.id.btnBorderColor).performClick();
		// Swatch 6 of the colour dialog is expected to give 0xFF00FF00.
		pickColor(style.dialogcolor, 6);
		style.anilist1.setSelection(2);
		idle();
		// This button raises the play time from 5 to 6 seconds.
		style.findViewById(R.id.btnFontInc).performClick();
		style.findViewById(R.id.btnClose).performClick();
		idle();
		assertEquals(1, box().borderWidth);
		assertEquals(0xFF00FF00, box().borderColor);
		assertEquals(ImageAni.getAniModeById(ImageAni.aniNameList[2].id), box().animode);
		assertEquals(6f, box().playtime, 0);
		assertFalse(isShown(R.id.pnl_img1));
	}

	@Test
	public void anImageListAddsSeveralAndDeletesAndStepsThroughThem() throws Exception {
		newWork();
		// The template gallery puts an image-list box on the page, holding one template picture.
		click(R.id.btnMb);
		click(R.id.button2);
		pickTemplate(0);
		click(R.id.btnhidemb);
		tap(obj(0));
		assertTrue(isShown(R.id.pnl_img2));
		assertEquals("1/1", shownText(R.id.textImgNo));
		String a = png(new File(Global.mcpath, "a.png"), Color.GREEN).getPath();
		String b = png(new File(Global.mcpath, "b.png"), Color.BLUE).getPath();
		click(R.id.btnAddImg2);
		// Request 3 is a multiple pick; the two pictures are appended after the template picture.
		pick(3, true, a, b);
		assertEquals(3, box().getSrcCount());
		assertEquals(a, file(1));
		assertEquals(b, file(2));

		tap(obj(0));
		// After the add, the counter stands at the last picture, 3/3.
		assertEquals("3/3", shownText(R.id.textImgNo));
		click(R.id.btnPrevImg);
		assertEquals("2/3", shownText(R.id.textImgNo));
		// Deleting at 2/3 removes a, so b moves to index 1 and the counter reads 2/2.
		click(R.id.btnDelImg2);
		assertEquals(2, box().getSrcCount());
		assertEquals(b, file(1));
		assertEquals("2/2", shownText(R.id.textImgNo));
		click(R.id.btnPrevImg);
		assertEquals("1/2", shownText(R.id.textImgNo));
		click(R.id.btnNextImg);
		assertEquals("2/2", shownText(R.id.textImgNo));
		click(R.id.btnEditImg2);
		// A single pick replaces only the current picture, index 1; index 0 stays the template's
		// picture.
		pick(2, false, a);
		assertEquals(a, file(1));
		assertTrue(file(0).endsWith("/mb/m3/m3001/pic1.jpg"));
	}
}
