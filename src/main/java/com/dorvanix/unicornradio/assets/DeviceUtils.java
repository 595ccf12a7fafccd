package com.dorvanix.unicornradio.assets;

import android.os.Build;

public class DeviceUtils {
    
    /**
     * Returns true if the OS is under the specified SDK. {@link android.os.Build.VERSION_CODES}
     * @param sdk the specified SDK
     * @return true if the OS is under the specified SDK
     */
    public static boolean isOSUnderSDK(int sdk){
        // Strictly less than: the running SDK equal to sdk returns false.
        return Build.VERSION.SDK_INT < sdk;
    }
}
