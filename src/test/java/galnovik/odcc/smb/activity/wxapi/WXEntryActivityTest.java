/*
 * Tests the WeChat share path under Robolectric. shareTrip drives TourEndActivity's share button
 * and sheet and returns the intent the screen starts. open launches WXEntryActivity with that
 * intent, and the request it sends is read back from the static WXAPIFactory.lastRequest. WeChat's
 * reply is imitated by answer, which starts the entry page again with only an error code. State
 * outlives each test and activity, namely lastRequest, WXEntryActivity.URLFOR and the logged-in
 * user's token, so each test resets what it checks before acting. Native graphics mode lets the
 * screenshot and QR thumbnails decode as real bitmaps.
 */
package galnovik.odcc.smb.activity.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.orderInfo.TourEndActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.CarInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.CoinAccountInfos;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a trip from the trip-end screen through the WeChat entry page, WeChat's answer and the reward. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXEntryActivityTest extends CloudTest {

    static final String ORDER = "SMB202401010007";

    @Before
    public void loggedInNothingSent() {
        // lastRequest is static and outlives a test. Clearing it is what lets
        // weChatMissingIsToldAndNothingSent assert null, and it keeps sent() from returning an
        // earlier test's request.
        WXAPIFactory.lastRequest = null;
        // Every test starts logged in. refusedOrUnsentReportIsShown later swaps this session's
        // token for an expired one.
        login("13800000000", "123456");
    }

    /** The trip-end screen of a finished order: share button, then the sheet's friend (share1) or moments (share2). */
    static Intent shareTrip(int target) {
        PassengerOrderInfo info = PassengerOrderInfo.newBuilder().setOrderno(ORDER).setOrderstatus(OrderstatusEnum.CHECKOUT)
                .setCarInfo(CarInfo.newBuilder().setCarid("C101").setCarNum("鄂A·S1001").setDriverName("王师傅").setDriverEvaluate(48))
                .build();
        TourEndActivity screen = Robolectric.buildActivity(TourEndActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TourEndActivity.class).putExtra("info", info)).setup().get();
        screen.findViewById(R.id.rightBtn).performClick();
        // The click on rightBtn opens the share sheet, which is then the latest dialog; target
        // picks its friend or moments row in it.
        final View row = ShadowDialog.getLatestDialog().findViewById(target);
        // The row gets its click listener only after the looper has run, so clicking earlier would
        // start nothing.
        idleUntil(() -> row.hasOnClickListeners());
        row.performClick();
        // Robolectric records started activities instead of launching them, so the intent is
        // handed back for the test to open WXEntryActivity itself.
        return shadowOf(screen).getNextStartedActivity();
    }

    static WXEntryActivity open(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** WeChat's answer: it starts the entry page with its error code. */
    static WXEntryActivity answer(int errCode) {
        return open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(BaseResp.EXTRA_ERR_CODE, errCode));
    }

    static SendMessageToWX.Req sent() {
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    @Test
    public void tripGoesToAFriendWithTheScreenshot() {
        // WeChat counts as installed only after this helper runs. It comes from the activity
        // package's test of the same simple name, hence the full name. Without it the page toasts
        // and sends nothing, as the next test shows.
        galnovik.odcc.smb.activity.WXEntryActivityTest.installWeChat();
        Intent intent = shareTrip(R.id.share1);
        assertEquals("order", intent.getAction());
        // With URLFOR cleared, the page links to WXEntryActivity.URL, which the webpageUrl
        // assertion below expects.
        WXEntryActivity.URLFOR = null; // not yet answered by the server
        WXEntryActivity entry = open(intent);
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("我刚刚乘坐了益行免费班车！", req.message.title);
        assertEquals("光谷广场到未来科技城免费坐车！请点击下载！", req.message.description);
        assertEquals(WXEntryActivity.URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail must be the very bytes the trip screen put in the "image" extra, and they
        // must decode to a bitmap of non-zero width.
        assertArrayEquals(intent.getByteArrayExtra("image"), req.message.thumbData);
        assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth() > 0);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatMissingIsToldAndNothingSent() {
        WXEntryActivity entry = open(shareTrip(R.id.share1));
        assertEquals("您还没有安装微信！", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastRequest);
        assertTrue(entry.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void okAnswerIsRewardedOthersAreFailures() {
        galnovik.odcc.smb.activity.WXEntryActivityTest.installWeChat();
        open(shareTrip(R.id.share2));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
        // The OK answer finishes the page at once, but the reward toast comes only after the
        // server replies, hence the wait.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK).isFinishing());
        idleUntil(() -> "分享成功，获得2个鱼子".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the coin account over the widest range, 0 to Long.MAX_VALUE, must list the share
        // reward first, worth 2 as the toast says.
        new ParentControl(RuntimeEnvironment.getApplication(), handler).queryCoinAccount(0, Long.MAX_VALUE);
        Message msg = nextMessage();
        assertEquals(ParentControl.QUERY_COIN_ACCOUNT_SUCCESS, msg.what);
        CoinAccountInfos last = ((List<CoinAccountInfos>) msg.obj).get(0);
        assertEquals("分享奖励", last.getContent());
        assertEquals(2, last.getValue());
        for (int code : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            // Resetting makes the assertion see this answer's toast and not the previous pass's
            // identical text.
            ShadowToast.reset();
            answer(code);
            assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refusedOrUnsentReportIsShown() {
        galnovik.odcc.smb.activity.WXEntryActivityTest.installWeChat();
        open(shareTrip(R.id.share1));
        // An expired token makes the server refuse the reward report. The wait also holds until
        // the page's own URL request has set URLFOR.
        SMBClientApplication.user.token = "expired";
        WXEntryActivity.URLFOR = null;
        answer(BaseResp.ErrCode.ERR_OK);
        idleUntil(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()) && WXEntryActivity.URLFOR != null);
        unreachable(() -> {
            // The earlier failure toast is cleared so that the count of two covers only this
            // answer.
            ShadowToast.reset();
            answer(BaseResp.ErrCode.ERR_OK);
            // both the report and the page's URL request fail
            idleUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("网络错误，请稍后重试！", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void sharePageAskedAtStartLinksLaterShares() {
        galnovik.odcc.smb.activity.WXEntryActivityTest.installWeChat();
        Intent intent = shareTrip(R.id.share1);
        WXEntryActivity.URLFOR = null;
        open(intent);
        // Opening the entry page asks the server for the share page and keeps the reply in the
        // static URLFOR, so the next share links to it.
        idleUntil(() -> "http://127.0.0.1:8080/SMBCloud/share.html".equals(WXEntryActivity.URLFOR));
        open(shareTrip(R.id.share2));
        assertEquals(WXEntryActivity.URLFOR, ((WXWebpageObject) sent().message.mediaObject).webpageUrl);
    }

    @Test
    public void appShareCarriesTheQrOfTheDownloadPointsShareTheScore() throws Exception {
        galnovik.odcc.smb.activity.WXEntryActivityTest.installWeChat();
        // The "apk" action with flag "1" shares the app itself, and its thumbnail must be a QR
        // code. ZXing reads it back, and its text must equal WXEntryActivity.DOWNLOAD.
        open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).setAction("apk").putExtra("flag", "1"));
        assertEquals("益行 点亮快乐生活！", sent().message.title);
        Bitmap qr = BitmapFactory.decodeByteArray(sent().message.thumbData, 0, sent().message.thumbData.length);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(WXEntryActivity.DOWNLOAD, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // The "point" action with flag "2" shares the user's score, and the title must carry 20
        // for this user.
        open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).setAction("point").putExtra("flag", "2"));
        assertEquals("我在益行已累计获得20积分！", sent().message.title);
    }
}
