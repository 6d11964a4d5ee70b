/*
 * Hosts the main screen as a TabHost with three tabs, each running a whole activity
 * (AppointListActivity, OrderListActivity, SettingActivity) through the local activity manager.
 * Each tab uses a custom TabView as its indicator. Whenever the tab changes, the selected tab's
 * label is tinted with appoint_btn_text_color and every other label is reset to black. Finishing
 * needs two back presses within two seconds, tracked by back_count and a one-shot Timer. toLogin
 * opens LoginActivity for a result that is only logged.
 */
package galnovik.odcc.smb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import galnovik.odcc.smb.mode.User;

/**
 * 封加tabhost 处理物理按键
 */
public class MainTabActivity extends ParentActivity {
	private static final String TAG = "MainTabActivity";
	/**
	 * 0 means no recent back press and 1 means one press within the last two seconds; a Timer
	 * thread resets it.
	 */
	public int back_count = 0;// 连按两次back的记录

	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 载入home的界面
		setContentView(R.layout.tabhost);

		initCompenent();

	}

	private void initCompenent() {
		User user = (User) getIntent().getSerializableExtra("user");

		// --------------初始化home的界面----------------------------
		tabHost = (TabHost) findViewById(R.id.table);
		tabHost.requestFocus();

		// The second setup, with the LocalActivityManager, is needed because tab content is given
		// as Intents that launch activities inside this one.
		tabHost.setup();
		// 子TabActivity Group必须的

		tabHost.setup(this.getLocalActivityManager());
		// setup完了也就表示建成了，可以为每个tab设定activity，可以来设置标题和图标的
		// 初始化了指定的预约的界面
		Intent appointIntent = new Intent(this, AppointListActivity.class);
		// 初始化了指定的订单的界面
		Intent orderListIntent = new Intent(this, OrderListActivity.class);
		// 初始化了指定的个人中心的界面
		Intent settingIntent = new Intent(this, SettingActivity.class);

		// 初始化了指定的发现的界面
		Intent findIntent = new Intent(this, AdActivity.class);

		// Tabs are added as tab1, tab2 and tab4, so widget children 0, 1 and 2 hold them in that
		// order; onTabChanged relies on this mapping.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						new TabView(this, R.drawable.tab_appoint, getResources()
								.getString(R.string.appoint)))
				.setContent(appointIntent));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						new TabView(this, R.drawable.tab_tickets, getResources()
								.getString(R.string.tickets)))
				.setContent(orderListIntent));

		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator(
						new TabView(this, R.drawable.tab_me, getResources()
								.getString(R.string.me)))
				.setContent(settingIntent));

		// The first tab's label is tinted here because the change listener is registered
		// afterwards and does not fire for the initial tab.
		tabHost.getTabWidget().setCurrentTab(0);

		((TabView) tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab()))
				.updateTextColor(getResources().getColor(
						R.color.appoint_btn_text_color));
		// Every indicator must be a TabView for the casts in this listener to succeed.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				TabWidget tabWidget = tabHost.getTabWidget();
				// Resets all labels to black before tinting the selected one, so at most one tab
				// is highlighted.
				for (int i = 0; i < tabWidget.getChildCount(); i++) {
					((TabView) tabWidget.getChildAt(i)).updateTextColor(Color.BLACK);
				}
				// 没有tab3，tab4位于第三个位置
				TabView cureentTabView = null;
				if (tabId.equals("tab1")) {
					cureentTabView = (TabView) tabWidget.getChildAt(0);
				} else if (tabId.equals("tab2")) {
					cureentTabView = (TabView) tabWidget.getChildAt(1);
				} else if (tabId.equals("tab3")) {
					cureentTabView = (TabView) tabWidget.getChildAt(2);
				} else if (tabId.equals("tab4")) {
					cureentTabView = (TabView) tabWidget.getChildAt(2);
				}
				if (cureentTabView != null) {
					cureentTabView.updateTextColor(getResources()
							.getColor(R.color.appoint_btn_text_color));
				}
			}
		});

	}

	/**
	 * A vertical, centered LinearLayout with the icon above a black label; the tab listener
	 * highlights it through updateTextColor.
	 */
	public class TabView extends LinearLayout {
		private ImageView imageView;
		private TextView textView;

		public TabView(Context context, int drawableId, String text) {
			super(context);
			this.setOrientation(VERTICAL);
			this.setGravity(Gravity.CENTER);

			imageView = new ImageView(context);

			imageView.setImageDrawable(getResources().getDrawable(drawableId));

			imageView.setPadding(0, 0, 0, 0);
			this.addView(imageView);

			textView = new TextView(context);

			textView.setText(text);
			textView.setTextColor(Color.BLACK);

			textView.setGravity(Gravity.CENTER);
			this.addView(textView);

		}

		private void showNewVersionDialog() {
			final Dialog dialog = new Dialog(MainTabActivity.this,
					R.style.MyDialog);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.version_dialog);

			Button dialog_cancel = (Button) window
					.findViewById(R.id.dialog_cancel);
			Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);

			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			dialog_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(MainTabActivity.this, "更新完成！", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

			});
		}

		public void updateText(String text) {
			textView.setText(text);
		}

		public void updateTextColor(int color) {
			textView.setTextColor(color);
		}
	}

	public void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 1; onActivityResult only logs the reply, so the result does not change this
		// screen.
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// 为了拉起登陆界面的
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(TAG, event + "   " + event.getAction());
		return super.onTouchEvent(event);
	}

	/**
	 * Left empty so the default of finishing does not run; back is handled entirely in onKeyDown.
	 */
	public void onBackPressed() {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, keyCode + "   " + event.getKeyCode());
		// Only back is acted on, yet true is returned for every key, so all other keys are
		// consumed as well. For example, a first press at 0 s shows the toast and sets back_count
		// to 1, and a second press at 1.5 s finishes. A press at 2.5 s instead finds the count
		// reset to 0 and shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back_count == 0) {
				Toast.makeText(this, "再点一次退出SMBClient", Toast.LENGTH_SHORT).show();
				back_count = 1;

				// 2秒内未再次按下则重置计数
				Timer timer = new Timer();
				// The task fires once after 2000 ms and cancels its own timer, which ends the
				// timer's thread.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						back_count = 0;
						timer.cancel();
					}
				}, 2000);
			} else if (back_count == 1) {
				finish();
			}
		}
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "  " + data + "   " + requestCode + "    " + resultCode);

	}

}
