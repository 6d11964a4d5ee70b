/*
 * Converts dp to pixels, reads the screen width, and captures the window's current drawing into a
 * bitmap that leaves out the status bar.
 */
package galnovik.odcc.smb.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

	/** dp 转 px */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, that is 5 px.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 截取当前界面（去掉状态栏）
	 */
	public static Bitmap snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels - statusBarHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Shifting the canvas up by the status bar height makes the decor view draw the bar above
		// the bitmap's top edge, where it is cut off.
		canvas.translate(0, -statusBarHeight);
		view.draw(canvas);
		return bmp;
	}
}
