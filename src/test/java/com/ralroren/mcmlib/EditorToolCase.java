package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralroren.mcm.MainActivity;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** EditorCase with the tools of the editor's object, layout, media and page tests, on legacy graphics (the text sizes they check). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class EditorToolCase extends EditorCase {

	/** Home → new work; the LED size asked at first is answered with w×h. */
	protected EditActivity newWork(int w, int h) {
		main = start(true);
		main.findViewById(com.ralroren.mcm.R.id.btnNew).performClick();
		ed = open(main, EditActivity.class);
		ed.onWindowFocusChanged(true);
		DialogLedSize size = (DialogLedSize) dialog();
		size.txtWidth.setText("" + w);
		size.txtHeight.setText("" + h);
		click(size, R.id.btnOk);
		assertEquals(w, ed.mcv.ScreenWidth);
		return ed;
	}

	/** Home → programs on the phone → the saved work whose mcv.xml is xml, with the media files named. */
	protected EditActivity savedWork(String xml, String... files) throws Exception {
		main = start(true);
		File dir = new File(Global.mcpath, "mcv_20260101_120000");
		dir.mkdirs();
		Files.write(new File(dir, "mcv.xml").toPath(), xml.getBytes("UTF-8"));
		for (String f : files)
			Files.write(new File(dir, f).toPath(), new byte[] { 1, 2, 3 });
		main.findViewById(com.ralroren.mcm.R.id.btnMcvList).performClick();
		McvListActivity list = open(main, McvListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, 0, 0);
		ed = open(list, EditActivity.class);
		ed.onWindowFocusChanged(true);
		idle();
		return ed;
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The editor ignores a second tap within 0.8 s; a user's taps come further apart. */
	protected void aMomentLater() {
		if (ed != null)
			ed.m_lastClickTick = 0;
	}

	protected void click(Activity a, int id) {
		aMomentLater();
		View v = a.findViewById(id);
		assertTrue(v.isShown());
		v.performClick();
		idle();
	}

	protected void click(Dialog d, int id) {
		aMomentLater();
		d.findViewById(id).performClick();
		idle();
	}

	protected void closeLayout() {
		if (ed.findViewById(R.id.pnl_layout1).isShown())
			click(ed, R.id.btnCloseLayout);
	}

	/** A tap on the work at its own coordinates. */
	protected void tap(int x, int y) {
		aMomentLater();
		View p = ed.findViewById(R.id.panelMain);
		float vx = x * ed.mcv.getScaleX() - p.getScrollX(), vy = y * ed.mcv.getScaleY() - p.getScrollY();
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
		idle();
	}

	/** Picks the colour of swatch n in the colour dialog and confirms it. */
	protected void pickColour(int n) {
		Dialog d = dialog();
		ColorView cv = drawn((ColorView) d.findViewById(R.id.colorView1));
		touch(cv, (n % 10) * cv.mw + 2, (n / 10) * cv.mw + 2);
		click(d, R.id.btnSelectok);
	}

	/** A view that works out its parts as it draws, drawn as on the screen. */
	protected static <V extends View> V drawn(V v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		return v;
	}

	protected static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The picker the editor started last, answered with data. */
	protected void answer(Class<?> picker, int result, Intent data) {
		Intent it = shadowOf(ed).getNextStartedActivity();
		assertEquals(picker.getName(), it.getComponent().getClassName());
		aMomentLater();
		shadowOf(ed).receiveResult(it, result, data);
		idle();
	}

	/** Rows of the media store, each its columns and values; any query gets all in the columns it asks for. */
	protected void mediaStore(final Object[]... rows) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				for (Object[] row : rows) {
					List<Object> kv = Arrays.asList(row);
					Object[] values = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						int k = kv.indexOf(columns[i]);
						values[i] = k < 0 ? null : kv.get(k + 1);
					}
					c.addRow(values);
				}
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
	}

	/** Runs the main looper until the player, which runs on a thread of its own, has got to what is wanted. */
	protected static void waitFor(BooleanSupplier what) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !what.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("waited 10 s", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** A small file under external storage. */
	protected static String media(String name) throws Exception {
		File f = new File(Global.mcpath, "../media/" + name).getCanonicalFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}
}
