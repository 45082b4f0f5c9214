/*
 * Extracts a zip file stored in the app's assets into a target directory, one entry at a time,
 * through a single ZipInputStream. Directories are created as they are met, and file entries are
 * copied in buffered chunks. isReWrite decides whether existing paths are replaced or left as they
 * are.
 */
package com.ralroren.mcm;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsUtils {
	/*
	 * 解压assets中的zip文件到指定目录，isReWrite为true时覆盖已有文件
	 */
	public static boolean unZip(Context context, String file,
			String strOutputPath, boolean isReWrite) throws IOException {
		File outputpath = new File(strOutputPath);
		if (!outputpath.exists()) {
			outputpath.mkdirs();
		}

		InputStream in = context.getAssets().open(file);

		if (in != null) {
			ZipInputStream zipIn = new ZipInputStream(in);
			try {
			ZipEntry entry = zipIn.getNextEntry();
			File file2 = null;
			int i;
			// One 1 MiB buffer is reused for every file entry.
			byte[] buffer = new byte[1024 * 1024];
			while (entry != null) {
				if (entry.isDirectory()) {
					file2 = new File(strOutputPath + File.separator
							+ entry.getName());
					if (isReWrite || !file2.exists()) {
						file2.mkdir();
					}
				} else {
					file2 = new File(strOutputPath + File.separator
							+ entry.getName());
				
					if (isReWrite || !file2.exists()) {
						// Parent folders are made here too, since a file entry may come before its
						// directory entry, or have none at all.
						File file3 = file2.getParentFile();
						if (!file3.exists()) {
							file3.mkdirs();
						}
						file2.createNewFile();
						FileOutputStream out = new FileOutputStream(file2);
						try {
						while ((i = zipIn.read(buffer)) > 0) {
							out.write(buffer, 0, i);
						}
						} finally {
							out.close();
						}
					}
				}
				// Moving to the next entry also skips any unread data of an entry that was not
				// copied.
				entry = zipIn.getNextEntry();
			}
			return true;
			} finally {
				zipIn.close();
			}
		}
		return false;
	}

}
