// Stand-in for the old WeChat SDK's BaseResp (WeChat's reply to a request), as handleIntent reads it from the
// extras of the intent WeChat starts the app's entry activity with.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    /** The reply's intent extra: an int error code. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /**
     * Holds only three codes; the SDK also defines ERR_COMM (-1), ERR_SENT_FAILED (-3) and
     * ERR_UNSUPPORT (-5).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
