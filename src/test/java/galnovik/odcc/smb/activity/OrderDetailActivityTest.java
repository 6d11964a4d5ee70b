/*
 * Opens the ticket detail screen with an order in the Passenger extra, then checks what it shows
 * and how its check-in and check-out buttons react to time. Orders come from TripTest's booking
 * helpers, and the cloud's departIn moves a train's departure relative to now. After such a move a
 * fresh copy of the order is fetched and the screen is opened again to see the new state. Map
 * state is read from the activity's fields: mBaiduMap for the centre, markers and polylines, and
 * mLocClient and the countdown timer after teardown.
 */
package galnovik.odcc.smb.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The flat ticket detail: the trip on the map, check in and check out. */
public class OrderDetailActivityTest extends TripTest {

    private OrderDetailActivity open(PassengerOrderInfo order) {
        // Each call builds and sets up a new activity, so screens opened earlier in a test stay
        // alive alongside it.
        return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("Passenger", order)).setup().get();
    }

    private static void assertTarget(OrderDetailActivity a, double lat, double lng) {
        // The 1e-9 tolerance only absorbs floating-point rounding, so the centre must be exactly
        // these coordinates.
        assertEquals(lat, a.mBaiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals(lng, a.mBaiduMap.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void showsTheTicketTheCarTheRouteAndMe() {
        PassengerOrderInfo order = book(102);
        OrderDetailActivity a = open(order);
        Date departure = new Date(order.getDepartureDatetime());
        assertTrue(shownTexts(a.getWindow().getDecorView()).containsAll(List.of("C102", "刘师傅", "鄂A·S1002",
                new SimpleDateFormat("HH:mm").format(departure), new SimpleDateFormat("MM/dd").format(departure))));
        // The three toasts come from separate cloud replies in any order, so all three are awaited
        // together.
        idleUntil(() -> ShadowToast.showedToast("车辆位置获取成功！") && ShadowToast.showedToast("线路获取成功！")
                && ShadowToast.showedToast("车辆信息查询成功！"));
        assertTrue(text(a, R.id.order_createtime), text(a, R.id.order_createtime).matches("\\d\\d:\\d\\d"));
        List<LatLng> line = a.mBaiduMap.getPolylines().get(0).getPoints();
        // The route line has five points, and the last one lies at longitude 114.4780.
        assertEquals(5, line.size());
        assertEquals(114.4780, line.get(4).longitude, 1e-9);

        // Before departure the car waits at the start; the button centres the map on it,
        a.findViewById(R.id.myPositon).performClick();
        assertTarget(a, 30.5057, 114.3989);
        // then where the background service says the car is.
        a.sendBroadcast(new Intent("galnovik.odcc.smb.SENDLOCATION").putExtra("llCarLat", 30.49).putExtra("llCarLng", 114.45));
        idleUntil(() -> true);
        a.findViewById(R.id.myPositon).performClick();
        assertTarget(a, 30.49, 114.45);

        // After the move, a marker must sit at latitude 30.5, and the map's popup must show the
        // car code and a pickup time in minutes.
        moveTo(30.5, 114.41);
        assertTrue(a.mBaiduMap.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 30.5));
        List<String> popup = shownTexts(a.mMapView);
        assertTrue(popup.toString(), popup.containsAll(List.of("编号:", "C102", "5", "分钟接驾")));
    }

    @Test
    public void markersAreDrawnWhenTheCarReplyComesAfterTheRoute() {
        OrderDetailActivity a = open(book(103));
        // Three markers together with the car info toast mark the first drawing as complete.
        idleUntil(() -> a.mBaiduMap.getMarkers().size() == 3 && ShadowToast.showedToast("车辆信息查询成功！"));
        // Clearing llCar and asking for the route again makes the route reply arrive before any
        // car position. The markers stay at three until the car reply, then a second set brings
        // them to six.
        a.llCar = null;
        a.control.queryRouteInfo();
        idleUntil(() -> a.mBaiduMap.getPolylines().size() == 2);
        assertEquals(3, a.mBaiduMap.getMarkers().size());
        a.control.queryCarLocation(103);
        idleUntil(() -> a.mBaiduMap.getMarkers().size() == 6);
    }

    @Test
    public void closingTheScreenStopsItsLocationClientAndCountdown() {
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("Passenger", book(107))).setup();
        // Running the lifecycle through destroy must leave the location client stopped and the
        // countdown not running.
        c.pause().stop().destroy();
        assertFalse(c.get().mLocClient.isStarted());
        assertFalse(shadowOf((CountDownTimer) ReflectionHelpers.getField(c.get(), "kJCountDownTimer")).hasStarted());
    }

    @Test
    public void checkInWithinFiveMinutesOfDeparture() {
        PassengerOrderInfo order = book(104);
        // Three minutes before departure lies inside the check-in window.
        cloud.departIn(104, 3);
        OrderDetailActivity a = open(order(order.getOrderno()));
        assertTrue(ShadowToast.showedToast("发送广播成功"));
        a.findViewById(R.id.bg_go_on).performClick();
        // Check-in swaps the buttons at once, before the cloud's reply: the go-on button hides and
        // pull-in shows.
        assertEquals(View.GONE, a.findViewById(R.id.bg_go_on).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bg_pull_in).getVisibility());
        idleUntil(() -> ShadowToast.showedToast("乘客上车成功！"));
        assertEquals(OrderstatusEnum.CHECKIN, order(order.getOrderno()).getOrderstatus());
    }

    @Test
    public void checkOutAfterTwentyFiveMinutesOpensTheTripEnd() {
        PassengerOrderInfo order = book(105);
        checkIn(105);
        // Twenty minutes after departure is still too early to check out; thirty minutes, set
        // below, passes the limit.
        cloud.departIn(105, -20);
        OrderDetailActivity a = open(order(order.getOrderno()));
        assertEquals(View.GONE, a.findViewById(R.id.bg_go_on).getVisibility());
        a.findViewById(R.id.bg_pull_in).performClick();
        assertEquals("还没到时间呢！心急什么~~", ShadowToast.getTextOfLatestToast());
        cloud.departIn(105, -30);
        a = open(order(order.getOrderno()));
        a.findViewById(R.id.bg_pull_in).performClick();
        assertOpened(a, TourEndActivity.class);
        assertTrue(a.isFinishing());
        idleUntil(() -> order(order.getOrderno()).getOrderstatus() == OrderstatusEnum.CHECKOUT);
    }

    @Test
    public void checkInOnlyInTheFiveMinutesBeforeDeparture() {
        PassengerOrderInfo order = book(106);
        // An afternoon departure (14:05, at least half an hour away) shows on the 24-hour clock.
        cloud.departIn(106, Math.floorMod(14 * 60 + 5 - 30 - LocalTime.now().toSecondOfDay() / 60, 24 * 60) + 30);
        OrderDetailActivity a = open(order(order.getOrderno()));
        assertEquals("14:05", text(a, R.id.starttime));
        a.findViewById(R.id.bg_go_on).performClick();
        assertEquals("还没到时间呢！心急什么~~", ShadowToast.getTextOfLatestToast());
        // One minute after departure is too late, and the refused check-in leaves the order
        // BOOKED.
        cloud.departIn(106, -1);
        open(order(order.getOrderno())).findViewById(R.id.bg_go_on).performClick();
        assertEquals("时间已经过了！！快去退票吧~~", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderstatusEnum.BOOKED, order(order.getOrderno()).getOrderstatus());
    }
}
