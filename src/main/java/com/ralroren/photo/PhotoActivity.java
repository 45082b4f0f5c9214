/*
 * Shows a list of image albums and hands the chosen picture paths back to the caller. On creation
 * it reads the caller's extras, then a background task merges caller-supplied custom folders with
 * MediaStore image buckets into listImageInfo, which the list adapter shows once loading ends.
 * Tapping an album opens CustomGalleryActivity in single or multiple mode, the camera button
 * launches image capture and the open button shows a file dialog. onActivityResult turns each
 * reply into a string-array "list" extra and finishes. The custom icons decoded in the background
 * are shared with onCancelled and onDestroy, which recycle them.
 */
package com.ralroren.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralroren.share.OpenDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoActivity extends Activity {

	ImageView imgSinglePick;
	Button btnGalleryPick, btnGalleryPickMul;
	String action;
	ImageLoader imageLoader;
	Handler handler;

	/**
	 * getPhotoAlbum reads these columns by position: index 1 is the file path, 2 the row id, 3 the
	 * bucket id and 4 the bucket name. Reordering this array would break that method.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	private LinearLayout loadingLay;
	private ContentResolver contentResolver;
	private ListView listView;
	private PhotoAlbumAdapter listAdapter;

	/**
	 * Stays true unless the caller passes "ismult" as false. It picks the gallery request code
	 * (200 or 100) and decides how an open-dialog reply is read.
	 */
	boolean isMult = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_folder);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("ismult", true) == false) {
				isMult = false;
			}
			// A missing cameraPath becomes an empty string, which init treats the same as having
			// no path when it decides whether to show the camera button.
			String _cameraPath = intent.getStringExtra("cameraPath");
			if (_cameraPath != null) {
				cameraPath = _cameraPath;
			} else {
				cameraPath = "";
			}
			String _cameraUri = intent.getStringExtra("cameraUri");
			if (_cameraUri != null) {
				cameraUri = Uri.parse(_cameraUri);
			}

			String[] _customFolderList = intent.getStringArrayExtra("customFolderList");
			// The array is read as name and icon-path pairs, so an odd-length array is ignored
			// entirely and only MediaStore albums are listed.
			if ((_customFolderList != null) && (_customFolderList.length % 2 == 0)) {
				customFolderList = _customFolderList;
			}
		}
		initImageLoader();
		init();
	}

	private void initImageLoader() {
		// Images are stretched to the exact view size and decoded as RGB_565, two bytes per pixel,
		// with disk caching on and a weak-reference memory cache.
		DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(imgOptions).memoryCache(new WeakMemoryCache()).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}




	/**
	 * Cuts at the last slash or backslash, whichever comes later. For example,
	 * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", a bare "a.jpg" gives "", and a null argument
	 * throws at trim.
	 */
	public static String GetFilePath (String txt)
 	{
  		txt = txt.trim();

 	    int m1 = txt. lastIndexOf("/");
  	   	int m3 = txt. lastIndexOf("\\");
 	    if (m1<0 && m3 <0) return "";
  	   	int m = m3 >m1 ? m3 :m1;
  	   	return txt. substring(0, m );
 	}


	private void init() {

		handler = new Handler();
		listView = (ListView) findViewById(R.id.listView);
		listView.setVisibility(View.INVISIBLE);
		loadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		View btnCamera = findViewById(R.id.btnCamera);

		// The button appears only when the caller supplied somewhere for the capture to be
		// written, either a Uri or a non-empty file path.
		if (cameraUri == null && (cameraPath == null || cameraPath.length() == 0)) {
			btnCamera.setVisibility(View.INVISIBLE);
		}else{
			btnCamera.setVisibility(View.VISIBLE);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A Uri takes precedence over the file path as the capture target. Request
					// 7001 is answered in onActivityResult with cameraPath.
					if (cameraUri != null) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					}
					startActivityForResult(intent, 7001);
				}
			});
		}

		contentResolver = getContentResolver();

		listImageInfo.clear();
		imageTask = new ImageAsyncTask();
		imageTask.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 				// The gallery receives the album's directory, not a file. A negative bitmap
	 				// marks a custom folder, so iscustom is 1 for those and 0 for MediaStore
	 				// albums.
	 				String path=GetFilePath(listImageInfo.get(position).path);
	 				if (isMult){
	 					doPick2(path,listImageInfo.get(position).bitmap>= 0 ? 0:1);
	 				}else{
	 					doPick1(path,listImageInfo.get(position).bitmap>= 0 ? 0:1);
	 				}
			}
		});

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancle();
			}
		});
		findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOpen();
			}
		});
	}

	private List<AlbumInfo> listImageInfo = new ArrayList<AlbumInfo>();
	private ImageAsyncTask imageTask;

	/**
	 * Builds the album list off the main thread and shows it on completion. A cancel from
	 * onDestroy leads to onCancelled instead of onPostExecute.
	 */
	private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			listImageInfo = getPhotoAlbum();
			checkAlbum(listImageInfo);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			loadingLay.setVisibility(View.GONE);
			listAdapter = new PhotoAlbumAdapter(listImageInfo, PhotoActivity.this);
			if (customIconList != null && customIconList.size() > 0) {
				for (int i = 0; i < customIconList.size(); i++) {
					// Icons are keyed by the same negative numbers getPhotoAlbum gave their
					// albums: the icon at index 0 gets -1, index 1 gets -2, and so on.
					listAdapter.AddCustomIcon(-i - 1, customIconList.get(i));
				}
			}
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(listAdapter);
		}

		@Override
		protected void onCancelled() {
			for (Bitmap b : customIconList) {
				if (b != null) {
					b.recycle();
				}
			}
			// Emptying the list after recycling leaves no recycled bitmap reachable through it.
			customIconList.clear();
		}



	/**
	 * A file that cannot be decoded, or an out-of-memory error, yields null. getPhotoAlbum still
	 * stores that null, so icon positions keep matching their albums.
	 */
	public 	Bitmap LoadBmp(String param) {
			Bitmap bitmap=null;
		try{
			     bitmap = BitmapFactory.decodeFile(param);
		    }
			catch (OutOfMemoryError err)
			{
				System.out.println("Out of Memory !!!!!!!!");
			    System.gc();
			}

			return bitmap;
	 }




		/**
		 * The loop walks backwards so a removal does not shift entries still to be checked. Only
		 * MediaStore albums (bitmap >= 0) whose sample path contains "/mcdata/" are dropped;
		 * custom folders are always kept.
		 */
		private void checkAlbum(List<AlbumInfo> Pls) {
			if (Pls == null) {
				return;
			}
			for (int i = Pls.size() - 1; i >= 0; i--) {
				if (Pls.get(i).path.indexOf("/mcdata/") >= 0&& Pls.get(i).bitmap >= 0) {
					Pls.remove(i);
				}
			}
		}

		/**
		 * Custom folders come first, in the caller's order. They are followed by one entry per
		 * MediaStore bucket, ordered by each bucket's newest image.
		 */
		private List<AlbumInfo> getPhotoAlbum() {
			List<AlbumInfo> ls = new ArrayList<AlbumInfo>();
			if ((customFolderList != null) && (customFolderList.length % 2 == 0)) {
				int index = -1;
				for (int i = 0; i < customFolderList.length; i += 2) {
					AlbumInfo p = new AlbumInfo();
					p.name = customFolderList[i];
					Bitmap bitmap = LoadBmp( customFolderList[i + 1]);
					customIconList.add(bitmap);
					// Instead of a media id, custom entries get -1, -2, and so on in turn, which
					// is how the rest of the class tells them apart.
					p.bitmap = index;
					index -= 1;
					p.count = 20;
					// The second element of each pair serves as the icon file, and its directory
					// is the folder the gallery opens.
					p.path = customFolderList[i + 1];
					ls.add(p);
				}
			}

			// Rows are sorted newest first, so the first row seen for a bucket supplies that
			// album's cover id and sample path.
			Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, "date_modified DESC");
			Map<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				String id = cursor.getString(2);
				String albumId = cursor.getString(3);
				String albumName = cursor.getString(4);
				// Later rows of a known bucket only raise its count; three images in one bucket
				// give count 3 with the newest image's id.
				if (!map.containsKey(albumId)) {
					AlbumInfo info = new AlbumInfo();
					info.name = albumName;
					info.bitmap = Integer.parseInt(id);
					info.count = 1;
					info.path = path;
					map.put(albumId, info);
					ls.add(info);

				} else {
					map.get(albumId).count += 1;
				}
			}
			cursor.close();

			return ls;
		}
	}

	private String cameraPath = "";
	private Uri cameraUri = null;

	private String[] customFolderList = null;
	private List<Bitmap> customIconList = new ArrayList<Bitmap>();

	void doCancle() {
		setResult(RESULT_CANCELED);
		finish();
	}

	void doPick1(String path, int isCustom) {

		Intent ii = new Intent(this, CustomGalleryActivity.class);
		ii.putExtra("ismult", false);
		ii.putExtra("path", path);
		ii.putExtra("iscustom", isCustom);
		// The single-pick reply under request 100 carries one path string in "list".
		startActivityForResult(ii, 100);
	}

	void doPick2(String path, int isCustom) {
		Intent ii = new Intent(this, CustomGalleryActivity.class);
		ii.putExtra("ismult", true);
		ii.putExtra("path", path);
		ii.putExtra("iscustom", isCustom);
		// The multi-pick reply under request 200 carries a string array in "list".
		startActivityForResult(ii, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child leaves this activity open, so another album can be chosen.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// Each accepted reply is repackaged as a String[] under "list", so the caller reads one
		// shape whatever the source.
		Intent intent = new Intent();
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String _path = data.getStringExtra("list");
			intent.putExtra("list", new String[] { _path });
		}else 		if (requestCode == 200 && resultCode == RESULT_OK) {
			String[] _path = data.getStringArrayExtra("list");
			intent.putExtra("list", _path);
		}

		else if (requestCode == 7001 && resultCode == RESULT_OK) {
			// The result is the path this activity was given, not data from the reply.
			intent.putExtra("list", new String[] { cameraPath });
		}

		// Request 105 comes from doOpen. In multi mode the reply holds an ArrayList "pathlist";
		// otherwise it holds a single "path".
		if (requestCode == 105 && resultCode == RESULT_OK) {
			if (isMult) {
				ArrayList<String> pathList = data.getStringArrayListExtra("pathlist");
				// An empty selection returns without setting a result, so this activity stays
				// open.
				if (pathList == null || pathList.size() == 0) {
					return;
				}
				String[] p = new String[pathList.size()];
				for (int i = 0; i < pathList.size(); i++) {
					p[i] = pathList.get(i);
				}
				intent.putExtra("list", p);
			} else {
				String path = data.getStringExtra("path");
				intent.putExtra("list", new String[] { path });
			}
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt a running doInBackground, but its completion then goes
		// to onCancelled.
		imageTask.cancel(false);
		// Entries left null by failed decodes are skipped. While the task is still running,
		// its onCancelled releases the icons instead.
		if (imageTask.getStatus() == AsyncTask.Status.FINISHED && customIconList != null && customIconList.size() > 0) {
			for (int i = 0; i < customIconList.size(); i++) {
				if (customIconList.get(i) != null) {
					customIconList.get(i).recycle();
				}
			}
			customIconList.clear();
		}
		// Both image-loader caches are emptied when the picker closes.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	void doOpen() {

		// The reply, limited to jpg, png and bmp files, arrives in onActivityResult under request
		// code 105.
		OpenDialogActivity.Execute(this, 105, "", false, "jpg;png;bmp;", isMult);

	}

}
