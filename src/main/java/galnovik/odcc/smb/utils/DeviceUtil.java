/*
 * Reads the device's line number from the telephony service and normalises it. A missing, empty or
 * "0" result becomes a fixed fallback string, and a leading "+86", "86" or "0086" prefix is
 * removed.
 */
package galnovik.odcc.smb.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {


    public static String getPhoneNumber(Context context) {
        String PhoneNo = "";
            // PhoneNo always starts empty, so this lookup always runs.
            if (PhoneNo.equals("")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                PhoneNo = tm.getLine1Number();
            }
            if (PhoneNo != null) {
                Log.i("getPhoneNumber", "手机号码：" + PhoneNo.toString());
            }
            if (PhoneNo == null || "".equalsIgnoreCase(PhoneNo) || "0".equalsIgnoreCase(PhoneNo)) {
                PhoneNo = "13800000000";
            } else {
                // strip the China country code prefix
                if (PhoneNo.startsWith("+86")) {
                    // Example: "+8613912345678" loses its first three characters, giving
                    // "13912345678".
                    PhoneNo = PhoneNo.substring(3);
                } else if (PhoneNo.startsWith("86")) {
                    PhoneNo = PhoneNo.substring(2);
                } else if (PhoneNo.startsWith("0086")) {
                    PhoneNo = PhoneNo.substring(4);
                }
            }
        Log.i("getPhoneNumber11", "手机号码：" + PhoneNo.toString());
        return PhoneNo.toString();
    }
}
