/*
 * Lets a logged-in user send a text suggestion through ParentControl.complain and reports the
 * outcome with toasts. ParentControl is given the activity's Handler, and its results come back as
 * messages on it. The handler sends what==1 to messageProcess and every other code to
 * processMessage. On send the button is locked and a Timer posts three one-second ticks; the last,
 * with arg1 0, unlocks it. Empty text stops the send, and so does a missing
 * SMBClientApplication.user, which also opens LoginActivity.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;

/**
 * 建议/投诉
 */
public class AdviseActivity extends Activity {
	private static final String TAG = "AdviseActivity";
	/*
	 * 各种控件
	 */
	private Button leftBtn;
	private RelativeLayout leftBtnLayout;
	private TextView title;
	private EditText edittext1;
	private Button button1;
	
	ParentControl control;

	Handler handler;
	
	int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise_complaint);
		initCompanent();
		handlerControl();
	}

	/**
	 * 处理handler进来的数据
	 */
	private void handlerControl() {
		// The Handler is created on the UI thread in onCreate, so messages posted from the Timer
		// thread are handled where views may be changed.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				if (msg.what == 1) {
					messageProcess(msg);
				} else {
					processMessage(msg);
				}
				return false;
			}
		});

		// Built after the handler exists so that ParentControl's replies are posted to it.
		control = new ParentControl(this, handler);
	}

	/**
	 * 接收返回值后进行相应处理
	 * 
	 * @param msg
	 */
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			break;
		// ---------app业务
		case ParentControl.COMPLAIN_SUCCESS:
			Toast.makeText(this, "您的建议发送成功！", Toast.LENGTH_SHORT).show();
			break;
			
		case ParentControl.COMPLAIN_FAIL:
			Toast.makeText(this, "您的建议发送失败！", Toast.LENGTH_SHORT).show();
			break;
			
		// Code 3000 acts only when no user is logged in, showing a toast and opening login; with a
		// user present it is ignored.
		case 3000:
			if (SMBClientApplication.user == null) {
				Toast.makeText(this, "没有登录，请登录后重试", Toast.LENGTH_SHORT).show();
				toLogin();
			}
			break;
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Login is started with request code 1; overridePendingTransition must follow
		// startActivity to apply the push-up animation to it.
		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * 加载各种控件并使它们获得监听事件
	 */
	private void initCompanent() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.complain);
		edittext1 = (EditText) findViewById(R.id.editText1);
		button1 = (Button) findViewById(R.id.button1);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		/** 设置左边Button的显示 */
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);

		/** 点击左边Button关闭页面 */
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ed = edittext1.getText().toString();
				// Only the exact empty string is rejected; text made of spaces is sent.
				if (ed.equals("")) {
					Toast.makeText(AdviseActivity.this, "建议不能为空！", Toast.LENGTH_SHORT).show();
				} else if (SMBClientApplication.user == null) {
					Toast.makeText(AdviseActivity.this, "没有登录，请登录后重试", Toast.LENGTH_SHORT).show();
					toLogin();
				} else {
					// The button is locked before the request so the suggestion cannot be sent
					// again during the countdown.
					button1.setBackgroundResource(R.drawable.btn_getcode_time_count);
					button1.setClickable(false);
					Toast.makeText(AdviseActivity.this, "正在发送！", Toast.LENGTH_SHORT).show();
					// This thread only schedules the Timer, which then runs the task on its own
					// background thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final Timer timer = new Timer();
							TimerTask tt = new TimerTask() {
								// Trace: ticks at about 1, 2 and 3 seconds give i=2, 1, 0. At 0
								// the timer is cancelled, but that last message with arg1 0 is
								// still sent and unlocks the button; time mirrors i and ends at 0.
								int i = 3;

								public void run() {
									i--;
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.arg1 = i;
									time = i;
									if (i == 0) {
										time = 0;
										timer.cancel();
									}
									handler.sendMessage(msg);
								}
							};
							timer.schedule(tt, 1000, 1000);
						}
					}).start();
					// 调用投诉接口
					control.complain(SMBClientApplication.user.token,null, ed, null);
				}
			}
		});

	}
	/**
	 * 处理定时器消息
	 * @param msg
	 */
	private void messageProcess(Message msg) {
		switch (msg.what) {
		case 1:
			// The ticks with arg1 2 and 1 change nothing; only arg1 0 restores the background, the
			// label and clickability.
			if (msg.arg1 == 0) {
				button1.setBackgroundResource(R.drawable.btn_getcode_bg);
				button1.setText("发表");
				button1.setClickable(true);
			}
			break;

		}
	}

}
