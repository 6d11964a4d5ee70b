/*
 * Returns this app's versionCode from the PackageManager, and falls back to 0 when its own package
 * info cannot be found.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class VersionUtil {

	/** 当前应用的 versionCode，查不到时为 0 */
	public static int version(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
