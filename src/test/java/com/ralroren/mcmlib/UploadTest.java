/*
 * Tests sending a saved work to the box that LedBoxCase provides, the size-based split of file
 * transfers, and sharing a work as a zip. The box logs each message it gets as command and length,
 * which lets the chunk test check the exact sequence of messages.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UploadTest extends LedBoxCase {

	/** A saved work: the template with a picture and text, its picture over 60000 bytes. */
	File work() throws Exception {
		start(true);
		File dir = new File(Global.mcpath, "mcv_test");
		dir.mkdirs();
		for (String f : new String[] {"mcv.xml", "icon.jpg"})
			Files.copy(new File(Global.mcpath, "mb/m3/m3001/" + f).toPath(), new File(dir, f).toPath());
		// Random noise defeats JPEG compression, so the picture stays over 60000 bytes and has to
		// go in chunks.
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				img.setRGB(x, y, r.nextInt());
		assertTrue(ImageIO.write(img, "jpg", new File(dir, "pic1.jpg")));
		assertTrue(new File(dir, "pic1.jpg").length() > 60000);
		return dir;
	}

	@Test
	public void theWorkIsSentAndPlayed() throws Exception {
		File work = work();
		final UploadActivity u = upload(work, "Test");
		click(u, R.id.btnUpload);
		// The box plays the work under its folder name, not its title.
		waitFor(() -> box.current.equals("mcv_test"));
		assertEquals(Global.ss(R.string.shangchuanwanbi), text(u, R.id.lblMess));
		for (String f : new String[] {"pic1.jpg", "icon.jpg"})
			assertArrayEquals(f, Files.readAllBytes(new File(work, f).toPath()), Files.readAllBytes(new File(box.root, "mcv_test/" + f).toPath()));
		assertTrue(new File(box.root, "mcv_test/mcv.xml").exists());
	}

	/** The messages the box got, heartbeats aside. */
	List<String> sent() {
		// The box's thread adds to this list, so it is read under the list's lock; 320 messages
		// are heartbeats and can arrive at any time.
		synchronized (box.received) {
			return box.received.stream().filter(h -> !h.startsWith("320:")).collect(Collectors.toList());
		}
	}

	@Test
	public void filesUnder60000BytesGoWholeInTheirBeginLargerOnesIn60000ByteChunks() throws Exception {
		UploadActivity u = controller();
		settings(u).finish();
		int[] sizes = {59999, 60000, 120001};
		// Each chunk message carries 20 bytes on top of its data, and a begin message carrying
		// data carries 820: 59999 bytes go whole as 59999 + 820 = 60819, while 120001 bytes become
		// a bare 820-byte begin and then chunks of 60000, 60000 and 1.
		String[][] heads = {{"301:60819"}, {"301:820", "302:60020"}, {"301:820", "302:60020", "302:60020", "302:21"}};
		for (int i = 0; i < sizes.length; i++) {
			byte[] data = new byte[sizes[i]];
			new Random(i).nextBytes(data);
			File f = tmp.newFile();
			Files.write(f.toPath(), data);
			// Cleared before each send, so only that file's messages are compared.
			box.received.clear();
			// The second argument names the file on the box, and the third names its folder under
			// the box root.
			assertTrue(u.client.StartSendFile(f.getPath(), "f" + i, "chunks"));
			File got = new File(box.root, "chunks/f" + i);
			List<String> want = Arrays.asList(heads[i]);
			waitFor(() -> got.length() == data.length && sent().equals(want));
			assertArrayEquals(data, Files.readAllBytes(got.toPath()));
		}
	}

	@Test
	public void theWorkIsSharedAsAMcvZip() throws Exception {
		File work = work();
		UploadActivity u = upload(work, "Test");
		click(u, R.id.btnShareMcv);
		waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
		// The started activity is a chooser that wraps the ACTION_SEND intent.
		Intent send = shadowOf(u).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.ralroren.mcm.fileprovider", uri.getAuthority());
		List<String> names = new ArrayList<String>();
		// The zip is written beside the works and is named after the title given to the upload
		// screen.
		try (ZipFile zip = new ZipFile(new File(Global.mcpath, "Test.mcv"))) {
			for (ZipEntry e : java.util.Collections.list(zip.entries()))
				names.add(e.getName());
		}
		assertTrue(names.toString(), names.contains("pic1.jpg") && names.contains("mcv.xml") && names.contains("icon.jpg"));
	}
}
