/*
 * Shows the end-of-trip screen for a passenger order passed in the launching intent, lets the user
 * rate the driver once, and lets them share a screenshot of the screen. When the screen is
 * created, order and car data from the intent fill in the driver name, numbers, photo and average
 * score. A ParentControl built around a Handler carries out the network calls, and its replies
 * come back as messages to processMessage, which updates the views or closes dialogs. After a
 * successful rating, a prompt offers the share sheet, which captures the screen off the main
 * thread before its two targets respond.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.wxapi.WXEntryActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.ImageUtil;
import galnovik.odcc.smb.utils.ScreenUtils;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.view.MyDialog;

import org.springframework.util.support.Base64;

@SuppressLint("InflateParams")
public class TourEndActivity extends Activity implements View.OnClickListener {
	String TAG = "TourEndActivity";
	ParentControl control;
	TextView backtoMain;
	TextView points;
	RelativeLayout staus, leftBtnLayout;
	TextView title;
	Intent intent;
	SMBAPPCloud.PassengerOrderInfo info;
	SMBAPPCloud.QueryCarInfoResponseCommand carInfos;
	TextView driverName, pointCurrent, carNO, driverNO, free;
	ImageView tour_driver;
	Button rightBtn;
	Dialog wait;
	TextView leftBtn;
	Handler handler;
	RatingBar ratingBar;
	RatingBar ratingBars;
	/**
	 * Whole-star rating the user chose; zero means nothing has been chosen yet, and onClick
	 * refuses to submit it.
	 */
	int userRating;
	/**
	 * Wait dialog shown while a rating is submitted; the result branches in processMessage dismiss
	 * it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_end);
		handlerControl();
		initCompanent();
	}

	/**
	 * Must run before initCompanent so the control exists; returning false from the callback also
	 * lets the Handler's own handleMessage run after processMessage.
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

	private void processMessage(Message msg) {
		switch (msg.what) {
		// Dismisses the submission wait dialog, opens the main tab screen and closes this one.
		case 0:
			dialog.dismiss();
			Intent intent = new Intent(TourEndActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		// Locks the screen into its rated state, as initCompanent does for an already evaluated
		// order, then offers sharing.
		case ParentControl.COMPLAIN_SUCCESS:
			dialog.dismiss();
			backtoMain.setText(getResources().getString(R.string.have_apprise));
			staus.setClickable(false);
			ratingBar.setIsIndicator(true);
			showShareDialog();
			break;
		case ParentControl.COMPLAIN_FAIL:
			dialog.dismiss();
			ToastUtil.showToastShort(this, R.string.send_fail);
			break;
		// Fresh car details refresh the driver name, score and photo using the same rules as
		// initCompanent, and close the wait dialog.
		case 3200:
			SMBAPPCloud.QueryCarInfoResponseCommand carinfo = (SMBAPPCloud.QueryCarInfoResponseCommand) msg.obj;
			byte[] driverPicBytes = carinfo.getDriverPic().toByteArray();
			driverName.setText(carinfo.getDriverName());
			pointCurrent.setText(carinfo.getDriverEvaluate() + "");
			// The score arrives scaled by ten, so 43 shows as 4.3; anything under 1.0, such as 5
			// giving 0.5, or 0, is shown as a full 5.
			float s = carinfo.getDriverEvaluate() / 10f;
			if (s < 1) {
				s = 5;
			}
			pointCurrent.setText(String.format("%.1f", s));
			ratingBars.setRating(s);
			// An empty picture leaves the current photo in place.
			if (driverPicBytes.length > 0) {
				tour_driver.setImageBitmap(BitmapFactory.decodeByteArray(driverPicBytes, 0, driverPicBytes.length));
			}

			wait.dismiss();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initCompanent() {
		intent = this.getIntent();

		// info is required, because its car info is read unconditionally below; carInfos may be
		// absent.
		info = (SMBAPPCloud.PassengerOrderInfo) intent.getSerializableExtra("info");
		carInfos = (SMBAPPCloud.QueryCarInfoResponseCommand) intent.getSerializableExtra("carInfos");
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.tour_end));

		points = (TextView) this.findViewById(R.id.point_);
		// 设置积分
		points.setText("+17");
		staus = (RelativeLayout) findViewById(R.id.tour_staus);
		staus.setOnClickListener(this);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getResources().getString(R.string.share));
		backtoMain = (TextView) findViewById(R.id.back_toMain);
		leftBtnLayout = (RelativeLayout) findViewById(R.id.leftBtnLayout);
		leftBtnLayout.setVisibility(View.VISIBLE);
		driverName = (TextView) this.findViewById(R.id.driverName);
		pointCurrent = (TextView) this.findViewById(R.id.point_current);
		free = (TextView) this.findViewById(R.id.free);
		free.setText("-10");

		driverNO = (TextView) this.findViewById(R.id.driverNO);

		driverNO.setText(info.getCarInfo().getCarid());
		carNO = (TextView) this.findViewById(R.id.carNO);
		carNO.setText(info.getCarInfo().getCarNum());

		tour_driver = (ImageView) findViewById(R.id.tour_driver);

		// Cached photo keyed by plate number and stored as Base64 text; if decoding fails, the
		// error is only printed and the default image stays.
		String driverPics = SMBClientApplication.application.getDriverPic(info.getCarInfo().getCarNum());
		if (driverPics != null) {
			try {
				driverPic = Base64.decode(driverPics, 0);

				tour_driver.setImageBitmap(BitmapFactory.decodeByteArray(driverPic, 0, driverPic.length));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		wait = new Dialog(TourEndActivity.this, R.style.waitDialog);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBars = (RatingBar) findViewById(R.id.ratingBar2);

		userRating = 0;
		// An order already checked out with a stored evaluation is shown read-only with its saved
		// stars; otherwise every change to the bar is recorded in userRating.
		if (info.getOrderstatus().equals(SMBAPPCloud.OrderstatusEnum.CHECKOUT) && info.getOrderEvaluate() > 0) {
			backtoMain.setText(getResources().getString(R.string.have_apprise));
			staus.setClickable(false);

			Drawable btnDrawable = getBaseContext().getResources().getDrawable(R.drawable.bg_tickets_down_normal);
			staus.setBackground(btnDrawable);

			ratingBar.setRating(info.getOrderEvaluate());
			ratingBar.setIsIndicator(true);
		} else {
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Fractions are dropped, so 3.5 stars become 3.
					userRating = (int) rating;
				}
			});
		}

		rightBtn.setOnClickListener(this);
		this.findViewById(R.id.leftBtnLayout).setOnClickListener(this);

		driverName.setText(info.getCarInfo().getDriverName());
		pointCurrent.setText(info.getCarInfo().getDriverEvaluate() + "");
		// Same scaling and fallback as for message 3200.
		float s = info.getCarInfo().getDriverEvaluate() / 10f;
		if (s < 1) {
			s = 5;
		}
		pointCurrent.setText(String.format("%.1f", s));
		ratingBars.setRating(s);

		// The photo from the intent's car details is applied last, so when it is not empty it
		// replaces the cached one.
		if (carInfos != null && !"".equals(carInfos)) {
			byte[] driverPicBytes = carInfos.getDriverPic().toByteArray();
			if (driverPicBytes.length > 0) {
				tour_driver.setImageBitmap(BitmapFactory.decodeByteArray(driverPicBytes, 0, driverPicBytes.length));
			}
		}

	}

	/**
	 * Decoded bytes of the cached driver photo.
	 */
	byte[] driverPic;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tour_staus:
			Log.i(TAG, "返回主界面");
			// Set on every tap, whether or not a rating is sent.
			SMBClientApplication.application.appointSuccess = true;
			// Nothing is sent until at least one star is chosen; the reply arrives as
			// COMPLAIN_SUCCESS or COMPLAIN_FAIL.
			if (userRating > 0) {
				// 请稍候,正在提交投诉结果
				control.complain(info.getOrderno(), "", userRating);
				dialog = DialogUtil.waitDialog(TourEndActivity.this, getResources().getString(R.string.please_later));
				dialog.show();
			} else {
				ToastUtil.showToastShort(this, R.string.pleaseScore);
			}

			break;
		case R.id.rightBtn:
			// Stays disabled until the share sheet is dismissed, so repeated taps cannot stack
			// sheets.
			rightBtn.setClickable(false);
			shareDialog();
			break;
		case R.id.leftBtnLayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * JPEG bytes of the screenshot, written on the background thread and read only by listeners
	 * attached after that work finishes.
	 */
	byte[] bitmapByte = null;

	/**
	 * Opens a full-width sheet at the bottom of the screen with a friend target, a friend-circle
	 * target and a cancel option.
	 */
	public void shareDialog() {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.weixing_share, null);
		// 调整dialog背景大小

		dialog.setContentView(dialogView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.share_dialog_anim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ScreenUtils.getScreenWidth(this);
		dialogWindow.setAttributes(lp);

		// 好友
		final LinearLayout forFriend = (LinearLayout) dialogView.findViewById(R.id.share1);
		// 朋友圈
		final LinearLayout forFriendCirl = (LinearLayout) dialogView.findViewById(R.id.share2);
		final LinearLayout cancle = (LinearLayout) dialogView.findViewById(R.id.btnCancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Any way of closing the sheet, including cancel() from a share target, re-enables the
		// share button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				rightBtn.setClickable(true);
			}
		});

		// The screenshot is taken, shrunk by ImageUtil.comp and compressed off the main thread;
		// the targets get listeners only in onPostExecute, so taps before that do nothing.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				Bitmap img = ScreenUtils.snapShotWithoutStatusBar(TourEndActivity.this);
				img = ImageUtil.comp(img);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				img.compress(Bitmap.CompressFormat.JPEG, 1, baos);
				bitmapByte = baos.toByteArray();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				forFriend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flag "1" marks the friend target and "2" the friend-circle target; both
						// pass the order number and the screenshot bytes to WXEntryActivity.
						Intent intent = new Intent(TourEndActivity.this, WXEntryActivity.class);
						intent.putExtra("flag", "1");
						intent.setAction("order");
						intent.putExtra("orderNo", info.getOrderno());
						intent.putExtra("image", bitmapByte);
						startActivity(intent);
						// Cancelling dismisses the sheet, which fires the dismiss listener and
						// re-enables the share button.
						dialog.cancel();
					}
				});

				// 分享朋友圈
				forFriendCirl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TourEndActivity.this, WXEntryActivity.class);
						intent.putExtra("flag", "2");
						intent.setAction("order");
						intent.putExtra("orderNo", info.getOrderno());
						intent.putExtra("image", bitmapByte);
						startActivity(intent);
						dialog.cancel();
					}
				});
			}

		}.execute();

	}

	/**
	 * Shown after a successful rating: declining closes this screen, while accepting opens the
	 * share sheet.
	 */
	public void showShareDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.share_dialog);
		final Button dialog_cancel = (Button) window.findViewById(R.id.share_dialog_cancel);
		final Button dialog_ok = (Button) window.findViewById(R.id.share_dialog_ok);

		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareDialog();
			}
		});
	}
}
