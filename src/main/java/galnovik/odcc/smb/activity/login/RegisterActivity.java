/*
 * Signs up a phone number with an SMS code on the shared register layout. The get-code button
 * checks the number, starts a 180-step one-second Timer countdown whose ticks post what=1 messages
 * to the main-thread handler, and asks ParentControl for a registration code. Send-failure and
 * already-registered replies stop the countdown and restore the button. The confirm button checks
 * phone, code and password and, while the countdown runs, calls register behind a wait dialog. A
 * login-success reply starts SMBService with the returned User and opens MainTabActivity, and a
 * login-failure reply closes the screen.
 */
package galnovik.odcc.smb.activity.login;

import android.app.Dialog;
import android.content.Intent;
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

import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.ParentActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.UserAgreementActivity;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.service.SMBService;
import galnovik.odcc.smb.utils.DeviceUtil;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ToastUtil;

public class RegisterActivity extends ParentActivity implements OnClickListener{

	private static final String TAG = "RegisterActivity";
	private TextView title;
	private EditText phone;
	private EditText code;
	private EditText password;
	private Button getCodeBtn;
	private Button register;
	private RelativeLayout leftBtnLayout;
	private TextView leftBtn;
	String phonenumber = "";
	public static final int CODE_TIME = 180;
	/**
	 * Latest countdown value, set on the Timer thread. It is 0 before the first tick and after the
	 * countdown ends, and confirm refuses to send while it is 0.
	 */
	int codeTime;
	/**
	 * Swapped for a new instance after each cancel, since a cancelled java.util.Timer cannot
	 * schedule the next countdown.
	 */
	Timer timer = new Timer();
	private ParentControl control;
	private Handler handler;
	/**
	 * Created only when a register request is sent, so replies may find it null; every dismiss is
	 * guarded.
	 */
	private Dialog registerDialog;
	/**
	 * Filled from the login-success message and passed to SMBService as the "user" extra.
	 */
	User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		handlerControl();
		initCompanent();
	}

	/**
	 * Creating the handler in onCreate binds it to the main thread, so countdown ticks from the
	 * Timer thread update the button safely on the UI thread. The same handler goes to
	 * ParentControl.
	 */
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				
				// 1 is the countdown tick
				if(msg.what==1) {
					messageProcess(msg);
				}else{
					processMessage(msg);
				}
				
				return false;
			}
			
		});
		
		control = new ParentControl(this, handler);
	}
	
	/**
	 * Replies tied to the register request dismiss the wait dialog. The two code-sent toasts leave
	 * it open, and any unlisted code dismisses it in the default branch.
	 */
	private void processMessage(Message msg) {
		
		switch(msg.what) {
		
		case ParentControl.NETWORK_ERROR:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.connectToServerFail);
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			break;
		
		case ParentControl.LOGIN_SUCCESS: // 注册成功，直接登录成功。
			Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
			user = (User) msg.obj;
			// The service starts only if the message carries a User; the move to MainTabActivity
			// and finish happen either way.
			if(user != null) {
				startService();
			}
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			startActivity(intent);
			finish();
			break;
			
		case ParentControl.LOGIN_FAIL: // 切换到登录界面
			ToastUtil.showToastShort(RegisterActivity.this, R.string.login_fail);
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			// Finishing hands control back to the activity below this one in the back stack.
			RegisterActivity.this.finish();
			break;
			
		case ParentControl.REGISTER_SUCCESS:
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			ToastUtil.showToastShort(RegisterActivity.this, R.string.register_success);
			break;
		case ParentControl.REGISTER_FAIL:
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			ToastUtil.showToastShort(RegisterActivity.this, R.string.register_fail_and_again);
			break;
		// The number is already registered, so the countdown is cancelled and the timer replaced,
		// letting a later tap schedule again, and the button is restored.
		case ParentControl.SEND_SMS_PIN_PHONE_EXIST:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.phone_is_register);
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
			getCodeBtn.setText(getResources().getString(R.string.get));
			getCodeBtn.setClickable(true);
			timer.cancel();
			timer = new Timer();
			break;
		case ParentControl.SEND_SMS_PIN_FAIL:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.send_code_fail);		
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
			getCodeBtn.setText(getResources().getString(R.string.get));
			getCodeBtn.setClickable(true);
			timer.cancel();
			timer = new Timer();
			break;
		case ParentControl.CODE_FAIL:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.check_code_fail);
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			break;
		case ParentControl.SEND_SMS_PIN_SUCCESS:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.send_code_sucess);
			break;
		case ParentControl.CODE_SEND_FAIL:
			ToastUtil.showToastShort(RegisterActivity.this, R.string.send_code_fail);
			break;
		default:
			if(registerDialog != null) {
				registerDialog.dismiss();				
			}
			break;
		}
	}
	
	private void initCompanent() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.register));
		phone = (EditText) findViewById(R.id.phoneEditText);
		// Prefills the phone field with whatever DeviceUtil returns for this device; the user can
		// still edit it.
		phone.setText(DeviceUtil.getPhoneNumber(this));
		code = (EditText) findViewById(R.id.codeEditText);
		password = (EditText) findViewById(R.id.passwordEditText);
		register = (Button) findViewById(R.id.register_r);
		register.setOnClickListener(this);
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);

		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setText(getResources().getString(R.string.login));

		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);
		leftBtnLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		// The agreement link shares this class's click handler.
		findViewById(R.id.tvXieYi).setOnClickListener(this);
	}
	
	public void startService(){
		Intent intent = new Intent(this,SMBService.class);
		intent.putExtra("user", user);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeBtn:
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_time_count);
			phonenumber = phone.getText().toString();
			// Accepts exactly 11 digits starting with 13, 15, 17 or 18; anything else gets the
			// default background and an error toast.
			if (phonenumber.matches("^(13|15|18|17)\\d{9}$")) {
				new Thread(new Runnable() {
					@Override
					public void run() {// 倒计时数字
						// Each request makes a new task whose counter starts at 180. The first
						// run, after 1 s, posts 179, and the 180th posts 0, then cancels and
						// replaces the timer before sending that last tick.
						TimerTask tt = new TimerTask() {
							int i = CODE_TIME;

							@Override
							public void run() {
								i--;
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = i;
								codeTime = msg.arg1;
								if (msg.arg1 == 0) {
									codeTime = 0;
									timer.cancel();
									timer = new Timer();
								}
								handler.sendMessage(msg);
							}

						};
						// The first run comes after 1000 ms and then every 1000 ms, on the Timer's
						// own thread rather than the short-lived thread that schedules it.
						timer.schedule(tt, 1000, 1000);
					}
				}).start();
				// Sent right after the countdown is scheduled, so the countdown is already running
				// when a failure reply arrives and has to be cancelled there.
				control.sendSmsPin(phonenumber, SMBAPPCloud.TypeEnum.REGISTER);
				Log.i(TAG, "电话号码" + phonenumber);
				// Re-enabled only when the countdown hits 0 or a 2102 or 2101 reply arrives.
				getCodeBtn.setClickable(false);
			} else {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_default);
				ToastUtil.showToastShort(RegisterActivity.this, R.string.phone_number_err);
			}

			break;
 case R.id.tvXieYi:
			
			// Opens the agreement screen with the extra user_aggrement set to 0, using a fade/hold
			// transition.
			Intent i1 = new Intent();
			i1.setClass(this, UserAgreementActivity.class);
			i1.putExtra("user_aggrement", 0);
			startActivity(i1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
			break;
		case R.id.register_r:
			String codeNumber = code.getText().toString();
			phonenumber = phone.getText().toString();
			String passwordText = password.getText().toString();
			// The checks run in order and stop at the first failure: phone format, a code of
			// exactly 6 characters, then a password of 6 to 16 characters.
			if (phonenumber != null	&& phonenumber.matches("^(13|15|18|17)\\d{9}$")) {
				if (!codeNumber.equals("") && codeNumber.length() == 6) {
					if (passwordText != null && passwordText.length() > 5	&& passwordText.length() < 17) {
						// A countdown at 0 gives the time-out toast instead of a request. That
						// covers never started, started but not yet ticked, and run out.
						if (codeTime != 0) {
							// The dialog is shown after the request call; the replies in
							// processMessage dismiss it.
							control.register(passwordText,phonenumber,codeNumber);
							registerDialog = DialogUtil.waitDialog(this, getResources().getString(R.string.please_later));
							registerDialog.show();
						} else {
							ToastUtil.showToastShort(RegisterActivity.this,R.string.code_send_time_out);
						}

					} else {
						ToastUtil.showToastShort(RegisterActivity.this,R.string.input_right_passward);
					}

				} else {
					ToastUtil.showToastShort(RegisterActivity.this,R.string.check_code_fail);
				}

			} else {
				ToastUtil.showToastShort(RegisterActivity.this,R.string.phone_number_err);
			}
			break;
		default:
			break;
		}
	}
	
	private void messageProcess(Message msg) {
		switch (msg.what) {

		case 1:
			// Shows the remaining count. At 0, the "get" label, background and clickability come
			// back.
			getCodeBtn.setText("" + msg.arg1);
			if (msg.arg1 == 0) {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
				getCodeBtn.setText(getResources().getString(R.string.get));
				getCodeBtn.setClickable(true);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling prevents further tick messages after the activity is destroyed.
		timer.cancel();
	}

}
