/*
 * A single static device check.
 */
package com.jalvator.express.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    public static boolean isXiaomiDevice() {
        // The comparison ignores case, so Xiaomi and XIAOMI both match. The constant comes first,
        // so a null MANUFACTURER gives false.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
