// Stand-in for the old WeChat SDK's WXAPIFactory. WeChat is another app on the device (package com.tencent.mm):
// the IWXAPI made here registers without a check, sees whether that package is installed, records each sendReq in
// lastRequest and, when WeChat is installed, hands a shared web page to it as a text share intent (a picture is
// only recorded); handleIntent turns a reply intent (BaseResp.EXTRA_ERR_CODE) into a BaseResp for onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The last request given to any IWXAPI's sendReq (for tests). */
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while the SDK checks WeChat's signature when it is true.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // The request's fields are never checked here, whereas the SDK rejects an invalid
            // request and returns false.
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                if (!isWXAppInstalled()) {
                    return false;
                }
                WXMediaMessage m = req instanceof SendMessageToWX.Req ? ((SendMessageToWX.Req) req).message : null;
                if (m != null && m.mediaObject instanceof WXWebpageObject) {
                    String text = m.title + "\n" + m.description + "\n" + ((WXWebpageObject) m.mediaObject).webpageUrl;
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WECHAT_PACKAGE)
                            .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(send);
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
                return true;
            }

            // Only replies reach the handler; the SDK also passes WeChat's requests to onReq,
            // which this stub never calls.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
