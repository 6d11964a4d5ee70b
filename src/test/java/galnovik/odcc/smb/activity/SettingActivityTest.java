/*
 * Exercises the settings ("me") screen logged out, logged in and with the server unreachable, then
 * each page it reaches. Those pages are the version check with its download prompt, the advice
 * form, the about page with its rating and share links, and the events page opened from the ad
 * dialog. The last test sends a boot broadcast and reads the receivers' log. Screens are built
 * fresh through me(), and idleUntil waits until background replies and their toasts have arrived
 * before asserting. Native graphics mode lets real bitmaps be created, compressed and measured.
 */
package galnovik.odcc.smb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.utils.DialogUtil;
import galnovik.odcc.smb.utils.DownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the pages it opens: version check, advice, about, the events page; the boot receivers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest extends CloudTest {

    /**
     * Creates, starts and resumes a new settings screen on each call, so the screen reflects
     * whatever user is logged in at that moment.
     */
    private static SettingActivity me() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Waits for a toast raised by a background reply. The plain getTextOfLatestToast checks
     * elsewhere are for toasts the click shows at once.
     */
    private static void toastShows(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutOffersLoginAndRefusesPointsAndAdvice() {
        SettingActivity me = me();
        assertEquals("请登录", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertTrue(shownTexts(me.findViewById(R.id.loginIn)).contains("登录后可预约班车、查看车票和积分"));
        me.findViewById(R.id.scoreManger).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next check prove that the advice button raised its
        // own toast.
        ShadowToast.reset();
        me.findViewById(R.id.myAdvise).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // Neither refused button may have started an activity.
        assertNull(shadowOf(me).getNextStartedActivity());
        // Tapping the name while logged out opens login and finishes this screen.
        me.findViewById(R.id.name).performClick();
        assertOpened(me, LoginActivity.class);
        assertTrue(me.isFinishing());
    }

    @Test
    public void loggedInShowsNameScoreAndAvatar() {
        User user = login("13900000000", "654321");
        // A 7x7 PNG is saved as the avatar through updateUserInfo, then the user logs in again.
        // The width of 7 checked below proves that this very image is the one shown.
        Bitmap icon = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        user.icon = png.toByteArray();
        new ParentControl(RuntimeEnvironment.getApplication(), handler).updateUserInfo(user);
        assertEquals(ParentControl.UPDATE_USER_INFO_SUCCESS, nextMessage().what);
        login("13900000000", "654321");

        SettingActivity me = me();
        // Collects every visible text under the window, so the checks hold whichever view carries
        // the name and score. The list is printed on failure.
        List<String> shown = shownTexts(me.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("李四"));
        assertTrue(shown.toString(), shown.contains("积分:5"));
        assertFalse(shown.toString(), shown.contains("登录后可预约班车、查看车票和积分"));
        ImageView photo = (ImageView) me.findViewById(R.id.personPhoto);
        assertEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // Once logged in, both buttons open their pages instead of toasting.
        me.findViewById(R.id.scoreManger).performClick();
        assertOpened(me, PointManagementActivity.class);
        me.findViewById(R.id.myAdvise).performClick();
        assertOpened(me, AdviseActivity.class);
    }

    @Test
    public void serverDownKeepsShowingTheUser() {
        login("13800000000", "123456");
        // With the server unreachable, the screen toasts a warning yet still shows the logged-in
        // user's name and score of 20.
        unreachable(() -> {
            SettingActivity me = me();
            toastShows("连接不上服务器，请确认网络可用后重试！");
            assertTrue(shownTexts(me.getWindow().getDecorView()).containsAll(List.of("张三", "积分:20")));
        });
    }

    @Test
    public void versionCheckAtTheServersVersionIsNewest() {
        SettingActivity me = me();
        me.findViewById(R.id.versionUpdate).performClick();
        // The first toast appears on the click itself; the result toast follows the server's
        // answer.
        assertEquals("正在获取新版本……", ShadowToast.getTextOfLatestToast());
        toastShows("当前已是最新版本！");
    }

    @Test
    public void versionCheckOfAnOlderAppOffersTheDownload() {
        SettingActivity me = me();
        // Lowering the installed versionName to 0.9 makes the check offer an update, and the
        // dialog shows that version.
        shadowOf(me.getPackageManager()).getInternalMutablePackageInfo(me.getPackageName()).versionName = "0.9";
        me.findViewById(R.id.versionUpdate).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前版本0.9", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming starts a view intent on the download address, toasts and closes the dialog.
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8080/SMBCloud/download/smb.apk", open.getDataString());
        assertEquals("更新文件下载！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A secure download link opens as well.
        DownloadUtil.openWebsite(me, "https://127.0.0.1:8443/SMBCloud/download/smb.apk");
        // openWebsite passes an https address through unchanged.
        assertEquals("https://127.0.0.1:8443/SMBCloud/download/smb.apk", shadowOf(me).getNextStartedActivity().getDataString());
    }

    @Test
    public void adviceIsSentOnceAndEmptyOrLoggedOutAdviceRefused() {
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        // Empty advice is refused before the login check. Text without a login sends the user to
        // login instead.
        advise.findViewById(R.id.button1).performClick();
        assertEquals("建议不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) advise.findViewById(R.id.editText1)).setText("早上七点加一班车");
        advise.findViewById(R.id.button1).performClick();
        assertEquals("没有登录，请登录后重试", ShadowToast.getTextOfLatestToast());
        assertOpened(advise, LoginActivity.class);
        // Logging in after the screen is open is enough for the next click to send. The button
        // then turns unclickable, so the advice goes once.
        login("13800000000", "123456");
        advise.findViewById(R.id.button1).performClick();
        assertFalse(advise.findViewById(R.id.button1).isClickable());
        assertEquals("正在发送！", ShadowToast.getTextOfLatestToast());
        toastShows("您的建议发送成功！");
    }

    @Test
    public void aboutPageShowsVersionAndOpensRatingAndShare() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        // The about page shows the app version with a "v" prefix.
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // This layout opens a rating page in the browser; only the start of the address is
        // checked.
        about.findViewById(R.id.RelativeLayout1).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("http://zhushou.360.cn/"));
        // The moments target gives flag "2".
        about.findViewById(R.id.sharedWX).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forFriendCirl).performClick();
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("2", share.getStringExtra("flag"));
    }

    @Test
    public void adDialogOpensTheEventsPage() {
        SettingActivity me = me();
        // DialogUtil builds the ad dialog and the test shows it by hand. Tapping the image closes
        // the dialog and starts the events page, which is then built from that same intent.
        Dialog ad = DialogUtil.showDialogForAd(me);
        ad.show();
        ad.findViewById(R.id.image_ad).performClick();
        assertFalse(ad.isShowing());
        Intent open = shadowOf(me).getNextStartedActivity();
        AdActivity page = Robolectric.buildActivity(AdActivity.class, open).setup().get();
        assertEquals("精彩活动", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The page's web view has loaded the events address.
        assertEquals("http://www.baidu.com", shadowOf((android.webkit.WebView) page.findViewById(R.id.webs)).getLastLoadedUrl());
    }

    @Test
    public void bootReceiversLog() {
        // The wait is for two log entries under the tag, and the first must hold the auto-start
        // message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> ShadowLog.getLogsForTag("BootBroadcastReceiver").size() == 2);
        assertEquals("开机自动启动。。。。。。。。。。", ShadowLog.getLogsForTag("BootBroadcastReceiver").get(0).msg);
    }
}
