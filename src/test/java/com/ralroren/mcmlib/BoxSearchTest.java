/*
 * Checks that the first search finds the test's box, named LED1, and that a search at a typed
 * address adds a second box and selects it.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import ledbox.LedBox;

import org.junit.Test;

public class BoxSearchTest extends LedBoxCase {

	@Test
	public void theBroadcastFindsTheBoxAndATypedAddressAnother() throws Exception {
		final UploadActivity u = controller();
		assertEquals("LED1", u.ledlist.get(0).get("name"));

		LedBox two = secondBox("LED2");
		try {
			click(u, R.id.btnSearch);
			Dialog search = dialog();
			click(search, R.id.btnShowIP);
			type(search.findViewById(R.id.txtIP), "127.0.0.2");
			click(search, R.id.btnSearchIP);
			waitFor(() -> u.m_selectLedIndex >= 0 && u.ledlist.get(u.m_selectLedIndex).get("ip").equals("127.0.0.2"));
			assertEquals("LED2", u.ledlist.get(u.m_selectLedIndex).get("name"));
			assertEquals(2, u.ledlist.size());
		} finally {
			two.close();
		}
	}
}
