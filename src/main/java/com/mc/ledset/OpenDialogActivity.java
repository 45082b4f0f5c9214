/*
 * Lets the user browse the device's folders and pick a file or, in directory mode, a folder, then
 * hands the chosen path back to the calling activity. Execute starts it with the starting path, a
 * directory flag and an extension filter as intent extras, and onCreate reads them, wires the
 * buttons and list, then calls showPath. showPath rebuilds mListData, which MyListAdapter draws,
 * and records curPath for the Up and OK buttons. Picking a file, or pressing OK, returns RESULT_OK
 * with a "path" extra, while cancelling returns RESULT_CANCELED with an empty path.
 */
package com.mc.ledset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
	String initPath="/sdcard";
	Boolean isSelectDir=false;
	String filt_ext="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendlg);
		
		Intent intent=getIntent();
		if(intent!=null){
			filt_ext=intent.getStringExtra("filt");
			isSelectDir=intent.getBooleanExtra("isdir", false);
			initPath=intent.getStringExtra("path");
		}
		
		path1=(TextView) findViewById(R.id.path1);
		btnUp=findViewById(R.id.btnUp);
		btnUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goParent(curPath);
			}
		});
		
		btnOk=findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSelect(curPath);
			}
		});
		// In file mode the OK button is hidden, so a result only comes from tapping a file row or
		// from cancelling.
		if(!isSelectDir)
			btnOk.setVisibility(View.GONE);
		
		btnCancel=findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});
		
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int pos, long par4) {

					HashMap<String, Object> item = mListData.get(pos);

					String name = (String) item.get("name");
					String path = (String) item.get("path");

					// The "dir" flag set in showPath decides whether a tap ends the dialog with a
					// file path or opens that folder in place of the current list.
					if (!((Boolean)item.get("dir"))) {
						onSelect(path);
					} else {
						showPath(path);
					}
				}
			}
		);
		adapter = new MyListAdapter(this);
		mListView.setAdapter(adapter);
		
		filt_ext1="";
		// A single extension such as "bin" becomes the suffix ".bin"; a list separated by ';' such
		// as "bin;hex" is matched later by comparing each file's extension with every listed one.
		if(filt_ext.length()>0&&filt_ext.indexOf(';')<0)  //In the mode of multifilters don't combine filter1
			filt_ext1="."+filt_ext;
		showPath(initPath);
	}
	
	void onSelect(String path){
		setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}

	void onCancel(){
		setResult(Activity.RESULT_CANCELED, new Intent().putExtra("path", ""));
		finish();
	}
	
    /**
     * Cuts at whichever separator comes last, '/' or '\\', so "/sdcard/a" gives "/sdcard",
     * "/sdcard" gives "", and a name with no separator also gives "".
     */
    public static String GetFilePath(String str){
    	int pos1=str.lastIndexOf("/");
    	int pos2=str.lastIndexOf("\\");
    	if(pos1<0&&pos2<0)
    		return "";
    	int p=pos1>pos2?pos1:pos2;
    	return str.substring(0,p);
    }
    
    /**
     * Takes the text after the last dot, so "a.tar.bin" gives "bin", while "a." or a name without
     * a dot gives "".
     */
    public static String GetFileExt(String str){
    	if(str!=null &&str.length()>0){
    		int i=str.lastIndexOf('.');
    		if(i>-1&&i<str.length()-1)
    			return str.substring(i+1);
    	}
		return "";
    }

	/**
	 * At "/" the parent comes back as "", which showPath turns back into "/", so Up stays at the
	 * root.
	 */
	void goParent(String path){
		if(path==null||path.length()==0)
			return;
		String path2=GetFilePath(path);
		showPath(path2);
	}
	
	String curPath="";
	String filt_ext1="";
	/**
	 * An empty path is shown as the root, and curPath is set before listing so that Up and OK act
	 * on the folder shown.
	 */
	void showPath(String path){
		if(path.length()==0)
			path="/";
		curPath=path;
		path1.setText(curPath);

		mListData.clear();
		if(path.length()>0){
			// listFiles() returns null for unreadable directories
			File[] files = new File(path).listFiles();
			List<File> afiles = files!=null ? Arrays.asList(files) : new ArrayList<File>();
			// Folders sort before files, and each group is ordered by name without regard to case.
			Collections.sort(afiles, new Comparator<File>() {
				public int compare(File file1, File file2) {
					if (file1.isDirectory()&& !file2.isDirectory())
						return -1;
					if (!file1.isDirectory()&& file2.isDirectory())
						return 1;
					return file1.getName().compareToIgnoreCase(file2.getName());
				}
			});

			for(int i=0;i<afiles.size();i++){
				HashMap<String, Object> item = new HashMap<String, Object>();

				File file1 = afiles.get(i);
		
				// Hidden entries are dropped, and folders are never filtered by extension, so the
				// user can always browse into them.
				if(!file1.isHidden()){
					boolean istrue=true;
					if(!file1.isDirectory()){
						if(filt_ext1.length()>0){
							// Single-filter mode: with the filter "bin", a file is kept if its
							// name ends in ".bin" or is exactly "bin".
							if(!file1.getName().equals(filt_ext) && !file1.getName().endsWith(filt_ext1))
								istrue=false;
						}else if(filt_ext.length()>0){
							String ext=GetFileExt(file1.getName());
							// Multi-filter mode: "bin;hex" is wrapped as ";bin;hex;", and ";hex;"
							// is searched for in it, so only whole entries match; "a.hex" is kept,
							// "a.he" is not, and the match is case-sensitive.
							if(ext.length()>0&&(";"+filt_ext+";").indexOf(";"+ext+";")>=0)
								istrue=true;
							else
								istrue=false;					
						}
					}
					if(istrue){
						item.put("name", file1.getName());
						item.put("path", file1.getAbsolutePath());
						item.put("dir", file1.isDirectory());
						mListData.add(item);
					}
	
				}
			}
		}
			  					
		adapter.notifyDataSetChanged();		
	}
	
	/**
	 * The caller gets the result in onActivityResult under reqcode, and exts may be one extension
	 * or a list separated by ';'.
	 */
	public static void Execute(Activity caller, int reqcode, String path, boolean isdir, String exts){
		Intent intent1 = new Intent(caller, OpenDialogActivity.class);
		intent1.putExtra("path", path);
		intent1.putExtra("isdir", isdir);
		intent1.putExtra("filt", exts);
		caller.startActivityForResult(intent1, reqcode);
	}	
	
	/*** ListView ***/
	MyListAdapter adapter;
	ListView mListView;
	TextView path1=null;
	View btnUp=null;
	View btnOk=null;
	View btnCancel=null;
	
	/**
	 * Rows shared by showPath, the click handler and the adapter, each keyed "name", "path" and
	 * "dir".
	 */
	List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	public class MyListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int pos) {
			return mListData.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup arg2) {
			// Each call inflates a new row and fills its name and icon from the entry at pos.
			convertView = mInflater.inflate(R.layout.item_opendialog2, null);

			ViewHolder holder = new ViewHolder();

			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.file1 = (TextView) convertView.findViewById(R.id.textView1);

			HashMap<String, Object> item = mListData.get(pos);
			String file_s=(String) item.get("name");
			holder.file1.setText(file_s);
			
			// Folders get a folder icon and files get a file icon, chosen by the stored "dir"
			// flag.
			if (((Boolean)item.get("dir"))) {
				holder.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.folder2_72b));
			} else {
				holder.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.new1c));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView file1;
			public ImageView imageView1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so no menu entries are added.
		return true;
	}

}
