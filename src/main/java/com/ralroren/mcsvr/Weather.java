/*
 * Fetches a three-day forecast for a city from a JSON weather service on a background thread and
 * keeps it for later reads. startGetWeather records the caller and city, then DoConnect starts a
 * thread that runs getWeatherHttp, which requests the forecast and parses the reply into m_wf. The
 * activity is then sent message 8001, with arg1 0 on success and 1 on failure. getstate is 1 while
 * a request runs and afterwards holds getWeatherHttp's result code.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
	public static class WeatherInfo {
		public String wea = "";
		public String temp = "";
		public String wind = "";
	}

	private static String URL = "";
	// The weather service that getWeatherHttp asks; a setting, so runs and tests can point it
	// elsewhere.
	public static String host = "http://ali-weather.showapi.com";

	private String weather = null;
	private String city = null;
	private String citycode = null;
	// 访问状态
	private volatile int getstate = 0;

	private long lastgettime = 0;
	// 接收结果消息的界面
	private IMcSvrActivity mcsvr = null;
	// 解析后的天气数据
	WeatherInfo[] m_wf = null;

	// 开启访问线程，解析天气信息
	public void startGetWeather(IMcSvrActivity mcsvr_, String city_,
			String code_) {
		System.out.println("d9: startGetWeather" + city_ + code_);

		// While a request is running, new calls return without changing the city or the caller.
		if (getstate == 1) {
			return;
		}
		mcsvr = mcsvr_;
		city = city_;
		citycode = code_;
		DoConnect();
	}

	// 取出天气
	public boolean getWeather(int day, WeatherInfo wf) {
		if (m_wf != null) {
			// Days 0 to 2 come from f1 to f3; day 3 or higher returns false and leaves wf
			// unchanged.
			if (day < m_wf.length) {
				wf.temp = m_wf[day].temp;
				wf.wea = m_wf[day].wea;
				wf.wind = m_wf[day].wind;
				return true;
			}
		}
		return false;
	}

	private void DoConnect() {
		// Returns without fetching when no code is given, even though only the city goes into the
		// query.
		if (citycode == null) {
			return;
		}
		getstate = 1;
		new Thread(new Runnable() {
			public void run() {
				System.out.println("d9: plug!");
				getstate = getWeatherHttp(city, citycode);
				if (mcsvr != null) {
					Message m = new Message();
					m.what = 8001;
					// Only result 2 counts as success; 3 (reply not parsed) and 4 (request or read
					// error) both report 1.
					m.arg1 = getstate == 2 ? 0 : 1;
					mcsvr.sendMessage(m);
				}
			}
		}).start();
	}

	public int getWeatherHttp(String city, String citycode) {
		Map<String, String> headers = new HashMap<String, String>();
		String appcode = "YOUR_APPCODE";
		// 最后在header中的格式(中间是英文空格)
		headers.put("Authorization", "APPCODE " + appcode);
		Map<String, String> querys = new HashMap<String, String>();

		querys.put("area", city);
		// All optional extras are turned off, since only the f1 to f3 day forecasts are parsed.
		querys.put("need3HourForcast", "0");
		querys.put("needAlarm", "0");
		querys.put("needHourData", "0");
		querys.put("needIndex", "0");
		querys.put("needMoreDay", "0");
		HttpResponse response;
		try {
			response = HttpUtils.doGet(host,
					"/area-to-weather", "GET", headers, querys);
			if (!parseWeather(EntityUtils.toString(response.getEntity())))
				return 3;
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}
		return 2;
	}

	// 解析json天气信息
	public boolean parseWeather(String weather) {
		if (weather == null)
			return false;
		try {
			// A reply without showapi_res_body, or missing any field read below, throws
			// JSONException and returns false.
			JSONObject jsonobj = (new JSONObject(weather))
					.getJSONObject("showapi_res_body");
			if (jsonobj == null)
				return false;
			// The three entries are created once and then overwritten in place by each later
			// parse.
			if (m_wf == null) {
				m_wf = new WeatherInfo[3];
				for (int i = 0; i < m_wf.length; i++) {
					m_wf[i] = new WeatherInfo();
				}
			}
			if (!parseWeaher1(jsonobj, "f1", m_wf[0]))
				return false;
			if (!parseWeaher1(jsonobj, "f2", m_wf[1]))
				return false;
			if (!parseWeaher1(jsonobj, "f3", m_wf[2]))
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	boolean parseWeaher1(JSONObject jsonobj, String name, WeatherInfo wi)
			throws JSONException {
		JSONObject jdby = jsonobj.getJSONObject(name);
		if (jdby == null)
			return false;
		String dd = jdby.getString("day_weather");
		if (dd == null)
			return false;
		String dn = jdby.getString("night_weather");
		if (dn == null)
			return false;
		// Equal day and night conditions give one word; otherwise the two are joined with 转, so 晴
		// and 多云 give 晴转多云.
		if (dd.equals(dn))
			wi.wea = dd;
		else
			wi.wea = dd + "转" + dn;
		String tn = jdby.getString("night_air_temperature");
		String td = jdby.getString("day_air_temperature");
		if (tn == null || td == null)
			return false;
		// Both temperatures at 20 give 20℃; otherwise the result reads night~day, for example
		// 12℃~20℃.
		if (tn.equals(td))
			wi.temp = tn + "℃";
		else
			wi.temp = String.format("%s℃~%s℃", tn, td);
		dn = jdby.getString("day_wind_power");
		if (dn == null)
			return false;
		tn = dn;
		// 风力只保留第一个空格之前的部分
		int p = dn.indexOf(' ');
		// Requiring p > 0 keeps the whole value when it begins with a space.
		if (p > 0)
			tn = dn.substring(0, p);
		wi.wind = tn;
		return true;
	}

	/**
	 * Always reports success and does not use its arguments.
	 */
	public boolean InitPlugIn(Context myActivity, ClassLoader loader) {
		return true;
	}
}
