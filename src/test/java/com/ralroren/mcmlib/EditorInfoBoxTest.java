/*
 * Checks the info boxes of a saved work as the editor plays them: time, date, countdown, count-up,
 * weather and the analog clock. Date boxes are tapped to open the input panel, and each new date
 * is saved at noon. The weather box reads from a local HTTP server swapped in for Weather.host.
 * The clock is drawn to a bitmap at the preview's scale, and pixels are checked at the dial, the
 * pivot and the minute hand.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;

import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Weather;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class EditorInfoBoxTest extends EditorToolCase {

	/**
	 * Each box is 600x60 at the left edge, named by type and top, with a placeholder text.
	 */
	private static String info(String type, String mask, String para1, int top) {
		return "<obj objtype=\"McInfoBox\" name=\"" + type + top + "\" left=\"0\" top=\"" + top + "\" width=\"600\" height=\"60\" fontsize=\"30\""
				+ " infotype=\"" + type + "\" infomask=\"" + mask + "\" infopara1=\"" + para1 + "\"><src txt=\"-\"/></obj>";
	}

	private Mcv.McvTextBox box(int i) {
		return (Mcv.McvTextBox) page().objlist.get(i);
	}

	/** Seconds between now and the noon of day, either way. */
	private static long apart(String day) {
		// Days are taken at noon, as the editor stores them. Example: ten days ahead at 08:00 now
		// gives 10 days 4 hours.
		return Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " 12:00:00", new ParsePosition(0)).getTime() - System.currentTimeMillis()) / 1000;
	}

	/** Taps the box at top and answers its date input; returns the date it offered. */
	private String enterDate(int top, String date) {
		// Taps the middle of the box, at x 300 and half of its 60-pixel height.
		tap(300, top + 30);
		assertTrue(ed.findViewById(R.id.pnl_input).isShown());
		EditText input = (EditText) ed.findViewById(R.id.txtInput);
		String offered = input.getText().toString();
		input.setText(date);
		click(ed, R.id.btnInputOk);
		return offered;
	}

	@Test
	public void timeDateAndCountdownsPlayAndTakeTheirDate() throws Exception {
		savedWork("<mcv version=\"100\" screenwidth=\"640\" screenheight=\"480\"><page playtime=\"15\">"
				+ info("time", "[hour]:[min]:[sec]", "", 0) + info("time", "[year]-[month]-[day]", "", 80)
				+ info("countdown", "[day] d [hour] h", "2000-01-01 12:00:00", 160)
				+ info("countup", "[hour] h", "2000-01-01 12:00:00", 240) + "</page></mcv>");
		// The time and countdown texts are filled in by the playing work, so the test waits for
		// them.
		waitFor(() -> box(0).getTxt().matches("\\d\\d:\\d\\d:\\d\\d") && box(2).getTxt().endsWith(" h"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), box(1).getTxt());

		long day = 86400000L;
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		// soon is ten days ahead, for the countdown; before is three days back, for the count-up.
		String soon = ymd.format(new Date(System.currentTimeMillis() + 10 * day)), before = ymd.format(new Date(System.currentTimeMillis() - 3 * day));
		// The input offers the saved date's day only, without its time.
		assertEquals("2000-01-01", enterDate(160, soon));
		assertEquals(soon + " 12:00:00", box(2).infopara1);
		// Example: noon ten days on, seen at 08:00, is 10 d 4 h away, which must read "10 d 04 h".
		waitFor(() -> box(2).getTxt().equals(String.format("%d d %02d h", apart(soon) / 86400, apart(soon) % 86400 / 3600)));
		enterDate(240, before);
		assertEquals(before + " 12:00:00", box(3).infopara1);
		// without [day] the days are counted in the hours
		waitFor(() -> box(3).getTxt().equals(apart(before) / 3600 + " h"));

		// Text that is not a date leaves the saved countdown date as it was.
		enterDate(160, "soon");
		assertEquals("a wrong date is left out", soon + " 12:00:00", box(2).infopara1);
	}

	@Test
	public void weatherBoxShowsTheForecastFromTheWeatherServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for Weather.host.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/area-to-weather", ex -> {
			String day = "{\"day_weather\":\"晴\",\"night_weather\":\"多云\",\"night_air_temperature\":\"3\",\"day_air_temperature\":\"12\",\"day_wind_power\":\"3级 15km/h\"}";
			// All three forecast days carry the same values.
			byte[] body = ("{\"showapi_res_body\":{\"f1\":" + day + ",\"f2\":" + day + ",\"f3\":" + day + "}}").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		String host = Weather.host;
		// The host is restored and the server stopped in finally, so the next test sees the usual
		// host.
		Weather.host = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			savedWork("<mcv version=\"100\" screenwidth=\"640\" screenheight=\"480\"><page playtime=\"15\">"
					+ info("weather", "[city] [wea] [temp]", "深圳", 0).replace("infopara1", "infopara2=\"今天\" infopara3=\"440300\" infopara1")
					+ "</page></mcv>");
			// The day and night weathers are joined, and the night and day temperatures form the
			// range 3℃~12℃.
			waitFor(() -> box(0).getTxt().equals("深圳 晴转多云 3℃~12℃"));
		} finally {
			Weather.host = host;
			server.stop(0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void analogClockShowsTheTime() throws Exception {
		String dial = media("dial.png");
		Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream o = new FileOutputStream(dial)) {
			white.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		savedWork("<mcv version=\"100\" screenwidth=\"640\" screenheight=\"480\"><page playtime=\"15\">"
				+ "<obj objtype=\"McClockBox\" name=\"clock\" left=\"0\" top=\"0\" width=\"480\" height=\"480\" imgback=\"" + dial
				+ "\" curcolor=\"#FFFF0000\"/></page></mcv>");
		Mcv.McvObj clock = page().objlist.get(0);
		// drawn as the preview draws it, at the preview's scale
		float scale = ed.mcv.getScaleX();
		// The bitmap holds the whole 640x480 work at the preview's scale.
		Bitmap shown = Bitmap.createBitmap((int) (640 * scale), (int) (480 * scale), Bitmap.Config.ARGB_8888);
		Date now = new Date();
		clock.OnDrawThread(new Canvas(shown), scale, scale);
		// The minute hand turns 6 degrees a minute, seconds included; at 15 minutes it is 90
		// degrees, pointing right.
		double minute = (now.getMinutes() + now.getSeconds() / 60.0) * 6 * Math.PI / 180;
		// c is the dial's centre, as the clock spans 0 to 480 on both axes; r is 30% of its size
		// out from the centre, on the minute hand.
		float c = 240 * scale, r = 0.3f * 480 * scale;
		assertEquals("the dial", Color.WHITE, shown.getPixel(4, 4));
		assertEquals("the pivot", Color.RED, shown.getPixel((int) c, (int) c));
		assertEquals("the minute hand", Color.RED, shown.getPixel((int) (c + r * Math.sin(minute)), (int) (c - r * Math.cos(minute))));
	}
}
