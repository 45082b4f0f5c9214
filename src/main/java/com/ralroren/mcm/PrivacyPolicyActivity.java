/*
 * Shows the policy text and reports the user's choice to the screen that opened it.
 */
package com.ralroren.mcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralroren.mcmlib.BaseActivity;

/**
 * The privacy policy: accept gives RESULT_OK; decline, or back, anything else.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity records whether the result is RESULT_OK as isCheckPrivacy and then
				// continues with the app.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On this result MainActivity stores the refusal and finishes.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
