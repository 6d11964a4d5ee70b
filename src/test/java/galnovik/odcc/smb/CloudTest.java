/*
 * Base for Robolectric tests that run the app's screens and ParentControl against a local
 * CloudServer. The server starts once per test class, and its URL goes into the system properties
 * before any test runs. Each test starts logged out and closes the screens it opened. Replies that
 * ParentControl posts from its threads reach handler only while the main looper is idled, so waits
 * go through idleUntil and nextMessage, which step the looper and poll.
 */
package galnovik.odcc.smb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.cloud.CloudServer;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the cloud replacement on 127.0.0.1, as ServiceCore's setting points it there. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

    /**
     * Shared by all tests of a class, and started and stopped around them.
     */
    protected static CloudServer cloud;

    /** What ParentControl posted to the screen's handler, in order. */
    protected final List<Message> messages = new ArrayList<Message>();
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The looper recycles a message once it is handled, so a copy is kept; returning true
            // marks it handled.
            messages.add(Message.obtain(msg));
            return true;
        }
    });

    @BeforeClass
    public static void startCloud() throws IOException {
        cloud = CloudServer.start(0);
        System.setProperty("smb.service.url", cloud.url());
        System.setProperty("smb.time.url", cloud.url());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /** Screens opened with open(): destroyed after each test, so their countdowns touch no later test's window. */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void loggedOut() {
        // Clears any user a previous test logged in, since the application holds it in a static
        // field.
        SMBClientApplication.user = null;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Runs each screen through pause, stop and destroy in lifecycle order.
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T open(Class<T> screen, Intent... intent) {
        // With no intent given, the activity is built from a null intent; setup takes it through
        // creation to a resumed, visible screen.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.length > 0 ? intent[0] : null).setup();
        screens.add(c);
        return c.get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in as the app does, through ParentControl; the server's record of the user afterwards. */
    protected User login(String phone, String password) {
        User user = new User();
        user.userid = phone;
        user.password = password;
        new ParentControl(RuntimeEnvironment.getApplication(), handler).login(user);
        // The first reply after the call must be a login success, or the test fails here.
        assertEquals(ParentControl.LOGIN_SUCCESS, nextMessage().what);
        return user;
    }

    /** Runs the main looper, where replies of ParentControl's threads land, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Waits up to 20 seconds, checking the condition after each idle of the main looper and
        // sleeping 20 ms between rounds so other threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that the activity started last is the given one. */
    public static void assertOpened(android.app.Activity activity, Class<?> screen) {
        // Reads the next recorded started intent from the activity's shadow and compares its class
        // name.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the body while the cloud cannot be reached. */
    public static void unreachable(Runnable body) {
        String url = System.getProperty("smb.service.url");
        // Points the service at port 1 on the loopback address for the body's duration; the
        // finally block restores the old URL even if the body throws.
        System.setProperty("smb.service.url", "http://127.0.0.1:1/SMBCloud/services/APPWebService");
        try {
            body.run();
        } finally {
            System.setProperty("smb.service.url", url);
        }
    }

    /** The texts a user sees in a view tree, in drawing order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not visible hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked depth first in index order.
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The next message ParentControl posts. */
    protected Message nextMessage() {
        // Messages recorded before the call are skipped; if several arrive during the wait, the
        // first of them is returned.
        final int seen = messages.size();
        idleUntil(() -> messages.size() > seen);
        return messages.get(seen);
    }
}
