/*
 * Tests the controller firmware update in UploadActivity against a local WebServer that serves
 * stubs/web/files, and against the LedBox from LedBoxCase. The check fetches /mcm/lms_led.htm; the
 * update downloads /mcm/fw3100.mcu into Global.mcpath and sends it to the box, which stores it at
 * update/lms_led3100.mcu. The tests count the server's requests to show when an earlier check or
 * download is reused. UploadActivity's check state and time are static, so they are reset before
 * each test.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.ralroren.mcm.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import web.WebServer;

/** The controller's firmware, from the web content server's stand-in to the controller box's. */
public class FirmwareCheckTest extends LedBoxCase {
	WebServer server;
	UploadActivity set;
	File sent;

	@Before
	public void startWeb() throws Exception {
		// Being static, these would otherwise carry one test's check result into the next.
		UploadActivity.m_checkState = 0;
		UploadActivity.m_lastCheckTime = 0;
		// Port 0 lets the server take a free port; web is set to the URL it ends up on.
		server = new WebServer(new File("stubs/web/files"), "127.0.0.1", 0);
		web = server.url();
		// The box reports 3000 while the check reports 3100 as the newest version, so an update is
		// offered.
		box.ver = 3000;
		sent = new File(box.root, "update/lms_led3100.mcu");
	}

	@After
	public void stopWeb() {
		server.stop();
	}

	/** From the start: the home screen's controller settings, with the box found. */
	UploadActivity openSettings() throws Exception {
		return set = controller();
	}

	String text(int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	/**
	 * server.received logs each request path, repeats included, so this is the number of requests
	 * for path.
	 */
	int asked(String path) {
		return Collections.frequency(server.received, path);
	}

	/** Clicks the update button; with a check result at hand, the firmware is fetched (or reused) and sent to the box. */
	void update() throws Exception {
		// Deleting the box's copy first means the wait only ends on this update's copy, once it
		// has the full length of fw3100.mcu.
		sent.delete();
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> sent.length() == new File("stubs/web/files/mcm/fw3100.mcu").length());
	}

	@Test
	public void theCheckOffersTheFirmwareAndItIsDownloaded() throws Exception {
		openSettings();
		Button btn = set.findViewById(R.id.btnUpdateLed);
		assertEquals(Global.ss(R.string.jianchagengxin), btn.getText().toString());
		btn.performClick();
		waitFor(() -> btn.getText().toString().equals(Global.ss(R.string.shengjidaping)));
		assertEquals(1, asked("/mcm/lms_led.htm"));
		assertEquals(Global.ss(R.string.zuixinbanben) + 3100, text(R.id.lblver));
		assertEquals(Global.ss(R.string.rxygxqdjsjdp), text(R.id.lblmess2));
		assertTrue(btn.isEnabled());

		update();
		File mcu = new File(Global.mcpath, "lms_led3100.mcu");
		assertEquals(UploadActivity.m_savemcufile, mcu.getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/web/files/mcm/fw3100.mcu").toPath()), Files.readAllBytes(mcu.toPath()));
		// No lms_led~.mcu file may be left beside the finished download.
		assertFalse(new File(Global.mcpath, "lms_led~.mcu").exists());
		assertEquals(1, asked("/mcm/fw3100.mcu"));
		assertArrayEquals(Files.readAllBytes(mcu.toPath()), Files.readAllBytes(sent.toPath()));
		waitFor(() -> text(R.id.lblmess2).equals(Global.ss(R.string.gxwbdpknzq)));
	}

	@Test
	public void theCheckIsReusedFor12HoursAndTheFirmwareOnceDownloaded() throws Exception {
		openSettings();
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> UploadActivity.m_checkState == 1);
		update();
		// Moving the check 11 hours back is still inside the 12-hour window, so neither the check
		// page nor the firmware is fetched again.
		UploadActivity.m_lastCheckTime -= 11 * 3600 * 1000L;
		update();
		assertEquals(1, asked("/mcm/lms_led.htm"));
		assertEquals(1, asked("/mcm/fw3100.mcu"));

		// Two more hours make 13 in all, past the window, so a click runs the check again and
		// m_lastCheckTime becomes the present time.
		UploadActivity.m_lastCheckTime -= 2 * 3600 * 1000L;
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> asked("/mcm/lms_led.htm") == 2 && UploadActivity.m_checkState == 1);
		assertTrue(System.currentTimeMillis() - UploadActivity.m_lastCheckTime < 60000);
	}
}
