/*
 * Checks the trip-end screen on TripTest's set-up. A rating sent from it reaches the cloud and
 * leads back to the main tabs, and its left button opens the advice page.
 */
package galnovik.odcc.smb.activity;

import android.widget.RatingBar;

import galnovik.odcc.smb.TripTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The flat trip end: rate the trip, or complain, after checking out. */
public class TourEndActivityTest extends TripTest {

    @Test
    public void rateTheTripThenBackToTheMainTabs() {
        TourEndActivity end = Robolectric.buildActivity(TourEndActivity.class).setup().get();
        assertEquals("行程结束", text(end, R.id.title));
        ((RatingBar) end.findViewById(R.id.ratingBar)).setRating(4);
        // The send button posts the rating and toasts on success, so the test waits for that
        // toast.
        end.findViewById(R.id.tour_staus).performClick();
        idleUntil(() -> ShadowToast.showedToast("发送成功！"));
        // The newest entry in cloud.complaints holds the rating 4 between bars.
        assertEquals("|4|", cloud.complaints.get(cloud.complaints.size() - 1));
        assertOpened(end, MainTabActivity.class);
        assertTrue(end.isFinishing());
    }

    @Test
    public void complainOpensTheAdvicePage() {
        TourEndActivity end = Robolectric.buildActivity(TourEndActivity.class).setup().get();
        assertEquals("投诉", text(end, R.id.leftBtn));
        end.findViewById(R.id.leftBtn).performClick();
        assertOpened(end, AdviseActivity.class);
    }
}
