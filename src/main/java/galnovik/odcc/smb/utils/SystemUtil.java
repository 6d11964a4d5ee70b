/*
 * Checks through the PackageManager whether an app with a given package name is installed; the
 * method works for any package name.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统相关：判断应用是否安装
 */
public class SystemUtil {
	private Context context;

	public SystemUtil(Context context) {
		this.context = context;
	}

	/** 指定包名的应用（如微信 com.tencent.mm）是否已安装 */
	public boolean isInstallWx(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
