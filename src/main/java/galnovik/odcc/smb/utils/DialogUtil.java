/*
 * Builds and returns the app's dialogs without showing them, so callers must call show(). The
 * dialogs are a spinning loading dialog that closes itself after a delay, a station detail dialog
 * whose image depends on whether a station name contains a fixed station name, a notice dialog,
 * and an ad dialog that opens AdActivity. Each method inflates a layout into a new Dialog with a
 * style. Apart from the loading dialog, each wires a click handler that dismisses the dialog and
 * turns off dismissal by touching outside.
 */
package galnovik.odcc.smb.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import galnovik.odcc.smb.activity.AdActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.mode.SMBAPPCloud;

/**
 * 对话框
 */
public class DialogUtil {
	/**
	 * 加载弹窗
	 */
	public static Dialog waitDialog(Context context, String msg) {
		// Creation time, read by the delayed runnable below to tell how long the dialog has
		// existed.
		final long time = System.currentTimeMillis();
		final Dialog wait = new Dialog(context,
				R.style.LorginDialog);
		View v = View.inflate(context, R.layout.load_dialog, null);
		wait.setContentView(v);
		ImageView bar = (ImageView) v.findViewById(R.id.iv_load);
		TextView desc = (TextView) v.findViewById(R.id.load_desc);
		desc.setText(msg);
		// Pivots of 0.5 relative to itself spin the image around its own centre. The spin is one
		// full turn per 700 ms, repeated without end, with a linear interpolator so the speed
		// stays constant.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(700);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(false);
		animation.setStartOffset(0);
		animation.setInterpolator(new LinearInterpolator());
		bar.setAnimation(animation);
		// Starting now means the spin runs from creation, even before the caller shows the dialog.
		animation.startNow();
		Window dialogWindow = wait.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window size is fixed to 100 by 100 passed through ScreenUtils.dip2px, applied after
		// the content view is set.
		lp.width = ScreenUtils.dip2px(context, 100);
		lp.height = ScreenUtils.dip2px(context, 100);
		dialogWindow.setAttributes(lp);
		// The back key cannot close it, so only dismiss() or the timer below closes it.
		wait.setCancelable(false);
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the main thread.
		Handler handle = new Handler();
		// Runs once, 10 s after creation. If the dialog is still showing and the wall clock shows
		// at least 8 s since creation, it is dismissed. Example: shown at once and still up at 10
		// s gives 10000 >= 8000, so it closes.
		handle.postDelayed(new Runnable() {
			public void run() {
				if (wait.isShowing()) {
					if ((System.currentTimeMillis() - time) >= 8 * 1000) {
						wait.dismiss();
					}
				}
			}
		}, 10 * 1000);
		return wait;
	}

	/**
	 * 详情弹窗
	 *
	 * @param method
	 *            方法
	 * @param info
	 *            详情参数
	 */
	public static Dialog showStationDetailDialog(final Context context,  int method, final SMBAPPCloud.RouteInfo info) {
		final Dialog dialog = new Dialog(context,
				R.style.station_dialog);
		View view = View.inflate(context, R.layout.station_detail_dialog, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// The station dialogs share the station_dialog style and the appoint_result_dialog window
		// animation.
		window.setWindowAnimations(R.style.appoint_result_dialog);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		Button btn = (Button) view.findViewById(R.id.btn);
		// The button only dismisses; together with the outside-touch setting below, the button or
		// the back key is the way out.
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The method code picks which end of the route is compared: 19 tests the start station
		// name and 20 the end station name. A name containing the Optics_valley_Square string
		// resource shows station_detal1_from, and any other name shows station_detal1_to. Any
		// other code keeps the layout's own image. Example: method 20 with a matching end name
		// shows the from image.
		switch (method) {
		case 19:
			if (info.getStartStationName().contains(context.getResources().getString(R.string.Optics_valley_Square))) {
				img.setImageResource(R.drawable.station_detal1_from);
			} else {
				img.setImageResource(R.drawable.station_detal1_to);
			}
			break;
		case 20:
			if (info.getEndStationName().contains(context.getResources().getString(R.string.Optics_valley_Square))) {
				img.setImageResource(R.drawable.station_detal1_from);
			} else {
				img.setImageResource(R.drawable.station_detal1_to);
			}
			break;

		default:
			break;
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 详情弹窗
	 *
	 * @param method
	 *            方法
	 * @param info
	 *            详情参数
	 */
	public static Dialog showStationDetailDialog(final Context context,  int method, final SMBAPPCloud.PassengerOrderInfo info) {
		final Dialog dialog = new Dialog(context,
				R.style.station_dialog);
		View view = View.inflate(context, R.layout.station_detail_dialog, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.appoint_result_dialog);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		Button btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Same rule as the RouteInfo overload, but it matches a fixed literal rather than the
		// string resource. Code 19 reads getStationNameB and code 20 reads getStationNameE.
		switch (method) {
		case 19:
			if (info.getStationNameB().contains("光谷广场")) {
				img.setImageResource(R.drawable.station_detal1_from);
			} else {
				img.setImageResource(R.drawable.station_detal1_to);
			}
			break;
		case 20:
			if (info.getStationNameE().contains("光谷广场")) {
				img.setImageResource(R.drawable.station_detal1_from);
			} else {
				img.setImageResource(R.drawable.station_detal1_to);
			}
			break;

		default:
			break;
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}

	/**
	 * 站点弹窗
	 */
	public static Dialog showStationDetailDialog(final Context context, final String station) {
		final Dialog dialog = new Dialog(context,
				R.style.station_dialog);
		View view = View.inflate(context, R.layout.station_detail_dialog, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.appoint_result_dialog);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		Button btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Here the given name alone picks the from or to image, with no method code involved.
		if (station.contains("光谷广场")) {
			img.setImageResource(R.drawable.station_detal1_from);
		} else {
			img.setImageResource(R.drawable.station_detal1_to);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}

	public static Dialog showDialogForSunday(final Context context) {
		// R.style.MyDialog is a theme resource; the plain Dialog class is used, not the MyDialog
		// view class.
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.dialog_sunday, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.appoint_result_dialog);
		// The sure button is the only wired control; back still cancels, since setCancelable is
		// not turned off here.
		Button btn = (Button) view.findViewById(R.id.sure);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog showDialogForAd(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.dialog_ad, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.appoint_result_dialog);
		ImageView imageAd = (ImageView) view.findViewById(R.id.image_ad);
		// Tapping the ad image starts AdActivity from the given context and then dismisses the
		// dialog. Outside touches are disabled, so the image or the back key closes it.
		imageAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("", "this is ad");
				Intent intent = new Intent();
				intent.setClass(context, AdActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
