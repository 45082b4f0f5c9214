package com.mc.ledset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsSpinner;

import com.valtaza.txcdriver.TxcCommands;
import com.valtaza.txcdriver.TxcDriverManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lm100.Lm100;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Starts the LM100 stand-in on loopback with the driver plug-in in place, and opens screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxCase {
	/**
	 * As on a device, a spinner's listener hears of a selection at the next layout, not at once.
	 * Every test has it (src/test/resources/robolectric.properties), so tests in one sandbox agree.
	 */
	@Implements(AbsSpinner.class)
	public static class DeviceSpinner extends ShadowAdapterView {
		@RealObject AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			reflector(Real.class, real).setSelection(position);
		}

		@ForType(AbsSpinner.class)
		interface Real {
			@Direct void setSelection(int position);
		}
	}

	Lm100 box;
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startBox() throws Exception {
		box = new Lm100(boxType(), "127.0.0.1", 0, 0);
		TxcCommands.UDP_PORT = box.port();
		TxcCommands.UDP_PC = 0;
		UDPHelper.m_broadIP = "127.0.0.1";
		File dir = new File(Environment.getExternalStorageDirectory(), "mcdata/txcdriver");
		dir.mkdirs();
		if (plugIn())
			Files.copy(new File("target/txdrivechip_gx_9_x.apk").toPath(), new File(dir, "txdrivechip_gx_9_x.apk").toPath());
	}

	String boxType() {
		return "LM100_V1";
	}

	boolean plugIn() {
		return true;
	}

	@After
	public void stopBox() throws Exception {
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).pause().stop().destroy();
		box.close();
		for (Class<?> c : new Class<?>[] {TxcDriverManager.class, AssetsDatabaseManager.class}) {
			java.lang.reflect.Field f = c.getDeclaredField(c == TxcDriverManager.class ? "mgr" : "mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		McSet.m_isInitPort = false;
	}

	<T extends Activity> T open(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		opened.add(c);
		return c.get();
	}

	/** Opens the screen that the app started last, which must be cls. */
	<T extends Activity> T next(Class<T> cls) {
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return open(cls, it);
	}

	/** The app's start for the setup: SetCardBeginActivity with the box's address, until found. */
	SetCardBeginActivity begin() throws Exception {
		final SetCardBeginActivity a = open(SetCardBeginActivity.class,
				new Intent().putExtra("IP", "127.0.0.1").putExtra("rem", "LED1"));
		waitFor(() -> a.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Picks the example brand's chip-9 board on SetUnitActivity and sends its test settings. */
	SetUnitActivity pickChip9Board() throws Exception {
		begin();
		SetUnitActivity a = open(SetUnitActivity.class, null);
		((android.widget.Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
		idle();
		assertEquals("P2.5-64x64  32扫", a.data3.get(0).get("name"));
		click(a, R.id.btnNext);
		return a;
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((android.widget.EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the box and the app's threads run meanwhile). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (c.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
