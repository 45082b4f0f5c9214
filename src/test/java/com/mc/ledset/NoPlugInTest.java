/*
 * Runs the chip-9 board choice with plugIn() returning false and checks that the wizard stops
 * there. The error toast shows, no next screen is started, and box gets no receive parameters.
 */
package com.mc.ledset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoPlugInTest extends BoxCase {
	@Override
	boolean plugIn() {
		return false;
	}

	@Test
	public void aChipWithoutItsDriverIsNotSentAndTheUserIsTold() throws Exception {
		SetUnitActivity a = pickChip9Board();
		waitFor(() -> a.findViewById(R.id.btnNext).isEnabled());
		assertEquals("参数表计算有异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(box.recvParam);
	}
}
