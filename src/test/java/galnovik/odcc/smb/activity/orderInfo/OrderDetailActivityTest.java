/*
 * Opens the ticket detail activity with a booked order in its intent and checks what it draws on
 * its map: the route polyline, the markers, the user's location, the zoom controls, the walking
 * route to the start station, and the station dialog shown on arrival. TripTest provides booking,
 * simulated movement and text helpers, and the map is reached through the activity's mBaiduMap
 * field. The controller is kept so that close can tear the screen down after each test. One test
 * drives pause, stop, restart and resume to rerun the screen's start logic.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.content.Intent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.*;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The other version's ticket detail: the trip on the map, the walk to the station, check-in and check-out. */
public class OrderDetailActivityTest extends TripTest {

    /**
     * Set by open, then read by close and by the lifecycle test. It stays null when a test never
     * opens the screen.
     */
    private ActivityController<OrderDetailActivity> controller;

    private OrderDetailActivity open(PassengerOrderInfo order) {
        controller = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("Passenger", order)).setup();
        return controller.get();
    }

    /** Stops the screen's car-location polling. */
    @After
    public void close() {
        // Screens that finished themselves, as after check-out, are left alone.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /** The start station's marker: a tap on it opens the station's dialog. */
    private static Marker start(OrderDetailActivity a) {
        // The start marker is the one whose extra-info bundle has keys equal to 1. Markers without
        // extra info are skipped, and null means it has not been drawn yet.
        for (Marker m : a.mBaiduMap.getMarkers()) {
            if (m.getExtraInfo() != null && m.getExtraInfo().getInt("keys") == 1) {
                return m;
            }
        }
        return null;
    }

    private static void assertStationDialog() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img));
    }

    @Test
    public void showsTheTicketTheCarTheRouteAndMe() {
        PassengerOrderInfo order = book(102);
        OrderDetailActivity a = open(order);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // Fixed to GMT+8 so the expected departure text matches what the screen shows, whatever
        // the JVM's default zone.
        time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertTrue(shownTexts(a.getWindow().getDecorView()).containsAll(List.of("C102", "刘师傅", "鄂A·S1002", "前排",
                time.format(new Date(order.getDepartureDatetime())))));
        assertTrue(text(a, R.id.order_createtime), text(a, R.id.order_createtime).matches("\\d\\d:\\d\\d"));

        // The route is drawn asynchronously; one polyline and three markers mean the drawing is
        // complete.
        idleUntil(() -> a.mBaiduMap.getPolylines().size() == 1 && a.mBaiduMap.getMarkers().size() == 3);
        List<LatLng> line = a.mBaiduMap.getPolylines().get(0).getPoints();
        assertEquals(5, line.size());
        // The start marker sits on the start station's longitude.
        assertEquals(114.3989, start(a).getPosition().longitude, 1e-9);
        // Before departure the car waits at the start (its icon is centred on the point).
        assertTrue(a.mBaiduMap.getMarkers().stream().anyMatch(m -> m != start(a)
                && Math.abs(m.getPosition().latitude - 30.5057) + Math.abs(m.getPosition().longitude - 114.3989) < 0.03));

        // A simulated move updates the map's my-location data at once.
        moveTo(30.5, 114.41);
        assertEquals(30.5, a.mBaiduMap.getMyLocationData().latitude, 1e-9);
    }

    @Test
    public void mapControlsTheWalkToTheStationAndItsDialogThere() {
        OrderDetailActivity a = open(book(104));
        idleUntil(() -> start(a) != null);
        moveTo(30.52, 114.39);
        float zoom = a.mBaiduMap.getMapStatus().zoom;
        a.findViewById(R.id.map_add).performClick();
        // Zoom in and zoom out each change the level by exactly one, and the position button
        // recentres on the user at zoom 17.
        assertEquals(zoom + 1, a.mBaiduMap.getMapStatus().zoom, 1e-6);
        a.findViewById(R.id.map_Jian).performClick();
        assertEquals(zoom, a.mBaiduMap.getMapStatus().zoom, 1e-6);
        a.findViewById(R.id.myPositon).performClick();
        assertEquals(17, a.mBaiduMap.getMapStatus().zoom, 1e-6);
        assertEquals(30.52, a.mBaiduMap.getMapStatus().target.latitude, 1e-9);
        a.mBaiduMap.getOnMarkerClickListener().onMarkerClick(start(a));
        assertStationDialog();
        ShadowDialog.getLatestDialog().dismiss();

        // The navigation toggle draws a second polyline from the user's position to the start
        // station and relabels itself. Pressing it again removes only that walking line.
        a.findViewById(R.id.daohang).performClick();
        assertEquals("取消", text(a, R.id.tv_daoghang));
        idleUntil(() -> a.mBaiduMap.getPolylines().size() == 2);
        List<LatLng> walk = a.mBaiduMap.getPolylines().get(1).getPoints();
        assertEquals(30.52, walk.get(0).latitude, 1e-9);
        assertEquals(30.5057, walk.get(walk.size() - 1).latitude, 1e-9);
        a.findViewById(R.id.daohang).performClick();
        assertEquals("导航", text(a, R.id.tv_daoghang));
        assertEquals(1, a.mBaiduMap.getPolylines().size());

        // 90 m north of the start is outside the 50 m around it.
        moveTo(30.5065, 114.3989);
        // The dialog dismissed earlier has to stay closed while the user is outside the radius.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reaching the start station's point opens the station dialog without any tap.
        moveTo(30.5057, 114.3989);
        assertStationDialog();
    }

    @Test
    public void checkInSwitchesThePageCheckOutClosesIt() {
        OrderDetailActivity a = open(book(105));
        // Check-in and check-out arrive as broadcasts. Check-in hides the navigation and
        // departure-time views and turns off my-location, and check-out finishes the screen.
        a.sendBroadcast(new Intent("galnovik.odcc.smb.CHECKIN"));
        idleUntil(() -> a.findViewById(R.id.daohang).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.order_createtime).getVisibility());
        assertFalse(a.mBaiduMap.isMyLocationEnabled());
        a.sendBroadcast(new Intent("galnovik.odcc.smb.CHECKOUT"));
        idleUntil(a::isFinishing);
    }

    @Test
    public void aTicketLeftAndReturnedToFollowsTheCarFromHalfAnHourBefore() {
        // Leaves in 30 min 2 s: the car is followed from 2 s on.
        OrderDetailActivity a = open(book(103).toBuilder().setDepartureDatetime(
                System.currentTimeMillis() - SMBClientApplication.application.timeDiffert + 1802000).build());
        // 1802000 ms is 30 min plus 2 s. After the restart, idleUntil waits out those 2 s until
        // the third marker, the car, is drawn.
        controller.pause().stop().restart().resume();
        idleUntil(() -> a.mBaiduMap.getMarkers().size() == 3);
    }
}
