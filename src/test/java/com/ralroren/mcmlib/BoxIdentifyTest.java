/*
 * Checks that the identify buttons reach the box the test sets up, counted by its identified
 * field. Each click must raise that count by one: first from the home screen, again after the
 * settings screen has opened and finished, then through the search dialog's identify-all button.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BoxIdentifyTest extends LedBoxCase {

	@Test
	public void theBoxIsIdentifiedByItsAddressThenByItsMcidAndAllBoxesAtOnce() throws Exception {
		UploadActivity u = controller();
		click(u, R.id.btnHello1);
		waitFor(() -> box.identified == 1);

		// Opening the settings screen and finishing it returns to the home screen, so the same
		// button is clicked a second time from a fresh state.
		settings(u).finish();
		click(u, R.id.btnHello1);
		waitFor(() -> box.identified == 2);

		click(u, R.id.btnSearch);
		click(dialog(), R.id.btnHelloAll);
		waitFor(() -> box.identified == 3);
	}

	@Test
	public void anOldBoxAnswersTheOldSearchAndIsPaintedRedForThreeSeconds() throws Exception {
		// The version is set before the activity starts, so the first search already reports the
		// box as type mc100_1986.
		box.ver = 1986;
		UploadActivity u = controller();
		assertEquals("mc100_1986", u.ledlist.get(0).get("mc100type"));
		click(u, R.id.btnHello1);
		waitFor(() -> box.painted.size() == 2);
		// Three seconds pass on the main looper, so the delayed message that ends the red paint is
		// sent.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitFor(() -> box.painted.size() == 3);
		assertEquals(Arrays.asList("HardStart", "Paint,Red", "HardEnd"), box.painted);
		// An old box gets the red paint in place of an identify, so its identified count stays at
		// zero.
		assertEquals(0, box.identified);
	}
}
