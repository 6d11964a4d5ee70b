/*
 * Encodes text as a QR code with ZXing, paints the module matrix into an ARGB bitmap, and can draw
 * a logo over its centre.
 */
package galnovik.odcc.smb.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZxingUtil {

	/**
	 * 生成中间带 logo 的二维码，失败返回 null
	 */
	public static Bitmap CreateLogoQRImage(String content, int widthPix, int heightPix, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets non-ASCII content be encoded; the margin of 1 keeps the quiet zone around
			// the code to one module.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 高容错，logo 遮挡中心仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Set modules become opaque black and the rest opaque white, stored row by row
					// at index y * w + x.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if (logo != null) {
				// logo 占二维码宽高的 1/5，居中
				int lw = w / 5;
				int lh = h / 5;
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(logo, null, new Rect((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2), null);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
