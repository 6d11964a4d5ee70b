/*
 * Shows the user's orders in a pull-to-refresh list and turns server replies into list updates.
 * Background tasks call ParentControl's blocking query and cancel methods, and ParentControl
 * reports each outcome as a Message code through the Handler built in handlerControl.
 * processMessage then updates orderInfoList, carInfos and the adapter on the main thread. Driver
 * photos are looked up first in the application's cache by car number; when none is found, a
 * car-info query for all train ids is started and its reply is cached with savePic. Broadcasts
 * trigger a list refresh (ACTION1) or rebuild the UI (ACTION5), and a finished cancel sends
 * ACTION4.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.adapter.OrderListAdapter;
import galnovik.odcc.smb.adapter.OrderListAdapter.CancelAppointListenner;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoResponseCommand;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.view.MyListView;
import galnovik.odcc.smb.view.MyListView.ListViewFooter;
import galnovik.odcc.smb.view.MyListView.ListViewHeader;
import galnovik.odcc.smb.view.MyListView.OnListViewListener;

import com.google.protobuf.ByteString;

import org.springframework.util.support.Base64;

public class OrderListActivity extends Activity {
	private static final String TAG = "OrderListActivity";
	private static final String ACTION1 = "galnovik.odcc.smb.CHECKIN";
	private static final String ACTION4 = "galnovik.odcc.smb.ORDERLIST";
	private static final String ACTION5 = "galnovik.odcc.smb.LOGINOUT";
	private MyListView lv;
	Handler handler;
	ParentControl control;
	/**
	 * Rows shown by the adapter; replaced on every order reply, and list click positions index
	 * into it after the header offset is removed.
	 */
	List<SMBAPPCloud.PassengerOrderInfo> orderInfoList;
	/**
	 * Built position by position alongside orderInfoList from the photo cache; a server car-info
	 * reply replaces it as received.
	 */
	SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;

	OrderListAdapter orderListAdapter;
	/**
	 * Set false only on NETWORK_ERROR; every order reply, success or fail, sets it back to true.
	 */
	boolean refreshSuccess = true;
	/**
	 * Time of the last onPause, which onResume compares against to skip quick returns.
	 */
	long time = 0;
	/**
	 * Keeps a second pull-refresh from starting a query while one is running; set in the
	 * background task and cleared in onPostExecute.
	 */
	boolean isfresh = false;
	/**
	 * Set when a cancel is confirmed, so that a NETWORK_ERROR during that cancel still sends the
	 * ACTION4 broadcast once.
	 */
	boolean haveCancleOrderOperator = false;

	Dialog wait;
	Display display;
	Button rightBtn;
	/**
	 * Decoded photos found in the cache during the last order reply; while it is empty, a server
	 * query for car info is started.
	 */
	List<byte[]> driPic;

	private CHECKINReceiver checkinReceiver;
	private TextView title;
	private RelativeLayout leftBtnLayout;

	/**
	 * Builds the handler and control first, then registers the receiver, then builds the list and
	 * its listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderlist);

		display = this.getWindowManager().getDefaultDisplay();

		handlerControl();
		init();
		initUI();
	}

	/**
	 * Listens for ACTION1 and ACTION5 only; ACTION4 is sent by this activity, not received. The
	 * receiver is unregistered in onDestroy.
	 */
	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION1);
		filter.addAction(ACTION5);
		checkinReceiver = new CHECKINReceiver();
		registerReceiver(checkinReceiver, filter);

	}

	/**
	 * The Handler is created in onCreate on the main thread, so messages ParentControl posts from
	 * background tasks are handled on the UI thread; returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				return false;
			}
		});

		control = new ParentControl(OrderListActivity.this, handler);
	}

	/**
	 * handler分辨具体消息处理
	 * 
	 * @param msg
	 */
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.QUERY_ORDER_LIST_SUCCESS:
			// A null reply is treated as an empty list, so the loops below and the adapter never
			// see null.
			orderInfoList = (List<PassengerOrderInfo>) msg.obj;
			driPic = new ArrayList<byte[]>();

			List<Integer> trains = new ArrayList<Integer>();
			if (orderInfoList == null) {
				orderInfoList = new ArrayList<PassengerOrderInfo>();
			}

			// Recounts from zero the orders whose status is CHECKOUT; for example, three orders
			// with two checked out leave goOutTimes at 2.
			SMBClientApplication.application.goOutTimes = 0;
			OrderstatusEnum status = OrderstatusEnum.CHECKOUT;
			for (PassengerOrderInfo info : orderInfoList) {
				if (info.getOrderstatus().equals(status)) {
					SMBClientApplication.application.goOutTimes++;
				}
			}

			orderListAdapter.updateData(orderInfoList);
			for (PassengerOrderInfo info : orderInfoList) {
				trains.add(info.getTrainid());
			}
			try {
				// One entry per order, prefilled with the default instance so a position without a
				// cached photo still holds a value; for example, with three orders and only the
				// second car cached, cached becomes [default, withPic, default] and driPic holds
				// one photo.
				QueryCarInfoResponseCommand[] cached = new QueryCarInfoResponseCommand[orderInfoList.size()];
				Arrays.fill(cached, QueryCarInfoResponseCommand.getDefaultInstance());
				for (int i = 0; i < orderInfoList.size(); i++) {// 根据车牌号找图片,可能需要多次请求

					String driverPics = SMBClientApplication.application
							.getDriverPic(orderInfoList.get(i).getCarInfo()
									.getCarNum());
					if (driverPics != null) {
						byte[] driverPic = Base64.decode(driverPics, 0);
						driPic.add(driverPic);
						cached[i] = QueryCarInfoResponseCommand.newBuilder().setDriverPic(ByteString.copyFrom(driverPic)).build();
					} else {
						// Inside the loop, a query for all train ids is started for a missing
						// photo only while no cached photo has been found earlier in this loop.
						if (driPic.size() <= 0) {
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected Void doInBackground(Void... params) {
									// The control method runs without its own thread, hence the
									// AsyncTask; its reply comes back as
									// QUERY_ALL_CAR_INFO_SUCCESS_FORINT.
									control.queryAllCarInfosWithOutThread(trains);
									return null;
								}
							}.execute();
						}
					}
				}

				// carInfos takes the cached array, so a row click passes the entry at the same
				// position as the clicked order.
				orderListAdapter.updateData(cached);
				carInfos = cached;
				// Runs only when the whole loop found no cached photo, that is when no order's car
				// number had a stored picture.
				if (driPic.size() <= 0) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							control.queryAllCarInfosWithOutThread(trains);
							return null;
						}
					}.execute();
				}
			} catch (IOException e) {
			}

			// Also reached after an IOException in the photo step, which is ignored; carInfos then
			// keeps its previous array.
			refreshSuccess = true;
			break;
		// On failure the list is emptied rather than left showing old orders.
		case ParentControl.QUERY_ORDER_LIST_FAIL:
			orderInfoList = new ArrayList<PassengerOrderInfo>();
			orderListAdapter.updateData(orderInfoList);
			ToastUtil.showToastShort(this, R.string.select_order_fail);
			refreshSuccess = true;
			break;
		// A network error marks the refresh as failed; if a cancel was pending, the ACTION4
		// broadcast is still sent and the flag is cleared.
		case ParentControl.NETWORK_ERROR:
			refreshSuccess = false;
			ToastUtil
					.showToastShort(this, R.string.couldnot_contect_to_Server);
			if (haveCancleOrderOperator) {
				sendToBroadcast();
				haveCancleOrderOperator = false;
			}
			break;
		// The list itself is reloaded by the order query that showCancelAppointDialog queues right
		// after the cancel.
		case ParentControl.CANCELORDER_SUCCESS:
			sendToBroadcast();
			break;
		case ParentControl.CANCELORDER_FAIL:
			ToastUtil.showToastShort(this, R.string.exit_order_fail);
			break;
		// A null or empty reply is ignored for caching and display; otherwise the photos are saved
		// for later order replies and shown at once.
		case ParentControl.QUERY_ALL_CAR_INFO_SUCCESS_FORINT:
			carInfos = (QueryCarInfoResponseCommand[]) msg.obj;
			if (carInfos != null && carInfos.length > 0) {
				SMBClientApplication.application.savePic(carInfos);
				orderListAdapter.updateData(carInfos);
			}
			break;
		// Goes to login only when no user is stored.
		case ParentControl.NOT_LOGIN:
			if (SMBClientApplication.user == null) {
				toLogin();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends ACTION4, which this activity's own receiver does not listen for.
	 */
	public void sendToBroadcast(){
		Intent intent = new Intent();
		//设置intent的Action属性
		intent.setAction(ACTION4);
		//发送广播
		sendBroadcast(intent);
		Log.i(TAG, "发送广播成功！！");
	} 
	
	/**
	 * Runs at create and again on ACTION5; each run makes a new adapter over a fresh empty list
	 * and sets listeners again.
	 */
	private void initUI() {
		title =  (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.order));
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.INVISIBLE);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.INVISIBLE);
		lv = (MyListView) findViewById(R.id.lv);
		orderInfoList = new ArrayList<PassengerOrderInfo>();
		orderListAdapter = new OrderListAdapter(OrderListActivity.this,
				orderInfoList);

		// 登录用户信息判断
		if (SMBClientApplication.user != null) {
			// Makes the next onResume that passes the time check pull a refresh.
			SMBClientApplication.application.appointSuccess = true;
		} else {
			toLogin();
		}

		orderListAdapter
				.setCancelAppointListenner(new CancelAppointListenner() {
					@SuppressLint("SimpleDateFormat")
					public void cancelAppoint(PassengerOrderInfo info,
							int position) {
						// Checked-out orders with an evaluation value of 0 open TourEndActivity;
						// every other order opens the cancel dialog.
						OrderstatusEnum statusTemp = info.getOrderstatus();
						if (statusTemp.equals(OrderstatusEnum.CHECKOUT)
								&& info.getOrderEvaluate() == 0) {
							Intent intent = new Intent(OrderListActivity.this,
									TourEndActivity.class);
							intent.putExtra("info", info);
							// Passes the car info at the same adapter position whenever a carInfos
							// array exists.
							if (carInfos != null)
								intent.putExtra("carInfos",
										carInfos[position]);
							startActivity(intent);
						} else {

							Log.i(TAG, " 退票操作： " + info.getOrderno());
							String seat;
							// Seat numbers 1 to 4 map to the four seat texts; any other value
							// shows the same text as seat 3.
							switch (info.getSeatno()) {
							case 1:
								seat = getResources().getString(
										R.string.front_roe);
								break;
							case 2:
								seat = getResources().getString(
										R.string.back_on_the_left);
								break;
							case 3:
								seat = getResources().getString(
										R.string.back_center);
								break;
							case 4:
								seat = getResources().getString(
										R.string.back_on_the_right);
								break;
							default:
								seat = getResources().getString(
										R.string.back_center);
								break;
							}

							// Departure time is read as epoch milliseconds, and the seat text is
							// appended straight after the formatted time.
							Date date = new Date(info.getDepartureDatetime());
							SimpleDateFormat sf = new SimpleDateFormat(
									"yy/MM/dd HH:mm");
							showCancelAppointDialog(getResources().getString(
									R.string.is_exit_order),
									sf.format(date) + seat,
									info.getStationNameB() + "   ->   "
											+ info.getStationNameE(), position,
									info);
						}

					}

				});

		lv.setAdapter(orderListAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "onItemClick   " + position);
				// 列表头部占用第一个位置
				position = position - 1;
				if (orderInfoList != null
						&& orderInfoList.size() > position
						&& position != -1) {
					PassengerOrderInfo clickedInfo = orderInfoList.get(position);
					OrderstatusEnum statusTemp = clickedInfo.getOrderstatus();
					// CHECKOUT opens TourEndActivity without car info, UNCHECK only logs, and any
					// other status opens OrderDetailActivity with car info when the array is not
					// empty.
					if (statusTemp.equals(OrderstatusEnum.CHECKOUT)) {
						Intent intent = new Intent(OrderListActivity.this,
								TourEndActivity.class);
						intent.putExtra("info", clickedInfo);
						startActivity(intent);
					} else if (statusTemp.equals(OrderstatusEnum.UNCHECK)) {
						Log.i(TAG, "This is UNCHECKED");
					} else {
						Intent in = new Intent();
						in.putExtra("Passenger", clickedInfo);
						if (carInfos != null && carInfos.length != 0) {
							in.putExtra("carInfos", carInfos[position]);
						}
						in.setClass(OrderListActivity.this,
								OrderDetailActivity.class);
						startActivity(in);
					}
				}
			}
		});

		// Load-more is enabled, but onLoadMore below only closes the footer, so no further pages
		// are fetched.
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setOnListViewListener(new OnListViewListener() {
			public void onRefresh(ListViewHeader header) {

				new AsyncTask<Void, Void, Void>() {

					protected Void doInBackground(Void... params) {

						try {
							// New orders reach the list through the handler, not through this
							// task; the 500 ms sleep delays onPostExecute after the query returns.
							if (!isfresh) {
								isfresh = true;
								// If no user is stored, the token access throws; the exception is
								// caught and printed, and the header is still closed.
								control.queryAllOrderWithoutThread(SMBClientApplication.user.token);
								SystemClock.sleep(500);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						isfresh = false;
						// Both branches close the header the same way, whatever the outcome.
						if (refreshSuccess) {
							lv.stopRefresh();
						} else {
							lv.stopRefresh();
						}
						orderListAdapter.notifyDataSetChanged();
					}

				}.execute();
			}

			public void onLoadMore(ListViewFooter footer) {
				lv.stopLoadMore();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recorded so onResume can measure how long the activity was away.
		time = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
		// Refreshes only after more than 1200 ms away and only when appointSuccess is set; for
		// example, returning after 800 ms does nothing, and without a user the login screen opens
		// instead.
		if ((System.currentTimeMillis() - time) > 1200) {
			if (SMBClientApplication.user != null) {
				if (SMBClientApplication.application.appointSuccess) {
					lv.setReflesh();
					SMBClientApplication.application.appointSuccess = false;
				}
			} else {
				toLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in init.
		unregisterReceiver(checkinReceiver);
	}

	/**
	 * The login intent starts from the parent activity, and the parent is finished, so this
	 * activity needs a parent.
	 */
	public void toLogin() {
		Intent intent = new Intent(this.getParent(), LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		this.getParent().finish();
	}

	/**
	 * Defers entirely to the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sizes the dialog to 90% of the display width and a third of its height; on a 1080x1920
	 * display that is 972x640.
	 */
	@SuppressLint("InflateParams")
	public void showCancelAppointDialog(String titleString, String msgString,
			String station, int position, PassengerOrderInfo info) {

		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.confirm_dialog, null);

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		lp.width = (int) (display.getWidth() * 0.9); // 宽度
		lp.height = display.getHeight() / 3; // 高度

		dialogWindow.setAttributes(lp);

		dialog.show();
		// The content view is set after show, and the widgets are looked up only after that.
		dialog.setContentView(dialogView);

		TextView dialogTitle = (TextView) dialogView
				.findViewById(R.id.dialog_title);
		TextView dialogMsg = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		TextView dialogStation = (TextView) dialogView
				.findViewById(R.id.dialog_station);
		Button okBtn = (Button) dialogView.findViewById(R.id.dialog_ok);
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel);

		dialogTitle.setText(titleString);
		dialogMsg.setText(msgString);
		dialogStation.setText(station);

		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				// onPreExecute sets haveCancleOrderOperator so a network error still broadcasts;
				// the background step cancels and then reloads all orders, and both results arrive
				// as handler messages.
				new AsyncTask<Void, Void, Void>() {

					protected void onPreExecute() {
						lv.stopRefresh();
						dialog.dismiss();
						haveCancleOrderOperator = true;
						wait = DialogUtil.waitDialog(OrderListActivity.this,
								getResources().getString(R.string.quit_ticket));
						wait.show();
					}

					protected Void doInBackground(Void... params) {
						control.cancelOrderWithoutThread(
								SMBClientApplication.user.token,
								info.getOrderno());
						control.queryAllOrderWithoutThread(SMBClientApplication.user.token);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						wait.dismiss();
					}
				}.execute();
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * @Description: 记录返回键按下的次数
	 * */
	int back_count = 0;

	/**
	 * A second press within 2000 ms finishes the activity; a timer thread resets the count, so for
	 * example a press at 0 s shows the toast, one at 1.5 s exits, and one at 2.5 s shows the toast
	 * again.
	 */
	@Override
	public void onBackPressed() {
		if (back_count == 0) {
			ToastUtil.showToastShort(OrderListActivity.this,
					R.string.exitPointAgain);
			back_count = 1;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					back_count = 0;
				}
			}, 2000);
		} else if (back_count == 1) {
			finish();
		}

	}

	/**
	 * ACTION1 starts a list refresh through the header, and ACTION5 reruns initUI, which checks
	 * the stored user and may go to login.
	 */
	public class CHECKINReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "广播接收成功！");
			String action = intent.getAction();
			if (action.equals(ACTION1)) {
				Log.d(TAG, "action:s" + action);
				lv.setReflesh();
			}

			if (action.equals(ACTION5)) {
				Log.d(TAG, "action:s" + action);
				initUI();
			}
		}

	}
}
