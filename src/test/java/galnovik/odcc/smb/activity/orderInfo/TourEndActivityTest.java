/*
 * Opens the trip-end activity for a train that TripTest has booked, checked in and checked out,
 * and checks its summary, the driver photo, the star rating and the share dialog. finished returns
 * the order read back from the cloud, so it carries the state after checkout. Rating goes through
 * the complain call, so a rated order reads back its orderEvaluate and the screen then only
 * displays the stars.
 */
package galnovik.odcc.smb.activity.orderInfo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.List;

import galnovik.odcc.smb.TripTest;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The other version's trip end: rate the finished trip (sent as a complaint with stars), then share or leave. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourEndActivityTest extends TripTest {

    /** A trip on the train, booked, boarded and left. */
    private PassengerOrderInfo finished(int train) {
        PassengerOrderInfo order = book(train);
        checkIn(train);
        control.userCheckout(train, SMBClientApplication.user.token);
        // The checkout has to succeed before the order is read back.
        assertEquals(ParentControl.USERCHCEKOUT_SUCCESS, nextMessage().what);
        return order(order.getOrderno());
    }

    private TourEndActivity open(Intent intent) {
        return Robolectric.buildActivity(TourEndActivity.class, intent).setup().get();
    }

    @Test
    public void rateTheTripThenShareOrLeave() {
        PassengerOrderInfo trip = finished(102);
        // carInfos is the synchronous car query's reply, so the driver's name, score and photo
        // reach the screen through the intent.
        TourEndActivity a = open(new Intent().putExtra("info", trip).putExtra("carInfos", control.queryCarInfoWithoutThread(102)));
        assertEquals("行程结束", text(a, R.id.title));
        assertTrue(shownTexts(a.getWindow().getDecorView()).containsAll(List.of("+17", "-10", "刘师傅", "4.6", "鄂A·S1002", "C102")));
        // The photo is checked by one pixel's colour. The class's NATIVE graphics mode makes the
        // bitmap actually decode.
        int photo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.tour_driver)).getDrawable()).getBitmap().getPixel(10, 10);
        assertEquals(0xFFCC6633, photo);

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        // Submitting shows a wait dialog. When the reply arrives the button is relabelled, the
        // rating bar turns display-only and a share dialog opens.
        a.findViewById(R.id.tour_staus).performClick();
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请稍候…"));
        idleUntil(() -> text(a, R.id.back_toMain).equals("已评价"));
        assertEquals(4, order(trip.getOrderno()).getOrderEvaluate());
        assertTrue(((RatingBar) a.findViewById(R.id.ratingBar)).isIndicator());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_dialog_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noStarsIsRefusedARatedTripOnlyShowsItsStars() {
        PassengerOrderInfo trip = finished(103);
        // No carInfos extra is given here. Submitting with zero stars is refused with a toast.
        TourEndActivity a = open(new Intent().putExtra("info", trip));
        a.findViewById(R.id.tour_staus).performClick();
        assertEquals("请先评分！", ShadowToast.getTextOfLatestToast());

        // Rates the order five stars directly through control, with empty complaint text, then
        // reopens the screen with the order read back.
        control.complain(trip.getOrderno(), "", 5);
        assertEquals(ParentControl.COMPLAIN_SUCCESS, nextMessage().what);
        a = open(new Intent().putExtra("info", order(trip.getOrderno())));
        assertEquals("已评价", text(a, R.id.back_toMain));
        assertFalse(a.findViewById(R.id.tour_staus).isClickable());
        assertEquals(5, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0);
    }
}
