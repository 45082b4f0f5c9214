/*
 * Checks the box password from both sides. A wrong saved password makes the settings button stop
 * at the login dialog, and typing the box's password there opens LedSetActivity and saves that
 * password. From the settings screen, the password is set and then cleared on the box, in the
 * shown label and in Global.m_config.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;

public class BoxLoginTest extends LedBoxCase {

	@Test
	public void aWrongSavedPasswordStopsAtTheLoginDialogWhereTheRightOneOpensTheSettings() throws Exception {
		box.password = "1234";
		final UploadActivity u = controller();
		// The wrong password is saved after the activity has started, so the settings button tries
		// it against the box's password 1234 and fails.
		Global.m_config.pwd = "bad";
		click(u, R.id.btnSetting);
		waitFor(() -> dialog() instanceof DialogLogin && ((TextView) dialog().findViewById(R.id.lblmess)).getText().toString().equals(Global.ss(R.string.mimayouwu)));
		Dialog login = dialog();
		// The sleep and idle let any login still running reach the box before the count is read;
		// by then the box has seen two logins.
		Thread.sleep(300);
		idle();
		assertEquals(2, box.logins);

		type(login.findViewById(R.id.txtPwd), "1234");
		click(login, R.id.btnOk);
		waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
		assertEquals(LedSetActivity.class.getName(), shadowOf(u).peekNextStartedActivity().getComponent().getClassName());
		// The password that opened the settings replaces the wrong saved one.
		assertEquals("1234", Global.m_config.pwd);
	}

	@Test
	public void thePasswordIsSetAndCleared() throws Exception {
		LedSetActivity s = settings(controller());
		click(s, R.id.btnSetPwd);
		Dialog pwd = dialog();
		type(pwd.findViewById(R.id.txtPwd), "abc");
		type(pwd.findViewById(R.id.txtPwd2), "abc");
		click(pwd, R.id.btnOk);
		waitFor(() -> box.password.equals("abc") && text(s, R.id.txtLedPwd).equals(Global.ss(R.string.yishezhi)));
		assertEquals("abc", Global.m_config.pwd);

		click(s, R.id.btnSetPwd);
		// Clear empties the password on the box and in the config, and the label changes to the
		// not-set text.
		click(dialog(), R.id.btnClear);
		waitFor(() -> box.password.isEmpty() && text(s, R.id.txtLedPwd).equals(Global.ss(R.string.weishezhi)));
		assertEquals("", Global.m_config.pwd);
	}
}
