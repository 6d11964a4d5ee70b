package galnovik.odcc.smb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the cloud replacement on 127.0.0.1, as ServiceCore's setting points it there. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

    protected static CloudServer cloud;

    /** What ParentControl posted to the screen's handler, in order. */
    protected final List<Message> messages = new ArrayList<Message>();
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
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

    @Before
    public void loggedOut() {
        SMBClientApplication.user = null;
    }

    /** Runs the main looper, where replies of ParentControl's threads land, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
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

    /** The texts a user sees in a view tree, in drawing order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The next message ParentControl posts. */
    protected Message nextMessage() {
        final int seen = messages.size();
        idleUntil(() -> messages.size() > seen);
        return messages.get(seen);
    }
}
