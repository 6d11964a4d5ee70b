/*
 * Shares a webpage card to WeChat and reports a successful share to the app's server. onCreate
 * builds a Handler-backed ParentControl, registers with the WeChat API, asks the server for a
 * share URL, and then, if WeChat is installed, reads the launch extras and sends the share
 * request. Share parameters are copied into SMBClientApplication.application, because WeChat's
 * reply can reach a fresh instance through onCreate or onNewIntent, where onResp restores them.
 * Server replies come back as Messages through processMessage, which shows a toast and closes the
 * page.
 */
package galnovik.odcc.smb.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.utils.ScreenUtils;
import galnovik.odcc.smb.utils.SystemUtil;
import galnovik.odcc.smb.utils.ToastUtil;
import galnovik.odcc.smb.utils.WXUtil;
import galnovik.odcc.smb.utils.ZxingUtil;

/**
 * ClassName:WXEntryActivity Function: 微信分享相关，发送分享并处理微信返回的结果
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	// 定义一些常量。
	// APP_ID 替换为你的应用从官方网站申请到的合法appid
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Fallback page link used by share() when URLFOR has not been set.
	 */
	public static final String URL = "http://mp.weixin.qq.com/s?__biz=EXAMPLE&mid=0&idx=1&sn=example#rd";
	/**
	 * Download link encoded into the QR thumbnail for the "apk" action.
	 */
	public static final String DOWNLOAD = "http://203.0.113.10//update/appdownload_android/SMB.apk";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";
	// 该常量为微信的包名
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	// 用于标识参数
	String flag = "";
	String orderNo = "";
	/**
	 * 0 means not yet chosen; getFlag sets 2 for flag "1" and 1 for flag "2" and passes it to the
	 * server on success.
	 */
	int shareType = 0;
	// 进行查询时候获取到的URLFOR地址
	public static String URLFOR;
	// 分享的类型
	String action = "";
	// 分享成功获取到的米块
	int coin = 0;
	// 分享过程中获取到的控制器
	ParentControl control;
	// 接收控制器返回的消息
	Handler handler;
	// 分享二维码图片可用
	byte[] img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it creates the control that askForURL uses and the handler through which
		// the replies arrive.
		handlerControl();
		// 该用法：为了调用onResp（）方法
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// When WeChat started this activity with its result, this dispatches to onResp.
		api.handleIntent(getIntent(), this);
		// 将该app注册到微信
		api.registerApp(APP_ID);
		// Asynchronous; the result is stored in URLFOR by processMessage on ASK_URL_SUCCESS.
		control.askForURL();
		// May send the share and finish immediately, so it comes last.
		setFunction();
	}

	/**
	 * 
	 * handlerControl:(初始化数据通道，接受数据)
	 * 
	 */
	private void handlerControl() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "接收到Handler消息：   " + msg.what);
				processMessage(msg);
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
		control = new ParentControl(WXEntryActivity.this, handler);
	}

	// 协议处理
	private void processMessage(Message msg) {
		switch (msg.what) {
		case ParentControl.ASK_URL_SUCCESS:
			// Used by later share() calls, including those of later instances, since the field is
			// static.
			URLFOR = (String) msg.obj;
			Log.i("", "URLFOR" + URLFOR);

			break;
		case ParentControl.SHARE_SUCCESS:
			// The server reply carries the coins earned; 0 gets the plain success toast, any other
			// value gets a toast naming the amount.
			coin = (Integer) msg.obj;
			if (coin != 0) {// 获得米块
				ToastUtil.showToastShort(WXEntryActivity.this,
						getResources().getString(R.string.wexing_share_successget) + coin
								+ getResources().getString(R.string.wexing_fish_roe));
			} else {// 没有获取米块
				ToastUtil.showToastShort(WXEntryActivity.this, R.string.wexing_share_success);
			}

			// Every listed action only closes the page; an unknown action leaves it open.
			if (action.equals("order")) {
				toOrder();
			} else if (action.equals("apk")) {
				toAboutMe();
			} else if (action.equals("point")) {
				toPoint();
			}

			break;
		case ParentControl.NETWORK_ERROR:
			ToastUtil.showToastShort(WXEntryActivity.this, R.string.wexing_network_err);
			break;
		case ParentControl.SHARE_FAIL:
			ToastUtil.showToastShort(WXEntryActivity.this, R.string.wexing_share_fail);
			// A failed share closes the page like the success path does.
			toAboutMe();

			break;
		}
	}

	/**
	 * 
	 * toAboutMe:关闭当前分享页面
	 * 
	 */
	public void toAboutMe() {
		finish();
	}

	/**
	 * 
	 * toOrder:关闭当前分享页面
	 * 
	 */
	public void toOrder() {
		finish();
	}

	/**
	 * 
	 * toPoint:关闭当前分享页面
	 */
	public void toPoint() {
		finish();
	}

	/**
	 * 
	 * getFlag:(将传递过来的参数获取到)
	 * 
	 */
	private void getFlag() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		orderNo = intent.getStringExtra("orderNo");
		img = intent.getByteArrayExtra("image");
		// Each value missing from the intent is taken from the application, and each value present
		// is saved there, so a later onResp in another instance can restore it.
		action = intent.getAction();

		// 参数缺失时从application中取回，否则保存到application中
		if (action == null) {
			action = SMBClientApplication.application.action;
		} else {
			SMBClientApplication.application.action = action;
		}
		if (orderNo == null) {
			orderNo = SMBClientApplication.application.orderNo;
		} else {
			SMBClientApplication.application.orderNo = orderNo;
		}
		// 传递过来的flag 为 String 型
		if (flag != null) {
			// share() runs before shareType is assigned and saved, but after action is resolved,
			// which share() needs.
			if (flag.equals("1")) {// 分享给朋友
				share(0);
				shareType = 2;
			}
			if (flag.equals("2")) {// 分享到朋友圈
				share(1);
				shareType = 1;
			}
		}

		// Saved after share(), so the shareType and flag stored here are what onResp later reads.
		if (flag == null) {
			flag = SMBClientApplication.application.flag;
		} else {
			SMBClientApplication.application.flag = flag;
		}
		// shareType is still 0 when flag was missing or neither "1" nor "2", so the stored value
		// is used.
		if (shareType == 0) {
			shareType = SMBClientApplication.application.shareType;
		} else {
			SMBClientApplication.application.shareType = shareType;
		}
		if (img == null) {
			img = SMBClientApplication.application.img;
		} else {
			SMBClientApplication.application.img = img;
		}
	}

	/**
	 * 
	 * share:(分享到指定的场合)
	 * 
	 * @param scene
	 *            传递标识参数
	 * 
	 */
	private void share(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Uses the server-provided URL when one has arrived, otherwise the fixed URL.
		if (URLFOR != null)
			webpage.webpageUrl = URLFOR;
		else
			webpage.webpageUrl = URL;
		Bitmap wexing;
		if (action.equalsIgnoreCase("point")) {
			// The literal "1000" inside the title resource is replaced by the user's current
			// score.
			msg.title = getResources().getString(R.string.wexing_point_message).replace("1000",
					SMBClientApplication.user.score + "");
			Resources r = this.getResources();
			wexing = BitmapFactory.decodeResource(r, R.drawable.ic_launcher);

			msg.description = getResources().getString(R.string.wexing_point_desc1) + getResources().getString(R.string.wexing_point_desc2);
			// The launcher icon is the default thumbnail; an image passed in the "image" extra
			// replaces it.
			msg.thumbData = bmpToByteArray(wexing, true);
			if (img != null) {
				msg.thumbData = img;
			}
		} else if (action.equalsIgnoreCase("apk")) {
			msg.title = getResources().getString(R.string.wexing_point_title);

			msg.description = getResources().getString(R.string.wexing_point_desc1) + getResources().getString(R.string.wexing_point_desc2);
			Resources r = this.getResources();
			Drawable d = r.getDrawable(R.drawable.ic_launcher);
			BitmapDrawable b = (BitmapDrawable) d;
			// Builds a 300dp square QR code of the download link with the launcher icon as its
			// logo; the thumbnail is set only if generation returns a bitmap.
			wexing = ZxingUtil.CreateLogoQRImage(DOWNLOAD, ScreenUtils.dip2px(this, 300),
					ScreenUtils.dip2px(this, 300), b.getBitmap());
			if (wexing != null) {
				msg.thumbData = bmpToByteArray(wexing, true);
			}

		} else if (action.equalsIgnoreCase("order")) {
			msg.title = getResources().getString(R.string.wexing_order_title);
			msg.description = getResources().getString(R.string.wexing_point_desc1) + getResources().getString(R.string.wexing_point_desc2);
			Resources r = this.getResources();
			wexing = BitmapFactory.decodeResource(r, R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(wexing, true);
			if (img != null) {
				msg.thumbData = img;
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Scene 0 is a chat session and any other value becomes 1, the timeline.
		req.scene = (scene == 0 ? 0 : 1);
		boolean sent = api.sendReq(req);
		System.out.println("fla--" + sent);
		// The outcome does not come back here; WeChat returns it later through onResp.
		finish();
	}

	/**
	 * 
	 * setFunction:(分享之前处理相关事宜)
	 * 
	 */
	private void setFunction() {
		SystemUtil systemUtil = new SystemUtil(this);
		// Without WeChat installed nothing is sent; the page closes and a toast explains why.
		boolean result = systemUtil.isInstallWx(WX_PACKAGE_NAME);
		if (result){
			getFlag();
		} else {
			finish();
			ToastUtil.showToastShort(this, R.string.wexing_not_install);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 hands a locally picked picture to WXUtil and code 1 a camera picture;
		// anything else, or a cancelled result, is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			WXUtil wx = new WXUtil(this, api);
			wx.uploadLocalPic(data);
			finish();
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			WXUtil wx = new WXUtil(this, api);
			wx.uploadCameraPic(data);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the new one.
		setIntent(intent);
		// 没有使用返回值
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * 
	 * 处理微信返回的分享结果，分享数据从application中取出
	 * 
	 * @see com.tencent.mm.sdk.openapi.IWXAPIEventHandler#onResp(com.tencent.mm.sdk.openapi.BaseResp)
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 该变量用于判断是否分享成功
		String result = null;
		// Only ERR_OK counts as success; every other code, including unlisted ones, shows the
		// failure toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "ERR_AUTH_DENIED";
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = "ERR_OK";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "ERR_USER_CANCEL";
			break;
		default:
			result = "default";
		}

		// Restores the values getFlag saved, because this instance may not have received the
		// original extras.
		action = SMBClientApplication.application.action;
		orderNo = SMBClientApplication.application.orderNo;
		shareType = SMBClientApplication.application.shareType;
		flag = SMBClientApplication.application.flag;
		img = SMBClientApplication.application.img;
		// 分享成功处置
		if (result.equalsIgnoreCase("ERR_OK")) {

			// Only order shares send the order number; other shares send an empty string with the
			// share type.
			if (action.equals("order")) {
				control.share(orderNo, shareType);
			} else {
				control.share("", shareType);
			}

		} else {
			ToastUtil.showToastShort(this, R.string.wexing_share_faile);
		}
		// 退出当前分享页面
		finish();
	}

	
	/**
	 * Encodes the bitmap as PNG, where the quality value 100 has no effect; the bitmap can be
	 * recycled right after compress because the bytes are already in the stream.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
