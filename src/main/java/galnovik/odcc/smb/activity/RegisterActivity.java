/*
 * Drives phone-number registration: the user requests an SMS code, a 60-second countdown locks the
 * code button, and then the password, number and code are submitted through ParentControl. Results
 * come back as Handler messages on the main thread. Message code 1 is a countdown tick, and every
 * other code is a server outcome shown as a toast. The countdown also writes the shared time
 * field, which gates the register button: while it is 0, either before any request or after
 * expiry, registration is refused.
 */
package galnovik.odcc.smb.activity;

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

import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.DeviceUtil;

public class RegisterActivity extends ParentActivity implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";
	private EditText phone, code,password;
	private Button getCodeBtn, register;
	private RelativeLayout leftBtnLayout;
	private Button leftBtn;
	private ParentControl control;
	private Handler handler;
	private TextView title;
	/**
	 * Seconds left in the current code countdown. It is written on the Timer thread and read on
	 * the UI thread, hence volatile; 0 means there is no valid code window.
	 */
	volatile int time;
	/**
	 * The number captured when the code was requested; registration sends this value, not whatever
	 * is in the phone box later.
	 */
	String phonenumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		handlerControl();		//初始化处理层控制
		initCompanent();		//初始化页面组件

	}

	/**
	 * 初始化处理层控制
	 */
	private void handlerControl() {
		// The Handler is created in onCreate without a Looper argument, so messages posted from
		// the Timer thread are handled on the main thread, where views may be touched.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Log.i(TAG,"接收到Handler消息：   "+msg.what);
				if(msg.what == 1){
					messageProcess(msg);    //短信验证码60秒倒计时
				}else{
					processMessage(msg);    //处理服务器返回的消息
				}
				return false;
			}

		});
		// ParentControl gets this handler and reports its server results through it, so the
		// handler must be built first.
		control = new ParentControl(this, handler);
	}

	/**
	 * 处理handler收到的消息
	 * @param msg
	 */
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.LOGIN_SUCCESS:
			Toast.makeText(this, "登陆成功！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case ParentControl.LOGIN_FAIL:
			Toast.makeText(this, "登陆失败！请手动登陆！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case ParentControl.SEND_SMS_PIN_SUCCESS:
			Toast.makeText(this, "获取验证码成功！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.SEND_SMS_PIN_FAIL:
			Toast.makeText(this, "发送验证码失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.CODE_FAIL:
			Toast.makeText(this, "验证失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.SEND_SMS_PIN_PHONE_NOTREGISTER:
			Toast.makeText(this, "手机号未注册！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.CODE_SEND_FAIL:
			Toast.makeText(this, "发送验证码失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.REGISTER_SUCCESS:
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initCompanent() {
		title = (TextView)findViewById(R.id.title);
		title.setText("注册");
		phone = (EditText) findViewById(R.id.phoneEditText); 
		// Prefills the phone box with whatever number DeviceUtil can read from the device.
		phone.setText(DeviceUtil.getPhoneNumber(this));
		code = (EditText) findViewById(R.id.codeEditText);
		password = (EditText)findViewById(R.id.passwordEditText);
		register = (Button) findViewById(R.id.register_r);
		register.setOnClickListener(this);
		leftBtnLayout=(RelativeLayout)findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);			
		leftBtn=(Button)findViewById(R.id.leftBtn);	
		leftBtn.setText("登录");
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);	
		leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeBtn:
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_time_count);
			phonenumber = phone.getText().toString();
			Toast.makeText(this, "phone: "+phonenumber, Toast.LENGTH_SHORT).show();
			// Accepts exactly 11 digits starting with 13, 15, 17 or 18; for example, a 7-digit
			// entry or one starting with 12 falls to the else branch, which resets the button
			// look.
			if(phonenumber.matches("^(13|15|18|17)\\d{9}$")){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The Timer runs on its own thread; the wrapping Thread only schedules it
						// and then ends.
						final Timer timer = new Timer();
						TimerTask tt = new TimerTask() {
							int i = 60;
							@Override
							public void run() {
								// The first tick, one second after scheduling, takes i from 60 to
								// 59, so ticks send 59 down to 0 over 60 seconds. At 0 the timer
								// is cancelled, but that final message is still sent so
								// messageProcess can re-enable the button.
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
				control.sendSmsPin(phonenumber, SMBAPPCloud.TypeEnum.REGISTER);
				Log.i(TAG,"电话号码"+phonenumber);	
				// The button stays unclickable until the tick carrying 0 arrives.
				getCodeBtn.setClickable(false);
			}else{
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_default);
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_r:
			//注册逻辑
			String codeNumber = code.getText().toString();
			String passwordText = password.getText().toString();
			// The password must be at least 6 characters long.
			if(passwordText != null && passwordText.length() > 5){
				// time is still 0 if no code was ever requested, so this check also blocks
				// registering without a code.
				if(time == 0){
					Toast.makeText(this, "验证超时！请重新获取验证码！", Toast.LENGTH_SHORT).show();
				}else{
					control.register(passwordText, phonenumber, codeNumber);		
				}				
			}else{
				Toast.makeText(this, "请输入正确的密码！", Toast.LENGTH_SHORT).show();
			}
			break;			
		}
		
	}

	/**
	 * Shows the remaining seconds on the button; on 0 it restores the label, background and
	 * clickability.
	 */
	private void messageProcess(Message msg) {
		switch (msg.what) {
		case 1:
			getCodeBtn.setText("" + msg.arg1);
			if (msg.arg1 == 0) {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
				getCodeBtn.setText("获取");
				getCodeBtn.setClickable(true);
			}
			break;
		}
	}
}
