/*
 * Shows the signed-in user's ticket orders in a pull-to-refresh list and lets them refund a ticket
 * through a confirmation dialog. Every query goes through ParentControl, which reports back as
 * Message codes to the handler built in handlerControl; processMessage then updates the adapter
 * and the shared fields. A successful order query starts a second query for train data built from
 * each order's trainid, and that result is handed to the adapter as well. onResume re-queries each
 * time the screen comes back, or sends the user to login when no user is set, and the
 * refreshSuccess flag links message handling to the pull-to-refresh task.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.adapter.OrderListAdapter;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.view.PullToRefreshListView;

public class OrderListActivity extends Activity {
	OrderListAdapter orderListAdapter;
	Handler handler;
	ParentControl control;
	private static final String TAG = "OrderListActivity";
	// 标题栏
	private TextView title;
	private Button leftBtn;
	private Button rightBtn;
	private PullToRefreshListView lv;
	/**
	 * 车票订单
	 */
	List<SMBAPPCloud.PassengerOrderInfo> orderInfoList;

	/**
	 * Set true by the order-list success, train-data success and empty-list messages, and set
	 * false by a network error or any unlisted code; the refresh task reads it one second after
	 * firing its query.
	 */
	boolean refreshSuccess;
	
	/**
	 * 车次数据
	 */
	SMBAPPCloud.QueryCarInfoResponseCommand[] carInfos;

	PopupWindow popWindow;

	Display display;

	int position1;
	
	Intent in;

	/**
	 * Only makes the adapter redraw with the data it already holds; it starts no new query.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			orderListAdapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderlist);

		// Kept so showCancelAppointDialog can size its dialog from the screen dimensions.
		display = getWindowManager().getDefaultDisplay();

		// Must run before initUI and onResume, because the list listeners and onResume call
		// control right away.
		handlerControl();
		initUI();
	}

	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				// Returning false lets the Handler's own handleMessage run too, and the plain
				// Handler built here adds nothing to that.
				return false;
			}
		});
		control = new ParentControl(this, handler);
	}

	private void processMessage(Message msg) {
		switch (msg.what) {
		// Train ids are collected in list order with duplicates kept, so orders on trains 7, 7 and
		// 9 send [7, 7, 9]; an empty order list still sends an empty request.
		case ParentControl.QUERY_ORDER_LIST_SUCCESS:// 查询订单（车票信息）成功
			orderInfoList = (List<SMBAPPCloud.PassengerOrderInfo>) msg.obj;
			List<Integer> trains = new ArrayList<Integer>();
			orderListAdapter.updateData(orderInfoList);
			for (SMBAPPCloud.PassengerOrderInfo info : orderInfoList) {
				int train = info.getTrainid();
				Log.i(TAG, "train--" + train);
				trains.add(train);
				Log.i(TAG, "trains--" + trains);
			}
			control.querAllCarInfos(trains);

			refreshSuccess = true;
			break;
		// The adapter receives the train array through a separate updateData overload, so it keeps
		// both the orders and their train data.
		case ParentControl.QUERY_ALL_CAR_INFO_SUCCESS_FORINT:// 查询车次信息成功
			carInfos = (SMBAPPCloud.QueryCarInfoResponseCommand[]) msg.obj;
			Log.i(TAG, "carInfos--" + carInfos);
			orderListAdapter.updateData(carInfos);
			refreshSuccess = true;
			break;
		// An empty result counts as a successful refresh: the list is cleared and refreshSuccess
		// is set true.
		case ParentControl.QUERY_ORDER_LIST_FAIL: // 车票列表为空
			Toast.makeText(this, "获取车票数为空！", Toast.LENGTH_SHORT).show();
			orderInfoList = new ArrayList<SMBAPPCloud.PassengerOrderInfo>();
			orderListAdapter.updateData(orderInfoList);
			refreshSuccess = true;
			break;
		// Redirects only when no user is held locally; if a user object exists, this message is
		// ignored.
		case ParentControl.NOT_LOGIN:
			if (SMBClientApplication.user == null) {
				Toast.makeText(this, "没有登录，请登录后重试", Toast.LENGTH_SHORT).show();
				toLogin();
			}
			break;

		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			refreshSuccess = false;
			break;
		// Re-queries so the list shows the refunded ticket's new state.
		case ParentControl.CANCELORDER_SUCCESS:
			Toast.makeText(this, "退票成功！", Toast.LENGTH_SHORT).show();
			control.queryAllOrder();
			break;
		case ParentControl.CANCELORDER_FAIL:
			Toast.makeText(this, "退票失败！", Toast.LENGTH_SHORT).show();
			break;
		default:
			refreshSuccess = false;
			break;
		}
	}


	/**
	 * 初始化UI
	 */
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("车票");
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.INVISIBLE);

		lv = (PullToRefreshListView) findViewById(R.id.lv);

		orderInfoList = new ArrayList<SMBAPPCloud.PassengerOrderInfo>();
		orderListAdapter = new OrderListAdapter(this, orderInfoList);

		orderListAdapter
				.setCancelAppointListenner(new OrderListAdapter.CancelAppointListenner() {
					@Override
					public void cancelAppoint(SMBAPPCloud.PassengerOrderInfo info, int position) {
						Log.i(TAG, " 退票操作： " + info.getOrderno());
						
						String seat=null;
						// Seat 1 is the front row and seats 2 to 4 are rear left, middle and
						// right; any other value, including 0, is shown as rear middle.
						switch (info.getSeatno()) {
						case 1:
							seat="前排";
							break;
						case 2:
							seat="后排：靠左";
							break;
						case 3:
							seat="后排：中间";
							break;
						case 4:
							seat="后排：靠右";
							break;
						default:
							seat="后排：中间";
							break;
						}
						// The departure time is read as epoch milliseconds and shown as, for
						// example, 24/03/05 08:30, followed by the seat; the third argument holds
						// the start and end stations.
						Date date=new Date(info.getDepartureDatetime());
						SimpleDateFormat sf=new SimpleDateFormat("yy/MM/dd HH:mm");
						showCancelAppointDialog("是否确认退票？",  "      "+sf.format(date)+"      "+seat+"      ", "          "+info.getStationNameB()+"   ->   "+info.getStationNameE()+"          ", position, info);
					}
				});
		lv.setAdapter(orderListAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "onItemClick   " + position);
				// 列表首项为下拉刷新头部
				int i1=position-1;
				if (i1 >= 0 && orderInfoList.size() > i1) {
					SMBAPPCloud.PassengerOrderInfo getinfo = (SMBAPPCloud.PassengerOrderInfo) orderInfoList
							.get(i1);
					Log.i(TAG, "getinfo ---" + getinfo.getOrderno());
					in=new Intent();
					in.putExtra("Passenger", getinfo);
					in.putExtra("position", i1);
					in.setClass(OrderListActivity.this,OrderDetailActivity.class);
					startActivity(in);
				}
			}
		});
		lv.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The query is fired and the task then sleeps one second. onPostExecute reports
				// whatever refreshSuccess holds at that point; it is cleared here first.
				refreshSuccess = false;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Runs on a worker thread, but results still arrive on the main thread
							// because the handler was created there in onCreate.
							control.queryAllOrder();
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (refreshSuccess) {
							Toast.makeText(OrderListActivity.this, "刷新成功", Toast.LENGTH_SHORT)
									.show();
							lv.onRefreshCompleteSuccess();
						} else {
							Toast.makeText(OrderListActivity.this, "刷新失败", Toast.LENGTH_SHORT)
									.show();
							
							lv.onRefreshCompleteFail();
						}
						// Redraws whether the refresh succeeded or failed.
						orderListAdapter.notifyDataSetChanged();
					}
				}.execute();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume   queryAllOrder ");
		if (SMBClientApplication.user != null) {
			// Because onResume also runs after onCreate, the list is loaded on first display and
			// again on every return to this screen.
			control.queryAllOrder();
		} else {
			Toast.makeText(this, "没有登录，请登录后重试!", Toast.LENGTH_SHORT).show();
			toLogin();
		}
	}

	/**
	 * 跳转到登录页面
	 */
	public void toLogin() {
		Log.i(TAG, "  .getParent()  " + getParent());
		// The login screen is started from the parent activity that hosts this one, and that
		// parent is finished, so the whole host screen closes.
		Intent intent = new Intent(getParent(), LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		getParent().finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
     * 创建退票确认的Dialog
     * 
     * @param titleString
     * @param msgString
     */
    public void showCancelAppointDialog(String titleString,
            String msgString, String station, final int position,final SMBAPPCloud.PassengerOrderInfo info) {
    	// The dialog is sized to 90% of the screen width and a third of its height; on a 1080x1920
    	// display that is 972x640.
    	final Dialog dialog = new Dialog(this, R.style.MyDialog); // 实例化dialog
    	LayoutInflater li = LayoutInflater.from(this);
    	View dialogView = li.inflate(R.layout.confirm_dialog, null);

    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);

    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	lp.width = (int) (display.getWidth() * 0.9);
    	lp.height = display.getHeight() / 3;

    	dialogWindow.setAttributes(lp);
    	dialog.show();
    	dialog.setContentView(dialogView);
    	TextView dialogTitle = (TextView) dialogView
    			.findViewById(R.id.dialog_title);
    	TextView dialogMsg = (TextView) dialogView
    			.findViewById(R.id.dialog_message);

    	TextView dialogStation = (TextView) dialogView
    			.findViewById(R.id.dialog_station);

    	Button okBtn = (Button) dialogView.findViewById(R.id.dialog_ok);
    	// Can be found through the dialog because setContentView has already attached dialogView.
    	Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel);
    	dialogTitle.setText(titleString);
    	dialogMsg.setText(msgString);

    	dialogStation.setText(station);
    	
    	okBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Log.i(TAG, "info---" + info.getOrderno());
    			// Sends the refund using the signed-in user's token; the result arrives later as
    			// CANCELORDER_SUCCESS or CANCELORDER_FAIL.
    			control.cancelOrder(SMBClientApplication.user.token,
						info.getOrderno());
				Log.i(TAG, "position-----" + position);
				// The list is requested again without waiting for the refund result, and a success
				// message requests it once more.
				control.queryAllOrder();
				orderListAdapter.notifyDataSetChanged();
    			dialog.dismiss();
    		}
    	});

    	cancelBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});

    }
}
