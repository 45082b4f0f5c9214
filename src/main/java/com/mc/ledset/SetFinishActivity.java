/*
 * A button starts a worker thread that sends the settings. The thread posts its progress to
 * MainHandler, which updates the views on the UI thread. The start button stays disabled from
 * startSet until MSG_Done arrives, so only one send can run at a time. The Port button opens
 * SetPortActivity, which can be used before sending.
 */
package com.mc.ledset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Last step: sends the settings to the box (the four blocks, then the LED size). progressBar1
 * counts those two steps, progressBar2 turns while they run, and lbltitle shows the result.
 */
public class SetFinishActivity extends Activity {
	/**
	 * These are private message codes between the worker thread and MainHandler. Both are read
	 * only by handleMessage.
	 */
	static final int MSG_Step = 4001;
	static final int MSG_Done = 4002;

	View btnStartSet;
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	TextView lbltitle;
	/**
	 * The handler is created while the activity is constructed on the main thread, so it delivers
	 * its messages there. This is where views may be touched.
	 */
	MainHandler handler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on so the device does not sleep during a long send.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_finish);

		lbltitle = (TextView) findViewById(R.id.lbltitle);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		// Two steps: 1 after the blocks are sent, 2 after the LED size.
		progressBar1.setMax(2);
		progressBar2.setVisibility(View.INVISIBLE);

		btnStartSet = findViewById(R.id.btnStartSet);
		btnStartSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSet();
			}
		});
		findViewById(R.id.btnport).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SetFinishActivity.this, SetPortActivity.class));
			}
		});
	}

	void startSet() {
		btnStartSet.setEnabled(false);
		progressBar1.setProgress(0);
		progressBar2.setVisibility(View.VISIBLE);
		lbltitle.setText("正在发送设置...");
		new Thread(new Runnable() {
			public void run() {
				// This call blocks, so it runs off the UI thread. The LED size is sent only when
				// it succeeds.
				boolean ok = McSet.get().doSendSet(SetFinishActivity.this);
				if (ok) {
					handler.sendEmptyMessage(MSG_Step);
					TUserLedSet set = McSet.getSetting();
					McSet.get().SendLedSize(set.getLedWidth(), set.getLedHeight(), -1);
				}
				// arg1 is 1 or 0 and carries only doSendSet's result.
				handler.obtainMessage(MSG_Done, ok ? 1 : 0, 0).sendToTarget();
			}
		}).start();
	}

	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_Step) {
				progressBar1.setProgress(1);
			} else if (msg.what == MSG_Done) {
				progressBar2.setVisibility(View.INVISIBLE);
				btnStartSet.setEnabled(true);
				if (msg.arg1 == 1) {
					progressBar1.setProgress(2);
					lbltitle.setText("设置完成");
				} else {
					lbltitle.setText("设置失败");
				}
			}
		}
	}
}
