/*
 * Turns a picture picked from the gallery or taken by the camera into a bitmap and sends it
 * through the WeChat SDK to a chat with a friend. Both entry points end in sendImage, which packs
 * the full bitmap and a small JPEG thumbnail into one request for the IWXAPI given to the
 * constructor.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 把相册或相机得到的图片分享给微信好友
 */
public class WXUtil {
	private static final String TAG = "WXUtil";
	private Context context;
	private IWXAPI api;

	public WXUtil(Context context, IWXAPI api) {
		this.context = context;
		this.api = api;
	}

	/** 相册选取的图片（data.getData() 为图片 Uri） */
	public void uploadLocalPic(Intent data) {
		try {
			// Any failure while opening or decoding is caught below and only logged, so nothing is
			// sent. This includes a stream that does not decode, which leaves bmp null for
			// sendImage.
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			sendImage(bmp);
		} catch (Exception e) {
			Log.e(TAG, "read picture failed", e);
		}
	}

	/** 相机拍摄的图片（extras 中的 "data"） */
	public void uploadCameraPic(Intent data) {
		sendImage((Bitmap) data.getExtras().get("data"));
	}

	private void sendImage(Bitmap bmp) {
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The thumbnail is the bitmap shrunk to at most 200 px on its longer side and compressed
		// as JPEG at quality 80.
		ImageUtil.comp(bmp).compress(Bitmap.CompressFormat.JPEG, 80, out);
		msg.thumbData = out.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp ties the transaction id to the time of sending.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
