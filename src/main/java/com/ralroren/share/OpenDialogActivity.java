/*
 * File and folder picker screen, started through Execute, which passes the start folder, an
 * extension filter and flags for folder selection and multi-selection as intent extras. showPath
 * fills mListData from a directory listing with folders first, and MyListAdapter draws those maps
 * and writes checkbox state back into them. Tapping a folder opens it. The result goes back to the
 * caller as "path" for one file or folder, or "pathlist" for the checked files; cancel returns
 * RESULT_CANCELED.
 */
package com.ralroren.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class OpenDialogActivity extends Activity {

	String initPath = "/sdcard";
	Boolean isSelectDir = false;
	/**
	 * Read from the "filt" extra; onCreate rewrites a non-empty value into the ";ext;" delimited
	 * form that showPath searches.
	 */
	String filt_ext = "";


	/**
	 * One map per visible row, with keys "name", "path", "dir" and "select"; the click handlers
	 * and the adapter share it by position.
	 */
	List<HashMap<String,Object>>  mListData = new ArrayList<HashMap<String,Object>>();


	TextView path1 = null;
	View btnUp = null;
	View btnOk = null;
	View btnCancel=null;
	ListView mListView;
	String curPath = "";
	MyListAdapter adapter;
	/**
	 * Holds ".ext" only when a single extension was given, and is then tested instead of the list
	 * form.
	 */
	String filt_ext1 = "";
	boolean mult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_dialog);

		Intent it = getIntent();
		if( it!=null ){
			filt_ext = it.getStringExtra("filt");
			isSelectDir = it.getBooleanExtra("isdir", false);
			initPath = it.getStringExtra("path");
			mult = it.getBooleanExtra("mult", false);
		}

		path1 = (TextView)findViewById(R.id.path1);
		btnUp = findViewById(R.id.btnUp);
		btnUp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goParent(curPath);
			}
		});

		btnOk = findViewById(R.id.btnOk);
		// Three modes: in multi-selection Ok returns the checked files, in plain file picking Ok
		// is hidden, and in folder picking Ok returns the folder being shown.
		if( mult ){
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if( mult )
						onSelectMult();
				}
			});
		}else if( isSelectDir==false ){
			btnOk.setVisibility(View.GONE);
		}else{
			btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onSelect(curPath);
				}
			});
		}


		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});


		mListView =(ListView)findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String,Object> o = mListData.get(position);
				String ft =(String )o.get("name");
				String pt =(String )o.get("path");
				Boolean bIsDir=(Boolean)o.get("dir");
				// In multi mode tapping a file does nothing; files are chosen through the row
				// checkboxes.
				if( !bIsDir ){
					if( !mult )
						onSelect(pt);
				}else
					showPath(pt);
			}
		});
		adapter = new MyListAdapter(this);
 		mListView.setAdapter(adapter);

 		// a single extension is matched by suffix, a list by ";ext;" lookup
 		filt_ext1=""; if(filt_ext.length()>0 && filt_ext.indexOf(';')<0) filt_ext1="."+filt_ext;
 		// Example: "jpg;png" becomes ";jpg;png;" and filt_ext1 stays empty, while "txt" gives
 		// filt_ext1 ".txt" and filt_ext ";txt;".
 		if(filt_ext.length()>0) filt_ext=";" + filt_ext +";";
		showPath(initPath);
	}




	void onSelect( String path ){
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}
	/**
	 * Collects, in list order, the paths of rows whose "select" flag the checkboxes set; the list
	 * can be empty.
	 */
	void onSelectMult(){
		ArrayList<String> alx = new ArrayList<String>();
		for( int i=0; i<mListData.size(); i++ ){
			HashMap<String,Object> o = mListData.get(i);
			Boolean bsel=(Boolean)o.get("select");
			if(bsel)
				alx.add((String)o.get("path"));
		}
		setResult(RESULT_OK, new Intent().putExtra("pathlist", alx));
		finish();
	}
	void onCancel(){
		setResult(RESULT_CANCELED, new Intent().putExtra("path", ""));
		finish();
	}

	public static String GetFilePath(String filepath)
	{
		int r1 = filepath.lastIndexOf("/");
		int r2 = filepath.lastIndexOf("\\");
		if( r1>=0||r2>=0){
			if( r2>r1 ) r1=r2;
			filepath = filepath.substring(0,r1);
		}else
			filepath="";
		return filepath;
	}


	public static String GetFileExt(String strFileName)
    {
    	if(strFileName == null || strFileName.length() <=0)
    		return "";

    	int ndot = strFileName.lastIndexOf('.');
    	int nLen = strFileName.length();

    	if( ndot <= -1 || ndot >= nLen -1 )
    		return "";
    	return strFileName.substring(ndot+1);
    }

	/**
	 * Goes up one level by dropping the last segment: "/sdcard/a" shows "/sdcard", and "/sdcard"
	 * gives "", which showPath maps to external storage.
	 */
	void goParent(String path){
		if( path==null||path.length()==0) return;
		path = GetFilePath(path);
		showPath(path);
	}

	/**
	 * An empty path means the external storage root, and the label shows the path relative to that
	 * root when the path lies under it. The row list is cleared and rebuilt on every call.
	 */
	void showPath(String path){

		if( path.length()==0 )
			path = Environment.getExternalStorageDirectory().getPath();
		curPath = path;
		if( path.startsWith(Environment.getExternalStorageDirectory().getPath()))
			path1.setText(path.substring(Environment.getExternalStorageDirectory().getPath().length()));
		else
			path1.setText(path);
		mListData.clear();
		if( path.length() > 0 ){
			File fp = new File(path);
			if( !fp.exists() )
				return ;
			File [] files = fp.listFiles();
			if(files == null )
				return ;
			List<File> list  = Arrays.asList(files);
	        // Folders sort before files; within each group names are compared ignoring case.
	        Collections.sort(list, new Comparator<File>(){
	            public int compare(File f1, File f2)
	            {
	                if (f1.isDirectory() && !f2.isDirectory())
	                	return -1;
	                else if (!f1.isDirectory() && f2.isDirectory())
	                    return 1;
	                else
	                	return f1.getName().compareToIgnoreCase(f2.getName());  //按照文件名从小到大进行排列
	            }
	         });

	        for( int i = 0; i < list.size(); i++ ){

	        	HashMap<String,Object> map=new HashMap<String,Object>();
	        	File f = list.get(i);
	        	// Hidden entries are left out, and folders are never filtered by extension.
	        	if( f.isHidden() )
	        		continue;
	        	if(!f.isDirectory() ){
	        		System.out.println("ext1:" + filt_ext1 +" name:" +f.getName());
	        		if( filt_ext1.length() > 0 ){
	        			if( !f.equals(filt_ext) && !f.getName().endsWith(filt_ext1))
	        				 continue;
	        		}else if( filt_ext.length() > 0 ){
	        			String ext = GetFileExt(f.getName());
	        			if( ext.length() <=0 ) continue;
	        			// A quick substring test comes first, then the delimited test rejects
	        			// partial matches: "pn" is found inside ";jpg;png;", but ";pn;" is not.
	        			if( filt_ext.indexOf(ext) < 0 ) continue;
	        			ext = ";" + ext +";";
	        			if( filt_ext.indexOf(ext) < 0 )
	        				continue;
	        		}
	        	}
	        	map.put("name", f.getName());
	        	map.put("path", f.getAbsolutePath());
	        	map.put("dir", f.isDirectory() );
	        	map.put("select", false );
	        	mListData.add(map);
	        }
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * requestCode comes back in the caller's onActivityResult together with the extras set by
	 * onSelect, onSelectMult or onCancel.
	 */
	public static void Execute(Activity p, int requestCode, String srcFile, boolean dir_selecter,String filt, boolean mult){
		Intent it = new Intent(p, OpenDialogActivity.class);

		it.putExtra("path", srcFile);
		it.putExtra("isdir", dir_selecter);
		it.putExtra("filt", filt);
		it.putExtra("mult", mult);
		p.startActivityForResult(it, requestCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	 public class MyListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public MyListAdapter(Context c){
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Stores the checkbox state in the row map at the position held in the tag; rows without a
		 * visible checkbox carry -1 and are ignored.
		 */
		View.OnClickListener  mOnClickCheckBox= new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				int pos = (Integer) cb.getTag();
				if( pos<0 )return;
				HashMap<String, Object> o = mListData.get(pos);
				o.put("select", cb.isChecked());
			}

		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so ViewHolder
			// only groups this row's views locally.
			View v = mInflater.inflate(R.layout.item_opendialog, null);
			ViewHolder vh = new ViewHolder();
			vh.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			vh.file1 = (TextView) v.findViewById(R.id.textView1);
			vh.checkBox1 = (CheckBox)v.findViewById(R.id.checkBox1);


			vh.checkBox1.setOnClickListener(mOnClickCheckBox);

			HashMap<String, Object> o = mListData.get(position);
			String ft =(String )o.get("name");
			Boolean bIsDir=(Boolean)o.get("dir");
			vh.file1.setText(ft);
			// Only files get a visible checkbox, and only in multi mode.
			if( mult && !bIsDir ){
				vh.checkBox1.setVisibility(View.VISIBLE);
				vh.checkBox1.setChecked((Boolean)o.get("select"));
				vh.checkBox1.setTag(Integer.valueOf(position));
			}else{
				vh.checkBox1.setVisibility(View.INVISIBLE);
				vh.checkBox1.setTag(Integer.valueOf(-1));
			}
			if( bIsDir )
				vh.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.folder2_72));
			else
				vh.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.new1b));
			return v;
		}

		 public class ViewHolder {
			public TextView file1;
			public ImageView imageView1;
			public CheckBox checkBox1;
		 }

	}

}
