/*
 * Shows the search options and hands each choice to the SearchActivity held in
 * SearchActivity.m_this. Re-search hides the dialog and calls startSearch. The IP button hides it
 * and passes the typed address to searchIP. Show-IP swaps itself for the address field and its
 * search button. Cancel only hides. The casts assume m_this refers to a SearchActivity when a
 * button is pressed.
 */
package com.mc.ledset;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogSearch extends Dialog
{
	Context context;    Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txtIP = null;
   
   public DialogSearch(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search);
		Button btn = (Button) findViewById(R.id.btnResearch);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				hide();  
				((SearchActivity)SearchActivity.m_this).startSearch();
			}
		});
		
		txtIP = (EditText) findViewById(R.id.txtIP);
		btnSearchIP = (Button) findViewById(R.id.btnSearchIP);
		btnSearchIP.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				hide();  
				// The text goes to searchIP as typed, not trimmed or checked, so an empty field
				// passes "".
				String ip = txtIP.getText().toString(); 
				((SearchActivity)SearchActivity.m_this).  searchIP(ip);
			}
		});    		
		btnShowIP = (Button) findViewById(R.id.btnShowIP);
		btnShowIP.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// INVISIBLE keeps the button's space in the layout. Because the dialog is only
				// hidden, the revealed field stays visible if the same instance is shown again.
				btnShowIP.setVisibility(View.INVISIBLE);
				txtIP.setVisibility(View.VISIBLE);
				btnSearchIP.setVisibility(View.VISIBLE);
			}
		});    		
		// btn still refers to the re-search button here, so this listener takes the place of the
		// one set earlier and behaves the same.
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				hide();  
				((SearchActivity)SearchActivity.m_this). startSearch();
			}
		});
		btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only hides the dialog and starts no search.
				hide();  
			}
		});    		
	}
    
}
