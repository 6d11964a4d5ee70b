/*
 * Base for ticket and trip tests. Each test starts with a fresh login through CloudTest, after
 * CloudTest's own logged-out setup, and shares one ParentControl that posts to the recorded
 * handler. Helpers book and check in through that control and assert on the next reply. Others
 * find a ticket's row in a shown list, drag a list to refresh it and feed a simulated GPS
 * position.
 */
package galnovik.odcc.smb;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.*;
import android.view.*;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.*;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ticket and trip tests: 张三 logged in, with orders booked in setup the way the booking screens book. */
public abstract class TripTest extends CloudTest {

    protected ParentControl control;

    @Before
    public void logIn() {
        control = new ParentControl(RuntimeEnvironment.getApplication(), handler);
        login("13800000000", "123456");
    }

    /** Books a seat on the train (route 1's trains are 101-107, route 2's 201-204). */
    protected PassengerOrderInfo book(int train) {
        // Only the train id is set, with an empty CarInfo; the order comes back in msg.obj of the
        // success reply.
        control.appointByTrain(TrainInfo.newBuilder().setTrainid(train).setCarInfo(CarInfo.getDefaultInstance()).build(), 1);
        Message msg = nextMessage();
        assertEquals(ParentControl.APPOINT_BY_TRAIN_SUCCESS, msg.what);
        return (PassengerOrderInfo) msg.obj;
    }

    protected void checkIn(int train) {
        // Uses the token of the user logged in by logIn.
        control.userCheckIn(train, SMBClientApplication.user.token);
        assertEquals(ParentControl.USERCHCEKIN_SUCCESS, nextMessage().what);
    }

    protected PassengerOrderInfo order(String orderNo) {
        return control.queryOrderWithoutThread(orderNo);
    }

    /** Drags a list down by its first row and lets go, as a user pulls to refresh. */
    protected static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger moves 690 px down from the first row. Divided by OFFSET_RADIO, that opens the
        // header about 383 px, past its full height at any density up to 6, so the release starts
        // a refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** The shown row of a ticket list with the order's departure time. */
    protected static View row(ViewGroup list, PassengerOrderInfo order) {
        // A row matches when its shown texts include the departure time in this pattern, formatted
        // in the default time zone and locale.
        String time = new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(order.getDepartureDatetime()));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(time)) {
                return list.getChildAt(i);
            }
        }
        // Gives null when no laid-out child shows the time, including rows scrolled out of view.
        return null;
    }

    /** The ticket's row, once listed; scrolled to if it is listed out of view. */
    protected static View rowOf(ListView list, PassengerOrderInfo order) {
        idleUntil(() -> {
            if (row(list, order) != null) {
                return true;
            }
            for (int i = 0; i < list.getCount(); i++) {
                // Orders are matched by order number; an off-screen match is scrolled into view,
                // and the next round finds its laid-out row.
                if ((i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())
                        && list.getItemAtPosition(i) instanceof PassengerOrderInfo
                        && ((PassengerOrderInfo) list.getItemAtPosition(i)).getOrderno().equals(order.getOrderno())) {
                    list.setSelection(i);
                }
            }
            return false;
        });
        return row(list, order);
    }

    /** The phone reports a position, and its location client's next scan passes it on. */
    protected static void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Advances the main looper by five seconds of clock time, so timed work scheduled there
        // runs with the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
