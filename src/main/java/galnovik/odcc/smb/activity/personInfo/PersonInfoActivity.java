/*
 * Shows the signed-in user's profile and lets the user edit it, sending each change to the server.
 * onCreate reads the user passed in the intent, creates a Handler-backed ParentControl and binds
 * the views; onStart and every server reply call initData to redraw from
 * SMBClientApplication.user. Sex, age and industry are picked in bottom-sheet NumberPicker
 * dialogs, and the photo goes through camera or gallery, then a crop screen. These edits change
 * the user field and call userInfoChange, whose wait dialog processMessage closes when the reply
 * arrives. Name, ID, email and company open UserInfoEditActivity with request codes 5 to 8, and
 * logout deletes the stored user, broadcasts ACTION5 and returns to LoginActivity.
 */
package galnovik.odcc.smb.activity.personInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import galnovik.odcc.smb.activity.ParentActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ScreenUtils;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.view.NumberPicker;

/**
 * <h3>个人信息设置</h3>
 */

@SuppressLint("InflateParams")
public class PersonInfoActivity extends ParentActivity {

	private static final String TAG = "PersonInfoActivity";
	RelativeLayout leftBtnLayout;
	TextView leftBtn;
	TextView title;
	Handler handler;
	ParentControl control;
	Dialog wait;
	Display display;
	User user;
	/**
	 * Holds the full, unmasked ID number once initData has masked it for display; getAlertUserInfo
	 * writes it back into the user.
	 */
	String idNum;
	int yValue;
	RelativeLayout nameLayout;
	RelativeLayout idCardLayout;
	RelativeLayout emailLayout;
	RelativeLayout sexLayout;
	RelativeLayout userImageLayout;
	RelativeLayout ageLayout;
	RelativeLayout comanyLayout;
	RelativeLayout industryLayout;
	RelativeLayout logoutLayout;
	TextView nameTextView;
	TextView idCardTextView;
	TextView emailTextView;
	TextView sexTextView;
	TextView ageTextView;
	TextView companyTextView;
	TextView industryValue;
	/**
	 * Action of the broadcast sent by sendToBroadcast during logout, so receivers registered for
	 * it can react to the sign-out.
	 */
	private static final String ACTION5 = "galnovik.odcc.smb.LOGINOUT";

	ImageView userimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_person_info);
		display = this.getWindowManager().getDefaultDisplay();
		// The starting intent must carry extras, because getExtras() returns null when it has
		// none. Its content is later replaced by a copy of the global user in initData.
		user = (User) this.getIntent().getExtras().getSerializable("user");
		// The order matters: handlerControl creates control before any request can be sent, and
		// initCompanent binds the views before onStart runs initData, which writes into them.
		this.handlerControl();
		this.initCompanent();

	}

	private void handlerControl() {
		// A Handler built without a Looper binds to the calling thread, here the main thread, so
		// ParentControl's replies reach processMessage on the UI thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				// Returning false lets the Handler's own handleMessage run after the callback;
				// nothing further is done with the message here.
				return false;
			}
		});
		// ParentControl gets the handler so each request's outcome comes back as a Message whose
		// what code selects the branch in processMessage.
		control = new ParentControl(this, handler);
	}

	/**
	 * Code 1900 means the update succeeded, so the edited user becomes the global user and the
	 * screen is redrawn. Code 1901 means it failed. Any other code is treated as a connection
	 * failure. On a failure the screen is redrawn from the unchanged global user. Every path
	 * closes the wait dialog opened by userInfoChange.
	 */
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.UPDATE_USER_INFO_SUCCESS:
			ToastUtil.showToastShort(this, R.string.update_info_sucess);
			// The user field holds exactly the values that were sent, so on success it becomes the
			// global user; initData then copies it again, keeping the field and the global object
			// separate.
			SMBClientApplication.user = user;
			Log.i(TAG, "score=" + SMBClientApplication.user.score);
			this.initData();
			break;
		case ParentControl.UPDATE_USER_INFO_FAILD:
			ToastUtil.showToastShort(this, R.string.update_info_fail);
			this.initData();
			break;
		default:
			ToastUtil.showToastShort(this, R.string.connectToServerFail);
			this.initData();
			break;
		}
		// userInfoChange replaces wait with a new dialog on every call, so this closes the most
		// recent one.
		this.wait.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.initData();
	}

	private void initData() {
		String[] industryList = this.getResources().getStringArray(
				R.array.industrylist);
		String[] ageList = this.getResources()
				.getStringArray(R.array.ageList);
		// The user field only gates this block; the displayed values come from
		// SMBClientApplication.user, a copy of which replaces the field here, so an edit reaches
		// the global user only once the server took it (1900).
		if (user != null) {
			user = SMBClientApplication.user.copy();
			// The default icon is set first so that a user without an icon, or with bytes
			// BitmapFactory cannot decode, shows the placeholder rather than an earlier bitmap.
			userimage.setImageResource(R.drawable.user_icon);
			if (user.icon != null && user.icon.length > 0) {
				Bitmap usericon = BitmapFactory.decodeByteArray(user.icon, 0,
						user.icon.length);
				if (usericon != null) {
					userimage.setImageBitmap(usericon);
				}
			}

			emailTextView.setText(user.email);

			// age is a 1-based index into ageList, valid from 1 to ageList.length. For example,
			// age 0, or age 9 with an 8-entry list, falls back to 3 and shows ageList[2]; the
			// fallback is written into the copy, so a later update sends 3.
			if ((user.age - 1) < ageList.length && user.age > 0) {
				this.ageTextView.setText(ageList[user.age - 1]);
			} else {
				user.age = 3;
				this.ageTextView.setText(ageList[user.age - 1]);
			}

			// Company names longer than 16 characters are cut to their first 16 characters plus
			// "...", so a 20-character name shows as 19 characters.
			if (user.company.length() > 16) {
				companyTextView.setText(user.company.subSequence(0, 16) + "...");
			} else {
				this.companyTextView.setText(user.company);
			}

			// sex 0 shows as male and any other value as female, matching the picker in the sex
			// dialog, where index 0 is 男.
			this.sexTextView
					.setText(user.sex == 0 ? getResources()
							.getString(R.string.male) : getResources()
							.getString(R.string.female));

			// industry is a 1-based index into industryList, and 0 is taken as 1, the first entry;
			// the change stays in the copy and goes to the server only with a later update.
			if (user.industry == 0) {
				user.industry = 1;
			}
			industryValue.setText(industryList[user.industry - 1]);
			// Only the first 6 and last 4 characters of a stored ID number are shown, with eight
			// stars in between. An 18-character number shows as 6 + 8 + 4 = 18 characters. A null
			// or empty value, or one too short to keep 6 and 4 characters, is shown as is.
			if (user.idcard == null || "".equals(user.idcard) || user.idcard.length() < 10) {
				this.idCardTextView.setText(user.idcard);
			} else {
				this.idNum=user.idcard;
				String prefix = this.idNum.substring(0, 6);
				String suffix = this.idNum.substring(
						this.idNum.length() - 4, this.idNum.length());
				String mask = "********";
				String maskedNum = prefix + mask + suffix;
				this.idCardTextView.setText(maskedNum);
			}
			// An empty or null username falls back to userid, both for display and in the copy
			// that later updates send.
			if (user.username == null || user.username.equals("")) {

				user.username = user.userid;
			}
			if (user.username.length() > 16) {
				this.nameTextView.setText(user.username.substring(0, 16) + "...");
			} else {
				this.nameTextView.setText(user.username);
			}
		}
	}

	private void initCompanent() {
		RelativeLayout leftBtnLayout = (RelativeLayout) this.findViewById(R.id.leftBtnLayout);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PersonInfoActivity.this.finish();
			}
		});
		leftBtnLayout.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.person_info));

		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		idCardLayout = (RelativeLayout) findViewById(R.id.idCardLayout);
		sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
		ageLayout = (RelativeLayout) findViewById(R.id.ageLayout);
		emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
		comanyLayout = (RelativeLayout) findViewById(R.id.comanyLayout);
		userImageLayout = (RelativeLayout) findViewById(R.id.userImageLayout);
		industryLayout = (RelativeLayout) findViewById(R.id.industryLayout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);

		nameTextView = (TextView) findViewById(R.id.name);
		sexTextView = (TextView) findViewById(R.id.sex);
		ageTextView = (TextView) findViewById(R.id.age);
		idCardTextView = (TextView) findViewById(R.id.idcard);
		emailTextView = (TextView) findViewById(R.id.email);
		companyTextView = (TextView) findViewById(R.id.company);
		industryValue = (TextView) findViewById(R.id.industry_value);

		// A placeholder dialog so that wait is never null before the first update; userInfoChange
		// swaps in the real wait dialog.
		wait = new Dialog(this, R.style.waitDialog);
		userimage = (ImageView) findViewById(R.id.userimage);

		logoutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PersonInfoActivity.this.toLoginOut();
			}
		});

		nameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PersonInfoActivity.this, UserInfoEditActivity.class);
				i.putExtra("num", 1);
				i.putExtra("title", "姓名");
				i.putExtra("hint", "请输入姓名");
				// Request codes 5 to 8 (name, ID, email, company) go out together with num values
				// 1 to 4, and onActivityResult uses the request code to redraw only the matching
				// view.
				startActivityForResult(i, 5);
			}

		});

		sexLayout.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(PersonInfoActivity.this);
				final Dialog dialog = new Dialog(PersonInfoActivity.this,
						R.style.MyDialog);
				View view = inflater
						.inflate(R.layout.update_userinfo_selector, null);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setWindowAnimations(R.style.share_dialog_anim); // 添加动画
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				LayoutParams lp = dialogWindow.getAttributes();
				// The sheet spans the full screen width and sits at the bottom because of the
				// BOTTOM gravity set above.
				lp.width = ScreenUtils.getScreenWidth(PersonInfoActivity.this);
				dialogWindow.setAttributes(lp);
				// 数据
				final NumberPicker num = (NumberPicker) view
						.findViewById(R.id.userinfo_selector);
				Button cancle = (Button) view.findViewById(R.id.btnCancle);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button ok = (Button) view.findViewById(R.id.btnOk);
				// 标题
				final TextView title = (TextView) view
						.findViewById(R.id.tv_title);
				// Picker indexes equal the stored sex values, 0 for 男 and 1 for 女, so
				// num.getValue() can be stored directly.
				final String[] valueList = { "男", "女" };
				title.setText(getResources().getString(R.string.choice_sex));
				num.setMinValue(0);
				num.setMaxValue(valueList.length - 1);
				num.setDisplayedValues(valueList);
				dialog.show();
				num.setValue(user.sex);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label is always refreshed, but a request is sent only when the pick
						// differs from the stored value, so confirming the same choice costs no
						// server call.
						sexTextView.setText(valueList[num.getValue()]);
						if (user.sex != num.getValue()) {
							user.sex = num.getValue();
							userInfoChange();
						}
						dialog.dismiss();
					}

				});
			}

		});

		ageLayout.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				View view = LayoutInflater.from(PersonInfoActivity.this)
						.inflate(R.layout.update_userinfo_selector, null);
				final Dialog dialog = new Dialog(PersonInfoActivity.this,
						R.style.MyDialog);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setWindowAnimations(R.style.share_dialog_anim); // 添加动画
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				LayoutParams lp = dialogWindow.getAttributes();
				lp.width = ScreenUtils.getScreenWidth(PersonInfoActivity.this);
				dialogWindow.setAttributes(lp);
				final NumberPicker num = (NumberPicker) view
						.findViewById(R.id.userinfo_selector);
				Button cancle = (Button) view.findViewById(R.id.btnCancle);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button ok = (Button) view.findViewById(R.id.btnOk);
				final TextView title = (TextView) view
						.findViewById(R.id.tv_title);
				final String[] ageList = PersonInfoActivity.this
						.getResources().getStringArray(R.array.ageList);
				int[] location = new int[2];
				logoutLayout.getLocationOnScreen(location);
				yValue = location[1];
				dialog.show();
				title.setText(getResources().getString(R.string.choice_age));
				num.setMinValue(0);
				num.setMaxValue(ageList.length - 1);
				num.setDisplayedValues(ageList);
				// The picker is 0-based while age is 1-based, so age 3 selects index 2, and
				// confirming index 2 maps back to age 3.
				num.setValue(user.age - 1);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a changed age is written, shown and sent; for example, picking
						// index 4 when age is 3 stores 5 and shows ageList[4].
						if (user.age != num.getValue() + 1) {
							user.age = num.getValue() + 1;
							ageTextView.setText(ageList[user.age - 1]);
							userInfoChange();
						}
						dialog.dismiss();
					}
				});
			}

		});

		industryLayout.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				View view = LayoutInflater.from(PersonInfoActivity.this)
						.inflate(R.layout.update_userinfo_selector, null);
				final Dialog dialog = new Dialog(PersonInfoActivity.this,
						R.style.MyDialog);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setWindowAnimations(R.style.share_dialog_anim); // 添加动画
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				LayoutParams lp = dialogWindow.getAttributes();
				lp.width = ScreenUtils.getScreenWidth(PersonInfoActivity.this);
				dialogWindow.setAttributes(lp);
				final NumberPicker num = (NumberPicker) view
						.findViewById(R.id.userinfo_selector);
				Button cancle = (Button) view.findViewById(R.id.btnCancle);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button ok = (Button) view.findViewById(R.id.btnOk);
				final TextView title = (TextView) view
						.findViewById(R.id.tv_title);
				final String[] industryList = PersonInfoActivity.this
						.getResources().getStringArray(R.array.industrylist);
				dialog.show();
				title.setText(getResources().getString(R.string.choice_job));
				num.setMinValue(0);
				num.setMaxValue(industryList.length - 1);
				num.setDisplayedValues(industryList);
				// The same 1-based to 0-based mapping as for age: industry 1 selects the first
				// entry.
				num.setValue(user.industry - 1);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (user.industry != num.getValue() + 1) {
							user.industry = num.getValue() + 1;
							industryValue.setText(industryList[user.industry - 1]);
							userInfoChange();
						}
						dialog.dismiss();
					}

				});

				
			}

		});

		userImageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(PersonInfoActivity.this)
						.inflate(R.layout.photo_dialog, null);
				final Dialog dialog = new Dialog(PersonInfoActivity.this,
						R.style.MyDialog2);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setWindowAnimations(R.style.share_dialog_anim); // 添加动画
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				LayoutParams lp = dialogWindow.getAttributes();

				// The photo sheet is 30dp narrower than the screen and centred horizontally,
				// leaving about 15dp on each side.
				lp.width = ScreenUtils.getScreenWidth(PersonInfoActivity.this)
						- ScreenUtils.dip2px(PersonInfoActivity.this, 30.0f);
				dialogWindow.setAttributes(lp);

				Button camera = (Button) view.findViewById(R.id.btnCamera);
				camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pickPicFromCamera();
						dialog.dismiss();
					}
				});
				Button cancle = (Button) view.findViewById(R.id.btnCancle);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button photo = (Button) view.findViewById(R.id.btnphoto);
				photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pickPicFromAlbumn();
						dialog.dismiss();

					}
				});
				dialog.show();
			}
		});

		idCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any non-empty stored ID only shows the hasCardID toast, so the editor opens only
				// while the ID is null or empty.
				if (user.idcard != null && !"".endsWith(user.idcard)) {
					ToastUtil.showToastShort(PersonInfoActivity.this,
							R.string.hasCardID);
				} else {
					Intent i = new Intent();
					i.putExtra("num", 2);
					i.setClass(PersonInfoActivity.this,
							UserInfoEditActivity.class);
					i.putExtra("title", "身份证");
					i.putExtra("hint", "请输入身份证号码");
					startActivityForResult(i, 6);
				}
			}

		});

		emailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PersonInfoActivity.this, UserInfoEditActivity.class);
				i.putExtra("num", 3);
				i.putExtra("title", "邮箱");
				i.putExtra("hint", "请输入邮箱");
				startActivityForResult(i, 7);

			}

		});

		comanyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PersonInfoActivity.this, UserInfoEditActivity.class);
				i.putExtra("num", 4);
				i.putExtra("title", "公司");
				i.putExtra("hint", "请输入公司名称");
				startActivityForResult(i, 8);
			}

		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The camera writes its full-size photo to userimage.jpg in the external storage root. The old
	 * file is deleted first so that the isFile check in onActivityResult case 2 passes only when a
	 * new photo was taken. Request code 2.
	 */
	private void pickPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory(),
				"userimage.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		if (f.isFile()) {
			f.delete();
		}
		startActivityForResult(intent, 2);
	}

	/**
	 * Opens a picker for external images with request code 1; the chosen URI is sent on to the
	 * crop screen.
	 */
	private void pickPicFromAlbumn() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Codes 1 (gallery), 2 (camera) and 3 (crop) form the photo chain, pick then crop then
		// setPicToView. resultCode is not read: cases 1 and 3 continue only when data is present,
		// and case 2 only when the camera file exists.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri tempuri = data.getData();
				this.startPhotoZoom(tempuri);
			}

			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + "userimage.jpg");
			if (temp != null && temp.isFile()) {
				// 启动裁剪
				this.startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				// 拿到剪切数据
				setPicToView(data);
			}
			break;
		// Cases 5 to 8 redisplay from SMBClientApplication.user, not from the user field, applying
		// the same 16-character truncation as initData; case 6 runs initData, which masks the ID.
		case 5:// 姓名
			Log.i(TAG, "个人信息更新");
			Log.i(TAG, SMBClientApplication.user.username);
			if (SMBClientApplication.user.username.length() > 16) {
				nameTextView.setText(SMBClientApplication.user.username
						.subSequence(0, 16) + "...");

			} else {
				nameTextView
						.setText(SMBClientApplication.user.username);
			}

			break;
		case 6:// 身份证

			// initData redraws every field and re-masks the new ID, keeping the full value in
			// idNum.
			this.initData();
			break;
		case 7:// 邮箱

			emailTextView.setText(SMBClientApplication.user.email);

			break;
		case 8:// 公司

			if (SMBClientApplication.user.company.length() > 16) {
				companyTextView.setText(SMBClientApplication.user.company
						.subSequence(0, 16) + "...");

			} else {
				companyTextView.setText(SMBClientApplication.user.company);
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 150 by 150 pixels. With return-data
	 * set, the bitmap comes back inline in the "data" extra that setPicToView reads under request
	 * code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		// Stores the cropped bitmap as PNG bytes in user.icon, the same field initData decodes
		// with BitmapFactory. PNG is lossless, so the quality value 100 has no effect. The new
		// bitmap is shown before the upload, and initData redraws the view once the reply arrives.
		Bundle extras = picdata.getExtras();
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			user.icon = baos.toByteArray();

			userimage.setImageBitmap(photo);
			this.userInfoChange();
		}
	}

	/**
	 * Each call builds a fresh wait dialog and sends the whole user field. The dialog is shown
	 * after the request is issued, and processMessage dismisses it when the reply arrives.
	 */
	public void userInfoChange() {
		wait = DialogUtil.waitDialog(this, this.getResources().getString(
				R.string.please_later));
		control.updateUserInfo(user);
		wait.show();
	}

	/**
	 * Fills the user field from the name, email and company currently shown and from the unmasked
	 * idNum, or an empty ID when none was stored, then sends it through userInfoChange.
	 */
	public void getAlertUserInfo() {
		if (nameTextView.getText().toString() == null) {
			user.username = "";
		} else {
			user.username = nameTextView.getText().toString();
		}
		if (idNum == null) {
			user.idcard = "";
		} else {
			user.idcard = idNum;
		}
		if (emailTextView.getText().toString() == null) {
			user.email = "";
		} else {
			user.email = emailTextView.getText().toString();
		}
		if (companyTextView.getText().toString() == null) {
			user.company = "";
		} else {
			user.company = companyTextView.getText().toString();
		}

		this.userInfoChange();
	}

	/**
	 * Logout goes ahead only when deleteUser() reports success. It then clears the global user,
	 * broadcasts ACTION5, marks the application as logged out and opens LoginActivity.
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the task.
	 * On failure the user stays on this screen with a toast.
	 */
	public void toLoginOut() {
		Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);

		boolean deleted = SMBClientApplication.application.deleteUser();
		if (deleted) {
			SMBClientApplication.user = null;
			this.sendToBroadcast();
			SMBClientApplication.application.isLogout = true;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			finish();
		} else {
			ToastUtil.showToastShort(this, R.string.logoutFailed);
		}

	}
	
	public void sendToBroadcast() {
		// The broadcast carries only the ACTION5 action and no extras.
		Intent intent = new Intent();
		intent.setAction(ACTION5); // 广播ACTION
		sendBroadcast(intent); // 发送广播
		Log.i(TAG, "发送广播成功！！");
	}
}
