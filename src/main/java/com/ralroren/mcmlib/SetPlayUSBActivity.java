/*
 * The fields are filled from LedSetActivity's static m_usb values. OK writes the edits back to
 * those statics and, when a LedSetActivity instance exists, calls its setPlayUSB. Cancel closes
 * and leaves the statics unchanged.
 */
package com.ralroren.mcmlib;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Edits the controller's USB play settings (LedSetActivity's m_usb* values) and sends them through
 * LedSetActivity.setPlayUSB.
 */
public class SetPlayUSBActivity extends BaseActivity {
	CheckBox chkUsbPlay;
	EditText txtUsbStyle, txtCheckFile, txtUsbText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setplayusb);

		chkUsbPlay = (CheckBox) findViewById(R.id.chkUsbPlay);
		txtUsbStyle = (EditText) findViewById(R.id.txtUsbStyle);
		txtCheckFile = (EditText) findViewById(R.id.txtCheckFile);
		txtUsbText = (EditText) findViewById(R.id.txtUsbText);
		// Any nonzero mode shows as checked. OK writes only 1 or 0 back.
		chkUsbPlay.setChecked(LedSetActivity.m_usbmode != 0);
		txtUsbStyle.setText("" + LedSetActivity.m_usbstyle);
		txtCheckFile.setText(LedSetActivity.m_usbCheckFile);
		txtUsbText.setText(LedSetActivity.m_usbtext);

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LedSetActivity.m_usbmode = chkUsbPlay.isChecked() ? 1 : 0;
				// The style is converted from the text with AppUtil.getInt before it is stored.
				LedSetActivity.m_usbstyle = AppUtil.getInt(txtUsbStyle.getText().toString());
				LedSetActivity.m_usbCheckFile = txtCheckFile.getText().toString();
				LedSetActivity.m_usbtext = txtUsbText.getText().toString();
				// With no live LedSetActivity, the new values are kept only in the statics.
				if (LedSetActivity.m_this != null)
					LedSetActivity.m_this.setPlayUSB();
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
