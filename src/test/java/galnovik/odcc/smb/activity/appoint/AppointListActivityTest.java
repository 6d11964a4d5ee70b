/*
 * Runs the appoint package's booking list against the cloud. It covers which route and trains are
 * listed, booking a row, one-key booking, booking at a time picked on the ForTimeResultActivity
 * wheels, and the prompts shown on start. Static helpers imported from the other
 * AppointListActivityTest find rows by train id, book them and check the confirmation popup.
 * start() keeps the built screen and its list in fields that later steps reuse. withData points
 * the service address at a second server seeded from an edited data file while a body runs, then
 * restores it.
 */
package galnovik.odcc.smb.activity.appoint;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.cloud.CloudServer;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.TrainInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static galnovik.odcc.smb.activity.AppointListActivityTest.book;
import static galnovik.odcc.smb.activity.AppointListActivityTest.list;
import static galnovik.odcc.smb.activity.AppointListActivityTest.pictureOf;
import static galnovik.odcc.smb.activity.AppointListActivityTest.popup;
import static galnovik.odcc.smb.activity.AppointListActivityTest.pull;
import static galnovik.odcc.smb.activity.AppointListActivityTest.row;
import static galnovik.odcc.smb.activity.AppointListActivityTest.train;
import static galnovik.odcc.smb.activity.AppointListActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking screen of the appoint/ version and its 5-minute time wheels, started directly. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppointListActivityTest extends CloudTest {

    /**
     * Wheel hours and minutes are read in this zone, so results don't depend on the machine's
     * zone.
     */
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8");
    private final Application app = RuntimeEnvironment.getApplication();
    private AppointListActivity activity;
    private ListView list;

    /** The device plays the success tone. */
    @Before
    public void playsSounds() {
        // Every sound reports a length of 300 ms and no preparation delay, so the tone can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Waits until the given driver appears, which shows that the trains of the expected route have
     * loaded.
     */
    private void start(String driver) {
        activity = Robolectric.buildActivity(AppointListActivity.class).setup().get();
        list = list(activity);
        idleUntil(() -> shownTexts(list).toString().contains(driver));
    }

    /**
     * Several dialogs may be open at once, so the latest is not always the wanted one. This
     * returns the first showing dialog that contains the view, or null.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * sameAs compares size, config and every pixel of the shown image against the decoded
     * drawable.
     */
    private boolean shows(Dialog dialog, int drawable) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img)).getDrawable();
        return shown.getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    /** Runs the body against a cloud replacement whose routes have no trains (as on a day off). */
    private static void withoutTrains(Runnable body) throws IOException {
        // Lines starting with "train|" are dropped, so the routes have no trains.
        withData(line -> line.startsWith("train|") ? null : line, body);
    }

    /** Runs the body against a cloud replacement seeded with the data file's lines as edited (null drops one). */
    private static void withData(UnaryOperator<String> edit, Runnable body) throws IOException {
        // The edited lines go to a temporary file named in smb.cloud.data, set before the second
        // server starts. smb.service.url then points the app at that server.
        Path data = Files.createTempFile("cloud-data", ".txt");
        Files.write(data, Files.readAllLines(Paths.get("stubs/cloud/cloud-data.txt")).stream()
                .map(edit).filter(Objects::nonNull).collect(Collectors.toList()));
        System.setProperty("smb.cloud.data", data.toString());
        String url = System.getProperty("smb.service.url");
        CloudServer other = CloudServer.start(0);
        System.setProperty("smb.service.url", other.url());
        // The finally block restores the address, clears the data property and stops the second
        // server even when the body fails, so later tests reach the usual server.
        try {
            body.run();
        } finally {
            System.setProperty("smb.service.url", url);
            System.clearProperty("smb.cloud.data");
            other.stop();
        }
    }

    /** The wheels' screen as the list starts it, for a route running at these hours (GMT+8). */
    private static ForTimeResultActivity wheels(int fromHour, int fromMinute, int toHour, int toMinute) {
        // Only hour and minute are set. Date and seconds keep the current values, so both extras
        // fall on today in GMT+8.
        Calendar c = Calendar.getInstance(CHINA);
        c.set(Calendar.HOUR_OF_DAY, fromHour);
        c.set(Calendar.MINUTE, fromMinute);
        long from = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, toHour);
        c.set(Calendar.MINUTE, toMinute);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForTimeResultActivity.class)
                .putExtra("startTime", from).putExtra("endTime", c.getTimeInMillis());
        return Robolectric.buildActivity(ForTimeResultActivity.class, intent).setup().get();
    }

    /** The phone knows where the user is: at route 2's second point. */
    private void located() {
        // Fine location is granted and GPS enabled before the fix is simulated; otherwise the
        // screen has no position to pick the nearest route from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.566);
        here.setLongitude(114.418);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void listsTheTrainsOfTheRouteNearestTheUser() {
        located();
        // This driver belongs to the route nearest the simulated fix.
        start("赵师傅");
        assertTrue(shownTexts(activity.getWindow().getDecorView()).containsAll(List.of("武汉火车站", "光谷软件园")));
        List<String> row = shownTexts(row(list, 201));
        // The first text is the departure in HH:mm of the default zone; the third and fourth are
        // the driver and the free seats.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(train(list, 201).getDeparturetime())), row.get(0));
        assertEquals(List.of("赵师傅", "剩余座位数4个"), row.subList(2, 4));
        // Train 203 leaves over an hour and a half from now: every minute left is shown.
        assertTrue(shownTexts(row(list, 203)).get(1).matches("剩余1\\d\\d:\\d\\d分钟"));
        // Checks train 201's driver picture against this colour.
        pictureOf(list, 201, 0xFF996633);
        // 切换 steps from the nearest route (the second) to the first.
        activity.findViewById(R.id.rightBtn).performClick();
        // The first route's driver appears after the switch.
        idleUntil(() -> shownTexts(list).toString().contains("刘师傅"));
    }

    @Test
    public void aRouteOfOnePointIsPassedOverForTheNearest() throws IOException {
        located();
        // Route 1's line is cut at its first space, which leaves a route of one point. The
        // nearest-route choice must pass over it and still land on route 2's driver.
        withData(line -> line.startsWith("route|1|") ? line.replaceAll(" .*", "") : line, () -> start("赵师傅"));
    }

    @Test
    public void oneKeyBeforeTheTrainsCameFindsNoTrain() {
        login("13800000000", "123456");
        // AsyncTasks go to a paused executor, so the screen's background work runs only at runAll.
        // The click comes as soon as the button is clickable, without waiting for the list, and
        // gets the no-train toast.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(AppointListActivity.class).setup().get();
        background.runAll();
        idleUntil(() -> activity.findViewById(R.id.onekeyBtn).isClickable());
        activity.findViewById(R.id.onekeyBtn).performClick();
        assertEquals("预约失败，可能无可用车辆，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesRouteAndPullsToRefresh() {
        start("刘师傅");
        pictureOf(list, 102, 0xFFCC6633);
        assertTrue(activity.findViewById(R.id.ivdirection).isShown());
        // A second start shows the drivers' pictures kept from the first.
        start("刘师傅");
        pictureOf(list, 102, 0xFFCC6633);
        activity.findViewById(R.id.rightBtn).performClick();
        idleUntil(() -> shownTexts(list).toString().contains("赵师傅"));
        assertTrue(shownTexts(activity.getWindow().getDecorView()).contains("武汉火车站"));

        // The free seats are read before the booking with argument 2. After the pull, the row must
        // show exactly one seat fewer.
        int free = train(list, 202).getFreeseatcnt();
        login("13800000000", "123456");
        new ParentControl(app, handler).appointByTrain(train(list, 202), 2);
        assertEquals(ParentControl.APPOINT_BY_TRAIN_SUCCESS, nextMessage().what);
        // pull refreshes the list as a pull-down does, and the wait is for the new count.
        pull(list);
        idleUntil(() -> shownTexts(list).toString().contains("孙师傅, 剩余座位数" + (free - 1) + "个"));
    }

    @Test
    public void booksAListedTrainAndShowsTheOrder() {
        login("13800000000", "123456");
        start("刘师傅");
        // Booking row 104 opens the popup with these texts, and the first broadcast sent carries
        // the APPIONT action.
        popup(book(list, 104), "光谷广场", "未来科技城", "鄂A·S1001", "王师傅", "前排");
        assertEquals("galnovik.odcc.smb.APPIONT", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Closing the popup goes to the main tabs on tab1.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("tab1", tab.getStringExtra("tab"));
    }

    @Test
    public void oneKeyBooksTheNextTrainWithAFreeSeat() {
        login("13800000000", "123456");
        start("刘师傅");
        // One key books train 102, the next train with a free seat.
        activity.findViewById(R.id.onekeyBtn).performClick();
        popup(train(list, 102), "鄂A·S1002", "刘师傅");
    }

    @Test
    public void booksAtTheTimeChosenOnTheWheels() {
        login("13800000000", "123456");
        start("刘师傅");
        TrainInfo train = train(list, 105);
        activity.findViewById(R.id.timeAppointBtn).performClick();
        // The wheels are started for a result, carrying the route's hours as the start and end
        // extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals("06:30", hhmm.format(new Date(started.intent.getLongExtra("startTime", 0))));
        assertEquals("22:30", hhmm.format(new Date(started.intent.getLongExtra("endTime", 0))));

        // with the route's own hours the test would depend on the clock
        ForTimeResultActivity wheels = wheels(0, 0, 23, 55);
        Calendar at = Calendar.getInstance(CHINA);
        // One minute before departure, cut to a five-minute step: a 07:25 train gives 07:24, so
        // hour wheel (id month) 7 and minute wheel (id day) 24/5 = 4, that is 07:20.
        at.setTimeInMillis(train.getDeparturetime() - 60000);
        turn(wheels.findViewById(R.id.month), at.get(Calendar.HOUR_OF_DAY));
        turn(wheels.findViewById(R.id.day), at.get(Calendar.MINUTE) / 5);
        wheels.findViewById(R.id.rightBtn).performClick();
        assertTrue(wheels.isFinishing());
        // The wheels' result is handed back to the list by hand, and the list books the train at
        // that time.
        shadowOf(activity).receiveResult(started.intent, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
        popup(train, "鄂A·S1002", "光谷广场");
    }

    @Test
    public void theWheelsReturnTheTimeTheyOpenOn() throws InterruptedException {
        Thread.sleep(500); // the application's clock check has set timeDiffert by now
        Calendar at = Calendar.getInstance(CHINA);
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // timeDiffert is set to now minus 10:30 today in GMT+8. The wheels, confirmed untouched,
        // must return 11:05, which prints unpadded as "11:5".
        SMBClientApplication.application.timeDiffert = now - at.getTimeInMillis();
        ForTimeResultActivity wheels = wheels(0, 0, 23, 55);
        wheels.findViewById(R.id.rightBtn).performClick();
        at.setTime((Date) shadowOf(wheels).getResultIntent().getExtras().get("date"));
        assertEquals("11:5", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    @Test
    public void theWheelsKeepToTheRoutesHours() {
        ForTimeResultActivity wheels = wheels(9, 0, 18, 30);
        assertEquals("可预约时间为9:00--18:30。请提前半小时预约。", ((TextView) wheels.findViewById(R.id.tips)).getText().toString());
        // The route runs 9:00 to 18:30. Steps {19,0}, {8,11} and {18,7} are 19:00, 8:55 and 18:35;
        // each is refused by toast and the screen stays open.
        for (int[] time : new int[][] {{19, 0}, {8, 11}, {18, 7}}) {
            // The toast record is cleared per attempt, so each refusal is checked on its own.
            ShadowToast.reset();
            turn(wheels.findViewById(R.id.month), time[0]);
            turn(wheels.findViewById(R.id.day), time[1]);
            wheels.findViewById(R.id.rightBtn).performClick();
            assertEquals(time[0] + ":" + time[1] * 5, "不在可预约时间内！", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(wheels.isFinishing());
        // Hour 17 and step 8 give 17:40, inside the hours. The wheels finish, return that time and
        // set isForTimeResult.
        turn(wheels.findViewById(R.id.month), 17);
        turn(wheels.findViewById(R.id.day), 8);
        wheels.findViewById(R.id.rightBtn).performClick();
        assertTrue(wheels.isFinishing());
        Calendar chosen = Calendar.getInstance(CHINA);
        chosen.setTime((Date) shadowOf(wheels).getResultIntent().getExtras().get("date"));
        assertEquals("17:40", chosen.get(Calendar.HOUR_OF_DAY) + ":" + chosen.get(Calendar.MINUTE));
        assertTrue(SMBClientApplication.application.isForTimeResult);
    }

    @Test
    public void helpOnFirstStartAndStationDetails() {
        start("刘师傅");
        // The help dialog is found by its cancel button; closing it leaves the start-station
        // picture dialog showing.
        Dialog help = dialogWith(R.id.btnCancle);
        assertTrue(shownTexts(help.getWindow().getDecorView()).get(0).startsWith("使用帮助"));
        help.findViewById(R.id.btnCancle).performClick();
        assertFalse(help.isShowing());
        assertTrue(shows(dialogWith(R.id.img), R.drawable.station_detal1_from));

        // Tapping the end or the start layout shows that station's picture.
        activity.findViewById(R.id.endLayout).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.drawable.station_detal1_to));
        activity.findViewById(R.id.beginLayoput).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.drawable.station_detal1_from));

        // Once the dialog record is cleared, a second start must open no help dialog.
        ShadowDialog.reset();
        start("刘师傅");
        assertNull(dialogWith(R.id.btnCancle));
    }

    @Test
    public void anOlderAppIsOfferedTheNewVersionOnWifiAndTheSundayNotice() throws IOException {
        // Sets an active Wi-Fi network, presets the GUID preference ISFirst to false, and uses
        // versionCode 0 so the installed app is older than the server's.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSharedPreferences("GUID", 0).edit().putBoolean("ISFirst", false).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // With no trains, the list stays empty and the update prompt is the dialog waited for.
        withoutTrains(() -> {
            activity = Robolectric.buildActivity(AppointListActivity.class).setup().get();
            idleUntil(() -> dialogWith(R.id.dialog_message) != null);
            Dialog prompt = dialogWith(R.id.dialog_message);
            assertEquals(List.of("发现新版本，是否更新？", "当前版本1.0", "取消", "更新"), shownTexts(prompt.getWindow().getDecorView()));
            prompt.findViewById(R.id.dialog_ok).performClick();
            assertEquals("更新文件下载！", ShadowToast.getTextOfLatestToast());
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://127.0.0.1:8080/SMBCloud/download/smb.apk", download.getDataString());

            // Marking the day as Sunday makes the next refresh show the weekend notice; confirming
            // it closes that dialog.
            SMBClientApplication.application.isSunday = true;
            pull(list(activity));
            idleUntil(() -> dialogWith(R.id.sure) != null);
            assertTrue(shownTexts(dialogWith(R.id.sure).getWindow().getDecorView()).contains("周末及节假日暂停发车，敬请谅解！"));
            dialogWith(R.id.sure).findViewById(R.id.sure).performClick();
            assertNull(dialogWith(R.id.sure));
        });
    }

    @Test
    public void refusalsTheCodeHandles() {
        // Logged out, both row booking and one key open login.
        start("刘师傅");
        book(list, 104);
        assertOpened(activity, LoginActivity.class);
        activity.findViewById(R.id.onekeyBtn).performClick();
        assertOpened(activity, LoginActivity.class);

        login("13800000000", "123456");
        // The same row is booked twice, and the second attempt ends in the no-vehicle toast.
        book(list, 103);
        book(list, 103);
        idleUntil(() -> ShadowToast.showedToast("预约失败，可能无可用车辆，请稍后重试！"));

        ShadowToast.reset();
        activity.findViewById(R.id.timeAppointBtn).performClick();
        // A time 23 hours ahead finds no train and is refused the same way.
        Intent late = new Intent().putExtra("date", new Date(System.currentTimeMillis() + 23 * 3600000L));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, late);
        idleUntil(() -> ShadowToast.showedToast("预约失败，可能无可用车辆，请稍后重试！"));

        // The list must be loaded before the server becomes unreachable; one key then toasts the
        // connection failure.
        idleUntil(() -> shownTexts(list).toString().contains("刘师傅"));
        unreachable(() -> {
            activity.findViewById(R.id.onekeyBtn).performClick();
            idleUntil(() -> ShadowToast.showedToast("连接不上服务器，请确认网络可用后重试！"));
        });
    }
}
