/*
 * Checks the bitmap helpers on a single 80x40 picture, red on the left half and blue on the right,
 * so the effect of each transform shows as which colour lands where.
 */
package com.ralroren.mcsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, which the colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BmpUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsScalesRotatesCropsAndSaves() throws Exception {
		// 80x40: red left half, blue right half
		Bitmap src = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(src).drawRect(40, 0, 80, 40, blue);
		String png = new File(tmp.getRoot(), "a.png").getPath();
		assertTrue(BmpUtils.saveBitmap(src, png));

		BitmapFactory.Options info = BmpUtils.getBmpInfo(png);
		assertEquals(80, info.outWidth);
		assertEquals(40, info.outHeight);
		Bitmap bmp = BmpUtils.LoadBmp(png);
		assertEquals(Color.BLUE, bmp.getPixel(60, 20));

		Bitmap small = BmpUtils.LoadBmpScale(png, 20, 10);
		assertEquals(20, small.getWidth());
		assertEquals(10, small.getHeight());
		// Scaled to a quarter, x 2 of 20 falls in the red left half.
		assertEquals(Color.RED, small.getPixel(2, 5));

		Bitmap turned = BmpUtils.RotBmp(bmp, 90);
		assertEquals(40, turned.getWidth());
		assertEquals(80, turned.getHeight());
		// Turning by 90 gives 40x80 with the right half at the bottom, blue at y 70 and red at y
		// 10, so the turn is clockwise.
		assertEquals(Color.BLUE, turned.getPixel(20, 70));
		assertEquals(Color.RED, turned.getPixel(20, 10));

		Bitmap cut = BmpUtils.cutBitmap(bmp, new Rect(30, 10, 50, 30));
		assertEquals(20, cut.getWidth());
		// The cut spans x 30 to 50, so x 5 maps to 35, which is red, and x 15 maps to 45, which is
		// blue.
		assertEquals(Color.RED, cut.getPixel(5, 5));
		assertEquals(Color.BLUE, cut.getPixel(15, 5));

		String jpg = new File(tmp.getRoot(), "b.jpg").getPath();
		assertTrue(BmpUtils.saveBitmap(bmp, new Rect(40, 0, 80, 20), jpg));
		assertEquals(40, BmpUtils.getBmpInfo(jpg).outWidth);
		// The rectangle sets the saved size of 40 wide, and the .jpg name selects the JPEG format.
		assertEquals("image/jpeg", BmpUtils.getBmpInfo(jpg).outMimeType);
		assertNull(BmpUtils.LoadBmp(new File(tmp.getRoot(), "none.png").getPath()));
	}
}
