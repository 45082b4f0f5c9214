/*
 * Keeps bitmaps keyed by image file name in a concurrent map. A bitmap is recycled when it is
 * replaced under the same name, deleted or cleared, so callers must not draw with a bitmap after
 * any of those.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class McvBmpPool {

	 
	// 图片缓存
    ConcurrentHashMap<String, Bitmap> imageCache = new ConcurrentHashMap<String,Bitmap>();
	
	// 增加一个图片
	public void AddBmp(String imgfile,Bitmap bmp){
		// Adding the same bitmap object again under its name leaves it unrecycled; only a
		// different old bitmap is recycled.
		Bitmap bmpOld = imageCache.get(imgfile);
		
		// 尝试回收同名的旧对象
        if (bmpOld != null && bmpOld != bmp)
        	if ( !bmpOld.isRecycled() ) {
        		bmpOld.recycle();
        	}

        imageCache.put(imgfile, bmp);
	}
	
	public Bitmap GetBmp(String imgfile){
        return imageCache.get(imgfile);
	}
	
	public boolean DelBmp(String imgfile){
        Bitmap bmp = imageCache.get(imgfile);
        if ( bmp == null )
            return false;
        bmp.recycle();
        imageCache.remove(imgfile);
        return true;
	}

	
	public void Clear(){
        // 先回收池中的对象
    	for (Map.Entry<String, Bitmap> entry : imageCache.entrySet()) {
			Bitmap bmp = entry.getValue();
			if ( bmp == null )
				continue;
			if ( bmp.isRecycled() )
				continue;
			bmp.recycle();
		}
    	imageCache.clear();
	}

}
