/*
 * Shows one row per AlbumInfo and picks each cover by the sign of its bitmap value. The list is
 * held by reference, not copied, so changes to it appear after notifyDataSetChanged.
 */
package com.ralroren.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * PhotoActivity's album list: cover, name and image count of each folder. The cover is the
 * MediaStore thumbnail of image id AlbumInfo.bitmap, or, for a negative bitmap, the icon that
 * AddCustomIcon put under that key.
 */
public class PhotoAlbumAdapter extends BaseAdapter {

	private List<AlbumInfo> list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Keys are the negative bitmap values of AlbumInfo; a key never put here yields a null bitmap
	 * for that row.
	 */
	private HashMap<Integer, Bitmap> customIcons = new HashMap<Integer, Bitmap>();

	public PhotoAlbumAdapter(List<AlbumInfo> list, Context context) {
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void AddCustomIcon(int key, Bitmap bitmap) {
		customIcons.put(key, bitmap);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AlbumInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photofolder, parent, false);
		}
		AlbumInfo info = list.get(position);
		ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
		if (info.bitmap < 0) {
			imageView1.setImageBitmap(customIcons.get(info.bitmap));
		} else {
			// The thumbnail is queried through the ContentResolver on every bind; this adapter
			// keeps no cache of it.
			imageView1.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), info.bitmap, MediaStore.Images.Thumbnails.MICRO_KIND, null));
		}
		((TextView) convertView.findViewById(R.id.info)).setText(info.name);
		((TextView) convertView.findViewById(R.id.num)).setText(info.count + mContext.getString(R.string.zhang));
		return convertView;
	}
}
