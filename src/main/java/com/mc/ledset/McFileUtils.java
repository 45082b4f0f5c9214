/*
 * Static helpers for a file-based Android program: they split path strings into name, folder and
 * extension on either slash kind, create, delete, copy, size and rename files and folder trees,
 * resolve media file names, read a file path back from a Uri, and unpack zip archives. Media
 * lookup uses shared state: setShareMediaPath stores a fallback folder in a static field, and
 * getMediaFile tries that folder when the given one has no match, so the fallback works only after
 * setShareMediaPath has been called. unZip relies on GetFileName, GetFilePath and unpather to pick
 * its target folder, and on isInsideDir to keep entries under the folder asked for.
 */
package com.mc.ledset;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class McFileUtils {
	/**
	 * Fallback folder for getMediaFile, stored through pather so it ends in a separator; while it
	 * is empty, no fallback is tried.
	 */
	private static String m_shareMediaPath = "";

	/*
	 * 文件路径操作
	 */
	public static String GetFileName(String fn) {
		/* 获得文件名 */
		fn = fn.trim();
		int slashPos = fn.lastIndexOf("/");
		int backslashPos = fn.lastIndexOf("\\");
		if (slashPos >= 0 || backslashPos >= 0) {
			// Cuts after whichever separator comes last, so "a/b\\c.txt" gives "c.txt"; a path
			// ending in a separator gives an empty name.
			fn = fn.substring((backslashPos > slashPos ? backslashPos : slashPos) + 1);
		}
		return fn;
	}

	public static String GetFilePath(String fn) {
		/* 获得路径名 */
		String pa = "";
		fn = fn.trim();
		int slashPos = fn.lastIndexOf("/");
		int backslashPos = fn.lastIndexOf("\\");
		if (slashPos >= 0 || backslashPos >= 0) {
			// Drops the last separator and everything after it, so "/sd/x.png" gives "/sd"; a bare
			// name with no separator gives "".
			pa = fn.substring(0, (backslashPos > slashPos ? backslashPos : slashPos));
		}
		return pa;
	}

	public static String GetFileMain(String fn) {
		/* 获得主文件名 */
		fn = fn.trim();
		// The last dot is searched in the whole string, so only the final extension goes:
		// "a.tar.gz" gives "a.tar".
		int dotPos = fn.lastIndexOf(".");
		if (dotPos >= 0) {
			fn = fn.substring(0, dotPos);
		}
		return fn;
	}

	public static boolean IsExists(String sFilePath) {
		File f = new File(sFilePath);
		if (!f.exists()) {
			return false;
		}
		return true;
	}

	public static boolean CheckDir(String sDirPath) {
		File f = new File(sDirPath);
		if (!f.exists()) {
			// mkdirs also creates missing parents; an existing path counts as success even if it
			// is a plain file.
			if (f.mkdirs()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	public static boolean delDir(String sFolderPath) { // 删除一个文件夹及其中的所有文件内容
		// Refuses an empty path and "/" before the recursive delete starts.
		if (sFolderPath.length() == 0 || sFolderPath.equals("/")) {
			return false;
		}
		File f = new File(sFolderPath);
		return delDir(f);
	}

	public static boolean delDir(File f) { // 删除一个文件夹及其中的所有文件内容
		if (f == null || !f.exists() || f.isFile()) {
			return false;
		}
		// Files and subfolders are removed before the folder itself, because File.delete removes
		// only empty folders; the result is true even if some deletions fail.
		File delFile[] = f.listFiles();
		if (delFile != null) for (File df : delFile) {
			if (df.isFile()) {
				df.delete();
			} else if (df.isDirectory()) {
				delDir(df);
			}
		}
		f.delete();
		return true;
	}

	/**
	 * Returns true whether or not a file was there or the delete succeeded.
	 */
	public static boolean delFile(String sFile) {
		File f = new File(sFile);
		if (f.exists()) {
			f.delete();
		}
		return true;
	}

	public static void setShareMediaPath(String mediaPath) {
		m_shareMediaPath = pather(mediaPath);
	}

	public static String getMediaFile(String file, String mediaPath) {
		if (file == null || file.length() == 0) {
			return "";
		}

		String loc;
		// 58 is ':' and 92 is '\\'; a name with either past its first character is cut to its last
		// component, so "C:\\media\\a.jpg" becomes "a.jpg".
		if (file.indexOf(58) > 0 || file.indexOf(92) > 0) {
			loc = McFileUtils.GetFileName(file);
		} else {
			loc = file;
		}

		String fn;
		if (loc.length() == 0) {
			return "";
		}
		if (loc.charAt(0) == '/') {
			fn = loc;
		} else {
			fn = mediaPath + loc;
		}
		// If nothing exists under mediaPath, the shared folder is tried next, and "" is returned
		// when both miss.
		if (!McFileUtils.IsExists(fn)) {
			if (m_shareMediaPath.length() > 0) {
				// With a backslash in the name, the full original name is used with '/' in place
				// of each '\\', so "media\\a.jpg" is looked up as shared + "media/a.jpg";
				// otherwise the cut name from above is kept.
				if (file.indexOf(92) >= 0) {
					loc = file.replace('\\', '/');
				}
				fn = m_shareMediaPath + loc;
				if (!McFileUtils.IsExists(fn)) {
					return "";
				}
			} else {
				return "";
			}
		}
		return fn;
	}

	/**
	 * Builds the same path as getMediaFile but never checks that it exists and has no
	 * shared-folder fallback.
	 */
	public static String makeMediaFile(String file, String mediaPath) {
		if (file == null) {
			return "";
		}

		if (file.indexOf(58) > 0 || file.indexOf(92) > 0) {
			file = McFileUtils.GetFileName(file);
		}

		if (file.length() == 0) {
			return "";
		}
		if (file.charAt(0) == '/') {
			return file;
		} else {
			return mediaPath + file;
		}
	}

	public static String pather(String sPath) {
		// An empty path becomes "/"; a path already ending in '/' or '\\' is left as it is.
		if (sPath.length() == 0) {
			sPath += "/";
		} else {
			char p = sPath.charAt(sPath.length() - 1);
			if (p != '/' && p != '\\') {
				sPath += "/";
			}
		}
		return sPath;
	}

	/**
	 * Strips at most one trailing separator, so "a//" gives "a/".
	 */
	public static String unpather(String sPath) {
		if (sPath.length() > 0) {
			char p = sPath.charAt(sPath.length() - 1);
			if (p == '/' || p == '\\') {
				sPath = sPath.substring(0, sPath.length() - 1);
			}
		}
		return sPath;
	}

	public static boolean copyFile(String oldPathFile, String newPathFile) {
		return copyFile(oldPathFile, newPathFile, false);
	}

	public static boolean copyFile(String oldPathFile, String newPathFile, boolean forceFlush) {
		try {

			int byteread = 0; // 读取的字节数
			File oldfile = new File(oldPathFile);

			File newfile = new File(newPathFile);
			// A target of the same byte length counts as already copied; its contents are not
			// compared.
			if (newfile.exists() && newfile.length() == oldfile.length()) // 文件存在时
			{
				return true;
			}
			InputStream inStream = new FileInputStream(oldPathFile); // 读入原文件
			FileOutputStream fs = null;
			try {
				fs = new FileOutputStream(newPathFile);
				byte[] buffer = new byte[1600];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				// With forceFlush, the data is synced to storage before the stream closes.
				if (forceFlush) {
					fs.flush();
					fs.getFD().sync();
				}
			} finally {
				inStream.close();
				if (fs != null) {
					fs.close();
				}
			}
			return true;
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			return false;
		}
	}

	public static long getFileSize(String sFilePathAndFile) {
		File f = new File(sFilePathAndFile);
		if (f.exists() && !f.isDirectory()) {
			return f.length();
		}
		return 0;
	}

	public static boolean rename(String oldname, String newname) {
		File newfile = new File(newname);
		File oldfile = new File(oldname);
		if (!oldfile.exists()) {
			return false;
		}
		// An existing target is deleted first so the rename can take its place.
		if (newfile.exists()) {
			newfile.delete();
		}
		return oldfile.renameTo(newfile);
	}

	public static long getFolderSize(String path) {
		long nFolderSize = 0;
		try {
			File file = new File(path);
			// For a missing or unreadable path, list returns null, the loop throws, and the catch
			// returns whatever has been summed so far, which is 0 in that case.
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					nFolderSize += temp.length();
				}
				if (temp.isDirectory()) {// 如果是子文件夹
					nFolderSize += getFolderSize(path + "/" + tempList[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("copy dir error !");
			e.printStackTrace();
		}
		return nFolderSize;
	}

	public static boolean copyFolder(String oldPath, String newPath) {
		try {
			File inFolder = new File(newPath);

			inFolder.mkdirs(); // 如果文件夹不存在 则建立新文件夹

			File outFolder = new File(oldPath);

			String[] tempList = outFolder.list(); // 获取子文件夹中子文件列表

			File temp = null;

			for (int i = 0; i < tempList.length; i++) {

				if (oldPath.endsWith(File.separator)) {

					temp = new File(oldPath + tempList[i]);

				} else {

					temp = new File(oldPath + File.separator + tempList[i]);

				}

				File t2 = new File(
						newPath + "/" + (temp.getName()).toString());

				// Files passing these three checks are left untouched and not copied again.
				if(t2.exists()
						&& t2.length() == temp.length()
						&& t2.hashCode() == temp.hashCode())
				{
					continue;
				}

				if (temp.isFile())
				{
					FileInputStream input = new FileInputStream(temp);

					FileOutputStream output = null;
					try {
						output = new FileOutputStream(
								newPath + "/" + (temp.getName()).toString());

						byte[] b = new byte[1024 * 5];

						int len;

						while ( (len = input.read(b)) != -1)
						{
							output.write(b, 0, len);
						}
						// closefile syncs the copy to storage and closes it; the finally block
						// then closes the stream a second time.
						closefile(output);
					} finally {
						input.close();
						if (output != null) {
							output.close();
						}
					}

				}
				if (temp.isDirectory())
				{// 如果是子文件夹
					// A failure in any subfolder stops the whole copy and returns false.
					if (!copyFolder(oldPath + "/" + tempList[i],
							   newPath + "/" + tempList[i])) {
						return false;
					}
				}
			}

		} catch (Exception e) {

			System.out.println("copy dir error !");

			e.printStackTrace();

			return false;
		}
		return true;
	}

	/**
	 * Returns false for null or for any IOException during the flush, sync or close.
	 */
	public static boolean closefile(FileOutputStream f) {
		if (f == null) {
			return false;
		}
		try {
			f.flush();
			f.getFD().sync();
			f.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String GetFileExt(String file) {
		if (file == null || file.length() <= 0) {
			return "";
		}
		int p = file.lastIndexOf('.');
		// A dot at the very end gives "", so "a." yields "", while ".cfg" yields "cfg".
		if (p > -1 && p < file.length() - 1) {
			return file.substring(p + 1);
		}
		return "";
	}

	public static String ReplFileExt(String file, String ext) {
		if (ext.length() > 0 && ext.charAt(0) == '.') {
			ext = ext.substring(1);
		}
		if (file == null || file.length() <= 0) {
			return file + "." + ext;
		}
		int p = file.lastIndexOf('.');
		// "a.txt" with "png" gives "a.png"; "a" and "a." give "a.png" and "a..png", because a
		// trailing dot does not count as an extension.
		if (p > -1 && p < file.length() - 1) {
			return file.substring(0, p + 1) + ext;
		}
		return file + "." + ext;
	}

	public static String getPathByUri(Uri uri, Context context) {
		String imagePath = null;
		// For file Uris, the decoded path is looked up in the MediaStore images table; the DATA of
		// the last matching row replaces it, and with no match the decoded path is returned
		// unchanged.
		if ("file".equals(uri.getScheme())) // file path will return;
		{
			imagePath = uri.getEncodedPath();
			if (imagePath != null) {
				imagePath = Uri.decode(imagePath);
				ContentResolver cr = context.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(
						")");

				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.DATA },
						buff.toString(), new String[] { imagePath }, null);
				int index = 0;
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
				cur.close();
				// The content Uri built from the row id is only printed, not returned.
				if (index != 0) {
					Uri uri_temp = Uri.parse("content://media/external/images/media/"
							+ index);
					System.out.println("temp uri is :" + uri_temp);
				}
			}

			if (imagePath != null) {
				return imagePath;
			}
		} else if ("content".equals(uri.getScheme())) {
			// For content Uris, the DATA column of the first row is returned; any other scheme, or
			// an empty cursor, gives null.
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				imagePath = cursor.getString(column_index);
			}
			cursor.close();
		}

		return imagePath;
	}

	public static void printStack() {
		// Prints the current call stack without throwing.
		RuntimeException e = new RuntimeException("statck is here");
		e.fillInStackTrace();
		e.printStackTrace();
	}

	public static String makeSSID(String ssid) {
		// Strips the first and last characters when the first one is a quote; an empty string
		// throws.
		return (ssid.charAt(0) == '\"') ? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	public static boolean unZip(String zipFileName, String outDirectory, boolean checkBeforDec) throws IOException {

		File outFile = new File(outDirectory);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}

		boolean checkAfterDec = true;
		FileInputStream fis = new FileInputStream(zipFileName);
		ZipInputStream zipIs = new ZipInputStream(fis);
		try {
		ZipEntry zEntry = zipIs.getNextEntry();
		byte[] buffer = new byte[1048576];
		// A trailing separator is removed first so the name and parent splits below see a clean
		// folder path.
		outDirectory = unpather(outDirectory);
		String base = outDirectory;
		while (zEntry != null) {
			String loc = outDirectory + File.separator + zEntry.getName();
			// If the archive's first entry starts with the target folder's name, extract into its parent instead
			if (checkAfterDec) {
				// Only the first entry is checked: with outDirectory "/sd/pkg" and a first entry
				// "pkg/a.txt", output goes to "/sd", giving "/sd/pkg/a.txt" rather than
				// "/sd/pkg/pkg/a.txt", and every later entry uses "/sd" too.
				String fmain = GetFileName(outDirectory);
				String bmain = fmain + File.separator;
				if (zEntry.getName().startsWith(bmain)) {
					fmain = GetFilePath(outDirectory);
					outDirectory = unpather(fmain);
					loc = outDirectory + File.separator + zEntry.getName();
				}
				checkAfterDec = false;
			}
			// The folder asked for bounds the entries, also after the switch to its parent; an empty
			// one is the file system root.
			File baseDir = new File(base.length() == 0 ? File.separator : base);
			// Entries whose resolved path falls outside base, such as "../x", are skipped without
			// being written.
			if (!isInsideDir(baseDir, new File(loc))) {
				zEntry = zipIs.getNextEntry();
				continue;
			}
			if (zEntry.isDirectory()) {
				File temp = new File(loc);
				// With checkBeforDec true, existing files are overwritten; with false, existing
				// files and folders are left untouched.
				if (checkBeforDec || !temp.exists()) {
					temp.mkdir();
				}
			} else {
				File ofile = new File(loc);
				if (checkBeforDec || !ofile.exists()) {
					File pfile = ofile.getParentFile();
					if (!pfile.exists()) {
						pfile.mkdirs();
					}
					ofile.createNewFile();
					FileOutputStream fos = new FileOutputStream(ofile);
					try {
						int len;
						// zipIs.read returns data only for the current entry, so the loop stops at
						// that entry's end.
						while ( (len = zipIs.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
				}
			}

			zEntry = zipIs.getNextEntry();
		}
		} finally {
			zipIs.close();
		}
		// Returns true whenever no exception occurs; read and write errors reach the caller as
		// IOException.
		return true;
	}

	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The separator appended to the prefix keeps "/sd/pkg2" from passing as inside "/sd/pkg",
		// and canonical paths resolve ".." before the comparison.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

}
