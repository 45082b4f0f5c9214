package com.ralroren.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralroren.mcmlib.BaseActivity;
import com.ralroren.mcmlib.EditActivity;
import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.LmsConfig;
import com.ralroren.mcsvr.Mcv;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user does, from MainActivity, with its web address and its search pointed at
 * this machine.
 * The app's static state lives on across tests in one sandbox, so it is reset here, and the screens
 * that a test opened are closed after it, their players stopped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/** A loopback port where nothing listens, unless a test serves the web content there. */
	protected String web = "http://127.0.0.1:9/";
	protected final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void resetApp() {
		Global.m_config = new LmsConfig();
		Global.m_assets = 0;
		Global.m_lang = "";
		BaseActivity.curLocale = Locale.getDefault();
		EditActivity.m_editor = null;
		EditActivity.m_IsNeedReloadMbinfo = true;
		EditActivity.mPageBorder = null;
		MainActivity.m_main = null;
		com.ralroren.mcsvr.UDPHelper.m_broadIP = "127.0.0.1";
	}

	@After
	public void releaseEngine() {
		closeScreens();
		Mcv.Uninit();
	}

	/** Destroys the screens opened, the last first; an editor exits first, which stops its player. */
	protected void closeScreens() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (opened.get(i).get() instanceof EditActivity)
				((EditActivity) opened.get(i).get()).doFinish();
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app; with accept, the privacy policy shown at the first start is accepted. */
	protected MainActivity start(boolean accept) {
		app().getSharedPreferences(MainActivity.SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("web", web).putString("downloadUrl", web + "mcm/update.htm")
				.putString("upgradeLed", web + "mcm/lms_led.htm").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = show(MainActivity.class, null);
		if (accept && !Global.m_config.isCheckPrivacy) {
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(PrivacyPolicyActivity.class.getName(), it.getComponent().getClassName());
			shadowOf(main).receiveResult(it, Activity.RESULT_OK, null);
		}
		idle();
		return main;
	}

	/** Opens the screen that from last started, as Android would. */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		return open(cls, shadowOf(from).getNextStartedActivity());
	}

	protected <T extends Activity> T open(Class<T> cls, Intent it) {
		assertNotNull("nothing started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return show(cls, it);
	}

	protected <T extends Activity> T show(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		opened.add(c);
		return c.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
