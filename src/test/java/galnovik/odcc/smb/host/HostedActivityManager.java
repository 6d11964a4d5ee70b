/*
 * Robolectric shadow for LocalActivityManager, used by activity groups. startActivity builds each
 * id's activity once with Robolectric, makes the group its parent and runs it to resumed, then
 * returns its window. Later starts with the same id reuse that instance, ignore the new intent and
 * only switch the current id. getCurrentActivity and getActivity read the same id-to-activity map,
 * so both give null for an id never started.
 */
package galnovik.odcc.smb.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: an ActivityGroup's LocalActivityManager that starts each tab's activity once, as a child of the group,
 * the way a device does; the real one fails inside ActivityThread under Robolectric.
 */
@Implements(LocalActivityManager.class)
public class HostedActivityManager {

    @RealObject
    private LocalActivityManager real;
    private final Map<String, Activity> activities = new HashMap<String, Activity>();
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity child = activities.get(id);
        if (child == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The owning group is read by reflection from LocalActivityManager's private mParent
            // field.
            Activity group = ReflectionHelpers.getField(real, "mParent");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // getParent() answers the group from the start, as on a device
            shadowOf(controller.get()).setParent(group);
            child = controller.create().start().resume().get();
            activities.put(id, child);
        }
        // This is set on reuse too, so getCurrentActivity follows the latest start.
        currentId = id;
        return child.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return activities.get(currentId);
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }
}
