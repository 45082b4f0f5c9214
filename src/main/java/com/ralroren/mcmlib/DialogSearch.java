/*
 * Builds a title-less search dialog from the dialog_search layout and sends each button press to
 * the shared UploadActivity.m_uploadActivity, which must be set before any button is pressed.
 * Rescan, IP search and hotspot search hide the dialog before calling the activity. The hello-all
 * button and the button that reveals the IP field leave the dialog open.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogSearch extends Dialog{
	Context context;

	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txtIP = null;
 
	

	public DialogSearch(Context context ) {
		super(context);
		this.context = context;
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_search);

		Button btn = (Button) this.findViewById(R.id.btnResearch);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				hide();
				UploadActivity.m_uploadActivity.startSearch();
			}
		});
		
		txtIP =(EditText)this.findViewById(R.id.txtIP);
		btnSearchIP=(Button) this.findViewById(R.id.btnSearchIP);
		btnSearchIP.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				hide();
				// The text is read after hide() and passed on as typed, with no trimming, so an
				// empty field sends an empty string.
				String ip = txtIP.getText().toString();
				UploadActivity.m_uploadActivity.searchIP(ip);
			}
		});
		
		btnShowIP=(Button) this.findViewById(R.id.btnShowIP);
		btnShowIP.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				// Replaces the reveal button with the IP field and search button; nothing in this
				// class switches them back.
				btnShowIP.setVisibility(View.INVISIBLE);
				txtIP.setVisibility(View.VISIBLE);
				btnSearchIP.setVisibility(View.VISIBLE);
			}
		});
		
		btn =(Button) this.findViewById(R.id.btnHelloAll);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				UploadActivity.m_uploadActivity.doHelloAll();
			}
		});
			
			
		btn=(Button) this.findViewById(R.id.btnResearch);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				hide();
				UploadActivity.m_uploadActivity.startSearch();
			}
		});
		
		btn=(Button) this.findViewById(R.id.btnCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v ) {
				hide();
			}
		});
		
		btn=(Button) this.findViewById(R.id.btnWifiAP);
		// The hotspot button is set up once, from m_curSSID at construction time, so an SSID found
		// later leaves it invisible; INVISIBLE still keeps its space in the layout.
		if(UploadActivity.m_curSSID.length()>0){
			btn.setText("WIFI:"+UploadActivity.m_uploadActivity.m_curSSID);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v ) {
					hide();
					// Searches the stored hotspot address rather than the typed one.
					String ip = UploadActivity.m_hotspotIP;
					UploadActivity.m_uploadActivity.searchIP(ip);
				}
			});
		}else{
			btn.setVisibility(View.INVISIBLE);
		}
		
		
	}

	

}
