/*
 * Static helpers with no shared state: they parse ints, show toasts and dialogs, copy, fill and
 * decode little-endian byte arrays, read the package version, check the Wi-Fi connection, post
 * notifications, print to the console and count characters. Each method stands alone, so they can
 * be called in any order.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.ralroren.mcsvr.McFileUtils;

public class sa {
	
	/**
	 * Parses a decimal int after trimming; null, blank or unparsable text gives 0, so 0 is also
	 * what a real "0" returns. Out-of-range text such as "3000000000" fails to parse and gives 0,
	 * and " 42 " gives 42.
	 */
	public static int getInt(String mess)
	{
		if( mess==null ) return 0;
		mess = mess.trim();
		if( mess.length()==0 )
		{
			return 0;
		}
		int ret = 0;
		try{
			ret = Integer.parseInt(mess);
		}
		catch(Exception e)
		{
			ret = 0;
		}
		return ret;
	}

	public static void ShowMsgBox(final Activity ctx, final String msg, final boolean islong) {
		// A toast has to be shown on the UI thread. The check goes by the thread's name, so code
		// already running as "main" shows it at once, and any other thread posts it through
		// runOnUiThread.
		if( "main".equals(Thread.currentThread().getName()) )	// 如果已经位于主线程 
		{
			Toast.makeText(ctx, msg, islong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
		}
		else
		{
			ctx.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(ctx, msg, islong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void ShowMsgBox(Activity cxt, String msg) {
		ShowMsgBox(cxt, msg, false);
	}

	/**
	 * This Context overload shows a short toast on the calling thread with no thread check, unlike
	 * the Activity overloads.
	 */
	public static void ShowMsgBox(Context ctx, String x) {
		Toast.makeText(ctx, x, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a dialog with a single positive button whose listener is empty, so a click only
	 * dismisses it.
	 */
	public static void MsgBox(Context context, String mess)
	{
		new AlertDialog.Builder(context)                      
        .setMessage(mess)                            
        .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
        })
        .show();
	}

	/**
	 * Copies forward one byte at a time; both ranges must lie inside their arrays or an
	 * ArrayIndexOutOfBoundsException is thrown part-way, after some bytes are already written.
	 */
	public static void   memcpy(byte []to, int tooff, byte[]from, int fromoff, int size) {
		for (int i=0;i<size;i++) {
			to[tooff + i] = from[fromoff + i];
		}
	}

	/**
	 * Only the low 8 bits of c are stored, so c = 0x1FF writes (byte)0xFF.
	 */
	public static void   memset(byte[] buf, int offset, int size, int c) {
		byte b = (byte) c;
		for (int i=0;i<size;i++) 
			buf[offset+i] = b;
	}
	/**
	 * Little-endian: bytes 01 02 00 00 give 0x0201 = 513, and a set high bit in buf[off+3] makes
	 * the result negative.
	 */
	public static int buf2int(byte []buf, int off) {
		  return (buf[off + 0] & 0xff) + ((buf[off + 1] & 0xff) << 8) + ((buf[off + 2] & 0xff) << 16) + ((buf[off + 3] & 0xff) << 24);
	}
	/**
	 * Little-endian pair cast to short, so FF FF gives -1 and 34 12 gives 0x1234.
	 */
	public static short buf2short(byte []buf, int off) {
		  return (short)((buf[off + 0] & 0xff) + ((buf[off + 1] & 0xff) << 8));
	}	
	/**
	 * Returns 0 when the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context cxt) {
		int t;
		try {
			t = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			t = 0;
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * Falls back to "1.0" when the package lookup fails.
	 */
	public static String getVersionName(Context cxt) {
		String t;
		try {
			t = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			t = "1.0";
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * Returns true only when Wi-Fi is enabled, its state is WIFI_STATE_ENABLED, the Wi-Fi network
	 * is connected, and the SSID after McFileUtils.makeSSID does not contain "MC100AP"; every
	 * other path returns false.
	 */
	public static boolean isWifiOk( Context context )
	{
		WifiManager mWifiManager = ( WifiManager )context.getSystemService( Context.WIFI_SERVICE );
		if( mWifiManager != null && mWifiManager.isWifiEnabled() ){
			if( mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED ){
				return false;
			}
			ConnectivityManager connManager = ( ConnectivityManager )context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo networkInfo = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if( networkInfo != null && networkInfo.isConnected() )
			{
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if( wifiInfo != null ){
					String ssid = wifiInfo.getSSID();
					ssid = McFileUtils.makeSSID( ssid );
					return ( ssid.indexOf( "MC100AP" ) < 0 );
				}
			}
		}
		return false;
	}
	/**
	 * Posts info under id, and a later call with the same id replaces the earlier notice. On
	 * Android O and later the "notice" channel is created on every call, which does not add a
	 * second channel with the same id.
	 */
	public static void showNotice(Context ctx, int id, String info) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later show a notice only on a channel, and every version needs a small icon.
		Notification.Builder builder = new Notification.Builder(ctx);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("notice",
					ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("notice");
		}
		// The app's own icon serves as the small icon; the ticker text and default sound are set
		// on the built object before notify.
		Notification notification = builder.setSmallIcon(ctx.getApplicationInfo().icon).setContentText(info).build();
		notification.tickerText = info;
		notification.defaults = Notification.DEFAULT_SOUND;
    	mNotificationManager.notify(id, notification);
	}
	
	public static void ps(String s)
	{
		System.out.println(s);
	}
	/**
	 * Formats with String.format, so a format that does not match args throws
	 * IllegalFormatException.
	 */
	public static void ps(String format, Object ...args)
	{
		String s = String.format(format, args);
		System.out.println(s);
	}
	/**
	 * Counts exact char matches; null text gives 0.
	 */
	static public int countof(String text,char ch){
		if(text==null) return 0;
		int count=0;
		for(int i=0;i<text.length();++i){
			if(text.charAt(i)==ch) ++count;
		}
		return count;
	}	
}
