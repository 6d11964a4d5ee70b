/*
 * Tests SMBService using TripTest's booking, cloud and control helpers. Bookings are made and
 * their departures moved on the test server, the order list is loaded, and the service is created
 * by Robolectric to see how it reacts. One test checks the departure notification and the booking
 * it opens. The other checks the SENDLOCATION broadcasts sent after OrderDetailActivity opens a
 * near booking, and that the SENDORDER receiver and the broadcasts end when the service is
 * destroyed.
 */
package galnovik.odcc.smb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.activity.OrderDetailActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The background service: the departure reminder and the car-location relay. */
public class SMBServiceTest extends TripTest {

    @Test
    public void remindsOfASavedBookingWithinFiveMinutesOfDeparture() {
        // An earlier booking's run made a reminder intent first; the reminder opens the new booking.
        book(104);
        queryAllOrder();
        Robolectric.buildService(SMBService.class).create();
        // Loading the tickets saves the booking that leaves next, though booked last.
        PassengerOrderInfo order = book(102);
        // Booking 102 is moved to leave 3 ahead, so it now leaves before 104 even though it was
        // booked later.
        cloud.departIn(102, 3);
        queryAllOrder();
        Robolectric.buildService(SMBService.class).create();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously. Exactly one must exist, so the earlier run
        // left no second one.
        idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("小鱼畅行", reminder.tickerText.toString());
        assertEquals("光谷广场到未来科技城", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快要发车了~~", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(order.getOrderno(), ((PassengerOrderInfo) open.getSerializableExtra("Passenger")).getOrderno());
    }

    /**
     * Loads every order through control and consumes its success message. The next nextMessage
     * call in a test then sees only later replies.
     */
    private void queryAllOrder() {
        control.queryAllOrder();
        assertEquals(ParentControl.QUERY_ORDER_LIST_SUCCESS, nextMessage().what);
    }

    @Test
    public void relaysTheCarLocationWhileTheOpenedBookingIsBooked() throws InterruptedException {
        PassengerOrderInfo order = book(103);
        cloud.departIn(103, 8);
        ServiceController<SMBService> service = Robolectric.buildService(SMBService.class).create();
        // These are Robolectric's recorded broadcasts. The waits below read this same list again,
        // relying on it to show broadcasts sent later.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The ticket's screen tells the service about a booking that leaves within ten minutes.
        Intent ticket = new Intent().putExtra("Passenger", order(order.getOrderno()));
        Robolectric.buildActivity(OrderDetailActivity.class, ticket).setup();
        // The first SENDLOCATION may lack a position, so the second wait holds until the newest
        // broadcast carries llCarLat.
        idleUntil(() -> sent.stream().anyMatch(i -> "galnovik.odcc.smb.SENDLOCATION".equals(i.getAction())));
        idleUntil(() -> sent.get(sent.size() - 1).hasExtra("llCarLat"));
        Intent last = sent.get(sent.size() - 1);
        assertEquals(30.5057, last.getDoubleExtra("llCarLat", 0), 1e-9);
        assertEquals(114.3989, last.getDoubleExtra("llCarLng", 0), 1e-9);

        // The ticket opened again and a booking made: still one receiver and one relay; none once the service stops.
        Robolectric.buildActivity(OrderDetailActivity.class, ticket).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("galnovik.odcc.smb.APPIONT"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent tell = new Intent("galnovik.odcc.smb.SENDORDER");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tell).size());
        Thread.sleep(200);
        service.destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tell).size());
        // The count is taken after destroy. Sleeping 10.5 s of real time must add no broadcast, so
        // no relay outlives the service.
        int relayed = sent.size();
        Thread.sleep(10500);
        assertEquals(relayed, sent.size());
    }
}
