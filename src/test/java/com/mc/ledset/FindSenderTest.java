/*
 * Drives the sender search against box. The first test fills the sender's 48 parameter bytes, runs
 * the wizard from SetCardBeginActivity, and checks that they reach the setting's sendParam. The
 * other two tests find the box by an IP typed into the search dialog, or by an IP passed to
 * SearchActivity in its intent. Each search result is awaited with waitFor until ledlist holds one
 * entry, instead of being read right after the click.
 */
package com.mc.ledset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FindSenderTest extends BoxCase {

	@Test
	public void setCardBeginFindsTheBoxAndReadsItsSendParameters() throws Exception {
		// Sets the bytes to 1..48, so index 47 must read back as 48 once the wizard has copied
		// them into the setting.
		for (int i = 0; i < 48; i++)
			box.sendParam[i] = (byte) (i + 1);
		SetCardBeginActivity a = begin();
		assertEquals("LED1", text(a, R.id.txtLED));
		assertEquals("LM100_V1", McSet.getBoxType());
		click(a, R.id.btnNext);
		// The wizard starts SetUnitActivity2 first and then SetUnitActivity, and next is called in
		// that order.
		next(SetUnitActivity2.class);
		next(SetUnitActivity.class);
		assertTrue(McSet.getSetting().sendParam.isok);
		assertEquals(48, McSet.getSetting().sendParam.X[47]);
	}

	@Test
	public void searchActivityFindsTheBoxByTypedIp() throws Exception {
		UDPHelper.m_broadIP = "127.0.0.2";
		SearchActivity a = open(SearchActivity.class, null);
		click(a, R.id.btnSearch);
		DialogSearch d = (DialogSearch) ShadowDialog.getLatestDialog();
		// The dialog is the latest one btnSearch showed. btnShowIP is clicked before the IP field
		// is filled and btnSearchIP pressed.
		d.findViewById(R.id.btnShowIP).performClick();
		((EditText) d.findViewById(R.id.txtIP)).setText("127.0.0.1");
		d.findViewById(R.id.btnSearchIP).performClick();
		waitFor(() -> a.ledlist.size() == 1);
		Map<String, Object> led = a.ledlist.get(0);
		assertEquals("127.0.0.1", led.get("ip"));
		assertEquals("LM100_V1", led.get("txctype"));
		assertEquals("发现1块屏", text(a, R.id.lblrem));
		Spinner list = a.findViewById(R.id.ledlist1);
		// The spinner selection runs on the main looper, so idle() lets it run before btnSetting
		// reads the choice.
		list.setSelection(0);
		idle();
		click(a, R.id.btnSetting);
		assertEquals("LM100_V1", McSet.getBoxType());
		next(SetUnitActivity2.class);
	}

	@Test
	public void searchActivityOpenedForAnIpSearchesAgainFromItsDialog() throws Exception {
		// The IP extra starts a search on its own, which is why ledlist is awaited before any
		// click.
		SearchActivity a = open(SearchActivity.class, new Intent().putExtra("IP", "127.0.0.1"));
		waitFor(() -> a.ledlist.size() == 1);
		click(a, R.id.btnSearch);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnResearch).performClick();
		assertTrue("the waiting dialog shows", ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> a.ledlist.size() == 1);
	}
}
