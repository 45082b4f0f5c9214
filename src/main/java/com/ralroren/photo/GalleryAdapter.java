/*
 * Feeds a grid of CustomGallery entries. addAll replaces the whole list and getView binds each
 * cell from it, while changeSelection and getSelected flip and read the isSeleted flag in those
 * same objects. Images go to the shared ImageLoader by URI, and clearCache empties that loader's
 * memory and disc caches.
 */
package com.ralroren.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * CustomGalleryActivity's grid: each image in a w by h cell, loaded by the ImageLoader, with a
 * check mark in multiple pick and the entry's rem, when it has one, along its bottom.
 */
public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	private ImageLoader imageLoader;
	private boolean isMultiplePick = false;
	private int itemWidth, itemHeight;

	public GalleryAdapter(Context context, ImageLoader imageLoader, int w, int h) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		itemWidth = w;
		itemHeight = h;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isMultiplePick = isMultiplePick;
	}

	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
		// Keeps grid order, and the result holds the same objects, so later toggles show in it.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				selected.add(data.get(i));
			}
		}
		return selected;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		// Replaces rather than appends: old entries are dropped before the new ones go in, then
		// the grid redraws.
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	/**
	 * Toggles the item at position and shows its new state on v, the grid cell of that item.
	 */
	public void changeSelection(View v, int position) {
		CustomGallery item = data.get(position);
		// Only the given cell's check image changes, with no notifyDataSetChanged, so v must be
		// the view now showing position.
		item.isSeleted = !item.isSeleted;
		((ImageView) v.findViewById(R.id.selectImage)).setImageResource(item.isSeleted ? R.drawable.checkbox_selected : R.drawable.checkbox_up);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_item, parent, false);
			// The size is set only on inflate; a recycled convertView keeps the params it got
			// then.
			convertView.findViewById(R.id.imageView).setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		}
		CustomGallery item = data.get(position);
		ImageView selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
		// Both branches set visibility because a recycled cell may still show another entry's
		// state.
		if (isMultiplePick) {
			selectImage.setVisibility(View.VISIBLE);
			selectImage.setImageResource(item.isSeleted ? R.drawable.checkbox_selected : R.drawable.checkbox_up);
		} else {
			selectImage.setVisibility(View.GONE);
		}
		TextView info = (TextView) convertView.findViewById(R.id.info);
		if (item.rem != null && item.rem.length() > 0) {
			info.setVisibility(View.VISIBLE);
			info.setText(item.rem);
		} else {
			info.setVisibility(View.GONE);
		}
		// imglist entries (iscustom 2) may be URLs; the others are file paths
		String uri = item.sdcardPath.indexOf("://") > 0 ? item.sdcardPath : "file://" + item.sdcardPath;
		imageLoader.displayImage(uri, (ImageView) convertView.findViewById(R.id.imageView));
		return convertView;
	}

	public void clearCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
}
