/*
 * Phone-number login screen. A login tap hides the keyboard, builds a User from the two fields and
 * checks it with checkLoginInfo. If it passes, a wait dialog stays up while
 * ParentControl.loginWithoutThreads runs on an AsyncTask background thread, and the dialog closes
 * when that call returns. Reply codes reach processMessage through the main-thread handler given
 * to ParentControl. A success message carries the User, clears the application's logout flag,
 * opens MainTabActivity and starts SMBService with that user. The back key and the left button go
 * to MainTabActivity; the other buttons open registration or password reset.
 */
package galnovik.odcc.smb.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.ParentActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.service.SMBService;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ToastUtil;

/**
 * 登录界面
 */
public class LoginActivity extends ParentActivity {

	private static final String TAG = "LoginActivity";
	
	private RelativeLayout leftBtnLayout;
	private TextView title;
	public Button rightBtn;
	
	public Button forgetBtn;
	public Button loginBtn;
	public EditText username;
	public EditText password;
	private ParentControl control;
	private Handler handler;
	/**
	 * Rebuilt from the input fields on each login tap, then replaced by the User carried in the
	 * success message. startService sends whichever object is current.
	 */
	private User user;
	private Dialog loginDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		handlerControl();
		initCompenent();
	}
	
	/**
	 * The handler is made on the main thread in onCreate, so processMessage may update views.
	 * Returning false lets Handler's own handleMessage run as well.
	 */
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
	
	/**
	 * Reads the user field, so it must run after processMessage stores the User from the success
	 * message.
	 */
	public void startService(){
		Intent intent = new Intent(this,SMBService.class);
		intent.putExtra("user", user);
		startService(intent);
	}
	
	
	private void processMessage(Message msg) {
		switch(msg.what) {
		case ParentControl.NETWORK_ERROR:
			ToastUtil.showToastShort(LoginActivity.this, R.string.couldnot_contect_to_Server);
			break;
		case ParentControl.LOGIN_FAIL:
			ToastUtil.showToastShort(LoginActivity.this, R.string.name_and_passward_input_err);
			break;
		// These two raw codes show the user-not-found and wrong-password messages.
		case 1302:
			ToastUtil.showToastShort(LoginActivity.this, R.string.user_not_exits);
			break;
		case 1303:
			ToastUtil.showToastShort(LoginActivity.this, R.string.passward_err);
			break;
		case ParentControl.LOGIN_SUCCESS:
			// The field is overwritten before startService reads it. Swapping these steps would
			// start the service with the User built from the form instead.
			user = (User) msg.obj;
			SMBClientApplication.application.isLogout = false;
			loginSuccess(user);
			startService();
			break;
		case ParentControl.SEND_SMS_PIN_PHONE_NOTREGISTER:
			ToastUtil.showToastShort(LoginActivity.this, R.string.phone_not_register);
			break;
		default:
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
		
		leftBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toMainActivity();
			}
		});
		
		username = (EditText) findViewById(R.id.username);		
		password = (EditText) findViewById(R.id.password);		
		
		forgetBtn = (Button) findViewById(R.id.forget_password);
		loginBtn = (Button) findViewById(R.id.register);
		forgetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toChangePassword();
			}
		});
		
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard before the wait dialog appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				user = new User();
				user.userid = username.getText().toString();
				user.password = password.getText().toString();

				if(checkLoginInfo()) {

					loginDialog = DialogUtil.waitDialog(LoginActivity.this, getResources().getString(R.string.please_later));
					loginDialog.show();
					
					// The blocking login call runs off the main thread. onPostExecute runs on the
					// main thread once it returns and closes the dialog, leaving the outcome to
					// the handler messages.
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							control.loginWithoutThreads(user);
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							loginDialog.dismiss();
						};
					}.execute();
				}
			}
		});
		
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toRegister();
			}
		});
	}
	
	private void toMainActivity(){
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returns true only when all checks pass. It stops at the first failure, which gets its own
	 * toast: empty account, account not 11 characters, empty password, password under 6
	 * characters. For example, an 11-character account with a 5-character password fails only the
	 * last check.
	 */
	private boolean checkLoginInfo() {
		boolean valid = false;
		if(user.userid == null || "".equals(user.userid))
			ToastUtil.showToastShort(LoginActivity.this, R.string.phone_couldnot_empty);
		else if(user.userid.length() != 11)
			ToastUtil.showToastShort(LoginActivity.this, R.string.account_must_phone);
		else if(user.password == null || "".equals(user.password))
			ToastUtil.showToastShort(LoginActivity.this, R.string.passward_couldnot_empty);
		else if(user.password.length() < 6)
			ToastUtil.showToastShort(LoginActivity.this, R.string.passward_length);
		else 
			valid = true;
		
		return valid;
	}
	
	public void toRegister(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}
	
	public void toChangePassword(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back is consumed by returning true and sent to MainTabActivity, which also finishes this
	 * screen. Other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMainActivity();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Navigation is the only effect; processMessage starts the service after this returns.
	 */
	public void loginSuccess(final User user) {
		toMainActivity();
	}
}
