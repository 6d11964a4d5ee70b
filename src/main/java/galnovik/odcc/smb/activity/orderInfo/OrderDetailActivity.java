/*
 * Shows one passenger order: trip details, a departure countdown and a map with the vehicle's
 * route, start and end markers, the user's own position and the vehicle's live position. initUI
 * reads the order from the launching intent and registers the broadcast receivers. It then starts
 * location, sensor and search services and, depending on order status, schedules a Timer that
 * polls the vehicle location through ParentControl. Control results arrive on handler and are
 * dispatched to processMessage, which draws the route and moves the vehicle marker. Check-in and
 * check-out broadcasts switch the screen from booked mode to riding mode or close it.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.activity.ParentActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.PtInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarLocationResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.RouteInfo;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.KjCountDownTimer;
import galnovik.odcc.smb.utils.NetWorkUtil;
import galnovik.odcc.smb.utils.OrderUtils;
import galnovik.odcc.smb.utils.ScreenUtils;
import galnovik.odcc.smb.utils.ToastUtil;

import org.springframework.util.support.Base64;

/**
 * 订单详情
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat", "HandlerLeak" })
public class OrderDetailActivity extends ParentActivity implements OnMapClickListener, OnGetRoutePlanResultListener {
	/**
	 * 日志的TAG
	 */
	private static final String TAG = "OrderDetailActivity";

	/**
	 * this
	 */
	private Context context;
	/**
	 * SDK广播监听者
	 */
	private SDKReceiver mReceiver;
	// Departure countdown text; it is hidden once the user has checked in or when the departure
	// time is already past in getTime.
	TextView orderCreatetime;
	TextView carNo;
	ImageView driverImage;
	TextView driverName;
	TextView starttime;
	TextView startdate;
	TextView seat;
	private TextView title;
	// Points of the route whose station names match this order, in GPS coordinates; each point's
	// getPtPrt number 1 marks the start and 3 marks the end.
	List<PtInfo> points;

	// Message codes consumed by mHandler, which receives them from the KjCountDownTimer created in
	// getTime.
	private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG = 1;
	private static final int UI_KAI_JIANG_ZHONG_MSG = 2;

	/**
	 * 定义签到和签退动作的IntentFilter
	 */
	private static final String ACTION2 = "galnovik.odcc.smb.CHECKOUT";
	private static final String ACTION1 = "galnovik.odcc.smb.CHECKIN";

	/**
	 * 方向传感器用于获取方位
	 */
	private SensorManager sm;
	/***
	 * 方向传感器监听
	 */
	private SensorEventListener sensorEventListener;

	/**
	 * 定位用的
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 地图相关的
	 */
	MapView mMapView;
	BaiduMap mBaiduMap;
	// Set after the first walking route result has been zoomed to, so later results while the user
	// walks do not re-zoom the map; cleared when navigation is turned off.
	boolean isFistDrawDaoHangLine;

	/**
	 * 车辆标记
	 */
	private Marker carMarker;
	Button myPositon;
	Intent intent1;
	boolean isFirstLoc = true; // 是否首次定位
	private MyLocationData locData;

	List<RouteInfo> routes = null; // 路线列表

	// 路线规划相关的
	RoutePlanSearch mSearch = null;
	OverlayManager routeOverlay = null;
	// Map rotation minus 180, updated when a map status change finishes; the polling path adds 180
	// back so the marker gets roadAngle plus the map rotation.
	private float angle;
	Bitmap carBitmap;

	// 传过来的PassengerOrderInfo对象
	PassengerOrderInfo info;
	Button optionBtn;

	ParentControl control;
	// 获取车辆的坐标
	QueryCarLocationResponseCommand reponse;
	CoordinateConverter cc;
	// Makes the first vehicle location result refit the map through showPoint; later results only
	// move the marker.
	private boolean isFirstGetCarPosition = true;
	/**
	 * 用户设置的上车点
	 */
	String sb = "";
	/**
	 * 用户设置的下车点
	 */
	String se = "";
	// Stop flag read by the polling TimerTask: 0 keeps querying, 1 cancels the timer on the next
	// tick; onStop and onDestroy set it to 1 and onResume resets it to 0.
	int index = 0;
	LatLng pointsPoint;

	/**
	 * 车辆运行路线点List
	 */
	ArrayList<LatLng> pointsLine;

	ArrayList<LatLng> bdpointsLine;
	LatLng llCar1;
	LatLng llUser;
	LatLng llCar2;
	// Vehicle position as received, converted to Baidu coordinates once the route is known; car
	// holds the offset position actually given to the marker.
	LatLng llCar;
	BitmapDescriptor mCurrentMarker;
	boolean changes = false;
	// 订单状态

	OrderstatusEnum statusTemp;
	RouteLine<?> route = null;
	LatLng llStart;
	LatLng llEnd;
	OverlayOptions ooUser;
	// Marker position derived from llCar after shifting by half the icon size in screen pixels;
	// the map status listeners re-apply it on every change.
	LatLng car = null;
	boolean popshow = false;
	BDLocation myLocation;
	// Current polling timer; each compareCarLocation call replaces it, so callers cancel the old
	// one first.
	private Timer timer;
	int times;

	// Delay before the first poll and interval between polls, both in milliseconds, passed
	// straight to Timer.schedule.
	long startTime = 0;
	int loopTime = 0;

	SMBAPPCloud.QueryCarInfoResponseCommand carInfos;
	LatLng carLocation;
	// Marker rotation derived from the reported heading as 360 minus the direction, so a direction
	// of 90 gives 270.
	double roadAngle;
	// Last heading pushed to the map's location layer; the sensor listener only pushes a new one
	// when the heading moves more than 15 degrees from it.
	double prevUserDegree = 0;

	float userDegree;

	// Updated by ConnectionChangeReceiver; while false and the order is checked in, the location
	// listener puts the vehicle marker at the user's own position.
	boolean isNetWorkAvalible = true;

	// Whether walking navigation to the start station is on; while on, each location fix may refit
	// the map through showUserAndStart(double).
	boolean haveDaoHangLine;
	// User position captured when navigation is switched on; drawWalkRoute plans from this fixed
	// point, not from later fixes.
	LatLng userDaoHangPosition;
	private ConnectionChangeReceiver connectionChangeReceiver;
	// Ensures the arrival dialog near the start station is shown at most once per screen.
	boolean isFristStationDetailDialog = false;

	// One flag per distance band in showUserAndStart(double), index 0 for the 4900–5000 m band
	// down to 8 for 50–100 m; a band refits the map only the first time it is entered.
	private boolean[] showOnce = new boolean[9];
	
	// Installed on the first location fix. Tapping a marker whose extra info has keys 1 (only the
	// start marker gets it) opens the station dialog. Map rotation or zoom re-applies the vehicle
	// marker's position and heading so it stays aligned with the road.
	private void initListener() {

		// 点点击监听器
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Bundle extraInfo = marker.getExtraInfo();
				if (extraInfo != null) {
					int keys = extraInfo.getInt("keys");
					Log.i("", "keys:" + keys);
					if (keys == 1) {
						DialogUtil.showStationDetailDialog(OrderDetailActivity.this, info.getStationNameB()).show();
					}
				}
				// Returning false leaves the map's own marker click handling in place.
				return false;
			}
		});
		// 地图状态改变
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				if (carMarker != null) {
					carMarker.setPosition(car);// 车的位置
					// Rotation equals road heading plus map rotation; angle is stored so that the
					// polling path in processMessage produces the same sum.
					carMarker.setRotate((float) (roadAngle + arg0.rotate));// 让车和道路的方向保持一致即可
					angle = arg0.rotate - 180;
				}

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				if (carMarker != null) {
					carMarker.setPosition(car);// 车的位置
					carMarker.setRotate((float) (roadAngle + arg0.rotate));// 让车和道路的方向保持一致即可
				}

			}
		});
	}

	/**
	 * 导航对话框
	 */
	public void showDaoHangDialog(String title) {

		// Lets the user toggle walking navigation from a dialog: on plans a walking route to the
		// start station, off removes the route overlay and resets the location layer. Unlike the
		// navigation button it does not update the button text or capture userDaoHangPosition.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View popupView = LayoutInflater.from(context).inflate(R.layout.baidumap_dialog, null);
		dialog.setContentView(popupView);

		TextView message = (TextView) popupView.findViewById(R.id.dialog_title);
		message.setText(title);
		Button ok = (Button) popupView.findViewById(R.id.dialog_ok);
		Button cancle = (Button) popupView.findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!haveDaoHangLine) {
					haveDaoHangLine = true;
					drawWalkRoute(llStart);

				} else {
					haveDaoHangLine = false;
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
					routeOverlay = null;
				}
				dialog.dismiss();

			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// handlerControl must run before initUI, because initUI already calls control to query the
		// route and start polling.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		context = this;
		handlerControl();
		initUI();
	}

	/***************************************************************************
	 * Handler control
	 **************************************************************************/
	Handler handler;

	// ParentControl posts its results to this handler, which is created on the main thread, so
	// processMessage always runs on the main thread.
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				// Returning false lets the Handler continue with its default message handling
				// after processMessage.
				return false;
			}
		});
		control = new ParentControl(this, handler);

	}

	/**
	 * 接收控制层的消息
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void processMessage(Message msg) {
		switch (msg.what) {

		// Route list arrives: the route for this order is chosen by station names, its start and
		// end points are converted from GPS to Baidu coordinates, the polyline and both markers
		// are drawn, and the map is refit one second later.
		case ParentControl.QUERY_ROUTE_INFO_SUCCESS:
			// 路线
			routes = (List<RouteInfo>) msg.obj;

			points = new ArrayList<>();
			if (routes != null && routes.size() > 0) {
				for (int i = 0; i < routes.size(); i++) {
					// Matching is case-insensitive on both start and end names; if several routes
					// match, the last one wins, and if none matches points stays empty and the
					// failure toast is shown.
					if (this.se.equalsIgnoreCase(routes.get(i).getEndStationName()) && this.sb.equalsIgnoreCase(routes.get(i).getStartStationName())) {
						points = routes.get(i).getPtInfoList(); // 车的运行路线 就通过循环点 一个个连接起来的

					}
				}
				// Start and end are found by point type, not by position in the list, so a route
				// without a type-1 or type-3 point leaves llStart or llEnd unchanged.
				if (points != null && points.size() > 0) {

					// 运行路线bdLineList
					pointsLine = new ArrayList<>();
					bdpointsLine = new ArrayList<>();
					// 坐标转换
					cc = new CoordinateConverter();

					if (points != null) {

						for (int i = 0; i < points.size(); i++) {

							pointsPoint = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
							pointsLine.add(pointsPoint);

							// CoordinateConverter is reused: from and coord are set again before
							// each convert so every conversion starts from GPS input.
							if (points.get(i).getPtPrt().getNumber() == 1) {
								// 地球坐标下的起点
								LatLng llStarts = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
								cc.from(CoordinateConverter.CoordType.GPS);
								cc.coord(llStarts);
								llStart = cc.convert();

							}
							if (points.get(i).getPtPrt().getNumber() == 3) {
								LatLng llEnds = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
								// 地球坐标下的终点
								cc.from(CoordinateConverter.CoordType.GPS);
								cc.coord(llEnds);
								llEnd = cc.convert();

							}
						}
					}

					// drawRoute scans the same points again, recomputing llStart and llEnd, and
					// then draws the polyline.
					drawRoute();

					// 画终点
					if (llEnd != null) {
						BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
						Log.i(TAG, "终点" + llEnd.latitude + "   " + llEnd.longitude);
						OverlayOptions ooend = new MarkerOptions().position(llEnd).icon(end).zIndex(9).draggable(false);
						mBaiduMap.addOverlay(ooend);
					}
					// 画起点
					if (llStart != null) {
						BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
						Log.i(TAG, "起点" + llStart.latitude + "   " + llStart.longitude);
						OverlayOptions oostart = new MarkerOptions().position(llStart).icon(start).zIndex(9).draggable(false);
						// The bundle with keys 1 marks this as the start marker for the click
						// listener in initListener.
						Marker mstart = (Marker) (mBaiduMap.addOverlay(oostart));
						Bundle bundle = new Bundle();
						bundle.putInt("keys", 1);

						mstart.setExtraInfo(bundle);

					}
					// The one-second delay lets the overlays be added before showPoint fits the
					// map to the user, vehicle, start and end.
					handler.postDelayed(new Runnable() {
						public void run() {
							showPoint(llUser, llCar, llStart, llEnd); // 获取路线 画点位置

						}

					}, 1000);

				} else {
					ToastUtil.showToastShort(this, R.string.failedToGetLine);
				}

			} else {
				ToastUtil.showToastShort(this, R.string.failedToGetLine);
			}

			break;
		// Route query failed: only a toast is shown; polling continues and the map keeps its
		// current view.
		case ParentControl.QUERY_ROUTE_INFO_FAIL:
			ToastUtil.showToastShort(this, R.string.failedToGetLine);
			break;

		case ParentControl.QUREYCAR_LOCITION_SUCCESS:
			Log.i(TAG, "车辆位置获取成功！");
			// Vehicle location result; reponse may be null, in which case a fixed fallback
			// coordinate is used.
			reponse = (QueryCarLocationResponseCommand) msg.obj;
			if (reponse == null) {
				// Fallback position used when the response is missing, so the marker logic below
				// has a non-null position.
				llCar = new LatLng(30.481187, 114.415532);
				llCar1 = new LatLng(30.481187, 114.415532);

			} else {
				// The heading is converted here and the raw coordinates are read next; a zero
				// latitude or longitude is also replaced by the fallback position.
				roadAngle = 360 - reponse.getDirection(); // 方向转换：360 减去车头方向
				// 地球坐标下车的位置
				llCar = new LatLng(reponse.getCarlat(), reponse.getCarlng());
				if (reponse.getCarlat() == 0 || reponse.getCarlng() == 0) {
					llCar = new LatLng(30.481187, 114.415532);
					llCar1 = llCar;
				}

			}

			// 车
			if (points != null && points.size() > 1) {

				// 从地球坐标下将车的位置转换为百度坐标下
				cc = new CoordinateConverter();
				// Conversion from GPS to Baidu coordinates happens only once the route holds more
				// than one point; before that the raw position is used as is.
				cc.from(CoordinateConverter.CoordType.GPS);
				cc.coord(llCar);
				llCar = cc.convert();

			}

			if (llCar != null) {

				// processMessage runs on the main thread after initUI has returned, so carBitmap
				// is already set here.
				Log.i(TAG, "图片宽高" + carBitmap.getWidth() + "     " + carBitmap.getHeight());
				Log.i(TAG, "roadAngle=" + roadAngle);

				// 图片的中心点就是车图标所在的点 计算的时候就需要减去 图片的宽高 才能正确的显示车 是为了解决按照图片中心点显示点的位置不对的问题
				Projection projection = mBaiduMap.getProjection();
				if (projection != null) {

					Log.i(TAG, "转换前车的位置" + llCar.toString());

					// The icon is drawn centred on its position, so the target is shifted up and
					// left by half its size in pixels: a 40×60 icon at screen point (500, 800)
					// goes to (480, 770), which is converted back to LatLng.
					Point screenLocation = projection.toScreenLocation(llCar);

					Point newPoint = new Point(screenLocation.x - (carBitmap.getWidth() / 2), screenLocation.y - (carBitmap.getHeight() / 2));
					Log.i(TAG, llCar.toString());
					Log.i(TAG, projection.fromScreenLocation(newPoint).toString());
					car = projection.fromScreenLocation(newPoint);

					Log.i(TAG, "转换后车的位置" + car.toString());
				} else {
					car = llCar;
				}

				BitmapDescriptor bdCar = BitmapDescriptorFactory.fromBitmap(carBitmap);
				OverlayOptions ooCar = new MarkerOptions().position(car).icon(bdCar).zIndex(9).draggable(false);

				// The vehicle marker is created once and then only moved and rotated; rotation
				// adds angle + 180 to roadAngle, as in the map status listener.
				if (carMarker != null) {

					carMarker.setPosition(car);
					carMarker.setRotate((float) roadAngle + angle + 180);// 让车和道路的方向保持一致即可

				} else {
					carMarker = (Marker) (mBaiduMap.addOverlay(ooCar));
				}

			}

			// Only the first location result refits the map, one second later; later results just
			// move the marker.
			if (isFirstGetCarPosition) {
				handler.postDelayed(new Runnable() {
					public void run() {
						showPoint(llUser, llCar, llStart, llEnd); // 获取路线 画点位置
					}
				}, 1000);
				isFirstGetCarPosition = false;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 开启计时器，按 startTime 延迟、loopTime 间隔持续获取车辆坐标，index 为 1 时停止
	 */
	private void compareCarLocation() {
		// Starts a Timer that runs the query task after startTime ms and then every loopTime ms.
		// Each tick queries the vehicle location for the order's train while index is 0 and
		// cancels the timer once index is 1. Results come back through handler to processMessage.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the calling thread (run, not start), so the timer field is set before
				// this method returns and the caller's next cancel reaches it.
				timer = new Timer();
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {
						Log.i(TAG, "INDEX-" + index);
						// The query result is delivered asynchronously through ParentControl's
						// handler, not returned to this task.
						if (index == 0) {

							control.queryCarLocation(info.getTrainid());
							Log.i(TAG, "当前线程" + Thread.currentThread().getId());
						} else if (index == 1) {
							if (timer != null) {
								timer.cancel();
							}

						}

					}
				};
				// Timer.schedule with a period repeats until cancel; startTime and loopTime are
				// read now, so later changes affect only the next call.
				timer.schedule(tt, startTime, loopTime);

			}

		}) {

		}.run();
	}

	/**
	 * UI Find
	 */
	private void initUI() {

		// 注册签退 签到相关广播
		IntentFilter filter = new IntentFilter();
		// Check-in and check-out broadcasts are handled by CHECKOUTANDEHECKINReceiver; the network
		// receiver is registered right after.
		filter.addAction(ACTION2);
		filter.addAction(ACTION1);
		checkoutReceiver = new CHECKOUTANDEHECKINReceiver();
		registerReceiver(checkoutReceiver, filter);

		registerReceiver();
		index = 0;
		intent1 = getIntent();
		// The order comes from the intent extra "Passenger"; all later setup reads it, so the
		// activity expects this extra to be present.
		info = (PassengerOrderInfo) intent1.getSerializableExtra("Passenger");

		statusTemp = info.getOrderstatus();

		orderCreatetime = (TextView) findViewById(R.id.order_createtime);

		// Booked orders poll the vehicle from thirty minutes before departure; checked-in orders
		// poll right away; any other status starts no polling and no route query.
		if (statusTemp.equals(OrderstatusEnum.BOOKED)) { // 已预订

			Long time = System.currentTimeMillis();
			// Departure is corrected by the application's timeDiffert before comparing with local
			// time, a correction applied wherever this screen compares against departure.
			if ((info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert - time) > 1800000) { // 距发车时间超过半小时

				// Delay until thirty minutes before departure: with departure two hours away
				// (7,200,000 ms) the first poll runs after 5,400,000 ms, then every 2 s.
				startTime = ((info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert) - time) - 1800000;
				loopTime = 2000;

				// 发车半小时之前开始每两秒获取一次车辆位置
				compareCarLocation();
			}

			// The two conditions split at exactly 1,800,000 ms (> versus <=), so exactly one of
			// the two branches starts polling.
			if ((info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert - time) <= 1800000) { // 发车时间半小时以内

				startTime = 1000;
				loopTime = 2000;
				compareCarLocation();
			}

			control.queryRouteInfo();
		} else if (statusTemp.equals(OrderstatusEnum.CHECKIN)) { // 上车
			// 车每隔2秒更新 一个位置

			startTime = 1000;
			// Checked-in orders poll every 2 s starting after 1 s; the check-in broadcast later
			// tightens this to 1 s.
			loopTime = 2000;

			control.queryRouteInfo();
			compareCarLocation();

			// 已经上车之后 不需要导航
			findViewById(R.id.daohang).setVisibility(View.GONE);
			orderCreatetime.setVisibility(View.GONE);
		} else {
			Log.i(TAG, "checkout!");
		}

		// Car icon bitmap used both for the vehicle marker and for the half-size offset in
		// processMessage.
		Drawable d = getResources().getDrawable(R.drawable.icon_carposition); // 车辆的图标
		carBitmap = ((BitmapDrawable) d).getBitmap(); // 获取自定义图标

		/** 注册SDK广播监听者 */
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		title = (TextView) findViewById(R.id.title);
		starttime = (TextView) findViewById(R.id.starttime);
		startdate = (TextView) findViewById(R.id.startdate);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date dt = new Date(info.getDepartureDatetime());
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd");
		// Both formatters use GMT+8 so the shown departure time and date do not depend on the
		// device time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 设置东8时区(或者北京时间)
		String dateTime = sdf1.format(dt);
		String sDateTime = sdf.format(dt);
		starttime.setText(sDateTime);
		startdate.setText(dateTime);
		// Station names of this order, used to select the matching route from the route list.
		se = info.getStationNameE();
		sb = info.getStationNameB();
		title.setText(info.getCarInfo().getCarid());

		driverName = (TextView) findViewById(R.id.driver_name);
		driverName.setText(info.getCarInfo().getDriverName());

		carNo = (TextView) findViewById(R.id.carno);
		carNo.setText(info.getCarInfo().getCarNum());

		driverImage = (ImageView) findViewById(R.id.driverimage);

		// 显示头像setImageBitmap
		String driverPics = SMBClientApplication.application.getDriverPic(info.getCarInfo().getCarNum());

		// Driver photo is cached by the application as Base64 text keyed by plate number; if
		// missing, or decoding throws, the image view keeps its default content.
		if (driverPics != null) {
			byte[] driverPic;
			try {

				driverPic = Base64.decode(driverPics, 0);

				Bitmap bitmap = BitmapFactory.decodeByteArray(driverPic, 0, driverPic.length);
				driverImage.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		seat = (TextView) findViewById(R.id.seat);
		// Seat numbers 1 to 4 map to front row and back left, centre and right; any other value is
		// shown as back centre.
		switch (info.getSeatno()) {
		case 1:
			seat.setText(getResources().getString(R.string.frontRow));
			break;
		case 2:
			seat.setText(getResources().getString(R.string.back_left));
			break;
		case 3:
			seat.setText(getResources().getString(R.string.back_center));
			break;
		case 4:
			seat.setText(getResources().getString(R.string.back_right));
			break;
		default:
			seat.setText(getResources().getString(R.string.back_center));
			break;

		}

		// 获取时间

		getTime(info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert); // 显示倒计时

		final TextView daoHangText = (TextView) findViewById(R.id.tv_daoghang);
		daoHangText.setText(getResources().getString(R.string.daohang));
		// Map setup: location layer, location client, zoom controls, route search, back button and
		// the navigation toggle are configured on this MapView.
		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// 设置比例尺位置
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mMapView.setScaleControlPosition(new Point(ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 10)));

			}
		});

		// bd09ll makes location fixes arrive in Baidu coordinates, matching the converted route
		// points without another conversion.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// GPS未开启时设置打开GPS
		if (!NetWorkUtil.isGpsEnable(context)) {

			option.setOpenGps(true);
		}

		option.setCoorType("bd09ll"); // 设置坐标类型
		// A location fix is requested every 5000 ms, and each fix goes through
		// MyLocationListenner.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 我的位置按钮
		myPositon = (Button) findViewById(R.id.myPositon);
		myPositon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooms to level 17 and then centres on the user when booked, or on the vehicle
				// when checked in.
				MapStatusUpdate u1 = MapStatusUpdateFactory.zoomTo(17);
				mBaiduMap.animateMapStatus(u1);

				// 判断是否显示UI
				if (statusTemp.equals(OrderstatusEnum.BOOKED)) { // 已预订
					// 用户
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llUser);
					mBaiduMap.animateMapStatus(u);
				} else if (statusTemp.equals(OrderstatusEnum.CHECKIN)) { // 上车
					if (llCar != null) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llCar);
						mBaiduMap.animateMapStatus(u);
					}
				}
			}
		});

		// 自定义定位图标
		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

		// 隐藏百度地图默认的缩放控件
		int childCount = mMapView.getChildCount();
		// The map's built-in ZoomControls child is found by type and hidden; the map_add and
		// map_Jian buttons replace it.
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		// 路线规划
		mSearch = RoutePlanSearch.newInstance();

		// This activity receives both driving and walking route results; only walking results are
		// drawn, in onGetWalkingRouteResult.
		mSearch.setOnGetRoutePlanResultListener(this);

		// 路线规划
		PlanNode stNode = PlanNode.withCityNameAndPlaceName("武汉", info.getStationNameB()); // 起点
		PlanNode enNode = PlanNode.withCityNameAndPlaceName("武汉", info.getStationNameE()); // 终点

		// Driving route request between the two station names in city "武汉";
		// onGetDrivingRouteResult receives the result.
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		// 返回
		leftBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 移除地图默认的子控件
		mMapView.removeViewAt(1);

		// 地图放大缩小
		findViewById(R.id.map_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1));

			}
		});
		findViewById(R.id.map_Jian).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1));

			}
		});
		// 导航
		findViewById(R.id.daohang).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation is offered only for booked orders; after check-in the button is
				// hidden.
				if (statusTemp.equals(OrderstatusEnum.BOOKED)) {
					if (!haveDaoHangLine) {
						haveDaoHangLine = true;
						daoHangText.setText(getResources().getString(R.string.cancle));

						// Captures the current fix as the walking start; if no fix has arrived
						// yet, drawWalkRoute does nothing.
						userDaoHangPosition = llUser; // 导航的用户位置
						drawWalkRoute(llStart);

					} else {
						haveDaoHangLine = false;
						daoHangText.setText(getResources().getString(R.string.daohang));
						// Clearing this lets the next navigation session zoom to its first route
						// result again.
						isFistDrawDaoHangLine = false;
						if (routeOverlay != null) {
							routeOverlay.removeFromMap();
						}
						MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

						mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
						routeOverlay = null;
						showUserAndStart();

					}
				}

			}
		});
		// Initial map view at zoom 11 on a fixed point, shown until a fix or route arrives and
		// showPoint refits the map.
		LatLng p = new LatLng(30.48231, 114.408956);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(11).target(p).build());

		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMapStatus(mMapStatusUpdate);// 地图状态

		// Created here but shown later by the location listener when the user comes within 50 m of
		// the start station.
		showStationDetailDialog = DialogUtil.showStationDetailDialog(this, 19, info); // 车站detail
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sm is only set after the first location fix in initSensor, so on the first resume the
		// sensor is not registered here.
		if (sm != null) {
			sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
		}
		// Cancels the current timer before starting a new one, so repeated resumes do not stack
		// pollers. The first resume replaces the timer that initUI may have started with a 1 s
		// delay and 2 s period. A booked order further out, back from onStop, is polled again from
		// thirty minutes before departure.
		if ((info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert - System.currentTimeMillis()) <= 1800000 || statusTemp.equals(OrderstatusEnum.CHECKIN)) { // 发车时间半小时以内或已上车
			if (timer != null) {
				timer.cancel();
			}
			index = 0;
			startTime = 1000;
			loopTime = 2000;

			// 每两秒获取一次车辆位置
			compareCarLocation();
		} else if (index == 1 && statusTemp.equals(OrderstatusEnum.BOOKED)) {
			index = 0;
			// Resumes the deferred schedule: the remaining time to thirty minutes before
			// departure, floored at 0; loopTime keeps its previous value.
			startTime = Math.max(0, (info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert - System.currentTimeMillis()) - 1800000);
			compareCarLocation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Setting index to 1 makes any already-queued task cancel its timer, besides the direct
		// cancel below.
		index = 1;
		if (timer != null) {
			timer.cancel();
		}
		if (sm != null) {
			sm.unregisterListener(sensorEventListener);
		}
		Log.i(TAG, "onStop:" + index);
	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Stored before the null check, so myLocation may be null, which the sensor listener
			// checks for.
			myLocation = location;
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			llUser = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

			Log.i(TAG, "用户位置：" + llUser);

			// A zero latitude or longitude from the provider is replaced by a fixed default
			// position.
			if (llUser.latitude == 0 || llUser.longitude == 0) {
				llUser = new LatLng(30.48231, 114.408956);
			}

			// 是否首次定位
			if (isFirstLoc) {
				// The first fix installs the marker and map status listeners, refits the map after
				// one second and starts the orientation sensor.
				initListener();
				isFirstLoc = false;

				handler.postDelayed(new Runnable() {
					public void run() {
						showPoint(llUser, llCar, llStart, llEnd);

					}
				}, 1000);
				initSensor(); // 初始化
			}
			if (llUser != null) {

				if (statusTemp.equals(OrderstatusEnum.BOOKED)) { // 已预定 显示用户位置信息

					// Booked mode shows the user's dot with the latest sensor heading; the
					// distance checks below are skipped until the route's start point is known.
					locData = new MyLocationData.Builder()

					.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(userDegree).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					if (llStart == null) {
						return;
					}

					// Distance in metres from the user to the start station, used for the 50 m
					// arrival dialog and the navigation zoom bands.
					double distance = OrderUtils.DistanceOfTwoPoints(llUser.longitude, llUser.latitude, llStart.longitude, llStart.latitude);

					// 距离出发点半径50 米 显示到达车站dialog

					if (!showStationDetailDialog.isShowing() && distance < 50) {
						// Shown only once: the flag is set even if the dialog was not shown here.
						if (!isFristStationDetailDialog) {

							showStationDetailDialog.show();
						}
						isFristStationDetailDialog = true;
					}
					if (haveDaoHangLine) {
						showUserAndStart(distance);
					}

				}
				if (statusTemp.equals(OrderstatusEnum.CHECKIN)) { // 上车 网络不可用时用用户位置显示车
					// Without network, the vehicle location is not refreshed, so the rider's own
					// position and heading stand in for the vehicle.
					if (!isNetWorkAvalible) {
						if (carMarker != null) {
							carMarker.setPosition(llUser);// 车的位置
							carMarker.setRotate(userDegree);
						}

					}
				}

			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			Log.e("onReceivePoi", poiLocation.getCity());
		}
	}

	// 显示用户和车相对地图的位置
	public void showPoint(LatLng llUser, LatLng llCar, LatLng llStart, LatLng llEnd) {
		// Chooses which points to frame by status: booked and under thirty minutes to departure
		// frames user and vehicle; booked and further out frames user, start and end; checked in
		// frames start, end and vehicle.
		ArrayList<LatLng> pointList = new ArrayList<LatLng>();

		// 判断是否显示UI
		if (statusTemp.equals(OrderstatusEnum.BOOKED)) { // 已预订

			// 当前的系统时间和发车时间差 小于半个小时
			if ((info.getDepartureDatetime() + SMBClientApplication.application.timeDiffert - System.currentTimeMillis()) < 1800000) {

				// 显示用户和车
				pointList.add(llUser);
				pointList.add(llCar);
			} else {
				// 用户 起点 终点
				pointList.add(llUser);
				pointList.add(llStart);
				pointList.add(llEnd);
			}

		} else if (statusTemp.equals(OrderstatusEnum.CHECKIN)) { // 上车

			// 上车直接显示起点终点和车
			pointList.add(llStart);
			pointList.add(llEnd);
			pointList.add(llCar);
		}

		// Points not known yet (no fix, car position or route) are left out. An order that is
		// neither booked nor checked in leaves the list empty, and the map is not moved.
		pointList.removeAll(Collections.singleton(null));
		if (pointList.size() == 0) {
			return;
		}
		// The bounds cover every remaining point, and the map animates to show them all.
		LatLngBounds.Builder lbondBuilder = new LatLngBounds.Builder();
		for (LatLng ll : pointList) {

			lbondBuilder.include(ll);
		}

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(lbondBuilder.build());
		mBaiduMap.animateMapStatus(u);
		return;
	}

	/**
	 * 只显示用户位置
	 */
	private void showUser() {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llUser);
		mBaiduMap.animateMapStatus(u);

	}

	// Frames the user together with the start station.
	private void showUserAndStart() {
		ArrayList<LatLng> pointList = new ArrayList<LatLng>();

		// 用户 起点

		pointList.add(llUser);
		// Without a known start point or user position the map is left as is.
		if (llStart != null && llUser != null) {
			pointList.add(llStart);
		} else {
			return;
		}
		if (pointList.size() == 0) {
			return;
		}

		LatLngBounds.Builder lbondBuilder = new LatLngBounds.Builder();
		for (LatLng ll : pointList) {

			lbondBuilder.include(ll);
		}

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(lbondBuilder.build());
		mBaiduMap.animateMapStatus(u);
		return;
	}

	// 画线
	public void drawRoute() {

		// Rebuilds the route polyline from points: finds and converts the start and end, converts
		// every point from GPS to Baidu coordinates and adds one blue polyline overlay.
		cc = new CoordinateConverter();

		pointsLine = new ArrayList<LatLng>();
		bdpointsLine = new ArrayList<LatLng>();

		if (points != null) {

			for (int i = 0; i < points.size(); i++) {

				pointsPoint = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
				pointsLine.add(pointsPoint);

				if (points.get(i).getPtPrt().getNumber() == 1) {
					// 地球坐标下的起点
					LatLng llStarts = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
					cc.from(CoordinateConverter.CoordType.GPS);
					cc.coord(llStarts);
					llStart = cc.convert();

				}
				if (points.get(i).getPtPrt().getNumber() == 3) {
					LatLng llEnds = new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng());
					// 地球坐标下的终点
					cc.from(CoordinateConverter.CoordType.GPS);
					cc.coord(llEnds);
					llEnd = cc.convert();
				}

			}
		}

		// 获取运行路线 地球 转 百度
		for (int i = 0; i < pointsLine.size(); i++) {

			// Each point gets its own from/coord/convert sequence on the shared converter, so
			// results do not mix.
			cc.from(CoordinateConverter.CoordType.GPS);
			cc.coord(pointsLine.get(i));
			LatLng point = cc.convert();
			bdpointsLine.add(point);

		}

		// A polyline is added only when more than two converted points exist; each call adds a new
		// overlay without removing earlier ones.
		if (bdpointsLine.size() > 2) {
			PolylineOptions plo = new PolylineOptions().points(bdpointsLine).color(Color.BLUE).width(8).zIndex(9);
			// 在地图上显示
			mBaiduMap.addOverlay(plo);
		}

	}

	// 步行路线规划
	public void drawWalkRoute(LatLng end) {

		Log.i(TAG, "come in");
		// Plans a walking route from the position captured when navigation started to end; the
		// result arrives in onGetWalkingRouteResult.
		if (userDaoHangPosition != null) {
			LatLng start = new LatLng(userDaoHangPosition.latitude, userDaoHangPosition.longitude);
			PlanNode nodeStart = PlanNode.withLocation(start);
			PlanNode nodeEnd = PlanNode.withLocation(end);

			WalkingRoutePlanOption wrp = new WalkingRoutePlanOption();
			wrp.from(nodeStart);
			wrp.to(nodeEnd);

			mSearch.walkingSearch(wrp);

		}

	}

	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

		// Missing or empty results show a toast and leave any existing route overlay as it is.
		if (result == null || result.getRouteLines() == null || result.getRouteLines().size() <= 0) {
			ToastUtil.showToastShort(this, R.string.faileToGetNavLine);
			return;
		}
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		routeOverlay = new WalkingRouteOverlay(mBaiduMap);
		((WalkingRouteOverlay) routeOverlay).setData(result.getRouteLines().get(0));
		routeOverlay.addToMap();
		// Only the first result of a navigation session zooms to the route; the location listener
		// handles later framing.
		if (!isFistDrawDaoHangLine) {
			routeOverlay.zoomToSpan();
			isFistDrawDaoHangLine = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// All three receivers registered in initUI are unregistered here.
		unregisterReceiver(mReceiver);
		unregisterReceiver(checkoutReceiver);
		// Stops polling: index 1 makes any pending task cancel, and the timer is cancelled
		// directly as well.
		index = 1;
		if (timer != null) {
			timer.cancel();
		}

		mLocClient.unRegisterLocationListener(myListener);
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}

		if (sm != null) {
			sm.unregisterListener(sensorEventListener);
		}
		if (kJCountDownTimer != null) {
			kJCountDownTimer.cancel();
		}
		mSearch.destroy();
		mMapView.onDestroy();

		// 注销广播监听者
		unregisterReceiver(connectionChangeReceiver);
	}

	/**
	 * 方向传感器
	 */
	private void initSensor() {
		// Listens to the orientation sensor at the fastest rate; values[0] is the heading used for
		// the user's dot and, when offline after check-in, for the vehicle marker.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE); // 获取传感器管理器
		sensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					// Every reading updates userDegree, but the map is only updated when the
					// change since the last push exceeds 15 degrees: from 10 a reading of 20 is
					// ignored and 30 is pushed.
					userDegree = event.values[0];

					if (statusTemp.equals(OrderstatusEnum.BOOKED)) { // 已预定 显示用户位置信息

						if (myLocation != null) {
							// 方向改变更新
							if (Math.abs(prevUserDegree - userDegree) > 15) {
								// Uses llUser rather than myLocation's coordinates, so the default
								// substituted for a zero fix is kept.
								locData = new MyLocationData.Builder()

								.accuracy(myLocation.getRadius())
										// 此处设置开发者获取到的方向信息，顺时针0-360
										.direction(userDegree).latitude(llUser.latitude).longitude(llUser.longitude).build();
								mBaiduMap.setMyLocationData(locData);
								prevUserDegree = userDegree;
							}

						}

					}

				}

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// SDK broadcasts are only logged.
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	private CHECKOUTANDEHECKINReceiver checkoutReceiver;

	public class CHECKOUTANDEHECKINReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "广播接收成功！");
			String action = intent.getAction();

			// Check-in switches the screen to riding mode and restarts polling; check-out closes
			// the screen.
			if (action.equals(ACTION1)) { // 上车

				// Changing statusTemp changes how showPoint, the position button and the location
				// listener behave from now on.
				statusTemp = OrderstatusEnum.CHECKIN;

				if (timer != null) {
					timer.cancel();
				}
				orderCreatetime.setVisibility(View.GONE);

				startTime = 1000;
				// After check-in the vehicle is polled every second, starting after one second.
				loopTime = 1000;

				// 已经上车之后 不需要导航
				findViewById(R.id.daohang).setVisibility(View.GONE);
				compareCarLocation();

				// 关闭定位图层
				mBaiduMap.setMyLocationEnabled(false);
				if (haveDaoHangLine) {
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
						MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

						mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

					}
				}

				// Refits to start, end and vehicle, the riding-mode framing in showPoint.
				showPoint(llUser, llCar, llStart, llEnd);

			} else if (action.equals(ACTION2)) { // 下车
				// 销毁页面
				finish();
			}

		}
	}

	/**
	 * 判断网络状态
	 */
	private void registerReceiver() {
		// Watches connectivity changes to keep isNetWorkAvalible current.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectionChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionChangeReceiver, filter);
	}

	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 设备可能没有移动网络或WIFI，此时对应的NetworkInfo为null
			if ((mobNetInfo == null || !mobNetInfo.isAvailable()) && (wifiNetInfo == null || !wifiNetInfo.isAvailable())) {
				Log.i(TAG, "当前网络不可用");
				// Offline means neither mobile nor Wi-Fi is available; a device lacking either
				// network type counts that type as unavailable.
				isNetWorkAvalible = false;
				statusTemp.equals(OrderstatusEnum.CHECKIN);

			} else {
				isNetWorkAvalible = true;
				statusTemp.equals(OrderstatusEnum.CHECKIN);
			}

		}
	}

	private KjCountDownTimer kJCountDownTimer;

	/**
	 * 开始发车倒计时
	 * 
	 * @param startTime
	 *            发车时间
	 */

	private void getTime(long startTime) {
		// 设置起始时间
		long time = System.currentTimeMillis();
		// A countdown runs only for a future departure; its total is the remaining milliseconds,
		// ticking every 1000 ms into mHandler.
		if (startTime >= time) {
			long mSetTotalTime = startTime - time;
			long mSetDownValue = 1000;
			// The timer is kept in a field so onDestroy can cancel it.
			kJCountDownTimer = new KjCountDownTimer(mSetTotalTime, mSetDownValue, mHandler);
			kJCountDownTimer.start();

		} else {
			orderCreatetime.setVisibility(View.GONE);
		}
	}

	/** UI线程更新显示发车倒计时 */

	private android.os.Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_KAI_JIANG_DAO_JI_SHI_MSG:
				// The message payload is the remaining time, parsed as a long and formatted for
				// display.
				String showTimer = OrderUtils.changeTimerFormat(Long.parseLong(msg.obj.toString()));
				orderCreatetime.setText(showTimer);
				// At the displayed value 29:58, showPoint is called again, and for a booked order
				// it chooses its points by whether departure is under thirty minutes away.
				if (showTimer.equals("29:58")) {
					showPoint(llUser, llCar, llStart, llEnd); // 获取路线 画点位置
				}
				break;

			case UI_KAI_JIANG_ZHONG_MSG:
				orderCreatetime.setText("");
				break;
			}

		}

	};

	/**
	 * 车站详情对话框
	 */
	private Dialog showStationDetailDialog;
	private RelativeLayout leftBtnLayout;

	// Called on every fix while navigation is on. Inside one of nine distance bands it frames user
	// and start the first time the band is entered and otherwise just centres on the user; outside
	// all bands it centres on the user.
	private void showUserAndStart(double distance) {
		Log.i(TAG, "距离" + distance);

		// Bounds are exclusive: 4950 m falls in band 0, while exactly 5000 m or 4900 m, or any gap
		// such as 1500 m, only centres on the user.
		if (distance < 5000 && distance > 4900) {
			if (!showOnce[0]) {
				showUserAndStart();
				showOnce[0] = true;

			} else {
				showUser();
			}
		} else if (distance < 3000 && distance > 2900) {
			if (!showOnce[1]) {
				showUserAndStart();
				showOnce[1] = true;
			} else {
				showUser();
			}
		} else if (distance < 2000 && distance > 1900) {
			if (!showOnce[2]) {
				showUserAndStart();
				showOnce[2] = true;
			} else {
				showUser();
			}
		} else if (distance < 1000 && distance > 900) {
			if (!showOnce[3]) {
				showUserAndStart();
				showOnce[3] = true;
			} else {
				showUser();
			}
		} else if (distance < 800 && distance > 700) {
			if (!showOnce[4]) {
				showUserAndStart();
				showOnce[4] = true;
			} else {
				showUser();
			}
		} else if (distance < 500 && distance > 400) {
			if (!showOnce[5]) {
				showUserAndStart();
				showOnce[5] = true;
			} else {
				showUser();
			}
		} else if (distance < 300 && distance > 200) {
			if (!showOnce[6]) {
				showUserAndStart();
				showOnce[6] = true;
			} else {
				showUser();
			}
		} else if (distance < 200 && distance > 100) {
			if (!showOnce[7]) {
				showUserAndStart();
				showOnce[7] = true;
			} else {
				showUser();
			}
		} else if (distance < 100 && distance > 50) {
			if (!showOnce[8]) {
				showUserAndStart();
				showOnce[8] = true;
			} else {
				showUser();
			}
		} else {
			showUser();

		}
	}
}
