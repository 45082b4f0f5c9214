/*
 * Device search launcher built entirely in the constructor. Each button calls one method on the
 * upload activity: a full rescan, a search at a typed IP address, doHelloAll, or a search at a
 * fixed address that is offered only when a Wi-Fi name is known. Each of these except hello-all
 * hides the dialog first.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogSearch extends Dialog {


	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txtIP= null;
	
	Context  context = null;
	
	public DialogSearch(Context _context) {
		super(_context);
		this.context = _context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search);

		Button btnResearch = (Button) findViewById(R.id.btnResearch);
		btnResearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hide();
			    UploadActivity.m_uploadActivity.startSearch();
			}
		});

		txtIP = (EditText) findViewById(R.id.txtIP);
		btnSearchIP = (Button) findViewById(R.id.btnSearchIP);
		
		btnSearchIP.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hide();
				// The typed text is passed as is, with no trimming or format check.
				String ip = txtIP.getText().toString();
				UploadActivity.m_uploadActivity.searchIP(ip);
			}
		});
		
		btnShowIP = (Button) findViewById(R.id.btnShowIP);
		btnShowIP.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The address field and its search button appear only after this button is
				// pressed, and the button hides itself in their place.
				btnShowIP.setVisibility(View.INVISIBLE);
				txtIP.setVisibility(View.VISIBLE);
				btnSearchIP.setVisibility(View.VISIBLE);
			}
		});




		Button btnHelloAll = (Button) findViewById(R.id.btnHelloAll);
		btnHelloAll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UploadActivity.m_uploadActivity.doHelloAll();
			}
		});


		btnResearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hide();
			    UploadActivity.m_uploadActivity.startSearch();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});


		// when connected to a Wi-Fi network, offer searching at the hotspot gateway address
		Button btnWifiAP = (Button) findViewById(R.id.btnWifiAP);
		// The Wi-Fi choice is decided once, when the dialog is built, so a later network change is
		// not reflected. m_curSSID must not be null.
		if (UploadActivity.m_curSSID.length()>0) {
			btnWifiAP.setText("WIFI:" + UploadActivity.m_curSSID);
			btnWifiAP.setVisibility(View.VISIBLE);
			btnWifiAP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					UploadActivity.m_uploadActivity.searchIP("192.168.43.1");
				}
			});
		}
		else
		{
			btnWifiAP.setVisibility(View.INVISIBLE);
		}
	}

}
