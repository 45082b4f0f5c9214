/*
 * Runs DownloadHttp against a local JDK HttpServer and checks the files written, the listener
 * callbacks and the downloader's state once the queue ends. The server answers /a.txt with
 * "hello", /missing with 404, and any other path with a 100000-byte pattern. Recorder collects the
 * callbacks and releases a latch in onDownloadEnd. Each test waits on that latch and only then
 * reads what was collected.
 */
package com.ralroren.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadHttpTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	/**
	 * Filled with i cast to a byte, so values repeat every 256 bytes; a dropped, repeated or
	 * swapped byte makes the array comparison fail.
	 */
	private final byte[] big = new byte[100000];

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Any path other than /a.txt gets the large body, so both b.bin and the 404 path fall
			// back to it here.
			byte[] body = ex.getRequestURI().getPath().equals("/a.txt") ? "hello".getBytes() : big;
			if (ex.getRequestURI().getPath().equals("/missing")) {
				// A length of -1 sends the 404 with no body.
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(body);
				}
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static class Recorder implements DownloadHttp.DownloadListener {
		/**
		 * Plain lists filled on the download thread. Reading them after end.await is safe, because
		 * the countDown in onDownloadEnd happens before the await returns.
		 */
		final List<String> finished = new ArrayList<>(), failed = new ArrayList<>();
		final CountDownLatch end = new CountDownLatch(1);
		volatile boolean result;
		/**
		 * Starts at -1, so the final check also shows that onProgress was called.
		 */
		volatile float lastProgress = -1;
		public boolean onDownloadFinish(String url, String f) { finished.add(url); return true; }
		public boolean onDownloadFailed(String url, String f) { failed.add(url); return true; }
		public void onDownloadEnd(boolean ok) { result = ok; end.countDown(); }
		public void onProgress(float p, int now, int all) { lastProgress = p; }
	}

	@Test
	public void fetchesTheQueueWithProgress() throws Exception {
		DownloadHttp d = new DownloadHttp();
		Recorder r = new Recorder();
		d.setDownloadListener(r);
		// No sub folder is created here, so reading a afterwards shows that the downloader makes
		// missing parent folders.
		File a = new File(tmp.getRoot(), "sub/a.txt"), b = new File(tmp.getRoot(), "b.bin");
		d.AddDownload(base + "a.txt", a.getPath());
		d.AddDownload(base + "b.bin", b.getPath());
		d.startDownload();
		assertTrue(r.end.await(20, TimeUnit.SECONDS));
		assertTrue(r.result);
		assertEquals(2, r.finished.size());
		assertEquals("hello", new String(Files.readAllBytes(a.toPath())));
		assertArrayEquals(big, Files.readAllBytes(b.toPath()));
		// A progress of 1 means every queued byte was counted.
		assertEquals(1f, r.lastProgress, 0f);
		// The index has moved past both queued entries.
		assertEquals(2, d.getDownloadIndex());
		assertFalse(d.IsRunning());
	}

	@Test
	public void reportsAMissingFile() throws Exception {
		DownloadHttp d = new DownloadHttp();
		Recorder r = new Recorder();
		d.setDownloadListener(r);
		// The failing entry comes first, so the test also shows that one failure does not stop the
		// rest of the queue.
		d.AddDownload(base + "missing", new File(tmp.getRoot(), "m").getPath());
		d.AddDownload(base + "a.txt", new File(tmp.getRoot(), "a").getPath());
		d.startDownload();
		assertTrue(r.end.await(20, TimeUnit.SECONDS));
		assertFalse(r.result);
		assertEquals(1, r.failed.size());
		assertEquals(1, r.finished.size());
		// The 404 must leave no file behind at its target path.
		assertFalse(new File(tmp.getRoot(), "m").exists());
	}
}
