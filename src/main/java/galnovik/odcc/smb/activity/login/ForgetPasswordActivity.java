/*
 * Resets a forgotten password with an SMS code, reusing the registration layout with the title,
 * button text and hint changed. Tapping the get-code button checks the phone number, starts a
 * one-second countdown on a java.util.Timer and asks ParentControl for a change-password code.
 * Each tick posts a what=1 message to the main-thread handler, which relabels the button.
 * Confirming checks phone, code and password and, only while the countdown is nonzero, calls
 * changePassword behind a wait dialog. Every other handler code shows a toast and dismisses that
 * dialog, and the success code also closes the screen.
 */
package galnovik.odcc.smb.activity.login;

import android.app.Activity;
import android.app.Dialog;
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

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ToastUtil;

public class ForgetPasswordActivity extends Activity implements OnClickListener{

	private static final String TAG = "ForgetPasswordActivity";
	private TextView title;
	private EditText phone;
	private EditText code;
	private EditText password;
	private Button getCodeBtn;
	private Button register;
	private RelativeLayout leftBtnLayout;
	private TextView leftBtn;
	String phonenumber = "";
	/**
	 * Countdown length in ticks. With the 1000 ms period used below this is 180 seconds, and the
	 * button shows 179 down to 0.
	 */
	public static final int CODE_TIME = 180;
	/**
	 * Latest countdown value, written on the Timer thread and read on confirm. It is 0 before the
	 * first tick and after the countdown ends, and while it is 0 the change request is not sent.
	 */
	int codeTime;
	/**
	 * Replaced by a fresh instance after every cancel, because a cancelled java.util.Timer rejects
	 * further schedule calls and the next code request needs a working one.
	 */
	Timer timer = new Timer();
	ParentControl control;
	Handler handler;
	
	/**
	 * Wait dialog, created only when a change request is sent, so it is null until the first
	 * confirm. The null checks below cover replies that arrive before it exists.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		handlerControl();
		initCompanent();
	}

	/**
	 * Builds the handler in onCreate, on the main thread, so every callback touches views on the
	 * UI thread, including countdown ticks posted from the Timer thread. The same handler is given
	 * to ParentControl.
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
				
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
			
		});
		
		control = new ParentControl(this, handler);
	}
	
	/**
	 * Handles every code except the countdown tick. The dismiss after the switch runs for all of
	 * them, so the wait dialog closes whatever reply arrives.
	 */
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.NETWORK_ERROR:
			ToastUtil.showToastShort(this, R.string.couldnot_contect_to_Server);
			if (dialog != null) {
				dialog.dismiss();				
			}
			break;
		
		case ParentControl.CHANGEPASSWORD_FAIL:
			ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.update_passward_fail);
			break;
		case ParentControl.CHANGEPASSWORD_SUCCESS:
			ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.update_passward_success);
			finish();
			break;
		case ParentControl.SEND_SMS_PIN_FAIL:
			ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.code_send_fail);			
			// Cancelling and replacing the timer ends the countdown early, so the next tick cannot
			// overwrite the restored label.
			timer.cancel();
			timer = new Timer();
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
			getCodeBtn.setText(getResources().getString(R.string.get));
			getCodeBtn.setClickable(true);
			break;
		// This raw code shows the same message as a rejected verification code.
		case 2301:
			ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.check_code_fail);
			break;
		case ParentControl.SEND_SMS_PIN_PHONE_NOTREGISTER:
			ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.phone_not_register);
			timer.cancel();
			timer = new Timer();
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_bg);
			getCodeBtn.setText(getResources().getString(R.string.get));
			getCodeBtn.setClickable(true);
			break;
		default:
			break;
		}
		if (dialog != null) {
			dialog.dismiss();				
		}
	}
	
	
	/**
	 * Because the register layout is shared, the title, confirm text and password hint get reset
	 * wording, and the agreement views are hidden.
	 */
	private void initCompanent() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.forgetPassward));
		phone = (EditText) findViewById(R.id.phoneEditText);
		code = (EditText) findViewById(R.id.codeEditText);
		password = (EditText) findViewById(R.id.passwordEditText);
		password.setHint(getResources().getString(R.string.fill_passward_hint));
		register = (Button) findViewById(R.id.register_r);
		register.setText(getResources().getString(R.string.ok));
		register.setOnClickListener(this);
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);

		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setText(getResources().getString(R.string.login));

		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);
		findViewById(R.id.tvAgree).setVisibility(View.GONE);
		findViewById(R.id.tvXieYi).setVisibility(View.GONE);
		// Only a starting value; both click branches read the phone field again.
		phonenumber = phone.getText().toString();
		leftBtnLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeBtn:
			// The countdown background is set before validation and swapped for the default one if
			// the number is rejected.
			getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_time_count);
			phonenumber = phone.getText().toString();
			// Accepts exactly 11 digits that start with 13, 15, 17 or 18. Ten or twelve digits, or
			// any other prefix, fall to the error toast.
			if (phonenumber.matches("^(13|15|18|17)\\d{9}$")) {
				new Thread(new Runnable() {
					@Override
					public void run() {// 倒计时数字
						// The counter belongs to the task, so each request starts again at 180.
						// The first run, after 1 s, gives 179; the 180th gives 0, cancels and
						// replaces the timer, and still sends that final tick.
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
						timer.schedule(tt, 1000, 1000);
					}
				}).start();
				// The SMS request goes out after the countdown is scheduled, so the countdown runs
				// even if the request later fails. The fail replies in processMessage then stop
				// it.
				control.sendSmsPin(phonenumber, SMBAPPCloud.TypeEnum.CHANGE_PASSWORD);
				Log.i(TAG, "电话号码" + phonenumber);
				// The button stays disabled until the countdown reaches 0 or a 2103 or 2101 reply restores
				// it.
				getCodeBtn.setClickable(false);
			} else {
				getCodeBtn.setBackgroundResource(R.drawable.btn_getcode_default);
				ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.phone_number_err);
			}

			break;
		case R.id.register_r:
			String codeNumber = code.getText().toString();
			String passwordText = password.getText().toString();
			phonenumber = phone.getText().toString();
			// The checks run in order (phone, then code, then password), and only the first
			// failure shows a toast.
			if (phonenumber != null	&& phonenumber.matches("^(13|15|18|17)\\d{9}$")) {
				if (!codeNumber.equals("") && codeNumber.length() == 6) {
					// The password must be 6 to 16 characters: longer than 5 and shorter than 17.
					if (passwordText != null && passwordText.length() > 5	&& passwordText.length() < 17) {
						// With no running countdown nothing is sent and no toast appears. This
						// includes the first second after a request, before the first tick sets
						// codeTime.
						if (codeTime != 0) {
							control.changePassword(passwordText, phonenumber, codeNumber);
							dialog = DialogUtil.waitDialog(this, getResources().getString(R.string.please_later));
							dialog.show();
						}
					} else {
						ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.passward_format_err);
					}

				} else {
					ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.check_code_fail);
				}

			} else {
				ToastUtil.showToastShort(ForgetPasswordActivity.this, R.string.phone_number_err);
			}
			break;
		default:
			break;
		}
	}
	
	private void messageProcess(Message msg) {
		switch (msg.what) {

		case 1:
			// Shows the remaining count. At 0, the label, background and clickability are restored
			// so a new code can be requested.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops tick messages from reaching the handler after the screen is gone.
		timer.cancel();
	}

}
