/*
 * A horizontal image strip that lines its first item up with the left padding and draws the
 * selected item larger, with a coloured frame. setImageList builds the adapter from the image list
 * and the item size. The adapter decodes each file once, scales large images down and keeps them
 * in a cache keyed by position, which it trims when the visible window moves far. onSizeChanged
 * records the width and raises flag; the static transformation then uses that width and the first
 * child's size to shift every child. onTouchEvent applies the same shift to touches, and
 * onSingleTapUp selects the tapped item and passes its position to the listener.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XGallery extends Gallery {
	private static final String TAG = "AlignLeftGallery";
	private int mWidth;
	private Camera mCamera;
	private int offsetX;
	private boolean flag;
	private int firstChildWidth;
	private int firstChildPaddingLeft;
	private int mPaddingLeft;
	private GalleryAdapter adpt=null;
	private Context mContext=null;
	private int borderWidth=4;
	private int borderColor=0;

	/**
	 * Replaces the adapter with a new one over imglist, with items w by h pixels. The border is
	 * one hundredth of the width but at least 4, so w=600 gives 6 and w=300 gives 4. The value of
	 * bdc is only ever compared with zero, to decide whether the selected item gets padding.
	 */
	public void setImageList(List<TGalleyImage> imglist,int w,int h,int bdc){
		adpt = new GalleryAdapter(mContext, imglist,w,h);
		borderWidth=w/100;
		borderColor=bdc;
		if(borderWidth< 4){
			borderWidth=4;
		}
		this.setAdapter(adpt);
	}
	
	/**
	 * Recycles every cached bitmap and drops the adapter; after this, setSelectItem, Refresh and
	 * tap selection do nothing until setImageList runs again.
	 */
	public void release(){
		if(adpt!=null){
			adpt.release();
			adpt=null;
		}
	}
	
	public XGallery(Context context) {
		super(context);
		mContext=context;
		mCamera = new Camera();
		this.setSpacing(0);
		// Without static transformations the framework never calls getChildStaticTransformation,
		// and the left-alignment shift would be lost.
		this.setStaticTransformationsEnabled(true);
	}

	public XGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		mCamera = new Camera();
		this.setSpacing(0);
		setAttributesValue(context, attrs);
		this.setStaticTransformationsEnabled(true);		
	}

	public XGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		mCamera = new Camera();
		this.setSpacing(0);
		setAttributesValue(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * Reads android:paddingLeft from the XML attributes into mPaddingLeft, defaulting to 0; the
	 * one-argument constructor skips this, so mPaddingLeft stays 0 there.
	 */
	private void setAttributesValue(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.paddingLeft });
		mPaddingLeft = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	// Shifts all children horizontally so the first item sits at the left padding instead of the center
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		transformation.clear();
		transformation.setTransformationType(Transformation.TYPE_MATRIX);
		// The camera is saved and restored around the translation, so each child starts from the
		// same untransformed state instead of piling up shifts.
		mCamera.save();
		final Matrix matrix = transformation.getMatrix();
		// flag is raised by onSizeChanged, so the first child's size is re-read once after a size
		// change. These two fields belong to this instance.
		if (flag) {
			// getChildAt(0) is used without a check, so this relies on a child being present
			// whenever flag is raised.
			firstChildWidth = getChildAt(0).getWidth();
			firstChildPaddingLeft = getChildAt(0).getPaddingLeft();
			flag = false;
		}
		// Gallery centres the selected child, so its middle is at mWidth/2; this moves it so its
		// left edge lands at mPaddingLeft plus its own padding. Example: width 200, padding 10,
		// first child 100 wide with no padding gives 50+0+10-100 = -40, so every child moves 40
		// pixels left and the left edge goes from 50 to 10.
		offsetX = (firstChildWidth / 2) + firstChildPaddingLeft + mPaddingLeft - mWidth / 2;
		mCamera.translate(offsetX, 0.0f, 0.0f);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Returning true makes the framework apply the matrix to this child.
		return true;
	}

	private IOnItemClickListener mListener = null;

	public void setOnItemClickListener(IOnItemClickListener listener) {
		this.mListener = listener;
	}

	// Reads Gallery's private touched position via reflection
	public boolean onSingleTapUp(MotionEvent e) {
		int x;
		try {
			Class<?> clazz = XGallery.class;
			Class<?> superClass = clazz.getSuperclass();
			// The field is read from Gallery itself. The listener only hears about a non-negative
			// position, but a negative one still reaches the adapter, where no position matches
			// it, so the highlight is cleared.
			Field listener = superClass.getDeclaredField("mDownTouchPosition");
			listener.setAccessible(true);
			x = listener.getInt(this);
			if (adpt != null) {
				adpt.setSelectItem(x);
			}
			if (this.mListener != null && x >= 0) {
				this.mListener.onItemClick(x);
			}
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		// The tap is reported as not handled in every case; a reflection failure only prints its
		// stack trace.
		return false;
	}

	public interface IOnItemClickListener {
		void onItemClick(int i);	
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The event is changed in place by -offsetX, so Gallery's hit tests, which use the
		// unshifted child positions, match what is drawn. With offsetX=-40, a tap at x=10 is seen
		// as x=50.
		event.offsetLocation(-offsetX, 0);
		return super.onTouchEvent(event);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only one size change is recorded until a child transformation clears flag. The width is
		// stored and also written into the layout params.
		if (!flag) {
			mWidth = w;
			getLayoutParams().width = mWidth;
			flag = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void Refresh(){
		if(adpt!=null){
			// The list may have changed, so all cached bitmaps are recycled before the views are rebuilt.
			adpt.release();
			// notifyDataSetChanged makes getView run again, which decodes the files afresh through
			// getBitmap.
			adpt.notifyDataSetChanged();
		}
	}

	public void setSelectItem(int pos){
		if(adpt!=null){
			adpt.setSelectItem(pos);
		}
	}

	public class GalleryAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<TGalleyImage> imglist;
		private int imgWidth,imgHeight;
		LayoutInflater mInflater;
		
		/**
		 * -1 means nothing is selected; getView enlarges the item whose position equals this
		 * value.
		 */
		int selectItem=-1;
		/**
		 * Decoded bitmaps keyed by list position. release and releaseBitmap recycle and remove
		 * entries, so a view gets its bitmap again through getBitmap on the next getView.
		 */
		ConcurrentHashMap<Integer,Bitmap> imageCache=new ConcurrentHashMap<Integer,Bitmap>();

		public GalleryAdapter(Context context,List<TGalleyImage> ifList,int w,int h) {
			mContext = context;
			imglist = ifList;			
			imgWidth=w;
			imgHeight=h;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return imglist.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}			
		
		public void setSelectItem(int pos){
			// Redraws only when the selection really changes.
			if(selectItem!=pos){
				selectItem=pos;
				notifyDataSetChanged();
			}
		}

		/**
		 * First visible position seen by the previous getView call; it is -1 before the first
		 * call.
		 */
		private int m_lastFirstPosition = -1;		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = null;			
			
			int nFirst=getFirstVisiblePosition();
			// cntpos is how far the window may jump: the visible span minus 3, but at least 3.
			// Example: with positions 10 to 20 visible, 20-10-3 = 7, so a later first position
			// above 17 or below 3 triggers releaseBitmap.
			int cntpos=getLastVisiblePosition()-nFirst-3;
			if(cntpos<3){
				cntpos=3;
			}
			// Release cached bitmaps when the visible window jumped far away
			if(m_lastFirstPosition!=-1&&
					(nFirst>m_lastFirstPosition+cntpos||nFirst<m_lastFirstPosition-cntpos)){
				m_lastFirstPosition=nFirst;
				releaseBitmap();
			}
			
			m_lastFirstPosition=nFirst;
			
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so both branches below set Gallery.LayoutParams on
				// the view.
				v = mInflater.inflate(R.layout.item_xgalley,null);
				holder.imageView1 = (ImageView) v
						.findViewById(R.id.imageView1);
				holder.textView1 = (TextView) v.findViewById(R.id.textView1);
				holder.textView1.setVisibility(View.INVISIBLE);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			}
					
			TGalleyImage img=this.imglist.get(position);
			// The caption is shown only for a non-empty hint; a freshly inflated view starts with
			// it hidden.
			if(img.hint!=null&&img.hint.length()>0){
				holder.textView1.setText(img.hint);
				holder.textView1.setVisibility(View.VISIBLE);				
			}
			ImageView i = holder.imageView1;
			// getBitmap returns null when decoding fails, which leaves the image view empty.
			i.setImageBitmap(getBitmap(this.imglist.get(position).sfile,position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if(selectItem==position){
				v.setBackgroundColor(Color.RED);
				if(borderColor!=0){
					v.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
				}
				// The selected item is 20 percent larger, so 100 by 80 becomes 120 by 96. With a
				// non-zero border colour, padding takes borderWidth from each side and the image
				// shrinks by 2*borderWidth; otherwise it shrinks by borderWidth. With border 4 and
				// a colour, that gives 112 by 88.
				int imgw=(int)(this.imgWidth*1.2f);
				int imgh=(int)(this.imgHeight*1.2f);
				int inset=(borderColor!=0)?borderWidth*2:borderWidth;

				// The casts require imageView1 and textView1 to sit directly inside a FrameLayout
				// in the item layout.
				FrameLayout.LayoutParams par=(FrameLayout.LayoutParams) i.getLayoutParams();
				par.width=imgw-inset;
				par.height=imgh-inset;
				i.setLayoutParams(par);
			
				if(holder.textView1.getVisibility()==View.VISIBLE){
					par=(FrameLayout.LayoutParams) holder.textView1.getLayoutParams();
					par.width=imgw-inset;
					par.bottomMargin=19;
					holder.textView1.setLayoutParams(par);	
				}			
				
				v.setLayoutParams(new Gallery.LayoutParams(imgw,imgh));				
				
			}else{
				FrameLayout.LayoutParams par=(FrameLayout.LayoutParams) i.getLayoutParams();
				par.width=imgWidth;
				par.height=imgHeight;
				i.setLayoutParams(par);		
				
				if(holder.textView1.getVisibility()==View.VISIBLE){
					par=(FrameLayout.LayoutParams) holder.textView1.getLayoutParams();
					par.width=imgWidth;
					par.bottomMargin=16;
					holder.textView1.setLayoutParams(par);	
				}				
				
				v.setLayoutParams(new Gallery.LayoutParams(imgWidth,imgHeight));
				// Padding is cleared because a recycled view may have been the selected one.
				v.setPadding(0, 0, 0, 0);
			}
				
			return v;
		}
		
		/**
		 * Decodes at full size on a cache miss, then scales to exactly imgWidth by imgHeight when
		 * either side is more than 40 pixels over the target. For a 100x80 target, a 150x80 file
		 * is scaled, but a 130x110 file is kept as decoded. A failed decode caches nothing, so it
		 * is retried on the next call.
		 */
		private Bitmap getBitmap(String fullpath,int idx){
			Bitmap image=imageCache.get(idx);
			if(image==null){
				image=BitmapFactory.decodeFile(fullpath);
				if(image==null){
					return null;
				}
				if(image.getWidth()>this.imgWidth+40||image.getHeight()>this.imgHeight+40){
					Bitmap nmap=Bitmap.createScaledBitmap(image,this.imgWidth,this.imgHeight, true);
					// Only the scaled copy is cached; the full-size original is recycled at once.
					image.recycle();
					image=nmap;
				}
				imageCache.put(idx, image);		
			}
			return image;				
		}
		
		public void release(){
			Iterator iter = imageCache.entrySet().iterator();  
			while (iter.hasNext()) {  
				Map.Entry entry = (Map.Entry) iter.next();  
				Integer key = (Integer)entry.getKey();  
				Bitmap val = (Bitmap)entry.getValue();  
				if(val!=null){
					val.recycle();
				}
			}  
			imageCache.clear();
		}
		
		/**
		 * Keeps the bitmaps for the visible range, widened by its own length on each side, and
		 * recycles the rest. Example: visible 10 to 14 gives c=4 and a kept window of 6 to 18, so
		 * cached positions 0 to 5 and 19 upward are freed. It returns early when nothing is
		 * visible or the window is the same as last time.
		 */
		private void releaseBitmap(){
			int nFirst=getFirstVisiblePosition();
			int nLast=getLastVisiblePosition();
			if(nLast==-1){
				return;
			}
			if(nLast<nFirst){
				return;
			}
			int c=nLast-nFirst;			
			int startI=nFirst-c;	
			int endI=nLast+c;
			if(startI<0){
				startI=0;
			}
			// The cap is the list size, one past the last index.
			if(endI>imglist.size()){
				endI=imglist.size();
			}
			
			if(startI==lastFirstIndex&&endI==lastEndIndex){
				return;
			}
			lastFirstIndex=startI;
			lastEndIndex=endI;
			
			int releasecnt=0;
			for(int i=0;i<startI;i++){
				Bitmap image=imageCache.get(i);
				if(image!=null){					
					imageCache.remove(i);
					image.recycle();
					releasecnt++;
				}
			}
			for(int i=endI+1;i<imglist.size();i++){
				Bitmap image=imageCache.get(i);
				if(image!=null){
					imageCache.remove(i);
					image.recycle();
					releasecnt++;					
				}				
			}	
			// A collection is requested only when more than 5 bitmaps were recycled.
			if(releasecnt>5){
				System.gc();
			}
		}
		
		/**
		 * Window kept by the previous releaseBitmap call; an identical window makes it return
		 * early.
		 */
		private int lastFirstIndex=-1;
		private int lastEndIndex=-1;

		public class ViewHolder {
			public ImageView imageView1;
			public TextView textView1;
		}
	}
}
