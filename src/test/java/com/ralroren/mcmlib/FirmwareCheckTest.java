package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.ralroren.mcm.MainActivity;
import com.ralroren.mcm.R;
import com.ralroren.mcm.WebCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class FirmwareCheckTest extends WebCase {
	UploadActivity set;

	@Before
	public void forgetTheLastCheck() {
		UploadActivity.m_checkState = 0;
		UploadActivity.m_lastCheckTime = 0;
	}

	/** From the start: the home screen's controller settings, with the box search stopped (no box here, nothing goes to the LAN). */
	UploadActivity openSettings() {
		MainActivity main = start(true);
		main.findViewById(R.id.btnLedSet).performClick();
		set = open(main, UploadActivity.class);
		set.m_timer.cancel();
		set.handler.removeMessages(3001);
		return set;
	}

	String text(int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	int asked(String path) {
		return Collections.frequency(server.received, path);
	}

	/** Clicks the update button; with a check result at hand, the firmware is fetched (or reused) and the update runs. */
	void update() throws Exception {
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> Global.ss(R.string.gengxintingzhi).equals(text(R.id.lblmess2)));
		set.showUpdateMess("");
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
		assertFalse(new File(Global.mcpath, "lms_led~.mcu").exists());
		assertEquals(1, asked("/mcm/fw3100.mcu"));
	}

	@Test
	public void theCheckIsReusedFor12HoursAndTheFirmwareOnceDownloaded() throws Exception {
		openSettings();
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> UploadActivity.m_checkState == 1);
		update();
		UploadActivity.m_lastCheckTime -= 11 * 3600 * 1000L;
		update();
		assertEquals(1, asked("/mcm/lms_led.htm"));
		assertEquals(1, asked("/mcm/fw3100.mcu"));

		UploadActivity.m_lastCheckTime -= 2 * 3600 * 1000L;
		set.findViewById(R.id.btnUpdateLed).performClick();
		waitFor(() -> asked("/mcm/lms_led.htm") == 2 && UploadActivity.m_checkState == 1);
		assertTrue(System.currentTimeMillis() - UploadActivity.m_lastCheckTime < 60000);
	}
}
