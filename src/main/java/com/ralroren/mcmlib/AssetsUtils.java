/*
 * Extracts a zip file from the app's assets into a directory, creating the directory when absent.
 * Each entry becomes a directory or a file under outputDirectory. When isReWrite is false, entries
 * whose target already exists are skipped. I/O errors propagate as IOException, and the zip stream
 * is closed in a finally block on every path.
 */
package com.ralroren.mcmlib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsUtils {
	static public boolean unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		// 创建解压目标目录
		File file = new File(outputDirectory);
		// 如果目标目录不存在，则创建
		if (!file.exists()) {
			file.mkdirs();
		}
		// 打开压缩文件
		InputStream inputStream = context.getAssets().open(assetName);
		if(inputStream == null) {
			return false;
		}
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		try {
		// 读取一个进入点
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		// 使用1Mbuffer
		byte[] buffer = new byte[1024 * 1024];
		// 解压时字节计数
		int count = 0;
		// 如果进入点为空说明已经遍历完所有压缩包中文件和目录
		while (zipEntry != null) {
			// 如果是一个目录
			if (zipEntry.isDirectory()) {
				// 文件需要覆盖或者是文件不存在
				if (isReWrite || !new File(outputDirectory + File.separator + zipEntry.getName()).exists()) {
					file = new File(outputDirectory + File.separator + zipEntry.getName());
					file.mkdir();
				}
			}
			else {
				// 文件需要覆盖或者是文件不存在
				if (isReWrite || !new File(outputDirectory + File.separator + zipEntry.getName()).exists()) {
					file = new File(outputDirectory + File.separator + zipEntry.getName());
					// 创建该文件
					File parentDir = file.getParentFile();
					// Parent directories are created here because a file entry can appear without
					// separate entries for its folders.
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
					// ZipInputStream.read returns data only for the current entry and signals its
					// end, so this loop copies exactly one entry. The 1 MiB buffer is reused
					// across entries.
					while ((count = zipInputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
					} finally {
						fileOutputStream.close();
					}
				}
			}
			// 定位到下一个文件入口
			zipEntry = zipInputStream.getNextEntry();
		}
		// Skipped entries need no draining, because getNextEntry moves past any unread data of the
		// current entry.
		return true;
		} finally {
			zipInputStream.close();
		}
	}	
}
