/*
 * Shows the user's coin balance and a list of coin account records from one month ago up to now,
 * fetched through ParentControl. onCreate first builds a Handler and hands it to a new
 * ParentControl, then initCompenent sends the query and shows a wait dialog. The reply arrives as
 * a Handler message: processMessage fills the ListView on success or shows a toast on network
 * error, and closes the dialog either way. The appraise button returns to MainTabActivity.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.adapter.MyFinshRoeAdapter;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ToastUtil;

/**
 * 
 * @类名: MyFishRoeActivity
 * @功能描述: 我的鱼子
 *
 */
public class MyFishRoeActivity extends Activity{
	private final static String TAG = "MyFishRoeActivity";
	/**
	 * ParentControl is given this handler in its constructor, and the replies handled in
	 * processMessage arrive through it.
	 */
	Handler handler; 
	ParentControl control; 
	
	Dialog loadDate;
	
	Button btnAppraise;
	
	MyFinshRoeAdapter myFinshAdapter;
	
	ListView myFishRoeDetail;
	
	ImageView toMe;
	
	TextView listFishRoe;
	
	//查询起始时间（上个月同一天）
	long startTime = 0L ;  
	
	//查询结束时间（当前时间）
	long endTime = 0L;
	
	//鱼子置 
	List<SMBAPPCloud.CoinAccountInfos> coinInfos; 
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fish_roe);
		//初始化控制器
		handlerControl();
		//初始化控件
		initCompenent();
		
	}

	/**
	 * Must run before initCompenent, which calls control.queryCoinAccount. A Handler built with
	 * only a callback uses the creating thread's looper, here the main thread.
	 */
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override  
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   "+msg.what);
				processMessage(msg);
				// Returning false also passes the message to Handler.handleMessage, which does
				// nothing in a plain Handler.
				return false;
			}
		});
		control = new ParentControl(this,handler);
	}	
	
	/**  
	 * 处理handler消息 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void processMessage(Message msg) {
		switch (msg.what) { 
		case ParentControl.NETWORK_ERROR: //网络出错
			ToastUtil.showToastShort(this, R.string.connectToServerFail);
			break;
		case ParentControl.QUERY_COIN_ACCOUNT_SUCCESS:
			// On success msg.obj must hold the CoinAccountInfos list, and a new adapter is built
			// for each reply.
			coinInfos = (List<SMBAPPCloud.CoinAccountInfos>) msg.obj;
			myFinshAdapter = new MyFinshRoeAdapter(this, coinInfos);
			Log.i(TAG, "myFinshAdapter:" + myFinshAdapter + "  coinInfos:" + coinInfos );
			myFishRoeDetail.setAdapter(myFinshAdapter);
			break;
		default:
			break;
		} 
		// Runs for every message code, including unknown ones, so the wait dialog closes after any
		// reply.
		loadDate.dismiss();
	}

	/** 
	 * 初始化顶部控件
	 */
	private void initCompenent() {
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.myFishRoe);
		TextView leftBtn=(TextView)findViewById(R.id.leftBtn);
		RelativeLayout leftLayout=(RelativeLayout)findViewById(R.id.leftBtnLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftBtn.setTextColor(Color.parseColor("#FF960E"));
		leftBtn.setText("我");
		
		//返回键
		toMe = (ImageView) findViewById(R.id.leftBtnBack);
		toMe.setBackgroundResource(R.drawable.icon_back_orign);
		
		myFishRoeDetail = (ListView) findViewById(R.id.lv_fish_roe);
		
		//获取前一个月
		Calendar ca = Calendar.getInstance();
		//得到当前日期
		ca.setTime(new Date());
		//前一个月
		ca.add(Calendar.MONTH, -1);
		Date lastMonth = ca.getTime();
		
		// startTime holds the time one month back and endTime holds now. For example, on 31
		// March, Calendar clamps the earlier date to the last day of February.
		this.endTime = System.currentTimeMillis();
		this.startTime = lastMonth.getTime();
		
		// The query is sent before loadDate is assigned, yet processMessage dismisses loadDate, so
		// no reply may be handled until the dialog below exists.
		control.queryCoinAccount(startTime, this.endTime);
		
		loadDate = DialogUtil.waitDialog(this, getResources().getString(R.string.please_later));
		loadDate.show(); 
		
		listFishRoe = (TextView) findViewById(R.id.tvListFishRoe);
		// The balance comes from SMBClientApplication.user, not from the queried records.
		listFishRoe.setText(""+ SMBClientApplication.user.coin);
		
		//点击返回键点击事件
		findViewById(R.id.leftBtnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFishRoeActivity.this.finish();
			}
		});
		
		btnAppraise = (Button) findViewById(R.id.btn_appraise);
		btnAppraise.setText(getResources().getString(R.string.toApprise));
		btnAppraise.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {			 
				Intent intent = new Intent();
				intent.putExtra("tab", "tab1");
				// CLEAR_TOP closes any activities above an existing MainTabActivity in the task;
				// the tab extra carries tab1, and this screen finishes itself as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intent.setClass(MyFishRoeActivity.this, MainTabActivity.class);				
				startActivity(intent);
				
				MyFishRoeActivity.this.finish();
			}
			
		});
	}
}
