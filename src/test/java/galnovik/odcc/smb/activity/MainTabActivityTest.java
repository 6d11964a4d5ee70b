/*
 * Starts the launcher the way an app start does. A user is saved through the Application, toLogin
 * logs it in against the cloud, and only once the static user is set is MainTabActivity built and
 * set up. Tabs are reached through the TabHost with id table. Each tab's content is the local
 * activity manager's current activity, which changes with setCurrentTab. Native graphics and a
 * fixed screen size let the start screen be drawn into a bitmap.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the cloud replacement, the Application's auto-login of a saved user, then the launcher with its tabs.
 * startShowsTheBookingTab is also the README's start command: it writes target/start-screen.png and prints what the
 * first screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabActivityTest extends CloudTest {

    /** A user saved by an earlier run is logged in by the Application, then the launcher starts. */
    private MainTabActivity start() {
        User saved = new User();
        saved.userid = "13800000000";
        saved.password = "123456";
        SMBClientApplication.application.saveUser(saved);
        SMBClientApplication.application.toLogin();
        // The launcher is built only after the login reply sets the user, so its tabs start with a
        // logged-in user.
        idleUntil(() -> SMBClientApplication.user != null);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        return controller.get();
    }

    private static TabHost tabHost(Activity activity) {
        return (TabHost) activity.findViewById(R.id.table);
    }

    private static Activity tab(MainTabActivity activity) {
        // Tab contents are activities hosted by the LocalActivityManager; the current one is the
        // tab on show.
        return activity.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void startShowsTheBookingTab() throws IOException {
        MainTabActivity activity = start();
        TabHost tabs = tabHost(activity);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        List<String> labels = shownTexts(tabs.getTabWidget());
        assertEquals(List.of("预约", "车票", "我"), labels);

        final Activity appoint = tab(activity);
        assertTrue(appoint instanceof AppointListActivity);
        final ListView list = (ListView) appoint.findViewById(R.id.appoint_listview);
        // The booking list fills after the cloud replies, so this waits for a known driver before
        // reading texts or drawing the screen.
        idleUntil(() -> shownTexts(list).toString().contains("王师傅"));
        List<String> shown = shownTexts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("光谷广场"));
        assertTrue(shown.toString(), shown.contains("未来科技城"));
        assertFalse(shown.toString(), shown.toString().contains("8888"));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which under the xhdpi qualifier is
        // twice the dp size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory, and the target
        // directory must already exist or opening the stream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainTabActivity shows: " + shown);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void switchingTabsShowsTicketsAndMe() {
        MainTabActivity activity = start();
        tabHost(activity).setCurrentTab(1);
        Activity tickets = tab(activity);
        assertTrue(tickets instanceof OrderListActivity);
        assertNotNull(tickets.findViewById(R.id.lv));

        tabHost(activity).setCurrentTab(2);
        Activity me = tab(activity);
        assertTrue(me instanceof SettingActivity);
        // The me tab shows the name of the user logged in by start.
        assertTrue(shownTexts(me.getWindow().getDecorView()).contains("张三"));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainTabActivity activity = start();
        // onKeyDown is called directly twice in a row, so both presses fall well within the
        // two-second window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出SMBClient", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
