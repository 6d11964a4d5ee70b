/*
 * Shrinks a bitmap proportionally so its longer side is at most MAX_SIDE pixels, for use as a
 * share thumbnail.
 */
package galnovik.odcc.smb.utils;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageUtil {
	/** 压缩后图片最长边（像素），用作微信缩略图 */
	private static final int MAX_SIDE = 200;

	/**
	 * 按比例缩小图片，使最长边不超过 MAX_SIDE
	 */
	public static Bitmap comp(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		// For 800x400 the scale is 0.25, giving 200x100; images already within 200 px come back as
		// the same object.
		float scale = (float) MAX_SIDE / Math.max(w, h);
		if (scale >= 1) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
