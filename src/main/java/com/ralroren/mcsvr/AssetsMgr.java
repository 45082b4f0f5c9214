/*
 * Copies files bundled in the app's assets to file-system paths, copying again only when the
 * target is missing or its size differs from the asset's reported length. checkAssetFile is the
 * entry point: it takes the asset name from the target path's last component, compares lengths
 * through getAssertsLength, and then calls copyAssetsToFilesystem, which streams the data in 1 KB
 * chunks. The Context from the constructor supplies the AssetManager.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsMgr {
	Context context = null;
	public AssetsMgr(Context context) {
		this.context = context;
	}

	/**
	 * The length is whatever available() reports on a freshly opened asset stream; any failure,
	 * such as a missing asset, returns 0, which checkAssetFile treats as unknown.
	 */
	public long getAssertsLength(String filename) {
		AssetManager mgr = context.getAssets();// 得到AssetManager   
		long len=0;
		try {
			InputStream is = (InputStream) mgr.open(filename);
			len =  is.available();  
			is.close();
			return len;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
    /**
     * Returns the text after the last '/' or '\' of the trimmed name, so "cfg/sub\\a.bin" gives
     * "a.bin"; a name with no separator comes back whole.
     */
    static String GetFileName(String fname) {
    	String tnm = fname.trim();
    	int v1 = tnm.lastIndexOf("/");
    	int v2 = tnm.lastIndexOf("\\");
    	if( v1>=0 || v2>=0 ) {
    		int v = v1>v2 ?v1:v2; 
    		tnm = tnm.substring(v+1);
    	} 
    	return tnm;
    }
	/**
	 * Overwrites des. Reading stops when read returns 0 or -1; on any exception both streams are
	 * closed and false is returned, and bytes already written stay in des.
	 */
	public boolean copyAssetsToFilesystem(String assetsSrc, String des) {
		OutputStream destinationStream = null;
		InputStream sourceStream = null;
		try {
			sourceStream = context.getAssets().open(assetsSrc);
			destinationStream = new FileOutputStream(des);
			byte[] buffer = new byte[1024];
			int nLen;
			while ((nLen = sourceStream.read(buffer)) > 0) {
				destinationStream.write(buffer, 0, nLen);
			}
			sourceStream.close();
			destinationStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (sourceStream != null) {
					sourceStream.close();
				}
				if (destinationStream != null) {
					destinationStream.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	public boolean checkAssetFile( String filename )
	{
		return checkAssetFile(filename, null);
	}
	
	public boolean checkAssetFile( String filename, String assetfname )
	{
		// With no asset name given, the target's file name is used, so "/data/x/font.ttf" reads
		// asset "font.ttf".
		if( assetfname==null ) assetfname = GetFileName(filename);
		
		if( assetfname==null ) return false;
		boolean isnonzero = false;
		File f = new File( filename );
		if(!f.exists()) // 初次拷贝
		{
			isnonzero = true;
		}
		else {
			// an asset of unknown length is taken as up to date
			long len = getAssertsLength(assetfname);
			if( len != 0 && len != f.length() ){
				isnonzero = true;
			}
		}
		
		// true means no copy was needed; otherwise the copy's own result is returned.
		if(!isnonzero) return true;
		return 	copyAssetsToFilesystem( assetfname, filename);
	}

}
