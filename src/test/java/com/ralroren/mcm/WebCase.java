package com.ralroren.mcm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;

import web.WebServer;

/** Starts the app against the web content server's stand-in, which serves stubs/web/files on loopback. */
public abstract class WebCase extends AppCase {
	protected WebServer server;

	@Before
	public void startWeb() throws IOException {
		serve(new File("stubs/web/files"));
	}

	@After
	public void stopWeb() {
		server.stop();
	}

	/** Serves another folder from now on, at the app's web address. */
	protected void serve(File root) throws IOException {
		if (server != null)
			server.stop();
		server = new WebServer(root, "127.0.0.1", 0);
		web = server.url();
	}

	/** A copy of the stand-in's files that a test may change. */
	protected File copyOfFiles() throws IOException {
		final Path from = new File("stubs/web/files").toPath();
		final Path to = Files.createTempDirectory("web");
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
		}
		return to.toFile();
	}

	/** Runs the main looper until the condition holds (the downloads and the stand-in run meanwhile). */
	protected static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
