/*
 * Holds app-wide saved settings: control password, last Wi-Fi, last sent screen size, animation
 * options, update counters and privacy consent.
 */
package com.ralroren.mcmlib;

public class LmsConfig {
	public String pwd="";//授权机控制密码
	public String lastWifi="";//最后连接的星空wifi
		
	public int ledwidth=0,ledheight=0;//最后发送的屏大小宽*高
		
	public int lxsize=256;//动画显示大小
	public int lxmode=0;//动画列表模式
	
	public int update_showcount=0;
	public String update_stag="";
	
	public boolean isCheckPrivacy=false;//是否勾选同意
	public int versionCodePrivacy=0;
}
