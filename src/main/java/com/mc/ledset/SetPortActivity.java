/*
 * Shows and edits the position and size of one of four ports in the shared sender parameters. Each
 * spinner selection sets selectidx and reloads the four text fields from the stored values through
 * refresh. The OK button runs apply, which parses the fields, stores them for the same port and
 * sends the whole send parameter set to the device. Both methods turn the zero-based spinner
 * position into a port number from 1 to 4.
 */
package com.mc.ledset;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtaza.txcdriver.TxSendParam;

import java.util.ArrayList;
import java.util.List;

public class SetPortActivity extends Activity {
	/**
	 * Points at the most recently created instance; it is set in onCreate and is not cleared in
	 * this class.
	 */
	public static SetPortActivity m_this;
	Button btnNext;
	Button btnPrev;
	EditText txtX1;
	EditText txtY1;
	EditText txtWidth;
	EditText txtHeight;
	View btnok;
	TextView lblmess2;
	
	/**
	 * Zero-based spinner position. The port number used by refresh and apply is this value plus
	 * one, so position 0 means port 1.
	 */
	int selectidx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_this = this;

		//隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		setContentView(R.layout.activity_setport);
		
		findViewById(R.id.btnReturn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		btnok = (View) findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				apply();
			}
		});
		
		// The fields must be found before initPortList runs, because it calls refresh, which
		// writes into them.
		txtX1 = (EditText)findViewById(R.id.txtX1);
		txtY1 = (EditText)findViewById(R.id.txtY1);
		txtWidth = (EditText)findViewById(R.id.txtWidth);
		txtHeight = (EditText)findViewById(R.id.txtHeight);
		selectidx = 0;
		
		initPortList();
		
		refresh();
	}
	
	void initPortList() {
		List<String> data_list = new ArrayList<String>();

		data_list.add("1");
		data_list.add("2");
		data_list.add("3");
		data_list.add("4");
		
		ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.item_port, data_list);
		
		Spinner sp = (Spinner) findViewById(R.id.spinner1);
		sp.setAdapter(arr_adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int idx, long id){
				selectidx = (int)idx;
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Position 0 matches the selectidx set in onCreate, so the refresh that follows loads port
		// 1.
		sp.setSelection(0);
		
		refresh();
	}
	
	void apply() {
		TxSendParam.TPortPos t;
		int idx = 1 + selectidx;
		// Rejects any port number outside 1 to 4, the range covered by the four spinner entries.
		if (idx<=0 || idx>4) return;
		
		t = new TxSendParam.TPortPos(); 
		// parseInt throws NumberFormatException on empty or non-numeric text; the values are
		// then not applied.
		try {
			t.x = Integer.parseInt(txtX1.getText().toString());
			t.y = Integer.parseInt(txtY1.getText().toString());
			t.w = Integer.parseInt(txtWidth.getText().toString());
			t.h = Integer.parseInt(txtHeight.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// The values are stored in the shared setting first, then sent along with the rest of the
		// send parameters.
		McSet.getSetting().sendParam.setPortPos(idx, t);
	
		McSet.get().sendSetSendParam();
	}
	
	void refresh() {
		TxSendParam.TPortPos t;
		int idx = 1 + selectidx;
		if (idx<=0 || idx>4) return;
		t = new TxSendParam.TPortPos(); 

		McSet.getSetting().sendParam.getPortPos(idx, t);
		
		// Until the sender's port values have been read, the width and height shown are the LED
		// size.
		if (!McSet.getSetting().sendParam.isok) {
			t.w = McSet.getSetting().getLedWidth();
			t.h = McSet.getSetting().getLedHeight();
		}
		
		txtX1.setText("" + t.x);
		txtY1.setText("" + t.y);
		txtWidth.setText(""+t.w);
		txtHeight.setText(""+t.h);
	}
	
}
