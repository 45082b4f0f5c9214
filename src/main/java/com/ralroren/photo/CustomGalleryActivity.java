/*
 * Shows images in a grid and returns the paths the user picks to the calling activity. onCreate
 * copies the intent extras into fields and sets up the shared ImageLoader. init then sizes the
 * grid cells from the screen width, column count and height ratio, and wires up the adapter and
 * click handlers. The images come from a source chosen by iscustom: the files in a folder, a list
 * supplied by the caller with optional rem prefixes, or MediaStore rows directly under a path. In
 * single mode one tap finishes the activity; in multi mode taps toggle selection and a confirm
 * button returns all the selected paths.
 */
package com.ralroren.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends Activity {

	GridView gridGallery;
	Handler handler;
	GalleryAdapter adapter;
	
	private ImageLoader imageLoader;

	ImageView imgNoMedia;
	Button btnGalleryOk;
	/**
	 * 1 lists the image files in imagepath, 2 shows the imglist extra, and any other value queries
	 * MediaStore for images directly inside imagepath.
	 */
	private int iscustom = 0;
	private int m_columnCount = 4;
	/**
	 * This is the cell height as a multiple of the cell width; an absent or zero extra becomes 1,
	 * which gives square cells.
	 */
	private float scaleHeight = 1f;
	
	String imagepath = null;
	ArrayList <String> imglist = null;
	boolean m_ismult = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		// Every extra read here configures the grid, so all of them are in place before init runs.
		Intent itt = this.getIntent(); 
		 m_ismult = itt.getExtras().getBoolean("ismult");
		 imagepath = itt.getExtras().getString("path");
		 iscustom = itt.getIntExtra("iscustom",0);
		 if(iscustom==2){
			 imglist = itt.getStringArrayListExtra("imglist");
		 }
		 m_columnCount = itt.getIntExtra("columncount", 4);
		 String title=itt.getStringExtra("title");
		 String btnstr=itt.getStringExtra("btnok");
		 if(title!=null)((TextView)findViewById(R.id.txtTitle)).setText(title);
		 if(btnstr!=null)((Button)findViewById(R.id.btnGalleryOk)).setText(btnstr);
		 scaleHeight = itt.getExtras().getFloat("scaleHeight");
		 if(scaleHeight==0){
			 scaleHeight = 1f;
		 }
		
		// The loader must exist before init, because init hands it to the adapter and to the
		// scroll listener.
		initImageLoader();
		init();
		
	}
	
	private void initImageLoader() {
	    try {
	    	String cacerdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
	    	File ff = new File(cacerdir);
	    	ff.mkdirs();
	    	StorageUtils.getOwnCacheDirectory(getBaseContext(),cacerdir);

	        new DisplayImageOptions.Builder().
	        cacheInMemory(false).
	        cacheOnDisc(false).
	        imageScaleType(ImageScaleType.EXACTLY).
	        bitmapConfig(Bitmap.Config.RGB_565).
	        build();
	        
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
	                .threadPriority(Thread.NORM_PRIORITY )
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	                .discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(getBaseContext()),new Md5FileNameGenerator(), 15L*24L*60L*60L))
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .build();
	        imageLoader = ImageLoader.getInstance();
	        imageLoader.init(config);
		} catch (Exception e) {
		}

	}

	private void init() {

		// The handler is created on the UI thread, so runnables posted to it later also run there.
		handler = new Handler();
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setFastScrollEnabled(true);

		int mwidth = getWindowManager().getDefaultDisplay().getWidth();
		int old = gridGallery.getNumColumns();
		if(m_columnCount!=old){
			gridGallery.setNumColumns(m_columnCount);
		}
		// Fewer columns get a wider margin per cell
		int addailpsx = 4;
		// With a 720-pixel screen and 4 columns the margin stays 4 and cells are 720/4-4 = 176
		// wide; 3 columns give a margin of 8 and width 232, and 2 columns give 12 and 348.
		if (m_columnCount<4){
			addailpsx = addailpsx + (4-m_columnCount)*addailpsx;
		}
		mwidth = mwidth/m_columnCount-addailpsx; 
		// For example, a scaleHeight of 1.5 turns width 176 into height 264.
		int mheight = (int)(mwidth * scaleHeight);
		adapter = new GalleryAdapter(getApplicationContext(),imageLoader,mwidth,mheight);

		// Pauses image loading while the grid scrolls or flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		gridGallery.setOnScrollListener(listener);
		// Multi mode shows the bottom bar with the confirm controls and sends taps to selection;
		// single mode hides the bar and finishes on the first tap.
		if(m_ismult){
			findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
	        gridGallery.setOnItemClickListener(mItemMulClickListener);
	        adapter.setMultiplePick(true);
	        
		}else{
			findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
	        gridGallery.setOnItemClickListener(mItemSingleClickListener);
	        adapter.setMultiplePick(false);
	        
		}

		
		gridGallery.setAdapter(adapter);

		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setOnClickListener(mOkClickListener);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				doCancle();
				
			}
		});
        // This button and btnGalleryOk both confirm the current selection.
        findViewById(R.id.btnSelectok).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				doSelectOk();
				
			}
		});
		// The background thread only posts to handler, so getGalleryPhotos and the adapter update
		// run on the UI thread after onCreate returns.
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.addAll(getGalleryPhotos(imagepath));
						checkImageStatus();
					}
				});
				Looper.loop();
			};
		}.start();

	}
	View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			doSelectOk();
		}
	};
	void doCancle(){
		
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * An empty selection shows a toast and cancels rather than returning an empty array; otherwise
	 * the paths go back under "list" as a String[] in the order getSelected gives.
	 */
	void doSelectOk(){
		ArrayList<CustomGallery> selected = adapter.getSelected();
		if(selected.size()==0){
			Toast.makeText(this, getResources().getString(R.string.ninmeiyouxuanze), 0).show();
			doCancle();
			return;
		}
		
		String[] allPath = new String[selected.size()];
		for (int i = 0; i < allPath.length; i++) {
			allPath[i] = selected.get(i).sdcardPath;
		}

		Intent data = new Intent().putExtra("list",
				allPath);
		setResult(RESULT_OK, data);
		finish();
		
	}

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			System.out.println("on click !!");
			 // Each tap passes the cell view and position to the adapter; nothing is returned
			 // until a confirm button is pressed.
			 adapter.changeSelection(v, position);

		}
	};
	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// Single mode returns "list" as one String rather than an array, so the caller must
			// read the extra according to the mode it asked for.
			CustomGallery item = adapter.getItem(position);
			Intent data = new Intent().putExtra("list",
					item.sdcardPath);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	/**
	 * Runs after the adapter is filled, so the no-media image shows only when nothing was loaded.
	 */
	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}
	
    
    public static String getValue (String str, String key) {
        return getValue(str, key, ';');
    }
    
    /**
     * Returns the value after key=, or "" when key= does not occur. A quoted value may contain the
     * separator: in rem="a;b";x=1 the quotes sit at 4 and 8, so a;b is returned. Without quotes,
     * a=1;b=2 with key b runs to the end of the string and yields 2.
     */
    public static String getValue (String str, String key, char div) {
        
        String kv     = key+"=";
        int    start_pos = str.indexOf(kv);
        boolean quote    = false;
        
        if (start_pos < 0)
            return "";
        
        int search_pos = start_pos + kv.length();
        int quote_pos  = search_pos;
        
        if (search_pos < str.length() && str.charAt(search_pos) == '\"') { // 处理双引号
            quote_pos = str.indexOf('\"', search_pos+1);
            
            // An unmatched opening quote gives -1 here, so the value is read unquoted and keeps
            // its leading quote up to the separator.
            if (quote_pos > start_pos) {
                quote      = true;
                search_pos = quote_pos+1;
            }
        }
        
        int end_pos = str.indexOf(div, search_pos);
        
        if (end_pos < 0) 
            end_pos  = str.length();
        
        if (quote)
            return str.substring(start_pos+kv.length()+1, quote_pos);
        else
            return str.substring(start_pos+kv.length(), end_pos);
    }
	/**
	 * Modes 1 and 2 return their entries in list order, while the MediaStore path reverses its
	 * list at the end.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos(String path2) {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		if(iscustom==1){
			File path = new File(path2);
			if(path.exists()&&path.isDirectory()){
				File[] files = path.listFiles();
				if(files!=null){
					for(int i=0;i<files.length;i++){
						String name = files[i].getName();
						// The suffix check is case-sensitive, so a name such as A.JPG is left out.
						if(name.endsWith(".jpg")||name.endsWith(".png")||name.endsWith(".bmp")){
							CustomGallery g = new CustomGallery();
							g.sdcardPath = files[i].getPath();
							galleryList.add(g);
						}
					}
				}
				
			}
			return galleryList;
		}else if(iscustom==2){
			if(imglist!=null){
				for(int i=0;i<imglist.size();i++){
					CustomGallery g = new CustomGallery();
					String szpath = imglist.get(i);
					// Entries may start with "[rem=...]" before the path
					if(szpath.charAt(0)=='['){
						// For "[rem=cat]/sdcard/a.jpg" the ']' is at 8, so getValue reads cat from
						// "rem=cat" and the path becomes "/sdcard/a.jpg"; without a ']' the whole
						// string stays the path and rem stays null.
						int ir = szpath.indexOf(']');
						if(ir>=0){
							g.rem = getValue(szpath.substring(1,ir), "rem");
							szpath = szpath.substring(ir+1);
						}
					}
					
					g.sdcardPath = szpath;
					galleryList.add(g);
				}
			}
			return galleryList;
		}
		try {
			// Rows come in ascending _ID order, and the reverse at the end puts the highest IDs
			// first.
			final String orderBy = MediaStore.Images.Media._ID;

			String[] projection = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			Cursor cursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, orderBy);
			if(cursor!=null){
				if (cursor.getCount() > 0) {
					// For example, with path2 "/sdcard/DCIM" (length 12), "/sdcard/DCIM/a.jpg" has
					// no '/' from index 13 on and is kept, while "/sdcard/DCIM/x/a.jpg" has one at
					// 14 and is dropped.
					int EndPos = path2 == null ? 0 : path2.length();
					while (cursor.moveToNext()) {
						String sname = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// Only images directly inside path2, none from its subfolders
						boolean isfiles = (path2==null) || (sname.startsWith(path2)&&sname.indexOf('/',EndPos+1)<0);
						if(isfiles){
							CustomGallery item = new CustomGallery();
							item.sdcardPath = sname;
							galleryList.add(item);
						}	
					}
				}	
			}


			if (cursor != null) {
				if(Build.VERSION.SDK_INT<14)cursor.close();
			}
		} catch (Exception e) {
			// A failure during the query is only logged, and whatever was collected is still
			// reversed and returned.
			e.printStackTrace();
		}
		Collections.reverse(galleryList);

		return galleryList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the adapter to clear its cache as the activity goes away, then requests garbage
		// collection.
		adapter.clearCache();
		System.gc();
	};
}
