/*
 * Shows the trains of one shuttle route, lets the user book a seat on one, and reports the result.
 * A pull-to-refresh on the list runs a ParentControl query in an AsyncTask. While fresh is 1 that
 * query loads the route list; otherwise it loads the trains of routes[currentIndex]. ParentControl
 * answers through the Handler built in handlerControl, and processMessage fills the adapter, picks
 * the nearest route on the first load, and calls changeRoute to fetch trains. A booking can start
 * from a row, the one-key button or the time picker, and success shows a result dialog, plays a
 * sound and sends a broadcast. The fields routes, currentIndex, trains and the fresh, hasfresh and
 * isfresh flags are shared by all these paths.
 */
package galnovik.odcc.smb.activity.appoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.adapter.AppointListAdapter;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.DownloadUtil;
import galnovik.odcc.smb.utils.NetWorkUtil;
import galnovik.odcc.smb.utils.OrderUtils;
import galnovik.odcc.smb.utils.ScreenUtils;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.utils.VersionUtil;
import galnovik.odcc.smb.view.MyDialog;
import galnovik.odcc.smb.view.MyListView;

import org.springframework.util.support.Base64;

/**
 * Every callback here runs on the main thread except the doInBackground bodies, which read routes
 * and currentIndex and, in the refresh task, write hasfresh.
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class AppointListActivity extends Activity {

    private static final String TAG = "AppointListActivity";
    // Action of the broadcast sent after a booking succeeds, and after a network error that
    // arrives while a booking is in progress; the intent carries no extras.
    private static final String ACTION3 = "galnovik.odcc.smb.APPIONT";

    // Driver pictures decoded from the application cache for the latest train list; it is rebuilt
    // on each train result, and staying empty means no train had a cached picture.
    List<byte[]> driPic;

    Dialog wait;

    MyListView appointListView;
    AppointListAdapter appointsAdapter;

    // Car info from the last full fetch; switching route or refreshing replaces it with an empty
    // array so the adapter drops old pictures.
    SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;

    // Stays null until the first route result arrives, which is why every click and task checks it
    // before indexing.
    List<SMBAPPCloud.RouteInfo> routes;
    List<SMBAPPCloud.TrainInfo> trains;
    List<SMBAPPCloud.PtInfo> points;

    Handler handler;
    ParentControl control;

    String jsonResult, httpArg;

    // Cleared by a route failure or by the car-info failure branch, and set again by train or
    // car-info success; the refresh task's onPostExecute reads it to show the fail toast.
    boolean refreshSuccess = true;

    boolean isFirstLoc = true;

    BDLocation myLocation;
    LocationClient mLocClient;

    LatLng llStart;
    LatLng llUser;
    double maxDistance = 0;
    ArrayList<Double> list;
    double distance;

    String appVersion = "";

    TextView startText, endText;
    // Index into routes that every train query, booking and station dialog uses; the
    // nearest-station pick sets it on the first load and rightBtn advances it.
    int currentIndex = 0;
    Button rightBtn;
    Button timeAppointBtn;
    LinearLayout topBtnLayout;
    Button onkeyBtn;

    // True while a pull refresh is running its background query; toRefresh skips restarting the
    // list while it is set.
    boolean hasfresh = false;
    // Time of the last onPause, compared in onResume to skip refreshing after a short pause.
    long pausedAt = 0;
    // Guards onRefresh so a second pull cannot start while a refresh task is still running.
    boolean isfresh = false;
    // 1 means the next refresh reloads the route list, 0 means it reloads only the current route's
    // trains; changeRoute's onPostExecute sets it back to 0.
    int fresh = 0;

    // When true, refresh and changeRoute keep the start and end labels as they are; it is set
    // after returning from the time picker.
    private boolean isStationEnter = false;

    // Set when a booking call starts so a following NETWORK_ERROR still marks appointSuccess and
    // broadcasts; that error branch clears it.
    boolean haveAppointOperate = false;

    Dialog popWindow;

    // Passed to the station detail dialog to choose the start or the end station of the route.
    private int START = 19, END = 20;
    LinearLayout startLayout, endLayout;
    TextView startStation, endStation;

    MyDialog fisgtEnterDialog;

    // Makes the start-station dialog appear at most once in this activity, on the first
    // nearest-route pick.
    private boolean checksForStation = true;
    // Back presses counted for the press-twice-to-exit rule in onBackPressed.
    int back_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.appoint_list);
	// The ISFirst flag in the GUID preferences makes the help dialog appear only on the first
	// launch; commit writes it synchronously before onCreate goes on.
	SharedPreferences preferences = getSharedPreferences("GUID", MODE_PRIVATE);
	// Created even when it will not be shown, because showNewVersionDialog reads its isShowing.
	fisgtEnterDialog = new MyDialog(this, R.style.fistEnterDialog);
	if (preferences.getBoolean("ISFirst", true)) {
	    showFistEnterDialog();
	    SharedPreferences.Editor edit = preferences.edit();
	    edit.putBoolean("ISFirst", false);
	    edit.commit();
	}
	getWindowManager().getDefaultDisplay();
	// Order matters: control must exist before any view listener can use it, and initCompenent
	// looks up the list view, buttons and wait dialog that initListView and the listeners need.
	handlerControl();
	initCompenent();
	initListView();

    }

    // The Handler is created on the main thread, so ParentControl's results are handled there;
    // returning false also lets the Handler's own handleMessage run.
    private void handlerControl() {
	handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
		Log.i(TAG, "接收到Handler消息：   " + msg.what);
		processMessage(msg);
		return false;
	    }
	});
	control = new ParentControl(AppointListActivity.this, handler);
    }

    private void processMessage(Message msg) {
	switch (msg.what) {
	// available trains of the current route
	case ParentControl.QUERY_TRAIN_INFO_SUCCESS:
	    // The trains are shown at once, before any driver pictures are known.
	    trains = (List<SMBAPPCloud.TrainInfo>) msg.obj;
	    // The Sunday notice appears once: the application flag is cleared right after it is shown.
	    if (SMBClientApplication.application.isSunday && trains.size() <= 0) {
		DialogUtil.showDialogForSunday(AppointListActivity.this).show();
		SMBClientApplication.application.isSunday = false;
	    }
	    driPic = new ArrayList<byte[]>();
	    refreshSuccess = true;
	    appointsAdapter.updateData(trains);
	    if (trains.size() > 0) {
		topBtnLayout.setVisibility(View.VISIBLE);
		try {
		    // Index-aligned with trains, so each picture lands on its row; the slots of trains
		    // without a cached picture stay null.
		    SMBAPPCloud.QueryCarInfoResponseCommand[] cached = new SMBAPPCloud.QueryCarInfoResponseCommand[trains.size()];
		    for (int i = 0; i < trains.size(); i++) {
			String pic = SMBClientApplication.application.getDriverPic(trains.get(i).getCarInfo().getCarNum());
			// Any train without a cached picture triggers a fetch of all car info. Cached pictures
			// are Base64-decoded into driPic and shown in the train's row.
			if (pic == null || "".equals(pic)) {
			    // This runs once for every train without a cached picture, and each run asks for
			    // car info of the whole list.
			    control.querAllCarInfo(trains);
			    rightBtn.setClickable(true);
			    onkeyBtn.setClickable(true);
			    timeAppointBtn.setClickable(true);
			} else {
			    byte[] data = Base64.decode(pic, 0);
			    driPic.add(data);
			    cached[i] = SMBAPPCloud.QueryCarInfoResponseCommand.newBuilder().setDriverPic(ByteString.copyFrom(data)).build();
			}
		    }
		    // Lays the cached pictures over the train rows already shown by the first updateData.
		    appointsAdapter.updateData(cached);
		    if (driPic.size() <= 0) {
			control.querAllCarInfo(trains);
			rightBtn.setClickable(true);
			onkeyBtn.setClickable(true);
			timeAppointBtn.setClickable(true);
		    }
		} catch (IOException e) {
		    control.querAllCarInfo(trains);
		}

	    }
	    // The listeners are bound again on each train result and read routes.get(currentIndex)
	    // when clicked, so they follow route switches.
	    startLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    DialogUtil.showStationDetailDialog(AppointListActivity.this, START, routes.get(currentIndex)).show();
		}
	    });

	    endLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    DialogUtil.showStationDetailDialog(AppointListActivity.this, END, routes.get(currentIndex)).show();
		}
	    });
	    break;
	// car infos with driver pictures
	case ParentControl.QUERY_ALL_CAR_INFO_SUCCESS:
	    // Saving the pictures lets the next train result take them from the cache instead of
	    // fetching them again.
	    carInfos = (SMBAPPCloud.QueryCarInfoResponseCommand[]) msg.obj;
	    if (carInfos != null) {
		SMBClientApplication.application.savePic(carInfos);
		appointsAdapter.updateData(carInfos);
	    }
	    refreshSuccess = true;
	    break;
	// This code shows the car-info failure text and marks the refresh as failed, so the refresh
	// task also shows freshFail.
	case 1701:
	    ToastUtil.showToastShort(this, R.string.getCarInfoFail);
	    refreshSuccess = false;
	    break;
	// appointment by train succeeded
	case ParentControl.APPOINT_BY_TRAIN_SUCCESS:
	    // changeRoute queries the current route's trains again before the result dialog, the
	    // broadcast and the sound.
	    changeRoute();
	    SMBAPPCloud.PassengerOrderInfo pInfo = (SMBAPPCloud.PassengerOrderInfo) msg.obj;
	    sendToBroadcast();
	    showPop(pInfo);
	    showSound();
	    SMBClientApplication.application.appointSuccess = true;
	    break;
	// appointment by time succeeded
	case ParentControl.APPOINT_BY_TIME_SUCCESS:
	    changeRoute();
	    SMBAPPCloud.PassengerOrderInfo appointByTimeInfo = (SMBAPPCloud.PassengerOrderInfo) msg.obj;
	    sendToBroadcast();
	    showPop(appointByTimeInfo);
	    showSound();
	    SMBClientApplication.application.appointSuccess = true;
	    break;
	// The failure branches that call toRefresh also reload the list; those that do not only show a
	// toast.
	case ParentControl.APPOINT_BY_TRAIN_FAIL:
	    toRefresh();
	    ToastUtil.showToastShort(this, R.string.noCarToAppoint);
	    break;
	case 1402:
	    toRefresh();
	    ToastUtil.showToastShort(this, R.string.haveNotCompletedOrders);
	    break;
	case 1403:
	    ToastUtil.showToastShort(this, R.string.fishRoeNotEnough);
	    break;
	case ParentControl.APPOINT_BY_TIME_FAIL:
	    toRefresh();
	    ToastUtil.showToastShort(this, R.string.noCarToAppoint);
	    break;
	case 1502:
	    ToastUtil.showToastShort(this, R.string.fishRoeNotEnough);
	    break;
	case 1503:
	    ToastUtil.showToastShort(this, R.string.forWeekday);
	    break;
	case 1504:
	    ToastUtil.showToastShort(this, R.string.haveNotCompletedOrders);
	    break;
	case 1505:
	    toRefresh();
	    ToastUtil.showToastShort(this, R.string.forWeekday);
	    break;
	case 1506:
	    toRefresh();
	    ToastUtil.showToastShort(this, R.string.noCarToAppoint);
	    break;
	// server connection failed
	case ParentControl.NETWORK_ERROR:
	    ToastUtil.showToastShort(this, R.string.connectToServerFail);
	    // A network error during a booking is still reported as appointSuccess with a broadcast,
	    // and the flag is cleared so this happens once.
	    if (haveAppointOperate) {
		SMBClientApplication.application.appointSuccess = true;
		haveAppointOperate = false;
		sendToBroadcast();
	    }

	    // queryRouteAndNetErr is set outside this class; it stops the list's refresh spinner once
	    // and is then cleared.
	    if (SMBClientApplication.application.queryRouteAndNetErr) {
		appointListView.stopRefresh();
		SMBClientApplication.application.queryRouteAndNetErr = false;
	    }
	    break;
	// new version available, obj is the download url
	case ParentControl.UPDATEVERSION_SUCCESS:
	    String url = (String) msg.obj;
	    showNewVersionDialog(url);
	    break;
	case ParentControl.UPDATEVERSION_FAIL:
	    ToastUtil.showToastShort(this, R.string.updateFail);
	    break;
	// not logged in
	case ParentControl.NOT_LOGIN:
	    // Login opens only when no user is held in memory.
	    if (SMBClientApplication.user == null) {
		toLogin();
	    }
	    break;
	// route list loaded
	case ParentControl.QUERY_ROUTE_INFO_SUCCESS:
	    // One distance per route at the same index as routes, so the smallest entry's index
	    // becomes currentIndex.
	    list = new ArrayList<Double>();
	    routes = (List<SMBAPPCloud.RouteInfo>) msg.obj;
	    llUser = SMBClientApplication.application.llUser();
	    points = new ArrayList<SMBAPPCloud.PtInfo>();
	    // The application-wide isfirst flag makes the nearest-route pick happen only once; later
	    // route loads keep currentIndex.
	    if (SMBClientApplication.application.isfirst) {
		SMBClientApplication.application.isfirst = false;
		for (int i = 0; i < routes.size(); i++) {
		    points = routes.get(i).getPtInfoList();
		    // Point 1 of each route is the reference station; a route with fewer than two points,
		    // or a missing user location, gets Double.MAX_VALUE and can win only if every route
		    // has it.
		    if (llUser != null && points != null && points.size() > 1) {
			llStart = new LatLng(points.get(1).getPtLat(), points.get(1).getPtLng());
			// DistanceOfTwoPoints takes longitude before latitude for each point.
			distance = OrderUtils.DistanceOfTwoPoints(llStart.longitude, llStart.latitude, llUser.longitude, llUser.latitude);
			list.add(distance);
		    } else {
			list.add(Double.MAX_VALUE);
		    }
		}
		// pick the route whose station is nearest to the user
		if (list.size() > 0) {
		    // Only a strictly smaller value moves currentIndex, so ties keep the earliest route:
		    // distances 5.0, 2.0, 2.0 give index 1.
		    double min = list.get(0);
		    for (int i = 0; i < list.size(); i++) {
			if (min > list.get(i)) {
			    min = list.get(i);
			    currentIndex = i;
			}

		    }
		}
		if (checksForStation) {
		    DialogUtil.showStationDetailDialog(AppointListActivity.this, START, routes.get(currentIndex)).show();
		    checksForStation = false;
		}
	    }
	    // Every route load, first or not, ends by fetching trains for currentIndex and enabling
	    // the buttons.
	    changeRoute();
	    rightBtn.setClickable(true);
	    onkeyBtn.setClickable(true);
	    timeAppointBtn.setClickable(true);
	    break;
	case ParentControl.QUERY_ROUTE_INFO_FAIL:
	    ToastUtil.showToastShort(this, R.string.queryRouteFail);
	    if (SMBClientApplication.application.queryRouteAndNetErr) {
		appointListView.stopRefresh();
		SMBClientApplication.application.queryRouteAndNetErr = false;
	    }
	    // The refresh task's onPostExecute turns this into the freshFail toast.
	    refreshSuccess = false;
	    break;
	default:
	    break;
	}
    }

    // Restarts the list's refresh only when no refresh query is running in the background, and
    // always clears hasfresh afterwards.
    private void toRefresh() {
	if (!hasfresh) {
	    appointListView.stopRefresh();
	    appointListView.setReflesh();
	}
	hasfresh = false;
    }

    private MediaPlayer mPlayer;

    // Plays the success_notify sound after a booking; an IllegalStateException or IOException is
    // only printed and the booking flow goes on.
    public void showSound() {
	mPlayer = new MediaPlayer();
	mPlayer = MediaPlayer.create(this, R.raw.success_notify);
	if (mPlayer != null) {
	    mPlayer.stop();
	}
	try {
	    mPlayer.prepare();
	    mPlayer.start();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

    public void sendToBroadcast() {
	Intent intent = new Intent();
	intent.setAction(ACTION3);

	sendBroadcast(intent);
	Log.i(TAG, "发送广播成功！！");
    }

    // Request code 1 is not handled by onActivityResult, so nothing happens here when login
    // returns.
    private void toLogin() {
	Intent it = new Intent(this, LoginActivity.class);
	startActivityForResult(it, 1);
	overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    protected void onPause() {
	super.onPause();
	Log.i(TAG, "onPause");
	pausedAt = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
	super.onResume();
	Log.i(TAG, "onResume");
	// These application flags are reset on every resume, whether or not a refresh follows.
	SMBClientApplication.application.isRouteChange = false;
	SMBClientApplication.application.isStart = false;
	SMBClientApplication.application.SelectStation = "";
	isStationEnter = false;
	// pausedAt is stamped in onPause. A resume within 1000 ms of it, such as pause at t and resume
	// at t + 800, skips the automatic refresh.
	if (System.currentTimeMillis() - pausedAt > 1000) {
	    // isForTimeResult set means the user came back from the time picker: no refresh, the flag
	    // is cleared, and the station labels are kept.
	    if (SMBClientApplication.application.isForTimeResult == false) {
		toRefresh();
		Log.i(TAG, "刷新");
	    } else {
		SMBClientApplication.application.isForTimeResult = false;
		isStationEnter = true;
	    }
	}

	// The update check is one-shot and runs only on Wi-Fi; a VersionUtil value of 12 is sent as
	// "0.0.12".
	if (SMBClientApplication.application.update) {
	    appVersion = "0.0." + VersionUtil.version(AppointListActivity.this);
	    SMBClientApplication.application.update = false;
	    Log.i(TAG, "当前版本号:" + appVersion);
	    if (NetWorkUtil.isWifi(AppointListActivity.this)) {
		control.compareVersion(appVersion);
	    }
	}
    }

    private void initCompenent() {

	startText = (TextView) findViewById(R.id.start);
	endText = (TextView) findViewById(R.id.end);
	startText.setVisibility(View.VISIBLE);
	// Default station names are shown until the first route result replaces them.
	startText.setText(getResources().getString(R.string.Optics_valley_Square));
	endText.setVisibility(View.VISIBLE);
	endText.setText(getResources().getString(R.string.Future_ST_City));
	findViewById(R.id.ivdirection).setVisibility(View.VISIBLE);
	topBtnLayout = (LinearLayout) findViewById(R.id.top_btn_layout);

	appointListView = (MyListView) findViewById(R.id.appoint_listview);
	onkeyBtn = (Button) findViewById(R.id.onekeyBtn);
	timeAppointBtn = (Button) findViewById(R.id.timeAppointBtn);

	// The three buttons stay unclickable until the first route result enables them.
	onkeyBtn.setClickable(false);
	timeAppointBtn.setClickable(false);

	rightBtn = (Button) findViewById(R.id.rightBtn);
	rightBtn.setClickable(false);
	rightBtn.setBackgroundResource(R.drawable.change2);
	rightBtn.setVisibility(View.VISIBLE);

	startLayout = (LinearLayout) findViewById(R.id.beginLayoput);
	endLayout = (LinearLayout) findViewById(R.id.endLayout);
	startStation = (TextView) findViewById(R.id.startStation);
	endStation = (TextView) findViewById(R.id.endStation);
	timeAppointBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// The picker gets the route's start and end time, and request code 0 is what
		// onActivityResult waits for.
		if (SMBClientApplication.user == null) {
		    toLogin();
		} else {
		    Log.i(TAG, "routes:" + (routes == null ? 0 : routes.size()));
		    if (routes != null && routes.size() > 0) {
			Log.i(TAG, "routestime:" + routes.get(currentIndex).getStartTime());
			Intent intent = new Intent(AppointListActivity.this, ForTimeResultActivity.class);
			intent.putExtra("startTime", routes.get(currentIndex).getStartTime());
			intent.putExtra("endTime", routes.get(currentIndex).getEndTime());
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		    }

		}

	    }
	});

	onkeyBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (SMBClientApplication.user == null) {
		    toLogin();
		} else {
		    Log.i(TAG, "trains.size():" + (trains == null ? 0 : trains.size()));


		    // One-key booking needs a loaded train list; with none the user only sees the no-car
		    // toast.
		    if (trains == null || trains.size() <= 0) {
			ToastUtil.showToastShort(AppointListActivity.this, R.string.noCarToAppoint);
		    } else {
			if (routes != null) {
			    new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
				    appointListView.stopRefresh();
				    haveAppointOperate = true;
				    // A new wait dialog is built only when the current one is hidden, which needs
				    // wait set by initCompenent.
				    if (!wait.isShowing()) {
					wait = DialogUtil.waitDialog(AppointListActivity.this, getResources().getString(R.string.Shakedown_ticket));
					wait.show();
				    }

				}

				@Override
				protected Void doInBackground(Void... arg0) {
				    // The one-key path passes 0 as the time, while the time-picker path in onActivityResult
				    // passes the chosen date's epoch milliseconds.
				    control.appointByTimeWithoutThread(routes.get(currentIndex).getRouteID(), 0);
				    return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				    wait.dismiss();
				}

			    }.execute();
			}
			// The button is disabled for 2000 ms and then re-enabled through the Handler, so
			// repeated taps cannot start several bookings.
			onkeyBtn.setClickable(false);
			handler.postDelayed(new Runnable() {

			    @Override
			    public void run() {
				onkeyBtn.setClickable(true);
			    }
			}, 2000);

		    }

		}
	    }
	});

	rightBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// The list is emptied and the buttons are disabled until the reload started below
		// finishes.
		isStationEnter = false;
		rightBtn.setClickable(false);
		onkeyBtn.setClickable(false);
		timeAppointBtn.setClickable(false);
		trains = new ArrayList<SMBAPPCloud.TrainInfo>();
		carInfos = new SMBAPPCloud.QueryCarInfoResponseCommand[0];
		appointsAdapter.updateData(carInfos);
		appointsAdapter.updateData(trains);
		appointsAdapter.notifyDataSetChanged();
		if (routes != null && routes.size() > 0) {
		    int size = routes.size();
		    // Each tap steps from the route shown now: with 3 routes, index 1 goes to 2, then 0.
		    currentIndex = (currentIndex + 1) % size;
		    Log.i(TAG, "线路切换" + currentIndex);
		    // With fresh at 1 the refresh reloads routes; the route handler then calls changeRoute
		    // for the new index, and since isfirst is already false the nearest pick is not
		    // repeated.
		    fresh = 1;
		    appointListView.stopRefresh();
		    appointListView.setReflesh();
		}
	    }
	});

	// Must be created here, before any booking listener can call wait.isShowing().
	wait = DialogUtil.waitDialog(this, getResources().getString(R.string.Shakedown_ticket));
    }

    private void initListView() {
	// The first refresh therefore loads the route list; trains is still null when the adapter is
	// built.
	fresh = 1;
	appointsAdapter = new AppointListAdapter(this, trains);
	appointsAdapter.setAppointListener(new AppointListAdapter.AppointInterface() {
	    @Override
	    public void onClickAppoint(final SMBAPPCloud.TrainInfo tInfo) {
		if (SMBClientApplication.user == null) {
		    toLogin();
		} else {
		    // departure within five minutes needs confirmation
		    if (tInfo.getDeparturetime() - (System.currentTimeMillis() - SMBClientApplication.application.timeDiffert) <= 300000) {
			showSureToTickte(tInfo);
		    } else {
			new AsyncTask<Void, Void, Void>() {
			    @Override
			    protected void onPreExecute() {
				if (!wait.isShowing()) {
				    wait = DialogUtil.waitDialog(AppointListActivity.this, getResources().getString(R.string.Shakedown_ticket));
				    wait.show();
				}
				appointListView.stopRefresh();
				haveAppointOperate = true;
			    }

			    @Override
			    protected Void doInBackground(Void... arg0) {
				// The route ID is read in the background thread from routes[currentIndex] at the
				// moment the task runs.
				control.appointByTrainWithoutThread(tInfo, routes.get(currentIndex).getRouteID());
				return null;
			    }

			    @Override
			    protected void onPostExecute(Void result) {
				wait.dismiss();
			    }

			}.execute();
		    }

		}
	    }
	});

	appointListView.setAdapter(appointsAdapter);
	appointListView.setPullRefreshEnable(true);
	// Loading more is enabled, but onLoadMore only closes the footer.
	appointListView.setPullLoadEnable(true);

	appointListView.setOnListViewListener(new MyListView.OnListViewListener() {

	    @Override
	    public void onRefresh(MyListView.ListViewHeader l) {
		if (!isfresh) {
		    isfresh = true;
		    new AsyncTask<Void, Integer, Void>() {

			@Override
			protected void onPreExecute() {
			    // The list is cleared and the buttons disabled only when routes are known; on the
			    // first load there is nothing to clear.
			    if (routes != null && routes.size() > 0) {
				if (!isStationEnter) {
				    startText.setText(routes.get(currentIndex).getStartStationName());
				    endText.setText(routes.get(currentIndex).getEndStationName());
				}

				trains = new ArrayList<SMBAPPCloud.TrainInfo>();
				carInfos = new SMBAPPCloud.QueryCarInfoResponseCommand[0];
				appointsAdapter.updateData(carInfos);
				appointsAdapter.updateData(trains);
				appointsAdapter.notifyDataSetChanged();
				rightBtn.setClickable(false);
				onkeyBtn.setClickable(false);
				timeAppointBtn.setClickable(false);
			    }

			}

			@Override
			protected Void doInBackground(Void... arg0) {
			    hasfresh = true;
			    // fresh decides between reloading the route list and reloading only the current
			    // route's trains.
			    if (fresh == 1) {
				control.queryRouteInfoWithoutThread();
			    } else {
				Log.i(TAG, "查询线路信息");
				control.queryAvailableTrainsWithOutThread(routes.get(currentIndex).getRouteID());
			    }

			    return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			    // Query results arrive as Handler messages; this step only resets the flags, shows
			    // the failure toast and re-enables the buttons.
			    isfresh = false;
			    hasfresh = false;
			    if (!refreshSuccess) {
				ToastUtil.showToastShort(AppointListActivity.this, R.string.freshFail);
			    }
			    rightBtn.setClickable(true);
			    onkeyBtn.setClickable(true);
			    timeAppointBtn.setClickable(true);
			    appointsAdapter.notifyDataSetChanged();
			    // When fresh is 1 the spinner is left for changeRoute's onPostExecute to stop,
			    // after the trains have been requested.
			    if (fresh != 1) {
				appointListView.stopRefresh();
			    }
			}
		    }.execute();

		}
	    }

	    @Override
	    public void onLoadMore(MyListView.ListViewFooter f) {
		appointListView.stopLoadMore();
	    }
	});
    }

    // Shows the current route's stations, disables the buttons, queries its trains in the
    // background, and then re-enables them; the first call after a route reload also stops the
    // spinner and resets fresh to 0.
    private void changeRoute() {
	if (routes != null && routes.size() > 0) {
	    new AsyncTask<Void, Void, Void>() {

		@Override
		protected void onPreExecute() {
		    startText.setText(routes.get(currentIndex).getStartStationName());
		    endText.setText(routes.get(currentIndex).getEndStationName());
		    Log.i(TAG, "(routes.get(currentIndex):" + routes.get(currentIndex).getStartStationName());
		    rightBtn.setClickable(false);
		    onkeyBtn.setClickable(false);
		    timeAppointBtn.setClickable(false);
		    if (!isStationEnter) {
			startText.setText(routes.get(currentIndex).getStartStationName());
			endText.setText(routes.get(currentIndex).getEndStationName());
		    }
		    startText.setClickable(false);
		    endText.setClickable(false);
		    // The application-wide isRouteChange flag stays set until onResume clears it.
		    SMBClientApplication.application.isRouteChange = true;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
		    control.queryAvailableTrainsWithOutThread(routes.get(currentIndex).getRouteID());
		    return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		    rightBtn.setClickable(true);
		    onkeyBtn.setClickable(true);
		    timeAppointBtn.setClickable(true);
		    if (fresh == 1) {
			appointListView.stopRefresh();
			fresh = 0;
		    }
		}
	    }.execute();
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The result dialog is closed, but super still gets the key, so normal back handling also
	// runs.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    dismissPop();
	}
	return super.onKeyDown(keyCode, event);
    }

    public void dismissPop() {
	if (popWindow != null && popWindow.isShowing()) {
	    popWindow.dismiss();
	}
    }

    @SuppressLint("InflateParams")
    public void showPop(SMBAPPCloud.PassengerOrderInfo info) {
	DisplayMetrics metric = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metric);
	int width = metric.widthPixels;
	LayoutInflater inflater = LayoutInflater.from(this);
	View view = inflater.inflate(R.layout.appoint_result_pop, null);
	popWindow = new Dialog(this, R.style.appolistDialog);

	Window window = popWindow.getWindow();
	window.setWindowAnimations(R.style.appoint_result_dialog);
	WindowManager.LayoutParams params = window.getAttributes();
	// The dialog is the screen width minus 15 dp.
	params.width = width - ScreenUtils.dip2px(this, 15);
	params.height = view.getHeight();
	window.setAttributes(params);
	popWindow.setContentView(view);

	TextView order_createtime = (TextView) view.findViewById(R.id.order_createtime);
	Date departure = new Date(info.getDepartureDatetime());
	SimpleDateFormat sf = new SimpleDateFormat("yy/MM/dd HH:mm");

	order_createtime.setText(sf.format(departure));
	TextView startStation = (TextView) view.findViewById(R.id.station_nameB);
	TextView endStatione = (TextView) view.findViewById(R.id.station_nameE);

	// Stations come from routes[currentIndex], so the dialog shows the route selected when the
	// result arrives.
	startStation.setText(routes.get(currentIndex).getStartStationName());
	endStatione.setText(routes.get(currentIndex).getEndStationName());
	startStation.setTextSize(18);
	endStatione.setTextSize(18);
	TextView carNum = (TextView) view.findViewById(R.id.car_number);

	carNum.setText(info.getCarInfo().getCarNum());
	TextView driver = (TextView) view.findViewById(R.id.driver);
	driver.setText(info.getCarInfo().getDriverName());

	TextView order_seat = (TextView) view.findViewById(R.id.order_seat);
	// Seat 1 is the front row, 2 to 4 are back left, center and right, and any other number is
	// shown as back center.
	switch (info.getSeatno()) {
	case 1:
	    order_seat.setText(getResources().getString(R.string.frontRow));
	    break;
	case 2:
	    order_seat.setText(getResources().getString(R.string.back_left));

	    break;
	case 3:
	    order_seat.setText(getResources().getString(R.string.back_center));
	    break;
	case 4:
	    order_seat.setText(getResources().getString(R.string.back_right));
	    break;

	default:
	    order_seat.setText(getResources().getString(R.string.back_center));
	    break;
	}

	ImageView image = (ImageView) view.findViewById(R.id.driverimage);

	// The driver picture comes only from the cache; with none cached the image view is left as it
	// is.
	String pic = SMBClientApplication.application.getDriverPic(info.getCarInfo().getCarNum());
	if (pic != null) {
	    try {
		byte[] data = Base64.decode(pic, 0);
		image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}

	View btn = view.findViewById(R.id.close);
	popWindow.setCanceledOnTouchOutside(false);

	btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		dismissPop();
		Intent intent = new Intent();
		intent.putExtra("tab", "tab1");
		// CLEAR_TOP returns to an existing MainTabActivity, and the tab1 extra selects its first
		// tab.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(AppointListActivity.this, MainTabActivity.class);
		startActivity(intent);

	    }
	});
	popWindow.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request code 0 is the ForTimeResultActivity that the time button starts. Result code 0 is the value of
	// RESULT_CANCELED, so that screen has to finish with 0 for its date to be used.
	if (requestCode == 0 && resultCode == 0) {
	    Bundle bundle = new Bundle();
	    if (data != null) {
		if (data.getExtras() != null) {
		    // The date extra is read as a Date object; when it is null the task still shows and
		    // hides the wait dialog but books nothing.
		    final Date date = (Date) data.getExtras().get("date");
		    if (routes.get(currentIndex) != null) {
			new AsyncTask<Void, Void, Void>() {

			    @Override
			    protected void onPreExecute() {
				appointListView.stopRefresh();
				if (!wait.isShowing()) {
				    wait = DialogUtil.waitDialog(AppointListActivity.this, getResources().getString(R.string.Shakedown_ticket));
				    wait.show();
				}
				haveAppointOperate = true;
			    }

			    @Override
			    protected Void doInBackground(Void... arg0) {
				if (date != null) {
				    control.appointByTimeWithoutThread(routes.get(currentIndex).getRouteID(), date.getTime());
				}
				return null;
			    }

			    @Override
			    protected void onPostExecute(Void result) {
				wait.dismiss();
			    }

			}.execute();

		    }

		}
	    }
	}

    }

    // Confirmation for trains that leave within five minutes; OK runs the same booking task as a
    // normal row tap and then closes the dialog.
    private void showSureToTickte(final SMBAPPCloud.TrainInfo info) {
	final Dialog dialog = new Dialog(AppointListActivity.this, R.style.MyDialog);
	Window window = dialog.getWindow();
	dialog.show();

	window.setContentView(R.layout.dialog_oppint);
	Button dialog_cancel = (Button) window.findViewById(R.id.dialog_cancel);
	Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);

	dialog_cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});

	dialog_ok.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected void onPreExecute() {
			if (!wait.isShowing()) {
			    wait = DialogUtil.waitDialog(AppointListActivity.this, getResources().getString(R.string.Shakedown_ticket));
			    wait.show();
			}
			appointListView.stopRefresh();
			haveAppointOperate = true;
		    }

		    @Override
		    protected Void doInBackground(Void... arg0) {
			control.appointByTrainWithoutThread(info, routes.get(currentIndex).getRouteID());
			return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
			wait.dismiss();
		    }

		}.execute();
		dialog.dismiss();
	    }
	});

    }

    // Offers the download link returned by the version check; a null url shows the failure toast
    // instead of opening anything.
    private void showNewVersionDialog(final String url) {
	final Dialog dialog = new Dialog(AppointListActivity.this, R.style.MyDialog);
	Window window = dialog.getWindow();
	window.setContentView(R.layout.version_dialog);
	Button dialog_cancel = (Button) window.findViewById(R.id.dialog_cancel);
	Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);

	TextView dialog_message = (TextView) window.findViewById(R.id.dialog_message);
	dialog_message.setText(getResources().getString(R.string.currentVersion) + SMBClientApplication.application.version);

	dialog_cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});

	dialog_ok.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (url == null) {
		    ToastUtil.showToastShort(AppointListActivity.this, R.string.get_download_url_fail);
		    dialog.dismiss();
		} else {
		    DownloadUtil.openWebsite(AppointListActivity.this, url);
		    ToastUtil.showToastShort(AppointListActivity.this, R.string.package_download);
		    dialog.dismiss();
		}

	    }
	});

	// The version dialog is not shown while the first-launch help covers the screen.
	if (!fisgtEnterDialog.isShowing()) {
	    dialog.show();
	}

    }

    // Shows the help layout full screen, sized to the display's width and height and placed at
    // 0,0.
    private void showFistEnterDialog() {
	View view = View.inflate(this, R.layout.fist_enter_help, null);
	view.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		fisgtEnterDialog.dismiss();
	    }
	});
	Window dialogWindow = fisgtEnterDialog.getWindow();
	dialogWindow.setGravity(Gravity.FILL);
	dialogWindow.setWindowAnimations(R.style.dialog_anim_style_exit_have);
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	WindowManager m = getWindowManager();
	Display d = m.getDefaultDisplay();
	lp.y = 0;
	lp.x = 0;
	lp.width = d.getWidth();
	lp.height = d.getHeight();
	dialogWindow.setAttributes(lp);

	fisgtEnterDialog.setContentView(view);
	fisgtEnterDialog.show();
    }

	@Override
	public void onBackPressed() {
		// A first press shows a toast and opens a 2000 ms window; a second press within it
		// finishes the activity, and after it the Timer thread resets the count to 0.
		if(back_count == 0){
			ToastUtil.showToastShort(this, R.string.exitPointAgain);
			back_count = 1;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					back_count = 0;
				}
			}, 2000);
		}else if(back_count == 1){
			finish();
		}
		
	}
}
