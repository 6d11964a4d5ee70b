/*
 * Time helpers that fetch a timestamp from an HTTP server's Date header, check the device's
 * default time zone ID, and read calendar fields in a fixed GMT+8 zone. Those fields are used to
 * flag Saturdays, Sundays and May 2, and to format dates as yyyyMMdd. The methods share no state.
 */
package galnovik.odcc.smb.utils;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class TimeUtil {
	/**
	 * 获取服务器时间戳，失败时返回-1
	 */
	public static long getTime() {
		// URLConnection.getDate() yields 0 when the response has no Date header. So 0 means no
		// date was sent, and -1 means the connection failed.
		long value = 0;
		try {
			// The server comes from the system property smb.time.url, with a built-in fallback.
			URL url = new URL(System.getProperty("smb.time.url", "http://www.baidu.com")); // 取得资源对象

			URLConnection uc = url.openConnection(); // 生成连接对象

			// connect() blocks on network I/O until the server answers or fails.
			uc.connect(); // 发出连接

			value = uc.getDate(); // 取得网站日期时间
		} catch (IOException e) {
			e.printStackTrace();
			value = -1;
		} finally {
			return value;
		}
	}

	private static String getSystemTimeZoom() {
		TimeZone zoon = TimeZone.getDefault();
		return zoon.getID();
	}

	public static boolean isDefaultTimeZoom() {
		// This is an exact ID match, so a zone with the same offset but another ID, such as
		// "GMT+08:00", returns false.
		return getSystemTimeZoom().equals("Asia/Shanghai");
	}

	/**
	 * 判断是否是周六周日或5月2日
	 */
	public static boolean isSunday(Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		// Setting the zone after setTime keeps the instant and recomputes fields, so month, day
		// and weekday are read in GMT+8 whatever the device zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		String mDay = String.valueOf(c.get(Calendar.DATE));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		Log.i("TimeUtils", "mWay:" + mWay);
		// DAY_OF_WEEK 1 is Sunday and 7 is Saturday. Month and day are joined unpadded, so May 2
		// gives "5"+"2" = "52", and no other month and day pair gives that string; for example,
		// December 5 gives "125".
		if ("1".equals(mWay) || "7".equals(mWay) || (mMonth + mDay).equals("52")) {
			return true;
		}
		return false;
	}

	/**
	 * 将日期格式化为yyyyMMdd
	 * @param time 日期
	 */
	public static String getTimes(Date time) {
		String mYear, mMonth, mDay;
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取年份
		// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two digits
		// while the year is not; for example, March 7 gives "03" and "07".
		int Month = c.get(Calendar.MONTH) + 1;
		if (Month >= 10) {
			mMonth = String.valueOf(Month);
		} else {
			mMonth = "0" + String.valueOf(Month);
		}
		int Day = c.get(Calendar.DATE);
		if (Day >= 10) {
			mDay = String.valueOf(Day);
		} else {
			mDay = "0" + String.valueOf(Day);
		}

		return mYear + mMonth + mDay;
	}
}
