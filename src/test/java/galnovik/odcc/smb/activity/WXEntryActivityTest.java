/*
 * Follows a share from a screen's dialog into the WeChat entry page and checks the request handed
 * to the WeChat SDK, read back through WXAPIFactory.lastRequest. Each test starts logged in with
 * no request recorded. installWeChat registers the WeChat package so the page sends; without it
 * the page only toasts. The last test feeds a success answer to the wxapi callback page and waits
 * for the reward toast.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import galnovik.odcc.smb.CloudTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app's download link from About me and the points page through the flat WeChat entry page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXEntryActivityTest extends CloudTest {

    @Before
    public void loggedInNothingSent() {
        // lastRequest is static and outlives a test, so it is cleared first. Otherwise a request
        // left by an earlier test could pass for this test's send.
        WXAPIFactory.lastRequest = null;
        login("13800000000", "123456");
    }

    /**
     * Registering the package name is all the page needs to count WeChat as installed.
     */
    public static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** Opens the screen's share dialog with the given button, picks a target and runs the entry page it starts. */
    static WXEntryActivity share(Class<? extends Activity> screenClass, int button, int target) {
        // The target's click starts the entry page, and the returned page is built from that very
        // intent, flag included.
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns null when nothing has been sent since the reset in set-up.
     */
    static SendMessageToWX.Req sent() {
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    @Test
    public void appLinkGoesToAFriendFromAboutMeToMomentsFromPoints() {
        installWeChat();
        WXEntryActivity entry = share(AboutMeActivity.class, R.id.sharedWX, R.id.forFriend);
        SendMessageToWX.Req req = sent();
        // The friend target sends to a session. The message carries the download link both in its
        // text and as the web page object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("益行 点亮快乐生活！！光谷广场到未来科技城免费坐车！  请点击下载！", req.message.title);
        assertEquals("光谷广场到未来科技城免费坐车！http://203.0.113.10:8081/SMBCloud/appdownload_android/SMB.apk  请点击下载！",
                req.message.description);
        assertEquals("http://203.0.113.10:8081/SMBCloud/appdownload_android/SMB.apk",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail decodes to an 80-pixel-wide bitmap; decoding it needs native graphics.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(80, thumb.getWidth());
        // The page toasts that WeChat is installed and finishes after sending.
        assertEquals("installed", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // From the points screen, the moments target sends to the timeline instead.
        share(PointManagementActivity.class, R.id.rightBtn, R.id.forFriendCirl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
    }

    @Test
    public void weChatMissingIsToldAndNothingSent() {
        // Without the package, the page toasts, sends nothing and still finishes.
        WXEntryActivity entry = share(AboutMeActivity.class, R.id.sharedWX, R.id.forFriend);
        assertEquals("no install ", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastRequest);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void okAnswerToTheAppShareIsRewarded() {
        installWeChat();
        share(AboutMeActivity.class, R.id.sharedWX, R.id.forFriend);
        // WeChat answers to its callback page, the wxapi entry page
        Robolectric.buildActivity(galnovik.odcc.smb.activity.wxapi.WXEntryActivity.class,
                new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).setup();
        // The reward comes after a server round trip, so the test waits for the toast.
        idleUntil(() -> "分享成功，获得2个鱼子".equals(ShadowToast.getTextOfLatestToast()));
    }
}
