package com.ralroren.mcmlib;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The app's update page: the installed version, and the page of the extra "url" (from the update
 * notice) or, without it, Global.m_DownloadUrl.
 */
public class UpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);

		((TextView) findViewById(R.id.lblver)).setText(AppUtil.getVersionName(this));
		String url = getIntent().getStringExtra("url");
		if (url == null || url.length() == 0)
			url = Global.m_DownloadUrl;
		WebView web = (WebView) findViewById(R.id.webView1);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
