/*
 * Checks ZipUtils' folder zipping, its encoding of entry names and its rename map, and reads the
 * results back through unZipFile. The encoding and the rename map are static settings, so reset
 * restores UTF-8 and clears the map after each test.
 */
package com.ralroren.mcsvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void reset() {
		ZipUtils.setZipRename(null);
		ZipUtils.setEncodeType("UTF-8");
	}

	@Test
	public void zipsAndUnzipsFolderWithChineseNameInGbk() throws Exception {
		File work = tmp.newFolder("节目");
		byte[] data = "文字 text".getBytes("UTF-8");
		Files.write(new File(work, "图片一.txt").toPath(), data);
		Files.write(new File(work, "mcv.xml").toPath(), new byte[] { 1 });
		File zip = new File(tmp.getRoot(), "a.zip");
		ZipUtils.setEncodeType("GBK");
		// A zipped folder keeps its own name as the prefix of its entries.
		ZipUtils.zipFiles(Collections.singletonList(work), zip);
		// The names were written in GBK, so the reader has to use GBK to find them.
		try (ZipFile z = new ZipFile(zip, Charset.forName("GBK"))) {
			assertTrue(z.getEntry("节目/图片一.txt") != null);
		}
		File out = tmp.newFolder("out");
		assertTrue(ZipUtils.unZipFile(zip.getPath(), out.getPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(out, "节目/图片一.txt").toPath()));
		assertEquals(1, new File(out, "节目/mcv.xml").length());
		// A missing zip gives false rather than an exception.
		assertFalse(ZipUtils.unZipFile(new File(tmp.getRoot(), "none.zip").getPath(), out.getPath()));
	}

	@Test
	public void renameMapNamesEntries() throws Exception {
		File a = tmp.newFile("a.png"), b = tmp.newFile("b.png");
		// Keys are full source paths and values are the entry names to use; b has no key, so it
		// keeps its bare file name.
		ZipUtils.setZipRename(Collections.singletonMap(a.getPath(), "media/新.png"));
		File zip = new File(tmp.getRoot(), "r.zip");
		ZipUtils.zipFiles(Arrays.asList(a, b), zip);
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("media/新.png") != null);
			assertTrue(z.getEntry("b.png") != null);
			assertEquals(2, z.size());
		}
	}
}
