/*
 * Lists the media store's videos, newest first, and returns the tapped one. The Open File button
 * goes through OpenDialogActivity instead, and its answer comes back in onActivityResult. Both
 * paths end in done, which returns RESULT_OK with the path.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.share.OpenDialogActivity;

import java.util.ArrayList;

/**
 * Picks a video and returns its path in the "file" extra: from the media store's videos, or from
 * the file dialog (request 107).
 */
public class VideoGalleryActivity extends BaseActivity {
	/**
	 * Runs parallel to the displayed names: list position i is the file at m_files index i.
	 */
	ArrayList<String> m_files = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videogallery);

		ArrayList<String> names = new ArrayList<String>();
		// Only the DATA column is requested, so column 0 is the file path. The rows are sorted by
		// DATE_ADDED descending.
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, but the file dialog still works.
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				m_files.add(path);
				names.add(McFileUtils.GetFileName(path));
			}
			c.close();
		}
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_word, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				done(m_files.get(position));
			}
		});
		findViewById(R.id.btnOpenFile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 107 must match the check in onActivityResult. The filter lists the
				// allowed extensions, separated by semicolons.
				OpenDialogActivity.Execute(VideoGalleryActivity.this, 107, "", false, "mp4;3gp;avi;mkv;mov;wmv;flv;mpg;ts;", false);
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	void done(String file) {
		setResult(Activity.RESULT_OK, new Intent().putExtra("file", file));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog returns its choice in "path" and it is passed on as "file". A cancelled
		// dialog leaves this screen open.
		if (requestCode == 107 && resultCode == Activity.RESULT_OK && data != null)
			done(data.getStringExtra("path"));
	}
}
