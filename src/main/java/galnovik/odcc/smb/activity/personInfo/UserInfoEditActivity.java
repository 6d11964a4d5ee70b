/*
 * Edits one field of the logged-in user on a screen whose title, hint and field number come from
 * the launching intent, then sends the change through ParentControl. The confirm click copies
 * SMBClientApplication.user, sets the field chosen by num and uploads that copy. The handler built
 * in onCreate gets the reply on the main thread. Only on success does it make the copy the
 * application's user, save it and close; any other reply keeps the stored user and shows a failure
 * toast.
 */
package galnovik.odcc.smb.activity.personInfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.utils.ToastUtil;

/**
 * 修改一项个人信息（num: 1姓名 2身份证 3邮箱 4公司）并上传，成功后写入SMBClientApplication.user
 */
public class UserInfoEditActivity extends Activity {
	EditText editText;
	Button confirmButton;
	int num;
	ParentControl control;
	User edited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_text);
		// A missing "num" extra gives 0, which matches no branch below, so the copy is uploaded
		// unchanged.
		num = getIntent().getIntExtra("num", 0);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		View leftLayout = findViewById(R.id.leftBtnLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editText = (EditText) findViewById(R.id.edit_text);
		editText.setHint(getIntent().getStringExtra("hint"));
		confirmButton = (Button) findViewById(R.id.confirm);
		control = new ParentControl(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == ParentControl.UPDATE_USER_INFO_SUCCESS) {
					// edited is the copy made by the latest confirm click, so a second click
					// before the reply replaces it and the reply saves whichever copy was made
					// last.
					SMBClientApplication.user = edited;
					SMBClientApplication.application.saveUser(SMBClientApplication.user);
					finish();
				} else {
					ToastUtil.showToastShort(UserInfoEditActivity.this, R.string.update_info_fail);
				}
				return false;
			}
		}));

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String textValue = editText.getText().toString();
				// 修改的是副本：服务器确认(1900)后才换掉应用中的用户
				User user = edited = SMBClientApplication.user.copy();
				if (num == 1) {
					user.username = textValue;
				} else if (num == 2) {
					user.idcard = textValue;
				} else if (num == 3) {
					user.email = textValue;
				} else if (num == 4) {
					user.company = textValue;
				}
				control.updateUserInfo(user);
			}
		});
	}

}
