package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import java.util.Arrays;

import ledbox.LedBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BoxIdentifyTest extends LedBoxCase {

	@Test
	public void theBoxIsIdentifiedByItsAddressThenByItsMcidAndAllBoxesAtOnce() throws Exception {
		UploadActivity u = controller();
		click(u, R.id.btnHello1);
		waitFor(() -> box.identified == 1);

		settings(u).finish();
		click(u, R.id.btnHello1);
		waitFor(() -> box.identified == 2);

		click(u, R.id.btnSearch);
		click(dialog(), R.id.btnHelloAll);
		waitFor(() -> box.identified == 3);
	}

	@Test
	public void anOldBoxIsPaintedRedForThreeSeconds() throws Exception {
		final UploadActivity u = controller();
		LedBox old = secondBox("OLD");
		old.ver = 1986;
		try {
			click(u, R.id.btnSearch);
			Dialog search = dialog();
			click(search, R.id.btnShowIP);
			type(search.findViewById(R.id.txtIP), "127.0.0.2");
			click(search, R.id.btnSearchIP);
			waitFor(() -> u.client.ledinfo.ver == 1986 && u.m_selectLedIndex >= 0);
			click(u, R.id.btnHello1);
			waitFor(() -> old.painted.size() == 2);
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			waitFor(() -> old.painted.size() == 3);
			assertEquals(Arrays.asList("HardStart", "Paint,Red", "HardEnd"), old.painted);
			assertEquals(0, box.identified);
		} finally {
			old.close();
		}
	}
}
