/*
 * Drives LedSetActivity and the screens it opens against the LedBox, each test starting from home
 * through controller() and settings(). The app talks to the box on its own threads, so each test
 * makes a change in the UI and then waits for the box's matching field before checking the
 * screen's labels. Where the settings screen finishes with a result, back() passes it to
 * UploadActivity, which then acts on it, as with the reboot prompt after WiFi.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

public class LedSetTest extends LedBoxCase {


	/** LedSetActivity's result reaches UploadActivity. */
	void back(UploadActivity u, LedSetActivity s) {
		// The settings screen's own intent serves as the request, together with the result code
		// and intent it finished with.
		shadowOf(u).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	int ints(int i) {
		// Reads the i-th 32-bit little-endian int of the card settings the box holds, at byte
		// offset 4·i. ints(0) is the card type, so ints(2) sits at bytes 8 to 11.
		return java.nio.ByteBuffer.wrap(box.cardSet).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(4 * i);
	}

	@Test
	public void theNameIsSet() throws Exception {
		UploadActivity u = controller();
		LedSetActivity s = settings(u);
		click(s, R.id.btnLedName);
		Dialog d = dialog();
		type(d.findViewById(R.id.editText1), "Hall");
		click(d, R.id.btnOk);
		waitFor(() -> box.name.equals("Hall"));
		assertEquals("Hall", text(s, R.id.txtLedName));
		assertEquals("Hall", u.ledlist.get(0).get("name"));
	}

	@Test
	public void theStrongestWifiIsOfferedAndSetThenTheBoxReboots() throws Exception {
		UploadActivity u = controller();
		// Office at -40 is stronger than Hall at -80, so Office is the network preselected in
		// wifilist.
		List<ScanResult> scan = Arrays.asList(ShadowScanResult.newInstance("Hall", "01:02:03:04:05:06", "[WPA2-PSK-CCMP][ESS]", -80, 2412),
				ShadowScanResult.newInstance("Office", "01:02:03:04:05:07", "[WPA2-PSK-CCMP][ESS]", -40, 2437));
		LedSetActivity s = settings(u);
		click(s, R.id.btnWifi);
		// The WiFi screen is built by hand so that its WifiManager has the scan results before
		// setup runs; it is added to opened with the other screens.
		ActivityController<activity_setwifi> c = Robolectric.buildActivity(activity_setwifi.class, shadowOf(s).getNextStartedActivity());
		shadowOf((WifiManager) c.get().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		opened.add(c);
		activity_setwifi w = c.setup().get();
		idle();
		w.findViewById(R.id.rd1).performClick();
		assertTrue(w.findViewById(R.id.pnlWifi).isShown());
		assertEquals("Office", ((java.util.Map<?, ?>) ((Spinner) w.findViewById(R.id.wifilist)).getSelectedItem()).get("wifi"));
		assertEquals("WPA", text(w, R.id.txtWifiType));
		assertEquals(Global.ss(R.string.qiang), text(w, R.id.txtLevel));
		// OK with an empty password only shows a toast. With a password, the box gets the ssid,
		// the password and the type WPA.
		click(w, R.id.btnOk);
		assertEquals(Global.ss(R.string.wifimmbnwk), ShadowToast.getTextOfLatestToast());
		type(w.findViewById(R.id.txtPwd), "secret1");
		click(w, R.id.btnOk);
		waitFor(() -> box.ssid.equals("Office"));
		assertEquals("secret1", box.wifiPwd);
		assertEquals("WPA", box.wifiType);

		// Setting WiFi finishes LedSetActivity. Once its result reaches UploadActivity, an alert
		// asks for a restart, and yes makes the box reboot exactly once.
		assertTrue(s.isFinishing());
		back(u, s);
		idle();
		assertEquals(Global.ss(R.string.szcgxyzqgpcnsxsfzq), shadowOf((AlertDialog) dialog()).getMessage());
		yes();
		waitFor(() -> box.reboots == 1);
	}

	@Test
	public void theSizeIsSetBehindTheServicePassword() throws Exception {
		LedSetActivity s = settings(controller());
		click(s, R.id.btnLedSize);
		Dialog d = dialog();
		// The shorter entry opens nothing; only the full service password opens activity_setsize.
		type(d.findViewById(R.id.txtPwd), "16");
		click(d, R.id.btnOk);
		assertNull(shadowOf(s).peekNextStartedActivity());
		type(d.findViewById(R.id.txtPwd), "168");
		click(d, R.id.btnOk);
		activity_setsize z = next(s, activity_setsize.class);
		assertEquals("640", text(z, R.id.txtWidth));
		// A width of 2000 is refused with a toast. 320×160 reaches the box, and the size label
		// then ends with 320x160.
		type(z.findViewById(R.id.txtWidth), "2000");
		click(z, R.id.btnOk);
		assertEquals(Global.ss(R.string.feifashuzhi), ShadowToast.getTextOfLatestToast());
		type(z.findViewById(R.id.txtWidth), "320");
		type(z.findViewById(R.id.txtHeight), "160");
		click(z, R.id.btnOk);
		waitFor(() -> box.width == 320 && box.height == 160);
		assertTrue(text(s, R.id.txtLedSize).endsWith("320x160"));
	}

	@Test
	public void theCardsAreSetInTheCardDialog() throws Exception {
		LedSetActivity s = settings(controller());
		// The flag is set before the click, and the card screen is taken with next() right after
		// it; stopBox sets it back to false.
		LedSetActivity.ispwd = true;
		click(s, R.id.btnSetCard);
		activity_setcard c = next(s, activity_setcard.class);
		// The card screen opens with rd2 checked. Choosing rd1 and the R_NW entry of cardlist1
		// leads to a size dialog whose width starts at 128.
		assertTrue(((android.widget.RadioButton) c.findViewById(R.id.rd2)).isChecked());
		c.findViewById(R.id.rd1).performClick();
		((Spinner) c.findViewById(R.id.cardlist1)).setSelection(c.getCardIndex(activity_setcard.R_NW));
		idle();
		click(c, R.id.btnOk);
		Dialog d = dialog();
		assertEquals("128", ((android.widget.TextView) d.findViewById(R.id.txtWidth)).getText().toString());
		type(d.findViewById(R.id.txtWidth), "160");
		type(d.findViewById(R.id.txtHeight), "90");
		type(d.findViewById(R.id.txtCountX), "4");
		// 160×90 cards with 4 across, and the vertical count left as it was, are refused with the
		// frmcardset_err4 toast formatted with 270 and 360.
		click(d, R.id.btnOk);
		assertEquals(String.format(Global.getString2(R.string.frmcardset_err4), 270, 360), ShadowToast.getTextOfLatestToast());
		// With 4 rows and image5 chosen, the box stores type R_NW followed by 160, 90, 4, 4, 0, 1,
		// 0 in cardSet, the label shows R_NW and the card screen finishes.
		type(d.findViewById(R.id.txtCountY), "4");
		click(d, R.id.image5);
		click(d, R.id.btnOk);
		waitFor(() -> box.cardType == activity_setcard.R_NW && ints(0) == activity_setcard.R_NW);
		assertEquals(Arrays.asList(160, 90, 4, 4, 0, 1, 0), Arrays.asList(ints(1), ints(2), ints(3), ints(4), ints(5), ints(6), ints(7)));
		assertEquals("R_NW", text(s, R.id.txtLedCard));
		assertTrue(c.isFinishing());
	}

	@Test
	public void theReceivingCardSetupOpensWithTheBoxsAddress() throws Exception {
		// The box starts as R_NW. Choosing rd2 and btnSetCard5 switches it to R_LD, after which
		// UploadActivity starts SetCardBeginActivity with the box's address.
		box.cardType = activity_setcard.R_NW;
		UploadActivity u = controller();
		LedSetActivity s = settings(u);
		LedSetActivity.ispwd = true;
		click(s, R.id.btnSetCard);
		activity_setcard c = next(s, activity_setcard.class);
		c.findViewById(R.id.rd2).performClick();
		click(c, R.id.btnSetCard5);
		waitFor(() -> box.cardType == activity_setcard.R_LD);
		Intent it = shadowOf(u).getNextStartedActivity();
		assertEquals(com.mc.ledset.SetCardBeginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("127.0.0.1", it.getStringExtra("IP"));
		assertTrue(it.getStringExtra("rem").endsWith("(127.0.0.1)"));
		assertEquals(0, it.getIntExtra("testmode", -1));
	}

	@Test
	public void theTimeIsSetAndTheBoxReportsIt() throws Exception {
		UploadActivity u = controller();
		LedSetActivity s = settings(u);
		// The time label includes the time the client read from the box. After the confirm, and
		// after the result is passed back, the box gets the default time zone's ID and a time of 8
		// digits, a dot and 6 digits.
		assertTrue(text(s, R.id.txtLedTime).contains(u.client.svrtime));
		click(s, R.id.btnSetTime);
		yes();
		back(u, s);
		waitFor(() -> box.timeZone.equals(TimeZone.getDefault().getID()));
		assertTrue(box.time, box.time.matches("\\d{8}\\.\\d{6}"));
	}

	@Test
	public void brightnessAndVolumeFollowTheBars() throws Exception {
		LedSetActivity s = settings(controller());
		// The bars send their value as they move, with no confirm: 40 reaches the box and the
		// label reads 40%, and btnDefault sets 70.
		click(s, R.id.btnSetBright);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(40);
		waitFor(() -> box.bright == 40);
		assertEquals("40%", text(s, R.id.txtLedBright));
		click(dialog(), R.id.btnDefault);
		waitFor(() -> box.bright == 70);

		click(s, R.id.btnSetVolume);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(30);
		waitFor(() -> box.volume == 30);
		assertEquals("30%", text(s, R.id.txtLedVolume));
	}

	@Test
	public void theRgbModeIsSwitched() throws Exception {
		LedSetActivity s = settings(controller());
		// Turning switch1 on and confirming sets rgb to 1 on the box and changes the label.
		click(s, R.id.btnSetRgbMode);
		Dialog d = dialog();
		((ToggleButton) d.findViewById(R.id.switch1)).setChecked(true);
		click(d, R.id.btnOk);
		waitFor(() -> box.rgb == 1);
		assertEquals(Global.ss(R.string.yishezhi), text(s, R.id.txtRgbMode));
	}

	@Test
	public void usbPlayIsSet() throws Exception {
		LedSetActivity s = settings(controller());
		// USB play starts unset; after it is checked, style 2, the check file and the text all
		// reach the box along with usbmode 1.
		assertEquals(Global.ss(R.string.weishezhi), text(s, R.id.txtPlayUSB));
		click(s, R.id.btnPlayUSB);
		Activity p = next(s, SetPlayUSBActivity.class);
		p.findViewById(R.id.chkUsbPlay).performClick();
		type(p.findViewById(R.id.txtUsbStyle), "2");
		type(p.findViewById(R.id.txtCheckFile), "play.txt");
		type(p.findViewById(R.id.txtUsbText), "Hello");
		click(p, R.id.btnOk);
		waitFor(() -> box.usbmode == 1);
		assertEquals(Arrays.asList(2, "play.txt", "Hello"), Arrays.asList(box.usbstyle, box.usbCheckFile, box.usbText));
		assertEquals(Global.ss(R.string.yishezhi), text(s, R.id.txtPlayUSB));
	}
}
