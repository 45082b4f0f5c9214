/*
 * Drives the photo picker end to end under Robolectric: it writes three small PNGs and a text file
 * to a temporary folder, passes that folder to PhotoActivity as a custom album, clicks the album,
 * and starts the captured CustomGalleryActivity intent by hand. openAlbum fills the fields dir,
 * photo and pick, which path and returned then read, so each test calls openAlbum first. Images
 * load on a background thread, so waitFor pumps the main looper until the views show the loaded
 * data. The two tests cover multiple choice (toggle, then OK) and single choice (one touch).
 */
package com.ralroren.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private PhotoActivity photo;
	/**
	 * The gallery request captured in openAlbum; returned sends the gallery's result back to
	 * PhotoActivity through this same request.
	 */
	private ShadowActivity.IntentForResult pick;

	/** Runs the main looper until what a background thread loads has arrived. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, which is about five seconds. Each round idles
		// the main looper so that callbacks posted by the loader thread run; the assertion after
		// the loop fails the test if the condition never turns true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void layout(View v) {
		// Measures with zero specs, which means UNSPECIFIED, and then lays out at a fixed
		// 480x2000. Without this the list has no child views, and getChildAt would return null.
		v.measure(0, 0);
		v.layout(0, 0, 480, 2000);
	}

	/** PhotoActivity lists a custom folder of three images (and a text file); choosing it opens the grid. */
	private AbsListView openAlbum(boolean mult) throws Exception {
		dir = tmp.newFolder("pics");
		for (String n : new String[] {"a.png", "b.png", "c.png"})
			try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		// The grid must later count exactly 3, so this non-image file shows that only images are
		// listed.
		new File(dir, "notes.txt").createNewFile();
		// customFolderList pairs a label with a path inside the folder. The path given is an
		// image, and the gallery intent must carry that image's parent folder (checked below).
		Intent start = new Intent().putExtra("ismult", mult).putExtra("customFolderList", new String[] {"Mine", new File(dir, "a.png").getPath()});
		photo = Robolectric.buildActivity(PhotoActivity.class, start).setup().get();
		AbsListView albums = photo.findViewById(R.id.listView);
		// The album list is hidden until loading ends, so waiting for VISIBLE means its adapter is
		// filled.
		waitFor(() -> albums.getVisibility() == View.VISIBLE);
		layout(albums);
		assertEquals(1, albums.getAdapter().getCount());
		assertEquals("Mine", ((TextView) albums.getChildAt(0).findViewById(R.id.info)).getText().toString());

		Shadows.shadowOf(albums).performItemClick(0);
		pick = Shadows.shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(CustomGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The request code tells the two modes apart: 200 for multiple choice and 100 for single
		// choice.
		assertEquals(mult ? 200 : 100, pick.requestCode);
		assertEquals(dir.getPath(), pick.intent.getStringExtra("path"));
		assertEquals(1, pick.intent.getIntExtra("iscustom", -1));

		// Robolectric records the started intent but does not launch it, so the gallery is built
		// here from that intent.
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, pick.intent).setup().get();
		AbsListView grid = gallery.findViewById(R.id.gridGallery);
		// Waits for the three PNGs; the text file must not appear in the grid.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		layout(grid);
		return grid;
	}

	private static String path(AbsListView grid, int i) {
		return ((GalleryAdapter) grid.getAdapter()).getItem(i).sdcardPath;
	}

	private String[] returned(Activity gallery) {
		// Sends the gallery's result intent into PhotoActivity as if the gallery had finished.
		// PhotoActivity must then pass RESULT_OK on and finish itself.
		Shadows.shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultIntent());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(photo).getResultCode());
		assertTrue(photo.isFinishing());
		return Shadows.shadowOf(photo).getResultIntent().getStringArrayExtra("list");
	}

	@Test
	public void multiplePickReturnsTheCheckedImages() throws Exception {
		AbsListView grid = openAlbum(true);
		// Clicks 0, 2 and 0 again: the second click on 0 unchecks it, so only item 2 should be
		// returned.
		for (int i : new int[] {0, 2, 0})
			grid.performItemClick(grid.getChildAt(i), i, i);
		// The grid was inflated by the gallery, so its context is that activity.
		Activity gallery = (Activity) grid.getContext();
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		String[] picked = Shadows.shadowOf(gallery).getResultIntent().getStringArrayExtra("list");
		assertArrayEquals(new String[] {path(grid, 2)}, picked);
		// The path is absolute and lies directly in the test folder.
		assertTrue(picked[0].startsWith(dir.getPath() + "/"));
		assertArrayEquals(picked, returned(gallery));
	}

	@Test
	public void singlePickReturnsTheTouchedImage() throws Exception {
		AbsListView grid = openAlbum(false);
		// In single mode a touch alone sets the result, as one string under "list", with no OK
		// press. PhotoActivity hands it on as a one-element array.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity gallery = (Activity) grid.getContext();
		assertEquals(path(grid, 1), Shadows.shadowOf(gallery).getResultIntent().getStringExtra("list"));
		assertArrayEquals(new String[] {path(grid, 1)}, returned(gallery));
	}
}
