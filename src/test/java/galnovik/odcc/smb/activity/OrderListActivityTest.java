/*
 * Checks the ticket list in the launcher's second tab: row contents by order state, opening a
 * ticket, cancelling through a confirm dialog, and the replies for no login, an expired token and
 * no tickets. tickets builds MainTabActivity, switches to tab 1 and keeps its ListView, which
 * TripTest's rowOf and row search by order. It must be called after the orders it should list are
 * booked. One test drives OrderListAdapter directly to check that a reused row gets a new driver
 * photo.
 */
package galnovik.odcc.smb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import java.util.List;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.adapter.OrderListAdapter;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoResponseCommand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The flat ticket list, the launcher's second tab. */
public class OrderListActivityTest extends TripTest {

    private MainTabActivity main;
    private ListView list;

    private void tickets() {
        // A new launcher each time, so the list loads from the cloud with every order booked up to
        // now.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.table)).setCurrentTab(1);
        list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv);
    }

    @Test
    public void listsMyTicketsWithTheirStatesATapOpensOne() {
        PassengerOrderInfo booked = book(104);
        PassengerOrderInfo boarded = book(105);
        checkIn(105);
        tickets();
        View row = rowOf(list, booked);
        assertTrue(shownTexts(row).containsAll(List.of("光谷广场", "未来科技城", "鄂A·S1001", "王师傅", "前排")));
        // A booked ticket shows its status control and no check icon; a checked-in ticket shows
        // the reverse.
        assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.iconChecked)).getDrawable());
        View boardedRow = rowOf(list, boarded);
        assertEquals(View.GONE, boardedRow.findViewById(R.id.status).getVisibility());
        assertNotNull(((ImageView) boardedRow.findViewById(R.id.iconChecked)).getDrawable());

        // performItemClick with the row's own position fires the list's item listener as a tap
        // would, and the listener opens the detail with that order.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(booked.getOrderno(), ((PassengerOrderInfo) next.getSerializableExtra("Passenger")).getOrderno());
    }

    @Test
    public void aRecycledRowKeepsNoOtherDriversPhoto() {
        // Two orders are listed, but car info is supplied for the first only.
        OrderListAdapter adapter = new OrderListAdapter(RuntimeEnvironment.getApplication(), List.of(book(104), book(105)));
        // The car infos came for the first ticket only so far.
        adapter.updateData(new QueryCarInfoResponseCommand[] {control.queryCarInfoWithoutThread(104)});
        View row = adapter.getView(0, null, null);
        ImageView photo = (ImageView) row.findViewById(R.id.driverimage);
        Object first = photo.getDrawable();
        // Passing the first row back as convertView must reuse it, and its photo drawable must
        // then change away from the first driver's.
        assertSame(row, adapter.getView(1, row, null));
        assertNotSame(first, photo.getDrawable());
    }

    @Test
    public void cancelAfterConfirmShowsTheTicketCancelled() {
        PassengerOrderInfo order = book(106);
        tickets();
        rowOf(list, order).findViewById(R.id.status).performClick();
        // Dismissing with the cancel button must leave the order booked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(OrderstatusEnum.BOOKED, order(order.getOrderno()).getOrderstatus());

        rowOf(list, order).findViewById(R.id.status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = shownTexts(dialog.findViewById(R.id.dialog_title).getRootView());
        assertTrue(shown.toString(), shown.contains("是否确认退票？"));
        assertTrue(shown.toString(), shown.toString().contains("光谷广场   ->   未来科技城"));
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Both the toast and the row's removal are awaited, because the list changes only after
        // the cloud's reply.
        idleUntil(() -> ShadowToast.showedToast("退票成功！") && row(list, order) == null);
        assertEquals(OrderstatusEnum.UNCHECK, order(order.getOrderno()).getOrderstatus());
        // A ticket booked later, listed where the cancelled one was, shows after a pull.
        PassengerOrderInfo later = book(107);
        pull(list);
        rowOf(list, later);
        idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notLoggedInOrExpiredLeadsToLoginNoTicketsIsTold() {
        // With no user, opening the tab shows the not-logged-in toast, starts the login screen and
        // finishes the launcher.
        SMBClientApplication.user = null;
        tickets();
        assertEquals("没有登录，请登录后重试!", ShadowToast.getTextOfLatestToast());
        assertOpened(main, LoginActivity.class);
        assertTrue(main.isFinishing());

        login("13900000000", "654321");
        tickets();
        idleUntil(() -> ShadowToast.showedToast("获取车票数为空！"));
        // A token the cloud rejects, met on the pull's reload, ends the same way as no login.
        SMBClientApplication.user.token = "expired";
        pull(list);
        idleUntil(() -> ShadowToast.showedToast("没有登录，请登录后重试"));
        assertOpened(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
