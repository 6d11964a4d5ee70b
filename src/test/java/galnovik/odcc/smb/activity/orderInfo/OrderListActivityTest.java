/*
 * Runs the ticket list activity inside a bare host activity and checks cancellation, listing, row
 * taps, pull-to-refresh, the check-in broadcast and the logout path. open builds the host and sets
 * it as the list's parent through the shadow before setup, then keeps the ListView for the row
 * helpers from TripTest. loaded waits for a fetch to end, so that a following pull or broadcast
 * starts a new load instead of joining one already running.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoResponseCommand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The other version's ticket list, started inside a host screen (its code calls getParent()). */
public class OrderListActivityTest extends TripTest {

    /**
     * When the list sends the user to login, it is the host that finishes, so tests check the host
     * rather than the list.
     */
    private Activity host;
    private OrderListActivity screen;
    private ListView list;

    private void open() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class);
        // The parent has to be in place before setup creates the activity.
        shadowOf(c.get()).setParent(host);
        screen = c.setup().get();
        list = (ListView) screen.findViewById(R.id.lv);
    }

    /** The first load (or pull) has finished: the next pull or check-in refreshes again. */
    private void loaded() {
        // isfresh being false means no load is running. The second condition accepts both a filled
        // list and the toast for an empty reply.
        idleUntil(() -> !screen.isfresh && (list.getAdapter().getCount() > 3 || ShadowToast.showedToast("获取车票数为空！")));
    }

    @Test
    public void cancelAfterConfirmShowsTheTicketCancelled() {
        PassengerOrderInfo order = book(106);
        open();
        // Tapping a row's status view asks to cancel the ticket, and the confirm dialog shows the
        // question and the route.
        rowOf(list, order).findViewById(R.id.status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = shownTexts(dialog.findViewById(R.id.dialog_title).getRootView());
        assertTrue(shown.toString(), shown.containsAll(List.of("是否确认退票？", "光谷广场   ->   未来科技城")));
        // Confirming brings up a progress dialog. The row disappears once the cancellation reply
        // arrives, and the order then reads UNCHECK in the cloud.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在退票，请稍候…"));
        idleUntil(() -> row(list, order) == null);
        assertEquals(OrderstatusEnum.UNCHECK, order(order.getOrderno()).getOrderstatus());
        // After cancelling, the list also broadcasts the ORDERLIST action, which the test finds
        // among the application's sent broadcasts.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "galnovik.odcc.smb.ORDERLIST".equals(i.getAction())));
        // A ticket leaving just after the cancelled one is listed where it was, and shows after a pull.
        cloud.departIn(105, 250);
        PassengerOrderInfo later = book(105);
        loaded();
        pull(list);
        rowOf(list, later);
    }

    @Test
    public void listsMyTicketsATapOpensOneOrItsTripEnd() {
        PassengerOrderInfo booked = book(203);
        PassengerOrderInfo done = book(107);
        // Train 107 is booked, checked in and checked out so its row opens the trip-end screen;
        // nextMessage consumes the checkout reply.
        checkIn(107);
        control.userCheckout(107, SMBClientApplication.user.token);
        nextMessage();
        open();
        // Waits until the booked car's driver picture is cached in the application before rows are
        // read.
        idleUntil(() -> SMBClientApplication.application.getDriverPic("鄂A·S2001") != null);
        View row = rowOf(list, booked);
        assertTrue(shownTexts(row).containsAll(List.of("武汉火车站", "光谷软件园", "鄂A·S2001", "赵师傅", "前排")));
        // Tapping an upcoming ticket starts the detail screen with both the order and the car
        // info.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(booked.getOrderno(), ((PassengerOrderInfo) detail.getSerializableExtra("Passenger")).getOrderno());
        assertNotNull(detail.getSerializableExtra("carInfos"));
        row = rowOf(list, done);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent end = shadowOf(screen).getNextStartedActivity();
        assertEquals(TourEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(done.getOrderno(), ((PassengerOrderInfo) end.getSerializableExtra("info")).getOrderno());
        // A ticket booked later, listed last after a pull, opens with its own driver's picture.
        PassengerOrderInfo later = book(104);
        // The pull gesture is made from the top of the list, once no load is running.
        list.setSelection(0);
        idleUntil(() -> !screen.isfresh && list.getFirstVisiblePosition() == 0);
        pull(list);
        row = rowOf(list, later);
        list.performItemClick(row, list.getPositionForView(row), 0);
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(later.getOrderno(), ((PassengerOrderInfo) detail.getSerializableExtra("Passenger")).getOrderno());
        byte[] pic = ((QueryCarInfoResponseCommand) detail.getSerializableExtra("carInfos")).getDriverPic().toByteArray();
        // The decoded pixel's colour shows which driver's picture was attached, here the later
        // ticket's own.
        assertEquals(0xFF3366CC, BitmapFactory.decodeByteArray(pic, 0, pic.length).getPixel(1, 1));
        // A second start shows the drivers' pictures kept from the first.
        open();
        // Waits until the row's image holds the booked driver's picture, recognised by one pixel's
        // colour.
        idleUntil(() -> ((BitmapDrawable) ((ImageView) rowOf(list, booked).findViewById(R.id.driverimage)).getDrawable())
                .getBitmap().getPixel(1, 1) == 0xFF996633);
    }

    @Test
    public void checkInRefreshesLogoutAndNoLoginLeadToLogin() {
        open();
        loaded();
        PassengerOrderInfo order = book(204);
        // A check-in broadcast reloads the list, which then shows the ticket booked after the
        // first load.
        screen.sendBroadcast(new Intent("galnovik.odcc.smb.CHECKIN"));
        rowOf(list, order);
        // With no user, the logout broadcast finishes the host, opens login and empties the list.
        SMBClientApplication.user = null;
        screen.sendBroadcast(new Intent("galnovik.odcc.smb.LOGINOUT"));
        idleUntil(() -> host.isFinishing());
        assertOpened(screen, LoginActivity.class);
        assertNull(row(list, order));

        // Opening the list again while logged out redirects to login at once, and the host
        // finishes during setup.
        open();
        assertTrue(host.isFinishing());
        assertOpened(screen, LoginActivity.class);
    }
}
