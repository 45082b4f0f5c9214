/*
 * Lets the user tick several rows of the string array passed as the "ledlist" extra, and returns
 * the ticked positions as the Integer list extra "select" with RESULT_OK. The list runs in
 * multiple-choice mode, and the click listener mirrors each tick into select in the order rows
 * were ticked, so the first entry is the earliest row still ticked. Return cancels the screen; OK
 * with nothing ticked does nothing and leaves it open.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class activity_selectled extends Activity {
	ListView ledlist1 = null;
	List<String> ledlist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_selectled);
		
		ledlist1 = (ListView)findViewById(R.id.listView1);
		
		// Without the extra the list stays empty.
		String[] list = getIntent().getStringArrayExtra("ledlist");
		if ( list != null ) {
			ledlist.clear();
			for (int i=0;i<list.length;i++) {
				ledlist.add(list[i]);
			}
		}
		
		Button btn = (Button)findViewById(R.id.btnReturn);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}}); 
		
		findViewById(R.id.btnOk).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBtnOk();
			}});

		//选择后的监听事件
		AdapterView.OnItemClickListener o_ItemLis =new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				// The ListView has already toggled the row when the listener runs, so an unticked
				// row is removed from select and a ticked one is appended.
				if (ledlist1.isItemChecked( position ) == false) {
					for (int i=0;i<select.size();i++) {
						if ( select.get(i).intValue() == position ) {
							select.remove(i);
							break;
						}
					}
				} else {
					select.add(position);
				}
			}
		};
		// Starts with no picks, matching the list's empty checked state.
		select.clear();
		ledlist1.setOnItemClickListener(o_ItemLis);
		ArrayAdapter<String>  adapter = new ArrayAdapter<String> (
				this, android.R.layout.simple_list_item_multiple_choice,   ledlist);
		ledlist1.setAdapter(adapter);
		ledlist1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	ArrayList<Integer> select = new ArrayList<Integer>();
	/**
	 * The ListView's own checked count decides whether to finish, but the result carries the
	 * positions kept in select.
	 */
	void onBtnOk() {
		int count = ledlist1.getCheckedItemCount();
		if ( count == 0 ) return;
		Intent data = new Intent().putIntegerArrayListExtra("select", select);
		setResult(RESULT_OK, data);
		finish();
	}
}
