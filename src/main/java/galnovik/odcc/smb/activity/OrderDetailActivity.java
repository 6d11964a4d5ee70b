/*
 * Shows one passenger order on a Baidu map: departure time with a live countdown, car and driver
 * details, the stored route, car and user positions, and buttons to board and leave. onCreate
 * builds a Handler and gives it to ParentControl, then initUI fires three server queries whose
 * replies come back through processMessage. processMessage stores the car position and route
 * points and draws the markers once both have arrived, in either order. Alongside, the Baidu
 * location client reports the user's own position, a driving-route search draws a second route
 * between the station names, and a broadcast receiver overwrites the car position. onDestroy
 * releases the receivers, location client, countdown and map.
 */
package galnovik.odcc.smb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.KjCountDownTimer;
import galnovik.odcc.smb.utils.OrderUtils;

/**
 * Acts as its own route-plan listener; of its callbacks only the driving result does anything, and
 * the map-click callbacks are empty.
 */
public class OrderDetailActivity extends ParentActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	/**
	 * ACTION1 is sent by sendToBroadcast with the order attached; ACTION2 is the only action
	 * LOCATIONReceiver is registered for, and it carries car coordinates.
	 */
	private static final String ACTION1 = "galnovik.odcc.smb.SENDORDER";
	private static final String ACTION2 = "galnovik.odcc.smb.SENDLOCATION";

	/**
	 * Message codes understood by mHandler: code 1 rewrites the countdown text, code 2 clears it.
	 */
	private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG = 1;
	private static final int UI_KAI_JIANG_ZHONG_MSG = 2;

	private static final String TAG = OrderDetailActivity.class.getSimpleName();
	/**
	 * routes holds every route from the route query; points holds the list of the route whose
	 * station names match the order, and processMessage treats a non-empty points as proof that
	 * the route has arrived.
	 */
	List<SMBAPPCloud.RouteInfo> routes = null;
	List<SMBAPPCloud.PtInfo> points;
	TextView startdate, starttime;
	private TextView title;
	TextView driverName, carNo;
	ImageView driverImage;
	MapView mMapView;
	BaiduMap mBaiduMap;
	Button goOn, pullIn;
	Button optionBtn;
	ParentControl control;
	Handler handler;
	/**
	 * Last car-location reply; it may be null, in which case the car is placed at (0,0).
	 */
	SMBAPPCloud.QueryCarLocationResponseCommand reponse;
	SMBAPPCloud.QueryCarInfoResponseCommand carinfo;
	int times;// 倒计时
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Cleared on the first location fix, so the user marker, the map centring and the popup happen
	 * once per activity instance.
	 */
	boolean isFirstLoc = true;
	private SDKReceiver mReceiver;
	private LOCATIONReceiver locationReceiver;
	Button myPositon;
	Intent intent1;
	BitmapDescriptor mCurrentMarker;
	BDLocation myLocation;
	SMBAPPCloud.PassengerOrderInfo info;
	RoutePlanSearch mSearch = null;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	/**
	 * Rebuilt from points on every drawRoute call and handed to the polyline.
	 */
	ArrayList<LatLng> pointsLine;// 存放线路坐标集合
	/** 车的坐标 */
	LatLng llCar;
	/** 起点坐标 */
	LatLng llStart;
	/** 终点标 */
	LatLng llEnd;
	/**
	 * User position taken from the first location fix; it is the point the map centres on at
	 * start-up.
	 */
	LatLng llUser;
	private Context context;
	private KjCountDownTimer kJCountDownTimer;
	private Button leftBtn;
	private RelativeLayout leftBtnLayout;
	TextView orderCreatetime;

	/**
	 * handlerControl must run before initUI, because initUI calls control's query methods straight
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		context = this;
		handlerControl();
		initUI();
		initGPS();

	}

	/**
	 * Replies from ParentControl arrive as Messages on this Handler, which is bound to the thread
	 * running onCreate, so processMessage touches views on that thread.
	 */
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing since this Handler is not subclassed.
				return false;
			}
		});
		control = new ParentControl(OrderDetailActivity.this, handler);
	}

	/** 消息分类处理 */
	private void processMessage(Message msg) {
		// Dispatches on the ParentControl reply code; the car-location and route cases together
		// decide when drawPoint runs.
		switch (msg.what) {
		/** 上车成功 */
		case ParentControl.USERCHCEKIN_SUCCESS:
			Toast.makeText(this, "乘客上车成功！", Toast.LENGTH_SHORT).show();

			break;
		/** 上车失败 */
		case ParentControl.USERCHCEKIN_FAIL:
			Toast.makeText(this, "乘客上车失败！", Toast.LENGTH_SHORT).show();
			break;
		/** 下车成功 */
		case ParentControl.USERCHCEKOUT_SUCCESS:
			Toast.makeText(this, "乘客下车成功！", Toast.LENGTH_SHORT).show();

			break;
		/** 下车失败 */
		case ParentControl.USERCHCEKOUT_FAIL:
			Toast.makeText(this, "乘客下车失败！", Toast.LENGTH_SHORT).show();

			break;
		/** 车辆位置获取成功 */
		case ParentControl.QUREYCAR_LOCITION_SUCCESS:
			Toast.makeText(this, "车辆位置获取成功！", Toast.LENGTH_SHORT).show();
			// A successful code can still carry a null reply; in that case the car falls back to
			// (0,0) rather than staying null.
			reponse = (SMBAPPCloud.QueryCarLocationResponseCommand) msg.obj;
			Log.i(TAG, "reponse--" + reponse);
			if (reponse == null) {
				Toast.makeText(this, "无法找到车辆信息！", Toast.LENGTH_SHORT).show();
				llCar = new LatLng(0, 0);// 定义车的位置
			} else {
				llCar = new LatLng(reponse.getCarlat(), reponse.getCarlng());// 定义车的位置
			}
			Log.i(TAG, "llCar-" + llCar);
			// points is non-empty only if the route reply came first; otherwise the route case
			// draws the markers when it arrives.
			if (points != null && points.size() > 0) {
				drawPoint();// 线路先到时，此时再画标记
			}
			break;
		/** 车辆位置获取失败 */
		case ParentControl.QUREYCAR_LOCITION_FAIL:
			Toast.makeText(this, "车辆位置获取失败！", Toast.LENGTH_SHORT).show();
			break;
		/** 路线获取成功 */
		case ParentControl.QUERY_ROUTE_INFO_SUCCESS:
			// Unchecked cast: msg.obj is assumed to be a List of RouteInfo.
			routes = (List) msg.obj;
			Log.i(TAG, "routes---" + routes);
			Log.i(TAG, "se---" + se + "  --sb--" + sb);
			points = new ArrayList<SMBAPPCloud.PtInfo>();
			if (routes != null && routes.size() > 0) {
				// Matching is case-insensitive on both station names, and the loop does not break,
				// so the last matching route wins; with no match, points stays the empty list and
				// the failure toast shows.
				for (int i = 0; i < routes.size(); i++) {
					if (se.equalsIgnoreCase(routes.get(i).getEndStationName())
							&& sb.equalsIgnoreCase(routes.get(i)
									.getStartStationName())) {
						Log.i(TAG,
								"PtInfoCount--" + routes.get(i).getPtInfoCount());
						Log.i(TAG,
								"PtInfoList--" + routes.get(i).getPtInfoList());
						points = routes.get(i).getPtInfoList();
						Log.i(TAG, "point--" + points);
					}
				}
				Log.i(TAG, "point----" + points);
				// drawRoute must run before drawPoint because it sets llStart and llEnd, which
				// drawPoint uses for the start and end markers.
				if (points != null && points.size() > 0) {
					drawRoute();
					drawPoint();
					Toast.makeText(this, "线路获取成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "线路获取失败！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "线路获取失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		/** 线路获取失败 */
		case ParentControl.QUERY_ROUTE_INFO_FAIL:
			Toast.makeText(this, "线路获取失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.QUREYCAR_CARINFO_SUCCESS:
			Toast.makeText(this, "车辆信息查询成功！", Toast.LENGTH_SHORT).show();
			carinfo = (SMBAPPCloud.QueryCarInfoResponseCommand) msg.obj;
			Log.i(TAG, "carinfo---==" + (carinfo != null ? carinfo.getDriverPic() : null));
			if (carinfo != null) {
				// An empty picture byte array leaves the image view unchanged, so no decode is
				// attempted on zero bytes.
				byte[] driverPicBytes = carinfo.getDriverPic().toByteArray();
				if (driverPicBytes.length > 0) {
					driverImage.setImageBitmap(BitmapFactory.decodeByteArray(
							driverPicBytes, 0, driverPicBytes.length));
				}

			}
			break;
		case ParentControl.QUREYCAR_CARINFO_FAIL:
			Toast.makeText(this, "车辆信息查询失败！", Toast.LENGTH_SHORT).show();
			break;
		// No break here; control falls into default, which only breaks.
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！",
					Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	/**
	 * Reads the order, starts the queries, registers the receivers, fills the views, wires the
	 * buttons and sets up the map, location client and driving search.
	 */
	private void initUI() {
		intent1 = getIntent();
		// The calling screen must put a PassengerOrderInfo under "Passenger"; every later step
		// reads from info.
		info = (SMBAPPCloud.PassengerOrderInfo) intent1
				.getSerializableExtra("Passenger");// 取出前一个页面传过来的对象
		// Broadcasts only when departure is 0 to 600000 ms (10 minutes) ahead: for a departure 4
		// minutes away the difference is 240000 and the broadcast fires; for one already past, the
		// difference is negative and nothing is sent.
		if (info.getDepartureDatetime() - System.currentTimeMillis() <= 10 * 60 * 1000
				&& info.getDepartureDatetime() - System.currentTimeMillis() > 0) {
			this.sendToBroadcast();// 发广播
		}

		control.queryCarLocation(info.getTrainid());
		control.queryRouteInfo();
		control.queryCarInfo(info.getTrainid());

		// 注册广播
		IntentFilter filter = new IntentFilter();
		// LOCATIONReceiver listens only for ACTION2, the car-position broadcast.
		filter.addAction(ACTION2);
		locationReceiver = new LOCATIONReceiver();
		registerReceiver(locationReceiver, filter);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		title = (TextView) findViewById(R.id.title);
		starttime = (TextView) findViewById(R.id.starttime);
		startdate = (TextView) findViewById(R.id.startdate);
		// HH:mm gives the clock time and MM/dd the day, both taken from the same departure
		// instant.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 设置日期格式
		Date dt = new Date(info.getDepartureDatetime());
		String dateTime = new SimpleDateFormat("MM/dd").format(dt);
		String sDateTime = sdf.format(dt);
		starttime.setText(sDateTime);
		startdate.setText(dateTime);
		goOn = (Button) findViewById(R.id.bg_go_on);
		pullIn = (Button) findViewById(R.id.bg_pull_in);
		// se and sb are the keys processMessage uses to pick the matching route out of the route
		// reply.
		se = info.getStationNameE();// 线路终点
		sb = info.getStationNameB();// 线路起点
		title.setText(info.getCarInfo().getCarid());
		Log.i(TAG, "CarId--" + info.getCarInfo().getCarid());
		driverName = (TextView) findViewById(R.id.driver_name);
		driverName.setText(info.getCarInfo().getDriverName());
		carNo = (TextView) findViewById(R.id.carno);
		carNo.setText(info.getCarInfo().getCarNum());
		orderCreatetime = (TextView) findViewById(R.id.order_createtime);
		// Starts the countdown to departure or hides the countdown view when departure has passed.
		getTime(info.getDepartureDatetime());
		SMBAPPCloud.OrderstatusEnum statusTemp = info.getOrderstatus();
		// 乘客在车上有下车按钮，乘客已下车，两个按钮都不可见
		if (statusTemp.equals(SMBAPPCloud.OrderstatusEnum.CHECKIN)) {
			goOn.setVisibility(View.GONE);
			pullIn.setVisibility(View.VISIBLE);
		}
		if (statusTemp.equals(SMBAPPCloud.OrderstatusEnum.CHECKOUT)) {
			pullIn.setVisibility(View.GONE);
			goOn.setVisibility(View.GONE);
		}
		goOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Boarding is allowed only within 300000 ms (5 minutes) before departure: at 3
				// minutes before, the check-in request is sent and the buttons swap; after
				// departure one toast shows; earlier than 5 minutes, another toast shows.
				if (info.getDepartureDatetime() - System.currentTimeMillis() <= 5 * 60 * 1000
						&& info.getDepartureDatetime() - System
								.currentTimeMillis() > 0) {
					control.userCheckIn(info.getTrainid(),
							SMBClientApplication.user.token);
					goOn.setVisibility(View.GONE);
					pullIn.setVisibility(View.VISIBLE);
				}else if(info.getDepartureDatetime() - System
								.currentTimeMillis() < 0){
					Toast.makeText(OrderDetailActivity.this, "时间已经过了！！快去退票吧~~", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderDetailActivity.this, "还没到时间呢！心急什么~~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pullIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving is allowed only once more than 1500000 ms (25 minutes) have passed since
				// departure; at 26 minutes the checkout request is sent and the tour-end screen
				// opens.
				if (System.currentTimeMillis() - info.getDepartureDatetime() > 25 * 60 * 1000) {
					control.userCheckout(info.getTrainid(),
							SMBClientApplication.user.token);
					pullIn.setVisibility(View.GONE);
					goOn.setVisibility(View.GONE);
					Intent intent = new Intent(OrderDetailActivity.this,
							TourEndActivity.class);
					startActivity(intent);
					// Closing this screen triggers onDestroy, which unregisters the receivers and
					// stops location updates.
					finish();
				}else{
					Toast.makeText(OrderDetailActivity.this, "还没到时间呢！心急什么~~", Toast.LENGTH_SHORT).show();
				}

			}
		});
		driverImage = (ImageView) findViewById(R.id.driverimage);

		// 初始化百度地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a location fix every 5000 ms; only the first fix changes the map, and later
		// fixes only update myLocation.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		myPositon = (Button) findViewById(R.id.myPositon);
		myPositon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Centres on the car position, not the user. Before llCar is set the tap does nothing.
				if (llCar != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llCar);
					mBaiduMap.animateMapStatus(u);
				}

			}
		});

		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		// 隐藏地图自带的加减号
		int childCount = mMapView.getChildCount();
		View zoom = null;
		// Looks for the first ZoomControls child of the map view so the built-in zoom buttons can
		// be hidden.
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		// 加减号结束

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// 设置起点终点
		PlanNode stNode = PlanNode.withCityNameAndPlaceName("武汉",
				info.getStationNameB());

		PlanNode enNode = PlanNode.withCityNameAndPlaceName("武汉",
				info.getStationNameE());

		// Plans a driving route between the two station names in a fixed city; the answer arrives
		// in onGetDrivingRouteResult and is drawn in addition to the polyline from drawRoute.
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(
				enNode));

		// 返回按钮响应事件

		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * On success draws the first returned route line with MyDrivingRouteOverlay, routes marker
	 * clicks to it and zooms the map to fit it; an ambiguous address, any other error or a null
	 * result draws nothing.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result != null) {
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				route = result.getRouteLines().get(0);
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						mBaiduMap);
				routeOverlay = overlay;
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
			return;
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	@Override
	public void onMapClick(LatLng point) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	/**
	 * Starts a countdown of the time left to departure with 1000 ms ticks, e.g. a departure 90000
	 * ms away gives a 90000 ms timer; mHandler is passed to the timer so it can refresh
	 * orderCreatetime.
	 */
	private void getTime(long time) {
		long currenttime = System.currentTimeMillis();
		Log.i(TAG, "time---" + time + "---currenttime" + currenttime);
		if (time >= currenttime) {
			long mSetTotalTime = time - currenttime;
			long mSetDownValue = 1000;
			kJCountDownTimer = new KjCountDownTimer(mSetTotalTime,
					mSetDownValue, mHandler);
			kJCountDownTimer.start();
		} else {
			orderCreatetime.setVisibility(View.GONE);
		}
	}

	/**
	 * Created when the instance is constructed, so it already exists when getTime hands it to the
	 * timer from onCreate.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 倒计时刷新
			case UI_KAI_JIANG_DAO_JI_SHI_MSG:
				// msg.obj is read through toString and parsed as a long, so a non-numeric value
				// would throw here.
				String showTimer = OrderUtils.changeTimerFormat(Long
						.parseLong(msg.obj.toString()));
				orderCreatetime.setText(showTimer);
				break;
			case UI_KAI_JIANG_ZHONG_MSG:
				orderCreatetime.setText("");
				break;
			}
		};
	};

	/** 发广播 */
	public void sendToBroadcast() {
		// Sends the order to receivers of ACTION1; setPackage restricts delivery to components of
		// this app's package.
		Intent intent = new Intent();
		/* 指定intent的动作:可以是自定义的常量,只要保证发送方和接收方一致即可 */
		intent.setAction(ACTION1);
		intent.setPackage(getPackageName());
		Log.i(TAG, "info````" + info);
		intent.putExtra("info", info);
		/* 发送广播 */

		sendBroadcast(intent);
		Toast.makeText(this.getApplicationContext(), "发送广播成功", Toast.LENGTH_SHORT)
				.show();
	}

	// 获取GPS状态
	private void initGPS() {
		// Checks only the GPS provider; if it is off, the dialog offers the system location
		// settings or dismisses.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("请打开GPS");
			dialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// 转到手机设置界面，用户设置GPS
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 0; no onActivityResult is defined here, so the return
							// from settings is not handled by this class.
							startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
						}
					});
			dialog.setNeutralButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			dialog.show();

		}
	}

	/**
	 * 
	 * 绘制路线
	 */

	public void drawRoute() {

		Log.i(TAG, "points--" + points);
		pointsLine = new ArrayList<LatLng>();
		// Each point adds a vertex; a point whose PtPrt number is 1 sets llStart and one whose
		// number is 3 sets llEnd, and with repeats the last one wins.
		for (int i = 0; i < points.size(); i++) {
			pointsLine.add(new LatLng(points.get(i).getPtLat(), points.get(i).getPtLng()));
			if (points.get(i).getPtPrt().getNumber() == 1) {
				llStart = new LatLng(points.get(i).getPtLat(), points.get(i)
						.getPtLng());
			}
			if (points.get(i).getPtPrt().getNumber() == 3) {
				llEnd = new LatLng(points.get(i).getPtLat(), points.get(i)
						.getPtLng());
			}
		}
		Log.i(TAG, "pointsLine--" + pointsLine);
		OverlayOptions mOverlayOptions = null;
		// 创建PolylineOptions对象
		PolylineOptions polylineOptions = new PolylineOptions().points(
				pointsLine).color(0xFF0000FF).width(8).zIndex(9);
		mOverlayOptions = polylineOptions;
		// Adds a new polyline each call; earlier ones are not removed here.
		mBaiduMap.addOverlay(mOverlayOptions);
	}

	/**
	 * Each call adds three new markers and removes none, so a repeated car reply after the route
	 * has arrived stacks another set of markers.
	 */
	public void drawPoint() {
		// llCar comes only from the 2900 reply or the location broadcast. If the route reply
		// arrives before either, the 2900 reply draws the markers.
		if (llCar != null) {
			BitmapDescriptor bdCar = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_carposition);
			OverlayOptions ooCar = new MarkerOptions().position(llCar)
					.icon(bdCar).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooCar);

			BitmapDescriptor start = BitmapDescriptorFactory
					.fromResource(R.drawable.start_point);
			// llStart and llEnd come from drawRoute, which has already run whenever points is
			// non-empty.
			OverlayOptions oostart = new MarkerOptions().position(llStart)
					.icon(start).zIndex(9).draggable(true);
			mBaiduMap.addOverlay(oostart);
			// 在地图上添加Marker，并显示
			BitmapDescriptor end = BitmapDescriptorFactory
					.fromResource(R.drawable.end_point);
			OverlayOptions ooend = new MarkerOptions().position(llEnd)
					.icon(end).zIndex(9).draggable(true);
			mBaiduMap.addOverlay(ooend);

		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs on every fix; after the first it only records myLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			myLocation = location;
			Log.i(TAG, "llCar--" + llCar);
			if (location == null || mMapView == null)
				return;

			if (isFirstLoc && location != null && mMapView != null) {
				isFirstLoc = false;
				llUser = new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude());
				BitmapDescriptor bdUser = BitmapDescriptorFactory
						.fromResource(R.drawable.driver_image);
				OverlayOptions ooUser = new MarkerOptions().position(llUser)
						.icon(bdUser).zIndex(8).draggable(true);
				mBaiduMap.addOverlay(ooUser);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llUser);
				mBaiduMap.animateMapStatus(u);
				View popupView = LayoutInflater.from(context).inflate(
						R.layout.orderdetail_popup, null);
				TextView line1Word1 = (TextView) popupView
						.findViewById(R.id.line1word1);

				TextView line1Word2 = (TextView) popupView
						.findViewById(R.id.line1word2);

				TextView line2Word1 = (TextView) popupView
						.findViewById(R.id.line2word1);

				TextView line2Word2 = (TextView) popupView
						.findViewById(R.id.line2word2);

				// The popup needs a car position; if no car reply or broadcast has arrived by the
				// first fix, no popup is shown, and none is shown later.
				if (llCar != null) {
					// Arguments go longitude first; a distance under 5, in whatever unit
					// OrderUtils.getDistance returns, picks the short text, otherwise the car id
					// and wait text show.
					if (OrderUtils.getDistance(llUser.longitude,
							llUser.latitude, llCar.longitude, llCar.latitude) < 5) {
						line1Word1.setText("已经checkin");
						line1Word2.setText("");
						line2Word1.setVisibility(View.GONE);
						line2Word2.setVisibility(View.GONE);
					} else {
						line1Word1.setText("编号:");
						line1Word2.setText(info.getCarInfo().getCarid());
						line2Word1.setVisibility(View.VISIBLE);
						line2Word2.setVisibility(View.VISIBLE);
						line2Word1.setText("5");
						line2Word2.setText("分钟接驾");

					}
					Log.i(TAG, "popupView---" + popupView+"   __llCar" + llCar);
					
					// The popup is anchored at the car, not the user, shifted by -50 on the y
					// axis.
					InfoWindow mInfoWindow = new InfoWindow(popupView, llCar,
							-50);
					
					Log.i(TAG, "mInfoWindow---" + mInfoWindow);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			Log.e("onReceivePoi", poiLocation.getCity());
		}
	}

	/**
	 * Supplies no start or terminal marker bitmaps to the driving overlay.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;

		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;

		}
	}

	/**
	 * Empty until initUI copies the station names from the order.
	 */
	String sb = "";
	String se = "";
	double distance = 0.0;

	/**
	 * Overwrites llCar with the broadcast coordinates but draws nothing; the new position is used
	 * by the next drawPoint call or a tap on the position button.
	 */
	public class LOCATIONReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收成功~~");
			// 得到广播中的数据
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
			// A missing extra reads as 0, so an intent without coordinates moves the car to (0,0).
			carLocation = new LatLng(intent.getDoubleExtra("llCarLat", 0),
					intent.getDoubleExtra("llCarLng", 0));//得到一个车的坐标
			llCar = carLocation;
			Log.i(TAG, "  11carLocation--" + carLocation);

		}
	}

	LatLng carLocation;// 车的位置

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
		}
	}

	/**
	 * Both receivers are unregistered unconditionally, which relies on initUI having registered
	 * them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers registered in initUI. They are registered once per onCreate,
		// so they are unregistered once here, as are the location client, countdown and map.
		unregisterReceiver(mReceiver);
		unregisterReceiver(locationReceiver);
		mLocClient.stop();
		if (kJCountDownTimer != null) {
			kJCountDownTimer.cancel();
		}
		mMapView.onDestroy();
	}

}
