/*
 * Lets a user reset an account password by phone. The phone field starts prefilled. A valid number
 * triggers an SMS code request through ParentControl and starts a 60-second countdown, and the
 * confirm button then submits the new password, the phone number and the code. All replies arrive
 * through one Handler: what 1 is a countdown tick, and any other value is a server or network
 * result. A Timer thread writes the shared time field, and confirm is refused while that field is
 * 0.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ForgetPasswordActivity extends Activity implements OnClickListener {
	private static final String TAG = "ForgetPasswordActivity";
	private Button getCodeBtn;
	private TextView title;
	private EditText password;
	private EditText phone;
	private EditText code;
	private Button register;
	String phonenumber = "";

	private Button leftBtn;
	private RelativeLayout leftBtnLayout;
	ParentControl control;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// handlerControl runs before the views are wired, so control and handler exist before any
		// click can use them.
		handlerControl();
		initCompanent();
	}

	private void handlerControl() {
		// The Handler is built on the UI thread in onCreate, so its callback and the methods it
		// calls may touch views; returning false lets the Handler's own handleMessage run too.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				// what == 1 是倒计时消息，其余为服务器返回码
				if (msg.what == 1) {
					messageProcess(msg);
				} else {
					processMessage(msg);
				}
				return false;
			}
		});
		control = new ParentControl(this, handler);

	}

	/**
	 * Unknown codes are ignored. Only 3300 closes the
	 * screen.
	 */
	private void processMessage(Message msg) {
		// Each failure leaves the form as filled so the user can correct it and retry, and the two
		// literal codes are handled like the named ones.
		switch (msg.what) {
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.SEND_SMS_PIN_PHONE_NOTREGISTER:
			Toast.makeText(this, "手机号未注册！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.SEND_SMS_PIN_SUCCESS:
			Toast.makeText(this, "获取验证码成功！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.SEND_SMS_PIN_FAIL:
			Toast.makeText(this, "发送验证码失败！", Toast.LENGTH_SHORT).show();
			break;
		case 2301:
			Toast.makeText(this, "验证失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.CHANGEPASSWORD_SUCCESS:
			Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case ParentControl.CHANGEPASSWORD_FAIL:
			Toast.makeText(this, "修改密码失败！", Toast.LENGTH_SHORT).show();
			break;
		case 2401:
			Toast.makeText(this, "发送验证码失败！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	private void initCompanent() {
		title = (TextView) findViewById(R.id.title);
		// 设置忘记密码界面的标题
		title.setText("忘记密码");
		phone = (EditText) findViewById(R.id.phoneEditText);
		phone.setText(DeviceUtil.getPhoneNumber(this));
		code = (EditText) findViewById(R.id.codeEditText);
		password = (EditText) findViewById(R.id.passwordEditText);
		register = (Button) findViewById(R.id.register_r);
		// The register layout is reused here, so its title and button label are replaced for this
		// screen.
		register.setText("确定");

		register.setOnClickListener(this);

		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setText("登录");
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);

		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeBtn:
			// The countdown background is set before validation; the else branch puts the default
			// one back if the number is rejected.
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_time_count);
			phonenumber = phone.getText().toString();
			Toast.makeText(this, "phone: " + phonenumber, Toast.LENGTH_SHORT).show();
			// Accepts 11 digits starting with 13, 15, 17 or 18: 13912345678 passes, while
			// 14912345678 and 1391234567 do not.
			if (phonenumber.matches("^(13|15|18|17)\\d{9}$")) {

				// 60秒倒计时，每秒通知一次界面
				new Thread(new Runnable() {

					@Override
					public void run() {
						final Timer timer = new Timer();
						TimerTask tt = new TimerTask() {
							// The first tick fires after one second with 59 and the sixtieth with
							// 0, which cancels the timer; each value goes into both time and arg1.
							int i = 60;

							@Override
							public void run() {
								i = i - 1;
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
				control.sendSmsPin(phonenumber,
						SMBAPPCloud.TypeEnum.CHANGE_PASSWORD);
				Log.i(TAG, "电话号码" + phonenumber);
				// The button stays unclickable until messageProcess sees the tick whose arg1 is 0.
				getCodeBtn.setClickable(false);
			} else {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_default);
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_r:
			String codeNumber = code.getText().toString();
			String passwordText = password.getText().toString();
			// Requires at least six characters: "abcde" is refused and "abcdef" passes.
			if (passwordText == null || passwordText.length() <= 5) {
				Toast.makeText(this, "请输入正确的密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// time is 0 before the first tick arrives and after the countdown ends, so a change
			// request is only sent while a countdown is running.
			if (time == 0) {
				Toast.makeText(this, "验证超时！请重新获取验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// phonenumber holds the value captured when the code was requested, not the current
			// text of the phone field.
			control.changePassword(passwordText, phonenumber, codeNumber);

			break;
		default:
			break;
		}

	}

	/**
	 * volatile because the Timer thread writes it while onClick on the UI thread reads it.
	 */
	volatile int time;

	private void messageProcess(Message msg) {
		switch (msg.what) {
		case 1:
			// Shows the seconds left on the button; at 0 the normal background, label and
			// clickability come back so a new code can be requested.
			getCodeBtn.setText("" + msg.arg1);
			if (msg.arg1 == 0) {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
				getCodeBtn.setText("获取");
				getCodeBtn.setClickable(true);
			}
			break;
		default:
			break;
		}

	}
}
