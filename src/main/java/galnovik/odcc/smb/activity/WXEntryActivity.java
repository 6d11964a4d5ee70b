/*
 * Activity started with a "flag" extra that, when the chat client's package is installed, builds a
 * web-page share message with a thumbnail and sends it through IWXAPI to a chat session or the
 * timeline, then finishes. onCreate creates and registers the API and passes the launch intent to
 * handleIntent. It then calls setFunction, which checks the install; getFlag reads the extra, and
 * share sends the request. Replies from the client come back through handleIntent in onCreate or
 * onNewIntent and are shown as a toast in onResp. onActivityResult hands picked or captured
 * pictures to WXUtil for request codes 0 and 1.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import galnovik.odcc.smb.utils.SystemUtil;
import galnovik.odcc.smb.utils.WXUtil;

import java.io.ByteArrayOutputStream;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{  
    
	public static final String APP_ID ="YOUR_WX_APP_ID"; 
    private IWXAPI api;  
    private final String WX_PACKAGE_NAME="com.tencent.mm"; 
    /**
     * Holds the last "flag" extra read by getFlag; it is null when the intent carries no such
     * extra.
     */
    String flag="";  
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // api must exist before handleIntent and before setFunction runs, because share calls
        // api.sendReq; registerApp uses the same APP_ID.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false); 
        api.handleIntent(getIntent(), this);
        api.registerApp(APP_ID) ;
        
        setFunction();
        
    }  
   
//    当flag为1的时候，分享到朋友;当flag为2的时候，分享到朋友圈  
    private void getFlag(){     
        Intent oIntent=this.getIntent();  
        // Only "1" (scene argument 0, session) and "2" (scene argument 1, timeline) trigger a
        // share. Null or any other value does nothing, and the activity stays open.
        flag=oIntent.getStringExtra("flag");  
        
        Log.i("hello", "flag---"+flag);
        if(flag!=null){  
            if(flag.equals("1")){  
                share(0); 
            }  
            if(flag.equals("2")){  
                share(1);  
            }  
        }  
        
        
    } 
//    type 0表示分享到朋友，1表示分享到朋友圈  
    private void share(int  type){
    	
    	//分享网页链接
    	WXWebpageObject webpage = new WXWebpageObject();
    	String url = "http://203.0.113.10:8081/SMBCloud/appdownload_android/SMB.apk";
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = "益行 点亮快乐生活！！光谷广场到未来科技城免费坐车！  请点击下载！";
    	msg.description = "光谷广场到未来科技城免费坐车！http://203.0.113.10:8081/SMBCloud/appdownload_android/SMB.apk  请点击下载！";
    	// The thumbnail goes through getBitmapBytes with false, so the decoded resource bitmap is
    	// not recycled there.
    	Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.baidu);
		msg.thumbData = getBitmapBytes(thumb, false);
    	//构造一个Req
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
		
		// Tags the request with a transaction string taken from the current time in milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
    	if(type==0)
    		req.scene=SendMessageToWX.Req.WXSceneSession;
    	else req.scene=SendMessageToWX.Req.WXSceneTimeline;
    	
    	// sent only tells whether the request was handed off; the share's outcome arrives later
    	// through onResp. The activity finishes right after, whatever sent is.
    	boolean sent=api.sendReq(req);
    	System.out.println("fla--"+sent);
    	finish();
    }
  
//  判断是否安装微信客户端  
    private void setFunction(){  
        
        SystemUtil systemutil=new SystemUtil(WXEntryActivity.this);  
        // When the package is missing, the flag is never read, so no share is attempted.
        boolean result=systemutil.isInstallWx(WX_PACKAGE_NAME);  
        if(result){  
            getFlag();
            Toast.makeText(this, "installed", Toast.LENGTH_SHORT).show();
        }else{  
        	finish();
            Toast.makeText(this, "no install ", Toast.LENGTH_SHORT).show();
        }  
    }  
   
    public void sendReq(Context context,String content,Bitmap bitmap){  
       }  
   
    /**
     * Returns JPEG bytes, at quality 100, of the source drawn into an 80 by 80 RGB_565 bitmap;
     * when recycleSource is true the source is recycled and must not be used afterwards.
     */
    private static byte[] getBitmapBytes(Bitmap bitmap, boolean recycleSource) {
		Bitmap scaled = Bitmap.createBitmap(80, 80,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(scaled);
		int cropWidth;
		int cropHeight;
		// The crop square's side is the shorter of width and height, taken from the top-left
		// corner. For example, a 200x120 source gives a 120x120 region that is scaled into the
		// 80x80 target.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			cropWidth = bitmap.getWidth();
			cropHeight = bitmap.getWidth();
		} else {
			cropWidth = bitmap.getHeight();
			cropHeight = bitmap.getHeight();
		}

		while (true)
		 {
			canvas.drawBitmap(bitmap, new Rect(0, 0, cropWidth, cropHeight),
					new Rect(0, 0, 80, 80), null);
			if (recycleSource)
				bitmap.recycle();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, 100,
					output);
			scaled.recycle();
			byte[] bytes = output.toByteArray();
			try {
				output.close();
				return bytes;
			} catch (Exception e) {
				cropWidth = bitmap.getHeight();
				cropHeight = bitmap.getHeight();
			}

		}
	} 
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        
        // Request code 0 carries a locally picked picture and 1 a camera picture, each passed with
        // this activity and api to WXUtil before finishing. Other codes, or a result other than
        // RESULT_OK, leave the activity open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
			new WXUtil(WXEntryActivity.this, api).uploadLocalPic(data);
			finish();
		}

		if (requestCode == 1 && resultCode == RESULT_OK) {
			new WXUtil(WXEntryActivity.this, api).uploadCameraPic(data);
			finish();
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent; handleIntent then
		// dispatches it to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
    	 String result="";
  		// Only three error codes get their own label; every other code shows "default".
  		switch (resp.errCode) {
  		case BaseResp.ErrCode.ERR_OK:
  			result = "ERR_OK";
  			break;
  		case BaseResp.ErrCode.ERR_USER_CANCEL:
  			result = "ERR_USER_CANCEL";
  			break;
  		case BaseResp.ErrCode.ERR_AUTH_DENIED:
  			result = "ERR_AUTH_DENIED";
  			break;
  		default:
  			result = "default";
  			break;
  		}
  		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}       
}
