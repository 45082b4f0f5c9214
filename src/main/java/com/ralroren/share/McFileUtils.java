/*
 * Static helpers for string paths, copying, deleting, measuring and renaming files and folders,
 * extracting zip archives, and turning media names or Android URIs into filesystem paths. The path
 * helpers accept both '/' and '\\' as separators. getMediaFile and makeMediaFile join a caller's
 * base folder to a name, and getMediaFile can fall back to the shared folder stored by
 * setShareMediaPath. Several operations catch their own exceptions and report failure as false,
 * null or an empty string, while unZip and isInside let IOException propagate.
 */
package com.ralroren.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class McFileUtils {

	/**
	 * Fallback folder for getMediaFile, set through pather so it ends with a separator; the
	 * initial empty value disables the fallback.
	 */
	private static String m_shareMediaPath = "";

	/**
	 * Keeps the text after whichever separator comes last, '/' or '\\'; e.g. "a/b\\c.txt" gives
	 * "c.txt", and a string with no separator is returned unchanged.
	 */
	public static String GetFileName(String filepath)
	{
		int r1 = filepath.lastIndexOf("/");
		int r2 = filepath.lastIndexOf("\\");
		if( r1>=0||r2>=0){
			if( r2>r1 ) r1=r2;
			filepath = filepath.substring(r1+1);
		}
		return filepath;
	}

	/**
	 * Keeps everything before the last separator of either kind, e.g. "/sdcard/a/b.png" gives
	 * "/sdcard/a"; a string with no separator gives "", and so does "/x".
	 */
	public static String GetFilePath(String filepath)
	{
		int r1 = filepath.lastIndexOf("/");
		int r2 = filepath.lastIndexOf("\\");
		if( r1>=0||r2>=0 ){
			if( r2>r1 ) r1=r2;
			filepath = filepath.substring(0,r1);
		}else
			filepath="";
		return filepath;
	}

	/**
	 * Cuts at the last dot anywhere in the string, so a dot in a folder name also counts:
	 * "dir.v2/file" gives "dir".
	 */
	public static String GetFileMain(String filepath)
	{
		int r1 = filepath.lastIndexOf(".");
		if( r1>=0 ) filepath = filepath.substring(0,r1);
		return filepath;
	}

	static public boolean IsExists(String filename) {
    	File f = new File(filename);
    	if (!f.exists()) {
    		return false;
    	}
    	return true;
	}

    /**
     * Creates the directory and any missing parents; true when the path already exists or mkdirs
     * succeeded.
     */
    static public boolean CheckDir(String nDir) {

    	File f = new File(nDir);
    	if ( !f.exists()) {
    		if (f.mkdirs())
    			return true;
    		else
    			return false;
    	}
    	return true;
    }


    public static boolean delDir(String dir) {
    	if( dir.length()==0 || dir.equals("/")) return false;
    	return delDir(new File(dir));
    }
    /**
     * Depth-first: files are deleted, subfolders recurse, then the emptied folder itself is
     * deleted. The result only says the argument was an existing directory, not whether each
     * delete succeeded.
     */
    public static boolean delDir(final File dir) {
    	if( dir !=null && dir.exists() && !dir.isFile()){
	        File[] files = dir.listFiles();

    		if( files != null ) for( File f : files ){
	        	if(f.isFile()){
	        		f.delete();
	        	}else if(f.isDirectory()){
	        		delDir(f);
	        	}
	        }
	        dir.delete();
	        return true;
    	}
        return false;
    }

 	public static boolean delFile(final String filename) {
    	File f = new File(filename);
    	if( !f.exists() )
    		return true;
    	f.delete();
    	return true;
    }

 	public static void setShareMediaPath(String path) {
 		m_shareMediaPath = pather(path);
 	}

 	/**
 	 * Names containing ':' or '\\' after index 0 are cut to their last segment, relative names are
 	 * joined to path, and absolute ones are used as is. If that file is missing, the name is
 	 * retried under the shared media path, with backslashes turned into slashes. Example: fname
 	 * "C:\\img\\a.png" and path "/x/" try "/x/a.png", then "<share>/C:/img/a.png". The result is
 	 * "" when neither exists.
 	 */
 	public static String getMediaFile(String fname, String path){
 		if( fname==null || fname.length()==0) return "";
 		String s = fname;
 		if( fname.indexOf(':')>0 || fname.indexOf('\\')>0 )
 			s = GetFileName(fname);
 		String full;
 		if( s.length()==0 ) return "";
 		if( s.charAt(0)=='/' )
 			full = s;
 		else
 			full = path + s;
 		if( IsExists(full)==false ){
 			if( m_shareMediaPath.length()>0 ){
 				String rel;
 				if( fname.indexOf('\\')>=0 )
 					rel = fname.replace('\\', '/');
 				else
 					rel = s;
 				String shared = m_shareMediaPath + rel;
 				if( IsExists(shared) == true )
 					full = shared;
 				else
 					return "";
 			}else{
 				return "";
 			}
 		}
 		return full;
 	}

 	/**
 	 * Reduces and joins the name the same way as getMediaFile, but never checks that the file
 	 * exists, so it also works for files about to be created.
 	 */
 	public static String makeMediaFile(String fname, String path){
 		if( fname==null ) return "";
 		if( fname.indexOf(':')>0 || fname.indexOf('\\')>0 )
 			fname = GetFileName(fname);
 		if( fname.length()>0 && fname.charAt(0)!='/' )
 			fname = path + fname;
 		return fname;
 	}


	/**
	 * Adds a trailing separator when one is missing: "" becomes "/", "abc" becomes "abc/", and
	 * "abc\\" is left alone.
	 */
	public static String pather(String path) {
	    if( path.length() == 0 )
	        path += "/";
	    else{
	        char ch = path.charAt( path.length() -1 );
	         if( ch != '/' && ch != '\\' )
	            path += "/";
	    }
	    return path;
    }

	/**
	 * Removes one trailing '/' or '\\': "abc/" becomes "abc", and "abc//" keeps one slash.
	 */
	public static String unpather(String path) {
	    if( path.length() >0 ){
	        char ch = path.charAt( path.length() -1 );
	        if( ch == '/' || ch == '\\')
	            path = path.substring(0, path.length()-1);
	    }
	    return path;
    }

	public static boolean copyFile(String srcFile, String dstFile) {
        return copyFile(srcFile, dstFile, false);
	}

	/**
	 * Copies in 1600-byte chunks. A destination that already exists with the source's length
	 * counts as already copied and is left untouched. With bSync the data is flushed and synced to
	 * the device before closing. Any exception is printed and makes the result false.
	 */
	public static boolean copyFile(String oldPath, String newPath, boolean bSync) {
		boolean isok = true;
	    try {

	    	File fr = new File(oldPath);
	    	File fw = new File(newPath);
	    	if( fw.exists() && fw.length()==fr.length())
	    		return true;

	        int byteread = 0;
	        InputStream inStream = new FileInputStream(oldPath); //读入原文件
	        FileOutputStream fs = null;
	        try {
	        fs = new FileOutputStream(newPath);
	        byte[] buffer = new byte[1600];
	        while ( (byteread = inStream.read(buffer)) != -1) {
	            fs.write(buffer, 0, byteread);
	        }
	        inStream.close();
	        if( bSync ){
	        	fs.flush();
	        	fs.getFD().sync();
	        }
	        fs.close();
	        } finally {
	        	inStream.close();
	        	if( fs!=null ) fs.close();
	        }
	    }
	    catch (Exception e) {
	        System.out.println("复制单个文件操作出错");
	        e.printStackTrace();
	        isok = false;
	    }
	    return isok;
	}


	public static long getFileSize(String filePath)
	{
		long s = 0;
		File f = new File(filePath);
		if (f.exists() && !f.isDirectory()) {
			s = f.length();
		}
		return s;
	}

	/**
	 * An existing destination is deleted first so renameTo can take its place; false when the
	 * source is missing or the rename fails.
	 */
	public static boolean rename ( String oldpath, String newpath )
	{
		File nfile = new File ( newpath );
		File ofile = new File ( oldpath );
		if ( ofile.exists () == false )
			return false;

		if ( nfile.exists () )
			nfile.delete ();

		return ofile.renameTo ( nfile );
	}

	/**
	 * Adds up regular file lengths recursively. If listing fails, the exception is caught and the
	 * sum gathered so far is returned.
	 */
	public static long getFolderSize(String folderPath)
	{
		long s=0;
		try
		{
			String [] files = null;
	        File fp = new File(folderPath);
	        files = fp.list();

			for(int i=0;i<files.length;i++)
			{
				File f = folderPath.endsWith(File.separator) ? new File(folderPath+files[i]): new File(folderPath+File.separator+files[i]);
			    if(f.isFile())s += f.length();
				if(f.isDirectory())s += getFolderSize(folderPath+"/"+files[i]);
			}
		}
		catch (Exception e)
		{
			System.out.println("copy dir error !");
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Creates newPath and copies files and subfolders into it recursively. True means the top
	 * level finished without an exception and every nested copy succeeded.
	 */
	public static boolean copyFolder(String oldPath, String newPath) {

		boolean bok = false;
	    try {
	        (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
	        File a = new File(oldPath);
	        String[] file = a.list();

	        for (int i = 0; i < file.length; i++) {
	            File f = oldPath.endsWith(File.separator) ? new File(oldPath+file[i]): new File(oldPath+File.separator+file[i]);
	            String path2 = newPath + "/" + f.getName().toString();
	            File fr = new File(path2);
	            if( fr.exists() && fr.length()==f.length() && fr.hashCode()==f.hashCode() )
	            	continue;

	        	if (f.isFile()) {
					FileInputStream input = new FileInputStream(f);
					FileOutputStream output = null;
					try {
					output = new FileOutputStream(path2);
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					// closefile flushes and syncs each copied file to storage before its stream is
					// closed.
					closefile(output);
					input.close();
					} finally {
						input.close();
						if( output!=null ) output.close();
					}
	        	}
	        	if (f.isDirectory()) {
					// A failed subfolder copy returns false at once, leaving the remaining entries
					// uncopied.
					if (!copyFolder(oldPath + "/" +  file[i], newPath + "/" + file[i]))
						return false;
	        	}
	        }
	        bok = true;
	    }
	    catch (Exception e) {
	        System.out.println("copy dir error !");
	        e.printStackTrace();
	    }
	    return bok;
	}

	/**
	 * Flushes, syncs the descriptor to storage and closes; false for null or on IOException.
	 */
	public static boolean closefile( FileOutputStream output )
	{
		if(output==null)return false;
		try {
			output.flush();
			output.getFD().sync();
			output.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Text after the last dot; "" when there is no dot or the dot is the last character, e.g.
     * "a.tar.gz" gives "gz" and "a." gives "".
     */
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
     * Accepts ext with or without a leading dot: ("a.txt", ".png") gives "a.png", and ("a", "png")
     * also gives "a.png".
     */
    public static String ReplFileExt(String strFileName, String ext)
    {
    	if(ext.length()>0 && ext.charAt(0)=='.')
    		ext = ext.substring(1);
    	if(strFileName == null || strFileName.length() <=0)
    		return strFileName +"." +ext;

    	int ndot = strFileName.lastIndexOf('.');
    	int nLen = strFileName.length();

    	if( ndot <= -1 || ndot >= nLen -1 )
    		return strFileName +"." +ext;
    	return strFileName.substring(0, ndot+1)+ ext;
    }
    /**
     * For "file" URIs the decoded path is looked up in the external images MediaStore by its DATA
     * column, and a matching row supplies the path. For "content" URIs the DATA column of the
     * first row is returned, or null when there is no row. Any other scheme gives null.
     */
    public static  String getPathByUri(Uri uri, Context context) {
		     String path = null;
		    if ("file".equals(uri.getScheme())) {
		        path = uri.getEncodedPath();
		        if (path != null) {
		            path = Uri.decode(path);
		            ContentResolver cr = context.getContentResolver();
		            StringBuffer buff = new StringBuffer();
		            buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
		            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA }, buff.toString(), new String[] { path }, null);
		            int index = 0;
		            // When several rows match, the last row's id and path win.
		            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
		                index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
		                path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		            }
		            cur.close();
		            if (index != 0) {
		                Uri u = Uri.parse("content://media/external/images/media/" + index);
		                System.out.println("temp uri is :" + u);
		            }
		        }
		        if (path != null) {
		            return path;
		        }
		    } else if ("content".equals(uri.getScheme())) {
		        String[] proj = { MediaStore.Images.Media.DATA };
		        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		        if (cursor.moveToFirst()) {
		            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            path = cursor.getString(columnIndex);
		        }
		        cursor.close();
		        return path;
		    }
		    return null;
		}

    public static void printStack(){
    	RuntimeException s = new RuntimeException("statck is here");
    	s.fillInStackTrace();
    	s.printStackTrace();
    }

    /**
     * Drops the first and last characters when the name starts with a double quote, e.g. "\"net\""
     * becomes "net".
     */
    public static String makeSSID(String ssid){
    	if( ssid.charAt(0) == '"' ){
    		return ssid.substring(1, ssid.length()-1);
    	}else
    		return ssid;
    }

    /**
     * Extracts each entry under unzip_path and creates that folder if needed. With overwrite
     * false, entries whose target file already exists are skipped. Returns true when the loop
     * finishes; I/O errors propagate after the zip stream is closed.
     */
    public static boolean unZip ( String zip_file, String unzip_path, boolean overwrite ) throws IOException
    {
        File t1 = new File ( unzip_path );

        if ( t1.exists () == false )
            t1.mkdirs () ;

        FileInputStream f_ins = new FileInputStream ( zip_file ) ;
        ZipInputStream z_ins = new  ZipInputStream ( f_ins ) ;
        try {

        ZipEntry z_entry = z_ins.getNextEntry () ;
        int r_len = 0 ;
        byte [] tmp = new byte [ 1024 * 1024 ] ;
        // base keeps the requested folder for the containment check, even if unzip_path is moved
        // up a level below.
        unzip_path = unpather(unzip_path);
        String base = unzip_path;
        boolean az = true;
        while (z_entry != null ){
        	String fn = unzip_path + File.separator + z_entry.getName () ;
        	// the archive may already contain the target folder as its top level
        	if( az ){
        		az = false;
        		String t = GetFileName(unzip_path) + File.separator;
        		// Example: target "/d/pkg" with first entry "pkg/a.txt" moves extraction to "/d",
        		// so the file lands at "/d/pkg/a.txt" rather than "/d/pkg/pkg/a.txt". Only the
        		// first entry is checked, and the choice applies to all later entries.
        		if( z_entry.getName ().startsWith(t) ){
        			unzip_path = unpather(GetFilePath(unzip_path));
        			fn = unzip_path + File.separator + z_entry.getName();
        		}
        	}
        	// Entries whose canonical path leaves base, such as names containing "../", are
        	// skipped without extraction.
        	if( !isInside(new File(base + File.separator), new File(fn)) ){
        		z_entry = z_ins.getNextEntry () ;
        		continue;
        	}
            if ( z_entry.isDirectory () ){
                File t = new File ( fn ) ;
                if ( overwrite || t.exists () == false )
                    t.mkdir () ;
            }
            else{

                File t = new File ( fn ) ;

                if ( !overwrite && t.exists () == true ){
                }else{
	                // Parent folders are created because an archive can list a file before its
	                // directory entry, or without one.
	                File y = t.getParentFile () ;
	                if ( y.exists () == false )
	                    y.mkdirs () ;
	                t.createNewFile () ;

	                FileOutputStream f_outs = new FileOutputStream ( t ) ;
	                try {
	                do{
	                    r_len = z_ins.read ( tmp ) ;
	                    if ( r_len <= 0 )
	                        break ;
	                    f_outs.write ( tmp, 0, r_len ) ;
	                } while ( true ) ;
	                } finally {
	                f_outs.close () ;
	                }
                }
            }
            z_entry = z_ins.getNextEntry () ;
        }

        } finally {
        z_ins.close () ;
        }
        return true ;
    }

    /**
     * Compares canonical paths, each ending in a separator, so "/a/bc" is not inside "/a/b", while
     * base itself counts as inside.
     */
    private static boolean isInside ( File base, File f ) throws IOException
    {
        String b = base.getCanonicalPath () ;
        if ( !b.endsWith ( File.separator ) )
            b += File.separator ;
        return ( f.getCanonicalPath () + File.separator ).startsWith ( b ) ;
    }

    static public byte [] readToBuf ( String filename ) {
    	boolean bok = false;
    	File f = new File(filename);

        if (!f.exists()) {
            return null;
        }

        // The buffer is sized from the file length cast to int and filled by a single read call.
        byte [] buf = new byte [(int)f.length()];
        try {
            FileInputStream ins = new FileInputStream ( f ) ;
            try {
            ins.read ( buf ) ;
            } finally {
            ins.close () ;
            }
            bok = true;

        } catch ( FileNotFoundException e ){
            e.printStackTrace () ;
        } catch ( IOException e ){
            e.printStackTrace () ;
        }
        if ( bok == false )
        	return null;

        return buf;
    }

}
