/*
 * Collects an account and a password and checks them locally. It then hands them to
 * ParentControl.login while a modal progress dialog is shown. The reply comes back as a Handler
 * message that closes the dialog and either opens MainTabActivity or shows an error toast. The
 * screen also links to RegisterActivity and ForgetPasswordActivity. The left button and the back
 * key both go to MainTabActivity and finish this screen.
 */
package galnovik.odcc.smb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;

public class LoginActivity extends ParentActivity {
	private static final String TAG = "LoginActivity";
	public Button rightBtn;
	public Button forgetBtn;
	public Button loginBtn;

	private RelativeLayout leftBtnLayout;
	private Button leftBtn;
	private TextView title;

	// 用户的账号跟密码
	public EditText username;
	public EditText password;

	private ParentControl control;
	private Handler handler;
	private User user;

	private Dialog dialog;// 登陆显示的菊花程度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设定显示登陆页面的aytivity
		setContentView(R.layout.login);
		// 来初始化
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
		// control gets this handler, so login replies come back to processMessage on the UI
		// thread.
		control = new ParentControl(this, handler);
	}

	private void processMessage(Message msg) {
		// Every branch, including default, dismisses the dialog opened by showLognInDialog; on
		// success the User carried in msg.obj replaces the one built from the form.
		switch (msg.what) {
		case ParentControl.NETWORK_ERROR:
			dialog.dismiss();
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.LOGIN_SUCCESS:
			user = (User) msg.obj;
			// 登陆成功的流程
			loginSuccess(user);
			dialog.dismiss();
			break;
		case ParentControl.LOGIN_FAIL:
			Toast.makeText(this, "用户名/密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			break;
		// A what of 0 is treated the same as LOGIN_FAIL.
		case 0:
			dialog.dismiss();
			Toast.makeText(this, "用户名/密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
			break;
		default:
			dialog.dismiss();
			break;
		}
	}

	private void initCompenent() {
		rightBtn = (Button) findViewById(R.id.rightBtn);

		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);

		title.setText("登录");

		rightBtn.setText(R.string.register);
		leftBtn = (Button) findViewById(R.id.leftBtn);

		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 点击之后回跳到MainTabActivity上
				toMainActivity();
			}

		});

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		forgetBtn = (Button) findViewById(R.id.forget_password);

		loginBtn = (Button) findViewById(R.id.register);

		forgetBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toChangePassword();

			}
		});
		loginBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard before the progress dialog appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

				// A fresh User is built on each press, so values from an earlier attempt are never
				// reused.
				user = new User();

				user.userid = username.getText().toString();
				user.password = password.getText().toString();

				if (checkLoginInfo()) {

					control.login(user);

					showLognInDialog();
				} else {
					Toast.makeText(LoginActivity.this, "用户名或密码输入不合法！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toRegister();
			}
		});
	}

	private void toMainActivity() {
		// finish removes the login screen, so backing out of MainTabActivity does not land here
		// again.
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 检查输入的用户名跟密码是否合法
	 * 
	 * @return true是合法的 false是不合法的
	 */
	private boolean checkLoginInfo() {
		// Checks run in order and stop at the first failure, each with its own toast that the
		// caller follows with a general one. An empty password is reported before an empty
		// account, and "1381234567" (10 characters) fails the length test; only the length is
		// checked, not the digits.
		boolean pass = true;
		if (user.password == null || "".equals(user.password)) {
			pass = false;
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (user.userid == null || "".equals(user.userid)) {
			pass = false;
			Toast.makeText(this, "账户不能为空！", Toast.LENGTH_SHORT).show();
		} else if (user.userid.length() != 11) {
			pass = false;
			Toast.makeText(this, "账户应为手机号！", Toast.LENGTH_SHORT).show();
		}
		return pass;
	}

	/*
	 * 跳转到注册页面上
	 */
	public void toRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);

		startActivity(intent);

	}

	public void toChangePassword() {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainTabActivity instead of returning to the previous screen, and returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMainActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void loginSuccess(User user) {
		toMainActivity();
	}

	private void showLognInDialog() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		dialog = new Dialog(this, R.style.MyDialog);
		View mview = View.inflate(this, R.layout.login_dialog, null);
		dialog.setContentView(mview);

		// The back key may cancel the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

}
