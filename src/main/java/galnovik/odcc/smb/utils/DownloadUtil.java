/*
 * Opens a download link in a viewer with an ACTION_VIEW intent, but only when the scheme before
 * "//" is http or https and the text after the last ".apk" is exactly "apk". Other links are
 * silently ignored.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DownloadUtil {


    public static void openWebsite(Context context, String downpath) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Log.i("更新版本", "打开浏览器中...   " + downpath);
        String head = "", tail = "";
        if (downpath.contains("//")) {
            head = downpath.substring(0, downpath.lastIndexOf("//") - 1);
            Log.i("head", "head--" + head);
            // Without ".apk", lastIndexOf returns -1, so tail becomes the whole link and the check
            // fails.
            tail = downpath.substring(downpath.lastIndexOf(".apk") + 1, downpath.length());
            Log.i("tail", "tail--" + tail);
            // only open http or https links to an apk
            if ((head.equals("http") || head.equals("https")) && (tail.equals("apk"))) {
                Uri content_url = Uri.parse(downpath);
                intent.setData(content_url);
                context.startActivity(intent);
            }
        }
    }
}
