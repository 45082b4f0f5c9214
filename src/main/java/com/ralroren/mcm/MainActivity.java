/*
 * onCreate sets up Global with this activity as its listener and builds the home buttons. It then
 * gates the rest on privacy consent: without it, showPrivacy opens PrivacyPolicyActivity and the
 * answer comes back through onActivityResult. Either path reaches onPrivacyAccepted. The static
 * m_main and m_app let the listener methods work when called from library screens that hold no
 * reference to this activity.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralroren.mcmlib.AppUtil;
import com.ralroren.mcmlib.BaseActivity;
import com.ralroren.mcmlib.EditActivity;
import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.McvListActivity;
import com.ralroren.mcmlib.UploadActivity;

/**
 * The app's start and home screen. It sets up Global (the web, update and firmware URLs come from
 * the settings "mcm_settings", whose defaults are Global's), installs the assets, asks for the
 * privacy consent, checks for an app update, and opens the editor, the programs on the phone, the
 * controller settings and the app settings. It is the host the library reaches through
 * Global.OnMainListener.
 */
public class MainActivity extends BaseActivity implements Global.OnMainListener {
	/**
	 * Name of the preferences file. Its "web", "downloadUrl" and "upgradeLed" entries override
	 * Global's default URLs.
	 */
	public static final String SETTINGS = "mcm_settings";
	static final int REQ_PRIVACY = 117;
	/**
	 * Set in onCreate. onDestroy clears it only if it still points to the same instance, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	static MainActivity m_main = null;
	/**
	 * The application context outlives any activity. startMain launches from it.
	 */
	static Context m_app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics are set before Global.Init, which receives this activity and m_app.
		m_main = this;
		m_app = getApplicationContext();
		SharedPreferences sp = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		Global.Init(true, false, "mcm_cfg.xml", this, sp.getString("web", Global.WEB),
				sp.getString("downloadUrl", Global.m_DownloadUrl), sp.getString("upgradeLed", Global.m_UpgradeLedUrl),
				Global.McvNameHead, m_app);
		Global.setVersionCode(AppUtil.getVersionCode(this));
		Global.readLanguage(this);
		Global.readLanguage(m_app);
		// Assets are installed only when Global reports that they are not yet in place.
		if (!Global.isAssertOk())
			Global.InstallAssets(this, Global.MBMODE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEdit(MainActivity.this, null);
			}
		});
		findViewById(R.id.btnMcvList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, McvListActivity.class));
			}
		});
		findViewById(R.id.btnLedSet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, UploadActivity.class).putExtra("ledset", true));
			}
		});
		findViewById(R.id.btnSoft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SoftActivity.class));
			}
		});

		// Runtime permission requests exist only from API 23. Below that, the permission is
		// granted at install.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		// showPrivacy depends on m_main, which was set above.
		if (!Global.m_config.isCheckPrivacy)
			showPrivacy();
		else
			onPrivacyAccepted();
	}

	/** After the consent: the update check, and a program handed to the app (a .mcv or .zip). */
	void onPrivacyAccepted() {
		CheckUpdate cu = new CheckUpdate();
		cu.setUpdateListener(new CheckUpdate.UpdateListener() {
			@Override
			public void onCheckEnd(boolean hasupdate, final CheckUpdate.TMcmUpdate update) {
				if (!hasupdate)
					return;
				// The dialog is built on the UI thread whichever thread reports the result. It is
				// skipped if the activity is already closing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing())
							new CheckUpdateDialog(MainActivity.this).Execute(update);
					}
				});
			}
		});
		cu.start();
		Uri data = getIntent().getData();
		// A .mcv or .zip passed in with a VIEW intent opens only after consent.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && data != null && data.getPath() != null)
			Global.openMcvPack(this, data.getPath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_PRIVACY)
			return;
		// A decline is stored as false, so the next start asks again. The app version at the time
		// of the answer is recorded too.
		Global.m_config.isCheckPrivacy = resultCode == Activity.RESULT_OK;
		Global.m_config.versionCodePrivacy = AppUtil.getVersionCode(this);
		Global.SaveSet();
		if (resultCode == Activity.RESULT_OK)
			onPrivacyAccepted();
		else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_main == this)
			m_main = null;
	}

	@Override
	public void startMain() {
		// NEW_TASK is required to start from an application context. CLEAR_TOP brings back an
		// existing MainActivity and drops the activities above it.
		m_app.startActivity(new Intent(m_app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void finishMain() {
		if (m_main != null)
			m_main.finish();
	}

	@Override
	public void startEdit(Context con, String path) {
		Intent it = new Intent(con, EditActivity.class);
		if (path != null)
			it.putExtra("mcv", path);
		// A non-activity context cannot start an activity without NEW_TASK.
		if (!(con instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(it);
	}

	@Override
	public void finishEdit() {
		if (EditActivity.m_editor != null)
			EditActivity.m_editor.finish();
	}

	/** This edition has no LP host (Global.Init is given bLP false), so nothing calls this. */
	@Override
	public void sendtoLP(Context con, String zip, String icon) {
	}

	@Override
	public void showPrivacy() {
		// Using startActivityForResult on m_main routes the answer to onActivityResult with
		// REQ_PRIVACY. When no MainActivity is alive, nothing happens.
		if (m_main != null)
			m_main.startActivityForResult(new Intent(m_main, PrivacyPolicyActivity.class), REQ_PRIVACY);
	}

	@Override
	public void doMcset(Context con, String ip, String rem, int testmode) {
		// The controller's IP, rem and testmode go to the card setup screen as extras.
		con.startActivity(new Intent(con, com.mc.ledset.SetCardBeginActivity.class).putExtra("IP", ip)
				.putExtra("rem", rem).putExtra("testmode", testmode));
	}
}
