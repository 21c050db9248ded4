/*
 * Returns a device identifier. It uses the caller-set DEVICE_ID unless that is null or fifteen
 * zeros. Otherwise it uses the build serial unless that is empty or "unknown" in any letter case,
 * and finally falls back to the secure ANDROID_ID setting.
 */
package ru.melvomex.goodapps1.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class IdManager {
    public static String DEVICE_ID;

    public static String getDeviceId(Context context) {
        String deviceId = DEVICE_ID;

        if (deviceId != null && !deviceId.equals("000000000000000"))
            return deviceId;

        if (Build.SERIAL != null &&
                !Build.SERIAL.isEmpty() &&
                !Build.SERIAL.toLowerCase().equals("unknown")) {
            return Build.SERIAL;
        }

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
