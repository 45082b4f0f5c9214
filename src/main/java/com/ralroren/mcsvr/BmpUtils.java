package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files: size, loading whole or scaled, turning, cutting and saving. Loads give null when
 * the file is missing or can't be decoded.
 */
public class BmpUtils {
	/**
	 * Reads only the size (outWidth, outHeight); null when the file is not a picture.
	 */
	public static BitmapFactory.Options getBmpInfo(String file) {
		if (file == null || !McFileUtils.IsExists(file))
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		return opts.outWidth > 0 ? opts : null;
	}

	public static Bitmap LoadBmp(String file) {
		if (file == null || !McFileUtils.IsExists(file))
			return null;
		try {
			return BitmapFactory.decodeFile(file);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Loads the picture at exactly w x h. It is decoded at the largest power-of-two reduction
	 * that still covers w x h, then scaled.
	 */
	public static Bitmap LoadBmpScale(String file, int w, int h) {
		BitmapFactory.Options opts = getBmpInfo(file);
		if (opts == null || w <= 0 || h <= 0)
			return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(file, opts);
		if (bmp == null || (bmp.getWidth() == w && bmp.getHeight() == h))
			return bmp;
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
		if (scaled != bmp)
			bmp.recycle();
		return scaled;
	}

	/**
	 * A new bitmap turned clockwise by deg degrees; 90 swaps width and height.
	 */
	public static Bitmap RotBmp(Bitmap bmp, float deg) {
		Matrix m = new Matrix();
		m.postRotate(deg);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/**
	 * Always a new bitmap of the size of rect, so the caller may recycle the source. Parts of rect
	 * outside the source stay transparent.
	 */
	public static Bitmap cutBitmap(Bitmap bmp, Rect rect) {
		if (bmp == null || rect.width() <= 0 || rect.height() <= 0)
			return null;
		Bitmap out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bmp, rect, new Rect(0, 0, rect.width(), rect.height()), null);
		return out;
	}

	/**
	 * JPEG for a .jpg or .jpeg name, PNG for any other (text images are .dat files with
	 * transparency).
	 */
	public static boolean saveBitmap(Bitmap bmp, String file) {
		String name = file.toLowerCase();
		boolean jpg = name.endsWith(".jpg") || name.endsWith(".jpeg");
		return saveBitmap(bmp, file, jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
	}

	public static boolean saveBitmap(Bitmap bmp, Rect rect, String file) {
		Bitmap part = cutBitmap(bmp, rect);
		if (part == null)
			return false;
		boolean ok = saveBitmap(part, file);
		part.recycle();
		return ok;
	}

	public static boolean saveBitmap(Bitmap bmp, String file, Bitmap.CompressFormat fmt) {
		if (bmp == null)
			return false;
		try (FileOutputStream os = new FileOutputStream(file)) {
			return bmp.compress(fmt, 90, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
