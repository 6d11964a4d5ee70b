/*
 * Writes a verbose log line each time a broadcast reaches this receiver and does nothing else.
 */
package galnovik.odcc.smb.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ClassName:BootBroadcastReceiver Function:接收开机广播并记录日志
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Log tag used by onReceive.
	 */
	protected static final String TAG = "BootBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "开机自动启动。。。。。。。。。。");
	}
}
