/*
 * Plain holder for a password, the last Wi-Fi name and the LED size.
 */
package com.ralroren.mcm;

public class LmsConfig {
	
	public String pwd = "";
	public String lastWifi = "";
	public int ledwidth = 0;
	public int ledheight = 0;
	
}
