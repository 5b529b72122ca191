/*
 * Reads device facts: brand and model from Build, the telephony device id, and the MAC address
 * from the current Wi-Fi connection info.
 */
package ui.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 设备唯一标识（IMEI）
     */
    public static String getIMEICode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the READ_PHONE_STATE permission this throws SecurityException.
        return tm.getDeviceId();
    }

    /**
     * Wi-Fi的MAC地址
     */
    public static String getMacDir(Context context) {
        // The application context is used so the system service holds no Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }
}
