package com.ralroren.mcsvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of works. Entry names are written and read in the charset set by setEncodeType
 * (GBK for archives from Chinese Windows tools); a rename map gives files other names inside the
 * archive.
 */
public class ZipUtils {
	private static String encodeType = "UTF-8";
	private static Map<String, String> zipRename = null;

	public static void setEncodeType(String type) {
		encodeType = type;
	}

	/**
	 * Maps a file's path (File.getPath) to its entry name; null stops renaming.
	 */
	public static void setZipRename(Map<String, String> rename) {
		zipRename = rename;
	}

	/**
	 * Files go in under their names, folders with all they hold under "folder/...".
	 */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile),
				Charset.forName(encodeType))) {
			for (File f : files)
				zipFile(zos, f, "");
		}
	}

	private static void zipFile(ZipOutputStream zos, File f, String dir) throws IOException {
		String name = dir + f.getName();
		if (zipRename != null && zipRename.containsKey(f.getPath()))
			name = zipRename.get(f.getPath());
		if (f.isDirectory()) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] children = f.listFiles();
			if (children != null)
				for (File c : children)
					zipFile(zos, c, name + "/");
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			copy(in, zos);
		}
		zos.closeEntry();
	}

	/**
	 * Unpacks into dir, making the folders it needs. False when the archive can't be read.
	 */
	public static boolean unZipFile(String zipFile, String dir) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile),
				Charset.forName(encodeType))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					copy(zis, os);
				}
			}
			return true;
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
