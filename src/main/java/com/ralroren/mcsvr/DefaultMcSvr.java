/*
 * No-op implementation of IMcSvrActivity. Every callback does nothing and every query returns
 * false, 0 or null, except getCurTick, which returns the current wall-clock time in milliseconds.
 * Callers receive null from getDgnInfo, getWeaterInfo, getDebugMess1 and getExInfo.
 */
package com.ralroren.mcsvr;

import android.os.Message;

import java.util.Date;

public class DefaultMcSvr implements IMcSvrActivity{

	@Override
	public boolean onMcvError(int err) {
		return false;
	}

	@Override
	public Mcv.TDgnInfo getDgnInfo() {
		return null;
	}

	@Override
	public void sendMessage(Message msg) {
	}

	@Override
	public void set_lastDrawTick(long deltaTick) {
	}

	@Override
	public long get_deltaTick() {
		return 0;
	}

	@Override
	public long getCurTick() {
		return new Date().getTime();
	}

	@Override
	public void onMcvEnd(Object te) {
	}

	@Override
	public void startGetWeather(String loc, String period) {
	}

	@Override
	public boolean IsGetWeather() {
		return false;
	}

	@Override
	public Weather.WeatherInfo[] getWeaterInfo() {
		return null;
	}

	@Override
	public String getDebugMess1() {
		return null;
	}

	@Override
	public void saveError(Exception e, String msg) {
	}

	@Override
	public boolean onSetBackColor(int color) {
		return false;
	}

	@Override
	public String getExInfo(String key, String defval) {
		// Ignores defval and returns null.
		return null;
	}

	@Override
	public void RestartMcSvr() {
	}

}
