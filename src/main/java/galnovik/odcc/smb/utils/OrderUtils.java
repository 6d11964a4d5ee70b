/*
 * Formats countdown milliseconds as minutes and seconds, and computes the great-circle distance in
 * metres between two longitude/latitude points with the haversine formula.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 订单相关：倒计时格式、两点距离
 */
public class OrderUtils {
	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371000;

	/** 方法都是静态的，实例不保存状态 */
	public OrderUtils(Context context) {
	}

	/**
	 * 剩余毫秒数格式化为 "mm:ss"
	 */
	public static String changeTimerFormat(long millis) {
		long seconds = millis / 1000;
		// Partial seconds are dropped and minutes are not wrapped into hours: 125999 ms gives
		// "02:05" and 3600000 ms gives "60:00".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 两点间地面距离（米），参数经度在前、纬度在后
	 */
	public static double DistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// Clamping h at 1 keeps asin defined when rounding pushes it just past 1; points one
		// degree of latitude apart come out at about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	/**
	 * 两点间距离（米），经度在前
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		return DistanceOfTwoPoints(lng1, lat1, lng2, lat2);
	}
}
