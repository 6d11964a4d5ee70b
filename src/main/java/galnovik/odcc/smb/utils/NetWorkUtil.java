/*
 * Reads connectivity and location state from system services: whether the active network is Wi-Fi,
 * and whether the GPS provider is switched on.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与定位状态
 */
public class NetWorkUtil {

	/** 当前网络是否为 WIFI */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as not Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** GPS 是否开启 */
	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
