package com.ralroren.mcmlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralroren.mcm.AppCase;
import com.ralroren.mcm.MainActivity;
import com.ralroren.mcm.R;
import com.ralroren.mcsvr.Mcv;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the editor from the home screen as a user does, and works its views: clicks, taps on the
 * preview, dialogs, and the work's files. Graphics are native, so text images are drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorCase extends AppCase {
	protected MainActivity main;
	protected EditActivity ed;

	/** FileProvider keeps the storage roots of the first test that asked; each test has its own. */
	@Before
	public void forgetStorageRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Home, New: the editor asks the LED size while none is set, and makes a new work. */
	protected EditActivity newWork() {
		main = start(true);
		main.findViewById(R.id.btnNew).performClick();
		boolean ask = Global.m_config.ledwidth == 0;
		shown(open(main, EditActivity.class));
		if (ask) {
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.txtWidth)).setText("640");
			((TextView) d.findViewById(R.id.txtHeight)).setText("360");
			d.findViewById(R.id.btnOk).performClick();
			idle();
		}
		return ed;
	}

	/** The app started, then a saved work opened in the editor, as the programs on the phone do. */
	protected EditActivity openWork(String name, String pages) throws Exception {
		main = start(true);
		return edit(work(name, pages));
	}

	protected EditActivity edit(File dir) {
		return shown(open(EditActivity.class, new Intent(app(), EditActivity.class).putExtra("mcv", dir.getPath())));
	}

	/** A saved work in mcdata: a 640x360 mcv.xml of the given pages. */
	protected static File work(String name, String pages) throws Exception {
		File dir = new File(Global.mcpath, name);
		dir.mkdirs();
		Files.write(new File(dir, "mcv.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<mcv name=\"" + name
				+ "\" format=\"mcv\" version=\"100\" screenwidth=\"640\" screenheight=\"360\">" + pages + "</mcv>").getBytes("UTF-8"));
		return dir;
	}

	/** A page with a text box of the given name, position and texts; extra attributes after. */
	protected static String text(String name, int left, int top, String attrs, String... txt) {
		StringBuilder sb = new StringBuilder("<obj objtype=\"McTextBox\" name=\"" + name + "\" left=\"" + left + "\" top=\"" + top
				+ "\" width=\"300\" height=\"80\" fontsize=\"30\" fontcolor=\"#FFFFFFFF\" animode=\"静止\" " + attrs + ">");
		for (String t : txt)
			sb.append("<src txt=\"").append(t).append("\"/>");
		return sb.append("</obj>").toString();
	}

	/** The window gets the focus, as on a device, which lays out the editor's panels. */
	protected EditActivity shown(EditActivity e) {
		ed = e;
		e.onWindowFocusChanged(true);
		idle();
		return e;
	}

	protected <T extends View> T view(int id) {
		T v = ed.findViewById(id);
		assertNotNull(v);
		return v;
	}

	/** Clicks a view the user can see; clicks are far enough apart for the editor's debounce. */
	protected void click(int id) {
		View v = view(id);
		assertTrue(v.getResources().getResourceEntryName(id) + " is not shown", v.isShown());
		ed.m_lastClickTick = 0;
		v.performClick();
		idle();
	}

	protected void type(int id, String s) {
		((TextView) view(id)).setText(s);
	}

	protected String shownText(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected boolean isShown(int id) {
		return view(id).isShown();
	}

	/** Answers the message box the editor shows last with its positive button. */
	protected void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		if (ed != null)
			ed.m_lastClickTick = 0;
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected Mcv.McvPage page() {
		return ed.mcv.GetCurPage();
	}

	protected Mcv.McvObj obj(int i) {
		return page().objlist.get(i);
	}

	/** A finger on the preview, at a point of the work. */
	protected void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps an object of the preview in its middle. */
	protected void tap(Mcv.McvObj o) {
		View pm = view(R.id.panelMain);
		float x = (o.left + o.width / 2f) * ed.mcv.getScaleX(), y = (o.top + o.height / 2f) * ed.mcv.getScaleY();
		ed.m_lastClickTick = 0;
		touch(pm, MotionEvent.ACTION_DOWN, x, y);
		touch(pm, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Taps a template in the gallery. */
	protected void pickTemplate(int i) {
		XGallery g = view(R.id.gallery1);
		View c = g.getChildAt(i - g.getFirstVisiblePosition());
		touch(g, MotionEvent.ACTION_DOWN, c.getLeft() + 5, c.getTop() + 5);
		touch(g, MotionEvent.ACTION_UP, c.getLeft() + 5, c.getTop() + 5);
		idle();
	}

	/** Picks a swatch of a colour dialog, as drawn, and confirms it. */
	protected void pickColor(DialogColor d, int index) {
		idle();
		ColorView cv = d.colorView;
		cv.draw(new Canvas(Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = (index % 10 + 0.5f) * cv.mw, y = (index / 10 + 0.5f) * cv.mw;
		touch(cv, MotionEvent.ACTION_DOWN, x, y);
		touch(cv, MotionEvent.ACTION_UP, x, y);
		d.findViewById(R.id.btnSelectok).performClick();
		idle();
	}

	/** A small picture of one colour. */
	protected static File png(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
