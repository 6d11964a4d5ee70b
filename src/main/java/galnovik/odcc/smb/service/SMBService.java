/*
 * Runs in the background to remind a passenger of a booked departure and to follow that ride's
 * car. On creation and on each APPIONT broadcast it reloads the saved order, builds a
 * notification, and starts a one-second timer that posts it once departure is under five minutes
 * away. A SENDORDER broadcast supplies an order; when its status is BOOKED, a ten-second timer
 * asks ParentControl for the car position, the reply lands in llCar through the handler, and each
 * tick rebroadcasts the last position as SENDLOCATION. Each timer replaces its predecessor, and
 * onDestroy cancels both.
 */
package galnovik.odcc.smb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.activity.OrderDetailActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.OrderUtils;

public class SMBService extends Service {
	private static final String TAG = "SMBService";

	private ORDERReceiver orderReceiver;
	private static final String ACTION1 = "galnovik.odcc.smb.SENDORDER";
	private static final String ACTION2 = "galnovik.odcc.smb.SENDLOCATION";
	private static final String ACTION3 = "galnovik.odcc.smb.APPIONT";

	public NotificationManager mNotificationManager;
	Handler handler;
	OrderUtils orderUtils;
	LocationManager locationManager;
	SharedPreferences share;
	ParentControl control;
	LatLng llCar;
	/**
	 * Order from the latest SENDORDER broadcast; drives car polling.
	 */
	SMBAPPCloud.PassengerOrderInfo getinfo;
	/**
	 * Order saved in preferences; drives the departure reminder.
	 */
	SMBAPPCloud.PassengerOrderInfo.Builder info;
	SMBAPPCloud.QueryCarLocationResponseCommand response;
	
	int notifyId = 100;
	double distance;
	
	long now;
	
	long time = System.currentTimeMillis();
	
	private int messageNotificationID = 500;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private PendingIntent messagePendingIntent = null;
	
	
	/**
	 * Set by the reminder timer before sendnotify reads it; 2 marks a departure within the next
	 * five minutes.
	 */
	int index=0;
	// 出发提醒和车辆位置的定时器，新的开始时取消旧的，服务销毁时取消
	Timer remindTimer, carTimer;

	
	/**
	 * True only for a broadcast order whose status is BOOKED; gates car polling.
	 */
	public boolean status(){
		Log.i(TAG, "getinfo--"+getinfo);
		if(getinfo!=null){
			SMBAPPCloud.OrderstatusEnum statusTemp = getinfo.getOrderstatus();
			if(statusTemp.equals(SMBAPPCloud.OrderstatusEnum.BOOKED)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "service启动成功~~");
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
        // Reads the static application instance, so the Application's onCreate must already have
        // run.
        info = SMBClientApplication.application.getOrder();
        handlerControl();
		// getinfo is still null at this point, so status() is false and polling waits for a
		// SENDORDER broadcast.
		initCompenent();
		Log.i(TAG, "info--1"+2+info);
		if(info!=null){
		if(info.getOrderno()!=null && !"".equals(info.getOrderno())){
			// 出发前5分钟内提醒
			getCurrentTime();
			sendNotification();
		}
		}
		
	}	

	
	/**
	 * 发送系统确认消息
	 */
	public void sendNotification() {
		messageNotification = new Notification();
		// 设置通知在状态栏显示的图标
		messageNotification.icon = R.drawable.ic_launcher;
		// 状态栏滚动显示的文字
		messageNotification.tickerText = "小鱼畅行";
		// 默认震动
		messageNotification.defaults = Notification.DEFAULT_VIBRATE;
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent i = new Intent(SMBService.this,
				OrderDetailActivity.class);
		// The order is frozen into the intent now, so the detail screen shows it as it was when
		// this ran; info must not be null.
		i.putExtra("Passenger", info.build());
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and swaps in the newest
		// extras.
		messagePendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	
    private void getCurrentTime(){
    new Thread(new Runnable(){

		@Override
		public void run() {
			
			final Timer timer=new Timer();
			// Cancelling the previous reminder timer means repeated APPIONT broadcasts leave only
			// one reminder running.
			if(remindTimer!=null) remindTimer.cancel();
			remindTimer=timer;
			final TimerTask task=new TimerTask() {          
		            @Override
		            public void run() {
		            	now = System.currentTimeMillis();
		            	
		            	Log.i(TAG, "now--"+now);
		            	Log.i(TAG, "info.getDepartureDatetime()--"+info.getDepartureDatetime());
		            	
		            	
		            	// Fires once when departure lies within (0, 300000] ms. Example: departure
		            	// 12:00:00 and a tick at 11:56:30 give 210000, so index becomes 2 and the
		            	// notice posts; at 11:54:00 the 360000 gap waits for later ticks.
		            	if(info.getDepartureDatetime() - now <=300000 &&  info.getDepartureDatetime() - now>0){
		            		index = 2;
		            		Log.i(TAG, "index=="+index);
		            		sendnotify();
		            		timer.cancel();
		            	}
		            	if(info.getDepartureDatetime() - now ==0){
		            		index=1;
		            		Log.i(TAG, "时间小了~~");
		            		timer.cancel();
		            	}
		            	
		            	// A departure already past stops the timer without any notice.
		            	if(info.getDepartureDatetime() - now <0){
		            		Log.i(TAG, "时间小了~~");
		            		timer.cancel();
		            	}
		            }
		        };
		        // Polling every second means the five-minute window is caught within about a
		        // second of opening.
		        timer.schedule(task, 1000, 1000);
			
		}}){}.start();
    }
    /**
     * Both branches post under ID 500, so a new reminder replaces the previous one in the status
     * bar instead of stacking.
     */
    public void sendnotify(){
    	if(index == 1){
    		Log.i(TAG, "info--！"+info.getOrderno());
    		Log.i(TAG, "getStationNameB--！"+info.getStationNameB());
    		 messageNotification.setLatestEventInfo(getApplicationContext(), info.getStationNameB()+"到"+info.getStationNameE(), "快要发车了~~", messagePendingIntent);//创建消息通知
    		 messageNotificatioManager.notify(messageNotificationID, messageNotification);
    	}
    	if(index == 2){
    		Log.i(TAG, "info--！"+info);
    		Log.i(TAG, "getStationNameB--！"+info.getStationNameB());
    		 messageNotification.setLatestEventInfo(getApplicationContext(),info.getStationNameB()+"到"+info.getStationNameE(), "快要发车了~~", messagePendingIntent);//创建消息通知
    		 messageNotificatioManager.notify(messageNotificationID, messageNotification);
    	}
    }
	
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   "+msg.what);
				processMessage(msg);
				return false;
			}
		});
		// The handler was created on the service's main thread, so ParentControl's replies are
		// handled there by processMessage.
		control = new ParentControl(this, handler);
	}

	private void processMessage(Message msg) {
		switch (msg.what) {
		// 1600 restarts tracking only if a broadcast order is already held.
		case 1600:
			Log.i(TAG, "获取全部订单成功! ");
			if (getinfo == null) {
				Log.i(TAG, "sharepreferences为空！！！");
			} else{
			compareCarLocation();
			}
			break;
		case 1601:
			Log.i(TAG, "获取全部订单失败! ");
			break;
			
			
		case ParentControl.QUREYCAR_LOCITION_SUCCESS:
			Log.i(TAG, "查询车辆位置成功！ ");
			response = (SMBAPPCloud.QueryCarLocationResponseCommand)msg.obj;
			// Only the latest position is kept; sendToBroadcast picks it up on the next tick, so
			// listeners lag by up to one ten-second period.
			llCar = new LatLng(response.getCarlat(),response.getCarlng());
			break;
			
		case ParentControl.QUREYCAR_LOCITION_FAIL:
			Log.i(TAG, "查询车辆位置失败！ ");
			break;
		default:
			break;
		}
	}

		private void compareCarLocation() {

			Log.i(TAG, "getinfo.getDepartureDatetime()--"+getinfo.getDepartureDatetime()+"--time--"+time);
			
			Log.i(TAG, "GETINFO___"+getinfo.getTrainid());
			
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					final Timer timer=new Timer();
					if(carTimer!=null) carTimer.cancel();
					carTimer=timer;
					final TimerTask task=new TimerTask() {          
				            @Override
				            public void run() {
				            	// The reply arrives later through processMessage, so this tick
				            	// broadcasts the position from the previous reply, or none before
				            	// the first reply.
				            	control.queryCarLocation(getinfo.getTrainid());
				            	sendToBroadcast();
				            	// Polling stops once departure has passed by the device clock;
				            	// timeDiffert is not applied here.
				            	if(getinfo.getDepartureDatetime() <= System.currentTimeMillis()){
				            		timer.cancel();
				            	}
				            }
				        };
				        timer.schedule(task, 10000, 10000);
					
				}}){}.start();
			
		}	
		
	
	
	
	private void initCompenent() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION1);
		filter.addAction(ACTION3);

		orderReceiver = new ORDERReceiver();
		// Listens for SENDORDER and APPIONT, while SENDLOCATION is what this service sends;
		// onDestroy unregisters it.
		registerReceiver(orderReceiver, filter);
		
		locationManager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		orderUtils = new OrderUtils(this);
		
		if(status()){
			queryCarLocation();
		}else{
			Log.i(TAG, "不是unchecked不需要查询！！");
		}
		
		
	}

	
	public void queryCarLocation(){
		Log.i(TAG, "info-1---"+getinfo);
		if(getinfo!=null){
			compareCarLocation();
		}
		
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(orderReceiver);
		// Cancelling both timers ends their threads, which would otherwise keep reading info and
		// getinfo after the service stops.
		if(remindTimer!=null) remindTimer.cancel();
		if(carTimer!=null) carTimer.cancel();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}


	public void sendToBroadcast() {
		Intent intent = new Intent();
		intent.setAction(ACTION2);
		Log.i(TAG, "service发送广播！");
		
		// Until the first reply there are no coordinates, so receivers must check whether the
		// llCarLat extra is present.
		if(llCar!=null){
			intent.putExtra("llCarLat", llCar.latitude);
			intent.putExtra("llCarLng", llCar.longitude);
			Log.i(TAG, "1111！");
		}

		sendBroadcast(intent);
	}

	public class ORDERReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "广播接收成功！");
			String action = intent.getAction();

			if (action.equals(ACTION1)) {
				// Replaces the tracked order; a BOOKED one starts a new polling timer that cancels
				// the old one.
				getinfo = (SMBAPPCloud.PassengerOrderInfo) intent.getSerializableExtra("info");
				Log.d(TAG, "action:s "+action);
				if(status()){
					queryCarLocation();
				}
			}
			if(action.equals(ACTION3)){
				Log.d(TAG, "action:s"+action);
				// Reloads the saved order, so saveOrder must run before APPIONT is sent; a null
				// result skips the reminder.
				info = SMBClientApplication.application.getOrder();
				if(info!=null && info.getOrderno()!=null && !"".equals(info.getOrderno())){
					getCurrentTime();
					sendNotification();
				}
			}
		}

	}
	
}
