package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the web content server, for runs and tests on one machine: a plain HTTP server
 * (no Android) that serves the files of a folder by their path (mb_downloads/cn|en/update.xml
 * with the template zips and icons, mcm/lms_led.htm with the firmware, mcm/cn|en/mcm_ver.xml,
 * mcm/update.htm, ledmod/ledmod.xml and ledmod.bin) and answers the weather request
 * GET /area-to-weather?area=<area> from the folder's weather.txt, a tab-separated table with a
 * line per area and day: area, day (1-3), then the fields of the day, named by the first line.
 * The answer is {"showapi_res_body":{"f1":{field:value,...},"f2":...,"f3":...}}; an area not in
 * the table gets 404.
 *
 * Run: java -cp target/test-classes web.WebServer [folder] [port] [address]
 */
public class WebServer {
	public final File root;
	final HttpServer server;
	/** Every request's path and query, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public WebServer(File root, String host, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					String q = ex.getRequestURI().getRawQuery();
					String asked = ex.getRequestURI().getPath() + (q == null ? "" : "?" + q);
					received.add(asked);
					System.out.println("web: GET " + asked);
					if (ex.getRequestURI().getPath().equals("/area-to-weather"))
						weather(ex, q);
					else
						file(ex, ex.getRequestURI().getPath());
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base URL of the served folder, ending in "/". */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}

	void file(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
			return;
		}
		String n = f.getName();
		String type = n.endsWith(".xml") ? "text/xml" : n.endsWith(".htm") ? "text/html" : n.endsWith(".jpg") ? "image/jpeg"
				: "application/octet-stream";
		send(ex, 200, Files.readAllBytes(f.toPath()), type);
	}

	void weather(HttpExchange ex, String query) throws IOException {
		String area = "";
		for (String kv : (query == null ? "" : query).split("&"))
			if (kv.startsWith("area="))
				area = URLDecoder.decode(kv.substring(5), "UTF-8");
		List<String> lines = Files.readAllLines(new File(root, "weather.txt").toPath(), StandardCharsets.UTF_8);
		String[] keys = lines.get(0).split("\t");
		StringBuilder days = new StringBuilder();
		for (String line : lines.subList(1, lines.size())) {
			String[] v = line.split("\t");
			if (v.length != keys.length || !v[0].equals(area))
				continue;
			days.append(days.length() == 0 ? "" : ",").append("\"f").append(v[1]).append("\":{");
			for (int i = 2; i < keys.length; i++)
				days.append(i == 2 ? "" : ",").append(quote(keys[i])).append(':').append(quote(v[i]));
			days.append('}');
		}
		if (days.length() == 0)
			send(ex, 404, ("{\"error\":" + quote("no forecast for " + area) + "}").getBytes("UTF-8"), "application/json");
		else
			send(ex, 200, ("{\"showapi_res_body\":{" + days + "}}").getBytes("UTF-8"), "application/json");
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws Exception {
		WebServer s = new WebServer(new File(args.length > 0 ? args[0] : "stubs/web/files"), args.length > 2 ? args[2] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("web stand-in serving " + s.root + " at " + s.url());
	}
}
