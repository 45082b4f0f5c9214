/*
 * Turns a security type name into a WifiCipherType. It then builds a WifiConfiguration for that
 * type, or reuses a network the phone already knows, and asks the WifiManager passed in to join
 * it.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network, such as a controller's hotspot.
 */
public class WifiConnect {

	/**
	 * INVALID is returned for names that match no known type. Connect treats it like an open
	 * network.
	 */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	WifiManager wifiManager;

	public WifiConnect(WifiManager wm) {
		wifiManager = wm;
	}

	/** The SSID the phone is joined to, without quotes; "" when none. */
	public static String getCurWifiSSID(Context c) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// getSSID wraps a readable SSID in double quotes. For example, "\"Led01\"" becomes Led01
		// below.
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
			return "";
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/** "" or "NONE" is an open network; otherwise WPA or WEP by name. */
	public WifiCipherType GetWifiType(String type) {
		if (type == null || type.length() == 0 || type.equalsIgnoreCase("NONE"))
			return WifiCipherType.WIFICIPHER_NOPASS;
		// The match is case-insensitive and WPA is checked first. "WPA2-PSK" gives WPA, and so
		// does a name that contains both WPA and WEP.
		if (type.toUpperCase().contains("WPA"))
			return WifiCipherType.WIFICIPHER_WPA;
		if (type.toUpperCase().contains("WEP"))
			return WifiCipherType.WIFICIPHER_WEP;
		return WifiCipherType.WIFICIPHER_INVALID;
	}

	public boolean Connect(String ssid, String pwd, WifiCipherType type) {
		// Wi-Fi is switched on first because a network cannot be added or joined while it is off.
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		WifiConfiguration c = new WifiConfiguration();
		// WifiConfiguration expects the SSID and a text passphrase wrapped in double quotes.
		c.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_WPA) {
			c.preSharedKey = "\"" + pwd + "\"";
		} else if (type == WifiCipherType.WIFICIPHER_WEP) {
			// The key is stored as slot 0, and that slot is used for sending. Both open and shared
			// authentication are allowed.
			c.wepKeys[0] = "\"" + pwd + "\"";
			c.wepTxKeyIndex = 0;
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			c.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			c.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int id = wifiManager.addNetwork(c);
		// addNetwork returns a negative id on failure. Short-circuiting then skips enableNetwork.
		// Passing true disables the other networks so the phone joins this one.
		return id >= 0 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
	}

	/** Joins a network the phone already knows. */
	public boolean ConnectExists(String ssid) {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list == null)
			return false;
		for (WifiConfiguration c : list) {
			// The first configured network with the matching quoted SSID is joined. The stored
			// password is reused.
			if (c.SSID != null && c.SSID.equals("\"" + ssid + "\""))
				return wifiManager.enableNetwork(c.networkId, true) && wifiManager.reconnect();
		}
		return false;
	}
}
