package galnovik.odcc.smb.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Test host: lets the real TabHost.TabSpec run (see HostedTabHost). */
@Implements(TabHost.TabSpec.class)
public class HostedTabSpec {
}
