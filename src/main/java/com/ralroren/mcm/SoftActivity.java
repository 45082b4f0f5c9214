/*
 * Shows a full-screen settings screen whose buttons open the update, about and privacy-policy
 * screens, close the screen, or open a language picker. A version button is labelled with the
 * app's version name. The language picker stores each tapped choice in shared preferences and, on
 * confirm, restarts the main screen through Global.getMainListener(). The privacy screen is
 * started for a result under request code 117. onActivityResult uses that result to record consent
 * in Global.m_config, or to record refusal and close both this screen and the main screen.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ralroren.mcmlib.AppUtil;
import com.ralroren.mcmlib.BaseActivity;
import com.ralroren.mcmlib.EditActivity;
import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.UpdateActivity;

import java.util.Locale;

public class SoftActivity  extends BaseActivity {
	/**
	 * Set to this activity in onCreate, so the dialog's OK handler can finish the activity from
	 * inside an anonymous listener.
	 */
	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Window features must be requested before setContentView, which is why both window calls
		// come before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Global.readLanguage(this);
		setContentView(R.layout.activity_soft);
		
		this.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SoftActivity.this, UpdateActivity.class);          
				startActivity(intent);     
			}			
		});
		
		Button btnAbout = (Button)this.findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SoftActivity.this, AboutActivity.class);          
				startActivity(intent);     
			}			
		});

		
		// The label is the text of R.string.nsjsdqbb, a space, then the name returned by
		// AppUtil.getVersionName.
		Button btnVer = (Button)this.findViewById(R.id.btnVer);
		String s = Global.getString2(R.string.nsjsdqbb);
		s += " ";
		s += AppUtil.getVersionName(this);
		btnVer.setText(s);

		
		Button btnReturn = (Button)this.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				SoftActivity.this.finish();
			}			
		});
		
		Button btnLanguage = (Button)this.findViewById(R.id.btnLanguage);
		btnLanguage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				setLanguage();
			}			
		});
		
		Button btnPrivacy = (Button)this.findViewById(R.id.btnPrivacy);
		btnPrivacy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SoftActivity.this, PrivacyPolicyActivity.class);          
				// Request code 117 is the value onActivityResult checks to handle accepting or
				// refusing the policy.
				startActivityForResult(intent, 117);     
			}			
		});
		
	}

	private void changeLanguage(Locale locale){
	    Resources resources = getResources();
	    Configuration configuration = resources.getConfiguration();
	    DisplayMetrics dm = resources.getDisplayMetrics();
	    configuration.locale = locale;
	    resources.updateConfiguration(configuration,dm);
	}

	/**
	 * The last id tapped in the dialog: "" goes with the first entry, "cn" and "en" with the other
	 * two.
	 */
	String languageId = "";
	private void setLanguage()
	{
        String[] items = new String[3];
		items[0] = getResources().getString(R.string.gensuixitong);
		items[1] = getResources().getString(R.string.jiantizhongwen);
		items[2] = getResources().getString(R.string.yyenglish);
        // ids is parallel to items by index, so the dialog's position argument selects the
        // matching id.
        final String[] ids    = new String[]{"", "cn", "en"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.xuanzeyuyan));
        
		SharedPreferences languagePre = getSharedPreferences("language_choice", 0);
		languagePre.getString("language", "");
		
		// The preselected row is the index of Global.m_lang in ids. For example, "en" gives 2; a
		// value matching no id leaves row 0.
		int ss = 0;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(Global.m_lang)) {
				ss = i;
			}
		}

        builder.setSingleChoiceItems(items, ss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 在这里获取用户选择的项的Id
            	switch(whichButton) {
            	case 0:
                	languageId = "";
                	break;
            	case 1:
                	languageId = "cn";
                	break;
            	case 2:
                	languageId = "en";
                	break;
            	}
            	// Each tap is saved at once with a synchronous commit, before OK is pressed, so
            	// closing the dialog without OK still leaves the last tapped id stored.
            	languagePre.edit().putString("language", languageId).commit();
            }
        }
        );
        builder.setPositiveButton(getResources().getString(R.string.queding), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            	((Activity)context).finish();
            	// By this point the tapped id is already committed when readLanguage runs, and
            	// EditActivity.m_IsNeedReloadMbinfo is raised before startMain brings the main
            	// screen back.
            	Global.getMainListener().finishMain();
            	Global.readLanguage(context);
            	EditActivity.m_IsNeedReloadMbinfo = true;
            	
            	Global.getMainListener().startMain();
            }
        });
        builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		{
			// Only results from the privacy screen are handled; other request codes are ignored.
			if(requestCode == 117){
				if (requestCode == 300 )
				{
				}
				else {
					// Any result other than RESULT_OK counts as refusal, including a back press,
					// which returns RESULT_CANCELED.
					if(resultCode == Activity.RESULT_OK) {
						//同意政策
						onPrivacyOk();
					}
					else {
						//不同意政策
						Global.m_config.isCheckPrivacy = false;
						// The current version code is stored on refusal too. The app then closes
						// this screen and the main screen.
						Global.m_config.versionCodePrivacy = AppUtil.getVersionCode(this);
						Global.SaveSet();
						//finish App.
						AppUtil.printLine("exit app.");
						this.finish();
						Global.getMainListener().finishMain();
					}
				}
	        }
		}
	}
	
	/**
	 * Accept path: sets the consent flag, records the version code, saves the config and shows a
	 * short confirmation toast.
	 */
	void onPrivacyOk() {
		AppUtil.printLine("privacy ok.");
		Global.m_config.isCheckPrivacy = true;
		Global.m_config.versionCodePrivacy = AppUtil.getVersionCode(this);
		Global.SaveSet();
		Toast.makeText(this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
	}
	
}
