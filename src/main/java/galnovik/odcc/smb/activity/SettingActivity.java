/*
 * Shows the "me" page: the user name, score and avatar when logged in, or a login prompt
 * otherwise, plus entries for personal info, points, feedback, about and the version check. The
 * displayed user is re-read from SMBClientApplication.user on every onResume, which also issues a
 * login call through ParentControl. Server outcomes arrive on the handler: a network error redraws
 * the locally held user, and a version result may open an update dialog. Pages that need an
 * account open only when user is non-null; otherwise they show a toast or route to the login
 * screen.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.utils.DownloadUtil;
import galnovik.odcc.smb.activity.personInfo.PersonInfoActivity;

public class SettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";
	private RelativeLayout personInfoLayout, scoreMangerLayout, versionUpdateLayout, adviseLayout, aboutMeLayout; // 帮助与反馈,adviseLayout
	private ImageView personPhotoImageView;
	private TextView titleTextView;
	private TextView scoreTextView;
	private TextView username;
	private View login;
	private ScrollView loginSv;
	ParentControl control;
	/**
	 * Starts as the "user" intent extra, but onResume replaces it with the application-wide user,
	 * which then decides the click gating.
	 */
	private User user;
	Handler handler;
	Display display;
	File file;
	/**
	 * The version name recorded when the update check starts, reused as the text of the update
	 * dialog.
	 */
	String appVersion = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		display = this.getWindowManager().getDefaultDisplay();
		initCompenent();
		// handlerControl runs after initCompenent but still inside onCreate, so control exists
		// before onResume first uses it.
		handlerControl();
	}

	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				return false;
			}

		});
		control = new ParentControl(SettingActivity.this, handler);
	}

	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.NETWORK_ERROR:
			Toast.makeText(this, "连接不上服务器，请确认网络可用后重试！", Toast.LENGTH_SHORT)
					.show();
			// On a network error the page still shows the locally held user, so it is not left
			// blank; without a user, the login prompt is shown instead.
			if (user != null) {
				scoreTextView.setVisibility(View.VISIBLE);
				// setFlags(0) clears every paint flag, which removes the underline set for the
				// login prompt.
				username.getPaint().setFlags(0);
				username.setText(user.username);
				username.setClickable(false);
				login.setVisibility(View.GONE);// 不显示login字体
				username.setVisibility(View.VISIBLE);
				loginSv.setVisibility(View.VISIBLE);
				scoreTextView.setText("" + "积分:"
						+ user.score);
				// The avatar is decoded only when bytes are present; otherwise the default image
				// set in initDataDisplay stays.
				if (user.icon != null
						&& user.icon.length > 0) {
					personPhotoImageView
							.setImageBitmap(BitmapFactory.decodeByteArray(
									user.icon, 0,
									user.icon.length));
				}
			} else {
				login.setVisibility(View.VISIBLE);
				scoreTextView.setVisibility(View.GONE);
			}
			break;
		case ParentControl.UPDATEVERSION_SUCCESS:
			// obj carries the download address as a String; the dialog's OK handler checks it for
			// null.
			String loadurl = (String) msg.obj;
			showNewVersionDialog(loadurl);
			break;
		case ParentControl.UPDATEVERSION_FAIL:
			Toast.makeText(this, "更新失败！", Toast.LENGTH_SHORT).show();
			break;
		case ParentControl.NONEED_UPDATE: // 当前版本是最新版本
			Toast.makeText(this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化页面
	 */
	private void initCompenent() {
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(R.string.me);
		login = (View) findViewById(R.id.login_layout);
		loginSv = (ScrollView) findViewById(R.id.loginIn);
		username = (TextView) findViewById(R.id.name);
		personPhotoImageView = (ImageView) findViewById(R.id.personPhoto);
		scoreMangerLayout = (RelativeLayout) findViewById(R.id.scoreManger);
		personInfoLayout = (RelativeLayout) findViewById(R.id.personInfoLayout);
		versionUpdateLayout = (RelativeLayout) findViewById(R.id.versionUpdate);
		adviseLayout = (RelativeLayout) findViewById(R.id.myAdvise);
		aboutMeLayout = (RelativeLayout) findViewById(R.id.aboutMe);
		scoreTextView = (TextView) findViewById(R.id.scoreNo);
		scoreTextView.setText("");
		user = (User) getIntent().getSerializableExtra("user");
		username.setOnClickListener(this);
		scoreMangerLayout.setOnClickListener(this);
		personInfoLayout.setOnClickListener(this);
		versionUpdateLayout.setOnClickListener(this);
		adviseLayout.setOnClickListener(this);
		aboutMeLayout.setOnClickListener(this);
	}
	
	/**
	 * 未登录状态下的点击跳转
	 */
	public void toLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		// onActivityResult only logs request code 1. Finishing right away removes this page from
		// the back stack.
		startActivityForResult(intent, 1);	
		overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
		finish();
	}
	
	/**
	 * 显示用户信息
	 */
	private void toPersonInfoDisplay(){
		Intent intent = new Intent(this, PersonInfoActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
	}

	/**
	 * 初始化数据在页面上展示
	 */
	public void initDataDisplay(){
		// Resets to the logged-out look first, so a user who logged out since the last resume is
		// no longer shown.
		username.setText("请登录");
		username.setClickable(true);
		// Replaces all paint flags with the underline flag, so the name reads as a link.
		username.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		personPhotoImageView.setImageResource(R.drawable.driver_image);
		user = SMBClientApplication.user;
		if(user!=null){
			scoreTextView.setVisibility(View.VISIBLE);
			username.getPaint().setFlags(0);
			username.setText(user.username);
			username.setClickable(false);
			login.setVisibility(View.GONE);
			username.setVisibility(View.VISIBLE);
			loginSv.setVisibility(View.VISIBLE);
			scoreTextView.setText("" + "积分:" + user.score);
			// Every resume with a user sends a login through control; its replies arrive on the
			// handler.
			control.login(user);
			if (user.icon != null && user.icon.length > 0) {
				personPhotoImageView.setImageBitmap(BitmapFactory
						.decodeByteArray(user.icon, 0, user.icon.length));
			}
		} else {
			login.setVisibility(View.VISIBLE);
			scoreTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDataDisplay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "  " + data + "   " + requestCode + "    " + resultCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.personInfoLayout:  // 用户登录
			// Without a user, the personal-info entry leads to the login screen.
			if(user!=null){  
				toPersonInfoDisplay();
			}else{
				toLogin();
			}
			break;
		
		// The name is clickable only in the logged-out state, as set in initDataDisplay.
		case R.id.name:  //账号登录
			toLogin();
			break;
		case R.id.scoreManger:
			toScoreManger();
			break;
		case R.id.versionUpdate:      //版本更新按钮
			// The version name is sent for comparison; the answer arrives as
			// UPDATEVERSION_SUCCESS, UPDATEVERSION_FAIL or NONEED_UPDATE.
			appVersion = version();
			Log.i(TAG, "当前版本号:"+appVersion );
			control.compareVersion(appVersion);
			Toast.makeText(this, "正在获取新版本……", Toast.LENGTH_SHORT).show();
			break;
		case R.id.myAdvise:
			toAdvise();
			break;
		case R.id.aboutMe:
			toAboutMe();
			break;
		}
	}
	/**
	 * 跳转与奖励管理
	 */
	private void toScoreManger() {
		if (user != null) {
			Intent intent1 = new Intent(this, PointManagementActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 关于页面
	 */
	private void toAboutMe() {
		Intent intent = new Intent();
		intent.setClass(this, AboutMeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	/**
	 * 未登录前用户不能进行的操作
	 */
	private void toAdvise(){
		if (user != null) {
			Intent intent = new Intent(this, AdviseActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show(); // adviseLayout
		}
	}
	/**
	 * 显示版本更新
	 */
	private void showNewVersionDialog(final String url) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		// The dialog is shown before its window content is set, so the buttons and message below
		// are looked up after the layout is attached.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_dialog);
		Button dialog_cancel = (Button) window.findViewById(R.id.dialog_cancel);
		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
		TextView dialog_message = (TextView) window.findViewById(R.id.dialog_message);
		dialog_message.setText("当前版本" + appVersion);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a null address, OK only informs the user; otherwise DownloadUtil
						// opens the address. Either way, the dialog closes.
						if (url == null) {
							Toast.makeText(SettingActivity.this, "获取下载地址失败，稍后重试！",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							DownloadUtil.openWebsite(SettingActivity.this, url);
							Toast.makeText(SettingActivity.this, "更新文件下载！",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
	}
	/**
	 * 获取版本号
	 */
	public String version() {
		// Reads the versionName of this app's own package through PackageManager with no extra
		// flags.
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}
}
