/*
 * Handles a delivered broadcast by writing one verbose log line, without reading the intent or
 * starting anything.
 */
package galnovik.odcc.smb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Log tag for the onReceive message.
	 */
	protected static final String TAG = "BootBroadcastReceiver";

	public void onReceive(final Context context, Intent intent) {
		Log.v(TAG, "开机自动启动。。。。。。。。。。");
	}

}
