/*
 * Shows the signed-in user's name, avatar and a low-carbon travel tally taken from their orders,
 * and offers a share dialog. On creation it requests all orders through ParentControl; the
 * handler's success case counts orders with CHECKOUT status and derives distance and points as 30
 * per such order. The share dialog starts WXEntryActivity with a flag that tells its two share
 * rows apart.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.mode.User;

public class PointManagementActivity extends Activity {
	protected static final String TAG = "PointManagementActivity";
	private ImageView  piontMe;
	private TextView user_name,km_point,message_point,point_s;
	private Button leftBtn, rightBtn;
	private TextView title;
	private RelativeLayout leftBtnLayout;
	private User user;
	List<SMBAPPCloud.PassengerOrderInfo> orderInfoList;
	ParentControl control;
	Handler handler;
	/**
	 * A field, not a local: it starts at zero, and each success message adds its CHECKOUT orders
	 * to it.
	 */
	int checkoutCount=0;
	View view1;
	private Display display;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_management);
		 // Kept only so shareDialog can log it.
		 view1 = PointManagementActivity.this.getCurrentFocus();
		display = getWindowManager().getDefaultDisplay();  
		// Must come before initCompenent, which calls control.queryAllOrder.
		handlerControl();
		initCompenent();
	}
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				return false;
			}
		});
		control = new ParentControl(this, handler);
	}
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.QUERY_ORDER_LIST_SUCCESS:// 查询订单（车票信息）成功
			orderInfoList = (List<SMBAPPCloud.PassengerOrderInfo>) msg.obj;
			
			for (SMBAPPCloud.PassengerOrderInfo info : orderInfoList) {
				SMBAPPCloud.OrderstatusEnum status=info.getOrderstatus();
				// Only CHECKOUT orders count; all other statuses add nothing.
				if(status.equals(SMBAPPCloud.OrderstatusEnum.CHECKOUT)){
					checkoutCount++;
				}
			}
			// With 3 checked-out orders this reads 3 trips and about 90 km, the distance field
			// shows 90.0 and the points field 90.0; the ".0" is appended text, not computed.
			message_point.setText("累计无碳出行"+checkoutCount+"次，行程约"+checkoutCount*30+"公里");
			km_point.setText(checkoutCount*30+".0");
			point_s.setText("积分累计"+checkoutCount*30+".0分");
			break;
		case ParentControl.QUERY_ORDER_LIST_FAIL: // 未获取到车票
			Toast.makeText(PointManagementActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(PointManagementActivity.this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	private void initCompenent() {
		piontMe=(ImageView) findViewById(R.id.point_me);
		km_point=(TextView) findViewById(R.id.km_point);
		message_point=(TextView) findViewById(R.id.message_point);
		point_s=(TextView) findViewById(R.id.point_s);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setText("分享");
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		user_name=(TextView) findViewById(R.id.user_name);
		title = (TextView) findViewById(R.id.title);
		title.setText("");
		// The query is only sent here; the totals are filled in later when the handler gets the
		// result.
		control.queryAllOrder();
		user = SMBClientApplication.user;
		Log.i(TAG, "user---"+user);
		// With no user set, the name and avatar keep whatever the layout defines.
		if (user!=null) {
			user_name.setText(user.username);
			Log.i(TAG, "userlength---"+(user.icon != null ? user.icon.length : 0));
			// The icon is decoded as encoded image bytes; a null or zero-length array is skipped.
			if(user.icon!=null&&user.icon.length>0){
				piontMe.setImageBitmap(BitmapFactory.decodeByteArray(user.icon, 0, user.icon.length));
			}
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PointManagementActivity.this.finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog();
			}
		});
	}
	/**
	 * 分享对话框
	 */
	public void shareDialog(){
		Dialog dialog = new Dialog(this, R.style.MyDialog); 
		// Shown before its content is set; the share layout is attached just after.
		dialog.show();
		LayoutInflater li = LayoutInflater.from(this);
		View dialogView = li.inflate(R.layout.share, null);
    	// Sized to the screen width minus 20 pixels and half its height, so 1060x960 on a
    	// 1080x1920 display.
    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth()-20, display.getHeight() / 2);
    	dialogView.setLayoutParams(lp);

		dialog.setContentView(dialogView);
		Log.i(TAG, "-----"+view1);
		LinearLayout  forFriend = (LinearLayout) dialogView.findViewById(R.id.forFriend);
		LinearLayout  forFriendCirl = (LinearLayout) dialogView.findViewById(R.id.forFriendCirl);
		forFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it =new Intent(PointManagementActivity.this, WXEntryActivity.class);
				// Flag "1" marks the friend row and "2" the friend-circle row; otherwise both rows
				// start the same activity.
				it.putExtra("flag","1");
				startActivity(it);
			}
		});
		forFriendCirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it =new Intent(PointManagementActivity.this, WXEntryActivity.class);
				it.putExtra("flag","2");
				startActivity(it);
			}
		});
	}
}
