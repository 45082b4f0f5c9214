/*
 * Tests the weather fetcher against a local HTTP server on a free port. The server records the
 * query and the Authorization header and replies with the JSON held in answer. Weather.host is
 * pointed at the server, and results come back as messages caught by an overridden sendMessage.
 * Each fetch waits for message 8001, whose arg1 is 0 on success and 1 on failure, before the
 * parsed days are read.
 */
package com.ralroren.mcsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.WebServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private HttpServer server;
	/**
	 * Volatile because the test thread and the server's thread each write fields the other reads.
	 */
	private volatile String answer, query, auth;
	private final LinkedBlockingQueue<Message> posted = new LinkedBlockingQueue<>();
	private final IMcSvrActivity host = new DefaultMcSvr() {
		@Override
		public void sendMessage(Message msg) {
			posted.add(msg);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 binds any free port, which is read back below for Weather.host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/area-to-weather", ex -> {
			query = ex.getRequestURI().getQuery();
			auth = ex.getRequestHeaders().getFirst("Authorization");
			byte[] body = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		Weather.host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String day(String day, String night, int low, int high) {
		// The night temperature is written as a JSON string and the day temperature as a number,
		// so both forms must parse.
		return String.format("{\"day_weather\":\"%s\",\"night_weather\":\"%s\",\"night_air_temperature\":\"%d\","
				+ "\"day_air_temperature\":%d,\"day_wind_power\":\"3-4级 15km/h\"}", day, night, low, high);
	}

	private Message fetch(Weather w) throws Exception {
		w.startGetWeather(host, "深圳", "440300");
		// If nothing is posted within 10 s, m is null and the test fails when what is read.
		Message m = posted.poll(10, TimeUnit.SECONDS);
		assertEquals(8001, m.what);
		return m;
	}

	@Test
	public void asksTheServiceAndPostsThreeDays() throws Exception {
		answer = "{\"showapi_res_body\":{\"f1\":" + day("晴", "多云", 3, 12) + ",\"f2\":" + day("雨", "雨", 8, 8)
				+ ",\"f3\":" + day("阴", "晴", -2, 5) + "}}";
		Weather w = new Weather();
		assertEquals(0, fetch(w).arg1);
		assertTrue(query, query.contains("area=深圳"));
		assertEquals("APPCODE YOUR_APPCODE", auth);
		Weather.WeatherInfo d = new Weather.WeatherInfo();
		assertTrue(w.getWeather(0, d));
		// Different day and night weather are joined by 转, and the temperature range runs from the
		// night's figure to the day's.
		assertEquals("晴转多云", d.wea);
		assertEquals("3℃~12℃", d.temp);
		// Only the wind text before the space is kept.
		assertEquals("3-4级", d.wind);
		w.getWeather(1, d);
		assertEquals("雨", d.wea);
		// Equal low and high temperatures give a single figure.
		assertEquals("8℃", d.temp);
		w.getWeather(2, d);
		assertEquals("-2℃~5℃", d.temp);
	}

	@Test
	public void getsTheForecastOfTheAreaAskedFromTheWebStandIn() throws Exception {
		// Serves the files under stubs/web/files on a free port.
		WebServer web = new WebServer(new File("stubs/web/files"), "127.0.0.1", 0);
		try {
			Weather.host = "http://127.0.0.1:" + web.port();
			Weather w = new Weather();
			w.startGetWeather(host, "北京", "110000");
			assertEquals(0, posted.poll(10, TimeUnit.SECONDS).arg1);
			Weather.WeatherInfo d = new Weather.WeatherInfo();
			w.getWeather(0, d);
			assertEquals("雪转阴", d.wea);
			assertEquals("-8℃~-1℃", d.temp);
			assertEquals("4-5级", d.wind);
			w.getWeather(1, d);
			assertEquals("晴", d.wea);
			assertEquals("-6℃~3℃", d.temp);
		} finally {
			web.stop();
		}
	}

	@Test
	public void malformedAnswerPostsFailure() throws Exception {
		// A single day counts as a failure, and so does a reply that is not JSON.
		answer = "{\"showapi_res_body\":{\"f1\":" + day("晴", "晴", 1, 2) + "}}";
		Weather w = new Weather();
		assertEquals(1, fetch(w).arg1);
		answer = "<html>busy</html>";
		assertEquals(1, fetch(w).arg1);
	}
}
