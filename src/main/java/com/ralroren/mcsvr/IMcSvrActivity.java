/*
 * Callback contract between the drawing code and its host. It covers error and end reports,
 * message posting, tick timing, weather requests, background colour, extra-key lookup and restart.
 * The message codes are 8001 for weather, 8003 for a draw-thread error and 8004 for a needed
 * restart.
 */
package com.ralroren.mcsvr;

import android.os.Message;

public interface IMcSvrActivity {
	public static final int m_msg_OnDrawThreadError	= 0
			 + 8000	+3;
	public static final int m_msg_needRestart =  0
			+ 8000 + 4;
	public static final int m_msg_weather =  0
			 + 8000 + 1;

	public boolean onMcvError(int err);
	public Mcv.TDgnInfo getDgnInfo();
	public void sendMessage(Message msg);
	public void set_lastDrawTick(long deltaTick);
	public long get_deltaTick();
	public long getCurTick();
	public void onMcvEnd(Object te);
	public void startGetWeather(String city, String curaddr);
	public boolean IsGetWeather();
	public Weather.WeatherInfo[] getWeaterInfo();
	public String getDebugMess1();
	public void saveError(Exception e, String mess);
	public boolean onSetBackColor(int color);	// 设置 背景色 
	public String getExInfo(String what, String def);
	public void RestartMcSvr();
}
