/*
 * Shows the route-based booking list: an off-thread ParentControl posts numbered replies to a
 * main-thread Handler, and processMessage turns each reply into UI updates or the next query.
 * onResume and pull-to-refresh fetch routes; a route reply runs changeRoute, which asks for that
 * route's trains; a train reply fills the adapter and asks for car details. Bookings go through
 * the per-train list button, the one-key button, or the time picker's result. A successful booking
 * re-queries trains, reloads the order list and opens a summary dialog; when the order list
 * arrives, a broadcast goes out. currentIndex selects the route for every query and booking.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.adapter.AppointListAdapter;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.view.PullToRefreshListView;

public class AppointListActivity extends Activity {
	private static final String TAG = "AppointListActivity";
	/**
	 * Action of the broadcast that sendToBroadcast sends, with no extras, each time the order list
	 * reply arrives.
	 */
	private static final String ACTION3 = "galnovik.odcc.smb.APPIONT";
	Button leftBtn, rightBtn, onkeyBtn, timeAppointBtn;
	TextView title, startText, endText;
	
	PullToRefreshListView appointListView;
	
	Handler handler;
	ParentControl control;
	private Display display;
	
	List<SMBAPPCloud.TrainInfo> trains;
	List<SMBAPPCloud.RouteInfo> routes;
	
	Dialog popWindow;
	LinearLayout topBtnLayout;
	/**
	 * Index into routes of the route on screen; changeRoute, both booking paths and
	 * onActivityResult all read routes.get(currentIndex).
	 */
	int currentIndex = 0;
	AppointListAdapter appointsAdapter;
	/**
	 * Set only by the route reply, network error and route failure; read by the pull-to-refresh
	 * task to decide on the success toast.
	 */
	boolean refreshSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.appoint_list);
		display = this.getWindowManager().getDefaultDisplay();
		this.handlerControl();
		initData();
		initCompenent();
		initListView();
	}
	
	private void handlerControl(){
		//处理器初始化
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				return false;
			}
		});
		
		control = new ParentControl(this, handler);
	}
	
	/**
	 * msg.obj has a different type for each reply code, so each case casts it to the type
	 * ParentControl sends for that code.
	 */
	private void processMessage(Message msg){
		switch(msg.what){
		case ParentControl.QUERY_ROUTE_INFO_SUCCESS:
			// The route list is replaced wholesale, and changeRoute at once chains a train query
			// for the current route.
			routes = (List<SMBAPPCloud.RouteInfo>)msg.obj;
			changeRoute();
			rightBtn.setClickable(true);
			refreshSuccess = true;
			break;
		case ParentControl.QUERY_ROUTE_INFO_FAIL:
			Toast.makeText(AppointListActivity.this, "线路查询失败！", Toast.LENGTH_SHORT).show();
			refreshSuccess = false;
			break;
		case ParentControl.QUERY_TRAIN_INFO_SUCCESS:
			trains = (List<SMBAPPCloud.TrainInfo>)msg.obj;				
			appointsAdapter.updateData(trains);
			// The booking buttons stay hidden until at least one train has come back.
			if(trains.size() > 0){
				topBtnLayout.setVisibility(View.VISIBLE);
			}
			// Asks for car details of exactly these trains; the QUERY_ALL_CAR_INFO_SUCCESS reply
			// then passes them to the adapter.
			control.querAllCarInfo(trains);
			rightBtn.setClickable(true);
			break;
		case ParentControl.QUERY_ALL_CAR_INFO_SUCCESS:
			SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos = (SMBAPPCloud.QueryCarInfoResponseCommand[])msg.obj;
			appointsAdapter.updateData(carInfos);
			break;
		case 1701:
			Toast.makeText(AppointListActivity.this, "获取车辆信息失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.APPOINT_BY_TRAIN_SUCCESS:
			// Re-running changeRoute refreshes train availability after a seat is taken;
			// queryAllOrder's reply later triggers sendToBroadcast.
			changeRoute();
			SMBAPPCloud.PassengerOrderInfo orderInfo = (SMBAPPCloud.PassengerOrderInfo)msg.obj;
			SMBClientApplication.application.deleteOrder();
			Toast.makeText(AppointListActivity.this, " 成功预约了：" + orderInfo.getOrderno(), Toast.LENGTH_SHORT).show();
			control.queryAllOrder();
			showPop(orderInfo);
			break;
		case ParentControl.APPOINT_BY_TRAIN_FAIL:
			Toast.makeText(AppointListActivity.this, "订位失败。请重试" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.APPOINT_BY_TIME_SUCCESS:
			changeRoute();
			SMBAPPCloud.PassengerOrderInfo result = (SMBAPPCloud.PassengerOrderInfo)msg.obj;
			SMBClientApplication.application.deleteOrder();
			Toast.makeText(AppointListActivity.this, " 成功预约了：" + result.getOrderCreatetime(), Toast.LENGTH_SHORT).show();
			this.control.queryAllOrder();
			showPop(result);
			break;
		case ParentControl.APPOINT_BY_TIME_FAIL:
			Toast.makeText(AppointListActivity.this, "预约失败，可能无可用车辆，请稍后重试！见谅！" + " error msg:" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(AppointListActivity.this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			refreshSuccess = false;
			break;
		case ParentControl.NOT_LOGIN:
			// A NOT_LOGIN reply sends the user to login only when no user is stored; with a user
			// present it is shown as a booking failure.
			if(SMBClientApplication.user == null){
				Toast.makeText(AppointListActivity.this, "没有登录，请登录后重试" , Toast.LENGTH_SHORT).show();
				this.toLogin();
			}else{
				Toast.makeText(AppointListActivity.this, "预约失败，可能无可用车辆，请稍后重试！见谅！" + " retMsg:NOT LOGIN", Toast.LENGTH_SHORT).show();
			}
			break;
		case ParentControl.QUERY_ORDER_LIST_SUCCESS:
			sendToBroadcast();
			break;
		}
	}
	
	public void sendToBroadcast(){
		 Intent intent = new Intent();
		 intent.setAction(ACTION3);
		 this.sendBroadcast(intent);
		 Toast.makeText(getApplicationContext(), "发送广播成功", Toast.LENGTH_SHORT).show();
	}
	
	private void toLogin(){
		Intent intent = new Intent(this,LoginActivity.class);
		// Request code 1 is not handled in onActivityResult; the screen relies on onResume
		// re-querying routes after login.
		this.startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	private void initData(){
		// Builds four trains, ids 0 to 3, with car numbers "88880" to "88883" and the current
		// time, so the adapter has rows before the first train reply replaces them.
		trains = new ArrayList<SMBAPPCloud.TrainInfo>();
		SMBAPPCloud.CarInfo carInfo;
		SMBAPPCloud.TrainInfo trainInfo;
		for(int i = 0; i < 4; i++){
			carInfo = SMBAPPCloud.CarInfo.newBuilder().setCarNum("8888" + i).setDriverName("—先生" + i).build();
			trainInfo = SMBAPPCloud.TrainInfo.newBuilder().setTrainid(i).setCarInfo(carInfo).setArrivaltime(System.currentTimeMillis()).build();
			trains.add(trainInfo);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Runs each time the screen returns to the front, including after the login and
		// time-picker screens close.
		control.queryRouteInfo();
	}
	
	private void initCompenent(){
		leftBtn = (Button)this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn = (Button)this.findViewById(R.id.rightBtn);
		// Kept unclickable until a route or train reply arrives, so a route switch cannot start
		// before routes exist.
		rightBtn.setClickable(false);
		rightBtn.setBackgroundResource(R.drawable.change);
		rightBtn.setVisibility(View.VISIBLE);
		title = (TextView)this.findViewById(R.id.title);
		
		
		
		title.setVisibility(View.GONE);
		ImageView img = (ImageView)this.findViewById(R.id.ivdirection);
		img.setVisibility(View.VISIBLE);
		
		startText = (TextView)this.findViewById(R.id.start);
		endText = (TextView)this.findViewById(R.id.end);
		
		
		startText.setVisibility(View.VISIBLE);
		endText.setVisibility(View.VISIBLE);
		topBtnLayout = (LinearLayout)this.findViewById(R.id.top_btn_layout);
		appointListView = (PullToRefreshListView)this.findViewById(R.id.appoint_listview);
		onkeyBtn = (Button)this.findViewById(R.id.onekeyBtn);
		timeAppointBtn = (Button)this.findViewById(R.id.timeAppointBtn);
		timeAppointBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SMBClientApplication.user == null){
					Toast.makeText(AppointListActivity.this, "没有登录，无法预定座位，请登录后重试！", Toast.LENGTH_SHORT).show();
					return ;
				}
				Intent intent = new Intent(AppointListActivity.this,ForTimeResultActivity.class);
				AppointListActivity.this.startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		onkeyBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(SMBClientApplication.user == null){
					Toast.makeText(AppointListActivity.this, "没有登录，无法预定座位，请登录后重试！", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(routes != null && routes.size() > 0){
					// The one-key path books with time 0L, while the picker path in
					// onActivityResult passes the chosen time in milliseconds.
					control.appointByTime(routes.get(currentIndex).getRouteID(), 0L);
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			// Counter kept apart from currentIndex; with three routes, successive clicks select
			// index 1, 2, 0, 1, and the modulo keeps it in range if the route count changes.
			int i = 1;
			public void onClick(View v) {
				// Disabled before the check, so with no routes it stays disabled until the next
				// route or train reply sets it clickable again.
				rightBtn.setClickable(false);
				if(routes != null && routes.size() > 0){
					int size = routes.size();
					currentIndex = i%size;
					changeRoute();
					i++;
				}
			}
		});
	}
	
	private void initListView(){
		// The adapter starts on the list from initData; later replies go through updateData.
		appointsAdapter = new AppointListAdapter(AppointListActivity.this, trains);
		appointsAdapter.setAppointListener(new AppointListAdapter.AppointInterface(){

			@Override
			public void onClickAppoint(SMBAPPCloud.TrainInfo info) {
				if(SMBClientApplication.user == null){
					Toast.makeText(AppointListActivity.this,  "没有登录，无法预定座位，请登录后重试！", Toast.LENGTH_SHORT).show();
				}else if(routes != null && routes.size() > 0){
					control.appointByTrain(info, routes.get(currentIndex).getRouteID());
				}
			}
			
		});
		appointListView.setAdapter(appointsAdapter);
		appointListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastVisibleItem = -1;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// queryRouteInfo is started off the main thread. The 1 s sleep keeps the refresh spinner
		// up for at least a second. refreshSuccess is cleared at the pull, so onPostExecute reads
		// what a 1100, 1101 or 2001 reply within that second left.
		appointListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			 public void onRefresh() {
				 refreshSuccess = false;
                 new AsyncTask<Void, Void, Void>() {
                         @Override
                         protected Void doInBackground(Void... params) {
                                 try {
                                	 control.queryRouteInfo();
                                         Thread.sleep(1000);
                                 } catch (Exception e) {
                                         e.printStackTrace();
                                 }
                                 return null;
                         }
                         @Override
                         protected void onPostExecute(Void result) {
                                 if(refreshSuccess){
                                	 Toast.makeText(AppointListActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                                 }
                                 appointsAdapter.notifyDataSetChanged();
                                 appointListView.onRefreshCompleteSuccess();
                         }
                 }.execute();
      
			 }
		});
	}
	
	/**
	 * Does nothing while routes is null or empty, so early callers such as a booking reply are
	 * harmless before the first route reply.
	 */
	private void changeRoute(){
		if(routes != null && routes.size() > 0){
			startText.setText(routes.get(currentIndex).getStartStationName());
			endText.setText(routes.get(currentIndex).getEndStationName());
			control.queryAvailableTrains(routes.get(currentIndex).getRouteID());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes any open booking dialog before the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dismissPop();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void dismissPop(){
		if(popWindow != null){
			if(popWindow.isShowing()){
				popWindow.dismiss();
			}
		}
	}
	
	public void showPop(SMBAPPCloud.PassengerOrderInfo info){
		final View view = LayoutInflater.from(this)  
                .inflate(R.layout.appoint_result_pop, null);
		// Each call builds a fresh Dialog and overwrites popWindow, so dismissPop can only reach
		// the latest one.
		popWindow = new Dialog(this, R.style.appolistDialog);
		popWindow.setContentView(view);
		TextView timeText = (TextView)view.findViewById(R.id.order_createtime);
		Date date = new Date(info.getDepartureDatetime());
		SimpleDateFormat sf=new SimpleDateFormat("yy/MM/dd HH:mm");
		timeText.setText(sf.format(date));
		TextView startTextView = (TextView)view.findViewById(R.id.station_nameB);
		startTextView.setText(info.getStationNameB());
		TextView endText = (TextView)view.findViewById(R.id.station_nameE);
		endText.setText(info.getStationNameE());
		TextView carNumber = (TextView)view.findViewById(R.id.car_number);
		carNumber.setText(info.getCarInfo().getCarNum());
		TextView driverName = (TextView)view.findViewById(R.id.driver);
		driverName.setText(info.getCarInfo().getDriverName());
		TextView orderSeat = (TextView)view.findViewById(R.id.order_seat);
		// Seat 1 is the front; 2, 3 and 4 are rear left, middle and right; any other number is
		// shown as rear middle.
		switch(info.getSeatno()){
		case 1:
			orderSeat.setText("前排");
			break;
		case 2:
			orderSeat.setText("后排：靠左");
			break;
		case 3:
			orderSeat.setText("后排：中间");
			break;
		case 4:
			orderSeat.setText("后排：靠右");
			break;
		default:
			orderSeat.setText("后排：中间");
			break;
		}
		View btn = view.findViewById(R.id.close);
		// With outside touches ignored, only the close button or the back key dismisses it.
		popWindow.setCanceledOnTouchOutside(false);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		popWindow.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ForTimeResultActivity returns result code 0 for both OK and cancel. Only OK adds the
		// "date" extra, so a cancel books nothing.
		if(requestCode == 0 && resultCode == 0){
			Bundle bd = new Bundle();
			Date date = new Date();
			// Without the date extra or with no routes loaded, nothing is booked.
			if(data != null && data.getExtras() != null && routes != null && routes.size() > 0){
				date = (Date)data.getExtras().get("date");
				control.appointByTime(routes.get(currentIndex).getRouteID(), date.getTime());
			}
			
		}
	}
}
