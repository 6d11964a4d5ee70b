/*
 * Keeps process-wide state for the app and serves it to other classes. On start it initialises the
 * Baidu map SDK, publishes itself in the static application field, opens the private preferences
 * file, and wires a Handler to a ParentControl so that login replies reach processMessage. A
 * worker thread measures the device clock against the server and derives isSunday from the
 * server-adjusted time. If preferences hold a non-empty user id, it starts SMBService and logs
 * that user in again. The same preferences file caches the current order and driver photos by car
 * number, which SMBService reads back through getOrder.
 */
package galnovik.odcc.smb.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.service.SMBService;
import galnovik.odcc.smb.utils.TimeUtil;

import org.springframework.util.support.Base64;

public class SMBClientApplication extends Application {

	protected static final String TAG = "SMBClientApplication";
	private SharedPreferences share;
	private String SHAREPREFERENCE_NAME = "smb_galnovik";
	/**
	 * Written by processMessage when a 1600 login reply arrives, and shared statically across the
	 * app; it stays null until then unless other code sets it.
	 */
	public static User user = null;
	public static List<SMBAPPCloud.RouteInfo> routes;

	private Handler handler;
	private ParentControl control;

	/**
	 * Assigned in onCreate before startService runs, so SMBService can read it from its own
	 * onCreate.
	 */
	public static SMBClientApplication application;

	// 本地时间减服务器时间(ms)；今天是否停运（周末或5月2日）
	public long timeDiffert;
	public boolean isSunday;
	public boolean appointSuccess, queryRouteAndNetErr, isRouteChange, isStart, isForTimeResult, isLogout;
	public boolean isfirst = true;
	public boolean update = true;
	public String SelectStation;
	public String version;
	public int goOutTimes;
	// 微信分享的状态，跨WXEntryActivity实例保存（"" 直到 wxapi 分享过：应用分享的回复也到这里）
	public String action = "", orderNo, flag;
	public int shareType;
	public byte[] img;

	@Override
	public void onCreate() {

		super.onCreate();

		// The map SDK is initialised first so that its types, such as LatLng, are ready before
		// anything else runs.
		SDKInitializer.initialize(this);
		application = this;
		// Must be opened before toLogin, which reads the saved user through getUser_2; every
		// accessor below still checks share for null.
		share = getApplicationContext().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Creates control before toLogin calls control.login; in the reverse order login would hit
		// a null control.
		handlerControl();
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs off the main thread so fetching the server time does not hold up onCreate; until it
		// finishes, timeDiffert stays 0 and isSunday false.
		new Thread() {
			public void run() {
				long serverTime = TimeUtil.getTime();
				// A non-positive result leaves timeDiffert at 0, so isSunday falls back to the
				// device clock. Example: local 10:00:05 against server 10:00:00 gives 5000, and
				// 10:00:05 minus 5000 ms checks 10:00:00.
				if (serverTime > 0) {
					timeDiffert = System.currentTimeMillis() - serverTime;
				}
				isSunday = TimeUtil.isSunday(new Date(System.currentTimeMillis() - timeDiffert));
			}
		}.start();
		Log.i(TAG,"\u6267\u884C\u767B\u5F55\u64CD\u4F5C\uFF01");
		toLogin();
	}

	/**
	 * 自动登陆
	 */
	public void toLogin() {
		// getUser_2 always returns a User object; with nothing stored its userid is null.
		User us = getUser_2();
		// An id cleared by deleteUser or never saved stops here, so neither the service nor
		// auto-login starts.
		if (us.userid == null || us.userid.equalsIgnoreCase("")) {
			return;
		} else {
			startService();
			toLogin(us);
		}
	}
	
	
	public void startService(){
	Intent intent = new Intent(this,SMBService.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startService(intent);
	}

	private void toLogin(User us) {
		Log.i(TAG, "toLogin   \u542f\u52A8\u7A0B\u5E8F\u65F6\u767B\u5F55");
		// ParentControl was given handler in handlerControl; messages it posts there reach
		// processMessage.
		control.login(us);
	}

	private void processMessage(Message msg) {
		switch (msg.what) {
		// 1600 carries the logged-in User in msg.obj, which replaces the static user shared by the
		// app.
		case 1600:
			this.user = (User) msg.obj;
			Log.i(TAG, "\u5E94\u7528\u542F\u52A8\u767B\u5F55\u6210\u529F\uFF01");
			
			
			break;
		// A network failure only shows a short toast; user keeps its old value and no retry is
		// made here.
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "\u8FDE\u63A5\u4E0D\u4E0A\u670D\u52A1\u5668\uFF0C\u8BF7\u786E\u8BA4\u7F51\u7EDC\u53EF\u7528\u540E\u91CD\u8BD5\uFF01", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "\u63A5\u6536\u5230Handler\u6D88\u606F\uFF1A   "+msg.what);
				processMessage(msg);
				// Returning false lets Handler's own handleMessage run as well, which does nothing
				// for a plain Handler.
				return false;
			}
		});
		control = new ParentControl(this, handler);
	}

	public static SMBClientApplication getAppliation() {
		return application;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	/**
	 * Each profile field goes under its own key in one synchronous commit; the icon is stored as
	 * Base64 text and skipped when null, so an earlier icon stays in place.
	 */
	public void saveUser(User user) {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			editor.putString("userid", user.userid);
			editor.putString("password", user.password);
			editor.putString("token", user.token);
			editor.putString("idcard", user.idcard);
			editor.putString("email", user.email);
			editor.putString("username", user.username);
			editor.putInt("sex", user.sex);
			editor.putInt("age", user.age);
			editor.putInt("industry", user.industry);
			editor.putString("company", user.company);
			if (user.icon != null) {
				String icon = Base64.encodeBytes(user.icon);
				editor.putString("icon", icon);
			}
			editor.commit();
		}
	}

	/**
	 * Clears the profile so the next toLogin finds no userid; returns the commit result, or false
	 * when share is not open.
	 */
	public boolean deleteUser() {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			editor.putString("userid", null);
			editor.putString("password", null);
			editor.putString("token", null);
			editor.putString("idcard", null);
			editor.putString("email", null);
			editor.putString("username", null);
			editor.putString("sex", null);
			editor.putInt("age", 0);
			editor.putInt("industry", 0);
			editor.putString("company", null);
			editor.putString("icon", "");
			return editor.commit();
		}
		return false;
	}

	/**
	 * Rebuilds a User from the keys saveUser writes; missing strings come back null and ints 0,
	 * except industry, which defaults to 1.
	 */
	public User getUser_2() {
		User user = new User();
		
		Log.i(TAG, "\u83B7\u53D6User ");
		if (share != null) {
			user.userid = share.getString("userid", null);
			user.password = share.getString("password", null);
			user.token = share.getString("token", null);
			user.idcard = share.getString("idcard", null);
			user.email = share.getString("email", null);
			user.username = share.getString("username", null);
			user.sex = share.getInt("sex", 0);
			user.age = share.getInt("age", 0);
			user.industry = share.getInt("industry", 1);
			user.company = share.getString("company", null);
			try {
				// If Base64 decoding throws IOException, the icon becomes an empty array rather
				// than null.
				user.icon = Base64.decode(share.getString("icon", ""));
			} catch (IOException e) {
				user.icon = new byte[] {};
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Stores the order fields that getOrder and SMBService need later; info must not be null.
	 */
	public void saveOrder(SMBAPPCloud.PassengerOrderInfo info) {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			editor.putString("carId", info.getCarInfo().getCarid());
			editor.putString("driverName", info.getCarInfo().getDriverName());
			editor.putString("orderNo", info.getOrderno());
			editor.putString("carNum", info.getCarInfo().getCarNum());
			editor.putInt("trainId", info.getTrainid());
			editor.putLong("dTime", info.getDepartureDatetime());
			editor.putString("stationNameB", info.getStationNameB());
			editor.putString("stationNameE", info.getStationNameE());
			editor.commit();
		}
	}

	/**
	 * stationNameB and stationNameE are left as they are, but getOrder ignores every field once
	 * orderNo is null.
	 */
	public void deleteOrder() {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			editor.putString("carId", null);
			editor.putString("driverName", null);
			editor.putString("orderNo", null);
			editor.putString("carNum", null);
			editor.putInt("trainId", 0);
			editor.putLong("dTime", 0);
			editor.commit();
		}
	}

	/**
	 * Returns a builder refilled from the saved order, or null when no orderNo is stored;
	 * SMBService treats null as no pending order.
	 */
	public SMBAPPCloud.PassengerOrderInfo.Builder getOrder() {
		SMBAPPCloud.PassengerOrderInfo.Builder info = SMBAPPCloud.PassengerOrderInfo.newBuilder();
		Log.i(TAG, "info--" + share.getString("orderNo", null));
		if (share != null) {
			// orderNo acts as the presence flag for the whole saved order.
			if (share.getString("orderNo", null) != null) {

				info.setOrderno(share.getString("orderNo", null));
				info.setTrainid(share.getInt("trainId", 0));
				info.setDepartureDatetime(share.getLong("dTime", 0));
				info.setStationNameB(share.getString("stationNameB", ""));
				info.setStationNameE(share.getString("stationNameE", ""));
				info.setCarInfo(SMBAPPCloud.CarInfo
						.newBuilder()
						.setCarid(share.getString("carId", null))
						.setCarNum(share.getString("carNum", null))
						.setDriverName(share.getString("driverName", null))
						.build());
			} else
				info = null;
		}
		return info;
	}

	/**
	 * 按车牌号缓存司机照片（Base64）
	 */
	public void savePic(SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos) {
		// Null entries and empty photos are skipped, so any photo cached earlier for that car
		// survives; all writes share one commit under keys "pic" plus the car number.
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			for (SMBAPPCloud.QueryCarInfoResponseCommand carInfo : carInfos) {
				if (carInfo != null && !carInfo.getDriverPic().isEmpty()) {
					editor.putString("pic" + carInfo.getCarNum(), Base64.encodeBytes(carInfo.getDriverPic().toByteArray()));
				}
			}
			editor.commit();
		}
	}

	public String getDriverPic(String carNum) {
		// Reads the key savePic wrote; returns null when nothing is cached or preferences are not
		// open.
		return share == null ? null : share.getString("pic" + carNum, null);
	}

	/**
	 * 用户最近一次定位，没有时返回null
	 */
	public LatLng llUser() {
		// Takes the first enabled provider, in getProviders order, that has a last known fix; no
		// new fix is requested, so the point may be old.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		return null;
	}

}
