/*
 * Checks that each of the nine cabling choices of SetHubLinkActivity gives the card order listed
 * in ORDER for a hub of 3 by 2 cards.
 */
package com.mc.ledset;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.widget.Spinner;

import org.junit.Test;

public class CardOrderTest extends BoxCase {

	/** Cards (column, row) in cabling order for 3x2 cards, one line per choice of SetHubLinkActivity. */
	static final String[] ORDER = {
		"00 10 20 21 11 01", "00 01 11 10 20 21", "20 10 00 01 11 21", "20 21 11 10 00 01",
		"01 11 21 20 10 00", "01 00 10 11 21 20", "21 11 01 00 10 20", "21 20 10 11 01 00",
		"00 10 20 01 11 21"};

	@Test
	public void eachCablingPatternOrdersTheCards() throws Exception {
		begin();
		TUserLedSet.THubSet hub = McSet.getSetting().hubset[0];
		hub.numx = 3;
		hub.numy = 2;
		SetHubLinkActivity a = open(SetHubLinkActivity.class, null);
		for (int k = 0; k < 9; k++) {
			((Spinner) a.findViewById(R.id.spinner1)).setSelection(k);
			a.applySet();
			Rect[] rc = hub.getHubPos();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++)
				sb.append(i > 0 ? " " : "").append(rc[i].left / 64).append(rc[i].top / 32);
			assertEquals("choice " + k, ORDER[k], sb.toString());
			// Entry 30, past the six cards, must hold the same rectangle as the last card.
			assertEquals(rc[5], rc[30]);
		}
	}
}
