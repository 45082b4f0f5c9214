/*
 * Starts the app from MainActivity and checks what a start does. The assets are installed, and
 * each home button starts its own screen. Declining the privacy policy finishes the app, while
 * accepting it is written to mcm_cfg.xml and asked no more. Choosing English restarts the home
 * screen in English, and the about screen shows the package's version name. Results from started
 * screens are handed back with receiveResult, with the intent MainActivity started.
 */
package com.ralroren.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.mcmlib.EditActivity;
import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.McvListActivity;
import com.ralroren.mcmlib.UploadActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppCase {

	@Test
	public void startInstallsTheAssetsAndTheHomeOpensEachScreen() {
		MainActivity main = start(true);
		assertTrue(Global.isAssertOk());
		// This is one of the installed files, so finding it under Global.mcpath shows the asset
		// copy ran.
		assertTrue(new File(Global.mcpath, "mb/m1/m1001/mcv.xml").exists());
		// Each pair is a home button and the screen class it must start; the intents are only
		// checked, not opened.
		Object[][] entries = { { R.id.btnNew, EditActivity.class }, { R.id.btnMcvList, McvListActivity.class },
				{ R.id.btnLedSet, UploadActivity.class }, { R.id.btnSoft, SoftActivity.class } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), it.getComponent().getClassName());
			// The LED setup button starts UploadActivity with the ledset extra set true.
			if (e[1] == UploadActivity.class)
				assertTrue(it.getBooleanExtra("ledset", false));
		}
	}

	@Test
	public void declinedPrivacyEndsTheAppAndAcceptIsRemembered() throws Exception {
		MainActivity main = start(false);
		Intent it = shadowOf(main).getNextStartedActivity();
		PrivacyPolicyActivity privacy = open(PrivacyPolicyActivity.class, it);
		privacy.findViewById(R.id.btnCancel).performClick();
		// The result code the policy screen set on cancel is handed back to MainActivity, which
		// then finishes.
		shadowOf(main).receiveResult(it, shadowOf(privacy).getResultCode(), null);
		assertTrue(main.isFinishing());

		main = start(false);
		it = shadowOf(main).getNextStartedActivity();
		privacy = open(PrivacyPolicyActivity.class, it);
		privacy.findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
		shadowOf(main).receiveResult(it, Activity.RESULT_OK, null);
		assertFalse(main.isFinishing());
		// Acceptance is written to mcm_cfg.xml as isCheckPrivacy="1".
		String cfg = new String(Files.readAllBytes(new File(Global.mcpath, "mcm_cfg.xml").toPath()), "UTF-8");
		assertTrue(cfg, cfg.contains("isCheckPrivacy=\"1\""));

		// resetApp replaces Global.m_config, so this start has to read the acceptance back from
		// the file, and no policy screen is started.
		resetApp();
		main = start(false);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void choosingEnglishRestartsTheHomeInEnglish() {
		MainActivity main = start(true);
		assertEquals("新建节目", ((Button) main.findViewById(R.id.btnNew)).getText().toString());
		assertEquals("新建节目", Global.ss(R.string.xinjianjiemu));
		main.findViewById(R.id.btnSoft).performClick();
		SoftActivity soft = open(main, SoftActivity.class);
		soft.findViewById(R.id.btnLanguage).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the language list is the one that sets Global.m_lang to en.
		shadowOf(d).clickOnItem(2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Applying the language finishes this home, and the new home is opened from the
		// application's next started intent.
		assertTrue(main.isFinishing());
		assertEquals("en", Global.m_lang);
		MainActivity home = open(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("New program", ((Button) home.findViewById(R.id.btnNew)).getText().toString());
		assertEquals("New program", Global.ss(R.string.xinjianjiemu));
	}

	@Test
	public void aboutShowsTheVersion() {
		MainActivity main = start(true);
		main.findViewById(R.id.btnSoft).performClick();
		SoftActivity soft = open(main, SoftActivity.class);
		String ver = com.ralroren.mcmlib.AppUtil.getVersionName(soft);
		// The version button's text ends with a space followed by the version name read from the
		// package.
		assertTrue(((Button) soft.findViewById(R.id.btnVer)).getText().toString().endsWith(" " + ver));
		soft.findViewById(R.id.btnAbout).performClick();
		AboutActivity about = open(soft, AboutActivity.class);
		assertEquals(ver, ((TextView) about.findViewById(R.id.lblver)).getText().toString());
	}
}
