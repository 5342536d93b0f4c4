/*
 * Device and network helpers: a connectivity check, an IMEI lookup and a direct image fetch that
 * goes around Protocol and the cache.
 */
package tsou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {
	private static final String TAG = "Utils";

	/** 是否有已连接的网络 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** 设备 IMEI，无权限或取不到时为 "" */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = manager.getDeviceId();
			// Devices without telephony may return null; that and a missing permission both become
			// an empty string.
			return (imei == null) ? "" : imei;
		} catch (SecurityException e) {
			Log.v(TAG, "no permission to read IMEI");
			return "";
		}
	}

	/** 该地址的图片，失败为 null */
	public static Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			// Blocks the calling thread for the whole download.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.v(TAG, "getBitmap fail " + url);
			return null;
		}
	}
}
