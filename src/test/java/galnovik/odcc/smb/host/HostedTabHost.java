package galnovik.odcc.smb.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host: replaces Robolectric's own TabHost shadow with none, so the real TabHost shows its tabs and their
 * screens as on a device.
 */
@Implements(TabHost.class)
public class HostedTabHost extends ShadowViewGroup {
}
