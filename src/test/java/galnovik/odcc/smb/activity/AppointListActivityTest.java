/*
 * Exercises the booking tab and the time-wheel screen with native graphics on a fixed phone-sized
 * screen, so rows are laid out and bitmaps can be sampled. start builds the booking activity and
 * waits until a known driver shows. The public static helpers then find rows by train id among the
 * visible children, tap booking buttons, sample driver pictures, pull the list and set wheel
 * values, and they work on any ListView. Tests that depend on the wheels' hour window first shift
 * the default time zone. restore puts the saved zone back after every test.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.RouteInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.TrainInfo;
import galnovik.odcc.smb.mode.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking tab of the main version (flat AppointListActivity) and its time wheels (flat ForTimeResultActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppointListActivityTest extends CloudTest {

    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppointListActivity activity;
    private ListView list;

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private void start() {
        activity = Robolectric.buildActivity(AppointListActivity.class).setup().get();
        list = list(activity);
        // Rows exist only after the routes and trains replies are handled, so the list is not read
        // until a known driver name shows.
        idleUntil(() -> shownTexts(list).toString().contains("刘师傅"));
    }

    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.appoint_listview);
    }

    /** The row of the listed train with this id (on screen). */
    public static View row(ListView list, int id) {
        // Only on-screen children are searched: child i holds the item at the first visible
        // position plus i. A train scrolled out of view fails, with the shown texts in the
        // message.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof TrainInfo && ((TrainInfo) item).getTrainid() == id) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("train " + id + " not listed: " + shownTexts(list));
    }

    public static TrainInfo train(ListView list, int id) {
        // Maps the found row back to its adapter position the same way, so the returned TrainInfo
        // is the one that row displays.
        return (TrainInfo) list.getItemAtPosition(list.getFirstVisiblePosition() + list.indexOfChild(row(list, id)));
    }

    /** Taps the booking button on the row of the listed train with this id. */
    public static TrainInfo book(ListView list, int id) {
        // The train is read before the click, so callers get what the row showed before any reply
        // changes the list.
        TrainInfo train = train(list, id);
        row(list, id).findViewById(R.id.appointBtn).performClick();
        return train;
    }

    /** The driver's picture on the train's row shows the cloud's colour for him. */
    public static void pictureOf(ListView list, int id, int colour) {
        // Samples pixel (1,1) of the loaded bitmap and keeps waiting until it equals the ARGB
        // colour, because pictures arrive after the rows do.
        idleUntil(() -> ((BitmapDrawable) ((ImageView) row(list, id).findViewById(R.id.imageView1)).getDrawable())
                .getBitmap().getPixel(1, 1) == colour);
    }

    /** The finger pulls the list down and lets go. */
    public static void pull(ListView list) {
        // All three events share the down time t. The finger moves from y 50 to y 650 over 100 ms,
        // a 600-pixel drag, and is lifted there.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 650, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    /** The wheel stops at this value, as after a scroll. */
    public static void turn(View wheel, int value) {
        // Calls the private setValueInternal on the wheel's first child by reflection, with true
        // as its flag, so the value changes without a scroll gesture.
        ReflectionHelpers.callInstanceMethod(((ViewGroup) wheel).getChildAt(0), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** The booking result popup shows this train's departure and these texts. */
    public static void popup(TrainInfo train, String... texts) {
        // Waits for a showing dialog that contains the order seat view, so an earlier dialog
        // without it is not taken for the result.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.order_seat) != null);
        List<String> shown = shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The departure is formatted as the popup shows it: two-digit year, month and day, then
        // hours and minutes, in the default time zone.
        assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(train.getDeparturetime()))));
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
    }

    /** Waits, without running the screen, until this reply is queued for it. */
    private void waitFor(int what) throws InterruptedException {
        // Sleeps instead of idling so the reply stays queued and unhandled. It tries at most 2000
        // times 10 ms, about 20 seconds, and returns silently on timeout.
        for (int i = 0; i < 2000 && !activity.handler.hasMessages(what); i++) {
            Thread.sleep(10);
        }
    }

    /** Makes it 10 o'clock here, so the wheel's 7:00-19:00 rule holds whatever the machine's clock says. */
    private static void tenOClock() {
        // Folds 10 minus the UTC hour into -12..11. At 03 UTC, floorMod(19, 24) - 12 = 7 and 3 + 7
        // = 10. At 23 UTC, floorMod(-1, 24) - 12 = 11 and 23 + 11 wraps to 10.
        int offset = Math.floorMod(10 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @Test
    public void showsTheRoutesTrainsAndSwitchesRoute() throws InterruptedException {
        start();
        assertTrue(shownTexts(activity.getWindow().getDecorView()).containsAll(List.of("光谷广场", "未来科技城", "一键预约")));
        TrainInfo train = train(list, 102);
        List<String> row = shownTexts(row(list, 102));
        // The row's texts in order are the departure as HH:mm, then the minutes left, then the
        // driver, the free seats and the button label.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(train.getDeparturetime())), row.get(0));
        assertTrue(row.toString(), row.get(1).matches("剩余\\d\\d:\\d\\d分钟"));
        assertEquals(List.of("刘师傅", "剩余座位数4个", "预约"), row.subList(2, 5));
        pictureOf(list, 102, 0xFFCC6633);

        // the other route's trains come, then the cloud is lost while their cars are asked for
        activity.findViewById(R.id.rightBtn).performClick();
        // The new route's trains reply is left queued, so the cloud can be cut off before the
        // screen handles it and asks for the cars.
        waitFor(1200);
        // With the cloud unreachable, the adapter's first car info stays null. The picture checked
        // below must then not show that colour.
        unreachable(() -> idleUntil(() -> ((Object[]) ReflectionHelpers.getField(activity.appointsAdapter, "carInfos"))[0] == null));
        assertTrue(shownTexts(list).toString().contains("赵师傅"));
        assertTrue(((BitmapDrawable) ((ImageView) row(list, 201).findViewById(R.id.imageView1)).getDrawable())
                .getBitmap().getPixel(1, 1) != 0xFF996633);
        List<String> shown = shownTexts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("武汉火车站", "光谷软件园")));
        // The first route's driver must be gone, so the list was replaced rather than appended to.
        assertFalse(shown.toString(), shown.contains("刘师傅"));
    }

    @Test
    public void pullingReloadsTheTrains() {
        start();
        // The free seats are read before a booking made straight through ParentControl, outside
        // the screen, so only a reload can show one fewer. For example, 4 becomes 3.
        int free = train(list, 106).getFreeseatcnt();
        login("13900000000", "654321");
        new ParentControl(RuntimeEnvironment.getApplication(), handler).appointByTrain(train(list, 106), 1);
        assertEquals(ParentControl.APPOINT_BY_TRAIN_SUCCESS, nextMessage().what);

        pull(list);
        idleUntil(() -> shownTexts(row(list, 106)).contains("剩余座位数" + (free - 1) + "个"));
        idleUntil(() -> ShadowToast.showedToast("刷新成功"));
    }

    @Test
    public void booksAListedTrainAndShowsTheOrder() {
        login("13800000000", "123456");
        start();
        popup(book(list, 104), "光谷广场", "未来科技城", "鄂A·S1001", "王师傅", "前排");
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneKeyBooksTheNextTrainWithAFreeSeat() {
        login("13800000000", "123456");
        start();
        activity.findViewById(R.id.onekeyBtn).performClick();
        popup(train(list, 102), "鄂A·S1002", "刘师傅");
    }

    @Test
    public void booksAtTheTimeChosenOnTheWheels() {
        tenOClock();
        login("13800000000", "123456");
        start();
        TrainInfo train = train(list, 105);
        activity.findViewById(R.id.timeAppointBtn).performClick();
        // The wheel screen was started for a result; its intent is reused both to build that
        // activity and to route the result back.
        ShadowActivity.IntentForResult wheels = shadowOf(activity).getNextStartedActivityForResult();

        ForTimeResultActivity time = Robolectric.buildActivity(ForTimeResultActivity.class, wheels.intent).setup().get();
        // One minute before departure; the wheel with id month takes the hour and the one with id
        // day takes the minute, so a 10:45 departure gives 10:44.
        Date at = new Date(train.getDeparturetime() - 60000);
        turn(time.findViewById(R.id.month), at.getHours());
        turn(time.findViewById(R.id.day), at.getMinutes());
        time.findViewById(R.id.rightBtn).performClick();
        assertTrue(time.isFinishing());
        // The two activities were built separately, so the result code and intent are handed back
        // by hand with receiveResult.
        shadowOf(activity).receiveResult(wheels.intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        popup(train, "鄂A·S1002", "光谷广场");
    }

    @Test
    public void anEmptyRouteListSwitchesAndBooksNothing() {
        login("13800000000", "123456");
        start();
        // A success message with an empty list is posted to the screen's own handler, as if the
        // cloud had returned no routes.
        activity.handler.obtainMessage(ParentControl.QUERY_ROUTE_INFO_SUCCESS, new ArrayList<RouteInfo>()).sendToTarget();
        idleUntil(() -> activity.routes.isEmpty());
        activity.findViewById(R.id.rightBtn).performClick();
        activity.findViewById(R.id.onekeyBtn).performClick();
        book(list, 102);
        activity.findViewById(R.id.timeAppointBtn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, new Intent().putExtra("date", new Date()));
        // Switching, one-key booking, a row booking and a time result must all pass without a
        // crash, and the first route's start stop stays shown.
        assertEquals("光谷广场", text(activity, R.id.start));
    }

    @Test
    public void aMinuteTurnKeepsAnEarlierHourOnTomorrow() {
        tenOClock();
        ForTimeResultActivity time = Robolectric.buildActivity(ForTimeResultActivity.class).setup().get();
        // 9:22 and then 9:03 both lie before the current 10 o'clock, and after the minute turn the
        // returned date must still be in the future.
        turn(time.findViewById(R.id.month), 9);
        turn(time.findViewById(R.id.day), 22);
        turn(time.findViewById(R.id.day), 3);
        time.findViewById(R.id.rightBtn).performClick();
        assertTrue(((Date) shadowOf(time).getResultIntent().getSerializableExtra("date")).after(new Date()));
    }

    @Test
    public void theWheelsKeepToTheHoursAndHalfAnHourAhead() {
        tenOClock();
        ForTimeResultActivity time = Robolectric.buildActivity(ForTimeResultActivity.class).setup().get();
        // Confirming without turning any wheel is refused with the half-hour-ahead message.
        time.findViewById(R.id.rightBtn).performClick();
        assertEquals("请提前半小时预约！", ShadowToast.getTextOfLatestToast());
        // Hour 20 falls outside the allowed window, which is refused with its own message, and the
        // screen stays open.
        turn(time.findViewById(R.id.month), 20);
        time.findViewById(R.id.rightBtn).performClick();
        assertEquals("7:00-19:00", ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());

        // The left button leaves with result code 0 and no date extra.
        time.findViewById(R.id.leftBtn).performClick();
        assertTrue(time.isFinishing());
        assertEquals(0, shadowOf(time).getResultCode());
        assertFalse(shadowOf(time).getResultIntent().hasExtra("date"));
    }

    @Test
    public void refusalsTheCodeHandles() {
        start();
        activity.findViewById(R.id.onekeyBtn).performClick();
        // Without a user, the one-key button refuses before any request.
        assertEquals("没有登录，无法预定座位，请登录后重试！", ShadowToast.getTextOfLatestToast());
        User stale = new User();
        // A token the cloud does not accept gets the not-logged-in reply, which opens the login
        // screen.
        stale.token = "expired";
        SMBClientApplication.user = stale;
        activity.findViewById(R.id.onekeyBtn).performClick();
        idleUntil(() -> ShadowToast.showedToast("没有登录，请登录后重试"));
        assertOpened(activity, LoginActivity.class);

        login("13800000000", "123456");
        book(list, 103);
        // The second booking of train 103 must be refused with the no-free-seat reply.
        book(list, 103);
        idleUntil(() -> ShadowToast.showedToast("订位失败。请重试该车次已无空余座位"));

        activity.findViewById(R.id.timeAppointBtn).performClick();
        // A time 23 hours ahead gets the cloud's reply that no train runs then, shown inside the
        // booking-failed message.
        Intent late = new Intent().putExtra("date", new Date(System.currentTimeMillis() + 23 * 3600000L));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, late);
        idleUntil(() -> ShadowToast.showedToast("预约失败，可能无可用车辆，请稍后重试！见谅！ error msg:该时段暂无车次，请选择其他时间"));

        // With the cloud unreachable, the same one-key press must end in the connection toast.
        unreachable(() -> {
            activity.findViewById(R.id.onekeyBtn).performClick();
            idleUntil(() -> ShadowToast.showedToast("连接不上服务器，请确认网络可用后重试！"));
        });
    }
}
