package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.mcm.AppCase;
import com.ralroren.mcm.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ledbox.LedBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Starts the controller box stand-in on loopback, on free ports that the app's settings point at,
 * and opens the app's screens from the start.
 */
public abstract class LedBoxCase extends AppCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected LedBox box;

	@Before
	public void startBox() throws Exception {
		box = new LedBox(tmp.newFolder("box"), "127.0.0.1", 0, 0, 0);
		UploadActivity.m_udpPort = box.udpPort();
		UploadActivity.m_tcpPort = box.tcpPort();
		UploadActivity.m_redPort = box.helloPort();
		wifi().setScanResults(new ArrayList<ScanResult>());
	}

	protected ShadowWifiManager wifi() {
		return shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE));
	}

	@After
	public void stopBox() throws Exception {
		if (UploadActivity.m_uploadActivity != null && UploadActivity.m_uploadActivity.client != null)
			UploadActivity.m_uploadActivity.client.Close();
		closeScreens();
		box.close();
		UploadActivity.m_lastConnectIP = "";
		LedSetActivity.ispwd = false;
		ClientThread.g_iconpool = new IconPool();
	}

	/** A second box on another loopback address, on the same ports. */
	protected LedBox secondBox(String name) throws Exception {
		LedBox b = new LedBox(tmp.newFolder(), "127.0.0.2", box.udpPort(), box.tcpPort(), box.helloPort());
		b.name = name;
		return b;
	}

	/** Home → controller settings, once the search has found and selected the box. */
	protected UploadActivity controller() throws Exception {
		MainActivity main = start(true);
		main.findViewById(com.ralroren.mcm.R.id.btnLedSet).performClick();
		return found(next(main, UploadActivity.class));
	}

	/** UploadActivity for a saved work, as the editor's save and send opens it (after the start). */
	protected UploadActivity upload(File work, String name) throws Exception {
		Intent it = new Intent(app(), UploadActivity.class).putExtra("mcv", work.getPath()).putExtra("name", name).putExtra("mess", "");
		return found(show(UploadActivity.class, it));
	}

	UploadActivity found(final UploadActivity u) throws Exception {
		waitFor(() -> u.m_selectLedIndex >= 0);
		assertEquals("127.0.0.1", u.ledlist.get(u.m_selectLedIndex).get("ip"));
		return u;
	}

	/** Opens the screen that from started last, which must be cls. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return show(cls, it);
	}

	/** Settings → LedSetActivity, once the client holds what the box reported. */
	protected LedSetActivity settings(final UploadActivity u) throws Exception {
		click(u, R.id.btnSetting);
		waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
		waitFor(() -> u.client.cardset != null && u.client.playusb != null && u.client.svrtime.length() > 0);
		return next(u, LedSetActivity.class);
	}

	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	/** The positive button of the latest alert. */
	protected static void yes() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(View v, String s) {
		((TextView) v).setText(s);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
	}

	/** The n-th button of an ActionSheet's menu. */
	protected static void clickItem(Dialog sheet, int n) {
		ViewGroup panel = (ViewGroup) sheet.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) panel.getChildAt(0)).getChildAt(n).performClick());
	}

	/** Runs the main looper until the condition holds (the box and the app's threads run meanwhile). */
	protected static void waitFor(Callable<Boolean> c) throws Exception {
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
