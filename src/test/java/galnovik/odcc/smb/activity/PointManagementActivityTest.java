/*
 * Drives the points and fish-roe screens against the cloud through ParentControl and the CloudTest
 * helpers. Each ParentControl request posts its reply to the shared handler, and call() reads that
 * reply back, so requests go one at a time and each is paired with its answer. The first test
 * books two trains, checks in and out of one, then reads the totals and the share dialog. The
 * second earns a share reward, logs in again and reads the balance and ledger rows.
 */
package galnovik.odcc.smb.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.ListView;

import java.util.List;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.TrainInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Points ("积分管理") from my finished trips, sharing from there, and the fish roe (coin) ledger. */
public class PointManagementActivityTest extends CloudTest {

    /**
     * Built on the handler inherited from CloudTest, so every reply this control posts lands where
     * nextMessage() reads it.
     */
    private final ParentControl control = new ParentControl(RuntimeEnvironment.getApplication(), handler);

    /**
     * Runs the request, then takes the next message the handler holds. The returned Message is
     * this request's reply only when nothing else has posted in between.
     */
    private Message call(Runnable request) {
        request.run();
        return nextMessage();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void totalsCountMyFinishedTripsAndShareOpensWeChat() {
        login("13900000000", "654321");
        // The reply's obj carries the train list; the cast is unchecked, hence the suppression on
        // the method.
        List<TrainInfo> trains = (List<TrainInfo>) call(() -> control.queryAvailableTrains(1)).obj;
        // Books the first two trains; subList throws if fewer than two came back.
        for (TrainInfo train : trains.subList(0, 2)) {
            assertEquals(ParentControl.APPOINT_BY_TRAIN_SUCCESS, call(() -> control.appointByTrain(train, 1)).what);
        }
        // Only the first booked train is ridden, with check-in before check-out. The second stays
        // booked and unfinished, so the totals below count one trip.
        int finished = trains.get(0).getTrainid();
        assertEquals(ParentControl.USERCHCEKIN_SUCCESS, call(() -> control.userCheckIn(finished, null)).what);
        assertEquals(ParentControl.USERCHCEKOUT_SUCCESS, call(() -> control.userCheckout(finished, null)).what);

        PointManagementActivity points = Robolectric.buildActivity(PointManagementActivity.class).setup().get();
        assertEquals("李四", text(points, R.id.user_name));
        // The distance appears after the screen opens, so the test waits for it. The other totals
        // must agree with it: one trip of 30 km gives 30.0 points.
        idleUntil(() -> text(points, R.id.km_point).equals("30.0"));
        assertEquals("累计无碳出行1次，行程约30公里", text(points, R.id.message_point));
        assertEquals("积分累计30.0分", text(points, R.id.point_s));

        // The right title button opens the share dialog. The friend target starts the WeChat entry
        // page with flag "1"; the moments target gives "2" in the other tests.
        points.findViewById(R.id.rightBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forFriend).performClick();
        Intent share = shadowOf(points).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("1", share.getStringExtra("flag"));
    }

    @Test
    public void fishRoeShowsBalanceAndTheLastMonthsLedger() {
        login("13800000000", "123456");
        assertEquals(ParentControl.SHARE_SUCCESS, call(() -> control.share("", 0)).what);
        // A second login follows the share, and only then is the screen opened, whose balance must
        // read 32.
        login("13800000000", "123456");

        MyFishRoeActivity roe = Robolectric.buildActivity(MyFishRoeActivity.class).setup().get();
        assertEquals("我的鱼子", text(roe, R.id.title));
        // 32 is the opening gift of 30 plus the share reward of 2, as the ledger rows below show.
        assertEquals("32", text(roe, R.id.tvListFishRoe));
        ListView list = (ListView) roe.findViewById(R.id.lv_fish_roe);
        // The ledger loads after the screen opens, so the test waits for the adapter and then
        // checks that the loading dialog has closed.
        idleUntil(() -> list.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both entries are dated today in the rows' own format, so the expectation follows the day
        // the test runs.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Rows run newest first: the share reward (+2, balance 32) sits above the opening gift
        // (+30, balance 30).
        assertEquals(List.of("+2", "32", "余额：", "分享奖励", today), shownTexts(list.getAdapter().getView(0, null, list)));
        assertEquals(List.of("+30", "30", "余额：", "开户赠送", today), shownTexts(list.getAdapter().getView(1, null, list)));
        // The adapter holds three rows, although only the first two are examined.
        assertEquals(3, list.getAdapter().getCount());

        // The book button returns to the main tabs on tab1.
        roe.findViewById(R.id.btn_appraise).performClick();
        Intent book = shadowOf(roe).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("tab1", book.getStringExtra("tab"));
    }
}
